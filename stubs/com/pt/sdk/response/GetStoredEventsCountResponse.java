/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

import java.util.Map;

/**
 * Number of events the tracker holds.
 */
public class GetStoredEventsCountResponse extends BaseResponse {
    public GetStoredEventsCountResponse(Map<String, String> values) {
        super("GetStoredEventsCount");
        mValues.putAll(values);
    }
}
