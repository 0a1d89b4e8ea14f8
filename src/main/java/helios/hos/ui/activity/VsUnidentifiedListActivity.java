/*
 * Lists the active driver's unidentified driving logs for this device and tractor and lets the
 * driver assume the ones they select. onCreate sends the user to login when there is no active
 * driver. Otherwise it binds the views, wires the assume button and loads the list, and an empty
 * list moves straight on. Confirming the assume dialog shows a loading dialog and passes the
 * selected logs to AssumeLogs. AssumeLogs reassigns every event to the driver, queues it for
 * transfer, sends a dashboard snapshot and starts the adjuster task. The task's callback,
 * onAdjustedTask, reports any violations and then opens the carrier edit list or the main screen.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsUnidentifiedListAdapter;

import interfaces.IDelegateAdjusterTaskControl;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.UnidentifiedLog;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class VsUnidentifiedListActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl {
    private static final String TAG = "VsUnidentifiedListActivity";
    private ListView unidentifiedListView = null;
    private VsUnidentifiedListAdapter adapter;
    private Button btnAssume;
    private Driver activeDriver;
    /**
     * Replaced on each LoadData call with a fresh query result, which is also the list handed to
     * the adapter.
     */
    private List<UnidentifiedLog> unidentifiedLogs = new ArrayList<>();
    private List<Violation> violations = new ArrayList<>();
    /**
     * Holds the most recent loading dialog so HideLoadingDialog can close it; each
     * ShowLoadingDialog call overwrites it.
     */
    private AlertDialog loadingDialog;


    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context in the chosen locale before the activity uses it, so strings and
        // layouts resolve in that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.unidentified_logs);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // Without a driver, the task is cleared and login opens; the return skips setContentView
        // so no later step runs with a null driver.
        if (activeDriver == null) {
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }
        // LoadingUI must run first: LoadingEvent and LoadData both use the views it looks up, and
        // LoadData may leave the screen at once.
        setContentView(R.layout.activity_vs_unidentified_list);
        LoadingUI();
        LoadingEvent();
        LoadData();
    }


    /**
     * When the flavor lacks full permission, the stored record is marked INACTIVE_CHANGED and
     * queued, then the same object is re-saved as a new record under the driver. Otherwise the
     * record is updated in place. Only calls with disableNext true also check the event that
     * follows.
     */
    private static void AssumeEvent(Event event, Driver activeDriver, boolean disableNext) {
        if (!Utils.isFlavorAllowToUseAllPermission()) {
            // Cached before the ids are zeroed below, so the new record can point back to the one
            // just inactivated.
            int cacheHosEventId = event.getHosEventId();
            event.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            EventBL.UpdateEvent(event);
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            //Antes de actualizar el unidentified, tenemos q actualizar el evento de destino antiguo.
            UpdateOldDriverStatus(event, activeDriver);
            // Zeroing both ids and keeping the old id only as the reference separates the copy
            // from the inactivated original before AddEvent stores it with a new sequence id.
            event.setHosEventId(0);
            event.setHosHeaderId(0);
            event.setHosEventReferenceId(cacheHosEventId);
            // The data check value is computed here, after UpdateOldDriverStatus has set the old
            // status fields.
            UpdateUnidentifiedEvent(event, activeDriver);
            event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.AddEvent(event);
        } else {
            UpdateOldDriverStatus(event, activeDriver);
            UpdateUnidentifiedEvent(event, activeDriver);
            EventBL.UpdateEvent(event);
        }
        // Runs on both paths; on the first path this queues the new active copy, while the earlier
        // call queued the inactivated original.
        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
        if (disableNext) {
            DisableNextIfIsOnDuty(event, activeDriver);
        }
    }

    /**
     * Builds a dashboard from the driver's accumulator and the event's new status and queues it
     * for transfer. Nothing is sent when there is no accumulator. Errors are logged and swallowed,
     * so the assumption and the adjuster task still go ahead.
     */
    private static void CreateDashboard(Event event, Driver activeDriver) {
        try {
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum != null) {
                String location = "";
                // Falls back to "city,state" when the location description is empty, e.g. city X
                // and state Y give "X,Y".
                if (event.getDriverLocationDesc().length() > 0) {
                    location = event.getDriverLocationDesc();
                } else {
                    location = event.getCity() + "," + event.getState();
                }
                String newStatus = EventBL.GetNewDutyStatus(event);
                Dashboard dashboard = new Dashboard(driverAcum.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(),
                        driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), newStatus, event.getTimestamp(), location,
                       activeDriver);

                // Only a driving status gets a next-break time: last break plus shift-break hours
                // in seconds, e.g. 8 hours after a break at 1000 gives 1000 + 28800 = 29800.
                if (newStatus.equals("D")){
                    int shiftHours = EventManagerUtil.GetShiftBreakHoursAmount(activeDriver.getRuleSet());
                    long next30BreakTime = driverAcum.getLastBreakTimestamp() + (shiftHours * 3600);
                    dashboard.setNext30Break(next30BreakTime);
                }

                DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsUnidentifiedListActivity.CreateDashboard: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private static void DisableNextIfIsOnDuty(Event event, Driver activeDriver) {
        // Takes the first of the driver's events after this event's timestamp and disables it only
        // when it repeats the same type and code, removing a back-to-back duplicate.
        Event nextEvent = EventBL.GetAfter(activeDriver.getHosDriverId(), event.getTimestamp());
        if (nextEvent != null && nextEvent.getEventType() == event.getEventType() && nextEvent.getEventCode() == event.getEventCode()) {
            EventBL.disableEvent(nextEvent);
        }
    }

    private void GoToNextActivity() {
        // Pending carrier edits take priority over the main screen; finish keeps this screen out
        // of the back stack.
        Intent i = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId()).size() > 0 ? new Intent(this, VsCarrierEditListActivity.class) : new Intent(this, VsMainActivity.class);
        startActivity(i);
        finish();
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    private void HideLoadingDialog() {
        // Skips the dismiss when the activity is finishing or destroyed, so no dialog window is
        // touched while the activity goes away.
        if (!isFinishing() && !isDestroyed()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void ShowLoadingDialog(String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_vs_loading, null, false);
        MaterialTextView mtvMessage = view.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        // Not cancelable, so the driver cannot close it while events are being assumed; only
        // HideLoadingDialog removes it.
        builder.setView(view).setCancelable(false);
        loadingDialog = builder.create();
        Dialog dialog = loadingDialog;
        WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
        dialog.show();
    }

    private static void UpdateOldDriverStatus(Event event, Driver activeDriver) {
        String newStatus = EventBL.GetNewDutyStatus(event);
        //Solo se actualiza el estado antiguo, si el nuevo estatus es D
        if ("D".equals(newStatus)) {
            Event lastDutyEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
            // With no earlier active duty change the old status defaults to "OFF" and clientData0
            // to 0; otherwise both come from that event.
            String oldDriverStatus = lastDutyEvent == null ? "OFF" : lastDutyEvent.getNewDriverStatus();
            event.setOldDriverStatus(oldDriverStatus);
            event.setClientData0(lastDutyEvent == null ? 0 : lastDutyEvent.getClientData1());
        }
    }

    private static void UpdateUnidentifiedEvent(Event event, Driver activeDriver) {
        // Driver and client ids are set before the data check value, which is computed from both
        // the event and the driver.
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
        event.setHosDriverId(activeDriver.getHosDriverId());
        event.setHosClientId(activeDriver.getHosClientId());
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
    }

    /**
     * Each log is assumed in order: driving event, then movement events, then the on-duty event.
     * Only the last log's on-duty event feeds the dashboard. The adjuster task then runs over the
     * driver's cycle window and calls back the listener. Both UIs assume through this.
     */
    public static void AssumeLogs(List<UnidentifiedLog> unidentifiedLogs, Driver activeDriver, IDelegateAdjusterTaskControl listener) {
        for (int i = 0; i < unidentifiedLogs.size(); i++) {
            Event drivingEvent = unidentifiedLogs.get(i).getDrivingEvent();
            Event onDutyEvent = unidentifiedLogs.get(i).getOnDutyEvent();
            List<Event> unidentifiedEvents = unidentifiedLogs.get(i).getMovementEvents();
            AssumeEvent(drivingEvent, activeDriver, false);
            for (Event unidentifiedEvent : unidentifiedEvents) {
                AssumeEvent(unidentifiedEvent, activeDriver, false);
            }
            AssumeEvent(onDutyEvent, activeDriver, true);

            if (i == unidentifiedLogs.size() - 1) {
                CreateDashboard(onDutyEvent, activeDriver);
            }
        }
        // The accumulator is read again after every event has been assumed, and with the rule set
        // it gives the start of the cycle window the adjuster task covers.
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
        long lastDayTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());
        AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
        // The listener is set before execute so the task's completion reaches it; in this activity
        // that is onAdjustedTask.
        adjusterTaskController.setListener(listener);
        adjusterTaskController.execute(new AdjusterTaskParams(activeDriver, lastDayTimestamp));
    }

    public void AssumeUnidentifiedSelected(List<UnidentifiedLog> unidentifiedLogs, Driver activeDriver) {
        try {
            if (unidentifiedLogs.size() > 0) {
                // The adjuster task's callback, onAdjustedTask, closes the loading dialog and
                // leaves the screen.
                AssumeLogs(unidentifiedLogs, activeDriver, this);
            } else {
                // Nothing selected: close the loading dialog before reloading the list
                HideLoadingDialog();
                LoadData();
            }
        } catch (Exception e) {
            // On failure only the loading dialog is closed; the driver stays on the list and can
            // try again.
            Utils.SendErrorToFirebaseCrashlytics("VsUnidentifiedListActivity.AssumeUnidentifiedSelected: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            HideLoadingDialog();
        }
    }

    /**
     * Queries logs by driver, mobile id and tractor number and builds a new adapter each time,
     * which drops any earlier selections. A non-empty list asks the driver to skip or review; an
     * empty one leaves the screen at once.
     */
    public void LoadData() {
        if (activeDriver != null) {
            String mobileId = MySingleton.getInstance().getMobileId();
            String tractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
            unidentifiedLogs = EventBL.GetUnidentifiedEventsLogsList(activeDriver.getHosDriverId(), mobileId, tractorNumber);
            adapter = new VsUnidentifiedListAdapter(this, unidentifiedLogs, activeDriver);
            unidentifiedListView.setAdapter(adapter);
            if (unidentifiedLogs.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false)
                        .setMessage(getString(R.string.there_are_unidentified_logs))
                        .setNegativeButton(getString(R.string.skip), (dialog, which) -> {
                            dialog.dismiss();
                            GoToNextActivity();
                        })
                        .setPositiveButton(getString(R.string.review_logs), (dialog, which) -> {
                            dialog.dismiss();
                        });
                Dialog dialog = builder.create();
                WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                dialog.show();
            } else {
                GoToNextActivity();
            }
        }
    }

    public void LoadingEvent() {
        // The confirmation dialog offers two exits: cancel leaves the screen without assuming
        // anything, and confirm assumes the selected logs.
        btnAssume.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.assuming_unidentified))
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                        GoToNextActivity();
                    })
                    .setPositiveButton(getString(R.string.i_am_sure), (dialog, which) -> {
                        dialog.dismiss();
                        // The loading dialog is shown before the work starts and is closed either
                        // by onAdjustedTask or by the empty and failure paths in
                        // AssumeUnidentifiedSelected.
                        ShowLoadingDialog(getString(R.string.loading));
                        List<UnidentifiedLog> selected = new ArrayList<>();
                        // Selected logs are collected in adapter order, which is the order
                        // AssumeLogs processes them and picks the last one for the dashboard.
                        List<UnidentifiedLog> adapterItems = adapter.getItems();
                        for (UnidentifiedLog item : adapterItems) {
                            if (item.isSelect()) {
                                selected.add(item);
                            }
                        }
                        AssumeUnidentifiedSelected(selected, activeDriver);
                    });
            Dialog dialog = builder.create();
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            dialog.show();
        });
    }

    @SuppressLint("ResourceAsColor")
    public void LoadingUI() {
        unidentifiedListView = findViewById(R.id.lvUnidentifiedLogs);
        btnAssume = findViewById(R.id.btnAssume);
    }

    @Override
    public void onAdjustedTask() {
        try {
            HideLoadingDialog();
            // Violations are read after the adjuster task has run, so they reflect the newly
            // assumed events.
            violations = ViolationBL.GetViolations(activeDriver.getHosDriverId());
            String lstViolations = "";
            // Violations are joined one per line, and the dialog is shown only when at least one
            // exists. The next screen opens either way, after the dialog's OK when it is shown.
            for (Violation violation : violations) {
                lstViolations += (violation.getViolation() + "\n");
            }
            if (lstViolations.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false)
                        .setTitle(getString(R.string.violation))
                        .setMessage(lstViolations)
                        .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                            GoToNextActivity();
                        });
                Dialog dialog = builder.create();
                WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                dialog.show();
            } else {
                GoToNextActivity();
            }
        } catch (Exception e) {
            // A failure here leaves the screen open with the loading dialog already closed.
            Utils.SendErrorToFirebaseCrashlytics("VsUnidentifiedListActivity.onAdjustedTask:", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it leaves through the same path as skip and
        // cancel.
        GoToNextActivity();
    }
}
