/*
 * Drives the splash activity under Robolectric against a local ClinicServer and checks which
 * screen it opens next and what it leaves in the default shared preferences. setUp starts and
 * resets the server before each test, so doctors added by earlier tests are gone. Both tests go
 * through startSplash, which builds the activity, runs the main looper past any delay and returns
 * the intent the splash started. The first test starts from empty preferences; the second seeds a
 * logged-in doctor and waits for the date format fetched from the server.
 */
package beltarix.biomech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.hosts.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private ClinicServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = ClinicServer.start();
        server.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Idling the main looper for three seconds runs delayed work posted during setup. The activity
     * must already be finishing before the started intent is read.
     */
    private Intent startSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartSeedsThePreferencesAndOpensLogin() {
        Intent next = startSplash();

        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        // Each getter's default is the opposite of the expected value (true, 0, null), so an
        // assertion passes only if the splash wrote that key itself.
        assertFalse(prefs.getBoolean("userLoggedIn", true));
        assertEquals(300, prefs.getInt("patientsLimit", 0));
        assertEquals("", prefs.getString("failedOrNotUploaded", null));
        assertEquals("Neck", prefs.getString("jointSelected", null));
        assertEquals("30", prefs.getString("config_attacco_perc", null));
    }

    @Test
    public void loggedInStartOpensThePatientsAndFetchesTheDateFormat() throws Exception {
        ClinicServer.Doctor doctor = server.addDoctor("doc@clinic.example");
        doctor.dateFormat = "us";
        // A limit of 12 is stored beforehand, so the later check shows the splash keeps an
        // existing value instead of reseeding 300.
        prefs.edit().putBoolean("userLoggedIn", true).putInt("docId", doctor.id)
                .putInt("patientsLimit", 12).commit();

        Intent next = startSplash();

        assertEquals(PatientSelect.class.getName(), next.getComponent().getClassName());
        assertEquals(12, prefs.getInt("patientsLimit", 0));
        // The date format comes back from a server request, so the check is handed to
        // ClinicServer.await instead of being asserted once.
        ClinicServer.await(() -> "us".equals(prefs.getString("dateFormat", "")));
    }
}
