/*
 * Walks an edit of one patient from the list to the server and back. It selects the row, opens
 * ModifyPatient, checks the prefilled form, changes the surname and city, sends the update and
 * reopens the list. The test ClinicServer holds the patient as a field map that the test polls.
 * The preferences stand in for a signed-in doctor who uses day-first dates.
 */
package beltarix.biomech.PatientList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import beltarix.biomech.R;
import beltarix.biomech.hosts.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPatientTest {

    @Test
    public void anEditReachesTheServerAndTheListWithTheBirthDateKept() throws Exception {
        ClinicServer server = ClinicServer.start();
        server.reset();
        ClinicServer.Doctor doctor = server.addDoctor("doc@clinic.example");
        // The server's map for Anna is kept so the later waits can read the edits written into it.
        Map<String, String> anna = server.patients.get(server.addPatient(doctor.id, "Anna", "Rossi", "1980-05-17"));
        anna.put("gender", "f");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("userLoggedIn", true).putInt("docId", doctor.id).putString("dateFormat", "eu").commit();
        PatientSelect list = PatientSelectTest.open(1);
        shadowOf((ListView) list.findViewById(R.id.patient_list)).performItemClick(0);
        list.findViewById(R.id.modify_patient_btn).performClick();
        // The list finishes after starting the form, so isFinishing marks the point where its
        // started intent can be read.
        ClinicServer.await(list::isFinishing);
        assertEquals(ModifyPatient.class.getName(), PatientSelectTest.started(list));

        ModifyPatient form = Robolectric.buildActivity(ModifyPatient.class).setup().get();
        DatePicker birth = form.findViewById(R.id.date_picker);
        // DatePicker months are zero-based, so 4 is May, from 1980-05-17.
        assertEquals(4, birth.getMonth());
        assertEquals(17, birth.getDayOfMonth());
        assertEquals(true, ((RadioButton) form.findViewById(R.id.female_radio)).isChecked());
        EditText surname = form.findViewById(R.id.modify_surname_edittext);
        assertEquals("Rossi", surname.getText().toString());
        surname.setText("Neri");
        ((EditText) form.findViewById(R.id.modify_city_edittext)).setText("Pisa");
        form.findViewById(R.id.update).performClick();

        // The update is sent asynchronously, so the test waits until the server holds the new
        // city.
        ClinicServer.await(() -> "Pisa".equals(anna.get("city")));
        assertEquals("Neri", anna.get("surname"));
        // The untouched fields, birth date and gender, must reach the server unchanged.
        assertEquals("1980-05-17", anna.get("birth_date"));
        assertEquals("f", anna.get("gender"));
        ClinicServer.await(() -> RuntimeEnvironment.getApplication().getString(R.string.pat_update_succ).equals(ShadowToast.getTextOfLatestToast()));

        form.onBackPressed();
        assertEquals(PatientSelect.class.getName(), PatientSelectTest.started(form));
        PatientSelect back = PatientSelectTest.open(1);
        // The reopened list must show the new surname in its first row.
        assertEquals("Neri", PatientSelectTest.row(back, 0).getString(PatientSelectTest.row(back, 0).getColumnIndexOrThrow("surname")));
    }
}
