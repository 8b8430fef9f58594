/*
 * Collects a new patient's name, surname, note, birth date, leg lengths, height and weight on one
 * screen and stores them as one database row. onCreate binds the views and gives the labels,
 * inputs and button one typeface loaded from assets. It attaches a watcher that recomputes BMI on
 * each height or weight edit, then opens the database and computes nextId from the existing rows.
 * addNewPatient later reads the inputs, fills blank numeric fields with "0", inserts the row under
 * nextId and hands control back to PatientSelect, as the back button also does. nextId is set only
 * once, in onCreate, so that step must finish before any insert.
 */
package beltarix.biomech.PatientList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.R;
import beltarix.biomech.database.DatabaseAccess;

public class NewPatient extends LocaleBaseClass {

    private TextView
            titleLabel,
            nameLabel,
            lastNameLabel,
            noteLabel,
            birthDateLabel,
            rightLegLengthLabel,
            leftLegLengthLabel,
            heightLabel,
            weightLabel,
            bmiLabel,
            bmiValue;

    private EditText
            nameInput,
            lastNameInput,
            noteInput,
            rightLegLengthInput,
            leftLegLengthInput,
            heightInput,
            weightInput;

    private Button addButton;

    /**
     * Written by the BMI watcher on each height or weight change; it holds 0 whenever either value
     * is blank, unparsable or zero.
     */
    private float bmi;
    private String bmiText;
    public DatePicker datePicker;

    // SQL Vars
    DatabaseAccess database;
    /**
     * Rebuilt by loadNextPatientId from column index 1 of the patient query, then parsed into
     * patientIds so the largest id can be found.
     */
    ArrayList<String> patientIdStrings;
    ArrayList<Integer> patientIds;
    /**
     * nextId keeps its field default of 0 when the table has no rows, so the first patient is
     * inserted with id "0"; otherwise it is the largest stored id plus one.
     */
    private int lastId, nextId;

    // Local Prefs
    SharedPreferences preferences;

    /**
     * Only a truly empty string becomes "0"; whitespace or non-numeric text passes through
     * unchanged to the insert.
     */
    private String zeroIfEmpty(String inputString){
        if (inputString.isEmpty()){
            return String.valueOf(0);
        }
        return inputString;
    }

    /**
     * Gender is fixed at 0 and every numeric field is sent as a string. After the insert the
     * patient list is started and this activity finished, so back navigation does not return to
     * the filled form.
     */
    public void addNewPatient (View view) {
        // get data
        String patientName = nameInput.getText().toString();
        String patientLastname = lastNameInput.getText().toString();
        String patientNote = noteInput.getText().toString();
        String patientBirthDate = getBirthDate();
        int patientGender = 0;

        String patientLegLengthL = zeroIfEmpty( leftLegLengthInput.getText().toString() );
        String patientLegLengthR = zeroIfEmpty( rightLegLengthInput.getText().toString() );
        String patientWeight = zeroIfEmpty( weightInput.getText().toString() );
        String patientHeight = zeroIfEmpty( heightInput.getText().toString() );

        // insert into db
        // Patient(patientId,patientName,patientLastname,patientBirthDate,patientGender,patientNote,patientLegLengthL,patientLegLengthR,patientWeight,patientHeight)

        database.insertPatient(String.valueOf(nextId), patientName, patientLastname, patientBirthDate, patientGender, patientNote, patientLegLengthL, patientLegLengthR, patientWeight, patientHeight);
        startActivity(new Intent(NewPatient.this, PatientSelect.class));
        finish();
    }

    /**
     * DatePicker months are zero-based like Calendar.set, so no adjustment is needed; picking 5
     * March 1990 gives month 2 and the result "1990-03-05". The calendar keeps the current time of
     * day, but the pattern drops it.
     */
    public String getBirthDate(){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


        return sdf.format(calendar.getTime());
    }

    /**
     * Reads every patient row and parses the id in column index 1 as an int; a non-numeric id
     * throws NumberFormatException. The maximum sets the next id: ids 3, 7 and 5 give lastId 7 and
     * nextId 8.
     */
    public void loadNextPatientId(){
        // get all the Patient IDs into an ArrayList
        Cursor cursor = database.queryPatients();

        cursor.moveToFirst();

        patientIdStrings = new ArrayList<String>();

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            patientIdStrings.add(cursor.getString(1));
            cursor.moveToNext();
        }

        // Separately init Integer ArrayList
        patientIds = new ArrayList<Integer>();

        for (String idinfile : patientIdStrings) {
            patientIds.add(Integer.parseInt(idinfile));
        }

