/*
 * Activity that drives the speed calibration of a treadmill through one PlatformAcquisition2 and
 * one Handler. Button taps call the calibrator, and every reply comes back as a Message whose what
 * code handleMessage switches on. Code 12 (connected) enables the action buttons, and code 34
 * starts a dynamic acquisition into a timestamped file. Code 29 shows speed, frame count and the
 * done state, codes 40 and 39 show a written or read threshold, and codes 6, 13 and 28 only show
 * errors. onCreate has to build the typeface, the views and the handler before the calibrator,
 * because the calibrator receives the handler.
 */
package beltarix.biomech.Tapirulana.View;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.device.PlatformAcquisition2;
import app.device.SharedBuffer;

import java.text.DecimalFormat;

import beltarix.biomech.Controller.LocaleAppCompatActivity;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;

/**
 * The Handler is created in onCreate on the main thread, so every device reply is handled on the
 * UI thread and may touch the views directly.
 */
public class SpeedCalibrationView extends LocaleAppCompatActivity {

    private final int maxRetries = 6;
    private final int retryInterval = 2;
    /**
     * Passed as the mode to startDynamicAcquisition; this class never changes it.
     */
    private int currentMode = 1;

    /**
     * Keeps the "Calibration is done" toast to the first done report; later reports only refresh
     * the status text.
     */
    boolean calibrationDone = false;
    Context context;
    public Handler handler;
    Typeface typeface;

    /**
     * Read once when the activity object is built, so a later change to WifiConnector.deviceHost
     * is not seen by this instance.
     */
    String serverAddress = WifiConnector.deviceHost;
    int serverPort = 2000;

    TextView speedCalibrationHeaderText;
    TextView connectBtn;
    TextView speedCalibrationBtn;
    TextView stopBtn;
    TextView writeThresholdBtn;
    TextView readThresholdBtn;
    TextView speedText;
    TextView speedValue;
    TextView totalFrameText;
    TextView totalFrameValue;
    TextView calibrationStatusText;
    TextView calibrationStatusValue;
    TextView thresholdText;
    TextView thresholdWriteValue;
    EditText thresholdValue;



    private PlatformAcquisition2 calibrator;

    /**
     * Covers the four action buttons but not connectBtn; alpha 0.5 only dims them, while
     * setClickable(false) blocks the taps.
     */
    private void disableButtons(){
        speedCalibrationBtn.setClickable(false);
        speedCalibrationBtn.setAlpha(.5f);
        stopBtn.setClickable(false);
        stopBtn.setAlpha(.5f);
        writeThresholdBtn.setClickable(false);
        writeThresholdBtn.setAlpha(.5f);
        readThresholdBtn.setClickable(false);
        readThresholdBtn.setAlpha(.5f);
    }
    private void enableButtons(){
        speedCalibrationBtn.setClickable(true);
        speedCalibrationBtn.setAlpha(1f);
        writeThresholdBtn.setClickable(true);
        writeThresholdBtn.setAlpha(1f);
        readThresholdBtn.setClickable(true);
        readThresholdBtn.setAlpha(1f);
        stopBtn.setClickable(true);
        stopBtn.setAlpha(1f);
    }
    private void createHandler() {
        handler = new Handler(msg -> handleMessage(msg));
    }
    /**
     * Relies on typeface being loaded already, which onCreate does before calling this.
     */
    private void bindViews() {
        speedCalibrationHeaderText = findViewById(R.id.speed_calibration_header_text);
        connectBtn = findViewById(R.id.connect_btn);
        speedCalibrationBtn = findViewById(R.id.speed_calibration_btn);
        stopBtn = findViewById(R.id.stop_btn);
        writeThresholdBtn = findViewById(R.id.write_threshold_btn);
        readThresholdBtn = findViewById(R.id.read_threshold_btn);
        speedText = findViewById(R.id.speed_text);
        speedValue = findViewById(R.id.speed_value);
        totalFrameText = findViewById(R.id.total_frame_text);
        totalFrameValue = findViewById(R.id.total_frame_value);
        calibrationStatusText = findViewById(R.id.calibration_status_text);
        calibrationStatusValue = findViewById(R.id.calibration_status_value);
        thresholdText = findViewById(R.id.threshold_text);
        thresholdWriteValue = findViewById(R.id.threshold_write_value);

        TextView[] textViewList = {speedCalibrationHeaderText, connectBtn, speedCalibrationBtn, stopBtn, writeThresholdBtn, readThresholdBtn,
                speedText, speedValue, totalFrameText, totalFrameValue, calibrationStatusText, calibrationStatusValue, thresholdText, thresholdWriteValue
        };

        for (TextView textView : textViewList) {
            textView.setTypeface(typeface);
        }

        // All four action buttons start disabled and stay so until message 12 reports a
        // connection.
        speedCalibrationBtn.setClickable(false);
        speedCalibrationBtn.setAlpha(.5f);
        stopBtn.setClickable(false);
        stopBtn.setAlpha(.5f);
        writeThresholdBtn.setClickable(false);
        writeThresholdBtn.setAlpha(.5f);
        readThresholdBtn.setClickable(false);
        readThresholdBtn.setAlpha(.5f);
        // thresholdValue stays out of the font list and keeps its layout typeface.
        thresholdValue = findViewById(R.id.threshold_value);

        connectBtn.setOnClickListener(it -> onConnectClicked(it));
        speedCalibrationBtn.setOnClickListener(it -> onSpeedCalibrationClicked(it));
        stopBtn.setOnClickListener(it -> onStopClicked(it));
        writeThresholdBtn.setOnClickListener(it -> onWriteThresholdClicked(it));
        readThresholdBtn.setOnClickListener(it -> onReadThresholdClicked(it));
    }

