/*
 * Runs a live gait-recording screen over a Bluetooth sensor link. Start waits for the device
 * status, builds a protocol number from BluetoothState.firmwareBytes and launches one of two
 * reader threads. The reader decodes ten fixed-size frames per batch and plots accelerometer X on
 * a scrolling chart via the UI thread. Memorize sets the static recording flag, after which each
 * decoded sample goes to nine lists and a WalkDataWriter. Stop clears started; the reader then
 * sends a stop command and calls finishRecording, which copies the lists into BandFilterOutputs
 * and starts an analysis thread. Start and stop also apply pay-per-exam credit accounting.
 */
package beltarix.biomech.Walk;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import app.ecg.analysis.BandFilterOutputs;
import app.ecg.analysis.PeakAnalyzer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.BluetoothState;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.CreditsManager;
import beltarix.biomech.Utility.DeviceSettings;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.upload.WalkDataWriter;

/**
 * Fields are shared between the UI thread and whichever reader thread is running, with readerState
 * volatile as the loop flag; the listener interface lets the chart register this activity.
 */
public class LiveWalkChart extends LocaleBaseClass implements OnChartValueSelectedListener {

    /**
     * Joint session number for the patient, seeded from getJointSessionCount and incremented at
     * most once per memorize while the sessionExist preference is true.
     */
    private int sessionId;
    private int userId;
    /**
     * Latest decoded raw sensor values, overwritten by the reader thread for each frame. In this
     * class magX..magZ are written only by WalkDataReader; in the ChartDataThread path addSample
     * passes whatever values they currently hold.
     */
    public static float gyroX, gyroY, gyroZ, accelX, accelY, accelZ, magX, magY, magZ;
    /**
     * Set true by onMemorizeClick on the UI thread and read by the reader thread to decide whether
     * frames are stored; finishRecording sets it back to false after handing data to analysis.
     */
    public static boolean recording;
    private LineChart mChart;
    /**
     * Holds the current batch from the link, each byte as an int in 0..255, so the low plus 256
     * times high arithmetic yields unsigned 16-bit values.
     */
    private int[] readBuffer;
    /**
     * True between a successful startRecording and stopRecording; reader threads check it at the
     * last frame of each ten-frame batch to decide when to stop.
     */
    private boolean started = false;
    private Button memorizeButton;
    long sessionOffset = 0, elapsedTotal = 0;
    /**
     * Threshold on BluetoothState.sampleCount: counts 0 through 77 take the first decode branch
     * and counts from 79 up take the second, so the frame at count 78 matches neither test.
     */
    float sampleRate = 77;
    private SharedPreferences sP;
    /**
     * Static handler for analysis result codes; initHandler recreates it on each onCreate, and its
     * callback captures this activity instance for navigation.
     */
    public static Handler MyHandler;
    /**
     * Set to 1 by a reader thread when it starts; setting it to 0 on stop, read failure or back
     * press ends the loop after the current batch.
     */
    private volatile int readerState = 0; // 0 = stopped, 1 = running
    /**
     * Nine parallel sample buffers appended in lock-step by addSample, so they always have equal
     * length; startRecording replaces them with fresh lists before each run.
     */
    List<Float> xList = new ArrayList<>(), yList = new ArrayList<>(), zList = new ArrayList<>(), gxList = new ArrayList<>(),
            gyList = new ArrayList<>(), gzList = new ArrayList<>(), mxList = new ArrayList<>(), myList = new ArrayList<>(),
            mzList = new ArrayList<>();
    /**
     * Created fresh on each memorize and fed by addSample, so any sample stored while recording is
     * true needs it non-null.
     */
    public WalkDataWriter walkRecorder;
    public static String protocolString;
    Typeface myCustomFont;
    private long startTime;

    /**
     * Result codes expected in MyHandler messages; codes 6 to 10 are handled there as literals.
     */
    final int errorHalfGait = 1;
    final int errorZeroCrossing = 2;
    final int errorHeelStrike = 3;
    final int errorToeOff = 4;
    final int errorStepDetection = 5;

    /**
     * Both analysis threads are constructed in finishRecording, but only the one matching
     * protocolId is started.
     */
    public WalkAnalysisThread chartThread;
    public WalkAnalysisTask sampleThread;
    SQLiteDatabase walkDatabaseRead;
    PatientDatabaseHelper walkDatabase;
    Context context;
    /**
     * Built from the firmware digit bytes in parseProtocolId; values up to 31801 select the
     * 12-byte frame reader and WalkAnalysisTask, larger ones the 19-byte frame reader and
     * WalkAnalysisThread.
     */
    public int protocolId = 0;

