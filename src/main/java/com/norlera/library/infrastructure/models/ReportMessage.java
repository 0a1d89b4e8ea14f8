package com.norlera.library.infrastructure.models;

import java.util.Locale;

/**
 * An ELD report of the device, one line of ';'-separated fields:
 * AELD;deviceId;messageType;vin;rpm;speed(km/h);odometer(km);engineHours;checksum
 * The checksum is the XOR of all characters before the last ';', as two hex digits. Message
 * type 1 is a live engine report. Numbers that are missing or malformed read as 0.
 */
public class ReportMessage implements IStMessage {
    private final String message;
    private final String[] fields;

    public ReportMessage(String message) {
        this.message = message.trim();
        this.fields = this.message.split(";", -1);
    }

    private String field(int index) {
        return index < fields.length ? fields[index].trim() : "";
    }

    private double number(int index) {
        try {
            return Double.parseDouble(field(index));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getHeader() {
        return field(0);
    }

    public String getDeviceId() {
        return field(1);
    }

    public int getMessageType() {
        return (int) number(2);
    }

    public String getVin() {
        return field(3);
    }

    public double getRpm() {
        return number(4);
    }

    public double getSpeed() {
        return number(5);
    }

    public double getOdometer() {
        return number(6);
    }

    public double getEngineHours() {
        return number(7);
    }

    public boolean doesChecksumMatch() {
        int end = message.lastIndexOf(';');
        if (end < 0) {
            return false;
        }
        int checksum = 0;
        for (int i = 0; i < end; i++) {
            checksum ^= message.charAt(i);
        }
        return String.format(Locale.US, "%02X", checksum & 0xFF).equalsIgnoreCase(message.substring(end + 1).trim());
    }

    @Override
    public String toString() {
        return message;
    }
}
