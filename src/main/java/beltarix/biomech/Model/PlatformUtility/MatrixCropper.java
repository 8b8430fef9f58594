package beltarix.biomech.Model.PlatformUtility;

import beltarix.biomech.GraphicPressureLibrary.PressureMapLayout;
import app.device.Bounds;

/**
 * Crops a matrix around the given bounds with a margin, then interpolates the cropped region.
 */
public class MatrixCropper {
    private final PressureMapLayout filter;
    private final int windowSize;
    private Bounds lastBounds;

    public MatrixCropper(PressureMapLayout filter, int windowSize) {
        this.filter = filter;
        this.windowSize = windowSize;
    }

    // Calculate how far left we can safely crop without going outside matrix bounds
    private int shrinkLow(int xPos) {
        // Uses the largest margin from 10 down to 1 that keeps the result above 0; for an input of
        // 3, it returns 1.
        for (int i = 10; i > 0; i--) {
            if (xPos > i) {
                return xPos - i;
            }
        }
        return xPos;
    }

    // Calculate how far right we can safely crop without going outside matrix bounds
    private int growHigh(int xPos, int maxx) {
        // Mirrors shrinkLow; for 20 and a maximum of 25 it returns 24.
        for (int i = 10; i > 0; i--) {
            if (xPos < maxx - i) {
                return xPos + i;
            }
        }
        return xPos;
    }

    // Reduce starting Y coordinate by 5 if possible to allow upward expansion
    private int reduceStart(int yPos) {
        // Applies the whole 5-cell margin or none of it.
        if (yPos > 5) {
            yPos -= 5;
        }
        return yPos;
    }

    // Increase ending Y coordinate by 5 if possible to allow downward expansion
    private int extendEnd(int yPos, int maxy) {
        if (yPos < maxy - 5) {
            yPos += 5;
        }
        return yPos;
    }

    // Transpose matrix (swap rows and columns)
    private double[][] transpose(double[][] source) {
        int h = source.length;
        int w = source[0].length;
        // Allocated as w by h so that any rectangular input can be transposed.
        double[][] transposed = new double[w][h];

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                transposed[j][i] = source[i][j];
            }
        }
        return transposed;
    }

    // Extract rectangular region from matrix using boundary coordinates
    private double[][] cropMatrix(double[][] input, Bounds b) {
        double[][] tMatrix = transpose(input);

        // Calculate crop coordinates with expansion
        int left = shrinkLow(b.left);
        int top = reduceStart(b.top);
        // The right edge is limited by the column count and the bottom edge by the row count of the transposed matrix.
        int right = growHigh(b.right, tMatrix[0].length);
        int bottom = extendEnd(b.bottom, tMatrix.length);

        // Stores the expanded box so getBounds reports the area actually cropped.
        lastBounds = new Bounds(left, top, right, bottom);

        // An inverted box gives a negative size, and the array allocation then throws.
        int h = bottom - top;
        int w = right - left;
        double[][] cropped = new double[h][w];

        // Copy data from source matrix to cropped matrix
        for (int i = 0; i < h; i++) {
            if (w >= 0) {
                System.arraycopy(tMatrix[i + top], left, cropped[i], 0, w);
            }
        }

        return cropped;
    }

    // Crop matrix and apply interpolation filter for processing
    public double[][] cropAndFilter(double[][] input, Bounds b) {
        double[][] visibleShape = cropMatrix(input, b);

        int wid = visibleShape.length;
        // Throws if the crop has zero rows.
        int ht = visibleShape[0].length;

        return filter.interpolateRegion(visibleShape, windowSize, wid, ht);
    }

        // Get the last crop boundaries used
    public Bounds getBounds() {
        return lastBounds;
    }
}
