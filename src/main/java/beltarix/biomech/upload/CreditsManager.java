/*
 * Keeps the doctor's credit balance and exam charges in step with the server. fetchCredits asks
 * for the balance of the doctor id read at construction and stores it as "credits". When the reply
 * marks pay-per-exam, loadCreditsTable fetches the price table and storeCreditsTable rewrites the
 * local credits table. canAfford decides from the stored balance, and insertCredit sends one
 * charge; if the request fails, queueCredit appends the charge to a text run in preferences for a
 * later resend. Every network call is a Volley POST handled in callbacks after the calling method
 * has returned.
 */
package beltarix.biomech.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import beltarix.biomech.Utility.RequestApp;
import beltarix.biomech.database.DatabaseAccess;
import beltarix.biomech.database.PatientDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditsManager {

    private PatientDatabaseHelper database;
    private SharedPreferences preferences;
    private Context context;
    private int docId;
    private DatabaseAccess creditsTable;
    private int creditsResult;

    public CreditsManager(Context c) {
        context = c;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once here, so a docId saved later is not seen by this instance; 0 is used when none
        // is stored.
        docId = preferences.getInt("docId", 0);
    }

    /**
     * Always returns 0; the stored balance changes only later, in parseCredits.
     */
    public int fetchCredits() {

        String urlString = "https://www.server.example/api/get_credits.php";

        StringRequest request = new StringRequest(1, urlString,
                response -> parseCredits(response),
                error -> Log.e("server resp: ", "" + error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("doc_id", String.valueOf(docId));
                return params;
            }
        };

        RequestApp app = new RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);
        return 0;
    }

    // enough credits, or the daily limit is set and not yet reached
    public boolean canAfford(int CREDIT_COST, int daily_limit, int daily_counter) {

        // Example: with 3 stored credits and a cost of 5, a daily limit of 10 with a counter of 4
        // gives true. A counter of 10 gives false, and a limit of 0 gives false whatever the
        // counter. With 5 or more credits, the limits are not looked at.
        int credits = preferences.getInt("credits", 0);
        if ( credits >= CREDIT_COST)
            return true;
        else if (daily_limit==daily_counter || daily_limit==0)
            return false;
        else
            return true;
    }

    private void parseCredits(String response) {
        try {
            // The balance is stored before pay_per_exam is read. So a reply lacking pay_per_exam
            // still updates "credits" but leaves "is_pay_per_exam" as it was.
            int credits = new JSONObject(response).getInt("credits");
            preferences.edit().putInt("credits", credits).apply();
            if ( new JSONObject(response).getInt("pay_per_exam") == 1 ) {
                // Queued before the flag is written; the table arrives later through
                // storeCreditsTable.
                loadCreditsTable();
                preferences.edit().putBoolean("is_pay_per_exam", true).apply();
            } else {
               preferences.edit().putBoolean("is_pay_per_exam", false).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int insertCredit( final String doc_id,
                             final String pat_id,
                             final String credits_info_id,
                             final String credits_spent,
                             final String date_used,
                             final String time_used ) {
        // The reply arrives after the return: the caller gets 1 for a charge handed to the queue,
        // and a charge the server can't be reached for goes back to "creditsNotUploaded" itself.
        creditsResult = 1;
        String urlString = "https://www.server.example/api/insert_credit.php";

        StringRequest request = new StringRequest(1, urlString,
                response -> parseInsertResult(response),
                error -> queueCredit(doc_id, pat_id, credits_info_id, credits_spent, date_used, time_used)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("doc_id", doc_id);
                params.put("pat_id", pat_id);
                params.put("credits_info_id", credits_info_id);
                params.put("credits_spent", credits_spent);
                params.put("date_used", date_used);
                params.put("time_used", time_used);
                return params;
            }
        };

        RequestApp app = new RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);
        return creditsResult;
    }

    // Same run format as Utility.CreditsManager.storeCreditsForSend, sent again by SplashScreen.
    private void queueCredit(String... fields) {
        Log.e("INSERT_CREDIT", "queued again");
        // Example: fields a, b and c are joined as "aPARAMSPLITTERbPARAMSPLITTERc".
        String run = TextUtils.join("PARAMSPLITTER", fields);
        // When earlier charges are waiting, the new run is added after a CREDITSPLITTER. Otherwise
        // any old "creditsNotUploaded" text is replaced.
        if (preferences.getBoolean("leftover_credits", false))
            run = preferences.getString("creditsNotUploaded", "") + "CREDITSPLITTER" + run;
        // The text and the flag are written in one edit, so they are applied together.
        preferences.edit().putString("creditsNotUploaded", run).putBoolean("leftover_credits", true).apply();
    }

    private void parseInsertResult(String response) {

        try {
            // A success resets the stored "credits_spent" to 0. A false reply leaves it unchanged,
            // and a reply without "success" only prints the stack trace.
            boolean success = new JSONObject(response).getBoolean("success");
            if ( success ) {
                creditsResult = 1;
                preferences.edit().putInt("credits_spent", 0 ).apply();
            } else {
                creditsResult = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int loadCreditsTable() {

        // database is assigned only here, and storeCreditsTable uses it, so the table reply must
        // come through this method.
        creditsTable = new DatabaseAccess(context);
        database = new PatientDatabaseHelper(context);

        String urlString = "https://www.server.example/api/get_credits_table.php";

        StringRequest request = new StringRequest(1, urlString,
                response -> storeCreditsTable(response),
                error -> Log.e("server resp: ", "" + String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        RequestApp app = new RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);
        return 0;
    }

    private void storeCreditsTable(String response) {

        try {
            // Local rows are cleared before the reply is parsed. A reply without "credits_table"
            // therefore leaves the table empty, and a bad entry part-way through stops the loop
            // with only the earlier rows inserted.
            database.clearCredits();
            JSONArray all_credits = new JSONObject(response).getJSONArray("credits_table");

            for (int i = 0; i < all_credits.length(); i++) {
                String id = all_credits.getJSONObject(i).getString("id");
                String name = all_credits.getJSONObject(i).getString("name");
                String credit_cost = all_credits.getJSONObject(i).getString("credit_cost");
                String daily_limit = all_credits.getJSONObject(i).getString("daily_exam_limit");
                // Each entry's id, name, cost and daily_exam_limit are passed as strings, in that
                // order.
                creditsTable.insertCredit(id, name, credit_cost, daily_limit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
