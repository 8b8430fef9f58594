/*
 * Tests the patient list screen against the test ClinicServer and the local DatabaseAccess store.
 * It covers the online start that uploads an offline patient and its queued file, search and
 * selection, logout, the offline path and the patients limit. setUp leaves a signed-in doctor in
 * the preferences. open, started and row are static helpers that ModifyPatientTest and
 * NewPatientTest also use. Loading is asynchronous, so open polls until the list holds the
 * expected number of rows before a test reads it.
 */
package beltarix.biomech.PatientList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import beltarix.biomech.LoginScreen;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;
import beltarix.biomech.WivaScience.ExamsV2;
import beltarix.biomech.database.DatabaseAccess;
import beltarix.biomech.hosts.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class PatientSelectTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ClinicServer server;
    private SharedPreferences prefs;
    private ClinicServer.Doctor doctor;

    @Before
    public void setUp() throws Exception {
        server = ClinicServer.start();
        server.reset();
        doctor = server.addDoctor("doc@clinic.example");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // what LoginScreen and the splash's DateFormatFetcher leave
        prefs.edit().putBoolean("userLoggedIn", true).putInt("docId", doctor.id)
                .putString("userMail", "doc@clinic.example").putString("dateFormat", "eu").commit();
    }

    /** Opens the patient list as the splash or the login does and waits for its rows. */
    public static PatientSelect open(int rows) throws Exception {
        PatientSelect screen = Robolectric.buildActivity(PatientSelect.class).setup().get();
        ListView list = screen.findViewById(R.id.patient_list);
        // The count must match exactly, so open(0) still waits for the adapter to be set.
        ClinicServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return screen;
    }

    /** The screen the activity started last (the Bluetooth request has no component). */
    public static String started(Activity activity) {
        String last = null;
        // Drains every started intent in order, skips those with no component, and keeps the last
        // class name. It returns null when nothing with a component was started.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null) last = i.getComponent().getClassName();
        return last;
    }

    static Cursor row(PatientSelect screen, int position) {
        // The item is cast to a Cursor; a cursor adapter returns its shared cursor moved to that
        // row, so its values are read straight after the call.
        return (Cursor) ((ListView) screen.findViewById(R.id.patient_list)).getItemAtPosition(position);
    }

    @Test
    public void anOnlineStartSendsTheOfflinePatientAndItsQueuedFileUnderTheServerId() throws Exception {
        // The test expects the server to give the offline patient doctor.id + 2, the id after
        // Anna's.
        server.addPatient(doctor.id, "Anna", "Rossi", "1980-05-17");
        // These are account settings the start must sync into the preferences: a limit of 5, a
        // white platform background and the colorAttacco value.
        doctor.patientsLimit = 5;
        doctor.config.put("platform_background_color", "white");
        doctor.config.put("colorAttacco", "#00FF00");
        prefs.edit().putString("dateFormat", "us").commit();
        // an offline patient (NewPatient) with a raw walk file queued for it (UploadQueue)
        new DatabaseAccess(app).insertPatient("48213", "Luca", "Bianchi", "1990-02-03", 0, "n", "80", "81", "70", "175");
        File folder = new File(app.getExternalFilesDir(null), "WalkL5");
        folder.mkdirs();
        File walk = new File(folder, "Walk_Original_Signal 2025-01-02 10.11.12 48213.txt");
        Files.write(walk.toPath(), "samples".getBytes());
        prefs.edit().putBoolean("newPatientLeftoverOriginal", true).putString("originalOfNewPatient",
                "48213PARAMSPLITTERwalkPARAMSPLITTER" + walk + "PARAMSPLITTER" + walk.getName() + "PARAMSPLITTER/WalkL5").commit();

        // The two rows are Anna from the server and Luca after the upload.
        PatientSelect screen = open(2);

        String newId = "" + (doctor.id + 2);
        assertEquals("Luca", server.patients.get(doctor.id + 2).get("name"));
        assertEquals("1990-02-03", server.patients.get(doctor.id + 2).get("birth_date"));
        // The local row now carries the server id and flag 1, and shows its birth date in the "us"
        // order set above.
        assertEquals(newId, row(screen, 1).getString(row(screen, 1).getColumnIndexOrThrow("patientID")));
        assertEquals(1, row(screen, 1).getInt(row(screen, 1).getColumnIndexOrThrow("flag")));
        assertEquals("02-03-1990", row(screen, 1).getString(row(screen, 1).getColumnIndexOrThrow("birthDate")));
        // The upload is asynchronous; the file must arrive renamed with the server id in place of
        // 48213.
        ClinicServer.await(() -> server.file("Walk_Original_Signal 2025-01-02 10.11.12 " + newId + ".txt") != null);
        // subscriptions, credits and configuration synced on the way
        ClinicServer.await(() -> prefs.getInt("patientsLimit", 0) == 5 && prefs.contains("is_pay_per_exam")
                && "#00FF00".equals(prefs.getString("config_attacco_color", "")));
        // numberOfPatients counts both rows.
        assertEquals(2, prefs.getInt("numberOfPatients", 0));
        assertFalse(prefs.getBoolean("ownsPlatform", true));
        // A "white" background gives a gray level of 1.0.
        assertEquals(1.0f, WifiConnector.backgroundGrayLevel, 0f);
        assertEquals("en", prefs.getString("SELECTED_LANGUAGE", ""));
    }

    @Test
    public void aSearchFindsThePatientAndSelectingItStoresItForTheNextScreens() throws Exception {
        int anna = server.addPatient(doctor.id, "Anna", "Rossi", "1980-05-17");
        server.addPatient(doctor.id, "Marco", "Verdi", "1975-11-02");
        PatientSelect screen = open(2);
        ListView list = screen.findViewById(R.id.patient_list);
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.app_version_txt)).getText().toString());

        screen.findViewById(R.id.go_btn).performClick();
        // Pressing go with no row selected only shows a toast.
        assertEquals(app.getString(R.string.pat_not_selected), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edit_text_search)).setText("ros");
        // The search "ros" matches Rossi regardless of case, which leaves one row; its birth date
        // is day first under "eu".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("17-05-1980", row(screen, 0).getString(row(screen, 0).getColumnIndexOrThrow("birthDate")));
        shadowOf(list).performItemClick(0);

        // Selecting a row stores the patient's server id and names for the screens that follow.
        assertEquals(anna, prefs.getInt("userId", 0));
        assertEquals("Anna", prefs.getString("patName", ""));
        assertEquals("Rossi", prefs.getString("patSurname", ""));
        assertEquals(1, prefs.getInt("isNewPatient", 0));
        screen.findViewById(R.id.pat_sel_back_btn).performClick();
        assertEquals(ExamsV2.class.getName(), started(screen));
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        PatientSelect screen = open(0);
        screen.findViewById(R.id.logout_btn).performClick();

        assertEquals(LoginScreen.class.getName(), started(screen));
        assertFalse(prefs.getBoolean("userLoggedIn", true));
        // Logout leaves docId at -1 and userMail empty rather than removing the keys.
        assertEquals(-1, prefs.getInt("docId", 0));
        assertEquals("", prefs.getString("userMail", null));
    }

    @Test
    public void offlineTheLocalListShowsAndTheAccountCanBeChanged() throws Exception {
        // Clearing the active network sends the screen down its offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new DatabaseAccess(app).insertPatient("3", "Luca", "Bianchi", "1990-02-03", 0, "", "0", "0", "0", "0");

        PatientSelect screen = open(1);

        assertEquals(app.getString(R.string.noConnection), ShadowToast.getTextOfLatestToast());
        // While offline, nothing is sent to offline_patients_insert.php.
        assertNull(server.lastForm("offline_patients_insert.php"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog signs the doctor out and opens LoginScreen.
        dialog.findViewById(R.id.alert_yes_btn).performClick();
        assertEquals(LoginScreen.class.getName(), started(screen));
        assertFalse(prefs.getBoolean("userLoggedIn", true));
    }

    @Test
    public void theSubscriptionsPatientsLimitCapsNewPatients() throws Exception {
        server.addPatient(doctor.id, "Anna", "Rossi", "1980-05-17");
        // A limit of 1 is set with one patient already listed.
        doctor.patientsLimit = 1;
        PatientSelect screen = open(1);
        ClinicServer.await(() -> prefs.getInt("patientsLimit", 0) == 1);

        screen.findViewById(R.id.new_btn).performClick();

        assertEquals(app.getString(R.string.patients_limit), ShadowToast.getTextOfLatestToast());
        // No screen is started when the limit is reached.
        assertNull(started(screen));
    }
}
