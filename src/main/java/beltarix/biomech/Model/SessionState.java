/*
 * Keeps session-wide values in public static fields that any class can read or write.
 * ConnectionController writes the pressure grids, the ready flags, the scale factor and the idle
 * and capturing flags.
 */
package beltarix.biomech.Model;

import java.util.ArrayList;

public class SessionState {


    /**
     * Set by ConnectionController, where matrixReady follows the right grid and streamReady the
     * left.
     */
    public static boolean matrixReady = false;
    public static boolean streamReady = false;

    /**
     * Defaults to 600, the value updateScale yields when the given color width equals the stored
     * one.
     */
    public static double scaleFactor = 600;
    public static int sampleCount = 0;
    public static int sampleIndex = 0;

    /**
     * Null until ConnectionController stores the first interpolated grids.
     */
    public static double[][] rightPressure = null;
    public static double[][] leftPressure =null;


    public static ArrayList<Integer> leftIndices=new ArrayList<Integer>();
    public static ArrayList<Integer> rightIndices = new ArrayList<Integer>();
    public static ArrayList<Integer> leftSamples = new ArrayList<Integer>();
    public static ArrayList<Integer> rightSamples = new ArrayList<Integer>();
    public static boolean smoothed = false;

    public static boolean running = false;
    public static boolean isDrawing = false;
    public static double peakPressure = 0.0;
    public static int trialCount = 0;
    public static int leftBarWidth = 0;
    public static double leftSliderX = 0;
    /**
     * Set true by startCapture.
     */
    public static boolean capturing = false;

    public static boolean invertLeft=false;
    public static float gain=0;
    public static int rightBarHeight = 0;
    public static boolean calibrated = false;
    public static String startTime = "00-00-00";
    public static String endTime = "00-00-00";
    public static boolean connected = false;
    /**
     * Set false by startCapture and true by stopCapture.
     */
    public static boolean idle = false;
    public static boolean invertRight=false;

    public static boolean barycenterEnabled = false;
    public static boolean heatmapEnabled = false;


    public static int startIndex = 0;
    public static int endIndex = 0;
    public static String startTimeLabel = "";
    public static int rightBarWidth = 0;
    public static double rightSliderX = 0.0;
    public static int leftBarHeight = 0;
    public static String patientName = "";
    public static String deviceName = "";
    public static String serialNumber = "";
    public static float startMarkerX = 0.0f;
    public static float endMarkerX = 0.0f;
    public static boolean filtered = false;
    public static String endTimeLabel = "";
    public static float leftOffset;
    public static float rightOffset;
    public static boolean debugMode =false;
    public static boolean restored = false;
    public static String filePath="";
    public static float insoleHeight=0.0f;
    public static float insoleWidth=0.0f;
    public static String fileName="";
    public static String notes = "";
    public static boolean exporting=false;

    public static String subject="";
    public static String session="";



    public static float pixelSize = 250;
    public static String comment= "";
    public static boolean reportReady = false;
}
