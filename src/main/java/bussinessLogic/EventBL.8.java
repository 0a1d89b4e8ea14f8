package bussinessLogic;
import android.os.Build;
import android.util.Log;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import ecm.data.ECMDoubleValue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;
import org.json.JSONObject;
import services.ApolloLogger;
import services.BluetoothService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * Receives the number of events handled so far.
     */
    public interface ProgressUpdater {
        void onProgressUpdate(int progress);
    }

    /**
     * Stored only when an event is built. Its origin is EDITED_ENTERED_BY_DRIVER, and it is queued
     * for transfer before being added locally.
     */
    private static void addExemptionEventFromCode(int eventCode, String comment, long timestamp, GPSLocation location) {
        Event event = buildExemptionEvent(eventCode, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), comment, timestamp,
                Utils.getGeoLocation());
        if (event != null) {
            SetLocationInfo(event, MySingleton.getInstance().getMobileId(), location, "");
            AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
            AddEvent(event);
        }
    }

    /**
     * Returns 1 when the event was stored locally, otherwise 0. Errors are logged and the current
     * value is returned.
     */
    public static int adjustAddEventsForServerAllPermission(HOSTransfer transfer, TransferEvent transferEvent, Driver driver) {
        int added = 0;
        try {
            Event driverEvent = transferEvent.getDriverEvent();
            if (driverEvent != null) {
                Event previousEvent = GetBefore(driver.getHosDriverId(), driverEvent.getTimestamp());
                driverEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                // Status and sequence id are set first so the check value computed next covers
                // them.
                driverEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                driverEvent.setDataCheckValue(Utils.CalculateDataCheckValue(driverEvent, driver));
                List<Event> processedEvents = new ArrayList<>();
                // Only stored locally when it comes after an existing event
                if (previousEvent != null && driverEvent.getTimestamp() >= previousEvent.getTimestamp()) {
                    AddEvent(driverEvent);
                    added = 1;
                }
                processedEvents.add(driverEvent);
                transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferData = new TransferEventType4();
                transferData.setEventList(processedEvents);
                transfer.setData(new Gson().toJson(transferData));
                HOSTransferBL.AddHOSTransferToTransfer(transfer,
                        Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            }
            return added;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddEventsForServerAllPermission: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return added;
        }
    }

    public static int adjustAddListEventsForServerAllPermission(HOSTransfer transfer, TransferEventType4 transferEvents,
            Driver driver) {
        // Used as a flag: it stays 1 however many events were stored.
        int added = 0;
        try {
            List<Event> processedEvents = new ArrayList<>();
            for (Event event : transferEvents.getEventList()) {
                Event previousEvent = GetBefore(driver.getHosDriverId(), event.getTimestamp());
                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                event.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                if (previousEvent != null && event.getTimestamp() >= previousEvent.getTimestamp()) {
                    AddEvent(event);
                    added = 1;
                }
                processedEvents.add(event);
            }
            transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            TransferEventType4 transferData = new TransferEventType4();
            transferData.setEventList(processedEvents);
            transfer.setData(new Gson().toJson(transferData));
            HOSTransferBL.AddHOSTransferToTransfer(transfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            return added;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddListEventsForServerAllPermission: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return added;
        }
    }

    /**
     * On an empty list this only logs and returns.
     */
    public static void adjustBulkEventsForLogin(List<Event> events, Driver driver, ProgressUpdater updater) {
        try {
            if (events.isEmpty()) {
                ApolloLogger.getInstance().d("EventBL", "In adjustBulkEventsForLogin events is empty");
                return;
            }
            ApolloLogger.getInstance().d("EventBL", "In adjustBulkEventsForLogin non empty events array");
            int index = 0;
            // Local candidates for matching are bounded by the first incoming event's timestamp.
            List<Event> localEvents = GetAllEventsByTimestamps(-1, events.get(0).getTimestamp(), 0L);
            // java.util.stream is only available from API 24, so older devices take the indexed
            // loop below.
            if (Build.VERSION.SDK_INT >= 24) {
                // Sequential forEach keeps list order, so the flag ends up reflecting the last
                // type-1 event in the list.
                events.stream().filter(item -> item.getEventType() == 1)
                        .forEach(item -> driver.setAdverseConditions(EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                        item.getAdverseConditions()) ? 1 : 0));
                // Events with driver id 0 are matched against local events. A match updates the
                // local row in place; an unmatched event joins the batch of events to add.
                List<Event> unassignedEvents = events.stream().filter(item -> item.getHosDriverId() == 0)
                        .collect(Collectors.toList());
                List<Event> eventsToAdd = events.stream().filter(item -> item.getHosDriverId() != 0)
                        .collect(Collectors.toCollection(ArrayList::new));
                if (!unassignedEvents.isEmpty()) {
                    for (Event event : unassignedEvents) {
                        Event existingEvent = existEventInList(event, localEvents);
                        if (existingEvent != null) {
                            event.setHosHeaderId(existingEvent.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            UpdateEvent(event);
                            // Removes the matched local event so a later incoming event cannot
                            // update the same row again.
                            localEvents.remove(existingEvent);
                            continue;
                        }
                        eventsToAdd.add(event);
                    }
                }
                if (!eventsToAdd.isEmpty()) {
                    AddEventsInBatch(eventsToAdd, updater);
                    return;
                }
            } else {
                int size = events.size();
                for (; index < size; index++) {
                    Event event = events.get(index);
                    if (event.getEventType() == 1) {
                        driver.setAdverseConditions(EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                                event.getAdverseConditions()) ? 1 : 0);
                    }
                    // This path differs from the stream path: types below 6 that belong to this
                    // driver are added without matching, and everything else is matched against
                    // local events.
                    if (event.getEventType() < 6 && event.getHosDriverId() == driver.getHosDriverId()) {
                        AddEvent(event);
                    } else {
                        Event existingEvent = existEventInList(event, localEvents);
                        if (existingEvent != null) {
                            event.setHosHeaderId(existingEvent.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            UpdateEvent(event);
                            localEvents.remove(existingEvent);
                        } else {
                            AddEvent(event);
                        }
                    }
                    // Progress is reported as the count done, 1 to size, and then size once more
                    // after the loop.
                    if (updater != null) {
                        updater.onProgressUpdate(index + 1);
                    }
                }
                if (updater != null) {
                    updater.onProgressUpdate(size);
                }
            }
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForLogin: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }

    public static long adjustDeleteEventsForServerAllPermission(HOSTransfer transfer, TransferEventType4 transferEvents,
            Driver driver) {
        long earliestTimestamp = 0L;
        try {
            List<Event> eventList = transferEvents.getEventList();
            if (eventList != null && eventList.size() > 0) {
                // Starts at the first listed event's timestamp and only moves earlier, to the
                // timestamps of local events actually deleted. Returns 0 for a null or empty list.
                earliestTimestamp = eventList.get(0).getTimestamp();
                Iterator<Event> iterator = eventList.iterator();
                while (iterator.hasNext()) {
                    Event deletedEvent = iterator.next();
                    // Events with no local match for this driver and timestamp are skipped.
                    Event event = GetEvent(deletedEvent.getHosDriverId(), deletedEvent.getTimestamp());
                    if (event != null) {
                        if (earliestTimestamp > event.getTimestamp()) {
                            earliestTimestamp = event.getTimestamp();
                        }
                        DeleteEvent(event.getHosHeaderId());
                    }
                }
            }
            return earliestTimestamp;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustDeleteEventsForServerAllPermission: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return earliestTimestamp;
        }
    }

    public static long adjustDutyStatusToUnidentifiedAllPermission(HOSTransfer transfer, TransferEventType4 transferEvents,
            Driver driver) {
        long earliestTimestamp = 0L;
        try {
            List<Event> processedEvents = new ArrayList<>();
            List<Event> eventList = transferEvents.getEventList();
            if (eventList != null && eventList.size() > 0) {
                earliestTimestamp = eventList.get(0).getTimestamp();
                for (Event event : eventList) {
                    // The check value is computed with no driver.
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, null));
                    processedEvents.add(event);
                    Event referencedEvent = GetEventByHosEventId(event.getHosEventReferenceId());
                    if (referencedEvent != null) {
                        if (earliestTimestamp > referencedEvent.getTimestamp()) {
                            earliestTimestamp = referencedEvent.getTimestamp();
                        }
                        event.setHosHeaderId(referencedEvent.getHosHeaderId());
                        HeaderBL.UpdateHeader(event);
                        UpdateEvent(event);
                    }
                }
                // The transfer is marked completed only when the list had events; a null or empty
                // list returns 0 and leaves it untouched.
                transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferData = new TransferEventType4();
                transferData.setEventList(processedEvents);
                transfer.setData(new Gson().toJson(transferData));
                HOSTransferBL.AddHOSTransferToTransfer(transfer,
                        Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            }
            return earliestTimestamp;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustDutyStatusToUnidentifiedAllPermission: ",
                    e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return earliestTimestamp;
        }
    }

    /**
     * Returns 1 whenever a driver event is present, even without a local reference. Returns 0 when
     * none is present or on any exception, including one thrown after the event was already added.
     */
    public static int adjustEditEventsForServerAllPermission(HOSTransfer transfer, TransferEvent transferEvent, Driver driver) {
        try {
            Event driverEvent = transferEvent.getDriverEvent();
            if (driverEvent != null) {
                Event referencedEvent = GetEventByHosEventId(driverEvent.getHosEventReferenceId());
                if (referencedEvent != null) {
                    // Deleting the referenced local event before adding the edited one makes the
                    // edit replace the original.
                    DeleteEventByHosHeaderId(referencedEvent.getHosHeaderId());
                }
                driverEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                driverEvent.setDataCheckValue(Utils.CalculateDataCheckValue(driverEvent, driver));
                List<Event> processedEvents = new ArrayList<>();
                AddEvent(driverEvent);
                processedEvents.add(driverEvent);
                transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferData = new TransferEventType4();
                transferData.setEventList(processedEvents);
                transfer.setData(new Gson().toJson(transferData));
                HOSTransferBL.AddHOSTransferToTransfer(transfer,
                        Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                return 1;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEditEventsForServerAllPermission: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return 0;
    }

    /**
     * Intermediate logs always get the reduced code whatever their current code. Engine on/off
     * events are remapped only from the conventional codes.
     */
    public static void adjustEventCodeForReducedPrecision(Event event) {
        if (event.getEventType() == EventType.INTERMEDIATE_LOG.getCode()) {
            event.setEventCode(EventCode.INTERMEDIATE_REDUCED.getCode());
        }
        if (event.getEventType() == EventType.ENGINE_ON_OFF.getCode()) {
            if (event.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode()) {
                event.setEventCode(EventCode.ENGINE_ON_REDUCED.getCode());
            }
            if (event.getEventCode() == EventCode.ENGINE_OFF_CONVENTIONAL.getCode()) {
                event.setEventCode(EventCode.ENGINE_OFF_REDUCED.getCode());
            }
        }
    }

    public static void adjustEventsEditForServer(Event event, Driver driver, int transferType) {
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            if (!mobileId.equals(event.getMobileId())) {
                ApolloLogger.getInstance()
                        .w("EventBL",
                        "Event sync: Server event had different mobileId (" + event.getMobileId()
                        + ") than local device (" + mobileId + "). Assigning to local device for driver account.");
            }
            // The lookup uses this device's mobile id, not the event's, so an event the server
            // sent from another device matches the local copy.
            Event localEvent = GetEventByFields(event.getEventType(), event.getTimestamp(), event.getHosDriverId(),
                    mobileId, event.getEventSequenceId());
            // Set before the branch so the update path and the add path both carry the additional
            // data.
            setAdditionalDataForHOSTransfer(event, transferType);
            if (localEvent != null) {
                // Keep the local odometer and engine hours when the server sent none
                if (event.getVehicleMiles() == 0.0 && localEvent.getVehicleMiles() > 0.0) {
                    Log.i("EventBL",
                            "[SERVER_EVENT_PRESERVE] Preserving local VehicleMiles: " + localEvent.getVehicleMiles()
                            + " (server sent 0.0) - EventSeqId: " + event.getEventSequenceId() + ", EventType: "
                            + event.getEventType());
                    event.setVehicleMiles(localEvent.getVehicleMiles());
                }
                // A server value of 0.0 counts as "not sent". A local engine-hours value is kept
                // only when it is positive.
                if (event.getElapsedEngineHours() == 0.0 && localEvent.getElapsedEngineHours() > 0.0) {
                    Log.i("EventBL",
                            "[SERVER_EVENT_PRESERVE] Preserving local ElapsedEngineHours: "
                            + localEvent.getElapsedEngineHours() + " (server sent 0.0) - EventSeqId: "
                            + event.getEventSequenceId() + ", EventType: " + event.getEventType());
                    event.setElapsedEngineHours(localEvent.getElapsedEngineHours());
                }
                event.setHosHeaderId(localEvent.getHosHeaderId());
                HeaderBL.UpdateHeader(event);
                UpdateEvent(event);
                return;
            }
            // New event: fill missing odometer and engine hours from the last known ECM values
            if (event.getVehicleMiles() == 0.0 || event.getElapsedEngineHours() == 0.0) {
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                // Miles come from the vehicle profile and engine hours from the Bluetooth service.
                // Only values above 0.0 are used; otherwise the field stays at 0.0.
                if (event.getVehicleMiles() == 0.0 && vehicleProfile != null
                        && vehicleProfile.getLastEcmVehicleMiles() != null
                        && vehicleProfile.getLastEcmVehicleMiles().getValue() > 0.0) {
                    double value = vehicleProfile.getLastEcmVehicleMiles().getValue();
                    Log.i("EventBL",
                            "[SERVER_EVENT_BACKFILL] Backfilling VehicleMiles: " + value
                            + " from VehicleProfile (server sent 0.0) - EventSeqId: " + event.getEventSequenceId()
                            + ", EventType: " + event.getEventType());
                    event.setVehicleMiles(value);
                }
                if (event.getElapsedEngineHours() == 0.0) {
                    ECMDoubleValue lastTotalEngineHoursValue = BluetoothService.getLastTotalEngineHoursValue();
                    if (lastTotalEngineHoursValue != null && lastTotalEngineHoursValue.getValue() > 0.0) {
                        double value = lastTotalEngineHoursValue.getValue();
                        Log.i("EventBL",
                                "[SERVER_EVENT_BACKFILL] Backfilling ElapsedEngineHours: " + value
                                + " from BluetoothService (server sent 0.0) - EventSeqId: " + event.getEventSequenceId()
                                + ", EventType: " + event.getEventType());
                        event.setElapsedEngineHours(value);
                    }
                }
            }
            // Only new events are stamped with the local mobile id. The update path keeps the
            // mobile id the server sent.
            event.setMobileId(mobileId);
            AddEvent(event);
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(".EventBL.adjustEventsEditForServer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }

    public static void adjustEventsForChangeCMV(List<Event> events) {
        try {
            if (events.size() > 0) {
                // Same match-or-add pattern as login, bounded by the first event's timestamp. Each
                // local event can be matched once.
                List<Event> localEvents = GetAllEventsByTimestamps(-1, events.get(0).getTimestamp(), 0L);
                for (Event event : events) {
                    Event existingEvent = existEventInList(event, localEvents);
                    if (existingEvent != null) {
                        event.setHosHeaderId(existingEvent.getHosHeaderId());
                        HeaderBL.UpdateHeader(event);
                        UpdateEvent(event);
                        localEvents.remove(existingEvent);
                        continue;
                    }
                    AddEvent(event);
                }
            }
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForChangeCMV: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }

    public static void adjustEventsForServer(Event event, Driver driver, int transferType) {
        try {
            // Unlike adjustEventsEditForServer, the match uses the event's own mobile id.
            Event localEvent = GetEventByFields(event.getEventType(), event.getTimestamp(), event.getHosDriverId(),
                    event.getMobileId(), event.getEventSequenceId());
            setAdditionalDataForHOSTransfer(event, transferType);
            if (localEvent != null) {
                event.setHosHeaderId(localEvent.getHosHeaderId());
                HeaderBL.UpdateHeader(event);
                UpdateEvent(event);
                return;
            }
            event.setMobileId(MySingleton.getInstance().getMobileId());
            AddEvent(event);
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForServer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }

    /**
     * Returns the earliest timestamp touched, or 0 when the list is null or empty. On an exception
     * it returns whatever was reached so far.
     */
    public static long adjustUnidentifiedToDutyStatusAllPermission(HOSTransfer transfer, TransferEventType4 transferEvents,
            Driver driver, Driver coDriver) {
        long earliestTimestamp = 0L;
        try {
            List<Event> processedEvents = new ArrayList<>();
            List<Event> eventList = transferEvents.getEventList();
            if (eventList != null && eventList.size() > 0) {
                Event firstEvent = eventList.get(0);
                int size = eventList.size();
                Event lastEvent = eventList.get(size - 1);
                earliestTimestamp = firstEvent.getTimestamp();
                Event previousEvent = GetBefore(firstEvent.getHosDriverId(), earliestTimestamp);
                // Counts as already assumed only when the event just before the range is a driving
                // ("D") status whose origin is ASSUMED_FROM_UNIDENTIFIED_DRIVER.
                boolean previousAssumed = previousEvent != null && "D".equals(previousEvent.getNewDriverStatus())
                        && previousEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal();
                List<Event> rangeEvents = GetAllEventsByTimestamps(firstEvent.getHosDriverId(), earliestTimestamp,
                        lastEvent.getTimestamp());
                // Already assumed when the previous drive or any event in the range came from unidentified driving
                boolean alreadyAssumed = previousAssumed;
                if (!previousAssumed && rangeEvents != null && rangeEvents.size() > 0) {
                    for (Event rangeEvent : rangeEvents) {
                        if (rangeEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                            alreadyAssumed = true;
                            break;
                        }
                    }
                }
                if (!alreadyAssumed) {
                    // Disables the previous event only when the first incoming event carries the
                    // same duty status, so that status does not appear twice across the boundary.
                    // Every local event in the range is disabled before the incoming events are
                    // applied.
                    if (previousEvent != null && firstEvent.getNewDriverStatus().equals(previousEvent.getNewDriverStatus())) {
                        disableEvent(previousEvent);
                    }
                    for (Event rangeEvent : rangeEvents) {
                        disableEvent(rangeEvent);
                    }
                }
                // Each event whose reference matches a local event overwrites that local row,
                // keeping its header id. All events are echoed in the transfer whether or not they
                // matched.
                if (!alreadyAssumed) {
                    for (Event event : eventList) {
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                        processedEvents.add(event);
                        Event referencedEvent = GetEventByHosEventId(event.getHosEventReferenceId());
                        if (referencedEvent != null) {
                            // The returned timestamp only moves earlier. For example, a list
                            // starting at 1000 whose referenced local event sits at 800 returns
                            // 800.
                            if (earliestTimestamp > referencedEvent.getTimestamp()) {
                                earliestTimestamp = referencedEvent.getTimestamp();
                            }
                            event.setHosHeaderId(referencedEvent.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            UpdateEvent(event);
                        }
                    }
                } else {
                    // Already assumed: the incoming events go back to unassigned driving. Driver
                    // and co-driver ids are set to 0, the origin to automatically recorded, and
                    // the check value is computed without a driver. Nothing local is updated in
                    // this branch.
                    for (Event event : eventList) {
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setHosDriverId(0);
                        event.setHosCoDriverId(0);
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, null));
                        processedEvents.add(event);
                    }
                }
                if (processedEvents.size() > 0) {
                    transfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferData = new TransferEventType4();
                    transferData.setEventList(processedEvents);
                    transfer.setData(new Gson().toJson(transferData));
                    HOSTransferBL.AddHOSTransferToTransfer(transfer,
                            Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                }
            }
            return earliestTimestamp;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustUnidentifiedToDutyStatusAllPermission: ",
                    e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return earliestTimestamp;
        }
    }

    public static void adjustViolationsInServerFromViolationList(List<Violation> violations, long timestamp, int hosDriverId,
            int ruleSet) {
        try {
            // Violations for this driver and rule set after the timestamp are deleted before the
            // new list is applied.
            if (ViolationBL.DeleteViolationsAfterEventTimestampWithRuleSet(hosDriverId, timestamp, ruleSet) > 0) {
                JSONObject object = new JSONObject();
                object.put("timestamp", timestamp);
                object.put("ruleSet", ruleSet);
                Transfer transfer = new Transfer();
                transfer.setData(object.toString());
                transfer.setHosDriverId(hosDriverId);
                transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            }
            List<Event> activeEvents = GetActiveEventsByTimestamp(hosDriverId, timestamp, 0L);
            // Repeats are removed first, and only violations that validate against the active
            // events from the timestamp on are stored.
            for (Violation violation : ViolationBL.RemoveRepeatedViolations(violations)) {
                if (!ValidateViolation(violation, activeEvents)) {
                    continue;
                }
                // The local id is set before queuing so the transfer carries it.
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
            }
            return;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustViolationsInServerFromViolationList: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return;
        }
    }
}
