package ecm.processors.laird;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import ecm.processors.lmu.LMUBluetoothDriver;

import services.ApolloLogger;

import utils.Utils;

/**
 * Laird ("TR") serial modules carry the LMU row format over the serial port profile, so the
 * link is an LMUBluetoothDriver. Keeps at most one driver for the whole process.
 */
public class LairdBluetoothUtil {
    private static final String TAG = "LairdBluetoothUtil";
    private static LMUBluetoothDriver driver;

    /**
     * Returns at once while the connection is made on a background thread. A driver that is open
     * or still connecting is kept.
     */
    public static LMUBluetoothDriver connectDevice(final String address) {
        try {
            if (driver != null) {
                if (driver.isOpen() || driver.isConnecting()) {
                    return driver;
                }
                driver.close();
                driver = null;
            }
            BluetoothDevice device = getDevice(address);
            if (device == null) {
                return null;
            }
            driver = new LMUBluetoothDriver(device, "");
            new Thread() {
                public void run() {
                    if (driver.open()) {
                        if (driver != null) {
                            driver.run();
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".connectDevice: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".connectDevice.", e);
        }
        return driver;
    }

    public static boolean disconnectDevice() {
        boolean result = false;
        if (driver != null && driver.isOpen()) {
            result = driver.close();
            driver = null;
        }
        return result;
    }

    private static BluetoothDevice getDevice(String address) {
        if (address == null || address.length() == 0) {
            return null;
        }
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public static boolean isConnected() {
        return driver != null && driver.isOpen();
    }
}
