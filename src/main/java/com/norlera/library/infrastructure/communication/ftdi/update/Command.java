package com.norlera.library.infrastructure.communication.ftdi.update;

/**
 * One step of the STM32 serial bootloader protocol: a name, the bytes to send and how many reply
 * bytes to wait for (0 means no reply). Steps named "... Part 1" open a bootloader command; when
 * they carry no bytes, the command code and its complement are sent.
 */
public class Command {
    private final String name;
    private final byte[] data;
    private final int expectedResponseLength;

    public Command(String name, byte[] data, int expectedResponseLength) {
        this.name = name;
        this.data = data;
        this.expectedResponseLength = expectedResponseLength;
    }

    public String getName() {
        return name;
    }

    public int getExpectedResponseLength() {
        return expectedResponseLength;
    }

    /**
     * The bytes put on the line for this step.
     */
    public byte[] getBytes() {
        if (data.length > 0) {
            return data;
        }
        int code;
        switch (name) {
            case "Get":
                code = 0x00;
                break;
            case "Version and Read Protection":
                code = 0x01;
                break;
            case "Product Id":
                code = 0x02;
                break;
            case "Read System Memory Part 1":
                code = 0x11;
                break;
            case "Go - Part 1":
                code = 0x21;
                break;
            case "Download file Part 1":
                code = 0x31;
                break;
            case "Erase Memory Part 1":
                code = 0x44;
                break;
            case "Enable Write Protection":
                code = 0x63;
                break;
            case "Disable Write Protection":
                code = 0x73;
                break;
            default:
                return data;
        }
        return new byte[]{(byte) code, (byte) ~code};
    }
}
