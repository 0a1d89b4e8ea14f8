/*
 * Keeps a single shared driver and uses it to connect to, check and disconnect a Syrus device by
 * its Bluetooth address.
 */
package ecm.processors.syrus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class SyrusGattBluetoothUtil {
    private static SyrusGattBluetoothDriver driver = null;

    public static BluetoothDevice getDevice(String address){
        if (address != null && address.length() != 0) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            return btAdapter.getRemoteDevice(address);
        }
        return null;
    }

    /**
     * Reuses the driver while its client exists. Otherwise it closes the stale driver and starts a
     * new connection, returning null when the address is null or empty.
     */
    public static SyrusGattBluetoothDriver connectDevice(String address){
        if(driver != null){
            if(driver.isOpen()){
                return driver;
            }
            driver.close();
            driver = null;
        }
        //Get the bluetooth device
        BluetoothDevice btDevice = getDevice(address);
        if(btDevice == null){
            return null;
        }
        driver = new SyrusGattBluetoothDriver(btDevice);
        driver.open();
        return driver;
    }

    /**
     * Returns false when there is no open driver; otherwise it returns the result of close.
     */
    public static boolean disconnectDevice(){
        boolean result = false;
        if(driver != null && driver.isOpen()){
            result =  driver.close();
            driver = null;
        }
        return result;
    }

    public static boolean isConnected(){
        return driver != null && driver.isOpen();
    }
}
