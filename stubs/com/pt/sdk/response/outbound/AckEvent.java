/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.BaseResponse;

/**
 * Acknowledges a telemetry event by its sequence number and time, so the tracker can drop it.
 */
public class AckEvent extends BaseResponse {
    public AckEvent(int status, String seq, String date) {
        super(BaseRequest.Type.EVENT.value(), status);
        mValues.put(Key.SEQ.name(), seq);
        mValues.put(Key.DATE.name(), date);
    }
}
