/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no public registry
 * serves. Only device code uses it. Written from the calls the app makes.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * A CDC-ACM device: one port on the interface that has a bulk IN and a bulk OUT endpoint, set up
 * with the ACM class requests SET_LINE_CODING and SET_CONTROL_LINE_STATE.
 */
class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port;

    CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new Port();
    }

    /**
     * True when the device has an interface with a bulk IN and a bulk OUT endpoint.
     */
    static boolean probe(UsbDevice device) {
        return findDataInterface(device) != null;
    }

    private static UsbInterface findDataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (endpoint(iface, UsbConstants.USB_DIR_IN) != null && endpoint(iface, UsbConstants.USB_DIR_OUT) != null) {
                return iface;
            }
        }
        return null;
    }

    private static UsbEndpoint endpoint(UsbInterface iface, int direction) {
        for (int e = 0; e < iface.getEndpointCount(); e++) {
            UsbEndpoint ep = iface.getEndpoint(e);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
                return ep;
            }
        }
        return null;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class Port implements UsbSerialPort {
        private static final int REQUEST_TYPE = 0x21;
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;

        private UsbDeviceConnection connection;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private boolean dtr;
        private boolean rts;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            UsbInterface iface = findDataInterface(device);
            if (iface == null || !connection.claimInterface(iface, true)) {
                throw new IOException("Could not claim the data interface");
            }
            this.connection = connection;
            dataInterface = iface;
            readEndpoint = endpoint(iface, UsbConstants.USB_DIR_IN);
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("Already closed");
            }
            connection.releaseInterface(dataInterface);
            connection.close();
            connection = null;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            if (connection == null) {
                throw new IOException("Not open");
            }
            int n = connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
            return Math.max(n, 0);
        }

        private void control(int request, int value, byte[] data) throws IOException {
            if (connection == null) {
                throw new IOException("Not open");
            }
            int n = connection.controlTransfer(REQUEST_TYPE, request, value, dataInterface.getId(), data, data == null ? 0 : data.length, 5000);
            if (n < 0) {
                throw new IOException("Control request " + request + " failed");
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte stop = (byte) (stopBits == STOPBITS_1 ? 0 : 2);
            byte[] lineCoding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stop, (byte) parity, (byte) dataBits};
            control(SET_LINE_CODING, 0, lineCoding);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            dtr = value;
            control(SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            rts = value;
            control(SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), null);
        }
    }
}
