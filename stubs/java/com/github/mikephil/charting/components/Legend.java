// Stand-in for MPAndroidChart's Legend, written from the app's calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        CIRCLE
    }

    // Styling only: nothing is drawn, so there is nothing to keep.
    public void setForm(LegendForm shape) {
    }
}
