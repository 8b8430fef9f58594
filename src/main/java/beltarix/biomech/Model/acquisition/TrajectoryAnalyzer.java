/*
 * Turns a sequence of value grids into summary grids, per-frame centroid tracks and fitted lines,
 * all published through public static fields. The constructor resets that shared state and sizes
 * the per-frame arrays. process then runs elaborate, which walks frames 1 onward and stores a
 * resampled and a raw analysis of each frame in frameList and trackFrames. It also builds a
 * per-cell peak grid (frameA) and a per-cell mean grid (frameB). Resampled copies of these become
 * frameC and frameD, computeOffsets feeds the raw centroids to PointCentroid, and buildResult
 * derives two FootprintModel curves from frameA and a Layout of two lines from frameD.
 */
package beltarix.biomech.Model.acquisition;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;

import java.util.Vector;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import app.device.Bounds;
import beltarix.biomech.Model.cyclestats.cycle.Component;
import beltarix.biomech.Model.cyclestats.cycle.FootprintModel;
import beltarix.biomech.Model.cyclestats.cycle.ImageAnalyzer;
import beltarix.biomech.Model.cyclestats.cycle.Layout;
import beltarix.biomech.Model.cyclestats.cycle.LineMath;
import beltarix.biomech.Model.cyclestats.cycle.StepData;
import beltarix.biomech.Model.device.DateHelper;

public class TrajectoryAnalyzer {

  /**
   * frameA keeps each cell's peak and frameB each cell's mean over the frames that touched it;
   * frameC and frameD are resampled forms of those two.
   */
  public static StepData frameA = new StepData();
  public static StepData frameB = new StepData();
  public static StepData frameC = new StepData();
  public static StepData frameD = new StepData();

  /**
   * Holds one shallow copy of the resampled analysis per frame, from frame 1 onward; trackFrames
   * holds the matching raw-frame centroids that computeOffsets reads.
   */
  public static Vector<StepData> frameList = new Vector<StepData>();
  private static Vector<StepData> trackFrames = new Vector<StepData>();

  /**
   * Entry i - 1 holds the unit counter reached at frame i. The last entry is never written and
   * stays 0.
   */
  public static int[] frameCounts;
  public static FootprintModel upperCurve = null;
  public static FootprintModel lowerCurve = null;
  public static float lowerScale = 0;
  public static float upperScale = 0;
  public static float upperOffsetX = 0;
  public static float upperOffsetY = 0;
  public static float upperOffsetZ = 0;
  public static Vector<PointF> upperPoints = new Vector<PointF>();
  public static Vector<PointF> lowerPoints = new Vector<PointF>();
  public static float lowerOffsetX = 0;
  public static float lowerOffsetY = 0;
  public static float lowerOffsetZ = 0;

  public static Layout result;

  /**
   * X offsets from PointCentroid for the frames' origin, anchor and target centroids respectively;
   * each array is frameCount - 2 long.
   */
  public static double[] xOffsets;
  public static double[] yOffsets;
  public static double[] zOffsets;

  /**
   * Both start at 1 and are multiplied by 10 in the constructor, so scale is (10, 10) and the
   * halved sizes used for resampling and for the curves are 5.
   */
  private float width = 1;
  private float height = 1;
  private PointF scale = new PointF();
  private int frameCount = -1;
  private StepData currentFrame = new StepData();
  private Vector<Component> sourceFrames = new Vector<Component>();
  private Vector<Bounds> sourceIntervals = new Vector<Bounds>();

  private StepData workFrame = new StepData();
  private int framesPerUnit = 0;
  private int secondCounter;

