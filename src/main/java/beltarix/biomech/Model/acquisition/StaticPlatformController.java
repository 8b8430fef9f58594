/*
 * Runs a timed static test on a Wi-Fi pressure platform and shows its live pressure map. The
 * constructor creates the two Handlers and connects a PlatformAcquisition link to
 * WifiConnector.deviceHost. beginRecording names the output file and starts acquisition, and
 * runTimedTest then records for the configured time while ticking a progress bar. protocolHandler
 * takes the link's codes: frames are transposed, interpolated and drawn, and the end code either
 * opens a save dialog or returns to PlatformMain. statusHandler turns local results into toasts
 * and screen changes; both Handlers and the call order beginRecording, then runTimedTest, tie the
 * flow together.
 */
package beltarix.biomech.Model.acquisition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.device.PlatformAcquisition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.Platform.Overall.OverallContainerPlatformStatic;
import beltarix.biomech.Controller.Platform.PlatformMain;
import beltarix.biomech.GraphicPressureLibrary.DrawMatrixLive;
import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.cyclestats.cycle.PlatformFileStore;
import beltarix.biomech.R;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.CreditsManager;
import beltarix.biomech.Utility.FileDeleter;
import beltarix.biomech.database.PatientDatabaseHelper;

public class StaticPlatformController {
    /**
     * Created with no Looper argument, so it posts to the thread that builds this controller;
     * statusPoller is scheduled and cancelled through it.
     */
    private final Handler handler = new Handler();
    private final String serverAddress = WifiConnector.deviceHost;
    public Context context;
    DrawMatrixLive drawMatrix;
    private final String platformPath = "/Platform";
    private MatrixMode matrixMode;
    private Handler statusHandler;
    private Handler protocolHandler;
    /**
     * Codes read from msg.what in handleStatus; arg1 of the messages sent here carries
     * msgConnectionError, but handleStatus never reads it.
     */
    private final int msgStopTimer = 1;
    private final int msgSuccess = 2;
    private final int msgPending = 3;
    private final int msgConnected = 4;
    private final int msgConnectionError = 5;
    private final int msgAcquisitionError = 6;
    private final int msgTick = 7;
    private final int msgOpenOverall = 17;
    private final int msgDeviceSelect = 18;
    /**
     * Each run sends msgStopTimer and reposts itself a second later; handleStatus removes pending
     * runs on msgStopTimer, so one run followed by that message ends the cycle.
     */
    private final Runnable statusPoller = new Runnable() {
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            statusHandler.obtainMessage(msgStopTimer, msgConnectionError, -1, "").sendToTarget();
            handler.postDelayed(this, 1000);
        }
    };
    private final LinearLayout matrixLayout;
    private final TextView progressLabel;
    private final TextView countView;
    private final TextView retryView;
    private final CreditsManager testState;
    private final PatientDatabaseHelper recordStore;
    private final PlatformAcquisition platformLink;
    private final SharedPreferences prefs;
    private final PressureMapLayout pressureRenderer;
    /**
     * Counts CountDownTimer ticks plus one for completion; it feeds the progress percentage and,
     * through msgTick, the count shown in countView.
     */
    private int tickCount;
    /**
     * Set by beginRecording and read by prepareTest, the save path and the delete path, so
     * beginRecording must run before runTimedTest.
     */
    private String fileName;
    /**
     * Static so the button handlers can dismiss whichever dialog showSaveDialog created last.
     */
    private static AlertDialog dialog;
    private boolean testRunning;
    private String durationString;


    public StaticPlatformController(Context context,
                                    View root,
                                    TextView valueLabel,
                                    LinearLayout matrixLayout,
                                    TextView progressLabel,
                                    TextView countView,
                                    TextView retryView,
                                    CreditsManager testState,
                                    PatientDatabaseHelper recordStore) {
        this.context = context;
        this.matrixLayout = matrixLayout;
        this.progressLabel = progressLabel;
        this.countView = countView;
        this.retryView = retryView;
        this.testState = testState;
        this.recordStore = recordStore;

        this.matrixMode = MatrixMode.ORIGINAL_MATRIX;

        // Must come before the PlatformAcquisition is built, because protocolHandler is passed to
        // it and would still be null otherwise.
        this.setupHandlers();
        this.platformLink = new PlatformAcquisition(this.protocolHandler, context);
        // Connects to the device host with a timeout argument of 2000; the outcome arrives as
        // codes 12 or 13 on protocolHandler.
        this.platformLink.connect(this.protocolHandler, this.serverAddress, 2000);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.pressureRenderer = new PressureMapLayout(root, valueLabel);
        this.testRunning = false;
    }

    /**
     * Bumps tickCount once more and forces the bar to 100 so the display ends full even if the
     * last tick was skipped.
     */
    private void onTestComplete(ProgressBar progressBar) {
        tickCount += 1;
        progressBar.setProgress(100);
        platformLink.stopAcquisition(protocolHandler);
        // Once this flag is set, handleProtocol ignores further code 22 frames, so the map freezes
        // at the last drawn frame.
        platformLink.stopRequested = true;

        showLabelTemporarily();
    }

    private void prepareTest() {
        testRunning = true;
        // Defaults to an empty string when no duration string was saved; the same value is later
        // copied into WifiConnector.userName.
        durationString = prefs.getString("static_duration_string", "");
        platformLink.storeAcquisition(null, fileName, durationString);
    }

    /**
     * Every branch returns true, so each message counts as handled; msgSuccess only marks the
     * connector busy.
     */
    private boolean handleStatus(Message msg) {
        int msgCode = msg.what;
        if (msgCode == msgStopTimer) {
            handler.removeCallbacks(statusPoller);
        } else if (msgCode != msgSuccess) {
            if (msgCode == msgConnected) {
                Toast.makeText(this.context, "Connection Done with SERVER: " + this.serverAddress, Toast.LENGTH_LONG).show();
                return true;
            } else if (msgCode == msgConnectionError) {
                Toast.makeText(this.context, "Connection Error", Toast.LENGTH_LONG).show();
                return true;
            } else if (msgCode == msgAcquisitionError) {
                Toast.makeText(this.context, "ERROR in acquisition", Toast.LENGTH_LONG).show();
                return true;
            } else if (msgCode == msgTick) {
                countView.setText(String.valueOf(tickCount));
                return true;
            } else if (msgCode == msgOpenOverall) {
                Intent overallIntent = new Intent(this.context, OverallContainerPlatformStatic.class);
                overallIntent.putExtra("fromPlatformStaticLive", true);
                this.context.startActivity(overallIntent);
                ((Activity) this.context).finish();
                return true;
            } else if (msgCode == msgDeviceSelect) {
                Toast.makeText(this.context, "Protocol not executed successfully", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this.context, DeviceSelect.class);
                context.startActivity(intent);
                ((Activity) this.context).finish();
                return true;
            }
            return true;
        }
        WifiConnector.isBusy = true;
        return true;
    }

    private boolean handleProtocol(Message msg) {
        int msgCode = msg.what;
        // Codes here are raw numbers from the platform link: 10 cancels statusPoller, 52 is a
        // connection failure, 20 ends acquisition, 21 confirms the file, 12 and 13 report
        // connection, and 22 carries a frame.
        if (msgCode == 10) {
            handler.removeCallbacks(statusPoller);
        } else if (msgCode == 52) {
            // Dims and disables the retry view before reconnecting and opening DeviceSelect;
            // unlike the other screen changes this one does not finish the current Activity.
            retryView.setClickable(false);
            retryView.setAlpha(0.5f);
            WifiConnector.connectToWifi(context, 0, false, "SMART_PLATE_2");
            Toast.makeText(context, "Something went wrong with connection, restart platform and try again", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this.context, DeviceSelect.class);
            context.startActivity(intent);
        } else {
            if (msgCode == 20) {
                WifiConnector.connectToWifi(context, 0, false, "SMART_PLATE_2");
                // testRunning is set by prepareTest, so only a timed test leads to the save
                // dialog; a plain stop returns straight to PlatformMain.
                if (testRunning) {
                    exportTestResult();
                    showSaveDialog();
                } else {
                    Intent platformIntent = new Intent(this.context, PlatformMain.class);
                    this.context.startActivity(platformIntent);
                    ((Activity) this.context).finish();
                }
                return true;
            } else if (msgCode == 21) {
                Toast.makeText(this.context, "FILE CREATED CORECTLY", Toast.LENGTH_LONG).show();
            } else if (msgCode == 12) {
                Toast.makeText(this.context, "Connection Done with SERVER: " + this.serverAddress, Toast.LENGTH_LONG).show();
                return true;
            } else if (msgCode == 13) {
                Toast.makeText(this.context, "Connection Error", Toast.LENGTH_LONG).show();
                return true;
            } else if (msgCode == 22 && !this.platformLink.stopRequested) {
                // Row and column counts come from the source array, which is transposed into
                // tempArray, so tempArray has numCols rows and numRows columns.
                try {
                    // FIXME - the following for loop could be replaced with a call to a method that can transpose arrays
                    int numRows = this.platformLink.intensityValues.length;
                    // An empty intensity array makes this index throw, which the catch below logs
                    // instead of crashing.
                    int numCols = this.platformLink.intensityValues[0].length;

                    // For example a 3 by 4 source becomes a 4 by 3 array, with source cell [1][2]
                    // landing at [2][1].
                    double[][] tempArray = new double[numCols][numRows];
                    for (int row = 0; row < numRows; row++) {
                        for (int col = 0; col < numCols; col++) {
                            tempArray[col][row] = this.platformLink.intensityValues[row][col];
                        }
                    }
                    // Both the interpolation argument and the setMatrix argument are 5; drawMatrix
                    // must be set through setDrawMatrix first, otherwise the resulting
                    // NullPointerException is only logged.
                    drawMatrix.setMatrix(pressureRenderer.interpolateSquare(tempArray, 5), 5);
                } catch (Exception e) {
                    Log.e("ERROR", e.toString());
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Passes statusHandler to the file reader, so its later codes, such as 17 or 18, reach
     * handleStatus.
     */
    private void onSaveConfirmed(View v) {
        PlatformFileStore fileStore = new PlatformFileStore(this.context, fileName);
        fileStore.readStaticFile(statusHandler);
        this.dialog.dismiss();
    }

    private void onSaveDeclined(View v) {
        FileDeleter fileDeleter = new FileDeleter();
        // Removes the recorded file from the platform folder before leaving, so a declined test
        // leaves no file behind.
        fileDeleter.deleteFile(this.platformPath, this.fileName, "N");
        Intent intent = new Intent(this.context, PlatformMain.class);
        context.startActivity(intent);
        ((Activity) this.context).finish();

        this.dialog.dismiss();
    }

    private void hideLabel() {
        progressLabel.setVisibility(View.INVISIBLE);
    }

    private void setupHandlers() {
        // Both Handlers are built on the calling thread, so their callbacks may touch views
        // directly.
        this.statusHandler = new Handler(msg -> handleStatus(msg));
        this.protocolHandler = new Handler(msg -> handleProtocol(msg));
    }

    private void exportTestResult() {
        // Copies the finished acquisition into WifiConnector's static fields: file name, full
        // path, dateText, timeText, the duration string and the user id, which defaults to 0.
        WifiConnector.statusText = this.platformLink.fileName;
        WifiConnector.errorText = this.platformLink.filePath + "/" + this.platformLink.fileName;
        WifiConnector.saveName = this.platformLink.dateText;
        WifiConnector.deviceName = this.platformLink.timeText;
        WifiConnector.userName = durationString;

        WifiConnector.fileName = String.valueOf(this.prefs.getInt("userId", 0));
    }

    private void showSaveDialog() {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this.context);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_alert_interface, null);
        dialogBuilder.setView(dialogView);
        // Not cancelable, so the dialog closes only through the yes or no button, and each of them
        // dismisses it.
        dialogBuilder.setCancelable(false);

        Button yesBtn = dialogView.findViewById(R.id.alert_yes_btn);
        Button noBtn = dialogView.findViewById(R.id.alert_no_btn);

        TextView alertTitle = dialogView.findViewById(R.id.note_alert_title);

        alertTitle.setText(this.context.getString(R.string.save_dynamic_file));

        yesBtn.setOnClickListener(v -> onSaveConfirmed(v));
        noBtn.setOnClickListener(v -> onSaveDeclined(v));

        dialog = dialogBuilder.create();
        // A transparent window background lets the inflated layout supply the visible shape;
        // requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void showLabelTemporarily() {
        progressLabel.setVisibility(View.VISIBLE);
        // A fresh Handler on the calling thread hides the label after 3000 ms.
        new Handler().postDelayed(() -> hideLabel(), 3000);
    }

    public void runTimedTest(ProgressBar progressBar) {
        prepareTest();
        // Duration in milliseconds, default 0; the progress math divides by whole seconds of it.
        final int milliseconds = prefs.getInt("platform_duration", 0);
        progressBar.getProgressDrawable().setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.MULTIPLY);
        tickCount = 0;
        progressBar.setProgress(0);
        // The first onTick fires as the timer starts; with 10000 ms each tick adds 10 to the bar,
        // so tick 1 shows 10 and tick 10 shows 100.
        new CountDownTimer(milliseconds, 1000) {
            public void onFinish() {
                if (testState.isPayPerExam) {
                    // Credits are charged only when testCount is 0, meaning the first test in a
                    // block of creditsPerTest tests.
                    if (testState.testCount == 0) {
                        // Example: creditsSpent 3, creditsNeeded 1, credits 10 gives spent 4 saved
                        // as credits_spent and remaining 9 saved as credits.
                        int spent = testState.creditsSpent + testState.creditsNeeded;
                        prefs.edit().putInt("credits_spent", spent).apply();
                        int remaining = testState.credits - testState.creditsNeeded;
                        prefs.edit().putInt("credits", remaining).apply();
                        Calendar c = Calendar.getInstance();
                        // With three y letters SimpleDateFormat prints the full year; the string
                        // is later split at its single space into a date part and a time part.
                        SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String formattedDate = df.format(c.getTime());

                        ConnectivityChecker checker = new ConnectivityChecker();
                        if (checker.isConnected(context)) {
                            beltarix.biomech.upload.CreditsManager creditsUploader = new beltarix.biomech.upload.CreditsManager(context);
                            String result = String.valueOf(prefs.getInt("docId", 0));
                            int response = creditsUploader.insertCredit(result, String.valueOf(prefs.getInt("userId", -1)), "1", String.valueOf(spent), formattedDate.split(" ")[0], formattedDate.split(" ")[1]);
                            // A result of 0 from insertCredit makes the charge get queued through
                            // storeCreditsForSend, the same call used when there is no connection.
                            if (response == 0)
                                testState.storeCreditsForSend("1", spent, formattedDate);
                        } else {
                            testState.storeCreditsForSend("1", spent, formattedDate);
                            // While offline the spent total is queued for later sending and the
                            // stored credits_spent counter goes back to 0.
                            prefs.edit().putInt("credits_spent", 0).apply();
                        }
                    }
                    onTestComplete(progressBar);
                    int testsDone;
                    // Wraps the per-user count: with creditsPerTest 3, a testCount of 3 gives 0
                    // and a testCount of 1 gives 2.
                    if (testState.testCount == testState.creditsPerTest) {
                        testsDone = 0;
                    } else
                        testsDone = testState.testCount + 1;
                    // Updates the user's existing row when one exists; otherwise inserts a row
                    // whose first count is testsDone and whose other five counts start at 0.
                    if (recordStore.hasTestsRecorded(String.valueOf(prefs.getInt("userId", 0)))) {
                        recordStore.updateTestsDone("num_of_static_tests", "timestamp", String.valueOf(prefs.getInt("userId", 0)), testsDone, testState.getCurrentDate());
                    } else {
                        recordStore.insertTestsDone(String.valueOf(prefs.getInt("userId", 0)), String.valueOf(testsDone), "0", "0", "0", "0", "0", testState.getCurrentDate());
                    }
                } else
                    onTestComplete(progressBar);
            }

            public void onTick(long millisUntilFinished) {
                tickCount += 1;
                progressBar.setProgress(tickCount * 100 / ((milliseconds) / 1000));
                statusHandler.obtainMessage(msgTick, 0, 0, "").sendToTarget();
            }
        }.start();
    }

    public void beginRecording() {
        try {
            Time tempTime = new Time();
            tempTime.setToNow();
            // Formats as year.month.day hour.minute.second, making the file name unique to the
            // second per user id.
            String staticTimeStr = tempTime.format("%Y.%m.%d %H.%M.%S");
            String patientCode = String.valueOf(this.prefs.getInt("userId", 0));
            this.fileName = "Platform_Static_Pressure_" + staticTimeStr + "_" + patientCode + ".txt";
            // A negative return value counts as failure; a thrown exception sends the same
            // msgAcquisitionError code.
            if (platformLink.startStaticAcquisition(protocolHandler, 1, null, fileName) >= 0) {
                statusHandler.obtainMessage(msgSuccess, msgConnectionError, -1, "").sendToTarget();
            } else {
                statusHandler.obtainMessage(msgAcquisitionError, msgConnectionError, -1, "").sendToTarget();
            }
        } catch (Exception e) {
            statusHandler.obtainMessage(msgAcquisitionError, msgConnectionError, -1, "").sendToTarget();
        }
    }

    public void updateCursorPosition(float newX) {
        // Maps the touch x position onto a 0 to 600 scale: with a 1200 px wide layout, x = 300
        // gives 150.
        SessionState.scaleFactor = (newX / matrixLayout.getWidth()) * 600.0;
        pressureRenderer.setXLabel(newX, String.valueOf((int) SessionState.scaleFactor));
    }

    /**
     * Flips between the two modes and sets the link's runningFlag and orientation to match: the
     * rotated mode uses orientation 0 and the original mode uses orientation 2.
     */
    public void toggleMatrixMode() {
        if (this.matrixMode == MatrixMode.ORIGINAL_MATRIX) {
            this.platformLink.runningFlag = true;
            platformLink.orientation = 0;
            this.matrixMode = MatrixMode.ROTATED_MATRIX;
        } else {
            this.platformLink.runningFlag = false;
            platformLink.orientation = 2;
            this.matrixMode = MatrixMode.ORIGINAL_MATRIX;
        }
    }

    public void onPause() {

    }

    /**
     * Must be called before code 22 frames arrive, since handleProtocol draws through this field.
     */
    public void setDrawMatrix(DrawMatrixLive drawMatrix) {
        this.drawMatrix = drawMatrix;
    }

    enum MatrixMode {
        ORIGINAL_MATRIX, ROTATED_MATRIX
    }
}
