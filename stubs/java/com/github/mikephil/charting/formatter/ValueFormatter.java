// Stand-in for MPAndroidChart's ValueFormatter, written from the app's calls: turns a value into its shown text.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
