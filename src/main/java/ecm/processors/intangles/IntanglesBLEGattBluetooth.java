/*
 * Runs one BLE GATT link to an OBD device and turns the text messages it sends into engine
 * readings. connect starts the link, and the callback then drives it through service discovery, an
 * MTU request and, two seconds later, either an identification write or direct notification setup,
 * plus a "$RIF" write repeated every two seconds. Each completed write re-runs setTXNotification,
 * which reads the notify characteristic's configuration descriptor; onDescriptorRead then enables
 * notifications. Each notification is decoded to text and parsed as a "$REV" or "$SIF" message,
 * whose values go to ECMDataManager. The link state is shared through mBluetoothGatt,
 * connectionState and mPendingCharacteristic.
 */
package ecm.processors.intangles;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pt.sdk.request.GetDiagTroubleCodes;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.geometris.OBDDataInfo;

import java.util.Date;
import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * One shared instance, returned by getInstance, owns the single GATT link; the callback object is
 * an inner class of it, so callbacks read and update that instance's fields.
 */
public class IntanglesBLEGattBluetooth {
    private static final String TAG = "IntanglesBLEGattBluetooth";
    /**
     * Created lazily on the first getInstance call.
     */
    private static IntanglesBLEGattBluetooth instance;
    /**
     * Replaced with a fresh object every time setTXNotification runs on a connected link.
     */
    private OBDDataInfo obdDataInfo;
    public static final int REV = 3;
    public static final int SEPARATOR = 1;
    /**
     * Service that holds both the characteristic the app writes commands to and the one the device
     * notifies on.
     */
    final UUID OBD_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Write target for the identification bytes and the "$RIF" request; whether it exists is what
     * hasSupportVersionTwo reports.
     */
    final UUID OBD_INT_DATA_POINT = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private final String RECEIVED_DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable value to it asks
     * the remote side to start sending notifications.
     */
    private final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic whose notifications carry the text messages that parseData handles.
     */
    private final UUID OBD_MEASUREMENT = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Set only by the GATT callback and by disconnect; isConnected reads it, and every write,
     * lookup and notification step checks it first.
     */
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    BluetoothGatt mBluetoothGatt;
    /**
     * Last characteristic looked up by isCharacteristicExists or performNotificationRequest;
     * onDescriptorRead compares against it to decide whether to enable notifications.
     */
    BluetoothGattCharacteristic mPendingCharacteristic = null;

    public static IntanglesBLEGattBluetooth getInstance() {
        if (instance == null) {
            instance = new IntanglesBLEGattBluetooth();
        }
        return instance;
    }

