/*
 * Abstract holder of one static hook taking a CGM session start time callback, a BluetoothDevice
 * and the raw Data.
 */
package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMSessionStartTimeCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class CgmSessionStartTimeHelper {

    public static void notifySessionStartTime(CGMSessionStartTimeCallback callback, BluetoothDevice device, Data data) {
    }
}
