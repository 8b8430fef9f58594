/*
 * Loads the signal arrays of SignalStore with a synthetic two-foot walk and checks the results
 * that SensorDataProcessor.runProtocolCheck leaves in CoefficientTable: step counts, the means and
 * maxima of the gait phases, and zone pressures. analyse lays out each grid column of each foot as
 * one array of frames × rows values, adds the per-frame sums as two more arrays, and then runs the
 * check. SignalStore and CoefficientTable are static, so each call overwrites what the previous
 * call left.
 */
package beltarix.biomech.Model.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beltarix.biomech.Model.device.SignalStore;
import beltarix.biomech.hosts.InsoleWalk;

@RunWith(RobolectricTestRunner.class)
public class CoefficientTableTest {

    // What ResultsLoader and SensorFrameStats leave in SignalStore for 12 s at 40 frames/s
    private static void analyse(InsoleWalk walk) {
        int frames = 480;
        int rows = walk.rows;
        // Values are indexed [side][column][f * rows + r], so the rows of one frame are
        // consecutive; with 16 rows, frame 2, row 3 lands at 35.
        float[][][] columns = new float[2][6][frames * rows];
        float[][] sums = new float[2][frames];
        for (int side = 0; side < 2; side++) {
            for (int f = 0; f < frames; f++) {
                // Side 0 is drawn with walk.grid(true, f), the same flag InsoleExamFileTest passes
                // for "L".
                double[][] grid = walk.grid(side == 0, f);
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < 6; c++) {
                        columns[side][c][f * rows + r] = (float) grid[r][c];
                        sums[side][f] += (float) grid[r][c];
                    }
                }
            }
        }
        // The left foot's six columns go to the first six arrays and the right foot's to the next
        // six. The left per-frame sums go to smoothedY and the right ones to smoothedX.
        SignalStore.filteredZ = columns[0][0];
        SignalStore.jointAngle = columns[0][1];
        SignalStore.jointVelocity = columns[0][2];
        SignalStore.jointAcceleration = columns[0][3];
        SignalStore.footPressure = columns[0][4];
        SignalStore.timeSeries = columns[0][5];
        SignalStore.smoothedZ = columns[1][0];
        SignalStore.resampledX = columns[1][1];
        SignalStore.resampledY = columns[1][2];
        SignalStore.resampledZ = columns[1][3];
        SignalStore.filteredX = columns[1][4];
        SignalStore.filteredY = columns[1][5];
        SignalStore.smoothedY = sums[0];
        SignalStore.smoothedX = sums[1];
        SignalStore.rawCount = frames;
        SignalStore.cycleIndex = frames;
        CoefficientTable.scaleFactor = 70 / 9.81;
        SensorDataProcessor.runProtocolCheck(rows);
    }

    @Test
    public void walkGivesStepsPhasesAndZonePressures() {
        // stride 1 s, stance 0.6 s; left peak 60 kPa, right 40 kPa
        analyse(new InsoleWalk(16, 40, 24, 60, 40));

        // contacts cut by the start or end of the recording are not steps
        assertEquals(11, CoefficientTable.leftStepCount);
        assertEquals(11, CoefficientTable.rightStepCount);
        assertEquals(22, CoefficientTable.totalSteps);
        // With a 1000 ms stride and a 600 ms stance, the expected values are a 500 ms step, 400 ms
        // of flight, 100 = 600 − 500 of double support, and a cadence of 60000 / 500 = 120.
        // Contact, support and propulsion add up to 125 + 250 + 225 = 600 ms, the stance.
        float[] expected = {500, 1000, 600, 400, 100, 120, 125, 250, 225};
        float[][] found = {
                {CoefficientTable.meanLeftStepMs, CoefficientTable.leftStrideMeanMs, CoefficientTable.leftStanceMeanMs,
                        CoefficientTable.leftFlightMeanMs, CoefficientTable.leftDoubleSupportMeanMs, CoefficientTable.leftCadenceMean,
                        CoefficientTable.leftContactMeanMs, CoefficientTable.leftSupportMeanMs, CoefficientTable.leftPropulsionMeanMs},
                {CoefficientTable.meanRightStepMs, CoefficientTable.rightStrideMeanMs, CoefficientTable.rightStanceMeanMs,
                        CoefficientTable.rightFlightMeanMs, CoefficientTable.rightDoubleSupportMeanMs, CoefficientTable.rightCadenceMean,
                        CoefficientTable.rightContactMeanMs, CoefficientTable.rightSupportMeanMs, CoefficientTable.rightPropulsionMeanMs},
                {CoefficientTable.logMaxStepMs, CoefficientTable.strideMaxMs, CoefficientTable.logMaxStanceMs,
                        CoefficientTable.vciLogMs, CoefficientTable.doubleSupportMaxMs, CoefficientTable.logMaxCadence,
                        CoefficientTable.contactMaxMs, CoefficientTable.supportMaxMs, CoefficientTable.propulsionMaxMs}};
        // The same expected values must hold for the left means, the right means and the maxima,
        // since both feet walk with the same timing.
        for (float[] row : found) {
            for (int i = 0; i < expected.length; i++) {
                assertEquals("value " + i, expected[i], row[i], 0.01);
            }
        }
        assertEquals(60, CoefficientTable.maxPressArea8Left, 0.01);
        assertEquals(40, CoefficientTable.maxPressArea8Right, 0.01);
        // leftMaxForce equals the left peak of 60.
        assertEquals(60, CoefficientTable.leftMaxForce, 0.01);
        // the front third of 16 rows: 6 × 6 cells of 1 cm²
        assertEquals(36, CoefficientTable.surfaceMacroArea1Left, 0.01);
        assertEquals(100, CoefficientTable.macroArea1LeftCurve.length);
        assertEquals(1.5, CoefficientTable.leftImpactForce / CoefficientTable.rightImpactForce, 0.01);
    }

    @Test
    public void feetThatNeverLeaveTheGroundGiveNoSteps() {
        // This first walk yields steps, so the zeros asserted below show that the second run
        // replaces its results.
        analyse(new InsoleWalk(15, 40, 24, 60, 40));
        // stance as long as the stride: one contact per foot over the whole recording
        analyse(new InsoleWalk(15, 40, 40, 50, 50));

        // With one contact per foot over the whole recording, filterPeaks reports false.
        assertFalse(CoefficientTable.filterPeaks());
        assertEquals(0, CoefficientTable.totalSteps);
        assertEquals(0, CoefficientTable.meanLeftStepMs, 0);
        assertEquals(0, CoefficientTable.leftContactMeanMs, 0);
    }
}
