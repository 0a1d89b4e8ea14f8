package com.norlera.library;

/**
 * Text commands for the ST device. Each is one line ending in CRLF.
 */
public class Commands {

    /**
     * Makes the device leave normal mode and start its bootloader for a firmware download.
     */
    public static String getGoDownloadCommand() {
        return "CMD;GODOWNLOAD\r\n";
    }

    /**
     * Sets the device clock; the value is Utilities.getFormattedDatetime().
     */
    public static String getSetDateTimeCommand(String datetime) {
        return "CMD;DATETIME=" + datetime + "\r\n";
    }
}
