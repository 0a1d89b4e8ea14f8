/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

import java.util.ArrayList;

/**
 * Trouble codes of one bus, with the malfunction indicator lamp state.
 */
public class DTCParam {

    public enum BusType {
        UNKNOWN, J1708, J1939, OBD_II
    }

    public final boolean mil;
    public final BusType busType;
    public final ArrayList<String> codes;

    public DTCParam(boolean mil, BusType busType, ArrayList<String> codes) {
        this.mil = mil;
        this.busType = busType;
        this.codes = codes;
    }
}
