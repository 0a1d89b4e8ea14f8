/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

/**
 * Event time as the tracker sends it, "yyyyMMddHHmmss" in UTC. The app takes it from an event's
 * telemetry header but reads nothing of it.
 */
public class DateTimeParam {

    DateTimeParam(String text) {
    }
}
