package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import modelClasses.CMV;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.ListEventInDay;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventCode;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * Lists the other vehicles this driver's events used. It keeps only events with a nonempty
     * tractor number and VIN, a vehicle different from the profile, no duplicate in the list, and
     * an event type from 1 to 3. The profile vehicle is always appended last.
     */
    public static List<CMV> GetCMVs(int driverId, List<Event> lstEvents, VehicleProfile vehicleProfile) {
        List<CMV> cmvs = new ArrayList<>();
        try {
            for (Event event : lstEvents) {
                if (event.getHosDriverId() == driverId)
                    if (event.getTractorNumber().length() > 0 && event.getTractorVin().length() > 0
                            && !isSameVehicleProfileCMV(
                            vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(),
                            event.getTractorNumber(), event.getTractorVin())) {
                        if (!ExistVehicleProfileCMV(event, cmvs)) {
                            if (event.getEventType() > 0 && event.getEventType() < 4) {
                                CMV cmv = new CMV();
                                cmv.setTractorNumber(event.getTractorNumber());
                                cmv.setTractorVin(event.getTractorVin());
                                cmvs.add(cmv);
                            }
                        }

                    }
            }

            //add profile cmv
            CMV cmvProfile = new CMV();
            cmvProfile.setTractorNumber(vehicleProfile.getTractorNumber());
            cmvProfile.setTractorVin(vehicleProfile.getTractorVin());
            cmvs.add(cmvProfile);

        } catch (Exception e) {
        }

        return cmvs;

    }

    /**
     * Null is returned when the query throws, not an empty list.
     */
    public static List<Event> GetCarrierEditEvents(int carrierId) {
        List<Event> events = null;
        try {
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCarrierEditEvents(carrierId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCarrierEditEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return events;
    }

    public static List<Event> GetCertificationLoginLogoutDiagnosticMalfunctions(int driverId, long startDate, long endDate) {
        List<Event> lstEventsCertificationLoginLogoutMalfunctionDiagnostic = new ArrayList<>();

        try {

            // Type and status filters are comma-separated, single-quoted values such as "'a','b'".
            // They use enum ordinals, so reordering EventType or EventStatus changes which rows
            // match.
            String certification = "'" + EventType.CERTIFICATION.ordinal() + "'";
            String loginLogoutCertification = certification + ",'" + EventType.LOG_IN_OUT.ordinal() + "'";
            String diagnostic = loginLogoutCertification + ",'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventsFilterByType = diagnostic;

            String eventStatusFilter = "'" + EventStatus.ACTIVE.ordinal() + "'";

            lstEventsCertificationLoginLogoutMalfunctionDiagnostic = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", startDate, endDate, eventStatusFilter, null, eventsFilterByType, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIgnitionsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return lstEventsCertificationLoginLogoutMalfunctionDiagnostic;
    }

    /**
     * The event argument only supplies the lookup keys and is replaced by the result. Null is
     * returned on failure.
     */
    private static Event GetCloseEvent(Event event, long timestamp, int code) {
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCloseEvent(event.getEventType(), timestamp, event.getHosDriverId(), event.getMobileId(), code);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCloseEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            event = null;
        }
        return event;
    }

    /**
     * Snaps timestamp to the start of its whole 24-hour day counted from startTime. For example,
     * startTime 1000 and timestamp 91000 give 90000 / 86400 = 1.04, so one full day and a result
     * of 87400. The (int) cast truncates toward zero, so a timestamp up to a day before startTime
     * still returns startTime.
     */
    public static long GetDayStartTime(long startTime, long timestamp) {
        return (long) (startTime + (int) (((timestamp - startTime) / 60.0 / 60 / 24)) * 24 * 60 * 60.0);
    }

    /**
     * Builds the list of diagnostic codes to show for this device and driver. Each code costs one
     * database lookup for its last malfunction/diagnostic event.
     */
    public static List<Core.DiagnosticCode> GetDiagnosticsLogged(String mobileId, int driverId) {
        List<Core.DiagnosticCode> diagnosticsLogged = new ArrayList<>();
        try {
            int diagnosticsSize = Core.DiagnosticCode.values().length;
            boolean isActiveUnidentifiedDrivingFor30MinutesWithinLast24Hours = false;

            // The bound is values().length - 1, so the last declared DiagnosticCode is never
            // examined.
            for (int i = 0; i < diagnosticsSize - 1; i++) {
                Core.DiagnosticCode eldDiagnosticMalfunction = Core.DiagnosticCode.values()[i];

                Event lastMalFunctionDiagnostic = GetLastMalFunctionDiagnostic(mobileId, "'" + eldDiagnosticMalfunction.getCode() + "'");

                if (Objects.equals(eldDiagnosticMalfunction.getCode(), Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode())) {

                    // Unidentified driving counts as active when the computed total exceeds 30 *
                    // 60 = 1800 seconds. The code is then added even if no DIAGNOSTIC_LOGGED event
                    // exists.
                    long totalInSeconds = computeUnidentifiedDrivingDurationInSeconds(getUnidentifiedDrivingLogsInRuleSetWindow());

                    isActiveUnidentifiedDrivingFor30MinutesWithinLast24Hours = totalInSeconds > (long) 30 * 60;
                } else {
                    // Reset on every pass so the unidentified-driving result applies only to that
                    // code.
                    isActiveUnidentifiedDrivingFor30MinutesWithinLast24Hours = false;
                }

                // A code is listed when its last event is DIAGNOSTIC_LOGGED for this driver as
                // driver or co-driver. An unidentified-driving-records event with driver id 0 also
                // counts.
                if (lastMalFunctionDiagnostic != null && lastMalFunctionDiagnostic.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() && (lastMalFunctionDiagnostic.getHosDriverId() == driverId || lastMalFunctionDiagnostic.getHosCoDriverId() == driverId)) {
                    diagnosticsLogged.add(eldDiagnosticMalfunction);
                } else if ((lastMalFunctionDiagnostic != null && (lastMalFunctionDiagnostic.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) && (lastMalFunctionDiagnostic.getHosDriverId() == 0) && (lastMalFunctionDiagnostic.getMalFunctionDiagnosticCode().equals(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode()))) || isActiveUnidentifiedDrivingFor30MinutesWithinLast24Hours) {
                    diagnosticsLogged.add(eldDiagnosticMalfunction);
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return diagnosticsLogged;
    }

    /**
     * PU and ON-WT map to OFF, and YM maps to ON; any other name is returned unchanged. An empty
     * name gives "". A null name throws inside the try and also gives "".
     */
    public static String GetDutyStatus(String dutyStatusShortName) {
        String dutyStatusNewShortName;
        try {
            dutyStatusNewShortName = dutyStatusShortName;
            if (dutyStatusShortName.length() <= 0) {
                return "";
            }
            switch (dutyStatusShortName) {
                case "PU":
                case "ON-WT":
                    dutyStatusNewShortName = "OFF";
                    break;
                case "YM":
                    dutyStatusNewShortName = "ON";
                    break;

            }
        } catch (Exception e) {
            dutyStatusNewShortName = "";
            Utils.SendErrorToFirebaseCrashlytics("EventBL.Get4DutyStatus: ", e.getMessage());
        }
        return dutyStatusNewShortName;
    }

    /**
     * An engine event from this device with a malfunction logged or cleared code is returned as
     * is. Otherwise the method searches backwards from the start up to the event's timestamp.
     */
    public static Event GetEarlierIgnitionOn(int driverId, Event event) {
        if (event != null) {
            if (event.getEventType() == EventType.ENGINE_ON_OFF.ordinal()
                    && event.getMobileId().equals(MySingleton.getInstance().getMobileId())
                    && (event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()
                    || event.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode())) {
                return event;
            }

            List<Event> lstEvents = GetEventsByTimestamps(driverId, 0L, event.getTimestamp());
            if (lstEvents != null) {
                // Walk backwards to find the most recent engine event of this device
                for (int i = lstEvents.size() - 1; i >= 0; i--) {
                    Event previousEvent = lstEvents.get(i);
                    if (previousEvent.getEventType() == EventType.ENGINE_ON_OFF.ordinal()
                            && previousEvent.getMobileId().equals(MySingleton.getInstance().getMobileId())
                            && (previousEvent.getEventCode() == 1 || previousEvent.getEventCode() == 2)) {
                        return previousEvent;
                    }
                }
            }
        }
        return null;
    }

    public static Event GetEvent(int hosDriverId, long timestamp) {
        Event event = null;
        try {
            // The query starts and ends at the same timestamp, and only the first row of the
            // descending result is used. Null means no match or a failed query.
            String dutyStatus = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String allowedConditions = dutyStatus + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventsFilterByType = allowedConditions;

            String eventStatusFilter = "'" + EventStatus.ACTIVE.ordinal() + "'";

            List<Event> eventResult = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", timestamp, timestamp, eventStatusFilter, null, eventsFilterByType, null, null, null, "DESC", 1);
            if (eventResult != null && eventResult.size() > 0) {
                event = eventResult.get(0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    /**
     * Returns null when the event or its additional data is null or empty. Malformed JSON makes
     * Gson throw, which is caught and also gives null.
     */
    public static EventAdditionalData GetEventAdditionalData(Event eventToBeEdit) {

        try {
            if (eventToBeEdit != null && eventToBeEdit.getAdditionalData() != null && eventToBeEdit.getAdditionalData().length() > 0) {

                EventAdditionalData eventAdditionalData = new Gson().fromJson(eventToBeEdit.getAdditionalData(), EventAdditionalData.class);

                return eventAdditionalData;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventAdditionalData: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return null;

    }

    public static Event GetEventByFields(int hosDriverId, long timestamp, int eventsType, String mobileId, int eventsCode) {
        Event event;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByFields(hosDriverId, timestamp, eventsType, mobileId, eventsCode);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByFields: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            event = null;
        }
        return event;
    }

    public static Event GetEventByHeaderId(int headerId) {
        Event event;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHeaderId(headerId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHeaderId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            event = null;
        }
        return event;
    }

    public static Event GetEventByHosEventId(int hosEventId) {
        Event event;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHosEventId(hosEventId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHosEventId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            event = null;
        }
        return event;
    }

    /**
     * Walks duty and allowed-condition events newest first, stopping at the first driving status.
     * Because each ON-PS match overwrites the previous one, the result is the oldest ON-PS event
     * in the run since the last driving. Null means no ON-PS in that run, or a failed query.
     */
    public static Event GetEventPS(int hosDriverId, long startDate, long eventTimestamp) {
        Event event = null;

        try {
            String dutyStatus = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String allowedConditions = dutyStatus + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventsFilterByType = allowedConditions;

            String eventStatusFilter = "'" + EventStatus.ACTIVE.ordinal() + "'";

            List<Event> eventResult = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", startDate, eventTimestamp, eventStatusFilter, null, eventsFilterByType, null, null, null, "DESC", 0);

            if (eventResult != null && !eventResult.isEmpty()) {

                // The list is filtered through removingAutomaticDrivingEventsMarkedAsErrorFromList
                // before the walk, so events it removes cannot stop the search.
                List<Event> listEvents = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(eventResult);

                for (Event eventToBeCheck : listEvents) {

                    String newDutyStatus = EventBL.GetNewDutyStatus(eventToBeCheck);
                    if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(newDutyStatus)) {
                        break;
                    } else if (EventTypeInfo.DUTY_STATUS_ON_PS.getShortName().equals(newDutyStatus)) {
                        event = eventToBeCheck;
                    }
                }

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventPSDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    /**
     * Synchronized so that two callers never read the same last id and hand out the same sequence
     * number.
     */
    public synchronized static int GetEventSequenceId(String tractorMobileId) {
        int sequenceId;
        ELD eldLocal = MySingleton.getInstance().getEld();

        try {
            // With no cached ELD, this call caches one (loaded, or new with last id 0) and returns
            // 0 without incrementing. Counting starts on the next call.
            if (eldLocal == null) {
                eldLocal = EldBL.GetELD();
                if (eldLocal == null) {
                    eldLocal = new ELD();
                    eldLocal.setLastSequenceId(0);
                }
                MySingleton.getInstance().setEld(eldLocal);
                return 0;
            } else {
                // Sequence ids stay in 0..65535: after 65535 the counter wraps to 0. The new value
                // is stored on the cached ELD and also persisted through EldBL.
                sequenceId = eldLocal.getLastSequenceId() + 1;
                if (sequenceId > 65535) {
                    sequenceId = 0;
                }
                eldLocal.setLastSequenceId(sequenceId);
                EldBL.UpdateSequenceId(sequenceId);
            }

        } catch (Exception ex) {
            // Fallback when reading or persisting fails. The millisecond clock modulo 65536 keeps
            // the id in the same 0..65535 range, but it is not sequential.
            sequenceId = (int) (System.currentTimeMillis() % 65536);
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventSequenceId: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return sequenceId;
    }

    public static List<Event> GetEventsByCMVForExportELDData(CMV cmv, long eventTimestampStart, long eventTimestampEnd) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByCMVForExportELDData(cmv, eventTimestampStart, eventTimestampEnd);
    }

    public static List<Event> GetEventsByDriverAndELDForExportELDData(int tractorDriverId, String mobileId, long initialDate, long endDate) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByDriverAndELDForExportELDData(tractorDriverId, mobileId, initialDate, endDate);
    }

    public static List<Event> GetEventsByTimestamps(int driverId, long startDate, long endDate) {
        List<Event> lstEvents = new ArrayList<>();

        try {

            String dutyStatus = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String allowedConditions = dutyStatus + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventsFilterByType = allowedConditions;
            String eventStatusFilter = "'" + EventStatus.ACTIVE.ordinal() + "'";

            lstEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", startDate, endDate, eventStatusFilter, null, eventsFilterByType, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return lstEvents;
    }

    public static List<Event> GetEventsDeferralCycleJurisdictionByTimestamps(int driverId, long startDate, long endDate) {
        List<Event> lstEvents = new ArrayList<>();

        try {
            // Unlike most filters here, these types use getCode() rather than ordinal(). No status
            // filter is passed, so events of every status are returned.
            String deferralFilter = "'" + EventType.DEFERRAL.getCode() + "'";
            String deferralAndCycleFilter = deferralFilter + ",'" + EventType.CYCLE.getCode() + "'";
            String deferralAndCycleAndJurisdictionFilter = deferralAndCycleFilter + ",'" + EventType.JURISDICTION.getCode() + "'";
            String eventsFilterByType = deferralAndCycleAndJurisdictionFilter;

            lstEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", startDate, endDate, null, null, eventsFilterByType, null, null, null, "ASC", 0);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsDeferralCycleJurisdictionByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return lstEvents;
    }

    public static List<Event> GetEventsDutyAllowIntermediateByTimestamps(int driverId, long startDate, long endDate) {
        List<Event> lstEvents = new ArrayList<>();

        try {
            // No status filter is passed here, so inactive events are included along with active
            // ones.
            String dutyStatusFilter = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String intermediateDutyStatusFilter = dutyStatusFilter + ",'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            String allowedConditionsIntermediateDutyStatusFilter = intermediateDutyStatusFilter + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventsFilterByType = allowedConditionsIntermediateDutyStatusFilter;

            lstEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", startDate, endDate, null, null, eventsFilterByType, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsDutyAllowIntermediateByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return lstEvents;
    }

    /**
     * Returns unverified (verified time 0) duty and allowed-condition events that are ACTIVE or
     * INACTIVE_CHANGED. A failure returns whatever was gathered, possibly an empty list.
     */
    public static List<Event> GetEventsForCertifiying(int driverId, long startDate, long endDate) {
        List<Event> events = new ArrayList<>();
        try {
            String dutyStatusFilter = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String allowedConditionsDutyStatusFilter = dutyStatusFilter + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventsFilterByType = allowedConditionsDutyStatusFilter;

            String activeEventStatusFilter = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String activeInactiveChangedEventStatusFilter = activeEventStatusFilter + ",'" + EventStatus.INACTIVE_CHANGED.ordinal() + "'";
            String eventStatusFilter = activeInactiveChangedEventStatusFilter;

            List<Event> lstEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", startDate, endDate, eventStatusFilter, null, eventsFilterByType, null, null, null, "ASC", 0);

            // Get only events that are not verified
            for (Event eventToBeFilter : lstEvents) {
                if (eventToBeFilter.getVerifiedTime() == 0) {
                    events.add(eventToBeFilter);
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForCerifiying: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return events;
    }

    // Certifications
    public static List<Event> GetEventsForCertifiying2(int driverId, long startDate, long endDate, DriverAcum driverAcum) {
        List<Event> events = new ArrayList<>();
        if (driverAcum == null) return events;
        try {
            // An endDate of 0 means "up to the next cycle boundary". The cycle start's time of day
            // is applied to today; if that is not strictly after now, it moves to tomorrow. With a
            // 06:00:00 start, 14:00 now gives tomorrow 06:00, and 05:00 now gives today 06:00.
            // Both calendars use the device's default time zone.
            if (endDate == 0) {
                // The cycle start is in seconds. Casting to long before multiplying by 1000 keeps
                // the millisecond value from overflowing an int.
                java.util.Date startDayDate = new java.util.Date((long) driverAcum.getCycleStartTimestamp() * 1000);
                Calendar calendarStartDate = Calendar.getInstance();
                calendarStartDate.setTime(startDayDate);

                Calendar cal = Calendar.getInstance();

                java.util.Date currentTime = cal.getTime();

                cal.set(Calendar.HOUR_OF_DAY, calendarStartDate.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, calendarStartDate.get(Calendar.MINUTE));
                cal.set(Calendar.SECOND, calendarStartDate.get(Calendar.SECOND));

                java.util.Date dt3 = cal.getTime();

                if (!dt3.before(currentTime)) {
                    cal.add(Calendar.DATE, 1);
                    dt3 = cal.getTime();
                }

                // Converts back to seconds. The current milliseconds left on cal are dropped by
                // the integer division.
                endDate = dt3.getTime() / 1000;
            }

            String dutyStatusFilter = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String allowedConditionsDutyStatusFilter = dutyStatusFilter + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventsFilterByType = allowedConditionsDutyStatusFilter;

            String activeEventStatusFilter = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String eventStatusFilter = activeEventStatusFilter;

            List<Event> lstEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", startDate, endDate, eventStatusFilter, null, eventsFilterByType, null, null, null, "ASC", 0);

            // Get only events that are not verified
            for (Event eventToBeFilter : lstEvents) {
                if (eventToBeFilter.getVerifiedTime() == 0) {
                    events.add(eventToBeFilter);
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForCerifiying: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return events;
    }

    /**
     * Passes driver id -1 with no status, type or code filters, newest first.
     */
    public static List<Event> GetEventsForReport(long startDate, long endDate) {
        List<Event> lstEvents = new ArrayList<>();
        try {
            lstEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, "", startDate, endDate, null, null, null, null, null, null, "DESC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForReport: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return lstEvents;
    }

    /**
     * When no earlier event exists, the day is treated as starting OFF, using a placeholder with
     * header id 0 and timestamp 0. The after-day event is left unset when none exists.
     */
    public static ListEventInDay GetEventsInDay(int driverId, long startDate, long endDate) {
        List<Event> listEventCurrentDays = null;
        ListEventInDay listEventsInDay = new ListEventInDay();
        try {

            listEventCurrentDays = GetEventsByTimestamps(driverId, startDate, endDate);

            Event eventBeforeDays = GetBefore(driverId, startDate);
            if (eventBeforeDays != null) {
                listEventsInDay.setBeforeDay(eventBeforeDays);

            } else {
                Event eventBefore = new Event();
                eventBefore.setNewDriverStatus("OFF");
                eventBefore.setHosHeaderId(0);
                eventBefore.setTimestamp(0);
                listEventsInDay.setBeforeDay(eventBefore);
            }

            Event eventAfterDays = GetAfter(driverId, endDate);

            if (eventAfterDays != null) {
                listEventsInDay.setAfterDay(eventAfterDays);
            }

            listEventsInDay.setEventList(listEventCurrentDays);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsOff: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return listEventsInDay;
    }

    public static List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV cmv, long eventTimestampStart, long eventTimestampEnd) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsUnidentifiedByCMVForExportELDData(cmv, eventTimestampStart, eventTimestampEnd);
    }

    public static List<Event> GetEventsWithRemark(int driverId) {
        List<Event> lstEvents = new ArrayList<>();
        try {
            String dutyStatusFilter = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String allowedConditionsDutyStatusFilter = dutyStatusFilter + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventsFilterByType = allowedConditionsDutyStatusFilter;

            String activeEventStatusFilter = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String eventStatusFilter = activeEventStatusFilter;
            // Start and end are both 0 here, with newest events first. Only events with a nonempty
            // remark are kept.
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", 0, 0, eventStatusFilter, null, eventsFilterByType, null, null, null, "DESC", 0);
            for (Event event : events) {
                if (event.getRemark() != null && event.getRemark().length() > 0)
                    lstEvents.add(event);

            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return lstEvents;
    }

    public static List<Event> GetExemptionsEventsByTimestamps(int driverId, long startDate, long endDate) {
        List<Event> lstEvents = new ArrayList<>();

        try {
            String exemptionDutyStatusFilter = "'" + EventType.EXEMPTION.getCode() + "'";

            String activeEventStatusFilter = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String eventStatusFilter = activeEventStatusFilter;

            // Only exemption-type events with code EXEMPTION or EXEMPTION_CLEAR, active status,
            // oldest first.
            String exemptionClearEventCodeFilter = "'" + EventCode.EXEMPTION_CLEAR.getCode() + "'";
            String exemptionClearExemptionEventCodeFilter = exemptionClearEventCodeFilter + ",'" + EventCode.EXEMPTION.getCode() + "'";
            String eventCodeFilter = exemptionClearExemptionEventCodeFilter;

            lstEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", startDate, endDate, eventStatusFilter, null, exemptionDutyStatusFilter, eventCodeFilter, null, null, "ASC", 0);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetExemptionsEventsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return lstEvents;

    }

    public static List<Event> GetIgnitionsByTimestamps(int driverId, long startDate, long endDate) {
        List<Event> lstEvents = new ArrayList<>();

        try {

            String engineOnOffFilter = "'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
            String eventsFilterByType = engineOnOffFilter;

            String eventStatusFilter = "'" + EventStatus.ACTIVE.ordinal() + "'";

            lstEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", startDate, endDate, eventStatusFilter, null, eventsFilterByType, null, null, null, "ASC", 0);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIgnitionsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return lstEvents;

    }

}
