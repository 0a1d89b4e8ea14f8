/*
 * Runs as a foreground Android service that registers itself with the ECM data manager and reacts
 * to each engine reading it is handed. RPM and engine-state callbacks maintain the engine on/off
 * state and fire start and stop events. Speed callbacks keep a four-reading history that decides
 * the stopped and in-motion snapshots, driver locking and which screen may stay in front.
 * Odometer, engine hours and VIN are cached in static fields and LiveData, so they outlive any one
 * service instance and are read elsewhere through the static getters. onStartCommand clears those
 * caches and reloads odometer and last ignition from the vehicle profile, then connects once per
 * running period.
 */
package services;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import apollo.hos.DeviceListActivity;
import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.RoadInspectionActivity;
import apollo.hos.VehicleProfileActivity;
import apollo.hos.diagnostics.Diagnostics;
import apollo.hos.malfunctions.ConsecutiveEngineSyncChecker;
import apollo.hos.malfunctions.DependencyProvider;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.SpeedThresholdManager;
import bussinessLogic.VehicleProfileBL;

import com.google.gson.Gson;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import helios.hos.ui.activity.VsMainActivity;

import java.util.Date;
import java.util.List;

import kotlin.Unit;

import modelClasses.Driver;
import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;

import utils.Core;
import utils.ForegroundActivityTracker;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements IECMData so ECMDataManager can call the On* methods below. All mutable state is
 * static and shared by every instance, so onDestroy only clears the running flag and the listener,
 * never the cached readings.
 */
public class BluetoothService extends Service implements IECMData {
    /**
     * Public action name for callers that start the service; onStartCommand here does not read the
     * intent's action.
     */
    public static final String ACTION_START_SERVICE = "START_SERVICE";

    /**
     * Phone-clock milliseconds of the latest non-zero speed reading, set in OnSpeed. It stays -1
     * until one arrives and is not cleared by ResetECMVariables or recoverMovementState.
     */
    private static long lastSpeedDetectedTime = -1;

    /**
     * Keeps the drive-carefully dialog to one showing while RoadInspectionActivity stays in front
     * during motion; every other foreground branch in checkSpeed sets it back to false.
     */
    private static boolean ifShowingRoadsideInspectionActivity = false;

    private static final String TAG = "BluetoothService";
    /**
     * Last known engine state, true meaning on. Each RPM or engine-state reading is compared
     * against it so EventBL start and stop events fire only on a change. LoadLastIgnition seeds it
     * from the last ignition event.
     */
    public static Boolean lasEngineState = false;
    /**
     * Last ignition event loaded for the current vehicle; null when the lookup found nothing.
     */
    public static Event lastIgnition = null;
    /**
     * True from the first StartService until onDestroy. It limits recovery and device connection
     * to once per running period and is one of the inputs of detectServiceRestart.
     */
    private static boolean isRunning;
    /**
     * Older speed readings: the current value of lastSpeed is the previous reading, beforeSpeed
     * the one before it and beforeSpeed2 the one before that. With the incoming reading they form
     * the four-sample window in checkSpeed.
     */
    private static ECMDoubleValue beforeSpeed, beforeSpeed2;
    /**
     * Public switch; while false, checkSpeed only logs each reading and changes nothing.
     */
    public static boolean canCheckSpeed = true;
    public static int fromPath = -1;
    /**
     * Latest readings are held in LiveData so screens can observe them through the
     * getLast*Observer methods.
     */
    private static MutableLiveData<ECMDoubleValue> lastSpeed = new MutableLiveData<>();
    private static MutableLiveData<ECMDoubleValue> lastOdometerValue = new MutableLiveData<>();
    private static MutableLiveData<ECMDoubleValue> lastRPMValue = new MutableLiveData<>();
    private static MutableLiveData<ECMDoubleValue> lastTotalEngineHoursValue = new MutableLiveData<>();
    /**
     * Plain field, not LiveData; set by OnVIN and cleared by ResetECMVariables,
     * recoverMovementState and clearLastVINValue.
     */
    private static ECMStringValue lastVINValue;

    /**
     * Created in onCreate, so OnRPM and OnSpeed need onCreate to have run first. It receives every
     * timestamped RPM and speed reading and raises or clears the engine synchronisation diagnostic
     * through the two callbacks given to it there.
     */
    private static ConsecutiveEngineSyncChecker engineSyncChecker;

    /**
     * Returns -1 when no non-zero speed has been seen since the process started.
     */
    public static Long getLastSpeedDetectedTime() {
        return lastSpeedDetectedTime;
    }

