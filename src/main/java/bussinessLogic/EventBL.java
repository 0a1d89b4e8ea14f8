package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import ecm.connection.BluetoothConnectionManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.ECMDataType.ECMDataType;
import modelClasses.GPSLocation;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.event.Header;
import modelClasses.export.LogbookCMV;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;

import services.AlarmService;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * Passed through to the batch insert, which reports progress as events are written.
     */
    public interface ProgressUpdater {
        void onProgressUpdate(int current);
    }

    private static final String TAG = "EventBL";
    private static long lastIdleNotificationTime = 0;
    private static boolean isCreatingDrivingEvent = false;

    /**
     * Returns the new header id, or 0 when the event is null, the insert fails or an exception is
     * thrown. The ECM data type is only set here while the isEventEdit flag is not "true".
     */
    public static int AddEvent(Event event) {
        int addedHeaderId = 0;

        try {
            if (event != null) {
                ApolloLogger apolloLogger = ApolloLogger.getInstance();

                if (Utils.GetValue("isEventEdit").equalsIgnoreCase("true") == false) {
                    event.setECMDataType(ECMDataType.SET_MANUALLY.ordinal());
                    // The ECM data type becomes "from ECM" only when a Bluetooth device is
                    // connected and the event was recorded automatically or assumed from the
                    // unidentified driver. Otherwise it stays "set manually".
                    if (BluetoothConnectionManager.getInstance().isDeviceConnected() &&
                            (event.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal() ||
                                    event.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal())) {
                        apolloLogger.d(TAG, "As ECM connected. ECM DATA Type: 2 (From ECM)");
                        event.setECMDataType(ECMDataType.SET_FROM_ECM.ordinal());
                    }
                }

                // Clears the edit flag after one use, so it only affects the call that follows the
                // edit. Every later AddEvent gets the ECM data type worked out again.
                Utils.SaveKey("isEventEdit", "");

                int hosHeaderId = HeaderBL.AddHeader(event);
                if (hosHeaderId > 0) {
                    event.setHosHeaderId(hosHeaderId);
                    try {
                        MySQLClass.getInstance(MyApplication.GetAppContext()).AddEvent(event);

                        String successMessage = "Event added successfully. HeaderId: " + hosHeaderId +
                                ", EventType: " + event.getEventType() +
                                ", Status: " + event.getNewDriverStatus() +
                                ", DriverId: " + event.getHosDriverId();

                        apolloLogger.d(TAG, successMessage);

                    } catch (Exception dbEx) {
                        String dbErrorMessage = "Database insertion failed for event. " +
                                "HeaderId: " + hosHeaderId +
                                ", EventType: " + event.getEventType() +
                                ", Status: " + event.getNewDriverStatus() +
                                ", DriverId: " + event.getHosDriverId() +
                                ", Error: " + dbEx.getMessage();

                        apolloLogger.e(TAG, dbErrorMessage, dbEx);
                        Utils.SendErrorToFirebaseCrashlytics("EventBL.AddEvent.DatabaseFailed", dbErrorMessage);
                        // Returns 0 even though the header row was already written, so callers
                        // treat a failed event insert as a failure.
                        return addedHeaderId;
                    }

                } else {
                    String headerErrorMessage = "Header creation failed for event. " +
                            "EventType: " + event.getEventType() +
                            ", Status: " + event.getNewDriverStatus() +
                            ", DriverId: " + event.getHosDriverId() +
                            ", Timestamp: " + event.getTimestamp();

                    apolloLogger.e(TAG, headerErrorMessage);
                    Utils.SendErrorToFirebaseCrashlytics("EventBL.AddEvent.HeaderCreationFailed", headerErrorMessage);

                    // Still try to add the event even if header creation failed
                    MySQLClass.getInstance(MyApplication.GetAppContext()).AddEvent(event);
                }
                // If header creation failed, the event row is still written, but this returns the
                // non-positive header id, so callers still see a failure.
                addedHeaderId = hosHeaderId;

            } else {
                String nullEventMessage = "AddEvent failed: Event item is null";
                ApolloLogger.getInstance().e(TAG, nullEventMessage);
                Utils.SendErrorToFirebaseCrashlytics("EventBL.AddEvent.NullEvent", nullEventMessage);
            }

        } catch (Exception ex) {
            String exceptionMessage = "Unexpected error in AddEvent. " +
                    "Event details - " +
                    "EventType: " + (event != null ? event.getEventType() : "null") +
                    ", Status: " + (event != null ? event.getNewDriverStatus() : "null") +
                    ", DriverId: " + (event != null ? event.getHosDriverId() : "null") +
                    ", Error: " + ex.getMessage();

            Utils.SendErrorToFirebaseCrashlytics("EventBL.AddEvent.GeneralException", exceptionMessage);

            ApolloLogger.getInstance().e(TAG, "AddEvent Exception: " + exceptionMessage, ex);
        }

        return addedHeaderId;
    }

    /**
     * The event is serialized twice, once for the log and once for the payload. A null event ends
     * in the catch, and nothing is queued.
     */
    public static void AddEventToTransfer(Event event, int transferMotive){
        try {
            ApolloLogger.getInstance().d(TAG, "Event created for transfer: " + new Gson().toJson(event) + " motive: " + transferMotive);
            String data = new Gson().toJson(event);
            Transfer transfer = new Transfer();
            transfer.setData(data);
            transfer.setHosDriverId(event.getHosDriverId());
            transfer.setMotive(transferMotive);
            TransferBL.AddTransferToTransfer(transfer);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AddDriverToTransfer: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Any exception drops the whole batch. It is only logged, and nothing is returned to the
     * caller.
     */
    public static void AddEventsInBatch(List<Event> events, ProgressUpdater progressUpdater) {
        try {
            List<Header> lstHeaders = new ArrayList<>();
            for (Event event : events) {
                // Unlike AddEvent, this never clears isEventEdit, so the same flag value applies
                // to every event in the batch.
                if (Utils.GetValue("isEventEdit").equalsIgnoreCase("true") == false) {
                    event.setECMDataType(ECMDataType.SET_MANUALLY.ordinal());
                    if (BluetoothConnectionManager.getInstance().isDeviceConnected() &&
                            (event.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal() ||
                                    event.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal())) {
                        ApolloLogger.getInstance().d(TAG,"As ECM connected. ECM DATA Type: 2 (From ECM)");
                        event.setECMDataType(ECMDataType.SET_FROM_ECM.ordinal());
                    }
                }
                lstHeaders.add(event);
            }
            // Events go in as Headers because they are looked up by the same object below. An
            // event with no entry in the map keeps whatever header id it already had.
            Map<Header, Integer> insertedHeaders  = HeaderBL.AddHeaders(lstHeaders);
            for (Event event : events) {
                Integer headerId = insertedHeaders.get(event);
                if (headerId != null) {
                    event.setHosHeaderId(headerId);
                }
            }

            MySQLClass.getInstance(MyApplication.GetAppContext()).AddEvents(events, progressUpdater);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AddEvents: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Acts only on an automatically recorded driving event that has a co-driver. It builds two
     * events for the co-driver: the driving period itself and the status that follows it.
     */
    public static void AssignEventToCoDriver(int HosDriverId, Event eventDriving, Driver driver, Driver coDriver, String remark) {
        try {
            if(isEventDrivingAutomatic(eventDriving) && eventDriving.getHosCoDriverId() > 0) {
                // Works on a clone so the original driving event is left as it is. The driver and
                // co-driver ids are swapped on the copy.
                Event eventToDriver = (Event) eventDriving.clone();
                List<Event> EventList = new ArrayList<>();

                eventToDriver.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                eventToDriver.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                eventToDriver.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                eventToDriver.setHosEventId(0);
                eventToDriver.setHosEventReferenceId(eventDriving.getHosEventId());
                eventToDriver.setHosDriverId(eventDriving.getHosCoDriverId());
                eventToDriver.setHosCoDriverId(eventDriving.getHosDriverId());
                eventToDriver.setRemark(remark);
                eventToDriver.setDataCheckValue("00");
                EventList.add(eventToDriver);

                // Quoted, comma-separated list of type ordinals, so the lookup below matches both
                // duty-status and allowed-condition events.
                String typesStr1 = "'" + EventType.DUTY_STATUS.ordinal() + "'";
                String typesStr2 = typesStr1 + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
                Event NewEventDefault = GetAfterEventWithOutStatus(driver.getHosDriverId(), typesStr2, null, null, eventDriving.getTimestamp());

                if (NewEventDefault != null) {
                    NewEventDefault.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                    NewEventDefault.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    NewEventDefault.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    // The reference must take the fetched event's id before that id is reset to 0
                    // on the next line. Swapping the two lines would make the reference 0.
                    NewEventDefault.setHosEventReferenceId(NewEventDefault.getHosEventId());
                    NewEventDefault.setHosEventId(0);
                } else {
                    NewEventDefault = new Event();
                    NewEventDefault.setNewDriverStatus("OFF");
                    NewEventDefault.setHosEventId(0);
                    // Converts milliseconds to whole seconds. For example, 1700000000123 ms
                    // becomes 1700000000.
                    NewEventDefault.setTimestamp(Long.parseLong(String.valueOf((long) (System.currentTimeMillis() / 1000.0))));
                    NewEventDefault.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                    NewEventDefault.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    NewEventDefault.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    NewEventDefault.setHosEventReferenceId(0);
                    NewEventDefault.setRemark(remark);
                }

                NewEventDefault.setHosDriverId(eventDriving.getHosCoDriverId());
                NewEventDefault.setHosCoDriverId(eventDriving.getHosDriverId());
                NewEventDefault.setDataCheckValue("00");
                EventList.add(NewEventDefault);

                // If the co-driver is logged in on this device, both events are stored locally as
                // the LOCAL type. Otherwise the pair is queued as one transfer for the co-driver.
                boolean bFound = (DriverBL.isDriverLoggedInThisELD(eventDriving.getHosCoDriverId(), -1) > 0);
                if (bFound) {
                    eventToDriver.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                    eventToDriver.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    eventToDriver.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    // The local variant points at the driving event's header id instead of its
                    // event id.
                    eventToDriver.setHosEventReferenceId(eventDriving.getHosHeaderId());
                    AddEvent(eventToDriver);

                    NewEventDefault.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                    NewEventDefault.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    NewEventDefault.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    NewEventDefault.setHosEventReferenceId(NewEventDefault.getHosHeaderId());
                    AddEvent(NewEventDefault);
                } else {
                    Gson gson = new Gson();
                    HOSTransfer hosTransfer = new HOSTransfer<>();
                    hosTransfer.setHosDriverId(coDriver.getHosDriverId());
                    hosTransfer.setType(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode());
                    hosTransfer.setStatus(Core.TransferStatus.UNKNOWN.ordinal());
                    TransferEventType4 transferData4 = new TransferEventType4();
                    transferData4.setEventList(EventList);
                    hosTransfer.setData(gson.toJson(transferData4));

                    Transfer transfer = new Transfer();
                    transfer.setData(gson.toJson(hosTransfer));
                    // The outer transfer is filed under the driver, while the inner HOSTransfer is
                    // addressed to the co-driver.
                    transfer.setHosDriverId(driver.getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    TransferBL.AddTransferToTransfer(transfer);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AssignEventToCoDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Returns 0.0 when there is no vehicle profile or on any exception.
     */
    public static double CalculateDistanceToday(Driver selectedDriver, long fromTimeStamp, long todayTimeStamp){
        List<Event> events = null;
        double distanceToday = 0.0;
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if(vehicleProfile != null) {
                LogbookCMV cmv = new LogbookCMV();
                cmv.setNumber(vehicleProfile.getTractorNumber());
                cmv.setVin(vehicleProfile.getTractorVin());

                events = GetEventsByTimestamps(selectedDriver.getHosDriverId(), fromTimeStamp, todayTimeStamp);
                if (events != null && events.size() > 0) {
                    Event lastEvent = events.get(events.size() - 1);
                    boolean isNewCMV = EventBL.isSameVehicleProfileCMV(
                            cmv.getNumber(), cmv.getVin(),
                            lastEvent.getTractorNumber(), lastEvent.getTractorVin()
                    );
                    // When the check returns false, the CMV takes its number and VIN from the last
                    // event in the range instead of the current profile.
                    if (!isNewCMV) {
                        cmv.setNumber(lastEvent.getTractorNumber());
                        cmv.setVin(lastEvent.getTractorVin());
                    }
                }
                ExportBL.SetOdometerAndEngineHoursInformation(events, cmv, fromTimeStamp, todayTimeStamp, selectedDriver.getHosDriverId());
                cmv.CalculateDistanceToday();
                distanceToday = cmv.getDistanceToday();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.CalculateDistanceToday: ", ex.getMessage());
        }
        return distanceToday;
    }
    /**
     * Result is in hours. The timestamps are in seconds, hence the division by 3600.
     */
    public static double CalculateDrivingTime(int hosDriverId, String userName, long todayTimeStamp,long tomorrowTimeStamp){
        String filterEventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
        String filterEventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
        double totalDrivingTime = 0.0;
        List<Event> list = MySQLClass.getInstance(MyApplication
                .GetAppContext()).GetEvents(hosDriverId, userName, todayTimeStamp,
                        tomorrowTimeStamp, filterEventStatus, null, filterEventTypes, null, null, null, "ASC", 0);
        Event eventBeforeCurrentDate = GetBefore(hosDriverId, userName, filterEventTypes, todayTimeStamp);
        if(eventBeforeCurrentDate != null && "D".equals(EventBL.GetNewDutyStatus(eventBeforeCurrentDate))){
            if (list.size() > 0) {
                totalDrivingTime = totalDrivingTime + ((list.get(0).getTimestamp() - todayTimeStamp) / 3600.0);
            }
        }
        if (list != null && list.size() > 0) {
            totalDrivingTime = sumDrivingBetweenTimestamps(list,  todayTimeStamp, tomorrowTimeStamp);
        } else if (eventBeforeCurrentDate != null && "D".equals(EventBL.GetNewDutyStatus(eventBeforeCurrentDate))){
            totalDrivingTime = totalDrivingTime + ((tomorrowTimeStamp - todayTimeStamp) / 3600.0);
        }
        return totalDrivingTime;
    }

    /**
     * Returns false when there is no last event or an exception is thrown.
     */
    public static boolean ChangeJurisdiction(Driver driver, Event lastEvent) {
        boolean bChange = false;
        try {
            if (lastEvent != null && (lastEvent.getJurisdictionCode() != driver.getJurisdictionCode())) {
                bChange = true;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ChangeJurisdiction: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return bChange;
    }

    /**
     * Closes an open unidentified driving period by recording a D to ON change with driver ids 0.
     */
    public static void CheckCloseUnidentifiedEvent(Driver currentDriver, DriverConfig driverConfig) {
        try {
            long  timeStamp = (long) (System.currentTimeMillis() / 1000.0);
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            double odometer = Utils.GetLastReadOdometer();
            double engineHours = Utils.GetElapsedEngineHours();
            // The movement process and the locked driver are reset on every call, even when there
            // is no driving period to close.
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            AlarmService.lockedDriver = null;
            Event lastActiveEvent = null;
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                lastActiveEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(
                        vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
            }
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastActiveEvent);
            if (lastDutyStatus.equals("D")) {
                Event eventUnidentifedOFF = new Event();
                eventUnidentifedOFF.setMobileId(MySingleton.getInstance().getMobileId());
                eventUnidentifedOFF.setHosClientId(lastActiveEvent.getHosClientId());
                eventUnidentifedOFF.setTimestamp(timeStamp);
                eventUnidentifedOFF.setHosDriverId(0);
                eventUnidentifedOFF.setHosCoDriverId(0);
                EventBL.SetVehicleProfileInfo(eventUnidentifedOFF, lastActiveEvent);
                EventBL.SetLocationInfoAutomatic(eventUnidentifedOFF, MySingleton.getInstance().getMobileId(), gpsLocation,
                        Core.GPSPrecision.NORMAL.ordinal());
                eventUnidentifedOFF.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                eventUnidentifedOFF.setVehicleMiles(odometer);
                eventUnidentifedOFF.setElapsedEngineHours(engineHours);
                eventUnidentifedOFF.setOffsetVehicleMiles(lastActiveEvent.getOffsetVehicleMiles());
                eventUnidentifedOFF.setVisualVehicleMiles(lastActiveEvent.getVisualVehicleMiles());
                eventUnidentifedOFF.setType(Core.HeaderType.EVENT.ordinal());
                eventUnidentifedOFF.setOldDriverStatus("D");
                eventUnidentifedOFF.setNewDriverStatus("ON");
                eventUnidentifedOFF.setVerifiedTime(0L);
                eventUnidentifedOFF.setClientData0(0);
                eventUnidentifedOFF.setClientData1(0);
                eventUnidentifedOFF.setEventStatus(EventStatus.ACTIVE.ordinal());
                eventUnidentifedOFF.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                eventUnidentifedOFF.setEventType(EventType.DUTY_STATUS.ordinal());
                eventUnidentifedOFF.setEventCode(4);
                // When the driver's cycle is changing, the closing event keeps the old rule set
                // and jurisdiction.
                if(driverConfig != null && driverConfig.changeCycle()){
                    eventUnidentifedOFF.setHosRuleSetId(driverConfig.getOldRuleSet());
                    eventUnidentifedOFF.setJurisdictionCode(driverConfig.getOldJurisdiction());
                } else {
                    eventUnidentifedOFF.setHosRuleSetId(currentDriver.getRuleSet());
                    eventUnidentifedOFF.setJurisdictionCode(currentDriver.getJurisdictionCode());
                }
                // Hours since the driving event started. For example, 5400 s gives 1.5.
                eventUnidentifedOFF.setDurationTime((timeStamp - lastActiveEvent.getTimestamp()) / 3600.0);
                eventUnidentifedOFF.setDriverLocationDesc("");
                // Driven miles are set only when both odometers are positive and the reading went
                // up. For example, 1200.5 - 1150.5 = 50.0.
                if (eventUnidentifedOFF.getVehicleMiles() > 0 && lastActiveEvent.getVehicleMiles() > 0 &&
                        lastActiveEvent.getVehicleMiles() < eventUnidentifedOFF.getVehicleMiles()) {
                    eventUnidentifedOFF.setDrivenMiles(eventUnidentifedOFF.getVehicleMiles() - lastActiveEvent.getVehicleMiles());
                }
                // The data check value is computed before the diagnostic, malfunction and sequence
                // id fields are set below.
                eventUnidentifedOFF.setDataCheckValue(Utils.CalculateDataCheckValue(eventUnidentifedOFF, null));
                eventUnidentifedOFF.setExemption(Utils.isDriverUnderExemption(currentDriver));
                CheckDiagnosticForEvent(eventUnidentifedOFF, null, null);
                boolean bIsDiagnostic = IsDiagnostic(MySingleton.getInstance().getMobileId(), eventUnidentifedOFF.getHosDriverId());
                if (bIsDiagnostic) {
                    eventUnidentifedOFF.setDiagnosticIndicator(1);
                } else {
                    eventUnidentifedOFF.setDiagnosticIndicator(0);
                }
                boolean bIsMalFunction = IsMalFunction(MySingleton.getInstance().getMobileId());
                if (bIsMalFunction) {
                    eventUnidentifedOFF.setMalFunctionIndicator(1);
                } else {
                    eventUnidentifedOFF.setMalFunctionIndicator(0);
                }
                eventUnidentifedOFF.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                int coromHeaderId = AddEvent(eventUnidentifedOFF);
                // The event is queued for transfer only when a header was created.
                if (coromHeaderId > 0) {
                    AddEventToTransfer(eventUnidentifedOFF, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.CheckCloseUnidentifiedEvent: ", ex.getMessage());
        }
    }
}
