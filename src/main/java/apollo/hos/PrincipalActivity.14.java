package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import bussinessLogic.EventBL;
import bussinessLogic.ReportBL;
import bussinessLogic.TransferBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dataAccess.MySQLClass;
import distance.OnPUComplete;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.event.DrivingEventAssignments;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;
import modelClasses.responses.EventsDataResponse;
import services.ApolloLogger;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.DrivingEventAssignment;
import utils.HandlerCompat;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

import webServices.WebServiceControl;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController , OnChartGestureListener, OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected, NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {

    private Driver activeDriver = null;
    /**
     * This counts the runs that still found pending work. It decides when the logout wait stops.
     */
    private int logoutWaitingTries = 0;
    private Spinner spinJurisdiction;

    private Button btnD;
    private Button btnOn;
    private Button btnPS;
    private Button btnYM;
    private Button btnSB;

    private TextView tvPendingTransfersCount;
    /**
     * This is a main-thread handler, because the logout runnable it runs updates views and
     * dialogs.
     */
    private final Handler handlerLogout = HandlerCompat.createMainHandler();
    private Runnable runnable;

    private int initialTasks = 0;
    private int transferAmount = 0;


    /**
     * These fields are written by the worker thread in drivingEventAssignmentPrompt and read on
     * the UI thread.
     */
    private EventsDataResponse dataResponse=null;
    private Event changeRequestedEvent= null;
    private String dutyStatus=null;
    private int eventSequenceId = 0;
    private int newEventSequenceID =0;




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
}
