package beltarix.biomech.Model.cyclestats.cycle;

public class GridResampler {
    // cubic B-spline weight for the offset t
    private static double cubicKernel(double t) {
        double weight = 0.0;
        double u_plus2 = t + 2.0;
        double u_plus1 = t + 1.0;
        double u_minus1 = t - 1.0;
        double a = (u_plus2 > 0) ? (u_plus2 * u_plus2 * u_plus2) : 0.0;
        double b = (u_plus1 > 0) ? (4.0 * u_plus1 * u_plus1 * u_plus1) : 0.0;
        double c = (t > 0) ? (6.0 * t * t * t) : 0.0;
        double d = (u_minus1 > 0) ? (4.0 * u_minus1 * u_minus1 * u_minus1) : 0.0;

        if (t < 2.0) {
            weight = (a - b + (c - d)) / 6.0;
        }

        return weight;
    }

    public static double[][] upsampleGrid(double[][] sourceGrid, float scaleX, float scaleY) {
        int originalWidth = sourceGrid.length;
        int originalHeight = sourceGrid[0].length;
        // The scaled size is truncated to int; the result has one extra
        // row and column that stay zero.
        int targetWidth = (int)(scaleX * originalWidth);
        int targetHeight = (int)(scaleY * originalHeight);
        double[][] result = new double[targetWidth + 1][targetHeight + 1];
        // Algorithm: Iterate over target grid, interpolate values from source
        double scaleFactorX = (double)originalWidth / (double)targetWidth;
        double scaleFactorY = (double)originalHeight / (double)targetHeight;
        // Rows 0 to targetHeight - 1 and columns 0 to targetWidth - 1 are computed.
        for (int j = targetHeight - 1; j >= 0; j--) {
            double v = (double)j * scaleFactorY;
            int floorY = (int)v;
            int firstY = floorY;
            double fracY = v - (double)floorY;
            for (int i = 0; i < targetWidth; i++) {
                double u = (double)i * scaleFactorX;
                int floorX = (int)u;
                int firstX = floorX;
                double fracX = u - (double)floorX;
                double sum = 0.0;
                for (int m = -1; m <= 2; m++) {
                    double kernelM = cubicKernel((double)m - fracY);
                    for (int n = -1; n <= 2; n++) {
                        double kernelN = cubicKernel(fracX - (double)n);
                        int sampleX = firstX + n;
                        // Out-of-range neighbors add
                        // nothing, which leaves the kernel weights unnormalized at the edges.
                        if (sampleX >= 0) {
                            int sampleY = firstY + m;
                            if (sampleY >= 0 && sampleX < originalWidth && sampleY < originalHeight) {
                                sum += sourceGrid[sampleX][sampleY] * kernelM * kernelN;
                            }
                        }
                    }
                }
                float interpolatedValue = (float)sum;
                result[i][j] = interpolatedValue;
            }
        }

        return result;
    }

    public static double[][] resampleGridRange(double[][] sourceGrid, float scaleX, float scaleY, int startX, int startY, int endX, int endY) {
        int originalWidth = sourceGrid.length - 1;
        int originalHeight = sourceGrid[0].length - 1;
        // Here the full float product is truncated, as in upsampleGrid; the source width is
        // counted as length - 1.
        int targetWidth = (int)(scaleX * originalWidth);
        int targetHeight = (int)(scaleY * originalHeight);
        double[][] result = new double[targetWidth + 1][targetHeight + 1];

        // Algorithm: Iterate over target grid, interpolate values from source
        int beginX = Math.max(startX, 0);
        // The range is clamped to the result size, and endX and endY are treated as exclusive.
        int finishX = Math.min(endX, result.length);
        int beginY = Math.max(startY, 0);
        int finishY = Math.min(endY, result[0].length);

        // The endpoint-aligned factor divides by zero when the target size is 0.
        double scaleFactorX = (double)originalWidth / (double)targetWidth;
        double scaleFactorY = (double)originalHeight / (double)targetHeight;

        for (int j = finishY - 1; j >= beginY; j--) {

            double v = (double)j * scaleFactorY;
            int floorY = (int)v;
            int firstY = floorY;
            double fracY = v - (double)floorY;

            for (int i = beginX; i < finishX; i++) {

                double u = (double)i * scaleFactorX;
                int floorX = (int)u;
                int firstX = floorX;
                double fracX = u - (double)floorX;

                double sum = 0.0;

                // Iterate over the four-by-four neighborhood
                for (int m = -1; m <= 2; m++) {
                    double kernelM = cubicKernel((double)m - fracY);
                    for (int n = -1; n <= 2; n++) {
                        double kernelN = cubicKernel(fracX - (double)n);
                        int sampleX = firstX + n;
                        if (sampleX >= 0) {
                            int sampleY = firstY + m;
                            if (sampleY >= 0 && sampleX <= originalWidth && sampleY <= originalHeight) {
                                sum += sourceGrid[sampleX][sampleY] * kernelM * kernelN;
                            }
                        }
                    }
                }
                float interpolatedValue = (float)sum;
                result[i][j] = interpolatedValue;
            }
        }
        return result;
    }

    public static double[][] downsampleGrid(double[][] sourceGrid, double scaleX, double scaleY) {
        int originalWidth = sourceGrid.length - 1;
        int originalHeight = sourceGrid[0].length - 1;
        int targetWidth = (int)(scaleX * originalWidth);
        int targetHeight = (int)(scaleY * originalHeight);
        // create an array with new dimensions
        double[][] downsampledGrid = new double[targetWidth][targetHeight];
        // Compute the moving parameters
        int increaseY = targetWidth - 1;
        int increaseX = targetHeight - 1;
        // Example: source length 11 (originalWidth 10) to 5 columns gives xstep 10/4 = 2.5.
        float xstep = (float)originalWidth / increaseY;
        float ystep = (float)originalHeight / increaseX;
        // Every row and column of the result is written.
        for (int j = increaseX; j >= 0; j--) {
            for (int i = 0; i <= increaseY; i++) {
                downsampledGrid[i][j] = sourceGrid[Math.round(i * xstep)][Math.round(j * ystep)];
            }
        }
        return downsampledGrid;
    }
}
