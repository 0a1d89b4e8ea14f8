/*
 * Builds the Command objects for bootloader exchanges as static factories, each giving a label, a
 * payload and an integer that is 0 or 1 for most steps, 15 for Get, 5 for the product id and
 * version queries and numberOfBytes + 2 for a memory read. The go, download, erase and read-memory
 * operations are split into numbered part factories, each returning one Command. Address payloads
 * come from StringUtilities.parseAddress, and checksums come from Utilities.createChecksum.
 */
package com.norlera.library;

import com.norlera.library.infrastructure.communication.ftdi.update.Command;

public class BootloaderCommands {

    private static final byte HEADER_1 = (byte) 0xFA;
    private static final byte HEADER_2 = (byte) 0xFB;
    private static final byte FOOTER = (byte) 0xFE;
    private static final byte INITIALIZE = 0x7F;
    private static final String READ_SYSTEM_MEMORY_PART_2 = "Read System Memory Part 2";
    public static final String READ_SYSTEM_MEMORY_PART_3 = "Read System Memory Part 3";

    public static Command GoCommandPart1() {
        return new Command("Go - Part 1", new byte[]{}, 1);
    }

    public static Command GoCommandPart2() {
        // The fifth byte starts as 0 and is then overwritten with the checksum of all five bytes.
        // This is the same layout parseAddress(0x08000000) produces: four address bytes followed
        // by their checksum.
        byte[] BL_STARTING_ADDRESS = new byte[]{0x08, 0x00, 0x00, 0x00, 0x00};
        BL_STARTING_ADDRESS[BL_STARTING_ADDRESS.length - 1] = Utilities.createChecksum(BL_STARTING_ADDRESS);
        return new Command("Go - Part 2", BL_STARTING_ADDRESS, 1);
    }

    private static Command disableReadProtection() {
        // The second byte is the bitwise complement of the first (0x92 and 0x6D).
        // enableReadProtection pairs 0x82 with 0x7D the same way, and readSystemMemoryCommandPart3
        // pairs its count byte with that byte's complement.
        return new Command("Disable Read Protection", new byte[]{(byte) 0x92, 0x6D}, 1);
    }

    private static Command disableWriteProtection() {
        return new Command("Disable Write Protection", new byte[]{}, 1);
    }

    public static Command downloadCommandPart1() {
        return new Command("Download file Part 1", new byte[]{}, 1);
    }

    public static Command downloadCommandPart2(long address) {
        byte[] parsedAddress = StringUtilities.parseAddress(address);
        return new Command("Download - Part 2", parsedAddress, 1);
    }

    /**
     * The byte cast wraps lengths above 256. For example, 256 bytes sends 0xFF, 257 bytes sends
     * 0x00, and an empty array also sends 0xFF.
     */
    public static Command downloadCommandPart3(byte[] data) {
        // Length is sent as a single byte holding (data length - 1)
        byte[] d = {(byte) (data.length - 1)};
        return new Command("Download - Part 3", d, 0);
    }

    public static Command downloadCommandPart3(byte data) {
        byte[] d = new byte[]{data};
        return new Command("Download - Part 3", d, 0);
    }

    public static Command downloadCommandPart4(byte[] data) {
        return new Command("Download - Part 4", data, 0);
    }

    /**
     * Only one checksum byte is sent. It is computed over the length byte followed by the data,
     * which is what the array overloads of parts 3 and 4 send. For data {0x10, 0x20}, the checksum
     * covers {0x01, 0x10, 0x20}.
     */
    public static Command downloadCommandPart5(byte[] data) {
        byte[] concatenatedValues = new byte[data.length + 1];
        concatenatedValues[0] = (byte) (data.length - 1);
        int i = 1;
        for (byte currentData : data) {
            concatenatedValues[i] = currentData;
            i++;
        }
        byte[] d = new byte[]{Utilities.createChecksum(concatenatedValues)};
        return new Command("Download - Part 5", d, 1);
    }

    public static Command downloadCommandPart5(byte data) {
        byte[] d = new byte[]{data};
        return new Command("Download - Part 5", d, 1);
    }

