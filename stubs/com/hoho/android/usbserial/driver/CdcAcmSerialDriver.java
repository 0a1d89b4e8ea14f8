// Stand-in for usb-serial-for-android's CDC-ACM driver (com.hoho.android.usbserial), which no
// registry here serves: the one port of a USB CDC-ACM device, driven over Android's
// UsbDeviceConnection (line coding and control lines by control transfers on the communication
// interface, data by bulk transfers on the data interface).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.ports = Collections.singletonList(new CdcAcmSerialPort());
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return ports;
    }

    private class CdcAcmSerialPort implements UsbSerialPort {
        private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01; // class request to an interface
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;
        private static final int WRITE_TIMEOUT_MILLIS = 5000;

        private UsbDeviceConnection connection;
        private UsbInterface controlInterface;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private boolean dtr;
        private boolean rts;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                    controlInterface = intf;
                } else if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && dataInterface == null) {
                    dataInterface = intf;
                }
            }
            if (dataInterface == null) {
                throw new IOException("No CDC data interface");
            }
            if (controlInterface == null) {
                // single-interface devices take the class requests on the data interface
                controlInterface = dataInterface;
            }
            if (!connection.claimInterface(controlInterface, true)
                    || (dataInterface != controlInterface && !connection.claimInterface(dataInterface, true))) {
                throw new IOException("Could not claim the CDC interfaces");
            }
            for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = dataInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    readEndpoint = ep;
                }
            }
            if (readEndpoint == null) {
                throw new IOException("No bulk IN endpoint");
            }
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("Already closed");
            }
            UsbDeviceConnection c = connection;
            connection = null;
            c.releaseInterface(controlInterface);
            if (dataInterface != controlInterface) {
                c.releaseInterface(dataInterface);
            }
            c.close();
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // CDC line coding: dwDTERate (little endian), bCharFormat (0 = 1 stop bit), bParityType, bDataBits
            byte charFormat = (byte) (stopBits == STOPBITS_1 ? 0 : 2);
            // The library sends bCharFormat 1 for one and a half stop bits and rejects unknown
            // stop-bit or parity values with IllegalArgumentException. This stub sends 2 for every
            // stop-bit setting other than STOPBITS_1, and casts parity and data bits to bytes
            // unchecked.
            byte[] coding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    charFormat, (byte) parity, (byte) dataBits
            };
            control(SET_LINE_CODING, 0, coding);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            dtr = value;
            control(SET_CONTROL_LINE_STATE, (rts ? 2 : 0) | (dtr ? 1 : 0), null);
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            rts = value;
            control(SET_CONTROL_LINE_STATE, (rts ? 2 : 0) | (dtr ? 1 : 0), null);
        }

        private void control(int request, int value, byte[] buf) throws IOException {
            if (connection == null) {
                throw new IOException("Port not open");
            }
            int len = connection.controlTransfer(USB_RT_ACM, request, value, controlInterface.getId(),
                    buf, buf != null ? buf.length : 0, WRITE_TIMEOUT_MILLIS);
            if (len < 0) {
                throw new IOException("Control transfer 0x" + Integer.toHexString(request) + " failed");
            }
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            UsbDeviceConnection c = connection;
            if (c == null) {
                throw new IOException("Port not open");
            }
            int len = c.bulkTransfer(readEndpoint, dest, dest.length, timeout);
            if (len < 0) {
                // with a timeout, -1 is the time running out; waiting without one, the link is gone
                if (timeout == 0) {
                    throw new IOException("Connection lost");
                }
                return 0;
            }
            return len;
        }
    }
}
