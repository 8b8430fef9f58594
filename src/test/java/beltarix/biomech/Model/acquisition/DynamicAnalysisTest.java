/*
 * Feeds CycleStatistics synthetic footprints from PlateFootprints and checks side detection, the
 * sorting of steps by side, the per-side curves and the phase split shown by PressureChartPanel.
 * step builds one foot contact as a Component of frames, each paired with the contact rectangle
 * that PlateFootprints.contact finds. The duration string is put in the static
 * WifiConnector.lastUrl before each analysis. The results are read from static fields of
 * CycleStatistics, and the panel test runs analyze before it builds the chart.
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
import beltarix.biomech.Model.cyclestats.cycle.Component;
import beltarix.biomech.Model.cyclestats.cycle.FrameProcessor;
import beltarix.biomech.Model.cyclestats.cycle.ImageAnalyzer;
import beltarix.biomech.hosts.PlateFootprints;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import beltarix.biomech.Model.chart.PhaseViews;
import beltarix.biomech.Model.chart.PressureChartPanel;
import beltarix.biomech.R;
import org.robolectric.RuntimeEnvironment;

// The walk's analysis, fed the steps PlatformFileStore.readDynamicFile hands over.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicAnalysisTest {

    /**
     * Left footprints are drawn around columns 28 to 37 and right ones around 8 to 17. Each frame
     * keeps its index i and its own contact rectangle, and load scales the footprint drawn by
     * PlateFootprints.step.
     */
    private static Component step(boolean left, int n, double load) {
        Vector<Component> frames = new Vector<>();
        Vector<Bounds> rects = new Vector<>();
        for (int i = 0; i < n; i++) {
            double[][] grid = PlateFootprints.step(left ? 28 : 8, left ? 37 : 17, 8, i, n, !left, load);
            frames.add(new Component(grid, i));
            int[] c = PlateFootprints.contact(grid);
            rects.add(new Bounds(c[0], c[1], c[2], c[3]));
        }
        return new Component(600, n, false, frames, rects, true, left);
    }

    @Test
    public void footprintTellsTheSide() {
        double[][] grid = new double[48][48];
        PlateFootprints.foot(grid, 28, 37, 8, 30, 3, false, 1);
        // The same foot drawn in the left-hand columns with false, and in the right-hand columns
        // with true, gives opposite answers from isLeftLighter.
        assertTrue(ImageAnalyzer.isLeftLighter(grid, ImageAnalyzer.boundingBox(grid), 0));
        grid = new double[48][48];
        PlateFootprints.foot(grid, 8, 17, 8, 30, 3, true, 1);
        assertFalse(ImageAnalyzer.isLeftLighter(grid, ImageAnalyzer.boundingBox(grid), 0));
    }

    @Test
    public void stepsAreSortedBySideWithTheirCurves() {
        Vector<Component> steps = new Vector<>();
        steps.add(step(true, 10, 1));
        steps.add(step(false, 8, 1));
        steps.add(step(true, 10, 1.5));
        steps.add(step(false, 8, 1));
        steps.add(step(true, 10, 0.6));
        // Three left steps and two right steps are analysed against a 4 s duration.
        WifiConnector.lastUrl = "Duration 00:00:04";
        CycleStatistics stats = new CycleStatistics(null, steps, new Vector<Bounds>());
        assertTrue(stats.analyze());
        assertEquals(3, stats.leftCount);
        assertEquals(2, stats.rightCount);
        // step 0 lies closest to the left mean
        assertEquals(0, CycleStatistics.leftReferenceIndex);

        FrameProcessor first = CycleStatistics.frameProcessors.get(0);
        assertTrue(first.mirrored);
        // The bounds are compared in the order left, top, right, bottom.
        assertArrayEquals(new int[] {28, 8, 37, 37}, new int[] {first.bounds.left, first.bounds.top, first.bounds.right, first.bounds.bottom});
        assertEquals(10, first.projectedCenters.size());
        // maxExtentY is expected to equal the largest per-frame pressure sum of step 0, so the
        // loop recomputes that peak from the frames.
        double peakLoad = 0;
        for (Component frame : steps.get(0).children) {
            double sum = 0;
            for (double[] column : frame.pixels) for (double v : column) sum += v;
            peakLoad = Math.max(peakLoad, sum);
        }
        assertEquals(peakLoad, first.maxExtentY, 1e-6);

        double[] mean = CycleStatistics.leftMeanCurve;
        // A 10-frame step gives a 9-point mean curve, one point fewer than its frames.
        assertEquals(9, mean.length);
        for (int i = 0; i < mean.length; i++) {
            // At every point, power is expected to be 9 times the mean and force to be the mean
            // divided by 98.1.
            assertEquals(mean[i] * 9, CycleStatistics.leftPowerCurve[i], 1e-6);
            assertEquals(mean[i] / 98.1, CycleStatistics.leftForceCurve[i], 1e-9);
        }
        // The 8-frame right steps give 7 points, and index 3 of the right power curve is expected
        // to be 4 times the mean.
        assertEquals(7, CycleStatistics.rightMeanCurve.length);
        assertEquals(CycleStatistics.rightMeanCurve[3] * 4, CycleStatistics.rightPowerCurve[3], 1e-6);
        // segmentLabels has one entry for each of the 9 left-curve points.
        assertArrayEquals(new int[] {0, 1, 1, 2, 2, 3, 3, 4, 0}, CycleStatistics.segmentLabels);
    }

    @Test
    public void theRightStartHandleDraggedToTheEndSplitsTheStepIntoPhases() {
        Vector<Component> steps = new Vector<>();
        steps.add(step(true, 10, 1));
        steps.add(step(false, 8, 1));
        WifiConnector.lastUrl = "Duration 00:00:02";
        assertTrue(new CycleStatistics(null, steps, new Vector<Bounds>()).analyze());
        Context app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(R.layout.platform_second_overall_dynamic, null);
        PhaseViews views = new PhaseViews(app, root);
        // The holder is laid out 700 pixels wide, so dragging the right start handle to x = 700
        // puts it at the far end.
        views.rightUpperHolder.layout(0, 0, 700, 100);
        PressureChartPanel panel = new PressureChartPanel(views, app);
        panel.initialize();
        panel.moveRightStart(700, views.rightLowerPointer);
        double sum = 0;
        for (int id : new int[] {R.id.attaccio_right_value, R.id.appoggio_right_value, R.id.propulsion_right_value})
            sum += Double.parseDouble(((TextView) root.findViewById(id)).getText().toString().replace("%", "").replace(",", ".").trim());
        assertEquals(100, sum, 0.2);
    }
}
