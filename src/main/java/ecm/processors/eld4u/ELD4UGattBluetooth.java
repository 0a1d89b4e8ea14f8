/*
 * Connects to a Bluetooth LE device over GATT, subscribes to notifications on one characteristic,
 * and turns the notified text into ECM readings. connect() opens the link. A successful connection
 * starts service discovery, and discovery starts the notification setup that the callback's step
 * counter drives. Each notification's text is appended to a shared buffer and split into records
 * ending in "<\r". Each record's comma-separated fields give VIN, engine state, RPM, odometer,
 * speed and engine hours, which are passed to ECMDataManager. The singleton's buffer,
 * connectionState and mBluetoothGatt are shared between the public methods and the GATT callback.
 */
package ecm.processors.eld4u;

import android.annotation.SuppressLint;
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
 * Lint's permission check is suppressed for the whole class and no method checks permissions, so
 * callers must already hold the Bluetooth permissions.
 */
@SuppressLint("MissingPermission")
public class ELD4UGattBluetooth {
    private static final String TAG = "ELD4UGattBluetooth";

    private final UUID SERVICE_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    private final UUID ECM_UUID     = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * Descriptor that receives ENABLE_NOTIFICATION_VALUE so the device starts sending
     * notifications for the characteristic.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt mBluetoothGatt;

    /**
     * Holds a BluetoothProfile STATE_* value; the initial 0 is the same as STATE_DISCONNECTED.
     */
    private int connectionState = 0;

    /**
     * Text received since the last "<\r" terminator, carried across notifications until a record
     * is complete.
     */
    private String buffer;

    private static ELD4UGattBluetooth instance;

