/*
 * Drives a live insole session. The constructor shows a non-cancelable connecting dialog, builds
 * the pressure grid, registers two message handlers and starts the sensor link, in that order
 * because the link is given the device handler. Device status messages reach handleDeviceMessage,
 * which counts connection outcomes, toggles dialogs and the start button, stores interpolated left
 * and right pressure grids in SessionState, and moves to the overview screen. Data messages arrive
 * through HandlerHub.fileHandler at handleDataMessage, which refreshes one side at a time. Callers
 * then use startTimer, startCapture and stopCapture to run the clock and the recording.
 */
package beltarix.biomech.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Objects;

import beltarix.biomech.Controller.Insol.Overall.OverallContainerInsol;
import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.GraphicPressureLibrary.RangeHolder;
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.DeviceSettings;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.device.HandlerHub;
import beltarix.biomech.Model.device.SignalStore;
import beltarix.biomech.acquisition.ConnectionState;
import beltarix.biomech.acquisition.InsoleRecorder;

public class ConnectionController {
    /**
     * Uptime in milliseconds at which startTimer began; it is static, so every instance shares it,
     * and timerTask subtracts it to get the elapsed time.
     */
    public static long startTimeOffsetMs;
    private final Context context;
    private AlertDialog alertDialog;
    private final LiveViewHolder liveView;
    /**
     * Created with no looper argument, so it binds to the looper of the thread running the
     * constructor; timerTask is posted and removed through it.
     */
    private final Handler uiHandler = new Handler();
    private Intent overviewIntent;
    /**
     * Counts of successful and failed connection messages, never reset, so the dialog is dismissed
     * only on the second success.
     */
    private int numOk = 0;
    private int numFail = 0;
    private int calibrationAttempts = 0;
    private final SharedPreferences prefs;
    private final int defaultGridSize = 15;
    /**
     * Row count of the pressure grid; it starts at 15 and startCapture may set it to 16 from the
     * firmware version, while the column count stays 6.
     */
    private int gridSize = defaultGridSize;
    private final int gridCols = 6;

    private InsoleRecorder deviceLink;
    private Handler messageHandler;

