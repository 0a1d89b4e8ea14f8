// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting, 2.x API), which no
// registry here serves: one bar's value at an x index, with the object the caller ties to it.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final Object data;

    public BarEntry(float val, int xIndex, Object data) {
        super(val, xIndex);
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
