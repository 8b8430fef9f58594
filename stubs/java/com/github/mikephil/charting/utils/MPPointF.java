// Stand-in for MPAndroidChart's MPPointF, written from the app's calls: only an icon offset the
// stand-in charts don't draw.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public MPPointF(float x, float y) {
    }
}
