/*
 * Runs the treadmill exam under Robolectric against a TreadmillDevice that plays back a
 * TreadmillWalk, with the phone's Wi-Fi, camera and video profile set through shadows. The tests
 * cover speed calibration, the live screen's static and dynamic runs, the saved recording, the
 * upload queues, and the values on OverallActivityView's pages. connect and startDynamicRun hold
 * the shared order of a run: connect, pick speed and time, start, wait for speed reports, then
 * write the video file that the upload steps look for. resultOf adds the ten-second countdown and
 * opens the results. The last test checks that SocketClient reads return null when the peer closes
 * mid-reply.
 */
package beltarix.biomech.Tapirulana;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import beltarix.biomech.R;
import beltarix.biomech.Tapirulana.Utility.SharedSensorData;
import beltarix.biomech.Tapirulana.View.LiveActivityView;
import beltarix.biomech.Tapirulana.View.OverallActivityView;
import beltarix.biomech.Tapirulana.View.SpeedCalibrationView;
import beltarix.biomech.Tapirulana.View.TapirulanaMenuView;
import beltarix.biomech.Utility.StorageDirectories;
import beltarix.biomech.hosts.ClinicServer;
import beltarix.biomech.hosts.TreadmillDevice;
import beltarix.biomech.hosts.TreadmillWalk;
import app.device.SocketClient;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The treadmill exam: Wi-Fi join, speed calibration, live run, result pages. */
@RunWith(RobolectricTestRunner.class)
public class TreadmillTest {
    // 12 footprints, one every 16 frames (432 ms), each pressed for 20 frames; right on cells 10..13
    // across the belt, left on 30..33
    private final TreadmillWalk walk = new TreadmillWalk(12, 16, 20, 0, 6, 12, 18, 4, 2, 20, 10, 8, 14, 0, 0);
    /**
     * Replaced by resultOf for other walks; whichever device is current at the end is closed in
     * tearDown.
     */
    private TreadmillDevice device;
    /**
     * The default prefs, from which the screens read userId and in which they leave fileName and
     * the upload queues.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // userId is set to 7 before any screen starts, since the screens read it from these prefs.
        device = new TreadmillDevice(walk);
        prefs.edit().putInt("userId", 7).commit();
        // the phone's back camera and its high quality video profile
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Registers a high-quality profile for camera 0: 1920 × 1080 at 30 fps, H.264 in MPEG-4
        // with AAC audio, so recording on the live screen has a profile to use.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                10000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
        // spinners select as on a device: reselecting the current item tells no listener
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** The phone's Wi-Fi as the system reports it. */
    private static void joinWifi(String ssid) {
        // Builds a WifiInfo with the given SSID in the COMPLETED state and makes it the
        // WifiManager's current connection; the tests tell the treadmill's network from the
        // clinic's by this SSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        device.close();
        // Cleared so the real spinner selection does not carry over into other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Any view found by id, cast to TextView, which the buttons here are.
     */
    private TextView text(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** The analysed recordings in Tapirulana/ whose name starts with prefix. */
    private static File[] recordings(String prefix) {
        // Only names starting with the prefix are returned, so passing a full file name picks out
        // just that file.
        File dir = new StorageDirectories().ensureDirectory("/Tapirulana");
        return dir.listFiles((d, name) -> name.startsWith(prefix));
    }

    /** The frames a finished recording holds (lines: frame, bytes, column, ms, speed). */
    private static int framesIn(File file) {
        int frames = 0;
        try {
            // Only lines that split into exactly five tab-separated fields count as frames, so
            // header and result lines are skipped.
            for (String line : Files.readAllLines(file.toPath())) if (line.split("\t").length == 5) frames++;
        } catch (IOException e) {
            // A file that cannot be read fails the test instead of counting as zero frames, which
            // would hide the error.
            throw new AssertionError(e);
        }
        return frames;
    }

    @Test
    public void speedCalibrationLearnsTheThresholdAndRecordsTheRun() throws Exception {
        SpeedCalibrationView screen = Robolectric.buildActivity(SpeedCalibrationView.class).setup().get();
        text(screen, R.id.connect_btn).performClick();
        ClinicServer.await(() -> text(screen, R.id.read_threshold_btn).isClickable());
        // Connect enables the threshold read, and the first read shows 1.2.
        text(screen, R.id.read_threshold_btn).performClick();
        ClinicServer.await(() -> text(screen, R.id.threshold_write_value).getText().toString().equals("1.2"));
        ((EditText) screen.findViewById(R.id.threshold_value)).setText("1.25");
        // Writing 1.25 reaches the device as 125, the value times 100.
        text(screen, R.id.write_threshold_btn).performClick();
        ClinicServer.await(() -> text(screen, R.id.threshold_write_value).getText().toString().equals("1.25"));
        assertEquals(125, device.threshold);

        // reset, then a run at 5.5 km/h until the treadmill has learned its threshold
        text(screen, R.id.speed_calibration_btn).performClick();
        // A status of " 1 ", spaces included, marks the finished calibration; by then more frames
        // than CALIBRATION_REPORTS have arrived at 5.5 km/h.
        ClinicServer.await(() -> text(screen, R.id.calibration_status_value).getText().toString().equals(" 1 "));
        assertEquals("5.5", text(screen, R.id.speed_value).getText().toString());
        assertTrue(Integer.parseInt(text(screen, R.id.total_frame_value).getText().toString()) > TreadmillDevice.CALIBRATION_REPORTS);
        // Stop saves exactly one Tapirulana_Dynamic_ recording, holding every frame of the walk.
        text(screen, R.id.stop_btn).performClick();
        ClinicServer.await(() -> recordings("Tapirulana_Dynamic_").length == 1 && framesIn(recordings("Tapirulana_Dynamic_")[0]) == walk.frameCount);

        // After reconnecting, the threshold reads 1.35, the value the treadmill learned during the
        // run rather than the 1.25 written.
        text(screen, R.id.connect_btn).performClick();
        ClinicServer.await(() -> text(screen, R.id.read_threshold_btn).isClickable());
        text(screen, R.id.read_threshold_btn).performClick();
        ClinicServer.await(() -> text(screen, R.id.threshold_write_value).getText().toString().equals("1.35"));
    }

    /** Connects the live screen and waits for the treadmill's answer. */
    private static void connect(LiveActivityView live) throws Exception {
        live.findViewById(R.id.connect).performClick();
        // The start_dynamic button reaching full alpha shows that the treadmill answered.
        ClinicServer.await(() -> live.findViewById(R.id.start_dynamic).getAlpha() == 1f);
    }

    /** Starts a dynamic run at 2 km/h for 10 s and waits until the treadmill records; the camera records. */
    private void startDynamicRun(LiveActivityView live) throws Exception {
        ((Spinner) live.findViewById(R.id.set_speed_spinner)).setSelection(2); // 2 km/h, the walk's speed
        ((Spinner) live.findViewById(R.id.set_time_spinner)).setSelection(1); // 10 s
        // Idling lets the spinner listeners take both picks before the start; resetting toasts
        // makes the wait below see only this run's toast.
        ShadowLooper.idleMainLooper();
        ShadowToast.reset();
        live.findViewById(R.id.start_dynamic).performClick();
        ClinicServer.await(() -> ShadowToast.showedToast("Mount on Platform "));
        // 2 km/h reaches the device as 20, in tenths of a km/h.
        assertEquals(20, device.speed);
        // the belt's speed reports come once the treadmill records
        ClinicServer.await(() -> ((TextView) live.findViewById(R.id.textView118)).getText().toString().equals("2"));
        // the camera's recording, as the camera would write it where the recorder was pointed
        String name = prefs.getString("fileName", "");
        // The video takes the recording's name with .mp4 in place of .txt and is placed in
        // TapirulanaVideo.
        File video = new File(new StorageDirectories().ensureDirectory("/TapirulanaVideo"), name.replace(".txt", ".mp4"));
        // Eight bytes are written, and the clinic-network test expects exactly eight bytes to be
        // uploaded.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
    }

    @Test
    public void liveRunIsAnalysedKeptForUploadAndShownOnTheResultPages() throws Exception {
        // On the treadmill's own network SMART_TAPIS_1, so nothing is uploaded and both files wait
        // in the queues.
        joinWifi("SMART_TAPIS_1");
        LiveActivityView live = Robolectric.buildActivity(LiveActivityView.class).setup().get();
        connect(live);

        // static run: the live map shows the stand (cells turned and scaled 3x, values calibrated)
        live.findViewById(R.id.start_online).performClick();
        // The map is checked only once the static stream is active.
        ClinicServer.await(() -> SharedSensorData.active);
        // Each cell {c[0], c[1], value} of this frame lands mirrored and spread threefold in
        // resultTable; for example, a cell {10, 0, v} goes to row 1 + 3·48 = 145 and column 1 +
        // 3·38 = 115, holding 1.3·v.
        for (int[] c : walk.cells(walk.stepFrames + 1)) {
            assertEquals(1.3 * c[2], SharedSensorData.resultTable[1 + 3 * (48 - c[1])][1 + 3 * (48 - c[0])], 1e-9);
        }
        // Stopping the static stream closes the device's connection exactly once.
        live.findViewById(R.id.stop_online).performClick();
        ClinicServer.await(() -> device.closed == 1);

        connect(live);
        startDynamicRun(live);
        // After four seconds of looper time, the camera timer shows 00:00:5.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("00:00:5", text(live, R.id.camera_timer).getText().toString());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the countdown ends the run
        // The intent is only peeked here, so it is still there for getNextStartedActivity.
        ClinicServer.await(() -> shadowOf(live).peekNextStartedActivity() != null);
        Intent overall = shadowOf(live).getNextStartedActivity();
        assertEquals(OverallActivityView.class.getName(), overall.getComponent().getClassName());

        // on the treadmill's own Wi-Fi the recording and the video wait in the upload queues
        String file = prefs.getString("fileName", "");
        // The _10 suffix is the full ten-tick countdown; a run stopped by hand ends in its own
        // tick count.
        assertTrue(file.endsWith("_10.txt"));
        assertEquals(walk.frameCount, framesIn(recordings(file)[0]));
        // The queue entry begins with the file name, then PARAMSPLITTER, then the recording's
        // path.
        assertTrue(prefs.getString("failedOrNotUploaded", "").startsWith(file + "PARAMSPLITTER" + recordings(file)[0].getPath()));
        assertTrue(prefs.getString("notUploadedVideo", "").endsWith(file.replace(".txt", ".mp4")));

        OverallActivityView result = Robolectric.buildActivity(OverallActivityView.class, overall).setup().get();
        // One second of looper time lets the pages' delayed set-up run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Left steps: 5", text(result, R.id.num_steps_left).getText().toString());
        assertEquals("Right steps: 5", text(result, R.id.num_steps_right).getText().toString());
        assertEquals("72.0 steps/min", text(result, R.id.total_cadence_value).getText().toString());
        assertEquals("10 s", text(result, R.id.total_time_value).getText().toString());
        // 2 km/h for 10 s is 2000 / 3600 × 10 ≈ 5.56 m, shown rounded as 5.6 m.
        assertEquals("5.6 m", text(result, R.id.total_distance_value).getText().toString()); // 2 km/h for 10 s
        result.findViewById(R.id.play_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the replay shows the first step
        // Replaying the first step leaves SharedSensorData marked calibrated.
        assertTrue(SharedSensorData.calibrated);

        result.onNextFragmentCLicked(null);
        ShadowLooper.idleMainLooper();
        // Page two's average pressure map holds one view, drawn once the looper idles.
        assertEquals(1, ((ViewGroup) result.findViewById(R.id.gl_average_matrix_holder)).getChildCount());
        // the representative steps: left 7 (+10 pressure), right 8 (+8); raw 90 at most, calibrated x1.3
        assertEquals("513.0", text(result, R.id.contact_time_left).getText().toString());
        assertEquals("513.0", text(result, R.id.contact_time_right).getText().toString());
        assertEquals("130.0", text(result, R.id.foot_press_max_left).getText().toString());
        assertEquals("127.4", text(result, R.id.foot_press_max_right).getText().toString());
        assertEquals("36.0", text(result, R.id.contact_area_left).getText().toString()); // 24 cells of 1.5 cm2
        result.onNextFragmentCLicked(null);
        // step length (cm) and time (ms) left and right; load response and swing, % of the cycle
        String[] table = {"24.0", "24.0", "513.0", "513.0", "9.4", "9.4", "40.6", "40.6"};
        // The views are listed in the same order as the expected values, left then right for each
        // measure.
        int[] cells = {R.id.textView134, R.id.textView135, R.id.textView136, R.id.textView137,
                R.id.textView145, R.id.textView146, R.id.textView151, R.id.textView152};
        for (int i = 0; i < cells.length; i++) assertEquals(table[i], text(result, cells[i]).getText().toString());
        // Back leads to the treadmill menu.
        result.findViewById(R.id.back_btn).performClick();
        assertEquals(TapirulanaMenuView.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back pressed before the result pages' delayed set-up has run. */
    @Test
    public void leavingTheResultAtOnceClosesIt() {
        // This test has no assertion: destroying right after setup and then running a second of
        // queued tasks must throw nothing.
        Robolectric.buildActivity(OverallActivityView.class).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Records the walk on the treadmill stand-in and opens its results. */
    private OverallActivityView resultOf(TreadmillWalk run) throws Exception {
        // The device from setUp is closed and replaced by one playing the given walk; tearDown
        // closes the new one.
        device.close();
        device = new TreadmillDevice(run);
        joinWifi("SMART_TAPIS_1");
        LiveActivityView live = Robolectric.buildActivity(LiveActivityView.class).setup().get();
        connect(live);
        startDynamicRun(live);
        // Ten seconds of looper time let the ten-tick countdown end the run on its own.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ClinicServer.await(() -> shadowOf(live).peekNextStartedActivity() != null);
        OverallActivityView result = Robolectric.buildActivity(OverallActivityView.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return result;
    }

    /** On an even walk (every print alike) page 2 still shows each foot's own representative step. */
    @Test
    public void anEvenWalkShowsBothFeetsValuesOnPageTwo() throws Exception {
        // Nine prints held 24 frames each: contact is 23 × 27 = 621 ms, and the contact area is
        // 36.0 cm2, as on the default walk.
        OverallActivityView result = resultOf(new TreadmillWalk(9, 20, 24));
        result.onNextFragmentCLicked(null);
        ShadowLooper.idleMainLooper();
        assertEquals("621.0", text(result, R.id.contact_time_right).getText().toString());
        assertEquals("117.0", text(result, R.id.foot_press_max_right).getText().toString());
        assertEquals("36.0", text(result, R.id.contact_area_right).getText().toString());
    }

    @Test
    public void stopBeforeAStartThenARunStoppedByHandOnTheClinicNetworkIsUploaded() throws Exception {
        // The clinic server is needed here because on the Clinic network the run is uploaded
        // rather than queued.
        ClinicServer server = ClinicServer.start();
        server.reset();
        joinWifi("Clinic");
        LiveActivityView live = Robolectric.buildActivity(LiveActivityView.class).setup().get();
        connect(live);
        // A stop with nothing started must neither crash nor block the run that follows.
        live.findViewById(R.id.stop_online).performClick(); // nothing started yet
        startDynamicRun(live);
        // Stopped by hand after three seconds of looper time, and the file suffix then records 4
        // ticks.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        live.findViewById(R.id.stop_online).performClick();
        ClinicServer.await(() -> shadowOf(live).peekNextStartedActivity() != null);

        String file = prefs.getString("fileName", "");
        assertTrue(file.endsWith("_4.txt")); // 4 countdown ticks
        // Both files reach the server: the recording byte for byte, and the eight-byte video
        // written by startDynamicRun.
        ClinicServer.await(() -> server.file(file) != null && server.file(file.replace(".txt", ".mp4")) != null);
        assertArrayEquals(Files.readAllBytes(recordings(file)[0].toPath()), server.file(file));
        assertEquals(8, server.file(file.replace(".txt", ".mp4")).length);
        // One analysis of type Treadmill is posted, and the failed-upload queue ends empty.
        ClinicServer.await(() -> server.analyses.size() == 1);
        assertEquals("Treadmill", server.analyses.get(0).get("type_of_test"));
        assertEquals("", prefs.getString("failedOrNotUploaded", ""));
    }

    @Test
    public void menuJoinsTheTreadmillWifiThenOpensTheLiveScreenOnce() {
        joinWifi("Clinic");
        TapirulanaMenuView menu = Robolectric.buildActivity(TapirulanaMenuView.class).setup().get();
        // Speed calibration opens straight away, whatever the network.
        menu.findViewById(R.id.speed_calibration).performClick();
        assertEquals(SpeedCalibrationView.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Off the treadmill's network, the acquisition button shows the connecting panel instead
        // of opening the live screen.
        menu.findViewById(R.id.treadmill_acquisition).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.connecting_plate_holder).getVisibility());
        joinWifi("SMART_TAPIS_1"); // the system joins the requested network
        // Two seconds of polling pick up the new SSID; the live screen opens and the menu
        // finishes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent live = shadowOf(menu).getNextStartedActivity();
        assertEquals(LiveActivityView.class.getName(), live.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        // Once the polling and its time-out have run out, no second live screen has been started.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS); // polling and the time-out are over
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /** A short run of four steps still opens its results. */
    @Test
    public void aRunOfFourStepsShowsItsStepsOnPageOne() throws Exception {
        OverallActivityView result = resultOf(new TreadmillWalk(4, 20, 24));
        // Four prints give one counted step per foot.
        assertEquals("Left steps: 1", text(result, R.id.num_steps_left).getText().toString());
        assertEquals("Right steps: 1", text(result, R.id.num_steps_right).getText().toString());
    }

    /** The treadmill drops the connection before a reply is complete: the read gives up instead of waiting forever. */
    @Test
    public void aReplyCutShortByAClosedConnectionIsNotWaitedForForever() throws Exception {
        // The device from setUp is closed; this test then listens on port 2000 of the loopback
        // interface itself, with a backlog of two.
        device.close();
        try (ServerSocket treadmill = new ServerSocket(2000, 2, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                // Accepts both clients and writes two bytes to the first only; both sockets close
                // when the try block ends, and that close is what ends the reads.
                try (Socket first = treadmill.accept(); Socket second = treadmill.accept()) {
                    first.getOutputStream().write(new byte[]{27, 6}); // two of the three bytes of an ACK; nothing on the second
                } catch (IOException e) {
                }
            }).start();
            // A daemon thread, so a read that never returns cannot keep the JVM running; the
            // five-second get turns such a hang into a failure.
            ExecutorService reader = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            });
            SocketClient first = new SocketClient(), second = new SocketClient();
            // Each read asks for three bytes, but the first connection has only two and the second
            // has none; after the close, both reads must return null.
            assertTrue(first.connect("127.0.0.1", 2000));
            assertTrue(second.connect("127.0.0.1", 2000));
            assertNull(reader.submit(() -> first.readByteWise(3)).get(5, TimeUnit.SECONDS));
            assertNull(reader.submit(() -> second.readUnsignedBytes(3)).get(5, TimeUnit.SECONDS));
        }
    }
}
