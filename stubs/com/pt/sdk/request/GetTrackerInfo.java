/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

/**
 * Asks the tracker for its serial number, product and firmware version.
 */
public class GetTrackerInfo extends BaseRequest {
    public GetTrackerInfo() {
        super("GetTrackerInfo");
    }
}
