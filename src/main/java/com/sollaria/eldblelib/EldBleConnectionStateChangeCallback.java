package com.sollaria.eldblelib;

/**
 * Receives the BluetoothProfile state of the ELD link on each change.
 */
public interface EldBleConnectionStateChangeCallback {

    void onConnectionStateChange(int newState);
}
