package app.ecg.analysis;

/**
 * The walk recording's sample store, shared through static fields: LiveWalkChart fills the raw
 * channels, WalkAnalysisTask/WalkAnalysisThread scale them, IirFilterDesign puts the filtered
 * channels back under the same names and PeakAnalyzer reads them. Nothing synchronises access, so
 * one analysis runs at a time.
 */
public class BandFilterOutputs {
    /**
     * Every array is null and sampleCount 0 until a stage assigns them; a reader that runs first
     * sees null.
     */
    public static float[] accelX;
    public static float[] accelY;
    public static float[] accelZ;
    public static float[] gyroX;
    public static float[] gyroY;
    public static float[] gyroZ;
    public static float[] magX;
    public static float[] magY;
    public static float[] magZ;
    public static int sampleCount;
    /**
     * Samples per second of the sensor stream; the analysis takes it as 100 Hz.
     */
    public static int sampleRate = 100;
    /**
     * The sensor's model as SensorConnectActivity.identifyFirmware names it.
     */
    public static String sensorModel;
    /**
     * The range settings sent to the sensor (0..3 = 2..16 g and 250..2000 dps).
     */
    public static int accelRangeSetting;
    /**
     * Same 0..3 scale as accelRangeSetting.
     */
    public static int gyroRangeSetting;
    public static String statusWalk;
    public static int counterFileTxt;
}
