package com.sollaria.eldblelib;

/**
 * Receives each record of a subscribed type.
 */
public interface EldBleDataCallback {

    void OnDataRecord(EldBroadcast data, EldBroadcastTypes type);
}
