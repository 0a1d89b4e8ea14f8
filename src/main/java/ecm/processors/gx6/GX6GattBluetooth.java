/*
 * Connects to one BLE device over GATT, subscribes to one characteristic, and turns the text it
 * sends into vehicle readings. connect opens the link and registers mGattCallback. That callback
 * tracks connectionState, discovers services once connected, enables notifications and triggers a
 * read. Both notified and read values go through processECMCharacteristic, which buffers text in
 * fullData until a CRLF completes a line. processECMCharacteristicValues then parses "ELD:"
 * records and forwards VIN, odometer, engine hours, speed and RPM to ECMDataManager. The public
 * methods and the callback share mBluetoothGatt, connectionState and fullData, and connect always
 * registers the singleton's callback, so callback updates land on the getInstance() object.
 */
package ecm.processors.gx6;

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

public class GX6GattBluetooth {
    public static final String TAG = "GX6GattBluetooth";

    private static GX6GattBluetooth instance;

    /**
     * Delimiter that marks a complete record in fullData; text after the last one is held until a
     * later chunk ends it.
     */
    private static final String endLine = "\r\n";
    /**
     * MTU requested in connect and again on every isConnected call that returns true; the
     * negotiated value only reaches onMtuChanged, which logs it.
     */
    private final int DESIRED_MTU = 512;
    /**
     * Cap on buffered text: once fullData is longer than 500 characters, it is cleared before the
     * next chunk is appended.
     */
    private final int MAX_READ_LENGTH = 500;

