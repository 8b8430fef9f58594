package beltarix.biomech.Model;

import android.content.Context;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

import beltarix.biomech.Model.analysis.CoefficientTable;

/**
 * Holds all values shared across screens as static fields; every new instance resets and reloads
 * them, so two live instances share one set of data. A and B fields always come in matching pairs.
 */
public class SampleStats {
    /**
     * Every matrix loop here runs over rowCount by columnCount, 15 x 6 = 90 cells. Changing these
     * also changes the mean divisor in the summaries and the size of newly built sum matrices.
     */
    public static int rowCount = 15;
    public static int columnCount = 6;
    public static boolean peaksComputed;
    /**
     * These two are read by accumulateSamples but never assigned in this class. They must hold at
     * least rowCount rows of at least columnCount values before the constructor reaches
     * accumulateSamples.
     */
    static Vector<double[]> samplesA;
    static Vector<double[]> samplesB;
    /**
     * Set to the last index of the saved entries on restore, so an empty saved list gives -1.
     */
    static int lastIndex;
    public static Vector<Float> seriesA;
    public static Vector<Float> seriesB;
    public static Vector<String> seriesLabels;
    public static double percentA;
    public static double percentB;
    public static Double ratioA;
    public static int peakRowA;
    public static int peakColA;
    public static int peakRowB;
    public static int peakColB;
    public static String labelA = "";
    public static String labelB = "";
    /**
     * Running per-cell totals. The constructor replaces them with zero-filled arrays, so
     * accumulation and averaging always start from zero for a new instance.
     */
    public static double[][] sumMatrixA;
    public static double[][] sumMatrixB;
    public static ArrayList<Float> peakIndexesA;
    public static ArrayList<Float> peakRowsA;
    public static ArrayList<Float> peakIndexesB;
    public static ArrayList<Float> peakRowsB;
    public static Vector<SampleBatch> records = new Vector<>();
    public static Vector<Vector<double[]>> samplesByTrialA = new Vector<>();
    public static Vector<Vector<double[]>> samplesByTrialB = new Vector<>();

    public static float[] curve1A;
    public static float[] curve2A;
    public static float[] curve3A;
    public static float[] curve4A;
    public static float[] curve5A;
    public static float[] curve6A;
    public static float[] curve7A;
    public static float[] curve8A;
    public static float[] curve9A;
    public static float[] curve10A;
    public static float[] curve11A;
    public static float[] curve12A;
    public static float[] curve13A;
    public static float[] curve1B;
    public static float[] curve2B;
    public static float[] curve3B;
    public static float[] curve4B;
    public static float[] curve5B;
    public static float[] curve6B;
    public static float[] curve7B;
    public static float[] curve8B;
    public static float[] curve9B;
    public static float[] curve10B;
    public static float[] curve11B;
    public static float[] curve12B;
    public static float[] curve13B;

    public static float result1A;
    public static float result1B;
    public static float result2A;
    public static float result2B;
    public static float result3A;
    public static float result3B;
    public static float result4A;
    public static float result4B;
    public static float result5A;
    public static float result5B;
    public static float result6A;
    public static float result6B;
    public static float result7A;
    public static float result7B;
    public static float result8A;
    public static float result8B;
    public static float result9A;
    public static float result9B;
    public static float result10A;
    public static float result10B;
    public static float result11A;
    public static float result11B;
    public static float result12A;
    public static float result12B;
    public static float result13A;
    public static float result13B;
    public static float result14A;
    public static float result14B;
    public static float result15A;
    public static float result15B;
    public static float result16A;
    public static float result16B;
    public static float result17A;
    public static float result17B;
    public static float result18A;
    public static float result18B;
    public static float result19A;
    public static float result19B;
    public static float result20A;
    public static float result20B;
    public static float result21A;
    public static float result21B;
    public static float result22A;
    public static float result22B;
    public static float extraResult;

