// Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting, 2.x API), which no
// registry here serves: the pastel palette the callers colour their data sets with.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };
}
