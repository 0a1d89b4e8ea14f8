// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting, 2.x API), which no
// registry here serves: the easing curves a chart animation can follow.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }

    /** The interpolator that follows the given curve. */
    public static TimeInterpolator getEasingFunctionFromOption(EasingOption option) {
        switch (option) {
            case EaseInOutQuad:
            default:
                return t -> t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
        }
    }
}
