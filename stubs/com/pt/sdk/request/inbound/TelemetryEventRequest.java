/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.TelemetryParam;

import java.util.Map;

/**
 * A live or periodic telemetry event pushed by the tracker; it must be acknowledged with
 * AckEvent.
 */
public class TelemetryEventRequest extends BaseRequest {
    public final TelemetryParam mTm;

    public TelemetryEventRequest(Map<String, String> values) {
        super(Type.EVENT.value());
        mValues.putAll(values);
        mTm = new TelemetryParam(getValue(Key.DATE), getValue(Key.OBD2));
    }
}
