/*
 * Plain enum with no numeric codes; each constant is known only by its name.
 */
package com.sollaria.eldblelib;

/**
 * Result of an EldManager call.
 */
public enum EldBleError {
    SUCCESS,
    ELD_CONNECTED,
    ELD_NOT_CONNECTED,
    BLUETOOTH_NOT_ENABLED,
    BLE_WRITE_ERROR,
    INVALID_LENGTH,
    INVALID_VALUE,
    RECORD_OUT_OF_RANGE,
    OTHER_ERROR
}
