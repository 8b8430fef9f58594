/*
 * Runs the walk gait analysis end to end on a synthetic recording. analyse stores the walk prefs
 * and loads WalkSignal samples into the static BandFilterOutputs buffers and SharedState duration.
 * It routes LiveWalkChart's static handler to the messages list, runs WalkAnalysisTask or
 * WalkAnalysisThread to completion and returns the WalkL5 folder the result is written to. Result
 * files are named from the walkDateTime and userId prefs, and tests read them back to check the
 * header, step, cadence, stride and speed lines. The compare-tab tests open WalkCompareTabView on
 * the result names held in GaitReport's static fields, which stay set from one analyse call to the
 * next.
 */
package beltarix.biomech.Walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ecg.analysis.BandFilterOutputs;
import beltarix.biomech.R;
import beltarix.biomech.hosts.WalkSignal;
import java.util.Locale;

/**
 * The gait analysis LiveWalkChart.finishRecording starts on the recorded walk: WalkAnalysisTask for
 * acc+gyro sensors, WalkAnalysisThread for acc+gyro+mag sensors; and two of its result files side
 * by side in WalkCompareTabView.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkAnalysisTaskTest {
    /**
     * Expected result name for the first walk: the walkDateTime stored by analyse, then userId 12.
     */
    private static final String RESULT = "Walk_Result_2024.05.06 10.20.30 12.txt";
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Holds the what codes delivered to LiveWalkChart.MyHandler in arrival order. A finished
     * analysis gives 7 then 6.
     */
    private final List<Integer> messages = new ArrayList<>();

    @Test
    public void accAndGyroWalkGivesItsStepsAndCadenceInTheQueuedResultFile() throws Exception {
        assertWalkResult(analyse(false, 5000, "2024.05.06 10.20.30", 0.55));
    }

    @Test
    public void accGyroAndMagWalkGivesItsStepsAndCadenceInTheQueuedResultFile() throws Exception {
        assertWalkResult(analyse(true, 5000, "2024.05.06 10.20.30", 0.55));
    }

    @Test
    public void analysisNeedsAWalkDateTimeAndTheStaticWindow() throws Exception {
        // A null walkDateTime still produces a result, but only message 7 is posted. The file name
        // has an empty date part and nothing is queued in filesOfNewPatient.
        File dir = analyse(false, 5000, null, 0.55);
        assertEquals(Arrays.asList(7), messages);
        assertTrue(new File(dir, "Walk_Result_ 12.txt").exists());
        assertEquals("", prefs.getString("filesOfNewPatient", ""));

        messages.clear();
        // 249 samples are too short for the analysis window, so no message is posted and no result
        // file is written.
        dir = analyse(false, 249, "2024.05.06 10.20.30", 0.55);
        assertEquals(Arrays.asList(), messages);
        assertFalse(new File(dir, RESULT).exists());
    }

    /** ExamsV2 opens the compare tabs on two ticked walk results (sectionSubtitle, footnote). */
    @Test
    public void twoAnalysedWalksOpenSideBySideInTheCompareTabs() throws Exception {
        analyse(false, 5000, "2024.05.06 10.20.30", 0.55);
        // The view shows the walk named in sectionSubtitle as test1 and the one in footnote as
        // test2. Copying the first walk's name into footnote before the second run keeps both,
        // since the second analysis replaces sectionSubtitle.
        GaitReport.footnote = GaitReport.sectionSubtitle;
        analyse(false, 5000, "2024.05.07 11.00.00", 0.6);

        WalkCompareTabView compare = Robolectric.buildActivity(WalkCompareTabView.class).setup().get();
        TableRow cadence = (TableRow) ((TableLayout) compare.findViewById(R.id.compareInfoTable)).getChildAt(2);
        assertEquals("Cadence", text(cadence.getChildAt(0)));
        // Column 1 is the second walk: 0.6 s steps give a 1.2 s stride and a cadence near 50.
        // Column 3 is the first walk: 0.55 s steps give 1.1 s and about 54.5. Each check allows
        // 0.5.
        assertEquals(60 / 1.2, Double.parseDouble(text(cadence.getChildAt(1))), 0.5);
        assertEquals(60 / 1.1, Double.parseDouble(text(cadence.getChildAt(3))), 0.5);
        assertTrue(text(compare.findViewById(R.id.test1)).endsWith("11.00.00"));
        assertTrue(text(compare.findViewById(R.id.test2)).endsWith("10.20.30"));

        ((ViewGroup) compare.findViewById(R.id.walkcompare_tabs)).getChildAt(2).performClick();
        String tilt1 = shadowOf((WebView) compare.findViewById(R.id.tilt_t1)).getLastLoadDataWithBaseURL().data;
        String tilt2 = shadowOf((WebView) compare.findViewById(R.id.tilt_t2)).getLastLoadDataWithBaseURL().data;
        assertTrue(tilt1.contains("Tilt T1") && tilt2.contains("Tilt T2"));
        assertNotEquals(tilt1.substring(tilt1.indexOf("Tilt T1")), tilt2.substring(tilt2.indexOf("Tilt T2")).replace("T2", "T1"));
    }

    /** Each walk's speed is its own stride times its own cadence, whatever was analysed before. */
    @Test
    public void aSecondWalkGetsTheSpeedOfItsOwnSteps() throws Exception {
        analyse(false, 5000, "2024.05.06 10.20.30", 0.55);
        File dir = analyse(false, 5000, "2024.05.07 11.00.00", 0.5);
        // Speed must equal this walk's own stride length times its own cadence within 5 percent,
        // so a value carried over from the first analysis would fail.
        List<String> lines = Files.readAllLines(new File(dir, "Walk_Result_2024.05.07 11.00.00 12.txt").toPath());
        float ownSpeed = value(lines, "Stride_length_avg") * value(lines, "cadence_walking");
        assertEquals(ownSpeed, value(lines, "Speed"), ownSpeed * 0.05);
    }

    private static float value(List<String> lines, String key) {
        // Parses the first line that starts with the key and " = "; get() throws if no line has
        // that key.
        return value(lines.stream().filter(line -> line.startsWith(key + " = ")).findFirst().get(), key);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Fills the sample store as LiveWalkChart and BluetoothConnectThread do (the sample rate is the
     * store's own) and runs the analysis as LiveWalkChart does.
     */
    private File analyse(boolean withMag, int samples, String walkDateTime, double stepSeconds) throws Exception {
        // The analysis thread reads the same prefs instance, and apply updates it in memory at
        // once, so the values are visible before the thread starts.
        prefs.edit().putString("walkDateTime", walkDateTime).putInt("userId", 12)
                .putInt("isNewPatient", 0).apply();
        // Arrays.copyOf cuts each channel to the requested count, or pads it with zeros, so every
        // buffer has exactly the requested number of samples, matching sampleCount.
        float[][] raw = WalkSignal.record(100, 50, stepSeconds);
        // The sensor model and range settings are static and are set on every run, so each
        // analysis reads the same configuration.
        BandFilterOutputs.sensorModel = "LA032.04-16bit";
        BandFilterOutputs.accelRangeSetting = 3;
        BandFilterOutputs.gyroRangeSetting = 3;
        BandFilterOutputs.accelX = Arrays.copyOf(raw[0], samples);
        BandFilterOutputs.accelY = Arrays.copyOf(raw[1], samples);
        BandFilterOutputs.accelZ = Arrays.copyOf(raw[2], samples);
        BandFilterOutputs.gyroX = Arrays.copyOf(raw[3], samples);
        BandFilterOutputs.gyroY = Arrays.copyOf(raw[4], samples);
        BandFilterOutputs.gyroZ = Arrays.copyOf(raw[5], samples);
        // The acc+gyro stream carries no magnetometer, so those channels stay 0.
        BandFilterOutputs.magX = withMag ? Arrays.copyOf(raw[6], samples) : new float[samples];
        BandFilterOutputs.magY = withMag ? Arrays.copyOf(raw[7], samples) : new float[samples];
        BandFilterOutputs.magZ = withMag ? Arrays.copyOf(raw[8], samples) : new float[samples];
        BandFilterOutputs.sampleCount = samples;
        SharedState.durationSeconds = 50;
        // The handler runs on the main looper, so anything the analysis posts is delivered only
        // when that looper is idled after join.
        LiveWalkChart.MyHandler = new Handler(Looper.getMainLooper(), m -> messages.add(m.what));

        // Both analysis classes are Threads. Joining before idling the looper ensures every
        // message the analysis posted is delivered before the assertions.
        Thread analysis = withMag ? new WalkAnalysisThread(context, 4) : new WalkAnalysisTask(context, 4);
        analysis.start();
        analysis.join();
        shadowOf(Looper.getMainLooper()).idle();
        return new File(context.getExternalFilesDir(null), "WalkL5");
    }

    private void assertWalkResult(File dir) throws Exception {
        // 7 then 6 is the message order of a finished analysis. The file has 89 lines, and its
        // header joins date, duration, user and session id with pipes.
        assertEquals(Arrays.asList(7, 6), messages);
        List<String> lines = Files.readAllLines(new File(dir, RESULT).toPath());
        assertEquals(89, lines.size());
        assertEquals("2024.05.06 10.20.30|Duration = 50|UserID = 12|SessionID = 4", lines.get(0));
        // Two bouts of 34 and 40 steps; the first and last steps of a bout are not measured.
        float right = value(lines.get(1), "Number_step_right_walking");
        float left = value(lines.get(2), "Number_step_left_walking");
        assertEquals(right, left, 0);
        // Right and left counts must be equal and sum to 64 to 74, a tolerance around the steps
        // the synthetic walk contains.
        assertTrue(right + left >= 64 && right + left <= 74);
        // A stride is two steps of 0.55 s.
        assertEquals(60 / 1.1, value(lines.get(4), "cadence_walking"), 0.5);
        assertEquals(1.1, value(lines.get(7), "Stride_duration_avg"), 0.02);
        // The new result file is queued at the front of filesOfNewPatient.
        assertTrue(prefs.getString("filesOfNewPatient", "").startsWith(RESULT));
    }

    private static float value(String line, String key) {
        assertTrue(line, line.startsWith(key + " = "));
        // key.length() + 3 skips the key and " = ": for "Speed = 1.2" parsing starts at index 8.
        return Float.parseFloat(line.substring(key.length() + 3));
    }

    /** On a device set to Persian (own digits and decimal mark) the compare tabs show the walks. */
    @Test
    public void twoAnalysedWalksOpenInTheCompareTabsOnAPersianDevice() throws Exception {
        analyse(false, 5000, "2024.05.06 10.20.30", 0.55);
        GaitReport.footnote = GaitReport.sectionSubtitle;
        analyse(false, 5000, "2024.05.07 11.00.00", 0.6);
        Locale device = Locale.getDefault();
        // Persian formatting uses its own digits and decimal mark. The cadence cell must still
        // parse with Double.parseDouble. The finally block restores the device locale so later
        // tests see the original default.
        Locale.setDefault(new Locale("fa"));
        try {
            WalkCompareTabView compare = Robolectric.buildActivity(WalkCompareTabView.class).setup().get();
            TableRow cadence = (TableRow) ((TableLayout) compare.findViewById(R.id.compareInfoTable)).getChildAt(2);
            assertEquals(60 / 1.2, Double.parseDouble(text(cadence.getChildAt(1))), 0.5);
        } finally {
            Locale.setDefault(device);
        }
    }

    /** A compare walk whose result file is gone closes the compare tabs instead of crashing them. */
    @Test
    public void aMissingCompareWalkClosesTheCompareTabs() throws Exception {
        analyse(false, 5000, "2024.05.06 10.20.30", 0.55);
        // footnote names a result file that was never written. create() alone is enough, because
        // the view is already finishing after onCreate.
        GaitReport.footnote = "Walk_Result_2024.05.07 11.00.00 12.txt";

        WalkCompareTabView compare = Robolectric.buildActivity(WalkCompareTabView.class).create().get();
        assertTrue(compare.isFinishing());
    }
}
