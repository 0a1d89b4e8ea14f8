/*
 * Reads the app version and the device maker, model and API level when an instance is made, and
 * formats them into one line for logs.
 */
package utils;

import android.os.Build;

/**
 * The app and phone a log line comes from.
 */
public class AppInfo {
    private final String versionName = Utils.GetVersionName();
    private final int versionCode = Utils.GetVersionCode();
    private final String device = Build.MANUFACTURER + " " + Build.MODEL;
    private final int sdk = Build.VERSION.SDK_INT;

    @Override
    public String toString() {
        // The Android release is read at each call, while the other values were fixed at
        // construction.
        return "AppInfo{versionName='" + versionName + "', versionCode=" + versionCode
                + ", device='" + device + "', android=" + Build.VERSION.RELEASE + " (API " + sdk + ")}";
    }
}
