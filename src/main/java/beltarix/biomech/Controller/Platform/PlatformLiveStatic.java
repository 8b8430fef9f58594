/*
 * Shows a live view of the pressure platform for a static test, lets the user drag a cursor across
 * it, start a live recording and run a timed test whose length comes from a duration spinner.
 * onCreate posts scheduleStart to the root view, so setup runs only after the window has been laid
 * out. From there two 50 ms delays run startLive, which builds the views, the credit manager and
 * the StaticPlatformController, and then centerPlatform. Every later action goes through the
 * shared liveModel and credits fields, so none of the click handlers may run before setUpLiveView
 * has filled them. Back navigation always goes to PlatformMain.
 */
package beltarix.biomech.Controller.Platform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import c.d.a.b0;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.GraphicPressureLibrary.DrawMatrixLive;
import beltarix.biomech.Model.PlatformUtility.TypefaceApplier;
import beltarix.biomech.Model.acquisition.StaticPlatformController;
import beltarix.biomech.R;
import beltarix.biomech.Utility.CreditsManager;
import beltarix.biomech.database.PatientDatabaseHelper;

public class PlatformLiveStatic extends LocaleBaseClass {

    TextView infoText, startButton, storeButton, timerValue, rotationText;
    Spinner durationSpinner;
    ProgressBar progressBar;
    StaticPlatformController liveModel;
    View touchView;
    /**
     * Offset between the touch view's left edge and the finger's raw x at ACTION_DOWN. It is added
     * to each later raw x so the view keeps the grip point under the finger instead of jumping its
     * edge to the finger.
     */
    float touchOffsetX;
    TextView warningText;
    /**
     * Set by startLive and centerPlatform and read by scheduleStart, so another call to
     * scheduleStart after setup does not build the live view a second time.
     */
    Boolean started = false;
    LinearLayout platformLayout;
    PatientDatabaseHelper connection;
    CreditsManager credits;
    Context context;
    SharedPreferences preferences;


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, PlatformMain.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b0.i(getApplication(), "YOUR_APP_ID");
        setContentView(R.layout.platform_live_static_ver2);
        context=this;
        preferences=PreferenceManager.getDefaultSharedPreferences(this);
       // Deferring through the root view's queue means platformLayout has been measured before
       // centerPlatform reads its width. Before layout that width would be 0.
       getWindow().getDecorView().getRootView().post(this::scheduleStart);
    }

    //starts the live recording unless the credits require payment first
    public void start(View view) {
        // The alpha swap dims Start and brightens Store as feedback for the tap, whether or not
        // recording then starts.
        storeButton.setAlpha(1f);
        startButton.setAlpha(.5f);

        // When payment is needed, no recording begins: the user gets a toast, DeviceSelect is
        // opened and this screen finishes.
        if (credits.needsPayment()) {
            Toast.makeText(
                    this,
                    R.string.no_credits_available,
                    Toast.LENGTH_SHORT
            ).show();

            Intent intent = new Intent(this, DeviceSelect.class);
            startActivity(intent);
            finish();
        }

        else {
            liveModel.beginRecording();
        }
    }

    //starts a timed test, asking first whether to spend more credits when needed
    public void store(View view) {

        storeButton.setAlpha(.5f);
        // Set before the credit check and never cleared, so once Store has been tapped the foot
        // rotation toggle stays locked for the rest of this activity, even if the dialog is later
        // answered.
        storeRequested=true;
        // The prompt appears only when the counter exactly equals creditsPerTest. For example,
        // with creditsPerTest 3, a testCount of 3 asks first, while 2 or 4 goes straight to
        // runTimedTest.
        if (credits.isPayPerExam && credits.testCount == credits.creditsPerTest) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                getString(R.string.credits_available, String.valueOf(credits.credits)) + "\n" +
                getString(R.string.credit_cost, String.valueOf(credits.creditsNeeded)) + "\n" +
                getString(R.string.spend_more_credits)
            );
            // Not cancelable, so back or an outside tap cannot dismiss it. The user must choose
            // Yes, which calls spendCredits, or No, which leaves for DeviceSelect.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> spendCredits(dialog, which));
            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> returnToDeviceSelect(dialog, which));

            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            liveModel.runTimedTest(progressBar);
        }
    }
    boolean storeRequested=false;

    /**
     * The fade gives tap feedback on the rotation label. The matrix mode toggles only while no
     * timed test has been requested, so the layout cannot change under a test in progress.
     */
    public void RotateFootClicked(View view) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.6f);
        rotationText.startAnimation(anim);

        if(!storeRequested)
        {
            liveModel.toggleMatrixMode();
        }
    }

    private void scheduleStart() {
        if (!started) {
            // A fresh Handler here is bound to the main looper, because this method itself runs
            // from a view post on the UI thread.
            new Handler().postDelayed(this::startLive, 50);
        }
    }

    private void startLive() {
        setUpLiveView();
        // A second 50 ms wait gives the views built in setUpLiveView a layout pass before
        // centering. started is set straight away so any repeat scheduleStart is ignored in the
        // meantime.
        new Handler().postDelayed(this::centerPlatform, 50);
        started = true;
    }

    private void centerPlatform() {
        started = true;
        // Half the platform width, used as the same absolute x that touch drags supply. For
        // example, a 900 px wide layout puts the cursor at 450.
        int centerX = platformLayout.getWidth() / 2;
        liveModel.updateCursorPosition(centerX);
    }

    /**
     * Runs the test only when the balance covers creditsNeeded. Otherwise it shows a toast and
     * leaves the test unrun. Resetting testCount to 0 means store() will not prompt again until
     * the counter once more equals creditsPerTest. The dialog is cancelled in both branches.
     */
    private void spendCredits(DialogInterface dialog, int which) {
        if (credits.credits < credits.creditsNeeded) {
            Toast.makeText(
                this,
                R.string.no_credits_available,
                Toast.LENGTH_SHORT
            ).show();
        }
        else {
            credits.testCount = 0;
            liveModel.runTimedTest(progressBar);
        }

        dialog.cancel();
    }

    /**
     * Opens DeviceSelect and finishes this screen, abandoning the timed test without spending
     * credits.
     */
    private void returnToDeviceSelect(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, DeviceSelect.class);
        startActivity(intent);

        finish();
        dialog.cancel();
    }

    /**
     * findViews must run first, since the controller constructor receives those views. Credits for
     * test type "1" are loaded and expired ones reset before the credit manager is handed to the
     * controller.
     */
    private void setUpLiveView() {
        findViews();
        this.connection = new PatientDatabaseHelper(context);
        this.credits = new CreditsManager(context, connection);
        credits.loadCredits("1");
        credits.resetExpiredCredits();
        liveModel=new StaticPlatformController(context, touchView,infoText,platformLayout,warningText,timerValue, storeButton,credits, connection);
        liveModel.onPause();
        // The drawing surface is attached only after the controller exists, so it must not be used
        // before this line.
        DrawMatrixLive drawMatrix= findViewById(R.id.gl_live);
        liveModel.setDrawMatrix(drawMatrix);
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Example: view x 200 and raw x 230 at ACTION_DOWN give an offset of -30. A later
                // move to raw x 330 then sends 300 to updateCursorPosition.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchOffsetX = view.getX() - event.getRawX();
                }

                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    float absCoordinateX = event.getRawX() + touchOffsetX;
                    liveModel.updateCursorPosition(absCoordinateX);
                }
                // Returning true consumes ACTION_DOWN, which is what keeps the following
                // ACTION_MOVE events coming to this listener.
                return true;
            }
        });

        // The label order must match the switch cases below, where index p stands for (p+1)*5
        // seconds across the 12 entries.
        String[] items = new String[]{"5 sec", "10 sec", "15 sec",
                "20 sec", "25 sec", "30 sec", "35 sec",
                "40 sec", "45 sec", "50 sec", "55 sec",
                "60 sec",};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        this.durationSpinner.setAdapter(adapter);
        this.durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("position",position+"");
                // Each position p stores (p+1)*5000 ms plus a matching display string.
                switch (position) {
                    case 0:
                        preferences.edit().putInt("platform_duration", 5000 ).apply();
                        preferences.edit().putString("static_duration_string", "00:00:05").apply();
                        durationSpinner.setSelection(0);
                        break;
                    case 1:
                        preferences.edit().putInt("platform_duration", 10000).apply();
                        preferences.edit().putString("static_duration_string", "00:00:10").apply();
                        durationSpinner.setSelection(1);
                        break;
                    case 2:
                        preferences.edit().putInt("platform_duration", 15000 ).apply();
                        preferences.edit().putString("static_duration_string", "00:00:15").apply();
                        durationSpinner.setSelection(2);
                        break;
                    case 3:
                        preferences.edit().putInt("platform_duration", 20000).apply();
                        preferences.edit().putString("static_duration_string", "00:00:20").apply();
                        durationSpinner.setSelection(3);
                        break;
                    case 4:
                        preferences.edit().putInt("platform_duration", 25000 ).apply();
                        preferences.edit().putString("static_duration_string", "00:00:25").apply();
                        durationSpinner.setSelection(4);
                        break;
                    case 5:
                        preferences.edit().putInt("platform_duration", 30000).apply();
                        preferences.edit().putString("static_duration_string", "00:00:30").apply();
                        durationSpinner.setSelection(5);
                        break;
                    case 6:
                        preferences.edit().putInt("platform_duration", 35000 ).apply();
                        preferences.edit().putString("static_duration_string", "00:00:35").apply();
                        durationSpinner.setSelection(6);
                        break;
                    case 7:
                        preferences.edit().putInt("platform_duration", 40000).apply();
                        preferences.edit().putString("static_duration_string", "00:00:40").apply();
                        durationSpinner.setSelection(7);
                        break;

                    case 8:
                        preferences.edit().putInt("platform_duration", 45000).apply();
                        preferences.edit().putString("static_duration_string", "00:00:45").apply();
                        durationSpinner.setSelection(8);
                        break;
                    case 9:
                        preferences.edit().putInt("platform_duration", 50000).apply();
                        preferences.edit().putString("static_duration_string", "00:00:50").apply();
                        durationSpinner.setSelection(9);
                        break;
                    case 10:
                        preferences.edit().putInt("platform_duration", 55000).apply();
                        preferences.edit().putString("static_duration_string", "00:00:55").apply();
                        durationSpinner.setSelection(10);
                        break;
                    case 11:
                        preferences.edit().putInt("platform_duration", 60000).apply();
                        preferences.edit().putString("static_duration_string", "00:01:00").apply();
                        durationSpinner.setSelection(11);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



    }

    private void findViews() {
        TypefaceApplier app=new TypefaceApplier(context);
        // Each assignment inside the array both fills a field and passes the view to the font
        // applier, so these six fields are set once this call returns.
        app.applyFont(new TextView[] {
            this.startButton = findViewById(R.id.platform_start),
            this.storeButton = findViewById(R.id.platform_store),
            this.infoText = findViewById(R.id.textView70),
            this.warningText = findViewById(R.id.could_take_a_while_msg),
            this.timerValue=findViewById(R.id.timer_sec_value),
            this.rotationText=findViewById(R.id.rotation_tv),
        });

        // Both buttons start at full opacity. start() and store() dim them afterwards as taps are
        // made.
        this.startButton.setAlpha(1F);
        this.storeButton.setAlpha(1F);
        this.touchView = findViewById(R.id.view01);

        this.platformLayout = findViewById(R.id.linearLayout25);

        this.progressBar = findViewById(R.id.progressBar2);

        this.durationSpinner = findViewById(R.id.set_time_btn);
    }
}
