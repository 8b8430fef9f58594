/*
 * Menu activity of the treadmill device, with entries for acquisition, speed calibration and a
 * static mode that only shows a notice. Acquisition compares the current Wi-Fi SSID with the
 * quoted name of the treadmill network. On a match it opens LiveActivityView at once. Otherwise it
 * shows a connecting overlay, installs a Handler in the static WifiConnector.uiHandler, starts a
 * WifiAutoConnector and asks WifiConnector to join the network. A message with what 2 then either
 * shows a failure (arg1 0) or opens LiveActivityView; both back paths return to DeviceSelect.
 */
package beltarix.biomech.Tapirulana.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.LocaleAppCompatActivity;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;
import beltarix.biomech.Utility.WifiAutoConnector;

public class TapirulanaMenuView extends LocaleAppCompatActivity {

    Context context;
    String connectedDeviceName;

    TextView treadmillAcquisitionBtn;
    TextView speedCalibrationBtn;
    TextView treadmillStaticBtn;
    TextView treadmillHeaderBtn;
    TextView connectingSmartPlateText;


    LinearLayout connectingPlateHolder;
    Typeface typeface;

    private void bindViews() {
        connectingPlateHolder = findViewById(R.id.connecting_plate_holder);
        // The overlay's text lives in an included layout, so it is looked up inside that view, not
        // on the activity.
        View connectingPlate = findViewById(R.id.included_layout);

        // Hidden at start; only a treadmill acquisition attempt shows it.
        connectingPlateHolder.setVisibility(View.INVISIBLE);

        treadmillAcquisitionBtn = findViewById(R.id.treadmill_acquisition);
        speedCalibrationBtn = findViewById(R.id.speed_calibration);
        treadmillStaticBtn = findViewById(R.id.treadmill_static);
        treadmillHeaderBtn = findViewById(R.id.treadmill_header);
        connectingSmartPlateText = connectingPlate.findViewById(R.id.connecting_smart_plate_text);





        TextView[] textViewList = {treadmillAcquisitionBtn, speedCalibrationBtn, treadmillStaticBtn, treadmillHeaderBtn, connectingSmartPlateText};


        for (TextView textView : textViewList) {
            textView.setTypeface(typeface);
        }
    }
    /**
     * Only what 2 is handled; it hides the overlay in both outcomes, and arg1 0 means the
     * connection failed.
     */
    private boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 2:
                connectingPlateHolder.setVisibility(View.INVISIBLE);
                if(msg.arg1 == 0) {
                    Toast.makeText(context, R.string.connection_tapis_fail, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(this, LiveActivityView.class));
                    // Finishing here drops the menu from the back stack once the live screen
                    // opens.
                    finish();
                }
                break;
        }

        return true;
    }

    private void setupHandler() {
        // A static field, so it replaces any handler set by an earlier attempt and routes results
        // to this activity.
        WifiConnector.uiHandler = new Handler(msg -> handleMessage(msg));
    }

    private void connectSmartTapis() {
        connectingPlateHolder.setVisibility(View.VISIBLE);


        connectedDeviceName = WifiConnector.getCurrentSsid(context);
        // The network name is compared in its quoted form, so an SSID returned without quotes does
        // not match.
        WifiAutoConnector connector = new WifiAutoConnector(this, "\"SMART_TAPIS_1\"");


        if(!connectedDeviceName.equals("\"SMART_TAPIS_1\"")){
            connector.startBlinking(connectingSmartPlateText);
            connectingPlateHolder.setVisibility(View.VISIBLE);

            // The handler is in place before polling, the countdown and the connection request
            // begin.
            setupHandler();
            connector.startPolling();
            connector.startCountdown();

            try {
                WifiConnector.connectToWifi(context, 1, false, "SMART_TAPIS_1");
            } catch (Exception e) {
                // Failures are only logged; the overlay stays visible and polling and the
                // countdown keep running.
                Log.e("TapirulanaMenuView", e.toString());
            }
        } else {
            connectingPlateHolder.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "Connection to smart tapis successful.", Toast.LENGTH_SHORT).show();

            startActivity(new Intent(this, LiveActivityView.class));
            finish();
        }
    }

    /**
     * Like the other go methods and onBackClicked, it takes a View, the signature Android's layout
     * onClick attribute requires.
     */
    public void goSpeedCalibration (View view) {
        startActivity(new Intent(this,  SpeedCalibrationView.class));
    }

    public void goStatic (View view) {
        Toast.makeText(this, R.string.available_soon, Toast.LENGTH_SHORT).show();
    }

    public void goTreadmillAcquisition (View view) {
        connectSmartTapis();
    }

    public void onBackClicked(View view) {
        startActivity(new Intent(this, DeviceSelect.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, DeviceSelect.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.treadmill_menu);
        context = this;

        // Loaded before bindViews, which applies it to every text view.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/VeneerTwo.otf");

        bindViews();
    }
}
