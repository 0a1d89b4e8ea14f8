package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import distance.OnPUComplete;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventType;
import services.ApolloLogger;
import services.TransferService;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Main screen that shows the duty status buttons, the hours charts and the next-violation text,
 * and handles chart, ECM, logout, location, navigation and driver-item callbacks.
 */
@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements
        IDelegateLogoutTaskController, OnChartGestureListener,
        OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected,
        NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {

    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;

    private PieChart chartDriving, chartOnDuty, chartWeekOnDuty;
    private TextView tvUntilHOSViolation, tvStatusCounter;

    private Button btnOff, btnSB, btnD, btnOn, btnYM, btnPU, btnPS;
    private CheckBox cbDeferral;

    private boolean
            resetShift;

    private Event newDuty, lastDuty;

    private AlertDialog newDutyStatusAlert;

    private String drivingLabel = "";
    private String onDutyLabel = "";
    private String onCycleLabel = "";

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

    private int annotationCheck = 0;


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

                    if (activeDriver == null)
                        onLogout();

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
                    if (Utils.isDriverUnderExemption(activeDriver) >= 1) {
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

}
