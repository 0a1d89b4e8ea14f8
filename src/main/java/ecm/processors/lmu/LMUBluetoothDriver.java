/*
 * Opens an insecure RFCOMM socket to one Bluetooth device, then a background reader thread polls
 * the input stream, appends the text to a buffer and hands everything up to the last CRLF to the
 * row parser. The parser reads only the last line of that chunk, splits it on '{' and, for
 * nine-field rows, scales and range-checks VIN, odometer, speed, RPM and engine hours before
 * passing them to the ECMDataManager singleton. The isClosing flag, the socket field and the two
 * streams are shared by the caller's thread, the reader thread and the closing thread, and open()
 * waits on the closing thread by polling for the socket field to become null.
 */
package ecm.processors.lmu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

import services.ApolloLogger;

import utils.Utils;

/**
 * Drives one Bluetooth serial link to the device and parses its text rows into ECMDataManager
 * callbacks. Call open(), then run() only if open() returned true. Once close() has been called
 * from outside open(), isOpen() stays false for this instance, so each new connection needs a new
 * driver.
 */
public class LMUBluetoothDriver {
    // Class data
    private final String TAG = LMUBluetoothDriver.class.getName();
    /**
     * Rebuilt at the start of every processData call and only used within that call.
     */
    private String ecmLogMessage;
    /**
     * Used by open() unless the constructor receives a non-empty UUID string.
     */
    private UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // This is SPP UUID
    //Stream
    private OutputStream writer = null;
    private InputStream inputStream = null;
    //Local objects
    private boolean isConnecting = false;
    private boolean isClosing = false;
    private BluetoothSocket bluetoothSocket = null;
    private final android.bluetooth.BluetoothDevice device;
    /**
     * Holds the text received after the last CRLF, waiting for the rest of its line; only the
     * reader thread touches it.
     */
    private String buffer = "";


    private boolean isClosing() {
        return isClosing;
    }

    /**
     * A null or empty UUID keeps the default; a malformed string makes UUID.fromString throw
     * IllegalArgumentException out of the constructor.
     */
    public LMUBluetoothDriver(android.bluetooth.BluetoothDevice device, String UUID) {
        this.device = device;
        if ((UUID != null) && (UUID.length() > 0))
            this.UUID_SPP = java.util.UUID.fromString(UUID);
    }

