// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting, 2.x API), which no
// registry here serves: the line data sets of a line chart and its x-value strings.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
