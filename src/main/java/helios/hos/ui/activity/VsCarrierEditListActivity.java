/*
 * Shows the active driver's pending carrier-proposed log edits and lets the driver accept or
 * reject the ones selected in the list. When no driver is active it sends the user to login.
 * Otherwise LoadData sorts the stored carrier edits into two index-aligned display lists plus
 * three chain lists. UpdateCarrierEditLogs then applies or rejects every listed edit through
 * EventBL and records each outcome as a completed transfer. If an accepted edit falls on or after
 * the current cycle start, an AdjusterTaskController runs and calls back onAdjustedTask; otherwise
 * goToNextActivity runs at once. goToNextActivity reloads the list, or opens the main screen once
 * no carrier edits remain, and onPause/onResume cancel and restart a pending adjuster run.
 */
package helios.hos.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.adapters.CarrierEditListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.HOSTransferBL;
import bussinessLogic.TransferBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import interfaces.IDelegateAdjusterTaskControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Implements IDelegateAdjusterTaskControl so the AdjusterTaskController started here can report
 * back through onAdjustedTask.
 */
public class VsCarrierEditListActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl {
    
    private static final String TAG = VsCarrierEditListActivity.class.getName();
    /**
     * Read once in onCreate from MySingleton; when it is null the activity redirects to login and
     * none of the loading methods run.
     */
    private Driver activeDriver;
    private CarrierEditListAdapter adapter;
    private ListView carrierLogListView = null;
    /**
     * Index-aligned with carrierItems: entry i is what the list shows for carrier edit i, either
     * the edit itself or the original event it would replace. UpdateCarrierEditLogs pairs the two
     * lists by index and matches them against the adapter's selected positions.
     */
    private final List<Event> items = new ArrayList<>();
    /**
     * Holds the carrier edit objects that are actually applied or rejected, in the same order as
     * items.
     */
    private final List<Event> carrierItems = new ArrayList<>();
    /**
     * Every ASSIGN_UNIDENTIFIED_DUTY_STATUS edit in load order, including entries not shown in the
     * list; GetEventsUnidentified cuts chains out of it.
     */
    private final List<Event> unidentifiedItems = new ArrayList<>();
    
    /**
     * Every CHANGE_DUTY_STATUS_TO_UNIDENTIFIED edit in load order, used by
     * GetEventsToChangeUnidentified to rebuild chains.
     */
    private final List<Event> dutyStatusToUnidentifiedItems = new ArrayList<>();
    /**
     * Every co-driver assignment edit, both the normal and the _LOCAL variant, in load order, used
     * by GetEventsToChangeCoDriver.
     */
    private final List<Event> dutyStatusToCoDriver = new ArrayList<>();
    
    private Button mbAccept,mbReject;
    /**
     * The adjuster run in progress; onPause detaches its listener and cancels it.
     */
    private AdjusterTaskController task = null;
    /**
     * Cycle start passed to the last adjuster run. It stays set until onAdjustedTask clears it, so
     * onResume can restart a run that onPause cancelled.
     */
    private Long pendingCycleTimeStamp = null;
    
