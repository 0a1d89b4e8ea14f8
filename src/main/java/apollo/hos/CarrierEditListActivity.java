/*
 * Shows the active driver's pending carrier-proposed log edits and lets the driver accept or
 * reject a selection of them, then applies the outcome to stored events and queues transfers
 * describing it. onCreate binds the views and buttons. LoadData then reads the pending edits
 * through EventBL and sorts them into two index-aligned display lists plus three group lists, one
 * per multi-event request kind. A confirmed choice runs UpdateCarrierEditLogs. It rejects the
 * unchosen side through RejectCarrierEditLog and dispatches each kept edit by its event type to
 * add, delete, edit or group handlers. If a kept edit reaches the cycle cutoff, an
 * AdjusterTaskController runs before goToNextActivity, which either reloads the remaining edits or
 * finishes with a result.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import apollo.hos.adapters.CarrierEditListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HOSTransferBL;
import bussinessLogic.TransferBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import interfaces.IDelegateAdjusterTaskControl;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.event.DrivingEventAssignments;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.DrivingEventAssignment;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Implements IDelegateAdjusterTaskControl so the adjuster task it starts can call onAdjustedTask
 * back here, which continues the flow through goToNextActivity.
 */
public class CarrierEditListActivity extends MyActivity implements IDelegateAdjusterTaskControl {

    private Button btnReject;
    private Button btnAccept;


    /**
     * Set once in onCreate from MySingleton. Most methods here dereference it directly, so they
     * depend on onCreate having found a driver rather than taking the login branch.
     */
    private Driver activeDriver;
    private Gson gson;

    private ListView carrierLogListView = null;

    /**
     * Row list shown by the adapter, always the same length as carrierItems because LoadData adds
     * to both together. For a plain edit it holds the original active event and carrierItems holds
     * the proposal at the same index. For every other kind both lists hold the same event.
     */
    private List<Event> items = new ArrayList<>();
    private List<Event> carrierItems = new ArrayList<>();
    /**
     * Every ASSIGN_UNIDENTIFIED_DUTY_STATUS event in load order, including non-driving ones that
     * are never displayed. GetEventsUnidentified slices a request's group out of this order.
     * Unlike items and carrierItems, LoadData does not clear it before reading.
     */
    private List<Event> unidentifiedItems = new ArrayList<>();
    /**
     * Every CHANGE_DUTY_STATUS_TO_UNIDENTIFIED event in load order, sliced into groups by
     * GetEventsToChangeUnidentified. Membership is tested with indexOf, so it depends on Event
     * equality.
     */
    private List<Event> dutyStatusToUnidentifiedItems = new ArrayList<>();
    /**
     * Every co-driver assignment event, both the server and the LOCAL variant, in load order.
     * GetEventsToChangeCoDriver slices groups from it.
     */
    private List<Event> dutyStatusToCoDriver = new ArrayList<>();

    private CarrierEditListAdapter adapter;
    /**
     * The adjuster run in progress, if any. onPause detaches and cancels it, and onResume replaces
     * it with a fresh run.
     */
    private AdjusterTaskController task = null;
    /**
     * Cutoff timestamp of an adjuster run that has not yet reported back. It is set when
     * UpdateCarrierEditLogs starts a run and cleared in onAdjustedTask. While it is non-null,
     * onResume restarts the run with this value.
     */
    private Long pendingCycleTimeStamp = null;
    /**
     * Becomes true only when an accept is confirmed. goToNextActivity uses it for both the
     * isEventEdit extra and the choice between RESULT_OK and RESULT_CANCELED.
     */
    private Boolean isEventEdited = false;
    /**
     * Set on a confirmed reject. updateRTDBForReassignment reports REJECTED only when
     * isCarrierLogAccepted is false.
     */
    private Boolean isCarrierLogRejected = false;
    private Boolean isCarrierLogAccepted = false;

    private static final String TAG = "CarrierEditListActivity";


    /**
     * Applies one accepted add proposal that has an earlier event. It builds a new event after
     * eventBefore from the proposal's time, status, location and remark, then asks the server
     * check. Only a 200 reply changes storage. In that case it appends, in order, the updated
     * eventAfter if one was given, the new event and the now inactive proposal to events, which
     * the caller sends as the transfer payload. Any other code rejects the proposal and is
     * returned unchanged, so the caller skips its transfer. For example, with a 200 reply and no
     * after event, events ends as [newEvent, carrierLog].
     */
    private int AddEvent(Event carrierLog, Event eventBefore, Event eventAfter, List<Event> events) {
        Event newEvent = EventBL.buildNewEvent(null, eventBefore, carrierLog.getTimestamp(), carrierLog.getNewDriverStatus(),
                false, false, carrierLog.getLocation(), carrierLog.getRemark());
        int statusCode = EditLogController.checkFromServer(newEvent, carrierLog.getTimestamp(), activeDriver);
        if (statusCode == 200) {
            // Update the after event OldDriverState to become the added event State
            if (eventAfter != null) {
                eventAfter.setOldDriverStatus(newEvent.getNewDriverStatus());
                eventAfter.setClientData0(newEvent.getClientData1());
                EventBL.UpdateEvent(eventAfter);

                events.add(eventAfter);
            }

            // The new event keeps the proposal's origin. For edits requested by another driver,
            // mileage and engine hours are zeroed instead of copied.
            newEvent.setEventOrigin(carrierLog.getEventOrigin());
            if (carrierLog.getEventOrigin() == EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) {
                newEvent.setVehicleMiles(0);
                newEvent.setElapsedEngineHours(0);
            }

            EventBL.AddEvent(newEvent);
            events.add(newEvent);

            //carrierLog to INACTIVE_CHANGED.
            carrierLog.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            EventBL.UpdateEvent(carrierLog);
            events.add(carrierLog);
        } else {
            //Reject
            RejectCarrierEditLog(carrierLog);
        }
        return statusCode;
    }

