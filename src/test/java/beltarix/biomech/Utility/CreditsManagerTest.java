/*
 * Tests credit accounting for exams. The upload package's CreditsManager fetches the balance, the
 * pay-per-exam flag and the price table from a local ClinicServer. The Utility CreditsManager,
 * built on a PatientDatabaseHelper, counts the exams done per day and queues charges made offline.
 * setUp creates a server doctor and stores prefs that mark that doctor signed in with patient 7
 * selected; the daily counter and the queued charges are keyed on that patient. The last test
 * shows SplashScreen sending the queued charges, with the timestamp split into a date and a time.
 */
package beltarix.biomech.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import beltarix.biomech.SplashScreen;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.hosts.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class CreditsManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ClinicServer server;
    private ClinicServer.Doctor doctor;
    private SharedPreferences prefs;
    private PatientDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = ClinicServer.start();
        server.reset();
        doctor = server.addDoctor("doc@clinic.example");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // a signed-in doctor with patient 7 selected
        prefs.edit().putBoolean("userLoggedIn", true).putInt("docId", doctor.id).putInt("userId", 7).commit();
        db = new PatientDatabaseHelper(app);
    }

    /** The balance, the pay-per-exam flag and the price list, as PatientSelect's start syncs them. */
    private void sync(int credits) throws Exception {
        server.setCredits(doctor.id, credits, true);
        new beltarix.biomech.upload.CreditsManager(app).fetchCredits();
        ClinicServer.await(() -> prefs.getInt("credits", -1) == credits && prefs.getBoolean("is_pay_per_exam", false)
                && server.lastForm("get_credits_table.php") != null);
        ClinicServer.await(() -> android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "CreditsInfoTable") == 5);
    }

    @Test
    public void canAffordPaysOncePerBlockOfDailyExams() throws Exception {
        sync(2);
        beltarix.biomech.upload.CreditsManager rule = new beltarix.biomech.upload.CreditsManager(app);
        // (cost, exams done in the block, exams per block), as hasEnoughCredits passes them
        assertTrue(rule.canAfford(2, 0, 3));
        assertFalse(rule.canAfford(5, 0, 3));
        assertTrue(rule.canAfford(5, 1, 3));
        assertFalse(rule.canAfford(5, 3, 3));
    }

    @Test
    public void theExamCounterStartsAgainOnANewDay() throws Exception {
        sync(0);
        // getCurrentDate's Time reads Robolectric's clock, which starts in 1970: bring it to today
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The stored insole count of 1 carries an earlier day's timestamp. loadCredits therefore
        // reads testCount 1, and with a balance of 0 hasEnoughCredits fails until that count is
        // reset.
        db.insertTestsDone("7", "0", "0", "0", "1", "0", "0", "2024-12-31 10:00:00");
        CreditsManager credits = new CreditsManager(app, db);
        credits.loadCredits("4");
        assertEquals(1, credits.testCount);
        assertFalse(credits.hasEnoughCredits());

        // The stored day is not today, so resetExpiredCredits zeroes both the field and the
        // database count and stamps the row with the current date.
        credits.resetExpiredCredits();
        assertEquals(0, credits.testCount);
        assertEquals("0", db.getInsoleTestCount("7"));
        String today = credits.getCurrentDate().split(" ")[0];
        assertTrue(db.getTimestamp("7").startsWith(today));

        // The row now carries today's timestamp, so a fresh manager keeps its count of 1 through
        // resetExpiredCredits. This is the case where no reset should happen.
        db.updateTestsDone("num_of_insole_tests", "timestamp", "7", 1, credits.getCurrentDate());
        CreditsManager sameDay = new CreditsManager(app, db);
        sameDay.loadCredits("4");
        sameDay.resetExpiredCredits();
        assertEquals(1, sameDay.testCount);
    }

    @Test
    public void queuedChargesReachTheServerOnTheNextStart() throws Exception {
        CreditsManager credits = new CreditsManager(app, db);
        // two insole exams charged while offline (InsolLive)
        credits.storeCreditsForSend("4", 1, "2025-01-02 10:11:12");
        credits.storeCreditsForSend("4", 2, "2025-01-03 09:00:00");

        Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Starting SplashScreen is what sends the queue. The await covers both rows before the
        // first one is inspected.
        ClinicServer.await(() -> server.creditRows.size() == 2);

        Map<String, String> first = server.creditRows.get(0);
        assertEquals("" + doctor.id, first.get("doc_id"));
        assertEquals("7", first.get("pat_id"));
        assertEquals("4", first.get("credits_info_id"));
        assertEquals("1", first.get("credits_spent"));
        // The queued timestamp reaches the server split at its space into date_used and time_used.
        assertEquals("2025-01-02", first.get("date_used"));
        assertEquals("10:11:12", first.get("time_used"));
        assertEquals("", prefs.getString("creditsNotUploaded", null));
        assertFalse(prefs.getBoolean("leftover_credits", true));
    }
}
