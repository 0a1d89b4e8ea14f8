/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

import java.util.Map;

/**
 * Result of clearing the stored events.
 */
public class ClearStoredEventsResponse extends BaseResponse {
    public ClearStoredEventsResponse(Map<String, String> values) {
        super("ClearStoredEvents");
        mValues.putAll(values);
    }
}
