package beltarix.biomech.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

import beltarix.biomech.Model.analysis.CoefficientTable;
import beltarix.biomech.Model.analysis.SensorDataProcessor;
import beltarix.biomech.Model.data.DateHelper;
import beltarix.biomech.Model.data.SensorData;

public class SensorFrameStats {

    public static String startTime;
    public static String endTime;
    public static Vector<Trial> trials = new Vector<>();
    public static Vector<Vector<double[]>> leftFrames = new Vector<>();
    public static Vector<Vector<double[]>> rightFrames = new Vector<>();
    public static Vector<double[]> leftTotals = new Vector<>();
    public static Vector<double[]> rightTotals = new Vector<>();
    public static double[][] averageFrameLeft;
    public static double[][] averageFrameRight;
    public static double meanLeft = 0;
    public static double maxLeft = 0;
    public static double totalLeft = 0;
    public static double meanRight = 0;
    public static double maxRight = 0;
    public static double totalRight = 0;
    public static double leftPercent = 0;
    public static double rightPercent = 0;
    public static int maxLeftRow = 0;
    public static int maxLeftCol = 0;
    public static int maxRightRow = 0;
    public static int maxRightCol = 0;
    public static Double duration = 0.0;
    public static Vector<Float> leftSums = new Vector<>();
    public static Vector<Float> rightSums = new Vector<>();
    public static Vector<String> labels = new Vector<>();
    public static int startIndex = 0;
    public static int endIndex = 0;
    int rows;
    int cols = 6;
    Context context;
    SharedPreferences preferences;


    /**
     * Order matters: the averages must be filled before computeStats reads them, and refreshArrays
     * must rebuild the shared arrays before buildTimeline uses the trials. This constructor reads
     * from the static trial and frame collections and overwrites static state.
     */
    public SensorFrameStats(Context context, int rows, int cols) {

        super();

        this.context = context;
        this.rows = rows;
        this.cols = cols;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences = preferences;

        averageFrameLeft = new double[rows][cols];
        averageFrameRight = new double[rows][cols];

        computeAverages();

        findPeakValue();
        computeStats();
        refreshArrays();

        buildTimeline();


    }

    /*
     * Uses the stored baseline matrices and keeps only the part of each series
     * that lies between the fractions startRange and endRange.
     */
    public SensorFrameStats(SharedPreferences prefs, double startRange, double endRange, int rows, int cols){

        super();

        preferences = prefs;

        this.rows = rows;
        this.cols = cols;

        averageFrameLeft = new double[rows][cols];
        averageFrameRight = new double[rows][cols];

        sumFrames();
        loadBaseline();
        computeStats();
        sliceByRange(startRange, endRange);

    }



    /**
     * cols keeps its field default of 6 in this constructor.
     */
    public SensorFrameStats(SharedPreferences prefs,  int rows) {

        super();

        this.preferences = prefs;
        this.rows = rows;

        // Allocated before loadBaseline, which writes into these arrays cell by cell.
        averageFrameLeft = new double[rows][cols];
        averageFrameRight = new double[rows][cols];

        sumFrames();

        loadBaseline();
        computeStats();
        refreshArrays();

    }

    /**
     * The copies keep later changes to the caller's vectors out of the stored series.
     */
    public static void restoreSeries(Vector<Float> data1, Vector<Float> data2, Vector<String> labels){

        SensorFrameStats.leftSums = new Vector<>(data1);
        SensorFrameStats.rightSums = new Vector<>(data2);
        SensorFrameStats.labels = new Vector<>(labels);

    }

    /**
     * Sums only the first rows × cols cells of the frame.
     */
    private double sumFrame(Vector<double[]> frame){

        double sum = 0;

        for(int i = 0; i < rows; i++){
            for(int j = 0; j < cols; j++){
                sum += frame.elementAt(i)[j];
            }
        }

        return sum;
    }


    /**
     * Replaces rather than clears the collections, so any reference taken earlier still sees the
     * old contents.
     */
    public static void clearAll(){

        leftSums = new Vector<>();
        rightSums = new Vector<>();
        labels = new Vector<>();
        leftTotals = new Vector<>();
        rightTotals = new Vector<>();
        leftFrames = new Vector<>();
        rightFrames = new Vector<>();
        trials = new Vector<>();
    }