    /**
     * Earlier lines in the same chunk are dropped, so only the newest row per read is reported.
     * Example with fields "15000" at index 5 and "20000" at index 6: RPM = 15000 × 0.1 = 1500, and
     * engine hours = 20000 × 0.05 = 1000.0.
     */
    private void processData(String data) {
        try {
            ecmLogMessage = "ECM data:";
            String[] lines = data.split("\r\n");
            // Only the last line is used, with every '|' removed before splitting.
            String row = lines[lines.length - 1].replace("|", "");
            ecmLogMessage += " Row: " + row;
            // '{' is a regex metacharacter, so it is quoted for split().
            String[] s = row.split(Pattern.quote("{"));
            // Rows with any other field count send no callbacks, but they are still logged below
            // because the row text is already in the message.
            if (s.length == 9) {
                String vin = s[2];
                // Only values longer than 15 characters lose their asterisks and surrounding
                // spaces; shorter ones are passed on unchanged.
                if (vin != null && vin.length() > 15)
                    vin = vin.replace("*", "").trim();
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                // A non-numeric field throws NumberFormatException, caught at the bottom. In that
                // case the VIN and any values before the bad field have already been sent, and
                // nothing is logged. The field is divided by 1000 before the km-to-miles
                // conversion.
                double distance = Utils.ConvertKmToMiles(Double.parseDouble(s[3]) / 1000);
                // The odometer is logged even when it is out of range and was not sent.
                if (distance >= ProcessorsUtils.MIN_ODOMETER && distance < ProcessorsUtils.MAX_ODOMETER)
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(distance));
                ecmLogMessage += " ODO = " + distance;
                // Example: "2778" × 0.036 = 100.008, which is then converted to mph and truncated
                // toward zero by the int cast.
                int speed = (int) Utils.ConvertKmhToMPH(Double.parseDouble(s[4]) * 0.036);
                // A speed below MIN_SPEED is neither sent nor logged, unlike the odometer.
                if (speed >= ProcessorsUtils.MIN_SPEED) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                    ecmLogMessage += " SPEED = " + speed;
                }
                int rpm = (int) (Double.parseDouble(s[5]) * 0.1);
                if (rpm >= ProcessorsUtils.MIN_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                    ecmLogMessage += " RPM = " + rpm;
                }
                double engineHours = Double.parseDouble(s[6]) * 0.05;
                if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS)
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                ecmLogMessage += " ENG_HOURS = " + engineHours;
            }
            if (!"ECM data:".equals(ecmLogMessage)) {
                Utils.CreateECMLogFile(ecmLogMessage);
                ApolloLogger.getInstance().d(this.getClass().getSimpleName(), ecmLogMessage + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());

            }
        } catch (Exception e) {
            // Exceptions stop here, so the reader loop keeps running after a bad row.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: " ,e.getMessage());
            ApolloLogger.getInstance().e(TAG,".processData.", e);
        }

    }

    /**
     * Returns false if a close is already under way. Setting isClosing synchronously makes
     * isOpen() false at once, which ends the reader loop on its next check. The teardown runs on
     * its own thread: the input stream at about 1 s, the writer at about 1.5 s and the socket at
     * about 2 s. The socket field is then set to null, which is the signal open() waits for. If
     * called before run(), the streams are null and only the socket is closed.
     */
    public boolean close() {
        if (isClosing)
            return false;
        // Set close flag
        isClosing = true;
        // Start a thread to perform closing in the background
        new Thread() {
            public void run() {
                // Wait a second before closing the input stream
                try {
                    // The one-second pause is longer than the reader's 100 ms idle sleep, so the
                    // reader normally sees isOpen() false before its stream is closed.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException: " ,e.getMessage());
                    ApolloLogger.getInstance().e(TAG,".open.InterruptedException.", e);
                }
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException: " ,e.getMessage());
                        ApolloLogger.getInstance().e(TAG,".close.IOException.", e);
                    }
                // Attempt to close the writer stream after half a second
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException2: " ,e.getMessage());
                    ApolloLogger.getInstance().e(TAG,".open.InterruptedException2.", e);
                }
                if (writer != null)
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException2: " ,e.getMessage());
                        ApolloLogger.getInstance().e(TAG,".close.IOException2.", e);
                    }
                // Attempt to force close the socket after half a second
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException3: " ,e.getMessage());
                    ApolloLogger.getInstance().e(TAG,".close.InterruptedException3.", e);
                }
                // Check if already closed
                if (null == bluetoothSocket)
                    return;
                // Attempt closing
                try {
                    bluetoothSocket.close();
                } catch (IOException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException3: " ,e.getMessage());
                    ApolloLogger.getInstance().e(TAG,".open.IOException3.", e);
                }
                // Free resource
                bluetoothSocket = null;
            }
        }.start();
        return true;
    }

    public final boolean isConnecting() {
        return isConnecting;
    }

    public final boolean isOpen() {
        // All three must hold, so a dropped link, a pending close or a missing socket all read as
        // not open.
        return !isClosing() && (null != bluetoothSocket) && bluetoothSocket.isConnected();
    }

    /**
     * Blocks the calling thread through the connection attempt. It returns true only after
     * connect() succeeded and the socket reports connected.
     */
    public boolean open() {
        if (device == null) {
            return false;
        }
        // Ensure bluetooth is enabled
        if (false == BluetoothAdapter.getDefaultAdapter().isEnabled())
            return false;
        // Disable discovery
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering())
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        // Re-opening a live connection closes it first and then busy-waits about 2 s until the
        // closing thread clears the socket. Clearing isClosing afterwards lets this instance
        // connect again.
        if (isOpen()) {
            close();
            // Wait for it to clean up
            while (null != bluetoothSocket) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.InterruptedException: " ,e.getMessage());
                    ApolloLogger.getInstance().e(TAG,".processData.", e);
                }
            }
            isClosing = false;
        }
        // Create the socket object
        try {
            // The insecure variant does not require an authenticated link key for the RFCOMM
            // connection.
            bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(UUID_SPP);
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.IOException: " ,e.getMessage());
            ApolloLogger.getInstance().e(TAG,".open.IOException.", e);
            return false;
        }
        if (null == bluetoothSocket)
            return false;

        try {
            // Attempt connecting
            isConnecting = true;
            // isConnecting is true across this blocking call, so LMUBluetoothUtil keeps this
            // driver instead of replacing it. connect() returns only once connected or throws
            // IOException, so the wait loop below normally exits at once.
            bluetoothSocket.connect();
            // Wait for connected
            while (!bluetoothSocket.isConnected()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.InterruptedException2: " ,e.getMessage());
                    ApolloLogger.getInstance().e(TAG,".open.InterruptedException2.", e);
                }
            }
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IOException2: " ,e.getMessage());
            ApolloLogger.getInstance().e(TAG,".open.IOException2.", e);
            e.printStackTrace(System.err);
            // The socket is torn down on close()'s thread, and false is returned without waiting
            // for it.
            close();
            return false;
        } catch (NullPointerException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.NullPointerException: " ,e.getMessage());
            ApolloLogger.getInstance().e(TAG,".open.NullPointerException.", e);
            close();
            return false;
        } finally {
            // Cleared on every exit path, including the failure returns above.
            isConnecting = false;
        }
        return true;
    }

    /**
     * Must follow a successful open(). With a null socket, the NullPointerException is not caught
     * here. The streams are fetched on the caller's thread and reading moves to a new thread, so
     * this method returns immediately.
     */
    public void run() {
        try {
            // get the output and input streams
            writer = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();
            // Start a thread to handle continuously reading from the device
            new Thread(new Runnable() {
                public void run() {
                    int returnValue = 0;
                    try {
                        // Loop while the driver is open and we are connected (if the connection
                        // drops, it will show as not open)
                        while (isOpen()) {
                            // Read some data
                            try {
                                // Reading only what available() reports avoids a blocking read, so
                                // the loop rechecks isOpen() at least every 100 ms when idle.
                                int count = bluetoothSocket.isConnected() ? inputStream.available() : 0;
                                if (count > 0) {
                                    byte[] bytes = new byte[count];
                                    returnValue = inputStream.read(bytes);
                                    if (returnValue > 0) {
                                        // The bytes are decoded with the platform default charset.
                                        String data = new String(bytes, 0, returnValue);
                                        ApolloLogger.getInstance().w("Data", data);
                                        if (data.length() > 0) {
                                            LMUBluetoothDriver.this.buffer = LMUBluetoothDriver.this.buffer + data;
                                            // Example: buffer "A\r\nB\r\nC" gives d = "A\r\nB" and
                                            // leaves "C" in the buffer, and processData then
                                            // parses only "B".
                                            if (LMUBluetoothDriver.this.buffer.contains("\r\n")) {
                                                // Process all complete lines, keep the remainder
                                                int pos = LMUBluetoothDriver.this.buffer.lastIndexOf("\r\n");
                                                String d = LMUBluetoothDriver.this.buffer.substring(0, pos);
                                                LMUBluetoothDriver.this.buffer = LMUBluetoothDriver.this.buffer.substring(pos + 2);
                                                LMUBluetoothDriver.this.processData(d);
                                            }
                                        }
                                    }
                                } else {
                                    Thread.sleep(100);
                                }
                            } catch (Exception e) {
                                // A failed parse is logged and the loop continues, so one bad
                                // chunk does not end the connection. A stream error ends the loop.
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".while: " ,e.getMessage());
                                ApolloLogger.getInstance().e(TAG,".while: ", e);
                                if (e instanceof IOException)
                                    throw e;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".run: " ,e.getMessage());
                        ApolloLogger.getInstance().e(TAG,"Exception: ", e);
                        // Any escaped exception, such as a stream error, closes the whole
                        // connection.
                        close();
                    }
                    // Reached both when isOpen() turns false and after an error.
                    Utils.CreateLogFile(TAG + ".run: Reading thread finished");
                }
            }).start();
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".run.e1: " ,e.getMessage());
            ApolloLogger.getInstance().e(TAG,".run.e1.", e);
            e.printStackTrace(System.err);
            // If the streams cannot be obtained, no reader thread starts and the connection is
            // closed.
            close();
        }
    }
}
