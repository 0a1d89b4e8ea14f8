/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.ws.TrackerInfo;

import java.util.Map;

/**
 * Identity of the tracker: SN, PRODUCT and MVI (firmware version); trackers that read the VIN
 * themselves add VIN.
 */
public class GetTrackerInfoResponse extends BaseResponse {
    public final TrackerInfo mTi;

    public GetTrackerInfoResponse(Map<String, String> values) {
        super("GetTrackerInfo");
        mValues.putAll(values);
        mTi = new TrackerInfo(getValue(Key.SN), getValue(Key.PRODUCT), getValue(Key.MVI));
    }
}
