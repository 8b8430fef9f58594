/*
 * startPolling and startCountdown run independently on the main looper, one checking every 2
 * seconds and the other once after 15 seconds, both comparing WifiConnector.getCurrentSsid with
 * targetSsid. Success from polling does not stop the countdown; the countdown reports failure only
 * if the device is still on another network when it ends. The Handler is bound to the constructing
 * thread's looper, so construct on a looper thread.
 */
package beltarix.biomech.Utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;

/**
 * Waits for the device to join targetSsid: polls every 2 seconds and gives up after a 15 second
 * countdown, reporting through WifiConnector.uiHandler message 2 with arg1 set to 1 for
 * success and 0 for failure.
 */
public class WifiAutoConnector {
    private Context context;
    private Handler handler;
    private String targetSsid;
    private Runnable pollTask;
    private final String logTag = "WifiAutomaticConnection";

    public WifiAutoConnector(Context context, String ssid) {
        this.context = context;
        targetSsid = ssid;
        handler = new Handler();
    }

    private void cancelPolling(){
        // Removes only pending runs of the runnable currently held in pollTask.
        handler.removeCallbacks(pollTask);
    }

    private void cancelPollingAsync(){
        // Runs cancelPolling on AsyncTask's background executor; removeCallbacks may be called
        // from any thread.
        AsyncTask.execute(this::cancelPolling);
    }

    /**
     * Fades the text in over 100 ms after a 500 ms offset, then reverses and repeats until the
     * animation is cleared.
     */
    public void startBlinking(TextView textView) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        animation.setStartOffset(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        textView.startAnimation(animation);
    }

    public void startCountdown(){
        // 15000 ms total; the 1000 ms ticks do nothing.
        new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // If the device joined the target network before the timer ended, nothing is sent
                // here.
                if (!WifiConnector.getCurrentSsid(context).equals(targetSsid)){
                    WifiConnector.uiHandler.obtainMessage(2, 0, 0,"").sendToTarget();
                    Toast.makeText(context, R.string.connection_tapis_fail, Toast.LENGTH_LONG).show();
                    try{
                        cancelPollingAsync();
                    } catch (Exception e){
                        Log.e(logTag, "Exception: " + e.toString());
                    }
                }
            }
        }.start();
    }

    public void startPolling(){
        // Each call replaces pollTask, so a runnable from an earlier call can no longer be
        // cancelled.
        pollTask = new Runnable() {
            @Override
            public void run() {
                if (WifiConnector.getCurrentSsid(context).equals(targetSsid)){
                    WifiConnector.uiHandler.obtainMessage(2, 1, 0,"").sendToTarget();
                    // Success is reported once: this run doesn't post itself again.
                    cancelPollingAsync();
                    return;
                }
                // Keeps checking every 2000 ms until the SSID matches or polling is cancelled.
                handler.postDelayed(this, 2000);
            }
        };

        // The first check comes 2 seconds after starting, not immediately.
        handler.postDelayed(pollTask, 2000);
    }
}
