/*
 * Drives the insole exam end to end under Robolectric. A ClinicServer holds the doctor, patient
 * and credit records, and an InsoleDevice, hooked in through the InsoleDevice.Link shadow, plays
 * back a walk loaded unevenly between the feet; setUp rebuilds both for each test and tearDown
 * closes the device. The flow tests follow the app's own order: InsolConnectDevices puts the two
 * picked insoles into DeviceSettings, openLive starts InsolLive with those addresses, and stopping
 * a recording produces a charge and OverallContainerInsol. The four result pages are checked only
 * after the looper and the clock have run past their delayed set-up. Other tests cover the menu,
 * receiver clean-up, leaving the result at once and an insole that never answers.
 */
package beltarix.biomech.Controller.Insol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import androidx.viewpager.widget.ViewPager;

import beltarix.biomech.Controller.Insol.Overall.OverallContainerInsol;
import beltarix.biomech.R;
import beltarix.biomech.Utility.DeviceSettings;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.hosts.ClinicServer;
import beltarix.biomech.hosts.InsoleDevice;
import beltarix.biomech.hosts.InsoleWalk;
import beltarix.biomech.upload.CreditsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InsoleDevice.Link.class)
public class InsoleExamTest {

    /**
     * Reset in setUp, so credit rows and files left by an earlier test do not count towards this
     * test's assertions.
     */
    private ClinicServer server;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Plays back the walk built in setUp; it is closed in tearDown so that the next test can
     * create its own.
     */
    private InsoleDevice insoles;

    @Before
    public void setUp() throws Exception {
        server = ClinicServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // Both Bluetooth permissions are granted and the adapter is enabled before any screen is
        // built, because every screen here is created later in the test.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // left foot 60 kPa, right 40 kPa: a 60/40 load share
        insoles = new InsoleDevice(new InsoleWalk(16, 40, 24, 60, 40));
    }

    @After
    public void tearDown() throws Exception {
        insoles.close();
    }