    /**
     * Sets up device address, preferences, the result handler, database, credits, patient
     * measurements, the Bluetooth status handler, the chart and the buttons; nothing is read from
     * the device until the start button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_walk_chart);

        context = this;
        BluetoothState.deviceAddress = DeviceSettings.deviceAddress;
        sP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reset so a result string from a previous session does not carry over; MyHandler sets it
        // on codes 7 and 8.
        protocolString = "";

        myCustomFont = Typeface.createFromAsset(this.getAssets(), "fonts/VeneerTwo.otf");

        // Created before any button can start a recording, so MyHandler exists before
        // finishRecording can launch an analysis thread.
        initHandler();

        walkDatabase = new PatientDatabaseHelper(this);

        walkDatabaseRead = walkDatabase.getReadableDatabase();

        userId = sP.getInt("userId", -1);
        // The session counter starts from the stored count of joint sessions for this user; userId
        // is -1 when no patient id is saved.
        sessionId = walkDatabase.getJointSessionCount(String.valueOf(userId));

        CreditsManager creditsManager = new CreditsManager(this, walkDatabase);
        // Loads the credit state for device type "3", the same type used when credits are stored
        // or uploaded on stop, then calls resetExpiredCredits before any button reads the counts.
        creditsManager.loadCredits("3");
        creditsManager.resetExpiredCredits();

        // Missing preferences are read as "" and replaced by "0" below so parseFloat does not fail
        // on them.
        String patientHeight = Objects.requireNonNull(sP.getString("patientHeight", "")),
                patientLegLeft = Objects.requireNonNull(sP.getString("legLengthLeft", "")),
                patientLegRight = Objects.requireNonNull(sP.getString("legLengthRight", ""));


        patientHeight = patientHeight.isEmpty() ? String.valueOf(0) : patientHeight;
        patientLegLeft = patientLegLeft.isEmpty() ? String.valueOf(0) : patientLegLeft;
        patientLegRight = patientLegRight.isEmpty() ? String.valueOf(0) : patientLegRight;


        // Each measurement is divided by 100, e.g. a stored height of "175" becomes 1.75.
        float height = Float.parseFloat(patientHeight) / (float) 100,
                A0 = Float.parseFloat(patientLegLeft) / (float) 100,
                B0 = Float.parseFloat(patientLegRight) / (float) 100;
        // A zero value, including an empty preference, leaves the PeakAnalyzer field untouched, so
        // it keeps whatever it held before.
        if (!isZero(height)) {
            PeakAnalyzer.bodyHeight = height;
        }
        if (!isZero(A0)) {
            PeakAnalyzer.leftLegLength = A0;
        }
        if (!isZero(B0)) {
            PeakAnalyzer.rightLegLength = B0;
        }

        // Bluetooth status messages: what 2 is also sent by stopRecording, and what 1, sent for
        // each frame by the reader threads, matches no case and is ignored.
        BluetoothState.uiHandler = new Handler(message -> {
            switch (message.what) {
                case 2:
                    Toast.makeText(getApplicationContext(),
                            "connection_stop", Toast.LENGTH_LONG).show();
                    break;
                // The count is incremented before showing and then cleared, so after two failures
                // (case 5) a successful connection shows 3 and the next cycle starts from 0.
                case 4:
                    connectionCount++;
                    Toast.makeText(getApplicationContext(),
                            "connection_ok" + connectionCount, Toast.LENGTH_LONG).show();
                    connectionCount = 0;
                    break;
                case 5:
                    connectionCount++;
                    Toast.makeText(getApplicationContext(),
                            "connection_fail" + connectionCount, Toast.LENGTH_LONG).show();
                    break;
            }
            return true;
        });
        mChart = findViewById(R.id.live_chart);
        mChart.setOnChartValueSelectedListener(this);

        mChart.getDescription().setEnabled(false);

        mChart.setNoDataText(getResources().getString(R.string.no_data_chart_available));

        mChart.setNoDataTextColor(Color.WHITE);

        mChart.setGridBackgroundColor(Color.rgb(157, 167, 242));

        mChart.setDrawMarkers(false);

        mChart.getLegend().setEnabled(false);

        XAxis xAxis = mChart.getXAxis();

        xAxis.setDrawLabels(false);

        xAxis.setDrawGridLines(false);

        xAxis.setAvoidFirstLastClipping(true);

        AxisBase leftAxis = mChart.getAxisLeft();

        leftAxis.setDrawLabels(false);

        // The plotted values are raw accelerometer X readings built from two bytes, shown against
        // a fixed 1100..3100 range instead of an auto-scaled one.
        leftAxis.setAxisMinimum(1100f);
        leftAxis.setAxisMaximum(3100f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.WHITE);

        YAxis rightAxis = mChart.getAxisRight();

        rightAxis.setEnabled(true);

        rightAxis.setDrawLabels(false);

        rightAxis.setDrawGridLines(false);


        // button START stop
        Button startButton = findViewById(R.id.start_live);
        memorizeButton = findViewById(R.id.memorize_live);
        Button stopButton = findViewById(R.id.stop_live);
        TextView protocolTxt = findViewById(R.id.walk_protocol_txt);
        startButton.setTextSize(40f);
        memorizeButton.setTextSize(40f);
        stopButton.setTextSize(40f);

        startButton.setTypeface(myCustomFont);
        memorizeButton.setTypeface(myCustomFont);
        stopButton.setTypeface(myCustomFont);
        protocolTxt.setTypeface(myCustomFont);

        // Memorize stays disabled and dimmed until startRecording has a ready device and a running
        // reader.
        memorizeButton.setSelected(true);
        memorizeButton.setClickable(false);

        memorizeButton.setAlpha((float) 0.5);
        // The credit manager built above is shared by start and stop, so both see the same
        // testCount and credit values.
        startButton.setOnClickListener((View v)-> onStartClick(creditsManager, v));

        memorizeButton.setOnClickListener((View v)-> onMemorizeClick(v));

        stopButton.setOnClickListener((View v)-> onStopClick(creditsManager, v));

    }

    private void onMemorizeClick(View v)
    {
        // Ignored until startRecording has succeeded.
        if (started) {
            String firmwareVersion = "";
            // Subtracts 48 from each firmware byte and appends the result, so ASCII digit bytes 51
            // and 49 give "31"; the string is passed to WalkDataWriter.
            for (int i = 0; i < BluetoothState.firmwareBytes.length; i++) {
                firmwareVersion += String.valueOf(BluetoothState.firmwareBytes[i] - 48);
            }
            // The sessionExist flag defaults to true, so the first memorize advances sessionId and
            // writes it to SessionTable; later memorizes reuse that session until the flag is set
            // back to true.
            if(sP.getBoolean("sessionExist", true)){
                sessionId++;
                sP.edit().putBoolean("sessionExist", false).apply();
                writeDatabase(sessionId, userId);
            }


            // A new writer per memorize; addSample writes into it from the reader thread once
            // recording becomes true below.
            walkRecorder = new WalkDataWriter(0, firmwareVersion, this, userId);

            // Start of the timed recording; finishRecording subtracts it from elapsedRealtime to
            // get the duration.
            startTime = SystemClock.elapsedRealtime();


            // custom alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialog;
            double dWidth;
            double dHeight;
            View customLayout = LayoutInflater.from(this)
                    .inflate(R.layout.custom_alert, null);

            builder.setView(customLayout);

            dialog = builder.create();
            dialog.show();

            dWidth =  getResources().getDisplayMetrics().widthPixels * 0.5;
            dHeight =  getResources().getDisplayMetrics().heightPixels * 0.1;
            Objects.requireNonNull(dialog.getWindow())
                    .setLayout(
                            (int) (dWidth), (int) dHeight
                    );
            dialog.setCancelable(false);

            // The dialog is dismissed after 5000 ms from the Timer's background thread, and the
            // timer cancels itself so its thread ends.
            Timer timer = new Timer();

            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    dialog.dismiss();
                    timer.cancel(); //stopping the timer
                }
            }, 5000);


            // From here the reader thread stores each decoded frame; locking the button keeps one
            // writer per recording.
            recording = true;
            memorizeButton.setClickable(false);
        }
    }
    private void onStopClick(CreditsManager creditsManager, View v)
    {
        // Credits are charged only at the stop that ends the first test of a block, when testCount
        // is 0; later stops in the block only advance the count.
        if (creditsManager.isPayPerExam) {
            if (creditsManager.testCount == 0) {
                // E.g. with 10 credits spent before, 20 held and a cost of 5, the preferences
                // become credits_spent 15 and credits 15.
                int creditsSpent = creditsManager.creditsSpent + creditsManager.creditsNeeded;
                sP.edit().putInt("credits_spent", creditsSpent).apply();
                int savedCredits = creditsManager.credits - creditsManager.creditsNeeded;

                sP.edit().putInt("credits", savedCredits).apply();


                Calendar calendar = Calendar.getInstance();
                // The formatted text has one space, between date and time, so split(" ") below
                // yields the date part and the time part.
                String currentTime  = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime());

                // Online, the spend is uploaded at once and also queued locally when insertCredit
                // returns 0; offline it is queued and credits_spent is reset to 0.
                if (new ConnectivityChecker().isConnected(this)) {
                    beltarix.biomech.upload.CreditsManager credMangaer = new beltarix.biomech.upload.CreditsManager(this);
                    String docId = String.valueOf(sP.getInt("docId", 0));
                    String patientId = String.valueOf(sP.getInt("userId", -1));
                    String deviceType = "3";
                    String spent = String.valueOf(creditsSpent);
                    String date = currentTime.split(" ")[0];
                    String time = currentTime.split(" ")[1];
                    int success = credMangaer.insertCredit( docId, patientId, deviceType, spent, date, time);
                    if(success == 0){
                        creditsManager.storeCreditsForSend("3", creditsSpent, currentTime);
                    }
                } else {
                    creditsManager.storeCreditsForSend("3", creditsSpent, currentTime);
                    sP.edit().putInt("credits_spent", 0).apply();
                }

            }
            // stopRecording only clears started and notifies the handler; the reader thread
            // completes the recording on its own at the end of its batch.
            stopRecording();

            int testCount;
            // The count cycles 0, 1, ..., creditsPerTest, 0: with creditsPerTest 3 a count of 3
            // becomes 0, otherwise it grows by one.
            if (creditsManager.testCount == creditsManager.creditsPerTest) {
                testCount = 0;
            } else {
                testCount = creditsManager.testCount + 1;
            }
            // Updates the patient's walk-test row if one exists; otherwise inserts one with
            // testCount as the fourth value and "0" for the others.
            if (walkDatabase.hasTestsRecorded(String.valueOf(userId))) {
                walkDatabase.updateTestsDone("num_of_walk_tests", "timestamp", String.valueOf(userId), testCount, creditsManager.getCurrentDate());
            } else {
                walkDatabase.insertTestsDone(String.valueOf(userId),
                        "0",
                        "0",
                        String.valueOf(testCount),
                        "0",
                        "0",
                        "0",
                        creditsManager.getCurrentDate());
            }
        } else {
            // Without pay-per-exam, stop only ends the recording.
            stopRecording();
        }
    }
    private void onStartClick(CreditsManager creditsManager, View v)
    {
        // When a block's tests are used up (testCount equals creditsPerTest), starting needs
        // confirmation to spend more credits; otherwise recording starts directly.
        if (creditsManager.isPayPerExam && creditsManager.testCount == creditsManager.creditsPerTest) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            String message = getString(R.string.credits_available, String.valueOf(creditsManager.credits)) + "\n";
            message += getString(R.string.credit_cost, String.valueOf(creditsManager.creditsNeeded)) + "\n";
            message += getString(R.string.spend_more_credits);
            alertDialogBuilder.setMessage(message);

            alertDialogBuilder.setCancelable(false);

            // Yes checks the balance and starts; No leaves for DeviceSelect. The dialog is not
            // cancelable, so one of the two must be chosen.
            alertDialogBuilder.setPositiveButton(getString(R.string.yes), (DialogInterface dialog, int which)-> onCreditsConfirm(creditsManager, dialog, which));

            alertDialogBuilder.setNegativeButton(getString(R.string.no), (DialogInterface dialog, int which)-> onCreditsCancel(dialog, which));

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } else {
            startRecording();
        }
    }

    /**
     * Stores the new joint session number on the SessionTable rows whose pat_id_sess equals this
     * user, through the database handle opened in onCreate.
     */
    private void writeDatabase(int sessionId, int userId){
        ContentValues updateSessionValues = new ContentValues();
        updateSessionValues.put("session_joint", sessionId);
        walkDatabaseRead.update("SessionTable", updateSessionValues, "pat_id_sess = ?", new String[]{String.valueOf(userId)});
    }

