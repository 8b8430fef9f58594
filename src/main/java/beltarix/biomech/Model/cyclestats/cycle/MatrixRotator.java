package beltarix.biomech.Model.cyclestats.cycle;

import app.device.Bounds;

/**
 * Rotates a 2D grid about its centre; the result has the same orientation convention, indexed
 * [x][y] with the first index as column.
 */
public class MatrixRotator {

    private static boolean isInside(Bounds bound, int x, int y) {
        return x >= bound.left && x < bound.right && y >= bound.top && y < bound.bottom;
    }

    /**
     * Rotates the matrix by the given angle in degrees, taking the nearest source cell.
     */
    public static double[][] rotateNearest(double[][] src, Bounds bound, double angle) {
        // Assumes a non-empty, rectangular src; src[0] is read for the second dimension.
        int maxx = src.length;
        int maxy = src[0].length;
        double[][] dest = new double[maxx][maxy];
        int mx = dest.length;
        int my = dest[0].length;
        double mxOverTwo = mx * 0.5;
        double myOverTwo = my * 0.5;
        double mOffsetX = maxx * 0.5;
        double mOffsetY = maxy * 0.5;
        // Degrees to radians, negated so each destination cell is mapped back into the source
        // (inverse rotation).
        double radAngle = 0.017453292519943 * angle * -1.0;
        double sin = Math.sin(radAngle);
        double cos = Math.cos(radAngle);
        // Widened by one on the max side so cells on right or bottom are still sampled.
        Bounds nBound = new Bounds(bound.left, bound.top, bound.right + 1, bound.bottom + 1);

        // reverse we need j for columns and i for lines!
        for (int i = 1; i < my - 1; i++) {
            // those are invariant and can be done in the outer loop
            double m_x1 = (i - myOverTwo);
            double x11 = mxOverTwo - m_x1 * sin;
            double y11 = myOverTwo + m_x1 * cos;
            for (int j = 1; j < mx - 1; j++) {
                // those have to be done every pixel
                double m_x = (j - mOffsetX);
                // Truncation toward zero, so slightly negative coordinates land on index 0 rather
                // than being excluded.
                int x = (int) (x11 + m_x * cos);
                int y = (int) (y11 + m_x * sin);
                // Zero or negative source values are skipped, leaving the destination at its
                // default 0.
                if (isInside(nBound, x, y) && src[x][y] > 0) {
                    dest[j][i] = src[x][y];
                }
            }
        }
        return dest;
    }

    /**
     * Rotates the matrix by the given angle in degrees, interpolating bilinearly between source cells.
     */
    public static double[][] rotateBilinear(double[][] src, Bounds bound, double angle) {
        // The destination is one cell smaller per axis than the source, so the x1 + 1 and y1 + 1
        // reads stay in range.
        int maxx = src.length - 1;
        int maxy = src[0].length - 1;
        double[][] dest = new double[maxx][maxy];
        int mx = dest.length;
        int my = dest[0].length;
        double mxOverTwo = mx * 0.5;
        double myOverTwo = my * 0.5;
        double mOffsetX = maxx * 0.5;
        double mOffsetY = maxy * 0.5;
        double radAngle = 0.017453292519943 * angle * -1.0;
        double sin = Math.sin(radAngle);
        double cos = Math.cos(radAngle);
        // Widened by one on every side, but never below zero, so points near the edges still interpolate.
        Bounds nBound = new Bounds(Math.max(0, bound.left - 1), Math.max(0, bound.top - 1), bound.right + 1, bound.bottom + 1);

        for (int i = 1; i < my - 1; i++) {
            // those are invariant and can be done in the outer loop
            double m_x1 = (i - myOverTwo);
            double x11 = mxOverTwo - m_x1 * sin;
            double y11 = myOverTwo + m_x1 * cos;
            for (int j = 1; j < mx - 1; j++) {
                // those have to be done every pixel
                double m_x = (j - mOffsetX);
                double x = x11 + m_x * cos;
                double y = y11 + m_x * sin;
                int x1 = (int) x;
                int y1 = (int) y;
                if (isInside(nBound, x1, y1)) {
                    // Fractional weights, e.g. x = 3.25 gives x1 = 3 and xw = 0.25.
                    double xw = x - x1;
                    double yw = y - y1;
                    // The weighted blend of the four neighbours is narrowed to float precision
                    // before storing.
                    dest[j][i] = (float) ((src[x1][y1] * (1.0 - yw) + src[x1][y1 + 1] * yw) * (1.0 - xw)
                            + (src[x1 + 1][y1] * (1.0 - yw) + src[x1 + 1][y1 + 1] * yw) * xw);
                }
            }
        }
        return dest;
    }
}
