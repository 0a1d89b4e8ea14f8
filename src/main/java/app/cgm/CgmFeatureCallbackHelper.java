/*
 * Abstract holder of one static hook taking a CGM feature callback, a BluetoothDevice and the raw
 * Data.
 */
package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMFeatureCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class CgmFeatureCallbackHelper {

    public static void notifyFeature(CGMFeatureCallback callback, BluetoothDevice device, Data data) {
    }
}
