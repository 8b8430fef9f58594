/*
 * Holds accumulated data for one cell: 48-by-48 sum and count grids, a bounding box, a center
 * point, peak statistics, and min, max, average and total values, all starting at zero.
 */
package app.device.model;

import android.graphics.PointF;

public class ProfileCell {
    public double[][] sumGrid = new double[48][48];
    public double[][] countGrid = new double[48][48];
    public Box bounds = new Box(0, 0, 0, 0);
    public PointF center = new PointF(0f, 0f); // x, y
    public PeakResult stats = new PeakResult();
    public float minValue = 0;
    public float maxValue = 0;
    public float average = 0;
    public double totalWeight = 0;
    public double totalCount = 0;
    public ProfileCell() {
        stats = new PeakResult();
    }
}
