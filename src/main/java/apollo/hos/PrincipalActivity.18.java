package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;
import apollo.hos.widget.AppWidget;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.WidgetStatus;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;

import services.AlarmService;
import services.ApolloLogger;
import utils.Core;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity
        implements IDelegateLogoutTaskController, OnChartGestureListener, OnECMChangeListener,
        IDelegateAdjusterTaskControl, IUpdateLocationSelected, NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData , OnPUComplete {

    private Button btnOff;
    private Button btnD;
    private Button btnYM;
    private Button btnPU;
    private Button btnOn;
    private Button btnSB;
    private Button btnPS;

    private CheckBox cbDeferral;

    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Event newDuty;//the duty status after an update event
    private Event lastDuty;//the duty status before any update event changes state like: D->ON D->OF D->SB

    private ToggleButton shortHaulExemption;
    /**
     * Static, so the start of the day is shared by every instance of this activity.
     */
    private static long startOfDayInCurrentTimeZoneInSecs;

    TextView tvOffDutyTime;
    TextView tvOffDutyTimeValue;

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
     * Nothing is shown here. This only stores the old and new ruleset names and ids, as strings,
     * and raises the flag that requests the popup when driving halts.
     */
    private void showRuleSetChangedNotificationWhenUserChangesFromDrivingToNonDrivingState(String oldRulesetName, int oldRuleset, String newRulesetName, int newRuleset){
        Utils.SaveKey("oldRuleSet", oldRulesetName);
        Utils.SaveKey("newRuleSet", newRulesetName);
        Utils.SaveKey("oldRuleSetID", String.valueOf(oldRuleset));
        Utils.SaveKey("newRuleSetID", String.valueOf(newRuleset));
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

    TextView tvDiffTimeValue, tvDeferralTimeValue, tvDeferralDay;

    TextView tvDiffTimeValueCollapse;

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

}