  public TrajectoryAnalyzer(Vector<Component> frames, int totalFrames, Vector<Bounds> frameIntervals) {
    // Clears the static grids, lists and curves left by an earlier run before new input is stored.
    // The offsets, result and the curve-derived numbers keep their old values until this run
    // rewrites them.
    this.resetState();
    sourceFrames = frames;
    frameCount = totalFrames;
    sourceIntervals = frameIntervals;
    frameCounts = new int[totalFrames];
    int seconds = new DateHelper().secondsBetween(WifiConnector.lastResponse, "00:00:00");
    secondCounter = 0;
    // Integer division: 120 frames over 4 seconds give 30, so frameCounts reads 0 for frames 1 to
    // 29, 1 from frame 30, and so on. Zero seconds throws here. Fewer frames than seconds gives 0,
    // and the modulo in elaborate then throws inside its catch, so process returns false.
    framesPerUnit = frameCount / seconds;
    height = height * 10;
    width = width * 10;
    scale = new PointF(width, height);

    upperCurve = null;
    lowerCurve = null;
  }

  private void resetState() {
    frameA = new StepData();
    frameB = new StepData();
    frameC = new StepData();
    frameD = new StepData();
    frameList = new Vector<StepData>();
    trackFrames = new Vector<StepData>();
    currentFrame = new StepData();
    workFrame = new StepData();
    upperCurve = null;
    lowerCurve = null;
  }

