/*
 * Connects to a Bluetooth device over an RFCOMM socket, sends hex command strings, and turns the
 * framed replies into engine readings for ECMDataManager. open() blocks until the socket connects.
 * run() then starts a reader thread that polls the input stream and feeds each chunk to dataVNA,
 * which rebuilds escaped frames and passes complete ones to processData. processData picks a
 * reading by a two-byte code, scales it, checks its range and reports it. close() tears down on
 * its own thread; isClosing and bluetoothSocket are shared by that thread, the reader and open(),
 * which waits for the old socket to be cleared before making a new one.
 */
package ecm.processors.vna;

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
import java.util.Arrays;
import java.util.UUID;

import services.ApolloLogger;

import utils.Utils;

public class VNABluetoothDriver {

    /**
     * Hex strings that send() turns into raw bytes; VNABluetoothUtil.onDeviceConnected sends all
     * six. Each holds the four hex digits that processData switches on for the matching reply.
     */
    public static String engineHoursCommand = "C00006010000FEE516";
    public static String highOdoCommand = "C00006010000FEC13A";
    public static String odoCommand = "C00006010000FEE01B";
    public static String rpmCommand = "C00006010000F00405";
    public static String speedCommand = "C00006010000FEF10A";
    public static String vinCommand = "C00006010000FEEC0F";
    private String TAG = VNABluetoothDriver.class.getName();
    /**
     * Default service UUID for the socket. The constructor replaces it when given a non-empty
     * string, which must parse with UUID.fromString or the constructor throws.
     */
    private UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothDevice device;
    private OutputStream writer = null;
    private InputStream inputStream = null;
    private boolean isConnecting = false;
    private volatile boolean isClosing = false;
    private volatile BluetoothSocket bluetoothSocket = null;
    /**
     * Expected byte count of the frame in progress. It starts high so that nothing completes
     * before the two length bytes are in; after that it holds the value computed from the last
     * header seen.
     */
    private int exp_count = 65535;
    private boolean isEscape = false;
    private boolean fail = false;
    private String frame = "";

    public VNABluetoothDriver(BluetoothDevice device, String uuid) {
        this.device = device;
        if (uuid != null && uuid.length() > 0) {
            this.UUID_SPP = UUID.fromString(uuid);
        }
    }

