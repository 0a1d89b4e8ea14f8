package com.sollaria.eldblelib;

import android.util.Log;

/**
 * Receives the result of a DTC description lookup: a status text and the descriptions. The base
 * implementation logs them.
 */
public class EldDtcCallback {

    public void onDtcDetected(String dtcType, String descriptions) {
        Log.d("EldDtcCallback", dtcType + " " + descriptions);
    }
}
