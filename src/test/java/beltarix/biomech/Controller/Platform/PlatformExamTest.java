/*
 * Runs platform exams end to end under Robolectric. ClinicServer holds a doctor subscribed to the
 * platform, PlateDevice answers with given pressure frames, and each exam goes through
 * DeviceSelect, PlatformMain, the live screen and the result screen in turn. Wi-Fi and network
 * binding are set through Robolectric shadows, and followRequests plays the system's part, so open
 * and await call it before every screen change and every clock step. Each exam checks the stored
 * file, the result pages against figures computed from the same frames, and what the server
 * received. The last two tests check a result screen closed at once and the pressure-map
 * interpolation alone.
 */
package beltarix.biomech.Controller.Platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.R;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.hosts.ClinicServer;
import beltarix.biomech.hosts.PlateDevice;
import beltarix.biomech.hosts.PlateFootprints;
import beltarix.biomech.upload.CreditsManager;
import beltarix.biomech.upload.SubscriptionsLoader;
import beltarix.biomech.Controller.Platform.Overall.OverallContainerPlatformStatic;
import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import java.util.Arrays;

// Platform exams as the doctor runs them: the plate's Wi-Fi, a live test from the plate stand-in,
// the stored file, the result pages and the upload.
@RunWith(RobolectricTestRunner.class)
public class PlatformExamTest {

    private ClinicServer server;
    private ClinicServer.Doctor doctor;
    private SharedPreferences prefs;
    private Context app;
    private ConnectivityManager network;
    private PlateDevice plate;