    // Waits for the device reply, then starts the reader thread that matches the protocol
    private void startRecording() {
        // A second start while already running does nothing.
        if (!started) {
            // Fresh lists per start, so samples from a previous recording are not mixed into this
            // one.
            xList = new ArrayList<>();
            yList = new ArrayList<>();
            zList = new ArrayList<>();
            gxList = new ArrayList<>();
            gyList = new ArrayList<>();
            gzList = new ArrayList<>();
            mxList = new ArrayList<>();
            myList = new ArrayList<>();
            mzList = new ArrayList<>();

            int errorCode;
            // Loops reading BluetoothState.errorCode until the Bluetooth layer sets it non-zero;
            // only 1 continues, and any other value returns with started false and memorize still
            // disabled.
            do {
                errorCode = BluetoothState.errorCode;
            } while (errorCode == 0);
            if (errorCode == 1) {
                // Must run before the reader is chosen below, since protocolId decides which frame
                // layout is read.
                parseProtocolId(BluetoothState.firmwareBytes);

                // An empty LineData lets addChartEntry create the data set on the first plotted
                // value.
                LineData chartData = new LineData();

                mChart.setData(chartData);

                AppState.setActive(false);

                // Both readers are created but one is started: 31801 or below reads 12-byte frames
                // without magnetometer, above it reads 19-byte frames with magnetometer.
                Thread readerThread = new ChartDataThread(mChart);
                Thread readerMemorize = new WalkDataReader();
                if (protocolId <= 31801) {
                    readerThread.start();
                } else {
                    readerMemorize.start();
                }
                memorizeButton.setClickable(true);
                memorizeButton.setAlpha((float) 1);
                started = true;
                // Resets shared analysis state left by a previous run before new data arrives.
                BandFilterOutputs.statusWalk = "";
                BandFilterOutputs.counterFileTxt = 100;

            }
        }

    }

