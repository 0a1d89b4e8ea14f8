/*
 * Centres the drawable on the vertical middle of the text. getSize widens the line's metrics so
 * the whole drawable fits around that middle, and draw shifts the drawable to the same middle.
 * Both work out the middle from the paint's metrics the same way, so a change to one must be
 * matched in the other.
 */
package apollo.hos.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a line of text, centred on the text's height instead of sitting on the baseline.
 */
public class CustomCenteringImageSpan extends ImageSpan {

    public CustomCenteringImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        int height = drawable.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            int textHeight = textMetrics.descent - textMetrics.ascent;
            int center = textMetrics.ascent + textHeight / 2;
            // Example: ascent -20 and descent 5 give textHeight 25 and center -8. A drawable 40
            // high then gives ascent min(-20, -28) = -28 and descent max(5, 12) = 12.
            fm.ascent = Math.min(textMetrics.ascent, center - height / 2);
            fm.descent = Math.max(textMetrics.descent, center + height / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The reported width is the right edge of the bounds, which equals the drawable's width
        // only when its bounds start at left 0.
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
        int center = y + textMetrics.ascent + (textMetrics.descent - textMetrics.ascent) / 2;
        canvas.save();
        // Here y is the baseline, so the centre is placed in the same baseline-relative way
        // getSize used.
        canvas.translate(x, center - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
