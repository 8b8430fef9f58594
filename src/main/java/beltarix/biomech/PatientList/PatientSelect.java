package beltarix.biomech.PatientList;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import c.d.a.b0;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.LoginScreen;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.R;
import beltarix.biomech.Utility.RequestApp;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.Utility.CustomAlertDialog;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.WivaScience.ExamsV2;
import beltarix.biomech.upload.LeftoverFilesResendTask;
import beltarix.biomech.upload.LeftoverOriginalResendTask;
import beltarix.biomech.upload.LeftoverVideoResendTask;
import beltarix.biomech.upload.ConfigTableLoader;
import beltarix.biomech.upload.CreditsManager;
import beltarix.biomech.upload.SubscriptionsLoader;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.database.DatabaseAccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientSelect extends LocaleBaseClass {
    public String patientsPayload;
    Typeface typeface;
    EditText searchBox;
    ListView patientList;
    Cursor patientCursor;
    JSONObject patientsJson;
    JSONArray patientsArray;
    SimpleCursorAdapter patientAdapter;
    Handler handler;
    StorageDirectories fileManager;
    SQLiteDatabase database;
    PatientDatabaseHelper sqlHelper;
    DatabaseAccess patientDb;
    private SharedPreferences prefs;
    String appVersion = "0";
    private boolean patientSelected = false;
    private int selectedPatientId;
    private int docId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_select);
        // Initialises a library with an application key before any other setup. It runs before
        // setupViews so that later calls in this method find it ready.
        b0.i(getApplication(), "YOUR_APP_KEY");

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );


        // Must run before anything below. It assigns docId, prefs, searchBox, patientList,
        // patientDb, sqlHelper and patientCursor, and the following steps use all of them.
        setupViews();

        // Every empty message sent to this handler rebuilds the list adapter from the local
        // patient table. That is how the server-success, server-error and offline paths all end up
        // showing patients.
        handler = new Handler(msg -> refreshPatientList(msg));

        // docId is already read from the preferences by this point. It is -1 when no doctor id was
        // stored.
        new SubscriptionsLoader(this, docId);

        //We add a Text listener to the search bar
        searchBox.addTextChangedListener(new TextWatcher() {


            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both placeholders get the same pattern, so a row matches if either the name or
                // the surname contains the typed text. For example, typing "an" matches "Joanna"
                // and "Hansen". A % or _ typed by the user keeps its LIKE meaning as a wildcard.
                String whereClause = "name LIKE ? OR surname LIKE ?";
                // Empty input gives "%%", which matches every row with a non-null name or surname.
                String pattern = "%" + s + "%";
                // The columns must include "_id" for SimpleCursorAdapter. They must also cover
                // every column that selectPatient reads by name from the clicked row.
                String[] projection = new String[]{
                        "_id", "patientID", "name", "surname", "weight", "flag", "height", "leg_length_left", "leg_length_right", "birthDate"
                };

                if (patientAdapter == null) {
                    return;
                }
                database = sqlHelper.getReadableDatabase();
                @SuppressLint("Recycle") Cursor cursor = database.query(
                        "PatientTable",   // The table to query
                        projection,             // The array of columns to return (pass null to get all)
                        whereClause,              // The columns for the WHERE clause
                        new String[]{pattern, pattern},          // The values for the WHERE clause
                        null,                   // don't group the rows
                        null,                   // don't filter by row groups
                        null               // The sort order
                );

                // swapCursor swaps in the filtered rows without creating a new adapter. It relies
                // on refreshPatientList having already created patientAdapter, and the list keeps
                // its click listener.
                patientAdapter.swapCursor(cursor);
                patientAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        patientList.setOnItemClickListener(
                (parent, view, position, id) -> selectPatient(parent, view, position, id));

        patientsArray = new JSONArray();
        // The numeric indices below follow the column order returned by queryPatients. If that
        // query's columns are reordered, these fields change with it.
        patientCursor.moveToFirst();
        //We cycle through the cursor to get all the patients
        while (!patientCursor.isAfterLast()) {
            // Only rows whose flag is 0 are gathered into the sync payload. Patients stored from
            // the server get flag 1 in storePatients, so this collects just the ones created
            // offline.
            boolean inactiveFlag = patientCursor.getInt(5) == 0;
            patientsJson = new JSONObject();

            //Only the patients whose flag is 0 are collected for the offline sync
            if (inactiveFlag) {
                try {
                    patientsJson.put("pat_id", patientCursor.getString(1));
                    patientsJson.put("name", patientCursor.getString(2));
                    patientsJson.put("lastname", patientCursor.getString(3));
                    String date = new DateHelper().formatDateByPreference(
                            patientCursor.getString(4), this);
                    // The stored date is in the preferred order. Reversing an "eu" date again gives
                    // yyyy-MM-dd; a "us" date (MM-dd-yyyy) is put back in that order here.
                    if (prefs.getString("dateFormat", "").equals("us")) {
                        String[] monthDayYear = patientCursor.getString(4).split("-");
                        date = monthDayYear[2] + "-" + monthDayYear[0] + "-" + monthDayYear[1];
                    }
                    patientsJson.put("birthdate", date);
                    patientsJson.put("note", patientCursor.getString(6));
                    patientsJson.put("leg_length_left", patientCursor.getString(7));
                    patientsJson.put("leg_length_right", patientCursor.getString(8));
                    patientsJson.put("weight", patientCursor.getString(9));
                    patientsJson.put("height", patientCursor.getString(10));
                    //We add the patient in the list
                    patientsArray.put(patientsJson);

                } catch (JSONException e) {
                    Log.e("PATIENT_SELECT: ", "JSON_E");
                }
            }
            patientCursor.moveToNext();
        }

        // The payload ends up shaped as {"data":[{...},{...}]}. An offline run with no new
        // patients gives {"data":[]}.
        patientsJson = new JSONObject();
        try {
            //We put the list from which we gathered the patients in the JSON file
            patientsJson.put("data", patientsArray);
            // patientsJson now holds the wrapper object with "data". syncOfflinePatients sends
            // patientsJson, so this reassignment must happen before that call.
            patientsPayload = patientsJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ConfigTableLoader configLoader = new ConfigTableLoader(this);

        //if there is connection we get the entire list of patients that match the login
        if (new ConnectivityChecker().isConnected(this)) {
            // The offline patients are sent first. The sync response then triggers fetchPatients,
            // so the reloaded list includes the server ids just assigned.
            syncOfflinePatients();
            configLoader.fetchConfig(String.valueOf(docId), prefs);
        } else {
            //If there is no internet connectivity we load the patients from the database,
            //that were gathered if the user logged even once, with internet connectivity
            handler.obtainMessage().sendToTarget();

            Toast toast = Toast.makeText(getApplicationContext(), R.string.noConnection, Toast.LENGTH_SHORT);
            toast.show();
            // The toast is cancelled after 8000 ms, meaning 8 seconds.
            new Handler().postDelayed(() -> toast.cancel(), 8000);
            showChangeAccountDialog();
        }

        //We verify if bluetooth is enabled
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 0 is passed to startActivityForResult.
            startActivityForResult(enableBtIntent, 0);
        }

    }

    public void searchPatient(View view) {
    }

    /**
     * This method sets up all our views
     */
    private void setupViews() {

        typeface = Typeface.createFromAsset(getAssets(), "fonts/VeneerTwo.otf");
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        fileManager = new StorageDirectories();

        // -1 marks a missing doctor id. clearSession writes the same value on logout.
        docId = prefs.getInt("docId", -1);

        patientDb = new DatabaseAccess(this);
        sqlHelper = new PatientDatabaseHelper(this);

        // This initial cursor feeds the offline-sync loop in onCreate. refreshPatientList replaces
        // it later.
        patientCursor = patientDb.queryPatients();

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // Stays "0" if the package lookup fails.
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView doctorMail = findViewById(R.id.user_mail);

        TextView[] textViews = new TextView[]{
                (TextView) findViewById(R.id.patient_sel_header),
                (TextView) findViewById(R.id.pat_name),
                (TextView) findViewById(R.id.pat_surname),
                (TextView) findViewById(R.id.pat_birth_date),
                (TextView) findViewById(R.id.app_version_txt)
        };
        for (TextView txt : textViews) {
            txt.setTypeface(typeface);
        }

        Button[] buttons = new Button[]{
                (Button) findViewById(R.id.pat_sel_back_btn),
                (Button) findViewById(R.id.new_btn),
                (Button) findViewById(R.id.go_btn),
                (Button) findViewById(R.id.logout_btn),
                (Button) findViewById(R.id.modify_patient_btn)
        };

        for (Button btn : buttons) {
            btn.setTypeface(typeface);
        }
        ((TextView) findViewById(R.id.app_version_txt)).setText(getString(R.string.app_version, appVersion));
        doctorMail.setText(prefs.getString("userMail", ""));
        searchBox = findViewById(R.id.edit_text_search);
        searchBox.setTypeface(typeface);
        patientList = findViewById(R.id.patient_list);
        // Fetches credits while the views are being set up.
        new CreditsManager(this).fetchCredits();

    }

    //If the doctor owns more than one account he can change to different one if he so chooses.
    private void showChangeAccountDialog() {
        // The message is filled in with the stored user mail, which is empty if none is stored.
        String msg = PatientSelect.this.getResources().getString(R.string.change_account_alert, prefs.getString("userMail", ""));
        final CustomAlertDialog dialog = new CustomAlertDialog(typeface, PatientSelect.this, msg);
        dialog.show();
        dialog.noButton.setOnClickListener(v -> dialog.dialog.dismiss());
        dialog.yesButton.setOnClickListener(v -> PatientSelect.this.onChangeAccountConfirmed(dialog, v));
    }

    //This will get information about the ssid
    private void loadPlatformInfo() {
        if (new ConnectivityChecker().isConnected(PatientSelect.this)) {
            // The current SSID is only refreshed when the connectivity check passes. Otherwise the
            // previous static value stays.
            WifiConnector.connectedSsid = WifiConnector.getCurrentSsid(PatientSelect.this);
        }
    }

    // logs out the user
    private void clearSession() {
        // Each key gets its own edit and apply. The writes are asynchronous, so the login screen
        // opened right afterwards may briefly still read old values.
        prefs.edit().putBoolean("userLoggedIn", false).apply();
        prefs.edit().putBoolean("ownsJoint", false).apply();
        prefs.edit().putBoolean("ownsWalk", false).apply();
        prefs.edit().putBoolean("ownsInsol", false).apply();
        prefs.edit().putBoolean("ownsPlatform", false).apply();
        prefs.edit().putString("userMail", "").apply();
        prefs.edit().putBoolean("sessionExist", false).apply();
        // Resets docId to the same "none" value that setupViews uses as its default.
        prefs.edit().putInt("docId", -1).apply();
    }

    // We get a JSON object with the list of patients
    private void onPatientsReceived(String response) {
        try {
            // Any parse failure or a missing "patient" array is only logged. In that case the
            // local table is left untouched and no refresh message is sent.
            JSONObject resp = new JSONObject(response);

            //We get all the patients that are being associated with the doctors
            //We save them in the database, so later on we can list them
            storePatients(resp.getJSONArray("patient"));

        } catch (Exception e) {
            Log.e("getPatients: ", e.toString());
        }
    }

    //Logs the error and shows the locally stored patients
    private void onPatientsError(VolleyError error) {
        Log.e("server resp: ", error + "");
        // On error, the list shows whatever the local table already holds.
        handler.obtainMessage().sendToTarget();
    }

    //We use this method to show in the list the patients stored in the database
    private boolean refreshPatientList(Message msg) {
        String[] listColumns = {"name", "surname", "birthDate"};
        int[] listFields = {R.id.pat_name, R.id.pat_surname, R.id.pat_birthdate};
        //We instantiate the query for the SELECT * FROM PATIENT
        patientCursor = patientDb.queryPatients();
        //We create the Adapter passing along the instantiated records, and the list columns
        patientAdapter = new SimpleCursorAdapter(PatientSelect.this,
                R.layout.patient_list_row, patientCursor, listColumns, listFields);
        //We add all the patients gathered
        patientList.setAdapter(patientAdapter);
        // Returning true marks the message as handled by this callback.
        return true;
    }

    //Sets which patient was selected from the patient list
    private void selectPatient(AdapterView<?> parent, View view, int position, long id) {
        // The item is the cursor row behind the clicked position. That cursor may be the
        // unfiltered one or a filtered search cursor; both carry these named columns.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        selectedPatientId = cursor.getInt(cursor.getColumnIndexOrThrow("patientID"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String surname = cursor.getString(cursor.getColumnIndexOrThrow("surname"));
        String weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
        int newPatient = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
        String height = cursor.getString(cursor.getColumnIndexOrThrow("height"));
        String legLengthLeft = cursor.getString(cursor.getColumnIndexOrThrow("leg_length_left"));
        String legLengthRight = cursor.getString(cursor.getColumnIndexOrThrow("leg_length_right"));
        // The selected patient is saved to preferences for the screens opened next. "userId" holds
        // the patient id, not the doctor id.
        prefs.edit().putInt("userId", selectedPatientId).apply();
        prefs.edit().putString("patName", name).apply();
        prefs.edit().putString("patSurname", surname).apply();
        // The flag is 0 for patients created offline and 1 for server patients, as set in
        // storePatients.
        prefs.edit().putInt("isNewPatient", newPatient).apply();
        prefs.edit().putString("patWeight", weight).apply();
        prefs.edit().putString("legLengthLeft", legLengthLeft).apply();
        prefs.edit().putString("legLengthRight", legLengthRight).apply();
        //We set the patient's height in the preferences for persistence
        prefs.edit().putString("patientHeight", height).apply();
        // goExams, goNext and modifyPatient all refuse to proceed until this is true.
        patientSelected = true;
    }

    //If the user presses YES on the dialog box we return him to the Login Activity
    private void onChangeAccountConfirmed(final CustomAlertDialog dialog, View v) {
        // The session is cleared before leaving, so the login screen starts from a logged-out
        // state.
        clearSession();

        dialog.dialog.dismiss();

        Intent intent = new Intent(PatientSelect.this, LoginScreen.class);
        startActivity(intent);
        finish();
    }

    private void onSyncResponse(String response) {
        try {
            // The rest of this method only runs when the server reports success. On success false,
            // nothing is remapped and the patient list is not refetched.
            boolean success = new JSONObject(response).getBoolean("success");
            if (success) {
                // old_ids and new_ids are read as text and parsed by hand. For example, old_ids
                // ["12","13"] becomes 12,13, and new_ids [45,46] becomes 45,46. Position k in one
                // array pairs with position k in the other.
                String oldIds = new JSONObject(response).getString("old_ids");
                String newIds = new JSONObject(response).getString("new_ids");
                oldIds = oldIds.replace("\"", "");
                oldIds = oldIds.replace("[", "");
                oldIds = oldIds.replace("]", "");
                // Quotes are stripped only from old_ids. Any quotes in new_ids stay in the ids
                // that get written into file names.
                newIds = newIds.replace("[", "");
                newIds = newIds.replace("]", "");
                String[] newIdArray = newIds.split(",");
                String[] oldIdArray = oldIds.split(",");

                String files = prefs.getString("filesOfNewPatient", "");
                // Remapping only runs when there are pending records for new patients. The remap
                // methods then hand off to the resend tasks.
                if (newIdArray.length > 0 && !files.equals("")) {
                    remapFileNames(oldIdArray, newIdArray);
                }
                String originals = prefs.getString("originalOfNewPatient", "");
                if (newIdArray.length > 0 && !originals.equals("")) {
                    remapOriginalNames(oldIdArray, newIdArray);
                }
                String videos = prefs.getString("videoOfNewPatient", "");
                if (newIdArray.length > 0 && !videos.equals("")) {
                    remapVideoNames(oldIdArray, newIdArray);
                }
                //We get the patient list again, so that newly added patients can be checked
                fetchPatients();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("syncDatabase", e.toString());
        }
    }

    private void onSyncError(VolleyError error) {
        Log.e("server_resp_sync: ", error + "");
        // A failed sync still shows the locally stored patients.
        handler.obtainMessage().sendToTarget();
    }

    private void storePatients(JSONArray patientData) {

        // Stores the server's patient count. newPatient compares this count against patientsLimit.
        prefs.edit().putInt("numberOfPatients", patientData.length()).apply();

        //We reset the list because we will add in it all the patients sent from the server
        sqlHelper.clearPatients();

        try {
            // A missing key in any entry throws and stops the loop. Patients already inserted
            // stay, but the refresh message is not sent.
            for (int i = 0; i < patientData.length(); i += 1) {
                patientDb.insertPatient(patientData.getJSONObject(i).getString("pat_id"),
                        patientData.getJSONObject(i).getString("name"),
                        patientData.getJSONObject(i).getString("surname"),
                        patientData.getJSONObject(i).getString("birth_date"),
                        1,
                        patientData.getJSONObject(i).getString("note"),
                        patientData.getJSONObject(i).getString("left_leg_length"),
                        patientData.getJSONObject(i).getString("right_leg_length"),
                        patientData.getJSONObject(i).getString("weight"),
                        patientData.getJSONObject(i).getString("height")
                );
            }
            // After we add the patients in the database, we show them in the list.
            handler.obtainMessage().sendToTarget();

        } catch (Exception e) {
            Log.e("patientsRetrieved: ", e.toString());
        }

    }

    //If we have locally recorded files of new patients that needed to be inserted in the server
    //we will sync them.
    public void syncNewPatientFiles() {
        // The leftover flag and both preference strings are cleared before the task runs. The task
        // gets the string in its constructor, so a later failure leaves nothing queued in
        // preferences.
        prefs.edit().putBoolean("newPatientLeftoverFiles", false).apply();
        String notSynced = prefs.getString("notSyncedFiles", "");

        // getString with a non-null default returns a non-null value for a missing key. This check
        // guards against a stored null.
        Objects.requireNonNull(notSynced);
        String files = notSynced;

        AsyncTask<URL, Integer, Long> leftoverTask;
        leftoverTask = new LeftoverFilesResendTask(files, this);
        prefs.edit().putString("notSyncedFiles", "").apply();
        prefs.edit().putString("filesOfNewPatient", "").apply();
        leftoverTask.execute();
    }

    //If we have locally recorded patient exams that needed to be inserted in the server
    //we will sync them.
    public void syncNewPatientOriginals() {
        // Same order as for files: the flag is reset, the queue is captured, the preferences are
        // cleared, and then the task starts.
        prefs.edit().putBoolean("newPatientLeftoverOriginal", false).apply();
        String notSynced = prefs.getString("notSyncedOriginals", "");

        Objects.requireNonNull(notSynced);
        String originals = notSynced;

        AsyncTask<URL, Integer, Long> leftoverTask;
        leftoverTask = new LeftoverOriginalResendTask(originals, this);
        prefs.edit().putString("notSyncedOriginals", "").apply();
        prefs.edit().putString("originalOfNewPatient", "").apply();
        leftoverTask.execute();
    }

    //If we have locally recorded video files that needed to be inserted in the server
    //we will sync them.
    public void syncNewPatientVideos() {
        // Same order as for files. Note that LeftoverVideoResendTask takes its arguments in the
        // reverse order from the other two tasks.
        prefs.edit().putBoolean("newPatientLeftoverVideo", false).apply();
        String notSynced = prefs.getString("notSyncedVideo", "");

        Objects.requireNonNull(notSynced);
        String videos = notSynced;

        AsyncTask<URL, Integer, Long> leftoverTask;
        leftoverTask = new LeftoverVideoResendTask(this, videos);
        prefs.edit().putString("notSyncedVideo", "").apply();
        prefs.edit().putString("videoOfNewPatient", "").apply();
        leftoverTask.execute();
    }

    //If we added new patients with no internet connection, we will add them
    //to the server when an internet connection is established
    public void syncOfflinePatients() {
        // The posted patients come from patientsJson, which onCreate sets to the {"data":[...]}
        // wrapper before calling this method.
        StringRequest stringRequest = new StringRequest(1,
                "https://server.example/app/offline_patients_insert.php",
                this::onSyncResponse,
                this::onSyncError) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //HTTP params
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // An empty string prefix turns the int docId into text, so -1 is sent as "-1".
                params.put("doc_id", "" + docId);
                params.put("patients", patientsJson.toString());
                return params;
            }
        };

        RequestApp requestApp = new RequestApp();
        requestApp.setAppContext(PatientSelect.this);
        // The returned instance is not used; the request goes through requestApp.
        RequestApp.getInstance();
        requestApp.addToRequestQueue(stringRequest);
    }

    //This replaces the offline patient ids with the server ids in the recorded
    //files inside the app
    public void remapFileNames(String[] oldIds, String[] newIds) {
        String files = prefs.getString("filesOfNewPatient", "");
        // A stored run has this layout: runs joined by RUNSPLITTER, each with 15 fields joined by
        // PARAMSPLITTER. Field 0 and field 1 are file names, field 9 is the patient id, and field
        // 13 is the record folder name.
        String[] fileArray = files.split("RUNSPLITTER");
        StringBuilder allFiles = new StringBuilder();

        String fileName = "";
        String fileName2 = "";
        String paramTime = "";
        String paramAge = "";
        String paramWeight = "";
        String paramHeight = "";
        String paramSex = "";
        String paramDate = "";
        String paramNote = "";
        String paramPatId = "";
        String paramTesters = "";
        String paramLegLenLeft = "";
        String paramLegLenRight = "";
        String paramRecordName = "";
        String paramCond = "";

        // For each pair of old and new ids, every run is scanned. Only runs whose field 9 equals
        // an old id are rewritten and kept. All other runs are left out of the new queue.
        for (int k = 0; k < oldIds.length; k += 1) {
            for (int fil = 0; fil < fileArray.length; fil += 1) {
                String[] params = fileArray[fil].split("PARAMSPLITTER");

                // A run with fewer than 15 fields throws ArrayIndexOutOfBoundsException here or
                // below.
                if (params[9].equals(oldIds[k])) {
                    // replace swaps every occurrence of the old id in the name. For example, with
                    // old id 12 and new id 45, "12_run.txt" becomes "45_run.txt", and so does any
                    // other "12" inside the name.
                    fileName = params[0].replace(oldIds[k], newIds[k]);
                    fileName2 = params[1].replace(oldIds[k], newIds[k]);
                    paramTime = params[2];
                    paramAge = params[3];
                    paramWeight = params[4];
                    paramHeight = params[5];
                    paramSex = params[6];
                    paramDate = params[7];
                    paramNote = params[8];
                    paramPatId = newIds[k];
                    paramTesters = params[10];
                    paramLegLenLeft = params[11];
                    paramLegLenRight = params[12];
                    paramRecordName = params[13];
                    paramCond = params[14];
                    // The file on disk is renamed before the queue is rebuilt, so the queued name
                    // matches the file the resend task will look for.
                    File folder = fileManager.ensureDirectory(paramRecordName);
                    if (folder.exists()) {

                        File file1 = new File(folder, params[0]);
                        File file2 = new File(folder, fileName);
                        if (file1.exists()) {
                            // The result of renameTo is not checked. The queue records the new
                            // name even if the rename fails.
                            file1.renameTo(file2);
                        }
                    }

                    // The first run is written without a leading RUNSPLITTER, and every later run
                    // is preceded by one. This matches how the queue is split.
                    if (allFiles.toString().equals("")) {
                        allFiles.append(fileName)
                                .append("PARAMSPLITTER")
                                .append(fileName2)
                                .append("PARAMSPLITTER")
                                .append(paramTime)
                                .append("PARAMSPLITTER")
                                .append(paramAge)
                                .append("PARAMSPLITTER")
                                .append(paramWeight)
                                .append("PARAMSPLITTER")
                                .append(paramHeight)
                                .append("PARAMSPLITTER")
                                .append(paramSex)
                                .append("PARAMSPLITTER")
                                .append(paramDate)
                                .append("PARAMSPLITTER")
                                .append(paramNote)
                                .append("PARAMSPLITTER")
                                .append(paramPatId)
                                .append("PARAMSPLITTER")
                                .append(paramTesters)
                                .append("PARAMSPLITTER")
                                .append(paramLegLenLeft)
                                .append("PARAMSPLITTER")
                                .append(paramLegLenRight)
                                .append("PARAMSPLITTER")
                                .append(paramRecordName)
                                .append("PARAMSPLITTER")
                                .append(paramCond);
                    } else {
                        allFiles.append("RUNSPLITTER").append(fileName)
                                .append("PARAMSPLITTER")
                                .append(fileName2)
                                .append("PARAMSPLITTER")
                                .append(paramTime)
                                .append("PARAMSPLITTER")
                                .append(paramAge)
                                .append("PARAMSPLITTER")
                                .append(paramWeight)
                                .append("PARAMSPLITTER")
                                .append(paramHeight)
                                .append("PARAMSPLITTER")
                                .append(paramSex)
                                .append("PARAMSPLITTER")
                                .append(paramDate)
                                .append("PARAMSPLITTER")
                                .append(paramNote)
                                .append("PARAMSPLITTER")
                                .append(paramPatId)
                                .append("PARAMSPLITTER")
                                .append(paramTesters)
                                .append("PARAMSPLITTER")
                                .append(paramLegLenLeft)
                                .append("PARAMSPLITTER")
                                .append(paramLegLenRight)
                                .append("PARAMSPLITTER")
                                .append(paramRecordName)
                                .append("PARAMSPLITTER")
                                .append(paramCond);
                    }
                }
            }
        }
        // This overwrites notSyncedFiles with only the remapped runs, which syncNewPatientFiles
        // then sends.
        prefs.edit().putString("notSyncedFiles", allFiles.toString()).apply();
        syncNewPatientFiles();
    }

    //This replaces the offline patient ids with the server ids in the recorded
    //original files inside the app
    public void remapOriginalNames(String[] oldIds, String[] newIds) {
        String originals = prefs.getString("originalOfNewPatient", "");
        // A stored run has this layout: field 0 is the old patient id, field 1 a separate id,
        // fields 2 and 3 file names, and field 4 the record folder.
        String[] originalArray = originals.split("RUNSPLITTER");
        StringBuilder allOriginals = new StringBuilder();

        String todayDate = "";
        String patId = "";
        String fileName = "";
        String fileName2 = "";
        String recordName = "";


        for (int k = 0; k < oldIds.length; k += 1) {
            for (int origs = 0; origs < originalArray.length; origs += 1) {
                String[] params = originalArray[origs].split("PARAMSPLITTER");
                if (params[0].equals(oldIds[k])) {
                    // The new server id goes back into field 0, the same slot that was matched, so
                    // the run keeps its layout.
                    todayDate = newIds[k];
                    patId = params[1];
                    fileName = params[2].replace(oldIds[k], newIds[k]);
                    fileName2 = params[3].replace(oldIds[k], newIds[k]);
                    recordName = params[4];

                    File folder = fileManager.ensureDirectory(recordName);

                    if (folder.exists()) {
                        // Only the file named in field 3 is renamed on disk. The field 2 name is
                        // only rewritten in the queue.
                        File file = new File(folder, params[3]);
                        File folderFile = new File(folder, fileName2);
                        if (file.exists()) {
                            file.renameTo(folderFile);
                        }
                    }

                    // Only a run after the first gets a RUNSPLITTER before it.
                    if (!allOriginals.toString().equals("")) {
                        allOriginals.append("RUNSPLITTER");
                    }
                    allOriginals.append(todayDate)
                            .append("PARAMSPLITTER")
                            .append(patId)
                            .append("PARAMSPLITTER")
                            .append(fileName)
                            .append("PARAMSPLITTER")
                            .append(fileName2)
                            .append("PARAMSPLITTER")
                            .append(recordName);
                }

            }
        }
        // This overwrites notSyncedOriginals with only the remapped runs.
        prefs.edit().putString("notSyncedOriginals", allOriginals.toString()).apply();
        syncNewPatientOriginals();
    }

    //This replaces the offline patient ids with the server ids in the recorded
    //video files inside the app
    public void remapVideoNames(String[] oldIds, String[] newIds) {
        String video = prefs.getString("videoOfNewPatient", "");
        // A stored run has two fields: a video path in field 0 and its file name in field 1, which
        // carries the patient id as "_<id>_" (LiveActivityView's names).
        String[] videoArray = video.split("RUNSPLITTER");
        StringBuilder allVideos = new StringBuilder();

        String patientId = "";
        String patientId2 = "";
        String oldFile = "";
        String newFile = "";

        for (int k = 0; k < oldIds.length; k += 1) {
            for (int fil = 0; fil < videoArray.length; fil += 1) {
                String[] params = videoArray[fil].split("PARAMSPLITTER");
                if (params[1].contains("_" + oldIds[k] + "_")) {

                    patientId = params[0].replace("_" + oldIds[k] + "_", "_" + newIds[k] + "_");
                    patientId2 = params[1].replace("_" + oldIds[k] + "_", "_" + newIds[k] + "_");

                    oldFile = params[0];
                    newFile = patientId;
                    // These paths are used as given, not resolved inside a record folder the way
                    // files and originals are.
                    File file1 = new File(newFile);
                    File file2 = new File(oldFile);
                    if (file2.exists()) {
                        file2.renameTo(file1);
                    }


                    // Runs are separated by RUNSPLITTER only between entries.
                    if (!allVideos.toString().equals("")) {
                        allVideos.append("RUNSPLITTER");
                    }
                    allVideos.append(patientId)
                            .append("PARAMSPLITTER")
                            .append(patientId2);
                }

            }
        }
        // This overwrites notSyncedVideo with only the remapped runs.
        prefs.edit().putString("notSyncedVideo", allVideos.toString()).apply();
        syncNewPatientVideos();
    }

    //Each patient needs to have a record in the session table
    //This method ensures that every patient has a reference in the session
    //table even if it is empty in the first place
    public void cleanupPatientLinks() {

        // Every patient id ends up with a row in the session table. Missing ones are inserted with
        // both counters at 0.
        ArrayList<String> allPatientsIds = new ArrayList<>();
        List<String> patientIdList = new ArrayList<>();

        Cursor allPatientsCursor = patientDb.queryPatientIds();

        allPatientsCursor.moveToFirst();
        //We get all the patient ids
        while (!allPatientsCursor.isAfterLast()) {
            String patientId = allPatientsCursor.getString(allPatientsCursor.getColumnIndexOrThrow("patientID"));
            allPatientsIds.add(patientId);
            allPatientsCursor.moveToNext();
        }

        ArrayList<String> allSessionPatientsIds = new ArrayList<>();
        Cursor allSessionPatientsCursor = patientDb.querySessionIds();

        allSessionPatientsCursor.moveToFirst();
        // We get all the session ids
        while (!allSessionPatientsCursor.isAfterLast()) {
            String sessionId = allSessionPatientsCursor.getString(allSessionPatientsCursor.getColumnIndexOrThrow("pat_id_sess"));
            allSessionPatientsIds.add(sessionId);
            allSessionPatientsCursor.moveToNext();
        }

        //If there is no session stored we add to the session table all of the patient ids
        if (allSessionPatientsIds.isEmpty()) {
            for (String patId : allPatientsIds) {
                patientDb.insertSession(patId, 0, 0);

            }
        }
        //Otherwise we add only those ids that are in patients list but not in the session table
        else {
            patientIdList = new ArrayList<>(allPatientsIds);
            // This is the set difference. For example, patients [1,2,3] and sessions [1,3] leave
            // [2] to insert. removeAll takes out every copy, so a patient id listed twice in the
            // patient table is still handled.
            patientIdList.removeAll(allSessionPatientsIds);
        }

        //We add in the session table the id of the patients which have no reference there
        if (!patientIdList.isEmpty()) {
            for (int pat = 0; pat < patientIdList.size(); pat += 1) {
                patientDb.insertSession(patientIdList.get(pat), 0, 0);
            }
        }

        patientIdList.clear();
        // This loop only walks the session cursor to its end; nothing is read from it.
        Cursor cu = patientDb.querySessions();
        cu.moveToFirst();
        while (!cu.isAfterLast()) {
            cu.moveToNext();
        }
    }

    //If we select to go the Exams we first check if a patient was selected
    public void goExams(View view) {
        Intent intent = new Intent(PatientSelect.this, ExamsV2.class);
        // Leaving the screen requires a selected patient. Otherwise a toast is shown and the user
        // stays here.
        if (patientSelected) {
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, R.string.pat_not_selected, Toast.LENGTH_SHORT).show();
        }
    }

    //We pass to the device and exam selection.
    public void goNext(View view) {
        Intent intent = new Intent(PatientSelect.this, DeviceSelect.class);
        // The SSID is refreshed before the device screen opens, even when no patient is selected.
        loadPlatformInfo();
        if (patientSelected) {
            // Session rows are created for all patients before moving on, so the next screens find
            // one for the selected patient.
            cleanupPatientLinks();
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, R.string.pat_not_selected, Toast.LENGTH_SHORT).show();
        }

    }

    //Here we fetch the Patients from the server
    public void fetchPatients() {

        StringRequest stringRequest = new StringRequest(1,
                "https://server.example/app/get_patients.php",
                this::onPatientsReceived,
                this::onPatientsError) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //HTTP params
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // The patient list requested belongs to this doctor id.
                params.put("doc_id", "" + docId);
                return params;
            }
        };

        RequestApp requestApp = new RequestApp();
        requestApp.setAppContext(PatientSelect.this);
        RequestApp.getInstance();
        requestApp.addToRequestQueue(stringRequest);
    }

    //With this method the currently logged in doctor can logout.
    public void logout(View view) {

        // Same session reset as confirming an account change.
        clearSession();

        Intent intent = new Intent(PatientSelect.this, LoginScreen.class);

        startActivity(intent);

        finish();
    }

    //To modify the selected patient we will use this method.
    public void modifyPatient(View view) {
        int warningMessage;
        Intent intent = new Intent(PatientSelect.this, ModifyPatient.class);

        //We first check for connectivity
        if (new ConnectivityChecker().isConnected(this)) {
            //We check if a patient is selected
            if (patientSelected) {
                // Only the constructor is called; the instance is not kept.
                new PatientInfoLoader(selectedPatientId, PatientSelect.this, intent);
            } else {
                warningMessage = R.string.pat_not_selected;
                Toast.makeText(PatientSelect.this, warningMessage, Toast.LENGTH_SHORT).show();
            }
        } else {
            warningMessage = R.string.update_no_internet;
            Toast.makeText(PatientSelect.this, warningMessage, Toast.LENGTH_SHORT).show();
        }
    }

    //We use this method to add new patients
    public void newPatient(View view) {

        Intent intent = new Intent(PatientSelect.this, NewPatient.class);
        int patientsNumber = prefs.getInt("numberOfPatients", 0);
        // Both values default to 0 when absent. With no stored limit, adding a patient is always
        // refused.
        int patientsLimit = prefs.getInt("patientsLimit", 0);
        // The count comes from the last server patient list, so patients added offline since then
        // are not counted.
        if (patientsNumber < patientsLimit) {
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, R.string.patients_limit, Toast.LENGTH_SHORT).show();
        }
    }
}
