/*
 * Runs the live insole capture screen. After the first layout it builds a LiveViewHolder and
 * ConnectionController on the root view and sets the color scale; the start button then starts and
 * stops capture. For pay-per-exam accounts, stopping a capture at test count zero charges credits,
 * records the charge online or for later sending, and writes the next test count to the patient
 * database. When the count has reached creditsPerTest, starting asks first whether to spend more
 * credits.
 */
package beltarix.biomech.Controller.Insol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.Model.ConnectionController;
import beltarix.biomech.Model.LiveViewHolder;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.R;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.CreditsManager;
import beltarix.biomech.database.PatientDatabaseHelper;

public class InsolLive extends LocaleBaseClass {

    SharedPreferences mSettings;
    LiveViewHolder insolView;
    ConnectionController insolController;
    /**
     * True between startTest and stopTest; the start, record and calibrate buttons each check it.
     */
    boolean running = false;
    /**
     * Set true in setupControllers and in updateScale; once it is true, waitForCalibration
     * schedules nothing.
     */
    Boolean isCalibrated = false;
    Context context;
    CreditsManager credits;
    PatientDatabaseHelper sqLiteHelper;
    /**
     * Read from preferences with -1 as the default; it is the patient key for the test-count rows.
     */
    private int userId;


    // sets the color scale from half the width of the color holder
    private void updateScale()
    {
        // For a colorWidth of 400, the scale is set from 200.
        insolController.updateScale(insolView.colorWidth / 2.0f);
        isCalibrated = true;
    }

