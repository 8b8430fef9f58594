/*
 * Collects pressure statistics for two sides, A and B, on a grid of rowCount by columnCount cells,
 * and keeps them in static fields that any code can read. Those fields also hold gait timing,
 * force, pressure, surface and curve results. Constructing an instance resets that shared state.
 * It then either adds the current samplesA and samplesB grids into fresh sum matrices or, when
 * SessionState.restored is set, copies a saved session from SensorFrameStats and CoefficientTable,
 * with A taking the left values and B the right. computeLoadShare and updatePeakPositions use
 * summarize to get percentages and peak cells, computePeaks finds per-row maxima in the
 * SessionState pressure grids, and averageTrials averages a range of stored trials into the sum
 * matrices.
 */
package beltarix.biomech.Model;

import android.content.Context;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

import beltarix.biomech.Model.analysis.CoefficientTable;

public class SampleStats {
    /**
     * Grid height and width for every matrix loop in this class. The constructor sizes the sum
     * matrices from them, so changing them after construction puts the loops and the arrays out of
     * step. findRowPeaks multiplies both by its scale.
     */
    public static int rowCount = 15;
    public static int columnCount = 6;
    /**
     * False after every construction, and set to true only once computePeaks has replaced the four
     * peak lists.
     */
    public static boolean peaksComputed;
    /**
     * Current sample grids, one double[] per row. accumulateSamples reads rowCount rows of
     * columnCount values from each, so both must be at least that large before a construction that
     * is not restored.
     */
    static Vector<double[]> samplesA;
    static Vector<double[]> samplesB;
    /**
     * Zeroed by the constructor. On restore it becomes the number of saved trials minus one.
     */
    static int sampleCount;
    /**
     * Replaced by empty vectors only when the session is not restored, so a restored session keeps
     * whatever these held before.
     */
    public static Vector<Float> sampleValues;
    public static Vector<Float> peakValues;
    public static Vector<String> labels;
    /**
     * Each side's share of the combined total in percent, set by computeLoadShare or by a restored
     * session. When the combined total is non-zero, the two add up to 100.
     */
    public static double percentA;
    public static double percentB;
    /**
     * Boxed value set to 0.0 by every construction and to SensorFrameStats.duration on restore.
     */
    public static Double ratioA;
    /**
     * Row and column of the largest cell in each sum matrix, taken from summarize indexes 3 and 4
     * or from a restored session. They are 0 and 0 when no cell is positive.
     */
    public static int peakRowA;
    public static int peakColA;
    public static int peakRowB;
    public static int peakColB;
    /**
     * Set on restore to the step counts from CoefficientTable as text, and empty until then.
     */
    public static String labelA = "";
    public static String labelB = "";
    /**
     * Accumulated grids per side, rowCount by columnCount. After construction they hold the
     * current sample, after averageTrials a trial mean, and after restore the saved averages.
     */
    public static double[][] sumMatrixA;
    public static double[][] sumMatrixB;
    /**
     * Parallel lists filled by computePeaks. Entry i of the index list is the column, and entry i
     * of the row list the row, of one grid row's maximum, stored as Float.
     */
    public static ArrayList<Float> peakIndexesA;
    public static ArrayList<Float> peakRowsA;
    public static ArrayList<Float> peakIndexesB;
    public static ArrayList<Float> peakRowsB;
    /**
     * Emptied by every construction. averageTrials reads the two per-trial vectors as trial, then
     * row, then column.
     */
    public static Vector<SampleBatch> records = new Vector<>();
    public static Vector<Vector<double[]>> samplesByTrialA = new Vector<>();
    public static Vector<Vector<double[]>> samplesByTrialB = new Vector<>();

    /**
     * Per-area curves filled by loadSavedSession, either copied from CoefficientTable or, if that
     * copy fails, set to 100 points of 1.0.
     */
    public static float[] macroCurveLeftArea1;
    public static float[] macroCurveLeftArea2;
    public static float[] macroCurveLeftArea3;
    public static float[] curveLeftArea1;
    public static float[] curveLeftArea2;
    public static float[] curveLeftArea3;
    public static float[] curveLeftArea4;
    public static float[] curveLeftArea5;
    public static float[] curveLeftArea6;
    public static float[] curveLeftArea7;
    public static float[] curveLeftArea8;
    public static float[] curveLeftArea9;
    public static float[] curveLeftArea10;
    public static float[] macroCurveRightArea1;
    public static float[] macroCurveRightArea2;
    public static float[] macroCurveRightArea3;
    public static float[] curveRightArea1;
    public static float[] curveRightArea2;
    public static float[] curveRightArea3;
    public static float[] curveRightArea4;
    public static float[] curveRightArea5;
    public static float[] curveRightArea6;
    public static float[] curveRightArea7;
    public static float[] curveRightArea8;
    public static float[] curveRightArea9;
    public static float[] curveRightArea10;

