/*
 * Keeps one static Bluetooth Classic driver for a Teltonika unit: it looks up a device by address,
 * starts the driver on it, and reports the driver's state.
 */
package ecm.processors.teltonika;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import services.ApolloLogger;

import utils.Utils;

public class TeltonikaBluetoothClassicUtil {

    private static TeltonikaBluetoothClassicDriver driver;

    public static void connectDevice(final String address) {
        try {
            BluetoothDevice device = getDevice(address);
            if (device == null)
                return;

            // A new driver is made on every call, and disconnectDevice and isConnected only see
            // the latest one.
            driver = new TeltonikaBluetoothClassicDriver();
            driver.connect(device);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TeltonikaBluetoothClassicUtil.connectDevice: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void disconnectDevice() {
        if (driver != null)
            driver.stop();
    }

    public static BluetoothDevice getDevice(final String address) {
        // A null or empty address returns null, so connectDevice does nothing, and an address the
        // adapter rejects throws, which connectDevice catches.
        if (address == null || address.length() == 0)
            return null;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        return device;
    }

    public static boolean isConnected() {
        // State 3: connected
        return (driver != null && driver.getState() == 3);
    }
}
