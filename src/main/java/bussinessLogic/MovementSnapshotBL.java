/*
 * Decides when a vehicle's movement history should trigger an automatic duty-status change, and
 * keeps that history reset and updated. A MovementProcess holds four MovementSnapshot timestamps
 * (first and last in motion, first and last stopped) plus last idle and movement locations.
 * Callers record snapshots with updateMovementSnapshot and clear them with the reset methods.
 * shouldGoToDriving and shouldGoToOnDuty compare those timestamps against the thresholds below,
 * using ECM speed data first and, for the on-duty case, GPS distance as a fallback. When a rule
 * fires, buildAutomaticEventInformation packages the current GPS fix and process state into an
 * EventInformation; otherwise null is returned.
 */
package bussinessLogic;

import android.location.Location;

import bussinessLogic.adverseConditions.AdverseConditionFactory;

import com.google.gson.Gson;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import services.ApolloLogger;
import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class MovementSnapshotBL {
    private static final String TAG = "MovementSnapshotBL";
    private static final String MOV_PROCESS = "MOV_PROCESS";

    /**
     * Seconds of continuous motion needed before a "D" event. It is not final because
     * shouldGoToDriving overwrites it from SpeedThresholdManager, so the 120 shown here holds only
     * until that first overwrite.
     */
    private static int TIME_CONSIDERED_IN_MOTION = 120; // 2 min

    /**
     * Seconds, compared both with elapsed wall-clock time since the first stopped snapshot and
     * with the gap between two GPS fix times.
     */
    private static final int TIME_CONSIDERED_STOPPED = 300;

    /**
     * Meters, matched against Location.distanceTo, which returns meters; a move of at most this
     * much still counts as stopped.
     */
    private final static int DISTANCE_CONSIDERED_STOPPED = 100; // METERS

    /**
     * Meters; used only by the in-motion distance check, which needs at least this much travel.
     */
    private final static int DISTANCE_CONSIDERED_IN_MOTION = 1600; // ~1 miles

    /**
     * Full reset: clears every snapshot and, unlike resetECMProcess, also drops the stored idle
     * and movement locations, odometers and engine hours.
     */
    public static void resetProcess(MovementProcess movementProcess) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "resetProcess");

        resetMovementSnapshot(movementProcess.getFirstInMotion());
        resetMovementSnapshot(movementProcess.getLastInMotion());
        resetMovementSnapshot(movementProcess.getFirstStopped());
        resetMovementSnapshot(movementProcess.getLastStopped());

        movementProcess.setLastIdleKnownLocation(null);
        movementProcess.setLastMovementKnownLocation(null);

        movementProcess.setECMValid(false);

        movementProcess.setLastIdleOdometer(0.0d);
        movementProcess.setLastMovementOdometer(0.0d);

        movementProcess.setLastIdleEngineHours(0.0d);
        movementProcess.setLastMovementEngineHours(0.0d);
    }

    /**
     * Partial reset that clears only the four snapshots and the ECM flag, so the last idle
     * location and the odometer and engine-hour readings survive and the GPS on-duty check can
     * still use the idle location.
     */
    public static void resetECMProcess(MovementProcess movementProcess) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "resetECMProcess");
        resetMovementSnapshot(movementProcess.getFirstInMotion());
        resetMovementSnapshot(movementProcess.getLastInMotion());
        resetMovementSnapshot(movementProcess.getFirstStopped());
        resetMovementSnapshot(movementProcess.getLastStopped());

        movementProcess.setECMValid(false);
    }

    /**
     * Zero timestamp is the "unset" marker: the ordering checks below treat a snapshot with
     * timestamp 0 as never recorded. A null snapshot is skipped rather than replaced, so the
     * process keeps its null.
     */
    private static void resetMovementSnapshot(MovementSnapshot movementSnapshot) {
        if (movementSnapshot != null) {
            ApolloLogger.getInstance().d(TAG, "Resetting MovementSnapshot with timestamp: " + movementSnapshot.getTimestamp());
            movementSnapshot.setLocation(null);
            movementSnapshot.setTimestamp(0l);
            movementSnapshot.setOdometer(0d);
            movementSnapshot.setEngineHours(0d);
        }
    }

    /**
     * Stamps the snapshot with the caller's timestamp and the latest GPS fix, which may be null;
     * odometer and engine hours are left as they were.
     */
    public static void updateMovementSnapshot(MovementSnapshot movementSnapshot, long timestamp) {
        if (movementSnapshot != null) {
            movementSnapshot.setLocation(GPSService.getLastGPSLocation());
            movementSnapshot.setTimestamp(timestamp);
        }
    }

    /**
     * Returns a "D" event only when the ECM speed source is connected, the last in-motion snapshot
     * is newer than the last stopped one, and first-to-last in-motion spans at least
     * TIME_CONSIDERED_IN_MOTION seconds. Any other case, including a null process, returns null.
     */
    public static EventInformation shouldGoToDriving(MovementProcess movementProcess) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "shouldGoToDriving movementProcess: " + (movementProcess == null ? "null" : new Gson().toJson(movementProcess)));
        if (movementProcess != null) {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            HosClient currentHosClient = MySingleton.getInstance().getHosAppClient();
            // A missing HOS client counts as the automatic ECM setting being off.
            int hosClientECMAutomaticValue = currentHosClient == null ? 0 : currentHosClient.getEcmAutomatic();
            if (activeDriver != null) {
                EventInformation eventInformation;
                // Refreshed on every call that has an active driver, before the comparison; the
                // branch without an active driver does not refresh it and uses whatever value was
                // last stored.
                TIME_CONSIDERED_IN_MOTION = SpeedThresholdManager.getTimeBeforeTransitionSeconds();
                // With a driver logged in, automatic driving needs the client's ECM-automatic flag
                // set to 1 or the Canadian rule set; without a driver the same ECM checks run with
                // no such gate.
                if (hosClientECMAutomaticValue == 1|| Utils.isRuleSetCanada()) {
                    if (ECMDataManager.getInstance().isSpeedECMConnected()) {
                        if (isLastInMotionLaterThanLastStopped(movementProcess.getLastStopped(), movementProcess.getLastInMotion())) {
                            if (isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(movementProcess.getFirstInMotion(), movementProcess.getLastInMotion())) {
                                eventInformation = MovementSnapshotBL.buildAutomaticEventInformation(movementProcess, Core.TransferMotive.ADD_EVENT_BY_ECM, "D");
                                ApolloLogger.getInstance().d("MovementSnapshotBL", "EvemtInfo 1:" +new Gson().toJson(eventInformation));
                                return eventInformation;
                            }
                        }
                    }
                }
            }
            else {
                ApolloLogger.getInstance().i(MOV_PROCESS, "Unidentified process to driving");
                EventInformation eventInformation;
                if (ECMDataManager.getInstance().isSpeedECMConnected()) {
                    if (isLastInMotionLaterThanLastStopped(movementProcess.getLastStopped(), movementProcess.getLastInMotion())) {
                        if (isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(movementProcess.getFirstInMotion(), movementProcess.getLastInMotion())) {
                            eventInformation = MovementSnapshotBL.buildAutomaticEventInformation(movementProcess, Core.TransferMotive.ADD_EVENT_BY_ECM, "D");
                            ApolloLogger.getInstance().d("MovementSnapshotBL", "EvemtInfo 2:" +new Gson().toJson(eventInformation));
                            return eventInformation;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Suppresses the on-duty change when the active driver or co-driver is on an Alaska rule set
     * with adverse conditions equal to that rule set's code and their last active duty-status
     * change is "D". Otherwise the ECM test runs first. The GPS test runs only when a Bluetooth
     * device is connected and its last reported speed is at or below the stop threshold; a missing
     * speed reading gives null.
     */
    public static EventInformation shouldGoToOnDuty(MovementProcess movementProcess) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "shouldGoToOnDuty movementProcess: " + (movementProcess == null ? "null" : new Gson().toJson(movementProcess)));
        if (movementProcess != null) {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver currentCoDriver = MySingleton.getInstance().getCoDriver();
            Event lastChange;
            if (activeDriver != null && Utils.isAlaska(activeDriver.getRuleSet()) && activeDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(activeDriver.getRuleSet())) {
                lastChange = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                if (lastChange != null && "D".equals(EventBL.GetNewDutyStatus(lastChange))) {
                    return null;
                }
            }
            if (currentCoDriver != null && Utils.isAlaska(currentCoDriver.getRuleSet()) && currentCoDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(currentCoDriver.getRuleSet())) {
                lastChange = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentCoDriver.getHosDriverId());
                if (lastChange != null && "D".equals(EventBL.GetNewDutyStatus(lastChange))) {
                    return null;
                }
            }

            EventInformation shouldGoToOnDutyByECM = MovementSnapshotBL.shouldGoToOnDutyByECM(movementProcess);
            if (shouldGoToOnDutyByECM != null) {
                return shouldGoToOnDutyByECM;
            }
            if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                double threshold = SpeedThresholdManager.getStopThresholdMPH();
                if (BluetoothService.getLastSpeed() != null && BluetoothService.getLastSpeed().getValue() <= threshold) {
                    ApolloLogger.getInstance().d(TAG, "ECM connected and speed <= threshold --> Checking with GPS for onDuty change");
                    return MovementSnapshotBL.shouldGoToOnDutyByGPS(movementProcess);
                }
            }
        }
        return null;
    }

    /**
     * Fires "ON" when the last stopped snapshot is newer than the last in-motion one and at least
     * 300 seconds have passed since the first stopped snapshot. Example: firstStopped taken
     * 360,000 ms ago gives 360 s, so the event is built; 240,000 ms ago gives 240 s and null. A
     * null process throws on the first getter and ends in the catch, returning null.
     */
    public static EventInformation shouldGoToOnDutyByECM(MovementProcess movementProcess) {
        ApolloLogger.getInstance().d(TAG, "In shouldGoToOnDutyByECM " + (movementProcess == null ? "null" : new Gson().toJson(movementProcess)));
        try {
            if (isLastStoppedLaterThanLastInMotion(movementProcess.getLastStopped(), movementProcess.getLastInMotion())) {
                // Measures from the first stopped snapshot, not the last, so the whole stop since
                // it began counts toward the threshold.
                if (isTimeBetweenLastStoppedAndNowConsideredStopped(movementProcess.getFirstStopped())) {
                    EventInformation eventInfo = MovementSnapshotBL.buildAutomaticEventInformation(movementProcess, Core.TransferMotive.ADD_EVENT_BY_ECM, "ON");
                    ApolloLogger.getInstance().d(TAG, "In shouldGoToOnDutyByECM eventInfo: " + (eventInfo != null ? new Gson().toJson(eventInfo) : "null"));
                    return eventInfo;
                } else {
                    ApolloLogger.getInstance().d(TAG, "isTimeBetweenLastStoppedAndNowConsideredStopped(movementProcess.getFirstStopped()) is false");
                }
            }
        } catch (Exception e) {
            // Only the exception message is reported; nothing propagates, so callers just see
            // null.
            Utils.SendErrorToFirebaseCrashlytics("MovementSnapshotBL.shouldGoToOnDutyByECM: ", e.getMessage());
        }
        return null;
    }

    /**
     * Requires location enabled, a current GPS fix and a stored idle location whose time is
     * non-zero. A fully reset process has a null idle location and so never fires here.
     */
    public static EventInformation shouldGoToOnDutyByGPS(MovementProcess movementProcess) {
        ApolloLogger.getInstance().d(TAG, "In shouldGoToOnDutyByGPS movementProcess: " + (movementProcess == null ? "null" : new Gson().toJson(movementProcess)));
        try {
            if (GPSService.isProviderEnabled()) {
                if (GPSService.getLastGPSLocation() != null) {
                    if (movementProcess.getLastIdleKnownLocation() != null) {
                        if (movementProcess.getLastIdleKnownLocation().getTime() != 0) {
                            ApolloLogger.getInstance().i(MOV_PROCESS, "GPS Enabled");
                            if (isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped(movementProcess.getLastIdleKnownLocation())) {
                                return buildAutomaticEventInformation(movementProcess, Core.TransferMotive.ADD_EVENT_BY_LOCATION, "ON");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MovementSnapshotBL.shouldGoToOnDutyByGPS: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * True only when the current fix is newer than the given location and at least 1600 m from it;
     * a null location or a missing fix gives false.
     */
    public static boolean isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion(Location lastKnownLocation) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion");
        if (lastKnownLocation != null) {
            Location loc = GPSService.getLastGPSLocation();
            if (loc != null) {
                if (loc.getTime() > lastKnownLocation.getTime()) {
                    ApolloLogger.getInstance().i(MOV_PROCESS, "Current location distance to last known location: " + loc.distanceTo(lastKnownLocation));
                    if (loc.distanceTo(lastKnownLocation) >= DISTANCE_CONSIDERED_IN_MOTION) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Time here is the gap between the two fixes' own times, not the wall clock. Example: idle fix
     * at 0 ms and current fix at 330,000 ms gives 330 s, which passes 300; at 80 m it returns
     * true, at 150 m false. At 250,000 ms it is false at any distance.
     */
    private static boolean isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped(Location lastKnownLocation) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped");
        if (lastKnownLocation != null) {
            Location loc = GPSService.getLastGPSLocation();
            if (loc != null) {
                if (loc.getTime() > lastKnownLocation.getTime()) {
                    // Integer division truncates, so 299,999 ms becomes 299 s and fails the 300 s
                    // test.
                    long timeStopped = (loc.getTime() - lastKnownLocation.getTime()) / 1000;
                    if (timeStopped >= TIME_CONSIDERED_STOPPED) {
                        ApolloLogger.getInstance().i(MOV_PROCESS, "Current location distance to last known location: " + loc.distanceTo(lastKnownLocation));
                        if (loc.distanceTo(lastKnownLocation) <= DISTANCE_CONSIDERED_STOPPED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Strict comparison: equal timestamps, as after a reset when both are 0, give false. A missing
     * stopped snapshot counts as older only if the in-motion one has a non-zero timestamp.
     */
    private static boolean isLastInMotionLaterThanLastStopped(MovementSnapshot lastStopped, MovementSnapshot lastInMotion) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isLastInMotionLaterThanLastStopped");
        if (lastInMotion != null) {
            if (lastStopped != null) {
                ApolloLogger.getInstance().i(MOV_PROCESS, "Last in motion later than last stopped: " + (lastInMotion.getTimestamp() > lastStopped.getTimestamp()));
                return lastInMotion.getTimestamp() > lastStopped.getTimestamp();
            } else if (lastInMotion.getTimestamp() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of the check above with the roles swapped; equal timestamps again give false, and a
     * null stopped snapshot always gives false.
     */
    private static boolean isLastStoppedLaterThanLastInMotion(MovementSnapshot lastStopped, MovementSnapshot lastInMotion) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isLastStoppedLaterThanLastInMotion");
        if (lastStopped != null) {
            if (lastInMotion != null) {
                ApolloLogger.getInstance().i(MOV_PROCESS, "lastStopped timestamp: " + lastStopped.getTimestamp() + " lastInMotion timestamp: " + lastInMotion.getTimestamp());
                return lastStopped.getTimestamp() > lastInMotion.getTimestamp();
            } else if (lastStopped.getTimestamp() > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(MovementSnapshot firstInMotion, MovementSnapshot lastInMotion) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion");
        if (lastInMotion != null) {
            if (firstInMotion != null) {
                ApolloLogger.getInstance().i(MOV_PROCESS, "Time moving: " + ((lastInMotion.getTimestamp() - firstInMotion.getTimestamp()) / 1000));
                // Division truncates to whole seconds before comparing, so 119,999 ms of motion is
                // 119 s and fails a 120 s threshold. Example: first at 1,000,000 ms and last at
                // 1,150,000 ms gives 150 s, which passes.
                return (lastInMotion.getTimestamp() - firstInMotion.getTimestamp()) / 1000 >= TIME_CONSIDERED_IN_MOTION;
            }
        }
        return false;

    }

    private static boolean isTimeBetweenLastStoppedAndNowConsideredStopped(MovementSnapshot firstStopped) {
        ApolloLogger.getInstance().i(MOV_PROCESS, "isTimeBetweenLastStoppedAndNowConsideredStopped");
        if (firstStopped != null) {
            ApolloLogger.getInstance().i(MOV_PROCESS, "Stopped time: " + ((System.currentTimeMillis() - firstStopped.getTimestamp()) / 1000) + " seconds");
            // A first-stopped timestamp of 0 makes the difference the full current epoch time in
            // seconds, which is above 300, so this returns true for such a snapshot.
            return (System.currentTimeMillis() - firstStopped.getTimestamp()) / 1000 >= TIME_CONSIDERED_STOPPED;
        }
        return false;
    }

    /**
     * Each field is filled only when its source exists; absent locations or snapshots leave the
     * EventInformation defaults in place. The pivot is the latest GPS fix at build time, recorded
     * alongside the stored idle and movement locations and the four snapshot timestamps.
     */
    private static EventInformation buildAutomaticEventInformation(MovementProcess movementProcess, Core.TransferMotive motive, String status) {
        ApolloLogger.getInstance().d(TAG, "In buildAutomaticEventInformation movementProcess: " + (movementProcess == null ? "null" : new Gson().toJson(movementProcess))
                + " motive: " + new Gson().toJson(motive) + " status: " + status);

        EventInformation eventInformation = new EventInformation();
        eventInformation.setLocationEnabled(GPSService.isProviderEnabled());
        eventInformation.setEcmConnected(ECMDataManager.getInstance().isSpeedECMConnected());

        ApolloLogger.getInstance().d(TAG, "In buildAutomaticEventInformation movementProcess: 2");
        Location location = GPSService.getLastGPSLocation();
        if (location != null) {
            eventInformation.setPivotLocationLatitude(location.getLatitude());
            eventInformation.setPivotLocationLongitude(location.getLongitude());
            eventInformation.setPivotLocationTimestamp(location.getTime());
        }

        // A null process still yields an event, with only the GPS-derived fields, status and
        // motive set.
        if (movementProcess != null) {
            location = movementProcess.getLastIdleKnownLocation();
            if (location != null) {
                eventInformation.setLastIdleLocationLatitude(location.getLatitude());
                eventInformation.setLastIdleLocationLongitude(location.getLongitude());
                eventInformation.setLastIdleLocationTimestamp(location.getTime());
            }

            location = movementProcess.getLastMovementKnownLocation();
            if (location != null) {
                eventInformation.setLastMovementLocationLatitude(location.getLatitude());
                eventInformation.setLastMovementLocationLongitude(location.getLongitude());
                eventInformation.setLastMovementLocationTimestamp(location.getTime());
            }

            MovementSnapshot snapshot = movementProcess.getFirstStopped();
            if (snapshot != null) {
                eventInformation.setFirstStopped(snapshot.getTimestamp());
            }

            snapshot = movementProcess.getLastStopped();
            if (snapshot != null) {
                eventInformation.setLastStopped(snapshot.getTimestamp());
            }

            snapshot = movementProcess.getFirstInMotion();
            if (snapshot != null) {
                eventInformation.setFirstInMotion(snapshot.getTimestamp());
            }

            snapshot = movementProcess.getLastInMotion();
            if (snapshot != null) {
                eventInformation.setLastInMotion(snapshot.getTimestamp());
            }
        }

        eventInformation.setStatus(status);
        // The motive is stored by its ordinal, so reordering the Core.TransferMotive constants
        // changes the stored values.
        eventInformation.setMotive(motive.ordinal());

        ApolloLogger.getInstance().d(TAG, "In buildAutomaticEventInformation movementProcess: Returning eventInformation: " + new Gson().toJson(eventInformation));
        return eventInformation;
    }
}
