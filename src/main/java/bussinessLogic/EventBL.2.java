package bussinessLogic;
import android.content.Context;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.HosClient;
import modelClasses.PointLogbook;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.StatusBroadcastUtils;
import utils.Utils;

public class EventBL {

    /**
     * Fills a missing HOS client id, then records a missing-data diagnostic for an active,
     * non-certification event, or re-checks whether an open one can be cleared. All failures after
     * the client-id step are caught and logged.
     */
    public static void CheckDiagnosticForEvent(Event item, Driver driver, Driver coDriver) {
        ApolloLogger.getInstance().d("EventBL", "Inside CheckDiagnosticForEvent item: " + new Gson().toJson(item));
        // Falls back to the first stored HOS client when the app client is unset. If neither
        // exists, the id stays 0.
        if (item != null && item.getHosClientId() == 0) {
            if (MySingleton.getInstance().getHosAppClient() != null) {
                ApolloLogger.getInstance().d("EventBL", "Set item to the HOSClient value 1 : " + MySingleton.getInstance().getHosAppClient().getHosClientId());
                item.setHosClientId(MySingleton.getInstance().getHosAppClient().getHosClientId());
            } else if (HosClientBL.GetHosClients() != null && HosClientBL.GetHosClients().size() > 0) {
                ApolloLogger.getInstance().d("EventBL", "Set item to the HOSClient value 2 : " + ((HosClient) HosClientBL.GetHosClients().get(0)).getHosClientId());
                item.setHosClientId(((HosClient) HosClientBL.GetHosClients().get(0)).getHosClientId());
            }
        }
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null
                    && item.getEventStatus() == EventStatus.ACTIVE.ordinal() && item.getEventType() != EventType.CERTIFICATION.ordinal()) {
                ApolloLogger.getInstance().d("EventBL", "Inside CheckDiagnosticForEvent item.getEventStatus() == EventStatus.ACTIVE.ordinal() && item.getEventType() != EventType.CERTIFICATION.ordinal()");
                // The diagnostic code is passed already wrapped in single quotes.
                Event lastDiag = GetLastMalFunctionDiagnostic(item.getMobileId(), "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                boolean isDutyStatus = item.getEventType() == EventType.DUTY_STATUS.ordinal() || item.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal();
                ApolloLogger.getInstance().d("EventBL", "Utils.GetLastSpeed(): " + Utils.GetLastSpeed() + " isDutyStatus: " + isDutyStatus + " (driver == null || driver.getExemption() == 0): " + (driver == null || driver.getExemption() == 0) + " Utils.isMissingData(item): " + Utils.isMissingData(item) + " lastDiag: " + new Gson().toJson(lastDiag));

                // For a Canadian driver a duty status change is checked regardless of the current speed
                boolean isCanadianRuleSet = (driver != null && Utils.isCanada(driver.getRuleSet()));
                boolean isDrivingLikeEvent = isDutyStatus;
                boolean isDutyStatusChange = item.getEventType() == EventType.DUTY_STATUS.ordinal();
                // True only for a DUTY_STATUS event of a driver on a Canadian rule set.
                // ALLOWED_CONDITIONS events still need a valid speed at or above the threshold.
                boolean requiresTransferAtRest = isCanadianRuleSet && isDrivingLikeEvent && isDutyStatusChange;

                double lastSpeed = Utils.GetLastSpeed();
                double drivingThreshold = SpeedThresholdManager.getDrivingThresholdMPH();
                boolean hasValidSpeed = SpeedThresholdManager.isValidSpeed(lastSpeed);
                boolean diagnosticAdded = false;
                // A new diagnostic is only recorded when none is open: there is no previous one,
                // or the last one was cleared. This keeps repeated events from stacking
                // duplicates. Exempt drivers never trigger it.
                if (((hasValidSpeed && lastSpeed >= drivingThreshold) || requiresTransferAtRest) && isDutyStatus && (driver == null || driver.getExemption() == 0) && Utils.isMissingData(item) &&
                        (lastDiag == null || lastDiag.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode())) {
                    String canadianNote = requiresTransferAtRest ? " for Canadian duty status change" : "";
                    ApolloLogger.getInstance().d("EventBL", "Inside CheckDiagnosticForEvent fired MISSING_REQUIRED_DATA_ELEMENTS_DATA_DIAGNOSTIC" + canadianNote);
                    Event diag = new Event();
                    diag.setMobileId(item.getMobileId());
                    diag.setHosClientId(item.getHosClientId());
                    // Uses the triggering event's timestamp, so the diagnostic sits at the same
                    // moment in the log.
                    diag.setTimestamp(item.getTimestamp());
                    diag.setHosDriverId(item.getHosDriverId());
                    diag.setHosCoDriverId(item.getHosCoDriverId());
                    diag.setHosRuleSetId(item.getHosRuleSetId());
                    diag.setJurisdictionCode(item.getJurisdictionCode());
                    SetVehicleProfileInfo(diag, item);
                    diag.setCity("");
                    diag.setState("");
                    diag.setLatitude("");
                    diag.setLongitude("");
                    diag.setDistanceLastCoordinates(0);
                    diag.setVehicleMiles(item.getVehicleMiles());
                    diag.setElapsedEngineHours(item.getElapsedEngineHours());
                    VehicleProfile vr = MySingleton.getInstance().getVehicleProfile();
                    if (vr != null) {
                        diag.setOffsetVehicleMiles(vr.getOffsetVehicleMile());
                        diag.setVisualVehicleMiles(vr.getVisualVehicleMile());
                    }
                    diag.setType(Core.HeaderType.EVENT.ordinal());
                    diag.setOldDriverStatus("");
                    diag.setNewDriverStatus("DIAG");
                    diag.setVerifiedTime(0);
                    diag.setClientData0(0);
                    diag.setClientData1(0);
                    diag.setEventSequenceId(EventBL.GetEventSequenceId(item.getMobileId()));
                    diag.setEventStatus(EventStatus.ACTIVE.ordinal());
                    diag.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    diag.setEventType(EventType.DIAGNOSTIC.ordinal());
                    diag.setEventCode(3);
                    diag.setDriverLocationDesc("");
                    diag.setDrivenMiles(0);
                    diag.setDiagnosticIndicator(0);
                    diag.setMalFunctionIndicator(0);
                    diag.setMalFunctionDiagnosticCode(Core.DiagnosticCode.MISSING_DATA.getCode());
                    // Computed after the fields above are set. Changing any of them afterwards
                    // leaves the stored value out of step.
                    diag.setDataCheckValue(Utils.CalculateDataCheckValue(diag, driver));
                    diag.setExemption(item.getExemption());
                    long id = AddEvent(diag);
                    // The broadcast, transfer and schedule happen only when the insert returned a
                    // positive id.
                    if (id > 0) {
                        StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("missingRequiredDataElementsDataDiagnostic", true);
                        AddEventToTransfer(diag, Core.TransferMotive.ADD_EVENT.ordinal());

                        List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal());
                        // Only one positioning-malfunction schedule exists at a time.
                        if (schedules == null || schedules.size() == 0) {
                            // Due 60 seconds after the event, e.g. an event at 1000 schedules
                            // 1060.
                            Schedule newSchedule = new Schedule(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal(), 0, item.getTimestamp() + 60, 0L , "", "");
                            ScheduleBL.AddSchedule(newSchedule);
                        }
                        diagnosticAdded = true;
                    }
                }
                // Skipped when a diagnostic was just added, so a fresh diagnostic is never
                // re-checked in the same call.
                if (lastDiag != null && lastDiag.getEventCode() == 3 && !diagnosticAdded) {
                    // re-check the diagnostic only when no event since the last one is still missing data
                    List<Event> events = GetEventsByTimestamps(driver != null ? driver.getHosDriverId() : 0, lastDiag.getTimestamp(), 0);
                    // With no events since the diagnostic, it stays open.
                    if (events.isEmpty())
                        return;
                    if (item.getEventType() == EventType.DUTY_STATUS.ordinal() || item.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())
                        events.add(item);
                    for (Event event : events)
                        if (Utils.isMissingData(event)) {
                            return;
                        }
                    // Reached only when every event since the last diagnostic has its data.
                    checkMissingDataDiagnostic();
                }
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e("EventBL", "Exception", ex);
        }
    }

    /**
     * Requires an active driver. Order matters: the diagnostic check runs before the new event is
     * stored, and the following record is patched before the insert.
     */
    public static void ConfirmAddEvent(Event newRecord) {
        Driver driver = MySingleton.getInstance().getActiveDriver();

        CheckDiagnosticForEvent(newRecord, driver, MySingleton.getInstance().getCoDriver());
        //Set the old driver status and the clientData0 to the record that was immediately after, when a new event was add in an specific time.
        Event beforeRecord = GetAfter(driver.getHosDriverId(), newRecord.getTimestamp());
        if (beforeRecord != null) {
            beforeRecord.setOldDriverStatus(newRecord.getNewDriverStatus());
            beforeRecord.setClientData0(newRecord.getClientData1());
            UpdateEvent(beforeRecord);
            // Sent as an edited event, unlike ConfirmAddEventOld, which sends the patched record
            // as ADD_EVENT.
            AddEventToTransfer(beforeRecord, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }

        AddEvent(newRecord);
        AddEventToTransfer(newRecord, Core.TransferMotive.ADD_EVENT.ordinal());
    }

    /**
     * THIS IS THE OLD WAY TO ADD AN EVENT
     */
    public static void ConfirmAddEventOld(Event newRecord, Event beforeRecord) {
        //Set the old driver status and the clientData0 to the record that was immediately after, when a new event was add in an specific time.
        if (beforeRecord != null) {
            beforeRecord.setOldDriverStatus(newRecord.getNewDriverStatus());
            beforeRecord.setClientData0(newRecord.getClientData1());
            UpdateEvent(beforeRecord);
            AddEventToTransfer(beforeRecord, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        AddEvent(newRecord);
        AddEventToTransfer(newRecord, Core.TransferMotive.ADD_EVENT.ordinal());
    }

    public static void CreateChangeJurisdiction(DriverConfig driverconfig, String remark) {
        // The jurisdiction event is registered only when the old or the new rule set is Canadian
        try {
            if (Utils.isCanada(driverconfig.getOldRuleSet()) || Utils.isCanada(driverconfig.getNewRuleSet())) {
                // Timestamp is the current time in seconds.
                Event newRecord = EventBL.buildJurisdictionEvent(
                        driverconfig.getNewJurisdiction(),
                        EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
                        MyApplication.GetAppContext().getString(R.string.text_remark_jurisdiction,
                                String.valueOf(driverconfig.getNewJurisdiction())),
                        System.currentTimeMillis() / 1000,
                        driverconfig.getNewRuleSet(),
                        remark
                );
                if (newRecord != null) {
                    // The transfer is queued before the event is stored.
                    AddEventToTransfer(newRecord, Core.TransferMotive.ADD_EVENT.ordinal());
                    AddEvent(newRecord);
                }
                // The notification and cached jurisdiction are cleared even when no event was
                // built.
                LocalNotificationManager.getInstance().removeNotifications(7);
                JurisdictionDataManager.getInstance().setLastJurisdiction(null);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateChangeCycleAndJurisdiction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static PointLogbook CreatePointLogbookFromEvent(Event event, Driver driver, Context c, long beginDate, long endDate, float widthActivity, float middleY1) {
        // Driver must be non-null, since this line is outside the try.
        PointLogbook p = new PointLogbook(c, driver.getHosDriverId(), event.getHosCoDriverId());
        // Any failure below is swallowed and the point is returned partly filled.
        try {
            float x = GetXFromTimestamp(event.getTimestamp(), beginDate, widthActivity);
            float m1 = p.getNewMiddleYFromEventCode(middleY1, event.getEventCode(), event.getEventType(), event.getClientData1(), driver, event);
            p.setCoordinates(new Coordinates(x, m1));
            p.setMotionAction(0);
            p.setEventType(event.getEventType());
            p.setEventCode(event.getEventCode());
            p.setEventOrigin(event.getEventOrigin());
            p.setEventStatus(event.getEventStatus());
            p.setEventName(event.getNewDriverStatus());
            p.setMiddleY(m1);
            p.setTimestamp(event.getTimestamp());
            p.setHosHeaderId(event.getHosHeaderId());
            p.setIsMiddlePoint(false);
            p.setRemark(event.getRemark());
            p.setLocation(event.getLocation());
            p.setDurationTime(event.getDurationTime());
        } catch (Exception ex) {

        }
        return p;
    }

    public static void DeleteAllEvents() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllEvents();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteAllEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void DeleteDriverEvents(int hosDriverId) {
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDelete(hosDriverId);
        for (Event event : events) {
            // The header is deleted only when the event delete removed rows. DeleteEvent returns 0
            // on failure, so the header is kept then.
            int rowsAffected = DeleteEvent(event.getHosHeaderId());
            if (rowsAffected > 0) {
                 HeaderBL.DeleteHeader(event.getHosHeaderId());
            }
        }
    }

    public static void DeleteDriverEventsInLogin() {
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDeleteInLogin();
        for (Event event : events) {
           int rowsAffected =  DeleteEvent(event.getHosHeaderId());
           if (rowsAffected > 0) {
                HeaderBL.DeleteHeader(event.getHosHeaderId());
            }
        }
    }

    public static void DeleteELDEventsInLogin(){
        long todayTimestamp;
        Calendar today;
        today = Calendar.getInstance();
        today.add(Calendar.DATE, -15);
        // Cutoff is 15 days before now, in seconds.
        todayTimestamp = today.getTimeInMillis()/1000;
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).getELDEventsToDeleteInLogin(todayTimestamp);
        for (Event event : events) {
            int rowsAffected =  DeleteEvent(event.getHosHeaderId());
            if (rowsAffected > 0) {
                HeaderBL.DeleteHeader(event.getHosHeaderId());
            }
        }


    }


    private static int DeleteEvent(int hosHeaderId) {
        int rowsAffected = 0;
        try {
            rowsAffected = MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteEvent(hosHeaderId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        // 0 when the delete threw.
        return rowsAffected;
    }

    public static void DeleteEventByHosHeaderId(int hosHeaderId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteEventByHosHeaderId(hosHeaderId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteEventByHosHeaderId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void DeleteEventsAndHeaders(int hosDriverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDriverEventsAndHeaders(hosDriverId);
        } catch (Exception e) {
            // Failures are reported but not logged locally.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteEventsAndHeaders: ", e.getMessage());
        }
    }

    /**
     * Deletes unidentified driving period records older than the retention
     * period for the specified rule set.
     *
     * Canadian rule sets use 14 days; other rule sets use the cycle length
     * given by EventManagerUtil.getDaysCycle().
     */
    public static void DeleteUnidentifiedEventsOlderThanRuleSetRegulations(int ruleSetId) {
        try {
            long daysToKeep;

            if (Utils.isCanada(ruleSetId)) {
                daysToKeep = 14;
            } else {
                daysToKeep = EventManagerUtil.getDaysCycle(ruleSetId);
            }

            long currentTimestamp = System.currentTimeMillis() / 1000;
            // Seconds per day is 86,400, so 14 days gives a cutoff 1,209,600 seconds back.
            long cutoffTimestamp = currentTimestamp - (daysToKeep * 24 * 60 * 60);

            DateFormat dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.SHORT,
                    Locale.getDefault());
            // Converted back to milliseconds for Date. The string is only used in the log line.
            String cutoffDateStr = dateFormat.format(new Date(cutoffTimestamp * 1000));

            ApolloLogger.getInstance().i("EventBL",
                    "Deleting unidentified driving records older than " + daysToKeep
                    + " days (Rule Set: " + ruleSetId + ")."
                    + " Timestamp cutoff: " + cutoffTimestamp
                    + " (" + cutoffDateStr + ")");

            MySQLClass.getInstance(MyApplication.GetAppContext())
                    .DeleteUnidentifiedEventsOlderThanTimestamp(cutoffTimestamp);

        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL",
                    "Exception while deleting old unidentified events", e);
        }
    }

    /**
     * True only when both rule sets are Canadian and differ. A null existing event gives false.
     */
    public static boolean DriverChangeCycle(Driver driver, Event existingEvent) {
        boolean changeCycle = false;
        try {
            if (existingEvent != null) {
                if (existingEvent.getHosRuleSetId() != driver.getRuleSet() && Utils.isCanada(existingEvent.getHosRuleSetId()) && Utils.isCanada(driver.getRuleSet()))
                    changeCycle = true;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DriverChangeCycle: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return changeCycle;
    }

    /**
     * Walks the events since beforeReset from the end of the list. Returns true if any event after
     * the most recent reset of type 1 or 2 had short haul enabled.
     */
    public static boolean DriverUsedShortHaul(Driver driver, long beforeReset) {
        boolean enabled = false;
        try {
            if (driver != null) {
                List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), beforeReset, System.currentTimeMillis() / 1000);
                for (int i = events.size() - 1; i >= 0; i--) {
                    Event event = events.get(i);
                    int resetType = event.getResetType();
                    // stop looking back at the last reset
                    if (resetType == 1 || resetType == 2) {
                        break;
                    }
                    EventAdditionalData eaditionalData = GetEventAdditionalData(event);
                    if (eaditionalData != null && eaditionalData.getShortHaulEnabled() == 1) {
                        enabled = true;
                        break;
                    } else
                        enabled = false;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.EnabledShortHaulInDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return enabled;
    }

    public static List<Event> DumpAllEvents(int hosDriverId, String mobileid) {
        List<Event> events = null;
        try{
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).DumpAllEvents(hosDriverId, mobileid);
        }catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", ex.getMessage());
        }
        // Null when the query failed.
        return events;
    }

    /**
     * Apply the editing changes previously requested
     */
    @SuppressWarnings("null")
    public static void EditEventCarrierEdit(Event newEvent, Event oldEvent, Event editedEvent, List<Event> listOfEvents) {

        // Used only for the data check values below.
        Driver driver = MySingleton.getInstance().getActiveDriver();

        // With this flavor, edits into or out of D first disable the events lying between the old
        // and new times.
        if (Utils.isFlavorAllowToUseAllPermission()) {
            if ("D".equals(newEvent.getNewDriverStatus())) {
                Event after = GetAfter(newEvent.getHosDriverId(), newEvent.getTimestamp());
                if (after != null) {
                    if (!oldEvent.getNewDriverStatus().equals(newEvent.getNewDriverStatus())) {
                        disableIntermediateEventsAllPermission(newEvent.getHosDriverId(), newEvent.getTimestamp(), after.getTimestamp());
                    } else {
                        if(newEvent.getTimestamp() < oldEvent.getTimestamp()) {
                            disableIntermediateEventsAllPermission(newEvent.getHosDriverId(), newEvent.getTimestamp(), oldEvent.getTimestamp());
                        }
                    }
                }
            } else {
                if(newEvent.getTimestamp() > oldEvent.getTimestamp()) {
                    if (editedEvent != null && "D".equals(editedEvent.getNewDriverStatus()))
                        disableIntermediateEventsAllPermission(newEvent.getHosDriverId(), oldEvent.getTimestamp(), newEvent.getTimestamp());
                }
            }
        }

        Calendar now = Calendar.getInstance();
        // The record passed as newEvent is retired: it is marked inactive-changed with the edit
        // time in seconds.
        newEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
        newEvent.setEditedTime(now.getTimeInMillis() / 1000);
        UpdateEvent(newEvent);

        // listOfEvents must be non-null and mutable; it collects every record touched by the edit.
        listOfEvents.add(newEvent);

        // oldEvent takes its old status and clientData0 from the preceding edited event when one
        // is given.
        if (editedEvent != null) {
            oldEvent.setOldDriverStatus(editedEvent.getNewDriverStatus());
            oldEvent.setClientData0(editedEvent.getClientData1());
        }

        // Looks up the record following oldEvent's time, not newEvent's.
        Event after = GetAfter(newEvent.getHosDriverId(), oldEvent.getTimestamp());
        if(after != null && GetNewDutyStatus(after).equals(GetNewDutyStatus(oldEvent))) {
            // the next event has the same duty status, so it is disabled
            after.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            after.setEditedTime( now.getTimeInMillis() / 1000);
            UpdateEvent(after);
            listOfEvents.add(after);
        } else
        if(after != null && !GetNewDutyStatus(editedEvent).equals(GetNewDutyStatus(oldEvent))) {
            after.setOldDriverStatus(oldEvent.getNewDriverStatus());
            after.setClientData0(oldEvent.getClientData1());
            UpdateEvent(after);
            listOfEvents.add(after);
        }
        if (isEventDrivingAutomatic(newEvent)) {
            // keep an inactive copy of the old event before it takes the new event's origin
            Event clone = (Event) oldEvent.clone();
            // Id reset so the copy is not saved under oldEvent's id.
            clone.setHosEventId(0);
            clone.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            clone.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
            clone.setEditedTime( oldEvent.getEditedTime());
            // The copy and the reactivated oldEvent each get a fresh sequence id from this
            // device's mobile id.
            clone.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            clone.setDataCheckValue(Utils.CalculateDataCheckValue(clone, driver));
            clone.setAdditionalData(newEvent.getAdditionalData());
            clone.setRemark("");
            listOfEvents.add(clone);
            AddEvent(clone);
            oldEvent.setEventOrigin(newEvent.getEventOrigin());
        }
        // oldEvent becomes the active record carrying the edit.
        oldEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
        oldEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        oldEvent.setDataCheckValue(Utils.CalculateDataCheckValue(oldEvent, driver));
        oldEvent.setAdditionalData(newEvent.getAdditionalData());
        oldEvent.setEditedTime(0L);

        UpdateEvent(oldEvent);
        listOfEvents.add(oldEvent);
    }

}