    /**
     * Controllers are built at once, and the scale is taken 50 ms later from the view holder's
     * colorWidth.
     */
    private void setupControllers(View v)
    {
        initInsole(v);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                updateScale();
            }
        }, 50L);
        isCalibrated = true;
    }


    /**
     * Called once from onCreate after the root view is laid out; if the screen is not yet
     * calibrated, it defers setup by 50 ms.
     */
    private void waitForCalibration(final View v)
    {
        if (!isCalibrated)
        {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    setupControllers(v);
                }
            }, 50L);
        }
    }

    /**
     * Only ACTION_DOWN moves the scale, to the touch x inside the color holder; returning true
     * consumes every event, so the holder's own touch handling never runs.
     */
    private boolean onInsoleTouch(View v, MotionEvent event) {
        switch (event.getAction()) {


            case MotionEvent.ACTION_DOWN:
                insolController.updateScale(event.getX());
                break;
        }
        return true;
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initInsole(View v)
    {
        // context is set in onCreate before this runs, and the controller is given it.
        insolView = new LiveViewHolder(v, this);
        insolController = new ConnectionController(insolView, context);

        // override default OnTouchListener, to calibrate color scale
        insolView.colorHolder.setOnTouchListener((view, event) -> onInsoleTouch(view, event));
    }

    private void startTest() {
        running = true;
        insolController.startCapture();

        insolView.startStopButton.setText(R.string.stop_btn);
        insolView.recordButton.setTextColor(Color.WHITE);

        insolView.calibrationButton.setTextColor(Color.WHITE);
    }

    private void stopTest() {
        running = false;
        insolController.stopCapture();
        insolView.startStopButton.setText(R.string.start_btn);
    }

    /**
     * The balance is checked again here. With fewer credits than creditsNeeded, the test does not
     * start; otherwise testCount restarts at 0, so stopping this test charges credits again.
     */
    private void onCreditsConfirmed(DialogInterface dialog, int which) {
        if (credits.credits < credits.creditsNeeded) {
            Toast.makeText(InsolLive.this, R.string.no_credits_available, Toast.LENGTH_SHORT).show();
        } else {
            credits.testCount = 0;
            startTest();
        }
        dialog.cancel();
    }

    /**
     * Declining leaves the live screen and returns to DeviceSelect.
     */
    private void onCreditsDeclined(DialogInterface dialog, int which) {
        startActivity(new Intent(InsolLive.this, DeviceSelect.class));
        finish();
        dialog.cancel();
    }

    /**
     * Works only during a capture: it starts the controller timer and greys out and disables the
     * record button.
     */
    public void memorizeAction(View v) {
        if (running) {
            insolController.startTimer();
            insolView.recordButton.setClickable(false);
            insolView.recordButton.setTextColor(Color.GRAY);
        } else {
            Toast.makeText(context, R.string.memorize_first_calib, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed(){
        Intent i = new Intent(this, InsolConnectDevices.class);
        SessionState.streamReady = false;
        SessionState.matrixReady = false;
        startActivity(i);
        finish();
    }

    public void onClickCalibrate(View v){
        if (running) {
            insolController.pauseDeviceLink();
        } else {
            Toast.makeText(context, R.string.first_calibrate, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_insolv2);

        // The activity itself is the context, which initInsole later passes to the controller.
        context = this;
        SessionState.streamReady = false;
        SessionState.matrixReady = false;

         mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
         userId = mSettings.getInt("userId", (-1));

        sqLiteHelper = new PatientDatabaseHelper(InsolLive.this);

        credits = new CreditsManager(context, sqLiteHelper);
        // Credits are loaded under key "4", as in DeviceSelect, and expired credits are reset
        // before any test can start.
        credits.loadCredits("4");
        credits.resetExpiredCredits();

        final View v = this.getWindow().getDecorView().getRootView();
        // Posting to the root view delays setup until after the first layout pass.
        v.post(new Runnable() {
            public void run() {
                waitForCalibration(v);
            }
        });
    }


    public void startAction(View v)
    {
        if (!running)
        {
            // The prompt appears only for pay-per-exam accounts whose testCount equals
            // creditsPerTest; any other count starts the test at once.
            if (credits.isPayPerExam && credits.testCount == credits.creditsPerTest)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InsolLive.this);
                    String msg = getString(R.string.credits_available,credits.credits+"");
                    msg += "\n";
                    msg += getString(R.string.credit_cost,credits.creditsNeeded+"");
                    msg += "\n";
                    msg += getString(R.string.spend_more_credits);
                    alertDialogBuilder.setMessage(msg);

                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                            (dialog, which) -> onCreditsConfirmed(dialog,which));

                    // set negative button: No message
                    alertDialogBuilder.setNegativeButton(getString(R.string.no),
                            (dialog, which) -> onCreditsDeclined(dialog,which));

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show alert
                    alertDialog.show();

                } else {
                startTest();
            }
        }
        else
        {
            // Stopping a running capture; credits are charged only when testCount is 0.
            if (credits.isPayPerExam)
            {
                if(credits.testCount == 0) {
                    // Example: with creditsSpent 5, creditsNeeded 3 and credits 10, preferences
                    // get credits_spent 8 and credits 7.
                    int creditsSpent = credits.creditsSpent + credits.creditsNeeded;
                    mSettings.edit().putInt("credits_spent",creditsSpent ).apply();
                    int credits_left = credits.credits - credits.creditsNeeded;
                    mSettings.edit().putInt("credits",credits_left ).apply();

                    Calendar c = Calendar.getInstance();
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dateformat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // The timestamp is split on its single space into a date part and a time part
                    // for the upload.
                    String current = dateformat.format(c.getTime());

                    ConnectivityChecker connectivityChecker = new ConnectivityChecker();

                    if (connectivityChecker.isConnected(this)) {

                        beltarix.biomech.upload.CreditsManager creditsUploader = new beltarix.biomech.upload.CreditsManager(this);
                        String docId = String.valueOf(mSettings.getInt("docId",0));
                        // This local userId is a String and hides the int field of the same name.
                        String userId = String.valueOf(mSettings.getInt("userId", (-1)));
                        int response = creditsUploader.insertCredit(docId,userId,"4",creditsSpent+"",current.split(" ")[0],current.split(" ")[1]);
                        // A response of 0 keeps the charge stored for later sending.
                        if(response==0)
                        {
                            credits.storeCreditsForSend("4",creditsSpent,current);
                        }
                    } else  {
                        credits.storeCreditsForSend("4", creditsSpent, current);
                        // Offline, the charge is stored for later sending and credits_spent in
                        // preferences is reset to 0.
                        mSettings.edit().putInt("credits_spent",0).apply();
                    }
                }
                stopTest();


                // The next count wraps around. With creditsPerTest 3, counts 0, 1 and 2 give 1, 2
                // and 3, and a count of 3 gives 0.
                int value = 0;
                if (credits.testCount == credits.creditsPerTest) {
                    value = 0;
                }else{
                    value = credits.testCount + 1;
                }

                // The existing row's insole count is updated; otherwise a new row is inserted with
                // every other test column set to "0".
                if (sqLiteHelper.hasTestsRecorded(String.valueOf(userId))) {
                    sqLiteHelper.updateTestsDone("num_of_insole_tests", "timestamp", String.valueOf(userId), value, credits.getCurrentDate());
                } else {
                    sqLiteHelper.insertTestsDone(String.valueOf(userId), "0", "0", "0", String.valueOf(value), "0", "0", credits.getCurrentDate());
                }
            }
            else
            {
                stopTest();
            }
        }
    }

}
