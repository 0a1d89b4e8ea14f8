package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import apollo.hos.adapters.UnidentifiedListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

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

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Unidentified driving of this vehicle that the driver who just logged in may assume, for the
 * first UI (the Vs UI has VsUnidentifiedListActivity). Assuming moves the selected driving,
 * movement and on-duty events to the driver and recalculates; skipping or finishing goes on to the
 * carrier's proposed edits when there are any, else to the main screen.
 */
public class UnidentifiedListActivity extends MyActivity implements IDelegateAdjusterTaskControl {
    private static final String TAG = "UnidentifiedListActivity";
    private ListView unidentifiedListView;
    private UnidentifiedListAdapter adapter;
    private Button btnAssume;
    private Driver activeDriver;
    private List<UnidentifiedLog> unidentifiedLogs = new ArrayList<>();
    private List<Violation> violations = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }
        setContentView(R.layout.activity_unidentified_list);
        setTitle(R.string.unidentified_logs);
        unidentifiedListView = findViewById(R.id.lvUnidentifiedLogs);
        btnAssume = findViewById(R.id.btnAssume);
        LoadingEvent();
        LoadData();
    }

    /**
     * Moves one event to the active driver and queues it for transfer. disableNext is true only
     * for the on-duty event that closes an unidentified log.
     */
    private void AssumeEvent(Event event, Driver activeDriver, boolean disableNext) {
        if (!Utils.isFlavorAllowToUseAllPermission()) {
            // In this branch the original row is kept as INACTIVE_CHANGED, and a new event is
            // added that points back to it through the cached id.
            int cacheHosEventId = event.getHosEventId();
            event.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            EventBL.UpdateEvent(event);
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            //Antes de actualizar el unidentified, tenemos q actualizar el evento de destino antiguo.
            UpdateOldDriverStatus(event, activeDriver);
            // The ids are cleared so AddEvent stores a new record instead of overwriting the
            // inactivated one.
            event.setHosEventId(0);
            event.setHosHeaderId(0);
            event.setHosEventReferenceId(cacheHosEventId);
            // The data check value is calculated here, after the old status, driver and client ids
            // are set, so those fields must be set before this call.
            UpdateUnidentifiedEvent(event, activeDriver);
            // The new record takes a fresh sequence id for this mobile before it is stored.
            event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.AddEvent(event);
        } else {
            UpdateOldDriverStatus(event, activeDriver);
            UpdateUnidentifiedEvent(event, activeDriver);
            EventBL.UpdateEvent(event);
        }
        // Both branches end here, so the assumed event is always queued once more in its final
        // state.
        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
        if (disableNext) {
            DisableNextIfIsOnDuty(event, activeDriver);
        }
    }

    private void CreateDashboard(Event event) {
        try {
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum != null) {
                String location = "";
                // When the event has no location description, "city,state" is used instead.
                if (event.getDriverLocationDesc().length() > 0) {
                    location = event.getDriverLocationDesc();
                } else {
                    location = event.getCity() + "," + event.getState();
                }
                String newStatus = EventBL.GetNewDutyStatus(event);
                Dashboard dashboard = new Dashboard(driverAcum.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(),
                        driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), newStatus, event.getTimestamp(), location,
                       activeDriver);

                // The next break time is set only when the new status is "D".
                if (newStatus.equals("D")){
                    int shiftHours = EventManagerUtil.GetShiftBreakHoursAmount(activeDriver.getRuleSet());
                    // Hours are added as seconds: a break amount of 8 gives 8 * 3600 = 28800 added
                    // to the last break timestamp.
                    long next30BreakTime = driverAcum.getLastBreakTimestamp() + (shiftHours * 3600);
                    dashboard.setNext30Break(next30BreakTime);
                }

                // Failures here are logged only, so the assume flow goes on without a dashboard.
                DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListActivity.CreateDashboard: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private void DisableNextIfIsOnDuty(Event event, Driver activeDriver) {
        // Only the next event with the same type and code as the assumed one is disabled, so a
        // repeated status right after it is removed.
        Event nextEvent = EventBL.GetAfter(activeDriver.getHosDriverId(), event.getTimestamp());
        if (nextEvent != null && nextEvent.getEventType() == event.getEventType() && nextEvent.getEventCode() == event.getEventCode()) {
            EventBL.disableEvent(nextEvent);
        }
    }

    private void UpdateOldDriverStatus(Event event, Driver activeDriver) {
        String newStatus = EventBL.GetNewDutyStatus(event);
        //Solo se actualiza el estado antiguo, si el nuevo estatus es D
        if ("D".equals(newStatus)) {
            Event lastDutyEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
            // With no earlier duty change, the old status defaults to "OFF" and the client data to
            // 0.
            String oldDriverStatus = lastDutyEvent == null ? "OFF" : lastDutyEvent.getNewDriverStatus();
            event.setOldDriverStatus(oldDriverStatus);
            event.setClientData0(lastDutyEvent == null ? 0 : lastDutyEvent.getClientData1());
        }
    }

    private void UpdateUnidentifiedEvent(Event event, Driver activeDriver) {
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
        event.setHosDriverId(activeDriver.getHosDriverId());
        event.setHosClientId(activeDriver.getHosClientId());
        String DataCheckValue = Utils.CalculateDataCheckValue(event, activeDriver);
        event.setDataCheckValue(DataCheckValue);
    }

    /**
     * Each log is assumed in order: driving event, then movement events, then the on-duty event.
     * Only the last log's on-duty event feeds the dashboard.
     */
    public void AssumeUnidentifiedSelected(List<UnidentifiedLog> unidentifiedLogs, Driver activeDriver) {
        try {
            if (unidentifiedLogs.size() > 0) {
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
                        CreateDashboard(onDutyEvent);
                    }
                }
                // The adjuster task then runs over the driver's cycle window. Its callback,
                // onAdjustedTask, closes the loading dialog and leaves the screen.
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(this.activeDriver.getHosDriverId());
                long lastDayTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, this.activeDriver.getRuleSet());
                AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
                adjusterTaskController.setListener(this);
                adjusterTaskController.execute(new AdjusterTaskParams(this.activeDriver, lastDayTimestamp));
            } else {
                // Nothing selected: close the loading dialog before reloading the list
                HideLoadingDialog();
                LoadData();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListActivity.AssumeUnidentifiedSelected: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private void GoToNextActivity() {
        Intent i = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId()).size() > 0
                ? new Intent(this, CarrierEditListActivity.class) : new Intent(this, PrincipalActivity.class);
        startActivity(i);
        finish();
    }

    private void HideLoadingDialog() {
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    public void LoadData() {
        String mobileId = MySingleton.getInstance().getMobileId();
        String tractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
        unidentifiedLogs = EventBL.GetUnidentifiedEventsLogsList(activeDriver.getHosDriverId(), mobileId, tractorNumber);
        adapter = new UnidentifiedListAdapter(this, unidentifiedLogs, activeDriver);
        unidentifiedListView.setAdapter(adapter);
        if (unidentifiedLogs.size() > 0) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.there_are_unidentified_logs))
                    .setNegativeButton(getString(R.string.skip), (d, which) -> {
                        d.dismiss();
                        GoToNextActivity();
                    })
                    .setPositiveButton(getString(R.string.review_logs), (d, which) -> d.dismiss())
                    .create();
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            dialog.show();
        } else {
            GoToNextActivity();
        }
    }

    /**
     * Assume asks for confirmation; Cancel leaves the logs unassumed and goes on.
     */
    public void LoadingEvent() {
        btnAssume.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.assuming_unidentified))
                    .setNegativeButton(getString(R.string.cancel), (d, which) -> {
                        d.dismiss();
                        GoToNextActivity();
                    })
                    .setPositiveButton(getString(R.string.i_am_sure), (d, which) -> {
                        d.dismiss();
                        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.loading), false);
                        List<UnidentifiedLog> selected = new ArrayList<>();
                        for (UnidentifiedLog item : adapter.getItems()) {
                            if (item.isSelect()) {
                                selected.add(item);
                            }
                        }
                        AssumeUnidentifiedSelected(selected, activeDriver);
                    })
                    .create();
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
            dialog.show();
        });
    }

    @Override
    public void onAdjustedTask() {
        try {
            HideLoadingDialog();
            violations = ViolationBL.GetViolations(activeDriver.getHosDriverId());
            StringBuilder lstViolations = new StringBuilder();
            for (Violation violation : violations) {
                lstViolations.append(violation.getViolation()).append("\n");
            }
            if (lstViolations.length() > 0) {
                Utils.ShowDialog(this, getString(R.string.violation), lstViolations.toString());
            }
            GoToNextActivity();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("UnidentifiedListActivity.onAdjustedTask:", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves on to the next screen instead of returning to the previous one.
        GoToNextActivity();
    }
}
