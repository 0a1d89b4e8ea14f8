package bussinessLogic;
import apollo.hos.R;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * Builds a jurisdiction-change event from the current driver, vehicle, device and GPS state.
     * The type argument is stored as both the event code and the jurisdiction code. Any exception
     * is logged and reported, and null is returned, so callers must handle null.
     */
    public static Event buildJurisdictionEvent(int type, int origin, String remark, long timeStamp, int jurisdiction, String locationDescription) {

        try {

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            String deviceId = MySingleton.getInstance().getMobileId();
            GPSLocation GPSLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            // Client id comes from the active driver, then from the HOS client, and is 0 when
            // neither exists.
            int clientId = activeDriver != null ? activeDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);
            Event newEvent = new Event();

            newEvent.setMobileId(deviceId);
            //TODO Validate if Remark come or not
            newEvent.setRemark(remark);
            newEvent.setHosClientId(clientId);
            if (activeDriver != null) {
                newEvent.setHosDriverId(activeDriver.getHosDriverId());
            }
            newEvent.setTimestamp(timeStamp);
            newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(newEvent, true);
            SetLocationInfo(newEvent, deviceId, GPSLocation, locationDescription);

            if (vehicleProfile != null) {
                newEvent.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                newEvent.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }

            newEvent.setDistanceLastCoordinates(GPSLocation.getDistanceLastCoordinates());
            newEvent.setVehicleMiles(Utils.GetLastOdometerByTime());
            newEvent.setElapsedEngineHours(Utils.GetElapsedEngineHours());

            newEvent.setType(Core.HeaderType.EVENT.ordinal());
            newEvent.setOldDriverStatus("");
            newEvent.setNewDriverStatus("ZON");
            newEvent.setVerifiedTime(0);
            newEvent.setClientData0(0);
            newEvent.setClientData1(0);
            newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
            newEvent.setEventOrigin(origin);
            newEvent.setEventType(EventType.JURISDICTION.getCode());
            newEvent.setEventCode(type);
            newEvent.setDrivenMiles(0);
            newEvent.setOffDutyTimeDeferred(0);
            newEvent.setHosRuleSetId(jurisdiction);
            newEvent.setJurisdictionCode(type);
            // The check value is computed once identity, time, location, odometer and codes are
            // set. Exemption, indicators and sequence id are not yet on the event when it runs.
            newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, activeDriver));

            if (activeDriver != null) {
                newEvent.setExemption(Utils.isDriverUnderExemption(activeDriver));
            }

            CheckDiagnosticForEvent(newEvent, activeDriver, coDriver);

            newEvent.setDiagnosticIndicator(IsDiagnostic(deviceId, newEvent.getHosDriverId()) ? 1 : 0);
            newEvent.setMalFunctionIndicator(IsMalFunction(deviceId) ? 1 : 0);
            // The sequence id is taken last, after every other field is filled in.
            newEvent.setEventSequenceId(GetEventSequenceId(deviceId));

            return newEvent;

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCycleEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return null;
        }

    }

    /**
     * Builds a new event for the given driver status.
     *
     * @param actualEvent The actual event.
     * @param lastEvent   The last event.
     * @param timeStamp   The event time stamp.
     * @param rStatus     The driver's new status.
     * @return A new event
     */

    public static Event buildNewEvent(Event actualEvent, Event lastEvent, long timeStamp,
                                      String rStatus, boolean isLocationEmpty, boolean isInlineDriving,
                                      String userLocation, String remark) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();

        // The caller's last event, kept apart because lastEvent may be replaced below
        Event originalLastEvent = lastEvent;
        // When there is no actual event, lastEvent is replaced by GetBefore for the active driver
        // at timeStamp. The active driver must be non-null on this path.
        if (actualEvent == null) {
            lastEvent = GetBefore(activeDriver.getHosDriverId(), timeStamp);
        }

        Event newEvent = new Event();
        newEvent.setTimestamp(timeStamp);
        newEvent.setNewDriverStatus(rStatus);

        // PS and ON-WT are stored as ON, with clientData1 marking which one it was. For example,
        // "PS" gives status "ON" with clientData1 = 2. Any other status is stored as given, and
        // clientData1 keeps its default.
        if (rStatus.equals("PS")) {
            newEvent.setNewDriverStatus("ON");
            newEvent.setClientData1(2);
        } else if (rStatus.equals("ON-WT")) {
            newEvent.setNewDriverStatus("ON");
            newEvent.setClientData1(1);
        }

        // Runs after the mapping above, so the status already on the event is the stored one,
        // never PS or ON-WT.
        SetTypeCodeToEvent(newEvent);

        // clientData0 takes the previous event's clientData1, so a PS or ON-WT marker carries over
        // as the old sub-status. With no previous event, the old status is OFF and clientData0
        // keeps its default.
        if (lastEvent != null) {
            newEvent.setOldDriverStatus(lastEvent.getNewDriverStatus());
            newEvent.setClientData0(lastEvent.getClientData1());
        } else {
            newEvent.setOldDriverStatus("OFF");
        }

        // The location is copied only when the actual event has a non-empty city and the caller
        // did not flag the location as empty. Otherwise the user's description is used, with
        // latitude and longitude set to "M".
        if (actualEvent != null && actualEvent.getCity().length() > 0 && !isLocationEmpty) {
            newEvent.setCity(actualEvent.getCity());
            newEvent.setState(actualEvent.getState());
            newEvent.setDriverLocationDesc(actualEvent.getDriverLocationDesc());
            newEvent.setLatitude(actualEvent.getLatitude());
            newEvent.setLongitude(actualEvent.getLongitude());
        } else {
            newEvent.setCity("");
            newEvent.setState("");
            newEvent.setDriverLocationDesc(userLocation);
            newEvent.setLatitude("M");
            newEvent.setLongitude("M");
        }

        newEvent.setHosHeaderId(0);
        newEvent.setMobileId(MySingleton.getInstance().getMobileId());
        newEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());

        // Automatic driving stays automatic, and an edit requested by the other driver keeps that
        // origin. Everything else counts as edited or entered by the driver.
        if (actualEvent != null) {
            if (isEventDrivingAutomatic(actualEvent)) {
                newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            } else if (actualEvent.getEventOrigin() == EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) {
                newEvent.setEventOrigin(actualEvent.getEventOrigin());
            } else {
                newEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
            }
        } else {
            newEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        }

        newEvent.setType(Core.HeaderType.EVENT.ordinal());

        // With adverse conditions active, the localized text is appended after a comma. For
        // example, "Fuel" becomes "Fuel, " plus the text, and an empty remark becomes the text
        // alone.
        remark = activeDriver.getAdverseConditions() >= 1 ? (remark.length() > 0 ? remark + ", " : remark)
                + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions) : remark;
        newEvent.setRemark(remark);

        // An edit keeps the actual event's ids, rule set and additional data. A new event takes
        // them from the active driver. Its additional data is set only when a DriverAcum record
        // exists.
        if (actualEvent != null) {

            newEvent.setHosClientId(actualEvent.getHosClientId());
            newEvent.setHosDriverId(actualEvent.getHosDriverId());
            newEvent.setHosCoDriverId(actualEvent.getHosCoDriverId());
            newEvent.setHosRuleSetId(actualEvent.getHosRuleSetId());
            newEvent.setJurisdictionCode(actualEvent.getJurisdictionCode());
            newEvent.setHosEventReferenceId(actualEvent.getHosEventReferenceId());
            newEvent.setAdditionalData(actualEvent.getAdditionalData());

        } else {
            newEvent.setHosClientId(activeDriver.getHosClientId());
            newEvent.setHosDriverId(activeDriver.getHosDriverId());
            newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            newEvent.setHosRuleSetId(activeDriver.getRuleSet());
            newEvent.setJurisdictionCode(activeDriver.getJurisdictionCode());
            newEvent.setHosEventReferenceId(0);

            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum != null) {
                newEvent.setAdditionalData(GetAdditionalData(activeDriver, driverAcum, newEvent, lastEvent));
            }
        }

        // The vehicle profile is copied from lastEvent only when building from scratch with a
        // previous event.
        if (lastEvent != null && actualEvent == null) {
            SetVehicleProfileInfo(newEvent, lastEvent);
        } else {
            SetVehicleProfileInfo(newEvent, false);
        }

        // Odometer and engine hours default to 0. Visual and offset miles are not reset here, so
        // with neither source they keep what SetVehicleProfileInfo left.
        newEvent.setVehicleMiles(0);
        newEvent.setElapsedEngineHours(0);
        if (actualEvent != null && !isInlineDriving) {
            newEvent.setVehicleMiles(actualEvent.getVehicleMiles());
            newEvent.setVisualVehicleMiles(actualEvent.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(actualEvent.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(actualEvent.getElapsedEngineHours());
        } else if (lastEvent != null) {
            newEvent.setVehicleMiles(lastEvent.getVehicleMiles());
            newEvent.setVisualVehicleMiles(lastEvent.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(lastEvent.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(lastEvent.getElapsedEngineHours());
            // After driving, take the odometer of the latest event recorded in between
            if ("D".equals(lastEvent.getNewDriverStatus())) {
                List<Event> list = GetIntermediateEventsByTimestamps(activeDriver.getHosDriverId(),
                        lastEvent.getTimestamp(), newEvent.getTimestamp());
                // Only the last event in the list is used. A null or empty list keeps lastEvent's
                // values.
                if (list != null) {
                    if (list.size() > 0) {
                        Event ev = list.get(list.size() - 1);
                        newEvent.setVehicleMiles(ev.getVehicleMiles());
                        newEvent.setVisualVehicleMiles(ev.getVisualVehicleMiles());
                        newEvent.setOffsetVehicleMiles(ev.getOffsetVehicleMiles());
                        newEvent.setElapsedEngineHours(ev.getElapsedEngineHours());
                    }
                }
            }
        }

        // Computed before exemption, driven miles, indicators and duration fields are set.
        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, activeDriver));
        newEvent.setExemption(Utils.isDriverUnderExemption(activeDriver));

        boolean canCalculateDrivenMiles = false;

        // Driven miles apply only when the previous status was D, PU or YM.
        if (lastEvent != null && ("D".equals(lastEvent.getNewDriverStatus())
                || "PU".equals(lastEvent.getNewDriverStatus())
                || "YM".equals(lastEvent.getNewDriverStatus()))) {
            canCalculateDrivenMiles = true;
        }


        // Both odometers must be positive. Otherwise drivenMiles keeps its default. For example,
        // 1000.0 to 1042.5 gives 42.5.
        if (newEvent.getVehicleMiles() > 0 && lastEvent != null && lastEvent.getVehicleMiles() > 0 && canCalculateDrivenMiles) {
            double driven = newEvent.getVehicleMiles() - lastEvent.getVehicleMiles();
            newEvent.setDrivenMiles(driven);
        }

        // Indicators come from the actual event, or else from the caller's last event, not the one
        // looked up by GetBefore. Adverse conditions stay at the default when both are null.
        if (actualEvent != null) {
            newEvent.setDiagnosticIndicator(actualEvent.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(actualEvent.getMalFunctionIndicator());
            newEvent.setAdverseConditions(actualEvent.getAdverseConditions());
        } else if (originalLastEvent != null) {
            newEvent.setDiagnosticIndicator(originalLastEvent.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(originalLastEvent.getMalFunctionIndicator());
            newEvent.setAdverseConditions(originalLastEvent.getAdverseConditions());
        } else {
            newEvent.setDiagnosticIndicator(0);
            newEvent.setMalFunctionIndicator(0);
        }

        // Duration and accumulator fields are copied only when editing an actual event outside
        // inline driving.
        if (actualEvent != null && !isInlineDriving) {
            newEvent.setDurationTime(actualEvent.getDurationTime());
            newEvent.setOnDuty(actualEvent.getOnDuty());
            newEvent.setOnDuty24H(actualEvent.getOnDuty24H());
            newEvent.setOffDuty(actualEvent.getOffDuty());
            newEvent.setOffDuty24H(actualEvent.getOffDuty24H());
            newEvent.setOffAcum(actualEvent.getOffAcum());
            newEvent.setOffAcumUSA(actualEvent.getOffAcumUSA());
            newEvent.setOnAcum(actualEvent.getOnAcum());
            newEvent.setdAcum(actualEvent.getdAcum());
            newEvent.setResetType(actualEvent.getResetType());
            newEvent.setDriving(actualEvent.getDriving());
            newEvent.setDriving24H(actualEvent.getDriving24H());
            newEvent.setRightOffDuty(actualEvent.getRightOffDuty());
        }

        return newEvent;

    }

    /**
     * Completes the given event in place and returns the same instance. Its timestamp must already
     * be set, because the intermediate-event lookup reads it.
     */
    public static Event buildNewEventForDraw(Event newEvent, Event lastEvent, String rStatus, String remark) {

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();

        // With no previous event, the old status, location and vehicle profile stay as they
        // already are on the given event.
        if (lastEvent != null) {

            newEvent.setOldDriverStatus(lastEvent.getNewDriverStatus());
            newEvent.setClientData0(lastEvent.getClientData1());
            newEvent.setCity(lastEvent.getCity());
            newEvent.setState(lastEvent.getState());
            newEvent.setDriverLocationDesc(lastEvent.getDriverLocationDesc());
            newEvent.setLatitude(lastEvent.getLatitude());
            newEvent.setLongitude(lastEvent.getLongitude());

            SetVehicleProfileInfo(newEvent, lastEvent);
        }

        newEvent.setHosHeaderId(0);
        newEvent.setMobileId(MySingleton.getInstance().getMobileId());
        newEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());

        if (isEventDrivingAutomatic(newEvent)) {
            newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        } else {
            newEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        }

        newEvent.setType(Core.HeaderType.EVENT.ordinal());

        // An existing remark on the event is kept. Only an empty or null one is replaced by the
        // parameter, plus the adverse-conditions text when that flag is set.
        if (newEvent.getRemark() == null || newEvent.getRemark().length() == 0) {
            if (activeDriver.getAdverseConditions() >= 1) {
                remark = remark.length() > 0 ? remark + ", " : remark;
                remark += MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
            }
            newEvent.setRemark(remark);
        }

        newEvent.setHosClientId(activeDriver == null ? 0 : activeDriver.getHosClientId());
        newEvent.setHosDriverId(activeDriver.getHosDriverId());
        newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
        newEvent.setHosRuleSetId(activeDriver.getRuleSet());
        newEvent.setJurisdictionCode(activeDriver.getJurisdictionCode());
        newEvent.setHosEventReferenceId(0);

        // The DriverAcum lookup and all later uses of the active driver require it to be non-null.
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
        if (driverAcum != null) {
            newEvent.setAdditionalData(GetAdditionalData(activeDriver, driverAcum, newEvent, lastEvent));
        }

        newEvent.setVehicleMiles(0);
        newEvent.setElapsedEngineHours(0);
        if (lastEvent != null) {
            newEvent.setVehicleMiles(lastEvent.getVehicleMiles());
            newEvent.setVisualVehicleMiles(lastEvent.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(lastEvent.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(lastEvent.getElapsedEngineHours());

            // After driving, take the odometer of the latest event recorded in between
            if ("D".equals(lastEvent.getNewDriverStatus())) {
                List<Event> list = GetIntermediateEventsByTimestamps(activeDriver.getHosDriverId(),
                        lastEvent.getTimestamp(), newEvent.getTimestamp());
                if (list != null) {
                    if (list.size() > 0) {
                        Event ev = list.get(list.size() - 1);
                        newEvent.setVehicleMiles(ev.getVehicleMiles());
                        newEvent.setVisualVehicleMiles(ev.getVisualVehicleMiles());
                        newEvent.setOffsetVehicleMiles(ev.getOffsetVehicleMiles());
                        newEvent.setElapsedEngineHours(ev.getElapsedEngineHours());
                    }
                }
            }
        }

        // Computed before exemption, driven miles and indicators are set.
        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, activeDriver));
        newEvent.setExemption(Utils.isDriverUnderExemption(activeDriver));

        boolean canCalculateDrivenMiles = false;

        if (lastEvent != null && ("D".equals(lastEvent.getNewDriverStatus())
                || "PU".equals(lastEvent.getNewDriverStatus())
                || "YM".equals(lastEvent.getNewDriverStatus()))) {
            canCalculateDrivenMiles = true;
        }

        if (newEvent.getVehicleMiles() > 0 && lastEvent != null && lastEvent.getVehicleMiles() > 0 && canCalculateDrivenMiles) {
            double driven = newEvent.getVehicleMiles() - lastEvent.getVehicleMiles();
            newEvent.setDrivenMiles(driven);
        }

        // Adverse conditions stay at the default when there is no previous event.
        if (lastEvent != null) {
            newEvent.setDiagnosticIndicator(lastEvent.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(lastEvent.getMalFunctionIndicator());
            newEvent.setAdverseConditions(lastEvent.getAdverseConditions());
        } else {
            newEvent.setDiagnosticIndicator(0);
            newEvent.setMalFunctionIndicator(0);
        }
        return newEvent;
    }

}
