/*
 * Keeps one Bluetooth LE GATT connection to a device, subscribes to a single characteristic, and
 * turns each value it receives into vehicle readings for ECMDataManager. Control runs from connect
 * through onConnectionStateChange, service discovery, an MTU request and a delayed descriptor
 * write, after which reads and notifications both reach processECMCharacteristic, which decodes
 * the bytes as JSON text and hands them to processECMCharacteristicValues. The outer fields
 * mBluetoothGatt, connectGatt and connectionState are written by both the public methods and the
 * callback. The callback's private mState counter sequences the descriptor write against the
 * reads.
 */
package ecm.processors.inhandble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class InhandBLEGattBluetooth {
    public static final String TAG = "InhandBLEGattBluetooth";
    /**
     * Characteristic whose value holds the JSON record; it is both read directly and subscribed to
     * for notifications.
     */
    public final UUID CHARACTERISTIC_UUID = UUID.fromString("D901B45B-4916-412E-ACCA-376ECB603B2C");
    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it asks the device to start sending notifications.
     */
    public final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Service looked up after discovery; if the device lacks it, onServicesDiscovered stops and
     * notifications are never enabled.
     */
    public final UUID SERVICE_UUID = UUID.fromString("50DB505C-8AC4-4738-8448-3B1D9CC09CC5");

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static InhandBLEGattBluetooth instance = null;
    public BluetoothGatt mBluetoothGatt;
    public int connectionState = BluetoothGatt.STATE_DISCONNECTED; // 0 = disconnected, 2 = connected, 3 = disconnecting, 1 = connecting
    /**
     * Handle from the most recent connectGatt call; unlike mBluetoothGatt it is not cleared on
     * disconnect, and onServicesDiscovered uses it for the MTU request.
     */
    private BluetoothGatt connectGatt;
    /**
     * Creates the instance on first use; any exception is sent to Crashlytics and whatever
     * instance exists, possibly null, is returned.
     */
    public static InhandBLEGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new InhandBLEGattBluetooth();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }
        return instance;
    }
    /**
     * A null device is ignored. Any earlier handle is closed first so only one client is open, and
     * autoConnect is true, so Android connects whenever the device becomes available rather than
     * failing fast.
     */
    public void connect(BluetoothDevice mDevice) {
        if (mDevice != null) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            // The callback comes from the shared instance, so connection events update that
            // instance's fields.
            connectGatt = mDevice.connectGatt(MyApplication.GetAppContext(),true, InhandBLEGattBluetooth.getInstance().mGattCallback);
            mBluetoothGatt = connectGatt;
        }
    }
    /**
     * Does nothing when there is no handle; otherwise sets the state here instead of waiting for a
     * callback event.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothGatt.STATE_DISCONNECTED;
        }
    }
    /**
     * Reports true while still connecting as well, so callers may issue requests before discovery
     * has finished.
     */
    public boolean isConnected() {
        if(mBluetoothGatt!=null && (connectionState == BluetoothGatt.STATE_CONNECTED || connectionState == BluetoothGatt.STATE_CONNECTING))
            return true;
        else
            return false;
    }

    /**
     * Issues a one-shot read, whose result arrives in onCharacteristicRead; it silently does
     * nothing when not connected or when the service or characteristic is missing.
     */
    public void performNotificationRequest(UUID Serviceuuid, UUID characterisicsuuuid) {
        if (isConnected()) {
            if (mBluetoothGatt != null) {
                BluetoothGattService Service = mBluetoothGatt.getService(Serviceuuid);
                if (Service != null) {
                    BluetoothGattCharacteristic characteristic = Service.getCharacteristic(characterisicsuuuid);
                    if (characteristic != null) {
                        mBluetoothGatt.readCharacteristic(characteristic);
                    }
                }
            }
        }
    }

    /**
     * Receives all GATT events for the connection and drives setup: discovery, then MTU, then
     * descriptor write, then reads.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Zero means the descriptor has not been written since the last discovery;
        // EnableDescriptorNotification acts only at zero.
        private int mState = 0;
        private void reset() {
            mState = 0;
        }
        private void advance() {
            mState++;
        }
        // At state 0 it enables local notification delivery, writes the descriptor and requests a
        // read even when the descriptor is absent. If the characteristic is missing it advances to
        // 1 and recurses, and that call does nothing because mState is no longer 0; a missing
        // service also ends quietly.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                BluetoothGattService RxService = null;
                BluetoothGattCharacteristic RxChar = null;
                if (mState == 0) {
                    RxService = gatt.getService(SERVICE_UUID);
                    if (RxService != null) {
                        RxChar = RxService.getCharacteristic(CHARACTERISTIC_UUID);
                        if (RxChar != null) {
                            gatt.setCharacteristicNotification(RxChar, true);
                            BluetoothGattDescriptor descriptor = RxChar.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                            performNotificationRequest(SERVICE_UUID, CHARACTERISTIC_UUID);
                        } else {
                            // Characteristic is null, can't receive data
                            advance();
                            EnableDescriptorNotification(gatt);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", ex.getMessage());
            }
        }

        // Notification path: each pushed value is decoded the same way as a read result.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                if (characteristic != null) {
                    if (characteristic.getValue() != null) {
                        processECMCharacteristic(characteristic);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", ex.getMessage());
            }
        }

        // Read path: only successful reads with a value are processed; failures are dropped
        // without logging.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic != null) {
                    if (characteristic.getValue() != null) {
                        processECMCharacteristic(characteristic);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        // A connected event with a non-success status leaves connectionState unchanged and starts
        // no discovery.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTING:
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connectionState = BluetoothGatt.STATE_CONNECTING;
                    }
                    break;

                case BluetoothProfile.STATE_CONNECTED:
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connectionState = BluetoothGatt.STATE_CONNECTED;
                        // Discovery runs on mBluetoothGatt, not on the gatt argument, so it
                        // depends on connect having stored the handle.
                        mBluetoothGatt.discoverServices();
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    connectionState = BluetoothGatt.STATE_DISCONNECTING;
                    break;
                // Any disconnect, whatever its status, closes and clears the handle, so a new
                // connect call is needed to reconnect.
                case BluetoothProfile.STATE_DISCONNECTED:
                    // Connection state is DISCONNECT
                    connectionState = BluetoothGatt.STATE_DISCONNECTED;
                    try {
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }
                        mBluetoothGatt = null;
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", ex.getMessage());
                         }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        // After reset, mState is 0; advance makes it 1, so a successful write triggers one more
        // read of the characteristic. A failed write is reported with its status and not retried.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    advance();
                    if (mState > 0) {
                        performNotificationRequest(SERVICE_UUID, CHARACTERISTIC_UUID);
                    } else {
                        EnableDescriptorNotification(gatt);
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", ex.getMessage());
                }
            } else {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
            }
        }

        // Only logs the negotiated MTU; nothing here depends on the outcome.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ApolloLogger.getInstance().d("MTU_CHANGED", "New MTU Value: " + mtu);
            } else {
                ApolloLogger.getInstance().e("MTU_CHANGE_FAILED", "MTU change request failed with status: " + status);
            }
        }

        // Starts the subscription only when the expected service exists; a failed discovery is
        // only reported.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    BluetoothGattService mService = gatt.getService(SERVICE_UUID);
                    if (mService != null) {

                        // Clearing the counter lets the descriptor be written again after each
                        // discovery.
                        reset();

                        // Each received value is parsed as one complete JSON object, so a record
                        // has to fit in a single characteristic value, and a larger MTU allows
                        // longer records.
                        connectGatt.requestMtu(230);

                        // Give the MTU request time to complete before enabling notifications
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread 2000 ms later, using the gatt handle
                                // passed to this discovery callback.
                                EnableDescriptorNotification(gatt);
                            }
                        }, 2000);
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", ex.getMessage());
                }
            } else {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(). Status: ", String.valueOf(status));
            }
        }
    };

    /**
     * Parses one JSON record. Each get call throws if its key is missing or not of the expected
     * type, and the catch then drops the whole record. Each numeric field is forwarded only when
     * it lies in the half-open range from its MIN up to, but not including, its MAX.
     */
    private void processECMCharacteristicValues(String ECMValues){
        try {
            if (ECMValues != null && !ECMValues.isEmpty()) {
                JSONObject json = new JSONObject(ECMValues);
                if(json.length() != 0) {
                    long obd_ts = json.getLong("obd_ts");
                    String obd_vin = json.getString("obd_vin");
                    double obd_rpm = json.getDouble("obd_rpm");
                    double odometer = json.getDouble("obd_odo");
                    double speed = json.getDouble("obd_speed");
                    double engineHours = json.getDouble("obd_engine_total_hours");
                    // obd_ts is in seconds and Date wants milliseconds, so a value of 1700 becomes
                    // 1700000 ms.
                    Date obdDate = new Date(obd_ts*1000);
                    StringBuilder ECMInfo = new StringBuilder();

                    // An empty or JSON null VIN is not forwarded.
                    if (!obd_vin.isEmpty() && !json.isNull("obd_vin")) {
                        ECMInfo.append(" VIN = ").append(obd_vin);
                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(obd_vin));
                    }
                    if ((obd_rpm >= ProcessorsUtils.MIN_RPM) && (obd_rpm < ProcessorsUtils.MAX_RPM)) {
                        ECMInfo.append(" RPM = ").append(obd_rpm);
                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(obd_rpm, obdDate), true);
                    }
                    // The odometer is converted before the range check, so the bounds are compared
                    // against the converted value, which is also what gets forwarded.
                    odometer=Utils.ConvertKmToMiles(odometer);
                    if ((odometer >= ProcessorsUtils.MIN_ODOMETER) && (odometer < ProcessorsUtils.MAX_ODOMETER)) {
                        ECMInfo.append(" BUS ODO(km) = ").append(odometer);
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer,obdDate));
                    }
                    // The check and the forwarded value use miles per hour, while the log line
                    // keeps the raw speed.
                    double speedMph=Utils.ConvertKmhToMPH(speed);
                    if (((speedMph >= ProcessorsUtils.MIN_SPEED) && (speedMph < ProcessorsUtils.MAX_SPEED))) {
                        ECMInfo.append(" SPEED(Km) = ").append(speed);
                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speedMph,obdDate));
                    }
                    // Engine hours are checked and forwarded unconverted.
                    if ((engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS) && (engineHours < ProcessorsUtils.MAX_ENGINE_HOURS)) {
                        ECMInfo.append(" ENG_HOURS = ").append(engineHours);
                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours, obdDate));
                    }
                    // The log is written even when no field passed its check, giving an empty
                    // entry.
                    Utils.CreateECMLogFile(ECMInfo.toString());
                    ApolloLogger.getInstance().d(this.getClass().getSimpleName(),ECMInfo.toString());
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", ex.getMessage());
        }
    }

    /**
     * Converts the value bytes to hex and then to text before parsing them as JSON. Null or empty
     * values are skipped, and any error is reported to Crashlytics and logged, never thrown to the
     * callback.
     */
    public void processECMCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            if (characteristic != null && characteristic.getValue() != null && characteristic.getValue().length != 0) {
                // The characteristic carries JSON text as raw bytes
                String rawcharachValue = Utils.bytesToHex(characteristic.getValue());
                if(!rawcharachValue.isEmpty()) {
                    String information = Utils.hexToText(rawcharachValue);
                    if (!information.isEmpty()) {
                        processECMCharacteristicValues(information);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
}
