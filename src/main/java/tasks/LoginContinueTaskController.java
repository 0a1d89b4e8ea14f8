/*
 * Finishes a login that the server has already accepted, on a background thread, and turns the
 * server's answer into local state. When the response carries a driver and a success code, the
 * task builds a Driver, wipes local data, and downloads events, co-drivers and home bases,
 * rejecting any list whose size differs from the count the server reports. It then saves assets,
 * shipments, DVIR reports, the driver accumulator, the ELD, a LOG_IN event, schedules and DVIR
 * templates, with progress published at each stage. Any failure leaves an error text in message
 * and logs the driver out on the server. Every run then re-arms speed checking, and a successful
 * run checks whether the vehicle is already moving while the driver is in a non-driving status.
 * The shared fields driver and message carry the outcome to the returned LoginTaskResponse, which
 * onPostExecute hands to the delegate.
 */
package tasks;

import android.bluetooth.BluetoothDevice;
import android.location.Location;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.CoDriverBL;
import bussinessLogic.CustomDVIRItemBL;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HomeBaseBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.TemplateByTypeAndSubtypeBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import interfaces.IDelegateLoginContinueTaskControl;
import interfaces.ILoginProgressListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Asset;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.LoginProgress;
import modelClasses.LoginStage;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.requests.DVIRReportsRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginTaskResponse;

import services.ApolloLogger;
import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Runs with no input and no typed progress value, and returns the LoginTaskResponse it was given
 * after filling in its driver, message and success flag. Progress goes out as LoginProgress
 * objects through the inherited publishProgress, so the listener sees a stage, a total, a current
 * step and the stage ordinal.
 */
public class LoginContinueTaskController extends ProgressTrackingTaskController<Void, Void, LoginTaskResponse> {

    private static final String TAG = "LoginContinueTaskController";

    /**
     * Receives the finished response in onPostExecute; when it is null the result is simply
     * dropped.
     */
    private IDelegateLoginContinueTaskControl listener;
    /**
     * Supplies the client id stamped onto the driver and the Canada flag that may be switched on
     * and queued for transfer; it is also stored in the singleton as the app client.
     */
    private HosClient hosClient;
    /**
     * Serves as both input and output: its driver response and lists drive the work, and the same
     * object is mutated (successful, driver, message) and returned.
     */
    private LoginTaskResponse loginTaskResponse;
    /**
     * Starts as the caller's text and is returned unchanged when the login code is not a success
     * code; otherwise it ends up either as a localized error string or as an empty string on
     * success.
     */
    private String message;
    /**
     * Stays null unless the success branch runs, so the returned response can carry a null driver
     * when the login code was not a success code.
     */
    private Driver driver;


    /**
     * Written onto the freshly built Driver as its HOS password, because the driver is rebuilt
     * from the server response.
     */
    private String password;


    /**
     * Only stores its arguments and registers the progress listener through the inherited setter;
     * no work happens until the task executes.
     */
    public LoginContinueTaskController(IDelegateLoginContinueTaskControl delegate, ILoginProgressListener progressListener, LoginTaskResponse loginTaskResponse, HosClient hosClient, String message, String password) {
        this.listener = delegate;
        this.setProgressListener(progressListener);
        this.loginTaskResponse = loginTaskResponse;
        this.hosClient = hosClient;
        this.message = message;
        this.password = password;

    }

    /**
     * Checks if driver is in a driving-incompatible status after login and validates movement via ECM or GPS.
     * If driver is in non-driving status but vehicle is moving, automatically transitions to driving status.
     */
    private void checkAndValidateDutyStatusAfterLogin(Driver driver) {
        // Every failure in here is logged and reported, and never propagates, so a problem in
        // duty-status validation cannot turn a completed login into a failed one.
        try {
            Driver currentDriver = driver;
            // Nothing to validate when the login produced no driver.
            if (currentDriver == null) {
                return;
            }

            // Get the last active duty status event
            Event lastDutyStatusEvent = EventBL.GetLastActiveDutyStatus(currentDriver, true);
            // A driver with no active duty-status event has no status to correct, so no event is
            // written.
            if (lastDutyStatusEvent == null) {
                return;
            }

            String currentStatus = lastDutyStatusEvent.getNewDriverStatus();

            // List of statuses that should not be in driving state
            boolean isNonDrivingStatus = isNonDrivingStatus(currentStatus);

            // Only OFF, SB, ON, PU and YM lead to a movement check; a driver already in D, or with
            // any other or null status, is left as is.
            if (isNonDrivingStatus) {
                ApolloLogger.getInstance().i(TAG, "Driver is in " + currentStatus + " status after login, checking if vehicle is moving");

                // Check if vehicle is moving using ECM or GPS
                MovementDetectionResult movementResult = detectVehicleMovement();

                // The source string ("ECM" or "GPS") is logged and passed on; the measured speed
                // itself is not read here.
                if (movementResult.isMoving) {
                    ApolloLogger.getInstance().i(TAG, "Vehicle is moving in " + currentStatus + " status, transitioning to Driving (source: " + movementResult.source + ")");
                    transitionToDriving(currentDriver, currentStatus, "LOGIN_VALIDATION", movementResult.source);
                } else {
                    ApolloLogger.getInstance().i(TAG, "Vehicle is not moving, keeping " + currentStatus + " status");
                }
            }
        } catch (Exception e) {
            // The exception message goes to Crashlytics with a method prefix, so reports can be
            // traced back to this validation step.
            ApolloLogger.getInstance().e(TAG, "Error validating duty status after login", e);
            Utils.SendErrorToFirebaseCrashlytics("LoginContinueTaskController.checkAndValidateDutyStatusAfterLogin: ", e.getMessage());
        }
    }

    /**
     * Helper class to hold movement detection result
     */
    public static class MovementDetectionResult {
        /**
         * Defaults describe a stationary vehicle, so a result that is returned without being
         * filled in means "not moving".
         */
        boolean isMoving = false;
        String source = "";
        double speed = 0.0;

        /**
         * The private constructor keeps creation inside this class; the enclosing class can still
         * call it because the type is nested.
         */
        private MovementDetectionResult() {}
    }