    private void stopRecording() {
        // Clears state and signals only; the running reader sees started false at the last frame
        // of its current batch and completes the stop there.
        if (started) {

            Log.e("STOP_CLICKED", ""+recording);
            memorizeButton.setAlpha((float) 0.5);
            elapsedTotal += sessionOffset;

            started = false;

            // Message what 2 with arg1 36 reaches the handler set in onCreate, which shows the
            // connection_stop toast.
            BluetoothState.uiHandler
                    .obtainMessage(2, 36, -1, "")
                    .sendToTarget();


        }
    }

    /**
     * Exact comparison, so only 0 and -0 count as zero; a small value such as 0.001 is treated as
     * set.
     */
    private boolean isZero(float value) {
       return value == 0 ? true : false ;
    }

    /**
     * Runs on the UI thread via runOnUiThread; each call appends one point and scrolls the view.
     */
    private void addChartEntry(LineChart chart, float value) {

        ChartData data = (LineData) chart.getData();

        if (data != null) {

            IDataSet set = (ILineDataSet) data.getDataSetByIndex(0);

            // The data set is created on the first value because startRecording installs an empty
            // LineData; each point's x is the current entry count, so points get x 0, 1, 2 in
            // arrival order.
            if (set == null) {
                set = createDataSet();
                data.addDataSet(set);
            }

            // add a new x-value first
            data.addEntry(new Entry(set.getEntryCount(), value), 0);
            // Recomputes the data bounds; the chart then needs its own notify before it redraws
            // the new point.
            data.notifyDataChanged();

            chart.notifyDataSetChanged();

            // Shows at most 250 points and scrolls to the newest, giving a moving window; at ten
            // points per batch that is 25 batches.
            chart.setVisibleXRangeMaximum(250);

            chart.moveViewToX(data.getEntryCount());

        }
    }

