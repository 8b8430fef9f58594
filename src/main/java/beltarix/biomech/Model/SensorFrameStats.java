/*
 * Turns trial frames of rows × cols sensor values, held in static vectors shared across the app,
 * into summary statistics and into the float arrays that SignalStore exposes. Each constructor
 * runs a fixed sequence on that shared state. First the per-frame sums are appended to
 * SignalStore.xSeries and ySeries, and the two average frames are either averaged from leftFrames
 * and rightFrames or loaded from SampleStats. Then computeStats reduces those frames to peak,
 * mean, total and left/right share. Finally the SignalStore series are copied either whole or cut
 * to a fractional window; that copy also sets SignalStore counters and
 * CoefficientTable.scaleFactor before SensorDataProcessor.runProtocolCheck runs.
 */
package beltarix.biomech.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

import beltarix.biomech.Model.analysis.CoefficientTable;
import beltarix.biomech.Model.analysis.SensorDataProcessor;
import beltarix.biomech.Model.device.DateHelper;
import beltarix.biomech.Model.device.SignalStore;

public class SensorFrameStats {

    /**
     * Start and end of the timeline as text; buildTimeline sets start to zero time and end from
     * the computed duration.
     */
    public static String startTime;
    public static String endTime;
    /**
     * Trials read by buildTimeline and findPeakValue; each entry's valid flag decides which side
     * its sum goes to.
     */
    public static Vector<SampleBatch> trials = new Vector<>();
    /**
     * One Vector of rows arrays per frame, each array holding at least cols values, as sumFrame
     * and the averaging loops index them.
     */
    public static Vector<Vector<double[]>> leftFrames = new Vector<>();
    public static Vector<Vector<double[]>> rightFrames = new Vector<>();
    /**
     * Static state is shared by every instance, so a new SensorFrameStats overwrites the results
     * of the previous one.
     */
    public static Vector<double[]> leftTotals = new Vector<>();
    public static Vector<double[]> rightTotals = new Vector<>();
    /**
     * Reallocated by every constructor, then filled either by computeAverages or by loadBaseline.
     */
    public static double[][] averageFrameLeft;
    public static double[][] averageFrameRight;
    /**
     * Results of computeStats; the row and column fields give where the first strict maximum was
     * found.
     */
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
    /**
     * Difference in seconds between the first and last timeline label, as returned by DateHelper.
     */
    public static Double duration = 0.0;
    /**
     * Per-trial sums, kept the same length as rightSums and labels so index i refers to the same
     * trial in all three.
     */
    public static Vector<Float> leftSums = new Vector<>();
    public static Vector<Float> rightSums = new Vector<>();
    public static Vector<String> labels = new Vector<>();
    /**
     * Cover the whole labels range after buildTimeline: 0 and labels.size() - 1.
     */
    public static int startIndex = 0;
    public static int endIndex = 0;
    /**
     * Not given a default, so the third constructor depends on the caller's rows value.
     */
    int rows;
    /**
     * The default of 6 only matters for the third constructor, which does not set cols.
     */
    int cols = 6;
    Context context;
    SharedPreferences preferences;


    /**
     * Order matters: computeStats reads the averages that computeAverages fills, and refreshArrays
     * and buildTimeline run on the statistics already stored. findPeakValue needs at least ten
     * trials, so this constructor assumes a full session is loaded.
     */
    public SensorFrameStats(Context context, int rows, int cols) {

        super();

        this.context = context;
        this.rows = rows;
        this.cols = cols;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences = preferences;

        // New zeroed arrays are needed because computeAverages adds into them before dividing.
        averageFrameLeft = new double[rows][cols];
        averageFrameRight = new double[rows][cols];

        computeAverages();

        findPeakValue();
        computeStats();
        refreshArrays();

        // buildTimeline runs last and replaces leftSums, rightSums and labels as well as the
        // SampleStats vectors.
        buildTimeline();


    }

    /*
     * Uses the stored baseline matrices and keeps only the part of each series
     * that lies between the fractions startRange and endRange.
     */
    public SensorFrameStats(SharedPreferences prefs, double startRange, double endRange, int rows, int cols){

        // Like the third constructor, except that the SignalStore series are cut to the window and
        // not copied whole.
        super();

        preferences = prefs;

        this.rows = rows;
        this.cols = cols;

        averageFrameLeft = new double[rows][cols];
        averageFrameRight = new double[rows][cols];

        // sumFrames only appends the frame sums to SignalStore; the averages here come from
        // loadBaseline, not from leftFrames and rightFrames.
        sumFrames();
        loadBaseline();
        computeStats();
        // startRange and endRange are fractions of each series length; with 0 and 1 the whole
        // series is kept.
        sliceByRange(startRange, endRange);

    }



