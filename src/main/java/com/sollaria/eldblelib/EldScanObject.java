package com.sollaria.eldblelib;

import android.bluetooth.BluetoothDevice;

/**
 * An ELD found by a scan: its id (the address without colons), signal strength and device.
 * Objects order by signal strength.
 */
public class EldScanObject implements Comparable<EldScanObject> {
    private final String deviceId;
    private final int rssi;
    private final BluetoothDevice device;

    public EldScanObject(String deviceId, int rssi, BluetoothDevice device) {
        this.deviceId = deviceId;
        this.rssi = rssi;
        this.device = device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public int compareTo(EldScanObject other) {
        return Integer.compare(rssi, other.rssi);
    }
}
