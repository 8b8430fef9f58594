package app.device.model;

import android.graphics.PointF;

/**
 * The foot axis of GridAnalyzer.computeProfiles: the line through the two midpoints, its angle,
 * slope and intercept (fitted with y negated), and where it crosses the image top/bottom and the
 * bounds top/bottom. The four crossing points exist from the start, since they are filled in place.
 */
class AxisLine {
    /**
     * Null until something assigns them; only the four crossing points are allocated here.
     */
    PointF firstMidpoint;
    PointF secondMidpoint;
    double lineCoefficient;
    double slope;
    double intercept;
    PointF imageTop = new PointF();
    PointF imageBottom = new PointF();
    PointF boundsTop = new PointF();
    PointF boundsBottom = new PointF();
}
