/*
 * Holds at most one driver in a static field and hands it out to callers. connectDevice reuses a
 * driver that is open or still connecting; otherwise it discards it and starts a new one, whose
 * blocking open() and run() happen on a background thread. Calls return immediately, so a returned
 * driver may still be connecting.
 */
package ecm.processors.lmu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import services.ApolloLogger;

import utils.Utils;

public class LMUBluetoothUtil {
    private static final String TAG = "LMUBluetoothUtil";
    private static LMUBluetoothDriver driver;
    /**
     * Returns the reused or new driver, null for an empty address, or whatever the field holds
     * when an exception is caught.
     */
    public static LMUBluetoothDriver connectDevice(final String address) {
        try {
            if (null != driver) {
                if (driver.isOpen() || driver.isConnecting()) {
                    return driver;
                } else {
                    driver.close();
                    driver = null;
                }
            }
            BluetoothDevice device = getDevice(address);
            if (null == device) {
                return null;
            }
            final LMUBluetoothDriver newDriver = new LMUBluetoothDriver(device, "");
            driver = newDriver;
            // Start the thread on behalf of the driver to prevent blocking
            new Thread() {
                public void run() {
                    if (newDriver.open()) {
                        // If another connect or disconnect call replaced or cleared the field
                        // while open() blocked, this connection is closed instead of read.
                        if (driver == newDriver) {
                            newDriver.run();
                        } else {
                            newDriver.close();
                        }
                    }
                }
            }.start();

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ATBSBluetoothUtil.connectDevice: " ,e.getMessage());
            ApolloLogger.getInstance().e(TAG,".ATBSBluetoothUtil.connectDevice.", e);
        }
        return driver;
    }

    /**
     * Does nothing and returns false unless the driver is open or still connecting.
     */
    public static boolean disconnectDevice() {
        boolean result = false;
        if (null != driver && (driver.isOpen() || driver.isConnecting())) {
            result = driver.close();
            // Clearing the field makes the next connectDevice build a fresh driver, since a closed
            // driver stays not open.
            driver = null;
        }
        return result;
    }

    public static BluetoothDevice getDevice(String address){
        if (address == null || address.length() == 0) {
            return null;
        }
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public static boolean isConnected(){
        // This is false while a driver is still connecting.
        return driver != null && driver.isOpen();
    }
}
