// Stand-in for usb-serial-for-android's UsbSerialDriver (com.hoho.android.usbserial), which no
// registry here serves: a USB device the prober recognised as a serial device, and its ports.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
