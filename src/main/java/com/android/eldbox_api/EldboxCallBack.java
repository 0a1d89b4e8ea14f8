package com.android.eldbox_api;

/**
 * Events of the ELD box link that BleService relays: connection, each complete packet received
 * and each packet written.
 */
public interface EldboxCallBack {

    void onConnected();

    void onDisconnected();

    void onReceiveData(byte[] data);

    void onWrite(byte[] data);
}
