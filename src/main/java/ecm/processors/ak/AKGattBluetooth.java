package ecm.processors.ak;

import ecm.processors.uc.UCGattBluetooth;

/**
 * AK devices send the same comma-separated ECM records ("<\r" terminated, VIN at field 2 through
 * engine hours at field 7) on the c9b88775 characteristic as the UC module, so their link is the
 * UCGattBluetooth driver.
 */
public class AKGattBluetooth {

    public static UCGattBluetooth getInstance() {
        return UCGattBluetooth.getInstance();
    }

    public static void disconnectDevice() {
        UCGattBluetooth.getInstance().disconnect();
    }
}