    /**
     * Lazily creates the shared instance with an empty buffer; if that throws, the error is
     * reported and whatever instance holds, possibly null, is returned.
     */
    public static ELD4UGattBluetooth getInstance() {
        try {
            if(instance == null) {
                instance = new ELD4UGattBluetooth();
                instance.buffer = "";
            }
        }
        catch (Exception ex) {
           Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.getInstance(): ", ex.getMessage());
           ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return instance;
    }

    /**
     * Needs at least 8 fields and uses indexes 2 to 7; shorter records are ignored. For example,
     * "a,b,V,1,800,1000,80,1234.5" reports engine on, RPM 800 if it is at least MIN_RPM, 1000 km
     * converted to miles, 80 km/h converted to mph, and 1234.5 engine hours. Fields are handled in
     * order, so a parse failure in one field stops the rest, while values already reported stay
     * reported.
     */
    private void processECMCharacteristic(String record) {
        try {
            String values[] = record.split(",");
            if (values.length > 7) {
                String vin = values[2];
                if(vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                }

                // Any value other than 1 is reported as engine off, and a non-numeric value throws
                // before RPM and later fields are read.
                int engState = Integer.valueOf(values[3]);
                ECMDataManager.getInstance().OnEngineState(engState == 1);

                int rpm = Integer.parseInt(values[4]);
                if(rpm >= ProcessorsUtils.MIN_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), false);
                }

                // Converted from kilometres before the check, so MAX_ODOMETER is compared in
                // miles.
                double odo = utils.Utils.ConvertKmToMiles(Double.valueOf(values[5]));
                if(odo < ProcessorsUtils.MAX_ODOMETER) {
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                }

                // Converted from km/h before the check, so the range MIN_SPEED inclusive to
                // MAX_SPEED exclusive is in mph.
                double speed = utils.Utils.ConvertKmhToMPH(Double.valueOf(values[6]));
                if(speed >= ProcessorsUtils.MIN_SPEED && speed < ProcessorsUtils.MAX_SPEED) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                }

                // Engine hours are used as received, with no unit conversion.
                double engHours = Double.valueOf(values[7]);
                if(engHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));
                }
            }
        }
        catch (Exception ex) {
           Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.processECMCharacteristic(): ", ex.getMessage());
           ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Clears the buffer first so a partial record from an earlier link is not joined to new data.
     * autoConnect is false, so the connection is attempted once and not kept pending.
     */
    public void connect(BluetoothDevice d)
    {
        if(d != null) {
            instance.buffer = "";
            mBluetoothGatt = d.connectGatt(MyApplication.GetAppContext(),false,getInstance().mGattCallback);
        }
    }

    /**
     * Sets the state here because the handle is closed and dropped, so isConnected() reports false
     * at once.
     */
    public void disconnect() {
        if(mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * A link that is still connecting also counts as connected, as long as a GATT handle exists.
     */
    public boolean isConnected() {
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }

    /**
     * mState counts notification-setup steps. Only step 0 does any work, so setup runs once for
     * each service discovery.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        // At step 0 it turns on local notifications and writes the enable value to the descriptor.
        // onDescriptorWrite then advances to step 1, where a further call does nothing. If the
        // characteristic is missing, it advances and calls itself, which returns at once. If the
        // service is missing, mState stays 0 and nothing is subscribed.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                if (mState == 0) {
                    BluetoothGattService ecmService = gatt.getService(SERVICE_UUID);
                    if (ecmService == null) {
                        return;
                    }
                    BluetoothGattCharacteristic characteristic = ecmService.getCharacteristic(ECM_UUID);
                    if (characteristic == null) {
                        advance();
                        EnableDescriptorNotification(gatt);
                        return;
                    }
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                    if (null != descriptor) {

                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                        gatt.writeDescriptor(descriptor);
                    }
                }
            }
            catch (Exception ex) {
               Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.EnableCharacteristic(): ", ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte data[] = characteristic.getValue();

                if (data != null && data.length > 0) {
                    if (characteristic.getUuid().equals(ECM_UUID)) {
                        // Bytes are decoded with the platform default charset.
                        String str = new String(data, 0, data.length);

                        ApolloLogger.getInstance().i("ELD4UGattBluetooth", "processECMCharacteristic: " + str);

                        buffer += str;

                        // messages end with "<\r"; the incomplete tail stays in the buffer
                        if (buffer.contains("<\r")) {
                            // Everything before the last terminator is split into records, each parsed on its own.
                            // For example, buffer "A<\rB<\rC" gives msg "A<\rB" and keeps "C".
                            int i = buffer.lastIndexOf("<\r");
                            String msg = buffer.substring(0, i);
                            buffer = buffer.substring(i + 2);

                            // Each record is parsed separately, and processECMCharacteristic
                            // catches its own errors, so one bad record does not stop the records
                            // after it.
                            for (String record : msg.split("<\r")) {
                                processECMCharacteristic(record);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
               Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
            }
        }

        // The state becomes connected only on GATT_SUCCESS, and service discovery starts on the
        // stored handle. A disconnect closes and drops the handle, so another connect() is needed
        // to reconnect.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothGatt.STATE_CONNECTED;
                            mBluetoothGatt.discoverServices();
                        }

                        break;

                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothGatt.STATE_CONNECTING;
                        }
                        break;

                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothGatt.STATE_DISCONNECTED;
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }
                        mBluetoothGatt = null;

                        break;

                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothGatt.STATE_DISCONNECTING;
                        break;
                }
            }
            catch (Exception ex) {
               Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
            }
        }

        // The step counter is reset before setup so a new discovery starts from step 0. A failing
        // status is only reported to crash reporting.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService eldService = gatt.getService(SERVICE_UUID);
                    if (eldService != null) {
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                }
                else {
                    Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                }
            }
            catch (Exception ex) {
               Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onServicesDiscovered(): ", ex.getMessage());
            }
        }

        // A successful write moves the setup past step 0, which ends it. A failed write is
        // reported, mState stays at 0 and no retry is made.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    EnableDescriptorNotification(gatt);
                } else {
                    Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onCharacteristicWrite(). Status: ", String.valueOf(status));
                }
            }
            catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("ELD4UGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
            }
        }
    };
}