  /**
   * Fills the static frames and lists. The 48 by 48 grids assume every frame's bounds stay within
   * indices 0 to 47; otherwise the index error ends in the catch.
   */
  private boolean elaborate() {
    int resolution = 48;
    int[][] overlayCounts = new int[resolution][resolution];
    float[][] maxHeights = new float[resolution][resolution];
    frameA.values = new double[resolution][resolution];
    frameB.values = new double[resolution][resolution];

    try {
      // Frame 0 is skipped, so both lists end with frameCount - 1 entries, which is the count
      // computeOffsets relies on.
      for (int i = 1; i < frameCount; ++i) {
        currentFrame.values = sourceFrames.elementAt(i).pixels;
        currentFrame.bounds = sourceIntervals.elementAt(i);
        // The resampled copy is analysed in full, peaks included, and goes only to frameList. The
        // raw frame below gets centroids only and goes to trackFrames.
        workFrame.values = ImageAnalyzer.normalizeResampled(sourceFrames.elementAt(i).pixels, 3, 3, true);
        workFrame.bounds = ImageAnalyzer.boundingBox(workFrame.values);
        // When no run of 5 is found, crop and margin both fall back to the whole bounds, so the
        // three centroids coincide.
        if (ImageAnalyzer.hasRowRun(workFrame.values, workFrame.bounds, workFrame.crop, workFrame.margin, 5)) {
          workFrame.flagged = true;
          workFrame.crop = ImageAnalyzer.cropEndRows(workFrame.values, workFrame.bounds, 5, false);
          workFrame.margin = ImageAnalyzer.cropStartRows(workFrame.values, workFrame.bounds, 5, false);
        }
        else
          workFrame.crop = workFrame.margin = workFrame.bounds;

        workFrame.origin = ImageAnalyzer.centroid(workFrame.values, workFrame.bounds);
        workFrame.anchor = ImageAnalyzer.centroid(workFrame.values, workFrame.crop);
        workFrame.target = ImageAnalyzer.centroid(workFrame.values, workFrame.margin);
        workFrame.startPoint = ImageAnalyzer.findPeaks(workFrame.values, workFrame.bounds);
        workFrame.endPoint = workFrame.flagged ? ImageAnalyzer.findPeaks(workFrame.values, workFrame.crop) : workFrame.startPoint;
        workFrame.centerPoint = workFrame.flagged ? ImageAnalyzer.findPeaks(workFrame.values, workFrame.margin) : workFrame.endPoint;

        // copyFrame makes a new StepData per frame, so reusing workFrame on the next pass does not
        // alter stored entries, though the arrays and points inside stay shared.
        StepData copiedFrame = copyFrame(workFrame);
        frameList.add(copiedFrame);

        if (ImageAnalyzer.hasRowRun(currentFrame.values, currentFrame.bounds, currentFrame.crop, currentFrame.margin, 5)) {
          currentFrame.flagged = true;
          currentFrame.crop = ImageAnalyzer.cropEndRows(currentFrame.values, currentFrame.bounds, 5, false);
          currentFrame.margin = ImageAnalyzer.cropStartRows(currentFrame.values, currentFrame.bounds, 5, false);
        }
        else
          currentFrame.crop = currentFrame.margin = currentFrame.bounds;

        currentFrame.origin = ImageAnalyzer.centroid(currentFrame.values, currentFrame.bounds);
        currentFrame.anchor = ImageAnalyzer.centroid(currentFrame.values, currentFrame.crop);
        currentFrame.target = ImageAnalyzer.centroid(currentFrame.values, currentFrame.margin);
        // Peaks are cleared so that trackFrames entries carry only the three centroids.
        currentFrame.startPoint = currentFrame.endPoint = currentFrame.centerPoint = null;

        copiedFrame = copyFrame(currentFrame);
        trackFrames.add(copiedFrame);

        // accumulate per-cell totals and hit counts, keeping each cell's peak in frameA
        for (int y = currentFrame.bounds.top; y < currentFrame.bounds.bottom + 1; y++) {
          for (int x = currentFrame.bounds.left; x < currentFrame.bounds.right + 1; x++) {
            if (currentFrame.values[x][y] > 0) {
              overlayCounts[x][y]++;
              maxHeights[x][y] = (float)(maxHeights[x][y] + currentFrame.values[x][y]);
              if (currentFrame.values[x][y] > frameA.values[x][y])
                frameA.values[x][y] = currentFrame.values[x][y];
            }
          }
        }

        // The counter rises before it is stored, so the frame that completes a unit already
        // carries the new count.
        if (i % framesPerUnit == 0)
          secondCounter++;
        frameCounts[i - 1] = secondCounter;
      }

      // frameB holds the per-cell average over the frames that touched the cell
      for (int y = 1; y < resolution; ++y)
        for (int x = 1; x < resolution; ++x)
          if (overlayCounts[x][y] > 0)
            frameB.values[x][y] = maxHeights[x][y] / overlayCounts[x][y];

      frameB.bounds = ImageAnalyzer.boundingBox(frameB.values);
      int expansionRadius = 5;
      // Tries runs of 5, then 4, then 3. The first that matches flags the grid and crops with
      // radius 5; if none matches, crop and margin equal the bounds.
      if (ImageAnalyzer.hasRowRun(frameB.values, frameB.bounds, frameB.crop, frameB.margin, 5)) {
        frameB.flagged = true;
        frameB.crop = ImageAnalyzer.cropEndRows(frameB.values, frameB.bounds, expansionRadius, false);
        frameB.margin = ImageAnalyzer.cropStartRows(frameB.values, frameB.bounds, expansionRadius, false);
      }
      else if (ImageAnalyzer.hasRowRun(frameB.values, frameB.bounds, frameB.crop, frameB.margin, 4)) {
        frameB.flagged = true;
        frameB.crop = ImageAnalyzer.cropEndRows(frameB.values, frameB.bounds, expansionRadius, false);
        frameB.margin = ImageAnalyzer.cropStartRows(frameB.values, frameB.bounds, expansionRadius, false);
      }
      else if (ImageAnalyzer.hasRowRun(frameB.values, frameB.bounds, frameB.crop, frameB.margin, 3)) {
        frameB.flagged = true;
        frameB.crop = ImageAnalyzer.cropEndRows(frameB.values, frameB.bounds, expansionRadius, false);
        frameB.margin = ImageAnalyzer.cropStartRows(frameB.values, frameB.bounds, expansionRadius, false);
      }
      else
        frameB.crop = frameB.margin = frameB.bounds;

      frameB.origin = ImageAnalyzer.centroid(frameB.values, frameB.bounds);
      // When unflagged, anchor and target fall back to origin and the three peak points to
      // startPoint, which avoids repeating work on the same bounds.
      frameB.anchor = frameB.flagged ? ImageAnalyzer.centroid(frameB.values, frameB.crop) : frameB.origin;
      frameB.target = frameB.flagged ? ImageAnalyzer.centroid(frameB.values, frameB.margin) : frameB.anchor;
      frameB.startPoint = ImageAnalyzer.findPeaks(frameB.values, frameB.bounds);
      frameB.endPoint = frameB.flagged ? ImageAnalyzer.findPeaks(frameB.values, frameB.crop) : frameB.startPoint;
      frameB.centerPoint = frameB.flagged ? ImageAnalyzer.findPeaks(frameB.values, frameB.margin) : frameB.endPoint;

      frameA.bounds = ImageAnalyzer.boundingBox(frameA.values);
      // Same cascade as frameB but cropping with true. If no run is found, crop and margin are not
      // assigned here, and the centroids and peaks fall back to the whole-bounds results.
      if (ImageAnalyzer.hasRowRun(frameA.values, frameA.bounds, frameA.crop, frameA.margin, 5)) {
        frameA.flagged = true;
        frameA.crop = ImageAnalyzer.cropEndRows(frameA.values, frameA.bounds, 5, true);
        frameA.margin = ImageAnalyzer.cropStartRows(frameA.values, frameA.bounds, 5, true);
      }
      else
        if (ImageAnalyzer.hasRowRun(frameA.values, frameA.bounds, frameA.crop, frameA.margin, 4)) {
          frameA.flagged = true;
          frameA.crop = ImageAnalyzer.cropEndRows(frameA.values, frameA.bounds, 5, true);
          frameA.margin = ImageAnalyzer.cropStartRows(frameA.values, frameA.bounds, 5, true);
        }
        else
          if (ImageAnalyzer.hasRowRun(frameA.values, frameA.bounds, frameA.crop, frameA.margin, 3)) {
            frameA.flagged = true;
            frameA.crop = ImageAnalyzer.cropEndRows(frameA.values, frameA.bounds, 5, true);
            frameA.margin = ImageAnalyzer.cropStartRows(frameA.values, frameA.bounds, 5, true);
          }

      frameA.origin = ImageAnalyzer.centroid(frameA.values, frameA.bounds);
      frameA.anchor = frameA.flagged ? ImageAnalyzer.centroid(frameA.values, frameA.crop) : frameA.origin;
      frameA.target = frameA.flagged ? ImageAnalyzer.centroid(frameA.values, frameA.margin) : frameA.anchor;
      frameA.startPoint = ImageAnalyzer.findPeaks(frameA.values, frameA.bounds);
      frameA.endPoint = frameA.flagged ? ImageAnalyzer.findPeaks(frameA.values, frameA.crop) : frameA.startPoint;
      frameA.centerPoint = frameA.flagged ? ImageAnalyzer.findPeaks(frameA.values, frameA.margin) : frameA.endPoint;

      float medianWidth = width / 2;
      float medianHeight = height / 2;

      frameC.scaleX = 2;
      frameC.scaleY = 2;
      // clone copies only the outer array, so the rows handed to the resampler are frameA's own
      // rows.
      double[][] normalizedGrid = frameA.values.clone();
      frameC.values = ImageAnalyzer.normalizeResampled(normalizedGrid, medianWidth, medianHeight, true);
      frameC.bounds = ImageAnalyzer.boundingBox(frameC.values);
      if (ImageAnalyzer.hasRowRun(frameC.values, frameC.bounds, frameC.crop, frameC.margin, 5)) {
        frameC.flagged = true;
        frameC.crop = ImageAnalyzer.cropEndRows(frameC.values, frameC.bounds, 5, false);
        frameC.margin = ImageAnalyzer.cropStartRows(frameC.values, frameC.bounds, 5, false);
      }
      else
        frameC.crop = frameC.margin = frameC.bounds;
      frameC.origin = ImageAnalyzer.centroid(frameC.values, frameC.bounds);
      frameC.anchor = ImageAnalyzer.centroid(frameC.values, frameC.crop);
      frameC.target = ImageAnalyzer.centroid(frameC.values, frameC.margin);
      frameC.startPoint = ImageAnalyzer.findPeaks(frameC.values, frameC.bounds);
      // Width and height here are the last valid indices, one less than the resampled grid's
      // sizes.
      frameC.width = frameC.values.length - 1;
      frameC.height = frameC.values[0].length - 1;

      // Gives 10 / 2, the same 5 used for frameC, since scaleX and scaleY were set to 2 above.
      medianWidth = width / frameC.scaleX;
      medianHeight = height / frameC.scaleY;
      normalizedGrid = frameB.values.clone();
      frameD.values = ImageAnalyzer.normalizeResampled(normalizedGrid, medianWidth, medianHeight, true);
      frameD.bounds = ImageAnalyzer.boundingBox(frameD.values);
      // Flagging here uses trimRegion with frameB's margin rather than the run test. When
      // unflagged, crop and margin equal the bounds.
      if (ImageAnalyzer.trimRegion(frameD.values, frameD.bounds, frameD.crop, frameB.margin, 0)) {
        frameD.flagged = true;
        frameD.crop = ImageAnalyzer.cropEndRows(frameD.values, frameD.bounds, 5, false);
        frameD.margin = ImageAnalyzer.cropStartRows(frameD.values, frameD.bounds, 5, false);
      }
      else
        frameD.crop = frameD.margin = frameD.bounds;
      frameD.origin = ImageAnalyzer.centroid(frameD.values, frameD.bounds);
      frameD.anchor = ImageAnalyzer.centroid(frameD.values, frameD.crop);
      frameD.target = ImageAnalyzer.centroid(frameD.values, frameD.margin);
      frameD.startPoint = ImageAnalyzer.findPeaks(frameD.values, frameD.bounds);
      frameD.width = frameD.values.length - 1;
      frameD.height = frameD.values[0].length - 1;

      // Fresh zero-filled arrays each run, shaped with frameD's two dimensions swapped.
      WifiConnector.leftFootCrop = new double[frameD.values[0].length][frameD.values.length];
      WifiConnector.rightFootCrop = new double[frameD.values[0].length][frameD.values.length];

      // Stays true; process sees false only when an exception reaches the catch.
      boolean result = true;

      // Runs after the loop because it reads trackFrames, and before buildResult, which needs
      // frameA and frameD to be complete.
      computeOffsets(true, true, true);

      buildResult();

      return result;
    }
    catch (Exception ex) {
      // Any failure, including index and division errors, lands here. Static fields already
      // written by this run are left as they are.
      Log.e("clsDocStatica", "Elabora_exception: " + ex.toString());
      return false;
    }
  }

