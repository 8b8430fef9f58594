/*
 * Drives the login activity against the local ClinicServer and checks what a sign-in leaves in the
 * default shared preferences and which screen it opens. setUp starts and resets the server and
 * fetches the preferences before each test. signIn builds the activity, types the mail and clicks
 * the button. The server's reply is handled asynchronously, so each test waits with
 * ClinicServer.await before it asserts anything.
 */
package beltarix.biomech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.hosts.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private ClinicServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = ClinicServer.start();
        server.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private LoginScreen signIn(String mail) {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.login_mail)).setText(mail);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void aKnownDoctorIsSignedInAndSeesThePatients() throws Exception {
        ClinicServer.Doctor doctor = server.addDoctor("doc@clinic.example");

        LoginScreen login = signIn("doc@clinic.example");
        // The activity finishes only after the reply has been handled, so isFinishing marks the
        // point where the preferences have been written.
        ClinicServer.await(login::isFinishing);

        assertTrue(prefs.getBoolean("userLoggedIn", false));
        assertEquals(doctor.id, prefs.getInt("docId", 0));
        assertEquals("doc@clinic.example", prefs.getString("userMail", ""));
        assertEquals(PatientSelect.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownMailStaysSignedOut() throws Exception {
        LoginScreen login = signIn("nobody@clinic.example");
        // An unknown mail changes nothing that could be polled, so the test first waits for the
        // request to reach get_doctor_id.php and then waits a further second for the reply to be
        // handled. Without the pause, the assertions could pass before the reply arrives.
        ClinicServer.await(() -> server.lastForm("get_doctor_id.php") != null);
        long end = System.currentTimeMillis() + 1000;
        ClinicServer.await(() -> System.currentTimeMillis() > end);

        assertFalse(login.isFinishing());
        assertFalse(prefs.getBoolean("userLoggedIn", false));
    }
}
