/*
 * Groups process-wide static fields that pass data between parts of the app without handing
 * objects around. They cover labels, page and selection indices, durations, grids, per-step maps,
 * and left and right gait figures such as step counts, step times, phase percentages and foot
 * rotation. Every field starts at Java's default of null, 0 or false until some code assigns it,
 * so readers must allow for null arrays and vectors and zero counts.
 */
package app.device;

import android.graphics.PointF;

import java.util.Vector;

import app.device.model.Box;
import app.device.model.Cluster;

public class SharedState {
    public static String primaryLabel;
    public static String secondaryLabel;
    public static String tertiaryLabel;
    public static int pageIndex;
    public static int selectedCount;
    public static int durationMinutes;
    public static int durationSeconds;
    public static int rightBestStepIndex;
    public static int leftBestStepIndex;
    /**
     * These arrays are held by reference; whoever assigns them decides their sizes, and nothing
     * here checks that rows agree.
     */
    public static short[][] pointGrid;
    public static double[][] sampleGrid;
    public static double[][] weightGrid;
    public static int frameIndex;
    public static double[][] offsetGrid;
    public static float meanRightContactTime;
    public static float leftLoadResponsePercent;
    public static float leftSingleSupportPercent;
    public static float leftPreSwingPercent;
    public static float leftSwingPercent;
    public static float handleSize;
    public static int slotIndex;
    public static int stageIndex;
    public static float rightPreSwingPercent;
    public static float rightSwingPercent;
    public static float meanFrameGap;
    public static float maxSpeed;
    public static float rightLoadResponsePercent;
    public static float rightSingleSupportPercent;
    public static float startAngle;
    public static float meanRightStepTime;
    /**
     * java.util.Vector synchronizes each single call, but a sequence of calls, or updates spread
     * over several of these fields, is not made atomic.
     */
    public static Vector<Cluster> segments;
    public static int leftStepCount;
    public static float cadence;
    public static int stepCount;
    public static float meanFootGap;
    public static int rightStepCount;
    public static int selectedId;

    public static int[] indexMap;
    public static int[] stepMap;
    public static float[] weights;
    public static float durationMs;
    public static int[][][] cubeIndex;
    public static double[][][] cubeValues;
    public static PointF[] anchorPoints;

    public static Vector<Trajectory> tracks;
    public static Vector<Box> profiles;
    public static int[] histogram;
    public static double[] timeSeries;
    public static double[] velocityHistory;
    public static double[] accelHistory;
    public static float meanLeftStepLength;
    public static float meanLeftStepTime;
    public static float leftFootRotation;
    public static float meanLeftContactTime;
    public static float meanRightStepLength;
    public static float rightFootRotation;
    public static int totalColumns;
    public static int maxBottom;
}
