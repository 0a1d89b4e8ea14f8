// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting, 2.x API), which no
// registry here serves: one bar's value at an x index. The object a caller ties to a bar is
// handed back only on selection, which the stand-in charts do not have, so it is not kept.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex, Object data) {
        super(val, xIndex);
    }
}