    /**
     * Counter shown in connection toasts; cleared after each successful connection message.
     */
    private int connectionCount = 0;

    /**
     * Called on the reader thread after the stop command; does nothing unless memorize was
     * pressed, since walkRecorder and startTime are set only there.
     */
    private void finishRecording() {
        if (recording) {
            walkRecorder.finishWriting();

            // Each array is sized from its own list; addSample keeps all lists the same length, so
            // indexing every list by xList.size() below stays in range.
            BandFilterOutputs.accelX = new float[xList.size()];
            BandFilterOutputs.accelY = new float[yList.size()];
            BandFilterOutputs.accelZ = new float[zList.size()];
            BandFilterOutputs.gyroX = new float[gxList.size()];
            BandFilterOutputs.gyroY = new float[gyList.size()];
            BandFilterOutputs.gyroZ = new float[gzList.size()];
            BandFilterOutputs.magX = new float[mxList.size()];
            BandFilterOutputs.magY = new float[myList.size()];
            BandFilterOutputs.magZ = new float[mzList.size()];


            for(int k = 0; k < xList.size(); k++){
                BandFilterOutputs.accelX[k] = xList.get(k);
                BandFilterOutputs.accelY[k] = yList.get(k);
                BandFilterOutputs.accelZ[k] = zList.get(k);
                BandFilterOutputs.gyroX[k] = gxList.get(k);
                BandFilterOutputs.gyroY[k] = gyList.get(k);
                BandFilterOutputs.gyroZ[k] = gzList.get(k);
                BandFilterOutputs.magX[k] = mxList.get(k);
                BandFilterOutputs.magY[k] = myList.get(k);
                BandFilterOutputs.magZ[k] = mzList.get(k);
            }

            // Duration is whole seconds by integer division: started at 10000 ms and ending at
            // 73500 ms gives 63500 / 1000 = 63.
            long runningTime = SystemClock.elapsedRealtime();
            runningTime -= startTime;

            SharedState.durationSeconds = runningTime / 1000;

            SharedState.sharedInt = 0;

            // Analysis matches the reader chosen in startRecording: WalkAnalysisTask for 31801 and
            // below, WalkAnalysisThread above.
            sampleThread = new WalkAnalysisTask(this, sessionId);

            chartThread = new WalkAnalysisThread(this, sessionId);
            try {
                if (protocolId <= 31801) {
                    sampleThread.start();
                } else {
                    chartThread.start();
                }
            }
            catch (Exception e) {
                Log.e("LIVE_WALK_CHART", e.toString());
            }

            // Cleared after analysis starts, so a later call does nothing until memorize sets it
            // again.
            recording = false;
        }
    }

    /**
     * Reader for protocol numbers up to 31801: each batch is 120 bytes, ten 12-byte frames of
     * accelerometer X, Y, Z then gyroscope X, Y, Z, each an unsigned little-endian 16-bit value.
     */
    public class ChartDataThread extends Thread {

        private LineChart mChart;

        ChartDataThread(LineChart chart) {

            this.mChart = chart;
        }

        @Override
        public void run() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            Log.e("cmdSTART_01", 3 + "");