    /**
     * Sets lasEngineState from the last ignition event for the tractor number and VIN: true for
     * either engine-on code, false for any other code. When no event is found, lastIgnition
     * becomes null but the engine state is left as it was. A null profile changes nothing.
     */
    public static void LoadLastIgnition(VehicleProfile vehicleProfile){
        if(vehicleProfile != null) {
            try {
                lastIgnition = EventBL.GetLastIgnition(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                if(lastIgnition != null){
                    if(lastIgnition.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode() || lastIgnition.getEventCode() == EventCode.ENGINE_ON_REDUCED.getCode()){
                        BluetoothService.lasEngineState = true;
                    }
                    else{
                        BluetoothService.lasEngineState = false;
                    }
                }
            } catch (Exception e) {
                // Failures are reported and logged but not rethrown, so recoverMovementState
                // carries on after a failed lookup.
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadLastIgnition: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Clears every cached ECM value and the speed history, then stores a zero mileage stamped with
     * the epoch in the vehicle profile. The LiveData fields are cleared with postValue, so
     * getValue can still return the old reading until the main thread handles the post.
     */
    public static void ResetECMVariables() {
        lastOdometerValue.postValue(null);
        lastRPMValue.postValue(null);
        lastTotalEngineHoursValue.postValue(null);
        lastSpeed.postValue(null);
        lastVINValue = null;
        beforeSpeed = beforeSpeed2 = null;

        // The profile now holds 0, which getLastOdometerValue refuses to restore, so a later cache
        // miss returns null rather than this value.
        VehicleProfileBL.UpdateLastECMVehicleMilesVehicleProfile(new ECMDoubleValue(0, new Date(0)));
    }

    /**
     * Broadcasts one value under an extra whose key is the command name. VIN and FIRMWARE are sent
     * as strings, an empty string when the value is null or empty; every other command is sent as
     * a double, 0 when the value is null. For example, SPEED with 55.0 puts the double 55.0 under
     * key SPEED.
     */
    public static void SendECMValuesListener(String command, ECMDoubleValue doubleValue, ECMStringValue stringValue){
        try {
            // Nothing is broadcast unless the build flavor allows receiver intents.
            if (Utils.isFlavorAllowToUseReceiverIntent()) {
                Intent intent = new Intent();
                intent.setAction("ACTION_ECM_VALUES");
                // Lets the broadcast also reach receivers in apps that are in the stopped state.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                Bundle b = new Bundle();

                if (command.equals("VIN")) {
                    if (stringValue != null && stringValue.getValue() != null && stringValue.getValue().length() > 0)
                        b.putString(command, stringValue.getValue());
                    else
                        b.putString(command, "");
                } else if(command.equals("FIRMWARE")){
                    if (stringValue != null && stringValue.getValue() != null && stringValue.getValue().length() > 0)
                        b.putString(command, stringValue.getValue());
                    else
                        b.putString(command, "");
                } else {
                    if(doubleValue != null)
                        b.putDouble(command, doubleValue.getValue());
                    else
                        b.putDouble(command, 0);
                }

                intent.putExtras(b);

                // When a package name is stored, the broadcast is limited to that app; otherwise
                // any matching receiver gets it.
                String packageName = Utils.GetValue("packageName");

                if (packageName != null && packageName.length() > 0)
                    intent.setPackage(packageName);

                MyApplication.GetAppContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".SendECMValuesListener: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * The isRunning guard makes recovery and the device connection run only on the first call of a
     * running period. Only the three device configurations tested below are connected from here.
     */
    private void StartService() {
        if (!isRunning) {
            isRunning = true;

            recoverMovementState();

            if (Utils.isVeosphereConfig() || Utils.isFleetillaLXConfig() || Utils.isVT7Config())
                ConnectionManager.getInstance().connectDevice();
        }

        // Kept outside the guard, so every start command registers this instance again, as
        // onCreate also does.
        ECMDataManager.getInstance().addDataListener(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both callbacks below capture this same diagnostic instance, the one the checker is built
        // with.
        Diagnostics diagnostic = DependencyProvider.INSTANCE.getDiagnosticInstance();
        // The checker calls the first callback to trigger and the second to clear the engine
        // synchronisation diagnostic. Both take the current time from the time provider and ignore
        // the timestamp they are passed.
        engineSyncChecker = new ConsecutiveEngineSyncChecker(
                diagnostic,
                timestamp -> {
                    diagnostic.triggerEngineSynchronisationDiagnostic(
                            DependencyProvider.INSTANCE.getTimeInstance().getCurrentTime()
                    );
                    // The callbacks are Kotlin functions returning Unit, so each Java lambda
                    // returns Unit.INSTANCE.
                    return Unit.INSTANCE;
                },
                timestamp -> {
                    diagnostic.clearEngineSynchronisationDiagnostic(
                            DependencyProvider.INSTANCE.getTimeInstance().getCurrentTime()
                );
                    return Unit.INSTANCE;
                }
        );

        // Registered before the permission check, so readings arrive even when the method returns
        // early without going foreground.
        ECMDataManager.getInstance().addDataListener(this);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // Bluetooth connect permission is required for Android 14 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14 and above
                    if (ContextCompat.checkSelfPermission(MyApplication.GetAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        ApolloLogger.getInstance().d(TAG, "Bluetooth Nearby devices permission not granted");
                        // Returning here leaves the service running without foreground status.
                        return;
                    }
                }

                // From Android Q the foreground type is declared as connected device; the O branch
                // uses the two-argument call. Both branches use notification id 103.
                Notification notification = ServiceNotificationCreator.getNotification(this, R.string.connected_device_channel_id, R.string.connected_device_foreground_service_running_content);
                startForeground(103, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = ServiceNotificationCreator.getNotification(this, R.string.connected_device_channel_id, R.string.connected_device_foreground_service_running_content);
                startForeground(103, notification);
            }
        } catch (Exception e) {
            // Android 12+ may throw if the service was started from background
            ApolloLogger.getInstance().w(TAG, "Unable to start foreground service (likely started from background on Android 12+): " + e.getMessage());
            // The failure is reported but swallowed, so onCreate completes and the service keeps
            // running in the background.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCreate - startForeground failed", e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Cleared first so the next onStartCommand reconnects and detectServiceRestart can
            // report a restart.
            isRunning = false;
            ECMDataManager.getInstance().removeDataListener(this);
            // Passing true also removes the notification; below O the service was never put in the
            // foreground here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                stopForeground(true);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDestroy: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        // Outside the try, so the superclass cleanup runs even if the steps above throw.
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When a restart is detected, recovery runs here and then again inside StartService,
        // because both depend on isRunning being false.
        try {
            // Detect service restart scenario
            if (detectServiceRestart()) {
                ApolloLogger.getInstance().w(TAG, "Service restart detected - recovering state");
                recoverMovementState();
            }
            
            StartService();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onStartCommand: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which may then be null, is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other code reads values through the static getters.
        return null;
    }

    /**
     * Debounces RPM against the previous reading: the state flips only when both values are on the
     * same side of 350, and each flip fires one EventBL call. Example: engine off, previous 800,
     * new 900 gives on and onStartEngine; previous 0, new 900 does nothing until the next reading
     * above 350. Exactly 350 counts as off. A null previous value blocks any change.
     */
    private void checkEngineState(ECMDoubleValue item, ECMDoubleValue lastValue) {

        // lasEngineState: Last state of engine. True on, false off
        if (lasEngineState) {
            // Engine turned off, need to see 2 samples to avoid noise
            if (item != null && item.getValue() <= 350 && lastValue != null && lastValue.getValue() <= 350) {
                lasEngineState = false;
                EventBL.onStopEngine();
            }
        }
        else {
            // Engine turned on, need to see 2 samples to avoid noise
            if (item != null && item.getValue() > 350 && lastValue != null && lastValue.getValue() > 350) {
                lasEngineState = true;
                EventBL.onStartEngine();
            }
        }
    }

    /**
     * Used when the device reports engine state directly, so there is no debounce: any reading
     * different from lasEngineState flips it and fires the matching EventBL call, and repeated
     * equal readings do nothing.
     */
    private void checkEngineState(boolean engineOn) {
        if (lasEngineState) {
            if (!engineOn) {
                lasEngineState = false;
                EventBL.onStopEngine();
            }
        }
        else if (engineOn) {
            lasEngineState = true;
            EventBL.onStartEngine();
        }
    }

    /**
     * Judges a four-reading speed window, item newest and beforeItem3 oldest. Four zeros update
     * the stopped snapshots and any non-zero reading clears them. Four readings that pass the
     * driving rule mark the ECM valid and update the in-motion snapshots and driver lock. A newest
     * reading that fails the rule while in PU deletes intermediate-log schedules. While moving in
     * a driving status, it then decides which screen may stay in front. Every exception is caught
     * and reported.
     */
    private void checkSpeed(ECMDoubleValue item, ECMDoubleValue beforeItem, ECMDoubleValue beforeItem2, ECMDoubleValue beforeItem3) {

        ApolloLogger.getInstance().d(TAG,"In checkSpeed: item: " + new Gson().toJson(item) +
                " beforeItem2: " + new Gson().toJson(beforeItem2) +
                " beforeItem3: " + new Gson().toJson(beforeItem3) +
                " canCheckSpeed: " + canCheckSpeed);

        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            // One phone-clock time serves the age check and every snapshot written in this call.
            long currentTime = System.currentTimeMillis();
            
            // A disabled switch, null item or null timestamp skips everything, including the
            // foreground handling.
            if(canCheckSpeed && item != null && item.getTimestamp() != null) {
                // Validate speed data before processing
                if (!SpeedThresholdManager.isValidSpeed(item.getValue())) {
                    ApolloLogger.getInstance().e(TAG, "Invalid speed value detected: " + item.getValue());
                    return;
                }
                
                // Check if data is too old (30 seconds or more)
                long dataAge = currentTime - item.getTimestamp().getTime();
                // Age is measured against the phone clock; a reading stamped later than the phone
                // clock gives a negative age and passes.
                if (dataAge >= 30000) {
                    ApolloLogger.getInstance().w(TAG, "Speed data too old: " + dataAge + "ms, skipping transition check");
                    return;
                }
                
                // Enhanced speed transition logic with threshold management
                double speedThreshold = SpeedThresholdManager.getDrivingThresholdMPH();
                ApolloLogger.getInstance().d(TAG, 
                    "Speed transition check - value: " + item.getValue() + " mph, " +
                    "threshold: " + speedThreshold + " mph, " +
                    "dataAge: " + dataAge + "ms");
                
                // Check for stopping transition (all 4 readings at 0mph)
                if (item.getValue() == 0) {
                    // If car stopped and we have 4 consecutive readings at 0, update movement snapshots
                    if (beforeItem != null && beforeItem.getValue() == 0 &&
                        beforeItem2 != null && beforeItem2.getValue() == 0 &&
                        beforeItem3 != null && beforeItem3.getValue() == 0) {

                        // Example: readings 0,0,0,0. The first stopped snapshot is set once,
                        // stamped with the oldest reading's time so the stop is dated three
                        // readings back; the last stopped snapshot is refreshed with the current
                        // time on every further all-zero window. Odometer and engine hours are the
                        // values read now.
                        MovementSnapshot lastStoppedSnapshot = MySingleton.getInstance().getMovementProcess().getLastStopped();
                        MovementSnapshot firstStoppedSnapshot = MySingleton.getInstance().getMovementProcess().getFirstStopped();

                        // A zero timestamp marks the snapshot as unset; the non-zero branch below
                        // sets it back to zero.
                        if (firstStoppedSnapshot.getTimestamp() == 0) {
                            MovementSnapshotBL.updateMovementSnapshot(firstStoppedSnapshot, beforeItem3.getTimestamp().getTime());
                            firstStoppedSnapshot.setOdometer(Utils.GetLastReadOdometer());
                            firstStoppedSnapshot.setEngineHours(Utils.GetElapsedEngineHours());
                        }
                        MovementSnapshotBL.updateMovementSnapshot(lastStoppedSnapshot, currentTime);
                        lastStoppedSnapshot.setOdometer(Utils.GetLastReadOdometer());
                        lastStoppedSnapshot.setEngineHours(Utils.GetElapsedEngineHours());
                    }
                } else {
                    // If car is moving, reset the stopped snapshots
                    ApolloLogger.getInstance().d(TAG, "Zeroing movement timestamps in BluetoothService - this may cause HOS calculation issues");
                    // Any non-zero newest reading, even one below the driving threshold, clears
                    // both stopped snapshots, so a window such as 0,0,0,3 restarts the stop count.
                    MySingleton.getInstance().getMovementProcess().getLastStopped().setTimestamp(0);
                    MySingleton.getInstance().getMovementProcess().getLastStopped().setOdometer(0);
                    MySingleton.getInstance().getMovementProcess().getLastStopped().setEngineHours(0);
                    MySingleton.getInstance().getMovementProcess().getFirstStopped().setTimestamp(0);
                    MySingleton.getInstance().getMovementProcess().getFirstStopped().setOdometer(0);
                    MySingleton.getInstance().getMovementProcess().getFirstStopped().setEngineHours(0);
                }

                // Check for moving transition using threshold management
                boolean hasFirstInMotionSnapshot = MySingleton.getInstance().getMovementProcess() != null &&
                    MySingleton.getInstance().getMovementProcess().getFirstInMotion() != null &&
                    MySingleton.getInstance().getMovementProcess().getFirstInMotion().getTimestamp() > 0;

                // All four readings must be valid and pass the driving rule, each judged with the
                // same flag, which is true only when a first in-motion timestamp is already set.
                if (SpeedThresholdManager.shouldTransitionToDriving(item.getValue(), hasFirstInMotionSnapshot)) {
                    // Require 4 consecutive valid driving speeds
                    if (beforeItem != null && SpeedThresholdManager.isValidSpeed(beforeItem.getValue()) && SpeedThresholdManager.shouldTransitionToDriving(beforeItem.getValue(), hasFirstInMotionSnapshot) &&
                        beforeItem2 != null && SpeedThresholdManager.isValidSpeed(beforeItem2.getValue()) && SpeedThresholdManager.shouldTransitionToDriving(beforeItem2.getValue(), hasFirstInMotionSnapshot) &&
                        beforeItem3 != null && SpeedThresholdManager.isValidSpeed(beforeItem3.getValue()) && SpeedThresholdManager.shouldTransitionToDriving(beforeItem3.getValue(), hasFirstInMotionSnapshot)) {

                        MovementProcess process = MySingleton.getInstance().getMovementProcess();
                        // Set on every qualifying window, not only the first.
                        process.setECMValid(true);

                        // If no first in-motion snapshot is set yet, save it as the moment the driver started driving
                        MovementSnapshot firstInMotionSnapshot = process.getFirstInMotion();
                        // Runs only while the first in-motion timestamp is zero, so the start of
                        // motion, the driver lock and the PU handling happen once per motion
                        // period.
                        if (firstInMotionSnapshot.getTimestamp() == 0) {
                            MovementSnapshotBL.updateMovementSnapshot(firstInMotionSnapshot, currentTime);
                            firstInMotionSnapshot.setOdometer(Utils.GetLastReadOdometer());
                            firstInMotionSnapshot.setEngineHours(Utils.GetElapsedEngineHours());
                            ApolloLogger.getInstance().d(TAG, "firstInMotionSnapshot before change: " + new Gson().toJson(firstInMotionSnapshot));

                            if (MySingleton.getInstance() != null && MySingleton.getInstance().getMovementProcess() != null && MySingleton.getInstance().getMovementProcess().getFirstInMotion() != null) {
                                // Back-dates the start to the oldest reading in the window:
                                // readings stamped t, t+1, t+2 and t+3 seconds give t, replacing
                                // the current time written just above. Odometer and engine hours
                                // remain the ones read now.
                                firstInMotionSnapshot.setTimestamp(beforeItem3.getTimestamp().getTime());
                            }

                            ApolloLogger.getInstance().d(TAG, "firstInMotionSnapshot after change: " + new Gson().toJson(firstInMotionSnapshot));

                            // Called only when the first in-motion snapshot is newly set.
                            lockDriver();

                            ApolloLogger.getInstance().d("DuplicateSchedules", "Driver in PU and Speed received");
                            // For US rule sets, when the last duty status is PU, the schedule is
                            // updated, passing whether the adverse-conditions count is at least
                            // one.
                            if (driver != null && utils.Utils.isUSA(driver.getRuleSet())) {
                                if (driver == null) return;
                                Event lastActiveDutyStatusChange = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());

                                if (lastActiveDutyStatusChange.getNewDriverStatus().equalsIgnoreCase("PU")) {
                                    ApolloLogger.getInstance().d(TAG, "Driver in PU ");
                                    ScheduleBL.UpdateChangeStatusSchedule(lastActiveDutyStatusChange, driver, driver.getAdverseConditions() >= 1);
                                } else {
                                    ApolloLogger.getInstance().d(TAG, "Driver in " + lastActiveDutyStatusChange.getNewDriverStatus());
                                }
                            }
                        }

                        // Update the last in motion snapshot timestamp
                        MovementSnapshotBL.updateMovementSnapshot(process.getLastInMotion(), currentTime);
                        // Refreshed on every qualifying window, so it follows the latest moving
                        // moment.
                        process.getLastInMotion().setOdometer(Utils.GetLastReadOdometer());
                        process.getLastInMotion().setEngineHours(Utils.GetElapsedEngineHours());
                    }
                } else {
                    // Reached when the newest reading fails the driving rule; with no active
                    // driver the whole call ends here, skipping the foreground handling.
                    if (driver == null) return;
                    Event lastActiveDutyStatusChange = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());

                    // In PU with a non-driving reading, every intermediate-log schedule is
                    // deleted.
                    if (lastActiveDutyStatusChange.getNewDriverStatus().equalsIgnoreCase("PU")) {
                        ApolloLogger.getInstance().d(TAG, "In PU but Speed 0, deleting intermediate schedule to avoid generating INT events at speed = 0");

                        List<Schedule> intermediateSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                        if (intermediateSchedules != null && !intermediateSchedules.isEmpty()) {
                            for (Schedule s : intermediateSchedules) {
                                ScheduleBL.DeleteSchedule(s.getId());
                            }

                        }
                    }
                }


                // Tests Utils.GetLastSpeed rather than item, then acts only when the active
                // driver's new duty status is D, YM or PU. Each branch below returns, so at most
                // one screen action runs per reading.
                if(Utils.GetLastSpeed() > 0 && driver!=null){
                    String drvStatus = DriverBL.GetNewDutyStatus(driver.getHosDriverId());
                    boolean isDrivingStatus = ("D".equals(drvStatus) || "YM".equals(drvStatus) || "PU".equals(drvStatus));
                    if (!isDrivingStatus) {
                        ApolloLogger.getInstance().d(TAG," isDrivingStatus is false");
                        return;
                    }
                    Activity activity = ForegroundActivityTracker.INSTANCE.getCurrentActivity();
                    if (activity == null) return;
                    // Screens are matched by simple class name. RoadInspectionActivity gets one
                    // alert, the device list and diagnostic dashboard are moved on, the vehicle
                    // profile screen is saved, and any screen other than PrincipalActivity and
                    // VsMainActivity is backed out of.
                    if(activity != null && activity.getClass().getSimpleName().equals(RoadInspectionActivity.class.getSimpleName())){
                        ApolloLogger.getInstance().d(TAG," Current activity is " + activity.getClass().getSimpleName());
                        if(!ifShowingRoadsideInspectionActivity) {
                            Utils.ShowDialog(activity, this.getString(R.string.alert), this.getString(R.string.drive_carefully));
                        }
                        ifShowingRoadsideInspectionActivity = true;
                        return;
                    } else if (activity.getClass().getSimpleName().equals(DeviceListActivity.class.getSimpleName())){
                        ApolloLogger.getInstance().d(TAG," Current activity is " + activity.getClass().getSimpleName());
                        DeviceListActivity deviceListActivity = (DeviceListActivity) activity;
                        deviceListActivity.goToNextActivity();
                        ifShowingRoadsideInspectionActivity = false;
                        return;
                    } else if (activity.getClass().getSimpleName().equals(DiagnosticDashboardActivity.class.getSimpleName())){
                        ApolloLogger.getInstance().d(TAG," Current activity is " + activity.getClass().getSimpleName());
                        DiagnosticDashboardActivity diagnosticDashboardActivity = (DiagnosticDashboardActivity) activity;
                        diagnosticDashboardActivity.goToNextActivity();
                        ifShowingRoadsideInspectionActivity = false;
                        return;
                    } else if (activity.getClass().getSimpleName().equals(VehicleProfileActivity.class.getSimpleName())){
                        ApolloLogger.getInstance().d(TAG," Current activity is " + activity.getClass().getSimpleName());
                        VehicleProfileActivity vehicleProfileActivity = (VehicleProfileActivity) activity;
                        vehicleProfileActivity.saveVehicleProfile();
                        ifShowingRoadsideInspectionActivity = false;
                        return;
                    } else if (!activity.getClass().getSimpleName().equals(PrincipalActivity.class.getSimpleName()) && !activity.getClass().getSimpleName().equals(VsMainActivity.class.getSimpleName())) {
                        ApolloLogger.getInstance().d(TAG," Current activity is " + activity.getClass().getSimpleName());
                        ifShowingRoadsideInspectionActivity = false;
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Posted to the main looper because activity calls belong on the UI
                        // thread.
                        handler.post(() -> activity.onBackPressed());
                        ApolloLogger.getInstance().d(TAG," Current activity is not PrincipalActivity Force resume PrincipalActivity - foreground activity detected : " + activity.getClass().getSimpleName());
                        return;
                    } else {
                        // The two main screens are left in place, and the alert is re-armed for
                        // the next visit to the inspection screen.
                        ifShowingRoadsideInspectionActivity = false;
                    }
                }
            } else {
                ApolloLogger.getInstance().d(TAG, "checkSpeed skipped - canCheckSpeed: " + canCheckSpeed + ", item null: " + (item == null) + ", timestamp null: " + (item != null && item.getTimestamp() == null));
            }

        }

        catch (Exception e) {
            // Errors are reported and logged; OnSpeed still advances the history after this
            // returns.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckSpeed: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

    }

    // Lock driver
    private void lockDriver() {
        // Does nothing once AlarmService already holds a locked driver.
        if (AlarmService.lockedDriver != null) {
            ApolloLogger.getInstance().d(TAG,"Returning from lockDriver as AlarmService.lockedDriver is nonnull");
            return;
        }
        else {
            ApolloLogger.getInstance().d(TAG,"Trying to set AlarmService.lockDriver obj as it is null");
        }

        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver copilot = MySingleton.getInstance().getCoDriver();

        // The eligibility and event timestamps compared here are seconds, not milliseconds.
        long currentTimestamp = System.currentTimeMillis() / 1000; // to seconds

        // No hay conductor
        if (driver == null && copilot == null) {
            // With no driver and no co-driver, the vehicle's last unidentified duty status decides
            // whether to warn about unidentified movement.
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            Event vehicleEvent = null;

            if(vehicleProfile != null){
                vehicleEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
            }

            // Warns when there is no such event or it is older than now, and its new duty status
            // is not D.
            if((vehicleEvent == null || vehicleEvent.getTimestamp() < currentTimestamp) && !EventBL.GetNewDutyStatus(vehicleEvent).equals("D")){

                // Notificar que el carro se mueve
                if (Utils.isAppInForeground(MyApplication.GetAppContext()))
                    Utils.ShowSystemAlert(this.getString(R.string.warning), this.getString(R.string.vehicle_moving), 60, Core.SystemAlertMotive.UNIDENTIFIED_MOVEMENT.ordinal(), null, null);
                else {
                    // With the app in the background, a notification is posted instead of the
                    // in-app alert.
                    Notification notification = Utils.getUnidentifiedNotification();
                    Utils.drivingNotification(notification);
                }
            }
        }
        // Conductor en status driving
        else {
            // Verificar primero si cualquier conductor no está en movimiento bloqueado
            if (Utils.canDriverGoToDriving(driver, currentTimestamp)
                    && Utils.canDriverGoToDriving(copilot, currentTimestamp)) {
                // When both driver and co-driver may go to driving, the active driver is locked,
                // and a driving notification is posted only if the app is in the background.
                AlarmService.lockedDriver = MySingleton.getInstance().getActiveDriver();
                if (!Utils.isAppInForeground(MyApplication.GetAppContext())) {
                    Utils.drivingNotification(Utils.getNotification());
                }
            }
            else if (Utils.canDriverGoToDriving(driver, currentTimestamp)) {
                // When only the active driver may, it is locked and AlarmService checks idle and
                // running time. If neither test passes, nothing is locked.
                AlarmService.lockedDriver = MySingleton.getInstance().getActiveDriver();
                AlarmService.checkIdleAndRunningTimeFromBluetoothService();
            }
        }
    }

    @Override
    public void OnEngineState(boolean engineOn) {
        // Ignored until a vehicle profile is set, so no engine event is created without a vehicle.
        if (MySingleton.getInstance().getVehicleProfile() != null) {
            checkEngineState(engineOn);
        }
    }

    @Override
    public void OnVIN(ECMStringValue item) {
        // Caches and broadcasts the VIN, broadcasts the firmware version when the connection
        // reports one, then stores the VIN in the vehicle profile; item must not be null because
        // its value is read at the end.
        lastVINValue = item;
        SendECMValuesListener("VIN", null, lastVINValue);

        ECMStringValue firmwareVersion = new ECMStringValue(ConnectionManager.getInstance().getFirmwareVersion());
        if(firmwareVersion.getValue() != null){
            SendECMValuesListener("FIRMWARE", null, firmwareVersion);
        }

        VehicleProfileBL.UpdateVINVehicleProfile(item.getValue());
    }

    @Override
    public void OnRPM(ECMDoubleValue item, boolean rpmFlag) {
        // The sync checker sees every timestamped RPM reading, even before a vehicle profile
        // exists; the RPM is truncated to int.
        if (item != null && item.getTimestamp() != null) {
            engineSyncChecker.onRpm((int) item.getValue(), item.getTimestamp().getTime());
        }

        if (MySingleton.getInstance().getVehicleProfile() != null) {
            // rpmFlag gates the debounced engine-state check, while caching and broadcasting
            // happen either way. The previous RPM comes from posted LiveData, so it can lag if the
            // main thread has not yet handled the last post.
            if(rpmFlag)
                checkEngineState(item, lastRPMValue.getValue());
        }

        lastRPMValue.postValue(item);
        SendECMValuesListener("RPM", item, null);
    }

    @Override
    public void OnSpeed(ECMDoubleValue item) {
        if (item != null && item.getTimestamp() != null) {
            // Speed is truncated to int for the checker, so 4.9 becomes 4.
            engineSyncChecker.onSpeed((int) item.getValue());
        }
        if (MySingleton.getInstance().getVehicleProfile() != null) {
            // Passes newest, previous, two back and three back, in that order.
            checkSpeed(item, lastSpeed.getValue(), beforeSpeed, beforeSpeed2);
        }

        // Shifts after the check. Example: after readings a, b, c, d, the next reading e is
        // checked against d, c and b. A null reading is stored too and breaks the window. Because
        // lastSpeed is updated by postValue, getValue can return an older reading until the main
        // thread handles the post.
        beforeSpeed2 = beforeSpeed;
        beforeSpeed = lastSpeed.getValue();
        lastSpeed.postValue(item);

        // Track the most recent non-zero speed timestamp
        if (item != null && item.getValue() > 0) {
            // Uses the phone clock, not the reading's own timestamp.
            lastSpeedDetectedTime = System.currentTimeMillis();
            ApolloLogger.getInstance().d(TAG, "lastSpeedDetectedTime: " + lastSpeedDetectedTime + " speed: " + item.getValue());
        }
        
        SendECMValuesListener("SPEED", item, null);
    }

    @Override
    public void OnOdometer(ECMDoubleValue item) {
        // The reading is cached, saved to the vehicle profile and broadcast under ODO; the profile
        // copy is what getLastOdometerValue and recoverMovementState fall back to.
        lastOdometerValue.postValue(item);
        VehicleProfileBL.UpdateLastECMVehicleMilesVehicleProfile(item);
        SendECMValuesListener("ODO", item, null);
    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue item) {
        lastTotalEngineHoursValue.postValue(item);
        // Engine hours are only cached and broadcast under EH; nothing is persisted.
        SendECMValuesListener("EH", item, null);
    }

    public static LiveData<ECMDoubleValue> getLastSpeedObserver() {
        // The object is created only if the field is null and is otherwise returned as is. Callers
        // get whichever instance is current, and recoverMovementState clears its value but keeps it.
        if (lastSpeed == null)
            lastSpeed = new MutableLiveData<>();

        return lastSpeed;
    }

    public static LiveData<ECMDoubleValue> getLastOdometerObserver() {
        if (lastOdometerValue == null)
            lastOdometerValue = new MutableLiveData<>();

        return lastOdometerValue;
    }

    public static LiveData<ECMDoubleValue> getLastRPMObserver() {
        if (lastRPMValue == null)
            lastRPMValue = new MutableLiveData<>();

        return lastRPMValue;
    }

    public static LiveData<ECMDoubleValue> getLastTotalEngineObserver() {
        if (lastTotalEngineHoursValue == null)
            lastTotalEngineHoursValue = new MutableLiveData<>();

        return lastTotalEngineHoursValue;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns the current LiveData value, which can be null or older right after a postValue; the
     * warning is logged on every call while it is null.
     */
    public static ECMDoubleValue getLastSpeed() {
        try {
            // Add defensive null checking
            if (lastSpeed == null || lastSpeed.getValue() == null) {
                ApolloLogger.getInstance().w(TAG, "LastSpeed was null - recovered state");
                if (lastSpeed == null)
                    lastSpeed = new MutableLiveData<>();
            }
            return lastSpeed.getValue();
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error getting last speed", e);
            return null;
        }
    }

    public static ECMDoubleValue getLastOdometerValue() {
        try {
            // Add defensive null checking
            if (lastOdometerValue == null || lastOdometerValue.getValue() == null) {
                // The recovered value is set with postValue and also returned directly, because
                // getValue stays null until the main thread processes the post. A zero or negative
                // profile value is never restored.
                if (lastOdometerValue == null)
                    lastOdometerValue = new MutableLiveData<>();

                // Try to recover from the vehicle profile
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                if (vehicleProfile != null && vehicleProfile.getLastEcmVehicleMiles() != null) {
                    ECMDoubleValue recoveredValue = vehicleProfile.getLastEcmVehicleMiles();

                    // Validate the recovered value - reject zero or invalid odometer values
                    if (recoveredValue.getValue() > 0.0) {
                        lastOdometerValue.postValue(recoveredValue);
                        ApolloLogger.getInstance().w(TAG, "LastOdometer was null - recovered from vehicle profile: " + recoveredValue.getValue());
                        return recoveredValue;
                    } else {
                        ApolloLogger.getInstance().e(TAG, "LastOdometer recovery failed - vehicle profile has zero/invalid value: " + recoveredValue.getValue());
                    }
                } else {
                    ApolloLogger.getInstance().e(TAG, "LastOdometer recovery failed - vehicle profile or LastEcmVehicleMiles is null");
                }
            }
            // Returns null when nothing could be recovered, or the cached reading when one was
            // present.
            return lastOdometerValue.getValue();
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error getting last odometer", e);
            return null;
        }
    }

    public static ECMDoubleValue getLastRPMValue() {
        try {
            // Add defensive null checking
            if (lastRPMValue == null || lastRPMValue.getValue() == null) {
                // Logged on each call while no RPM is cached; an empty field is replaced but
                // nothing is recovered.
                ApolloLogger.getInstance().w(TAG, "LastRPM was null - recovered state");
                if (lastRPMValue == null)
                    lastRPMValue = new MutableLiveData<>();
            }
            return lastRPMValue.getValue();
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error getting last RPM", e);
            return null;
        }
    }

    public static ECMDoubleValue getLastTotalEngineHoursValue() {
        try {
            // Add defensive null checking
            if (lastTotalEngineHoursValue == null || lastTotalEngineHoursValue.getValue() == null) {
                // Same as RPM: nothing is recovered, so null is returned until OnTotalEngineHours
                // posts a value and the main thread handles it.
                ApolloLogger.getInstance().w(TAG, "LastTotalEngineHours was null - recovered state");
                if (lastTotalEngineHoursValue == null)
                    lastTotalEngineHoursValue = new MutableLiveData<>();
            }
            return lastTotalEngineHoursValue.getValue();
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error getting last total engine hours", e);
            return null;
        }
    }

    public static ECMStringValue getLastVINValue() {
        try {
            // Only logs when empty; nothing is recovered for the VIN.
            if (lastVINValue == null) {
                ApolloLogger.getInstance().w(TAG, "LastVIN was null - state may have been lost");
            }
            return lastVINValue;
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error getting last VIN", e);
            return null;
        }
    }

    public static void clearLastVINValue() {
        try {
            // An already empty cache is left as it is, with no log.
            if (lastVINValue != null) {
                ApolloLogger.getInstance().d(TAG, "Clearing cached VIN value: " + lastVINValue.getValue());
                lastVINValue = null;
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error clearing last VIN", e);
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".clearLastVINValue: ", e.getMessage());
        }
    }

    public static void setLastOdometerValue(ECMDoubleValue value) {
        // Posts only, without saving to the vehicle profile as OnOdometer does.
        lastOdometerValue.postValue(value);
    }

    /**
     * Detects a service restart: a vehicle profile or driver is present, but no odometer
     * value is cached and the service is not running.
     */
    private boolean detectServiceRestart() {
        try {
            MySingleton mySingleton = MySingleton.getInstance();
            VehicleProfile vehicleProfile = mySingleton.getVehicleProfile();
            Driver driver = mySingleton.getActiveDriver();
            
            // Either a profile or an active driver counts as a connection.
            boolean hasValidConnection = (vehicleProfile != null || driver != null);
            boolean lostOdometerData = (lastOdometerValue == null || lastOdometerValue.getValue() == null);
            
            // Example: profile set, no cached odometer, isRunning false gives true; once
            // StartService has run, isRunning is true and the result is false.
            return hasValidConnection && lostOdometerData && !isRunning;
            
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error detecting service restart", e);
            return true; // Assume restart on error
        }
    }

    /**
     * Resets the cached ECM values and recovers the odometer and engine state
     * from the vehicle profile.
     */
    private void recoverMovementState() {
        try {
            // Reset all in-memory variables to clean state
            lastSpeed.postValue(null);
            lastOdometerValue.postValue(null);
            lastRPMValue.postValue(null);
            lastTotalEngineHoursValue.postValue(null);
            lastVINValue = null;
            beforeSpeed = null;
            beforeSpeed2 = null;
            
            ApolloLogger.getInstance().d(TAG, "Triggering driver context validation during movement state recovery");
            // Only logs whether an active driver exists; nothing is changed.
            Driver driver = MySingleton.getInstance().getActiveDriver();
            if (driver != null) {
                ApolloLogger.getInstance().d(TAG, "Driver context confirmed during recovery: " + driver.getHosDriverId());
            } else {
                ApolloLogger.getInstance().w(TAG, "Driver context is null after recovery attempt - this may cause HOS calculation issues");
            }
            
            // Recover last odometer value from vehicle profile
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                // Posts null if the profile has no saved mileage, so detectServiceRestart would
                // still see the odometer as lost.
                lastOdometerValue.postValue(vehicleProfile.getLastEcmVehicleMiles());
                // Reloads lasEngineState so the RPM debounce starts from the last recorded
                // ignition.
                LoadLastIgnition(vehicleProfile);
                ApolloLogger.getInstance().d(TAG, "Recovered movement state - engine: " + lasEngineState + ", last ignition: " + (lastIgnition != null ? lastIgnition.getTimestamp() : "null"));
            } else {
                ApolloLogger.getInstance().w(TAG, "No vehicle profile available for movement state recovery");
            }
            
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Failed to recover movement state", e);
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".recoverMovementState: ", e.getMessage());
        }
    }
}
