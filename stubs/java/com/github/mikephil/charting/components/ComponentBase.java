// Stand-in for MPAndroidChart's ComponentBase, written from the app's calls.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    // Styling only: nothing is drawn, so there is nothing to keep.
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
