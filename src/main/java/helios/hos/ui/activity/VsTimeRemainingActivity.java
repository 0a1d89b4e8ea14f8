/*
 * Shows the active driver's remaining hours-of-service time. It loads the driver's accumulated
 * totals and last duty-status event, works out driving, shift and cycle limits from the rule set,
 * jurisdiction and adverse-condition settings, and fills in the used and remaining values, the
 * next possible violation and the time in the current status. onCreate runs Init, LoadingUI and
 * LoadingEvents in that order, because binding the views reads the driver that Init loads and the
 * first refresh needs the bound views. While the activity is resumed, a main-thread Handler
 * repeats the refresh every minute, and each refresh with an active driver copies its numbers into
 * the widget status held by MySingleton. A separate dialog shows the cycle recap: how many hours
 * drop off, and when.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.ActivityTransitionHelper;
import utils.HandlerCompat;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

/**
 * Holds the state that the refresh and the recap dialog share: the active driver, its accumulators
 * and last duty event loaded in Init, and the bound views.
 */
public class VsTimeRemainingActivity extends AppCompatActivity {

    private static final String TAG = "VsTimeRemainingActivity";
    /**
     * Turns numeric hour values into display text for every limit, used and remaining view on this
     * screen.
     */
    private TimeFormatter timeFormatter = new TimeFormatter();
    private Driver activeDriver;
    private List<Driver> drivers;
    private MaterialTextView mtvPossibleViolationLabel;
    private MaterialTextView mtvPossibleViolation, mtvViolationTimeRemaining, mtvTimeInCurrentStatus;
    private MaterialTextView mtvDriveUsed, mtvShiftUsed, mtvCycleUsed;

    private MaterialTextView mtvDriveAmount, mtvShiftAmount, mtvCycleAmount;
    private MaterialTextView mtvDriveRemaining, mtvShiftRemaining, mtvCycleRemaining;
    private MaterialTextView mtvCycleHeader;
    private MaterialButton mbBackToHome;
    private MaterialButton mbViewRecap;
    private boolean resetShift;
    /**
     * Main-thread handler created by StartUIHandler; it is null until then, and UpdateUI reposts
     * itself only while it is non-null.
     */
    Handler handler;
    /**
     * Delay between refreshes in milliseconds; 60000 ms is one minute.
     */
    int refreshTime = 60000;
    /**
     * Periodic tick: it starts a worker thread that calls UpdateRemainingTimes, which queues its
     * real work back onto the UI thread, then schedules itself again refreshTime later, so the
     * chain lasts until onPause or StartUIHandler removes the callbacks.
     */
    private Runnable UpdateUI = new Runnable() {
        @Override
        public void run() {
            try {
                new Thread(
                        VsTimeRemainingActivity.this::UpdateRemainingTimes
                ).start();
                if(handler != null)
                    handler.postDelayed(this, refreshTime);
            } catch (Exception exception) {
                // Failures go to Crashlytics and the app log; a throw before postDelayed ends the
                // chain until StartUIHandler runs again.
                Utils.SendErrorToFirebaseCrashlytics("VsTimeRemainingActivity.UpdateUI: ", exception.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", exception);
            }
        }
    };
    /**
     * Accumulated totals loaded once in Init; only the recap dialog reads this copy, while
     * UpdateRemainingTimes fetches a fresh one on every refresh.
     */
    private DriverAcum activeDriverAcum;
    /**
     * Last active duty-status event; Init loads it and every refresh reuses it, fetching it again
     * only while it is still null.
     */
    private Event lastDuty;
    /**
     * Condition flag from the launching intent; the value NORMAL_COND makes the refresh use the
     * limits without adverse conditions.
     */
    private String advCond;
    private boolean deferralIsChecked;
    private Driver coDriver;


    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen by LocaleManager before the activity
        // attaches, so resources and getString resolve in that language.
        Context context = LocaleManager.setLocale(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish is called and a slide-out transition is applied
        // for the closing screen.
        super.onBackPressed();
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_time_remaining);
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException when the theme provides no support action bar; the up arrow
        // it enables is handled in onOptionsItemSelected.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // Order matters: LoadingUI reads the activeDriver set by Init, and LoadingEvents refreshes
        // views that LoadingUI binds.
        Init();
        LoadingUI();
        LoadingEvents();
    }

