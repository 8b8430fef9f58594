/*
 * Runs a live treadmill exam screen. It sets up labels, duration and speed spinners and a camera
 * preview, then hands the connect, static start, dynamic start and stop buttons to a
 * SessionManager. Two Handlers bring results back onto the main thread. serviceHandler, given to
 * the SessionManager, takes connection, file, speed and download-progress codes. uiHandler takes
 * countdown ticks, recording start, onStatus codes and whatever SessionManager sends after code
 * 27. The first mount code 19 starts a CountDownTimer that ends in stopActions, as the stop button
 * does. Code 8 renames the data and video files with the elapsed seconds, uploads them and opens
 * OverallActivityView.
 */
package beltarix.biomech.Tapirulana.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.device.SharedBuffer;
import app.device.SharedState;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import beltarix.biomech.Controller.LocaleAppCompatActivity;
import beltarix.biomech.Model.PlatformUtility.TypefaceApplier;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;
import beltarix.biomech.Tapirulana.Utility.CameraPreview;
import beltarix.biomech.Tapirulana.Utility.SharedSensorData;
import beltarix.biomech.Tapirulana.Utility.SpinnerSetup;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.presenter.SessionManager;

/**
 * Implements StatusListener so the SessionManager can report codes through onStatus, which routes
 * them into handleAcquisitionMessage.
 */
public class LiveActivityView extends LocaleAppCompatActivity implements SessionManager.StatusListener {

    /**
     * Built in onCreate with serviceHandler. Every connect, start, stop, upload and video-file
     * request goes through it.
     */
    SessionManager acquisitionController;
    MediaRecorder mediaRecorder;
    String userId;
    String timestamp;

    CountDownTimer countDownTimer;
    private Time time;
    /**
     * These are compile-time constants because they serve as case labels in
     * handleAcquisitionMessage. The tick case and the recording-start case use the literals 1 and
     * 2 instead of messageOne and messageTwo.
     */
    private final int messageOne = 1;
    private final int messageTwo = 2;
    private final int messageThree = 3;
    private final int messageFour = 4;
    private final int messageFive = 5;
    private final int messageSix = 6;
    private final int messageSeven = 7;
    private final int messageEight = 8;
    private final int messageNine = 9;
    /**
     * Its callback is handleAcquisitionMessage. It is also handed to the SessionManager when code
     * 27 arrives, so later session codes land there.
     */
    private Handler uiHandler;
    /**
     * Its callback is handleServiceMessage. It is passed to the SessionManager constructor, so it
     * must exist before that object is built.
     */
    public Handler serviceHandler;

    String serverAddress = WifiConnector.deviceHost;
    /**
     * Set by prepareRecorder. In case 8 its name is renamed and uploaded.
     */
    File recordedFile = null;
    /**
     * Start buttons overwrite this name. Code 27 passes whatever value it holds at that moment to
     * connect.
     */
    String fileName = "Compressed_Raw_2020.03.31 14.45.48_4775_40_40_40_40_40_40_40_40_40_40_40_40_40_40_5.txt";
    TextView setSpeedView, connectView, startOnlineView, startDynamicView, stopOnlineView, cameraTimerView;
    ProgressBar downloadProgressBar;
    TextView speedLabel;
    TextView recordTimeView;
    TextView timeUnitLabel;
    TextView currentSpeedView;
    LinearLayout downloadingHolder;
    TextView recordTimeSetView;
    Spinner setTimeSpinner;
    Spinner setSpeedSpinner;
    TextView downloadProgressValue;

    TextView downloadingFrameText;
    TextView durationLabel;

    private CameraPreview cameraPreview;
    private Camera camera;
    /**
     * Keeps the calibration toast in code 29 from showing more than once per screen.
     */
    private boolean calibrationDone = false;

    /**
     * Counted up by the countdown ticks. It becomes the suffix added to the output file names and
     * SharedState.primaryLabel.
     */
    int elapsedSeconds;

    ImageView recordingDot;

