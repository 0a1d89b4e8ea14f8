/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.BaseResponse;

/**
 * Acknowledges an SPN event by its identifier.
 */
public class AckSPNEvent extends BaseResponse {
    public AckSPNEvent(int status, String sen) {
        super(BaseRequest.Type.SPN_EVENT.value(), status);
        mValues.put(Key.SEN.name(), sen);
    }
}
