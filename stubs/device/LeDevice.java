/*
 * What the in-cab device stand-ins (ELD4UDevice, PTDevice) share: a Bluetooth LE device played on
 * Robolectric's Bluetooth shadows, for tests only. The phone sees it under the given name and
 * address; advertise() puts it in range of the phone's LE scans; a GATT connection to it is
 * handed to the device's accept(), and what it notifies reaches the app on the main looper, cut
 * into notifications of at most 20 bytes as a link with the default MTU carries them.
 */
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

abstract class LeDevice {
    private static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Payload of one notification with the default ATT MTU of 23 bytes. */
    private static final int NOTIFICATION_PAYLOAD = 20;

    private final BluetoothDevice device;
    final Handler stack = new Handler(Looper.getMainLooper());
    /** The phone's connection; null until the phone connects. */
    BluetoothGatt gatt;

    LeDevice(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    /** A new connection from the phone: the device offers its services on it. */
    abstract void accept(BluetoothGatt connection);

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    /** Advertises, so the phone's LE scans (running or started later) find it. */
    public void advertise() {
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
    }

    /** A characteristic that notifies, with its Client Characteristic Configuration descriptor (off). */
    static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor ccc = new BluetoothGattDescriptor(CCC_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        ccc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        characteristic.addDescriptor(ccc);
        return characteristic;
    }

    /** Takes the connection and tells the phone it is connected, as the stack posts it. */
    void connected(BluetoothGatt connection) {
        gatt = connection;
        ShadowBluetoothGatt shadow = Shadow.extract(connection);
        stack.post(() -> shadow.getGattCallback().onConnectionStateChange(connection,
                BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Notifies the bytes on the characteristic when the phone is connected and has enabled notifications. */
    void notifyBytes(BluetoothGattCharacteristic characteristic, byte[] bytes) {
        BluetoothGatt connection = gatt;
        if (connection == null) {
            return;
        }
        ShadowBluetoothGatt shadow = Shadow.extract(connection);
        byte[] ccc = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID).getValue();
        if (shadow.isClosed() || !Arrays.equals(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        for (int from = 0; from < bytes.length; from += NOTIFICATION_PAYLOAD) {
            byte[] packet = Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + NOTIFICATION_PAYLOAD));
            stack.post(() -> {
                characteristic.setValue(packet);
                shadow.getGattCallback().onCharacteristicChanged(connection, characteristic, packet);
            });
        }
    }
}
