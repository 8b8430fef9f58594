package app.device.model;

/**
 * Rotates a grid indexed [x][y] about its centre by an angle in degrees, each destination cell
 * being mapped back into the source (inverse rotation); only source cells inside the box count.
 * Box versions of the platform's MatrixRotator.
 */
public class CropUtils {

    private static boolean isInside(Box box, int x, int y) {
        return x >= box.minX && x < box.maxX && y >= box.minY && y < box.maxY;
    }

    /**
     * Nearest source cell; zero or negative source values leave the destination at 0. The box is
     * widened by one on the max side so its last row and column are still sampled.
     */
    public static double[][] rotatePreview(double[][] src, Box box, double angle) {
        double[][] dest = new double[src.length][src[0].length];
        double radAngle = 0.017453292519943 * angle * -1.0;
        double sin = Math.sin(radAngle);
        double cos = Math.cos(radAngle);
        Box bound = new Box(box.minX, box.minY, box.maxX + 1, box.maxY + 1);
        for (int i = 1; i < dest[0].length - 1; i++) {
            double m_x1 = i - dest[0].length * 0.5;
            double x11 = dest.length * 0.5 - m_x1 * sin;
            double y11 = dest[0].length * 0.5 + m_x1 * cos;
            for (int j = 1; j < dest.length - 1; j++) {
                double m_x = j - src.length * 0.5;
                int x = (int) (x11 + m_x * cos);
                int y = (int) (y11 + m_x * sin);
                if (isInside(bound, x, y) && src[x][y] > 0) {
                    dest[j][i] = src[x][y];
                }
            }
        }
        return dest;
    }

    /**
     * Bilinear blend of the four neighbouring source cells. The result is one cell smaller per
     * axis than the source, so the x + 1 and y + 1 reads stay in range; the box is widened by one
     * on every side.
     */
    public static double[][] rotate(double[][] src, Box box, double angle) {
        double[][] dest = new double[src.length - 1][src[0].length - 1];
        double radAngle = 0.017453292519943 * angle * -1.0;
        double sin = Math.sin(radAngle);
        double cos = Math.cos(radAngle);
        Box bound = new Box(box.minX - 1, box.minY - 1, box.maxX + 1, box.maxY + 1);
        for (int i = 1; i < dest[0].length - 1; i++) {
            double m_x1 = i - dest[0].length * 0.5;
            double x11 = dest.length * 0.5 - m_x1 * sin;
            double y11 = dest[0].length * 0.5 + m_x1 * cos;
            for (int j = 1; j < dest.length - 1; j++) {
                double m_x = j - dest.length * 0.5;
                double x = x11 + m_x * cos;
                double y = y11 + m_x * sin;
                int x1 = (int) x;
                int y1 = (int) y;
                if (isInside(bound, x1, y1)) {
                    double xw = x - x1;
                    double yw = y - y1;
                    dest[j][i] = (float) ((src[x1][y1] * (1.0 - yw) + src[x1][y1 + 1] * yw) * (1.0 - xw)
                            + (src[x1 + 1][y1] * (1.0 - yw) + src[x1 + 1][y1 + 1] * yw) * xw);
                }
            }
        }
        return dest;
    }
}