    /** Taps the row of the insole with that address (the order of discovery is not fixed). */
    private static void click(ListView list, String address) {
        // Every row is checked, so an address listed twice gets both rows clicked, and an address
        // that is not in the list clicks nothing.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (((BluetoothDevice) list.getAdapter().getItem(position)).getAddress().equals(address)) {
                // The position is passed again as the row id, and these are the values the list's
                // item listener receives.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            }
        }
    }

    @Test
    public void discoveryPicksTwoDifferentInsolesForTheLiveView() throws Exception {
        // setup() takes the activity through create, start and resume, so both lists exist before
        // discovery begins.
        InsolConnectDevices screen = Robolectric.buildActivity(InsolConnectDevices.class).setup().get();
        ListView left = screen.findViewById(R.id.preferences_wiva_devices_ble_list);
        ListView right = screen.findViewById(R.id.preferences_wiva_devices_ble_list_second);
        insoles.discover(screen);
        // Both insoles must appear in the left list before any row is clicked; the right list is
        // filled by the same discovery.
        ClinicServer.await(() -> left.getAdapter().getCount() == 2);

        // Only the left insole is picked, so Next refuses and shows the both_insols toast.
        click(left, InsoleDevice.LEFT);
        screen.findViewById(R.id.next_txt).performClick();
        assertEquals(app.getString(R.string.both_insols), ShadowToast.getTextOfLatestToast());
        // The same address on both sides is refused with the different_device toast, and no screen
        // is started.
        click(right, InsoleDevice.LEFT);
        screen.findViewById(R.id.next_txt).performClick();
        assertEquals(app.getString(R.string.different_device), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With two different insoles, Next opens InsolLive, writes the picks into the static
        // DeviceSettings fields and saves the right address in the default prefs.
        click(right, InsoleDevice.RIGHT);
        screen.findViewById(R.id.next_txt).performClick();
        assertEquals(InsolLive.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(InsoleDevice.LEFT, DeviceSettings.leftAddress);
        assertEquals(InsoleDevice.RIGHT, DeviceSettings.rightAddress);
        assertEquals(InsoleDevice.RIGHT, prefs.getString("selectedDeviceRight", ""));
    }

    /** The live screen with the two insoles InsolConnectDevices leaves picked, past its set-up. */
    private static InsolLive openLive() {
        // Writes straight into the static fields where the discovery test shows the picks end up.
        DeviceSettings.leftAddress = InsoleDevice.LEFT;
        DeviceSettings.rightAddress = InsoleDevice.RIGHT;
        InsolLive live = Robolectric.buildActivity(InsolLive.class).setup().get();
        // 200 ms of main-looper time lets the screen's delayed start-up tasks run before the
        // caller uses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return live;
    }

    @Test
    public void aLiveExamIsRecordedAnalysedChargedAndShownOnFourPages() throws Exception {
        // The prefs mirror a signed-in doctor with a selected patient; docId must match the doctor
        // who holds the 5 credits.
        ClinicServer.Doctor doctor = server.addDoctor("doc@clinic.example");
        int patient = server.addPatient(doctor.id, "Ada", "Walker", "1980-01-01");
        server.setCredits(doctor.id, 5, true);
        prefs.edit().putInt("docId", doctor.id).putInt("userId", patient).putInt("isNewPatient", 1)
                .putString("patName", "Ada").putString("patSurname", "Walker").putString("patWeight", "72.5").commit();
        // as PatientSelect's start does: credits, pay per exam and the price list
        new CreditsManager(app).fetchCredits();
        // fetchCredits works in the background, so the local database is polled until price entry
        // "4" exists; a RuntimeException while that data is not yet there counts as not ready.
        ClinicServer.await(() -> {
            try {
                return new PatientDatabaseHelper(app).getCreditInfo("4") != null;
            } catch (RuntimeException e) {
                return false;
            }
        });

        InsolLive live = openLive();
        // The controller is created asynchronously, and a click before it exists or before the
        // button turns clickable would start nothing.
        ClinicServer.await(() -> live.insolController != null && live.findViewById(R.id.live_start_stop).isClickable());
        // Start, then record, then 240 frames from the device, then stop; the later assertions
        // show that the stop saves the file, charges the exam and opens the result.
        live.findViewById(R.id.live_start_stop).performClick();
        live.findViewById(R.id.live_record).performClick();
        insoles.send(0, 240);
        live.findViewById(R.id.live_start_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the charge of the exam
        ClinicServer.await(() -> server.creditRows.size() == 1);
        // One credit row with price id "4" is posted, and the local balance drops from 5 to 4.
        assertEquals("4", server.creditRows.get(0).get("credits_info_id"));
        assertEquals(4, prefs.getInt("credits", 0));

        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(OverallContainerInsol.class.getName(), next.getComponent().getClassName());
        // The result activity is built from the intent InsolLive started, so it receives the same
        // extras.
        OverallContainerInsol overall = Robolectric.buildActivity(OverallContainerInsol.class, next).setup().get();
        // the pages set up over their first 350 ms, while the recording is analysed
        shadowOf(Looper.getMainLooper()).idle();
        // Idle, move the clock on by 400 ms, then idle again: the pages' 350 ms delayed set-up
        // runs only once the clock is past it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup pager = overall.findViewById(R.id.view_pager);
        View first = pager.getChildAt(0);
        WebView web = first.findViewById(R.id.butterfly_web_view);
        // The web view loads asynchronously; the expected address carries the saved file name with
        // each space written as %20.
        ClinicServer.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String fileName = prefs.getString("fileName", "");
        assertEquals("https://insole-portal.example/mobile_views/mobile_view_insol_cop_butterfly.php?lang=en&filename="
                + fileName.replace(" ", "%20"), shadowOf(web).getLastLoadedUrl());
        File file = new File(app.getExternalFilesDir(null), "Insol/" + fileName);
        String content = new String(Files.readAllBytes(file.toPath()));
        // Each split count minus one is the number of times that word occurs: 480 WivaData entries
        // and exactly one results block after the version header.
        assertTrue(content.startsWith("InsoleVersion = 166\nFrame 1 Total "));
        assertEquals(480, content.split("WivaData").length - 1);
        assertEquals(1, content.split("results").length - 1);
        // The upload to the clinic server is awaited separately from the local write.
        ClinicServer.await(() -> server.file(fileName) != null);

        // Page one reads back the load share within half a percent, 60 on the left and 40 on the
        // right.
        assertEquals(60, number(first, R.id.left_percentage_id), 0.5);
        assertEquals(40, number(first, R.id.right_percentage_id), 0.5);
        View second = pager.getChildAt(1);
        // Page two's left stride time is compared as plain text.
        assertEquals("1000", ((TextView) second.findViewById(R.id.stride_time_left_value)).getText().toString());
        View third = pager.getChildAt(2);
        // The p_max radio switches page three's zone labels to peak pressure, and zone 8 shows
        // each foot's peak in kPa.
        third.findViewById(R.id.p_max_radio).performClick();
        assertEquals("60 KpA", ((TextView) third.findViewById(R.id.left8)).getText().toString());
        assertEquals("40 KpA", ((TextView) third.findViewById(R.id.right8)).getText().toString());
        View nextPage = overall.findViewById(R.id.next_fragment_button);
        // Three clicks of Next go from page 0 to page 3, and the button must be clickable on every
        // page.
        for (int page = 1; page <= 3; page++) {
            assertTrue(nextPage.isClickable());
            nextPage.performClick();
        }
        assertEquals(3, ((ViewPager) pager).getCurrentItem());
        View replay = pager.getChildAt(3);
        // One replay step forward; whichever foot's maximum is shown, it must be one of the two
        // peaks, printed with one decimal.
        replay.findViewById(R.id.nextActionId).performClick();
        String shown = ((TextView) replay.findViewById(R.id.maxLeftValueId)).getText() + "|"
                + ((TextView) replay.findViewById(R.id.maxRightIdVal)).getText();
        assertTrue(shown, shown.contains("60.0 KpA") || shown.contains("40.0 KpA"));

        // re-analysing the second half of the walk rewrites the results, and the pages show them
        float steps = (float) number(second, R.id.num_steps_value);
        View plot = first.findViewById(R.id.plot_area);
        // Dragging the lower marker to half the plot width and the upper one to the full width
        // selects the second half of the recording.
        drag(first.findViewById(R.id.min_peak_marker), plot.getWidth() / 2f);
        drag(first.findViewById(R.id.max_peak_marker), plot.getWidth());
        // Recalculate writes the results under a new file name, and that file still holds a single
        // results block.
        first.findViewById(R.id.overal_recalculate).performClick();
        String renamed = prefs.getString("fileName", "");
        assertFalse(renamed.equals(fileName));
        String rewritten = new String(Files.readAllBytes(new File(file.getParentFile(), renamed).toPath()));
        assertEquals(1, rewritten.split("results").length - 1);
        // The new range runs from index 238 to 477.
        assertTrue(rewritten.contains("StartIndex: 238\nEndIndex: 477\n"));
        // The pages refresh on the main looper; after that, fewer steps are shown, and that same
        // count is the one written to the file.
        shadowOf(Looper.getMainLooper()).idle();
        float halfSteps = (float) number(second, R.id.num_steps_value);
        assertTrue(halfSteps < steps);
        assertTrue(rewritten.contains("Number_Steps: " + (int) halfSteps + "\n"));
        // The renamed file is uploaded as well.
        ClinicServer.await(() -> server.file(renamed) != null);
    }

    /** The insole menu, which the host opens by an explicit intent: Live, Setup and Your story. */
    @Test
    public void theInsoleMenuOpensItsThreeScreens() throws Exception {
        // A non-null resolveActivity shows that the menu can be reached by its class name alone.
        Intent menu = new Intent().setClassName(app, InsolMain.class.getName());
        assertNotNull(app.getPackageManager().resolveActivity(menu, 0));
        InsolMain main = Robolectric.buildActivity(InsolMain.class, menu).setup().get();
        // The menu's buttons are the children of the root layout, in the order Live, Setup, Your
        // story.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] screens = {InsolLive.class, InsolPreferences.class, YourStoryInsol.class};
        for (int i = 0; i < screens.length; i++) {
            buttons.getChildAt(i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each opened screen is also started through setup, so a screen that fails on start
            // fails this test.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup();
        }
    }

    /** A second scan on the setup screen replaces the first scan's receiver; pausing drops it. */
    @Test
    public void theSetupScreenKeepsNoDiscoveryReceiverOncePaused() {
        // A discovery-finished broadcast arrives before the scan button is pressed, and the button
        // then starts a second scan.
        org.robolectric.android.controller.ActivityController<InsolPreferences> setup =
                Robolectric.buildActivity(InsolPreferences.class).setup();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        setup.get().findViewById(R.id.preferences_wiva_devices_ble_discover_button).performClick();
        setup.pause();
        // Matching on the class-name prefix also catches inner and anonymous receivers declared
        // inside InsolPreferences.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver().getClass().getName().startsWith(InsolPreferences.class.getName())));
    }

    /** Back pressed before the result pages' delayed set-up has run. */
    @Test
    public void leavingTheResultAtOnceClosesIt() {
        // This test has no assertion: it passes if the pages' delayed tasks, run during the second
        // of clock time after destroy, throw nothing.
        Robolectric.buildActivity(OverallContainerInsol.class).setup().pause().stop().destroy();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A label that is not numeric throws NumberFormatException and fails the calling test.
     */
    private static double number(View page, int id) {
        return Double.parseDouble(((TextView) page.findViewById(id)).getText().toString());
    }

    private static void drag(View marker, float x) {
        // Sends a down event at the marker's current x and then a move to x, both at y 0 and time
        // 0; no up event follows.
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, marker.getX(), 0, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
    }

    @Test
    public void anInsoleThatDoesNotAnswerIsReportedAfterThreeAttempts() throws Exception {
        // The right insole is switched off before InsolLive connects, so every attempt to reach it
        // goes unanswered.
        insoles.switchOff(InsoleDevice.RIGHT);
        InsolLive live = openLive();
        // The final Connection ERROR toast is awaited, the toast for the third failed attempt must
        // also have appeared, and start/stop stays disabled.
        ClinicServer.await(() -> ShadowToast.showedToast("Connection ERROR"));
        assertTrue(ShadowToast.showedToast("Failed attempt3 Dispositivo 2"));
        assertFalse(live.findViewById(R.id.live_start_stop).isEnabled());
    }
}
