package ecm.connection;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the discovery, bonding and connection events that BluetoothConnectionManager relays
 * from the adapter broadcasts and the LE scan.
 */
public interface IBluetoothListener {

    void onAdapterStateChanged(int state);

    void onDeviceBonded(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onDeviceFound(BluetoothDevice device);

    void onDeviceUnbonded(BluetoothDevice device);

    void onDiscoveryFinished();

    void onDiscoveryStarted();

    void onNameChanged(BluetoothDevice device, String name);
}
