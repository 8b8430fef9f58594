package beltarix.biomech.Model.cyclestats.cycle;

public class LineMath {
    /**
     * Returns {angle from vertical in degrees, slope, intercept}; a vertical segment gives slope 0
     * and x1 in the intercept slot.
     */
    public static double[] lineAngleParams(double x1, double y1, double x2, double y2) {
        double slope;
        double radians;
        double offset;
        if (x2 != x1) {
            slope = (y2 - y1) / (x2 - x1);
            offset = y1 - slope * x1;
        } else {
            slope = 0.0f;
            offset = x1;
        }
        radians = Math.atan(slope);
        double angle = radians * 57.29577951308232;
        double[] result = new double[3];
        // A 45° line and a -45° line both give 45.
        if (angle > 0.0f) {
            result[0] =  90.0f - angle;
            result[1] = slope;
            result[2] = offset;
        } else {
            result[0] = angle + 90.0f;
            result[1] = slope;
            result[2] = offset;
        }
        return result;
    }

    /**
     * A vertical segment is given slope 0 and intercept = x1, so it cannot be told apart from a
     * horizontal line by slope alone.
     */
    public static Coefficients fitLine(double x1, double y1, double x2, double y2) {
        Coefficients coefficients = new Coefficients();

        if (x2 != x1) {
            coefficients.slope = (y2 - y1) / (x2 - x1);
            coefficients.intercept = y1 - coefficients.slope * x1;
        } else {
            coefficients.slope = 0.0;
            coefficients.intercept = x1;
        }
        coefficients.angle = (360.0 / (6.283185307179586)) * Math.atan(coefficients.slope);
        // signedAngle stays in the range -90..90; only angle is shifted for negative slopes, so
        // -30 becomes 210.
        coefficients.signedAngle = coefficients.angle;

        if (coefficients.angle < 0.0) {
            coefficients.angle = 180.0 - coefficients.angle;
        }
        return coefficients;
    }
}