    public void buildTimeline(){

        if (trials.size() > 0) {

            SensorFrameStats.leftSums = new Vector<>();
            SensorFrameStats.rightSums = new Vector<>();
            SensorFrameStats.labels = new Vector<>();

            SampleStats.labels = new Vector<>();
            SampleStats.peakValues = new Vector<>();
            SampleStats.sampleValues = new Vector<>();

            // The loop stops at size() - 1, so the last trial is never added to the timeline.
            for (int i = 0; i < trials.size()-1; i++) {

                // Each timeline step records one side. The other side repeats its previous value,
                // or 0 at the start, so leftSums, rightSums and labels always grow by one entry
                // together and stay index-aligned. The SampleStats lists mirror them: sampleValues
                // follows leftSums and peakValues follows rightSums.
                if(trials.elementAt(i).valid) {

                    // formatFrame's string is discarded, so this call has no lasting effect.
                    formatFrame(trials.elementAt(i).frames, i);
                    leftSums.add((float) sumFrame(trials.elementAt(i).frames));
                    SampleStats.sampleValues.add((float) sumFrame(trials.elementAt(i).frames));

                    // the other side repeats its last value (or starts at 0)
                    if(rightSums.size() > 0) {
                        rightSums.add(rightSums.elementAt(rightSums.size() - 1));
                        SampleStats.peakValues.add(rightSums.elementAt(rightSums.size() - 1));
                    } else{
                        rightSums.add(0f);
                        SampleStats.peakValues.add(0f);
                    }

                } else {

                    formatFrame(trials.elementAt(i).frames, i);
                    rightSums.add((float) sumFrame(trials.elementAt(i).frames));
                    SampleStats.peakValues.add((float) sumFrame(trials.elementAt(i).frames));

                    if(leftSums.size() > 0) {

                        leftSums.add(leftSums.elementAt(leftSums.size() - 1));
                        SampleStats.sampleValues.add(leftSums.elementAt(leftSums.size() - 1));

                    }else {

                        leftSums.add(0f);
                        SampleStats.sampleValues.add(0f);

                    }
                }

                SensorFrameStats.labels.add(trials.elementAt(i).label);
                SampleStats.labels.add(trials.elementAt(i).label);

            }

        }

        // labels must be non-empty here; with fewer than two trials nothing is added and get(0)
        // throws.
        DateHelper dateHelper = new DateHelper();
        duration = dateHelper.timeDifferenceSeconds(labels.get(0), labels.get(labels.size()-1));

        // The visible window starts as the full timeline: indices 0 through the last label.
        SensorFrameStats.startIndex = 0;
        SensorFrameStats.endIndex = labels.size()-1;

        startTime = "00:00:00";
        // The duration is passed on as whole units (fraction truncated) to the time formatter, and
        // the start is fixed at zero.
        endTime = (new DateHelper()).formatMillisAsTime(duration.intValue());

    }

    /**
     * The array must be at least list.size() long; null entries are written as 0.
     */
    public void copyToFloatArray(float[] array, ArrayList<Float> list) {

        int i=0;
        for (Float f : list) {
            array[i++] = (f != null ? f : 0f);
        }

    }

    /**
     * Returns nothing; the result is SessionState.offsetValue.
     */
    public void findPeakValue(){

        double[][] peakFrame = new double[rows][cols];
        double maxValue = 0;

        // Reads the first 10 trials unconditionally, so trials must hold at least 10 entries or
        // elementAt throws. The result is the largest cell over those trials, never below 0.
        for(int i = 0; i < 10; i++){
            for (int j = 0; j < rows; j++) {
                for (int k = 0; k < cols; k++) {

                    peakFrame[j][k] = trials.elementAt(i).frames.elementAt(j)[k];

                    if(maxValue < peakFrame[j][k]){
                        maxValue = peakFrame[j][k];
                    }
                }
            }
        }

        // The peak is published globally for use elsewhere; this method only writes it.
        SessionState.offsetValue = maxValue;

    }