    /**
     * Applies an accepted unidentified-driving assignment. The group is the request event plus the
     * following non-driving entries of unidentifiedItems up to the next driving one. Each group
     * event is given this driver's ids, a new sequence id and a type and code chosen from its
     * status, then gets a check value and is saved. Saved events collect into a batch that is
     * queued as an ASSIGN_UNIDENTIFIED_HOS_EVENT transfer after an ON event and after the last
     * event. Afterwards all unidentified events on the device are deleted. A request missing from
     * unidentifiedItems is rejected instead. Exceptions are logged and reported, not rethrown.
     */
    private void AddEventUnidentified(Event event, Event beforeCarrierEdit) {
        try {
            int index = unidentifiedItems.indexOf(event);
            if (index > -1) {
                List<Event> eventList = GetEventsUnidentified(event);
                if (eventList.size() > 0) {
                    List<Event> events = new ArrayList<>();
                    boolean sendTransfer;
                    HOSTransfer transferHOS;
                    Gson gson = new Gson();
                    for (Event evt : eventList) {
                        sendTransfer = false;
                        // The position from indexOf equals the loop position only while the group
                        // holds no two equal events. It decides which event is the last one and so
                        // forces the final flush.
                        int i = eventList.indexOf(evt);
                        evt.setHosDriverId(activeDriver.getHosDriverId());
                        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                        // The client id falls back from the driver to the app-wide client, and
                        // then to 0.
                        int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;
                        evt.setHosClientId(hosClientId);
                        evt.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        // D becomes a driving duty status linked to the event before the request,
                        // or to OFF when there is none. ON becomes on duty and supersedes a
                        // following on-duty event. MOV becomes an intermediate log. Any other
                        // status keeps its stored type and code but is still check-valued and
                        // saved.
                        switch (evt.getNewDriverStatus()) {
                            case "D":
                                evt.setEventType(EventType.DUTY_STATUS.getCode());
                                evt.setEventCode(EventCode.DRIVING.getCode());
                                if (beforeCarrierEdit != null) {
                                    evt.setOldDriverStatus(beforeCarrierEdit.getNewDriverStatus());
                                    evt.setClientData0(beforeCarrierEdit.getClientData1());
                                } else {
                                    evt.setOldDriverStatus("OFF");
                                }
                                evt.setEventStatus(EventStatus.ACTIVE.ordinal());
                                evt.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                evt.setVerifiedTime(System.currentTimeMillis() / 1000);
                                break;
                            case "ON":
                                // The driver's next event after this time. If it is also an
                                // on-duty duty status, it is deactivated and queued so that it no
                                // longer stays active next to the assumed one.
                                Event eventNext = EventBL.GetAfter(activeDriver.getHosDriverId(), evt.getTimestamp());
                                evt.setEventType(EventType.DUTY_STATUS.getCode());
                                evt.setEventCode(EventCode.ON_DUTY.getCode());
                                evt.setEventStatus(EventStatus.ACTIVE.ordinal());
                                evt.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                evt.setVerifiedTime(System.currentTimeMillis() / 1000);
                                if (eventNext != null && eventNext.getEventType() == EventType.DUTY_STATUS.getCode() && eventNext.getEventCode() == EventCode.ON_DUTY.getCode()) {
                                    eventNext.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                                    EventBL.AddEventToTransfer(eventNext, Core.TransferMotive.ADD_EVENT.ordinal());
                                    EventBL.UpdateEvent(eventNext);
                                }
                                // An ON event closes the current batch. For example, the group [D,
                                // MOV, ON, MOV] sends [D, MOV, ON] in one transfer and then the
                                // last [MOV] in a second one.
                                sendTransfer = true;
                                break;
                            case "MOV":
                                evt.setEventType(EventType.INTERMEDIATE_LOG.getCode());
                                evt.setEventCode(EventCode.INTERMEDIATE_CONVENTIONAL.getCode());
                                evt.setEventStatus(EventStatus.ACTIVE.ordinal());
                                evt.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                evt.setVerifiedTime(System.currentTimeMillis() / 1000);
                                break;
                        }
                        evt.setDataCheckValue(Utils.CalculateDataCheckValue(evt, activeDriver));
                        events.add(evt);

                        // dataCheckValue ready
                        EventBL.UpdateEvent(evt);
                        if (i == eventList.size() - 1) {
                            sendTransfer = true;
                        }
                        if (sendTransfer) {
                            Integer transType = Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode();
                            // Every batch transfer is built from the request event at the head of
                            // the group, not from the event that triggered the flush.
                            transferHOS = HOSTransferBL.GetHOSTransfersFromEvent(event, transType, activeDriver);
                            transferHOS.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                            TransferEventType4 transferData = new TransferEventType4();
                            transferData.setEventList(events);
                            transferHOS.setData(gson.toJson(transferData));

                            Transfer transfer = new Transfer();
                            // The HOSTransfer is serialized into a generic Transfer and queued
                            // through TransferBL. The accept paths in UpdateCarrierEditLogs use
                            // HOSTransferBL.AddHOSTransferToTransfer instead.
                            transfer.setData(gson.toJson(transferHOS));
                            transfer.setHosDriverId(transferHOS.getHosDriverId());
                            transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                            TransferBL.AddTransferToTransfer(transfer);

                            events.clear();
                        }

                    }

                    clearUnidentifiedEventsOnDeviceAcceptingUnidentifiedRecordsFromPortal();
                }
            } else {
                RejectCarrierEditLog(event);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.AddEventUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Applies an accepted duty-status assignment to or from a co-driver. The group is sliced from
     * dutyStatusToCoDriver up to the next driving entry. Each event is activated, given a new
     * sequence id and linked or deduplicated by status, and the event its reference id points to
     * is disabled. The request's original type decides the path. A LOCAL assignment saves and
     * queues each event on its own. A server assignment batches the whole group into one
     * RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER transfer. A request missing from the list is
     * rejected. Exceptions are logged, not rethrown.
     */
    public void AssignDutyStatusToCoDriver(Event event, Event beforeCarrierEdit) {
        try {
            int index = dutyStatusToCoDriver.indexOf(event);
            if (index > -1) {
                List<Event> eventList = GetEventsToChangeCoDriver(event);
                if (eventList.size() > 0) {
                    List<Event> events = new ArrayList<>();
                    Gson gson = new Gson();
                    for (Event evt : eventList) {
                        int i = eventList.indexOf(evt);
                        // The type is captured before the next lines overwrite it. The LOCAL test
                        // further down needs the request type, not the duty-status type set here.
                        int eventType = evt.getEventType();
                        evt.setEventStatus(EventStatus.ACTIVE.ordinal());
                        evt.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        evt.setEventType(EventType.DUTY_STATUS.ordinal());

                        if ("D".equals(evt.getNewDriverStatus())) {
                            if (beforeCarrierEdit != null) {
                                evt.setOldDriverStatus(beforeCarrierEdit.getNewDriverStatus());
                                evt.setClientData0(beforeCarrierEdit.getClientData1());
                            } else {
                                evt.setOldDriverStatus("OFF");
                            }
                            evt.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        } else {
                            //PU | YM
                            if ("PU".equals(evt.getNewDriverStatus()) || "YM".equals(evt.getNewDriverStatus())) {
                                evt.setEventType(EventType.ALLOWED_CONDITIONS.getCode());
                            }

                            // A following event with the same type and code is deactivated and
                            // queued, so the same status is not left active twice in a row.
                            Event eventNext = EventBL.GetAfter(activeDriver.getHosDriverId(), evt.getTimestamp());
                            if (eventNext != null && eventNext.getEventType() == evt.getEventType() && eventNext.getEventCode() == evt.getEventCode()) {
                                eventNext.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                                EventBL.AddEventToTransfer(eventNext, Core.TransferMotive.ADD_EVENT.ordinal());
                                EventBL.UpdateEvent(eventNext);
                            }
                        }
                        evt.setDataCheckValue(Utils.CalculateDataCheckValue(evt, activeDriver));
                        //Disable the event referenced by HeaderId.
                        disableEventWithHeaderId(evt.getHosEventReferenceId());

                        // A LOCAL assignment is resolved on this device. Its server and reference
                        // ids are zeroed, and it is saved and queued as a single ADD_EVENT instead
                        // of joining the response batch.
                        if (eventType == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                            evt.setHosEventId(0);
                            evt.setHosEventReferenceId(0);
                            evt.setEventStatus(EventStatus.ACTIVE.ordinal());
                            evt.setEventType(EventType.DUTY_STATUS.ordinal());
                            evt.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                            evt.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            EventBL.UpdateEvent(evt);
                            EventBL.AddEventToTransfer(evt, Core.TransferMotive.ADD_EVENT.ordinal());
                        } else {
                            events.add(evt);

                            EventBL.UpdateEvent(evt);
                            // The response is sent once, at the group's last event. It is
                            // addressed to that event's co-driver, while the outer Transfer
                            // carries the active driver's id.
                            if (i == eventList.size() - 1) {
                                Integer transType = Core.TransferType.RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode();
                                HOSTransfer transferHOS = HOSTransferBL.GetHOSTransfersFromEvent(event, transType, activeDriver);
                                transferHOS.setHosDriverId(evt.getHosCoDriverId());
                                transferHOS.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                TransferEventType4 transferData = new TransferEventType4();
                                transferData.setEventList(events);
                                transferHOS.setData(gson.toJson(transferData));

                                Transfer transfer = new Transfer();
                                transfer.setData(gson.toJson(transferHOS));
                                transfer.setHosDriverId(activeDriver.getHosDriverId());
                                transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                                TransferBL.AddTransferToTransfer(transfer);

                                events.clear();
                            }
                        }
                    }
                }
            } else {
                RejectCarrierEditLog(event);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.AssignDutyStatusToCoDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "AssignDutyStatusToCoDriver", ex);
        }
    }

    /**
     * Applies an accepted request to move a group of duty-status events back to unidentified. For
     * each group event it deletes the local request row and disables the event it had been
     * assigned to, which undoes an earlier assignment. It then reactivates the event that assigned
     * event in turn referenced. All group events go into one CHANGE_DUTY_STATUS_TO_UNIDENTIFIED
     * transfer sent at the last event. A request missing from dutyStatusToUnidentifiedItems is
     * rejected instead.
     */
    public void ChangeDutyStatusToUnidentified(Event event, Event beforeCarrierEdit) {
        try {
            int index = dutyStatusToUnidentifiedItems.indexOf(event);
            if (index > -1) {
                List<Event> eventList = GetEventsToChangeUnidentified(event);
                if (eventList.size() > 0) {
                    List<Event> events = new ArrayList<>();
                    Gson gson = new Gson();
                    for (Event evt : eventList) {
                        int i = eventList.indexOf(evt);
                        events.add(evt);

                        // The stored row is removed, but the in-memory object stays in events, so
                        // it is still serialized into the transfer below.
                        EventBL.DeleteEventByHosHeaderId(evt.getHosHeaderId());
                        Event eventAssigned = EventBL.GetEventByHosEventId(evt.getHosEventReferenceId());
                        if (eventAssigned != null) {
                            EventBL.disableEvent(eventAssigned);

                            Event eventAssignedParent = EventBL.GetEventByHosEventId(eventAssigned.getHosEventReferenceId());
                            if (eventAssignedParent != null) {
                                eventAssignedParent.setEventStatus(EventStatus.ACTIVE.ordinal());
                                EventBL.UpdateEvent(eventAssignedParent);
                            }
                        }

                        if (i == eventList.size() - 1) {
                            Integer transType = Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.getCode();
                            HOSTransfer transferHOS = HOSTransferBL.GetHOSTransfersFromEvent(event, transType, activeDriver);
                            transferHOS.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                            TransferEventType4 transferData = new TransferEventType4();
                            transferData.setEventList(events);
                            transferHOS.setData(gson.toJson(transferData));

                            Transfer transfer = new Transfer();
                            transfer.setData(gson.toJson(transferHOS));
                            transfer.setHosDriverId(transferHOS.getHosDriverId());
                            transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                            TransferBL.AddTransferToTransfer(transfer);

                            events.clear();
                        }
                    }
                }
            } else {
                RejectCarrierEditLog(event);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.ChangeDutyStatusToUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Rebuilds the screen from the pending carrier edits. Add and delete proposals are shown as
     * they are. Group kinds show only their driving head, while every member goes to its group
     * list. Plain edits are paired with the original active event that has the same edited time.
     * If no original exists, the proposal is rejected and gets no row. When nothing is
     * displayable, all read rows are deleted and goToNextActivity runs, and the adapter is still
     * set afterwards.
     */
    public void LoadData() {
        items.clear();
        carrierItems.clear();

        if (activeDriver != null) {
            List<Event> cLogs = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            for (int i = 0; i < cLogs.size(); i++) {
                if (cLogs.get(i).getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue() ||
                        cLogs.get(i).getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
                    items.add(cLogs.get(i));
                    carrierItems.add(cLogs.get(i));
                } else if (cLogs.get(i).getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue() ||
                        cLogs.get(i).getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) {
                    items.add(cLogs.get(i));
                    carrierItems.add(cLogs.get(i));
                } else if (cLogs.get(i).getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
                    Event event = cLogs.get(i);
                    //Only add events with status codes DRIVING(3) or ON_DUTY(4)
                    if (event.getEventCode() == EventCode.DRIVING.getCode() || event.getEventCode() == EventCode.ON_DUTY.getCode()) {
                        //Only add DRIVING events to be displayed; the events after one travel with it.
                        if (event.getNewDriverStatus().equalsIgnoreCase("D")) {
                            items.add(event);
                            carrierItems.add(event);
                        }
                    }

                    // Every member is kept, displayed or not, because the group lookup needs the
                    // following ON and MOV entries in their loaded order.
                    unidentifiedItems.add(cLogs.get(i));
                } else if (cLogs.get(i).getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                    Event event = cLogs.get(i);

                    if (event.getEventCode() == EventCode.DRIVING.getCode() || event.getEventCode() == EventCode.ON_DUTY.getCode()) {
                        if (event.getNewDriverStatus().equalsIgnoreCase("D")) {
                            items.add(event);
                            carrierItems.add(event);
                        }
                    }

                    dutyStatusToUnidentifiedItems.add(cLogs.get(i));
                } else if (cLogs.get(i).getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()
                        || cLogs.get(i).getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {

                    Event event = cLogs.get(i);
                    //Only display DRIVING events
                    if (event.getEventCode() == EventCode.DRIVING.getCode()) {
                        items.add(event);
                        carrierItems.add(event);
                    }

                    dutyStatusToCoDriver.add(cLogs.get(i));

                } else {
                    // The proposal's edited time locates the original event it replaces. Both are
                    // recorded so the edit path can archive the original later.
                    Event event = EventBL.GetOriginalActiveForCarrierEdit(activeDriver.getHosDriverId(), cLogs.get(i).getEditedTime());
                    if (event != null) {
                        items.add(event);
                        carrierItems.add(cLogs.get(i));
                    } else {
                        //If the event was deleted in device, the event no longer exist i.e. cLogs.get(i).getEditedTime().  Delete proposed edit
                        RejectCarrierEditLog(cLogs.get(i));
                    }
                }
            }

            // If there is no event to process, go to the next activity
            if (carrierItems.size() == 0) {
                // Deleting every read row, including ones just rejected above, keeps
                // GetCarrierEditEvents from returning them again, so goToNextActivity can finish
                // instead of reloading.
                if (cLogs.size() > 0) {
                    //Delete all
                    for (Event event : cLogs) {
                        EventBL.DeleteEventByHosHeaderId(event.getHosHeaderId());
                    }
                }
                goToNextActivity();
            }

            // The adapter formats row times in the driver's configured time zone rather than the
            // device's.
            TimeZone tz = TimeZone.getTimeZone(activeDriver.TimeZone());

            adapter = new CarrierEditListAdapter(this, items, carrierItems, tz);

            carrierLogListView.setAdapter(adapter);
        }
    }

    /**
     * Binds both buttons. With no selected row each shows a warning. Otherwise it opens a
     * non-cancelable confirmation, and only OK proceeds. Accept passes action 1 and also marks the
     * log as edited. Reject passes action 2 and sets only the rejected flag, so isEventEdited
     * stays false on that path.
     */
    public void LoadingEvent() {
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d(TAG, "btnReject::onClick");
                if (adapter.getSelectedItems().size() == 0) {
                    Utils.ShowDialog(CarrierEditListActivity.this, getString(R.string.warning), getString(R.string.select_logs_accept_reject));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(CarrierEditListActivity.this);
                    // Setup the message, cancel and ok buttons
                    builder.setCancelable(false)
                            .setMessage(getString(R.string.selected_logs_rejected))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int id) {
                                    d.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int id) {
                                    d.dismiss();
                                    isCarrierLogRejected = true;
                                    UpdateCarrierEditLogs(adapter.getSelectedItems(), items, carrierItems, 2);
                                    ApolloLogger.getInstance().d(TAG, "UpdateCarrierEditLogs clicked");
                                }
                            });

                    Dialog dialog = builder.create();
                    WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                    dialog.show();
                }
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d(TAG, "btnAccept::onClick");
                if (adapter.getSelectedItems().size() == 0) {
                    Utils.ShowDialog(CarrierEditListActivity.this, getString(R.string.warning), getString(R.string.select_logs_accept_reject));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(CarrierEditListActivity.this);
                    // Setup the message, cancel and ok buttons
                    builder.setCancelable(false)
                            .setMessage(getString(R.string.selected_logs_accepted))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int id) {
                                    d.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int id) {
                                    d.dismiss();

                                    isCarrierLogAccepted = true;
                                    isEventEdited = true;
                                    UpdateCarrierEditLogs(adapter.getSelectedItems(), items, carrierItems, 1);

                                    ApolloLogger.getInstance().d(TAG, "UpdateCarrierEditLogs 2 clicked");
                                }
                            });

                    Dialog dialog = builder.create();
                    WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                    dialog.show();
                }
            }
        });
    }

    /**
     * Splits the rows by selection and applies the kept side. selectedItems holds adapter row
     * positions, which match indexes in both row lists. For example, with three rows and {0, 2}
     * selected, accept applies rows 0 and 2 and rejects row 1, while reject does the reverse. The
     * kept proposals are then dispatched by type and by whether an earlier event exists. It ends
     * by starting the adjuster run or calling goToNextActivity.
     */
    private void UpdateCarrierEditLogs(List<Integer> selectedItems, List<Event> items, List<Event> carrierItems, int action) {
        ApolloLogger.getInstance().d(TAG, "selectedItems size: " + selectedItems.size() + " items size: " + items.size() + " carrierItems size: " + carrierItems.size() + " action: " + action);
        // Cutoff computed by EventManagerUtil from the driver's accumulators and rule set. Any
        // kept proposal at or after it triggers the adjuster run.
        long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet());
        boolean adjusterTask = false;

        // Accept (1): selected logs are processed, the rest rejected. Reject (2): selected logs are rejected, the rest processed.
        List<Event> itemsFinal = new ArrayList<>();
        List<Event> carrierItemsFinal = new ArrayList<>();
        for (int i = 0; i < carrierItems.size(); i++) {
            // items is read at the same index as carrierItems. This relies on LoadData keeping the
            // two lists the same length and order.
            Event item = items.get(i);
            Event carrierLog = carrierItems.get(i);
            if (selectedItems.contains(i)) {
                if (action == 1) {
                    itemsFinal.add(item);
                    carrierItemsFinal.add(carrierLog);
                } else {
                    //Reject request.
                    RejectCarrierEditLog(carrierLog);
                }
            } else if (action == 1) {
                //Reject request.
                RejectCarrierEditLog(carrierLog);
            } else {
                itemsFinal.add(item);
                carrierItemsFinal.add(carrierLog);
            }
        }

        Event before;
        for (int i = 0; i < carrierItemsFinal.size(); i++) {
            Event carrierLog = carrierItemsFinal.get(i);
            Gson gson = new Gson();
            // The driver's event preceding the proposal's timestamp. Null means nothing earlier
            // exists, which selects the second set of branches below.
            before = EventBL.GetBefore(carrierLog.getHosDriverId(), carrierLog.getTimestamp());
            ApolloLogger.getInstance().d(TAG, "before in EventBL.GetBefore : " + gson.toJson(before));

            // For example, with a cutoff of 1000, a proposal timestamped 1200 sets the flag and
            // one at 900 does not. One match is enough for the whole batch.
            if (carrierLog.getTimestamp() >= daysCycleTimestamp)
                adjusterTask = true;

            // Deletes are handled whether or not an earlier event exists. The proposal is marked
            // inactive before it is serialized, so the transfer carries it in that state. If the
            // target event exists locally, it is removed together with the same payload list.
            // Otherwise the transfer type switches to the server variant.
            if (carrierLog.getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue() ||
                    carrierLog.getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) {
                int transType = Core.TransferType.ACCEPT_DELETE_HOS_EVENT_LOCAL.getCode();
                List<Event> events = new ArrayList<>();

                //Locate the exact event to DELETE.
                Event event = EventBL.GetEvent(carrierLog.getHosDriverId(), carrierLog.getTimestamp());

                //Send carrier delete request.
                carrierLog.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                events.add(carrierLog);

                if (event != null) {
                    //DELETE event.
                    EventBL.RemoveEventFromCarrierLog(event, events);
                } else {
                    transType = Core.TransferType.ACCEPT_DELETE_HOS_EVENT_SERVER.getCode();
                }

                //Transfer
                HOSTransfer transferHOS = HOSTransferBL.GetHOSTransfersFromEvent(carrierLog, transType, activeDriver);
                transferHOS.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferData = new TransferEventType4();
                transferData.setEventList(events);
                transferHOS.setData(gson.toJson(transferData));
                // Each accept queues the transfer and then deletes the HOSTransfer by its transfer
                // id, in that order. The same pair closes every branch below.
                HOSTransferBL.AddHOSTransferToTransfer(transferHOS, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                HOSTransferBL.DeleteHOSTransferByTransferId(transferHOS.getTransferId());

                carrierLog.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                EventBL.UpdateEvent(carrierLog);
            }

            ApolloLogger.getInstance().d(TAG, "carrierLog: " + gson.toJson(carrierLog));
            if (before != null) {
                if (carrierLog.getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue() ||
                        carrierLog.getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
                    int statusCode;
                    List<Event> events = new ArrayList<>();
                    // A null after event means only the new event and the proposal end up in the
                    // payload. On a non-200 reply, AddEvent has already rejected the proposal.
                    statusCode = AddEvent(carrierLog, before, null, events);

                    if (statusCode == 200) {
                        int transType = Core.TransferType.ACCEPT_ADD_HOS_EVENT_LOCAL.getCode();
                        HOSTransfer transferHOS = HOSTransferBL.GetHOSTransfersFromEvent(carrierLog, transType, activeDriver);
                        transferHOS.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                        TransferEventType4 transferData = new TransferEventType4();
                        transferData.setEventList(events);
                        transferHOS.setData(gson.toJson(transferData));
                        HOSTransferBL.AddHOSTransferToTransfer(transferHOS, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                        HOSTransferBL.DeleteHOSTransferByTransferId(transferHOS.getTransferId());
                    }
                    ApolloLogger.getInstance().d(TAG, "Events added");
                } else if (carrierLog.getEventType() == EventType.DUTY_STATUS.ordinal() || carrierLog.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                    ApolloLogger.getInstance().d(TAG, "Within else");
                    List<Event> eventsTransfer = new ArrayList<>();
                    // The original event was paired with this proposal by index in LoadData.
                    // EditEventCarrierEdit fills eventsTransfer with the events it changes.
                    Event event = itemsFinal.get(i);
                    EventBL.EditEventCarrierEdit(event, carrierLog, before, eventsTransfer);

                    Integer transType = Core.TransferType.ACCEPT_EDIT_HOS_EVENT_LOCAL.getCode();
                    HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(carrierLog, transType, activeDriver);
                    hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferData = new TransferEventType4();
                    transferData.setEventList(eventsTransfer);
                    hosTransfer.setData(gson.toJson(transferData));
                    ApolloLogger.getInstance().d(TAG, "hosTransfer: " + gson.toJson(hosTransfer));

                    HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                } else if (carrierLog.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
                    ApolloLogger.getInstance().d(TAG, "AddEventUnidentified: " + gson.toJson(carrierLog));
                    AddEventUnidentified(carrierLog, before);
                } else if (carrierLog.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                    ApolloLogger.getInstance().d(TAG, "ChangeDutyStatusToUnidentified: " + gson.toJson(carrierLog));
                    ChangeDutyStatusToUnidentified(carrierLog, before);
                } else if (carrierLog.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                        carrierLog.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                    ApolloLogger.getInstance().d(TAG, "AssignDutyStatusToCoDriver: " + gson.toJson(carrierLog));
                    AssignDutyStatusToCoDriver(carrierLog, before);
                }
            } else {
                // With no earlier event, the proposal itself becomes the new event. It is
                // serialized while still active, then marked INACTIVE_CHANGED and saved, so the
                // queued transfer holds the active state and local storage the inactive one.
                if (carrierLog.getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue() ||
                        carrierLog.getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
                    List<Event> events = new ArrayList<>();
                    ApolloLogger.getInstance().d(TAG, "AssignDutyStatusToCoDriver else : " + gson.toJson(carrierLog));
                    //Assing codes
                    EventBL.SetTypeCodeToEvent(carrierLog);

                    carrierLog.setEventStatus(EventStatus.ACTIVE.ordinal());
                    carrierLog.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    carrierLog.setDataCheckValue(Utils.CalculateDataCheckValue(carrierLog, activeDriver));
                    carrierLog.setVerifiedTime(System.currentTimeMillis() / 1000);
                    events.add(carrierLog);
                    int transType = Core.TransferType.ACCEPT_ADD_HOS_EVENT_SERVER.getCode();
                    HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(carrierLog, transType, activeDriver);
                    hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferData = new TransferEventType4();
                    transferData.setEventList(events);
                    hosTransfer.setData(gson.toJson(transferData));
                    HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());

                    carrierLog.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                    EventBL.UpdateEvent(carrierLog);

                    ApolloLogger.getInstance().d(TAG, "AssignDutyStatusToCoDriver else carrierLog now : " + gson.toJson(carrierLog));

                } else if (carrierLog.getEventType() == EventType.DUTY_STATUS.ordinal() || carrierLog.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                    ApolloLogger.getInstance().d(TAG, "AssignDutyStatusToCoDriver else if : " + gson.toJson(carrierLog));
                    List<Event> events = new ArrayList<>();
                    Event selectedEvent = itemsFinal.get(i);

                    boolean isAutomaticEvent = EventBL.isEventDrivingAutomatic(selectedEvent);
                    // The edited time is saved before it may be zeroed, so the clone below still
                    // carries the request's edited time.
                    long nEditedTime = carrierLog.getEditedTime();
                    carrierLog.setEventStatus(EventStatus.ACTIVE.ordinal());

                    if(isAutomaticEvent) {
                        carrierLog.setEventOrigin(selectedEvent.getEventOrigin());
                        carrierLog.setEditedTime(0);
                    }


                    carrierLog.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    carrierLog.setDataCheckValue(Utils.CalculateDataCheckValue(carrierLog, activeDriver));

                    carrierLog.setVerifiedTime(System.currentTimeMillis() / 1000);
                    events.add(carrierLog);

                    //Finally ARCHIVE original event
                    selectedEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                    selectedEvent.setEditedTime(System.currentTimeMillis() / 1000);
                    EventBL.UpdateEvent(selectedEvent);
                    events.add(selectedEvent);

                    ApolloLogger.getInstance().d(TAG, "AssignDutyStatusToCoDriver else if : " + gson.toJson(carrierLog));

                    //Add a new event with the action requested by other user.
                    if (isAutomaticEvent) {
                        // The clone is taken after the proposal's fields are set. It then gets a
                        // zero server id, its own sequence id and check value, the original's
                        // additional data and an empty remark, so it is stored as a separate
                        // record.
                        Event copyEvent = (Event) carrierLog.clone();
                        copyEvent.setHosEventId(0);
                        copyEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                        copyEvent.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                        copyEvent.setEditedTime(nEditedTime);

                        copyEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        copyEvent.setDataCheckValue(Utils.CalculateDataCheckValue(copyEvent, activeDriver));

                        //Take previus edit data from origin event.
                        copyEvent.setAdditionalData(selectedEvent.getAdditionalData());

                        //Clean remark
                        copyEvent.setRemark("");

                        copyEvent.setVerifiedTime(System.currentTimeMillis() / 1000);
                        events.add(copyEvent);

                        EventBL.AddEvent(copyEvent);


                        carrierLog.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                        carrierLog.setElapsedEngineHours(0);
                        carrierLog.setVehicleMiles(0);
                        EventBL.UpdateEvent(carrierLog);
                    }

                    //Tranfer with all events.
                    int transType = Core.TransferType.ACCEPT_EDIT_HOS_EVENT_SERVER.getCode();
                    HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(carrierLog, transType, activeDriver);
                    hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferData = new TransferEventType4();
                    transferData.setEventList(events);
                    hosTransfer.setData(gson.toJson(transferData));
                    HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());

                    // The payload was serialized while the proposal was active. Only the stored
                    // copy becomes INACTIVE_CHANGED.
                    carrierLog.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                    EventBL.UpdateEvent(carrierLog);
                } else if (carrierLog.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
                    AddEventUnidentified(carrierLog, null);
                } else if (carrierLog.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                    ChangeDutyStatusToUnidentified(carrierLog, null);
                } else if (carrierLog.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                        carrierLog.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                    AssignDutyStatusToCoDriver(carrierLog, null);
                }
            }
        }

        // The cutoff is also kept in pendingCycleTimeStamp so onResume can restart a run that
        // onPause cancelled. goToNextActivity then waits for onAdjustedTask.
        if (adjusterTask) {
            task = new AdjusterTaskController();
            task.setListener(this);
            pendingCycleTimeStamp = daysCycleTimestamp;
            task.execute(new AdjusterTaskParams(activeDriver, daysCycleTimestamp));
        } else
            goToNextActivity();
    }

    /**
     * Rejects one proposal, or for group kinds every event in its group. Each is given codes from
     * its type, marked INACTIVE_CHANGED_REJECTED, given a new sequence id, saved and collected
     * into one REJECT_HOS_EVENT transfer built from the head event. The LOCAL co-driver variant
     * instead deletes the group's rows and collects nothing.
     */
    private void RejectCarrierEditLog(Event event) {
        Gson gson = new Gson();
        List<Event> events = new ArrayList<>();

        if (event.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
            List<Event> eventList = GetEventsUnidentified(event);
            for (Event evt : eventList) {
                EventBL.SetTypeCodeToEvent(evt);
                evt.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                evt.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(evt);
                events.add(evt);
            }

        } else if (event.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
            List<Event> eventList = GetEventsToChangeUnidentified(event);
            for (Event evt : eventList) {
                EventBL.SetTypeCodeToEvent(evt);
                evt.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                evt.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(evt);
                events.add(evt);
            }
        } else if (event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
            List<Event> eventList = GetEventsToChangeCoDriver(event);
            if (event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                for (Event evt : eventList) {
                    EventBL.DeleteEventByHosHeaderId(evt.getHosHeaderId());
                }
            } else {
                for (Event evt : eventList) {
                    EventBL.SetTypeCodeToEvent(evt);
                    evt.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                    evt.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    EventBL.UpdateEvent(evt);
                    events.add(evt);
                }
            }
        } else {
            EventBL.SetTypeCodeToEvent(event);
            event.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.UpdateEvent(event);
            events.add(event);
        }

        // The list is empty only after the LOCAL co-driver branch, because every other branch adds
        // at least the given event. A LOCAL reject therefore sends no transfer.
        if (events.size() > 0) {
            int transType = Core.TransferType.REJECT_HOS_EVENT.getCode();
            HOSTransfer transferHOS = HOSTransferBL.GetHOSTransfersFromEvent(event, transType, activeDriver);
            transferHOS.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            TransferEventType4 transferData = new TransferEventType4();
            transferData.setEventList(events);
            transferHOS.setData(gson.toJson(transferData));
            HOSTransferBL.AddHOSTransferToTransfer(transferHOS, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            HOSTransferBL.DeleteHOSTransferByTransferId(transferHOS.getTransferId());
        }
    }

    /**
     * Returns evt followed by the entries after it in dutyStatusToCoDriver, stopping before the
     * next driving one. For example, with [D1, ON1, OFF1, D2, ON2], D1 yields [D1, ON1, OFF1] and
     * D2 yields [D2, ON2]. If evt is absent, indexOf gives -1 and the scan starts at the list
     * head.
     */
    private List<Event> GetEventsToChangeCoDriver(Event evt) {
        List<Event> eventList = new ArrayList<>();
        try {
            eventList.add(evt);
            int i = dutyStatusToCoDriver.indexOf(evt);
            for (int ii = i + 1; ii < dutyStatusToCoDriver.size(); ii++) {
                Event eventTmp = dutyStatusToCoDriver.get(ii);
                if (eventTmp.getEventCode() == EventCode.DRIVING.getCode()) {
                    break;
                }
                eventList.add(eventTmp);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.GetEventsToChangeCoDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "GetEventsToChangeCoDriver", ex);
        }
        return eventList;
    }

    /**
     * Same slicing as GetEventsToChangeCoDriver, applied to dutyStatusToUnidentifiedItems. The
     * result always starts with evt.
     */
    private List<Event> GetEventsToChangeUnidentified(Event evt) {
        List<Event> eventList = new ArrayList<>();
        try {
            eventList.add(evt);
            int i = dutyStatusToUnidentifiedItems.indexOf(evt);
            for (int ii = i + 1; ii < dutyStatusToUnidentifiedItems.size(); ii++) {
                Event eventTmp = dutyStatusToUnidentifiedItems.get(ii);
                if (eventTmp.getEventCode() == EventCode.DRIVING.getCode()) {
                    break;
                }
                eventList.add(eventTmp);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.GetEventsToChangeUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "GetEventsToChangeUnidentified", ex);
        }
        return eventList;
    }

    /**
     * Same slicing as GetEventsToChangeCoDriver, applied to unidentifiedItems.
     * AddEventUnidentified and RejectCarrierEditLog both use it, so both see the same group.
     */
    private List<Event> GetEventsUnidentified(Event evt) {
        List<Event> eventList = new ArrayList<>();
        try {
            eventList.add(evt);
            int i = unidentifiedItems.indexOf(evt);
            for (int ii = i + 1; ii < unidentifiedItems.size(); ii++) {
                Event eventTmp = unidentifiedItems.get(ii);
                if (eventTmp.getEventCode() == EventCode.DRIVING.getCode()) {
                    break;
                }
                eventList.add(eventTmp);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.GetEventsUnidentified: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "GetEventsUnidentified", ex);
        }
        return eventList;
    }

    /**
     * Rejects like RejectCarrierEditLog, but queues each rejected event on its own with the
     * ADD_EDITED_EVENT motive instead of one REJECT_HOS_EVENT transfer. The LOCAL co-driver
     * variant again only deletes rows. The server co-driver variant sends its group in one
     * ASSIGN_DUTY_STATUS_TO_CO_DRIVER transfer from the active driver.
     */
    private void RejectCarrierEditLogByHOSTransfer(Event evt) {
        if (evt.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
            List<Event> eventList = GetEventsUnidentified(evt);
            for (Event eventTmp : eventList) {
                EventBL.SetTypeCodeToEvent(eventTmp);
                eventTmp.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                eventTmp.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(eventTmp);
                EventBL.AddEventToTransfer(eventTmp, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            }
        } else if (evt.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
            List<Event> eventList = GetEventsToChangeUnidentified(evt);
            for (Event eventTmp : eventList) {
                EventBL.SetTypeCodeToEvent(eventTmp);
                eventTmp.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                eventTmp.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(eventTmp);
                EventBL.AddEventToTransfer(eventTmp, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            }
        } else if (evt.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                evt.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
            List<Event> eventList = GetEventsToChangeCoDriver(evt);
            if (evt.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                for (Event eventTmp : eventList) {
                    EventBL.DeleteEventByHosHeaderId(eventTmp.getHosHeaderId());
                }
            } else {
                for (Event eventTmp : eventList) {
                    EventBL.SetTypeCodeToEvent(eventTmp);
                    eventTmp.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                    eventTmp.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    EventBL.UpdateEvent(eventTmp);
                }

                Gson gsonPrivate = new Gson();
                HOSTransfer transfer = new HOSTransfer();
                transfer.setHosDriverId(activeDriver.getHosDriverId());
                transfer.setType(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode());
                TransferEventType4 transferEventType4 = new TransferEventType4();
                transferEventType4.setEventList(eventList);
                transfer.setData(gsonPrivate.toJson(transferEventType4));

                Transfer request = new Transfer();
                request.setData(gsonPrivate.toJson(transfer));
                request.setHosDriverId(transfer.getHosDriverId());
                request.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                TransferBL.AddTransferToTransfer(request);
            }
        } else {
            EventBL.SetTypeCodeToEvent(evt);
            evt.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            evt.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.UpdateEvent(evt);
            EventBL.AddEventToTransfer(evt, Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }
    }

    /**
     * Deletes, by header id, every event that EventBL.GetUnidentifiedEvents returns for the
     * argument 0. An empty result does nothing.
     */
    private static void clearUnidentifiedEventsOnDeviceAcceptingUnidentifiedRecordsFromPortal() {
        // Acepto todos los registro no identificados de la portal, entonces se deben eliminar todos los
        // los registro no idendificados del dispositivo.
        List<Event> listEvents = EventBL.GetUnidentifiedEvents(0);
        if (!listEvents.isEmpty()) {
            for (Event e : listEvents) {
                EventBL.DeleteEventByHosHeaderId(e.getHosHeaderId());
            }
        }
    }

    /**
     * Disables the event found by this id. The disable runs under the event's own driver when that
     * driver is logged in on this device, and under the active driver otherwise. A failed lookup
     * does nothing.
     */
    private void disableEventWithHeaderId(int hosHeaderId) {
        Event e = EventBL.GetEventByHeaderId(hosHeaderId);
        if (e != null) {
            int hosDriverId = MySingleton.getInstance().getActiveDriver().getHosDriverId();
            int eDriverId = e.getHosDriverId();
            EventBL.disableEventByDriverId(e, (DriverBL.isDriverLoggedInThisDevice(eDriverId)) ? eDriverId : hosDriverId);
        }
    }

    /**
     * Returns true when it has already finished the activity because the stored assignment is
     * unreadable; the caller must then stop. Accepted takes precedence over rejected.
     * The stored key is cleared after reporting, and it stays untouched when neither flag is set.
     */
    private boolean updateRTDBForReassignment() {
        // Update the co-driver status change prompt in RTDB.
        //remove progress dialog
        Utils.dismissDialog();
        //Check and update RTDB
        DrivingEventAssignment drivingEventAssignment = null;
        try {
            drivingEventAssignment = new Gson().fromJson(Utils.GetValue("DrivingEventAssignment"), DrivingEventAssignment.class);
        } catch (JsonSyntaxException ex) {
            ApolloLogger.getInstance().e(TAG, "drivingEventAssignmentPrompt: JsonSyntaxException:", ex);
            finish();
            return true;
        }

        // Nothing is stored, so there is no prompt to acknowledge, and the caller goes on to
        // finish normally.
        if (drivingEventAssignment == null) {
            ApolloLogger.getInstance().d(TAG, "data null");
            return false;
        }

        if (isCarrierLogAccepted) {
            ApolloLogger.getInstance().d(TAG, "RTDB to acknowledged.");
            // A missing event id is sent as 0 when building the node update. Clearing the key
            // afterwards keeps the same assignment from being reported again.
            Utils.updateCoDriverNode(String.valueOf((drivingEventAssignment.getEventId() != null) ? drivingEventAssignment.getEventId() : 0),
                    drivingEventAssignment, DrivingEventAssignments.DrivingEventAssignmentAck.ACKNOWLEDGED.getValue());
            //Clean RTDB node
            Utils.SaveKey("DrivingEventAssignment", "");
        } else if (isCarrierLogRejected) {
            ApolloLogger.getInstance().d(TAG, "RTDB to REJECTED.");
            Utils.updateCoDriverNode(String.valueOf((drivingEventAssignment.getEventId() != null) ? drivingEventAssignment.getEventId() : 0),
                    drivingEventAssignment, DrivingEventAssignments.DrivingEventAssignmentAck.REJECTED.getValue());
            //Clean RTDB node
            Utils.SaveKey("DrivingEventAssignment", "");
        } else
            ApolloLogger.getInstance().d(TAG, "RTDB ignore.");

        return false;
    }

    /**
     * Reads the pending carrier edits again. When none remain, it updates the stored co-driver
     * prompt, sets the result and finishes. When some remain, for example after a reject left
     * others pending, LoadData rebuilds the list so they are shown again. Exceptions are logged
     * and reported, and the activity stays open.
     */
    public void goToNextActivity() {
        try {
            //Events that are still editable
            List<Event> cLogs = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            if (cLogs.size() == 0) {

                // A true result means the activity has already finished without a result, so
                // nothing more may run.
                if (updateRTDBForReassignment())
                    return;

                // The intent only carries the result back to the caller and is never started.
                // RESULT_OK is returned only after a confirmed accept.
                Intent intent = new Intent(this, PrincipalActivity.class);
                intent.putExtra("isEventEdit", isEventEdited);
                if (isEventEdited) {
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED, intent);
                }

                finish();
            } else {
                LoadData();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CarrierEditListActivity.goToNextActivity: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "goToNextActivity", ex);
        }
    }

    /**
     * Clears the pending cutoff first so onResume will not start the run again, then continues to
     * the next step.
     */
    @Override
    public void onAdjustedTask() {
        pendingCycleTimeStamp = null;
        goToNextActivity();
    }

    /**
     * The view setup order matters. LoadingUI must find the views before LoadingEvent binds the
     * buttons and LoadData sets the adapter. Without an active driver, it logs the widget out and
     * opens login as a new cleared task.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");

        gson = new Gson();
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            updateWidgetLogout();

            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_carrier_edit_list);
            setTitle(getString(R.string.carrier_proposed_edits));
            LoadingUI();
            LoadingEvent();
            LoadData();
        }
    }

    /**
     * The listener is removed before cancelling, so a run that stops cannot call back into the
     * paused activity. pendingCycleTimeStamp is kept for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (task != null) {
            task.setListener(null);
            task.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An adjuster run that was cancelled on pause is started again from the same cycle start.
        if (pendingCycleTimeStamp != null) {
            task = new AdjusterTaskController();
            task.setListener(this);
            task.execute(new AdjusterTaskParams(activeDriver, pendingCycleTimeStamp));
        }
    }

    /**
     * Must run after setContentView, because every later step uses these views. The list divider
     * is one pixel high in the listDivider color.
     */
    public void LoadingUI() {
        carrierLogListView = findViewById(R.id.lvCarrierdLogs);
        carrierLogListView.setDivider(new ColorDrawable(getResources().getColor(R.color.listDivider)));
        carrierLogListView.setDividerHeight(1);

        btnAccept = findViewById(R.id.btnAccept);
        btnReject = findViewById(R.id.btnReject);
    }
}
