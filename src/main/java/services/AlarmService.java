/*
 * Runs a sticky Android service whose main-thread Handler reposts mRunnable every 15 seconds; each
 * run restarts sibling services, seeds the data-recording schedule and queues doJob and
 * checkStatus on a six-thread worker pool. doJob refreshes the driver, co-driver, location and
 * engine snapshot, applies pending data-version steps, then queues one handler per due Schedule
 * row by type, and each handler deletes, re-adds or acts on its row. Violation rows are drained
 * first into notifications and one combined broadcast. A static two-thread pool lets other
 * services run the synchronized idle/driving check, and a second Handler loop runs power checks
 * every checkInterval milliseconds.
 */
package services;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.malfunctions.PowerMalfunctionCoordinator;
import apollo.hos.malfunctions.PowerMalfunctionSetup;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DashboardBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.SpeedThresholdManager;
import bussinessLogic.TransferBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import com.mpcharlibdraw.Job.CheckStatus;
import com.mpcharlibdraw.Service.DataRequest;

import ecm.connection.ConnectionManager;
import ecm.connection.VeoSphereConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import modelClasses.Asset;
import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.exemption.ExemptionType;
import modelClasses.requests.CheckAppVersionRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.requests.SendAppLogDataRequest;
import modelClasses.requests.Version168UpdateRequest;
import modelClasses.requests.Version172UpdateRequest;
import modelClasses.requests.Version197UpdateRequest;
import modelClasses.requests.Version232UpdateRequest;
import modelClasses.requests.VersionUpdateRequest;
import modelClasses.responses.ELDLogResponse;

import utils.Core;
import utils.HandlerCompat;
import utils.MyApplication;
import utils.MySingleton;
import utils.ShipmentUtils;
import utils.StatusBroadcastUtils;
import utils.Utils;

/**
 * Instance fields hold a per-tick snapshot refreshed by doJob and read later by handlers on worker
 * threads, so a handler sees whatever the latest tick stored, not the values from when it was
 * queued. Static fields are shared with the static helpers and with callers outside this class,
 * and they keep their values across service instances for as long as the process lives.
 */
public class AlarmService extends Service {
    /**
     * Size of the worker pool built in onCreate. doJob, checkStatus, the per-tick checks and every
     * schedule handler queue on these six threads, so one slow handler delays the tasks waiting
     * behind it rather than running in parallel with them.
     */
    private static final int MAX_CONCURRENT_THREADS = 6;
    /**
     * Set true by startService and false by onDestroy and onTimeout. onStartCommand reads it
     * before calling startService, so only the first start after a stop starts the power-check
     * loop; later start commands leave both loops as they are.
     */
    private static boolean isRunning = false;
    private static final String TAG = "AlarmService";

    /**
     * Built lazily by initializeStaticExecutor and used only by
     * checkIdleAndRunningTimeFromBluetoothService. onDestroy shuts down only the instance pool, so
     * this pool and its non-daemon threads carry on across service instances.
     */
    private static ExecutorService staticExecutorService;
    private ExecutorService executorService;
    /**
     * DOUBLE_DIVIDER separates a violation title from its body and the possible-violation block
     * from the violation block; SINGLE_DIVIDER ends each violation subject line.
     */
    private final String DOUBLE_DIVIDER = "\n\n";
    private final String SINGLE_DIVIDER = "\n";
    /**
     * Reassigned from MySingleton at the start of every doJob, before the vehicle-profile check.
     * Runnables queued on the pools read this static field when they run, not when they were
     * queued.
     */
    static Driver driver;
    /**
     * Consulted only by moveLockedDriver when a co-driver is present. There it picks which of the
     * two drivers becomes the driving one; when it is null or matches neither driver id, no
     * driving transition is made.
     */
    public static Driver lockedDriver;
    /**
     * Count the throttled passes in checkIdleAndRunningTime. When a count reaches its limit, the
     * idle or movement baselines in MovementProcess are cleared and the count starts again at 0.
     */
    static int onDrivingCount, onDutyCount;
    /**
     * Epoch seconds. nowTimestamp is written by doJob and initSchedules and read by the static
     * checks and by queued handlers. checkStatusTimestamp limits checkStatus to one report a day,
     * and checkIdleRunningTimestamp limits the team-driving idle check to one pass per 15 seconds.
     */
    static long checkStatusTimestamp, nowTimestamp, checkIdleRunningTimestamp;

    /**
     * Filled in doJob only when a vehicle profile exists. The diagnostic and dashboard handlers
     * take the co-driver, mobile id, unidentified last duty, GPS fix, odometer and engine hours
     * from these fields instead of reading fresh values, so they use readings from the tick that
     * last refreshed them.
     */
    private Driver coDriver = null;
    private String mobileId = "";
    private Event unidentifiedLastDuty = null;
    private GPSLocation gpsLoc = null;
    private double lastOdometer = 0, lastEngineHours = 0;
    /**
     * Counts ticks while the floating view or a widget is active; doJob refreshes the remaining
     * times when it reaches 4 and resets it to 0.
     */
    private int timeToRefreshWidget = 0;
    /**
     * Main-thread Handler that carries both mRunnable and the power-check loop. startService nulls
     * it and executeJobUsingHandler builds a new one; startPeriodicChecks posts to it directly, so
     * it must run after startService, which is the order onStartCommand uses.
     */
    private Handler handler;
    /**
     * Passed to postDelayed, so it is in milliseconds, unlike the second-based timestamps used by
     * the schedules.
     */
    private long checkInterval = 60000; // Check every 60 seconds
    /**
     * Built at the end of onCreate, which the system runs before onStartCommand, so it is set by
     * the time startPeriodicChecks dereferences it.
     */
    private PowerMalfunctionCoordinator powerMalfunctionCoordinator;

    /**
     * setPackage limits the broadcast to receivers inside this app. The intent carries no extras;
     * the action alone signals that the engine-sync alert should be shown.
     */
    private void SendEngineSyncAlert() {
        Intent intent = new Intent();
        intent.setAction("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED");
        intent.setPackage(MyApplication.GetAppContext().getPackageName());
        MyApplication.GetAppContext().sendBroadcast(intent);
    }

    /**
     * The message is the combined text from getAnyViolationFromSchedules, passed under the
     * "message" extra of an app-local broadcast.
     */
    private void SendViolationAlert(String message) {
        Intent intent = new Intent();
        intent.setAction("VIOLATION_ACKNOWLEDGED");
        intent.putExtra("message", message);
        intent.setPackage(MyApplication.GetAppContext().getPackageName());
        MyApplication.GetAppContext().sendBroadcast(intent);
    }

