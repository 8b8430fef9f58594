/*
 * Fills in the new-patient form from the list screen and checks the live BMI and the row saved in
 * the local database. A second test checks the BMI shown when the height is only a decimal point.
 * The first test starts from a signed-in doctor with one server patient and waits for the list and
 * the synced patients limit before it opens the form.
 */
package beltarix.biomech.PatientList;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beltarix.biomech.R;
import beltarix.biomech.database.DatabaseAccess;
import beltarix.biomech.hosts.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class NewPatientTest {

    @Test
    public void theFormShowsTheBmiAndSavesTheNewPatientOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ClinicServer server = ClinicServer.start();
        server.reset();
        ClinicServer.Doctor doctor = server.addDoctor("doc@clinic.example");
        int anna = server.addPatient(doctor.id, "Anna", "Rossi", "1980-05-17");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("userLoggedIn", true).putInt("docId", doctor.id).putString("dateFormat", "eu").commit();
        PatientSelect list = PatientSelectTest.open(1);
        // The new button is checked against the synced patients limit, so the test waits for the
        // server's value of 300 to arrive first.
        ClinicServer.await(() -> prefs.getInt("patientsLimit", 0) == 300);
        list.findViewById(R.id.new_btn).performClick();
        assertEquals(NewPatient.class.getName(), PatientSelectTest.started(list));

        NewPatient form = Robolectric.buildActivity(NewPatient.class).setup().get();
        ((EditText) form.findViewById(R.id.new_pat_name_value)).setText("Luca");
        ((EditText) form.findViewById(R.id.new_pat_lastname_value)).setText("Bianchi");
        ((EditText) form.findViewById(R.id.height_value)).setText("180");
        ((EditText) form.findViewById(R.id.weight_value)).setText("81");
        ((DatePicker) form.findViewById(R.id.date_picker)).updateDate(1990, 1, 3);
        // 81 kg over 1.80 m squared is 81 / 3.24 = 25.00.
        assertEquals("25.00", ((TextView) form.findViewById(R.id.bmi_value)).getText().toString());
        form.findViewById(R.id.ad_pat_btn).performClick();

        assertEquals(PatientSelect.class.getName(), PatientSelectTest.started(form));
        Cursor saved = new DatabaseAccess(app).queryPatients();
        saved.moveToLast();
        // The saved id is one more than Anna's server id.
        assertEquals("" + (anna + 1), saved.getString(1));
        assertEquals("Luca", saved.getString(2));
        // February 3, 1990 is stored day first.
        assertEquals("03-02-1990", saved.getString(4));
        assertEquals(0, saved.getInt(5));
        // empty leg lengths are kept as 0
        assertEquals("0", saved.getString(7));
        assertEquals("81", saved.getString(9));
    }

    @Test
    public void aLoneDecimalPointInTheHeightShowsABmiOfZero() {
        NewPatient form = Robolectric.buildActivity(NewPatient.class).setup().get();
        ((EditText) form.findViewById(R.id.weight_value)).setText("81");
        ((EditText) form.findViewById(R.id.height_value)).setText(".");
        // A height of "." gives a BMI of 0.00 rather than an error.
        assertEquals("0.00", ((TextView) form.findViewById(R.id.bmi_value)).getText().toString());
    }
}