    /**
     * Reads the intent extras, then loads the data only when MySingleton has an active driver; an
     * exception is logged, and any field not yet assigned stays null.
     */
    private void Init() {
        deferralIsChecked = getIntent().getBooleanExtra("DEFERRAL_IS_CHECKED", false);
        advCond = getIntent().getStringExtra("ADV_COND");
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver != null)
            try {
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                drivers = DriverBL.GetDrivers();
                coDriver = MySingleton.getInstance().getCoDriver();

            } catch (Exception exception) {
                Utils.SendErrorToFirebaseCrashlytics("VsTimeRemainingActivity.Init: ", exception.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", exception);
            }


    }

    /**
     * The first refresh runs at once, then the timer chain starts and the back and cycle recap
     * buttons are wired.
     */
    private void LoadingEvents() {
        UpdateRemainingTimes();
        StartUIHandler();

        mbBackToHome.setOnClickListener(view -> onBackPressed());
        mbViewRecap.setOnClickListener(view -> showAlertDialogCycleRecap());

    }


    /**
     * Binds every view used by the refresh and needs a non-null activeDriver, because it reads its
     * rule set. The cycle row is hidden for Mexico rule sets and shown otherwise, and each refresh
     * applies the same choice again.
     */
    private void LoadingUI() {
        mtvPossibleViolationLabel = findViewById(R.id.mtvPossibleViolationLabel);
        mtvPossibleViolation = findViewById(R.id.mtvPossibleViolation);
        mtvViolationTimeRemaining = findViewById(R.id.mtvViolationTimeRemaining);
        mtvTimeInCurrentStatus = findViewById(R.id.mtvTimeInCurrentStatus);

        mtvCycleHeader = findViewById(R.id.mtvCycleHeader);

        mtvDriveAmount = findViewById(R.id.mtvDriveAmount);
        mtvShiftAmount = findViewById(R.id.mtvShiftAmount);
        mtvCycleAmount = findViewById(R.id.mtvCycleAmount);
        mtvDriveUsed = findViewById(R.id.mtvDriveUsed);
        mtvShiftUsed = findViewById(R.id.mtvShiftUsed);
        mtvCycleUsed = findViewById(R.id.mtvCycleUsed);
        mtvDriveRemaining = findViewById(R.id.mtvDriveRemaining);
        mtvShiftRemaining = findViewById(R.id.mtvShiftRemaining);
        mtvCycleRemaining = findViewById(R.id.mtvCycleRemaining);

        mbBackToHome = findViewById(R.id.mbBackToHome);
        mbViewRecap = findViewById(R.id.mbViewRecap);

        if (Utils.isMexico(activeDriver.getRuleSet())) {
            mtvCycleHeader.setVisibility(View.GONE);
            mtvCycleAmount.setVisibility(View.GONE);
            mtvCycleUsed.setVisibility(View.GONE);
            mtvCycleRemaining.setVisibility(View.GONE);
        } else {
            mtvCycleHeader.setVisibility(View.VISIBLE);
            mtvCycleAmount.setVisibility(View.VISIBLE);
            mtvCycleUsed.setVisibility(View.VISIBLE);
            mtvCycleRemaining.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow behaves like the back key; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removing the callbacks from the old handler before creating a new one keeps a single chain
     * alive, since onCreate and onResume both call this on first start; exceptions are ignored
     * here, which leaves the screen without the periodic refresh.
     */
    private void StartUIHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacks(UpdateUI);
            }
            handler = HandlerCompat.createMainHandler();
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes at once on every resume so values are current after returning; on first start
        // this follows the refresh already done in onCreate.
        UpdateRemainingTimes();
        StartUIHandler();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pending tick so no refresh runs while paused; onResume starts it again.
        if (handler != null) {
            handler.removeCallbacks(UpdateUI);
        }
    }

