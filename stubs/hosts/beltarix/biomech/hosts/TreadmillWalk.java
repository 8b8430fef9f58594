/*
 * Test-side stand-in for a walk on the treadmill (not part of the app): a made-up run of
 * footprints at a known cadence, frame by frame as the treadmill sends its dynamic frames (belt
 * column offset, time in ms, speed in km/h*100, the pressed cells as x y value, the L T R B corners).
 */
package beltarix.biomech.hosts;

import java.util.ArrayList;
import java.util.List;

public class TreadmillWalk {
    /** 2 km/h moves the belt one 1.5 cm column in 27 ms, so frame f sits at belt column f. */
    public static final int SPEED = 200, FRAME_MS = 27, LAND_ROW = 36;
    /** Heel (first row) to toes, across the foot; raw sensor values. */
    static final int[][] FOOT = {
            {0, 60, 60, 0}, {40, 80, 80, 20}, {20, 60, 60, 0}, {20, 40, 40, 0},
            {40, 60, 60, 20}, {60, 90, 90, 40}, {20, 40, 40, 20}};
    public final int steps, stepFrames, contactFrames, frameCount;
    final int[] press;

    /**
     * Footprint k lands at frame 1 + k * stepFrames and stays contactFrames frames, moving back with
     * the belt; even k on cells 10..13 across the belt, odd k on 30..33; press[k] (if given) is
     * added to each of its values. Frame 0 and the last frame are empty.
     */
    public TreadmillWalk(int steps, int stepFrames, int contactFrames, int... press) {
        this.steps = steps;
        this.stepFrames = stepFrames;
        this.contactFrames = contactFrames;
        this.press = press;
        frameCount = (steps - 1) * stepFrames + contactFrames + 2;
    }

    /** {x, y, value} of each pressed cell of frame f. */
    public List<int[]> cells(int f) {
        List<int[]> cells = new ArrayList<>();
        for (int k = 0; k < steps; k++) {
            int t = f - 1 - k * stepFrames;
            if (t < 0 || t >= contactFrames) continue;
            for (int j = 0; j < FOOT.length; j++)
                for (int i = 0; i < FOOT[j].length; i++)
                    if (FOOT[j][i] > 0) cells.add(new int[]{(k % 2 == 0 ? 10 : 30) + i, LAND_ROW - t + j,
                                FOOT[j][i] + (k < press.length ? press[k] : 0)});
        }
        return cells;
    }

    /** L T R B: the smallest and largest x and y pressed in frame f (0 0 0 0 when none). */
    public int[] corners(int f) {
        int[] c = {0, 0, 0, 0};
        List<int[]> cells = cells(f);
        for (int n = 0; n < cells.size(); n++) {
            int[] p = cells.get(n);
            c[0] = n == 0 ? p[0] : Math.min(c[0], p[0]);
            c[1] = n == 0 ? p[1] : Math.min(c[1], p[1]);
            c[2] = Math.max(c[2], p[0]);
            c[3] = Math.max(c[3], p[1]);
        }
        return c;
    }
}
