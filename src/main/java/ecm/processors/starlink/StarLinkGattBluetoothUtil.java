/*
 * Keeps a single shared driver and hands it out by MAC address. An open driver is reused;
 * otherwise a stale one is closed and a new one is built and opened.
 */
package ecm.processors.starlink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class StarLinkGattBluetoothUtil {

    private static StarLinkGattBluetoothDriver driver;

    /**
     * The address is not compared against the current driver, so while a driver is open any
     * address returns that same driver. A null or empty address returns null.
     */
    public static StarLinkGattBluetoothDriver connectDevice(String mac_address) {
        // check to see if we need to connect to
        // a new device
        if (driver != null) {
            // Check to see if we are already connected
            if (driver.isOpen()) {
                return driver;
            } else {
                // refresh this device
                driver.close();
                driver = null;
            }
        }

        // create connection
        BluetoothDevice device = getDevice(mac_address);
        if (device == null) return null;
        driver = new StarLinkGattBluetoothDriver(device);
        // Connecting finishes asynchronously, so the returned driver may not be connected yet.
        driver.open();
        return driver;
    }

    public static boolean disconnectDevice(){
        if (driver != null && driver.isOpen()) {
            // close() always returns true, so this returns true whenever an open driver existed.
            boolean connected = driver.close();
            driver = null;
            return connected;
        }
        else{
            return false;
        }
    }

    public static boolean isConnected() {
        return (driver != null && driver.isOpen());
    }

    public static BluetoothDevice getDevice(String mac_address) {
        BluetoothDevice device = null;
        if (mac_address != null && mac_address.length() != 0) {
            BluetoothAdapter bluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice throws IllegalArgumentException for a malformed address.
            device = bluetoothAdapter.getRemoteDevice(mac_address);
        }
        return device;
    }
}
