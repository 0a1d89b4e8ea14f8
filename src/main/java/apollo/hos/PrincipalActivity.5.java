package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import bussinessLogic.EventBL;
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
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.event.Event;
import modelClasses.event.EventType;
import services.ApolloLogger;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Main hours-of-service screen. It holds the duty status buttons, HOS counters and charts, and the
 * navigation drawer with its counts and display switches.
 */
@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController, OnChartGestureListener, OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected, NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {

    private Event lastDuty;
    /**
     * The duty event built from a confirmed status change, kept until the annotations dialog
     * finishes with it.
     */
    private Event newDuty;
    private AlertDialog newDutyStatusAlert;

    private Button btnDriver;
    private Button btnOn;
    private Button btnD;
    private Button btnOff;
    private Button btnPS;
    private Button btnPU;
    private Button btnYM;
    private Button btnSB;
    private Drawable bluetooth_connected_green;
    private Drawable bluetooth_disabled_red;
    private Drawable ecm_enabled_green;
    private Drawable ecm_disabled_red;

    private PieChart chartWeekOnDuty;
    private PieChart chartOnDuty;
    private PieChart chartDriving;

    private TextView tvDiagnostic;
    private TextView tvMalFunction;
    private TextView tvStatusCounter;
    private TextView tvUntilHOSViolation;
    private CheckBox cbDeferral;
    private ImageView ivInbox;
    private FloatingActionButton ibInspection;

    private Driver activeDriver = null;

    private TextView tvRuleSetNameHeader;
    private TextView tvUserNameHeader;
    private TextView tvPendingTransfersCount;
    private Switch switchMode;
    private Switch switchScreenMode;
    private TextView tvViolationCount;
    private TextView tvShipmentCount;
    private TextView tvNotificationCount;
    private TextView tvInspectionsCount;
    private TextView tvCertificationsCount;
    private TextView tvAnnotationsCount;
    private TextView tvDocumentCount;
    private TextView tvCarrierEditsCount;
    private TextView tvFuelReceiptCount;
    private UiModeManager uiModeManager;

    private ToggleButton adverseConditionsButton;
    private ToggleButton automaticLocationButton;
    private ToggleButton inspectionsButton;
    private ToggleButton shortHaulExemption;

    private TextView tvCurrentStatus;

    private TextView tvDriveCounter;
    private TextView tvTotalDrive;
    private ProgressBar progressWheelDrive;

    private TextView tvShiftCounter;
    private TextView tvTotalShift;
    private ProgressBar progressWheelShift;

    private TextView tvCycleCounter;
    private TextView tvTotalCycle;
    private ProgressBar progressWheelCycle;

    private TextView tvCurrentCounter;
    private TextView tvDiffCurrentCounter;
    private TextView tvTotalCurrent;
    private ProgressBar progressWheelCurrent;
    private LinearLayout llButtonBar;

    View viewDeferralInfo;
    View viewTimeDeferredCollapse;

    private Toolbar toolbar;
    TextView tvDeferralDay;
    TextView tvDeferralTimeValue, tvDiffTimeValue, tvDiffTimeValueCollapse;

    TextView tvOffDutyTimeValue;
    TextView tvOffDutyTime;

    ImageView closeViewDeferral;

    ImageView ivLeft;
    ImageView ivRight;

    private DrawerLayout drawer;
    private NavigationView navigationView;

    /**
     * These stay empty until LoadingUI reads them from resources.
     */
    private String drivingLabel = "";
    private String onDutyLabel = "";
    private String onCycleLabel = "";
    private int annotationCheck = 0;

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

}