            try {

                // Fetches the socket output stream into shared state and writes an empty array to
                // it; an IOException is only printed and reading continues.
                BluetoothState.outputStream = BluetoothState.bluetoothSocket
                        .getOutputStream();
                byte[] b = {};
                BluetoothState.outputStream.write(b);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Marks the reader running; the loop below exits only when this becomes 0.
            readerState = 1;

            // sampleCount restarts at 0 so the sampleRate thresholds apply from the first frame of
            // this run.
            BluetoothState.sampleCount = 0;


            while (readerState == 1) {

                try {

                    // Blocks until 120 bytes arrive; a null result, from end of stream or a read
                    // error, makes the indexing below throw, and the outer catch then ends the
                    // reader.
                    readBuffer = readBytes(120);

                    for (int i = 0; i < 10; i++) {
                        if (BluetoothState.sampleCount <= sampleRate) {
                            // Each value is the low byte plus 256 times the high byte: bytes 0x34
                            // then 0x12 give 52 + 4608 = 4660.
                            gyroX = ((readBuffer[i * 12 + 6]) + (256 * readBuffer[i * 12 + 7]));
                            gyroY = (readBuffer[i * 12 + 8]) + 256
                                    * readBuffer[i * 12 + 9];
                            gyroZ = (readBuffer[i * 12 + 10]) + 256
                                    * readBuffer[i * 12 + 11];

                            accelX = ((readBuffer[i * 12]) + (256 * readBuffer[i * 12 + 1]));
                            accelY = (readBuffer[i * 12 + 2]) + 256
                                    * readBuffer[i * 12 + 3];
                            accelZ = (readBuffer[i * 12 + 4]) + 256
                                    * readBuffer[i * 12 + 5];
                            // Stored only after memorize; before that, frames are only charted.
                            if(recording) {
                                addSample(accelX, accelY, accelZ, gyroX, gyroY, gyroZ, magX, magY, magZ);
                            }
                            try{
                                float value = accelX;
                                // The value is copied to a local so the UI-thread lambda plots
                                // this frame's reading, not a later one written to the static
                                // field.
                                runOnUiThread(() -> addChartEntry(mChart, value));
                            }
                            catch(Exception e) {
                                Log.e("LIVE_WALK_CHART", "catch_01" + " " + e.toString());
                            }
                        }
                        // Same decoding for counts beyond sampleRate + 1; the two tests never both
                        // hold, so no frame is stored twice.
                        if (BluetoothState.sampleCount > sampleRate + 1) {
                            accelX = (readBuffer[i * 12] + (256 * readBuffer[i * 12 + 1]));
                            accelY = (readBuffer[i * 12 + 2]) + 256
                                    * readBuffer[i * 12 + 3];
                            accelZ = (readBuffer[i * 12 + 4]) + 256
                                    * readBuffer[i * 12 + 5];

                            gyroX = (readBuffer[i * 12 + 6] + (256 * readBuffer[i * 12 + 7]));
                            gyroY = (readBuffer[i * 12 + 8]) + 256
                                    * readBuffer[i * 12 + 9];
                            gyroZ = (readBuffer[i * 12 + 10]) + 256
                                    * readBuffer[i * 12 + 11];
                            if(recording) {
                                addSample(accelX, accelY, accelZ, gyroX, gyroY, gyroZ, magX, magY, magZ);
                            }
                            try{
                                float value = accelX;
                                runOnUiThread(() -> addChartEntry(mChart, value));
                            }
                            catch(Exception e){
                                Log.e("LIVE_WALK_CHART", "catch_02" + " " + e.toString());
                            }
                        }
                        // sampleCount advances for every frame, decoded or not, and a what 1
                        // message goes to the status handler.
                        BluetoothState.sampleCount += 1;
                        BluetoothState.uiHandler.obtainMessage(1, 0, -1,
                                "").sendToTarget();

                        //When the started is false the thread stop and I send STOP to the bluetoothDevice
                        if (!started && i==9) {
                            // Stopping only at the last frame keeps the whole batch; the stop
                            // command is sent before finishRecording copies the data to analysis.
                            readerState = 0;
                            beltarix.biomech.Utility.StopCommandSender.sendStopCommand();
                            finishRecording();
                        }

                    }
                }
                catch (Exception e) {
                    // a failed read: the link is gone, so the reader ends
                    readerState = 0;
                    BluetoothState.uiHandler.obtainMessage(1, 0, -1,
                            "").sendToTarget();
                }
            }
        }

    }

    /**
     * Style for the single plotted line: tied to the left axis and drawn without circles or value
     * labels, so only the line shows.
     */
    private LineDataSet createDataSet() {

        LineDataSet set = new LineDataSet(null, "Dynamic Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(Color.rgb(0, 0, 222));
        set.setDrawCircles(false);
        set.setCircleRadius(4f);
        set.setFillAlpha(65);
        set.setFillColor(Color.rgb(0, 0, 222));
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);

        return set;

    }