    public static float metric1A;
    public static float metric1B;
    public static float metric2A;
    public static float metric2B;
    public static float metric3A;
    public static float metric3B;
    public static float metric4A;
    public static float metric4B;
    public static float metric5A;
    public static float metric5B;
    public static float metric6A;
    public static float metric6B;
    public static float metric7A;
    public static float metric7B;
    public static float metric8A;
    public static float metric8B;
    public static float metric9A;
    public static float metric9B;
    public static float metric10A;
    public static float metric10B;
    public static float metric11A;
    public static float metric11B;
    public static float metric12A;
    public static float metric12B;
    public static float metric13A;
    public static float metric13B;
    public static float metric14A;
    public static float metric14B;
    public static float metric15A;
    public static float metric15B;
    public static float metric16A;
    public static float metric16B;
    public static float metric17A;
    public static float metric17B;
    public static float metric18A;
    public static float metric18B;
    public static float metric19A;
    public static float metric19B;
    public static float metric20A;
    public static float metric20B;
    public static float metric21A;
    public static float metric21B;
    public static float metric22A;
    public static float metric22B;
    public static float metric23A;
    public static float metric23B;
    public static float metric24A;
    public static float metric24B;
    public static float metric25A;
    public static float metric25B;
    public static float metric26A;
    public static float metric26B;

    public static float stat1A;
    public static float stat1B;
    public static float stat2A;
    public static float stat2B;
    public static float stat3A;
    public static float stat3B;
    public static float stat4A;
    public static float stat4B;
    public static float stat5A;
    public static float stat5B;
    public static float stat6A;
    public static float stat6B;
    public static float stat7A;
    public static float stat7B;
    public static float stat8A;
    public static float stat8B;
    public static float stat9A;
    public static float stat9B;
    public static float stat10A;
    public static float stat10B;
    public static float stat11A;
    public static float stat11B;
    public static float stat12A;
    public static float stat12B;
    public static float stat13A;
    public static float stat13B;

    private Context context;

    /**
     * Two paths: a fresh session resets the results and sums the loaded samples, while a restored
     * session keeps the series and results and copies saved values over the matrices instead.
     */
    public SampleStats(Context context, String source) {
        this.context = context;
        // Skipped on restore so the result, metric and stat fields are not cleared;
        // loadSavedSession overwrites them later.
        if (!SessionState.restored) {
            resetResults();
        }
        lastIndex = 0;
        records = new Vector<>();
        samplesByTrialA = new Vector<>();
        samplesByTrialB = new Vector<>();
        // Both matrices are replaced here, not cleared in place, so any reference held elsewhere
        // to the old arrays keeps its old values.
        sumMatrixA = (double[][]) Array.newInstance(double.class, rowCount, columnCount);
        sumMatrixB = (double[][]) Array.newInstance(double.class, rowCount, columnCount);
        ratioA = 0.0;
        peakIndexesA = new ArrayList<>();
        peakRowsA = new ArrayList<>();
        peakIndexesB = new ArrayList<>();
        peakRowsB = new ArrayList<>();
        peaksComputed = false;
        // The series vectors survive a restore; only a fresh session starts them empty.
        if (!SessionState.restored) {
            seriesA = new Vector<>();
            seriesB = new Vector<>();
            seriesLabels = new Vector<>();
        }
        // Must run before accumulateSamples, which reads samplesA and samplesB right after it.
        new SampleLoader(this.context, source).load();
        if (!SessionState.restored) {
            // Adds into the freshly zeroed matrices, so after this the sums equal the current
            // samples.
            accumulateSamples();
        }
        // Runs after loading, so the saved matrix values overwrite whatever the load produced.
        if (SessionState.restored) {
            loadSavedSession();
        }
    }

