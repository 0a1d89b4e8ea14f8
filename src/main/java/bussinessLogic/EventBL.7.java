package bussinessLogic;
import apollo.hos.R;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.MySQLClass;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.GPSLocation;
import modelClasses.MovementProcess;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * Removes an event by disabling it, then relinks the following event to whatever came before
     * it. Returns true only when canRemoveEvent allows it; an IndexOutOfBoundsException from the
     * lookups also yields false.
     */
    public static boolean RemoveEvent(Event event) {
        try {
            Event eventLogNext = EventBL.GetAfter(event.getHosDriverId(), event.getTimestamp());
            Event eventLogPrevious = EventBL.GetBefore(event.getHosDriverId(), event.getTimestamp());
            // With no earlier event, the status in effect before the removed one is taken as
            // "OFF".
            String newStatus = (eventLogPrevious != null) ? EventBL.GetNewDutyStatus(eventLogPrevious) : "OFF";

            boolean canRemoveEvent = EventBL.canRemoveEvent(eventLogPrevious, event, eventLogNext);

            if (eventLogNext != null && canRemoveEvent) {
                /* If the next event's status matches the previous one, the next event is redundant and gets disabled */
                if (EventBL.GetNewDutyStatus(eventLogNext).equals(newStatus)) {
                    EventBL.disableEvent(eventLogNext);
                    if (Utils.isCanada(event.getHosRuleSetId())) {
                        EventBL.removeNextClearEvent(event);
                    }
                } else {
                    if (eventLogPrevious != null) {
                        // The next event inherits the previous event's new status as its old
                        // status and its ClientData1 as its ClientData0, so the chain stays
                        // continuous once the removed event is gone.
                        eventLogNext.setOldDriverStatus(eventLogPrevious.getNewDriverStatus());
                        eventLogNext.setClientData0(eventLogPrevious.getClientData1());
                    } else {
                        eventLogNext.setOldDriverStatus("OFF");
                        eventLogNext.setClientData0(0);
                    }
                    EventBL.UpdateEvent(eventLogNext);
                    // The relinked event is queued for transfer with the ADD_EVENT motive after it
                    // has been saved.
                    EventBL.AddEventToTransfer(eventLogNext, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }

            if (canRemoveEvent) {
                EventBL.disableEvent(event);
                if (Utils.isCanada(event.getHosRuleSetId())) {
                    EventBL.removeNextClearEvent(event);
                }
                // Under the all-permission flavor, removing a driving event also disables the
                // events inside its span. For example, driving at 1000 with the next event at 4600
                // covers 1000..4600.
                if (Utils.isFlavorAllowToUseAllPermission() && "D".equals(event.getNewDriverStatus())) {
                    // With no next event the span runs to now. The end is in epoch seconds, like
                    // event timestamps.
                    long endTimestamp = (eventLogNext != null) ? eventLogNext.getTimestamp() : System.currentTimeMillis() / 1000;
                    EventBL.disableIntermediateEventsAllPermission(event.getHosDriverId(), event.getTimestamp(), endTimestamp);
                }
                return true;
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return false;
    }

    /**
     * Same relinking as RemoveEvent, but nothing is queued for transfer here. Every modified event
     * is appended to eventsChanged, so the caller must pass a mutable list. No Canadian
     * clear-event handling is done on this path.
     */
    public static boolean RemoveEventFromCarrierLog(Event event, List<Event> eventsChanged) {
        try {
            Event eventLogNext = EventBL.GetAfter(event.getHosDriverId(), event.getTimestamp());
            Event eventLogPrevious = EventBL.GetBefore(event.getHosDriverId(), event.getTimestamp());
            String newStatus = (eventLogPrevious != null) ? EventBL.GetNewDutyStatus(eventLogPrevious) : "OFF";

            boolean canRemoveEvent = EventBL.canRemoveEvent(eventLogPrevious, event, eventLogNext);

            if (eventLogNext != null && canRemoveEvent) {
            /* If the next event's status matches the previous one, the next event is redundant and gets disabled */
                if (EventBL.GetNewDutyStatus(eventLogNext).equals(newStatus)) {
                    EventBL.disableEvent(eventLogNext);
                } else {
                    if (eventLogPrevious != null) {
                        eventLogNext.setOldDriverStatus(eventLogPrevious.getNewDriverStatus());
                        eventLogNext.setClientData0(eventLogPrevious.getClientData1());
                    } else {
                        eventLogNext.setOldDriverStatus("OFF");
                        eventLogNext.setClientData0(0);
                    }
                    EventBL.UpdateEvent(eventLogNext);
                    eventsChanged.add(eventLogNext);
                }
            }

            if (canRemoveEvent) {
                // Without all permission the event is kept as INACTIVE_CHANGED with an edit time.
                // Otherwise its row is deleted by header id.
                if (!Utils.isFlavorAllowToUseAllPermission()) {
                    event.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                    event.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
                    EventBL.UpdateEvent(event);
                    eventsChanged.add(event);
                } else {
                    EventBL.DeleteEvent(event.getHosHeaderId());
                }
                return true;
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return false;
    }

    /**
     * A usable description wins even if positioning reports a malfunction. Otherwise malfunction
     * gives "E", and an empty or "Unknown" description gives "M". The header must be an Event or
     * the casts throw, and a null description throws on length().
     */
    public static void SetLocationInfo(Header header, String positioning, GPSLocation gpsLocation, String errorLocation) {
        if (gpsLocation.getGeoLocationDescription().length() > 0 && !"Unknown".equals(gpsLocation.getGeoLocationDescription())) {
            header.setCity(gpsLocation.getCity());
            header.setState(gpsLocation.getState());
            // Locale.US keeps '.' as the decimal separator on any device locale, e.g. 40.7128
            // becomes "40.71".
            header.setLatitude(String.format(Locale.US, "%.2f", gpsLocation.getLatitude()));
            header.setLongitude(String.format(Locale.US, "%.2f", gpsLocation.getLongitude()));
            ((Event) header).setDriverLocationDesc(gpsLocation.getGeoLocationDescription());
        } else if (EventBL.IsPositioningMalfunction(positioning)) {
            header.setLatitude("E");
            header.setLongitude("E");
            header.setCity("");
            header.setState("");
            ((Event) header).setDriverLocationDesc(errorLocation);
        } else if (gpsLocation.getGeoLocationDescription().length() == 0 || "Unknown".equals(gpsLocation.getGeoLocationDescription())) {
            header.setLatitude("M");
            header.setLongitude("M");
            header.setCity("");
            header.setState("");
            ((Event) header).setDriverLocationDesc(errorLocation);
        }
        // Additional data is always replaced by an empty EventAdditionalData, discarding any
        // earlier content.
        EventAdditionalData data = new EventAdditionalData();
        ((Event) header).setAdditionalData(new Gson().toJson(data));
    }

    /**
     * Unlike SetLocationInfo, a missing location is marked "X" instead of "M", and the description
     * is cleared instead of taking an error text.
     */
    public static void SetLocationInfoAutomatic(Event event, String positioning, GPSLocation gpsLocation, int gpsPrecision) {
        ApolloLogger.getInstance().d("EventBL", "In SetLocationInfoAutomatic event: " + new Gson().toJson(event) + " mobileId:  gpsLoc: " + new Gson().toJson(gpsLocation) + " precision: " + gpsPrecision);
        if (gpsLocation.getGeoLocationDescription().length() > 0 && !"Unknown".equals(gpsLocation.getGeoLocationDescription())) {
            event.setCity(gpsLocation.getCity());
            event.setState(gpsLocation.getState());

            // The comparison depends on GPSPrecision declaration order. Below NORMAL, coordinates
            // keep one decimal, e.g. 40.7128 becomes "40.7".
            if (gpsPrecision >= Core.GPSPrecision.NORMAL.ordinal()) {
                event.setLatitude(String.format(Locale.US, "%.2f", gpsLocation.getLatitude()));
                event.setLongitude(String.format(Locale.US, "%.2f", gpsLocation.getLongitude()));
            } else {
                event.setLatitude(String.format(Locale.US, "%.1f", gpsLocation.getLatitude()));
                event.setLongitude(String.format(Locale.US, "%.1f", gpsLocation.getLongitude()));
            }

            event.setDriverLocationDesc(gpsLocation.getGeoLocationDescription());
        } else if (EventBL.IsPositioningMalfunction(positioning)) {
            event.setLatitude("E");
            event.setLongitude("E");
            event.setCity("");
            event.setState("");
            event.setDriverLocationDesc("");
        } else if (gpsLocation.getGeoLocationDescription().length() == 0 || "Unknown".equals(gpsLocation.getGeoLocationDescription())) {
            event.setLatitude("X");
            event.setLongitude("X");
            event.setCity("");
            event.setState("");
            event.setDriverLocationDesc("");
        }
        EventAdditionalData data = new EventAdditionalData();
        event.setAdditionalData(new Gson().toJson(data));
    }

    /**
     * Maps the new duty status to an event type and code. An unknown status leaves both unchanged.
     * Null or empty status does nothing.
     */
    public static void SetTypeCodeToEvent(Event event) {
        try {
            if (event != null && event.getNewDriverStatus() != null && event.getNewDriverStatus().length() > 0) {
                switch (event.getNewDriverStatus()) {
                    case "OFF":
                        event.setEventType(1);
                        event.setEventCode(1);
                        break;
                    case "SB":
                        event.setEventType(1);
                        event.setEventCode(2);
                        break;
                    case "D":
                        event.setEventType(1);
                        event.setEventCode(3);
                        break;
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
                    case "MOV":
                        event.setEventType(2);
                        event.setEventCode(1);
                        break;
                }

                // Runs after the switch so an active exemption overrides only the type and keeps
                // the status code. A missing active driver throws and is logged here.
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                if (activeDriver.getExemption() >= 1) {
                    event.setEventType(EventType.EXEMPTION.getCode());
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics( "EventBL.SetTypeCodeToEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * isVanETRUx is unboxed, so it must not be null. With no vehicle profile the header is left
     * untouched.
     */
    public static void SetVehicleProfileInfo(Header header, Boolean isVanETRUx) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            header.setTractorNumber(vehicleProfile.getTractorNumber());
            header.setTractorVin(vehicleProfile.getTractorVin());
            header.setTractorPlate(vehicleProfile.getTractorLicensePlate());
            header.setTrailerNumber(vehicleProfile.getTrailerNumber());
            header.setTrailerPlate(vehicleProfile.getTrailerLicensePlate());
            header.setTrailer2Number(vehicleProfile.getTrailerNumber2());
            header.setTrailer2Plate(vehicleProfile.getTrailerLicensePlate2());
            header.setHosAssetId(vehicleProfile.getHosAssetId());

            // A third trailer is appended to the second-trailer fields with "&", e.g. "T2&T3".
            if (vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                header.setTrailer2Number(header.getTrailer2Number() + "&" + vehicleProfile.getTrailerNumber3());
                header.setTrailer2Plate(header.getTrailer2Plate() + "&" + vehicleProfile.getTrailerLicensePlate3());
            }

            if (isVanETRUx) {
                header.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
                header.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            }
        }
    }

    /**
     * Writes an annotation on prevEvent holding the edited event's timestamp and sequence id.
     * Other fields already in prevEvent's JSON are kept. Null or empty JSON makes Gson return
     * null, which starts a fresh object.
     */
    public static void UpdateAdditionalDataForEdit(Event event, Event prevEvent) {
        try {
            Gson gson = new Gson();
            EventAdditionalData dataInfo = gson.fromJson(prevEvent.getAdditionalData(), EventAdditionalData.class);

            if (dataInfo != null) {
                EventAnnotationData annotationData = new EventAnnotationData();
                annotationData.setEpochTimestamp(event.getTimestamp());
                annotationData.setEventSequenceId(event.getEventSequenceId());
                dataInfo.setEventAnnotationData(annotationData);
            } else {
                dataInfo = new EventAdditionalData();
                EventAnnotationData annotationData = new EventAnnotationData();
                annotationData.setEpochTimestamp(event.getTimestamp());
                annotationData.setEventSequenceId(event.getEventSequenceId());
                dataInfo.setEventAnnotationData(annotationData);
            }

            prevEvent.setAdditionalData(gson.toJson(dataInfo));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics( "EventBL.UpdateAdditionalDataForEdit: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Failures are reported and swallowed, so callers cannot tell whether the row was written.
     */
    public static void UpdateEvent(Event event) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateEvent(event);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics( "EventBL.UpdateDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    public static void UpdateEventTractorAndTrailers(Event event, Asset tractorSelected, List<Asset> trailerList, Driver activeDriver) {
        // A null tractor leaves the event unchanged, including its data check value.
        if (tractorSelected == null) {
            ApolloLogger.getInstance().e("EventBL", "tractorSelected is null in UpdateEventTractorAndTrailers");
            return;
        }

        String trailersNumbers = "";
        String trailersPlates = "";

        event.setHosAssetId(tractorSelected.getAssetId());
        event.setHOSHomeBaseId(tractorSelected.getHosHomeBaseId());
        event.setTractorNumber(tractorSelected.getNumber());
        event.setTractorVin(tractorSelected.getVin());
        event.setTractorPlate(tractorSelected.getPlate());

        // An empty or null list leaves all trailer fields untouched. A null first trailer still
        // lets the second and third be written.
        if (trailerList != null && trailerList.size() > 0) {
            Asset firstTrailer = trailerList.get(0);
            if (firstTrailer != null) {
                event.setTrailerNumber(firstTrailer.getNumber());
                event.setTrailerPlate(firstTrailer.getPlate());
            } else {
                ApolloLogger.getInstance().w("EventBL", "First trailer in list is null");
            }

            if (trailerList.size() > 1) {
                Asset secondTrailer = trailerList.get(1);
                if (secondTrailer != null) {
                    trailersNumbers = secondTrailer.getNumber();
                    trailersPlates = secondTrailer.getPlate();
                } else {
                    ApolloLogger.getInstance().w("EventBL", "Second trailer in list is null");
                }
            }

            // If the second trailer is null but a third exists, the result starts with "&", e.g.
            // "&T3".
            if (trailerList.size() > 2) {
                Asset thirdTrailer = trailerList.get(2);
                if (thirdTrailer != null) {
                    trailersNumbers += "&" + thirdTrailer.getNumber();
                    trailersPlates += "&" + thirdTrailer.getPlate();
                } else {
                    ApolloLogger.getInstance().w("EventBL", "Third trailer in list is null");
                }
            }
            event.setTrailer2Number(trailersNumbers);
            event.setTrailer2Plate(trailersPlates);
        }
        // Must stay last: the check value is computed from the fields set above.
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
    }

    /**
     * Only applies when both the old and new rule sets are Canadian. Returns true only when a
     * cycle event was built and stored.
     */
    public static boolean ValidateChangeCycle(Driver activeDriver, DriverConfig driverConfig, boolean isCoDriverActive, Event newEvent, String eventDescription) {
        try {
            if (newEvent != null && Utils.isCanada(driverConfig.getOldRuleSet()) && Utils.isCanada(driverConfig.getNewRuleSet())) {
                long currentTime = System.currentTimeMillis() / 1000;
                int cycleResetHours = EventManagerUtil.getCycleResetHours(driverConfig.getOldRuleSet(), null);
                // Time spent in the current off status counts toward the reset. Example: offAcum
                // 30 with the event started 7200 s ago gives 32 hours.
                double hoursOff = (newStatusIsOffTime(newEvent)) ? ((double) (currentTime - newEvent.getTimestamp()) / 3600) : 0;

                if ((newEvent.getOffAcum() >= cycleResetHours) || ((newEvent.getOffAcum() + hoursOff) >= cycleResetHours)) {
                    // Rule set 6 switches to cycle 2, any other rule set to cycle 1
                    int cycleType = (driverConfig.getOldRuleSet() == 6) ? 2 : 1;
                    Event newEventCycle = buildCycleEvent(cycleType, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), MyApplication.GetAppContext().getString(R.string.text_remark_cycle, String.valueOf(cycleType)), System.currentTimeMillis() / 1000, driverConfig.getOldRuleSet(), eventDescription);

                    if (newEventCycle != null) {
                        // The cycle event is queued for transfer before being stored locally.
                        EventBL.AddEventToTransfer(newEventCycle, Core.TransferMotive.ADD_EVENT.ordinal());
                        EventBL.AddEvent(newEventCycle);
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics( "EventBL.ValidateChangeCycle: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

    /**
     * If lastDriver was last driving and ECM or GPS movement calls for it, an automatic on-duty
     * event is built. The co-driver passed is whichever of active and co-driver is not lastDriver.
     */
    public static void ValidateDriving(int lastDriver) {
        ApolloLogger.getInstance().d("EventBL", "In ValidateDriving hosDriverId: " + lastDriver);
        try {
            Driver driver = MySingleton.getInstance().getDriverByHosDriverId(lastDriver);
            ApolloLogger.getInstance().d("EventBL", "In ValidateDriving hosDriverId: " + lastDriver + " driver: " + (driver != null ? new Gson().toJson(driver) : "Null") );
            if (driver != null) {
                Event lastEventDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                ApolloLogger.getInstance().d("EventBL", "In ValidateDriving hosDriverId: " + lastDriver + " lastEventDriver: " + (lastEventDriver != null ? new Gson().toJson(lastEventDriver) : "Null"));
                boolean isDLastStatus = "D".equals(lastEventDriver.getNewDriverStatus());
                ApolloLogger.getInstance().d("EventBL", "In ValidateDriving isDLastStatus: " + isDLastStatus );

                if (isDLastStatus) {
                    MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                    EventInformation eventRequest = MovementSnapshotBL.shouldGoToOnDutyByECM(movementProcess);
                    EventInformation eventRequestGps = MovementSnapshotBL.shouldGoToOnDutyByGPS(movementProcess);
                    boolean validateGoToOnDy = (eventRequest != null || eventRequestGps != null);

                    ApolloLogger.getInstance().d("EventBL", "In ValidateDriving validateGoToOnDy: " + validateGoToOnDy);
                    if (validateGoToOnDy) {
                        Driver coDriver = (MySingleton.getInstance().getActiveDriver().getHosDriverId() == lastDriver) ? MySingleton.getInstance().getCoDriver() : MySingleton.getInstance().getActiveDriver();
                        ApolloLogger.getInstance().e("TAG", "Calling buildOnDutyAutomatic from ValidateDriving if");
                        EventBL.buildOnDutyAutomatic(driver, coDriver, lastEventDriver, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                }
            } else {
                // When the driver is not in the singleton, the lookup uses the raw id and
                // buildOnDutyAutomatic receives a null driver.
                Event lastEventDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(lastDriver);
                ApolloLogger.getInstance().d("EventBL", "In ValidateDriving hosDriverId: " + lastDriver + " lastEventDriver: " + (lastEventDriver != null ? new Gson().toJson(lastEventDriver) : "Null"));
                boolean isDLastStatus = "D".equals(lastEventDriver.getNewDriverStatus());
                ApolloLogger.getInstance().d("EventBL", "In ValidateDriving isDLastStatus: " + isDLastStatus );

                if (isDLastStatus) {
                    MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                    EventInformation eventRequest = MovementSnapshotBL.shouldGoToOnDutyByECM(movementProcess);
                    EventInformation eventRequestGps = MovementSnapshotBL.shouldGoToOnDutyByGPS(movementProcess);
                    boolean validateGoToOnDy = (eventRequest != null || eventRequestGps != null);

                    ApolloLogger.getInstance().d("EventBL", "In ValidateDriving validateGoToOnDy: " + validateGoToOnDy);
                    if (validateGoToOnDy) {
                        Driver coDriver = (MySingleton.getInstance().getActiveDriver().getHosDriverId() == lastDriver) ? MySingleton.getInstance().getCoDriver() : MySingleton.getInstance().getActiveDriver();
                        ApolloLogger.getInstance().e( "", "Calling buildOnDutyAutomatic from ValidateDriving else");
                        EventBL.buildOnDutyAutomatic(driver, coDriver, lastEventDriver, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics( "EventBL.ValidateDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Expects listEvents in ascending timestamp order. An exemption covers up to the next event
     * inclusive, e.g. exemption at 100 and next at 200 matches 100..200. An exemption that is last
     * is open-ended.
     */
    public static boolean ValidateEventInsideExemptionMode(long timestamp, List<Event> listEvents) {
        try {
            for (int i = 0; i < listEvents.size(); i++) {
                Event currentEvent = listEvents.get(i);
                Header nextEvent = (i < listEvents.size() - 1) ? listEvents.get(i + 1) : null;
                if (currentEvent.getEventCode() == EventCode.EXEMPTION.getCode().intValue() &&
                        currentEvent.getTimestamp() <= timestamp && (nextEvent == null || nextEvent.getTimestamp() >= timestamp)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics( "EventBL.ValidateEventInsideExemptionMode: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

    /**
     * True when, for some exemption at or after eventToDelete, the events between them are none or
     * only eventToDelete itself.
     */
    public static boolean ValidateOFFEventIsBeforeExemptionMode(Driver driver, Event eventToDelete, List<Event> listEvents) {
        try {
            for (int i = 0; i < listEvents.size(); i++) {
                if (eventToDelete.getTimestamp() <= listEvents.get(i).getTimestamp() &&
                        listEvents.get(i).getEventCode() == EventCode.EXEMPTION.getCode().intValue()) {
                    List<Event> recordsWithTimestampRange = EventBL.GetEventsByTimestamps(
                            driver.getHosDriverId(), eventToDelete.getTimestamp(), listEvents.get(i).getTimestamp());
                    if (recordsWithTimestampRange.size() == 0) {
                        return true;
                    }
                    if (recordsWithTimestampRange.size() == 1 &&
                            eventToDelete.getHosHeaderId() == recordsWithTimestampRange.get(0).getHosHeaderId()) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics( "EventBL.ValidateOFFEventIsBeforeExemptionMode: ", ex.getMessage());
        }
        return false;
    }

    /**
     * An empty list counts as valid. A single event matches on rule set or by being at or before
     * the violation.
     */
    public static boolean ValidateViolation(Violation violation, List<Event> listEvents) {
        try {
            if (listEvents.size() == 0) {
                return true;
            }

            if (listEvents.size() == 1) {
                Event event = listEvents.get(0);
                return event.getHosRuleSetId() == violation.getHosRuleSetId() ||
                        event.getTimestamp() <= violation.getViolationTimestamp();
            }

            // Looks for a consecutive pair bracketing the violation, inclusive, where the earlier
            // event's rule set matches. A violation after the last event never matches here.
            for (int i = 0; i < listEvents.size() - 1; i++) {
                Event firstEvent = listEvents.get(i);
                Header secondEvent = listEvents.get(i + 1);
                if (firstEvent.getTimestamp() <= violation.getViolationTimestamp() &&
                        violation.getViolationTimestamp() <= secondEvent.getTimestamp() &&
                        firstEvent.getHosRuleSetId() == violation.getHosRuleSetId()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics( "EventBL.ValidateViolation: ", ex.getMessage());
        }
        return false;
    }

    /**
     * Any exception is reported and answered with false.
     */
    public static Boolean VerifyDriversInCurrentCMV(int hosDriverId, int hosAssetId, String hosAssetNumber, String Vin) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).getExistDriversInCurrentCMV(hosDriverId, hosAssetId, hosAssetNumber, Vin);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics( "EventBL.VerifyDriversInCurrentCMV: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return false;
        }
    }
}