  /**
   * Each enabled axis builds frameCount - 1 points from trackFrames and keeps the x offsets that
   * PointCentroid computes for them. With 5 frames there are 4 points and 3 offsets per array.
   */
  private void computeOffsets(boolean x, boolean y, boolean z) {
    PointF[] intervalPoints;
    PointCentroid intervalPositions;
    if (x) {
      intervalPoints = new PointF[frameCount - 1];
      for (int i = 0; i < frameCount - 1; i++)
        intervalPoints[i] = trackFrames.get(i).origin;
      intervalPositions = new PointCentroid(intervalPoints, true, 1, scale, Color.GREEN);
      // xDeltas is static and replaced by the next construction, so it is read immediately. With
      // frameCount of 1 the point array is empty, nothing is computed and the previous array is
      // kept.
      xOffsets = intervalPositions.xDeltas;
   }
    if (y) {
      intervalPoints = new PointF[frameCount - 1];
      for (int i = 0; i < frameCount - 1; i++)
        intervalPoints[i] = trackFrames.get(i).anchor;
      intervalPositions = new PointCentroid(intervalPoints, true, 1, scale, Color.RED);
      // Reads xDeltas again, here holding the anchors' x offsets.
      yOffsets = intervalPositions.xDeltas;
    }
    if (z) {
      intervalPoints = new PointF[frameCount - 1];
      for (int i = 0; i < frameCount - 1; i++)
        intervalPoints[i] = trackFrames.get(i).target;
      intervalPositions = new PointCentroid(intervalPoints, true, 1, scale, Color.BLUE);
      zOffsets = intervalPositions.xDeltas;
    }
  }

