/*
 * Abstract holder of one static hook taking a CGM session run time callback, a BluetoothDevice and
 * the raw Data.
 */
package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMSessionRunTimeCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class CgmSessionRunTimeHelper {

    public static void notifySessionRunTime(CGMSessionRunTimeCallback callback, BluetoothDevice device, Data data) {
    }

}
