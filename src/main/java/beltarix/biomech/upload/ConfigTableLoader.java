/*
 * Fetches a configuration table for one doctor id from the server and copies its fields into the
 * given SharedPreferences. It also sets the shared background gray values in WifiConnector from
 * the background colour. fetchConfig only queues the request; saveConfig or logError run later,
 * when the reply or error arrives, and set configStatus to 1 or 0. Because the object keeps
 * configStatus between calls, a second fetchConfig on the same instance returns the outcome of the
 * earlier request, while a fresh instance returns -1.
 */
package beltarix.biomech.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Utility.RequestApp;
import beltarix.biomech.database.PatientDatabaseHelper;

import org.json.JSONObject;

public class ConfigTableLoader {

    /**
     * Status of the last request: -1 while no reply has come, 0 after a network or parse error,
     * and 1 after the values were saved.
     */
    int configStatus = -1;
    PatientDatabaseHelper database;
    Context context;

    public ConfigTableLoader(Context c) {
        database = new PatientDatabaseHelper(c);
        context = c;
    }

    public int fetchConfig(final String docId, final SharedPreferences PREFERENCES) {
        String urlString = "https://www.server.example/api/get_configuration_table.php";

        // The 1 passed to StringRequest is Volley's POST method. getParams supplies the form
        // fields sent in the body, and a successful reply string goes to saveConfig.
        StringRequest request = new StringRequest(1, urlString,
                response -> saveConfig(PREFERENCES, response),
                error -> logError(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                // Concatenating with an empty string turns a null docId into the text "null"
                // instead of failing.
                params.put("doc_id", ""+ docId);
                return params;
            }
        };

        RequestApp app = new RequestApp();
        app.setAppContext(context);
        RequestApp.getInstance();
        app.addToRequestQueue(request);
        // the request is asynchronous, so this is the status known before the reply arrives
        return configStatus;
    }

    private void logError(VolleyError error) {
        Log.e("get_config_table", "" + "server_resp: " + error);
        configStatus = 0;
    }

    /**
     * Every value is read from the reply before any preference is written. So a reply missing any
     * key throws before the first write, leaves the stored configuration unchanged and sets
     * configStatus to 0.
     */
    private void saveConfig(SharedPreferences PREFERENCES, String response) {
        try {
            String config_language = new JSONObject(response).getString("language");
            String config_platform_background_color = new JSONObject(response).getString("platform_background_color");
            String config_color_attacco = new JSONObject(response).getString("colorAttacco");
            String config_color_appoggio = new JSONObject(response).getString("colorAppoggio");
            String config_color_propulsione = new JSONObject(response).getString("colorPropulsione");
            String config_percentage_attacco = new JSONObject(response).getString("percentageAttacco");
            String config_percentage_appoggio = new JSONObject(response).getString("percentageAppoggio");
            String config_percentage_propulsione = new JSONObject(response).getString("percentagePropulsione");
            String config_vat_percentage = new JSONObject(response).getString("vat_percentage");
            String config_date_format = new JSONObject(response).getString("language");

            // Each edit is applied on its own. The language value goes both to config_language and
            // to SELECTED_LANGUAGE.
            PREFERENCES.edit().putString("config_language", config_language).apply();
            PREFERENCES.edit().putString("config_background_color", config_platform_background_color).apply();
            PREFERENCES.edit().putString("config_attacco_color", config_color_attacco).apply();
            PREFERENCES.edit().putString("config_appoggio_color", config_color_appoggio).apply();
            PREFERENCES.edit().putString("config_propulsione_color", config_color_propulsione).apply();
            PREFERENCES.edit().putString("config_attacco_perc", config_percentage_attacco).apply();
            PREFERENCES.edit().putString("config_appoggio_perc", config_percentage_appoggio).apply();
            PREFERENCES.edit().putString("config_propulsione_perc", config_percentage_propulsione).apply();
            PREFERENCES.edit().putString("config_vat_perc", config_vat_percentage).apply();
            PREFERENCES.edit().putString("config_date_format", config_date_format).apply();
            PREFERENCES.edit().putString("SELECTED_LANGUAGE", config_language).apply();

            // Only the exact lowercase "black" gives a black background; any other colour
            // gives 1.0 and 255.
            if (config_platform_background_color.equals("black")) {
                // The WifiConnector fields are static, so this choice changes them for all code
                // that reads them.
                WifiConnector.backgroundGrayLevel = 0.0F;
                WifiConnector.backgroundGray = 0;
            } else {
                WifiConnector.backgroundGrayLevel = 1.0F;
                WifiConnector.backgroundGray = 255;
            }

            configStatus = 1;
        } catch (Exception XE) {
            Log.e("get_config_table: ", "" + XE.toString());
            configStatus = 0;
        }
    }
}
