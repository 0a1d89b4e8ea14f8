/*
 * Keeps one shared KTBluetoothDriver for the process. connectDevice reuses it while it is open or
 * connecting; otherwise it closes and replaces it, then opens and runs the new driver on a
 * background thread. disconnectDevice closes the shared driver and clears it.
 */
package ecm.processors.kt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import services.ApolloLogger;

import utils.Utils;

public class KTBluetoothUtil {

    /**
     * The only driver in use; connectDevice replaces it and disconnectDevice clears it.
     */
    private static KTBluetoothDriver driver = null;
    private static final String TAG = "KTBluetoothUtil";

    /**
     * Returns before the connection is made. Right after a call, the new driver is neither open
     * nor connecting until its thread reaches connect(), so a second call made in that gap closes
     * it and replaces it.
     */
    public static KTBluetoothDriver connectDevice(String deviceName) {
        try {
            if (driver != null)
                if (driver.isOpen() || driver.isConnecting()) {
                    return driver;
                } else {
                    driver.close();
                    driver = null;
                }
            BluetoothDevice device = getDevice(deviceName);
            if (device != null) {
                final KTBluetoothDriver newDriver = new KTBluetoothDriver(device);
                driver = newDriver;
                Thread thread = new Thread() {
                    public void run() {
                        if (newDriver.open()) {
                            // If another call replaced the shared driver during open(), this one
                            // is closed instead of run, so only the current driver reads.
                            if (driver == newDriver) {
                                newDriver.run();
                            } else {
                                newDriver.close();
                            }
                        }
                    }
                };
                thread.start();
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG +".connectDevice: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,".KTBluetoothUtil.connectDevice: ", e);
        }
        // Null if no device was found, or if getDevice threw after the old driver was dropped.
        return driver;
    }

    /**
     * Returns the result of close(); it returns false, and leaves the driver in place, when the
     * driver is missing or neither open nor connecting.
     */
    public static boolean disconnectDevice() {
        boolean result = false;
        if (driver != null) {
            // An open or connecting driver is closed and dropped.
            if(driver.isOpen() || driver.isConnecting()) {
                result = driver.close();
                driver = null;
            }
        }
        return result;
    }

    /**
     * The name is passed to getRemoteDevice, which takes a hardware address and throws on a
     * malformed one. Null or empty input gives null.
     */
    public static BluetoothDevice getDevice(String deviceName) {
        if (deviceName != null && deviceName.length() != 0) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return bluetoothAdapter.getRemoteDevice(deviceName);
        }
        return null;
    }
    public static boolean isConnected(){
        return driver != null && driver.isOpen();
    }
}
