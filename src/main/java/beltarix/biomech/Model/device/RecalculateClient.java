/*
 * Queries a remote service with form POSTs about a named file and stores what the JSON replies
 * say. checkRecalculateDate records the "upload" flag and an analysis ID in the default shared
 * preferences; checkForDownload stores a filename and posts the outcome to
 * BluetoothState.uiHandler. uploadRecalculatedFile sends a filename with an ID and only logs the
 * reply. Every call returns at once; results arrive later through Volley callbacks, and each
 * request is queued through a new RequestApp whose app context is set first.
 */
package beltarix.biomech.Model.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import beltarix.biomech.Utility.BluetoothState;
import beltarix.biomech.Utility.RequestApp;

import org.json.JSONException;
import org.json.JSONObject;

public class RecalculateClient {
    private Context context;
    private SharedPreferences preferences;
    private String filename;
    /**
     * Shared by both error loggers and by the log for a reply whose success is false.
     */
    private String logTag = "CHECK_FOR_RECALCULATED_FILE";

    /**
     * Keeps the given context for queueing requests and reads preferences through the application
     * context; filename is sent with both instance requests.
     */
    public RecalculateClient(Context context, String filename) {
        this.context = context;

        this.filename = filename;

        preferences = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext());
    }

    /**
     * Parses the body afresh for each key. With success and upload true it stores ana_id under
     * "anaId_for_update" and sets "upload" true; with upload false it sets only "upload" false,
     * leaving any earlier ID in place.
     */
    private void handleDateCheckResponse(String response) {
        try {
            if (new JSONObject(response).getBoolean("success")) {
                if (new JSONObject(response).getBoolean("upload")) {
                    String ana_id = new JSONObject(response).getString("ana_id");
                    preferences.edit().putString("anaId_for_update", ana_id).apply();
                    preferences.edit().putBoolean("upload", true).apply();
                } else {
                    preferences.edit().putBoolean("upload", false).apply();
                }
            } else {
                // No preference changes here, so the previous "upload" value stands.
                Log.e(logTag, "checkDateForRecalculate success false! " + response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logErrorResponse(VolleyError error) {
        Log.e(logTag, "server resp: " + error);
    }

    /**
     * Static, so it takes the context itself; the reply is only logged and the stored preferences
     * are left untouched.
     */
    public static void uploadRecalculatedFile(String anaId, String filename, Context context) {
        // Method 1 is Volley's POST, so getParams supplies the form body; the "Content-Type" entry
        // travels as a form field like the others.
        StringRequest updateRequest = new StringRequest(
                1,
                "https://www.analysis-server.example/api/updateFileRecalculate.php",
                response -> {
                    try {
                        Log.e("UPDATE_ANALYSIS", new JSONObject(response).getBoolean("success")
                                ? "Recalculated file has been uploaded"
                                : "success false");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("UPDATE_ANALYSIS", e.toString());
                    }
                },
                error -> Log.e("INSERT_ANALYSIS", "server resp: " + String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("filename", filename);
                params.put("ana_id", anaId);
                return params;
            }
        };
        RequestApp request = new RequestApp();
        request.setAppContext(context);
        RequestApp.getInstance();
        request.addToRequestQueue(updateRequest);
    }

    /**
     * handleDateCheckResponse handles the reply later, so preferences change only after the server
     * answers.
     */
    public void checkRecalculateDate(String patientId) {
        StringRequest dateRequest = new StringRequest(
                1,
                "https://www.analysis-server.example/api/checkDateForRecalculateWithPatId.php",
                response -> handleDateCheckResponse(response),
                error -> logErrorResponse(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("pat_id", patientId);
                params.put("filename", filename);
                return params;
            }
        };
        RequestApp request = new RequestApp();
        request.setAppContext(context);
        RequestApp.getInstance();
        request.addToRequestQueue(dateRequest);
    }

    /**
     * Posts what 15 once the filename is stored, or 16 when success or download is false; both
     * carry arg1 36, arg2 -1 and an empty string. A JSONException posts nothing, so the UI gets no
     * message for a malformed body.
     */
    private void handleDownloadCheckResponse(String response) {
        Message msg;
        try {
            if (new JSONObject(response).getBoolean("success")) {
                if (new JSONObject(response).getBoolean("download")) {
                    String fileName = new JSONObject(response).getString("filename");
                    preferences.edit().putString("recalculatedFilename", fileName).apply();
                    // The filename is written before the message is built, so a receiver handling
                    // 15 can read "recalculatedFilename".
                    msg = BluetoothState.uiHandler.obtainMessage(15, 36, -1, "");
                } else {
                    msg = BluetoothState.uiHandler.obtainMessage(16, 36, -1, "");
                }
            } else {
                msg = BluetoothState.uiHandler.obtainMessage(16, 36, -1, "");
            }
            msg.sendToTarget();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A network failure is only logged; neither what 15 nor what 16 is posted.
     */
    private void logDownloadError(VolleyError error) {
        Log.e(logTag, "server resp: " + error);
    }

    /**
     * Sends only filename; handleDownloadCheckResponse turns the reply into a UI message.
     */
    public void checkForDownload() {
        StringRequest downloadRequest = new StringRequest(
                1,
                "https://www.analysis-server.example/api/checkForDownload.php",
                response -> handleDownloadCheckResponse(response),
                error -> logDownloadError(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("filename", filename);
                return params;
            }
        };
        RequestApp request = new RequestApp();
        request.setAppContext(context);
        RequestApp.getInstance();
        request.addToRequestQueue(downloadRequest);
    }
}
