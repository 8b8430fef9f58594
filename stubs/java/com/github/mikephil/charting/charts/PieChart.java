// Stand-in for MPAndroidChart's PieChart, written from the app's calls: keeps what the app hands it, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Styling only: nothing is drawn, so there is nothing to keep.
    public void setCenterTextSize(float size) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setRotationEnabled(boolean enabled) {
    }
}