  /**
   * Both curves take frameA's peak grid at scale 5 per axis. This one centres on frameA.margin, is
   * marked left, and searches thresholds with the arguments -24, 6, 3, which the lower curve
   * mirrors as -6, 24, 3.
   */
  private void createUpperCurve() {

    double resolutionX = (double) width;
    double resolutionY = (double) height;
    upperCurve = new FootprintModel();
    upperCurve.scaleX = resolutionX / 2;
    upperCurve.scaleY = resolutionY / 2;
    upperCurve.isLeftFoot = true;
    upperCurve.centerGrid(frameA.values, frameA.margin);
    upperCurve.enhanceContrast();
    upperCurve.findOptimalThreshold(-24, 6, 3);
    upperCurve.computeFeatures();
  }

  /**
   * Counterpart of createUpperCurve, using frameA.crop and marked not left.
   */
  private void createLowerCurve() {
    double resolutionX = (double) width;
    double resolutionY = (double) height;
    lowerCurve = new FootprintModel();
    lowerCurve.scaleX = resolutionX / 2;
    lowerCurve.scaleY = resolutionY / 2;
    lowerCurve.isLeftFoot = false;
    lowerCurve.centerGrid(frameA.values, frameA.crop);
    lowerCurve.enhanceContrast();
    lowerCurve.findOptimalThreshold(-6, 24, 3);
    lowerCurve.computeFeatures();
  }

