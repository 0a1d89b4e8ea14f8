package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;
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
import java.util.ArrayList;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventTypeWidget;
import services.ApolloLogger;
import utils.Core;
import utils.KeyValue;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity
        implements IDelegateLogoutTaskController, OnChartGestureListener, OnECMChangeListener, IDelegateAdjusterTaskControl
        , IUpdateLocationSelected, NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {

    private DriverAcum activeDriverAcum = null;

    private Button btnOn, btnD, btnSB, btnOff;

    private Button btnPU, btnPS, btnYM;

    private Event lastDuty, newDuty;

    private CheckBox cbDeferral;
    View viewDeferralInfo, viewTimeDeferredCollapse;
    private Spinner spCrossingBorderSpinner, spinJurisdiction;

    private AlertDialog alertDialogDeferral;
    private AlertDialog alertDialogChangeRuleSet;
    private Driver activeDriver = null;

    private Driver coDriver = null;

    private int positionSelectedRuleSet = 0;
    private int positionBackSelectedRuleSet = 0;
    private boolean makeBack = false;
    private int newJurisdictionSelected = 0;
    ImageView ivRight, ivLeft;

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

                newDuty.setExemption(Utils.isDriverUnderExemption(activeDriver));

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
}
