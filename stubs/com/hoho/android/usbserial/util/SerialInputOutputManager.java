// Stand-in for usb-serial-for-android's SerialInputOutputManager (com.hoho.android.usbserial),
// which no registry here serves: run on a thread of its own, it reads the port until stopped and
// hands each chunk read to its listener, or the error that ended the reading.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {
    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private Listener listener;
    private volatile boolean stopped;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    private synchronized Listener getListener() {
        return listener;
    }

    /** Ends the reading loop; a read still waiting ends when the port is closed. */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (!stopped) {
                int len = port.read(buffer, 0);
                Listener l = getListener();
                if (len > 0 && l != null) {
                    l.onNewData(Arrays.copyOf(buffer, len));
                }
            }
        } catch (IOException | RuntimeException e) {
            // an error after stop() is the port being closed under the read: not reported
            Listener l = getListener();
            if (!stopped && l != null) {
                l.onRunError(e);
            }
        }
    }
}
