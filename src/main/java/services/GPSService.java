/*
 * Runs as a long-lived Android service that takes location fixes from one or two providers, keeps
 * the newest usable fix and a shared GPSLocation record, and passes them on to distance,
 * short-haul, movement, home-base, jurisdiction, rule-set and timing checks. Each fix is handled
 * on a four-thread pool created in onCreate, under a lock on the service, and the pool is shut
 * down in onDestroy. City, state and country are resolved from local polygon and geolocation
 * tables, or from geocoder and navigation-searcher results. When the resolved state changes, the
 * IFTA check may queue a mileage transfer. Other classes read the static fields through the static
 * getters, so these fields outlive any one service instance.
 */
package services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.ruleset.RuleSetDataManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.PolygonStateBL;
import bussinessLogic.TransferBL;

import com.garmin.android.fleet.api.NavigationSearchResultCode;
import com.google.gson.Gson;

import distance.DistanceDataManager;
import distance.DistanceDoubleValue;

import ecm.data.ECMDoubleValue;

import interfaces.IDelegateGetGeoCodeRandMcNallyTaskControl;
import interfaces.IDelegateGetGeoCodeTaskControl;
import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.MovementProcess;
import modelClasses.PolygonState;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.geolocation.GeoLocation;
import modelClasses.geolocation.PointLocation;
import modelClasses.ifta.IFTAMileage;

import services.providers.AndroidLocationProvider;
import services.providers.GoogleLocationProvider;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * GPS Location Service with centralized ExecutorService management.
 * Uses a shared thread pool for all background operations to prevent thread explosion.
 */
public class GPSService extends Service implements IDelegateLocationResult, IDelegateGetGeoCodeTaskControl, IDelegateGetGeoCodeRandMcNallyTaskControl {
    private static final String TAG = "GPSService";
    /**
     * Size of the fixed pool. Fix processing, polygon lookups, IFTA checks, timing checks and DVIR
     * geocoding share these four workers. Further tasks wait in the pool's unbounded queue rather
     * than starting new threads.
     */
    private static final int MAX_CONCURRENT_THREADS = 4;

    /**
     * Set in onCreate and cleared in onDestroy. Static callers such as getAddressFromGoogleDVIR
     * use it to reach the pool, and fall back to their own thread while it is null.
     */
    private static GPSService instance;
    /**
     * Guards startService so that repeated start commands do not register providers twice or take
     * a second wake lock. onDestroy sets it to false so that the next start sets everything up
     * again.
     */
    private static boolean isRunning;
    /**
     * Shared location record read through getGpsLocation. It stays null until the first fix passes
     * the provider filter, and is then created with every text field set to "Unknown".
     * setUnknownLocation and the geocode callbacks dereference it without a null check, so they
     * rely on a fix having arrived first.
     */
    private static GPSLocation gpsLocation;
    /**
     * Separate result for DVIR address lookups. Each getAddressFromGoogleDVIR call replaces it
     * with a new placeholder and fills it in asynchronously.
     */
    private static GPSLocation gpsLocationDVIR;
    /**
     * Newest fix that passed both the provider filter and the under-100 m accuracy test. Distance
     * accumulation, home-base range, moved-since-address detection and the nearest-geolocation
     * search all measure from it. startService and onDestroy reset it to null.
     */
    private static Location lastGPSLocation;
    /**
     * Refreshed from BluetoothService on each fix that passes the provider filter. It can also be
     * replaced from outside through setLastReadOdometer. startService seeds it with 0.0 at epoch
     * time zero.
     */
    private static ECMDoubleValue lastReadOdometer;
    /**
     * Persisted flag compared with "1" before the ELD connection is reported. The "0" default only
     * applies until onCreate loads the saved value.
     */
    private static String ecmConnectionReported = "0";
    private IDelegateLocationProvider locationProviderGoogle;
    private IDelegateLocationProvider locationProviderAndroid;
    /**
     * Snapshot of state, country code, coordinates and time of the last IFTA mileage record. It is
     * null after startService, which makes the next known state send a record at once.
     */
    private GPSLocation lastIftaLocation = null;
    /**
     * Partial wake lock taken in startService and released in onDestroy only if it is still held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Whole miles between the previous gpsLocation coordinates and the new fix, capped at 6. It is
     * reset to 0 before each computation, so the first fix reports 0.
     */
    private int distanceLastCoordinates = 0;
    /**
     * Latitude of the point where an address was last resolved. Together with longitudeAddress it
     * forms the anchor that findCityAndStateInDataBaseLocal compares against. 0,0 means no anchor,
     * which any real fix will be far from.
     */
    private double latitudeAddress = 0d;
    private double longitudeAddress = 0d;

    // Centralized ExecutorService for managed background operations
    // Prevents thread explosion by limiting concurrent threads to 4
    private ExecutorService executorService;

    // Short haul monitoring - track last check time and location
    private static long lastShortHaulCheckTime = 0;
    /**
     * Anchor for the distance-based short-haul trigger. Like the timestamp above it, it is static,
     * so it survives service restarts until resetShortHaulTracking clears it.
     */
    private static Location lastShortHaulCheckLocation = null;

    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stores the instance and loads the ECM flag before anything else. It then builds the pool and
     * attempts foreground status. The pool must exist before startService registers providers,
     * because every fix is handed to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ecmConnectionReported = Utils.GetValue("ECM_CONNECTION_REPORTED");

