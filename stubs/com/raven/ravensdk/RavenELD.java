/*
 * Stand-in for the Raven ELD SDK (com.raven.ravensdk), which no public registry serves. Written
 * from the calls the app makes; only the called members exist.
 */
package com.raven.ravensdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.galnerex.raven.RavenObd;
import com.google.protobuf.ExtensionRegistryLite;
import com.raven.ravensdk.ble.CommunicationServiceStatus;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * GATT link to a Raven device. The device notifies RavenObd.OBD protobuf messages on OBD_UUID,
 * each sent as a 2-byte big-endian length followed by the message, split over as many
 * notifications as needed. From each message the VIN, the trouble codes and a live record
 * (RPM, speed km/h, odometer km, engine runtime in minutes) are handed to the AppCallbacks.
 * Serial number and firmware version are read from the standard Device Information service.
 */
@SuppressLint("MissingPermission")
public class RavenELD {

    public interface AppCallbacks {
        void onDeviceFound(BluetoothDevice device, int rssi);

        void onConnectionUpdated(CommunicationServiceStatus status);

        void onRavenFirmwareVersionUpdated(String firmwareVersion);

        void onRavenSerialUpdated(String serialNumber);

        void onDtcList(RavenDTCList list);

        void onVinUpdated(String vin);

        void onLiveRecord(RavenELDRecord liveRecord);

        void onUnidentifiedDriverTripList(List<RavenUnidentifiedDriverTrip> unidentifiedTrips);

        void onUnidentifiedDriverRecordList(RavenUnidentifiedDriverTripRecordList recordList);

        void onSendTripListRequestComplete(boolean isSuccess);

        void onSendTripRecordRequestComplete(boolean isSuccess);
    }

    public static final UUID OBD_SERVICE_UUID = UUID.fromString("7a3e0001-5c1d-4b8e-9f21-3d6c0e9b4a10");
    public static final UUID OBD_UUID = UUID.fromString("7a3e0002-5c1d-4b8e-9f21-3d6c0e9b4a10");
    private static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_NUMBER_UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final AppCallbacks callbacks;
    private BluetoothGatt gatt;
    private CommunicationServiceStatus status = CommunicationServiceStatus.Disconnected;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final Queue<BluetoothGattCharacteristic> reads = new ArrayDeque<>();

    /**
     * The third argument is the scan mode of the real SDK; the stand-in connects to given devices
     * only and does not scan.
     */
    public RavenELD(Context context, AppCallbacks callbacks, int scanMode) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connectToDevice(BluetoothDevice device) {
        disconnect();
        synchronized (pending) {
            pending.reset();
        }
        setStatus(CommunicationServiceStatus.Connecting);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
            setStatus(CommunicationServiceStatus.Disconnected);
        }
    }

    public CommunicationServiceStatus getConnectionStatus() {
        return status;
    }

    private void setStatus(CommunicationServiceStatus newStatus) {
        if (status != newStatus) {
            status = newStatus;
            callbacks.onConnectionUpdated(newStatus);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && gattStatus == BluetoothGatt.GATT_SUCCESS) {
                setStatus(CommunicationServiceStatus.Connected);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                if (gatt == g) {
                    gatt = null;
                }
                setStatus(CommunicationServiceStatus.Disconnected);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
            if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            reads.clear();
            BluetoothGattService info = g.getService(DEVICE_INFO_SERVICE_UUID);
            if (info != null) {
                if (info.getCharacteristic(SERIAL_NUMBER_UUID) != null) reads.add(info.getCharacteristic(SERIAL_NUMBER_UUID));
                if (info.getCharacteristic(FIRMWARE_REVISION_UUID) != null) reads.add(info.getCharacteristic(FIRMWARE_REVISION_UUID));
            }
            BluetoothGattService obd = g.getService(OBD_SERVICE_UUID);
            BluetoothGattCharacteristic data = obd == null ? null : obd.getCharacteristic(OBD_UUID);
            if (data != null) {
                g.setCharacteristicNotification(data, true);
                BluetoothGattDescriptor ccc = data.getDescriptor(CCC_UUID);
                if (ccc != null) {
                    ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(ccc);
                    return;
                }
            }
            readNext(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int gattStatus) {
            readNext(g);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int gattStatus) {
            if (gattStatus == BluetoothGatt.GATT_SUCCESS && characteristic.getValue() != null) {
                String text = new String(characteristic.getValue(), StandardCharsets.UTF_8).trim();
                if (SERIAL_NUMBER_UUID.equals(characteristic.getUuid())) {
                    callbacks.onRavenSerialUpdated(text);
                } else if (FIRMWARE_REVISION_UUID.equals(characteristic.getUuid())) {
                    callbacks.onRavenFirmwareVersionUpdated(text);
                }
            }
            readNext(g);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (OBD_UUID.equals(characteristic.getUuid()) && characteristic.getValue() != null) {
                onData(characteristic.getValue());
            }
        }
    };

    private void readNext(BluetoothGatt g) {
        BluetoothGattCharacteristic next = reads.poll();
        if (next != null) {
            g.readCharacteristic(next);
        }
    }

    private void onData(byte[] chunk) {
        List<byte[]> messages = new ArrayList<>();
        synchronized (pending) {
            pending.write(chunk, 0, chunk.length);
            byte[] all = pending.toByteArray();
            int pos = 0;
            while (all.length - pos >= 2) {
                int length = ((all[pos] & 0xFF) << 8) | (all[pos + 1] & 0xFF);
                if (all.length - pos - 2 < length) {
                    break;
                }
                byte[] message = new byte[length];
                System.arraycopy(all, pos + 2, message, 0, length);
                messages.add(message);
                pos += 2 + length;
            }
            pending.reset();
            pending.write(all, pos, all.length - pos);
        }
        for (byte[] message : messages) {
            try {
                handle(RavenObd.OBD.parseFrom(message, ExtensionRegistryLite.getEmptyRegistry()));
            } catch (Exception ignored) {
                // A message that does not parse is dropped; the next one starts after it.
            }
        }
    }

    private void handle(RavenObd.OBDOrBuilder obd) {
        if (obd.hasVehicleInformation() && obd.getVehicleInformation().hasVin()) {
            String vin = obd.getVehicleInformation().getVin().getValue();
            if (vin != null && !vin.isEmpty()) {
                callbacks.onVinUpdated(vin);
            }
        }
        Integer rpm = null;
        Integer speed = null;
        Integer odometer = null;
        Integer runtime = null;
        for (RavenObd.OBDSensorIntValue sensor : obd.getStandardObdSensorList()) {
            switch (sensor.getPid()) {
                case OBD_VEHICLE_RPM:
                    rpm = sensor.getValue();
                    break;
                case OBD_VEHICLE_SPEED:
                    speed = sensor.getValue();
                    break;
                case OBD_ODOMETER:
                case OBD_DERIVED_ODOMETER:
                    odometer = sensor.getValue();
                    break;
                case J1939_ENGINE_TOTAL_HOURS_OPERATION:
                    runtime = sensor.getValue();
                    break;
                default:
                    break;
            }
        }
        if (rpm != null || speed != null || odometer != null || runtime != null) {
            callbacks.onLiveRecord(new RavenELDRecord(runtime, odometer, rpm, speed));
        }
        if (obd.getObdDtcCount() > 0) {
            List<String> codes = new ArrayList<>();
            for (RavenObd.OBDDTCList list : obd.getObdDtcList()) {
                for (RavenObd.OBDDTC dtc : list.getDtcList()) {
                    codes.add(dtc.getCode());
                }
            }
            callbacks.onDtcList(new RavenDTCList(codes));
        }
    }
}
