/*
 * Connects to a Bluetooth LE device, turns on notifications for one characteristic, and turns the
 * text it streams into engine readings sent to ECMDataManager. The flow runs connect, then
 * onConnectionStateChange, which starts service discovery, then onServicesDiscovered, which writes
 * the notification descriptor; after that, each onCharacteristicChanged call feeds bytes into a
 * shared text buffer. Complete records are cut from that buffer at each "<\r" terminator and
 * parsed as comma-separated fields. The singleton instance holds the GATT handle, connection state
 * and buffer that connect, disconnect and the callback all share.
 */
package ecm.processors.uc;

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
import ecm.processors.ProcessorsUtils;

import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Lazily created singleton; connect reads its fields through instance and getInstance(), so all
 * callers share one connection and one buffer.
 */
public class UCGattBluetooth {
    private static final String TAG = "UCGattBluetooth";
    /**
     * Matched both when looking up the service during discovery and when enabling notifications.
     */
    private final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * Readings are only parsed from notifications whose UUID equals this one; others are ignored.
     */
    private final UUID ECM_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902); writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral push value changes.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static UCGattBluetooth instance = null;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Updated by the GATT callback and by disconnect; read by isConnected.
     */
    private int connectionState = STATE_DISCONNECTED;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTING = 3;
    /**
     * Holds received text not yet ended by "<\r"; cleared on connect and disconnect so a partial
     * record never joins a later session.
     */
    private String buffer;

    public static UCGattBluetooth getInstance(){
        try{
            if(instance == null){
                instance = new UCGattBluetooth();
                // Starting empty matters because appending to a null String would prefix the text
                // with "null".
                instance.buffer = "";
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".getInstance:", ex);
        }
        return instance;
    }

    /**
     * Needs at least 8 fields; fields 0 and 1 are skipped and 2 to 7 are read in order. Example
     * "x,y,V,1,800,100,50,1234.5" gives engine on, 800 rpm, 100 km and 50 km/h converted to miles
     * and mph, and 1234.5 engine hours. Each value is forwarded only inside its ProcessorsUtils
     * bounds. A number that fails to parse throws into the catch, so that record's later fields
     * are dropped while earlier ones are already sent.
     */
    private void processECMCharacteristic(String subBuffer) {
        try {
            String[] lines = subBuffer.split(",");
            if (lines.length > 7) {
                int idx = 2;
                String vin = lines[idx++];
                if (vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                }
                int engineState = Integer.valueOf(lines[idx++]);
                // Only the exact value 1 means running; any other integer reports the engine as
                // off.
                ECMDataManager.getInstance().OnEngineState(engineState == 1);
                int rpm = Integer.parseInt(lines[idx++]);
                if (rpm >= ProcessorsUtils.MIN_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), false);
                }
                double odometer = Utils.ConvertKmToMiles(Double.valueOf((lines[idx++])));
                if (odometer < ProcessorsUtils.MAX_ODOMETER) {
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                }
                double speed = Utils.ConvertKmhToMPH(Double.valueOf(lines[idx++]));
                if(speed >= ProcessorsUtils.MIN_SPEED && speed < ProcessorsUtils.MAX_SPEED){
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                }
                double engHour = Double.valueOf(lines[idx]);
                if (engHour >= ProcessorsUtils.MIN_ENGINE_HOURS && engHour < ProcessorsUtils.MAX_ENGINE_HOURS) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHour));
                }
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.processECMCharacteristic(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processECMCharacteristic():", ex);
        }
    }

    public void connect(BluetoothDevice device) {
        if (device != null) {
            instance.buffer = "";
            // autoConnect is false, so Android makes one direct attempt; results arrive on the
            // shared mGattCallback.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            // close releases the client; nulling the handle makes later disconnect calls do
            // nothing and isConnected return false.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = STATE_DISCONNECTED;
            buffer = "";
        }
    }

    public boolean isConnected(){
        // A pending connection also counts, so callers see true before discovery has finished.
        if(mBluetoothGatt != null && (connectionState == STATE_CONNECTED || connectionState == STATE_CONNECTING))
            return true;
        return false;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Step counter for notification setup; EnableDescriptorNotification acts only while it is
        // 0.
        private int mState = 0;

        private void reset() { mState = 0; }

        private void advance() {
            mState++;
        }

        // At step 0, enables notifications locally and writes the descriptor; the result arrives
        // in onDescriptorWrite. That callback advances to step 1, so its repeat call does nothing
        // and setup ends after one descriptor. If the characteristic is missing, the step also
        // advances and the recursive call returns at once.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                if (mState == 0) {
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ECM_UUID);
                        if (characteristic != null) {
                            gatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                        } else {
                            advance();
                            EnableDescriptorNotification(gatt);
                        }
                    }
                }
            }
            catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.EnableCharacteristic(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".EnableCharacteristic:", ex);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = STATE_CONNECTED;
                            // Discovery must finish before getService can find anything; its
                            // result arrives in onServicesDiscovered.
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = STATE_DISCONNECTED;
                        // The handle is released and dropped whether the link was lost or closed
                        // on request, so isConnected turns false.
                        if(mBluetoothGatt != null)
                            mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = STATE_DISCONNECTING;
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        // A connecting report counts only with a success status; otherwise the
                        // previous state is kept.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = STATE_CONNECTING;
                        }
                        break;
                }
            }
            catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onConnectionStateChange:", ex);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
                        // Resets to step 0 so each discovery, for example after a reconnect,
                        // enables notifications again.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, "onServicesDiscovered(). Status: " + String.valueOf(status));
                }
            }
            catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onServicesDiscovered(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered:", ex);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                // A failed write is only logged; notifications stay off and nothing retries.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    EnableDescriptorNotification(gatt);
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onCharacteristicWrite(). Status: ", String.valueOf(status));
                    ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite(). Status: " + String.valueOf(status));
                }
            }
            catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite:", ex);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte[] mByte = characteristic.getValue();
                if (mByte != null && mByte.length > 0) {
                    if (characteristic.getUuid().equals(ECM_UUID)) {
                        // Decodes with the platform default charset; a notification may carry part
                        // of a record or several records.
                        String result = new String(mByte, 0, mByte.length);
                        ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + result);
                        buffer += result;
                        // Records end with "<\r"; process everything up to the last terminator and keep the rest
                        if (buffer.contains("<\r")) {
                            // Example: buffer "A<\rB<\rC" gives subBuffer "A<\rB", keeps "C" for
                            // the next notification, and parses records "A" and "B".
                            int idx = buffer.lastIndexOf("<\r");
                            String subBuffer = buffer.substring(0, idx);
                            buffer = buffer.substring(idx + 2);
                            // split drops trailing empty strings; a leading empty piece has fewer
                            // than 8 fields and is ignored by the parser.
                            for (String record : subBuffer.split("<\r")) {
                                processECMCharacteristic(record);
                            }
                        }
                    }
                }
            }
            catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("UCGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite():", ex);
            }
        }
    };
}
