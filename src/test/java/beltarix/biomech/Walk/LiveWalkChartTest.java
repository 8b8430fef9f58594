/*
 * Tests the gait exam with a MotionSensor, hooked in by the MotionSensor.Radio shadow, that
 * streams a WalkSignal recording. Each test follows the app's own path: syncAccount loads the walk
 * subscription and credits through the app's loaders, and openLiveWalkChart goes from DeviceSelect
 * through SelectAnalysis's handshake to LiveWalkChart. The test then starts, records and stops the
 * stream. The checks cover the chart, the charge, the local walk count, the written result and raw
 * files, the result tabs, the offline credit queue, and that the reader thread ends when the link
 * drops or the user goes back.
 */
package beltarix.biomech.Walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.R;
import beltarix.biomech.Utility.BluetoothState;
import beltarix.biomech.WivaScience.SelectAnalysis;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.hosts.ClinicServer;
import beltarix.biomech.hosts.WalkSignal;
import beltarix.biomech.hosts.MotionSensor;
import beltarix.biomech.upload.CreditsManager;
import beltarix.biomech.upload.SubscriptionsLoader;

/** Gait exam: recorded live from the motion sensor, analysed, shown in the result tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MotionSensor.Radio.class)
public class LiveWalkChartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ClinicServer server;
    private ClinicServer.Doctor doctor;
    /**
     * Set only when openLiveWalkChart runs, so it can still be null in tearDown.
     */
    private MotionSensor sensor;
    /**
     * The sensor's playback of the recorded walk: start() begins it and walked() reports when it
     * has finished.
     */
    private MotionSensor.Walk walk;

    @After
    public void tearDown() throws Exception {
        if (sensor != null) sensor.close();
    }

    @Before
    public void setUp() throws Exception {
        // BluetoothState keeps these in static fields, so they are reset for each test.
        BluetoothState.errorCode = 0;
        BluetoothState.bluetoothSocket = null;
        server = ClinicServer.start();
        server.reset();
        doctor = server.addDoctor("doc@clinic.example");
        // What sign-in and PatientSelect.selectPatient store.
        prefs.edit().putInt("docId", doctor.id).putInt("userId", 12).putInt("isNewPatient", 0)
                .putString("patientHeight", "175").putString("legLengthLeft", "80")
                .putString("legLengthRight", "81").apply();
    }

    @Test
    public void aWalkFromTheSensorGivesItsStepsAndCadenceInTheResultTable() throws Exception {
        // Five credits, so the stop must post a charge.
        PatientDatabaseHelper db = syncAccount(5);
        LiveWalkChart live = openLiveWalkChart("010201");
        live.findViewById(R.id.start_live).performClick();
        // The stream starts after start_live, and the walk after memorize_live, so the recording
        // holds the walk from its first sample.
        sensor.startStream();
        live.findViewById(R.id.memorize_live).performClick();
        walk.start();
        ClinicServer.await(walk::walked);
        // 50 s of clock time before the stop gives the Duration = 50 in the result file.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        live.findViewById(R.id.stop_live).performClick();
        // All three must hold before the checks: the result screen started, a credit row posted,
        // and the '%' command sent to the sensor.
        ClinicServer.await(() -> shadowOf(live).peekNextStartedActivity() != null && !server.creditRows.isEmpty()
                && sensor.commands.contains('%'));

        // The live chart got every sample's raw accX.
        assertTrue(((LineChart) live.findViewById(R.id.live_chart)).getData().getEntryCount() >= 5000);
        // Walk price id 3 is charged, and the local walk count for patient 12 becomes 1.
        assertEquals("3", server.creditRows.get(0).get("credits_info_id"));
        assertEquals("1", db.getWalkTestCount("12"));
        // The result file is named by GaitReport.sectionSubtitle and sits in WalkL5.
        List<String> result = Files.readAllLines(new File(walkDir(), GaitReport.sectionSubtitle).toPath());
        assertTrue(result.get(0), result.get(0).contains("|Duration = 50|UserID = 12|"));
        // WalkSignal's two bouts of 34 and 40 steps of 0.55 s (the first and last of a bout are
        // not measured).
        int right = Integer.parseInt(result.get(1).split(" = ")[1]);
        // Lines two and three hold the right and left counts; two bouts of 34 and 40 steps, each
        // less two unmeasured steps, give 32 + 38 = 70, so the test allows 64 to 74 and requires
        // equal feet.
        int left = Integer.parseInt(result.get(2).split(" = ")[1]);
        assertTrue(right + " + " + left, right == left && right + left >= 64 && right + left <= 74);
        // Line five holds the cadence: with 0.55 s steps, 60 / 1.1 ≈ 54.55, allowed within 0.5.
        float cadence = Float.parseFloat(result.get(4).split(" = ")[1]);
        assertEquals(60 / 1.1, cadence, 0.5);

        Intent next = shadowOf(live).getNextStartedActivity();
        WalkMainTabView report = Robolectric.buildActivity(WalkMainTabView.class, next).setup().get();
        // The tab view shows each count with two decimals.
        assertEquals(right + ".00", text(report, R.id.rightstep_t2));
        assertEquals(left + ".00", text(report, R.id.leftstep_t2));
        // The third row of infoTable is the cadence, formatted with two decimals in US locale.
        TableRow cadenceRow = (TableRow) ((TableLayout) report.findViewById(R.id.infoTable)).getChildAt(2);
        assertEquals("Cadence", ((TextView) cadenceRow.getChildAt(0)).getText().toString());
        assertEquals(String.format(Locale.US, "%.2f", cadence), ((TextView) cadenceRow.getChildAt(1)).getText().toString());
        ((ViewGroup) report.findViewById(R.id.walk_tabs)).getChildAt(2).performClick();
        // The third tab shows the tilt range and a Highcharts page loaded as data.
        assertTrue(text(report, R.id.tilt_range).startsWith("Range "));
        assertTrue(shadowOf((WebView) report.findViewById(R.id.tilt_area)).getLastLoadDataWithBaseURL().data.contains("highcharts"));
    }

    @Test
    public void accMagAndGyroSensorRecordsItsNineteenByteSamples() throws Exception {
        syncAccount(0);
        // No credits are needed; firmware "031802" shows up in the raw file's header as version
        // 318.02.
        LiveWalkChart live = openLiveWalkChart("031802");
        live.findViewById(R.id.start_live).performClick();
        sensor.startStream();
        live.findViewById(R.id.memorize_live).performClick();
        walk.start();
        ClinicServer.await(walk::walked);
        live.findViewById(R.id.stop_live).performClick();
        ClinicServer.await(() -> shadowOf(live).peekNextStartedActivity() != null);

        // After the walk the sensor stands still on the walk's last sample.
        File raw = walkDir().listFiles((dir, name) -> name.startsWith("Walk_Original_Signal"))[0];
        // Reads the file whose name starts with Walk_Original_Signal.
        List<String> lines = Files.readAllLines(raw.toPath());
        assertTrue(lines.get(0), lines.get(0).endsWith("|Sensor Version = 318.02"));
        // record(100, 50, 0.55) gives 100 × 50 = 5000 samples, so the last one is index 4999; its
        // line holds channels 0 to 2, three columns of 0, then channels 3 to 5, separated by tabs.
        float[][] signal = WalkSignal.record(100, 50, 0.55);
        StringBuilder last = new StringBuilder();
        for (int c : new int[]{0, 1, 2, -1, -1, -1, 3, 4, 5}) last.append(c < 0 ? "0" : signal[c][4999]).append('\t');
        assertEquals(last.toString().trim(), lines.get(lines.size() - 1));
        assertEquals(WalkMainTabView.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atTheDaysExamLimitMoreCreditsAreSpentAndAnOfflineStopQueuesThem() throws Exception {
        // A tests-done row dated today uses up the day's exam, so starting asks to spend credits.
        PatientDatabaseHelper db = syncAccount(5);
        // The row an earlier walk's stop left today: the day's one exam is used.
        db.insertTestsDone("12", "0", "0", "1", "0", "0", "0", new beltarix.biomech.Utility.CreditsManager(app, db).getCurrentDate());
        LiveWalkChart live = openLiveWalkChart("010201");
        live.findViewById(R.id.start_live).performClick();
        // The dialog reports the 5 credits, and accepting it goes on with the exam.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("Credits available: 5"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sensor.startStream();
        // With no active network, the charge cannot be posted and is queued instead.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        live.findViewById(R.id.stop_live).performClick();
        ClinicServer.await(() -> sensor.commands.contains('%'));

        // The local balance still drops to 4, and the queue holds doctor id, patient 12, price 3,
        // count 1, date and time, joined by PARAMSPLITTER.
        assertEquals(4, prefs.getInt("credits", 0));
        assertTrue(prefs.getString("creditsNotUploaded", ""), prefs.getString("creditsNotUploaded", "")
                .matches(doctor.id + "PARAMSPLITTER12PARAMSPLITTER3PARAMSPLITTER1PARAMSPLITTER"
                        + "\\d{4}-\\d\\d-\\d\\dPARAMSPLITTER\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1", db.getWalkTestCount("12"));
    }

    @Test
    public void theReaderEndsWhenTheLinkDrops() throws Exception {
        // Hanging up the link must let the reader thread finish.
        streaming();
        sensor.hangUp();
        ClinicServer.await(() -> !readerRuns());
    }

    @Test
    public void theReaderEndsWhenTheUserGoesBack() throws Exception {
        streaming().onBackPressed();
        ClinicServer.await(() -> !readerRuns());
    }

    /**
     * Streams until more than 100 samples have been counted, so the reader thread has already
     * started.
     */
    private LiveWalkChart streaming() throws Exception {
        syncAccount(0);
        LiveWalkChart live = openLiveWalkChart("010201");
        live.findViewById(R.id.start_live).performClick();
        sensor.startStream();
        ClinicServer.await(() -> BluetoothState.sampleCount > 100);
        return live;
    }

    private static boolean readerRuns() {
        // Searches all JVM threads for a ChartDataThread that is still alive.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof LiveWalkChart.ChartDataThread && t.isAlive());
    }

    /** The walk subscription and the credits, synced into the prefs by the app's own loaders. */
    private PatientDatabaseHelper syncAccount(int credits) throws Exception {
        server.subscribe(doctor.id, "walk");
        server.setCredits(doctor.id, credits, credits > 0);
        // Constructing the loader starts the subscription sync, and the instance is not kept.
        new SubscriptionsLoader(app, doctor.id);
        new CreditsManager(app).fetchCredits();
        PatientDatabaseHelper db = new PatientDatabaseHelper(app);
        // Waits for ownsWalk, and for price entry 3 only when credits were given.
        ClinicServer.await(() -> prefs.getBoolean("ownsWalk", false) && (credits == 0 || hasWalkPrice(db)));
        return db;
    }

    /** DeviceSelect's sensor: SelectAnalysis finds, pairs and opens it (the handshake); then its Walk. */
    private LiveWalkChart openLiveWalkChart(String firmware) throws Exception {
        // The firmware is set before the handshake reads it; the walk is 5000 samples of 0.55 s
        // steps.
        sensor = new MotionSensor(null, false);
        sensor.firmware = firmware.getBytes();
        walk = sensor.walk(WalkSignal.record(100, 50, 0.55));
        DeviceSelect devices = Robolectric.buildActivity(DeviceSelect.class).setup().get();
        devices.findViewById(R.id.wiva_science_btn).performClick();
        SelectAnalysis select =
                Robolectric.buildActivity(SelectAnalysis.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        sensor.advertise(select);
        // A battery text of 80 % marks the end of the handshake.
        ClinicServer.await(() -> text(select, R.id.batt_percentage_txt).equals("80 %"));
        select.findViewById(R.id.textViewWalk).performClick();
        Intent live = shadowOf(select).getNextStartedActivity();
        assertEquals(LiveWalkChart.class.getName(), live.getComponent().getClassName());
        return Robolectric.buildActivity(LiveWalkChart.class, live).setup().get();
    }

    private File walkDir() {
        // Walk files are kept in WalkL5 under the app's external files folder.
        return new File(app.getExternalFilesDir(null), "WalkL5");
    }

    private static boolean hasWalkPrice(PatientDatabaseHelper db) {
        try {
            // Polled while the sync may still be writing; a RuntimeException then counts as no
            // price yet.
            return db.getCreditInfo("3") != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
