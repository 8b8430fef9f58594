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
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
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

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    // Styling only: nothing is drawn, so there is nothing to keep.
    public void setNoDataText(String text) {
    }

    public void setNoDataTextColor(int color) {
    }

    public void setDrawMarkers(boolean enabled) {
    }

    /** A user's tap highlights with callListener true; the app's own calls pass false. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null || data == null ? null : data.getEntryForHighlight(high);
        highlighted = e == null ? null : new Highlight[]{high};
        if (callListener && selectionListener != null) {
            if (e == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, high);
            }
        }
    }

    public void highlightValues(Highlight[] highs) {
        // An empty array is stored as null here; MPAndroidChart keeps the array as given.
        highlighted = highs == null || highs.length == 0 ? null : highs;
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }
}
