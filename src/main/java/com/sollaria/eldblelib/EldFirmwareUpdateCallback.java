package com.sollaria.eldblelib;

import android.util.Log;

/**
 * Receives the "Status: ..." texts of a firmware update. The base implementation logs them.
 */
public class EldFirmwareUpdateCallback {

    public void onUpdateNotification(String message) {
        Log.d("EldFirmwareUpdate", message);
    }
}
