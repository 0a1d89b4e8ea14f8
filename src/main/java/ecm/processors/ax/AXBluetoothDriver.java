/*
 * Connects to a device over an RFCOMM socket, reads its comma separated text stream and forwards
 * the decoded engine values to ECMDataManager. open() creates and connects the socket on the
 * calling thread and blocks until it is connected. run() must follow a successful open(): it takes
 * the socket's streams and starts a reading thread that splits the input into CRLF records for
 * processData. close() hands shutdown to another thread, and isOpen() reports false as soon as it
 * begins, which ends the reading loop. The socket, streams and flags are plain fields shared by
 * the caller, reading and closing threads.
 */
package ecm.processors.ax;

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
import java.util.UUID;

import services.ApolloLogger;

import utils.Utils;

public class AXBluetoothDriver {

    private final String TAG = AXBluetoothDriver.class.getName();

    /**
     * Service UUID for the RFCOMM socket; the constructor replaces it only with a non-null,
     * non-empty argument, so either of those keeps this default.
     */
    private UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    /**
     * Both streams come from the socket in run() and stay null until then; close() skips any that
     * are still null.
     */
    private OutputStream writer = null;
    private InputStream inputStream = null;

    /**
     * True only while open() is inside socket.connect() and its wait loop; AXBluetoothUtil checks
     * it so it does not start a second connection.
     */
    private boolean isConnecting = false;
    /**
     * Set by close() on entry and cleared only in open()'s reopen branch; while it is set,
     * isOpen() is false whatever the socket state.
     */
    private boolean isClosing = false;

    /**
     * Set by open() before connecting and set back to null by close()'s thread once the socket is
     * closed; open() polls for that null.
     */
    private BluetoothSocket bluetoothSocket = null;

    /** What the reads brought after the last complete record, kept until its CRLF arrives. */
    private String pendingData = "";

    public AXBluetoothDriver(BluetoothDevice device, String UUIDString) {
        this.device = device;
        if (UUIDString != null && UUIDString.length() > 0) {
            UUID_SPP = UUID.fromString(UUIDString);
        }
    }

    private boolean isClosing() {
        return isClosing;
    }

    /**
     * Parses an "@J" record; fields 22 to 26 carry RPM, speed, odometer, engine hours and VIN.
     *
     * @param dataString comma separated record
     */
    private void processData(String dataString) {
        // Any parse failure, such as a NumberFormatException from a non-numeric field, is caught
        // below, so values decoded from earlier fields of the same record have already been sent.
        try {
            if (dataString != null && dataString.length() > 0) {
                String items[] = dataString.split(",");
                // Records with any other first field are ignored, and each later field is decoded
                // only if the record reaches it, so a short record sends just its leading values.
                if (items.length > 0 && items[0].equals("@J")) {
                    if(items.length > 22) {
                        // The raw count is scaled by 0.125 and truncated, so 12000 gives 1500, and
                        // it is reported only at or above MIN_RPM.
                        int rpm = (int) (Integer.parseInt(items[22]) * 0.125);
                        if (rpm >= ProcessorsUtils.MIN_RPM) {
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                        }
                        if (items.length > 23) {
                            // Integer division by 256 drops the fraction before the MILES_TO_KM
                            // division, and the cast truncates again; results above 120 are
                            // discarded.
                            int speed = (int) (Integer.parseInt(items[23]) / 256 / Utils.MILES_TO_KM);
                            if (speed <= 120) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                            }
                            if (items.length > 24) {
                                // The multiplication by 5 is done in int, then divided in double:
                                // 321868 gives 1609340 / 1609.34 = 1000.0, sent only inside the
                                // MIN_ODOMETER to MAX_ODOMETER range.
                                double distance = Integer.parseInt(items[24]) * 5 / 1609.34;
                                if(distance >= ProcessorsUtils.MIN_ODOMETER && distance < ProcessorsUtils.MAX_ODOMETER) {
                                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(distance));
                                }

                                if(items.length > 25) {
                                    // The product is truncated to a whole number before being
                                    // widened back to double, so 2010 gives 100.5, stored as
                                    // 100.0.
                                    double engineHours = (int) (Integer.parseInt(items[25]) * 0.05);
                                    if(engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                                    }
                                    if(items.length > 26) {
                                        String vin = items[26];
                                        if(vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                                            // Asterisks become spaces and only the ones at the
                                            // ends are trimmed off; any inside the value stay as
                                            // spaces.
                                            vin = vin.replace('*', ' ');
                                            vin = vin.trim();
                                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Returns false if a close is already under way. isClosing is reset only when open() reopens an
     * open driver, so after any other call the instance never reports open again. Shutdown runs
     * asynchronously: input, output, then socket, after pauses of 1000, 500 and 500 ms.
     */
    public boolean close() {
        if (isClosing) {
            return false;
        }
        isClosing = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException: ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "InterruptedException", ex);
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException: ", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "IOException", ex);
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException2: ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "InterruptedException2", ex);
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException2: ", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "IOException2", ex);
                    }
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException3: ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "InterruptedException3", ex);
                }
                // When no socket was created, bluetoothSocket is already null, so open()'s wait
                // loop still ends.
                if (bluetoothSocket == null) {
                    return;
                }
                try {
                    bluetoothSocket.close();
                } catch (IOException ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException3: ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "IOException3", ex);
                }
                // Setting the field to null only after the socket close returns is what lets
                // open()'s polling loop finish.
                bluetoothSocket = null;
            }
        }.start();
        return true;
    }

