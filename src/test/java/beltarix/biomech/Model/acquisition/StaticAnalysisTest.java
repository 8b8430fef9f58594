/*
 * Runs TrajectoryAnalyzer on synthetic standing frames from PlateFootprints and checks the split
 * of the two feet, the load share, the arch index, sway tracking and the angle between the foot
 * lines. analyse wraps each 48 × 48 grid with its contact rectangle, puts the duration string in
 * the static WifiConnector.lastResponse and returns what process returns. The results are then
 * read from static fields of TrajectoryAnalyzer and from AngleCalc.computeAngle.
 */
package beltarix.biomech.Model.acquisition;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.device.Bounds;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.cyclestats.cycle.AngleCalc;
import beltarix.biomech.Model.cyclestats.cycle.Component;
import beltarix.biomech.Model.cyclestats.cycle.Layout;
import beltarix.biomech.Model.cyclestats.cycle.LineMath;
import beltarix.biomech.Model.cyclestats.cycle.Reading;
import beltarix.biomech.hosts.PlateFootprints;

// The standing test's analysis, fed the frames PlatformFileStore.readStaticFile hands over.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaticAnalysisTest {

    private static boolean analyse(String duration, double[][]... grids) {
        Vector<Component> frames = new Vector<>();
        Vector<Bounds> rects = new Vector<>();
        for (double[][] grid : grids) {
            frames.add(new Component(grid, 48, 48));
            int[] c = PlateFootprints.contact(grid);
            rects.add(new Bounds(c[0], c[1], c[2], c[3]));
        }
        WifiConnector.lastResponse = duration;
        return new TrajectoryAnalyzer(frames, frames.size(), rects).process();
    }

    /**
     * Every frame is the same standing print. archCut shapes the arch, and lowLoad and highLoad
     * set the pressure of the two feet.
     */
    private static double[][][] standing(int frames, int archCut, double lowLoad, double highLoad) {
        double[][][] grids = new double[frames][][];
        for (int i = 0; i < frames; i++) grids[i] = PlateFootprints.standing(archCut, lowLoad, highLoad);
        return grids;
    }

    @Test
    public void feetAreSplitAndTheLoadShared() {
        assertTrue(analyse("00:00:01", standing(4, 3, 1.5, 0.5)));
        // crop holds the right foot at columns 8 to 17, and margin holds the left foot at 28 to
        // 37.
        Bounds right = TrajectoryAnalyzer.frameA.crop, left = TrajectoryAnalyzer.frameA.margin;
        assertArrayEquals(new int[] {8, 17, 28, 37}, new int[] {right.left, right.right, left.left, left.right});
        Reading both = TrajectoryAnalyzer.frameA.startPoint;
        assertEquals(both.count, TrajectoryAnalyzer.frameA.endPoint.count + TrajectoryAnalyzer.frameA.centerPoint.count);
        // 1.5 / (1.5 + 0.5) = 0.75, so endPoint carries the share of the foot loaded at 1.5.
        assertEquals(0.75, TrajectoryAnalyzer.frameA.endPoint.phase / both.phase, 0.01);
        assertEquals(3, TrajectoryAnalyzer.frameList.size());
        // feet side by side: the toe line and the centre line are parallel
        assertEquals(0, AngleCalc.computeAngle(), 2);
    }

    @Test
    public void archIndexGivesTheFootTypology() {
        float[] arch = new float[3];
        for (int i = 0; i < 3; i++) {
            // Cuts of 0, 3 and 6 give three arch shapes in turn. Both scales must agree within
            // 0.5, and the three zone percentages must add up to 100.
            assertTrue(analyse("00:00:01", standing(3, i * 3, 1, 1)));
            arch[i] = TrajectoryAnalyzer.upperScale;
            assertEquals(arch[i], TrajectoryAnalyzer.lowerScale, 0.5);
            float[] zones = TrajectoryAnalyzer.upperCurve.getZonePercentages();
            assertEquals(100, zones[0] + zones[1] + zones[2], 0.5);
        }
        // The index bounds 21 and 28 separate the typologies: above 28 is flat, between the two is
        // normal, and below 21 is a high arch.
        assertTrue("flat " + arch[0], arch[0] > 28);
        assertTrue("normal " + arch[1], arch[1] > 21 && arch[1] < 28);
        assertTrue("high arch " + arch[2], arch[2] < 21);
    }

    @Test
    public void swayIsTrackedAndBadRecordingsFail() {
        double[][][] sway = new double[10][][];
        // Over the 10 frames one load rises from 1 to 1.9 while the other falls from 1 to 0.1.
        for (int i = 0; i < 10; i++) sway[i] = PlateFootprints.standing(3, 1 + i * 0.1, 1 - i * 0.1);
        assertTrue(analyse("00:00:02", sway));
        double[] x = TrajectoryAnalyzer.xOffsets;
        assertEquals(8, x.length);
        // Ten frames give 8 offsets, falling from above 30, through under 1 at index 4, to below
        // -30.
        assertTrue(x[0] > 30 && x[4] < 1 && x[7] < -30);
        assertArrayEquals(new int[] {0, 0, 0, 0, 1, 1, 1, 1, 1, 0}, TrajectoryAnalyzer.frameCounts);

        // Ten frames over a 20 s duration are fewer than one per second, so process returns false.
        assertFalse("fewer frames than seconds", analyse("00:00:20", sway));
        double[][] oneFoot = new double[48][48];
        PlateFootprints.foot(oneFoot, 8, 17, 8, 30, 3, true, 1);
        // Three frames that show only the right foot cannot be split into two feet, so they fail
        // as well.
        assertFalse("one foot", analyse("00:00:01", oneFoot, oneFoot, oneFoot));
    }

    @Test
    public void angleBetweenTheFootLinesIsAtMostARightAngle() {
        double tan60 = Math.tan(Math.toRadians(60));
        // A fresh Layout with two fitted lines is set directly, so computeAngle runs without an
        // analysis.
        TrajectoryAnalyzer.result = new Layout();
        TrajectoryAnalyzer.result.coefficientsA = LineMath.fitLine(0, 0, 1, tan60);
        TrajectoryAnalyzer.result.coefficientsB = LineMath.fitLine(0, 0, 1, -tan60);
        // Lines of slope tan 60° and -tan 60° through the origin meet at 60° and 120°, and 60 is
        // the value returned.
        assertEquals(60, AngleCalc.computeAngle(), 1e-6);
    }
}
