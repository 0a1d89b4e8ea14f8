// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting, 2.x API), which no registry
// here serves: a value axis (left or right) with its label count and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {
    private ValueFormatter valueFormatter;
    private int labelCount = 6;

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    /** Number of labels drawn from the bottom to the top of the axis (at least 2). */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        return new DecimalFormat("###,###,##0.#").format(value);
    }
}
