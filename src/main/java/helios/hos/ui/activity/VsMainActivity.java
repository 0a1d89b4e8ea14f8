package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.schedule.WorkManagerHelper;

import bussinessLogic.DriverBL;
import bussinessLogic.DriverCMVBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EventBL;
import bussinessLogic.ReportBL;
import bussinessLogic.TransferBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textview.MaterialTextView;

import distance.ShortHaulComplianceChecker;

import helios.hos.interfaces.OnCertifyLogsListener;
import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.fragment.VsHelpAndSupportFragment;
import helios.hos.ui.fragment.VsViolationsFragment;

import interfaces.IDelegateLogoutTaskController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;

import services.ApolloLogger;
import services.ReportTransferService;
import services.TransferService;

import tasks.LogoutTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.HandlerCompat;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.ShipmentUtils;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Main screen of the Vs UI: the driver's current status with the ways to change it, see the time
 * left and the logs, and a drawer that leads to the other Vs screens. Violations and help are
 * shown here as pages; the page on show is kept in uiRefreshPage so it can be refreshed after a
 * status change. It is also the listener that asks to certify the logs after a duty change.
 */
public class VsMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        OnCertifyLogsListener, IDelegateLogoutTaskController {
    private static final String TAG = "VsMainActivity";

    /** The toolbar's diagnostic item, set when the options menu is built. */
    public static MenuItem diagnosticMenuItem;
    /** The page shown in the content area, or null while the home panel shows. */
    public static UIRefreshPage uiRefreshPage;

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private View svHome;
    private View flFragmentContainer;
    private MaterialTextView mtvHomeDriverName, mtvHomeCoDriverName, mtvHomeVehicle, mtvHomeCurrentStatus, mtvHomeStatusSince;
    private AlertDialog loadingDialog;
    private AlertDialog certifyDialog;
    private LogoutTaskController logoutTaskController;
    private final Handler handlerLogout = HandlerCompat.createMainHandler();

    private Driver activeDriver;
    private Driver coDriver;
    private Event lastDuty;

    /**
     * Day left to certify after the last duty change, found by certify and offered when this
     * screen shows again: the start of the day (seconds) and its uncertified events.
     */
    private long pendingCertifyDayStart;
    private List<Event> pendingCertifyEvents;

