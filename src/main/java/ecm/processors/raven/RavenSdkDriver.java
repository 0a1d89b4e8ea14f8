/*
 * Bridges a Bluetooth ELD SDK to the app's ECM data layer through one lazily created instance.
 * getInstance builds the SDK object with the driver itself as the callback receiver, so
 * connectDevice, disconnectDevice and isConnected act on the SDK while the SDK pushes results back
 * through the callback methods. The firmware and serial callbacks cache strings on the instance,
 * while the VIN and live-record callbacks filter, convert and forward values to ECMDataManager and
 * log what they receive.
 */
package ecm.processors.raven;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.raven.ravensdk.RavenDTCList;
import com.raven.ravensdk.RavenELD;
import com.raven.ravensdk.RavenELDRecord;
import com.raven.ravensdk.RavenUnidentifiedDriverTrip;
import com.raven.ravensdk.RavenUnidentifiedDriverTripRecordList;
import com.raven.ravensdk.ble.CommunicationServiceStatus;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.Date;
import java.util.List;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Implements the SDK callback interface; only the firmware, serial, VIN and live-record callbacks
 * do any work, and the rest are empty.
 */
public class RavenSdkDriver implements RavenELD.AppCallbacks {
    private static final String TAG = "RavenSdkDriver";
    /**
     * Shared instance created on the first getInstance call; every callback writes its state
     * through it.
     */
    private static RavenSdkDriver instance;
    private Context context;
    private RavenELD ravenELD;

    /**
     * When obtained through getInstance, both start as the empty string and are replaced only by
     * non-null values reported by the SDK.
     */
    private String firmwareVersion;
    private String serialNumber;

    public static RavenSdkDriver getInstance() {
        if (instance == null) {
            instance = new RavenSdkDriver();
            instance.context = MyApplication.GetAppContext();
            // The driver passes itself as the callback target, so SDK events arrive on this same
            // singleton instance.
            instance.ravenELD = new RavenELD(instance.context, instance, 0);
            instance.firmwareVersion = "";
            instance.serialNumber = "";
        }

        return instance;
    }

