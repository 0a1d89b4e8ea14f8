/*
 * Connects to a device over GATT and listens for notifications on one characteristic instead of
 * polling it. After service discovery, the callback runs a small stepped sequence, tracked by
 * mState, that turns on notifications and writes the notification descriptor. Incoming values are
 * text chunks appended to a shared buffer. Each record ending in "<\r" is cut out and split on
 * commas, and the VIN, engine state, RPM, odometer, speed and engine hours it carries go to
 * ECMDataManager. The buffer is emptied when the instance is created and on every connect().
 */
package ecm.processors.bt;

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
 * Callers reach this through getInstance(). The fields hold one GATT client and one receive
 * buffer, which are shared by every callback.
 */
public class BTGattBluetooth {
    private static BTGattBluetooth instance;
    private static final String TAG = "BTGattBluetooth";
    private final UUID SERVICE_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    private final UUID ECM_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * The descriptor that receives ENABLE_NOTIFICATION_VALUE in the setup sequence.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt mBluetoothGatt;
    private int connectionState = BluetoothGatt.STATE_DISCONNECTED; // Connection state
    /**
     * Holds the text received after the last "<\r" until the rest of the record arrives.
     */
    private String buffer;

    // BluetoothLE callbacks
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                // The current setup step. It is reset to 0 on each successful discovery and
                // advanced after each successful descriptor write.
                private int mState = 0;

                private void reset() { mState = 0; }

                private void advance() { mState++; }

