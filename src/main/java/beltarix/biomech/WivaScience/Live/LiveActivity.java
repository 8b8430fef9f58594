/*
 * Runs a live joint-mobility recording from a Bluetooth motion sensor. A background SensorReader
 * thread reads ten-sample blocks, calibrates gyroscope bias and resting angles, and runs an
 * orientation filter. It posts numbered messages that handleMessage, on the main thread, turns
 * into goniometer animations, pain arrows and dialogs. startAnimation starts a recording through
 * startRecording, which opens a summary file and a raw signal file and launches the thread. It
 * stops a recording by clearing isRecording, after which the thread writes the summary through
 * writeSessionSummary. The thread and the UI share the angle fields, pendingClick, the static
 * history lists and the static writers; uploads and the exam viewer come after the stop note
 * dialog.
 */
package beltarix.biomech.WivaScience.Live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.BluetoothState;
import beltarix.biomech.Utility.DeviceSettings;
import beltarix.biomech.Utility.DownloadTask;
import beltarix.biomech.Utility.OrientationCalculator;
import beltarix.biomech.Utility.StopCommandSender;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.WivaScience.Overall.NewVisualize;
import beltarix.biomech.WivaScience.SelectJoint;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.FileUpload;
import beltarix.biomech.upload.UploadQueue;

/**
 * Most state lives in fields because two threads use it: the main thread writes liveAngle,
 * pendingClick and isRecording, and the SensorReader thread reads them while writing the angles,
 * histories and pain lists.
 */
public class LiveActivity extends LocaleBaseClass {


    /**
     * Read from the "sectionId" preference (-1 when absent) and raised by one in startRecording
     * when the "sessionExist" preference is still true.
     */
    public int sessionId;
    Context context;
    ExerciseSelector jointController;
    private Intent liveExamIntent;

    String dateText, startTimeText, exeName, activationType, bodyPart;
    private String durationText, painNote;
    /**
     * 1 when the "TypeOfExe" preference is "true", 0 when it is "false"; any other value leaves
     * the previous flag in place.
     */
    public int activationFlag;
    /**
     * mirrored is copied from jointController.positiveDirection on every start/stop press and
     * negates all three angles when true; clearing isRecording makes the reader thread finish at
     * the end of its current block.
     */
    private boolean mirrored, isRecording;
    private SharedPreferences prefs;
    String exerciseSide, jointName;
    /**
     * Serial number from AppState, sent with the exam record on upload.
     */
    private String sessionTag = "";
    public String deviceId = "", deviceModel, osVersion;

    private TextView currentAngleText, minAngleText, maxAngleText;
    /**
     * Angle of the current posture mode picked in the stepOne case; the reader thread also checks
     * it to hide pain arrows near zero.
     */
    float displayAngle;
    /**
     * Written only by the stepOne case on the main thread and read by the reader thread for pain
     * markers and for the min/max range.
     */
    public float liveAngle = 0;
    /**
     * Both are reset to 0 on every start/stop press, so the shown minimum never rises above 0 and
     * the maximum never drops below 0.
     */
    private float minAngle, maxAngle;
    long startMillis, stopMillis;
    /**
     * 10 on 160-dpi screens, otherwise 0.
     */
    public int densityOffset;
    /**
     * Count shown in the connection toasts; stepFour sets it back to 0 and stepFive lets it grow.
     */
    private int connectionRetries = 0;

    private Button startButton;

    Switch horizontalSwitch, verticalSwitch;

    private String summaryFileName;
    /**
     * Copied from jointController.movementType on each accepted press; it picks which resting
     * offsets the reader removes and which angle the stepOne case displays.
     */
    private int postureMode = 0;
    final String biomechFolder = "/Biomech";

    ImageView liveArrow, painArrow;
    FrameLayout goniometerLayout;
    ImageView goniometerImage;

    ImageView imageFirst, imageSecond, imageThird,
            imageFourth, imageFifth;
    ImageView[] painImages;
    RadioButton radioOne, radioTwo, radioThree,
            radioFour, radioFive, radioSix,
            radioSeven, radioEight, radioNine, radioTen;
    TextView firstExeName, secondExeName, thirdExeName,
            fourthExeName, fifthExeName;


    TextView[] exerciseNameViews;
    RadioButton[] radioButtons;

    /**
     * Filled by the global layout listener in onCreate and used to size the angle arc in stepTen;
     * both stay 0 if no layout pass has happened yet.
     */
    private int viewWidth, viewHeight = 0;

    /**
     * Opened by startRecording and closed by writeSessionSummary on the reader thread, so one
     * summary writer exists per recording.
     */
    public static OutputStreamWriter summaryWriter;
    private ProgressDialog downloadDialog;
    public File summaryFile, jointSignalFile;
    /**
     * rawWriter is replaced in the reader loop by an append-mode writer for the final raw line
     * after writeSessionSummary has closed the original.
     */
    public static FileOutputStream summaryStream, rawStream;
    public static OutputStreamWriter rawWriter;
    /**
     * Holds the three filter angles of the latest sample, after the resting offsets of the current
     * posture mode have been subtracted.
     */
    public static float[] orientationAngles = new float[3];
    /**
     * Output of computeOrientation: indexes 0 to 2 are the three angles and 3 to 6 are the
     * quaternion w, x, y, z that is fed back on the next sample.
     */
    float[] filterOutput = new float[7];
    // Sensor sampling frequency
    float frequency = 77;
    /**
     * One filter object per activity; its state and the quat fields carry the orientation from
     * sample to sample within a recording.
     */
    public OrientationCalculator filterState = new OrientationCalculator();
    // Latest gyroscope and accelerometer readings
    public static float gyroX = 0;
    public static float gyroY = 0;
    public static float gyroZ = 0;
    /**
     * These statics hold the latest decoded sample: acceleration in g, and rotation in degrees per
     * second during calibration but radians per second once filtering runs. The raw signal file
     * writes them once per block.
     */
    public static float accelX = 0;
    public static float accelY = 0;
    public static float accelZ = 0;
    /**
     * Final angles after offset removal, the ±90 twist shift and mirroring; stepTen sets all three
     * to 0 at each start.
     */
    private float sideAngle = 0;
    private float twistAngle = 0;
    private float bendAngle = 0;
    // Orientation filter quaternion
    float quatW = 1, quatX = 0, quatY = 0, quatZ = 0;
    /**
     * One value per block after calibration: twistAngle goes to rollHistory, bendAngle to
     * yawHistory and sideAngle to pitchHistory.
     */
    public static ArrayList<Float> pitchHistory = new ArrayList<>(), rollHistory = new ArrayList<>(),
            yawHistory = new ArrayList<>();
    /**
     * Holds the size of yawPainLevels just after each pain interval closes; writeSessionSummary
     * writes a "***" line before the entry at that index.
     */
    public static ArrayList<Integer> painMarkers = new ArrayList<>();
    /**
     * Bias-corrected gyroscope rates in degrees per second, one per block.
     */
    public static ArrayList<Float> gyroXHistory = new ArrayList<>(), gyroYHistory = new ArrayList<>(),
            gyroZHistory = new ArrayList<>();

