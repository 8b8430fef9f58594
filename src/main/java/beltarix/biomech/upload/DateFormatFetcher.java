/*
 * Looks up a date format for one user id on the server and stores it in the default
 * SharedPreferences under "dateFormat". Creating the object is enough, because the constructor
 * sends the request at once. saveDateFormat runs later with the reply, so the preference is not
 * yet set when the constructor returns.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateFormatFetcher {
    Context context;
    private SharedPreferences prefs;
    private int userId;

    public DateFormatFetcher(int userId, Context context){
        this.context = context;
        this.userId = userId;
        // prefs must be assigned before requestDateFormat(), because the response callback writes
        // through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        requestDateFormat();
    }

    private void requestDateFormat(){
        String REQUEST_DATE_FORMAT = "https://www.gait-server.example/Main/get_date_format.php";
        StringRequest request = new StringRequest(1, REQUEST_DATE_FORMAT,
                response -> saveDateFormat(response),
                error -> Log.e("server resp: ", "" + error )) {
            // getParams() returns the request's form parameters. "Content-Type" is sent as a form field
            // here, not as an HTTP header.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // The int id is sent under the key doc_id; for example, 42 is sent as "42".
                params.put("doc_id", String.valueOf(userId));

                return params;
            }
        };

        RequestApp app = new RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);
    }

    private void saveDateFormat(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Expects a body shaped like {"date":[{"date_format":...}]} and reads only the first
            // array element. An empty or missing array throws JSONException, which is caught below
            // and leaves any stored format unchanged.
            JSONArray jsonArray = jsonObject.getJSONArray("date");
            JSONObject singleObj = jsonArray.getJSONObject(0);
            String dateFormat = singleObj.getString("date_format");
            prefs.edit().putString("dateFormat", dateFormat).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
