/*
 * Keeps one static AXBluetoothDriver and connects, disconnects and queries it for a device
 * address. connectDevice() returns at once with a driver whose open() and run() happen on a
 * background thread, so callers learn of a connection only through a later isConnected(). On the
 * next connect, a driver that is neither open nor connecting is closed and replaced.
 */
package ecm.processors.ax;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import services.ApolloLogger;

import utils.Utils;

public class AXBluetoothUtil {
    private static final String TAG = AXBluetoothUtil.class.getName();
    /**
     * The one driver shared by all calls; connectDevice() replaces it and disconnectDevice()
     * clears it.
     */
    private static AXBluetoothDriver driver = null;

    public static AXBluetoothDriver connectDevice(String deviceAddress) {
        try {
            if (driver != null) {
                // A busy driver is returned as it is, even if deviceAddress names a different
                // device.
                if (driver.isOpen() == true || driver.isConnecting()) {
                    return driver;
                }
                driver.close();
                driver = null;
            }
            BluetoothDevice device = getDevice(deviceAddress);
            if (device == null) {
                return null;
            }

            // The empty UUID string keeps the driver's default service UUID.
            final AXBluetoothDriver newDriver = new AXBluetoothDriver(device, "");
            driver = newDriver;
            new Thread() {
                @Override
                public void run() {
                    // Uses the driver this thread was started for; one that a later call has
                    // replaced in the static field is closed.
                    if (newDriver.open()) {
                        if (driver == newDriver) {
                            newDriver.run();
                        } else {
                            newDriver.close();
                        }
                    }
                }
            }.start();
        } catch (Exception ex) {
            // Exceptions, such as getRemoteDevice() rejecting a malformed address, are logged and
            // the current field is returned, which is null if the old driver had been dropped.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".connectDevice: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".connectDevice", ex);
        }
        return driver;
    }

    /**
     * Returns false and keeps the driver when it is neither open nor connecting; otherwise returns
     * close()'s result, which is false if a close was already running.
     */
    public static boolean disconnectDevice() {
        if (driver != null) {
            // An open or connecting driver is closed and dropped.
            if (driver.isOpen() || driver.isConnecting()) {
                boolean result = driver.close();
                driver = null;
                return result;
            }
        }
        return false;
    }

    private static BluetoothDevice getDevice(String address) {
        // A null or empty address gives null, which connectDevice() passes back to its caller.
        if (address == null || address.length() == 0) {
            return null;
        }
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public static boolean isConnected() {
        if (driver != null) {
            return driver.isOpen();
        }
        return false;
    }
}
