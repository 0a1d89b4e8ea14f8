/*
 * Both methods choose the animation API by platform level. From Android 14 they use the
 * per-activity override with an open or close type. Before that they use the pending transition,
 * which has no such type, so the two methods then behave alike.
 */
package utils;

import android.app.Activity;
import android.os.Build;

/**
 * Screen change animations: opening a screen and closing one.
 */
public class ActivityTransitionHelper {

    public static void applyTransition(Activity activity, int enterAnim, int exitAnim) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * On Android 14 and later, the close type applies these animations when returning from this
     * activity.
     */
    public static void applyCloseTransition(Activity activity, int enterAnim, int exitAnim) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