    private final PressureMapLayout pressureGrid;
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Raises the priority of the thread that runs the task, which is the uiHandler looper
            // thread.
            android.os.Process.setThreadPriority(-8);
            // For 3725000 ms elapsed this gives 5 seconds, 2 minutes and 1 hour, shown as
            // 01:02:05; hours wrap to 0 after 24.
            long elapsedMs = SystemClock.uptimeMillis() - startTimeOffsetMs;
            int seconds = (int) (elapsedMs / 1000 % 60);
            int minutes = (int) (elapsedMs / 60000 % 60);
            int hours = (int) (elapsedMs / 3600000 % 24);
            String elapsed = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            liveView.timerText.setText(elapsed);
            // Reposts itself every second until case 12 removes it.
            uiHandler.postDelayed(this, 1000);

        }
    };

    // Constructor
    // Starts device connection and initializes graphs
    public ConnectionController(LiveViewHolder liveView, Context context) {
        this.liveView = liveView;
        this.context = context;

        // Start stays unclickable until two devices report a connection in case 4.
        liveView.startStopButton.setClickable(false);
        showAlert(context.getResources().getString(R.string.connectiong_wait));

        showAlertDialog();


        pressureGrid = new PressureMapLayout(liveView.graphLayout, liveView.colorHolder, liveView.context, gridSize, gridCols);


        pressureGrid.createLabels();

        // The handlers must exist before startDeviceLink, which hands messageHandler to the
        // recorder.
        initHandlers();
        startDeviceLink();


        // prefs is read later, in case 12 of handleDeviceMessage.
        prefs= PreferenceManager.getDefaultSharedPreferences(context);

    }
    private void startDeviceLink(){

        // messageHandler is handed over here, so initHandlers has to run first; the addresses and
        // ids come from DeviceSettings.
        deviceLink = new InsoleRecorder(messageHandler, 2, DeviceSettings.leftAddress, DeviceSettings.rightAddress,DeviceSettings.thirdDeviceId,DeviceSettings.fourthDeviceId,null,null,null,null,null,null,null,null,null,null,context);

        deviceLink.startSensors(false,false,false,false,false,false,false);

    }

    // Shows alert dialog box with custom message
    private void showAlert(String message) {
        // Only builds the dialog and replaces alertDialog, so showAlertDialog must follow to
        // display it; a dialog built earlier is no longer reachable through the field.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.custom_connection_alert,null);
        TextView alertText = dialogView.findViewById(R.id.alert_id);
        alertText.setText(message);
        alertBuilder.setView(dialogView);
        alertDialog = alertBuilder.create();


    }
    // Processes connection, recording, and error messages from device manager
    // Updates UI based on current connection status
    private boolean handleDeviceMessage(Message msg) {


        // Codes not listed fall through to default and are ignored; every path returns true,
        // marking the message handled.
        switch (msg.what) {
            // Failed connection attempt
            case 10:
                numFail++;
                Toast.makeText(context, "Failed attempt" + numFail + " Dispositivo " + msg.arg2, Toast.LENGTH_LONG).show();
                break;

            // Open the insole overview screen
            case 12:
                // Ignored unless the recorder is recording. Otherwise it stops the timer, clears
                // the insolFromExam flag, opens the overview and finishes the host, so
                // liveView.context must be an Activity.
                if (!deviceLink.recording) return true;
                uiHandler.removeCallbacks(timerTask);
                overviewIntent = new Intent(liveView.context, OverallContainerInsol.class);
                prefs.edit().putBoolean("insolFromExam",false).apply();
                liveView.context.startActivity(overviewIntent);
                ((Activity)liveView.context).finish();
                break;

            case 2:
                Toast.makeText(context, "STOP MESSAGE", Toast.LENGTH_LONG).show();
                break;

            // Close the dialog and open the overview screen
            case 28:
                // Starts the intent that case 12 stored in overviewIntent.
                alertDialog.dismiss();
                liveView.context.startActivity(overviewIntent);
                ((Activity) liveView.context).finish();
                break;

            // Formatting the file
            case 29:
                showAlert(context.getResources().getString(R.string.formatting_file));
                showAlertDialog();
                break;

            // Connected to an insole device
            case 4:
                numOk++;
                Toast.makeText(context, " Connection ok" + numOk + " Dispositivo: " + msg.arg2, Toast.LENGTH_LONG).show();
                // Exactly the second success dismisses the dialog and enables start; later
                // successes only show a toast.
                if (numOk == 2) {
                    alertDialog.dismiss();
                    liveView.startStopButton.setClickable(true);
                }
                break;
            case 5:
                liveView.startStopButton.setEnabled(false);
                Toast.makeText(context, "Connection ERROR", Toast.LENGTH_LONG).show();
                break;

            case 6:
                Toast.makeText(context, "Device not FOUND  Dispositivo " + msg.arg2, Toast.LENGTH_LONG).show();
                break;

            // New heatmap data arrived from device
            case 21:

                // Each side is interpolated from the recorder's filtered data at 15, once for
                // SessionState and again for the live view.
                calibrationAttempts++;
                SessionState.leftPressure = pressureGrid.interpolateGrid(deviceLink.filteredMap,15);
                SessionState.rightPressure = pressureGrid.interpolateGrid(deviceLink.filteredMatrix,15);

                // Update UI view with processed pressure data
                liveView.leftMatrix.setMatrix(pressureGrid.interpolateGrid(deviceLink.filteredMap,15), 15);
                liveView.rightMatrix.setMatrix(pressureGrid.interpolateGrid((deviceLink.filteredMatrix),15), 15);

                // Both ready flags are set together here, unlike cases 31 and 32, which set one
                // each.
                SessionState.streamReady = true;
                SessionState.matrixReady = true;
                break;


            case 22:
                showAlert("Calibrating...");
                showAlertDialog();
                break;
            case 23:
                alertDialog.dismiss();
                break;
            default:
                break;

        }
        return true;
    }
    /**
     * Handles the data handler's messages: 31 refreshes only the left grid and streamReady, 32
     * only the right grid and matrixReady, and other codes are ignored.
     */
    private boolean handleDataMessage(Message msg) {
        switch (msg.what) {
            // New left insole data
            case 31:
                SessionState.leftPressure = pressureGrid.interpolateGrid(deviceLink.filteredMap,15);
                SessionState.streamReady = true;
                break;
            // New right insole data
            case 32:
                SessionState.rightPressure = pressureGrid.interpolateGrid(deviceLink.filteredMatrix,15);
                SessionState.matrixReady = true;
                break;
        }
        return true;
    }


    // Initializes message handlers 
    private void initHandlers() {
        messageHandler = new Handler(this::handleDeviceMessage);
        HandlerHub.fileHandler = new Handler(this::handleDataMessage);
    }

    // Shows device connection progress dialog 
    private void showAlertDialog(){
        AlertDialog dialog = alertDialog;
        // Shown before resizing, so the window exists when setLayout runs; on a 1080 by 1920
        // screen the dialog becomes 540 by 192 pixels.
        dialog.show();
        double xsize = (double) context.getResources().getDisplayMetrics().widthPixels;
        double ysize = (double) context.getResources().getDisplayMetrics().heightPixels;
        //Set the size of the dialog
        Objects.requireNonNull(dialog.getWindow()).setLayout((int) (xsize * 0.5), (int) (ysize * 0.1));
        // Not cancelable, so only the dismiss calls in cases 4, 23 and 28 close it.
        dialog.setCancelable(false);
    }
    // Sets scale factor based on color width 
    public void updateScale(float colorWidth) {
        // The ratio of the given width to the width stored by LiveViewHolder, times 600. A width
        // of half gives 300, which also becomes the grid's value label.
        SessionState.scaleFactor = (double) (colorWidth / liveView.colorWidth) * 600.0;
        pressureGrid.setValueLabel(colorWidth, String.valueOf((int) SessionState.scaleFactor));
    }
    // Starts the device link and the panel timer
    public void startTimer() {
        // The start is recorded before the task is posted at delay 0, so the first tick shows
        // 00:00:00.
        startTimeOffsetMs = SystemClock.uptimeMillis();
        deviceLink.startMemorize();
        uiHandler.postDelayed(timerTask,0);
    }
    public void pauseDeviceLink(){
        deviceLink.resetCounters();

    }

    //Start capturing data
    public void startCapture() {
        SessionState.idle = false;
        WifiConnector.isBusy = true;
        // Firmware 15x6 sets 15 rows and 16x6 sets 16; any other version leaves the previous
        // value, which is 15 at first.
        if(ConnectionState.firmwareVersion.equals("LA041_REV1-Insole_15x6")){
            gridSize=15;
            pressureGrid.rows=15;
        }else if(ConnectionState.firmwareVersion.equals("LA041_REV1-Insole_16x6")){
            gridSize=16;
            pressureGrid.rows=16;
        }

        // With 16 rows the first range is 240 by 90 with spacings 2/240 and 2/90; with 15 rows it
        // is 225 by 90.
        float colSpacing = 2.0f / (15 * gridSize);
        float rowSpacing = 2.0f / (15 * 6);

        RangeHolder.setGroupOne((float) (15 * gridSize), (float) (15 * 6), colSpacing, rowSpacing);

        SignalStore.initBuffers();

        deviceLink.startRecording();

        AppState.setActive(false);
        SessionState.capturing = true;
    }

    //Stop capturing data
    public void stopCapture() {
        // Marks the session idle and frees WifiConnector before stopping the recorder.
        SessionState.idle = true;
        WifiConnector.isBusy = false;
        deviceLink.stopRecording();
    }
}
