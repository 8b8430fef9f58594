/*
 * Result of the findPeak methods: peak cell and positive-cell statistics.
 */
package app.device.model;

public class PeakResult {
    public double peakValue;
    public int peakX;
    public int peakY;
    public double total;
    public int count;
    public double mean;
}