    /**
     * Builds the statistics from the stored baseline and copies every SignalStore series whole;
     * cols keeps its default of 6.
     */
    public SensorFrameStats(SharedPreferences prefs,  int rows) {

        super();

        this.preferences = prefs;
        this.rows = rows;

        averageFrameLeft = new double[rows][cols];
        averageFrameRight = new double[rows][cols];

        // The frame sums are appended, so existing entries in xSeries and ySeries are kept.
        sumFrames();

        loadBaseline();
        computeStats();
        refreshArrays();

    }

    /**
     * The Vector copy constructor copies the elements, so later changes to the caller's vectors do
     * not show up here.
     */
    public static void restoreSeries(Vector<Float> data1, Vector<Float> data2, Vector<String> labels){

        SensorFrameStats.leftSums = new Vector<>(data1);
        SensorFrameStats.rightSums = new Vector<>(data2);
        SensorFrameStats.labels = new Vector<>(labels);

    }

    /**
     * Adds the first rows × cols values of one frame; a frame with fewer rows or shorter arrays
     * throws ArrayIndexOutOfBoundsException.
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
     * Only the shared vectors are replaced; the statistics fields, the average frames and every
     * SignalStore series keep their values.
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

    /**
     * Each trial adds one point to both sides. A valid trial adds its own frame sum to leftSums,
     * and any other trial adds it to rightSums. For example, trials valid, invalid, valid with
     * sums 5, 7 and 9 give leftSums 5, 5, 9 and rightSums 0, 7, 7.
     */
    public void buildTimeline(){

        // With no trials the old leftSums, rightSums and labels are kept, and the duration below
        // is computed from them.
        if (trials.size() > 0) {

            SensorFrameStats.leftSums = new Vector<>();
            SensorFrameStats.rightSums = new Vector<>();
            SensorFrameStats.labels = new Vector<>();

            // The SampleStats vectors follow the same pattern: sampleValues mirrors leftSums and
            // peakValues mirrors rightSums.
            SampleStats.labels = new Vector<>();
            SampleStats.peakValues = new Vector<>();
            SampleStats.sampleValues = new Vector<>();

            // The index runs from 0 to trials.size() - 2, so the final entry of trials is not
            // added to the timeline.
            for (int i = 0; i < trials.size()-1; i++) {

                if(trials.elementAt(i).valid) {

                    formatFrame(trials.elementAt(i).samples, i);
                    leftSums.add((float) sumFrame(trials.elementAt(i).samples));
                    SampleStats.sampleValues.add((float) sumFrame(trials.elementAt(i).samples));

                    // the other side repeats its last value (or starts at 0)
                    if(rightSums.size() > 0) {
                        rightSums.add(rightSums.elementAt(rightSums.size() - 1));
                        SampleStats.peakValues.add(rightSums.elementAt(rightSums.size() - 1));
                    } else{
                        rightSums.add(0f);
                        SampleStats.peakValues.add(0f);
                    }

                } else {

                    // An invalid trial is treated as the right-hand side; the left series carries
                    // forward its last value, or 0 if it is still empty.
                    formatFrame(trials.elementAt(i).samples, i);
                    rightSums.add((float) sumFrame(trials.elementAt(i).samples));
                    SampleStats.peakValues.add((float) sumFrame(trials.elementAt(i).samples));

                    if(leftSums.size() > 0) {

                        leftSums.add(leftSums.elementAt(leftSums.size() - 1));
                        SampleStats.sampleValues.add(leftSums.elementAt(leftSums.size() - 1));

                    }else {

                        leftSums.add(0f);
                        SampleStats.sampleValues.add(0f);

                    }
                }

                // Adding one label per trial on both sides keeps labels aligned with the two sum
                // series.
                SensorFrameStats.labels.add(trials.elementAt(i).label);
                SampleStats.labels.add(trials.elementAt(i).label);

            }

        }

        // labels.get(0) throws IndexOutOfBoundsException when labels is empty. With one label, the
        // first and last label are the same entry.
        DateHelper dateHelper = new DateHelper();
        duration = dateHelper.timeDifferenceSeconds(labels.get(0), labels.get(labels.size()-1));

        // The selection is reset to the full timeline, from the first label to the last.
        SensorFrameStats.startIndex = 0;
        SensorFrameStats.endIndex = labels.size()-1;

        // The integer part of duration is passed to formatMillisAsTime to produce the end text.
        startTime = "00:00:00";
        endTime = (new DateHelper()).formatMillisAsTime(duration.intValue());

    }

