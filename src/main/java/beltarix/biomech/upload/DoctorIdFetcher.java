/*
 * Resolves a username to a numeric doctor id through the server and saves it in the default
 * SharedPreferences under "docId". The constructor fires the request immediately. saveDoctorId
 * handles the reply when it arrives, so callers cannot read the id right after construction.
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

public class DoctorIdFetcher {

    SharedPreferences prefs;
        private Context context;
    private String username;
    private int docId;

    public DoctorIdFetcher(String username, Context context){
        this.context = context;
        this.username = username;
        // prefs is set before the request so that the callback can write the result.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        requestDoctorId();
    }

    private void requestDoctorId(){
        String GET_DOCTOR_ID = "https://www.gait-server.example/Main/get_doctor_id.php";
        StringRequest request = new StringRequest(1, GET_DOCTOR_ID,
                response -> saveDoctorId(response),
                 error -> Log.e("server resp: ", "" + error )) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // The username is sent as given; a null username goes into the map as null.
                params.put("username", username);
                return params;
            }
        };
        RequestApp app = new RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);

    }

        private void saveDoctorId(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a reply whose "success" is true is stored. If it is false, any earlier
                // docId stays. A missing "success" key or a non-integer doc_id throws
                // JSONException, which is logged under getDOcIdCatch.
                if (jsonObject.getBoolean("success")) {
                    JSONObject json_data = new JSONObject(response);
                    docId = json_data.getInt("doc_id");
                    prefs.edit().putInt("docId", docId).apply();

                }
            } catch (JSONException je) {
                je.printStackTrace();
                Log.e("getDOcIdCatch", je.toString());
            }
        }

}
