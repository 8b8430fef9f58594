// Stand-in for MPAndroidChart's Chart, written from the app's calls: keeps what the app hands it, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private Highlight[] highlighted;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
    }

    public T getData() {
        return data;
    }

    // Nothing is drawn or cached from the data, so there is nothing to recalculate.
    public void notifyDataSetChanged() {
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    // Styling only: nothing is drawn, so there is nothing to keep; nor touched, so nothing is
    // ever selected.
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void setDescription(Description description) {
    }

    public void setNoDataText(String text) {
    }

    public void setNoDataTextColor(int color) {
    }

    public void setDrawMarkers(boolean enabled) {
    }

    /** A highlight with no entry at its x clears the highlight. */
    public void highlightValue(Highlight high, boolean callListener) {
        boolean found = high != null && data != null && data.getEntryForHighlight(high) != null;
        highlighted = found ? new Highlight[]{high} : null;
    }

    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }
}
