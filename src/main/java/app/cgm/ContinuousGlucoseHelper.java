/*
 * Pairs a fixed-factor glucose unit conversion with a static hook for CGM measurement callbacks.
 */
package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.ContinuousGlucoseMeasurementCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class ContinuousGlucoseHelper {
    public static float toMgPerDl(float value) {
        // Multiplies by 18.2, e.g. 5.5 becomes 100.1.
        return value * 18.2f;
    }

    public static void notifyMeasurement(ContinuousGlucoseMeasurementCallback callback, BluetoothDevice device, Data data) {
    }
}
