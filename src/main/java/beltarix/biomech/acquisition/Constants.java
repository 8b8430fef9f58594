/*
 * Holds three fixed integer limits, set to 4, 22 and 23 when constructed.
 */
package beltarix.biomech.acquisition;

public class Constants {
    public final int smallLimit;
    public final int mediumLimit;
    public final int largeLimit;

    public Constants(){
        smallLimit = 4;
        mediumLimit = 22;
        largeLimit = 23;
    }
}
