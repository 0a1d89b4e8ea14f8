/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no public registry
 * serves. Only device code uses it. Written from the calls the app makes.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A USB device with its serial ports.
 */
public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
