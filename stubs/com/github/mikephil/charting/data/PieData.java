// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting, 2.x API), which no
// registry here serves: the one data set of a pie chart and its slice labels.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
