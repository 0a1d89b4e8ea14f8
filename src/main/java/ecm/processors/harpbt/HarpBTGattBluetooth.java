/*
 * Keeps a Bluetooth LE GATT link to a vehicle engine module and turns its characteristic values
 * into speed, odometer, RPM, engine-hour and VIN readings for ECMDataManager. A shared instance
 * opens the connection. Its callback asks for service discovery once connected, enables
 * notifications on the ECM characteristic through that characteristic's configuration descriptor,
 * and starts a chain of reads when the descriptor write succeeds. Each parsed read issues the next
 * one in the fixed order speed, odometer, RPM, engine hours, VIN and back to speed. The connection
 * handle, the connection state and the accumulated hex log are shared between the callback and the
 * public connect, disconnect and isConnected methods.
 */
package ecm.processors.harpbt;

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

import java.util.Date;
import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class HarpBTGattBluetooth {

    private static final String TAG = "HarpBTGattBluetooth";
    /**
     * Service that holds every characteristic read in the polling chain, as well as the ECM
     * characteristic whose notifications are enabled.
     */
    private final UUID SERVICE_UUID = UUID.fromString("a59611ba-78b7-4fd2-96fb-9b0f66d2311e");
    private final UUID VIN_UUID = UUID.fromString("a9b9f487-5e60-43d5-a249-4d1d3f317d7e");
    private final UUID SPEED_UUID = UUID.fromString("5eed6ea2-0390-11e5-8418-1697f925ec7b");
    private final UUID ODO_UUID = UUID.fromString("5eed6d4e-0390-11e5-8418-1697f925ec7b");
    private final UUID RPM_UUID = UUID.fromString("31e6e24b-f2fb-4bb9-a16b-9d17a9c4e4ad");
    private final UUID EH_UUID = UUID.fromString("95dbace5-fcee-467f-bbe9-fe42e195bb04");
    private final UUID ECM_UUID = UUID.fromString("5eed70e6-0390-11e5-8418-1697f925ec7b");
    /**
     * Standard Client Characteristic Configuration Descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it tells the peripheral to send notifications.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static HarpBTGattBluetooth instance;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Written by the callback and by disconnect, and read by isConnected; this value gates every
     * read request.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    private UUID DTC_SERVICE_UUID = UUID.fromString("569A1103-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_UUID = UUID.fromString("569A3001-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_RX_UUID = UUID.fromString("569A3000-B87F-490C-92CB-11BA5EA5167C");
    /**
     * Cleared when the instance is created and on every connect; the shown code neither reads nor
     * appends to it.
     */
    private String dtcBuffer;
    private String dtcEndLine = "OK\r\n";

    private double derivedOdometer = 0.0;
    /**
     * Hex dumps gathered over one speed-to-VIN cycle; logged and cleared once the VIN is handled,
     * and also cleared on disconnect.
     */
    private String allData = "";

    /**
     * Creates the instance lazily on first call and clears its dtcBuffer; any exception is
     * reported and the current, possibly null, instance is returned.
     */
    public static HarpBTGattBluetooth getInstance() {
        try{
            if (instance == null) {
                instance = new HarpBTGattBluetooth();
                instance.dtcBuffer = "";
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return instance;
    }

    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback mGattCallback =
        new BluetoothGattCallback() {
            // Setup step counter: 0 means the notification descriptor has not been written yet,
            // and any higher value means setup is past that point.
            private int mState = 0;
            private void reset() { mState = 0; }
            private void advance() { mState++; }

            // Only acts at step 0: it enables local notifications on the ECM characteristic and
            // writes the descriptor, and onDescriptorWrite then continues the sequence.
            private void EnableDescriptorNotification(BluetoothGatt gatt) {
                try{
                    if(mState == 0) {
                        BluetoothGattService mService = gatt.getService(SERVICE_UUID);
                        if (mService != null) {
                            BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(ECM_UUID);
                            if (mCharacteristic != null) {
                                // Enable local notifications
                                gatt.setCharacteristicNotification(mCharacteristic, true);
                                // If the descriptor is absent, nothing is written, so
                                // onDescriptorWrite never fires and no reads begin.
                                BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(DESCRIPTOR_UUID);
                                if (descriptor != null) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                }
                            }else{
                                // A missing ECM characteristic moves the step past 0, so the
                                // recursive call returns at once and no descriptor write or read
                                // chain follows.
                                advance();
                                EnableDescriptorNotification(gatt);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.EnableCharacteristic(): ", ex.getMessage());
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                try{
                    switch (newState) {
                        case BluetoothProfile.STATE_DISCONNECTED:
                            connectionState = BluetoothProfile.STATE_DISCONNECTED;
                            // Closing and dropping the handle makes isConnected false, so any
                            // pending read step becomes a no-op until connect runs again.
                            if (mBluetoothGatt != null) mBluetoothGatt.close();
                            mBluetoothGatt = null;
                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            if(status == BluetoothGatt.GATT_SUCCESS) {
                                connectionState = BluetoothProfile.STATE_CONNECTING;
                            }
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            connectionState = BluetoothProfile.STATE_DISCONNECTING;
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            if(status == BluetoothGatt.GATT_SUCCESS) {
                                connectionState = BluetoothProfile.STATE_CONNECTED;
                                // Discovery is started on the stored handle rather than the
                                // callback argument; results arrive in onServicesDiscovered.
                                mBluetoothGatt.discoverServices();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                try{
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BluetoothGattService mService = gatt.getService(SERVICE_UUID);
                        if (mService != null) {
                            // Returns the step to 0 so that a fresh discovery, for example after
                            // reconnecting, repeats the descriptor setup.
                            reset();
                            EnableDescriptorNotification(gatt);
                        }
                    } else {
                        Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onServicesDiscovered(): ", ex.getMessage());
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // A failed read, or one with no value, issues no follow-up request, so the polling
                // chain stops there.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if(characteristic != null && characteristic.getValue() != null) {
                        processECMCharacteristic(characteristic);
                    }
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                try{
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // After the first successful descriptor write the step becomes 1, so the
                        // branch below starts the read chain with speed.
                        advance();
                        if(mState > 0) {
                            performNotificationRequest(SERVICE_UUID, SPEED_UUID);
                        } else {
                            EnableDescriptorNotification(gatt);
                        }
                    } else {
                        Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onCharacteristicWrite(). Status: ", String.valueOf(status));
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.onCharacteristicWrite(): ", ex.getMessage());
                }
            }

            // Notifications from the ECM characteristic are not handled here; values only arrive
            // through the reads in onCharacteristicRead.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            }
        };

    /**
     * Issues an asynchronous read whose result comes back through onCharacteristicRead; it
     * silently does nothing when disconnected or when the service or characteristic is missing.
     */
    private void performNotificationRequest(UUID serviceID, UUID charUUID) {
        if (isConnected()) {
            if (mBluetoothGatt != null) {
                BluetoothGattService mService = mBluetoothGatt.getService(serviceID);
                if (mService != null) {
                    BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(charUUID);
                    if (mCharacteristic != null) {
                        mBluetoothGatt.readCharacteristic(mCharacteristic);
                    }
                }
            }
        }
    }

    /**
     * Parses one read result by matching its characteristic UUID, forwards values that pass range
     * checks, and then requests the next characteristic in the cycle.
     */
    private void processECMCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            String allLogs = "";
            String characteristicData = "";
            double data = 0;
            if (characteristic != null && characteristic.getValue() != null) {
                if (characteristic.getValue().length > 0) {
                    // The raw bytes become a hex string, two characters per byte; each length
                    // check below counts hex characters, not bytes.
                    characteristicData = Utils.bytesToHex(characteristic.getValue());
                    ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + characteristicData);
                    if (characteristic.getUuid().equals(SPEED_UUID)) {
                        // Fewer than four hex digits means no parse and no next read, so the chain
                        // ends at this step.
                        if (characteristicData.length() >= 4) {
                            String flipped = characteristicData.substring(0, 4);
                            flipped = Utils.flipHEX(flipped);
                            // The first two bytes go through Utils.flipHEX and are parsed as base
                            // 16; a parsed value of 1000 gives 100.0 km/h.
                            data = Integer.parseInt(flipped, 16) * 0.1; //speed provided in 0.1 km/h
                            // Values of 250 km/h or more are not forwarded, but the hex is still
                            // logged and the odometer read still follows.
                            if (data >= 0 && data < 250) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(data)));
                            }
                            allData += " SPEED(hex) = " + characteristicData;
                            allLogs = " SPEED(Km) = " + data;
                            performNotificationRequest(SERVICE_UUID, ODO_UUID);
                        }
                    } else if (characteristic.getUuid().equals(ODO_UUID)) {
                        if (characteristicData.length() >= 8) {
                            String flipped = characteristicData.substring(0, 8);
                            flipped = Utils.flipHEX(flipped);
                            // Takes four bytes; a flipped value above 7FFFFFFF makes
                            // Integer.parseInt throw, and the catch block restarts the chain at
                            // speed.
                            data = Integer.parseInt(flipped, 16);
                            if (data > 0) {
                                // The value is in metres and data is a double, so 160934 becomes
                                // 160.934 km before conversion to miles; zero is skipped.
                                double odo = Utils.ConvertKmToMiles(data / 1000);
                                if (odo >= ProcessorsUtils.MIN_ODOMETER && odo < ProcessorsUtils.MAX_ODOMETER) {
                                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                                }
                            }
                            allData += " BUS ODO(hex) = " + characteristicData;
                            allLogs = " BUS ODO(meter) = " + data;
                            performNotificationRequest(SERVICE_UUID, RPM_UUID);
                        }
                    } else if (characteristic.getUuid().equals(RPM_UUID)) {
                        if (characteristicData.length() >= 8) {
                            String flipped = characteristicData.substring(0, 8);
                            flipped = Utils.flipHEX(flipped);
                            // Engine speed is taken as a whole number from four bytes and
                            // forwarded when it reaches ProcessorsUtils.MIN_RPM.
                            int rpm = Integer.parseInt(flipped, 16);
                            if (rpm >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                            }
                            allData += " RPM(hex) = " + characteristicData;
                            allLogs = " RPM = " + rpm;
                            performNotificationRequest(SERVICE_UUID, EH_UUID);
                        }
                    } else if (characteristic.getUuid().equals(EH_UUID)) {
                        if (characteristicData.length() >= 8) {
                            String flipped = characteristicData.substring(0, 8);
                            flipped = Utils.flipHEX(flipped);
                            data = Integer.parseInt(flipped, 16);
                            // The four-byte count is passed on unscaled, and only within the
                            // MIN/MAX engine-hour range.
                            if (data >= ProcessorsUtils.MIN_ENGINE_HOURS && data < ProcessorsUtils.MAX_ENGINE_HOURS) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(data));
                            }
                            allData += " ENG_HOURS(hex) = " + characteristicData;
                            allLogs = " ENG_HOURS = " + data;
                            performNotificationRequest(SERVICE_UUID, VIN_UUID);
                        }
                    } else if (characteristic.getUuid().equals(VIN_UUID)) {
                        // Seventeen hex characters is only nine bytes; the ASCII text is then cut
                        // to at most 17 characters and trimmed.
                        if (characteristicData.length() >= 17) {
                            String vin = Utils.hexToAscii(characteristicData);
                            vin = vin.substring(0, Math.min(17, vin.length())).trim();
                            if (vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                            }
                            allData += " VIN(Full) = " + characteristicData;
                            // The VIN step ends a cycle, so the whole cycle's hex dump goes into
                            // this single log entry.
                            allLogs = " VIN = " + vin + "\n" + allData;
                            ApolloLogger.getInstance().i(TAG, "ALL DATA ECM LOGS: " + allLogs);
                            performNotificationRequest(SERVICE_UUID, SPEED_UUID);
                            // Cleared after the speed read is requested, so the next cycle's dump
                            // begins empty.
                            allData = "";
                        }
                    }
                    // Runs for every non-empty value, including unmatched UUIDs and values too
                    // short to parse; in those cases an empty string is logged.
                    Utils.CreateECMLogFile(allLogs);
                    ApolloLogger.getInstance().d(getClass().getSimpleName(), allLogs + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("HarpBTGattBluetooth.processECMCharacteristic(): ", ex.getMessage());
            // After any parsing or logging failure, polling starts again at speed so the cycle
            // does not stall.
            performNotificationRequest(SERVICE_UUID, SPEED_UUID);
        }
    }

    /**
     * Reads the characteristic object it is given; the service lookup only confirms the service
     * exists and does not check that the characteristic belongs to it.
     */
    private void retryGetNotificationRequest(UUID serviceID, BluetoothGattCharacteristic NotificationCharacteristic)
    {
        if (isConnected()) {
            if (mBluetoothGatt != null) {
                if (NotificationCharacteristic != null) {
                    BluetoothGattService mService = mBluetoothGatt.getService(serviceID);
                    if (mService != null) {
                        mBluetoothGatt.readCharacteristic(NotificationCharacteristic);
                    }
                }
            }
        }
    }

    public void connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            dtcBuffer = "";
            // autoConnect is false, so a single direct connection attempt is made; callbacks
            // always go to the singleton's callback and update its fields.
            this.mBluetoothGatt = bluetoothDevice.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * Does nothing if there is no handle; otherwise it disconnects, closes, and resets state at
     * once instead of waiting for the disconnect callback.
     */
    public void disconnect(){
        if(mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            allData = "";
        }
    }

    public boolean isConnected() {
        // Also reports true while connecting, so reads may be requested before the link is fully
        // up.
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }

}
