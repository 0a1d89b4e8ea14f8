package bussinessLogic;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import dataAccess.MySQLClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.UnidentifiedLog;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import org.jetbrains.annotations.NotNull;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL  {

    /**
     * Returns the active intermediate logs between the two timestamps in ascending order. Returns
     * an empty list on failure.
     */
    public static List<Event> GetIntermediateEventsByTimestamps(int driverId, long timestampStart, long timestampEnd)
    {
        List<Event> events = new ArrayList<Event>();

        try {
            // Filters are passed as comma-separated quoted ordinals, such as "'a','b'".
            String eventTypes = "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetEvents(driverId, "", timestampStart, timestampEnd,
                            eventStatus, null, eventTypes, null, null, null, "ASC", 0);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIntermediateEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return events;
    }

    public static List<Event> GetIntermediateEventsByTimestampsAndTractor(int driverId, long timestampStart, long timestampEnd, String tractor, String mobileId)
    {
        List<Event> events = new ArrayList<Event>();

        try {
            String eventTypes = "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetEventsIntermediatesByTimeStampAndTractor(driverId, "",
                            timestampStart, timestampEnd,
                            eventStatus, eventTypes, tractor, mobileId);
        }
        catch (Exception ex)
        {
            // Failures here are reported under the GetIntermediateEventsByTimestamps tag.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIntermediateEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return events;
    }

    /**
     * A null driver is treated as driver id 0. The result is cached in the singleton as the
     * driver's or co-driver's last duty status, and null is returned on failure.
     */
    public static Event GetLastActiveDutyStatus(@NotNull Driver driver, boolean isDriver) {
        try {
            int driverId = driver == null ? 0: driver.getHosDriverId();
            Event lastDutyStatus = GetLastActiveDutyStatusChangeWithDriver(driverId);
            // Null arrives here only when the lookup failed with an exception. The placeholder
            // keeps the singleton from caching null.
            if (lastDutyStatus == null) {
                lastDutyStatus = new Event();
                lastDutyStatus.setNewDriverStatus("OFF");
                lastDutyStatus.setClientData1(0);
                lastDutyStatus.setHosHeaderId(0);
                lastDutyStatus.setTimestamp(0);
            }
            if (isDriver) {
                MySingleton.getInstance().setLastDutyDriver(lastDutyStatus);
            } else {
                MySingleton.getInstance().setLastDutyCoDriver(lastDutyStatus);
            }
            Event eventr = lastDutyStatus;
            return eventr;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return null;
        }
    }

    public static Event GetLastActiveDutyStatusChangeUnidentified(String cmv, String mobileId) {

        try {
            return  MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastUnidentifiedByCMV(cmv, mobileId);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusChangeUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return  null;
    }

    public static Event GetLastActiveDutyStatusChangeWithDriver(int driverId) {

        Event event = null;

        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(driverId, "", eventTypes, "DESC");
            // With no stored event, a placeholder OFF event at timestamp 0 is returned, so callers
            // get null only after an exception.
            if (event == null) {
                event = new Event();
                event.setNewDriverStatus("OFF");
                event.setClientData1(0);
                event.setHosHeaderId(0);
                event.setTimestamp(0);
                return event;
            } else {
                // Only automatic driving events with clientData1 == 1 are replaced.
                if (isEventDrivingAutomatic(event) && event.getClientData1() == 1) {
                    //Automatic driving events are skipped in favour of the event before them.
                    event = GetBefore(driverId, event.getTimestamp());
                    if (event == null) {
                        event = new Event();
                        event.setNewDriverStatus("OFF");
                        event.setClientData1(0);
                        event.setHosHeaderId(0);
                        event.setTimestamp(0);
                        return event;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    public static Event GetLastActiveDutyStatusWithDriver(int driverId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastActiveDutyStatusWithDriver(driverId);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusWithDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    /**
     * Returns the newest duty-status or allowed-condition event of any status, or null.
     */
    public static Event GetLastDutyStatusChange(int driverId)
    {
        try {
            String eventTypes = "'"+EventType.DUTY_STATUS.ordinal()+"'";
            eventTypes += ","+"'"+EventType.ALLOWED_CONDITIONS.ordinal()+"'";

            final List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetEvents(driverId, "", 0, 0, null,null, eventTypes, null, null, null,  "DESC", 1);
            if (events != null && events.size()  > 0)
                return events.get(0);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    /**
     * This method has no try/catch, so database exceptions reach the caller.
     */
    public static Event GetLastIgnOnEvent(String mobileId)
    {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnOnEvent(mobileId);
    }

    public static Event GetLastIgnition(String mobileId, String tractor) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnition(mobileId, tractor);
        } catch (Exception ex) {
            // This failure is sent to Crashlytics only, not to the local logger.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastIgnition: ", ex.getMessage());
        }

        return null;
    }

    /**
     * malfunctionCodes must already be quoted, such as "'X'". Returns only the newest matching
     * diagnostic, or null.
     */
    public static Event GetLastMalFunctionDiagnostic(String mobileId, String malfunctionCodes) {
        try {
            String eventTypes = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            final List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, mobileId, 0, 0, null, null, eventTypes, null, malfunctionCodes, null, "DESC", 1);
            if (events != null && events.size() > 0)
                return events.get(0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastMalFunctionDiagnostic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    /**
     * Returns 0 when the lookup fails.
     */
    public static int GetLastNCertification(int driverId, long startTimestamp, long endTimestamp)
    {
        int nCertification = 0;
        try
        {
            nCertification = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastNCertification(driverId, startTimestamp, endTimestamp);
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastNCertification: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return nCertification;
    }

    /**
     * Returns null on failure, unlike the list methods that return an empty list.
     */
    public static List<Event> GetMalFunctionDiagnostic(String mobileId, long startTimestamp, long endTimestamp) {
        try {
            String eventTypes = "'"+EventType.DIAGNOSTIC.ordinal()+"'";
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1,mobileId, startTimestamp, endTimestamp, null,null, eventTypes, null, null, null,  "ASC", -1);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetMalFunctionDiagnostic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    /**
     * Returns an empty list on failure, or the codes collected before the failure.
     */
    public static List<Core.MalfunctionCode> GetMalfunctionsLogged(String mobileId)
    {
        List<Core.MalfunctionCode> codes = new ArrayList<>();
        try
        {

            int codesLength = Core.MalfunctionCode.values().length;
            // The last MalfunctionCode value is never checked here, because the loop stops at
            // length - 1.
            for (int i=0; i < codesLength-1; i++)
            {
                Core.MalfunctionCode code = Core.MalfunctionCode.values()[i];
                Event event = GetLastMalFunctionDiagnostic(mobileId, "'"+code.getCode()+"'");

                long currentTimestamp = System.currentTimeMillis()/1000;
                //We don't check for 24 hours for timing compliance malfunctions.
                if ((event == null || event.getTimestamp() <= currentTimestamp || Objects.equals(code.getCode(), Core.MalfunctionCode.TIMING.getCode()))
                && (event == null || currentTimestamp - event.getTimestamp() <= 86400L || Objects.equals(code.getCode(), Core.MalfunctionCode.TIMING.getCode())))
                {
                    // A code counts only when its latest diagnostic is MALFUNCTION_LOGGED, so a
                    // later event for the same code drops it from the list.
                    if (event!=null && event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode())
                        codes.add(code);
                }
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return codes;
    }

    /**
     * Returns "" for a null event or status. "ON" becomes "PS" when clientData1 is 2. It becomes
     * "ON-WT" when clientData1 is 1 and the driver's ruleset is oilfield, asphalt or oilfield
     * Canada. Any other status is returned as stored.
     */
    public static String GetNewDutyStatus(Event event) {
        try {
            if (event == null || event.getNewDriverStatus() == null) return "";
            if (event.getNewDriverStatus().equals("ON") && event.getClientData1() == 2)
                return "PS";
            else if (event.getNewDriverStatus().equals("ON") && event.getClientData1() == 1) {
                Driver driver = DriverBL.GetDriver(event.getHosDriverId());
                if (driver != null && (Utils.isOilfield(driver.getRuleSet()) || Utils.isAsphalt(driver.getRuleSet()) || Utils.isOilfieldCanada(driver.getRuleSet())))
                    return "ON-WT";
                else
                    return event.getNewDriverStatus();
            } else return event.getNewDriverStatus();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetNewDutyStatus: ", ex.getMessage());
            return "";
        }
    }

    /**
     * Sums the hours of qualifying SB periods that start between the shift start and the event.
     * eventsDay must be in ascending time order. Each period runs to the next event in the list,
     * or to the given event for the last one.
     */
    public static double GetOffTimeFromStartShift(Driver driver, DriverAcum driverAcum, Event event, List<Event> eventsDay) {
        double offTime = 0;
        try {
            String newStatus;
            for (int i = 0; i < eventsDay.size(); i++) {
                Event inEvent = eventsDay.get(i);
                // A sleeper period counts only if it lasts at least 4 h for a team driver or 2 h
                // otherwise. For example, a 3 h SB counts for a solo driver but not for a team.
                double desiredOffTimeCookCanada = DayEventManagerCanada.IsTeamDriver(inEvent) ? 4 : 2;
                if (inEvent.getTimestamp() >= driverAcum.getShiftStartTimestamp() && inEvent.getTimestamp() < event.getTimestamp()) {
                    Event outEvent = null;
                    if (i < eventsDay.size() -1) outEvent = eventsDay.get(i+1);
                    newStatus = EventBL.GetNewDutyStatus(inEvent);
                    if (newStatus.equals("SB")) {
                        // Timestamps are in seconds, so dividing by 3600 gives hours.
                        double hours = ((double)((outEvent != null? outEvent.getTimestamp() : event.getTimestamp()) - inEvent.getTimestamp())/3600);
                        if (hours >= desiredOffTimeCookCanada)
                            offTime += hours;
                    }
                }
            }
        } catch (Exception ex) {}
        return offTime;
    }

    /**
     * Same placeholder behaviour as GetLastActiveDutyStatusChangeWithDriver, but this returns the
     * oldest matching event (ASC) and also includes engine on/off events.
     */
    public static Event GetOldActiveDutyStatusChangeWithDriver(int driverId) {

        Event event = null;

        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            eventTypes += "," + "'" + EventType.ENGINE_ON_OFF.ordinal() + "'";

            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(driverId, "", eventTypes, "ASC");
            if (event == null) {
                event = new Event();
                event.setNewDriverStatus("OFF");
                event.setClientData1(0);
                event.setHosHeaderId(0);
                event.setTimestamp(0);
            }
            return event;

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetOldActiveDutyStatusChangeWithDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return event;
    }

    /** @return the first active duty status event at the given timestamp, or null */
    public static Event GetOriginalActiveForCarrierEdit(int driverId, long timestamp) {
        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            // Start and end are the same timestamp, so only events at exactly that second match.
            final List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", timestamp, timestamp,
                    eventStatus, null, eventTypes, null, null, null, "ASC", 0);

            if (events.size() > 0)
                return events.get(0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetOriginalActiveForCarrierEdit: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return null;
    }

    /**
     * A null driver throws inside the try, so the method returns null.
     */
    public static Event GetSecondLastDutyStatusEvent(Driver driver, String eventTypes) {
        try {
           return MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetSecondLastDutyStatusEvent(driver.getHosDriverId(), "", eventTypes, "DESC");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetSecondLastDutyStatusEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e(EventBL.class.getSimpleName(), "Exception", ex);
        }
        return null;
    }



    /**
     * Maps a status code to event type and code. An unknown, empty or null code leaves the new
     * Event at its defaults.
     */
    public static Event GetTypeCodeToEventStatus(String code) {
        try {
            Event event = new Event();
            if (code != null && code.length() > 0) {
                switch (code) {
                    case "ON":
                        event.setEventType(1);
                        event.setEventCode(4);
                        break;
                    case "PU":
                        event.setEventType(3);
                        event.setEventCode(1);
                        break;
                    case "YM":
                        event.setEventType(3);
                        event.setEventCode(2);
                        break;
                    case "D":
                        event.setEventType(1);
                        event.setEventCode(3);
                        break;
                    case "MOV":
                        event.setEventType(2);
                        event.setEventCode(1);
                        break;
                    case "SB":
                        event.setEventType(1);
                        event.setEventCode(2);
                        break;
                    case "OFF":
                        event.setEventType(1);
                        event.setEventCode(1);
                        break;
                    case "EXE":
                        event.setEventType(24);
                        event.setEventCode(0);
                        break;
                }
                // An exempt active driver turns every mapped status into an EXEMPTION event. When
                // there is no active driver, the exception makes this method return null.
                if (MySingleton.getInstance().getActiveDriver().getExemption() >= 1)
                    event.setEventType(EventType.EXEMPTION.getCode());
            }
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetTypeCodeToEventStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return null;
    }

    /**
     * Returns the active duty-status and intermediate events from after the driver's oldest duty,
     * allowed-condition or engine event up to now. Returns an empty list on failure.
     */
    public static List<Event> GetUnidentifiedEvents(int currentDriverId) {
        List<Event> events = new ArrayList<Event>();
        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += "," + "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";

            long timestampLastIn = 0, timestampNow = System.currentTimeMillis() / 1000;
            Event event = GetOldActiveDutyStatusChangeWithDriver(currentDriverId);
            // GetOldActiveDutyStatusChangeWithDriver falls back to timestamp 0 when nothing is
            // stored, so the search then starts at 1.
            if (event != null) timestampLastIn = event.getTimestamp() + 1;  //Start one second after that event.
            //Driver id 0 selects the unidentified events.
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, "", timestampLastIn, timestampNow, eventStatus, null, eventTypes, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetUnidentifiedEvents: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return events;
    }

    public static List<Event> GetUnidentifiedEventsByTimestampsForReport(String mobileId, long timestampStart, long timestampEnd)
    {
        List<Event> events = new ArrayList<Event>();

        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            // Driver id 0 selects unidentified events, as in GetUnidentifiedEvents. Results come
            // newest first.
            events = MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetEvents(0,mobileId, timestampStart, timestampEnd,
                            eventStatus, null, eventTypes, "'3','4'", null, null,
                            "DESC", 0);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetUnidentifiedEventsByTimestamps: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return events;
    }

    public static List<UnidentifiedLog> GetUnidentifiedEventsLogsList(int currentDriverId, String mobileId, String tractor) {
        List<Event> eventList = GetUnidentifiedEvents(currentDriverId);
        UnidentifiedLog unidentifiedLog = null;
        List<UnidentifiedLog> unidentifiedLogList = new ArrayList<>();
        // Events arrive in ascending time order. A driving event from this mobile and tractor
        // opens a log. Intermediate logs with the same asset id are added to it, and the next
        // on-duty event with that asset id closes it. A log that is never closed is not returned.
        for (Event event : eventList) {
            if (event.getEventStatus() == EventStatus.ACTIVE.ordinal()) {
                if (event.getEventType() == EventType.DUTY_STATUS.ordinal() && event.getEventCode() == EventCode.DRIVING.ordinal()) {
                    if (isEventFromThisMobileAndTractor(event, mobileId, tractor))
                        unidentifiedLog = new UnidentifiedLog(event, null);
                } else if (unidentifiedLog == null || unidentifiedLog.getDrivingEvent() == null) {
                    continue;
                } else if (event.getHosAssetId() == unidentifiedLog.getDrivingEvent().getHosAssetId()) {
                    if (event.getEventStatus() == EventStatus.ACTIVE.ordinal() && event.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {
                        if (unidentifiedLog.getMovementEvents() != null && isEventFromThisMobileAndTractor(event, mobileId, tractor))
                            unidentifiedLog.getMovementEvents().add(event);
                    } else if (event.getEventStatus() == EventStatus.ACTIVE.ordinal() && event.getEventType() == EventType.DUTY_STATUS.ordinal() && event.getEventCode() == EventCode.ON_DUTY.ordinal()) {
                        unidentifiedLog.setOnDutyEvent(event);
                        if (isEventFromThisMobileAndTractor(event, mobileId, tractor))
                            unidentifiedLogList.add(unidentifiedLog);
                        //The on duty event closes the current log.
                        unidentifiedLog = null;
                    }
                }
            }
        }
        // An on-duty event that closes a log more than 300 s and less than 360 s after its driving
        // event is moved 60 s later. For example, driving at 1000 and on duty at 1320 gives a gap
        // of 320, so on duty becomes 1380, but only once now minus 10 s is past 1380. The change
        // is made on the returned event objects.
        for (int i = 0; i < unidentifiedLogList.size(); i++) {
            unidentifiedLog = unidentifiedLogList.get(i);
            long currentTimestamp = (System.currentTimeMillis() / 1000) - 10; //10 seconds of margin.
            if (unidentifiedLog != null && unidentifiedLog.getOnDutyEvent() != null && unidentifiedLog.getDrivingEvent() != null) {
                long timeDiff = unidentifiedLog.getOnDutyEvent().getTimestamp() - unidentifiedLog.getDrivingEvent().getTimestamp();
                if (timeDiff > 300L && timeDiff < 360L && currentTimestamp > unidentifiedLog.getOnDutyEvent().getTimestamp() + 60)
                    unidentifiedLog.getOnDutyEvent().setTimestamp(unidentifiedLog.getOnDutyEvent().getTimestamp() + 60);
            }
        }
        return unidentifiedLogList;
    }

    /**
     * Maps a time of day onto a 24-hour graph. For example, with a width of 480, 6 h (21600 s)
     * after day start gives 6 * 20 = 120. Times before day start give 0, and times past the end
     * are clamped to the width.
     */
    public static float GetXFromTimestamp(long eventTimestamp, long dayStartTimestamp, float graphWidth) {
        if (eventTimestamp >= dayStartTimestamp) {
            float x = (float) (((double) (eventTimestamp - dayStartTimestamp) / 3600) * (graphWidth / 24));
            if (x >= graphWidth) return graphWidth;
            else return x;
        } else
            return 0;
    }

    /**
     * Looks only at the newest data-recording diagnostic, with no 24 h limit. Returns false when
     * there is none or on failure.
     */
    public static boolean IsDataRecordingMalfunction(String mobileId)
    {
        try {
            Event event = GetLastMalFunctionDiagnostic(mobileId, "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
            if (event != null)
            {
                return event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode();
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDataRecordingMalfunction: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

    /**
     * Looks only at the newest data-transfer diagnostic, with no 24 h limit. Returns false when
     * there is none or on failure.
     */
    public static boolean IsDataTransferMalfunction(String mobileId)
    {
        try {
            Event event = GetLastMalFunctionDiagnostic(mobileId, "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
            if (event != null)
            {
                return event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode();
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDataTransferMalfunction: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

}