    /**
     * Each element is a two-element list [blockCount, angle]: yaw takes bendAngle, roll takes
     * twistAngle and pitch takes sideAngle.
     */
    List<List<Float>> rollPainLevels = new ArrayList<>(), yawPainLevels = new ArrayList<>(),
            pitchPainLevels = new ArrayList<>();
    /**
     * romMin and romMax come from jointController on each accepted press; the summary writes
     * romMin with its sign flipped.
     */
    private int romMin, romMax, patientId;
    /**
     * Counts pain-button presses; an odd value means an interval is open, and startAnimation then
     * refuses to start or stop.
     */
    public int painEntries;
    int entryIndex = 0;
    String reportText;
    /**
     * Message codes (msg.what) handled by handleMessage; the reader thread also posts code 8 as a
     * literal, which lands in the stepEight case.
     */
    final int stepOne = 1, stepTwo = 2, stepThree = 3, stepFour = 4, stepFive = 5;
    final int stepSix = 6, stepSeven = 7, stepEight = 8, stepNine = 9, stepTen = 10;
    final int stepEleven = 11;
    final int stepFourteen = 14;
    final int  stepThirteen = 13;
    final int stepTwelve = 12;
    /**
     * -400 means no interval is open; element 0 is the start and element 1 the end, both stored as
     * liveAngle + 90. Only rangeMarkerPx is reset when an interval closes, so rangeMarkerDeg still
     * holds both ends when drawRangeArrows runs later on the main thread.
     */
    private int[] rangeMarkerPx = {-400, -400};
    private int[] rangeMarkerDeg = {-400, -400};
    /**
     * Level 1 to 5 of the last pain button pressed; only this last value reaches the summary.
     */
    private int painLevel = 0;
    /**
     * Width given to every pain arrow; it is 365 on 160-dpi screens.
     */
    public int arrowWidth = 360;
    /**
     * Every pain arrow added by addPainArrow and drawRangeArrows stays in this list; stopping and
     * the stepNine case only hide them.
     */
    public static ArrayList<ImageView> arrowViews = new ArrayList<>();
    /**
     * A new arc view is created by stepTen at each start and taken out of the layout by
     * stepEleven.
     */
    AngleArcView goniometerView;
    /**
     * Alternates 1, 0: an odd call of onClick opens a pain interval and the next one closes it.
     */
    public int clickCount = 0;
    String dataLine;

    SQLiteDatabase database;
    PatientDatabaseHelper dbHelper;


    AlertDialog.Builder noteDialogBuilder;
    /**
     * Built once from custom_alert and shown while the reader calibrates; its size is set each
     * time it is shown.
     */
    AlertDialog busyDialog;

    /**
     * True between the first and second click of a pair; the reader thread polls it after
     * calibration.
     */
    private boolean pendingClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate reads the joint selection and ids from preferences and binds the views. It then
        // installs handleMessage as the callback of a Handler on the main thread's looper, which
        // every message from the reader thread goes through.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity);
        Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/VeneerTwo.otf");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        context = LiveActivity.this;
        dbHelper = new PatientDatabaseHelper(this);
        // Used in startRecording to write the new session number into SessionTable.
        database = dbHelper.getReadableDatabase();

        // Adjust sizes for mdpi screens

        if (getResources().getDisplayMetrics().densityDpi == 160)
        {
            // On 160-dpi screens arrows are drawn 365 pixels wide instead of 360.
            densityOffset = 10 ;
            arrowWidth = 365;
        }

