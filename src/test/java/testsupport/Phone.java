package testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import backend.Backend;
import backend.BackendServer;
import bussinessLogic.EldBL;
import dataAccess.MySQLClass;
import helios.hos.ui.activity.VsMainActivity;
import receivers.HosLinkReceiver;
import services.TransferService;
import utils.MySingleton;
import utils.Utils;

/**
 * The phone for job tests: starts the backend stand-in and points the app at it, sets the phone up
 * as its user would (permissions granted), and drives the app's screens as the user does (types,
 * clicks what a view shows, follows the screens the app opens). {@link #logIn} logs a driver in
 * through the real LoginActivity and the screens after it up to the main screen.
 */
public final class Phone {

    public static final String DRIVER = "jmorales";
    public static final String DRIVER_PASSWORD = "Haul2024!";
    public static final int DRIVER_ID = 1001;
    public static final String CO_DRIVER = "dokafor";
    public static final String CO_DRIVER_PASSWORD = "Relay2024!";
    public static final int CO_DRIVER_ID = 1002;
    public static final String TRACTOR = "TR-118";

    /** The services the app started, by class name. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private Phone() {
    }

    /** The dialog the screen shows on top, or null. */
    public static Dialog dialog(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && owner(dialog) == activity) return dialog;
        }
        return null;
    }

    private static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * A new phone: a fresh app database and session, the backend stand-in started (fresh, from its
     * seed) with the app pointed at it, the permissions, overlay and exact alarms granted, and
     * WorkManager started as the merged manifest's startup provider starts it on a phone. With
     * vsUi the app uses the Vs screens. Returns the backend's base URL.
     */
    public static String start(boolean vsUi) throws Exception {
        // Singletons would keep the previous test's database and session.
        for (Class<?> singleton : new Class<?>[]{MySQLClass.class, MySingleton.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        String url = BackendServer.start();
        Utils.SaveKey("URL_SERVER", url);
        if (vsUi) Utils.SaveKey("WithoutDonutsConfig", "true");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Robolectric hands a broadcast addressed to another package to the app's own receivers; a
        // phone does not. DriverBL.Logout answers a companion app that way, which would reach the
        // companion-app link (HosLinkReceiver) as a request to log the driver out, so that
        // receiver, which only a companion app's requests reach on a phone, is taken out.
        for (ShadowApplication.Wrapper receiver : Shadows.shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getBroadcastReceiver() instanceof HosLinkReceiver) app.unregisterReceiver(receiver.getBroadcastReceiver());
        }
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        return url;
    }

    /** Turns the phone's network (Wi-Fi) off or on again. */
    public static void network(boolean on) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (on) Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** What the backend stand-in holds and was sent. */
    public static Backend backend() {
        return BackendServer.backend();
    }

    /**
     * Destroys the services the app runs, lets the work that the app still runs on other threads
     * end (a send in flight, a task, a link update), and stops the backend stand-in. Work of this
     * test that went on would read this test's settings and write them into the next test's (the
     * backend's URL of this test among them). Threads that sleep or wait, such as the logger's
     * that runs for the process's life, are not waited for.
     */
    public static void stop() {
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
        settle();
        BackendServer.stop();
    }

    /**
     * Sends the app's pending transfers now (TransferService.sendData), after the send the app's
     * own loop may have running on another thread has ended: two sends at once send the same
     * transfer twice. The loop starts a new send only from the main looper, which this does not run.
     */
    public static void sendData() {
        settle();
        TransferService.sendData();
    }

    /** Lets the work that the app runs on other threads end (up to 30 s), without running the main looper. */
    private static void settle() {
        long end = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < end && Thread.getAllStackTraces().entrySet().stream().anyMatch(Phone::runsAppCode)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    private static boolean runsAppCode(Map.Entry<Thread, StackTraceElement[]> thread) {
        if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) return false;
        for (StackTraceElement frame : thread.getValue()) {
            String source = "src/main/java/" + frame.getClassName().split("\\$")[0].replace('.', '/');
            if (new File(source + ".java").exists() || new File(source + ".kt").exists()) return true;
        }
        return false;
    }

    /** Opens the login screen (the launcher activity). */
    public static LoginActivity openLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(300);
        return login;
    }

    /**
     * Logs the user in from the login screen as the user does: configures this phone as an ELD
     * first when it is not, types the credentials, clicks Login, then picks the tractor,
     * goes on without an ELD device and past the diagnostics; returns the main screen
     * (PrincipalActivity, or VsMainActivity in the Vs UI). Fails with the texts of the screen
     * where the login stops.
     */
    public static Activity logIn(String user, String password) {
        return logIn(openLogin(), user, password);
    }

    /** {@link #logIn(String, String)} from a login screen the app opened. */
    public static Activity logIn(LoginActivity login, String user, String password) {
        if (!EldBL.isELDConfigured()) configureEld(login, user, password);
        typeCredentials(login, user, password);
        clickLogin(login);
        return toMainScreen(login);
    }

    /** Goes on from a login screen whose login was sent, as {@link #logIn(String, String)} does. */
    public static Activity toMainScreen(LoginActivity login) {
        boolean vs = Utils.isWithoutDonutsConfig();
        Activity screen = login;
        for (int step = 0; step < 8; step++) {
            Activity current = screen;
            if (!waitFor(() -> peekNext() != null, 30000)) throw new AssertionError("login stopped at " + texts(current));
            screen = next();
            String name = screen.getClass().getSimpleName();
            if (screen instanceof PrincipalActivity || screen instanceof VsMainActivity) {
                idle(500);
                // The old main screen shows the driver's special driving categories once after a login.
                if (dialog(screen) != null && find(screen, screen.getString(R.string.ok)) != null) click(screen, screen.getString(R.string.ok));
                return screen;
            } else if (name.equals("VehicleProfileActivity") || name.equals("VsVehicleProfileActivity")) {
                pickTractor(screen, TRACTOR);
                click(screen, vs ? R.id.mbSave : R.id.btnSave);
            } else if (name.equals("DeviceListActivity") || name.equals("VsDevicesListActivity")) {
                click(screen, vs ? R.id.mbContinue : R.id.btnContinue);
                // Going on without an ELD device asks for a confirmation.
                if (dialog(screen) != null) click(screen, screen.getString(R.string.ok));
            } else if (name.equals("DiagnosticDashboardActivity") || name.equals("VsDiagnosticActivity")) {
                click(screen, vs ? R.id.mbContinue : R.id.btnContinue);
            } else {
                throw new AssertionError("login went to " + texts(screen));
            }
        }
        throw new AssertionError("login did not reach the main screen");
    }

    /**
     * Sets this phone up as the carrier's ELD from the login screen, as a new phone asks for: the
     * user's credentials typed, Login, Configure, and Ok on the answer. The user is not logged in.
     */
    public static void configureEld(LoginActivity login, String user, String password) {
        typeCredentials(login, user, password);
        clickLogin(login);
        click(login, login.getString(R.string.configure));
        if (!waitFor(() -> find(login, login.getString(R.string.eld_configured)) != null, 20000)) throw new AssertionError("ELD not configured: " + texts(login));
        click(login, login.getString(R.string.ok));
    }

    /** Types into the login screen's user name and password fields of either UI. */
    public static void typeCredentials(LoginActivity login, String user, String password) {
        boolean vs = Utils.isWithoutDonutsConfig();
        EditText userField = vs ? ((TextInputLayout) login.findViewById(R.id.tilUsername)).getEditText() : login.findViewById(R.id.etUser);
        EditText passwordField = vs ? ((TextInputLayout) login.findViewById(R.id.tilPassword)).getEditText() : login.findViewById(R.id.etPass);
        userField.setText(user);
        passwordField.setText(password);
    }

    /** Clicks the login screen's Login button of either UI. */
    public static void clickLogin(LoginActivity login) {
        login.findViewById(Utils.isWithoutDonutsConfig() ? R.id.mbLogin : R.id.btnLogin).performClick();
        idle(300);
    }

    /** Opens the tractor list from a vehicle profile screen, picks the tractor and brings it back. */
    public static void pickTractor(Activity vehicleProfile, String number) {
        boolean vs = Utils.isWithoutDonutsConfig();
        click(vehicleProfile, vs ? R.id.llSelectVehicle : R.id.llSelectTractor);
        Activity list = next();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(vehicleProfile).getNextStartedActivityForResult();
        click(list, number);
        click(list, vs ? R.id.mbSave : R.id.btnSave);
        Shadows.shadowOf(vehicleProfile).receiveResult(request.intent, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
        idle(300);
    }

    /** The screen the app asked for first, not yet opened, or null. */
    public static Intent peekNext() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Opens the next screen the app asked for (as the phone does) and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) throw new AssertionError("no screen was opened: " + intent);
        try {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            idle(300);
            return (T) screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks the view showing text (the whole text, else a part of it), in the dialog on top if it
     * shows one, else on the screen; a text inside a row clicks the row.
     */
    public static void click(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) throw new AssertionError("no '" + text + "' on " + texts(activity));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle(300);
    }

    /** Clicks the screen's view of that id. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + texts(activity));
        view.performClick();
        idle(300);
    }

    /** Opens the screen's drawer (the NavigationView nav_view) as a swipe does, and returns it. */
    public static NavigationView openDrawer(Activity activity) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        DrawerLayout layout = (DrawerLayout) drawer.getParent();
        layout.openDrawer(drawer);
        // Robolectric draws no frames; the drawer slides open as its frames would move it.
        for (int frame = 0; frame < 200 && !layout.isDrawerOpen(drawer); frame++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
        return drawer;
    }

    /** Opens the screen's drawer and picks an item, as a tap on it does; fails when it is not shown. */
    public static void menu(Activity activity, int itemId) {
        NavigationView drawer = openDrawer(activity);
        MenuItem item = drawer.getMenu().findItem(itemId);
        if (item == null || !item.isVisible()) throw new AssertionError("the drawer shows no " + activity.getResources().getResourceEntryName(itemId));
        drawer.getMenu().performIdentifierAction(itemId, 0);
        idle(300);
    }

    /**
     * Logs out from the main screen's menu. Days not certified yet (the day before, just after
     * midnight) are offered for certifying first; the driver logs out anyway.
     */
    public static void logOut(Activity main) {
        menu(main, R.id.LogoutMenu);
        if (dialog(main) != null && find(main, main.getString(R.string.certify_log_message)) != null) {
            click(main, main.getString(R.string.logout));
        }
    }

    /** The visible view showing text, in the dialog on top first, or null. */
    public static View find(Activity activity, String text) {
        Dialog dialog = dialog(activity);
        View view = null;
        if (dialog != null) {
            view = find(dialog.getWindow().getDecorView(), text, true);
            if (view == null) view = find(dialog.getWindow().getDecorView(), text, false);
        }
        if (view == null) view = find(activity.getWindow().getDecorView(), text, true);
        if (view == null) view = find(activity.getWindow().getDecorView(), text, false);
        return view;
    }

    private static View find(View view, String text, boolean whole) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (whole ? shown.equals(text) : shown.contains(text)) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, whole);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts a screen shows (its dialog on top too), one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(":\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialog(activity);
        if (dialog != null) texts(dialog.getWindow().getDecorView(), out.append("dialog:\n"));
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /** Whether the app runs that service: started, and not stopped since. */
    public static boolean runs(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    /**
     * Runs the services the app started and stops those it stopped, as the phone does: a service
     * is created at its first start and gets each start command; it is destroyed when stopped.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
    }

    /**
     * Lets the app run for about ms of real time: the background tasks run, and the main looper's
     * clock (the phone's) moves on, about four times as fast, so the app's timers come round.
     */
    public static void idle(long ms) {
        long end = System.nanoTime() + ms * 1_000_000L;
        do {
            step();
        } while (System.nanoTime() < end);
    }

    /** Lets the app run until condition holds or timeoutMs passed; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            step();
        }
        return true;
    }

    private static void step() {
        runServices();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
