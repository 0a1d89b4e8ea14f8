/*
 * Collects live ECM readings (odometer, engine hours, RPM, speed, VIN, engine state), keeps the
 * latest odometer, engine-hour, RPM and speed values with their timestamps, and passes each
 * reading on to the registered IECMData listeners. Odometer readings also become distance
 * increments for DistanceDataManager, or grow a visual odometer on the vehicle profile. While the
 * profile's ECM miles are zero, odometer readings also go to an optional OnECMChangeListener. Each
 * engine-hour reading is compared with the previous one, and the first one after a connection with
 * the per-VIN stored value, to raise power and engine synchronisation diagnostics. Freshness
 * checks on the stored timestamps report whether each feed is still live.
 */
package ecm.data;

import apollo.hos.malfunctions.DependencyProvider;
import apollo.hos.malfunctions.EcmDisconnectionHandler;
import apollo.hos.malfunctions.EcmDisconnectionHandlerProvider;

import bussinessLogic.VehicleProfileBL;

import distance.DistanceDataManager;
import distance.DistanceDoubleValue;

import interfaces.OnECMChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.VehicleProfile;

import services.ApolloLogger;

import utils.AssetEngineHoursManager;
import utils.Core;
import utils.ExtensionsKt;
import utils.MySingleton;
import utils.Utils;

public class ECMDataManager {
    private static final String TAG = ECMDataManager.class.getSimpleName();

    private static ECMDataManager ecmDataManager;
    /**
     * Receives every RPM and speed reading, truncated to int, before the listeners see it.
     */
    private final EcmDisconnectionHandler ecmDisconnectionHandler;

    /**
     * Listeners are notified in the order they were added; addDataListener rejects duplicates.
     */
    private List<IECMData> dataListeners;
    /**
     * Baseline for odometer deltas: null or a value of 0 means there is no baseline, so the next
     * reading is taken as the baseline and no distance is reported for it.
     */
    private ECMDoubleValue lastOdometer;
    private ECMDoubleValue lastEH;
    private ECMDoubleValue lastRpm;
    private ECMDoubleValue lastSpeed;
    /**
     * Zero doubles as "no previous reading", so the jump check in OnTotalEngineHours is skipped
     * for the first reading after construction, and also after a real reading of 0.
     */
    private double lastEngineHoursStored = 0;

    private OnECMChangeListener onECMChangeListener;

    /**
     * Takes the disconnection handler as a parameter, which lets callers other than getInstance
     * supply their own handler.
     */
    public ECMDataManager(EcmDisconnectionHandler ecmDisconnectionHandler) {
        dataListeners = Collections.synchronizedList(new ArrayList<IECMData>());
        this.ecmDisconnectionHandler = ecmDisconnectionHandler;
    }


    /**
     * Lazily builds the shared instance with the handler from EcmDisconnectionHandlerProvider. If
     * construction throws, the error is logged and reported, and null is returned.
     */
    public static ECMDataManager getInstance() {
        try {
            if (ecmDataManager == null) {
                ecmDataManager = new ECMDataManager(EcmDisconnectionHandlerProvider.INSTANCE.getInstance());
                ecmDataManager.lastOdometer = null;
                ecmDataManager.lastRpm = null;
                ecmDataManager.lastSpeed = null;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);

        }
        return ecmDataManager;
    }