    /**
     * Result of the change status screen: the violations and Florida/Michigan alert it reports are
     * shown here, then the day to certify, if any.
     */
    private final ActivityResultLauncher<Intent> changeStatusLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
                if (data != null) {
                    if (data.getBooleanExtra("SHOW_FL_REGULATION_ALERT", false)) {
                        Utils.ShowDialog(this, getString(R.string.document_driving_time_title), getString(R.string.document_driving_time_content));
                    }
                    String violations = data.getStringExtra("VIOLATIONS");
                    // Drivers under an exemption are not shown violations.
                    if (violations != null && violations.length() > 0 && activeDriver != null && activeDriver.getExemption() < 1) {
                        Utils.ShowDialog(this, getString(R.string.violation), violations);
                    }
                }
                refreshHome();
                if (uiRefreshPage != null) {
                    uiRefreshPage.refreshPage();
                }
                showPendingCertification();
            });

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The toolbar is the action bar, so the theme has none.
        Utils.setViewAppTheme(this, R.style.AppTheme_NoActionBar, R.style.AppThemeDayNight_NotActionBar);
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");

        activeDriver = MySingleton.getInstance().getActiveDriver();
        // Without a driver there is no session: the login screen replaces this one.
        if (activeDriver == null) {
            goToLogin();
            return;
        }

        setContentView(R.layout.activity_vs_main);
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.vs_drawer_open, R.string.vs_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        svHome = findViewById(R.id.svHome);
        flFragmentContainer = findViewById(R.id.flFragmentContainer);
        mtvHomeDriverName = findViewById(R.id.mtvHomeDriverName);
        mtvHomeCoDriverName = findViewById(R.id.mtvHomeCoDriverName);
        mtvHomeVehicle = findViewById(R.id.mtvHomeVehicle);
        mtvHomeCurrentStatus = findViewById(R.id.mtvHomeCurrentStatus);
        mtvHomeStatusSince = findViewById(R.id.mtvHomeStatusSince);
        MaterialCardView mcvCurrentStatus = findViewById(R.id.mcvCurrentStatus);
        MaterialButton mbChangeStatus = findViewById(R.id.mbChangeStatus);
        MaterialButton mbTimeRemaining = findViewById(R.id.mbTimeRemaining);
        MaterialButton mbLogs = findViewById(R.id.mbLogs);

        mcvCurrentStatus.setOnClickListener(v -> openChangeStatus());
        mbChangeStatus.setOnClickListener(v -> openChangeStatus());
        mbTimeRemaining.setOnClickListener(v -> open(VsTimeRemainingActivity.class));
        mbLogs.setOnClickListener(v -> open(VsLogsActivity.class));

        showHome();
        // As the old main screen: shipment tracking, short-haul monitoring and the daily check.
        ShipmentUtils.INSTANCE.getShipmentTracking();
        ShortHaulComplianceChecker.getInstance().setContext(getApplicationContext());
        WorkManagerHelper.INSTANCE.scheduleOneDayCheck(this);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back closes the drawer first, then leaves a page for the home panel, then leaves.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else if (flFragmentContainer.getVisibility() == View.VISIBLE) {
                    showHome();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * A diagnostic or malfunction logged or cleared while the screen shows (the broadcasts of
     * StatusBroadcastUtils) redraws the toolbar, so its diagnostic item follows.
     */
    private final BroadcastReceiver diagnosticReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidateOptionsMenu();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter diagnostics = new IntentFilter("diagnosticReceiver");
        diagnostics.addAction("malfunctionReceiver");
        ContextCompat.registerReceiver(this, diagnosticReceiver, diagnostics, ContextCompat.RECEIVER_NOT_EXPORTED);
        if (drawer == null) {
            return;
        }
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // The app's service loop, as each screen of the old UI starts it.
        Utils.StartAlarmService();

        // The change status screen reports the duty change through this listener, which it keeps
        // in a static field; registered on every resume so it is this live screen.
        new VsChangeStatusActivity().setCertifyLogsListener(this);

        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            goToLogin();
            return;
        }
        if (activeDriver.getShortHaulEnabled() == 1) {
            ShortHaulComplianceChecker.getInstance().startMonitoring();
        }
        refreshHome();
        invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(diagnosticReceiver);
        // The logout task reports only to a screen in the foreground.
        if (logoutTaskController != null) {
            logoutTaskController.setListener(null);
            logoutTaskController.cancel();
            logoutTaskController = null;
        }
        // The wait for the pending transfers before a logout stops with the screen.
        handlerLogout.removeCallbacksAndMessages(null);
        HideLoadingDialog();
    }

    /**
     * EventBL's broadcast after the app itself moves the driver to D or ON redraws the home panel,
     * while the screen is started.
     */
    private final BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshHome();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        ContextCompat.registerReceiver(this, refreshViewReceiver, new IntentFilter("refreshPrincipalView"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(refreshViewReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vs_menu_main, menu);
        diagnosticMenuItem = menu.findItem(R.id.diagnostic);
        return true;
    }

    /**
     * The diagnostic item turns to the warning icon while a diagnostic or malfunction is active.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (diagnosticMenuItem != null && activeDriver != null) {
            String mobileId = MySingleton.getInstance().getMobileId();
            boolean active = EventBL.IsDiagnostic(mobileId, activeDriver.getHosDriverId()) || EventBL.IsMalFunction(mobileId);
            diagnosticMenuItem.setIcon(active ? R.drawable.check_engine : R.drawable.check_engine_ok);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.diagnostic) {
            openAndLeave(VsDiagnosticActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            int id = item.getItemId();

            if (id == R.id.Home) {
                showHome();
            } else if (id == R.id.ChangeStatusMenu) {
                openChangeStatus();
            } else if (id == R.id.TimeRemainingMenu) {
                open(VsTimeRemainingActivity.class);
            } else if (id == R.id.LogbookMenu) {
                open(VsLogsActivity.class);
            } else if (id == R.id.ViolationMenu) {
                showPage(new VsViolationsFragment(), R.string.violations);
            } else if (id == R.id.CarrierEditsMenu) {
                // The carrier edit and unidentified screens come back to a new main screen when
                // they are done, so this one closes.
                openAndLeave(VsCarrierEditListActivity.class);
            } else if (id == R.id.UnidentifiedMenu) {
                openAndLeave(VsUnidentifiedListActivity.class);
            } else if (id == R.id.ShipmensMenu) {
                open(VsShipmentsActivity.class);
            } else if (id == R.id.VehicleProfileMenu) {
                openAndLeave(VsVehicleProfileActivity.class);
            } else if (id == R.id.InspectionDVIR) {
                open(VsDVIRReportsActivity.class);
            } else if (id == R.id.RoadInspectionMenu) {
                open(VsRoadInspectionActivity.class);
            } else if (id == R.id.FuelReceipt) {
                open(VsFuelReceiptsActivity.class);
            } else if (id == R.id.Document) {
                open(VsDocumentsActivity.class);
            } else if (id == R.id.DevicesMenu) {
                openAndLeave(VsDevicesListActivity.class);
            } else if (id == R.id.DiagnosticMenu) {
                openAndLeave(VsDiagnosticActivity.class);
            } else if (id == R.id.DriverProfileMenu) {
                open(VsDriverProfileActivity.class);
            } else if (id == R.id.helpAndSupport) {
                showPage(new VsHelpAndSupportFragment(), R.string.a_help_and_support);
            } else if (id == R.id.LogoutMenu) {
                logout();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsMainActivity.onNavigationItemSelected: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "onNavigationItemSelected", e);
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Screens that go on to a new main screen themselves ("principal" origin) replace this one.
     */
    private void openAndLeave(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("origin", "principal");
        startActivity(intent);
        finish();
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    private void openChangeStatus() {
        changeStatusLauncher.launch(new Intent(this, VsChangeStatusActivity.class));
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showHome() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitNow();
        }
        uiRefreshPage = null;
        flFragmentContainer.setVisibility(View.GONE);
        svHome.setVisibility(View.VISIBLE);
        setTitle(R.string.title_activity_principal);
        navigationView.setCheckedItem(R.id.Home);
        refreshHome();
    }

    private void showPage(Fragment page, int title) {
        svHome.setVisibility(View.GONE);
        flFragmentContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.flFragmentContainer, page).commitNow();
        setTitle(title);
    }

    /**
     * Fills the home panel and the drawer header from the stored driver, co-driver, vehicle and
     * last duty status.
     */
    @SuppressLint("SetTextI18n")
    private void refreshHome() {
        try {
            activeDriver = MySingleton.getInstance().getActiveDriver();
            coDriver = MySingleton.getInstance().getCoDriver();
            if (activeDriver == null) {
                return;
            }
            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);

            mtvHomeDriverName.setText(activeDriver.getFullName());
            if (coDriver != null) {
                mtvHomeCoDriverName.setText(getString(R.string.vs_co_driver_name, coDriver.getFullName()));
                mtvHomeCoDriverName.setVisibility(View.VISIBLE);
            } else {
                mtvHomeCoDriverName.setVisibility(View.GONE);
            }

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            mtvHomeVehicle.setText(vehicleProfile != null && vehicleProfile.getTractorNumber() != null
                    ? getString(R.string.vs_vehicle_number, vehicleProfile.getTractorNumber()) : "");

            mtvHomeCurrentStatus.setText(EventBL.GetNewDutyStatus(lastDuty));
            if (lastDuty != null && lastDuty.getTimestamp() > 0) {
                SimpleDateFormat format = new SimpleDateFormat("MMM dd, hh:mm a", new Locale(LocaleManager.getLanguage()));
                format.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));
                mtvHomeStatusSince.setText(getString(R.string.vs_status_since, format.format(new Date(lastDuty.getTimestamp() * 1000L))));
            } else {
                mtvHomeStatusSince.setText("");
            }

            View header = navigationView.getHeaderView(0);
            if (header != null) {
                TextView tvNavDriverName = header.findViewById(R.id.tvNavDriverName);
                TextView tvNavCarrierName = header.findViewById(R.id.tvNavCarrierName);
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                tvNavDriverName.setText(activeDriver.getFullName());
                tvNavCarrierName.setText(hosClient != null ? hosClient.getCarrierName() : "");
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsMainActivity.refreshHome: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "refreshHome", e);
        }
    }

    // region Certification after a duty change

    /**
     * Called by the change status screen after a duty change, from lastTimestamp to newTimestamp.
     * When the change crossed into a new day and the day before holds uncertified events, that
     * day is kept to be offered for certification once this screen shows again.
     */
    @Override
    public void certify(Context context, Driver driver, DriverAcum driverAcum, long lastTimestamp, long newTimestamp) {
        pendingCertifyEvents = null;
        if (driver == null || driverAcum == null) {
            return;
        }
        try {
            long timeStart = EventManagerUtil.GetStartDayInsideStatus(driver, driverAcum, lastTimestamp, newTimestamp);
            // 0 means the change crossed no day boundary.
            if (timeStart > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeStart * 1000L);
                calendar.add(Calendar.DATE, -1);
                long dayStart = calendar.getTimeInMillis() / 1000;

                List<Event> events = EventBL.GetEventsForCertifiying(driver.getHosDriverId(), dayStart, timeStart);
                if (events != null && events.size() > 0) {
                    pendingCertifyDayStart = dayStart;
                    pendingCertifyEvents = events;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsMainActivity.certify: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "certify", e);
        }
    }

    /**
     * Offers the day kept by certify: Not ready closes, Certify writes the certification event and
     * marks the day's events as certified.
     */
    private void showPendingCertification() {
        if (pendingCertifyEvents == null || activeDriver == null) {
            return;
        }
        final long dayStart = pendingCertifyDayStart;
        pendingCertifyEvents = null;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_vs_certify_log, null, false);
        MaterialButton mbNotReady = view.findViewById(R.id.mbNotReady);
        MaterialButton mbCertify = view.findViewById(R.id.mbCertify);

        if (certifyDialog != null && certifyDialog.isShowing()) {
            certifyDialog.dismiss();
        }
        certifyDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .setView(view)
                .setCancelable(false)
                .create();

        mbNotReady.setOnClickListener(v -> certifyDialog.dismiss());
        mbCertify.setOnClickListener(v -> {
            certifyDialog.dismiss();
            certifyDay(dayStart);
        });

        WindowInsetsHelper.configureDialogWindow(certifyDialog.getWindow());
        certifyDialog.show();
    }

    private void certifyDay(long dayStart) {
        Event certification = EventBL.buildCertificationsEvents(activeDriver, dayStart, null);
        if (certification != null && EventBL.AddEvent(certification) > 0) {
            EventBL.AddEventToTransfer(certification, Core.TransferMotive.ADD_EVENT.ordinal());
        }
    }

    // endregion

    // region Logout

    /**
     * Logs out unless the driver must first go off duty, leave the passenger seat, or get a
     * connection.
     */
    private void logout() {
        MySingleton.getInstance().setLogoutCancelled(false);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();

        String validation = DriverBL.ValidateLogout(activeDriver, coDriver);
        if ("OFF_DUTY_BEFORE_LOGOUT".equals(validation)) {
            Toast.makeText(this, getString(R.string.to_go_off), Toast.LENGTH_LONG).show();
        } else if ("PS_ACTIVE".equals(validation)) {
            Toast.makeText(this, getString(R.string.exit_passenger_seat), Toast.LENGTH_LONG).show();
        } else if ("NO_CONNECTION".equals(validation)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        } else {
            startLogout(1);
        }
    }

    private void startLogout(int tries) {
        ShowLoadingDialog(getString(R.string.logging_out));
        logoutTaskController = new LogoutTaskController();
        logoutTaskController.setListener(this);
        logoutTaskController.setNumberTries(tries);
        logoutTaskController.execute(1);
    }

    /**
     * As the old main screen: sends what is still to transfer and logs out again once nothing is
     * left, looking every 5 s; after 10 looks with data still pending it gives up.
     */
    private void sendPendingThenLogout(int looks) {
        if (TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).isEmpty() && ReportBL.GetPendingReports().isEmpty()) {
            startLogout(2);
            return;
        }
        new Thread(() -> {
            TransferService.sendData();
            List<ReportService> reports = ReportBL.GetPendingReports();
            if (!reports.isEmpty()) {
                // As the old main screen: a report kept for Wi-Fi goes on any network at logout.
                PrincipalActivity.setWifiOnlyToZeroIfSetToOneAndUpdateDVIRReport(reports);
                ReportTransferService.runService();
            }
        }).start();
        if (looks + 1 < 10) {
            handlerLogout.postDelayed(() -> sendPendingThenLogout(looks + 1), 5000);
        } else {
            HideLoadingDialog();
            Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLogout() {
        HideLoadingDialog();
        logoutTaskController = null;

        ECMLinkUpgradeBL.DeleteAll();
        DriverCMVBL.DeleteAllDriverCMV();
        // A home-screen widget, when there is one, shows the logged-out state.
        MyActivity.updateWidgetLogout();
        ShortHaulComplianceChecker.getInstance().stopMonitoring();

        MySingleton.getInstance().setLoggedIn(false);
        Utils.toUpdateAssets(false);
        goToLogin();
    }

    @Override
    public void onLogoutFailure() {
        HideLoadingDialog();
        logoutTaskController = null;
        MySingleton.getInstance().setLoggedIn(true);
        Utils.toUpdateAssets(true);
        Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLogoutFailureByTransfers(int tryNumber) {
        logoutTaskController = null;
        if (tryNumber == 1) {
            ShowLoadingDialog(getString(R.string.data_to_transfer));
            sendPendingThenLogout(0);
        } else {
            HideLoadingDialog();
            Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCarrierEdit() {
        HideLoadingDialog();
        logoutTaskController = null;
        openAndLeave(VsCarrierEditListActivity.class);
    }

    /**
     * The other driver stays logged in and becomes the one this screen shows.
     */
    @Override
    public void onAnotherDriverLogged() {
        HideLoadingDialog();
        logoutTaskController = null;
        refreshHome();
    }

    // endregion

    private void ShowLoadingDialog(String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_vs_loading, null, false);
        MaterialTextView mtvMessage = view.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);
        HideLoadingDialog();
        loadingDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).setView(view).setCancelable(false).create();
        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());
        loadingDialog.show();
    }

    private void HideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
