package com.sollaria.eldblelib;

/**
 * State of a fuel-efficiency indicator in a fuel record: 0 off, 1 on, anything else invalid.
 */
public enum EldFuelIndicatorStates {
    OFF, ON, INVALID;

    public static EldFuelIndicatorStates fromInteger(int value) {
        switch (value) {
            case 0:
                return OFF;
            case 1:
                return ON;
            default:
                return INVALID;
        }
    }
}
