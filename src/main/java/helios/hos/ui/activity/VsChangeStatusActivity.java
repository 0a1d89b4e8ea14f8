/*
 * Runs the screen where the active driver changes duty status, either from a tap or from a
 * home-screen widget action, and records the change as a new event. A status tap first reloads the
 * last duty event and refuses the change while the vehicle moves. It then runs the deferral
 * checks, asks for confirmation and builds an unsaved new event. A stage counter field steps
 * through remark dialogs for the old and new status, then a location and odometer form, then a
 * commit. The commit saves the event, updates accumulated hours and dashboard data, and returns
 * status extras to the caller. Picking another rule set in the on-duty remark dialog also updates
 * the driver record and runs a log adjustment task before the screen closes.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import apollo.hos.DeviceListActivity;
import apollo.hos.FirmwareUpgradeActivity;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import apollo.hos.utils.BundleHelper;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.SpeedThresholdManager;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import distance.OnPUComplete;
import distance.PUDistanceDataManager;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDoubleValue;

import helios.hos.interfaces.OnCertifyLogsListener;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.RuleSet;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.WidgetStatus;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeWidget;
import modelClasses.event.Header;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.viewObjects.RemarkONVO;
import modelClasses.viewObjects.RemarkPUVO;
import modelClasses.viewObjects.RemarkVO;
import modelClasses.viewObjects.RemarkYMVO;

import services.AlarmService;
import services.ApolloLogger;
import services.BluetoothService;
import services.TransferService;

import tasks.AdjusterTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MySingleton;
import utils.RuleSetSpinner;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Implements the adjuster-task callback, the location-picker callbacks, the certify listener and
 * the personal-use completion callback. Almost all state lives in instance fields that the dialogs
 * read and write one after another.
 */
public class VsChangeStatusActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl, IUpdateLocationSelected, OnCertifyLogsListener, OnPUComplete {
    private static final String TAG = "VsChangeStatusActivity";
    /**
     * Driver, accumulators and co-driver are reloaded from MySingleton and the business layer by
     * InitUI on every create and resume, so any value held here is replaced at those points.
     */
    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;
    /**
     * The driver's latest active duty event. Every click handler re-reads it from storage before a
     * change, and the commit stage may rewrite its remark and waiting-time flag.
     */
    private Event lastDuty;
    /**
     * The event being built. Null means no change is pending, and Save then just leaves.
     * AddNewDutyStatusChange sets it back to null when a later event already exists, which stops
     * the screen from finishing.
     */
    private Event newDuty;
    /**
     * Remark values chosen at stage 1 (for lastDuty) and at stage 2 (for newDuty). setRemark picks
     * the slot from annotationCheck.
     */
    private RemarkVO previousDutyRemark = null;
    private RemarkVO currentDutyRemark = null;
    private List<Driver> drivers = null;
    private LinearLayoutCompat llDriving, llPU, llYardMoves, llPassenger, llOnDuty, llOffDuty, llSleeper;
    /**
     * Result intent for the caller. InitUI replaces it with a fresh instance, so extras put on it
     * are lost across a reload unless the old reference is kept, as onAdjustedTask does.
     */
    private Intent backIntent;
    private MaterialTextView mtvMissingInformation;
    private TextInputLayout tilLocation, tilOdometer, tilOdometerConfirmation;
    private Spinner spinJurisdiction, spCrossingBorderSpinner;
    private AlertDialog alertDialog;
    private AlertDialog remarkAlert;
    private AlertDialog loadingDialog;
    private AlertDialog alertDialogChangeRuleSet;
    private AlertDialog alertDialogDay2Confirmation;
    private AlertDialog alertDialogCancelDeferral;
    private AlertDialog newDutyStatusAlert;
    private MaterialButton mbCancel, mbSave;
    /**
     * Set when Cancel moves the rule-set spinner back in code, so the selection callback that
     * follows skips the confirmation dialog one time.
     */
    private boolean makeBack = false;
    /**
     * Static, so one listener is shared by every instance of this activity. updateAfterAlgorithm
     * calls certify on it for each committed change.
     */
    private static OnCertifyLogsListener onCertifyLogsListener;
    /**
     * Stage counter for showAnnotationsDialog: 1 is the previous-duty remark, 2 the new-duty
     * remark, 3 the location and odometer form, 4 the commit. It is 0 while idle.
     */
    private int annotationCheck = 0;
    /**
     * Jurisdiction id read from the picker when the rule-set dialog is confirmed, and reset to 0
     * on cancel. The commit stage writes it to the driver and into the jurisdiction event.
     */
    private int newJurisdictionSelected = 0;
    /**
     * Current and previous positions of the crossing-border spinner. Cancelling the rule-set
     * confirmation moves the spinner back to the previous one.
     */
    private int positionSelectedRuleSet = 0;
    private int positionBackSelectedRuleSet = 0;
    /**
     * Log adjustment task started when the rule set changes. Its completion arrives in
     * onAdjustedTask.
     */
    private AdjusterTaskController task;

    /**
     * Created as a field initializer because result launchers must be registered before the
     * activity is started. It receives the location chosen in VsGeolocationActivity.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    ActivityResultLauncher<Intent> GeoLocationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    GeoLocation Position = BundleHelper.getSerializableExtra(result.getData(), "LOCATION", GeoLocation.class);
                    if (Position != null) {
                        // Only a location with a non-empty geographical name fills the field.
                        // Otherwise the driver's typed text is kept.
                        if (Position.getGeoGraphicalName().length() > 0) {
                            tilLocation.getEditText().setText(Position.GetDescription());
                        }
                    }
                }

                result.getResultCode();
            });

    public VsChangeStatusActivity() {

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored locale, so every string resource on this screen
        // follows the app language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        services.ApolloLogger.getInstance().d(TAG, "onCreate");

        setContentView(R.layout.activity_vs_change_status);
        setTitle(R.string.change_status);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull makes a missing action bar fail here rather than at a later call.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // Marks this activity as the foreground one in the shared singleton. onResume repeats the
        // same two calls.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // The order matters. InitUI loads the driver and lastDuty, LoadingUI binds the views,
        // LoadingEvent attaches listeners to those views, and activeButton needs both the views
        // and lastDuty.
        InitUI();
        LoadingUI();
        LoadingEvent();
        activeButton(lastDuty);

        // Back, Up, Cancel and every finish path end in this callback, which closes the screen
        // with the slide-out animation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                ActivityTransitionHelper.applyCloseTransition(VsChangeStatusActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public void onResume() {
        // Driver state is reloaded on each resume, so changes made elsewhere are picked up. A
        // widget launch carries the target status as the intent action.
        super.onResume();

        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);

            InitUI();
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getAction() != null) {
                    // valueOf throws for an action that is not an EventTypeWidget name. The catch
                    // below logs that and skips the permission and Canada checks for this resume.
                    ChangeStatusByWidget(EventTypeWidget.valueOf(intent.getAction()));
                }
            }

            // Permission prompts are held back while the vehicle is in motion.
            if (!Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                askPermissions();
            }

            VerifyCanadaPermission();

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.onResume: ", ex.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:    // Respond to the action bar's Up/Home button
                // Up sets a cancelled result before closing, so the caller sees no status change.
                setResult(RESULT_CANCELED, backIntent);
                getOnBackPressedDispatcher().onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the pending event with ids, timestamps, engine hours, vehicle and diagnostic data. It
     * then runs the rule engine to update the accumulators and collect violations, and hands over
     * to updateAfterAlgorithm. Any exception is logged and the change is left incomplete.
     */
    private void AddNewDutyStatusChange() {
        try {
            // Any stored event later than the current second blocks the change. newDuty is set to
            // null so that stage 4 and onAdjustedTask do not report success or close the screen.
            Event event = EventBL.GetAfter(activeDriver.getHosDriverId(), System.currentTimeMillis() / 1000);
            if (event != null) {
                newDuty = null;
                Toast.makeText(VsChangeStatusActivity.this, getString(R.string.error_future_event_exist), Toast.LENGTH_LONG).show();
                return;
            }

            String MobileId = MySingleton.getInstance().getMobileId();
            long dateNow = System.currentTimeMillis() / 1000;
            double elapsedEngineHours = utils.Utils.GetElapsedEngineHours();

            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            // The client id comes from the active driver, then from the app client, and is 0 when
            // neither exists.
            int hosClientId = 0;
            if (activeDriver != null)
                hosClientId = activeDriver.getHosClientId();
            else if (hosClient != null)
                hosClientId = hosClient.getHosClientId();

            newDuty.setMobileId(MobileId);
            newDuty.setHosClientId(hosClientId);
            newDuty.setTimestamp(dateNow);
            newDuty.setHosDriverId(activeDriver.getHosDriverId());
            newDuty.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            // Carries the previous event's clientData1 forward as this event's clientData0. The
            // commit stage sets it again when the waiting-time flag changes.
            newDuty.setClientData0(lastDuty.getClientData1());
            EventBL.SetVehicleProfileInfo(newDuty, false);
            newDuty.setType(Core.HeaderType.EVENT.ordinal());
            newDuty.setVerifiedTime(0);
            newDuty.setEventStatus(EventStatus.ACTIVE.ordinal());
            newDuty.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
            //Set Engine and miles for transfer
            newDuty.setElapsedEngineHours(elapsedEngineHours);
            // Driven miles start at 0 and are set below only when the driver leaves a driving-type
            // status.
            newDuty.setDrivenMiles(0);
            //set data check value to transfer
            newDuty.setDataCheckValue(Utils.CalculateDataCheckValue(newDuty, activeDriver));
            // Exemption
            newDuty.setExemption(Utils.getDriverExemption(activeDriver));

            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            String newDutyStatus = EventBL.GetNewDutyStatus(newDuty);

            // Distance is counted only when leaving D, PU or YM and both odometer readings are
            // positive. Example: previous 1,000 and new 1,050 vehicle miles give 50 driven miles.
            // A new reading of 0 leaves it at 0.
            if (("D".equals(lastDutyStatus) || "PU".equals(lastDutyStatus) || "YM".equals(lastDutyStatus)) && newDuty.getVehicleMiles() > 0 && lastDuty.getVehicleMiles() > 0) {
                newDuty.setDrivenMiles(newDuty.getVehicleMiles() - lastDuty.getVehicleMiles());
            }

            //Evaluate conditions for malfunction or diagnostic event
            EventBL.CheckDiagnosticForEvent(newDuty, activeDriver, coDriver);
            int diagnosticIndicator = EventBL.IsDiagnostic(MobileId, activeDriver.getHosDriverId()) ? 1 : 0;
            int malfunctionIndicator = EventBL.IsMalFunction(MobileId) ? 1 : 0;
            newDuty.setDiagnosticIndicator(diagnosticIndicator);
            newDuty.setMalFunctionIndicator(malfunctionIndicator);
            // The sequence id is taken per mobile id when the event is saved, not when it is
            // built.
            newDuty.setEventSequenceId(EventBL.GetEventSequenceId(MobileId));
            // Additional data and the home base are replaced only when a previous duty exists.
            // Otherwise the values set by buildNewEvent stay.
            if (lastDuty != null) {
                newDuty.setAdditionalData(EventBL.GetAdditionalData(activeDriver, activeDriverAcum, newDuty, lastDuty));
                newDuty.setHOSHomeBaseId(activeDriver.getHomeBase().getHomeBaseId());
            }
            List<Violation> violationList = new ArrayList<>();
            // The engine returns the updated accumulator, which replaces the field and feeds the
            // dashboard and certify calls. Violations are appended to the list passed in.
            activeDriverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(newDuty, lastDuty, activeDriver, violationList, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            //Regulation alert after 12 on-shift hours for Florida and Michigan
            if ((utils.Utils.isFlorida(activeDriver.getRuleSet()) || Utils.isMichigan(activeDriver.getRuleSet())) && activeDriverAcum.getOnShiftAcum() >= 12) {
                // The flag is set only when driving is involved, whether entering D or leaving it,
                // and any open alert is dismissed first. Example: with 12.5 on-shift hours, going
                // from ON to D sets SHOW_FL_REGULATION_ALERT on the result intent.
                if (newDutyStatus.equals("D") || "D".equals(lastDutyStatus)) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    backIntent.putExtra("SHOW_FL_REGULATION_ALERT", true);
                }
            }

            updateAfterAlgorithm(newDutyStatus, violationList);
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.AddNewDutyStatusChange: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Returns the minutes of off-duty time still needed to reach 10 hours in the day. It returns
     * -1 when the day has under 8 hours, which means the deferral is cancelled, and -2 above 10
     * hours or on error. The current off-duty period counts only when it lasts at least half an
     * hour. Example: 7.5 stored hours plus 1.0 current gives 8.5, and (10 − 8.5) × 60 = 90
     * minutes.
     */
    private int CalculateNewDeferredTime(long nowTime) {
        try {
            double dayOffDuty = activeDriverAcum.getOffDailyAcum();
            activeDriverAcum.getDayStartTimestamp();
            DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), nowTime);

            if (lastDuty != null) {
                if (EventBL.newStatusIsOffTime(lastDuty)) {
                    // Seconds are converted to hours. 1,800 seconds gives exactly 0.5, which is
                    // counted.
                    double currentOffTime = (nowTime - lastDuty.getTimestamp()) / 3600d;
                    if (currentOffTime >= 0.5)
                        dayOffDuty += currentOffTime;
                }
            }
            int NewDeferredTimeInMinutes;
            if (dayOffDuty >= 8 && dayOffDuty <= 10) {
                // The cast truncates. Example: 9.99 hours leaves 0.01 × 60 = 0.6, which becomes 0
                // minutes.
                NewDeferredTimeInMinutes = (int) ((10 - dayOffDuty) * 60);
            } else {
                if (dayOffDuty < 8) {
                    return -1; // Cancel Deferral
                }
                return -2; // error
            }

            return NewDeferredTimeInMinutes;

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.CalculateNewDeferredTime: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
            return -2; // error
        }
    }

