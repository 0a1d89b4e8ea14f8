/*
 * Connects to a Teltonika unit over BLE, subscribes to notifications on a UART-style service, and
 * turns the streamed JSON text into vehicle readings for ECMDataManager. A call to connect opens
 * the GATT link, and the callback then runs a fixed chain of steps. On a successful connect it
 * starts service discovery, and once the service is found it enables notifications on the TX
 * characteristic. After that descriptor write succeeds, it asks for a larger MTU. Each
 * notification is appended to a shared buffer, which processReceivedData cuts at closing braces
 * and hands to parseJsonData, while connectionState and mBluetoothGatt are shared by the callback,
 * connect, disconnect and isConnected.
 */
package ecm.processors.teltonika;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.UUID;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * BLE GATT connection handler for Teltonika FMM00A device
 * Connects to Nordic UART Service (6E400001-...)
 * Receives JSON data and forwards VIN, speed, RPM, odometer and engine hours to ECMDataManager
 */
public class TeltonikaBLEGattBluetooth {

    private static final String TAG = "TeltonikaBLEGattBluetooth";

    // Nordic UART Service UUIDs for FMM00A
    private final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Device-to-phone characteristic, whose notifications carry the JSON text.
     */
    private final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Phone-to-device characteristic, looked up during discovery and kept in rxCharacteristic.
     */
    private final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard Client Characteristic Configuration Descriptor (0x2902); writing the
     * enable-notification value to it makes the peripheral start sending TX notifications.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Null while no link is open: connect sets it, and disconnect or a disconnected-state callback
     * clears it, so a null check doubles as an open-link test.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic rxCharacteristic;
    private static TeltonikaBLEGattBluetooth instance;

    // Connection state
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Holds received text that does not yet end in a closing brace; notifications arrive in
     * MTU-sized chunks, so one JSON object may span several of them.
     */
    private StringBuilder dataBuffer = new StringBuilder();
    /**
     * An object is taken to end at the first '}' found in the buffer.
     */
    private static final String DATA_TERMINATOR = "}";

