// Stand-in for MPAndroidChart's PieEntry, written from the app's calls: one slice value; its label
// or data (the app passes either) is not drawn, so it is not kept.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(0f, value);
    }
}
