package beltarix.biomech.Model.cyclestats.cycle;

import beltarix.biomech.Model.acquisition.TrajectoryAnalyzer;

public class AngleCalc {
    /**
     * Angle between the lines held in TrajectoryAnalyzer.result, built from the two stored signed
     * angles in degrees.
     */
    public static double computeAngle(){
        double retValue = 0.0;
        // When both signed angles share a sign the angle is their difference, otherwise the sum of
        // their magnitudes; 30 and -20 give 50.
        if( (TrajectoryAnalyzer.result.coefficientsA.signedAngle < 0.0 && TrajectoryAnalyzer.result.coefficientsB.signedAngle < 0.0) || (TrajectoryAnalyzer.result.coefficientsA.signedAngle > 0.0 && TrajectoryAnalyzer.result.coefficientsB.signedAngle > 0.0))    retValue = Math.abs(TrajectoryAnalyzer.result.coefficientsA.signedAngle - TrajectoryAnalyzer.result.coefficientsB.signedAngle);
        else retValue =  Math.abs(TrajectoryAnalyzer.result.coefficientsA.signedAngle) + Math.abs(TrajectoryAnalyzer.result.coefficientsB.signedAngle);
        if(Math.abs(retValue) > 90.0 ) retValue = 180.0 - retValue;
        return (retValue);
    }
}
