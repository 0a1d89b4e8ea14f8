package bussinessLogic;
import android.os.Build;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.MySQLClass;
import ecm.data.ECMDoubleValue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HosClient;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;
import services.BluetoothService;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * This class is the business logic class for event objects.
 */
public class EventBL {

    /**
     * This method enables the short haul in the driver if an event of the current shift has it enabled.
     * @param driver The associated driver
     * @param isActiveDriver True if the driver is the active driver, false if it is the co-driver
     */
    public static void EnabledShortHaulInDriver(Driver driver, boolean isActiveDriver) {
        // A null driver is ignored. Any exception inside is reported and swallowed, so the driver
        // may stay unchanged.
        if (driver != null) {
            try {

                // Get the driver accumulators to know where the current shift starts.
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                if (driverAcum != null) {
                    // Timestamps are epoch seconds, so the current time is converted from
                    // milliseconds.
                    List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), System.currentTimeMillis() / 1000);
                    // Walks the shift newest first. It stops at the first event with reset type 1
                    // or 2, so events from before that reset never enable short haul. Only the
                    // newest event with short haul enabled is applied.
                    for (int i = events.size() - 1; i >= 0; i--) {
                        Event event = events.get(i);
                        if (event.getResetType() == 1 || event.getResetType() == 2) {
                            break;
                        }
                        EventAdditionalData eventAdditionalData = GetEventAdditionalData(event);
                        if (eventAdditionalData != null && eventAdditionalData.getShortHaulEnabled() == 1) {
                            driver.setShortHaulEnabled(eventAdditionalData.getShortHaulEnabled());
                            driver.setShortHaulTimestamp(eventAdditionalData.getShortHaulTimestamp());
                            // Persists first, then replaces the in-memory driver so both hold the
                            // same short haul values.
                            DriverBL.UpdateDriver(driver);
                            if (isActiveDriver) {
                                MySingleton.getInstance().setActiveDriver(driver);
                            } else {
                                MySingleton.getInstance().setCoDriver(driver);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.EnabledShortHaulInDriver: ", e.getMessage());
                ApolloLogger.getInstance().e("","Exception", e);
            }
        }
    }

    /**
     * This method checks if an event happened inside of a day
     * @param currentEvent The associated event
     * @param initTimestamp The initial day timestamp
     * @param endTimestamp The end day timestamp
     * @return True if the event is inside of the day
     */
    public static boolean EventInsideOfDay(Event currentEvent, long initTimestamp, long endTimestamp) {
        // Both bounds are inclusive, so an event exactly at either edge is inside the day.
        return (currentEvent.getTimestamp() >= initTimestamp && currentEvent.getTimestamp() <= endTimestamp);
    }

    /**
     * This method checks if an event exist considering the eventType, eventTimestamp and eventSequenceId
     * @param event The associated event
     * @return The stored event if it exists, otherwise null
     */
    public static Event Exist(Event event) {
        try {
            // A single quoted type id restricts the lookup to events of the same type.
            String eventTypesIds = "'" + event.getEventType() + "'";
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            // Init and end are the same timestamp, so only events stored at that exact second with
            // the same type are fetched. The sequence id then picks the match among them.
            List<Event> events = databaseInstance.GetEvents(event.getHosDriverId(), event.getMobileId(), event.getTimestamp(), event.getTimestamp(), null, null, eventTypesIds, null, null, null, "DESC", 0);
            for (Event evt : events) {
                if (evt.getEventSequenceId() == event.getEventSequenceId()) {
                    return evt;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.Exist: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
        return null;
    }

    /**
     * This method returns the index of an existing event
     * @param event The associated event
     * @param events A list of events
     * @return index, or -1 if it is not in the list
     */
    public static int ExistEventBySequenceId(Event event, List<Event> events) {
        try {
            for (int i = 0; i < events.size(); i++) {
                // Returns the first index whose sequence id matches. An exception while reading
                // the list also yields -1.
                if (event.getEventSequenceId() == events.get(i).getEventSequenceId()) {
                    return i;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ExistEventBySequenceId: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
        return -1;
    }

    /**
     * This method checks if the vehicle of the event is in the list of vehicle profiles
     * @param event The associated event
     * @param ListvehicleProfile The list of vehicle profiles
     * @return True if the vehicle of the event is in the list
     */
    public static Boolean ExistVehicleProfileCMV(Event event, List<CMV> ListvehicleProfile) {
        // An empty profile list returns false. The first matching profile ends the search.
        for (CMV profile : ListvehicleProfile) {
            if (EventBL.isSameVehicleProfileCMV(profile.getTractorNumber(), profile.getTractorVin(), event.getTractorNumber(), event.getTractorVin())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exit of pu or ym
     * Switches the active driver to driving or on duty when the last duty status is personal use or yard move
     * @param activeDriver The active driver
     * @param coDriver The co-driver, may be null
     */
    public static void ExitOfPersonalUseYardMove(Driver activeDriver, Driver coDriver) {
        try {
            boolean isPU;
            boolean isYM;
            // Logs both drivers as JSON before any ruleset check, so every call is logged.
            ApolloLogger.getInstance().d("EventBL","In ExitOfPersonalUseYardMove driver: " + (new Gson().toJson(activeDriver)) + " coDriver: " + (coDriver != null ? new Gson().toJson(coDriver) : "null"));
            // Only applies to Canadian rulesets.
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                // The flag true marks the active driver. The co-driver's lookup below passes
                // false.
                Event lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                // String equality against the literal also gives false when the status is null.
                isPU = "PU".equals(lastDuty.getNewDriverStatus());
                isYM = "YM".equals(lastDuty.getNewDriverStatus());

                if (isPU || isYM) {
                    // The active driver can not be set to driving while the co-driver is driving.
                    boolean isDriving = true;
                    if (coDriver != null) {
                        Event coDriverLastDuty = EventBL.GetLastActiveDutyStatus(coDriver, false);
                        // A co-driver with no last duty status is treated as not driving.
                        if (coDriverLastDuty != null && "D".equals(coDriverLastDuty.getNewDriverStatus())) {
                            isDriving = false;
                        }
                    }
                    ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();
                    double drivingSpeed = SpeedThresholdManager.getDrivingThresholdMPH();

                    // Driving is chosen only when four things hold: a speed reading exists, it
                    // passes validation, it is at or above the driving threshold in MPH, and the
                    // co-driver is not driving. Any other case records on duty.
                    if (lastSpeed != null && SpeedThresholdManager.isValidSpeed(lastSpeed.getValue()) && lastSpeed.getValue() >= drivingSpeed && isDriving) {
                        if (MySingleton.getInstance().getHosAppClient() != null) {
                            // A client id of 0 is filled from the app's current client. It falls
                            // back to the first stored client, as below. A non-zero id is never
                            // overwritten.
                            if (lastDuty.getHosClientId() == 0) {
                                ApolloLogger.getInstance().d("EventBL","Set lastDuty to the HOSClient value 3 : " + MySingleton.getInstance().getHosAppClient().getHosClientId());
                                lastDuty.setHosClientId(MySingleton.getInstance().getHosAppClient().getHosClientId());
                            }
                        } else {
                            if (HosClientBL.GetHosClients() != null && HosClientBL.GetHosClients().size() > 0) {
                                if (lastDuty.getHosClientId() == 0) {
                                    ApolloLogger.getInstance().d("EventBL","Set lastDuty to the HOSClient value 4 : " + ((HosClient) HosClientBL.GetHosClients().get(0)).getHosClientId());
                                    lastDuty.setHosClientId(((HosClient) HosClientBL.GetHosClients().get(0)).getHosClientId());
                                }
                            }
                        }
                        // The new status is stored as automatically recorded, with lastDuty as its
                        // reference.
                        EventBL.buildToDrivingAutomatic(activeDriver, coDriver, lastDuty, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    } else {
                        if (MySingleton.getInstance().getHosAppClient() != null) {
                            if (lastDuty.getHosClientId() == 0) {
                                ApolloLogger.getInstance().d("EventBL","Set lastDuty to the HOSClient value 5 : " + MySingleton.getInstance().getHosAppClient().getHosClientId());
                                lastDuty.setHosClientId(MySingleton.getInstance().getHosAppClient().getHosClientId());
                            }
                        } else {
                            if (HosClientBL.GetHosClients() != null && HosClientBL.GetHosClients().size() > 0) {
                                if (lastDuty.getHosClientId() == 0) {
                                    ApolloLogger.getInstance().d("EventBL","Set lastDuty to the HOSClient value 6 : " + ((HosClient) HosClientBL.GetHosClients().get(0)).getHosClientId());
                                    lastDuty.setHosClientId(((HosClient) HosClientBL.GetHosClients().get(0)).getHosClientId());
                                }
                            }
                        }
                        ApolloLogger.getInstance().e("", "Calling buildOnDutyAutomatic from ExitOfPersonalUseYardMove");
                        EventBL.buildOnDutyAutomatic(activeDriver, coDriver, lastDuty, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ExitOfPersonalUseYardMove: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
    }

    /**
     * This method checks if an event is the last event of the day
     * @param currentEvent The associated event
     * @param initTimestamp The initial day timestamp
     * @param endTimestamp The end day timestamp
     * @param dashboardEvents The list of events of the day
     * @return True if the event is the last event of the day
     */
    public static boolean FinalEventOfDay(Event currentEvent, long initTimestamp, long endTimestamp, List<Event> dashboardEvents) {

        // indexOf relies on Event.equals, so currentEvent must be the same instance or an equal
        // one from dashboardEvents.
        int eventIndex = dashboardEvents.indexOf(currentEvent);

        // With an empty list, indexOf gives -1, which equals size - 1, so the result is true.
        if(eventIndex == dashboardEvents.size() - 1){ // If eventIndex is the last event of the day
            // The event also counts as final when the next event in the list falls after
            // endTimestamp, which lets a list spanning several days be checked per day.
            return true;
        } else if(eventIndex < dashboardEvents.size() - 1 && dashboardEvents.get(eventIndex + 1).getTimestamp() > endTimestamp){  // If eventIndex is the last event of the day but in a different day (for dashboard)
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method search for the previous on driving event
     * @return Event
     * @param shiftTimestamp
     * @param endEvent
     */
    public static Event FindEventDriving(Driver driver, long shiftTimestamp, Event endEvent) {
        if (driver != null && endEvent != null) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), shiftTimestamp, endEvent.getTimestamp());
                for (int i = events.size() - 1; i >= 0; i--) {
                    Event event = events.get(i);
                    // Searches backwards, so the latest event of type 1 with code 3 up to
                    // endEvent's timestamp wins. Null is returned when none is found, on null
                    // input, or on error.
                    if (event.getEventType() == 1 && event.getEventCode() == 3) {
                        return event;
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.FindEventDriving: ", e.getMessage());
                ApolloLogger.getInstance().e("","Exception", e);
            }
        }
        return null;
    }

    /**
     * This method search for the next shift.
     * @return long
     * @param shiftTimestamp
     */
    public static long FindNextShift(Driver driver, long shiftTimestamp) {
        if (driver != null) {
            try {
                // Starts one second after shiftTimestamp so the reset event that opened the
                // current shift is not returned again.
                List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), shiftTimestamp + 1, 0);
                for (Event event : events) {
                    if (event.getResetType() == 1 || event.getResetType() == 2) {
                        return event.getTimestamp();
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.FindNextShift: ", e.getMessage());
                ApolloLogger.getInstance().e("","Exception", e);
            }
        }
        // With no later reset, or on a null driver or an error, the next shift is taken to start
        // now, in epoch seconds.
        return System.currentTimeMillis() / 1000;
    }
    /**
     * This method checks if an event is the first event of the day
     * @param currentEvent The associated event
     * @param initTimestamp The initial day timestamp
     * @param endTimestamp The end day timestamp
     * @param dashboardEvents The list of events of the day
     * @return True if the event is the first event of the day
     */
    public static boolean FirstEventOfDay(Event currentEvent, long initTimestamp, long endTimestamp, List<Event> dashboardEvents) {

        int eventIndex = dashboardEvents.indexOf(currentEvent);

        if(eventIndex == 0){ // If eventIndex is the first event of the day
            return true;
        } else if(eventIndex > 0 && dashboardEvents.get(eventIndex - 1).getTimestamp() < initTimestamp){ // If eventIndex is the first event of the day but in a different day (for dashboard)
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method returns active events by timestamps.
     * @param hosDriverId
     * @param initTimestamp
     * @param endTimestamp
     * @return
     */
    public static List<Event> GetActiveEventsByTimestamp(int hosDriverId, long initTimestamp, long endTimestamp) {
        List<Event> dashboardEvents = new ArrayList<>();
        try {
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            int status = EventStatus.ACTIVE.ordinal();
            // The status filter is the quoted ordinal of ACTIVE, the same form as the type ids.
            String statusesIds = "'" + status + "'";
            // An empty mobile id is passed, and the result is sorted ascending by time.
            dashboardEvents = databaseInstance.GetEvents(hosDriverId, "", initTimestamp, endTimestamp, statusesIds, null, null, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
        return dashboardEvents;
    }

    /**
     * This method returns active events by timestamps for PDF.
     * @param hosDriverId
     * @param initTimestamp
     * @param endTimestamp
     * @return
     */
    public static List<Event> GetActiveEventsByTimestampForPDF(int hosDriverId, long initTimestamp, long endTimestamp) {
        List<Event> dashboardEvents = new ArrayList<>();
        try {
            // The PDF list adds certification events to the duty, condition, intermediate, login
            // and engine events.
            String eventTypesIds = "'" + EventType.DUTY_STATUS.getCode() + "'";
            eventTypesIds = eventTypesIds + "," + "'" + EventType.ALLOWED_CONDITIONS.getCode() + "'";
            eventTypesIds = eventTypesIds + "," + "'" + EventType.INTERMEDIATE_LOG.getCode() + "'";
            eventTypesIds = eventTypesIds + "," + "'" + EventType.LOG_IN_OUT.getCode() + "'";
            eventTypesIds = eventTypesIds + "," + "'" + EventType.ENGINE_ON_OFF.getCode() + "'";
            eventTypesIds = eventTypesIds + "," + "'" + EventType.CERTIFICATION.getCode() + "'";
            int status = EventStatus.ACTIVE.ordinal();
            String statusesIds = "'" + status + "'";
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            dashboardEvents = databaseInstance.GetEvents(hosDriverId, "", initTimestamp, endTimestamp, statusesIds, null, eventTypesIds, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
        return dashboardEvents;
    }


    /**
     * This method creates the JSON Object for Event Additional Data 02
     * @param driver The associated driver
     * @param driverAcum The associated Driver Acum
     * @param newEvent The event the additional data is built for
     * @param previousEvent The previous event, may be null
     * @return The additional data as JSON, or an empty string on error
     */
    public static String GetAdditionalData(Driver driver, DriverAcum driverAcum, Event newEvent, Event previousEvent) {
        try {
            Gson gson = new Gson();
            EventAdditionalData eventAdditionalData = new EventAdditionalData();
            // Reads the stored JSON of newEvent itself, not of previousEvent. Gson returns null
            // for a null or empty string, and the manual odometer flag then falls back to 0.
            EventAdditionalData previousEventAdditionalData = new Gson().fromJson(newEvent.getAdditionalData(), EventAdditionalData.class);

            eventAdditionalData.setIsManualOdometer((previousEventAdditionalData != null) ? previousEventAdditionalData.getIsManualOdometer() : 0);
            double currentTripDrivingHours = 0d;
            if (previousEvent != null) {
                // The cast applies to the difference, so the division keeps fractions. For
                // example, 5400 seconds / 3600 = 1.5 hours. With no previous event the trip adds
                // nothing.
                currentTripDrivingHours = (double) (newEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600;
            }
            // Rounds to two decimals, for example 10.456 becomes 10.46. The remaining cycle below
            // uses the rounded value.
            double actualOnShiftAcum = Math.round(driverAcum.getOnShiftAcum() * 100d) / 100d;
            double actualOnCycleAcum = Math.round(driverAcum.getOnCycleAcum() * 100d) / 100d;
            // The total comes from the ruleset and jurisdiction.
            double totalCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
            // Not clamped. It goes negative when the accumulated cycle exceeds the limit, for
            // example 70 - 72.5 = -2.5.
            double remainingOnDutyCycleAcum = totalCycleHours - actualOnCycleAcum;

            eventAdditionalData.setOnAcumShift(actualOnShiftAcum);
            eventAdditionalData.setOnAcumCycle(actualOnCycleAcum);
            eventAdditionalData.setRemainingOnAcumCycle(remainingOnDutyCycleAcum);
            EventAnnotationData eventAnnotationData = new EventAnnotationData();
            eventAnnotationData.setEventSequenceId(newEvent.getEventSequenceId());
            eventAnnotationData.setEpochTimestamp(newEvent.getTimestamp());
            eventAdditionalData.setEventAnnotationData(eventAnnotationData);

            if (previousEvent != null && previousEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                double deltaInAllowCondition = newEvent.getVehicleMiles() - previousEvent.getVehicleMiles();
                // Only a positive odometer gain is stored. A zero or negative delta leaves the
                // field unset.
                if (deltaInAllowCondition > 0) {
                    eventAdditionalData.setDeltaInAllowCondition(deltaInAllowCondition);
                }
            }

            // Both flags are passed as false for this limit.
            int maxShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false, false);
            // Short haul is kept when the shift limit is reached and the previous status is not off time
            if (driver.getShortHaulEnabled() == 1 && !newStatusIsOffTime(previousEvent) && (actualOnShiftAcum + currentTripDrivingHours) >= maxShiftHours) {
                eventAdditionalData.setShortHaulEnabled(driver.getShortHaulEnabled());
                eventAdditionalData.setShortHaulTimestamp(driver.getShortHaulTimestamp());
            }
            return gson.toJson(eventAdditionalData);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAdditionalData: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
        // Callers get an empty string, not null, when building the JSON fails.
        return "";
    }

    /**
     * This method return an event by driver id and mobile id.
     * @param hosDriverId The driver id.
     * @param mobileId The mobile id.
     * @return Event.
     */
    public static Event GetAfter(int hosDriverId, String mobileId, long timestamp) {
        try {
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            return databaseInstance.GetAfterEvent(hosDriverId, mobileId, timestamp);
        } catch (Exception e) {
            // Failures are only reported to Crashlytics here and in GetBefore, not logged, and
            // null is returned.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfter: ", e.getMessage());
        }
        return null;
    }

    /**
     * This method get the after Event.
     * @param currentEvent
     * @param initTimestamp
     * @param endTimestamp
     * @param dashboardEvents
     * @return
     */
    public static Event GetAfterEvent(Event currentEvent, long initTimestamp, long endTimestamp, List<Event> dashboardEvents) {

        int eventIndex = dashboardEvents.indexOf(currentEvent);

        // An event not in the list gives index -1, so the first list element is returned when the
        // list is not empty. The last element returns null.
        if(eventIndex < dashboardEvents.size() - 1){
            return dashboardEvents.get(eventIndex + 1);
        } else {
            return null;
        }

    }

    /**
     * This method return an event by driver id and mobile id.
     * @param hosDriverId The driver id.
     * @param mobileId The mobile id.
     * @return Event.
     */
    public static Event GetAfterEventWithOutStatus(int hosDriverId, String mobileId, String tractorNumber, String tractorVin, long timestamp) {
        try {
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            return databaseInstance.GetAfterEventWithOutStatus(hosDriverId, mobileId, tractorNumber, tractorVin, timestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterEventWithOutStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
        return null;
    }

    /**
     * This method return an event by driver id and mobile id.
     * @param hosDriverId The driver id.
     * @param timestamp The event timestamp from which we will search for events.
     * @return Event.
     */
    public static Event GetAfterWithOutStatus(int hosDriverId, long timestamp) {
        try {
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            // The id list has the form 'a','b', which is the format GetEvents takes for type and
            // status filters.
            String eventTypesIds = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypesIds = eventTypesIds + "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            // The one-second offset skips events at exactly timestamp. The ascending order with a
            // limit of 1 returns the earliest later event.
            List<Event> events = databaseInstance.GetEvents(hosDriverId, "", timestamp + 1, 0, null, null, eventTypesIds, null, null, null, "ASC", 1);
            if (events != null && events.size() > 0) {
                return events.get(0);
            } else {
                return null;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterWithOutStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
            return null;
        }
    }

    /**
     * This method returns all events by timestamps.
     * @param hosDriverId
     * @param initTimestamp
     * @param endTimestamp
     * @return
     */
    public static List<Event> GetAllEventByTimestamp(int hosDriverId, long initTimestamp, long endTimestamp) {
        List<Event> allEvents = new ArrayList<>();
        List<EventType> allEventsAllowed = Arrays.asList(EventType.DUTY_STATUS, EventType.ALLOWED_CONDITIONS, EventType.INTERMEDIATE_LOG, EventType.LOG_IN_OUT, EventType.ENGINE_ON_OFF, EventType.DIAGNOSTIC, EventType.DEFERRAL, EventType.CYCLE, EventType.JURISDICTION);
        try {
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            String eventTypesIds = "";

            // Streams need API level 24 (N). Older devices build the same kind of quoted,
            // comma-separated id list by concatenation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                eventTypesIds = allEventsAllowed.stream().map(eventType -> {
                    return "'" + eventType.getCode() + "'";
                }).collect(Collectors.joining(","));
            } else {
                eventTypesIds = "'" + EventType.DUTY_STATUS.ordinal() + "'";
                eventTypesIds = eventTypesIds + "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
                eventTypesIds = eventTypesIds + "," + "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
                eventTypesIds = eventTypesIds + "," + "'" + EventType.LOG_IN_OUT.ordinal() + "'";
                eventTypesIds = eventTypesIds + "," + "'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
                eventTypesIds = eventTypesIds + "," + "'" + EventType.DIAGNOSTIC.ordinal() + "'";
                eventTypesIds = eventTypesIds + "," + "'" + EventType.DEFERRAL.getCode() + "'";
                eventTypesIds = eventTypesIds + "," + "'" + EventType.CYCLE.getCode() + "'";
                eventTypesIds = eventTypesIds + "," + "'" + EventType.JURISDICTION.getCode() + "'";
            }

            String activeStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";

            // Only active events of the listed types are returned, oldest first. On error the list
            // is empty, not null.
            allEvents = databaseInstance.GetEvents(hosDriverId, "", initTimestamp, endTimestamp, activeStatus, null, eventTypesIds, null, null, null, "ASC", 0);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAllEventByTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
        return allEvents;
    }

    /**
     * This method return events for the export.
     * @param hosDriverId
     * @param mobileId
     * @param initTimestamp
     * @param endTimestamp
     * @return
     */
    public static List<Event> GetAllEventsByDriverForExportELDDataCanada(int hosDriverId, String mobileId, long initTimestamp, long endTimestamp) {
        MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
        return databaseInstance.GetAllEventsByDriverForExportELDDataCanada(hosDriverId, mobileId, initTimestamp, endTimestamp);
    }

    /**
     * This method returns all events by timestamps.
     * @param hosDriverId
     * @param initTimestamp
     * @param endTimestamp
     * @return
     */
    public static List<Event> GetAllEventsByTimestamps(int hosDriverId, long initTimestamp, long endTimestamp) {
        List<Event> allEvents = new ArrayList<>();
        try {
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            String eventTypesIds = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypesIds = eventTypesIds + "," + "'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
            eventTypesIds = eventTypesIds + "," + "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            // No status list is passed, unlike the active variants, so events are filtered by type
            // and time only.
            allEvents = databaseInstance.GetEvents(hosDriverId, "", initTimestamp, endTimestamp, null, null, eventTypesIds, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAllEventsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
        return allEvents;
    }

    /**
     *  This method return the all exemptions inserted between startEvent and endEvent
     *  validating that the exemptions are Active Exemption (Exemption value > 0)
     * @param startEvent first event
     * @param endEvent last event
     * @param driver Driver whose exemptions are searched
     * @return total of hours in the period of time between startEvent and endEvent
     */
    public static double GetAmountExemption(Event startEvent, Event endEvent, Driver driver){
        double amountExemption = 0d;
        if(startEvent != null && endEvent != null && driver != null){
            try {
                // The period is bounded by the two events' timestamps. A null start, end or driver
                // returns 0.
                List<Event> lstExemptions = GetExemptionsEventsByTimestamps(driver.getHosDriverId(), startEvent.getTimestamp(), endEvent.getTimestamp());
                Event exemption = null;
                // Each exemption event with a value above 0 counts until the next exemption event
                // in the returned list. For example, events at 1000 and 8200 give 7200 / 3600 = 2
                // hours. Events with a value of 0 add nothing.
                for (Event actualExemption: lstExemptions) {
                    ApolloLogger.getInstance().d("EventBL","GetAmountExemption::actualExemption: " + new Gson().toJson(actualExemption));
                    if (exemption != null && exemption.getExemption() > 0) {
                        // Math.abs keeps each span non-negative if timestamps are out of order.
                        amountExemption += Math.abs((actualExemption.getTimestamp() - exemption.getTimestamp())/3600.0d);
                        ApolloLogger.getInstance().d("EventBL","amountExemption now: " + amountExemption);
                    }
                    exemption = actualExemption;
                }
                // The last active exemption runs until endEvent. For example, from 9000 to 12600
                // adds 1 hour. Exemptions stored before startEvent are outside the query and are
                // not counted.
                if (exemption != null && exemption.getExemption() > 0) {
                    amountExemption += Math.abs((endEvent.getTimestamp() - exemption.getTimestamp())/3600.0d);
                }
                ApolloLogger.getInstance().d("EventBL","amountExemption now: " + amountExemption);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAmountExemption: ", e.getMessage());
                ApolloLogger.getInstance().e("","Exception", e);
            }
        }
        return amountExemption;
    }


    /**
     * This method return an event by driver id and mobile id.
     * @param hosDriverId The driver id.
     * @param mobileId The mobile id.
     * @param tractorNumber The tractor number.
     * @return Event.
     */
    public static Event GetBefore(int hosDriverId, String mobileId, String tractorNumber, long timestamp) {
        try {
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            return databaseInstance.GetBeforeEvent(hosDriverId, mobileId, tractorNumber, timestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", e.getMessage());
        }
        return null;
    }

    /**
     * This method return an event by driver id, timestamp and event id.
     *
     * @param hosDriverId The driver id.
     * @param timestamp   The timestamp.
     * @param eventId     The current event id.
     * @return Event.
     */
    public static Event GetBeforeByTractor(int hosDriverId, long timestamp, int eventId) {
        try {
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            String eventTypesIds = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypesIds = eventTypesIds + "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            // Limited to duty status and allowed condition events.
            return databaseInstance.GetBeforeEventByTractor(hosDriverId, "", eventTypesIds, timestamp, eventId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
            return null;
        }
    }

    /**
     * This method get the before event.
     * @param currentEvent
     * @param initTimestamp
     * @param endTimestamp
     * @param dashboardEvents
     * @return
     */
    public static Event GetBeforeEvent(Event currentEvent, long initTimestamp, long endTimestamp, List<Event> dashboardEvents) {

        int eventIndex = dashboardEvents.indexOf(currentEvent);

        // Both the first element and an event not in the list yield null.
        if(eventIndex == 0){// Since it's gonna be the first event in the list of the day)
            return null;
        } else if(eventIndex > 0 ){
            return dashboardEvents.get(eventIndex - 1);
        } else {
            return null;
        }
    }

    /**
     * This method returns the active exemptions of a driver between two timestamps.
     * @param hosDriverId
     * @param initTimestamp
     * @param endTimestamp
     * @return
     */
    public static List<Event> GetBeforeExemptionsByTimestamps(int hosDriverId, long initTimestamp, long endTimestamp) {
        List<Event> dashboardEvents = new ArrayList<>();
        try {
            MySQLClass databaseInstance = MySQLClass.getInstance(MyApplication.GetAppContext());
            String eventTypesIds = "'" + EventType.EXEMPTION.getCode() + "'";
            // Only active exemption events are returned, oldest first.
            int status = EventStatus.ACTIVE.ordinal();
            String statusesIds = "'" + status + "'";
            dashboardEvents = databaseInstance.GetEvents(hosDriverId, "", initTimestamp, endTimestamp, statusesIds, null, eventTypesIds, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBeforeExemptionsByTimestamps: ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
        return dashboardEvents;
    }
} // EventBL
