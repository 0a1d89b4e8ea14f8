// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, 2.x API), which no
// registry here serves: whether the chart draws the key of its data sets (colour and label).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