    /**
     * Routes a status code to its click handler, and an unknown code does nothing. The deferral
     * dialogs end here once they are answered.
     */
    private void CallByNewStatus(String newStatus) {
        try {
            switch (newStatus) {
                case "ON":
                    ONClickStatusChange();
                    break;
                case "D":
                    DClickStatusChange();
                    break;
                case "PS":
                    PSClickStatusChange();
                    break;
                case "OFF":
                    OFFClickStatusChange();
                    break;
                case "PU":
                    PUClickStatusChange();
                    break;
                case "YM":
                    YMClickStatusChange();
                    break;
                case "SB":
                    SBClickStatusChange();
                    break;
            }
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.CallByNewStatus: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Shows a blocking notice that only OK can close. OK then continues with the status change
     * when changeStatus is set.
     */
    private void CancelDeferral(String newStatus, long nowTime, boolean changeStatus, String message) {
        try {
            if (alertDialogCancelDeferral != null && alertDialogCancelDeferral.isShowing()) {
                alertDialogCancelDeferral.dismiss();
            }

            alertDialogCancelDeferral = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.alert))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (changeStatus) {
                                CallByNewStatus(newStatus);
                            }
                        }
                    }).show();

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.CancelDeferral: ", ex.getMessage());
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void ShowDay2DeferralConfirmation(String newStatus, long nowTime, boolean changeStatus, int newDeferralTime,
                                              String timeUnit, String text, String remark) {
        try {
            // The dialog is shown once. The stored showDay2 key is set to "1" as soon as the
            // dialog appears, and later calls go straight to the status change.
            if (!"1".equals(getShowDay2DeferralConfirmation())) {

                if (alertDialogDay2Confirmation != null && alertDialogDay2Confirmation.isShowing()) {
                    alertDialogDay2Confirmation.dismiss();
                }

                alertDialogDay2Confirmation = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.alert))
                        .setMessage(getString(R.string.text_confirm_deferred_time, getTimeInText(newDeferralTime), timeUnit))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // On OK the deferred minutes are stored on the accumulator and a
                                // day-2 deferral event is written at nowTime. The accumulator is
                                // then saved and queued for transfer before the status change
                                // runs.
                                activeDriverAcum.setOffDutyTimeDeferred(newDeferralTime);
                                EventBL.createDeferralEvent(EventCodeDeferral.DAY_2.getCode(), EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                        remark, nowTime, newDeferralTime);
                                DriverAcumBL.UpdateDriverAcum(activeDriverAcum, "VsChangeStatusActivity 1");
                                DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);

                                dialog.dismiss();

                                if (changeStatus) {
                                    CallByNewStatus(newStatus);
                                }
                            }
                        }).create();
                alertDialogDay2Confirmation.show();

                setShowDay2DeferralConfirmation("1");
            } else {
                if (changeStatus) {
                    CallByNewStatus(newStatus);
                }
            }

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ShowDay2DeferralConfirmation: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Replays a widget press by clicking the matching button, so it passes through the same
     * motion, deferral and confirmation checks as a tap. Nothing happens when the widget asks for
     * the status the driver already has.
     */
    private void ChangeStatusByWidget(EventTypeWidget EventWidget) {
        String currentStatus = EventBL.GetNewDutyStatus(lastDuty);
        String newStatus = EventWidget.name();

        if (!currentStatus.equals(newStatus)) {
            switch (EventWidget) {
                case ON:
                    llOnDuty.callOnClick();
                    break;
                // D, YM, PU and PS follow the enable flags that updateWidget copied from the
                // buttons. ON, OFF and SB are always attempted.
                case D:
                    if (MySingleton.getInstance().getWidgetStatus().isEnableD()) {
                        llDriving.callOnClick();
                    }
                    break;
                case YM:
                    if (MySingleton.getInstance().getWidgetStatus().isEnableYM()) {
                        llYardMoves.callOnClick();
                    }
                    break;
                case PU:
                    if (MySingleton.getInstance().getWidgetStatus().isEnablePU()) {
                        llPU.callOnClick();
                    }
                    break;
                case PS:
                    if (MySingleton.getInstance().getWidgetStatus().isEnablePS()) {
                        llPassenger.callOnClick();
                    }
                    break;
                case OFF:
                    llOffDuty.callOnClick();
                    break;
                case SB:
                    llSleeper.callOnClick();
                    break;
            }
        }
    }

    /**
     * Builds the rule-set confirmation dialog but does not show it; the spinner listener does
     * that. Passing a jurisdiction view adds the Canada jurisdiction picker to it.
     */
    private void CreateAlertDialogForJurisdiction(View jurisdictionView) {
        try {

            AlertDialog.Builder alertDialogChangeRuleSetBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(jurisdictionView)
                    .setTitle(getString(R.string.confirm_changes))
                    .setMessage(getString(R.string.confirm_changes_rule_set))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        // Cancel puts the spinner back at the previous position. makeBack tells
                        // the selection callback fired by setSelection not to reopen this dialog.
                        spCrossingBorderSpinner.setSelection(positionBackSelectedRuleSet);
                        positionSelectedRuleSet = positionBackSelectedRuleSet;
                        makeBack = true;
                        newJurisdictionSelected = 0;
                    }).setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                        if (alertDialogChangeRuleSet.isShowing()) {
                            alertDialogChangeRuleSet.dismiss();
                        }

                        // OK makes the current spinner position the new fallback for any later
                        // cancel.
                        positionBackSelectedRuleSet = positionSelectedRuleSet;

                        // The jurisdiction id is read only when the picker view exists. For a
                        // non-Canada rule set the field keeps its old value until the commit stage
                        // sets it to the USA code.
                        if (jurisdictionView != null) {
                            if (spinJurisdiction != null) {
                                newJurisdictionSelected = ((KeyValue) spinJurisdiction.getSelectedItem()).getId();
                            }
                        }
                    });

            alertDialogChangeRuleSet = alertDialogChangeRuleSetBuilder.create();


        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.CreateAlertDialogForJurisdiction: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void DClickStatusChange() {
        try {

            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            String lastCoDriverDutyStatus = "";
            if (coDriver != null)
                lastCoDriverDutyStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());

            if (!(lastDutyStatus.equals("D") || lastCoDriverDutyStatus.equals("D"))) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.driving)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                            // Unlike the ON, OFF, PS, SB and YM dialogs, Cancel here also clears
                            // the button highlights.
                            newDutyStatusAlert.dismiss();
                            resetTextButtonColors();
                        }).setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            String currentDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                            String currentCoDriverDutyStatus = "";
                            if (coDriver != null)
                                currentCoDriverDutyStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());

                            if (!(currentDutyStatus.equals("D") || currentCoDriverDutyStatus.equals("D"))) {
                                newDuty = buildNewEvent("D", EventType.DUTY_STATUS.ordinal(), 3);
                                if (newDuty != null) {
                                    annotationCheck = 1;
                                    showAnnotationsDialog();
                                    resetTextButtonColors();
                                    llDriving.setSelected(true);
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.DClickStatusChange: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Disables all seven status buttons. activeButton calls it for Canada YM and PU when no device
     * is connected.
     */
    private void DisableAllButton() {
        llOffDuty.setEnabled(false);
        llPassenger.setEnabled(false);
        llSleeper.setEnabled(false);
        llDriving.setEnabled(false);
        llOnDuty.setEnabled(false);
        llPU.setEnabled(false);
        llYardMoves.setEnabled(false);
    }

    /**
     * Enables all seven buttons. activeButton starts from this state and then narrows it down.
     */
    private void EnableAllButton() {
        llOffDuty.setEnabled(true);
        llPassenger.setEnabled(true);
        llSleeper.setEnabled(true);
        llDriving.setEnabled(true);
        llOnDuty.setEnabled(true);
        llPU.setEnabled(true);
        llYardMoves.setEnabled(true);
    }

    /**
     * Does nothing when no loading dialog is showing.
     */
    private void HideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reloads the drivers, co-driver, lastDuty and accumulators, and creates a new result intent.
     * It runs from onCreate and from every onResume.
     */
    private void InitUI() {
        try {
            activeDriver = MySingleton.getInstance().getActiveDriver();
            drivers = DriverBL.GetDrivers();

            coDriver = MySingleton.getInstance().getCoDriver();
            backIntent = new Intent(this, VsMainActivity.class);

            if (activeDriver != null) {
                // Without an active driver, lastDuty and the accumulators keep their earlier
                // values.
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            }

            // An ELD whose automatic location is 1 is switched to 0 and saved on every load.
            if (MySingleton.getInstance().getEld().getAutomaticLocation() == 1) {
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.InitUI: ", ex.getMessage());
        }
    }

    @SuppressLint("StringFormatMatches")
    private void LoadingEvent() {
        llOnDuty.setOnClickListener(view -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                checkConfirmationDeferral("ON", true);

            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.LoadingEvent.llOnDuty.setOnClickListener: ", ex.getMessage());
            }
        });

        llDriving.setOnClickListener(view -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }
                checkConfirmationDeferral("D", true);

            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.LoadingEvent.llDriving.setOnClickListener: ", ex.getMessage());
            }
        });

        llSleeper.setOnClickListener(view -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }
                checkConfirmationDeferral("SB", true);

            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.LoadingEvent.llSleeper.setOnClickListener: ", ex.getMessage());
            }
        });

        llPassenger.setOnClickListener(view -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }
                checkConfirmationDeferral("PS", true);

            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.LoadingEvent.llPassenger.setOnClickListener: ", ex.getMessage());
            }
        });

        llOffDuty.setOnClickListener(view -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }
                checkConfirmationDeferral("OFF", true);

            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.LoadingEvent.llOffDuty.setOnClickListener: ", ex.getMessage());
            }
        });

        llPU.setOnClickListener(view -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }
                checkConfirmationDeferral("PU", true);

            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.LoadingEvent.llPU.setOnClickListener: ", ex.getMessage());
            }
        });

        llYardMoves.setOnClickListener(view -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                    return;
                }
                checkConfirmationDeferral("YM", true);

            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.LoadingEvent.llYardMoves.setOnClickListener: ", ex.getMessage());
            }
        });

        // Both odometer fields share the numeric filter. requireNonNull fails fast if the layout
        // has no inner edit text.
        EditText odom = tilOdometerConfirmation.getEditText();
        Objects.requireNonNull(odom);
        setEditTextFilter(odom);

        EditText odom2 = tilOdometer.getEditText();
        Objects.requireNonNull(odom2);
        setEditTextFilter(odom2);

        // Cancel goes through the back callback, so no result is set by this path.
        mbCancel.setOnClickListener((View view) ->
                getOnBackPressedDispatcher().onBackPressed());

        // Handles the stage 3 form. It validates the fields, applies the typed odometer to the
        // event and the vehicle profile, and then advances to the commit.
        mbSave.setOnClickListener((View view) -> {

            tilLocation.setError(null);
            tilOdometer.setError(null);
            tilOdometerConfirmation.setError(null);

            // With no pending change, Save just leaves the screen.
            if (newDuty == null) {
                getOnBackPressedDispatcher().onBackPressed();
                return;
            }

            // A location is required only when the event has no city. The trimmed text must have
            // at least 3 characters and the untrimmed text at most 60.
            if (newDuty.getCity().length() == 0) {
                if ((tilLocation.getEditText().getText().toString().trim().length() < 3)
                        || (tilLocation.getEditText().getText().toString().length() > 60)) {
                    tilLocation.setError(getString(R.string.field_between, 3, 60));
                    return;
                }
            }

            // A typed odometer is required when no odometer reading was taken for the event.
            if ((newDuty != null) && (newDuty.getVehicleMiles() == 0)) {
                if (tilOdometer.getEditText().getText().toString().isEmpty()) {
                    tilOdometer.setError(getString(R.string.field_required));
                    return;
                }
            }

            // Both fields must match after trimming. Example: "1200" and "1200 " pass, but "1200"
            // and "1201" fail.
            if (!(tilOdometer.getEditText().getText().toString().trim().equals(tilOdometerConfirmation.getEditText().getText().toString().trim()))) {
                tilOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer_confirmation));
                return;
            }

            // A visible, non-empty confirmation equal to zero is rejected. "0.00" also parses to 0
            // and fails.
            if(tilOdometer.getVisibility() == View.VISIBLE && !tilOdometerConfirmation.getEditText().getText().toString().trim().isEmpty()) {
                if (Double.parseDouble(tilOdometerConfirmation.getEditText().getText().toString().trim()) == 0) {
                    tilOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer_confirmation));
                    return;
                }
            }

            // The home base is copied from the previous duty, or set to 0 without one.
            newDuty.setHOSHomeBaseId(lastDuty != null ? lastDuty.getHOSHomeBaseId() : 0);
            // At stage 3 with no city, the typed location becomes the driver's location
            // description.
            if (annotationCheck == 3) {
                if (newDuty != null && newDuty.getCity().length() == 0) {
                    String enteredText = "";
                    if (tilLocation != null && tilLocation.getEditText() != null) {
                        enteredText = tilLocation.getEditText().getText().toString().trim();
                    }
                    newDuty.setDriverLocationDesc(enteredText);
                    boolean isDutyStatus = newDuty.getEventType() == EventType.DUTY_STATUS.ordinal();
                    boolean isLocationCode = (newDuty.getEventCode() == 1
                            || newDuty.getEventCode() == 4);
                    // This applies to duty-status events with code 1 or 4 whose latitude or
                    // longitude is the letter "M". Their coordinates become "X" only when the
                    // driver left the location blank; with text entered they stay "M".
                    if (isDutyStatus && isLocationCode && ("M".equals(newDuty.getLatitude()) || "M".equals(newDuty.getLongitude()))) {
                        if (enteredText.isEmpty()) {
                            services.ApolloLogger.getInstance().d("VsChangeStatusActivity",
                                "VeoSphere: Correcting coordinates from 'M' to 'X' - no location entered by driver. " +
                                "EventType: " + newDuty.getEventType() + ", EventCode: " + newDuty.getEventCode());
                            newDuty.setLatitude("X");
                            newDuty.setLongitude("X");
                        } else {
                            services.ApolloLogger.getInstance().d("VsChangeStatusActivity",
                                "VeoSphere: Keeping coordinates as 'M' - location entered by driver: '" + enteredText + "'");
                        }
                    }
                }
            }

            // The typed odometer is applied only when the field is shown. Otherwise the event
            // takes its offset and visual miles from the vehicle profile.
            if(tilOdometer.getVisibility() == View.VISIBLE) {
                double newOdometer = 0d, newOffset, lastOdometer = 0, lastRawOdometer = 0;
                newOdometer = Double.parseDouble(tilOdometer.getEditText().getText().toString());
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                lastOdometer = vehicleProfile.getOffsetVehicleMile();

                // Entries in distance unit 2 are converted from kilometres to miles before any
                // arithmetic, so all stored values are in miles.
                if (activeDriver.getDistanceUnitCode() == 2)
                    newOdometer = Utils.ConvertKmToMiles(newOdometer);

                // The default offset is the typed value minus the profile offset. It is replaced
                // below when an engine reading exists.
                newOffset = newOdometer - lastOdometer;

                vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                // With a recent engine odometer reading, the offset becomes the typed value minus
                // that reading. Example: reading 100,000 and typed 100,250 give 250. That offset,
                // the reading and the typed value are stored in the profile and, at stage 3, in
                // the event with the manual flag 0.
                if (Utils.GetLastOdometerByTime() > 0) {
                    lastRawOdometer = Utils.GetLastReadOdometer();
                    if (lastRawOdometer > 0 && newOdometer > 0) {
                        newOffset = newOdometer - lastRawOdometer;
                        vehicleProfile.setEcmVehicleMiles(lastRawOdometer);
                        vehicleProfile.setOffsetVehicleMile(newOffset);
                        vehicleProfile.setVisualVehicleMile(newOdometer);

                        VehicleProfileBL.AddVehicleProfile(vehicleProfile);

                        if (annotationCheck == 3) {
                            newDuty.setVehicleMiles(lastRawOdometer);
                            newDuty.setOffsetVehicleMiles(newOffset);
                            newDuty.setVisualVehicleMiles(newOdometer);
                            newDuty.setIsManualOdometerFromAdditionalData(0);
                        }
                    }
                } else {
                    // Without an engine reading, the typed value minus the profile offset becomes
                    // the event's vehicle miles and is flagged as manual (1). Example: offset 0
                    // and typed 500 give 500. The same value goes into the profile's last engine
                    // value and, while the Bluetooth service runs, its last odometer value.
                    if (annotationCheck == 3) {
                        newDuty.setVehicleMiles(newOffset);
                        newDuty.setVisualVehicleMiles(newOdometer);
                        newDuty.setOffsetVehicleMiles(lastOdometer);
                        newDuty.setIsManualOdometerFromAdditionalData(1);
                    }
                    
                    vehicleProfile.setVisualVehicleMile(newOdometer);
                    vehicleProfile.getLastEcmVehicleMiles().setValue(newOffset);
                    VehicleProfileBL.AddVehicleProfile(vehicleProfile);

                    if (BluetoothService.isRunning() && BluetoothService.getLastOdometerValue() != null) {
                        BluetoothService.getLastOdometerValue().setValue(newOffset);
                    }
                }
            } else {
                newDuty.setOffsetVehicleMiles(MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile());
                newDuty.setVisualVehicleMiles(MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile());
            }
            // Moves on to stage 4. At any other stage, Save only updates the values above.
            if (annotationCheck == 3) {
                annotationCheck++;
                showAnnotationsDialog();
            }
        });
    }

    /**
     * Binds the views. It must run before LoadingEvent, which attaches listeners to them.
     */
    private void LoadingUI() {
        llOffDuty = findViewById(R.id.llOffDuty);
        llSleeper = findViewById(R.id.llSleeper);
        llDriving = findViewById(R.id.llDriving);
        llOnDuty = findViewById(R.id.llOnDuty);
        llPU = findViewById(R.id.llPU);
        llYardMoves = findViewById(R.id.llYardMoves);
        llPassenger = findViewById(R.id.llPassenger);

        mtvMissingInformation = findViewById(R.id.mtvMissingInformation);
        tilLocation = findViewById(R.id.tilLocation);
        tilOdometer = findViewById(R.id.tilOdometer);
        tilOdometerConfirmation = findViewById(R.id.tilOdometerConfirmation);
        mbCancel = findViewById(R.id.mbCancel);
        mbSave = findViewById(R.id.mbSave);
    }

    @SuppressLint("StringFormatMatches")
    private void OFFClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            if (!lastDutyStatus.equals("OFF")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.off_duty)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), (dialog, id) ->
                                newDutyStatusAlert.dismiss()).setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            String currentDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                            if (!currentDutyStatus.equals("OFF")) {
                                newDuty = buildNewEvent("OFF", EventType.DUTY_STATUS.ordinal(), 1);
                                if (newDuty != null) {
                                    annotationCheck = 1;
                                    showAnnotationsDialog();
                                    resetTextButtonColors();
                                    llOffDuty.setSelected(true);
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.OFFClickStatusChange: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void ONClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            if (!lastDutyStatus.equals("ON")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.on_duty)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), (dialog, id) ->
                                newDutyStatusAlert.dismiss())
                        .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            String currentDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                            if (!currentDutyStatus.equals("ON")) {
                                newDuty = buildNewEvent("ON", EventType.DUTY_STATUS.ordinal(), 4);
                                if (newDuty != null) {
                                    annotationCheck = 1;
                                    showAnnotationsDialog();
                                    resetTextButtonColors();
                                    llOnDuty.setSelected(true);
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ONClickStatusChange: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void PSClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            if (!lastDutyStatus.equals("PS")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.passenger)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), (dialog, id) -> newDutyStatusAlert.dismiss())
                        .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            String currentDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                            if (!currentDutyStatus.equals("PS")) {
                                newDuty = buildNewEvent("PS", EventType.DUTY_STATUS.ordinal(), 4);
                                if (newDuty != null) {
                                    annotationCheck = 1;
                                    showAnnotationsDialog();
                                    resetTextButtonColors();
                                    llPassenger.setSelected(true);
                                }
                            }
                        }).create();

                newDutyStatusAlert.show();
            }

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.PSClickStatusChange: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void PUClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            if (!lastDutyStatus.equals("PU")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.personal_use)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        }).setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            String currentDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                            if (!currentDutyStatus.equals("PU")) {
                                newDuty = buildNewEvent("PU", EventType.ALLOWED_CONDITIONS.ordinal(), 1);
                                if (newDuty != null) {
                                    try {
                                        // Tracking starts from the accumulator's 24-hour PU
                                        // timestamp, or from 0 without an accumulator, and this
                                        // activity receives the completion callback. A failure is
                                        // logged and the change still goes on.
                                        PUDistanceDataManager.getInstance().setDriver(activeDriver);

                                        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                                        long startAcumTime = driverAcum == null ? 0 : driverAcum.getPu24HTimestamp();

                                        PUDistanceDataManager.getInstance().startPU(startAcumTime, this);
                                        services.ApolloLogger.getInstance().d("VsChangeStatusActivity", "PU distance tracking activated successfully");
                                    } catch (Exception puException) {
                                        utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.PUClickStatusChange.startPU: ", puException.getMessage());
                                        services.ApolloLogger.getInstance().e("VsChangeStatusActivity", "Failed to start PU distance tracking", puException);
                                    }

                                    annotationCheck = 1;
                                    showAnnotationsDialog();
                                    resetTextButtonColors();
                                    llPU.setSelected(true);
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.PUClickStatusChange: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void SBClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            if (!lastDutyStatus.equals("SB")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.sleeper)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), (dialog, id) ->
                                newDutyStatusAlert.dismiss())
                        .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            String currentDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                            if (!currentDutyStatus.equals("SB")) {
                                newDuty = buildNewEvent("SB", EventType.DUTY_STATUS.ordinal(), 2);
                                if (newDuty != null) {
                                    annotationCheck = 1;
                                    showAnnotationsDialog();
                                    resetTextButtonColors();
                                    llSleeper.setSelected(true);
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.SBClickStatusChange: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void ShowAnnotationForON(Event event) {
        try {
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View textView = factory.inflate(R.layout.dialog_vs_list_onduty, null, false);

            CheckBox cbPreTi = textView.findViewById(R.id.cbPreTi);
            CheckBox cbPostTi = textView.findViewById(R.id.cbPostTi);
            CheckBox cbFueling = textView.findViewById(R.id.cbFueling);
            // Fueling, the fuel amount and waiting time start hidden. Waiting time is shown again
            // below for some rule sets.
            cbFueling.setVisibility(View.GONE);

            CheckBox cbLoading = textView.findViewById(R.id.cbLoading);
            CheckBox cbUnloading = textView.findViewById(R.id.cbUnloading);
            CheckBox cbHooking = textView.findViewById(R.id.cbHooking);
            CheckBox cbDropping = textView.findViewById(R.id.cbDropping);
            CheckBox cbRepairing = textView.findViewById(R.id.cbRepairing);
            CheckBox cbDotInspection = textView.findViewById(R.id.cbDotInspection);
            CheckBox cbWaitingTime = textView.findViewById(R.id.cbWaitingTime);
            TextInputLayout tilOther = textView.findViewById(R.id.tilOther);
            TextInputLayout tilFuelPurchased = textView.findViewById(R.id.tilFuelPurchased);
            tilFuelPurchased.setVisibility(View.GONE);
            TextView tvError = textView.findViewById(R.id.tvError);

            CheckBox cbCrossingBorder = textView.findViewById(R.id.cbCrossingBorder);
            spCrossingBorderSpinner = textView.findViewById(R.id.spCrossingBorderSpinner);

            // Fills the crossing-border rule-set spinner, or hides it and its checkbox when only
            // one rule set applies.
            loadRuleSetForAnnotationON(cbCrossingBorder);

            tvError.setVisibility(View.GONE);
            cbFueling.setVisibility(View.GONE);
            tilFuelPurchased.setVisibility(View.GONE);
            cbWaitingTime.setVisibility(View.GONE);
            if (event != null) {
                // The fuel filter allows digits and dots, with at most 3 digits before the dot and
                // 2 after. It checks the current text with the new input appended. Example: "12.3"
                // plus "45" gives "12.345", which is rejected. A lone "." becomes "0.".
                tilFuelPurchased.getEditText().setFilters(new InputFilter[]{new InputFilter() {
                    final int beforeDecimal = 3, afterDecimal = 2;
                    final String acceptedChars = "0123456789.";

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!acceptedChars.contains(String.valueOf(source.charAt(i)))) {
                                return "";
                            }
                        }

                        String text = tilFuelPurchased.getEditText().getText() + source.toString();
                        if (text.equals(".")) {
                            return "0.";
                        }

                        if (!text.contains(".")) {
                            if (text.length() > beforeDecimal) {
                                return "";
                            }
                        } else {
                            int indexdot = text.indexOf(".");
                            String num = text.substring(indexdot + 1);
                            int numint = num.length();

                            if (numint > afterDecimal) {
                                return "";
                            }
                        }
                        return null;
                    }
                }});

                // Leaving the fuel field ticks Fueling when the field has text and unticks it when
                // empty.
                tilFuelPurchased.getEditText().setOnFocusChangeListener((View v, boolean hasFocus) -> {
                    if (!hasFocus) {
                        int length = tilFuelPurchased.getEditText().getText().toString().length();
                        if (length > 0) {
                            cbFueling.setChecked(true);
                        } else {
                            cbFueling.setChecked(false);
                        }
                    }
                });

                // Fuel unit 2 pre-fills the field with the liters label.
                if (activeDriver.getFuelUnitCode() == 2)
                    tilFuelPurchased.getEditText().setText(getString(R.string.liters));
            }

            // Waiting time is offered only for asphalt, oilfield and oversized rule sets.
            if (Utils.isAsphalt(activeDriver.getRuleSet()) || Utils.isOilfield(activeDriver.getRuleSet()) || Utils.isOversized(activeDriver.getRuleSet())) {
                cbWaitingTime.setVisibility(View.VISIBLE);
            }

            if (event != null && event.getRemark().length() > 0) {
                // Parts are compared with the localized labels after trimming. Example: a remark
                // with the loading label and "flat tire" checks Loading and puts "flat tire" in
                // Other.
                String[] split = event.getRemark().split(",");
                for (String item : split) {
                    String text = item.trim();
                    if (text.equals(getString(R.string.pre_ti))) {
                        cbPreTi.setChecked(true);
                    } else if (text.equals(getString(R.string.post_ti))) {
                        cbPostTi.setChecked(true);
                    } else if (text.equals(getString(R.string.loading))) {
                        cbLoading.setChecked(true);
                    } else if (text.equals(getString(R.string.unloading))) {
                        cbUnloading.setChecked(true);
                    } else if (text.equals(getString(R.string.hooking))) {
                        cbHooking.setChecked(true);
                    } else if (text.equals(getString(R.string.dropping))) {
                        cbDropping.setChecked(true);
                    } else if (text.equals(getString(R.string.repairing))) {
                        cbRepairing.setChecked(true);
                    } else if (text.equals(getString(R.string.dot_inspection))) {
                        cbDotInspection.setChecked(true);
                    } else if (text.equals(getString(R.string.waiting_time))) {
                        cbWaitingTime.setChecked(true);
                    } else if (text.equals(getString(R.string.text_crossing_border))) {
                        cbCrossingBorder.setChecked(true);
                        spCrossingBorderSpinner.setVisibility(View.VISIBLE);
                    } else {
                        // Several unknown parts are joined back into Other with ", ".
                        if (tilOther.getEditText().getText().length() > 0)
                            text = tilOther.getEditText().getText() + ", " + text;
                        tilOther.getEditText().setText(text);
                    }
                }
            }

            // The positive button gets a null listener so OK does not close the dialog by itself.
            // The real handler is attached after show, so failed validation can return and keep
            // the dialog open.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(textView)
                    .setCancelable(false)
                    .setTitle(getString(R.string.remark_title, getString(R.string.on_duty)))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        // Cancel restores the buttons from lastDuty and leaves annotationCheck as
                        // it is, so no later stage runs.
                        resetTextButtonColors();
                        activeButton(lastDuty);
                    });

            if (remarkAlert != null && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }

            remarkAlert = dialogBuilder.create();
            remarkAlert.show();

            // Keeps the soft keyboard hidden when the dialog opens.
            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Button b = remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view -> {
                // The remark is built in a fixed order, joined with ", ": Pre-TI, Post-TI,
                // Fueling, Loading, Unloading, Hooking, Dropping, Repairing, DOT inspection,
                // Waiting time, Other and Crossing border.
                RemarkONVO remarkVO = new RemarkONVO();
                String remark = "";

                tvError.setText("");
                tilFuelPurchased.setError(null);
                int fuelLength = 0;
                if (event != null) {
                    fuelLength = tilFuelPurchased.getEditText().getText().toString().length();
                    if (fuelLength > 0) {
                        cbFueling.setChecked(true);
                    }
                }

                if (cbPreTi.isChecked()) {
                    remark = getString(R.string.pre_ti);
                    remarkVO.setPreti(true);
                }
                if (cbPostTi.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.post_ti);
                    remarkVO.setPostti(true);
                }
                if (event != null && cbFueling.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.fueling);
                    remarkVO.setFueling(true);
                }
                if (cbLoading.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.loading);
                    remarkVO.setLoading(true);
                }
                if (cbUnloading.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.unloading);
                    remarkVO.setUnloading(true);
                }
                if (cbHooking.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.hooking);
                    remarkVO.setHooking(true);
                }
                if (cbDropping.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.dropping);
                    remarkVO.setDropping(true);
                }
                if (cbRepairing.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.repairing);
                    remarkVO.setRepairing(true);
                }
                if (cbDotInspection.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.dot_inspection);
                    remarkVO.setDotInspection(true);
                }
                if (cbWaitingTime.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.waiting_time);
                    remarkVO.setWaitingTime(true);
                }
                if (tilOther.getEditText().getText().length() > 0) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += tilOther.getEditText().getText();
                    remarkVO.setOther(tilOther.getEditText().getText().toString());
                }
                // The selected rule set is kept only when Crossing border is ticked and it differs
                // from the driver's. A non-Canada choice also records the USA jurisdiction, and
                // choosing the driver's own rule set stores null.
                RuleSet ruleSet = (RuleSet) spCrossingBorderSpinner.getSelectedItem();

                if (cbCrossingBorder.isChecked()) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.text_crossing_border);
                    remarkVO.setCrossingBorder(true);

                    if (activeDriver.getRuleSet() != ruleSet.getRulesetId()) {
                        remarkVO.setRuleSet(ruleSet);
                        if (!Utils.isCanada(ruleSet.getRulesetId())) {
                            remarkVO.setJurisdictionCode(Core.JurisdictionCode.USA);
                        }
                    } else remarkVO.setRuleSet(null);
                }

                // Fueling without an amount is rejected with an error on the fuel field.
                if (cbFueling.isChecked()) {
                    if (tilFuelPurchased.getEditText().getText().toString().length() == 0) {
                        tilFuelPurchased.setError(getString(R.string.insert_fuel_gallons));
                        return;
                    }
                }

                // A non-empty remark must have 4 to 60 characters. An empty remark is allowed
                // here, unlike in the PU and YM dialogs.
                if (remark.length() > 0) {
                    if (remark.length() < 4 || remark.length() > 60) {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(getString(R.string.field_between, 4, 60));
                        tvError.setTextColor(Color.RED);
                        return;
                    }
                }

                if (remarkAlert != null && remarkAlert.isShowing())
                    remarkAlert.dismiss();

                // With fuel unit 2, liters are converted to gallons before they are stored.
                if (cbFueling.isChecked()) {
                    double fuelAmount = Double.parseDouble(tilFuelPurchased.getEditText().getText().toString());
                    if (activeDriver.getFuelUnitCode() == 2)
                        fuelAmount = Utils.ConvertLitersToGallons(fuelAmount);

                    remarkVO.setFuelGallonsAmount(fuelAmount);
                }
                remarkVO.setRemark(remark);
                // setRemark reads annotationCheck before the increment, so the value lands in the
                // slot of the current stage.
                setRemark(remarkVO);
                annotationCheck++;

                showAnnotationsDialog();

            });

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ShowAnnotationForON: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void ShowAnnotationForPU(Event event) {
        try {
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View textView = factory.inflate(R.layout.dialog_vs_list_pu, null, false);

            TextView tvError = textView.findViewById(R.id.tvError);
            CheckBox cbDrivingBobtail = textView.findViewById(R.id.cb_driving_bobtail);
            CheckBox cbGoingWork = textView.findViewById(R.id.cb_going_work_location);
            CheckBox cbReturningHome = textView.findViewById(R.id.cb_returning_home);
            CheckBox cbGoingRest = textView.findViewById(R.id.cb_going_rest_area);
            TextInputLayout tilOther = textView.findViewById(R.id.tilOther);

            tvError.setVisibility(View.GONE);

            if (event != null && event.getRemark().length() > 0) {
                String[] split = event.getRemark().split(",");
                for (String item : split) {
                    String text = item.trim();
                    if (text.equals(getString(R.string.driving_bobtail))) {
                        cbDrivingBobtail.setChecked(true);
                    } else if (text.equals(getString(R.string.going_work_location))) {
                        cbGoingWork.setChecked(true);
                    } else if (text.equals(getString(R.string.returning_home))) {
                        cbReturningHome.setChecked(true);
                    } else if (text.equals(getString(R.string.going_rest_area))) {
                        cbGoingRest.setChecked(true);
                    } else {
                        if (tilOther.getEditText().getText().length() > 0)
                            text = tilOther.getEditText().getText() + ", " + text;
                        tilOther.getEditText().setText(text);
                    }
                }
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(textView)
                    .setCancelable(false)
                    .setTitle(getString(R.string.remark_title, getString(R.string.personal_use)))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        // Cancel restores the buttons from the event passed in and stops the stage
                        // sequence.
                        resetTextButtonColors();
                        activeButton(event);
                    });

            if (remarkAlert != null && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }

            remarkAlert = dialogBuilder.create();
            remarkAlert.show();

            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Button b = remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(view -> {
                RemarkPUVO remarkVO = new RemarkPUVO();
                String remark = "";

                if (cbDrivingBobtail.isChecked()) {
                    remarkVO.setDrivingBobtail(true);
                    remark = getString(R.string.driving_bobtail);
                }
                if (cbGoingWork.isChecked()) {
                    remarkVO.setGoingWork(true);
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.going_work_location);
                }
                if (cbReturningHome.isChecked()) {
                    remarkVO.setReturningHome(true);
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.returning_home);
                }
                if (cbGoingRest.isChecked()) {
                    remarkVO.setGoingRest(true);
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += getString(R.string.going_rest_area);
                }
                if (tilOther.getEditText().getText().length() > 0) {
                    if (remark.length() > 0)
                        remark += ", ";
                    remark += tilOther.getEditText().getText();
                    remarkVO.setOther(tilOther.getEditText().getText().toString());
                }
                // The joined string, including its ", " separators, must have 4 to 60 characters.
                if (remark.length() > 0) {
                    if (remark.length() < 4 || remark.length() > 60) {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(getString(R.string.field_between, 4, 60));
                        tvError.setTextColor(Color.RED);
                        return;
                    }

                    if (remarkAlert != null && remarkAlert.isShowing())
                        remarkAlert.dismiss();

                    remarkVO.setRemark(remark);
                    setRemark(remarkVO);

                    annotationCheck++;
                    showAnnotationsDialog();
                } else {
                    // An empty selection keeps the dialog open and shows a short hint.
                    Toast.makeText(VsChangeStatusActivity.this, getString(R.string.select_an_option_or_insert_remark_text), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ShowAnnotationForPU: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void ShowAnnotationForYM(Event event) {
        try {
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View textView = factory.inflate(R.layout.dialog_vs_list_ym, null, false);

            TextView tvError = textView.findViewById(R.id.tvError);
            CheckBox cbLoading = textView.findViewById(R.id.cb_loading);
            CheckBox cbUnloading = textView.findViewById(R.id.cb_unloading);
            CheckBox cbInsideYard = textView.findViewById(R.id.cb_inside_yard);
            TextInputLayout tilOther = textView.findViewById(R.id.tilOther);

            tvError.setVisibility(View.GONE);

            if (event != null && event.getRemark().length() > 0) {
                String[] split = event.getRemark().split(",");
                for (String item : split) {
                    String text = item.trim();
                    if (text.equals(getString(R.string.loading))) {
                        cbLoading.setChecked(true);
                    } else if (text.equals(getString(R.string.unloading))) {
                        cbUnloading.setChecked(true);
                    } else if (text.equals(getString(R.string.working_inside_yard))) {
                        cbInsideYard.setChecked(true);
                    } else {
                        if (tilOther.getEditText().getText().length() > 0)
                            text = tilOther.getEditText().getText() + ", " + text;
                        tilOther.getEditText().setText(text);
                    }
                }
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(textView)
                    .setCancelable(false)
                    .setTitle(getString(R.string.remark_title, getString(R.string.yard_moves)))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        resetTextButtonColors();
                        activeButton(event);
                    });

            if (remarkAlert != null && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }

            remarkAlert = dialogBuilder.create();
            remarkAlert.show();

            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Button b = remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE);

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RemarkYMVO remarkVO = new RemarkYMVO();
                    String remark = "";

                    if (cbLoading.isChecked()) {
                        remark = getString(R.string.loading);
                        remarkVO.setLoading(true);
                    }
                    if (cbUnloading.isChecked()) {
                        if (remark.length() > 0)
                            remark += ", ";
                        remark += getString(R.string.unloading);
                        remarkVO.setUnloading(true);
                    }
                    if (cbInsideYard.isChecked()) {
                        if (remark.length() > 0)
                            remark += ", ";
                        remark += getString(R.string.working_inside_yard);
                        remarkVO.setWorkingYard(true);
                    }
                    if (tilOther.getEditText().getText().length() > 0) {
                        if (remark.length() > 0)
                            remark += ", ";
                        remark += tilOther.getEditText().getText();
                        remarkVO.setOther(tilOther.getEditText().getText().toString());
                    }
                    if (remark.length() > 0) {
                        if (remark.length() < 4 || remark.length() > 60) {
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(getString(R.string.field_between, 4, 60));
                            tvError.setTextColor(Color.RED);
                            return;
                        }

                        if (remarkAlert != null && remarkAlert.isShowing())
                            remarkAlert.dismiss();

                        remarkVO.setRemark(remark);
                        setRemark(remarkVO);

                        annotationCheck++;
                        showAnnotationsDialog();
                    } else {
                        Toast.makeText(VsChangeStatusActivity.this, getString(R.string.select_an_option_or_insert_remark_text), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ShowAnnotationForYM: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Tells the driver the connected device cannot be used with a Canada rule set. Cancel moves
     * the crossing-border spinner to position 0, which its listener ignores. Scan opens the device
     * list and closes this screen.
     */
    private void ShowDeviceValidation() {
        try {
            new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.alert))
                    .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada), Html.FROM_HTML_MODE_LEGACY))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        dialog.dismiss();
                        spCrossingBorderSpinner.setSelection(0);
                    })
                    .setPositiveButton(getString(R.string.scan_devices), (dialog, id) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(VsChangeStatusActivity.this, DeviceListActivity.class);
                        intent.putExtra("origin", "principal");
                        startActivity(intent);

                        getOnBackPressedDispatcher().onBackPressed();
                    }).show();

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ShowDeviceValidation: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Shows a non-cancellable dialog with the given message and keeps it in loadingDialog,
     * replacing any earlier reference.
     */
    private void ShowLoadingDialog(String message) {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View textEntryView = factory.inflate(R.layout.dialog_vs_loading, null, false);
        MaterialTextView mtvMessage = textEntryView.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        dialogBuilder.setView(textEntryView).setCancelable(false);

        loadingDialog = dialogBuilder.create();
        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());
        loadingDialog.show();
    }

    /**
     * Shows the stage 3 form: the missing-information banner, the location field when no city is
     * known, and the odometer fields pre-filled with the current reading.
     */
    private void ShowLocationOdometer() {
        mtvMissingInformation.setVisibility(View.VISIBLE);
        if (annotationCheck == 3 && newDuty != null && newDuty.getCity().length() > 0) {
            tilLocation.clearFocus();
            tilLocation.setVisibility(View.GONE);
        } else {
            tilLocation.setVisibility(View.VISIBLE);
            tilLocation.requestFocus();
        }

        // When stored locations exist for the country of the driver's rule set, typing is disabled
        // and the end icon opens the location picker. Otherwise the field is free text with no
        // icon.
        boolean isThereAnyLocationByCountryCode = GeoLocationBL.ExistAnyLocationByCountryCode(Core.CountryCode.getCountryCodeByRuleSetId(activeDriver.getRuleSet()).getValue());
        if (!isThereAnyLocationByCountryCode) {
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
        } else {
            tilLocation.getEditText().setKeyListener(null);
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        }

        // The error icon and the end icon both open the picker, showing the loading dialog first.
        tilLocation.setErrorIconOnClickListener(view -> {
            tilLocation.setError(null);
            tilLocation.clearFocus();
            ShowLoadingDialog(getString(R.string.text_loading_geolocations));
            openGeoLocationActivityForResult();
        });

        tilLocation.setEndIconOnClickListener(view -> {
            tilLocation.setError(null);
            tilLocation.clearFocus();
            ShowLoadingDialog(getString(R.string.text_loading_geolocations));
            openGeoLocationActivityForResult();
        });

        Double odometer;
        Double visualOdometerInCurrentUnit;
        double lastRawOdometer = Utils.GetLastReadOdometer();

        // The displayed odometer is the last engine reading plus the profile offset, for example
        // 100,000 + 250 = 100,250 miles. Without a reading it is the profile's visual miles.
        // Distance unit 2 shows it in kilometres.
        if (lastRawOdometer > 0) {
            odometer = lastRawOdometer + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
        } else {
            odometer = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        }

        visualOdometerInCurrentUnit = odometer;
        if (activeDriver != null && activeDriver.getDistanceUnitCode() == 2) {
            visualOdometerInCurrentUnit = Utils.ConvertMilesToKm(odometer);
        }

        // The cursor is moved to the end so further typing appends to the value.
        tilOdometer.getEditText().setText(visualOdometerInCurrentUnit.toString());
        tilOdometer.getEditText().setSelection(visualOdometerInCurrentUnit.toString().length());

        tilOdometerConfirmation.getEditText().setText(visualOdometerInCurrentUnit.toString());
        tilOdometerConfirmation.getEditText().setSelection(visualOdometerInCurrentUnit.toString().length());

        String unitName;
        if (activeDriver.getDistanceUnitCode() == 1)
            unitName = getString(R.string.miles);
        else
            unitName = getString(R.string.kilometers);

        tilOdometer.setHint(getString(R.string.visual_odometer, unitName));
        tilOdometerConfirmation.setHint(getString(R.string.visual_odometer_confirmation, unitName));

        MySingleton.getInstance().getVehicleProfile().getLastEcmVehicleMiles();
        MySingleton.getInstance().getMovementProcess().getFirstStopped().getEngineHours();

        // When the event already has an odometer reading, both odometer fields are hidden and Save
        // uses the profile values instead.
        if (newDuty != null && newDuty.getVehicleMiles() > 0) {
            tilOdometer.setVisibility(View.GONE);
            tilOdometerConfirmation.setVisibility(View.GONE);
        }
    }

    /**
     * Asks whether to end the driver's exemption before a status change. Cancel continues the
     * requested change through the deferral check when a view was given. OK ends the exemption and
     * then clicks the view again.
     */
    private void ShowMessageDriverUnderExemption(String newStatus, boolean changeStatus, View view) {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            alertDialogBuilder
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.text_remove_exemption) + " \"" + activeDriver.getReasonExemption() + "\", " + getString(R.string.text_alert_exemption))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog.dismiss();
                            if (changeStatus && view != null) {
                                switch (newStatus) {
                                    case "ON":
                                        checkConfirmationDeferral("ON", true);
                                        break;
                                    case "OFF":
                                        checkConfirmationDeferral("OFF", true);
                                        break;
                                    case "D":
                                        checkConfirmationDeferral("D", true);
                                        break;
                                    case "PS":
                                        checkConfirmationDeferral("PS", true);
                                        break;
                                    case "PU":
                                        checkConfirmationDeferral("PU", true);
                                        break;
                                    case "YM":
                                        checkConfirmationDeferral("YM", true);
                                        break;
                                    case "SB":
                                        checkConfirmationDeferral("SB", true);
                                        break;
                                }
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                            if (activeDriver != null && vehicleProfile != null) {
                                if (activeDriver.getExemption() >= 1) {
                                    GPSLocation gpsLocation = Utils.GetGPSLocation();
                                    long nowTime = System.currentTimeMillis() / 1000;

                                    Header lastStatusEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                                    Event lastStatusEventUnidentified = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());

                                    // An unidentified driving event that is newer than the
                                    // driver's last status and is itself under exemption is closed
                                    // first.
                                    if (lastStatusEventUnidentified != null && lastStatusEvent != null) {
                                        if (lastStatusEventUnidentified.getTimestamp() >= lastStatusEvent.getTimestamp()) {
                                            if ("D".equals(EventBL.GetNewDutyStatus(lastStatusEventUnidentified)) &&
                                                    lastStatusEventUnidentified.getExemption() >= 1) {
                                                EventBL.CheckCloseUnidentifiedEvent(activeDriver, null);
                                            }
                                        }
                                    }

                                    // The closing exemption event is stamped one second after the
                                    // current time.
                                    Event event = EventBL.buildExemptionEvent(0, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                            "", nowTime + 1, "");

                                    if (event != null) {
                                        EventBL.SetLocationInfo(event, MySingleton.getInstance().getMobileId(), gpsLocation, "");
                                        int newHosHeaderId = EventBL.AddEvent(event);

                                        // A positive header id means the insert succeeded, and
                                        // only then is the event queued for transfer. A failure is
                                        // logged and shown as a toast, but the driver's exemption
                                        // is still cleared below.
                                        if (newHosHeaderId > 0) {
                                            event.setHosHeaderId(newHosHeaderId);
                                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                                            ApolloLogger.getInstance().d("VsChangeStatusActivity",
                                                "Exemption close event created successfully with ID: " + newHosHeaderId);
                                        } else {
                                            String errorMsg = "Failed to create exemption close event. Driver ID: " +
                                                (activeDriver != null ? activeDriver.getHosDriverId() : "null");
                                            ApolloLogger.getInstance().e("VsChangeStatusActivity", errorMsg);
                                            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ExemptionEventCreationFailed", errorMsg);
                                            runOnUiThread(new Runnable(){
                                                public void run() {
                                                    Toast.makeText(VsChangeStatusActivity.this,
                                                            VsChangeStatusActivity.this.getString(R.string.error_creating_exemption_event),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } else {
                                        ApolloLogger.getInstance().e("VsChangeStatusActivity", "Failed to build exemption close event");
                                        utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ExemptionEventBuildFailed", "Failed to build exemption close event");
                                        runOnUiThread(new Runnable(){
                                            public void run() {
                                                Toast.makeText(VsChangeStatusActivity.this,
                                                        VsChangeStatusActivity.this.getString(R.string.error_creating_exemption_event),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                    activeDriver.setExemption(0);
                                    activeDriver.setReasonExemption("");
                                    DriverBL.UpdateDriver(activeDriver);
                                    DriverBL.AddDriverToTransfer(activeDriver);
                                }
                            }
                            alertDialog.dismiss();
                            // Clicking the view again runs its listener with the exemption now
                            // cleared.
                            view.callOnClick();
                        }
                    });

            alertDialog = alertDialogBuilder.create();
            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
            alertDialog.show();
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ShowMessageDriverUnderExemption: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private void ShowPermissionView(String title, String message) {
        try {
            VsChangeStatusActivity activity = this;
            // The dialog is built and shown on the UI thread.
            runOnUiThread(() -> {

                LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams")
                View dialogView = factory.inflate(R.layout.view_alert_dialog, null, false);

                TextView tvTitle = dialogView.findViewById(R.id.tvTitle),
                        tvMessage = dialogView.findViewById(R.id.tvMessage);

                Button btnAgree = dialogView.findViewById(R.id.btnAgree);
                ImageView ivClose = dialogView.findViewById(R.id.ivClose);

                tvTitle.setText(title);
                tvMessage.setText(message);

                btnAgree.setOnClickListener(v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Utils.SaveKey("android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
                    }
                    askPermissions();

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                });
                ivClose.setOnClickListener(v -> {
                    askPermissions();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Utils.SaveKey("android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
                    }

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                });

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog).setView(dialogView).setCancelable(false);

                alertDialog = alertDialogBuilder.create();
                Window window = alertDialog.getWindow();
                window.setWindowAnimations(R.style.DialogAnimationUp);
                WindowInsetsHelper.configureDialogWindow(window);
                alertDialog.show();

                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            });
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.ShowPermissionView: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Clears the selected state of all seven buttons.
     */
    private void UnSelectAllButton() {
        llOffDuty.setSelected(false);
        llPassenger.setSelected(false);
        llSleeper.setSelected(false);
        llDriving.setSelected(false);
        llOnDuty.setSelected(false);
        llPU.setSelected(false);
        llYardMoves.setSelected(false);
    }

    /**
     * When Canada rule sets are in use, logs out the driver and the co-driver separately if they
     * are on a Canada rule set that the app flavour may not use.
     */
    private void VerifyCanadaPermission() {
        try {
            if (Utils.isRuleSetCanada()) {
                if (activeDriver != null) {
                    if (Utils.isCanada(activeDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                        TransferService.Logout(VsChangeStatusActivity.this, activeDriver.getHosDriverId(), "principal", "Driver " + getString(R.string.text_account_locked_canada));
                    }
                }

                if (coDriver != null) {
                    if (Utils.isCanada(coDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                        TransferService.Logout(VsChangeStatusActivity.this, coDriver.getHosDriverId(), "principal", "Co-Driver " + getString(R.string.text_account_locked_canada));
                    }
                }
            }
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.VerifyCanadaPermission: ", ex.getMessage());
        }
    }

    @SuppressLint("StringFormatMatches")
    private void YMClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            if (!lastDutyStatus.equals("YM")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.yard_moves)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), (dialog, id) ->
                                newDutyStatusAlert.dismiss()).setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            String currentDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                            if (!currentDutyStatus.equals("YM")) {
                                newDuty = buildNewEvent("YM", EventType.ALLOWED_CONDITIONS.ordinal(), 2);
                                if (newDuty != null) {
                                    annotationCheck = 1;
                                    showAnnotationsDialog();
                                    resetTextButtonColors();
                                    llYardMoves.setSelected(true);
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.YMClickStatusChange: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /* END Events changing status */

    @Override
    public void CancelLocationSelected() {
        // The picker was closed without a choice, so only the loading dialog is dropped.
        HideLoadingDialog();
    }

    /**
     * Recomputes which status buttons are enabled for the given event, then highlights the current
     * status through updateStatus. Exceptions are logged, which can leave the buttons only partly
     * updated.
     */
    private void activeButton(Event event) {
        try {
            EnableAllButton();

            // With a co-driver, Driving is disabled while the event is YM, D or PU.
            if (coDriver != null) {
                if (("YM".equals(event.getNewDriverStatus()) ||
                        "D".equals(event.getNewDriverStatus()) ||
                        "PU".equals(event.getNewDriverStatus()))) {
                    llDriving.setEnabled(false);
                } else {
                    llDriving.setEnabled(true);
                }
            } else {
                llDriving.setEnabled(true);
            }

            // If the latest event before now is an automatic driving event with clientData1 1,
            // Driving is also disabled.
            Event eventBefore = EventBL.GetBefore(activeDriver.getHosDriverId(), System.currentTimeMillis() / 1000);

            if (eventBefore != null) {
                if (eventBefore != null && EventBL.isEventDrivingAutomatic(eventBefore) &&
                        eventBefore.getClientData1() == 1) {
                    llDriving.setEnabled(false);
                }
            }

            // Passenger is enabled only with exactly two drivers and an asset id other than
            // Core.ASSET_ID_NOME.
            if (drivers.size() == 2 && !MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME))
                llPassenger.setEnabled(true);
            else
                llPassenger.setEnabled(false);

            if (MySingleton.getInstance().getVehicleProfile() != null) {
                llSleeper.setEnabled(true);
            } else {
                llSleeper.setEnabled(false);
            }

            // Yard moves follow the business rule. For a Canada driver already in YM whom the rule
            // refuses, all buttons are disabled when no device is connected, but YM itself stays
            // enabled.
            boolean isEnable = EventManagerUtil.activateYardMoveButton(activeDriver, coDriver);
            llYardMoves.setEnabled(isEnable);

            if (Utils.isCanada(activeDriver.getRuleSet()) && "YM".equals(event.getNewDriverStatus())) {
                if (!isEnable) {
                    if (!ConnectionManager.getInstance().isDeviceConnected()) {
                        DisableAllButton();
                    }

                    llYardMoves.setEnabled(true);
                }
            }

            // PU follows whether distance tracking is active, with the same Canada exception when
            // the event is PU. The step is skipped when there is no accumulator or no event.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum != null && event != null) {
                isEnable = PUDistanceDataManager.getInstance().isInPU();
                llPU.setEnabled(isEnable);

                if (Utils.isCanada(activeDriver.getRuleSet()) &&
                        "PU".equals(event.getNewDriverStatus())) {
                    if (!isEnable) {
                        if (!ConnectionManager.getInstance().isDeviceConnected()) {
                            DisableAllButton();
                        }

                        llPU.setEnabled(true);
                    }
                }
            }

            // Highlights are cleared so that updateStatus can set the one for lastDuty.
            UnSelectAllButton();

            updateStatus();
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.activeButton: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private boolean askPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] PERMISSIONS = PermissionController.getPermissions();

            // if need permission to be located in background and The message to authorize background location was not displayed previously, it'll display the message before
            if (Utils.GetValue("android.permission.ACCESS_BACKGROUND_LOCATION").equals("") && PermissionController.needPermission(this, PERMISSIONS)) {
                String message = getString(R.string.text_information_location);
                if ((Utils.isDVIRConfig())) {
                    message = getString(R.string.text_information_location_dvir);
                }

                ShowPermissionView(getString(R.string.text_title_information_location), message);
                return true;
            }

            return PermissionController.askPermissions(this);
        }

        return PermissionController.askPermissions(this);
    }

    /**
     * Creates the unsaved event with old and new status, type, code, rule set and jurisdiction. It
     * returns null on any exception, for example with no lastDuty or no home base, and callers
     * then skip the change.
     */
    private Event buildNewEvent(String newDutyStatus, int eventType, int eventCode) {
        try {
            Event event = new Event();

            event.setOldDriverStatus(lastDuty.getNewDriverStatus());
            event.setClientData0(lastDuty.getClientData1());

            event.setNewDriverStatus(newDutyStatus);
            // PS is stored as ON with clientData1 2 and the passenger-seat remark. Every other
            // status gets clientData1 0.
            if ("PS".equals(newDutyStatus)) {
                event.setClientData1(2);
                event.setNewDriverStatus("ON");
                event.setRemark(getString(R.string.text_passenger_seat_remark));
            } else {
                event.setClientData1(0);
            }
            event.setEventType(eventType);
            event.setEventCode(eventCode);
            event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
            event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());

            // Starts with empty additional data serialized by Gson. AddNewDutyStatusChange
            // replaces it when the change is saved.
            event.setAdditionalData(new Gson().toJson(new EventAdditionalData()));
            event.setHOSHomeBaseId(activeDriver.getHomeBase().getHomeBaseId());

            return event;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Applies the off-duty deferral checks before a status change. In Alberta, on deferral day 1
     * while off duty, it may show a cancel notice or a day-2 confirmation. Without such a dialog
     * the change goes ahead directly when changeStatus is set.
     */
    private void checkConfirmationDeferral(String newStatus, boolean changeStatus) {
        try {
            long nowTime = System.currentTimeMillis() / 1000;
            // A shown confirmation or cancel-deferral notice changes the status from its own dialog
            boolean confirmationShown = false;

            if (Utils.isAlberta(activeDriver.getRuleSet())) {
                if (activeDriverAcum.getDeferralDay() == 1 && lastDuty != null && EventBL.newStatusIsOffTime(lastDuty)) {
                    String qualificationText, timeUnit;
                    double currentOffTime = (nowTime - lastDuty.getTimestamp()) / 3600d,
                            currentOffTimeDeferred = activeDriverAcum.getOffDutyTimeDeferred() / 60d;

                    // Eight or more hours of current off-duty time cancel the deferral with a
                    // notice. Example: off duty for 9 hours.
                    if (currentOffTime >= 8) {
                        qualificationText = getString(R.string.min_deferral_hours_for_shift);
                        CancelDeferral(newStatus, nowTime, changeStatus, qualificationText);
                        confirmationShown = true;
                    } else if ((currentOffTime + currentOffTimeDeferred) >= 8) {
                        // The remaining time is rounded up to whole minutes. Example: 6.5 h off
                        // gives ceil(1.5 * 60) = 90 minutes.
                        int minutes = (int) Math.ceil((8 - currentOffTime) * 60);
                        // Over one minute is labelled in minutes below 60 and in hours from 60 on.
                        // One minute or less cancels the deferral instead.
                        if (minutes > 1) {
                            if (minutes < 60) {
                                timeUnit = getString(R.string.minutes);
                            } else {
                                timeUnit = getString(R.string.hours);
                            }

                            qualificationText = getString(R.string.deferral_shift_2);
                            String remark = getString(R.string.text_remark_deferral_shift, String.valueOf(2));
                            ShowDay2DeferralConfirmation(newStatus, nowTime, changeStatus, minutes, timeUnit, qualificationText, remark);
                            confirmationShown = true;
                        } else {
                            qualificationText = getString(R.string.min_deferral_hours_for_shift);
                            CancelDeferral(newStatus, nowTime, changeStatus, qualificationText);
                            confirmationShown = true;
                        }
                    }
                }
            } else {
                if (!"D".equals(newStatus) && Utils.isCanada(activeDriver.getRuleSet())) {
                    activeDriverAcum.getDeferralDay();
                }

                // On deferral day 2 a one-day window is built from the day start, from startTime
                // to startTime + 86,399 seconds, and a Canada deferral event is looked up in it.
                if(activeDriverAcum.getDeferralDay() == 2){
                    long startTime = 0L;
                    if (activeDriverAcum.getDeferralDay() ==1) {
                        startTime = activeDriverAcum.getDayStartTimestamp() + (24 * 3600);
                    } else {
                        startTime = activeDriverAcum.getDayStartTimestamp();
                    }
                    long endTime = startTime + (24 * 3600) - 1;
                    getString(R.string.minutes);

                    EventBL.existDeferralEventForCanada(activeDriver.getHosDriverId(), startTime, endTime);
                }
            }

            if (changeStatus && !confirmationShown) {
                CallByNewStatus(newStatus);
            }

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.checkConfirmationDeferral: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Offers an ECM firmware upgrade after a switch to OFF or SB. This needs an upgradeable
     * connected device and a stored upgrade marked available. After more than two "Not ready"
     * answers the upgrade screen opens without asking: tries 0, 1 and 2 prompt, 3 opens it.
     */
    private void checkFirmwareUpgrade(String newDriverDutyStatus) {
        boolean deviceConnected = BluetoothConnectionManager.getInstance().isDeviceUpgradeable() && BluetoothConnectionManager.getInstance().isDeviceConnected();
        if (deviceConnected && (newDriverDutyStatus.equals("OFF") || newDriverDutyStatus.equals("SB"))) {
            ECMLinkUpgrade ecmLinkUpgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
            if (ecmLinkUpgrade != null && ecmLinkUpgrade.getUpgradeAvailable() == 1) {
                if (ecmLinkUpgrade.getNumberTries() > 2) {
                    startActivity(new Intent(this, FirmwareUpgradeActivity.class));
                    return;
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                alertDialogBuilder
                        .setCancelable(false)
                        .setTitle(getString(R.string.ecm_upgrade_available))
                        .setMessage(getString(R.string.want_upgrade_firmware))
                        .setNegativeButton(getString(R.string.not_ready), (dialog, id) -> {
                            dialog.dismiss();
                            ecmLinkUpgrade.setNumberTries(ecmLinkUpgrade.getNumberTries() + 1);
                            ECMLinkUpgradeBL.UpdateECMLinkUpgrade(ecmLinkUpgrade);
                        })
                        .setPositiveButton(getString(R.string.agree), (dialog, id) -> {
                            dialog.dismiss();
                            startActivity(new Intent(VsChangeStatusActivity.this, FirmwareUpgradeActivity.class));
                        });

                alertDialog = alertDialogBuilder.create();
                WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                alertDialog.show();
            }
        }
    }

    /**
     * Fills the jurisdiction picker with the two Canada jurisdictions. After layout it selects the
     * driver's current one, or the first entry when that is not in the list.
     */
    private void fillJurisdictionView(View jurisdictionView) {
        try {

            spinJurisdiction = jurisdictionView.findViewById(R.id.spinJurisdiction);
            ArrayList<KeyValue> items = new ArrayList<>();
            items.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue()));
            items.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), Core.JurisdictionCoordinates.CANADA_NORTH.getValue()));

            KeyValueSpinner keyValueSpinner = new KeyValueSpinner(this, items);
            spinJurisdiction.setAdapter(keyValueSpinner);
            spinJurisdiction.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int position = ((KeyValueSpinner) spinJurisdiction.getAdapter()).getIndexById(activeDriver.getJurisdictionCode());
                        if (position != -1)
                            spinJurisdiction.setSelection(position);
                        else
                            spinJurisdiction.setSelection(0);
                    } catch (Exception ex) {
                        utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.fillJurisdictionView.spinJurisdiction.post: ", ex.getMessage());
                    }
                }
            });
            spinJurisdiction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.fillJurisdictionView: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Formats minutes as HH:mm through a Calendar. Examples: 45 gives 00:45, 60 gives 01:00, 90
     * gives 01:30. Errors return 00:00.
     */
    private String getTimeInText(double minutes) {
        try {
            DateFormat outputFormat = new SimpleDateFormat("HH:mm");
            Calendar endCalendar = Calendar.getInstance();
            int H = (int) minutes / 60;
            // Up to 60 minutes are used as they are, except exactly 60, which becomes 0 next to H
            // = 1. Above 60 the whole hours are subtracted.
            int MM = minutes == 60 ? 0 : (int) (minutes <= 60 ? minutes : minutes - H * 60);
            endCalendar.set(Calendar.HOUR_OF_DAY, H);
            endCalendar.set(Calendar.MINUTE, MM);
            return outputFormat.format(endCalendar.getTime());

        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.getTimeInText: ", ex.getMessage());
            services.ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return "00:00";
    }

    private boolean isECMConnected() {
        return BluetoothConnectionManager.getInstance().isDeviceConnected();
    }

    /**
     * Sets up the crossing-border rule-set spinner for the ON dialog. A single available rule set
     * hides the option. Otherwise choosing an entry other than the first opens the rule-set
     * confirmation, with the jurisdiction picker and the device check for Canada.
     */
    private void loadRuleSetForAnnotationON(CheckBox cbCrossingBorder) {
        List<RuleSet> rulesets = RuleSetBL.getRulesetsForCrossingBorder(activeDriver.getRuleSet());
        if (rulesets.size() == 1) {
            spCrossingBorderSpinner.setVisibility(View.GONE);
            cbCrossingBorder.setVisibility(View.GONE);
        } else {
            List<RuleSet> items = new ArrayList<>();
            items.addAll(rulesets);

            RuleSetSpinner adapter = new RuleSetSpinner(this, items);
            spCrossingBorderSpinner.setAdapter(adapter);
            spCrossingBorderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    // Position 0 is ignored, including the first selection a Spinner reports after
                    // its adapter is set. The single selection that follows a cancel-restore is
                    // ignored as well.
                    if (i != 0 && !makeBack) {
                        boolean changeRuleSet = true;
                        RuleSet ruleSet = (RuleSet) spCrossingBorderSpinner.getSelectedItem();
                        if (ruleSet != null && Utils.isCanada(ruleSet.getRulesetId())) {
                            BluetoothDevice bluetoothDevice = BluetoothConnectionManager.getInstance().getDevice();
                            if (bluetoothDevice != null) {
                                String DeviceName = bluetoothDevice.getName();
                                Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(DeviceName);
                                // The Canada test here uses the adapter row id. A disallowed
                                // device shows the device notice instead of the rule-set dialog.
                                if (Utils.isAllowToUseCanada() && Utils.isCanada((int) id) && !Utils.isDeviceAllowToUseCanada(deviceType)) {
                                    ShowDeviceValidation();
                                    changeRuleSet = false;
                                }
                            }
                            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            @SuppressLint("InflateParams")
                            View jurisdictionView = factory.inflate(R.layout.custom_select_jurisdiction, null, false);
                            CreateAlertDialogForJurisdiction(jurisdictionView);
                            fillJurisdictionView(jurisdictionView);
                        } else {
                            CreateAlertDialogForJurisdiction(null);
                        }

                        if (changeRuleSet)
                            alertDialogChangeRuleSet.show();
                    }

                    // Every callback clears makeBack and shifts the positions, so the previous
                    // position is the one Cancel in the confirmation restores.
                    makeBack = false;
                    positionBackSelectedRuleSet = positionSelectedRuleSet;
                    positionSelectedRuleSet = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            cbCrossingBorder.setOnCheckedChangeListener((compoundButton, b) -> {
                if (!b) {
                    // Unticking hides the spinner with INVISIBLE, so it keeps its space in the
                    // layout.
                    spCrossingBorderSpinner.setVisibility(View.INVISIBLE);
                } else {
                    spCrossingBorderSpinner.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Clears the selected state of all seven buttons. The status handlers then select the one
     * being chosen.
     */
    private void resetTextButtonColors() {
        llDriving.setSelected(false);
        llOnDuty.setSelected(false);
        llOffDuty.setSelected(false);
        llSleeper.setSelected(false);
        llPassenger.setSelected(false);
        llPU.setSelected(false);
        llYardMoves.setSelected(false);
    }

    /**
     * Restricts an odometer field to digits and a decimal part, with at most 7 digits before the
     * dot and 2 after. It also masks the value while the field has no focus.
     */
    private void setEditTextFilter(final EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            final int beforeDecimal = 7, afterDecimal = 2;
            final String acceptedChars = "0123456789.";

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    for (int i = start; i < end; i++) {
                        if (!acceptedChars.contains(String.valueOf(source.charAt(i)))) {
                            return "";
                        }
                    }

                    String cadena = source.toString();
                    String currentText = editText.getText().toString();

                    // When editing existing text, the input is inserted at dstart and both parts
                    // are checked. Example: "1234567" plus "8" at the end gives 8 digits and is
                    // rejected, while "100.5" plus "5" gives "100.55" and passes.
                    if (!(currentText.equals(source.toString())) && dest.length() != 0) {
                        String newText = currentText.subSequence(0, dstart) + source.toString();
                        newText = newText + (currentText.subSequence(dstart, currentText.length())).toString();
                        String[] strings = (newText).split("\\.");
                        if (strings.length >= 1) {
                            if (strings[0].length() > beforeDecimal) {
                                return "";
                            }

                            if (strings.length >= 2) {
                                if (strings[1].length() > afterDecimal) {
                                    return "";
                                }
                            }
                        }

                        return null;
                    } else if (cadena.equals(".")) {
                        return "0.";
                    }

                    return cadena;
                } catch (Exception ex) {
                    // Any exception drops the input.
                    return "";
                }
            }
        }});

        // Each call requests focus, so the last field set up in LoadingEvent ends up focused.
        editText.requestFocus();
        // An unfocused field shows its value masked like a password, and focus reveals it.
        editText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!hasFocus) {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
    }

    /**
     * Stage 3 input: copies the GPS distance, the last odometer reading by time, the profile
     * offset and visual miles, and the GPS location into newDuty. The form is needed only when the
     * reading or the city is still missing.
     */
    private void setLocationAndOdometer() {
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        newDuty.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());

        newDuty.setVehicleMiles(Utils.GetLastOdometerByTime());

        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            newDuty.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            newDuty.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
        }

        String MobileId = MySingleton.getInstance().getMobileId();
        EventBL.SetLocationInfo(newDuty, MobileId, gpsLocation, "");
    }

    /**
     * Stores the remark in the slot of the current stage. Other stages drop it.
     */
    private void setRemark(RemarkVO remarkVO) {
        switch (annotationCheck) {
            case 1: //previous duty
                previousDutyRemark = remarkVO;
                break;
            case 2: //new duty
                currentDutyRemark = remarkVO;
                break;
        }
    }

    /**
     * Advances the change through its stages in order. The checks are separate ifs, so a stage
     * with nothing to ask increments the counter and falls through to the next stage in the same
     * call. A stage that opens a dialog stops here, and that dialog's OK calls back into this
     * method.
     */
    private void showAnnotationsDialog() {
        if (annotationCheck == 1) {
            previousDutyRemark = null;
            // The previous duty gets the ON dialog for DUTY_STATUS code 4 with clientData1 below
            // 2, which excludes passenger seat. It gets PU for ALLOWED_CONDITIONS code 1 and YM
            // for code 2. Any other status skips to stage 2.
            if (lastDuty.getEventType() == EventType.DUTY_STATUS.ordinal() && lastDuty.getEventCode() == 4 &&
                    lastDuty.getClientData1() < 2) {
                ShowAnnotationForON(lastDuty);
            } else if (lastDuty.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() && lastDuty.getEventCode() == 1) {
                ShowAnnotationForPU(lastDuty);
            } else if (lastDuty.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() && lastDuty.getEventCode() == 2) {
                ShowAnnotationForYM(lastDuty);
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 2) {
            currentDutyRemark = null;
            // The new event gets the same choice of dialog, starting empty.
            if (newDuty.getEventType() == EventType.DUTY_STATUS.ordinal() && newDuty.getEventCode() == 4 && newDuty.getClientData1() < 2) {
                ShowAnnotationForON(null);
            } else if (newDuty.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() && newDuty.getEventCode() == 1) {
                ShowAnnotationForPU(null);
            } else if (newDuty.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() && newDuty.getEventCode() == 2) {
                ShowAnnotationForYM(null);
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 3) {
            setLocationAndOdometer();
            // The form appears only when the reading is 0 or the city is empty. Otherwise the flow
            // goes straight to the commit.
            if (newDuty.getVehicleMiles() == 0 || newDuty.getCity().length() == 0) {
                ShowLocationOdometer();
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 4) { //all dialogs done
            RemarkONVO onRemarkVO = null;
            String remark = "";
            int dataInput = 0;

            // The previous-duty remark updates lastDuty, which is then saved and queued for
            // transfer, when its remark text changed or its waiting-time flag flipped.
            if (previousDutyRemark != null) {
                if (previousDutyRemark instanceof RemarkPUVO) {
                    remark = previousDutyRemark.getRemark();
                } else if (previousDutyRemark instanceof RemarkYMVO) {
                    remark = previousDutyRemark.getRemark();
                } else if (previousDutyRemark instanceof RemarkONVO) {
                    onRemarkVO = (RemarkONVO) previousDutyRemark;
                    remark = previousDutyRemark.getRemark();
                    // Ticking waiting time sets clientData1 to 1 on lastDuty and mirrors it as
                    // clientData0 on newDuty. Unticking clears both when clientData1 was 1.
                    if (onRemarkVO.isWaitingTime() && lastDuty.getClientData1() != 1) {
                        lastDuty.setClientData1(1);
                        newDuty.setClientData0(1);
                        dataInput = 1;
                    } else if (!onRemarkVO.isWaitingTime() && lastDuty.getClientData1() == 1) {
                        lastDuty.setClientData1(0);
                        newDuty.setClientData0(0);
                        dataInput = 1;
                    }
                    if (onRemarkVO.isFueling()) {
                        onRemarkVO.getFuelGallonsAmount();
                    }
                }

                if (dataInput != 0 || !(lastDuty.getRemark().equals(previousDutyRemark.getRemark()))) {
                    lastDuty.setRemark(remark);
                    EventBL.UpdateEvent(lastDuty);
                    EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }

            int rulesetId;
            // In the new-duty remark, waiting time sets clientData1 to 1. A driver with adverse
            // conditions gets that label appended after ", ", or as the whole remark when the
            // remark is empty.
            if (currentDutyRemark != null) {
                remark = "";
                if (currentDutyRemark instanceof RemarkPUVO) {
                    remark = currentDutyRemark.getRemark();
                } else if (currentDutyRemark instanceof RemarkYMVO) {
                    remark = currentDutyRemark.getRemark();
                } else if (currentDutyRemark instanceof RemarkONVO) {
                    onRemarkVO = (RemarkONVO) currentDutyRemark;
                    remark = currentDutyRemark.getRemark();
                    if (onRemarkVO.isWaitingTime()) {
                        newDuty.setClientData1(1);
                    }
                }

                if (this.activeDriver.getAdverseConditions() >= 1) {
                    if (remark.length() > 0)
                        remark += ", ";

                    remark += getString(R.string.text_adverse_conditions);
                }

                newDuty.setRemark(remark);
            }

            // onRemarkVO holds the new-duty ON remark when there is one, else the previous-duty ON
            // remark. A rule set chosen there that differs from the driver's starts the switch
            // below.
            rulesetId = this.activeDriver.getRuleSet();
            if (onRemarkVO != null && onRemarkVO.getRuleSet() != null && (onRemarkVO.getRuleSet().getRulesetId() != rulesetId)) {
                int newRulesetId = onRemarkVO.getRuleSet().getRulesetId();

                // Leaving Canada forces the USA jurisdiction. Entering Canada keeps the
                // jurisdiction chosen in the picker.
                if (!Utils.isCanada(newRulesetId)) {
                    this.activeDriver.setJurisdictionCode(Core.JurisdictionCode.USA.getCode());
                    newJurisdictionSelected = Core.JurisdictionCode.USA.getCode();
                }

                // The switch clears adverse conditions and stamps the new rule set with the
                // current time. The driver is then saved to the singleton, the database and the
                // transfer queue.
                this.activeDriver.setAdverseConditions(0);
                this.activeDriver.setRuleSet(newRulesetId);
                this.activeDriver.setRuleSetName(RuleSetBL.getRuleSetName(this.activeDriver.getRuleSet()).getRulesetName());
                this.activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000);
                this.activeDriver.setJurisdictionCode(newJurisdictionSelected);

                // Moving to a Canada rule set enables Canada on the driver. When the app client
                // has it at 0, the client is enabled too, queued, stored in the singleton and
                // saved.
                if (Utils.isCanada(this.activeDriver.getRuleSet())) {
                    if (this.activeDriver.getCanadaEnabled() == 0)
                        this.activeDriver.setCanadaEnabled(1);
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    if (hosClient != null && hosClient.getCanadaEnabled() == 0) {
                        hosClient.setCanadaEnabled(1);
                        HosClientBL.AddHosClientToTransfer(hosClient, activeDriver);

                        MySingleton.getInstance().setHosAppClient(hosClient);
                        HosClientBL.ManageHosClient(hosClient);
                    }
                }

                MySingleton.getInstance().setActiveDriver(this.activeDriver);
                DriverBL.UpdateDriver(this.activeDriver);
                DriverBL.AddDriverToTransfer(this.activeDriver);

                // Any move into or out of Canada writes a jurisdiction event with the new rule set
                // and the driver's location text. It then removes notifications with id 7 and
                // clears the cached last jurisdiction.
                if (Utils.isCanada(rulesetId) || Utils.isCanada(newRulesetId)) {
                    Event jurisdiction = EventBL.buildJurisdictionEvent(newJurisdictionSelected, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                            getString(R.string.text_remark_jurisdiction, String.valueOf(this.newJurisdictionSelected)),
                            System.currentTimeMillis() / 1000, newRulesetId, newDuty.getDriverLocationDesc());
                    if (jurisdiction != null) {
                        int newHosHeaderId = EventBL.AddEvent(jurisdiction);
                        if (newHosHeaderId > 0) {
                            jurisdiction.setHosHeaderId(newHosHeaderId);
                            EventBL.AddEventToTransfer(jurisdiction, Core.TransferMotive.ADD_EVENT.ordinal());
                            ApolloLogger.getInstance().d("VsChangeStatusActivity",
                                "Jurisdiction change event created successfully with ID: " + newHosHeaderId);
                        } else {
                            String errorMsg = "Failed to create jurisdiction change event. Jurisdiction: " +
                                newJurisdictionSelected + ", Driver ID: " +
                                (activeDriver != null ? activeDriver.getHosDriverId() : "null");
                            ApolloLogger.getInstance().e("VsChangeStatusActivity", errorMsg);
                            utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.JurisdictionEventCreationFailed", errorMsg);
                            runOnUiThread(new Runnable(){
                                public void run() {
                                    Toast.makeText(VsChangeStatusActivity.this,
                                            VsChangeStatusActivity.this.getString(R.string.error_creating_jurisdiction_event),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        String errorMsg = "Failed to build jurisdiction change event. Jurisdiction: " + newJurisdictionSelected;
                        ApolloLogger.getInstance().e("VsChangeStatusActivity", errorMsg);
                        utils.Utils.SendErrorToFirebaseCrashlytics("VsChangeStatusActivity.JurisdictionEventBuildFailed", errorMsg);
                        runOnUiThread(new Runnable(){
                            public void run() {
                                Toast.makeText(VsChangeStatusActivity.this,
                                        VsChangeStatusActivity.this.getString(R.string.error_creating_jurisdiction_event),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    LocalNotificationManager.getInstance().removeNotifications(7);
                    JurisdictionDataManager.getInstance().setLastJurisdiction(null);
                }

                // The rule-set change finishes asynchronously. The adjuster task recomputes logs
                // for the cycle window and onAdjustedTask completes the change, so this method
                // returns without saving newDuty.
                ShowLoadingDialog(getString(R.string.updating_logs));
                task = new AdjusterTaskController();
                task.setListener(this);

                AdjusterTaskParams adjusterTaskParams = new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet()));
                task.execute(adjusterTaskParams);
                return;
            }

            // On the normal path the event is saved. When it was not rejected, the stage state is
            // reset, the widget is refreshed, and the status and reset type go back to the caller.
            AddNewDutyStatusChange();
            if (newDuty != null) {
                annotationCheck = 0;
                positionSelectedRuleSet = 0;
                positionBackSelectedRuleSet = 0;
                makeBack = false;
                updateWidget();

                backIntent.putExtra("STATUS", EventBL.GetNewDutyStatus(newDuty)).putExtra("RESET_TYPE", newDuty.getResetType());
                setResult(RESULT_OK, backIntent);

                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    /**
     * Follow-up work after the rule engine. It updates the schedule, queues a dashboard snapshot
     * and certifies logs between the old and new timestamps. It also clears Canada YM or PU
     * notification 4, reloads lastDuty, passes violations back, offers a firmware upgrade and
     * resets movement tracking.
     */
    private void updateAfterAlgorithm(String newStatus, List<Violation> violationList) {
        ScheduleBL.UpdateChangeStatusSchedule(newDuty, activeDriver, (activeDriver.getAdverseConditions() >= 1));
        Dashboard dashboard = new Dashboard(activeDriver.getHosDriverId(),
                activeDriverAcum.getOnShiftAcum(), activeDriverAcum.getDrvShiftAcum(), activeDriverAcum.getOnCycleAcum(),
                activeDriverAcum.getLastBreakTimestamp(), newStatus, newDuty.getTimestamp(), newDuty.getLocation(), activeDriver);

        if (newStatus.equals("D")) {
            // The next break is due 28,800 seconds (8 hours) after the last one. Example: a last
            // break at 1,000,000 gives 1,028,800.
            dashboard.setNext30Break(activeDriverAcum.getLastBreakTimestamp() + 28800L);
        }

        DriverAcumBL.AddDriverAcumDashboardToTransfer(activeDriverAcum, dashboard);

        onCertifyLogsListener.certify(this, activeDriver, activeDriverAcum, lastDuty.getTimestamp(), newDuty.getTimestamp());

        if (Utils.isCanada(activeDriver.getRuleSet())) {
            if ("YM".equals(lastDuty.getNewDriverStatus()) || "PU".equals(lastDuty.getNewDriverStatus())) {
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotifyMgr != null)
                    mNotifyMgr.cancel(4);
            }
        }

        // Reloaded after the save, so lastDuty now points to the new event.
        lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);

        String violation = "";
        // Violations are joined one per line, each followed by a newline. No extra is put when the
        // list is empty.
        for (Violation item : violationList) {
            violation += item.getViolation() + "\n";
        }

        if (violation.length() > 0) {
            backIntent.putExtra("VIOLATIONS", violation);
        }

        checkFirmwareUpgrade(newStatus);

        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());

        // Clears the alarm service's locked driver after every committed change.
        AlarmService.lockedDriver = null;
    }

    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        // A chosen location fills the field directly, and the loading dialog is dropped in both
        // cases.
        HideLoadingDialog();

        if (geoLocation != null) {
            if (tilLocation != null) {
                tilLocation.getEditText().setText(geoLocation.GetDescription());
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.S)
    public void onAdjustedTask() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        AddNewDutyStatusChange();
        annotationCheck = 0;
        positionSelectedRuleSet = 0;
        positionBackSelectedRuleSet = 0;
        makeBack = false;

        if (newDuty == null) {
            return;
        }

        // The reference is kept because onResume runs InitUI, which replaces backIntent. The
        // extras put during the save stay on this instance.
        Intent resultIntent = backIntent;
        onResume();

        resultIntent.putExtra("STATUS", EventBL.GetNewDutyStatus(newDuty)).putExtra("RESET_TYPE", newDuty.getResetType());
        setResult(RESULT_OK, resultIntent);

        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void PUDistanceCompleteForTheDay() {
        services.ApolloLogger.getInstance().d("VsChangeStatusActivity", "Complete PUDistanceCompleteForTheDay");
        try {
            llPU.setSelected(false);
        } catch (Exception pu) {
        }

        try {
            llPU.setSelected(true);
            updateStatus();
        } catch (Exception pu) {
        }

        try {
            ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();
            if (lastSpeed != null && SpeedThresholdManager.shouldTransitionToDriving(lastSpeed.getValue(), false)) {
                EventBL.buildToDrivingAutomatic(activeDriver, coDriver, lastDuty,
                    EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
            }
        } catch (Exception e) {
            services.ApolloLogger.getInstance().e("PrincipalActivity",
                "Error in automatic driving transition", e);
        }
    }

    /**
     * Highlights the buttons for lastDuty's status. Off duty is selected by default and cleared by
     * each known status, except PU in Canada, which keeps it. YM in Canada also selects On duty.
     */
    private void updateStatus() {
        String newDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
        llOffDuty.setSelected(true);

        switch (newDutyStatus) {
            case "ON":
            case "ON-WT":
                llOnDuty.setSelected(true);
                llOffDuty.setSelected(false);
                break;
            case "D":
                llDriving.setSelected(true);
                llOffDuty.setSelected(false);
                break;
            case "PS":
                llPassenger.setSelected(true);
                llOffDuty.setSelected(false);
                break;
            case "SB":
                llSleeper.setSelected(true);
                llOffDuty.setSelected(false);
                break;
            case "YM":
                llYardMoves.setSelected(true);
                if (Utils.isCanada(activeDriver.getRuleSet())) {
                    llOnDuty.setSelected(true);
                }
                llOffDuty.setSelected(false);
                break;
            case "PU":
                llPU.setSelected(true);
                if (Utils.isCanada(activeDriver.getRuleSet()))
                    llOffDuty.setSelected(true);
                else
                    llOffDuty.setSelected(false);
                break;
        }
    }

    /**
     * Copies the buttons' selected and enabled states into the shared WidgetStatus. The
     * home-screen widget is redrawn only when a non-zero widget id is stored.
     */
    private void updateWidget() {
        WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
        widgetStatus.resetStatus();

        widgetStatus.setON(llOnDuty.isSelected());
        widgetStatus.setD(llDriving.isSelected());
        widgetStatus.setOFF(llOffDuty.isSelected());
        widgetStatus.setSB(llSleeper.isSelected());
        widgetStatus.setPS(llPassenger.isSelected());
        widgetStatus.setYM(llYardMoves.isSelected());
        widgetStatus.setPU(llPU.isSelected());

        widgetStatus.setEnableD(llDriving.isEnabled());
        widgetStatus.setEnablePS(llPassenger.isEnabled());
        widgetStatus.setEnableYM(llYardMoves.isEnabled());
        widgetStatus.setEnablePU(llPU.isEnabled());

        MySingleton.getInstance().setWidgetStatus(widgetStatus);

        if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0) {
            AppWidget.updateButtonsBackground(this, AppWidgetManager.getInstance(this), widgetStatus);
        }
    }

    @Override
    public void certify(Context context, Driver driver, DriverAcum newDriverAcum, long lastTimestamp, long newTimestamp) {
    }

    public OnCertifyLogsListener getCertifyLogsListener() {
        return onCertifyLogsListener;
    }

    /**
     * Reads the stored showDay2 flag. "1" means the day-2 confirmation was already shown.
     */
    public String getShowDay2DeferralConfirmation() {
        return utils.Utils.GetValue("showDay2");
    }

    /**
     * Launches the location picker. The loading dialog opened by the caller is hidden right after
     * the launch call returns.
     */
    public void openGeoLocationActivityForResult() {
        Intent intent = new Intent(this, VsGeolocationActivity.class);
        GeoLocationActivityResultLauncher.launch(intent);
        HideLoadingDialog();

        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Sets the static listener shared by all instances. updateAfterAlgorithm calls it on every
     * committed change.
     */
    public void setCertifyLogsListener(OnCertifyLogsListener listener) {
        onCertifyLogsListener = listener;
    }

    /**
     * Persists the showDay2 flag through Utils.SaveKey, which ShowDay2DeferralConfirmation checks
     * before showing its dialog.
     */
    public void setShowDay2DeferralConfirmation(String value) {
        Utils.SaveKey("showDay2", value);
    }
}
