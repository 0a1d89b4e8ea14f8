// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting, 2.x API), which no registry
// here serves. A plain View: it keeps the data it is given and draws it with Canvas calls in
// onDraw (subclasses draw the content), writes the description text, the legend, grows the
// values in with animateY, and reports taps, long presses and flings to its gesture listener.
// It does not zoom, drag or select values.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    /** Share of each value drawn, 0 to 1, raised by animateY. */
    protected float mPhaseY = 1f;

    private final Legend legend = new Legend();
    private String description = "Description";
    private final Paint descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean descPositionSet;
    private float descX, descY;
    private OnChartGestureListener gestureListener;
    private final GestureDetector gestureDetector;
    private ValueAnimator animator;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        descPaint.setColor(Color.BLACK);
        descPaint.setTextAlign(Paint.Align.RIGHT);
        descPaint.setTextSize(dp(9f));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return gestureListener != null;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartSingleTapped(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gestureListener != null) {
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String desc) {
        description = desc != null ? desc : "";
        invalidate();
    }

    public void setDescriptionColor(int color) {
        descPaint.setColor(color);
    }

    /** Description text size in dp (6 to 16). */
    public void setDescriptionTextSize(float size) {
        descPaint.setTextSize(dp(Math.max(6f, Math.min(16f, size))));
    }

    /** Where the description text ends (its right edge and baseline), in pixels. */
    public void setDescriptionPosition(float x, float y) {
        descPositionSet = true;
        descX = x;
        descY = y;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    /** Clears the highlighted values; the stand-in highlights none, so null is all it is given. */
    public void highlightValues(Highlight[] highs) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        animateY(durationMillis, t -> t);
    }

    public void animateY(int durationMillis, Easing.EasingOption option) {
        animateY(durationMillis, Easing.getEasingFunctionFromOption(option));
    }

    private void animateY(int durationMillis, TimeInterpolator interpolator) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            mPhaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        mPhaseY = 0f;
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSets().isEmpty()) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.rgb(247, 189, 51));
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(dp(12f));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, p);
            return;
        }
        drawContent(canvas);
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
        if (description.length() > 0) {
            float x = descPositionSet ? descX : getWidth() - dp(10f);
            float y = descPositionSet ? descY : getHeight() - dp(10f);
            canvas.drawText(description, x, y, descPaint);
        }
    }

    /** Draws the data (axes, bars, lines or slices) into the view. */
    protected abstract void drawContent(Canvas canvas);

    /** Space in pixels kept at the bottom for the legend. */
    protected float legendHeight() {
        return legend.isEnabled() && mData != null ? dp(20f) : 0f;
    }

    /** One colour box and label per labelled data set, along the bottom-left edge. */
    private void drawLegend(Canvas canvas) {
        Paint box = new Paint();
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(dp(9f));
        text.setColor(Color.BLACK);
        float x = dp(5f);
        float y = getHeight() - dp(6f);
        List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
        for (DataSet<? extends Entry> set : sets) {
            if (set.getLabel() == null || set.getLabel().length() == 0) {
                continue;
            }
            box.setColor(set.getColor(0));
            canvas.drawRect(x, y - dp(8f), x + dp(8f), y, box);
            x += dp(12f);
            canvas.drawText(set.getLabel(), x, y, text);
            x += text.measureText(set.getLabel()) + dp(12f);
        }
    }
}