    /**
     * Detects if vehicle is moving using ECM or GPS data
     */
    private MovementDetectionResult detectVehicleMovement() {
        // ECM is checked first and wins, and GPS is used only as a fallback; each path returns as
        // soon as it finds motion.
        MovementDetectionResult result = new MovementDetectionResult();

        // Try ECM first
        if (ECMDataManager.getInstance().isSpeedECMConnected()) {
            // With the ECM speed link connected, any positive last speed counts as motion; there
            // is no threshold on this path.
            double lastSpeed = Utils.GetLastSpeed();

            // An ECM reading of zero or less falls through to GPS instead of deciding "stopped",
            // so GPS can still report motion while the ECM shows 0.
            if (lastSpeed > 0) {
                result.isMoving = true;
                result.source = "ECM";
                result.speed = lastSpeed;
                ApolloLogger.getInstance().i(TAG, "Vehicle moving detected via ECM, speed: " + lastSpeed + " mph");
                return result;
            }
        }

        // Try GPS if ECM not available or speed is 0
        if (GPSService.isProviderEnabled()) {
            // A missing location, or a location without a speed value, leaves the result at not
            // moving.
            Location gpsLocation = GPSService.getLastGPSLocation();

            if (gpsLocation != null && gpsLocation.hasSpeed()) {
                // Convert m/s to mph
                double speedMph = (gpsLocation.getSpeed() * 3600) / (Utils.MILES_TO_KM * 1000);

                // A GPS speed must be strictly above 5 mph to count, so a reading of exactly 5.0
                // is treated as stationary, unlike the ECM path.
                if (speedMph > 5.0) {
                    result.isMoving = true;
                    result.source = "GPS";
                    result.speed = speedMph;
                    ApolloLogger.getInstance().i(TAG, "Vehicle moving detected via GPS, speed: " + speedMph + " mph");
                    return result;
                }
            }
        }

        // Vehicle is not moving
        result.isMoving = false;
        // "None" marks that neither source showed motion, whether because neither was available or
        // because both read slow.
        result.source = "None";
        return result;
    }

    /**
     * Checks if current status is considered a non-driving status
     */
    private boolean isNonDrivingStatus(String currentStatus) {
        // Exact, case-sensitive matching with the constant first, so a null status returns false
        // instead of throwing.
        return "OFF".equals(currentStatus) ||
                "SB".equals(currentStatus) ||
                "ON".equals(currentStatus) ||
                "PU".equals(currentStatus) ||
                "YM".equals(currentStatus);
    }

    /**
     * Creates a status change event with the specified parameters
     */
    public static Event createStatusChangeEvent(Driver driver, long timestamp, GPSLocation location,
                                          double vehicleMiles, double engineHours,
                                          String oldStatus, String newStatus, EventType eventType,
                                          int eventCode, String location_desc) {
        // Builds the event in memory and does not store it; callers must pass it to
        // EventBL.AddEvent and then queue it for transfer themselves.
        Event event = new Event();
        // Mobile id, client id and driver id tie the event to this device and driver; the
        // co-driver is always 0 for events built here.
        event.setMobileId(MySingleton.getInstance().getMobileId());
        event.setHosClientId(driver.getHosClientId());
        event.setTimestamp(timestamp);
        event.setHosDriverId(driver.getHosDriverId());
        event.setHosCoDriverId(0);
        // The vehicle profile fields are filled by EventBL from the current vehicle before the
        // rule set and jurisdiction are copied from the driver.
        EventBL.SetVehicleProfileInfo(event, true);
        event.setHosRuleSetId(driver.getRuleSet());
        event.setJurisdictionCode(driver.getJurisdictionCode());
        // Location fields come from the given GPS fix at NORMAL precision; the distance from the
        // last coordinates is then forced to 0.
        EventBL.SetLocationInfoAutomatic(event, MySingleton.getInstance().getMobileId(), location, Core.GPSPrecision.NORMAL.ordinal());
        event.setDistanceLastCoordinates(0);
        event.setVehicleMiles(vehicleMiles);
        event.setElapsedEngineHours(engineHours);
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setOldDriverStatus(oldStatus);
        event.setNewDriverStatus(newStatus);
        event.setVerifiedTime(0L);
        event.setClientData0(0);
        event.setClientData1(0);
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        event.setEventType(eventType.ordinal());
        event.setEventCode(eventCode);
        // The location description is always stored empty, whatever text the caller passed in.
        event.setDriverLocationDesc("");
        event.setDrivenMiles(0.0);
        // The data check value is computed only after every field above has been set, because it
        // is derived from the event's contents.
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
        event.setExemption(Utils.getDriverExemption(driver));
        ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 1 Event : " + new Gson().toJson(event));
        // The diagnostic check runs on the completed event, before the sequence id is assigned.
        EventBL.CheckDiagnosticForEvent(event, driver, null);
        // The sequence id is fetched last, at creation time, from the device's mobile id.
        event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        return event;
    }

