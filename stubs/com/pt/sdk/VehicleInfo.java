/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

/**
 * Vehicle identification the tracker read from the bus.
 */
public class VehicleInfo {
    public final String VIN;

    public VehicleInfo(String vin) {
        VIN = vin;
    }
}
