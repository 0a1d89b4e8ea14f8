/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;

import java.util.Map;

/**
 * An SPN event pushed by the tracker; mSen identifies it for the AckSPNEvent answer.
 */
public class SPNEventRequest extends BaseRequest {
    public final String mSen;

    public SPNEventRequest(Map<String, String> values) {
        super(Type.SPN_EVENT.value());
        mValues.putAll(values);
        mSen = getValue(Key.SEN);
    }
}
