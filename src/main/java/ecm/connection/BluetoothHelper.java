package ecm.connection;

/**
 * Resets the Bluetooth side before a new scan or when the stored device may no longer be used.
 */
public class BluetoothHelper {

    /**
     * Stops any discovery, closes the driver of the stored device and drops the cached device.
     * With clearDeviceInfo the stored name and address are erased as well, so nothing is
     * reconnected until a device is chosen again.
     */
    public static void clearBluetoothDevice(boolean clearDeviceInfo) {
        BluetoothConnectionManager manager = BluetoothConnectionManager.getInstance();
        manager.cancelDiscovery();
        manager.disconnectDevice(clearDeviceInfo);
    }
}
