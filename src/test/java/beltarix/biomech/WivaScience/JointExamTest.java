/*
 * End-to-end Robolectric tests for the joint mobility flow with a simulated MotionSensor whose
 * radio is shadowed through @Config. The tests go from DeviceSelect through SelectAnalysis,
 * SelectJoint, SetROM and LiveActivity to the NewVisualize viewer and the ExamsV2 list. setUp
 * seeds a doctor and patient on ClinicServer, writes the selection into default preferences and
 * resets the static BluetoothState and AppState fields. Those statics outlive an activity, so
 * without the reset values would carry from one test to the next. Each next() call follows the
 * intent the previous screen started, so every screen is built from what the one before produced.
 * Other tests cover subscription and credit gating, per-orientation ROM limits, the search
 * timeout, a hung-up sensor and pain-interval rules.
 */
package beltarix.biomech.WivaScience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ecg.analysis.BandFilterOutputs;
import beltarix.biomech.Controller.DeviceSelect;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.BluetoothState;
import beltarix.biomech.Walk.LiveWalkChart;
import beltarix.biomech.WivaScience.Live.LiveActivity;
import beltarix.biomech.WivaScience.Overall.NewVisualize;
import beltarix.biomech.database.PatientDatabaseHelper;
import beltarix.biomech.hosts.ClinicServer;
import beltarix.biomech.hosts.MotionSensor;
import beltarix.biomech.upload.CreditsManager;
import beltarix.biomech.upload.SubscriptionsLoader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MotionSensor.Radio.class)
public class JointExamTest {

    private ClinicServer server;
    private ClinicServer.Doctor doctor;
    private SharedPreferences prefs;
    private MotionSensor sensor;
    /**
     * Server id of the seeded patient; raw-signal file names are expected to end with it.
     */
    private int patient;

    @Before
    public void setUp() throws Exception {
        server = ClinicServer.start();
        server.reset();
        doctor = server.addDoctor("doc@clinic.example");
        patient = server.addPatient(doctor.id, "Ada", "Moss", "1980-02-03");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("docId", doctor.id).putInt("userId", patient).putString("patName", "Ada")
                .putString("patSurname", "Moss").putInt("isNewPatient", 1)
                .putString("failedOrNotUploaded", "").commit();
        // BluetoothState and AppState hold static values that a previous test may have changed, so
        // they are put back before any screen reads them.
        BluetoothState.errorCode = 0;
        BluetoothState.bluetoothSocket = null;
        AppState.setConnected(false);
        AppState.clearHistory();
        AppState.setDeviceName("");
        AppState.setDeviceAddress("");
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that built a sensor have one to close; the others leave the field null.
        if (sensor != null) sensor.close();
    }

    /**
     * getNextStartedActivity consumes the intent, so each started screen can be followed once;
     * building with that intent passes its extras on.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** From DeviceSelect to a connected sensor: SelectAnalysis finds, pairs and opens it. */
    private SelectAnalysis connect(String protocol) throws Exception {
        // The subscription only reaches the app through SubscriptionsLoader, so the wait holds
        // until an ownsJoint or ownsWalk flag has been stored before the device screens run.
        server.subscribe(doctor.id, protocol);
        new SubscriptionsLoader(RuntimeEnvironment.getApplication(), doctor.id);
        ClinicServer.await(() -> prefs.getBoolean("ownsJoint", false) || prefs.getBoolean("ownsWalk", false));
        DeviceSelect devices = Robolectric.buildActivity(DeviceSelect.class).setup().get();
        devices.findViewById(R.id.wiva_science_btn).performClick();
        SelectAnalysis analysis = next(devices, SelectAnalysis.class);
        sensor.advertise(analysis);
        // The battery text reading 80 % is the sign that pairing and the first sensor data have
        // arrived.
        ClinicServer.await(() -> text(analysis, R.id.batt_percentage_txt).equals("80 %"));
        return analysis;
    }

