// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting, 2.x API), which no
// registry here serves: turns a chart value into the text the chart draws for it.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
