// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting, 2.x API), which no registry
// here serves: one value of a data set, at an x index into the chart data's x-value strings.
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
