package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import modelClasses.Driver;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.event.Header;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {
    private static void tryToMoveDriverToOnDuty(Driver driver, Driver coDriver, long eventInformationTimeUTC,
                                                EventInformation eventInformationProcessed) {
        ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty driver: " + (driver == null ? "null" : new Gson().toJson(driver)) + " coDriver: " + (coDriver == null ? "null" : new Gson().toJson(coDriver)));
        Event lastEventWithCurrentDriver = null;
        boolean canContinue = false;
        if (driver != null) {
            lastEventWithCurrentDriver = EventBL.GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());
            // On-duty is considered only when the driver's last active duty status counts as
            // driving at the given time.
            canContinue = isDrivingEvent(lastEventWithCurrentDriver, eventInformationTimeUTC);
            ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty canContinue: " + canContinue);
            if (canContinue && isValidToCreateOnDutyEvent(driver)) {
                ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty: Validation passed 1, creating ON duty event");
                buildOnDutyAutomatic(driver, coDriver, lastEventWithCurrentDriver,
                        EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformationProcessed);
            } else if (canContinue && !isValidToCreateOnDutyEvent(driver)) {
                ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty: Validation failed, skipping ON duty event creation");
            }
        } else {
            // With no driver, the lookup uses driver id 0. The on-duty event is built without the
            // driving and validity checks used in the branch above.
            lastEventWithCurrentDriver = EventBL.GetLastActiveDutyStatusWithDriver(0);
            ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty: Validation passed 2, creating ON duty event");
            buildOnDutyAutomatic(null, null, lastEventWithCurrentDriver,
                    EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformationProcessed);
        }

    }

    /**
     * Wall-clock milliseconds of the last idle notification. It is static, so one value is shared
     * by all drivers and co-drivers.
     */
    private static long lastIdleNotificationTime = 0;

    private static void tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile(VehicleProfile vehicleProfile,
                                                                              long eventInformationTimeUTC,
                                                                              EventInformation eventInformationProcessed) {
        if(vehicleProfile != null) {
            Event lastEventUnidentified = GetLastActiveDutyStatusChangeUnidentified(
                    vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
            if(lastEventUnidentified == null) {
                ApolloLogger.getInstance().e("EventBL", "AT-3398: EventBL#tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile() lastEventUnidentified is null");
                // Additional diagnostic logging
                ApolloLogger.getInstance().w("EventBL", "AT-3398: No unidentified event found for vehicle " +
                    vehicleProfile.getTractorNumber() + " - this could indicate driver context loss");
                // No unidentified duty status exists for this vehicle, so nothing is built.
                return;
            }
            boolean canContinue = isDrivingEvent(lastEventUnidentified, eventInformationTimeUTC);
            // The on-duty event is built only when the unidentified event is a driving one for
            // this same tractor number.
            boolean sameTracker = lastEventUnidentified.getTractorNumber().equals(vehicleProfile.getTractorNumber());
            if (canContinue && sameTracker) {
                ApolloLogger.getInstance().e("EventBL", "EventBL#tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile() calling EventBL.buildOnDutyAutomatic");
                buildOnDutyAutomatic(null, null, lastEventUnidentified,
                        EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformationProcessed);
            }
        } else {
            ApolloLogger.getInstance().d("EventBL", "vehicleProfile is null");
        }
    }

    private static boolean tryToNotifyDriverToKeepDrivingStatus(Driver driver, Driver coDriver,
                                                                long eventInformationTimeUTC,
                                                                EventInformation eventInformationProcessed) {
        ApolloLogger.getInstance().d("EventBL",
                "In tryToNotifyDriverToKeepDrivingStatus driver: " + (driver == null ? "null" : new Gson().toJson(driver)) +
                        " coDriver: " + (coDriver == null ? "null" : new Gson().toJson(coDriver)) +
                        " timestamp: " + eventInformationTimeUTC + " eventInformation: " +
                        (eventInformationProcessed == null ? "null" : new Gson().toJson(eventInformationProcessed)));

        Driver activeDriver = driver;

        // With no driver passed, the singleton's active driver is used. If that is also null, no
        // automatic event is processed.
        if (driver == null) {
            ApolloLogger.getInstance().w("EventBL", "Driver context is null during automatic event processing - attempting enterprise-grade recovery");

            // Try to recover the driver context from the active driver
            activeDriver = MySingleton.getInstance().getActiveDriver();
            if (activeDriver != null) {
                ApolloLogger.getInstance().i("EventBL", "Driver context successfully recovered: " + activeDriver.getHosDriverId() + " - " + activeDriver.getFirstName());
                // Continue with the recovered driver context instead of aborting
            } else {
                // Recovery failed: log diagnostic information
                ApolloLogger.getInstance().e("EventBL", "CRITICAL: All driver context recovery strategies failed during automatic event processing");
                ApolloLogger.getInstance().e("EventBL", "This indicates a serious state management issue that could cause false HOS violations");

                boolean hasVehicleProfile = MySingleton.getInstance().getVehicleProfile() != null;
                boolean isLoggedIn = MySingleton.getInstance().isLoggedIn();
                ApolloLogger.getInstance().e("EventBL", "Context debug - hasVehicleProfile: " + hasVehicleProfile +
                        ", isLoggedIn: " + isLoggedIn +
                        ", timestamp: " + eventInformationTimeUTC);

                Utils.SendErrorToFirebaseCrashlytics("EventBL.tryToNotifyDriverToKeepDrivingStatus - Critical driver context loss: ",
                        "Driver context null despite recovery attempts. VehicleProfile: " + hasVehicleProfile + ", LoggedIn: " + isLoggedIn);

                // Do NOT process automatic events without valid driver context
                return false;
            }

        }

        if (shouldNotifyDriverToKeepDrivingStatus(activeDriver)) {
            // A notification fires only once per stop. The stop must have a positive firstStopped
            // that is later than the last notification time, so a zero or missing firstStopped
            // never notifies.
            if (eventInformationProcessed != null && eventInformationProcessed.getFirstStopped() > 0 &&
                    eventInformationProcessed.getFirstStopped() > lastIdleNotificationTime) {

                // Notify driver about the state
                DriverBL.ShowNotificationGoToOnDuty(activeDriver);
                ApolloLogger.getInstance().d("EventBL", "Scheduling Move to On Duty");

                // Schedule a move to On Duty in 60 seconds
                ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
                // The time is recorded when the move is scheduled, so later calls for the same
                // stop fail the check above.
                lastIdleNotificationTime = System.currentTimeMillis();

                Driver finalActiveDriver = activeDriver;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // This runs 60 seconds later with the arguments captured now.
                        // tryToMoveDriverToOnDuty checks the driver's last duty status again at
                        // that time.
                        tryToMoveDriverToOnDuty(finalActiveDriver, coDriver, eventInformationTimeUTC, eventInformationProcessed);
                    }
                };

                scheduledExecutorService.schedule(task, 60, TimeUnit.SECONDS);
                // shutdown() still lets the already scheduled delayed task run by default, then
                // the thread ends. Without it, each notification would leave a live pool thread
                // behind.
                scheduledExecutorService.shutdown(); // Shutdown the scheduler after the task is scheduled
            }
            // The result depends on the original arguments, not on activeDriver. When the driver
            // came from the singleton and no co-driver was passed, this returns false even though
            // a notification was shown and a move was scheduled.
            return (driver != null || coDriver != null);
        }
        return false;
    }

    /**
     * Updates an existing DB row in place (same hosEventId) with edited DS fields.
     * Also updates the following row if provided.
     * Queues ADD_EDITED_EVENT transfers for the updated rows.
     */
    public static void updateEventInPlacePreservingIds(Event updatedEvent, Event lastEvent, Event onDutyEvent) {
        // A null lastEvent or any failure is logged and swallowed. Steps already done, such as a
        // queued transfer, stay applied.
        try {
            // Preserve IDs from existing row
            updatedEvent.setHosEventId(lastEvent.getHosEventId());
            updatedEvent.setHosHeaderId(lastEvent.getHosHeaderId());
            updatedEvent.setEventSequenceId(lastEvent.getEventSequenceId());

            // Mark edit time
            updatedEvent.setEditedTime(System.currentTimeMillis() / 1000);

            // Update the edited DS row
            UpdateEvent(updatedEvent);
            Core.TransferMotive addEditedEvent = Core.TransferMotive.ADD_EDITED_EVENT;
            AddEventToTransfer(updatedEvent, addEditedEvent.ordinal());

            // If there is a following event, update it in place and queue it
            if (onDutyEvent != null) {
                // The following event is relinked so its old status and clientData0 continue from
                // the edited event's new status and clientData1.
                onDutyEvent.setOldDriverStatus(updatedEvent.getNewDriverStatus());
                onDutyEvent.setClientData0(updatedEvent.getClientData1());
                UpdateEvent(onDutyEvent);
                AddEventToTransfer(onDutyEvent, addEditedEvent.ordinal());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.updateEventInPlacePreservingIds: ", e.getMessage());
            ApolloLogger.getInstance().e("EventBL", "Exception", e);
        }
    }

    private static void validateDutyStatusForDriver(Driver driver, boolean engineOn) {
        try {
            // Check the last active duty status event for this driver
            Event lastDutyStatus = EventBL.GetLastActiveDutyStatus(driver, engineOn);

            if (lastDutyStatus != null) {
                String currentStatus = lastDutyStatus.getNewDriverStatus();

                // A validation is scheduled only when the last status is non-driving. A null last
                // status schedules nothing.
                if (isNonDrivingStatus(currentStatus)) {
                    ApolloLogger.getInstance().i("EventBL", "Driver " + driver.getHosUserName() +
                            " is in " + currentStatus + " status when engine started, checking movement");

                    // Schedule a validation in 5 seconds, passing the engine on/off flag
                    long validationTime = (System.currentTimeMillis() / 1000) + 5;

                    ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.VALIDATE_DUTY_STATUS.ordinal(),
                            driver.getHosDriverId(), validationTime, 0, String.valueOf(engineOn ? 1 : 0), ""));

                    ApolloLogger.getInstance().i("EventBL", "Scheduled duty status validation for driver " +
                            driver.getHosUserName() + " in 5 seconds");
                }
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "Error validating duty status for driver", e);
            Utils.SendErrorToFirebaseCrashlytics("EventBL.validateDutyStatusForDriver: ", e.getMessage());
        }
    }

    /**
     * Valida que e conductor la semana anterior le haya cumplido.
     */
    public static int validateShortHaulIn7Days(Driver driver) {
        try {

            // The window runs from midnight seven days ago up to now, in seconds. For example, at
            // 15:30 on a Wednesday it starts at 00:00 on the previous Wednesday. dateTimeFrom
            // holds the later bound.
            Calendar calendar = Calendar.getInstance();
            long dateTimeFrom = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, (0 - 7));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long datetimeTo = calendar.getTimeInMillis() / 1000;

            // The earlier bound is passed first.
            List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), datetimeTo, dateTimeFrom);
            for (Event event : events) {

                // Events are checked in list order. A reset of type 2 returns 1 only if no
                // short-haul event came before it in the list.
                if (event.getResetType() == 2)
                    return 1;

                EventAdditionalData eventAdditionalData = GetEventAdditionalData(event);
                // Events without additional data cannot show short-haul use and are skipped.
                if (eventAdditionalData == null) {
                    continue;
                }
                if (eventAdditionalData.getShortHaulEnabled() == 1)
                    return 2;// Used short haul
            }

            boolean isHomeBase = isDriverCurrentlyAtHomeBase(driver);
            if (!isHomeBase)
                return 3; // Driver is not currently at the home base

            // 1 is returned when no short haul was used and the driver is at home base. It is also
            // returned after any exception.
            return 1;

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.validateShortHaulIn7Days: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return 1;
    }

    public static Event GetLastIgnOnEvent(String tractorNumber, String docPrefix, long eventStart, long eventEnd,
                                           String gmt) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnOnEvent(tractorNumber, docPrefix,
                eventStart, eventEnd, gmt);
    }

    public static Event GetAfter(int driverId, long timestamp, List<Event> events) {
        try {
            for (Event event : events) {
                // This returns the first event in list order that belongs to the driver, is
                // strictly after the timestamp, and is a duty status or allowed conditions delete.
                // It returns null when none matches.
                if (event.getHosDriverId() != driverId) continue;
                if (event.getTimestamp() <= timestamp) continue;

                 if( event.getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue() || event.getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue() )
                {
                    return event;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfter: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    public static Event GetBefore(int driverId, long timestamp) {
        try {
            // This builds a quoted, comma-separated list of the two type ordinals in the form
            // 'a','b' for the query.
            String dutyStatus = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            dutyStatus += "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEvent(driverId, "", dutyStatus, timestamp);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", ex.getMessage());
        }
        return null;
    }

    public static Event getNextToFirstPreviousDriving(List<Event> eventsToVerify, long dateTimeFrom, long dateTimeTo) {
        List<Event> list = new ArrayList<>();
        for (Event event : eventsToVerify) {
            // Both bounds are inclusive.
            if (event.getTimestamp() >= dateTimeFrom && event.getTimestamp() <= dateTimeTo)
                list.add(event);
        }
        return getNextToFirstPreviousDriving(list);
    }

    private static Event getNextToFirstPreviousDriving(List<Event> list) {
        // The scan runs backwards for the latest event of type 1 with the diagnostic code and
        // returns the event after it. If the match is the last element, the scan moves on to an
        // earlier match. Null means no match has a successor.
        for (int i = list.size() - 1; i >= 0; i--) {
            Event event = list.get(i);
            if (event.getEventType() == 1
                    && event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                if (i != list.size() - 1)
                    return list.get(i + 1);
            }
        }
        return null;
    }

    public static Event GetAfter(int driverId, long timestamp) {
        try {

            String dutyStatus = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            dutyStatus += "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEvent(driverId, dutyStatus, timestamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", ex.getMessage());
        }
        return null;
    }

    public static boolean ValidateEventInsideExemptionMode(Driver driver, long timestamp) {
        try {
            List<Event> list = GetExemptionsEventsByTimestamps(driver.getHosDriverId(), 0, 0);
            return ValidateEventInsideExemptionMode(timestamp, list);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateEventInsideExemptionMode2: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return false;
        }
    }

    /**
     * Callback for reporting progress as a percentage.
     */
    public interface ProgressUpdater {
        void onProgressUpdate(int percentage);
    }

    public static void ConfirmAddEvent(Event pastEvent, Event nextEvent) {
        if (nextEvent != null) {
            // The next event is relinked to the new event's status before the new event is
            // inserted. Both are queued as ADD_EVENT.
            nextEvent.setOldDriverStatus(pastEvent.getNewDriverStatus());
            nextEvent.setClientData0(pastEvent.getClientData1());
            EventBL.UpdateEvent(nextEvent);
            EventBL.AddEventToTransfer(nextEvent, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        EventBL.AddEvent(pastEvent);
        EventBL.AddEventToTransfer(pastEvent, Core.TransferMotive.ADD_EVENT.ordinal());
    }

    public static void SetVehicleProfileInfo(Header destination, Header source) {
        // Only the tractor, trailer and asset fields are copied. Other header fields of the
        // destination are left as they are.
        destination.setTractorNumber(source.getTractorNumber());
        destination.setTractorVin(source.getTractorVin());
        destination.setTractorPlate(source.getTractorPlate());
        destination.setTrailerNumber(source.getTrailerNumber());
        destination.setTrailerPlate(source.getTrailerPlate());
        destination.setTrailer2Number(source.getTrailer2Number());
        destination.setTrailer2Plate(source.getTrailer2Plate());
        destination.setHosAssetId(source.getHosAssetId());
    }

    /**
     * The constructor is private, so only EventBL can create this movement result.
     */
    public static class DutyStatusMovementResult {
        boolean isMoving = false;
        String source = "";
        double speed = 0.0;

        private DutyStatusMovementResult() {
            // Constructor hiding
        }
    }

}
