package beltarix.biomech.Model.cyclestats.cycle;

/**
 * Four coefficients that all start at 0.0.
 */
public class Coefficients {
    double alpha, beta, gamma, delta;

    Coefficients(){
        alpha = 0.0;
        beta = 0.0;
        gamma = 0.0;
        delta = 0.0;
    }
}
