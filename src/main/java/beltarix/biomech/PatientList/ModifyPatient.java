package beltarix.biomech.PatientList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.R;
import beltarix.biomech.Utility.ConnectivityChecker;

/**
 * Edit form for the patient held in the static PatientRecord fields. The form is filled from those
 * fields when the screen opens, and they are overwritten when the form is saved.
 */
public class ModifyPatient extends LocaleBaseClass {
    EditText nameEdit, surnameEdit, addressEdit, cityEdit, regionEdit, postalCodeEdit, countryEdit, phoneEdit,mobilePhoneEdit, pathologyEdit, noteEdit,emailEdit, faxEdit, professionEdit, birthPlaceEdit, heightEdit, leftFootLengthEdit,rightFootLengthEdit, leftArmLengthEdit, rightArmLengthEdit, leftLegLengthEdit, rightLegLengthEdit,leftForearmLengthEdit, rightForearmLengthEdit,leftKneeAnkleLengthEdit,rightKneeAnkleLengthEdit,weightEdit;
    RadioButton maleRadio, femaleRadio;
    DatePicker datePicker;
    TextView nameLabel,surnameLabel,birthDateLabel,addressLabel,cityLabel,regionLabel,postalCodeLabel,countryLabel,phoneLabel,mobilePhoneLabel,genderLabel,pathologyLabel,noteLabel,emailLabel,faxLabel,professionLabel,birthPlaceLabel,heightLabel,leftFootLengthLabel,rightFootLengthLabel,leftArmLengthLabel,leftLegLengthLabel,rightLegLengthLabel,rightArmLength,leftForearmLengthLabel,rightForearmLengthLabel,leftKneeAnkleLengthLabel,rightKneeAnkleLengthLabel,patientLabel,weightLabel;
    Button update;
    /**
     * Holds "O" until a radio button or the stored record sets "m" or "f". If the record's gender
     * matches neither, "O" is written back when the form is saved.
     */
    private String gender = "O";
    int Id_user;

