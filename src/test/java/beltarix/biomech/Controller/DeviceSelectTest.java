/*
 * Checks which DeviceSelect buttons open their screens and which answer with a toast, given the
 * subscriptions and credits set on ClinicServer for one doctor. setUp adds a doctor and a patient
 * and marks the doctor logged in through default shared preferences. openDevices goes through the
 * patient list, waits until the subscription sync has written its flags, picks the first patient
 * and builds DeviceSelect. refused and opens each click one button and then check the toast or the
 * started screen.
 */
package beltarix.biomech.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import beltarix.biomech.Controller.Insol.InsolConnectDevices;
import beltarix.biomech.Controller.Platform.PlatformMain;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.PatientList.PatientSelectTest;
import beltarix.biomech.R;
import beltarix.biomech.Tapirulana.View.TapirulanaMenuView;
import beltarix.biomech.WivaScience.SelectAnalysis;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.hosts.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ClinicServer server;
    private ClinicServer.Doctor doctor;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = ClinicServer.start();
        server.reset();
        doctor = server.addDoctor("doc@clinic.example");
        server.addPatient(doctor.id, "Anna", "Rossi", "1980-05-17");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the login and doctor id are in place before any screen
        // built afterwards reads them.
        prefs.edit().putBoolean("userLoggedIn", true).putInt("docId", doctor.id).putString("dateFormat", "eu").commit();
    }

    /** Patient list (which syncs subscriptions and credits), a patient, Next. */
    private DeviceSelect openDevices() throws Exception {
        PatientSelect list = PatientSelectTest.open(1);
        // The sync writes these keys in the background; Next is pressed only once both exist.
        ClinicServer.await(() -> prefs.contains("ownsPlatform") && prefs.contains("is_pay_per_exam"));
        shadowOf((ListView) list.findViewById(R.id.patient_list)).performItemClick(0);
        list.findViewById(R.id.go_btn).performClick();
        // Only the started screen's name is checked; DeviceSelect is then built on its own,
        // without that intent.
        assertEquals(DeviceSelect.class.getName(), PatientSelectTest.started(list));
        return Robolectric.buildActivity(DeviceSelect.class).setup().get();
    }

    private void refused(DeviceSelect devices, int button, int message) {
        devices.findViewById(button).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        // A refusal must show its message and also open no screen.
        assertNull(PatientSelectTest.started(devices));
    }

    private void opens(DeviceSelect devices, int button, Class<?> screen) {
        devices.findViewById(button).performClick();
        assertEquals(screen.getName(), PatientSelectTest.started(devices));
    }

    @Test
    public void withoutASubscriptionOnlyTheTreadmillOpens() throws Exception {
        DeviceSelect devices = openDevices();

        refused(devices, R.id.smart_plate_btn, R.string.platform_no_permission);
        refused(devices, R.id.wiva_science_btn, R.string.wiva_sensor_no_permission);
        refused(devices, R.id.insol_txt, R.string.insol_no_permission);
        refused(devices, R.id.bio_image_btn, R.string.bioimage_coming_soon);
        // With no subscription added, the treadmill is the only one of these five buttons that
        // opens a screen.
        opens(devices, R.id.tapis_image_btn, TapirulanaMenuView.class);
    }

    @Test
    public void aSubscribedDoctorOpensEachDevice() throws Exception {
        // All four protocols are subscribed before the patient list syncs, so the flags it writes
        // already include them.
        for (String protocol : new String[]{"joint", "walk", "insol", "platform"}) server.subscribe(doctor.id, protocol);
        DeviceSelect devices = openDevices();

        opens(devices, R.id.smart_plate_btn, PlatformMain.class);
        opens(devices, R.id.wiva_science_btn, SelectAnalysis.class);
        opens(devices, R.id.insol_txt, InsolConnectDevices.class);
        // A null view is passed because the handler is called directly rather than through a
        // click.
        devices.onBackClicked(null);
        assertEquals(PatientSelect.class.getName(), PatientSelectTest.started(devices));
    }

    @Test
    public void payPerExamWithoutCreditsRefusesTheInsoles() throws Exception {
        server.subscribe(doctor.id, "insol");
        // The subscription stays, but the account has zero credits, so the refusal below comes
        // from credits rather than permission.
        server.setCredits(doctor.id, 0, true);
        DeviceSelect devices = openDevices();
        // The click is made only after the credits fetch has filled the table with its five rows.
        ClinicServer.await(() -> DatabaseUtils.queryNumEntries(new PatientDatabaseHelper(app).getReadableDatabase(), "CreditsInfoTable") == 5);

        refused(devices, R.id.insol_txt, R.string.no_credits_available);
    }
}
