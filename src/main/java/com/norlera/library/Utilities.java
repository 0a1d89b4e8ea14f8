package com.norlera.library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utilities {

    /**
     * Bootloader checksum: the XOR of the bytes. A slot left at 0 for the checksum itself does
     * not change it.
     */
    public static byte createChecksum(byte[] bytes) {
        byte checksum = 0;
        for (byte b : bytes) {
            checksum ^= b;
        }
        return checksum;
    }

    /**
     * The current time in UTC as the device takes it, "yyyyMMddHHmmss".
     */
    public static String getFormattedDatetime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Text of a firmware update status code.
     */
    public static String getUpdateStatusText(int status) {
        switch (status) {
            case 0:
                return "NONE";
            case 1:
                return "UPDATE_STARTED";
            case 2:
                return "UPDATE_SUCCESSFUL";
            case 3:
                return "UPDATE_FAILED";
            case 4:
                return "CHECKING_FOR_UPDATE";
            case 5:
                return "UPDATE_AVAILABLE";
            case 6:
                return "UPDATE_NOT_NECESSARY";
            case 7:
                return "DOWNLOAD_SUCCESSFUL";
            case 8:
                return "DOWNLOAD_FAILED";
            case 9:
                return "DOWNLOADING";
            case 10:
                return "UPDATE_CHECK_FAILED";
            case 11:
                return "RESULT_SENT";
            case 12:
                return "RESULT_NOT_SENT";
            default:
                return "UNKNOWN(" + status + ")";
        }
    }
}
