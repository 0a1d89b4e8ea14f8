// Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting, 2.x API), which
// no registry here serves: a chart with an x axis of x-value strings and left and right value
// axes. It lays out the plot area, draws the grid background, grid lines and axis labels, and
// maps x indexes and values to pixels for BarChart and LineChart. It has no zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;

    /** The plot area, in pixels, and the value range it shows. */
    protected final RectF mContent = new RectF();
    protected float mYMin, mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The stand-in never zooms, with or without pinch, so there is nothing to switch. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** Number of x positions the plot is split into. */
    protected int xCount() {
        int n = mData.getXVals().size();
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                n = Math.max(n, e.getXIndex() + 1);
            }
        }
        return Math.max(n, 1);
    }

    /** Pixel x of the centre of an x index. */
    protected float xPixel(float xIndex) {
        return mContent.left + (xIndex + 0.5f) * mContent.width() / xCount();
    }

    /** Pixel y of a value, scaled by the animation phase. */
    protected float yPixel(float value) {
        float range = mYMax - mYMin;
        if (range <= 0f) {
            range = 1f;
        }
        return mContent.bottom - (value * mPhaseY - mYMin) / range * mContent.height();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setColor(Color.BLACK);

        // value range: from 0 (or the lowest value below it) to the highest value plus 10%
        mYMin = Math.min(0f, mData.getYMin());
        mYMax = Math.max(0f, mData.getYMax());
        mYMax += (mYMax - mYMin) * 0.1f;
        if (mYMax == mYMin) {
            mYMax = mYMin + 1f;
        }

        label.setTextSize(dp(axisLeft.getTextSize()));
        float leftWidth = label.measureText(axisLeft.getFormattedLabel(mYMax)) + dp(8f);
        label.setTextSize(dp(axisRight.getTextSize()));
        float rightWidth = label.measureText(axisRight.getFormattedLabel(mYMax)) + dp(8f);
        label.setTextSize(dp(xAxis.getTextSize()));
        float xLabelHeight = label.getTextSize() + dp(6f);
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mContent.set(leftWidth, dp(10f) + (xBottom ? 0f : xLabelHeight), getWidth() - rightWidth,
                getHeight() - dp(10f) - legendHeight() - (xBottom ? xLabelHeight : 0f));
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            Paint bg = new Paint();
            bg.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, bg);
        }

        Paint grid = new Paint();
        grid.setColor(Color.GRAY);
        grid.setStrokeWidth(dp(0.5f));

        // x axis line, grid lines and labels (empty labels, and labels that would crowd the one
        // before, are skipped)
        float axisY = xBottom ? mContent.bottom : mContent.top;
        canvas.drawLine(mContent.left, axisY, mContent.right, axisY, grid);
        List<String> xVals = mData.getXVals();
        label.setTextSize(dp(xAxis.getTextSize()));
        label.setTextAlign(Paint.Align.CENTER);
        float space = xAxis.getSpaceBetweenLabels() * label.measureText("A");
        float lastRight = -Float.MAX_VALUE;
        for (int i = 0; i < xVals.size(); i++) {
            float x = xPixel(i);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mContent.top, x, mContent.bottom, grid);
            }
            String text = xVals.get(i) != null ? xVals.get(i) : "";
            if (text.length() == 0) {
                continue;
            }
            float w = label.measureText(text);
            if (x - w / 2f >= lastRight + space) {
                float y = xBottom ? mContent.bottom + label.getTextSize() + dp(2f) : mContent.top - dp(4f);
                canvas.drawText(text, x, y, label);
                lastRight = x + w / 2f;
            }
        }

        // left and right value axes
        drawYAxis(canvas, axisLeft, mContent.left, Paint.Align.RIGHT, -dp(4f), grid, label);
        drawYAxis(canvas, axisRight, mContent.right, Paint.Align.LEFT, dp(4f), grid, label);

        drawData(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float axisX, Paint.Align align, float offset, Paint grid, Paint label) {
        canvas.drawLine(axisX, mContent.top, axisX, mContent.bottom, grid);
        label.setTextSize(dp(axis.getTextSize()));
        label.setTextAlign(align);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = mYMin + (mYMax - mYMin) * i / (count - 1);
            float y = mContent.bottom - mContent.height() * i / (count - 1);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(mContent.left, y, mContent.right, y, grid);
            }
            canvas.drawText(axis.getFormattedLabel(value), axisX + offset, y + label.getTextSize() / 3f, label);
        }
    }

    /** Draws the bars or lines inside mContent. */
    protected abstract void drawData(Canvas canvas);

    /** Writes an entry's formatted value just above the given point, if its set draws values. */
    protected void drawValue(Canvas canvas, DataSet<? extends Entry> set, Entry e, float x, float y) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(set.getValueTextColor());
        p.setTextSize(dp(set.getValueTextSize()));
        p.setTextAlign(Paint.Align.CENTER);
        if (set.getValueTypeface() != null) {
            p.setTypeface(set.getValueTypeface());
        }
        canvas.drawText(set.getFormattedValue(e.getVal()), x, y - dp(3f), p);
    }
}