    public boolean isConnected() {
        return (connectionState == BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Notification needs two steps: setCharacteristicNotification routes incoming values to this
     * client's callback, and the descriptor write tells the device to send them. Returns false at
     * the first step that fails; true only means the descriptor write was started, and its result
     * arrives in onDescriptorWrite.
     */
    final boolean enableNotification(BluetoothGattCharacteristic characteristic) {
        if (!isConnected() || mBluetoothGatt == null) {
            return false;
        }
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        final BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CCC);
        if (clientConfig == null) {
            return false;
        }
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Initializes and Connects to GATT server hosted on the Ble device.
     **/
    //C: Create a GATT connection with the Ble device
    public void connect(BluetoothDevice device) {
        if (device != null) {
            // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces LE on
            // dual-mode devices; the call returns at once, and the outcome arrives in
            // onConnectionStateChange.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback ,BluetoothDevice.TRANSPORT_LE);
            ApolloLogger.getInstance().d(TAG, "Connect device: " + new Gson().toJson(device));
        } else {
            ApolloLogger.getInstance().d(TAG, "device object is null");
        }
    }

    /**
     * Disconnect from ECM BLE GATT Server.
     **/
    //C: disconnect the GATT client
    public void disconnect() {
        // After close the callback is unregistered, so no DISCONNECTED event may follow; the state
        // is reset here directly, and the null handle makes later operations return early.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    public void getDTCCodes() {
        GetDiagTroubleCodes getDiagTroubleCodes = new GetDiagTroubleCodes();
    }

    //Check for support version 2
    public boolean hasSupportVersionTwo() {
        return isCharacteristicExists(OBD_SERVICE, OBD_INT_DATA_POINT);
    }

    public void initOBDDataInfo() {
        obdDataInfo = new OBDDataInfo();
    }

    /**
     * getService returns null until service discovery has finished, so calls made before
     * onServicesDiscovered return false.
     */
    public boolean isCharacteristicExists(UUID serviceUUID, UUID characteristicUUID) {

        if (!isConnected() ) {
            ApolloLogger.getInstance().d(TAG,"In isCharacteristicExists returning: false 1");
            return false;
        }

        if(mBluetoothGatt == null)
        {
            ApolloLogger.getInstance().d(TAG,"In isCharacteristicExists returning: false 1");
            return false;
        }

        BluetoothGattService bluetoothGattService = mBluetoothGatt
                .getService(serviceUUID);
        if (bluetoothGattService != null) {
            mPendingCharacteristic = bluetoothGattService.getCharacteristic(characteristicUUID);
            return (mPendingCharacteristic != null);
        }
        ApolloLogger.getInstance().d(TAG,"In isCharacteristicExists returning: false 2");
        return false;
    }

    /**
     * Callbacks run on a Bluetooth binder thread; work that must wait or touch the handle later is
     * posted to the main looper.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                ApolloLogger.getInstance().d(TAG,"newState: " + newState);
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTING:
                        // A CONNECTING event with a failure status leaves the previous state in
                        // place.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        // Service discovery starts only on a successful connect; a failed connect
                        // leaves the state unchanged and discovers nothing.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            //Attempts to discover services after successful connection.
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        // Close runs later on the main thread; the identity check keeps a newer
                        // handle from being cleared, for example one created by connect() before
                        // this post runs.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            gatt.close();
                            if (mBluetoothGatt == gatt) {
                                mBluetoothGatt = null;
                            }
                        });
                        break;
                }
            } catch (Exception exception) {
                ApolloLogger.getInstance().e(TAG, "Exception: ", exception);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Final step of performNotificationRequest: when the descriptor read belongs to the
            // same service and characteristic UUIDs as the pending one, notifications are enabled;
            // the read status is not checked.
            final BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

            if (characteristic.getService().getUuid().compareTo(mPendingCharacteristic.getService().getUuid()) == 0 &&
                    characteristic.getUuid().compareTo(mPendingCharacteristic.getUuid()) == 0) {
                enableNotification(characteristic);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {

            ApolloLogger.getInstance().d(TAG,"In onServicesDiscovered status: " + status);

            try {

                //Trigger change MTU size to 250
                Thread.sleep(3000);
                mBluetoothGatt.requestMtu(250);

                //Wait 2 seconds and send the app identification
                Handler handler1 = new Handler(Looper.getMainLooper());
                // Runs about two seconds after the MTU request: devices with the write
                // characteristic get the identification write, whose completion enables
                // notifications; others get notification setup directly.
                handler1.postDelayed(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ApolloLogger.getInstance().d(TAG,"In onServicesDiscovered status == BluetoothGatt.GATT_SUCCESS");
                    if (hasSupportVersionTwo()) {
                        sendAppIdentification();
                    } else {
                        setTXNotification();
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG,"In onServicesDiscovered status != BluetoothGatt.GATT_SUCCESS");
                }
                } , 2000);
                // Polling is scheduled right after the identification post with the same delay, so
                // both first run about five seconds after discovery.
                requestVINInfo(status);
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG,"Exception", e);
            }
        }

        //To be triggered only for Intangles ELD
        private void requestVINInfo(final int status) {
            ApolloLogger.getInstance().d(TAG,"In requestVINInfo");
            //Request $RIF every 2 seconds while version 2 is supported
            Handler handler2 = new Handler(Looper.getMainLooper());
            handler2.postDelayed(() -> {


                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ApolloLogger.getInstance().d(TAG,"In requestVINInfo status == BluetoothGatt.GATT_SUCCESS");
                    if (hasSupportVersionTwo()) {
                        // Each "$RIF\r" write completes in onCharacteristicWrite, which re-runs
                        // notification setup, so with polling active setup repeats about every two
                        // seconds.
                        writeCharacteristicValue(OBD_SERVICE, OBD_INT_DATA_POINT, "$RIF\r".getBytes());
                         requestVINInfo(status);
                    } else {
                        setTXNotification();
                    }

                } else {
                    ApolloLogger.getInstance().d(TAG,"In requestVINInfo status != BluetoothGatt.GATT_SUCCESS");
                }
            }, 2000);

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            //C:On notification enable or disable, descriptorwrite be initiated.
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ApolloLogger.getInstance().d(TAG,"In onCharacteristicRead " +new Gson().toJson(characteristic));
                processECMCharacteristic(characteristic);
            } else {
                ApolloLogger.getInstance().d(TAG,"In onCharacteristicRead status != BluetoothGatt.GATT_SUCCESS");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            ApolloLogger.getInstance().d(TAG,"In onCharacteristicWrite calling setTXNotification");
            //Enable RX notification after the TX characteristic write
            setTXNotification();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            processECMCharacteristic(characteristic);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(mBluetoothGatt, mtu, status);
            StringBuilder stringBuilder = new StringBuilder();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                stringBuilder.append("New MTU Value: ").append(mtu);
                ApolloLogger.getInstance().d(TAG,"MTU_CHANGED: "+stringBuilder);
            } else {
                stringBuilder.append("MTU change request failed with status: ").append(status);
                ApolloLogger.getInstance().e(TAG,"MTU_CHANGE_FAILED "+stringBuilder);
            }
        }
    };

    //C: Request notification on the GATT server for the characteristic
    public void requestCharacteristicNotification(UUID serviceUUID, UUID characteristicUUID) {
        performNotificationRequest(serviceUUID, characteristicUUID);
    }

    /**
     * Two-byte command written to the command characteristic; its write completion is what enables
     * notifications on devices that have that characteristic.
     */
    public void sendAppIdentification() {
        byte[] command = new byte[]{0x01, 0x02};
        ApolloLogger.getInstance().d(TAG,"In sendAppIdentification");

        writeCharacteristicValue(OBD_SERVICE, OBD_INT_DATA_POINT, command);
    }

    /**
     * Resets obdDataInfo and starts the descriptor read that onDescriptorRead turns into
     * enableNotification; nothing happens when disconnected.
     */
    public void setTXNotification() {
        if (isConnected()) {
            ApolloLogger.getInstance().d(TAG,"In setTXNotification isConnected: true");
            initOBDDataInfo();
            requestCharacteristicNotification(OBD_SERVICE, OBD_MEASUREMENT);
        } else {
            ApolloLogger.getInstance().d(TAG,"In setTXNotification isConnected: false");
        }
    }

    /**
     * Writes a value to a given characteristic. The result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicWrite(BluetoothGatt, BluetoothGattCharacteristic, int)} callback.
     *
     * @param serviceUUID        as reference of service to write to.
     * @param characteristicUUID as reference of characteristic to write in service.
     */
    public void writeCharacteristicValue(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        ApolloLogger.getInstance().d(TAG,"In writeCharacteristicValue");
        performCharacWrite(serviceUUID, characteristicUUID, data);
    }

    /**
     * Writes a value to a given characteristic.
     *
     * @param serviceUUID        as reference of service to write to.
     * @param characteristicUUID as reference of characteristic to write in service.
     */
    private void performCharacWrite(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        ApolloLogger.getInstance().d(TAG,"In performCharacWrite");
        if (!isConnected()  || mBluetoothGatt == null) {
            ApolloLogger.getInstance().d(TAG,"In performCharacWrite::Something wrong, returning" );
            return;
        }

        ApolloLogger.getInstance().d(TAG,"In performCharacWrite::continue write" );
        BluetoothGattService bluetoothGattService = mBluetoothGatt
                .getService(serviceUUID);
        if (bluetoothGattService != null) {

            ApolloLogger.getInstance().d(TAG,"In performCharacWrite::BLE object found" );
            BluetoothGattCharacteristic characteristicObject = bluetoothGattService
                    .getCharacteristic(characteristicUUID);
            if (characteristicObject != null) {
                ApolloLogger.getInstance().d(TAG,"In performCharacWrite::characteristicObject object found" );
                characteristicObject.setValue(data);
                // The boolean result of writeCharacteristic is not checked; completion is reported
                // in onCharacteristicWrite.
                mBluetoothGatt.writeCharacteristic(characteristicObject);
            } else {
                ApolloLogger.getInstance().d(TAG,"In performCharacWrite::characteristicObject object NOT found" );
            }
        } else {
            ApolloLogger.getInstance().d(TAG,"In performCharacWrite::BLE object NOT found" );
        }
    }

    /**
     * Reads the client configuration descriptor of a given characteristic;
     * notification is enabled once the read completes.
     *
     * @param serviceUUID        as reference of service to read.
     * @param characteristicUUID as reference of characteristic to read from service.
     */
    private void performNotificationRequest(UUID serviceUUID, UUID characteristicUUID) {
        if (!isConnected()) {
            return;
        }

        if(mBluetoothGatt == null)
        {
            return;
        }

        BluetoothGattService bluetoothGattService = mBluetoothGatt
                .getService(serviceUUID);
        if (bluetoothGattService != null) {
            BluetoothGattCharacteristic characteristicObject = bluetoothGattService
                    .getCharacteristic(characteristicUUID);
            mPendingCharacteristic = characteristicObject;
            if (characteristicObject != null) {
                BluetoothGattDescriptor descriptor = characteristicObject.getDescriptor(CCC);
                mBluetoothGatt.readDescriptor(descriptor);
            }
        }
    }

    //C:Process values based on characteristics
    public void processECMCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            if (characteristic != null)
            {
                byte[] data = characteristic.getValue();

                if (data != null && data.length > 0) {

                    //Process hex string values
                    String hexString = Utils.bytesToHex(data);

                    if (!hexString.isEmpty()) {

                        String parsedString = Utils.hexToText(hexString);

                        if (!parsedString.isEmpty()) {
                            processECMCharacteristicValues(parsedString);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("IntanglesBLEGattBluetooth.processECMCharacteristic(): ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    /**
     * Any exception from parseData is caught here, so a bad token ends processing of the rest of
     * that message without affecting later ones.
     */
    private void processECMCharacteristicValues(String parsedString)
    {
        try
        {
            if(parsedString != null && !parsedString.isEmpty())
            {
                ApolloLogger.getInstance().d(TAG,"Intangles RAW Data: " +parsedString);
                parseData(parsedString);
            }
        }
        catch(Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("IntanglesBLEGattBluetooth.processECMCharacteristic(): ", e.getMessage());
        }
    }

    /**
     * A message must start with a quote, then "$" and a three-letter tag, followed by
     * "&"-separated tokens; in each token, character 0 picks the field and the value starts at
     * index 2. For example "\"$REV&R:1500&H:12.5\"" becomes the tokens "", "R:1500" and
     * "H:12.5\"", giving RPM 1500 and engine hours 12.5.
     */
    private void parseData(String parsedString) {
        ApolloLogger.getInstance().d(TAG,"Raw Data to parse: " +parsedString);
        // One timestamp is taken per message, and every value forwarded from it carries that time.
        Date ObjDateTime=new Date();

        // contains() only pre-filters; the prefix and tag checks below reject messages where
        // "$REV" is not at index 1.
        if (parsedString.contains("$REV")) {
            if (parsedString.length() < 3) {
                System.out.println("Invalid data 1");
                return;
            }

            if (!parsedString.startsWith("\"$")) {
                System.out.println("Invalid data 2");
                return;
            }

            // Characters 2 to 4 hold the message tag, right after the leading quote and "$".
            String messageTag = parsedString.substring(2, 5);

            if (!messageTag.equals("REV")) {
                System.out.println("Invalid data 3");
                return;
            }

            String split_values = parsedString.substring(5); // Split and loop all the values and pass each to the ECM data manager by identifier
            // A message that begins with "&" yields an empty first token, which the trim check
            // skips.
            String[] tokens = split_values.split("&");

            // These locals only feed the summary log; each value is forwarded the moment its token
            // is parsed.
            int RPM = 0;
            double ENG_HOURS = 0;
            double SPEED = 0;
            double ODO = 0;

            for (String token : tokens) {
                if (token.trim().length() > 0) {
                    // Quotes are removed before trimming so the closing quote on the last token
                    // does not break number parsing.
                    token = token.replace("\"", "");
                    token = token.trim();

                    String tag = token.substring(0, 1);

                    switch (tag) {
                        case "R":
                            // parseInt rejects decimals such as "1500.0"; the exception ends the
                            // rest of this message.
                            RPM = Integer.parseInt(token.substring(2));
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(RPM, ObjDateTime), true);
                            break;

                        case "V":
                            SPEED = Double.parseDouble(token.substring(2));
                            // The speed value is passed through Utils.ConvertKmhToMPH before it is
                            // forwarded.
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(SPEED), ObjDateTime));
                            break;

                        case "O":
                            ODO = Double.parseDouble(token.substring(2));
                            // The odometer value is passed through Utils.ConvertKmToMiles before
                            // it is forwarded.
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(Utils.ConvertKmToMiles(ODO), ObjDateTime));
                            break;

                        case "H":
                            ENG_HOURS = Double.parseDouble(token.substring(2));
                            // Engine hours are forwarded without conversion.
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(ENG_HOURS, ObjDateTime));
                            break;

                        // These tags are recognized but ignored, so they are not logged as
                        // invalid.
                        case "D":
                            break;
                        case "E":
                            break;
                        case "G":
                            break;
                        case "N":
                            break;
                        case "Q":
                            break;
                        case "S":
                            break;
                        case "T":
                            break;

                        default:
                            ApolloLogger.getInstance().d(TAG,"\n\n! ! ! ! ! Invalid token " + token + " ! ! ! ! ! \n\n");
                            break;
                    }
                }
            }
            ApolloLogger.getInstance().d(TAG,"ECM Data:  RPM = " + RPM + " ENG_HOURS = " + ENG_HOURS + " SPEED = " + SPEED + " ODO = " + ODO + " VIN = " + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
            return;
        }

        // Same message checks as for "$REV", applied to "$SIF" messages.
        if (parsedString.contains("$SIF")) {

            if (parsedString.length() < 3) {
                System.out.println("Invalid data 1");
                return;
            }

            if (!parsedString.startsWith("\"$")) {
                System.out.println("Invalid data 2");
                return;
            }

            String messageTag = parsedString.substring(2, 5);

            if (!messageTag.equals("SIF")) {
                System.out.println("Invalid data 3");
                return;
            }

            String split_values = parsedString.substring(5);

            String[] tokens = split_values.split("&");

            String device_name = "";
            String IMEI = "";
            String VIN = "";

            for (String token : tokens) {
                if (token.trim().length() > 0) {

                    token = token.replace("\"", "");

                    token = token.trim();

                    String tag = token.substring(0, 1);

                    switch (tag) {
                        case "P":
                            device_name = token.substring(2);
                            break;
                        case "L":
                            IMEI = token.substring(2);
                            break;
                        // Tags are case-sensitive: in this message only lowercase "v" carries the
                        // VIN, while "V" means speed only in a "$REV" message.
                        case "v":
                            VIN = token.substring(2);

                            // The VIN gets the message timestamp through a setter instead of the
                            // constructor.
                            ECMStringValue objEcmString = new ECMStringValue(VIN);
                            objEcmString.setTimestamp(ObjDateTime);
                            ECMDataManager.getInstance().OnVIN(objEcmString);
                            break;

                        default:
                            ApolloLogger.getInstance().d(TAG,"\n\n! ! ! ! ! Invalid token " + token + " ! ! ! ! ! \n\n");
                            break;
                    }
                }
            }
            ApolloLogger.getInstance().d(TAG," deviceName: " + device_name + " IMEI: " + IMEI + " VIN: " + VIN);
            return;
        }
        // Reached only when the text contains neither tag; the message is logged and dropped.
        ApolloLogger.getInstance().d(TAG,"Data not parsed: " + parsedString);
    }
}