    // Last received values; the VIN is only forwarded when it changes
    private String lastVin = "";
    private double lastSpeed = 0;
    private double lastRpm = 0;
    private double lastOdometer = 0;
    private double lastEngineHours = 0;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards; connect
     * takes its GATT callback from this instance.
     */
    public static TeltonikaBLEGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new TeltonikaBLEGattBluetooth();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TeltonikaBLEGattBluetooth.getInstance(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,".getInstance().", e);
        }

        return instance;
    }

    /**
     * Drives the connection chain, with each handler starting the next step. The state, discovery
     * and notification handlers catch their own exceptions and report them to Crashlytics and the
     * log.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // A connected state with a non-success status is ignored, so
                        // connectionState keeps its old value and discovery never starts.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            // Discovery results arrive in onServicesDiscovered, the next step of
                            // the chain.
                            mBluetoothGatt.discoverServices();
                            ApolloLogger.getInstance().d(TAG, "State: CONNECTED");
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        // close releases the client; the handle is then dropped, so isConnected
                        // returns false and connect must open a new link.
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }
                        mBluetoothGatt = null;
                        ApolloLogger.getInstance().d(TAG, "State: DISCONNECTED");
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                            ApolloLogger.getInstance().d(TAG, "State: CONNECTING");
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        ApolloLogger.getInstance().d(TAG, "State: DISCONNECTING");
                        break;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("TeltonikaBLEGattBluetooth.onConnectionStateChange(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG,".onConnectionStateChange().", e);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // If the unit exposes no UART service, nothing is subscribed and no data will
                    // arrive, with no error reported.
                    BluetoothGattService uartService = gatt.getService(UART_SERVICE_UUID);
                    if (uartService != null) {
                        ApolloLogger.getInstance().d(TAG, "UART Service discovered");

                        // Get RX characteristic for sending commands to device
                        rxCharacteristic = uartService.getCharacteristic(RX_CHARACTERISTIC_UUID);

                        // Get TX characteristic for receiving data from device
                        BluetoothGattCharacteristic txCharacteristic = uartService.getCharacteristic(TX_CHARACTERISTIC_UUID);

                        if (txCharacteristic != null) {
                            // Set up notifications
                            gatt.setCharacteristicNotification(txCharacteristic, true);
                            // setCharacteristicNotification only lets the local stack deliver
                            // notifications to this callback, while the descriptor write asks the
                            // device to send them, so both steps are needed.
                            BluetoothGattDescriptor descriptor = txCharacteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                // Completion is reported in onDescriptorWrite, which continues the
                                // chain.
                                gatt.writeDescriptor(descriptor);
                                ApolloLogger.getInstance().d(TAG, "Subscribing to TX notifications");
                            }
                        }
                    }
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("TeltonikaBLEGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered(). Status: " + String.valueOf(status));
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("TeltonikaBLEGattBluetooth.onServicesDiscovered(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG,".onServicesDiscovered().", e);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                // Notifications from any other characteristic are ignored.
                if (characteristic.getUuid().equals(TX_CHARACTERISTIC_UUID)) {
                    final byte[] data = characteristic.getValue();
                    if (data != null && data.length > 0) {
                        // Bytes are decoded with the platform default charset, one chunk at a
                        // time, before they join the buffer.
                        String receivedData = new String(data);

                        // Process received data
                        processReceivedData(receivedData);
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("TeltonikaBLEGattBluetooth.onCharacteristicChanged(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG,".onCharacteristicChanged().", e);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // On failure the chain stops here: notifications stay off and no MTU request is sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ApolloLogger.getInstance().d(TAG, "Descriptor write successful, notifications enabled");

                requestData();

                // Request higher MTU for better data transfer, now that the link is up and no
                // other GATT operation is pending. 512 is the largest MTU Android requests. The
                // granted value is only logged in onMtuChanged. A smaller MTU still works because
                // chunks are reassembled in the buffer.
                gatt.requestMtu(512);

            } else {
                ApolloLogger.getInstance().e(TAG, "Descriptor write failed with status: " + status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ApolloLogger.getInstance().d(TAG, "MTU changed to: " + mtu);
            }
        }
    };

    /**
     * Parse one JSON object received from the device
     * Only processes non-null and non-empty values
     */
    private void parseJsonData(String jsonData) {
        // Fields are handled one by one, and each numeric field has its own catch, so a bad value
        // in one field does not stop the others.
        try {
            ApolloLogger.getInstance().d(TAG, "Parsing JSON: " + jsonData);

            // A malformed object throws here and is dropped whole; its text is logged with the
            // error.
            JSONObject json = new JSONObject(jsonData);

            // The VIN is forwarded only when it is non-empty and differs from the last one, so
            // repeated objects with the same VIN call OnVIN once; connect does not reset lastVin.
            if (json.has("obd_vin") && !json.isNull("obd_vin")) {
                String vin = json.getString("obd_vin");
                if (vin != null && !vin.isEmpty() && !vin.equals(lastVin)) {
                    lastVin = vin;
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                    ApolloLogger.getInstance().d(TAG, "VIN: " + vin);
                }
            }

            // Engine data
            if (json.has("obd_speed")) {
                // Values are read as text and parsed with parseDouble, so "63" gives 63.0; text
                // that does not parse is logged and only this field is skipped.
                String obdSpeed = json.getString("obd_speed");
                if (obdSpeed != null && !obdSpeed.isEmpty()) {
                    try {
                        double speed = Double.parseDouble(obdSpeed);
                        lastSpeed = speed;
                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                        ApolloLogger.getInstance().d(TAG, "Speed: " + speed);
                    } catch (NumberFormatException e) {
                        ApolloLogger.getInstance().e(TAG, "Invalid speed value: " + obdSpeed);
                    }
                }
            }

            if (json.has("obd_rpm")) {
                String obdRpm = json.getString("obd_rpm");
                if (obdRpm != null && !obdRpm.isEmpty()) {
                    try {
                        double rpm = Double.parseDouble(obdRpm);
                        lastRpm = rpm;
                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                        ApolloLogger.getInstance().d(TAG, "RPM: " + rpm);
                    } catch (NumberFormatException e) {
                        ApolloLogger.getInstance().e(TAG, "Invalid RPM value: " + obdRpm);
                    }
                }
            }

            // dashboard_mileage goes to OnOdometer as parsed, with no unit conversion here.
            if (json.has("dashboard_mileage")) {
                String mileage = json.getString("dashboard_mileage");
                if (mileage != null && !mileage.isEmpty()) {
                    try {
                        double dashMileage = Double.parseDouble(mileage);
                        lastOdometer = dashMileage;
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(dashMileage));
                        ApolloLogger.getInstance().d(TAG, "Odometer: " + dashMileage);
                    } catch (NumberFormatException e) {
                        ApolloLogger.getInstance().e(TAG, "Invalid odometer value: " + mileage);
                    }
                }
            }

            if (json.has("engine_hours")) {
                String engHours = json.getString("engine_hours");
                if (engHours != null && !engHours.isEmpty()) {
                    try {
                        double hours = Double.parseDouble(engHours);
                        lastEngineHours = hours;
                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));
                        ApolloLogger.getInstance().d(TAG, "Engine Hours: " + hours);
                    } catch (NumberFormatException e) {
                        ApolloLogger.getInstance().e(TAG, "Invalid engine hours value: " + engHours);
                    }
                }
            }

            // Ignition status
            if (json.has("ignition")) {
                String ignition = json.getString("ignition");
                if (ignition != null) {
                    // Only the exact text "1" counts as on, and "0", "true" or any other text logs
                    // OFF; the state is only logged, not forwarded.
                    boolean isOn = ignition.equals("1");
                    ApolloLogger.getInstance().d(TAG, "Ignition: " + (isOn ? "ON" : "OFF"));
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TeltonikaBLEGattBluetooth.parseJsonData(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,".parseJsonData() error parsing: " + jsonData, e);
        }
    }

    /**
     * Process incoming data from FMM00A
     * Handles buffered data and extracts complete JSON objects
     */
    private void processReceivedData(String data) {
        try {
            dataBuffer.append(data);
            String bufferContent = dataBuffer.toString();

            // Find complete JSON objects (ending with '}')
            int terminatorIndex = bufferContent.indexOf(DATA_TERMINATOR);
            // Example: a buffer holding {"a":"1"}{"b has its first '}' at index 8, so substring(0,
            // 9) is parsed and {"b stays for the next chunk. The buffer is trimmed before parsing,
            // so an object that fails to parse is still removed and cannot block later ones.
            while (terminatorIndex != -1) {
                // Extract complete JSON
                String completeJson = bufferContent.substring(0, terminatorIndex + 1);

                // Remove processed data from buffer
                dataBuffer.delete(0, terminatorIndex + 1);

                // Parse the complete JSON
                parseJsonData(completeJson);

                // Check for more complete JSONs in buffer
                bufferContent = dataBuffer.toString();
                // The buffer is re-read after trimming, so two whole objects in one chunk, such as
                // {..}{..}, are both parsed in a single call.
                terminatorIndex = bufferContent.indexOf(DATA_TERMINATOR);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TeltonikaBLEGattBluetooth.processReceivedData(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,".processReceivedData().", e);
        }
    }

    /**
     * Called once notifications are enabled; currently sends no request to the device
     */
    private void requestData() {
    }

    public void connect(BluetoothDevice device) {
        // Clearing the buffer first drops any partial object from an earlier session, which would
        // otherwise be joined to the first chunk of the new one.
        if (device != null) {
            // Clear any existing data buffer
            dataBuffer.setLength(0);

            ApolloLogger.getInstance().d(TAG, "Connecting to FMM00A device: " + device.getAddress());
            // autoConnect false makes one direct connection attempt. The callback comes from the
            // shared instance, so its updates to state and buffer land on that instance.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // close unregisters the callback, so the disconnected-state event may never arrive,
            // which is why the state is set here directly.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            ApolloLogger.getInstance().d(TAG, "Disconnected from FMM00A device");
        }
    }

    public boolean isConnected() {
        // A link that is still connecting also counts as connected.
        return mBluetoothGatt != null &&
                (connectionState == BluetoothProfile.STATE_CONNECTED ||
                        connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}
