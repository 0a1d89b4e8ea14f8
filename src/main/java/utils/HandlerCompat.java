package utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Handlers bound to the main thread.
 */
public class HandlerCompat {

    public static Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