    TypefaceApplier platformHelper;
    /**
     * Set by the start buttons. When true it skips video recording, download progress and the
     * download panel, and it enables pressure processing on code 22.
     */
    private boolean staticMode = false;
    private SharedPreferences prefs;
    private int remainingSeconds = 0;
    /**
     * Reset by each start button, so only the first code 19 of a session starts the countdown.
     */
    private int mountCount = 0;

    /**
     * Replaces the default back behaviour: it opens the treadmill menu and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent start = new Intent(this, TapirulanaMenuView.class);
        startActivity(start);
        finish();
    }

    /**
     * Uses platformHelper, so onCreate must create it before calling this method. It also opens
     * the camera and attaches a CameraPreview to the camera_preview frame.
     */
    private void setupViews() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The id is stored as an int. With none stored it becomes "0" and ends up in every file
        // name.
        userId = String.valueOf(this.prefs.getInt("userId", 0));
        downloadingHolder = findViewById(R.id.downloading_tapis_holder);
        downloadProgressBar = findViewById(R.id.progressBar);
        // DST_OVER paints the dark grey behind the existing drawable, so it shows only where the
        // bar is transparent.
        downloadProgressBar.getProgressDrawable().setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.DST_OVER);
        downloadProgressBar.setProgress(0);
        speedLabel = findViewById(R.id.textView115);
        recordTimeView = findViewById(R.id.textView116);
        timeUnitLabel = findViewById(R.id.textView117);
        currentSpeedView = findViewById(R.id.textView118);
        recordTimeSetView = findViewById(R.id.set_record_time);
        durationLabel = findViewById(R.id.textView111);
        connectView = findViewById(R.id.connect);
        startOnlineView = findViewById(R.id.start_online);
        startDynamicView = findViewById(R.id.start_dynamic);
        stopOnlineView = findViewById(R.id.stop_online);
        setSpeedView = findViewById(R.id.set_speed);
        cameraTimerView = findViewById(R.id.camera_timer);
        downloadingFrameText = findViewById(R.id.downloading_frame_text);
        downloadProgressValue = findViewById(R.id.download_progress_value);
        TextView[] spinnerLabels = new TextView[]{
                speedLabel, recordTimeView, timeUnitLabel, currentSpeedView, recordTimeSetView, durationLabel,
                connectView, startOnlineView, startDynamicView, stopOnlineView, setSpeedView, cameraTimerView, downloadingFrameText,
                downloadProgressValue
        };
        platformHelper.applyFont(spinnerLabels);
        downloadingHolder.setVisibility(View.INVISIBLE);
        // The start and stop controls stay dimmed until code 12 reports a connection. Alpha
        // changes only the look; the click listeners stay set.
        startOnlineView.setAlpha(.50f);
        startDynamicView.setAlpha(.50f);
        stopOnlineView.setAlpha(.50f);
        recordingDot = findViewById(R.id.camera_recording_dot);
        setTimeSpinner = findViewById(R.id.set_time_spinner);
        // Display labels only; SpinnerSetup decides what value is stored from them.
        String[] timeValues = new String[]{"5 sec", "10 sec", "15 sec","20 sec", "25 sec", "30 sec","35 sec", "40 sec",
                "45 sec","50 sec", "55 sec", "60 sec"};
        SpinnerSetup spinnerHelper = new SpinnerSetup(this);
        spinnerHelper.setupDurationSpinner(timeValues,setTimeSpinner);

        setSpeedSpinner = findViewById(R.id.set_speed_spinner);
        String[] speedValues = new String[]{"1 km/h", "1.5 km/h","2 km/h", "2.5 km/h","3 km/h", "3.5 km/h",
                "4 km/h", "4.5 km/h","5 km/h", "5.5 km/h", "6 km/h", "6.5 km/h", "7 km/h", "7.5 km/h",
                "8 km/h", "8.5 km/h","9 km/h", "9.5 km/h","10 km/h", "10.5 km/h", "11 km/h", "11.5 km/h", "12 km/h",
                "12.5 km/h", "13 km/h","13.5 km/h", "14 km/h", "14.5 km/h", "15 km/h", "15.5 km/h","16 km/h"};
        spinnerHelper.setupSpeedSpinner(speedValues, setSpeedSpinner);
        // Create an instance of Camera
        camera = openCamera();

        // Create the preview view and add it to the camera frame.
        cameraPreview = new CameraPreview(this, camera);
        FrameLayout preview = findViewById(R.id.camera_preview);
        preview.addView(cameraPreview);
    }

    /**
     * Connect is dimmed and made unclickable so it cannot be pressed twice. stopActions is what
     * enables it again.
     */
    private void onConnectClicked(View view) {
        connectView.setAlpha(0.50f);
        connectView.setClickable(false);
        acquisitionController.connectToDevice();
    }

    /**
     * Starts a static session. The file name becomes Tapirulana_Static_<yyyy.mm.dd
     * hh.mm.ss>_<userId>.txt. It is saved under "fileName" in preferences and sent with
     * sendCommand.
     */
    private void onStartStaticClicked(View view) {
        startOnlineView.setAlpha(0.50f);
        startDynamicView.setAlpha(1.0f);
        stopOnlineView.setAlpha(1.0f);
        mountCount = 0;
        this.staticMode = true;
        time = new Time();
        time.setToNow();
        // Static sessions keep dots in the time part of timestamp, while dynamic ones use colons.
        // This string is later passed to uploadSession.
        timestamp = time.format("%Y.%m.%d %H.%M.%S");
        fileName = "Tapirulana_Static_" + time.format("%Y.%m.%d %H.%M.%S") +
                "_" + userId + ".txt";
        prefs.edit().putString("fileName", fileName).apply();
        acquisitionController.sendCommand(fileName);
    }

    /**
     * Starts a dynamic session only if a speed is stored. A value of 0 means none was selected: a
     * toast is shown, the button is brightened again and nothing is sent.
     */
    private void onStartDynamicClicked(View view) {
        startDynamicView.setAlpha(.5f);
        startOnlineView.setAlpha(1.0f);
        stopOnlineView.setAlpha(1.0f);
        mountCount = 0;
        this.staticMode = false;
        float speed = prefs.getFloat("speedSpinnerValue", 0);
        if (speed == 0.0f){
            Toast.makeText(this, "You have to select speed to start exam!", Toast.LENGTH_SHORT).show();
            startDynamicView.setAlpha(1.0f);
        } else {
            time = new Time();
            time.setToNow();
            timestamp = time.format("%Y.%m.%d %H:%M:%S");
            // The name gets the Compressed_Raw_Tapirulana_Dynamic_ prefix. sendData passes false
            // and the chosen speed along with it.
            fileName = "Compressed_Raw_Tapirulana_Dynamic_" + time.format("%Y.%m.%d %H.%M.%S") +
                    "_" + userId + ".txt";
            prefs.edit().putString("fileName", fileName).apply();
            acquisitionController.sendData(fileName, false, speed);
            return;
        }
    }

    private void onStopClicked(View view) {
        // The countdown exists only once the mount message (19) has arrived.
        if (countDownTimer != null) countDownTimer.cancel();
        stopActions();
    }

    /**
     * Returns true for every code, including unknown ones, so the Handler treats each message as
     * handled.
     */
    private boolean handleAcquisitionMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // The countdown puts the remaining seconds in arg2.
                int seconds = msg.arg2;
                String msgTxt = seconds + " sec";
                recordTimeView.setText(msgTxt);
                // The seconds are not zero-padded: 5 shows as 00:00:5, and 30 as 00:00:30.
                String timeTxt = "00:00:" + seconds;
                cameraTimerView.setText(timeTxt);
                break;
            }

            // Only dynamic sessions record. The dot fades from 0 to 1 over 50 ms after a 20 ms
            // offset, then reverses endlessly until stopActions clears it.
            case 2: {
                if (!this.staticMode) {
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(50);
                    anim.setStartOffset(20);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);
                    recordingDot.startAnimation(anim);

                    // On a failed prepare, prepareRecorder has already released the recorder, so
                    // start is skipped.
                    if (prepareRecorder()) {
                        mediaRecorder.start();
                    } else {
                        stopRecorder();
                    }
                }
                break;
            }
            case messageFour: {
                Toast toast;
                toast = Toast.makeText(this, "Connection Done with SERVER: " + serverAddress, Toast.LENGTH_LONG);
                toast.show();
                break;
            }
            case messageFive:
                Toast.makeText(this, "Connection Error", Toast.LENGTH_LONG).show();
                break;
            case messageSix:
                Toast.makeText(this, "ERROR in acquisition", Toast.LENGTH_LONG).show();
                break;
            case 39:
                // arg1 carries the threshold in hundredths, so 250 is shown as 2.5.
                float acceptedThreshold = ((float) msg.arg1) / 100.0f;
                Toast.makeText(this, "THRESHOLD READ CORRECTLY! Value: " + acceptedThreshold, Toast.LENGTH_LONG).show();
                break;
            case 40:
                float returnedThreshold = ((float) msg.arg1) / 100.0f;
                Toast.makeText(this, "THRESHOLD WRITE CORRECTLY! Value: " + returnedThreshold, Toast.LENGTH_LONG).show();
                break;
            case messageSeven:
                Toast.makeText(this, "CALL_TAPIS_PROTOCOL_FILE_NOT_FOUND", Toast.LENGTH_SHORT).show();
                break;
            case messageNine:
                Toast.makeText(this, "CALL_TAPIS_PROTOCOL_ERROR", Toast.LENGTH_SHORT).show();
                break;
            // Ends a session. The data file and the video each get _<elapsedSeconds> before their
            // extension, e.g. data.txt after 30 s becomes data_30.txt. The new data name is stored
            // in preferences and the video is uploaded. OverallActivityView then opens with the
            // video File, which travels as a Serializable extra.
            case messageEight:
                String originalName = fileName;
                // If the rename fails, renameOutputFile returns the file under its old name, so
                // later steps still receive a File.
                File renamedFile = renameOutputFile(originalName, String.valueOf(elapsedSeconds), false);
                this.prefs.edit().putString("fileName", renamedFile.getName()).apply();
                File videoFile = renameOutputFile(recordedFile.getName(), String.valueOf(elapsedSeconds), true);
                acquisitionController.uploadSession(videoFile, String.valueOf(userId), timestamp, this.prefs);
                Intent startin = new Intent(this, OverallActivityView.class);
                startin.putExtra("video_file", videoFile);
                startin.putExtra("tapis_from_live", true);
                // Cleared before leaving; stopActions clears it the same way.
                SharedSensorData.active = false;
                startActivity(startin);
                finish();
                break;
        }
        return true;
    }

    private boolean handleServiceMessage(Message msg) {
        switch (msg.what) {
            case 12: {
                Toast toast;
                toast = Toast.makeText(this, "Connection Done with SERVER: " + serverAddress, Toast.LENGTH_LONG);
                toast.show();
                // A confirmed connection is what lights up both start buttons.
                startOnlineView.setAlpha(1.0F);

                startDynamicView.setAlpha(1.0F);
                break;
            }
            case 13: {
                Toast toast;
                toast = Toast.makeText(this, "Connection Error", Toast.LENGTH_LONG);
                toast.show();
                break;
            }
            case 21:
                Toast toast4;
                toast4 = Toast.makeText(this, "FILE CREATED CORECTLY", Toast.LENGTH_LONG);
                toast4.show();
                break;
            case 24:
                Toast toast5;
                toast5 = Toast.makeText(this, "ERROR IN ACQUISITION FILE CREATION ", Toast.LENGTH_LONG);
                toast5.show();
                break;
            case 25:
                Toast.makeText(this, "Downloaded all  " + msg.arg1 + " bytes", Toast.LENGTH_LONG).show();
                break;
            case 22:
                // Pressure data is processed only in static sessions; in dynamic sessions code 22
                // is ignored.
                if (staticMode) {
                    acquisitionController.processPressureData();
                }
                break;
            case 31:
                Toast toast2;
                toast2 = Toast.makeText(this, "FILL_VIEW_DYNAMIC", Toast.LENGTH_SHORT);
                toast2.show();
                break;
            case 36:
                Toast toast7;
                toast7 = Toast.makeText(this, "TAPIS IS NOT CALIBRATED JET", Toast.LENGTH_LONG);
                toast7.show();
                break;
            case 27:
                // Passes uiHandler so the session's later codes reach handleAcquisitionMessage,
                // together with the file name chosen by the last start.
                acquisitionController.connect(uiHandler, fileName);
                break;
            case 28:
                Toast.makeText(this, "Connection reset exception", Toast.LENGTH_LONG).show();
                break;
            case 29: {
                // "##.##" keeps at most two decimals, so a scale of 3.456 shows as 3.46 and 4.0 as
                // 4.
                DecimalFormat decimalFormat = new DecimalFormat("##.##");
                currentSpeedView.setText(decimalFormat.format(SharedBuffer.scale));
                // arg2 equal to 1 marks calibration as finished.
                if (msg.arg2 == 1 && !calibrationDone) {
                    Toast.makeText(this, "Calibration is done", Toast.LENGTH_LONG).show();
                    calibrationDone = true;
                }
                Toast.makeText(this, "UPDATE_SPEED_TAPIS: " + SharedBuffer.scale, Toast.LENGTH_SHORT).show();
                break;
            }
            case 30: {
                if (!this.staticMode) {
                    // arg2 holds the bytes received and arg1 the total, so 512 of 2048 sets the
                    // bar to 25.
                    double progress = msg.arg2;
                    double total = msg.arg1;
                    downloadProgressValue.setText(getString(R.string.progress_value, String.valueOf(progress), String.valueOf(total)));
                    downloadProgressBar.setProgress((int) (progress / total * 100.0));
                }
                break;
            }

            case 51:
                Toast.makeText(this, "SELECT A VALID SPEED BEFORE START DYNAMIC ACQUISITION", Toast.LENGTH_LONG).show();
                break;
            case 19: {
                Toast.makeText(this, "Mount on Platform ", Toast.LENGTH_LONG).show();
                // Later mount codes in the same session only show the toast, so the running timer
                // is not replaced.
                if (mountCount == 0) {
                    startCountdown();
                }
                mountCount += 1;
                break;
            }
        }
        return true;
    }

    /**
     * camera.unlock must come before setCamera so the recorder can take the camera. Audio and
     * video sources are set before setProfile, which needs them. The bit rate and 1280x720 size
     * set afterwards override the profile's values. The output file must be set before prepare. On
     * failure it returns false with the recorder already released.
     */
    private boolean prepareRecorder() {
        mediaRecorder = new MediaRecorder();
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        mediaRecorder.setVideoEncodingBitRate(500000);
        mediaRecorder.setVideoSize(1280, 720);
        // Kept in recordedFile so case 8 can rename and upload the same file.
        recordedFile = acquisitionController.createVideoFile(2, fileName);
        mediaRecorder.setOutputFile(recordedFile.toString());
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.e("LiveActivityView", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            stopRecorder();
            return false;
        } catch (IOException e) {
            Log.e("LiveActivityView", "IOException preparing MediaRecorder: " + e.getMessage());
            stopRecorder();
            return false;
        }
        return true;
    }

    /**
     * Setting camera to null lets onResume tell that it has to open and attach a new one.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Does nothing when no recorder exists. Otherwise it resets and releases the recorder, then
     * locks the camera back for the preview.
     */
    private void stopRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    /**
     * Both callers pass elapsed seconds as speed. The name is cut at its first ".txt" or ".mp4"
     * and the tag inserted, so "a.mp4" with "30" becomes "a_30.mp4" inside /TapirulanaVideo/. A
     * name without the extension keeps its whole text and gets the extension appended. The tag is
     * always written to SharedState.primaryLabel. A successful data-file rename also records its
     * path and name.
     */
    private File renameOutputFile(String originalName, String speed, boolean isVideo) {
        String ext, subdir, speedTag;
        speedTag = speed;
        SharedState.primaryLabel = speedTag;
        String[] parts;
        if (isVideo) {
            parts = originalName.split("\\.mp4");
            ext = ".mp4";
            subdir = "/TapirulanaVideo/";
        } else {
            parts = originalName.split("\\.txt");
            ext = ".txt";
            subdir = "/Tapirulana/";
        }
        String updatedFileName = parts[0] + "_" + speedTag + ext;
        StorageDirectories fileManager = new StorageDirectories();
        File targetDir = fileManager.ensureDirectory(subdir);
        File sourceFile = new File(targetDir, originalName);
        File targetFile = new File(targetDir, updatedFileName);
        boolean renamed = sourceFile.renameTo(targetFile);
        if (!renamed) {
            return sourceFile;
        }
        if (!isVideo) {
            SharedState.secondaryLabel = targetFile.getAbsolutePath();
            SharedState.tertiaryLabel = targetFile.getName();
        }
        return targetFile;
    }

    /**
     * Dims the start and stop controls and enables connect again. It stops any recording,
     * disconnects the session, and in dynamic mode shows the download panel, which code 30 then
     * updates.
     */
    private void stopActions() {
        stopOnlineView.setAlpha(0.50f);
        startOnlineView.setAlpha(0.50f);
        startDynamicView.setAlpha(0.50f);
        connectView.setAlpha(1f);
        connectView.setClickable(true);
        // Any exception here, such as when no recording is running, is only logged. That lets the
        // state reset and disconnect below still run.
        try {
            mediaRecorder.stop();
            stopRecorder();
            camera.lock();
        } catch (Exception e) {
            Log.e("stopActions", "exception: " + e);
        }
        SharedSensorData.active = false;
        SharedState.primaryLabel = String.valueOf(elapsedSeconds);
        acquisitionController.disconnect();
        if (!staticMode){
            downloadingHolder.setVisibility(View.VISIBLE);
            recordingDot.clearAnimation();
        }
    }

    /**
     * Camera.open opens the first back-facing camera. A thrown exception is logged and null is
     * returned.
     */
    public Camera openCamera() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            Log.e("LiceActivityView", "getCameraInstance: " + e.toString());
        }
        return c;
    }

    /**
     * Goes through uiHandler so the code is handled on the main thread. arg1 is 5, arg2 is -1 and
     * the object is an empty string.
     */
    @Override
    public void onStatus(int code) {
        String text = "";
        Message m = uiHandler.obtainMessage(code, 5, -1, text);
        m.sendToTarget();
    }

    /**
     * Both Handlers are created on the main thread in onCreate, so their callbacks run there.
     */
    public void createHandlers() {
        uiHandler = new Handler(msg -> handleAcquisitionMessage(msg));
        serviceHandler = new Handler(msg -> handleServiceMessage(msg));
    }

    /**
     * The stored treadmill_duration is used directly as milliseconds: 30000 gives a remaining
     * count of 30, lowered by one per tick. With nothing stored the duration is 0 and the timer
     * goes straight to onFinish. Each tick sends code 1 with the remainder, and the finish runs
     * stopActions.
     */
    public void startCountdown() {
        long minuteToMs = prefs.getInt("treadmill_duration", 0);
        remainingSeconds = (int) (minuteToMs / 1000);
        elapsedSeconds = 0;
        countDownTimer = new CountDownTimer(minuteToMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                elapsedSeconds++;
                remainingSeconds--;
                uiHandler.obtainMessage(1, 0, remainingSeconds, "").sendToTarget();
            }

            @Override
            public void onFinish() {
                stopActions();
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tapirulana_live);
        // Must come before the SessionManager is built, which takes serviceHandler.
        createHandlers();

        acquisitionController = new SessionManager(this, this, serviceHandler);
        // Created before setupViews, which applies fonts with it.
        platformHelper = new TypefaceApplier(this);
        setupViews();
        connectView.setOnClickListener(v -> onConnectClicked(v));
        startOnlineView.setOnClickListener(v -> onStartStaticClicked(v));
        startDynamicView.setOnClickListener(v -> onStartDynamicClicked(v));
        stopOnlineView.setOnClickListener(v -> onStopClicked(v));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder is released before the camera because it holds the unlocked camera.
        stopRecorder();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera released in onPause is opened again here, with a new preview built on it.
        if (camera == null) {
            camera = openCamera();
            FrameLayout preview = findViewById(R.id.camera_preview);
            // The old preview is removed so the frame holds only the preview bound to the new
            // camera.
            preview.removeView(cameraPreview);
            cameraPreview = new CameraPreview(this, camera);
            preview.addView(cameraPreview);
        }
    }
}
