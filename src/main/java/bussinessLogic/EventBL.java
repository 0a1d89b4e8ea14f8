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
import android.content.Context;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.rulesets.EventManagerUtil;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import modelClasses.Coordinates;
import modelClasses.HosClient;
import modelClasses.PointLogbook;
import modelClasses.Schedule;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventCode;
import utils.StatusBroadcastUtils;
import android.os.Build;
import ecm.data.ECMDoubleValue;
import java.util.Arrays;
import java.util.stream.Collectors;
import modelClasses.CMV;
import modelClasses.DriverAcum;
import modelClasses.event.EventAnnotationData;
import services.BluetoothService;
import java.util.Objects;
import modelClasses.ELD;
import modelClasses.ListEventInDay;
import modelClasses.event.EventTypeInfo;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import modelClasses.UnidentifiedLog;
import org.jetbrains.annotations.NotNull;
import distance.NoLocationDistanceChecker;
import modelClasses.Asset;
import modelClasses.MovementProcess;
import modelClasses.Violation;
import modelClasses.event.EventInformation;
import android.util.Log;
import java.util.Iterator;
import modelClasses.responses.TransferEvent;
import org.json.JSONObject;
import distance.PUDistanceDataManager;
import android.content.Intent;
import modelClasses.Dashboard;
import modelClasses.Shipment;
import modelClasses.DriverCMV;
import apollo.hos.BuildConfig;
import apollo.hos.utils.CustomBuildTagTracker;
import java.util.TimeZone;
import android.location.Location;
import distance.ShortHaulComplianceChecker;
import ecm.data.ECMDataManager;
import services.GPSService;
import androidx.annotation.NonNull;
import utils.ExtensionsKt;
import android.appwidget.AppWidgetManager;
import apollo.hos.malfunctions.EcmDisconnectionHandlerProvider;
import apollo.hos.widget.AppWidget;
import bussinessLogic.currentStatus.CurrentStatusManager;
import modelClasses.WidgetStatus;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class is the business logic class for event objects.
 */
@SuppressWarnings("WeakerAccess")
public class EventBL {

    /**
     * Passed through to the batch insert, which reports progress as events are written.
     *
     * Receives the number of events handled so far.
     */
    public interface ProgressUpdater {
        void onProgressUpdate(int current);
    }