    /**
     * Adds one sample grid into each sum matrix cell by cell. It throws if either sample vector
     * has fewer than rowCount rows or a row shorter than columnCount.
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
        double[] summaryA = summarize(sumMatrixA);
        double[] summaryB = summarize(sumMatrixB);
        double totalA = summaryA[5];
        double totalB = summaryB[5];
        // Index 3 and 4 of the summary hold the peak row and column as doubles; the cast is exact
        // for these small indexes.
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
        double sum = 0.0;
        double count = 0.0;
        double max = 0.0;
        double nonZero = 0.0;
        int maxRow = 0;
        int maxCol = 0;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                sum += matrix[row][col];
                // Counts every visited cell, so the mean is always sum / 90 with the default size,
                // zeros and negatives included. Example: a sum of 45 gives a mean of 0.5.
                count += 1.0;
                if (max < matrix[row][col]) {
                    max = matrix[row][col];
                    maxCol = col;
                    maxRow = row;
                }
                // Only strictly positive cells are counted; negative cells count toward the sum
                // but not here.
                if (matrix[row][col] > 0.0) {
                    nonZero += 1.0;
                }
            }
        }
        return new double[]{max, sum / count, nonZero, maxRow, maxCol, sum};
    }

    // Returns {max, mean, non-zero count}
    public static double[] summarizeSamples(Vector<double[]> rows) {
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
     * extraResult-related curve data. A new field must be added here and in loadSavedSession to
     * follow the same reset and restore rules.
     */
    private void resetResults() {
        result1A = 0.0F;
        result1B = 0.0F;
        result2A = 0.0F;
        result2B = 0.0F;
        result3A = 0.0F;
        result3B = 0.0F;
        result4A = 0.0F;
        result4B = 0.0F;
        result5A = 0.0F;
        result5B = 0.0F;
        result6A = 0.0F;
        result6B = 0.0F;
        result7A = 0.0F;
        result7B = 0.0F;
        result8A = 0.0F;
        result8B = 0.0F;
        result9A = 0.0F;
        result9B = 0.0F;
        result10A = 0.0F;
        result10B = 0.0F;
        result11A = 0.0F;
        result11B = 0.0F;
        result12A = 0.0F;
        result12B = 0.0F;
        result13A = 0.0F;
        result13B = 0.0F;
        result14A = 0.0F;
        result14B = 0.0F;
        result15A = 0.0F;
        result15B = 0.0F;
        result16A = 0.0F;
        result16B = 0.0F;
        result17A = 0.0F;
        result17B = 0.0F;
        result18A = 0.0F;
        result18B = 0.0F;
        result19A = 0.0F;
        result19B = 0.0F;
        result20A = 0.0F;
        result20B = 0.0F;
        result21A = 0.0F;
        result21B = 0.0F;
        result22A = 0.0F;
        result22B = 0.0F;
        extraResult = 0.0F;
        metric2A = 0.0F;
        metric2B = 0.0F;
        metric4A = 0.0F;
        metric4B = 0.0F;
        metric6A = 0.0F;
        metric6B = 0.0F;
        metric1A = 0.0F;
        metric1B = 0.0F;
        metric3A = 0.0F;
        metric3B = 0.0F;
        metric5A = 0.0F;
        metric5B = 0.0F;
        stat1A = 0.0F;
        stat1B = 0.0F;
        stat2A = 0.0F;
        stat2B = 0.0F;
        stat3A = 0.0F;
        stat3B = 0.0F;
        metric8A = 0.0F;
        metric8B = 0.0F;
        metric10A = 0.0F;
        metric10B = 0.0F;
        metric12A = 0.0F;
        metric12B = 0.0F;
        metric14A = 0.0F;
        metric14B = 0.0F;
        metric16A = 0.0F;
        metric16B = 0.0F;
        metric18A = 0.0F;
        metric18B = 0.0F;
        metric20A = 0.0F;
        metric20B = 0.0F;
        metric22A = 0.0F;
        metric22B = 0.0F;
        metric24A = 0.0F;
        metric24B = 0.0F;
        metric26A = 0.0F;
        metric26B = 0.0F;
        metric7A = 0.0F;
        metric7B = 0.0F;
        metric9A = 0.0F;
        metric9B = 0.0F;
        metric11A = 0.0F;
        metric11B = 0.0F;
        metric13A = 0.0F;
        metric13B = 0.0F;
        metric15A = 0.0F;
        metric15B = 0.0F;
        metric17A = 0.0F;
        metric17B = 0.0F;
        metric19A = 0.0F;
        metric19B = 0.0F;
        metric21A = 0.0F;
        metric21B = 0.0F;
        metric23A = 0.0F;
        metric23B = 0.0F;
        metric25A = 0.0F;
        metric25B = 0.0F;
        stat4A = 0.0F;
        stat4B = 0.0F;
        stat5A = 0.0F;
        stat5B = 0.0F;
        stat6A = 0.0F;
        stat6B = 0.0F;
        stat7A = 0.0F;
        stat7B = 0.0F;
        stat8A = 0.0F;
        stat8B = 0.0F;
        stat9A = 0.0F;
        stat9B = 0.0F;
        stat10A = 0.0F;
        stat10B = 0.0F;
        stat11A = 0.0F;
        stat11B = 0.0F;
        stat12A = 0.0F;
        stat12B = 0.0F;
        stat13A = 0.0F;
        stat13B = 0.0F;
    }

