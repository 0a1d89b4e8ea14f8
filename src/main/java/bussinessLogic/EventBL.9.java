package bussinessLogic;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;

import com.google.gson.Gson;
import distance.PUDistanceDataManager;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Static builders for HOS Event records. Each fills the shared header fields from the singleton
 * state. On any exception it reports the message to Crashlytics, logs it and returns null, so
 * callers must handle a null event.
 */
public class EventBL {

    /**
     * drv1 and notes are required because both are dereferenced. drv2 is optional: without it the
     * co-driver id is 0. Accumulator data is added only when the driver has a DriverAcum record.
     */
    public static Event buildAllowConditionEvent(int allowConditionsStatus, int eventOrigin, String newDriverStatus, String notes, long timestamp, Driver drv1, Driver drv2, String gps_location_precission, int activityType, Event lastEvent) {
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(drv1.getHosDriverId());
            MySingleton.getInstance().getHosAppClient();
            int mainClientId = drv1.getHosClientId();
            Event event = new Event();
            event.setMobileId(mobileId);
            // Appends the localized adverse-conditions text when the driver flag is 1 or more. The
            // ", " separator is added only if notes already has text: "Late load" becomes "Late
            // load, <text>", and "" becomes "<text>".
            if (drv1.getAdverseConditions() >= 1) {
                if (notes.length() > 0) {
                    notes += ", ";
                }
                notes += MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
            }
            event.setRemark(notes);
            event.setHosClientId(mainClientId);
            event.setHosDriverId(drv1.getHosDriverId());
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(drv2 == null ? 0 : drv2.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, gps_location_precission);
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus(newDriverStatus);
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(activityType);
            event.setHosRuleSetId(drv1.getRuleSet());
            event.setJurisdictionCode(drv1.getJurisdictionCode());
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.ALLOWED_CONDITIONS.getCode());
            event.setEventCode(allowConditionsStatus);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            // The check value is computed from the fields set so far. Exemption, both indicators,
            // the sequence id and the additional data are set after it.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, drv1));
            event.setExemption(Utils.isDriverUnderExemption(drv1));
            CheckDiagnosticForEvent(event, drv1, drv2);
            // Indicators are stored as ints: 1 when present, 0 otherwise.
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            // With no accumulator record, the additional data is left unset.
            if (driverAcum != null) {
                event.setAdditionalData(GetAdditionalData(drv1, driverAcum, event, lastEvent));
            }
            return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildAllowConditionEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return null;
        }
    }

    /**
     * timestamp is the start of the log day in epoch seconds. The certification itself is stamped
     * with the current time. Every event of that day gets the current time as its verified time.
     */
    public static Event buildCertificationsEvents(Driver drv1, Long timestamp, List<Event> eventList_to_certify) {
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            // Epoch seconds, the same unit as the event timestamps.
            long now = System.currentTimeMillis() / 1000L;
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            int clientID = 0;
            // The client id comes from the driver, then from the app client, then falls back to 0.
            if (drv1 != null)
                clientID = drv1.getHosClientId();
            else if (hosClient != null)
                clientID = hosClient.getHosClientId();
            Event event = new Event();
            event.setMobileId(mobileId);
            event.setHosClientId(clientID);
            event.setTimestamp(now);
            event.setHosDriverId(drv1.getHosDriverId());
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            int coDriverId = 0;
            if (coDriver != null) coDriverId = coDriver.getHosDriverId();
            event.setHosCoDriverId(coDriverId);
            SetVehicleProfileInfo(event, false);
            event.setCity("");
            event.setState("");
            event.setLatitude("");
            event.setLongitude("");
            event.setDistanceLastCoordinates(0);
            event.setVehicleMiles(0);
            event.setElapsedEngineHours(0);
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("CERT");
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
            event.setEventType(EventType.CERTIFICATION.ordinal()); // tipo de certificacion
            event.setExemption(Utils.isDriverUnderExemption(drv1));
            // se actualizan todos los eventos del dia certificados
            Date LogDate = new Date(timestamp * 1000); //Log date on miliseconds
            Calendar logDateCalendar = Calendar.getInstance();
            logDateCalendar.setTime(LogDate);
            // Adds one calendar day in the default time zone, so the window is usually 86400 s.
            // Across a daylight-saving change it is 23 or 25 hours. For example, 1700000000 gives
            // an end of 1700086400 when no shift occurs.
            logDateCalendar.add(Calendar.DATE, 1);
            List<Event> events_to_update_certificated = GetEventsForCertifiying(drv1.getHosDriverId(), LogDate.getTime() / 1000, logDateCalendar.getTime().getTime() / 1000);
            for (Event item : events_to_update_certificated) {
                // Both ends are inclusive, so an event stamped exactly at the next day's start is
                // also certified.
                if (timestamp <= item.getTimestamp() && item.getTimestamp() <= (logDateCalendar.getTimeInMillis() / 1000L)) {
                    item.setVerifiedTime(event.getTimestamp());
                    // Each re-stamped event is saved and then queued for transfer with the
                    // ADD_EVENT motive.
                    UpdateEvent(item);
                    AddEventToTransfer(item, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            // certification number of the day: the last one + 1
            int num_certifications = GetLastNCertification(drv1.getHosDriverId(), timestamp, (logDateCalendar.getTimeInMillis() / 1000L));
            // Two earlier certifications in the window give code 3. None gives code 1.
            int last_cert = num_certifications + 1;
            event.setEventCode(last_cert);
            // Computed before verifiedTime is set below, so at that moment the event still has no
            // verified time.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, drv1));
            // On the certification, verifiedTime holds the log-day start. On the certified events
            // it holds the certification's own timestamp.
            event.setVerifiedTime(timestamp);
            return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCertificationsEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return null;
        }
    }

    /**
     * Active driver and co-driver both come from the singleton and may be null. With no driver,
     * the driver id stays unset, and exemption and jurisdiction are not filled. The rule set comes
     * from the rule argument, not from the driver.
     */
    public static Event buildCycleEvent(int cycleStatus, int eventOrigin, String notes, long timestamp, int rule, String gps_location_precission) {
        try {
            Driver drv1 = MySingleton.getInstance().getActiveDriver();
            Driver drv2 = MySingleton.getInstance().getCoDriver();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            // Client id falls back from driver to app client to 0.
            int mainClientId = 0;
            if (drv1 != null)
                mainClientId = drv1.getHosClientId();
            else if (hosClient != null)
                mainClientId = hosClient.getHosClientId();
            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(notes);
            event.setHosClientId(mainClientId);
            if (drv1 != null) event.setHosDriverId(drv1.getHosDriverId());
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(drv2 == null ? 0 : drv2.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, gps_location_precission);
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("CYC");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.CYCLE.getCode());
            event.setEventCode(cycleStatus);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            event.setHosRuleSetId(rule);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, drv1));
            if (drv1 != null) {
                event.setExemption(Utils.isDriverUnderExemption(drv1));
                event.setJurisdictionCode(drv1.getJurisdictionCode());
            }
            CheckDiagnosticForEvent(event, drv1, drv2);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCycleEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return null;
        }
    }

    /**
     * Location precision is always passed as "". The off-duty duration is stored as the deferred
     * off-duty time.
     */
    private static Event buildDeferralEvent(int deferralStatus, int eventOrigin, String notes, long timestamp, int offdutyDuration) {
        try {
            Driver drv1 = MySingleton.getInstance().getActiveDriver();
            Driver drv2 = MySingleton.getInstance().getCoDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            int mainClientId = 0;
            if (drv1 != null)
                mainClientId = drv1.getHosClientId();
            else if (hosClient != null)
                mainClientId = hosClient.getHosClientId();
            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(notes);
            event.setHosClientId(mainClientId);
            if (drv1 != null) event.setHosDriverId(drv1.getHosDriverId());
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(drv2 == null ? 0 : drv2.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, "");
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            // With no active driver, the rule set and jurisdiction are 0.
            event.setHosRuleSetId(drv1 == null ? 0 : drv1.getRuleSet());
            event.setJurisdictionCode(drv1 == null ? 0 : drv1.getJurisdictionCode());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("DEF");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.DEFERRAL.getCode());
            event.setEventCode(deferralStatus);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(offdutyDuration);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, drv1));
            if (drv1 != null)
                event.setExemption(Utils.isDriverUnderExemption(drv1));
            CheckDiagnosticForEvent(event, drv1, drv2);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildDeferralEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return null;
        }
    }

    /**
     * Old and new status are both "EXE". Unlike the other builders, rule set, exemption and
     * jurisdiction are set before the data check value is computed.
     */
    public static Event buildExemptionEvent(int exemptionStatus, int eventOrigin, String notes, long timestamp, String gps_location_precission) {
        try {
            Driver drv1 = MySingleton.getInstance().getActiveDriver();
            Driver drv2 = MySingleton.getInstance().getCoDriver();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            int mainClientId = 0;
            if (drv1 != null)
                mainClientId = drv1.getHosClientId();
            else if (hosClient != null)
                mainClientId = hosClient.getHosClientId();
            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(notes);
            event.setHosClientId(mainClientId);
            if (drv1 != null) event.setHosDriverId(drv1.getHosDriverId());
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(drv2 == null ? 0 : drv2.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, gps_location_precission);
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("EXE");
            event.setNewDriverStatus("EXE");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.EXEMPTION.getCode());
            // Normalized to 0 or 1: any status below 1 gives 0 and any other gives 1. For example,
            // -1 gives 0 and 5 gives 1.
            event.setEventCode(exemptionStatus < 1 ? 0 : 1);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            if (drv1 != null) {
                event.setHosRuleSetId(drv1.getRuleSet());
                event.setExemption(Utils.isDriverUnderExemption(drv1));
                event.setJurisdictionCode(drv1.getJurisdictionCode());
            }
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, drv1));
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildExemptionEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return null;
        }
    }

    /**
     * Builds an automatic "MOV" intermediate log. Both drivers are optional.
     */
    public static Event buildIntermediateLogEvent(Driver drv1, Driver drv2, long timestamp) {
        try {
            ApolloLogger.getInstance().d("EventBL", "In buildIntermediateLogEvent drv1: " + new Gson().toJson(drv1) + " drv2: " + new Gson().toJson(drv2) + " timestamp: " + timestamp);
            Event event = new Event();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            int drv1Id = drv1 != null ? drv1.getHosDriverId() : 0;
            // The real drv1 id is used here for the accumulator lookup, before the event driver
            // ids are filtered below.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(drv1Id);
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            int mainClientId = 0;
            if (drv1 != null)
                mainClientId = drv1.getHosClientId();
            else if (hosClient != null)
                mainClientId = hosClient.getHosClientId();
            // Defaults to 1. Without a driver, the last jurisdiction from JurisdictionDataManager
            // is used when one exists.
            int JurisdictionCode = 1;
            if (drv1 == null) {
                Core.JurisdictionCoordinates jurisdictionCoordinates = JurisdictionDataManager.getInstance().getLastJurisdiction();
                if (jurisdictionCoordinates != null)
                    JurisdictionCode = jurisdictionCoordinates.getCode();
            } else {
                JurisdictionCode = drv1.getJurisdictionCode();
            }
            event.setMobileId(mobileId);
            event.setHosClientId(mainClientId);
            // Reset so the event carries a driver id only when that driver has no exemption (value
            // below 1) or an Ontario exemption. Otherwise the id is 0, while rule set and
            // jurisdiction still come from drv1.
            drv1Id = 0;
            int drv2Id = 0;
            if (drv1 != null && (drv1.getExemption() < 1 || Utils.IsExemptionOntario(drv1.getExemption())))
                drv1Id = drv1.getHosDriverId();
            if (drv2 != null && (drv2.getExemption() < 1 || Utils.IsExemptionOntario(drv2.getExemption())))
                drv2Id = drv2.getHosDriverId();
            event.setHosDriverId(drv1Id);
            event.setHosCoDriverId(drv2Id);
            event.setTimestamp(timestamp);

            double drivenMiles = 0;

            SetVehicleProfileInfo(event, true);
            event.setHosRuleSetId(drv1 == null ? 0 : drv1.getRuleSet());
            event.setJurisdictionCode(JurisdictionCode);
            // Normal precision first. A US rule set in personal use re-sets the location with LOW
            // precision further down.
            SetLocationInfoAutomatic(event, MySingleton.getInstance().getMobileId(), gpsLocation, Core.GPSPrecision.NORMAL.ordinal());
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());

            // A zero odometer stores manual-odometer data here. When a DriverAcum exists, this is
            // replaced by the accumulator data set later.
            if (event.getVehicleMiles() == 0)
                event.setAdditionalData(setManualOdometer(event, 1));

            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("MOV");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            event.setEventType(EventType.INTERMEDIATE_LOG.ordinal());
            event.setEventCode(EventCode.INTERMEDIATE_CONVENTIONAL.getCode());

            // Looked up with drv1's real id, even when the event's driver id was set to 0 above.
            Event lastEvent = GetLastActiveDutyStatusChangeWithDriver(drv1 != null ? drv1.getHosDriverId() : 0);
            // Driven miles are the odometer difference from the last active duty-status change.
            // For example, 120450 - 120300 = 150. They stay 0 when there is no such event or the
            // current odometer is 0.
            if (lastEvent != null && event.getVehicleMiles() > 0) {
                double miles = event.getVehicleMiles() - lastEvent.getVehicleMiles();
                drivenMiles = miles;
            }
            event.setDrivenMiles(drivenMiles);
            // Computed before exemption, both indicators, the sequence id and the accumulator data
            // are set.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, drv1));

            if (drv1 != null)
                event.setExemption(Utils.isDriverUnderExemption(drv1));

            CheckDiagnosticForEvent(event, drv1, drv2);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            if (driverAcum != null)
                event.setAdditionalData(GetAdditionalData(drv1, driverAcum, event, lastEvent));

            // These rule-set checks read the singleton's active driver, not the drv1 argument.
            if (MySingleton.getInstance().getActiveDriver() != null && utils.Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet())) {
                PUDistanceDataManager.getInstance().isInPU();
            }

            if (MySingleton.getInstance().getActiveDriver() != null && utils.Utils.isUSA(MySingleton.getInstance().getActiveDriver().getRuleSet()) && PUDistanceDataManager.getInstance().isInPU()) {
                SetLocationInfoAutomatic(event, mobileId, gpsLocation, Core.GPSPrecision.LOW.ordinal());
            }

            return event;

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildIntermediateLogEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return null;
        }
    }

}
