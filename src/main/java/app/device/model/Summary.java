/*
 * Holds mean, variance, min and max, each starting at zero.
 */
package app.device.model;

class Summary {
    double mean = 0;
    double variance = 0;
    double min = 0;
    double max = 0;
}
