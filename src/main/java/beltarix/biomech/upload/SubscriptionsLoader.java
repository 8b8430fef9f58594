/*
 * Loads which protocols a doctor has subscribed to, and the patient limit, and stores them as
 * flags in the default preferences. The constructor queues the request at once, so creating an
 * instance starts a network call; saveSubscriptions runs later, on the reply.
 */
package beltarix.biomech.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import beltarix.biomech.Utility.RequestApp;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsLoader {

    private Context context;
    private int doctorId;
    private SharedPreferences preferences;

    public SubscriptionsLoader(Context c, int doc) {
        context = c;
        doctorId = doc;
        // Through the application context, this is the same default preferences file whichever
        // context is passed.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // fetchSubscriptions is public, so callers can repeat the request; each successful reply
        // overwrites the stored flags.
        fetchSubscriptions();
    }

    public void fetchSubscriptions() {

        String urlString = "https://www.server.example/api/doctor_owns_protocol_subscriptions.php";

        // Sent as a POST (method 1) with doctor_id as the doctor's data field. Errors are only
        // logged, so the stored flags keep their last values.
        StringRequest request = new StringRequest(1, urlString,
                response -> saveSubscriptions(response),
                error -> Log.e("server resp: ", "" + String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("doctor_id", String.valueOf(doctorId));
                return params;
            }
        };

        RequestApp app = new RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);
    }

    private void saveSubscriptions(String response) {

        try {
            // If "success" or any of the five values is missing, the parse throws before any
            // write, leaving the earlier flags as they were.
            boolean success = new JSONObject(response).getBoolean("success");

            if ( success ) {
                int Joint = new JSONObject(response).getInt("joint");
                int Walk = new JSONObject(response).getInt("walk");
                int Insol = new JSONObject(response).getInt("insol");
                int Platform = new JSONObject(response).getInt("platform");
                int PatientsLimit = new JSONObject(response).getInt("patients_limit");
                // Only the value 1 sets a flag to true; 0 or any other number stores false.
                if (Joint == 1)
                    preferences.edit().putBoolean("ownsJoint", true).apply();
                else
                    preferences.edit().putBoolean("ownsJoint", false).apply();
                if (Walk == 1)
                    preferences.edit().putBoolean("ownsWalk", true).apply();
                else
                    preferences.edit().putBoolean("ownsWalk", false).apply();
                if (Insol == 1)
                    preferences.edit().putBoolean("ownsInsol", true).apply();
                else
                    preferences.edit().putBoolean("ownsInsol", false).apply();
                if (Platform == 1)
                    preferences.edit().putBoolean("ownsPlatform", true).apply();
                else
                    preferences.edit().putBoolean("ownsPlatform", false).apply();
                // The limit is stored exactly as received from the reply.
                preferences.edit().putInt("patientsLimit", PatientsLimit).apply();
            } else {
                //success false
                Log.e("Owns protocol", "success false! ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
