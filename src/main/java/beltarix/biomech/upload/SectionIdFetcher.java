/*
 * Fetches a section id for the stored user and a given test type, then saves it in the default
 * SharedPreferences under a key chosen by that test type. The user id is read from preferences at
 * construction and the request is sent at once. saveSectionId handles the reply later.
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

public class SectionIdFetcher {
    SharedPreferences prefs;
    private Context context;
    private String typeOfTest;
    private int userId;
    private int sectionId;

    public SectionIdFetcher(Context context, String typeOfTest){
        this.context = context;
        this.typeOfTest = typeOfTest;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A missing "userId" preference yields -1. That value is sent as "-1"; the request is not
        // blocked.
        this.userId = prefs.getInt("userId", -1);
        requestSectionId();
    }

    private void requestSectionId() {
        String GET_SECTION_ID = "https://www.gait-server.example/Main/get_section_id.php";
        StringRequest request = new StringRequest(1, GET_SECTION_ID,
                response -> saveSectionId(response),
                error -> Log.e("server resp: ", "" + error )) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("user_id", String.valueOf(userId));
                params.put("type_of_test", typeOfTest);
                return params;
            }
        };
        RequestApp app = new RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);

    }

    private void saveSectionId(String response) {
         try {
            JSONObject jsonObject = new JSONObject(response);
            // If "success" is false, nothing is written and the previous section id stays.
            if (jsonObject.getBoolean("success")) {
                JSONObject json_data = new JSONObject(response);
                sectionId = json_data.getInt("section_id");
                // The match is exact and case-sensitive. "Joint" stores under "sectionId"; any
                // other value, such as "joint" or "Walk", stores under "walk_sectionId".
                // typeOfTest must be non-null, since equals is called on it.
                SharedPreferences.Editor editor = typeOfTest.equals("Joint")? prefs.edit().putInt("sectionId", sectionId) : prefs.edit().putInt("walk_sectionId", sectionId);
                editor.apply();
            }
        } catch (JSONException je) {
            je.printStackTrace();
            Log.e("sessionCatch", je.toString());
        }
    }
}
