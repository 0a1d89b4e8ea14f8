/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no public registry
 * serves. Only device code uses it. Written from the calls the app makes.
 */
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

/**
 * Reads a port on the thread that runs it and hands each chunk to the listener until stop() or a
 * read error, which is passed to onRunError.
 */
public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private static final int READ_TIMEOUT_MS = 200;

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile boolean running;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        running = true;
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                int n = port.read(buffer, READ_TIMEOUT_MS);
                Listener current = listener;
                if (n > 0 && current != null) {
                    current.onNewData(Arrays.copyOf(buffer, n));
                }
            }
        } catch (Exception e) {
            running = false;
            Listener current = listener;
            if (current != null) {
                current.onRunError(e);
            }
        }
    }
}