    /**
     * Timing, cadence, force and step values. resetResults zeroes them on a fresh session and
     * loadSavedSession copies them from CoefficientTable on a restored one; Left and Right pick
     * the side.
     */
    public static float minStepDurationMs;
    public static float maxStepDurationMs;
    public static float contactPhaseMinMs;
    public static float contactPhaseMaxMs;
    public static float propulsionPhaseMinMs;
    public static float propulsionPhaseMaxMs;
    public static float minDoubleSupportMs;
    public static float maxDoubleSupportMs;
    public static float supportPhaseMinMs;
    public static float supportPhaseMaxMs;
    public static float minCadenceStepMin;
    public static float maxCadenceStepMin;
    public static float minStrideDurationMs;
    public static float maxStrideDurationMs;
    public static float minStanceTimeMs;
    public static float maxStanceTimeMs;
    public static float minFlightTimeMs;
    public static float maxFlightTimeMs;
    public static float stepDurationLeftAvgMs;
    public static float stepDurationRightAvgMs;
    public static float contactPhaseLeftAvgMs;
    public static float contactPhaseRightAvgMs;
    public static float propulsionPhaseLeftAvgMs;
    public static float propulsionPhaseRightAvgMs;
    public static float doubleSupportLeftAvgMs;
    public static float doubleSupportRightAvgMs;
    public static float supportPhaseLeftAvgMs;
    public static float supportPhaseRightAvgMs;
    public static float cadenceLeftStepMin;
    public static float cadenceRightStepMin;
    public static float strideDurationLeftAvgMs;
    public static float strideDurationRightAvgMs;
    public static float stanceTimeLeftAvgMs;
    public static float stanceTimeRightAvgMs;
    public static float flightTimeLeftAvgMs;
    public static float flightTimeRightAvgMs;
    public static float valMaxLeftR;
    public static float valMaxRightR;
    public static float avgCurveLeftR;
    public static float avgCurveRightR;
    public static float impactForceLeftAvg;
    public static float impactForceRightAvg;
    public static float propulsionForceLeftAvg;
    public static float propulsionForceRightAvg;
    public static float numberSteps;

    /**
     * Highest and average pressure per macro area and per area for each side. They follow the same
     * reset and restore pair as the timing values.
     */
    public static float maxPresMacro1L;
    public static float maxPresMacro1R;
    public static float avgPresMacro1L;
    public static float avgPresMacro1R;
    public static float maxPresMacro2L;
    public static float maxPresMacro2R;
    public static float avgPresMacro2L;
    public static float avgPresMacro2R;
    public static float maxPresMacro3L;
    public static float maxPresMacro3R;
    public static float avgPresMacro3L;
    public static float avgPresMacro3R;
    public static float maxPresArea1L;
    public static float maxPresArea1R;
    public static float avgPresArea1L;
    public static float avgPresArea1R;
    public static float maxPresArea2L;
    public static float maxPresArea2R;
    public static float avgPresArea2L;
    public static float avgPresArea2R;
    public static float maxPresArea3L;
    public static float maxPresArea3R;
    public static float avgPresArea3L;
    public static float avgPresArea3R;
    public static float maxPresArea4L;
    public static float maxPresArea4R;
    public static float avgPresArea4L;
    public static float avgPresArea4R;
    public static float maxPresArea5L;
    public static float maxPresArea5R;
    public static float avgPresArea5L;
    public static float avgPresArea5R;
    public static float maxPresArea6L;
    public static float maxPresArea6R;
    public static float avgPresArea6L;
    public static float avgPresArea6R;
    public static float maxPresArea7L;
    public static float maxPresArea7R;
    public static float avgPresArea7L;
    public static float avgPresArea7R;
    public static float maxPresArea8L;
    public static float maxPresArea8R;
    public static float avgPresArea8L;
    public static float avgPresArea8R;
    public static float maxPresArea9L;
    public static float maxPresArea9R;
    public static float avgPresArea9L;
    public static float avgPresArea9R;
    public static float maxPresArea10L;
    public static float maxPresArea10R;
    public static float avgPresArea10L;
    public static float avgPresArea10R;

    /**
     * Surface per macro area and per area for each side, zeroed and restored together with the
     * pressure values.
     */
    public static float surfaceMacro1L;
    public static float surfaceMacro1R;
    public static float surfaceMacro2L;
    public static float surfaceMacro2R;
    public static float surfaceMacro3L;
    public static float surfaceMacro3R;
    public static float surfaceArea1L;
    public static float surfaceArea1R;
    public static float surfaceArea2L;
    public static float surfaceArea2R;
    public static float surfaceArea3L;
    public static float surfaceArea3R;
    public static float surfaceArea4L;
    public static float surfaceArea4R;
    public static float surfaceArea5L;
    public static float surfaceArea5R;
    public static float surfaceArea6L;
    public static float surfaceArea6R;
    public static float surfaceArea7L;
    public static float surfaceArea7R;
    public static float surfaceArea8L;
    public static float surfaceArea8R;
    public static float surfaceArea9L;
    public static float surfaceArea9R;
    public static float surfaceArea10L;
    public static float surfaceArea10R;

    /**
     * Kept only to be passed to ResultsLoader during construction.
     */
    private Context context;

    /**
     * Rebuilds the shared state in a fixed order: clear results on a fresh session, replace
     * counters, trial lists, sum matrices and peak lists, run ResultsLoader with the given context
     * and source, then either add the current samples or load the saved session.
     * SessionState.restored picks the branch and also decides whether the results and the value
     * vectors survive from before.
     */
    public SampleStats(Context context, String source) {
        this.context = context;
        // A restored session skips the reset because loadSavedSession overwrites the same fields a
        // few steps later.
        if (!SessionState.restored) {
            resetResults();
        }
        // sampleCount, the sum matrices, ratioA, the trial vectors and the peak lists are reset on
        // both paths, whatever SessionState.restored says.
        sampleCount = 0;
        records = new Vector<>();
        samplesByTrialA = new Vector<>();
        samplesByTrialB = new Vector<>();
        // Array.newInstance with two lengths builds a zero-filled rowCount by columnCount grid, so
        // the sums start from zero on every construction.
        sumMatrixA = (double[][]) Array.newInstance(double.class, rowCount, columnCount);
        sumMatrixB = (double[][]) Array.newInstance(double.class, rowCount, columnCount);
        ratioA = 0.0;
        peakIndexesA = new ArrayList<>();
        peakRowsA = new ArrayList<>();
        peakIndexesB = new ArrayList<>();
        peakRowsB = new ArrayList<>();
        peaksComputed = false;
        if (!SessionState.restored) {
            sampleValues = new Vector<>();
            peakValues = new Vector<>();
            labels = new Vector<>();
        }
        // The loader object is not kept. It runs after the resets above, and samplesA and samplesB
        // are read only after it has run.
        new ResultsLoader(this.context, source);
        // On a fresh session, the zeroed sums plus one pass of accumulateSamples leave each sum
        // matrix equal to the current sample grid.
        if (!SessionState.restored) {
            accumulateSamples();
        }
        // On restore, the saved averages, percentages and peaks overwrite the zeroed matrices and
        // counters set above.
        if (SessionState.restored) {
            loadSavedSession();
        }
    }