    public BluetoothGatt mBluetoothGatt;
    public final UUID SERVICE_UUID = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");
    public final UUID CHARACTERISTIC_UUID = UUID.fromString("0000abf1-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the device to push updates.
     */
    public final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set by the callback and reset by disconnect; connect does not change it, so it keeps its old
     * value until the first state callback.
     */
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Holds the unfinished tail of the last line between chunks; connect and disconnect clear it,
     * the disconnect callback does not.
     */
    private String fullData="";

    public GX6GattBluetooth() {
    }

    /**
     * Creates the instance lazily without synchronization; if construction threw, the error is
     * reported and null is returned.
     */
    public static GX6GattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new GX6GattBluetooth();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.getInstance(): ", e.getMessage());
        }
        return instance;
    }

    /**
     * Parses one text line: splits on ";", and for each part containing "ELD" removes "ELD:" and
     * reads comma-separated positional fields. For example
     * "ELD:ABCDEFGHJ12345678,1000,7200,90,1500" gives VIN ABCDEFGHJ12345678, odometer 1000 km,
     * 7200 s = 2.0 hours, 90 km/h and 1500 RPM, each forwarded only if its range check passes. One
     * try covers the whole line, so a bad field stops the rest of the line and the log write, but
     * values already forwarded stay sent.
     */
    private void processECMCharacteristicValues(String characteristicValue) {
        try {
            if (characteristicValue != null && characteristicValue.length() > 0) {
                String logRecord = "";
                String[] parts = characteristicValue.split(";");
                for (String s : parts) {
                    if (s.contains("ELD")) {
                        String elds = s.replace("ELD:", "");
                        String[] elpart = elds.split(",");
                        if (elpart.length > 0) {
                            String tempValue = elpart[0];
                            // A first field shorter than 17 characters is skipped as a VIN, but
                            // the later fields are still read.
                            if (tempValue.length() >= 17) {
                                logRecord += " VIN = " + tempValue;
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(elpart[0]));
                            }
                            if (elpart.length >= 2) {
                                // parseDouble throws on an empty or non-numeric field, so control
                                // jumps to the catch and later fields are not read.
                                double tempValueKm = Double.parseDouble(elpart[1]);
                                double tempValueMiles = Utils.ConvertKmToMiles(tempValueKm);
                                // Range checks use miles, after conversion, while the log keeps
                                // the raw km value and records it only when the check passes.
                                if (tempValueMiles >= ProcessorsUtils.MIN_ODOMETER && tempValueMiles < ProcessorsUtils.MAX_ODOMETER) {
                                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(tempValueMiles));
                                    logRecord += " BUS ODO(km) = " + tempValueKm;
                                }
                            }
                            if (elpart.length >= 3) {
                                double tempSeconds = Double.parseDouble(elpart[2]);
                                // Field 2 is seconds; 5400 becomes 1.5 hours. Unlike the odometer,
                                // the value is logged even when out of range.
                                double tempHours = tempSeconds / 3600;
                                if (tempHours >= ProcessorsUtils.MIN_ENGINE_HOURS && tempHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(tempHours));
                                }
                                logRecord += " ENG_HOURS = " + tempHours;
                            }
                            if (elpart.length >= 4) {
                                double tempSpeedKmH = Double.parseDouble(elpart[3]);
                                // Accepted speed is 0 to just under 250 km/h; it is converted to
                                // mph only when forwarding.
                                if (tempSpeedKmH >= 0 && tempSpeedKmH < 250) {
                                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(tempSpeedKmH)));
                                }
                                logRecord += " SPEED(Km) = " + tempSpeedKmH;
                            }
                            if (elpart.length >= 5) {
                                // parseInt rejects a decimal such as "1500.5", which ends parsing
                                // of this line in the catch.
                                int tempRPMs = Integer.parseInt(elpart[4]);
                                // The upper bound 4000 is fixed here while the lower bound comes
                                // from ProcessorsUtils.
                                if (tempRPMs >= ProcessorsUtils.MIN_RPM && tempRPMs < 4000) {
                                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(tempRPMs), true);
                                }
                                logRecord += " RPM = " + tempRPMs;
                            }
                        }
                    }
                }
                // Runs once per non-empty line, even when no part contained "ELD", in which case
                // the record is empty.
                Utils.CreateECMLogFile(logRecord);
                ApolloLogger.getInstance().d(getClass().getSimpleName(), logRecord);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.processECMCharacteristic(): ", e.getMessage());
        }
    }


    /**
     * Replaces any existing GATT client: the old one is closed first, so its callbacks stop before
     * the new link starts.
     */
    public void connect(BluetoothDevice bleDevice) {
        if (bleDevice != null) {
            // close any previous connection
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }

            // autoConnect is true, so the link may come up later, whenever the device is in range;
            // progress is reported only through onConnectionStateChange.
            mBluetoothGatt = bleDevice.connectGatt(MyApplication.GetAppContext(), true, getInstance().mGattCallback);
            // Sent before the link is up; the outcome arrives in onMtuChanged, and isConnected
            // sends the request again later.
            mBluetoothGatt.requestMtu(DESIRED_MTU);
            // Clears any partial line from the previous link so it is not joined to the new
            // device's data.
            fullData = "";
        }
    }

    public void disconnect() {
        // The local copy keeps the same object for disconnect and close even if the callback's
        // disconnect branch nulls the field in between.
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            fullData = "";
        }
    }

    /**
     * Counts CONNECTING as connected, and each call that returns true also sends another MTU
     * request as a side effect.
     */
    public boolean isConnected() {
        if (mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING)) {
            mBluetoothGatt.requestMtu(DESIRED_MTU);
            return true;
        }
        return false;
    }

    /**
     * Issues a single readCharacteristic, not a subscription; the value comes back through
     * onCharacteristicRead. Nothing happens if not connected or if the service or characteristic
     * is absent.
     */
    public void performNotificationRequest(UUID ServiceId, UUID CharacteristicId)
    {
        if (isConnected() && mBluetoothGatt != null) {
            BluetoothGattService mBluetoothGattService;
            mBluetoothGattService = mBluetoothGatt.getService(ServiceId);
            if (mBluetoothGattService != null) {
                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(CharacteristicId);
                if (mBluetoothGattCharacteristic != null) {
                    mBluetoothGatt.readCharacteristic(mBluetoothGattCharacteristic);
                }
            }
        }
    }

    /**
     * Converts the raw bytes to hex and back to text through Utils, appends that text to fullData,
     * and parses only complete lines.
     */
    public void processECMCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            if(characteristic != null && characteristic.getValue() != null && characteristic.getValue().length>0) {
                String logRecordHex = Utils.bytesToHex(characteristic.getValue());
                ApolloLogger.getInstance().i("GX6GattBluetooth","processECMCharacteristicHEX: "+logRecordHex);
                if(logRecordHex.length() > 0) {
                    // The check runs before appending, so the buffer can exceed the cap by one
                    // chunk: 490 characters plus a 40-character chunk keeps 530, and the next
                    // chunk clears them if no CRLF has arrived.
                    if(fullData.length()>MAX_READ_LENGTH){
                        fullData = "";
                    }
                    fullData = fullData + Utils.hexToText(logRecordHex);

                    // Split at the last line end. Everything before it is parsed now, and the tail
                    // is kept for the next chunk. For example, "ELD:A;X\r\nELD:B" parses "ELD:A;X"
                    // and keeps "ELD:B". Each complete line before it is parsed on its own.
                    if(fullData.contains(endLine)) {
                        int end = fullData.lastIndexOf(endLine);
                        String fd = fullData.substring(0,end);
                        end += endLine.length();
                        fullData = fullData.substring(end);

                        // split treats "\r\n" as a regex with no special characters, so it matches
                        // literally; empty lines are skipped by the length check in
                        // processECMCharacteristicValues.
                        for (String line : fd.split(endLine)) {
                            processECMCharacteristicValues(line);
                        }
                        ApolloLogger.getInstance().i("GX6GattBluetooth","processECMCharacteristicText: "+ fullData);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.processECMCharacteristic(): ", e.getMessage());
        }
    }

    /**
     * mState counts setup steps: reset to 0 on service discovery and advanced after the descriptor
     * write, so notification setup only runs while it is 0.
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                private int mState = 0;

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    try {
                        switch (newState) {
                            // Services are discovered only on a successful connect; a failed
                            // connect leaves connectionState unchanged. The call uses the field,
                            // not the gatt argument.
                            case BluetoothProfile.STATE_CONNECTED:
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    connectionState = BluetoothProfile.STATE_CONNECTED;
                                    mBluetoothGatt.discoverServices();
                                }
                                break;

                            case BluetoothProfile.STATE_DISCONNECTED:
                                // Closing and nulling the client here means isConnected returns
                                // false and a new connect call is needed to reconnect.
                                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                                if (mBluetoothGatt != null) {
                                    mBluetoothGatt.close();
                                }
                                mBluetoothGatt = null;
                                break;

                            case BluetoothProfile.STATE_CONNECTING:
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    connectionState = BluetoothProfile.STATE_CONNECTING;
                                }
                                break;

                            case BluetoothProfile.STATE_DISCONNECTING:
                                connectionState = BluetoothProfile.STATE_DISCONNECTING;
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onConnectionStateChange(): ", e.getMessage());
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        try {
                            // Check if the service we care about is available
                            BluetoothGattService mBluetoothGattService = gatt.getService(SERVICE_UUID);
                            // If the device lacks SERVICE_UUID, setup stops here: no notifications
                            // are enabled and no read is made.
                            if (mBluetoothGattService != null) {
                                // Reset Helper State Machine
                                reset();
                                // Enable Notifications for that Service
                                EnableDescriptorNotification(gatt);
                            }
                        } catch (Exception e) {
                            Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onServicesDiscovered(): ", e.getMessage());
                        }
                    } else {
                        Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onServicesDiscovered(). Status: ", String.valueOf(status));
                    }
                }

                @Override
                public void onCharacteristicChanged(
                        BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    try {
                        if(characteristic != null && characteristic.getValue() != null) {
                            // Notification path; it feeds the same fullData buffer as the read
                            // path in onCharacteristicRead.
                            processECMCharacteristic(characteristic);
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                    }
                }

                @Override
                public void onCharacteristicWrite(
                        BluetoothGatt gatt,
                        BluetoothGattCharacteristic characteristic,
                        int status) {
                    // Called when a characteristic write completes
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }

                @Override
                public void onDescriptorRead(
                        BluetoothGatt gatt,
                        BluetoothGattDescriptor descriptor,
                        int status) {
                    super.onDescriptorRead(gatt, descriptor, status);
                }

                @Override
                public void onCharacteristicRead(
                        BluetoothGatt gatt,
                        BluetoothGattCharacteristic characteristic,
                        int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);

                    // Read path, triggered by performNotificationRequest; failed reads are dropped
                    // without a report.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if(characteristic != null && characteristic.getValue() != null) {
                            processECMCharacteristic(characteristic);
                        }
                    }
                }

                @Override
                public void onDescriptorWrite(
                        BluetoothGatt gatt,
                        BluetoothGattDescriptor descriptor,
                        int status) {
                    // Called when a descriptor write completes
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        try {
                            // mState is 0 before this write completes, so after advance it is at
                            // least 1 and the read is issued. EnableDescriptorNotification has
                            // already issued one read, so setup triggers two.
                            advance();
                            if (mState > 0) {
                                performNotificationRequest(SERVICE_UUID, CHARACTERISTIC_UUID);
                            } else {
                                EnableDescriptorNotification(gatt);
                            }
                        } catch (Exception e) {
                            Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                        }
                    } else {
                        Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onCharacteristicWrite(). Status: ", String.valueOf(status));
                    }
                }

                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    super.onMtuChanged(gatt, mtu, status);
                    // The negotiated MTU is only logged, not stored; it sets how large each
                    // incoming chunk can be.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // MTU change is successful
                        ApolloLogger.getInstance().d("MTU_CHANGED", "New MTU Value: " + mtu);
                    } else {
                        // MTU change failed
                        ApolloLogger.getInstance().e("MTU_CHANGE_FAILED", "MTU change request failed with status: " + status);
                    }
                }

                private void reset() {
                    mState = 0;
                }

                private void advance() {
                    mState++;
                }

                // setCharacteristicNotification enables delivery on the phone, while the
                // descriptor write asks the device to send. If the descriptor is missing, no write
                // happens, onDescriptorWrite never fires, and only the direct read follows. If the
                // characteristic is missing, advance sets mState to 1 and the recursive call
                // returns at the mState check, so setup ends after one step.
                private void EnableDescriptorNotification(BluetoothGatt gatt) {
                    try {
                        if (mState == 0) {
                            // Fetch the service from the remote GATT server
                            BluetoothGattService mBluetoothGattService = gatt.getService(SERVICE_UUID);
                            if (mBluetoothGattService != null) {
                                // Fetch the required Characteristic to enable Notifications
                                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattService.getCharacteristic(CHARACTERISTIC_UUID);
                                if (mBluetoothGattCharacteristic != null) {
                                    // Ask the BLE OS to subscribe for future updates
                                    gatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);
                                    BluetoothGattDescriptor mBluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(DESCRIPTOR_UUID);
                                    if (mBluetoothGattDescriptor != null) {
                                        mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        gatt.writeDescriptor(mBluetoothGattDescriptor);
                                    }
                                    performNotificationRequest(SERVICE_UUID, CHARACTERISTIC_UUID);
                                } else {
                                    advance();
                                    EnableDescriptorNotification(gatt);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.EnableCharacteristic(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".processDTCCharacteristic().", e);
                    }
                }
            };
}
