// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting, 2.x API), which no
// registry here serves: draws one bar per entry at its x index, the height of its value, in the
// data set's colours (the sets of one x index side by side), with an optional grey shadow bar
// over the full height behind each.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<BarDataSet> sets = mData.getDataSets();
        float slot = mContent.width() / xCount();
        float groupWidth = slot * 0.8f;
        float barWidth = groupWidth / Math.max(1, sets.size());
        Paint paint = new Paint();
        Paint shadow = new Paint();
        shadow.setColor(Color.rgb(215, 215, 215));
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float left = xPixel(e.getXIndex()) - groupWidth / 2f + s * barWidth;
                float right = left + barWidth;
                if (drawBarShadow) {
                    canvas.drawRect(left, mContent.top, right, mContent.bottom, shadow);
                }
                float top = yPixel(e.getVal());
                float base = yPixel(0f);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                drawValue(canvas, set, e, (left + right) / 2f, Math.min(top, base));
            }
        }
    }
}
