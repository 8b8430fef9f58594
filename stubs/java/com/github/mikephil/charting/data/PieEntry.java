// Stand-in for MPAndroidChart's PieEntry, written from the app's calls: one slice value with its label or data.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String label;
    private final Object data;

    public PieEntry(float value, Object data) {
        super(0f, value);
        this.label = null;
        this.data = data;
    }

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
        this.data = null;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }

    public Object getData() {
        return data;
    }
}
