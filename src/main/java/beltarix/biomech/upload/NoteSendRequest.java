/*
 * Posts one session note's five fields as form parameters through a Volley request and, on a
 * network error, appends them as one run to a queue kept in the default shared preferences. The
 * constructor only captures the fields; send builds the request and hands it to RequestApp, whose
 * error callback calls queueNote. queueNote reads and rewrites the same two preference entries, so
 * notes that fail one after another pile up in the order their errors arrive.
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

/**
 * Sends a session note. When the request fails the note goes back to the "notUploadedSessionNote"
 * queue, in the order SelectJoint writes it, for SplashScreen to send at the next start.
 */
public class NoteSendRequest {

    private Context context;
    private String sectionId, userId, note, testType, sectionDatetime;

    public NoteSendRequest(Context context, String sectionId, String userId, String note, String testType, String sectionDatetime) {
        this.context = context;
        this.sectionId = sectionId;
        this.userId = userId;
        this.note = note;
        this.testType = testType;
        this.sectionDatetime = sectionDatetime;
    }

    public void send() {
        String INSERT_NOTE = "https://www.gait-server.example/Rehab/insert_session_note.php";
        // Method 1 is Volley's POST, so getParams is sent as the form body; a successful response
        // is only logged.
        StringRequest request = new StringRequest(1, INSERT_NOTE,
                response -> Log.e("INSERT_NOTE", response),
                error -> queueNote()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("section_id", sectionId);
                params.put("user_id", userId);
                params.put("note", note);
                params.put("type_of_test", testType);
                params.put("section_datetime", sectionDatetime);
                return params;
            }
        };
        RequestApp app = new RequestApp();
        app.setAppContext(context);
        app.addToRequestQueue(request);
    }

    private void queueNote() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Fields are joined with PARAMSPLITTER in a fixed order, and a reader that splits the run
        // must take them back in that same order.
        String run = sectionId + "PARAMSPLITTER" + userId + "PARAMSPLITTER" + note + "PARAMSPLITTER" + testType + "PARAMSPLITTER" + sectionDatetime;
        // The flag decides whether a queue exists: the first failed note is stored alone, and a
        // later one becomes "old" + RUNSPLITTER + "new", so no empty run ever leads the string.
        if (prefs.getBoolean("leftoverNotes", false))
            run = prefs.getString("notUploadedSessionNote", "") + "RUNSPLITTER" + run;
        // The text and the flag are written in one edit, so the flag is never true without a
        // queue.
        prefs.edit().putString("notUploadedSessionNote", run).putBoolean("leftoverNotes", true).apply();
    }
}
