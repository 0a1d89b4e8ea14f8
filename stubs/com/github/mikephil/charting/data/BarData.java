// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting, 2.x API), which no
// registry here serves: the bar data sets of a bar chart and the x-value strings under the bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
