/*
 * Keeps one Bluetooth RFCOMM link to a device and turns the device's replies into ECMDataManager
 * readings. connect starts a ConnectThread for an outgoing socket. If that fails, start opens an
 * AcceptThread that waits for the device to connect in. Whichever socket succeeds goes to
 * connected, which stops the other threads, starts a ConnectedThread and sends the ACK bytes.
 * ConnectedThread reads incoming bytes, turns them into hex text and hands each frame to
 * processData, which decodes odometer, engine hours, VIN, RPM and speed. mState and the thread
 * fields are shared by all these threads and are changed under the driver's monitor.
 */
package ecm.processors.atbs;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import services.ApolloLogger;

import utils.Utils;

class ATBSBluetoothClassicDriver {
    private final String TAG = ATBSBluetoothClassicDriver.class.getName();

    /**
     * The same UUID is used for the listening service record and for the outgoing socket, so both
     * directions reach the same service.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String NAME = "BT";
    /**
     * Connection states held in mState. Only STATE_CONNECTED is public, and
     * ATBSBluetoothClassicUtil.isConnected compares against its value 3 directly.
     */
    public static final int STATE_CONNECTED = 3;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_NONE = 0;

    private AcceptThread mAcceptThread;
    private final BluetoothAdapter mAdapter;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Current state, one of the STATE_ values; setState and getState reach it under the driver's
     * monitor.
     */
    private int mState;
    /**
     * Starts true and is cleared by processData on the first frame whose PGN it recognises. After
     * that, ATBSBluetoothClassicUtil.onDeviceConnected stops sending its query commands; nothing
     * here sets it back to true.
     */
    private boolean sendCommands = true;

    public ATBSBluetoothClassicDriver() {
        this.mAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mState = STATE_NONE;
        this.sendCommands = true;
    }

