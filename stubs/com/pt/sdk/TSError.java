/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

/**
 * An SDK failure with its cause.
 */
public class TSError {
    public final String mCause;

    public TSError(String cause) {
        mCause = cause;
    }
}
