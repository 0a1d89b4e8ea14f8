/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

/**
 * The diagnostic trouble codes the tracker read from the vehicle.
 */
public class VehicleDiagTroubleCode {
    public final DTCParam mDtc;

    public VehicleDiagTroubleCode(DTCParam dtc) {
        mDtc = dtc;
    }
}
