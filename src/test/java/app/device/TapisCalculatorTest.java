package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.device.model.HeatmapUtils;
import app.device.model.ProfileSeries;
import beltarix.biomech.hosts.TreadmillWalk;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import app.device.model.GridAnalyzer;

/** The treadmill exam's analysis of a recorded walk (Tapirulana/<file>, as PlatformAcquisition2 writes it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TapisCalculatorTest {
    // 12 footprints, one every 16 frames (432 ms, 24 cm of belt), each pressed for 20 frames (513 ms);
    // even ones on rows 10..13 across the belt, odd ones on 30..33; per-step extra pressure.
    private TreadmillWalk walk = new TreadmillWalk(12, 16, 20, 0, 6, 12, 18, 4, 2, 20, 10, 8, 14, 0, 0);

    /** Records the walk and analyses the first `lines` lines of the file. */
    private TapisCalculator analyse(int lines) throws Exception {
        // Header: a version line, then a name field with the frame count and the last frame's
        // index.
        StringBuilder s = new StringBuilder("1.0\nLA044_40X40_A\t" + walk.frameCount + "\t" + (walk.frameCount - 1) + "\n");
        for (int f = 0; f < walk.frameCount; f++) {
            List<int[]> cells = walk.cells(f);
            if (f == 0) { // two lone noise cells, dropped from the walk image
                cells.add(new int[]{44, 3, 50});
                cells.add(new int[]{40, 5, 50});
            }
            // one frame's speed misread as 9 km/h: the usual speed stands in for it
            s.append(f + "\t" + (3 * cells.size() + 17) + "\t" + f + "\t" + f * TreadmillWalk.FRAME_MS + "\t"
                    + (f == 90 ? 900f : (float) TreadmillWalk.SPEED) + "\n");
            // One line of three values per pressed cell, then the frame's four corner values.
            for (int[] c : cells) s.append(c[0] + "\t" + c[1] + "\t" + c[2] + "\n");
            int[] c = walk.corners(f);
            s.append(c[0] + "\t" + c[1] + "\t" + c[2] + "\t" + c[3] + "\n");
        }
        // The lookbehind splits after each newline and keeps it, so writing the first `lines`
        // pieces always gives whole lines.
        String[] all = s.toString().split("(?<=\n)");
        // The walk file goes to the app storage folder Tapirulana, the folder the calculator is
        // given.
        File dir = new AppStorage(RuntimeEnvironment.getApplication()).getStorageDir("/Tapirulana");
        try (FileWriter w = new FileWriter(new File(dir, "Raw_Tapirulana_Dynamic_1.txt"))) {
            // Math.min lets Integer.MAX_VALUE stand for the whole file.
            for (int i = 0; i < Math.min(lines, all.length); i++) w.write(all[i]);
        }
        TapisCalculator calculator = new TapisCalculator();
        // The asserts follow this call directly, so configure has filled SharedState by the time
        // it returns.
        calculator.configure(null, dir, "Raw_Tapirulana_Dynamic_1.txt", true, RuntimeEnvironment.getApplication());
        return calculator;
    }

    @Test
    public void walkGivesStepsSidesTimesAndCadence() throws Exception {
        analyse(Integer.MAX_VALUE);
        // SharedState is static: each analyse call overwrites what the previous one left.
        assertEquals(12, SharedState.stepCount);
        for (int i = 0; i < 12; i++) {
            Trajectory step = SharedState.tracks.get(i);
            assertEquals(i % 2 == 0, step.isRight); // right, left, right...
            assertEquals(i % 2 == 0 ? 10 : 30, step.rowStart);
            if (i > 0 && i < 11) {
                assertEquals(24f, step.stepLength, 0); // cm
                assertEquals(513f, step.contactTime, 0);
                assertEquals(36f, step.contactArea, 0); // 24 cells of 1.5 cm2
            }
        }
        assertEquals(117.0, SharedState.tracks.get(10).pressureMax, 1e-9);
        // Mean over the step's 24 cells: 1508 / 24 = 62.83.
        assertEquals(1508.0 / 24, SharedState.tracks.get(10).pressureAverage, 1e-9);
        // Of six steps a side, five are counted.
        assertEquals(5, SharedState.leftStepCount);
        assertEquals(5, SharedState.rightStepCount);
        assertEquals(24f, SharedState.meanLeftStepLength, 0);
        assertEquals(24f, SharedState.meanRightStepLength, 0);
        assertEquals(513f, SharedState.meanLeftContactTime, 0);
        // a step that overlaps the next one is timed by its own contact
        assertEquals(513f, SharedState.meanLeftStepTime, 0);
        assertEquals(513f, SharedState.meanRightStepTime, 0);
        assertEquals(513f, SharedState.meanRightContactTime, 0);
        assertEquals(17f, SharedState.meanFootGap, 0); // cells
        // double support, single support, double support, swing: 81, 351, 81, 351 ms of an 864 ms cycle
        float[] phases = {SharedState.leftLoadResponsePercent, SharedState.leftSingleSupportPercent,
                SharedState.leftPreSwingPercent, SharedState.leftSwingPercent,
                SharedState.rightLoadResponsePercent, SharedState.rightSingleSupportPercent,
                SharedState.rightPreSwingPercent, SharedState.rightSwingPercent};
        // Double support is 513 - 432 = 81 ms, single support 432 - 81 = 351 ms; 81 / 864 = 9.375
        // % and 351 / 864 = 40.625 %.
        for (int i = 0; i < 8; i++) assertEquals(i % 2 == 0 ? 9.375f : 40.625f, phases[i], 1e-4);
        // 197 frames of 27 ms = 5.3 s, taken as 0 min 5 s; 12 steps in 5 s give 72
        assertEquals(0, SharedState.durationMinutes);
        assertEquals(5, SharedState.durationSeconds);
        assertEquals(72f, SharedState.cadence, 0);
    }

    @Test
    public void representativeStepOfEachSideIsMeasured() throws Exception {
        TapisCalculator calculator = analyse(Integer.MAX_VALUE);
        new ProfileSeries(SharedState.segments, null);
        // closest to each side's mean pressure (7.3 right, 8.3 left): step 8 (+8) and step 7 (+10)
        assertEquals(8, ProfileSeries.primaryBestIndex);
        assertEquals(7, ProfileSeries.secondaryBestIndex);
        // Step 8 is the right side's representative step, taken with mode "Max".
        double[][] foot = calculator.extractStepFromTotalMatrix("Max", 8);
        double[] measure = ProfileSeries.records.get(8).measureFoot(foot, HeatmapUtils.boundingBox(foot), true);
        assertTrue("length " + measure[0], measure[0] > 6.5 && measure[0] < 8.5); // 7 cells long
        assertTrue("angle " + measure[1], Math.abs(measure[1]) <= 6);
    }

    @Test
    public void cutRecordingOrMissingStepGivesNothing() throws Exception {
        // Steps run 0..11, so index 12 gives null.
        assertNull(analyse(Integer.MAX_VALUE).extractStepFromTotalMatrix("Max", 12));
        // A cut file gives no steps at all, not just the ones recorded before the cut.
        analyse(2000); // the recording stops in the middle of the walk
        assertEquals(0, SharedState.stepCount);
    }

    /** Only step 2 (right) of a 5-step walk has a whole cycle in the counted range. */
    @Test
    public void aShortWalkLeavesTheUncountedSidesPhasesAtZero() throws Exception {
        walk = new TreadmillWalk(5, 16, 20);
        analyse(Integer.MAX_VALUE);
        assertEquals(5, SharedState.stepCount);
        assertEquals(9.375f, SharedState.rightLoadResponsePercent, 1e-4); // right double support
        assertEquals(40.625f, SharedState.rightSwingPercent, 1e-4);
        assertEquals(0f, SharedState.leftLoadResponsePercent, 0); // no left step counted: 0, not NaN
        assertEquals(0f, SharedState.leftSwingPercent, 0);
    }

    /** The angle search goes on past its first range while the best angle sits on its edge. */
    @Test
    public void aRightFootTurnedOutBeyondTheFirstSearchRangeIsMeasuredAtItsAngle() {
        // an oval print 9 cells across and 28 long, turned out 30 degrees
        double[][] foot = new double[48][60];
        // A rotation of -30 degrees; with the grid flipped the angle is expected as +30.
        double t = Math.toRadians(-30);
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 60; y++) {
                // u runs across the print and v along it; semi-axes sqrt(20.25) = 4.5 and
                // sqrt(196) = 14 give 9 by 28 cells.
                double u = (x - 24) * Math.cos(t) + (y - 30) * Math.sin(t), v = (y - 30) * Math.cos(t) - (x - 24) * Math.sin(t);
                // Pressure falls from 92 at the centre (50 + 3 * 14) to 50 at the two ends.
                if (u * u / 20.25 + v * v / 196 <= 1) foot[x][y] = 50 + 3 * (14 - Math.abs(v));
            }
        GridAnalyzer grid = new GridAnalyzer();
        grid.flipped = true;
        grid.buildGrid(foot, HeatmapUtils.boundingBox(foot));
        grid.smooth(false);
        assertEquals(30, grid.estimateAngle(-24, 6, 3), 3);
    }
}
