/*
 * Holds one static driver and offers connect, disconnect, status and command sending for it.
 * connectDevice looks up the device by MAC address, stops any earlier driver and starts a new
 * outgoing connection. onDeviceConnected then sends three query commands as hex text, but only
 * while the driver has not yet decoded a recognised frame.
 */
package ecm.processors.atbs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import services.ApolloLogger;

import utils.Utils;

public class ATBSBluetoothClassicUtil {
    /**
     * Written by the driver as soon as a connection is made; the three strings below are hex text
     * that send turns into bytes.
     */
    static final byte[] ACK = {'L', 'T', '1', '2', '3', '4', '5', '^'};
    static final String ATPH = "415450480D0A";
    static final String ATRA = "415452410D0A";
    static final String ATSR = "415453520D0A";
    /**
     * Shared by every static method; it is replaced on each connect and set to null on disconnect.
     */
    private static ATBSBluetoothClassicDriver driver = null;

    public static void connectDevice(String address) {
        try {
            BluetoothDevice device = getDevice(address);
            if (device == null) {
                return;
            }
            // Any earlier driver is stopped and dropped before the new one is made.
            disconnectDevice();
            driver = new ATBSBluetoothClassicDriver();
            driver.connect(device);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ATBSBluetoothClassicUtil.connectDevice: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void disconnectDevice() {
        if (driver != null) {
            driver.stop();
            driver = null;
        }
    }

    /**
     * Returns null for null or empty text. getRemoteDevice throws IllegalArgumentException for a
     * malformed address, which connectDevice catches.
     */
    private static BluetoothDevice getDevice(String mac) {
        if (mac == null || mac.length() == 0) {
            return null;
        }
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    public static boolean isConnected() {
        // 3 is the driver's STATE_CONNECTED.
        return driver != null && driver.getState() == 3;
    }

    public static void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null && driver != null && driver.isSendCommands()) {
            sendCommand(new String[]{ATRA, ATSR, ATPH});
        }
    }

    /**
     * Skips commands while driver is null. Each send returns at once, and the actual write happens
     * on its own thread.
     */
    private static void sendCommand(String[] commands) {
        int i = 0;
        try {
            while (i < commands.length) {
                if (driver != null) {
                    driver.send(commands[i]);
                    ApolloLogger.getInstance().i("BT", "sendCommand: " + commands[i]);
                }
                i++;
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(ATBSBluetoothClassicUtil.class.getSimpleName(), "Exception", e);
        }
    }
}
