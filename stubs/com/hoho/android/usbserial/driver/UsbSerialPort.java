// Stand-in for usb-serial-for-android's UsbSerialPort (com.hoho.android.usbserial), which no
// registry here serves: a serial port on a USB device, opened over the UsbDeviceConnection that
// Android's UsbManager gives for the device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.Closeable;
import java.io.IOException;

public interface UsbSerialPort extends Closeable {
    int STOPBITS_1 = 1;
    int PARITY_NONE = 0;

    void open(UsbDeviceConnection connection) throws IOException;

    @Override
    void close() throws IOException;

    /** Line settings: baud rate, data bits (5 to 8), one of the STOPBITS_ and PARITY_ values. */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void setDTR(boolean value) throws IOException;

    void setRTS(boolean value) throws IOException;

    /**
     * Reads what the device has sent into dest, waiting at most timeout milliseconds (0: until
     * data comes). Returns the number of bytes read; throws when the port fails or is closed.
     */
    int read(byte[] dest, int timeout) throws IOException;
}
