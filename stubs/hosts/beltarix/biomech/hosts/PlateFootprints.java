/*
 * Test-side stand-in data (not part of the app): made-up 48x48 pressure frames for the platform,
 * indexed [x][y] as the plate sends them: x across the plate (the two feet side by side), y along
 * the foot, heel at low y.
 */
package beltarix.biomech.hosts;

public class PlateFootprints {

    /**
     * Adds one footprint between columns x0 and x1, from the heel at y0 over len rows. archCut
     * cells are taken off the midfoot on the inner side (0 = flat foot, about 6 = high arch);
     * load scales every cell.
     */
    public static void foot(double[][] grid, int x0, int x1, int y0, int len, int archCut, boolean innerHigh, double load) {
        for (int y = y0; y < y0 + len; y++) {
            double t = (y - y0) / (double) len;
            int from = x0, to = x1;
            double value = 250;
            if (t < 0.08 || t >= 0.92) { from++; to--; value = 120; }
            else if (t >= 0.35 && t < 0.6) {
                value = 90;
                if (innerHigh) to -= archCut; else from += archCut;
            } else if (t >= 0.6) value = 180;
            for (int x = from; x <= to; x++) grid[x][y] = (value + (x * 7 + y * 3) % 11) * load;
        }
    }

    /** A standing pair: the feet at x 8..17 and 28..37, heels at y 8, 30 rows long. */
    public static double[][] standing(int archCut, double leftLoad, double rightLoad) {
        double[][] grid = new double[48][48];
        foot(grid, 8, 17, 8, 30, archCut, true, leftLoad);
        foot(grid, 28, 37, 8, 30, archCut, false, rightLoad);
        return grid;
    }

    /**
     * Frame i of n of one step: the contact rolls from the heel (first frames) to the toes (last
     * frames), and its pressure rises to mid-stance and falls again.
     */
    public static double[][] step(int x0, int x1, int y0, int i, int n, boolean innerHigh, double load) {
        double[][] foot = new double[48][48];
        foot(foot, x0, x1, y0, 30, 3, innerHigh, load * (0.4 + Math.sin(Math.PI * (i + 1) / (n + 1))));
        double[][] grid = new double[48][48];
        int from = y0 + 30 * i / (n + 2), to = y0 + 30 * (i + 3) / (n + 2);
        for (int x = 0; x < 48; x++)
            for (int y = from; y < to && y < 48; y++) grid[x][y] = foot[x][y];
        return grid;
    }

    /** The contact rectangle {left, top, right, bottom} (x then y, inclusive) the plate sends with a frame. */
    public static int[] contact(double[][] grid) {
        int[] box = {48, 48, 0, 0};
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++)
                if (grid[x][y] > 0) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
        return box;
    }
}