    public final boolean isConnecting() {
        return isConnecting;
    }

    public final boolean isOpen() {
        if (!isClosing()) {
            // Copied to a local so a null written by close()'s thread cannot land between the null
            // check and isConnected().
            BluetoothSocket socket = bluetoothSocket;
            if (socket != null && socket.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public void onError(IOException ex) {
        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onError: ", ex.getMessage());
        ApolloLogger.getInstance().e(TAG, ".onError", ex);
    }

    public boolean open() {
        if (device == null) {
            return false;
        }
        // Returns false without creating a socket when Bluetooth is off; any device discovery in
        // progress is cancelled before connecting.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return false;
        }
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }

        // Reopening a connected driver first closes it, then waits in 100 ms steps for close()'s
        // thread to null the socket, about 2 s given its pauses, before clearing isClosing.
        if (isOpen() == true) {
            //Connection has been established
            close();
            while (bluetoothSocket != null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.InterruptedException: ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "Exception", ex);
                }
            }
            isClosing = false;
        }
        BluetoothSocket socket;
        try {
            // A new socket is made on every call, and bluetoothSocket points to it before
            // connect() so close() can reach it if connecting fails.
            socket = device.createInsecureRfcommSocketToServiceRecord(UUID_SPP);
            bluetoothSocket = socket;
        } catch (IOException ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.IOException: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return false;
        }
        if (socket == null) {
            return false;
        }
        try {
            isConnecting = true;
            // connect() blocks until a connection is made or throws, and the loop after it polls
            // isConnected() every 100 ms.
            socket.connect();
            while (!bluetoothSocket.isConnected()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.InterruptedException2: ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "InterruptedException", ex);
                }
            }
        } catch (IOException ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IOException2: ", ex.getMessage());
            ex.printStackTrace(System.err);
            ApolloLogger.getInstance().e(TAG, "IOException", ex);
            // A failed connect starts the asynchronous close and reports false; the finally block
            // still clears isConnecting.
            close();
            return false;
        } catch (NullPointerException ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.NullPointerException: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "NPE", ex);
            close();
            return false;
        } finally {
            isConnecting = false;
        }
        return true;
    }

    /**
     * Call only after open() has returned true, since it reads the socket's streams; the method
     * itself returns at once and reading continues on the new thread.
     */
    public void run() {
        try {
            //Prepare output and input streams
            writer = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop ends once isOpen() turns false, either because close() has
                        // started or because the socket is no longer connected.
                        while (isOpen() == true) {
                            int bytes = 0;
                            if (bluetoothSocket.isConnected()) {
                                // available() keeps the read from blocking; when it is 0 the
                                // thread sleeps 100 ms instead.
                                bytes = inputStream.available();
                            }
                            if (bytes > 0) {
                                //Prepare byte array to get data
                                byte buffer[] = new byte[bytes];
                                // The buffer is sized to the bytes available; read() may return
                                // fewer, and only readedBytes are decoded, using the platform
                                // default charset.
                                int readedBytes = inputStream.read(buffer);
                                if (readedBytes > 0) {
                                    String data;
                                    // Each chunk is whatever was buffered, so it is added to the
                                    // pending data and each record ending in CRLF goes to
                                    // processData on its own; a partial record waits for the rest.
                                    data = new String(buffer, 0, readedBytes);
                                    ApolloLogger.getInstance().w("Data", data);
                                    pendingData += data;
                                    // With pending "@J,1\r\n@J,2\r\n@J" the loop sends "@J,1" and
                                    // "@J,2" and keeps "@J"; a chunk ending between CR and LF
                                    // keeps the CR pending until the LF arrives.
                                    while (pendingData.contains("\r\n")) {
                                        int endIndex = pendingData.indexOf("\r\n");
                                        String record = pendingData.substring(0, endIndex);
                                        pendingData = pendingData.substring(endIndex + 2);
                                        processData(record);
                                    }
                                }
                            }
                            else {
                                Thread.sleep(100);
                            }
                        }
                    } catch (Exception ex) {
                        // An I/O or interrupt failure ends reading and starts close(); parse
                        // errors do not reach here because processData catches its own.
                        ex.printStackTrace(System.err);
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".run: ", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", ex);
                        close();
                    }
                    System.err.println("Reading thread finished");
                }
            }).start();

        } catch (IOException ex) {
            // If the streams cannot be obtained, no reading thread starts and the driver is
            // closed.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".run.e1: ", ex.getMessage());
            ex.printStackTrace(System.err);
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            close();
            return;
        }
    }
}
