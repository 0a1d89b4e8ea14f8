/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

/**
 * Telemetry header of an event: its time and whether the values come from an OBD-II bus.
 */
public class TelemetryParam {

    public static class Obd2 {
        public final boolean isAvailable;

        Obd2(boolean isAvailable) {
            this.isAvailable = isAvailable;
        }
    }

    public final DateTimeParam mDateTime;
    public final Obd2 obd2;

    public TelemetryParam(String date, String obd2) {
        mDateTime = new DateTimeParam(date);
        this.obd2 = new Obd2("1".equals(obd2));
    }
}