  private void buildResult() {
    // The constructor and resetState null both curves, so each run rebuilds them. computeZones
    // runs before the share and zone percentages are read, and entries 0 to 2 of the percentages
    // fill the X, Y and Z values.
    if (upperCurve == null) {
      createUpperCurve();
      upperCurve.computeZones();
      upperScale = upperCurve.getMidfootShare();
      upperOffsetX = upperCurve.getZonePercentages()[0];
      upperOffsetY = upperCurve.getZonePercentages()[1];
      upperOffsetZ = upperCurve.getZonePercentages()[2];
      upperPoints = upperCurve.getKeyPoints();
    }
    if (lowerCurve == null) {
      createLowerCurve();
      lowerCurve.computeZones();
      lowerScale = lowerCurve.getMidfootShare();
      lowerOffsetX = lowerCurve.getZonePercentages()[0];
      lowerOffsetY = lowerCurve.getZonePercentages()[1];
      lowerOffsetZ = lowerCurve.getZonePercentages()[2];
      lowerPoints = lowerCurve.getKeyPoints();
    }
    // Both lines come from frameD and are fitted through two points with y negated, so they sit in
    // y-up coordinates like the PointCentroid offsets. coefficientsB passes through the target and
    // anchor centroids, and coefficientsA through the edge centroids of margin and crop.
    result = new Layout();
    result.pointE = frameD.target;
    result.pointF = frameD.anchor;
    result.coefficientsB = LineMath.fitLine(result.pointE.x, -result.pointE.y, result.pointF.x, - result.pointF.y);

    result.pointD = ImageAnalyzer.edgeCentroid(frameD.values, frameD.margin);
    result.pointC = ImageAnalyzer.edgeCentroid(frameD.values, frameD.crop);
    result.coefficientsA = LineMath.fitLine((double)result.pointD.x, (double)-result.pointD.y, (double)result.pointC.x, (double)- result.pointC.y);
  }

  /**
   * Shallow copy: values, points and bounds are shared with the source, and flagged, the scale
   * fields and the size fields are not copied.
   */
  private StepData copyFrame(StepData frame) {
    StepData result = new StepData();
    result.values = frame.values;
    result.startPoint = frame.startPoint;
    result.endPoint = frame.endPoint;
    result.centerPoint = frame.centerPoint;
    result.origin = frame.origin;
    result.anchor = frame.anchor;
    result.target = frame.target;
    result.bounds = frame.bounds;
    result.crop = frame.crop;
    result.margin = frame.margin;

    return result;
  }

  /**
   * Entry point after construction; returns false only when elaborate throws.
   */
  public boolean process() {
    return elaborate();
  }

}
