/*
 * Stand-in for com.garmin.android.fleet.api.NavigationSearchResultCode of the Garmin fleet
 * device API, which no public registry serves. Written from the calls the app makes.
 */
package com.garmin.android.fleet.api;

/**
 * Result codes of a nearest-address search broadcast; getValue is the code the ordered
 * broadcast returns.
 */
public enum NavigationSearchResultCode {
    RESULT_OK(0),
    RESULT_ERROR(1),
    RESULT_NOT_FOUND(2);

    private final int value;

    NavigationSearchResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