    @Before
    public void setUp() throws Exception {
        server = ClinicServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        doctor = server.addDoctor("doc@clinic.example");
        server.subscribe(doctor.id, "platform");
        // commit writes synchronously, so the loader and the screens built next read these ids at
        // once.
        prefs.edit().putInt("docId", doctor.id).putInt("userId", 7).putInt("isNewPatient", 1).commit();
        // The loader is built only for its effect; the wait below holds until it has stored the
        // platform flag.
        new SubscriptionsLoader(app, doctor.id);
        ClinicServer.await(() -> prefs.getBoolean("ownsPlatform", false));
        // Location is switched on because Android exposes the joined network's name only with
        // location services enabled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network is reported as Wi-Fi, and the exam starts on the clinic's network.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        joined("CLINIC");
        // spinners select as on a device: reselecting the current item tells no listener
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() throws Exception {
        // Only the two exams create a plate, so the others leave this null.
        if (plate != null) plate.close();
        // The property is cleared so it does not carry over into other test classes run in the
        // same process.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // A COMPLETED supplicant state makes the connection look established rather than still in
        // progress.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The system: the plate's network is joined while the app's request for it stands, the clinic's after. */
    private void followRequests() {
        // Any registered network callback counts as a standing request from the app.
        boolean requested = !shadowOf(network).getNetworkCallbacks().isEmpty();
        // Callbacks fire only while no network is bound, so once the app has bound the process
        // they are not fired again on every step.
        if (requested && network.getBoundNetworkForProcess() == null)
            for (ConnectivityManager.NetworkCallback c : shadowOf(network).getNetworkCallbacks()) c.onAvailable(network.getActiveNetwork());
        // The joined SSID follows the request: the plate's name while one stands, the clinic's
        // once the app has unregistered.
        joined(requested ? "SMART_PLATE_2" : "CLINIC");
    }

    /** Time runs on (100 ms of the app's clock a step) until done holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Requests are answered before the clock moves, and the condition is checked after the
        // idle, so each step sees the work that 100 ms let run.
        ClinicServer.await(() -> {
            followRequests();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    private Activity open(Activity from) throws Exception {
        // A network request made while the previous screen was starting is answered before the
        // next screen is built.
        followRequests();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        // The screen is built with the recorded intent, so the extras chosen by the previous
        // screen reach it.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private PlatformMain platformMain() throws Exception {
        DeviceSelect select = Robolectric.buildActivity(DeviceSelect.class).setup().get();
        select.getPlatform(null);
        PlatformMain main = (PlatformMain) open(select);
        // A second pass answers the request PlatformMain makes while being built; the static exam
        // checks this right after by the bound network.
        followRequests();
        return main;
    }

    private void saveWhenAsked() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_yes_btn).performClick();
        // Idling lets the work posted by the Yes click run before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static double percent(Activity a, int id) {
        // For example, " 42.5 %" is stripped to "42.5" and parsed as 42.5.
        return Double.parseDouble(text(a, id).replace("%", "").trim());
    }

    private String stored(String folder) throws Exception {
        File[] files = new File(app.getExternalFilesDir(null), folder).listFiles();
        // Exactly one file is expected, so a second saved exam or none at all fails here.
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void staticTestIsStoredAnalysedShownAndUploaded() throws Exception {
        // a flat foot carrying more at x 8..17, a high-arched one at x 28..37
        double[][] print = new double[48][48];
        PlateFootprints.foot(print, 8, 17, 8, 30, 0, true, 0.9);
        PlateFootprints.foot(print, 28, 37, 8, 30, 6, false, 0.6);
        plate = new PlateDevice(print, new ArrayList<>());
        PlatformMain main = platformMain();
        // The process is already bound to the plate's network before the exam starts.
        assertNotNull(network.getBoundNetworkForProcess());
        main.platformStaticClicked(null);
        PlatformLiveStatic live = (PlatformLiveStatic) open(main);
        await(() -> live.startButton != null);
        live.startButton.performClick();
        // Storing is pressed only after more than three frames have arrived.
        await(() -> plate.framesSent > 3);
        live.storeButton.performClick();
        saveWhenAsked();
        // Saving releases the binding, which hands the device back to the clinic's network.
        assertNull(network.getBoundNetworkForProcess());

        String file = stored("Platform");
        // The five-second duration written here is the same one checked later on the server.
        assertTrue(file.split("\n")[0].endsWith(" 00:00:05"));
        Activity result = open(live);
        // The arch index text fills only once the analysis has finished, so the result pages are
        // read after that.
        await(() -> !text(result, R.id.AI_text_value).isEmpty());
        result.findViewById(R.id.switch2).performClick();
        double share = 0, all = 0, max = 0;
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++) {
                // Expected figures use the same rounded counts the app received, not the raw
                // doubles.
                long count = Math.round(print[x][y]); // what the plate sends
                all += count;
                // x below 24 is the left half of the 48 columns, which holds the flat foot at
                // 8..17.
                if (x < 24) {
                    share += count;
                    max = Math.max(max, count);
                }
            }
        // The 0.1 tolerance covers the rounding of the shown percentage; the right share is its
        // complement.
        assertEquals(100 * share / all, Double.parseDouble(text(result, R.id.textView81).replace(" %", "")), 0.1);
        assertEquals(100 - 100 * share / all, Double.parseDouble(text(result, R.id.textView82).replace(" %", "")), 0.1);
        // AI_text_value holds the flat left foot and must read above 28, while the high-arched
        // right foot must read below 21.
        assertTrue("flat " + text(result, R.id.AI_text_value), Integer.parseInt(text(result, R.id.AI_text_value)) > 28);
        assertTrue("high arch " + text(result, R.id.AI_text_value_right), Integer.parseInt(text(result, R.id.AI_text_value_right)) < 21);
        result.findViewById(R.id.next_btn).performClick();
        // The left foot's maximum is the largest rounded count in the left half.
        assertEquals(max, Double.parseDouble(text(result, R.id.max_press_left_value)), 0.05);

        // Uploading runs in the background, so the server's record is awaited before it is
        // checked.
        await(() -> !server.analyses.isEmpty());
        assertEquals("Platform_Static", server.analyses.get(0).get("type_of_test"));
        assertEquals("00:00:05", server.analyses.get(0).get("duration"));
        // The uploaded file must be byte for byte the file stored on the device.
        assertEquals(file, new String(server.file(server.analyses.get(0).get("file_name")), StandardCharsets.UTF_8));
    }

    private static double[][][] step(boolean right, int n, double load) {
        double[][][] frames = new double[n][][];
        // A right step is placed at x 28..37 and a left one at 8..17, each spread over n frames.
        for (int i = 0; i < n; i++) frames[i] = PlateFootprints.step(right ? 28 : 8, right ? 37 : 17, 8, i, n, !right, load);
        return frames;
    }

    @Test
    public void dynamicTestIsSortedStoredAnalysedShownAndUploaded() throws Exception {
        List<double[][][]> walk = new ArrayList<>();
        // The walk is right, left, right, with 10, 8 and 10 frames.
        walk.add(step(true, 10, 0.8));
        walk.add(step(false, 8, 0.8));
        walk.add(step(true, 10, 0.7));
        plate = new PlateDevice(null, walk);
        PlatformMain main = platformMain();
        main.platformDynamicClicked(null);
        PlatformLiveDynamicVC live = (PlatformLiveDynamicVC) open(main);
        await(() -> live.startText != null);
        live.startText.performClick();
        await(() -> plate.stepsSent > 1); // a step takes the app about two seconds
        // The plate is left waiting after the steps have gone out, so every step sent has been
        // counted before Stop.
        await(() -> plate.waiting);
        assertEquals("2", text(live, R.id.textView71));
        assertEquals("1", text(live, R.id.textView67));
        live.stopText.performClick();
        saveWhenAsked();

        String file = stored("PlatformDynamic");
        // Splitting on the pattern gives one more piece than there are matches, so exactly three
        // steps carry a step time of 600 ms.
        assertEquals(3, file.split("Me._msStepTime = 600").length - 1);
        // The file keeps the steps in the order they were walked: right, left, right.
        assertTrue(file.matches("(?s).*isDestro = true.*isDestro = false.*isDestro = true.*"));
        // each frame with its own contact rectangle, though the plate sends three frames a packet
        int[] first = PlateFootprints.contact(walk.get(0)[0]);
        // The text after the first L-T-R-B header must begin with the first frame's own left, top,
        // right and bottom.
        assertTrue(file.split("L-T-R-B\t")[1].startsWith(first[0] + "\t" + first[1] + "\t" + first[2] + "\t" + first[3] + "\n"));
        Activity result = open(live);
        // the characteristic step of each foot: its mean force over its frames after the first
        await(() -> ((LineChart) result.findViewById(R.id.dynamic_left_graph)).getData() != null);
        // With the first frame dropped, the 8-frame left step gives 7 points and the 10-frame
        // right steps give 9.
        assertEquals(7, ((LineChart) result.findViewById(R.id.dynamic_left_graph)).getData().getEntryCount());
        assertEquals(9, ((LineChart) result.findViewById(R.id.dynamic_right_graph)).getData().getEntryCount());

        // the phases of each reference step, and its replay
        assertEquals(100, percent(result, R.id.attaccio_left_value) + percent(result, R.id.appoggio_left_value) + percent(result, R.id.propulsion_left_value), 0.2);
        assertEquals(100, percent(result, R.id.attaccio_right_value) + percent(result, R.id.appoggio_right_value) + percent(result, R.id.propulsion_right_value), 0.2);
        result.findViewById(R.id.playButtonId).performClick();
        // After one second of replay, the chart must have a highlighted point.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(((LineChart) result.findViewById(R.id.chart)).getHighlighted());
        // The wait holds until the server has a record and the success toast has been shown, so
        // both can be checked.
        await(() -> !server.analyses.isEmpty() && app.getString(R.string.file_sent_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Platform_Dinamic", server.analyses.get(0).get("type_of_test"));
        // The duration shown on the result page must equal the one uploaded.
        assertEquals("Duration " + server.analyses.get(0).get("duration"), text(result, R.id.duration_value_tv));
        assertEquals(file, new String(server.file(server.analyses.get(0).get("file_name")), StandardCharsets.UTF_8));
    }

    @Test
    public void liveScreensNeedThePlateAndCredits() throws Exception {
        PlatformMain main = platformMain();
        joined("CLINIC"); // the plate isn't reached
        main.platformStaticClicked(null);
        // With the plate out of reach, no screen opens and the failure toast is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.connection_platform_fail), ShadowToast.getTextOfLatestToast());

        server.setCredits(doctor.id, 0, true);
        new CreditsManager(app).fetchCredits();
        // The refetched credits must be in the table before a fresh PlatformMain is built, so that
        // it sees zero credits.
        await(() -> DatabaseUtils.queryNumEntries(new PatientDatabaseHelper(app).getReadableDatabase(), "CreditsInfoTable") == 5);
        main = platformMain();
        main.platformDynamicClicked(null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_credits_available), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The test passes if the activity goes through pause, stop and destroy without throwing.
     */
    @Test
    public void leavingTheStaticResultAtOnceClosesIt() {
        // back pressed before the pages' delayed set-up has run
        Robolectric.buildActivity(OverallContainerPlatformStatic.class).setup().pause().stop().destroy();
    }

    @Test
    public void theDynamicPagesKeepTheLastRowAndColumnOfAFootprint() {
        double[][] flat = new double[4][3];
        for (double[] row : flat) Arrays.fill(row, 10);
        // scale 10, as the phases and replay pages interpolate; samples sit at 5, 15, 25, 35
        double[][] map = new PressureMapLayout().interpolateRegion(flat, 10, 4, 3);
        // With 4 rows and 3 columns the samples sit at 5, 15, 25, 35 and at 5, 15, 25; a flat map
        // must still read 10 at the last row and column (35, 25), as it does inside at (15, 15).
        assertEquals(10, map[35][25], 1e-9);
        assertEquals(10, map[15][15], 1e-9);
    }
}
