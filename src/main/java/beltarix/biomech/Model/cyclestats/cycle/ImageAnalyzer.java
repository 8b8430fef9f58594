package beltarix.biomech.Model.cyclestats.cycle;

import app.device.Bounds;

import android.graphics.PointF;

import java.util.ArrayList;

public class ImageAnalyzer {

    /**
     * Keeps rows from the first lit row after the gap found by locateRowRun down to window.right.
     * The top and bottom edges are narrowed to lit columns in that band. If nothing is lit there,
     * top and bottom keep the Bounds defaults.
     */
    public static Bounds cropStartRows(double[][] image, Bounds window, int minRows, boolean dryRun) {
        boolean pixelFound = false;
        int[] runSpots = ImageAnalyzer.locateRowRun(image, window, minRows);
        int noConsec = runSpots[0];
        Bounds trimmed = new Bounds();
        trimmed.left = noConsec;
        trimmed.right = window.right;
        // Now, cherry-pick left and right boundaries of noConsec bound.
        int mrow = 0;
        for (int collum = window.top; collum < window.bottom; collum++) { // Collum by collum
            for (mrow = noConsec; mrow < window.right; mrow++) {
                if (image[mrow][collum] > 0) { // is the pixel on?
                    trimmed.top = collum; pixelFound = true;
                    break;
                }
            }
            if (pixelFound) break;
        }
        pixelFound = false; // reset
        // Scans from window.bottom inclusive down to window.top + 1, so window.bottom must be a
        // valid column index.
        for (int x = window.bottom; x > window.top; x--) { // Collum by collum
            for (mrow = noConsec; mrow < window.right; mrow++) {
                if (image[mrow][x] > 0) { // is the pixel on?
                    trimmed.bottom = x; pixelFound = true;
                    break;
                }
            }
            if (pixelFound) break;
        }
        return trimmed;
    }

    /**
     * Mirror of cropStartRows: keeps window.left down to the last lit row before the gap, exclusive
     * of that row.
     */
    public static Bounds cropEndRows (double[][] image, Bounds window, int minRows, boolean dryRun) {
        boolean pixelFound = false;
        int[] runSpots = ImageAnalyzer.locateRowRun(image, window, minRows);
        int noConsec = runSpots[1];
        Bounds trimmed = new Bounds();
        trimmed.left = window.left;
        trimmed.right = noConsec;
        // Now, cherry-pick left and right boundaries of noConsec bound.
        int mrow = 0;
        for (int collum = window.top; collum < window.bottom; collum++) { // Collum by collum
            for (mrow = window.left; mrow < noConsec; mrow++) {
                if (image[mrow][collum] > 0) { // is the pixel on?
                    trimmed.top = collum; pixelFound = true;
                    break;
                }
            }
            if (pixelFound) break;
        }
        pixelFound = false; // reset
        for (int x = window.bottom; x > window.top; x--) { // Collum by collum
            for (mrow = window.left; mrow < noConsec; mrow++) {
                if (image[mrow][x] > 0) { // is the pixel on?
                    trimmed.bottom = x; pixelFound = true;
                    break;
                }
            }
            if (pixelFound) break;
        }
        return trimmed;
    }

