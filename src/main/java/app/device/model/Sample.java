/*
 * Holds count, sum, their percentages, mean and max, all zeroed.
 */
package app.device.model;

class Sample {
    float count = 0;
    float countPercent = 0;
    float sum = 0;
    float sumPercent = 0;
    double mean = 0;
    double max = 0;
}
