// Stand-in for MPAndroidChart's Description, written from the app's calls.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    // Styling only: nothing is drawn, so there is nothing to keep.
    public void setText(String text) {
    }
}
