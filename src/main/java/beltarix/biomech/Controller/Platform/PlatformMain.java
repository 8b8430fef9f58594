/*
 * Acts as the platform menu: it tries to put the device on the platform's Wi-Fi network and opens
 * the static or dynamic live screen only when that network is current and credits allow. onCreate
 * compares the current SSID with a quoted network name, then asks WifiConnector to connect in
 * every case. Below Android Q, a missing connection first shows a blinking connecting overlay,
 * polls the SSID every 2 seconds and arms a 15 second timeout. Polling and timeout both report
 * through WifiConnector.uiHandler, which this class replaces with its own handler that hides the
 * overlay on message 2.
 */
package beltarix.biomech.Controller.Platform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import c.d.a.b0;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;
import beltarix.biomech.Utility.CreditsManager;
import beltarix.biomech.binding.DeviceScreenBinding;
import beltarix.biomech.database.PatientDatabaseHelper;

public class PlatformMain extends LocaleBaseClass {

    DeviceScreenBinding binding;
    CreditsManager credits;
    Context context;
    SharedPreferences preferences;
    PatientDatabaseHelper connection;

    String currentSsid;
    /**
     * Holds literal double quotes around the name. The click, poll and timeout checks repeat the
     * same quoted literal, while connectToWifi is given the unquoted name, so a rename has to
     * change all of these.
     */
    private final String expectedSsid = "\"SMART_PLATE_2\"";
    private Handler handler;
    private Runnable pollRunnable;


