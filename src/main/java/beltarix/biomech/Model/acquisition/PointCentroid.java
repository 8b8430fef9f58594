/*
 * Computes each point's offset from the mean of all the points, multiplied by a per-axis scale,
 * with y negated so that up is positive. The x offsets go into a static array that each computing
 * construction replaces, so a caller must read it before building the next instance.
 */
package beltarix.biomech.Model.acquisition;

import android.graphics.PointF;

public class PointCentroid {

  private PointF[] points = null;

  private int count = 0;
  private PointF scale = null;

  /**
   * Shared by all instances. Null or empty input leaves the previous array in place.
   */
  static double[] xDeltas = null;

  PointCentroid(PointF[] items, boolean includeValues, int algorithm, PointF factors, int shade) {
    if ((items != null) && (items.length > 0)) {
      scale = factors;
      points = items;
      count = points.length;

      if (includeValues)
        computeDeltas();
    }
  }

  // offsets of the points from their mean, scaled, with y pointing up
  private void computeDeltas() {

    PointF source = new PointF();
    PointF target = null;

    float deltaX = 0;
    float deltaY = 0;

    for (int i = 0; i < count; ++i) {
      source.x += points[i].x;
      source.y += points[i].y;
    }
    source = new PointF((float)(source.x / count), (float)(source.y / count));
    PointF[] segments = new PointF[count - 1];
    double[] magnitudes = new double[count - 1];
    PointF[] pointCoordinates = new PointF[count - 1];
    xDeltas = new double[count - 1];
    double[] yDeltas = new double[count - 1];
    // The loop stops at count - 1, so the last point gets no offset. Example: four points with
    // mean (2, 3) and scale (10, 10) give three deltas, and point (4, 1) becomes (20, 20).
    for (int i = 0; i < count - 1; ++i) {
      target = points[i];
      deltaX = target.x - source.x;
      deltaY = source.y - target.y;
      deltaX = deltaX * scale.x;
      deltaY = deltaY * scale.y;
      segments[i] = new PointF((float)deltaX, (float)deltaY);
      magnitudes[i] = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
      xDeltas[i] = deltaX;
      yDeltas[i] = deltaY;
    }
  }

}
