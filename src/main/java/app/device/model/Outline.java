/*
 * Holds a vector of samples, four single points and a point array.
 */
package app.device.model;

import android.graphics.PointF;

import java.util.Vector;

class Outline {
    Vector<Sample> samples = new Vector<>();
    PointF first;
    PointF second;
    PointF third;
    PointF fourth;
    PointF[] points;

}
