/*
 * Stores the entered mail, clears any earlier doctor id and waits for the docId preference to be
 * written again; a preference listener sees that write, and it is the only path that marks the
 * session logged in and opens the patient list.
 */
package beltarix.biomech;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import beltarix.biomech.Controller.LocaleBaseClass;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.Utility.ConnectivityChecker;
import beltarix.biomech.upload.DoctorIdFetcher;

/**
 * Signs the doctor in by mail: once the server has given the doctor id for it, the session is
 * marked logged in and the patient list opens. An unknown mail leaves the screen as it is.
 */
public class LoginScreen extends LocaleBaseClass {

    private SharedPreferences prefs;
    private EditText mailText;

    /**
     * Fires on any change to docId, whatever its new value.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener doctorIdListener = (changed, key) -> {
        if ("docId".equals(key))
            openPatientList();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mailText = findViewById(R.id.login_mail);
    }

    public void login(View view) {
        String mail = mailText.getText().toString().trim();
        if (mail.isEmpty())
            return;
        if (!new ConnectivityChecker().isConnected(this)) {
            Toast.makeText(this, R.string.noConnection, Toast.LENGTH_SHORT).show();
            return;
        }
        // The old docId is removed before the listener is registered, so this removal is not taken
        // as the answer and a stale id cannot open the list.
        prefs.edit().putString("userMail", mail).remove("docId").apply();
        prefs.registerOnSharedPreferenceChangeListener(doctorIdListener);
        new DoctorIdFetcher(mail, this);
    }

    private void openPatientList() {
        // Unregistering first keeps a later docId write from opening a second patient list; finish
        // drops this screen from the back stack.
        prefs.unregisterOnSharedPreferenceChangeListener(doctorIdListener);
        prefs.edit().putBoolean("userLoggedIn", true).apply();
        startActivity(new Intent(this, PatientSelect.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also covers leaving before any id arrives, so the listener never outlives the activity.
        prefs.unregisterOnSharedPreferenceChangeListener(doctorIdListener);
        super.onDestroy();
    }
}
