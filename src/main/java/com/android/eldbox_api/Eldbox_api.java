/*
 * Each public method builds one fixed or parameterised request through packet, with numeric
 * arguments first turned into big-endian bytes by number. The methods keep no state, so their
 * packets can be built in any order.
 */
package com.android.eldbox_api;

/**
 * Builds the command packets BleService writes to the ELD box. A packet is
 * 0x55 0xFA, payload length, command code, payload, checksum: the length counts the payload
 * only, so a packet is length + 5 bytes long, which is how BleService cuts the received stream.
 * The checksum is the low byte of the sum of length, command and payload. Multi-byte numbers are
 * big-endian.
 */
public class Eldbox_api {
    /**
     * Command codes go in the fourth byte; CMD_REQUEST_DATA_SYNC serves both sync requests, which
     * differ only in payload length (4 or 8 bytes).
     */
    static final int CMD_REQUEST_BUS_PROTOCOL = 0x01;
    static final int CMD_SET_BUS_PROTOCOL = 0x02;
    static final int CMD_REQUEST_DTC = 0x03;
    static final int CMD_CLEAR_DTC = 0x04;
    static final int CMD_REQUEST_DATA_SYNC = 0x05;
    static final int CMD_REQUEST_DEVICE_SN = 0x06;
    static final int CMD_WRITE_DEVICE_SN = 0x07;
    static final int CMD_REQUEST_SLEEP_DELAY = 0x08;
    static final int CMD_SET_SLEEP_DELAY = 0x09;
    static final int CMD_TIME_SYNC = 0x0A;
    static final int CMD_REQUEST_VERSION = 0x0B;
    static final int CMD_REQUEST_WORK_MODE = 0x0C;
    static final int CMD_SET_WORK_MODE = 0x0D;
    static final int CMD_SET_STORAGE_MODE = 0x0E;
    static final int CMD_WRITE_CMD_STRING = 0x0F;

    private static byte[] packet(int command, byte[] payload) {
        // Five fixed bytes (two header, length, command, checksum) surround the payload, so an
        // empty payload gives a 5-byte packet.
        byte[] packet = new byte[payload.length + 5];
        packet[0] = (byte) 0x55;
        packet[1] = (byte) 0xFA;
        // The length must fit one byte; for a longer payload only its low eight bits are written.
        packet[2] = (byte) payload.length;
        packet[3] = (byte) command;
        System.arraycopy(payload, 0, packet, 4, payload.length);
        int sum = 0;
        // The sum runs from the length byte to the byte before the checksum: for
        // Command_SetBusProtocolToJ1939, 0x01 + 0x02 + 0x01 = 4, giving 55 FA 01 02 01 04.
        for (int i = 2; i < packet.length - 1; i++) {
            // Masking reads each byte unsigned; without it a byte such as 0x80 would add -128.
            sum += packet[i] & 0xFF;
        }
        // The cast keeps the low byte, so a sum of 0x1A3 is stored as 0xA3.
        packet[packet.length - 1] = (byte) sum;
        return packet;
    }

    /**
     * Fills from the last index toward the first, so the value ends up big-endian and any higher
     * bytes beyond the width are dropped: number(0x01020304, 4) gives 01 02 03 04, and number(300,
     * 1) gives 0x2C.
     */
    private static byte[] number(long value, int bytes) {
        byte[] out = new byte[bytes];
        for (int i = bytes - 1; i >= 0; i--) {
            out[i] = (byte) value;
            value >>= 8;
        }
        return out;
    }

    public static byte[] Command_RequestBusProtocol() {
        return packet(CMD_REQUEST_BUS_PROTOCOL, new byte[0]);
    }

    public static byte[] Command_SetBusProtocolToJ1587() {
        return packet(CMD_SET_BUS_PROTOCOL, new byte[]{0x00});
    }

    public static byte[] Command_SetBusProtocolToJ1939() {
        return packet(CMD_SET_BUS_PROTOCOL, new byte[]{0x01});
    }

    public static byte[] Command_RequestDTC() {
        return packet(CMD_REQUEST_DTC, new byte[0]);
    }

    public static byte[] Command_RequestClearDTC() {
        return packet(CMD_CLEAR_DTC, new byte[0]);
    }

    /**
     * Asks for the last totalCount stored records.
     */
    public static byte[] Command_RequestDataSyncByAddr(int totalCount) {
        return packet(CMD_REQUEST_DATA_SYNC, number(totalCount, 4));
    }

    /**
     * Asks for lenth stored records starting at startAddress.
     */
    public static byte[] Command_RequestDataSync(int startAddress, int lenth) {
        // Start address goes in payload bytes 0 to 3 and the count in bytes 4 to 7, so the length
        // byte is 8.
        byte[] payload = new byte[8];
        System.arraycopy(number(startAddress, 4), 0, payload, 0, 4);
        System.arraycopy(number(lenth, 4), 0, payload, 4, 4);
        return packet(CMD_REQUEST_DATA_SYNC, payload);
    }

    public static byte[] Command_RequestDeviceSN() {
        return packet(CMD_REQUEST_DEVICE_SN, new byte[0]);
    }

    /**
     * The caller's bytes are sent unchanged as the payload.
     */
    public static byte[] Command_WriteSNString(byte[] value) {
        return packet(CMD_WRITE_DEVICE_SN, value);
    }

    public static byte[] Command_RequestSleepDelay() {
        return packet(CMD_REQUEST_SLEEP_DELAY, new byte[0]);
    }

    public static byte[] Command_SetSleepDelay(int second) {
        // The delay is sent as a single byte, so only 0 to 255 seconds arrive intact.
        return packet(CMD_SET_SLEEP_DELAY, number(second, 1));
    }

    /**
     * Sets the box clock, in whole seconds since the epoch.
     */
    public static byte[] Command_RequestTimeSync(long millisecond) {
        // Milliseconds are cut down to whole seconds before the 4-byte encoding, e.g. 5,999 ms
        // becomes 00 00 00 05.
        return packet(CMD_TIME_SYNC, number(millisecond / 1000L, 4));
    }

    public static byte[] Command_RequestDeviceVersion() {
        return packet(CMD_REQUEST_VERSION, new byte[0]);
    }

    public static byte[] Command_RequestWorkMode() {
        return packet(CMD_REQUEST_WORK_MODE, new byte[0]);
    }

    public static byte[] Command_SetWorkModeToCMD() {
        return packet(CMD_SET_WORK_MODE, new byte[]{0x00});
    }

    public static byte[] Command_SetWorkModeToELD() {
        return packet(CMD_SET_WORK_MODE, new byte[]{0x01});
    }

    public static byte[] Command_SetWorkModeToPTR() {
        return packet(CMD_SET_WORK_MODE, new byte[]{0x02});
    }

    public static byte[] Command_SetStorageMode(boolean isDataSync) {
        // The flag becomes a one-byte payload: 1 for true, 0 for false.
        return packet(CMD_SET_STORAGE_MODE, new byte[]{(byte) (isDataSync ? 1 : 0)});
    }

    public static byte[] Command_WriteCMDString(byte[] value) {
        return packet(CMD_WRITE_CMD_STRING, value);
    }
}