    /**
     * Method called when the activity loads.
     * @param savedInstanceState is a Bundle object containing data previously saved or null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_patient);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The second call replaces the whole soft-input mode, so the pan adjustment set by the
        // first call does not stay in effect.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // If no "userId" has been stored, this falls back to 0.
        Id_user=sharedPreferences.getInt("userId", 0);
        //binding views
        bindViews();
        // setMale and setFemale each uncheck the other button, which fires that button's listener
        // in turn. The listeners settle because setChecked does not fire again when the state is
        // already the one requested.
        maleRadio.setOnCheckedChangeListener(((buttonView, isChecked) -> onMaleCheckedChanged(buttonView, isChecked)));
        femaleRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onFemaleCheckedChanged(buttonView, isChecked));
        update.setOnClickListener(view -> onUpdateClicked(view));

        //printing data from some patient
        logPatientData();
        fillFields();

    }

    /**
     * Handles the event when the button for 'male' is clicked.
     * This method sets the checkbox values accordingly and updates the gender variable.
     * @param buttonView The button view that was clicked.
     * @param isChecked The new checked state of the button.
     */
    private void onMaleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            setMale();
        }else{
            setFemale();
        }
    }
    /**
     * Handles the event when the button for 'female' is clicked.
     * This method sets the checkbox values accordingly and updates the gender variable.
     * @param buttonView The button view that was clicked.
     * @param isChecked The new checked state of the button.
     */
    private void onFemaleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            setFemale();
        }else {
            setMale();
        }
    }

    /**
     * Handles the event when the button for 'update/save' is clicked.
     * This method is called when there is a click on the update button.
     * @param view The view that was clicked.
     */
    private void onUpdateClicked(View view) {
        submitForm();
    }

    /**
     * Sets the gender to "f" and updates the female radio button to be checked.
     */
    public void setFemale() {
        femaleRadio.setChecked(true);
        maleRadio.setChecked(false);
        this.gender = "f";
    }

    /**
     * Sets the gender to "m" and updates the male radio button to be checked.
     */
    public void setMale() {
        maleRadio.setChecked(true);
        femaleRadio.setChecked(false);
        this.gender = "m";
    }

    /**
     * Binds UI components to the corresponding fields and sets the font on them.
     */
    public void bindViews(){
        Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/VeneerTwo.otf");
        datePicker= findViewById(R.id.date_picker);
        update= findViewById(R.id.update);
        update.setTypeface(fonts);
        maleRadio = findViewById(R.id.male_radio);
        femaleRadio = findViewById(R.id.female_radio);
        // Each element both assigns its field and collects the view, so the loop below can set the
        // font on all of them. Every id must exist in the layout, or the loop fails on a null
        // view.
        TextView[] labels ={
                nameLabel= findViewById(R.id.modify_name_txt),
                surnameLabel= findViewById(R.id.modify_surname_txt),
                birthDateLabel= findViewById(R.id.modify_birth_txt),
                addressLabel= findViewById(R.id.modify_addres_txt),
                cityLabel= findViewById(R.id.modify_city_txt),
                regionLabel= findViewById(R.id.modify_region_txt),
                postalCodeLabel= findViewById(R.id.modify_postal_code_txt),
                countryLabel= findViewById(R.id.modify_country_txt),
                phoneLabel= findViewById(R.id.modify_phone_txt),
                mobilePhoneLabel= findViewById(R.id.modify_mobile_phone_txt),
                genderLabel= findViewById(R.id.modify_gender_txt),
                pathologyLabel= findViewById(R.id.modify_pathology_txt),
                noteLabel= findViewById(R.id.modify_note_txt),
                emailLabel= findViewById(R.id.modify_email_txt),
                faxLabel= findViewById(R.id.modify_fax_txt),
                professionLabel= findViewById(R.id.modify_profession_txt),
                birthPlaceLabel= findViewById(R.id.modify_birt_place_txt),
                heightLabel= findViewById(R.id.modify_height_txt),
                leftFootLengthLabel= findViewById(R.id.modify_left_foot_length_txt),
                rightFootLengthLabel= findViewById(R.id.modify_right_foot_length_txt),
                leftArmLengthLabel= findViewById(R.id.modify_left_arm_length_txt),
                leftLegLengthLabel= findViewById(R.id.modify_left_leg_length_txt),
                rightLegLengthLabel= findViewById(R.id.modify_right_leg_length_txt),
                leftForearmLengthLabel= findViewById(R.id.modify_left_forearm_length_txt),
                rightForearmLengthLabel= findViewById(R.id.modify_rigt_forearm_length_txt),
                rightArmLength= findViewById(R.id.modify_right_arm_length_txt),
                leftKneeAnkleLengthLabel= findViewById(R.id.modify_left_knee_ankle_length_txt),
                rightKneeAnkleLengthLabel= findViewById(R.id.modify_right_knee_ankle_length_txt),
                patientLabel= findViewById(R.id.modify_patient_txt),
                weightLabel= findViewById(R.id.weight_txt),
        };
        EditText[] edits = {
                nameEdit= findViewById(R.id.modify_name_edittext),
                surnameEdit= findViewById(R.id.modify_surname_edittext),
                addressEdit= findViewById(R.id.modify_address_edittext),
                cityEdit= findViewById(R.id.modify_city_edittext),
                regionEdit= findViewById(R.id.modify_region_edittext),
                postalCodeEdit= findViewById(R.id.modify_postal_code_edittext),
                countryEdit= findViewById(R.id.modify_country_edittext),
                phoneEdit= findViewById(R.id.modify_phone_edittext),
                mobilePhoneEdit= findViewById(R.id.modify_mobile_phone_edittext),
                pathologyEdit= findViewById(R.id.modify_pathology_edittext),
                noteEdit= findViewById(R.id.modify_note_edittext),
                emailEdit= findViewById(R.id.modify_email_edittext),
                faxEdit= findViewById(R.id.modify_fax_edittext),
                professionEdit= findViewById(R.id.modify_profession_edittext),
                birthPlaceEdit= findViewById(R.id.modify_birth_place_edittext),
                heightEdit= findViewById(R.id.modify_height_edittext),
                leftFootLengthEdit= findViewById(R.id.modify_left_foot_length_edittext),
                rightFootLengthEdit= findViewById(R.id.modify_right_foot_length_edittext),
                leftArmLengthEdit= findViewById(R.id.modify_left_arm_length_edittext),
                rightArmLengthEdit= findViewById(R.id.modify_right_arm_length_edittext),
                leftLegLengthEdit= findViewById(R.id.modify_left_leg_length_edittext),
                leftForearmLengthEdit= findViewById(R.id.modify_left_forearm_length_edittext),
                rightForearmLengthEdit= findViewById(R.id.modify_rigt_forearm_length_edittext),
                leftKneeAnkleLengthEdit= findViewById(R.id.modify_left_knee_ankle_length_edittext),
                rightKneeAnkleLengthEdit= findViewById(R.id.modify_right_knee_ankle_length_edittext),
                rightLegLengthEdit= findViewById(R.id.modify_right_leg_length_edittext),
                weightEdit= findViewById(R.id.weight_edittext),

        };

        for(TextView t:labels)
            t.setTypeface(fonts);

        for(EditText e:edits)
            e.setTypeface(fonts);
    }

    /**
     * Logs the details of the patient
     */
    public void logPatientData(){
        // Log.e throws a NullPointerException if any of these record fields is null.
        Log.e("Name", PatientRecord.name);
        Log.e("Surname",PatientRecord.surname);
        Log.e("City",PatientRecord.city);
        Log.e("region",PatientRecord.region);
        Log.e("country",PatientRecord.country);
        Log.e("Date",PatientRecord.birthDate);
        Log.e("Gender",PatientRecord.gender);
    }

    /**
     * Copies the form data into the patient record.
     * Then checks if the device is connected to the internet. If the device is offline, a Toast message is shown,
     * otherwise the patient update is sent.
     */
    public void savePatient(){
        PatientRecord.name = nameEdit.getText().toString();
        PatientRecord.surname = surnameEdit.getText().toString();
        PatientRecord.address= addressEdit.getText().toString();
        PatientRecord.city= cityEdit.getText().toString();
        PatientRecord.region=regionEdit.getText().toString();
        PatientRecord.postalCode= postalCodeEdit.getText().toString();
        PatientRecord.country= countryEdit.getText().toString();
        PatientRecord.phone= phoneEdit.getText().toString();
        PatientRecord.mobilePhone= mobilePhoneEdit.getText().toString();
        PatientRecord.gender= gender;
        PatientRecord.pathology= pathologyEdit.getText().toString();
        PatientRecord.email= emailEdit.getText().toString();
        PatientRecord.fax= faxEdit.getText().toString();
        PatientRecord.profession= professionEdit.getText().toString();
        PatientRecord.birthPlace= birthPlaceEdit.getText().toString();
        PatientRecord.height= heightEdit.getText().toString();
        PatientRecord.leftFootLength= leftFootLengthEdit.getText().toString();
        PatientRecord.rightFootLength= rightFootLengthEdit.getText().toString();
        PatientRecord.leftArmLength= leftArmLengthEdit.getText().toString();
        PatientRecord.rightArmLength= rightArmLengthEdit.getText().toString();
        PatientRecord.leftLegLength= leftLegLengthEdit.getText().toString();
        PatientRecord.rightLegLength= rightLegLengthEdit.getText().toString();
        PatientRecord.leftForearmLength= leftForearmLengthEdit.getText().toString();
        PatientRecord.rightForearmLength= rightForearmLengthEdit.getText().toString();
        PatientRecord.leftKneeAnkleLength= leftKneeAnkleLengthEdit.getText().toString();
        PatientRecord.rightKneeAnkleLength= rightKneeAnkleLengthEdit.getText().toString();
        PatientRecord.note=noteEdit.getText().toString();
        PatientRecord.weight=weightEdit.getText().toString();
        // The record is updated before the connectivity check, so the edits stay in PatientRecord
        // even when no update is sent.
        PatientRecord.birthDate=formatBirthDate();

        ConnectivityChecker connectivityChecker=new ConnectivityChecker();
        if(connectivityChecker.isConnected(this))
            updatePatient();
        else{
            Toast.makeText(this,R.string.update_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats the birth date from the DatePicker and returns it as a string in the format (yyyy-MM-dd).
     * @return A string representing the formatted birth date.
     */
    public String formatBirthDate() {

        int day = datePicker.getDayOfMonth();
        // DatePicker months run from 0 to 11, which matches what Calendar.set expects, so no
        // offset is needed here.
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        String myFormat = "yyyy-MM-dd";
        // Because the default locale is used, the digits in the output can differ from ASCII on
        // some locales.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Restores the DatePicker with the birth date from the `PatientRecord`.
     * The birth date is parsed into day, month, and year components and then used to update the DatePicker.
     */
    public void restoreDatePicker(){
        // The stored month runs from 1 to 12, as formatBirthDate writes it, and updateDate wants it
        // from 0 to 11. If the date does not split into three numeric parts, this throws an
        // exception.
        String day=new DateHelper().reverseDateParts(PatientRecord.birthDate)[0];
        String month=new DateHelper().reverseDateParts(PatientRecord.birthDate)[1];
        String year=new DateHelper().reverseDateParts(PatientRecord.birthDate)[2];
        datePicker.updateDate(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
    }

    /**
     * Overrides the `onBackPressed` method to navigate back to the `PatientSelect` activity when the back button is pressed.
     * The current activity is finished, and a new intent is created to start the `PatientSelect` activity.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, PatientSelect.class);
        startActivity(intent);
        ModifyPatient.this.finish();
    }

    /**
     * Fills the form fields with data from the `PatientRecord`.
     * This method retrieves the patient's existing details from the record and populates the corresponding form fields.
     * It also updates the DatePicker with the patient's birth date and sets the gender radio buttons accordingly.
     */
    public void fillFields(){
        nameEdit.setText(PatientRecord.name);
        surnameEdit.setText(PatientRecord.surname);
        addressEdit.setText(PatientRecord.address);
        cityEdit.setText(PatientRecord.city);
        regionEdit.setText(PatientRecord.region);
        postalCodeEdit.setText(PatientRecord.postalCode);
        countryEdit.setText(PatientRecord.country);
        phoneEdit.setText(PatientRecord.phone);
        mobilePhoneEdit.setText(PatientRecord.mobilePhone);
        pathologyEdit.setText(PatientRecord.pathology);
        emailEdit.setText(PatientRecord.email);
        faxEdit.setText(PatientRecord.fax);
        professionEdit.setText(PatientRecord.profession);
        birthPlaceEdit.setText(PatientRecord.birthPlace);
        heightEdit.setText(PatientRecord.height);
        leftFootLengthEdit.setText(PatientRecord.leftFootLength);
        rightFootLengthEdit.setText(PatientRecord.rightFootLength);
        leftArmLengthEdit.setText(PatientRecord.leftArmLength);
        rightArmLengthEdit.setText(PatientRecord.rightArmLength);
        leftLegLengthEdit.setText(PatientRecord.leftLegLength);
        rightLegLengthEdit.setText(PatientRecord.rightLegLength);
        leftForearmLengthEdit.setText(PatientRecord.leftForearmLength);
        rightForearmLengthEdit.setText(PatientRecord.rightForearmLength);
        leftKneeAnkleLengthEdit.setText(PatientRecord.leftKneeAnkleLength);
        rightKneeAnkleLengthEdit.setText(PatientRecord.rightKneeAnkleLength);
        noteEdit.setText(PatientRecord.note);
        weightEdit.setText(PatientRecord.weight);
        restoreDatePicker();
        // Throws an exception if gender is null. A value other than "f" or "m" leaves both radio
        // buttons as they are in the layout.
        if(PatientRecord.gender.equals("f")){
            setFemale();
        } else if (PatientRecord.gender.equals("m")) {
            setMale();
        }

    }

    /**
     * Initiates the process to update patient information by sending an update request.
     * This method creates an instance of `PatientInfoUpdater` and calls its `sendPatientUpdate` method
     * to update the patient's details.
     */
    public void updatePatient(){
        // Id_user is the stored "userId", which may be 0 if none was saved.
        PatientInfoUpdater patientInfoUpdater=new PatientInfoUpdater(Id_user,this);
        patientInfoUpdater.sendPatientUpdate();
    }

    /**
     * Handles the form submission by saving the patient's data.
     * This method calls the `savePatient` method to store the updated patient details.
     */
    public void submitForm(){
        savePatient();
    }
}
