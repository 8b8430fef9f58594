// Stand-in for MPAndroidChart's PercentFormatter, written from the app's calls.
package com.github.mikephil.charting.formatter;

public class PercentFormatter extends ValueFormatter {
}
