/*
 * Four double values named as line-fit results, all zeroed by the package-private constructor.
 */
package beltarix.biomech.Model.cyclestats.cycle;

public class Coefficients {
    double slope, intercept, angle, signedAngle;

    Coefficients(){
        slope = 0.0;
        intercept = 0.0;
        angle = 0.0;
        signedAngle = 0.0;
    }
}
