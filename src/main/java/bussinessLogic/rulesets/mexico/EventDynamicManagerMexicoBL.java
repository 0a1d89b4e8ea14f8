/*
 * Replays the shift in a fixed order. It reads the stored accumulator to pick the start, then
 * passes each cloned event and its predecessor to EventManagerMexico.applyInterval on a new
 * accumulator, writing each changed event at once. It then queues the changes, saves the
 * accumulator, swaps the violations and builds the dashboard from the last recomputed event. The
 * database is the shared state: later break checks read events written earlier in the same loop.
 * Any exception is reported and logged, and whatever was already written stays in place.
 */
package bussinessLogic.rulesets.mexico;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Recomputes a Mexican-rule-set driver after the log changed (an edit, an accepted carrier
 * change): the events of the current shift, taken from one day before the stored shift start, are
 * replayed through EventManagerMexico's accounting on a fresh accumulator. Changed events are
 * stored and queued, the violations of that period are replaced (on the server too), and the
 * accumulator, the violation alerts and the dashboard are refreshed.
 */
public class EventDynamicManagerMexicoBL {
    private static final String TAG = "EventDynamicManagerMexicoBL";

    public static void UpdateValuesForDutyStatusChange(Driver driver) {
        if (driver == null) {
            return;
        }
        try {
            DriverAcum oldDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            long now = System.currentTimeMillis() / 1000;
            // With no accumulator or no stored shift start, the replay is anchored at now, so it
            // covers only the last day.
            long shiftStart = oldDriverAcum != null && oldDriverAcum.getShiftStartTimestamp() > 0 ? oldDriverAcum.getShiftStartTimestamp() : now;
            // 86400 s is one day: a stored shift start of 1,000,000 replays events from 913,600 up
            // to now.
            long replayStart = shiftStart - 86400L;

            List<Event> oldEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), replayStart, now);
            // Filtering comes before the emptiness check, so a range holding only such events also
            // ends the method with nothing changed.
            EventBL.RemoveDrivingAutomaticsDisableEvents(oldEvents);
            if (oldEvents == null || oldEvents.isEmpty()) {
                return;
            }

            Event first = oldEvents.get(0);
            // The accumulator starts with zero totals at the first replayed event, so every shift
            // and break total is rebuilt from the replayed intervals alone.
            DriverAcum newDriverAcum = EventManagerMexico.newDriverAcum(driver.getHosDriverId(), first.getTimestamp(),
                    EventManagerUtil.GetStartingCycleTimestamp(driver, first.getTimestamp()));
            List<Violation> violations = new ArrayList<>();
            List<Event> newEvents = new ArrayList<>();

            // The event just before the range seeds the first interval; when there is none, the
            // first event keeps its stored values and only later events are recomputed.
            Event previousEvent = EventBL.GetBefore(driver.getHosDriverId(), first.getTimestamp());
            for (Event oldEvent : oldEvents) {
                // Working on a clone keeps oldEvent intact for the comparisons in both loops.
                Event currentEvent = (Event) oldEvent.clone();
                if (previousEvent != null) {
                    EventManagerMexico.applyInterval(currentEvent, previousEvent, driver, newDriverAcum, violations);
                }
                // The break check of a later event reads the stored events, so each one is stored
                // as soon as it is recomputed; the loop below queues the changed ones.
                if (!currentEvent.isEqual(oldEvent)) {
                    EventBL.UpdateEvent(currentEvent);
                }
                newEvents.add(currentEvent);
                previousEvent = currentEvent;
            }

            // newEvents and oldEvents have the same length and order, so index i pairs each
            // recomputed event with its stored original.
            for (int i = 0; i < newEvents.size(); i++) {
                if (!newEvents.get(i).isEqual(oldEvents.get(i))) {
                    EventBL.AddEventToTransfer(newEvents.get(i), Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }

            // A null old accumulator means none is stored yet, so the rebuilt one is added rather
            // than updated.
            if (oldDriverAcum == null) {
                DriverAcumBL.AddDriverAcum(newDriverAcum);
            } else {
                DriverAcumBL.UpdateDriverAcum(newDriverAcum, TAG + " 1");
            }

            // Stored violations from replayStart on are dropped; a DELETE_VIOLATIONS transfer
            // carrying the same replayStart is queued only when at least one was deleted.
            if (ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), replayStart) > 0) {
                JSONObject data = new JSONObject();
                data.put("timestamp", replayStart);
                Transfer transfer = new Transfer();
                transfer.setData(data.toString());
                transfer.setHosDriverId(driver.getHosDriverId());
                transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                TransferBL.AddTransferToTransfer(transfer);
            }
            for (Violation violation : ViolationBL.RemoveRepeatedViolations(violations)) {
                // The local id is set before queueing so the transfer refers to the stored row.
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
            }

            // The last recomputed event gives the current status for the schedules and the
            // dashboard.
            Event lastEvent = newEvents.get(newEvents.size() - 1);
            ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, false);
            String status = EventBL.GetNewDutyStatus(lastEvent);
            Dashboard dashboard = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(),
                    newDriverAcum.getOnCycleAcum(), newDriverAcum.getLastBreakTimestamp(), status, lastEvent.getTimestamp(), lastEvent.getLocation(), driver);
            if ("D".equals(status)) {
                // Only while driving: the next break is due at the last break plus the break
                // hours, e.g. 36,000 + 5 × 3600 = 54,000.
                dashboard.setNext30Break((long) (newDriverAcum.getLastBreakTimestamp() + EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet()) * 3600.0));
            }
            DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }
}