    /**
     * Upsamples the grid, then rescales it so its brightest value equals the original's brightest.
     * Upsampled values that fall below the original's dimmest lit value are set to 0.
     */
    public static double[][] normalizeResampled(double[][] sampled, float factorX, float factorY, boolean smaller) {
        double[][] factored = new double[48][48];
        // Only values above 0 are compared, so the tiny positive Float.MIN_VALUE still works as a
        // starting maximum.
        double min = Float.MAX_VALUE, max = Float.MIN_VALUE;
        double origMin = Float.MAX_VALUE, origMax = Float.MIN_VALUE;
        // Find the max and min of the original pieces
        for (int r = 0; r < sampled.length; r++) {
            for (int c = 0; c < sampled[0].length; c++) {
                if (sampled[r][c] > 0) {
                    if (sampled[r][c] > origMax) origMax = sampled[r][c];
                    if (sampled[r][c] < origMin) origMin = sampled[r][c];
                }
            }
        }
        // Second is the max and min of the resampled grid
        sampled = GridResampler.upsampleGrid(sampled, factorX, factorY);
        for (int r = 0; r < sampled.length; r++) {
            for (int c = 0; c < sampled[0].length; c++) {
                if (sampled[r][c] > 0) {
                    if (sampled[r][c] > max) max = sampled[r][c];
                    if (sampled[r][c] < min) min = sampled[r][c];
                }
            }
        }
        // scale the second to the peak of the first, dropping values below the original minimum
        double factor = origMax / max;
        for (int r = 0; r < sampled.length; r++) {
            for (int c = 0; c < sampled[0].length; c++) {
                if (sampled[r][c] > 0) {
                    sampled[r][c] = sampled[r][c] * factor;
                    if (sampled[r][c] < origMin) sampled[r][c] = 0;
                }
            }
        }
        return sampled;
    }


    /**
     * Intensity-weighted centroid over an inclusive window. x holds the row and y the column. It
     * returns (0,0) when no pixel in the window is lit.
     */
    public static PointF centroid(double[][] image, Bounds window) {
        PointF centroid = new PointF();
        centroid.x = 0; centroid.y = 0;
        if (window == null) window = new Bounds(0, 0, image.length - 1, image[0].length - 1);
        // First, quick calc of middle of bound
        double rowRadius = (window.left + window.right) / 2f;
        double colRadius = (window.top + window.bottom) / 2f;
        Double doub = null;
        double summer, totalRow = 0, totalCol = 0, totalWeight = 0;
        for (int c = window.top; c <= window.bottom; c++) {
            for (int r = window.left; r <= window.right; r++) {
                doub = image[r][c];
                double value = ((Double) doub);
                if (value > 0) {
                    summer = r - rowRadius;
                    totalRow = totalRow + (summer * image[r][c]);
                    totalCol = totalCol + ((c - colRadius) * image[r][c]);
                    totalWeight = totalWeight + image[r][c];
                }
            }
        }
        if (totalWeight != 0) { // just escaping pointless divides...
            centroid.x = (float) (rowRadius + totalRow / totalWeight);
            centroid.y = (float) (colRadius + totalCol / totalWeight);
        }
        return centroid;
    }

    /**
     * Same computation as findPeaks. phase gets the sum of lit values, count gets the number of
     * lit pixels and duration their mean. If nothing is lit, these fields and amplitude, x and y
     * keep their Reading defaults.
     */
    public static Reading findPeaksAlt(double[][] stage, Bounds cutIt) {
        Reading phase = new Reading();
        ArrayList<PointF> spotlights = new ArrayList<PointF>();
        if (cutIt == null) cutIt = new Bounds(0, 0, stage.length - 1, stage[0].length - 1);
        // Collect every lit pixel that raises or ties the running maximum
        double archlight = -1, listlight = 0;
        int totalDim = 0;
        for (int r = cutIt.left; r <= cutIt.right; r++) {
            for (int c = cutIt.top; c <= cutIt.bottom; c++) {
                if (stage[r][c] > 0) {
                    listlight = listlight + stage[r][c];
                    if (stage[r][c] > archlight) {
                        archlight = stage[r][c];
                        PointF light = new PointF();
                        light.x = r; light.y = c;
                        spotlights.add(light);
                    } else if (stage[r][c] == archlight) {
                        PointF light = new PointF();
                        light.x = r; light.y = c;
                        spotlights.add(light);
                    }
                    totalDim++;
                }
            }
        }
        double percentLit = listlight;
        phase.phase = percentLit;
        if (totalDim > 0) {
            phase.count = totalDim;
            phase.duration = listlight / totalDim;
        }
        if (archlight > -1) {
            if (spotlights.size() > 1) {
                // Sum the 2x2 block ending at each candidate
                for (int k = 1; k < spotlights.size(); k++) {
                    double sheds = 0;
                    // The block covers rows x-1..x and columns y-1..y, so it includes the
                    // candidate itself. Cells outside the image are skipped.
                    for (int r = (int) (spotlights.get(k).x - 1); r < (int) (spotlights.get(k).x + 1); r++) {
                        for (int c = (int) (spotlights.get(k).y - 1); c < (int) (spotlights.get(k).y + 1); c++) {
                            if ((r <= stage.length - 1) && (c <= stage[0].length - 1)
                                    && (r >= 0) && (c >= 0))
                                sheds = sheds + stage[r][c];
                        }
                    }
                    if (0 < sheds) {
                        phase.amplitude = stage[(int) spotlights.get(k).x][(int) spotlights.get(k).y];
                        phase.x = (int) spotlights.get(k).x;
                        phase.y = (int) spotlights.get(k).y;
                    }
                }
            } else {
                phase.amplitude = stage[(int) spotlights.get(0).x][(int) spotlights.get(0).y];
                phase.x = (int) spotlights.get(0).x;
                phase.y = (int) spotlights.get(0).y;
            }
        }
        return phase;
    }

