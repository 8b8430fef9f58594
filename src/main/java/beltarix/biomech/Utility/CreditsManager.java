/*
 * Tracks exam credits for the stored user. The constructor reads spent credits, balance, the
 * pay-per-exam flag and the user id from default shared preferences. For a test type, loadCredits
 * reads the needed and per-test values from the database and that type's test count; it also
 * records the counter key that resetExpiredCredits updates, so it should run first. loadCredits
 * does nothing unless pay-per-exam is on. hasEnoughCredits defers to the upload CreditsManager,
 * while needsPayment compares the fields itself. storeCreditsForSend appends a record to a
 * preference string of credits waiting for upload.
 */
package beltarix.biomech.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import beltarix.biomech.database.PatientDatabaseHelper;

public class CreditsManager {
    private SharedPreferences preferences;
    private PatientDatabaseHelper dataHelper;
    private beltarix.biomech.upload.CreditsManager creditHelper;

    private int userId;
    public int creditsSpent;
    public int testCount;
    public int credits;
    public int creditsNeeded;
    public int creditsPerTest;
    public boolean isPayPerExam;

    /**
     * The constants cover types 1 to 4; getTestCount also accepts "5" for treadmill tests.
     */
    public final String TYPE_STATIC = "1";
    public final String TYPE_DYNAMIC = "2";
    public final String TYPE_WALK = "3";
    public final String TYPE_INSOLE = "4";

    private String currentTestKey = "";

    public CreditsManager(Context context, PatientDatabaseHelper dataHelper) {
        this.dataHelper = dataHelper;
        creditHelper = new beltarix.biomech.upload.CreditsManager(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        creditsSpent = preferences.getInt("credits_spent",0);
        credits = preferences.getInt("credits",0);

        isPayPerExam = preferences.getBoolean("is_pay_per_exam", false);
        userId = preferences.getInt("userId",-1);

        Log.e("isPayForExam", isPayPerExam + "");
    }

    /**
     * Compares the date part of the stored timestamp with today's date as strings. Both use
     * zero-padded year-month-day order, so string order is calendar order. A missing timestamp
     * counts as not expired.
     */
    private boolean isDateExpired (String userId) {
        String oldDateString = dataHelper.getTimestamp(userId);
        if (oldDateString == null) return false;
        String currentDateString = getCurrentDate().split(" ")[0];
        int currentDay = Integer.parseInt(currentDateString.split("-")[2]); // day
        int currentMonth = Integer.parseInt(currentDateString.split("-")[1]); // month
        oldDateString = oldDateString.split(" ")[0];
        int oldDay = Integer.parseInt(oldDateString.split("-")[2]); // day
        int oldMonth = Integer.parseInt(oldDateString.split("-")[1]); // month
        return oldDateString.compareTo(currentDateString) < 0;
    }

    private int getTestCount(String param){
        int result = 0;
        // An unknown type returns 0 and leaves currentTestKey unchanged, so a later reset would
        // use the previous key, or "" if none was set.
        switch (param) {
            case "1":
                result = Integer.parseInt(dataHelper.getStaticTestCount(String.valueOf(userId)));
                currentTestKey = "num_of_static_tests";
                break;
            case "2":
                result = Integer.parseInt(dataHelper.getDynamicTestCount(String.valueOf(userId)));
                currentTestKey = "num_of_dynamic_tests";
                break;
            case "3":
                result = Integer.parseInt(dataHelper.getWalkTestCount(String.valueOf(userId)));
                currentTestKey = "num_of_walk_tests";
                break;
            case "4":
                result = Integer.parseInt(dataHelper.getInsoleTestCount(String.valueOf(userId)));
                currentTestKey = "num_of_insole_tests";
                break;
            case "5":
                result = Integer.parseInt(dataHelper.getTreadmillTestCount(String.valueOf(userId)));
                currentTestKey = "num_of_treadmill_tests";
                break;
        }
        return result;
    }

    public String getCurrentDate()
    {
        Time now = new Time();
        now.setToNow();

        // Produces year-month-day and hour:minute:second joined by a space; the split(" ") calls
        // elsewhere rely on that space.
        return now.format("%Y-%m-%d %H:%M:%S");

    }

    public boolean hasEnoughCredits() {
        return creditHelper.canAfford(creditsNeeded, testCount, creditsPerTest);
    }

    public boolean needsPayment() {
        // True only when pay-per-exam is on, the count equals the per-test value and the balance
        // is short. For example, per-test 5, count 5, credits 2 and needed 3 give true.
        return isPayPerExam && testCount == creditsPerTest && credits < creditsNeeded;
    }

    public void loadCredits(String param) {
        if (isPayPerExam) {
            // The first element is the credits needed and the second the per-test value; a
            // non-numeric value makes parseInt throw NumberFormatException.
            String[] info = dataHelper.getCreditInfo(param);
            creditsNeeded = Integer.parseInt(info[0]);
            creditsPerTest = Integer.parseInt(info[1]);
            testCount = getTestCount(param);
        }
    }

    public void resetExpiredCredits() {
        if (isDateExpired(String.valueOf(userId))) {
            // Resets the counter named by currentTestKey to 0, stores the current time as its
            // timestamp, and clears the in-memory count.
            dataHelper.updateTestsDone(currentTestKey, "timestamp", String.valueOf(userId), 0, getCurrentDate());
            testCount = 0;
        }
    }

    /**
     * Each record is docId, userId, type, credits spent, date and time, joined by PARAMSPLITTER,
     * and records are joined by CREDITSPLITTER. The timestamp must contain a space, or split("
     * ")[1] throws ArrayIndexOutOfBoundsException.
     */
    public void storeCreditsForSend(String creditsType, int creditsSpent, String timestamp) {
        Log.e("CreditsValues", "storeCreditsForSend");

        String finalString;
        SharedPreferences.Editor editor;

        // Once a record is pending, the new record is appended after a CREDITSPLITTER to the
        // existing string.
        if(preferences.getBoolean("leftover_credits", false)) {
            finalString = ""
                    + preferences.getString("creditsNotUploaded", "")
                    + "CREDITSPLITTER" + preferences.getInt("docId", 0)
                    + "PARAMSPLITTER" + preferences.getInt("userId", -1)
                    + "PARAMSPLITTER" + creditsType
                    + "PARAMSPLITTER" + creditsSpent
                    + "PARAMSPLITTER" + timestamp.split(" ")[0]
                    + "PARAMSPLITTER" + timestamp.split(" ")[1];
            editor = preferences.edit().putString("creditsNotUploaded", finalString);
        }
        else {
            finalString = ""
                    + preferences.getInt("docId", 0) + "PARAMSPLITTER"
                    + preferences.getInt("userId", -1) + "PARAMSPLITTER"
                    + creditsType + "PARAMSPLITTER" + creditsSpent
                    + "PARAMSPLITTER" + timestamp.split(" ")[0]
                    + "PARAMSPLITTER" + timestamp.split(" ")[1];
            // The first record is stored and the leftover flag is then set, so the next call takes
            // the append branch.
            preferences.edit().putString("creditsNotUploaded", finalString).apply();
            editor = preferences.edit().putBoolean("leftover_credits", true);
        }
        editor.apply();
    }
}
