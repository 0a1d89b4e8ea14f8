/*
 * Keeps at most one static VNAGattBluetoothDriver and hands it out. connectDevice reuses it while
 * open and otherwise builds a new one for the address; disconnectDevice closes it and forgets it.
 */
package ecm.processors.vna;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class VNAGattBluetoothUtil {

    private static VNAGattBluetoothDriver driver = null;


    public static BluetoothDevice getDevice(String address) {
        if (address == null || address.length() == 0)
            return null;

        // getRemoteDevice rejects a malformed address with IllegalArgumentException, which reaches
        // the caller.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public static VNAGattBluetoothDriver connectDevice(final String address) {
        if (driver != null) {
            if (driver.isOpen())
                return driver;
            driver.close();
            driver = null;
        }
        final BluetoothDevice device = getDevice(address);
        if (device == null)
            return null;
        driver = new VNAGattBluetoothDriver(device);
        driver.open();

        return driver;
    }

    public static boolean disconnectDevice() {
        if (driver != null && driver.isOpen()) {
            boolean result = driver.close();
            // The reference is dropped at once, although a connected link finishes closing later
            // in the callback.
            driver = null;
            return result;
        } else {
            return false;
        }
    }

    public static boolean isConnected() {
        return (driver != null && driver.isOpen());
    }

}