        // Initialize ExecutorService with max 4 threads
        executorService = Executors.newFixedThreadPool(MAX_CONCURRENT_THREADS,
                new ThreadFactory() {
                    // Counter that gives worker threads the names GPSService-Worker-1, -2 and so
                    // on, which makes them easy to tell apart in logs and thread dumps.
                    private final AtomicInteger threadNumber = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, TAG + "-Worker-" + threadNumber.getAndIncrement());
                        thread.setPriority(Thread.NORM_PRIORITY);
                        // Non-daemon workers, so a running task does not stop the process from
                        // staying alive while it finishes.
                        thread.setDaemon(false);
                        return thread;
                    }
                });
        ApolloLogger.getInstance().i(TAG, "GPSService ExecutorService initialized with " + MAX_CONCURRENT_THREADS + " threads");

        // Start foreground service, with LOCATION type on Android 10+
        // Wrapped in try-catch: On Android 12+, apps starting from background get ForegroundServiceStartNotAllowedException
        // The service still works as a regular background service without foreground status
        try {
            // On API 29 and above the notification is started with the location service type.
            // Between API 26 and 28 the same notification is started without a type. Below 26
            // nothing is done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(102, ServiceNotificationCreator.getNotification(this,
                        R.string.location_channel_id,
                        R.string.location_foreground_service_running_content), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(102, ServiceNotificationCreator.getNotification(this,
                        R.string.location_channel_id,
                        R.string.location_foreground_service_running_content));
            }
        } catch (Exception e) {
            // Expected on Android 12+ for background foreground service start
            ApolloLogger.getInstance().w(TAG, "Unable to start foreground service (likely started from background on Android 12+): " + e.getMessage());
            // A failed foreground start is reported to crash reporting but does not stop creation.
            // The pool and the later startService call run as usual.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCreate - startForeground failed", e.getMessage());
        }
    }

    /**
     * Called for each start request. startService ignores every call after the first until
     * onDestroy clears isRunning.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any exception from startService is dropped here, and the sticky return value is
            // still given.
            startService();
        } catch (Exception ex) {
        }
        // START_STICKY asks the system to recreate the service after it kills the process. A later
        // start request then runs startService again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The statics are cleared before the pool shuts down, so static callers at once see a
        // stopped service. The next startService call also begins from an empty previous fix.
        isRunning = false;
        lastGPSLocation = null;
        instance = null;

        // Shutdown executor service - non-blocking approach
        // Uses a separate cleanup thread to avoid ANR on main thread
        if (executorService != null && !executorService.isShutdown()) {
            ApolloLogger.getInstance().i(TAG, "Initiating non-blocking GPSService ExecutorService shutdown");
            // shutdown refuses new tasks but lets queued ones run. Any fix or lookup submitted
            // after this point is rejected by the executor.
            executorService.shutdown();

            // Wait for tasks to complete on a background thread to prevent ANR
            final GPSService self = this;
            // The wait is done on a separate thread because awaitTermination would block the main
            // thread for up to 15 seconds. The cleanup thread waits 10 seconds, then forces
            // shutdownNow and waits 5 more seconds.
            new Thread(() -> {
                try {
                    if (!self.executorService.awaitTermination(10, TimeUnit.SECONDS)) {
                        ApolloLogger.getInstance().w(TAG, "ExecutorService did not terminate gracefully, forcing shutdown");
                        self.executorService.shutdownNow();
                        if (!self.executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                            ApolloLogger.getInstance().e(TAG, "ExecutorService did not terminate after forced shutdown");
                        }
                    } else {
                        ApolloLogger.getInstance().i(TAG, "ExecutorService terminated gracefully");
                    }
                } catch (InterruptedException e) {
                    ApolloLogger.getInstance().w(TAG, "Interrupted during async ExecutorService cleanup: " + e.getMessage());
                    // If interrupted while waiting, the thread forces shutdown at once and
                    // restores the interrupt flag rather than swallowing it.
                    self.executorService.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }, TAG + "-Cleanup").start();
        }

        try {
            // The isHeld check avoids releasing a lock that was never acquired. A release failure
            // is ignored so that provider removal below still runs.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception ex) {
        }
        // Stops both providers from calling onLocationResult. The Google provider exists only if
        // Play services were available at start.
        if (locationProviderGoogle != null) {
            locationProviderGoogle.removeLocationUpdates();
        }
        if (locationProviderAndroid != null) {
            locationProviderAndroid.removeLocationUpdates();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // stopForeground(true) also removes the notification posted in onCreate.
            stopForeground(true);
        }
        super.onDestroy();
    }

    /**
     * Entry point for both providers. The fix is handed to the pool and the provider callback
     * returns at once. The processing order inside is: validate, filter by provider, update
     * distance, short-haul, movement, gpsLocation and address, then run the timing check.
     */
    @Override
    public void onLocationResult(final Location location) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Holding the service lock serializes fix tasks with each other, so two workers
                // never interleave updates to lastGPSLocation, gpsLocation or the short-haul
                // statics. Other pool tasks, such as the polygon lookup, do not take this lock.
                synchronized (GPSService.this) {
                try {
                    if (location == null) return;
                    // Latitude and longitude are tested one at a time. A fix at 0.0, 10.5 is
                    // dropped just like 0.0, 0.0.
                    if (location.getLatitude() == 0) return;
                    if (location.getLongitude() == 0) return;

                    ApolloLogger.getInstance().d(TAG, "GPS detected: " + location.getLatitude() + " longitude: " + location.getLongitude());

                    // Use trusted time for timestamp when available
                    long currentTimestamp = System.currentTimeMillis() / 1000;
                    // currentTimestamp is in epoch seconds. gpsTimestamp is in milliseconds and is
                    // divided by 1000 before the timing check. When the trusted time client
                    // exists, gpsTimestamp is that client's current time rather than the fix time,
                    // and it falls back to the fix time if the client returns null.
                    long gpsTimestamp;
                    if (MyApplication.getTrustedTimeClient() != null) {
                        Long trustedMillis = MyApplication.getTrustedTimeClient().computeCurrentUnixEpochMillis();
                        gpsTimestamp = trustedMillis != null ? trustedMillis : location.getTime();
                    } else {
                        gpsTimestamp = location.getTime();
                    }

                    boolean isProviderGPS = location.getProvider().equals("gps");

                    // Diff between locations in seconds
                    long diffLocations = lastGPSLocation != null ? (location.getTime() - lastGPSLocation.getTime()) / 1000 : 0;
                    // diffLocations is the fix-time gap in seconds, and 0 when there is no
                    // previous fix. Provider selection works like this: with the Google provider
                    // running, only non-"gps" fixes update location state; without it, only "gps"
                    // fixes do. For example, a "gps" fix that arrives while the Google provider
                    // exists skips this block and reaches only the timing check below.
                    if ((locationProviderGoogle != null && !isProviderGPS) || (locationProviderGoogle == null && isProviderGPS)) {
                        // Only fixes that report an accuracy under 100 m move lastGPSLocation or
                        // feed distance, short-haul and movement tracking. Less accurate fixes
                        // still update gpsLocation in the block after this one.
                        if (location.hasAccuracy() && location.getAccuracy() < 100f) {
                            // Distance counts only when the previous fix is at most 180 s old.
                            // With fix times of 1,000,000 ms and 1,150,000 ms the gap is 150 s and
                            // the leg counts. With a 200 s gap the leg is skipped, but
                            // lastGPSLocation still advances, so that stretch is never added.
                            if (!Utils.isDVIRConfig() && (lastGPSLocation != null && diffLocations <= 180) ) {
                                // distanceTo gives meters, and dividing by 1000 gives kilometers
                                // for the conversion helper. The value is tagged with the GPS
                                // distance-provider ordinal so the distance manager can tell its
                                // source.
                                DistanceDoubleValue distance = new DistanceDoubleValue(Utils.ConvertKmToMiles((lastGPSLocation.distanceTo(location)) / 1000.0), Core.DistanceProvider.GPS.ordinal());
                                // Legs under 0.1 are dropped. Because lastGPSLocation advances
                                // anyway, a run of short hops is never summed into one leg.
                                if (distance.getValue() >= 0.1)
                                    DistanceDataManager.getInstance().onDistanceResultByLocation(distance);
                            }
                            // Set only after the distance step, which needs the previous fix, and
                            // before the short-haul and home-base steps, which need the new one.
                            lastGPSLocation = location;

                            // SHORT HAUL MONITORING - Track daily driving radius
                            // Check every 5 miles of movement OR every 5 minutes, whichever comes first
                            try {
                                Driver driver = MySingleton.getInstance().getActiveDriver();
                                // Short-haul checks run only for an active driver whose short-haul
                                // flag equals exactly 1.
                                if (driver != null && driver.getShortHaulEnabled() == 1 && location != null) {
                                    // Only monitor if location has good accuracy (under 500m)
                                    if (location.hasAccuracy() && location.getAccuracy() <= 500f) {
                                        // The time trigger fires when there is no prior check or
                                        // when more than 300,000 ms have passed. A check at
                                        // 10:00:00 makes a fix at 10:05:01 check again, but one at
                                        // 10:04:59 does not.
                                        long currentTime = System.currentTimeMillis();
                                        boolean shouldCheck = false;

                                        // Check when nothing was tracked yet or based on time (every 5 minutes = 300000 ms)
                                        if (lastShortHaulCheckTime == 0 || lastShortHaulCheckLocation == null || (currentTime - lastShortHaulCheckTime) > 300000) {
                                            shouldCheck = true;
                                        }

                                        // Check based on distance (every 5 miles)
                                        if (!shouldCheck && lastShortHaulCheckLocation != null) {
                                            // The distance trigger compares the fix with the last
                                            // checked location. 8,047 m / 1609.34 gives about 5.0
                                            // miles, which triggers a check; 8,000 m gives about
                                            // 4.97 and does not.
                                            try {
                                                float distanceMeters = location.distanceTo(lastShortHaulCheckLocation);
                                                float distanceMiles = distanceMeters / 1609.34f;
                                                if (distanceMiles >= 5.0f) {
                                                    shouldCheck = true;
                                                }
                                            } catch (Exception e) {
                                                ApolloLogger.getInstance().e(TAG, "Error calculating distance for short haul check", e);
                                                // If the distance cannot be computed, a check runs
                                                // anyway rather than being skipped.
                                                shouldCheck = true;
                                            }
                                        }

                                        if (shouldCheck) {
                                            EventBL.monitorShortHaulCompliance(driver, location);
                                            // The time and location anchors move only after
                                            // monitorShortHaulCompliance returns. If that call
                                            // throws, the next fix retries the check.
                                            lastShortHaulCheckTime = currentTime;
                                            // A copy of the fix is kept as the anchor instead of
                                            // the provider's own object.
                                            lastShortHaulCheckLocation = new Location(location);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".shortHaulMonitoring: ", e.getMessage());
                                ApolloLogger.getInstance().e(TAG, "Error in short haul monitoring", e);
                            }

                            try {
                                // Seeds the movement and idle baselines (location, odometer,
                                // engine hours) only while they are empty. Existing baselines are
                                // left for other code to advance.
                                MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                                if (movementProcess != null) {
                                    if (movementProcess.getLastMovementKnownLocation() == null) {
                                        movementProcess.setLastMovementKnownLocation(location);
                                        movementProcess.setLastMovementOdometer(Utils.GetLastReadOdometer());
                                        movementProcess.setLastMovementEngineHours(Utils.GetElapsedEngineHours());
                                    }
                                    if (movementProcess.getLastIdleKnownLocation() == null) {
                                        movementProcess.setLastIdleKnownLocation(location);
                                        movementProcess.setLastIdleOdometer(Utils.GetLastReadOdometer());
                                        movementProcess.setLastIdleEngineHours(Utils.GetElapsedEngineHours());
                                    }
                                }
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onLocationResult: ", e.getMessage());
                                ApolloLogger.getInstance().e(TAG, "Exception", e);
                                // A failure here returns from the whole task, so the gpsLocation
                                // update and the timing check are skipped for this fix.
                                return;
                            }
                        }

                        try {
                            // Starts from 0 so that the very first fix, which has no earlier
                            // gpsLocation, reports 0.
                            distanceLastCoordinates = 0;
                            lastReadOdometer = BluetoothService.getLastOdometerValue();

                            if (gpsLocation != null) {
                                // Builds a plain Location from the previous gpsLocation
                                // coordinates only, since GPSLocation is not a Location and
                                // distanceTo needs one.
                                Location lastLocation = new Location("Provider");
                                lastLocation.setLatitude(gpsLocation.getLatitude());
                                lastLocation.setLongitude(gpsLocation.getLongitude());

                                // Meters are turned into kilometers, then converted; the int cast
                                // truncates the result and values above 6 are capped. For example,
                                // a result of 4.8 becomes 4, and one of 12.4 becomes 12 and then
                                // 6.
                                int tempDistanceLastCoordinates = (int) Utils.ConvertKmToMiles(lastLocation.distanceTo(location) / 1000.0);
                                if (tempDistanceLastCoordinates > 6) {
                                    tempDistanceLastCoordinates = 6;
                                }
                                distanceLastCoordinates = tempDistanceLastCoordinates;
                            } else {
                                // The first fix creates the shared record with every text field
                                // set to "Unknown". That marks it as unresolved, so
                                // findCityAndStateInDataBaseLocal starts a polygon lookup straight
                                // away.
                                gpsLocation = new GPSLocation();
                                gpsLocation.setCity("Unknown");
                                gpsLocation.setState("Unknown");
                                gpsLocation.setCountry("Unknown");
                                gpsLocation.setCountryCode("Unknown");
                                gpsLocation.setGeoLocationDescription("Unknown");
                            }

                            // Coordinates, time and speed are overwritten for every fix that
                            // passes the provider filter, including those with accuracy of 100 m
                            // or more.
                            gpsLocation.setLongitude(location.getLongitude());
                            gpsLocation.setLatitude(location.getLatitude());
                            gpsLocation.setDatetime(currentTimestamp);
                            // Location speed is in m/s; multiplying by 2.237 gives about miles per
                            // hour. For example, 25 m/s becomes 55.925.
                            gpsLocation.setSpeed(location.getSpeed() * 2.237);
                            gpsLocation.setDistanceLastCoordinates(distanceLastCoordinates);

                            // Must run after the coordinates above are written, because the lookup
                            // it may start reads gpsLocation when it runs.
                            findCityAndStateInDataBaseLocal();
                            if (location.hasAccuracy() && location.getAccuracy() < 100f && !Utils.isDVIRConfig()) {
                                // Home-base, jurisdiction and rule-set updates use only accurate
                                // fixes and are skipped in DVIR configuration. The jurisdiction
                                // and rule-set managers receive the updated shared gpsLocation
                                // object.
                                checkOutsideHomeBaseRange(currentTimestamp);

                                // Activate/Deactivate Jurisdiction and Ruleset
                                JurisdictionDataManager.getInstance().onJurisdictionResultByGPS(gpsLocation);
                                RuleSetDataManager.getInstance().onGeolocationResultByGPS(gpsLocation);
                            }

                            Location oldGPSAddress = new Location("lastGPSAddress");
                            oldGPSAddress.setLatitude(latitudeAddress);
                            oldGPSAddress.setLongitude(longitudeAddress);
                        } catch (Exception ex) {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onLocationResult: ", ex.getMessage());
                            ApolloLogger.getInstance().e(TAG, "Exception", ex);
                            return;
                        }
                    }
                    try {
                        // The timing check runs for every "gps"-provider fix outside DVIR
                        // configuration, including those the provider filter skipped. Both
                        // arguments are in seconds.
                        if(!Utils.isDVIRConfig() && isProviderGPS)
                            checkTimingMalfunction(gpsTimestamp / 1000, currentTimestamp);
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onLocationResult: ", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", ex);
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onLocationResult: ", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "Exception", ex);
                }
                }
            }
        });
    }

    /**
     * Saves the flag under the same key that onCreate reads, then updates the cached copy. Because
     * of this, the one-time ELD report is not repeated after a restart.
     */
    public static void setEcmConnectionReported(String ecmConnection) {
        // Key 1 => The ecm has been connected
        Utils.SaveKey("ECM_CONNECTION_REPORTED", ecmConnection);
        ecmConnectionReported = ecmConnection;
    }

    /**
     * Runs on the pool and may queue one IFTA mileage transfer. It needs a vehicle profile, an
     * odometer above 0, a non-empty mobile id and a known state, and it acts only when the state
     * differs from the last record. A first record is always sent. After that, a change of country
     * needs more than 500 m of movement and more than 10 minutes since the last record, while the
     * same country needs more than 100 m or more than 5 minutes.
     */
    private void checkIftaState() {
        try {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                        double odometer = Utils.GetLastReadOdometer();

                        // An empty state string also stops here. The text "Unknown" has length 7
                        // and passes, but every caller shown checks for "Unknown" before calling.
                        if (vehicleProfile == null || odometer <= 0 || MySingleton.getInstance().getMobileId().isEmpty() || gpsLocation == null || gpsLocation.getState().length() <= 0) {
                            return;
                        }

                        // Staying in the same state never produces a record, however far or long
                        // the vehicle travels.
                        if (lastIftaLocation != null && gpsLocation.getState().equals(lastIftaLocation.getState())) {
                            return;
                        }

                        boolean shouldSendMilage = false;

                        if (lastIftaLocation == null) {
                            shouldSendMilage = true;
                        } else {
                            double movedDistance = calculateDistance(lastIftaLocation.getLatitude(), lastIftaLocation.getLongitude(), gpsLocation.getLatitude(), gpsLocation.getLongitude());
                            // getDatetime holds seconds, so it is scaled by 1000L to compare with
                            // the current milliseconds. A record stamped 400 s ago gives 400,000
                            // ms, which is over the 5-minute limit of 300,000.
                            long lastIftaLocationDelayInMiliseconds = System.currentTimeMillis() - lastIftaLocation.getDatetime() * 1000L;

                            // Across a country change both limits must be met. Moving 600 m with
                            // only 8 minutes since the last record does not send; moving 600 m
                            // after 12 minutes does. Country codes are compared without regard to
                            // case.
                            if (!lastIftaLocation.getCountryCode().equalsIgnoreCase(gpsLocation.getCountryCode())) {
                                if (movedDistance > 500.0) {
                                    if (lastIftaLocationDelayInMiliseconds > 10 * 60 * 1000) {
                                        shouldSendMilage = true;
                                    }
                                }
                            } else {
                                // Within one country either limit is enough. Moving 150 m after 1
                                // minute sends, as does moving 20 m after 6 minutes; moving 50 m
                                // after 3 minutes does not.
                                if (movedDistance > 100.0 || lastIftaLocationDelayInMiliseconds > 5 * 60 * 1000) {
                                    shouldSendMilage = true;
                                }
                            }
                        }

                        if (shouldSendMilage) {
                            GPSLocation iftaLocation = new GPSLocation();
                            iftaLocation.setState(gpsLocation.getState());
                            iftaLocation.setCountryCode(gpsLocation.getCountryCode());
                            iftaLocation.setLatitude(gpsLocation.getLatitude());
                            iftaLocation.setLongitude(gpsLocation.getLongitude());
                            iftaLocation.setDatetime(gpsLocation.getDatetime());
                            // The snapshot is stored before the driver check. With no active
                            // driver, this state change is still recorded as handled and is not
                            // retried.
                            lastIftaLocation = iftaLocation;
                            Driver driver = MySingleton.getInstance().getActiveDriver();
                            if (driver != null) {
                                Driver coDriver = MySingleton.getInstance().getCoDriver();
                                // The record uses 0 for the co-driver when no co-driver is set.
                                int coDriverId = coDriver != null ? coDriver.getHosDriverId() : 0;
                                IFTAMileage iftaMileage = new IFTAMileage(MySingleton.getInstance().getMobileId(), lastIftaLocation.getDatetime(),
                                        driver.getHosClientId(), driver.getHosDriverId(), coDriverId, vehicleProfile.getTractorNumber(),
                                        vehicleProfile.getTractorVin(), lastIftaLocation.getState(), lastIftaLocation.getLatitude(),
                                        lastIftaLocation.getLongitude(), odometer, vehicleProfile.getHosAssetId());

                                Transfer transfer = new Transfer();
                                // The mileage record is serialized to JSON and queued through
                                // TransferBL under the IFTA mileage motive, tied to the active
                                // driver's id.
                                transfer.setData(new Gson().toJson(iftaMileage));
                                transfer.setHosDriverId(driver.getHosDriverId());
                                transfer.setMotive(Core.TransferMotive.IFTA_MILEAGE.ordinal());

                                TransferBL.AddTransferToTransfer(transfer);
                            }
                        }
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".GPSLocationListener.CheckStateTask: ", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkIftaState: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Returns the distance in meters between two coordinates, using platform Location objects. On
     * failure it returns Double.MAX_VALUE, which exceeds both IFTA distance limits and so counts
     * as having moved.
     */
    private double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        try {
            Location loc1 = new Location("gps");
            loc1.setLatitude(lat1);
            loc1.setLongitude(lon1);

            Location loc2 = new Location("gps");
            loc2.setLatitude(lat2);
            loc2.setLongitude(lon2);

            return loc1.distanceTo(loc2);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".calculateDistance: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception in calculateDistance", ex);
            return Double.MAX_VALUE;
        }
    }

    /**
     * Hands the timing-malfunction check to the pool, so the fix task does not wait for it. Both
     * values are epoch seconds.
     */
    private void checkTimingMalfunction(final long gpsTimestamp, final long currentTimestamp) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                EventBL.checkTimingMalfunction(gpsTimestamp, currentTimestamp);
            }
        });
    }

    /**
     * For the driver and then the co-driver, each separately: if the rule set is asphalt or
     * oversized and the vehicle is beyond home-base range, the long-haul timestamp in that
     * person's accumulator is set to the fix time and saved. Anyone without such a rule set, or
     * with no accumulator, is skipped.
     */
    private void checkOutsideHomeBaseRange(long timestamp) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (driver != null && (Utils.isAsphalt(driver.getRuleSet()) || Utils.isOversized(driver.getRuleSet()))) {
            if (isOutsideHomeBaseRange(driver)) {
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                if (driverAcum != null) {
                    driverAcum.setLongHaulTimestamp(timestamp);
                    DriverAcumBL.UpdateDriverAcum(driverAcum, "GPSService 1");
                }
            }
        }

        Driver coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null && (Utils.isAsphalt(coDriver.getRuleSet()) || Utils.isOversized(coDriver.getRuleSet()))) {
            if (isOutsideHomeBaseRange(coDriver)) {
                DriverAcum coDriverAcum = DriverAcumBL.GetDriverAcum(coDriver.getHosDriverId());
                if (coDriverAcum != null) {
                    coDriverAcum.setLongHaulTimestamp(timestamp);
                    DriverAcumBL.UpdateDriverAcum(coDriverAcum, "GPSService 2");
                }
            }
        }
    }

    /**
     * True only when a home base is set whose address is not the empty string, a previous fix
     * exists, and that fix is more than 241,402 m from the home-base coordinates. For example, 250
     * km away gives true and 200 km gives false. A null address passes the empty-string test.
     */
    private boolean isOutsideHomeBaseRange(Driver driver) {
        boolean isOutsideHomeBaseRange = false;

        if (driver.getHomeBase() != null && !"".equals(driver.getHomeBase().getHomeBaseAddress())) {
            Location locationHomeBase = new Location("newLocation");
            locationHomeBase.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
            locationHomeBase.setLongitude(driver.getHomeBase().getHomeBaseLongitude());

            if (lastGPSLocation != null) {
                // Measures from lastGPSLocation. This works because onLocationResult updates that
                // field before the home-base check on accurate fixes.
                float distance = lastGPSLocation.distanceTo(locationHomeBase);
                if (distance > 241402.0f) //> 150 miles
                {
                    isOutsideHomeBaseRange = true;
                }
            }
        }

        return isOutsideHomeBaseRange;
    }

    /**
     * Start GPSService
     */
    @SuppressLint("InvalidWakeLockTag")
    private void startService() {
        try {
            // Runs once per service lifetime. It starts the providers, resets the tracking state,
            // takes a partial wake lock so the CPU keeps running while the screen is off, and
            // warns if the GPS provider is disabled. isRunning is set before the wake lock, so a
            // failure after that point still leaves the service marked as running.
            if (!isRunning) {
                if (Utils.isGooglePlayServicesAvailable()) {
                    // The Google provider is created only when Play services are available. Its
                    // presence then decides which fix provider onLocationResult accepts.
                    locationProviderGoogle = new GoogleLocationProvider(this);
                    locationProviderGoogle.startLocationUpdates();
                }

                // The platform provider always starts. Without the Google provider, only its "gps"
                // fixes update location state.
                locationProviderAndroid = new AndroidLocationProvider(this);
                locationProviderAndroid.startLocationUpdates();

                distanceLastCoordinates = 0;
                isRunning = true;
                lastGPSLocation = null;
                lastIftaLocation = null;
                // Seeds a zero odometer stamped at epoch time zero, so getLastReadOdometer never
                // returns null after a start.
                lastReadOdometer = new ECMDoubleValue(0.0, new Date(0L));

                PowerManager powerManager = (PowerManager) MyApplication.GetAppContext().getSystemService(POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotSleep");
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }

                // The warning toast is only advisory. Providers stay registered and begin
                // delivering fixes once GPS is turned on.
                if (!Utils.IsGPSProviderEnabled()) {
                    Toast.makeText(MyApplication.GetAppContext(), MyApplication.GetAppContext().getString(R.string.gps_provider_disabled), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".startService: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Starts a polygon lookup when city or state is "Unknown", or when the last accurate fix is
     * more than 800 m from the point where an address was last resolved. Before starting, it
     * blanks every text field, so readers see "Unknown" rather than the previous area's names
     * until the lookup finishes.
     */
    public void findCityAndStateInDataBaseLocal() {
        try {
            Location oldGPSAddress = new Location("lastGPSAddress");
            oldGPSAddress.setLatitude(latitudeAddress);
            oldGPSAddress.setLongitude(longitudeAddress);

            Location lastGPS = lastGPSLocation;
            // If there is no accurate fix yet, the vehicle does not count as moved. With an anchor
            // of 0,0, any real fix is far more than 800 m away, so it counts as moved.
            boolean isMoved = lastGPS != null && lastGPS.distanceTo(oldGPSAddress) > 800;

            boolean unknownCityAndState = (gpsLocation.getCity() != null && gpsLocation.getCity().equals("Unknown"))
                    || (gpsLocation.getState() != null && gpsLocation.getState().equals("Unknown"));
            if (unknownCityAndState || isMoved) {
                gpsLocation.setCity("Unknown");
                gpsLocation.setState("Unknown");
                gpsLocation.setCountry("Unknown");
                gpsLocation.setCountryCode("Unknown");
                gpsLocation.setGeoLocationDescription("Unknown");
                getCountryAndStateFromPolygonDataBase();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GPSLocationListener.onLocationChanged.findCityAndStateInDataBaseLocal: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Runs on the pool. It resolves state and country from the polygon table, then builds a
     * bearing description from the nearest stored geolocation, and finally runs the IFTA check
     * when a polygon gave a known state. Any failure sets every text field back to "Unknown" and
     * clears the address anchor.
     */
    private void getCountryAndStateFromPolygonDataBase() {
        try {
            try {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads gpsLocation when the task runs, not when it was queued, so it
                            // may use a newer fix than the one that started it.
                            if(gpsLocation.getLatitude() != 0d && gpsLocation.getLongitude() != 0d) {
                                String athenaState = "Unknown";
                                String athenaCountry = "Unknown";
                                String country = "Unknown";

                                // Use geometry to resolve the state and country
                                PolygonState polygonState = PolygonStateBL.GetPolygonStateByLatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                                // The address anchor moves only when a polygon matches. Without a
                                // match, the next fix still sees "Unknown" and queues another
                                // lookup.
                                if (polygonState != null) {
                                    latitudeAddress = gpsLocation.getLatitude();
                                    longitudeAddress = gpsLocation.getLongitude();
                                    // Empty or null codes and names are stored as "Unknown", so
                                    // later checks that compare with "Unknown" treat them as
                                    // unresolved.
                                    athenaState = polygonState.getStateCode() != null && polygonState.getStateCode().length() > 0 ? polygonState.getStateCode() : "Unknown";
                                    athenaCountry = polygonState.getCountryCode() != null && polygonState.getCountryCode().length() > 0 ? polygonState.getCountryCode() : "Unknown";
                                    country = polygonState.getCountryName() != null && polygonState.getCountryName().length() > 0 ? polygonState.getCountryName() : "Unknown";

                                    gpsLocation.setState(athenaState);
                                    gpsLocation.setCountry(country);
                                    gpsLocation.setCountryCode(athenaCountry);
                                    gpsLocation.setPolygonState(polygonState);
                                }

                                // Bearings
                                GeoLocation geolocation = getGetNearGeolocationDataBase(athenaCountry);
                                // The search is given the polygon country code, which is "Unknown"
                                // when no polygon matched. A found geolocation also sets the city
                                // to its name.
                                if (geolocation != null) {
                                    Core.JurisdictionCoordinates coordinates = JurisdictionDataManager.getInstance().getJurisdictionByCoordinates(gpsLocation);
                                    // Kilometers are used for a Canadian rule set, for either
                                    // Canadian jurisdiction zone, or for polygon country code
                                    // "CA". Otherwise miles are used.
                                    boolean areKilometersAllowed = Utils.isRuleSetCanada() || Core.JurisdictionCoordinates.CANADA_NORTH == coordinates ||
                                            Core.JurisdictionCoordinates.CANADA_SOUTH == coordinates || athenaCountry.equals("CA");
                                    String bearingDescription;
                                    // Rounding example: with a stored distance of 10.0 and
                                    // kilometers allowed, a helper result of 16.09 becomes
                                    // Math.round(160.9) = 161, which is 16.1. In miles the stored
                                    // value is used as it is.
                                    String bearingType = areKilometersAllowed ? "km" : "mi";
                                    // geolocation.getDistance() is treated as miles, to a tenth.
                                    // It is converted only when km are shown, to a tenth too.
                                    double bearingDistance = areKilometersAllowed ? Math.round(Utils.ConvertMilesToKm(geolocation.getDistance()) * 10) / 10.0 : geolocation.getDistance();
                                    String bearing = GeoLocationBL.GetBearing(geolocation.getLatitude(), geolocation.getLongitude(), gpsLocation.getLatitude(), gpsLocation.getLongitude());
                                    // Builds a description of the form distance, unit, bearing,
                                    // place name and state code, each separated by one space, for
                                    // example "16.1 km <bearing> <name> <state>".
                                    bearingDescription = String.format("%s %s %s %s %s", bearingDistance, bearingType, bearing, geolocation.getGeoGraphicalName(), geolocation.getStateCode());
                                    gpsLocation.setGeoLocationDescription(bearingDescription);
                                    gpsLocation.setGeoLocation(geolocation);
                                    gpsLocation.setCity(geolocation.getGeoGraphicalName());
                                }

                                // IFTA is checked only when a polygon matched with a real state
                                // code and the app is not in DVIR configuration.
                                if (polygonState != null && !Utils.isDVIRConfig() && !"Unknown".equals(athenaState)) {
                                    checkIftaState();
                                }
                            }
                        } catch (Exception ex) {
                            gpsLocation.setCity("Unknown");
                            gpsLocation.setState("Unknown");
                            gpsLocation.setCountry("Unknown");
                            gpsLocation.setCountryCode("Unknown");
                            gpsLocation.setGeoLocationDescription("Unknown");
                            latitudeAddress = 0d;
                            longitudeAddress = 0d;
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GPSLocationListener.GetAddressTask: ", ex.getMessage());
                            ApolloLogger.getInstance().e(TAG, "Exception", ex);
                        }
                    }
                });
            } catch (OutOfMemoryError e) {
                // Low memory - skip polygon lookup task submission
                ApolloLogger.getInstance().e(TAG, "OutOfMemoryError submitting polygon database task - device critically low on memory");
                // On OutOfMemoryError the lookup is skipped and memory details are logged.
                // gpsLocation keeps the "Unknown" values already set by the caller.
                Utils.LogMemoryDiagnostics("GPSService.getCountryAndStateFromPolygonDataBase");
            }
        } catch( Exception ex ) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAddressFromPolygonDataBase: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Finds the stored geolocation nearest to lastGPSLocation within the given country. It tries a
     * list filtered around the point first, and falls back to every geolocation for that country
     * when the filtered list is empty. It returns null when there is no accurate fix or when the
     * lookup fails.
     */
    public static GeoLocation getGetNearGeolocationDataBase(String countryCode) {
        GeoLocation geolocation = null;
        try {
            if (lastGPSLocation != null) {
                Location loc1 = new Location("gps");
                loc1.setLatitude(lastGPSLocation.getLatitude());
                loc1.setLongitude(lastGPSLocation.getLongitude());

                List<GeoLocation> geoLocations = GeoLocationBL.GetFilterGeoLocations(new PointLocation(lastGPSLocation.getLatitude(), lastGPSLocation.getLongitude()), countryCode);
                // An empty filtered list leads to a full-country search, which is slower but still
                // finds a nearest point.
                if (geoLocations.size() == 0) {
                    geoLocations = GeoLocationBL.GetGeoLocations(countryCode);
                }
                geolocation = GeoLocationBL.GetNearGeolocation(loc1, geoLocations);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAddressFromCanada: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return geolocation;
    }

    /**
     * Resolves an address through the platform geocoder on the pool, and only when online with
     * non-zero coordinates. A result with a locality also moves the address anchor. A known
     * country and state is then normalized to the stored state code, and the IFTA check and
     * missing-data diagnostic run outside DVIR configuration.
     */
    private void getAddressFromGoogle() {
        try {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String athenaState = "Unknown";
                        String athenaCountry = "Unknown";
                        String city = "Unknown";
                        String country = "Unknown";

                        if(Utils.IsOnline() && gpsLocation.getLatitude() != 0 && gpsLocation.getLongitude() != 0) {
                            List<Address> addresses = getAddressFromLocation(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                            if (addresses != null && addresses.size() > 0) {
                                Address address = addresses.get(0);
                                athenaState = address.getAdminArea() != null && address.getAdminArea().length() > 0 ? address.getAdminArea() : "Unknown";
                                city = address.getLocality() != null && address.getLocality().length() > 0 ? address.getLocality() : "Unknown";
                                // The anchor moves only when a locality is present, so results
                                // without a city are looked up again on the next qualifying fix.
                                if (address.getLocality() != null && address.getLocality().length() > 0) {
                                    latitudeAddress = gpsLocation.getLatitude();
                                    longitudeAddress = gpsLocation.getLongitude();
                                }
                                country = address.getCountryName() != null && address.getCountryName().length() > 0 ? address.getCountryName() : "Unknown";
                                athenaCountry = address.getCountryCode() != null && address.getCountryCode().length() > 0 ? address.getCountryCode() : "Unknown";

                                // The admin-area name from the geocoder is replaced with the state
                                // code of the matching stored geolocation when one is found. This
                                // gives IFTA the same state codes that the polygon path produces.
                                if (!"Unknown".equals(athenaCountry) && !"Unknown".equals(athenaState))
                                {
                                    GeoLocation geolocation = GeoLocationBL.GetGeoLocationByState(athenaState, athenaCountry);
                                    if (geolocation != null) {
                                        geolocation.getStateCode();
                                        athenaState = geolocation.getStateCode();
                                    }
                                }

                                gpsLocation.setCity(city);
                                gpsLocation.setState(athenaState);
                                gpsLocation.setCountry(country);
                                gpsLocation.setCountryCode(athenaCountry);

                                // The description reads "City , ST" only when both parts are
                                // known. Otherwise it is "Unknown".
                                if ("Unknown".equals(city) || "Unknown".equals(athenaState)) {
                                    gpsLocation.setGeoLocationDescription("Unknown");
                                } else {
                                    gpsLocation.setGeoLocationDescription(String.format("%s , %s", city, athenaState));
                                }

                                // The missing-data diagnostic runs outside DVIR configuration even
                                // when the state stays unknown, while the IFTA check needs a known
                                // state.
                                if (!Utils.isDVIRConfig()) {
                                    if (!"Unknown".equals(athenaState)) {
                                        checkIftaState();
                                    }
                                    EventBL.checkMissingDataDiagnostic();
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        // Failure blanks every text field and clears the anchor, so the next fix
                        // queues a new lookup.
                        gpsLocation.setCity("Unknown");
                        gpsLocation.setState("Unknown");
                        gpsLocation.setCountry("Unknown");
                        gpsLocation.setCountryCode("Unknown");
                        gpsLocation.setGeoLocationDescription("Unknown");
                        latitudeAddress = 0d;
                        longitudeAddress = 0d;
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".GPSLocationListener.GetAddressTask: ", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAddress: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Resolves address from GPS coordinates for DVIR purpose.
     *
     * @param location GPS location to resolve
     */
    public static void getAddressFromGoogleDVIR(final Location location) {
        // A new placeholder is installed before the lookup starts, so getGpsLocationDVIR returns
        // "Unknown" fields until the background geocode fills them in. It never returns the
        // previous address.
        gpsLocationDVIR = new GPSLocation("Unknown", "Unknown", "Unknown", "Unknown", 0.0, 0.0, 0L, 0.0, 5, "Unknown", "Unknown");
        try {
            // Use instance ExecutorService if available, otherwise create a standalone thread
            if (instance != null && instance.executorService != null) {
                // Uses the running service's pool when there is one. Otherwise a one-off thread
                // runs the same geocode-and-normalize logic and writes the same DVIR record.
                instance.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String athenaState = "Unknown";
                            String athenaCountry = "Unknown";
                            String city = "Unknown";
                            String country = "Unknown";

                            // A zero latitude or longitude, or being offline, leaves the
                            // placeholder as it is.
                            if (Utils.IsOnline() && location.getLatitude() != 0 && location.getLongitude() != 0) {
                                List<Address> addresses = getAddressFromLocation(location.getLatitude(), location.getLongitude());
                                if (addresses != null && addresses.size() > 0) {
                                    Address address = addresses.get(0);
                                    athenaState = address.getAdminArea() != null && address.getAdminArea().length() > 0 ? address.getAdminArea() : "Unknown";
                                    city = address.getLocality() != null && address.getLocality().length() > 0 ? address.getLocality() : "Unknown";
                                    country = address.getCountryName() != null && address.getCountryName().length() > 0 ? address.getCountryName() : "Unknown";
                                    athenaCountry = address.getCountryCode() != null && address.getCountryCode().length() > 0 ? address.getCountryCode() : "Unknown";

                                    if (!"Unknown".equals(athenaCountry) && !"Unknown".equals(athenaState)) {
                                        GeoLocation geolocation = GeoLocationBL.GetGeoLocationByState(athenaState, athenaCountry);
                                        if (geolocation != null) {
                                            geolocation.getStateCode();
                                            athenaState = geolocation.getStateCode();
                                        }
                                    }

                                    gpsLocationDVIR.setCity(city);
                                    gpsLocationDVIR.setState(athenaState);
                                    gpsLocationDVIR.setCountry(country);
                                    gpsLocationDVIR.setCountryCode(athenaCountry);

                                    if ("Unknown".equals(city) || "Unknown".equals(athenaState)) {
                                        gpsLocationDVIR.setGeoLocationDescription("Unknown");
                                    } else {
                                        gpsLocationDVIR.setGeoLocationDescription(String.format("%s , %s", city, athenaState));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            gpsLocationDVIR.setCity("Unknown");
                            gpsLocationDVIR.setState("Unknown");
                            gpsLocationDVIR.setCountry("Unknown");
                            gpsLocationDVIR.setCountryCode("Unknown");
                            gpsLocationDVIR.setGeoLocationDescription("Unknown");
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAddressFromGoogleDVIR: ", ex.getMessage());
                            ApolloLogger.getInstance().e(TAG, "Exception", ex);
                        }
                    }
                });
            } else {
                // GPSService not available - log warning and create thread directly (edge case)
                ApolloLogger.getInstance().w(TAG, "GPSService not initialized, creating thread directly for DVIR geocoding");
                // Used when the service is not running, for example before onCreate or after
                // onDestroy has cleared instance.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String athenaState = "Unknown";
                            String athenaCountry = "Unknown";
                            String city = "Unknown";
                            String country = "Unknown";

                            if (Utils.IsOnline() && location.getLatitude() != 0 && location.getLongitude() != 0) {
                                List<Address> addresses = getAddressFromLocation(location.getLatitude(), location.getLongitude());
                                if (addresses != null && addresses.size() > 0) {
                                    Address address = addresses.get(0);
                                    athenaState = address.getAdminArea() != null && address.getAdminArea().length() > 0 ? address.getAdminArea() : "Unknown";
                                    city = address.getLocality() != null && address.getLocality().length() > 0 ? address.getLocality() : "Unknown";
                                    country = address.getCountryName() != null && address.getCountryName().length() > 0 ? address.getCountryName() : "Unknown";
                                    athenaCountry = address.getCountryCode() != null && address.getCountryCode().length() > 0 ? address.getCountryCode() : "Unknown";

                                    if (!"Unknown".equals(athenaCountry) && !"Unknown".equals(athenaState)) {
                                        GeoLocation geolocation = GeoLocationBL.GetGeoLocationByState(athenaState, athenaCountry);
                                        if (geolocation != null) {
                                            geolocation.getStateCode();
                                            athenaState = geolocation.getStateCode();
                                        }
                                    }

                                    gpsLocationDVIR.setCity(city);
                                    gpsLocationDVIR.setState(athenaState);
                                    gpsLocationDVIR.setCountry(country);
                                    gpsLocationDVIR.setCountryCode(athenaCountry);

                                    if ("Unknown".equals(city) || "Unknown".equals(athenaState)) {
                                        gpsLocationDVIR.setGeoLocationDescription("Unknown");
                                    } else {
                                        gpsLocationDVIR.setGeoLocationDescription(String.format("%s , %s", city, athenaState));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            gpsLocationDVIR.setCity("Unknown");
                            gpsLocationDVIR.setState("Unknown");
                            gpsLocationDVIR.setCountry("Unknown");
                            gpsLocationDVIR.setCountryCode("Unknown");
                            gpsLocationDVIR.setGeoLocationDescription("Unknown");
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAddressFromGoogleDVIR: ", ex.getMessage());
                            ApolloLogger.getInstance().e(TAG, "Exception", ex);
                        }
                    }
                }).start();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAddressFromGoogleDVIR: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Blocking geocode for one result in English. It returns an empty list when no geocoder is
     * present or when the call throws, and whatever the geocoder returns otherwise. The callers
     * shown check for both null and empty, and all of them run it off the main thread.
     */
    public static List<Address> getAddressFromLocation(double lat, double lng) {
        List<Address> addresses = new ArrayList<>();
        try {
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(MyApplication.GetAppContext(), Locale.ENGLISH);
                addresses = geocoder.getFromLocation(lat, lng, 1);
            }
        } catch (Exception ex) {
            // Reporting the failure is itself wrapped, so a failure in the reporting path cannot
            // escape. The empty list is returned either way.
            try {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAddressFromLocationUsingGeocoder: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            } catch (Exception ex2) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".getAddressFromLocation: ", ex2.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex2);
            }
        }
        return addresses;
    }

    /**
     * Asks the fleet navigation searcher for the nearest address with an ordered broadcast. The
     * result receiver applies the same locality, anchor, state-normalizing, description, IFTA and
     * diagnostic rules as the geocoder path. It reads gpsLocation coordinates when the request is
     * built and again in the receiver, and a later fix may have changed them in between.
     */
    private void getAddressFromGarmin() {
        Intent intentNavSearcher = new Intent("com.garmin.android.fleet.intent.action.NAVSEARCHER_REQUEST_NEAREST_ADDRESS");
        intentNavSearcher.putExtra("com.garmin.android.fleet.intent.extra.LATITUDE", gpsLocation.getLatitude());
        intentNavSearcher.putExtra("com.garmin.android.fleet.intent.extra.LONGITUDE", gpsLocation.getLongitude());
        intentNavSearcher.putExtra("com.garmin.android.fleet.intent.extra.NAVSEARCHER_REQUEST_COUNT", 200);
        try {
            // With no scheduler given, the result receiver runs on the main thread. The initial
            // result code is 200, and the searcher's reply replaces it.
            sendOrderedBroadcast(intentNavSearcher, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // Error and not-found result codes leave gpsLocation untouched. Any other code
                    // is read for an Address parcelable in the result extras.
                    if (getResultCode() != NavigationSearchResultCode.RESULT_ERROR.getValue() && getResultCode() != NavigationSearchResultCode.RESULT_NOT_FOUND.getValue()) {
                        Bundle resultExtras = getResultExtras(false);
                        if (resultExtras != null) {
                            Address addressGarmin = (Address) resultExtras.getParcelable("com.garmin.android.fleet.intent.extra.NAVSEARCHER_RESULT_ADDRESS");
                            if (addressGarmin != null) {
                                String athenaState = addressGarmin.getAdminArea() != null && addressGarmin.getAdminArea().length() > 0 ? addressGarmin.getAdminArea() : "Unknown";
                                String city = addressGarmin.getLocality() != null && addressGarmin.getLocality().length() > 0 ? addressGarmin.getLocality() : "Unknown";
                                if (addressGarmin.getLocality() != null && addressGarmin.getLocality().length() > 0) {
                                    latitudeAddress = gpsLocation.getLatitude();
                                    longitudeAddress = gpsLocation.getLongitude();
                                }
                                // This path stores the country name in the variable called
                                // athenaCountry, and the code in athenaCountryCode. Only the code
                                // is used to normalize the state.
                                String athenaCountry = addressGarmin.getCountryName() != null && addressGarmin.getCountryName().length() > 0 ? addressGarmin.getCountryName() : "Unknown";
                                String athenaCountryCode = addressGarmin.getCountryCode() != null && addressGarmin.getCountryCode().length() > 0 ? addressGarmin.getCountryCode() : "Unknown";

                                if (!"Unknown".equals(athenaCountryCode) && !"Unknown".equals(athenaState)) {
                                    GeoLocation geolocation = GeoLocationBL.GetGeoLocationByState(athenaState, athenaCountryCode);
                                    if (geolocation != null) {
                                        geolocation.getStateCode();
                                        athenaState = geolocation.getStateCode();
                                    }
                                }

                                gpsLocation.setCity(city);
                                gpsLocation.setState(athenaState);
                                gpsLocation.setCountry(athenaCountry);
                                gpsLocation.setCountryCode(athenaCountryCode);

                                if ("Unknown".equals(city) || "Unknown".equals(athenaState)) {
                                    gpsLocation.setGeoLocationDescription("Unknown");
                                } else {
                                    gpsLocation.setGeoLocationDescription(String.format("%s , %s", city, athenaState));
                                }

                                if (!Utils.isDVIRConfig()) {
                                    if (!"Unknown".equals(athenaState)) {
                                        checkIftaState();
                                    }
                                    EventBL.checkMissingDataDiagnostic();
                                }
                            }
                        }
                    }
                }
            }, null, 200, null, null);
        } catch (SecurityException se) {
            // A SecurityException or any other failure to send is shown as a short toast and
            // logged. No location fields change.
            Toast.makeText(GPSService.this, "SecurityException:\n" + se.getMessage(), Toast.LENGTH_SHORT).show();
            ApolloLogger.getInstance().e(TAG, "Exception", se);
        } catch (Exception ex) {
            Toast.makeText(GPSService.this, "Exception:\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Callback for one geocode delegate interface. A non-null address also triggers a one-time ELD
     * connection report when a driver is active and the saved flag is not "1". The address is then
     * normalized and written to gpsLocation with the same rules as the geocoder path. A null
     * address or any exception resets the location to unknown.
     */
    @Override
    public void onTaskGetGeoCodeRandSuccess(Address addressResponse) {
        try {
            if (addressResponse != null) {

                // The flag is saved as "1" before updateEldConnection is called, so a failing
                // update is not retried on later results.
                if (MySingleton.getInstance().getActiveDriver() != null && !"1".equals(ecmConnectionReported)) {
                    setEcmConnectionReported("1");

                    // Update the ecm connection
                    EldBL.updateEldConnection(MySingleton.getInstance().getActiveDriver().getHosDriverId(),
                            MySingleton.getInstance().getActiveDriver().getHosClientId(),
                            MySingleton.getInstance().getMobileId(),
                            Core.BTDeviceType.VT7.name(),
                            "MOV");
                }

                String athenaState = addressResponse.getAdminArea() != null && addressResponse.getAdminArea().length() > 0 ? addressResponse.getAdminArea() : "Unknown";
                String city = addressResponse.getLocality() != null && addressResponse.getLocality().length() > 0 ? addressResponse.getLocality() : "Unknown";

                // The anchor is taken from gpsLocation's current coordinates, not from the
                // address, so it matches whatever fix is current when the callback runs.
                if (addressResponse.getLocality() != null && addressResponse.getLocality().length() > 0) {
                    latitudeAddress = gpsLocation.getLatitude();
                    longitudeAddress = gpsLocation.getLongitude();
                }

                String athenaCountry = addressResponse.getCountryName() != null && addressResponse.getCountryName().length() > 0 ? addressResponse.getCountryName() : "Unknown";
                String athenaCountryCode = addressResponse.getCountryCode() != null && addressResponse.getCountryCode().length() > 0 ? addressResponse.getCountryCode() : "Unknown";
                if (!"Unknown".equals(athenaCountryCode) && !"Unknown".equals(athenaState))
                {
                    GeoLocation geolocation = GeoLocationBL.GetGeoLocationByState(athenaState, athenaCountryCode);
                    if (geolocation != null) {
                        geolocation.getStateCode();
                        athenaState = geolocation.getStateCode();
                    }
                }

                gpsLocation.setCity(city);
                gpsLocation.setState(athenaState);
                gpsLocation.setCountry(athenaCountry);
                gpsLocation.setCountryCode(athenaCountryCode);

                if ("Unknown".equals(city) || "Unknown".equals(athenaState)) {
                    gpsLocation.setGeoLocationDescription("Unknown");
                } else {
                    gpsLocation.setGeoLocationDescription(String.format("%s , %s", city, athenaState));
                }

                // Outside DVIR configuration, the IFTA check needs a known state, while the
                // missing-data diagnostic runs either way.
                if (!Utils.isDVIRConfig()) {
                    if (!"Unknown".equals(athenaState)) {
                        checkIftaState();
                    }
                    EventBL.checkMissingDataDiagnostic();
                }
            } else {
                // A null address counts as a failure. All text fields become "Unknown" and the
                // anchor is cleared.
                setUnknownLocation();
            }
        } catch (Exception ex) {
            setUnknownLocation();
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onTaskGetGeoCodeRandSuccess: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Failure of that delegate's lookup clears the location and anchor, then reports the error.
     */
    @Override
    public void onTaskGetGeoCodeRandFailure(Throwable error) {
        setUnknownLocation();
        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onTaskGetGeoCodeRandFailure: ", error.getMessage());
        ApolloLogger.getInstance().e(TAG, "Exception", error);
    }

    /**
     * Callback for the other geocode delegate interface. It has the same steps and rules as
     * onTaskGetGeoCodeRandSuccess: a one-time ELD report, state normalizing, the description, and
     * the IFTA and diagnostic calls.
     */
    @Override
    public void onTaskGetGeoCodeSuccess(Address addressResponse) {
        try {
            if (addressResponse != null) {

                if (MySingleton.getInstance().getActiveDriver() != null && !"1".equals(ecmConnectionReported)) {
                    setEcmConnectionReported("1");

                    // Update the ecm connection
                    EldBL.updateEldConnection(MySingleton.getInstance().getActiveDriver().getHosDriverId(),
                            MySingleton.getInstance().getActiveDriver().getHosClientId(),
                            MySingleton.getInstance().getMobileId(),
                            Core.BTDeviceType.VT7.name(),
                            "MOV");
                }

                String athenaState = addressResponse.getAdminArea() != null && addressResponse.getAdminArea().length() > 0 ? addressResponse.getAdminArea() : "Unknown";
                String city = addressResponse.getLocality() != null && addressResponse.getLocality().length() > 0 ? addressResponse.getLocality() : "Unknown";

                if (addressResponse.getLocality() != null && addressResponse.getLocality().length() > 0) {
                    latitudeAddress = gpsLocation.getLatitude();
                    longitudeAddress = gpsLocation.getLongitude();
                }

                String athenaCountry = addressResponse.getCountryName() != null && addressResponse.getCountryName().length() > 0 ? addressResponse.getCountryName() : "Unknown";
                String athenaCountryCode = addressResponse.getCountryCode() != null && addressResponse.getCountryCode().length() > 0 ? addressResponse.getCountryCode() : "Unknown";
                if (!"Unknown".equals(athenaCountryCode) && !"Unknown".equals(athenaState))
                {
                    GeoLocation geolocation = GeoLocationBL.GetGeoLocationByState(athenaState, athenaCountryCode);
                    if (geolocation != null) {
                        geolocation.getStateCode();
                        athenaState = geolocation.getStateCode();
                    }
                }

                gpsLocation.setCity(city);
                gpsLocation.setState(athenaState);
                gpsLocation.setCountry(athenaCountry);
                gpsLocation.setCountryCode(athenaCountryCode);

                if ("Unknown".equals(city) || "Unknown".equals(athenaState)) {
                    gpsLocation.setGeoLocationDescription("Unknown");
                } else {
                    gpsLocation.setGeoLocationDescription(String.format("%s , %s", city, athenaState));
                }

                if (!Utils.isDVIRConfig()) {
                    if (!"Unknown".equals(athenaState)) {
                        checkIftaState();
                    }
                    EventBL.checkMissingDataDiagnostic();
                }
            } else {
                setUnknownLocation();
            }
        } catch (Exception ex) {
            setUnknownLocation();
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onTaskGetGeoCodeSuccess: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Failure of this delegate's lookup likewise clears the location and anchor before reporting.
     */
    @Override
    public void onTaskGetGeoCodeFailure(Throwable throwable) {
        setUnknownLocation();
        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onTaskGetGeoCodeFailure: ", throwable.getMessage());
        ApolloLogger.getInstance().e(TAG, "Exception", throwable);
    }

    /**
     * Blanks every text field of gpsLocation and resets the address anchor to 0,0. The next fix
     * then sees an unknown state and queues a polygon lookup. gpsLocation must already exist.
     */
    private void setUnknownLocation() {
        gpsLocation.setCity("Unknown");
        gpsLocation.setState("Unknown");
        gpsLocation.setCountry("Unknown");
        gpsLocation.setCountryCode("Unknown");
        gpsLocation.setGeoLocationDescription("Unknown");
        latitudeAddress = 0d;
        longitudeAddress = 0d;
    }

    /**
     * Returns the live shared object, not a copy. Background lookups may change its fields while a
     * caller reads them.
     */
    public static GPSLocation getGpsLocation() {
        return gpsLocation;
    }

    /**
     * Returns whichever DVIR record the latest getAddressFromGoogleDVIR call installed, which may
     * still hold "Unknown" placeholders.
     */
    public static GPSLocation getGpsLocationDVIR() {
        return gpsLocationDVIR;
    }

    /**
     * Returns the last fix that passed the provider and accuracy filters, or null before the first
     * one and after onDestroy.
     */
    public static Location getLastGPSLocation() {
        return lastGPSLocation;
    }

    /**
     * Reflects whether startService has completed its setup since the last onDestroy.
     */
    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Checks only the platform GPS provider. It returns false when the location manager is
     * unavailable.
     */
    public static boolean isProviderEnabled() {
        LocationManager manager = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * May return null before the first startService call. After that it holds the start-time zero
     * value or the newest odometer taken from BluetoothService.
     */
    public static ECMDoubleValue getLastReadOdometer() {
        return lastReadOdometer;
    }

    /**
     * The next fix that passes the provider filter overwrites this value with BluetoothService's
     * odometer.
     */
    public static void setLastReadOdometer(final ECMDoubleValue odometer) {
        lastReadOdometer = odometer;
    }

    /**
     * Reset short haul tracking data.
     */
    public static void resetShortHaulTracking() {
        // Clearing both anchors makes the next qualifying short-haul fix run a compliance check at
        // once, since the time trigger fires on a zero timestamp.
        lastShortHaulCheckTime = 0;
        lastShortHaulCheckLocation = null;
        ApolloLogger.getInstance().d(TAG, "Short haul tracking reset");
    }
}
