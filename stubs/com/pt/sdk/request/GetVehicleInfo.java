/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

/**
 * Asks the tracker for the VIN it read from the vehicle.
 */
public class GetVehicleInfo extends BaseRequest {
    public GetVehicleInfo() {
        super("GetVehicleInfo");
    }
}