                // Starts the notification sequence from step 0 only when the service is present.
                // Otherwise nothing is enabled.
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                            if(gattService != null) {
                                reset();
                                EnableDescriptorNotification(gatt);
                            }
                        } else {
                            Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                            ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered(). Status: " + String.valueOf(status));
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onServicesDiscovered(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered().", e);
                    }
                }

                // Same transitions as a plain GATT client: discovery only after a successful
                // connect, and close plus null on disconnect. The receive buffer is left as it is
                // here.
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    try {
                        switch (newState) {
                            case BluetoothProfile.STATE_CONNECTED:
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    connectionState = BluetoothProfile.STATE_CONNECTED;
                                    // Uses the field set by connect(), not the gatt argument.
                                    mBluetoothGatt.discoverServices();
                                }
                                return;
                            case BluetoothProfile.STATE_DISCONNECTING:
                                connectionState = BluetoothProfile.STATE_DISCONNECTING;
                                return;
                            case BluetoothProfile.STATE_CONNECTING:
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    connectionState = BluetoothProfile.STATE_CONNECTING;
                                }
                                return;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                connectionState = BluetoothGatt.STATE_DISCONNECTED;
                                if (mBluetoothGatt != null) {
                                    mBluetoothGatt.close();
                                }
                                mBluetoothGatt = null;
                                return;
                        }

                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "onConnectionStateChange", ex);
                    }
                }

                // On success, steps to the next stage and calls the setup again. Step 1 has no
                // case, so the sequence ends there. A failed write is only logged, with no retry.
                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // Move on to the next notification step
                            advance();
                            EnableDescriptorNotification(gatt);
                        } else {
                            Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onCharacteristicWrite().Status: ", String.valueOf(status));
                            ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().Status: " + String.valueOf(status));
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", e);
                    }
                }

                // Bytes are turned into text with the platform default charset. Null, empty and
                // other-UUID values are ignored.
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    try {
                        byte[] bytes = characteristic.getValue();
                        String str;

                        if (bytes != null && bytes.length > 0 && characteristic.getUuid().equals(ECM_UUID)) {
                            str = new String(bytes, 0, bytes.length);
                            ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + str);

                            // Accumulate chunks until a "<\r" terminated record is available
                            buffer += str;
                            // Each "<\r" terminated record goes out in its own call, in order.
                            // The two terminator chars are dropped and the
                            // rest is kept, e.g. "A,B<\rC" processes "A,B" and keeps "C".
                            while(buffer.contains("<\r")) {
                                int index = buffer.indexOf("<\r");
                                String strViewData = buffer.substring(0, index);
                                buffer = buffer.substring(index + 2);
                                processECMCharacteristic(strViewData);
                            }
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", e);
                    }
                }

                // Only step 0 does work. Any other mState value falls through the switch and
                // returns without action.
                private void EnableDescriptorNotification(BluetoothGatt gatt) {
                    try {
                        switch (mState) {
                            case 0:
                                // Enable notifications on the ECM characteristic
                                BluetoothGattService myGattService = gatt.getService(SERVICE_UUID);
                                if (myGattService != null) {
                                    BluetoothGattCharacteristic bluetoothGattCharacteristic = myGattService.getCharacteristic(ECM_UUID);
                                    if (bluetoothGattCharacteristic == null) {
                                        // With no characteristic, it moves to step 1 and recurses,
                                        // which does nothing and ends the setup.
                                        advance();
                                        EnableDescriptorNotification(gatt);
                                    } else {
                                        gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                                        BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(DESCRIPTOR_UUID);
                                        // Without the descriptor, notifications are enabled only
                                        // on the local side and no write is sent, so
                                        // onDescriptorWrite never fires for this setup.
                                        if (descriptor != null) {
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            gatt.writeDescriptor(descriptor);
                                            return;
                                        }
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.EnableCharacteristic(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".EnableCharacteristic().", e);
                    }
                }
            };

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static BTGattBluetooth getInstance() {
        try {
            if(instance == null) {
                instance = new BTGattBluetooth();
                // The field would otherwise be null, and "+=" on null would prepend the text
                // "null" to the first record.
                instance.buffer = "";
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.getInstance(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "getInstance", e);
        }

        return instance;
    }

    /**
     * Records with fewer than 8 fields are ignored, and fields 0 and 1 are unused. A field that
     * fails to parse throws, and the catch skips the later fields while keeping those already
     * reported. For example, "a,b,VIN,1,800,100,50,12" reports a VIN (if long enough), engine on,
     * 800 RPM, 100 km and 50 km/h in miles, and 12 hours.
     */
    private void processECMCharacteristic(String Data) {
        try {
            // split drops trailing empty strings, so a record ending in empty fields can fall
            // below 8 values and be ignored entirely.
            String[] values = Data.split(",");
            if(values.length > 7) {
                String VIN = values[2];
                if(VIN != null && VIN.length() > ProcessorsUtils.MAX_VIN_LENGTH)
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(VIN));

                // Only exactly 1 counts as engine on. Any other integer means off.
                int engineState = Integer.valueOf(values[3]);
                ECMDataManager.getInstance().OnEngineState(engineState == 1);

                // Must be an integer: "800.5" throws and stops the rest.
                int RPM = Integer.parseInt(values[4]);
                if(RPM >= ProcessorsUtils.MIN_RPM) ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(RPM), false);

                // Kilometres converted to miles, with only an upper bound checked.
                double odometer = Utils.ConvertKmToMiles(Double.valueOf(values[5]));
                if(odometer < ProcessorsUtils.MAX_ODOMETER) ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));

                // km/h converted to mph, reported in the range MIN_SPEED to below MAX_SPEED.
                double speed = Utils.ConvertKmhToMPH(Double.valueOf(values[6]));
                if(speed >= ProcessorsUtils.MIN_SPEED && speed < ProcessorsUtils.MAX_SPEED) ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));

                // Used as received, with no unit conversion, and reported in the range
                // MIN_ENGINE_HOURS to below MAX_ENGINE_HOURS.
                double engineHours = Double.valueOf(values[7]);
                if(engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BTGattBluetooth.processECMCharacteristic(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processECMCharacteristic().", e);
        }
    }

    public void connect(BluetoothDevice device) {
        if (device != null) {
            // Drops any partial record left from an earlier link before new data can arrive. The
            // field is set on the static instance.
            instance.buffer = "";
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false,
                    BTGattBluetooth.getInstance().mGattCallback);
        }
    }

    /**
     * Does not touch the buffer, since connect() clears it. close() right after disconnect() stops
     * further callbacks, so the state is reset here.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothGatt.STATE_DISCONNECTED;
        }
    }

    // True while connected or connecting to the GATT server
    public boolean isConnected() {
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED ||
                connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}
