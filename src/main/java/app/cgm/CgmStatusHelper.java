/*
 * Abstract holder of one static hook taking a CGM status callback, a BluetoothDevice and the raw
 * Data.
 */
package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMStatusCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class CgmStatusHelper {

    public static void notifyStatus(CGMStatusCallback callback, BluetoothDevice device, Data data) {
    }
}
