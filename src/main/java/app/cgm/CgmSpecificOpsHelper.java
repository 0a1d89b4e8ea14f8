/*
 * Abstract holder of static hooks that take a CGM Specific Ops Control Point callback and a
 * BluetoothDevice. notifySpecificOpsControlPoint takes the raw Data. The others take one decoded
 * setting each: the calibration record, the time offset, or one of six alert levels (patient high,
 * patient low, hypo, hyper, rate of increase, rate of decrease). Each of these decoded-setting
 * hooks also takes a boolean set flag.
 */
package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMSpecificOpsControlPointCallback;
import no.nordicsemi.android.ble.common.profile.cgm.CGMTypes;
import no.nordicsemi.android.ble.data.Data;

public abstract class CgmSpecificOpsHelper {
    public static void notifySpecificOpsControlPoint(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, Data data) {
    }

    /**
     * The calibration record arrives as separate fields: a float value, int times, temperature,
     * sample location and flags, and a status from the library's CGMTypes.
     */
    public static void notifyCalibration(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, float calibrationValue, int calibrationTime, int nextCalibrationTime,
                                         int calibrationTemperature, int calibrationSampleLocation, int calibrationFlags, CGMTypes.CGMCalibrationStatus calibrationStatus,
                                         boolean set) {
    }

    public static void notifyCgmTimeOffset(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, int timeOffset, boolean set) {
    }

    public static void notifyHighAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, float patientHighAlertLevel, boolean set) {
    }

    public static void notifyLowAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, float patientLowAlertLevel, boolean set) {
    }

    public static void notifyHypoAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, float hypoAlertLevel, boolean set) {
    }

    public static void notifyHyperAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, float hyperAlertLevel, boolean set) {
    }

    public static void notifyRateOfIncreaseAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, float rateOfIncreaseAlertLevel, boolean set) {
    }

    public static void notifyRateOfDecreaseAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, float rateOfDecreaseAlertLevel, boolean set) {
    }
}