    /**
     * Collects peak candidates in row-major order. Summary values are filled as described for
     * findPeaksAlt.
     */
    public static Reading findPeaks(double[][] stage, Bounds cutIt) {
        Reading phase = new Reading();
        ArrayList<PointF> spotlights = new ArrayList<PointF>();
        if (cutIt == null) cutIt = new Bounds(0, 0, stage.length - 1, stage[0].length - 1);
        // Collect every lit pixel that raises or ties the running maximum
        double archlight = -1, listlight = 0;
        int totalDim = 0;
        for (int r = cutIt.left; r <= cutIt.right; r++) {
            for (int c = cutIt.top; c <= cutIt.bottom; c++) {
                if (stage[r][c] > 0) {
                    listlight = listlight + stage[r][c];
                    if (stage[r][c] > archlight) {
                        archlight = stage[r][c];
                        PointF light = new PointF();
                        light.x = r; light.y = c;
                        spotlights.add(light);
                    } else if (stage[r][c] == archlight) {
                        PointF light = new PointF();
                        light.x = r; light.y = c;
                        spotlights.add(light);
                    }
                    totalDim++;
                }
            }
        }
        double percentLit = listlight;
        phase.phase = percentLit;
        if (totalDim > 0) {
            phase.count = totalDim;
            phase.duration = listlight / totalDim;
        }
        if (archlight > -1) {
            if (spotlights.size() > 1) {
                // Sum the 2x2 block ending at each candidate
                for (int k = 1; k < spotlights.size(); k++) {
                    double sheds = 0;
                    for (int r = (int) (spotlights.get(k).x - 1); r < (int) (spotlights.get(k).x + 1); r++) {
                        for (int c = (int) (spotlights.get(k).y - 1); c < (int) (spotlights.get(k).y + 1); c++) {
                            if ((r <= stage.length - 1) && (c <= stage[0].length - 1)
                                    && (r >= 0) && (c >= 0))
                                sheds = sheds + stage[r][c];
                        }
                    }
                    if (0 < sheds) {
                        phase.amplitude = stage[(int) spotlights.get(k).x][(int) spotlights.get(k).y];
                        phase.x = (int) spotlights.get(k).x;
                        phase.y = (int) spotlights.get(k).y;
                    }
                }
            } else {
                phase.amplitude = stage[(int) spotlights.get(0).x][(int) spotlights.get(0).y];
                phase.x = (int) spotlights.get(0).x;
                phase.y = (int) spotlights.get(0).y;
            }
        }
        return phase;
    }


