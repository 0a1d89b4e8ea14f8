/*
 * Connects to a Syrus device over Bluetooth LE, subscribes to notifications from one
 * characteristic, and turns the text it sends into engine readings for ECMDataManager. open starts
 * an auto-connecting GATT client. The callback then discovers services, enables notifications
 * through the 0x2902 descriptor, and buffers incoming chunks until a '<' arrives, when processData
 * parses the buffered text. The GATT client, device, callback and text buffer are all static, so
 * every instance shares one connection. isOpen reports whether that client exists, close tears it
 * down, and callback failures are caught and sent to Crashlytics rather than thrown.
 */
package ecm.processors.syrus;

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

public class SyrusGattBluetoothDriver {
    private static final String TAG = "SyrusGattBluetoothDriver";
    /**
     * Static, so each new driver replaces the device that open connects to for every instance.
     */
    private static BluetoothDevice device;
    /**
     * Set by open and cleared by close or by a disconnect callback for this same client; isOpen is
     * only a null check on it, so it marks a requested connection, not a completed one.
     */
    private static BluetoothGatt mBluetoothGatt;
    private static final UUID SERVICE_UUID = UUID.fromString("00000000-dc70-0080-dc70-a07ba85ee4d6");
    private static final UUID SYRUS_UUID = UUID.fromString("00000000-dc70-0280-dc70-a07ba85ee4d6");
    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final boolean checkIgnition = true;
    /**
     * Accumulates notification text across chunks until a '<' arrives; cleared on each new
     * connection and after every parse.
     */
    private static String line = "";

