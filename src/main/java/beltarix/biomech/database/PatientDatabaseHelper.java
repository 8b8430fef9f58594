/*
 * Keeps the SQLite schema for the patient database and answers per-patient queries against it.
 * onCreate builds PatientTable, SessionTable, CreditsInfoTable and NumberOfTestsDone for a fresh
 * file, and onUpgrade brings a version 1 or 2 file up to the same four tables. Each count getter
 * calls hasTestsRecorded first and queries NumberOfTestsDone only when a row exists; otherwise it
 * falls back to "0", or to null for the timestamp. insertTestsDone adds a counter row and
 * updateTestsDone rewrites chosen columns of a patient's rows. clearPatients and clearCredits
 * empty their tables and close the connection.
 */
package beltarix.biomech.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PatientDatabaseHelper extends SQLiteOpenHelper {

    String prefix = "";
    private String[] cachedNames = new String[0];

    //SQL statements that alter PatientTable by adding
    //the test counter and timestamp columns
    private final String addStaticTestsSql = "ALTER TABLE " +
            "PatientTable ADD " + "num_of_static_tests " + "INTEGER DEFAULT 0";

    /**
     * Like the statement above, each ALTER here adds one counter column to PatientTable with
     * DEFAULT 0, so patient rows that already exist read 0 for it after an upgrade.
     */
    private final String addDynamicTestsSql = "ALTER TABLE " +
            "PatientTable ADD " + "num_of_dynamic_tests " + "INTEGER DEFAULT 0";

    private final String addWalkTestsSql = "ALTER TABLE " +
            "PatientTable ADD " + "num_of_walk_tests " + "INTEGER DEFAULT 0";

    private final String addInsoleTestsSql = "ALTER TABLE " +
            "PatientTable ADD " + "num_of_insole_tests " + "INTEGER DEFAULT 0";

    private final String addTreadmillTestsSql = "ALTER TABLE " +
            "PatientTable ADD " + "num_of_treadmill_tests " + "INTEGER DEFAULT 0";

    private final String addJointTestsSql = "ALTER TABLE " +
            "PatientTable ADD " + "num_of_joint_tests " + "INTEGER DEFAULT 0";

    /**
     * This column has no default, so existing PatientTable rows hold NULL for it after the ALTER
     * runs.
     */
    private final String addTimestampSql = "ALTER TABLE " +
            "PatientTable ADD " + "timestamp " + "text ";


    /**
     * Uses the same name "PatientDB" and version 3 that DatabaseAccess.openDatabase passes, so
     * both constructors reach the same file and the same upgrade path.
     */
    public PatientDatabaseHelper(Context context){
        super(context, "PatientDB", null, 3);
    }

    public PatientDatabaseHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory,
                                 int version){
        // SQLiteOpenHelper compares this version with the version stored in the file and calls
        // onCreate or onUpgrade when the database is first opened.
        super(context,name,factory,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // PatientTable as created here has no test-counter or timestamp columns; only
        // addMissingColumns on the upgrade path adds those.
        String sqlPatientTable = "create table PatientTable " +
                "(_id integer primary key autoincrement, "+
                "patientID text not null, "+
                "name text not null, "+
                "surname text not null, "+
                "birthDate text not null, "+
                "flag INTEGER DEFAULT 0, "+
                "note text not null, "+
                "leg_length_left text not null, "+
                "leg_length_right text not null, "+
                "weight text not null, "+
                "height text not null ) ";
        db.execSQL(sqlPatientTable);
        // pat_id_sess holds the patient's text ID, and no foreign key links it to PatientTable.
        String sqlSessionTable = "create table SessionTable " +
                "(_id integer primary key autoincrement, "+
                "pat_id_sess text not null, "+
                "session_joint INTEGER DEFAULT 0, "+
                "session_walk INTEGER DEFAULT 0 ) ";
        db.execSQL(sqlSessionTable);
        // credit_id is declared INTEGER while DatabaseAccess.insertCredit passes strings; SQLite's
        // column affinity stores numeric text as integers.
        String sqlCreditsTable = "create table CreditsInfoTable " +
                "(_id integer primary key autoincrement, "+
                "credit_id INTEGER DEFAULT 0, "+
                "credit_name text not null, "+
                "credit_cost INTEGER DEFAULT 0, "+
                "daily_exam_limit INTEGER DEFAULT 0 ) ";
        db.execSQL(sqlCreditsTable);
        // patientID is not unique here, so the schema allows more than one counter row per
        // patient, and timestamp is NOT NULL, so every insert must supply one.
        String sqlNumberOfTestsDoneTable = "create table NumberOfTestsDone " +
                "(_id integer primary key autoincrement, "+
                "patientID text not null, "+
                "num_of_static_tests INTEGER DEFAULT 0, "+
                "num_of_dynamic_tests INTEGER DEFAULT 0, "+
                "num_of_walk_tests INTEGER DEFAULT 0, "+
                "num_of_insole_tests INTEGER DEFAULT 0, "+
                "num_of_treadmill_tests INTEGER DEFAULT 0, "+
                "num_of_joint_tests INTEGER DEFAULT 0, "+
                "timestamp text not null ) ";
        db.execSQL(sqlNumberOfTestsDoneTable);
    }

    /**
     * Example: a version 1 file reaching version 3 runs only the first branch, and a version 2
     * file runs only the second because 2 fails the < 2 test.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Dropping first discards any rows these tables held and lets the create statements
            // below run without a "table already exists" error.
            db.execSQL("DROP TABLE IF EXISTS SessionTable");
            db.execSQL("DROP TABLE IF EXISTS CreditsInfoTable");

            // SQLite rejects ADD for a column name that already exists, so this path expects a
            // PatientTable that lacks all seven columns.
            addMissingColumns(db);

            String sqlSessionTable = "create table SessionTable " +
                    "(_id integer primary key autoincrement, " +
                    "pat_id_sess text not null, " +
                    "session_joint INTEGER DEFAULT 0, " +
                    "session_walk INTEGER DEFAULT 0 ) ";
            db.execSQL(sqlSessionTable);
            String sqlCreditsTable = "create table CreditsInfoTable " +
                    "(_id integer primary key autoincrement, " +
                    "credit_id INTEGER DEFAULT 0, " +
                    "credit_name text not null, " +
                    "credit_cost INTEGER DEFAULT 0, " +
                    "daily_exam_limit INTEGER DEFAULT 0 ) ";
            db.execSQL(sqlCreditsTable);
            // A version 1 file never had NumberOfTestsDone, so it is only created here and not
            // dropped.
            String sqlNumberOfTestsDoneTable = "create table NumberOfTestsDone " +
                    "(_id integer primary key autoincrement, " +
                    "patientID text not null, " +
                    "num_of_static_tests INTEGER DEFAULT 0, " +
                    "num_of_dynamic_tests INTEGER DEFAULT 0, " +
                    "num_of_walk_tests INTEGER DEFAULT 0, " +
                    "num_of_insole_tests INTEGER DEFAULT 0, " +
                    "num_of_treadmill_tests INTEGER DEFAULT 0, " +
                    "num_of_joint_tests INTEGER DEFAULT 0, " +
                    "timestamp text not null ) ";
            db.execSQL(sqlNumberOfTestsDoneTable);
        }

        // A version 2 file already has SessionTable and CreditsInfoTable, so their rows are kept
        // and only the counter table is added.
        if(oldVersion == 2){
            //not yet created, create NumberOfTestsDone table
            String numberOfTestsDoneTable = "create table NumberOfTestsDone " +
                    "(_id integer primary key autoincrement, "+
                    "patientID text not null, "+
                    "num_of_static_tests INTEGER DEFAULT 0, "+
                    "num_of_dynamic_tests INTEGER DEFAULT 0, "+
                    "num_of_walk_tests INTEGER DEFAULT 0, "+
                    "num_of_insole_tests INTEGER DEFAULT 0, "+
                    "num_of_treadmill_tests INTEGER DEFAULT 0, "+
                    "num_of_joint_tests INTEGER DEFAULT 0, "+
                    "timestamp text not null ) ";
            db.execSQL(numberOfTestsDoneTable);
        }
    }

    /**
     * Runs the seven ALTER statements in sequence; if one throws, the remaining ones are skipped
     * and the exception leaves onUpgrade.
     */
    private void addMissingColumns(SQLiteDatabase db) {
        db.execSQL(addStaticTestsSql);
        db.execSQL(addDynamicTestsSql);
        db.execSQL(addWalkTestsSql);
        db.execSQL(addInsoleTestsSql);
        db.execSQL(addTreadmillTestsSql);
        db.execSQL(addJointTestsSql);
        db.execSQL(addTimestampSql);
    }

    /**
     * Counts every matching row, so duplicate rows still give true. The "" + PatientID
     * concatenation turns a null id into the text "null" rather than a null bind argument.
     */
    public boolean hasTestsRecorded(String PatientID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM NumberOfTestsDone WHERE patientID = ?";
        Cursor cursor = db.rawQuery(query, new String[]{"" + PatientID});
        int cursorCount = cursor.getCount();
        cursor.close();

        return cursorCount > 0;
    }

    /**
     * Runs two separate queries on the same credit_id and returns {credit_cost, daily_exam_limit};
     * getString renders the INTEGER values as text, so a stored 5 comes back as "5". The result of
     * moveToFirst is not checked, so the id must exist in CreditsInfoTable.
     */
    public String[] getCreditInfo(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT credit_cost FROM CreditsInfoTable WHERE credit_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{"" + id});
        cursor.moveToFirst();
        String creditCost = cursor.getString(0);
        cursor.close();
        query = "SELECT daily_exam_limit FROM CreditsInfoTable WHERE credit_id = ?";
        cursor = db.rawQuery(query, new String[]{"" + id});
        cursor.moveToFirst();
        String dailyExamLimit = cursor.getString(0);
        cursor.close();
        String[] creditCostDailyLimit = new String[2];
        creditCostDailyLimit[0] = creditCost;
        creditCostDailyLimit[1] = dailyExamLimit;
        return creditCostDailyLimit;
    }

    /**
     * Returns num_of_dynamic_tests as text. The hasTestsRecorded check decides between the default
     * "0" and a lookup, which costs two queries when a row exists.
     */
    public String getDynamicTestCount(String PatientID){
        String query;
        SQLiteDatabase db = this.getReadableDatabase();
        String result = "0";  // Default value when no tests are recorded

        if(hasTestsRecorded(PatientID)){
            query = "SELECT num_of_dynamic_tests FROM NumberOfTestsDone WHERE patientID = ?";
            Cursor cursor = db.rawQuery(query, new String[]{"" + PatientID});

            if (cursor.moveToFirst()) {
                // Assuming there's only one row that matches the patientID for simplicity
                result = cursor.getString(0);  // Get the first column of the row
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Same steps as getDynamicTestCount, reading num_of_insole_tests.
     */
    public String getInsoleTestCount(String PatientID){
        String query;
        SQLiteDatabase db = this.getReadableDatabase();
        String result = "0";  // Default value when no tests are recorded

        if(hasTestsRecorded(PatientID)){
            query = "SELECT num_of_insole_tests FROM NumberOfTestsDone WHERE patientID = ?";
            Cursor cursor = db.rawQuery(query, new String[]{"" + PatientID});

            if (cursor.moveToFirst()) {
                // Assuming there's only one row that matches the patientID for simplicity
                result = cursor.getString(0);  // Get the first column of the row
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Same steps as getDynamicTestCount, reading num_of_static_tests.
     */
    public String getStaticTestCount(String PatientID){
        String query;
        SQLiteDatabase db = this.getReadableDatabase();
        String result = "0";  // Default value when no tests are recorded

        if(hasTestsRecorded(PatientID)){
            query = "SELECT num_of_static_tests FROM NumberOfTestsDone WHERE patientID = ?";
            Cursor cursor = db.rawQuery(query, new String[]{"" + PatientID});

            if (cursor.moveToFirst()) {
                // Assuming there's only one row that matches the patientID for simplicity
                result = cursor.getString(0);  // Get the first column of the row
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Unlike the counter getters, this one falls back to null, so callers must handle a patient
     * without a counter row.
     */
    public String getTimestamp(String PatientID){
        String query;
        SQLiteDatabase db = this.getReadableDatabase();
        String result = null;  // Default value when no tests are recorded

        if(hasTestsRecorded(PatientID)){
            query = "SELECT timestamp FROM NumberOfTestsDone WHERE patientID = ?";
            Cursor cursor = db.rawQuery(query, new String[]{"" + PatientID});

            if (cursor.moveToFirst()) {
                // Assuming there's only one row that matches the patientID for simplicity
                result = cursor.getString(0);  // Get the first column of the row
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Same steps as getDynamicTestCount, reading num_of_treadmill_tests.
     */
    public String getTreadmillTestCount(String PatientID){
        String query;
        SQLiteDatabase db = this.getReadableDatabase();
        String result = "0";  // Default value when no tests are recorded

        if(hasTestsRecorded(PatientID)){
            query = "SELECT num_of_treadmill_tests FROM NumberOfTestsDone WHERE patientID = ?";
            Cursor cursor = db.rawQuery(query, new String[]{"" + PatientID});

            if (cursor.moveToFirst()) {
                // Assuming there's only one row that matches the patientID for simplicity
                result = cursor.getString(0);  // Get the first column of the row
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Same steps as getDynamicTestCount, reading num_of_walk_tests.
     */
    public String getWalkTestCount(String PatientID){
        String query;
        SQLiteDatabase db = this.getReadableDatabase();
        String result = "0";  // Default value when no tests are recorded

        if(hasTestsRecorded(PatientID)){
            query = "SELECT num_of_walk_tests FROM NumberOfTestsDone WHERE patientID = ?";
            Cursor cursor = db.rawQuery(query, new String[]{"" + PatientID});

            if (cursor.moveToFirst()) {
                // Assuming there's only one row that matches the patientID for simplicity
                result = cursor.getString(0);  // Get the first column of the row
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Reads session_joint from SessionTable rather than NumberOfTestsDone and returns it as an
     * int; with no matching row the result stays 0, and with several rows only the first is read.
     */
    public int getJointSessionCount(String PatientID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery("Select session_joint FROM SessionTable WHERE pat_id_sess = ?", new String[]{""+ PatientID});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The query selects only session_joint, so this name lookup yields index 0.
                int columnIndex = cursor.getColumnIndex("session_joint");
                count = cursor.getInt(columnIndex); // Directly get the integer value
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /**
     * Every counter arrives as a string and is stored in an INTEGER column. Each call adds a new
     * row even when hasTestsRecorded already returns true. Returns the new row ID, or -1 if SQLite
     * rejects the insert.
     */
    public long insertTestsDone(String patientID, String num_of_static_tests, String num_of_dynamic_tests, String num_of_walk_tests,
                                String num_of_insole_tests, String num_of_treadmill_tests, String num_of_joint_tests, String timestamp){
        ContentValues values = new ContentValues();
        values.put("patientID", patientID);
        values.put("num_of_static_tests", num_of_static_tests);
        values.put("num_of_dynamic_tests", num_of_dynamic_tests);
        values.put("num_of_walk_tests", num_of_walk_tests);
        values.put("num_of_insole_tests", num_of_insole_tests);
        values.put("num_of_treadmill_tests", num_of_treadmill_tests);
        values.put("num_of_joint_tests", num_of_joint_tests);
        values.put("timestamp", timestamp);
        long result = this.getReadableDatabase().insert(
                "NumberOfTestsDone",
                null,
                values);
        return result;
    }

    /**
     * A delete with a null where clause removes every patient row; SessionTable and
     * NumberOfTestsDone keep theirs.
     */
    public void clearPatients(){
        SQLiteDatabase db_patient = this.getWritableDatabase();
        db_patient.delete("PatientTable", null, null);
        db_patient.close();
    }

    /**
     * Removes every CreditsInfoTable row the same way and then closes the connection.
     */
    public void clearCredits(){
        SQLiteDatabase db_patient = this.getWritableDatabase();
        db_patient.delete("CreditsInfoTable", null, null);
        db_patient.close();
    }

    /**
     * window and timestamp are column names, not values. For example, ("num_of_walk_tests",
     * "timestamp", "P1", 4, d) sets num_of_walk_tests to 4 and timestamp to d on every row whose
     * patientID is "P1". If no row matches, nothing changes and no row is added.
     */
    public void updateTestsDone(String window, String timestamp, String patientID, int storedValue, String newDate){
        SQLiteDatabase db_patient = this.getReadableDatabase();
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put(window, storedValue);
        contentValues1.put(timestamp, newDate);
        db_patient.update("NumberOfTestsDone", contentValues1, "patientID =?", new String[] {patientID});
    }
}