    /**
     * Maps analysis result codes to toasts; codes 7 and 8 also set protocolString before showing
     * it.
     */
    public void initHandler() {
        MyHandler = new Handler(message -> {
             switch (message.what) {
                case errorHalfGait:
                    Toast.makeText(getApplicationContext(),
                            "Error_Max_Min_Acc_X", Toast.LENGTH_LONG).show();
                    break;

                case errorZeroCrossing:
                    Toast.makeText(getApplicationContext(),
                            "Error_Min_Acc_Z", Toast.LENGTH_LONG).show();
                    break;
                case errorStepDetection:
                    Toast.makeText(getApplicationContext(),
                            "Error_Steps_List", Toast.LENGTH_LONG).show();
                    break;
                case errorHeelStrike:
                    Toast.makeText(getApplicationContext(),
                            "Error_Heel_Strike", Toast.LENGTH_LONG).show();
                    break;
                case errorToeOff:
                    Toast.makeText(getApplicationContext(),
                            "Error_Toe_Off", Toast.LENGTH_LONG).show();
                    break;
                // The only code here that navigates: it opens WalkMainTabView and finishes this
                // activity.
                case 6:
                    Toast.makeText(getApplicationContext(),
                            "FILE CREATED CORECTLY", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, WalkMainTabView.class));
                    finish();
                    break;
                 case 7:
                     protocolString = "PROTOCOL_END_CORRECTLY";
                     Toast.makeText(getApplicationContext(),
                             protocolString, Toast.LENGTH_LONG).show();
                     Log.e("LiveWalkChart", protocolString);
                     break;
                 case 8:
                     protocolString = "PROTOCOL_ERROR";
                     Toast.makeText(getApplicationContext(),
                             protocolString, Toast.LENGTH_LONG).show();
                     Log.e("LiveWalkChart", protocolString);
                     break;
                 case 9:
                     Toast.makeText(getApplicationContext(),
                             "END_WRITE_FILE_2", Toast.LENGTH_LONG).show();
                     break;
                 case 10:
                     Toast.makeText(getApplicationContext(),
                             "ERROR_MAGDICK", Toast.LENGTH_LONG).show();
                     break;

                default:
            }
            return true;
        });
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }
    /**
     * Setting readerState to 0 makes a running reader exit after its current batch, without the
     * stop command or finishRecording that a normal stop triggers, then the screen returns to
     * patient selection.
     */
    @Override
    public void onBackPressed() {
        readerState = 0;
        startActivity(new Intent(this, PatientSelect.class));
        finish();
    }

    /**
     * Fetches the socket input stream into both shared input fields and reads exactly nBytes one
     * at a time, masking each to 0..255, so byte -1 becomes 255. Returns null at end of stream or
     * on any exception.
     */
    public int[] readBytes(int nBytes) {
        int[] data = null;
        try {
            BluetoothState.primaryInput = null;
            BluetoothState.secondaryInput = BluetoothState.primaryInput = BluetoothState.bluetoothSocket
                    .getInputStream();
            byte[] buffer = new byte[1];
            data = new int[nBytes];
            for (int i = 0; i < nBytes; i++) {
                if (BluetoothState.secondaryInput.read(buffer) < 0) return null;
                data[i] = buffer[0] & 255;
            }
        } catch (Exception e) {
            Log.e("READ","READ general dim error ",e);
            return null;
        }

        return data;
    }
    /**
     * Parameter order is accelerometer X, Y, Z, gyroscope X, Y, Z, then magnetometer X, Y, Z,
     * matching the lists; the writer receives only the six accelerometer and gyroscope values.
     */
    public void addSample(float valueA, float valueB, float valueC, float valueG, float valueH, float valueI, float valueD, float valueE, float valueF){

        xList.add(valueA);
        yList.add(valueB);
        zList.add(valueC);
        gxList.add(valueG);
        gyList.add(valueH);
        gzList.add(valueI);
        mxList.add(valueD);
        myList.add(valueE);
        mzList.add(valueF);

        // Publishes the running sample count, equal to every list's size, to BandFilterOutputs.
        BandFilterOutputs.sampleCount = xList.size();

        walkRecorder.writeSample(valueA, valueB, valueC, valueG, valueH, valueI);

    }

    /**
     * Reader for protocol numbers above 31801: each batch is 190 bytes, ten 19-byte frames with
     * accelerometer at offsets 0-5, magnetometer 6-11 and gyroscope 12-17; byte 18 of each frame
     * is not decoded here.
     */
    public class WalkDataReader extends Thread {

        /**
         * One-byte scratch buffer reused for every read from BluetoothState.secondaryInput.
         */
        byte[] buffer = new byte[1];

        WalkDataReader(){}

        @Override
        public void run() {

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

            try {
                // Writes an empty array to the shared output stream; unlike ChartDataThread it
                // does not fetch that stream from the socket first.
                BluetoothState.outputStream.write(new byte[]{});
            } catch (IOException e) {
                e.printStackTrace();
            }

            readerState = 1;

            BluetoothState.sampleCount = 0;

            // Holds the result of the last read, 1 for a byte read, and is passed as arg1 of the
            // status messages.
            int readBytes = 0;
            while (readerState == 1) {

                try {

                    // A new array for each batch of 190 bytes.
                    readBuffer = new int[190]; // buffer store for the stream

                    for (int i = 0; i < 190; i++) {
                        readBytes = BluetoothState.secondaryInput.read(buffer);
                        // A negative read means the stream ended; throwing routes to the catch
                        // below, which ends the loop.
                        if (readBytes < 0) throw new IOException("link closed");
                        readBuffer[i] = buffer[0] & 255;
                    }

                    for (int i = 0; i < 10; i++) {
                        if (BluetoothState.sampleCount <= sampleRate) {
                            // Offsets are the frame index times 19 plus the field offset: frame 2
                            // reads gyroscope X from bytes 50 and 51.
                            gyroX = ((readBuffer[i * 19 + 12]) + (256 * readBuffer[i * 19 + 13]));
                            gyroY = (readBuffer[i * 19 + 14]) + 256
                                    * readBuffer[i * 19 + 15];
                            gyroZ = (readBuffer[i * 19 + 16]) + 256
                                    * readBuffer[i * 19 + 17];

                            accelX = ((readBuffer[i * 19]) + (256 * readBuffer[i * 19 + 1]));
                            accelY = (readBuffer[i * 19 + 2]) + 256
                                    * readBuffer[i * 19 + 3];
                            accelZ = (readBuffer[i * 19 + 4]) + 256
                                    * readBuffer[i * 19 + 5];

                            magX = ((readBuffer[i * 19 + 6]) + (256 * readBuffer[i * 19 + 7]));
                            magY = (readBuffer[i * 19 + 8]) + 256
                                    * readBuffer[i * 19 + 9];
                            magZ = (readBuffer[i * 19 + 10]) + 256
                                    * readBuffer[i * 19 + 11];

                            if(recording) {
                                addSample(accelX, accelY, accelZ, gyroX, gyroY, gyroZ, magX, magY, magZ);
                            }

                        }
                        // Same decoding as above for counts beyond sampleRate + 1.
                        if (BluetoothState.sampleCount > sampleRate + 1) {
                            gyroX = (readBuffer[i * 19 + 12] + (256 * readBuffer[i * 19 + 13]));
                            gyroY = (readBuffer[i * 19 + 14]) + 256
                                    * readBuffer[i * 19 + 15];
                            gyroZ = (readBuffer[i * 19 + 16]) + 256
                                    * readBuffer[i * 19 + 17];

                            accelX = (readBuffer[i * 19] + (256 * readBuffer[i * 19 + 1]));
                            accelY = (readBuffer[i * 19 + 2]) + 256
                                    * readBuffer[i * 19 + 3];
                            accelZ = (readBuffer[i * 19 + 4]) + 256
                                    * readBuffer[i * 19 + 5];

                            magX = ((readBuffer[i * 19 + 6]) + (256 * readBuffer[i * 19 + 7]));
                            magY = (readBuffer[i * 19 + 8]) + 256
                                    * readBuffer[i * 19 + 9];
                            magZ = (readBuffer[i * 19 + 10]) + 256
                                    * readBuffer[i * 19 + 11];

                            if(recording) {
                                addSample(accelX, accelY, accelZ, gyroX, gyroY, gyroZ, magX, magY, magZ);
                            }

                        }
                        BluetoothState.sampleCount += 1;

                        BluetoothState.uiHandler.obtainMessage(1, readBytes, -1,
                                "").sendToTarget();

                        //When the started is false the thread stop and I send STOP to the bluetoothDevice
                        if (!started && i ==9) {
                            // As in ChartDataThread, stopping waits for the last frame of the
                            // batch, then sends the stop command before handing data to analysis.
                            readerState = 0;
                            beltarix.biomech.Utility.StopCommandSender.sendStopCommand();
                            finishRecording();
                        }

                    }
                }
                catch (Exception e) {
                    // a failed read: the link is gone, so the reader ends
                    readerState = 0;
                    BluetoothState.uiHandler.obtainMessage(1, readBytes, -1,
                            "").sendToTarget();
                }
            }
        }

    }

    /**
     * Starts only if the balance covers the cost; resetting testCount to 0 makes the next stop
     * charge the credits. The dialog is cancelled in both cases.
     */
    private void onCreditsConfirm(CreditsManager creditsManager, DialogInterface dialog, int which) {
        if (creditsManager.credits < creditsManager.creditsNeeded) {
            Toast.makeText(this, R.string.no_credits_available, Toast.LENGTH_SHORT).show();
        } else {
            creditsManager.testCount = 0;
            startRecording();
        }
        dialog.cancel();
    }

    /**
     * Declining leaves this screen for device selection without recording.
     */
    private void onCreditsCancel(DialogInterface dialog, int which) {
        startActivity(new Intent(this, DeviceSelect.class));
        finish();
        dialog.cancel();
    }

    /**
     * Builds the same digit string as onMemorizeClick and parses it: bytes 51, 49, 56, 48, 49 give
     * 31801. If parsing fails, e.g. for an empty array, the exception is printed and protocolId
     * becomes 0, which selects the 12-byte reader.
     */
    void parseProtocolId(int[] firmwareNumArray) {
        final int size = firmwareNumArray.length;
        String num = "";
        int output = 0;

        for (int k = 0; k < size; k++) {
            num += String.valueOf(firmwareNumArray[k] - 48);
        }

        try {
            output = Integer.valueOf(num);
        } catch (Exception e) {
            e.printStackTrace();
        }

        protocolId = output;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
