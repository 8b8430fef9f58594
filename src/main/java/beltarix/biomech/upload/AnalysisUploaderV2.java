/*
 * Copies an ExamRecord's thirteen sent values into string fields at construction, so later
 * reassignment of the record's fields does not change what is posted. upload() then sends them as
 * POST form fields to the analysis endpoint. The outcome is only logged, under the tag
 * INSERT_ANALYSIS_v2.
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

/**
 * Builds the same analysis request as AnalysisUploader, but from an ExamRecord.
 */
class AnalysisUploaderV2 {

    private Context context;
    private String patientId, date, time, duration,
            type, phoneId, phoneName,
            osVersion, fileName, sectionId,
            testType, note, sectionDatetime;



    /**
     * studySession must be non-null, because every field is read from it. Several values are
     * renamed on the way: userId is sent as pat_id, examType as type, serialNumber as phone_id,
     * model as phone_name and sessionId as section_id.
     */
    AnalysisUploaderV2(Context context2, ExamRecord studySession) {
        context = context2;
        // filePath and folder are never sent.
        patientId = studySession.userId;
        date = studySession.date;
        time = studySession.time;
        duration = studySession.duration;
        type = studySession.examType;
        phoneId = studySession.serialNumber;
        phoneName = studySession.model;
        osVersion = studySession.osVersion;
        fileName = studySession.fileName;
        sectionId = studySession.sessionId;
        testType = studySession.testType;
        note = studySession.note;
        sectionDatetime = studySession.sectionDatetime;
    }


    void upload() {
        String INSERT_ANALYSIS = "https://www.gait-server.example/Rehab/insert_into_ana_datetime.php";
        // Method 1 is Volley's POST, so the parameter map is sent as a form body.
        StringRequest request = new StringRequest(1, INSERT_ANALYSIS,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply that is not JSON, or that lacks a boolean "success", throws
                        // JSONException; the catch below logs it.
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            Log.e("INSERT_ANALYSIS_v2", " has been uploaded");
                        } else {
                            Log.e("INSERT_ANALYSIS_v2", "success false");
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        Log.e("INSERT_ANALYSIS_v2", je.toString());
                    }
                },
                error -> Log.e("INSERT_ANALYSIS_v2", "server resp: " + error )) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // String.valueOf gives the text "null" for a null field. The other values are put
                // as they are.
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
        // The response and error lambdas run only after the queued request completes.
        beltarix.biomech.Utility.RequestApp app = new beltarix.biomech.Utility.RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);
    }

}
