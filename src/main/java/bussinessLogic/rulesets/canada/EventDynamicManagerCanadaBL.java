/*
 * Recomputes a driver's Canadian hours-of-service totals and violations by replaying stored
 * duty-status events in time order. UpdateValuesForDutyStatusChange finds the cycle start and the
 * first shift after it, replays the events between them into a history, then replays each event
 * from the first shift onward through updateValuesForNewDutyStatusChange. That method zeroes the
 * event's totals, adds the time spent in the previous status, applies shift and cycle resets,
 * hands off to DayEventDynamicManagerCanada, and checks violations when driving is involved.
 * Changed events, the new DriverAcum, a dashboard and the violations are then saved and queued for
 * transfer. Static fields hold the current limits, the adverse-conditions latch and the pending PS
 * event; they carry over between calls until reset.
 */
package bussinessLogic.rulesets.canada;

import androidx.annotation.NonNull;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class EventDynamicManagerCanadaBL {
    private static final String TAG = EventDynamicManagerCanadaBL.class.getSimpleName();

    /**
     * Limits in hours used by the violation checks; UpdateAllowedValues rewrites all of them
     * before each check, so they always reflect the event being checked. If that refresh throws,
     * the values from the previous check stay in place.
     */
    private static int allowedShiftFrame = 0;
    private static int allowedShiftDriving = 0;
    private static int allowedShiftOnDuty = 0;
    private static int allowedCycleOnDuty = 0;
    /**
     * Latch set by updateAdverseConditions once a driving event has adverse conditions enabled. It
     * is cleared at the start of UpdateValuesForDutyStatusChange, and
     * getTimestampOfFirstShiftLaterThanCycleReset saves and restores it around its trial replay.
     */
    private static boolean isAdverseConditionsStarted = false;
    /**
     * Event that was in force before a PS status whose following time did not yet count as off
     * time; it is passed to the day manager on every accumulation and cleared by ResetPS, by
     * driving, or at the start of a full replay.
     */
    private static Event lastPSEvent = null;

    /**
     * Team driving means a positive co-driver id that differs from the driver's own id; any
     * exception is logged and counts as not a team.
     */
    private static boolean IsTeamDriver(Event event){
        try {
            return event.getHosCoDriverId() > 0 && (event.getHosDriverId() != event.getHosCoDriverId());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

    /**
     * Queries for a Canada deferral event inside the accumulator's current day window. Any
     * failure, such as a null accumulator or driver, is silently ignored.
     */
    private static void LoadDeferralInformation(DriverAcum currentDriverAcum, Driver driver){
        try {
            long dayStartTimestamp = currentDriverAcum.getDayStartTimestamp();
            long eventDayStartTimestamp = dayStartTimestamp;
            // Timestamps are in seconds, so the window ends 86399 seconds after the day start and
            // covers exactly one 24-hour day.
            long eventDayEndtimestamp = eventDayStartTimestamp + 86400 - 1;
            EventBL.existDeferralEventForCanada(driver.getHosDriverId(), eventDayStartTimestamp, eventDayEndtimestamp);
        } catch (Exception ignored) {}
    }

    /**
     * Starts a new cycle at the timestamp EventManagerUtil derives from this event, moving the day
     * start and the 24-hour-off mark to it and clearing the cycle on-duty total and the cycle
     * violation flags so they can fire again.
     */
    private static void ResetCycle(Driver driver, DriverAcum currentDriverAcum, Event event, Event currentEvent){
        currentDriverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()));
        currentDriverAcum.setDayStartTimestamp(currentDriverAcum.getCycleStartTimestamp());
        currentDriverAcum.setOff24HTimestamp(currentDriverAcum.getCycleStartTimestamp());
        currentDriverAcum.setOnCycleAcum(0);
        currentDriverAcum.setVio24HCycle2(0);
        currentDriverAcum.setVio24Off(0);
        currentDriverAcum.setVioOnCycle(0);

        // Reset types are 0 none, 1 shift, 2 cycle. The previous event loses any reset mark and
        // this event becomes the cycle reset, which also overwrites a shift mark set by ResetShift
        // just before.
        currentEvent.setResetType(0);
        event.setResetType(2);
    }

    /**
     * Drops the pending PS anchor so the next PS status starts a fresh evaluation.
     */
    private static void ResetPS(){
        if (lastPSEvent != null){
            lastPSEvent = null;
        }
    }

    /**
     * Starts a new shift at this event: the shift driving and on-duty totals, the three shift
     * violation flags and the sleeper split state are zeroed, so each shift violation can fire
     * once per shift.
     */
    private static void ResetShift(DriverAcum currentDriverAcum,
                                   Event event,
                                   Event currentEvent){
        currentDriverAcum.setDrvShiftAcum(0);
        currentDriverAcum.setOnShiftAcum(0);
        currentDriverAcum.setShiftStartTimestamp(event.getTimestamp());
        currentDriverAcum.setVioDrvShift(0);
        currentDriverAcum.setVioOnShift(0);
        currentDriverAcum.setVioShift(0);
        currentDriverAcum.setSbSplitDuration(0);
        currentDriverAcum.setSbSplitTimestamp(0);

        // The event's running on-duty and driving totals restart at zero, so events after it
        // accumulate from the new shift.
        event.setOnAcum(0);
        event.setdAcum(0);

        // Only a shift mark is removed from the previous event; a cycle mark (2) on it survives,
        // so a cycle reset is never downgraded by a later shift reset.
        if (currentEvent.getResetType() == 1) {
            currentEvent.setResetType(0);
        }
        event.setResetType(1);

        ResetPS();
    }

    /**
     * Derives the 16-hour adverse-condition allowance from the rule set and the event's flag, then
     * asks EventManagerUtil for each limit by rule set and jurisdiction; the on-duty shift limit
     * also depends on the event's short-haul flag.
     */
    private static void UpdateAllowedValues(Event event, DriverAcum currentDriverAcum, Driver driver){
        try {
            boolean is16hOnDutyAllowed = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions());
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), is16hOnDutyAllowed);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), is16hOnDutyAllowed, event.getIsShortHaulEnabled());
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());

        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Full recalculation after a status change: rebuilds the accumulator from the cycle start,
     * replays every later event, persists what changed and queues it for transfer. Nothing happens
     * when the driver has no stored accumulator; exceptions are logged and abort the rest.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long statusChangingTime){
        try {
            // Each recalculation replays from scratch, so the adverse-conditions latch must not
            // survive from an earlier run.
            isAdverseConditionsStarted = false;

            DriverAcum oldDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (oldDriverAcum != null) {
                // Updates the old accumulator's 24-hour-off timestamp first; it is the one
                // persisted when no events follow the first shift.
                updateCurrentDriverAcumForCanada(oldDriverAcum, driver);

                long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, statusChangingTime);
                int deferralDay = oldDriverAcum.getDeferralDay();
                long deferralTimestamp = oldDriverAcum.getDeferralTimestamp();
                int preDeferralOffDuty = oldDriverAcum.getOffDutyTimeDeferred();
                // Fresh accumulator anchored at the cycle start with zero totals, carrying only
                // the deferral day, deferral timestamp and pre-deferral off-duty time read from
                // the old one.
                DriverAcum cycleReseted = new DriverAcum(
                        driver.getHosDriverId(), 0, 0, 0, cycleStartTimestamp, cycleStartTimestamp,
                        0, 0, 0, 0, 0, cycleStartTimestamp, 0, cycleStartTimestamp,
                        0, cycleStartTimestamp, deferralDay, deferralTimestamp, 0, 0, 0,
                        0, 0, 0, 0, cycleStartTimestamp, cycleStartTimestamp, 0, 0, 0, 0, 0,
                        0, 0, preDeferralOffDuty, 0, 0);
                List<Event> tempEventHistory = new ArrayList<>();

                // Replays the events between the cycle start and the first shift into cycleReseted
                // and tempEventHistory, and returns the first shift's timestamp (the cycle start
                // when none is later).
                long firstShift = calculateVariablesBetweenCycleAndShift(driver, cycleStartTimestamp, cycleReseted, tempEventHistory);

                // Events from the first shift onward are the ones replayed by the main loop below.
                List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), firstShift, 0);

                // exclude events that disable driving automatics
                EventBL.RemoveDrivingAutomaticsDisableEvents(eventList);

                // With no events to replay, the old accumulator is saved as it stands in the else
                // branch.
                if (eventList != null && eventList.size() > 0) {
                    long actualMillis = System.currentTimeMillis();
                    // System time is converted to seconds to match event timestamps.
                    long off24HTimestamp = EventBL.getOff24hTimestampForDriverId(driver.getHosDriverId(), driver.getRuleSet(), cycleStartTimestamp, actualMillis / 1000);
                    // Accumulator for the main replay: shift fields start at the first shift,
                    // while the cycle on-duty total, the daily driving and on-duty totals and
                    // daily violation flags come from the history pass, and the PU daily values
                    // come from the old accumulator.
                    DriverAcum newDriverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, cycleReseted.getOnCycleAcum(), firstShift, cycleStartTimestamp,
                            0, 0, 0, 0, 0, firstShift,
                            0, firstShift, 0, firstShift,
                            deferralDay, deferralTimestamp, cycleReseted.getDrvDailyAcum(),
                            cycleReseted.getOnDailyAcum(), 0, 0, 0, 0, 0, off24HTimestamp, cycleStartTimestamp, cycleReseted.getVioDrvDaily(), cycleReseted.getVioOnDaily(), 0,
                            0, 0, 0, 0, preDeferralOffDuty, oldDriverAcum.getPuDailyAcum(), oldDriverAcum.getPu24HTimestamp());
                    int i = 0, startIndex = 0;
                    List<Violation> violations = new ArrayList<>();
                    List<Event> resultEvents = new ArrayList<>();
                    // The history events form the head of resultEvents, so the first replayed
                    // event sees the last history event as its predecessor.
                    resultEvents.addAll(tempEventHistory);
                    Dashboard dashboard = null;
                    Event lastEvent, currentEvent, nextEvent;
                    // The history pass may have set a PS anchor through the shared static field;
                    // the main replay starts without one.
                    lastPSEvent = null;
                    while (i < eventList.size()) {
                        // The replay mutates a clone, leaving eventList's originals untouched so
                        // they can be compared later to decide which events changed.
                        currentEvent = (Event) eventList.get(i).clone();
                        if (resultEvents.size() <= 0) {
                            lastEvent = null;
                        } else {
                            lastEvent = resultEvents.get(resultEvents.size() - 1);
                        }
                        // With no predecessor in the results, the stored event just before this
                        // one is used, or else a synthetic OFF event at timestamp 0.
                        if (lastEvent == null) {
                            lastEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                            if (lastEvent == null) {
                                // With this synthetic predecessor, the first event's duration is
                                // its whole epoch time in hours, so offDutyTime sees a very large
                                // off-duty span.
                                lastEvent = new Event();
                                lastEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                                lastEvent.setHosHeaderId(0);
                                lastEvent.setTimestamp(0);
                            }
                        }
                        // The following original event, or null for the last one.
                        if (i < eventList.size() - 1) {
                            nextEvent = eventList.get(i + 1);
                        } else {
                            nextEvent = null;
                        }
                        // PARA CHECAR LAS VIOLACIONES
                        updateValuesForNewDutyStatusChange(currentEvent, lastEvent, nextEvent, driver, newDriverAcum, resultEvents, violations, eventList);
                        // Stores the predecessor back as the tail, because the replay may have
                        // changed it, for example clearing its reset type.
                        if (resultEvents.size() > 0) {
                            resultEvents.set(resultEvents.size() - 1, lastEvent);
                        }
                        // Additional data is computed after the replay so it reflects the updated
                        // accumulator and both events.
                        currentEvent.setAdditionalData(EventBL.GetAdditionalData(driver, newDriverAcum, currentEvent, lastEvent));
                        resultEvents.add(currentEvent);
                        i += 1;
                    }
                    // Number of history entries at the head of resultEvents.
                    int z = tempEventHistory.size();

                    // Events of the history are always saved; the others only when they changed
                    for (Event resultEvent : resultEvents) {
                        if (startIndex < z ) {
                            EventBL.UpdateEvent(resultEvent);
                            EventBL.AddEventToTransfer(resultEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        } else if (!resultEvent.isEqual(eventList.get(startIndex - z))){
                            EventBL.UpdateEvent(resultEvent);
                            EventBL.AddEventToTransfer(resultEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                        startIndex = startIndex + 1;
                    }
                    // The deferral lookup and the driver update run once the replay has finished
                    // the accumulator.
                    LoadDeferralInformation(newDriverAcum, driver);
                    DriverBL.UpdateDriver(driver);
                    DriverAcumBL.UpdateDriverAcum(newDriverAcum, "EventDynamicManagerCanadaBL 1");
                    // resultEvents holds at least the replayed events here, so the last one
                    // exists.
                    Event lastEvent2 = resultEvents.get(resultEvents.size() - 1);
                    if (lastEvent2 != null) {
                        // The schedule is refreshed from the final status, using whether adverse
                        // conditions are enabled for its rule set.
                        ScheduleBL.UpdateChangeStatusSchedule(lastEvent2, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(lastEvent2.getHosRuleSetId(), lastEvent2.getAdverseConditions()));
                        String newStatus = EventBL.GetNewDutyStatus(lastEvent2);
                        dashboard = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(), newDriverAcum.getOnCycleAcum(), newDriverAcum.getLastBreakTimestamp(), newStatus, lastEvent2.getTimestamp(), lastEvent2.getLocation(), driver);
                    }
                    // A dashboard exists only when a final event was found; otherwise only the
                    // accumulator is queued.
                    if (dashboard != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
                    }
                    // We need to adjust the violations that has day of event
                    EventBL.adjustViolationsInServerFromViolationList(violations, cycleStartTimestamp, driver.getHosDriverId(), driver.getRuleSet());
                } else {
                    // No events after the first shift: only the deferral lookup runs and the old
                    // accumulator is saved and queued unchanged.
                    LoadDeferralInformation(oldDriverAcum, driver);
                    DriverAcumBL.UpdateDriverAcum(oldDriverAcum, "EventDynamicManagerCanadaBL 2");
                    DriverAcumBL.AddDriverAcumToTransfer(oldDriverAcum);
                }
            }
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Fills resultDriverAcum and resultEvents with the state between the cycle start and the first
     * shift, and returns the first shift's timestamp; when it is not later than the cycle start,
     * both are left untouched.
     */
    private static long calculateVariablesBetweenCycleAndShift(Driver driver, long cycleStartTimestamp, DriverAcum resultDriverAcum, List<Event> resultEvents){
        long firstShift = getTimestampOfFirstShiftLaterThanCycleReset(cycleStartTimestamp, driver);
        // Only when the first shift starts after the cycle start; all shift-related timestamps on
        // the accumulator are then moved to it.
        if (firstShift > cycleStartTimestamp) {
            resultDriverAcum.setShiftStartTimestamp(firstShift);
            resultDriverAcum.setSbSplitTimestamp(firstShift);
            resultDriverAcum.setOffSplitTimestamp(firstShift);
            resultDriverAcum.setLastBreakTimestamp(firstShift);
            // Events from the cycle start up to the first shift; they decide between a full replay
            // and the off-duty shortcut below.
            List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, firstShift);
            // Full replay only when some event lies before the first shift. The event before the
            // cycle start is prepended as the anchor; it is kept with its stored values and is
            // not replayed.
            if (eventList != null && eventList.size() > 0 && eventList.get(0).getTimestamp() < firstShift) {
                Event eventBefore = EventBL.GetBefore(driver.getHosDriverId(), cycleStartTimestamp);
                if (eventBefore != null) {
                    // The anchor is inserted at index 0, so the replay starts from the status in
                    // force before the cycle start.
                    eventList.add(0, eventBefore);
                }
                List<Violation> violations = new ArrayList<>();
                for (int i = 0; i < eventList.size(); i += 1) {
                    // Predecessor is the last entry in resultEvents, or null when none; a null
                    // predecessor makes the replay only zero the event's totals.
                    int z = resultEvents.size() > 0 ? resultEvents.size() - 1 : -1;
                    Event currentEvent = z != -1 ? resultEvents.get(z) : null;
                    Event nextEvent = (Event) eventList.get(i).clone();
                    // The anchor keeps its stored totals and is not replayed; it only serves as
                    // the predecessor of the next event.
                    if (i == 0 && eventBefore != null) {
                        resultEvents.add(nextEvent);
                        continue;
                    }
                    Event nextEvent2 = i < eventList.size() - 1 ? eventList.get(i + 1) : null;
                    // Replays the cloned event against its predecessor, accumulating into
                    // resultDriverAcum; violations go into a local list that is then discarded.
                    updateValuesForNewDutyStatusChange(nextEvent, currentEvent, nextEvent2, driver, resultDriverAcum, resultEvents, violations, eventList);
                    if (resultEvents.size() > 0) {
                        // Writes the possibly edited predecessor back into the tail slot before
                        // appending the replayed event.
                        resultEvents.set(resultEvents.size() - 1, currentEvent);
                    }
                    resultEvents.add(nextEvent);
                }
                // The final replayed event is dropped, so the returned history ends one event
                // earlier.
                resultEvents.remove(resultEvents.size() - 1);
            } else if (eventList != null && eventList.size() > 0) {
                double currentOffDuty = 0;
                if (cycleStartTimestamp > 0){
                    // Off time in hours, e.g. a cycle start at T and a first shift at T + 36000
                    // give 10.0 hours; it stays 0 when the cycle start is 0.
                    currentOffDuty = (firstShift - cycleStartTimestamp) / 3600.0;
                }
                try
                {
                    Event last = EventBL.GetBefore(driver.getHosDriverId(), cycleStartTimestamp);
                    if (last == null) {
                        last = new Event();
                        last.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                        last.setHosHeaderId(0);
                        last.setTimestamp(0);
                    }
                    Event next = eventList.get(0);
                    // Passes the trailing run of off-time events plus the first event, its
                    // predecessor, an empty violation list and the computed off hours; any
                    // exception is swallowed.
                    DayEventDynamicManagerCanada.updateOffAndSBVariablesInsideDay(getOffEventsFromEvents(eventList, next), next, last, driver, new ArrayList<>(), resultDriverAcum, currentOffDuty, 0, false, false);
                }
                catch (Exception localException) {}
            }
        }
        return firstShift;
    }

    /**
     * Runs the shift checks before the cycle checks, both writing into violations; it does nothing
     * if any argument except resultEvents is null, and an exception from either check is reported
     * to Crashlytics.
     */
    private static void checkViolations(Event event, Event lastEvent, DriverAcum currentDriverAcum, Driver driver, List<Violation> violations, List<Event> resultEvents){
        if (event != null && lastEvent != null && currentDriverAcum != null && driver != null && violations != null) {
            try {
                checkViolationsShift(event, lastEvent, currentDriverAcum, driver, violations, resultEvents);
                checkViolationsCycle(event, lastEvent, currentDriverAcum, driver, violations);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
            }
        }
    }

    /**
     * Adds the cycle violations: the on-duty cycle limit, and for rule set 6 the 24-hours-off
     * requirement. Each fires once until ResetCycle clears its flag.
     */
    private static void checkViolationsCycle(Event event, Event lastEvent, DriverAcum currentDriverAcum, Driver driver, List<Violation> violations){
        if (event != null && lastEvent != null && currentDriverAcum != null && driver != null && violations != null) {
            try {
                String lastEventStatus = EventBL.GetNewDutyStatus(lastEvent);
                String currentStatus = EventBL.GetNewDutyStatus(event);

                // Refreshes the static limits for this event before comparing.
                UpdateAllowedValues(event, currentDriverAcum, driver);

                // 1. Violation by limit of On-Duty in Cycle
                int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                Violation violation = null;
                long timestampViolated = -1;
                boolean dependsDrivingHours = false;
                // Cycle violations are only reported when driving starts or ends at this event.
                if (currentStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) || lastEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {
                    dependsDrivingHours = true;
                }

                // Skipped when the rule set has no violation code or limit, or the flag shows this
                // cycle already has one.
                if (violationCode > 0 && allowedCycleOnDuty > 0 && currentDriverAcum.getVioOnCycle() == 0 && dependsDrivingHours) {
                    // Driving starts with the limit already reached, so the violation is at this
                    // event's timestamp.
                    if (currentStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && currentDriverAcum.getOnCycleAcum() >= allowedCycleOnDuty) {
                        timestampViolated = event.getTimestamp();
                    } else if (lastEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && currentDriverAcum.getOnCycleAcum() > allowedCycleOnDuty) {
                        // Driving just ended past the limit, so the crossing time is worked back;
                        // with a 70-hour limit, 72.5 hours accumulated and event time T, it is T -
                        // 9000 seconds.
                        timestampViolated = (long) (event.getTimestamp() - ((currentDriverAcum.getOnCycleAcum() - allowedCycleOnDuty) * 3600));
                    }

                    if (timestampViolated != -1) {
                        String violationMessage = MyApplication.GetAppContext().getString(R.string.x_hrs_cycle_onduty_limit, allowedCycleOnDuty);
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), timestampViolated, violationCode, violationMessage);
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsCycle 1 Triggered violation: " + violationMessage + new Gson().toJson(violation));

                        currentDriverAcum.setVioOnCycle(1);
                        violations.add(violation);
                    }
                }

                // 2. Violation by the 24 hours off-duty requirement in cycle 2
                int hoursOnDutyAllowed = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(driver.getRuleSet(), driver.getJurisdictionCode());
                violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                timestampViolated = -1;
                violation = null;

                // Applies only to rule set id 6, once per cycle.
                if (currentDriverAcum.getVio24HCycle2() == 0 && driver.getRuleSet() == 6) {
                    if (currentDriverAcum.getOnCycleAcum() >= hoursOnDutyAllowed && dependsDrivingHours) {
                        // Fires when the latest 24-hour-off timestamp is no more than one day
                        // after the cycle start, and dates the violation at the moment the allowed
                        // on-duty hours were exceeded.
                        if (currentDriverAcum.getOff24HTimestamp() - (60 * 60 * 24) <= currentDriverAcum.getCycleStartTimestamp()) {
                            timestampViolated = (long) (event.getTimestamp() - ((currentDriverAcum.getOnCycleAcum() - hoursOnDutyAllowed) * 3600));

                            String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);
                            violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), timestampViolated, violationCode, violationMessage);
                            ApolloLogger.getInstance().d(TAG, "In checkViolationsCycle 2 Triggered violation: " + violationMessage + new Gson().toJson(violation));

                            currentDriverAcum.setVio24HCycle2(1);
                            violations.add(violation);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsCycle: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }

    /**
     * Adds up to three shift violations: driving limit, on-duty limit and elapsed shift window.
     * Each fires once per shift, guarded by its flag until ResetShift clears it.
     */
    private static void checkViolationsShift(Event event, Event lastEvent, DriverAcum currentDriverAcum, Driver driver, List<Violation> violations, List<Event> resultEvents){
        if (event != null && lastEvent != null && currentDriverAcum != null && driver != null && violations != null) {
            try {
                String lastEventStatus = EventBL.GetNewDutyStatus(lastEvent);
                String currentStatus = EventBL.GetNewDutyStatus(event);

                UpdateAllowedValues(event, currentDriverAcum, driver);

                // 1. Violation by limit of Driving-Shift
                int violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                Violation violation = null;
                long timestampViolated = -1;
                // Both branches need the flag unset, a positive code and a positive limit; a zero
                // limit disables the check.
                if (currentDriverAcum.getVioDrvShift() == 0 && violationCode > 0 && allowedShiftDriving > 0) {
                    if (currentStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && currentDriverAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), event.getTimestamp(), violationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 1 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving) + " :: " + new Gson().toJson(violation));

                        currentDriverAcum.setVioDrvShift(1);
                        violations.add(violation);
                    } else if (lastEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && currentDriverAcum.getDrvShiftAcum() > allowedShiftDriving) {
                        // Works back to when driving crossed the limit; with a 13-hour limit, 14.5
                        // hours driven and event time T, the violation time is T - 5400.
                        timestampViolated = (long) (event.getTimestamp() - ((currentDriverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600));
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), timestampViolated, violationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 2 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving) + " :: " + new Gson().toJson(violation));

                        currentDriverAcum.setVioDrvShift(1);
                        violations.add(violation);
                    }
                }

                // 2. Violation by limit of On-Duty of Shift
                violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                // Same two-branch rule as the driving check, using the on-duty shift total.
                if (currentDriverAcum.getVioOnShift() == 0 && violationCode > 0 && allowedShiftOnDuty > 0) {
                    if (currentStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && currentDriverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), event.getTimestamp(), violationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 3 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty) + " :: " + new Gson().toJson(violation));

                        currentDriverAcum.setVioOnShift(1);
                        violations.add(violation);
                    } else if (lastEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && currentDriverAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                        timestampViolated = (long) (event.getTimestamp() - ((currentDriverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600));
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), timestampViolated, violationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 4 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty) + " :: " + new Gson().toJson(violation));

                        currentDriverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }
                }

                // 3. Violation by limit of elapsed time in the shift
                violationCode = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());

                // Off time since the shift start extends the window; with a shift start S, a
                // 16-hour frame and 2 off hours, the deadline is S + 64800 seconds.
                double offHours = EventBL.GetOffTimeFromStartShift(driver, currentDriverAcum, event, resultEvents);
                timestampViolated = -1;
                if (currentDriverAcum.getVioShift() == 0 && violationCode > 0 && allowedShiftFrame > 0) {
                    // Driving that starts at or after the deadline is a violation at this event's
                    // timestamp.
                    if (currentStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && (currentDriverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offHours) * 3600)) <= event.getTimestamp()) {
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), event.getTimestamp(), violationCode, MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 5 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame) + " :: " + new Gson().toJson(violation));
                        currentDriverAcum.setVioShift(1);
                        violations.add(violation);
                    } else if (lastEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && (currentDriverAcum.getShiftStartTimestamp() + (((allowedShiftFrame + offHours) * 3600))) < event.getTimestamp()) {
                        // When driving ended after the deadline, the violation is dated at the
                        // deadline itself.
                        timestampViolated = (long) (currentDriverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offHours) * 3600));
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), timestampViolated, violationCode, MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 6 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame) + " :: " + new Gson().toJson(violation));
                        currentDriverAcum.setVioShift(1);
                        violations.add(violation);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }

    /**
     * Credits the time since the previous driving event, less any exemption, to both on-duty and
     * driving, on the event and on the shift totals, then lets the day manager update daily
     * values.
     */
    private static void drivingDutyTime(Event event, Event lastEvent, Driver driver, DriverAcum currentDriverAcum, List<Event> resultEvents, List<Event> oldEventList, List<Violation> violations, double durationTime){
        try {
            double amountExcemption = EventBL.GetAmountExemption(lastEvent, event, driver);
            // The absolute value keeps the credit non-negative; 3.0 hours with a 0.5-hour
            // exemption adds 2.5 hours to each total.
            double amountValue = Math.abs(durationTime - amountExcemption);
            event.setOnDuty(amountValue);
            event.setOnAcum(lastEvent.getOnAcum() + amountValue);
            currentDriverAcum.setOnShiftAcum(currentDriverAcum.getOnShiftAcum() + amountValue);
            event.setDriving(amountValue);
            event.setdAcum(lastEvent.getdAcum() + amountValue);
            currentDriverAcum.setDrvShiftAcum(currentDriverAcum.getDrvShiftAcum() + amountValue);

            // The day manager receives the shared PS anchor and adverse latch, with the
            // PS-as-off-time flag set to false.
            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(event, lastEvent, driver, currentDriverAcum, resultEvents, oldEventList, violations, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ignored) {}
    }

    /**
     * Trial replay into a throwaway accumulator to find where the shift after the cycle start
     * begins. It returns the timestamp of the last event in the first run of consecutive
     * reset-marked events at or after the cycle start, once a non-reset event follows.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> eventList, long cycleStartTimestamp){
        long firstShift = 0;
        if (eventList != null) {
            Event next, last;
            List<Violation> violations = new ArrayList<>();
            List<Event> oldEventList = new ArrayList<>();
            DriverAcum tempDriverAcum = new DriverAcum();
            for (int i = 0; i < eventList.size(); i = i + 1) {
                // The predecessor is the previous list entry, already replayed in an earlier
                // iteration, or a synthetic OFF event at 0 for the first entry.
                if (i > 0) {
                    last = eventList.get(i - 1);
                } else {
                    last = null;
                }

                if (last == null) {
                    last = new Event();
                    last.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                    last.setHosHeaderId(0);
                    last.setTimestamp(0);
                }

                next = eventList.get(i);
                // Replays the stored event object itself, not a clone, with an empty result list,
                // so its reset type reflects this trial run.
                updateValuesForNewDutyStatusChange(next, last, null, driver, tempDriverAcum, oldEventList, violations, eventList);

                // Extends the current run of reset events; the first non-reset event after a run
                // ends the search.
                if (eventList.get(i).getResetType() > 0 && eventList.get(i).getTimestamp() >= cycleStartTimestamp) {
                    firstShift = eventList.get(i).getTimestamp();
                } else {
                    if (firstShift != 0) {
                        return firstShift;
                    }
                }
            }
        }
        // Falls back to the cycle start when no run is followed by a non-reset event, including an
        // empty or null list.
        return cycleStartTimestamp;
    }

    /**
     * Searches from the end for an event with exactly this timestamp, returning the latest match
     * or null.
     */
    private static Event getEvent(long timestamp, List<Event> events){
        try {
            for (int i = events.size() - 1; i >= 0; i = i - 1) {
                Event event = events.get(i);
                if (event.getTimestamp() == timestamp) {
                    return event;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    /**
     * Collects the trailing run of events whose off accumulation is positive, in chronological
     * order, then appends the given event if its own off total is positive. With off totals [0, 3,
     * 5] and an event at 7, the result is the last two plus the event; any exception yields an
     * empty list.
     */
    @NonNull
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> eventList, Event event){
        try
        {
            ArrayList<Event> offEventList = new ArrayList<>();
            // Stops at the first event from the end whose off total is zero or less.
            for (int i = eventList.size() - 1; (i >= 0) && (eventList.get(i).getOffAcum() > 0.0D); i = i - 1) {
                offEventList.add(eventList.get(i));
            }
            Collections.reverse(offEventList);
            if (event.getOffAcum() > 0.0D) {
                offEventList.add(event);
            }
            return offEventList;
        }
        catch (Exception localException) {}
        return new ArrayList<>();
    }

    /**
     * Finds the first shift after the cycle start by replaying all events from the cycle start,
     * preceded by the latest earlier event not marked as an automatic driving error.
     */
    public static long getTimestampOfFirstShiftLaterThanCycleReset(long cycleStartTimestamp, Driver driver){
        List<Event> realEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, 0);
        // Earlier events are reversed so the loop below meets the most recent one first.
        List<Event> eventsBeforeSelectedDay = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0, cycleStartTimestamp - 1);
        Collections.reverse(eventsBeforeSelectedDay);
        Event event = null;
        // Take the latest valid event before the cycle start
        for (Event eventAux : eventsBeforeSelectedDay) {
            if(!EventBL.isAutomaticDrivingEventMarkedAsError(eventAux)) {
                event = eventAux;
                break;
            }
        }
        if (event != null) {
            // The chosen earlier event becomes the predecessor of the first event in the trial
            // replay.
            realEvents.add(0, event);
        }
        // The trial replay can set the adverse-conditions latch, so its value is saved here and
        // restored afterwards.
        boolean adverseConditionsStarted = isAdverseConditionsStarted;
        long firstShift = findFirstShiftLaterThanCycleReset(driver, realEvents, cycleStartTimestamp);
        isAdverseConditionsStarted = adverseConditionsStarted;
        return firstShift;
    }

    /**
     * Looks ahead from the given event's position in eventList: 1 when a driving status comes
     * first, 2 when an off-time status lasting at least 8 hours comes first, 3 when neither is
     * found, the event is null or missing, or an exception occurs.
     */
    private static int isPSConsideredOffTime(Event ps, List<Event> eventList){
        if (ps != null) {
            try {
                int seqId = EventBL.ExistEventBySequenceId(ps, eventList);
                if (seqId != -1) {
                    for (int i = seqId; i < eventList.size(); i = i + 1) {
                        Event currentEvent = eventList.get(i);
                        // Driving found before any qualifying off time means the PS time is not
                        // off time.
                        if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(EventBL.GetNewDutyStatus(currentEvent))) {
                            return 1;
                        }
                        if (i < eventList.size() - 1) {
                            // Length of this status in hours from the gap to the next event; 30000
                            // seconds is about 8.33 hours, enough for result 2.
                            double offDuty = (eventList.get(i + 1).getTimestamp() - currentEvent.getTimestamp()) / 3600.0;
                            if (EventBL.newStatusIsOffTime(currentEvent) && offDuty >= 8)  {
                                return 2;
                            }
                        }
                    }
                }
            } catch (Exception ex) {}
        }
        return 3;
    }

    /**
     * True only when the day start lies strictly inside the range; equal endpoints return false.
     */
    private static boolean isStartDayInsideStatus(long dayStart, long rangeStart, long rangeEnd){
        return rangeStart < dayStart && dayStart < rangeEnd;
    }

    /**
     * Credits the time since the previous off-time event as off duty and carries the on-duty and
     * driving totals over unchanged, then applies resets in order: shift at 8 hours, 24-hour-off
     * mark at 24, and cycle at the rule set's reset hours.
     */
    private static void offDutyTime(Event event, Event lastEvent, double durationTime, Driver driver, DriverAcum currentDriverAcum, List<Event> resultEvents, List<Event> oldEventList, List<Violation> violations, boolean lastPsConsideredOffTime){
        try
        {
            event.setOffDuty(durationTime);
            event.setOffAcum(lastEvent.getOffAcum() + durationTime);
            event.setOnAcum(lastEvent.getOnAcum());
            event.setdAcum(lastEvent.getdAcum());
            // A shift reset runs before the cycle check so that a cycle reset, when it follows,
            // overwrites the shift mark.
            if (event.getOffAcum() >= 8.0D) {
                ResetShift(currentDriverAcum, event, lastEvent);
            }
            if (event.getOffAcum() >= 24.0D) {
                currentDriverAcum.setOff24HTimestamp(event.getTimestamp());
            }
            // The cycle reset threshold comes from the rule set and may depend on the
            // accumulator's state.
            if (event.getOffAcum() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), currentDriverAcum)) {
                ResetCycle(driver, currentDriverAcum, event, lastEvent);
            }
            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(event, lastEvent, driver, currentDriverAcum, resultEvents, oldEventList, violations, lastPSEvent, isAdverseConditionsStarted, lastPsConsideredOffTime);
        }
        catch (Exception localException) {}
    }

    /**
     * Credits on-duty time less any exemption to the event and shift on-duty totals, carrying the
     * driving total unchanged, then updates daily values.
     */
    private static void onDutyTime(Event event, Event lastEvent, Driver driver, DriverAcum currentDriverAcum, List<Event> resultEvents, List<Event> oldEventList, List<Violation> violations, double durationTime){
        try {
            double amountExcemption = EventBL.GetAmountExemption(lastEvent, event, driver);
            double amountValue = Math.abs(durationTime - amountExcemption);
            event.setOnDuty(amountValue);
            event.setOnAcum(lastEvent.getOnAcum() + amountValue);
            // Non-driving on-duty status leaves the running driving total as it was.
            event.setdAcum(lastEvent.getdAcum());
            currentDriverAcum.setOnShiftAcum(currentDriverAcum.getOnShiftAcum() + amountValue);

            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(event, lastEvent, driver, currentDriverAcum, resultEvents, oldEventList, violations, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ignored) {}
    }

    /**
     * Handles sleeper berth time: off time as in offDutyTime, plus sleeper split pairing that can
     * reset the shift before 8 continuous off hours.
     */
    private static void sbDutyTime(Event event, Event lastEvent, double durationTime, Driver driver, DriverAcum currentDriverAcum, List<Violation> violations, List<Event> resultEvents, List<Event> oldEventList){
        try {
            boolean isTeamDriver = IsTeamDriver(event);
            event.setOffDuty(durationTime);
            event.setOffAcum(lastEvent.getOffAcum() + durationTime);
            event.setOnAcum(lastEvent.getOnAcum());
            event.setdAcum(lastEvent.getdAcum());
            if (event.getOffAcum() >= 8) {
                ResetShift(currentDriverAcum, event, lastEvent);
            } else if ((event.getDurationTime() >= 4 && isTeamDriver) || (event.getDurationTime() >= 2 && !isTeamDriver)) {
                if ((event.getDurationTime() >= 4 && isTeamDriver) || ((event.getDurationTime() >= 2) && !isTeamDriver)) {
                    // Paired periods must total 8 hours, or 10 for a solo driver in the southern
                    // Canada jurisdiction; e.g. a stored 3-hour split plus 7 hours reaches 10 and
                    // resets the shift.
                    long reset = 8;
                    if (event.getDurationTime() >= 2 && !isTeamDriver
                            && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()){
                        reset = 10;
                    }
                    // Relies on the event duration set by updateValuesForNewDutyStatusChange
                    // before the switch.
                    if (currentDriverAcum.getSbSplitDuration() + event.getDurationTime() >= reset) {
                        ResetShift(currentDriverAcum, event, lastEvent);
                    } else {
                        // Not enough yet: this period replaces the stored split so it can pair
                        // with the next one.
                        currentDriverAcum.setSbSplitDuration(event.getDurationTime());
                        currentDriverAcum.setSbSplitTimestamp(event.getTimestamp());
                    }
                } else {
                    currentDriverAcum.setSbSplitDuration(0);
                    currentDriverAcum.setSbSplitTimestamp(0);
                }
            } else {
                currentDriverAcum.setSbSplitDuration(0);
                currentDriverAcum.setSbSplitTimestamp(0);
            }
            // The 24-hour and cycle checks run even after a shift reset, as in offDutyTime.
            if (event.getOffAcum() >= 24) {
                currentDriverAcum.setOff24HTimestamp(event.getTimestamp());
            }
            if (event.getOffAcum() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), currentDriverAcum)) {
                ResetCycle(driver, currentDriverAcum, event, lastEvent);
            }
            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(event, lastEvent, driver, currentDriverAcum, resultEvents, oldEventList, violations, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ignored) {}
    }

    /**
     * True when the status changes from a working status into an off-time status. OFF, PU and SB
     * count as off time, and so does a previous PS when the new event recorded off-duty time.
     */
    private static boolean shouldCheckDayStatus(Event newSelectedDayEvent, String previousStatus, String newStatus){
        boolean previousDayIsOffTime = previousStatus.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
                previousStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) ||
                previousStatus.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());
        if (!previousDayIsOffTime && newSelectedDayEvent != null && previousStatus.equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName()) && newSelectedDayEvent.getOffDuty() > 0){
            previousDayIsOffTime = true;
        }
        boolean currentDayIsOffTime = newStatus.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
                newStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) ||
                newStatus.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());

        return !previousDayIsOffTime && currentDayIsOffTime;
    }

    /**
     * Once a driving event with adverse conditions enabled for its rule set is seen, the latch and
     * the driver's flag are set, and every later replayed event gets adverse conditions enabled
     * for the driver's rule set.
     */
    private static void updateAdverseConditions(Event event, Driver driver) {
        try {
            if (!isAdverseConditionsStarted
                    && EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(
                            event.getHosRuleSetId(),
                            event.getAdverseConditions())
                    && EventBL.GetNewDutyStatus(event).equals(EventTypeInfo.DUTY_STATUS_D.getShortName())){

                isAdverseConditionsStarted = true;
                driver.setAdverseConditions(1);
            }

            // Runs for the triggering event too, so it and all later events carry the flag until
            // the latch is reset.
            if (isAdverseConditionsStarted){
                event.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), event.getAdverseConditions()));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Scans all stored events, excluding automatic driving events marked as errors, and moves the
     * accumulator's 24-hour-off timestamp to the last event that closes a qualifying 24-hour off
     * period; errors go to Crashlytics only.
     */
    private static void updateCurrentDriverAcumForCanada(DriverAcum currentDriverAcum, Driver driver) {
        try {
            List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0, 0);
            // Error-marked automatic driving events are removed first so they neither count as
            // predecessors nor break off periods.
            eventList = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(eventList);
            for (int i = 0; i < eventList.size(); i++){
                Event currentEvent = eventList.get(i);
                int z = i - 1;

                // Proceed to check if we should update the off24hTimestamp just when the event has a valid off24h or off24rust time
                if (currentEvent.getOffAcum() >= 24 || currentEvent.getOffAcumUSA() >= 24){
                    // If the previous event is not the first one of the list, then we' ll check if the off24h rule has been met
                    // by checking the time between the current and the previous one
                    // otherwise we know that the event that we have as "currentEvent" is starting the off24h rule
                    if (z > 0){
                        Event previousEvent = eventList.get(z);
                        if (EventBL.newStatusIsOffTime(previousEvent)){
                            // Gap to the previous off-time event in hours; a previous OFF at T and
                            // this event at T + 90000 give 25 hours, which qualifies.
                            double durationOfEventInHours = (currentEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;
                            // Update the current off24h timestamp when is higher than 24 hours
                            if (durationOfEventInHours >= 24){
                                currentDriverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                            }
                        }
                    }else{
                        // Covers the first two events of the list, whose timestamp is taken
                        // without checking the gap.
                        currentDriverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                    }

                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateCurrentDriverAcumForCanada: ", ex.getMessage());
        }
    }

    // This is the main entry when an event is added, updated or deleted.
    public static void updateValuesForNewDutyStatusChange(Event newSelectedEvent, Event previousEventBeforeSelectedOne, Event nextEventToNewSelectedOne, Driver currentSelectedDriver, DriverAcum currentDriverAcum, List<Event> resultEvents, List<Violation> violations, List<Event> eventList){
        // Every accumulated field is zeroed first, so replaying an event never keeps totals from
        // an earlier run; with a null predecessor nothing else happens.
        newSelectedEvent.setResetType(0); // 0 = no reset, 1 = shift, 2 = cycle

        newSelectedEvent.setOnAcum(0);
        newSelectedEvent.setdAcum(0);
        newSelectedEvent.setOffAcum(0);
        newSelectedEvent.setOnDuty(0);
        newSelectedEvent.setOnDuty24H(0);
        newSelectedEvent.setOffDuty(0);
        newSelectedEvent.setOffDuty24H(0);
        newSelectedEvent.setDriving(0);
        newSelectedEvent.setDriving24H(0);

        // The predecessor's status decides which kind of time the gap between the two events
        // counts as.
        if (previousEventBeforeSelectedOne != null) {
            try {
                String previousStatus = EventBL.GetNewDutyStatus(previousEventBeforeSelectedOne);
                String newStatus = EventBL.GetNewDutyStatus(newSelectedEvent);

                // The deferral lookup runs before the day start is recomputed for this event.
                LoadDeferralInformation(currentDriverAcum, currentSelectedDriver);

                // The day start advances as needed for this event's timestamp, based on the
                // current one.
                currentDriverAcum.setDayStartTimestamp(EventBL.GetDayStartTime(currentDriverAcum.getDayStartTimestamp(), newSelectedEvent.getTimestamp()));

                // Duration in hours from the predecessor, e.g. 5400 seconds is 1.5 hours; it is
                // stored on the event for the SB, OFF, PU and PS handlers.
                double durationTime = (newSelectedEvent.getTimestamp() - previousEventBeforeSelectedOne.getTimestamp()) / 3600.0;
                newSelectedEvent.setDurationTime(durationTime);

                // Accumulate the time spent in the previous status
                switch (previousStatus) {
                    // Driving clears any pending PS anchor before its time is credited.
                    case "D":
                        ResetPS();

                        // The time is skipped only when the predecessor is an automatic driving
                        // event and its client data 1 is 1; then the event keeps its zeroed
                        // totals.
                        if(!EventBL.isEventDrivingAutomatic(previousEventBeforeSelectedOne) || previousEventBeforeSelectedOne.getClientData1() != 1) {
                            drivingDutyTime(newSelectedEvent, previousEventBeforeSelectedOne, currentSelectedDriver, currentDriverAcum, resultEvents, eventList, violations, durationTime);
                        }

                        break;
                    // YM time counts as on duty, not driving.
                    case "YM":
                        onDutyTime(newSelectedEvent, previousEventBeforeSelectedOne, currentSelectedDriver, currentDriverAcum, resultEvents, eventList, violations, durationTime);
                        break;
                    // PU time counts as off duty, without PS treatment.
                    case "PU":
                        offDutyTime(newSelectedEvent, previousEventBeforeSelectedOne, newSelectedEvent.getDurationTime(), currentSelectedDriver, currentDriverAcum, resultEvents, eventList, violations, false);
                        break;
                    case "SB":
                        sbDutyTime(newSelectedEvent, previousEventBeforeSelectedOne, newSelectedEvent.getDurationTime(), currentSelectedDriver, currentDriverAcum, violations, resultEvents, eventList);
                        break;
                    case "OFF":
                        offDutyTime(newSelectedEvent, previousEventBeforeSelectedOne, newSelectedEvent.getDurationTime(), currentSelectedDriver, currentDriverAcum, resultEvents, eventList, violations, false);
                        break;
                    case "ON":
                        onDutyTime(newSelectedEvent, previousEventBeforeSelectedOne, currentSelectedDriver, currentDriverAcum, resultEvents, eventList, violations, durationTime);
                        break;
                    // Whether PS time counts as off duty depends on what follows the new event in
                    // eventList, as decided by isPSConsideredOffTime.
                    case "PS":{
                        int resultPS = isPSConsideredOffTime(newSelectedEvent, eventList);

                        // Followed by at least 8 hours off before any driving, the PS time is
                        // credited as off duty with the PS flag set for the day manager.
                        if (resultPS == 2){
                            offDutyTime(newSelectedEvent, previousEventBeforeSelectedOne, newSelectedEvent.getDurationTime(), currentSelectedDriver, currentDriverAcum, resultEvents, eventList, violations, true);
                        } else {
                            if (resultPS == 1){ // As derived, is in driving status, and previous to that one, is another status equivalent to off-duty time
                                ResetPS();
                            } else if (resultPS == 3 && lastPSEvent == null){ // If the case is the next event to PS is in Off-Duty and the 8 hours condition is not met
                                // Only the first PS without enough later off time is remembered;
                                // later ones keep that anchor until it is cleared.
                                lastPSEvent = previousEventBeforeSelectedOne;
                            }
                            // In cases 1 and 3 the PS time is credited as on duty.
                            onDutyTime(newSelectedEvent, previousEventBeforeSelectedOne, currentSelectedDriver, currentDriverAcum, resultEvents, eventList, violations, durationTime);
                        }
                        break;
                    }
                }

                if(currentDriverAcum.getDeferralDay() == 1 && !(currentDriverAcum.getOff8HDailyAcum() >= 8 && currentDriverAcum.getOffDailyAcum() >= 2)){
                    currentDriverAcum.getSbDailyAcum();
                }

                // Adverse conditions are updated before checking, so a driving event with adverse
                // conditions already carries the flag when limits are derived.
                updateAdverseConditions(newSelectedEvent, currentSelectedDriver);

                // Violations are only checked when driving starts or ends at this event.
                if (newStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) || previousStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {
                    checkViolations(newSelectedEvent, previousEventBeforeSelectedOne, currentDriverAcum, currentSelectedDriver, violations, resultEvents);
                }

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }

}
