// Stand-in for MPAndroidChart's ValueFormatter, written from the app's calls: the type of the
// formatters the app hands its charts, which draw no text.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
}
