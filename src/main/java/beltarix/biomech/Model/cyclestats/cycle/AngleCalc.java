package beltarix.biomech.Model.cyclestats.cycle;

import beltarix.biomech.Model.acquisition.TrajectoryAnalyzer;

public class AngleCalc {
    /**
     * Angle between the lines held in TrajectoryAnalyzer.result, built from the two stored delta
     * values in degrees.
     */
    public static double computeAngle(){
        double retValue = 0.0;
        // When both deltas have the same sign the angle is their difference, otherwise the sum of
        // their magnitudes; 30 and -20 give 50.
        if( (TrajectoryAnalyzer.result.coefficientsA.delta < 0.0 && TrajectoryAnalyzer.result.coefficientsB.delta < 0.0) || (TrajectoryAnalyzer.result.coefficientsA.delta > 0.0 && TrajectoryAnalyzer.result.coefficientsB.delta > 0.0))    retValue = Math.abs(TrajectoryAnalyzer.result.coefficientsA.delta - TrajectoryAnalyzer.result.coefficientsB.delta);
        else retValue =  Math.abs(TrajectoryAnalyzer.result.coefficientsA.delta) + Math.abs(TrajectoryAnalyzer.result.coefficientsB.delta);
        if(Math.abs(retValue) > 90.0 ) retValue = 180.0 - retValue;
        return (retValue);
    }
}
