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

/**
 * Main screen for the active driver. It shows remaining drive, shift and cycle times, driver
 * status buttons, ECM and Bluetooth state, malfunction and diagnostic labels, and alert dialogs
 * driven by the broadcast receivers below. Layouts here are inflated without a parent view, and
 * the lint warning about that is silenced for the whole class.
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
    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;
    private int refreshTime = 60000;
    private String drivingLabel = "";
    private String onDutyLabel = "";
    private String onCycleLabel = "";
    /**
     * These statics live as long as the process, so they keep their values when the activity is
     * recreated.
     */
    private static boolean appRestarted = true;
    private static boolean deferralShowSecondDayNotice = true;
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
     */
    private int logoutWaitingTries = 0;
    private final Handler handlerLogout = HandlerCompat.createMainHandler();

    private int annotationCheck = 0;
    private RemarkVO previousDutyRemark = null;
    private RemarkVO currentDutyRemark = null;

    //Dialog Alerts
    private AlertDialog alertDialogOdometer;
    private AlertDialog alertDialogChangeRuleSet;
    private AlertDialog alertDialogLogin;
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
    private int positionBackSelectedRuleSet = 0;
    private boolean makeBack = false;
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

    private ActivityResultLauncher<Intent> carrierEditActivityLauncher;

    private int annotationsCount;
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


    private long toAddTimeInMillisStart = 0;

    private EventTypeWidget previousEvent = null;

    private TimeChangeReceiver receiver = null;

    private int initialTasks = 0;

    private int transferAmount = 0;

    private boolean missingAlertNotShown = false;

    private EventsDataResponse dataResponse = null;

    private Event changeRequestedEvent = null;

    private String dutyStatus = null;

    private int eventSequenceId = 0;

    private int newEventSequenceID = 0;

    private Event lastDuty;

    private Event newDuty;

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

    private BroadcastReceiver messageServerViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "showMessageServer".equals(intent.getAction())) {
                ShowMessageFromServer();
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

    private final BroadcastReceiver shipmentPopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleMakingDeliveryPopup();
        }
    };


}
