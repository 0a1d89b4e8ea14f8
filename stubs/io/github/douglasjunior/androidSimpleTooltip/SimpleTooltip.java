// Stand-in for android-simple-tooltip (io.github.douglasjunior.androidSimpleTooltip), which no
// registry here serves: a popup with the given text, placed above (Gravity.TOP) or below the
// anchor view and centred on it, dimming the screen behind it unless the overlay is transparent,
// and closed by a touch anywhere.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final Context context;
    private final View anchorView;
    private final CharSequence text;
    private final int gravity;
    private final boolean animated;
    private final boolean transparentOverlay;
    private PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        text = builder.text;
        gravity = builder.gravity;
        animated = builder.animated;
        transparentOverlay = builder.transparentOverlay;
    }

    /** Shows the tooltip once the anchor is in a window. */
    public void show() {
        if (anchorView.getWindowToken() != null) {
            showNow();
        } else {
            anchorView.post(() -> {
                if (anchorView.getWindowToken() != null) {
                    showNow();
                }
            });
        }
    }

    private void showNow() {
        int pad = dp(8);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.rgb(30, 30, 30));
        bg.setCornerRadius(dp(6));
        textView.setBackground(bg);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        textView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * pad, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = textView.getMeasuredWidth();
        int h = textView.getMeasuredHeight();

        // The popup holds only the text bubble, while android-simple-tooltip by default also draws
        // an arrow pointing at the anchor; this stub never draws one.
        popup = new PopupWindow(textView, w, h, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(animated ? android.R.style.Animation_Dialog : 0);
        textView.setOnClickListener(v -> dismiss());

        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);
        int x = loc[0] + anchorView.getWidth() / 2 - w / 2;
        x = Math.max(0, Math.min(x, screenWidth - w));
        int y = gravity == Gravity.TOP ? loc[1] - h : loc[1] + anchorView.getHeight();
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);

        if (!transparentOverlay) {
            View container = popup.getContentView().getRootView();
            if (container.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                p.dimAmount = 0.3f;
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(container, p);
            }
        }
    }

    /**
     * This is private here, whereas the library's SimpleTooltip offers a public dismiss(), so
     * callers of this stub can close the tooltip only by a touch.
     */
    private void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private boolean transparentOverlay = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Gravity.TOP places the tooltip above the anchor; any other value, below it. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public SimpleTooltip build() {
            if (anchorView == null) {
                throw new IllegalArgumentException("Anchor view not specified.");
            }
            return new SimpleTooltip(this);
        }
    }
}
