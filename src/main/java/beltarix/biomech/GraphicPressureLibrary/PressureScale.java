/*
 * Holds one package-wide, mutable scale value that createLabels halves.
 */
package beltarix.biomech.GraphicPressureLibrary;

class PressureScale {
    static double scale = 1000;
}
