package bussinessLogic;
import android.location.Location;

import androidx.annotation.NonNull;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import ecm.data.ECMDoubleValue;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.PointLogbook;
import modelClasses.UnidentifiedLog;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import services.AlarmService;
import services.ApolloLogger;
import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.ExtensionsKt;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    public static long getOff24hTimestampForDriverId(int hosDriverId, int ruleSetId, long resetTimestamp, long eventTimestamp) {
        int cycleDays = EventManagerUtil.getDaysCycle(ruleSetId);
        if (cycleDays >= 14) {
            // Timestamps are in seconds. With a 14 day cycle, firstDayOfCycle equals
            // resetTimestamp. With 16 days it is resetTimestamp plus 2 days: (14 - 16) * 86400 =
            // -172800 is subtracted.
            long firstDayOfCycle = resetTimestamp - (long) ((14 - cycleDays) * 24 * 60 * 60);
            long latestTimestamp = getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(hosDriverId, firstDayOfCycle, eventTimestamp);
            // If no off run qualifies, the search falls back to firstDayOfCycle. Cycles shorter
            // than 14 days skip the search and return resetTimestamp.
            if (latestTimestamp == 0) {
                return firstDayOfCycle;
            } else {
                return latestTimestamp;
            }
        }
        return resetTimestamp;
    }

    /**
     * Events must be sorted by ascending timestamp, because the first matching ignition-on after
     * eventTimestamp ends the scan. Returns the last matching one at or before eventTimestamp, or
     * null.
     */
    public static Event getPreviousIgnitionOn(List<Event> events, long eventTimestamp, String mobileId, String tractorNumber) {
        Event previousIgnitionOn = null;
        for (Event e : events) {
            if (e.getEventType() == EventType.ENGINE_ON_OFF.ordinal() && e.getEventCode() == 1) {
                if (isSameVehicleProfileCMV(mobileId, tractorNumber, e.getTractorNumber(), e.getTractorVin())) {
                    if (e.getTimestamp() <= eventTimestamp) {
                        previousIgnitionOn = e;
                    } else {
                        // Only an event for the matching vehicle stops the scan. Later events of
                        // other vehicles are skipped without breaking.
                        break;
                    }
                }
            }
        }
        return previousIgnitionOn;
    }

    /**
     * Hyphens are stripped and case is ignored only for the VIN values; mobile IDs must match
     * exactly. A null VIN or a null mobileIdInfo throws.
     */
    public static Boolean isSameVehicleProfileCMV(String mobileIdInfo, String vinNumberInfo, String mobileIdData, String vinNumberData) {
        vinNumberInfo = vinNumberInfo.replace("-", "");

        vinNumberData = vinNumberData.replace("-", "");

        return mobileIdInfo.equals(mobileIdData) && vinNumberInfo.equalsIgnoreCase(vinNumberData);
    }

    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(int hosDriverId, long startTimestamp, long endTimestamp) {
        List<Event> eventsList = removingAutomaticDrivingEventsMarkedAsErrorFromList(GetEventsByTimestamps(hosDriverId, startTimestamp, endTimestamp));
        // The event before the window is put first so that its status tells whether the driver was
        // already off at startTimestamp. The list returned by the filter must be mutable for this
        // insert.
        eventsList.add(0, getBeforeEvent(hosDriverId, startTimestamp));

        return getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(eventsList, startTimestamp, endTimestamp);
    }

    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(List<Event> eventsList, long startTimestamp,
                                                                                     long endTimestamp) {
        // A return of 0 means no 24 hour off run was found, and getOff24hTimestampForDriverId
        // treats it that way.
        if (eventsList.isEmpty() || startTimestamp < 0 || endTimestamp <= 0) {
            return 0;
        } else {
            Event beforeE = eventsList.get(0);
            // The event at index 0 must be at or after startTimestamp, otherwise no run is
            // searched and 0 is returned.
            if (beforeE.getTimestamp() < startTimestamp) {
                return 0;
            } else {
                boolean wasOffDuty = newStatusIsOffTime(beforeE);
                long latestOffDutyTimestamp = 0;
                long totalActualOffDutyTime = 0;
                for (int i = 1; i < eventsList.size(); i++) {
                    Event e = eventsList.get(i);
                    if (wasOffDuty) {
                        // The first interval is measured from startTimestamp, not from the event
                        // at index 0, so off time before the window never counts. Example: the
                        // window starts at 1000, index 0 is off, and the next event at 88000 adds
                        // 87000 seconds.
                        long offDutyDuration = e.getTimestamp() - (i == 1 ? startTimestamp : beforeE.getTimestamp());
                        totalActualOffDutyTime += offDutyDuration;
                        // 86400 seconds is 24 hours. Each later event in the same off run
                        // overwrites the result, so the end of the latest qualifying run wins.
                        if (totalActualOffDutyTime >= 86400.0) {
                            latestOffDutyTimestamp = e.getTimestamp();
                        }
                    } else {
                        // Any status that is not off breaks the run, so off time on either side of
                        // it is never added together.
                        totalActualOffDutyTime = 0;
                    }
                    wasOffDuty = newStatusIsOffTime(e);
                    beforeE = e;
                }
                if (wasOffDuty) {
                    // An off run still open after the last event is closed at endTimestamp. If the
                    // list holds only the index 0 event, the run spans the whole window from
                    // startTimestamp.
                    long offDutyDuration = endTimestamp - ((eventsList.size() > 1) ? beforeE.getTimestamp() : startTimestamp);
                    if (totalActualOffDutyTime + offDutyDuration >= 86400.0) {
                        latestOffDutyTimestamp = endTimestamp;
                    }
                }
                return latestOffDutyTimestamp;
            }
        }
    }

    public static boolean isPointLogbookBeforeExemptionMode(PointLogbook point, Driver activeDriver) {
        if (point != null) {
            try {
                // A null activeDriver or a failed lookup is logged and gives false.
                Event selectedEvent = EventBL.GetEvent(activeDriver.getHosDriverId(), point.getTimestamp());
                if (selectedEvent != null) {
                    return EventBL.isEventBeforeExemptionMode(selectedEvent);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.isPointLogbookBeforeExemptionMode: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }

        return false;
    }

    @NonNull
    private static List<UnidentifiedLog> getUnidentifiedDrivingLogsInRuleSetWindow() {
        // Needs an active driver and a vehicle profile; if either is missing, the call throws to
        // the caller.
        return ExtensionsKt.filterListWithOnlyLegallyRequiredData(GetUnidentifiedEventsLogsList(
                MySingleton.getInstance().getActiveDriver().getHosDriverId(),
                MySingleton.getInstance().getMobileId(), MySingleton.getInstance().getVehicleProfile().getTractorNumber()));
    }

    public static void handleExemptionTransition(ExemptionBL.ExemptionTransition transition, int newExemptionId) {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            String mobileID = MySingleton.getInstance().getMobileId();
            VehicleProfile tractor = MySingleton.getInstance().getVehicleProfile();
            long timestamp = System.currentTimeMillis() / 1000;

            // A switch closes the old exemption before opening the new one, and both use the same
            // timestamp in seconds. If closing throws, the new exemption is not opened.
            switch (transition) {
                case EXEMPTION_TRANSITION_ACTIVATE:
                    createOpenExemptionEventFromCode(newExemptionId, driver, timestamp, gpsLocation, mobileID);
                    break;

                case EXEMPTION_TRANSITION_DEACTIVATE:
                    createCloseExemptionEventUsingDriver(driver, tractor, timestamp, gpsLocation);
                    break;

                case EXEMPTION_TRANSITION_SWITCH:
                    createCloseExemptionEventUsingDriver(driver, tractor, timestamp, gpsLocation);
                    createOpenExemptionEventFromCode(newExemptionId, driver, timestamp, gpsLocation, mobileID);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.handleExemptionTransition: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

    }

    public static boolean isDriverInHomeBase(Driver activeDriver, Event selectedEvent) {
        // Every unknown case counts as at home base: no home base, an empty address, a missing or
        // one-character latitude, or a coordinate that fails to parse. Only a known position more
        // than 2000 metres away gives false.
        if (activeDriver.getHomeBase() == null || "".equals(activeDriver.getHomeBase().getHomeBaseAddress())) {
            return true;
        } else {
            Location homeBaseLocation = new Location("newLocation");
            homeBaseLocation.setLatitude(activeDriver.getHomeBase().getHomeBaseLatitude());
            homeBaseLocation.setLongitude(activeDriver.getHomeBase().getHomeBaseLongitude());

            Location eventLocation = new Location("eventLocation");
            if (selectedEvent.getLatitude() != null && selectedEvent.getLatitude().length() > 1) {
                try {
                    double eventEdittedLatitude = Double.parseDouble(selectedEvent.getLatitude());
                    double eventEdittedLongitude = Double.parseDouble(selectedEvent.getLongitude());

                    eventLocation.setLatitude(eventEdittedLatitude);
                    eventLocation.setLongitude(eventEdittedLongitude);

                    float distanceInMeters = eventLocation.distanceTo(homeBaseLocation);
                    if (distanceInMeters <= 2000.0F) {
                        return true;
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics("EventBL.isDriverInHomeBase: ", e.getMessage());
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    public static boolean hasMinimumOffDutyTimeRequirementToChangeFromRuleSet(int currentRuleSetId, int newRuleSetId, int driverId) {
        boolean bothRuleSetsInCanada = Utils.isCanada(currentRuleSetId) && Utils.isCanada(newRuleSetId);
        boolean isCurrentRuleSetOilfieldCanada = Utils.isOilfieldCanada(currentRuleSetId);
        // The minimum off-duty rule applies only when both rule sets are Canadian or the current
        // one is oilfield Canada. All other changes are allowed.
        if (!bothRuleSetsInCanada && !isCurrentRuleSetOilfieldCanada) {
            return true;
        }
        Event lastEvent = GetLastActiveDutyStatusChangeWithDriver(driverId);
        int cycleResetHours = EventManagerUtil.getCycleResetHours(currentRuleSetId, null);
        // A driver with no duty history may change rule sets.
        if (lastEvent == null) {
            return true;
        }
        long now = System.currentTimeMillis() / 1000;
        // Off time since the last change counts only when that change is to an off status.
        // Example: offAcum 30, a 36 hour reset, and 21600 seconds off give 30 + 6 = 36, which
        // passes.
        double offDurationHrs = newStatusIsOffTime(lastEvent) ? (double) (now - lastEvent.getTimestamp()) / 3600 : 0;
        double previousOff = lastEvent.getOffAcum();
        return previousOff >= cycleResetHours || (previousOff + offDurationHrs >= cycleResetHours);
    }

    private static boolean isDriverCurrentlyAtHomeBase(Driver driver) {
        try {
            // A latitude of exactly 0 is treated as no home base set. A missing fix or an error
            // gives false.
            if (driver.getHomeBase() == null || driver.getHomeBase().getHomeBaseLatitude() == 0) {
                return false;
            }

            Location currentLocation = GPSService.getLastGPSLocation();
            if (currentLocation == null) return false;

            Location homeBase = new Location("homeBase");
            homeBase.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
            homeBase.setLongitude(driver.getHomeBase().getHomeBaseLongitude());

            return currentLocation.distanceTo(homeBase) <= 2000.0F;
        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "isDriverCurrentlyAtHomeBase", e);
            return false;
        }
    }

    private static boolean isWithin150AirMilesOfHomeBase(Driver driver) {
        try {
            if (driver.getHomeBase() == null || driver.getHomeBase().getHomeBaseLatitude() == 0) {
                return false;
            }

            Location currentLocation = GPSService.getLastGPSLocation();

            // Unlike isDriverCurrentlyAtHomeBase, a missing fix or an error counts as inside the
            // radius, while a missing home base counts as outside.
            if (currentLocation == null) return true; // Assume valid if no GPS

            Location homeBase = new Location("homeBase");
            homeBase.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
            homeBase.setLongitude(driver.getHomeBase().getHomeBaseLongitude());

            float distanceInMeters = currentLocation.distanceTo(homeBase);
            // There are 1609.34 metres per mile, so 150 air miles is about 241,400 metres.
            float distanceInAirMiles = distanceInMeters / 1609.34F;

            return distanceInAirMiles <= 150;
        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "isWithin150AirMilesOfHomeBase", e);
            return true;
        }
    }

    public static void monitorShortHaulCompliance(Driver driver, Location location) {
        try {

            // Only drivers with shortHaulEnabled equal to 1 and a home base are checked. A null
            // location throws, and the exception is logged.
            if (driver == null || driver.getShortHaulEnabled() != 1 || driver.getHomeBase() == null || driver.getHomeBase().getHomeBaseLatitude() == 0) {
                return;
            }

            Location homeBase = new Location("homeBase");
            homeBase.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
            homeBase.setLongitude(driver.getHomeBase().getHomeBaseLongitude());

            float distanceInMeters = location.distanceTo(homeBase);
            float distanceInAirMiles = distanceInMeters / 1609.34F;

            // Example: 250,000 metres is about 155.3 air miles, so short haul is disabled and a
            // compliance event is recorded.
            if (distanceInAirMiles > 150) {
                disableShortHaulExemption(driver, "Exceeded 150 air-mile radius from work reporting location");

                // Create automatic compliance event
                createShortHaulComplianceEvent(driver, "SHORT_HAUL_RADIUS_EXCEEDED", location);

                // Log compliance violation
                ApolloLogger.getInstance().w("EventBL", "Short haul auto-disabled: exceeded 150 air-mile radius. Distance: " + distanceInAirMiles);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.monitorShortHaulCompliance: ", e.getMessage());
            ApolloLogger.getInstance().e("EventBL", "monitorShortHaulCompliance", e);
        }
    }

    public static void moveToDriving(Driver hosDriver, Driver hosCoDriver, EventInformation eventInformation) {
        // Full objects are serialized to the log on every call.
        ApolloLogger.getInstance().d("EventBL", "driver: " + (hosDriver == null ? "Null" : new Gson()
                .toJson(hosDriver)) + " coDriver: " + (hosCoDriver == null ? "Null" : new Gson()
                .toJson(hosCoDriver)) + " eventInformation: " + (eventInformation == null ? "Null" : new Gson()
                .toJson(eventInformation)));
        try {
            VehicleProfile activeTractor = MySingleton.getInstance().getVehicleProfile();

            // With no vehicle profile, nothing is recorded.
            if (activeTractor != null) {
                Event lastDuty = null;
                if (hosDriver != null) {
                    if (hosDriver.getExemption() >= 1) {
                        lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(
                                hosDriver.getHosDriverId());
                        EventBL.GetLastActiveDutyStatusChangeUnidentified(activeTractor.getTractorNumber(),
                                activeTractor.getTractorVin());
                        // For exempt drivers, an existing driving status ends the call before the
                        // speed check. Other drivers reach the same driving check only after it.
                        if ("D".equals(EventBL.GetNewDutyStatus(lastDuty))) { //No need to move to driving
                            return;
                        }

                    } else {
                        lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(
                                hosDriver.getHosDriverId());
                    }
                } else {
                    lastDuty = EventBL.GetLastActiveDutyStatusChangeUnidentified(activeTractor.getTractorNumber(),
                            activeTractor.getTractorVin());
                }
                ApolloLogger.getInstance().d("EventBL", "lastDuty: " + (lastDuty == null ? "Null" : new Gson()
                        .toJson(lastDuty)));

                ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();

                // Use the speed threshold manager for consistent speed handling
                double minimumMovingSpeed = SpeedThresholdManager.getStopThresholdMPH();

                // Check if speed is present and valid
                boolean hasValidSpeed = lastSpeed != null && SpeedThresholdManager.isValidSpeed(lastSpeed.getValue());

                // If we have valid speed data and it's below our threshold, don't place vehicle in motion
                if (hasValidSpeed && lastSpeed.getValue() < minimumMovingSpeed) {
                    // A valid speed below the stop threshold means the vehicle is stopped. The
                    // pending movement process and the locked driver are cleared, and no driving
                    // event is built. A missing or invalid speed does not block the move.
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;
                    return;
                }

                // Continue with vehicle in motion logic
                if (!"D".equals(EventBL.GetNewDutyStatus(lastDuty))) {

                    if (MySingleton.getInstance().getHosAppClient() != null) {
                        if (lastDuty != null) {
                            // A client ID of 0 is filled from the app client, or else from the
                            // first stored client, before the driving event is built from
                            // lastDuty.
                            if (lastDuty.getHosClientId() == 0) {
                                ApolloLogger.getInstance().d("EventBL", "Set lastDuty to the HOSClient value 1 : " + MySingleton.getInstance().getHosAppClient().getHosClientId());
                                lastDuty.setHosClientId(MySingleton.getInstance().getHosAppClient().getHosClientId());
                            }
                        }

                    } else if (HosClientBL.GetHosClients() != null && HosClientBL.GetHosClients().size() > 0) {
                        if (lastDuty != null) {
                            if (lastDuty.getHosClientId() == 0) {
                                ApolloLogger.getInstance().d("EventBL", "Set lastDuty to the HOSClient value 2 : " + ((HosClient) HosClientBL.GetHosClients().get(0)).getHosClientId());
                                lastDuty.setHosClientId(((HosClient) HosClientBL.GetHosClients().get(0)).getHosClientId());
                            }
                        }
                    }
                    buildToDrivingAutomatic(hosDriver, hosCoDriver, lastDuty, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformation);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.MoveToDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * A clientData1 of 1 flags an automatic driving event as error. Such events are removed before
     * the 24 hour off-run search.
     */
    public static boolean isAutomaticDrivingEventMarkedAsError(Event event) {
        //Is automatic driving & and is marked as Error to be removed
        return isEventDrivingAutomatic(event) && event.getClientData1() == 1;
    }

    public static boolean isEventDrivingAutomatic(Event eventInfo) {
        if (eventInfo == null) return false;

        try {
            boolean isDrivingOrPu = "D".equals(GetNewDutyStatus(eventInfo)) ||
                    "PU".equals(GetNewDutyStatus(eventInfo));

            // Origins 1 and 4 are matched as raw numbers. PU counts here, unlike
            // isAutomaticDrivingEventForRemarkEdit, which accepts D only.
            boolean isAutomatic = eventInfo.getEventOrigin() == 1 ||
                    eventInfo.getEventOrigin() == 4;

            return isDrivingOrPu && isAutomatic;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.canRemoveEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return false;
    }

    public static boolean isAutomaticDrivingEventForRemarkEdit(Event eventInfo) {
        if (eventInfo == null) return false;

        try {
            boolean isDriving = "D".equals(GetNewDutyStatus(eventInfo));

            boolean isAutomatic = eventInfo.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal() ||
                    eventInfo.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal();

            return isDriving && isAutomatic;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isAutomaticDrivingEventForRemarkEdit: ", e.getMessage());
            ApolloLogger.getInstance().e("EventBL", "Exception", e);
        }

        return false;
    }

    // Driving event that happened strictly before the given timestamp
    private static boolean isDrivingEvent(Event event, long timestamp) {
        boolean isDriving = "D".equals(GetNewDutyStatus(event));
        boolean isAtOrAfterTimestamp = event != null && event.getTimestamp() >= timestamp;
        return isDriving && !isAtOrAfterTimestamp;
    }

    /**
     * D and any status not listed here return false.
     */
    private static boolean isNonDrivingStatus(String dutyStatus) {
        return "OFF".equals(dutyStatus) || "SB".equals(dutyStatus) || "ON".equals(dutyStatus)
                || "PU".equals(dutyStatus) || "YM".equals(dutyStatus);
    }

    public static boolean isEventBeforeExemptionMode(Event eventInfo) {
        if (eventInfo != null) {
            try {
                boolean isInOFF = "OFF".equals(GetNewDutyStatus(eventInfo));
                // Both conditions are required; an OFF status alone, or the header type alone, is
                // not enough.
                boolean isBeforeExemptionEvent = eventInfo.getType() == Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal();

                return isInOFF && isBeforeExemptionEvent;
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.isEventBeforeExemptionMode: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }

        return false;
    }

    /**
     * Checks if the driver is currently in Yard Move (YM) status
     *
     * @param lastEventInfo the last event from the log book
     * @param activeDriver  the current active driver
     * @return true if the driver is in Yard Move status, false otherwise
     */
    public static boolean isDriverInYM(Event lastEventInfo, Driver activeDriver) {
        return activeDriver != null && lastEventInfo != null && "YM".equals(GetNewDutyStatus(lastEventInfo));
    }

    /**
     * Checks if the driver is currently in Personal Use (PU) status
     *
     * @param lastEventInfo the last event from the log book
     * @param activeDriver  the current active driver
     * @return true if the driver is in Personal Use status, false otherwise
     */
    public static boolean isDriverInPU(Event lastEventInfo, Driver activeDriver) {
        return activeDriver != null && lastEventInfo != null &&
                "PU".equals(GetNewDutyStatus(lastEventInfo));
    }

    public static boolean isActivePersonalUse(Event activeEvent) {
        if (activeEvent == null) return false;
        // Type and code are compared by code, and status is compared by enum ordinal.
        return activeEvent.getEventType() == EventType.ALLOWED_CONDITIONS.getCode()
                && activeEvent.getEventCode() == EventCode.PERSONAL_USE.getCode()
                && activeEvent.getEventStatus() == EventStatus.ACTIVE.ordinal();
    }

    /**
     * Unlike isSameVehicleProfileCMV, the tractor number is compared exactly, with no hyphen
     * stripping or case folding. Null fields give false rather than throwing.
     */
    private static boolean isEventFromThisMobileAndTractor(Event event, String mobileId, String tractorNumber) {
        return event != null &&
                event.getMobileId() != null &&
                event.getTractorNumber() != null &&
                event.getTractorNumber().equals(tractorNumber) &&
                event.getMobileId().equals(mobileId);
    }

    public static boolean isFirstDrivingAfterResetShift(Event event, DriverAcum driverAcum, Driver driver) {
        try {
            // The window ends one second before the event, so the event itself is excluded. An
            // error returns true, which treats the event as the first driving.
            for (Event shiftEvent : GetActiveEventsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(),
                    event.getTimestamp() - 1)) {
                if ("D".equals(GetNewDutyStatus(shiftEvent))) {
                    return false;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isFirstDrivingAfterResetShift: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return true;
    }

    public static boolean isDiagnosticActive(Core.DiagnosticCode powerDataDiagnosticIndicator) {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            if (driver == null) {
                ApolloLogger.getInstance().i("EventBL", "isDiagnosticActive:: Unable to fetch active driver");
                // With no active driver, a logged diagnostic counts as active no matter who
                // recorded it.
                Event lastLog = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                        "'" + powerDataDiagnosticIndicator.getCode() + "'");
                boolean isActivatedAtExit = lastLog != null && lastLog.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode();
                if (isActivatedAtExit) {
                    ApolloLogger.getInstance().i("EventBL", "Diagnostic " + powerDataDiagnosticIndicator + " is active after logged out", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER");
                }
                return isActivatedAtExit;
            }
            int activeDriverId = driver.getHosDriverId();
            Event lastLog = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(),
                    "'" + powerDataDiagnosticIndicator.getCode() + "'");
            if (lastLog != null && lastLog.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                // With a driver, the diagnostic must belong to the driver or the co-driver, or be
                // an unidentified-records diagnostic with driver ID 0 and code "5".
                if (lastLog.getHosDriverId() == activeDriverId || lastLog.getHosCoDriverId() == activeDriverId) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic " + powerDataDiagnosticIndicator + " is active for driver.");
                    return true;
                } else if (powerDataDiagnosticIndicator == Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS
                        && lastLog.getHosDriverId() == 0 && lastLog.getMalFunctionDiagnosticCode().equals("5")) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic " + powerDataDiagnosticIndicator + " is active for unidentified driving.");
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isDiagnosticActive: ", e.getMessage());
            ApolloLogger.getInstance().e("EventBL", "Exception in isDiagnosticActive", e);
        }

        return false;
    }

    private static boolean isValidToCreateOnDutyEvent(Driver driver) {
        if (driver == null) {
            return false;
        }
        try {
            Event lastEvent = GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());
            if (lastEvent == null) {
                return true;
            }
            // A driver already in ON needs no new ON event.
            if ("ON".equals(GetNewDutyStatus(lastEvent))) {
                ApolloLogger.getInstance().d("EventBL", "isValidToCreateOnDutyEvent: Last event is already ON duty, skipping creation");
                return false;
            }
            long now = System.currentTimeMillis() / 1000;
            // Look for automatic ON duty events in the last 5 minutes
            List<Event> recentEvents = GetEventsByTimestamps(driver.getHosDriverId(), now - 300, now);
            if (recentEvents != null) {
                for (Event recentEvent : recentEvents) {
                    if ("ON".equals(GetNewDutyStatus(recentEvent))
                            && recentEvent.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal()) {
                        ApolloLogger.getInstance().d("EventBL",
                                "isValidToCreateOnDutyEvent: Found recent automatic ON duty event within 5 minutes, skipping creation");
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "isValidToCreateOnDutyEvent: Error checking event validity", e);
            // An error allows the ON event to be created rather than blocking it.
            return true;
        }
    }
}