    /**
     * Writes list element i into array[i] and turns null elements into 0. The array must be at
     * least as long as the list, or ArrayIndexOutOfBoundsException is thrown.
     */
    public void copyToFloatArray(float[] array, ArrayList<Float> list) {

        int i=0;
        for (Float f : list) {
            array[i++] = (f != null ? f : 0f);
        }

    }

    /**
     * Returns nothing; the result is SessionState.peakPressure.
     */
    public void findPeakValue(){

        // Scans the frames of the first ten trials, so trials must hold at least ten entries.
        // maxValue starts at 0, so if every value is negative the result is 0.
        double[][] peakFrame = new double[rows][cols];
        double maxValue = 0;

        // The trial's valid flag is not checked here, so frames from both sides count toward the
        // peak.
        for(int i = 0; i < 10; i++){
            for (int j = 0; j < rows; j++) {
                for (int k = 0; k < cols; k++) {

                    peakFrame[j][k] = trials.elementAt(i).samples.elementAt(j)[k];

                    if(maxValue < peakFrame[j][k]){
                        maxValue = peakFrame[j][k];
                    }
                }
            }
        }

        SessionState.peakPressure = maxValue;

    }

    /**
     * Sums each cell over all frames on one side and divides by the frame count to get the average
     * frame. Each frame's total is also appended to SignalStore: left totals go to xSeries and
     * right totals to ySeries.
     */
    public void computeAverages() {

        double leftCount = 0;
        double rightCount = 0;
        float sum = 0;

        for (Vector<double[]> frame : leftFrames) {

            // The counts are doubles, so a side with no frames gives 0 / 0 and every average cell
            // on that side becomes NaN instead of throwing.
            leftCount++;
            sum = 0;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {

                    averageFrameLeft[i][j] += frame.elementAt(i)[j];
                    sum += frame.elementAt(i)[j];

                }
            }

            // sum is a float, so each frame total is narrowed to float precision as it
            // accumulates.
            SignalStore.xSeries.add(sum);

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

            SignalStore.ySeries.add(sum);

        }

        // Division happens once after all frames are added, for example cell totals 4, 6 and 8
        // over three frames give 6.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {

