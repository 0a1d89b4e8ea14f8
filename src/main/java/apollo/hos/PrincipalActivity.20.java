package apollo.hos;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import apollo.hos.schedule.WorkManagerHelper;
import bussinessLogic.DriverBL;
import bussinessLogic.DriverCMVBL;
import bussinessLogic.ECMLinkUpgradeBL;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;

import dataAccess.MySQLClass;

import distance.NoLocationDistanceChecker;
import distance.OnPUComplete;
import distance.ShortHaulComplianceChecker;
import ecm.data.ECMDataManager;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;

import receivers.TimeChangeReceiver;
import services.ApolloLogger;

import tasks.AdjusterTaskController;
import tasks.LogoutTaskController;

import utils.AlertDialogsUtils;
import utils.AppRunStatusChecker;
import utils.HandlerCompat;
import utils.MyActivity;
import utils.MySingleton;
import utils.ShipmentUtils;
import utils.Utils;
import utils.VINVerificationKt;

/**
 * Main screen after login. It hosts the duty-status buttons, the weekly chart, the navigation
 * drawer and logout, and it listens for ECM, logout and adjuster callbacks.
 */
@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity
        implements IDelegateLogoutTaskController, OnChartGestureListener,
        OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected,
        NavigationView.OnNavigationItemSelectedListener,
        DriverItemClick, IECMData, OnPUComplete {

    // Driver data
    private List<Driver> drivers = null;
    private Driver activeDriver = null;
    /**
     * Cleared whenever the active driver is toggled.
     */
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;

    // Event data
    private Event lastDuty;

    // UI components
    private Button btnD;
    private Button btnOff;
    private Button btnOn;
    private Button btnPS;
    private Button btnPU;
    private Button btnSB;
    private Button btnYM;
    private PieChart chartWeekOnDuty;

    // Menu items
    private MenuItem menuBluetoothItem;
    private MenuItem menuECMItem;
    private MenuItem menuCheckEngine;
    private DrawerLayout drawer;

    // Logout handling
    private LogoutTaskController logoutTaskController;
    /**
     * Reset to zero whenever a transfer wait starts.
     */
    private int logoutWaitingTries = 0;
    /**
     * Runs logout retries on the main thread. Its pending callbacks are removed in onPause.
     */
    private final Handler handlerLogout = HandlerCompat.createMainHandler();
    private Runnable runnable;

    // Task controller
    private AdjusterTaskController task = null;
    private boolean viewCreationComplete = false;
    /**
     * Passed as both progress values of the transfer dialog.
     */
    private int initialTasks = 0;

    // Rule set selection
    private int positionSelectedRuleSet = 0;
    /**
     * Reset together with positionSelectedRuleSet and makeBack when the rule-set dialog is
     * dismissed on pause.
     */
    private int positionBackSelectedRuleSet = 0;
    private boolean makeBack = false;

    // Receiver
    private TimeChangeReceiver receiver = null;

    /**
     * Opens a screen whose result may ask for re-certification.
     */
    private ActivityResultLauncher<Intent> carrierEditActivityLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApolloLogger.getInstance().d("PrincipalActivity", "onCreate");

        // The theme has to be applied before setContentView inflates the layout, or the views
        // would not pick it up.
        Utils.setViewAppTheme(this, R.style.AppTheme_NoActionBar, R.style.AppThemeDayNight_NotActionBar);

        MySingleton singleton = MySingleton.getInstance();
        singleton.setFlagStartActivity(true);
        singleton.setCurrentForegroundActivity(this);

        ApolloLogger.getInstance().d("PrincipalActivity", "onCreate");

        // Set up content view
        setContentView(R.layout.activity_main);

        setTitle(getString(R.string.title_activity_principal));

        askForSystemOverlayPermission();

        // Load event data
        activeDriver = MySingleton.getInstance().getActiveDriver();
        LoadingEvent();
        // Process logout receiver
        processLogoutByReceiver();


        // Set up broadcast receivers
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);

        if (receiver == null) {
            receiver = new TimeChangeReceiver();
            receiver.setActivity(this);
        }

        // The three-argument registerReceiver exists only from API 26. Older versions take the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // Set up ECM data listener
        ECMDataManager.getInstance().addDataListener(this);

        // Check app run status
        AppRunStatusChecker appRunStatusChecker = new AppRunStatusChecker(this) {
            @Override
            public void onFirstRun() {
                // Handle first run logic
                ApolloLogger.getInstance().i("PrincipalActivity", "App launched for the very first time");
            }

            @Override
            public void onUpgrade(int oldVersionCode, int newVersionCode) {
                // Handle upgrade logic
                ApolloLogger.getInstance().i("PrincipalActivity", "App upgraded from version " + oldVersionCode + " to " + newVersionCode);
            }
        };

        // Check the run status
        if(appRunStatusChecker.isFirstRun() || appRunStatusChecker.isNormalRun() || appRunStatusChecker.isAppUpgrade()) {
            ShipmentUtils.INSTANCE.getShipmentTracking();
        }
        appRunStatusChecker.checkFirstRun();
        appRunStatusChecker.isFirstRun();
        appRunStatusChecker.isNormalRun();
        appRunStatusChecker.isAppUpgrade();

        // Stays true from the end of onCreate until onDestroy resets it.
        viewCreationComplete = true;

        // Initialize location services
        NoLocationDistanceChecker.getInstance().setContext(getApplicationContext());

        ShortHaulComplianceChecker.getInstance().setContext(getApplicationContext());

        // Schedule periodic tasks
        WorkManagerHelper.INSTANCE.scheduleOneDayCheck(this);

        final PrincipalActivity activity = this;
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it is done in onCreate. Registering later throws.
        carrierEditActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    // A missing result or missing data intent is ignored silently, with no log
                    // line.
                    if (result != null && result.getData() != null) {
                        boolean isEventEdit = result.getData().getBooleanExtra("isEventEdit", false);
                        // Check the result
                        if (result.getResultCode() == Activity.RESULT_OK && isEventEdit) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event has been edited. Need to re-certify");
                            Utils.showAlertForRecertification(activity);
                        } else {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event not edited.");
                        }
                    }
                }
        );
    }

    @Override
    public void onCarrierEdit() {
        // The carrier edit list replaces this screen. It is tagged with origin "principal", and
        // this activity finishes.
        AlertDialogsUtils.HideLoadingDialog(this);
        Intent intent = new Intent(this, CarrierEditListActivity.class);
        intent.putExtra("origin", "principal");
        startActivity(intent);
        finish();
    }

    /**
     * Every dialog field below, plus this one, is dismissed in onPause if showing.
     */
    private AlertDialog newDutyStatusAlert;

    // Dialogs
    private AlertDialog alertDialog;
    private AlertDialog alertDialogChangeRuleSet;
    private AlertDialog alertDialogDeferral;
    private AlertDialog remarkAlert;
    private AlertDialog alertDialogLogin;
    private AlertDialog shortHaulDialog;
    private AlertDialog alertDialogOdometer;
    private AlertDialog versionAlertDialog;

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        // A single tap on the weekly chart opens the recap, with the chart as the view argument.
        View viewRecapInfo = chartWeekOnDuty;
        showRecapInformation(viewRecapInfo);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * Handle click events for buttons
     */
    public void onClickButton(View view) {

        // A null view is ignored.
        if (view != null) {
            try {
                int viewId = view.getId();

                if (viewId == R.id.llBtnOn) {
                    btnOn.callOnClick();
                } else if (viewId == R.id.llBtnD) {
                    btnD.callOnClick();
                } else if (viewId == R.id.llBtnOFF) {
                    btnOff.callOnClick();
                } else if (viewId == R.id.llBtnPS) {
                    btnPS.callOnClick();
                } else if (viewId == R.id.llBtnPU) {
                    btnPU.callOnClick();
                } else if (viewId == R.id.llBtnSB) {
                    btnSB.callOnClick();
                } else if (viewId == R.id.llBtnYM) {
                    btnYM.callOnClick();
                }
            } catch (Exception e) {

                Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onClickButton: ", e.getMessage());
                ApolloLogger.getInstance().e("PrincipalActivity", "onClickButton", e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.principal, menu);

        // The menu fields are assigned before the icon refresh calls that follow use them.
        menuBluetoothItem = menu.findItem(R.id.BluetoothConnection);
        // The Bluetooth item is hidden when connection state is unavailable.
        if (!Utils.isConnectionStateDisponible())
            menuBluetoothItem.setVisible(false);

        menuECMItem = menu.findItem(R.id.ECMConnection);

        checkBluetoothAndECMConnectionIcons();

        menuCheckEngine = menu.findItem(R.id.CheckEngine);
        checkCheckEngineIcon();



        // Returning true makes the options menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MySingleton singleton = MySingleton.getInstance();
        singleton.setFlagStartActivity(false);

        // Undoes the listener registration made in onCreate.
        ECMDataManager.getInstance().removeDataListener(this);

        viewCreationComplete = false;
        VINVerificationKt.resetVars();

    }

    /**
     * Logout order: local ECM link-upgrade and driver-CMV rows are deleted, then the widget is
     * updated, then short-haul monitoring stops, and only then is the session marked logged out.
     */
    @Override
    public void onLogout() {

        AlertDialogsUtils.HideProgressLoadingDialog(this);

        ECMLinkUpgradeBL.DeleteAll();
        DriverCMVBL.DeleteAllDriverCMV();
        updateWidgetLogout();

        // Stop short haul compliance checking on logout
        ShortHaulComplianceChecker.getInstance().stopMonitoring();

        MySingleton singleton = MySingleton.getInstance();
        singleton.setLoggedIn(false);
        Utils.toUpdateAssets(false);
        Intent intent = new Intent(this, LoginActivity.class);

        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to this
        // screen after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    /**
     * Reverses the logged-in and asset-update flags that onLogout clears. The user stays on this
     * screen.
     */
    @Override
    public void onLogoutFailure() {
        ApolloLogger.getInstance().w("PrincipalActivity", "[LOGOUT_FAILURE] Logout failed - reverting to logged in state");

        MySingleton singleton = MySingleton.getInstance();
        singleton.setLoggedIn(true);
        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_FAILURE] Updated logged in status to true");
        Utils.toUpdateAssets(true);
        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_FAILURE] Set assets to be updated");
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_FAILURE] Dismissed loading dialog");
        Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_FAILURE] Displayed 'cannot logout' toast - user remains on current screen");

        if(BuildConfig.IS_TESTING_BUILD){
            try {
                // Get the current time and save it as the last S3 update time
                long currentTime = new Date().getTime();
                // The timestamp is stored as milliseconds since the epoch in decimal text.
                Utils.SaveKey("LAST_S3_SAVED", currentTime + "");
                ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_FAILURE] Triggering upload logs to S3: " + currentTime);
                MySQLClass.getInstance(this).uploadLogsToS3();
            } catch (IOException e) {
                ApolloLogger.getInstance().e("PrincipalActivity", "Error uploading logs to S3", e);
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onLogoutFailureByTransfers(int tryNumber) {

        ApolloLogger.getInstance().w("PrincipalActivity", "[LOGOUT_FAILURE_TRANSFERS] Logout failed due to pending transfers - attempt " + tryNumber);

        AlertDialogsUtils.HideLoadingDialog(this);


        // Only the first transfer failure opens the waiting dialog and starts retrying. Any other
        // attempt number ends with the "cannot logout" toast.
        if (tryNumber == 1) {
            AlertDialogsUtils.ShowProgressLoadingDialog(this, getString(R.string.data_to_transfer), false, initialTasks, initialTasks, handlerLogout, runnable);
            ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_FAILURE_TRANSFERS] Displayed loading dialog - waiting for transfers to complete");
            // The wait counter restarts at zero each time a new transfer wait begins.
            logoutWaitingTries = 0;
            tryNumber += 1;
            // The retry runnable is built for the next attempt number. For example, a first
            // failure (tryNumber 1) schedules a runnable for attempt 2.
            runnable = getRunnable(tryNumber);
            // postDelayed with zero delay still queues the retry on the main looper, so it runs
            // only after this callback returns. handlerLogout is the same handler that onPause
            // clears.
            handlerLogout.postDelayed(runnable, 0);
        } else {
            Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
            ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_FAILURE_TRANSFERS] Max retries reached - displayed 'cannot logout' toast");
            if(BuildConfig.IS_TESTING_BUILD){
                try {
                    // Get the current time and save it as the last S3 update time
                    long currentTime = new Date().getTime();
                    Utils.SaveKey("LAST_S3_SAVED", currentTime + "");
                    ApolloLogger.getInstance().d("PrincipalActivity", "Saved last S3 update time: " + currentTime);
                    ApolloLogger.getInstance().d("PrincipalActivity", "Triggered Upload Logs");
                    MySQLClass.getInstance(this).uploadLogsToS3();

                } catch (IOException e) {
                    ApolloLogger.getInstance().e("PrincipalActivity", "Error uploading logs to S3", e);
                    e.printStackTrace();
                }
            }

        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        try {
            int id = item.getItemId();

            if (id == R.id.Home) {
                // Already on the home screen: nothing to open
            } else if (id == R.id.AboutEld) {
                startActivity(new Intent(this, AboutEldActivity.class));
            } else if (id == R.id.coDriverLoginMenu) {
                // With no drivers loaded, the co-driver item does nothing.
                if ((drivers != null) && !drivers.isEmpty()) {
                    if (Utils.isFlavorAllowToUseNDrivers()) {
                        ShowViewSwitchDrivers();
                    } else {
                        // A single driver means no co-driver is logged in yet, so the co-driver
                        // login screen opens.
                        if (drivers.size() == 1) {
                            startActivity(new Intent(this, CoDriverActivity.class));
                        } else {
                            // With more than one driver and no N-driver support, the menu item
                            // toggles the active driver. The cached fields are then reloaded from
                            // the singleton and the UI is rebuilt.
                            DriverBL.ToggleDriver();
                            activeDriver = MySingleton.getInstance().getActiveDriver();
                            // The accumulated totals belonged to the previously active driver, so
                            // they are dropped.
                            activeDriverAcum = null;
                            coDriver = MySingleton.getInstance().getCoDriver();
                            initUI();
                        }
                    }
                }
            } else if (id == R.id.LogbookMenu) {
                startActivity(new Intent(this, LogbookTabActivity.class));
            } else if (id == R.id.CertifyLogMenu) {
                Intent intent = new Intent(this, CertifyRecordListActivity.class);
                startActivity(intent);
            } else if (id == R.id.ViolationMenu) {
                startActivity(new Intent(this, ViolationListActivity.class));
            } else if (id == R.id.VehicleProfileMenu) {
                Intent intent = new Intent(this, VehicleProfileActivity.class);

                // Like diagnostics and devices, the vehicle profile replaces this screen instead
                // of stacking on top of it.
                intent.putExtra("origin", "principal");
                startActivity(intent);
                finish();

            } else if (id == R.id.DriverProfileMenu) {
                startActivityForResult(new Intent(this, DriverProfileActivity.class), 88);
            } else if (id == R.id.NotificationsMenu) {
                startActivity(new Intent(this, NotificationListActivity.class));
            } else if (id == R.id.ShipmensMenu) {
                startActivity(new Intent(this, ShipmentListActivity.class));
            } else if (id == R.id.AnnotationsMenu) {
                startActivity(new Intent(this, AnnotationListActivity.class));
            } else if (id == R.id.DTCCodeMenu) {
                startActivity(new Intent(this, DTCCodesActivity.class));
            } else if (id == R.id.DiagnosticMenu) {
                Intent intent = new Intent(this, DiagnosticDashboardActivity.class);
                intent.putExtra("origin", "principal");
                startActivity(intent);
                finish();

            } else if (id == R.id.DevicesMenu) {
                Intent intent = new Intent(this, DeviceListActivity.class);
                intent.putExtra("origin", "principal");
                startActivity(intent);
                finish();

            } else if (id == R.id.FirmwareUpgradeMenu) {
                Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
                intent.putExtra("action", 1);
                startActivity(intent);
            } else if (id == R.id.CertificationMenu) {
                startActivity(new Intent(this, CertificationActivity.class));
            } else if (id == R.id.InspectionDVIR) {
                startActivity(new Intent(this, ReportsActivity.class));
            } else if (id == R.id.CarrierEditsMenu) {
                Intent intent = new Intent(this, CarrierEditListActivity.class);
                startActivity(intent);
            } else if (id == R.id.helpAndSupport) {
                startActivity(new Intent(this, HelpAndSupportActivity.class));
            }
            else if (id == R.id.StorageSetting) {
                startActivity(new Intent(this, StorageSettingActivity.class));
            }
            else if (id == R.id.Document) {
                startActivity(new Intent(this, DocumentListActivity.class));
            }
            else if (id == R.id.FuelReceipt) {
                startActivity(new Intent(this, FuelReceiptActivity.class));
            }
            else if (id == R.id.nav_troubleshoot) {
                startActivity(new Intent(this, TroubleshootActivity.class));
            }
            else if (id == R.id.LogoutMenu) {
                ApolloLogger.getInstance().i("PrincipalActivity", "Logout triggered from menu");
                // The cancelled flag is cleared before each logout attempt begins.
                MySingleton.getInstance().setLogoutCancelled(false);
                // The transfer is started before validation, so it runs even when validation then
                // refuses the logout.
                executeTransfer();

                // Any result other than the three listed codes goes on to processLogout.
                String validation = DriverBL.ValidateLogout(activeDriver, coDriver);
                if (validation.equals("OFF_DUTY_BEFORE_LOGOUT")) {
                    Toast.makeText(this, getString(R.string.to_go_off), Toast.LENGTH_LONG).show();
                } else if (validation.equals("PS_ACTIVE")) {
                    Toast.makeText(this, getString(R.string.exit_passenger_seat), Toast.LENGTH_LONG).show();
                } else if (validation.equals("NO_CONNECTION")) {
                    Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    processLogout();
                }
            }
        }catch (Exception e){

            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onNavigationItemSelected: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "onNavigationItemSelected", e);
        }

        // The drawer is closed outside the try block, so it closes even when handling the item
        // threw.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            if (id == R.id.DashCam) {
                // The dash cam is blocked while the vehicle is in motion. A warning is shown
                // instead.
                if(Utils.isVehicleInMotion(activeDriver,lastDuty)){
                    Utils.ShowDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                }else{
                    startActivity(new Intent(this, DashCamActivity.class));
                }
            } else if (id == R.id.CheckEngine) {
                startActivity(new Intent(this, DTCCodesActivity.class));
            }
            else if (id == R.id.ShowMenu) {
                // The menu button toggles the drawer open or closed.
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                } else {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onOptionsItemSelected: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "onOptionsItemSelected", e);
        }
        // true is returned for every item, so none falls through to the default handling.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Repeats the singleton flags set in onCreate, so they hold again when this screen
            // pauses.
            MySingleton.getInstance().setFlagStartActivity(true);

            MySingleton.getInstance().setCurrentForegroundActivity(this);
            // If there is an active task running, stop it and remove the listener
            if (task != null) {
                task.setListener(null);
                task.cancel();
            }

            // Dismiss any open dialogs
            AlertDialogsUtils.HideLoadingDialog(this);
            AlertDialogsUtils.HideProgressLoadingDialog(this);

            // Open dialogs are dismissed here so none stays attached to a window that is going
            // away, which Android reports as a leaked window.
            if ((versionAlertDialog != null) && versionAlertDialog.isShowing()) {
                versionAlertDialog.dismiss();
            }
            if ((newDutyStatusAlert != null) && newDutyStatusAlert.isShowing()) {
                newDutyStatusAlert.dismiss();
            }
            if ((alertDialog != null) && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if ((alertDialogOdometer != null) && alertDialogOdometer.isShowing()) {
                alertDialogOdometer.dismiss();
            }
            if ((alertDialogDeferral != null) && alertDialogDeferral.isShowing()) {
                alertDialogDeferral.dismiss();
            }
            if ((remarkAlert != null) && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }
            if ((alertDialogLogin != null) && alertDialogLogin.isShowing()) {
                alertDialogLogin.dismiss();
            }
            if ((shortHaulDialog != null) && shortHaulDialog.isShowing()) {
                shortHaulDialog.dismiss();
            }
            // The controller is dropped after cancelling, so the next logout creates a fresh one.
            if (logoutTaskController != null) {
                logoutTaskController.cancel();
                logoutTaskController = null;
            }
            // The rule-set selection state is reset only when its dialog was actually showing.
            if ((alertDialogChangeRuleSet != null) && alertDialogChangeRuleSet.isShowing()) {
                alertDialogChangeRuleSet.dismiss();
                positionSelectedRuleSet = 0;
                positionBackSelectedRuleSet = 0;
                makeBack = false;
            }

            // Removes any pending logout retry, so transfer waiting stops once the screen leaves
            // the foreground.
            handlerLogout.removeCallbacks(runnable);

            Settings.canDrawOverlays(this);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onPause: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "onPause", e);
        }
    }

}
