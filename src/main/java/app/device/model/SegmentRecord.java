package app.device.model;

import java.util.Vector;

/**
 * One treadmill step as ProfileSeries sees it: its frames (each a Cluster holding the frame
 * matrix) with their support boxes, one ProfileCell per frame after init, and the step-wide
 * peaks. The platform's FrameProcessor is the same design.
 */
public class SegmentRecord {
    Vector<Cluster> frames;
    Vector<Box> rects;
    int index;
    /**
     * Set by the caller: frames used, side flag, step time in ms. leaf marks a record the best
     * step searches may pick; every record qualifies unless a caller clears it.
     */
    public int size;
    public boolean isRight;
    public int stepTime;
    public boolean leaf = true;
    /**
     * Sum of the frames' lit cells, the length of the step when bins follow the cells instead of
     * the frame index.
     */
    public long span;
    // step maxima of the frame totals, peaks and lit cells, and the mean of the frame means
    public double valueR, valueU, valueQ, valueP;
    public Vector<ProfileCell> samples = new Vector<ProfileCell>();

    public SegmentRecord(Vector<Cluster> frames, Vector<Box> rects, int index) {
        this.frames = frames;
        this.rects = rects;
        this.index = index;
    }

    /**
     * Builds one ProfileCell per frame (box; peak, total and lit cells) and the step
     * values from them; size must be set first. The switches, side and level are those of the
     * platform's twin, which lays out the foot here; this record does it on demand in measureFoot.
     */
    public void init(boolean forceLayout, boolean validating, boolean mirrored, int level) {
        // A new list and zeroed step values, so calling init again rebuilds the step instead of
        // adding to it.
        samples = new Vector<ProfileCell>();
        span = 0;
        valueR = valueU = valueQ = valueP = 0;
        // size must not exceed the frame or box count, or elementAt throws; size 0 leaves no cells
        // and every step value 0.
        for (int i = 0; i < size; i++) {
            ProfileCell cell = new ProfileCell();
            cell.bounds = rects.elementAt(i);
            cell.stats = HeatmapUtils.findPeak(frames.elementAt(i).matrix, cell.bounds);
            samples.add(cell);
            span += cell.stats.count;
            valueR = Math.max(valueR, cell.stats.total);
            valueQ = Math.max(valueQ, cell.stats.peakValue);
            valueP = Math.max(valueP, cell.stats.count);
            // Each frame mean is divided by size as it is added, so the sum is the mean: means 2
            // and 4 with size 2 give 1 + 2 = 3.
            valueU += cell.stats.mean / size;
        }
    }

    /**
     * Centres the step matrix in a GridAnalyzer, resamples it, turns it upright and fits the foot
     * axis. Returns {foot length along the axis, in matrix cells; rotation angle in degrees}. The
     * angle is searched from -6 to 24 degrees, or -24 to 6 for the mirrored (right) side.
     */
    public double[] measureFoot(double[][] stepGrid, Box box, boolean right) {
        GridAnalyzer footGrid = new GridAnalyzer();
        footGrid.flipped = right;
        footGrid.buildGrid(stepGrid, box);
        footGrid.smooth(false);
        double angle = right ? footGrid.estimateAngle(-24, 6, 3) : footGrid.estimateAngle(-6, 24, 3);
        // computeProfiles fills the scratch axis read on the next lines, so it runs before them.
        footGrid.computeProfiles();
        AxisLine axis = footGrid.analysis.workspace.scratch;
        // The bounds crossings are in resampled units and dividing by scaleY returns to cells,
        // e.g. 30 apart at scaleY 2 is 15 cells.
        double length = Math.hypot(axis.boundsBottom.x - axis.boundsTop.x, axis.boundsBottom.y - axis.boundsTop.y) / footGrid.scaleY;
        return new double[]{length, angle};
    }
}
