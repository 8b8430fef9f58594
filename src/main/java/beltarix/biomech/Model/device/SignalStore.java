/*
 * Keeps public static buffers for motion-sensor and joint-angle signals, along with index counters
 * and filter settings, for other classes to fill and read. The float arrays, strings and index
 * fields start as null or 0 until assigned, and initBuffers replaces every ArrayList field with a
 * new empty list, dropping any values held before. windowLength, filterOrder and smoothingOrder
 * are the only fields with non-default starting values.
 */
package beltarix.biomech.Model.device;

import java.util.ArrayList;

public class SignalStore {

    /**
     * Start as null; whoever writes them must allocate an array of the needed length first, and
     * each array keeps that fixed length until replaced.
     */
    public static float[] xAccel;
    public static float[] yAccel;
    public static float[] zAccel;

    public static float[] xGyro;
    public static float[] yGyro;
    public static float[] zGyro;

    public static float[] xMag;
    public static float[] yMag;
    public static float[] zMag;

    public static float[] filteredX;
    public static float[] filteredY;
    public static float[] filteredZ;

    public static float[] smoothedX;
    public static float[] smoothedY;
    public static float[] smoothedZ;

    public static float[] resampledX;
    public static float[] resampledY;
    public static float[] resampledZ;

    public static float[] pitchSignal;
    public static float[] rollSignal;
    public static float[] yawSignal;

    /**
     * Fixed-length arrays like the sensor ones, while the matching ArrayList series below grow one
     * boxed Float at a time.
     */
    public static float[] leftKnee;
    public static float[] rightKnee;
    public static float[] leftHip;
    public static float[] rightHip;
    public static float[] leftAnkle;
    public static float[] rightAnkle;

    public static float[] jointAngle;
    public static float[] jointVelocity;
    public static float[] jointAcceleration;
    public static float[] footPressure;
    public static float[] timeSeries;

    public static int repIndex;
    public static int cycleIndex;
    public static int startIndex;
    public static int endIndex;
    public static int peakIndex;
    public static int valleyIndex;
    public static int markerIndex;

    /**
     * 40, 3 and 3 hold until reassigned; nothing in this class ties them to the array lengths.
     */
    public static int windowLength = 40;
    public static int filterOrder = 3;
    public static int smoothingOrder = 3;

    /**
     * Every list field is null until initBuffers runs, so an add before that first call throws
     * NullPointerException.
     */
    public static ArrayList<Float> zSeries;
    public static ArrayList<Float> leftKneeAngleSeries;
    public static ArrayList<Float> rightKneeAngleSeries;
    public static ArrayList<Float> leftHipSeries;
    public static ArrayList<Float> rightHipSeries;
    public static ArrayList<Float> leftAnkleSeries;
    public static ArrayList<Float> rightAnkleSeries;
    public static ArrayList<Float> stepLengthSeries;
    public static ArrayList<Float> cadenceSeries;
    public static ArrayList<Float> strideSeries;
    public static ArrayList<Float> speedSeries;

    public static ArrayList<Float> maxSeries;
    public static ArrayList<Float> minSeries;
    public static ArrayList<Float> meanSeries;
    public static ArrayList<Float> medianSeries;
    public static ArrayList<Float> varianceSeries;
    public static ArrayList<Float> energySeries;
    public static ArrayList<Float> peakSeries;
    public static ArrayList<Float> valleySeries;
    public static ArrayList<Float> rangeSeries;
    public static ArrayList<Float> offsetSeries;
    public static ArrayList<Float> scaleSeries;
    public static ArrayList<Float> residualSeries;
    public static ArrayList<Float> trendSeries;
    public static ArrayList<Float> baselineSeries;
    public static ArrayList<Float> thresholdSeries;
    public static ArrayList<Float> weightSeries;

    public static ArrayList<Float> leftKneeSeries;
    public static ArrayList<Float> rightKneeSeries;
    public static ArrayList<Float> recordSeries;
    public static ArrayList<Float> xSeries;
    public static ArrayList<Float> ySeries;

    public static String recordName;
    /**
     * A separate static from WifiConnector.sampleCount; the two share a name but not a value.
     */
    public static int sampleCount;
    public static int rawCount;
    public static int filteredCount;
    public static int lagCount;
    public static int segmentCount;
    public static int windowSize;
    public static int currentIndex;


    // Creates a new empty list for every series
    public static void initBuffers() {
        // Each call swaps in new lists, so code that kept a reference to an old list keeps its old
        // contents and stops seeing what is added here.
        zSeries = new ArrayList<>();
        leftKneeAngleSeries = new ArrayList<>();
        rightKneeAngleSeries = new ArrayList<>();
        leftHipSeries = new ArrayList<>();
        rightHipSeries = new ArrayList<>();
        leftAnkleSeries = new ArrayList<>();
        rightAnkleSeries = new ArrayList<>();
        stepLengthSeries = new ArrayList<>();
        cadenceSeries = new ArrayList<>();
        strideSeries = new ArrayList<>();
        speedSeries = new ArrayList<>();
        maxSeries = new ArrayList<>();
        minSeries = new ArrayList<>();
        meanSeries = new ArrayList<>();
        medianSeries = new ArrayList<>();
        varianceSeries = new ArrayList<>();
        energySeries = new ArrayList<>();
        peakSeries = new ArrayList<>();
        valleySeries = new ArrayList<>();
        rangeSeries = new ArrayList<>();
        offsetSeries = new ArrayList<>();
        scaleSeries = new ArrayList<>();
        residualSeries = new ArrayList<>();
        trendSeries = new ArrayList<>();
        baselineSeries = new ArrayList<>();
        thresholdSeries = new ArrayList<>();
        weightSeries = new ArrayList<>();
        leftKneeSeries = new ArrayList<>();
        rightKneeSeries = new ArrayList<>();
        recordSeries = new ArrayList<>();
        xSeries = new ArrayList<>();
        ySeries = new ArrayList<>();
    }
}
