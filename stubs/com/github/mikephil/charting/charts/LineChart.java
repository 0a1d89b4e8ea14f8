// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, 2.x API), which no
// registry here serves: draws each line data set as straight segments joining its entries in
// x-index order, in the set's colour and line width.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = new ArrayList<>(set.getYVals());
            Collections.sort(entries, (a, b) -> Integer.compare(a.getXIndex(), b.getXIndex()));
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(dp(set.getLineWidth()));
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xPixel(e.getXIndex());
                float y = yPixel(e.getVal());
                if (i > 0) {
                    Entry prev = entries.get(i - 1);
                    canvas.drawLine(xPixel(prev.getXIndex()), yPixel(prev.getVal()), x, y, paint);
                }
                drawValue(canvas, set, e, x, y);
            }
        }
    }
}
