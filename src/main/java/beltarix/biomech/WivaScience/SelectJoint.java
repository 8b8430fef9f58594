/*
 * Runs the joint-selection screen of a session. Each joint tap handler writes the choice into the
 * default shared preferences under exerciseSide, jointSelected, bodyPart and setSecondLayout,
 * shows that joint's highlight and hides the other thirteen. The start-live and range-of-motion
 * actions open their activity only after some handler has set jointSelected. onCreate resolves the
 * section id, reusing the patient's joint session count from the local database or asking the
 * server for one when there is none. Confirming back builds the patient-list intent, clears the
 * device name and address, then shows a note dialog whose two buttons send or queue the note and
 * leave.
 */
package beltarix.biomech.WivaScience;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.CustomAlertDialog;
import beltarix.biomech.WivaScience.Live.LiveActivity;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.upload.NoteSendRequest;
import beltarix.biomech.upload.SectionIdFetcher;

public class SelectJoint extends LocaleBaseClass {

    /**
     * Read from preferences in onCreate, -1 when no user is stored; sent with every session note.
     */
    private int userId;
    SQLiteDatabase database; // Biomech Database
    PatientDatabaseHelper dbHelper; // Database helper
    private boolean  secondLayout;
    /**
     * Gate for startLive and selectROM. Each joint handler sets it true; exit confirmation and a
     * successful live start set it false.
     */
    boolean         jointSelected;

    /**
     * Assigned only by showNoteDialog; both button handlers dismiss it, so they must run after
     * that method has built it.
     */
    private        AlertDialog        noteDialog;


    /**
     * Set in onExitConfirmed before the note dialog appears, because both dialog buttons start
     * whatever it holds.
     */
    Intent          nextIntent;

    SharedPreferences   prefs;

    private String bodyPart;

    /**
     * Reset to an empty string each time the dialog opens, so the cancel path still sends or
     * queues an empty note.
     */
    private String sessionNote;
    /**
     * Compared with the per-edit insertion count in the note watcher, not with the note's total
     * length.
     */
    private final int MAX_NOTE_LENGTH = 1000;
    private Typeface typeface;
    TextView        startLiveButton;

    TextView        titleView;
    TextView        romHeading;

    // When back is pressed, leaving the session is confirmed first
    @Override
    public void onBackPressed() {

        final CustomAlertDialog exitAlert = new CustomAlertDialog(typeface, this,getResources().getString(R.string.stopSession));
        exitAlert.show();
        // No only closes the dialog and the session stays open; Yes goes through onExitConfirmed.
        exitAlert.noButton.setOnClickListener(v -> exitAlert.dialog.dismiss());
        exitAlert.yesButton.setOnClickListener(v -> onExitConfirmed(exitAlert,v));

    }

    /**
     * Builds the next intent and clears device state before asking for a note, since the note
     * dialog's buttons finish this screen.
     */
    private void onExitConfirmed(CustomAlertDialog alert, View v) {
        nextIntent     = new Intent(this, PatientSelect.class);
        // Both values become empty strings, so later screens see no connected device.
        AppState.setDeviceName("");
        AppState.setDeviceAddress("");
        jointSelected = false;
        alert.dialog.dismiss();
        // The activity does not finish here; only a note dialog button finishes it.
        showNoteDialog();
    }