    /**
     * Adds each cell of the current sample grids onto the matching sum cell. Rows come from
     * Vector.elementAt, which throws if a vector has fewer than rowCount rows.
     */
    private void accumulateSamples() {
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                sumMatrixA[row][col] += samplesA.elementAt(row)[col];
                sumMatrixB[row][col] += samplesB.elementAt(row)[col];
            }
        }
    }

    // Share of the total of each matrix in percent, plus the peak cells
    public static void computeLoadShare() {
        // Reads the static sum matrices, so a constructor must have allocated them first. Index 5
        // of a summary is the matrix sum; indexes 3 and 4 are its peak row and column. Example:
        // sums of 30 and 70 give a total of 100, so percentA is 30.0 and percentB 70.0. If both
        // sums are zero, double division gives NaN for both percentages instead of throwing.
        double[] summaryA = summarize(sumMatrixA);
        double[] summaryB = summarize(sumMatrixB);
        double totalA = summaryA[5];
        double totalB = summaryB[5];
        peakRowB = (int) summaryB[3];
        peakColB = (int) summaryB[4];
        peakRowA = (int) summaryA[3];
        peakColA = (int) summaryA[4];
        double total = totalB + totalA;
        percentA = totalA / total * 100.0;
        percentB = totalB / total * 100.0;
    }

    // Returns {max, mean, non-zero count, max row, max column, sum}
    private static double[] summarize(double[][] matrix) {
        // Max starts at 0.0, so an all-zero or all-negative matrix reports max 0 at row 0, column
        // 0.
        double sum = 0.0;
        double count = 0.0;
        double max = 0.0;
        double nonZero = 0.0;
        int maxRow = 0;
        int maxCol = 0;
        // Cells are scanned row by row, and the strict comparison keeps the first cell of a tie.
        // count ends at rowCount times columnCount, which is 90 with the default sizes, so the
        // mean is the sum divided by 90. Only positive cells count as non-zero.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                sum += matrix[row][col];
                count += 1.0;
                if (max < matrix[row][col]) {
                    max = matrix[row][col];
                    maxCol = col;
                    maxRow = row;
                }
                if (matrix[row][col] > 0.0) {
                    nonZero += 1.0;
                }
            }
        }
        // Row and column are returned as doubles in the same array, and callers cast them back
        // with (int).
        return new double[]{max, sum / count, nonZero, maxRow, maxCol, sum};
    }

    // Returns {max, mean, non-zero count}
    public static double[] summarizeSamples(Vector<double[]> rows) {
        // Runs the same scan as summarize over a vector of rows, but returns no peak position or
        // sum. rows must hold at least rowCount entries, each at least columnCount long. Example:
        // a grid with one cell of 9 and the rest 0 gives max 9, mean 0.1 and a non-zero count of
        // 1.
        double sum = 0.0;
        double count = 0.0;
        double max = 0.0;
        double nonZero = 0.0;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                sum += rows.elementAt(row)[col];
                count += 1.0;
                if (max < rows.elementAt(row)[col]) {
                    max = rows.elementAt(row)[col];
                }
                if (rows.elementAt(row)[col] > 0.0) {
                    nonZero += 1.0;
                }
            }
        }
        return new double[]{max, sum / count, nonZero};
    }

    /**
     * Clears every result, metric and stat to zero, but not the curves, labels or
     * numberSteps-related curve data. A new field must be added here and in loadSavedSession to
     * follow the same reset and restore rules.
     */
    private void resetResults() {
        // percentA, percentB, labelA, labelB, ratioA and the peak cells are not touched here; the
        // constructor sets ratioA itself.
        minStepDurationMs = 0.0F;
        maxStepDurationMs = 0.0F;
        contactPhaseMinMs = 0.0F;
        contactPhaseMaxMs = 0.0F;
        propulsionPhaseMinMs = 0.0F;
        propulsionPhaseMaxMs = 0.0F;
        minDoubleSupportMs = 0.0F;
        maxDoubleSupportMs = 0.0F;
        supportPhaseMinMs = 0.0F;
        supportPhaseMaxMs = 0.0F;
        minCadenceStepMin = 0.0F;
        maxCadenceStepMin = 0.0F;
        minStrideDurationMs = 0.0F;
        maxStrideDurationMs = 0.0F;
        minStanceTimeMs = 0.0F;
        maxStanceTimeMs = 0.0F;
        minFlightTimeMs = 0.0F;
        maxFlightTimeMs = 0.0F;
        stepDurationLeftAvgMs = 0.0F;
        stepDurationRightAvgMs = 0.0F;
        contactPhaseLeftAvgMs = 0.0F;
        contactPhaseRightAvgMs = 0.0F;
        propulsionPhaseLeftAvgMs = 0.0F;
        propulsionPhaseRightAvgMs = 0.0F;
        doubleSupportLeftAvgMs = 0.0F;
        doubleSupportRightAvgMs = 0.0F;
        supportPhaseLeftAvgMs = 0.0F;
        supportPhaseRightAvgMs = 0.0F;
        cadenceLeftStepMin = 0.0F;
        cadenceRightStepMin = 0.0F;
        strideDurationLeftAvgMs = 0.0F;
        strideDurationRightAvgMs = 0.0F;
        stanceTimeLeftAvgMs = 0.0F;
        stanceTimeRightAvgMs = 0.0F;
        flightTimeLeftAvgMs = 0.0F;
        flightTimeRightAvgMs = 0.0F;
        valMaxLeftR = 0.0F;
        valMaxRightR = 0.0F;
        avgCurveLeftR = 0.0F;
        avgCurveRightR = 0.0F;
        impactForceLeftAvg = 0.0F;
        impactForceRightAvg = 0.0F;
        propulsionForceLeftAvg = 0.0F;
        propulsionForceRightAvg = 0.0F;
        numberSteps = 0.0F;
        avgPresMacro1L = 0.0F;
        avgPresMacro1R = 0.0F;
        avgPresMacro2L = 0.0F;
        avgPresMacro2R = 0.0F;
        avgPresMacro3L = 0.0F;
        avgPresMacro3R = 0.0F;
        maxPresMacro1L = 0.0F;
        maxPresMacro1R = 0.0F;
        maxPresMacro2L = 0.0F;
        maxPresMacro2R = 0.0F;
        maxPresMacro3L = 0.0F;
        maxPresMacro3R = 0.0F;
        surfaceMacro1L = 0.0F;
        surfaceMacro1R = 0.0F;
        surfaceMacro2L = 0.0F;
        surfaceMacro2R = 0.0F;
        surfaceMacro3L = 0.0F;
        surfaceMacro3R = 0.0F;
        avgPresArea1L = 0.0F;
        avgPresArea1R = 0.0F;
        avgPresArea2L = 0.0F;
        avgPresArea2R = 0.0F;
        avgPresArea3L = 0.0F;
        avgPresArea3R = 0.0F;
        avgPresArea4L = 0.0F;
        avgPresArea4R = 0.0F;
        avgPresArea5L = 0.0F;
        avgPresArea5R = 0.0F;
        avgPresArea6L = 0.0F;
        avgPresArea6R = 0.0F;
        avgPresArea7L = 0.0F;
        avgPresArea7R = 0.0F;
        avgPresArea8L = 0.0F;
        avgPresArea8R = 0.0F;
        avgPresArea9L = 0.0F;
        avgPresArea9R = 0.0F;
        avgPresArea10L = 0.0F;
        avgPresArea10R = 0.0F;
        maxPresArea1L = 0.0F;
        maxPresArea1R = 0.0F;
        maxPresArea2L = 0.0F;
        maxPresArea2R = 0.0F;
        maxPresArea3L = 0.0F;
        maxPresArea3R = 0.0F;
        maxPresArea4L = 0.0F;
        maxPresArea4R = 0.0F;
        maxPresArea5L = 0.0F;
        maxPresArea5R = 0.0F;
        maxPresArea6L = 0.0F;
        maxPresArea6R = 0.0F;
        maxPresArea7L = 0.0F;
        maxPresArea7R = 0.0F;
        maxPresArea8L = 0.0F;
        maxPresArea8R = 0.0F;
        maxPresArea9L = 0.0F;
        maxPresArea9R = 0.0F;
        maxPresArea10L = 0.0F;
        maxPresArea10R = 0.0F;
        surfaceArea1L = 0.0F;
        surfaceArea1R = 0.0F;
        surfaceArea2L = 0.0F;
        surfaceArea2R = 0.0F;
        surfaceArea3L = 0.0F;
        surfaceArea3R = 0.0F;
        surfaceArea4L = 0.0F;
        surfaceArea4R = 0.0F;
        surfaceArea5L = 0.0F;
        surfaceArea5R = 0.0F;
        surfaceArea6L = 0.0F;
        surfaceArea6R = 0.0F;
        surfaceArea7L = 0.0F;
        surfaceArea7R = 0.0F;
        surfaceArea8L = 0.0F;
        surfaceArea8R = 0.0F;
        surfaceArea9L = 0.0F;
        surfaceArea9R = 0.0F;
        surfaceArea10L = 0.0F;
        surfaceArea10R = 0.0F;
    }

    // For every row with a non-zero value, collects the column and row of its maximum
    private Object[] findRowPeaks(double[][] matrix, int scale) {
        // The column list and row list grow together, so they always have the same length. The
        // scan covers rowCount times scale rows and columnCount times scale columns, 30 by 12 for
        // scale 2, so the matrix must be at least that big.
        ArrayList<Float> columns = new ArrayList<>();
        ArrayList<Float> rows = new ArrayList<>();
        // Declared outside the row loop, but read only after a positive value in the current row
        // has set them, so each recorded row value equals that row's own index.
        float peakRow = 0.0F;
        float peakCol = 0.0F;
        for (int row = 0; row < rowCount * scale; row++) {
            // Reset to 0.0 for each row, so a row with no positive cell adds nothing, and a
            // positive maximum records its first column. Example: row 4 holding 0, 3, 7, 7 adds
            // column 2 and row 4.
            float rowMax = 0.0F;
            for (int col = 0; col < columnCount * scale; col++) {
                if (rowMax < matrix[row][col]) {
                    rowMax = (float) matrix[row][col];
                    peakRow = row;
                    peakCol = col;
                }
            }
            if (rowMax != 0.0F) {
                columns.add(Float.valueOf(peakCol));
                rows.add(Float.valueOf(peakRow));
            }
        }
        // Returned as an untyped Object[], and computePeaks casts each element back to
        // ArrayList<Float>.
        return new Object[]{columns, rows};
    }

    /**
     * Refreshes only the peak cells of both sum matrices. Unlike computeLoadShare, it leaves
     * percentA and percentB as they are.
     */
    public void updatePeakPositions() {
        double[] summaryA = summarize(sumMatrixA);
        double[] summaryB = summarize(sumMatrixB);
        peakRowA = (int) summaryA[3];
        peakColA = (int) summaryA[4];
        peakRowB = (int) summaryB[3];
        peakColB = (int) summaryB[4];
    }

    /**
     * Reads SessionState.leftPressure into the A lists and rightPressure into the B lists,
     * replacing the lists instead of adding to them. The annotation covers the casts from the
     * Object[] of findRowPeaks. Both grids must cover rowCount times scale rows by columnCount
     * times scale columns.
     */
    @SuppressWarnings("unchecked")
    public void computePeaks(int scale) {
        Object[] peaksA = findRowPeaks(SessionState.leftPressure, scale);
        peakIndexesA = (ArrayList<Float>) peaksA[0];
        peakRowsA = (ArrayList<Float>) peaksA[1];
        Object[] peaksB = findRowPeaks(SessionState.rightPressure, scale);
        peakIndexesB = (ArrayList<Float>) peaksB[0];
        peakRowsB = (ArrayList<Float>) peaksB[1];
        // Marks the lists as filled; every construction sets this back to false.
        peaksComputed = true;
    }

    /**
     * Adds trials from through to minus one, from samplesByTrialA and samplesByTrialB, onto
     * whatever the sum matrices already hold, then divides every cell by the number of trials.
     * Example: with from 2, to 5 and zeroed matrices, a cell of 3, 6 and 9 sums to 18 and becomes
     * 6. The parameter from itself is advanced as the loop counter.
     */
    public void averageTrials(int from, int to) {
        double countA = 0.0;
        double countB = 0.0;
        // Both counts grow together, by one per trial. If from is not below to, they stay 0.0, and
        // the division gives NaN for zero cells and infinity for positive ones.
        for (; from < to; from++) {
            countA += 1.0;
            countB += 1.0;
            for (int row = 0; row < rowCount; row++) {
                for (int col = 0; col < columnCount; col++) {
                    sumMatrixA[row][col] += samplesByTrialA.elementAt(from).elementAt(row)[col];
                    sumMatrixB[row][col] += samplesByTrialB.elementAt(from).elementAt(row)[col];
                }
            }
        }
        // The division runs once, after every trial has been added, so the result is a mean over
        // the whole range rather than a running average.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                sumMatrixA[row][col] = sumMatrixA[row][col] / countA;
                sumMatrixB[row][col] = sumMatrixB[row][col] / countB;
            }
        }
    }

    /**
     * Copies a saved session into the shared fields: the left and right average frames into sum
     * matrices A and B, the percentages, duration and peak cells, and every metric, curve,
     * pressure and surface value from CoefficientTable. Nothing here is computed; each value is
     * taken as stored.
     */
    public void loadSavedSession() {
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                sumMatrixA[row][col] = SensorFrameStats.averageFrameLeft[row][col];
                sumMatrixB[row][col] = SensorFrameStats.averageFrameRight[row][col];
            }
        }
        percentA = SensorFrameStats.leftPercent;
        percentB = SensorFrameStats.rightPercent;
        ratioA = SensorFrameStats.duration;
        peakRowA = SensorFrameStats.maxLeftRow;
        peakRowB = SensorFrameStats.maxRightRow;
        peakColA = SensorFrameStats.maxLeftCol;
        peakColB = SensorFrameStats.maxRightCol;
        // The restored time labels and indexes are written into SessionState, not into this class.
        SessionState.startTimeLabel = SensorFrameStats.startTime;
        SessionState.endTimeLabel = SensorFrameStats.endTime;
        SessionState.startIndex = SensorFrameStats.startIndex;
        SessionState.endIndex = SensorFrameStats.endIndex;
        // The saved trial count minus one, which is -1 when the trial list is empty.
        sampleCount = SensorFrameStats.trials.size() - 1;
        numberSteps = CoefficientTable.totalSteps;
        // Step counts become the text labels for side A and side B.
        labelA = String.valueOf(CoefficientTable.leftStepCount);
        labelB = String.valueOf(CoefficientTable.rightStepCount);
        // Minimum and maximum timings, then the per-side means, are copied straight from
        // CoefficientTable in matching pairs.
        minStepDurationMs = CoefficientTable.logMinStepMs;
        maxStepDurationMs = CoefficientTable.logMaxStepMs;
        contactPhaseMinMs = CoefficientTable.contactMinMs;
        contactPhaseMaxMs = CoefficientTable.contactMaxMs;
        propulsionPhaseMinMs = CoefficientTable.propulsionMinMs;
        propulsionPhaseMaxMs = CoefficientTable.propulsionMaxMs;
        minDoubleSupportMs = CoefficientTable.doubleSupportMinMs;
        maxDoubleSupportMs = CoefficientTable.doubleSupportMaxMs;
        supportPhaseMinMs = CoefficientTable.supportMinMs;
        supportPhaseMaxMs = CoefficientTable.supportMaxMs;
        minCadenceStepMin = CoefficientTable.logMinCadence;
        maxCadenceStepMin = CoefficientTable.logMaxCadence;
        minStrideDurationMs = CoefficientTable.strideMinMs;
        maxStrideDurationMs = CoefficientTable.strideMaxMs;
        minStanceTimeMs = CoefficientTable.logMinStanceMs;
        maxStanceTimeMs = CoefficientTable.logMaxStanceMs;
        minFlightTimeMs = CoefficientTable.pciLogMs;
        maxFlightTimeMs = CoefficientTable.vciLogMs;
        stepDurationLeftAvgMs = CoefficientTable.meanLeftStepMs;
        stepDurationRightAvgMs = CoefficientTable.meanRightStepMs;
        contactPhaseLeftAvgMs = CoefficientTable.leftContactMeanMs;
        contactPhaseRightAvgMs = CoefficientTable.rightContactMeanMs;
        propulsionPhaseLeftAvgMs = CoefficientTable.leftPropulsionMeanMs;
        propulsionPhaseRightAvgMs = CoefficientTable.rightPropulsionMeanMs;
        doubleSupportLeftAvgMs = CoefficientTable.leftDoubleSupportMeanMs;
        doubleSupportRightAvgMs = CoefficientTable.rightDoubleSupportMeanMs;
        supportPhaseLeftAvgMs = CoefficientTable.leftSupportMeanMs;
        supportPhaseRightAvgMs = CoefficientTable.rightSupportMeanMs;
        cadenceLeftStepMin = CoefficientTable.leftCadenceMean;
        cadenceRightStepMin = CoefficientTable.rightCadenceMean;
        strideDurationLeftAvgMs = CoefficientTable.leftStrideMeanMs;
        strideDurationRightAvgMs = CoefficientTable.rightStrideMeanMs;
        stanceTimeLeftAvgMs = CoefficientTable.leftStanceMeanMs;
        stanceTimeRightAvgMs = CoefficientTable.rightStanceMeanMs;
        flightTimeLeftAvgMs = CoefficientTable.leftFlightMeanMs;
        flightTimeRightAvgMs = CoefficientTable.rightFlightMeanMs;
        valMaxLeftR = CoefficientTable.leftMaxForce;
        valMaxRightR = CoefficientTable.rightMaxForce;
        avgCurveLeftR = CoefficientTable.leftAvgCurve;
        avgCurveRightR = CoefficientTable.rightAvgCurve;
        impactForceLeftAvg = CoefficientTable.leftImpactForce;
        impactForceRightAvg = CoefficientTable.rightImpactForce;
        propulsionForceRightAvg = CoefficientTable.rightPropForce;
        propulsionForceLeftAvg = CoefficientTable.leftPropForce;
        numberSteps = CoefficientTable.totalSteps;
        // Each curve gets a new array of its source's length, then a copy of the elements, so
        // later changes to the CoefficientTable arrays do not reach these fields. A null source
        // array makes .length throw, which sends control to the fallback below.
        try {
            macroCurveLeftArea1 = new float[CoefficientTable.macroArea1LeftCurve.length];
            macroCurveLeftArea2 = new float[CoefficientTable.macroArea2LeftCurve.length];
            macroCurveLeftArea3 = new float[CoefficientTable.macroArea3LeftCurve.length];
            macroCurveRightArea1 = new float[CoefficientTable.macroArea1RightCurve.length];
            macroCurveRightArea2 = new float[CoefficientTable.macroArea2RightCurve.length];
            macroCurveRightArea3 = new float[CoefficientTable.macroArea3RightCurve.length];
            curveLeftArea1 = new float[CoefficientTable.area1LeftCurve.length];
            curveLeftArea2 = new float[CoefficientTable.area2LeftCurve.length];
            curveLeftArea3 = new float[CoefficientTable.area3LeftCurve.length];
            curveLeftArea4 = new float[CoefficientTable.area4LeftCurve.length];
            curveLeftArea5 = new float[CoefficientTable.area5LeftCurve.length];
            curveLeftArea6 = new float[CoefficientTable.area6LeftCurve.length];
            curveLeftArea7 = new float[CoefficientTable.area7LeftCurve.length];
            curveLeftArea8 = new float[CoefficientTable.area8LeftCurve.length];
            curveLeftArea9 = new float[CoefficientTable.area9LeftCurve.length];
            curveLeftArea10 = new float[CoefficientTable.area10LeftCurve.length];
            curveRightArea1 = new float[CoefficientTable.area1RightCurve.length];
            curveRightArea2 = new float[CoefficientTable.area2RightCurve.length];
            curveRightArea3 = new float[CoefficientTable.area3RightCurve.length];
            curveRightArea4 = new float[CoefficientTable.area4RightCurve.length];
            curveRightArea5 = new float[CoefficientTable.area5RightCurve.length];
            curveRightArea6 = new float[CoefficientTable.area6RightCurve.length];
            curveRightArea7 = new float[CoefficientTable.area7RightCurve.length];
            curveRightArea8 = new float[CoefficientTable.area8RightCurve.length];
            curveRightArea9 = new float[CoefficientTable.area9RightCurve.length];
            curveRightArea10 = new float[CoefficientTable.area10RightCurve.length];
            System.arraycopy(CoefficientTable.macroArea1LeftCurve, 0, macroCurveLeftArea1, 0, CoefficientTable.macroArea1LeftCurve.length);
            System.arraycopy(CoefficientTable.macroArea2LeftCurve, 0, macroCurveLeftArea2, 0, CoefficientTable.macroArea2LeftCurve.length);
            System.arraycopy(CoefficientTable.macroArea3LeftCurve, 0, macroCurveLeftArea3, 0, CoefficientTable.macroArea3LeftCurve.length);
            System.arraycopy(CoefficientTable.macroArea1RightCurve, 0, macroCurveRightArea1, 0, CoefficientTable.macroArea1RightCurve.length);
            System.arraycopy(CoefficientTable.macroArea2RightCurve, 0, macroCurveRightArea2, 0, CoefficientTable.macroArea2RightCurve.length);
            System.arraycopy(CoefficientTable.macroArea3RightCurve, 0, macroCurveRightArea3, 0, CoefficientTable.macroArea3RightCurve.length);
            System.arraycopy(CoefficientTable.area1LeftCurve, 0, curveLeftArea1, 0, CoefficientTable.area1LeftCurve.length);
            System.arraycopy(CoefficientTable.area2LeftCurve, 0, curveLeftArea2, 0, CoefficientTable.area2LeftCurve.length);
            System.arraycopy(CoefficientTable.area3LeftCurve, 0, curveLeftArea3, 0, CoefficientTable.area3LeftCurve.length);
            System.arraycopy(CoefficientTable.area4LeftCurve, 0, curveLeftArea4, 0, CoefficientTable.area4LeftCurve.length);
            System.arraycopy(CoefficientTable.area5LeftCurve, 0, curveLeftArea5, 0, CoefficientTable.area5LeftCurve.length);
            System.arraycopy(CoefficientTable.area6LeftCurve, 0, curveLeftArea6, 0, CoefficientTable.area6LeftCurve.length);
            System.arraycopy(CoefficientTable.area7LeftCurve, 0, curveLeftArea7, 0, CoefficientTable.area7LeftCurve.length);
            System.arraycopy(CoefficientTable.area8LeftCurve, 0, curveLeftArea8, 0, CoefficientTable.area8LeftCurve.length);
            System.arraycopy(CoefficientTable.area9LeftCurve, 0, curveLeftArea9, 0, CoefficientTable.area9LeftCurve.length);
            System.arraycopy(CoefficientTable.area10LeftCurve, 0, curveLeftArea10, 0, CoefficientTable.area10LeftCurve.length);
            System.arraycopy(CoefficientTable.area1RightCurve, 0, curveRightArea1, 0, CoefficientTable.area1RightCurve.length);
            System.arraycopy(CoefficientTable.area2RightCurve, 0, curveRightArea2, 0, CoefficientTable.area2RightCurve.length);
            System.arraycopy(CoefficientTable.area3RightCurve, 0, curveRightArea3, 0, CoefficientTable.area3RightCurve.length);
            System.arraycopy(CoefficientTable.area4RightCurve, 0, curveRightArea4, 0, CoefficientTable.area4RightCurve.length);
            System.arraycopy(CoefficientTable.area5RightCurve, 0, curveRightArea5, 0, CoefficientTable.area5RightCurve.length);
            System.arraycopy(CoefficientTable.area6RightCurve, 0, curveRightArea6, 0, CoefficientTable.area6RightCurve.length);
            System.arraycopy(CoefficientTable.area7RightCurve, 0, curveRightArea7, 0, CoefficientTable.area7RightCurve.length);
            System.arraycopy(CoefficientTable.area8RightCurve, 0, curveRightArea8, 0, CoefficientTable.area8RightCurve.length);
            System.arraycopy(CoefficientTable.area9RightCurve, 0, curveRightArea9, 0, CoefficientTable.area9RightCurve.length);
            System.arraycopy(CoefficientTable.area10RightCurve, 0, curveRightArea10, 0, CoefficientTable.area10RightCurve.length);
        } catch (Exception e) {
            // Fall back to flat curves of 100 points
            macroCurveLeftArea1 = new float[100];
            // The fallback replaces all 26 curves, including any already copied before the
            // failure, so after a failure no curve keeps saved data.
            macroCurveLeftArea2 = new float[100];
            macroCurveLeftArea3 = new float[100];
            macroCurveRightArea1 = new float[100];
            macroCurveRightArea2 = new float[100];
            macroCurveRightArea3 = new float[100];
            curveLeftArea1 = new float[100];
            curveLeftArea2 = new float[100];
            curveLeftArea3 = new float[100];
            curveLeftArea4 = new float[100];
            curveLeftArea5 = new float[100];
            curveLeftArea6 = new float[100];
            curveLeftArea7 = new float[100];
            curveLeftArea8 = new float[100];
            curveLeftArea9 = new float[100];
            curveLeftArea10 = new float[100];
            curveRightArea1 = new float[100];
            curveRightArea2 = new float[100];
            curveRightArea3 = new float[100];
            curveRightArea4 = new float[100];
            curveRightArea5 = new float[100];
            curveRightArea6 = new float[100];
            curveRightArea7 = new float[100];
            curveRightArea8 = new float[100];
            curveRightArea9 = new float[100];
            curveRightArea10 = new float[100];
            // Each loop sets one curve to 1.0 at all 100 points. New float arrays start at 0.0, so
            // without these loops the curves would be all zero.
            for (int index = 0; index < 100; index++) {
                macroCurveLeftArea1[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                macroCurveLeftArea2[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                macroCurveLeftArea3[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                macroCurveRightArea1[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                macroCurveRightArea2[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                macroCurveRightArea3[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea1[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea2[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea3[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea4[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea5[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea6[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea7[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea8[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea9[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveLeftArea10[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea1[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea2[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea3[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea4[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea5[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea6[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea7[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea8[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea9[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curveRightArea10[index] = 1.0F;
            }
        }
        // Pressure and surface values are copied after the curve block, so a failure while copying
        // curves does not stop them from loading.
        avgPresMacro1L = CoefficientTable.avgPressMacroArea1Left;
        avgPresMacro1R = CoefficientTable.avgPressMacroArea1Right;
        avgPresMacro2L = CoefficientTable.avgPressMacroArea2Left;
        avgPresMacro2R = CoefficientTable.avgPressMacroArea2Right;
        avgPresMacro3L = CoefficientTable.avgPressMacroArea3Left;
        avgPresMacro3R = CoefficientTable.avgPressMacroArea3Right;
        maxPresMacro1L = CoefficientTable.maxPressMacroArea1Left;
        maxPresMacro1R = CoefficientTable.maxPressMacroArea1Right;
        maxPresMacro2L = CoefficientTable.maxPressMacroArea2Left;
        maxPresMacro2R = CoefficientTable.maxPressMacroArea2Right;
        maxPresMacro3L = CoefficientTable.maxPressMacroArea3Left;
        maxPresMacro3R = CoefficientTable.maxPressMacroArea3Right;
        surfaceMacro1L = CoefficientTable.surfaceMacroArea1Left;
        surfaceMacro1R = CoefficientTable.surfaceMacroArea1Right;
        surfaceMacro2L = CoefficientTable.surfaceMacroArea2Left;
        surfaceMacro2R = CoefficientTable.surfaceMacroArea2Right;
        surfaceMacro3L = CoefficientTable.surfaceMacroArea3Left;
        surfaceMacro3R = CoefficientTable.surfaceMacroArea3Right;
        avgPresArea1L = CoefficientTable.avgPressArea1Left;
        avgPresArea1R = CoefficientTable.avgPressArea1Right;
        avgPresArea2L = CoefficientTable.avgPressArea2Left;
        avgPresArea2R = CoefficientTable.avgPressArea2Right;
        avgPresArea3L = CoefficientTable.avgPressArea3Left;
        avgPresArea3R = CoefficientTable.avgPressArea3Right;
        avgPresArea4L = CoefficientTable.avgPressArea4Left;
        avgPresArea4R = CoefficientTable.avgPressArea4Right;
        avgPresArea5L = CoefficientTable.avgPressArea5Left;
        avgPresArea5R = CoefficientTable.avgPressArea5Right;
        avgPresArea6L = CoefficientTable.avgPressArea6Left;
        avgPresArea6R = CoefficientTable.avgPressArea6Right;
        avgPresArea7L = CoefficientTable.avgPressArea7Left;
        avgPresArea7R = CoefficientTable.avgPressArea7Right;
        avgPresArea8L = CoefficientTable.avgPressArea8Left;
        avgPresArea8R = CoefficientTable.avgPressArea8Right;
        avgPresArea9L = CoefficientTable.avgPressArea9Left;
        avgPresArea9R = CoefficientTable.avgPressArea9Right;
        avgPresArea10L = CoefficientTable.avgPressArea10Left;
        avgPresArea10R = CoefficientTable.avgPressArea10Right;
        maxPresArea1L = CoefficientTable.maxPressArea1Left;
        maxPresArea1R = CoefficientTable.maxPressArea1Right;
        maxPresArea2L = CoefficientTable.maxPressArea2Left;
        maxPresArea2R = CoefficientTable.maxPressArea2Right;
        maxPresArea3L = CoefficientTable.maxPressArea3Left;
        maxPresArea3R = CoefficientTable.maxPressArea3Right;
        maxPresArea4L = CoefficientTable.maxPressArea4Left;
        maxPresArea4R = CoefficientTable.maxPressArea4Right;
        maxPresArea5L = CoefficientTable.maxPressArea5Left;
        maxPresArea5R = CoefficientTable.maxPressArea5Right;
        maxPresArea6L = CoefficientTable.maxPressArea6Left;
        maxPresArea6R = CoefficientTable.maxPressArea6Right;
        maxPresArea7L = CoefficientTable.maxPressArea7Left;
        maxPresArea7R = CoefficientTable.maxPressArea7Right;
        maxPresArea8L = CoefficientTable.maxPressArea8Left;
        maxPresArea8R = CoefficientTable.maxPressArea8Right;
        maxPresArea9L = CoefficientTable.maxPressArea9Left;
        maxPresArea9R = CoefficientTable.maxPressArea9Right;
        maxPresArea10L = CoefficientTable.maxPressArea10Left;
        maxPresArea10R = CoefficientTable.maxPressArea10Right;
        surfaceArea1L = CoefficientTable.surfaceArea1Left;
        surfaceArea1R = CoefficientTable.surfaceArea1Right;
        surfaceArea2L = CoefficientTable.surfaceArea2Left;
        surfaceArea2R = CoefficientTable.surfaceArea2Right;
        surfaceArea3L = CoefficientTable.surfaceArea3Left;
        surfaceArea3R = CoefficientTable.surfaceArea3Right;
        surfaceArea4L = CoefficientTable.surfaceArea4Left;
        surfaceArea4R = CoefficientTable.surfaceArea4Right;
        surfaceArea5L = CoefficientTable.surfaceArea5Left;
        surfaceArea5R = CoefficientTable.surfaceArea5Right;
        surfaceArea6L = CoefficientTable.surfaceArea6Left;
        surfaceArea6R = CoefficientTable.surfaceArea6Right;
        surfaceArea7L = CoefficientTable.surfaceArea7Left;
        surfaceArea7R = CoefficientTable.surfaceArea7Right;
        surfaceArea8L = CoefficientTable.surfaceArea8Left;
        surfaceArea8R = CoefficientTable.surfaceArea8Right;
        surfaceArea9L = CoefficientTable.surfaceArea9Left;
        surfaceArea9R = CoefficientTable.surfaceArea9Right;
        surfaceArea10L = CoefficientTable.surfaceArea10Left;
        surfaceArea10R = CoefficientTable.surfaceArea10Right;
    }
}