    /**
     * Parses one read buffer. C0 starts a new frame, DB escapes the next byte (DB DD gives DB, DB
     * DC gives C0), and DB followed by any other byte drops input until the next C0. Parser state
     * is kept in fields, so a frame may be assembled from bytes over several buffers.
     */
    private void dataVNA(byte[] byteBuffer) {
        try {
            int b = 0;
            String val_str;
            for (b = 0; b < byteBuffer.length; b++) {
                val_str = Utils.byteToHex(byteBuffer[b]);
                if (val_str.equals("C0")) {
                    // A C0 discards any partial frame and clears fail, so a broken frame costs
                    // only the bytes up to the next C0.
                    frame = "";
                    fail = false;
                } else {
                    if (fail) continue;
                    // DB is not added to the frame; it only marks the next byte.
                    if (val_str.equals("DB")) isEscape = true;
                    else {
                        switch (val_str) {
                            case "DD":
                                if (isEscape) val_str = "DB";
                                break;
                            case "DC":
                                if (isEscape) val_str = "C0";
                                break;
                            default: // if the last char is DB
                                if (isEscape) {
                                    fail = true;
                                }
                                break;
                        }
                        isEscape = false;
                        // Bytes beyond the expected length are dropped instead of appended.
                        if ((frame.length() < exp_count * 2))
                            frame = frame + val_str;
                        // The first two bytes give the length. For header bytes 00 0A the frame is
                        // 2 + 0 + 10 = 12 bytes, so it completes at 24 hex characters.
                        if (frame.length() == 4)
                            exp_count = 2 + Integer.parseInt(frame.substring(0, 2), 16) + Integer.parseInt(frame.substring(2, 4), 16);
                        if (frame.length() == (exp_count * 2)) {
                            // Only frames longer than three bytes whose third byte is 06 reach
                            // processData. The frame is cleared whether or not it was passed on.
                            if (frame.length() > 6 && frame.substring(4, 6).equals("06"))
                                processData(frame);

                            frame = "";
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a non-hex length, ends parsing of the rest of this buffer;
            // the parser fields keep whatever state they had reached.
            Utils.SendErrorToFirebaseCrashlytics("ProcessData.dataVNA: " , e.getMessage());
        }
    }

    private boolean isClosing() {
        return isClosing;
    }

    private void onError(IOException e) {
        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onError: " , e.getMessage());
    }

    /**
     * Takes one frame as hex text (two characters per byte) and reports at most one reading. Hex
     * characters 10-13 select the reading; numeric fields are cut from fixed offsets, passed
     * through Utils.flipHEX and parsed as hex. A frame too short for its offsets throws, and the
     * exception is only reported, so nothing reaches ECMDataManager.
     */
    public static void processData(String frame) {

        try {
            switch (frame.substring(10, 14)) {
                case "FEEC":
                    // The VIN's characters follow the header, as the other values' bytes do, up to
                    // the last byte (the checksum); a '*' ends the VIN.
                    String vin_str = Utils.hexToAscii(frame.substring(20, frame.length() - 2)).replace('*', ' ').trim();
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin_str));
                    break;
                case "FEE5":
                    // Four bytes are scaled by 0.05: a parsed value of 4096 gives 204.8 hours,
                    // kept only from MIN_ENGINE_HOURS inclusive up to MAX_ENGINE_HOURS exclusive.
                    // Eight hex digits above 7FFFFFFF overflow Integer.parseInt and end in the
                    // catch.
                    double e_hours = (Integer.parseInt(Utils.flipHEX(frame.substring(20, 28)), 16) * 0.05);
                    if (e_hours >= ProcessorsUtils.MIN_ENGINE_HOURS && e_hours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(e_hours));
                    }
                    break;
                case "FEE0":
                    // Reads bytes 14-17 rather than 10-13. A parsed 800000 times 0.125 is 100000
                    // before the division by Utils.MILES_TO_KM and the same range check as FEC1.
                    double odo2 = (Integer.parseInt(Utils.flipHEX(frame.substring(28, 36)), 16) * 0.125) / Utils.MILES_TO_KM;
                    if (odo2 >= ProcessorsUtils.MIN_ODOMETER && odo2 < ProcessorsUtils.MAX_ODOMETER)
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo2));
                    break;
                case "FEC1":
                    // Raw times 5.0 gives metres, converted to km, then divided by Utils.MILES_TO_KM.
                    // Both odometer cases feed the same OnOdometer.
                    double odo1 = (Integer.parseInt(Utils.flipHEX(frame.substring(20, 28)), 16) * 5.0 / 1000.0) / Utils.MILES_TO_KM;
                    if (odo1 >= ProcessorsUtils.MIN_ODOMETER && odo1 < ProcessorsUtils.MAX_ODOMETER)
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo1));
                    break;

