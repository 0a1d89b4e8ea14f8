package com.sollaria.eldblelib;

/**
 * Optional data the ELD sends once enabled with "ENABLE,<value>" (and stops with "DISABLE").
 */
public enum EldParameterTypes {
    FUEL_DATA(0), DTC_DATA(1), WIFI(2);

    private final int value;

    EldParameterTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
