/*
 * Holds a single static driver and manages its lifecycle through static methods. connectDevice
 * reuses a driver that is open or connecting; otherwise it replaces it and opens the new one on a
 * background thread, starting its reader only if that driver is still the current one.
 * onDeviceConnected queues the six query commands through the driver, and disconnectDevice closes
 * and forgets it.
 */
package ecm.processors.vna;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import utils.Utils;

public class VNABluetoothUtil {

    private static VNABluetoothDriver driver;

    /**
     * Returns before the connection attempt finishes, so callers check isConnected later. When no
     * device is found, or getDevice throws, the field is already null and null is returned.
     */
    public static VNABluetoothDriver connectDevice(final String deviceName) {

        try {
            if (driver != null) {
                if (driver.isOpen() || driver.isConnecting()) {
                    return driver;
                }

                driver.close();
                driver = null;
            }

            BluetoothDevice device = getDevice(deviceName);

            if (device == null) {
                return null;
            }

            final VNABluetoothDriver newDriver = new VNABluetoothDriver(device, "");
            driver = newDriver;

            new Thread() {
                public void run() {
                    if (newDriver.open()) {
                        // A later connectDevice may have replaced the field in the meantime; a
                        // driver that lost its place is closed instead of started.
                        if (driver == newDriver) {
                            newDriver.run();
                        } else {
                            newDriver.close();
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VNABluetoothDriver.connectDevice: " , e.getMessage());
        }

        return driver;
    }

    public static boolean disconnectDevice() {

        // A driver that is neither open nor connecting is left in place and false is returned.
        if (driver != null && (driver.isOpen() || driver.isConnecting())) {
            // Returns close()'s result, which is false if a close was already pending; the field
            // is cleared either way.
            boolean result = driver.close();
            driver = null;
            return result;
        }

        return false;
    }

    /**
     * getRemoteDevice expects a Bluetooth hardware address, so deviceName must hold one; a
     * malformed one throws.
     */
    public static BluetoothDevice getDevice(String deviceName) {
        if (deviceName == null || deviceName.length() == 0) {
            return null;
        }

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceName);
        return device;
    }

    public static boolean isConnected() {
        return (driver != null && driver.isOpen());
    }

    public static void onDeviceConnected(BluetoothDevice device) {
        if (device != null) {
            // Each command goes through send(), which writes them at least 500 ms apart on their
            // own threads.
            sendCommand(new String[]{VNABluetoothDriver.rpmCommand, VNABluetoothDriver.odoCommand, VNABluetoothDriver.highOdoCommand,
                                     VNABluetoothDriver.speedCommand, VNABluetoothDriver.vinCommand, VNABluetoothDriver.engineHoursCommand});
        }
    }

    private static void sendCommand(String[] commands) {

        for (String s : commands) {
            // With no driver the commands are skipped without any report.
            if (driver != null)
                driver.send(s);
        }
    }
}
