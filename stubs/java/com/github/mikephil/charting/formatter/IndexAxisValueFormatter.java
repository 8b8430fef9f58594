// Stand-in for MPAndroidChart's IndexAxisValueFormatter, written from the app's calls: the label at an axis index.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value) {
        // Here 1.6 gives label 2; MPAndroidChart gives "".
        int index = Math.round(value);
        return index < 0 || index >= values.length || values[index] == null ? "" : values[index];
    }
}
