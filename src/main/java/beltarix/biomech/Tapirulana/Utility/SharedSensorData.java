package beltarix.biomech.Tapirulana.Utility;

/**
 * Static data shared between the sensor code and Activities.
 */
public class SharedSensorData {

    /**
     * Storage for data collected during a sampling period.
     */
    public static double[][] sampleTable;

    /**
     * Storage for data collected during calibration.
     */
    public static double[][] calibrationTable;

    /**
     * Storage for processed data from sampling data.
     */
    public static double[][] resultTable;

    /**
     * Signals whether the sensor system is active.
     */
    public static boolean active;

    /**
     * Signals whether the sensor array is ready to receive data.
     */
    public static boolean sensorsReady;

    /**
     * Signals whether calibration has been done.
     */
    public static boolean calibrated;
}
