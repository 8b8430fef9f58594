package beltarix.biomech.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import beltarix.biomech.Model.device.DateHelper;

/**
 * Each operation opens a fresh helper; insert methods close after use, while query methods leave
 * the database open so the returned cursor stays readable.
 */
public class DatabaseAccess {
    Context context;
    PatientDatabaseHelper helper;
    SQLiteDatabase database;

    public DatabaseAccess(Context context){
        this.context = context;
    }

    /**
     * Throws if called before openDatabase, because database is still null.
     */
    public void close(){
        database.close();
    }

    public long insertCredit(String credit_id, String credit_name, String credit_cost, String daily_exam_limit){
        ContentValues values = new ContentValues();
        values.put("credit_id", credit_id);
        values.put("credit_name", credit_name);
        values.put("credit_cost", credit_cost);
        values.put("daily_exam_limit", daily_exam_limit);
        long result = this.openDatabase().database.insert(
                "CreditsInfoTable",
                null,
                values);
        // Closed immediately because the result is a row ID, not a cursor that would still need
        // the connection.
        this.close();
        return result;
    }

    public long insertPatient(String patientID, String name, String surname,
                              String birthdate, int flag, String note,
                              String leg_length_L, String leg_length_R, String weight, String height){
        DateHelper dateHelper = new DateHelper();
        // The birth date is stored in the format produced by DateHelper from the context's
        // preference, not as passed in.
        String formatedBirthDate = dateHelper.convertDateByPreference(birthdate, this.context);
        ContentValues values = new ContentValues();
        values.put("patientID",patientID);
        values.put("name",name);
        values.put("surname", surname);
        values.put("birthDate",formatedBirthDate);
        values.put("flag", flag);
        values.put("note", note);
        values.put("leg_length_left", leg_length_L);
        values.put("leg_length_right", leg_length_R);
        values.put("weight", weight);
        values.put("height", height);
        long result = this.openDatabase().database.insert(
                "PatientTable",
                null,
                values);
        this.close();
        return result;
    }

    public long insertSession(String patientID, int session_joint, int session_walk){
        ContentValues values = new ContentValues();
        values.put("pat_id_sess", patientID);
        values.put("session_joint", session_joint);
        values.put("session_walk", session_walk);
        long result = this.openDatabase().database.insert(
                "SessionTable",
                null,
                values);
        this.close();
        return result;
    }

    /**
     * Creates a new helper on every call; returns this so calls can be chained as
     * openDatabase().database.
     */
    public DatabaseAccess openDatabase(){
        helper = new PatientDatabaseHelper(this.context, "PatientDB", null, 3);
        database = helper.getReadableDatabase();
        return this;
    }

    /**
     * Returns distinct patient IDs. The caller must close the cursor and then call close(), since
     * the database stays open.
     */
    public Cursor queryPatientIds(){
        this.openDatabase();
        final String PATIENT_TABLE = "PatientTable";
        final String PATIENT_ID = "patientID";

        Cursor cursor = database.query(
                true,   //if you want each row to be unique
                PATIENT_TABLE, //Table to query
                new String[]{PATIENT_ID}, //Columns to queried
                null, //Columns for the "where" clause
                null, //Values for the "where" clause
                null, //Group results
                null, //Filter results
                null, //Sorting order
                null //the limit of rows to be returned
        );

        return cursor;
    }

    /**
     * Returns every patient row unfiltered and in storage order; the database stays open until the
     * caller calls close().
     */
    public Cursor queryPatients(){

        final String COLUMN_ID = "_id";
        final String PATIENT_TABLE = "PatientTable";
        final String PATIENT_ID = "patientID";
        final String PATIENT_NAME = "name";
        final String PATIENT_SURNAME = "surname";
        final String PATIENT_BIRTHDATE = "birthDate";
        final String PATIENT_FLAG = "flag";
        final String PATIENT_NOTE = "note";
        final String LEG_LENGTH_LEFT = "leg_length_left";
        final String LEG_LENGTH_RIGHT = "leg_length_right";
        final String WEIGHT = "weight";
        final String HEIGHT = "height";

        this.openDatabase();

        Cursor cursor = database.query(
                PATIENT_TABLE, //Table to query
                new String[]{COLUMN_ID, PATIENT_ID, PATIENT_NAME, PATIENT_SURNAME, PATIENT_BIRTHDATE, PATIENT_FLAG,
                PATIENT_NOTE, LEG_LENGTH_LEFT, LEG_LENGTH_RIGHT, WEIGHT, HEIGHT}, //Columns to queried
                null, //Columns for the "where" clause
                null, //Values for the "where" clause
                null, //Group results
                null, //Filter results
                null //Sorting order
        );

        return cursor;
    }

    public Cursor querySessions(){

        final String COLUMN_ID = "_id";
        final String SESSION_TABLE = "SessionTable";
        final String SESSION_ID = "pat_id_sess";
        final String SESSION_JOINT = "session_joint";
        final String SESSION_WALK = "session_walk";

        this.openDatabase();

        Cursor cursor = database.query(
                SESSION_TABLE, //Table to query
                new String[]{COLUMN_ID, SESSION_ID, SESSION_JOINT, SESSION_WALK}, //Columns to queried
                null, //Columns for the "where" clause
                null, //Values for the "where" clause
                null, //Group results
                null, //Filter results
                null //Sorting order
        );

        return cursor;
    }

    /**
     * Distinct patient IDs that have sessions; duplicate session rows for one patient appear once.
     */
    public Cursor querySessionIds(){

        final String SESSION_TABLE = "SessionTable";
        final String SESSION_ID = "pat_id_sess";

        this.openDatabase();

        Cursor cursor = database.query(
                true, //if you want each row to be unique
                SESSION_TABLE, //Table to query
                new String[]{SESSION_ID}, //Columns to queried
                null, //Columns for the "where" clause
                null, //Values for the "where" clause
                null, //Group results
                null, //Filter results
                null, //Sorting order
                null //the limit of rows to be returned
        );

        return cursor;
    }

}
