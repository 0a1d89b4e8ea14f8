/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

/**
 * Tracker settings that GetSystemVar reads.
 */
public enum SystemVar {
    PERIODIC_EVENT_GAP
}
