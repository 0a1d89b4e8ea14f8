// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, 2.x API), which no
// registry here serves: draws one slice per entry, its angle in proportion to the entry's value,
// in the data set's colours, optionally as a donut (hole, translucent ring, centre text), with
// each slice's formatted value (or percentage) written in it. It does not rotate by touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private String centerText = "";
    private boolean drawCenterText = true;
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawHole = true;
    private boolean holeTransparent;
    private int transparentCircleColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean usePercentValues;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(dp(12f));
    }

    public void setCenterText(String text) {
        centerText = text != null ? text : "";
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextPaint.setColor(color);
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float size) {
        centerTextPaint.setTextSize(dp(size));
    }

    public void setCenterTextTypeface(Typeface tf) {
        centerTextPaint.setTypeface(tf);
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** A transparent hole leaves the middle of the donut undrawn instead of white. */
    public void setHoleColorTransparent(boolean enabled) {
        holeTransparent = enabled;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the translucent ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Angle in degrees (clockwise from 3 o'clock) at which the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    /** The stand-in never rotates by touch, so there is nothing to switch. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** The stand-in has no spin to slow down after a drag, so there is nothing to set. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** Writes each slice's share of the total in percent instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = set.getYValueSum();
        float cx = getWidth() / 2f;
        float cy = (getHeight() - legendHeight()) / 2f;
        float radius = Math.min(getWidth(), getHeight() - legendHeight()) / 2f - dp(set.getSelectionShift());
        if (radius <= 0f) {
            return;
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // slices, the first at the rotation angle, clockwise; the animation phase sweeps them in.
        // With a hole, each slice is a ring segment, so the hole stays empty.
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        RectF innerOval = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);
        float angle = rotationAngle;
        float[] mids = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0f ? Math.abs(entries.get(i).getVal()) / total * 360f * mPhaseY : 0f;
            mids[i] = angle + sweep / 2f;
            float gap = Math.min(set.getSliceSpace(), sweep);
            if (sweep > 0f) {
                slicePaint.setColor(set.getColor(i));
                float start = angle + gap / 2f;
                float extent = sweep - gap;
                if (inner > 0f) {
                    Path ring = new Path();
                    ring.arcTo(oval, start, extent, true);
                    ring.arcTo(innerOval, start + extent, -extent, false);
                    ring.close();
                    canvas.drawPath(ring, slicePaint);
                } else {
                    canvas.drawArc(oval, start, extent, true, slicePaint);
                }
            }
            angle += sweep;
        }

        // donut: a translucent ring around the hole, and a white hole unless it is transparent
        if (drawHole) {
            float ringRadius = radius * transparentCircleRadius / 100f;
            if (ringRadius > inner) {
                Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                ringPaint.setColor(transparentCircleColor);
                ringPaint.setAlpha(100);
                Path ring = new Path();
                ring.setFillType(Path.FillType.EVEN_ODD);
                ring.addCircle(cx, cy, ringRadius, Path.Direction.CW);
                ring.addCircle(cx, cy, inner, Path.Direction.CW);
                canvas.drawPath(ring, ringPaint);
            }
            if (!holeTransparent) {
                Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
                hole.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, inner, hole);
            }
        }

        // values in the middle of each slice (of the ring, for a donut)
        if (set.isDrawValuesEnabled()) {
            Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(dp(set.getValueTextSize()));
            valuePaint.setTextAlign(Paint.Align.CENTER);
            if (set.getValueTypeface() != null) {
                valuePaint.setTypeface(set.getValueTypeface());
            }
            float r = (radius + inner) / 2f;
            for (int i = 0; i < entries.size(); i++) {
                float v = entries.get(i).getVal();
                String text = usePercentValues
                        ? new DecimalFormat("###,###,##0.0").format(total > 0f ? Math.abs(v) / total * 100f : 0f) + " %"
                        : set.getFormattedValue(v);
                double rad = Math.toRadians(mids[i]);
                canvas.drawText(text, cx + (float) (r * Math.cos(rad)),
                        cy + (float) (r * Math.sin(rad)) + valuePaint.getTextSize() / 3f, valuePaint);
            }
        }

        // centre text, one line per '\n'
        if (drawCenterText && centerText.length() > 0) {
            String[] lines = centerText.split("\n");
            float lineHeight = centerTextPaint.getTextSize() * 1.2f;
            float y = cy - lineHeight * (lines.length - 1) / 2f + centerTextPaint.getTextSize() / 3f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, centerTextPaint);
                y += lineHeight;
            }
        }
    }
}
