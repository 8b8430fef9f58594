/*
 * Groups a scratch axis line, reference points, coordinate, weight and label arrays, and grid
 * dimensions.
 */
package app.device.model;

import android.graphics.PointF;

class Workspace {
    AxisLine scratch = new AxisLine();
    int size;
    PointF centroid;
    PointF anchor;
    PointF topLeft;
    PointF bottomRight;
    int[] xs;
    int[] ys;
    float[] weights;
    int[] labels;
    int rows;
    int cols;
}
