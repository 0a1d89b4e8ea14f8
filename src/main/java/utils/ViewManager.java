package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Icons with a count badge, drawn from a layout into a drawable for menus and buttons.
 */
public class ViewManager {

    /**
     * The layout is inflated; its first image view shows the icon (or, without one, the layout's
     * background) and its first text view the count, hidden when 0. The result is drawn into a
     * bitmap.
     */
    public static Drawable buildCounterDrawable(int count, int iconResId, Context context, int layoutResId) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        ImageView icon = findFirst(view, ImageView.class);
        if (icon != null) {
            icon.setImageResource(iconResId);
        } else {
            view.setBackgroundResource(iconResId);
        }
        TextView counter = findFirst(view, TextView.class);
        if (counter != null) {
            if (count > 0) {
                counter.setText(String.valueOf(count));
                counter.setVisibility(View.VISIBLE);
            } else {
                counter.setVisibility(View.GONE);
            }
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(view.getMeasuredWidth(), 1);
        int height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
