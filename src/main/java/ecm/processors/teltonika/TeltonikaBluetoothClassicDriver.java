/*
 * Runs a Bluetooth serial link to a Teltonika device on two worker threads and turns its JSON
 * stream into ECMDataManager calls. connect() tears down any earlier threads and starts a
 * ConnectThread. When that thread's blocking connect succeeds, it hands the socket to connected(),
 * which starts a ConnectedThread; that thread reads bytes, cuts them into objects and passes each
 * one to parseJsonData. mState and both thread fields change only inside synchronized methods. A
 * failing thread reports through connectionLost, which resets the state only if that thread is
 * still the current one.
 */
package ecm.processors.teltonika;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Utils;

/**
 * Serial port profile link to a Teltonika FM3001. The device sends the same flat JSON objects as
 * the FMM00A does over BLE (obd_vin, obd_speed, obd_rpm, dashboard_mileage, engine_hours,
 * ignition); each complete object is forwarded to ECMDataManager. States follow the classic
 * drivers: 0 none, 2 connecting, 3 connected.
 */
@SuppressLint("MissingPermission")
class TeltonikaBluetoothClassicDriver {
    private static final String TAG = "TeltonikaBluetoothClassicDriver";
    /**
     * Standard Serial Port Profile service UUID, so the RFCOMM socket opens the device's serial
     * channel.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    /**
     * Cancelling closes the old sockets, so their blocked calls throw and their later
     * connectionLost calls no longer match the fields. The state is set after start(), but the new
     * thread cannot report back before this method releases the lock.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        mState = STATE_CONNECTING;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mState = STATE_NONE;
    }

    /**
     * Runs on the ConnectThread after a successful connect: the connect thread is dropped and
     * reading starts on the same socket.
     */
    private synchronized void connected(BluetoothSocket socket) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        mState = STATE_CONNECTED;
    }

    private synchronized void connectionLost(Thread from) {
        // A thread replaced by a later connect() or stop() does not touch the newer state.
        if (from == mConnectThread || from == mConnectedThread) {
            mConnectThread = null;
            mConnectedThread = null;
            mState = STATE_NONE;
        }
    }

    private void parseJsonData(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            String logMessage = "ECM data:";
            // A JSON null is checked first because optString would turn it into the text "null"
            // and send that as a VIN.
            String value = json.isNull("obd_vin") ? "" : json.optString("obd_vin", "");
            if (!value.isEmpty()) {
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(value));
                logMessage += " VIN = " + value;
            }
            value = json.optString("obd_speed", "");
            if (!value.isEmpty()) {
                // Values arrive as strings, and a non-numeric one throws, ending the whole parse.
                // For example, obd_speed "abc" with obd_rpm "900" forwards neither value, but a
                // VIN read earlier has already been sent.
                double speed = Double.parseDouble(value);
                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                logMessage += " SPEED = " + speed;
            }
            value = json.optString("obd_rpm", "");
            if (!value.isEmpty()) {
                double rpm = Double.parseDouble(value);
                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                logMessage += " RPM = " + rpm;
            }
            value = json.optString("dashboard_mileage", "");
            if (!value.isEmpty()) {
                double odometer = Double.parseDouble(value);
                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                logMessage += " ODO = " + odometer;
            }
            value = json.optString("engine_hours", "");
            if (!value.isEmpty()) {
                double hours = Double.parseDouble(value);
                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));
                logMessage += " ENG_HOURS = " + hours;
            }
            value = json.optString("ignition", "");
            if (!value.isEmpty()) {
                // Only the exact text "1" reports the engine as on; any other non-empty value,
                // such as "0", reports it off.
                ECMDataManager.getInstance().OnEngineState(value.equals("1"));
            }
            // Logs only when at least one value was added to the message; ignition adds nothing,
            // so an object with only ignition is not logged.
            if (!"ECM data:".equals(logMessage)) {
                Utils.CreateECMLogFile(logMessage);
                ApolloLogger.getInstance().d(TAG, logMessage);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".parseJsonData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".parseJsonData() error parsing: " + jsonData, e);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            BluetoothSocket socket = null;
            try {
                // If creation fails, mmSocket stays null and connect in run() throws, taking the
                // failure path.
                socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "createInsecureRfcommSocketToServiceRecord", e);
            }
            mmSocket = socket;
        }

        void cancel() {
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void run() {
            setName("TeltonikaConnectThread");
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    // Discovery in progress slows down connecting, so it is stopped first.
                    adapter.cancelDiscovery();
                }
                mmSocket.connect();
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "connect", e);
                // Closes the socket before reporting; connectionLost resets the state only if this
                // thread was not replaced in the meantime.
                cancel();
                connectionLost(this);
                return;
            }
            connected(mmSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final StringBuilder dataBuffer = new StringBuilder();

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void run() {
            setName("TeltonikaConnectedThread");
            byte[] buffer = new byte[1024];
            try {
                InputStream inputStream = mmSocket.getInputStream();
                while (true) {
                    // Blocks until data arrives; -1 means the stream ended, and cancel() from
                    // another thread makes it throw.
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    dataBuffer.append(new String(buffer, 0, read));
                    // Objects are flat, so each one ends at the first '}'.
                    int end = dataBuffer.indexOf("}");
                    while (end != -1) {
                        String json = dataBuffer.substring(0, end + 1);
                        dataBuffer.delete(0, end + 1);
                        int start = json.indexOf('{');
                        if (start >= 0) {
                            parseJsonData(json.substring(start));
                        }
                        end = dataBuffer.indexOf("}");
                    }
                }
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "read", e);
            }
            cancel();
            connectionLost(this);
        }
    }
}