    /**
     * Fades the text from invisible to visible every 100 ms, reversing on each repeat forever.
     * Nothing here cancels it; hiding the overlay is what takes it off screen.
     */
    private void startBlinking(TextView view){
        Animation blinkAnimation = new AlphaAnimation(0.0f, 1.0f); // fade in then out
        blinkAnimation.setDuration(100);                           // duration of one blink
        blinkAnimation.setStartOffset(500);                        // delay between blinks
        blinkAnimation.setRepeatMode(Animation.REVERSE);           // reverse animation each time
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blinkAnimation);
    }




    @Override
    public void onBackPressed() {
        // super finishes the activity, and then a connect call with mode 0 is started on a
        // background thread.
        super.onBackPressed();
        connectInBackground();
    }

    public void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        b0.i(getApplication(), "YOUR_APP_ID");
        binding = DataBindingUtil.setContentView(
                this,
                R.layout.platform_main
        );

        this.context = this;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.connection = new PatientDatabaseHelper(this);
        this.credits = new CreditsManager(context, connection);
        handler = new Handler();

        currentSsid = WifiConnector.getCurrentSsid(context);
        Log.e("PlatformMain", "SSID: " + currentSsid);

        if (!currentSsid.equals(expectedSsid)) {
            // Only builds before Android Q get the overlay and polling. On Q and later a mismatch
            // shows nothing, and only the connect request below runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                showConnectingState();
            }
        } else {
            Toast.makeText(this, "Connection to smart plate successful.", Toast.LENGTH_SHORT).show();
        }

        // Attempt to connect smart plate
        try {
            WifiConnector.connectToWifi(context, 1, false, "SMART_PLATE_2");
        } catch (Exception e) {
            Log.e("PlatformMain", e.toString());
        }
    }

    private void startIfCreditsAvailable(Intent intent) {
        // Free when the account is not pay-per-exam. Otherwise the activity is replaced only when
        // hasEnoughCredits passes; if not, a toast is shown and the menu stays.
        if (!credits.isPayPerExam || credits.hasEnoughCredits()) {
            startActivity(intent);
            finish();
        }

        else {
            Toast.makeText(
                    context,
                    getString(R.string.no_credits_available),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    public void platformStaticClicked(View view) {
        Intent intent = new Intent(this, PlatformLiveStatic.class);
        currentSsid = WifiConnector.getCurrentSsid(context);

        // Credits are reloaded for test type "1" before the check so that the balance tested
        // matches the static screen, while the dynamic path loads "2".
        credits.loadCredits("1");

        if (WifiConnector.getCurrentSsid(context).equals("\"SMART_PLATE_2\"")) {
            startIfCreditsAvailable(intent);
        }
        else
        {
            Toast.makeText(
                    context,
                    R.string.connection_platform_fail,
                    Toast.LENGTH_LONG
            ).show();
        }
    }
    public void platformDynamicClicked(View view) {
        Intent intent = new Intent(this, PlatformLiveDynamicVC.class);
        currentSsid = WifiConnector.getCurrentSsid(context);

        credits.loadCredits("2");

        if (WifiConnector.getCurrentSsid(context).equals("\"SMART_PLATE_2\"")) {
            startIfCreditsAvailable(intent);
        }
        else
        {
            Toast.makeText(
                    context,
                    R.string.connection_platform_fail,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    public void platformFreeClicked(View view) {
    }

    private void showConnectingState() {
        View connectingView = findViewById(R.id.included_layout);
        TextView connecting = connectingView.findViewById(R.id.connecting_smart_plate_text);

        // The handler is installed before polling and the timeout begin, so any message 2 they
        // send reaches this activity.
        binding.connectingContainer.setVisibility(View.VISIBLE);
        startBlinking(connecting);

        binding.connectingContainer.setVisibility(View.VISIBLE);

        setUpStatusHandler();
        startPolling();

        startTimeout();

    }

    private void connectInBackground() {
        // Runs on AsyncTask's shared background executor, so the connect call does not block the
        // UI thread.
        AsyncTask.execute(() -> connectPlatform());
    }

    private void connectPlatform() {
        WifiConnector.connectToWifi(context,0,false,"SMART_PLATE_2");
    }

    private void stopPollingAsync() {
        AsyncTask.execute(() -> stopPolling());
    }

    private void startPolling() {
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // obtainMessage() takes a message from the pool instead of creating a new one

                // each time, it checks if it is connected
                String ssid = WifiConnector.getCurrentSsid(context);
                if (ssid.equals("\"SMART_PLATE_2\"")) {
                    // Message 2 is routed to handleStatusMessage, which hides the overlay. Its
                    // arguments and object are unused.
                    WifiConnector.uiHandler.obtainMessage(2, 0, 0, "").sendToTarget();
                    stopPollingAsync();
                }
                // if it is not connected, it will continue to recheck every 2 seconds
                else {
                    // Reposting this same runnable keeps the identity of pollRunnable, so
                    // removeCallbacks(pollRunnable) also cancels a pending repost.
                    handler.postDelayed(this, 2000);
                }
            }
        };
        handler.postDelayed(pollRunnable, 2000);
    }

    private void stopPolling() {
        // just removes it from queue
        handler.removeCallbacks(pollRunnable);


    }

    /**
     * Only what 2 has an effect. Returning true for every message stops the Handler from passing
     * any of them on to its own handleMessage.
     */
    private boolean handleStatusMessage(Message msg) {

        switch (msg.what) {
            case 2:
                binding.connectingContainer.setVisibility(View.INVISIBLE);
                break;
        }

        return true;
    }

    private void setUpStatusHandler() {
        //This function tells the code what to do once connecting has finished.
        WifiConnector.uiHandler = new Handler(this::handleStatusMessage);
    }

    private void startTimeout() {
        // The ticks are ignored, and only the check at 15 seconds matters. If the plate is
        // connected by then, nothing is done here.
        new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) { }

            @Override
            public void onFinish() {
                String ssid = WifiConnector.getCurrentSsid(context);
                if (!ssid.equals("\"SMART_PLATE_2\"")) {
                    // this code queues it to the uiHandler if it fails
                    WifiConnector.uiHandler.obtainMessage(2, 0, 0, "").sendToTarget();
                    Toast.makeText(context, R.string.connection_platform_fail, Toast.LENGTH_LONG).show();

                    try {
                        stopPollingAsync();
                    }

                    catch (Exception e) {
                        Log.e("Platform_main", "Exception: " + e.toString());
                    }

                }
            }
        }.start();
    }
}
