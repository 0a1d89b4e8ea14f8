/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.VehicleInfo;

import java.util.Map;

/**
 * Vehicle identification read by the tracker.
 */
public class GetVehicleInfoResponse extends BaseResponse {
    public final VehicleInfo mVi;

    public GetVehicleInfoResponse(Map<String, String> values) {
        super("GetVehicleInfo");
        mValues.putAll(values);
        mVi = new VehicleInfo(getValue(Key.VIN));
    }
}