    public void computeAverages() {

        double leftCount = 0;
        double rightCount = 0;
        float sum = 0;

        // averageFrame arrays are expected to start at zero, as the constructor creates them,
        // because this method adds into them. Each frame's total is also appended to the shared x
        // or y series, so calling it twice duplicates those entries.
        for (Vector<double[]> frame : leftFrames) {

            leftCount++;
            sum = 0;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {

                    averageFrameLeft[i][j] += frame.elementAt(i)[j];
                    sum += frame.elementAt(i)[j];

                }
            }

            SensorData.xSeries.add(sum);

        }

        for (Vector<double[]> frame : rightFrames) {

            rightCount++;
            sum = 0;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {

                    averageFrameRight[i][j] += frame.elementAt(i)[j];
                    sum += frame.elementAt(i)[j];

                }
            }

            SensorData.ySeries.add(sum);

        }

        // If a side has no frames, its count is 0 and every average cell becomes NaN (0.0 / 0.0).
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {

                averageFrameLeft[i][j] = averageFrameLeft[i][j] / leftCount;
                averageFrameRight[i][j] = averageFrameRight[i][j] / rightCount;

            }
        }

        // The left totals go into smoothedY and the right totals into smoothedX; the names are
        // crossed relative to xSeries and ySeries.
        SensorData.smoothedY = new float[SensorData.xSeries.size()];
        copyToFloatArray(SensorData.smoothedY, SensorData.xSeries);

        SensorData.smoothedX = new float[SensorData.ySeries.size()];
        copyToFloatArray(SensorData.smoothedX, SensorData.ySeries);

    }

    public void computeStats() {

        double[] leftStats = summarize(averageFrameLeft);
        double[] rightStats = summarize(averageFrameRight);

        meanLeft = leftStats[1];
        maxLeft = leftStats[0];
        totalLeft = leftStats[5];
        maxLeftRow = (int) leftStats[3];
        maxLeftCol = (int) leftStats[4];
        meanRight = rightStats[1];
        maxRight = rightStats[0];
        totalRight = rightStats[5];
        maxRightRow = (int) rightStats[3];
        maxRightCol = (int) rightStats[4];
        // If both totals are 0 the percentages are NaN; otherwise they sum to 100. Example: totals
        // 30 and 70 give 30% and 70%.
        leftPercent = totalLeft / (totalLeft + totalRight) * 100f;
        rightPercent = totalRight / (totalLeft + totalRight) * 100f;

    }

    // returns {peak, mean, non-zero count, peak row, peak column, sum}
    public double[] summarize(double[][] frame) {

        // The peak starts at 0, so for an all-zero or all-negative frame it reports 0 at row 0,
        // column 0. Ties keep the first cell in row-major order.
        int highValLeft = 0;
        int highValTop = 0;
        double sumVal = 0;
        double peakVal = 0;
        double cnt = 0;
        double notZero = 0;
        double[] returnStats = new double[6];

        for (int i = 0; i < rows; i++) {

            for (int j = 0; j < cols; j++) {

                sumVal += frame[i][j];
                cnt++;

                if (peakVal < frame[i][j]) {
                    peakVal = frame[i][j];
                    highValTop = i;
                    highValLeft = j;
                }

                if(frame[i][j] > 0) {
                    notZero++;
                }

            }
        }

        returnStats[0] = peakVal;
        // cnt is rows × cols, so the mean is 0/0 = NaN only when the frame has no cells.
        returnStats[1] = sumVal / cnt;
        returnStats[2] = notZero;
        returnStats[3] = highValTop;
        returnStats[4] = highValLeft;
        returnStats[5] = sumVal;

        return returnStats;
    }

    public void formatFrame(Vector<double[]> arr, int idx) {

        StringBuilder sb = new StringBuilder();

        // Only frames whose index is below the row count are formatted.
        if (idx < rows) {

            for (int i = 0; i < rows; i++) {
                int j = 0;
                while(j < cols){
                    sb.append(arr.elementAt(i)[j]);
                    j++;
                    sb.append((j == cols ? "\n" : "\t\t\t"));
                }
            }
        }
    }

    public void sliceByRange(double si, double ei){

        // The fractions si and ei scale the length of each series group separately, so groups of
        // different lengths are cut at the same relative position. Example: si = 0.25 on a
        // 400-sample series gives a start of 100. subList throws if si > ei or either value lies
        // outside [0, 1].
        int startIndex = (int) (si * SensorData.scaleSeries.size());
        int startIndex2 = (int) (si * SensorData.minSeries.size());

        int endIndex = (int) (ei * SensorData.scaleSeries.size());
        int endIndex2 = (int) (ei * SensorData.minSeries.size());

        // The rightAnkle and z groups hold whole frames of rows values each, so their cut points
        // are rounded down to a frame boundary. Example: with rows = 16, 0.3 × 1000 = 300 becomes
        // 288.
        int alignedStart = alignToRows((int) (si * SensorData.rightAnkleSeries.size()));
        int alignedStart2 = alignToRows((int) (si * SensorData.zSeries.size()));

        int alignedEnd = alignToRows((int) (ei * SensorData.rightAnkleSeries.size()));
        int alignedEnd2 = alignToRows((int) (ei * SensorData.zSeries.size()));

        // The scale group (scale, residual, trend, baseline, threshold, weight, knee and record
        // series) shares startIndex and endIndex. These were computed from scaleSeries, so every
        // series in the group must be at least as long as scaleSeries.
        ArrayList<Float> lagNext = new ArrayList<> (SensorData.scaleSeries.subList(startIndex, endIndex));
        SensorData.pitchSignal = new float[lagNext.size()];
        copyToFloatArray(SensorData.pitchSignal, lagNext);

        ArrayList<Float> lagNext2 = new ArrayList<> (SensorData.residualSeries.subList(startIndex, endIndex));
        SensorData.rollSignal = new float[lagNext2.size()];
        copyToFloatArray(SensorData.rollSignal, lagNext2);

        ArrayList<Float> lagNext3 = new ArrayList<> (SensorData.trendSeries.subList(startIndex, endIndex));
        SensorData.yawSignal = new float[lagNext3.size()];
        copyToFloatArray(SensorData.yawSignal, lagNext3);

        ArrayList<Float> lagNext4 = new ArrayList<> (SensorData.baselineSeries.subList(startIndex, endIndex));
        SensorData.rightHip = new float[lagNext4.size()];
        copyToFloatArray(SensorData.rightHip, lagNext4);

        ArrayList<Float> lagNext5 = new ArrayList<> (SensorData.thresholdSeries.subList(startIndex, endIndex));
        SensorData.leftAnkle = new float[lagNext5.size()];
        copyToFloatArray(SensorData.leftAnkle, lagNext5);

        ArrayList<Float> lagNext6 = new ArrayList<> (SensorData.weightSeries.subList(startIndex, endIndex));
        SensorData.rightAnkle = new float[lagNext6.size()];
        copyToFloatArray(SensorData.rightAnkle, lagNext6);

        ArrayList<Float> lagNext7 = new ArrayList<> (SensorData.leftKneeSeries.subList(startIndex, endIndex));
        SensorData.leftKnee = new float[lagNext7.size()];
        copyToFloatArray(SensorData.leftKnee, lagNext7);

        ArrayList<Float> lagNext8 = new ArrayList<> (SensorData.rightKneeSeries.subList(startIndex, endIndex));
        SensorData.rightKnee = new float[lagNext8.size()];
        copyToFloatArray(SensorData.rightKnee, lagNext8);

        ArrayList<Float> lagNext9 = new ArrayList<> (SensorData.recordSeries.subList(startIndex, endIndex));
        SensorData.leftHip = new float[lagNext9.size()];
        copyToFloatArray(SensorData.leftHip, lagNext9);

        // The min group shares startIndex2 and endIndex2, computed from minSeries.
        ArrayList<Float> lagNext10 = new ArrayList<> (SensorData.minSeries.subList(startIndex2, endIndex2));
        SensorData.xAccel = new float[lagNext10.size()];
        copyToFloatArray(SensorData.xAccel, lagNext10);

        ArrayList<Float> lagNext11 = new ArrayList<> (SensorData.meanSeries.subList(startIndex2, endIndex2));
        SensorData.yAccel = new float[lagNext11.size()];
        copyToFloatArray(SensorData.yAccel, lagNext11);

        ArrayList<Float> lagNext12 = new ArrayList<> (SensorData.medianSeries.subList(startIndex2, endIndex2));
        SensorData.zAccel = new float[lagNext12.size()];
        copyToFloatArray(SensorData.zAccel, lagNext12);

        ArrayList<Float> lagNext13 = new ArrayList<> (SensorData.varianceSeries.subList(startIndex2, endIndex2));
        SensorData.xMag = new float[lagNext13.size()];
        copyToFloatArray(SensorData.xMag, lagNext13);

        ArrayList<Float> lagNext14 = new ArrayList<> (SensorData.energySeries.subList(startIndex2, endIndex2));
        SensorData.yMag = new float[lagNext14.size()];
        copyToFloatArray(SensorData.yMag, lagNext14);

        ArrayList<Float> lagNext15 = new ArrayList<> (SensorData.peakSeries.subList(startIndex2, endIndex2));
        SensorData.zMag = new float[lagNext15.size()];
        copyToFloatArray(SensorData.zMag, lagNext15);

        ArrayList<Float> lagNext16 = new ArrayList<> (SensorData.valleySeries.subList(startIndex2, endIndex2));
        SensorData.xGyro = new float[lagNext16.size()];
        copyToFloatArray(SensorData.xGyro, lagNext16);

        ArrayList<Float> lagNext17 = new ArrayList<> (SensorData.rangeSeries.subList(startIndex2, endIndex2));
        SensorData.yGyro = new float[lagNext17.size()];
        copyToFloatArray(SensorData.yGyro, lagNext17);

        ArrayList<Float> lagNext18 = new ArrayList<> (SensorData.offsetSeries.subList(startIndex2, endIndex2));
        SensorData.zGyro = new float[lagNext18.size()];
        copyToFloatArray(SensorData.zGyro, lagNext18);

        // Series cut with alignedStart and alignedEnd are assumed to be as long as
        // rightAnkleSeries.
        ArrayList<Float> lagNext19 = new ArrayList<> (SensorData.rightAnkleSeries.subList(alignedStart, alignedEnd));
        SensorData.filteredZ = new float[lagNext19.size()];
        copyToFloatArray(SensorData.filteredZ, lagNext19);

        ArrayList<Float> lagNext20 = new ArrayList<> (SensorData.stepLengthSeries.subList(alignedStart, alignedEnd));
        SensorData.jointAngle = new float[lagNext20.size()];
        copyToFloatArray(SensorData.jointAngle, lagNext20);

        ArrayList<Float> lagNext21 = new ArrayList<> (SensorData.cadenceSeries.subList(alignedStart, alignedEnd));
        SensorData.jointVelocity = new float[lagNext21.size()];
        copyToFloatArray(SensorData.jointVelocity, lagNext21);

        ArrayList<Float> lagNext22 = new ArrayList<> (SensorData.strideSeries.subList(alignedStart, alignedEnd));
        SensorData.jointAcceleration = new float[lagNext22.size()];
        copyToFloatArray(SensorData.jointAcceleration, lagNext22);

        ArrayList<Float> lagNext23 = new ArrayList<> (SensorData.speedSeries.subList(alignedStart, alignedEnd));
        SensorData.footPressure = new float[lagNext23.size()];
        copyToFloatArray(SensorData.footPressure, lagNext23);

        ArrayList<Float> lagNext24 = new ArrayList<> (SensorData.maxSeries.subList(alignedStart, alignedEnd));
        SensorData.timeSeries = new float[lagNext24.size()];
        copyToFloatArray(SensorData.timeSeries, lagNext24);

        // Series cut with alignedStart2 and alignedEnd2 are assumed to be as long as zSeries.
        ArrayList<Float> lagNext25 = new ArrayList<> (SensorData.zSeries.subList(alignedStart2, alignedEnd2));
        SensorData.smoothedZ = new float[lagNext25.size()];
        copyToFloatArray(SensorData.smoothedZ, lagNext25);

        ArrayList<Float> lagNext26 = new ArrayList<> (SensorData.leftKneeAngleSeries.subList(alignedStart2, alignedEnd2));
        SensorData.resampledX = new float[lagNext26.size()];
        copyToFloatArray(SensorData.resampledX, lagNext26);

        ArrayList<Float> lagNext27 = new ArrayList<> (SensorData.rightKneeAngleSeries.subList(alignedStart2, alignedEnd2));
        SensorData.resampledY = new float[lagNext27.size()];
        copyToFloatArray(SensorData.resampledY, lagNext27);

        ArrayList<Float> lagNext28 = new ArrayList<> (SensorData.leftHipSeries.subList(alignedStart2, alignedEnd2));
        SensorData.resampledZ = new float[lagNext28.size()];
        copyToFloatArray(SensorData.resampledZ, lagNext28);

        ArrayList<Float> lagNext29 = new ArrayList<> (SensorData.rightHipSeries.subList(alignedStart2, alignedEnd2));
        SensorData.filteredX = new float[lagNext29.size()];
        copyToFloatArray(SensorData.filteredX, lagNext29);

        ArrayList<Float> lagNext30 = new ArrayList<> (SensorData.leftAnkleSeries.subList(alignedStart2, alignedEnd2));
        SensorData.filteredY = new float[lagNext30.size()];
        copyToFloatArray(SensorData.filteredY, lagNext30);

        // xSeries is cut with the scale-group indices and ySeries with the min-group indices, so
        // each must be at least that long.
        ArrayList<Float> lagNext31 = new ArrayList<> (SensorData.xSeries.subList(startIndex, endIndex));
        SensorData.smoothedY = new float[lagNext31.size()];
        copyToFloatArray(SensorData.smoothedY, lagNext31);

        ArrayList<Float> lagNext32 = new ArrayList<> (SensorData.ySeries.subList(startIndex2, endIndex2));
        SensorData.smoothedX = new float[lagNext32.size()];
        copyToFloatArray(SensorData.smoothedX, lagNext32);

        // Each "/ rows" count is a whole-frame count that uses integer division. Because the
        // slices above are aligned, these divisions have no remainder here.
        SensorData.repIndex = SensorData.filteredZ.length;
        SensorData.rawCount = SensorData.filteredZ.length / rows;

        SensorData.markerIndex = SensorData.smoothedZ.length;
        SensorData.cycleIndex = SensorData.smoothedZ.length / rows;
        SensorData.endIndex = SensorData.filteredZ.length;
        SensorData.valleyIndex = SensorData.filteredZ.length / rows;

        SensorData.startIndex = SensorData.smoothedZ.length;
        SensorData.peakIndex = SensorData.smoothedZ.length / rows;
        SensorData.segmentCount = SensorData.xAccel.length;
        SensorData.lagCount = SensorData.pitchSignal.length;
        SensorData.filteredCount = SensorData.segmentCount;
        SensorData.windowSize = SensorData.lagCount;

        SensorDataProcessor.pending = 0;

        // Integer.parseInt throws NumberFormatException when "patWeight" is missing, because the
        // default is the empty string, or when it holds a non-integer such as "72.5". The
        // exception is not caught here, so the stored weight must be a whole number before this
        // runs.
        String weight = preferences.getString("patWeight", "");
        Objects.requireNonNull(weight);
        double bodyWeight = Integer.parseInt(weight);

        // body weight divided by gravity
        CoefficientTable.scaleFactor = (bodyWeight/9.81);

        // Any exception from the protocol check is printed and swallowed, so the index resets
        // below still run after a failed check.
        try{
            SensorDataProcessor.runProtocolCheck(rows);
        } catch (Exception e){
            e.printStackTrace();
        }

        // These counters were set from the sliced lengths only for runProtocolCheck; they go back
        // to zero afterwards, while repIndex, rawCount, markerIndex, cycleIndex, segmentCount and
        // lagCount keep their sliced values.
        SensorData.startIndex = 0;
        SensorData.endIndex = 0;
        SensorData.peakIndex = 0;
        SensorData.valleyIndex = 0;
        SensorData.filteredCount = 0;
        SensorData.windowSize = 0;

    }


    public void loadBaseline(){

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {

                // SampleStats matrices must be at least rows × cols in size.
                averageFrameLeft[i][j] = SampleStats.sumMatrixA[i][j];

                averageFrameRight[i][j] = SampleStats.sumMatrixB[i][j];

            }
        }
    }

    /**
     * Appends each frame's total to xSeries and ySeries without averaging. Repeated calls keep
     * appending, so clearing those series is left to the caller.
     */
    public void sumFrames() {

        float sum = 0;

        for (Vector<double[]> frame : leftFrames) {

            sum = 0;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {

                    sum += frame.elementAt(i)[j];

                }
            }

            SensorData.xSeries.add(sum);

        }

        for (Vector<double[]> frame : rightFrames) {

            sum = 0;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {

                    sum += frame.elementAt(i)[j];

                }
            }

            SensorData.ySeries.add(sum);

        }

        SensorData.smoothedY = new float[SensorData.xSeries.size()];
        copyToFloatArray(SensorData.smoothedY, SensorData.xSeries);

        SensorData.smoothedX = new float[SensorData.ySeries.size()];
        copyToFloatArray(SensorData.smoothedX, SensorData.ySeries);

    }

    // rounds an index down to a multiple of the row count
    public int alignToRows(int index) {
        return (index / rows) * rows;
    }

    /**
     * Copies every shared series in full, which is the unsliced counterpart of sliceByRange.
     */
    public void refreshArrays(){

        SensorData.pitchSignal = new float[SensorData.scaleSeries.size()];
        copyToFloatArray(SensorData.pitchSignal, SensorData.scaleSeries);

        SensorData.rollSignal = new float[SensorData.residualSeries.size()];
        copyToFloatArray(SensorData.rollSignal, SensorData.residualSeries);

        SensorData.yawSignal = new float[SensorData.trendSeries.size()];
        copyToFloatArray(SensorData.yawSignal, SensorData.trendSeries);

        SensorData.rightHip = new float[SensorData.baselineSeries.size()];
        copyToFloatArray(SensorData.rightHip, SensorData.baselineSeries);

        SensorData.leftAnkle = new float[SensorData.thresholdSeries.size()];
        copyToFloatArray(SensorData.leftAnkle, SensorData.thresholdSeries);

        SensorData.rightAnkle = new float[SensorData.weightSeries.size()];
        copyToFloatArray(SensorData.rightAnkle, SensorData.weightSeries);

        SensorData.leftKnee = new float[SensorData.leftKneeSeries.size()];
        copyToFloatArray(SensorData.leftKnee, SensorData.leftKneeSeries);

        SensorData.rightKnee = new float[SensorData.rightKneeSeries.size()];
        copyToFloatArray(SensorData.rightKnee, SensorData.rightKneeSeries);

        SensorData.leftHip = new float[SensorData.recordSeries.size()];
        copyToFloatArray(SensorData.leftHip, SensorData.recordSeries);

        SensorData.xAccel = new float[SensorData.minSeries.size()];
        copyToFloatArray(SensorData.xAccel, SensorData.minSeries);

        SensorData.yAccel = new float[SensorData.meanSeries.size()];
        copyToFloatArray(SensorData.yAccel, SensorData.meanSeries);

        SensorData.zAccel = new float[SensorData.medianSeries.size()];
        copyToFloatArray(SensorData.zAccel, SensorData.medianSeries);

        SensorData.xMag = new float[SensorData.varianceSeries.size()];
        copyToFloatArray(SensorData.xMag, SensorData.varianceSeries);

        SensorData.yMag = new float[SensorData.energySeries.size()];
        copyToFloatArray(SensorData.yMag, SensorData.energySeries);

        SensorData.zMag = new float[SensorData.peakSeries.size()];
        copyToFloatArray(SensorData.zMag, SensorData.peakSeries);

        SensorData.xGyro = new float[SensorData.valleySeries.size()];
        copyToFloatArray(SensorData.xGyro, SensorData.valleySeries);

        SensorData.yGyro = new float[SensorData.rangeSeries.size()];
        copyToFloatArray(SensorData.yGyro, SensorData.rangeSeries);

        SensorData.zGyro = new float[SensorData.offsetSeries.size()];
        copyToFloatArray(SensorData.zGyro, SensorData.offsetSeries);

        SensorData.filteredZ = new float[SensorData.rightAnkleSeries.size()];
        copyToFloatArray(SensorData.filteredZ, SensorData.rightAnkleSeries);

        SensorData.jointAngle = new float[SensorData.stepLengthSeries.size()];
        copyToFloatArray(SensorData.jointAngle, SensorData.stepLengthSeries);

        SensorData.jointVelocity = new float[SensorData.cadenceSeries.size()];
        copyToFloatArray(SensorData.jointVelocity, SensorData.cadenceSeries);

        SensorData.jointAcceleration = new float[SensorData.strideSeries.size()];
        copyToFloatArray(SensorData.jointAcceleration, SensorData.strideSeries);

        SensorData.footPressure = new float[SensorData.speedSeries.size()];
        copyToFloatArray(SensorData.footPressure, SensorData.speedSeries);

        SensorData.timeSeries = new float[SensorData.maxSeries.size()];
        copyToFloatArray(SensorData.timeSeries, SensorData.maxSeries);

        SensorData.smoothedZ = new float[SensorData.zSeries.size()];
        copyToFloatArray(SensorData.smoothedZ, SensorData.zSeries);

        SensorData.resampledX = new float[SensorData.leftKneeAngleSeries.size()];
        copyToFloatArray(SensorData.resampledX, SensorData.leftKneeAngleSeries);

        SensorData.resampledY = new float[SensorData.rightKneeAngleSeries.size()];
        copyToFloatArray(SensorData.resampledY, SensorData.rightKneeAngleSeries);

        SensorData.resampledZ = new float[SensorData.leftHipSeries.size()];
        copyToFloatArray(SensorData.resampledZ, SensorData.leftHipSeries);

        SensorData.filteredX = new float[SensorData.rightHipSeries.size()];
        copyToFloatArray(SensorData.filteredX, SensorData.rightHipSeries);

        SensorData.filteredY = new float[SensorData.leftAnkleSeries.size()];
        copyToFloatArray(SensorData.filteredY, SensorData.leftAnkleSeries);

        SensorData.repIndex = SensorData.filteredZ.length;
        SensorData.rawCount = SensorData.filteredZ.length / rows;

        SensorData.markerIndex = SensorData.smoothedZ.length;
        SensorData.cycleIndex = SensorData.smoothedZ.length / rows;
        SensorData.endIndex = SensorData.filteredZ.length;
        SensorData.valleyIndex = SensorData.filteredZ.length / rows;

        SensorData.startIndex = SensorData.smoothedZ.length;
        SensorData.peakIndex = SensorData.smoothedZ.length / rows;
        SensorData.segmentCount = SensorData.xAccel.length;
        SensorData.lagCount = SensorData.pitchSignal.length;
        SensorData.filteredCount = SensorData.segmentCount;
        SensorData.windowSize = SensorData.lagCount;

        SensorDataProcessor.pending = 0;

        String weight = preferences.getString("patWeight", "");
        Objects.requireNonNull(weight);
        double bodyWeight = Integer.parseInt(weight);
        CoefficientTable.scaleFactor = (bodyWeight/9.81);

        try{
            SensorDataProcessor.runProtocolCheck(rows);
        } catch (Exception e){
            e.printStackTrace();
        }

        SensorData.startIndex = 0;
        SensorData.endIndex = 0;
        SensorData.peakIndex = 0;
        SensorData.valleyIndex = 0;
        SensorData.filteredCount = 0;
        SensorData.windowSize = 0;

    }

}