    /**
     * Only persists the flag as "true"; nothing in this class clears it. Both diagnostic branches
     * in OnTotalEngineHours set it, whether or not a new diagnostic is triggered.
     */
    private void holdEngineSyncDiagnosticForTwoMinutes() {
        ApolloLogger
                .getInstance()
                .i(
                        TAG,
                        "Holding engine sync diagnostic for 2 minutes before attempting to clear",
                        "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                );
        Utils.SaveKey(
                "holdEngineSyncDiagnostic",
                String.valueOf(true)
        );
    }

    private void holdPowerDiagnosticForTwoMinutes() {
        ApolloLogger
                .getInstance()
                .i(
                        TAG,
                        "Holding power data diagnostic for 2 minutes before attempting to clear",
                        "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                );
        Utils.SaveKey(
                "holdPowerDiagnostic",
                String.valueOf(true)
        );
    }

    /**
     * Reads the persisted "first reading after connection" flag and compares it as text with
     * "true", so any other stored text counts as false.
     */
    private static boolean isECMJustConnectedForEngineHours() {
        String foundInternetByUser = Utils.GetValue("shouldCaptureFirstEngineHoursValueJustAfterConnection");
        return foundInternetByUser.equals(String.valueOf(true));
    }

    private static boolean isECMJustConnectedForOdometer() {
        String foundInternetByUser = Utils.GetValue("shouldCaptureFirstOdometerValueJustAfterConnection");
        return foundInternetByUser.equals(String.valueOf(true));
    }

    /**
     * Clearing this before the reading is used means only the first engine-hour reading after a
     * connection gets the reconnect comparison.
     */
    private static void setECMJustConnectedToFalseForEngineHours() {
        Utils.SaveKey("shouldCaptureFirstEngineHoursValueJustAfterConnection", String.valueOf(false));
    }

    private static void setECMJustConnectedToFalseForOdometer() {
        Utils.SaveKey("shouldCaptureFirstOdometerValueJustAfterConnection", String.valueOf(false));
    }

    public void OnEngineState(boolean engineON) {

        for (IECMData l : dataListeners) {
            l.OnEngineState(engineON);
        }
    }

    /**
     * Handles a raw odometer reading. With no usable baseline, or an unchanged value, it stores
     * the reading and forwards it. Otherwise it reports the increase as ECM distance. Exceptions,
     * such as a null timestamp, are logged and swallowed.
     */
    public void OnOdometer(ECMDoubleValue value) {
        try {
            ApolloLogger.getInstance().d(TAG, "ECM Distance calculation value: " + ExtensionsKt.getGson().toJson(value) + " lastOdometer: " + ExtensionsKt.getGson().toJson(lastOdometer));
            // The flag is cleared before the snapshot is written, so only the first reading after
            // a connection is kept under the separate key.
            if (isECMJustConnectedForOdometer()) {
                setECMJustConnectedToFalseForOdometer();
                Utils.SaveKey("odometerSnapshotJustAfterConnection", value.toString());
            }
            // The latest raw reading is persisted as JSON before any check, so rejected readings
            // are saved too.
            Utils.SaveKey("odometerSnapshot", value.toString());
            // An equal value also resets the baseline to the newer timestamp, so a later increase
            // is timed from the most recent identical reading.
            if (lastOdometer == null || lastOdometer.getValue() == 0 || lastOdometer.getValue() == value.getValue()) {
                lastOdometer = value;
                if (isECMOdometerBack()) {
                    getOnECMChangeListener().OnECMOdometerChange(value);
                }
                for (IECMData l : dataListeners) {
                    ApolloLogger.getInstance().d(TAG, "Sending ODO Data 1 to " + l.getClass().toString());
                    l.OnOdometer(value);
                }
            } else {
                double currentOdometer = value.getValue();
                double lastOdometer = this.lastOdometer.getValue();
                double distance = currentOdometer - lastOdometer;
                long timeStampDifference = (value.getTimestamp().getTime() - this.lastOdometer.getTimestamp().getTime());
                // A lower reading or a timestamp not later than the baseline is dropped without
                // notifying anyone. The baseline is also left unchanged, so the next reading is
                // still measured against it.
                if (lastOdometer > currentOdometer || (timeStampDifference / 1000.0) <= 0) {
                    return;
                }

                if (isECMOdometerBack()) {
                    getOnECMChangeListener().OnECMOdometerChange(value);
                }
                for (IECMData l : dataListeners) {
                    ApolloLogger.getInstance().d(TAG, "Sending ODO Data 2 to " + l.getClass().toString());
                    l.OnOdometer(value);
                }
                // Example: a baseline of 1000.0 and a reading of 1000.5 thirty seconds later give
                // a distance of 0.5, tagged with the ECM provider's ordinal.
                DistanceDoubleValue distanceTwo = new DistanceDoubleValue(distance, Core.DistanceProvider.ECM.ordinal());
                DistanceDataManager.getInstance().onDistanceResultByECM(distanceTwo);
                // The baseline moves only after the distance has been handed over, so each
                // increase is reported once.
                this.lastOdometer = value; // Update lastOdometer after successful ECM distance addition
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Builds a visual odometer instead of reporting distance. Raw increases pass a plausibility
     * cap and are added to the profile's visual miles, and listeners receive the visual value
     * rather than the raw one. Nothing happens when there is no vehicle profile.
     */
    public void OnOdometerWithVisual(ECMDoubleValue value) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            // On a baseline reset, listeners get the profile's current visual miles with the new
            // reading's timestamp.
            if (lastOdometer == null || lastOdometer.getValue() == 0 || lastOdometer.getValue() == value.getValue()) {
                lastOdometer = value;
                if (isECMOdometerBack()) {
                    getOnECMChangeListener().OnECMOdometerChange(new ECMDoubleValue(vehicleProfile.getVisualVehicleMile(), value.getTimestamp()));
                }
                for (IECMData l : dataListeners) {
                    ApolloLogger.getInstance().d(TAG, "Sending ODO Data 3 to " + l.getClass().toString());
                    l.OnOdometer(new ECMDoubleValue(vehicleProfile.getVisualVehicleMile(), value.getTimestamp()));
                }
            } else {
                // Decreases are ignored silently and leave the baseline untouched.
                if (lastOdometer.getValue() < value.getValue()) {
                    double currentOdometer = value.getValue();
                    double deltaODO = currentOdometer - lastOdometer.getValue();
                    VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
                    long deltaTime = (value.getTimestamp().getTime() - lastOdometer.getTimestamp().getTime());
                    double timeDelta = deltaTime / 3600000.0;
                    if (timeDelta > 0 && profile != null && deltaODO > 0) {
                        // The cap allows 120 per elapsed hour. Example: 30 s elapsed gives 30000 /
                        // 3600000 = 0.00833 h, so the limit is 1.0. From a baseline of 1000, a
                        // reading of 1000.5 is accepted and 1002 is rejected.
                        double distanceFormula = timeDelta * 120.0;
                        double keepDiff = lastOdometer.getValue() + distanceFormula;
                        if (value.getValue() < keepDiff) {
                            lastOdometer = value;
                            // The visual value grows by the raw delta and is written both to the
                            // in-memory profile and through VehicleProfileBL.
                            double visualODO = profile.getVisualVehicleMile() + deltaODO;
                            profile.setVisualVehicleMile(visualODO);
                            VehicleProfileBL.UpdateVisualOdometerVehicleProfile(visualODO);
                            if (isECMOdometerBack()) {
                                getOnECMChangeListener().OnECMOdometerChange(new ECMDoubleValue(visualODO, value.getTimestamp()));
                            }
                            for (IECMData l : dataListeners) {
                                ApolloLogger.getInstance().d(TAG, "Sending ODO Data 4 to " + l.getClass().toString());
                                l.OnOdometer(new ECMDoubleValue(visualODO, value.getTimestamp()));
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Stores the reading for getLastRPM and isECMConnected. The handler gets a truncated value, so
     * 1499.9 becomes 1499.
     */
    public void OnRPM(ECMDoubleValue value, boolean autodPID) {
        lastRpm = value;
        ecmDisconnectionHandler.handleOnRPMReceived((int) value.getValue());
        for (IECMData l : dataListeners) {
            l.OnRPM(value, autodPID);
        }
    }

    /**
     * Stores the reading for getLastSpeed and isSpeedECMConnected, and truncates it to int for the
     * handler the same way as RPM.
     */
    public void OnSpeed(ECMDoubleValue value) {
        lastSpeed = value;
        ecmDisconnectionHandler.handleOnSpeed((int) value.getValue());
        for (IECMData l : dataListeners) {
            l.OnSpeed(value);
        }
    }

    /**
     * Forwards engine hours, then runs two checks. One compares this reading with the previous
     * one. The other, on the first reading after a connection, compares it with the value stored
     * for the VIN. Either check raises the power and engine synchronisation diagnostics when the
     * gap reaches 15 minutes.
     */
    public void OnTotalEngineHours(ECMDoubleValue value) {
        lastEH = value;
        for (IECMData l : dataListeners) {
            l.OnTotalEngineHours(value);
        }

        if (lastEngineHoursStored != 0) {
            double consecutiveDifferenceHours = Math.abs(value.getValue() - lastEngineHoursStored);
            // Example: a previous 1200.00 and a current 1200.30 differ by 0.30 h, which is above
            // 0.25, so diagnostics fire. A difference of exactly 0.25 does not fire here, although
            // it does in the reconnect check.
            if (consecutiveDifferenceHours > 0.25) { // first checking if there is more than 15 minutes difference
                ApolloLogger.getInstance().i(
                        TAG,
                        "Consecutive engine hours increased from " + lastEngineHoursStored + " to " + value.getValue() + ", difference exceeds 15 minutes, triggering diagnostics",
                        "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                );

                // The hold flag is set in both branches. When the diagnostic is not active, it is
                // set before the trigger call.
                if (!DependencyProvider.INSTANCE.getDiagnosticInstance().isPowerDiagnosticActive()) {
                    holdPowerDiagnosticForTwoMinutes();
                    DependencyProvider.INSTANCE.getDiagnosticInstance().triggerPowerDiagnostic(
                            DependencyProvider.INSTANCE.getTimeInstance().getCurrentTime()
                    );
                } else {
                    ApolloLogger.getInstance().i(
                            TAG,
                            "Not triggering power diagnostic, its already active",
                            "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                    );
                    holdPowerDiagnosticForTwoMinutes();
                }


                if (!DependencyProvider.INSTANCE.getDiagnosticInstance().isEngineSynchronisationDiagnosticActive()) {
                    holdEngineSyncDiagnosticForTwoMinutes();
                    DependencyProvider.INSTANCE.getDiagnosticInstance().triggerEngineSynchronisationDiagnostic(
                            DependencyProvider.INSTANCE.getTimeInstance().getCurrentTime()
                    );
                } else {
                    ApolloLogger.getInstance().i(
                            TAG,
                            "Not triggering engine sync diagnostic, its already active",
                            "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                    );
                    holdEngineSyncDiagnosticForTwoMinutes();
                }
            }
        }
        // Updated after the comparison, so the next reading is checked against this one.
        lastEngineHoursStored = value.getValue();

        // Runs after the jump check, so a single reading can set the hold flags through both
        // paths.
        if (isECMJustConnectedForEngineHours()) {
            setECMJustConnectedToFalseForEngineHours();
            String assetName = MySingleton.getInstance().getVin();
            AssetEngineHoursManager engineHoursManager = new AssetEngineHoursManager();
            double lastStoredEH = engineHoursManager.getEngineHoursForAsset(assetName);

            double bestAvailableEH = lastStoredEH;

            double currentEH = value.getValue();

            ApolloLogger.getInstance().i(
                    TAG,
                    "Last stored EH for asset " + assetName + ": " + lastStoredEH + " (best available from LOCAL/SERVER)",
                    "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
            );

            // A stored value of zero is treated as no history for this VIN. The return also skips
            // saving engineHoursSnapshot below.
            if (bestAvailableEH == 0) {
                ApolloLogger.getInstance().i(
                        TAG,
                        "First ECM connection detected for asset " + assetName + " (engine hours = 0) - skipping power diagnostic",
                        "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                );
                return;
            }

            // Compute difference using best available reference
            double differenceHours = currentEH - bestAvailableEH;
            double differenceMinutes = differenceHours * 60.0;

            ApolloLogger.getInstance().i(
                    TAG,
                    "Server EH: " + bestAvailableEH + ", ECM-provided EH: " + currentEH + " for asset " + assetName,
                    "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
            );

            ApolloLogger.getInstance().i(
                    TAG,
                    "There is a difference between EH disconnection and connection cycle for asset " + assetName + ": difference is " + String.format("%.2f", differenceHours) + " hours (" + String.format("%.1f", differenceMinutes) + " minutes)",
                    "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
            );

            // Only trigger diagnostic if there is a difference and the difference is at least 15 minutes
            if (differenceHours != 0) {
                // Check if difference is at least 15 minutes (0.25 hours) - using absolute value to catch both increases and decreases
                double differenceAbsolute = Math.abs(differenceHours);
                // Example: a stored 1500.0 and a current 1500.4 give 0.4 h, or 24 minutes. That
                // meets the 0.25 threshold, so diagnostics are raised. A decrease of the same size
                // also fires, because the absolute value is used.
                if (differenceAbsolute >= 0.25) {
                    // One timestamp is taken and used for both diagnostics, so they share the same
                    // start time.
                    long currentTimestamp = DependencyProvider.INSTANCE.getTimeInstance().getCurrentTime();
                    ApolloLogger.getInstance().i(
                            TAG,
                            "Difference of " + String.format("%.1f", differenceMinutes) + " minutes is more than 15 min threshold so triggering power diagnostic for asset " + assetName + " at timestamp: " + currentTimestamp,
                            "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                    );
                    if (!DependencyProvider.INSTANCE.getDiagnosticInstance().isPowerDiagnosticActive()) {
                        holdPowerDiagnosticForTwoMinutes();
                        DependencyProvider
                                .INSTANCE
                                .getDiagnosticInstance()
                                .triggerPowerDiagnostic(currentTimestamp);
                    } else {
                        holdPowerDiagnosticForTwoMinutes();
                    }

                    if (!DependencyProvider.INSTANCE.getDiagnosticInstance().isEngineSynchronisationDiagnosticActive()) {
                        holdEngineSyncDiagnosticForTwoMinutes();
                        DependencyProvider
                                .INSTANCE
                                .getDiagnosticInstance()
                                .triggerEngineSynchronisationDiagnostic(currentTimestamp);
                    } else {
                        holdEngineSyncDiagnosticForTwoMinutes();
                    }
                } else {
                    ApolloLogger.getInstance().i(
                            TAG,
                            "Difference of " + String.format("%.1f", differenceMinutes) + " minutes is less than 15 min threshold so not triggering power diagnostic for asset " + assetName,
                            "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                    );
                }
            } else {
                ApolloLogger.getInstance().i(
                        TAG,
                        "Not triggering power diagnostic as EH values are same for asset " + assetName + " (before: " + bestAvailableEH + ", after: " + currentEH + ")",
                        "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                );
            }
        }

        // Only reached when the reconnect branch did not return early.
        Utils.SaveKey("engineHoursSnapshot", value.toString());
    }

    public void OnVIN(ECMStringValue value) {
        for (IECMData l : dataListeners) {
            l.OnVIN(value);
        }
    }

    /**
     * Each listener is added at most once, judged by its equals.
     */
    public void addDataListener(IECMData listener) {
        if (!this.dataListeners.contains(listener)) {
            this.dataListeners.add(listener);
        }
    }

    /**
     * Returns 0 when there is no baseline. Unlike the RPM and speed getters, it returns the stored
     * value even if it is stale.
     */
    public double getLastOdometer() {
        if (lastOdometer != null)
            return lastOdometer.getValue();

        return 0;
    }

    /**
     * Returns 0 once RPM is more than 60 s old, so stale readings look like an engine at rest.
     */
    public double getLastRPM() {
        if (lastRpm != null && isECMConnected())
            return lastRpm.getValue();

        return 0;
    }

    public double getLastSpeed() {
        if (lastSpeed != null && isSpeedECMConnected())
            return lastSpeed.getValue();

        return 0;
    }

    public OnECMChangeListener getOnECMChangeListener() {
        return onECMChangeListener;
    }

    /**
     * Age is truncated to whole seconds, so a reading 59.9 s old counts as 59 and is still
     * connected. RPM uses a 60 s window, while the other feeds use 120 s.
     */
    public boolean isECMConnected() {
        if (lastRpm != null) {
            long diff = (System.currentTimeMillis() - lastRpm.getTimestamp().getTime()) / 1000;
            return (diff < 60);
        }
        return false;
    }

    /**
     * Gates every OnECMOdometerChange call. It needs a registered listener, a vehicle profile, and
     * ECM vehicle miles of exactly zero.
     */
    public boolean isECMOdometerBack() {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        return (getOnECMChangeListener() != null && vehicleProfile != null && vehicleProfile.getEcmVehicleMiles() == 0);
    }

    public boolean isEHECMConnected() {
        if (lastEH != null) {
            long diff = (System.currentTimeMillis() - lastEH.getTimestamp().getTime()) / 1000;
            return (diff < 120);
        }
        return false;
    }

    public boolean isOdoECMConnected() {
        if (lastOdometer != null) {
            long diff = (System.currentTimeMillis() - lastOdometer.getTimestamp().getTime()) / 1000;
            return (diff < 120);
        }
        return false;
    }

    public boolean isSpeedECMConnected() {
        if (lastSpeed != null) {
            long diff = (System.currentTimeMillis() - lastSpeed.getTimestamp().getTime()) / 1000;
            return (diff < 120);
        }
        return false;
    }

    public void removeDataListener(IECMData listener) {
        ApolloLogger.getInstance().d(TAG, "removeDataListener: " + listener.getClass().toString());
        this.dataListeners.remove(listener);
    }

    /**
     * The next odometer reading becomes the new baseline, so any distance between the old baseline
     * and that reading is not reported.
     */
    public void resetLastOdometer() {
        lastOdometer = null;
    }

    public void setOnECMChangeListener(OnECMChangeListener onECMChangeListener) {
        this.onECMChangeListener = onECMChangeListener;
    }

}