    // For every row with a non-zero value, collects the column and row of its maximum
    private Object[] findRowPeaks(double[][] matrix, int scale) {
        ArrayList<Float> columns = new ArrayList<>();
        ArrayList<Float> rows = new ArrayList<>();
        // These are not reset per row, but they are only read when rowMax is non-zero, which means
        // they were set during the current row.
        float peakRow = 0.0F;
        float peakCol = 0.0F;
        for (int row = 0; row < rowCount * scale; row++) {
            float rowMax = 0.0F;
            for (int col = 0; col < columnCount * scale; col++) {
                // The strict < keeps the leftmost column on ties within a row.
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
        // Returned as an untyped pair: index 0 holds the columns and index 1 the rows, both as
        // Float lists. computePeaks depends on that order.
        return new Object[]{columns, rows};
    }

    /**
     * Same peak update as in computeLoadShare but without touching the percentages.
     */
    public void updatePeakPositions() {
        double[] summaryA = summarize(sumMatrixA);
        double[] summaryB = summarize(sumMatrixB);
        peakRowA = (int) summaryA[3];
        peakColA = (int) summaryA[4];
        peakRowB = (int) summaryB[3];
        peakColB = (int) summaryB[4];
    }

    @SuppressWarnings("unchecked")
    public void computePeaks(int scale) {
        Object[] peaksA = findRowPeaks(SessionState.matrixA, scale);
        peakIndexesA = (ArrayList<Float>) peaksA[0];
        peakRowsA = (ArrayList<Float>) peaksA[1];
        Object[] peaksB = findRowPeaks(SessionState.matrixB, scale);
        peakIndexesB = (ArrayList<Float>) peaksB[0];
        peakRowsB = (ArrayList<Float>) peaksB[1];
        peaksComputed = true;
    }

    /**
     * Adds trials from (inclusive) to to (exclusive) onto the current sums and then divides every
     * cell by the number of trials. Whatever the sum matrices held before is divided too, so they
     * must be zero for a true average. Example: trials with a cell value of 2 and 4 on a zeroed
     * matrix give 6 / 2 = 3. If from >= to the count stays 0, and the division turns each cell
     * into NaN or an infinity.
     */
    public void averageTrials(int from, int to) {
        double countA = 0.0;
        double countB = 0.0;
        // Uses the parameter itself as the loop counter.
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
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                sumMatrixA[row][col] = sumMatrixA[row][col] / countA;
                sumMatrixB[row][col] = sumMatrixB[row][col] / countB;
            }
        }
    }