        // determine the next patient id for the database
        // if there are no patient ids then fall back to the default
        if (patientIds.isEmpty()){
            lastId = 0;
        } else {
            lastId = Collections.max(patientIds);
            nextId = lastId + 1;
            Collections.max(patientIds);
        }

    }

    /**
     * Replaces the default back behaviour with an explicit start of PatientSelect, so leaving by
     * back or after saving both land on the patient list.
     */
    @Override
    public void onBackPressed(){
        startActivity(new Intent(NewPatient.this, PatientSelect.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_patient);
        String path = "fonts/VeneerTwo.otf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), path);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        preferences      = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());



        // init date picker
        datePicker = findViewById(R.id.date_picker);




        // text view
        titleLabel = findViewById(R.id.new_patient_text);
        titleLabel.setTypeface(typeface);
        nameLabel = findViewById(R.id.new_pat_name_text);
        nameLabel.setTypeface(typeface);
        lastNameLabel = findViewById(R.id.new_pat_lastname_text);
        lastNameLabel.setTypeface(typeface);
        birthDateLabel = findViewById(R.id.new_pat_birthdate_text);
        birthDateLabel.setTypeface(typeface);
        noteLabel = findViewById(R.id.new_pat_note_text);
        noteLabel.setTypeface(typeface);

        rightLegLengthLabel = findViewById(R.id.leglength_right_textview);
        rightLegLengthLabel.setTypeface(typeface);
        leftLegLengthLabel = findViewById(R.id.leglength_left_textview);
        leftLegLengthLabel.setTypeface(typeface);

        bmiLabel = findViewById(R.id.bmi_textview);
        bmiLabel.setTypeface(typeface);
        heightLabel = findViewById(R.id.height_textview);
        heightLabel.setTypeface(typeface);
        weightLabel = findViewById(R.id.weight_textview);
        weightLabel.setTypeface(typeface);

        bmiValue  = findViewById(R.id.bmi_value);
        bmiValue.setTypeface(typeface);

        // input fields
        nameInput = findViewById(R.id.new_pat_name_value);
        lastNameInput = findViewById(R.id.new_pat_lastname_value);
        noteInput = findViewById(R.id.new_pat_note_value);

        rightLegLengthInput = findViewById(R.id.leg_length_right_value);
        leftLegLengthInput = findViewById(R.id.leg_length_left_value);
        heightInput = findViewById(R.id.height_value);
        weightInput = findViewById(R.id.weight_value);

        EditText[] inputs = {nameInput, lastNameInput, noteInput, rightLegLengthInput, leftLegLengthInput, heightInput, weightInput};
        for (int i=0; i<inputs.length; i++){
            inputs[i].setTypeface(typeface);
        }


        addButton = findViewById(R.id.ad_pat_btn);
        addButton.setTypeface(typeface);

        // set defaults for text input fields here
        heightInput.setText("0");
        weightInput.setText("0");

        // The watcher is attached only after the "0" defaults above are set, so those defaults
        // never trigger it and bmiValue shows its layout text until the first edit.
        TextWatcher bmiTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float height;
                float weight;

                // Height is divided by 100 before squaring, and blank or unparsable text counts as
                // 0. For example, height 180 and weight 81 give 1.8 and 81 / 3.24, shown as
                // "25.00".
                if (!heightInput.getText().toString().equals("") ){
                    try {
                        height = (Float.valueOf(String.valueOf(heightInput.getText())))/100;
                    } catch (NumberFormatException e) {
                        height = 0;
                    }
                } else {
                    height = 0;
                }

                if ( !weightInput.getText().toString().equals("") ){
                    try {
                        weight = Float.valueOf(String.valueOf(weightInput.getText()));
                    } catch (NumberFormatException e) {
                        weight = 0;
                    }
                } else {
                    weight = 0;
                }

                // The zero check avoids dividing by a zero height and keeps bmi at 0 whenever
                // either field is blank, invalid or zero.
                if ( (weight==0) || (height==0) ){
                    bmi=0;
                } else {
                    bmi=weight/(height*height);
                }


                // String.format without a Locale uses the device's default locale, so the decimal
                // separator may be a comma.
                bmiText = String.format("%.2f", bmi);
                bmiValue.setText(bmiText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // One watcher serves both fields because onTextChanged rereads both inputs instead of
        // using its arguments. The database must be created before loadNextPatientId runs, since
        // that method queries it.
        heightInput.addTextChangedListener(bmiTextWatcher);
        weightInput.addTextChangedListener(bmiTextWatcher);

        // initialize Database Access
        database = new DatabaseAccess(this);

        // load new Patient ID
        loadNextPatientId();
    }

}
