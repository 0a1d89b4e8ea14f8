/*
 * Recalculates a driver's hours-of-service totals and violations under the Alberta rule set each
 * time a duty status changes. UpdateValuesForDutyStatusChange finds the cycle start, uses
 * calculateVariablesBetweenCycleAndShift to replay the events between the cycle start and the
 * first shift start into a proposed accumulator, and then replays each event from the shift start
 * onward against its recalculated predecessor through updateValuesForNewDutyStatusChange. That
 * method zeroes the event's transient totals and credits the elapsed hours by the predecessor's
 * status to the driving, on-duty, off-duty or sleeper handler, which may start a new shift, and
 * then checks shift violations. Static fields carry state across one replay: the pending PS
 * predecessor, the allowed limits loaded before each check, and whether adverse conditions have
 * started. The changed events, the accumulator, a dashboard and the violation list are then stored
 * and queued for transfer.
 */
package bussinessLogic.rulesets.alberta;

import androidx.annotation.NonNull;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class EventDynamicManagerAlbertaBL {

    /**
     * Prefix for the crash reports and log lines written by this class.
     */
    private static final String TAG = "EventDynamicManagerAlbertaBL";
    /**
     * Predecessor saved when a PS status can't yet be classed as on- or off-duty; it is cleared by
     * ResetPS, by every shift reset and at the start of each replay.
     */
    private static Event lastPSEvent = null;
    /**
     * Limits in hours, overwritten by UpdateAllowedValues before each shift check; a value of zero
     * makes the matching check skip.
     */
    private static int allowedShiftDriving = 0;
    private static int allowedShiftOnDuty = 0;
    private static int allowedShiftFrame = 0;
    private static int allowedCycleOnDuty = 0;
    /**
     * Once true, every event processed later in the same replay gets adverse conditions enabled;
     * it is cleared at the start of UpdateValuesForDutyStatusChange.
     */
    private static boolean isAdverseConditionsStarted = false;

    //Aux methods
    private static boolean IsTeamDriver(Event evt) {
        try {
            // A driver counts as a team driver only when a co-driver id is set and differs from
            // the driver's own id; a co-driver id of 0 means single.
            return evt.getHosCoDriverId() > 0 && evt.getHosDriverId() != evt.getHosCoDriverId();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        // Any exception falls through to single-driver handling.
        return false;
    }

    private static void LoadDeferralInformation(DriverAcum shiftAcum, Driver drv) {
        try {
            // The next shift start bounds the window in which a deferral event is looked up.
            long nextShiftTimestamp = EventBL.FindNextShift(drv, shiftAcum.getShiftStartTimestamp());
            // Codes are built as a quoted, comma-separated list of NONE, DAY_1 and DAY_2 for the
            // lookup.
            String eventCodes = "'" + EventCodeDeferral.NONE.getCode() + "'";
            eventCodes += ",'" + EventCodeDeferral.DAY_1.getCode() + "'";
            eventCodes += ",'" + EventCodeDeferral.DAY_2.getCode() + "'";
            List<Integer> logEventTypeIds = new ArrayList<>();
            // Only events of the deferral type are searched.
            logEventTypeIds.add(Integer.valueOf(EventType.DEFERRAL.getCode()));
            Event evtDeferral = EventBL.existDeferralEventByCodeAndRuleSet(drv.getHosDriverId(), shiftAcum.getShiftStartTimestamp(), nextShiftTimestamp, eventCodes, logEventTypeIds);
            if (evtDeferral != null) {
                int eventCode = evtDeferral.getEventCode();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the pending PS predecessor so the next PS status is classified afresh.
     */
    private static void ResetPS() {
        if (lastPSEvent != null) {
            lastPSEvent = null;
        }
    }

    /**
     * Starts a new shift at evt. It zeroes the shift driving and on-duty totals, the violation
     * flags and the split-sleeper tracking, so later events accumulate from zero and each shift
     * violation can be raised again in the new shift.
     */
    private static void ResetShift(DriverAcum shiftAcum, Event evt, Event evtBf) {
        shiftAcum.setDrvShiftAcum(0);
        shiftAcum.setOnShiftAcum(0);
        shiftAcum.setShiftStartTimestamp(evt.getTimestamp());
        shiftAcum.setVioDrvShift(0);
        shiftAcum.setVioOnShift(0);
        shiftAcum.setVioShift(0);
        shiftAcum.setVioBreak(0);
        shiftAcum.setSbSplitDuration(0);
        shiftAcum.setSbSplitTimestamp(0);
        // evt opens the shift, so its running on-duty and driving totals restart at zero too.
        evt.setOnAcum(0);
        evt.setdAcum(0);
        // Only the later event of a pair keeps the reset mark. For example, two OFF events in a
        // row whose off totals both pass 8 hours each reset the shift, and the mark moves forward
        // to the second.
        if (evtBf.getResetType() == 1) {
            evtBf.setResetType(0);
        }
        evt.setResetType(1);
        // A PS status pending from the old shift is not carried into the new one.
        ResetPS();
    }
    
    /**
     * Loads the limits for the driver's rule set and jurisdiction; the shift driving and on-duty
     * limits depend on the event's adverse conditions, and the on-duty limit also depends on the
     * event's short-haul flag.
     */
    private static void UpdateAllowedValues(Event evt, DriverAcum driverAcum, Driver drv) {
        try {
            // Adverse conditions count only when the rule set allows them for the flags set on
            // this event.
            boolean adverseConditionsEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(drv.getRuleSet(), evt.getAdverseConditions());
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(drv.getRuleSet(), drv.getJurisdictionCode(), adverseConditionsEnabled);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(drv.getRuleSet(), drv.getJurisdictionCode(), adverseConditionsEnabled, evt.getIsShortHaulEnabled());
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(drv.getRuleSet(), drv.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(drv.getRuleSet(), drv.getJurisdictionCode());
        } catch (Exception ex) {
            // On failure the static limits keep the values from the previous call.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
    //End aux methods

    //Main methods
    public static void UpdateValuesForDutyStatusChange(Driver drv, long timestamp) {
        try {
            // Cleared so that adverse conditions from an earlier replay don't apply to the first
            // events of this one.
            isAdverseConditionsStarted = false;

            // Nothing is recalculated when the driver has no stored accumulator.
            DriverAcum currentDriverAcum = DriverAcumBL.GetDriverAcum(drv.getHosDriverId());
            if (currentDriverAcum != null) {
                // Refreshes the stored last 24-hour off timestamp from the full event history
                // before it is copied into the proposed accumulator.
                updateCurrentDriverAcumForCanada(currentDriverAcum, drv);
                //-----------------------------------------------------------------
                // Check to create a new accumulated
                //-----------------------------------------------------------------
                long newCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(drv, timestamp);
                //Create new driver acum for cycle changes
                DriverAcum proposedDriverAcumShift = new DriverAcum(drv.getHosDriverId(), 0, 0, 0, newCycleTimestamp, newCycleTimestamp, 0, 0,
                        0, 0, 0, newCycleTimestamp, 0, newCycleTimestamp, 0, newCycleTimestamp, currentDriverAcum.getDeferralDay(),
                        newCycleTimestamp, 0, 0, 0, 0, 0, 0, 0, newCycleTimestamp, newCycleTimestamp, 0, 0, 0, 0, 0, 0, 0, currentDriverAcum.getOffDutyTimeDeferred(), 0, 0);

                // Receives the recalculated events from the cycle start up to the shift start.
                List<Event> copiedEvents = new ArrayList<Event>();
                // Returns the first shift start after the cycle start, or the cycle timestamp
                // itself when none is found.
                long newShiftTimestamp = calculateVariablesBetweenCycleAndShift(drv, newCycleTimestamp, proposedDriverAcumShift, copiedEvents, timestamp);

                //Get events for shift
                List<Event> eventsForShift = EventBL.GetEventsByTimestamps(drv.getHosDriverId(), newShiftTimestamp, 0);
                // The same filter is applied to the pre-shift events, so both replays see the same
                // events.
                EventBL.RemoveDrivingAutomaticsDisableEvents(eventsForShift);
                //Update values
                int currentDefDay = currentDriverAcum.getDeferralDay();
                long currentDefTimestamp = currentDriverAcum.getDeferralTimestamp();
                int currentDefTime = currentDriverAcum.getOffDutyTimeDeferred();

                // With no events from the shift start, nothing is stored or transferred.
                if (eventsForShift != null && eventsForShift.size() > 0) {
                    // Shift totals start at zero at the shift start; the cycle on-duty total and
                    // the daily totals carry over from the pre-shift replay, and the 24-hour off
                    // timestamp and personal-use values come from the stored accumulator.
                    DriverAcum proposedDriverAcum = new DriverAcum(drv.getHosDriverId(), 0, 0, proposedDriverAcumShift.getOnCycleAcum(), newShiftTimestamp, newCycleTimestamp, 0, 0,
                            0, 0, 0, newShiftTimestamp, 0, newShiftTimestamp, 0, newShiftTimestamp, currentDefDay, currentDefTimestamp,
                            proposedDriverAcumShift.getDrvDailyAcum(), proposedDriverAcumShift.getOnDailyAcum(), proposedDriverAcumShift.getOffDailyAcum(),
                            proposedDriverAcumShift.getSbDailyAcum(), proposedDriverAcumShift.getSb10HDaily(), proposedDriverAcumShift.getOff8HDailyAcum(), proposedDriverAcumShift.getOff10HDaily(), currentDriverAcum.getOff24HTimestamp(),
                            newCycleTimestamp, proposedDriverAcumShift.getVioDrvDaily(), proposedDriverAcumShift.getVioOnDaily(), 0, 0, 0, proposedDriverAcumShift.getSb8HDaily(), proposedDriverAcumShift.getOff2HDailyAcum(), currentDefTime, currentDriverAcum.getPuDailyAcum(), currentDriverAcum.getPu24HTimestamp());

                    // Collects violations found from the shift start only.
                    List<Violation> newViolations = new ArrayList<Violation>();
                    // Seeded with the pre-shift events, so the first shift event's predecessor is
                    // the last recalculated event before the shift.
                    ArrayList<Event> finalEvents = new ArrayList<>(copiedEvents);

                    // j walks finalEvents; lastIdx is where the shift events start, so entry j
                    // maps back to eventsForShift at j - lastIdx.
                    int j = 0;
                    int lastIdx = copiedEvents.size();
                    Event lastEvt = null;
                    // A PS status pending from a previous replay must not affect this one.
                    lastPSEvent = null;
                    for (int i = 0; i < eventsForShift.size(); i++) {
                        Event iterationEvent = eventsForShift.get(i);
                        // The clone is changed, so the stored list stays as it was for the
                        // comparison in the write loop.
                        Event evtClone = (Event) iterationEvent.clone();
                        // The predecessor is the last recalculated event. It comes from the
                        // database only when no recalculated event exists yet.
                        Event lastEventInFinalEventList = finalEvents.size() == 0 ? null : finalEvents.get(finalEvents.size() - 1);
                        Event eventBf = lastEventInFinalEventList;
                        if (eventBf == null) {
                            eventBf = EventBL.GetBefore(drv.getHosDriverId(), evtClone.getTimestamp());
                            if (eventBf == null) {
                                // With no earlier event at all, a synthetic OFF at timestamp 0
                                // gives the first event an off total far above 8 hours, so it
                                // starts a new shift whatever the deferral day.
                                eventBf = new Event();
                                eventBf.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                                eventBf.setHosHeaderId(0);
                                eventBf.setTimestamp(0);
                            }
                        }

                        // The next stored event, or null for the last one.
                        lastEvt = (i < eventsForShift.size() - 1) ? eventsForShift.get(i + 1) : null;
                        // The handlers may change eventBf as well, such as clearing its reset type
                        // in ResetShift.
                        updateValuesForNewDutyStatusChange(evtClone, eventBf, lastEvt, drv,
                                proposedDriverAcum, finalEvents, newViolations, eventsForShift);

                        if (finalEvents.size() > 0) { // replace the previous event with its updated copy
                            finalEvents.set(finalEvents.size() - 1, eventBf);
                        }

                        // Additional data is built from the accumulator state right after this
                        // event has been applied.
                        evtClone.setAdditionalData(EventBL.GetAdditionalData(drv, proposedDriverAcum, evtClone, eventBf));
                        finalEvents.add(evtClone);
                    }

                    for (Event finalEvent : finalEvents) { // store events that were recalculated before the shift or that changed compared to the database
                        // Pre-shift events are always written and queued, since they were
                        // recalculated from the cycle start.
                        if (j < lastIdx) {
                            EventBL.UpdateEvent(finalEvent);
                            EventBL.AddEventToTransfer(finalEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        } else {
                            // finalEvents gets exactly one entry per shift event, so the
                            // positional mapping back to the stored event holds.
                            Event dbEvent = eventsForShift.get(j - lastIdx);
                            // An unchanged event is neither rewritten nor queued for transfer.
                            if (!finalEvent.isEqual(dbEvent)) { // if the event is not the same in database.
                                EventBL.UpdateEvent(finalEvent);
                                EventBL.AddEventToTransfer(finalEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                            }
                        }
                        j++;
                    }

                    LoadDeferralInformation(proposedDriverAcum, drv);
                    // The driver is saved because updateAdverseConditions may have switched its
                    // adverse flag on.
                    DriverBL.UpdateDriver(drv);
                    DriverAcumBL.UpdateDriverAcum(proposedDriverAcum, TAG + " 1");
                    Dashboard dashboard = null;
                    // The shift loop added at least one event, so this list is not empty.
                    Event lastEventInList = finalEvents.get(finalEvents.size() - 1);
                    if (lastEventInList != null) {
                        boolean isAdverseConditionEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(drv.getRuleSet(), lastEventInList.getAdverseConditions());
                        // The schedule follows the last status, with adverse conditions judged by
                        // the driver's rule set.
                        ScheduleBL.UpdateChangeStatusSchedule(lastEventInList, drv, isAdverseConditionEnabled);
                        String dutyStatus = EventBL.GetNewDutyStatus(lastEventInList);
                        // The dashboard shows the shift and cycle totals, last break and status as
                        // of the last event.
                        dashboard = new Dashboard(proposedDriverAcum.getHosDriverId(), proposedDriverAcum.getOnShiftAcum(), proposedDriverAcum.getDrvShiftAcum(), proposedDriverAcum.getOnCycleAcum(),
                                proposedDriverAcum.getLastBreakTimestamp(), dutyStatus, lastEventInList.getTimestamp(), lastEventInList.getLocation(), drv);
                    }
                    if (dashboard != null) {
                        // The accumulator goes to the server with the dashboard when one was
                        // built, otherwise on its own.
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(proposedDriverAcum, dashboard); // update server.
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(proposedDriverAcum);
                    }

                    // The violations found from the shift start are reconciled with the server for
                    // the period from the cycle timestamp.
                    EventBL.adjustViolationsInServerFromViolationList(newViolations, newCycleTimestamp, drv.getHosDriverId(), drv.getRuleSet());
                }
            }
        } catch (Exception e) {
            // Errors are reported and logged; anything already written before the failure stays
            // written.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private static long calculateVariablesBetweenCycleAndShift(Driver drv, long timestampCycle, DriverAcum proposedDriverAcumShift,
                                                               List<Event> copiedEvents, long newTimestamp) {
        // Get the timestamp of first shift later Than cycle reset
        long shiftTimestamp = getTimestampOfFirstShiftLaterThanCycleReset(timestampCycle, drv);
        // When no shift starts after the cycle start, the pre-shift accumulator stays at zero and
        // the cycle timestamp is returned.
        if (shiftTimestamp > timestampCycle) {
            // Get event list between the cycle reset timestamp and the shift start timestamp in order to
            // re-calculate to obtain the updated drv acumulates for the shift
            proposedDriverAcumShift.setShiftStartTimestamp(shiftTimestamp);
            // Shift, split and break timestamps all start at the shift start, so the shift replay
            // measures from there.
            proposedDriverAcumShift.setSbSplitTimestamp(shiftTimestamp);
            proposedDriverAcumShift.setOffSplitTimestamp(shiftTimestamp);
            proposedDriverAcumShift.setLastBreakTimestamp(shiftTimestamp);
            // Events from the cycle start up to the shift start, replayed to rebuild the cycle and
            // daily totals.
            List<Event> eventsBetweenCycleAndShift = EventBL.GetEventsByTimestamps(drv.getHosDriverId(), timestampCycle, shiftTimestamp);
            EventBL.RemoveDrivingAutomaticsDisableEvents(eventsBetweenCycleAndShift);
            // This branch runs when the range has at least one event earlier than the shift start.
            if (eventsBetweenCycleAndShift != null && eventsBetweenCycleAndShift.size() > 0 && eventsBetweenCycleAndShift.get(0).getTimestamp() < shiftTimestamp) {
                // The event before the cycle is put first. It is kept with its stored values, is
                // not replayed, and serves as the predecessor for the first event in range.
                Event previousEvent = EventBL.GetBefore(drv.getHosDriverId(), timestampCycle);
                if (previousEvent != null) {
                    eventsBetweenCycleAndShift.add(0, previousEvent);
                }


                List<Violation> newViolationsBetweenCycleShift = new ArrayList<Violation>();

                for (int i = 0; i < eventsBetweenCycleAndShift.size(); i++) {
                    // The predecessor is the last copied event; for the first event with no stored
                    // predecessor it is null, and that event only has its totals zeroed.
                    Event eventBf = copiedEvents.size() > 0 ? copiedEvents.get(copiedEvents.size() - 1) : null;
                    // Cloned so that the replay doesn't change the events returned by the query.
                    Event evtClone = (Event) (eventsBetweenCycleAndShift.get(i)).clone(); // make clone
                    if (i == 0 && previousEvent != null) {
                        copiedEvents.add(evtClone);
                        continue;
                    }
                    // The next event in the range, or null for the last one.
                    Event nextEvent = i < eventsBetweenCycleAndShift.size() - 1 ? eventsBetweenCycleAndShift.get(i + 1) : null;
                    updateValuesForNewDutyStatusChange(evtClone, eventBf, nextEvent, drv,
                            proposedDriverAcumShift, copiedEvents, newViolationsBetweenCycleShift, eventsBetweenCycleAndShift);

                    if (copiedEvents.size() > 0) { // replace the previous event with its updated copy
                        copiedEvents.set(copiedEvents.size() - 1, eventBf);
                    }

                    copiedEvents.add(evtClone);
                }

                //Removing the last event. It is only used for calculation, not to be stored again.
                copiedEvents.remove(copiedEvents.size() - 1);

                return shiftTimestamp;
            } else if (eventsBetweenCycleAndShift != null && eventsBetweenCycleAndShift.size() > 0) {

                // Reached when the range has events but none earlier than the shift start; the
                // whole gap from the cycle start counts as rest. For example, a cycle at 1000 s
                // and a shift at 37000 s give 10 hours; a cycle at 0 gives 0.
                double hoursToRestTime = 0;
                if (timestampCycle > 0) {
                    hoursToRestTime = (shiftTimestamp - timestampCycle) / 3600.0;
                }
                try {
                    // The stored event before the cycle start, or a synthetic OFF at timestamp 0
                    // when none exists, is used as the starting point of the calculation.
                    Event eventAccumToCalculate = EventBL.GetBefore(drv.getHosDriverId(), timestampCycle);
                    if (eventAccumToCalculate == null) {
                        eventAccumToCalculate = new Event();
                        eventAccumToCalculate.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                        eventAccumToCalculate.setHosHeaderId(0);
                        eventAccumToCalculate.setTimestamp(0);
                    }

                    // The first event in the range is the one the off-time calculation is built
                    // around.
                    Event eventLast = eventsBetweenCycleAndShift.get(0);
                    // The trailing run of events that have off time, in time order.
                    ArrayList<Event> eventsToCalculate = getOffEventsFromEvents(eventsBetweenCycleAndShift, eventLast);
                    List<Violation> safeNewEvents = new ArrayList<>();
                    // The Canada day routine updates the off and sleeper daily values of
                    // proposedDriverAcumShift from these events and the rest hours.
                    DayEventDynamicManagerCanada.updateOffAndSBVariablesInsideDay(eventsToCalculate, eventLast, eventAccumToCalculate, drv, safeNewEvents, proposedDriverAcumShift, hoursToRestTime, 0, false, false);
                } catch (Exception e) {
                }
            }
        }
        // Either the shift start found or, when none was later, the cycle timestamp.
        return shiftTimestamp;
    }

    /**
     * diff is the number of hours between eventBf and evt; the shift checks run only when every
     * argument is present.
     */
    private static void checkViolations(Event evt, Event eventBf, DriverAcum proposedDriverAcum, Driver drv,
                                        List<Violation> newViolations, List<Event> events, double diff) {
        if (evt != null && eventBf != null && proposedDriverAcum != null && drv != null && newViolations != null) {
            try {
                checkViolationsShift(evt, eventBf, proposedDriverAcum, drv, newViolations, events, diff);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
            }
        }
    }

    private static void checkViolationsShift(Event evt, Event eventBf, DriverAcum proposedDriverAcum, Driver DRV,
                                             List<Violation> newViolations, List<Event> events, double diff) {
        if (evt != null && eventBf != null && proposedDriverAcum != null && DRV != null && newViolations != null) {
            try {
                // Hours since the predecessor; when the predecessor is driving, this is the length
                // of that driving period.
                double hours = diff;
                Violation newViolation;
                String eventBFNewDutyStatus = EventBL.GetNewDutyStatus(eventBf);
                String evtNewDutyStatus = EventBL.GetNewDutyStatus(evt);

                // Limits are reloaded for each event, because adverse conditions and short haul
                // are set per event.
                UpdateAllowedValues(evt, proposedDriverAcum, DRV);

                // When driving resumes, the break before it is measured. The driving period found
                // since the shift start runs to the next header, and the break runs from that
                // header to evt. For example, 3.5 hours of driving followed by a 5-minute break
                // gives a 10-minute break violation; 5 hours followed by 20 minutes gives a
                // 30-minute one.
                if (evtNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {                
                    if (proposedDriverAcum.getDrvShiftAcum() > 0) {
                        Header drivingEventHeader = EventBL.FindEventDriving(DRV, proposedDriverAcum.getShiftStartTimestamp(), evt);
                        if (drivingEventHeader != null) {
                            double hoursBetweenDriving = 0;
                            Header nextEventHeader = EventBL.GetAfter(DRV.getHosDriverId(), drivingEventHeader.getTimestamp());
                            if (nextEventHeader != null) {
                                hoursBetweenDriving = (nextEventHeader.getTimestamp() - drivingEventHeader.getTimestamp()) / 3600.0;
                                // Break length in whole minutes, rounded down.
                                int duration = (int) Math.floor((double) (evt.getTimestamp() - nextEventHeader.getTimestamp()) / 60.0); // find amount of time in the break                     
                                if (hoursBetweenDriving >= 3 && hoursBetweenDriving <= 4 && duration < 10) {
                                    int violationCode10Min = EventManagerUtil.getShiftBreakViolationCode(DRV.getRuleSet(), 10);
                                    newViolation = new Violation(evt.getHosDriverId(), eventBf.getTimestamp(),
                                            evt.getTimestamp(), violationCode10Min, " 10 Minutes break Shift Driving");
                                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 1 Triggered violation: 10 Minutes break Shift Driving " + new Gson().toJson(newViolation));
                                    proposedDriverAcum.setVioBreak(1);
                                    newViolations.add(newViolation);
                                } else if (hoursBetweenDriving > 4 && hoursBetweenDriving <= 6 && duration < 30) { // more than 4 hours but not more than 6,  shift driving
                                    int violationCode30Min = EventManagerUtil.getShiftBreakViolationCode(DRV.getRuleSet(), 30);
                                    newViolation = new Violation(evt.getHosDriverId(), eventBf.getTimestamp(),
                                            evt.getTimestamp(), violationCode30Min, " 30 Minutes break Shift Driving");                              
                                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 2 Triggered violation: 30 Minutes break Shift Driving " + new Gson().toJson(newViolation));
                                    proposedDriverAcum.setVioBreak(1);
                                    newViolations.add(newViolation);
                                }
                            }
                        }
                    }
                }

                // A continuous driving run of more than 6 hours but still under the shift driving
                // limit raises a break violation placed 6 hours into the run. For example, 7.5
                // hours of driving puts it 1.5 hours (5400 s) before evt.
                if (eventBFNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {                
                    if (proposedDriverAcum.getDrvShiftAcum() > 0) {                  
                        if (allowedShiftDriving > 0 && hours > 6 && hours < allowedShiftDriving) { // more than 6 but less than the allowed hours, break shift driving.
                            int violationCode30Min = EventManagerUtil.getShiftBreakViolationCode(DRV.getRuleSet(), 31);
                            long startTimestamp = (long) (evt.getTimestamp() - ((hours - 6) * 3600.0));
                            newViolation = new Violation(evt.getHosDriverId(), eventBf.getTimestamp(),
                                    startTimestamp, violationCode30Min, "  30 Minutes break Shift Driving after 6 Hours Driving");
                            ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 3 Triggered violation: 30 Minutes break Shift Driving after 6 Hours Driving " + new Gson().toJson(newViolation));
                            proposedDriverAcum.setVioBreak(1);
                            newViolations.add(newViolation);
                        }
                    }
                }
                // Each shift limit is raised at most once per shift, because its flag is checked
                // here and cleared only by ResetShift.
                int violationCodeShiftDriving = EventManagerUtil.getDrivingShiftViolationCode(DRV.getRuleSet());
                if (proposedDriverAcum.getVioDrvShift() == 0 && violationCodeShiftDriving > 0 && allowedShiftDriving > 0) {
                    // Starting to drive when the shift driving total is already at or over the
                    // limit raises the violation at evt.
                    if (evtNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && proposedDriverAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                        newViolation = new Violation(evt.getHosDriverId(), eventBf.getTimestamp(),
                                (evt.getTimestamp()), violationCodeShiftDriving, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 4 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving) + " :: " + new Gson().toJson(newViolation));
                        proposedDriverAcum.setVioDrvShift(1);
                        newViolations.add(newViolation);
                    }
                    // When the driving that just ended pushed the total past the limit, the
                    // violation is placed where the limit was reached. For example, with a 13-hour
                    // limit and a 14.5-hour total it is 1.5 hours before evt.
                    if (eventBFNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && proposedDriverAcum.getDrvShiftAcum() > allowedShiftDriving) {
                        long startTimestamp = (long) (evt.getTimestamp() - ((proposedDriverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600.0));
                        newViolation = new Violation(evt.getHosDriverId(), eventBf.getTimestamp(),
                                startTimestamp, violationCodeShiftDriving, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 5 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving) + " :: " + new Gson().toJson(newViolation));
                        proposedDriverAcum.setVioDrvShift(1);
                        newViolations.add(newViolation);
                    }
                }
                int violationCodeShiftOnDuty = EventManagerUtil.getOnDutyShiftViolationCode(DRV.getRuleSet());
                // The on-duty shift limit follows the same two cases as the driving limit.
                if (proposedDriverAcum.getVioOnShift() == 0 && violationCodeShiftOnDuty > 0 && allowedShiftOnDuty > 0) {
                    if (evtNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && proposedDriverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                        newViolation = new Violation(evt.getHosDriverId(), eventBf.getTimestamp(),
                                evt.getTimestamp(), violationCodeShiftOnDuty, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 6 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty) + " :: " + new Gson().toJson(newViolation));
                        proposedDriverAcum.setVioOnShift(1);
                        newViolations.add(newViolation);
                    }
                    if (eventBFNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && proposedDriverAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                        // Point at which the on-duty total crossed the limit, worked back from evt
                        // by the excess hours.
                        long startTimestamp = (long) (evt.getTimestamp() - ((proposedDriverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600.0));
                        newViolation = new Violation(evt.getHosDriverId(), eventBf.getTimestamp(),
                                startTimestamp, violationCodeShiftOnDuty, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 7 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty) + " :: " + new Gson().toJson(newViolation));
                        proposedDriverAcum.setVioOnShift(1);
                        newViolations.add(newViolation);
                    }
                }
                int violationCodeShift = EventManagerUtil.getShiftViolationCode(DRV.getRuleSet());
                // Off time taken since the shift start extends the shift window.
                double offTimeHours = EventBL.GetOffTimeFromStartShift(DRV, proposedDriverAcum, evt, events);
                if (proposedDriverAcum.getVioShift() == 0 && violationCodeShift > 0 && allowedShiftFrame > 0) {
                    // Window end = shift start + (frame + off hours) × 3600. For example, a 06:00
                    // start, a 16-hour frame and 2 off hours end it at 00:00 the next day; driving
                    // at or after that point is a violation.
                    if (evtNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && (proposedDriverAcum.getShiftStartTimestamp() + (allowedShiftFrame + offTimeHours) * 3600.0) <= evt.getTimestamp()) {
                        newViolation = new Violation(evt.getHosDriverId(), eventBf.getTimestamp(),
                                evt.getTimestamp(), violationCodeShift, MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 8 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame) + " :: " + new Gson().toJson(newViolation));
                        proposedDriverAcum.setVioShift(1);
                        newViolations.add(newViolation);
                    }
                    // When the driving that just ended ran past the window end, the violation
                    // starts at the window end.
                    if (eventBFNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && (proposedDriverAcum.getShiftStartTimestamp() + (allowedShiftFrame + offTimeHours) * 3600.0) < evt.getTimestamp()) {
                        long startTimestamp = (long) (proposedDriverAcum.getShiftStartTimestamp() + (allowedShiftFrame + offTimeHours) * 3600.0);
                        newViolation = new Violation(evt.getHosDriverId(), eventBf.getTimestamp(),
                                startTimestamp, violationCodeShift, MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 9 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame) + " :: " + new Gson().toJson(newViolation));
                        proposedDriverAcum.setVioShift(1);
                        newViolations.add(newViolation);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }

    private static void drivingDutyTime(Event evt, Event eventBf, DriverAcum proposedDriverAcum, double hours, Driver DRV) {
        try {
            // Exempt hours between the two events are taken off the elapsed time.
            double amountExemption = EventBL.GetAmountExemption(eventBf, evt, DRV);
            double offDutyTime = hours;
            // For example, 5 elapsed hours with 1 exempt hour add 4 hours.
            double effectiveDrivingHours = Math.abs(offDutyTime - amountExemption);
            evt.setOnDuty(effectiveDrivingHours);
            evt.setDriving(effectiveDrivingHours);
            // Event running totals continue from the predecessor's, so each event carries the
            // totals up to its own start.
            evt.setOnAcum(eventBf.getOnAcum() + effectiveDrivingHours);
            evt.setdAcum(eventBf.getdAcum() + effectiveDrivingHours);
            // The same hours are added to the shift on-duty and driving totals.
            proposedDriverAcum.setOnShiftAcum(proposedDriverAcum.getOnShiftAcum() + effectiveDrivingHours);
            proposedDriverAcum.setDrvShiftAcum(proposedDriverAcum.getDrvShiftAcum() + effectiveDrivingHours);
        } catch (Exception e) {
        }
    }

    /**
     * Trial replay into a throwaway accumulator to find where a shift begins. The events are
     * processed in place, so their transient totals are overwritten.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver DRV, List<Event> remainingEventsAfterCycle, long timestampCycle) {
        if (remainingEventsAfterCycle != null) {
            List<Violation> newViolations = new ArrayList<>();
            List<Event> newEvents = new ArrayList<>();
            DriverAcum proposedDriverCycleAcum = new DriverAcum();
            long shiftTimestamp = 0;
            for (int i = 0; i < remainingEventsAfterCycle.size(); i++) {
                // The predecessor is the previous raw list entry; the first entry gets a synthetic
                // OFF at 0, which always resets, but it lies before the cycle start and so isn't
                // recorded.
                Event eventBf = i > 0 ? remainingEventsAfterCycle.get(i - 1) : null;
                if (eventBf == null) {
                    eventBf = new Event();
                    eventBf.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                    eventBf.setHosHeaderId(0);
                    eventBf.setTimestamp(0);
                }
                updateValuesForNewDutyStatusChange(remainingEventsAfterCycle.get(i), eventBf, null, DRV, proposedDriverCycleAcum, newEvents, newViolations, remainingEventsAfterCycle);
                // Records each reset at or after the cycle start, so in a run of consecutive
                // resets the latest one wins.
                if (remainingEventsAfterCycle.get(i).getResetType() > 0 && remainingEventsAfterCycle.get(i).getTimestamp() >= timestampCycle) {
                    shiftTimestamp = remainingEventsAfterCycle.get(i).getTimestamp();
                } else if (shiftTimestamp != 0) {
                    // The first non-reset event after a recorded reset ends the search. For
                    // example, resets at the third and fourth events and none at the fifth return
                    // the fourth event's timestamp.
                    return shiftTimestamp; // because Shift was already changed, no need to check any more.
                }
            }
        }
        // Reached when the list is null or no recorded reset is followed by a non-reset event.
        return timestampCycle;
    }

    @NonNull
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> eventsBetweenCycleAndShift, Event eventLast) {
        try {
            ArrayList<Event> calculationEvents = new ArrayList<>();
            // Walks back from the newest event and stops at the first one without off time,
            // keeping only the trailing off run.
            for (int j = eventsBetweenCycleAndShift.size() - 1; j >= 0; j--) {
                Event iEvt = eventsBetweenCycleAndShift.get(j);
                if (iEvt.getOffAcum() > 0) {
                    calculationEvents.add(iEvt);
                }else{
                    break;
                }
            }
            // Restores time order after the backward walk.
            Collections.reverse(calculationEvents);
            // eventLast is added at the end when it has off time of its own.
            if (eventLast.getOffAcum() > 0) {
                calculationEvents.add(eventLast);
            }
            return calculationEvents;
        } catch (Exception e) {
            // Any failure gives an empty list rather than a partial one.
            return new ArrayList<>();
        }
    }

    public static long getTimestampOfFirstShiftLaterThanCycleReset(long timestampCycle, Driver drv) {
        //Get all the other events after the cycle timestamp
        List<Event> allEventsFromCycle = EventBL.GetEventsByTimestamps(drv.getHosDriverId(), timestampCycle, 0);
        // Events strictly before the cycle start, reversed so the newest comes first.
        List<Event> eventsBeforeCycle = EventBL.GetEventsByTimestamps(drv.getHosDriverId(), 0, timestampCycle - 1);
        Collections.reverse(eventsBeforeCycle);
        Event lastEventBeforeCycle = null;
        // The newest earlier event that isn't an automatic driving event marked as error becomes
        // the seed predecessor.
        for (Event evt : eventsBeforeCycle) {
            if (!EventBL.isAutomaticDrivingEventMarkedAsError(evt)) {
                lastEventBeforeCycle = evt;
                break;
            }
        }
        if (lastEventBeforeCycle != null) {
            // Prepended so the first event at or after the cycle start is measured against a real
            // predecessor.
            allEventsFromCycle.add(0, lastEventBeforeCycle);
        }

        // The trial replay runs updateAdverseConditions and may set the flag; saving and restoring
        // it keeps the real replay unaffected.
        boolean adverseConditionsStarted = isAdverseConditionsStarted;
        long shiftTimestamp = findFirstShiftLaterThanCycleReset(drv, allEventsFromCycle, timestampCycle);
        isAdverseConditionsStarted = adverseConditionsStarted;
        return shiftTimestamp;
    }
    
    /**
     * Classifies a PS status by scanning the events from the PS event onward: 1 when driving comes
     * first, 2 when an off-time status lasting at least 8 hours comes first, and 3 when neither is
     * found, the event is missing or the scan fails.
     */
    private static int isPSConsideredOffTime(Event psEvent, List<Event> eventsAfterPS) {
        if (psEvent != null) {
            try {
                // -1 means psEvent is not in the list, which gives 3.
                int eventIdx = EventBL.ExistEventBySequenceId(psEvent, eventsAfterPS);
                if (eventIdx != -1) {
                    // check if there is one event "D", it is seen as "ON" duty, this logic find the first event "D" event after current event.
                    for (int i = eventIdx; i < eventsAfterPS.size(); i++) {
                        Event event = eventsAfterPS.get(i);
                        if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(EventBL.GetNewDutyStatus(event))) {
                            return 1; // Seen as On-Duty
                        }

                        //the pause is greater than or equal to 8 hours
                        if (i < eventsAfterPS.size() - 1) {
                            // Gap to the next event in hours. For example, an OFF lasting 9 hours
                            // before the next status returns 2.
                            double hoursNextStatus = (eventsAfterPS.get(i + 1).getTimestamp() - event.getTimestamp()) / 3600.0;
                            if (EventBL.newStatusIsOffTime(event) && hoursNextStatus >= 8) {
                                return 2; // Seen as Off-Duty
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return 3;
    }

    /**
     * Credits timeDiff hours as off time; the on-duty and driving totals carry over from the
     * predecessor unchanged.
     */
    private static void offDutyTime(Event evt, Event eventBf, double timeDiff, Driver DRV, DriverAcum proposedDriverAcum) {
        try {
            // calculate current accumulates for current event, eventBf is the last event after this method is finished, then the last event from list will be eventBf.
           
            evt.setOffDuty(timeDiff);
            evt.setOffAcum(eventBf.getOffAcum() + timeDiff);
            evt.setOnAcum(eventBf.getOnAcum());
            evt.setdAcum(eventBf.getdAcum());
            if (proposedDriverAcum.getDeferralDay() == 1) {
                // Deferred time is stored in minutes; for example, 120 minutes counts as 2 hours.
                double currentTimeOffDuty = (double) proposedDriverAcum.getOffDutyTimeDeferred() / 60.0;
                // On deferral day 1 the deferred hours count toward the 8: 6 off hours plus 2
                // deferred reach 8 and reset the shift.
                if (evt.getOffAcum() + currentTimeOffDuty >= 8) {
                    ResetShift(proposedDriverAcum, evt, eventBf);
                }
            } else if (proposedDriverAcum.getDeferralDay() == 2) {
                double currentTimeOffDuty = (double) proposedDriverAcum.getOffDutyTimeDeferred() / 60.0;
                // On deferral day 2 the deferred hours are added to the requirement: with 2
                // deferred hours, 10 off hours are needed.
                if (evt.getOffAcum() >= currentTimeOffDuty + 8) {
                    ResetShift(proposedDriverAcum, evt, eventBf);
                }
            } else if (evt.getOffAcum() >= 8) {
                ResetShift(proposedDriverAcum, evt, eventBf);
            }
            // An off total of 24 hours or more is recorded as the latest 24-hour off point.
            if (evt.getOffAcum() >= 24) {
                proposedDriverAcum.setOff24HTimestamp(evt.getTimestamp());
            }
        } catch (Exception e) {
        }
    }

    private static void onDutyTime(Event evt, Event eventBf, DriverAcum proposedDriverAcum, double hours, Driver DRV) {
        try {
            // Exempt hours are taken off the elapsed time, as in drivingDutyTime.
            double amountExemption = EventBL.GetAmountExemption(eventBf, evt, DRV);
            double offDutyTime = hours;
            double effectiveHours = Math.abs(offDutyTime - amountExemption);
            evt.setOnDuty(effectiveHours);
            evt.setOnAcum(eventBf.getOnAcum() + effectiveHours);
            // The driving total carries over unchanged; only the shift on-duty total grows.
            evt.setdAcum(eventBf.getdAcum());

            proposedDriverAcum.setOnShiftAcum(proposedDriverAcum.getOnShiftAcum() + effectiveHours);
        } catch (Exception e) {
        }
    }

    /**
     * Sleeper time adds to the off totals under the same deferral and 8-hour reset rules as off
     * duty; shorter periods can still count as split sleeper periods.
     */
    private static void sbDutyTime(Event evt, Event eventBf, double timeDiff, Driver DRV, DriverAcum proposedDriverAcum) {
        try {
            // Team status decides the minimum length of a split period.
            boolean isTeamDriver = IsTeamDriver(evt);
      
            evt.setOffDuty(timeDiff);
            evt.setOffAcum(eventBf.getOffAcum() + timeDiff);
            evt.setOnAcum(eventBf.getOnAcum());
            evt.setdAcum(eventBf.getdAcum());
           
            if (proposedDriverAcum.getDeferralDay() == 1) {
                double currentTimeOffDuty = (double) proposedDriverAcum.getOffDutyTimeDeferred() / 60.0;
                if (evt.getOffAcum() + currentTimeOffDuty >= 8) {
                    ResetShift(proposedDriverAcum, evt, eventBf);
                }
            } else if (proposedDriverAcum.getDeferralDay() == 2) {
                double currentTimeOffDuty = (double) proposedDriverAcum.getOffDutyTimeDeferred() / 60.0;
                if (evt.getOffAcum() >= currentTimeOffDuty + 8) {
                    ResetShift(proposedDriverAcum, evt, eventBf);
                }
            } else if (evt.getOffAcum() >= 8) {
                ResetShift(proposedDriverAcum, evt, eventBf);
            } else if ((evt.getDurationTime() >= 4 && isTeamDriver) || (evt.getDurationTime() >= 2 && !isTeamDriver)) { // create new split            
                if ((evt.getDurationTime() >= 4 && isTeamDriver) || (evt.getDurationTime() >= 2 && !isTeamDriver)) {
                    double splitShiftThreshold = 8;
                    // A single driver in Canada South needs 10 hours of split sleeper time
                    if (evt.getDurationTime() >= 2 && !isTeamDriver
                            && DRV.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                        splitShiftThreshold = 10;
                    }
                
                    // Two qualifying periods together must reach the threshold. For a single
                    // driver outside Canada South, a 3-hour split followed by 5 hours reaches 8
                    // and resets; 3 followed by 4 only reaches 7, and the 4-hour period becomes
                    // the stored split.
                    if (proposedDriverAcum.getSbSplitDuration() + evt.getDurationTime() >= splitShiftThreshold) {
                        ResetShift(proposedDriverAcum, evt, eventBf);
                    } else {                     
                        // Only the latest qualifying period is stored; it replaces the previous
                        // one.
                        proposedDriverAcum.setSbSplitDuration(evt.getDurationTime());
                        proposedDriverAcum.setSbSplitTimestamp(evt.getTimestamp());                      
                    }
                } else {
                    proposedDriverAcum.setSbSplitDuration(0);
                    proposedDriverAcum.setSbSplitTimestamp(0);
                }
            } else {
                // A sleeper period too short to qualify clears any pending split.
                proposedDriverAcum.setSbSplitDuration(0);
                proposedDriverAcum.setSbSplitTimestamp(0);
            }
            // Same 24-hour off record as in offDutyTime.
            if (evt.getOffAcum() >= 24) {
                proposedDriverAcum.setOff24HTimestamp(evt.getTimestamp());
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when the predecessor's status is not a rest status but evt's new status is; OFF, PU and
     * SB count as rest, and PS counts too when psEvent has off-duty hours.
     */
    private static boolean shouldCheckDayStatus(Event psEvent, String eventBfNewDutyStatus, String eventOldDutyStatus) {
        boolean status1 = eventBfNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) || eventBfNewDutyStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName())
                        || eventBfNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());
        if(!status1) {
            // PS counts as rest only when the given PS event has some off-duty time.
            if (!eventBfNewDutyStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) && psEvent != null && eventBfNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName())) {
                if(psEvent.getOffDuty() > 0) {
                    status1 = true;
                }
            }
        }   
        boolean status2 = eventOldDutyStatus.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) || eventOldDutyStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName())
                        || eventOldDutyStatus.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());
        return !status1 && status2;
    }

    /**
     * Starts adverse conditions on the first driving event that has them enabled
     * and applies them to every event processed afterwards.
     *
     * @param evt event being processed
     * @param drv driver of the event
     */
    private static void updateAdverseConditions(Event evt, Driver drv) {
        try {
            // The trigger uses the event's own rule set id, while the enabling call below uses the
            // driver's rule set.
            if (!isAdverseConditionsStarted && EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(evt.getHosRuleSetId(), evt.getAdverseConditions()) && EventBL.GetNewDutyStatus(evt).equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {
                isAdverseConditionsStarted = true;
                // The driver's flag is set as well; UpdateValuesForDutyStatusChange saves the
                // driver afterwards.
                drv.setAdverseConditions(1);
            }
            if (isAdverseConditionsStarted) {
                evt.setAdverseConditions(EventManagerUtil.enableAdverseCondition(drv.getRuleSet(), evt.getAdverseConditions()));
            }
        } catch (Exception ex) {
        }
    }

    private static void updateCurrentDriverAcumForCanada(DriverAcum currentDriverAcum, Driver drv)
    {
        try {
            // Start and end of 0 fetch the driver's whole event history.
            List<Event> events = EventBL.GetEventsByTimestamps(drv.getHosDriverId(), 0l, 0l);
            List<Event> filteredEvents = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(events);

            for(int i = 0; i < filteredEvents.size(); i++)
            {
                Event tempEvent = filteredEvents.get(i);
                
                // Either the Canada or the USA off total reaching 24 hours qualifies.
                if(tempEvent.getOffAcum() >= 24D || tempEvent.getOffAcumUSA() >= 24D)
                {
                    int before = i-1;
                    // For the first two events (index 0 or 1) the timestamp is taken without the
                    // gap check; later events also need an off-time predecessor at least 24 hours
                    // earlier.
                    if(before > 0) {
                        Event beforeEvent = filteredEvents.get(before);
                        if (EventBL.newStatusIsOffTime(beforeEvent)) {
                            double hours = (tempEvent.getTimestamp() - beforeEvent.getTimestamp()) / 3600.0;
                            if(hours >= 24) {
                                // A later qualifying event overwrites an earlier one, so the
                                // latest one is kept.
                                currentDriverAcum.setOff24HTimestamp(tempEvent.getTimestamp());
                            }
                        } 
                    }
                    else {
                        currentDriverAcum.setOff24HTimestamp(tempEvent.getTimestamp());
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateCurrentDriverAcumForCanada: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static void updateValuesForNewDutyStatusChange(Event evt, Event eventBf, Event lastEvt, Driver DRV,
                                                          DriverAcum proposedDriverAcum, List<Event> newEvents,
                                                          List<Violation> newViolations, List<Event> events) {
        String eventBfNewDutyStatus;
        double hours;
        String eventOldDutyStatus;

        // initialization for transient properties.
        evt.setResetType(0);
        // Zeroing first means a null predecessor leaves evt with all totals at zero, and each
        // handler fills only the fields of the status that applies.
        evt.setOnAcum(0);
        evt.setdAcum(0);
        evt.setOffAcum(0);
        evt.setOnDuty(0);
        evt.setOnDuty24H(0);
        evt.setOffDuty(0);
        evt.setOffDuty24H(0);
        evt.setDriving(0);
        evt.setDriving24H(0);

        // Without a predecessor no hours can be measured, so nothing else is done.
        if (eventBf != null) {
            try {
                eventBfNewDutyStatus = EventBL.GetNewDutyStatus(eventBf);
                // Despite its name, this holds evt's own new status.
                eventOldDutyStatus = EventBL.GetNewDutyStatus(evt);

                LoadDeferralInformation(proposedDriverAcum, DRV);
                // The day start moves forward as needed to cover evt's timestamp.
                proposedDriverAcum.setDayStartTimestamp(EventBL.GetDayStartTime(proposedDriverAcum.getDayStartTimestamp(), evt.getTimestamp()));

                // Elapsed hours since the predecessor; for example, 08:00 to 10:30 gives 2.5.
                hours = (evt.getTimestamp() - eventBf.getTimestamp()) / 3600.0;
                // This is how long the predecessor's status lasted, which the off, PS and sleeper
                // handlers use.
                evt.setDurationTime(hours);

                // The elapsed interval was spent in the predecessor's status, so that status
                // decides which totals grow; an unmatched status adds nothing.
                switch (eventBfNewDutyStatus) {
                    case "D":
                        ResetPS();
                        // An automatic driving predecessor whose clientData1 is 1 adds no driving
                        // time.
                        if (!EventBL.isEventDrivingAutomatic(eventBf) || eventBf.getClientData1() != 1) {
                            drivingDutyTime(evt, eventBf, proposedDriverAcum, hours, DRV);
                        }
                        break;
                    case "ON":
                        onDutyTime(evt, eventBf, proposedDriverAcum, hours, DRV);
                        break;
                    case "YM":
                        onDutyTime(evt, eventBf, proposedDriverAcum, hours, DRV);
                        break;
                    case "PS":
                        // Looks ahead in the event list to decide how the PS interval counts.
                        int eventPsStatus = isPSConsideredOffTime(evt, events);
                        // PS counts as off-duty when an off-duty pause of at least 8 hours comes before the next driving
                        if (eventPsStatus != 2) {
                            // Driving comes first: PS counts as on-duty and nothing stays pending.
                            if (eventPsStatus == 1) {
                                ResetPS();
                            } else if (eventPsStatus == 3 && lastPSEvent == null) {
                                lastPSEvent = eventBf;
                            }
                            onDutyTime(evt, eventBf, proposedDriverAcum, hours, DRV);
                        } else {
                            offDutyTime(evt, eventBf, evt.getDurationTime(), DRV, proposedDriverAcum);
                        }
                        break;
                    case "PU":
                        // Personal use counts as off time.
                        offDutyTime(evt, eventBf, evt.getDurationTime(), DRV, proposedDriverAcum);
                        break;
                    case "OFF":
                        offDutyTime(evt, eventBf, evt.getDurationTime(), DRV, proposedDriverAcum);
                        break;
                    case "SB":
                        // Sleeper time goes through the split-aware handler.
                        sbDutyTime(evt, eventBf, evt.getDurationTime(), DRV, proposedDriverAcum);
                        break;
                }


                if (proposedDriverAcum.getDeferralDay() == 1) {
                    if (!(proposedDriverAcum.getOff8HDailyAcum() >= 8) || !(proposedDriverAcum.getOffDailyAcum() >= 2)) {
                        double currentTimeOffDeferral = proposedDriverAcum.getSbDailyAcum() / 60.0;
                    }
                }        
                // Adverse conditions are updated before the check so that the limits loaded for
                // evt reflect them.
                updateAdverseConditions(evt, DRV);
                // Shift violations are checked only when driving is involved, either as evt's new
                // status or as the status just ended.
                if (eventOldDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) || eventBfNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {
                    checkViolations(evt, eventBf, proposedDriverAcum, DRV, newViolations, events, hours);
                }

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }
}
