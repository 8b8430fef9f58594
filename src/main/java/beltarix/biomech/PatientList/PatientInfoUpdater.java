/*
 * Sends an edited patient record to the server as a form-encoded POST and tells the user the
 * result with a toast. The values come from the static fields of PatientRecord, so those fields
 * must already hold the patient's data before sendPatientUpdate is called. Volley reads them
 * through getParams when it builds the request body, so they are taken at that point, not when the
 * request object is created. The server's JSON reply is read for a boolean "success" key, which
 * picks the success or failure toast. Errors are only written to the log.
 */
package beltarix.biomech.PatientList;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import beltarix.biomech.R;
import beltarix.biomech.Utility.RequestApp;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Sending patient information update to database.
 */
public class PatientInfoUpdater {

    /**
     * Sent as "pat_id" so the server knows which patient row to update.
     */
    private int patientId;
    /**
     * Used both for the request queue and for showing the result toasts.
     */
    Context context;

    public PatientInfoUpdater(int patientId, Context context) {
        this.patientId = patientId;
        this.context = context;
    }

    /**
     * Returns at once; the request runs asynchronously, and its outcome is seen only as a toast or
     * a log entry.
     */
    public void sendPatientUpdate() {

        // creating string request to update patient info on the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.patient-records.example/Biomech/update_patient_info.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            // A reply that is not JSON, or that lacks a "success" key, throws
                            // JSONException; the catch below only logs it, so the user sees no
                            // toast in that case.
                            obj = new JSONObject(response);
                            Toast toast;
                            if (obj.getBoolean("success")) { // server reports whether the update succeeded
                                Log.e("UpdatePatientInfo", " success");
                                toast = Toast.makeText(context, R.string.pat_update_succ, Toast.LENGTH_SHORT);
                            } else {
                                Log.e("UpdatePatientInfo", " NOT success");
                                toast = Toast.makeText(context, R.string.pat_update_not_succ, Toast.LENGTH_SHORT);
                            }
                            toast.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("catchUpdate", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are logged only; the user gets no feedback.
                        Log.e("server resp: ", "" + error);


                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();
                // Because this is returned from getParams, it is sent as an ordinary form field in
                // the body, not as an HTTP header.
                params.put("Content-Type", "application/x-www-form-urlencoded");

                params.put("pat_id", String.valueOf(patientId));

                //Adding parameters
                params.put("name", PatientRecord.name);
                params.put("surname", PatientRecord.surname);
                params.put("birth_date", PatientRecord.birthDate);
                // Only this field goes through String.valueOf, so a null address is sent as the
                // text "null"; the other fields are passed as they are.
                params.put("address", String.valueOf(PatientRecord.address));
                params.put("city", PatientRecord.city);
                params.put("region", PatientRecord.region);
                params.put("postal_code", PatientRecord.postalCode);
                params.put("country", PatientRecord.country);
                params.put("phone", PatientRecord.phone);
                params.put("mobile_phone", PatientRecord.mobilePhone);
                params.put("gender", PatientRecord.gender);
                params.put("pathology", PatientRecord.pathology);
                params.put("weight", PatientRecord.weight);
                params.put("email", PatientRecord.email);
                params.put("fax", PatientRecord.fax);
                params.put("profession", PatientRecord.profession);
                params.put("birth_place", PatientRecord.birthPlace);
                params.put("height", PatientRecord.height);
                params.put("left_foot_length", PatientRecord.leftFootLength);
                params.put("right_foot_length", PatientRecord.rightFootLength);
                params.put("left_arm_length", PatientRecord.leftArmLength);
                params.put("right_arm_length", PatientRecord.rightArmLength);
                params.put("left_leg_length", PatientRecord.leftLegLength);
                params.put("right_leg_length", PatientRecord.rightLegLength);
                params.put("left_forearm_length", PatientRecord.leftForearmLength);
                params.put("right_forearm_length", PatientRecord.rightForearmLength);
                params.put("left_knee_ankle_length", PatientRecord.leftKneeAnkleLength);
                params.put("right_knee_ankle_length", PatientRecord.rightKneeAnkleLength);
                params.put("note", PatientRecord.note);

                //returning parameters
                return params;
            }

        };
        //creating a requestQueue
        RequestApp requestApp = new RequestApp();

        requestApp.setAppContext(context);
        RequestApp.getInstance();
        //adding the string request to request queue
        requestApp.addToRequestQueue(stringRequest);
    }
}