    /**
     * Copies the saved matrices cell by cell into the existing arrays rather than sharing them, so
     * later changes to the sums do not alter the saved data.
     */
    public void loadSavedSession() {
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                sumMatrixA[row][col] = SavedSession.matrixA[row][col];
                sumMatrixB[row][col] = SavedSession.matrixB[row][col];
            }
        }
        percentA = SavedSession.percentA;
        percentB = SavedSession.percentB;
        ratioA = SavedSession.ratio;
        peakRowA = SavedSession.peakRowA;
        peakRowB = SavedSession.peakRowB;
        peakColA = SavedSession.peakColA;
        peakColB = SavedSession.peakColB;
        SessionState.settingZ = SavedSession.settingZ;
        SessionState.settingW = SavedSession.settingW;
        SessionState.settingY = SavedSession.settingY;
        SessionState.settingX = SavedSession.settingX;
        // An empty saved list gives -1.
        lastIndex = SavedSession.entries.size() - 1;
        extraResult = CoefficientTable.extraResult;
        // String.valueOf turns the stored values into text, so a null object becomes the text
        // "null".
        labelA = String.valueOf(CoefficientTable.labelValueA);
        labelB = String.valueOf(CoefficientTable.labelValueB);
        result1A = CoefficientTable.result1A;
        result1B = CoefficientTable.result1B;
        result2A = CoefficientTable.result2A;
        result2B = CoefficientTable.result2B;
        result3A = CoefficientTable.result3A;
        result3B = CoefficientTable.result3B;
        result4A = CoefficientTable.result4A;
        result4B = CoefficientTable.result4B;
        result5A = CoefficientTable.result5A;
        result5B = CoefficientTable.result5B;
        result6A = CoefficientTable.result6A;
        result6B = CoefficientTable.result6B;
        result7A = CoefficientTable.result7A;
        result7B = CoefficientTable.result7B;
        result8A = CoefficientTable.result8A;
        result8B = CoefficientTable.result8B;
        result9A = CoefficientTable.result9A;
        result9B = CoefficientTable.result9B;
        result10A = CoefficientTable.result10A;
        result10B = CoefficientTable.result10B;
        result11A = CoefficientTable.result11A;
        result11B = CoefficientTable.result11B;
        result12A = CoefficientTable.result12A;
        result12B = CoefficientTable.result12B;
        result13A = CoefficientTable.result13A;
        result13B = CoefficientTable.result13B;
        result14A = CoefficientTable.result14A;
        result14B = CoefficientTable.result14B;
        result15A = CoefficientTable.result15A;
        result15B = CoefficientTable.result15B;
        result16A = CoefficientTable.result16A;
        result16B = CoefficientTable.result16B;
        result17A = CoefficientTable.result17A;
        result17B = CoefficientTable.result17B;
        result18A = CoefficientTable.result18A;
        result18B = CoefficientTable.result18B;
        result19A = CoefficientTable.result19A;
        result19B = CoefficientTable.result19B;
        result20A = CoefficientTable.result20A;
        result20B = CoefficientTable.result20B;
        result21A = CoefficientTable.result21A;
        result21B = CoefficientTable.result21B;
        result22B = CoefficientTable.result22B;
        result22A = CoefficientTable.result22A;
        extraResult = CoefficientTable.extraResult;
        // Each curve gets its own copy, so later changes to the table arrays do not reach these
        // fields. If any table curve is null, the exception replaces all 26 curves with the
        // fallback, including those already copied.
        try {
            curve1A = new float[CoefficientTable.curve1A.length];
            curve2A = new float[CoefficientTable.curve2A.length];
            curve3A = new float[CoefficientTable.curve3A.length];
            curve1B = new float[CoefficientTable.curve1B.length];
            curve2B = new float[CoefficientTable.curve2B.length];
            curve3B = new float[CoefficientTable.curve3B.length];
            curve4A = new float[CoefficientTable.curve4A.length];
            curve5A = new float[CoefficientTable.curve5A.length];
            curve6A = new float[CoefficientTable.curve6A.length];
            curve7A = new float[CoefficientTable.curve7A.length];
            curve8A = new float[CoefficientTable.curve8A.length];
            curve9A = new float[CoefficientTable.curve9A.length];
            curve10A = new float[CoefficientTable.curve10A.length];
            curve11A = new float[CoefficientTable.curve11A.length];
            curve12A = new float[CoefficientTable.curve12A.length];
            curve13A = new float[CoefficientTable.curve13A.length];
            curve4B = new float[CoefficientTable.curve4B.length];
            curve5B = new float[CoefficientTable.curve5B.length];
            curve6B = new float[CoefficientTable.curve6B.length];
            curve7B = new float[CoefficientTable.curve7B.length];
            curve8B = new float[CoefficientTable.curve8B.length];
            curve9B = new float[CoefficientTable.curve9B.length];
            curve10B = new float[CoefficientTable.curve10B.length];
            curve11B = new float[CoefficientTable.curve11B.length];
            curve12B = new float[CoefficientTable.curve12B.length];
            curve13B = new float[CoefficientTable.curve13B.length];
            System.arraycopy(CoefficientTable.curve1A, 0, curve1A, 0, CoefficientTable.curve1A.length);
            System.arraycopy(CoefficientTable.curve2A, 0, curve2A, 0, CoefficientTable.curve2A.length);
            System.arraycopy(CoefficientTable.curve3A, 0, curve3A, 0, CoefficientTable.curve3A.length);
            System.arraycopy(CoefficientTable.curve1B, 0, curve1B, 0, CoefficientTable.curve1B.length);
            System.arraycopy(CoefficientTable.curve2B, 0, curve2B, 0, CoefficientTable.curve2B.length);
            System.arraycopy(CoefficientTable.curve3B, 0, curve3B, 0, CoefficientTable.curve3B.length);
            System.arraycopy(CoefficientTable.curve4A, 0, curve4A, 0, CoefficientTable.curve4A.length);
            System.arraycopy(CoefficientTable.curve5A, 0, curve5A, 0, CoefficientTable.curve5A.length);
            System.arraycopy(CoefficientTable.curve6A, 0, curve6A, 0, CoefficientTable.curve6A.length);
            System.arraycopy(CoefficientTable.curve7A, 0, curve7A, 0, CoefficientTable.curve7A.length);
            System.arraycopy(CoefficientTable.curve8A, 0, curve8A, 0, CoefficientTable.curve8A.length);
            System.arraycopy(CoefficientTable.curve9A, 0, curve9A, 0, CoefficientTable.curve9A.length);
            System.arraycopy(CoefficientTable.curve10A, 0, curve10A, 0, CoefficientTable.curve10A.length);
            System.arraycopy(CoefficientTable.curve11A, 0, curve11A, 0, CoefficientTable.curve11A.length);
            System.arraycopy(CoefficientTable.curve12A, 0, curve12A, 0, CoefficientTable.curve12A.length);
            System.arraycopy(CoefficientTable.curve13A, 0, curve13A, 0, CoefficientTable.curve13A.length);
            System.arraycopy(CoefficientTable.curve4B, 0, curve4B, 0, CoefficientTable.curve4B.length);
            System.arraycopy(CoefficientTable.curve5B, 0, curve5B, 0, CoefficientTable.curve5B.length);
            System.arraycopy(CoefficientTable.curve6B, 0, curve6B, 0, CoefficientTable.curve6B.length);
            System.arraycopy(CoefficientTable.curve7B, 0, curve7B, 0, CoefficientTable.curve7B.length);
            System.arraycopy(CoefficientTable.curve8B, 0, curve8B, 0, CoefficientTable.curve8B.length);
            System.arraycopy(CoefficientTable.curve9B, 0, curve9B, 0, CoefficientTable.curve9B.length);
            System.arraycopy(CoefficientTable.curve10B, 0, curve10B, 0, CoefficientTable.curve10B.length);
            System.arraycopy(CoefficientTable.curve11B, 0, curve11B, 0, CoefficientTable.curve11B.length);
            System.arraycopy(CoefficientTable.curve12B, 0, curve12B, 0, CoefficientTable.curve12B.length);
            System.arraycopy(CoefficientTable.curve13B, 0, curve13B, 0, CoefficientTable.curve13B.length);
        } catch (Exception e) {
            // Fall back to flat curves of 100 points
            curve1A = new float[100];
            curve2A = new float[100];
            curve3A = new float[100];
            curve1B = new float[100];
            curve2B = new float[100];
            curve3B = new float[100];
            curve4A = new float[100];
            curve5A = new float[100];
            curve6A = new float[100];
            curve7A = new float[100];
            curve8A = new float[100];
            curve9A = new float[100];
            curve10A = new float[100];
            curve11A = new float[100];
            curve12A = new float[100];
            curve13A = new float[100];
            curve4B = new float[100];
            curve5B = new float[100];
            curve6B = new float[100];
            curve7B = new float[100];
            curve8B = new float[100];
            curve9B = new float[100];
            curve10B = new float[100];
            curve11B = new float[100];
            curve12B = new float[100];
            curve13B = new float[100];
            for (int index = 0; index < 100; index++) {
                curve1A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve2A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve3A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve1B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve2B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve3B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve4A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve5A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve6A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve7A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve8A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve9A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve10A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve11A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve12A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve13A[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve4B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve5B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve6B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve7B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve8B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve9B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve10B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve11B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve12B[index] = 1.0F;
            }
            for (int index = 0; index < 100; index++) {
                curve13B[index] = 1.0F;
            }
        }
        // These run whether or not the curve copy failed, so metrics and stats are always restored
        // from the table.
        metric2A = CoefficientTable.metric2A;
        metric2B = CoefficientTable.metric2B;
        metric4A = CoefficientTable.metric4A;
        metric4B = CoefficientTable.metric4B;
        metric6A = CoefficientTable.metric6A;
        metric6B = CoefficientTable.metric6B;
        metric1A = CoefficientTable.metric1A;
        metric1B = CoefficientTable.metric1B;
        metric3A = CoefficientTable.metric3A;
        metric3B = CoefficientTable.metric3B;
        metric5A = CoefficientTable.metric5A;
        metric5B = CoefficientTable.metric5B;
        stat1A = CoefficientTable.stat1A;
        stat1B = CoefficientTable.stat1B;
        stat2A = CoefficientTable.stat2A;
        stat2B = CoefficientTable.stat2B;
        stat3A = CoefficientTable.stat3A;
        stat3B = CoefficientTable.stat3B;
        metric8A = CoefficientTable.metric8A;
        metric8B = CoefficientTable.metric8B;
        metric10A = CoefficientTable.metric10A;
        metric10B = CoefficientTable.metric10B;
        metric12A = CoefficientTable.metric12A;
        metric12B = CoefficientTable.metric12B;
        metric14A = CoefficientTable.metric14A;
        metric14B = CoefficientTable.metric14B;
        metric16A = CoefficientTable.metric16A;
        metric16B = CoefficientTable.metric16B;
        metric18A = CoefficientTable.metric18A;
        metric18B = CoefficientTable.metric18B;
        metric20A = CoefficientTable.metric20A;
        metric20B = CoefficientTable.metric20B;
        metric22A = CoefficientTable.metric22A;
        metric22B = CoefficientTable.metric22B;
        metric24A = CoefficientTable.metric24A;
        metric24B = CoefficientTable.metric24B;
        metric26A = CoefficientTable.metric26A;
        metric26B = CoefficientTable.metric26B;
        metric7A = CoefficientTable.metric7A;
        metric7B = CoefficientTable.metric7B;
        metric9A = CoefficientTable.metric9A;
        metric9B = CoefficientTable.metric9B;
        metric11A = CoefficientTable.metric11A;
        metric11B = CoefficientTable.metric11B;
        metric13A = CoefficientTable.metric13A;
        metric13B = CoefficientTable.metric13B;
        metric15A = CoefficientTable.metric15A;
        metric15B = CoefficientTable.metric15B;
        metric17A = CoefficientTable.metric17A;
        metric17B = CoefficientTable.metric17B;
        metric19A = CoefficientTable.metric19A;
        metric19B = CoefficientTable.metric19B;
        metric21A = CoefficientTable.metric21A;
        metric21B = CoefficientTable.metric21B;
        metric23A = CoefficientTable.metric23A;
        metric23B = CoefficientTable.metric23B;
        metric25A = CoefficientTable.metric25A;
        metric25B = CoefficientTable.metric25B;
        stat4A = CoefficientTable.stat4A;
        stat4B = CoefficientTable.stat4B;
        stat5A = CoefficientTable.stat5A;
        stat5B = CoefficientTable.stat5B;
        stat6A = CoefficientTable.stat6A;
        stat6B = CoefficientTable.stat6B;
        stat7A = CoefficientTable.stat7A;
        stat7B = CoefficientTable.stat7B;
        stat8A = CoefficientTable.stat8A;
        stat8B = CoefficientTable.stat8B;
        stat9A = CoefficientTable.stat9A;
        stat9B = CoefficientTable.stat9B;
        stat10A = CoefficientTable.stat10A;
        stat10B = CoefficientTable.stat10B;
        stat11A = CoefficientTable.stat11A;
        stat11B = CoefficientTable.stat11B;
        stat12A = CoefficientTable.stat12A;
        stat12B = CoefficientTable.stat12B;
        stat13A = CoefficientTable.stat13A;
        stat13B = CoefficientTable.stat13B;
    }
}