    /**
     * Computes every value and writes it to the views and the widget status; nothing happens when
     * there is no active driver.
     */
    final void UpdateRemainingTimes() {
        try {
            // runOnUiThread runs the lambda at once when called on the main thread, as from
            // onCreate and onResume, but queues it when called from the UpdateUI worker thread; in
            // the queued case the catch below covers only the posting, not the work.
            runOnUiThread(() -> {
                String mtvViolationTimeRemainingView = "";
                // Current time in epoch seconds, the same unit as the event and violation
                // timestamps compared below.
                long timestampNow = System.currentTimeMillis() / 1000;

                String timeInCurrentStatus = "";

                if (activeDriver != null) {
                    // Fallback fetch by driver id when Init found no last duty; once found, it is
                    // kept for later refreshes.
                    if (lastDuty == null) {
                        lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                    }
                    // Fresh accumulators on each refresh, separate from the activeDriverAcum copy
                    // used by the recap.
                    DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                    int ruleSet = activeDriver.getRuleSet();

                    // A synthetic OFF event stamped now with header id 0 is passed with lastDuty
                    // to GetAmountExemption; the result, minutesIFN, feeds the violation manager
                    // and every used-time calculation below.
                    Event eventAmountExemption = new Event();
                    eventAmountExemption.setTimestamp(System.currentTimeMillis() / 1000);
                    eventAmountExemption.setHosHeaderId(0);
                    eventAmountExemption.setNewDriverStatus("OFF");
                    double minutesIFN = EventBL.GetAmountExemption(lastDuty, eventAmountExemption, activeDriver);

                    // Shift limits first apply adverse conditions only when the rule set allows
                    // them and the driver's adverse-condition value is at least 1; the short-haul
                    // flag also changes the on-duty shift limit.
                    boolean useAdverseCondition = EventManagerUtil.useAdverseCondition(activeDriver.getRuleSet());
                    int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSet, activeDriver.getJurisdictionCode());

                    // The daily limits stay 0 unless both the accumulators and the last duty
                    // exist.
                    int drivingDailyHoursAmount = 0, onDutyDailyHoursAmount = 0;
                    int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(
                            ruleSet,
                            activeDriver.getJurisdictionCode(),
                            useAdverseCondition && activeDriver.getAdverseConditions() >= 1);

                    int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(
                            ruleSet,
                            activeDriver.getJurisdictionCode(),
                            useAdverseCondition && activeDriver.getAdverseConditions() >= 1,
                            activeDriver.getShortHaulEnabled() == 1);

                    // This guard also ensures lastDuty is non-null for the elapsed-status math
                    // below; the limit labels, violation and time in status change only here, so
                    // without data they keep their previous text.
                    if (driverAcum != null && lastDuty != null) {
                        resetShift = false;

                        // Unlike the shift limits, the daily limits take the adverse flag from the
                        // driver alone, without the rule-set check, and the daily driving limit
                        // also depends on the deferral day.
                        drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(
                                ruleSet,
                                activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(),
                                activeDriver.getAdverseConditions() >= 1);

                        onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(
                                ruleSet,
                                activeDriver.getJurisdictionCode(),
                                activeDriver.getAdverseConditions() >= 1);

                        // NORMAL_COND from the intent recomputes all four limits with adverse
                        // conditions off, keeping the short-haul flag for the on-duty shift.
                        if (advCond != null && advCond.equals("NORMAL_COND")) {
                            drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(
                                    ruleSet,
                                    activeDriver.getJurisdictionCode(),
                                    false);

                            onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(
                                    ruleSet,
                                    activeDriver.getJurisdictionCode(),
                                    false,
                                    activeDriver.getShortHaulEnabled() == 1);

                            drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(
                                    ruleSet,
                                    activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(),
                                    false);

                            onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(
                                    ruleSet,
                                    activeDriver.getJurisdictionCode(),
                                    false);
                        }

                        //Update time Labels
                        mtvDriveAmount.setText(timeFormatter.getFormattedValue(drivingShiftHoursAmount));
                        // The labels show the limits as finally chosen, so the NORMAL_COND
                        // override is reflected here.
                        mtvShiftAmount.setText(timeFormatter.getFormattedValue(onDutyShiftHoursAmount));
                        mtvCycleAmount.setText(timeFormatter.getFormattedValue(onDutyCycleHoursAmount));

                        //For Violation and timeStatus
                        ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSet, activeDriver, lastDuty);
                        // A null manager means this rule set gives no violation text, so the
                        // violation views below are hidden.
                        if (violationManager != null) {
                            Violation violation = violationManager.getNextViolation(activeDriver, lastDuty,
                                    driverAcum, ruleSet,
                                    drivingShiftHoursAmount,
                                    onDutyShiftHoursAmount,
                                    onDutyCycleHoursAmount,
                                    drivingDailyHoursAmount,
                                    onDutyDailyHoursAmount,
                                    minutesIFN);
                            // Only a violation still in the future is shown. Its time view gets
                            // the gap from now, formatted with "h " and "m" suffixes; the same
                            // variable then takes the violation name, or an empty string when the
                            // code is -1, which hides the violation label below.
                            if (violation != null && violation.getViolationTimestamp() > timestampNow) {
                                mtvViolationTimeRemainingView = Utils.FormatDateToString(violation.getViolationTimestamp(), timestampNow, "h ", "m");
                                mtvViolationTimeRemaining.setText(mtvViolationTimeRemainingView);

                                if(violation.getViolationCode() != -1)
                                    mtvViolationTimeRemainingView = violation.getViolation();
                                else
                                    mtvViolationTimeRemainingView = "";
                            }
                        }
                        // Seconds since the last duty change; the text is blank once this reaches
                        // 400000 hours, so 5400 s, which is 1.5 h, is formatted normally.
                        long timeStatus = (timestampNow - lastDuty.getTimestamp());
                        timeInCurrentStatus = (timeStatus / 3600.0) < 400000.0 ? Utils.FormatSecondToString(timeStatus) : "";
                    }

                    // Driving time used this shift, computed for both rule-set branches.
                    double currentAmountDriving = CurrentStatusManager.GetDrivingShift(driverAcum, lastDuty, ruleSet, activeDriver, minutesIFN);

                    // For Mexico rule sets the shift row measures hours since the last break
                    // against the fixed amount, and the cycle values are hidden and sent to the
                    // widget as zero.
                    if (Utils.isMexico(ruleSet)) {

                        double shiftSinceBreak = CurrentStatusManager.GetHoursSinceBreak(activeDriver, driverAcum, lastDuty, minutesIFN);
                        // The label shows a fixed 5 here. The widget still uses
                        // onDutyShiftHoursAmount from the rule set.
                        double shiftAmount = 5.0f;
                        mtvShiftAmount.setText(timeFormatter.getFormattedValue((float) shiftAmount));


                        mtvDriveUsed.setText(timeFormatter.getFormattedValue((float) currentAmountDriving));
                        mtvShiftUsed.setText(timeFormatter.getFormattedValue((float) shiftSinceBreak));
                        mtvCycleHeader.setVisibility(View.GONE);
                        mtvCycleAmount.setVisibility(View.GONE);
                        mtvCycleUsed.setVisibility(View.GONE);
                        mtvCycleRemaining.setVisibility(View.GONE);

                        // Remaining driving is clamped at 0 and truncated to whole hours: a limit
                        // of 11 with 7.6 used gives 3.4, shown as 3, and with 11.5 used it gives
                        // 0.
                        double currentAmountDrivingRemaining = drivingShiftHoursAmount - currentAmountDriving;
                        currentAmountDrivingRemaining = (currentAmountDrivingRemaining <= 0) ? 0 : (long) currentAmountDrivingRemaining;

                        // The same rule applies against the fixed shift amount: 5.0 - 3.2 = 1.8,
                        // shown as 1.
                        double currentAmountShiftRemaining = shiftAmount - shiftSinceBreak;

                        currentAmountShiftRemaining = (currentAmountShiftRemaining <= 0) ? 0 : (long) currentAmountShiftRemaining;

                        mtvDriveRemaining.setText(timeFormatter.getFormattedValue((long) currentAmountDrivingRemaining));
                        mtvShiftRemaining.setText(timeFormatter.getFormattedValue((long) currentAmountShiftRemaining));

                        //Widget update
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentAmountDriving);
                        // Used amounts and limits are mirrored into the shared widget status, with
                        // the cycle values zeroed because this branch has no cycle row.
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(shiftSinceBreak);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0.0);

                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                    } else {
                        // For the other rule sets, shift and cycle time used come from the
                        // current-status manager with the same inputs as driving.
                        double currentAmountShift = CurrentStatusManager.GetOnDutyShift(driverAcum, lastDuty, ruleSet, activeDriver, minutesIFN);
                        double currentAmountCycle = CurrentStatusManager.GetOnDutyCycle(driverAcum, lastDuty, ruleSet, activeDriver, minutesIFN);
                        mtvDriveUsed.setText(timeFormatter.getFormattedValue((float) currentAmountDriving));
                        mtvShiftUsed.setText(timeFormatter.getFormattedValue((float) currentAmountShift));
                        mtvCycleUsed.setText(timeFormatter.getFormattedValue((float) currentAmountCycle));

                        // Each remaining value is the limit minus the time used, clamped at 0 and
                        // truncated; a 70-hour cycle with 52.75 used gives 17.25, shown as 17.
                        double currentAmountDrivingRemaining = drivingShiftHoursAmount - currentAmountDriving;
                        double currentAmountShiftRemaining = onDutyShiftHoursAmount - currentAmountShift;
                        double currentAmountCycleRemaining = onDutyCycleHoursAmount - currentAmountCycle;

                        currentAmountDrivingRemaining = (currentAmountDrivingRemaining <= 0) ? 0 : (long) currentAmountDrivingRemaining;
                        currentAmountShiftRemaining = (currentAmountShiftRemaining <= 0) ? 0 : (long) currentAmountShiftRemaining;
                        currentAmountCycleRemaining = (currentAmountCycleRemaining <= 0) ? 0 : (long) currentAmountCycleRemaining;

                        mtvDriveRemaining.setText(timeFormatter.getFormattedValue((long) currentAmountDrivingRemaining));
                        mtvShiftRemaining.setText(timeFormatter.getFormattedValue((long) currentAmountShiftRemaining));
                        mtvCycleRemaining.setText(timeFormatter.getFormattedValue((long) currentAmountCycleRemaining));
                        // Visibility is applied again on each refresh, matching the choice in
                        // LoadingUI.
                        mtvCycleHeader.setVisibility(View.VISIBLE);
                        mtvCycleAmount.setVisibility(View.VISIBLE);
                        mtvCycleRemaining.setVisibility(View.VISIBLE);
                        mtvCycleUsed.setVisibility(View.VISIBLE);

                        //Widget update
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentAmountDriving);
                        // The same used amounts and limits, including the full cycle numbers, are
                        // mirrored into the widget status.
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentAmountShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(currentAmountCycle);

                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(onDutyCycleHoursAmount);
                    }