    // res[0]: first lit row after a long enough gap of unlit rows (0 if none), res[1]: last lit row before it
    public static int[] locateRowRun(double[][] image, Bounds window, int minRun)
    {
        boolean rowHit = true, runFound = false;
        int res[] = new int[2];
        int mrow = 0, consecutive = 0, noConsec = 0;
        // window.right and window.bottom are exclusive here.
        for (mrow = window.left; mrow < window.right; mrow++) { // Row by row
            consecutive++;
            rowHit = false; // reset for new row
            for (int mcol = window.top; mcol < window.bottom; mcol++) {
                if (image[mrow][mcol] > 0) {
                    rowHit = true;
                    break;
                }
            }
            if (rowHit) {
                // A lit row that arrives too soon after the previous lit row becomes the new end
                // of the upper block and restarts the gap count.
                if (consecutive < minRun) { noConsec = mrow; consecutive = 0; }
                else { runFound = true; break; }
            }
        }
        // With no qualifying gap, res[0] is 0. That is the same value as a run found at row 0.
        if (!runFound) mrow = 0;
        res[0] = mrow;
        res[1] = noConsec;
        return res;
    }

    /**
     * Reads image[1].length, so the image needs at least two rows. A pixel can set both left and
     * right, or both top and bottom. Those two edges start from the Bounds defaults.
     */
    public static Bounds boundingBox(double[][] image) {
        Bounds only = new Bounds();
        only.left = image.length;
        only.top = image[1].length;
        for (int r = 0; r < image.length; r++) {
            for (int c = 0; c < image[1].length; c++) {
                if (image[r][c] > 0) { // is the pixel on?
                    if (r < only.left) only.left = r;
                    if (r > only.right) only.right = r;
                    // collums
                    if (c < only.top) only.top = c;
                    if (c > only.bottom) only.bottom = c;
                }
            }
        }
        return only;
    }

    /**
     * Mutates window in place. It returns true only when a gap of minRows unlit rows ends at a row
     * above 0.
     */
    public static boolean trimRegion(double[][] image, Bounds window, Bounds least, Bounds most,
                                     int minRows)
    {
        boolean rowHit = true, injured = false;
        int mrow = 0, mcol = 0, consecutive = 0, noConsec = 0;
        for (mrow = window.left; mrow < window.right; mrow++) { // Row by row
            consecutive++;
            rowHit = false; // reset for new row
            for (mcol = window.top; mcol < window.bottom; mcol++) {
                if (image[mrow][mcol] > 0) { // is the pixel on?
                    rowHit = true;
                    break;
                }
            }
            if (rowHit) {
                if (consecutive < minRows) { noConsec = mrow; consecutive = 0; }
                else { injured = true; break; }
            }
        }
        if (injured && mrow > 0) {
            window.left = window.left;
            window.right = window.right;
            // collums
            boolean columnHit = false;
            // First narrows top and bottom to columns lit in the upper block, window.left up to
            // noConsec.
            for (int c = window.top; c < window.bottom; c++) { // Collum by collum
                for (int r = window.left; r < noConsec; r++) {
                    if (image[r][c] > 0) { // is the pixel on?
                        window.top = c;
                        columnHit = true;
                        break;
                    }
                }
                if (columnHit) break;
            }
            // collums
            columnHit = false;
            for (int x = window.bottom; x > window.top; x--) { // Collum by collum
                for (int r = window.left; r < noConsec; r++) {
                    if (image[r][x] > 0) { // is the pixel on?
                        window.bottom = x;
                        columnHit = true;
                        break;
                    }
                }
                if (columnHit) break;
            }
            // window.left moves to the lower block's first row. The column search below starts from
            // the already narrowed top and bottom, so it can only shrink them further.
            window.left = mrow;
            window.right = window.right;
            // collums
            columnHit = false;
            for (int c = window.top; c < window.bottom; c++) { // Collum by collum
                for (int r = mrow; r < window.right; r++) {
                    if (image[r][c] > 0) { // is the pixel on?
                        window.top = c;
                        columnHit = true;
                        break;
                    }
                }
                if (columnHit) break;
            }
            // collums
            columnHit = false;
            for (int x = window.bottom; x > window.top; x--) { // Collum by collum
                for (int r = mrow; r < window.right; r++) {
                    if (image[r][x] > 0) { // is the pixel on?
                        window.bottom = x;
                        columnHit = true;
                        break;
                    }
                }
                if (columnHit) break;
            }
            return true;
        }
        return false;
    }