    @Test
    public void aJointRangeIsRecordedUploadedAndShown() throws Exception {
        // 751 samples: 0 up to index 399, rising 0.9 per sample from 400 (index 499 gives 89.1),
        // held at 90 from 500 to 649, then falling from 90 at 650 to 0 at 750.
        double[] turn = new double[751];
        for (int i = 400; i < 751; i++) turn[i] = i < 500 ? 0.9 * (i - 400) : i < 650 ? 90 : 0.9 * (750 - i);
        sensor = new MotionSensor(MotionSensor.jointTurn(turn), false);
        SelectAnalysis analysis = connect("joint");
        assertTrue(text(analysis, R.id.textView12).contains(MotionSensor.NAME));
        assertEquals("LA032.04-16bit", BandFilterOutputs.sensorModel);

        analysis.findViewById(R.id.textViewJointMobility).performClick();
        SelectJoint joint = next(analysis, SelectJoint.class);
        ClinicServer.await(() -> prefs.getInt("sectionId", -1) > 0);
        joint.onCLickRightKnee(null);
        joint.selectROM(null);
        // The minimum typed as 5 and maximum as 120 are expected in the summary as rom_min -5 and
        // rom_max 120, and in the viewer as 10-degree bands beyond each limit.
        SetROM rom = next(joint, SetROM.class);
        ((EditText) rom.findViewById(R.id.min_value_first)).setText("5");
        ((EditText) rom.findViewById(R.id.max_value_first)).setText("120");
        // Leaving SetROM starts SelectJoint again, so the joint is chosen anew before textView5
        // opens the live screen.
        rom.onBackPressed();
        joint = next(rom, SelectJoint.class);
        joint.onCLickRightKnee(null);
        joint.findViewById(R.id.textView5).performClick();

        // flexion 0 -> 90 -> 0 with a pain interval from the start to the top
        LiveActivity live = next(joint, LiveActivity.class);
        // A movement type must be chosen first, or start only shows type_not_sel (see
        // recordingNeedsAMovementAndNoOpenPainInterval).
        live.findViewById(R.id.radio_one).performClick();
        live.findViewById(R.id.start_btn).performClick();
        live.findViewById(R.id.very_mild).performClick();
        // The pain interval opened at the start is closed only once the peak passes 89, so it
        // spans the rise from 0 to the top.
        ClinicServer.await(() -> Integer.parseInt(text(live, R.id.maxMaxAngle)) >= 89);
        live.findViewById(R.id.very_mild).performClick();
        ViewGroup goniometer = live.findViewById(R.id.goniometer);
        // More than 80 goniometer children and a current angle of 0 mean the descent has been
        // played back to its end.
        ClinicServer.await(() -> goniometer.getChildCount() > 80 && text(live, R.id.curr_angle_live).equals("0"));
        assertEquals(90, Integer.parseInt(text(live, R.id.maxMaxAngle)), 1);
        assertEquals("0", text(live, R.id.minMaxAngle));
        live.findViewById(R.id.start_btn).performClick();
        // The summary file name is read from AppState's device-name slot after stopping.
        String name = AppState.getDeviceName();
        File summary = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Biomech/" + name);
        ClinicServer.await(() -> read(summary).contains("rom_min"));
        String written = read(summary);
        // The expected layout: a Pain_Level_Yaw block of bracketed lines directly followed by
        // GyroX, and a PainLevel: 1 line further down.
        assertTrue(written, written.matches("(?s).*\nPain_Level_Yaw =\n(\\[[^\n]*\\]\n)+GyroX =\n.*\nPainLevel: 1\n.*"));
        assertTrue(written, written.endsWith("Joint: leftknee_selected\nActivation: true\nrom_max: 120\nrom_min: -5\n"));
        // Confirming the dialog starts the upload of both the summary and the raw signal, so the
        // server should end with two files and one analysis.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ClinicServer.await(() -> server.files.size() == 2 && server.analyses.size() == 1);
        assertEquals(written, new String(server.file(name)));
        assertEquals(name, server.analyses.get(0).get("file_name"));
        String raw = server.files.keySet().stream().filter(f -> f.startsWith("Joint_Original_Signal ")).findFirst().get();
        assertTrue(raw.endsWith(" " + patient + ".txt"));
        assertTrue(new String(server.file(raw)).contains("\nAccX\tAccY\tAccZ\tGyroX\tGyroY\tGyroZ\t"));
        // two header lines, then one line per block of ten samples the app read, the last one too
        assertEquals(2 + BluetoothState.sampleCount / 10, new String(server.file(raw)).split("\n").length);

        live.findViewById(R.id.show_live_exam).performClick();
        ClinicServer.await(live::isFinishing);
        NewVisualize viewer = next(live, NewVisualize.class);
        StringBuilder page = new StringBuilder();
        View[] graph = new View[2];
        collect(viewer.findViewById(R.id.main_layout_holder), page, graph);
        // Both the angle series and the pain series are expected to peak at about 90.
        assertEquals(90, peak(page, "Angle"), 1);
        assertEquals(90, peak(page, "Pain"), 1);
        assertTrue(page.indexOf("{from:120,to:130,") > 0 && page.indexOf("{from:-5,to:-15,") > 0);
        assertTrue(page.indexOf("Flexion\n" + peak(page, "Angle") + "|") > 0);
        // graph[1] is the Switch found while collecting; clicking it should reload the WebView
        // with a line chart.
        graph[1].performClick();
        assertTrue(shadowOf((WebView) graph[0]).getLastLoadDataWithBaseURL().data.contains("type: 'line'"));

        // the exam library names the recorded movement (MovementLabel)
        ExamsV2 exams = Robolectric.buildActivity(ExamsV2.class).setup().get();
        TableLayout rows = exams.findViewById(R.id.exams_list);
        // The patient has only this recording, so exactly one row is expected.
        ClinicServer.await(() -> rows.getChildCount() == 1);
        assertEquals(exams.getString(R.string.knee_fle_ext_short_left), ((TextView) ((TableRow) rows.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    private static int peak(CharSequence page, String series) {
        // Matches a two-point series from (0, 0) to (1, N) and returns N, the integer part of the
        // peak; the page is the failure message when nothing matches.
        Matcher m = Pattern.compile("name: '" + series + "',color: '[^']*',data: ?\\[\\[0.0, 0.0\\], \\[1.0, (\\d+).0\\]\\]").matcher(page);
        assertTrue(page.toString(), m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void eachAnalysisOpensOnlyWithItsSubscriptionAndCredits() throws Exception {
        sensor = new MotionSensor(MotionSensor.jointTurn(0), true);
        // Zero credits are stored on the server; fetchCredits copies them into the local
        // CreditsInfoTable, expected to reach five rows.
        server.setCredits(doctor.id, 0, true);
        new CreditsManager(RuntimeEnvironment.getApplication()).fetchCredits();
        SQLiteDatabase db = new PatientDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        ClinicServer.await(() -> DatabaseUtils.queryNumEntries(db, "CreditsInfoTable") == 5);
        // Only the walk protocol is subscribed, so joint mobility must be refused for permission
        // and walk for lack of credits.
        SelectAnalysis analysis = connect("walk");

        analysis.findViewById(R.id.textViewJointMobility).performClick();
        assertEquals(analysis.getString(R.string.joint_no_permission), ShadowToast.getTextOfLatestToast());
        analysis.findViewById(R.id.textViewWalk).performClick();
        assertEquals(analysis.getString(R.string.no_credits_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(analysis).getNextStartedActivity());

        // With one credit fetched and the credits preference at 1, the walk button starts
        // LiveWalkChart.
        server.setCredits(doctor.id, 1, true);
        new CreditsManager(RuntimeEnvironment.getApplication()).fetchCredits();
        ClinicServer.await(() -> prefs.getInt("credits", 0) == 1);
        analysis.findViewById(R.id.textViewWalk).performClick();
        assertEquals(LiveWalkChart.class.getName(), shadowOf(analysis).getNextStartedActivity().getComponent().getClassName());

        analysis.onBackPressed();
        // Going back from SelectAnalysis is expected to send the '%' command to the sensor.
        ClinicServer.await(() -> sensor.commands.contains('%'));
    }

    @Test
    public void romLimitsAreKeptPerOrientation() {
        // setSecondLayout with the right shoulder gives SetROM an orientation switch, and each
        // orientation keeps its own limits.
        prefs.edit().putString("jointSelected", "rightshoulder_selected").putBoolean("setSecondLayout", true).commit();
        SetROM rom = Robolectric.buildActivity(SetROM.class).setup().get();
        ((EditText) rom.findViewById(R.id.max_value_first)).setText("170");
        ((Switch) rom.findViewById(R.id.horizontal_switch)).setChecked(true);
        // Switching to horizontal clears the field to 0, showing the horizontal limit, which has
        // not been set yet.
        assertEquals("0", text(rom, R.id.max_value_first));
        ((EditText) rom.findViewById(R.id.max_value_first)).setText("90");
        rom.onBackPressed();

        // Each orientation's value is saved under its own key: 170 under ShoAbdMax and 90 under
        // HorizontalShoAbdMax.
        assertEquals(170, prefs.getInt("ShoAbdMax", 0));
        assertEquals(90, prefs.getInt("HorizontalShoAbdMax", 0));
        rom = Robolectric.buildActivity(SetROM.class).setup().get();
        // A new SetROM opens in the default orientation and shows the saved 170.
        assertEquals("170", text(rom, R.id.max_value_first));
    }

    @Test
    public void withoutASensorTheSearchGivesUpAfterThirtySeconds() {
        SelectAnalysis analysis = Robolectric.buildActivity(SelectAnalysis.class).setup().get();
        // With no sensor advertised, 30 simulated seconds of main-looper time run the search out,
        // leading to an error toast and a return to PatientSelect.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(analysis.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(PatientSelect.class.getName(), shadowOf(analysis).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSensorThatHangsUpIsReportedAsAFailedConnection() throws Exception {
        sensor = new MotionSensor(MotionSensor.jointTurn(0), false);
        // Hanging up before advertising means the connection attempt fails; the test expects error
        // code 2 in BluetoothState.
        sensor.hangUp();
        SelectAnalysis analysis = Robolectric.buildActivity(SelectAnalysis.class).setup().get();
        sensor.advertise(analysis);
        ClinicServer.await(() -> analysis.getString(R.string.connection_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, BluetoothState.errorCode);
    }

    @Test
    public void recordingNeedsAMovementAndNoOpenPainInterval() {
        prefs.edit().putString("jointSelected", "leftknee_selected").commit();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        // No sensor is connected here; the start button's checks run before any recording begins.
        live.findViewById(R.id.start_btn).performClick();
        assertEquals(live.getString(R.string.type_not_sel), ShadowToast.getTextOfLatestToast());
        live.findViewById(R.id.radio_one).performClick();
        // Tapping a pain level opens an interval, which must be closed before recording may begin;
        // the button keeps its start text.
        live.findViewById(R.id.moderate).performClick();
        live.findViewById(R.id.start_btn).performClick();
        assertEquals(live.getString(R.string.finish_pain_interval), ShadowToast.getTextOfLatestToast());
        assertEquals(live.getString(R.string.start_btn), text(live, R.id.start_btn));
    }

    /** The texts and pages a view shows, and its WebView and Switch. */
    private static void collect(View v, StringBuilder out, View[] graph) {
        // Switch is a TextView too, so its text is appended as well as stored.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof Switch) graph[1] = v;
        // The WebView's loaded HTML is appended so chart data can be matched like text; recursion
        // into ViewGroups visits every child depth first.
        if (v instanceof WebView) out.append(shadowOf((WebView) (graph[0] = v)).getLastLoadDataWithBaseURL().data).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, graph);
    }

    /**
     * A missing or unreadable file gives an empty string, so awaits can poll before the summary
     * exists.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void stopWaitsWhileASecondPainIntervalIsOpen() throws Exception {
        sensor = new MotionSensor(MotionSensor.jointTurn(0), false);
        SelectAnalysis analysis = connect("joint");
        analysis.findViewById(R.id.textViewJointMobility).performClick();
        SelectJoint joint = next(analysis, SelectJoint.class);
        joint.onCLickRightKnee(null);
        joint.findViewById(R.id.textView5).performClick();
        LiveActivity live = next(joint, LiveActivity.class);
        live.findViewById(R.id.radio_one).performClick();
        live.findViewById(R.id.start_btn).performClick();

        // the first interval is opened and closed, the second is opened
        for (int tap = 0; tap < 3; tap++) live.findViewById(R.id.very_mild).performClick();
        live.findViewById(R.id.start_btn).performClick();
        // Idling runs the work the stop tap posted before the toast and button text are checked.
        ShadowLooper.idleMainLooper();

        assertEquals(live.getString(R.string.finish_pain_interval), ShadowToast.getTextOfLatestToast());
        assertEquals(live.getString(R.string.stop_btn), text(live, R.id.start_btn));

        // once the interval is closed, stop ends the recording
        live.findViewById(R.id.very_mild).performClick();
        live.findViewById(R.id.start_btn).performClick();
        File summary = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Biomech/" + AppState.getDeviceName());
        // After the fourth tap closes the interval, stop writes the summary, which is expected to
        // contain PainLevel: 1.
        ClinicServer.await(() -> read(summary).contains("PainLevel: 1\n"));
    }
}
