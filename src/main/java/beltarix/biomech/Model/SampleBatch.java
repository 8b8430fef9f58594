/*
 * Holds a Vector of sample arrays with a validity flag and a label; the constructor stores the
 * given references without copying.
 */
package beltarix.biomech.Model;

import java.util.Vector;

public class SampleBatch {
    public Vector<double[]> samples;
    public boolean valid;
    public String label;

    public SampleBatch(Vector<double[]> samples, boolean valid, String label) {
        this.samples = samples;
        this.valid = valid;
        this.label = label;
    }
}
