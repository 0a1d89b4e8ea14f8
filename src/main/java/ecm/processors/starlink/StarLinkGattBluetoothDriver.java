/*
 * Connects to a Bluetooth LE device over GATT, turns on notifications for four characteristics of
 * one service, and turns each notified comma-separated text value into an RPM or odometer reading
 * for ECMDataManager. open() starts an auto-connecting client with one shared callback. On
 * connect, the callback starts service discovery. After discovery, a step counter walks through
 * the characteristics and sends each descriptor write only after the previous one succeeds. The
 * device, the GATT handle and the connection state are static, so every instance shares them.
 */
package ecm.processors.starlink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.processors.ProcessorsUtils;

import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class StarLinkGattBluetoothDriver {

    private static final String    TAG                 = StarLinkGattBluetoothDriver.class.getSimpleName();

    private static final int       STATE_DISCONNECTED  = 0;
    private static final int       STATE_CONNECTED     = 2;
    /**
     * This is static, so each new instance and each callback works on the same handle. It is
     * non-null from open() until close() or the disconnect callback clears it.
     */
    private static BluetoothGatt   mBluetoothGatt;
    /**
     * Static, and the constructor assigns it through an instance reference, so creating a driver
     * replaces the device for every instance.
     */
    private static BluetoothDevice device;

    /**
     * All four characteristics are looked up under this service; if discovery does not find it, no
     * notifications are turned on.
     */
    private static final UUID      SERVICE_UUID        = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce200");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the peripheral to start sending notifications.
     */
    private static final UUID      DESCRIPTOR_UUID     = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID      RPM_UUID            = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce211");
    private static final UUID      ODOMETER_HIGH_UUID  = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce212");
    private static final UUID      ENGINE_UUID         = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce213");
    private static final UUID      ODOMETER_UUID       = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce214");

    public StarLinkGattBluetoothDriver(BluetoothDevice device) {
        if (this.device != device) {
            this.device = device;
        }
    }

    private static int connectionState = STATE_DISCONNECTED;
    /**
     * Static, so every connection shares one callback and therefore one step counter.
     */
    private final static BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Step in the enable sequence: 0 is RPM, 1 engine, 2 odometer, 3 high odometer; any value
        // above 3 matches no case, which ends the sequence.
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        // Enables notifications one characteristic at a time; a missing characteristic is skipped,
        // and each successful descriptor write moves on to the next one.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                // If the descriptor is missing, no write is sent and so no onDescriptorWrite
                // follows, which stops the chain at that step; if the service is missing, nothing
                // happens at all.
                switch (mState) {
                    case 0:
                        BluetoothGattService service = gatt.getService(SERVICE_UUID);
                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(RPM_UUID);
                            if (characteristic != null) {
                                // This only routes notifications locally; the peripheral does not
                                // send them until the descriptor write below reaches it.
                                gatt.setCharacteristicNotification(characteristic, true);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                if (descriptor != null) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    // The chain continues from onDescriptorWrite when this write
                                    // completes.
                                    gatt.writeDescriptor(descriptor);
                                }
                            } else {
                                // The recursion is at most four levels deep, because the step
                                // grows on every skip until it passes 3.
                                advance();
                                EnableDescriptorNotification(gatt);
                            }
                        }
                        break;
                    case 1:
                        service = gatt.getService(SERVICE_UUID);
                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(ENGINE_UUID);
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
                        break;
                    case 2:
                        service = gatt.getService(SERVICE_UUID);
                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(ODOMETER_UUID);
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
                        break;
                    case 3:
                        service = gatt.getService(SERVICE_UUID);
                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(ODOMETER_HIGH_UUID);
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
                        // When the step-3 write succeeds, the step becomes 4 and the switch does
                        // nothing, so the sequence is complete.
                        break;
                }
            } catch (Exception ex) {
                //Ignore
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            try{
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        setConnectionState(STATE_CONNECTED);
                        ApolloLogger.getInstance().i(StarLinkGattBluetoothDriver.TAG + ".mGattCallback", "Connected to GATT server.");
                        // Attempts to discover services after successful connection.
                        gatt.discoverServices();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        setConnectionState(STATE_DISCONNECTED);
                        // After closing, the handle is nulled if it is still this connection, so
                        // isOpen() turns false only once the link is actually down.
                        gatt.close();
                        // The comparison keeps a newer handle from open() from being cleared by a
                        // late callback for an older connection.
                        if (mBluetoothGatt == gatt) {
                            mBluetoothGatt = null;
                        }
                        break;
                    default:
                        ApolloLogger.getInstance().i(StarLinkGattBluetoothDriver.TAG + ".mGattCallback", "STATE_OTHER: " + String.valueOf(newState));
                        break;
                }
            }catch (Exception e){
                ApolloLogger.getInstance().e(StarLinkGattBluetoothDriver.TAG, ".onConnectionStateChange", e);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                // A failed discovery is only logged; nothing retries it.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
                        // Starting from step 0 again means each rediscovery re-enables every
                        // characteristic from RPM onward.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                } else {
                    ApolloLogger.getInstance().w(StarLinkGattBluetoothDriver.TAG + ".onServicesDiscovered", "onServicesDiscovered received: " + status);
                }
            } catch (Exception ex) {
                ApolloLogger.getInstance().e(StarLinkGattBluetoothDriver.TAG, ".onServicesDiscovered", ex);
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            try {
                // Parse and dispatch errors are swallowed here and inside processData, so a bad
                // packet never breaks the callback.
                processData(characteristic.getValue(), characteristic);
            } catch (Exception e) {

            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed write neither advances nor retries, so the characteristics after it stay
            // without notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Notifications enabled
                try {
                    advance();
                    EnableDescriptorNotification(gatt);
                } catch (Exception ex) {
                    ApolloLogger.getInstance().e(StarLinkGattBluetoothDriver.TAG + ".onDescriptorWrite", ex.getMessage());
                }
            }
        }

    };

    /**
     * Decodes the bytes as text and splits on commas; only the second field is read. ENGINE_UUID
     * matches no branch, so engine notifications produce no reading and no log. Example: the
     * payload "R,1523.9" on the RPM characteristic gives rpm 1523, which is passed on if it is at
     * least MIN_RPM.
     */
    private static void processData(byte[] buffer, BluetoothGattCharacteristic characteristic){
        try {
            if (buffer != null && buffer.length > 0){
                // This String constructor uses the platform default charset.
                String data = new String(buffer, 0, buffer.length);
                String[] output = data.split(",");
                if(output.length > 0){
                    // The prefix doubles as a marker; the check further down sees whether any
                    // reading was appended to it.
                    String ecm_water_temp = "ECM data:";
                    if(characteristic.getUuid().equals(RPM_UUID)){
                        // intValue truncates toward zero, so 1523.9 becomes 1523.
                        int rpm = Double.valueOf(output[1]).intValue();
                        // An RPM below the minimum is dropped and also left out of the log.
                        if(rpm >= ProcessorsUtils.MIN_RPM){
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                            ecm_water_temp += " RPM = " +rpm;
                        }
                    }
                    else if(characteristic.getUuid().equals(ODOMETER_UUID)){
                        // An odometer value outside [MIN_ODOMETER, MAX_ODOMETER) is not reported,
                        // but it is still appended to the log text below.
                        double odo = Double.valueOf(output[1])/Utils.MILES_TO_KM;
                        if (odo >= ProcessorsUtils.MIN_ODOMETER && odo < ProcessorsUtils.MAX_ODOMETER) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                        }

                        ecm_water_temp += " ODO = " +odo;
                    }
                    else if(characteristic.getUuid().equals(ODOMETER_HIGH_UUID)){
                        // The high-odometer field is scaled by this constant first, then goes
                        // through the same conversion and range check as the plain odometer.
                        double odo = (Double.valueOf(output[1])*0.0621371192)/Utils.MILES_TO_KM;
                        if (odo >= ProcessorsUtils.MIN_ODOMETER && odo < ProcessorsUtils.MAX_ODOMETER) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                        }

                        ecm_water_temp += " ODO = " +odo;
                    }

                    // Only writes a log when something was appended: a low RPM leaves the prefix
                    // unchanged, while odometer values are always appended.
                    if(!"ECM data:".equals(ecm_water_temp))
                    {
                        Utils.CreateECMLogFile(ecm_water_temp);
                        ApolloLogger.getInstance().d(TAG, "DOWNLOAD_SUCCESSFUL : " + ecm_water_temp);
                    }
                }
            }
        } catch (Exception ex) {
                // A payload with a single field makes output[1] throw; that case and non-numeric
                // text both end here.
                Utils.SendErrorToFirebaseCrashlytics("StartLink.processStartLink: ", ex.getMessage());
        }
    }

    /**
     * Public so the static callback can record connect and disconnect.
     */
    public static void setConnectionState(int state) {
        connectionState = state;
    }

    public boolean open() {
        // With autoConnect true, Android waits for the device to become available instead of
        // failing quickly. The handle is stored right away, so isOpen() is true while the
        // connection is still pending. The method returns true in every case.
        mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), true, mGattCallback);
        return true;
    }

    /**
     * Returns true whether or not a handle was present.
     */
    public final boolean close() {
        if (mBluetoothGatt != null) {
            // Requests a disconnect, then releases the client at once, since a pending
            // auto-connect gets no disconnect callback.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        return true;
    }

    /**
     * Reports whether a handle is held, not whether the link is up, so it is true from open()
     * onward even before the device connects.
     */
    public final boolean isOpen() {
        return (mBluetoothGatt != null);
    }
}
