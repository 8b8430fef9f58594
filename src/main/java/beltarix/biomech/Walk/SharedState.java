/*
 * Two package-visible static fields, an int and a long, both starting at zero.
 */
package beltarix.biomech.Walk;

public class SharedState {
    static int sharedInt = 0;
    static long durationSeconds = 0;

}