                averageFrameLeft[i][j] = averageFrameLeft[i][j] / leftCount;
                averageFrameRight[i][j] = averageFrameRight[i][j] / rightCount;

            }
        }

        // The arrays are crossed: xSeries, which holds the left totals, goes to smoothedY, and
        // ySeries, which holds the right totals, goes to smoothedX.
        SignalStore.smoothedY = new float[SignalStore.xSeries.size()];
        copyToFloatArray(SignalStore.smoothedY, SignalStore.xSeries);

        SignalStore.smoothedX = new float[SignalStore.ySeries.size()];
        copyToFloatArray(SignalStore.smoothedX, SignalStore.ySeries);

    }

    /**
     * Reduces the two average frames with summarize and stores peak, mean, total and peak position
     * for each side.
     */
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
        // Each percentage is that side's share of the combined total; for example totals 30 and 70
        // give 30 and 70. If both totals are 0 the percentages are NaN.
        leftPercent = totalLeft / (totalLeft + totalRight) * 100f;
        rightPercent = totalRight / (totalLeft + totalRight) * 100f;

    }

    // returns {peak, mean, non-zero count, peak row, peak column, sum}
    public double[] summarize(double[][] frame) {

        // Scans the frame row by row; the strict comparison keeps the first cell to reach the
        // peak. If no value is above 0, peak row and column stay 0.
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

                // Only strictly positive cells are counted, so zeros and negative values are left
                // out of the count.
                if(frame[i][j] > 0) {
                    notZero++;
                }

            }
        }

        returnStats[0] = peakVal;
        // The mean is taken over all rows × cols cells, zeros included: a 2 × 3 frame summing 12
        // has mean 2.
        returnStats[1] = sumVal / cnt;
        returnStats[2] = notZero;
        returnStats[3] = highValTop;
        returnStats[4] = highValLeft;
        returnStats[5] = sumVal;

        return returnStats;
    }

    /**
     * Appends the first rows arrays of the frame to a builder: cols values per line, with three
     * tabs between values and a newline after the last.
     */
    public void formatFrame(Vector<double[]> arr, int idx) {

        StringBuilder sb = new StringBuilder();

        // Text is only built for trial indices below rows.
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

    /**
     * Each fraction is turned into an index by multiplying it by a series length and truncating.
     * For example, si 0.25 and ei 0.75 on a length of 200 give 50 and 150. subList throws
     * IndexOutOfBoundsException if an index goes past the list or the start is after the end, so
     * the fractions must lie within 0 to 1 with si ≤ ei.
     */
    public void sliceByRange(double si, double ei){

        // These locals hide the static startIndex and endIndex fields, which this method does not
        // change.
        int startIndex = (int) (si * SignalStore.scaleSeries.size());
        int startIndex2 = (int) (si * SignalStore.minSeries.size());

        int endIndex = (int) (ei * SignalStore.scaleSeries.size());
        int endIndex2 = (int) (ei * SignalStore.minSeries.size());

        // Four index pairs are used. The first pair comes from scaleSeries length, the second from
        // minSeries length, and the last two are rounded down to a multiple of rows, from
        // rightAnkleSeries and zSeries lengths. With rows 8 and a length of 100, si 0.25 gives 25,
        // aligned to 24.
        int alignedStart = alignToRows((int) (si * SignalStore.rightAnkleSeries.size()));
        int alignedStart2 = alignToRows((int) (si * SignalStore.zSeries.size()));

        int alignedEnd = alignToRows((int) (ei * SignalStore.rightAnkleSeries.size()));
        int alignedEnd2 = alignToRows((int) (ei * SignalStore.zSeries.size()));

        // These series are cut with the index pair from scaleSeries length, so each must be at
        // least as long as that end index.
        ArrayList<Float> lagNext = new ArrayList<> (SignalStore.scaleSeries.subList(startIndex, endIndex));
        SignalStore.pitchSignal = new float[lagNext.size()];
        copyToFloatArray(SignalStore.pitchSignal, lagNext);

        ArrayList<Float> lagNext2 = new ArrayList<> (SignalStore.residualSeries.subList(startIndex, endIndex));
        SignalStore.rollSignal = new float[lagNext2.size()];
        copyToFloatArray(SignalStore.rollSignal, lagNext2);

        ArrayList<Float> lagNext3 = new ArrayList<> (SignalStore.trendSeries.subList(startIndex, endIndex));
        SignalStore.yawSignal = new float[lagNext3.size()];
        copyToFloatArray(SignalStore.yawSignal, lagNext3);

        ArrayList<Float> lagNext4 = new ArrayList<> (SignalStore.baselineSeries.subList(startIndex, endIndex));
        SignalStore.rightHip = new float[lagNext4.size()];
        copyToFloatArray(SignalStore.rightHip, lagNext4);

        ArrayList<Float> lagNext5 = new ArrayList<> (SignalStore.thresholdSeries.subList(startIndex, endIndex));
        SignalStore.leftAnkle = new float[lagNext5.size()];
        copyToFloatArray(SignalStore.leftAnkle, lagNext5);

        ArrayList<Float> lagNext6 = new ArrayList<> (SignalStore.weightSeries.subList(startIndex, endIndex));
        SignalStore.rightAnkle = new float[lagNext6.size()];
        copyToFloatArray(SignalStore.rightAnkle, lagNext6);

        ArrayList<Float> lagNext7 = new ArrayList<> (SignalStore.leftKneeSeries.subList(startIndex, endIndex));
        SignalStore.leftKnee = new float[lagNext7.size()];
        copyToFloatArray(SignalStore.leftKnee, lagNext7);

        ArrayList<Float> lagNext8 = new ArrayList<> (SignalStore.rightKneeSeries.subList(startIndex, endIndex));
        SignalStore.rightKnee = new float[lagNext8.size()];
        copyToFloatArray(SignalStore.rightKnee, lagNext8);

        ArrayList<Float> lagNext9 = new ArrayList<> (SignalStore.recordSeries.subList(startIndex, endIndex));
        SignalStore.leftHip = new float[lagNext9.size()];
        copyToFloatArray(SignalStore.leftHip, lagNext9);

        // These series use the pair from minSeries length.
        ArrayList<Float> lagNext10 = new ArrayList<> (SignalStore.minSeries.subList(startIndex2, endIndex2));
        SignalStore.xAccel = new float[lagNext10.size()];
        copyToFloatArray(SignalStore.xAccel, lagNext10);

        ArrayList<Float> lagNext11 = new ArrayList<> (SignalStore.meanSeries.subList(startIndex2, endIndex2));
        SignalStore.yAccel = new float[lagNext11.size()];
        copyToFloatArray(SignalStore.yAccel, lagNext11);

        ArrayList<Float> lagNext12 = new ArrayList<> (SignalStore.medianSeries.subList(startIndex2, endIndex2));
        SignalStore.zAccel = new float[lagNext12.size()];
        copyToFloatArray(SignalStore.zAccel, lagNext12);

        ArrayList<Float> lagNext13 = new ArrayList<> (SignalStore.varianceSeries.subList(startIndex2, endIndex2));
        SignalStore.xMag = new float[lagNext13.size()];
        copyToFloatArray(SignalStore.xMag, lagNext13);

        ArrayList<Float> lagNext14 = new ArrayList<> (SignalStore.energySeries.subList(startIndex2, endIndex2));
        SignalStore.yMag = new float[lagNext14.size()];
        copyToFloatArray(SignalStore.yMag, lagNext14);

        ArrayList<Float> lagNext15 = new ArrayList<> (SignalStore.peakSeries.subList(startIndex2, endIndex2));
        SignalStore.zMag = new float[lagNext15.size()];
        copyToFloatArray(SignalStore.zMag, lagNext15);

        ArrayList<Float> lagNext16 = new ArrayList<> (SignalStore.valleySeries.subList(startIndex2, endIndex2));
        SignalStore.xGyro = new float[lagNext16.size()];
        copyToFloatArray(SignalStore.xGyro, lagNext16);

        ArrayList<Float> lagNext17 = new ArrayList<> (SignalStore.rangeSeries.subList(startIndex2, endIndex2));
        SignalStore.yGyro = new float[lagNext17.size()];
        copyToFloatArray(SignalStore.yGyro, lagNext17);

        ArrayList<Float> lagNext18 = new ArrayList<> (SignalStore.offsetSeries.subList(startIndex2, endIndex2));
        SignalStore.zGyro = new float[lagNext18.size()];
        copyToFloatArray(SignalStore.zGyro, lagNext18);

        // The rightAnkleSeries group is cut at multiples of rows, so later division by rows gives
        // whole counts.
        ArrayList<Float> lagNext19 = new ArrayList<> (SignalStore.rightAnkleSeries.subList(alignedStart, alignedEnd));
        SignalStore.filteredZ = new float[lagNext19.size()];
        copyToFloatArray(SignalStore.filteredZ, lagNext19);

        ArrayList<Float> lagNext20 = new ArrayList<> (SignalStore.stepLengthSeries.subList(alignedStart, alignedEnd));
        SignalStore.jointAngle = new float[lagNext20.size()];
        copyToFloatArray(SignalStore.jointAngle, lagNext20);

        ArrayList<Float> lagNext21 = new ArrayList<> (SignalStore.cadenceSeries.subList(alignedStart, alignedEnd));
        SignalStore.jointVelocity = new float[lagNext21.size()];
        copyToFloatArray(SignalStore.jointVelocity, lagNext21);

        ArrayList<Float> lagNext22 = new ArrayList<> (SignalStore.strideSeries.subList(alignedStart, alignedEnd));
        SignalStore.jointAcceleration = new float[lagNext22.size()];
        copyToFloatArray(SignalStore.jointAcceleration, lagNext22);

        ArrayList<Float> lagNext23 = new ArrayList<> (SignalStore.speedSeries.subList(alignedStart, alignedEnd));
        SignalStore.footPressure = new float[lagNext23.size()];
        copyToFloatArray(SignalStore.footPressure, lagNext23);

        ArrayList<Float> lagNext24 = new ArrayList<> (SignalStore.maxSeries.subList(alignedStart, alignedEnd));
        SignalStore.timeSeries = new float[lagNext24.size()];
        copyToFloatArray(SignalStore.timeSeries, lagNext24);

        // This group uses the aligned pair taken from zSeries length.
        ArrayList<Float> lagNext25 = new ArrayList<> (SignalStore.zSeries.subList(alignedStart2, alignedEnd2));
        SignalStore.smoothedZ = new float[lagNext25.size()];
        copyToFloatArray(SignalStore.smoothedZ, lagNext25);

        ArrayList<Float> lagNext26 = new ArrayList<> (SignalStore.leftKneeAngleSeries.subList(alignedStart2, alignedEnd2));
        SignalStore.resampledX = new float[lagNext26.size()];
        copyToFloatArray(SignalStore.resampledX, lagNext26);

        ArrayList<Float> lagNext27 = new ArrayList<> (SignalStore.rightKneeAngleSeries.subList(alignedStart2, alignedEnd2));
        SignalStore.resampledY = new float[lagNext27.size()];
        copyToFloatArray(SignalStore.resampledY, lagNext27);

        ArrayList<Float> lagNext28 = new ArrayList<> (SignalStore.leftHipSeries.subList(alignedStart2, alignedEnd2));
        SignalStore.resampledZ = new float[lagNext28.size()];
        copyToFloatArray(SignalStore.resampledZ, lagNext28);

        ArrayList<Float> lagNext29 = new ArrayList<> (SignalStore.rightHipSeries.subList(alignedStart2, alignedEnd2));
        SignalStore.filteredX = new float[lagNext29.size()];
        copyToFloatArray(SignalStore.filteredX, lagNext29);

        ArrayList<Float> lagNext30 = new ArrayList<> (SignalStore.leftAnkleSeries.subList(alignedStart2, alignedEnd2));
        SignalStore.filteredY = new float[lagNext30.size()];
        copyToFloatArray(SignalStore.filteredY, lagNext30);

        // xSeries uses the scaleSeries pair and ySeries uses the minSeries pair, and they fill
        // smoothedY and smoothedX, crossed as in computeAverages.
        ArrayList<Float> lagNext31 = new ArrayList<> (SignalStore.xSeries.subList(startIndex, endIndex));
        SignalStore.smoothedY = new float[lagNext31.size()];
        copyToFloatArray(SignalStore.smoothedY, lagNext31);

        ArrayList<Float> lagNext32 = new ArrayList<> (SignalStore.ySeries.subList(startIndex2, endIndex2));
        SignalStore.smoothedX = new float[lagNext32.size()];
        copyToFloatArray(SignalStore.smoothedX, lagNext32);

        // The counters come from the cut array lengths. For example, a filteredZ of 96 values with
        // rows 8 gives repIndex 96 and rawCount 12.
        SignalStore.repIndex = SignalStore.filteredZ.length;
        SignalStore.rawCount = SignalStore.filteredZ.length / rows;

        SignalStore.markerIndex = SignalStore.smoothedZ.length;
        SignalStore.cycleIndex = SignalStore.smoothedZ.length / rows;
        SignalStore.endIndex = SignalStore.filteredZ.length;
        SignalStore.valleyIndex = SignalStore.filteredZ.length / rows;

        SignalStore.startIndex = SignalStore.smoothedZ.length;
        SignalStore.peakIndex = SignalStore.smoothedZ.length / rows;
        SignalStore.segmentCount = SignalStore.xAccel.length;
        SignalStore.lagCount = SignalStore.pitchSignal.length;
        SignalStore.filteredCount = SignalStore.segmentCount;
        SignalStore.windowSize = SignalStore.lagCount;

        // The counters, pending and scaleFactor are all set before runProtocolCheck is called.
        SensorDataProcessor.pending = 0;

        // Double.parseDouble throws NumberFormatException when "patWeight" is missing, because the
        // default is the empty string. The exception is not caught here.
        String weight = preferences.getString("patWeight", "");
        Objects.requireNonNull(weight);
        double bodyWeight = Double.parseDouble(weight);

        // body weight divided by gravity
        CoefficientTable.scaleFactor = (bodyWeight/9.81);

        // Any exception from the check is printed and swallowed, so the counter reset below still
        // runs.
        try{
            SensorDataProcessor.runProtocolCheck(rows);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Six of the counters are put back to 0 after the check; repIndex, rawCount, markerIndex,
        // cycleIndex, segmentCount and lagCount keep their values.
        SignalStore.startIndex = 0;
        SignalStore.endIndex = 0;
        SignalStore.peakIndex = 0;
        SignalStore.valleyIndex = 0;
        SignalStore.filteredCount = 0;
        SignalStore.windowSize = 0;

    }


    /**
     * Copies the first rows × cols cells of SampleStats.sumMatrixA and sumMatrixB into the two
     * average frames, so both matrices must be at least that size.
     */
    public void loadBaseline(){

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {

                averageFrameLeft[i][j] = SampleStats.sumMatrixA[i][j];

                averageFrameRight[i][j] = SampleStats.sumMatrixB[i][j];

            }
        }
    }

    /**
     * Same per-frame totals as computeAverages, but without averaging: it leaves averageFrameLeft
     * and averageFrameRight untouched.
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

            // Appends to the existing series, so building several instances keeps adding totals to
            // the same lists.
            SignalStore.xSeries.add(sum);

        }

        for (Vector<double[]> frame : rightFrames) {

            sum = 0;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {

                    sum += frame.elementAt(i)[j];

                }
            }

            SignalStore.ySeries.add(sum);

        }

        // Copied crossed, as in computeAverages: xSeries goes to smoothedY and ySeries goes to
        // smoothedX.
        SignalStore.smoothedY = new float[SignalStore.xSeries.size()];
        copyToFloatArray(SignalStore.smoothedY, SignalStore.xSeries);

        SignalStore.smoothedX = new float[SignalStore.ySeries.size()];
        copyToFloatArray(SignalStore.smoothedX, SignalStore.ySeries);

    }

    // rounds an index down to a multiple of the row count
    public int alignToRows(int index) {
        // Integer division truncates toward zero, so with rows 8, 27 gives 24 and -5 gives 0. rows
        // must not be 0.
        return (index / rows) * rows;
    }

    /**
     * Same pairs of source series and target arrays as sliceByRange, but every series is copied
     * whole, followed by the same counters, scale factor and protocol check.
     */
    public void refreshArrays(){

        SignalStore.pitchSignal = new float[SignalStore.scaleSeries.size()];
        copyToFloatArray(SignalStore.pitchSignal, SignalStore.scaleSeries);

        SignalStore.rollSignal = new float[SignalStore.residualSeries.size()];
        copyToFloatArray(SignalStore.rollSignal, SignalStore.residualSeries);

        SignalStore.yawSignal = new float[SignalStore.trendSeries.size()];
        copyToFloatArray(SignalStore.yawSignal, SignalStore.trendSeries);

        SignalStore.rightHip = new float[SignalStore.baselineSeries.size()];
        copyToFloatArray(SignalStore.rightHip, SignalStore.baselineSeries);

        SignalStore.leftAnkle = new float[SignalStore.thresholdSeries.size()];
        copyToFloatArray(SignalStore.leftAnkle, SignalStore.thresholdSeries);

        SignalStore.rightAnkle = new float[SignalStore.weightSeries.size()];
        copyToFloatArray(SignalStore.rightAnkle, SignalStore.weightSeries);

        SignalStore.leftKnee = new float[SignalStore.leftKneeSeries.size()];
        copyToFloatArray(SignalStore.leftKnee, SignalStore.leftKneeSeries);

        SignalStore.rightKnee = new float[SignalStore.rightKneeSeries.size()];
        copyToFloatArray(SignalStore.rightKnee, SignalStore.rightKneeSeries);

        SignalStore.leftHip = new float[SignalStore.recordSeries.size()];
        copyToFloatArray(SignalStore.leftHip, SignalStore.recordSeries);

        SignalStore.xAccel = new float[SignalStore.minSeries.size()];
        copyToFloatArray(SignalStore.xAccel, SignalStore.minSeries);

        SignalStore.yAccel = new float[SignalStore.meanSeries.size()];
        copyToFloatArray(SignalStore.yAccel, SignalStore.meanSeries);

        SignalStore.zAccel = new float[SignalStore.medianSeries.size()];
        copyToFloatArray(SignalStore.zAccel, SignalStore.medianSeries);

        SignalStore.xMag = new float[SignalStore.varianceSeries.size()];
        copyToFloatArray(SignalStore.xMag, SignalStore.varianceSeries);

        SignalStore.yMag = new float[SignalStore.energySeries.size()];
        copyToFloatArray(SignalStore.yMag, SignalStore.energySeries);

        SignalStore.zMag = new float[SignalStore.peakSeries.size()];
        copyToFloatArray(SignalStore.zMag, SignalStore.peakSeries);

        SignalStore.xGyro = new float[SignalStore.valleySeries.size()];
        copyToFloatArray(SignalStore.xGyro, SignalStore.valleySeries);

        SignalStore.yGyro = new float[SignalStore.rangeSeries.size()];
        copyToFloatArray(SignalStore.yGyro, SignalStore.rangeSeries);

        SignalStore.zGyro = new float[SignalStore.offsetSeries.size()];
        copyToFloatArray(SignalStore.zGyro, SignalStore.offsetSeries);

        SignalStore.filteredZ = new float[SignalStore.rightAnkleSeries.size()];
        copyToFloatArray(SignalStore.filteredZ, SignalStore.rightAnkleSeries);

        SignalStore.jointAngle = new float[SignalStore.stepLengthSeries.size()];
        copyToFloatArray(SignalStore.jointAngle, SignalStore.stepLengthSeries);

        SignalStore.jointVelocity = new float[SignalStore.cadenceSeries.size()];
        copyToFloatArray(SignalStore.jointVelocity, SignalStore.cadenceSeries);

        SignalStore.jointAcceleration = new float[SignalStore.strideSeries.size()];
        copyToFloatArray(SignalStore.jointAcceleration, SignalStore.strideSeries);

        SignalStore.footPressure = new float[SignalStore.speedSeries.size()];
        copyToFloatArray(SignalStore.footPressure, SignalStore.speedSeries);

        SignalStore.timeSeries = new float[SignalStore.maxSeries.size()];
        copyToFloatArray(SignalStore.timeSeries, SignalStore.maxSeries);

        SignalStore.smoothedZ = new float[SignalStore.zSeries.size()];
        copyToFloatArray(SignalStore.smoothedZ, SignalStore.zSeries);

        SignalStore.resampledX = new float[SignalStore.leftKneeAngleSeries.size()];
        copyToFloatArray(SignalStore.resampledX, SignalStore.leftKneeAngleSeries);

        SignalStore.resampledY = new float[SignalStore.rightKneeAngleSeries.size()];
        copyToFloatArray(SignalStore.resampledY, SignalStore.rightKneeAngleSeries);

        SignalStore.resampledZ = new float[SignalStore.leftHipSeries.size()];
        copyToFloatArray(SignalStore.resampledZ, SignalStore.leftHipSeries);

        SignalStore.filteredX = new float[SignalStore.rightHipSeries.size()];
        copyToFloatArray(SignalStore.filteredX, SignalStore.rightHipSeries);

        SignalStore.filteredY = new float[SignalStore.leftAnkleSeries.size()];
        copyToFloatArray(SignalStore.filteredY, SignalStore.leftAnkleSeries);

        // Counters come from the full array lengths, for example 120 values in filteredZ with rows
        // 6 give a rawCount of 20.
        SignalStore.repIndex = SignalStore.filteredZ.length;
        SignalStore.rawCount = SignalStore.filteredZ.length / rows;

        SignalStore.markerIndex = SignalStore.smoothedZ.length;
        SignalStore.cycleIndex = SignalStore.smoothedZ.length / rows;
        SignalStore.endIndex = SignalStore.filteredZ.length;
        SignalStore.valleyIndex = SignalStore.filteredZ.length / rows;

        SignalStore.startIndex = SignalStore.smoothedZ.length;
        SignalStore.peakIndex = SignalStore.smoothedZ.length / rows;
        SignalStore.segmentCount = SignalStore.xAccel.length;
        SignalStore.lagCount = SignalStore.pitchSignal.length;
        SignalStore.filteredCount = SignalStore.segmentCount;
        SignalStore.windowSize = SignalStore.lagCount;

        SensorDataProcessor.pending = 0;

        String weight = preferences.getString("patWeight", "");
        Objects.requireNonNull(weight);
        double bodyWeight = Double.parseDouble(weight);
        // A stored weight of 70 gives a scaleFactor of 70 / 9.81, about 7.14.
        CoefficientTable.scaleFactor = (bodyWeight/9.81);

        // Exceptions from the check are printed and ignored, so the reset below always runs after
        // it.
        try{
            SensorDataProcessor.runProtocolCheck(rows);
        } catch (Exception e){
            e.printStackTrace();
        }

        // The same six counters are zeroed after the check, as in sliceByRange.
        SignalStore.startIndex = 0;
        SignalStore.endIndex = 0;
        SignalStore.peakIndex = 0;
        SignalStore.valleyIndex = 0;
        SignalStore.filteredCount = 0;
        SignalStore.windowSize = 0;

    }

}