    private static final String TAG = "EventBL";
    /**
     * Wall-clock milliseconds of the last idle notification. It is static, so one value is shared
     * by all drivers and co-drivers.
     */
    private static long lastIdleNotificationTime = 0;
    /**
     * Set while buildToDrivingAutomatic runs, so a second call returns early instead of building a
     * second driving event. It is cleared only in that method's finally block.
     */
    private static boolean isCreatingDrivingEvent = false;   // guards against creating driving events twice at once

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
                eventUnidentifedOFF.setEventCode(EventCode.ON_DUTY.getCode());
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
                eventUnidentifedOFF.setExemption(Utils.getDriverExemption(currentDriver));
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
                int headerId = AddEvent(eventUnidentifedOFF);
                // The event is queued for transfer only when a header was created.
                if (headerId > 0) {
                    AddEventToTransfer(eventUnidentifedOFF, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.CheckCloseUnidentifiedEvent: ", ex.getMessage());
        }
    }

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
                ApolloLogger.getInstance().d("EventBL", "Set item to the HOSClient value 2 : " + HosClientBL.GetHosClients().get(0).getHosClientId());
                item.setHosClientId(HosClientBL.GetHosClients().get(0).getHosClientId());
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
                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                    if (vehicleProfile != null) {
                        diag.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                        diag.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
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
                    diag.setEventCode(EventCode.DIAGNOSTIC_LOGGED.getCode());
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
                if (lastDiag != null && lastDiag.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() && !diagnosticAdded) {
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
            float middleY = p.getNewMiddleYFromEventCode(middleY1, event.getEventCode(), event.getEventType(), event.getClientData1(), driver, event);
            p.setCoordinates(new Coordinates(x, middleY));
            p.setMotionAction(0);
            p.setEventType(event.getEventType());
            p.setEventCode(event.getEventCode());
            p.setEventOrigin(event.getEventOrigin());
            p.setEventStatus(event.getEventStatus());
            p.setEventName(event.getNewDriverStatus());
            p.setMiddleY(middleY);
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
                                    ApolloLogger.getInstance().d("EventBL","Set lastDuty to the HOSClient value 4 : " + HosClientBL.GetHosClients().get(0).getHosClientId());
                                    lastDuty.setHosClientId(HosClientBL.GetHosClients().get(0).getHosClientId());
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
                                    ApolloLogger.getInstance().d("EventBL","Set lastDuty to the HOSClient value 6 : " + HosClientBL.GetHosClients().get(0).getHosClientId());
                                    lastDuty.setHosClientId(HosClientBL.GetHosClients().get(0).getHosClientId());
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
                    if (event.getEventType() == EventType.DUTY_STATUS.ordinal() && event.getEventCode() == EventCode.DRIVING.getCode()) {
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
     * An engine event from this device with an engine-on code is returned as
     * is. Otherwise the method searches backwards from the start up to the event's timestamp.
     */
    public static Event GetEarlierIgnitionOn(int driverId, Event event) {
        if (event != null) {
            if (event.getEventType() == EventType.ENGINE_ON_OFF.ordinal()
                    && event.getMobileId().equals(MySingleton.getInstance().getMobileId())
                    && (event.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode()
                    || event.getEventCode() == EventCode.ENGINE_ON_REDUCED.getCode())) {
                return event;
            }

            List<Event> lstEvents = GetEventsByTimestamps(driverId, 0L, event.getTimestamp());
            if (lstEvents != null) {
                // Walk backwards to find the most recent engine event of this device
                for (int i = lstEvents.size() - 1; i >= 0; i--) {
                    Event previousEvent = lstEvents.get(i);
                    if (previousEvent.getEventType() == EventType.ENGINE_ON_OFF.ordinal()
                            && previousEvent.getMobileId().equals(MySingleton.getInstance().getMobileId())
                            && (previousEvent.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode() || previousEvent.getEventCode() == EventCode.ENGINE_ON_REDUCED.getCode())) {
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
                // The cycle start is in seconds. It is a long, so multiplying by 1000 keeps the
                // millisecond value from overflowing an int.
                java.util.Date startDayDate = new java.util.Date(driverAcum.getCycleStartTimestamp() * 1000);
                Calendar calendarStartDate = Calendar.getInstance();
                calendarStartDate.setTime(startDayDate);

                Calendar cal = Calendar.getInstance();

                java.util.Date currentTime = cal.getTime();

                cal.set(Calendar.HOUR_OF_DAY, calendarStartDate.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, calendarStartDate.get(Calendar.MINUTE));
                cal.set(Calendar.SECOND, calendarStartDate.get(Calendar.SECOND));

                java.util.Date cycleBoundary = cal.getTime();

                if (!cycleBoundary.before(currentTime)) {
                    cal.add(Calendar.DATE, 1);
                    cycleBoundary = cal.getTime();
                }

                // Converts back to seconds. The current milliseconds left on cal are dropped by
                // the integer division.
                endDate = cycleBoundary.getTime() / 1000;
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
            return lastDutyStatus;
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
                        event.setEventType(EventType.DUTY_STATUS.getCode());
                        event.setEventCode(EventCode.ON_DUTY.getCode());
                        break;
                    case "PU":
                        event.setEventType(EventType.ALLOWED_CONDITIONS.getCode());
                        event.setEventCode(EventCode.PERSONAL_USE.getCode());
                        break;
                    case "YM":
                        event.setEventType(EventType.ALLOWED_CONDITIONS.getCode());
                        event.setEventCode(EventCode.YARD_MOVE.getCode());
                        break;
                    case "D":
                        event.setEventType(EventType.DUTY_STATUS.getCode());
                        event.setEventCode(EventCode.DRIVING.getCode());
                        break;
                    case "MOV":
                        event.setEventType(EventType.INTERMEDIATE_LOG.getCode());
                        event.setEventCode(EventCode.INTERMEDIATE_CONVENTIONAL.getCode());
                        break;
                    case "SB":
                        event.setEventType(EventType.DUTY_STATUS.getCode());
                        event.setEventCode(EventCode.SLEEPER_BERTH.getCode());
                        break;
                    case "OFF":
                        event.setEventType(EventType.DUTY_STATUS.getCode());
                        event.setEventCode(EventCode.OFF_DUTY.getCode());
                        break;
                    case "EXE":
                        event.setEventType(EventType.EXEMPTION.getCode());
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

    /**
     * True when any diagnostic applies to this driver on this engine.
     */
    public static boolean IsDiagnostic(String vehicleEngineSerialNumber, int driverId) {
        boolean flag = false;
        Event event;
        try {
            // The loop bound stops one short of the enum length, so the last DiagnosticCode value
            // is never looked up.
            for (int i = 0; i < Core.DiagnosticCode.values().length - 1; ++i) {
                Core.DiagnosticCode diagnosticCode = Core.DiagnosticCode.values()[i];
                event = GetLastMalFunctionDiagnostic(vehicleEngineSerialNumber, "'" + diagnosticCode.getCode() + "'");

                if (event != null && event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                        && (event.getHosDriverId() == driverId || event.getHosCoDriverId() == driverId)) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with true -  1 " +
                            (event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                                    && event.getHosDriverId() == driverId) + " " + (event.getHosCoDriverId() == driverId));
                    flag = true;
                    return flag;
                }

                // This branch ignores driverId: a logged record with driver id 0 and code "5"
                // makes the result true for any driver. A null malfunction code throws here, and
                // the catch turns that into false.
                if (event != null && event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                        && (event.getHosDriverId() == 0 && event.getMalFunctionDiagnosticCode().equals("5"))) {
                    ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with true - 2 Unidentified driving " +
                            (event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                                    && event.getHosDriverId() == driverId) + " " + (event.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                            && (event.getHosDriverId() == 0 && event.getMalFunctionDiagnosticCode().equals(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode()))));
                    return true;
                }

                // Evaluated only on the iteration for the unidentified-driving code. More than
                // 1800 seconds of such driving in the rule-set window counts as a diagnostic even
                // without a logged record.
                if (Objects.equals(diagnosticCode.getCode(), Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode()) && computeUnidentifiedDrivingDurationInSeconds(getUnidentifiedDrivingLogsInRuleSetWindow()) > 1800) {
                    return true;
                }

            }
        } catch (Exception e) {
            // Any exception abandons the remaining codes, and the method falls through to false.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDiagnostic: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        ApolloLogger.getInstance().d("EventBL", "Diagnostic code is returned with false");
        return false;
    }


    /**
     * True when the engine synchronization diagnostic was active for at least half an hour of the
     * last day on this engine.
     */
    public static boolean IsEngineSynchronizationMalfunction(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            // The window reaches one calendar day back from now, in seconds. Calendar keeps the
            // wall-clock time, so across a daylight-saving change the window spans 23 or 25 hours.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;
            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";
            // The concatenation yields the quoted list '3','4', the same quoted form every other
            // filter value gets here.
            String eventCode = "'" + "3','4'";
            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                // A code 4 as the earliest event in the window means the diagnostic was already
                // open at the window start. The time from the start up to that event is counted,
                // and the loop then skips it.
                if (openDiagnostics.get(0).getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                    amountHours += openDiagnostics.get(0).getTimestamp() - startTimestamp;
                    i = 1;
                }
                for (; i < openDiagnostics.size(); i++) {
                    Event openDiagnostic = openDiagnostics.get(i);
                    if (openDiagnostic.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        long timestamp2;
                        if (i == openDiagnostics.size() - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            timestamp2 = endTimestamp;
                            // A code 3 event runs to the first code 4 after it, or to the window
                            // end if none follows. Consecutive code 3 events therefore all close
                            // on the same code 4, and each span is added separately.
                            for (int j = i + 1; j < openDiagnostics.size(); j++) {
                                if (openDiagnostics.get(j).getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                                    timestamp2 = openDiagnostics.get(j).getTimestamp();
                                    break;
                                }
                            }
                        }
                        amountHours += timestamp2 - openDiagnostic.getTimestamp();
                    }
                }

                // Seconds become hours only here, after the loop. Example: one span of 1800
                // seconds becomes 0.5 hours, which already meets the threshold below.
                amountHours /= 60 * 60;
            } else {
                // With no events inside the window, only the latest event before it is read
                // (descending, one row). If that is a code 3, the diagnostic stayed open all
                // window long and counts as 24 hours.
                List<Event> carrierLogs = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (carrierLogs.size() > 0) {
                    if (carrierLogs.get(0).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        amountHours = 24;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        if (amountHours >= 0.5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same result rule as IsEngineSynchronizationMalfunction, with the older pairing of each
     * code 3 to the next event.
     */
    public static boolean IsEngineSynchronizationMalfunctionOld(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;
            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";
            String eventCode = "'" + "3','4'";
            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                if (openDiagnostics.get(0).getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                    amountHours += openDiagnostics.get(0).getTimestamp() - startTimestamp;
                    i = 1;
                }
                for (; i < openDiagnostics.size(); i++) {
                    if (openDiagnostics.get(i).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        long timestamp2;
                        if (i == openDiagnostics.size() - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            // Unlike the newer check, each code 3 event is closed by the very next
                            // event, whatever its code. With codes 3, 3, 4 at 0, 600 and 1800
                            // seconds this counts 600 + 1200 = 1800 seconds, where the newer loop
                            // counts 1800 + 1200.
                            timestamp2 = openDiagnostics.get(i + 1).getTimestamp();
                        }
                        amountHours += timestamp2 - openDiagnostics.get(i).getTimestamp();
                    }
                }

                amountHours /= 60 * 60;
            } else {
                List<Event> carrierLogs = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (carrierLogs.size() > 0) {
                    if (carrierLogs.get(0).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        amountHours = 24;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if (amountHours >= 0.5) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean IsMalFunction(String vehicleEngineSerialNumber) {
        boolean flag = false;
        try {
            // Every check runs even after one returns true, so each active one is logged. An
            // exception stops the remaining checks but keeps any flag already set.
            if (IsEngineSynchronizationMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "EngineSynchronizationMalfunction");
                flag = true;
            }
            // Power state here comes from the stored setting, not from the event-based power
            // checks in this class.
            if (IsPowerMalfunctionNew()) {
                ApolloLogger.getInstance().d("EventBL", "PowerMalfunctionNew");
                flag = true;
            }

            if (IsTimingMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "TimingMalfunction");
                flag = true;
            }

            if (IsPositioningMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction");
                flag = true;
            }

            if (IsDataRecordingMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction");
                flag = true;
            }

            if (IsDataTransferMalfunction(vehicleEngineSerialNumber)) {
                ApolloLogger.getInstance().d("EventBL", "PositioningMalfunction");
                flag = true;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DataTransferMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return flag;
    }


    /**
     * The missing-data diagnostic: at least one hour active in the last day, after subtracting the
     * no-location allowance.
     */
    private static boolean IsMissingDataMalfunction(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            ApolloLogger.getInstance().d("EventBL", "8 Km without GPS time: " + NoLocationDistanceChecker.getTimeTakenToCover8KmInHours());
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;

            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'";
            String eventCode = "'" + "3','4'";

            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                ApolloLogger.getInstance().d("EventBL", "Number of saved diagnostics: " + openDiagnostics.size());

                if (openDiagnostics.get(0).getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                    amountHours += openDiagnostics.get(0).getTimestamp() - startTimestamp;
                    i = 1;
                    ApolloLogger.getInstance().d("EventBL", "0 Saved Diagnostic: " + new Gson().toJson(openDiagnostics.get(0)));

                }
                for (i = i; i < openDiagnostics.size(); i++) {
                    Event openDiagnostic = openDiagnostics.get(i);
                    ApolloLogger.getInstance().d("EventBL", i + " Saved openDiagnostic: " + new Gson().toJson(openDiagnostics.get(i)));
                    if (openDiagnostic.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        long timestamp2;
                        int size = openDiagnostics.size();
                        if (i == size - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            timestamp2 = endTimestamp;
                            for (int j = i + 1; j < openDiagnostics.size(); j++) {
                                if (openDiagnostics.get(j).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                                    timestamp2 = openDiagnostics.get(j).getTimestamp();
                                    break;
                                }
                            }
                        }
                        amountHours += timestamp2 - openDiagnostic.getTimestamp();
                    }
                }
                amountHours /= 60 * 60;

                //Subtract time taken to cover 8 km without location
                if (NoLocationDistanceChecker.getTimeTakenToCover8KmInHours() > 0 && amountHours > 0) {
                    ApolloLogger.getInstance().d("EventBL", "amountHours " + amountHours + " should be reduced by " + NoLocationDistanceChecker.getTimeTakenToCover8KmInHours());
                    // The time needed to cover 8 km without a location fix is subtracted only when
                    // both values are positive. The result can fall below zero, which simply fails
                    // the one-hour test.
                    amountHours -= NoLocationDistanceChecker.getTimeTakenToCover8KmInHours();
                }
            } else {
                ApolloLogger.getInstance().d("EventBL", "No saved diagnostics");
                List<Event> openDiagnostics2 = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (!openDiagnostics2.isEmpty()) {
                    if (openDiagnostics2.get(0).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        amountHours = 24;
                        ApolloLogger.getInstance().d("EventBL", "amountHours set to 24");

                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        ApolloLogger.getInstance().d("EventBL", "Returning amountHours check: " + amountHours);

        // This check needs a full hour, twice the half-hour threshold of the other duration
        // checks.
        if (amountHours >= 1) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean IsTimingMalfunction(String vehicleEngineSerialNumber) {
        try {
            Event event = GetLastMalFunctionDiagnostic(vehicleEngineSerialNumber, "'" + Core.MalfunctionCode.TIMING.getCode() + "'");
            if (event != null) {
                // Only the most recent TIMING record counts: true when it is a logged malfunction,
                // false when absent or of any other code.
                if (event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsTimingMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    public static boolean IsPositioningMalfunction(String vehicleEngineSerialNumber) {
        try {
            Event event = GetLastMalFunctionDiagnostic(vehicleEngineSerialNumber, "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");
            if (event != null) {
                // The same rule as the timing check, applied to the POSITIONING code.
                if (event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPositioningMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }


    /**
     * Works like the engine synchronization check, but each span is measured with
     * CalculateDrivingTime.
     */
    public static boolean IsPowerMalfunction(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;

            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.POWER.getCode() + "'";
            String eventCode = "'" + "3','4'";

            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                if (openDiagnostics.get(0).getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {

                    // A code 4 first in the window means the diagnostic was open at the window
                    // start, so driving time from the start to that event is added.
                    amountHours += CalculateDrivingTime(-1, vehicleEngineSerialNumber, startTimestamp, openDiagnostics.get(0).getTimestamp());

                    i = 1;
                }
                for (i = i; i < openDiagnostics.size(); i++) {
                    if (openDiagnostics.get(i).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        long timestamp2;
                        if (i == openDiagnostics.size() - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            timestamp2 = endTimestamp;
                            for (int j = i + 1; j < openDiagnostics.size(); j++) {
                                if (openDiagnostics.get(j).getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                                    timestamp2 = openDiagnostics.get(j).getTimestamp();
                                    break;
                                }

                            }
                        }

                        // The span is measured with CalculateDrivingTime rather than elapsed time.
                        // The sum is compared with 0.5 unconverted, so its unit is whatever that
                        // method returns.
                        amountHours += CalculateDrivingTime(-1, vehicleEngineSerialNumber, openDiagnostics.get(i).getTimestamp(), timestamp2);

                    }
                }

            } else {
                List<Event> openDiagnostics2 = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (openDiagnostics2.size() > 0) {
                    if (openDiagnostics2.get(0).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        // With no events in the window and a code 3 as the latest earlier event,
                        // driving time over the whole window counts.
                        amountHours = CalculateDrivingTime(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if (amountHours >= 0.5) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean IsPowerMalfunctionNew() {
        // parseBoolean gives false for a missing value or for anything other than "true" in any
        // letter case.
        return Boolean.parseBoolean(Utils.GetValue("powerComplianceMalfunction"));
    }

    /**
     * Counts only time between a code 3 and the next code 4 that covered at least 5 miles.
     */
    public static boolean IsPowerMalfunctionByOdometer(String vehicleEngineSerialNumber) {
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;

            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.POWER.getCode() + "'";
            String eventCode = "'" + "3','4'";

            double drivingMileage = 0.0;
            double electricalPowerMiles = 0.0;

            Header lastHeader = null;  //* Last header with event code 3 seen within the period

            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);

            //* Walks through the headers of the period
            for (int i = 0; i < openDiagnostics.size(); i++) {
                Event e = openDiagnostics.get(i);
                // A later code 3 before any code 4 replaces the start point, so only the last
                // opening before each closing is paired.
                if (e.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                    lastHeader = e;
                }

                if (lastHeader != null && (e.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode())) {
                    List<Event> driving = GetEventsByTimestamps(-1, lastHeader.getTimestamp(), e.getTimestamp());
                    //* Calculate how many hours of Driving
                    double drivingHours = (e.getTimestamp() - lastHeader.getTimestamp()) / 3600.0;

                    //* Mileage driven between the two headers
                    drivingMileage = e.getVehicleMiles() - lastHeader.getVehicleMiles();

                    //* If vehicle miles > 0 and mileage driven is >= 5
                    if (lastHeader.getVehicleMiles() > 0 && drivingMileage >= 5.0) {
                        // Elapsed hours count only when the opening record has a positive mileage
                        // and at least 5 miles were driven. Example: code 3 at t with 100 miles
                        // and code 4 at t + 1800 with 110 miles adds 0.5 hours and returns true at
                        // once.
                        electricalPowerMiles += drivingHours;
                    }
                    // The check runs after every closed pair, so the method returns as soon as the
                    // running total reaches 0.5 hours, without reading later events.
                    if (electricalPowerMiles >= 0.5) {
                        return true;
                    }
                    // Clearing the start means a second code 4 with no new code 3 is skipped.
                    lastHeader = null;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunctionByOdometer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    /**
     * A power check with the older pairing of each code 3 to the next event.
     */
    public static boolean IsPowerMalfunctionOld(String vehicleEngineSerialNumber) {
        double amountHours = 0.0;
        try {
            Calendar calendar = Calendar.getInstance();
            long endTimestamp = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long startTimestamp = calendar.getTimeInMillis() / 1000;
            String eventType = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
            String malfunctionCode = "'" + Core.DiagnosticCode.POWER.getCode() + "'";
            String eventCode = "'" + "3','4'";

            List<Event> openDiagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "ASC", 0);
            if (openDiagnostics.size() > 0) {
                int i = 0;
                if (openDiagnostics.get(0).getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                    amountHours += CalculateDrivingTime(-1, vehicleEngineSerialNumber, startTimestamp, openDiagnostics.get(0).getTimestamp());
                    i = 1;
                }
                for (; i < openDiagnostics.size(); i++) {
                    if (openDiagnostics.get(i).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        long timestamp2;
                        if (i == openDiagnostics.size() - 1) {
                            timestamp2 = endTimestamp;
                        } else {
                            // Each code 3 ends at the next event in the list, whatever its code.
                            timestamp2 = openDiagnostics.get(i + 1).getTimestamp();
                        }
                        amountHours += CalculateDrivingTime(-1, vehicleEngineSerialNumber, openDiagnostics.get(i).getTimestamp(), timestamp2);
                    }
                }

            } else {
                List<Event> openDiagnostics2 = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleEngineSerialNumber, 0, startTimestamp, eventStatus, null, eventType, eventCode, malfunctionCode, null, "DESC", 1);
                if (openDiagnostics2.size() > 0) {
                    if (openDiagnostics2.get(0).getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                        amountHours = CalculateDrivingTime(-1, vehicleEngineSerialNumber, startTimestamp, endTimestamp);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunction: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        if (amountHours >= 0.5) {
            return true;
        } else {
            return false;
        }
    }

    public static void RejectCarrierLog(Event currentEvent, Event previousEvent) {
        try {
            // The current log is marked rejected, saved, and queued for transfer as an edited
            // event, and the previous log, when given, gets the same treatment. If saving the
            // current one throws, the previous one is left untouched.
            currentEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            EventBL.UpdateEvent(currentEvent);
            EventBL.AddEventToTransfer(currentEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            if (previousEvent != null) {
                previousEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                EventBL.UpdateEvent(previousEvent);
                EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectCarrierLog: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    public static void RejectChangeCycle(Driver driver, DriverConfig config, boolean isDriver1) {
        try {
            // Restores the rule set kept in the config before the change, then saves and queues
            // the driver.
            driver.setRuleSet(config.getOldRuleSet());
            DriverBL.UpdateDriver(driver);
            DriverBL.AddDriverToTransfer(driver);

            if (isDriver1) {
                MySingleton.getInstance().setActiveDriver(driver);
            } else {
                // For the second driver, the in-memory co-driver is replaced only when its id
                // matches; otherwise the active-driver slot receives the restored driver. A null
                // co-driver throws here after the driver is already saved, leaving the in-memory
                // drivers unchanged.
                if (MySingleton.getInstance().getCoDriver().getHosDriverId() == driver.getHosDriverId()) {
                    MySingleton.getInstance().setCoDriver(driver);
                } else {
                    MySingleton.getInstance().setActiveDriver(driver);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectChangeCycle: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Modifies the given list in place.
     */
    public static void RemoveDrivingAutomaticsDisableEvents(List<Event> events) {
        List<Event> eventsToRemove = new ArrayList<>();
        try {
            for (Event e : events) {
                if (isEventDrivingAutomatic(e)) {
                    // Only automatic driving events whose clientData1 is 1 are removed.
                    if (e.getClientData1() == 1) {
                        eventsToRemove.add(e);
                    }
                }
            }
            // Removal waits until after the loop because removing inside a for-each over the same
            // list throws ConcurrentModificationException. removeAll goes by equals, so events
            // equal to a collected one are removed too. An unmodifiable list throws, which is only
            // logged.
            events.removeAll(eventsToRemove);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.RemoveDrivingAutomaticsDisableEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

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
                        event.setEventType(EventType.DUTY_STATUS.getCode());
                        event.setEventCode(EventCode.OFF_DUTY.getCode());
                        break;
                    case "SB":
                        event.setEventType(EventType.DUTY_STATUS.getCode());
                        event.setEventCode(EventCode.SLEEPER_BERTH.getCode());
                        break;
                    case "D":
                        event.setEventType(EventType.DUTY_STATUS.getCode());
                        event.setEventCode(EventCode.DRIVING.getCode());
                        break;
                    case "ON":
                        event.setEventType(EventType.DUTY_STATUS.getCode());
                        event.setEventCode(EventCode.ON_DUTY.getCode());
                        break;
                    case "PU":
                        event.setEventType(EventType.ALLOWED_CONDITIONS.getCode());
                        event.setEventCode(EventCode.PERSONAL_USE.getCode());
                        break;
                    case "YM":
                        event.setEventType(EventType.ALLOWED_CONDITIONS.getCode());
                        event.setEventCode(EventCode.YARD_MOVE.getCode());
                        break;
                    case "MOV":
                        event.setEventType(EventType.INTERMEDIATE_LOG.getCode());
                        event.setEventCode(EventCode.INTERMEDIATE_CONVENTIONAL.getCode());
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

    /**
     * Stored only when an event is built. Its origin is EDITED_ENTERED_BY_DRIVER, and it is queued
     * for transfer before being added locally.
     */
    private static void addExemptionEventFromCode(int eventCode, String comment, long timestamp, GPSLocation location) {
        Event event = buildExemptionEvent(eventCode, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), comment, timestamp,
                Utils.getGeoLocation());
        if (event != null) {
            SetLocationInfo(event, MySingleton.getInstance().getMobileId(), location, "");
            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            AddEvent(event);
        }
    }

    /**
     * Returns 1 when the event was stored locally, otherwise 0. Errors are logged and the current
     * value is returned.
     */
    public static int adjustAddEventsForServerAllPermission(HOSTransfer transfer, TransferEvent transferEvent, Driver driver) {
        int added = 0;
        try {
            Event driverEvent = transferEvent.getDriverEvent();
            if (driverEvent != null) {
                Event previousEvent = GetBefore(driver.getHosDriverId(), driverEvent.getTimestamp());
                driverEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                // Status and sequence id are set first so the check value computed next covers
                // them.
                driverEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                driverEvent.setDataCheckValue(Utils.CalculateDataCheckValue(driverEvent, driver));
                List<Event> processedEvents = new ArrayList<>();
                // Only stored locally when it comes after an existing event
                if (previousEvent != null && driverEvent.getTimestamp() >= previousEvent.getTimestamp()) {
                    AddEvent(driverEvent);
                    added = 1;
                }
                processedEvents.add(driverEvent);
                transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferData = new TransferEventType4();
                transferData.setEventList(processedEvents);
                transfer.setData(new Gson().toJson(transferData));
                HOSTransferBL.AddHOSTransferToTransfer(transfer,
                        Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            }
            return added;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddEventsForServerAllPermission: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return added;
        }
    }

    public static int adjustAddListEventsForServerAllPermission(HOSTransfer transfer, TransferEventType4 transferEvents,
            Driver driver) {
        // Used as a flag: it stays 1 however many events were stored.
        int added = 0;
        try {
            List<Event> processedEvents = new ArrayList<>();
            for (Event event : transferEvents.getEventList()) {
                Event previousEvent = GetBefore(driver.getHosDriverId(), event.getTimestamp());
                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                event.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                if (previousEvent != null && event.getTimestamp() >= previousEvent.getTimestamp()) {
                    AddEvent(event);
                    added = 1;
                }
                processedEvents.add(event);
            }
            transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            TransferEventType4 transferData = new TransferEventType4();
            transferData.setEventList(processedEvents);
            transfer.setData(new Gson().toJson(transferData));
            HOSTransferBL.AddHOSTransferToTransfer(transfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            return added;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddListEventsForServerAllPermission: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return added;
        }
    }

    /**
     * On an empty list this only logs and returns.
     */
    public static void adjustBulkEventsForLogin(List<Event> events, Driver driver, ProgressUpdater updater) {
        try {
            if (events.isEmpty()) {
                ApolloLogger.getInstance().d("EventBL", "In adjustBulkEventsForLogin events is empty");
                return;
            }
            ApolloLogger.getInstance().d("EventBL", "In adjustBulkEventsForLogin non empty events array");
            int index = 0;
            // Local candidates for matching are bounded by the first incoming event's timestamp.
            List<Event> localEvents = GetAllEventsByTimestamps(-1, events.get(0).getTimestamp(), 0L);
            // java.util.stream is only available from API 24, so older devices take the indexed
            // loop below.
            if (Build.VERSION.SDK_INT >= 24) {
                // Sequential forEach keeps list order, so the flag ends up reflecting the last
                // type-1 event in the list.
                events.stream().filter(item -> item.getEventType() == EventType.DUTY_STATUS.ordinal())
                        .forEach(item -> driver.setAdverseConditions(EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                        item.getAdverseConditions()) ? 1 : 0));
                // Events with driver id 0 are matched against local events. A match updates the
                // local row in place; an unmatched event joins the batch of events to add.
                List<Event> unassignedEvents = events.stream().filter(item -> item.getHosDriverId() == 0)
                        .collect(Collectors.toList());
                List<Event> eventsToAdd = events.stream().filter(item -> item.getHosDriverId() != 0)
                        .collect(Collectors.toCollection(ArrayList::new));
                if (!unassignedEvents.isEmpty()) {
                    for (Event event : unassignedEvents) {
                        Event existingEvent = existEventInList(event, localEvents);
                        if (existingEvent != null) {
                            event.setHosHeaderId(existingEvent.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            UpdateEvent(event);
                            // Removes the matched local event so a later incoming event cannot
                            // update the same row again.
                            localEvents.remove(existingEvent);
                            continue;
                        }
                        eventsToAdd.add(event);
                    }
                }
                if (!eventsToAdd.isEmpty()) {
                    AddEventsInBatch(eventsToAdd, updater);
                    return;
                }
            } else {
                int size = events.size();
                for (; index < size; index++) {
                    Event event = events.get(index);
                    if (event.getEventType() == EventType.DUTY_STATUS.ordinal()) {
                        driver.setAdverseConditions(EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                                event.getAdverseConditions()) ? 1 : 0);
                    }
                    // This path differs from the stream path: types below 6 that belong to this
                    // driver are added without matching, and everything else is matched against
                    // local events.
                    if (event.getEventType() < 6 && event.getHosDriverId() == driver.getHosDriverId()) {
                        AddEvent(event);
                    } else {
                        Event existingEvent = existEventInList(event, localEvents);
                        if (existingEvent != null) {
                            event.setHosHeaderId(existingEvent.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            UpdateEvent(event);
                            localEvents.remove(existingEvent);
                        } else {
                            AddEvent(event);
                        }
                    }
                    // Progress is reported as the count done, 1 to size, and then size once more
                    // after the loop.
                    if (updater != null) {
                        updater.onProgressUpdate(index + 1);
                    }
                }
                if (updater != null) {
                    updater.onProgressUpdate(size);
                }
            }
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForLogin: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }

    public static long adjustDeleteEventsForServerAllPermission(HOSTransfer transfer, TransferEventType4 transferEvents,
            Driver driver) {
        long earliestTimestamp = 0L;
        try {
            List<Event> eventList = transferEvents.getEventList();
            if (eventList != null && eventList.size() > 0) {
                // Starts at the first listed event's timestamp and only moves earlier, to the
                // timestamps of local events actually deleted. Returns 0 for a null or empty list.
                earliestTimestamp = eventList.get(0).getTimestamp();
                Iterator<Event> iterator = eventList.iterator();
                while (iterator.hasNext()) {
                    Event deletedEvent = iterator.next();
                    // Events with no local match for this driver and timestamp are skipped.
                    Event event = GetEvent(deletedEvent.getHosDriverId(), deletedEvent.getTimestamp());
                    if (event != null) {
                        if (earliestTimestamp > event.getTimestamp()) {
                            earliestTimestamp = event.getTimestamp();
                        }
                        DeleteEvent(event.getHosHeaderId());
                    }
                }
            }
            return earliestTimestamp;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustDeleteEventsForServerAllPermission: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return earliestTimestamp;
        }
    }

    public static long adjustDutyStatusToUnidentifiedAllPermission(HOSTransfer transfer, TransferEventType4 transferEvents,
            Driver driver) {
        long earliestTimestamp = 0L;
        try {
            List<Event> processedEvents = new ArrayList<>();
            List<Event> eventList = transferEvents.getEventList();
            if (eventList != null && eventList.size() > 0) {
                earliestTimestamp = eventList.get(0).getTimestamp();
                for (Event event : eventList) {
                    // The check value is computed with no driver.
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, null));
                    processedEvents.add(event);
                    Event referencedEvent = GetEventByHosEventId(event.getHosEventReferenceId());
                    if (referencedEvent != null) {
                        if (earliestTimestamp > referencedEvent.getTimestamp()) {
                            earliestTimestamp = referencedEvent.getTimestamp();
                        }
                        event.setHosHeaderId(referencedEvent.getHosHeaderId());
                        HeaderBL.UpdateHeader(event);
                        UpdateEvent(event);
                    }
                }
                // The transfer is marked completed only when the list had events; a null or empty
                // list returns 0 and leaves it untouched.
                transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferData = new TransferEventType4();
                transferData.setEventList(processedEvents);
                transfer.setData(new Gson().toJson(transferData));
                HOSTransferBL.AddHOSTransferToTransfer(transfer,
                        Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            }
            return earliestTimestamp;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustDutyStatusToUnidentifiedAllPermission: ",
                    e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return earliestTimestamp;
        }
    }

    /**
     * Returns 1 whenever a driver event is present, even without a local reference. Returns 0 when
     * none is present or on any exception, including one thrown after the event was already added.
     */
    public static int adjustEditEventsForServerAllPermission(HOSTransfer transfer, TransferEvent transferEvent, Driver driver) {
        try {
            Event driverEvent = transferEvent.getDriverEvent();
            if (driverEvent != null) {
                Event referencedEvent = GetEventByHosEventId(driverEvent.getHosEventReferenceId());
                if (referencedEvent != null) {
                    // Deleting the referenced local event before adding the edited one makes the
                    // edit replace the original.
                    DeleteEventByHosHeaderId(referencedEvent.getHosHeaderId());
                }
                driverEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                driverEvent.setDataCheckValue(Utils.CalculateDataCheckValue(driverEvent, driver));
                List<Event> processedEvents = new ArrayList<>();
                AddEvent(driverEvent);
                processedEvents.add(driverEvent);
                transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferData = new TransferEventType4();
                transferData.setEventList(processedEvents);
                transfer.setData(new Gson().toJson(transferData));
                HOSTransferBL.AddHOSTransferToTransfer(transfer,
                        Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                return 1;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEditEventsForServerAllPermission: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return 0;
    }

    /**
     * Intermediate logs always get the reduced code whatever their current code. Engine on/off
     * events are remapped only from the conventional codes.
     */
    public static void adjustEventCodeForReducedPrecision(Event event) {
        if (event.getEventType() == EventType.INTERMEDIATE_LOG.getCode()) {
            event.setEventCode(EventCode.INTERMEDIATE_REDUCED.getCode());
        }
        if (event.getEventType() == EventType.ENGINE_ON_OFF.getCode()) {
            if (event.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode()) {
                event.setEventCode(EventCode.ENGINE_ON_REDUCED.getCode());
            }
            if (event.getEventCode() == EventCode.ENGINE_OFF_CONVENTIONAL.getCode()) {
                event.setEventCode(EventCode.ENGINE_OFF_REDUCED.getCode());
            }
        }
    }

    public static void adjustEventsEditForServer(Event event, Driver driver, int transferType) {
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            if (!mobileId.equals(event.getMobileId())) {
                ApolloLogger.getInstance()
                        .w("EventBL",
                        "Event sync: Server event had different mobileId (" + event.getMobileId()
                        + ") than local device (" + mobileId + "). Assigning to local device for driver account.");
            }
            // The lookup uses this device's mobile id, not the event's, so an event the server
            // sent from another device matches the local copy.
            Event localEvent = GetEventByFields(event.getEventType(), event.getTimestamp(), event.getHosDriverId(),
                    mobileId, event.getEventSequenceId());
            // Set before the branch so the update path and the add path both carry the additional
            // data.
            setAdditionalDataForHOSTransfer(event, transferType);
            if (localEvent != null) {
                // Keep the local odometer and engine hours when the server sent none
                if (event.getVehicleMiles() == 0.0 && localEvent.getVehicleMiles() > 0.0) {
                    Log.i("EventBL",
                            "[SERVER_EVENT_PRESERVE] Preserving local VehicleMiles: " + localEvent.getVehicleMiles()
                            + " (server sent 0.0) - EventSeqId: " + event.getEventSequenceId() + ", EventType: "
                            + event.getEventType());
                    event.setVehicleMiles(localEvent.getVehicleMiles());
                }
                // A server value of 0.0 counts as "not sent". A local engine-hours value is kept
                // only when it is positive.
                if (event.getElapsedEngineHours() == 0.0 && localEvent.getElapsedEngineHours() > 0.0) {
                    Log.i("EventBL",
                            "[SERVER_EVENT_PRESERVE] Preserving local ElapsedEngineHours: "
                            + localEvent.getElapsedEngineHours() + " (server sent 0.0) - EventSeqId: "
                            + event.getEventSequenceId() + ", EventType: " + event.getEventType());
                    event.setElapsedEngineHours(localEvent.getElapsedEngineHours());
                }
                event.setHosHeaderId(localEvent.getHosHeaderId());
                HeaderBL.UpdateHeader(event);
                UpdateEvent(event);
                return;
            }
            // New event: fill missing odometer and engine hours from the last known ECM values
            if (event.getVehicleMiles() == 0.0 || event.getElapsedEngineHours() == 0.0) {
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                // Miles come from the vehicle profile and engine hours from the Bluetooth service.
                // Only values above 0.0 are used; otherwise the field stays at 0.0.
                if (event.getVehicleMiles() == 0.0 && vehicleProfile != null
                        && vehicleProfile.getLastEcmVehicleMiles() != null
                        && vehicleProfile.getLastEcmVehicleMiles().getValue() > 0.0) {
                    double value = vehicleProfile.getLastEcmVehicleMiles().getValue();
                    Log.i("EventBL",
                            "[SERVER_EVENT_BACKFILL] Backfilling VehicleMiles: " + value
                            + " from VehicleProfile (server sent 0.0) - EventSeqId: " + event.getEventSequenceId()
                            + ", EventType: " + event.getEventType());
                    event.setVehicleMiles(value);
                }
                if (event.getElapsedEngineHours() == 0.0) {
                    ECMDoubleValue lastTotalEngineHoursValue = BluetoothService.getLastTotalEngineHoursValue();
                    if (lastTotalEngineHoursValue != null && lastTotalEngineHoursValue.getValue() > 0.0) {
                        double value = lastTotalEngineHoursValue.getValue();
                        Log.i("EventBL",
                                "[SERVER_EVENT_BACKFILL] Backfilling ElapsedEngineHours: " + value
                                + " from BluetoothService (server sent 0.0) - EventSeqId: " + event.getEventSequenceId()
                                + ", EventType: " + event.getEventType());
                        event.setElapsedEngineHours(value);
                    }
                }
            }
            // Only new events are stamped with the local mobile id. The update path keeps the
            // mobile id the server sent.
            event.setMobileId(mobileId);
            AddEvent(event);
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(".EventBL.adjustEventsEditForServer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }

    public static void adjustEventsForChangeCMV(List<Event> events) {
        try {
            if (events.size() > 0) {
                // Same match-or-add pattern as login, bounded by the first event's timestamp. Each
                // local event can be matched once.
                List<Event> localEvents = GetAllEventsByTimestamps(-1, events.get(0).getTimestamp(), 0L);
                for (Event event : events) {
                    Event existingEvent = existEventInList(event, localEvents);
                    if (existingEvent != null) {
                        event.setHosHeaderId(existingEvent.getHosHeaderId());
                        HeaderBL.UpdateHeader(event);
                        UpdateEvent(event);
                        localEvents.remove(existingEvent);
                        continue;
                    }
                    AddEvent(event);
                }
            }
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForChangeCMV: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }

    public static void adjustEventsForServer(Event event, Driver driver, int transferType) {
        try {
            // Unlike adjustEventsEditForServer, the match uses the event's own mobile id.
            Event localEvent = GetEventByFields(event.getEventType(), event.getTimestamp(), event.getHosDriverId(),
                    event.getMobileId(), event.getEventSequenceId());
            setAdditionalDataForHOSTransfer(event, transferType);
            if (localEvent != null) {
                event.setHosHeaderId(localEvent.getHosHeaderId());
                HeaderBL.UpdateHeader(event);
                UpdateEvent(event);
                return;
            }
            event.setMobileId(MySingleton.getInstance().getMobileId());
            AddEvent(event);
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForServer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }

    /**
     * Returns the earliest timestamp touched, or 0 when the list is null or empty. On an exception
     * it returns whatever was reached so far.
     */
    public static long adjustUnidentifiedToDutyStatusAllPermission(HOSTransfer transfer, TransferEventType4 transferEvents,
            Driver driver, Driver coDriver) {
        long earliestTimestamp = 0L;
        try {
            List<Event> processedEvents = new ArrayList<>();
            List<Event> eventList = transferEvents.getEventList();
            if (eventList != null && eventList.size() > 0) {
                Event firstEvent = eventList.get(0);
                int size = eventList.size();
                Event lastEvent = eventList.get(size - 1);
                earliestTimestamp = firstEvent.getTimestamp();
                Event previousEvent = GetBefore(firstEvent.getHosDriverId(), earliestTimestamp);
                // Counts as already assumed only when the event just before the range is a driving
                // ("D") status whose origin is ASSUMED_FROM_UNIDENTIFIED_DRIVER.
                boolean previousAssumed = previousEvent != null && "D".equals(previousEvent.getNewDriverStatus())
                        && previousEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal();
                List<Event> rangeEvents = GetAllEventsByTimestamps(firstEvent.getHosDriverId(), earliestTimestamp,
                        lastEvent.getTimestamp());
                // Already assumed when the previous drive or any event in the range came from unidentified driving
                boolean alreadyAssumed = previousAssumed;
                if (!previousAssumed && rangeEvents != null && rangeEvents.size() > 0) {
                    for (Event rangeEvent : rangeEvents) {
                        if (rangeEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                            alreadyAssumed = true;
                            break;
                        }
                    }
                }
                if (!alreadyAssumed) {
                    // Disables the previous event only when the first incoming event carries the
                    // same duty status, so that status does not appear twice across the boundary.
                    // Every local event in the range is disabled before the incoming events are
                    // applied.
                    if (previousEvent != null && firstEvent.getNewDriverStatus().equals(previousEvent.getNewDriverStatus())) {
                        disableEvent(previousEvent);
                    }
                    for (Event rangeEvent : rangeEvents) {
                        disableEvent(rangeEvent);
                    }
                }
                // Each event whose reference matches a local event overwrites that local row,
                // keeping its header id. All events are echoed in the transfer whether or not they
                // matched.
                if (!alreadyAssumed) {
                    for (Event event : eventList) {
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                        processedEvents.add(event);
                        Event referencedEvent = GetEventByHosEventId(event.getHosEventReferenceId());
                        if (referencedEvent != null) {
                            // The returned timestamp only moves earlier. For example, a list
                            // starting at 1000 whose referenced local event sits at 800 returns
                            // 800.
                            if (earliestTimestamp > referencedEvent.getTimestamp()) {
                                earliestTimestamp = referencedEvent.getTimestamp();
                            }
                            event.setHosHeaderId(referencedEvent.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            UpdateEvent(event);
                        }
                    }
                } else {
                    // Already assumed: the incoming events go back to unassigned driving. Driver
                    // and co-driver ids are set to 0, the origin to automatically recorded, and
                    // the check value is computed without a driver. Nothing local is updated in
                    // this branch.
                    for (Event event : eventList) {
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setHosDriverId(0);
                        event.setHosCoDriverId(0);
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, null));
                        processedEvents.add(event);
                    }
                }
                if (processedEvents.size() > 0) {
                    transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferData = new TransferEventType4();
                    transferData.setEventList(processedEvents);
                    transfer.setData(new Gson().toJson(transferData));
                    HOSTransferBL.AddHOSTransferToTransfer(transfer,
                            Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                }
            }
            return earliestTimestamp;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustUnidentifiedToDutyStatusAllPermission: ",
                    e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return earliestTimestamp;
        }
    }

    public static void adjustViolationsInServerFromViolationList(List<Violation> violations, long timestamp, int hosDriverId,
            int ruleSet) {
        try {
            // Violations for this driver and rule set after the timestamp are deleted before the
            // new list is applied.
            if (ViolationBL.DeleteViolationsAfterEventTimestampWithRuleSet(hosDriverId, timestamp, ruleSet) > 0) {
                JSONObject object = new JSONObject();
                object.put("timestamp", timestamp);
                object.put("ruleSet", ruleSet);
                Transfer transfer = new Transfer();
                transfer.setData(object.toString());
                transfer.setHosDriverId(hosDriverId);
                transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            }
            List<Event> activeEvents = GetActiveEventsByTimestamp(hosDriverId, timestamp, 0L);
            // Repeats are removed first, and only violations that validate against the active
            // events from the timestamp on are stored.
            for (Violation violation : ViolationBL.RemoveRepeatedViolations(violations)) {
                if (!ValidateViolation(violation, activeEvents)) {
                    continue;
                }
                // The local id is set before queuing so the transfer carries it.
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
            }
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustViolationsInServerFromViolationList: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }

    /**
     * Static builders for HOS Event records. Each fills the shared header fields from the singleton
     * state. On any exception it reports the message to Crashlytics, logs it and returns null, so
     * callers must handle a null event.
     */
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
            event.setExemption(Utils.getDriverExemption(drv1));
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
            event.setExemption(Utils.getDriverExemption(drv1));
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
                event.setExemption(Utils.getDriverExemption(drv1));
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
                event.setExemption(Utils.getDriverExemption(drv1));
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
                event.setExemption(Utils.getDriverExemption(drv1));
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
                event.setExemption(Utils.getDriverExemption(drv1));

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
                newEvent.setExemption(Utils.getDriverExemption(activeDriver));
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
        newEvent.setExemption(Utils.getDriverExemption(activeDriver));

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
        newEvent.setExemption(Utils.getDriverExemption(activeDriver));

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

    public static synchronized void buildOnDutyAutomatic(Driver driver, Driver codriver, Event lastDuty, int motive, EventInformation eventInformation) {

        try {
            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic driver: " + (driver == null ? "null" : new Gson().toJson(driver)) + " coDriver: " + (codriver == null ? "null" : new Gson().toJson(codriver)) + " lastDuty: " + (lastDuty == null ? "null" : new Gson().toJson(lastDuty)) + " MySingleton.getInstance().isFlagCreateOnDutyAutomatic(): " + MySingleton.getInstance().isFlagCreateOnDutyAutomatic());

            Event lastActiveDutyStatus = EventBL.GetLastActiveDutyStatus(driver, true);

            // This return exits before the flag handling, so an early return leaves the flag
            // exactly as it was.
            if ((driver != null || codriver != null) && lastActiveDutyStatus != null && lastActiveDutyStatus.getNewDriverStatus().equalsIgnoreCase("ON")) {
                ApolloLogger.getInstance().d("EventBL", "Driver is already on duty. Hence returning from here.");
                return;
            }

            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic value of MySingleton.getInstance().isFlagCreateOnDutyAutomatic(): " + MySingleton.getInstance().isFlagCreateOnDutyAutomatic());

            if (MySingleton.getInstance().isFlagCreateOnDutyAutomatic()) {
                ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic MySingleton.getInstance().isFlagCreateOnDutyAutomatic() is true");
                // The flag is cleared before anything is built, so a second call cannot create
                // another automatic ON while this one runs. It is set back at the end only when a
                // driver or co-driver was given. With both null it stays false.
                MySingleton.getInstance().setFlagCreateOnDutyAutomatic(false);
                String mobileId = MySingleton.getInstance().getMobileId();
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                // The client id comes from the driver first, then the app client, then 0.
                int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;
                int jurisdictionCode;
                if (driver == null) {
                    Core.JurisdictionCoordinates lastJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                    // Jurisdiction 1 is used when no driver is given and no last jurisdiction is
                    // known.
                    jurisdictionCode = lastJurisdiction != null ? lastJurisdiction.getCode() : 1;
                } else {
                    jurisdictionCode = driver.getJurisdictionCode();
                }

                ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic vehicleProfile: " + new Gson().toJson(vehicleProfile));

                // Without a vehicle profile or a previous duty event, nothing is built, but the
                // flag has already been cleared above.
                if (vehicleProfile != null && lastDuty != null) {

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    long timestamp = System.currentTimeMillis() / 1000L;

                    /*
                     * Movement process
                     * */
                    MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                    double odometer = 0, engineHours = 0;
                    long processTimeStamp = 0L;
                    if (movementProcess != null) {
                        // The first-stopped snapshot is preferred over the last idle point. Both
                        // timestamps are in milliseconds and are converted to seconds to match the
                        // event timestamps.
                        if (movementProcess.getFirstStopped() != null && movementProcess.getFirstStopped().getTimestamp() > 0L) {
                            processTimeStamp = movementProcess.getFirstStopped().getTimestamp() / 1000L;
                            odometer = movementProcess.getFirstStopped().getOdometer();
                            engineHours = movementProcess.getFirstStopped().getEngineHours();
                        } else {
                            if (movementProcess.getLastIdleKnownLocation() != null && movementProcess.getLastIdleKnownTimestamp() > 0L) {
                                processTimeStamp = movementProcess.getLastIdleKnownTimestamp() / 1000L;
                                odometer = movementProcess.getLastIdleOdometer();
                                engineHours = movementProcess.getLastIdleEngineHours();
                            }
                        }
                    }

                    /*
                     * Timestamps configuration section
                     * */
                    if (shouldAutomaticOnDutyTimestampBeInThePast()) {
                        // The event is backdated to the stop snapshot only if that time falls
                        // between the previous duty event and now. For example, with the last duty
                        // at 1000, the stop at 1200 and now at 1500, the event gets 1200. A
                        // snapshot time of 0 falls below any positive last-duty time, so it uses
                        // now.
                        if (processTimeStamp >= lastDuty.getTimestamp() && processTimeStamp <= timestamp) {
                            event.setTimestamp(processTimeStamp);
                        } else {
                            event.setTimestamp(timestamp);
                        }
                    } else {
                        event.setTimestamp(timestamp);
                    }

                    /*
                     * Driver configuration section
                     * */
                    if (driver != null) {
                        int hosDriverId = driver.getHosDriverId();
                        int hosCoDriverId = codriver != null ? codriver.getHosDriverId() : 0;
                        event.setHosDriverId(hosDriverId);
                        event.setHosCoDriverId(hosCoDriverId);
                    }
                    //Get location
                    SetVehicleProfileInfo(event, true);
                    GPSLocation gpsLocation = Utils.GetGPSLocation();
                    SetLocationInfoAutomatic(event, mobileId, gpsLocation, Core.GPSPrecision.NORMAL.ordinal());
                    event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());

                    //Calculate miles
                    double lastReadOdometer = Utils.GetLastReadOdometer();
                    if (lastReadOdometer == 0) {
                        event.setVehicleMiles(odometer);
                        if (odometer == 0) {
                            String additionalData = setManualOdometer(event, 1);
                            event.setAdditionalData(additionalData);
                        }
                    } else {
                        event.setVehicleMiles(lastReadOdometer);
                    }

                    //Calculate engine hours
                    double elapsedEngineHours = Utils.GetElapsedEngineHours();
                    // A non-zero elapsed reading wins over the snapshot engine hours.
                    if (elapsedEngineHours != 0) {
                        event.setElapsedEngineHours(elapsedEngineHours);
                    } else {
                        event.setElapsedEngineHours(engineHours);
                    }
                    //Calculations
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic About to setNewDriverStatus to ON");
                    event.setOldDriverStatus(lastDuty.getNewDriverStatus());
                    event.setNewDriverStatus("ON");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(jurisdictionCode);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(motive);
                    event.setEventType(EventType.DUTY_STATUS.ordinal());
                    event.setEventCode(EventCode.ON_DUTY.getCode());
                    event.setDurationTime(processTimeStamp - (lastDuty.getTimestamp() / 3600.0));
                    event.setDrivenMiles(0);
                    // Driven miles are only set when both readings are positive and the odometer
                    // went up. For example, 1250 against 1200 gives 50; a lower reading leaves 0.
                    if (event.getVehicleMiles() > 0 && lastDuty.getVehicleMiles() > 0 && event.getVehicleMiles() > lastDuty.getVehicleMiles()) {
                        event.setDrivenMiles(event.getVehicleMiles() - lastDuty.getVehicleMiles());
                    }
                    // The check value is computed from the event as filled so far. Fields set
                    // after this line are not yet on the event when it runs.
                    String dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
                    event.setDataCheckValue(dataCheckValue);
                    event.setExemption(Utils.getDriverExemption(driver));
                    event.setHOSHomeBaseId(driver == null ? 0 : driver.getHomeBase().getHomeBaseId());
                    //Diagnostic and malfunction
                    EventBL.CheckDiagnosticForEvent(event, driver, codriver);
                    event.setDiagnosticIndicator(EventBL.IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
                    event.setMalFunctionIndicator(EventBL.IsMalFunction(mobileId) ? 1 : 0);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(event.getMobileId()));
                    String remark = driver != null && driver.getAdverseConditions() >= 1 ? "" + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions) : "";
                    event.setRemark(remark);

                    //Call the functions that take acum
                    if (driver != null && event.getHosDriverId() != 0) {
                        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                        if (driverAcum != null) {
                            String additionalData = GetAdditionalData(driver, driverAcum, event, lastDuty);
                            event.setAdditionalData(additionalData);
                        }

                        DriverAcum driverAcumEvent = EventManagerUtil.UpdateValuesForDutyStatusChange(event, lastDuty, driver, new ArrayList<>(), eventInformation != null ? eventInformation.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal(), eventInformation);

                        ScheduleBL.UpdateChangeStatusSchedule(event, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()));

                        //Add to transfer
                        Dashboard dashboard = new Dashboard(driver.getHosDriverId(), driverAcumEvent.getOnShiftAcum(), driverAcumEvent.getDrvShiftAcum(), driverAcumEvent.getOnCycleAcum(), driverAcumEvent.getLastBreakTimestamp(), "ON", event.getTimestamp(), gpsLocation.getCity() + "," + gpsLocation.getState(), driver);
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcumEvent, dashboard);
                    } else {
                        long id = AddEvent(event);
                        if (id > 0) {
                            AddEventToTransfer(event, eventInformation != null ? eventInformation.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }
                    /*
                     * Reset movement process
                     * */
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;
                    if (driver != null) {
                        refreshPrincipalView(driver.getHosDriverId(), "ON");
                    }
                    //DELETE ALL INTERMDIATE_LOG schedules
                    List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                    if (schedules != null && schedules.size() > 0) {
                        for (Schedule schedule : schedules) {
                            ScheduleBL.DeleteSchedule(schedule.getId());
                        }
                    }
                }
            }

            // This shipment check runs whether or not an event was built above, including when the
            // flag was already false.
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            if (activeDriver != null) {

                Event lastActiveDutyStatusChange = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                List<Shipment> shipments = ShipmentBL.GetShipments(activeDriver.getHosDriverId(), "DESC");

                boolean hasPositionShipment = false;

                // Streams need API level 24, so older devices use the plain loop. Both branches
                // give the same result.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    for (Shipment shipment : shipments) {
                        if ("Position".equals(shipment.getShipmentDeliveryStatus())) {
                            hasPositionShipment = true;
                            break;
                        }
                    }
                } else {
                    hasPositionShipment = shipments.stream().anyMatch(shipment -> "Position".equals(shipment.getShipmentDeliveryStatus()));
                }

                // The popup needs three things: a shipment with status "Position", a last duty of
                // "D", and a latest active status of OFF or ON.
                if (!hasPositionShipment) {
                    return;
                }

                lastDuty.getOldDriverStatus();
                String newStatus = lastActiveDutyStatusChange.getNewDriverStatus();
                if (newStatus == null) {
                    return;
                }
                String finalStatus = lastDuty.getNewDriverStatus();
                if (!finalStatus.equals("D")) {
                    return;
                }
                if (newStatus.equals("OFF") || newStatus.equals("ON")) {
                    Intent intent = new Intent("SHIPMENT_DELIVERY_POP_UP");
                    // Setting the package limits delivery of this broadcast to this app.
                    intent.setPackage(MyApplication.GetAppContext().getPackageName());
                    MyApplication.GetAppContext().sendBroadcast(intent);
                }
            }
        } catch (Exception ex) {
            // Exceptions are only logged and reported. The flag restore after the try block still
            // runs.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildOnDutyAutomatic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        // This re-arms automatic ON creation for the next call.
        if (driver != null || codriver != null) {
            MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
        }
    }

    public static void buildToDrivingAutomatic(Driver activeDriver, Driver coDriver, Event lastDutyEvent, int origin, EventInformation informationBD) {
	    // The early return comes before the try block, so it leaves both flags alone; the call
	    // already running still owns them and resets them.
	    if (isCreatingDrivingEvent) {
	        ApolloLogger.getInstance().d("EventBL", "buildToDrivingAutomatic: Another driving event created from onStartEngine().");
	        return;
        }
	    
	    isCreatingDrivingEvent = true;
        
        try {
            ApolloLogger.getInstance().d("EventBL", 
            		                         "In buildToDrivingAutomatic driver: " + new Gson().toJson(activeDriver) 
					                                       + " coDriver: " + new Gson().toJson(coDriver) 
					                                       + " lastDuty: " + new Gson().toJson(lastDutyEvent)
            		                                   + " eventOrigin: " + origin + " eventInformation: " 
					                                       + new Gson().toJson(informationBD) + " " 
					                                       + MySingleton.getInstance().isFlagCreateDrivingAutomatic());
            Event currentDuty = GetLastActiveDutyStatus(activeDriver, true);
            MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
            if (MySingleton.getInstance().isFlagCreateDrivingAutomatic()) {
                // A new event is built only when the current status is not already "D". Otherwise
                // only the INT log schedule is refreshed, in the else branch.
                if (!"D".equals(GetNewDutyStatus(currentDuty))) {
                    ApolloLogger.getInstance().d("EventBL", "In if part - currentDuty: " + new Gson().toJson(currentDuty));
                    MySingleton.getInstance().setFlagCreateDrivingAutomatic(false);
                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                    HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = 0;
                    if (activeDriver != null) {
                        hosClientId = activeDriver.getHosClientId();
                    } else if (hosAppClient != null) {
                        hosClientId = hosAppClient.getHosClientId();
                    }
                    
                    int jurisdiction = 0;
                    if (activeDriver == null) {
                        Core.JurisdictionCoordinates jurisdictionCoordinates = JurisdictionDataManager.getInstance().getLastJurisdiction();
                        // Without a driver, the last known jurisdiction code is used, or 1 when
                        // none has been recorded.
                        jurisdiction = jurisdictionCoordinates != null ? jurisdictionCoordinates.getCode() : 1;
                    } else {
                        jurisdiction = activeDriver.getJurisdictionCode();
                    }
                    
                    if (vehicleProfile != null) {
                        String mobileId = MySingleton.getInstance().getMobileId();
                        Event event = new Event();
                        event.setMobileId(mobileId);
                        event.setHosClientId(hosClientId);
                        long evetTimeStamp;
                        // firstInMotion is in milliseconds and the event timestamp is in seconds.
                        // Integer division truncates, so 1234567 ms becomes 1234 s. A value of
                        // zero or less falls back to the current time.
                        if (informationBD != null && informationBD.getFirstInMotion() > 0) {
                            evetTimeStamp = informationBD.getFirstInMotion() / 1000;
                        } else {
                            evetTimeStamp = System.currentTimeMillis() / 1000;
                        }
                        event.setTimestamp(evetTimeStamp);

                        int driverId = activeDriver != null ? activeDriver.getHosDriverId() : 0;
                        int coDriverId = coDriver != null ? coDriver.getHosDriverId() : 0;
                        event.setHosDriverId(driverId);
                        event.setHosCoDriverId(coDriverId);
                        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        event.setJurisdictionCode(jurisdiction);
                        SetVehicleProfileInfo(event, Boolean.TRUE);
                        GPSLocation gpsLocation = Utils.GetGPSLocation();
                        SetLocationInfoAutomatic(event, mobileId, gpsLocation, Core.GPSPrecision.NORMAL.ordinal());
                        event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                        event.setVehicleMiles(Utils.GetLastReadOdometer());
                        if (event.getVehicleMiles() == 0) {
                            event.setAdditionalData(setManualOdometer(event, 1));
                        }
                        event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus(lastDutyEvent == null ? "OFF" : lastDutyEvent.getNewDriverStatus());
                        event.setNewDriverStatus("D");
                        ApolloLogger.getInstance().d("EventBL", "Set the driver status to D");
                        event.setVerifiedTime(0L);
                        // clientData0 carries the previous event's clientData1 only when there is
                        // both a driver and a previous duty event. Otherwise it is 0.
                        event.setClientData0(activeDriver == null || lastDutyEvent == null ? 0 : lastDutyEvent.getClientData1());
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(origin);
                        event.setEventType(EventType.DUTY_STATUS.ordinal());
                        event.setEventCode(EventCode.DRIVING.getCode());
                        event.setDrivenMiles(0.0);
                        // This runs before the sequence id, the diagnostic and malfunction
                        // indicators, the remark and the additional data are set. Those values are
                        // not yet on the event when the check value is computed.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.getDriverExemption(activeDriver));

                        // With a driver present, getHomeBase() must not return null, or this line
                        // throws and no event is built.
                        int homeBaseId = activeDriver == null ? 0 : activeDriver.getHomeBase().getHomeBaseId();
                        event.setHOSHomeBaseId(homeBaseId);

                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        int eventSequenceId = GetEventSequenceId(event.getMobileId());

                        event.setEventSequenceId(eventSequenceId);
                        int diagnostic = (IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
                        event.setDiagnosticIndicator(diagnostic);
                        int malfunction = (IsMalFunction(mobileId) ? 1 : 0);
                        event.setMalFunctionIndicator(malfunction);

                        String adverseConditionRemark = "";
                        if (activeDriver != null && activeDriver.getAdverseConditions() >= 1) {
                            adverseConditionRemark = adverseConditionRemark + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
                        }
                        event.setRemark(adverseConditionRemark);
                        
                        String additionalData = "";
                        // Update the driver acum.
                        DriverAcum driverAcum = null;
                        // With a driver and a nonzero driver id, the event goes through
                        // UpdateValuesForDutyStatusChange along with the accumulators. Otherwise
                        // it is added directly and queued for transfer.
                        if (activeDriver != null && event.getHosDriverId() != 0) {
                            driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                            if (driverAcum != null) {
                                additionalData = GetAdditionalData(activeDriver, driverAcum, event, lastDutyEvent);
                                event.setAdditionalData(additionalData);
                            }
                            
                            driverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(event, lastDutyEvent, activeDriver, new ArrayList<>(), informationBD != null ? informationBD.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal(), informationBD);
                            
                            ScheduleBL.UpdateChangeStatusSchedule(event, activeDriver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(activeDriver.getRuleSet(), event.getAdverseConditions()));
                            String newDutyStatus = GetNewDutyStatus(event);
                            Dashboard dashboardData = new Dashboard(activeDriver.getHosDriverId(), 
                                                                    driverAcum.getOnShiftAcum(), 
                                                                    driverAcum.getDrvShiftAcum(), 
                                                                    driverAcum.getOnCycleAcum(), 
                                                                    driverAcum.getLastBreakTimestamp(), 
                                                                    newDutyStatus, event.getTimestamp(), event.getLocation(), activeDriver);
                            
                            // 28800 s is 8 h, so the next 30-minute break is due 8 h after the
                            // last break. A last break at 1000 gives 29800.
                            dashboardData.setNext30Break(driverAcum.getLastBreakTimestamp() + 28800L);
                            if (lastDutyEvent == null || lastDutyEvent.getHosHeaderId() == 0 || lastDutyEvent.getResetType() == 2) {
                                // Without a saved previous duty event, or after a reset, the cycle start timestamp is set here.
                                DriverBL.SetCycleStartTimestampByStarting24hTime(activeDriver, driverAcum, event.getTimestamp());
                            }
                            
                            DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboardData);
                            DriverCMV driverCMV = new DriverCMV();
                            driverCMV.setFirstName(activeDriver.getFirstName());
                            driverCMV.setLastName(activeDriver.getLastName());
                            driverCMV.setHosDriverId(activeDriver.getHosDriverId());
                            driverCMV.setLastDrivingTime(evetTimeStamp);
                            DriverCMVBL.AddDriver(driverCMV);
                        } else {
                            // The event is queued for transfer only when the insert returns a
                            // positive id.
                            int id = AddEvent(event);
                            if (id > 0) {
                                int motive = informationBD != null ? informationBD.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal();
                                AddEventToTransfer(event, motive);
                            }
                            
                            // This toggles: any existing unidentified-driving diagnostic schedules
                            // are all deleted, and when there are none, one is created at the
                            // event time.
                            List<Schedule> tempEvents = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal());
                            if (tempEvents != null && tempEvents.size() > 0) {
                                for (Schedule item : tempEvents) {
                                    ScheduleBL.DeleteSchedule(item.getId());
                                }
                            } else {
                                // Update the schedule.
                                Schedule schedule = new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, evetTimeStamp, 0L, "", "");
                                ScheduleBL.AddSchedule(schedule);
                            }
                            
                            List<Schedule> tempEventsINT = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                            if (tempEventsINT != null && tempEventsINT.size() > 0) {
                                for (Schedule schedule : tempEventsINT) {
                                    ScheduleBL.DeleteSchedule(schedule.getId());
                                }
                            }
			            }

                        ApolloLogger.getInstance().d("EventBL", "Trying to set INT/MOV log schedule. Performing mandatory checks.");

                        ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();
                        double speedThreshold = SpeedThresholdManager.getDrivingThresholdMPH();
                        // The INT schedule is only set when a speed reading exists, is valid and
                        // is at or above the driving threshold.
                        if (lastSpeed != null && SpeedThresholdManager.isValidSpeed(lastSpeed.getValue()) && lastSpeed.getValue() >= speedThreshold) {
                            // Existing INT schedules are removed first, so this branch leaves
                            // exactly one.
                            List<Schedule> tempEventsINT = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                            if (tempEventsINT != null && !tempEventsINT.isEmpty()) {
                                for (Schedule schedule : tempEventsINT) {
                                    ApolloLogger.getInstance().d("EventBL", "Deleting the existing scheduler for INT events and scheduling a new one.");
                                    ScheduleBL.DeleteSchedule(schedule.getId());
                                }
                            }
                            // The schedule fires one hour after the event, so an event at 1000 s
                            // gives 4600 s. A missing driver gets id 0.
                            Schedule schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                                                             activeDriver == null ? 0 : activeDriver.getHosDriverId(),
                                                             evetTimeStamp + 3600L,
                                                             evetTimeStamp,
                                                             "", "");
                            ScheduleBL.AddSchedule(schedule);
                            ApolloLogger.getInstance().d("EventBL", "Adding a schedule for INT log now: item: " + new Gson().toJson(schedule));
                        }

                        // Reset the movement process/snapshots.
                        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                        
                        AlarmService.lockedDriver = null;

                        if (activeDriver != null) {
                            refreshPrincipalView(activeDriver.getHosDriverId(), "D");
                        }
                        
                        if (activeDriver != null) {
                            HOSNotificationBL.ValidateDrivingDVIRNotification(activeDriver, event, driverAcum, vehicleProfile);
                        }
                    }
                } else {
                    ApolloLogger.getInstance().d("EventBL", "In else part - currentDuty: " + new Gson().toJson(currentDuty));
                    ApolloLogger.getInstance().d("EventBL", "Trying to set INT/MOV log schedule. Performing mandatory checks.");

                    ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();
                    double speedThreshold = SpeedThresholdManager.getDrivingThresholdMPH();
                    if (lastSpeed != null && SpeedThresholdManager.isValidSpeed(lastSpeed.getValue()) && lastSpeed.getValue() >= speedThreshold) {
                        // This uses the current time rather than firstInMotion, because no new
                        // event was built in this branch.
                        long evetTimeStamp = System.currentTimeMillis() / 1000;
                        Schedule schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                                                         activeDriver == null ? 0 : activeDriver.getHosDriverId(),
                                                         evetTimeStamp + 3600L,
                                                         evetTimeStamp,
                                                         "", "");
                        ScheduleBL.AddSchedule(schedule);
                        ApolloLogger.getInstance().d("EventBL", "Adding a schedule for INT log now: item: " + new Gson().toJson(schedule));
                    }
			}
            }
        } catch (Exception e) {
            // Any exception ends the build with no rethrow. The finally block still resets both
            // flags.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildToDrivingAutomatic: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        } finally {
		    // Both flags are restored even when the build throws, so the next engine start can
		    // create a driving event again.
		    isCreatingDrivingEvent = false;
		    MySingleton.getInstance().setFlagCreateDrivingAutomatic(true);
        }
    }

    /**
     * Returns the absolute gap in seconds between the on-duty event and the driving event; 1000
     * and 1600 give 600. It returns 0 if either event or the log is null, or on any other
     * exception.
     */
    private static long calculateLogTimeDifference(UnidentifiedLog unidentifiedLog) {
        try {
            return Math.abs(unidentifiedLog.getOnDutyEvent().getTimestamp() - unidentifiedLog.getDrivingEvent().getTimestamp());
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Rules are checked in order. The all-permission flavor always allows removal. Under the
     * all-fleet config a "D" event never can be removed. ON-WT and ON pairs block removal. D or PU
     * matching the on-duty event with origin 1 or 4 blocks removal. Finally, an automatic active
     * driving event or the all-fleet config blocks removal. Any exception falls through to true.
     */
    public static boolean canRemoveEvent(Event event, Event activeDutyEvent, Event onDutyEvent) {
        try {
            boolean isFlavorAllowToUseAllPermission = Utils.isFlavorAllowToUseAllPermission();
            boolean isAllFleetillaConfig = Utils.isAllFleetillaConfig();
            // This is evaluated before the flavor check, so it runs even when removal is allowed
            // unconditionally.
            boolean isDrivingAutomaticEvent = isEventDrivingAutomatic(activeDutyEvent);
	        
		    if (isFlavorAllowToUseAllPermission) {
		    	return true;
		    }

            if (event != null) {
                String eventDutyStatus = GetNewDutyStatus(event);
			
                if (isAllFleetillaConfig && "D".equals(eventDutyStatus)) {
                    return false;
                }

                if (onDutyEvent != null) {
                    String activeDutyStatus = GetNewDutyStatus(activeDutyEvent);
                    String onDutyStatus = GetNewDutyStatus(onDutyEvent);

                    // Removal is blocked for ON-WT when the on-duty event is ON, and for ON when
                    // the active event is ON-WT.
                    if (("ON-WT".equals(eventDutyStatus) && "ON".equals(onDutyStatus)) ||
                        (("ON".equals(eventDutyStatus) && "ON-WT".equals(activeDutyStatus)))) {
                        return false;
                    }

                    boolean isDriving = "D".equals(eventDutyStatus);
                    boolean isPersonalUse = "PU".equals(eventDutyStatus);

                    if (isDriving) {
                        if ("D".equals(GetNewDutyStatus(onDutyEvent))
                                && (onDutyEvent.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal() || onDutyEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal())) {
                            return false;
                        }
                    } else if (isPersonalUse && "PU".equals(GetNewDutyStatus(onDutyEvent))
                            && (onDutyEvent.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal() || onDutyEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal())) {
                        return false;
                    }
                }
            }

            // This is also reached when event or onDutyEvent is null, so these two checks still
            // apply then.
            if (isDrivingAutomaticEvent || isAllFleetillaConfig) {
                return false;
            }
        } catch (Exception error) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.canRemoveEvent: ", error.getMessage());
            ApolloLogger.getInstance().e("", "Exception", error);
        }
        return true;
    }

    /**
     * Validates the primary driver's duty status on engine start, only when both drivers are present.
     */
    private static void checkAndValidateDutyStatusOnEngineStart(Driver primaryDriver, Driver coDriver) {
        // Validation runs only in team driving; with either driver missing it does nothing.
        if (primaryDriver == null || coDriver == null) {
            return;
        }

        try {
	        // A failure here is logged and reported but not propagated to the engine-start caller.
	        validateDutyStatusForDriver(primaryDriver, true);
        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "Error validating duty status on engine start", e);
            Utils.SendErrorToFirebaseCrashlytics("EventBL.checkAndValidateDutyStatusOnEngineStart: ", e.getMessage());
        }
    }

    /**
     * A diagnostic event is written only on a state change. It becomes active when there is no
     * earlier one or the last one was cleared, and it is cleared only when the last one was
     * logged. Repeated calls in the same state write nothing. Nothing runs without a vehicle
     * profile, and any exception is dropped silently.
     */
    public static void checkDataTransferDiagnostic(long eventTimestamp, boolean diagnosticActive) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Core.DiagnosticCode code = Core.DiagnosticCode.DATA_TRANSFER;
                // The code is passed wrapped in single quotes.
                Event lastDiagnostic = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + code.getCode() + "'");

                // Event code 3 logs the diagnostic, event code 4 clears it.
                int eventCode = 0;
                if (diagnosticActive) {
                    if (lastDiagnostic == null || lastDiagnostic.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                        eventCode = EventCode.DIAGNOSTIC_LOGGED.getCode();
                    }
                } else if (lastDiagnostic != null && lastDiagnostic.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                    eventCode = EventCode.DIAGNOSTIC_CLEARED.getCode();
                }

                if (eventCode != 0) {
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                    double odometer = Utils.GetLastReadOdometer();
                    double engineHours = Utils.GetElapsedEngineHours();
                    int hosClientId = 0;
                    if (activeDriver != null) {
                        hosClientId = activeDriver.getHosClientId();
                    } else if (hosAppClient != null) {
                        hosClientId = hosAppClient.getHosClientId();
                    }

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(eventTimestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                    SetVehicleProfileInfo(event, Boolean.TRUE);
                    // Diagnostic events carry blank location fields and zero distance.
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometer);
                    event.setElapsedEngineHours(engineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0L);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(eventCode);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0.0);
                    event.setMalFunctionDiagnosticCode(code.getCode());
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(Utils.getDriverExemption(activeDriver));
                    CheckDiagnosticForEvent(event, activeDriver, coDriver);
                    event.setEventSequenceId(GetEventSequenceId(mobileId));
                    // The broadcast and the transfer happen only after a successful insert. The
                    // broadcast flag is true for the logged state, code 3, and false for the
                    // cleared state, code 4.
                    if (AddEvent(event) > 0) {
                        StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("dataTransferDataDiagnostic", eventCode == EventCode.DIAGNOSTIC_LOGGED.getCode());
                        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
                // The malfunction check runs on every call that has a vehicle profile, whether or
                // not a diagnostic event was written.
                checkDataTransferMalfunction(eventTimestamp);
            }
        } catch (Exception e) {

        }
    }
	/* Check if a data transfer malfunction must be recorded or cleared */
	public static void checkDataTransferMalfunction(long ltTimestamp)
	{
		// ltTimestamp is in seconds, like the stored event timestamps it is compared with. An
		// exception anywhere ends the check with nothing more recorded.
		try
		{
			Event lwEvent;
			Event lwMalfunctionEvent;

			// Without a vehicle profile no event is built, so neither recording nor clearing
			// happens.
			if(MySingleton.getInstance().getVehicleProfile() == null)
			{
				return;
			}

			String  sMobileId = MySingleton.getInstance().getMobileId();

			//Get last Data transfer Diagnostic event to execute checks.
			lwEvent = EventBL.GetLastMalFunctionDiagnostic(sMobileId, "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
			// Records the malfunction when the last data transfer diagnostic has code 3 and is at
			// least 72 * 3600 = 259,200 seconds old. For example, a diagnostic at 1,000,000
			// triggers from 1,259,200 on.
			if((lwEvent != null) && (lwEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) && ((ltTimestamp - lwEvent.getTimestamp()) >= (72 * 3600)))
			{
				//Get the last Data transfer Malfunction event.
				lwMalfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
				// A new malfunction (code 1) is written only if none exists yet or the last one
				// was cleared (code 2), so repeated calls do not stack duplicates.
				if((lwMalfunctionEvent == null) || (lwMalfunctionEvent.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode()))
				{
					Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
					Driver CoDriver     = MySingleton.getInstance().getCoDriver();
					HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

					//Set last odometer
					double ldLastOdometer = Utils.GetLastReadOdometer();

					//Get the current Engine Hours
					double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

					// The client id falls back from the active driver to the app client, and stays
					// 0 when both are missing.
					int     HosClientId = 0;

					if(ActiveDriver != null)
					{
						HosClientId = ActiveDriver.getHosClientId();
					}
					else
					{
						if(HosAppClient != null)
						{
							HosClientId = HosAppClient.getHosClientId();
						}
					}

					Event mlwEvent = new Event();

					mlwEvent.setMobileId(sMobileId);
					mlwEvent.setHosClientId(HosClientId);
					mlwEvent.setTimestamp(ltTimestamp);
					// Driver, co-driver, rule set and jurisdiction are 0 when there is no active
					// driver or co-driver.
					mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
					mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
					mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
					mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
					EventBL.SetVehicleProfileInfo(mlwEvent, true);
					mlwEvent.setCity("");
					mlwEvent.setState("");
					mlwEvent.setLatitude("");
					mlwEvent.setLongitude("");
					mlwEvent.setDistanceLastCoordinates(0);
					mlwEvent.setVehicleMiles(ldLastOdometer);
					mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

					mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
					mlwEvent.setOldDriverStatus("");
					mlwEvent.setNewDriverStatus("DIAG");
					mlwEvent.setVerifiedTime(0);
					mlwEvent.setClientData0(0);
					mlwEvent.setClientData1(0);
					mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
					mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
					mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
					// Code 1 goes with the true malfunction broadcast below; code 2 in the
					// clearing branch goes with false.
					mlwEvent.setEventCode(EventCode.MALFUNCTION_LOGGED.getCode());
					mlwEvent.setDriverLocationDesc("");
					mlwEvent.setDrivenMiles(0);
					mlwEvent.setMalFunctionDiagnosticCode("S");

					mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
					mlwEvent.setExemption(Utils.getDriverExemption(ActiveDriver));

					//Check if a diagnostic must be recorded for this event
					CheckDiagnosticForEvent(mlwEvent, ActiveDriver, CoDriver);

					mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));

					// The broadcast and the transfer queue run only when AddEvent returns a
					// positive result.
					if(AddEvent(mlwEvent) > 0)
					{
						/* Send the malfunction broadcast */
						StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataTransferComplianceMalfunction", true);

						AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());

					}
				}
			}
			else if((lwEvent != null) && (lwEvent.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) && ((ltTimestamp - lwEvent.getTimestamp()) > (1 * 3600)))
			{
				//Check if we have an active Malfunction.
				lwMalfunctionEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
				// Reached only when the last diagnostic has code 4 and is more than 3,600 seconds
				// old; exactly 3,600 does not qualify. Only an active malfunction (code 1) gets
				// cleared.
				if((lwMalfunctionEvent != null) && (lwMalfunctionEvent.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()))
				{
					Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
					Driver CoDriver     = MySingleton.getInstance().getCoDriver();
					HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

					//Set last odometer
					double ldLastOdometer = Utils.GetLastReadOdometer();

					//Get the current Engine Hours
					double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

					int     HosClientId = 0;

					if(ActiveDriver != null)
					{
						HosClientId = ActiveDriver.getHosClientId();
					}
					else
					{
						if(HosAppClient != null)
						{
							HosClientId = HosAppClient.getHosClientId();
						}
					}

					Event mlwEvent = new Event();

					mlwEvent.setMobileId(sMobileId);
					mlwEvent.setHosClientId(HosClientId);
					mlwEvent.setTimestamp(ltTimestamp);
					mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
					mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
					mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
					mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
					EventBL.SetVehicleProfileInfo(mlwEvent, true);
					mlwEvent.setCity("");
					mlwEvent.setState("");
					mlwEvent.setLatitude("");
					mlwEvent.setLongitude("");
					mlwEvent.setDistanceLastCoordinates(0);
					mlwEvent.setVehicleMiles(ldLastOdometer);
					mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

					mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
					mlwEvent.setOldDriverStatus("");
					mlwEvent.setNewDriverStatus("DIAG");
					mlwEvent.setVerifiedTime(0);
					mlwEvent.setClientData0(0);
					mlwEvent.setClientData1(0);
					mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
					mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
					mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
					mlwEvent.setEventCode(EventCode.MALFUNCTION_CLEARED.getCode());
					mlwEvent.setDriverLocationDesc("");
					mlwEvent.setDrivenMiles(0);
					mlwEvent.setMalFunctionDiagnosticCode("S");

					mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
					mlwEvent.setExemption(Utils.getDriverExemption(ActiveDriver));

					//Check if a diagnostic must be recorded for this event
					CheckDiagnosticForEvent(mlwEvent, ActiveDriver, CoDriver);

					mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));

					if(AddEvent(mlwEvent) > 0)
					{
						/* Send the malfunction broadcast */
						StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataTransferComplianceMalfunction", false);

						AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());


					}
				}
			}
		}

		catch (Exception loException)
		{

		}
	}

	/**
	 * Turns a code 3 missing data diagnostic into a code 4 event stamped with the current time in
	 * seconds. A last event dated in the future is left alone, and nothing happens without a
	 * vehicle profile.
	 */
	public static void checkMissingDataDiagnostic()
	{
		try
		{
			VehicleProfile  VehicleProfile;
			Event lwEvent;

			VehicleProfile = MySingleton.getInstance().getVehicleProfile();

			long ltTimestamp = System.currentTimeMillis() / 1000;

			if(VehicleProfile != null)
			{
				String  sMobileId = MySingleton.getInstance().getMobileId();

				//Get last Missing data Diagnostic event to execute checks.
				lwEvent = EventBL.GetLastMalFunctionDiagnostic(sMobileId, "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
				if(lwEvent != null  && (lwEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) && lwEvent.getTimestamp() <= ltTimestamp)
				{
					Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
					Driver CoDriver     = MySingleton.getInstance().getCoDriver();
					HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

					//Set last odometer
					double ldLastOdometer = Utils.GetLastReadOdometer();

					//Get the current Engine Hours
					double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

					int     HosClientId = 0;

					if(ActiveDriver != null)
					{
						HosClientId = ActiveDriver.getHosClientId();
					}
					else
					{
						if(HosAppClient != null)
						{
							HosClientId = HosAppClient.getHosClientId();
						}
					}

					// This broadcast is sent before the event is stored, whatever AddEvent
					// returns.
					StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("missingRequiredDataElementsDataDiagnostic", false);


					Event mlwEvent = new Event();

					mlwEvent.setMobileId(sMobileId);
					mlwEvent.setHosClientId(HosClientId);
					mlwEvent.setTimestamp(ltTimestamp);
					mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
					mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
					mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
					mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
					EventBL.SetVehicleProfileInfo(mlwEvent, true);
					mlwEvent.setCity("");
					mlwEvent.setState("");
					mlwEvent.setLatitude("");
					mlwEvent.setLongitude("");
					mlwEvent.setDistanceLastCoordinates(0);
					mlwEvent.setVehicleMiles(ldLastOdometer);
					mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

					mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
					mlwEvent.setOldDriverStatus("");
					mlwEvent.setNewDriverStatus("DIAG");
					mlwEvent.setVerifiedTime(0);
					mlwEvent.setClientData0(0);
					mlwEvent.setClientData1(0);
					mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));
					mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
					mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
					mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
					mlwEvent.setEventCode(EventCode.DIAGNOSTIC_CLEARED.getCode());
					mlwEvent.setDriverLocationDesc("");
					mlwEvent.setDrivenMiles(0);
					mlwEvent.setDiagnosticIndicator(0);
					mlwEvent.setMalFunctionIndicator(0);
					mlwEvent.setMalFunctionDiagnosticCode(Core.DiagnosticCode.MISSING_DATA.getCode());


					mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
					mlwEvent.setExemption(Utils.getDriverExemption(ActiveDriver));

					if(AddEvent(mlwEvent) > 0)
					{
						AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());

					}
				}
			}
		}
		catch (Exception loException)
		{

		}
	}

	/* Check if a timing malfunction must be recorded or cleared */
	public static void checkTimingMalfunction(long ltServerDate, long ltGPSDate)
	{
		try
		{
			Event lwEvent;

			// Custom builds only add a tag and never record or clear a timing malfunction.
			if(BuildConfig.CUSTOM_BUILD){
				CustomBuildTagTracker.addTag(MyApplication.GetAppContext(), "No Timing Malfunction");
				return;
			}

			if(MySingleton.getInstance().getVehicleProfile() == null)
			{
				return;
			}

			String  sMobileId = MySingleton.getInstance().getMobileId();
			String sMobileIdTimingLog = MySingleton.getInstance().getMobileId();

			//Get last Timing Malfunction event to execute checks.
			lwEvent = EventBL.GetLastMalFunctionDiagnostic(sMobileIdTimingLog, "'" + Core.MalfunctionCode.TIMING.getCode() + "'");

			// Both dates are in seconds. The time zone does not change the epoch value, so the
			// server Calendar gives back ltServerDate unchanged.
			Calendar gpsDate = Calendar.getInstance(TimeZone.getDefault());
			gpsDate.setTimeInMillis(ltGPSDate * 1000);
			Calendar serverDate = Calendar.getInstance(TimeZone.getDefault());
			serverDate.setTimeInMillis(ltServerDate * 1000);

			/* Shifted server date, kept only when it is closer to the GPS date */
			long lServerDateTTB = (serverDate.getTimeInMillis() / 1000) + 619315200;

			// Example: with the GPS date at 1,000,000,000 and the server date at 380,684,800, the
			// shifted value is 1,000,000,000, and a zero difference keeps it. When the unshifted
			// gap is equal or smaller, the raw server date is used instead.
			if(Math.abs(ltGPSDate - lServerDateTTB) >= Math.abs(ltGPSDate - ltServerDate))
			{
				lServerDateTTB = ltServerDate;
			}

			long differenceInSeconds = Math.abs(ltGPSDate - lServerDateTTB);
			ApolloLogger.getInstance().d(EventBL.class.getSimpleName(), "checkTimingMalfunction diffTime: " + differenceInSeconds);
			// A gap of more than 600 seconds records a malfunction, and exactly 600 counts as in
			// sync. An empty mobile id skips both recording and clearing.
			if(differenceInSeconds > 600 && sMobileId.length() > 0)
			{
				// Records only when no timing event exists, or when the last one was cleared (code
				// 2) at or before the server date.
				if((lwEvent == null) || (lwEvent.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode()  && lwEvent.getTimestamp() <= ltServerDate))
				{
					Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
					Driver CoDriver     = MySingleton.getInstance().getCoDriver();
					HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

					//Set last odometer
					double ldLastOdometer = Utils.GetLastReadOdometer();

					//Get the current Engine Hours
					double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

					int     HosClientId = 0;

					if(ActiveDriver != null)
					{
						HosClientId = ActiveDriver.getHosClientId();
					}
					else
					{
						if(HosAppClient != null)
						{
							HosClientId = HosAppClient.getHosClientId();
						}
					}

					Event mlwEvent = new Event();

					mlwEvent.setMobileId(sMobileId);
					mlwEvent.setHosClientId(HosClientId);
					// The event is stamped with the chosen server date, not the GPS date or the
					// device clock.
					mlwEvent.setTimestamp(lServerDateTTB);
					mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
					mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
					mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
					mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
					EventBL.SetVehicleProfileInfo(mlwEvent, true);
					mlwEvent.setCity("");
					mlwEvent.setState("");
					mlwEvent.setLatitude("");
					mlwEvent.setLongitude("");
					mlwEvent.setDistanceLastCoordinates(0);
					mlwEvent.setVehicleMiles(ldLastOdometer);
					mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

					mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
					mlwEvent.setOldDriverStatus("");
					mlwEvent.setNewDriverStatus("DIAG");
					mlwEvent.setVerifiedTime(0);
					mlwEvent.setClientData0(0);
					mlwEvent.setClientData1(0);
					mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
					mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
					mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
					mlwEvent.setEventCode(EventCode.MALFUNCTION_LOGGED.getCode());
					mlwEvent.setDriverLocationDesc("");
					mlwEvent.setDrivenMiles(0);
					mlwEvent.setMalFunctionDiagnosticCode(Core.MalfunctionCode.TIMING.getCode());

					mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
					mlwEvent.setExemption(Utils.getDriverExemption(ActiveDriver));

					//Check if a diagnostic must be recorded for this event
					CheckDiagnosticForEvent(mlwEvent, ActiveDriver, CoDriver);

					mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));

					if(AddEvent(mlwEvent) > 0)
					{
						/* Send the malfunction broadcast */
						StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("timingComplianceMalfunction", true);
						AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());

					}
				}
			}
			else
			{
				if(differenceInSeconds <= 600 && sMobileId.length() > 0)
				{
					// Clearing requires an active code 1 event at or before the server date. With
					// no prior event, the null check below writes nothing.
					if((lwEvent == null) || (lwEvent.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode() && lwEvent.getTimestamp() <= ltServerDate))
					{
						if(lwEvent != null)
						{
							Driver ActiveDriver = MySingleton.getInstance().getActiveDriver();
							Driver CoDriver     = MySingleton.getInstance().getCoDriver();
							HosClient HosAppClient = MySingleton.getInstance().getHosAppClient();

							//Set last odometer
							double ldLastOdometer = Utils.GetLastReadOdometer();

							//Get the current Engine Hours
							double ldElapsedEngineHours = Utils.GetElapsedEngineHours();

							int     HosClientId = 0;

							if(ActiveDriver != null)
							{
								HosClientId = ActiveDriver.getHosClientId();
							}
							else
							{
								if(HosAppClient != null)
								{
									HosClientId = HosAppClient.getHosClientId();
								}
							}

							Event mlwEvent = new Event();

							mlwEvent.setMobileId(sMobileId);
							mlwEvent.setHosClientId(HosClientId);
							mlwEvent.setTimestamp(lServerDateTTB);
							mlwEvent.setHosDriverId((ActiveDriver == null) ? 0: ActiveDriver.getHosDriverId());
							mlwEvent.setHosCoDriverId((CoDriver == null) ? 0: CoDriver.getHosDriverId());
							mlwEvent.setHosRuleSetId((ActiveDriver == null) ? 0: ActiveDriver.getRuleSet());
							mlwEvent.setJurisdictionCode((ActiveDriver == null) ? 0: ActiveDriver.getJurisdictionCode());
							EventBL.SetVehicleProfileInfo(mlwEvent, true);
							mlwEvent.setCity("");
							mlwEvent.setState("");
							mlwEvent.setLatitude("");
							mlwEvent.setLongitude("");
							mlwEvent.setDistanceLastCoordinates(0);
							mlwEvent.setVehicleMiles(ldLastOdometer);
							mlwEvent.setElapsedEngineHours(ldElapsedEngineHours);

							mlwEvent.setType(Core.HeaderType.EVENT.ordinal());
							mlwEvent.setOldDriverStatus("");
							mlwEvent.setNewDriverStatus("DIAG");
							mlwEvent.setVerifiedTime(0);
							mlwEvent.setClientData0(0);
							mlwEvent.setClientData1(0);
							mlwEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
							mlwEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
							mlwEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
							mlwEvent.setEventCode(EventCode.MALFUNCTION_CLEARED.getCode());
							mlwEvent.setDriverLocationDesc("");
							mlwEvent.setDrivenMiles(0);
							mlwEvent.setMalFunctionDiagnosticCode(Core.MalfunctionCode.TIMING.getCode());

							mlwEvent.setDataCheckValue(Utils.CalculateDataCheckValue(mlwEvent, ActiveDriver));
							mlwEvent.setExemption(Utils.getDriverExemption(ActiveDriver));

							//Check if a diagnostic must be recorded for this event
							CheckDiagnosticForEvent(mlwEvent, ActiveDriver, CoDriver);

							mlwEvent.setEventSequenceId(GetEventSequenceId(sMobileId));

							if(AddEvent(mlwEvent) > 0)
							{
								/* Send the malfunction broadcast */
								StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("timingComplianceMalfunction", false);
								AddEventToTransfer(mlwEvent, Core.TransferMotive.ADD_EVENT.ordinal());

							}
						}
					}
				}
			}
		}

		catch (Exception loException)
		{

		}
	}

	/**
	 * Sums calculateLogTimeDifference over all logs, and an empty list gives 0. Streams are used
	 * only on API 24 (N) and later; the loop gives the same total on older devices.
	 */
	private static long computeUnidentifiedDrivingDurationInSeconds(List<UnidentifiedLog> logs)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return logs.stream().mapToLong(EventBL::calculateLogTimeDifference).sum();
		}
		else
		{
			long t = 0;
			for (UnidentifiedLog log : logs)
			{
				t += calculateLogTimeDifference(log);
			}
			return t;
		}
	}

	/**
	 * Stores and queues mEvent and relinks the next event. On flavors with all permissions it also
	 * disables the events inside an affected driving period. mActiveEvent must be non-null on
	 * those flavors, since it is read without a check.
	 */
	public static void confirmAddEvent(Event mEvent, Event mActiveEvent, Event mNextEvent,
									   Event mOdoOrDiagnostic, boolean isDrivingEventSelected, boolean isDutyStatus)
	{
		long ltEditEventTime = 0L;
		AddEvent(mEvent);
		AddEventToTransfer(mEvent, Core.TransferMotive.ADD_EVENT.ordinal());

		/* Link the next event to the status of the added event */
		if (mNextEvent != null)
		{
			// The next event's old status and ClientData0 take the added event's new status and
			// ClientData1, so the next event follows on from the added one.
			mNextEvent.setOldDriverStatus(mEvent.getNewDriverStatus());
			mNextEvent.setClientData0(mEvent.getClientData1());
			UpdateEvent(mNextEvent);
			AddEventToTransfer(mNextEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());

		}

		if (Utils.isFlavorAllowToUseAllPermission())
		{
			/* Active event is a driving event: disable the intermediate events of that driving period */
			if ("D".equals(mActiveEvent.getNewDriverStatus()))
			{
				// The driving period ends at the next event's time, or at the current time in
				// seconds when there is no next event.
				ltEditEventTime = mNextEvent == null ? System.currentTimeMillis() / 1000 : mNextEvent.getTimestamp();


				// A selected driving event disables everything from the active event to that end,
				// and nothing else runs.
				if (isDrivingEventSelected)
				{
					disableIntermediateEventsAllPermission(mEvent.getHosDriverId(), mActiveEvent.getTimestamp(), ltEditEventTime);
					return;
				}


				// Otherwise, only an added event later than the active driving event cuts the
				// period, up to the added event's time.
				if (mActiveEvent.getTimestamp() < mEvent.getTimestamp())
				{
					ltEditEventTime = mEvent.getTimestamp();
					disableIntermediateEventsAllPermission(mEvent.getHosDriverId(), mActiveEvent.getTimestamp(), ltEditEventTime);
				}

			}
			else
			{
				// When the active event is not driving, the disable step runs only for a duty
				// status whose odometer or diagnostic event is driving. It then disables from the
				// added event up to the later active event.
				if (isDutyStatus && mOdoOrDiagnostic != null && "D".equals(mOdoOrDiagnostic.getNewDriverStatus()))
				{
					if (mActiveEvent.getTimestamp() > mEvent.getTimestamp())
					{
						disableIntermediateEventsAllPermission(mEvent.getHosDriverId(), mEvent.getTimestamp(), mActiveEvent.getTimestamp());
					}
				}

			}
		}
	}

	/**
	 * Same storing and relinking as confirmAddEvent, but mEvent goes through AddEvent and no
	 * intermediate events are disabled.
	 */
	public static void confirmUpdateEvent(Event mEvent, Event mActiveEvent, Event mNextEvent,
										  Event mOdoOrDiagnostic, boolean isDrivingEventSelected, boolean isDutyStatus)
	{
		AddEvent(mEvent);
		AddEventToTransfer(mEvent, Core.TransferMotive.ADD_EVENT.ordinal());

		/* Link the next event to the status of the added event */
		if (mNextEvent != null)
		{
			mNextEvent.setOldDriverStatus(mEvent.getNewDriverStatus());
			mNextEvent.setClientData0(mEvent.getClientData1());
			UpdateEvent(mNextEvent);
			AddEventToTransfer(mNextEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
		}
	}

	/**
	 * Jurisdiction 6 maps to cycle 2 and every other value to cycle 1. The cycle number is also
	 * written into the remark text.
	 */
	public static void createChangeCycleEvent(Context context, int jurisdiction, String cycleRemark)
	{
		int cycle;

		if (jurisdiction == 6)
		{
			cycle = 2;
		}
		else
		{
			cycle = 1;
		}

		Event loEvent = buildCycleEvent(cycle, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
				context.getString(R.string.text_remark_cycle, String.valueOf(cycle)), System.currentTimeMillis() / 1000,
				jurisdiction, cycleRemark);

		// A null from buildCycleEvent records and queues nothing.
		if (loEvent != null)
		{
			AddEventToTransfer(loEvent, Core.TransferMotive.ADD_EVENT.ordinal());
			AddEvent(loEvent);
		}
	}

	/**
	 * Tries to close the unidentified event before writing the exemption clear event, with empty
	 * text, at the GPS time.
	 */
	private static void createCloseExemptionEventUsingDriver(Driver activeDriver, VehicleProfile vehicleProfile, long ltGPSDate,
															 GPSLocation GPSLocationCurrent)
	{
		tryToCloseUnidentifiedEventUsingDriver(activeDriver, vehicleProfile);
		addExemptionEventFromCode(EventCode.EXEMPTION_CLEAR.getCode(), "", ltGPSDate, GPSLocationCurrent);
	}

	public static void createDeferralEvent(int deferralDay, int recapRequestNumber, String cycleRemark, long timestamp, int jurisdiction)
	{
		try
		{
			Event loEvent = buildDeferralEvent(deferralDay, recapRequestNumber, cycleRemark, timestamp, jurisdiction);

			// A null from buildDeferralEvent records and queues nothing.
			if (loEvent != null)
			{
				AddEventToTransfer(loEvent, Core.TransferMotive.ADD_EVENT.ordinal());
				AddEvent(loEvent);
			}
		}
		catch (Exception loException)
		{
			// Failures are reported and logged, not rethrown, so callers cannot tell whether the
			// deferral was stored.
			Utils.SendErrorToFirebaseCrashlytics("EventBL.createDeferralEvent: ", loException.getMessage());
			ApolloLogger.getInstance().e("", "Exception", loException);
		}
	}

    // Result of checking whether the vehicle is moving, and which source reported it
    /**
     * The constructor is private, so only EventBL can create this movement result.
     */
    public static class DutyStatusMovementResult {
        boolean isMoving = false;
        String source = "";
        double speed = 0.0;

        private DutyStatusMovementResult() {
            // Constructor hiding
        }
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
        event.setExemption(Utils.getDriverExemption(driver));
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
                if (ignition.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode()) {
                    return ignition;
                }
                if (ignition.getEventCode() == EventCode.ENGINE_OFF_CONVENTIONAL.getCode() && fallbackEvent == null) {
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
            if (event.getEventType() == EventType.ENGINE_ON_OFF.ordinal() && event.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode()) {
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
            if (e.getEventType() == EventType.ENGINE_ON_OFF.ordinal() && e.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode()) {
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
                                ApolloLogger.getInstance().d("EventBL", "Set lastDuty to the HOSClient value 2 : " + HosClientBL.GetHosClients().get(0).getHosClientId());
                                lastDuty.setHosClientId(HosClientBL.GetHosClients().get(0).getHosClientId());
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

            // PU counts here, unlike isAutomaticDrivingEventForRemarkEdit, which accepts D only.
            boolean isAutomatic = eventInfo.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal() ||
                    eventInfo.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal();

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

    /**
     * status must not be null, because it is compared with equals when a widget exists.
     */
    private static void refreshPrincipalView(int hosDriverId, String status) {
        ApolloLogger.getInstance().d("EventBL", "In refreshPrincipalView hosDriverId: " + hosDriverId + " status: " + status);
        Intent intent = new Intent();
        intent.setAction("refreshPrincipalView");
        intent.putExtra("hosDriverId", hosDriverId);
        intent.putExtra("status", status);
        intent.setPackage(MyApplication.GetAppContext().getPackageName());
        MyApplication.GetAppContext().sendBroadcast(intent);
        ApolloLogger.getInstance().d("EventBL", "In refreshPrincipalView after broadcast");
        // Update widget
        int appWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
        // A widget id of 0 means no widget is placed, so only the broadcast is sent.
        if (appWidgetId != 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
            ApolloLogger.getInstance().d("EventBL", "In refreshPrincipalView after getWidgetStatus: " + new Gson().toJson(widgetStatus));

            // The status is cleared before one flag is set. Any status other than D or ON leaves
            // every button flag off.
            widgetStatus.resetStatus();

            if (status.equals("D")) {
                widgetStatus.setEnableD(true);
                widgetStatus.setD(true);
            }
            else if (status.equals("ON")) {
                widgetStatus.setON(true);
            }

            ApolloLogger.getInstance().d("EventBL", "In refreshPrincipalView after new WidgetStatus: " + new Gson().toJson(widgetStatus));
            MySingleton.getInstance().setWidgetStatus(widgetStatus);

            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);

            CurrentStatusManager.UpdateRemainingTimes();
        }
    }

    /**
     * The automatic on-duty timestamp goes into the past only under the GPS Insight configuration.
     */
    private static boolean shouldAutomaticOnDutyTimestampBeInThePast() {
        return Utils.isGPSInsightConfig();
    }

    private static boolean shouldNotifyDriverToKeepDrivingStatus(Driver driverToCheck) {
        boolean shouldNotify = false;
        if (driverToCheck != null) {
            ApolloLogger.getInstance().d("EventBL", "In shouldNotifyDriverToKeepDrivingStatus");
            Event lastEventDriver = GetLastActiveDutyStatusWithDriver(driverToCheck.getHosDriverId());
            String lastEventDriverStatus = GetNewDutyStatus(lastEventDriver);
            boolean isDriving = "D".equals(lastEventDriverStatus);
            int existNotificationDriving = LocalNotificationManager.getInstance().exitNotificationsForDriving();
            // Notify only when the driver's last active duty status is D and
            // exitNotificationsForDriving returns -1.
            shouldNotify = isDriving &&
                    existNotificationDriving == -1;
            ApolloLogger.getInstance().d("EventBL"
                    , "lastEventDriver: " + (lastEventDriver != null ? new Gson().toJson(lastEventDriver) : "null")
                            + " lastEventDriverStatus: " + lastEventDriverStatus
                            + " isDriving: " + isDriving
                            + " existNotificationDriving: " + existNotificationDriving);
        }
        else {
            ApolloLogger.getInstance().d("EventBL", "In shouldNotifyDriverToKeepDrivingStatus for UID");
            Event lastEventUID = GetLastActiveDutyStatusWithDriver(0);
            String lastEventUIDStatus = GetNewDutyStatus(lastEventUID);
            boolean isDriving = "D".equals(lastEventUIDStatus);
            int existNotificationDriving = LocalNotificationManager.getInstance().exitNotificationsForDriving();
            // For the unidentified driver the result is always true. The status and notification
            // values read above only feed the log line.
            shouldNotify = true;
            ApolloLogger.getInstance().d("EventBL"
                    , "lastEventDriver: " + (lastEventUID != null ? new Gson().toJson(lastEventUID) : "null")
                            + " lastEventDriverStatus: " + lastEventUIDStatus
                            + " isDriving: " + isDriving
                            + " existNotificationDriving: " + existNotificationDriving);
        }
        return shouldNotify;
    }

    private static void tryToCloseUnidentifiedEventUsingDriver(Driver currentDriver, VehicleProfile vehicleProfile) {
        if(currentDriver != null || vehicleProfile != null) {
            if(currentDriver == null || currentDriver.getExemption() != 0) {
                Header lastDriverEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentDriver.getHosDriverId());
                Event lastUnidentifiedEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(
                        vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                boolean isLastUnidentifiedEventDriving = "D".equals(GetNewDutyStatus(lastUnidentifiedEvent));
                // The unidentified event is closed only if it is at or after the driver's last
                // duty change, is in D, and has exemption 1 or more.
                if( lastUnidentifiedEvent != null
                        && lastDriverEvent != null
                        && lastUnidentifiedEvent.getTimestamp() >= lastDriverEvent.getTimestamp()) {
                    if(isLastUnidentifiedEventDriving && lastUnidentifiedEvent.getExemption()>=1) {
                        //Close Unidentified Event
                        EventBL.CheckCloseUnidentifiedEvent(currentDriver, null);
                    }
                }
            }
        }
    }

    /**
     * Drivers are handled before the unidentified driver, and both steps use the same timestamp
     * and event information.
     */
    public static void moveToOnDutyWithTimestamp(EventInformation eventInformation, long timestamp) {
        ApolloLogger.getInstance().d("EventBL", "In moveToOnDutyWithTimestamp eventInformation: " + (eventInformation == null ? "null" : new Gson().toJson(eventInformation)) + " timestamp: " + timestamp);
        MySingleton mySingleton = MySingleton.getInstance();
        VehicleProfile vehicleProfile = mySingleton.getVehicleProfile();

        Driver activeDriver = mySingleton.getActiveDriver();
        Driver coDriver = mySingleton.getCoDriver();

        tryToNotifyDriverToKeepDrivingStatus(activeDriver, coDriver, timestamp, eventInformation);
        tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile(vehicleProfile, timestamp, eventInformation);
    }

    /**
     * OFF, SB and PU count as off time. The next method also counts PS.
     */
    public static boolean newStatusIsOffTime(Event currentEvent) {
        return  "OFF".equals(EventBL.GetNewDutyStatus(currentEvent)) ||
                "SB".equals(EventBL.GetNewDutyStatus(currentEvent)) ||
                "PU".equals(EventBL.GetNewDutyStatus(currentEvent));
    }

    public static boolean newStatusIsOff_PSTime(Event currentEvent) {
        return  "OFF".equals(EventBL.GetNewDutyStatus(currentEvent)) ||
                "SB".equals(EventBL.GetNewDutyStatus(currentEvent)) ||
                "PU".equals(EventBL.GetNewDutyStatus(currentEvent)) ||
                "PS".equals(EventBL.GetNewDutyStatus(currentEvent));
    }

    public static void onStartEngine() {
        try {
            ApolloLogger.getInstance().d("EventBL", "In onStartEngine");

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                long currentTimestamp = System.currentTimeMillis() / 1000;
                // Timestamps are in seconds. The power diagnostic and engine sync schedules fire
                // one minute later, for example 1000 becomes 1060.
                long powerDiagnosticTimestamp = currentTimestamp + 1 * 60;

                List<Schedule> schedulesPowerDiagnostic = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
                // All existing POWER_DIAGNOSTIC schedules are removed first, so only the one added
                // below stays pending.
                for (Schedule scheduleAux: schedulesPowerDiagnostic)  // Delete all POWER_DIAGNOSTIC (automatic)
                    ScheduleBL.DeleteSchedule(scheduleAux.getId());
                // Reset EcmDisconnectionHandler when engine is started again.
                EcmDisconnectionHandlerProvider.INSTANCE.getInstance().handleOnStartEngine();
                // Save in DB the automatic power diagnostic schedule
                Schedule schedulePowerDiagnostic = new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0,
                        powerDiagnosticTimestamp, currentTimestamp, "", "");
                ScheduleBL.AddSchedule(schedulePowerDiagnostic);

                Core.ScheduleType scheduleType = Core.ScheduleType.NOTIFICATION_ENGINE_SYNC;
                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(scheduleType.ordinal());
                deleteScheduleByType(schedules, scheduleType.ordinal());      // Before save a new one remove all previous saved

                // Save in DB the NOTIFICATION_ENGINE_SYNC schedule
                Schedule scheduleNotification = new Schedule(scheduleType.ordinal(), 0,
                        powerDiagnosticTimestamp, currentTimestamp, "", "");
                ScheduleBL.AddSchedule(scheduleNotification);

                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();

                MySingleton.getInstance().getHosAppClient();
                String mobile_id = MySingleton.getInstance().getMobileId();
                // The client id comes from the active driver, or from the vehicle profile when
                // nobody is logged in.
                int hosClient_id = 0;
                if (activeDriver != null) {
                    hosClient_id = activeDriver.getHosClientId();
                } else {
                    hosClient_id = vehicleProfile.getHosClientId();
                }

                GPSLocation location = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double elapsedEngineHours2 = Utils.GetElapsedEngineHours();

                Event eventIgnON = new Event();
                eventIgnON.setMobileId(mobile_id);
                eventIgnON.setHosClientId(hosClient_id);
                eventIgnON.setTimestamp(currentTimestamp);
                eventIgnON.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                eventIgnON.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                EventBL.SetVehicleProfileInfo(eventIgnON, true);
                EventBL.SetLocationInfoAutomatic(eventIgnON, mobile_id, location, Core.GPSPrecision.NORMAL.ordinal());
                eventIgnON.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
                eventIgnON.setVehicleMiles(odometer);
                eventIgnON.setElapsedEngineHours(elapsedEngineHours2);
                eventIgnON.setType(Core.HeaderType.EVENT.ordinal());
                eventIgnON.setOldDriverStatus("");
                eventIgnON.setNewDriverStatus("IGN_ON");
                eventIgnON.setVerifiedTime(0);
                eventIgnON.setClientData0(0);
                eventIgnON.setClientData1(0);
                eventIgnON.setEventStatus(EventStatus.ACTIVE.ordinal());
                eventIgnON.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());    // Automatically recorded
                eventIgnON.setEventType(EventType.ENGINE_ON_OFF.ordinal());
                eventIgnON.setEventCode(EventCode.ENGINE_ON_CONVENTIONAL.getCode());    // Event code = 1 for ENGINE_ON
                eventIgnON.setDrivenMiles(0); // First event is zero
                // The data check value is computed here, before exemption, rule set, jurisdiction,
                // sequence id and the low-precision location are set. Moving those setters above
                // this line changes what the calculation sees.
                eventIgnON.setDataCheckValue(Utils.CalculateDataCheckValue(eventIgnON, activeDriver));
                // Exemption - Automatic
                eventIgnON.setExemption(Utils.getDriverExemption(activeDriver));
                eventIgnON.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                eventIgnON.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                EventBL.CheckDiagnosticForEvent(eventIgnON, activeDriver, coDriver);
                int eventSequenceId = EventBL.GetEventSequenceId(mobile_id);   // This field indicates sequence id between events
                eventIgnON.setEventSequenceId(eventSequenceId);
                // Personal use in Canada (2) is not saved; in USA (1) it is saved with low GPS precision
                int transferMotive = 0;
                // transferMotive 2 means the event is not stored at all. 1 means it is stored
                // after its location is reset to LOW precision. 0 means it is stored as built.
                if(MySingleton.getInstance().getActiveDriver()!=null && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) &&
                        PUDistanceDataManager.getInstance().isInPU()){
                    transferMotive=2;
                }
                if(MySingleton.getInstance().getActiveDriver()!=null && Utils.isUSA(MySingleton.getInstance().getActiveDriver().getRuleSet()) &&
                        PUDistanceDataManager.getInstance().isInPU()){
                    SetLocationInfoAutomatic(eventIgnON, mobile_id, location, Core.GPSPrecision.LOW.ordinal());
                    transferMotive=1;
                }

                // Only a positive id from AddEvent queues the event for transfer, so a failed
                // insert is never sent.
                if(transferMotive<=1){
                    long newEventId = EventBL.AddEvent(eventIgnON);
                    if (newEventId > 0) {
                        // If new event added correctly sync with server (transfer)
                        EventBL.AddEventToTransfer(eventIgnON, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
                // The duty status check runs only on engine start and only when a driver or
                // co-driver is present. The engine-off path has no such step.
                if (activeDriver != null || coDriver != null) {
                    DriverBL.VerifyDriverStatus();
                    checkAndValidateDutyStatusOnEngineStart(activeDriver, coDriver);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.OnStartEngine: ", e.getMessage());
            ApolloLogger.getInstance().e("EventBL.OnStartEngine", "Exception", e);
        }
    }

    public static void onStopEngine() {
        try {
            // Reset EcmDisconnectionHandler when engine is stopped.
            EcmDisconnectionHandlerProvider.INSTANCE.getInstance().handleOnStopEngine();

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                // Active or Co-Driver
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();

                Core.ScheduleType scheduleType = Core.ScheduleType.NOTIFICATION_ENGINE_SYNC;
                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(scheduleType.ordinal());
                // On engine stop the pending engine sync schedule is only removed; no new one is
                // added.
                deleteScheduleByType(schedules, scheduleType.ordinal());      // Before save a new one remove all previous saved

                String mobile_id = MySingleton.getInstance().getMobileId();
                // The client id comes from the active driver, then from the HOS client, and stays
                // 0 when both are null.
                int hosClient_id = 0;
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                if (activeDriver != null) {
                    hosClient_id = activeDriver.getHosClientId();
                } else if (hosClient != null) {
                    hosClient_id = hosClient.getHosClientId();
                }

                long currentTimestamp = System.currentTimeMillis() / 1000;
                GPSLocation location = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double elapsedEngineHours2 = Utils.GetElapsedEngineHours();
                Event eventIgnOFF = new Event();
                eventIgnOFF.setMobileId(mobile_id);
                eventIgnOFF.setHosClientId(hosClient_id);
                eventIgnOFF.setTimestamp(currentTimestamp);
                eventIgnOFF.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                eventIgnOFF.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                EventBL.SetVehicleProfileInfo(eventIgnOFF, true);
                EventBL.SetLocationInfoAutomatic(eventIgnOFF, mobile_id, location, Core.GPSPrecision.NORMAL.ordinal());
                eventIgnOFF.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
                eventIgnOFF.setVehicleMiles(odometer);
                eventIgnOFF.setElapsedEngineHours(elapsedEngineHours2);
                eventIgnOFF.setType(Core.HeaderType.EVENT.ordinal());
                eventIgnOFF.setOldDriverStatus("");
                eventIgnOFF.setNewDriverStatus("IGN_OFF");
                eventIgnOFF.setVerifiedTime(0);
                eventIgnOFF.setClientData0(0);
                eventIgnOFF.setClientData1(0);
                eventIgnOFF.setEventStatus(EventStatus.ACTIVE.ordinal());
                eventIgnOFF.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());    // Automatically recorded
                eventIgnOFF.setEventType(EventType.ENGINE_ON_OFF.ordinal());
                eventIgnOFF.setEventCode(EventCode.ENGINE_OFF_CONVENTIONAL.getCode());    // Event code = 3 for ENGINE_OFF
                eventIgnOFF.setDrivenMiles(0); // IGN_OFF event is zero
                eventIgnOFF.setDataCheckValue(Utils.CalculateDataCheckValue(eventIgnOFF, activeDriver));
                // Exemption - Automatic
                eventIgnOFF.setExemption(Utils.getDriverExemption(activeDriver));
                eventIgnOFF.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                eventIgnOFF.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                EventBL.CheckDiagnosticForEvent(eventIgnOFF, activeDriver, coDriver);
                int eventSequenceId = EventBL.GetEventSequenceId(mobile_id);   // This field indicates sequence id between events
                eventIgnOFF.setEventSequenceId(eventSequenceId);
                // Personal use in Canada (2) is not saved; in USA (1) it is saved with low GPS precision
                int transferMotive = 0;
                // The same personal-use rule as on engine start applies here: 2 skips storing the
                // event, and 1 stores it with LOW precision location.
                if(MySingleton.getInstance().getActiveDriver()!=null && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) &&
                        PUDistanceDataManager.getInstance().isInPU()){
                    transferMotive=2;
                }
                if(MySingleton.getInstance().getActiveDriver()!=null && Utils.isUSA(MySingleton.getInstance().getActiveDriver().getRuleSet()) &&
                        PUDistanceDataManager.getInstance().isInPU()){
                    SetLocationInfoAutomatic(eventIgnOFF, mobile_id, location, Core.GPSPrecision.LOW.ordinal());
                    transferMotive=1;
                }

                if(transferMotive<=1){
                    long newEventId = EventBL.AddEvent(eventIgnOFF);
                    if (newEventId > 0) {
                        // If new event added correctly sync with server (transfer)
                        EventBL.AddEventToTransfer(eventIgnOFF, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.OnStopEngine: ", e.getMessage());
            ApolloLogger.getInstance().e("EventBL.OnStopEngine", "Exception", e);
        }
    }

    public static void removeNextClearEvent(Event nextEvent) {
        // Only YM and PU events have a matching end event that gets disabled; other statuses do
        // nothing. nextEvent must not be null.
        if ("YM".equals(nextEvent.getNewDriverStatus())) {
            // Verify if exists a YM-END event for the new YM event and to erase it
            Event ymEndEvent = GetCloseEvent(nextEvent, nextEvent.getTimestamp(), 2);
            if (ymEndEvent != null) {
                disableEvent(ymEndEvent);
            }
        } else if ("PU".equals(nextEvent.getNewDriverStatus())) {
            // Verify if exists a PU-END event for the new PU event and to erase it
            Event puEndEvent = GetCloseEvent(nextEvent, nextEvent.getTimestamp(), 1);
            if (puEndEvent != null) {
                disableEvent(puEndEvent);
            }
        }
    }

    /**
     * A new list is returned in the original order; the input list is not changed.
     */
    public static List<Event> removingAutomaticDrivingEventsMarkedAsErrorFromList(List<Event> currentEventList) {
        List<Event> listResult = new ArrayList<>();
        for (Event event : currentEventList) {
            if (!isAutomaticDrivingEventMarkedAsError(event)) {
                listResult.add(event);
            }
        }
        return listResult;
    }

    public static void removeTwiceEventsAllPermission(Driver driver) {
        try {
            // Disable an event that repeats the duty status of the event before it
            List<Event> eventsDriver = GetEventsByTimestamps(driver.getHosDriverId(), 0, 0);
            // Each event is compared with its neighbour in the original list, so a run of equal
            // statuses disables every repeat, not just the first. For OFF, OFF, OFF the second and
            // third are both disabled.
            for (int i = 0; i < eventsDriver.size() - 1; i++) {
                Event event0 = eventsDriver.get(i);
                Event event1 = eventsDriver.get(i + 1);
                if (GetNewDutyStatus(event0).equals(GetNewDutyStatus(event1))) {
                    disableEvent(event1);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.removeTwiceEvents: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void setAdditionalDataForHOSTransfer(Event self, int transferReferenceLogId) {
        try {
            Gson gson = new Gson();
            // Gson returns null for null or empty input, so a fresh object is used. Malformed JSON
            // throws and is caught here, leaving the event unchanged. Other fields already in the
            // JSON are kept.
            EventAdditionalData additionalData = gson.fromJson(self.getAdditionalData(), EventAdditionalData.class);
            if (additionalData == null) {
                additionalData = new EventAdditionalData();
            }
            additionalData.setTransferReferenceId(transferReferenceLogId);
            self.setAdditionalData(gson.toJson(additionalData));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.setAdditionalDataForHOSTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private static String setManualOdometer(Event event, int isManualOdometer) {
        // Other fields in the existing JSON are kept. Unlike setAdditionalDataForHOSTransfer, a
        // parse error reaches the caller, and the result is returned instead of being stored on
        // the event.
        EventAdditionalData additionalData = new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
        if (additionalData == null) {
            additionalData = new EventAdditionalData();
        }
        additionalData.setIsManualOdometer(isManualOdometer);
        return new Gson().toJson(additionalData);
    }

    // Sums the driving hours in the list; the last event counts until endTimestamp
    private static double sumDrivingBetweenTimestamps(List<Event> events, long startTimestamp, long endTimestamp) {
        double drivingHours = 0.0;
        for (int i = 0; i < events.size(); i++) {
            if ("D".equals(GetNewDutyStatus(events.get(i)))) {
                // Each D event counts until the next event's timestamp, and the last one counts
                // until endTimestamp. Timestamps are in seconds, so dividing by 3600 gives hours.
                // For D at 0, OFF at 5400, D at 7200 and end 9000, the total is 1.5 + 0.5 = 2.0 h.
                // The list must be in ascending time order.
                drivingHours += (i <= events.size() - 2 ? events.get(i + 1).getTimestamp() - events.get(i).getTimestamp()
                        : endTimestamp - events.get(i).getTimestamp()) / 3600.0;
            }
        }
        return drivingHours;
    }

    private static void transitionToDrivingFromStatus(Driver driver, String fromStatus, boolean demoDrive, String transferMotive, String messageNote) {
        // Check if driving event is already being created to prevent rapid consecutive events
        if (isCreatingDrivingEvent) {
            ApolloLogger.getInstance().d("EventBL", "transitionToDrivingFromStatus: Driving event created from builddToDrivingAutomatic()");
            return;
        }

        // The flag is reset in the finally block, so an exception cannot leave driving-event
        // creation blocked.
        isCreatingDrivingEvent = true;
        try {
            // If transitioning from Personal Use, we need to complete the PU event first
            if ("PU".equals(fromStatus)) {
                long currentTimestamp = System.currentTimeMillis() / 1000;
                GPSLocation location = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double elapsedEngineHours = Utils.GetElapsedEngineHours();

                // First create PU-END event
                Event puEndEvent = createDutyStatusChangeEvent(driver, currentTimestamp, location, odometer, elapsedEngineHours,
                        "PU", "PU-END",
                        EventType.ALLOWED_CONDITIONS, 0, demoDrive, messageNote + " - Clear PU");

                // The driving event is built only if PU-END was stored. It reuses the same
                // timestamp, location, odometer and engine hours, so both events mark the same
                // instant.
                long puEndEventId = AddEvent(puEndEvent);
                if (puEndEventId > 0) {
                    AddEventToTransfer(puEndEvent, Core.TransferMotive.ADD_EVENT.ordinal());

                    // Then create Driving event
                    Event drivingEvent = createDutyStatusChangeEvent(driver, currentTimestamp, location, odometer, elapsedEngineHours,
                            "PU-END", "D",
                            EventType.DUTY_STATUS, 3, demoDrive, messageNote + " - To Driving");

                    long drivingEventId = AddEvent(drivingEvent);
                    if (drivingEventId > 0) {
                        AddEventToTransfer(drivingEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        ApolloLogger.getInstance().i("EventBL", "Successfully transitioned from PU to Driving for " + driver.getHosUserName() + " via " + transferMotive);
                    }
                }
            } else {
                // Direct transition to Driving
                long currentTimestamp = System.currentTimeMillis() / 1000;
                GPSLocation location = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double elapsedEngineHours = Utils.GetElapsedEngineHours();

                EventType eventType = EventType.DUTY_STATUS;
                String origin = fromStatus + " to Driving";

                Event drivingEvent = createDutyStatusChangeEvent(driver, currentTimestamp, location, odometer, elapsedEngineHours,
                        fromStatus, "D",
                        eventType, 3, demoDrive, messageNote + " - " + origin);

                // Save driving event and sync with server
                long newEventId = AddEvent(drivingEvent);

                if (newEventId > 0) {
                    AddEventToTransfer(drivingEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                    ApolloLogger.getInstance().i("EventBL", "Successfully transitioned from " + fromStatus + " to Driving for " + driver.getHosUserName() + " via " + transferMotive);
                }
            }
            // Refresh principal screen view
            refreshPrincipalView(MySingleton.getInstance().getActiveDriver().getHosDriverId(), "D");

        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "Error transitioning to driving from " + fromStatus + " for " + driver.getHosUserName(), e);
            Utils.SendErrorToFirebaseCrashlytics("EventBL.transitionToDrivingFromStatus: ", e.getMessage());
        } finally {
            // Reset flag to allow future driving events if needed
            isCreatingDrivingEvent = false;
        }
    }
    private static void tryToMoveDriverToOnDuty(Driver driver, Driver coDriver, long eventInformationTimeUTC,
                                                EventInformation eventInformationProcessed) {
        ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty driver: " + (driver == null ? "null" : new Gson().toJson(driver)) + " coDriver: " + (coDriver == null ? "null" : new Gson().toJson(coDriver)));
        Event lastEventWithCurrentDriver = null;
        boolean canContinue = false;
        if (driver != null) {
            lastEventWithCurrentDriver = EventBL.GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());
            // On-duty is considered only when the driver's last active duty status counts as
            // driving at the given time.
            canContinue = isDrivingEvent(lastEventWithCurrentDriver, eventInformationTimeUTC);
            ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty canContinue: " + canContinue);
            if (canContinue && isValidToCreateOnDutyEvent(driver)) {
                ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty: Validation passed 1, creating ON duty event");
                buildOnDutyAutomatic(driver, coDriver, lastEventWithCurrentDriver,
                        EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformationProcessed);
            } else if (canContinue && !isValidToCreateOnDutyEvent(driver)) {
                ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty: Validation failed, skipping ON duty event creation");
            }
        } else {
            // With no driver, the lookup uses driver id 0. The on-duty event is built without the
            // driving and validity checks used in the branch above.
            lastEventWithCurrentDriver = EventBL.GetLastActiveDutyStatusWithDriver(0);
            ApolloLogger.getInstance().d("EventBL", "In tryToMoveDriverToOnDuty: Validation passed 2, creating ON duty event");
            buildOnDutyAutomatic(null, null, lastEventWithCurrentDriver,
                    EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformationProcessed);
        }

    }

    private static void tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile(VehicleProfile vehicleProfile,
                                                                              long eventInformationTimeUTC,
                                                                              EventInformation eventInformationProcessed) {
        if(vehicleProfile != null) {
            Event lastEventUnidentified = GetLastActiveDutyStatusChangeUnidentified(
                    vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
            if(lastEventUnidentified == null) {
                ApolloLogger.getInstance().e("EventBL", "AT-3398: EventBL#tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile() lastEventUnidentified is null");
                // Additional diagnostic logging
                ApolloLogger.getInstance().w("EventBL", "AT-3398: No unidentified event found for vehicle " +
                    vehicleProfile.getTractorNumber() + " - this could indicate driver context loss");
                // No unidentified duty status exists for this vehicle, so nothing is built.
                return;
            }
            boolean canContinue = isDrivingEvent(lastEventUnidentified, eventInformationTimeUTC);
            // The on-duty event is built only when the unidentified event is a driving one for
            // this same tractor number.
            boolean sameTracker = lastEventUnidentified.getTractorNumber().equals(vehicleProfile.getTractorNumber());
            if (canContinue && sameTracker) {
                ApolloLogger.getInstance().e("EventBL", "EventBL#tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile() calling EventBL.buildOnDutyAutomatic");
                buildOnDutyAutomatic(null, null, lastEventUnidentified,
                        EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformationProcessed);
            }
        } else {
            ApolloLogger.getInstance().d("EventBL", "vehicleProfile is null");
        }
    }

    private static boolean tryToNotifyDriverToKeepDrivingStatus(Driver driver, Driver coDriver,
                                                                long eventInformationTimeUTC,
                                                                EventInformation eventInformationProcessed) {
        ApolloLogger.getInstance().d("EventBL",
                "In tryToNotifyDriverToKeepDrivingStatus driver: " + (driver == null ? "null" : new Gson().toJson(driver)) +
                        " coDriver: " + (coDriver == null ? "null" : new Gson().toJson(coDriver)) +
                        " timestamp: " + eventInformationTimeUTC + " eventInformation: " +
                        (eventInformationProcessed == null ? "null" : new Gson().toJson(eventInformationProcessed)));

        Driver activeDriver = driver;

        // With no driver passed, the singleton's active driver is used. If that is also null, no
        // automatic event is processed.
        if (driver == null) {
            ApolloLogger.getInstance().w("EventBL", "Driver context is null during automatic event processing - attempting enterprise-grade recovery");

            // Try to recover the driver context from the active driver
            activeDriver = MySingleton.getInstance().getActiveDriver();
            if (activeDriver != null) {
                ApolloLogger.getInstance().i("EventBL", "Driver context successfully recovered: " + activeDriver.getHosDriverId() + " - " + activeDriver.getFirstName());
                // Continue with the recovered driver context instead of aborting
            } else {
                // Recovery failed: log diagnostic information
                ApolloLogger.getInstance().e("EventBL", "CRITICAL: All driver context recovery strategies failed during automatic event processing");
                ApolloLogger.getInstance().e("EventBL", "This indicates a serious state management issue that could cause false HOS violations");

                boolean hasVehicleProfile = MySingleton.getInstance().getVehicleProfile() != null;
                boolean isLoggedIn = MySingleton.getInstance().isLoggedIn();
                ApolloLogger.getInstance().e("EventBL", "Context debug - hasVehicleProfile: " + hasVehicleProfile +
                        ", isLoggedIn: " + isLoggedIn +
                        ", timestamp: " + eventInformationTimeUTC);

                Utils.SendErrorToFirebaseCrashlytics("EventBL.tryToNotifyDriverToKeepDrivingStatus - Critical driver context loss: ",
                        "Driver context null despite recovery attempts. VehicleProfile: " + hasVehicleProfile + ", LoggedIn: " + isLoggedIn);

                // Do NOT process automatic events without valid driver context
                return false;
            }

        }

        if (shouldNotifyDriverToKeepDrivingStatus(activeDriver)) {
            // A notification fires only once per stop. The stop must have a positive firstStopped
            // that is later than the last notification time, so a zero or missing firstStopped
            // never notifies.
            if (eventInformationProcessed != null && eventInformationProcessed.getFirstStopped() > 0 &&
                    eventInformationProcessed.getFirstStopped() > lastIdleNotificationTime) {

                // Notify driver about the state
                DriverBL.ShowNotificationGoToOnDuty(activeDriver);
                ApolloLogger.getInstance().d("EventBL", "Scheduling Move to On Duty");

                // Schedule a move to On Duty in 60 seconds
                ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
                // The time is recorded when the move is scheduled, so later calls for the same
                // stop fail the check above.
                lastIdleNotificationTime = System.currentTimeMillis();

                Driver finalActiveDriver = activeDriver;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // This runs 60 seconds later with the arguments captured now.
                        // tryToMoveDriverToOnDuty checks the driver's last duty status again at
                        // that time.
                        tryToMoveDriverToOnDuty(finalActiveDriver, coDriver, eventInformationTimeUTC, eventInformationProcessed);
                    }
                };

                scheduledExecutorService.schedule(task, 60, TimeUnit.SECONDS);
                // shutdown() still lets the already scheduled delayed task run by default, then
                // the thread ends. Without it, each notification would leave a live pool thread
                // behind.
                scheduledExecutorService.shutdown(); // Shutdown the scheduler after the task is scheduled
            }
            // The result depends on the original arguments, not on activeDriver. When the driver
            // came from the singleton and no co-driver was passed, this returns false even though
            // a notification was shown and a move was scheduled.
            return (driver != null || coDriver != null);
        }
        return false;
    }

    /**
     * Updates an existing DB row in place (same hosEventId) with edited DS fields.
     * Also updates the following row if provided.
     * Queues ADD_EDITED_EVENT transfers for the updated rows.
     */
    public static void updateEventInPlacePreservingIds(Event updatedEvent, Event lastEvent, Event onDutyEvent) {
        // A null lastEvent or any failure is logged and swallowed. Steps already done, such as a
        // queued transfer, stay applied.
        try {
            // Preserve IDs from existing row
            updatedEvent.setHosEventId(lastEvent.getHosEventId());
            updatedEvent.setHosHeaderId(lastEvent.getHosHeaderId());
            updatedEvent.setEventSequenceId(lastEvent.getEventSequenceId());

            // Mark edit time
            updatedEvent.setEditedTime(System.currentTimeMillis() / 1000);

            // Update the edited DS row
            UpdateEvent(updatedEvent);
            Core.TransferMotive addEditedEvent = Core.TransferMotive.ADD_EDITED_EVENT;
            AddEventToTransfer(updatedEvent, addEditedEvent.ordinal());

            // If there is a following event, update it in place and queue it
            if (onDutyEvent != null) {
                // The following event is relinked so its old status and clientData0 continue from
                // the edited event's new status and clientData1.
                onDutyEvent.setOldDriverStatus(updatedEvent.getNewDriverStatus());
                onDutyEvent.setClientData0(updatedEvent.getClientData1());
                UpdateEvent(onDutyEvent);
                AddEventToTransfer(onDutyEvent, addEditedEvent.ordinal());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.updateEventInPlacePreservingIds: ", e.getMessage());
            ApolloLogger.getInstance().e("EventBL", "Exception", e);
        }
    }

    private static void validateDutyStatusForDriver(Driver driver, boolean engineOn) {
        try {
            // Check the last active duty status event for this driver
            Event lastDutyStatus = EventBL.GetLastActiveDutyStatus(driver, engineOn);

            if (lastDutyStatus != null) {
                String currentStatus = lastDutyStatus.getNewDriverStatus();

                // A validation is scheduled only when the last status is non-driving. A null last
                // status schedules nothing.
                if (isNonDrivingStatus(currentStatus)) {
                    ApolloLogger.getInstance().i("EventBL", "Driver " + driver.getHosUserName() +
                            " is in " + currentStatus + " status when engine started, checking movement");

                    // Schedule a validation in 5 seconds, passing the engine on/off flag
                    long validationTime = (System.currentTimeMillis() / 1000) + 5;

                    ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.VALIDATE_DUTY_STATUS.ordinal(),
                            driver.getHosDriverId(), validationTime, 0, String.valueOf(engineOn ? 1 : 0), ""));

                    ApolloLogger.getInstance().i("EventBL", "Scheduled duty status validation for driver " +
                            driver.getHosUserName() + " in 5 seconds");
                }
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "Error validating duty status for driver", e);
            Utils.SendErrorToFirebaseCrashlytics("EventBL.validateDutyStatusForDriver: ", e.getMessage());
        }
    }

    /**
     * Valida que e conductor la semana anterior le haya cumplido.
     */
    public static int validateShortHaulIn7Days(Driver driver) {
        try {

            // The window runs from midnight seven days ago up to now, in seconds. For example, at
            // 15:30 on a Wednesday it starts at 00:00 on the previous Wednesday. dateTimeFrom
            // holds the later bound.
            Calendar calendar = Calendar.getInstance();
            long dateTimeFrom = calendar.getTimeInMillis() / 1000;
            calendar.add(Calendar.DAY_OF_MONTH, (0 - 7));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long datetimeTo = calendar.getTimeInMillis() / 1000;

            // The earlier bound is passed first.
            List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), datetimeTo, dateTimeFrom);
            for (Event event : events) {

                // Events are checked in list order. A reset of type 2 returns 1 only if no
                // short-haul event came before it in the list.
                if (event.getResetType() == 2)
                    return 1;

                EventAdditionalData eventAdditionalData = GetEventAdditionalData(event);
                // Events without additional data cannot show short-haul use and are skipped.
                if (eventAdditionalData == null) {
                    continue;
                }
                if (eventAdditionalData.getShortHaulEnabled() == 1)
                    return 2;// Used short haul
            }

            boolean isHomeBase = isDriverCurrentlyAtHomeBase(driver);
            if (!isHomeBase)
                return 3; // Driver is not currently at the home base

            // 1 is returned when no short haul was used and the driver is at home base. It is also
            // returned after any exception.
            return 1;

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.validateShortHaulIn7Days: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return 1;
    }

    public static Event GetLastIgnOnEvent(String tractorNumber, String docPrefix, long eventStart, long eventEnd,
                                           String gmt) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnOnEvent(tractorNumber, docPrefix,
                eventStart, eventEnd, gmt);
    }

    public static Event GetAfter(int driverId, long timestamp, List<Event> events) {
        try {
            for (Event event : events) {
                // This returns the first event in list order that belongs to the driver, is
                // strictly after the timestamp, and is a duty status or allowed conditions delete.
                // It returns null when none matches.
                if (event.getHosDriverId() != driverId) continue;
                if (event.getTimestamp() <= timestamp) continue;

                 if( event.getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue() || event.getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue() )
                {
                    return event;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfter: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    public static Event GetBefore(int driverId, long timestamp) {
        try {
            // This builds a quoted, comma-separated list of the two type ordinals in the form
            // 'a','b' for the query.
            String dutyStatus = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            dutyStatus += "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEvent(driverId, "", dutyStatus, timestamp);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", ex.getMessage());
        }
        return null;
    }

    public static Event getNextToFirstPreviousDriving(List<Event> eventsToVerify, long dateTimeFrom, long dateTimeTo) {
        List<Event> list = new ArrayList<>();
        for (Event event : eventsToVerify) {
            // Both bounds are inclusive.
            if (event.getTimestamp() >= dateTimeFrom && event.getTimestamp() <= dateTimeTo)
                list.add(event);
        }
        return getNextToFirstPreviousDriving(list);
    }

    private static Event getNextToFirstPreviousDriving(List<Event> list) {
        // The scan runs backwards for the latest event of type 1 with the driving code and
        // returns the event after it. If the match is the last element, the scan moves on to an
        // earlier match. Null means no match has a successor.
        for (int i = list.size() - 1; i >= 0; i--) {
            Event event = list.get(i);
            if (event.getEventType() == EventType.DUTY_STATUS.ordinal()
                    && event.getEventCode() == EventCode.DRIVING.getCode()) {
                if (i != list.size() - 1)
                    return list.get(i + 1);
            }
        }
        return null;
    }

    public static Event GetAfter(int driverId, long timestamp) {
        try {

            String dutyStatus = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            dutyStatus += "," + "'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEvent(driverId, dutyStatus, timestamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", ex.getMessage());
        }
        return null;
    }

    public static boolean ValidateEventInsideExemptionMode(Driver driver, long timestamp) {
        try {
            List<Event> list = GetExemptionsEventsByTimestamps(driver.getHosDriverId(), 0, 0);
            return ValidateEventInsideExemptionMode(timestamp, list);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateEventInsideExemptionMode2: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return false;
        }
    }

    public static void ConfirmAddEvent(Event pastEvent, Event nextEvent) {
        if (nextEvent != null) {
            // The next event is relinked to the new event's status before the new event is
            // inserted. Both are queued as ADD_EVENT.
            nextEvent.setOldDriverStatus(pastEvent.getNewDriverStatus());
            nextEvent.setClientData0(pastEvent.getClientData1());
            EventBL.UpdateEvent(nextEvent);
            EventBL.AddEventToTransfer(nextEvent, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        EventBL.AddEvent(pastEvent);
        EventBL.AddEventToTransfer(pastEvent, Core.TransferMotive.ADD_EVENT.ordinal());
    }

    public static void SetVehicleProfileInfo(Header destination, Header source) {
        // Only the tractor, trailer and asset fields are copied. Other header fields of the
        // destination are left as they are.
        destination.setTractorNumber(source.getTractorNumber());
        destination.setTractorVin(source.getTractorVin());
        destination.setTractorPlate(source.getTractorPlate());
        destination.setTrailerNumber(source.getTrailerNumber());
        destination.setTrailerPlate(source.getTrailerPlate());
        destination.setTrailer2Number(source.getTrailer2Number());
        destination.setTrailer2Plate(source.getTrailer2Plate());
        destination.setHosAssetId(source.getHosAssetId());
    }
}
