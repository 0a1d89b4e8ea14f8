/*
 * Connects to an OBD device over Bluetooth LE GATT, subscribes to a measurement characteristic in
 * the OBD service, and assembles its packets into ECM readings. After discovery, if the data-point
 * characteristic exists, the two-byte value {1,2} is written to it, and the write callback then
 * calls setTXNotification. Otherwise setTXNotification runs at once. setTXNotification resets the
 * packet accumulator and reads the measurement's CCC descriptor. The read callback then enables
 * notifications when the descriptor belongs to mPendingCharacteristic. Packets from notifications
 * or reads go to onData, which passes a complete set to ECMDataManager and starts a new
 * accumulator.
 */
package ecm.processors.geometris;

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

import java.util.Date;
import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

@SuppressLint("MissingPermission")
public class GeometrisGattBluetooth {
    private final UUID OBD_SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");

    private final UUID OBD_WQ_DATA_POINT    = UUID.fromString("00002a57-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE to turn on notifications, and read first
     * to trigger that write.
     */
    private final UUID CCC                  = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final UUID OBD_MEASUREMENT      = UUID.fromString("0002a5b-0000-1000-8000-00805f9b34fb");


    /**
     * Holds a BluetoothProfile STATE_* value; only STATE_CONNECTED counts as connected here.
     */
    private int connectionState = 0;

    private BluetoothGatt mBluetoothGatt;

    /**
     * Set by isCharacteristicExists and performNotificationRequest. onDescriptorRead matches
     * against it, so the last lookup before a descriptor read decides which characteristic gets
     * notifications.
     */
    private BluetoothGattCharacteristic mPendingCharacteristic = null;

    /**
     * Stays null until initOBDDataInfo runs. onData calls insertPacket on it, so setTXNotification
     * creates it before subscribing.
     */
    private OBDDataInfo obdDataInfo = null;

    private static GeometrisGattBluetooth instance;

    public static GeometrisGattBluetooth getInstance() {
        if(instance == null) {
            instance = new GeometrisGattBluetooth();
        }

        return instance;
    }

    public boolean isConnected() {
        return (connectionState == BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Returns false at the first step that fails, or returns writeDescriptor's result, which only
     * says whether the write was started.
     */
    private boolean enableNotification(BluetoothGattCharacteristic ch) {
        if (!isConnected() || mBluetoothGatt == null) {
            return false;
        }

        if(!mBluetoothGatt.setCharacteristicNotification(ch, true)) {
            return false;
        }

        BluetoothGattDescriptor d = ch.getDescriptor(CCC);
        if (d == null) {
            return false;
        }

        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(d);
    }


    /**
     * The packet accumulator is not reset here; setTXNotification resets it after discovery.
     */
    public void connect(BluetoothDevice d)
    {
        if(d != null) {
            mBluetoothGatt = d.connectGatt(MyApplication.GetAppContext(),false,getInstance().mGattCallback);
        }
    }

    /**
     * Only the measurement characteristic of the OBD service is handled; other UUIDs are ignored.
     * Packets are collected until obdDataInfo reports full, then the set is processed once and
     * discarded.
     */
    private void onData(BluetoothGattCharacteristic characteristic) {
            UUID service = characteristic.getService().getUuid();
            UUID ch = characteristic.getUuid();

            if (service.compareTo(OBD_SERVICE) == 0) {
                if (ch.compareTo(OBD_MEASUREMENT) == 0) // measurement
                {
                    byte[] data = characteristic.getValue();

                    obdDataInfo.insertPacket(data);


                    if(obdDataInfo.isFull()) {
                        GeoData geoData = obdDataInfo.getGeoData();

                        if(geoData != null) {

                            String str = "ECM data:";

                            double engRPM = geoData.getEngineRPM();
                            if (engRPM >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(engRPM), true);
                                str += " RPM = " + engRPM;
                            }

                            // Converted from km/h to mph; only a lower bound is checked.
                            double engSpd = utils.Utils.ConvertKmhToMPH(geoData.getVehicleSpeed());
                            if (engSpd >= ProcessorsUtils.MIN_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(engSpd));
                                str += " SPEED = " + engSpd;
                            }

                            String vin = geoData.getVin();
                            if (vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                                // Asterisks become spaces and are then trimmed, so "1ABC**"
                                // becomes "1ABC". The length check runs before trimming, so
                                // padding counts toward it.
                                String strVIN = vin.replace('*', ' ').trim();

                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(strVIN));
                            }

                            // Converted from km to miles and range-checked. The log string
                            // includes the value even when it is not reported.
                            double odometer = utils.Utils.ConvertKmToMiles(geoData.getOdometer());
                            if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER) {
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            }
                            str += " ODO = " + odometer;

                            double engHours = geoData.getEngTotalHours();
                            if (engHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));
                            }

                            // Engine hours are also logged whether or not they passed the range
                            // check.
                            str += " ENG_HOURS = " + engHours;

                            ApolloLogger.getInstance().d("DATA GEOMETRIC:", str);

                            utils.Utils.CreateECMLogFile(str);

                            ApolloLogger.getInstance().d(getClass().getSimpleName(), str + " :: " + System.currentTimeMillis() + " :: " + (new Date()).toString());
                        }

                        // Runs whether or not getGeoData returned data, so the next packet always
                        // starts a new set.
                        initOBDDataInfo();
                    }
                }
            }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            try {
                ApolloLogger.getInstance().d("BluetoothGattCallback", "newState: " + newState);

                // Reaching connected on GATT_SUCCESS starts service discovery. A disconnect closes
                // and drops the handle.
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
                ApolloLogger.getInstance().e("BluetoothGattCallback", "Exception: ", ex);
            }
        }

        // When the data-point characteristic exists, subscribing is deferred to
        // onCharacteristicWrite, which runs after the identification write.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {

                    if (hasSupportVersionTwo()) {
                        sendAppIdentification();
                    } else {
                        setTXNotification();
                    }
                }
                catch (Exception ex) {

                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        // Runs for any write status, so the subscription step follows the identification write
        // even if that write failed.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status)
        {
            setTXNotification();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onData(characteristic);
        }

        // Completes a request from performNotificationRequest: when both the service and
        // characteristic UUIDs match the pending characteristic, notifications are enabled.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                     int status) {
            BluetoothGattCharacteristic ch = descriptor.getCharacteristic();
            if (ch.getService().getUuid().compareTo(mPendingCharacteristic.getService().getUuid()) == 0 && ch.getUuid().compareTo(mPendingCharacteristic.getUuid()) == 0) {
                enableNotification(ch);
                return;
            }
        }

        // Successful reads go through the same packet assembly as notifications.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                onData(characteristic);
            }

        }
    };

    /**
     * The first half of subscribing: it records the characteristic as pending and reads its CCC
     * descriptor. onDescriptorRead then does the enabling. It quietly does nothing if the link or
     * the service is missing.
     */
    private void performNotificationRequest(UUID service, UUID ch) {
        if (!isConnected() || mBluetoothGatt == null) {
            return;
        }

        BluetoothGattService svc = mBluetoothGatt.getService(service);

        if (svc == null)
            return;

        BluetoothGattCharacteristic gattCh = svc.getCharacteristic(ch);
        mPendingCharacteristic = gattCh;
        if (gattCh == null) {
            return;
        }

        BluetoothGattDescriptor gattDes = gattCh.getDescriptor(CCC);
        mBluetoothGatt.readDescriptor(gattDes);
    }

    /**
     * Does nothing, with no error, when not connected or when the service or characteristic is
     * missing.
     */
    private void performCharacWrite(UUID service, UUID ch, byte[] value) {
        if (!isConnected() || mBluetoothGatt == null) {
            return;
        }

        BluetoothGattService svc = mBluetoothGatt.getService(service);

        if (svc == null)
            return;

        BluetoothGattCharacteristic gattCh = svc.getCharacteristic(ch);
        if (gattCh == null) {
            return;
        }

        gattCh.setValue(value);
        mBluetoothGatt.writeCharacteristic(gattCh);
    }

    public void initOBDDataInfo() {
        obdDataInfo = new OBDDataInfo();
    }

    /**
     * The write's completion triggers setTXNotification through onCharacteristicWrite.
     */
    public void sendAppIdentification() {
        writeCharacteristicValue(OBD_SERVICE, OBD_WQ_DATA_POINT, new byte[]{1,2});
    }

    /**
     * Resets the accumulator before subscribing, so packets from an earlier session are not mixed
     * into the next set.
     */
    public void setTXNotification() {
        if (isConnected()) {
            initOBDDataInfo();
            requestCharacteristicNotification(OBD_SERVICE, OBD_MEASUREMENT);
        }
    }

    public void requestCharacteristicNotification(UUID service, UUID ch) {
            performNotificationRequest(service, ch);
    }

    public void writeCharacteristicValue(UUID service, UUID ch, byte[] value) {
        performCharacWrite(service, ch, value);
    }

    /**
     * True when the OBD service has the data-point characteristic. As a side effect,
     * mPendingCharacteristic is set through isCharacteristicExists.
     */
    public boolean hasSupportVersionTwo() {
        UUID service = OBD_SERVICE;
        UUID ch = OBD_WQ_DATA_POINT;
        return isCharacteristicExists(service, ch);
    }

    /**
     * Besides answering, it stores the looked-up characteristic, even a null one, in
     * mPendingCharacteristic.
     */
    public boolean isCharacteristicExists(UUID service, UUID ch) {
        if (!isConnected() || mBluetoothGatt == null) {
            return false;
        }

        BluetoothGattService svc = mBluetoothGatt.getService(service);

        if (svc == null)
            return false;


        mPendingCharacteristic = svc.getCharacteristic(ch);
        if (mPendingCharacteristic == null) {
            return false;
        }

        return true;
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
}
