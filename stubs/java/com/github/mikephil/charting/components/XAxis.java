// Stand-in for MPAndroidChart's XAxis, written from the app's calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    // Styling only: nothing is drawn, so there is nothing to keep.
    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
