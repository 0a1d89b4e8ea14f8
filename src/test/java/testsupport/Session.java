package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import apollo.hos.R;
import apollo.hos.SelectTractorActivity;
import apollo.hos.VehicleProfileActivity;

import bussinessLogic.EldBL;

import backend.BackendServer;

import dataAccess.MySQLClass;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.processors.eld4u.ELD4UGattBluetooth;
import ecm.processors.pt.PTSdkDriver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * A driver's session on the phone, from the app's start: the phone set up as the app expects one,
 * the backend stand-in, the log-in of the stand-in's driver through the real LoginActivity and the
 * choice of the tractor. Robolectric starts no service by itself, so the services the app starts
 * are run here (once each, as Android would), and stopped with the session.
 */
public final class Session {
    public static final String DRIVER = "jmorales";
    public static final String PASSWORD = "Haul2024!";

    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private static final Set<String> running = new HashSet<>();

    private Session() {
    }

    /**
     * A phone with the app's permissions granted, overlays and exact alarms allowed, GPS on,
     * Bluetooth on, 80 % battery and free storage, the app's WorkManager set up as the startup
     * provider of the merged manifest does, a new database and session; the backend stand-in
     * started with the given carrier settings of seed.json changed ("ecmAutomatic", "1", ...).
     */
    public static void start(String... carrierSettings) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        endProcess();
        try {
            Field context = MyApplication.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, app);
            String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // One Bluetooth adapter per process: the app's link holds the one it took first, so that
        // one stays the phone's adapter, with the advertisements heard in earlier tests forgotten.
        BluetoothAdapter adapter = ReflectionHelpers.getStaticField(BluetoothConnectionManager.class, "bluetoothAdapter");
        ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter", adapter);
        Set<?> heard = ReflectionHelpers.getField(Shadow.extract(adapter.getBluetoothLeScanner()), "scanResults");
        heard.clear();
        shadowOf(adapter).setEnabled(true);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        // The work manager of an earlier test in this JVM is dropped first.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());

        String seed = new String(Files.readAllBytes(Paths.get("stubs", "backend", "seed.json")), StandardCharsets.UTF_8);
        for (int i = 0; i + 1 < carrierSettings.length; i += 2) {
            seed = seed.replaceFirst("\"" + carrierSettings[i] + "\": [^,\\n]*", "\"" + carrierSettings[i] + "\": " + carrierSettings[i + 1]);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.getBytes(StandardCharsets.UTF_8));
        Utils.SaveKey("URL_SERVER", BackendServer.start(file));
    }

    /** Stops what the session started: the app's services, the device link and the backend. */
    public static void stop() {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
        running.clear();
        BluetoothConnectionManager.getInstance().disconnectDevice(true);
        BackendServer.stop();
        endProcess();
    }

    /**
     * What ends with the app's process on a phone: its singletons (session, database, ECM data,
     * device links) and the stored device of the Bluetooth link, so the next session starts anew.
     */
    private static void endProcess() {
        try {
            for (Class<?> owner : new Class<?>[]{MySingleton.class, MySQLClass.class, ECMDataManager.class,
                    ConnectionManager.class, BluetoothConnectionManager.class, ELD4UGattBluetooth.class, PTSdkDriver.class}) {
                for (Field field : owner.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == owner) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            for (String name : new String[]{"deviceAddress", "deviceName"}) {
                Field field = BluetoothConnectionManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, "");
            }
            Field device = BluetoothConnectionManager.class.getDeclaredField("deviceInfo");
            device.setAccessible(true);
            device.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs the stand-in's driver in on the login screen (configuring the ELD when the app asks
     * for it first) and returns the screen the app opens next, the vehicle profile.
     */
    public static VehicleProfileActivity logIn() {
        Activity login = Robolectric.buildActivity(apollo.hos.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUser)).setText(DRIVER);
        ((EditText) login.findViewById(R.id.etPass)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        AlertDialog configure = ShadowAlertDialog.getLatestAlertDialog();
        if (configure != null && configure.isShowing()) {
            configure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(EldBL::isELDConfigured, 20);
            login.findViewById(R.id.btnLogin).performClick();
        }
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 30);
        return next(login);
    }

    /** Picks the carrier's first tractor on the vehicle profile, saves, returns the next screen. */
    public static <T extends Activity> T chooseTractor(VehicleProfileActivity profile) {
        profile.findViewById(R.id.llSelectTractor).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        SelectTractorActivity tractors = Robolectric.buildActivity(SelectTractorActivity.class, pick).setup().get();
        RecyclerView list = tractors.findViewById(R.id.rvTractorList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.item_container).performClick();
        tractors.findViewById(R.id.btnSave).performClick();
        shadowOf(profile).receiveResult(pick, shadowOf(tractors).getResultCode(), shadowOf(tractors).getResultIntent());
        profile.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null, 20);
        return next(profile);
    }

    /** The screen the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates and starts each service the app has asked for and that is not running yet. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (running.add(name)) {
                try {
                    Class<? extends Service> service = (Class<? extends Service>) Class.forName(name);
                    services.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the given seconds of the phone's clock pass, second by second, running the services
     * the app starts and giving the work it hands to background threads time to run.
     */
    public static void pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            runStartedServices();
            sleep(10);
        }
    }

    /** Lets the phone run until the condition holds, failing after the given seconds. */
    public static void waitUntil(BooleanSupplier condition, int seconds) {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Still waiting after " + seconds + " s");
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
