package com.android.eldbox_api;

/**
 * Settings the ELD box accepts through BleService.
 */
public class CommandEnum {

    public enum BusProtocol {
        J1587_Protocol, J1939_Protocol
    }

    public enum WorkMode {
        CMD_MODE, ELD_MODE, PTR_MODE
    }
}
