package beltarix.biomech.PatientList;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import beltarix.biomech.Utility.RequestApp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods for getting information about a patient.
 */
@SuppressWarnings("CanBeFinal")
class PatientInfoLoader {

    private int patientId;
    private Context context;
    private Intent intent;

    /**
     * The request is sent from the constructor, so creating a loader is enough to fetch the record
     * and, on success, switch activity; there is no separate start call.
     */
    PatientInfoLoader(int p, Context c, Intent itn) {
        this.patientId = p;
        this.context = c;
        this.intent = itn;
        requestPatientInfo();
    }

    /**
     * Retrieves patient data from the server.
     * Registers callback for when data is retrieved.
     */
    private void requestPatientInfo() {
        // Volley calls both listeners on the main thread after the queue delivers the response, so
        // the work in onPatientInfoReceived runs after the constructor has returned.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.patient-records.example/Biomech/get_patient_info.php",
                response -> onPatientInfoReceived(response),
                error -> Log.e("server resp: ", "" + String.valueOf(error))
        ) {

            @Override
            protected Map<String, String> getParams() {

                // These pairs are sent as the form body of the POST; "Content-Type" travels as an
                // ordinary form field here, not as an HTTP header.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("pat_id", String.valueOf(patientId));

                return params;
            }

        };

        //creating a requestQueue
        RequestApp requestApp = new RequestApp();
        // The context must be set before the request is queued, since the queue is built from it.
        requestApp.setAppContext(context);
        RequestApp.getInstance();
        requestApp.addToRequestQueue(stringRequest);
    }

    /**
     * Executes upon receiving response to patient info request.
     * Stores received patient data in static fields.
     * Starts the activity of the given intent and then closes Patient Select Activity.
     *
     * @param response data received from server
     */
    private void onPatientInfoReceived(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            JSONArray dataArray = obj.getJSONArray("patient");
            // Each entry overwrites the same static fields, so with several entries the last one
            // wins; with an empty array nothing is stored but the next activity is still started.
            for (int i = 0; i < dataArray.length(); i++) {
                storePatientFields(dataArray, i);
            }
            // The cast below requires the context passed in to be a PatientSelect; any other
            // context throws ClassCastException, which the catch only logs, after startActivity
            // has already run.
            context.startActivity(intent);
            ((PatientSelect) context).finish();

        } catch (Exception e) {
            // A malformed response or a missing "patient" array lands here, and then the next
            // activity is not started.
            Log.e("CatchGetPatInfo: ", e.toString());
        }
    }

    /**
     * Stores received patient info in static fields of {@link PatientRecord} class.
     *
     * @param dataArray  contains data received from server
     * @param i          index of the entry in dataArray
     */
    private void storePatientFields(JSONArray dataArray, int i) {
        // A missing key stops at that field and is passed on to the caller, which then does not
        // start the next activity.
        try {
            // getString converts non-string JSON values such as numbers to text, so numeric
            // measurements are stored as strings.
            PatientRecord.name = dataArray.getJSONObject(i).getString("name");
            PatientRecord.surname = dataArray.getJSONObject(i).getString("surname");
            PatientRecord.birthDate = dataArray.getJSONObject(i).getString("birth_date");
            PatientRecord.address = dataArray.getJSONObject(i).getString("address");
            PatientRecord.city = dataArray.getJSONObject(i).getString("city");
            PatientRecord.region = dataArray.getJSONObject(i).getString("region");
            PatientRecord.postalCode = dataArray.getJSONObject(i).getString("postal_code");
            PatientRecord.country = dataArray.getJSONObject(i).getString("country");
            PatientRecord.phone = dataArray.getJSONObject(i).getString("phone");
            PatientRecord.mobilePhone = dataArray.getJSONObject(i).getString("mobile_phone");
            PatientRecord.gender = dataArray.getJSONObject(i).getString("gender");
            PatientRecord.pathology = dataArray.getJSONObject(i).getString("pathology");
            PatientRecord.weight = dataArray.getJSONObject(i).getString("weight");
            PatientRecord.email = dataArray.getJSONObject(i).getString("email");
            PatientRecord.fax = dataArray.getJSONObject(i).getString("fax");
            PatientRecord.profession = dataArray.getJSONObject(i).getString("profession");
            PatientRecord.birthPlace = dataArray.getJSONObject(i).getString("birth_place");
            PatientRecord.height = dataArray.getJSONObject(i).getString("height");
            PatientRecord.leftFootLength = dataArray.getJSONObject(i).getString("left_foot_length");
            PatientRecord.rightFootLength = dataArray.getJSONObject(i).getString("right_foot_length");
            PatientRecord.leftArmLength = dataArray.getJSONObject(i).getString("left_arm_length");
            PatientRecord.rightArmLength = dataArray.getJSONObject(i).getString("right_arm_length");
            PatientRecord.leftLegLength = dataArray.getJSONObject(i).getString("left_leg_length");
            PatientRecord.rightLegLength = dataArray.getJSONObject(i).getString("right_leg_length");
            PatientRecord.leftForearmLength = dataArray.getJSONObject(i).getString("left_forearm_length");
            PatientRecord.rightForearmLength = dataArray.getJSONObject(i).getString("right_forearm_length");
            PatientRecord.leftKneeAnkleLength = dataArray.getJSONObject(i).getString("left_knee_ankle_length");
            PatientRecord.rightKneeAnkleLength = dataArray.getJSONObject(i).getString("right_knee_ankle_length");
            PatientRecord.note = dataArray.getJSONObject(i).getString("note");

        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
