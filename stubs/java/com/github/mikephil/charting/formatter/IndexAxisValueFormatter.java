// Stand-in for MPAndroidChart's IndexAxisValueFormatter, written from the app's calls: the axis
// labels are not drawn, so they are not kept.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {

    public IndexAxisValueFormatter(String[] values) {
    }
}