                case "FEF1":
                    // Integer division by 256 drops the fraction: 6400 gives 25, and 6655 also
                    // gives 25.
                    int speed = Integer.parseInt(Utils.flipHEX(frame.substring(22, 26)), 16) / 256;
                    if (speed >= ProcessorsUtils.MIN_SPEED)
                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue((speed)));
                    break;
                case "F004":
                    // The cast truncates: 8000 gives 1000, and 8007 also gives 1000.
                    int rpm = (int) (Integer.parseInt(Utils.flipHEX(frame.substring(26, 30)), 16) * 0.125);
                    if (rpm >= ProcessorsUtils.MIN_RPM) {
                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue((rpm)), true);
                    }
                    break;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ProcessData.processVNA: ", e.getMessage());
        }
    }

    /**
     * Returns at once and releases resources on a background thread over about 2 s. isClosing is
     * reset when open() creates a new socket, so until then isOpen stays false.
     */
    public boolean close() {
        // A second call while a close is pending returns false and starts no thread.
        if (isClosing) return false;
        isClosing = true;
        // The current streams and socket are captured so the thread closes these even if open()
        // later installs new ones.
        final InputStream closingInput = inputStream;
        final OutputStream closingWriter = writer;
        final BluetoothSocket closingSocket = bluetoothSocket;

        new Thread() {
            @Override
            public void run() {
                try {
                    // The reader thread stops at its next isOpen check, since isClosing is already
                    // true; the pauses space out the input, writer and socket closes.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException: " , e.getMessage());
                }
                if (closingInput != null) {
                    try {
                        closingInput.close();
                    } catch (IOException e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException: " , e.getMessage());
                    }
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException2: " , e.getMessage());
                }

                if (closingWriter != null) {
                    try {
                        closingWriter.close();
                    } catch (IOException e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException2: " , e.getMessage());
                    }
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException3: " , e.getMessage());
                }

                if (closingSocket == null) return;

                try {
                    closingSocket.close();
                } catch (IOException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException3: " , e.getMessage());
                }

                // bluetoothSocket is cleared only if no newer socket has replaced it. open() waits
                // for this null before creating a socket.
                if (bluetoothSocket == closingSocket) bluetoothSocket = null;
            }
        }.start();

        return true;
    }

    public final boolean isConnecting() {
        return isConnecting;
    }

    public final boolean isOpen() {
        // True only while no close is pending and a socket exists and reports itself connected.
        return (!isClosing()) && (bluetoothSocket != null && bluetoothSocket.isConnected());
    }

    /**
     * Blocks the calling thread through any wait for a pending close and through connect(), so
     * VNABluetoothUtil runs it on a worker thread. Returns true only once the socket has
     * connected.
     */
    public boolean open() {
        if (device == null) return false;

        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) return false;

        //cancel discovery
        if(BluetoothAdapter.getDefaultAdapter().isDiscovering())
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

        if (isOpen()) {
            close();

            // Spins in 100 ms steps until the close thread nulls bluetoothSocket, about 2 s after
            // close() returns.
            while (bluetoothSocket != null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.InterruptedException: " , e.getMessage());
                }
            }
        }

        // Clears the flag left by any earlier close so that isOpen can become true with the new
        // socket.
        isClosing = false;
        try {
            bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(UUID_SPP);
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.IOException: " , e.getMessage());
            return false;
        }
        if (bluetoothSocket == null) {
            return false;
        }

        try {
            // isConnecting lets VNABluetoothUtil treat the driver as busy while connect() blocks;
            // the finally resets it on every exit.
            isConnecting = true;
            bluetoothSocket.connect();

            while (!bluetoothSocket.isConnected()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.InterruptedException2: " , e.getMessage());
                }
            }
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IOException2: " , e.getMessage());
            e.printStackTrace(System.err);
            // On failure close() sets isClosing, so isOpen stays false until the next open().
            close();
            return false;
        }
        catch (NullPointerException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.NullPointerException: " , e.getMessage());
            close();
            return false;
        } finally {
            isConnecting = false;
        }

        return true;
    }

    /**
     * Must follow a successful open(): it takes the socket's streams, starts a reader thread and
     * returns. If getting a stream throws, the driver is closed.
     */
    public void run() {
        try {
            writer = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            new Thread(new Runnable() {
                public void run() {
                    // The loop ends when isOpen turns false, either from close() elsewhere or from
                    // the close() below after any read or parse error.
                    while (isOpen()) {
                        try {
                            int available = 0;
                            // Checking available() first keeps read() from blocking, so when idle
                            // the loop rechecks isOpen every 100 ms.
                            if (bluetoothSocket.isConnected()) available = inputStream.available();

                            if (available > 0) {
                                byte[] bytes = new byte[available];
                                int count = inputStream.read(bytes);
                                if (count > 0) {
                                    // Only the bytes actually read are logged and parsed.
                                    bytes = Arrays.copyOf(bytes, count);
                                    String receivedData = Utils.bytesToHex(bytes);
                                    ApolloLogger.getInstance().w("VNABluetoothDriver Data", receivedData);
                                    dataVNA(bytes);
                                }

                            } else {
                                Thread.sleep(100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.err);
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".run: " , e.getMessage());
                            close();
                        }
                    }
                    System.err.println("Reading thread finished");
                }
            }).start();

        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".run.e1: " , e.getMessage());
            e.printStackTrace(System.err);
            close();
        }
    }

    /**
     * Each call writes on its own thread. The 500 ms sleep happens while the driver's lock is
     * held, so writes from different calls are at least 500 ms apart; Java's locking does not fix
     * which waiting call goes next.
     */
    public void send(final String data) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    synchronized (VNABluetoothDriver.this) {
                        try {
                            byte[] bytes;
                            bytes = Utils.hexStringToByteArray(data);

                            Thread.sleep(500);

                            // If run() has not yet set writer, the socket's stream is fetched
                            // here; with no socket the resulting exception is only reported.
                            if (writer == null) writer = bluetoothSocket.getOutputStream();

                            if (writer != null) {
                                writer.write(bytes);
                                writer.flush();
                                ApolloLogger.getInstance().w("VNABluetoothDriver send", data);
                            }
                        } catch (IOException e) {
                            onError(new IOException(e));
                        } catch (InterruptedException e) {
                            ApolloLogger.getInstance().e(TAG, "Exception", e);
                        }
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".send: " , e.getMessage());
                }
            }
        }).start();
    }
}
