/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

import java.util.Map;

/**
 * Result of asking for the stored events.
 */
public class RetrieveStoredEventsResponse extends BaseResponse {
    public RetrieveStoredEventsResponse(Map<String, String> values) {
        super("RetrieveStoredEvents");
        mValues.putAll(values);
    }
}