    //-------------------------- GATT CALLBACK
    private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Setup step for enabling notifications: 0 means the descriptor write is still to be done,
        // and 1 or more means setup is finished, so further calls do nothing.
        private int mState = 0;
        private void reset() {
            mState = 0;
        }
        private void advance() {
            mState++;
        }
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try{
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // Drops any partial text left from an earlier connection before new data
                        // can arrive.
                        line = "";
                        // Service discovery is asynchronous; its result arrives in
                        // onServicesDiscovered.
                        mBluetoothGatt.discoverServices();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // Closing here frees the client when the link drops; the field is cleared
                        // only while it still holds this client, so a newer connection made by
                        // open is left alone.
                        gatt.close();
                        if (mBluetoothGatt == gatt) {
                            mBluetoothGatt = null;
                        }
                        break;
                    default:
                        break;
                }
            }catch(Exception ex){
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", ex.getMessage());
            }
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try{
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Setup runs only when the expected service exists, and it restarts from step
                    // 0 after every successful discovery.
                    if(gatt.getService(SERVICE_UUID) != null) {
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                }else{
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(). Status: ", String.valueOf(status));
                }
            }catch(Exception ex){
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", ex.getMessage());
            }
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try{
                final byte[] data = characteristic.getValue();
                // Chunks are decoded with the platform default charset and appended, and a frame
                // is complete once the buffer contains '<'. The whole buffer, including anything
                // after the '<' in that chunk, is trimmed, parsed once and then cleared.
                line += new String(data, 0, data.length);
                if(line.contains("<")) {
                    SyrusGattBluetoothDriver.processData(line.trim());
                    line = "";
                }
            }catch(Exception ex){
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", ex.getMessage());
            }
        }

        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            //Tell the Syrus we want to receive notifications.
            try{
                switch (mState) {
                    case 0:
                        BluetoothGattService s = gatt.getService(SERVICE_UUID);
                        if (s != null) {
                            BluetoothGattCharacteristic c = s.getCharacteristic(SYRUS_UUID);
                            if (c != null) {
                                // Turns on local delivery of changes to onCharacteristicChanged;
                                // the device also needs the descriptor written below before it
                                // sends anything.
                                gatt.setCharacteristicNotification(c, true);
                                // 0x2902 org.bluetooth.descriptor.gatt.client_characteristic_configuration.xml
                                BluetoothGattDescriptor descriptor = c.getDescriptor(DESCRIPTOR_UUID);
                                // If the descriptor is missing, nothing is written and mState
                                // stays 0, so setup stops here until the next discovery.
                                if (descriptor != null) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                }
                            } else {
                                // Without the characteristic, stepping to 1 makes the recursive
                                // call a no-op, which ends setup.
                                advance();
                                EnableDescriptorNotification(gatt);
                            }
                        }
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
            }catch(Exception ex){
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", ex.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status){
            try{
                // A successful descriptor write moves mState to 1, so the follow-up call finishes
                // setup without writing again.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    EnableDescriptorNotification(gatt);
                } else {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
                }
            }catch(Exception ex){
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", ex.getMessage());
            }
        }
    };

    public SyrusGattBluetoothDriver(BluetoothDevice dev){
        device = dev;
    }

    public boolean open(){
        // With autoConnect set, connectGatt returns at once and the link comes up whenever the
        // device is reachable, reported through onConnectionStateChange. This method returns true
        // even if connectGatt throws, so callers should check isOpen instead.
        try{
            //Set autoConnect to true.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), true, mGattCallback);
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open(): ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return true;
    }

    /**
     * Parses semicolon-separated key=value pairs and skips any pair that lacks exactly one '=' or
     * has an empty side. ZV values lose their first character and go to OnVIN. OE, OS, OD and OH
     * are used only when the value starts with 'T', and the text after the 'T' is read as a
     * number.
     */
    private static void processData(String data) {
        try{
            if(data == null || data.length() <= 0) {
                return;
            }
            boolean ignition = true;
            String[] splits = data.split(";");
            // At most five recognised fields are handled per frame; the loop stops once count
            // reaches zero, so any later pairs are ignored.
            int count = 5;
            String log = "ECM data:";
            for(int i=0; count != 0 && i < splits.length; i++) {
                String[] token = splits[i].split("=");
                if(token.length != 2){
                    continue;
                }
                String key = token[0];
                String val = token[1];
                if(key.length() <= 0 || val.length() <= 0){
                    continue;
                }
                if(key.equals("ZV")){
                    count--;
                    val = val.substring(1);
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(val));
                } else if(key.equals("OE") && val.charAt(0) == 'T') {
                    count--;
                    // For example, OE=T1500 gives 1500, which is reported with ignition true when
                    // it is at least MIN_RPM and below 4000.
                    double rpm = Double.parseDouble(val.substring(1));
                    if(rpm >= ProcessorsUtils.MIN_RPM && rpm < 4000){
                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), ignition);
                        log += " RPM = " + rpm;
                    }
                } else if(key.equals("OS") && val.charAt(0) == 'T') {
                    count--;
                    double mph = Double.parseDouble(val.substring(1));
                    if (mph >= 0 && mph < 250) {
                        // The number is converted from km/h before OnSpeed, but the log keeps the
                        // value as received.
                        ECMDataManager.getInstance().OnSpeed((new ECMDoubleValue(Utils.ConvertKmhToMPH(mph))));
                        log += " SPEED = " + mph;
                    }
                } else if(key.equals("OD") && val.charAt(0) == 'T') {
                    count--;
                    // Divided by 1000, so OD=T123456 gives 123.456 before conversion from
                    // kilometres to miles. Only a converted value inside the odometer range is
                    // reported, yet any positive value is logged.
                    double miles = Double.parseDouble(val.substring(1))/1000.0;

                    if (miles > 0) {
                        miles = Utils.ConvertKmToMiles(miles);
                        if (miles >= ProcessorsUtils.MIN_ODOMETER && miles < ProcessorsUtils.MAX_ODOMETER) {
                            ECMDataManager.getInstance().OnOdometer((new ECMDoubleValue(miles)));
                        }
                        log += " ODO = " + miles;
                    }
                } else if(key.equals("OH") && val.charAt(0) == 'T') {
                    count--;
                    // Divided by 100, so OH=T12345 gives 123.45 hours; the log records it even
                    // when it is out of range.
                    double hrs = Double.parseDouble(val.substring(1))/100.0;
                    if(hrs >= ProcessorsUtils.MIN_ENGINE_HOURS && hrs < ProcessorsUtils.MAX_ENGINE_HOURS){
                        ECMDataManager.getInstance().OnTotalEngineHours((new ECMDoubleValue(hrs)));
                    }
                    log += " ENG_HOURS = " + hrs;
                }
            }
            if(!"ECM data:".equals(log)) { //We processed something above so log it
                Utils.CreateECMLogFile(log);
                ApolloLogger.getInstance().d(TAG, log + " :: " + System.currentTimeMillis() +  " :: " + new Date().toString());
            }
        }catch(Exception ex) {
            // A non-numeric value makes parseDouble throw, which abandons the rest of the frame;
            // fields handled before it have already been reported.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex );
        }
    }

    public final boolean isOpen(){
        return mBluetoothGatt != null;
    }

    public final boolean close(){
        if(mBluetoothGatt != null){
            // Requests a disconnect, then releases the client at once, since a pending
            // auto-connect gets no disconnect callback.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            // Clearing the field makes isOpen false at once.
            mBluetoothGatt = null;
        }
        return true;
    }
}
