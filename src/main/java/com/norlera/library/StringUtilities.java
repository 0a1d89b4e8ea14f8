/*
 * Static helpers for moving between byte arrays and text: hex encoding and decoding, signed
 * decimal listings, bracket stripping, array slicing and packing a bootloader address.
 */
package com.norlera.library;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;

public class StringUtilities {

    /**
     * @return a string cleaned of any '[' and ']' characters
     */
    public static String cleanString(String value) {
        if (value == null) {
            return "";
        } else {
            // Brackets become spaces before the trim, so only spaces at the ends are removed. For
            // example, "[a]" gives "a", but "a[b" gives "a b".
            return value.replace('[', ' ').replace(']', ' ').trim();
        }
    }

    /**
     * Copies a slice rather than joining arrays. System.arraycopy throws IndexOutOfBoundsException
     * if the range passes the end of originalBytes.
     */
    public static byte[] concatenateBytes(byte[] originalBytes, int startPosition, int bytesToTakeCount) {
        byte[] concatenatedValues = new byte[bytesToTakeCount];
        System.arraycopy(originalBytes, startPosition, concatenatedValues, 0, bytesToTakeCount);
        return concatenatedValues;
    }

    public static String getHexValueConcatenatedString(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (String currentString : getHexValues(value)) {
            sb.append(currentString);
        }

        return sb.toString();
    }

    public static String getHexValueString(byte[] values) {
        return Arrays.toString(getHexValues(values));
    }

    /**
     * Each byte becomes two lowercase hex characters, so {0x0A, 0xFF} gives ["0a", "ff"]. Passed
     * through the two methods above, that yields "0aff" and "[0a, ff]".
     */
    public static String[] getHexValues(byte[] values) {
        if (values == null) return new String[0];
        String[] hexValues = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            byte[] currentValue = new byte[]{values[i]};
            char[] hexChars = Hex.encodeHex(currentValue);
            hexValues[i] = new String(hexChars);
        }
        return hexValues;
    }

    public static String getReadableValues(byte[] value) {
        StringBuilder sb = new StringBuilder();
        // Bytes are printed as signed decimals, so 0xFF appears as -1.
        for (byte currentValue : value) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(currentValue);
        }
        return sb.toString();
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // Expects an even length: "0aff" gives {0x0A, 0xFF}, while an odd length makes charAt(i +
        // 1) throw StringIndexOutOfBoundsException.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static byte[] parseAddress(long address) {
        byte[] result = new byte[5];

        // Big-endian address followed by its checksum
        result[0] = ((byte) (address >> 24));
        result[1] = ((byte) (address >> 16));
        result[2] = ((byte) (address >> 8));
        result[3] = ((byte) (address));
        // The checksum is taken while result[4] is still 0. Only the low 32 bits of address are
        // kept.
        result[4] = Utilities.createChecksum(result);

        return result;
    }

    public static String[] splitHexString(String hexValue) {
        // The array size rounds up, so an odd-length string ends with a one-character piece; for
        // example, "abc" gives ["ab", "c"].
        String[] splits = new String[(hexValue.length() + 1) / 2];

        Pattern re = Pattern.compile(".{1,2}");
        Matcher m = re.matcher(hexValue);
        int i = 0;

        while (m.find()) {
            splits[i] = m.group();
            i++;
        }
        return splits;
    }
}
