package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.ruleset.RuleSetDataManager;

import backend.BackendServer;

import bussinessLogic.EldBL;
import bussinessLogic.EventBL;

import dataAccess.MySQLClass;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.processors.eld4u.ELD4UGattBluetooth;
import ecm.processors.pt.PTSdkDriver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import services.AlarmService;
import services.BluetoothService;
import services.FloatingSmallViewService;
import services.GPSService;
import services.ReportTransferService;
import services.TransferService;

import utils.MySingleton;
import utils.Utils;

/**
 * A driver's session with an in-cab device, on top of {@link Phone}: the carrier's settings the
 * job needs, the phone's GPS, Bluetooth, battery and storage, the log-in up to the device list,
 * and the app's services. Robolectric starts no service by itself, so the services the app starts
 * are run here (once each, as Android would) and stopped with the session, and the app's
 * singletons end with it as they end with the app's process on a phone.
 */
public final class Session {

    private Session() {
    }

    /** The backend stand-in started afresh from seed.json as edit changes it, with the app pointed at it. */
    public static void serveSeed(UnaryOperator<String> edit) throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("stubs", "backend", "seed.json")), StandardCharsets.UTF_8);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, edit.apply(seed).getBytes(StandardCharsets.UTF_8));
        Utils.SaveKey("URL_SERVER", BackendServer.start(file));
    }

    /**
     * A new phone (Phone.start) with GPS on, Bluetooth on, 80 % battery and free storage, and the
     * backend stand-in's carrier settings of seed.json changed as given ("ecmAutomatic", "1", ...).
     */
    public static void start(String... carrierSettings) throws Exception {
        endProcess();
        Phone.start(false);
        Application app = RuntimeEnvironment.getApplication();
        serveSeed(seed -> {
            for (int i = 0; i + 1 < carrierSettings.length; i += 2) {
                seed = seed.replaceFirst("\"" + carrierSettings[i] + "\": [^,\\n]*", "\"" + carrierSettings[i] + "\": " + carrierSettings[i + 1]);
            }
            return seed;
        });

        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 500_000, 500_000);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        // One Bluetooth adapter per process: the app's link holds the one it took first, so that
        // one stays the phone's adapter, with the advertisements heard in earlier tests forgotten.
        BluetoothAdapter adapter = ReflectionHelpers.getStaticField(BluetoothConnectionManager.class, "bluetoothAdapter");
        ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter", adapter);
        Set<?> heard = ReflectionHelpers.getField(Shadow.extract(adapter.getBluetoothLeScanner()), "scanResults");
        heard.clear();
        shadowOf(adapter).setEnabled(true);
    }

    /** Stops what the session started: the app's services, the device link and the backend. */
    public static void stop() {
        BluetoothConnectionManager.getInstance().disconnectDevice(true);
        Phone.stop();
        endProcess();
    }

    /**
     * Logs the stand-in's driver in and picks the tractor as Phone.logIn does, and returns the
     * screen that comes next: the device list.
     */
    public static <T extends Activity> T logInToDevices() {
        apollo.hos.LoginActivity login = Phone.openLogin();
        if (!EldBL.isELDConfigured()) Phone.configureEld(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.typeCredentials(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.clickLogin(login);
        if (!Phone.waitFor(() -> Phone.peekNext() != null, 30000)) throw new AssertionError("login stopped at " + Phone.texts(login));
        Activity profile = Phone.next();
        Phone.pickTractor(profile, Phone.TRACTOR);
        Phone.click(profile, Utils.isWithoutDonutsConfig() ? R.id.mbSave : R.id.btnSave);
        if (!Phone.waitFor(() -> Phone.peekNext() != null, 20000)) throw new AssertionError("stopped at " + Phone.texts(profile));
        return Phone.next();
    }

    /** The phone's GPS receiver reports a fix at the given position (5 m accuracy, now). */
    public static void at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** The phone reports fixes at the position until GPSService has described it. */
    public static String fixAt(double latitude, double longitude) {
        Phone.waitFor(() -> {
            at(latitude, longitude);
            pass(5);
            return GPSService.getGpsLocation() != null
                    && GPSService.getGpsLocation().getLatitude() == latitude
                    && !"Unknown".equals(GPSService.getGpsLocation().getGeoLocationDescription());
        }, 20_000);
        // The receiver goes on reporting the position.
        at(latitude, longitude);
        pass(5);
        return GPSService.getGpsLocation().getGeoLocationDescription();
    }

    /**
     * Lets the given seconds of the phone's clock pass, second by second, running the services
     * the app starts and giving the work it hands to background threads time to run.
     */
    public static void pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Phone.runServices();
            Phone.idle(10);
        }
    }

    /**
     * What ends with the app's process on a phone: its singletons (session, database, ECM data,
     * device links) and the stored device of the Bluetooth link, so the next session starts anew.
     */
    private static void endProcess() {
        try {
            for (Class<?> owner : new Class<?>[]{MySingleton.class, MySQLClass.class, ECMDataManager.class,
                    ConnectionManager.class, BluetoothConnectionManager.class, ELD4UGattBluetooth.class, PTSdkDriver.class,
                    JurisdictionDataManager.class, RuleSetDataManager.class}) {
                for (Field field : owner.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == owner) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            ReflectionHelpers.setStaticField(BluetoothConnectionManager.class, "deviceAddress", "");
            ReflectionHelpers.setStaticField(BluetoothConnectionManager.class, "deviceName", "");
            ReflectionHelpers.setStaticField(BluetoothConnectionManager.class, "deviceInfo", null);
            // No service of the app runs any more (a service created and never destroyed by an
            // earlier test would otherwise keep its start guard set).
            for (Class<?> service : new Class<?>[]{AlarmService.class, BluetoothService.class, GPSService.class,
                    TransferService.class, ReportTransferService.class, FloatingSmallViewService.class}) {
                ReflectionHelpers.setStaticField(service, "isRunning", false);
            }
            // What the services keep of the truck and its position.
            ReflectionHelpers.setStaticField(GPSService.class, "gpsLocation", null);
            ReflectionHelpers.setStaticField(GPSService.class, "gpsLocationDVIR", null);
            ReflectionHelpers.setStaticField(GPSService.class, "lastGPSLocation", null);
            // When the app last asked the driver to go on duty after a stop.
            ReflectionHelpers.setStaticField(EventBL.class, "lastIdleNotificationTime", 0L);
            AlarmService.lockedDriver = null;
            BluetoothService.lasEngineState = false;
            BluetoothService.lastIgnition = null;
            ReflectionHelpers.setStaticField(BluetoothService.class, "lastSpeedDetectedTime", -1L);
            ReflectionHelpers.setStaticField(BluetoothService.class, "lastVINValue", null);
            ReflectionHelpers.setStaticField(BluetoothService.class, "beforeSpeed", null);
            ReflectionHelpers.setStaticField(BluetoothService.class, "beforeSpeed2", null);
            for (String value : new String[]{"lastSpeed", "lastOdometerValue", "lastRPMValue", "lastTotalEngineHoursValue"}) {
                ReflectionHelpers.setStaticField(BluetoothService.class, value, new MutableLiveData<>());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
