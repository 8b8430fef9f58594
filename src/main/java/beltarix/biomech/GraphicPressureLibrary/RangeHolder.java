/*
 * Keeps four groups of four static floats; each setter replaces all four of its group at once, and
 * with no getters the values are read straight from the fields, so every reader sees the latest
 * ones.
 */
package beltarix.biomech.GraphicPressureLibrary;

public class RangeHolder {
    /**
     * Only group one is public; the other groups can be read only from within this package.
     */
    public static float groupOneA, groupOneB, groupOneC, groupOneD;
    static float groupTwoA, groupTwoB, groupTwoC, groupTwoD;
    static float groupThreeA, groupThreeB, groupThreeC, groupThreeD;
    static float groupFourA, groupFourB, groupFourC, groupFourD;

    public static void setGroupOne(float a, float b, float c, float d) {
        groupOneB = b;
        groupOneA = a;
        groupOneC = c;
        groupOneD = d;

    }

    public static void setGroupTwo(float a, float b, float c, float d) {
        groupTwoB = b;
        groupTwoA = a;
        groupTwoC = c;
        groupTwoD = d;

    }

    public static void setGroupThree(float a, float b, float c, float d) {
        groupThreeB = b;
        groupThreeA = a;
        groupThreeD = d;
        groupThreeC = c;

    }

    public static void setGroupFour(float a, float b, float c, float d) {
        groupFourB = b;
        groupFourA = a;
        groupFourD = d;
        groupFourC = c;

    }
}