    private boolean handleMessage(Message msg) {
        switch(msg.what){
            case 29:{
                // Prints up to two decimals with no trailing zeros: 3.14159 becomes "3.14", 2.5
                // stays "2.5", 3.0 becomes "3".
                DecimalFormat dformat = new DecimalFormat("##.##");

                speedValue.setText(dformat.format(SharedBuffer.scale));
                // arg1 carries the frame count and arg2 the done flag.
                totalFrameValue.setText(String.valueOf(msg.arg1));
                // indicate that the calibration is done
                if(msg.arg2 == 1) {
                    if(!calibrationDone) {
                        Toast.makeText(context, "Calibration is done", Toast.LENGTH_LONG).show();
                        calibrationDone = true;
                    }
                    calibrationStatusValue.setText(" 1 ");
                }
                break;
            }
            case 40:{
                // arg1 holds hundredths and the cast binds before the division, so 125 gives 1.25
                // instead of integer 1.
                float  value = (float)msg.arg1 /100;
                Toast.makeText(this, "THRESHOLD WRITE CORRECTLY! Value: "+value, Toast.LENGTH_LONG).show();
                thresholdWriteValue.setText(value+"");
                break;
            }
            case 39:{
                float  value = (float)msg.arg1 /100;
                Toast.makeText(this, "THRESHOLD READ CORRECTLY! Value: "+value, Toast.LENGTH_LONG).show();
                thresholdWriteValue.setText(value+"");
                break;
            }
            case 6: {
                Toast.makeText(context, "ERROR in acquisition", Toast.LENGTH_LONG).show();
                break;
            }
            case 34:{
                try {
                    // The file name holds the current time as year.month.day hour.minute.second,
                    // so each start writes a new file.
                    Time now = new Time();
                    now.setToNow();

                    String fname = "Tapirulana_Dynamic_" + now.format("%Y.%m.%d %H.%M.%S") + ".txt";
                    // A negative status counts as failure; zero or more counts as success.
                    int status = calibrator.startDynamicAcquisition(handler, currentMode, null, fname, true, 5.5f);

                    // Success posts what 2 and failure what 6 back to this handler; what 6 shows
                    // the acquisition error toast.
                    if(status >= 0){
                        handler.obtainMessage(2, 5, -1, "").sendToTarget();
                    } else {
                        handler.obtainMessage(6, 5, -1, "").sendToTarget();
                    }
                } catch (Exception e){
                    // Any exception from the start is reported the same way as a negative status.
                    handler.obtainMessage(6, 5, -1, "").sendToTarget();
                }
                break;
            } case 12:{
                //enabling buttons
                Toast.makeText(context, "Connection Done with SERVER: "+ serverAddress, Toast.LENGTH_LONG).show();
                enableButtons();
                break;
            } case 13:{
                Toast.makeText(context, "Connection Error", Toast.LENGTH_LONG).show();
                break;
            } case 28:{
                Toast.makeText(context, "Connection reset exception", Toast.LENGTH_LONG).show();
                break;
            }
        }
        return true;
    }
    /**
     * Only dims connectBtn; it stays clickable, and message 12 is what unlocks the other buttons.
     */
    private void onConnectClicked(View v) {
        connectBtn.setAlpha(0.5f);
        calibrator.connect(handler, serverAddress, serverPort);
    }
    private void onSpeedCalibrationClicked(View v) {
        speedCalibrationBtn.setAlpha(0.5f);
        // disableButtons also locks stop, so stop is re-enabled right after as the only way to end
        // the run.
        disableButtons();
        stopBtn.setClickable(true);
        stopBtn.setAlpha(1f);
        calibrator.resetThreshold(handler);
    }
    /**
     * Re-enables connect, since the action buttons stay locked until the next connection message.
     */
    private void onStopClicked(View v) {
        stopBtn.setAlpha(0.5f);
        connectBtn.setClickable(true);
        connectBtn.setAlpha(1f);
        disableButtons();
        calibrator.stopAcquisition(handler);
    }
    private void onWriteThresholdClicked(View v) {
        writeThresholdBtn.setAlpha(0.5f);
        String val = thresholdValue.getText().toString();
        // Only an empty field is rejected; blanks or non-numeric text go to writeThreshold
        // unchanged.
        if (!val.equals("")) {
            calibrator.writeThreshold(handler, val);
        }else{
            Toast.makeText(context, "Threshold not set!", Toast.LENGTH_SHORT).show();
        }
    }
    private void onReadThresholdClicked(View v) {
        readThresholdBtn.setAlpha(0.5f);
        calibrator.readThreshold(handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_calibration_tapirulana);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/VeneerTwo.otf");
        context = this;
        bindViews();
        createHandler();

        // Must follow createHandler, because the calibrator receives the handler and a null one
        // would be passed otherwise.
        calibrator = new PlatformAcquisition2(handler, context);
    }
}