    private static Command enableReadProtection() {
        return new Command("Enable Read Protection", new byte[]{(byte) 0x82, 0x7D}, 1);
    }

    private static Command enableWriteProtection() {
        return new Command("Enable Write Protection", new byte[]{}, 1);
    }

    public static Command eraseMemorySectionsPart1() {
        return new Command("Erase Memory Part 1", new byte[]{}, 1);
    }

    public static Command eraseMemorySectionsPart2(byte[] data) {
        return new Command("Erase Memory Part 2", data, 0);
    }

    public static Command eraseMemorySectionsPart3(byte[] data) {
        return new Command("Erase Memory Part 3", data, 0);
    }

    public static Command eraseMemorySectionsPart4(byte[] data) {
        return new Command("Erase Memory Part 4", data, 1);
    }

    public static Command getCommand() {
        return new Command("Get", new byte[]{}, 15);
    }

    /**
     * Writes the values 0 to 55 as 16-bit numbers, low byte first, for 112 bytes in all. Every
     * value is below 256, so each high byte is 0; for example, value 1 puts {0x01, 0x00} at
     * offsets 2 and 3.
     */
    private static byte[] getExtendedEraseMemoryAddressArray() {
        byte[] lowByteFirst = new byte[112];
        for (int i = 0; i < 56; i++) {
            lowByteFirst[i * 2] = ((byte) (i & 0xFF));
            lowByteFirst[i * 2 + 1] = ((byte) ((i >> 8) & 0xFF));
        }
        return lowByteFirst;
    }

    public static Command getInitializeCommand() {
        return new Command("Initializer", new byte[]{INITIALIZE}, 1);
    }

    public static Command getProductIdCommand() {
        return new Command("Product Id", new byte[]{}, 5);
    }

    public static Command getVersionReadProtectionCommand() {
        return new Command("Version and Read Protection", new byte[]{}, 5);
    }

    public static Command readSystemMemoryCommandPart1() {
        return new Command("Read System Memory Part 1", new byte[]{}, 1);
    }

    public static Command readSystemMemoryCommandPart2(long address) {
        byte[] response = StringUtilities.parseAddress(address);
        return new Command(READ_SYSTEM_MEMORY_PART_2, response, 1);
    }

    /**
     * Sends the count followed by its complement, and passes numberOfBytes + 2 as the third
     * argument. For 4, the payload is {0x04, 0xFB} and the argument is 6. Counts above 255 lose
     * their high bits in the cast: 256 sends 0x00, yet the argument is 258.
     */
    public static Command readSystemMemoryCommandPart3(int numberOfBytes) {
        byte[] readCommand = new byte[2];
        readCommand[0] = (byte) numberOfBytes;
        readCommand[1] = (byte) ~readCommand[0];
        return new Command(READ_SYSTEM_MEMORY_PART_3, readCommand, numberOfBytes + 2);
    }

    public static Command resetCommand() {
        // Carries the same 0x7F payload as getInitializeCommand; only the label differs.
        return new Command("Resetting", new byte[]{INITIALIZE}, 1);
    }

    public static Command setReadProtection(boolean isSet) {
        if (isSet) {
            return enableReadProtection();
        } else {
            return disableReadProtection();
        }
    }

    public static Command setWriteProtection(boolean isSet) {
        if (isSet) {
            return enableWriteProtection();
        } else {
            return disableWriteProtection();
        }
    }

    /**
     * Frames a payload as 0xFA, 0xFB, payload, 0xFE, so the result is three bytes longer. For
     * example, {0x01} becomes {0xFA, 0xFB, 0x01, 0xFE}.
     */
    private static byte[] wrapCommand(byte[] command) {
        byte[] fullPackage = new byte[command.length + 3];
        fullPackage[0] = HEADER_1;
        fullPackage[1] = HEADER_2;

        System.arraycopy(command, 0, fullPackage, 2, command.length);

        fullPackage[fullPackage.length - 1] = FOOTER;

        return fullPackage;
    }
}