                    // An empty string covers three cases: no manager, no future violation, or code
                    // -1; each of them hides both violation views.
                    if (!mtvViolationTimeRemainingView.isEmpty()) {
                        mtvPossibleViolation.setText(mtvViolationTimeRemainingView);
                        mtvPossibleViolationLabel.setVisibility(View.VISIBLE);
                        mtvPossibleViolation.setVisibility(View.VISIBLE);
                    } else {
                        mtvPossibleViolationLabel.setVisibility(View.GONE);
                        mtvPossibleViolation.setVisibility(View.GONE);
                    }
                    //Widget update
                    MySingleton.getInstance().getWidgetStatus().setNextViolation(mtvViolationTimeRemainingView);
                    // Time in status is shown with the status name and mirrored to the widget
                    // along with the driver's user name; it is empty when the data guard above was
                    // not met.
                    setMtvTimeInCurrentStatus(timeInCurrentStatus);
                    MySingleton.getInstance().getWidgetStatus().setTimeStatus(timeInCurrentStatus);
                    MySingleton.getInstance().getWidgetStatus().setUserName(activeDriver.getHosUserName());
                }

            });
        } catch (Exception exception) {
            Utils.SendErrorToFirebaseCrashlytics("VsTimeRemainingActivity.UpdateRemainingTimes: ", exception.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", exception);
        }
    }

    /**
     * Appends the localized name of the last duty status to the elapsed time; an unlisted code
     * leaves the view unchanged, and a null status would make the String switch throw
     * NullPointerException.
     */
    @SuppressLint("SetTextI18n")
    private void setMtvTimeInCurrentStatus(String timeInCurrentStatus) {
        String status = EventBL.GetNewDutyStatus(lastDuty);
        switch (status) {
            case "ON":
                mtvTimeInCurrentStatus.setText(timeInCurrentStatus + " " + getString(R.string.on_duty));
                break;
            case "D":
                mtvTimeInCurrentStatus.setText(timeInCurrentStatus + " " + getString(R.string.driving));
                break;
            case "OFF":
                mtvTimeInCurrentStatus.setText(timeInCurrentStatus + " " + getString(R.string.off_duty));
                break;
            case "SB":
                mtvTimeInCurrentStatus.setText(timeInCurrentStatus + " " + getString(R.string.sleeper));
                break;
            case "YM":
                mtvTimeInCurrentStatus.setText(timeInCurrentStatus + " " + getString(R.string.yard_moves));
                break;
            case "PU":
                mtvTimeInCurrentStatus.setText(timeInCurrentStatus + " " + getString(R.string.personal_use));
                break;
            case "PS":
                mtvTimeInCurrentStatus.setText(timeInCurrentStatus + " " + getString(R.string.passenger));
                break;
            case "ON-WT":
                mtvTimeInCurrentStatus.setText(timeInCurrentStatus + " " + getString(R.string.waiting_time));
                break;
            default:
                break;
        }
    }
    /**
     * Builds a dialog that cannot be cancelled, whose only exit is the Back button. The text is
     * filled only when accumulators are present; when they are missing or any exception occurs,
     * the dialog still opens with the layout's default text.
     */
    public void showAlertDialogCycleRecap() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_vs_cycle_recap, null);
        builder.setView(view);
        builder.setCancelable(false);

        TextView mtvCycleRecap = view.findViewById(R.id.mtvCycleRecap);
        MaterialButton mbBack = view.findViewById(R.id.mbBack);

        // Check if we have the necessary data
        try {
            if (activeDriverAcum != null) {
                ApolloLogger.getInstance().d(TAG, "showAlertDialogCycleRecap: Starting recap calculation");
                // Debug logs trace each step and read activeDriver, so this path also needs an
                // active driver.
                ApolloLogger.getInstance().d(TAG, "Driver ID: " + activeDriver.getHosDriverId());
                ApolloLogger.getInstance().d(TAG, "Rule Set: " + activeDriver.getRuleSet());
                ApolloLogger.getInstance().d(TAG, "Cycle Start Timestamp: " + activeDriverAcum.getCycleStartTimestamp());

                // Check if cycle has been reset due to rest period
                String currentStatus = EventBL.GetNewDutyStatus(lastDuty);
                // During OFF or SB, the recap is skipped once the current rest already reaches the
                // rule set's reset length.
                if ("OFF".equals(currentStatus) || "SB".equals(currentStatus)) {
                    long timeInCurrentStatus = (System.currentTimeMillis() / 1000) - lastDuty.getTimestamp();
                    // Integer division truncates to whole hours before widening to double: 129599
                    // s gives 35 and 129600 s gives 36.
                    double timeInCurrentStatusHours = timeInCurrentStatus / 3600;

                    // Get cycle reset hours based on rule set
                    int cycleResetHours = EventManagerUtil.getCycleResetHours(activeDriver.getRuleSet(), activeDriverAcum);

                    ApolloLogger.getInstance().d(TAG, "Current status: " + currentStatus);
                    ApolloLogger.getInstance().d(TAG, "Duration in OFF/SB: " + timeInCurrentStatusHours + " hours");
                    ApolloLogger.getInstance().d(TAG, "Cycle reset hours required: " + cycleResetHours);

                    // A reset length of 0 or less never counts as reset; with 34 hours required,
                    // 40 hours of rest shows the no-recap text and 20 hours falls through to the
                    // normal recap.
                    if (cycleResetHours > 0 && timeInCurrentStatusHours >= cycleResetHours) {
                        // Cycle has been reset, no recap needed
                        mtvCycleRecap.setText(getString(R.string.no_recap));
                        ApolloLogger.getInstance().d(TAG, "Cycle has been reset - no recap needed");
                    } else {
                        // Calculate recap as usual
                        int recapInDays = EventManagerUtil.getDaysCycle(activeDriver.getRuleSet());
                        // The recap time is the cycle start plus the rule set's cycle days in
                        // seconds; 8 days adds 691200.
                        long recapDate = activeDriverAcum.getCycleStartTimestamp() + (86400 * recapInDays);

                        ApolloLogger.getInstance().d(TAG, "Days in cycle: " + recapInDays);
                        ApolloLogger.getInstance().d(TAG, "Recap timestamp: " + recapDate);

                        // Calculate hoursToBeDropped
                        ApolloLogger.getInstance().d(TAG, "Calculating on-duty hours for cycle start: " + activeDriverAcum.getCycleStartTimestamp());
                        // On-duty cycle totals are taken from the cycle start and from one day
                        // later; their difference is the hours from the first day that drop out of
                        // the cycle.
                        double firstOnDutyCycle = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp(), 0L);
                        ApolloLogger.getInstance().d(TAG, "On-duty hours from cycle start: " + firstOnDutyCycle);

                        ApolloLogger.getInstance().d(TAG, "Calculating on-duty hours for next day: " + (activeDriverAcum.getCycleStartTimestamp() + 86400L));
                        double onDutyCycle = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp() + (86400L), 0L);
                        ApolloLogger.getInstance().d(TAG, "On-duty hours from next day: " + onDutyCycle);

                        double hoursToBeDropped = firstOnDutyCycle - onDutyCycle;
                        // Capped at 24 hours; for example 60.0 - 50.5 gives 9.5 hours to drop.
                        if (hoursToBeDropped > 24) hoursToBeDropped = 24;
                        ApolloLogger.getInstance().d(TAG, "Hours to be dropped: " + hoursToBeDropped);

                        String hourToBeDropped = Utils.FormatTimeToString(hoursToBeDropped);

                        // Uses a 12-hour clock with AM/PM and the zone name, in the app language
                        // and the driver's time zone; recapDate is in seconds, hence the times
                        // 1000 for Date.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));
                        dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));
                        String date = dateFormat.format(new Date(recapDate * 1000));
                        mtvCycleRecap.setText(getString(R.string.recap, hourToBeDropped, date));

                        ApolloLogger.getInstance().d(TAG, "Recap display: " + hourToBeDropped + " on " + date);
                    }
                } else {
                    // Not in OFF/SB status, calculate recap as usual
                    int recapInDays = EventManagerUtil.getDaysCycle(activeDriver.getRuleSet());
                    long recapDate = activeDriverAcum.getCycleStartTimestamp() + (86400 * recapInDays);

                    ApolloLogger.getInstance().d(TAG, "Days in cycle: " + recapInDays);
                    ApolloLogger.getInstance().d(TAG, "Recap timestamp: " + recapDate);

                    // Calculate hoursToBeDropped
                    ApolloLogger.getInstance().d(TAG, "Calculating on-duty hours for cycle start: " + activeDriverAcum.getCycleStartTimestamp());
                    double firstOnDutyCycle = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp(), 0L);
                    ApolloLogger.getInstance().d(TAG, "On-duty hours from cycle start: " + firstOnDutyCycle);

                    ApolloLogger.getInstance().d(TAG, "Calculating on-duty hours for next day: " + (activeDriverAcum.getCycleStartTimestamp() + 86400L));
                    double onDutyCycle = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp() + (86400L), 0L);
                    ApolloLogger.getInstance().d(TAG, "On-duty hours from next day: " + onDutyCycle);

                    double hoursToBeDropped = firstOnDutyCycle - onDutyCycle;
                    if (hoursToBeDropped > 24) hoursToBeDropped = 24;
                    ApolloLogger.getInstance().d(TAG, "Hours to be dropped: " + hoursToBeDropped);

                    String hourToBeDropped = Utils.FormatTimeToString(hoursToBeDropped);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));
                    dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));
                    String date = dateFormat.format(new Date(recapDate * 1000));
                    mtvCycleRecap.setText(getString(R.string.recap, hourToBeDropped, date));

                    ApolloLogger.getInstance().d(TAG, "Recap display: " + hourToBeDropped + " on " + date);
                }
            } else {
                ApolloLogger.getInstance().e(TAG, "activeDriverAcum is null - cannot calculate recap");
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsTimeRemainingActivity.showAlertDialogCycleRecap: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

        // Created after the try so the dialog opens whether or not the recap was computed; the
        // Back listener dismisses this same instance.
        AlertDialog alertDialog = builder.create();

        mbBack.setOnClickListener(view2 -> alertDialog.dismiss());
        alertDialog.show();
    }
}