    /**
     * A run that starts at row 0 counts as not found, because locateRowRun also reports 0 when
     * nothing is found.
     */
    public static boolean hasRowRun(double[][] image, Bounds window, Bounds least, Bounds most,
                                    int minRows)
    {
        int[] found = locateRowRun(image, window, minRows);
        return (found[0] > 0);
    }

    /**
     * Mean row of the lit pixels in column window.bottom, with window.right excluded. Without lit
     * pixels it falls back to the vertical middle of the window. y is always window.bottom.
     */
    public static PointF edgeCentroid (double[][] image, Bounds window) {
        PointF spot = new PointF(0, window.bottom);
        float averaged = 0f;
        int cntspad = 0;
        for (int r = window.left; r < window.right; r++) {
            if (image[r][window.bottom] > 0) { cntspad++; averaged = averaged + r; }
        }
        if (cntspad > 0) spot.x = averaged / cntspad;
        else spot.x = (window.left + window.right) / 2f;
        return spot;
    }

    /**
     * Despite the variable names, this compares lit counts in the upper half against the lower
     * half of a central column band. It returns true when the lower half has at least as many.
     */
    public static boolean isLeftLighter(double[][] image, Bounds window, int totalDim)
    {
        boolean reason = false;
        int leftSum = 0, rightSum = 0, rows = window.right - window.left+ 1;
        int cols = window.bottom - window.top+ 1;
        // A totalDim of 0 means the lit pixels are counted here, with bottom and right exclusive.
        if (totalDim == 0)
            for (int r = window.left; r < window.right; r++) {
                for (int c = window.top; c < window.bottom; c++) {
                    if (image[r][c] > 0) totalDim++; // is the pixel on?
                }
            }
        // Now, count lit pixels of the central column band above and below the middle row
        int topDw = window.left, topUp = (rows / 2)+window.left;
        // Example: cols 30 gives 10, halved to 5. The band then spans mid-5 to mid+5 exclusive, 10
        // columns.
        int leftThird = (int)(cols * .33333333333333333333);
        leftThird = leftThird / 2;
        int leftBefore = window.top+(int)((cols / 2)) - leftThird;
        int leftAfter =  window.top+(int)((cols / 2)) + leftThird;
        for (int r = topDw; r < topUp; r++) {
            for (int c = leftBefore; c < leftAfter; c++) {
                if (image[r][c] > 0) { //is on?
                    leftSum++;
                }
            }
        }
        for (int r = topUp; r < window.right; r++) {
            for (int c = leftBefore; c < leftAfter; c++) {
                if (image[r][c] > 0) { //is on?
                    rightSum++;
                }
            }
        }
        int ratio = (leftSum + rightSum) * 100;
        // Percentage of all lit pixels that fall inside the band.
        int sample = (totalDim > 0) ? ((int)(ratio/totalDim)) : 0;
        // Example: cols 30 widens the band to 30 * 0.4 = 12, halved to 6 per side.
        if (sample < 5) { // low signal...look in a wider band
            double insideFactor = .4f;
            leftThird = (int)(cols * insideFactor);
            leftThird = leftThird / 2;
            leftBefore = window.top+(int)((cols / 2)) - leftThird;
            leftAfter =  window.top+(int)((cols / 2)) + leftThird;
            // find sums again
            leftSum = 0; rightSum = 0;
            for (int r = topDw; r < topUp; r++) {
                for (int c = leftBefore; c < leftAfter; c++) {
                    if (image[r][c] > 0) { //is on?
                        leftSum++;
                    }
                }
            }
            for (int r = topUp; r < window.right; r++) {
                for (int c = leftBefore; c < leftAfter; c++) {
                    if (image[r][c] > 0) { //is on?
                        rightSum++;
                    }
                }
            }
        }
        if (leftSum > rightSum)
            { reason = false; }
        else
        if (leftSum <= rightSum)
            { reason = true; }
        return reason;
    }
    
}
