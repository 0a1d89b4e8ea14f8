/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;

import java.util.Map;

/**
 * A telemetry event the tracker stored while no phone was connected.
 */
public class StoredTelemetryEventRequest extends BaseRequest {
    public StoredTelemetryEventRequest(Map<String, String> values) {
        super(Type.STORED_EVENT.value());
        mValues.putAll(values);
    }
}
