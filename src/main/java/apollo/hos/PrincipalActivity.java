package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import distance.OnPUComplete;
import ecm.data.IECMData;

import helios.hos.ui.activity.VsDriverProfileActivity;
import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.Arrays;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeWidget;
import modelClasses.responses.EventsDataResponse;
import modelClasses.viewObjects.RemarkVO;

import receivers.TimeChangeReceiver;
import services.ApolloLogger;

import tasks.AdjusterTaskController;
import tasks.LogoutTaskController;
import utils.HandlerCompat;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;
import com.google.gson.Gson;
import java.util.ArrayList;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import utils.Core;
import utils.KeyValue;
import utils.WindowInsetsHelper;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import bussinessLogic.DocumentBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ShipmentBL;
import modelClasses.GPSLocation;
import modelClasses.event.EventCode;
import modelClasses.event.EventType;
import utils.AlertDialogsUtils;
import distance.PUDistanceDataManager;
import services.BluetoothService;
import android.view.Gravity;
import android.view.ViewGroup;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import modelClasses.ELD;
import distance.ShortHaulComplianceChecker;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.WindowManager;
import modelClasses.RuleSet;
import modelClasses.viewObjects.RemarkONVO;
import modelClasses.viewObjects.RemarkPUVO;
import modelClasses.viewObjects.RemarkYMVO;
import android.text.Html;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.HOSNotificationBL;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import modelClasses.VehicleProfile;
import modelClasses.responses.CheckAppVersionResponse;
import services.TransferService;
import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.SeekBar;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import apollo.hos.adapters.DriverAdapter;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.currentStatus.CurrentStatusManager;
import dataAccess.MySQLClass;
import java.text.SimpleDateFormat;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import modelClasses.dtc.DTCReport;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import ecm.connection.BluetoothConnectionManager;
import java.util.TimeZone;
import modelClasses.ECMLinkUpgrade;
import android.widget.AdapterView;
import bussinessLogic.TransferBL;
import com.google.gson.JsonSyntaxException;
import java.io.IOException;
import java.util.Locale;
import modelClasses.ReportService;
import modelClasses.event.DrivingEventAssignments;
import utils.DrivingEventAssignment;
import utils.KeyValueSpinner;
import webServices.WebServiceControl;
import android.graphics.Typeface;
import android.widget.CompoundButton;
import bussinessLogic.VehicleProfileBL;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import java.text.DateFormat;
import services.ReportTransferService;
import utils.MyApplication;
import android.bluetooth.BluetoothDevice;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import bussinessLogic.RuleSetBL;
import modelClasses.event.EventTypeAction;
import utils.RuleSetSpinner;
import utils.ViewManager;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.HosClientBL;
import modelClasses.Shipment;
import modelClasses.requests.AdjusterTaskParams;
import android.app.NotificationManager;
import apollo.hos.widget.AppWidget;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import java.util.Iterator;
import java.util.Objects;
import modelClasses.Dashboard;
import modelClasses.WidgetStatus;
import services.AlarmService;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import apollo.hos.utils.CustomCenteringImageSpan;
import bussinessLogic.SpeedThresholdManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import java.util.concurrent.TimeUnit;
import modelClasses.event.EventAdditionalData;
import modelClasses.geolocation.GeoLocation;
import utils.VINVerificationKt;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import apollo.hos.schedule.WorkManagerHelper;
import bussinessLogic.DriverCMVBL;
import distance.NoLocationDistanceChecker;
import utils.AppRunStatusChecker;
import utils.ShipmentUtils;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import androidx.core.content.res.ResourcesCompat;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import utilsGraph.TimeFormatter;

/**
 * Main screen for the active driver. It shows remaining drive, shift and cycle times, driver
 * status buttons, ECM and Bluetooth state, malfunction and diagnostic labels, and alert dialogs
 * driven by the broadcast receivers below. Layouts here are inflated without a parent view, and
 * the lint warning about that is silenced for the whole class.
 *
 * Main duty-status screen. Each status button checks motion, speed and the current status before
 * handing the request to checkConfirmationDeferral.
 *
 * Main hours-of-service screen. It holds the duty status buttons, HOS counters and charts, and the
 * navigation drawer with its counts and display switches.
 *
 * Dialog layouts are inflated with a null parent because AlertDialog supplies the container.
 *
 * Acts as the listener for many callbacks. Dialog handles are kept in fields so that click
 * listeners created later can reach them.
 *
 * Main screen that shows the duty status buttons, the hours charts and the next-violation text,
 * and handles chart, ECM, logout, location, navigation and driver-item callbacks.
 *
 * Main screen activity for the active driver. It holds the driver, co-driver and last duty status,
 * the drawer counters and the duty-status buttons, and receives logout, ECM, location, drawer,
 * driver-list and PU callbacks through the interfaces it implements.
 *
 * Main screen after login. It hosts the duty-status buttons, the weekly chart, the navigation
 * drawer and logout, and it listens for ECM, logout and adjuster callbacks.
 */
@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController,
        OnChartGestureListener, OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected,
        NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {

    private static final int DRAW_OVER_OTHER_APP_PERMISSION = 123;
    private DrawerLayout drawer;
    private UiModeManager uiModeManager;

    private NavigationView navigationView;
    private TextView informativeMessageForNoLocation;

    private static final String TAG = "PrincipalActivity";

    private Handler handler;
    private List<Driver> drivers = null;
    /**
     * Currently active driver.
     */
    private Driver activeDriver = null;
    /**
     * Accumulated times of the active driver.
     *
     * Cleared whenever the active driver is toggled.
     */
    private DriverAcum activeDriverAcum = null;
    /**
     * Co-driver, if any.
     */
    private Driver coDriver = null;
    private int refreshTime = 60 * 1000; // 60 segundos, 1 minuto
    /**
     * These stay empty until LoadingUI reads them from resources.
     */
    private String drivingLabel = "";
    private String onDutyLabel = "";
    private String onCycleLabel = "";
    /**
     * These statics live as long as the process, so they keep their values when the activity is
     * recreated.
     */
    private static boolean appRestarted = true;
    private static boolean deferralShowSecondDayNotice = true;
    /**
     * This is static, so it is shared by every instance of the activity.
     */
    // Start of the current day in the device time zone, in seconds
    private static long startOfDayInCurrentTimeZoneInSecs;
   
    private MenuItem menuECMItem;
    private MenuItem menuBluetoothItem;
    private MenuItem menuCheckEngine;
    
    private Drawable bluetooth_disabled_red;
    private Drawable bluetooth_connected_green;
    private Drawable ecm_disabled_red;
    private Drawable ecm_enabled_green;

    /**
     * Counts the waits done on handlerLogout, which posts to the main thread.
     *
     * This counts the runs that still found pending work. It decides when the logout wait stops.
     *
     * Reset to zero whenever a transfer wait starts.
     */
    private int logoutWaitingTries = 0;
    /**
     * This is a main-thread handler, because the logout runnable it runs updates views and
     * dialogs.
     *
     * Runs logout retries on the main thread. Its pending callbacks are removed in onPause.
     */
    private final Handler handlerLogout = HandlerCompat.createMainHandler();

    /**
     * When 3, a duty that already has a city skips the location input.
     *
     * Compared against 3 in handlePositiveCase. When it equals 3, the location and odometer values
     * go into newDuty and the annotations dialog follows.
     *
     * 0 means no annotation flow is running; 1 to 4 are the stages handled in
     * showAnnotationsDialog.
     */
    private int annotationCheck = 0;
    private RemarkVO previousDutyRemark = null;
    private RemarkVO currentDutyRemark = null;

    //Dialog Alerts
    private AlertDialog alertDialogOdometer;
    private AlertDialog alertDialogChangeRuleSet;
    private AlertDialog alertDialogLogin;
    /**
     * Every dialog field below, plus this one, is dismissed in onPause if showing.
     */
    private AlertDialog newDutyStatusAlert;
    private AlertDialog remarkAlert;
    private AlertDialog alertDialog;
    private AlertDialog versionAlertDialog;
    private AlertDialog alertDialogDeferral;
    private AlertDialog alertDialogCancelDeferral;
    private AlertDialog alertDialogDay2Confirmation;
    private AlertDialog shortHaulDialog;
    private AlertDialog engineSyncAlertDialog;
    private AlertDialog violationsAlertDialog;

    private Runnable runnable;
    private AdjusterTaskController task = null;

    private int positionSelectedRuleSet = 0;
    /**
     * positionBackSelectedRuleSet keeps the selection before the current one, so a previous choice
     * can be restored.
     *
     * Reset together with positionSelectedRuleSet and makeBack when the rule-set dialog is
     * dismissed on pause.
     */
    private int positionBackSelectedRuleSet = 0;
    /**
     * When true, the next rule-set spinner selection opens no dialog. The listener clears it after
     * every selection, so it suppresses only one change.
     */
    private boolean makeBack = false;
    /**
     * Kept across calls, so a Canadian ruleset reuses the last value that was chosen.
     */
    private int newJurisdictionSelected = 0;
    private LinearLayout llButtonBar;

    private CheckBox cbDeferral;
    private ImageView ivInbox;
    private FloatingActionButton ibInspection;
    private boolean viewCreationComplete = false;

    private ToggleButton adverseConditionsButton;
    private ToggleButton automaticLocationButton;
    private ToggleButton inspectionsButton;
    private ToggleButton shortHaulExemption;

    private Button btnD;
    private Button btnDriver;
    private Button btnOff;
    private Button btnOn;
    private Button btnPS;
    private Button btnPU;
    private Button btnSB;
    private Button btnYM;
    private Button postiveButton;

    /**
     * Opens a screen whose result may ask for re-certification.
     */
    private ActivityResultLauncher<Intent> carrierEditActivityLauncher;

    private int annotationsCount;
    /**
     * Read by checkAndPrompt. A positive count shows the assignment prompt without retrying.
     */
    private int carrierEditsCount;
    private int certificationsCount;
    private int documentCount;
    private int fuelReceiptCount;
    private int inspectionsCount;
    private int notificationCount;
    private int shipmentCount;
    private int violationCount;

    private PieChart chartDriving;
    private PieChart chartOnDuty;
    private PieChart chartWeekOnDuty;

    ImageView closeViewDeferral;
    ImageView ivLeft;
    ImageView ivRight;
    ImageView ivSearchLocation;

    private EditText etLocation;

    private ProgressBar progressWheelCurrent;
    private ProgressBar progressWheelCycle;
    private ProgressBar progressWheelDrive;
    private ProgressBar progressWheelShift;

    private boolean resetShift;

    private Spinner spCrossingBorderSpinner;
    private Spinner spinJurisdiction;
    private Switch switchMode;
    private Switch switchScreenMode;
    private Toolbar toolbar;

    private TextView tvAnnotationsCount;
    private TextView tvCarrierEditsCount;
    private TextView tvCertificationsCount;
    private TextView tvCurrentCounter;
    private TextView tvCurrentStatus;
    private TextView tvCycleCounter;
    TextView tvDeferralDay;
    TextView tvDeferralTimeValue;
    private TextView tvDiagnostic;
    private TextView tvDiffCurrentCounter;
    TextView tvDiffTimeValue;
    TextView tvDiffTimeValueCollapse;
    private TextView tvDocumentCount;
    private TextView tvDriveCounter;
    private TextView tvFuelReceiptCount;
    private TextView tvInspectionsCount;
    private TextView tvMalFunction;
    private TextView tvNotificationCount;
    TextView tvOffDutyTime;
    TextView tvOffDutyTimeValue;
    private TextView tvPendingTransfersCount;
    private TextView tvRuleSetNameHeader;
    private TextView tvShiftCounter;
    private TextView tvShipmentCount;
    private TextView tvStatusCounter;
    private TextView tvTotalCurrent;
    private TextView tvTotalCycle;
    private TextView tvTotalDrive;
    private TextView tvTotalShift;
    private TextView tvUntilHOSViolation;
    private TextView tvUserNameHeader;
    private TextView tvViolationCount;

    View viewDeferralInfo;
    View viewTimeDeferredCollapse;
    private LinearLayout warningMessage;


    /**
     * Start time of the current Canadian OFF/SB rest period, set only by the SB and OFF handlers.
     */
    private long toAddTimeInMillisStart = 0;

    /**
     * Last of SB or OFF pressed; no other handler writes it.
     */
    private EventTypeWidget previousEvent = null;

    private TimeChangeReceiver receiver = null;

    /**
     * Passed as both progress values of the transfer dialog.
     */
    private int initialTasks = 0;

    private int transferAmount = 0;

    /**
     * Checked after each duty status refresh. While true, the missing-data alert check runs again.
     */
    private boolean missingAlertNotShown = false;

    /**
     * These fields are written by the worker thread in drivingEventAssignmentPrompt and read on
     * the UI thread.
     */
    private EventsDataResponse dataResponse = null;

    private Event changeRequestedEvent = null;

    private String dutyStatus = null;

    private int eventSequenceId = 0;

    private int newEventSequenceID = 0;

    /**
     * Last active duty status. Status buttons refresh it from EventBL before their checks; other
     * handlers read the cached value.
     *
     * ShowDVIR reads this without a null check.
     */
    private Event lastDuty;

    /**
     * The duty event built from a confirmed status change, kept until the annotations dialog
     * finishes with it.
     *
     * When null, the location fields in the odometer dialog stay hidden.
     */
    private Event newDuty;

    // Number of delayed retries of checkAndPrompt (at most 5, every 10 seconds)
    private int retryAttempts;

    private LogoutTaskController logoutTaskController;

    // Refreshes the remaining times in the background and reschedules itself every refreshTime ms
    private Runnable UpdateUI = new Runnable() {
        @Override
        public void run() {
            try {
                // UpdateRemainingTimes runs on a fresh thread on every tick, so the tick itself
                // never blocks the handler's thread.
                new Thread(PrincipalActivity.this::UpdateRemainingTimes).start();
                if (handler != null) {
                    // The runnable reposts itself, so the refresh keeps going until the handler is
                    // null or the callback is removed. With refreshTime at 60000 it runs once a
                    // minute.
                    handler.postDelayed(this, refreshTime);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.UpdateUI: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "UpdateUI", e);
            }
        }
    };

    private BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "refreshPrincipalView".equals(intent.getAction())) {
                int hosDriverId = intent.getIntExtra("hosDriverId", 0);
                String status = intent.getStringExtra("status");
                // The co-driver started driving: swap active driver and co-driver
                if (coDriver != null && coDriver.getHosDriverId() == hosDriverId && "D".equals(status)) {
                    // The flavor decides which toggle is used. The multi-driver toggle is given
                    // the driver to activate.
                    if (Utils.isFlavorAllowToUseNDrivers()) {
                        DriverBL.ToggleDriverNew(coDriver);
                    } else {
                        DriverBL.ToggleDriver();
                    }
                    // Both drivers are re-read from the singleton after the toggle, so the fields
                    // match whatever the toggle chose.
                    activeDriver = MySingleton.getInstance().getActiveDriver();
                    coDriver = MySingleton.getInstance().getCoDriver();
                }
                if (status.equalsIgnoreCase("ON")) {
                    missingAlertNotShown = true;
                }
                // This runs after the possible swap, so the UI and the deferral check use the new
                // active driver.
                initUI();
                checkConfirmationDeferral(status);
            }
        }
    };

    private final BroadcastReceiver ecmConnectionStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("actionBluetoothECMConnectionStateChanged")) {
                String connectionType = intent.getStringExtra("connectionType");
                // The menu items are null until the options menu exists. A state change arriving
                // before that is dropped, and the icons only update on a later broadcast.
                if (connectionType != null && menuECMItem != null && menuBluetoothItem != null) {
                    // The two connection types are checked independently. A broadcast carries one
                    // type, and the matching boolean extra defaults to false, which means
                    // disconnected.
                    if (connectionType.equals("bluetoothConnection")) {
                        if (intent.getBooleanExtra("bluetoothConnection", false)) {
                            menuBluetoothItem.setIcon(bluetooth_connected_green);
                        } else {
                            menuBluetoothItem.setIcon(bluetooth_disabled_red);
                        }
                    }
                    if (connectionType.equals("ecmConnection")) {
                        if (intent.getBooleanExtra("ecmConnection", false)) {
                            menuECMItem.setIcon(ecm_enabled_green);
                        } else {
                            menuECMItem.setIcon(ecm_disabled_red);
                        }
                    }
                }
            }
        }
    };

    private final BroadcastReceiver ruleSetChangedByCarrierReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("rulesetChangedByCarrier")) {
                String oldRuleSet = intent.getStringExtra("oldRuleSet");
                String newRuleSet = intent.getStringExtra("newRuleSet");
                // Any missing id extra is passed on as 0.
                int newRuleSetId = intent.getIntExtra("newRuleSetID", 0);
                int oldRuleSetId = intent.getIntExtra("oldRuleSetID", 0);
                int newJurisdictionId = intent.getIntExtra("newJurisdictionID", 0);
                int previousJurisdictionId = intent.getIntExtra("previousJurisdictionID", 0);
                ruleSetChanged(oldRuleSet, oldRuleSetId, newRuleSet, newRuleSetId, newJurisdictionId,
                        previousJurisdictionId);
            }
        }
    };

    private final BroadcastReceiver remarksChangedByCarrierReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("remarksChangedByCarrier")) {
                String oldRemark = intent.getStringExtra("oldRemark");
                String newRemark = intent.getStringExtra("newRemark");
                // A missing event id is passed on as 0.
                int eventId = intent.getIntExtra("eventID", 0);
                remarksChanged(oldRemark, newRemark, eventId);
            }
        }
    };

    //When a message from the server is received
    private BroadcastReceiver messageServerViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //If the alert has an action
            if (intent != null) {

                //If the action is to show a server message
                if ("showMessageServer".equals(intent.getAction())) {
                    ShowMessageFromServer();
                }
            }
        }
    };

    private final BroadcastReceiver malfunctionReceiver = new BroadcastReceiver() {

        private final String[] MALFUNCTION_TYPES = {
                "powerComplianceMalfunction",
                "engineSynchronizationComplianceMalfunction",
                "timingComplianceMalfunction",
                "positioningComplianceMalfunction",
                "dataRecordingComplianceMalfunction",
                "dataTransferComplianceMalfunction"
        };

        private void handleMalfunction(Intent intent){

            if(tvMalFunction == null){
                return;
            }
            boolean thisMalfunctionActive = intent.getBooleanExtra("isMalfunctionActive",
                    false);

            boolean eventListEmpty = EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId()).isEmpty();
            // The label can be tapped whenever at least one malfunction is logged, whatever the
            // state of this broadcast's type.
            tvMalFunction.setEnabled(!eventListEmpty);

            // The label stays grey (210, 209, 209) only when this broadcast reports its
            // malfunction as inactive and no malfunction is logged for the mobile id. Any logged
            // malfunction keeps it red, even after this type clears.
            int color = !thisMalfunctionActive && eventListEmpty ? Color.rgb(210, 209, 209) : Color.RED;
            tvMalFunction.setTextColor(color);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                String action = intent.getAction();
                String malfunctionType = intent.getStringExtra("malfunctionType");
                // Filtering is done on the malfunctionType extra, not on the action value. A
                // missing or unknown type is not in the list and is ignored.
                if (action != null && Arrays.asList(MALFUNCTION_TYPES).contains(malfunctionType))
                    handleMalfunction(intent);
            }
        }
    };

    private final BroadcastReceiver diagnosticReceiver = new BroadcastReceiver() {

        private final String[] DIAGNOSTIC_TYPES = {
                "powerDataDiagnostic",
                "engineSynchronizationDataDiagnostic",
                "missingRequiredDataElementsDataDiagnostic",
                "dataTransferDataDiagnostic",
                "unidentifiedDrivingRecordsDataDiagnostic"
        };

        private void handleDiagnostic(Intent intent){

            if(tvDiagnostic == null){
                return;
            }
            boolean thisDiagnosticActive = intent.getBooleanExtra("isDiagnosticActive",
                    false);
            // With no active driver the lookup uses driver id 0.
            boolean eventList = EventBL.IsDiagnostic(MySingleton.getInstance().getMobileId(),
                    (activeDriver != null ? activeDriver.getHosDriverId() : 0));
            tvDiagnostic.setEnabled(eventList);

            // Mirrors the malfunction label: it is grey only when this diagnostic is inactive and
            // none is found for the mobile id and driver.
            int color = !thisDiagnosticActive && !eventList ? Color.rgb(210, 209, 209) : Color.RED;
            tvDiagnostic.setTextColor(color);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                String action = intent.getAction();
                String diagnosticType = intent.getStringExtra("diagnosticType");
                // Filtering is done on the diagnosticType extra. A null or unlisted type is
                // ignored.
                if (action != null && Arrays.asList(DIAGNOSTIC_TYPES).contains(diagnosticType))
                    handleDiagnostic(intent);
            }
        }
    };

    private final BroadcastReceiver DriverDrivingEventAssignment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String lastUnCertified = intent.getStringExtra("DrivingEventAssignmentDataModel");
            // The retry counter starts again from zero for each assignment broadcast before
            // prompting.
            retryAttempts = 0;
            checkAndPrompt(lastUnCertified);
        }
    };

    /**
     * Receives the alarms scheduled by DeferralContinuousRestHoursRequired below. A dialog is
     * shown only for a driving status, so the other alarms fire without any visible effect.
     */
    private final BroadcastReceiver DeferralContinuousRestHoursRequiredForAlarmManager = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            String newDriverStatus = intent.getStringExtra("newDriverStatus");

            // Check if the newDriverStatus is "D" before showing the dialog
            if ("D".equalsIgnoreCase(newDriverStatus)) {
                Utils.ShowDialog(PrincipalActivity.this, title, message);
                ApolloLogger.getInstance().d(TAG, "Dialog shown at: " + (System.currentTimeMillis() / 1000));
            }
        }
    };

    private final BroadcastReceiver DeferralContinuousRestHoursRequired = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (intent != null) {

                ApolloLogger.getInstance().d(TAG, "Received time: " + (System.currentTimeMillis() / 1000));

                List<Violation> violations = ViolationBL.GetViolations(activeDriver.getHosDriverId());
                for (Violation violation : violations) {
                    if (violation.getViolation().equalsIgnoreCase(getString(R.string.text_violation_off_daily_time_consecutive))) {
                        // These are offsets from now in milliseconds: 0, 1 * 30 * 60 * 1000 =
                        // 1,800,000 (30 minutes) and 60 * 60 * 1000 = 3,600,000 (one hour). Index
                        // i pairs each offset with messages[i] and titles[i].
                        long[] delays = {0, 1 * 30 * 60 * 1000, 60 * 60 * 1000};
                        String[] messages = {"Deferral Continuous Rest Hours Required in 1 Hour",
                                "Deferral Continuous Rest Hours Required in 30 minutes",
                                "Deferral Continuous Rest Hours Required"
                        };
                        String[] titles = {getString(R.string.possible_violation), getString(R.string.possible_violation),
                                getString(R.string.violation)
                        };

                        // The bound of 3 must match the lengths of delays, messages and titles. If
                        // they differ, the loop throws an ArrayIndexOutOfBoundsException.
                        for (int i = 0; i < 3; i++) {
                            Intent alarmIntent = new Intent("Deferral_Continuous_Rest_Hours_Required_for_alarm_manager");
                            alarmIntent.putExtra("title", titles[i]);
                            alarmIntent.putExtra("message", messages[i]);
                            // The status is read from lastDuty when the alarms are scheduled, not
                            // when they fire. The alarm receiver shows its dialog only if this
                            // captured value is "D".
                            alarmIntent.putExtra("newDriverStatus", lastDuty.getNewDriverStatus());

                            // Request code i keeps the three alarms distinct. Because the action
                            // and request code stay the same on every run, FLAG_UPDATE_CURRENT
                            // makes a later run replace the pending intents and their extras. The
                            // alarms are therefore rescheduled rather than added again, even when
                            // several matching violations loop here. An explicit mutability flag
                            // is required for pending intents on newer Android releases.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i,
                                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                    System.currentTimeMillis() + delays[i], pendingIntent);
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver shortHaulDisabledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // A broadcast without a reason is ignored. When a reason is present, the exemption
            // state and remaining times are refreshed after the dialog is shown.
            if (reason != null) {
                Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.short_haul_exemption_disabled, reason));
                updateShortHaulExemption();
                UpdateRemainingTimes();
            }
        }
    };


    private final BroadcastReceiver engineSyncAlertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED".equals(intent.getAction())) {
                // A repeated broadcast while the dialog is open is ignored, so dialogs do not
                // stack.
                if (engineSyncAlertDialog != null && engineSyncAlertDialog.isShowing()) {
                    return;  //just return...
                }

                String engineNotificationMsgText = context.getString(R.string.text_engine_sync_notification_message);
                String engineNotificationAck = context.getString(R.string.text_engine_sync_notification_ack);
                String engineAlertNotificationText = engineNotificationMsgText + "\n\n" + engineNotificationAck;

                AlertDialog.Builder builder = new AlertDialog.Builder(PrincipalActivity.this);
                builder.setTitle(R.string.alert);
                builder.setMessage(engineAlertNotificationText);
                // The dialog cannot be dismissed with back or an outside tap. The acknowledgement
                // is recorded only through the agree button.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.agree, (dialog, which) -> {
                    Utils.engineSyncNotificationHasBeenAcknowledged();
                    dialog.dismiss();
                });
                engineSyncAlertDialog = builder.create();
                engineSyncAlertDialog.show();
            }
        }
    };

    private final BroadcastReceiver violationsAlertReceiver = new BroadcastReceiver() {
        final String EXTRA_NAME = "message";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "VIOLATION_ACKNOWLEDGED".equals(intent.getAction())) {
                // As with the engine sync alert, only one violations dialog is shown at a time.
                if (violationsAlertDialog != null && violationsAlertDialog.isShowing()) {
                    return;  //just return...
                }

                if (intent.hasExtra(EXTRA_NAME)) {
                    String message = intent.getStringExtra(EXTRA_NAME);
                    // A missing or empty message shows nothing.
                    if (message != null && !message.isEmpty()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PrincipalActivity.this);
                        builder.setTitle(R.string.alert);
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.agree, (dialog, which) -> dialog.dismiss());
                        violationsAlertDialog = builder.create();
                        violationsAlertDialog.show();
                    }
                }
            }
        }
    };

    /**
     * Any broadcast received here opens the delivery popup. The intent's contents are not read.
     */
    private final BroadcastReceiver shipmentPopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleMakingDeliveryPopup();
        }
    };

    private static final String CLASS_NAME = "PrincipalActivity";

    /**
     * Builds newDuty on top of lastDuty, refuses it when a later event already exists, then fills
     * the record fields, updates the accumulators and shows any pop-ups held back while driving.
     * Any exception is only logged, so a failure partway leaves newDuty partly filled and the
     * accumulators unchanged.
     */
    private void AddNewDutyStatusChange() {
        try {
            ApolloLogger.getInstance().d("PrincipalActivity", "New Status change detected");
            // On a transition to Personal Use, schedule an intermediate log with reduced location accuracy
            if (newDuty != null && newDuty.getNewDriverStatus().equals("PU")) {
                ApolloLogger.getInstance().i("PrincipalActivity",
                        "Duty status transitioned to Personal Use mode", "PU_INTERMEDIATE_TRACKER");

                if (activeDriver != null) {
                    // Schedule the intermediate log one hour from now
                    long unixTime = System.currentTimeMillis() / 1000;

                    // Times are in epoch seconds. For example, now = 1,000,000 gives a due time of
                    // 1,003,600, with the creation time as the fourth argument.
                    Schedule schedule = new Schedule(
                            Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                            activeDriver == null ? 0 : activeDriver.getHosDriverId(),
                            unixTime + 3600L,
                            unixTime,
                            "",
                            "");

                    ScheduleBL.AddSchedule(schedule);
                    ApolloLogger.getInstance().i("PrincipalActivity",
                            "Scheduled intermediate log with reduced location accuracy", "PU_INTERMEDIATE_TRACKER");
                }
            }

            // An event after the current time already exists: the new status is rejected
            Event future = EventBL.GetAfter(activeDriver.getHosDriverId(), System.currentTimeMillis() / 1000);

            // Any event stamped after now blocks the change, and newDuty is cleared so it is not
            // kept.
            if (future != null) {
                newDuty = null;
                Toast.makeText(this, getString(R.string.error_future_event_exist), Toast.LENGTH_LONG).show();
            } else {

                // NEW EVENT :: BEGIN CALC DATA
                String mobileId = MySingleton.getInstance().getMobileId();

                // Seconds, the same unit as the GetAfter query above, so the new event can never
                // sort after the time that check used.
                long dataTime = System.currentTimeMillis() / 1000;

                double elapsedEngineHours = Utils.GetElapsedEngineHours();

                HosClient cl = MySingleton.getInstance().getHosAppClient();

                int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : cl == null ? 0 : cl.getHosClientId();

                newDuty.setMobileId(mobileId);

                newDuty.setHosClientId(hosClientId);

                newDuty.setTimestamp(dataTime);

                newDuty.setHosDriverId(activeDriver.getHosDriverId());

                // Set Co-Driver Id (if the driver is logged in)
                newDuty.setHosCoDriverId(
                        coDriver == null ?
                                0 : coDriver.getHosDriverId());

                // This carries data from the previous event into the new one, so lastDuty must be
                // set before this point.
                newDuty.setClientData0(lastDuty.getClientData1());

                EventBL.SetVehicleProfileInfo(newDuty, false);

                newDuty.setType(Core.HeaderType.EVENT.ordinal());

                newDuty.setVerifiedTime(0);

                newDuty.setEventStatus(EventStatus.ACTIVE.ordinal());

                newDuty.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());

                newDuty.setElapsedEngineHours(elapsedEngineHours);

                newDuty.setDrivenMiles(0d);

                // The check value is computed from the event as filled so far. Driven miles,
                // indicators, sequence id and additional data are assigned only after this call,
                // so moving it changes what it sees.
                newDuty.setDataCheckValue(
                        Utils.CalculateDataCheckValue(newDuty, activeDriver));

                newDuty.setExemption(Utils.getDriverExemption(activeDriver));

                // Verify if we need to calculate DrivenMiles
                String previousDutyId = EventBL.GetNewDutyStatus(lastDuty);
                String newDutyId = EventBL.GetNewDutyStatus(newDuty);
                ApolloLogger.getInstance().d("PrincipalActivity", "Old Status: " + previousDutyId + " New Status: " + newDutyId);
                // Driven miles are counted only when leaving a moving status (D, PU or YM), and
                // only when both odometer readings are positive. Otherwise the 0 set above stays.
                // For example, 1250.5 − 1200.0 gives 50.5.
                if ("D".equals(previousDutyId)
                        || "PU".equals(previousDutyId)
                        || "YM".equals(previousDutyId)) {
                    if (newDuty.getVehicleMiles() > 0 && lastDuty.getVehicleMiles() > 0) {
                        newDuty.setDrivenMiles(
                                newDuty.getVehicleMiles() - lastDuty.getVehicleMiles());
                    }
                }

                EventBL.CheckDiagnosticForEvent(newDuty, activeDriver, coDriver);

                // Set diagnostic indicator
                int diagnosticIndicator = EventBL.IsDiagnostic(mobileId, activeDriver.getHosDriverId()) ? 1 : 0;

                newDuty.setDiagnosticIndicator(diagnosticIndicator);

                // Set malfunction indicator
                int malfunction = EventBL.IsMalFunction(mobileId) ? 1 : 0;

                newDuty.setMalFunctionIndicator(malfunction);

                // Having set diagnostics and malfunctions, update eventSequence id
                int eventSequenceId = EventBL.GetEventSequenceId(mobileId);

                newDuty.setEventSequenceId(eventSequenceId);

                // Additional data and home base are filled only when a previous duty exists.
                if (lastDuty != null) {
                    newDuty.setAdditionalData(EventBL.GetAdditionalData(activeDriver, activeDriverAcum, newDuty, lastDuty));

                    newDuty.setHOSHomeBaseId(activeDriver == null ? 0 : activeDriver.getHomeBase().getHomeBaseId());
                }

                // This list is handed to the accumulator update and then to updateAfterAlgorithm.
                ArrayList<Violation> violations = new ArrayList<>();

                // UPDATE ACCUM
                activeDriverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(
                        newDuty, lastDuty, activeDriver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                // Florida and Michigan: ask the driver to document the driving time
                // once 12 hours on shift are reached and driving starts or ends
                if (Utils.isFlorida(activeDriver.getRuleSet()) || Utils.isMichigan(activeDriver.getRuleSet())) {
                    // This reads the accumulator returned just above, so it must follow that
                    // update. It fires when the on-shift value is at least 12 and driving either
                    // starts or ends with this change.
                    if (activeDriverAcum.getOnShiftAcum() >= 12 &&
                            (newDutyId.equals("D") || "D".equals(previousDutyId))) {
                        Utils.ShowDialog(this, getString(R.string.document_driving_time_title)
                                , getString(R.string.document_driving_time_content));
                    }
                }

                updateAfterAlgorithm(newDutyId, violations);
            }

            // Rule set and remark changes recorded while driving are shown only once the driver is
            // out of D. Each flag is set back to "false" after its pop-up so it shows once. A
            // missing or non-numeric stored ID makes parseInt throw before SaveKey, which leaves
            // the flag set.
            if (!"D".equals(newDuty.getNewDriverStatus()) && !isUserDriving()) {
                if (Utils.GetValue("shouldShowRuleSetChangedPopUpWhenUserHaltsDriving")
                        .equals(String.valueOf(true))) {

                    ruleSetChanged(
                            Utils.GetValue("oldRuleSet"),
                            Integer.parseInt(Utils.GetValue("oldRuleSetID")),
                            Utils.GetValue("newRuleSet"),
                            Integer.parseInt(Utils.GetValue("newRuleSetID")),
                            Integer.parseInt(Utils.GetValue("newJurisdictionID")),
                            Integer.parseInt(Utils.GetValue("previousJurisdictionID"))
                    );
                    Utils.SaveKey("shouldShowRuleSetChangedPopUpWhenUserHaltsDriving", String.valueOf(false));
                }
                if (Utils.GetValue("shouldShowRemarkChangedPopUpWhenUserHaltsDriving")
                        .equals(String.valueOf(true))) {

                    remarksChanged(Utils.GetValue("oldRemark"),
                            Utils.GetValue("newRemark"),
                            Integer.parseInt(Utils.GetValue("eventID")));
                    Utils.SaveKey("shouldShowRemarkChangedPopUpWhenUserHaltsDriving", String.valueOf(false));
                }
                checkForMissingDataAlert();
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.AddNewDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "AddNewDutyStatusChange", ex);
        }
    }

    /**
     * Maps a status code to its click handler. An unknown code does nothing. A null code throws
     * inside the switch and is only logged.
     */
    private void CallByNewStatus(String newStatus) {

        try {

            switch (newStatus) {

                case "OFF":

                    OFFClickStatusChange();

                    break;

                case "SB":

                    SBClickStatusChange();

                    break;

                case "D":

                    DClickStatusChange();

                    break;

                case "ON":

                    ONClickStatusChange();

                    break;
                case "PU":

                    PUClickStatusChange();

                    break;

                case "PS":

                    PSClickStatusChange();

                    break;

                case "YM":

                    YMClickStatusChange();

                    break;
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.CallByNewStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "CallByNewStatus", ex);
        }

    }

    /**
     * Does nothing when the widget asks for the current status. SB, OFF and ON always go through,
     * while D, PU, PS and YM need the matching flag in the widget status. Going through the button
     * click applies the same path as a tap on screen.
     */
    private void ChangeStatusByWidget(EventTypeWidget eventTypeWidget) {
        String newStatus = EventBL.GetNewDutyStatus(lastDuty);

        ApolloLogger.getInstance().d("PrincipalActivity", "In ChangeStatusByWidget newStatus: " + newStatus);

        // If user has selected a new option (different from the one from widget) then perform validation to proceed with change
        if (!newStatus.equals(eventTypeWidget.name())) {
            switch (eventTypeWidget) {
                case D:
                    if (MySingleton.getInstance().getWidgetStatus().isEnableD()) {
                        btnD.callOnClick();
                        break;
                    } else
                        break;
                case SB:
                    btnSB.callOnClick();
                    break;
                case OFF:
                    btnOff.callOnClick();
                    break;
                case ON:
                    btnOn.callOnClick();
                    break;
                case PU:
                    if (MySingleton.getInstance().getWidgetStatus().isEnablePU()) {
                        btnPU.callOnClick();
                        break;
                    } else
                        break;
                case PS:
                    if (MySingleton.getInstance().getWidgetStatus().isEnablePS()) {
                        btnPS.callOnClick();
                        break;
                    } else
                        break;
                case YM:
                    if (MySingleton.getInstance().getWidgetStatus().isEnableYM()) {
                        btnYM.callOnClick();
                        break;
                    } else
                        break;
            }
        }
    }

    /**
     * Resets the checkbox and both deferral views. Only on day 1 is a clearing event built and
     * queued, and it is queued only when one is returned.
     */
    private void CloseAndCancelDeferral(boolean isDeferralDay1) {
        ApolloLogger.getInstance().d("PrincipalActivity", "Deferral Day else. Close and Cancel all deferral related objects.");
        cbDeferral.setText(R.string.deferral);
        cbDeferral.setEnabled(true);
        cbDeferral.setChecked(false);
        CloseDeferralView();
        CloseDeferralViewCollapse();

        if (isDeferralDay1) {
            Event rejectionEvent = clearDeferralEvent(
                    MySingleton.getInstance().getMobileId(),
                    MySingleton.getInstance().getActiveDriver().getHosClientId());

            if (rejectionEvent != null) {
                EventBL.AddEventToTransfer(rejectionEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }
        }

        ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck: case: else deferral day: " + activeDriverAcum.getDeferralDay() + " deferred time: " + activeDriverAcum.getOffDutyTimeDeferred());
    }

    /**
     * Acts only while the info view is visible. The slide direction and which arrow stays visible
     * depend on orientation. Any other orientation skips the animation but still hides the view
     * and resets the day 2 confirmation.
     */
    private void CloseDeferralView() {
        // Close Deferral Days
        if (viewDeferralInfo.getVisibility() == View.VISIBLE) {
            if (getResources()
                    .getConfiguration()
                    .orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_out_right);

                ivRight.setVisibility(View.GONE);
                ivLeft.setVisibility(View.VISIBLE);

                viewDeferralInfo.startAnimation(animation);
            } else if (getResources()
                    .getConfiguration()
                    .orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {

                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_out);
                viewDeferralInfo.startAnimation(anim);

                ivRight.setVisibility(View.VISIBLE);
                ivLeft.setVisibility(View.GONE);
            }

            viewDeferralInfo.setVisibility(View.GONE);
            animateIbInspectionBottomMargin(160, 16);

            setShowDay2DeferralConfirmation("0");
        }
    }

    /**
     * deferredTime is the value stored on the accumulator. timeValue and measure are used only in
     * the message text, and script only in the log.
     */
    private void ConfirmDeferralTime(final int deferredTime, String timeValue, String measure, String script) {

        try {
            ApolloLogger.getInstance().d("PrincipalActivity", "ConfirmDeferralTime deferredTime: " + deferredTime + " timeValue: " + timeValue + " unit: " + measure + " remark: " + script);

            // Ask the driver to confirm the deferred time: OK sets deferral day 1,
            // cancel resets any deferral already stored
            Dialog confirmDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.text_confirm_deferred_time, timeValue, measure))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            cbDeferral.setChecked(false);
                            cbDeferral.setEnabled(true);
                            cbDeferral.setText(R.string.deferral);
                            CloseDeferralView();
                            if (viewDeferralInfo != null) {
                                if (viewDeferralInfo.isShown()) {
                                    viewDeferralInfo.setVisibility(View.GONE);
                                }
                            }
                            if (viewTimeDeferredCollapse != null) {
                                if (viewTimeDeferredCollapse.isShown()) {
                                    viewTimeDeferredCollapse.setVisibility(View.GONE);
                                }
                            }
                            if (alertDialogDeferral != null) {
                                alertDialogDeferral.dismiss();
                            }
                            dialog.dismiss();

                            // The accumulator is written and queued for transfer only when a
                            // deferral was actually stored, so a plain cancel sends nothing.
                            if (activeDriverAcum.getDeferralDay() != 0 || activeDriverAcum.getOffDutyTimeDeferred() != 0) {
                                activeDriverAcum.setDeferralDay(0);
                                activeDriverAcum.setOffDutyTimeDeferred(0);
                                DriverAcumBL.UpdateDriverAcum(activeDriverAcum, "PrincipalActivity 3");
                                DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
                                ApolloLogger.getInstance().d("PrincipalActivity", "Transfer activeDriverAcum 3" + " activeDriverAcum: " + new Gson().toJson(activeDriverAcum));
                            }

                            ApolloLogger.getInstance().d("PrincipalActivity", "No deferral set as it is denied by the user.");
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The accumulator is saved and queued before the day 1 event is sent
                            // and the times are recalculated. The checkbox is disabled so day 1
                            // cannot be set twice from here.
                            activeDriverAcum.setDeferralDay(1);
                            activeDriverAcum.setOffDutyTimeDeferred(deferredTime);
                            cbDeferral.setText(R.string.deferral_day_1);
                            cbDeferral.setEnabled(false);
                            cbDeferral.setChecked(true);

                            // This stores the start of the current local day in epoch seconds, not
                            // the moment of confirmation.
                            activeDriverAcum.setDeferralTimestamp(Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000);
                            DriverAcumBL.UpdateDriverAcum(activeDriverAcum, "PrincipalActivity 4");
                            DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);

                            ApolloLogger.getInstance().d("PrincipalActivity", "Transfer activeDriverAcum 4" + " activeDriverAcum: " + new Gson().toJson(activeDriverAcum));

                            Event deferralDay1 = addDeferralDay1Event(MySingleton.getInstance().getMobileId(), MySingleton.getInstance().getActiveDriver().getHosClientId());

                            EventBL.AddEventToTransfer(deferralDay1, Core.TransferMotive.ADD_EVENT.ordinal());

                            ShowDeferralView();

                            // The Alberta rule set has its own recalculation of deferral times.
                            if (Utils.isAlberta(activeDriver.getRuleSet()))
                                updateTimesOfDeferralAlberta(deferredTime);
                            else
                                updateTimesOfDeferral(deferredTime);

                            if (alertDialogDeferral != null) {
                                if (alertDialogDeferral.isShowing()) {
                                    alertDialogDeferral.dismiss();
                                }
                            }
                            dialog.dismiss();
                            ApolloLogger.getInstance().d("PrincipalActivity", "Deferral is set as it is accepted by the user. Deferred time: " + deferredTime);
                        }
                    }).create();

            // The window may be null before the dialog is shown. The inset setup runs only when it
            // exists.
            if (confirmDialog.getWindow() != null) {
                WindowInsetsHelper.configureDialogWindow(confirmDialog.getWindow());
            }
            confirmDialog.show();

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ConfirmDeferralTime: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ConfirmDeferralTime", ex);
        }
    }


    /**
     * Builds the rule set confirmation dialog but does not show it. positionBackSelectedRuleSet
     * holds the last accepted spinner position.
     */
    private void CreateAlertDialogForJurisdiction(View viewSelectJurisdiction) {
        ApolloLogger.getInstance().d("PrincipalActivity", "CreateAlertDialogForJurisdiction");
        try {

            alertDialogChangeRuleSet = new AlertDialog.Builder(this)
                    .setView(viewSelectJurisdiction)
                    .setTitle(getString(R.string.confirm_changes))
                    .setMessage(getString(R.string.confirm_changes_rule_set))
                    .setCancelable(true)

                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On cancel, the spinner goes back to the last accepted position and
                            // makeBack is set. newJurisdictionSelected is reset to 0.
                            spCrossingBorderSpinner.setSelection(positionBackSelectedRuleSet);
                            positionSelectedRuleSet = positionBackSelectedRuleSet;
                            makeBack = true;
                            newJurisdictionSelected = 0;
                        }
                    })

                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alertDialogChangeRuleSet.isShowing()) {
                                alertDialogChangeRuleSet.dismiss();
                            }
                            // On OK, the current position becomes the one a later cancel returns
                            // to.
                            positionBackSelectedRuleSet = positionSelectedRuleSet;
                            if (viewSelectJurisdiction != null && spinJurisdiction != null) {
                                // The jurisdiction spinner is expected to hold KeyValue items, and
                                // its id becomes the selected jurisdiction.
                                KeyValue o = (KeyValue) spinJurisdiction.getSelectedItem();
                                newJurisdictionSelected = o.getId();
                            }
                        }
                    }).create();

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.CreateAlertDialogForJurisdiction: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "CreateAlertDialogForJurisdiction", ex);
        }
    }

    /**
     * Creates the exemption event for the active Driver.
     */
    private void CreateExemptionEvent(){
        Event lastExemptionEvent         = null;
        // Event timestamps here are in seconds, not milliseconds.
        long   timeStampTo               = System.currentTimeMillis() / 1000;
        try{
            //Get Last exemption event if exist
            List<Event> exList = EventBL.GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(),0,timeStampTo);
            // The final element of the list is taken as the latest exemption event; an empty or
            // null list is treated as no previous exemption.
            if(exList != null && exList.size()>0)lastExemptionEvent = exList.get(exList.size()-1);
            // Because && binds tighter than ||, this reads as two cases: the driver has an
            // exemption (>= 1) and the last exemption event is missing or a clear, or the driver
            // has none (0) and the last one is still an exemption. In any other case nothing is
            // written, so repeated calls never add duplicate exemption events.
            if ((lastExemptionEvent == null || lastExemptionEvent.getEventCode() == EventCode.EXEMPTION_CLEAR.getCode() ) && activeDriver.getExemption() >= 1
                    || ( lastExemptionEvent != null && lastExemptionEvent.getEventCode() == EventCode.EXEMPTION.getCode() ) && activeDriver.getExemption() == 0){

                GPSLocation gpsLocation = Utils.GetGPSLocation();
                String exemptionReason  = activeDriver.getReasonExemption();
                Event lastevent         = EventBL.GetBefore(activeDriver.getHosDriverId(),timeStampTo);
                // With no earlier event, an OFF placeholder at the current time stands in, so the
                // OFF event below is skipped and the exemption event still gets built.
                if (lastevent == null) {
                    lastevent                   = new Event();
                    lastevent.setNewDriverStatus("OFF");
                    lastevent.setHosHeaderId(0);
                    lastevent.setTimestamp(timeStampTo);
                }

                if(activeDriver.getExemption() >= 1) {
                    // Only when an exemption is being switched on and the driver is not already
                    // OFF or PU, an OFF event is added at timeStampTo first.
                    if(!"OFF".equals(lastevent.getNewDriverStatus()) && !"PU".equals(lastevent.getNewDriverStatus())) {
                        Event expEvent = EventBL.buildNewEvent(null, lastevent, timeStampTo,"OFF", false, false, Utils.getGeoLocation(),"");
                        expEvent.setType(Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal());
                        EventBL.SetLocationInfo(expEvent, MySingleton.getInstance().getMobileId(), gpsLocation, "");
                        EventManagerUtil.UpdateValuesForDutyStatusChange(expEvent, lastevent, activeDriver, new ArrayList<>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
                // timeStampTo + 1 puts the exemption event one second after the OFF event written
                // at timeStampTo, so the two never share a timestamp.
                Event exemptEvent = EventBL.buildExemptionEvent(activeDriver.getExemption(), EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), exemptionReason, timeStampTo + 1, Utils.getGeoLocation());
                if (exemptEvent != null) {
                    EventBL.SetLocationInfo(exemptEvent, MySingleton.getInstance().getMobileId(), gpsLocation, "");
                    // The event is queued for transfer before it is stored locally.
                    EventBL.AddEventToTransfer(exemptEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                    EventBL.AddEvent(exemptEvent);
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.CreateExemptionEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "CreateExemptionEvent", ex);
        }
    }

    /**
     *  Attempts to log out with specific number of tries.
     *
     * @param tries : number of tries.
     */
    private void EndPointLogout(int tries) {
        ApolloLogger.getInstance().i("PrincipalActivity","Logout triggered from PrincipleActivity with number of tries "+tries);
        try {
            // The progress dialog is shown before the task starts, so it is already visible while
            // the logout runs.
            AlertDialogsUtils.ShowProgressLoadingDialog(this, getString(R.string.logging_out),false,initialTasks,0,handlerLogout,runnable);
            logoutTaskController = new LogoutTaskController();
            logoutTaskController.setListener(this);
            logoutTaskController.setNumberTries(tries);
            logoutTaskController.execute(1);
        } catch (Exception ignored) {

        }
    }

    /**
     * Initializes general Chart
     *
     * @param chart : Chart
     * @param max   : Number of max hours
     * @param value : Number of current hours
     * @param label : Label
     */
    private void InitGraph(PieChart chart, double value, int max, String label,boolean animation) {
        try {
            // When the hours exceed the maximum, the remaining slice is clamped to 0 rather than
            // going negative. For example, max 14 with value 15 gives 0, and value 10 gives 4. The
            // two thresholds for max 14 are 12 and 13.
            if (value > max) {
                InitGraph(chart, String.valueOf(max) + "H", value, 0, max - 2, max - 1, animation);
            } else {
                InitGraph(chart, String.valueOf(max) + "H", value, max - value, max - 2, max - 1, animation);
            }
            chart.setDescription(label);
            int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
            // The description position scales with screen density. At 480 dpi it is placed at x
            // 345.6, y 33.6.
            chart.setDescriptionPosition((float) (dpi * 0.72), (float) (dpi * 0.07));
        } catch (Exception ignored) {
        }
    }

    /**
     * Initializes weekly Chart
     *
     * @param value       : Number of current hours
     * @param label       : Label
     */
    private void InitWeeklyGraph(double value, int max, String label,boolean animation) {
        try {
            if (value > max) {
                // The weekly thresholds sit 12 and 6 below the maximum. For max 70 they are 58 and
                // 64, and value 75 gives a remaining slice of 0.
                InitGraph(chartWeekOnDuty, String.valueOf(max) + "H", value, 0, max - 12, max - 6,animation);
            } else {
                InitGraph(chartWeekOnDuty, String.valueOf(max) + "H", value, max - value, max - 12, max - 6, animation);
            }
            chartWeekOnDuty.setDescription(label);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int dpi = metrics.densityDpi;
            // At 480 dpi the description is placed at x 576, y 33.6.
            chartWeekOnDuty.setDescriptionPosition((float) (dpi * 1.2), (float) (dpi * 0.07));
        } catch (Exception ignored) {
        }
    }

    /**
     * Disable all button in the top bar.
     */
    private void DisableAllButton(){
        try {
            // If any button is null, the exception stops the loop partway, and the buttons after
            // it keep their previous state.
            btnOff.setEnabled(false);
            btnPS.setEnabled(false);
            btnSB.setEnabled(false);
            btnD.setEnabled(false);
            btnOn.setEnabled(false);
            btnPU.setEnabled(false);
            btnYM.setEnabled(false);
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.DisableAllButton: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "DisableAllButton", ex);
        }
    }

    /**
     * Enable all button in the top bar.
     */
    private void EnableAllButton() {
        try {
            btnOff.setEnabled(true);
            btnPS.setEnabled(true);
            btnSB.setEnabled(true);
            btnD.setEnabled(true);
            btnOn.setEnabled(true);
            //check if the driver's rule set is a Canadian one
            if (activeDriver.getRuleSet() != -1 && Utils.isCanada(activeDriver.getRuleSet())) {
                //check if device is connected to ecm
                if(isECMConnected() && activeDriver.getPersonalUse()==1){
                    btnPU.setEnabled(true);
                }
                else{
                    btnPU.setEnabled(false);
                }
            } else {
                //outside Canada, btnPU does not depend on the ECM connection
                if (activeDriver.getRuleSet() != -1 && activeDriver.getPersonalUse()==1) {
                    btnPU.setEnabled(true);
                } else{
                    btnPU.setEnabled(false);
                }
            }
            btnYM.setEnabled(true);
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.EnableAllButton: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "EnableAllButton", ex);
        }
    }

    /**
     * Do status change to D status
     */
    private void DClickStatusChange(){
        try {
            // Get last duty status (last event)

                String driverStatus = EventBL.GetNewDutyStatus(lastDuty);

                // The empty string stands in when there is no co-driver, so the equals checks
                // below never see null.
                String coDriverStatus = "";
                if (coDriver != null) {
                    coDriverStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
                }
                // The prompt appears only when neither the driver nor the co-driver is already in
                // D.
                if (!driverStatus.equals("D") && !coDriverStatus.equals("D")) {
                    // Check if dialog is already shown
                    if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                        newDutyStatusAlert.dismiss();
                    }
                    // Create the new alert dialog.
                    newDutyStatusAlert = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.change_status, "D"))
                            .setCancelable(true)
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Get last duty status (last event)
                                     String driverStatus = EventBL.GetNewDutyStatus(lastDuty);

                                    // The statuses are read again on OK because they may have
                                    // changed while the dialog was open.
                                    String coDriverStatus = "";
                                    if (coDriver != null) {
                                        coDriverStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
                                    }
                                    if (!driverStatus.equals("D") && !coDriverStatus.equals("D")) {

                                        // As for ON: the rest time moves only once D is confirmed.
                                        if(Utils.isCanada(activeDriver.getRuleSet())){
                                            addCanadaOffDutyToOnShift(false);
                                        }
                                        // Build the new duty status event.
                                        newDuty = buildNewEvent("D", EventType.DUTY_STATUS.ordinal(), 3);
                                        if (newDuty != null) {
                                            // The flag is set before the annotations dialog opens,
                                            // and only when an event was actually built.
                                            annotationCheck = 1;
                                            showAnnotationsDialog();
                                        }

                                    }
                                }
                            }).create();

                    newDutyStatusAlert.show();

                }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.DClickStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "DClickStatusChange", ex);
        }
    }


    /**
     * Load and show counter values
     */
    private void LoadCounterValues() {
        try {
            // If any lookup throws, the counters after it keep their previous values.
            violationCount = ViolationBL.GetViolationsCount(activeDriver.getHosDriverId());
            shipmentCount  = ShipmentBL.GetShipmentsCount(activeDriver.getHosDriverId(), "DESC");
            inspectionsCount = ReportBL.GetReportsCount(activeDriver.getHosDriverId());
            notificationCount = NotificationBL.GetNotificationsCount(activeDriver.getHosDriverId(), "DESC");
            certificationsCount = NotificationBL.GetNotificationsCount(activeDriver.getHosDriverId(), "DESC");
            annotationsCount = EventBL.GetEventsWithRemark(activeDriver.getHosDriverId()).size();
            documentCount = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId()).size();
            fuelReceiptCount = FuelReceiptBL.GetFuelReceiptsByDriver(activeDriver.getHosDriverId()).size();
            // Count the dates still to certify from the active driver's accumulators
            DriverAcum currentAcum = activeDriverAcum;
            // Without an accumulator, the certification count falls back to 0.
            if(currentAcum != null) {
                certificationsCount = EventBL.getDatesForCertifying(currentAcum, activeDriver).size();
            }else{
                certificationsCount = 0;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadCounterValues: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "onNavigationItemSelected", ex);
        }
    }

    /**
     * Builds the UI and then registers every button listener. Everything runs in one try block, so
     * an exception in any step, including a view field still null at registration, skips all
     * listener setup after it.
     */
    private void LoadingEvent() {
        try
        {
            // The view fields must be assigned before the registrations below, because each one
            // dereferences a field directly.
            LoadingUI();
            initUI();
            initializeAutomaticSwitch();//initialize the automatic data control button
            initializeAdverseConditionsSwitch();//initialize the Adverse Conditions button
            initializeDVIR();//initialize the DVIR button


        //region ****** BTN ON *****
        btnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. On Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));

                    // The cached lastDuty is refreshed on every status press, so the log line
                    // above records the previous value. The motion check then runs against the
                    // fresh event.
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if ( speed > 0) {
                        // A positive speed blocks the change only if the reading is at most 3000
                        // ms old. For example, a speed of 5 detected 4 s ago is ignored and the
                        // change goes ahead.
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    // Personal use is stopped only after both motion checks pass, so a rejected
                    // press leaves the PU session running. It must come before the confirmation
                    // step, so the new status does not start while PU is still active.
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    // The tag passed here names the requested status. The same string values are
                    // compared against getNewDriverStatus in the PU and YM handlers.
                    checkConfirmationDeferral("ON");

                }
                catch(Exception ex)
                {

                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }


            }
        });
        //endregion

        //region ********* BTN D ***********************
        btnD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. D Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    //Verify if the truck is in motion
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    // Unlike the other status buttons, D has no freshness window here. Any
                    // positive last speed blocks the change, however old the reading is.
                    if ( speed > 0) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                    }
                    checkConfirmationDeferral("D");

                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }

            }
        });
        //endregion

        //region ********* BTN SB ***********************
        btnSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. SB Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    // The fetched event is stamped with the current time before the motion check.
                    // The ON and D handlers pass the event to the check without this stamp.
                    lastDuty.setEventTime(System.currentTimeMillis());

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if ( speed > 0) {
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    checkConfirmationDeferral("SB");

                    // This is the mirror of the OFF handler. If the last SB/OFF press was OFF, the
                    // rest period already started, so the earlier start time is kept.
                    // previousEvent is written only by the SB and OFF handlers, so an ON or D
                    // press in between does not clear it.
                    if(Utils.isCanada(activeDriver.getRuleSet()) && previousEvent != EventTypeWidget.OFF){
                        toAddTimeInMillisStart = System.currentTimeMillis();
                    }
                    previousEvent = EventTypeWidget.SB;
                }

                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion

        //region ********* BTN PS ***********************
        btnPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. PS Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    lastDuty.setEventTime(System.currentTimeMillis());

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if (speed > 0) {
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    checkConfirmationDeferral("PS");
                }
                catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: ", ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent", ex);
                }
            }
        });
        //endregion

        //region ********* BTN OFF ***********************
        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. Off Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    lastDuty.setEventTime(System.currentTimeMillis());

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if ( speed > 0) {
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    checkConfirmationDeferral("OFF");

                    // In the Canadian rule set, OFF and SB count as one continuous rest period, so
                    // the start time is reset only when the previous SB/OFF press was not SB. For
                    // example, SB at 10:00 followed by OFF at 11:00 keeps the 10:00 start.
                    if(Utils.isCanada(activeDriver.getRuleSet()) && previousEvent != EventTypeWidget.SB){
                        toAddTimeInMillisStart = System.currentTimeMillis();
                    }
                    previousEvent = EventTypeWidget.OFF;
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion

        //region ********* BTN PU ***********************
        btnPU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {

                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. PU Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    lastDuty.setEventTime(System.currentTimeMillis());

                    // if the last duty status was personal use, do not send another one.
                    if(lastDuty.getNewDriverStatus().equals("PU"))
                    {
                        return;
                    }

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }

                    // Personal use can start only from OFF. Unlike the other status buttons, there
                    // is no speed check and no PU stop in this handler.
                    if (lastDuty != null && !"OFF".equals(lastDuty.getNewDriverStatus()))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.text_off_before_personal_use));
                        return;
                    }

                    checkConfirmationDeferral("PU");
                    // OFF stays enabled after PU is requested, so the driver can leave personal
                    // use through the OFF button.
                    btnOff.setEnabled(true);
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion

        //region ********* BTN YM ***********************
        btnYM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. YM Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    lastDuty.setEventTime(System.currentTimeMillis());

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    // One cannot change the driver status to yard movement if the last duty status was not ON
                    if (lastDuty != null && !"ON".equals(lastDuty.getNewDriverStatus()))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.text_on_duty_before_yard_move));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if ( speed > 0) {
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    checkConfirmationDeferral("YM");
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion

        //region ********** TVD *************************
        tvDiagnostic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. TVD Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    // With no active driver, driver id 0 is passed. An empty list shows nothing,
                    // and codes are joined with ", ".
                    List<Core.DiagnosticCode> diagnosticCodes = EventBL.GetDiagnosticsLogged(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId(): 0);
                    if (diagnosticCodes.size() > 0)
                    {
                        String message = "";
                        for (Core.DiagnosticCode code : diagnosticCodes)
                        {
                            if (message.length() > 0) message += ", ";
                            message += code.getValue();
                        }
                        Toast toast = Toast.makeText(PrincipalActivity.this, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                }
            }
        });
        //Long click
        tvDiagnostic.setOnLongClickListener((View v) ->
        {
            showDiagnosticsDialog(MySingleton.getInstance().getMobileId());
            // Returning true consumes the long press, so the short-click toast does not also fire.
            return true;
        });
        //endregion

        //region ********** TVM *************************
        tvMalFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. TVM Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    List<Core.MalfunctionCode> malfunctionCodes = EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId());
                    // An empty list shows no toast; otherwise the codes are joined with ", " into
                    // one long toast.
                    if (malfunctionCodes.size() > 0)
                    {
                        String message = "";
                        for (Core.MalfunctionCode code : malfunctionCodes)
                        {
                            if (message.length() > 0) message += ", ";
                            message += code.getValue();
                        }

                        Toast toast = Toast.makeText(PrincipalActivity.this, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //Long click
        tvMalFunction.setOnLongClickListener((View v) ->
        {
            showMalfunctionDatesDialog(MySingleton.getInstance().getMobileId());
            return true;
        });
        //endregion

        //region ********* BTN IBI ****************************
        ibInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. IBI Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));

                    // This handler does not refresh lastDuty, so the motion check uses whatever
                    // the last status press or the setup code left in the field.
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }

                    Intent intent = new Intent(PrincipalActivity.this, RoadInspectionActivity.class);
                    startActivity(intent);
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion
        btnDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. BTD Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));

                    // Flavors that allow N drivers use the switch view. Otherwise a toggle needs
                    // exactly two drivers; a null list or any other count opens the co-driver
                    // screen instead.
                    if (Utils.isFlavorAllowToUseNDrivers()) {
                        ShowViewSwitchDrivers();
                    } else {
                        if (drivers == null || drivers.size() != 2) {
                            Intent intent = new Intent(PrincipalActivity.this, CoDriverActivity.class);
                            startActivity(intent);
                            return;
                        }

                        //ToggleDrivers the drivers
                        DriverBL.ToggleDriver();
                        // After the toggle, both drivers are re-read from the singleton. The
                        // accumulator is cleared so it is loaded again for the new active driver,
                        // and initUI redraws for that driver.
                        activeDriver = MySingleton.getInstance().getActiveDriver();
                        activeDriverAcum = null;
                        coDriver = MySingleton.getInstance().getCoDriver();
                        Utils.initialiseRTDBForDriverDrivingEventAssignment();
                        initUI();
                    }
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //region ******* CHECK BOX DEFERRAL FOR ONE DAY TO OFF - Deferral of Days Off*******************************
        cbDeferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. CBD Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));


                    /*VALIDATE IF SHOW THE VIEW OR SHOW THE DAY OF THE DIALOG*/
                    activeDriverAcum =DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());


                    if (activeDriverAcum != null){
                        // A deferral is offered only when no deferral day is recorded and the
                        // check method returns true. Every other path undoes the click by
                        // unchecking the box and restoring its text and enabled state.
                        if (activeDriverAcum.getDeferralDay() == 0) {
                            if (ShowTheDeferralViewOrShowTheDayOfDeferral()) {
                                ShowOffDutyTimeDeferred(120);
                            }else {
                                cbDeferral.setText(R.string.deferral);
                                cbDeferral.setChecked(false);
                                cbDeferral.setEnabled(true);

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity.this)
                                        .setTitle("Deferral Not Available")
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), null);
                                alertDialog.create().show();
                            }
                        } else {
                            cbDeferral.setText(R.string.deferral);
                            cbDeferral.setChecked(false);
                            cbDeferral.setEnabled(true);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity.this)
                                    .setTitle("Deferral Not Available")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok), null);
                            alertDialog.create().show();
                            ApolloLogger.getInstance().d("PrincipalActivity", "Invalid cbDeferral click received 2.");
                        }

                    } else {
                        // A missing accumulator resets the box the same way but shows no dialog.
                        cbDeferral.setText(R.string.deferral);
                        cbDeferral.setEnabled(true);
                        cbDeferral.setChecked(false);
                        ApolloLogger.getInstance().d("PrincipalActivity", "ActiveDriverAcum null for some reason !!");
                    }

                }
                catch(Exception ex)
                {
                    ApolloLogger.getInstance().e("PrincipalActivity", "Exception",ex);
                }
            }
        });
        //endregion

        //region ******* SWITCH SHORT HAUL ALLOWED - Short Haul Exemption *********************
        shortHaulExemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exemption already on (value 1) opens the dialog with false. Otherwise the
                // seven-day validation decides whether it may be turned on.
                if (activeDriver.getShortHaulEnabled().intValue() == 1) {
                    ShortHaulExemptionDialog(false);
                } else {


                    int i = EventBL.validateShortHaulIn7Days(activeDriver);

                    switch (i) {
                        case 1:

                            {
                                ApolloLogger.getInstance().d("PrincipalActivity", "ShortHaulExemptionDialog");
                                ShortHaulExemptionDialog(true);
                            }

                            break;

                        case 2: {
                            ApolloLogger.getInstance().d("PrincipalActivity", "shortHaulExemption case 2");
                            // Cases 2 and 3 reject the request and uncheck the toggle that the
                            // click had just checked.
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.text_taken_short_haul));
                            shortHaulExemption.setChecked(false);
                        }


                        break;
                        case 3: {

                            ApolloLogger.getInstance().d("PrincipalActivity", "shortHaulExemption case 3");
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.short_haul_home_base_required));
                            shortHaulExemption.setChecked(false);
                        }
                        break;
                        // Any result other than 1, 2 or 3 does nothing, so the toggle keeps the
                        // state the click gave it.
                        default:
                            break;
                    }
                }
            }
        });
        //endregion

        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
        }

    }

    /**
     * Binds and configures every view on this screen. It must run after the content view is set,
     * because each findViewById here expects the views of the inflated layout.
     */
    private void LoadingUI() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ApolloLogger.getInstance().d("PrincipalActivity", "Loading UI");

        // If the platform has no "status_bar_height" dimen, getIdentifier returns 0 and the margin
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        ViewGroup.MarginLayoutParams params = new DrawerLayout.LayoutParams (
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, Gravity.START);
        // The navigation view is pushed down by the status bar height so its header is not drawn
        // under the status bar.
        params.setMargins (0, statusBarHeight, 0, 0);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        navigationView.setLayoutParams(params);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.title_activity_principal, R.string.title_activity_principal) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // This runs on every slide frame, so the drawer menu is rebuilt from current state
                // while it is still being dragged open.
                onPrepareOptionsNavigationDrawer();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                // tvPendingTransfersCount is only bound further down in LoadingUI. This callback
                // can only fire once the drawer opens, which is after LoadingUI has finished.
                tvPendingTransfersCount.setText(String.valueOf(getTransfers()));
                super.onDrawerOpened(drawerView);
            }
        };

        drawer.addDrawerListener(toggle);

        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        drivingLabel = getString(R.string.driven);
        onDutyLabel = getString(R.string.on_shift);
        onCycleLabel = getString(R.string.on_cycle);

        btnDriver = findViewById(R.id.btnDriver);
        btnOn = findViewById(R.id.btnOn);
        btnOn.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnD = findViewById(R.id.btnD);
        btnD.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnOff = findViewById(R.id.btnOff);
        btnOff.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnPS = findViewById(R.id.btnPS);
        btnPS.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnPU = findViewById(R.id.btnPU);
        btnPU.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnYM = findViewById(R.id.btnYM);
        btnYM.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnSB = findViewById(R.id.btnSB);
        btnSB.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        // The order matters here: every button is first set to the white text color, and in night
        // mode that is then overridden.
        if (MySingleton.getInstance().isNightModeEnabled()) {
            resetTextButtonColors();
        }
        tvUntilHOSViolation = findViewById(R.id.tvUntilHOSViolation);
        tvStatusCounter = findViewById(R.id.tvStatusCounter);
        tvDiagnostic = findViewById(R.id.tvDiagnostic);
        tvMalFunction = findViewById(R.id.tvMalFunction);
        cbDeferral = findViewById(R.id.cbDeferral);
        chartDriving = findViewById(R.id.chartDriving);
        chartOnDuty = findViewById(R.id.chartOnDuty);
        chartWeekOnDuty = findViewById(R.id.chartWeekOnDuty);
        chartWeekOnDuty.setOnChartGestureListener(this);
        ibInspection = findViewById(R.id.ibInspection);
        llButtonBar = findViewById(R.id.bottom_navigation);

        tvRuleSetNameHeader = navigationView.getHeaderView(0).findViewById(R.id.tvRuleSetNameHeader);
        tvUserNameHeader = navigationView.getHeaderView(0).findViewById(R.id.tvUserNameHeader);
        switchMode = navigationView.getHeaderView(0).findViewById(R.id.switchMode);
        switchScreenMode = navigationView.getHeaderView(0).findViewById(R.id.switchScreenMode);
        tvPendingTransfersCount = navigationView.getHeaderView(0).findViewById(R.id.pending_transfers_value);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // Boolean.parseBoolean gives false for a missing key or any value other than "true" (in
        // any letter case), so dark mode starts off unless it was saved as true. The value is read
        // before Utils.darkModeStatusEnable() runs.
        boolean isOnNightMode = Boolean.parseBoolean(Utils.GetValue("DARK_MODE_STATUS"));
        Utils.darkModeStatusEnable();

        switchMode.setVisibility(View.VISIBLE);
        // The stored state is set before the listener is attached just below, so restoring the
        // switch does not fire the listener and re-save the mode.
        switchMode.setChecked(isOnNightMode);

        switchMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            drawer.closeDrawer(GravityCompat.START);
            try {
                if (isChecked) {
                    Utils.SaveKey("DARK_MODE_STATUS", "true");
                    MySingleton.getInstance().setNightModeEnabled(true);
                    uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                    // setDefaultNightMode applies to the whole app and can recreate the started
                    // activities. The value is saved and the singleton updated first so the
                    // recreated screen reads the new mode.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    Utils.SaveKey("DARK_MODE_STATUS", "false");
                    MySingleton.getInstance().setNightModeEnabled(false);
                    uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingUI: ", ex.getMessage());
                ApolloLogger.getInstance().e("PrincipalActivity", "LoadingUI", ex);
            }
            onPrepareOptionsNavigationDrawer();
        });

        String config = MySingleton.getInstance().getScreenConfig();
        // Any value other than exactly "ON" leaves the switch unchecked. getScreenConfig() must
        // not return null here.
        boolean isOnScreenMode = config.equals("ON");
        // As with switchMode, the state is restored before the listener is attached so it does not
        // re-run the ON/OFF branch.
        switchScreenMode.setChecked(isOnScreenMode);

        switchScreenMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                if (isChecked) {
                    MySingleton.getInstance().setScreenConfig("ON");
                    Utils.SaveKey("ScreenConfig", "ON");
                    // FLAG_KEEP_SCREEN_ON only holds while this window is visible. It does not
                    // keep other activities awake.
                    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                } else {
                    MySingleton.getInstance().setScreenConfig("OFF");
                    Utils.SaveKey("ScreenConfig", "OFF");
                    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingUI: ", ex.getMessage());
                ApolloLogger.getInstance().e("PrincipalActivity", "LoadingUI", ex);
            }
            onPrepareOptionsNavigationDrawer();
        });

        MenuItem m_menu_violation = navigationView.getMenu().findItem(R.id.ViolationMenu);
        MenuItem m_menu_shipment = navigationView.getMenu().findItem(R.id.ShipmensMenu);
        MenuItem m_menu_inspection = navigationView.getMenu().findItem(R.id.InspectionDVIR);
        MenuItem m_menu_notification = navigationView.getMenu().findItem(R.id.NotificationsMenu);
        MenuItem m_menu_certifications = navigationView.getMenu().findItem(R.id.CertifyLogMenu);
        MenuItem m_menu_annotations = navigationView.getMenu().findItem(R.id.AnnotationsMenu);
        MenuItem m_menu_carrier_edits = navigationView.getMenu().findItem(R.id.CarrierEditsMenu);
        MenuItem m_menu_document = navigationView.getMenu().findItem(R.id.Document);
        MenuItem m_menu_fuel_receipt = navigationView.getMenu().findItem(R.id.FuelReceipt);

        View ac_violation = m_menu_violation.getActionView();
        View ac_shipment = m_menu_shipment.getActionView();
        View ac_inspection = m_menu_inspection.getActionView();
        View ac_notification = m_menu_notification.getActionView();
        View ac_certifications = m_menu_certifications.getActionView();
        View ac_annotations = m_menu_annotations.getActionView();
        View ac_carrier_edits = m_menu_carrier_edits.getActionView();
        View ac_document = m_menu_document.getActionView();
        View ac_fuel_receipt = m_menu_fuel_receipt.getActionView();

        // A count view is bound only when the menu item's action view is a TextView. Otherwise the
        // field stays null, and code that sets counts must check for that.
        if (ac_violation instanceof TextView) {
            tvViolationCount = (TextView) ac_violation;
        }
        if (ac_shipment instanceof TextView) {
            tvShipmentCount = (TextView) ac_shipment;
        }
        if (ac_inspection instanceof TextView) {
            tvInspectionsCount = (TextView) ac_inspection;
        }
        if (ac_notification instanceof TextView) {
            tvNotificationCount = (TextView) ac_notification;
        }
        if (ac_certifications instanceof TextView) {
            tvCertificationsCount = (TextView) ac_certifications;
        }
        if (ac_annotations instanceof TextView) {
            tvAnnotationsCount = (TextView) ac_annotations;
        }
        if (ac_carrier_edits instanceof TextView) {
            tvCarrierEditsCount = (TextView) ac_carrier_edits;
        }
        if (ac_document instanceof TextView) {
            tvDocumentCount = (TextView) ac_document;
        }
        if (ac_fuel_receipt instanceof TextView) {
            tvFuelReceiptCount = (TextView) ac_fuel_receipt;
        }

        // Validate design config - new or old
        if (Utils.isNewDesignConfig()) {
            //HosCount
            try {
                tvDriveCounter = findViewById(R.id.tvDriveCounter);
                tvTotalDrive = findViewById(R.id.tvTotalDrive);
                tvShiftCounter = findViewById(R.id.tvShiftCounter);
                tvTotalShift = findViewById(R.id.tvTotalShift);
                tvCycleCounter = findViewById(R.id.tvCycleCounter);
                tvTotalCycle = findViewById(R.id.tvTotalCycle);
                tvCurrentCounter = findViewById(R.id.tvCurrentCounter);
                tvTotalCurrent = findViewById(R.id.tvTotalCurrent);
                tvDiffCurrentCounter = findViewById(R.id.tvDiffCurrentCounter);
                tvCurrentStatus = findViewById(R.id.tvCurrentStatus);
                progressWheelDrive = findViewById(R.id.progressWheelDrive);
                progressWheelShift = findViewById(R.id.progressWheelShift);
                progressWheelCycle = findViewById(R.id.progressWheelCycle);
                progressWheelCurrent = findViewById(R.id.progressWheel);

                progressWheelCycle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApolloLogger.getInstance().d("PrincipalActivity", "progressWheelCycle::onClick");
                        showRecapInformation(progressWheelCycle);
                    }
                });

                progressWheelCurrent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApolloLogger.getInstance().d("PrincipalActivity", "progressWheelCurrent::onClick");
                        showRecapInformation(progressWheelCurrent);
                    }
                });
            } catch (Exception ex) {
            }
        }

        ELD eld = MySingleton.getInstance().getEld();
        if (eld != null) {
            // With operating mode 1 the diagnostic and malfunction labels are hidden. For any
            // other mode, or with no ELD, they keep their layout visibility.
            if (eld.getOperatingMode() == 1) {
                tvDiagnostic.setVisibility(View.GONE);
                tvMalFunction.setVisibility(View.GONE);
            }
        }

        adverseConditionsButton = findViewById(R.id.bt_adverse_conditions);
        automaticLocationButton = findViewById(R.id.bt_automatic_location);
        shortHaulExemption = findViewById(R.id.bt_short_haul_exemption);

        automaticLocationButton.setVisibility(View.GONE);

        // DVIR
        inspectionsButton = findViewById(R.id.bt_dvir_inspection);
        // activeDriver is null unless it was set before LoadingUI ran. In that case the DVIR
        // button is shown, and it is hidden only for a known driver whose dvirAccess is not 1.
        if (activeDriver != null && activeDriver.getDvirAccess() != 1) {
            inspectionsButton.setVisibility(View.INVISIBLE);
        } else {
            inspectionsButton.setVisibility(View.VISIBLE);
        }

        // Short Haul Exemption
        if (activeDriver != null) {
            // This only ever turns the exemption on. It never unchecks the toggle for drivers who
            // do not qualify.
            if ((Utils.isAsphalt(activeDriver.getRuleSet()) || Utils.isOversized(activeDriver.getRuleSet())) && activeDriver.getShortHaulEnabled() == 1) {
                if (!shortHaulExemption.isChecked()) {
                    shortHaulExemption.setChecked(true);
                }
            }
        }

        bluetooth_connected_green = getDrawable(R.drawable.ic_bluetooth_connected_green_24dp);
        bluetooth_disabled_red = getDrawable(R.drawable.ic_bluetooth_disabled_red_24dp);

        ecm_enabled_green = getDrawable(R.drawable.ic_ecm_enabled_green_24dp);
        ecm_disabled_red = getDrawable(R.drawable.ic_ecm_disabled_red_24dp);

        ivInbox = findViewById(R.id.ivInbox);

        viewDeferralInfo = findViewById(R.id.viewTimeDeferred);
        viewDeferralInfo.setVisibility(View.GONE);
        // The deferral panel starts hidden, so the inspection button moves from the raised margin
        // (160) down to the base margin (16). Showing the panel runs the reverse animation.
        animateIbInspectionBottomMargin(160, 16);
        viewTimeDeferredCollapse = findViewById(R.id.viewTimeDeferredCollapse);
        viewTimeDeferredCollapse.setVisibility(View.GONE);

        closeViewDeferral = viewDeferralInfo.findViewById(R.id.ivCloseDeferral);
        tvOffDutyTime = viewDeferralInfo.findViewById(R.id.tvOffDutyTime);
        tvDeferralDay = viewDeferralInfo.findViewById(R.id.tvDeferralDay);
        tvOffDutyTimeValue = viewDeferralInfo.findViewById(R.id.tvOffDutyTimeValue);
        tvDeferralTimeValue = viewDeferralInfo.findViewById(R.id.tvDeferralTimeValue);
        tvDiffTimeValue = viewDeferralInfo.findViewById(R.id.tvDiffTimeValue);

        tvDiffTimeValueCollapse = viewTimeDeferredCollapse.findViewById(R.id.tvDiffTimeValueCollapse);

        ivLeft = viewTimeDeferredCollapse.findViewById(R.id.ivLeft);
        ivLeft.setVisibility(View.GONE);
        ivRight = viewTimeDeferredCollapse.findViewById(R.id.ivRight);
        // The expand arrow sits on the left in landscape and on the right in portrait. Only one of
        // the two is visible.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivRight.setVisibility(View.GONE);
            ivLeft.setVisibility(View.VISIBLE);
        } else {
            ivRight.setVisibility(View.VISIBLE);
            ivLeft.setVisibility(View.GONE);
        }

        closeViewDeferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("PrincipalActivity", "closeViewDeferral::onClick");
                CloseDeferralView();
                // Closing the full panel leaves the collapsed tab visible so the driver can reopen
                // it.
                viewTimeDeferredCollapse.setVisibility(View.VISIBLE);
            }
        });

        viewTimeDeferredCollapse.setVisibility(View.GONE);
        viewTimeDeferredCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("PrincipalActivity", "viewTimeDeferredCollapse::onClick");
                viewTimeDeferredCollapse.setVisibility(View.GONE);
                ShowDeferralView();
                // The margin goes back to 160 so the inspection button clears the expanded
                // deferral panel.
                animateIbInspectionBottomMargin(16, 160);
            }
        });

        ApolloLogger.getInstance().d("PrincipalActivity", "Loading UI complete");
    }

    /**
     * Asks the driver to confirm a change to OFF. It does nothing when the next status computed
     * from lastDuty is already OFF.
     */
    private void OFFClickStatusChange() {
        try {
            String newStatus = EventBL.GetNewDutyStatus(lastDuty);

            if (!newStatus.equals("OFF")) {
                // Any earlier status dialog is dismissed first, so repeated taps never stack
                // dialogs.
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing())
                    newDutyStatusAlert.dismiss();
                // Cancel and an outside tap both just close the dialog, and no event is built.
                newDutyStatusAlert = new AlertDialog.Builder(PrincipalActivity.this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "OFF")).setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The status is computed again when OK is pressed because lastDuty
                                // may have changed while the dialog was open. If the driver is OFF
                                // by then, nothing is built.
                                String newStatus2 = EventBL.GetNewDutyStatus(lastDuty);
                                if (!newStatus2.equals("OFF")) {
                                    newDuty = buildNewEvent("OFF", EventType.DUTY_STATUS.ordinal(), 1);
                                    if (newDuty != null) {
                                        // annotationCheck must be set before
                                        // showAnnotationsDialog() runs. No OFF event is pending
                                        // unless buildNewEvent returned non-null.
                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                    }
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.OFFClickStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "OFFClickStatusChange", ex);
        }
    }

    /**
     * Offers a switch to ON duty status. It does nothing when the current status is already ON, so
     * no dialog opens. Errors are reported to Crashlytics and the log, not rethrown.
     */
    private void ONClickStatusChange() {
        try {
            String sLast;
            sLast = EventBL.GetNewDutyStatus(lastDuty);
            if (!sLast.equals("ON")) {

                // All status prompts share newDutyStatusAlert, so any open prompt is closed first
                // and only one is ever on screen.
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "ON")).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The status is read again at confirm time because lastDuty may change
                        // while the dialog is open. This keeps a duplicate ON event from being
                        // built.
                        if (!EventBL.GetNewDutyStatus(lastDuty).equals("ON")) {
                            // The rest time before ON moves into the accumulators only once the
                            // change is confirmed, and before newDuty is built, as it sets newDuty.
                            if(Utils.isCanada(activeDriver.getRuleSet())){
                                addCanadaOffDutyToOnShift(false);
                            }
                            newDuty = buildNewEvent("ON", EventType.DUTY_STATUS.ordinal(), 4);
                            // buildNewEvent may return null. In that case no annotation step
                            // follows and annotationCheck keeps its value.
                            if (newDuty != null) {
                                // Must be set before showAnnotationsDialog so the annotation step
                                // knows a pending status change is waiting.
                                annotationCheck = 1;
                                showAnnotationsDialog();
                            }
                        }
                    }
                }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ONClickStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ONClickStatusChange", e);
        }
    }

    /**
     * Same flow as ONClickStatusChange, for the PS status.
     */
    private void PSClickStatusChange() {
        try {
            String sLast;
            sLast = EventBL.GetNewDutyStatus(lastDuty);

            if (!sLast.equals("PS")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "PS")).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!EventBL.GetNewDutyStatus(lastDuty).equals("PS")) {
                            newDuty = buildNewEvent("PS", EventType.DUTY_STATUS.ordinal(), 4);
                            if (newDuty != null) {
                                annotationCheck = 1;
                                showAnnotationsDialog();
                            }
                        }
                    }
                }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.PSClickStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "PSClickStatusChange", e);
        }

    }

    /**
     * Offers Personal Use (PU). Unlike the other statuses, it is recorded as an ALLOWED_CONDITIONS
     * event with code 1, not a DUTY_STATUS event.
     */
    private void PUClickStatusChange() {
        try {
            if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "PU")).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Cancel button stops PU distance tracking. Closing the dialog
                        // with back or an outside touch does not call this listener.
                        ApolloLogger.getInstance().d("PrincipalActivity", "Stopping PU on receiving confirmation NO");
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {
                            newDuty = buildNewEvent("PU", EventType.ALLOWED_CONDITIONS.ordinal(), 1);
                            if (newDuty != null) {
                                annotationCheck = 1;
                                showAnnotationsDialog();
                            }
                        }
                    }
                }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.PUClickStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "PUClickStatusChange", e);
        }
    }

    /**
     * Applies exemption mode to the screen. It does nothing when there is no active driver.
     */
    private void ResetAllWhenDriverIsUnderExemption() {
        try {
            if (activeDriver != null) {
                // The exemption banner replaces the remaining-time text only when neither adverse
                // conditions nor the 16-hour short-haul option is on. In that case the short-haul
                // toggle is hidden.
                if (!isAdverseConditionEnabled() && !isShortHaul16HEnabled()) {
                    shortHaulExemption.setVisibility(View.GONE);
                    tvUntilHOSViolation.setText(getString(R.string.text_under_exemption_mode) + "\n (" + activeDriver.getReasonExemption() + ")");
                    tvUntilHOSViolation.setTextColor(Color.RED);
                }
                // Drivers under the Ontario exemption keep deferral, diagnostics, malfunction and
                // inbox usable. All other exempt drivers have them disabled and greyed out.
                if (!Utils.IsExemptionOntario(activeDriver.getExemption())) {
                    cbDeferral.setEnabled(false);
                    tvDiagnostic.setEnabled(false);
                    tvMalFunction.setEnabled(false);
                    int colorDots = Color.rgb(210, 209, 209);
                    tvDiagnostic.setTextColor(colorDots);
                    tvMalFunction.setTextColor(colorDots);
                    ivInbox.setEnabled(false);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ResetAllWhenDriverIsUnderExemption: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ResetAllWhenDriverIsUnderExemption", e);
        }
    }

    /**
     * Re-enables only diagnostics, malfunction and inbox. The deferral checkbox and text colours
     * are left as they are.
     */
    private void RestoreAllWhenDriverIsNotUnderExemption() {
        try {
            tvDiagnostic.setEnabled(true);
            tvMalFunction.setEnabled(true);
            ivInbox.setEnabled(true);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.RestoreAllWhenDriverIsNotUnderExemption: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "RestoreAllWhenDriverIsNotUnderExemption", e);
        }
    }


    /**
     * Same flow as ONClickStatusChange, for the SB status, with code 2.
     */
    private void SBClickStatusChange() {
        try {
            String sLast;
            sLast = EventBL.GetNewDutyStatus(lastDuty);

            if (!sLast.equals("SB")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "SB")).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (!EventBL.GetNewDutyStatus(lastDuty).equals("SB")) {
                            newDuty = buildNewEvent("SB", EventType.DUTY_STATUS.ordinal(), 2);
                            if (newDuty != null) {
                                annotationCheck = 1;
                                showAnnotationsDialog();
                            }
                        }
                    }
                }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.SBClickStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "SBClickStatusChange", e);
        }
    }


    /**
     * Confirms turning short haul on or off. The toggle is set to isChecked only after OK, so
     * Cancel leaves it unchanged.
     */
    private void ShortHaulExemptionDialog(boolean isChecked) {
        try {
            if (shortHaulDialog != null && shortHaulDialog.isShowing()) {
                shortHaulDialog.dismiss();
            }
            shortHaulDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(isChecked ? R.string.text_enabled_short_haul : R.string.text_disable_short_haul)).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Stored as 1 or 0, not as a boolean.
                    activeDriver.setShortHaulEnabled(isChecked ? 1 : 0);
                    if (isChecked) {
                        // The timestamp is in seconds. For example, 1,700,000,000,123 ms becomes
                        // 1,700,000,000. Turning short haul off resets it to 0.
                        activeDriver.setShortHaulTimestamp(System.currentTimeMillis() / 1000);
                        // The context must be set before startMonitoring is called.
                        ShortHaulComplianceChecker.getInstance().setContext(getApplicationContext());
                        ShortHaulComplianceChecker.getInstance().startMonitoring();
                    } else {
                        activeDriver.setShortHaulTimestamp(0L);
                        ShortHaulComplianceChecker.getInstance().stopMonitoring();
                    }
                    // The driver is saved and published to MySingleton before
                    // UpdateRemainingTimes, so the times are recalculated from the updated driver.
                    DriverBL.UpdateDriver(activeDriver);
                    MySingleton.getInstance().setActiveDriver(activeDriver);
                    UpdateRemainingTimes();
                    shortHaulExemption.setChecked(isChecked);
                    dialog.dismiss();
                }
            }).create();
            shortHaulDialog.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShortHaulExemptionDialog: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShortHaulExemptionDialog", e);
        }
    }

	/**
	 * Shows the ON-DUTY remark dialog, pre-filled from the given event's remark when it is not
	 * null. On OK it validates the input, builds a RemarkONVO and passes it to setRemark.
	 */
	private void ShowAnnotationForON(Event previousDuty) {
		try {
			ApolloLogger.getInstance().d(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForON");

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View viewInflated = inflater.inflate(R.layout.custom_list_onduty, null, false);

			CheckBox cbPreTi = viewInflated.findViewById(R.id.cbPreTi);
			CheckBox cbPostTi = viewInflated.findViewById(R.id.cbPostTi);
			final CheckBox cbFueling = viewInflated.findViewById(R.id.cbFueling);
			cbFueling.setVisibility(View.GONE);

			CheckBox cbLoading = viewInflated.findViewById(R.id.cbLoading);
			CheckBox cbUnloading = viewInflated.findViewById(R.id.cbUnloading);
			CheckBox cbHooking = viewInflated.findViewById(R.id.cbHooking);
			CheckBox cbDropping = viewInflated.findViewById(R.id.cbDropping);
			CheckBox cbRepairing = viewInflated.findViewById(R.id.cbRepairing);
			CheckBox cbDotInspection = viewInflated.findViewById(R.id.cbDotInspection);
			CheckBox cbWaitingTime = viewInflated.findViewById(R.id.cbWaitingTime);
			EditText etOther = viewInflated.findViewById(R.id.etOther);
			final EditText etFuelPurchased = viewInflated.findViewById(R.id.etFuelPurchased);
			final TextView tvGallons = viewInflated.findViewById(R.id.tvGallons);
			tvGallons.setVisibility(View.GONE);

			final TextView tvError = viewInflated.findViewById(R.id.tvError);

			CheckBox cbCrossingBorder = viewInflated.findViewById(R.id.cbCrossingBorder);
			// Kept in a field, so the OK handler reads the spinner of the most recent ON-duty
			// dialog.
			spCrossingBorderSpinner = viewInflated.findViewById(R.id.spCrossingBorderSpinner);
			loadRuleSetForAnnotationON(cbCrossingBorder);

			tvError.setVisibility(View.GONE);
			etFuelPurchased.setVisibility(View.GONE);
			cbFueling.setVisibility(View.GONE);
			tvGallons.setVisibility(View.GONE);
			cbWaitingTime.setVisibility(View.GONE);

			final CheckBox finalCbFueling = cbFueling;

			if (previousDuty != null) {
				// The amount filter and focus handling are installed only when a previous duty is
				// given.
				etFuelPurchased.setFilters(new InputFilter[]{
						new DigitsKeyListener(false, true) {
							int beforeDecimal = 3;
							int afterDecimal = 2;

							@Override
							public CharSequence filter(CharSequence source,
													   int start,
													   int end,
													   Spanned dest,
													   int dstart,
													   int dend) {

								// The check runs on the current text with the new input appended,
								// not on the edited result. For example, "12.3" + "4" gives two
								// decimals and passes, "12.34" + "5" is rejected, and "123" + "4"
								// with no point is rejected. Returning "" drops the input.
								String temp = etFuelPurchased.getText() + source.toString();
								// A lone "." in an empty field is turned into "0." so the amount
								// always starts with a digit.
								if (temp.equals(".")) {
									return "0.";
								} else if (temp.contains(".")) {
									int digitsAfterZero = temp.substring(temp.indexOf(".") + 1).length();
									if (digitsAfterZero > afterDecimal) {
										return "";
									}
								} else {
									if (temp.length() > beforeDecimal) {
										return "";
									}
								}

								// Input within the length limits still goes through
								// DigitsKeyListener(false, true), which accepts unsigned decimals
								// only.
								return super.filter(source, start, end, dest, dstart, dend);
							}
						}

				});

				// When focus leaves the amount field, the hidden fueling checkbox is set to match
				// whether an amount was entered.
				etFuelPurchased.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean b) {
						if (!b) {
							if (etFuelPurchased.getText().toString().length() > 0) {
								finalCbFueling.setChecked(true);
							} else {
								finalCbFueling.setChecked(false);
							}
						}
					}
				});
				// Fuel unit code 2 labels the amount in liters. The value is converted back to
				// gallons on save.
				if (activeDriver.getFuelUnitCode() == 2)
					tvGallons.setText(getString(R.string.liters));
			}

			// Waiting time stays hidden except for asphalt, oversized and oilfield rule sets,
			// including oilfield Canada.
			if (Utils.isAsphalt(activeDriver.getRuleSet()) || Utils.isOversized(activeDriver.getRuleSet())
					|| Utils.isOilfield(activeDriver.getRuleSet()) || Utils.isOilfieldCanada(activeDriver.getRuleSet()))
				cbWaitingTime.setVisibility(View.VISIBLE);

			if (previousDuty != null) {
				if (previousDuty.getRemark().length() > 0) {
					// The saved remark is split back into its comma-joined parts, and each trimmed
					// part that exactly matches a checkbox label re-checks that box. Any other
					// part is appended to Other with ", ", so Other text that contains commas is
					// rebuilt as the same list.
					String[] remarks = previousDuty.getRemark().split(",");
					for (String remark : remarks) {
						String curr = remark.trim();

						if (curr.equals(getString(R.string.pre_ti)))
							cbPreTi.setChecked(true);
						else if (curr.equals(getString(R.string.post_ti)))
							cbPostTi.setChecked(true);
						else if (curr.equals(getString(R.string.loading)))
							cbLoading.setChecked(true);
						else if (curr.equals(getString(R.string.unloading)))
							cbUnloading.setChecked(true);
						else if (curr.equals(getString(R.string.hooking)))
							cbHooking.setChecked(true);
						else if (curr.equals(getString(R.string.dropping)))
							cbDropping.setChecked(true);
						else if (curr.equals(getString(R.string.repairing)))
							cbRepairing.setChecked(true);
						else if (curr.equals(getString(R.string.dot_inspection)))
							cbDotInspection.setChecked(true);
						else if (curr.equals(getString(R.string.waiting_time)))
							cbWaitingTime.setChecked(true);
						else if (curr.equals(getString(R.string.text_crossing_border))) {
							cbCrossingBorder.setChecked(true);
							spCrossingBorderSpinner.setVisibility(View.VISIBLE);
						} else {
							String otherComments = curr;
							if (etOther.getText().length() > 0)
								otherComments = etOther.getText() + ", " + otherComments;
							etOther.setText(otherComments);
						}
					}
				}
			}
			// Any remark dialog still showing is dismissed before the field is pointed at the new
			// one, so only one stays open.
			if (remarkAlert != null)
				if (remarkAlert.isShowing())
					remarkAlert.dismiss();

			remarkAlert = new AlertDialog.Builder(this)
					.setView(viewInflated)
					.setTitle(getString(R.string.remark_title, "ON-DUTY"))
					.setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null)
					.create();

			if (remarkAlert.getWindow() != null) {
				WindowInsetsHelper.configureDialogWindow(remarkAlert.getWindow());
			}

			remarkAlert.show();
			// The OK listener is attached after show() because getButton returns null before the
			// dialog is shown. Replacing the builder's null listener this way means the dialog
			// stays open whenever onClick returns early on a validation error.
			remarkAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RemarkONVO remark = new RemarkONVO();
					tvError.setText("");
					etFuelPurchased.setError(null);

					// Fueling is handled only when a previous duty exists. The fueling checkbox
					// stays hidden but is still checked in code from the amount field.
					if (previousDuty != null) {
						// If number of gallons is inserted but the check is off
						if (etFuelPurchased.getText().toString().length() > 0)
							cbFueling.setChecked(true);
					}

					// Parts are joined with ", " in a fixed order, and only labels that match
					// exactly can be re-checked when the remark is reopened.
					String comment = "";

					if (cbPreTi.isChecked()) {
						comment += getString(R.string.pre_ti);
						remark.setPreti(true);
					}

					if (cbPostTi.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.post_ti);
						remark.setPostti(true);
					}

					if (previousDuty != null) {
						if (cbFueling.isChecked()) {
							if (comment.length() > 0)
								comment += ", ";
							comment += getString(R.string.fueling);
							remark.setFueling(true);
						}
					}

					if (cbLoading.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.loading);
						remark.setLoading(true);
					}

					if (cbUnloading.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.unloading);
						remark.setUnloading(true);
					}

					if (cbHooking.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.hooking);
						remark.setHooking(true);
					}

					if (cbDropping.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.dropping);
						remark.setDropping(true);
					}

					if (cbRepairing.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.repairing);
						remark.setRepairing(true);
					}

					if (cbDotInspection.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.dot_inspection);
						remark.setDotInspection(true);
					}

					if (cbWaitingTime.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.waiting_time);
						remark.setWaitingTime(true);
					}

					if (etOther.getText().length() > 0) {
						if (comment.length() > 0)
							comment += ", ";
						comment += etOther.getText();
						remark.setOther(etOther.getText().toString());
					}

					// The border crossing is recorded only when the box is checked and the spinner
					// has a selection.
					RuleSet selected = (RuleSet) spCrossingBorderSpinner.getSelectedItem();

					if (selected != null && cbCrossingBorder.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.text_crossing_border);

						// put remarkCrossingBorder
						remark.setCrossingBorder(true);
						// A rule set is attached only when it differs from the driver's current
						// one. The jurisdiction is set to USA only for non-Canada rule sets.
						if (activeDriver.getRuleSet() != selected.getRulesetId()) {
							remark.setRuleSet(selected);
							// only USA rulesets
							if (!Utils.isCanada(selected.getRulesetId()))
								remark.setJurisdictionCode(Core.JurisdictionCode.USA);
						} else
							remark.setRuleSet(null);
					}

					// Fueling checked with no amount shows a field error and keeps the dialog
					// open. Nothing has been stored yet at this point.
					if (cbFueling.isChecked()) {
						if (etFuelPurchased.getText().toString().length() == 0) {
							etFuelPurchased.setError(getString(R.string.insert_fuel_gallons));
							return;
						}
					}

					// A non-empty remark must be 4 to 60 characters including separators. For
					// example, a 3-character Other with no boxes checked is rejected. An empty
					// remark still passes here and is saved.
					if (comment.length() > 0) {
						if (comment.length() < 4 || comment.length() > 60) {
							tvError.setVisibility(View.VISIBLE);
							tvError.setText(getString(R.string.field_between, 4, 60));
							tvError.setTextColor(Color.RED);
							return;
						}
					}

					if (remarkAlert != null)
						if (remarkAlert.isShowing())
							remarkAlert.dismiss();

					// The stored amount is always in gallons. With fuel unit code 2 the entered
					// liters are converted first.
					if (cbFueling.isChecked()) {
						double galQuantity = Double.valueOf(etFuelPurchased.getText().toString());
						if (activeDriver.getFuelUnitCode() == 2)
							galQuantity = Utils.ConvertLitersToGallons(galQuantity);
						remark.setFuelGallonsAmount(galQuantity);
					}
					remark.setRemark(comment);
					setRemark(remark);
					// Counts each confirmed remark before the annotations dialog is shown again.
					annotationCheck++;
					showAnnotationsDialog();
				}
			});
		} catch (Exception ex) {
			// Any failure while building the dialog is reported and logged, and no dialog is
			// shown.
			Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowAnnotationForON: ", ex.getMessage());
			ApolloLogger.getInstance().e(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForON", ex);
		}
	}

	/**
	 * Shows the PU remark dialog, pre-filled from the given event's remark when it is not null. On
	 * OK a non-empty remark of 4 to 60 characters is saved as a RemarkPUVO.
	 */
	private void ShowAnnotationForPU(Event previousDutyRemark) {
		try {
			ApolloLogger.getInstance().d(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForPU");

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View viewInflated = inflater.inflate(R.layout.custom_list_pu, null, false);

			final TextView tvError = viewInflated.findViewById(R.id.tvError);
			final CheckBox cbDriving = viewInflated.findViewById(R.id.cb_driving_bobtail);
			final CheckBox cbGoingWork = viewInflated.findViewById(R.id.cb_going_work_location);
			final CheckBox cbReturningHome = viewInflated.findViewById(R.id.cb_returning_home);
			final CheckBox cbGoingRestArea = viewInflated.findViewById(R.id.cb_going_rest_area);
			final EditText etOther = viewInflated.findViewById(R.id.etOther);

			tvError.setVisibility(View.GONE);

			if (previousDutyRemark != null) {
				if (previousDutyRemark.getRemark().length() > 0) {
					String[] remarks = previousDutyRemark.getRemark().split(",");
					for (String remark : remarks) {
						remark = remark.trim();

						if (remark.equals(getString(R.string.driving_bobtail)))
							cbDriving.setChecked(true);
						else if (remark.equals(getString(R.string.going_work_location)))
							cbGoingWork.setChecked(true);
						else if (remark.equals(getString(R.string.returning_home)))
							cbReturningHome.setChecked(true);
						else if (remark.equals(getString(R.string.going_rest_area)))
							cbGoingRestArea.setChecked(true);
						else {
							String otherComments = remark;
							if (etOther.getText().length() > 0)
								otherComments = etOther.getText() + ", " + otherComments;
							etOther.setText(otherComments);
						}
					}
				}
			}
			if (remarkAlert != null)
				if (remarkAlert.isShowing())
					remarkAlert.dismiss();

			remarkAlert = new AlertDialog.Builder(this)
					.setView(viewInflated)
					.setTitle(getString(R.string.remark_title, "PU"))
					.setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null)
					.create();

			if (remarkAlert.getWindow() != null) {
				WindowInsetsHelper.configureDialogWindow(remarkAlert.getWindow());
			}

			remarkAlert.show();
			// Keeps the soft keyboard hidden when the dialog opens, even though it contains a text
			// field.
			if (remarkAlert.getWindow() != null)
				remarkAlert.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			remarkAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					RemarkPUVO remark = new RemarkPUVO();
					String comment = "";

					if (cbDriving.isChecked()) {
						remark.setDrivingBobtail(true);
						comment += getString(R.string.driving_bobtail);
					}

					if (cbGoingWork.isChecked()) {
						remark.setGoingWork(true);
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.going_work_location);
					}

					if (cbReturningHome.isChecked()) {
						remark.setReturningHome(true);
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.returning_home);
					}

					if (cbGoingRestArea.isChecked()) {
						remark.setGoingRest(true);
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.going_rest_area);
					}

					if (etOther.getText().length() > 0) {
						if (comment.length() > 0)
							comment += ", ";
						comment += etOther.getText();
						remark.setOther(etOther.getText().toString());
					}

					// An empty remark leaves the dialog open
					if (comment.length() > 0) {
						// Too short or too long keeps the dialog open with the range shown in red.
						if (comment.length() < 4 || comment.length() > 60) {
							tvError.setVisibility(View.VISIBLE);
							tvError.setText(getString(R.string.field_between, 4, 60));
							tvError.setTextColor(Color.RED);
							return;
						}

						if (remarkAlert != null)
							if (remarkAlert.isShowing())
								remarkAlert.dismiss();

						remark.setRemark(comment);

						setRemark(remark);
						annotationCheck++;
						showAnnotationsDialog();
					}
				}
			});
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowAnnotationForPU: ", ex.getMessage());
			ApolloLogger.getInstance().e(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForPU", ex);
		}
	}

	/**
	 * Shows the YM remark dialog, pre-filled from the given event's remark when it is not null. On
	 * OK a non-empty remark of 4 to 60 characters is saved as a RemarkYMVO.
	 */
	private void ShowAnnotationForYM(Event previousDutyRemark) {
		try {
			ApolloLogger.getInstance().d(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForYM");

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View viewInflated = inflater.inflate(R.layout.custom_list_ym, null, false);

			final TextView tvError = viewInflated.findViewById(R.id.tvError);
			final CheckBox cbLoading = viewInflated.findViewById(R.id.cb_loading);
			final CheckBox cbUnloading = viewInflated.findViewById(R.id.cb_unloading);
			final CheckBox cbInsideYard = viewInflated.findViewById(R.id.cb_inside_yard);
			final EditText etOther = viewInflated.findViewById(R.id.etOther);

			tvError.setVisibility(View.GONE);

			if (previousDutyRemark != null) {
				if (previousDutyRemark.getRemark().length() > 0) {
					String[] remarks = previousDutyRemark.getRemark().split(",");
					for (String remark : remarks) {
						remark = remark.trim();

						if (remark.equals(getString(R.string.loading)))
							cbLoading.setChecked(true);
						else if (remark.equals(getString(R.string.unloading)))
							cbUnloading.setChecked(true);
						else if (remark.equals(getString(R.string.working_inside_yard)))
							cbInsideYard.setChecked(true);
						else {
							String otherComments = remark;
							if (etOther.getText().length() > 0)
								otherComments = etOther.getText() + ", " + otherComments;
							etOther.setText(otherComments);
						}
					}
				}
			}
			if (remarkAlert != null)
				if (remarkAlert.isShowing())
					remarkAlert.dismiss();

			remarkAlert = new AlertDialog.Builder(this)
					.setView(viewInflated)
					.setTitle(getString(R.string.remark_title, "YM"))
					.setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null)
					.create();

			if (remarkAlert.getWindow() != null) {
				WindowInsetsHelper.configureDialogWindow(remarkAlert.getWindow());
			}

			remarkAlert.show();
			if (remarkAlert.getWindow() != null)
				remarkAlert.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			remarkAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					RemarkYMVO remark = new RemarkYMVO();
					String comment = "";

					if (cbLoading.isChecked()) {
						comment += getString(R.string.loading);
						remark.setLoading(true);
					}

					if (cbUnloading.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.unloading);
						remark.setUnloading(true);
					}

					if (cbInsideYard.isChecked()) {
						if (comment.length() > 0)
							comment += ", ";
						comment += getString(R.string.working_inside_yard);
						remark.setWorkingYard(true);
					}

					if (etOther.getText().length() > 0) {
						if (comment.length() > 0)
							comment += ", ";
						comment += etOther.getText();
						remark.setOther(etOther.getText().toString());
					}

					// An empty remark leaves the dialog open
					if (comment.length() > 0) {
						// Too short or too long keeps the dialog open with the range shown in red.
						if (comment.length() < 4 || comment.length() > 60) {
							tvError.setVisibility(View.VISIBLE);
							tvError.setText(getString(R.string.field_between, 4, 60));
							tvError.setTextColor(Color.RED);
							return;
						}

						if (remarkAlert != null)
							if (remarkAlert.isShowing())
								remarkAlert.dismiss();

						remark.setRemark(comment);

						setRemark(remark);
						annotationCheck++;
						showAnnotationsDialog();
					}
				}
			});
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowAnnotationForYM: ", ex.getMessage());
			ApolloLogger.getInstance().e(PrincipalActivity.class.getSimpleName(),
					"ShowAnnotationForYM", ex);
		}
	}

    // region Cycles Records Certifications
    // Bloque principal para certificar logs diarios
    private void ShowCertifyingLog(Driver driver, DriverAcum driverAcum, long todayTime, long lastCertificationTime) {
        long timeStart = 0;
        if (driverAcum != null) {
            try {
                // Consultar eventos historicos y validar si se cumple la condicion despues del cambio de dia (00:00:00)
                timeStart = EventManagerUtil.GetStartDayInsideStatus(driver, driverAcum, todayTime, lastCertificationTime);
                if (newDuty != null) {
                    newDuty.getResetType();
                }

                // A value of 0 means there is no day boundary to certify. It is also the result
                // when driverAcum is null, because timeStart keeps its initial value.
                if (timeStart > 0) {
                    // Por reglas desde la fecha del evento hasta un dia menos
                    Date timeStampToBD = new Date(timeStart * 1000L);
                    Calendar ganerate = Calendar.getInstance();
                    ganerate.setTime(timeStampToBD);
                    // Obtiene el dia anterior a la fecha de inicio del evento historico
                    ganerate.add(Calendar.DATE, -1);

                    Date day = ganerate.getTime();

                    // Regla selecciona los eventos desde el dia -1 al 0 para certificar
                    List<Event> events = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), day.getTime() / 1000, timeStampToBD.getTime() / 1000);

                    // Regla si hay eventos no certificados, se debe certificar 24 horas antes
                    if (events.size() > 0) {
                        // Call the layout inflater
                        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View messageDialogView = inflater.inflate(R.layout.custom_dialog, null, false);

                        // Referencias a las vistas del dialogo
                        TextView TVTitle = messageDialogView.findViewById(R.id.tvTitle);
                        TextView TVMessage = messageDialogView.findViewById(R.id.tvMessage);
                        Button notReadyBT = messageDialogView.findViewById(R.id.btAction2);
                        Button btnCertification24 = messageDialogView.findViewById(R.id.btAction3);
                        Button btnCertification = messageDialogView.findViewById(R.id.btAction4);

                        // Regla para saber si hay eventos sin certificar anteriores al dia a certificar
                        List<Event> eventsBefore = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(), 0, day.getTime() / 1000);
                        if (eventsBefore.size() > 0) {
                            btnCertification.setVisibility(View.VISIBLE);
                        } else {
                            btnCertification.setVisibility(View.GONE);
                        }

                        TVTitle.setText(getString(R.string.warning));
                        TVMessage.setText(getString(R.string.hereby_certify_2));
                        notReadyBT.setText(getString(R.string.not_ready));
                        notReadyBT.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The field is read at click time and holds the dialog built
                                // below, which is assigned before any click can occur.
                                alertDialog.dismiss();
                            }
                        });
                        btnCertification24.setText(getString(R.string.text_button_certification_24h));
                        btnCertification24.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                alertDialog.dismiss();
                                String mobileId = MySingleton.getInstance().getMobileId();
                                // Event timestamps are kept in epoch seconds.
                                long now = System.currentTimeMillis() / 1000;

                                HosClient client = MySingleton.getInstance().getHosAppClient();
                                // The client id comes from the active driver when present, else
                                // from the app client, else stays 0.
                                int hosClientId = 0;
                                if (activeDriver != null) {
                                    hosClientId = activeDriver.getHosClientId();
                                } else {
                                    if (client != null) {
                                        hosClientId = client.getHosClientId();
                                    }
                                }

                                Event newEvent = new Event();
                                newEvent.setMobileId(mobileId);
                                newEvent.setHosClientId(hosClientId);
                                newEvent.setTimestamp(now);
                                newEvent.setHosDriverId(activeDriver.getHosDriverId());
                                // With no co-driver, 0 is stored as the co-driver id.
                                newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());

                                EventBL.SetVehicleProfileInfo(newEvent, Boolean.FALSE);

                                newEvent.setCity("");
                                newEvent.setState("");
                                newEvent.setLatitude("");
                                newEvent.setLongitude("");
                                newEvent.setDistanceLastCoordinates(0);
                                newEvent.setVehicleMiles(0d);
                                newEvent.setElapsedEngineHours(0d);
                                newEvent.setType(Core.HeaderType.EVENT.ordinal());
                                newEvent.setOldDriverStatus("");
                                newEvent.setNewDriverStatus("CERT");

                                // The certification records the start of the certified window, in
                                // seconds, as its verified time.
                                newEvent.setVerifiedTime(day.getTime() / 1000);
                                newEvent.setClientData0(0);
                                newEvent.setClientData1(0);
                                newEvent.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                                newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                                newEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                newEvent.setEventType(EventType.CERTIFICATION.ordinal());
                                // Incrementa el consecutivo desde el ultimo log
                                int eventCode = EventBL.GetLastNCertification(activeDriver.getHosDriverId(), day.getTime() / 1000, timeStampToBD.getTime() / 1000);
                                newEvent.setEventCode(eventCode + 1);

                                // This runs after the other fields are filled in, so it receives
                                // the event in its completed state.
                                newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, activeDriver));
                                newEvent.setExemption(Utils.getDriverExemption(activeDriver));

                                // Actualiza el campo verifiedTime de los eventos a certificar
                                for (Event event : events) {
                                    event.setVerifiedTime(newEvent.getTimestamp());
                                    EventBL.UpdateEvent(event);
                                }

                                // Si el evento se guardo, se agrega a la transferencia
                                long eventID = EventBL.AddEvent(newEvent);

                                // Only an event stored with a positive id is queued for transfer.
                                if (eventID > 0) {
                                    EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                                }
                            }
                        });

                        btnCertification.setText(getString(R.string.text_button_certification));
                        btnCertification.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent i = new Intent(PrincipalActivity.this, CertifyRecordListActivity.class);
                                startActivity(i);
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The dialog cannot be dismissed with Back, so the driver must pick one of
                        // the buttons. The full-certification button opens another screen without
                        // closing this dialog.
                        builder.setCancelable(false)
                                .setView(messageDialogView);
                        alertDialog = builder.create();
                        if (alertDialog.getWindow() != null) {
                            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                        }
                        alertDialog.show();
                    }
                }
            } catch (Exception ex) {
                // All failures end here, and in that case no dialog is shown.
                Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowCertifyingLog: ", ex.getMessage());
                ApolloLogger.getInstance().e("PrincipalActivity", "ShowCertifyingLog", ex);
            }
        }
    }
    // endregion
    // Alert para ver el mensaje de registrar el DVIR
    private void ShowDVIR(Event event) {
        try {
            String newDutyStatus;
            newDutyStatus = EventBL.GetNewDutyStatus(event);

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // Only driving ("D") and on-duty ("ON") statuses lead to DVIR checks.
            if (newDutyStatus.equals("D") || newDutyStatus.equals("ON")) {
                if (newDutyStatus.equals("D")
                        && vehicleProfile != null) {
                    HOSNotificationBL.ValidateDrivingDVIRNotification(activeDriver, event, activeDriverAcum, vehicleProfile);
                }
                // && binds tighter than ||, so the vehicle comparison runs only when a profile
                // exists. The DVIR alert appears when lastDuty has no timestamp, the event carries
                // a reset, or the tractor number/VIN differ from lastDuty's. lastDuty must be
                // non-null here, otherwise the catch below logs it and no alert appears.
                if (lastDuty.getTimestamp() == 0 || event.getResetType() > 0 || vehicleProfile != null && !EventBL.isSameVehicleProfileCMV(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(), lastDuty.getTractorNumber(), lastDuty.getTractorVin())) {
                    Dialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.alert))
                            .setMessage(getString(R.string.require_dvir))
                            .setCancelable(false)
                            // Add an OK button to the dialog
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    if (alertDialog.getWindow() != null) {
                        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                    }
                    alertDialog.show();
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowDVIR: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowDVIR", ex);
        }
    }



    private void ShowDeviceValidation() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada)))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Cancelling returns the crossing-border spinner to its first entry.
                            spCrossingBorderSpinner.setSelection(0);
                        }
                    })
                    .setPositiveButton(getString(R.string.scan_devices), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Intent i = new Intent(PrincipalActivity.this, DeviceListActivity.class);
                            i.putExtra("origin", "principal");
                            startActivity(i);
                            // This activity is finished after the device list is opened, so it
                            // does not stay on the back stack.
                            finish();
                        }
                    }).show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowDeviceValidation: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowDeviceValidation", ex);
        }
    }

    private void ShowLocationOdometer() {
        try {

            // All view inflation and dialog work is posted to the UI thread, so this method can be
            // called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Call the layout inflater
                    LayoutInflater inflater = (LayoutInflater) PrincipalActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View messageDialogView = inflater.inflate(R.layout.custom_location_odometer, null, false);

                    // Referencias a las vistas del dialogo
                    etLocation = messageDialogView.findViewById(R.id.etLocation);
                    ivSearchLocation = messageDialogView.findViewById(R.id.ivSearchLocation);
                    TextView tvLabel = messageDialogView.findViewById(R.id.textView1);
                    LinearLayout lyLocation = messageDialogView.findViewById(R.id.lyLocation);

                    LinearLayout llDashOdometer = messageDialogView.findViewById(R.id.llDashOdometer);
                    LinearLayout llDashOdometerConfirmation = messageDialogView.findViewById(R.id.llDashOdometerConfirmation);
                    warningMessage = messageDialogView.findViewById(R.id.warningMessage);
                    informativeMessageForNoLocation=messageDialogView.findViewById(R.id.LocationWarningMessage);
                    // Location fields are shown when there is a new duty and either
                    // annotationCheck is not 3 or the duty has no city. With no newDuty they stay
                    // hidden, and the dialog is then never shown.
                    if (newDuty != null && (annotationCheck != 3 || newDuty.getCity().length() <= 0)) {
                        etLocation.setVisibility(View.VISIBLE);
                        tvLabel.setVisibility(View.VISIBLE);
                        lyLocation.setVisibility(View.VISIBLE);
                        etLocation.clearFocus();

                        int totalLocation = 0;
                        // USA is the default when no driver is active. Otherwise the country
                        // follows the driver's rule set.
                        String countryCode = Core.CountryCode.USA.getValue();
                        if (activeDriver != null) {
                            countryCode = Core.CountryCode.getCountryCodeByRuleSetId(activeDriver.getRuleSet()).getValue();
                        }
                        totalLocation = GeoLocationBL.CountGeoLocationsByCountryCode(countryCode);

                        // Free typing is allowed only when no stored geolocations exist for that
                        // country. Otherwise the location must come from the search picker.
                        etLocation.setEnabled(totalLocation == 0);



                        ivSearchLocation.setVisibility(View.VISIBLE);
                    } else {
                        etLocation.setVisibility(View.GONE);
                        tvLabel.setVisibility(View.GONE);
                        lyLocation.setVisibility(View.GONE);
                    }

                    ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            etLocation.clearFocus();
                            AlertDialogsUtils.ShowLoadingDialog(PrincipalActivity.this, getString(R.string.text_loading_geolocations), true);
                            Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, activeDriver, PrincipalActivity.this, PrincipalActivity.this);
                        }
                    });

                    EditText etOdometer = messageDialogView.findViewById(R.id.etOdometer);
                    EditText etOdometerConfirmation = messageDialogView.findViewById(R.id.etOdometerConfirmation);
                    VehicleProfile vehicleProfileUpdated;

                    // Obtiene el ultimo valor leido del odometro
                    Double tractorMileage = Utils.GetLastReadOdometer();

                    Double valueToShow;

                    // A positive reading has the profile's mile offset added. For example, 120,000
                    // read with an offset of 350 shows 120,350. Without a reading, the profile's
                    // visual mile is used.
                    if (tractorMileage > 0){
                        vehicleProfileUpdated = MySingleton.getInstance().getVehicleProfile();
                        tractorMileage += vehicleProfileUpdated.getOffsetVehicleMile();
                        valueToShow = tractorMileage;
                    } else {
                        valueToShow = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
                    }

                    // Codigo de unidad 2: kilometros
                    if (activeDriver != null && activeDriver.getDistanceUnitCode() == 2) {
                        valueToShow = Utils.ConvertMilesToKm(valueToShow);
                    }

                    setEditTextFilter(etOdometer);
                    setEditTextFilter(etOdometerConfirmation);

                    // Odometer fields are prefilled only while the ECM is connected. Otherwise the
                    // driver must type both values.
                    if (isECMConnected()) {
                        etOdometer.setText(valueToShow.toString());
                    } else {
                        etOdometer.setText("");
                    }

                    if (isECMConnected()) {
                        etOdometerConfirmation.setText(valueToShow.toString());
                    } else {
                        etOdometerConfirmation.setText("");
                    }

                    TextView visualOdometer = messageDialogView.findViewById(R.id.textView2);
                    TextView visualOdometerConfirmation = messageDialogView.findViewById(R.id.textView3);

                    // Codigo de unidad 1: millas
                    String unit;
                    // Unit code 1 labels miles, and every other code labels kilometers.
                    if (activeDriver.getDistanceUnitCode() == 1) {
                        unit = getString(R.string.miles);
                    } else {
                        unit = getString(R.string.kilometers);
                    }

                    visualOdometer.setText(getString(R.string.visual_odometer, unit));
                    visualOdometerConfirmation.setText(getString(R.string.visual_odometer_confirmation, unit));

                    // If the new duty already carries vehicle miles, the odometer entry rows are
                    // hidden entirely.
                    if (newDuty != null && newDuty.getVehicleMiles() > 0) {
                        llDashOdometer.setVisibility(View.GONE);
                        llDashOdometerConfirmation.setVisibility(View.GONE);
                        etOdometer.setVisibility(View.GONE);
                        visualOdometer.setVisibility(View.GONE);
                        etOdometerConfirmation.setVisibility(View.GONE);
                        visualOdometerConfirmation.setVisibility(View.GONE);
                    }

                    // Initialize the alert dialog using a builder class
                    alertDialogOdometer = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(messageDialogView)
                            .setTitle(getString(R.string.enter_missing_information))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();

                    // The dialog is shown when location input is needed, or the odometer was not
                    // prefilled for lack of an ECM and must be typed. Otherwise the prefilled
                    // odometer values are handled straight away.
                    if (etLocation.getVisibility() == View.VISIBLE || etOdometer.getText().length() == 0) {
                        if (alertDialogOdometer.getWindow() != null) {
                            WindowInsetsHelper.configureDialogWindow(alertDialogOdometer.getWindow());
                        }
                        alertDialogOdometer.show();
                    } else {
                        // no posicionamiento / no location
                        handlePositiveCase(etOdometer, etOdometerConfirmation, llDashOdometer);
                    }

                    // getButton returns null until the dialog has been shown, so this listener is
                    // attached only on the path that called show(); on the direct
                    // handlePositiveCase path nothing is wired.
                    postiveButton = alertDialogOdometer.getButton(AlertDialog.BUTTON_POSITIVE);

                    if (postiveButton != null) {
                        // OK starts disabled whenever the location field is empty.
                        postiveButton.setEnabled(etLocation.getText().toString().length() > 0 ? true : false);

                        // Replacing the button's listener after show() bypasses the dialog's
                        // automatic dismiss, so OK leaves the dialog open unless
                        // handlePositiveCase closes it.
                        postiveButton.setOnClickListener(new View.OnClickListener() {

                            @SuppressLint("StringFormatMatches")
                            @Override
                            public void onClick(View view) {
                                handlePositiveCase(etOdometer, etOdometerConfirmation, llDashOdometer);
                            }
                        });
                    }
                }
            });

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowLocationOdometer: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowLocationOdometer", ex);
        }
    }

    /**
     * Muestra mensajes de respuesta enviados desde el servidor
     */
    private void ShowMessageFromServer() {
        try {
            // Valida que no se encuentre en movimiento
            // ni que la configuracion sea de garmin, veosphere o DVIR
            if (!Utils.isVehicleInMotion(activeDriver, lastDuty) &&
                    !Utils.isVeosphereConfig() &&
                    !Utils.isGarminConfig()
                    && !Utils.isDVIRConfig()) {

                String jsonUpdateVersion = Utils.GetValue("UpdateAppData");

                if (jsonUpdateVersion != null && jsonUpdateVersion.length() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CheckAppVersionResponse>() {
                    }.getType();

                    // The saved update response supplies the code and message kept in the
                    // singleton below.
                    CheckAppVersionResponse updateAppData = gson.fromJson(jsonUpdateVersion, type);
                    if (updateAppData != null) {
                        MySingleton.getInstance().setCodeLogin(updateAppData.getCode());
                        MySingleton.getInstance().setMessageFromServer(updateAppData.getMessage());
                        int currentVersionVode = Utils.GetVersionCode();

                        if (updateAppData.getCode().equals(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode())) {
                            // A required-update notice is dropped once the installed version code
                            // meets the server's minimum.
                            if (updateAppData.getMinAppVersion() <= currentVersionVode) {
                                clearMessageFromServer();
                            }
                        }
                    }
                }

                // Code 0 or an empty message means there is nothing to show, so any leftovers are
                // cleared.
                if (MySingleton.getInstance().getMessageFromServer() != null &&
                        MySingleton.getInstance().getMessageFromServer().length() > 0 &&
                        MySingleton.getInstance().getCodeLogin() != 0) {

                    // Opcional
                    if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode())) {
                        AlertDialog.Builder alertVersionControl = Utils.buildVersionControlDialog(MySingleton.getInstance().getMessageFromServer(), this, getString(R.string.next), true);
                        showAlertDialog(alertVersionControl, versionAlertDialog);

                        // Se debe limpiar despues de mostrar el mensaje
                        clearMessageFromServer();
                    } else {
                        // A required update is not cleared here, so it reappears on every call
                        // until the version check above clears it.
                        if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode())) {
                            AlertDialog.Builder alertVersionControl = Utils.buildVersionControlDialog(MySingleton.getInstance().getMessageFromServer(), this, getString(R.string.next), false);
                            showAlertDialog(alertVersionControl, versionAlertDialog);

                        } else if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.FORCED_LOGOUT_UNAUTHORIZED.getCode())) {
                            // Forzar logout y volver a login cuando el servidor informa session terminada
                            ApolloLogger.getInstance().w("PrincipalActivity", "[FORCED_LOGOUT] Session terminated by server - Driver ID: " + activeDriver.getHosDriverId());
                            ApolloLogger.getInstance().w("PrincipalActivity", "[FORCED_LOGOUT] Server message: " + MySingleton.getInstance().getMessageFromServer());
                            ApolloLogger.getInstance().w("PrincipalActivity", "[FORCED_LOGOUT] Forcing logout and returning to login screen");
                            
                            // This logs the driver out with the server's message and returns to
                            // login. The message is cleared afterwards so the logout is not
                            // repeated.
                            TransferService.Logout(this, activeDriver.getHosDriverId(), "principal", MySingleton.getInstance().getMessageFromServer());
                            clearMessageFromServer();

                        } else if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode())) {
                            // Codes other than those handled here leave the stored message
                            // untouched.
                            Utils.ShowDialog(this, getString(R.string.alert), MySingleton.getInstance().getMessageFromServer());
                            clearMessageFromServer();
                        }
                    }
                } else {
                    clearMessageFromServer();
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowMessageFromServer: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowMessageFromServer", ex);
        }
    }

    private void ShowOffDutyTimeDeferred(final int deferredTimeInMins) {
        try {

            // The dialog is built on the UI thread because callers may run elsewhere. Exceptions
            // thrown inside run() are not caught by the surrounding try.
            PrincipalActivity.this.runOnUiThread(new Runnable() {
                public void run() {


                    ApolloLogger.getInstance().d("PrincipalActivity", "ShowOffDutyTimeDeferred deferredTimeInMins: " + deferredTimeInMins);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.custom_off_duty_time_deferred, null, false);
                    final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
                    final TextView tvHoursValue = (TextView) layout.findViewById(R.id.tvHoursValue);
                    final TextView tvHours = (TextView) layout.findViewById(R.id.tvHours);
                    final TextView tvError = (TextView) layout.findViewById(R.id.tvError);
                    tvError.setVisibility(View.INVISIBLE);
                    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    final Calendar calendar = Calendar.getInstance();
                    // The progress is set before the maximum is raised to 120, so the initial
                    // value is limited by whatever maximum the SeekBar has at this point.
                    seekBar.setProgress(deferredTimeInMins);
                    seekBar.setMax(120);

                    if ((double) deferredTimeInMins >= 60)
                        tvHours.setText(getString(R.string.hours));
                    else
                        tvHours.setText(getString(R.string.minutes));

                    // The minutes are shown as a clock-style duration in HH:mm. For example, 90
                    // minutes gives hours 1 and mins 30, which displays as "01:30", and 120 gives
                    // "02:00".
                    int hours = (int) (Double.valueOf(deferredTimeInMins) / 60);
                    int mins = 0;
                    if ((double) deferredTimeInMins < 60)
                        mins = deferredTimeInMins;
                    else
                        mins = ((int) (Double.valueOf(deferredTimeInMins) - (60 * hours)));
                    if (mins == 60)
                        mins = 0;


                    calendar.set(Calendar.HOUR_OF_DAY, hours);
                    calendar.set(Calendar.MINUTE, mins);

                    String time = sdf.format(calendar.getTime());
                    tvHoursValue.setText(time);

                    if (deferredTimeInMins == 0)
                        tvError.setVisibility(View.VISIBLE);

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            tvError.setVisibility(View.INVISIBLE);
                            if ((double) progress >= 60)
                                tvHours.setText(getString(R.string.hours));
                            else
                                tvHours.setText(getString(R.string.minutes));

                            // This is the same split as in the initial display, but minutes over
                            // an hour are taken as progress - 60. This matches hours * 60 only
                            // because the bar never goes past 120.
                            int hours = (int) (Double.valueOf(progress) / 60);
                            int mins = 0;
                            if ((double) progress < 60)
                                mins = progress;
                            else
                                mins = ((int) (Double.valueOf(progress) - (60)));
                            if (mins == 60)
                                mins = 0;

                            calendar.set(Calendar.HOUR_OF_DAY, hours);
                            calendar.set(Calendar.MINUTE, mins);

                            String time = sdf.format(calendar.getTime());
                            tvHoursValue.setText(time);

                            if (progress == 0)
                                tvError.setVisibility(View.VISIBLE);

                        }
                    });


                    // Any previous deferral dialog is closed so that only one stays open and the
                    // field always points to the visible one.
                    if (alertDialogDeferral != null && alertDialogDeferral.isShowing())
                        alertDialogDeferral.dismiss();

                    // The dialog cannot be dismissed with Back, so the driver must pick OK or
                    // Cancel, which keeps the checkbox state consistent.
                    alertDialogDeferral = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(layout)
                            .setTitle(getString(R.string.enter_deferred_time_information))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();

                    if (alertDialogDeferral.getWindow() != null)
                        WindowInsetsHelper.configureDialogWindow(alertDialogDeferral.getWindow());

                    alertDialogDeferral.show();

                    // Buttons exist only after show(). -2 and -1 are the negative and positive
                    // button constants. Replacing their click listeners removes the automatic
                    // dismiss, so each handler closes the dialog itself.
                    Button btnCancel = alertDialogDeferral.getButton(-2);
                    btnCancel.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // Cancelling restores the checkbox to unchecked, enabled and default
                            // label, and hides both deferral info views.
                            cbDeferral.setChecked(false);
                            cbDeferral.setEnabled(true);
                            CloseDeferralView();
                            if (viewDeferralInfo != null && viewDeferralInfo.isShown())
                                viewDeferralInfo.setVisibility(View.GONE);
                            if (viewTimeDeferredCollapse != null && viewTimeDeferredCollapse.isShown())
                                viewTimeDeferredCollapse.setVisibility(View.GONE);
                            if (alertDialogDeferral != null)
                                alertDialogDeferral.dismiss();

                            cbDeferral.setText(R.string.deferral);
                        }
                    });

                    Button btnOK = alertDialogDeferral.getButton(-1);
                    btnOK.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // A value of zero minutes is treated as deferral day 1. The checkbox
                            // is locked checked with the day-1 label, and both deferral views are
                            // shown instead of confirming a time.
                            if (seekBar.getProgress() == 0) {
                                cbDeferral.setChecked(true);
                                cbDeferral.setEnabled(false);
                                cbDeferral.setText(R.string.deferral_day_1);
                                tvError.setVisibility(View.VISIBLE);
                                if (viewDeferralInfo != null && !viewDeferralInfo.isShown())
                                    viewDeferralInfo.setVisibility(View.VISIBLE);
                                if (viewTimeDeferredCollapse != null && !viewTimeDeferredCollapse.isShown())
                                    viewTimeDeferredCollapse.setVisibility(View.VISIBLE);
                                if (alertDialogDeferral != null)
                                    alertDialogDeferral.dismiss();
                            } else {

                                // Passes the raw minutes, the HH:mm text, the hours/minutes unit
                                // label and the day-1 remark, all read at the moment OK is
                                // pressed.
                                ConfirmDeferralTime(seekBar.getProgress(), tvHoursValue.getText().toString(), tvHours.getText().toString(), getString(R.string.text_remark_deferral_day, "1"));

                            }

                        }
                    });
                }
            });

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowOffDutyTimeDeferred: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowOffDutyTimeDeferred", e);
        }
    }

    private void ShowOptionsForInbox() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.activity_inbox, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout)
                    .setCancelable(true);

            final AlertDialog alertDialog1 = builder.create();

            if (alertDialog1.getWindow() != null) {

                // A transparent window background lets the inflated layout's own background and
                // shape show.
                alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                WindowInsetsHelper.configureDialogWindow(alertDialog1.getWindow());
            }

            alertDialog1.show();

            LinearLayout carrierItem = (LinearLayout) layout.findViewById(R.id.item_container_carrier);
            LinearLayout shipmentItem = (LinearLayout) layout.findViewById(R.id.item_container_shipment);
            LinearLayout driverItem = (LinearLayout) layout.findViewById(R.id.item_container_driver);
            LinearLayout assetsItem = (LinearLayout) layout.findViewById(R.id.item_container_assets);

            carrierItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the carrier item opens a screen. The other items just close the dialog.
                    Intent carrierEditIntent = new Intent(PrincipalActivity.this, CarrierEditListActivity.class);
                    startActivity(carrierEditIntent);
                    alertDialog1.dismiss();
                }
            });

            shipmentItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog1.dismiss();
                }
            });

            driverItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog1.dismiss();
                }
            });

            assetsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog1.dismiss();
                }
            });

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowOptionsForInbox: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowOptionsForInbox", e);
        }
    }

    private void ShowPermissionView(final String title, final String message) {
        try {
            PrincipalActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.view_alert_dialog, null, false);
                    TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
                    TextView tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
                    Button btnOK = (Button) layout.findViewById(R.id.btnAgree);
                    ImageView ivClose = (ImageView) layout.findViewById(R.id.ivClose);
                    tvTitle.setText(title);
                    tvMessage.setText(message);

                    btnOK.setOnClickListener(new View.OnClickListener() {


                        @RequiresApi(api = Build.VERSION_CODES.Q)
                        @Override
                        public void onClick(View v) {
                            // Both buttons record the background-location key so the prompt is
                            // marked as handled. ACCESS_BACKGROUND_LOCATION exists only from API
                            // 29, hence the annotation.
                            Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();

                            PermissionController.GotoAppSettings(PrincipalActivity.this);
                        }
                    });

                    ivClose.setOnClickListener(new View.OnClickListener() {


                        @RequiresApi(api = Build.VERSION_CODES.Q)
                        @Override
                        public void onClick(View v) {
                            // Closing the dialog falls back to the regular permission request
                            // instead of opening the app settings.
                            askPermissions();
                            Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();
                        }
                    });

                    alertDialog = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(layout)
                            .setCancelable(false)
                            .create();

                    if (alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                    }
                    alertDialog.show();

                    // The soft input mode is applied after show(), once the window is attached.
                    if (alertDialog.getWindow() != null)
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowEditView: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowEditView", e);
        }
    }

    /**
     * Returns false when no on-duty or driving event with a header exists today, when duty started
     * more than 10 h after midnight, or when no deferral time is available. Otherwise it returns
     * true, after possibly offering the deferral dialog. activeDriverAcum must be set before this
     * is called.
     */
    private boolean ShowTheDeferralViewOrShowTheDayOfDeferral() {
        // This is cached in a static field on first use and reused for the rest of the process. It
        // is not recalculated when the calendar day changes.
        if (startOfDayInCurrentTimeZoneInSecs == 0)
            startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000;

        List<Event> events = EventBL.getEventsCollectedFromTime(startOfDayInCurrentTimeZoneInSecs, System.currentTimeMillis() / 1000, MySingleton.getInstance().getDriverID());


        long timestampStartOnDuty = -1;// it will have the timestamp of the first start duty assuming is on the same day as "day"
        ApolloLogger.getInstance().w("PrincipalActivity", "Notice 1 We are in Day 1 of the deferral");
        for (Event e : events) {
            if (e.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON.getShortName()) ||
                    e.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {

                List<Header> headerData = MySQLClass.getInstance(getApplicationContext()).getHeaderForEvent(e);
                if (headerData == null || headerData.size() > 1)
                    ApolloLogger.getInstance().w("PrincipalActivity", "headerData is either null or has more than 1 element .. which is very strange");

                // without a header, keep looking at the following events
                if (headerData != null) {
                    // The loop stops at the first on-duty or driving event that has a header. Its
                    // header timestamp becomes the start of duty.
                    timestampStartOnDuty = headerData.get(0).getTimestamp();
                    break;
                }
            }

        }


        // no on-duty or driving event with a header found today
        if (timestampStartOnDuty == -1)
            return false;


        boolean returnValueToReturn = false;

        if ((timestampStartOnDuty - startOfDayInCurrentTimeZoneInSecs) > (10 * 3600))//more than 10 hrs it will return false
            return false;

        if (!isTimeAvailableForDeferral())
            return false;

        // A start strictly between 8 h and 10 h after midnight is day 2 of the deferral. A start
        // exactly at 8 h matches neither this branch nor the next one and falls through to the
        // reset check.
        if ((timestampStartOnDuty - startOfDayInCurrentTimeZoneInSecs) > (8 * 3600)) {
            returnValueToReturn = true;

            // The dialog is offered only when no deferred off-duty time has been recorded yet.
            if (activeDriverAcum.getOffDutyTimeDeferred() == 0) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                //inflate the custom layout/view
                View layout = inflater.inflate(R.layout.custom_off_duty_time_deferred, null, false);
                // Minutes offered for the deferral are the day's duty seconds plus the seconds
                // left until the next midnight, minus 14 hours, converted to minutes. For example,
                // 5 h of duty (18000) with 10 h left in the day (36000) gives (54000 - 50400) / 60
                // = 60 minutes. Only the upper bound is clamped below; a sum under 14 h yields a
                // negative value.
                long minutesToOfferToDay2Deferral = (getTotalDutySecsOfTheDay() + ((startOfDayInCurrentTimeZoneInSecs + (3600 * 24)) - (System.currentTimeMillis() / 1000)) - (3600 * 14)) / 60;
                if (minutesToOfferToDay2Deferral > (2 * 60))//treat values, so the maximum to return for day 2 is 2 hrs
                    minutesToOfferToDay2Deferral = 2 * 60;


                ShowOffDutyTimeDeferred((int) minutesToOfferToDay2Deferral);//Show the deferral view for Day 2, you can defer up to 2 hrs total
            }
            return returnValueToReturn;
        }

        if ((timestampStartOnDuty - startOfDayInCurrentTimeZoneInSecs) < (8 * 3600)) {
            if (activeDriverAcum.getOffDutyTimeDeferred() == 0) {
                long totalDuty = getTotalDutySecsOfTheDay();

                long minutesToOfferToDay2Deferral = (totalDuty + ((startOfDayInCurrentTimeZoneInSecs + (3600 * 24)) - (System.currentTimeMillis() / 1000)) - (3600 * 14)) / 60;
                if (minutesToOfferToDay2Deferral > (2 * 60))//treat values, so the maximum to return for day 1 is 2 hrs
                    minutesToOfferToDay2Deferral = 2 * 60;
                ShowOffDutyTimeDeferred((int) minutesToOfferToDay2Deferral);//Show the deferral view for Day 1, you can defer up to 2 hrs total
            }
            return true;
        }


        // A probe OFF event at the current time lets the exemption be computed as if the shift
        // ended now.
        Event d = new Event();
        d.setTimestamp(System.currentTimeMillis() / 1000);
        d.setHosHeaderId(0);
        d.setNewDriverStatus("OFF");
        double amountExemption = EventBL.GetAmountExemption(lastDuty, d, activeDriver);

        double maxToCheckFor = CurrentStatusManager.GetOnDutyShift(activeDriverAcum, lastDuty, MySingleton.getInstance().getActiveDriver().getRuleSet(), activeDriver, amountExemption);
        // This is the number of seconds from now until the next local midnight.
        double nextDayFor = ((startOfDayInCurrentTimeZoneInSecs + (3600 * 24)) - (System.currentTimeMillis() / 1000));
        double diff = maxToCheckFor + nextDayFor;

        // reset the deferral when on-duty shift plus the rest of the day stays under 14 hrs
        if (diff < (14 * 3600)) {
            activeDriverAcum.setDeferralDay(0);
            activeDriverAcum.setOffDutyTimeDeferred(0);
            activeDriverAcum.setDeferralTimestamp(0);
            // The reset is saved locally and also queued for transfer.
            DriverAcumBL.UpdateDriverAcum(activeDriverAcum,"PrincipalActivity 2");
            DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
            ApolloLogger.getInstance().d("PrincipalActivity", "Transfer activeDriverAcum 2 activeDriverAcum: " + new Gson().toJson(activeDriverAcum));
        }

        return true;
    }

    private void ShowViewSwitchDrivers() {
        try {
            PrincipalActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    List<Driver> drivers = DriverBL.GetDrivers();
                    List<Driver> driversOrdered = new ArrayList<>();

                    activeDriver = MySingleton.getInstance().getActiveDriver();
                    coDriver = MySingleton.getInstance().getCoDriver();

                    if (activeDriver != null) {
                        for (int i = 0; i < drivers.size(); i++) {
                            if (drivers.get(i).getActive() == 1)
                                if (drivers.get(i).getHosDriverId() == activeDriver.getHosDriverId()) {
                                    // The active driver is placed first only if its record is
                                    // flagged active. It is removed from the source list, and the
                                    // loop breaks right away so the shifted indexes are never
                                    // read.
                                    driversOrdered.add(0, drivers.get(i));
                                    drivers.remove(i);
                                    break;
                                }
                        }
                    }

                    if (coDriver != null) {
                        for (int i = 0; i < drivers.size(); i++) {
                            if (drivers.get(i).getHosDriverId() == coDriver.getHosDriverId()) {
                                // Inserting at index 1 requires the active driver to already be at
                                // index 0. This loop also reads activeDriver without a null check,
                                // so it relies on the active driver being present.
                                driversOrdered.add(1, drivers.get(i));
                                continue;
                            }
                            if (drivers.get(i).getHosDriverId() != activeDriver.getHosDriverId())
                                driversOrdered.add(drivers.get(i));
                        }
                    }

                    if (drivers != null)
                        if (drivers.size() < 5) {
                            // placeholder entry with id -1 while fewer than 5 drivers exist
                            Driver d = new Driver();
                            d.setHosDriverId(-1);
                            driversOrdered.add(d);
                        }

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    //inflate the custom layout/view
                    View layout = inflater.inflate(R.layout.view_alert_dialog_driver, null, false);
                    RecyclerView rvDrivers = (RecyclerView) layout.findViewById(R.id.rvDriverList);

                    DriverAdapter adapter = new DriverAdapter(driversOrdered);
                    adapter.setListener(PrincipalActivity.this);
                    // Drivers are laid out three per row, including the placeholder entry.
                    GridLayoutManager manager = new GridLayoutManager(PrincipalActivity.this, 3);

                    rvDrivers.setLayoutManager(manager);
                    rvDrivers.setAdapter(adapter);

                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();

                    alertDialog = new AlertDialog.Builder(PrincipalActivity.this)
                            .setView(layout)
                            .setTitle(getString(R.string.text_list_drivers))
                            .setCancelable(true)
                            .create();

                    if (alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                    }

                    alertDialog.show();

                    if (alertDialog.getWindow() != null)
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShowViewSwitchDrivers: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShowViewSwitchDrivers", e);
        }
    }

    private void StartUIHandler() {
        try {
            ApolloLogger.getInstance().d("PrincipalActivity", "In StartUIHandler");
            // Pending updates on the old handler are removed before it is replaced, so two
            // UpdateUI loops never run at once.
            if (handler != null)
                handler.removeCallbacks(UpdateUI);
            handler = HandlerCompat.createMainHandler();

            // The first refresh runs after refreshTime (60000 ms), not immediately.
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception e) {

        }
    }

    private void StopUIHandler() {
        try {

            ApolloLogger.getInstance().d("PrincipalActivity", "In StopUIHandler");
            if (handler != null)
                handler.removeCallbacks(UpdateUI);


            // Clearing the handler makes the next StartUIHandler create a fresh one.
            handler = null;

        } catch (Exception e) {

        }
    }

    /**
     * Clears the selected state on all seven duty status buttons.
     */
    private void UnSelectAllButton() {
        try {
            btnOff.setSelected(false);
            btnPS.setSelected(false);
            btnSB.setSelected(false);
            btnD.setSelected(false);
            btnOn.setSelected(false);
            btnPU.setSelected(false);
            btnYM.setSelected(false);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.UnSelectAllButton: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "UnSelectAllButton", e);
        }
    }


    /**
     * Recomputes the limits, the next violation, the status timer and the charts for the active
     * driver, then pushes the same values into the shared widget status.
     */
    private void UpdateRemainingTimes() {
        try {
            // All work runs on the UI thread because it reads and writes views. The surrounding
            // try only covers posting the Runnable, so exceptions thrown inside run() are not
            // caught or logged there.
            runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {

                    if (activeDriver == null) {
                        onLogout();
                        return;
                    }

                    deferralDayCheck();
                    // Epoch seconds, the same unit as event and violation timestamps, which are
                    // compared and subtracted directly.
                    long now = System.currentTimeMillis() / 1000;

                    checkBluetoothAndECMConnectionIcons();
                    checkCheckEngineIcon();
                    checkOperatingMode();

                    // lastDuty is loaded only while the field is null; otherwise the cached event
                    // is reused on every refresh.
                    if (lastDuty == null)
                        lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());

                    DriverAcum driverAcumTemp = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());

                    ApolloLogger.getInstance().d(getClass().getName(), "driverAcumTemp: " + new Gson().toJson(driverAcumTemp));

                    int ruleset = activeDriver.getRuleSet();

                    //region Amount Exemption

                    Event evFake = new Event();
                    // An OFF event stamped now with header 0 closes the open interval after
                    // lastDuty, so the exemption amount is measured up to this moment.
                    evFake.setTimestamp(System.currentTimeMillis() / 1000);
                    evFake.setHosHeaderId(0);
                    evFake.setNewDriverStatus("OFF");

                    double amountExemption = EventBL.GetAmountExemption(lastDuty, evFake, activeDriver);

                    //endregion

                    boolean useAdverseCondition = EventManagerUtil.useAdverseCondition(activeDriver.getRuleSet());

                    //region Setting Max Interval time (Base for charts)
                    int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(ruleset, activeDriver.getJurisdictionCode());
                    // The shift limits use the adverse extension only when the ruleset allows it
                    // and the driver's flag is 1 or more. Short haul counts only when the flag
                    // equals 1.
                    int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleset, activeDriver.getJurisdictionCode(), useAdverseCondition && activeDriver.getAdverseConditions() >= 1, activeDriver.getShortHaulEnabled() == 1);
                    int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleset, activeDriver.getJurisdictionCode(), useAdverseCondition && activeDriver.getAdverseConditions() >= 1);
                    //endregion

                    String remainingToViolation = "";
                    String statusCounterValue = "";
                    boolean cbDeferralCheckValue = false;

                    if (driverAcumTemp != null && lastDuty != null) {
                        String dutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                        resetShift = false;

                        //region Setting Max Interval time (Base for charts)
                        int drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleset, activeDriver.getJurisdictionCode(), driverAcumTemp.getDeferralDay(), (activeDriver.getAdverseConditions() >= 1));
                        int onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleset, activeDriver.getJurisdictionCode(), activeDriver.getAdverseConditions() >= 1);

                        // Under normal conditions the adverse condition extension is not applied.
                        if (checkAdverseConditionStatus(ruleset, dutyStatus).equals("NORMAL_COND")) {
                            drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleset, activeDriver.getJurisdictionCode(), false);
                            onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleset, activeDriver.getJurisdictionCode(), false, activeDriver.getShortHaulEnabled() == 1);
                            drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleset, activeDriver.getJurisdictionCode(), driverAcumTemp.getDeferralDay(), false);
                            onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleset, activeDriver.getJurisdictionCode(), false);
                        }
                        //endregion

                        ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleset, activeDriver, lastDuty);

                        if (violationManager != null) {
                            Violation violation = violationManager.getNextViolation(activeDriver, lastDuty, driverAcumTemp, ruleset, drivingShiftHoursAmount, onDutyShiftHoursAmount, onDutyCycleHoursAmount, drivingDailyHoursAmount, onDutyDailyHoursAmount, amountExemption);

                            // Only a violation still in the future gets text. A missing one, or
                            // one at or before now, leaves the label empty.
                            if (violation != null && violation.getViolationTimestamp() > now) {

                                // Under 86400 seconds (24 h) only hours and minutes are shown;
                                // longer spans add days. For example, 3 h 5 m ahead shows as hours
                                // and minutes, while 26 h ahead shows as 1 d 2 h 0 m.
                                if (Math.abs(violation.getViolationTimestamp() - now) < 86400) //less than 24hours
                                    remainingToViolation = Utils.FormatDateToString(violation.getViolationTimestamp(), now, "h ", "m") + System.lineSeparator() + violation.getViolation();
                                else
                                    remainingToViolation = Utils.FormatDateWithDaysToString(violation.getViolationTimestamp(), now, "d", "h", "m") + System.lineSeparator() + violation.getViolation();

                                // A code of -1 gets the "reset in" prefix instead of the
                                // possible-violation prefix.
                                if (violation.getViolationCode() == -1) {
                                    remainingToViolation = getResources().getString(R.string.reset_in) + " " + remainingToViolation;
                                } else if (violation.getViolationCode() == Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_10.getCode() || violation.getViolationCode() == Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30.getCode()) {
                                    remainingToViolation = getString(R.string.text_not_go_driving) + " " + remainingToViolation;
                                } else {
                                    remainingToViolation = getResources().getString(R.string.possible_violation_in) + " " + remainingToViolation;
                                }
                            }
                        }


                        // The counter is blanked once the last duty change is over 30 days old
                        // (720 h, 2,592,000 s).
                        long seconds = (now - lastDuty.getTimestamp());
                        double hours = (double) seconds / 3600.0;
                        if (hours > 30 * 24)
                            statusCounterValue = "";
                        else
                            statusCounterValue = Utils.FormatSecondToString(seconds);

                        // For Canadian rulesets the box is checked when a deferral day is recorded
                        // or when it is already checked, so it stays checked across refreshes. It
                        // is cleared when the accumulator or lastDuty is missing.
                        if (Utils.isCanada(ruleset) && (driverAcumTemp.getDeferralDay() != 0 || cbDeferral.isChecked())) {
                            cbDeferralCheckValue = true;
                        } else {
                            cbDeferralCheckValue = false;
                        }
                    }

                    //region Init Chart and Charts params
                    double driving = CurrentStatusManager.GetDrivingShift(driverAcumTemp, lastDuty, ruleset, activeDriver, amountExemption);

                    ApolloLogger.getInstance().d(getClass().getName(), "UpdateRemainingItems 1:  drivingShift: " + driving + " drivingShiftHoursAmount: " + drivingShiftHoursAmount + " hoursSinceBreak: " + 0.0 + " onDutyShift: " + 0.0 + " onDutyCycle: " + 0.0 + " amountExemption: " + amountExemption);
                    // hoursSinceBreak is computed only for Mexico. Every branch below assigns
                    // onDutyShift and onDutyCycle, so the limit check and the log have values.
                    double onDutyShift, onDutyCycle, hoursSinceBreak = 0;

                    // This uses the activeDriverAcum field, not the driverAcumTemp loaded in this
                    // refresh.
                    if (activeDriverAcum != null && activeDriverAcum.getDeferralDay() > 0) {
                        updateTimesOfDeferral(activeDriverAcum.getOffDutyTimeDeferred());
                    }

                    // Mexico shows daily driving and hours since break, and hides the cycle chart.
                    // Alberta and oilfield Canada hide the cycle chart and report cycle 0 to the
                    // widget. Every other ruleset shows all three charts.
                    if (Utils.isMexico(ruleset)) {
                        chartWeekOnDuty.setVisibility(View.GONE);

                        hoursSinceBreak = CurrentStatusManager.GetHoursSinceBreak(activeDriver, driverAcumTemp, lastDuty, amountExemption);

                        InitGraph(chartDriving, driving, drivingShiftHoursAmount, getString(R.string.daily) + " " + getString(R.string.driven), false);
                        // For Mexico the second chart is scaled to a fixed maximum of 5 hours.
                        InitGraph(chartOnDuty, hoursSinceBreak, 5, getString(R.string.driven), false);

                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(driving);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(hoursSinceBreak);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);


                        // With shift and cycle set to 0, the exceed check below depends only on
                        // driving, given non-negative limits.
                        onDutyCycle = onDutyShift = 0;
                    } else if (Utils.isAlberta(ruleset)) {//for alberta cycle charts removed
                        chartWeekOnDuty.setVisibility(View.GONE);

                        InitGraph(chartDriving, driving, drivingShiftHoursAmount, drivingLabel, false);
                        onDutyShift = CurrentStatusManager.GetOnDutyShift(driverAcumTemp, lastDuty, ruleset, activeDriver, amountExemption);
                        InitGraph(chartOnDuty, onDutyShift, onDutyShiftHoursAmount, onDutyLabel, false);

                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(driving);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);


                        onDutyCycle = 0;
                    } else if (Utils.isOilfieldCanada(ruleset)) {
                        chartWeekOnDuty.setVisibility(View.GONE);
                        InitGraph(chartDriving, driving, drivingShiftHoursAmount, drivingLabel, false);
                        onDutyShift = CurrentStatusManager.GetOnDutyShift(driverAcumTemp, lastDuty, ruleset, activeDriver, amountExemption);
                        InitGraph(chartOnDuty, onDutyShift, onDutyShiftHoursAmount, onDutyLabel, false);

                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(driving);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);

                        onDutyCycle = 0;
                        hoursSinceBreak = 0;
                    } else {//for other rulesets cycle charts stays
                        chartWeekOnDuty.setVisibility(View.VISIBLE);

                        boolean enableShortHaulFlag = false;
                        // Only Alaska with adverse conditions passes the flag to the driving and
                        // on-duty charts.
                        if (Utils.isAlaska(ruleset) && activeDriver.getAdverseConditions() >= 1) {
                            enableShortHaulFlag = true;
                        }

                        InitGraph(chartDriving, driving, drivingShiftHoursAmount, drivingLabel, enableShortHaulFlag);
                        onDutyShift = CurrentStatusManager.GetOnDutyShift(driverAcumTemp, lastDuty, ruleset, activeDriver, amountExemption);
                        InitGraph(chartOnDuty, onDutyShift, onDutyShiftHoursAmount, onDutyLabel, enableShortHaulFlag);
                        onDutyCycle = CurrentStatusManager.GetOnDutyCycle(driverAcumTemp, lastDuty, ruleset, activeDriver, amountExemption);
                        InitWeeklyGraph(onDutyCycle, onDutyCycleHoursAmount, onCycleLabel, false);

                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(driving);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(onDutyCycle);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(onDutyCycleHoursAmount);

                    }

                    ApolloLogger.getInstance().d(getClass().getName(), "UpdateRemainingItems 2: onDutyShift2:  drivingShift: " + driving + " drivingShiftHoursAmount: " + drivingShiftHoursAmount + " hoursSinceBreak: " + hoursSinceBreak + " onDutyShift: " + onDutyShift + " onDutyCycle: " + onDutyCycle + " amountExemption: " + amountExemption);
                    //endregion

                    //region Setting values in Widget and Labels
                    tvUntilHOSViolation.setTextColor(Color.parseColor("#757575"));
                    if (tvUntilHOSViolation != null) {
                        tvUntilHOSViolation.setText(remainingToViolation);
                        MySingleton.getInstance().getWidgetStatus().setNextViolation(remainingToViolation);
                    }
                    if (tvStatusCounter != null) {
                        tvStatusCounter.setText(statusCounterValue);
                        MySingleton.getInstance().getWidgetStatus().setTimeStatus(statusCounterValue);
                        MySingleton.getInstance().getWidgetStatus().setUserName(activeDriver.getHosUserName());
                    }
                    if (cbDeferral != null) {
                        cbDeferral.setChecked(cbDeferralCheckValue);
                    }
                    // Exceeding any limit replaces the violation text set above, both on screen
                    // and in the widget.
                    if (driving > drivingShiftHoursAmount || onDutyShift > onDutyShiftHoursAmount || onDutyCycle > onDutyCycleHoursAmount) {
                        tvUntilHOSViolation.setText(getString(R.string.text_exceed_time_amount));
                        MySingleton.getInstance().getWidgetStatus().setNextViolation(getString(R.string.text_exceed_time_amount));
                    }
                    AppWidget.updateTexts(MyApplication.GetAppContext());
                    //endregion

                    activeButton();
                    updatePUButtonWidget();
                    refreshInbox();
                    checkConfirmationDeferral(lastDuty.getNewDriverStatus());
                    if (Utils.isNewDesignConfig()) {
                        updateProgressBar(MySingleton.getInstance().getWidgetStatus());
                    }
                    LoadCounterValues();
                    updateShortHaulExemption();

                    // An integer result of 1 or more counts as being under exemption.
                    if (Utils.getDriverExemption(activeDriver) >= 1) {
                        ResetAllWhenDriverIsUnderExemption();
                    } else {
                        RestoreAllWhenDriverIsNotUnderExemption();
                    }

                    // This runs again after the exemption reset or restore, so it sees the state
                    // those calls leave.
                    checkConfirmationDeferral(lastDuty.getNewDriverStatus());
                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.UpdateRemainingTimes: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "UpdateRemainingTimes", e);
        }
    }

    /**
     * Logs out the driver and the co-driver independently: each one whose ruleset is Canadian is
     * logged out when the flavor does not allow Canada. Exceptions are ignored.
     */
    private void VerifyCanadaPermission() {
        try {
            if (Utils.isRuleSetCanada()) {

                if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
                    if (!Utils.isFlavorAllowToUseCanada()) {
                        TransferService.Logout(PrincipalActivity.this, activeDriver.getHosDriverId(), "principal", "Driver " + getString(R.string.text_account_locked_canada));
                    }
                }

                if (coDriver != null && Utils.isCanada(coDriver.getRuleSet())) {
                    if (!Utils.isFlavorAllowToUseCanada()) {
                        TransferService.Logout(PrincipalActivity.this, coDriver.getHosDriverId(), "principal", "Co-Driver " + getString(R.string.text_account_locked_canada));
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Offers a change to YM only when the current status is not already YM.
     */
    private void YMClickStatusChange() {
        try {
            if (!EventBL.GetNewDutyStatus(lastDuty).equals("YM")) {


                // Any open status dialog is dismissed first, so only one is on screen and the
                // field refers to it.
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status, "YM"))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The status is checked again on OK because it can change
                                        // while the dialog is open.
                                        if (!EventBL.GetNewDutyStatus(lastDuty).equals("YM")) {
                                            newDuty = buildNewEvent("YM", EventType.ALLOWED_CONDITIONS.ordinal(), 2);
                                            // The annotations dialog opens only when buildNewEvent
                                            // returned an event, with annotationCheck set to 1
                                            // first.
                                            if (newDuty != null) {
                                                annotationCheck = 1;
                                                showAnnotationsDialog();
                                            }
                                        }
                                    }
                                }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.YMClickStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "YMClickStatusChange", e);
        }
    }

    private void activeButton() {
        try {
            // Every button is enabled first and then switched off case by case below. A case that
            // sets nothing leaves its button enabled.
            this.EnableAllButton();

            if (activeDriver != null) {
                Event lastDrivingEvent = EventBL.GetBefore(activeDriver.getHosDriverId(), System.currentTimeMillis() / 1000);
                // A driving event counts as automatic only when EventBL says so and its
                // clientData1 is 1. Such an event disables the D button with or without a
                // co-driver.
                boolean isEventDrivingAutomatic = lastDrivingEvent != null && EventBL.isEventDrivingAutomatic(lastDrivingEvent) && lastDrivingEvent.getClientData1() == 1;

                if (coDriver != null) {
                    // Habilita el evento de conduccion solo si CoDriver no se encuentra en YM, D o PU, ni NOME activo
                    String status = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());

                    boolean isYM = "YM".equals(status);
                    boolean isDriving = "D".equals(status);
                    boolean isPU = "PU".equals(status);
                    // D is disabled while the co-driver is in YM, D or PU, or on the NOME asset.
                    // This keeps two drivers from driving at once.
                    if (isYM || isDriving || isPU
                            || MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME)
                            || isEventDrivingAutomatic) {
                        btnD.setEnabled(false);
                    } else {
                        btnD.setEnabled(true);
                    }
                } else if (MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME) || isEventDrivingAutomatic) {
                    // Si un Driver esta logueado sin CoDriver, con NOME o con un evento de conduccion automatico
                    btnD.setEnabled(false);
                }
            }

            // Si hay dos drivers logueados, habilitar boton "PS"
            if (drivers != null) {
                // PS needs exactly two logged-in drivers on a non-NOME asset. If drivers is null,
                // PS keeps the state EnableAllButton gave it.
                if (drivers.size() == 2 && !MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME))
                    btnPS.setEnabled(true);
                else
                    btnPS.setEnabled(false);
            }

            // Si un driver esta logueado, habilitar "SB"
            if (MySingleton.getInstance().getVehicleProfile() != null && !MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME))
                btnSB.setEnabled(true);
            else
                btnSB.setEnabled(false);

            // Habilita y deshabilita el botón (Yard Move)
            boolean isEnabled = EventManagerUtil.activateYardMoveButton(activeDriver, coDriver);
            btnYM.setEnabled(isEnabled);

            // Refresh active state based on last persistent status
            if (Utils.isCanada(activeDriver.getRuleSet()) && lastDuty != null
                    && "YM".equals(lastDuty.getNewDriverStatus())
                    && !isEnabled) {
                if (!ConnectionManager.getInstance().isDeviceConnected())
                    DisableAllButton();

                btnYM.setEnabled(true);
            }

            // Habilita y deshabilita el botón (Personal Use)
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            // PU is evaluated only when both the accumulator and lastDuty exist. Otherwise PU
            // keeps the state EnableAllButton gave it.
            if (driverAcum != null) {
                if (lastDuty != null) {
                    boolean isPUEnabled;
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        isPUEnabled = EventManagerCanada.ActivatePersonalUse(activeDriver, coDriver, driverAcum, lastDuty);
                    } else {
                        // Outside Canada, PU depends only on the driver's personalUse flag being
                        // non-zero.
                        isPUEnabled = activeDriver.getPersonalUse() != 0;
                    }

                    btnPU.setEnabled(isPUEnabled);

                    // Refresh active state based on last persistent status
                    if (Utils.isCanada(activeDriver.getRuleSet()) && lastDuty != null
                            && "PU".equals(lastDuty.getNewDriverStatus())
                            && !isPUEnabled) {
                        // Same rule as YM above. When disconnected, only PU and OFF remain
                        // enabled, so a persisted PU status can still be ended by going off duty.
                        if (!ConnectionManager.getInstance().isDeviceConnected())
                            DisableAllButton();

                        btnPU.setEnabled(true);
                        btnOff.setEnabled(true);
                    }
                }
            }

            // Selection and colors are reset after all enable states are decided, and updateStatus
            // runs last on that final state.
            this.UnSelectAllButton();
            this.resetTextButtonColors();
            this.updateStatus();

        } catch (Exception ex) {
            // Any exception ends the refresh early. Buttons keep whatever state they had reached
            // at that point.
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.activeButton: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "activeButton", ex);
        }
    }

    /**
     * Method to add deferral day one
     *
     * @param mobileId, deviceId and HosUserId
     * @return event
     */
    private Event addDeferralDay1Event(String mobileId, int HosUserId) {
        ApolloLogger.getInstance().d("PrincipalActivity", "Inside addDeferralDay1Event");

        // Object declarations
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        Event evt = new Event();

        String StrNewDeviceId = mobileId;
        String remark = "";

        evt.setMobileId(StrNewDeviceId);
        evt.setRemark(remark);
        evt.setHosClientId(HosUserId);

        if (activeDriver != null)
            evt.setHosDriverId(activeDriver.getHosDriverId());

        // Timestamps are epoch seconds, e.g. 1700000000123 ms becomes 1700000000.
        long ts = System.currentTimeMillis() / 1000;

        evt.setTimestamp(ts);
        // 0 marks "no co-driver", as it does for the rule set and jurisdiction below.
        evt.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());

        EventBL.SetVehicleProfileInfo(evt, true);
        EventBL.SetLocationInfo(evt, StrNewDeviceId, gpsLocation, "");

        if (vehicleProfile != null) {
            evt.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            evt.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
        }

        // gpsLocation is dereferenced without a check.
        evt.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        evt.setVehicleMiles(Utils.GetLastOdometerByTime());
        evt.setElapsedEngineHours(Utils.GetElapsedEngineHours());
        evt.setType(Core.HeaderType.EVENT.ordinal());
        evt.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
        evt.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
        evt.setOldDriverStatus("");
        evt.setNewDriverStatus("DEF");
        evt.setVerifiedTime(0);
        evt.setClientData0(0);
        evt.setClientData1(0);

        evt.setEventStatus(EventStatus.ACTIVE.ordinal());
        evt.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        evt.setEventType(EventType.DEFERRAL.getCode());
        evt.setEventCode(EventTypeInfo.DEFERRAL_DAY_1.getEventCode());
        evt.setDrivenMiles(0);
        evt.setOffDutyTimeDeferred(activeDriverAcum.getOffDutyTimeDeferred());

        // The check value is computed from the event as filled so far. Exemption, indicators and
        // sequence id are set after it.
        evt.setDataCheckValue(Utils.CalculateDataCheckValue(evt, activeDriver));
        if (activeDriver != null) evt.setExemption(Utils.getDriverExemption(activeDriver));
        // DDS
        EventBL.CheckDiagnosticForEvent(evt, activeDriver, coDriver);

        evt.setDiagnosticIndicator(EventBL.IsDiagnostic(StrNewDeviceId, evt.getHosDriverId()) ? 1 : 0);
        evt.setMalFunctionIndicator(EventBL.IsMalFunction(StrNewDeviceId) ? 1 : 0);
        // The sequence id is taken last, once the event is fully built. The event is only returned
        // here, not saved.
        evt.setEventSequenceId(EventBL.GetEventSequenceId(StrNewDeviceId));
        ApolloLogger.getInstance().d("PrincipalActivity", "Outside addDeferralDay1Event with event: " + new Gson().toJson(evt));

        return evt;
    }

    /**
     * Method to add deferral day two
     *
     * @param mobileId, deviceId and HosUserId
     * @return event
     */
    private Event addDeferralDay2Event(String mobileId, int HosUserId) {
        ApolloLogger.getInstance().d("PrincipalActivity", "Inside addDeferralDay2Event");

        // Object declarations
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        Event evt = new Event();

        String StrNewDeviceId = mobileId;
        String remark = "";

        evt.setMobileId(StrNewDeviceId);
        evt.setRemark(remark);
        evt.setHosClientId(HosUserId);

        if (activeDriver != null)
            evt.setHosDriverId(activeDriver.getHosDriverId());

        long ts = System.currentTimeMillis() / 1000;

        evt.setTimestamp(ts);
        evt.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());

        EventBL.SetVehicleProfileInfo(evt, true);
        EventBL.SetLocationInfo(evt, StrNewDeviceId, gpsLocation, "");

        if (vehicleProfile != null) {
            evt.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            evt.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
        }

        evt.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        evt.setVehicleMiles(Utils.GetLastOdometerByTime());
        evt.setElapsedEngineHours(Utils.GetElapsedEngineHours());
        evt.setType(Core.HeaderType.EVENT.ordinal());
        evt.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
        evt.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
        evt.setOldDriverStatus("");
        evt.setNewDriverStatus("DEF");
        evt.setVerifiedTime(0);
        evt.setClientData0(0);
        evt.setClientData1(0);

        evt.setEventStatus(EventStatus.ACTIVE.ordinal());
        evt.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        evt.setEventType(EventType.DEFERRAL.getCode());
        evt.setEventCode(EventTypeInfo.DEFERRAL_DAY_2.getEventCode());
        evt.setDrivenMiles(0);
        evt.setOffDutyTimeDeferred(activeDriverAcum.getOffDutyTimeDeferred());

        evt.setDataCheckValue(Utils.CalculateDataCheckValue(evt, activeDriver));
        if (activeDriver != null) evt.setExemption(Utils.getDriverExemption(activeDriver));
        // DDS
        EventBL.CheckDiagnosticForEvent(evt, activeDriver, coDriver);

        evt.setDiagnosticIndicator(EventBL.IsDiagnostic(StrNewDeviceId, evt.getHosDriverId()) ? 1 : 0);
        evt.setMalFunctionIndicator(EventBL.IsMalFunction(StrNewDeviceId) ? 1 : 0);
        evt.setEventSequenceId(EventBL.GetEventSequenceId(StrNewDeviceId));
        ApolloLogger.getInstance().d("PrincipalActivity", "Outside addDeferralDay2Event with event: " + new Gson().toJson(evt));

        return evt;
    }

    /**
     * Animates the bottom margin of ibInspection from one dp value to another.
     */
    private void animateIbInspectionBottomMargin(int fromDp, int toDp) {
        // dp are converted to pixels and truncated by the int cast. For example, 16 dp at density
        // 2.0 gives 32 px.
        final int startMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fromDp, ibInspection.getResources().getDisplayMetrics());
        final int endMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toDp, ibInspection.getResources().getDisplayMetrics());
        ValueAnimator animator = ValueAnimator.ofInt(startMargin, endMargin);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            // The layout params must be MarginLayoutParams, or this cast throws on every frame.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.ibInspection.getLayoutParams();
            layoutParams.bottomMargin = animatedValue;
            this.ibInspection.setLayoutParams(layoutParams);
        });
        animator.start();
    }

    private void askForSystemOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            // Open settings screen to grant permission
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 123);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean askPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            String[] permissions = PermissionController.getPermissions();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // On API 34 and up, a missing BLUETOOTH_CONNECT shows a non-cancelable dialog that
                // leads to app settings. Location checks are skipped until it is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setCancelable(false)
                            .setMessage(getString(R.string.text_information_bluetooth))
                            .setTitle("Bluetooth Permission Required")
                            .setIcon(R.drawable.bluetooth_ok)
                            .setPositiveButton("AGREE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                                        PermissionController.GotoAppSettings(PrincipalActivity.this);
                                }
                            });

                    Dialog dialog = dialogBuilder.create();
                    if (dialog.getWindow() != null) {
                        WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                    }
                    dialog.show();

                    return true;
                }
            }

            // The location explanation is shown only when a value is stored under the
            // background-location key and a permission is still missing.
            if (!Utils.GetValue(Manifest.permission.ACCESS_BACKGROUND_LOCATION).equals("")) {
                if (PermissionController.needPermission(this, permissions)) {
                    String text = getString(R.string.text_information_location);
                    //If is DVIR mode, then the device need the server location.
                    if (Utils.isDVIRConfig()) {
                        text = getString(R.string.text_information_location_dvir);
                    }

                    ShowPermissionView(getString(R.string.text_title_information_location), text);

                    return true;
                }
            }

            return PermissionController.askPermissions(this);
        } else {
            return PermissionController.askPermissions(this);
        }
    }

    /**
     * Funcion para construir un nuevo evento de cambio de estado
     */
    private Event buildNewEvent(String yardMove, int eventType, int eventCode) {
        try {
            Event evt = new Event();
            // Needs lastDuty. Any exception, including a missing lastDuty or home base, makes this
            // return null, so callers must check for null.
            evt.setOldDriverStatus(lastDuty.getNewDriverStatus());
            // clientData0 carries the previous event's clientData1, so the change keeps what the
            // earlier status was flagged as.
            evt.setClientData0(lastDuty.getClientData1());
            evt.setNewDriverStatus(yardMove);

            // PS is not stored as its own status. It becomes ON with clientData1 = 2 and a
            // passenger-seat remark.
            if ("PS".equals(yardMove)) {
                evt.setClientData1(2);
                evt.setNewDriverStatus("ON");
                evt.setRemark(getString(R.string.text_passenger_seat_remark));
            } else {
                evt.setClientData1(0);
            }

            evt.setEventType(eventType);
            evt.setEventCode(eventCode);
            evt.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
            evt.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
            evt.setHOSHomeBaseId(activeDriver == null ? 0 : activeDriver.getHomeBase().getHomeBaseId());

            return evt;
        } catch (Exception ex) {
            return null;
        }
    }

    private void certifyAndLogout() {
        //check if the driver has uncertified days before logout
        if (hasDaysToCertify()) {
            int uncertifiedDaysCount = EventBL.getDatesForCertifying(activeDriverAcum, activeDriver).size();
            ApolloLogger.getInstance().i(
                "PrincipalActivity",
                "[LOGOUT_CERTIFICATION] Driver has " + uncertifiedDaysCount + " uncertified day(s) - showing certification prompt"
            );
            ApolloLogger.getInstance().i(
                "PrincipalActivity",
                "[LOGOUT_CERTIFICATION] Driver can choose: 'Certify Records' or 'Logout Anyway'"
            );
            showCertificationAlert();
        } else {
            ApolloLogger.getInstance().i(
                "PrincipalActivity",
                "[LOGOUT_CERTIFICATION] No uncertified days - proceeding to logout"
            );
            executeLogout();
        }
    }

    /**
     * Syncs the adverse-conditions toggle with the rule set. Returns ENABLE_ADV_COND,
     * DISABLE_ADV_COND or NORMAL_COND, or an empty string when the manager reports something else.
     */
    private String checkAdverseConditionStatus(int ruleSetCode, String status) {
        AdverseConditionsManager adverseConditionsManager = AdverseConditionFactory.MakeAdverseConditionsManager(ruleSetCode, activeDriver, lastDuty);

        if (adverseConditionsManager != null) {
            String adverseConditionStatus = adverseConditionsManager.getAdverseConditionStatus(ruleSetCode, activeDriverAcum,
                    activeDriver.getJurisdictionCode(), lastDuty);

            switch (adverseConditionStatus) {
                case "ENABLE_ADV_COND":
                    if (!adverseConditionsButton.isEnabled()) {
                        // The toggle is enabled only for D or ON. In any other status a checked
                        // toggle is unchecked, and the result is reported as NORMAL_COND.
                        if (status.equals("D") || status.equals("ON")) {
                            adverseConditionsButton.setEnabled(true);
                        } else if (adverseConditionsButton.isChecked()) {
                            adverseConditionsButton.setChecked(false);
                            return "NORMAL_COND";
                        }
                    }
                    return "ENABLE_ADV_COND";
                case "DISABLE_ADV_COND":
                    if (adverseConditionsButton.isEnabled())
                        adverseConditionsButton.setEnabled(false);

                    // A driver whose adverse conditions match this rule set's code sees the toggle
                    // checked, even though it is disabled.
                    if (activeDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(ruleSetCode) && !adverseConditionsButton.isChecked())
                        adverseConditionsButton.setChecked(true);

                    // The flag is written to lastDuty only when it is missing. That avoids
                    // updating and re-queuing the same event for transfer on every call.
                    if (adverseConditionsButton.isChecked() && !EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ruleSetCode, lastDuty.getAdverseConditions())) {
                        // Enable the adverse condition of this rule set on the last duty event and sync it
                        lastDuty.setAdverseConditions(EventManagerUtil.enableAdverseCondition(ruleSetCode, lastDuty.getAdverseConditions()));
                        EventBL.UpdateEvent(lastDuty);
                        EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                    return "DISABLE_ADV_COND";
                case "NORMAL_COND":
                    if (adverseConditionsButton.isEnabled())
                        adverseConditionsButton.setEnabled(false);

                    if (adverseConditionsButton.isChecked())
                        adverseConditionsButton.setChecked(false);

                    return "NORMAL_COND";
            }
        } else {
            // Without a manager for this rule set, the toggle is cleared and disabled, and the
            // result is DISABLE_ADV_COND.
            if (adverseConditionsButton.isEnabled())
                adverseConditionsButton.setEnabled(false);

            if (adverseConditionsButton.isChecked())
                adverseConditionsButton.setChecked(false);

            return "DISABLE_ADV_COND";
        }
        return "";
    }

    private void checkAndPrompt(String nomeEvent) {
        refreshInbox();
        // refreshInbox runs first so carrierEditsCount is current when it is read here.
        if (carrierEditsCount > 0) {
            drivingEventAssignmentPrompt(nomeEvent);
        } else if (retryAttempts < 5) {
            retryAttempts += 1;
            // Runs on the main thread after 10 seconds. After five empty checks the prompt is
            // shown anyway, so the driver waits at most about 50 seconds for carrier edits to
            // arrive.
            new Handler(Looper.getMainLooper()).postDelayed(() -> checkAndPrompt(nomeEvent), 10000);
        } else {
            drivingEventAssignmentPrompt(nomeEvent);
        }
    }

    private void checkBluetoothAndECMConnectionIcons() {
        // Widget status is mirrored only when the app was opened from a home-screen widget, i.e.
        // the widget id is valid.
        boolean fromMobileWidget = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID;

        // The Bluetooth icon is updated only while the item is visible. The ECM icon is updated
        // regardless.
        if (menuBluetoothItem != null && menuBluetoothItem.isVisible()) {
            if (ConnectionManager.getInstance().isDeviceConnected()) {
                menuBluetoothItem.setIcon(bluetooth_connected_green);

                if (fromMobileWidget)
                    MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(true);
            } else {
                menuBluetoothItem.setIcon(bluetooth_disabled_red);

                if (fromMobileWidget)
                    MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(false);
            }
        }

        if (menuECMItem != null) {
            if (ECMDataManager.getInstance().isECMConnected()) {
                menuECMItem.setIcon(ecm_enabled_green);

                if (fromMobileWidget)
                    MySingleton.getInstance().getWidgetStatus().setActiveECM(true);
            } else {
                menuECMItem.setIcon(ecm_disabled_red);

                if (fromMobileWidget)
                    MySingleton.getInstance().getWidgetStatus().setActiveECM(false);
            }
        }
    }

    private void checkCheckEngineIcon() {
        if (menuCheckEngine != null) {
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

            // The check-engine item shows only with Bluetooth config, an active driver, and a
            // client with DTC codes set to 1. It also needs a last DTC report with at least one
            // code.
            if (!Utils.isBluetoothConfig() || activeDriver == null ||
                    hosClient == null || hosClient.getDtcCodes() != 1) {
                menuCheckEngine.setVisible(false);
            } else {
                DTCReport dtcReport = MySingleton.getInstance().getLastDTCReport();
                if (dtcReport == null || dtcReport.getCodes().size() == 0) {
                    menuCheckEngine.setVisible(false);
                } else {
                    menuCheckEngine.setVisible(true);
                }
            }
        }
    }

    /**
     * Resets a non-zero operating mode on the ELD, the active driver and the co-driver once a
     * fixed cutoff has passed, then colours the diagnostic and malfunction labels. The locals
     * below shadow the fields of the same name, so the fields are neither read nor changed here.
     */
    private void checkOperatingMode() {
        ELD eld = MySingleton.getInstance().getEld();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();

        // Any one of the three sources with a non-zero mode is enough to enter the cutoff check.
        if ((eld != null && eld.getOperatingMode() != 0) || (activeDriver != null && activeDriver.getEldOperatingMode() != 0) || (coDriver !=null && coDriver.getEldOperatingMode() != 0)) {
            // The cutoff instant is built in the active driver's time zone, so the switch happens
            // at the same local wall-clock hour for that driver.
            TimeZone tz = TimeZone
                    .getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone());
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(tz);
            cal.set(Calendar.YEAR, 2019);
            cal.set(Calendar.MONTH, Calendar.DECEMBER);
            cal.set(Calendar.DAY_OF_MONTH, 16);
            cal.set(Calendar.HOUR_OF_DAY, 1);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Before the cutoff nothing changes. From the cutoff on, every non-zero mode is set to
            // 0 and saved, so later runs skip this block.
            if (System.currentTimeMillis() >= cal.getTimeInMillis()) {
                MySingleton.getInstance().getEld().setOperatingMode(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
                tvDiagnostic.setVisibility(View.VISIBLE);
                tvMalFunction.setVisibility(View.VISIBLE);

                if(activeDriver != null && activeDriver.getEldOperatingMode() != 0) {
                    MySingleton.getInstance().getActiveDriver().setEldOperatingMode(0);
                    DriverBL.UpdateDriver(MySingleton.getInstance().getActiveDriver());
                }

                if(coDriver != null && coDriver.getEldOperatingMode() != 0) {
                    MySingleton.getInstance().getCoDriver().setEldOperatingMode(0);
                    DriverBL.UpdateDriver(MySingleton.getInstance().getCoDriver());
                }
            }
        }

        // This runs after the reset above, so an ELD switched to mode 0 on this call gets its
        // label colours in the same call.
        if (MySingleton.getInstance().getEld() != null) {
            if (MySingleton.getInstance().getEld().getOperatingMode() == 0) {
                // With no active driver, 0 is passed as the driver id.
                boolean isDiag = EventBL.IsDiagnostic(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId() : 0);
                int grayColor = Color.rgb(210, 209, 209);
                // -65536 is the colour int for opaque red. A label turns red when its condition
                // holds and stays light gray otherwise.
                int redColor = -65536;
                if (isDiag) {
                    grayColor = redColor;
                }
                if (tvDiagnostic != null) tvDiagnostic.setTextColor(grayColor);
                int malFcolor = Color.rgb(210, 209, 209);
                if (!EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId()).isEmpty()) {
                    malFcolor = redColor;
                }
                if (tvMalFunction != null) tvMalFunction.setTextColor(malFcolor);
            }
        }
    }

    /**
     * Returns null when there is no accumulator or no deferral day is set. Otherwise it builds a
     * deferral-cleared event and zeroes the deferral fields in memory. Nothing is saved here.
     */
    private Event clearDeferralEvent(String mobileId, int hosClientId) {
        ApolloLogger.getInstance().d("PrincipalActivity", "Inside clearDeferralEvent");
        if (activeDriverAcum == null || activeDriverAcum.getDeferralDay() == 0) {
            ApolloLogger.getInstance().d("PrincipalActivity", "Outside clearDeferralEvent with no event as it is already clear");
            return null;
        }
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        Event event = new Event();
        event.setMobileId(mobileId);
        event.setRemark("");
        event.setHosClientId(hosClientId);
        if (activeDriver != null)
            event.setHosDriverId(activeDriver.getHosDriverId());
        // Milliseconds are divided down to whole seconds, e.g. 1700000000123 becomes 1700000000.
        event.setTimestamp(System.currentTimeMillis() / 1000L);

        // 0 stands for no co-driver. The rule set and jurisdiction below use the same convention
        // for a missing active driver.
        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
        EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
        EventBL.SetLocationInfo(event, mobileId, gpsLocation, "");
        if (vehicleProfile != null) {
            event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
        }

        event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        event.setVehicleMiles(Utils.GetLastOdometerByTime());
        event.setElapsedEngineHours(Utils.GetElapsedEngineHours());

        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
        event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());

        event.setOldDriverStatus("");
        event.setNewDriverStatus("DEF");
        event.setVerifiedTime(0L);
        event.setClientData0(0);
        event.setClientData1(0);

        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        event.setEventType(EventType.DEFERRAL.getCode());
        event.setEventCode(EventTypeInfo.DEFERRAL_NONE.getEventCode());

        event.setDrivenMiles(0.0);
        event.setOffDutyTimeDeferred(activeDriverAcum.getOffDutyTimeDeferred());

        // The check value is computed here, before the exemption, the indicators and the sequence
        // id are set. Moving this line changes which field values it sees.
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));

        if (activeDriver != null) {
            event.setExemption(Utils.getDriverExemption(activeDriver));
        }

        // This runs first, so the diagnostic indicator read next reflects the state after this
        // check.
        EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver);
        event.setDiagnosticIndicator(EventBL.IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);

        event.setMalFunctionIndicator(EventBL.IsMalFunction(mobileId) ? 1 : 0);
        event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

        // The deferral is cleared on the driver's accumulators once the event is built
        activeDriverAcum.setDeferralDay(0);
        activeDriverAcum.setOffDutyTimeDeferred(0);
        activeDriverAcum.setDeferralTimestamp(0L);

        ApolloLogger.getInstance().d("PrincipalActivity", "Outside clearDeferralEvent with event: " + new Gson().toJson(event));

        return event;
    }

    /**
     * deferralDayCheck must run before the status call. If either throws, the error is logged and
     * swallowed, and a throw from the first skips the status call.
     */
    private void checkConfirmationDeferral(String newStatus) {
        try {
            deferralDayCheck();
            CallByNewStatus(newStatus);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.checkConfirmationDeferral: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "checkConfirmationDeferral", e);
        }
    }

    private void checkFirmwareUpgrade(String newDriverStatus) {
        ApolloLogger.getInstance().d("PrincipalActivity", "checkFirmwareUpgrade");
        if (BluetoothConnectionManager.getInstance().isDeviceUpgradeable() && BluetoothConnectionManager
                .getInstance().isDeviceConnected()) {
            // newDriverStatus must be non-null. The upgrade is offered only when the new status is
            // OFF or SB.
            if (newDriverStatus.equals("OFF") || newDriverStatus.equals("SB")) {
                final ECMLinkUpgrade upgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
                if (upgrade != null && upgrade.getUpgradeAvailable() == 1) {
                    // Declines are counted. With counts 0, 1 or 2 the dialog is shown, and at 3 or
                    // more the upgrade screen opens without asking.
                    if (upgrade.getNumberTries() > 2) {
                        startActivity(new Intent(this, FirmwareUpgradeActivity.class));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Not cancelable, so the dialog can only close through one of the two
                        // buttons and every decline is counted.
                        builder.setCancelable(false)
                                .setTitle(getString(R.string.ecm_upgrade_available))
                                .setMessage(getString(R.string.want_upgrade_firmware))
                                .setNegativeButton(getString(R.string.not_ready), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Logs the count after this decline, before the stored
                                        // value is incremented.
                                        ApolloLogger.getInstance().d("PrincipalActivity", "Firmware upgrade denied. Try no: " + (upgrade.getNumberTries()+1));
                                        dialog.dismiss();
                                        // Only a decline increments and saves the counter.
                                        // Accepting leaves it unchanged.
                                        upgrade.setNumberTries(upgrade.getNumberTries()+1);
                                        ECMLinkUpgradeBL.UpdateECMLinkUpgrade(upgrade);
                                    }
                                })
                                .setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ApolloLogger.getInstance().d("PrincipalActivity", "Firmware upgrade accepted. Try no: " + upgrade.getNumberTries() + ". Transitioning to FirmwareUpgradeActivity");
                                        dialog.dismiss();
                                        startActivity(new Intent(PrincipalActivity.this, FirmwareUpgradeActivity.class));
                                    }
                                });
                        Dialog dialog = builder.create();
                        if (dialog.getWindow() != null) {
                            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                        }
                        dialog.show();
                    }
                }
            }
        }
    }

    private void checkForMissingDataAlert() {
        // Missing data alert is shown only when a mandatory engine element is missing
        if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
            boolean isSpeedECMConnected = ECMDataManager.getInstance().isSpeedECMConnected();
            boolean isECMConnected = ECMDataManager.getInstance().isECMConnected();
            boolean isOdoECMConnected = ECMDataManager.getInstance().isOdoECMConnected();
            boolean isEHECMConnected = ECMDataManager.getInstance().isEHECMConnected();
            // A single false flag among the four is enough to show the alert.
            boolean isElementMissing = (!isSpeedECMConnected || !isECMConnected || !isOdoECMConnected || !isEHECMConnected);

            if (isElementMissing) {
                Utils.showMandatoryMissingDataAlert(PrincipalActivity.this,
                        getString(R.string.MandatoryMissingDataAlertmessageWhenConnected));
                ApolloLogger.getInstance().d("PrincipalActivity", "showing mandatory missing data alert");
                missingAlertNotShown = false;
            }
            else {
                ApolloLogger.getInstance().d("PrincipalActivity", "Engine data ok");
            }
        } else {
            ApolloLogger.getInstance().d("PrincipalActivity", "Device not connected");
            Utils.showMandatoryMissingDataAlert(PrincipalActivity.this,
                    getString(R.string.MandatoryMissingDataAlertmessage));
            ApolloLogger.getInstance().d("PrincipalActivity", "showing mandatory missing data alert");
            missingAlertNotShown = false;
        }
    }

    /**
     * A failure is logged and not rethrown. Any reset that ran before it stays applied.
     */
    private void clearMessageFromServer() {
        try {
            MySingleton.getInstance().setMessageFromServer("");
            MySingleton.getInstance().setCodeLogin(0);
            Utils.SaveKey("UpdateAppData", "");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.clearMessageFromServer: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "clearMessageFromServer", e);
        }
    }

	/**
	 * Runs only under the Canadian ruleset. It keeps its state in static fields, so that state
	 * outlives the activity instance. It saves the accum at most once, near the end, and any
	 * exception skips that save.
	 */
	private void deferralDayCheck()
	{
		try {

			if(!Utils.isRuleSetCanada())
			{
				ApolloLogger.getInstance().d("PrincipalActivity", "Non CCMTA ruleset. Not applicable. Returning.");
				return;
			}

			if(startOfDayInCurrentTimeZoneInSecs == 0) {
				startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L;
			}

			activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());

			ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck. activeDriverAcum: " + new Gson().toJson(activeDriverAcum));

			//Check if deferral is over more than 48 hours
			boolean activeDriverAcumChanged = false;
			// 2*86400 = 172800 s, which is 48 hours since the deferral was stamped. Only deferral
			// days 1 and 2 pass true to CloseAndCancelDeferral.
			if(((System.currentTimeMillis()/1000L) - activeDriverAcum.getDeferralTimestamp()) > 2*86400L)
			{
				ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck. Resetting activeDriverAcum: " + new Gson().toJson(activeDriverAcum));

				if(activeDriverAcum.getDeferralDay() > 2)
				{
					CloseAndCancelDeferral(false);
				} else if(activeDriverAcum.getDeferralDay() > 0) {
					CloseAndCancelDeferral(true);
				} else {
					CloseAndCancelDeferral(false);
				}
				activeDriverAcumChanged = true;
			}

			// -1 means no deferral day was found, so the accum value is left as it is.
			int deferralDay = -1;

			//For detecting restart
			if(appRestarted) {

				// Cleared before the scan so the restart checks run once per process, not on every
				// call.
				appRestarted = false;

				ApolloLogger.getInstance().d("PrincipalActivity", "App restart detected. activeDriverAcum: " + new Gson().toJson(activeDriverAcum));

				long lBegin = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L;
				// Resets the stored start of day to today so the day-change block below does not
				// fire in the same call.
				startOfDayInCurrentTimeZoneInSecs = lBegin;
				long lEnd = System.currentTimeMillis() / 1000L;
				List<Event> todayEvents = EventBL.getEventsCollectedFromTime(lBegin, lEnd, MySingleton.getInstance().getDriverID());

				for(Event e: todayEvents)
				{
					//Checking for day 1
					if (e.getEventCode() == EventTypeInfo.DEFERRAL_DAY_1.getEventCode().intValue() && e.getEventType() == EventTypeInfo.DEFERRAL_DAY_1.getEventType()) {
						ApolloLogger.getInstance().d("PrincipalActivity", "Found that deferral has been already set earlier today");

						// Only overrides when the accum disagrees. If the accum already says day
						// 1, deferralDay stays -1 and the restore below can still run.
						if (activeDriverAcum != null && activeDriverAcum.getDeferralDay() != 1) {
							deferralDay = 1;
						}
						break;
					}
				}

				if(deferralDay == -1) {
					if (activeDriverAcum != null) {
						//After a restart, restore the deferral day from the driver accum while its timestamp is still within range
						if (activeDriverAcum.getDeferralDay() == 1 && ((activeDriverAcum.getDeferralTimestamp() - startOfDayInCurrentTimeZoneInSecs) < 24 * 3600L)) {
							cbDeferral.setChecked(true);
							cbDeferral.setEnabled(false);
							cbDeferral.setText(R.string.deferral_day_1);
							deferralDay = 1;
						} else if (activeDriverAcum.getDeferralDay() == 2 && ((activeDriverAcum.getDeferralTimestamp() - startOfDayInCurrentTimeZoneInSecs) < 2 * 24 * 3600L)) {
							cbDeferral.setChecked(true);
							cbDeferral.setEnabled(false);
							cbDeferral.setText(R.string.deferral_day_2);
							deferralDay = 2;
						}
					}
				}

				// Window for the previous day, from its start up to today's start.
				lBegin = startOfDayInCurrentTimeZoneInSecs - 24*3600L;
				lEnd = startOfDayInCurrentTimeZoneInSecs;
				List<Event> previousDayEvents = EventBL.getEventsCollectedFromTime(lBegin, lEnd, MySingleton.getInstance().getDriverID());

				// A day-2 event from yesterday overrides whatever day was found from today's
				// events or the accum.
				for(Event e: previousDayEvents) {
					//Checking for day 2
					if (e.getEventCode() == EventTypeInfo.DEFERRAL_DAY_2.getEventCode().intValue() && e.getEventType() == EventTypeInfo.DEFERRAL_DAY_2.getEventType()) {
						ApolloLogger.getInstance().d("PrincipalActivity", "Found that deferral has been already set on previous day");
						if (activeDriverAcum != null && activeDriverAcum.getDeferralDay() != 2) {
							deferralDay = 2;
						}
						break;
					}
				}

				//No events today or on the previous day: a deferral day still held in the driver accum must be reset
				if(previousDayEvents.isEmpty() && todayEvents.isEmpty())
				{
					if(activeDriverAcum != null && activeDriverAcum.getDeferralDay() > 0)
					{
						CloseAndCancelDeferral(true);
						activeDriverAcumChanged = true;
					}
					deferralDay = -1;
				}

				updateTimesOfDeferral(activeDriverAcum.getOffDutyTimeDeferred());
			}

			ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck Deferral day found: " + deferralDay);

			// Applied only when it differs from the accum. The deferral view opens only for a
			// positive day.
			if(deferralDay != -1 && deferralDay != activeDriverAcum.getDeferralDay()) {
				activeDriverAcum.setDeferralDay(deferralDay);

				if (activeDriverAcum.getDeferralDay() > 0) {
					ShowDeferralView();
				}

				activeDriverAcumChanged = true;
			}

			//Day change: a day 1 deferral moves on to day 2, otherwise the deferral is reset
			if(startOfDayInCurrentTimeZoneInSecs != Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L
					&& startOfDayInCurrentTimeZoneInSecs < Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L)
			{
				ApolloLogger.getInstance().d("PrincipalActivity", "! ! ! Day Change Detected ! ! !");

				// Storing the new start of day handles each day change once.
				startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000L;

				if(activeDriverAcum == null) {
					activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
				}

				// A day 1 still inside 48 hours moves to day 2. A day 0 inside that window is
				// cancelled. Anything else is reset.
				if(activeDriverAcum.getDeferralDay() < 2 && ((System.currentTimeMillis()/1000L) - activeDriverAcum.getDeferralTimestamp()) <= 2*86400L) {

					if (activeDriverAcum.getDeferralDay() == 1) {
						ApolloLogger.getInstance().d("PrincipalActivity", "Deferral Day found == 1. Setting to Day 2.");
						cbDeferral.setChecked(true);
						cbDeferral.setText(R.string.deferral_day_2);
						cbDeferral.setEnabled(false);
						activeDriverAcum.setDeferralDay(2);

						tvOffDutyTime.setText(R.string.text_off_duty_time);

						// Deferred time is in minutes; 90 becomes "01:30".
						int h = (activeDriverAcum.getOffDutyTimeDeferred()) / 60;
						int m = (activeDriverAcum.getOffDutyTimeDeferred()) % 60;
						String time = String.format("%02d:%02d", h, m);

						// Shown once until the flag is set again by a reset or by the check on
						// available time.
						if (deferralShowSecondDayNotice == true) {

							//Deferred time plus ten hours, in minutes
							int selectedTime = (activeDriverAcum.getOffDutyTimeDeferred() + 600);
							// With 90 deferred minutes, 690 becomes "11:30".
							h = selectedTime / 60;
							m = selectedTime % 60;
							String time1 = String.format("%02d:%02d", h, m);

							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(String.format(getString(R.string.offdutyconfimationalert), time1))
									.setMessage(String.format(getString(R.string.offdutyconfimationalertmsg), time1))
									.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();

							AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
							builder1.setTitle(getString(R.string.alert))
									.setMessage(String.format(getString(R.string.text_confirm_deferred_time), time, "Hours"))
									.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder1.create().show();

							deferralShowSecondDayNotice = false;

						}

						ShowDeferralView();

						// The day-2 event is queued for transfer only on this day change.
						Event event = addDeferralDay2Event(MySingleton.getInstance().getMobileId(), MySingleton.getInstance().getActiveDriver().getHosClientId());

						EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());

						ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck: case: activeDriverAcum.getDeferralDay() == 1 deferral day: " + activeDriverAcum.getDeferralDay()
								+ " deferred time: " + activeDriverAcum.getOffDutyTimeDeferred());
					} else {
						CloseAndCancelDeferral(true);
					}
				} else {

					ApolloLogger.getInstance().d("PrincipalActivity", "Deferral Day found >= 2. Resetting.");
					CloseAndCancelDeferral(true);

					ApolloLogger.getInstance().d("PrincipalActivity", "In deferralDayCheck: case: activeDriverAcum.getDeferralDay() >= 2 deferral day: " + activeDriverAcum.getDeferralDay()
							+ " deferred time: " + activeDriverAcum.getOffDutyTimeDeferred());

					deferralShowSecondDayNotice = true;
				}

				activeDriverAcumChanged = true;
			}

			// Day-2 times are refreshed on every call, not only when the accum changed.
			if (activeDriverAcum.getDeferralDay() == 2) {
				updateDay2DeferralTimes();
			}

			// Saves and queues the accum only when something above changed it.
			if(activeDriverAcumChanged)
			{
				DriverAcumBL.UpdateDriverAcum(activeDriverAcum, "PrincipalActivity 5");
				DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
				ApolloLogger.getInstance().d("PrincipalActivity", "Transfer activeDriverAcum 5 activeDriverAcum : "+ new Gson().toJson(activeDriverAcum)
						+ " deferralDayCheck: deferral day: " + activeDriverAcum.getDeferralDay()
						+ " deferred time: " + activeDriverAcum.getOffDutyTimeDeferred());
			}

			if(activeDriverAcum.getDeferralDay() == 0)
			{
				cbDeferral.setText(R.string.deferral);
				cbDeferral.setEnabled(true);
				cbDeferral.setChecked(false);
				// This runs after the save above, so the zero is stored only by a later save.
				activeDriverAcum.setOffDutyTimeDeferred(0);
				CloseDeferralView();
				CloseDeferralViewCollapse();
			}

			if(activeDriverAcum.getDeferralDay() == 0)
			{
				// Re-arms the second-day notice whenever no time is left to defer.
				if(isTimeAvailableForDeferral() == false) {
					cbDeferral.setEnabled(false);
					deferralShowSecondDayNotice = true;
				}

			}
		} catch (Exception ex) {
			// A null driver or accum also ends up here, logged and otherwise ignored.
			ApolloLogger.getInstance().e("PrincipalActivity", "Exception in deferralDayCheck", ex);
		}
	}




    private void drivingEventAssignmentPrompt(String dataModel) {
        ApolloLogger.getInstance().d("PrincipalActivity", "dataModel on receive -> "+dataModel);
        if (dataModel != null) {

            DrivingEventAssignment data;
            try{
                 data = new Gson().fromJson(dataModel, DrivingEventAssignment.class);
            } catch (JsonSyntaxException e) {
                ApolloLogger.getInstance().e("PrincipalActivity", "drivingEventAssignmentPrompt: JsonSyntaxException:", e);
                return;
            }
            if (data != null) {
                ApolloLogger.getInstance().d("PrincipalActivity", "data on receive -> " + data);
                // When no duplicate header id is present, 0 is used both for the local lookup and
                // for the server query.
                int eventId = 0;
                if (data.getDuplicateEventHeaderId() != null) {
                    eventId = data.getDuplicateEventHeaderId();
                }
                Event event = EventBL.GetEventByHosEventId(eventId);
                int originalEventHeaderId = 0;
                if (data.getEventId() != null) {
                    originalEventHeaderId = data.getEventId().intValue();
                }

                int driverId = 0;
                // For edits requested by the other driver, the co-driver's id is queried.
                // Otherwise the driver's id is used, and it stays 0 when absent.
                if (data.getSource() != null && data.getSource() == DrivingEventAssignments.DrivingEventSource.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) {
                    if (data.getCoDriverId() != null ) {
                        driverId = data.getCoDriverId();
                    }

                } else if (data.getDriverId() != null ) {
                    driverId = data.getDriverId();
                }

                int hosEventId = eventId;
                int hosDriverId = driverId;
                int reference= originalEventHeaderId;
                // A missing or zero event time stops here, before any server call or prompt.
                if(data.getEventTime() == null || data.getEventTime() == 0){
                    return;
                }

                long eventTime = data.getEventTime();

                new Thread(() -> {
                    ApolloLogger.getInstance().d("PrincipalActivity", "EventID: " + hosEventId + " Original EventId: " + reference);
                    // This runs on a worker thread because it calls the web service. It writes
                    // dataResponse, changeRequestedEvent, dutyStatus and eventSequenceId, which
                    // the UI lambda below then reads.
                    dataResponse=WebServiceControl.GetEventsForHOSDriver(hosDriverId, MySingleton.getInstance().getActiveDriver().getRuleSet(), 0L, hosEventId);
                    ApolloLogger.getInstance().d("PrincipalActivity", "DataResponse from GetEventsForHOSDriver: " + dataResponse);
                    if (dataResponse != null && dataResponse.getEvents() != null) {
                        for (Event event2 : dataResponse.getEvents()) {
                            // Only the first event that refers back to the original event, is a
                            // "D" status and has status INACTIVE_CHANGED_REQUESTED is used.
                            // dutyStatus and eventSequenceId are shown in the prompt text.
                            if (event2.getHosEventReferenceId() == reference && "D".equalsIgnoreCase(event2.getNewDriverStatus()) && event2.getEventStatus() == EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal()) {
                                changeRequestedEvent = event2;
                                break;
                            }
                        }
                    }

                    if (changeRequestedEvent != null) {
                        dutyStatus = changeRequestedEvent.getNewDriverStatus() != null ? changeRequestedEvent.getNewDriverStatus() : "";
                        eventSequenceId = changeRequestedEvent.getEventSequenceId() != 0 ? changeRequestedEvent.getEventSequenceId() : 0;
                    }
                    // Both prompts format the driver and co-driver ids, so nothing is shown unless
                    // both are present. The server lookup above still runs either way.
                    if(data.getDriverId() == null || data.getCoDriverId() == null) return;

                    // These are copies that the UI-thread lambda captures.
                    DrivingEventAssignment finalData = data;
                    Event finalEvent = event;
                    int finalReference = reference;

                    runOnUiThread(() -> {

                        // Each branch depends on three things together: the source ordinal, the
                        // ack flag, and the node message, compared ignoring case. Any other
                        // combination only logs.
                        if (finalData.getSource() != null && finalData.getSource() == DrivingEventAssignments.DrivingEventSource.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal() && !finalData.getAck()
                                && DrivingEventAssignments.DrivingEventAssignmentAck.INITIATED.getValue().equalsIgnoreCase(finalData.getMessage())) {

                            ApolloLogger.getInstance().d("PrincipalActivity",  "data on receive for coDriver-> " + finalData);

                            Utils.showAlertForReassignmentForCoDriver(PrincipalActivity.this,
                                    getString(R.string.drivingEventReAssignment),
                                    getString(R.string.drivingEventAssignmentToCoDriver, String.valueOf(finalData.getDriverId()), finalData.getDriverName(), String.valueOf(finalData.getCoDriverId()), finalData.getCoDriverName(), dutyStatus, getFormattedEventTime(eventTime, activeDriver.TimeZone()), String.valueOf(eventSequenceId))
                                    , String.valueOf(finalReference), finalData,false);

                            if(finalEvent  != null){
                                ApolloLogger.getInstance().d("PrincipalActivity", "Co-Driver Prompt: Sequence id Before: " + finalEvent.getEventSequenceId());
                                // A fresh sequence id is stored when the co-driver is prompted.
                                // newEventSequenceID keeps it so the EVENT_REASSIGNED branch only
                                // draws another when the event still carries this id.
                                finalEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                                EventBL.UpdateEvent(finalEvent);

                                ApolloLogger.getInstance().d("PrincipalActivity","Co-Driver Prompt: Sequence ID After: " + event.getEventSequenceId());
                                newEventSequenceID =finalEvent.getEventSequenceId();
                            }

                        } else if (finalData.getSource() != null && finalData.getSource() == DrivingEventAssignments.DrivingEventSource.EDITED_ENTERED_BY_DRIVER.ordinal() && finalData.getAck() && DrivingEventAssignments.DrivingEventAssignmentAck.ACCEPTED.getValue().equalsIgnoreCase(finalData.getMessage())) {
                            ApolloLogger.getInstance().d("PrincipalActivity",  "value for Driver-> " + finalData);

                            if(finalEvent != null){
                                ApolloLogger.getInstance().d("PrincipalActivity", "Driver Prompt: Sequence ID Before: " + finalEvent.getEventSequenceId());
                                finalEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                                EventBL.UpdateEvent(finalEvent);

                                ApolloLogger.getInstance().d("PrincipalActivity","Driver Prompt: Sequence ID after: " + event.getEventSequenceId());
                            }

                            Utils.showAlertForReassignmentForCoDriver(PrincipalActivity.this,
                                    getString(R.string.drivingEventReAssignment),
                                    getString(R.string.drivingEventAssignmentToDriver, String.valueOf(finalData.getCoDriverId()), finalData.getCoDriverName(), String.valueOf(finalData.getDriverId()), finalData.getDriverName(), dutyStatus, getFormattedEventTime(eventTime, activeDriver.TimeZone()), String.valueOf(eventSequenceId))
                                    , String.valueOf(finalReference), finalData,true);

                        } else if (finalData.getSource() != null  && finalData.getSource() == DrivingEventAssignments.DrivingEventSource.EDITED_ENTERED_BY_DRIVER.ordinal() && finalData.getAck() && DrivingEventAssignments.DrivingEventAssignmentAck.EVENT_REASSIGNED.getValue().equalsIgnoreCase(finalData.getMessage())) {

                            if(finalEvent != null){
                                finalEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                                finalEvent.setEventType(EventType.DUTY_STATUS.getCode());
                                // Draw a new sequence id only when the event still holds the one
                                // taken at prompt time. Otherwise the id already stored is kept.
                                if(newEventSequenceID == finalEvent.getEventSequenceId()) {
                                    finalEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                                }
                                finalEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                                // The local update comes before AddEventToTransfer, so the queued
                                // copy already carries the new status, type, sequence id and
                                // origin. The node is acknowledged last.
                                EventBL.UpdateEvent(finalEvent);
                                EventBL.AddEventToTransfer(finalEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
                                Utils.acknowledgeDriverNode(finalData,String.valueOf(finalReference),DrivingEventAssignments.DrivingEventAssignmentAck.ACKNOWLEDGED.getValue());
                                ApolloLogger.getInstance().d("PrincipalActivity","Final Stage: Sequence ID: " + event.getEventSequenceId());
                            }

                        } else if (finalData.getSource() != null && finalData.getSource() == DrivingEventAssignments.DrivingEventSource.EDITED_ENTERED_BY_DRIVER.ordinal() && finalData.getAck() && DrivingEventAssignments.DrivingEventAssignmentAck.DRIVER_REJECTED.getValue().equalsIgnoreCase(finalData.getMessage())) {

                            if(finalEvent != null){
                                // Unlike the reassigned branch, a rejection always takes a new
                                // sequence id and marks the event INACTIVE_CHANGED_REJECTED before
                                // queuing it.
                                finalEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                                finalEvent.setEventType(EventType.DUTY_STATUS.getCode());
                                finalEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                                finalEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                                EventBL.UpdateEvent(finalEvent);
                                EventBL.AddEventToTransfer(finalEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
                                Utils.acknowledgeDriverNode(finalData,String.valueOf(finalReference),DrivingEventAssignments.DrivingEventAssignmentAck.REJECTED.getValue());
                                ApolloLogger.getInstance().d("PrincipalActivity", "Final Stage Sequence ID: " + event.getEventSequenceId());
                            }

                        } else {
                            // Log a message if no matching criteria is found
                            ApolloLogger.getInstance().d("PrincipalActivity", "RTDB node message: " + finalData.getMessage());
                            ApolloLogger.getInstance().d("PrincipalActivity", "no value for driver-> " + finalData);
                        }
                    });

                }).start();
            }
        }
    }

    /**
     * Execute the logout process
     */
    private void executeLogout() {
        // An exemption of 1 or more shows a dialog that cannot be cancelled, so logout continues
        // only through OK. Both paths pass 1 to EndPointLogout.
        if (activeDriver.getExemption() >= 1) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setCancelable(false);
            adb.setMessage(getString(R.string.exemption_mode_title) + "\n" + getString(R.string.text_reason_exemption) + " " + activeDriver.getReasonExemption());

            adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    EndPointLogout(1);
                }
            });
            adb.setTitle(getString(R.string.exemption_mode_subject));

            AlertDialog dlg = adb.create();

            if (dlg.getWindow() != null) {
                WindowInsetsHelper.configureDialogWindow(dlg.getWindow());
            }

            dlg.show();
        } else {
            EndPointLogout(1);
        }
    }

    /**
     * Returns pending transfers plus pending reports, for example 3 transfers and 2 reports give
     * 5. On any exception it returns 0, and the logout runnable treats that the same as nothing
     * pending.
     */
    private int executeTransfer() {
        try {
            int driverId = activeDriver.getHosDriverId();

            transferAmount = TransferBL.GetTransfersFromTransfer(driverId).size();
            ApolloLogger.getInstance().e("PrincipalActivity", "Transfers amount: " + transferAmount);
            handleTransferService(transferAmount);

            List<ReportService> pendingReports = ReportBL.GetPendingReports();

            // A null or empty report list returns only the transfer count, and the report service
            // is not started.
            if (pendingReports == null) {
                ApolloLogger.getInstance().i("PrincipalActivity", "pendingReports is null");
                return transferAmount;
            } else if (pendingReports.isEmpty()) {
                ApolloLogger.getInstance().i("PrincipalActivity", "pendingReports is empty");
                return transferAmount;
            }

            // This runs before the report service is handed the count, so the reports are adjusted
            // first.
            setWifiOnlyToZeroIfSetToOneAndUpdateDVIRReport(pendingReports);

            handleReportTransferService(pendingReports.size());

            transferAmount = transferAmount + pendingReports.size();
            ApolloLogger.getInstance().i("PrincipalActivity", "remainng total transfers " + transferAmount);

            return transferAmount;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.executeTransfer:", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "executeTransfer", ex);
        }

        return 0;
    }

    private void fillJurisdictionView(View v) {
        try {
            ApolloLogger.getInstance().d("PrincipalActivity", "fillJurisdictionView");
            spinJurisdiction = v.findViewById(R.id.spinJurisdiction);

            ArrayList<KeyValue> coordinatesArray = new ArrayList<>();

            coordinatesArray.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue()));
            coordinatesArray.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), Core.JurisdictionCoordinates.CANADA_NORTH.getValue()));

            KeyValueSpinner jurisdictionSpinnerAdapter = new KeyValueSpinner(this, coordinatesArray);
            spinJurisdiction.setAdapter(jurisdictionSpinnerAdapter);

            // The selection is posted so it runs after the adapter is attached and the spinner is
            // laid out. An unknown jurisdiction code selects index 0, the first entry added.
            spinJurisdiction.post(new Runnable() {
                @Override
                public void run() {
                    // Here you can safely perform the operation with your spinner
                    try {
                        int index = ((KeyValueSpinner) spinJurisdiction.getAdapter()).getIndexById(activeDriver.getJurisdictionCode());
                        if (index != -1) {
                            spinJurisdiction.setSelection(index);
                        } else {
                            spinJurisdiction.setSelection(0);
                        }
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.fillJurisdictionView: ", ex.getMessage());
                        ApolloLogger.getInstance().e("PrincipalActivity", "fillJurisdictionView", ex);
                    }
                }
            });

            spinJurisdiction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.fillJurisdictionView: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "fillJurisdictionView", ex);
        }
    }

    /**
     * When several buttons are selected, the order of these checks decides which one wins: ON, D,
     * PS, YM, then SB. With none selected the status is OFF.
     */
    private String getCurrentStatus() {
        String status = EventTypeInfo.DUTY_STATUS_OFF.getShortName();
        if (btnOn.isSelected()) {
            status = EventTypeInfo.DUTY_STATUS_ON.getShortName();
        } else if (btnD.isSelected()){
            status = EventTypeInfo.DUTY_STATUS_D.getShortName();
        } else if (btnPS.isSelected()){
            status = EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName();
        } else if (btnYM.isSelected()){
            status = EventTypeInfo.ALLOWED_CONDITIONS_YM.getShortName();
        } else if (btnSB.isSelected()){
            status = EventTypeInfo.DUTY_STATUS_SB.getShortName();
        }
        return status;
    }

    private String getEvent(int eventId){
        MySQLClass dbClass = MySQLClass.getInstance(this);
        return dbClass.getNewDriverStatus(eventId);
    }

    private Long getEventTimestamp(int eventId){
        MySQLClass dbClass = MySQLClass.getInstance(this);
        return dbClass.getEventTimeStamp(eventId);
    }

    private String getFormattedEventTime(long timestamp, String timeZone) {
        // "hh" with "a" gives a 12-hour clock, and Locale.US fixes the AM/PM text.
        // TimeZone.getTimeZone falls back to GMT for an unknown id.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        // The timestamp is in seconds and Date expects milliseconds. For example, 3600 becomes
        // 3,600,000 ms.
        Date date = new Date(timestamp * 1000);
        return sdf.format(date);
    }

    /**
     * Retries re-post this same Runnable, so numberTries keeps the value it had at creation. Each
     * run first checks the cancel flag, and a cancelled logout just stops rescheduling.
     */
    private Runnable getRunnable(int numberTries) {
        return new Runnable() {
            @Override
            public void run() {
                if (!MySingleton.getInstance().isLogoutCancelled()) {
                    ApolloLogger.getInstance().i("PrincipalActivity", "Starting logout runnable, attempt: " + numberTries);

                    transferAmount = executeTransfer();
                    tvPendingTransfersCount.setText(String.valueOf(transferAmount));

                    // The first run records initialTasks as the baseline that later progress is
                    // measured against.
                    if (logoutWaitingTries == 0) {
                        initialTasks = transferAmount;
                        AlertDialogsUtils.ShowProgressLoadingDialog(PrincipalActivity.this, getString(R.string.logging_out), false, initialTasks, transferAmount, handlerLogout, runnable);
                    } else {
                        AlertDialogsUtils.ShowProgressLoadingDialog(PrincipalActivity.this, getString(R.string.logging_out), false, initialTasks, transferAmount, handlerLogout, runnable);
                    }
                    ApolloLogger.getInstance().i("PrincipalActivity", "Transfer amount: " + transferAmount);

                    // A count of 0 or less, including the 0 returned after an exception, ends the
                    // wait and logs out.
                    if (transferAmount <= 0) {
                        AlertDialogsUtils.ShowProgressLoadingDialog(PrincipalActivity.this, getString(R.string.logging_out), false, initialTasks, 0, handlerLogout, runnable);
                        ApolloLogger.getInstance().i("PrincipalActivity", "No pending transfers. Proceeding with logout.");
                        EndPointLogout(numberTries);
                    } else {
                        logoutWaitingTries++;
                            ApolloLogger.getInstance().i("PrincipalActivity", "Transfers pending. Attempt: " + logoutWaitingTries);

                        // Up to 10 runs with work still pending, each 5000 ms apart, so roughly 45
                        // s of waiting after the first run.
                        if (logoutWaitingTries < 10) {
                            ApolloLogger.getInstance().i("PrincipalActivity", "Scheduling next attempt in 5 seconds");
                            handlerLogout.postDelayed(this, 5000);
                        } else {
                            ApolloLogger.getInstance().w("PrincipalActivity", "Max attempts reached. Cannot logout.");

                            // If some progress was made since the first attempt, the count of
                            // tries is set back to 5, which allows five more attempts. For
                            // example, 8 initial tasks with 3 left keeps waiting. If none are
                            // done, or more are pending than at the start, logout is given up.
                            if (transferAmount > 0 && transferAmount < initialTasks) {
                                logoutWaitingTries = 5;
                                ApolloLogger.getInstance().i("PrincipalActivity", "Scheduling next attempt in 5 seconds");
                                handlerLogout.postDelayed(this, 5000);
                            } else {
                                AlertDialogsUtils.HideProgressLoadingDialog(PrincipalActivity.this);
                                Toast.makeText(PrincipalActivity.this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
                                // In testing builds the time of the attempt is saved under
                                // LAST_S3_SAVED, and the logs are uploaded.
                                if (BuildConfig.IS_TESTING_BUILD) {
                                    try {
                                        long lastS3Update = (new Date()).getTime();
                                        Utils.SaveKey("LAST_S3_SAVED", "" + lastS3Update);
                                        ApolloLogger.getInstance().d("PrincipalActivity", "Triggered Upload Logs. Last update time: " + lastS3Update);
                                        MySQLClass.getInstance(PrincipalActivity.this).uploadLogsToS3();
                                    } catch (IOException e) {
                                        ApolloLogger.getInstance().e("PrincipalActivity", "Error uploading logs to S3", e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Converts minutes to "HH:mm", dropping the fraction. For example, 135.7 gives "02:15". Values
     * of 24 hours or more skip Calendar, which would wrap past midnight, so 1500 gives "25:00".
     * Returns "00:00" on any exception.
     */
    private String getTimeInText(double minutes) {
        try {
            DateFormat timeFormat = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();

            int min = (int) minutes;
            int currentMinutes = min / 60;
            int remainningMin = min % 60;

            // Calendar can only represent hours 0 to 23. Larger values are formatted by hand.
            if (currentMinutes <= 23) {
                calendar.set(Calendar.HOUR_OF_DAY, currentMinutes);
                calendar.set(Calendar.MINUTE, remainningMin);
                return timeFormat.format(calendar.getTime());
            } else {
                return String.format("%02d:%02d", currentMinutes, remainningMin);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.getTimeInText: ", e.getMessage());
            ApolloLogger.getInstance().e(CLASS_NAME, "getTimeInText", e);
            return "00:00";
        }
    }

    private String getShowDay2DeferralConfirmation() {
        return Utils.GetValue("showDay2");
    }

    private long getTotalDutySecsOfTheDay() {
        // Writes the static field, so every instance sees the start of the day from the latest
        // call.
        this.startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000;
        List<Event> listEvents = EventBL.getEventsCollectedFromTime(this.startOfDayInCurrentTimeZoneInSecs,
                System.currentTimeMillis() / 1000, MySingleton.getInstance().getDriverID());
        Event previousEvent = EventBL.GetBefore(MySingleton.getInstance().getActiveDriver().getHosDriverId(), this.startOfDayInCurrentTimeZoneInSecs);
        // An event before midnight that left the driver in D, ON, PS or WT means the day opens
        // inside a duty period.
        boolean dutyFlag = previousEvent != null &&
                (previousEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_D.getShortName())
                        || previousEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON.getShortName())
                        || previousEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName())
                        || previousEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON_WT.getShortName()));

        ApolloLogger.getInstance().d(CLASS_NAME, "previousEvent before enterting for loop: " + new Gson().toJson(previousEvent));

        long totalDutySeconds = 0;
        // A duty period carried over from the previous day counts from the start of the day
        long dutyTimeStamp = dutyFlag ? this.startOfDayInCurrentTimeZoneInSecs : 0;

        // Statuses other than D, ON, PS, WT, OFF and SB leave the open period untouched. For
        // example, with ON at 3600 s after the start of the day and OFF at 7200 s, the total is
        // 3600 s.
        for (Event storedEvent : listEvents) {

            ApolloLogger.getInstance().d(CLASS_NAME, "storedEvent inside for loop: " + new Gson().toJson(storedEvent));

            if (storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_D.getShortName())
                    || storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON.getShortName())
                    || storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName())
                    || storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON_WT.getShortName())
            ) {
                // Only a change from off duty starts a new duty period
                if (!dutyFlag) {
                    dutyTimeStamp = storedEvent.getTimestamp();
                }
                dutyFlag = true;
            } else if (storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName())
                    || storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_SB.getShortName())) {
                if (dutyFlag) {
                    totalDutySeconds += storedEvent.getTimestamp() - dutyTimeStamp;
                }
                dutyFlag = false;
                dutyTimeStamp = 0;
            }
        }

        // Closes a duty period still open at the end of the list by counting it up to now. The
        // carried-over case passes the check because dutyTimeStamp then holds the start of the
        // day, which is above zero.
        if (dutyFlag && dutyTimeStamp > 0) {
            totalDutySeconds += (System.currentTimeMillis() / 1000) - dutyTimeStamp;
        }

        return totalDutySeconds;
    }

    /**
     * Pending work shown to the driver: transfers for the active driver plus pending reports.
     */
    private int getTransfers() {
        return TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).size()
                + ReportBL.GetPendingReports().size();
    }

    private void handleMakingDeliveryPopup() {
        // Showing a dialog on a finishing or destroyed activity throws, so the dialog is skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.making_a_delivery)).setMessage(getString(R.string.duty_change_message))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog17, id) -> {
                    startActivity(new Intent(this, ShipmentListActivity.class));
                })
                .setNegativeButton(R.string.no, (dialog18, id) -> {

                });

        Dialog alert = dialog.create();
        if (alert != null && alert.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(alert.getWindow());
        }
        alert.show();
    }

    /* This method evaluates the answers of the final message to the driver about an update that will happen when accepting.
    It verifies that both values (new odometer and reentered new odometer are the same) and then executes the odometer change.
    Additionally, it fills in the location and odometer data of the new duty status and shows the annotations dialog if needed. */
    private void handlePositiveCase(final EditText etOdometer, final EditText etOdometer2,
                                    final LinearLayout distanceLayout) {
        // Every failure in this method is logged and reported, never rethrown, so the caller
        // cannot see whether the odometer was saved.
        try {
            //Variable validation added to erase the error at the beginning of the validations when we try to fix the error on screen
            etOdometer.setError(null);
            etOdometer2.setError(null);

            if (!etOdometer.getText().toString().trim().equals(etOdometer2.getText().toString().trim())) {
                etOdometer.setError(getString(R.string.error_not_valid_odometer_confirmation));
                etOdometer2.setError(getString(R.string.error_not_valid_odometer_confirmation));
            } else {
                // Both fields are parsed only after they are known to match. Empty or non-numeric
                // text makes parseDouble throw, which the outer catch logs, and the dialog stays
                // open.
                if (distanceLayout.getVisibility() == View.VISIBLE && (Double.parseDouble(etOdometer.getText().toString().trim()) == 0 || Double.parseDouble(etOdometer2.getText().toString().trim()) == 0)) {
                    etOdometer.setError(getString(R.string.error_not_valid_odometer));
                    etOdometer2.setError(getString(R.string.error_not_valid_odometer));
                } else {

                    // The "No Location" text means no place was entered, so GPS coordinates are
                    // filled in automatically.
                    if (etLocation.getText().toString().equalsIgnoreCase("No Location")) {
                        //Location of the new driver
                        GPSLocation driverLocation = Utils.GetGPSLocation();
                        EventBL.SetLocationInfoAutomatic(newDuty, MySingleton.getInstance().getMobileId(), driverLocation, Core.GPSPrecision.NORMAL.ordinal());
                    }

                    if (this.newDuty != null) {
                        // Preserve Home Base information from the last duty status.
                        newDuty.setHOSHomeBaseId(lastDuty == null ? 0 : lastDuty.getHOSHomeBaseId());

                        boolean isDutyStatusChange = newDuty.getEventType() == EventType.DUTY_STATUS.ordinal();
                        boolean isDutyCodeChange = newDuty.getEventCode() == 1 || newDuty.getEventCode() == 4;

                        // Applies only to duty-status events with code 1 or 4 that carry "M"
                        // coordinates. They become "X" when the location text is empty or "No
                        // Location", and stay "M" when the driver typed a place.
                        if (isDutyStatusChange && isDutyCodeChange
                                && ("M".equals(newDuty.getLatitude()) || "M".equals(newDuty.getLongitude()))) {
                            String driverEnteredLocation = etLocation.getText().toString();
                            boolean noLocationEntered = driverEnteredLocation.equalsIgnoreCase("No Location")
                                    || driverEnteredLocation.trim().isEmpty();

                            if (noLocationEntered) {
                                ApolloLogger.getInstance().d(CLASS_NAME,
                                        "Correcting coordinates from 'M' to 'X' - no location entered by driver. " +
                                        "EventType: " + newDuty.getEventType() + ", " +
                                        "EventCode: " + newDuty.getEventCode() + ", " +
                                        "Location text: '" + driverEnteredLocation + "'");

                                newDuty.setLatitude("X");
                                newDuty.setLongitude("X");
                            } else {
                                ApolloLogger.getInstance().d(CLASS_NAME,
                                        "Keeping coordinates as 'M' - location entered by driver: '" + driverEnteredLocation + "'");
                            }
                        }

                    }

                    //ANNOTATIONS
                    if (this.annotationCheck == 3 && (newDuty != null) && newDuty.getCity().isEmpty()
                            && (!etLocation.getText().toString().equalsIgnoreCase("No Location"))) {
                        newDuty.setDriverLocationDesc(etLocation.getText().toString());
                    }

                    //ODOMETER CHANGE SAVE
                    //If the distance layout is visible then we should record the current value and change the odometer offset if it is necessary
                    if (distanceLayout.getVisibility() == View.VISIBLE) {
                        double newDistance = Double.valueOf(etOdometer.getText().toString());
                        double currentOffset = MySingleton.getInstance().getVehicleProfile()
                                .getOffsetVehicleMile();
                        // Distances are kept in miles, so kilometre entries (unit code 2) are
                        // converted before any offset is computed.
                        if (this.activeDriver.getDistanceUnitCode() == 2) {
                            newDistance = Utils.ConvertKmToMiles(newDistance);
                        }
                        // Entered distance minus the profile offset, in miles. For example, 1000
                        // entered with an offset of 50 gives 950, which the manual branch stores
                        // as the vehicle miles and as the last ECM value.
                        double newOffset = newDistance - currentOffset;

                        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                        double odometerRecordedInLast5Min = Utils.GetLastOdometerByTime();
                        // A recent reading makes the offset relative to that reading instead. For
                        // example, 1000 entered with a last reading of 940 gives an offset of 60
                        // and a visual value of 1000. If either value is not above zero, this
                        // branch saves nothing.
                        if (odometerRecordedInLast5Min > 0) {
                            double lastODValue = Utils.GetLastReadOdometer();
                            if (lastODValue > 0 && newDistance > 0) {
                                double newODOffset = newDistance - lastODValue;
                                vehicleProfile.setEcmVehicleMiles(lastODValue);
                                vehicleProfile.setOffsetVehicleMile(newODOffset);
                                vehicleProfile.setVisualVehicleMile(newDistance);
                                VehicleProfileBL.AddVehicleProfile(vehicleProfile);

                                if (this.annotationCheck == 3) {
                                    newDuty.setVehicleMiles(lastODValue);
                                    newDuty.setOffsetVehicleMiles(newODOffset);
                                    newDuty.setVisualVehicleMiles(newDistance);
                                    newDuty.setIsManualOdometerFromAdditionalData(0); // not manual: based on the latest ECM value
                                }
                            }
                        } else {
                            if (this.annotationCheck == 3) {
                                newDuty.setVehicleMiles(newOffset);
                                newDuty.setVisualVehicleMiles(newDistance);
                                newDuty.setOffsetVehicleMiles(currentOffset);
                                newDuty.setIsManualOdometerFromAdditionalData(1); // manual value from old offset + manual new value, so not from latest ECM reporting
                            }

                            vehicleProfile.setVisualVehicleMile(newDistance);
                            vehicleProfile.getLastEcmVehicleMiles().setValue(newOffset);
                            VehicleProfileBL.AddVehicleProfile(vehicleProfile);
                            // Keeps the running service's cached odometer equal to the value just
                            // stored in the profile.
                            if (BluetoothService.isRunning() && BluetoothService.getLastOdometerValue() != null){
                                BluetoothService.getLastOdometerValue().setValue(newOffset);
                            }
                        }

                    } else {
                        if (this.newDuty != null) {
                            newDuty.setOffsetVehicleMiles(MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile());
                            newDuty.setVisualVehicleMiles(MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile());
                        }
                    }

                    //END ODOMETER SAVE
                    //ANNOTATIONS
                    if (this.annotationCheck == 3) {
                        // Moves annotationCheck past 3 so the annotations dialog opens only once
                        // for this confirmation.
                        this.annotationCheck = annotationCheck+1;
                        showAnnotationsDialog();
                    }

                    // Dismissed only when validation passes. On a mismatch or a zero value the
                    // dialog stays up with the field errors visible.
                    if (alertDialogOdometer.isShowing()) {
                        alertDialogOdometer.dismiss();
                    }

                }
            }

            if ((newDuty != null) && newDuty.getNewDriverStatus().equals("PU")) {
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                ApolloLogger.getInstance().d(CLASS_NAME, "PUDistanceDataManager started after receiving final confirmation");
                PUDistanceDataManager.getInstance().setDriver(activeDriver);
                // Throws if no DriverAcum exists for the driver. The outer catch then logs it and
                // the PU tracking does not start.
                PUDistanceDataManager.getInstance().startPU(driverAcum.getPu24HTimestamp(), this);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.handlePositiveCase: ", e.getMessage());
            ApolloLogger.getInstance().e(CLASS_NAME, "handlePositiveCase", e);
        }
    }

    private static void handleReportTransferService(int reportToSend) {
        // Nothing to send when the count is zero or negative.
        if (reportToSend <= 0) {
            ApolloLogger.getInstance().i(CLASS_NAME, "DVIR reports to transfer are empty" + reportToSend);
            return;
        }
        ApolloLogger.getInstance().i(CLASS_NAME, "Reports to transfer: " + reportToSend + " isRunning(): " + ReportTransferService.isRunning()
                + " isIsSendingData(): " + ReportTransferService.isIsSendingData());
        // Skips starting another run when the service reports it is not running but is still
        // sending data.
        if (!ReportTransferService.isRunning() && ReportTransferService.isIsSendingData()) {
            ApolloLogger.getInstance().i(CLASS_NAME, "Report Transfer is not running and data is being sent");
            return;
        }
        // The transfer runs on a new thread, keeping network work off the UI thread.
        new Thread(new Runnable() {
            public void run() {
                ApolloLogger.getInstance().i(CLASS_NAME, "ReportTransferService.runService() is invoked");
                ReportTransferService.runService();
            }
        }).start();
    }

    private static void handleTransferService(int transferToSend) {
        // Same guards as handleReportTransferService, applied to TransferService.
        if (transferToSend <= 0) {
            ApolloLogger.getInstance().i(CLASS_NAME, "Transfer reports to sync are empty " + transferToSend);
            return;
        }
        ApolloLogger.getInstance().i(CLASS_NAME, "Reports to transfer: " + transferToSend + " isRunning(): " + ReportTransferService.isRunning()
                + " isIsSendingData(): " + ReportTransferService.isIsSendingData());
        if (!TransferService.isRunning() && TransferService.isIsSendingData()) {
            ApolloLogger.getInstance().i(CLASS_NAME, "Transfer is not running and data is being sent");
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ApolloLogger.getInstance().i(CLASS_NAME, "handleTransferService.sendData() is invoked");
                TransferService.sendData();
            }
        }).start();
    }

    /**
     * True when at least one date still needs certifying for the active driver.
     */
    private boolean hasDaysToCertify() {
        return EventBL.getDatesForCertifying(this.activeDriverAcum, this.activeDriver).size() > 0;
    }

    /***************************************************************************
     *                             HOS STATES UI
     **************************************************************************/
    /**
     * Method to initialize the HOS elements
     */
    private void initUI() {
        try {
            // Closes dialogs left from an earlier pass so they do not stack over the refreshed
            // screen.
            if (this.newDutyStatusAlert != null && this.newDutyStatusAlert.isShowing()) {
                this.newDutyStatusAlert.dismiss();
            }
            if (this.remarkAlert != null && this.remarkAlert.isShowing()) {
                this.remarkAlert.dismiss();
            }

            if (this.activeDriver != null) {
                this.adverseConditionsButton.setChecked(this.activeDriver.getAdverseConditions() > 0);

                // The deferral checkbox is shown only for Canadian rule sets that are not oilfield
                // rule sets.
                if (Utils.isCanada(this.activeDriver.getRuleSet()) && !Utils.isOilfieldCanada(this.activeDriver.getRuleSet())) {
                    cbDeferral.setVisibility(View.VISIBLE);
                } else {
                    cbDeferral.setVisibility(View.GONE);
                }

                // lastDuty and activeDriverAcum must be loaded before
                // refreshUIAfterNewDutyStatusChange runs, since they are the values it works from.
                this.lastDuty = EventBL.GetLastActiveDutyStatus(this.activeDriver, true);
                this.lastDuty.setEventTime(System.currentTimeMillis());

                this.activeDriverAcum = DriverAcumBL.GetDriverAcum(this.activeDriver.getHosDriverId());

                refreshUIAfterNewDutyStatusChange();

                // With a deferral day in use, the collapsed deferral view is shown only while the
                // full info view is hidden, so at most one of them is visible.
                if (activeDriverAcum != null && activeDriverAcum.getDeferralDay() >= 1) {
                    if(viewDeferralInfo.getVisibility() == View.VISIBLE){
                        viewTimeDeferredCollapse.setVisibility(View.GONE);
                    } else {
                        viewTimeDeferredCollapse.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Automatic location is always turned off when the screen initializes. The change is
            // persisted only if the setting was on, and the toggle is then unchecked to match.
            if(MySingleton.getInstance().getEld().getAutomaticLocation() == 1){
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
            automaticLocationButton.setChecked(false);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.initUI: ", e.getMessage());
            ApolloLogger.getInstance().e(CLASS_NAME, "initUI", e);
        }
    }

    /**
     * This method initializes the adverse conditions switch and the operation which it is suppose to perform
     */
    private void initializeAdverseConditionsSwitch() {
        try {
            adverseConditionsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ApolloLogger.getInstance().d(CLASS_NAME, "onCheckedChanged : " + isChecked);
                    if (PrincipalActivity.this.activeDriver != null) {
                        // Acts only when the switch disagrees with the stored value, so the
                        // setChecked call in initUI, which fires this listener with the stored
                        // state, writes nothing and leaves remaining times and the schedule alone.
                        if (((PrincipalActivity.this.activeDriver.getAdverseConditions() >= 1) && !isChecked) || ((PrincipalActivity.this.activeDriver.getAdverseConditions() == 0) && isChecked)) {
                            // Changes are ignored while resetShift is set.
                            if (!PrincipalActivity.this.resetShift) {
                                int newStatus = isChecked ? 1 : 0;

                                // The driver is saved before remaining times and the violation
                                // schedule are recomputed, because both read the
                                // adverse-conditions value.
                                PrincipalActivity.this.activeDriver.setAdverseConditions(newStatus);
                                DriverBL.UpdateDriver(PrincipalActivity.this.activeDriver);

                                //Update remaining times for current rule.
                                UpdateRemainingTimes();

                                //Update calendar schedule
                                boolean haveAdverseConditions = PrincipalActivity.this.activeDriver.getAdverseConditions() >= 1;
                                ScheduleBL.UpdateViolationsSchedule(PrincipalActivity.this.lastDuty, PrincipalActivity.this.activeDriver, haveAdverseConditions);
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            ApolloLogger.getInstance().e(CLASS_NAME, "Exception", e);
        }
    }

    /**
     * This method handles the press of the automatic switch button
     */
    private void initializeAutomaticSwitch() {
        try {

            automaticLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d(CLASS_NAME, "initializeAutomaticSwitch");
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        // A ToggleButton has already flipped itself by the time onClick runs, so
                        // it is reset to the stored setting while the vehicle moves.
                        automaticLocationButton.setChecked(MySingleton.getInstance().getEld().getAutomaticLocation() == 1);
                        return;
                    }

                    ELD eld = MySingleton.getInstance().getEld();
                    // Flips the stored setting between 0 and 1 and persists it before showing the
                    // matching tooltip.
                    eld.setAutomaticLocation(eld.getAutomaticLocation() == 1 ? 0 : 1);

                    EldBL.AddEld(eld);

                    if (eld.getAutomaticLocation() == 1) {
                        new SimpleTooltip.Builder(PrincipalActivity.this)
                                .anchorView(automaticLocationButton)
                                .text(getString(R.string.automatic_location_on_info))
                                .gravity(Gravity.TOP)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    } else {
                        new SimpleTooltip.Builder(PrincipalActivity.this)
                                .anchorView(automaticLocationButton)
                                .text(getString(R.string.automatic_location_off_info))
                                .gravity(Gravity.TOP)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    }
                }
            });

        } catch (Exception e) {
            ApolloLogger.getInstance().e(CLASS_NAME, "Exception", e);
        }
    }

    /**
     * Method to initialize count drawer
     */
    private void initializeCountDrawer(TextView textView, int count) {
        if (count > 0) {
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            // Counts from 1 to 10 show as numbers, 11 or more show "+10", and zero or negative
            // hides the badge.
            textView.setText(count >= 11 ? "+10" : String.valueOf(count));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * This method handles the press of the DVIR button, which takes the user to the DVIR module.
     * It is blocked while the vehicle is in motion or when no vehicle is selected.
     */
    private void initializeDVIR() {
        try {

            inspectionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d(CLASS_NAME, "initialize DVIR");
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }

                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                    // DVIR needs a selected vehicle whose asset id is not Core.ASSET_ID_NOME.
                    // Otherwise only a toast is shown.
                    if (vehicleProfile != null && !vehicleProfile.getHosAssetId().equals(Core.ASSET_ID_NOME)) {
                        Intent intent = new Intent(PrincipalActivity.this, ReportsActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MyApplication.GetAppContext(), R.string.text_not_allow_to_select_trailer, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            ApolloLogger.getInstance().e(CLASS_NAME, "Exception", e);
        }
    }

    private boolean isECMConnected() {
        return BluetoothConnectionManager.getInstance().isDeviceConnected();
    }

    /**
     * Returns true when today's duty seconds plus the seconds left until the next local midnight
     * exceed 14 hours.
     */
    private boolean isTimeAvailableForDeferral() {

        // Take the total duty time of the day plus the time left till the end of the day
        // and return if it exceeds 14 hrs
        Event fakeFutureEvent = new Event();
        // Timestamp is in seconds.
        fakeFutureEvent.setTimestamp(System.currentTimeMillis() / 1000L);
        fakeFutureEvent.setHosHeaderId(0);
        fakeFutureEvent.setNewDriverStatus("OFF");

        // get total duty time
        long timeSpendDutyInSeconds = getTotalDutySecsOfTheDay();

        // A value of 0 means not yet computed. The value is static, so it is computed once and
        // then shared by all instances.
        if (startOfDayInCurrentTimeZoneInSecs == 0) {
            startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000;
        }
        // 86400 seconds is one day, so this is the next local midnight in seconds.
        long starNextDay = startOfDayInCurrentTimeZoneInSecs + 86400L;
        long secsTillStartOfNextDay = starNextDay - System.currentTimeMillis() / 1000L;

        // duty limit in secs, 14 hours
        long totalTimeTillEndOfDayDutyTime = timeSpendDutyInSeconds + secsTillStartOfNextDay;
        // 14 h × 3600 = 50400 s. Example: 10 h on duty (36000) with 5 h left in the day (18000)
        // gives 54000, which exceeds 50400, so the method returns true.
        long notAvailtimeForDeferral = 50400L;
        return totalTimeTillEndOfDayDutyTime > notAvailtimeForDeferral;
    }

    /**
     * Check if user is driving or not
     */
    private boolean isUserDriving() {
        // Delegates to Utils using the active driver and the last duty event, either of which may
        // be null.
        return Utils.isVehicleInMotion(activeDriver, lastDuty);
    }

    /**
     * Fills the crossing-border spinner with the rule sets allowed from the driver's current rule
     * set. It requires activeDriver to be non-null.
     */
    private void loadRuleSetForAnnotationON(CheckBox checkBox) {
        ApolloLogger.getInstance().d("PrincipalActivity", "loadRuleSetForAnnotationON");

        // If has more of 1 ruleset then ask
        List<RuleSet> rulesetsForCrossingBorder = RuleSetBL.getRulesetsForCrossingBorder(activeDriver.getRuleSet());

        // With a single rule set there is nothing to choose, so the spinner and checkbox are
        // hidden and no listeners are attached.
        if (rulesetsForCrossingBorder.size() == 1) {
            spCrossingBorderSpinner.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            return;
        }

        ArrayList<RuleSet> items = new ArrayList<>();
        items.addAll(rulesetsForCrossingBorder);
        RuleSetSpinner rsOnApp = new RuleSetSpinner(PrincipalActivity.this, items);
        spCrossingBorderSpinner.setAdapter(rsOnApp);
        spCrossingBorderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
                                       long id) {
                // Index 0 opens no dialog. The position bookkeeping below still runs for it.
                if (position == 0) {
                } else {
                    if (!makeBack) {
                        boolean launchAlert = true;
                        RuleSet selected = (RuleSet) spCrossingBorderSpinner.getSelectedItem();
                        if (selected != null && Utils.isCanada(selected.getRulesetId())) {
                            // Ruleset changed to Canada - check for Device Used
                            BluetoothDevice Device = BluetoothConnectionManager.getInstance().getDevice();
                            if (Device != null) {
                                // if canada and device is not valid launch popup to select device
                                Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(Device.getName());
                                // The device check applies only when Canada use is allowed and the
                                // selected id is a Canada rule set. An unsupported device shows
                                // the device validation dialog instead of the change dialog.
                                if (Utils.isAllowToUseCanada() && Utils.isCanada((int) id)) {
                                    if (!Utils.isDeviceAllowToUseCanada(deviceType)) {
                                        launchAlert = false;
                                        ShowDeviceValidation();
                                    }
                                }
                            }
                            // Canada rule sets get the jurisdiction view inside the dialog. Other
                            // rule sets get the dialog without a custom view.
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_select_jurisdiction, null, false);
                            CreateAlertDialogForJurisdiction(view);
                            fillJurisdictionView(view);
                        } else
                            CreateAlertDialogForJurisdiction(null);


                        // alertDialogChangeRuleSet is created by CreateAlertDialogForJurisdiction
                        // in both branches above.
                        if (launchAlert) {
                            if (alertDialogChangeRuleSet.getWindow() != null) {
                                WindowInsetsHelper.configureDialogWindow(alertDialogChangeRuleSet.getWindow());
                            }
                            alertDialogChangeRuleSet.show();
                        }
                    }
                }

                // These run for every selection, including index 0 and suppressed ones.
                makeBack = false;
                positionBackSelectedRuleSet = positionSelectedRuleSet;
                positionSelectedRuleSet = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE keeps the spinner's layout space, unlike GONE, so the row does not
                // shift when it is toggled.
                if (!isChecked)
                    spCrossingBorderSpinner.setVisibility(View.INVISIBLE);
                else
                    spCrossingBorderSpinner.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Updates the navigation drawer items and its header.
     *
     * @return Always true
     */
    private boolean onPrepareOptionsNavigationDrawer() {
        // Returns true in every case. Item visibility mostly follows Utils.showMenu(). A co-driver
        // whose last status is "D" forces Logout and Logbook visible, regardless of the toggle.
        boolean isConnectedByBluetooth = Utils.isBluetoothConfig();

        String coDriverStatus = "";
        boolean toggleState = Utils.showMenu();
        ApolloLogger.getInstance().d("PrincipalActivity", "4 Utils.showMenu() returns " + toggleState);

        // get driver status and update menu
        if (coDriver != null) {
            // get co driver status
            Event lastActiveDriverStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId());
            // Assumes a co-driver always has a last duty status event. The status may be null, and
            // later checks allow for that.
            coDriverStatus = lastActiveDriverStatus.getNewDriverStatus();
        }

        Menu menu = navigationView.getMenu();
        if (menu != null) {
            int sizeBar = menu.size();
            for (int i = 0; i < sizeBar; i++) {
                MenuItem item = menu.getItem(i);
                item.setChecked(false);
                int menuItemId = item.getItemId();

                // home visibility is left unchanged
                if ((menuItemId == R.id.Home)) {
                    continue;
                }

                if (menuItemId == R.id.ViolationMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvViolationCount, violationCount);
                } else if (menuItemId == R.id.ShipmensMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvShipmentCount, shipmentCount);
                } else if (menuItemId == R.id.InspectionDVIR) {
                    // hide dvir when the driver has no dvir access
                    if (activeDriver != null && activeDriver.getDvirAccess() != 1) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(toggleState);
                        initializeCountDrawer(tvInspectionsCount, inspectionsCount);
                    }

                } else if (menuItemId == R.id.NotificationsMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvNotificationCount, notificationCount);
                } else if (menuItemId == R.id.AnnotationsMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvAnnotationsCount, annotationsCount);
                } else if (menuItemId == R.id.CertifyLogMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvCertificationsCount, certificationsCount);
                } else if (menuItemId == R.id.Document) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvDocumentCount, documentCount);
                } else if (menuItemId == R.id.FuelReceipt) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvFuelReceiptCount, fuelReceiptCount);
                } else if (menuItemId == R.id.CarrierEditsMenu) {
                    // The count label is refreshed only when there are edits, and the item is
                    // hidden when the count is 0.
                    if (carrierEditsCount > 0) {
                        initializeCountDrawer(tvCarrierEditsCount, carrierEditsCount);
                    }
                    item.setVisible(toggleState && carrierEditsCount > 0);
                } else if (menuItemId == R.id.Devices_SubMenu) {
                    int size = item.getSubMenu().size();
                    for (int j = 0; j < size; j++) {
                        MenuItem subItem = item.getSubMenu().getItem(j);
                        subItem.setChecked(false);
                        int subItemId = subItem.getItemId();
                        if (subItemId == R.id.DevicesMenu) {
                            // Device settings make sense only for a Bluetooth-configured
                            // connection.
                            if (!isConnectedByBluetooth) {
                                subItem.setVisible(false);
                            } else {
                                subItem.setVisible(toggleState);
                            }


                        } else if (subItemId == R.id.DTCCodeMenu) {
                            HosClient config = MySingleton.getInstance().getHosAppClient();
                            // hide dtc code if dtc codes feature not set to true
                            if (activeDriver != null && config != null && config.getDtcCodes() == 1 && ConnectionManager.getInstance().deviceSupportsDTC()) {
                                subItem.setVisible(toggleState);
                            } else {
                                subItem.setVisible(false);
                            }


                        } else if (subItemId == R.id.FirmwareUpgradeMenu) {
                            // Firmware upgrade needs an upgradeable device that is currently
                            // connected.
                            if (ConnectionManager.getInstance().isDeviceUpgradeable() && ConnectionManager.getInstance().isDeviceConnected()) {
                                subItem.setVisible(toggleState);
                            } else {
                                subItem.setVisible(false);
                            }


                        } else {
                            subItem.setVisible(toggleState);
                        }
                    }
                } else if (menuItemId == R.id.AboutEld_SubMenu) {
                    int size = item.getSubMenu().size();
                    for (int j = 0; j < size; j++) {
                        MenuItem subItem = item.getSubMenu().getItem(j);
                        subItem.setChecked(false);

                        int subItemId = subItem.getItemId();

                        // The co-driver login item's visibility is never changed here.
                        if (subItemId != R.id.coDriverLoginMenu) {
                            if (subItemId == R.id.StorageSetting) {

                                // Storage settings stay hidden outside testing builds, whatever
                                // the toggle says.
                                if (BuildConfig.IS_TESTING_BUILD) {
                                    // showing storage settings for testing builds
                                    subItem.setVisible(toggleState);
                                } else {
                                    subItem.setVisible(false);
                                }
                            } else {
                                subItem.setVisible(toggleState);
                            }
                        }
                        if (coDriver != null && coDriverStatus != null && coDriverStatus.equalsIgnoreCase("D")) {
                            if (subItemId == R.id.LogoutMenu) {
                                // Forced visible while the co-driver is driving, even if the
                                // toggle hides the rest.
                                subItem.setVisible(true);
                            }
                        }

                    }


                } else if (coDriver != null && coDriverStatus != null && coDriverStatus.equalsIgnoreCase("D")) {
                    // Matched by title text rather than by id.
                    if (item.getTitle() != null && item.getTitle().equals("Logbook")) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(toggleState);
                    }
                } else {
                    item.setVisible(toggleState);
                }
            }
        }

        // Header shows "First Last" and the rule set name. Both are blank when there is no driver
        // or the name is unknown.
        if (activeDriver != null) {
            String userName = activeDriver.getFirstName() + " " + activeDriver.getLastName();
            tvUserNameHeader.setText(userName);
            RuleSet rsMessage = RuleSetBL.getRuleSetName(activeDriver.getRuleSet());
            String hosMsgText = (rsMessage != null) ? rsMessage.getRulesetName() : "";
            tvRuleSetNameHeader.setText(hosMsgText);
        } else {
            tvUserNameHeader.setText("");
            tvRuleSetNameHeader.setText("");
        }

        return true;
    }

    private void processLogout() {
        certifyAndLogout();
    }

    /**
     * Logs out only for an intent with extras and action ACTION_LOGOUT_DRIVER. Errors are reported
     * and logged, never rethrown.
     */
    private void processLogoutByReceiver() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                String action = intent.getAction();
                if ("ACTION_LOGOUT_DRIVER".equals(action)) {
                    processLogout();
                }
            }
        } catch (Exception ec) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.processLogoutByReceiver: ", ec.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "processLogoutByReceiver", ec);
        }
    }

    /**
     * Recounts carrier edits for the active driver and shows the inbox icon with the count. Errors
     * are reported and logged.
     */
    private void refreshInbox() {
        try {
            // Reset on every refresh so the count never accumulates across calls.
            carrierEditsCount = 0;
            boolean showInboxBtn = false;
            List<Event> eventList;
            if (activeDriver != null) {
                eventList = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
                if (eventList != null && eventList.size() > 0) {
                    for (Event event : eventList) {
                        // Unidentified and co-driver assignment edits count only with event code
                        // 3. Every other carrier edit event counts once.
                        if (event.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue() ||
                                event.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue() ||
                                event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                                event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                            if (event.getEventCode() == EventCode.DRIVING.getCode())
                                carrierEditsCount++;
                        } else carrierEditsCount++;
                    }
                    if (carrierEditsCount > 0) {
                        showInboxBtn = true;
                    }

                    if (showInboxBtn) {
                        ivInbox.setVisibility(View.VISIBLE);
                        ivInbox.setEnabled(true);
                        Drawable unreadMsgIcon = ViewManager.buildCounterDrawable(carrierEditsCount, R.drawable.baseline_email_white, this, R.layout.inbox_layout);
                        ivInbox.setImageDrawable(unreadMsgIcon);
                        ivInbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(PrincipalActivity.this, CarrierEditListActivity.class);
                                carrierEditActivityLauncher.launch(intent);
                            }
                        });
                    } else {
                        ivInbox.setEnabled(false);
                    }
                } else {
                    ivInbox.setEnabled(false);
                }
            } else {
                ivInbox.setEnabled(false);
            }

            // hide inbox when menu is hidden and show it when menu is visible
            boolean toggleState = Utils.showMenu();
            ApolloLogger.getInstance().d("PrincipalActivity", "2 Utils.showMenu() returns " + toggleState);


            // if menu is hidden then hide inbox
            if (!toggleState || !showInboxBtn) {
                ivInbox.setVisibility(View.INVISIBLE);
                ivInbox.setEnabled(false);
            } else {
                ivInbox.setVisibility(View.VISIBLE);
                ivInbox.setEnabled(true);
            }

        } catch (Exception ec) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.refreshInbox: ", ec.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "refreshInbox", ec);
        }
    }

    private void refreshUIAfterNewDutyStatusChange() {
        try {
            // Nothing is refreshed without both an active driver and a last duty event.
            if (activeDriver == null || lastDuty == null) {
                return;
            }

            String userName = activeDriver.getFirstName() + " " + activeDriver.getLastName();
            btnDriver.setText(userName);

            if (activeDriverAcum != null) {
                // This is the first login and we are going to force a certify
                if (activeDriver.getStartedLogin() == 1) {
                    activeDriver.setStartedLogin(0);

                    // Get the current time
                    long nowSecs = Calendar.getInstance().getTimeInMillis() / 1000;
                    Driver activeDriverFirstLogin = activeDriver;
                    DriverAcum activeDriverAcumFirstLogin = activeDriverAcum;
                    // Already in seconds, matching nowSecs.
                    long lastLoginTime = lastDuty.getTimestamp();

                    ShowCertifyingLog(activeDriverFirstLogin, activeDriverAcumFirstLogin, lastLoginTime, nowSecs);
                    ShowDialogForLogin();
                    DriverBL.UpdateDriver(activeDriver);
                }
                ShowMessageFromServer();
            }

            activeButton();
            if (missingAlertNotShown) {
                checkForMissingDataAlert();
            }

            // Update the maximum values in a alternative thread.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    UpdateRemainingTimes();
                }
            });
            t.start();
        } catch (Exception ec) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.refreshUIAfterNewDutyStatusChange: ", ec.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "refreshUIAfterNewDutyStatusChange", ec);
        }
    }

    private void remarksChanged(String sNew, String newDateTime, int mode) {
        // While driving, a notification replaces the popup.
        if (isUserDriving()) {
            showRemarksChangedNotificationWhenUserChangesFromDrivingToNonDrivingState(sNew, newDateTime);
        } else {
            showRemarksChangedPopUp(sNew, newDateTime, mode);
        }
    }

    private void resetTextButtonColors() {
        btnOn.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnD.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnOff.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnPS.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnPU.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnYM.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnSB.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
    }

    // show change of rule set to the driver
    private void ruleSetChanged(String rsDriverSet, int newMode, String rsCoDriver, int oldMode, int newTransition, int oldTransition) {
        // if the last status is driving or the user is driving, show a notification instead of the popup
        Event lastStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
        String lastActiveStatus = lastStatus.getNewDriverStatus();
        if ("D".equals(lastActiveStatus) || isUserDriving()) {
            showRuleSetChangedNotificationWhenUserChangesFromDrivingToNonDrivingState(rsDriverSet, newMode, rsCoDriver, oldMode, newTransition, oldTransition);
        } else {
            showRuleSetChangedPopUp(rsDriverSet, newMode, rsCoDriver, oldMode, newTransition, oldTransition);
        }
    }

    /**
     * Restricts input to unsigned decimals with at most 7 integer digits and 2 decimals, and masks
     * the text while the field is unfocused.
     */
    private void setEditTextFilter(final EditText editText) {
        editText.setFilters(new InputFilter[]{
                new  DigitsKeyListener(false,true)
        {
            // Example: "1234567.89" is accepted. "12345678" and "1.234" are rejected.
            int beforeDecimal = 7, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend)
            {
                try {
                    String temp = source.toString();
                    Editable text = editText.getText();
                    String orgText = text.toString();
                    // Builds the text as it would look after the insertion at dstart, then checks
                    // both parts. Example: "12.3" plus "4" gives "12.34", which is accepted, but a
                    // further "5" gives "12.345", which is rejected.
                    if (!orgText.equals(source.toString()) && dest.length() != 0) {
                        temp = text.subSequence(0, dstart) + source.toString();
                        temp += text.subSequence(dstart, text.length());
                        String str = temp.toString();
                        String[] words = str.split("\\.");
                        if (words.length >= 1) {
                            if (words[0].length() > beforeDecimal) {
                                // An empty return discards the typed characters and leaves the
                                // field as it was.
                                return "";
                            }
                            if (words.length >= 2) {
                                if (words[1].length() > afterDecimal) {
                                    return "";
                                }
                            }
                        }
                        return super.filter(source, start, end, dest, dstart,
                                dend);

                    } else {
                        // A lone "." is completed to "0." so the value never starts with a bare
                        // point.
                        if (temp.equals("."))
                            return "0.";
                        return temp;
                    }
                } catch (Exception ex)
                {
                    // Any failure rejects the input rather than letting it through.
                    return "";
                }
            }
        }
        });
        editText.getId();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean onFocus) {
                // Text is masked while the field is unfocused and shown in plain form while
                // editing.
                if (!onFocus) editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                else editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
    }

    /**
     * newDuty must be set before this call. Without a vehicle profile, the offset and visual miles
     * are left as they were.
     */
    private void setLocationAndOdometer() {
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        newDuty.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        newDuty.setVehicleMiles(Utils.GetLastOdometerByTime());
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            newDuty.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            newDuty.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            ApolloLogger.getInstance().d("PrincipalActivity",  "vehicleProfile: " + new Gson().toJson(vehicleProfile));
        }

        String driverTerminal = MySingleton.getInstance().getMobileId();
        EventBL.SetLocationInfo(newDuty, driverTerminal, gpsLocation, "");
        ApolloLogger.getInstance().d("PrincipalActivity", "vehicleProfile: " + new Gson().toJson(newDuty));
    }

    /**
     * Routes the remark by stage: 1 fills the previous duty's remark, 2 the new duty's, and other
     * stages drop it.
     */
    private void setRemark(RemarkVO remark) {
        if (annotationCheck == 1) {
            previousDutyRemark = remark;
        } else if (annotationCheck == 2) {
            currentDutyRemark = remark;
        }
    }

    private void setShowDay2DeferralConfirmation(String deferralConfirmation) {
        Utils.SaveKey("showDay2", deferralConfirmation);
    }

    /**
     * Only rows with wifiOnly equal to 1 are changed and saved; all others are left untouched.
     */
    public static void setWifiOnlyToZeroIfSetToOneAndUpdateDVIRReport(List<ReportService> pendingDvir) {
        for (ReportService reportService : pendingDvir) {
            if (reportService.getWifiOnly() == 1) {
                reportService.setWifiOnly(0);
                ReportBL.updateDVIRReport(reportService);
            }
        }
    }

    /**
     * Any earlier dialog is dismissed before the new one is shown. The new one is kept in
     * versionAlertDialog, so the next call and onPause can close it. Failures are reported and
     * logged, not rethrown.
     */
    private void showAlertDialog(AlertDialog.Builder builder, AlertDialog alertDialog) {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            versionAlertDialog = builder.create();
            versionAlertDialog.show();
        } catch (Exception e) {
            utils.Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.showAlertDialog: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "showAlertDialog", e);
        }
    }

    /**
     * Runs the duty-change flow as a stage machine on annotationCheck: 1 asks about the previous
     * duty's remark, 2 about the new duty's remark, 3 about location and odometer, and 4 commits.
     * The stages are separate ifs, not else-ifs, so a stage that increments falls through to the
     * next one in the same call. A stage that shows a dialog leaves the counter unchanged and
     * stops there.
     */
    private void showAnnotationsDialog() {
        ApolloLogger.getInstance().d("PrincipalActivity", "showAnnotationsDialog");
        if (annotationCheck == 1) {
            previousDutyRemark = null;
            // A previous duty that already has a non-empty remark is not asked about again; the
            // flow moves straight on to stage 2.
            boolean existRemark = (lastDuty.getRemark() != null && lastDuty.getRemark().length() > 0);
            if (lastDuty.getEventType() == EventType.DUTY_STATUS.getCode() && lastDuty.getEventCode() == EventCode.ON_DUTY.getCode() && lastDuty.getClientData1() < 2) {
                if (existRemark) {
                    annotationCheck++;
                } else {
                    ShowAnnotationForON(lastDuty);
                }
            } else if (lastDuty.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && lastDuty.getEventCode() == EventCode.PERSONAL_USE.getCode()) {
                if (existRemark) {
                    annotationCheck++;
                } else {
                    ShowAnnotationForPU(lastDuty);
                }
            } else if (lastDuty.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && lastDuty.getEventCode() == EventCode.YARD_MOVE.getCode()) {
                if (existRemark) {
                    annotationCheck++;
                } else {
                    ShowAnnotationForYM(lastDuty);
                }
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 2) {
            currentDutyRemark = null;
            // The new duty is always prompted when it matches one of these kinds, and gets null
            // because it has no stored remark yet.
            if (newDuty.getEventType() == EventType.DUTY_STATUS.getCode() && newDuty.getEventCode() == EventCode.ON_DUTY.getCode() && newDuty.getClientData1() < 2) {
                ShowAnnotationForON(null);
            } else if (newDuty.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && newDuty.getEventCode() == EventCode.PERSONAL_USE.getCode()) {
                ShowAnnotationForPU(null);
            } else if (newDuty.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && newDuty.getEventCode() == EventCode.YARD_MOVE.getCode()) {
                ShowAnnotationForYM(null);
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 3) {
            // This runs every time stage 3 is reached, so location and odometer are read fresh
            // before each check. getCity() must not return null here.
            setLocationAndOdometer();
            // A zero odometer or an empty city sends the driver to manual entry instead of
            // committing.
            if (newDuty.getVehicleMiles() == 0 || newDuty.getCity().length() == 0) {
                ShowLocationOdometer();
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 4) {
            int ruleSet = activeDriver.getRuleSet();
            RemarkONVO remarkONVO = null;
            if (previousDutyRemark != null) {
                boolean hasStateChanged = false;
                String remarkText = "";
                if (previousDutyRemark instanceof RemarkPUVO) {
                    remarkText = previousDutyRemark.getRemark();
                } else if (previousDutyRemark instanceof RemarkYMVO) {
                    remarkText = previousDutyRemark.getRemark();
                } else if (previousDutyRemark instanceof RemarkONVO) {
                    remarkONVO = (RemarkONVO) previousDutyRemark;
                    remarkText = previousDutyRemark.getRemark();
                    // WaitingTime is mirrored in two places: lastDuty.clientData1 and
                    // newDuty.clientData0 are set together (1/1 or 0/0). hasStateChanged forces a
                    // save even when the remark text is unchanged.
                    if (remarkONVO.isWaitingTime() && lastDuty.getClientData1() != 1) {
                        lastDuty.setClientData1(1);
                        hasStateChanged = true;
                        newDuty.setClientData0(1);
                    } else if (!remarkONVO.isWaitingTime() && lastDuty.getClientData1() == 1) {
                        // Reset ClientData1 to default value when the WaitingTime checkbox was unselected
                        lastDuty.setClientData1(0);
                        newDuty.setClientData0(0);

                        hasStateChanged = true;
                    }
                    if (remarkONVO.isFueling()) {
                        double fuelGallons = remarkONVO.getFuelGallonsAmount();
                    }
                }
                // lastDuty.getRemark() must not be null here. The previous duty is saved and
                // queued for transfer only when its flags or its text changed.
                if (hasStateChanged || !lastDuty.getRemark().equals(previousDutyRemark.getRemark())) {
                    lastDuty.setRemark(remarkText);
                    EventBL.UpdateEvent(lastDuty);
                    EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
            if (currentDutyRemark != null) {
                String remark = "";
                if (currentDutyRemark instanceof RemarkPUVO) {
                    remark =currentDutyRemark.getRemark();
                } else if (currentDutyRemark instanceof RemarkYMVO) {
                    remark = currentDutyRemark.getRemark();
                } else if (currentDutyRemark instanceof RemarkONVO) {
                    remarkONVO = (RemarkONVO) currentDutyRemark;
                    remark =currentDutyRemark.getRemark();
                    if(remarkONVO.isWaitingTime()){
                        newDuty.setClientData1(1);
                    }

                }
                // Adverse conditions are appended to any existing text with a ", " separator, e.g.
                // "Loading" becomes "Loading, " plus the adverse text. An empty remark gets the
                // text alone.
                if (activeDriver.getAdverseConditions() >= 1) {
                    String prevRemark = remark;
                    if (prevRemark.length() > 0) {
                        prevRemark = prevRemark + ", ";
                    }
                    remark = prevRemark + getString(R.string.text_adverse_conditions);
                }
                newDuty.setRemark(remark);
            }
            // remarkONVO holds the new duty's ON remark if there is one, or else the previous
            // duty's. Only a ruleset that differs from the driver's current one takes this branch.
            // In this branch the duty change is not added here and the stage state is not reset.
            if (remarkONVO != null && remarkONVO.getRuleSet() != null && remarkONVO.getRuleSet().getRulesetId() != ruleSet) {
                int newRuleSetId = remarkONVO.getRuleSet().getRulesetId();

                // A ruleset outside Canada forces the USA jurisdiction. A Canadian one keeps
                // whatever newJurisdictionSelected already held, which starts at 0.
                if (!Utils.isCanada(newRuleSetId)) {
                    activeDriver.setJurisdictionCode(Core.JurisdictionCode.USA.getCode());
                    newJurisdictionSelected = Core.JurisdictionCode.USA.getCode();
                }

                // A ruleset change always clears any exemption and its reason, and resets adverse
                // conditions.
                if (activeDriver.getExemption() >= 1) {
                    activeDriver.setExemption(0);
                    activeDriver.setReasonExemption("");
                }

                activeDriver.setAdverseConditions(0);
                activeDriver.setRuleSet(newRuleSetId);
                activeDriver.setRuleSetName(RuleSetBL.getRuleSetName(activeDriver.getRuleSet()).getRulesetName());
                // Epoch seconds, matching the other timestamps in this class.
                activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000L);
                activeDriver.setJurisdictionCode(newJurisdictionSelected);

                // Moving onto a Canadian ruleset turns on Canada for both the driver and the HOS
                // client. The client is only transferred and saved when its flag actually goes
                // from 0 to 1.
                if(Utils.isCanada(activeDriver.getRuleSet())){
                    if(activeDriver.getCanadaEnabled() == 0){
                        activeDriver.setCanadaEnabled(1);
                    }

                    HosClient currentHosClient = MySingleton.getInstance().getHosAppClient();

                    if(currentHosClient != null){
                        if(currentHosClient.getCanadaEnabled() == 0){
                            currentHosClient.setCanadaEnabled(1);

                            HosClientBL.AddHosClientToTransfer(currentHosClient, activeDriver);
                            MySingleton.getInstance().setHosAppClient(currentHosClient);
                            HosClientBL.ManageHosClient(currentHosClient);
                        }
                    }
                }

                // The driver is updated in memory first, then in local storage, then queued for
                // transfer.
                MySingleton.getInstance().setActiveDriver(activeDriver);
                DriverBL.UpdateDriver(activeDriver);
                DriverBL.AddDriverToTransfer(activeDriver);

                // A jurisdiction event is recorded when either the old or the new ruleset is
                // Canadian, so switching in either direction is logged.
                if (Utils.isCanada(ruleSet) || Utils.isCanada(newRuleSetId)) {
                    String location = newDuty.getDriverLocationDesc();
                    long loggedTs = System.currentTimeMillis() / 1000L;
                    String notes;
                    notes = getString(R.string.text_remark_jurisdiction, String.valueOf(newJurisdictionSelected));
                    int rulesetId = newRuleSetId;
                    Event jurisdictionEvent = EventBL.buildJurisdictionEvent(newJurisdictionSelected, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), notes, loggedTs, rulesetId, location);
                    // When the builder returns null, no event is stored, but the notifications and
                    // the last jurisdiction are still cleared.
                    if (jurisdictionEvent != null) {
                        EventBL.AddEventToTransfer(jurisdictionEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        EventBL.AddEvent(jurisdictionEvent);
                    }
                    LocalNotificationManager.getInstance().removeNotifications(7);
                    final JurisdictionDataManager jurisdictionDataManager = JurisdictionDataManager.getInstance();
                    jurisdictionDataManager.setLastJurisdiction(null);
                }

                AlertDialogsUtils.ShowLoadingDialog(PrincipalActivity.this, getString(R.string.updating_logs), false);
                task = new AdjusterTaskController();
                task.setListener(this);
                // Logs are readjusted from the cycle start derived from the driver's accumulators
                // and the new ruleset; the result comes back through this activity as listener.
                AdjusterTaskParams params = new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet()));

                task.execute(params);
            } else {
                // With no ruleset change the duty change is added at once and every selection
                // field returns to its idle value.
                AddNewDutyStatusChange();
                annotationCheck = 0;
                positionSelectedRuleSet = 0;
                positionBackSelectedRuleSet = 0;
                makeBack = false;
            }
            // This check runs after either branch.
            List<Shipment> shipments = ShipmentBL.GetShipments(activeDriver.getHosDriverId(),"DESC");
            boolean hasDelivered = false;
            // Stream.anyMatch needs API 24, so older devices use the plain loop; both give the
            // same result.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                for(Shipment shipment : shipments){
                    if("Position".equals(shipment.getShipmentDeliveryStatus())){
                        hasDelivered = true;
                        break;
                    }
                }
            }else{
                hasDelivered = shipments.stream().anyMatch(shipment -> "Position".equals(shipment.getShipmentDeliveryStatus()));
            }

            if (hasDelivered) {
                String oldDriverStatus = lastDuty.getOldDriverStatus();
                String newDriverStatus = newDuty.getNewDriverStatus();

                // The delivery popup only appears for a change from status "D" to "OFF" or "ON",
                // and only when a shipment has status "Position".
                if (oldDriverStatus != null && newDriverStatus != null && oldDriverStatus.equals("D")
                        && (newDriverStatus.equals("OFF") || newDriverStatus.equals("ON"))) {
                    handleMakingDeliveryPopup();
                }
            }
        }
    }

    // Method to show the certification alert dialog
    private void showCertificationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.certify_log_message))
                .setNegativeButton(getString(R.string.certify_log), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_CERTIFICATION] User clicked 'Certify Records' - navigating to certification screen");
                        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_CERTIFICATION] Logout deferred until certification complete");

                        // Deferring logout until certification is completed
                        dialog.dismiss();
                        Intent intent = new Intent(PrincipalActivity.this, CertifyRecordListActivity.class);
                        intent.putExtra("origin", "logout");
                        startActivity(intent);
                    }
                })
                .setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_CERTIFICATION] User clicked 'Logout Anyway' - proceeding without certification");
                        dialog.dismiss();
                        executeLogout();
                    }
                });
        final AlertDialog dialog = builder.create();
        // The window can be null, so insets are only set up when it exists.
        if (dialog.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
        }
        dialog.show();
        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_CERTIFICATION] Certification alert dialog displayed");
    }

    private void showDiagnosticsDialog(String hosDriverId) {
        StringBuilder malFunctionList = new StringBuilder();
        try {
            int length = Core.DiagnosticCode.values().length;
            // The loop stops at length - 1, so the last DiagnosticCode constant is never queried.
            for (int i = 0; i < length - 1; i++) {
                // The code is wrapped in single quotes before it is handed to the lookup.
                Event lastMalfunctionDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(hosDriverId, "'" + Core.DiagnosticCode.values()[i].getCode() + "'");
                if (lastMalfunctionDiagnosticEvent != null) {
                    // Only logged or cleared events are listed; other event codes for the same
                    // diagnostic are left out.
                    if (lastMalfunctionDiagnosticEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() || lastMalfunctionDiagnosticEvent.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                        String status = (lastMalfunctionDiagnosticEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) ? "Logged" : "Cleared";
                        String type = "Type: " + lastMalfunctionDiagnosticEvent.getEventType();
                        String timestamp = "Timestamp: " + Utils.formatTime(lastMalfunctionDiagnosticEvent.getTimestamp());
                        String codeValue = lastMalfunctionDiagnosticEvent.getMalFunctionDiagnosticCode();
                        Core.DiagnosticCode diagnosticCode = Core.DiagnosticCode.getDiagnosticCodeByCode(codeValue);
                        String code = "Code: " + (diagnosticCode != null ? diagnosticCode.getValue() : "Unknown (" + codeValue + ")");
                        malFunctionList.append("Status: ").append(status).append("\n")
                                .append(type).append("\n")
                                .append(timestamp).append("\n")
                                .append(code).append("\n\n");
                    }
                }
            }
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: ", ex.getMessage());
            ApolloLogger.getInstance().e("DiagnosticDialog", "Exception", ex);
            // The error line is appended after whatever entries were already built.
            malFunctionList.append("Error occurred while fetching diagnostics.");

        }
        Dialog diagnosticsDialog = new AlertDialog.Builder(PrincipalActivity.this)
                .setTitle("Diagnostics Info")
                .setMessage(malFunctionList.length() == 0 ?
                        "No diagnostics found." : malFunctionList.toString())
                .setPositiveButton("OK", null)
                .create();
        if (diagnosticsDialog.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(diagnosticsDialog.getWindow());
        }
        diagnosticsDialog.show();
    }

    private void showMalfunctionDatesDialog(String hosDriverId) {
        StringBuilder malFunctionList = new StringBuilder();
        int length = Core.MalfunctionCode.values().length;
        // As with diagnostics, the last MalfunctionCode constant is skipped.
        for (int i = 0; i < length - 1; i++) {
            Core.MalfunctionCode malfunctionType = Core.MalfunctionCode.values()[i];
            Event lastMalfunctionDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(hosDriverId, "'" + malfunctionType.getCode() + "'");

            if (lastMalfunctionDiagnosticEvent != null) {
                long timestamp = lastMalfunctionDiagnosticEvent.getTimestamp();
                int eventCode = lastMalfunctionDiagnosticEvent.getEventCode();

                if (eventCode == EventCode.MALFUNCTION_LOGGED.getCode() || eventCode == EventCode.MALFUNCTION_CLEARED.getCode()) {
                    String status = (eventCode == EventCode.MALFUNCTION_LOGGED.getCode()) ? "Logged" : "Cleared";
                    String formattedTimestamp = Utils.formatTime(timestamp);
                    String codeValue = lastMalfunctionDiagnosticEvent.getMalFunctionDiagnosticCode();
                    Core.MalfunctionCode malfunctionCode = Core.MalfunctionCode.getMalfunctionCodeByCode(codeValue);
                    String codeName = (malfunctionCode != null) ? malfunctionCode.getValue() : "Unknown";
                    malFunctionList.append("Status: ").append(status).append("\n")
                            .append("Type: ").append(7).append("\n")
                            .append("Timestamp: ").append(formattedTimestamp).append("\n")
                            .append("Code: ").append(codeName)
                            .append(" (").append(codeValue).append(")")
                            .append("\n\n");
                }
            } else {
                // No MalfunctionCode was found. Inform the user accordingly.
                malFunctionList.append("Status: ")
                        .append("Not Found")
                        .append("\n")
                        .append("Code: ")
                        .append(malfunctionType.getValue())
                        .append(" (")
                        .append(malfunctionType.getCode())
                        .append(")")
                        .append("\n\n");
            }
        }

        // If nothing was added for any MalfunctionCode type, provide a default message.
        if (malFunctionList.length() == 0) {
            // Codes with no event still add a "Not Found" entry, so this default only appears when
            // no constant is iterated.
            malFunctionList.append("No malfunction events found.");
        }

        // Create a dialog to display the MalfunctionCode information to the user.
        Dialog malfunctionsDialog = new AlertDialog.Builder(PrincipalActivity.this)
                .setTitle("Malfunctions Info")
                .setMessage(malFunctionList.toString())
                .setPositiveButton("OK", null)
                .create();
        if (malfunctionsDialog.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(malfunctionsDialog.getWindow());
        }
        malfunctionsDialog.show();
    }

    /**
     * Any exception is swallowed, and nothing is shown when there are no accumulators.
     */
    private void showRecapInformation(View toolTip) {
        try {
            if (activeDriverAcum != null) {
                if ("OFF".equals(EventBL.GetNewDutyStatus(lastDuty)) || "SB".equals(EventBL.GetNewDutyStatus(lastDuty))) {
                    long currentTimeSeconds = System.currentTimeMillis() / 1000L;
                    long lastDutyTimestamp = lastDuty.getTimestamp();
                    long timeDifference = currentTimeSeconds - lastDutyTimestamp;
                    int restartHours = EventManagerUtil.getCycleResetHours(activeDriver.getRuleSet(), activeDriverAcum);
                    long restartSeconds = restartHours * 3600L; // Convert hours to seconds

                    // A rest since the last OFF or SB event at least as long as the cycle reset
                    // shows the no-recap tip instead. For example, 34 hours gives 122400 seconds.
                    // A reset of 0 turns this shortcut off.
                    if (restartSeconds > 0 && timeDifference >= restartSeconds) {
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                                .anchorView(toolTip)
                                .text(getString(R.string.no_recap))
                                .gravity(Gravity.TOP)
                                .animated(true)
                                .transparentOverlay(false)
                                .build();
                        tooltip.show();
                        return;
                    }
                }
                // Cycle length in seconds; an 8-day cycle gives 691200.
                long daysCyle = (EventManagerUtil.getDaysCycle(activeDriver.getRuleSet()) * 86400);
                long recapEnds = activeDriverAcum.getCycleStartTimestamp() + daysCyle;
                double hoursWorked = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp(), 0);
                double hoursWorkedAtTheEnd = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp() + 86400, 0);
                // The hours that drop out of the cycle after its first day: hours counted from the
                // cycle start minus hours counted from one day later. The result is capped at 24.
                double recapTime = hoursWorked - hoursWorkedAtTheEnd;
                if (recapTime > 24) {
                    recapTime = 24;
                }
                String recapTimeStr = Utils.FormatTimeToString(recapTime);
                // Shown in the driver's own time zone with US formatting; recapEnds is in seconds,
                // so it is multiplied by 1000 for milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
                TimeZone tz = TimeZone.getTimeZone(activeDriver.TimeZone());
                sdf.setTimeZone(tz);
                String recapEndsTime = sdf.format(recapEnds * 1000);
                final SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                        .anchorView(toolTip)
                        .text(getString(R.string.recap, recapTimeStr, recapEndsTime))
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                tooltip.show();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * This only stores the two remarks and a "true" flag; nothing is displayed here.
     */
    private void showRemarksChangedNotificationWhenUserChangesFromDrivingToNonDrivingState(String lastRemark, String newRemark) {
        Utils.SaveKey("oldRemark",lastRemark);
        Utils.SaveKey("newRemark",newRemark);

        Utils.SaveKey("shouldShowRemarkChangedPopUpWhenUserHaltsDriving", String.valueOf(true));
    }

    private void showRemarksChangedPopUp(String oldRemark, String newRemark, int state) {
        // Objects.equals also treats two null remarks as unchanged, so no popup is shown for them.
        if (Objects.equals(oldRemark, newRemark)) {
            return;
        }

        // This is a one-shot popup. It only shows when the stored flag is not exactly "false", and
        // the flag is cleared before the dialog opens, so it shows at most once per flag set.
        if (Utils.GetValue("shouldShowRemarkPopup").equals(String.valueOf(false))) {
            return;
        }

        Utils.SaveKey("shouldShowRemarkPopup", String.valueOf(false));

        String eventDescription = getEvent(state);

        Long timestamp = getEventTimestamp(state);
        String formattedTime = "Unknown time";
        if (timestamp != null && timestamp > 0) {
            // Event timestamps are in seconds. The long literal keeps the multiplication to
            // milliseconds from overflowing an int.
            Date date = new Date(timestamp * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault());
            formattedTime = sdf.format(date);
        }

        String message = "The carrier has changed the remark from \"" + oldRemark +
                "\" to \"" + newRemark + "\" for event \"" + eventDescription +
                "\" at time: " + formattedTime;

        new AlertDialog.Builder(this)
                .setTitle("Remark Changed")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Acknowledge", (dialog, which) -> {
                    Utils.applyNewRemark(newRemark, state, this);
                    dialog.dismiss();
                })
                .setNegativeButton("Reject", (dialog, which) -> {
                    Utils.applyOldRemark(oldRemark, state, this);
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Nothing is shown here. This only stores the old and new ruleset names and ids and the two
     * jurisdiction ids, as strings, and raises the flag that requests the popup when driving halts.
     */
    private void showRuleSetChangedNotificationWhenUserChangesFromDrivingToNonDrivingState(String oldRulesetName, int oldRuleset, String newRulesetName, int newRuleset, int newJurisdiction, int previousJurisdiction){
        Utils.SaveKey("oldRuleSet", oldRulesetName);
        Utils.SaveKey("newRuleSet", newRulesetName);
        Utils.SaveKey("oldRuleSetID", String.valueOf(oldRuleset));
        Utils.SaveKey("newRuleSetID", String.valueOf(newRuleset));
        Utils.SaveKey("newJurisdictionID", String.valueOf(newJurisdiction));
        Utils.SaveKey("previousJurisdictionID", String.valueOf(previousJurisdiction));
        Utils.SaveKey("shouldShowRuleSetChangedPopUpWhenUserHaltsDriving", String.valueOf(true));
    }

    private void showRuleSetChangedPopUp(String oldRulesetName, int oldRuleset, String newRulesetName, int newRuleset, int newOnCycle, int newOnShift){
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            ApolloLogger.getInstance().i("PrincipalActivity", "Unable to get active driver");
            return;
        }
        int currentRuleSet = activeDriver.getRuleSet();
        String currentRuleSetName = activeDriver.getRuleSetName();
        // The prompt is skipped when both the name and the id already match the active driver's
        // ruleset. A difference in either one shows it.
        if (currentRuleSetName.equals(newRulesetName)
                && currentRuleSet == newRuleset) {
            ApolloLogger.getInstance().i("PrincipalActivity", "Requested ruleset is already enforced");
            return;
        }
        Utils.showNewRuleSetPromptWithCycles(
                this,
                oldRulesetName,
                oldRuleset,
                newRulesetName,
                newRuleset,
                newOnCycle,
                newOnShift,
                this::UpdateRemainingTimes
        );

        ApolloLogger.getInstance().d("PrincipalActivity", "Driver accepted ruleset change, updating it and calling UpdateRemainingTimes to reflect new ruleset change of cycles." );
    }

    /**
     * Runs after a duty-status change has been evaluated. It saves the schedule and dashboard,
     * refreshes lastDuty, shows violations and re-enables or locks the Drive button.
     */
    private void updateAfterAlgorithm(String violateList, List<Violation> violations) {

        // The adverse-conditions value is passed as a flag that is set when it is 1 or more.
        ScheduleBL.UpdateChangeStatusSchedule(newDuty, activeDriver, (activeDriver.getAdverseConditions() >= 1));

        Dashboard dashboard = new Dashboard(activeDriver.getHosDriverId(),
                activeDriverAcum.getOnShiftAcum(),
                activeDriverAcum.getDrvShiftAcum(),
                activeDriverAcum.getOnCycleAcum(),
                activeDriverAcum.getLastBreakTimestamp(),
                violateList,
                newDuty.getTimestamp(),
                newDuty.getLocation(),
                activeDriver);

        if(violateList.equals("D")){
            // The next 30-minute break is due 8 hours (28800 s) after the last break. It is only
            // set when violateList is exactly "D".
            dashboard.setNext30Break(activeDriverAcum.getLastBreakTimestamp() + ( 8 * 3600 ));
        }

        DriverAcumBL.AddDriverAcumDashboardToTransfer(activeDriverAcum, dashboard);

        ShowDVIR(newDuty);

        ShowCertifyingLog(activeDriver,activeDriverAcum,lastDuty.getTimestamp(),newDuty.getTimestamp());

        if(Utils.isCanada(activeDriver.getRuleSet())) {
            // lastDuty still holds the status before the change here. Leaving YM or PU under a
            // Canadian ruleset cancels notification id 4.
            if (lastDuty != null && ("YM".equals(lastDuty.getNewDriverStatus()) || "PU".equals(lastDuty.getNewDriverStatus()))) {
                NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nMgr != null) {
                    nMgr.cancel(4);
                }
            }
        }

        // lastDuty is refreshed only after the YM/PU check above, which depends on the previous
        // status.
        lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
        lastDuty.setEventTime(System.currentTimeMillis());

        String messageStringViolations = "";

        Iterator<Violation> iterator = violations.iterator();
        while (iterator.hasNext()) {
            Violation violation = iterator.next();
            messageStringViolations += violation.getViolation() + "\n";
        }

        // An empty violation list shows no dialog. Drivers whose exemption is 1 or more never see
        // it.
        if (messageStringViolations.length() > 0 && MySingleton.getInstance().getActiveDriver().getExemption() < 1) {
            Utils.ShowDialog(this, getString(R.string.violation), messageStringViolations);
        }

        refreshUIAfterNewDutyStatusChange();

        checkFirmwareUpgrade(violateList);

        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());

        AlarmService.lockedDriver = null;

        // The Drive button stays disabled while the latest event is an automatic driving event
        // with clientData1 equal to 1.
        Event latestEvent = EventBL.GetBefore(activeDriver.getHosDriverId(), System.currentTimeMillis() / 1000L);
        if (latestEvent != null && EventBL.isEventDrivingAutomatic(latestEvent) && latestEvent.getClientData1() == 1) {
            btnD.setEnabled(false);
        } else {
            btnD.setEnabled(true);
        }

    }

    /**
     * Shows the day-2 deferral figures. Off time is counted from local midnight up to now, using
     * yesterday's last event for the state at midnight.
     */
    private void updateDay2DeferralTimes()
    {
        long offDutySecsInDay = 0;
        long previousEventTime = 0;
        long eventTimeOfToday = 0;
        boolean isOnDuty = false;

        // Yesterday is the 86400 s window ending at local midnight. Only its last event is used,
        // to know whether the day began on duty.
        List<Event> events = EventBL.getEventsCollectedFromTime(startOfDayInCurrentTimeZoneInSecs - 86400L, startOfDayInCurrentTimeZoneInSecs, MySingleton.getInstance().getDriverID());
        List<Event> eventsToday = EventBL.getEventsCollectedFromTime(startOfDayInCurrentTimeZoneInSecs, (System.currentTimeMillis()/1000L), MySingleton.getInstance().getDriverID());

        previousEventTime = startOfDayInCurrentTimeZoneInSecs;

        Event lastEvent;

        if (events.size() > 0)
            lastEvent = events.get(events.size() -1);
        else
            lastEvent =null;

        // If yesterday ended in D, ON or PS and there is no event yet today, the time since
        // midnight is not counted as off duty.
        if(lastEvent != null && (
                lastEvent.getEventCode() == EventTypeInfo.DUTY_STATUS_D.getEventCode()
                    && lastEvent.getEventType() == EventTypeInfo.DUTY_STATUS_D.getEventType()
                || (lastEvent.getEventCode() == EventTypeInfo.DUTY_STATUS_ON.getEventCode()
                    && lastEvent.getEventType() == EventTypeInfo.DUTY_STATUS_ON.getEventType())
                || (lastEvent.getEventCode() == EventTypeInfo.DUTY_STATUS_ON_PS.getEventCode()
                    && lastEvent.getEventType() == EventTypeInfo.DUTY_STATUS_ON_PS.getEventType()))) {
            isOnDuty = true;
        }


        for (Event e : eventsToday) {
            if (
                    (
                            e.getEventCode() == EventTypeInfo.DUTY_STATUS_OFF.getEventCode()
                            && e.getEventType() == EventTypeInfo.DUTY_STATUS_OFF.getEventType()
                    )
                    ||
                    (
                            e.getEventCode() == EventTypeInfo.DUTY_STATUS_SB.getEventCode()
                            && e.getEventType() == EventTypeInfo.DUTY_STATUS_SB.getEventType()
                    )
                    ||
                    (
                            e.getEventCode() == EventTypeInfo.ALLOWED_CONDITIONS_PU.getEventCode()
                            && e.getEventType() == EventTypeInfo.ALLOWED_CONDITIONS_PU.getEventType()
                    )
                    ||
                    (
                            e.getEventCode() == EventTypeInfo.ALLOWED_CONDITIONS_YM.getEventCode()
                            && e.getEventType() == EventTypeInfo.ALLOWED_CONDITIONS_YM.getEventType()
                    )
            ) {

                ApolloLogger.getInstance().d("PrincipalActivity", "Found a variation of Off Duty event for the day: " + new Gson().toJson(e));

                if(eventTimeOfToday == 0){
                    ApolloLogger.getInstance().d("PrincipalActivity", "Driver driving thruout the night eventTime: " + e.getTimestamp());
                }

                isOnDuty = false;

            } else if (
                    (
                            e.getEventCode() == EventTypeInfo.DUTY_STATUS_D.getEventCode()
                            && e.getEventType() == EventTypeInfo.DUTY_STATUS_D.getEventType()
                    )
                    ||
                    (
                            e.getEventCode() == EventTypeInfo.DUTY_STATUS_ON.getEventCode()
                            && e.getEventType() == EventTypeInfo.DUTY_STATUS_ON.getEventType()
                    )
                    ||
                    (
                            e.getEventCode() == EventTypeInfo.DUTY_STATUS_ON_PS.getEventCode()
                            && e.getEventType() == EventTypeInfo.DUTY_STATUS_ON_PS.getEventType()
                    )
            ) {

                ApolloLogger.getInstance().d("PrincipalActivity", "Found a variation of On Duty event for the day: " + new Gson().toJson(e));

                if(eventTimeOfToday == 0){
                    // Before the first event of today, the off time runs from midnight. E.g. a
                    // first ON at 06:00 adds 21600 s. After that, the gap since the previous event
                    // is added instead.
                    offDutySecsInDay+= e.getTimestamp() - startOfDayInCurrentTimeZoneInSecs;
                }else{
                    offDutySecsInDay+= e.getTimestamp() - previousEventTime;
                }

                isOnDuty = true;

            } else {
                ApolloLogger.getInstance().d("PrincipalActivity", "Found neither Off nor on Duty event for the day: " + new Gson().toJson(e));
            }
            // eventTimeOfToday only marks whether an event has been seen yet today. It keeps the
            // timestamp of the first one.
            if(eventTimeOfToday == 0){
                eventTimeOfToday = e.getTimestamp();
            }
            previousEventTime = e.getTimestamp();
        }
            if(isOnDuty == false){
                // While the driver is still off duty, the time from the last event up to now also
                // counts.
                offDutySecsInDay+= ((System.currentTimeMillis()/1000L) - previousEventTime);
            }

        // Day 2 target is 10 hours (600 minutes) plus the minutes deferred on day 1. E.g. 60
        // deferred minutes shows 11:00.
        String newTvDiffTimeValue = getTimeInText(activeDriverAcum.getOffDutyTimeDeferred() + 600);
        tvDiffTimeValue.setText(newTvDiffTimeValue);
        tvDiffTimeValueCollapse.setText(newTvDiffTimeValue);
        // offDutySecsInDay is in seconds, so it is turned into minutes before comparing with the
        // minute-based target.
        if((offDutySecsInDay/60)<(activeDriverAcum.getOffDutyTimeDeferred() + 600))
        {
            String txtDeferralTimeValue = getTimeInText(activeDriverAcum.getOffDutyTimeDeferred());
            tvDeferralTimeValue.setText(txtDeferralTimeValue);
        }
        else
        {
            tvDeferralTimeValue.setText("--:--");
        }
        tvDeferralDay.setText(getString(R.string.deferral_day_2));

        cbDeferral.setChecked(true);
        cbDeferral.setEnabled(false);
    }

    private void updatePUButtonWidget() {
        WidgetStatus status = MySingleton.getInstance().getWidgetStatus();
        status.setEnablePU(btnPU.isEnabled());
        MySingleton.getInstance().setWidgetStatus(status);
        // A widget id of 0 means no widget is placed, so only the stored status is updated.
        if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            AppWidget.updatePUButton(MyApplication.GetAppContext(), appWidgetManager, status);
        }
    }

    private void updateShortHaulExemption(){
        try {
            // The toggle is visible only for rulesets that allow the 16-hour short-haul exemption.
            // It is checked only for asphalt or oversized rulesets with shortHaulEnabled equal to
            // 1.
            if(activeDriver != null && EventManagerUtil.isRuleSetAllowToUse16ShortHaulExemption( activeDriver.getRuleSet())) {
                shortHaulExemption.setVisibility(View.VISIBLE);
            }else{
                shortHaulExemption.setVisibility(View.GONE);
            }
            if(activeDriver != null && (Utils.isAsphalt(activeDriver.getRuleSet()) || Utils.isOversized(activeDriver.getRuleSet())) && activeDriver.getShortHaulEnabled() == 1){
                shortHaulExemption.setChecked(true);
            }else{
                shortHaulExemption.setChecked(false);
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.updateShortHaulExemption: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "updateShortHaulExemption", ex);
        }
    }

    private void updateStatus()
    {
        String newStatus = EventBL.GetNewDutyStatus(lastDuty);//New States
        UnSelectAllButton();
        // Off is selected by default, so an unmatched status leaves only Off highlighted. PU and
        // ON-WT keep Off selected alongside their own button, and YM also highlights On.
        btnOff.setSelected(true);

        ApolloLogger.getInstance().d("PrincipalActivity", "newStatus: " + newStatus);

        switch (newStatus)
        {
            case "OFF":
                break;
            case "ON":
                ApolloLogger.getInstance().d("PrincipalActivity", "Case of ON");
                btnOff.setSelected(false);
                btnOn.setSelected(true);
                break;
            case "D":
                ApolloLogger.getInstance().d("PrincipalActivity", "Case of D");
                btnOff.setSelected(false);
                btnD.setSelected(true);
                break;
            case "YM":
                ApolloLogger.getInstance().d("PrincipalActivity", "Case of YM");
                btnOff.setSelected(false);
                btnYM.setSelected(true);
                btnOn.setSelected(true);
                break;
            case "PU":
                ApolloLogger.getInstance().d("PrincipalActivity", "Case of PU");
                btnOff.setSelected(true);
                btnPU.setSelected(true);
                break;
            case "SB":
                ApolloLogger.getInstance().d("PrincipalActivity", "Case of SB");
                btnOff.setSelected(false);
                btnSB.setSelected(true);
                break;
            case "ON-WT":
                ApolloLogger.getInstance().d("PrincipalActivity", "Case of ON-WT");
                btnOn.setSelected(true);
                break;
            case "PS":
                ApolloLogger.getInstance().d("PrincipalActivity", "Case of PS");
                btnOff.setSelected(false);
                btnPS.setSelected(true);
                break;
        }
        updateWidget();
    }

    /**
     * offDutyTimeDeferred is in minutes. It is stored whatever the deferral day is, but the labels
     * are only updated for deferral days 1 and 2. Any exception is reported and logged, not
     * rethrown.
     */
    private void updateTimesOfDeferral(int offDutyTimeDeferred) {
        try {
            ApolloLogger.getInstance().d("PrincipalActivity", "In updateTimesOfDeferral offDutyTimeDeferred: " + offDutyTimeDeferred);
            if (activeDriver != null && activeDriverAcum != null) {

                activeDriverAcum.getOffDailyAcum();

                long currentEpochTimeInSeconds = System.currentTimeMillis() / 1000L;
                long startOfDayTime = activeDriverAcum.getDayStartTimestamp();
                long normalEndOfDayInSeconds = DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), currentEpochTimeInSeconds);

                long dayStartOfLastDuty = 0;
                boolean isOffDuty = (lastDuty != null) ? EventBL.newStatusIsOffTime(lastDuty) : false;
                if (isOffDuty) {
                    if (currentEpochTimeInSeconds > normalEndOfDayInSeconds && (currentEpochTimeInSeconds - startOfDayTime) >= (24 * 3600)) {
                        dayStartOfLastDuty = lastDuty.getTimestamp();
                    } else {
                        dayStartOfLastDuty = lastDuty.getTimestamp();

                    }
                }
                Event deferralEvent = new Event();
                deferralEvent.setTimestamp(System.currentTimeMillis() / 1000L);
                deferralEvent.setHosHeaderId(0);

                deferralEvent.setNewDriverStatus("OFF");

                // The start of the local day comes back in milliseconds and is used here in
                // seconds.
                long startOfDayInSeconds = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000;
                // Off-duty seconds today are the seconds elapsed since local midnight minus all
                // duty seconds of the day, floored at 0 below.
                long offDutySecs = ((System.currentTimeMillis() / 1000L) - startOfDayInSeconds) -
                        getTotalDutySecsOfTheDay();

                if (offDutySecs < 0)
                    offDutySecs = 0;

                // Minutes to seconds, e.g. 90 minutes is 5400 s.
                long deferredTimeInSeconds = (offDutyTimeDeferred * 60);

                // Off-duty still owed today in seconds: 10 h (36000 s) minus the deferred minutes
                // minus off time already taken, floored at 0. E.g. 60 deferred minutes (3600 s)
                // and 5 h off (18000 s) leave 14400 s, shown as 04:00.
                long remainingOffDutyTimeSeconds = ((10 * 3600) - deferredTimeInSeconds) - offDutySecs;

                if (remainingOffDutyTimeSeconds < 0) {
                    remainingOffDutyTimeSeconds = 0;
                }

                // 36000 s is 10 hours. Once a day-1 deferral has that much off time, the deferral
                // is cancelled and the stored deferral day and minutes are reset to 0.
                if(offDutySecs >= 36000 && activeDriverAcum.getDeferralDay() == 1)
                {
                    ApolloLogger.getInstance().d("PrincipalActivity", "Cancelling deferral as 10 hours of Off duty hours have been recorded ");

                    cbDeferral.setText(R.string.deferral);
                    cbDeferral.setEnabled(true);
                    cbDeferral.setChecked(false);
                    CloseDeferralView();
                    CloseDeferralViewCollapse();

                    // The event returned when the deferral is cleared, if any, is queued for
                    // transfer.
                    Event eventToRemove = clearDeferralEvent(MySingleton.getInstance().getMobileId(), MySingleton.getInstance().
                            getActiveDriver().getHosClientId());

                    if(eventToRemove != null)
                    {
                        EventBL.AddEventToTransfer(eventToRemove, Core.TransferMotive.ADD_EVENT.ordinal());
                    }

                    // The reset is saved locally first and then queued for transfer, so both
                    // copies carry deferral day 0 and 0 deferred minutes.
                    activeDriverAcum.setDeferralDay(0);
                    activeDriverAcum.setOffDutyTimeDeferred(0);
                    DriverAcumBL.UpdateDriverAcum(activeDriverAcum, "PrincipalActivity 6");
                    DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);

                    ApolloLogger.getInstance().d("PrincipalActivity", "Transfer activeDriverAcum 6 activeDriverAcum : " + new Gson().toJson(activeDriverAcum) + " deferralDayCheck: deferral day: " +  activeDriverAcum.getDeferralDay() + " deferred time: " + activeDriverAcum.getOffDutyTimeDeferred());
                }
                else {
                    long currentOffTimeInSeconds = remainingOffDutyTimeSeconds;
                    String departureTimeForEvent;
                    String offDutyTimeRemaining;
                    offDutyTimeRemaining = Utils.getInHHMMFormat(currentOffTimeInSeconds);
                    departureTimeForEvent = Utils.getInHHMMFormat(offDutySecs);

                    // The chosen minutes are saved before the labels are filled in, so later reads
                    // see the same value.
                    activeDriverAcum.setOffDutyTimeDeferred(offDutyTimeDeferred);
                    DriverAcumBL.UpdateDriverAcum(activeDriverAcum, "PrincipalActivity 7");

                    switch (activeDriverAcum.getDeferralDay()) {
                        case 1:
                            tvOffDutyTime.setText(R.string.text_remaining_off_duty_time);
                            tvOffDutyTimeValue.setText(offDutyTimeRemaining);
                            String deferralTimeValue = getTimeInText(offDutyTimeDeferred);
                            tvDeferralTimeValue.setText(deferralTimeValue);
                            // Day 1 needs 600 minutes (10 h) minus what is deferred. E.g. 120
                            // deferred minutes gives 480, shown as 08:00.
                            int diffValue = 600 - offDutyTimeDeferred;
                            String diffValueSting = getTimeInText(diffValue);
                            tvDiffTimeValue.setText(diffValueSting);
                            tvDiffTimeValueCollapse.setText(diffValueSting);
                            tvDeferralDay.setText(getString(R.string.deferral_day_1));
                            cbDeferral.setText(R.string.deferral_day_1);
                            cbDeferral.setChecked(true);
                            cbDeferral.setEnabled(false);
                            break;
                        case 2:
                            tvOffDutyTime.setText(R.string.text_off_duty_time);
                            tvOffDutyTimeValue.setText(departureTimeForEvent);
                            String deferralTimeValue2 = getTimeInText(offDutyTimeDeferred);
                            tvDeferralTimeValue.setText(deferralTimeValue2);

                            // Day 2 shows 10 hours plus the minutes deferred on day 1
                            int diffValue2 = 600 + offDutyTimeDeferred;
                            String diffValueSting2 = getTimeInText(diffValue2);
                            tvDiffTimeValue.setText(diffValueSting2);
                            tvDiffTimeValueCollapse.setText(diffValueSting2);
                            // On day 2 the collapsed difference label is hidden.
                            tvDiffTimeValueCollapse.setVisibility(View.GONE);
                            tvDeferralDay.setText(getString(R.string.deferral_day_2));
                            cbDeferral.setText(R.string.deferral_day_2);
                            cbDeferral.setChecked(true);
                            cbDeferral.setEnabled(false);
                            break;
                    }
                }
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.updateTimesOfDeferral: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "updateTimesOfDeferral", ex);
        }
    }

    private void updateTimesOfDeferralAlberta(int minutes) {
        try {
            if (activeDriver != null && activeDriverAcum != null) {
                // Seconds since the epoch, compared with lastDuty's timestamp on the same scale.
                long currentTime = System.currentTimeMillis() / 1000;
                double toAddHours = 0;
                // Elapsed time is counted only when the last duty is an off status. Otherwise it
                // stays 0. For example, 5400 s gives 1.5 h, shown as 90 minutes.
                if (lastDuty != null && EventBL.newStatusIsOffTime(lastDuty)) {
                    double onDutyTime = currentTime - lastDuty.getTimestamp();
                    toAddHours = onDutyTime / 3600;
                }
                // Only deferral days 1 and 2 update the views. Any other value leaves them
                // unchanged.
                switch (activeDriverAcum.getDeferralDay()){
                    case 1 :
                        String textOffDuty = getTimeInText(toAddHours*60);
                        tvOffDutyTimeValue.setText(textOffDuty);
                        String timeXmlTextView = getTimeInText(minutes);
                        tvDeferralTimeValue.setText(timeXmlTextView);
                        // Day 1 shows what remains of 480 minutes. For example, 120 deferred
                        // minutes shows 360.
                        String textViewDiff = getTimeInText(480 - minutes);
                        tvDiffTimeValue.setText(textViewDiff);
                        tvDiffTimeValueCollapse.setText(textViewDiff);
                        tvDeferralDay.setText(getString(R.string.deferral_shift_1));
                        break;
                    case 2:
                        String textOffDuty1 = getTimeInText(toAddHours*60);
                        tvOffDutyTimeValue.setText(textOffDuty1);
                        String timeXmlTextView2 = getTimeInText(minutes);
                        tvDeferralTimeValue.setText(timeXmlTextView2);
                        // Day 2 shows the deferred minutes added to 480. For example, 120 shows
                        // 600.
                        String textViewDiff2 = getTimeInText(minutes + 480);
                        tvDiffTimeValue.setText(textViewDiff2);
                        tvDiffTimeValueCollapse.setText(textViewDiff2);
                        tvDeferralDay.setText(getString(R.string.deferral_day_2));
                        break;
                }

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.updateTimesOfDeferralAlberta: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","updateTimesOfDeferralAlberta",ex);
        }
    }

    private void updateVin() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            // This runs 300 ms later on the main thread and reads the newest VIN at that moment,
            // not when it was posted. A missing VIN is passed on as an empty string.
            handler.postDelayed(() -> {
                String al = BluetoothService.getLastVINValue() == null ? "" :BluetoothService.getLastVINValue().getValue();
                    // Nothing is checked until the views exist.
                    if (viewCreationComplete) {
                        VINVerificationKt.isVINMatches(PrincipalActivity.this, al);
                    }
            }, 300);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.updateVin: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","updateVin",e);
        }
    }

    /**
     * Updates the widget with the current status of the components
     * First takes the status and then updates the widget with those values
     */
    private void updateWidget() {
        WidgetStatus ws = MySingleton.getInstance().getWidgetStatus();
        ApolloLogger.getInstance().d("PrincipalActivity",
                "btnOn.isSelected(): " + btnOn.isSelected() +
                        " btnD.isSelected(): " + btnD.isSelected() +
                        " btnOff.isSelected(): " + btnOff.isSelected() +
                        " btnSB.isSelected(): " + btnSB.isSelected() +
                        " btnPS.isSelected(): " + btnPS.isSelected() +
                        " btnYM.isSelected(): " + btnYM.isSelected() +
                        " btnPU.isSelected(): " + btnPU.isSelected() +
                        " btnD.isEnabled(): " + btnD.isEnabled() +
                        " btnPS.isEnabled(): " + btnPS.isEnabled() +
                        " btnYM.isEnabled(): " + btnYM.isEnabled() +
                        " btnPU.isEnabled(): " + btnPU.isEnabled());
        // The status is reset before every flag is copied from the buttons, so no stale state
        // survives. All seven buttons must already be bound.
        ws.resetStatus();
        ws.setON(btnOn.isSelected());
        ws.setD(btnD.isSelected());
        ws.setOFF(btnOff.isSelected());
        ws.setSB(btnSB.isSelected());
        ws.setPS(btnPS.isSelected());
        ws.setYM(btnYM.isSelected());
        ws.setPU(btnPU.isSelected());
        ws.setEnableD(btnD.isEnabled());
        ws.setEnablePS(btnPS.isEnabled());
        ws.setEnableYM(btnYM.isEnabled());
        ws.setEnablePU(btnPU.isEnabled());

        MySingleton.getInstance().setWidgetStatus(ws);
        // The home-screen widget is redrawn only when a widget id has been assigned.
        if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), widgetManager, ws);
        }
    }

    private void warningMessageOnNoLocationSelection() {
            warningMessage.setVisibility(View.VISIBLE);
            Drawable originalDrawable = ivSearchLocation.getDrawable();
            // The icon is scaled to 75% of the text size. For example, 40 px text gives a 30 px
            // icon.
            int newSize = (int) (informativeMessageForNoLocation.getTextSize() * 0.75f);
            // Without a drawable the warning is still shown, but its text is left unchanged.
            if (originalDrawable != null) {
                originalDrawable.setBounds(0, 0, newSize, newSize);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(getString(R.string.xLocationWarningMessage));
                // The one-character placeholder is replaced on screen by the image span covering
                // index 0 to 1.
                SpannableString ss = new SpannableString("i"); // "i" is a placeholder
                ss.setSpan(new CustomCenteringImageSpan(originalDrawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append(ss);
                ssb.append(getString(R.string.xLocationWarningMessage2));
                informativeMessageForNoLocation.setText(ssb);
            }
    }

    //
    // Interface methods
    //

    /**
     * Receives the location chosen in the location dialog
     *
     * @param geoLocation selected location
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        // The loading dialog closes whether or not a location came back. A null location changes
        // nothing.
        CloseGeolocationDialog();
        if (geoLocation != null) {
            if (etLocation != null) {
                etLocation.setText(geoLocation.GetDescription());
                // OK is enabled even for "No Location", which is only flagged with an error and
                // the warning. postiveButton and warningMessage must be bound whenever etLocation
                // is.
                postiveButton.setEnabled(true);
                // The case-insensitive comparison is made against the text just put in the field.
                if(etLocation.getText().toString().equalsIgnoreCase("No Location")){
                    etLocation.setError(getString(R.string.xLocationWarningMessage));
                    warningMessageOnNoLocationSelection();
                }else {
                    etLocation.setError(null);
                    warningMessage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void CancelLocationSelected() {
        CloseGeolocationDialog();
    }

    public void CloseGeolocationDialog() {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.CloseGeolocationDialog: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","CloseGeolocationDialog",e);
        }
    }

    /**
     * Adds the new duty status change, resets the selection state and refreshes the views
     */
    @Override
    public void onAdjustedTask() {
        // The new duty status is recorded before the selection state is reset, and onResume is
        // called directly so the views reload afterwards.
        AlertDialogsUtils.HideLoadingDialog(this);
        AddNewDutyStatusChange();
        annotationCheck = 0;
        positionSelectedRuleSet = 0;
        positionBackSelectedRuleSet = 0;
        makeBack = false;
        onResume();
    }

    public void ShowDeferralView() {
        viewDeferralInfo.setVisibility(View.VISIBLE);
        // Orientations other than landscape and portrait show the view without animation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Animation animation1 = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.move_right_to_left);
            viewDeferralInfo.startAnimation(animation1);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Animation animation1 = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.move);
            viewDeferralInfo.startAnimation(animation1);
        }
    }

    public void ShowDialogForLogin() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View addView;
            addView = inflater.inflate(R.layout.custom_information_view, null, false);
            ImageView ivPuCheck = addView.findViewById(R.id.ivPuCheck);
            ImageView ivYmCheck = addView.findViewById(R.id.ivYmCheck);
            ImageView ivExemption = addView.findViewById(R.id.ivExemption);
            LinearLayout llTextReason = addView.findViewById(R.id.llTextReason);
            TextView tvReasonExemption = addView.findViewById(R.id.tvReasonExemption);

            // Exemption counts as on for any value of 1 or more, while personal use and yard move
            // count only when exactly 1. A null activeDriver ends in the catch block, and no
            // dialog is shown.
            if(activeDriver.getExemption() >= 1){
                ivExemption.setImageResource(R.drawable.baseline_done_white);
                llTextReason.setVisibility(View.VISIBLE);
                tvReasonExemption.setText(activeDriver.getReasonExemption());
            }else{
                ivExemption.setVisibility(View.INVISIBLE);
                llTextReason.setVisibility(View.GONE);
            }
            if (activeDriver.getPersonalUse() == 1) {
                ivPuCheck.setImageResource(R.drawable.baseline_done_white);
            } else {
                ivPuCheck.setVisibility(View.INVISIBLE);
            }

            if (activeDriver.getYardMove() == 1) {
                ivYmCheck.setImageResource(R.drawable.baseline_done_white);
            } else {
                ivYmCheck.setVisibility(View.INVISIBLE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.exemption_mode_title))
                    .setView(addView)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CreateExemptionEvent();
                            if (alertDialogLogin != null && alertDialogLogin.isShowing()) {
                                alertDialogLogin.dismiss();
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CreateExemptionEvent();
                            if (alertDialogLogin != null && alertDialogLogin.isShowing()) {
                                alertDialogLogin.dismiss();
                            }
                        }
                    });
            alertDialogLogin = builder.create();
            alertDialogLogin.show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.showDialogForLogin: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","showDialogForLogin",ex);
        }
    }

    public void CloseDeferralViewCollapse() {
        if (viewTimeDeferredCollapse.getVisibility() == View.VISIBLE) {
            viewTimeDeferredCollapse.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 123: overlay permission request
        if (requestCode == 123) {
            // If overlay permission was not granted, the activity closes.
            if (!Settings.canDrawOverlays(this)) {
                finish();
            }
        } else if (resultCode == 301) {
            CreateExemptionEvent();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dismiss loading dialogs and refresh the views
     */
    @Override
    public void onAnotherDriverLogged() {
        AlertDialogsUtils.HideLoadingDialog(this);
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        onResume(); // Initialise values in views
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Get the current progress of the circular chart view
     *
     * @param remainingTime
     * @param maxValueChart
     * @param maxProgressValue
     * @param maxRemainingValue
     * @return
     */
    public int getCurrentProgress(double remainingTime, int maxValueChart, int maxProgressValue, int maxRemainingValue) {
        int currentProgress;

        // The remaining time is scaled to the progress range and rounded. For example, 5.5 × 100 /
        // 14 ≈ 39.29 gives 39. The division is done in double, so a zero maxValueChart does not
        // throw.
        currentProgress = (int) Math.round((remainingTime * maxProgressValue) / (maxValueChart));

        return currentProgress;
    }

    @Override
    public void OnVIN(ECMStringValue ecmStringValue) {
        // The VIN value itself is ignored. updateVin reads the latest one from BluetoothService.
        if(ecmStringValue == null)
            return;
        updateVin();
    }

    @Override
    public void OnRPM(ECMDoubleValue ecmDoubleValue, boolean b) {

    }

    @Override
    public void OnOdometer(ECMDoubleValue ecmDoubleValue) {

    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue ecmDoubleValue) {

    }

    @Override
    public void OnSpeed(ECMDoubleValue ecmDoubleValue) {

    }

    @Override
    public void OnEngineState(boolean b) {

    }

    @Override
    public void OnECMOdometerChange(ECMDoubleValue ecmDoubleValue) {
        if ((alertDialogOdometer == null || !alertDialogOdometer.isShowing())
                && !Utils.isVehicleInMotion(activeDriver, lastDuty) && newDuty == null && ecmDoubleValue != null) {
            ecmDoubleValue.getValue();
        }
    }

    public boolean isAdverseConditionEnabled() {
        // Either the driver's own setting or an adverse-conditions exemption on the last duty
        // turns this on. Null driver or duty simply falls through.
        if(activeDriver != null && activeDriver.getAdverseConditions() >= 1)
            return true;
        if(lastDuty != null && lastDuty.getExemption() == Core.EXEMPTION_ADVERSE_CONDITIONS){
            return true;
        }
        return false;
    }

    public boolean isShortHaul16HEnabled() {
        // Either the driver's setting or a 16-hour short-haul exemption on the last duty turns
        // this on.
        if(activeDriver != null && activeDriver.getShortHaulEnabled() == 1)
            return true;
        if(lastDuty != null && lastDuty.getExemption() == Core.EXEMPTION_SHORT_HAUL_16_HOURS){
            return true;
        }
        return false;
    }

    @Override
    public void OnClickItemDriver(Driver driver) {
        try {
            // Id -1 marks the entry that opens co-driver management. Clicking the driver who is
            // already active does nothing.
            if (driver != null && driver.getHosDriverId() == -1) {
                Intent intent = new Intent(this, CoDriverActivity.class);
                startActivity(intent);
            }else if(driver != null && driver.getHosDriverId() != MySingleton.getInstance().getActiveDriver().getHosDriverId()){
                DriverBL.ToggleDriverNew(driver);
                Utils.initialiseRTDBForDriverDrivingEventAssignment();
                if(alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // The toggle changes which driver is active, so both fields are reloaded from
                // MySingleton before initUI.
                activeDriver = MySingleton.getInstance().getActiveDriver();
                coDriver = MySingleton.getInstance().getCoDriver();
                initUI();
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.OnClickItemDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","OnClickItemDriver",e);
        }
    }

    @Override
    public void OnLongClickItemDriver(Driver driver) {
        try {
            // Both drivers must be set, and the entry with id -1 is ignored, as are drivers
            // already active or co-driving.
            if (driver != null && driver.getHosDriverId() != -1 && this.activeDriver != null
                    && this.coDriver != null) {
                if(this.activeDriver.getHosDriverId() != driver.getHosDriverId() && this.coDriver.getHosDriverId() != driver.getHosDriverId()) {
                    String newStatus = DriverBL.GetNewDutyStatus(this.coDriver.getHosDriverId());
                    // The co-driver cannot be replaced while their status is D. Only MySingleton
                    // is updated, and the local coDriver field stays as it was.
                    if (newStatus != null && !newStatus.isEmpty() && newStatus.equals("D")) {
                        Toast.makeText(this, getString(R.string.error_co_driver_can_be_change), Toast.LENGTH_LONG).show();
                    } else {
                        MySingleton.getInstance().setCoDriver(driver);
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.OnLongClickItemDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","OnLongClickItemDriver",e);
        }
    }

    @Override
    public void PUDistanceCompleteForTheDay() {
        ApolloLogger.getInstance().d("PrincipalActivity","Complete PUDistanceCompleteForTheDay");
        // Each step has its own try block, so a failure in one does not stop the rest.
        try {
            btnPU.setSelected(false);
        }catch (Exception ignore){
        }

        try{
            btnD.setSelected(true);
            updateStatus();
        }catch (Exception ignore){}

        try {
            ECMDoubleValue l_speed = BluetoothService.getLastSpeed();
            // An automatic driving event is built only when the last reported speed passes the
            // driving threshold.
            if (l_speed != null &&
                SpeedThresholdManager.shouldTransitionToDriving(l_speed.getValue(), false)) {

                if (MySingleton.getInstance().getHosAppClient() != null) {
                    // Client id 0 counts as unset. The app's current HOS client is preferred, and
                    // the first stored client is the fallback.
                    if (lastDuty != null && lastDuty.getHosClientId() == 0) {
                        ApolloLogger.getInstance().d("PrincipalActivity","Set lastDuty to the HOSClient value 1 : "+MySingleton.getInstance().getHosAppClient().getHosClientId());
                        lastDuty.setHosClientId(MySingleton.getInstance().getHosAppClient().getHosClientId());
                    }
                } else if (HosClientBL.GetHosClients() != null && HosClientBL.GetHosClients().size() > 0) {
                    if (lastDuty != null && lastDuty.getHosClientId() == 0) {
                        ApolloLogger.getInstance().d("PrincipalActivity","Set lastDuty to the HOSClient value 2 : "+HosClientBL.GetHosClients().get(0).getHosClientId());
                        lastDuty.setHosClientId(HosClientBL.GetHosClients().get(0).getHosClientId());
                    }
                }
                EventBL.buildToDrivingAutomatic(activeDriver, coDriver, lastDuty, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e("PrincipalActivity", "Error in automatic driving transition", e);
        }
    }


    public void addCanadaOffDutyToOnShift(boolean getTimeFromLastDuty) {
        ApolloLogger.getInstance().d("PrincipalActivity","addCanadaOffDutyToOnShift "+ getTimeFromLastDuty);
        // Elapsed time since toAddTimeInMillisStart, where 0 means no start was recorded, so the
        // elapsed time is forced to 0 on the next line.
        long onDutyTimeToTransferInMillis = System.currentTimeMillis() - toAddTimeInMillisStart;
        if(toAddTimeInMillisStart == 0) onDutyTimeToTransferInMillis = 0;
        // When asked, the time since the last duty's event time replaces the value above, even
        // when no start was recorded.
        if(getTimeFromLastDuty){
            if(lastDuty != null) {
                onDutyTimeToTransferInMillis = System.currentTimeMillis() - lastDuty.getEventTime();
            }
        }

        // A negative span or one over 24 hours is discarded, and the recorded start is kept
        // because the reset below is never reached.
        if (onDutyTimeToTransferInMillis < 0 || onDutyTimeToTransferInMillis > TimeUnit.HOURS.toMillis(24)) {
            return;
        }
        // From here on the start is cleared. Spans from 8 to 24 hours are consumed without any
        // transfer.
        toAddTimeInMillisStart = 0;
        // Only a non-zero span under 8 hours moves into the on-shift totals, and only under a
        // Canadian rule set. The active driver must be non-null at this point.
        if (onDutyTimeToTransferInMillis != 0 && onDutyTimeToTransferInMillis < TimeUnit.HOURS.toMillis(8)) {
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                // This expects a last active duty status whose additional data is valid JSON.
                // Setting newDuty here also makes OnECMOdometerChange skip its check.
                newDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                // The driver is reloaded from MySingleton after the acum lookup, so the Dashboard
                // below is built from the singleton's driver.
                this.activeDriver = MySingleton.getInstance().getActiveDriver();
                // Milliseconds become hours. For example, 5,400,000 ms / 3,600,000 = 1.5 h. The
                // on-shift accumulator grows by these hours.
                activeDriverAcum.setOnShiftAcum(activeDriverAcum.getOnShiftAcum() + ((double) onDutyTimeToTransferInMillis / 3600000));
                String additionalData = newDuty.getAdditionalData();
                EventAdditionalData eventAdditionalData = new Gson().fromJson(additionalData, EventAdditionalData.class);
                // The same hours are added to the event's own onAcumShift so the stored event
                // agrees with the accumulator.
                eventAdditionalData.setOnAcumShift(eventAdditionalData.getOnAcumShift() + ((double) onDutyTimeToTransferInMillis / 3600000));
                String newAdditionalData = new Gson().toJson(eventAdditionalData);
                newDuty.setAdditionalData(newAdditionalData);
                // The acum and the event are saved first, then the dashboard snapshot is queued
                // with the updated on-shift value.
                DriverAcumBL.UpdateDriverAcum(activeDriverAcum, "PrincipalActivity 1");
                EventBL.UpdateEvent(newDuty);
                DriverAcumBL.AddDriverAcumDashboardToTransfer(activeDriverAcum, new Dashboard(activeDriver.getHosDriverId(), activeDriverAcum.getOnShiftAcum(),
                        activeDriverAcum.getDrvShiftAcum(), activeDriverAcum.getOnCycleAcum(),
                        activeDriverAcum.getLastBreakTimestamp(), "ON",
                        newDuty.getTimestamp(), newDuty.getLocation(), activeDriver));
                ApolloLogger.getInstance().d("PrincipalActivity","Transfer activeDriverAcum 1 activeDriverAcum: "+ new Gson().toJson(activeDriverAcum));
            }
        }
    }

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
                startActivityForResult(new Intent(this, VsDriverProfileActivity.class), 88);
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

            // Leaving the main screen shows the small status window over other apps; every
            // screen of the app stops it again when it resumes.
            if (Settings.canDrawOverlays(this)) {
                startService(new Intent(this, services.FloatingSmallViewService.class));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.onPause: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "onPause", e);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean doShowMenu = Utils.showMenu();

        ApolloLogger.getInstance().d("PrincipalActivity", "3 Utils.showMenu() returns " + doShowMenu);

        //Checks if the hamburger menu should be enabled
        if (menu != null) {
            int menuSize = menu.size();
            for (int i = 0; i < menuSize; i++) {
                MenuItem item = menu.getItem(i);

                // These four items keep their own visibility and are not changed by the showMenu
                // setting.
                if (item.getItemId() != R.id.BluetoothConnection
                        && item.getItemId() != R.id.ECMConnection
                        && item.getItemId() != R.id.ShowMenu
                        && item.getItemId() != R.id.DashCam) {

                    // CheckEngine visibility is decided by checkCheckEngineIcon, not by showMenu.
                    if (item.getItemId() == R.id.CheckEngine) {
                        checkCheckEngineIcon();
                    } else {
                        item.setVisible(doShowMenu);
                    }
                }
            }
        }
        // Returning true lets the menu be displayed with the visibility set above.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            MySingleton.getInstance().setLogoutCancelled(false);
            drivers = DriverBL.GetDrivers();
            activeDriver = MySingleton.getInstance().getActiveDriver();

            // Without an active driver, nothing below can run, because it reads the driver's id
            // and settings. Logout is started and the method returns.
            if (activeDriver == null) {
                onLogout();
                return;
            }

            activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            coDriver = MySingleton.getInstance().getCoDriver();

            // Only the value 1 counts as enabled. Any other value leaves monitoring untouched
            // here.
            if(activeDriver.getShortHaulEnabled()==1)
            {
                ApolloLogger.getInstance().d("PrincipalActivity", "Short haul is enabled for driver on startup, starting monitoring");
                ShortHaulComplianceChecker.getInstance().startMonitoring();
            }

            initUI();
            Intent intent = getIntent();

            if (intent != null && intent.getAction() != null) {
                // Only an action that is an exact EventTypeWidget constant name changes the
                // status. Any other action, such as the logout request, is left to its own code.
                for (EventTypeWidget eventTypeWidget : EventTypeWidget.values()) {
                    if (eventTypeWidget.name().equals(intent.getAction())) {
                        ChangeStatusByWidget(eventTypeWidget);
                    }
                }
            }

            // Permission prompts are only raised when the vehicle is not in motion.
            if (!Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                askPermissions();
            }

            VerifyCanadaPermission();

            // Counters and drawer items are only refreshed when the drawer is already open.
            if (drawer != null && drawer.isDrawerOpen(navigationView)) {
                LoadCounterValues();
                onPrepareOptionsNavigationDrawer();
            }

            if (MySingleton.getInstance().getVehicleProfile() == null) {
                Intent localIntent = new Intent(PrincipalActivity.this, VehicleProfileActivity.class);
                localIntent.putExtra("origin", "principal");
                startActivity(localIntent);
                // finish() does not end this method, so the steps below still run in this call.
                finish();
            }

            if (Utils.areRTDBListenersInActive()) {
                ApolloLogger.getInstance().i("PrincipalActivity", "RTDB listeners are inactive, so activating");
                Utils.initializeAllRTDBListeners(false);
            }

            //Show remarks changed popup
            if (Utils.GetValue("shouldShowRemarkPopup").equals(String.valueOf(true))) {
                showRemarksChangedPopUp(Utils.GetValue("oldRemark"),
                        Utils.GetValue("newRemark"),
                        Integer.parseInt(Utils.GetValue("eventID")));
            }
            // An empty stored value means no assignment prompt is pending.
            if(!Utils.GetValue("DrivingEventAssignment").isEmpty()) {
                drivingEventAssignmentPrompt(Utils.GetValue("DrivingEventAssignment"));
            }
            Utils.initialiseRTDBForDriverDrivingEventAssignment();
        } catch (Exception ex) {
            String error = "PrincipalActivity.onResume: ";
            Utils.SendErrorToFirebaseCrashlytics(error, ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "onResume", ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= 26) {
            // Every receiver registered here must also be unregistered in onStop.
            // unregisterReceiver throws for a receiver that was never registered, so the two lists
            // have to match exactly. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
            // app.
            registerReceiver(refreshViewReceiver, new IntentFilter("refreshPrincipalView"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(messageServerViewReceiver, new IntentFilter("showMessageServer"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(engineSyncAlertReceiver, new IntentFilter("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(violationsAlertReceiver, new IntentFilter("VIOLATION_ACKNOWLEDGED"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(shipmentPopupReceiver, new IntentFilter("SHIPMENT_DELIVERY_POP_UP"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(malfunctionReceiver, new IntentFilter("malfunctionReceiver"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(diagnosticReceiver, new IntentFilter("diagnosticReceiver"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(ecmConnectionStateChangedReceiver, new IntentFilter("actionBluetoothECMConnectionStateChanged"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(shortHaulDisabledReceiver, new IntentFilter("SHORT_HAUL_DISABLED"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(ruleSetChangedByCarrierReceiver, new IntentFilter("rulesetChangedByCarrier"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(remarksChangedByCarrierReceiver, new IntentFilter("remarksChangedByCarrier"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(DeferralContinuousRestHoursRequired, new IntentFilter("Deferral_Continuous_Rest_Hours_Required"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(DeferralContinuousRestHoursRequiredForAlarmManager, new IntentFilter("Deferral_Continuous_Rest_Hours_Required_for_alarm_manager"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(DriverDrivingEventAssignment, new IntentFilter("DrivingEventAssignmentAction"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // This list is the same as the flagged list above. Keep the two in step.
            registerReceiver(refreshViewReceiver, new IntentFilter("refreshPrincipalView"));
            registerReceiver(messageServerViewReceiver, new IntentFilter("showMessageServer"));
            registerReceiver(engineSyncAlertReceiver, new IntentFilter("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED"));
            registerReceiver(violationsAlertReceiver, new IntentFilter("VIOLATION_ACKNOWLEDGED"));
            registerReceiver(shipmentPopupReceiver, new IntentFilter("SHIPMENT_DELIVERY_POP_UP"));
            registerReceiver(malfunctionReceiver, new IntentFilter("malfunctionReceiver"));
            registerReceiver(diagnosticReceiver, new IntentFilter("diagnosticReceiver"));
            registerReceiver(ecmConnectionStateChangedReceiver, new IntentFilter("actionBluetoothECMConnectionStateChanged"));
            registerReceiver(shortHaulDisabledReceiver, new IntentFilter("SHORT_HAUL_DISABLED"));
            registerReceiver(ruleSetChangedByCarrierReceiver, new IntentFilter("rulesetChangedByCarrier"));
            registerReceiver(remarksChangedByCarrierReceiver, new IntentFilter("remarksChangedByCarrier"));
            registerReceiver(DeferralContinuousRestHoursRequired, new IntentFilter("Deferral_Continuous_Rest_Hours_Required"));
            registerReceiver(DeferralContinuousRestHoursRequiredForAlarmManager, new IntentFilter("Deferral_Continuous_Rest_Hours_Required_for_alarm_manager"));
            registerReceiver(DriverDrivingEventAssignment, new IntentFilter("DrivingEventAssignmentAction"));
        }

        ECMDataManager mgr = ECMDataManager.getInstance();
        // The listener is set while the activity is started and cleared in onStop, so ECM changes
        // are not pushed to a stopped activity.
        mgr.setOnECMChangeListener(this);
        // This flag is paired with the false set in onStop and stays true only between onStart and
        // onStop.
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(true);
        StartUIHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        AlertDialogsUtils.HideProgressLoadingDialog(this);

        // Unregistration mirrors the registration in onStart, one for one.
        unregisterReceiver(refreshViewReceiver);
        unregisterReceiver(messageServerViewReceiver);
        unregisterReceiver(engineSyncAlertReceiver);
        unregisterReceiver(violationsAlertReceiver);
        unregisterReceiver(shipmentPopupReceiver);
        unregisterReceiver(malfunctionReceiver);
        unregisterReceiver(diagnosticReceiver);
        unregisterReceiver(ecmConnectionStateChangedReceiver);
        unregisterReceiver(shortHaulDisabledReceiver);
        unregisterReceiver(ruleSetChangedByCarrierReceiver);
        unregisterReceiver(remarksChangedByCarrierReceiver);
        unregisterReceiver(DeferralContinuousRestHoursRequired);
        unregisterReceiver(DeferralContinuousRestHoursRequiredForAlarmManager);
        unregisterReceiver(DriverDrivingEventAssignment);

        ECMDataManager mgr = ECMDataManager.getInstance();
        mgr.setOnECMChangeListener(null);
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(false);
        StopUIHandler();
    }

    /**
     * A null status leaves every counter untouched. One exception stops all the graphs after it,
     * because they share a single try.
     */
    public void updateProgressBar(WidgetStatus widgetStatus) {
        if (widgetStatus != null) {
            try {
                TimeFormatter format = new TimeFormatter();
                //=========================Drive Graph========================================
                String progress = format.getFormattedValue((float) widgetStatus.getCurrentAmountDriving());
                tvDriveCounter.setText(progress);

                //Total driving time
                tvTotalDrive.setText(String.valueOf(widgetStatus.getDrivingShiftHoursAmount()) + "H");

                //Draw the donut chart
                InitGraph(progressWheelDrive, widgetStatus.getCurrentAmountDriving(), widgetStatus.getDrivingShiftHoursAmount(), widgetStatus.getDrivingShiftHoursAmount() - 2, widgetStatus.getDrivingShiftHoursAmount() - 1, false);

                //=========================Shift Graph========================================
                String progress_shift = format.getFormattedValue((float) widgetStatus.getCurrentAmountShift());
                tvShiftCounter.setText(progress_shift);

                //Total on duty time
                tvTotalShift.setText(String.valueOf(widgetStatus.getOnDutyShiftHoursAmount()) + "H");

                //Draw the donut chart
                InitGraph(progressWheelShift, widgetStatus.getCurrentAmountShift(), widgetStatus.getOnDutyShiftHoursAmount(), widgetStatus.getOnDutyShiftHoursAmount() - 2, widgetStatus.getOnDutyShiftHoursAmount() - 1, false);

                //=========================Cycle Graph========================================
                String progress_cycle = format.getFormattedValue((float) widgetStatus.getCurrentAmountCycle());
                tvCycleCounter.setText(progress_cycle);
                tvTotalCycle.setText(String.valueOf(widgetStatus.getCycleHoursAmount()) + "H");

                //Draw the donut chart
                InitGraph(progressWheelCycle, widgetStatus.getCurrentAmountCycle(), widgetStatus.getCycleHoursAmount(), widgetStatus.getCycleHoursAmount() - 12, widgetStatus.getCycleHoursAmount() - 6, false);

                //=========================Current Graph======================================
                //If the current graph shows the driving time
                if (widgetStatus.isD()) {
                    String progress_d = format.getFormattedValue((float) widgetStatus.getCurrentAmountDriving());
                    tvCurrentCounter.setText(progress_d);

                    tvTotalCurrent.setText(String.valueOf(widgetStatus.getDrivingShiftHoursAmount()) + "H");
                    tvCurrentStatus.setText(getString(R.string.text_driven_upper));

                    //Hours left
                    if (widgetStatus.getCurrentAmountDriving() >= widgetStatus.getDrivingShiftHoursAmount()) {
                        tvDiffCurrentCounter.setText(getString(R.string.text_hours_empty));
                    } else {
                        String difference1 = format.getFormattedValue((float) (widgetStatus.getDrivingShiftHoursAmount() - widgetStatus.getCurrentAmountDriving()));
                        tvDiffCurrentCounter.setText(String.valueOf(difference1));
                    }

                    //Draw the donut chart
                    InitGraph(progressWheelCurrent, widgetStatus.getCurrentAmountDriving(), widgetStatus.getDrivingShiftHoursAmount(), widgetStatus.getDrivingShiftHoursAmount() - 2, widgetStatus.getDrivingShiftHoursAmount() - 1, false);
                    //Else it shows the shift time
                } else {
                    String progress_d = format.getFormattedValue((float) widgetStatus.getCurrentAmountShift());
                    tvCurrentCounter.setText(progress_d);

                    tvCurrentStatus.setText(getString(R.string.text_shift_upper));
                    tvTotalCurrent.setText(String.valueOf(widgetStatus.getOnDutyShiftHoursAmount()) + "H");

                    //Hours left
                    if (widgetStatus.getCurrentAmountShift() >= widgetStatus.getOnDutyShiftHoursAmount()) {
                        tvDiffCurrentCounter.setText(getString(R.string.text_hours_empty));
                    } else {
                        String difference1 = format.getFormattedValue((float) (widgetStatus.getOnDutyShiftHoursAmount() - widgetStatus.getCurrentAmountShift()));
                        tvDiffCurrentCounter.setText(String.valueOf(difference1));
                    }

                    //Draw the donut chart
                    InitGraph(progressWheelCurrent, widgetStatus.getCurrentAmountShift(), widgetStatus.getOnDutyShiftHoursAmount(), widgetStatus.getOnDutyShiftHoursAmount() - 2, widgetStatus.getOnDutyShiftHoursAmount() - 1, false);
                }
            } catch (Exception ex) {
                String error = "PrincipalActivity.FloatingSmallViewService: updateProgressBar";
                Utils.SendErrorToFirebaseCrashlytics(error, ex.getMessage());
                ApolloLogger.getInstance().e("PrincipalActivity", "FloatingSmallViewService: updateProgressBar", ex);
            }
        }
    }

    /**
     * Initialize the donut chart graphic
     */
    private void InitGraph(PieChart chart, String message, double currentProgress, double maxProgress, double mediumHours, double minHours, boolean isOffState) {
        // Builds a two-slice donut of progress against maximum. Any failure is logged and leaves
        // the chart as it was.
        try {
            int white = ResourcesCompat.getColor(getResources(), R.color.white, null);

            // The white centre and description colours are only set in night mode. Otherwise the
            // chart keeps its existing colours.
            if (MySingleton.getInstance().isNightModeEnabled()) {
                chart.setCenterTextColor(white);
                chart.setDescriptionColor(white);
            }

            //typeface to be used for all setting of the chart
            Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

            chart.setDescriptionTextSize(14f);

            //Show the raw values instead of percentages
            chart.setUsePercentValues(false);

            // rate of friction.
            chart.setDragDecelerationFrictionCoef(0.95f);

            //Set the center text typeface
            chart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf"));

            //Set the center text value
            chart.setCenterText(message);

            //Set the size for the center text
            chart.setCenterTextSize(20f);

            //Draw the donut hole
            chart.setDrawHoleEnabled(true);

            //Makes the hole transparent
            chart.setHoleColorTransparent(true);

            //Set the color of the transparent circle
            chart.setTransparentCircleColor(Color.WHITE);

            //Set the radius of the inside circle
            chart.setHoleRadius(48f);

            //Set the transparent radius around the inside circle
            chart.setTransparentCircleRadius(51f);

            //Draw the center text
            chart.setDrawCenterText(true);

            //Start drawing the slices at angle 0
            chart.setRotationAngle(0);

            //set false to prevent rotating by touch
            chart.setRotationEnabled(false);

            //========================Set Graphic===========================================
            //set the green color for the Donut chart
            int okColor = ResourcesCompat.getColor(getResources(), R.color.donutOk, null);

            //If it is the Off value
            if (isOffState) {
                // Off state draws a zero slice against a slice of 1, so only the background colour
                // shows.
                currentProgress = 0;
                maxProgress = 1;
            } else {
                //if the progress is between mediumHours and minHours change it to yellow color
                if (currentProgress >= mediumHours && currentProgress < minHours) {

                    //set yellow color for the Donut chart
                    okColor = ResourcesCompat.getColor(getResources(), R.color.donutFirstWarning, null);
                }

                //if the progress reaches minHours change it to red color
                if (currentProgress >= minHours) {

                    //set red color for the Donut chart
                    okColor = ResourcesCompat.getColor(getResources(), R.color.donutSecondWarning, null);
                }
            }

            //========================Set the data in the principal values===================
            ArrayList<Entry> yVals1 = new ArrayList<>();

            // The second slice is the whole maximum, not the remainder, so the coloured share is
            // current / (current + max). For example, 5 of 11 hours fills 5/16 of the ring.
            yVals1.add(new Entry((float) currentProgress, 0));
            yVals1.add(new Entry((float) maxProgress, 1));

            //Set all the x vals string
            ArrayList<String> xVals = new ArrayList<>();

            // Empty labels keep the chart from writing slice names. There must be one label per
            // entry.
            xVals.add("");
            xVals.add("");

            //create a new pie data set
            PieDataSet dataSet = new PieDataSet(yVals1, message);
            dataSet.setSliceSpace(2f);
            dataSet.setSelectionShift(5f);

            //========================Add colors=============================================
            ArrayList<Integer> colors = new ArrayList<>();
            int backgroundColor = ResourcesCompat.getColor(getResources(), R.color.donutBackground, null);

            // Colours are matched to entries by position: the progress colour first, then the
            // background.
            colors.add(okColor);
            colors.add(backgroundColor);
            dataSet.setColors(colors);

            //================================Graph Data=====================================
            //Add the pie data set to the principal chart data
            PieData data = new PieData(xVals, dataSet);
            TimeFormatter formatter = new TimeFormatter();

            //Set the value formatter to the graphic
            data.setValueFormatter(formatter);

            //Set the data value text size
            data.setValueTextSize(14f);

            //Set the data text color
            data.setValueTextColor(Color.BLACK);

            //Set the text typeface
            data.setValueTypeface(tf);

            //If it is OFF state hide the value
            if (isOffState) {
                // In Off state the values are hidden, so the placeholder 0 and 1 are never shown
                // as times.
                data.setDrawValues(false);
            }

            //Set the data
            chart.setData(data);

            // undo all highlights
            chart.highlightValues(null);
            // The chart is redrawn with the new data before the Y animation starts.
            chart.invalidate();
            chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            chart.getLegend().setEnabled(false);
        } catch (Exception ex) {
            String error = "PrincipalActivity.InitGraph: ";
            Utils.SendErrorToFirebaseCrashlytics(error, ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "InitGraph", ex);
        }
    }

    /**
     * Set the correct image graph based on the current status
     */
    private void InitGraph(ProgressBar currentPBar, double currentProgress, int maxProgress, double mediumHours, double minHours, boolean isOffState) {
        // Colours the bar green, yellow or red from the thresholds and animates its secondary
        // progress from 0. Any exception is logged and the bar keeps whatever drawable it had.
        try {
            Drawable pBDraw = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_green, null);

            // Off state zeroes both values, which makes currentProgress < maxProgress false and
            // sends the animation down the branch that ignores the hours.
            if (isOffState) {
                currentProgress = 0;
                maxProgress = 0;
            } else {

                //If the progress is between mediumHours and minHours change it to yellow color
                if (currentProgress >= mediumHours && currentProgress < minHours) {
                    pBDraw = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_yellow, null);
                }

                // Red stays for any progress at or above minHours, including values past the
                // maximum.
                if (currentProgress >= minHours) {
                    pBDraw = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_red, null);
                }
            }

            currentPBar.setProgressDrawable(pBDraw);

            ObjectAnimator animation;
            // Only a bar that has not reached its maximum gets a computed target. Otherwise the
            // secondary progress animates up to the bar's own current progress, so a bar at or
            // past its limit, or in the Off state, never gets a value from getCurrentProgress.
            if (currentProgress < maxProgress) {
                //Compute the progress to animate to
                int currentProgressFormatted = getCurrentProgress(currentProgress, maxProgress, currentPBar.getProgress(), currentPBar.getMax());

                //Start the animation
                animation = ObjectAnimator.ofInt(currentPBar, "secondaryProgress", 0, currentProgressFormatted);
            } else {
                animation = ObjectAnimator.ofInt(currentPBar, "secondaryProgress", 0, currentPBar.getProgress());
            }

            animation.setDuration(2000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();

        } catch (Exception ex) {
            String error = "PrincipalActivity.FloatingSmallViewService: InitGraph";
            Utils.SendErrorToFirebaseCrashlytics(error, ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "FloatingSmallViewService: InitGraph", ex);
        }
    }


}