        noteDialogBuilder = new AlertDialog.Builder(this);
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_alert, null);
        noteDialogBuilder.setView(customView);
        // The dialog is created once here and reused by every stepEight message.
        busyDialog = noteDialogBuilder.create();

        exerciseSide = prefs.getString("exerciseSide", "");
        jointName = prefs.getString("jointSelected", "");
        bodyPart = prefs.getString("bodyPart", "");

        // -1 when absent; the value goes into file names, the SessionTable where clause and both
        // uploads.
        patientId = prefs.getInt("userId", -1);
        painEntries = 0;
        sessionTag = AppState.getSerialNumber();
        Log.e("NotSyncedPat", "" + prefs.getInt("isNewPatient", -1));


        // The telephony id is used when it is non-null, otherwise ANDROID_ID; a SecurityException
        // leaves "0".
        try {
            TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId_data = mngr.getDeviceId() != null ? mngr.getDeviceId() :
                    Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            deviceId = deviceId_data;

        } catch (SecurityException e) {
            deviceId = "0";
            Log.e("Phone id catch", e.toString());
        }

        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        // -1 when the preference is missing.
        sessionId =  prefs.getInt("sectionId", -1);
        Log.e("LiveActivity", "SeesionId: " + sessionId);


        Button buttonOne = findViewById(R.id.very_mild);
        buttonOne.setTypeface(myFont);

        Button buttonTwo = findViewById(R.id.mild);
        buttonTwo.setTypeface(myFont);

        Button buttonThree = findViewById(R.id.moderate);
        buttonThree.setTypeface(myFont);

        Button buttonFour = findViewById(R.id.strong);
        buttonFour.setTypeface(myFont);

        Button buttonFive = findViewById(R.id.very_strong);
        buttonFive.setTypeface(myFont);


        currentAngleText = findViewById(R.id.curr_angle_live);
        currentAngleText.setTypeface(myFont);

        startButton = findViewById(R.id.start_btn);
        startButton.setTypeface(myFont);
        startButton.setText(getResources().getString(R.string.start_btn));

        horizontalSwitch = findViewById(R.id.horizontal_switch);
        verticalSwitch = findViewById(R.id.vertical_switch);
        BluetoothState.deviceAddress = DeviceSettings.deviceAddress;

        TextView headerText = findViewById(R.id.live_header_text);
        headerText.setText(bodyPart);
        headerText.setTypeface(myFont);


        goniometerLayout = findViewById(R.id.goniometer);
        goniometerImage = findViewById(R.id.live_gonimeter_img);

        imageFirst = findViewById(R.id.image_first);
        imageSecond = findViewById(R.id.image_second);
        imageThird = findViewById(R.id.image_third);
        imageFourth = findViewById(R.id.image_fourth);
        imageFifth = findViewById(R.id.image_fifth);

        painImages = new ImageView[]{imageFirst, imageSecond, imageThird,
                imageFourth, imageFifth};

        radioOne = findViewById(R.id.radio_one);
        radioTwo = findViewById(R.id.radio_two);
        radioThree = findViewById(R.id.radio_three);
        radioFour = findViewById(R.id.radio_four);
        radioFive = findViewById(R.id.radio_five);
        radioSix = findViewById(R.id.radio_six);
        radioSeven = findViewById(R.id.radio_seven);
        radioEight = findViewById(R.id.radio_eight);
        radioNine = findViewById(R.id.radio_nine);
        radioTen = findViewById(R.id.radio_ten);


        radioButtons = new RadioButton[]{radioOne, radioTwo, radioThree,
                radioFour, radioFive, radioSix, radioSeven, radioEight,
                radioNine, radioTen};

        firstExeName = findViewById(R.id.first_exe_name);
        secondExeName = findViewById(R.id.second_exe_name);
        thirdExeName = findViewById(R.id.third_exe_name);
        fourthExeName = findViewById(R.id.fourth_exe_name);
        fifthExeName = findViewById(R.id.fifth_exe_name);

        exerciseNameViews = new TextView[]{firstExeName, secondExeName, thirdExeName,
                fourthExeName, fifthExeName};

        for (TextView view : exerciseNameViews){
            view.setTypeface(myFont);
        }

        boolean isSecondLayout = prefs.getBoolean("setSecondLayout", false);

        // The selector receives the pain images, radio buttons, exercise names and both switches.
        // startAnimation later reads its hasSelection, positiveDirection, movementType and range
        // values.
        jointController = new ExerciseSelector(context, jointName,
                painImages, radioButtons, exerciseNameViews, horizontalSwitch, verticalSwitch);

        jointController.updateVerticalLayout();

        // In both branches the vertical switch ends up checked; the first layout only hides both
        // switches, while the second also unchecks the horizontal one and leaves them visible.
        if( !isSecondLayout){
            verticalSwitch.setVisibility(View.INVISIBLE);
            horizontalSwitch.setVisibility(View.INVISIBLE);
            verticalSwitch.setChecked(true);
        }else{
            verticalSwitch.setChecked(true);
            horizontalSwitch.setChecked(false);
        }

        liveArrow = findViewById(R.id.live_arrow);
        minAngleText = findViewById(R.id.minMaxAngle);
        maxAngleText = findViewById(R.id.maxMaxAngle);
        TextView showLiveExam = findViewById(R.id.show_live_exam);

        minAngleText.setTypeface(myFont);
        maxAngleText.setTypeface(myFont);
        showLiveExam.setTypeface(myFont);
        // Records the measured size of the goniometer image once layout is done, so stepTen can
        // size the angle arc to match it.
        goniometerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                LiveActivity.this.goniometerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth =  LiveActivity.this.goniometerImage.getMeasuredWidth();
                viewHeight =  LiveActivity.this.goniometerImage.getMeasuredHeight();

            }
        });

        // Initialize handler to Handle Message Events
        BluetoothState.uiHandler = new Handler(this::handleMessage);

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Clearing the flag lets a running reader thread finish its current block, send the stop
        // command and write the summary while the activity goes back to joint selection.
        isRecording = false;
        Intent backToSelectJoint = new Intent(this, SelectJoint.class);
        startActivity(backToSelectJoint);
        finish();
    }

    public void onClick(View view) {
        // Each call flips the pair state whichever view was clicked: the first click sets
        // pendingClick, and the second clears it and resets the count.
        clickCount++;
        if (clickCount == 1) {
         pendingClick =true;
        } else if (clickCount >= 2) {
            pendingClick = false;
            clickCount = 0;
        }
        // Only the five pain buttons change painLevel and painEntries; other ids fall through and
        // change nothing.
        switch (view.getId()) {
            case R.id.very_mild:
                painEntries ++;
                painLevel = 1;
                break;

            case R.id.mild:
                painEntries ++;
                painLevel = 2;

                break;

            case R.id.moderate:
                painLevel = 3;
                painEntries ++;
                break;

            case R.id.strong:
                painLevel = 4;
                painEntries ++;
                break;

            case R.id.very_strong:
                painLevel = 5;
                painEntries ++;

                break;

        }

    }

    /**
     * Called only from the two note dialog buttons; it queues the summary file with the session
     * metadata and the note, then queues the raw signal file on its own. Both files are the ones
     * opened by the latest startRecording.
     */
    public void uploadSessionFiles() {

        String type = "joint";
        ExamRecord exam = new ExamRecord(
                summaryFile.getName(),
                summaryFile.getAbsolutePath(),
                dateText,
                startTimeText,
                durationText,
                String.valueOf(activationFlag),
                String.valueOf(patientId),
                String.valueOf(sessionId),
                "Joint",
                painNote,
                biomechFolder,
                sessionTag,
                "send",
                0);

        UploadQueue uploadQueueD = new UploadQueue(context, exam);
        uploadQueueD.uploadFiles();

        // The raw signal file goes through uploadOriginal with type "joint" and the patient id.
        FileUpload fileOrigin = new FileUpload(
                String.valueOf(patientId),
                type,
                jointSignalFile.getAbsolutePath(),
                jointSignalFile.getName(),
                biomechFolder);
        UploadQueue uploadQueueO = new UploadQueue(context);
        uploadQueueO.uploadOriginal(fileOrigin);

    }

    /**
     * A blank note is stored as an empty string; in both cases the files are uploaded.
     */
    private void onNoteOk(EditText dialogEditText1, DialogInterface dialog, int which) {

        if (dialogEditText1.getText().toString().equals("")) {
            painNote = "";
        } else {

            painNote = dialogEditText1.getText().toString();
        }

        uploadSessionFiles();
    }

    /**
     * Cancel discards the note but still uploads the session files.
     */
    private void onNoteCancel(DialogInterface dialog, int which) {
        painNote = "";
        uploadSessionFiles();
    }

    public void showNoteDialog() {  // Display Note dialog and saving user note
        painNote = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.live_note_alert_title));
        builder.setMessage(getString(R.string.ive_note_msg));
        // Not cancelable, so OK and Cancel are the only ways out, and both lead to
        // uploadSessionFiles.
        builder.setCancelable(false);
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        final EditText dialogEditText = new EditText(this);
        // Style edit text
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMarginStart(25);
        lp.setMarginEnd(25);
        dialogEditText.setLayoutParams(lp);
        // The filter cuts input at 1000 characters.
        dialogEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        // Before API 16 only setBackgroundDrawable exists.
        if (currentAPIVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            dialogEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_edittext));
        } else {
            dialogEditText.setBackgroundResource(R.drawable.round_edittext);
        }
        dialogEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // count is the number of characters inserted by this single change, so the toast
                // appears when one change, such as a paste, inserts 1000 or more.
                if (count >= 1000) {
                    Toast.makeText(LiveActivity.this, getText(R.string.live_note_toast), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        builder.setView(dialogEditText);

        builder.setPositiveButton(
                R.string.live_note_ok_btn,
                (dialog, which) -> {
                    onNoteOk(dialogEditText, dialog, which);
                });

        builder.setNegativeButton(
                R.string.live_note_cancel_btn,
                (dialog, which) -> {
                    onNoteCancel(dialog, which);
                });

        builder.show();

    }

    public void writeSessionSummary()  {// Write the session summary file
        // The whole summary is built in one String in a fixed order: the roll, pitch and yaw
        // histories, the three pain-entry sections, the three gyro histories, and then key-value
        // lines.
        reportText = "";
        reportText = reportText + "Full" + "Roll" + " \n";
        for (float h : rollHistory) {
            reportText = reportText + h + "\n";
        }
        reportText = reportText + "Full" + "Pitch" + " \n";
        for (float h : pitchHistory) {
            reportText = reportText + h + "\n";
        }
        reportText = reportText + "Full" + "Yaw" + " \n";
        for (float h : yawHistory) {
            reportText = reportText + h + "\n";
        }

        // entryIndex restarts at 0 for each pain section because the three lists grow in step and
        // share the same markers.
        entryIndex = 0;
        int entryIndexValue;

        reportText = reportText + "Pain_Level_" + "Roll" + " =\n";
        if (rollPainLevels.size() != 0) {
            entryIndexValue = 0;
            for (int ii = 0; ii < rollPainLevels.size(); ii++) {
                // For example, an interval that collects three block entries plus its closing
                // entry fills indexes 0 to 3 and stores marker 4. The "***" line then comes before
                // index 4, the first entry of the next interval.
                if (entryIndexValue < painMarkers.size() && painMarkers.get(entryIndexValue) == entryIndex) {
                    reportText = reportText + ("***\n");
                    entryIndexValue++;
                }
                // Each entry prints as list text such as "[12.0, 34.5]", meaning block 12 and
                // angle 34.5.
                reportText = reportText + (String.valueOf(rollPainLevels.get(ii)));
                reportText = reportText + ("\n");
                entryIndex++;
            }
        }

        entryIndex = 0;
        reportText = reportText + "Pain_Level_" + "Pitch" + " =\n";
        entryIndexValue = 0;
        // With no size check an empty list still writes only the header, as in the other two
        // sections.
        for (int ii = 0; ii < pitchPainLevels.size(); ii++) {
            if (entryIndexValue < painMarkers.size() && painMarkers.get(entryIndexValue) == entryIndex) {
                reportText = reportText + ("***\n");
                entryIndexValue++;
            }
            reportText = reportText + (String.valueOf(pitchPainLevels.get(ii)));
            reportText = reportText + ("\n");
            entryIndex++;
        }


        entryIndex = 0;
        reportText = reportText + "Pain_Level_" + "Yaw" + " =\n";
        if (yawPainLevels.size() != 0) {
            entryIndexValue = 0;
            for (int ii = 0; ii < yawPainLevels.size(); ii++) {
                if (entryIndexValue < painMarkers.size() && painMarkers.get(entryIndexValue) == entryIndex) {
                    reportText = reportText + ("***\n");
                    entryIndexValue++;
                }
                reportText = reportText + (String.valueOf(yawPainLevels.get(ii)));
                reportText = reportText + ("\n");
                entryIndex++;
            }
        }

        // Gyro rows are one per block, in degrees per second with the bias removed.
        reportText = reportText + "GyroX" + " =\n";
        for (float h : gyroXHistory) {
            reportText = reportText + h + "\n";
        }

        reportText = reportText + "GyroY" + " =\n";
        for (float h : gyroYHistory) {
            reportText = reportText + h + "\n";
        }

        reportText = reportText + "GyroZ" + " =\n";
        for (float h : gyroZHistory) {
            reportText = reportText + h + "\n";
        }



        // Only the last pain button pressed is recorded here.
        String reportPainLevel = "PainLevel: " + painLevel + "\n";
        reportText = reportText + reportPainLevel;

        String reportUserId = "UserId: " + patientId + "\n";
        reportText = reportText + reportUserId;

        String reportStartTime = "Time: " + startTimeText + "\n";
        reportText = reportText + reportStartTime;

        String reportDuration = "Duration: " + durationText + "\n";
        reportText = reportText + reportDuration;

        String reportJointName = "Joint: " + jointName + "\n";
        reportText = reportText + reportJointName;

        String reportActivationText = "Activation: " + activationType + "\n";
        reportText = reportText + reportActivationText;

        String rom_max = "rom_max: " + romMax + "\n";
        reportText = reportText + rom_max;

        // The sign is flipped, so a minimum of -30 is written as "rom_min: 30".
        String rom_min = "rom_min: " + romMin * -1 + "\n";
        reportText = reportText + rom_min;
        try {
            // A failed append is only printed, and the lists are still cleared and the files still
            // closed.
            summaryWriter.append(reportText);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The gyro and pain lists are cleared here; the roll, pitch and yaw histories stay filled
        // until the reader thread of the next recording clears them on its first post-calibration
        // sample.
        gyroXHistory.clear();
        gyroYHistory.clear();
        gyroZHistory.clear();

        pitchPainLevels.clear();
        rollPainLevels.clear();
        yawPainLevels.clear();
        painMarkers.clear();

        // A single try covers all four closes, so an exception from one skips the closes after it.
        try {
            summaryWriter.close();
            rawWriter.close();
            summaryStream.close();
            rawStream.close();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    private boolean calibrating; // false while the sensor offset is being computed

    /**
     * Worker thread started once per recording by startRecording; it reads blocks until recording
     * stops or the input fails, and it posts every UI change through BluetoothState.uiHandler.
     */
    private class SensorReader extends Thread {
        byte[] readBuffer = new byte[1];
        @Override
        public void run() {
            // Urgent display priority keeps the byte loop close to the sensor rate.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            try {
                // Sends three command bytes before reading; a write failure is only printed and
                // reading goes on.
                BluetoothState.outputStream.write(new byte[]{(byte) '\u001b', (byte) 'F', (byte) '\r'});
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With calibrating false, the code-8 message reaches stepEight and shows busyDialog.
            calibrating = false;
            BluetoothState.uiHandler.obtainMessage(8, 36, -1, "").sendToTarget();
            // The sample count and the identity quaternion (1, 0, 0, 0) are reset so each
            // recording's filter starts with no rotation.
            BluetoothState.sampleCount = 0;
            quatW = 1;
            quatX = 0;
            quatY = 0;
            quatZ = 0;
            int n = 0;
            float gyro_x_sum = .0f, gyro_y_sum = .0f, gyro_z_sum = .0f;
            boolean is_computing = true;
            float accel_x_sum = .0f;
            float restAngleX = .0f;
            float restAngleY = .0f;
            float restAngleZ = .0f;
            float restAngleCount = .0f;
            float acc_counter = .0f;
            int k, off;
            int reading_size = 0;
            // Decided once, at sample frequency + 1, from the mean X acceleration.
            boolean xAxisVertical = false;
            // Counts blocks from the first block after calibration and gives each history row and
            // pain entry its time index.
            float blockCount = 0;
            // One block of 120 bytes, each stored as 0 to 255.
            int[] buf = new int[120];
            // The loop ends when recording has stopped and a full block of ten samples has
            // been processed; that block sends the stop command and writes the summary from this
            // worker thread. A failed read also ends the loop and writes the summary.
            while (is_computing) {
                try
                {
                    // Bytes are read one at a time; a negative count throws, and the outer catch
                    // then ends the loop and writes the summary.
                    for (int j = 0; j < 120; j++) {
                        reading_size = BluetoothState.secondaryInput.read(readBuffer);
                        if (reading_size < 0) throw new IOException("link closed");
                        buf[j] = (int) ((readBuffer[0]) & 0xFF);
                    }
                    // Each block holds ten 12-byte samples of six little-endian 16-bit values
                    for (k = 0; k < 10; k++) {
                        off = k * 12;
                        // Low byte first: bytes 0x34 and 0x12 give 52 + 18 × 256 = 4660.
                        int rawGyroX = ((buf[off + 6]) + (buf[off + 7] * 256));
                        int rawGyroY = ((buf[off + 8]) + (buf[off + 9] * 256));
                        int rawGyroZ = ((buf[off + 10]) + (buf[off + 11] * 256));
                        int rawAccelX = ((buf[off]) + (buf[off + 1] * 256));
                        int rawAccelY = (buf[off + 2]) + (buf[off + 3] * 256);
                        int rawAccelZ = ((buf[off + 4]) + (buf[off + 5] * 256));
                        // sampleCount counts samples since the thread started: samples
                        // 0..frequency (78 samples at 77 Hz) feed the gyroscope bias, sample
                        // frequency+1 turns the sums into means, and later samples run the
                        // orientation filter.
                        if (BluetoothState.sampleCount <= frequency) {
                            // Accumulate the readings of the first second to compute the gyroscope bias
                            accelX = (short) rawAccelX;
                            accelY = (short) rawAccelY;
                            accelZ = (short) rawAccelZ;
                            gyroX = (short) rawGyroX;
                            gyroY = (short) rawGyroY;
                            gyroZ = (short) rawGyroZ;
                            accelX -= BluetoothState.accelOffsetX;
                            accelY -= BluetoothState.accelOffsetY;
                            accelZ -= BluetoothState.accelOffsetZ;
                            // Turns the unsigned 16-bit value into a signed one; for example 65000
                            // becomes -536. The short casts above already give signed values, so
                            // these checks matter only when subtracting accelOffsetX/Y/Z pushes a
                            // value past 32767.
                            if (accelX >= 32768) accelX -= 65536;
                            if (accelY >= 32768) accelY -= 65536;
                            if (accelZ >= 32768) accelZ -= 65536;
                            if (gyroX >= 32768) gyroX -= 65536;
                            if (gyroY >= 32768) gyroY -= 65536;
                            if (gyroZ >= 32768) gyroZ -= 65536;

                            // Accelerometer counts are divided by 2048 and gyro counts by 16.4: a
                            // raw 1024 gives 0.5 g and a raw 164 gives 10 degrees per second.
                            accelX /= 2048f;
                            accelY /= 2048f;
                            accelZ /= 2048f;
                            gyroX = (float) ((gyroX) / 16.40);

                            gyroY = (float) ((gyroY) / 16.40);
                            gyroZ = (float) ((gyroZ) / 16.40);

                            // n and acc_counter both reach 78 at 77 Hz, one per calibration
                            // sample.
                            gyro_x_sum += gyroX;
                            gyro_y_sum += gyroY;
                            gyro_z_sum += gyroZ;

                            n++;
                            // Only the X acceleration is averaged, for the axis check that
                            // follows.
                            accel_x_sum += accelX;
                            acc_counter++;
                        }
                        // After this sample the gyro sums hold the per-axis bias in degrees per
                        // second for the rest of the thread; this sample itself is not filtered.
                        if (BluetoothState.sampleCount == frequency + 1) {
                            // mean values and set bias later
                            gyro_x_sum /= n;

                            gyro_y_sum /= n;

                            gyro_z_sum /= n;



                            accel_x_sum /= acc_counter;
                            // A mean X acceleration above 0.85 g in either direction sets
                            // xAxisVertical (gravity lies along X). The filter then takes the Y axis
                            // as X and the negated X axis as Y, for the gyroscope and the
                            // accelerometer alike.
                            if (accel_x_sum > 0 && accel_x_sum > 0.85) {
                                xAxisVertical = true;
                            } else if (accel_x_sum < 0 && accel_x_sum < -0.85) {
                                xAxisVertical = true;
                            }

                        }
                        // The same decoding as in calibration, followed by bias removal and the
                        // filter.
                        if(BluetoothState.sampleCount>frequency+1){

                            accelX = (short) rawAccelX;
                            accelY = (short) rawAccelY;
                            accelZ = (short) rawAccelZ;
                            gyroX = (short) rawGyroX;
                            gyroY = (short) rawGyroY;
                            gyroZ = (short) rawGyroZ;
                            accelX -= BluetoothState.accelOffsetX;
                            accelY -= BluetoothState.accelOffsetY;
                            accelZ -= BluetoothState.accelOffsetZ;
                            if (accelX >= 32768) accelX -= 65536;
                            if (accelY >= 32768) accelY -= 65536;
                            if (accelZ >= 32768) accelZ -= 65536;
                            if (gyroX >= 32768) gyroX -= 65536;
                            if (gyroY >= 32768) gyroY -= 65536;
                            if (gyroZ >= 32768) gyroZ -= 65536;

                            // Convert the raw accelerometer and gyroscope into usable measurements
                            accelX /= 2048f;
                            accelY /= 2048f;
                            accelZ /= 2048f;
                            gyroX = (float) ((gyroX) / 16.40);
                            gyroY = (float) ((gyroY) / 16.40);
                            gyroZ = (float) ((gyroZ) / 16.40);
                            // Remove the gyroscope bias
                            gyroX -= gyro_x_sum;
                            gyroY -= gyro_y_sum;
                            gyroZ -= gyro_z_sum;
                            // Still in degrees per second; these values go into the gyro history
                            // rows of the summary.
                            BluetoothState.gyroRateX = gyroX;
                            BluetoothState.gyroRateY = gyroY;
                            BluetoothState.gyroRateZ = gyroZ;
                            // Converted to radians per second for the filter: 10 degrees per
                            // second becomes about 0.1745.
                            gyroX = (float) (gyroX * (Math.PI/180.f));
                            gyroY = (float) (gyroY * (Math.PI/180.f));
                            gyroZ = (float) (gyroZ * (Math.PI/180.f));
                            // With frequency 77 this is 1/154, about 0.0065, passed along with the
                            // fixed 2 and 0.005f.
                            float t = 1.0f / (frequency * 2.0f);

                            if(xAxisVertical){
                                filterOutput = filterState.computeOrientation(gyroY,
                                        - gyroX,
                                        gyroZ,
                                        accelY,
                                        -accelX,
                                        accelZ,
                                        2, 0.005f, t, quatW, quatX, quatY, quatZ);

                            }else {
                                filterOutput = filterState.computeOrientation(gyroX,
                                        gyroY,
                                        gyroZ,
                                        accelX,
                                        accelY,
                                        accelZ,
                                        2, 0.005f, t, quatW, quatX, quatY, quatZ);

                            }

                            // The quaternion must be kept because computeOrientation takes it as
                            // input on the next sample.
                            orientationAngles[0] = filterOutput[0];
                            orientationAngles[1] = filterOutput[1];
                            orientationAngles[2] = filterOutput[2];

                            quatW = filterOutput[3];
                            quatX = filterOutput[4];
                            quatY = filterOutput[5];
                            quatZ = filterOutput[6];
                            //get bias after three seconds passed
                            if(BluetoothState.sampleCount>3*frequency&&BluetoothState.sampleCount<4*frequency){

                                // At 77 Hz this sums samples 232 to 307, that is 76 samples.
                                restAngleX += orientationAngles[0];
                                restAngleY += orientationAngles[1];
                                restAngleZ += orientationAngles[2];
                                restAngleCount++;
                            }
                            if(BluetoothState.sampleCount==4*frequency-1){

                                // Sample 307 is added above before this division, so it is part of
                                // the mean.
                                restAngleX /= restAngleCount;
                                restAngleY /= restAngleCount;
                                restAngleZ /= restAngleCount;
                            }
                            // From sample 308 onward angles are produced and shown; before that
                            // nothing is posted to the UI apart from the code-8 message at thread
                            // start.
                            if(BluetoothState.sampleCount>=4*frequency){
                                if(frequency!=0) {
                                    // Code 8 is posted on every later sample; with calibrating now
                                    // true, stepEight only dismisses busyDialog.
                                    calibrating = true;
                                    BluetoothState.uiHandler.obtainMessage(8, reading_size, -1).sendToTarget();
                                    // postureMode is the movement's mode, as in handleMessage:
                                    // 0 bend, 1 side, 2 twist. The resting offsets of the two
                                    // other axes are subtracted.
                                    if(postureMode==1) orientationAngles[0]-= restAngleX;
                                    if(postureMode==1) orientationAngles[2]-= restAngleZ;
                                    if(postureMode==2) orientationAngles[0]-= restAngleX;
                                    if(postureMode==2) orientationAngles[1]-= restAngleY;
                                    if(postureMode==0) orientationAngles[1]-= restAngleY;
                                    if(postureMode==0) orientationAngles[2]-= restAngleZ;

                                    // orientationAngles index 0, 1 and 2 become the bend, side and
                                    // twist angles.
                                    bendAngle = orientationAngles[0];
                                    sideAngle = orientationAngles[1];
                                    twistAngle = orientationAngles[2];

                                    // Rest Z beyond ±45 shifts twist by 90. For example, in twist
                                    // mode, where Z is not offset, a rest of -88 and a reading of
                                    // -88 give +2.
                                    if(restAngleZ<-45) {
                                        twistAngle += 90;

                                    }else if(restAngleZ > 45){
                                        twistAngle -= 90;

                                    }
                                    // Mirroring negates all three angles, so a bend of 20 reads
                                    // -20.
                                    if(mirrored) {
                                        bendAngle*=-1;
                                        sideAngle*=-1;
                                        twistAngle*=-1;


                                    }

                                    // New lists are made each sample; they are stored only when an
                                    // entry is made.
                                    List<Float> sagittalGyroPainLevels = new ArrayList<>();
                                    List<Float> transverseGyroPainLevels = new ArrayList<>();
                                    List<Float> coronalGyroPainLevels = new ArrayList<>();

                                    // While an interval is open, one entry is stored per block, on
                                    // its last sample.
                                    if (pendingClick) {
                                        if (k == 9) {

                                            sagittalGyroPainLevels.add(blockCount);
                                            sagittalGyroPainLevels.add(bendAngle);

                                            transverseGyroPainLevels.add(blockCount);
                                            transverseGyroPainLevels.add(twistAngle);

                                            coronalGyroPainLevels.add(blockCount);
                                            coronalGyroPainLevels.add(sideAngle);

                                            yawPainLevels.add(sagittalGyroPainLevels);
                                            rollPainLevels.add(transverseGyroPainLevels);
                                            pitchPainLevels.add(coronalGyroPainLevels);


                                        }

                                        // The first sample of an open interval fixes the start
                                        // marker and posts stepSix, which draws a single arrow at
                                        // liveAngle.
                                        if (rangeMarkerPx[0] == -400) {
                                            rangeMarkerPx[0] = (int) liveAngle + 90;
                                            rangeMarkerDeg[0] = (int) liveAngle + 90;
                                            BluetoothState.uiHandler.obtainMessage(stepSix, reading_size, -1).sendToTarget();
                                        }
                                    } else {
                                        // The first sample after the interval closes stores a
                                        // closing entry, records the marker, fixes the end and
                                        // posts stepSix and stepSeven to draw the arrows in
                                        // between.
                                        if (rangeMarkerPx[0] > -400) {
                                            // Stop the marker and save
                                            sagittalGyroPainLevels.add(blockCount);
                                            sagittalGyroPainLevels.add(bendAngle);

                                            transverseGyroPainLevels.add(blockCount);
                                            transverseGyroPainLevels.add(twistAngle);

                                            coronalGyroPainLevels.add(blockCount);
                                            coronalGyroPainLevels.add(sideAngle);

                                            yawPainLevels.add(sagittalGyroPainLevels);
                                            rollPainLevels.add(transverseGyroPainLevels);
                                            pitchPainLevels.add(coronalGyroPainLevels);

                                            // The size after the closing entry is added, which is
                                            // the index of the next interval's first entry.
                                            painMarkers.add(yawPainLevels.size());
                                            rangeMarkerPx[1] = (int) liveAngle + 90;
                                            rangeMarkerDeg[1] = (int) liveAngle + 90;
                                            BluetoothState.uiHandler.obtainMessage(stepSix, reading_size, -1).sendToTarget();
                                            BluetoothState.uiHandler.obtainMessage(stepSeven, reading_size, -1).sendToTarget();

                                            // Only the pixel markers go back to -400; the degree
                                            // markers keep their values for drawRangeArrows.
                                            rangeMarkerPx[0] = -400;
                                            rangeMarkerPx[1] = -400;
                                        }
                                    }
                                    // liveAngle comes from the main thread, so the range follows
                                    // the angle last animated rather than this sample's angle.
                                    if (liveAngle > maxAngle) {
                                        maxAngle = liveAngle;
                                    }
                                    if (liveAngle < minAngle) {
                                        minAngle = liveAngle;
                                    }
                                }


                                // Store orientation angles and gyroscope values once per block
                                if (gyroXHistory.isEmpty() ) {
                                    if(!rollHistory.isEmpty()) {
                                        rollHistory.clear();
                                        yawHistory.clear();
                                        pitchHistory.clear();
                                    }
                                }
                                // One row per block of ten samples, so about 7.7 rows per second
                                // at 77 Hz; blockCount serves as the time axis of the pain entries.
                                if (k == 9) {
                                    // Same axis-to-list mapping as the pain lists: twist to roll,
                                    // bend to yaw, side to pitch.
                                    rollHistory.add(twistAngle);
                                    yawHistory.add(bendAngle);
                                    pitchHistory.add(sideAngle);
                                    gyroXHistory.add(BluetoothState.gyroRateX);
                                    gyroYHistory.add(BluetoothState.gyroRateY);
                                    gyroZHistory.add(BluetoothState.gyroRateZ);
                                }
                                if (k == 9) blockCount++;
                                // stepOne is posted for every sample, so the UI refreshes about 77
                                // times a second.
                                BluetoothState.uiHandler.obtainMessage(stepOne, reading_size, -1, "").sendToTarget();
                                // An angle between -1 and 1 hides all pain arrows through
                                // stepNine.
                                if (displayAngle > -1 && displayAngle < 1)
                                    BluetoothState.uiHandler.obtainMessage(stepNine, reading_size, -1, "").sendToTarget();
                            }
                        }
                        // sampleCount advances for every sample, including the calibration
                        // samples.
                        BluetoothState.sampleCount++;

                        // The check runs only on the last sample, so the whole block is processed
                        // first. The stop command and the summary then run on this thread and the
                        // loop ends.
                        if (!isRecording && (k == 9) ) {
                            is_computing = false;
                            StopCommandSender.sendStopCommand();
                            writeSessionSummary();

                        }
                    }

                    // One raw signal line per block of samples
                    dataLine = "";
                    // The raw line uses the last sample of the block. Gyro values are in radians
                    // per second after calibration and degrees per second during it; the rest
                    // angles are running sums until sample 307 and means afterwards.
                    dataLine = String.valueOf(accelX);
                    dataLine += "\t";
                    dataLine += String.valueOf(accelY);
                    dataLine += "\t";
                    dataLine += String.valueOf(accelZ);
                    dataLine += "\t";
                    dataLine += String.valueOf(gyroX);
                    dataLine += "\t";
                    dataLine += String.valueOf(gyroY);
                    dataLine += "\t";
                    dataLine += String.valueOf(gyroZ);
                    dataLine += "\t";
                    dataLine += String.valueOf(restAngleX);
                    dataLine += "\t";
                    dataLine += String.valueOf(restAngleY);
                    dataLine += "\t";
                    dataLine += String.valueOf(restAngleZ);
                    dataLine += "\n";
                    try {
                        // the block that ended the recording comes after the summary closed the file
                        if (!is_computing) rawWriter = new OutputStreamWriter(new FileOutputStream(jointSignalFile, true));
                        rawWriter.append(dataLine);
                        if (!is_computing) rawWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e){
                    // A failed read refreshes the display once and writes the summary from
                    // whatever has been collected.
                    BluetoothState.uiHandler.obtainMessage(stepOne, reading_size, -1, "").sendToTarget();
                    is_computing = false;
                    writeSessionSummary();
                }
            }
        }

    }
    /**
     * The AppState name and address slots hold summary file names written by startRecording; the
     * address, when set, is the newest one.
     */
    public void showLiveExam(View view) {
        liveExamIntent = new Intent(this, NewVisualize.class);
        liveExamIntent.putExtra("FromLive", true);
        boolean deviceSelected = !(AppState.getDeviceName().equals("") && AppState.getDeviceAddress().equals(""));

        if (deviceSelected) {
            String tex = AppState.getDeviceAddress().equals("") ? AppState.getDeviceName() : AppState.getDeviceAddress();

            // The chosen file name goes into AppState's history.
            AppState.addHistory(tex);

            boolean isNetConnected = AppState.isConnected();
            // Online, the file is downloaded first; the stepFourteen and stepTwelve cases close
            // this dialog and, on success, open the viewer.
            if (isNetConnected) {
                downloadDialog = new ProgressDialog(LiveActivity.this);
                downloadDialog.setMessage(getString(R.string.downloading_files));
                downloadDialog.show();
                String delims = " ";

                // Spaces are encoded for the URL path: "a b" becomes "a%20b".
                String name = tex.replace(delims, "%20");
                String url = "https://www.motion-files.example/Biomech/UserFiles/Exercize_Data/Joint_Mobility/" + name;
                new DownloadTask(LiveActivity.this, tex, "/Biomech", 0, 1).execute(url);
            } else {
                // Offline, the viewer opens at once with the FromLive flag.
                startActivity(liveExamIntent);
                finish();
            }
        } else {
            // No recording has been made yet, so there is nothing to show.
            Toast.makeText(this, R.string.live_show_exam, Toast.LENGTH_SHORT).show();
        }
    }

    public void startAnimation(View view) {


        // Both extremes restart from 0 on every press, start or stop.
        maxAngle = 0;
        minAngle = 0;
        Toast toast ;
        boolean hasSelection = jointController.hasSelection;

        mirrored = jointController.positiveDirection;
        if (hasSelection) {
            // Start/stop is refused while painEntries is odd, that is while a pain interval
            // is still open.
            if (painEntries % 2 == 0) {

                // Posture mode and range are taken at each accepted press, so a change in
                // selection between start and stop reaches the summary.
                postureMode = jointController.movementType;
                romMin = jointController.getRangeMin();
                romMax = jointController.getRangeMax();
                if (!isRecording) {
                    // Wait until the connection state is known
                    int status;
                    // Spins on the calling thread until the connection code is nonzero; only 1
                    // starts a recording, and any other nonzero value leaves the button unchanged.
                    do {
                        status = BluetoothState.errorCode;
                    } while (status == 0);
                    if (status == 1) {
                        startRecording();
                        // startRecording clears isRecording when a file cannot be opened, and then
                        // the label stays "start".
                        if (isRecording) startButton.setText(getResources().getString(R.string.stop_btn));
                    }

                } else {
                    // The stop order: a final angle refresh, the stop time, hidden arrows, removal
                    // of the arc, the start label, clearing the flag for the reader thread, the
                    // stop toast, the duration and the note dialog.
                    BluetoothState.uiHandler.obtainMessage(stepOne, 36, -1, "").sendToTarget();
                    stopMillis = System.currentTimeMillis();
                    for (int ii = 0; ii < arrowViews.size(); ii++) {
                        arrowViews.get(ii).setVisibility(View.INVISIBLE);
                    }
                    BluetoothState.uiHandler.obtainMessage(stepEleven, 36, -1).sendToTarget();
                    startButton.setText(getResources().getString(R.string.start_btn));
                    isRecording = false;
                    BluetoothState.uiHandler.obtainMessage(stepTwo, 36, -1, "").sendToTarget();
                    // The whole recording in seconds: 75 s is written as "75".
                    long durationMills = stopMillis - startMillis;
                    long durationSeconds = (durationMills / 1000);
                    durationText = String.valueOf(durationSeconds);
                    showNoteDialog();
                }


            }else {
                toast = Toast.makeText(
                        this, R.string.finish_pain_interval, Toast.LENGTH_LONG);
                toast.show();
            }
        }else
        {
            toast = Toast.makeText(
                    this, getString(R.string.type_not_sel), Toast.LENGTH_LONG);
            toast.show();
        }


    }





    /**
     * Draws one arrow at the angle given; for example liveAngle 30 gives a rotation of -60, the
     * same as a range marker of 120 in drawRangeArrows.
     */
    public void addPainArrow(Float displayAngle) {
        // Adding pain arrow
        painArrow = new ImageView(this);
        painArrow.setImageDrawable(this.getResources().getDrawable(R.drawable.red_pain_arrow));
        painArrow.setRotation(displayAngle - 90);
        goniometerLayout.addView(painArrow);
        // liveArrow is raised again so the live arrow stays above the added pain arrows.
        liveArrow.bringToFront();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) painArrow.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.width = arrowWidth;

        arrowViews.add(painArrow);

    }

    public void startRecording() {
        // The live arrow starts at 90 degrees, as in stepFour.
        liveArrow.setRotation(90);
        // Posted from the main thread, so the arc is created after this method returns.
        BluetoothState.uiHandler.obtainMessage(stepTen, 36, -1).sendToTarget();
        isRecording = true;

        startMillis = System.currentTimeMillis();


        StorageDirectories storage = new StorageDirectories();
        String outputDir = storage.getBiomechDirectory();
        File exportDir = storage.ensureDirectory(outputDir);

        Time today = new Time();
        today.setToNow();
        String formatDate = today.format("%Y-%m-%d %H:%M:%S");
        // The formatted string is split at its one space into a date part and a time part; the
        // copies with dots replacing dashes and colons are used in file names.
        startTimeText = formatDate.substring(formatDate.indexOf(' ') + 1);
        dateText = formatDate.substring(0, formatDate.indexOf(' '));
        String date = formatDate.substring(0, formatDate.indexOf(' '));
        String time = formatDate.substring(formatDate.indexOf(' ') + 1);
        exeName = prefs.getString("ExeName", "");

        activationType = prefs.getString("TypeOfExe", "");

        if (activationType.equals("false")) {
            activationFlag = 0;
        } else if (activationType.equals("true")) {
            activationFlag = 1;
        }

        // The preference defaults to true, so the first recording raises sessionId and writes it
        // to SessionTable; setting it false below makes later recordings reuse that id.
        boolean isNewPatient = prefs.getBoolean("sessionExist", true);
        if (isNewPatient) {
            sessionId++;
            ContentValues cv = new ContentValues();
            cv.put("session_joint", sessionId);
            // Updates every SessionTable row whose pat_id_sess equals the patient id.
            database.update("SessionTable", cv, "pat_id_sess=" + patientId, null);
        }

        date = date.replace("-", ".");
        time = time.replace(":", ".");

        // The summary name holds exercise, session, side, time, date, activation and patient id,
        // so two recordings in the same second with the same settings share a name.
        String summaryFileNameVl = "Science JointMobility " + exeName + " " + sessionId +  " " + exerciseSide
                + " " + time + " " + date + " " + activationType + " " + patientId + ".txt";

        summaryFileName = summaryFileNameVl;

        String signalFileName = "Joint_Original_Signal " + date + " " + time + " " + patientId + ".txt";

        prefs.edit().putBoolean("sessionExist", false).apply();

        // The two AppState slots keep the last two summary names. With recordings A, B and C: the
        // name becomes A; then the address becomes B; then the name becomes B and the address C.
        if (AppState.getDeviceName().equals("")) {
            AppState.setDeviceName(summaryFileName);
        }
         else if(!AppState.getDeviceAddress().equals("")) {
            if (!AppState.getDeviceName().equals("") && !AppState.getDeviceAddress().equals("")) {
                AppState.setDeviceName(AppState.getDeviceAddress());
                AppState.setDeviceAddress(summaryFileName);
            }
        }else{
            AppState.setDeviceAddress(summaryFileName);
        }

        summaryFile = new File(exportDir, summaryFileName);
        jointSignalFile = new File(exportDir, signalFileName);
        // When a file cannot be opened, the error is logged and the recording does not start.
        try {
            summaryStream = new FileOutputStream(summaryFile);
            rawStream = new FileOutputStream(jointSignalFile);
            summaryWriter = new OutputStreamWriter(summaryStream);
            rawWriter = new OutputStreamWriter(rawStream);
        } catch (FileNotFoundException e) {
            Log.e("LiveActivityException", e.toString());
            // stepEleven removes the arc that stepTen adds for this start.
            isRecording = false;
            BluetoothState.uiHandler.obtainMessage(stepEleven, 36, -1).sendToTarget();
            return;
        }
        try {
            dataLine = "";
            // First raw line: a timestamp, "|", then "Frequency77.0", since frequency is a float.
            dataLine = today.format("%Y.%m.%d %H.%M.%S");
            dataLine += "|";
            dataLine += ("Frequency" + frequency);
            dataLine += "\n";
            rawWriter.append(dataLine);

            // Nine tab-separated column names in the same order as the per-block line written by
            // the reader thread.
            dataLine = "";
            dataLine = ("AccX");
            dataLine += "\t";
            dataLine += ("AccY");
            dataLine += "\t";
            dataLine += ("AccZ");
            dataLine += "\t";
            dataLine += ("GyroX");
            dataLine += "\t";
            dataLine += ("GyroY");
            dataLine += "\t";
            dataLine += ("GyroZ");
            dataLine += "\t";
            dataLine += ("OffsetAngoloYaw");
            dataLine += "\t";
            dataLine += ("OffsetAngoloPitch");
            dataLine += "\t";
            dataLine += ("OffsetAngoloRoll");
            dataLine += "\n";
            rawWriter.append(dataLine);
        } catch (
                IOException e) {
            Log.e("LiveActivityExce_02", e.toString());
        }


        // Start reading the sensor data
        SensorReader reader = new SensorReader();
        // The thread is started only after both writers exist, because it writes to them.
        reader.start();

    }


    /**
     * Fills the pain range with one arrow per degree; markers 120 and 100 are swapped to 100 and
     * 120, giving 20 arrows rotated -80 to -61.
     */
    public void drawRangeArrows() {
        int deg_i = rangeMarkerDeg[0];
        int deg_e = rangeMarkerDeg[1];
        if(deg_e < deg_i){
            int backup = deg_i;
            deg_i = deg_e;
            deg_e = backup;
        }
        // The end is exclusive, so equal markers add no arrows.
        for(float i = deg_i; i < deg_e; i=i+1) {
            // adding additional arrows for pain marking
            painArrow = new ImageView(this);
            painArrow.setImageDrawable(this.getResources().getDrawable(R.drawable.red_pain_arrow));
            // i - 180 equals liveAngle - 90, since the markers were stored as liveAngle + 90; this
            // matches the rotation of addPainArrow.
            painArrow.setRotation(i-180);
            goniometerLayout.addView(painArrow);
            liveArrow.bringToFront();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) painArrow.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            params.width = arrowWidth;
            arrowViews.add(painArrow);
        }
    }


    /**
     * Runs on the main thread for every message from the reader thread and from startAnimation and
     * startRecording; every code, known or not, returns true.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case stepOne: {
                displayAngle = 0;

                // Mode 0 shows bend, 1 side and 2 twist; any other mode shows 0.
                switch (postureMode) {

                    case 0:
                        displayAngle = bendAngle;
                        break;

                    case 1:
                        displayAngle = sideAngle;
                        break;

                    case 2:
                        displayAngle = twistAngle;
                        break;
                }

                // The cast truncates toward zero: 34.9 is shown as "34" and -34.9 as "-34".
                currentAngleText.setText(String.valueOf((int) displayAngle));

                //Animation for arrow
                RotateAnimation liveAnimationObj = new RotateAnimation(liveAngle,
                        displayAngle,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);

                // Storing the target makes the next animation start where this one ends, and it
                // gives the reader thread the displayed angle.
                liveAngle=displayAngle;
                liveAnimationObj.setRepeatCount(0);
                // fillAfter keeps the arrow at the end angle once the animation finishes.
                liveAnimationObj.setFillAfter(true);
                liveArrow.startAnimation(liveAnimationObj);
                //Update goniometer angle on UI.
                goniometerView.setAngleValue(displayAngle);
                // The cast truncates toward zero here too.
                maxAngleText.setText(String.valueOf((int) maxAngle));
                minAngleText.setText(String.valueOf((int) minAngle));

            }
            break;

            case stepTwo: {
                Toast.makeText(getApplicationContext(), getText(R.string.connection_stop), Toast.LENGTH_LONG).show();
            }
            break;

            // The count is raised and then reset, so this toast always shows 1.
            case stepFour: {
                connectionRetries++;
                Toast.makeText(getApplicationContext(), getText(R.string.connection_ok) + String.valueOf(connectionRetries), Toast.LENGTH_LONG).show();
                liveArrow.setRotation(90);
                connectionRetries = 0;
            }
            break;

            // Each failure raises the count: successive toasts show 1, 2, 3 until a stepFour
            // resets it.
            case stepFive: {
                connectionRetries++;
                Toast.makeText(getApplicationContext(), getText(R.string.connection_fail) + String.valueOf(connectionRetries), Toast.LENGTH_LONG).show();
            }
            break;

            case stepSix:
                // Uses liveAngle at the time the message is handled, which can differ from the
                // angle at the moment it was posted.
                addPainArrow(liveAngle);
                break;

            case stepSeven:
                drawRangeArrows();
                break;

            case stepEight:

                // While calibrating is false the dialog is shown at half the screen width and a
                // tenth of its height; once it is true each message dismisses it.
                if (!calibrating) {
                    busyDialog.show();
                    double width = getResources().getDisplayMetrics().widthPixels;
                    width *= 0.5;
                    double height = getResources().getDisplayMetrics().heightPixels;
                    height *= 0.1;
                    Objects.requireNonNull(busyDialog.getWindow()).setLayout((int) width, (int) (height));
                    busyDialog.setCancelable(false);
                } else {
                    busyDialog.dismiss();
                }

                break;

            case stepNine:{
                // Hides every pain arrow but leaves them in the layout and in arrowViews.
                for (int ii = 0; ii < arrowViews.size(); ii++) {
                    arrowViews.get(ii).setVisibility(View.INVISIBLE);
                }

            }


            break;

            case stepTen: {

                // The angles are zeroed so the first stepOne of the new recording does not show
                // the previous recording's values.
                bendAngle = 0;
                sideAngle = 0;
                twistAngle = 0;
                goniometerView = new AngleArcView(this);
                // The size comes from the layout listener in onCreate; it is 0 by 0 if no layout
                // pass has run.
                goniometerView.setSize(viewWidth,viewHeight);
                goniometerView.setStartAngle(displayAngle);
                goniometerLayout.addView(goniometerView);
                liveArrow.bringToFront();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                goniometerView.setLayoutParams(params);
            }
            break;

            case stepEleven: {
                // Removes the arc of the current recording; the view object stays referenced until
                // the next stepTen replaces it.
                goniometerLayout.removeView(goniometerView);
                break;
            }

            case stepFourteen:
                // downloadDialog exists only after showLiveExam's online branch, which this case
                // and stepTwelve depend on.
                startActivity(liveExamIntent);
                downloadDialog.dismiss();
                finish();
                break;
            case stepTwelve:
                // The download failed: a toast is shown and the dialog closes, and the activity
                // stays open.
                Toast.makeText(this, R.string.file_doesnt_exist, Toast.LENGTH_SHORT).show();
                downloadDialog.dismiss();
                break;
        }
        return true;
    }
}
