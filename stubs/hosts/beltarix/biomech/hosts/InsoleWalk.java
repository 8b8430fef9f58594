/*
 * Test-side stand-in data (not part of the app): made-up pressure grids (rows × 6 cells, kPa) of
 * the two insoles during a steady walk, for the analysis tests and the Bluetooth insole stand-in.
 * Each foot is on the ground for stanceFrames of every strideFrames frames, the right foot half a
 * stride after the left. On the ground the back third of the rows is loaded for the first 60% of
 * the stance, the front third from 20% on and the middle third throughout; a loaded cell holds the
 * foot's peak.
 */
package beltarix.biomech.hosts;

public class InsoleWalk {

    public final int rows;
    private final int strideFrames;
    private final int stanceFrames;
    private final double leftPeak;
    private final double rightPeak;

    public InsoleWalk(int rows, int strideFrames, int stanceFrames, double leftPeak, double rightPeak) {
        this.rows = rows;
        this.strideFrames = strideFrames;
        this.stanceFrames = stanceFrames;
        this.leftPeak = leftPeak;
        this.rightPeak = rightPeak;
    }

    public double[][] grid(boolean left, int frame) {
        double[][] grid = new double[rows][6];
        int position = Math.floorMod(frame - (left ? 0 : strideFrames / 2), strideFrames);
        double phase = position / (double) stanceFrames;
        for (int r = 0; r < rows && position < stanceFrames; r++) {
            int third = r * 3 / rows;
            boolean loaded = third == 1 || (third == 0 && phase >= 0.2) || (third == 2 && phase < 0.6);
            for (int c = 0; c < 6; c++) {
                grid[r][c] = loaded ? (left ? leftPeak : rightPeak) : 0;
            }
        }
        return grid;
    }
}
