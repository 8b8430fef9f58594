/*
 * Posts one analysis record to the server's insert_into_ana_datetime endpoint. The constructor
 * stores each value as given. upload() builds a Volley StringRequest whose getParams() reads those
 * fields when the request is sent, then hands the request to RequestApp. The reply is parsed only
 * to log whether its "success" flag was true; nothing is returned to the caller, and errors are
 * only logged.
 */
package beltarix.biomech.upload;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import beltarix.biomech.Utility.RequestApp;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisUploader {

    /**
     * Every value is kept as the string passed in; none is checked, trimmed or converted here.
     */
    private String patientId, date, time, duration,
            type, phoneId, phoneName,
            osVersion, fileName, sectionId,
            testType, note, sectionDatetime;

    private  Context context;


    /**
     * Package-private, so only this package creates it. The parameter order differs from the field
     * order: context sits between testType and note.
     */
    AnalysisUploader(String patId, String date, String time, String duration,
                     String type, String phoneId, String phoneName,
                     String osVersion, String fileName, String sectionId,
                     String testType, Context context, String note, String sectionDatetime) {
        this.patientId = patId;
        this.date = date;
        this.time = time;
        this.duration = duration;
        this.type = type;
        this.phoneId = phoneId;
        this.phoneName = phoneName;
        this.osVersion = osVersion;
        this.fileName = fileName;
        this.context = context;
        this.sectionId = sectionId;
        this.testType = testType;
        this.note = note;
        this.sectionDatetime = sectionDatetime;
    }

    void upload() {
        String INSERT_ANALYSIS = "https://www.gait-server.example/Rehab/insert_into_ana_datetime.php";
        // Method 1 is Volley's POST, so the map from getParams() goes out as a form-encoded body
        // rather than in the URL.
        StringRequest request = new StringRequest(1, INSERT_ANALYSIS,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean; the catch below handles that case and also a body that is not
                        // JSON.
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            Log.e("INSERT_ANALYSIS", " has been uploaded");
                        } else {
                            Log.e("INSERT_ANALYSIS", "success false");
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        Log.e("INSERT_ANALYSIS", je.toString());
                    }
                },
                error -> Log.e("INSERT_ANALYSIS", "server resp: " + error )) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // String.valueOf turns a null field into the text "null". Fields put directly stay
                // null in the map.
                params.put("pat_id", String.valueOf(patientId));
                params.put("date", date);
                params.put("time", time);
                params.put("duration", duration);
                params.put("type", String.valueOf(type));
                params.put("phone_id", phoneId);
                params.put("phone_name", phoneName);
                params.put("os_version", osVersion);
                params.put("file_name", fileName);
                params.put("section_id", String.valueOf(sectionId));
                params.put("type_of_test", testType);
                params.put("note", note);
                params.put("section_datetime", sectionDatetime);
                return params;
            }
        };
        // The listeners above run later, when Volley delivers the response or the error for this
        // queued request.
        beltarix.biomech.Utility.RequestApp app = new beltarix.biomech.Utility.RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);
    }

}
