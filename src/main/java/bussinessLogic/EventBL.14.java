package bussinessLogic;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.rulesets.EventManagerUtil;

import dataAccess.MySQLClass;
import distance.ShortHaulComplianceChecker;
import ecm.data.ECMDataManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.Schedule;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;
import org.json.JSONObject;
import services.ApolloLogger;
import services.GPSService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    // Result of checking whether the vehicle is moving, and which source reported it
    public static class DutyStatusMovementResult {
        boolean isMoving = false;
        String source = "";
        double speed = 0.0;

        private DutyStatusMovementResult() {}
    }

    private static Event createDutyStatusChangeEvent(Driver driver, long timestamp, GPSLocation location,
            double vehicleMiles, double engineHours, String oldDutyStatus, String newDutyStatus,
            EventType eventType, int eventCode, boolean skipActiveDriverDiagnostic, String note) {
        Event event = new Event();
        event.setMobileId(MySingleton.getInstance().getMobileId());
        event.setHosClientId(driver.getHosClientId());
        event.setTimestamp(timestamp);
        // Driver and co-driver ids come from the singleton, not from the driver argument. The
        // argument supplies only client, rule set, jurisdiction and exemption data.
        event.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
        event.setHosCoDriverId(MySingleton.getInstance().getCoDriver().getHosDriverId());
        SetVehicleProfileInfo(event, Boolean.TRUE);
        event.setHosRuleSetId(driver.getRuleSet());
        event.setJurisdictionCode(driver.getJurisdictionCode());
        SetLocationInfoAutomatic(event, MySingleton.getInstance().getMobileId(), location,
                Core.GPSPrecision.NORMAL.ordinal());
        event.setDistanceLastCoordinates(0);
        event.setVehicleMiles(vehicleMiles);
        event.setElapsedEngineHours(engineHours);
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setOldDriverStatus(oldDutyStatus);
        event.setNewDriverStatus(newDutyStatus);
        event.setVerifiedTime(0L);
        event.setClientData0(0);
        event.setClientData1(0);
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        event.setEventType(eventType.ordinal());
        event.setEventCode(eventCode);
        event.setDriverLocationDesc("");
        event.setDrivenMiles(0.0D);
        // The check value is taken from the fields set so far. Exemption, diagnostic and sequence
        // id are set after it, so moving a setter across this line changes the stored value.
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
        event.setExemption(Utils.isDriverUnderExemption(driver));
        // Passing null skips the active driver diagnostic.
        EventBL.CheckDiagnosticForEvent(event, driver,
                skipActiveDriverDiagnostic ? null : MySingleton.getInstance().getActiveDriver());
        // The sequence id is assigned last, after every other field.
        event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        return event;
    }

    public static void createJurisdictionEvent(Context context, int jurisdictionNumber, int vehicleProfileId, String jurisdictionCode) {

        Event event = buildJurisdictionEvent(
                jurisdictionNumber,
                EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                context.getString(R.string.text_remark_jurisdiction, String.valueOf(jurisdictionNumber)),
                System.currentTimeMillis() / 1000L,
                vehicleProfileId,
                jurisdictionCode
        );

        // The jurisdiction event may not be built. Notifications and the last jurisdiction are
        // reset either way.
        if (event != null) {
            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            AddEvent(event);
        }

        // Reset local notification status
        LocalNotificationManager.getInstance().removeNotifications(7);
        JurisdictionDataManager.getInstance().setLastJurisdiction(null);
    }

    private static void createOpenExemptionEventFromCode(int exemptionCode, Driver driver, long timestamp,
            GPSLocation location, String mobileId) {
        // Only codes above EXEMPTION_CLEAR open an exemption. Lower codes add no event.
        if (exemptionCode > EventCode.EXEMPTION_CLEAR.getCode().intValue()) {
            Event previousEvent = GetBefore(driver.getHosDriverId(), timestamp);
            // With no earlier event, a synthetic OFF stands in, so no extra OFF event is written.
            if (previousEvent == null) {
                previousEvent = new Event();
                previousEvent.setNewDriverStatus("OFF");
                previousEvent.setHosHeaderId(0);
                previousEvent.setTimestamp(timestamp);
            }
            // The driver is put off duty before the exemption starts
            if (!newStatusIsOffTime(previousEvent)) {
                Event offEvent = buildNewEvent(null, previousEvent, timestamp, "OFF", false, false,
                        Utils.getGeoLocation(), "");
                offEvent.setType(Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal());
                SetLocationInfo(offEvent, mobileId, location, "");
                EventManagerUtil.UpdateValuesForDutyStatusChange(offEvent, previousEvent, driver, new ArrayList<>(),
                        Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }
            // One second after the OFF event so the exemption sorts after it and never shares its
            // timestamp.
            addExemptionEventFromCode(exemptionCode, driver.getReasonExemption(), timestamp + 1L, location);
        }
    }

    private static void createShortHaulComplianceEvent(Driver driver, String reason, Location location) {
        try {
            Event event = new Event();
            event.setMobileId(MySingleton.getInstance().getMobileId());
            event.setHosClientId(driver.getHosClientId());
            event.setTimestamp(System.currentTimeMillis() / 1000);
            event.setHosDriverId(driver.getHosDriverId());
            event.setHosRuleSetId(driver.getRuleSet());
            event.setJurisdictionCode(driver.getJurisdictionCode());

            // Set location if available
            if (location != null) {
                event.setLatitude(String.valueOf(location.getLatitude()));
                event.setLongitude(String.valueOf(location.getLongitude()));
            }

            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setNewDriverStatus("AUDIT");
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            event.setEventType(EventType.DIAGNOSTIC.ordinal());
            event.setEventCode(EventCode.DIAGNOSTIC_LOGGED.getCode());

            JSONObject additionalData = new JSONObject();
            additionalData.put("eventType", reason);
            additionalData.put("shortHaulExemption", "16-hour");

            // Calculate distance from home base
            if (location != null && driver.getHomeBase() != null) {
                Location homeBaseLoc = new Location("homeBase");
                homeBaseLoc.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
                homeBaseLoc.setLongitude(driver.getHomeBase().getHomeBaseLongitude());
                float distance = location.distanceTo(homeBaseLoc);
                // distanceTo returns meters. For example, 16093.4 m / 1609.34 = 10 miles.
                additionalData.put("distanceFromHomeBase", distance / 1609.34f); // Convert to miles
            }

            event.setAdditionalData(additionalData.toString());

            // Queued for transfer only when the local insert returns a positive id.
            int eventId = EventBL.AddEvent(event);
            if (eventId > 0) {
                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            }

        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "createShortHaulComplianceEvent", e);
        }
    }

    public static boolean dayMustBeCertified(Integer driverId, long fromTimestamp, long toTimestamp) {
        // With no certification in the window the day must be certified. Otherwise it must only if
        // events remain to certify.
        if (GetLastNCertification(driverId.intValue(), fromTimestamp, toTimestamp) == 0) {
            return true;
        }
        return GetEventsForCertifiying(driverId, fromTimestamp, toTimestamp).size() > 0;
    }

    public static void deleteScheduleByType(List<Schedule> schedules, int scheduleType) {
        try {

            // Every schedule in the list is deleted, whatever scheduleType is. An exception stops
            // the loop, so later schedules stay.
            for (Schedule schedule : schedules) {

                ScheduleBL.DeleteSchedule(schedule.getId());
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.deleteScheduleByType: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private static DutyStatusMovementResult detectVehicleMovementForDutyStatus() {
        DutyStatusMovementResult result = new DutyStatusMovementResult();

        // Priority 1: ECM Speed
        ECMDataManager ecmManager = ECMDataManager.getInstance();
        // ECM takes priority. When the ECM is connected but reports 5 mph or less, the check still
        // falls through to GPS, so GPS alone can report movement.
        if (ecmManager.isSpeedECMConnected()) {
            double ecmSpeed = Utils.GetLastSpeed();
            if (ecmSpeed > 5.0) { // 5 mph threshold
                result.isMoving = true;
                result.source = "ECM";
                result.speed = ecmSpeed;

                ApolloLogger.getInstance().i("EventBL",
                        "Vehicle moving detected via ECM, speed: " + ecmSpeed + " mph");
                return result;
            }
        }

        // Priority 2: GPS Location Speed (fallback)
        if (GPSService.isProviderEnabled()) {
            Location gpsLocation = GPSService.getLastGPSLocation();
            // A fix without a speed value never counts as moving.
            if (gpsLocation != null && gpsLocation.hasSpeed()) {
                // Android reports speed in meters per second, so multiplying by 3600 gives meters
                // per hour, and dividing by MILES_TO_KM * 1000 (meters per mile) gives mph for the
                // 5 mph test. For example, 10 m/s is 36000 m/h, about 22 mph with 1609 meters per
                // mile.
                double gpsSpeedMph = gpsLocation.getSpeed() * 3600.0F / (Utils.MILES_TO_KM * 1000.0);

                if (gpsSpeedMph > 5.0) { // 5 mph threshold
                    result.isMoving = true;
                    result.source = "GPS";
                    result.speed = gpsSpeedMph;

                    ApolloLogger.getInstance().i("EventBL",
                            "Vehicle moving detected via GPS, speed: " + gpsSpeedMph + " mph");
                    return result;
                }
            }
        }

        // No movement detected
        result.isMoving = false;
        result.source = "None";
        return result;
    }

    public static void disableEvent(Event event) {
        disableEventByDriverId(event, event.getHosDriverId());
    }

    public static void disableEventByDriverId(Event event, int driverId) {
        // Without the all-permission flavor the event is kept locally as inactive-changed and sent
        // again, with its verified time cleared and edit time in seconds.
        if (!Utils.isFlavorAllowToUseAllPermission()) {
            event.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            event.setVerifiedTime(0L);
            event.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000L);
            UpdateEvent(event);
            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            return;
        }
        // With all permissions the event is removed locally and on the server
        DeleteEvent(event.getHosHeaderId());
        AddEventToTransfer(event, Core.TransferMotive.DELETE_EVENT_SERVER.ordinal());
    }

    public static void disableIntermediateEventsAllPermission(int driverId, long fromTimestamp, long toTimestamp) {
        // Each event is disabled under its own driver id, not the driverId argument.
        for (Event event : GetIntermediateEventsByTimestamps(driverId, fromTimestamp, toTimestamp)) {
            disableEvent(event);
        }
    }

    private static void disableShortHaulExemption(Driver driver, String reason) {
        try {
            // Disable short haul in driver object
            driver.setShortHaulEnabled(0);
            driver.setShortHaulTimestamp(0L);
            DriverBL.UpdateDriver(driver);

            // Update active driver
            MySingleton.getInstance().setActiveDriver(driver);

            // Stop short haul monitoring
            ShortHaulComplianceChecker.getInstance().stopMonitoring();

            // Reset short haul tracking in GPS service
            GPSService.resetShortHaulTracking();

            // Notify UI of status change
            Intent intent = new Intent("SHORT_HAUL_DISABLED");
            intent.putExtra("reason", reason);
            MyApplication.GetAppContext().sendBroadcast(intent);

        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "disableShortHaulExemption", e);
        }
    }

    public static void executeScheduledDutyStatusValidation(Schedule schedule) {
        try {
            // Validate schedule and driver
            if (schedule == null || schedule.getHOSDriverId() == 0) {
                return;
            }

            Driver driver = DriverBL.GetDriver(schedule.getHOSDriverId());
            if (driver == null) {
                return;
            }

            // A subject of "1" marks the schedule as a co-driver check.
            boolean isCoDriver = "1".equals(schedule.getSubject());

            Event lastDutyStatus = GetLastActiveDutyStatus(driver, isCoDriver);
            if (lastDutyStatus == null) {
                return;
            }

            String currentStatus = lastDutyStatus.getNewDriverStatus();

            // Only check if current status is NOT "Driving"
            if (!isNonDrivingStatus(currentStatus)) {
                return;
            }

            // Detect vehicle movement via ECM or GPS
            DutyStatusMovementResult movementResult = detectVehicleMovementForDutyStatus();

            if (movementResult.isMoving) {
                ApolloLogger.getInstance().i("EventBL",
                        "Vehicle is moving in " + currentStatus + " status for " + driver.getHosUserName() +
                                ", transitioning to Driving (source: " + movementResult.source + ")");

                // Transition to Driving status
                transitionToDrivingFromStatus(driver, currentStatus, isCoDriver, movementResult.source, "ENGINE_START_VALIDATION");

            } else {
                ApolloLogger.getInstance().i("EventBL",
                        "Vehicle is not moving, keeping " + currentStatus + " status for " + driver.getHosUserName());
            }

        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL",
                    "Error executing scheduled duty status validation", e);
            Utils.SendErrorToFirebaseCrashlytics("EventBL.executeScheduledDutyStatusValidation: ", e.getMessage());
        }
    }

    public static Event existDeferralEventByCodeAndRuleSet(int driverId, long fromTimestamp, long toTimestamp,
            String eventCodes, List<Integer> ruleSetIds) {
        try {
            // Filters are passed as quoted lists. Deferral type uses its code while status uses
            // the ordinal.
            String eventTypes = "'" + EventType.DEFERRAL.getCode() + "'";
            String eventStatuses = "'" + EventStatus.ACTIVE.ordinal() + "'";
            // DESC order means the first match is the latest active deferral in the window.
            for (Event event : MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetEvents(driverId, "", fromTimestamp, toTimestamp, eventStatuses, null, eventTypes, eventCodes,
                            null, null, "DESC", -1)) {
                // An empty ruleSetIds list always yields null.
                for (Integer ruleSetId : ruleSetIds) {
                    if (ruleSetId.equals(event.getHosRuleSetId())) {
                        return event;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return null;
    }

    public static Event existDeferralEventForCanada(int driverId, long fromTimestamp, long toTimestamp) {
        try {
            String eventTypes = "'" + EventType.DEFERRAL.getCode() + "'";
            String eventStatuses = "'" + EventStatus.ACTIVE.ordinal() + "'";
            for (Event event : MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetEvents(driverId, "", fromTimestamp, toTimestamp, eventStatuses, null, eventTypes, null,
                            null, null, "DESC", -1)) {
                if (Utils.isCanadaOnly(event.getHosRuleSetId())) {
                    return event;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return null;
    }

    private static Event existEventInList(Event event, List<Event> events) {
        if (events == null) {
            ApolloLogger.getInstance().d("EventBL", "events in existEventInList are null.");
            return null;
        }
        for (Event candidate : events) {
            // Matching ignores code and status. Type, timestamp, driver, mobile id and sequence id
            // must all be equal.
            if (candidate.getEventType() == event.getEventType() && candidate.getTimestamp() == event.getTimestamp()
                    && candidate.getHosDriverId() == event.getHosDriverId()
                    && candidate.getMobileId().equals(event.getMobileId())
                    && candidate.getEventSequenceId() == event.getEventSequenceId()) {
                return candidate;
            }
        }
        ApolloLogger.getInstance().d("EventBL", "row value: null");
        return null;
    }

    public static Event findEventOfShitReset(DriverAcum acum, List<Event> events) {
        // Only an active duty status or allowed-conditions event whose timestamp equals the shift
        // start exactly qualifies. The first one in list order wins.
        for (Event event : events) {
            if (event.getEventStatus() == EventStatus.ACTIVE.ordinal()
                    && (event.getEventType() == EventType.DUTY_STATUS.ordinal()
                    || event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())
                    && event.getTimestamp() == acum.getShiftStartTimestamp()) {
                return event;
            }
        }
        return null;
    }

    private static Event getBeforeEvent(int driverId, long tstamp) {
        Event event = GetBefore(driverId, tstamp);

        // With nothing earlier the driver is taken as OFF. The default event has no header id or
        // timestamp.
        if (event == null) {
            event = new Event();
            event.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
        }

        return event;
    }

    public static List<Long> getDatesForCertifying(DriverAcum acum, Driver driver) {
        List<Long> dates = new ArrayList<>();
        Header firstEvent = getFirstEvent(driver.getHosDriverId());
        // A first event timestamp of 1000 or less is treated as no first event, and the cycle
        // start comes from the accumulator instead.
        long cycleStart = firstEvent != null && firstEvent.getTimestamp() > 1000L
                ? EventManagerUtil.GetStartingCycleTimestamp(driver, firstEvent.getTimestamp())
                : EventManagerUtil.GetDaysCycleTimestamp(acum, driver.getRuleSet());
        Date startDate = new Date(cycleStart * 1000L);
        Date day = new Date(cycleStart * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Date now = Calendar.getInstance().getTime();
        // Never go back further than 84 days (7257600 seconds) before the current cycle start
        if (Math.abs(now.getTime() / 1000L - day.getTime() / 1000L) > 7257600L) {
            // The limited start counts back from the cycle start of now, not from the first event.
            long limitedStart = EventManagerUtil.GetStartingCycleTimestamp(driver, now.getTime() / 1000L) - 7257600L;
            day = new Date(limitedStart * 1000L);
            calendar.setTime(day);
        }
        // The current day is included. Each day is checked over [day, next day) with calendar-day
        // steps in the device zone.
        while (day.getTime() <= now.getTime()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date nextDay = calendar.getTime();
            if (dayMustBeCertified(driver.getHosDriverId(), day.getTime() / 1000L, nextDay.getTime() / 1000L)) {
                dates.add(Long.valueOf(day.getTime() / 1000L));
            }
            day = nextDay;
        }
        return dates;
    }

    public static List<Long> getDatesForLogbookRecapOld(DriverAcum acum, Driver driver) {
        List<Long> dates = new ArrayList<>();
        long cycleStart = EventManagerUtil.GetDaysCycleTimestamp(acum, driver.getRuleSet());
        Date startDate = new Date(cycleStart * 1000L);
        Date day = new Date(cycleStart * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Date now = Calendar.getInstance().getTime();
        while (day.getTime() <= now.getTime()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date nextDay = calendar.getTime();
            dates.add(Long.valueOf(day.getTime() / 1000L));
            day = nextDay;
        }
        return dates;
    }

    public static List<Long> getDatesForLogs(Driver driver) {
        List<Long> dates = new ArrayList<>();
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        // One less than the cycle length so today is included. For example, an 8-day cycle starts
        // 7 days back at midnight in the driver's zone and yields 8 dates.
        int daysBack = EventManagerUtil.getDaysCycle(driver.getRuleSet()) - 1;
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // Today's midnight is before now, so today is always listed.
        while (day.before(now)) {
            dates.add(Long.valueOf(day.getTimeInMillis() / 1000L));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    public static Event getEarlierIgnitionByCMV(CMV cmv, long toTimestamp) {
        List<Event> ignitions = GetIgnitionsByTimestamps(-1, 0L, toTimestamp);
        Event fallbackEvent = null;
        // Scanned from the end of the list. A code 1 match returns at once. The first code 3 match
        // seen is kept only as a fallback.
        for (int i = ignitions.size() - 1; i >= 0; i--) {
            Event ignition = ignitions.get(i);
            if (ignition.getEventType() == EventType.ENGINE_ON_OFF.ordinal()
                    && isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), ignition.getTractorNumber(),
                    ignition.getTractorVin())) {
                if (ignition.getEventCode() == 1) {
                    return ignition;
                }
                if (ignition.getEventCode() == 3 && fallbackEvent == null) {
                    fallbackEvent = ignition;
                }
            }
        }
        return fallbackEvent;
    }

    public static List<Event> getEventsCollectedFromTime(long fromTimestamp, long toTimestamp, int driverId) {
        List<Event> events = new ArrayList<>();
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetEvents(driverId, "", fromTimestamp, toTimestamp, null, null, null, null, null, null, "asc", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            // On failure an empty list is returned, never null.
            return events;
        }
    }

    public static Event getFinalEventOfDay(Event event, long dayStart, long dayEnd, List<Event> events) {
        // When the event is not in the list, indexOf gives -1. An empty list then returns the
        // event, and otherwise the first element's timestamp decides.
        int index = events.indexOf(event);
        if (index == events.size() - 1) {
            return event;
        }
        // The event closes the day when the next one starts after the day ends
        if (index < events.size() - 1 && events.get(index + 1).getTimestamp() > dayEnd) {
            return event;
        }
        return null;
    }

    public static Event getFirstEvent(int driverId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).getFirstEvent(driverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.getFirstEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return null;
        }
    }

    private static Event getFirstIgnitionOnPreviousFirstDuty(CMV cmv, List<Event> events, Event ignitionOn) {
        if (ignitionOn == null) {
            return null;
        }
        for (Event event : events) {
            // Event types at or after CERTIFICATION and other vehicles are skipped. The first
            // remaining event decides, and the ignition is dropped if it is later than that event.
            if (event.getEventType() >= EventType.CERTIFICATION.ordinal()
                    || !isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), event.getTractorNumber(),
                    event.getTractorVin())) {
                continue;
            }
            if (ignitionOn.getTimestamp() > event.getTimestamp()) {
                return null;
            }
            break;
        }
        // With no relevant event to compare against, the ignition is kept.
        return ignitionOn;
    }

    private static Event getFirstIgnitionOnPreviousUnidentifiedEvent(CMV cmv, List<Event> events) {
        for (Event event : events) {
            if (!isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), event.getTractorNumber(),
                    event.getTractorVin())) {
                continue;
            }
            if (event.getEventType() == EventType.ENGINE_ON_OFF.ordinal() && event.getEventCode() == 1) {
                return event;
            }
            // Stop at the first unidentified driver duty status
            if (event.getEventType() == EventType.DUTY_STATUS.ordinal() && event.getHosDriverId() == 0) {
                break;
            }
        }
        return null;
    }

    public static Event getIgnitionOnBeforeEvents(CMV cmv, List<Event> events, List<Event> dutyEvents) {
        Event firstIgnitionOnPreviousUnidentifiedEvent = getFirstIgnitionOnPreviousUnidentifiedEvent(cmv, events);
        if (firstIgnitionOnPreviousUnidentifiedEvent != null) {
            return getFirstIgnitionOnPreviousFirstDuty(cmv, dutyEvents, firstIgnitionOnPreviousUnidentifiedEvent);
        }
        return null;
    }

    public static Event getNextEventFromList(List<Event> events, long timestamp) {
        // The first event in list order strictly after the timestamp. For "next" to hold, the list
        // must be ascending.
        for (Event event : events) {
            if (event.getTimestamp() > timestamp) {
                return event;
            }
        }
        return null;
    }

    public static Event getNextToFirstPreviousDriving(int driverId, long from, long to) {
        List<Event> listOfEventBetween = EventBL.GetEventsByTimestamps(driverId, from, to);
        return getNextToFirstPreviousDriving(listOfEventBetween);
    }
}