    /**
     * Created in onCreate only on the active-driver branch; serializes every transfer payload
     * built by this activity except where a local Gson is used.
     */
    private Gson gson;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG,"onCreate");
        setTitle(R.string.carrier_proposed_edits);
        
        activeDriver = MySingleton.getInstance().getActiveDriver();
        
        // Without an active driver, the login screen is started with NEW_TASK and CLEAR_TASK, so
        // this screen is removed from the back stack and finished.
        if(activeDriver == null){
            Intent activityIntent = new Intent(VsCarrierEditListActivity.this, LoginActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(activityIntent);
            finish();
        }else{
            setContentView(R.layout.activity_vs_carrier_edit_list);
            // requireNonNull throws if the theme supplies no support action bar, instead of
            // failing later on a null.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            gson = new Gson();
            
            // The order matters: LoadingUI finds the views, LoadingEvent needs the buttons, and
            // LoadData needs the list view to attach the adapter.
            LoadingUI();
            LoadingEvent();
            LoadData();
        }
        
    }
    
    public void LoadingUI(){
        carrierLogListView = (ListView) findViewById(R.id.lvCarrierdLogs);
        carrierLogListView.setDivider(new ColorDrawable(ContextCompat.getColor(this,R.color.listDivider)));
        // setDividerHeight takes pixels, so the divider is one pixel high.
        carrierLogListView.setDividerHeight(1);
        mbAccept = (Button)findViewById(R.id.mbAccept);
        mbReject = (Button)findViewById(R.id.mbReject);
    }
    /**
     * Both buttons follow the same flow: warn if nothing is selected, otherwise confirm and call
     * UpdateCarrierEditLogs with select 1 for accept or 2 for reject.
     */
    public void LoadingEvent(){
        mbReject.setOnClickListener(v->{
            // An empty selection only shows a warning; no edit is applied or rejected.
            if(adapter.getSelectedItems().size() == 0)
                Utils.ShowDialog(VsCarrierEditListActivity.this ,getString(R.string.warning), getString(R.string.select_logs_accept_reject));
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                // Not cancelable, so the dialog closes only through Cancel or OK.
                builder.setCancelable(false)
                        .setMessage(getString(R.string.selected_logs_rejected))
                        .setNegativeButton(getString(R.string.cancel),(dialogInterface, i) -> dialogInterface.dismiss())
                        .setPositiveButton(getString(R.string.ok),(dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            // With select 2 the selected edits are rejected and every unselected
                            // edit is accepted. Example: with three edits and position 1 selected,
                            // edit 1 is rejected and edits 0 and 2 are applied.
                            UpdateCarrierEditLogs(adapter.getSelectedItems(),items,carrierItems,2);
                        });
                Dialog alert = builder.create();
                // The dialog window is configured after create() and before show(), so the insets
                // settings apply when it first appears.
                WindowInsetsHelper.configureDialogWindow(alert.getWindow());
                alert.show();
            }
        });
        
        mbAccept.setOnClickListener(v->{
            if(adapter.getSelectedItems().size() == 0)
                Utils.ShowDialog(VsCarrierEditListActivity.this ,getString(R.string.warning), getString(R.string.select_logs_accept_reject));
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false)
                        .setMessage(getString(R.string.selected_logs_accepted))
                        .setNegativeButton(getString(R.string.cancel),(dialogInterface, i) -> dialogInterface.dismiss())
                        .setPositiveButton(getString(R.string.ok),(dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            // With select 1 the selected edits are applied and every unselected
                            // edit is rejected, so one press always settles every listed edit.
                            UpdateCarrierEditLogs(adapter.getSelectedItems(),items,carrierItems,1);
                        });
                Dialog alert = builder.create();
                WindowInsetsHelper.configureDialogWindow(alert.getWindow());
                alert.show();
            }
        });
    }
    /**
     * Rebuilds the two display lists from the stored carrier edits and attaches a new adapter. The
     * three chain lists are filled here as well.
     */
    public void LoadData(){
        
        items.clear();
        carrierItems.clear();
        
        if(activeDriver != null) {
            List<Event> editEvents = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            for (int i = 0; i < editEvents.size(); i++) {
                // Add edits for duty status or allowed conditions are shown as themselves in both
                // lists.
                if (editEvents.get(i).getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue() ||
                        editEvents.get(i).getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
                    items.add(editEvents.get(i));
                    carrierItems.add(editEvents.get(i));
                } else if (editEvents.get(i).getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue() ||
                        editEvents.get(i).getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()
                ) {
                    // Delete edits are likewise shown as themselves; there is no separate original
                    // event to pair them with.
                    items.add(editEvents.get(i));
                    carrierItems.add(editEvents.get(i));
                }else if(editEvents.get(i).getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()){
                    Event event_unidentified = editEvents.get(i);
                    // Only chain entries with event code 3 appear in the list, one row per chain.
                    // Every entry still goes into unidentifiedItems so the chain can be rebuilt
                    // when the row is accepted or rejected.
                    if(event_unidentified.getEventCode() == 3){
                        items.add(event_unidentified);
                        carrierItems.add(event_unidentified);
                    }
                    unidentifiedItems.add(editEvents.get(i));
                } else if (editEvents.get(i).getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                    Event event_unidentified = editEvents.get(i);
                    // Same rule as the unidentified chain: code 3 entries are listed, and all
                    // entries are kept for GetEventsToChangeUnidentified.
                    if(event_unidentified.getEventCode() == 3) {
                        items.add(event_unidentified);
                        carrierItems.add(event_unidentified);
                    }
                    dutyStatusToUnidentifiedItems.add(editEvents.get(i));
                }else if(editEvents.get(i).getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                        editEvents.get(i).getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                    Event event_codriver = editEvents.get(i);
                    // Code 3 co-driver entries are listed; all entries, normal or _LOCAL, go to
                    // dutyStatusToCoDriver.
                    if(event_codriver.getEventCode() == 3){
                        items.add(event_codriver);
                        carrierItems.add(event_codriver);
                    }
                    dutyStatusToCoDriver.add(editEvents.get(i));
                } else {
                    // Any other type is an edit of an existing event. The original active event at
                    // the edit's edited time is shown in items, paired with the edit in
                    // carrierItems. If no such original exists, the edit is rejected right away
                    // and never listed.
                    Event event = EventBL.GetOriginalActiveForCarrierEdit(activeDriver.getHosDriverId(),editEvents.get(i).getEditedTime());
                    if(event != null) {
                        items.add(event);
                        carrierItems.add(editEvents.get(i));
                    }else{
                        RejectCarrierEditLog(editEvents.get(i));
                    }
                }
            }
            // With nothing to show, every loaded edit, including chain entries that were not
            // listed, is deleted by header id, and goToNextActivity checks the store again.
            if (carrierItems.size() == 0){
                if(editEvents.size() > 0) {
                    for (Event e : editEvents) {
                        EventBL.DeleteEventByHosHeaderId(e.getHosHeaderId());
                    }
                }
                goToNextActivity();
            }
            // The driver's time zone is given to the adapter for showing times;
            // TimeZone.getTimeZone falls back to GMT for an unknown id.
            TimeZone driver_timezone = TimeZone.getTimeZone(activeDriver.TimeZone());
            adapter = new CarrierEditListAdapter(this, items, carrierItems,driver_timezone);
            carrierLogListView.setAdapter(adapter);
        }
    }
    /**
     * indexs are adapter positions, items and carrier_items are the aligned lists, and select is 1
     * for accept or 2 for reject. Rejections happen during the first pass; accepted pairs are
     * applied in the second.
     */
    private void UpdateCarrierEditLogs(List<Integer> indexs, List<Event> items,List<Event> carrier_items,int select){
        boolean needAdjuster = false;
        
        // Start of the driver's current cycle, from the stored accumulators and rule set. Any
        // accepted edit at or after it sets needAdjuster.
        long currentCycleTimeStamp = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()),activeDriver.getRuleSet());
        
        List<Event> evAccept = new ArrayList<>();
        List<Event> eCarrierAccept = new ArrayList<>();
        // The loop runs over carrier_items and reads items by the same index, relying on LoadData
        // having filled both lists together. Accepted pairs keep their order, so evAccept.get(i)
        // and eCarrierAccept.get(i) always belong to the same edit.
        for(int i = 0;i<carrier_items.size();i++){
                Event item = items.get(i);
                Event carrier_item = carrier_items.get(i);
                if(indexs.contains(i)){
                    if(select == 1) {
                        evAccept.add(item);
                        eCarrierAccept.add(carrier_item);
                    }
                    else {
                        RejectCarrierEditLog(carrier_item);
                    }
                }else {
                    if (select == 1) {
                        RejectCarrierEditLog(carrier_item);
                    }
                    else {
                        evAccept.add(item);
                        eCarrierAccept.add(carrier_item);
                    }
                }
        }
        for (int i = 0;i<eCarrierAccept.size();i++)
        {
            Event carrier_item = eCarrierAccept.get(i);
            // The stored event just before the edit's timestamp. Its presence selects the branches
            // that report *_LOCAL transfer codes and pass it on as the previous status; its
            // absence selects the *_SERVER or null-previous branches.
            Event lastEventDB = EventBL.GetBefore(carrier_item.getHosDriverId(), carrier_item.getTimestamp());
            // For example, with a cycle start of 1000, an edit at 1000 or later sets needAdjuster,
            // while one at 999 does not.
            if(carrier_item.getTimestamp() >= currentCycleTimeStamp) {
                needAdjuster = true;
            }
            // Delete edits are handled here whether or not a previous event exists.
            if(carrier_item.getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue() ||
                    carrier_item.getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue() ){
                
                // The code stays ACCEPT_DELETE_HOS_EVENT_LOCAL only when a local event exists at
                // exactly the edit's timestamp; otherwise it becomes the _SERVER code.
                int transferCode = Core.TransferType.ACCEPT_DELETE_HOS_EVENT_LOCAL.getCode();
                Event localEvent = EventBL.GetEvent(carrier_item.getHosDriverId(), carrier_item.getTimestamp());
                
                List<Event> eventList = new ArrayList<>();
                // The status is set before the edit goes into eventList, so the payload already
                // shows it as INACTIVE_CHANGED.
                carrier_item.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                eventList.add(carrier_item);
                if (localEvent != null) {
                    EventBL.RemoveEventFromCarrierLog(localEvent, eventList);
                } else {
                    transferCode = Core.TransferType.ACCEPT_DELETE_HOS_EVENT_SERVER.getCode();
                }
                // The outcome is recorded as a HOS transfer already marked PROCESS_COMPLETED,
                // carrying the event list as JSON in a TransferEventType4. It is queued with the
                // PROCESS_HOS_EVENT_TRANSFER motive, and the HOS transfer with that id is then
                // deleted. The same pattern repeats in the other branches.
                HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(carrier_item, transferCode, activeDriver);
                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferOrigin = new TransferEventType4();
                transferOrigin.setEventList(eventList);
                hosTransfer.setData(gson.toJson(transferOrigin));
                HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                
                carrier_item.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                EventBL.UpdateEvent(carrier_item);
            }
            if (lastEventDB != null) {
                if (carrier_item.getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue() ||
                        carrier_item.getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
                    List<Event> eventList = new ArrayList<>();
                    // AddEvent either applies the edit or rejects it itself, so a transfer is
                    // recorded only for a 200 response.
                    int response = AddEvent(carrier_item,lastEventDB,null,eventList);
                    if(response == 200){
                        HOSTransfer transfer = HOSTransferBL.GetHOSTransfersFromEvent(carrier_item,Core.TransferType.ACCEPT_ADD_HOS_EVENT_LOCAL.getCode(),activeDriver);
                        transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                        TransferEventType4 transferOrigin = new TransferEventType4();
                        transferOrigin.setEventList(eventList);
                        transfer.setData(gson.toJson(transferOrigin));
                        
                        HOSTransferBL.AddHOSTransferToTransfer(transfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                        HOSTransferBL.DeleteHOSTransferByTransferId(transfer.getTransferId());
                    }
                } else if (carrier_item.getEventType() == EventType.DUTY_STATUS.ordinal() ||
                        carrier_item.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                    List<Event> eventList = new ArrayList<>();
                    // The original event paired by index in evAccept is edited using the carrier
                    // edit and the previous stored event; EditEventCarrierEdit fills eventList for
                    // the payload.
                    EventBL.EditEventCarrierEdit( evAccept.get(i), carrier_item,lastEventDB,eventList);
                    
                    HOSTransfer hos_transfer = HOSTransferBL.GetHOSTransfersFromEvent(carrier_item,Core.TransferType.ACCEPT_EDIT_HOS_EVENT_LOCAL.getCode(),activeDriver);
                    hos_transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferOrigin = new TransferEventType4();
                    transferOrigin.setEventList(eventList);
                    hos_transfer.setData(gson.toJson(transferOrigin));
                    
                    HOSTransferBL.AddHOSTransferToTransfer(hos_transfer,Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    HOSTransferBL.DeleteHOSTransferByTransferId(hos_transfer.getTransferId());
                }else if (carrier_item.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
                    // The chain handlers receive lastEventDB so a driving entry can take its old
                    // status from the previous stored event.
                    AddEventUnidentified(carrier_item, lastEventDB);
                }else if (carrier_item.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                    ChangeDutyStatusToUnidentified(carrier_item, lastEventDB);
                }else if(carrier_item.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                        carrier_item.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                    AssignDutyStatusToCoDriver(carrier_item,lastEventDB);
                }
            } else {
                // With no earlier event, the add edit itself becomes the active event, with a new
                // sequence id and data check value computed after the status change.
                if (carrier_item.getEventType() == EventTypeAction.ADD_DUTY_STATUS.toValue() ||
                        carrier_item.getEventType() == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
                    List<Event> eventList = new ArrayList<>();
                    EventBL.SetTypeCodeToEvent(carrier_item);
                    carrier_item.setEventStatus(EventStatus.ACTIVE.ordinal());
                    carrier_item.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    carrier_item.setDataCheckValue(Utils.CalculateDataCheckValue(carrier_item, activeDriver));
                    
                    eventList.add(carrier_item);
                    
                    HOSTransfer transfer = HOSTransferBL.GetHOSTransfersFromEvent(carrier_item,Core.TransferType.ACCEPT_ADD_HOS_EVENT_SERVER.getCode(),activeDriver);
                    transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferOrigin = new TransferEventType4();
                    transferOrigin.setEventList(eventList);
                    // The payload is serialized here, while the edit is still ACTIVE. The status
                    // change to INACTIVE_CHANGED below affects only the stored row, so the two
                    // steps must stay in this order.
                    transfer.setData(gson.toJson(transferOrigin));
                    HOSTransferBL.AddHOSTransferToTransfer(transfer,Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    HOSTransferBL.DeleteHOSTransferByTransferId(transfer.getTransferId());
                    
                    carrier_item.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                    EventBL.UpdateEvent(carrier_item);
                }else if (carrier_item.getEventType() == EventType.DUTY_STATUS.ordinal() ||
                        carrier_item.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                    // With no earlier event, the carrier edit becomes the active replacement and
                    // the original, taken from evAccept at the same index, is deactivated.
                    List<Event> eventList = new ArrayList<>();
                    Event evAccepted = evAccept.get(i);
                    
                    // Checked on the original before anything changes. When it is true the
                    // replacement takes the original's origin and an edited time of 0, and a
                    // separate inactive copy records the edit below.
                    boolean eventDrivingAutomatic = EventBL.isEventDrivingAutomatic(evAccepted);
                    // Saved before setEditedTime(0) overwrites it, so the copy can carry the
                    // edit's original edited time.
                    long dateEventOriginal = carrier_item.getEditedTime();
                    carrier_item.setEventStatus(EventStatus.ACTIVE.ordinal());
                    if(eventDrivingAutomatic){
                        carrier_item.setEventOrigin(evAccepted.getEventOrigin());
                        carrier_item.setEditedTime(0);
                    }
                    carrier_item.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    carrier_item.setDataCheckValue(Utils.CalculateDataCheckValue(carrier_item, activeDriver));
                    eventList.add(carrier_item);
                    
                    evAccept.get(i).setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                    // Edited time is stored in seconds: for example, 12_345_678 ms becomes 12_345.
                    evAccept.get(i).setEditedTime(System.currentTimeMillis()/1000);
                    EventBL.UpdateEvent(evAccept.get(i));
                    
                    eventList.add(evAccept.get(i));
                    
                    if(eventDrivingAutomatic){
                        // Cloned after the data check value and sequence id were set on
                        // carrier_item; the copy then gets its own id 0, inactive status,
                        // EDIT_REQUESTED_BY_OTHER_DRIVER origin, sequence id and data check value.
                        Event evCopy = (Event) carrier_item.clone();
                        evCopy.setHosEventId(0);
                        evCopy.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                        evCopy.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                        evCopy.setEditedTime(dateEventOriginal);
                        evCopy.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        evCopy.setDataCheckValue(Utils.CalculateDataCheckValue(evCopy, activeDriver));
                        
                        // The copy takes the original's additional data and an empty remark after
                        // its data check value was computed, so those two fields are not part of
                        // that value.
                        evCopy.setAdditionalData(evAccepted.getAdditionalData());
                        evCopy.setRemark("");
                        
                        eventList.add(evCopy);
                        
                        EventBL.AddEvent(evCopy);
                    }
                    
                    HOSTransfer hosTransfer =  HOSTransferBL.GetHOSTransfersFromEvent(carrier_item, Core.TransferType.ACCEPT_EDIT_HOS_EVENT_SERVER.getCode(),activeDriver);
                    hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferOrigin = new TransferEventType4();
                    transferOrigin.setEventList(eventList);
                    // Serialized while carrier_item is still ACTIVE; the status change below
                    // affects only the stored copy.
                    hosTransfer.setData(gson.toJson(transferOrigin));
                    HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                    
                    carrier_item.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                    EventBL.UpdateEvent(carrier_item);
                }else if (carrier_item.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
                    // A null previous event makes the chain handlers use "OFF" as the old status
                    // of a driving entry.
                    AddEventUnidentified(carrier_item, null);
                }else if (carrier_item.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                    ChangeDutyStatusToUnidentified(carrier_item, null);
                }else if(carrier_item.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                        carrier_item.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                    AssignDutyStatusToCoDriver(carrier_item,null);
                }
            }
        }
        // Only edits in the current cycle need the adjuster. pendingCycleTimeStamp is set before
        // execute so an onPause during the run can be followed by a restart in onResume.
        if(needAdjuster){
            task = new AdjusterTaskController();
            task.setListener(this);
            AdjusterTaskParams adjusterTaskParam = new AdjusterTaskParams(activeDriver,currentCycleTimeStamp);
            pendingCycleTimeStamp = currentCycleTimeStamp;
            task.execute(adjusterTaskParam);
        }else{
            goToNextActivity();
        }
    }
    /**
     * Builds a new event from the previous stored event with the edit's timestamp, new status,
     * location and remark, and asks EditLogController.checkFromServer about it. On 200 the new
     * event is added and the edit deactivated, and eList ends up as [eventToEdit if given, new
     * event, edit]. Any other response rejects the edit. The response code is returned in both
     * cases.
     */
    private int AddEvent(Event carrier_item,Event lastEventDB,Event eventToEdit,List<Event> eList){
        int response;
    
        Event ev = EventBL.buildNewEvent(null, lastEventDB, carrier_item.getTimestamp(),
                carrier_item.getNewDriverStatus(), false,
                false, carrier_item.getLocation(), carrier_item.getRemark());
        response = EditLogController.checkFromServer(ev,carrier_item.getTimestamp(),activeDriver);
        
        if(response == 200) {
            // The only call in this activity passes null, so this update of an existing event is
            // skipped there.
            if(eventToEdit != null) {
                eventToEdit.setOldDriverStatus(ev.getNewDriverStatus());
                eventToEdit.setClientData0(ev.getClientData1());
                EventBL.UpdateEvent(eventToEdit);
                eList.add(eventToEdit);
            }
            EventBL.AddEvent(ev);
            eList.add(ev);
            
            carrier_item.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            EventBL.UpdateEvent(carrier_item);
            eList.add(carrier_item);
            
        } else {
            RejectCarrierEditLog(carrier_item);
        }
        return response;
    }
    /**
     * Applies an unidentified-assignment chain to the active driver. Each entry gets the driver
     * and client ids and a new sequence id, then a type, code, status and origin chosen by its new
     * duty status. The entries are saved and sent in transfers. An edit missing from
     * unidentifiedItems is rejected instead.
     */
    private void AddEventUnidentified(Event evCarrierEdit, Event evChangeStatus) {
        try {
            if (unidentifiedItems.indexOf(evCarrierEdit) > -1) {
                List<Event> listEvents = GetEventsUnidentified(evCarrierEdit);
                if (listEvents.size() > 0) {
                    List<Event> eList = new ArrayList<>();
                    Gson g = new Gson();
                    for (Event e : listEvents) {
                        // indexOf gives the entry's position in the chain, used only to spot the
                        // last entry.
                        int index = listEvents.indexOf(e);
                        e.setHosDriverId(activeDriver.getHosDriverId());
                        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                        // The client id comes from the active driver, else from the app client,
                        // else 0.
                        e.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0);
                        e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        
                        // an on-duty event closes the current chain and sends its transfer
                        boolean indicator = false;
                        
                        // Statuses other than MOV, D and ON keep their current type and code, but
                        // still get a new sequence id, data check value and save.
                        switch (e.getNewDriverStatus()) {
                            // MOV entries become active intermediate logs with code 1.
                            case "MOV":
                                e.setEventType(EventType.INTERMEDIATE_LOG.ordinal());
                                e.setEventCode(1);
                                e.setEventStatus(EventStatus.ACTIVE.ordinal());
                                e.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                break;
                            case "D":
                                e.setEventType(EventType.DUTY_STATUS.ordinal());
                                e.setEventCode(3);
                                // A driving entry takes its old status and client data from the
                                // previous event when one is given; otherwise it is recorded as
                                // coming from "OFF".
                                if (evChangeStatus != null) {
                                    e.setOldDriverStatus(evChangeStatus.getNewDriverStatus());
                                    e.setClientData0(evChangeStatus.getClientData1());
                                } else {
                                    e.setOldDriverStatus("OFF");
                                }
                                e.setEventStatus(EventStatus.ACTIVE.ordinal());
                                e.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                break;
                            case "ON":
                                // The following stored event is read before this entry is saved.
                                // If it is also a duty status with code 4, it is deactivated and
                                // queued, so two consecutive code 4 entries are not both active.
                                Event next = EventBL.GetAfter(activeDriver.getHosDriverId(),e.getTimestamp());
                                e.setEventType(EventType.DUTY_STATUS.ordinal());
                                e.setEventCode(4);
                                e.setEventStatus(EventStatus.ACTIVE.ordinal());
                                e.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                
                                if(next != null && (next.getEventType() == EventType.DUTY_STATUS.ordinal()
                                        && next.getEventCode() == 4)){
                                    next.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                                    EventBL.AddEventToTransfer(next,Core.TransferMotive.ADD_EVENT.ordinal());
                                    EventBL.UpdateEvent(next);
                                }
                                indicator = true;
                                break;
                        }
                        e.setDataCheckValue(Utils.CalculateDataCheckValue(e, activeDriver));
                        eList.add(e);
                        EventBL.UpdateEvent(e);
                        
                        // A transfer is flushed after every ON entry and after the last entry, and
                        // eList is cleared, so each transfer holds the entries since the previous
                        // flush. Example: chain [D, MOV, ON, MOV] gives two transfers, [D, MOV,
                        // ON] and [MOV].
                        if (indicator || index == (listEvents.size() - 1)) {
                            Integer transferCode = Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode();
                            HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(evCarrierEdit, transferCode, activeDriver);
                            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                            
                            TransferEventType4 transferEvent = new TransferEventType4();
                            transferEvent.setEventList(eList);
                            hosTransfer.setData(g.toJson(transferEvent));
                            
                            // The HOS transfer is wrapped in a plain Transfer and queued through
                            // TransferBL, without the delete-by-id step used in
                            // UpdateCarrierEditLogs.
                            Transfer transfer = new Transfer();
                            transfer.setData(g.toJson(hosTransfer));
                            transfer.setHosDriverId(hosTransfer.getHosDriverId());
                            transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
        
                            TransferBL.AddTransferToTransfer(transfer);
                            eList.clear();
                        }
                    }
                }
            } else {
                RejectCarrierEditLog(evCarrierEdit);
            }
        }catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddEventUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception", e);
        }
    }
    /**
     * Reverses a change-to-unidentified chain. Each entry is deleted locally, the event it
     * references is disabled, and that event's own referenced parent is made active again. One
     * transfer carrying every entry is queued after the last one. An edit missing from
     * dutyStatusToUnidentifiedItems is rejected instead.
     */
    public void ChangeDutyStatusToUnidentified(Event evCarrierEdit, Event evChangeStatus) {
        try {
            if (dutyStatusToUnidentifiedItems.indexOf(evCarrierEdit) > -1) {
                List<Event> listEvents = GetEventsToChangeUnidentified(evCarrierEdit);
                if (listEvents.size() > 0) {
                    List<Event> eList = new ArrayList<>();
                    Gson g = new Gson();
                    for (Event e : listEvents) {
                        int index = listEvents.indexOf(e);
                        // The entry is added to eList before it is deleted, so the payload still
                        // carries its data.
                        eList.add(e);
                        EventBL.DeleteEventByHosHeaderId(e.getHosHeaderId());
                        Event eventReferenced = EventBL.GetEventByHosEventId(e.getHosEventReferenceId());
                        if(eventReferenced != null){
                            EventBL.disableEvent(eventReferenced);
                            // The two-step lookup follows references: entry, then the event it
                            // points to, then that event's parent. Missing links are skipped.
                            Event eventParentReferencedEvent = EventBL.GetEventByHosEventId(eventReferenced.getHosEventReferenceId());
                            if(eventParentReferencedEvent != null){
                                eventParentReferencedEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                                EventBL.UpdateEvent(eventParentReferencedEvent);
                            }
                        }
                        
                        // Only the last entry triggers the transfer, so all entries of the chain
                        // travel together.
                        if (index == (listEvents.size() - 1)) {
                            Integer transferCode = Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.getCode();
                            HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(evCarrierEdit, transferCode, activeDriver);
                            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                            
                            TransferEventType4 transferEvent = new TransferEventType4();
                            transferEvent.setEventList(eList);
                            hosTransfer.setData(g.toJson(transferEvent));
                            
                            Transfer transfer = new Transfer();
                            transfer.setData(g.toJson(hosTransfer));
                            transfer.setHosDriverId(hosTransfer.getHosDriverId());
                            transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                            
                            TransferBL.AddTransferToTransfer(transfer);
                            eList.clear();
                        }
                    }
                }
            } else {
                RejectCarrierEditLog(evCarrierEdit);
            }
        }catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ChangeDutyStatusToUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception", e);
        }
    }
    /**
     * Applies a co-driver assignment chain. Each entry becomes active with a new sequence id, and
     * its type is EXEMPTION when the active driver has an exemption of 1 or more, else duty status
     * or allowed conditions. The _LOCAL variant is saved and queued entry by entry; the normal
     * variant is sent as one response transfer after the last entry.
     */
    public void AssignDutyStatusToCoDriver(Event evCarrierEdit, Event evChangeStatus) {
        try {
            if (dutyStatusToCoDriver.indexOf(evCarrierEdit) > -1) {
                List<Event> listEvents = GetEventsToChangeCoDriver(evCarrierEdit);
                if (listEvents.size() > 0) {
                    List<Event> eList = new ArrayList<>();
                    Gson g = new Gson();
                    for (Event e : listEvents) {
                        int index = listEvents.indexOf(e);
        
                        // Saved before setEventType overwrites it, because the _LOCAL check below
                        // needs the original action type.
                        int evTypeLocal = e.getEventType();
        
                        e.setEventStatus(EventStatus.ACTIVE.ordinal());
                        e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        
                        if(MySingleton.getInstance().getActiveDriver().getExemption() >=1){
                            e.setEventType(EventType.EXEMPTION.getCode());
                        }else{
                            e.setEventType(EventType.DUTY_STATUS.ordinal());
                        }
                        // A driving entry takes its old status from the previous event, or "OFF"
                        // when there is none, and is marked automatically recorded.
                        if ("D".equals(e.getNewDriverStatus())) {
                            if (evChangeStatus != null) {
                                e.setOldDriverStatus(evChangeStatus.getNewDriverStatus());
                                e.setClientData0(evChangeStatus.getClientData1());
                            } else {
                                e.setOldDriverStatus("OFF");
                            }
                            e.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        } else {
                            // PU and YM entries become allowed conditions unless the driver has an
                            // exemption.
                            if ("PU".equals(e.getNewDriverStatus()) || "YM".equals(e.getNewDriverStatus())) {
                                if(MySingleton.getInstance().getActiveDriver().getExemption() >=1){
                                    e.setEventType(EventType.EXEMPTION.getCode());
                                }else{
                                    e.setEventType(EventType.ALLOWED_CONDITIONS.ordinal());
                                }
                            }
                            // Same rule as for ON in the unidentified chain: a following event
                            // with the same type and code is deactivated and queued.
                            Event next = EventBL.GetAfter(activeDriver.getHosDriverId(),e.getTimestamp());
                            if(next != null &&
                                    (next.getEventType() == e.getEventType()
                                            && next.getEventCode() == e.getEventCode())){
                                next.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                                EventBL.AddEventToTransfer(next,Core.TransferMotive.ADD_EVENT.ordinal());
                                EventBL.UpdateEvent(next);
                            }
                        }
                        e.setDataCheckValue(Utils.CalculateDataCheckValue(e, activeDriver));
        
                        // The _LOCAL variant disables the event found by the reference id read as
                        // a header id, resets the entry's ids to 0, and re-derives its type,
                        // sequence id and origin after the data check value was computed. It is
                        // then queued on its own with the ADD_EVENT motive.
                        if (evTypeLocal == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                            Event eventRef = EventBL.GetEventByHeaderId(e.getHosEventReferenceId());
                            if(eventRef != null){
                                EventBL.disableEvent(eventRef);
                            }
                            e.setHosEventId(0);
                            e.setHosEventReferenceId(0);
                            e.setEventStatus(EventStatus.ACTIVE.ordinal());
                            
                            if(MySingleton.getInstance().getActiveDriver().getExemption() >=1){
                                e.setEventType(EventType.EXEMPTION.getCode());
                            }else{
                                e.setEventType(EventType.DUTY_STATUS.ordinal());
                            }
                            e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                            e.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            EventBL.UpdateEvent(e);
                            
                            EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal());
                        } else {
                            eList.add(e);
                            EventBL.UpdateEvent(e);
            
                            // The HOS transfer is addressed to the co-driver of the last entry,
                            // while the wrapping Transfer carries the active driver's id.
                            if (index == (listEvents.size() - 1)) {
                                Integer transferCode = Core.TransferType.RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode();
                                HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(evCarrierEdit, transferCode, activeDriver);
                                hosTransfer.setHosDriverId(e.getHosCoDriverId());
                                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                
                                TransferEventType4 transferEvent = new TransferEventType4();
                                transferEvent.setEventList(eList);
                                hosTransfer.setData(g.toJson(transferEvent));
                
                                Transfer transfer = new Transfer();
                                transfer.setData(g.toJson(hosTransfer));
                                transfer.setHosDriverId(activeDriver.getHosDriverId());
                                transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                
                                TransferBL.AddTransferToTransfer(transfer);
                                eList.clear();
                            }
                        }
                    }
                }
            } else {
                RejectCarrierEditLog(evCarrierEdit);
            }
        }catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AssignDutyStatusToCoDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception", e);
        }
    }
    /**
     * Returns ev followed by the entries after it in unidentifiedItems, stopping before the next
     * code 3 entry. Example: [A(3), B(1), C(4), D(3)] gives [A, B, C] for A. When ev is absent,
     * indexOf gives -1 and the scan starts at position 0. Errors are logged and the partial list
     * is returned.
     */
    private List<Event> GetEventsUnidentified(Event ev){
        List<Event> items = new ArrayList<>();
        try {
            items.add(ev);
            for(int i = unidentifiedItems.indexOf(ev)+1;i<unidentifiedItems.size();i++){
                if(unidentifiedItems.get(i).getEventCode() == 3)
                    break;
                items.add(unidentifiedItems.get(i));
            }
        }catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEventsUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception", e);
        }
        return items;
    }
    /**
     * Same chain rule as GetEventsUnidentified, applied to dutyStatusToUnidentifiedItems.
     */
    private List<Event> GetEventsToChangeUnidentified(Event ev){
        List<Event> items = new ArrayList<>();
        try {
            items.add(ev);
            for(int i = dutyStatusToUnidentifiedItems.indexOf(ev)+1;i<dutyStatusToUnidentifiedItems.size();i++){
                if(dutyStatusToUnidentifiedItems.get(i).getEventCode() == 3)
                    break;
                items.add(dutyStatusToUnidentifiedItems.get(i));
            }
        }catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEventsToChangeUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception", e);
        }
        return items;
    }
    /**
     * Same chain rule, applied to dutyStatusToCoDriver.
     */
    private List<Event> GetEventsToChangeCoDriver(Event ev){
        List<Event> items = new ArrayList<>();
        try {
            items.add(ev);
            for(int i = dutyStatusToCoDriver.indexOf(ev)+1;i<dutyStatusToCoDriver.size();i++){
                if(dutyStatusToCoDriver.get(i).getEventCode() == 3)
                    break;
                items.add(dutyStatusToCoDriver.get(i));
            }
        }catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEventsToChangeCoDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception", e);
        }
        return items;
    }
    
    /**
     * Rejects a carrier edit together with the events chained to it and records a reject transfer
     * @param event is the carrier edit to reject
     */
    private void RejectCarrierEditLog(Event event){
        List<Event> eventList = new ArrayList<>();
        // For chain types the whole chain from the matching Get... method is rejected, not just
        // the edit row.
        if (event.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
            for (Event e : GetEventsUnidentified(event)) {
                // SetTypeCodeToEvent runs before the status change and save, and a fresh sequence
                // id is assigned for each rejected entry.
                EventBL.SetTypeCodeToEvent(e);
                e.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(e);
                eventList.add(e);
            }
        } else if (event.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
            for (Event e : GetEventsToChangeUnidentified(event)) {
                EventBL.SetTypeCodeToEvent(e);
                e.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(e);
                eventList.add(e);
            }
        } else if(event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
            List<Event> events = GetEventsToChangeCoDriver(event);
            // Rejected _LOCAL co-driver entries are deleted instead of marked, and eventList stays
            // empty, so no reject transfer is recorded for them.
            if(event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                for (Event e : events) {
                    EventBL.DeleteEventByHosHeaderId(e.getHosHeaderId());
                }
            }else {
                for (Event e : events) {
                    EventBL.SetTypeCodeToEvent(e);
                    e.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                    e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    EventBL.UpdateEvent(e);
                    eventList.add(e);
                }
            }
        } else {
            // Any other edit type is rejected as a single event.
            EventBL.SetTypeCodeToEvent(event);
            event.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.UpdateEvent(event);
            eventList.add(event);
        }
        // A single REJECT_HOS_EVENT transfer, already completed, carries every rejected entry; it
        // is queued and then deleted by id like the accept transfers.
        if (eventList.size() > 0) {
            Integer transferCode = Core.TransferType.REJECT_HOS_EVENT.getCode();
            HOSTransfer hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(event, transferCode, activeDriver);
            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            TransferEventType4 transferEvent = new TransferEventType4();
            transferEvent.setEventList(eventList);
            hosTransfer.setData(gson.toJson(transferEvent));
            HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
        }
    }

    /**
     * Marks the same events rejected as RejectCarrierEditLog, but queues each one with
     * AddEventToTransfer and the ADD_EDITED_EVENT motive instead of one reject HOS transfer.
     * Non-local co-driver chains are sent as one ASSIGN_DUTY_STATUS_TO_CO_DRIVER transfer.
     */
    private void RejectCarrierEditLogByHOSTransfer(Event event) {
        if (event.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
            for (Event e : GetEventsUnidentified(event)) {
                EventBL.SetTypeCodeToEvent(e);
                e.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(e);
                EventBL.AddEventToTransfer(e,Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            }
        } else if (event.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
            for (Event e : GetEventsToChangeUnidentified(event)) {
                EventBL.SetTypeCodeToEvent(e);
                e.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(e);
                EventBL.AddEventToTransfer(e,Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
            }
        } else if(event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()){
            List<Event> events = GetEventsToChangeCoDriver(event);
            if(event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                for (Event e : events) {
                    EventBL.DeleteEventByHosHeaderId(e.getHosHeaderId());
                }
            }else {
                for (Event e : events) {
                    EventBL.SetTypeCodeToEvent(e);
                    e.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                    e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    EventBL.UpdateEvent(e);
                }
    
                // A local Gson is used here, shadowing the field; the HOS transfer is built
                // directly rather than derived from the event.
                Gson gson = new Gson();
                HOSTransfer hosTransfer = new HOSTransfer<>();
                hosTransfer.setHosDriverId(activeDriver.getHosDriverId());
                hosTransfer.setType(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode());
    
                TransferEventType4 transferEvent = new TransferEventType4();
                transferEvent.setEventList(events);
                hosTransfer.setData(gson.toJson(transferEvent));
    
                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(hosTransfer));
                transfer.setHosDriverId(hosTransfer.getHosDriverId());
                transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
    
                TransferBL.AddTransferToTransfer(transfer);
    
            }
        } else {
            EventBL.SetTypeCodeToEvent(event);
            event.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.UpdateEvent(event);
            EventBL.AddEventToTransfer(event,Core.TransferMotive.ADD_EDITED_EVENT.ordinal());
        }
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action-bar up button behaves like back, so the close transition is applied the same
        // way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() and the close transition follow super.onBackPressed, so the reverse slide
        // animation is applied when leaving.
        this.finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped so the resources of this screen resolve in the locale chosen
        // by LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
    /**
     * Checks the store again instead of trusting the lists. With no carrier edits left it opens
     * VsMainActivity, finishes and slides forward. Otherwise LoadData rebuilds the list, for
     * example with edits that arrived meanwhile. Errors are logged and the screen stays as it is.
     */
    public void goToNextActivity(){
        try {
            List<Event> editEvents = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            if(editEvents.size() == 0){
                Intent intent = new Intent(VsCarrierEditListActivity.this, VsMainActivity.class);
                startActivity(intent);
                this.finish();
                ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
            }else{
                LoadData();
            }
        }catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".goToNextActivity: ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception", e);
        }
    }
    @Override
    public void onAdjustedTask() {
        // Cleared before moving on, so a later onResume does not start the adjuster again.
        pendingCycleTimeStamp = null;
        goToNextActivity();
    }
    
    @Override
    public void onPause() {
        // The listener is removed before cancelling, so the task has no listener to call into the
        // paused activity. pendingCycleTimeStamp stays set so the run can be restarted.
        super.onPause();
        if (task != null) {
            task.setListener(null);
            task.cancel();
        }
    }
    
    @Override
    public void onResume() {
        // onResume also runs right after onCreate; pendingCycleTimeStamp is null then, so no
        // adjuster starts.
        super.onResume();
        // An adjuster run that was cancelled on pause is started again from the same cycle start.
        if (pendingCycleTimeStamp != null) {
            task = new AdjusterTaskController();
            task.setListener(this);
            task.execute(new AdjusterTaskParams(activeDriver, pendingCycleTimeStamp));
        }
    }
}