    private void startLive(View view) {

        // Built before the check but used only when a joint has been chosen; otherwise a toast
        // asks for a selection.
        Intent intent = new Intent(this,LiveActivity.class);
        if (jointSelected) {
            intent.putExtra("setSecondLayout", secondLayout);
            startActivity(intent);
            jointSelected = false;
            // finish removes this screen from the back stack, so back from the live screen does
            // not return here.
            finish();
        } else {
            Toast.makeText(this, getString(R.string.joint_not_selected), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancel path: keeps the empty sessionNote set by showNoteDialog, then sends or queues it
     * exactly like a typed note.
     */
    private void continueToPatientSelect(View v) {
        saveSessionNote();
        noteDialog.dismiss();
        startActivity(nextIntent);
        finish();
    }

    private void saveNoteAndContinue(EditText noteInput, View v) {
        // Either branch leaves sessionNote equal to the typed text, which is an empty string when
        // the field is empty.
        if (noteInput.getText().toString().equals("")){
            sessionNote = "";
        } else {
            sessionNote = noteInput.getText().toString();
        }
        saveSessionNote();
        noteDialog.dismiss();
        startActivity(nextIntent);
        finish();
    }

    // Sends the note, or queues it in the preferences when offline
    public void saveSessionNote(){
        // Falls back to -1 when no section id has been stored, for example when the first fetch
        // was skipped offline.
        int sectionId = prefs.getInt("sectionId",-1);
        String serialNumber = AppState.getSerialNumber();
        ConnectivityChecker connected = new ConnectivityChecker();
        if (connected.isConnected(this)) {
            NoteSendRequest request = new NoteSendRequest(this,String.valueOf(sectionId),
                    String.valueOf(userId),sessionNote,"Joint",serialNumber);
            request.send();
        } else if (prefs.getBoolean("leftoverNotes",false)){
            String oldNotes = prefs.getString("notUploadedSessionNote","");
            String newNote = oldNotes + "RUNSPLITTER" + sectionId + "PARAMSPLITTER" + userId + "PARAMSPLITTER" + sessionNote + "PARAMSPLITTER" + "Joint" + "PARAMSPLITTER" + serialNumber;
            prefs.edit().putString("notUploadedSessionNote",newNote).apply();
            } else {
            // First queued note: no leading RUNSPLITTER. Setting leftoverNotes makes the next
            // offline note append instead of overwrite.
            String newNote = sectionId + "PARAMSPLITTER" + userId + "PARAMSPLITTER" + sessionNote + "PARAMSPLITTER" + "Joint" + "PARAMSPLITTER" + serialNumber;
            prefs.edit().putString("notUploadedSessionNote",newNote).apply();
            prefs.edit().putBoolean("leftoverNotes",true).apply();
            }
    }


    ImageView   neckSelected;
    ImageView   rightShoulderSelected;
    ImageView   leftShoulderSelected;
    ImageView   rightElbowSelected;
    ImageView   leftElbowSelected;
    ImageView   rightWristSelected;
    ImageView   leftWristSelected;
    ImageView   rachisSelected;
    ImageView   rightHipSelected;
    ImageView   leftHipSelected;
    ImageView   rightKneeSelected;
    ImageView   leftKneeSelected;
    ImageView   rightAnkleSelected;
    ImageView   leftAnkleSelected;

    /**
     * The fourteen highlight views, filled in onCreate; hideOtherJoints walks this array.
     */
    ImageView[] jointViews;

    /**
     * Compares by reference and only hides; it never makes the chosen view visible, so callers set
     * that view to VISIBLE themselves.
     */
    public void hideOtherJoints(ImageView jointShown) {
        for (ImageView joint : jointViews) {

            if (joint != jointShown) {
                joint.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Not cancelable, so the user must leave through one of the two buttons, both of which save
     * the note and start nextIntent.
     */
    public void showNoteDialog(){
        sessionNote = "";
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container once setView attaches
        // it.
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.custom_note_alert, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        TextView alertTitle = dialogView.findViewById(R.id.note_alert_title);

        TextView alertMsg = dialogView.findViewById(R.id.alert_note_msg);
        Button cancelButton = dialogView.findViewById(R.id.alert_cancel_btn);
        Button confirmButton = dialogView.findViewById(R.id.alert_confirm_btn);
        final EditText noteInput = dialogView.findViewById(R.id.note_input);

        alertTitle.setTypeface(typeface);
        alertMsg.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        confirmButton.setTypeface(typeface);
        noteInput.setTypeface(typeface);
        TextWatcher noteLengthWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // count is the number of characters inserted by this one change, not the
                // total length. The toast fires only when a single edit, such as a paste, adds
                // 1000 or more characters. Nothing here truncates the text.
                if (count >= MAX_NOTE_LENGTH) {
                    Toast.makeText(SelectJoint.this, SelectJoint.this.getText(R.string.live_note_toast), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // Cancel ignores any typed text; confirm reads the field at click time.
        cancelButton.setOnClickListener(v -> continueToPatientSelect(v));
        confirmButton.setOnClickListener(v -> saveNoteAndContinue(noteInput,v));
        noteInput.addTextChangedListener(noteLengthWatcher);
        noteDialog = dialogBuilder.create();
        // A transparent window background lets the custom layout's own shape show. requireNonNull
        // throws if the dialog has no window.
        Objects.requireNonNull(noteDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noteDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_joint_new);

        //Sets the default typeface for this screen

        typeface = Typeface.createFromAsset(getAssets(), "fonts/VeneerTwo.otf");

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        jointSelected = false;


        dbHelper = new PatientDatabaseHelper(this);
        database = dbHelper.getReadableDatabase();

        //Get the selected user ID from SharedPrefs
        userId = prefs.getInt("userId", -1);

        //UI Elements
        TextView selectROb = findViewById(R.id.textView2);
        startLiveButton = findViewById(R.id.textView5);
        titleView = findViewById(R.id.textView);
        TextView modeB = findViewById(R.id.textView8);
        TextView modeO = findViewById(R.id.textView7);
        romHeading = findViewById(R.id.rom_head);
        selectROb.setTypeface(typeface);
        startLiveButton.setTypeface(typeface);
        titleView.setTypeface(typeface);
        modeB.setTypeface(typeface);
        modeO.setTypeface(typeface);
        romHeading.setTypeface(typeface);

        // Set true each time this screen is created.
        prefs.edit().putBoolean("isFirstInSession", true).apply();

        neckSelected = findViewById(R.id.neck_selected);
        rightShoulderSelected = findViewById(R.id.right_shoulder_selected);
        leftShoulderSelected = findViewById(R.id.left_shoulder_selected);
        rightElbowSelected = findViewById(R.id.right_elbow_selected);
        leftElbowSelected = findViewById(R.id.left_elbow_selected);
        rightWristSelected = findViewById(R.id.right_wrist_selected);
        leftWristSelected = findViewById(R.id.left_wrist_selected);
        rachisSelected = findViewById(R.id.rachis_selected);
        rightHipSelected = findViewById(R.id.right_hip_selected);
        leftHipSelected = findViewById(R.id.left_hip_selected);
        rightKneeSelected = findViewById(R.id.right_knee_selected);
        leftKneeSelected = findViewById(R.id.left_knee_selected);
        rightAnkleSelected = findViewById(R.id.right_ankle_selected);
        leftAnkleSelected = findViewById(R.id.left_ankle_selected);

        // Order matches the field declarations; the trailing comma adds no element, so the array
        // holds fourteen views.
        jointViews = new ImageView[]{neckSelected, rightShoulderSelected, leftShoulderSelected, rightElbowSelected,
                leftElbowSelected, rightWristSelected, leftWristSelected, rachisSelected, rightHipSelected, leftHipSelected,
                rightKneeSelected, leftKneeSelected, rightAnkleSelected, leftAnkleSelected, };

        // A count of 0 means no stored joint session for this user, so a section id is requested
        // online. Any other count is itself stored as the section id: a count of 3 stores
        // sectionId 3.
        int uploadSessionId = dbHelper.getJointSessionCount(String.valueOf(userId));

        if (uploadSessionId == 0) {
            ConnectivityChecker connected = new ConnectivityChecker();
            if (connected.isConnected(this)) {
                // Nothing is written to sectionId in this branch, and offline the previously
                // stored value, or -1, stays in use.
                new SectionIdFetcher(this, "Joint");
            } else {
                Toast.makeText(getApplicationContext(), R.string.session_no_internet, Toast.LENGTH_SHORT).show();
            }
        } else {
            prefs.edit().putInt("sectionId", uploadSessionId).apply();
        }


        startLiveButton.setOnClickListener((View view) -> startLive(view));
    }


    /**
     * Stores side "right", key "rightshoulder_selected" and the right-shoulder label while showing
     * leftShoulderSelected. Every handler named Left writes right values and every one named Right
     * writes left values.
     */
    public void onClikcLeftSho (View v) {
        prefs.edit().putString("exerciseSide","right").apply();
        prefs.edit().putString("jointSelected", "rightshoulder_selected").apply();
        bodyPart = getString(R.string.right_sho);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        leftShoulderSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        // setSecondLayout is true for shoulders, elbows and ankles, and false for wrists, neck,
        // rachis, hips and knees.
        prefs.edit().putBoolean("setSecondLayout",true).apply();

        hideOtherJoints(leftShoulderSelected);
    }

    /**
     * Stores side "left", key "leftshoulder_selected" and the left-shoulder label while showing
     * rightShoulderSelected.
     */
    public void onClickRightSho (View v) {
        prefs.edit().putString("exerciseSide","left").apply();
        prefs.edit().putString("jointSelected", "leftshoulder_selected").apply();
        bodyPart = getString(R.string.left_sho);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        rightShoulderSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",true).apply();

        hideOtherJoints(rightShoulderSelected);
    }

    /**
     * Elbows follow the shoulder pattern: this one writes left values while showing
     * rightElbowSelected.
     */
    public void onClickRightElbow (View v) {
        prefs.edit().putString("exerciseSide","left").apply();
        prefs.edit().putString("jointSelected", "leftelbow_selected").apply();
        bodyPart = getString(R.string.left_elbow);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        rightElbowSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",true).apply();

        hideOtherJoints(rightElbowSelected);
    }

    public void onClickLeftElbow (View v) {
        prefs.edit().putString("exerciseSide","right").apply();
        prefs.edit().putString("jointSelected", "rightelbow_selected").apply();
        bodyPart = getString(R.string.right_elbow);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        leftElbowSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",true).apply();

        hideOtherJoints(leftElbowSelected);
    }

    /**
     * Wrists write the same kind of values as elbows but set setSecondLayout false.
     */
    public void onClickRightWrist (View v) {
        prefs.edit().putString("exerciseSide","left").apply();
        prefs.edit().putString("jointSelected", "leftwrist_selected").apply();
        bodyPart = getString(R.string.left_wrist);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        rightWristSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",false).apply();

        hideOtherJoints(rightWristSelected);
    }

    public void onClickLeftWrist (View v) {
        prefs.edit().putString("exerciseSide","right").apply();
        prefs.edit().putString("jointSelected", "rightwrist_selected").apply();
        bodyPart = getString(R.string.right_wrist);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        leftWristSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",false).apply();

        hideOtherJoints(leftWristSelected);
    }

    //NECK ON CLICKS
    public void onClickNeck (View v) {

        // Neck and rachis are central joints, so side is stored as "noSide".
        prefs.edit().putString("exerciseSide","noSide").apply();
        prefs.edit().putString("jointSelected", "neck_selected").apply();
        bodyPart = getString(R.string.neck);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        neckSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",false).apply();

        hideOtherJoints(neckSelected);
    }

    //RACHIS ON CLICKS
    public void onCLickRachis (View v) {
        prefs.edit().putString("exerciseSide","noSide").apply();
        // The rachis selection is stored under the key "abdominal_selected", not a rachis key.
        prefs.edit().putString("jointSelected", "abdominal_selected").apply();
        bodyPart = getString(R.string.rachis);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        rachisSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",false).apply();

        hideOtherJoints(rachisSelected);
    }

    /**
     * Hips write mirrored side values like the shoulders, with setSecondLayout false.
     */
    public void onClickRightHip (View v) {
        prefs.edit().putString("exerciseSide","left").apply();
        prefs.edit().putString("jointSelected", "lefthip_selected").apply();
        bodyPart = getString(R.string.left_hip);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        rightHipSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",false).apply();

        hideOtherJoints(rightHipSelected);
    }

    public void onClickLeftHip (View v) {
        prefs.edit().putString("exerciseSide","right").apply();
        prefs.edit().putString("jointSelected", "righthip_selected").apply();
        bodyPart = getString(R.string.right_hip);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        leftHipSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",false).apply();

        hideOtherJoints(leftHipSelected);
    }

    /**
     * Knees follow the hip pattern: this one writes "left" and "leftknee_selected" while showing
     * rightKneeSelected.
     */
    public void onCLickRightKnee (View v) {
        prefs.edit().putString("exerciseSide","left").apply();
        prefs.edit().putString("jointSelected", "leftknee_selected").apply();
        bodyPart = getString(R.string.left_knee);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        rightKneeSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",false).apply();

        hideOtherJoints(rightKneeSelected);
    }

    public void onClickLeftKnee (View v) {
        prefs.edit().putString("exerciseSide","right").apply();
        prefs.edit().putString("jointSelected", "rightknee_selected").apply();
        bodyPart = getString(R.string.right_knee);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        leftKneeSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",false).apply();

        hideOtherJoints(leftKneeSelected);
    }

    public void onClickRightAnkle (View v) {

        prefs.edit().putString("exerciseSide","left").apply();
        // Ankle selections are stored with "foot" keys, here "leftfoot_selected", although the
        // label uses the ankle string.
        prefs.edit().putString("jointSelected", "leftfoot_selected").apply();
        bodyPart = getString(R.string.left_ankle);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        rightAnkleSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        // Ankles join shoulders and elbows in setting setSecondLayout true.
        prefs.edit().putBoolean("setSecondLayout",true).apply();
        hideOtherJoints(rightAnkleSelected);
    }

    public void onCLickLeftAnkle (View v) {
        prefs.edit().putString("exerciseSide","right").apply();
        prefs.edit().putString("jointSelected", "rightfoot_selected").apply();
        bodyPart = getString(R.string.right_ankle);
        prefs.edit().putString("bodyPart", bodyPart).apply();
        leftAnkleSelected.setVisibility(View.VISIBLE);
        jointSelected = true;

        prefs.edit().putBoolean("setSecondLayout",true).apply();

        hideOtherJoints(leftAnkleSelected);
    }


    /**
     * Uses the same jointSelected gate as startLive but does not clear the flag before finishing.
     */
    public void selectROM(View view) {

        Intent ROMintent = new Intent(this, SetROM.class);

        if (jointSelected){
            ROMintent.putExtra("setSecondLayout", secondLayout);

            startActivity(ROMintent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.joint_not_selected), Toast.LENGTH_LONG).show();
        }

    }
}
