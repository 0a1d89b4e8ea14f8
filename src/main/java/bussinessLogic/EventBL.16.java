package bussinessLogic;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import apollo.hos.malfunctions.EcmDisconnectionHandlerProvider;
import apollo.hos.notification.LocalNotificationManager;
import apollo.hos.widget.AppWidget;

import bussinessLogic.currentStatus.CurrentStatusManager;

import com.google.gson.Gson;
import distance.PUDistanceDataManager;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;
import modelClasses.WidgetStatus;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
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
    private static boolean isCreatingDrivingEvent = false;   // guards against creating driving events twice at once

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
                eventIgnON.setEventCode(1);    // Event code = 1 for ENGINE_ON
                eventIgnON.setDrivenMiles(0); // First event is zero
                // The data check value is computed here, before exemption, rule set, jurisdiction,
                // sequence id and the low-precision location are set. Moving those setters above
                // this line changes what the calculation sees.
                eventIgnON.setDataCheckValue(Utils.CalculateDataCheckValue(eventIgnON, activeDriver));
                // Exemption - Automatic
                eventIgnON.setExemption(Utils.isDriverUnderExemption(activeDriver));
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
                eventIgnOFF.setEventCode(3);    // Event code = 3 for ENGINE_OFF
                eventIgnOFF.setDrivenMiles(0); // IGN_OFF event is zero
                eventIgnOFF.setDataCheckValue(Utils.CalculateDataCheckValue(eventIgnOFF, activeDriver));
                // Exemption - Automatic
                eventIgnOFF.setExemption(Utils.isDriverUnderExemption(activeDriver));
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
}
