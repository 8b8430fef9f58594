/*
 * Evaluates a fifth-degree polynomial in x whose six coefficients a0 to a5 are picked by a mode
 * string, and clamps negative results to zero. The coefficients are instance fields, so a call
 * with a listed mode overwrites them for good. A later call with an unlisted mode then reuses
 * whatever was last set; on a fresh instance that is the field defaults.
 */
package app.device;

public class CurveModel {

    /**
     * These defaults stay in use until a listed mode replaces them. With x = 10 they give -15 + 35
     * - 0.5 + 0.1 + 0.005 = 19.605, while x = 4 comes out near -1.07 and is clamped to 0.
     */
    public double a0 = -15;
    public double a1 = 3.5;
    public double a2 = -0.005;
    public double a3 = 0.0001;
    public double a4 = 0.0000005;
    public double a5 = 0;

    public double computeCurveValue(String mode, int x) {
        // This square is reused to build x^3, x^4 and x^5 in the sum below.
        double xSquared = x * x;
        // Each if is tested on its own, but the mode strings are distinct, so at most one block
        // runs. A null mode throws NullPointerException here.
        if (mode.equals("LA044_FLEX_A")) {
            a0 = 0;
            a1 = 1;
            a2 = 0.018;
            a3 = 0.0006;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_FLEX_T")) {
            a0 = 0;
            a1 = 1;
            a2 = 0.018;
            a3 = 0.0006;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_40X40_A")) {
            a0 = 0;
            a1 = 1.3;
            a2 = 0;
            a3 = 0;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_40X40_B")) {
            a0 = 0;
            a1 = 1;
            a2 = 0;
            a3 = 0;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_H330_18")) {
            a0 = 0;
            a1 = 2.5;
            a2 = 0;
            a3 = 0;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_H560_18")) {
            a0 = 4;
            a1 = 1;
            a2 = -0.001;
            a3 = 0.0001;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_HARD_A")) {
            a0 = 4;
            a1 = 1;
            a2 = -0.001;
            a3 = 0.00025;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_HARD_B")) {
            a0 = 4;
            a1 = 1;
            a2 = -0.001;
            a3 = 0.00035;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_H330_19")) {
            a0 = 0;
            a1 = 5;
            a2 = 0;
            a3 = 0;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_H390_19")) {
            a0 = 0;
            a1 = 3.3;
            a2 = 0;
            a3 = 0;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_H470_19")) {
            a0 = 4;
            a1 = 2.7;
            a2 = -0.001;
            a3 = 0.0001;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_H560_19")) {
            a0 = 4;
            a1 = 2;
            a2 = -0.001;
            a3 = 0.0001;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_F390_19")) {
            a0 = 0;
            a1 = 1;
            a2 = 0.018;
            a3 = 0.0006;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_F470_19")) {
            a0 = 0;
            a1 = 1;
            a2 = 0.018;
            a3 = 0.0006;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_F820_20")) {
            a0 = 0;
            a1 = 0.9;
            a2 = 0.002;
            a3 = 0.0001;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_F820_V2")) {
            a0 = 0;
            a1 = 0.9;
            a2 = -0.003;
            a3 = 0.00005;
            a4 = 0;
            a5 = 0;
        }
        if (mode.equals("LA044_H820_20")) {
            a0 = 0;
            a1 = 1.2;
            a2 = 0.002;
            a3 = 0.00005;
            a4 = 0;
            a5 = 0;
        }
        // Adds up a5 x^5 + a4 x^4 + a3 x^3 + a2 x^2 + a1 x + a0. For LA044_FLEX_A with x = 10 this
        // is 10 + 0.018*100 + 0.0006*1000 = 12.4.
        double y1 = a5 * xSquared * xSquared * x + a4 * xSquared * xSquared + a3 * xSquared * x + a2 * xSquared + a1 * x + a0;
        // Negative sums, such as the default curve's -15 at x = 0, are returned as 0, so the
        // result is never below zero.
        if (y1 < 0)
            y1 = 0;
        return y1;
    }

}
