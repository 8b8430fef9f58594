package app.device;

import android.graphics.PointF;

import java.util.Vector;

/**
 * Plain data holder; everything except startIndex, endIndex, samples and sampleCount is given an
 * explicit zero, false or null start.
 */
public class Trajectory {
    public int startIndex;
    public int endIndex;
    public Vector<Double> samples;
    public int sampleCount;
    public int typeId = 0;
    public int subtype = 0;
    public int colorIndex = 0;
    public int lineWidth = 0;
    public int groupId = 0;
    /**
     * Stays null until assigned; pointCount is tracked separately from the array length.
     */
    public PointF[] points = null;
    public int pointCount = 0;
    public int edgeCount = 0;
    public int layerIndex = 0;
    public int layerCount = 0;
    public double startTime = 0.0;
    public double endTime = 0.0;
    public float speed = 0.0f;
    public int repeat = 0;
    public float scale = 0.0f;
    public int frames = 0;
    public float spin = 0.0f;
    public int bounces = 0;
    public float weight = 0.0f;
    public int stroke = 0;
    public double posX = 0.0;
    public double posY = 0.0;
    public double posZ = 0.0;
    public float radius = 0.0f;
    public int shapeIndex = 0;
    public int shapeCount = 0;
    public boolean visible = false;

    // One detected step of the treadmill walk, filled by TapisCalculator: its cells on the total
    // matrix (rows across the belt, columns along it), side (isRight), raw frames,
    // per-frame loads, times in ms, phases, contact area and pressures; OverallDataModel adds the
    // foot measure and angle of the representative step.
    public int rowStart, rowEnd, colStart, colEnd, index;
    public int firstFrame, lastFrame, frameGap, phase1EndFrame, phase2EndFrame;
    public boolean isRight;
    public Vector<Double> frameLoads;
    public float stepLength, contactTime, stepTime, footGap, contactArea;
    public float phase1Time, phase2Time, phase3Time, phase4Time;
    public float phase1Percent, phase2Percent, phase3Percent, phase4Percent;
    public double pressureAverage, pressureMax, footMeasure, footAngle;
}
