/*
 * Shows the device choice screen and sends each tapped button to its own activity. Before opening
 * one, it checks the matching entitlement through PurchaseEntitlements' static checks, and the
 * insole path is also gated on pay-per-exam credits. onCreate must run first, since it builds the
 * CreditsManager that goToInsol reads and sets the custom font on the six labels. Both back paths
 * open the patient list and close this screen.
 */
package beltarix.biomech.Controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.d.a.b0;

import beltarix.biomech.Controller.Insol.InsolConnectDevices;
import beltarix.biomech.Controller.Platform.PlatformMain;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.R;
import beltarix.biomech.Tapirulana.View.TapirulanaMenuView;
import beltarix.biomech.Utility.CreditsManager;
import beltarix.biomech.Utility.PurchaseEntitlements;
import beltarix.biomech.WivaScience.SelectAnalysis;
import beltarix.biomech.database.PatientDatabaseHelper;

public class DeviceSelect extends LocaleBaseClass {

    SharedPreferences mSettings;
    Context context;
    CreditsManager credits;
    PatientDatabaseHelper sqLiteHelper;

    String userId;
    PurchaseEntitlements billing;

    /**
     * Click handler for the bio image choice; it only hands off to PurchaseEntitlements and opens
     * no screen itself.
     */
    public void getBioBioImage(View v){
        PurchaseEntitlements.checkBioimageComingSoon(this);
    }

    /**
     * Platform is opened without finish(), so pressing back there returns to this screen.
     */
    public void getPlatform(View v){
        if(PurchaseEntitlements.ownsPlatform()){
            startActivity(new Intent(this, PlatformMain.class));
        }else{
            Toast.makeText(this,getString(R.string.platform_no_permission),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opened with no entitlement check, and this screen is finished so it drops out of the back
     * stack.
     */
    public void getTapirulana(View v){
        startActivity(new Intent(this, TapirulanaMenuView.class));
        finish();
    }

    public void getWivaScience(View v){
        if(PurchaseEntitlements.ownsJointOrWalk()){
            startActivity(new Intent(this, SelectAnalysis.class));
            finish();
        }else{
            Toast.makeText(this,getString(R.string.wiva_sensor_no_permission),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Credits are loaded under the same key "4" that InsolLive uses. Entry is refused only when
     * the account is pay-per-exam and hasEnoughCredits reports false, so accounts that are not
     * pay-per-exam pass even with zero credits.
     */
    public void goToInsol(View v){

        if(PurchaseEntitlements.ownsInsole()) {
            Intent i = new Intent(this, InsolConnectDevices.class);
            credits.loadCredits("4");
            if (credits.isPayPerExam && !credits.hasEnoughCredits()) {
                Toast.makeText(context, getString(R.string.no_credits_available), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(i);
            }
        }else{
            Toast.makeText(this,getString(R.string.insol_no_permission),Toast.LENGTH_SHORT).show();
        }
    }


    public void onBackClicked(View view) {
        startActivity(new Intent(this, PatientSelect.class));
        finish();
    }

    @Override
    public void onBackPressed(){
        startActivity(new Intent(this, PatientSelect.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_device);


        b0.i(getApplication(), "YOUR_APP_ID");
        context = getApplicationContext();
        sqLiteHelper = new PatientDatabaseHelper(DeviceSelect.this);
        credits = new CreditsManager(context, sqLiteHelper);

        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing id falls back to -1, so userId is the string "-1" until a real id has been
        // stored.
        userId = String.valueOf(mSettings.getInt("userId", (-1)));

        Typeface CF = Typeface.createFromAsset(getAssets(),"fonts/VeneerTwo.otf");

        // Every id here must exist in select_device, otherwise findViewById returns null and the
        // font loop throws.
        TextView[] txtviews = new TextView[6];
        txtviews[0] = findViewById(R.id.bio_image_btn);
        txtviews[1] = findViewById(R.id.smart_plate_btn);
        txtviews[2] = findViewById(R.id.wiva_science_btn);
        txtviews[3] = findViewById(R.id.insol_txt);
        txtviews[4] = findViewById(R.id.select_device_text);
        txtviews[5] = findViewById(R.id.tapis_image_btn);

        for(TextView tv : txtviews){
            tv.setTypeface(CF);
        }

        billing = new PurchaseEntitlements(this);

    }
}