    /**
     * Transitions driver to driving status, handling PU sub-statuses appropriately
     */
    private void transitionToDriving(Driver driver, String currentStatus, String triggerSource, String sourceType) {
        try {
            // Timestamps are Unix seconds; the same time, location, odometer and engine hours are
            // shared by every event made in this call.
            long currentTimestamp = System.currentTimeMillis() / 1000;
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            double vehicleMiles = Utils.GetLastReadOdometer();
            double engineHours = Utils.GetElapsedEngineHours();

            // Handle PU sub-status transitions first
            if ("PU".equals(currentStatus)) {
                // First, clear PU status
                Event clearPUEvent = createStatusChangeEvent(driver, currentTimestamp, gpsLocation,
                        vehicleMiles, engineHours, "PU", "PU-END", EventType.ALLOWED_CONDITIONS,
                        0, triggerSource + " - Clear PU");

                // The driving event is attempted only if the PU-END event was stored, since a
                // stored event is signalled by a result above 0; if the first insert fails,
                // nothing further is written.
                if (EventBL.AddEvent(clearPUEvent) > 0) {
                    // Only stored events are queued for upload, with the ADD_EVENT motive.
                    EventBL.AddEventToTransfer(clearPUEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                    // Then transition to driving
                    Event drivingEvent = createStatusChangeEvent(driver, currentTimestamp, gpsLocation,
                            vehicleMiles, engineHours, "PU-END", "D", EventType.DUTY_STATUS,
                            3, triggerSource + " - To Driving");

                    if (EventBL.AddEvent(drivingEvent) > 0) {
                        EventBL.AddEventToTransfer(drivingEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        ApolloLogger.getInstance().i(TAG, "Successfully transitioned from PU to Driving via " + sourceType);
                    }
                }
            } else {
                // For other statuses, directly transition to driving
                Event drivingEvent = createStatusChangeEvent(driver, currentTimestamp, gpsLocation,
                        vehicleMiles, engineHours, currentStatus, "D", EventType.DUTY_STATUS,
                        3, triggerSource + " - " + currentStatus + " to Driving");

                if (EventBL.AddEvent(drivingEvent) > 0) {
                    EventBL.AddEventToTransfer(drivingEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                    ApolloLogger.getInstance().i(TAG, "Successfully transitioned from " + currentStatus + " to Driving via " + sourceType);
                }
            }
        } catch (Exception e) {
            // Failures are logged and reported but not rethrown, so a failed transition leaves the
            // status as it was without affecting the login result.
            ApolloLogger.getInstance().e(TAG, "Error transitioning to driving from " + currentStatus, e);
            Utils.SendErrorToFirebaseCrashlytics("LoginContinueTaskController.transitionToDriving: ", e.getMessage());
        }
    }

    @Override
    public LoginTaskResponse doInBackground(Void v) {
        // Each list stays null until it is downloaded or taken from the login response; a null
        // list later selects the matching error message.
        ActionResponse<HomeBase> responseHomeBases = null;
        ActionResponse<Event> responseEvents = null;
        ActionResponse<CoDriverReport> responseCoDrivers = null;
        DriverAcum driverAcum = null;
        GPSLocation gpsLocation;
        double lastReadOdometer;
        double elapsedEngineHours;

        List<HomeBase> homeBases = null;
        List<Event> events = null;
        List<CoDriverReport> coDrivers = null;
        List<Shipment> shipments = null;
        List<ReportService> reports = null;
        List<Asset> assets = null;
        long startTime, endTime;

        // Work runs only for LOGIN_SUCCESS or LOGIN_SUCCESS_OPTIONAL_UPDATE and only with a driver
        // response; otherwise the task skips straight to the movement reset and returns the
        // response with the caller's message.
        if (loginTaskResponse.getHosDriverResponse() != null && (loginTaskResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS.getCode().intValue() || loginTaskResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode().intValue())) {
            // Start download process tracking here
            publishProgress(new LoginProgress(
                    LoginStage.DOWNLOADING_DATA,
                    4,
                    1,
                    LoginStage.DOWNLOADING_DATA.ordinal()
            ));

            // The driver comes from the server response, then takes the password and the client id
            // from this task's own fields.
            driver = new Driver();
            driver.ConvertResponseToValues(loginTaskResponse.getHosDriverResponse(), null);
            driver.setHosPassword(password);
            driver.setHosClientId(hosClient.getHosClientId());

            // The first home base from the login response is only provisional; it is replaced if a
            // downloaded home base matches the driver's home base id.
            if (loginTaskResponse.getHomeBases() != null && loginTaskResponse.getHomeBases().size() > 0) {
                driver.setHomeBase(loginTaskResponse.getHomeBases().get(0));
            }

            publishProgress(new LoginProgress(
                    LoginStage.DOWNLOADING_DATA,
                    4,
                    2,
                    LoginStage.DOWNLOADING_DATA.ordinal()
            ));

            // Remove data from DB before application works
            DriverBL.CleanDataForDriver(driver.getHosDriverId(), -1);
            DriverBL.CleanDataForLogin();

            publishProgress(new LoginProgress(
                    LoginStage.DOWNLOADING_DATA,
                    4,
                    3,
                    LoginStage.DOWNLOADING_DATA.ordinal()
            ));

            // Steps 3 and 4 are published back to back; no work happens between them.
            publishProgress(new LoginProgress(
                    LoginStage.DOWNLOADING_DATA,
                    4,
                    4,
                    LoginStage.DOWNLOADING_DATA.ordinal()
            ));

            // Canada rule set on a build flavor that does not allow Canada: only the locked
            // message is set and nothing is downloaded or saved. The success flag is not set here,
            // so unless it was already true the logout below runs.
            if (Utils.isCanada(driver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                // Not allow
                message = MyApplication.GetAppContext().getString(R.string.text_account_locked_canada);
            } else {
                if (hosClient != null) {
                    // Enable Canada when the rule set is Canada
                    if (Utils.isCanada(driver.getRuleSet())) {
                        // A Canada rule set switches Canada on for both the driver and the client;
                        // the client is queued for transfer only when its flag actually changes
                        // from 0.
                        if (driver.getCanadaEnabled() == 0) {
                            driver.setCanadaEnabled(1);
                        }
                        if (hosClient.getCanadaEnabled() == 0) {
                            hosClient.setCanadaEnabled(1);
                            HosClientBL.AddHosClientToTransfer(hosClient, driver);
                        }
                    }
                    // The client is stored in the singleton before any later step reads it,
                    // including the DTC-code check near the end.
                    MySingleton.getInstance().setHosAppClient(hosClient);
                    HosClientBL.ManageHosClient(hosClient);
                }
                // A paired device whose type is not allowed for Canada is cleared, but only when
                // Canada is allowed, the driver is on a Canada rule set and a device is present.
                BluetoothDevice bluetoothDevice = BluetoothConnectionManager.getInstance().getDevice();
                if (bluetoothDevice != null) {
                    Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(bluetoothDevice.getName());
                    if (Utils.isAllowToUseCanada() && Utils.isCanada(driver.getRuleSet()) && !Utils.isDeviceAllowToUseCanada(deviceType)) {
                        BluetoothHelper.clearBluetoothDevice(true);
                    }
                }

                // In DVIR configuration nothing is downloaded; empty lists are used instead, so
                // the nested checks below pass with nothing to save.
                if (!Utils.isDVIRConfig()) {
                    publishProgress(new LoginProgress(
                            LoginStage.DOWNLOADING_DRIVER_DATA,
                            2,
                            1,
                            LoginStage.DOWNLOADING_DRIVER_DATA.ordinal()
                    ));

                    startTime = System.currentTimeMillis();
                    ApolloLogger.getInstance().d(TAG, "Starting network operation: GetDataByHOSDriver at " + startTime);
                    // This network call runs synchronously on the background thread; a null
                    // response leaves all three lists null, which ends in the home-base error.
                    LoginDataResponse response = WebServiceControl.GetDataByHOSDriver(loginTaskResponse.getHosDriverResponse());
                    endTime = System.currentTimeMillis();
                    long duration = endTime - startTime;
                    ApolloLogger.getInstance().d(TAG, "Completed network operation: GetDataByHOSDriver in " + duration + "ms");

                    if (response != null) {
                        publishProgress(new LoginProgress(
                                LoginStage.DOWNLOADING_DRIVER_DATA,
                                2,
                                2,
                                LoginStage.DOWNLOADING_DRIVER_DATA.ordinal()
                        ));

                        // Each ActionResponse reports its expected row count in its code, and a
                        // list whose size differs is discarded. For example, a code of 12 with 11
                        // events sets events to null and yields the events error.
                        responseEvents = response.getEvents();
                        if (responseEvents != null && responseEvents.getData() != null) {
                            events = responseEvents.getData();
                            if (events != null && events.size() != responseEvents.getCode()) {
                                // Events not correctly downloaded
                                events = null;
                            }
                        }

                        responseCoDrivers = response.getCoDrivers();
                        if (responseCoDrivers != null && responseCoDrivers.getData() != null) {
                            coDrivers = responseCoDrivers.getData();
                            if (coDrivers != null && coDrivers.size() != responseCoDrivers.getCode()) {
                                // co drivers not correctly downloaded
                                coDrivers = null;
                            }
                        }

                        responseHomeBases = response.getHomeBases();
                        if (responseHomeBases != null && responseHomeBases.getData() != null) {
                            homeBases = responseHomeBases.getData();
                            // A size mismatch nulls home bases before anything is saved, so a
                            // partial list is never written.
                            if (homeBases != null && homeBases.size() != responseHomeBases.getCode()) {
                                homeBases = null;
                                // home bases not correctly downloaded
                            }
                            if (homeBases != null) {
                                publishProgress(new LoginProgress(
                                        LoginStage.SAVING_HOME_BASES,
                                        homeBases.size(),
                                        0,
                                        LoginStage.SAVING_HOME_BASES.ordinal()
                                ));
                                HomeBase homeBaseDriver = null;
                                // Every home base is saved, and the driver's own one is found by
                                // id; if several share that id, the last one wins.
                                for (int i = 0; i < homeBases.size(); i++) {
                                    HomeBase homeBase = homeBases.get(i);
                                    HomeBaseBL.AddHomeBase(homeBase);
                                    if (homeBase.getHomeBaseId() == loginTaskResponse.getHosDriverResponse().getHomeBaseId()) {
                                        homeBaseDriver = homeBase;
                                    }
                                    publishProgress(new LoginProgress(
                                            LoginStage.SAVING_HOME_BASES,
                                            homeBases.size(),
                                            i + 1,
                                            LoginStage.SAVING_HOME_BASES.ordinal()
                                    ));
                                }
                                // When none match, the driver keeps the provisional home base from
                                // the login response, or none at all.
                                if (homeBaseDriver != null) {
                                    driver.setHomeBase(homeBaseDriver);
                                }
                            }
                        }

                        // Every HOS client in the login response is passed to ManageHosClient, not
                        // only the logged-in one.
                        if (loginTaskResponse.getHosClients() != null && loginTaskResponse.getHosClients().size() > 0) {
                            for (HosClient hosApolloClient : loginTaskResponse.getHosClients()) {
                                HosClientBL.ManageHosClient(hosApolloClient);
                            }
                        }
                    }
                } else {
                    homeBases = new ArrayList<>();
                    events = new ArrayList<>();
                    coDrivers = new ArrayList<>();
                }

                // The nesting fixes the order of failure messages: home bases, then events,
                // co-drivers, assets, shipments and reports; only the first missing list is
                // reported.
                if (homeBases != null) {
                    if (events != null) {
                        if (coDrivers != null) {
                            //get last driver acum
                            driverAcum = loginTaskResponse.getDriverAcum();
                            // DVIR configuration ignores the server's shipments and uses an empty
                            // list, so the shipment save loop does nothing.
                            if (Utils.isDVIRConfig()) {
                                shipments = new ArrayList<>();
                            } else {
                                shipments = loginTaskResponse.getShipments();
                            }
                            assets = loginTaskResponse.getAssets();
                            if (assets != null) {
                                if (shipments != null) {
                                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                                    // Reports default to an empty list, so a driver without DVIR
                                    // access, or a vehicle without a tractor number, still gets
                                    // past the reports check with nothing to save.
                                    reports = new ArrayList<>();
                                    // Reports are fetched only with DVIR access equal to 1 and a
                                    // non-empty tractor number in the current vehicle profile.
                                    if (driver.getDvirAccess() == 1 && vehicleProfile != null && vehicleProfile.getTractorNumber() != null && vehicleProfile.getTractorNumber().length() > 0) {
                                        // Get the reports
                                        DVIRReportsRequest dvirReportsRequest = new DVIRReportsRequest();
                                        //Id of DriverLogged
                                        dvirReportsRequest.setHOSClientId(hosClient != null ? hosClient.getHosClientId() : 0);
                                        dvirReportsRequest.setHOSDriverId(driver != null ? driver.getHosDriverId() : 0);
                                        dvirReportsRequest.setTractorId(vehicleProfile.getHosAssetId());
                                        dvirReportsRequest.setTractorNumber(vehicleProfile.getTractorNumber());

                                        startTime = System.currentTimeMillis();
                                        ApolloLogger.getInstance().d(TAG, "Starting network operation: GetReports at " + startTime);
                                        // A null result from this call takes the reports-error
                                        // branch below.
                                        reports = WebServiceControl.GetReports(dvirReportsRequest);
                                        endTime = System.currentTimeMillis();
                                        long duration3 = endTime - startTime;
                                        ApolloLogger.getInstance().d(TAG, "Completed network operation: GetReports in " + duration3 + "ms");
                                    }
                                    // Download DVIR reports
                                    publishProgress(new LoginProgress(
                                            LoginStage.DOWNLOADING_DVIR_REPORTS,
                                            1,
                                            1,
                                            LoginStage.DOWNLOADING_DVIR_REPORTS.ordinal()
                                    ));

                                    if (reports != null) {
                                        publishProgress(new LoginProgress(
                                                LoginStage.PROCESSING_EVENTS,
                                                events.size(),
                                                0,
                                                LoginStage.PROCESSING_EVENTS.ordinal()
                                        ));

                                        publishProgress(new LoginProgress(
                                                LoginStage.PROCESSING_EVENTS,
                                                1,
                                                1,
                                                LoginStage.PROCESSING_EVENTS.ordinal()
                                        ));

                                        publishProgress(new LoginProgress(
                                                LoginStage.SAVING_EVENTS,
                                                events.size(),
                                                0,
                                                LoginStage.SAVING_EVENTS.ordinal()
                                        ));

                                        // Process events for login, reporting save progress
                                        final List finalEvents = events;
                                        // Events are adjusted in bulk for this driver, and each
                                        // progress callback republishes SAVING_EVENTS with the
                                        // list size as the total.
                                        EventBL.adjustBulkEventsForLogin(events, driver, new EventBL.ProgressUpdater() {
                                            @Override
                                            public void onProgressUpdate(int progress) {
                                                publishProgress(new LoginProgress(
                                                        LoginStage.SAVING_EVENTS,
                                                        finalEvents.size(),
                                                        progress,
                                                        LoginStage.SAVING_EVENTS.ordinal()
                                                ));
                                            }
                                        });

                                        // The stored driver-config key is cleared first so a value
                                        // from an earlier login cannot survive; it is rewritten
                                        // only when the cycle changes.
                                        Utils.SaveKey("DriverConfigKey", "");
                                        DriverConfig driverConfig = null;
                                        //order events from lower to higher id
                                        if (events.size() > 0) {
                                            // Sorting by header id in ascending order lets the
                                            // backward scan find this driver's event with the
                                            // highest id. For example, ids 9, 3 and 7 sort to 3,
                                            // 7, 9, and the scan checks 9 first.
                                            Collections.sort(events, (obj1, obj2) -> Integer.valueOf(obj1.getHosHeaderId()).compareTo(obj2.getHosHeaderId()));

                                            //get the event for the current driver by looping backward
                                            Event eventDriverConfig = null;
                                            // Events of other drivers are skipped; if none belong
                                            // to this driver, eventDriverConfig stays null and no
                                            // config is built.
                                            for (int i = events.size() - 1; i >= 0; i--) {
                                                if (events.get(i).getHosDriverId() == driver.getHosDriverId()) {
                                                    eventDriverConfig = events.get(i);
                                                    break;
                                                }
                                            }

                                            ApolloLogger.getInstance().d(getClass().getSimpleName(), "Selected event for Seq Id: " + new Gson().toJson(eventDriverConfig));
                                            // The last used sequence id is taken as one below the
                                            // next one; a failure while writing it to the ELD is
                                            // logged and ignored.
                                            int lastSeqId = EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()) - 1;
                                            try {
                                                MySingleton.getInstance().getEld().setLastSequenceId(lastSeqId);
                                            } catch (Exception e) {
                                                ApolloLogger.getInstance().e(TAG, "Exception", e);
                                            }
                                            // The config compares the rule set and jurisdiction on
                                            // the driver's last event (old) with the server's
                                            // current values (new).
                                            if (eventDriverConfig != null) {
                                                driverConfig = new DriverConfig();
                                                driverConfig.setHosDriverId(driver.getHosDriverId());
                                                driverConfig.setNewRuleSet(driver.getRuleSet());
                                                driverConfig.setOldRuleSet(eventDriverConfig.getHosRuleSetId());
                                                driverConfig.setNewJurisdiction(driver.getJurisdictionCode());
                                                driverConfig.setOldJurisdiction(eventDriverConfig.getJurisdictionCode());
                                                // A cycle change is saved as JSON in the
                                                // driver-config key; only when the cycle is
                                                // unchanged is a jurisdiction change recorded at
                                                // once as an event.
                                                if (driverConfig.changeCycle()) {
                                                    Utils.SaveKey("DriverConfigKey", new Gson().toJson(driverConfig));
                                                } else if (driverConfig.changeJurisdiction()) {
                                                    // add the jurisdiction event to device and to send just after the
                                                    // login is done
                                                    EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                                                }
                                            }
                                        }

                                        //save driver acum
                                        if (driverAcum != null && driverAcum.getHosDriverId() == driver.getHosDriverId()) {
                                            DriverAcum currentDriveAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                                            if (currentDriveAcum != null) {
                                                DriverAcumBL.UpdateDriverAcum(driverAcum,"LoginContinueTaskController 1");
                                            } else {
                                                DriverAcumBL.AddDriverAcum(driverAcum);
                                            }
                                        } else {
                                            long currentTimestamp = System.currentTimeMillis() / 1000;
                                            // The fallback accumulator is zeroed, and its time
                                            // fields are set to now or to the cycle start computed
                                            // for the driver's rule set at the current time.
                                            driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, currentTimestamp, EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp), 0, 0, 0, 0, 0.0, currentTimestamp, 0, currentTimestamp, 0, currentTimestamp, 0, currentTimestamp, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp), EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp), 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);
                                            DriverAcumBL.AddDriverAcum(driverAcum);
                                        }

                                        //save the shipments
                                        publishProgress(new LoginProgress(
                                                LoginStage.SAVING_SHIPMENTS,
                                                shipments.size(),
                                                0,
                                                LoginStage.SAVING_SHIPMENTS.ordinal()
                                        ));

                                        // Each shipment is saved on its own, with progress
                                        // published after each one.
                                        for (int i = 0; i < shipments.size(); i++) {
                                            ShipmentBL.AddShipment(shipments.get(i));
                                            publishProgress(new LoginProgress(
                                                    LoginStage.SAVING_SHIPMENTS,
                                                    shipments.size(),
                                                    i + 1,
                                                    LoginStage.SAVING_SHIPMENTS.ordinal()
                                            ));
                                        }

                                        // Save reports
                                        publishProgress(new LoginProgress(
                                                LoginStage.SAVING_REPORTS,
                                                reports.size(),
                                                0,
                                                LoginStage.SAVING_REPORTS.ordinal()
                                        ));

                                        // The reports list may be the empty default, in which case
                                        // only the zero-of-zero progress is published.
                                        for (int i = 0; i < reports.size(); i++) {
                                            ReportBL.addDVIRReport(reports.get(i));
                                            publishProgress(new LoginProgress(
                                                    LoginStage.SAVING_REPORTS,
                                                    reports.size(),
                                                    i + 1,
                                                    LoginStage.SAVING_REPORTS.ordinal()
                                            ));
                                        }

                                        // Saving assets
                                        publishProgress(new LoginProgress(
                                                LoginStage.SAVING_ASSETS,
                                                assets.size(),
                                                0,
                                                LoginStage.SAVING_ASSETS.ordinal()
                                        ));

                                        // When the last stored asset belongs to the driver's
                                        // current home base, the new list is merged through
                                        // ManageAsset; otherwise all assets are deleted and
                                        // reinserted one by one. Per-item progress is published
                                        // only on the reinsert path.
                                        Asset lastAsset = AssetBL.GetLastAssets();
                                        if (lastAsset != null && driver.getHomeBase() != null && lastAsset.getHosHomeBaseId() == driver.getHomeBase().getHomeBaseId()) {
                                            AssetBL.ManageAsset(assets);
                                        } else {
                                            AssetBL.DeleteAll();
                                            for (int i = 0; i < assets.size(); i++) {
                                                AssetBL.AddAsset(assets.get(i));
                                                publishProgress(new LoginProgress(
                                                        LoginStage.SAVING_ASSETS,
                                                        assets.size(),
                                                        i + 1,
                                                        LoginStage.SAVING_ASSETS.ordinal()
                                                ));
                                            }
                                        }

                                        // The final step is reported as assets.size() of
                                        // assets.size() on both paths, so the bar completes even
                                        // after a merge.
                                        publishProgress(new LoginProgress(
                                                LoginStage.SAVING_ASSETS,
                                                assets.size(),
                                                assets.size(),
                                                LoginStage.SAVING_ASSETS.ordinal()
                                        ));

                                        // Saving CoDrivers
                                        CoDriverBL.DeleteAll();

                                        // Include the current driver in the CoDrivers List
                                        CoDriverReport currenCoDriver = new CoDriverReport();
                                        currenCoDriver.setHosDriverId(driver.getHosDriverId());
                                        currenCoDriver.setHosUserName(driver.getHosUserName());
                                        currenCoDriver.setFirstName(driver.getFirstName());
                                        currenCoDriver.setLastName(driver.getLastName());
                                        coDrivers.add(currenCoDriver);

                                        publishProgress(new LoginProgress(
                                                LoginStage.SAVING_CODRIVERS,
                                                coDrivers.size(),
                                                0,
                                                LoginStage.SAVING_CODRIVERS.ordinal()
                                        ));
                                        // The totals include the added current driver, so they are
                                        // one more than the downloaded count.
                                        CoDriverBL.ManageCoDriver(coDrivers);
                                        publishProgress(new LoginProgress(
                                                LoginStage.SAVING_CODRIVERS,
                                                coDrivers.size(),
                                                coDrivers.size(),
                                                LoginStage.SAVING_CODRIVERS.ordinal()
                                        ));

                                        // Add ELD information
                                        ELD eld = MySingleton.getInstance().getEld();
                                        if (eld == null) {
                                            eld = new ELD();
                                        }
                                        eld.setOperatingMode(driver.getEldOperatingMode());
                                        EldBL.AddEld(eld);

                                        // Time, location, odometer and engine hours are taken once
                                        // here and used for the login event and the first
                                        // schedules.
                                        long currentTimestamp = System.currentTimeMillis() / 1000;
                                        gpsLocation = Utils.GetGPSLocation();
                                        lastReadOdometer = Utils.GetLastReadOdometer();
                                        elapsedEngineHours = Utils.GetElapsedEngineHours();

                                        publishProgress(new LoginProgress(
                                                LoginStage.FINALIZING_LOGIN,
                                                4,
                                                1,
                                                LoginStage.FINALIZING_LOGIN.ordinal()
                                        ));

                                        // driverConfig may be null here, when there were no events
                                        // or none for this driver.
                                        EventBL.CheckCloseUnidentifiedEvent(driver, driverConfig);

                                        publishProgress(new LoginProgress(
                                                LoginStage.FINALIZING_LOGIN,
                                                4,
                                                2,
                                                LoginStage.FINALIZING_LOGIN.ordinal()
                                        ));

                                        // The active, login-started and logged flags are set
                                        // before the driver is stored, so the stored row carries
                                        // them.
                                        driver.setActive(1);
                                        driver.setStartedLogin(1);
                                        driver.setLogged(1);
                                        Driver existDriver = DriverBL.GetDriver(driver.getHosDriverId());
                                        // The driver is stored, and the login event written, only
                                        // with a home base id above 0; otherwise control moves to
                                        // the home-base error or to a success without saving.
                                        if (driver.getHomeBase() != null && driver.getHomeBase().getHomeBaseId() > 0) {
                                            // A missing row, or one with id 0, counts as a new
                                            // driver.
                                            if (existDriver == null || existDriver.getHosDriverId() == 0) {
                                                DriverBL.AddDriver(driver);
                                            } else {
                                                DriverBL.UpdateDriver(driver);
                                            }
                                            // The driver's client id came from the local client,
                                            // so a mismatch with the server's client id queues the
                                            // driver for transfer.
                                            if (hosClient.getHosClientId() != loginTaskResponse.getHosDriverResponse().getHosClientId()) {
                                                DriverBL.AddDriverToTransfer(driver);
                                            }
                                            MySingleton.getInstance().setActiveDriver(driver);

                                            // A new login always starts with no co-driver.
                                            MySingleton.getInstance().setCoDriver(null);

                                            // load APIKey
                                            Utils.getDeviceAuthenticationToken();


                                            // A non-empty server message is kept together with the
                                            // login code; otherwise both are reset, to "" and 0.
                                            if (loginTaskResponse.getMessage() != null && loginTaskResponse.getMessage().length() > 0) {
                                                MySingleton.getInstance().setMessageFromServer(loginTaskResponse.getMessage());
                                                MySingleton.getInstance().setCodeLogin(loginTaskResponse.getCode());
                                            } else {
                                                MySingleton.getInstance().setMessageFromServer("");
                                                MySingleton.getInstance().setCodeLogin(0);
                                            }

                                            // The login event is built the same way as
                                            // status-change events, but with an empty old status,
                                            // LOG_IN as the new status, LOG_IN_OUT as the type and
                                            // code 1.
                                            Event loginEvent = new Event();
                                            loginEvent.setMobileId(MySingleton.getInstance().getMobileId());
                                            loginEvent.setHosClientId(driver.getHosClientId());
                                            loginEvent.setTimestamp(currentTimestamp);
                                            loginEvent.setHosDriverId(driver.getHosDriverId());
                                            loginEvent.setHosCoDriverId(0);
                                            EventBL.SetVehicleProfileInfo(loginEvent, true);
                                            // On a cycle change the login event keeps the old rule
                                            // set and jurisdiction, while the new values stay in
                                            // the saved driver config.
                                            if (driverConfig != null && driverConfig.changeCycle()) {
                                                loginEvent.setHosRuleSetId(driverConfig.getOldRuleSet());
                                                loginEvent.setJurisdictionCode(driverConfig.getOldJurisdiction());
                                            } else {
                                                loginEvent.setHosRuleSetId(driver.getRuleSet());
                                                loginEvent.setJurisdictionCode(driver.getJurisdictionCode());
                                            }
                                            EventBL.SetLocationInfoAutomatic(loginEvent, MySingleton.getInstance().getMobileId(), gpsLocation, Core.GPSPrecision.NORMAL.ordinal());
                                            loginEvent.setDistanceLastCoordinates(0);
                                            loginEvent.setVehicleMiles(lastReadOdometer);
                                            loginEvent.setElapsedEngineHours(elapsedEngineHours);
                                            loginEvent.setType(Core.HeaderType.EVENT.ordinal());
                                            loginEvent.setOldDriverStatus("");
                                            loginEvent.setNewDriverStatus("LOG_IN");
                                            loginEvent.setVerifiedTime(0L);
                                            loginEvent.setClientData0(0);
                                            loginEvent.setClientData1(0);
                                            loginEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                                            loginEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                                            loginEvent.setEventType(EventType.LOG_IN_OUT.ordinal());
                                            loginEvent.setEventCode(1);
                                            loginEvent.setDriverLocationDesc("");
                                            loginEvent.setDrivenMiles(0.0);

                                            // The data check value is computed after every field
                                            // is set, as in createStatusChangeEvent, and the
                                            // sequence id is assigned after the diagnostic check.
                                            loginEvent.setDataCheckValue(Utils.CalculateDataCheckValue(loginEvent, driver));
                                            loginEvent.setExemption(Utils.getDriverExemption(driver));
                                            ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 2 Event : " + new Gson().toJson(loginEvent));
                                            EventBL.CheckDiagnosticForEvent(loginEvent, driver, null);
                                            loginEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                                            // The event is queued for transfer only if it was
                                            // stored.
                                            if (EventBL.AddEvent(loginEvent) > 0) {
                                                EventBL.AddEventToTransfer(loginEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                                            }

                                            // Old ECM link upgrade data is cleared and a firmware
                                            // upgrade schedule is added for now.
                                            ECMLinkUpgradeBL.CleanECMLinkUpgrade();
                                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal(), 0,
                                                    currentTimestamp,
                                                    0L, "", ""));
                                            // The DTC report schedule and stored DTC report are
                                            // removed on every login; the schedule is added back
                                            // only when the client has DTC codes equal to 1.
                                            ScheduleBL.DeleteDTCReportSchedule();
                                            DTCCodeBL.deleteDTCReport();

                                            if (MySingleton.getInstance().getHosAppClient().getDtcCodes() == 1) {
                                                Schedule scheduleDTCReport = new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), 0,
                                                        currentTimestamp,
                                                        0L, "", "");
                                                ScheduleBL.AddSchedule(scheduleDTCReport);
                                            }

                                            // The time is refreshed because the steps above take
                                            // time. Every existing app-version schedule is
                                            // removed, so exactly one is left, 86400 seconds (24
                                            // hours) from now.
                                            currentTimestamp = System.currentTimeMillis() / 1000;
                                            List<Schedule> scheduleUpdateAppVersionList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
                                            for (Schedule schedule : scheduleUpdateAppVersionList) {
                                                ScheduleBL.DeleteSchedule(schedule.getId());
                                            }
                                            Schedule scheduleUpdateAppVersion = new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0,
                                                    currentTimestamp + 86400,
                                                    0L, "", "");
                                            ScheduleBL.AddSchedule(scheduleUpdateAppVersion);

                                            // On VT7 configuration the ECM-connection reported
                                            // flag is reset to "0".
                                            if (Utils.isVT7Config())
                                                GPSService.setEcmConnectionReported("0");

                                            // Download template

                                            CustomDVIRTemplate dvirTemplate = CustomDVIRTemplateBL.GetTemplateByLastModifiedDateTime();
                                            publishProgress(new LoginProgress(
                                                    LoginStage.DOWNLOADING_CUSTOM_DVIR_TEMPLATES,
                                                    2,
                                                    1,
                                                    LoginStage.DOWNLOADING_CUSTOM_DVIR_TEMPLATES.ordinal()
                                            ));

                                            startTime = System.currentTimeMillis();
                                            ApolloLogger.getInstance().d(TAG, "Starting network operation: downloadCustomDVIRTemplates at " + startTime);
                                            // A template from the same client leads to a download
                                            // of changes since its last update; otherwise
                                            // templates, items and type/subtype rows are deleted
                                            // and everything is downloaded from 0.
                                            if (dvirTemplate != null && dvirTemplate.getHosClientId() == driver.getHosClientId()) {
                                                // Download and update templates
                                                if (driver.getHOSAccountId() > 0) {
                                                    CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), 0, driver.getHOSAccountId(), dvirTemplate.getLastUpdate(), 1);
                                                } else {
                                                    CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), driver.getHosClientId(), 0, dvirTemplate.getLastUpdate(), 1);
                                                }
                                            } else {
                                                //delete all local DVIR
                                                CustomDVIRTemplateBL.DeleteAll();
                                                CustomDVIRItemBL.DeleteAll();
                                                TemplateByTypeAndSubtypeBL.DeleteAll();
                                                //download all
                                                if (driver.getHOSAccountId() > 0) {
                                                    CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), 0, driver.getHOSAccountId(), 0L, 1);
                                                } else {
                                                    CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), driver.getHosClientId(), 0, 0L,1);
                                                }
                                            }
                                            endTime = System.currentTimeMillis();
                                            long duration1 = endTime - startTime;
                                            ApolloLogger.getInstance().d(TAG, "Completed network operation: downloadCustomDVIRTemplates in " + duration1 + "ms");

                                            publishProgress(new LoginProgress(
                                                    LoginStage.DOWNLOADING_CUSTOM_DVIR_TEMPLATES,
                                                    2,
                                                    2,
                                                    LoginStage.DOWNLOADING_CUSTOM_DVIR_TEMPLATES.ordinal()
                                            ));

                                            // Success is set only here and in the no-home-base
                                            // case below; every other path leaves the flag alone
                                            // and triggers the logout.
                                            loginTaskResponse.setSuccessful(true);

                                            message = "";

                                            // If the driver has an IGN on event with Driver ID equal 0, this needs to update.
                                            Event ignOnEvent = EventBL.GetLastIgnOnEvent(loginEvent.getMobileId());
                                            if (ignOnEvent != null && ignOnEvent.getHosDriverId() == 0) {
                                                ignOnEvent.setHosDriverId(loginEvent.getHosDriverId());
                                                EventBL.UpdateEvent(ignOnEvent);
                                                ApolloLogger.getInstance().d(getClass().getSimpleName(), "EventBL.AddEventToTransfer modified event: " + new Gson().toJson(ignOnEvent));
                                                EventBL.AddEventToTransfer(ignOnEvent, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                                                ApolloLogger.getInstance().d(getClass().getSimpleName(), "EventBL.AddEventToTransfer sent the above modified event");
                                            }

                                            publishProgress(new LoginProgress(
                                                    LoginStage.FINALIZING_LOGIN,
                                                    4,
                                                    3,
                                                    LoginStage.FINALIZING_LOGIN.ordinal()
                                            ));

                                        } else if (homeBases.size() > 0) {
                                            message = MyApplication.GetAppContext().getString(R.string.home_base_asigned_error);
                                        } else {
                                            // With no home bases at all (for example the empty
                                            // lists of DVIR configuration), login succeeds without
                                            // storing the driver or writing a login event.
                                            loginTaskResponse.setSuccessful(true);
                                            message = "";

                                        }
                                    } else {
                                        // reports not downloaded
                                        message = MyApplication.GetAppContext().getString(R.string.downloading_reports_error);
                                    }
                                } else {
                                    // shipments not downloaded
                                    message = MyApplication.GetAppContext().getString(R.string.downloading_shipments_error);
                                }
                            } else {
                                // assets not downloaded
                                message = MyApplication.GetAppContext().getString(R.string.downloading_assets_error);
                            }
                        } else {
                            message = MyApplication.GetAppContext().getString(R.string.downloading_codrivers_error);
                        }
                    } else {
                        // events not downloaded
                        message = MyApplication.GetAppContext().getString(R.string.downloading_events_error);
                    }
                } else {
                    // home bases not downloaded
                    message = MyApplication.GetAppContext().getString(R.string.downloading_home_bases_error);
                }

            }
            // Any path in the success branch that did not mark success logs the driver out on the
            // server; the driver is always built by this point.
            if (!loginTaskResponse.getSuccessful()) {
                WebServiceControl.Logout(driver.getHosDriverId(), MySingleton.getInstance().getMobileId());
            }
        }

        // Runs for every login outcome: the movement snapshot process is reset and speed checking
        // is re-enabled.
        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
        BluetoothService.canCheckSpeed = true;

        // Check if driver is in a driving-incompatible status after login and validate movement
        publishProgress(new LoginProgress(
                LoginStage.VALIDATING_DUTY_STATUS,
                2,
                1,
                LoginStage.VALIDATING_DUTY_STATUS.ordinal()
        ));

        // Runs after the driver and events are stored, so the last duty status it reads reflects
        // the downloaded data. On failed logins the check is skipped, and nothing is written.
        if (loginTaskResponse.getSuccessful()) {
            checkAndValidateDutyStatusAfterLogin(driver);
        }

        publishProgress(new LoginProgress(
                LoginStage.VALIDATING_DUTY_STATUS,
                2,
                2,
                LoginStage.VALIDATING_DUTY_STATUS.ordinal()
        ));

        // The driver is null when the login code was not a success code, and the message is
        // whichever text the paths above left.
        loginTaskResponse.setDriver(driver);
        loginTaskResponse.setMessage(message);
        return loginTaskResponse;
    }

    /**
     * Stage timing is cleared first; the delegate is called only when both the response and the
     * listener are non-null.
     */
    @Override
    public void onPostExecute(LoginTaskResponse response) {
        // Clear timing data
        clearStageTiming();
        if (response != null && listener != null)
            listener.onLoginContinue(response);
    }
}