    /**
     * Does nothing when the driver or its DriverAcum row is null. doJob queues it on the pool with
     * the static driver read when the task runs, so a later tick may already have replaced that
     * driver.
     */
    private void checkAdjustCycle(Driver driver) {
        if (driver != null) {
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum != null) {
                EventManagerUtil.checkAdjustCycle(driverAcum, driver);
            }
        }
    }

    /**
     * Decides, per pass, whether the vehicle should move to on duty and, only if not, whether it
     * should move to driving. A solo driver gets 40 on-duty and 24 driving passes before the
     * baselines reset, a team 10 and 6; a solo driver is checked on every call while a team is
     * checked at most once per 15 seconds. With a single call per 15-second tick, 40 passes span
     * about ten minutes; calls arriving through the Bluetooth path add passes and shorten that.
     */
    private static synchronized void checkIdleAndRunningTime() {
        // Calls moveToOnDuty and onDriving so this method should always be executed on a background thread
        try {
            ApolloLogger.getInstance().d(TAG, "In checkIdleAndRunningTime");
            MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();

            // Defensive null check to prevent NullPointerException
            if (movementProcess == null) {
                ApolloLogger.getInstance().e(TAG, "MovementProcess is null - cannot process movement data");
                return;
            }

            int countTryOnDuty, countTryDriving;
            if (MySingleton.getInstance().getCoDriver() == null) {
                countTryOnDuty = 10 * 4;  //40
            } else {
                countTryOnDuty = 10;
            }

            if (MySingleton.getInstance().getCoDriver() == null) {
                countTryDriving = 24;
            } else {
                countTryDriving = 6;
            }
            ApolloLogger.getInstance().d(TAG, "In checkIdleAndRunningTime counts countTryOnDuty: " + countTryOnDuty +
                    " countTryDriving: " + countTryDriving + " movementProcess: " + new Gson().toJson(movementProcess));

            // Sets the baseline on first use, and also when the clock has gone backwards (now
            // earlier than the stored value), so the difference tested next is never negative.
            if (checkIdleRunningTimestamp == 0 || nowTimestamp - checkIdleRunningTimestamp < 0) {
                checkIdleRunningTimestamp = nowTimestamp;
            }
            // With no co-driver the 15-second throttle is bypassed, so every call runs the checks.
            // This method is entered both from the worker pool each tick and from the static pool
            // via checkIdleAndRunningTimeFromBluetoothService. onDutyCount, onDrivingCount and
            // checkIdleRunningTimestamp are static and shared by both callers, so the method is
            // synchronized.
            if (nowTimestamp - checkIdleRunningTimestamp >= 15 || MySingleton.getInstance().getCoDriver() == null) {
                // When team driving, checks run at most every 15 seconds
                checkIdleRunningTimestamp = nowTimestamp;

                // On duty is evaluated first, and driving is evaluated only when that returns
                // null, so one pass can trigger at most one of the two transitions.
                EventInformation eventInformation = MovementSnapshotBL.shouldGoToOnDuty(movementProcess);

                if (eventInformation != null) {
                    ApolloLogger.getInstance().d(TAG, "In checkIdleAndRunningTime before call to moveToOnDutyWithTimestamp eventInformation: "
                            + new Gson().toJson(eventInformation));
                    // nowTimestamp is the static value written by the last doJob or initSchedules,
                    // so on the Bluetooth path it can be up to one tick old.
                    EventBL.moveToOnDutyWithTimestamp(eventInformation, nowTimestamp);
                } else {

                    ApolloLogger.getInstance().d(TAG, "In checkIdleAndRunningTime before call to shouldGoToDriving");
                    // With nobody logged in, the singleton flag is raised before the driving
                    // check, so it is already set if shouldGoToDriving leads to a transition.
                    if (MySingleton.getInstance().getActiveDriver() == null) {
                        ApolloLogger.getInstance().d(TAG, "MySingleton.getInstance().setFlagCreateOnDutyAutomatic is set to true for UID");
                        MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
                    }
                    eventInformation = MovementSnapshotBL.shouldGoToDriving(movementProcess);

                    if (eventInformation != null) {
                        ApolloLogger.getInstance().i(TAG, "Should go to on driving: true");
                        // moveLockedDriver chooses who, if anyone, is moved to driving: no driver,
                        // the solo driver, or the locked member of a team.
                        moveLockedDriver(eventInformation, nowTimestamp);
                    }
                }

                // Reset happens on the pass after the counter reaches the limit. Solo example: the
                // count climbs 0, 1, …, 39, 40, and the pass that finds 40 resets it, so the
                // window is 41 passes. Idle baselines are cleared only when a driver is logged in;
                // with no driver, only the count restarts.
                if (onDutyCount >= countTryOnDuty) {
                    ApolloLogger.getInstance().i(TAG, "onDutyCount >= countTryOnDuty");
                    // last count to move to on Duty reached, reset the idle tracking
                    if (MySingleton.getInstance().getActiveDriver() != null) {
                        movementProcess.setLastIdleKnownLocation(null);
                        movementProcess.setLastIdleOdometer(0);
                        movementProcess.setLastIdleEngineHours(0);
                    }
                    onDutyCount = 0;
                } else {
                    onDutyCount++;
                }
                // Unlike the idle reset, the movement baselines are cleared whether or not a
                // driver is logged in. Solo example: 24 increments, then the pass that finds 24
                // clears them.
                if (onDrivingCount >= countTryDriving) {
                    ApolloLogger.getInstance().i(TAG, "onDrivingCount >= countTryDriving");
                    // last count to move to driving reached, reset the movement tracking
                    movementProcess.setLastMovementKnownLocation(null);
                    movementProcess.setLastMovementOdometer(0);
                    movementProcess.setLastMovementEngineHours(0);
                    onDrivingCount = 0;
                } else {
                    onDrivingCount++;
                }

                ApolloLogger.getInstance().d(TAG, "In checkIdleAndRunningTime counts at the end countTryOnDuty: " + countTryOnDuty +
                        " countTryDriving: " + countTryDriving);
            }

        } catch (Exception ex) {
            // Errors are reported and logged but not rethrown, so a failing pass never kills the
            // pool thread or the Bluetooth caller.
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.checkIdleAndRunningTime: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Static wrapper method to allow BluetoothService to trigger idle/running time checks
     * on the static executor.
     */
    public static void checkIdleAndRunningTimeFromBluetoothService() {
        // Ensure static executor is initialized (defensive programming)
        if (staticExecutorService == null || staticExecutorService.isShutdown()) {
            // Recreates the pool when it was never built or has been shut down.
            // initializeStaticExecutor repeats the test under its lock, so callers racing here
            // still end up with a single pool.
            initializeStaticExecutor();
        }
        
        // Submit the static method to the executor for asynchronous execution
        staticExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a static-pool thread; because checkIdleAndRunningTime is static
                // synchronized, it waits for any pass already running from the worker pool.
                checkIdleAndRunningTime();
            }
        });
    }

    /**
     * Sends one status report a day through CheckStatus, carrying driver, client, account, home
     * base, app version, ECM and GPS state and the last location. Any exception is swallowed
     * without logging, and the next tick tries again.
     */
    private void checkStatus() {
        try {
            // A stored time in the future counts as a backward clock. startService stores now plus
            // one day, so the first call resets it to now; the equality test below then passes and
            // the report goes out right away.
            if (checkStatusTimestamp == 0 || nowTimestamp - checkStatusTimestamp < 0) {
                checkStatusTimestamp = nowTimestamp;
            }
            // 60 * 60 * 24 = 86400 seconds. Example: sent at 1,000,000, the next report goes out
            // on the first pass at or after 1,086,400.
            if (checkStatusTimestamp == nowTimestamp || nowTimestamp - checkStatusTimestamp >= 60 * 60 * 24) {//1day
                checkStatusTimestamp = nowTimestamp;
                DataRequest dataRequest = new DataRequest();
                // Each field falls back to 0 or empty text when there is no driver, home base or
                // GPS fix, so the report is still sent when nobody is logged in.
                dataRequest.setDriverId(driver != null ? driver.getHosDriverId() : 0);
                dataRequest.setHosClientId(driver != null ? driver.getHosClientId() : 0);
                dataRequest.setAccountId(driver != null ? driver.getHOSAccountId().intValue() : 0);
                dataRequest.setHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
                dataRequest.setVersion(Utils.GetVersionCode());
                dataRequest.setAction(1);
                dataRequest.setIsECMConnected(ConnectionManager.getInstance().isDeviceConnected() ? 1 : 0);
                dataRequest.setIsGPSEnabled(Utils.IsGPSProviderEnabled() ? 1 : 0);
                GPSLocation gpsLocation = GPSService.getGpsLocation();
                dataRequest.setCity(gpsLocation != null ? gpsLocation.getCity() : "");
                dataRequest.setState(gpsLocation != null ? gpsLocation.getState() : "");
                dataRequest.setLatitude(gpsLocation != null ? gpsLocation.getLatitude() : 0);
                dataRequest.setLongitude(gpsLocation != null ? gpsLocation.getLongitude() : 0);
                dataRequest.setTimestamp(nowTimestamp);
                dataRequest.setDriverLocationDesc(gpsLocation != null ? gpsLocation.getGeoLocationDescription() : "");
                dataRequest.setPackageName(MyApplication.GetAppContext().getPackageName());
                CheckStatus checkStatus = new CheckStatus(MyApplication.GetAppContext());
                checkStatus.CheckDriverStatus(dataRequest);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes the due row and then every other row of the same type, so duplicate boot-check
     * schedules are cleared in one pass. It does no other work.
     */
    private void doCheckEldBootSchedule(Schedule schedule) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal());
            for (Schedule schedule1 : schedules) {
                ScheduleBL.DeleteSchedule(schedule1.getId());
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doCheckEldBootSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Re-adds itself 900 seconds (15 minutes) ahead before the DTC steps run, so an exception in
     * those steps still leaves the next run queued.
     */
    private void doDTCReportSchedule(Schedule schedule, long nowTimestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), schedule.getHOSDriverId(), nowTimestamp + (60 * 15), 0, "", ""));
            DTCCodeBL.checkDTCImages();
            ConnectionManager.getInstance().getDTCCodes();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doDTCReportSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Only rows for the current driver or co-driver are re-added, 1200 seconds ahead; rows for
     * anyone else are deleted and stop recurring. For a driver in D or ON, it projects totals to
     * now and queues a Dashboard transfer.
     */
    private void doDashboardSchedule(Schedule schedule, long nowTimestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            Driver eldDriver = null;
            if ((driver != null && driver.getHosDriverId() == schedule.getHOSDriverId())
                    || (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId())) {

                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DASHBOARD.ordinal(), schedule.getHOSDriverId(), nowTimestamp + (60 * 20), 0, "", ""));
                if (driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()) {
                    eldDriver = driver;
                } else if (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId()) {
                    eldDriver = coDriver;
                }
                if (eldDriver != null) {
                    Event lastStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(eldDriver.getHosDriverId());
                    String newStatus = EventBL.GetNewDutyStatus(lastStatus);
                    if (newStatus.equals("D") || newStatus.equals("ON")) {
                        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(eldDriver.getHosDriverId());
                        if (driverAcum != null) {
                            // Hours since the last duty change. Example: last change at 10,000,
                            // now 15,400, so the gap is 5400 / 3600 = 1.5 hours, which is added to
                            // the on-shift and on-cycle totals.
                            double totalTimeDiff = ((double) (nowTimestamp - lastStatus.getTimestamp())) / 3600;
                            double shiftAcum = driverAcum.getDrvShiftAcum();
                            double onShiftAcum = driverAcum.getOnShiftAcum() + totalTimeDiff;
                            double onCycleAcum = driverAcum.getOnCycleAcum() + totalTimeDiff;
                            long shiftLastBreak = driverAcum.getLastBreakTimestamp();
                            // "City, State" from the tick's GPS snapshot, or empty when there was
                            // no fix.
                            String location = gpsLoc != null ? gpsLoc.getCity() + ", " + gpsLoc.getState() : "";
                            // Drive time grows only while driving. The next break is taken as the
                            // last break plus the ruleset's break hours times 3600; with 8 break
                            // hours, 28,800 seconds are added.
                            if (newStatus.equals("D")) {
                                shiftAcum = shiftAcum + totalTimeDiff;
                                int breakHours = EventManagerUtil.GetShiftBreakHoursAmount(eldDriver.getRuleSet());
                                shiftLastBreak = driverAcum.getLastBreakTimestamp() + (breakHours * 3600);
                            }
                            Dashboard dashboard = new Dashboard(eldDriver.getHosDriverId(), onShiftAcum, shiftAcum, onCycleAcum, shiftLastBreak,
                                    newStatus, nowTimestamp, location, eldDriver);
                            DashboardBL.AddDashboardToTransfer(dashboard);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doDashboardSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Checks storage each run. Low space logs a data-recording malfunction unless one is already
     * active, and restored space clears an active one.
     */
    private void doDataRecordingMalfunctionSchedule(Schedule schedule, long nowTimestamp) {
        try {
            ApolloLogger.getInstance().d(TAG, "In doDataRecordingMalfunctionSchedule");

            // Deletes every row of this type plus the due one, then adds one row 600 seconds
            // ahead, so a single pending check remains after each run whatever duplicates existed.
            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());
            for (Schedule schedule1 : schedules) {
                ScheduleBL.DeleteSchedule(schedule1.getId());
            }
            ScheduleBL.DeleteSchedule(schedule.getId());
            // timestamp to check for malfunction
            long requiredDataMalfunctionRecordingTime = 60 * 10;
            ApolloLogger.getInstance().d(TAG, "requiredDataMalfunctionRecordingTime: " + requiredDataMalfunctionRecordingTime +
                    " which is " + new Date(requiredDataMalfunctionRecordingTime * 1000));
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0,
                    nowTimestamp + requiredDataMalfunctionRecordingTime, 0, "", ""));

            String mobileId = MySingleton.getInstance().getMobileId();
            // Threshold 1024 × 500 = 512,000, compared with StorageAvailable2 for logging and with
            // StorageAvailable for clearing.
            long requiredStorage = 1024L * 500L;
            ApolloLogger.getInstance().d(TAG, "Available storage: " + Utils.StorageAvailable() + " storage2: "
                    + Utils.StorageAvailable2(getApplicationContext()) + " requiredStorage: " + requiredStorage);
            // Logging needs StorageAvailable2 at or below the threshold. Clearing needs
            // StorageAvailable strictly above it. When neither holds, nothing is recorded this
            // run.
            if (Utils.StorageAvailable2(getApplicationContext()) <= requiredStorage) {
                String strMobileId = MySingleton.getInstance().getMobileId();

                String code = "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'";
                Event lastMalFunction = EventBL.GetLastMalFunctionDiagnostic(strMobileId, code);

                ApolloLogger.getInstance().d(TAG, "Triggering Data Recording Malfunction as storage available is less than the threshold" +
                        " lastMalFunction:" + new Gson().toJson(lastMalFunction));

                // A new malfunction is logged only when none exists or the last one was cleared,
                // so repeated low-storage runs do not record it twice.
                if (lastMalFunction == null || lastMalFunction.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode()) {
                    // These locals shadow the snapshot fields, so this handler reads the driver
                    // and co-driver fresh from the singleton; mobileId above likewise shadows the
                    // field.
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();

                    final double odometer = Utils.GetLastReadOdometer();
                    final double hours = Utils.GetElapsedEngineHours();

                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    // Client id comes from the driver, else from the app's HOS client, else 0, so
                    // an event can be recorded with nobody logged in.
                    int driverClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(driverClientId);
                    event.setTimestamp(nowTimestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometer);
                    event.setElapsedEngineHours(hours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(EventCode.MALFUNCTION_LOGGED.getCode());
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode(Core.MalfunctionCode.DATA_RECORDING.getCode());

                    // The check value is computed before CheckDiagnosticForEvent and the sequence
                    // id are applied, so anything those later steps change on the event is set
                    // after the check value is computed.
                    String dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
                    event.setDataCheckValue(dataCheckValue);
                    event.setExemption(Utils.getDriverExemption(driver));
                    ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 5 Event : " + new Gson().toJson(event));
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    // Only a positive row id queues the event for upload, so a failed insert is
                    // not transferred.
                    long id = EventBL.AddEvent(event);
                    if (id > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                    ApolloLogger.getInstance().d(TAG, "Data recording Malfunction created event: "  + new Gson().toJson(event));
                    // The malfunction state is broadcast as true after logging; the clearing
                    // branch broadcasts false before it builds its event.
                    StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataRecordingComplianceMalfunction", true);
                }
            } else if (Utils.StorageAvailable() > requiredStorage) { // if buffer space became available
                ApolloLogger.getInstance().d(TAG, "Checking for Data Recording Malfunction " +
                        "at next iteration: " + requiredDataMalfunctionRecordingTime);
                String strMobileId = MySingleton.getInstance().getMobileId();
                String code = "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'";
                Event lastMalFunction = EventBL.GetLastMalFunctionDiagnostic(strMobileId, code);
                // Clearing is recorded only when the last entry for this code is a logged
                // malfunction, so a free-space run with nothing active writes no event.
                if (lastMalFunction != null && lastMalFunction.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();

                    final double odometer = Utils.GetLastReadOdometer();
                    final double hours = Utils.GetElapsedEngineHours();

                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int driverClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;
                    StatusBroadcastUtils.INSTANCE.sendMalfunctionBroadcast("dataRecordingComplianceMalfunction", false);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(driverClientId);
                    event.setTimestamp(nowTimestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometer);
                    event.setElapsedEngineHours(hours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(EventCode.MALFUNCTION_CLEARED.getCode());
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("R");

                    String dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
                    event.setDataCheckValue(dataCheckValue);
                    event.setExemption(Utils.getDriverExemption(driver));
                    ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 6 Event : " + new Gson().toJson(event));
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    long id = EventBL.AddEvent(event);
                    if (id > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e("AlarmService", "Exception", ex);
        }
    }

    /**
     * When engine synchronization is compliant, it resets the acknowledged flag and returns, so a
     * later non-compliance alerts again. Otherwise it alerts once, until acknowledged, and only
     * for a driver on a Canadian ruleset.
     */
    private void doEngineSyncNotificationSchedule() {
        try {
            if (Utils.isEngineSynchronizationCompliance()) {
                Utils.resetEngineSyncNotificationAcknowledged();
                return;
            }

            boolean showAlert = false;

            if ((driver != null) && Utils.isCanada(driver.getRuleSet())) {
                showAlert = true;
            }

            boolean wereEngineSyncsNotified = Utils.hasEngineSyncNotificationAcknowledged();

            if ((showAlert == true) && (wereEngineSyncsNotified == false)) {
                SendEngineSyncAlert();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doEngineSyncNotificationSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * synchronized on the service instance, so two intermediate-log rows dispatched in the same
     * tick run one after another. The due row is deleted first. When it belongs to the driver or
     * co-driver, that person becomes eldDriver and the other eldCoDriver. Otherwise a row with
     * driver id 0 is handled only when nobody is logged in; any other unmatched row is just
     * removed.
     */
    private synchronized void doIntermediateLogSchedule(Schedule schedule, Date now, long nowTimestamp) {
        try {
            ApolloLogger.getInstance().d(TAG, "In doIntermediateLogSchedule schedule: " + new Gson().toJson(schedule) +
                    " date: " + new Gson().toJson(now) + " timestamp: " + nowTimestamp);

            ScheduleBL.DeleteSchedule(schedule.getId());
            Driver eldDriver = null;
            Driver eldCoDriver = null;
            if ((driver != null && driver.getHosDriverId() == schedule.getHOSDriverId())
                    || (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId())) {
                if (driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()) {
                    eldDriver = driver;
                    eldCoDriver = coDriver;
                } else if (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId()) {
                    eldCoDriver = driver;
                    eldDriver = coDriver;
                }
            } else {
                // With nobody logged in and the vehicle above the driving speed threshold, a new
                // intermediate log is scheduled 3600 seconds ahead and an unidentified
                // intermediate event is recorded; below the threshold, the row is simply gone.
                if (driver == null && coDriver == null) {
                    if (schedule.getHOSDriverId() == 0) {
                        ApolloLogger.getInstance().d(TAG, "Trying to set INT/MOV log schedule. Performing mandatory checks 2.");
                        ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();
                        if ((schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) && (lastSpeed != null) && SpeedThresholdManager.shouldTransitionToDriving(lastSpeed.getValue(), false)) {

                            Schedule item = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), schedule.getHOSDriverId(), nowTimestamp + (1 * 60 * 60), nowTimestamp, "", "");

                            ScheduleBL.AddSchedule(item);
                            ApolloLogger.getInstance().d(TAG, "Adding a schedule for INT log now 2: item: " + new Gson().toJson(item));

                            Event event = EventBL.buildIntermediateLogEvent(null, null, nowTimestamp);

                            if (event != null) {
                                long eventId = EventBL.AddEvent(event);

                                if (eventId > 0) {
                                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                                }
                            }
                        }
                    }
                }
                return;
            }

            ApolloLogger.getInstance().d(TAG, "Trying to set INT/MOV log schedule. Performing mandatory checks 1.");
            ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();
            // The next intermediate log is scheduled an hour ahead only while the last ECM speed
            // is above the driving threshold; otherwise no INT row is re-added in this branch.
            if ((schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) && (lastSpeed != null) && SpeedThresholdManager.shouldTransitionToDriving(lastSpeed.getValue(), false)) {
                Schedule item = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), schedule.getHOSDriverId(), nowTimestamp + 3600, nowTimestamp, "", "");
                ScheduleBL.AddSchedule(item);

                ApolloLogger.getInstance().d(TAG, "Adding a schedule for INT log now 1: item: " + new Gson().toJson(item));

                if (Utils.isBluetoothConfig()) {
                    if (ConnectionManager.getInstance().isDeviceConnected()) {
                        if (eldDriver != null) {
                            ELD eld = MySingleton.getInstance().getEld();

                            if ((eld != null) && (eld.getDeviceName().length() > 0)) {
                                Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(eld.getDeviceName());
                                if (deviceType != Core.BTDeviceType.UNKNOWN) {
                                    // The ECM connection is reported once. The saved key stops
                                    // later ticks from repeating the update until the key is
                                    // changed elsewhere.
                                    if (!"1".equals(Utils.GetValue("ECM_CONNECTION_REPORTED"))) {
                                        Utils.SaveKey("ECM_CONNECTION_REPORTED", "1");

                                        EldBL.updateEldConnection(eldDriver.getHosDriverId(), eldDriver.getHosClientId(), eld.getDeviceAddress(), deviceType.name(), "MOV");
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (schedule.getType() == Core.ScheduleType.END_OF_DAY.ordinal()) {
                // Next local midnight in the driver's zone. Example: now is 15:30 on day X, so the
                // row is due at 00:00:00 on day X+1. The milliseconds are left in the calendar,
                // but the division by 1000 drops them.
                if (eldDriver != null) {
                    TimeZone tzone = TimeZone.getTimeZone(eldDriver.TimeZone());
                    GregorianCalendar c = new GregorianCalendar(tzone);
                    c.setTime(now);
                    c.set(GregorianCalendar.HOUR_OF_DAY, 0);
                    c.set(GregorianCalendar.MINUTE, 0);
                    c.set(GregorianCalendar.SECOND, 0);
                    c.add(GregorianCalendar.DATE, 1);
                    schedule = new Schedule(Core.ScheduleType.END_OF_DAY.ordinal(), eldDriver.getHosDriverId(), c.getTimeInMillis() / 1000, 0, "", "");
                    ScheduleBL.AddSchedule(schedule);
                }

            }

            // The duty status comes from the static active driver, even when eldDriver is the
            // co-driver.
            Event currentDutyStatus = null;
            String dutyStatus = "";
            if (driver != null) {
                currentDutyStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());

                dutyStatus = EventBL.GetNewDutyStatus(currentDutyStatus);
            }
            Event eventTeam = null;
            // Check if movement event may be needed
            Event event = null;
            // An intermediate event is built only for automatically recorded driving with the ECM
            // connected; manually entered driving records none here.
            if (currentDutyStatus != null && dutyStatus != null
                    && dutyStatus.equals("D") && currentDutyStatus.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal()) {
                if ((ECMDataManager.getInstance() != null) && (ECMDataManager.getInstance().isECMConnected())) {
                    event = EventBL.buildIntermediateLogEvent(eldDriver, eldCoDriver, nowTimestamp);
                }
            }else if(dutyStatus != null && dutyStatus.equalsIgnoreCase("PU")) {
                // In Personal Use the intermediate log is rescheduled one hour ahead and logged with reduced accuracy
                List<Schedule> intermediateLogSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                if (intermediateLogSchedules != null && !intermediateLogSchedules.isEmpty()) {
                    for (Schedule intermediateLogSchedule : intermediateLogSchedules) {
                        ScheduleBL.DeleteSchedule(intermediateLogSchedule.getId());
                    }
                }
                ScheduleBL.AddSchedule(new Schedule(
                        Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                        schedule.getHOSDriverId(),
                        nowTimestamp + (3600),
                        nowTimestamp,
                        "",
                        ""
                ));
                ApolloLogger.getInstance().i(TAG, "One hour elapsed in Personal Use; re-scheduling intermediate log with reduced location accuracy", "PU_INTERMEDIATE_TRACKER");
                event = EventBL.buildIntermediateLogEvent(eldDriver, eldCoDriver, nowTimestamp);
                if (event != null) {
                    ApolloLogger.getInstance().i(TAG, "Event code updated to indicate intermediate reduced logging", "PU_INTERMEDIATE_TRACKER");
                    event.setEventCode(EventCode.INTERMEDIATE_REDUCED.getCode());
                }
            }

            // dutyStatus here is empty or a status string, never null, so the PU comparison is
            // reached only after a successful insert.
            if (event != null) {
                long eventId = EventBL.AddEvent(event);

                if (eventId > 0) {
                    if (dutyStatus.equals("PU")) {
                        ApolloLogger.getInstance().i(TAG, "Initiating transfer of intermediate log events", "PU_INTERMEDIATE_TRACKER");
                    }
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }

            // For Canadian team driving, a second intermediate event is recorded with the roles
            // swapped, under the same automatic-driving and ECM conditions as the first.
            if ((eldCoDriver != null) && (Utils.isRuleSetCanada())) {
                if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {

                    if (currentDutyStatus != null && dutyStatus != null
                            && dutyStatus.equals("D") && currentDutyStatus.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal()) {
                        if ((ECMDataManager.getInstance() != null) && (ECMDataManager.getInstance().isECMConnected())) {
                            eventTeam = EventBL.buildIntermediateLogEvent(eldCoDriver, eldDriver, nowTimestamp);
                        }
                    }
                    if (eventTeam != null) {
                        long eventId = EventBL.AddEvent(eventTeam);

                        if (eventId > 0) {
                            EventBL.AddEventToTransfer(eventTeam, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }
                }

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doIntermediateLogSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * One tick of work on a worker thread. Without a vehicle profile, only the static driver is
     * refreshed. Otherwise it snapshots the shared state, checks the clock against trusted time,
     * runs the data-version steps inline, queues the idle, cycle and yard-move checks, and then
     * dispatches due schedules. Queued handlers read the static nowTimestamp when they run, so a
     * later tick may have advanced it.
     */
    private void doJob() {
        try {
            ApolloLogger.getInstance().d(TAG, "Inside doJob");
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            driver = MySingleton.getInstance().getActiveDriver();

            if (vehicleProfile != null) {
                Date now = Calendar.getInstance().getTime();
                nowTimestamp = now.getTime() / 1000;

                coDriver = MySingleton.getInstance().getCoDriver();
                mobileId = MySingleton.getInstance().getMobileId();
                unidentifiedLastDuty = EventBL.GetLastDutyStatusChange(0);
                gpsLoc = Utils.GetGPSLocation();
                lastOdometer = Utils.GetLastReadOdometer();
                lastEngineHours = Utils.GetElapsedEngineHours();

                // Trusted time may be unavailable; when it is present, both trusted and system
                // times are passed in whole seconds to the timing-malfunction check.
                if (MyApplication.getTrustedTimeClient() != null) {
                    Long trustedMillis = MyApplication.getTrustedTimeClient().computeCurrentUnixEpochMillis();

                    if (trustedMillis != null) {
                        long referenceMilliseconds = trustedMillis.longValue();
                        long currentSystemTimeSeconds = System.currentTimeMillis() / 1000;
                        EventBL.checkTimingMalfunction(referenceMilliseconds/1000, currentSystemTimeSeconds);
                    }
                }

                int widgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();

                if (FloatingSmallViewService.isRunning() || widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // The counter runs 0 to 4, so remaining times refresh on every fifth
                    // qualifying tick, about once every 75 seconds at the 15-second tick rate.
                    if (timeToRefreshWidget == 4) {
                        timeToRefreshWidget = 0;

                        // UpdateRemainingTimes should be called
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                CurrentStatusManager.UpdateRemainingTimes();
                            }
                        });
                    } else {
                        timeToRefreshWidget++;
                    }
                }

                // Runs on this thread before any task is queued, so version steps finish before
                // this tick's schedules are read.
                updateDataVersion();

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkAdjustCycle(driver);
                    }
                });

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkIdleAndRunningTime();

                        // Below Android O, local notifications are checked here after the idle
                        // pass; from O on, this path skips them.
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && (driver != null)) {
                            if (DriverBL.canCheckNotification()) {
                                LocalNotificationManager.getInstance().checkNotifications();
                            }
                        }
                    }
                });

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        validateDriverInYM();
                    }
                });

                // Due rows are those timed before now; rows of types with no branch below stay in
                // the table untouched.
                List<Schedule> schedules = ScheduleBL.GetSchedulesBeforeATime(nowTimestamp);

                // This runs synchronously before the dispatch loop. It deletes every VIOLATION and
                // POSSIBLE_VIOLATION schedule in the list and adds their notifications, so the
                // dispatch loop below skips those two types.
                this.tryToShowAnyViolationFromSchedules(schedules, nowTimestamp);
                // The filtered lists hold the very same instances as schedules, so removeAll finds
                // them whether or not Schedule overrides equals.
                List<Schedule> remainingSchedules = new ArrayList<>(schedules);
                remainingSchedules.removeAll(filterSchedulesByType(schedules, Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()));
                remainingSchedules.removeAll(filterSchedulesByType(schedules, Core.ScheduleType.VIOLATION.ordinal()));

                for (final Schedule schedule : remainingSchedules) {

                    ApolloLogger.getInstance().d(TAG, "Schedule found: " + new Gson().toJson(schedule));

                    if (schedule.getType() == Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doPossibleViolation(schedule, nowTimestamp);
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {
                        // The lambda captures the local now but reads the static nowTimestamp when
                        // it runs.
                        executorService.execute(
                                () -> doIntermediateLogSchedule(schedule, now, nowTimestamp)
                        );

                        continue;

                    }

                    if (schedule.getType() == Core.ScheduleType.DASHBOARD.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doDashboardSchedule(schedule, nowTimestamp);
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.VIOLATION.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doViolationSchedule(schedule, nowTimestamp);
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doUnidentifiedDrivingRecordsDiagnosticSchedule(schedule, now, nowTimestamp);
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.UPGRADE_FIRMWARE.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doUpgradeFirmwareSchedule(schedule, nowTimestamp);
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.DTC_REPORT.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doDTCReportSchedule(schedule, nowTimestamp);
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.UPDATE_DATE.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doUpdateDateSchedule(schedule, nowTimestamp);
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doDataRecordingMalfunctionSchedule(schedule, nowTimestamp);
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.NOTIFICATION_ENGINE_SYNC.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doEngineSyncNotificationSchedule();
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.UPDATE_APP_VERSION.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doUpdateAppVersionSchedule(schedule, nowTimestamp);
                            }
                        });

                        continue;
                    }
                    if (schedule.getType() == Core.ScheduleType.SEND_LOG_APP_DATA.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doSendLogAppDataSchedule(schedule, nowTimestamp);
                            }
                        });

                        continue;
                    }
                    if (schedule.getType() == Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doCheckEldBootSchedule(schedule);
                            }
                        });

                        continue;
                    }

                    if (schedule.getType() == Core.ScheduleType.VALIDATE_DUTY_STATUS.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The row is deleted only after validation returns; if validation
                                // throws, the delete is skipped and the row is dispatched again on
                                // a later tick.
                                EventBL.executeScheduledDutyStatusValidation(schedule);
                                ScheduleBL.DeleteSchedule(schedule.getId());
                            }
                        });

                        continue;
                    }

                    // Last branch, so no continue is needed.
                    if (schedule.getType() == Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal()) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                doPositioningMalfunctionSchedule(schedule, nowTimestamp);
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doJob: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Skips when the last positioning entry is timed at or after now. A positioning problem logs a
     * malfunction unless one is already active; with no problem, an active one is cleared and the
     * row deleted. In the other outcomes the row is kept. Odometer and engine hours come from the
     * tick snapshot.
     */
    private void doPositioningMalfunctionSchedule(Schedule schedule, long nowTimestamp) {
        try {
            boolean positioningMalfunction = EventBL.IsPositioningMalfunction(mobileId);
            String code = "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'";
            Event lastMalfunction = EventBL.GetLastMalFunctionDiagnostic(mobileId, code);

            if (lastMalfunction != null && lastMalfunction.getTimestamp() >= nowTimestamp) {
                return;
            }

            if (positioningMalfunction) {
                if (lastMalfunction == null || lastMalfunction.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode()) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int driverClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(driverClientId);
                    event.setTimestamp(nowTimestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(EventCode.MALFUNCTION_LOGGED.getCode());
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("L");

                    String dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
                    event.setDataCheckValue(dataCheckValue);
                    event.setExemption(Utils.getDriverExemption(driver));
                    ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 11 Event : " + new Gson().toJson(event));
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    long id = EventBL.AddEvent(event);
                    if (id > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
            } else {
                if (lastMalfunction != null && lastMalfunction.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode()) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int driverClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(driverClientId);
                    event.setTimestamp(nowTimestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(EventCode.MALFUNCTION_CLEARED.getCode());
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("L");

                    String dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
                    event.setDataCheckValue(dataCheckValue);
                    event.setExemption(Utils.getDriverExemption(driver));
                    ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 12 Event : " + new Gson().toJson(event));
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    long id = EventBL.AddEvent(event);
                    if (id > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                    ScheduleBL.DeleteSchedule(schedule.getId());
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doPositioningMalfunctionSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * The row is deleted first. For the current driver or co-driver, a notification is stored, and
     * a system alert is also shown when the row is at most 300 seconds late. Example: occurrence
     * 1000 and now 1250 give a gap of 250, so the alert shows; at now 1400 the gap is 400, so only
     * the notification is stored. Rows for other drivers are dropped.
     */
    private void doPossibleViolation(Schedule schedule, long nowTimestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            if ((driver != null && driver.getHosDriverId() == schedule.getHOSDriverId())
                    || (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId())) {

                Notification notification = new Notification(schedule.getHOSDriverId(), nowTimestamp, schedule.getSubject(), schedule.getBody());
                NotificationBL.AddNotification(notification);

                long timeDiff = nowTimestamp - schedule.getOccurrenceTime();
                int FIVE_MINUTES = 60 * 5;
                if (timeDiff <= FIVE_MINUTES) {
                    Utils.ShowSystemAlert(schedule.getSubject(), schedule.getBody(), 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doPossibleViolation: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Deletes this row and every duplicate, then uses the ELDLogResponse JSON in the body to plan
     * the next upload and to choose the files. The files are read whole into memory,
     * Base64-encoded and queued as one SEND_APP_LOG_DATA transfer, but only when no such transfer
     * is pending and at least one file was found.
     */
    private void doSendLogAppDataSchedule(Schedule schedule, long nowTimestamp) {
        try {
            List<File> listFile = new ArrayList<>();
            ScheduleBL.DeleteSchedule(schedule.getId());
            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal());
            for (Schedule schedule1 : schedules) {
                ScheduleBL.DeleteSchedule(schedule1.getId());
            }
            if ((schedule.getBody() != null) && (schedule.getBody().length() > 0)) {
                ELDLogResponse eldLog = new Gson().fromJson(schedule.getBody(), ELDLogResponse.class);
                if (eldLog != null) {
                    // The interval defaults to 600 seconds unless the body gives a positive one.
                    // Example: getOccurrenceTime 10,000 and interval 600 give a next time of
                    // 10,600; with an end timestamp of 10,500, logging is switched off and the ECM
                    // log file deleted.
                    long timeInterval = 60 * 10;

                    if (eldLog.getOccurrenceTime() > 0) {
                        timeInterval = eldLog.getOccurrenceTime();
                    }
                    long occurenceTime = schedule.getOccurrenceTime() + timeInterval;
                    ELD eld = MySingleton.getInstance().getEld();
                    // Rescheduling also needs the ELD's logging flag to be 1; otherwise the flag
                    // is saved as 0, which ends the cycle.
                    if (occurenceTime <= eldLog.getEndTimestamp() && eld.getLogEcmData() == 1) {
                        schedule = new Schedule(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal(), 0, occurenceTime, nowTimestamp, "", schedule.getBody());
                        ScheduleBL.AddSchedule(schedule);
                    } else {
                        eld.setLogEcmData(0);
                        EldBL.AddEld(eld);
                        Utils.DeleteECMLogFile();
                    }
                    listFile = Utils.ReadFilesToSend(eldLog.getTypeFile());
                }
            }
            List<Transfer> transfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.SEND_APP_LOG_DATA.ordinal());
            if ((transfers != null && transfers.size() == 0) && ((listFile != null) && (listFile.size() > 0))) {
                List<FilesRequest> lstAttachments = new ArrayList<>();
                for (File file : listFile) {
                    FilesRequest filesRequest = new FilesRequest();
                    byte[] data = new byte[(int) file.length()];
                    FileInputStream fileInputStream = new FileInputStream(file);
                    fileInputStream.read(data);
                    fileInputStream.close();

                    filesRequest.setDataFile(Base64.encodeToString(data, Base64.DEFAULT));
                    filesRequest.setFileName(file.getName());
                    lstAttachments.add(filesRequest);
                }
                SendAppLogDataRequest sendAppLogDataRequest = new SendAppLogDataRequest();
                sendAppLogDataRequest.setFiles(lstAttachments);
                Gson gson = new Gson();
                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(sendAppLogDataRequest));
                transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
                transfer.setMotive(Core.TransferMotive.SEND_APP_LOG_DATA.ordinal());
                TransferBL.AddTransferToTransfer(transfer);

                Utils.DeleteTempLogFile();
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doSendLogAppDataSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Skips when the last entry for this diagnostic is timed at or after now. An active diagnostic
     * is cleared, and the row deleted, when unidentified driving over the lookback window is at
     * most 0.25 hours. With none active, it is logged when unidentified driving in the last 24
     * hours exceeds 0.5 hours.
     */
    private void doUnidentifiedDrivingRecordsDiagnosticSchedule(Schedule schedule, Date now, long nowTimestamp) {
        try {
            String code = "'" + Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode() + "'";
            Event lastMalFunction = EventBL.GetLastMalFunctionDiagnostic(mobileId, code);

            if (lastMalFunction != null && lastMalFunction.getTimestamp() >= nowTimestamp) {
                return;
            }

            if (lastMalFunction != null && lastMalFunction.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) {
                // The window starts at midnight in the device's default zone, 7 days back for USA
                // and 14 days otherwise. Example: today at 09:00 for USA gives a start at 00:00
                // seven days earlier. Without a driver, the last known jurisdiction is used, or
                // code 1 when none is known.
                GregorianCalendar startDate = new GregorianCalendar();
                startDate.setTime(now);
                startDate.set(Calendar.HOUR_OF_DAY, 0);
                startDate.set(Calendar.MINUTE, 0);
                startDate.set(Calendar.SECOND, 0);
                startDate.set(Calendar.MILLISECOND, 0);
                // Should be 14 days if jurisdiction is not USA
                Driver tempDriver = driver;
                int jurCode;

                if (tempDriver == null) {
                    Core.JurisdictionCoordinates lastJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                    jurCode = lastJurisdiction != null ? lastJurisdiction.getCode() : 1;
                } else {
                    jurCode = tempDriver.getJurisdictionCode();
                }

                if (jurCode == Core.JurisdictionCode.USA.getCode().intValue()) {
                    startDate.add(Calendar.DATE, -7);
                } else {
                    startDate.add(Calendar.DATE, -14);
                }

                // If the driving time over the period is at most 15 minutes, the diagnostic is cleared
                double totalHours = EventBL.CalculateDrivingTime(0, mobileId, startDate.getTimeInMillis() / 1000, now.getTime() / 1000);

                // Example: 0.2 hours of unidentified driving clears the diagnostic; 0.3 hours
                // keeps it active and keeps the row.
                if (totalHours <= 0.25) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int driverClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("unidentifiedDrivingRecordsDataDiagnostic", true);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(driverClientId);
                    event.setTimestamp(nowTimestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(EventCode.DIAGNOSTIC_CLEARED.getCode());
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode());

                    String dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
                    event.setDataCheckValue(dataCheckValue);
                    event.setExemption(Utils.getDriverExemption(driver));
                    ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 1 Event : " + new Gson().toJson(event));
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    long id = EventBL.AddEvent(event);
                    if (id > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                    ScheduleBL.DeleteSchedule(schedule.getId());
                }
            } else {
                // An entry that is neither logged nor cleared ends the check and removes the row.
                if (lastMalFunction != null && lastMalFunction.getEventCode() != EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                    ScheduleBL.DeleteSchedule(schedule.getId());
                    return;
                }

                String dutyStatus = EventBL.GetNewDutyStatus(unidentifiedLastDuty);

                // The unidentified last duty comes from the tick snapshot; when it is not D, the
                // row is removed without further checks.
                if (!dutyStatus.equals("D")) {
                    // If the last duty is not on Driving, then there are no current Unidentified Records
                    ScheduleBL.DeleteSchedule(schedule.getId());
                    return;
                }

                // If the driver has an unidentified record from this date or a previous day then problem still persists
                GregorianCalendar endDate = new GregorianCalendar();
                endDate.setTime(now);
                // The window is the last 24 hours from now, not from midnight. Example: now at
                // 14:00 gives a start at 14:00 yesterday.
                endDate.add(Calendar.DATE, -1); // Set the day to yesterday

                double totalHours = EventBL.CalculateDrivingTime(0, mobileId, endDate.getTimeInMillis() / 1000, now.getTime() / 1000);

                if (totalHours > 0.5) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int driverClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;
                    StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("unidentifiedDrivingRecordsDataDiagnostic", false);
                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(driverClientId);
                    event.setTimestamp(nowTimestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(EventCode.DIAGNOSTIC_LOGGED.getCode());
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode(Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode());

                    String dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
                    event.setDataCheckValue(dataCheckValue);
                    event.setExemption(Utils.getDriverExemption(driver));
                    ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 2 Event : " + new Gson().toJson(event));
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    long id = EventBL.AddEvent(event);
                    if (id > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUnidentifiedDrivingRecordsDiagnosticSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Deletes this row and every duplicate, then schedules the next check 86400 seconds ahead
     * before queueing anything. The download request goes out only when a driver is logged in and
     * the transfer lookup returns an empty list; a null lookup queues nothing.
     */
    private void doUpdateAppVersionSchedule(Schedule schedule, long nowTimestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            //trying to clean previous schedule created
            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
            for (Schedule schedule1 : schedules) {
                ScheduleBL.DeleteSchedule(schedule1.getId());
            }
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, nowTimestamp + (60 * 60 * 24), 0, "", ""));
            List<Transfer> transfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.CHECK_UPDATE_APP.ordinal());
            if ((driver != null) && ((transfers != null) && (transfers.size() == 0))) {

                CheckAppVersionRequest checkAppVersionRequest = new CheckAppVersionRequest();
                checkAppVersionRequest.setHosClientId(driver.getHosClientId());
                checkAppVersionRequest.setHosDriverId(driver.getHosDriverId());
                Gson gson = new Gson();
                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(checkAppVersionRequest));
                transfer.setHosDriverId(driver.getHosDriverId());
                transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
                transfer.setMotive(Core.TransferMotive.CHECK_UPDATE_APP.ordinal());
                TransferBL.AddTransferToTransfer(transfer);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUpdateDateSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * @deprecated Update Date capability has been deprecated; the schedule is only removed
     */
    @Deprecated
    private void doUpdateDateSchedule(Schedule schedule, long nowTimestamp) {
        // The row is deleted and nothing else happens.
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUpdateDateSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Re-adds itself one day ahead first, then records the upgrade as available with the check
     * time, adding the row on first use and updating it afterwards. It never marks the upgrade
     * unavailable.
     */
    private void doUpgradeFirmwareSchedule(Schedule schedule, long nowTimestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal(), 0, nowTimestamp + (60 * 60 * 24), 0, "", ""));
            if (ConnectionManager.getInstance().isUpgradeFirmwareAvailable()) {
                ECMLinkUpgrade ecmLinkUpgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
                if (ecmLinkUpgrade == null) {
                    ecmLinkUpgrade = new ECMLinkUpgrade();
                    ecmLinkUpgrade.setCheckTimestamp(nowTimestamp);
                    ecmLinkUpgrade.setUpgradeAvailable(1);
                    ECMLinkUpgradeBL.AddECMLinkUpgrade(ecmLinkUpgrade);
                } else {
                    ecmLinkUpgrade.setCheckTimestamp(nowTimestamp);
                    ecmLinkUpgrade.setUpgradeAvailable(1);
                    ECMLinkUpgradeBL.UpdateECMLinkUpgrade(ecmLinkUpgrade);
                }

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUpgradeFirmwareSchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Like doPossibleViolation, plus it saves the text "false" under a key equal to the driver id
     * before storing the notification.
     */
    private void doViolationSchedule(Schedule schedule, long nowTimestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            if ((driver != null && driver.getHosDriverId() == schedule.getHOSDriverId())
                    || (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId())) {
                Utils.SaveKey(String.valueOf(schedule.getHOSDriverId()), String.valueOf(false));
                Notification notification = new Notification(schedule.getHOSDriverId(), nowTimestamp, schedule.getSubject(), schedule.getBody());
                NotificationBL.AddNotification(notification);
                long timeDiff = nowTimestamp - schedule.getOccurrenceTime();
                int FIVE_MINUTES = 60 * 5;
                if (timeDiff <= FIVE_MINUTES) {
                    Utils.ShowSystemAlert(schedule.getSubject(), schedule.getBody(), 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doEndoViolationScheduledOfDaySchedule: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }


    /**
     * Posting with zero delay runs mRunnable on the main thread's next loop pass rather than
     * inline inside startService.
     */
    private void executeJobUsingHandler() {
        if (handler == null) {
            handler = HandlerCompat.createMainHandler();
        }

        handler.postDelayed(mRunnable, 0);
    }

    /**
     * Returns a new list in the original order and leaves the input unchanged.
     */
    private List<Schedule> filterSchedulesByType(List<Schedule> schedules, int type) {
        List<Schedule> filteredSchedules = new ArrayList<>();

        for (Schedule schedule : schedules) {
            if (schedule.getType() == type) {
                filteredSchedules.add(schedule);
            }
        }

        return filteredSchedules;
    }

    /**
     * With no driver and no co-driver, both ids are 0, so rows with driver id 0 still pass.
     */
    private List<Schedule> filterSchedulesForDrivers(List<Schedule> schedules, int activeDriverId, int nonActiveDriverId) {
        List<Schedule> filteredSchedules = new ArrayList<>();

        for (Schedule schedule : schedules) {
            if (
                    (schedule.getHOSDriverId() == activeDriverId) || (schedule.getHOSDriverId() == nonActiveDriverId)
            ) {
                filteredSchedules.add(schedule);
            }
        }

        return filteredSchedules;
    }

    /**
     * Keeps rows at most 300 seconds late. Rows timed in the future give a negative gap and are
     * also kept.
     */
    private List<Schedule> filterSchedulesUpToDate(List<Schedule> schedules, long nowTimestamp) {
        List<Schedule> filteredSchedules = new ArrayList<>();

        for (Schedule schedule : schedules) {
            long timeDiff = nowTimestamp - schedule.getOccurrenceTime();

            final int FIVE_MINUTES = 300;

            if (timeDiff <= FIVE_MINUTES) {
                filteredSchedules.add(schedule);
            }
        }

        return filteredSchedules;
    }

    /**
     * Both types are always processed, which deletes their rows, before the empty test. The
     * possible-violation text comes first, then the violation text.
     */
    private String getAnyViolationFromSchedules(List<Schedule> schedules, long nowTimestamp) {
        String possibleViolationMessage = this.handleViolationsFromSchedules(schedules, Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(), nowTimestamp);
        String violationMessage = this.handleViolationsFromSchedules(schedules, Core.ScheduleType.VIOLATION.ordinal(), nowTimestamp);

        List<String> possibleAndViolation = new ArrayList<String>(Arrays.asList(
                possibleViolationMessage,
                violationMessage
        ));

        if (possibleViolationMessage.isEmpty() && violationMessage.isEmpty()) {
            return "";
        }

        return String.join(DOUBLE_DIVIDER, possibleAndViolation);
    }

    /**
     * Unknown types get an empty title, which sanitizeArray then drops.
     */
    private String getViolationDialogTitleForScheduleType(int type) {
        if (type == Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()) {
            return getString(R.string.possible_violation);
        }

        if (type == Core.ScheduleType.VIOLATION.ordinal()) {
            return getString(R.string.violations);
        }

        return "";
    }

    /**
     * Uses each row's subject, skips empty subjects and ends every entry with a newline. Example:
     * subjects "A", "" and "B" give "A\nB\n".
     */
    private String getViolationsBodyFromSchedules(List<Schedule> schedules) {
        StringBuilder violationBodies = new StringBuilder();

        for (Schedule schedule : schedules) {
            String violationMessage = schedule.getSubject();

            if (!violationMessage.isEmpty()) {
                violationBodies.append(violationMessage).append(SINGLE_DIVIDER);
            }
        }

        return violationBodies.toString();
    }

    /**
     * Returns an empty string when there are no rows or every subject is empty, so a title never
     * appears alone. Example: title "Violations" with body "A\n" gives "Violations\n\nA\n".
     */
    private String getViolationsMessageFromSchedules(List<Schedule> schedules, int scheduleType) {
        if (schedules.isEmpty()) return "";

        String largePossibleViolationText = this.getViolationDialogTitleForScheduleType(scheduleType);
        String violationsBody = this.getViolationsBodyFromSchedules(schedules);

        if (violationsBody.isEmpty()) {
            return "";
        }

        List<String> violationText = new ArrayList<String>(Arrays.asList(
                largePossibleViolationText,
                violationsBody
        ));

        String violationMessage = sanitizeArray(violationText, DOUBLE_DIVIDER);

        return violationMessage;
    }

    /**
     * Every row of the type is deleted, including rows for other drivers. A notification is stored
     * for each row of the current driver or co-driver whatever its age, but only rows at most 300
     * seconds late reach the message. Example: rows 100 and 900 seconds late both become
     * notifications, and only the first is shown.
     */
    private String handleViolationsFromSchedules(List<Schedule> allSchedules, int scheduleType, long nowTimestamp) {
        List<Schedule> schedules = this.filterSchedulesByType(allSchedules, scheduleType);

        int activeDriverId = this.driver == null ? 0 : this.driver.getHosDriverId();
        int nonActiveDriverId = this.coDriver == null ? 0 : this.coDriver.getHosDriverId();

        List<Schedule> filteredSchedules = this.filterSchedulesForDrivers(schedules, activeDriverId, nonActiveDriverId);
        List<Schedule> recentSchedules = filterSchedulesUpToDate(filteredSchedules, nowTimestamp);

        for (Schedule schedule : schedules) {
            ScheduleBL.DeleteSchedule(schedule.getId());
        }

        for (Schedule schedule : filteredSchedules) {
            Notification notification = new Notification(schedule.getHOSDriverId(), nowTimestamp, schedule.getSubject(), schedule.getBody());
            NotificationBL.AddNotification(notification);
        }

        // This message contains the violation messages from every recent applicable schedule
        String violationMessage = getViolationsMessageFromSchedules(recentSchedules, scheduleType);

        return violationMessage;
    }

    /**
     * Seeds one DATA_RECORDING_MALFUNCTION row due now when none exists; after that, its handler
     * keeps re-adding itself. Errors are swallowed.
     */
    private void initSchedules() {
        try {
            Date now = Calendar.getInstance().getTime();
            nowTimestamp = now.getTime() / 1000;
            List<Schedule> dataRecordingMalfunction = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());
            if (dataRecordingMalfunction == null || dataRecordingMalfunction.size() == 0) {
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, nowTimestamp, 0, "", ""));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Initialize the static ExecutorService for cross-service communication
     * This provides a thread-safe way to initialize the shared executor
     */
    private static synchronized void initializeStaticExecutor() {
        // Checked again inside the lock so racing callers build one pool. Its threads are
        // non-daemon and normal priority.
        if (staticExecutorService == null || staticExecutorService.isShutdown()) {
            staticExecutorService = Executors.newFixedThreadPool(2, new ThreadFactory() { // Smaller pool for cross-service calls
                private final AtomicInteger threadNumber = new AtomicInteger(1);
                
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "AlarmService-Static-" + threadNumber.getAndIncrement());
                    thread.setPriority(Thread.NORM_PRIORITY);
                    thread.setDaemon(false);
                    return thread;
                }
            });
            
            ApolloLogger.getInstance().i(TAG, "Static ExecutorService initialized for cross-service calls");
        }
    }

    /**
     * Read by other services to learn whether the tick loop has been started.
     */
    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Migrates files from the old HOSFolder directory for all pending reports.
     */
    private void migrateHOSFolderFiles() {
        // Source is the HOSFolder under public Downloads. It returns early when that folder is
        // missing or no reports are pending, so most runs touch no files.
        File sourceDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HOSFolder");
        
        if (!sourceDirectory.exists()) {
            return;
        }

        List<ReportService> pendingReports = ReportBL.GetPendingReports();
        
        if (pendingReports == null || pendingReports.isEmpty()) {
            return;
        }

        for (ReportService report : pendingReports) {
            migrateReportFile(sourceDirectory, report);
        }
    }

    /**
     * Migrates a single report file from the old location to the current location.
     */
    private void migrateReportFile(File sourceDirectory, ReportService report) {
        // Only files named by pending reports move. An existing target is left untouched and the
        // source stays in place.
        File sourceFile = new File(sourceDirectory, report.getFileName());
        
        if (!sourceFile.exists()) {
            return;
        }

        File targetFile = new File(Utils.getAlbumStorageDirHOS(), report.getFileName());
        
        //Only migrate if target doesn't exist
        if (!targetFile.exists()) {
            // The old file is deleted only once the copy is made.
            if (Utils.copyFileToInternalStorage(sourceFile, targetFile) != null) {
                sourceFile.delete();
            }
        }
    }

    /**
     * Stops the sound and cancels notification 2 before deciding anything. With nobody logged in,
     * unidentified driving starts unless the last unidentified duty is already D or is timed at or
     * after now. Logged-in drivers must each pass canDriverGoToDriving: a solo driver drives, and
     * for a team the member matching lockedDriver drives with the other as co-driver.
     */
    private static void moveLockedDriver(EventInformation eventInformation, long nowTimestamp) {
        ApolloLogger.getInstance().d(TAG, "eventInformation: " + new Gson().toJson(eventInformation)
                + " nowTimestamp: "+  nowTimestamp + " " + new Date(nowTimestamp*1000));

        Driver localDriver = MySingleton.getInstance().getActiveDriver();
        Driver localCoDriver = MySingleton.getInstance().getCoDriver();

        ApolloLogger.getInstance().d(TAG, "driver: " + (localDriver != null ? new Gson().toJson(localDriver) : "null") +
                " coDriver :  " + (localCoDriver != null ? new Gson().toJson(localCoDriver) : "null"));

        NotificationManager notificationManager = (NotificationManager) MyApplication.GetAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Utils.StopSound();
        if (notificationManager != null) {
            notificationManager.cancel(2);
        }
        if (localDriver == null && localCoDriver == null) {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            Event lastDuty = null;
            if (vehicleProfile != null) {
                lastDuty = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
            }
            if ((lastDuty == null || lastDuty.getTimestamp() < nowTimestamp) && (!EventBL.GetNewDutyStatus(lastDuty).equals("D"))) {
                EventBL.moveToDriving(null, null, eventInformation);
            }
        } else if (Utils.canDriverGoToDriving(localDriver, nowTimestamp) && ((localCoDriver == null
                || (localCoDriver != null && Utils.canDriverGoToDriving(localCoDriver, nowTimestamp))))) {
            if (localCoDriver == null) {
                EventBL.moveToDriving(localDriver, localCoDriver, eventInformation);
            } else if (lockedDriver != null && lockedDriver.getHosDriverId() == localDriver.getHosDriverId()) {
                EventBL.moveToDriving(localDriver, localCoDriver, eventInformation);
            } else if (lockedDriver != null && lockedDriver.getHosDriverId() == localCoDriver.getHosDriverId()) {
                EventBL.moveToDriving(localCoDriver, localDriver, eventInformation);
            }
        }
    }

    /**
     * Drops empty strings and joins the rest. Example: ["T", "", "B"] with "\n\n" gives "T\n\nB".
     */
    public static String sanitizeArray(List<String> values, String divider) {
        List<String> notEmptyValues = new ArrayList<>();

        for (String value : values) {
            if (!value.isEmpty()) {
                notEmptyValues.add(value);
            }
        }

        return String.join(divider, notEmptyValues);
    }

    /**
     * Returning null makes the service start-only; nothing can bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the worker and static pools before any start command can use them. It then goes
     * foreground with notification 101, typed as data sync on Q and later, untyped on O through P,
     * and not at all below O. A refused foreground start is logged and reported, but the service
     * continues, and the power coordinator is still built.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize managed ExecutorService
        executorService = Executors.newFixedThreadPool(MAX_CONCURRENT_THREADS, new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AlarmService-Worker-" + threadNumber.getAndIncrement());
                thread.setPriority(Thread.NORM_PRIORITY);
                thread.setDaemon(false);
                return thread;
            }
        });
        
        // Initialize static ExecutorService for cross-service communication
        // This ensures the static checkIdleAndRunningTime() method always has a valid executor to use
        initializeStaticExecutor();
        
        ApolloLogger.getInstance().i(TAG, "AlarmService ExecutorService initialized with " + MAX_CONCURRENT_THREADS + " threads");

        try {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                startForeground(101, ServiceNotificationCreator.getNotification(this, R.string.data_sync_channel_id, R.string.data_sync_foreground_service_running_content),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(101, ServiceNotificationCreator.getNotification(this, R.string.data_sync_channel_id, R.string.data_sync_foreground_service_running_content));
            }

        } catch (Exception e) {
            //Android 15 now throws an exception when the limit has been exceeded for the FOREGROUND_SERVICE_TYPE_DATA_SYNC type
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (e instanceof ForegroundServiceStartNotAllowedException) {
                    ApolloLogger.getInstance().w(TAG, "Migration to 35: Alarm Service start failed. Type: dataSync, Reason: Time limit exceeded (6 hours)");
                }
            }
            Utils.SendErrorToFirebaseCrashlytics("StartAlarmService.onCreate(): ", e.getMessage());
        }
        PowerMalfunctionSetup setup = new PowerMalfunctionSetup();
        powerMalfunctionCoordinator = setup.createCoordinator();
    }

    /**
     * Clears isRunning first, so the restarted instance starts both loops. Callbacks posted
     * through this handler are removed. The pool finishes queued tasks, with a helper thread
     * waiting 10 seconds before shutdownNow and 5 more after it. Location posting and the
     * foreground state stop, and then the service asks to be started again.
     */
    @Override
    public void onDestroy() {
        try {
            isRunning = false;

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            
            // ExecutorService cleanup with timeout - NON-BLOCKING
            if (executorService != null && !executorService.isShutdown()) {
                ApolloLogger.getInstance().i(TAG, "Initiating non-blocking AlarmService ExecutorService shutdown");
                executorService.shutdown();
                
                // Launch cleanup in separate thread to avoid blocking service destruction
                try {
                    new Thread(() -> {
                        try {
                            // Wait up to 10 seconds for tasks to complete
                            if (!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
                                ApolloLogger.getInstance().w(TAG, "ExecutorService did not terminate gracefully, forcing shutdown");
                                executorService.shutdownNow();
                                
                                // Wait additional 5 seconds for forced termination
                                if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                                    ApolloLogger.getInstance().e(TAG, "ExecutorService did not terminate after forced shutdown");
                                }
                            } else {
                                ApolloLogger.getInstance().i(TAG, "ExecutorService terminated gracefully");
                            }
                        } catch (InterruptedException e) {
                            ApolloLogger.getInstance().w(TAG, "Interrupted during async ExecutorService cleanup: " + e.getMessage());
                            executorService.shutdownNow();
                            Thread.currentThread().interrupt();
                        }
                    }, "AlarmService-Cleanup").start();
                } catch (OutOfMemoryError e) {
                    // If we can't create cleanup thread due to OOM, force immediate shutdown
                    ApolloLogger.getInstance().e(TAG, "OutOfMemoryError creating cleanup thread, forcing immediate shutdown");
                    Utils.LogMemoryDiagnostics("AlarmService.onDestroy.cleanupThread");
                    // Without a cleanup thread, running tasks are interrupted at once instead of
                    // being given time to finish.
                    executorService.shutdownNow();
                }
            }

            //This is to stop the service to post location information.
            ShipmentUtils.INSTANCE.stopLocationPoster();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }

            super.onDestroy();

            // Restart the service right away
            Utils.StartAlarmService();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.onDestroy: ", ex.getMessage());
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. A repeated start
     * neither reposts mRunnable nor adds a second power loop, because wasRunning is true. Errors
     * are swallowed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            boolean wasRunning = isRunning;
            startService();
            if (!wasRunning) {
                startPeriodicChecks();
            }
        } catch (Exception ex) {
        }
        return START_STICKY;
    }

    /**
     * Clears isRunning before stopSelf; onDestroy then asks for a restart, and that instance
     * starts both loops afresh.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        isRunning = false;
        ApolloLogger.getInstance().i(TAG, "Migration to 35: Timeout occurred");
        stopSelf();
    }

    /**
     * Runs on the main thread. The restart calls and reconnectDevice run inline, while doJob and
     * checkStatus are queued separately and may run at the same time. The repost sits outside the
     * try, so an exception still schedules the next tick 15 seconds later.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            ApolloLogger.getInstance().d(TAG, "mRunnable triggered now");
            try {

                Utils.StartGPSService();
                Utils.StartBluetoothService();
                Utils.StartTransferService();
                Utils.StartReportService();

                if (!Utils.isDVIRConfig()) {
                    initSchedules();
                }

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        doJob();
                    }
                });
                ConnectionManager.getInstance().reconnectDevice();

                if (Utils.isVeosphereConfig()) {
                    VeoSphereConnectionManager.getInstance().sendConnectionState();
                }

                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkStatus();
                    }
                });

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("AlarmService.mRunnable.run: ", ex.getMessage());
            }

            int ONE_SECOND = 1000;
            handler.postDelayed(mRunnable, 15 * ONE_SECOND);
        }
    };

    /**
     * The first power check runs on the next main-thread pass, then every checkInterval
     * milliseconds. Each run reposts itself only after executeChecks returns.
     */
    private void startPeriodicChecks() {
        Runnable periodicCheck = new Runnable() {
            @Override
            public void run() {
                // Execute power checks
                powerMalfunctionCoordinator.executeChecks();

                // Schedule next check
                handler.postDelayed(this, checkInterval);
            }
        };

        handler.post(periodicCheck);
    }

    private void startService() {
        try {
            // Acting only when stopped stops a second start from posting a duplicate mRunnable
            // chain.
            if (isRunning == false) {
                isRunning = true;

                if (handler != null) {
                    handler.removeCallbacks(mRunnable);
                }

                handler = null;
                // A time one day ahead makes checkStatus treat the clock as having gone backwards,
                // so the status report goes out on the first tick.
                checkStatusTimestamp = (System.currentTimeMillis() / 1000) + (60 * 60 * 24);

                executeJobUsingHandler();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.startService: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Nothing is broadcast when no recent violation text was built.
     */
    private void tryToShowAnyViolationFromSchedules(List<Schedule> allSchedules, long nowTimestamp) {
        String violations = this.getAnyViolationFromSchedules(allSchedules, nowTimestamp);

        if (violations.isEmpty()) return;

        this.SendViolationAlert(violations);
    }

    /**
     * The ELD row stores the last data version applied. On first use, 0 becomes current minus one,
     * so only the current version's step runs. Each version above it is then handled in order and
     * saved at once, so progress survives a later failure. Steps 168, 173 and 197 queue a download
     * request, stamp timestampVersion and return without raising the version; because the loop
     * runs only while timestampVersion is 0, later steps wait until it is set back to 0.
     */
    private void updateDataVersion() {
        try {
            ELD eld = MySingleton.getInstance().getEld();
            if (eld != null) {
                //To Check Data Version
                if (eld.getAppVersion() == 0) {
                    eld.setAppVersion(Utils.GetVersionCode() - 1);
                    EldBL.AddEld(eld);
                }

                int oldVersion = eld.getAppVersion() + 1;
                int currentVersion = Utils.GetVersionCode();
                long timestampVersion = eld.getTimestampVersion();

                // Example: stored version 200 and current 210 run versions 201 to 210, doing the
                // 202 and 208 cleanups and marking the others as applied.
                if ((timestampVersion == 0) && (oldVersion <= currentVersion)) {
                    List<Transfer> transfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
                    boolean foundDownloadTransferInQueueForVersion = false;
                    if (transfers != null && transfers.size() > 0) {
                        for (Transfer transfer : transfers) {
                            if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal()) {
                                foundDownloadTransferInQueueForVersion = true;
                                break;
                            }
                        }
                    }
                    // A version download already queued ends this pass, so the same request is not
                    // queued twice.
                    if (foundDownloadTransferInQueueForVersion) return;

                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    for (int i = eld.getAppVersion() + 1; i <= currentVersion; i++) {
                        // Needs a logged-in driver and a client that does not force asset
                        // selection; otherwise 168 falls through to the plain branch and is marked
                        // applied.
                        if ((i == 168) && (driver != null) && (hosClient != null) && (hosClient.getForceAssetSelection() == 0)) {
                            Version168UpdateRequest versionData = new Version168UpdateRequest();
                            versionData.setHosClientId(hosClient.getHosClientId());
                            versionData.setHosDriverId(driver.getHosDriverId());
                            versionData.setTractorNumber(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                            versionData.setTractorVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());
                            Asset asset = AssetBL.GetLastAssets();
                            versionData.setLastModifiedAssetTimestamp(asset != null ? asset.getTimestamp() : 0);

                            VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest<>();
                            versionUpdateRequest.setMotive(Core.TransferSubMotive.MISSING_ASSET_INFO.ordinal());
                            versionUpdateRequest.setData(versionData);

                            EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());
                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);
                            return;
                        } else if ((i == 173) && (driver != null)) {
                            VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest<>();

                            Version172UpdateRequest versionData = new Version172UpdateRequest();
                            versionData.setHosDriverId(driver.getHosDriverId());

                            versionUpdateRequest.setMotive(Core.TransferSubMotive.RESTORED_REQUEST_EDIT_SERVER.ordinal());
                            versionUpdateRequest.setData(versionData);

                            EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());

                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);

                            return;
                        } else if ((i == 197) && (driver != null) && (driver.getHosClientId() > 0)) {
                            VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest<>();

                            Version197UpdateRequest versionData = new Version197UpdateRequest();

                            versionData.setHosClientId(driver.getHosClientId());

                            versionUpdateRequest.setMotive(Core.TransferSubMotive.DOWNLOAD_HOS_CLIENT.ordinal());
                            versionUpdateRequest.setData(versionData);

                            EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());

                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);

                            return;
                        } else if (i == 202) {
                            long nowTimestamp = System.currentTimeMillis() / 1000;
                            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
                            for (Schedule schedule : schedules) {
                                ScheduleBL.DeleteSchedule(schedule.getId());
                            }
                            // Replaces any pending app-version check with one due now.
                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, nowTimestamp, 0, "", ""));
                            eld.setAppVersion(i);
                            eld.setTimestampVersion(0);
                            EldBL.AddEld(eld);
                        }
                        else if(i==208){
                            // Pending engine-sync, power and positioning schedules are removed
                            // only when their last diagnostic or malfunction is absent or cleared.
                            Event lastMalFunction = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'"+ Core.DiagnosticCode.ENGINE_SYNC.getCode() +"'");
                            if (lastMalFunction == null || lastMalFunction.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal());
                                for (Schedule schedule : schedules) {
                                    ScheduleBL.DeleteSchedule(schedule.getId());
                                }
                            }

                            lastMalFunction = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'"+ Core.DiagnosticCode.POWER.getCode() +"'");
                            if (lastMalFunction == null || lastMalFunction.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
                                for (Schedule schedule : schedules) {
                                    ScheduleBL.DeleteSchedule(schedule.getId());
                                }
                            }

                            lastMalFunction = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'"+ Core.MalfunctionCode.POSITIONING.getCode() +"'");
                            if (lastMalFunction == null || lastMalFunction.getEventCode() == EventCode.MALFUNCTION_CLEARED.getCode()) {
                                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal());
                                for (Schedule schedule : schedules) {
                                    ScheduleBL.DeleteSchedule(schedule.getId());
                                }
                            }

                            eld.setAppVersion(i);
                            eld.setTimestampVersion(0);
                            EldBL.AddEld(eld);
                        }

                        else if((i == 232) && (driver != null)){
                            VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest<>();

                            Version232UpdateRequest versionData = new Version232UpdateRequest();

                            // Asks for data on the driver and, when present, the co-driver; unlike
                            // 168 to 197, the version is advanced as well as stamped.
                            versionData.getHosDriverId().add(driver.getHosDriverId());
                            if(coDriver!=null)
                            versionData.getHosDriverId().add(coDriver.getHosDriverId());

                            versionUpdateRequest.setData(versionData);
                            versionUpdateRequest.setMotive(Core.TransferSubMotive.DOWNLOAD_MOA_INFO.ordinal());

                            EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());
                            eld.setAppVersion(i);
                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);
                            return;
                        }
                        else if(i==242 && driver!=null){
                            // Templates are requested by account when the driver has one,
                            // otherwise by client. The loop continues to later versions in the
                            // same pass.
                            if (driver.getHOSAccountId() > 0)
                                CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), 0, driver.getHOSAccountId(), 0, 0);
                            else
                                CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), driver.getHosClientId(), 0, 0, 0);
                            eld.setAppVersion(i);
                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);
                        }
                        else if(i == 252 && driver!=null){
                            if(driver.getExemption() >= 1) {// if drivers has exemption (not none)
                                int exemptionId = driver.getExemption();
                                // The exemption id is rewritten from the stored reason's short
                                // name only when that name maps to a known type with a different
                                // id; the driver is then saved and queued for upload.
                                ExemptionType exemptionType = ExemptionType.getExemptionTypeByShortName(driver.getReasonExemption());
                                if(exemptionType != null && exemptionType != ExemptionType.UNKNOWN && exemptionId != exemptionType.getExemptionId()){
                                    driver.setExemption(exemptionType.getExemptionId());
                                    DriverBL.UpdateDriver(driver);
                                    DriverBL.AddDriverToTransfer(driver);
                                }
                            }
                            eld.setAppVersion(i);
                            eld.setTimestampVersion(0);
                            EldBL.AddEld(eld);
                        } else if (i == 258 && driver != null) {
                            // Version 258 moves report files but does not save the version, so the
                            // migration runs on every pass that reaches it.
                            migrateHOSFolderFiles();
                        } else {
                            eld.setAppVersion(i);
                            eld.setTimestampVersion(0);
                            EldBL.AddEld(eld);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.updateDataVersion: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }

    /**
     * Ends yard move when the last ECM speed is at least 19.8839 in the units getLastSpeed reports
     * and EventBL finds the driver's last active status in yard move, passing the co-driver read
     * fresh from the singleton. It does nothing without a driver or a speed reading.
     */
    private void validateDriverInYM(){
        try {
            ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();
            if(driver != null && (lastSpeed != null && lastSpeed.getValue() >= 19.8839)){
                Event driverLastStatusEvent = EventBL.GetLastActiveDutyStatus(driver, true);
                if(EventBL.isDriverInYM(driverLastStatusEvent, driver)){
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    EventBL.ExitOfPersonalUseYardMove(driver,coDriver);
                }
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.validateDriverInYM: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
}
