/*
 * A package-private holder for two float values, with no behavior of its own.
 */
package beltarix.biomech.Model.cyclestats.cycle;

class FloatPair {
    float first, second;
}