    /**
     * Called by ConnectThread after an outgoing connect or by AcceptThread after an incoming one.
     * Cancelling the accept thread closes its server socket, which ends its accept loop.
     */
    private synchronized void connected(BluetoothSocket bluetoothSocket) {
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mAcceptThread != null) {
            this.mAcceptThread.cancel();
            this.mAcceptThread = null;
        }
        this.mConnectedThread = new ConnectedThread(bluetoothSocket);
        this.mConnectedThread.start();
        // The state must be CONNECTED before the ACK is sent, because write returns without
        // sending in any other state.
        setState(STATE_CONNECTED);
        write(ATBSBluetoothClassicUtil.ACK);
    }

    /**
     * Only moves to LISTEN; ConnectThread then closes its socket and calls start to open the
     * listener.
     */
    private void connectionFailed() {
        setState(STATE_LISTEN);
    }

    /**
     * Called when the read loop fails. A driver that has been stopped stays in NONE: stop closes
     * the socket, which itself makes the read loop throw and land here.
     */
    private synchronized void connectionLost() {
        if (this.mState != STATE_NONE) {
            setState(STATE_LISTEN);
        }
    }

    @SuppressLint("DefaultLocale")
    private void processData(String data) {
        String eventMessage = "ECM data:";
        try {
            if (String.valueOf(data.substring(2, 4)).equals("80")) {
                String pgn = String.valueOf(data.substring(4, 6));
                if (pgn.equals("F5")) {
                    sendCommands = false;
                    // The byte count times two gives the number of hex characters. A count of 04
                    // gives 8, so the value is characters 8–16 and the frame needs more than 16
                    // characters.
                    int dataLength = Integer.parseInt(String.valueOf(data.substring(6, 8)), 16) * 2;
                    if (dataLength > 0 && data.length() > dataLength + 8) {
                        int rawOdometer = Integer.parseInt(Utils.flipHEX(String.valueOf(data.substring(8, dataLength + 8))), 16);
                        // Scaled at 0.1 per unit: a raw 123456 gives 12345.6. Values outside the
                        // MIN/MAX odometer range are still logged but not forwarded.
                        double odemeter = rawOdometer * 0.1;
                        if (odemeter >= ProcessorsUtils.MIN_ODOMETER && odemeter < ProcessorsUtils.MAX_ODOMETER) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odemeter));
                        }
                        eventMessage = "ECM data: ODO = " + odemeter;
                    }
                } else if (pgn.equals("F7")) {
                    sendCommands = false;
                    int dataLength = Integer.parseInt(String.valueOf(data.substring(6, 8)), 16) * 2;
                    if (dataLength > 0 && data.length() > dataLength + 8) {
                        int rawEngineHours = Integer.parseInt(Utils.flipHEX(String.valueOf(data.substring(8, dataLength + 8))), 16);
                        // Scaled at 0.05 per unit: a raw 2000 gives 100.0 hours.
                        double engineHours = rawEngineHours * 0.05;
                        if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                        }
                        eventMessage = "ECM data: ENG_HOURS = " + engineHours;
                    }
                } else if (pgn.equals("ED")) {
                    sendCommands = false;
                    int dataLength = Integer.parseInt(String.valueOf(data.substring(6, 8)), 16) * 2;
                    if (dataLength > 0 && data.length() > dataLength + 8) {
                        // The whole counted field is passed on as VIN text, with no range check.
                        String VIN = Utils.flipHEX(String.valueOf(data.substring(8, dataLength + 8)));
                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(VIN));
                    }
                } else if (pgn.equals("BE")) {
                    sendCommands = false;
                    if (data.length() > 10) {
                        // Four hex characters at 0.25 each, truncated to int: a raw 3200 gives
                        // 800.
                        int rpm = (int) (Integer.parseInt(Utils.flipHEX(String.valueOf(data.substring(6, 10))), 16) * 0.25);
                        if (rpm >= ProcessorsUtils.MIN_RPM) {
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                            eventMessage = "ECM data: RPM = " + rpm;
                        }
                    }
                } else if (pgn.equals("54")) {
                    sendCommands = false;
                    // One byte at 0.5 each, truncated: a raw 100 (hex 64) gives 50. Readings above
                    // 150 are dropped.
                    int speed = (int) (Integer.parseInt(Utils.flipHEX(String.valueOf(data.substring(6,
                    8))), 16) * 0.5);
                    if (speed >= ProcessorsUtils.MIN_SPEED && speed <= 150) {
                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                        eventMessage = "ECM data: SPEED = " + speed;
                    }
                }
            } else {
                // In this form the value starts at character 10, after the two-byte PGN and one
                // further byte.
                String pgn = String.valueOf(data.substring(4, 8));
                if (pgn.equals("FEC1")) {
                    sendCommands = false;
                    if (data.length() >= 18) {
                        // Eight hex characters are parsed as a signed int, so raw values above
                        // 7FFFFFFF throw and are reported by the catch.
                        int rawOdometer = Integer.parseInt(Utils.flipHEX(String.valueOf(data.substring(10, 18))), 16);
                        // The raw count times 5, divided by 1609.34: a raw 321868 gives 1000.0.
                        double odometer = rawOdometer * 5.0 / 1609.34;
                        if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                        }
                        eventMessage = "ECM data: ODO = " + odometer;
                    }
                } else if (pgn.equals("F004")) {
                    sendCommands = false;
                    if (data.length() >= 20) {
                        // Characters 16–20 at 0.125 each: a raw 6400 gives 800.
                        int rpm = (int) (Integer.parseInt(Utils.flipHEX(String.valueOf(data.substring(16,
                        20))), 16) * 0.125);
                        if (rpm >= ProcessorsUtils.MIN_RPM) {
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                            eventMessage = "ECM data: RPM = " + rpm;
                        }
                    }
                } else if (pgn.equals("FEE5")) {
                    sendCommands = false;
                    if (data.length() >= 18) {
                        int rawEngineHours = Integer.parseInt(String.valueOf(Utils.flipHEX(String.valueOf(data.substring(10, 18)))),
                        16);
                        double engineHours = rawEngineHours * 0.05;
                        if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                        }
                        eventMessage = "ECM data: ENG_HOURS = " + engineHours;
                    }
                } else if (pgn.equals("FEEC")) {
                    sendCommands = false;
                    // Everything from character 10 to the end becomes the VIN. There is no length
                    // check, so a frame shorter than 10 characters throws.
                    String VIN = Utils.flipHEX(String.valueOf(data.substring(10)));
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(VIN));
                } else if (pgn.equals("FEF1")) {
                    sendCommands = false;
                    if (data.length() >= 16) {
                        // Integer division by 256 drops the fraction: a raw 25600 gives 100. That
                        // value is converted with Utils.ConvertKmhToMPH before forwarding, while
                        // the log line keeps the unconverted number.
                        int speed = Integer.parseInt(String.valueOf(Utils.flipHEX(String.valueOf(data.substring(12,
                        16)))), 16) / 256;
                        if (speed >= 0 && speed < 250) {
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed)));
                            eventMessage = "ECM data: SPEED = " + speed;
                        }
                    }
                }
            }
            // Logs only when a branch replaced the message, so VIN frames and rejected RPM or
            // speed values leave no log line.
            if (!"ECM data:".equals(eventMessage)) {
                Utils.CreateECMLogFile(eventMessage);
                ApolloLogger.getInstance().d(getClass().getSimpleName(), eventMessage + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private synchronized void setState(int state) {
        this.mState = state;
    }

    /**
     * Cancels any outgoing attempt and makes sure an AcceptThread exists. The state reads LISTEN
     * even if the server socket could not be opened, until that thread resets it to NONE.
     */
    private synchronized void start() {
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mAcceptThread == null) {
            this.mAcceptThread = new AcceptThread();
            this.mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /**
     * Replaces any connection with a fresh outgoing attempt. A pending ConnectThread is cancelled
     * only in the CONNECTING state, and a running AcceptThread is left alone.
     */
    public synchronized void connect(BluetoothDevice bluetoothDevice) {
        if (this.mState == STATE_CONNECTING && this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        this.mConnectThread = new ConnectThread(bluetoothDevice);
        this.mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    public synchronized int getState() {
        return this.mState;
    }

    public boolean isSendCommands() {
        return this.sendCommands;
    }

    /**
     * Does nothing when no ConnectedThread exists; unlike write, it does not check mState.
     */
    public void send(String data) {
        if (this.mConnectedThread != null) {
            this.mConnectedThread.send(data);
        }
    }

    /**
     * Closes the listening and connected sockets, then sets NONE so that the resulting
     * connectionLost call leaves the state unchanged. mConnectThread is not touched here.
     */
    public synchronized void stop() {
        if (this.mAcceptThread != null) {
            this.mAcceptThread.cancel();
            this.mAcceptThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * The thread field is read under the lock but written to outside it, so a slow write does not
     * hold the driver's monitor.
     */
    public void write(byte[] bytes) {
        ConnectedThread connectedThread;
        synchronized (this) {
            if (this.mState != STATE_CONNECTED) {
                return;
            }
            connectedThread = this.mConnectedThread;
        }
        connectedThread.write(bytes);
    }

    @SuppressLint({"NewApi"})
    public class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        // If the server socket cannot be opened, the field stays null; run then clears
        // mAcceptThread and sets NONE.
        public AcceptThread() {
            BluetoothServerSocket bluetoothServerSocket = null;
            try {
                bluetoothServerSocket = ATBSBluetoothClassicDriver.this.mAdapter.listenUsingInsecureRfcommWithServiceRecord(ATBSBluetoothClassicDriver.NAME, ATBSBluetoothClassicDriver.MY_UUID);
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }
            this.mmServerSocket = bluetoothServerSocket;
        }

        // Closing the server socket makes a blocked accept throw, which ends run. With a null
        // socket the resulting exception is ignored.
        public void cancel() {
            try {
                this.mmServerSocket.close();
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            setName("AcceptThread");
            if (this.mmServerSocket == null) {
                synchronized (ATBSBluetoothClassicDriver.this) {
                    // Checked so that a thread which has already been replaced does not clear its
                    // successor.
                    if (ATBSBluetoothClassicDriver.this.mAcceptThread == this) {
                        ATBSBluetoothClassicDriver.this.mAcceptThread = null;
                        ATBSBluetoothClassicDriver.this.setState(STATE_NONE);
                    }
                }
                return;
            }
            // Loops until the state is CONNECTED. When connected cancels this thread, the closed
            // socket makes accept throw, and the catch returns.
            while (ATBSBluetoothClassicDriver.this.mState != STATE_CONNECTED) {
                try {
                    BluetoothSocket bluetoothSocket = this.mmServerSocket.accept();
                    if (bluetoothSocket != null) {
                        synchronized (ATBSBluetoothClassicDriver.this) {
                            // Accepted sockets are used only while listening or connecting; in
                            // NONE or CONNECTED the extra socket is closed.
                            switch (ATBSBluetoothClassicDriver.this.mState) {
                                case ATBSBluetoothClassicDriver.STATE_LISTEN /*1*/:
                                case ATBSBluetoothClassicDriver.STATE_CONNECTING /*2*/:
                                    ATBSBluetoothClassicDriver.this.connected(bluetoothSocket);
                                    break;
                                case ATBSBluetoothClassicDriver.STATE_NONE /*0*/:
                                case ATBSBluetoothClassicDriver.STATE_CONNECTED /*3*/:
                                    try {
                                        bluetoothSocket.close();
                                        break;
                                    } catch (IOException e) {
                                        break;
                                    }
                            }
                        }
                    }
                } catch (Exception e2) {
                    return;
                }
            }
        }
    }

    @SuppressLint({"NewApi"})
    public class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final BluetoothSocket mmSocket;

        public ConnectThread(BluetoothDevice bluetoothDevice) {
            BluetoothSocket bluetoothSocket = null;
            this.mmDevice = bluetoothDevice;
            try {
                bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(ATBSBluetoothClassicDriver.MY_UUID);
            } catch (Exception e) {
            }
            this.mmSocket = bluetoothSocket;
        }

        public void cancel() {
            try {
                this.mmSocket.close();
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            setName("ConnectThread");
            // Discovery is cancelled first, since an ongoing discovery slows a connection.
            ATBSBluetoothClassicDriver.this.mAdapter.cancelDiscovery();
            try {
                this.mmSocket.connect();
                System.out.println("Connected Succesfully");
            } catch (Exception e) {
                ATBSBluetoothClassicDriver.this.connectionFailed();
                try {
                    this.mmSocket.close();
                } catch (Exception e2) {
                }
                ATBSBluetoothClassicDriver.this.start();
                return;
            }
            // Cleared under the lock before calling connected. Otherwise connected would cancel
            // this thread and close the very socket it is handing over.
            synchronized (ATBSBluetoothClassicDriver.this) {
                ATBSBluetoothClassicDriver.this.mConnectThread = null;
            }
            ATBSBluetoothClassicDriver.this.connected(this.mmSocket);
        }
    }

    /**
     * Owns the open socket: run reads and decodes incoming data, while send and write transmit to
     * the device.
     */
    public class ConnectedThread extends Thread {
        private final InputStream mmInStream;
        private OutputStream mmOutStream;
        private final BluetoothSocket mmSocket;

        /**
         * Stream errors are swallowed and leave null streams; send fetches the output stream again
         * if it is null.
         */
        public ConnectedThread(BluetoothSocket bluetoothSocket) {
            this.mmSocket = bluetoothSocket;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                InputStream inputStream2 = bluetoothSocket.getInputStream();
                outputStream = bluetoothSocket.getOutputStream();
                inputStream = inputStream2;
            } catch (Exception e) {
            }
            this.mmInStream = inputStream;
            this.mmOutStream = outputStream;
        }

        public void cancel() {
            try {
                this.mmSocket.close();
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            // Reads only what available() reports and returns to the check at once when it is
            // zero. Any exception ends the thread through connectionLost.
            while (true) {
                try {
                    int available;
                    if (this.mmSocket.isConnected()) {
                        available = this.mmInStream.available();
                    } else {
                        available = 0;
                    }
                    if (available > 0) {
                        byte[] buffer = new byte[available];
                        int read = this.mmInStream.read(buffer);
                        if (read > 0) {
                            // The bytes read become hex text, which is split at each 0D0A pair
                            // into frames; pieces under 9 characters are dropped.
                            String hex = Utils.bytesToHex(Arrays.copyOf(buffer, read));
                            ApolloLogger.getInstance().w("Data", hex);
                            for (String str : hex.split("0D0A")) {
                                if (str.length() >= 9) {
                                    ATBSBluetoothClassicDriver.this.processData(str);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ATBSBluetoothClassicDriver.this.connectionLost();
                    return;
                }
            }
        }

        /**
         * Each call starts its own thread. That thread holds the driver's monitor while it sleeps
         * 500 ms and writes, so sends go out one at a time, at least 500 ms apart, and
         * synchronized driver methods wait meanwhile.
         */
        public void send(String asciiStringToSend) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String command = asciiStringToSend;
                    try {
                        synchronized (ATBSBluetoothClassicDriver.this) {
                            try {
                                // command is hex text, turned into raw bytes by
                                // Utils.hexStringToByteArray.
                                byte[] inSend = Utils.hexStringToByteArray(command);
                                Thread.sleep(500);
                                if (ConnectedThread.this.mmOutStream == null) {
                                    ConnectedThread.this.mmOutStream = ConnectedThread.this.mmSocket.getOutputStream();
                                }
                                if (ConnectedThread.this.mmOutStream != null) {
                                    ConnectedThread.this.mmOutStream.write(inSend);
                                    ConnectedThread.this.mmOutStream.flush();
                                    ApolloLogger.getInstance().w(TAG + " send", command);
                                }
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onError: ", e.getMessage());
                                ApolloLogger.getInstance().e(TAG, "Exception", e);
                            }
                        }
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            ApolloLogger.getInstance().e(ATBSBluetoothClassicDriver.class.getSimpleName(), "Error", e);
                        }
                    }
                }
            }).start();
        }

        /**
         * Used for the ACK; any error, including a null stream, is ignored.
         */
        public void write(byte[] bytes) {
            try {
                this.mmOutStream.write(bytes);
                this.mmOutStream.flush();
            } catch (Exception e) {
            }
        }
    }
}