    /**
     * Hands the device to the SDK without returning an outcome; any exception is reported to
     * Crashlytics and the app log instead of reaching the caller.
     */
    public void connectDevice(final BluetoothDevice device) {
        try {
            ravenELD.connectToDevice(device);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.connectDevice: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void disconnectDevice() {
        try {
            ravenELD.disconnect();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.disconnectDevice: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    /**
     * A connection still in progress counts as connected, so this returns true as soon as
     * connecting starts; if reading the status throws, the error is reported and false is
     * returned.
     */
    public boolean isConnected() {
        boolean result = false;
        try {
            result = ((ravenELD.getConnectionStatus() == CommunicationServiceStatus.Connected) || (ravenELD.getConnectionStatus() == CommunicationServiceStatus.Connecting));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.isConnected: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return result;
    }

    // region EldCallbacks
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
    }

    /**
     * Connection changes are not tracked here; isConnected asks the SDK for the status on each
     * call.
     */
    @Override
    public void onConnectionUpdated(CommunicationServiceStatus status) {
    }

    /**
     * Caches the version for getFirmwareVersion; a null report leaves the previous value in place.
     */
    @Override
    public void onRavenFirmwareVersionUpdated(String firmwareVersion) {
        try {
            if (firmwareVersion != null) {
                instance.firmwareVersion = firmwareVersion;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.onRavenFirmwareVersionUpdated: ", e.getMessage());
        }
    }

    /**
     * Same pattern as the firmware callback: a null serial keeps the earlier value.
     */
    @Override
    public void onRavenSerialUpdated(String serialNumber) {
        try {
            if (serialNumber != null) {
                instance.serialNumber = serialNumber;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.onRavenSerialUpdated: ", e.getMessage());
        }
    }

    @Override
    public void onDtcList(RavenDTCList list) {
    }

    /**
     * Forwards the VIN only when it is non-null and longer than ProcessorsUtils.MAX_VIN_LENGTH,
     * and drops anything else without a log entry. Accepted values go to the ECM log file and to
     * the app log with a millisecond timestamp and the readable date.
     */
    @Override
    public void onVinUpdated(String vin) {
        try {
            if (vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));

                String logLine = " VIN = " + vin;
                Utils.CreateECMLogFile(logLine);
                ApolloLogger.getInstance().d(getClass().getSimpleName(), logLine + " :: " + System.currentTimeMillis() + " :: " + (new Date()).toString());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.onVinUpdated: ", e.getMessage());
        }
    }

    /**
     * Each non-null field of the record is appended to one log line and, if it is within range,
     * converted and sent to ECMDataManager; the range check decides only forwarding, not logging.
     */
    @Override
    public void onLiveRecord(RavenELDRecord liveRecord) {
        if (liveRecord == null) {
            return;
        }

        try {
            // The log line starts with this prefix, and the comparison against it below tells
            // whether any field was present.
            String logLine = "ECM data:";
            double min = ProcessorsUtils.MIN_ENGINE_HOURS;
            double max = ProcessorsUtils.MAX_ENGINE_HOURS;

            // Engine runtime
            if (liveRecord.getTotalEngineRuntime() != null) {
                // intValue drops any fractional part before the value is handled as a double.
                double val = liveRecord.getTotalEngineRuntime().intValue();
                logLine += " ENG_HOURS = " + val;

                // The raw minute count is converted, then the range is checked in hours. For example, 6000
                // minutes becomes 100.0 hours.
                double hours = val / 60; // SDK returns total engine hours in minutes
                if (hours >= min && hours < max) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));
                }
            }

            // Odometer
            if (liveRecord.getOdometer() != null) {
                double val = liveRecord.getOdometer().intValue();
                logLine += " ODO = " + val;

                // The range is checked on the raw kilometre value, before the conversion to miles.
                if (val >= ProcessorsUtils.MIN_ODOMETER && val < ProcessorsUtils.MAX_ODOMETER) {
                    double valueInMiles = Utils.ConvertKmToMiles(val); // SDK returns odometer in km
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(valueInMiles));
                }
            }

            // RPM
            if (liveRecord.getRPM() != null) {
                double val = liveRecord.getRPM().intValue();
                logLine += " RPM = " + val;

                // RPM is forwarded unconverted when it lies in the range from MIN_RPM inclusive to
                // MAX_RPM exclusive.
                if (val >= ProcessorsUtils.MIN_RPM && val < ProcessorsUtils.MAX_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(val), true);
                }
            }

            // Speed
            if (liveRecord.getVehicleSpeed() != null) {
                double val = liveRecord.getVehicleSpeed().intValue();
                logLine += " SPEED = " + val;

                // Speed is checked in km/h from 0 to 255 inclusive and then converted; the int
                // cast truncates the result, so a converted 62.9 is sent as 62.0.
                if (val >= 0.0 && val <= 255.0) {
                    double valueInMph = (int) Utils.ConvertKmhToMPH(val); // SDK returns speed in km/h
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(valueInMph));
                }
            }

            // Skips logging when the record had no non-null field.
            if (!"ECM data:".equals(logLine)) {
                Utils.CreateECMLogFile(logLine);
                ApolloLogger.getInstance().d(getClass().getSimpleName(), logLine + " :: " + System.currentTimeMillis() + " :: " + (new Date()).toString());
            }
        } catch (Exception e) {
            // Any exception ends processing of the record, so fields after the failing one are
            // neither forwarded nor logged.
            Utils.SendErrorToFirebaseCrashlytics("RavenSdkDriver.requestEvents: ", e.getMessage());
        }
    }

    /**
     * The trip and request-completion callbacks are required by the interface but ignored here.
     */
    @Override
    public void onUnidentifiedDriverTripList(List<RavenUnidentifiedDriverTrip> unidentifiedTrips) {
    }

    @Override
    public void onUnidentifiedDriverRecordList(RavenUnidentifiedDriverTripRecordList recordList) {
    }

    @Override
    public void onSendTripListRequestComplete(boolean isSuccess) {
    }

    @Override
    public void onSendTripRecordRequestComplete(boolean isSuccess) {
    }
    // endregion
}
