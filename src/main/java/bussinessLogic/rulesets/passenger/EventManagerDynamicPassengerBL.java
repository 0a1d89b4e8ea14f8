/*
 * Rebuilds a driver's hours-of-service totals by replaying the driver's events from the start of
 * the current cycle, then stores what changed. UpdateValuesForDutyStatusChange finds the cycle
 * window and the first shift reset inside it, and seeds a fresh DriverAcum with the on-duty hours
 * logged before that reset. It then replays each event through updateValuesForNewDutyStatusChange.
 * That method carries running totals from event to event, resets the shift after 8 accumulated
 * off, PU or sleeper hours, and moves the shift start for split sleeper pairs. It also calls
 * checkViolations to collect limit breaches. The one DriverAcum and the violation list are shared
 * across the whole replay, so events must be fed in time order.
 */
package bussinessLogic.rulesets.passenger;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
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

public class EventManagerDynamicPassengerBL {
    private static final String TAG = "EventManagerDynamicPassengerBL";

    /**
     * Only the current event is left marked as the reset: if the previous event carried reset type
     * 1 it is cleared. The shift totals drop to zero while the cycle total and cycle start are
     * kept. Shift start, both split timestamps and the last-break timestamp all move to the
     * current event's time, and the event's own running totals become zero.
     */
    private static void ShiftReset(DriverAcum pDriverAcum, Event pCurrentEvent, Event pPreviousEvent) {
        if (pPreviousEvent.getResetType() == 1) {
            pPreviousEvent.setResetType(0);
        }
        UpdateDriverAcum(pDriverAcum, 0, pDriverAcum.getOnCycleAcum(), pCurrentEvent.getTimestamp(), pDriverAcum.getCycleStartTimestamp(), pCurrentEvent.getTimestamp(), pCurrentEvent.getTimestamp(), pCurrentEvent.getTimestamp());
        pCurrentEvent.setOnAcum(0);
        pCurrentEvent.setdAcum(0);
        pCurrentEvent.setResetType(1);
    }

    /**
     * The off-duty hours argument is written to both OffDuty and OffAcum. The last argument is the
     * running consecutive off total that the shift-reset checks read. Failures are reported and
     * logged, not thrown.
     */
    private static void UpdateAcum(Event pCurrentEvent, double pOnAcum, double pDAcum, int pResetType, double pOffDuty, double pOnDuty, double pOnDuty24H, double pOffdutyUsa) {
        try {
            pCurrentEvent.setOnAcum(pOnAcum);
            pCurrentEvent.setdAcum(pDAcum);
            pCurrentEvent.setResetType(pResetType);
            pCurrentEvent.setOffDuty(pOffDuty);
            pCurrentEvent.setOnDuty(pOnDuty);
            pCurrentEvent.setOnDuty24H(pOnDuty24H);
            pCurrentEvent.setOffAcum(pOffDuty);
            pCurrentEvent.setOffAcumUSA(pOffdutyUsa);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicPassengerBL.UpdateAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * The driving-shift total is always set to zero whatever the arguments are. All three
     * violation flags are cleared, so each limit can fire once more in the new shift. The
     * sleeper-split, off-split and 8-hour sleeper durations are zeroed as well.
     */
    private static void UpdateDriverAcum(DriverAcum pDrvAcum, double pOnShiftAcum, double pOnCycleAcum, long pShiftStartTimestamp, long pCycleStartTimestamp, long pSBSplitTimestamp, long pOFFSplitTimestamp, long pLastBreakTimestamp) {
        try {
            pDrvAcum.setDrvShiftAcum(0);
            pDrvAcum.setOnShiftAcum(pOnShiftAcum);
            pDrvAcum.setOnCycleAcum(pOnCycleAcum);
            pDrvAcum.setShiftStartTimestamp(pShiftStartTimestamp);
            pDrvAcum.setCycleStartTimestamp(pCycleStartTimestamp);

            pDrvAcum.setVioDrvShift(0);
            pDrvAcum.setVioOnShift(0);
            pDrvAcum.setVioOnCycle(0);
            pDrvAcum.setSb8H(0);
            pDrvAcum.setSbSplitDuration(0);
            pDrvAcum.setSbSplitTimestamp(pSBSplitTimestamp);
            pDrvAcum.setOffSplit(0);
            pDrvAcum.setOffSplitTimestamp(pOFFSplitTimestamp);
            pDrvAcum.setVioBreak(0);
            pDrvAcum.setLastBreakTimestamp(pLastBreakTimestamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicPassengerBL.UpdateDriverAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public static void UpdateValuesForDutyStatusChange(Driver pDriver) {
        try {
            DriverAcum oldDriverAcum = DriverAcumBL.GetDriverAcum(pDriver.getHosDriverId());
            if (oldDriverAcum == null) return;

            // The cycle window reaches back getDaysCycle days from now, in seconds; a 7-day result
            // gives 7 * 24 * 3600 = 604800 seconds. GetStartingCycleTimestamp then turns that
            // bound into the cycle start.
            long timestampCycleReset = EventManagerUtil.GetStartingCycleTimestamp(pDriver, System.currentTimeMillis() / 1000 - EventManagerUtil.getDaysCycle(pDriver.getRuleSet()) * 24 * 3600);
            // Events from the cycle start are replayed on scratch totals to find where the first
            // full shift inside the cycle begins; the replay itself starts there.
            long timestampFirstShiftLaterThanCycleReset = findFirstShiftLaterThanCycleReset(pDriver, EventBL.GetEventsByTimestamps(pDriver.getHosDriverId(), timestampCycleReset, 0), timestampCycleReset);
            // On-duty hours logged between the cycle start and that first shift become the
            // starting cycle total.
            double onDutyCycle = getOnDutyCycle(pDriver.getHosDriverId(), timestampCycleReset, timestampFirstShiftLaterThanCycleReset);
            List<Event> oldEvents = EventBL.GetEventsByTimestamps(pDriver.getHosDriverId(), timestampFirstShiftLaterThanCycleReset, 0);
            EventBL.RemoveDrivingAutomaticsDisableEvents(oldEvents);

            // The replay does not recompute the deferral values, so they are copied from the
            // stored totals into the new ones.
            int deferralDay = oldDriverAcum.getDeferralDay();
            long deferralTimestamp = oldDriverAcum.getDeferralTimestamp();
            int isOffDutyTimeDeferred = oldDriverAcum.getOffDutyTimeDeferred();

            // Returning here happens before any write, so stored events, totals and violations
            // stay unchanged.
            if (oldEvents == null || oldEvents.isEmpty())
                return;

            // Every shift, split and break timestamp in the new totals starts at the first shift's
            // time, and the cycle total starts at the pre-shift on-duty hours; the other numeric
            // arguments are zero.
            DriverAcum newDriverAcum = new DriverAcum(pDriver.getHosDriverId(), 0, 0, onDutyCycle, timestampFirstShiftLaterThanCycleReset, timestampFirstShiftLaterThanCycleReset, 0, 0, 0, 0
                    , 0, timestampFirstShiftLaterThanCycleReset, 0, timestampFirstShiftLaterThanCycleReset, 0, timestampFirstShiftLaterThanCycleReset, deferralDay, deferralTimestamp, 0, 0, 0, 0, 0, 0, 0
                    , timestampFirstShiftLaterThanCycleReset, timestampFirstShiftLaterThanCycleReset, 0, 0, 0, 0, 0, 0, 0, isOffDutyTimeDeferred, 0, 0);
            List<Violation> violations = new ArrayList<>();

            List<Event> newEvents = new ArrayList<>();
            Event previousEvent;
            for (int i = 0; i < oldEvents.size(); i++) {
                // A clone is worked on so that each untouched original in oldEvents can be
                // compared with its replayed copy later.
                Event currentEvent = (Event) oldEvents.get(i).clone();
                previousEvent = null;
                if (i != 0 && !newEvents.isEmpty())
                    previousEvent = newEvents.get(newEvents.size() - 1);

                // The first event has no replayed predecessor, so the stored event just before it
                // is used. Failing that, a synthetic OFF event at time 0 is used, which makes the
                // first interval huge, and the 8-hour off rule then resets the shift.
                if (previousEvent == null) {
                    previousEvent = EventBL.GetBefore(pDriver.getHosDriverId(), currentEvent.getTimestamp());
                    if (previousEvent == null) {
                        previousEvent = new Event();
                        previousEvent.setNewDriverStatus("OFF");
                        previousEvent.setHosHeaderId(0);
                        previousEvent.setTimestamp(0);
                    }
                }

                // Updates currentEvent, previousEvent, the shared newDriverAcum and the violation
                // list in place.
                updateValuesForNewDutyStatusChange(currentEvent, previousEvent, pDriver, newDriverAcum, newEvents, violations);
                if (newEvents.size() > 0) {
                    // When newEvents is not empty, previousEvent is its last element, so this
                    // writes back the same object, including any reset-type change ShiftReset made
                    // to it.
                    newEvents.set(newEvents.size() - 1, previousEvent);
                }
                newEvents.add(currentEvent);
            }

            int i = 0;
            // newEvents holds one entry per old event in the same order, so the counter pairs each
            // replayed event with its original.
            for (Event modifiedEvent : newEvents) {
                if (!modifiedEvent.isEqual(oldEvents.get(i))) {
                    EventBL.UpdateEvent(modifiedEvent);
                    // Only events whose values changed are saved locally and queued for transfer
                    // with the ADD_EVENT motive.
                    EventBL.AddEventToTransfer(modifiedEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }
                i++;
            }

            DriverAcumBL.UpdateDriverAcum(newDriverAcum, "EventManagerDynamicPassengerBL 1");

            Dashboard dashboard = null;
            // The last replayed event gives the driver's current status for the schedule and the
            // dashboard.
            previousEvent = newEvents.get(newEvents.size() - 1);
            if (previousEvent != null) {

                ScheduleBL.UpdateChangeStatusSchedule(previousEvent, pDriver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(previousEvent.getHosRuleSetId(), previousEvent.getAdverseConditions()));

                String cNewStatus = EventBL.GetNewDutyStatus(previousEvent);

                dashboard = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(), newDriverAcum.getOnCycleAcum(),
                        newDriverAcum.getLastBreakTimestamp(), cNewStatus, previousEvent.getTimestamp(), previousEvent.getLocation(), pDriver);
                // While driving, the next break is due at the last break plus the rule set's break
                // hours; with 8 hours that is lastBreak + 28800 seconds.
                if (cNewStatus.equals("D")) {
                    long Break = 0;
                    int breakDurationHours = 0;

                    breakDurationHours = EventManagerUtil.GetShiftBreakHoursAmount(pDriver.getRuleSet());
                    Break = (long) (newDriverAcum.getLastBreakTimestamp() + breakDurationHours * 3600.0);
                    dashboard.setNext30Break(Break);
                }
            }

            // A dashboard exists whenever the last replayed event is non-null; the totals are
            // queued with it, or alone when there is none.
            if (dashboard != null) {
                DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
            } else {
                DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
            }

            // Stored violations after the first shift are deleted because the replay regenerates
            // them. Only if at least one was deleted is a DELETE_VIOLATIONS transfer queued,
            // carrying that timestamp as JSON.
            if (ViolationBL.DeleteViolationsAfterEventTimestamp(pDriver.getHosDriverId(), timestampFirstShiftLaterThanCycleReset) > 0) {
                JSONObject jsonLogin = new JSONObject();
                jsonLogin.put("timestamp", timestampFirstShiftLaterThanCycleReset);

                Transfer transf = new Transfer();
                transf.setData(jsonLogin.toString());
                transf.setHosDriverId(pDriver.getHosDriverId());
                transf.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                TransferBL.AddTransferToTransfer(transf);
            }

            // After duplicates are dropped, each violation that passes ValidateViolation against
            // the original events is stored, gets its local id, and is queued for transfer.
            List<Violation> validViolations = ViolationBL.RemoveRepeatedViolations(violations);
            for (Violation violation : validViolations) {
                if (EventBL.ValidateViolation(violation, oldEvents)) {
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicPassengerBL.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * A split sleeper pair may move the shift start only while driving is at most 10 hours and
     * on-duty is at most 15 hours; both bounds are inclusive.
     */
    private static boolean canMoveDCP(DriverAcum pDrvAcum) {
        return pDrvAcum.getDrvShiftAcum() <= 10 && pDrvAcum.getOnShiftAcum() <= 15;
    }


    /**
     * Three limits are checked in order: shift driving, shift on-duty, then cycle on-duty. Each
     * fires at most once until its flag is cleared by a shift reset. If the driver was driving,
     * the crossing time is back-computed from the excess hours and kept only if it falls inside
     * the interval. If driving is only just starting, the violation sits at the current event's
     * time. Any error is reported and logged.
     */
    private static void checkViolations(Event pCurrentEvent, Event pPreviousEvent, DriverAcum pDrvAcum, Driver pDriver, List<Violation> pViolations) {
        if (pCurrentEvent == null || pPreviousEvent == null || pDrvAcum == null || pDriver == null || pViolations == null) return;
        try {
            Violation violation = null;
            String cPreviousStatus = EventBL.GetNewDutyStatus(pPreviousEvent);
            String cNewStatus = EventBL.GetNewDutyStatus(pCurrentEvent);
            int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(pDriver.getRuleSet());
            int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(pDriver.getRuleSet(), 0, false);
            // A code or hour amount of zero or less means the rule set has no such limit, so the
            // check is skipped.
            if (drivingShiftViolationCode > 0 && drivingShiftHoursAmount > 0 && pDrvAcum.getVioDrvShift() == 0 && pDrvAcum.getDrvShiftAcum() > drivingShiftHoursAmount) {
                if (cPreviousStatus.equals("D")) {
                    // Example: with a 10-hour limit, a total of 10.5 and the current event at
                    // 50000, the crossing is 50000 - 0.5 * 3600 = 48200. That counts only if it is
                    // after the previous event's time.
                    long timestamp = (long) (pCurrentEvent.getTimestamp() - ((pDrvAcum.getDrvShiftAcum() - drivingShiftHoursAmount) * 3600));
                    if (timestamp > pPreviousEvent.getTimestamp() && timestamp <= pCurrentEvent.getTimestamp()) {
                        violation = new Violation(pCurrentEvent.getHosDriverId(), pPreviousEvent.getTimestamp(), timestamp, drivingShiftViolationCode
                                , String.valueOf(drivingShiftHoursAmount) + "-Hours Shift Driving Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 1 Triggered violation: " + drivingShiftHoursAmount + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                    }
                } else if (cNewStatus.equals("D")) {
                    violation = new Violation(pCurrentEvent.getHosDriverId(), pCurrentEvent.getTimestamp(), pCurrentEvent.getTimestamp(), drivingShiftViolationCode
                            , String.valueOf(drivingShiftHoursAmount) + "-Hours Shift Driving Limit");
                    ApolloLogger.getInstance().d(TAG, "In checkViolations 2 Triggered violation: " + drivingShiftHoursAmount + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                }
                if (violation != null) {
                    pDrvAcum.setVioDrvShift(1);
                    pViolations.add(violation);
                }
            }

            violation = null;
            // The on-duty shift limit depends on whether adverse conditions and short haul apply
            // to the current event.
            int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(pDriver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(pDriver.getRuleSet(), pCurrentEvent.getAdverseConditions()), pCurrentEvent.getIsShortHaulEnabled());
            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(pDriver.getRuleSet());
            if (onDutyShiftViolationCode > 0 && onDutyShiftHoursAmount > 0 && pDrvAcum.getVioOnShift() == 0 && pDrvAcum.getOnShiftAcum() > onDutyShiftHoursAmount) {

                if (cPreviousStatus.equals("D")) {
                    long LocalTimestamp = (long) (pCurrentEvent.getTimestamp() - ((pDrvAcum.getOnShiftAcum() - onDutyShiftHoursAmount) * 3600));
                    if (LocalTimestamp > pPreviousEvent.getTimestamp() && LocalTimestamp <= pCurrentEvent.getTimestamp()) {
                        violation = new Violation(pCurrentEvent.getHosDriverId(), pPreviousEvent.getTimestamp(), LocalTimestamp, onDutyShiftViolationCode
                                , String.valueOf(onDutyShiftHoursAmount) + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 3 Triggered violation: " + String.valueOf(onDutyShiftHoursAmount) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                    }
                } else if (cNewStatus.equals("D")) {
                    violation = new Violation(pCurrentEvent.getHosDriverId(), pCurrentEvent.getTimestamp(), pCurrentEvent.getTimestamp(), onDutyShiftViolationCode
                            , String.valueOf(onDutyShiftHoursAmount) + "-Hours Shift OnDuty Limit");
                    ApolloLogger.getInstance().d(TAG, "In checkViolations 4 Triggered violation: " + String.valueOf(onDutyShiftHoursAmount) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                }

                if (violation != null) {
                    pDrvAcum.setVioOnShift(1);
                    pViolations.add(violation);
                }
            }

            violation = null;
            int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(pDriver.getRuleSet(), 0);
            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(pDriver.getRuleSet());
            if (onDutyCycleViolationCode > 0 && onDutyCycleHoursAmount > 0 && pDrvAcum.getVioOnCycle() == 0 && pDrvAcum.getOnCycleAcum() > onDutyCycleHoursAmount) {
                if (cPreviousStatus.equals("D")) {
                    // The cycle limit uses the same back-computation against the cycle total; for
                    // example, 1 hour over puts the crossing 3600 seconds before the current
                    // event.
                    long LocalTimestamp = (long) (pCurrentEvent.getTimestamp() - ((pDrvAcum.getOnCycleAcum() - onDutyCycleHoursAmount) * 3600));
                    if (LocalTimestamp > pPreviousEvent.getTimestamp() && LocalTimestamp <= pCurrentEvent.getTimestamp()) {
                        violation = new Violation(pCurrentEvent.getHosDriverId(), pPreviousEvent.getTimestamp(), LocalTimestamp, onDutyCycleViolationCode
                                , String.valueOf(onDutyCycleHoursAmount) + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 5 Triggered violation: " + String.valueOf(onDutyCycleHoursAmount) + "-Hours On-Duty Limit" + new Gson().toJson(violation));
                    }
                } else if (cNewStatus.equals("D")) {
                    violation = new Violation(pCurrentEvent.getHosDriverId(), pCurrentEvent.getTimestamp(), pCurrentEvent.getTimestamp(), onDutyCycleViolationCode
                            , String.valueOf(onDutyCycleHoursAmount) + " Hours On-Duty Limit");
                    ApolloLogger.getInstance().d(TAG, "In checkViolations 6 Triggered violation: " + String.valueOf(onDutyCycleHoursAmount) + "-Hours On-Duty Limit" + new Gson().toJson(violation));
                }

                if (violation != null) {
                    pDrvAcum.setVioOnCycle(1);
                    pViolations.add(violation);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicPassengerBL.CheckViolations: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Walks the events newest first, so previousEvent is the event that follows the one being
     * examined in time. Because an event's duration is the time since its predecessor, that
     * following event's duration is the sleeper period's length. It is returned when the sleeper
     * event lies between shift start and break start and that length plus splitEvent's duration is
     * at least 8 hours; for example, 3 + 5 = 8 qualifies. Returns null when no match exists.
     */
    private static Event findCloserEventToSplit(long timestampShiftStart, long timestampBreakStart, Event splitEvent, List<Event> oldEvents) {
        List<Event> oldEventsCopy = new ArrayList<>(oldEvents);
        Collections.reverse(oldEventsCopy);
        Event previousEvent = null;
        for (Event event : oldEventsCopy) {
            if (event.getTimestamp() >= timestampShiftStart && event.getTimestamp() <= timestampBreakStart) {
                if ("SB".equals(event.getNewDriverStatus()) && previousEvent != null && (previousEvent.getDurationTime() + splitEvent.getDurationTime() >= 8)) {
                    return previousEvent;
                }
            }
            previousEvent = event;
        }
        return null;
    }

    /**
     * Replays pEvents on scratch totals, updating the passed events in place. It remembers the
     * latest event that was a reset at or after pTimestampInitialReset. At the first non-reset
     * event after such a run it returns that timestamp. With no run found, or a run lasting to the
     * end of the list, it returns the last reset seen, or pTimestampInitialReset if there was
     * none.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver pDriver, List<Event> pEvents, long pTimestampInitialReset) {

        if (pEvents != null) {
            List<Violation> _violations = new ArrayList<>();
            List<Event> _events = new ArrayList<>();
            DriverAcum _drvAcum = new DriverAcum();
            Event pPreviousEvent;
            long lastEventResetTimestamp = 0;
            for (int i = 0; i < pEvents.size(); i++) {
                pPreviousEvent = null;
                if (i > 0) {
                    pPreviousEvent = pEvents.get(i - 1);
                }

                // The first event gets a synthetic OFF predecessor at time 0, so its interval far
                // exceeds 8 off hours and it is marked as a reset.
                if (pPreviousEvent == null) {
                    pPreviousEvent = new Event();
                    pPreviousEvent.setNewDriverStatus("OFF");
                    pPreviousEvent.setHosHeaderId(0);
                    pPreviousEvent.setTimestamp(0);
                }

                Event cEvent = pEvents.get(i);
                updateValuesForNewDutyStatusChange(cEvent, pPreviousEvent, pDriver, _drvAcum, _events, _violations);
                if ((pEvents.get(i).getResetType() > 0) && (pEvents.get(i).getTimestamp() >= pTimestampInitialReset)) {
                    lastEventResetTimestamp = pEvents.get(i).getTimestamp();
                } else if (lastEventResetTimestamp != 0) {
                    return lastEventResetTimestamp;
                }
            }
        }
        return pTimestampInitialReset;
    }

    /**
     * Adds up the hours of every interval that starts with an ON, D, YM or PS event and ends
     * before pTimestampStartRecord. Automatic driving marked as an error is not counted. For
     * example, an ON event followed 5400 seconds later by the next event adds 1.5 hours. It
     * returns 0 unless the cycle start is positive and earlier than the record start; errors are
     * logged and the sum so far is returned.
     */
    private static double getOnDutyCycle(int pHosDriverId, long pTimestampCycleReset, long pTimestampStartRecord) {
        double OnDuty = 0;
        if (pTimestampCycleReset > 0 && pTimestampCycleReset < pTimestampStartRecord) {
            try {
                double cDuration = 0;
                long cOnDutyMinTime = 0;
                String cNewStatus = "";
                List<Event> cDutyEvents = EventBL.GetEventsByTimestamps(pHosDriverId, pTimestampCycleReset, pTimestampStartRecord);
                Event cPrevEvent = new Event();
                cPrevEvent.setNewDriverStatus("OFF");
                for (Event ev : cDutyEvents) {
                    // indexOf returns the first equal element, so the predecessor is looked up by
                    // that position.
                    int position = cDutyEvents.indexOf(ev);
                    if (position > 0) {
                        cPrevEvent = cDutyEvents.get(position - 1);
                    }
                    cNewStatus = EventBL.GetNewDutyStatus(cPrevEvent);
                    if ("ON".equals(cNewStatus) || "D".equals(cNewStatus) || "YM".equals(cNewStatus) || "PS".equals(cNewStatus)) {
                        if (!(EventBL.isAutomaticDrivingEventMarkedAsError(cPrevEvent))) {
                            // Before any event has been seen, the interval is measured from the
                            // cycle start; after that, from the previous event's timestamp.
                            if (cOnDutyMinTime == 0)
                                cDuration = (double) ev.getTimestamp() - pTimestampCycleReset;
                            else
                                cDuration = (double) ev.getTimestamp() - cOnDutyMinTime;
                            OnDuty += cDuration / 3600;
                        }
                    }
                    cOnDutyMinTime = ev.getTimestamp();

                }
            } catch (Exception ex) {

                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        }
        return OnDuty;
    }

    /**
     * Takes the totals recorded on the event off the shift totals, keeps the cycle total, and makes the event
     * the shift start.
     */
    private static void moveDCP(DriverAcum pDrvAcum, Event cCurrentEvent) {
        // The event's stored totals are the running totals up to that event, so subtracting them
        // leaves only the hours logged after it in the shift.
        pDrvAcum.setOnShiftAcum(pDrvAcum.getOnShiftAcum() - cCurrentEvent.getOnAcum());
        pDrvAcum.setDrvShiftAcum(pDrvAcum.getDrvShiftAcum() - cCurrentEvent.getdAcum());
        pDrvAcum.setShiftStartTimestamp(cCurrentEvent.getTimestamp());
    }

    /**
     * Recomputes the current event's totals from the interval that started at the previous event
     * and updates the shared DriverAcum. Which totals grow depends on the previous event's status,
     * since that is the status the driver held during the interval. Errors are logged and the
     * event keeps whatever values were already set.
     */
    private static void updateValuesForNewDutyStatusChange(Event pCurrentEvent, Event pPreviousEvent, Driver pDriver, DriverAcum pDrvAcum, List<Event> pEvents, List<Violation> pViolation) {
        try {
            double cDuration;
            double cAmountExenption;
            double cAmountRealOnDuty;
            String cPrevDutyStatus;
            String cNewDutyStatus;

            // Derived fields are zeroed first so that no value from an earlier run survives for a
            // status branch that does not set it.
            pCurrentEvent.setResetType(0);
            pCurrentEvent.setOnAcum(0);
            pCurrentEvent.setdAcum(0);
            pCurrentEvent.setOnDuty(0);
            pCurrentEvent.setOffAcum(0);
            pCurrentEvent.setOnDuty24H(0);
            pCurrentEvent.setOffDuty(0);

            pCurrentEvent.setOffDuty24H(0);
            pCurrentEvent.setDriving(0);
            pCurrentEvent.setDriving24H(0);
            pCurrentEvent.setOffAcumUSA(0);

            if (pPreviousEvent != null) {
                // The interval is in hours; for example, 5400 seconds gives 1.5.
                cDuration = ((double) (pCurrentEvent.getTimestamp() - pPreviousEvent.getTimestamp())) / 3600;
                pCurrentEvent.setDurationTime(cDuration);
                cPrevDutyStatus = EventBL.GetNewDutyStatus(pPreviousEvent);

                switch (cPrevDutyStatus) {
                    case "OFF":
                        // Off time keeps the shift totals and adds to the consecutive off total.
                        // For example, 6 off hours before plus a 2.5-hour interval gives 8.5,
                        // which is at least 8 and resets the shift. Intervals of D, ON, YM or PS
                        // pass 0 here, which breaks the run.
                        UpdateAcum(pCurrentEvent, pPreviousEvent.getOnAcum(), pPreviousEvent.getdAcum(), 0, cDuration, 0, 0, pPreviousEvent.getOffAcumUSA() + (cDuration));
                        if (pCurrentEvent.getOffAcumUSA() >= 8) {
                            ShiftReset(pDrvAcum, pCurrentEvent, pPreviousEvent);
                        }
                        break;
                    case "PU":
                        UpdateAcum(pCurrentEvent, pPreviousEvent.getOnAcum(), pPreviousEvent.getdAcum(), 0, cDuration, 0, 0, pPreviousEvent.getOffAcumUSA() + (cDuration));
                        if (pCurrentEvent.getOffAcumUSA() >= 8) {
                            ShiftReset(pDrvAcum, pCurrentEvent, pPreviousEvent);
                        }
                        break;
                    case "SB":
                        pDrvAcum.setOnCycleAcum(pDrvAcum.getOnCycleAcum());
                        UpdateAcum(pCurrentEvent, pPreviousEvent.getOnAcum(), pPreviousEvent.getdAcum(), 0, cDuration, 0, 0, pPreviousEvent.getOffAcumUSA() + cDuration);
                        if (pCurrentEvent.getOffAcumUSA() >= 8) {
                            ShiftReset(pDrvAcum, pCurrentEvent, pPreviousEvent);
                        } else {
                            // A sleeper period of at least 2 hours counts as one half of a split.
                            // The split timestamp stored is the current event's time, which is the
                            // end of the sleeper period.
                            if (pCurrentEvent.getDurationTime() >= 2) {
                                if ((pDrvAcum.getSbSplitTimestamp() == 0)) {
                                    if (pDrvAcum.getShiftStartTimestamp() != pCurrentEvent.getTimestamp()) {
                                        pDrvAcum.setSbSplitTimestamp(pCurrentEvent.getTimestamp());
                                        pDrvAcum.setSbSplitDuration(pCurrentEvent.getDurationTime());
                                    }
                                } else {
                                    // If this period and the remembered one together reach 8
                                    // hours, for example 3 + 5, the shift start moves to this
                                    // event and the remembered split is cleared.
                                    if ((pDrvAcum.getSbSplitDuration() + pCurrentEvent.getDurationTime()) >= 8) {
                                        if (canMoveDCP(pDrvAcum)) {
                                            moveDCP(pDrvAcum, pCurrentEvent);
                                            pDrvAcum.setSbSplitTimestamp(0);
                                            pDrvAcum.setSbSplitDuration(0);
                                        }
                                    } else {
                                        // If the pair falls short, an earlier sleeper period
                                        // between shift start and the remembered split is searched
                                        // for a pairing that reaches 8 hours.
                                        Event closerLowerEvent = findCloserEventToSplit(pDrvAcum.getShiftStartTimestamp(), pDrvAcum.getSbSplitTimestamp(), pCurrentEvent, pEvents);
                                        if (closerLowerEvent != null && canMoveDCP(pDrvAcum)) {
                                            pDrvAcum.setSbSplitTimestamp(closerLowerEvent.getTimestamp());
                                            pDrvAcum.setSbSplitDuration(closerLowerEvent.getDurationTime());
                                            moveDCP(pDrvAcum, closerLowerEvent);
                                            pDrvAcum.setSbSplitTimestamp(0);
                                            pDrvAcum.setSbSplitDuration(0);
                                        }
                                    }

                                    // Unless the shift starts at this event, this sleeper period
                                    // becomes the remembered half for the next pairing.
                                    if (pDrvAcum.getShiftStartTimestamp() != pCurrentEvent.getTimestamp()) {
                                        pDrvAcum.setSbSplitTimestamp(pCurrentEvent.getTimestamp());
                                        pDrvAcum.setSbSplitDuration(pCurrentEvent.getDurationTime());
                                    }
                                }
                            }
                        }
                        break;
                    case "D":
                        if (EventBL.isEventDrivingAutomatic(pPreviousEvent) && (pPreviousEvent.getClientData1() == 1)) {
                        } else {
                            // The exemption hours are subtracted from the interval and the
                            // absolute value is taken, so the amount added is not negative.
                            // Driving time raises the shift on-duty, shift driving and cycle
                            // totals.
                            double minutesDiffPCWithDuration = (cDuration - EventBL.GetAmountExemption(pPreviousEvent, pCurrentEvent, pDriver));
                            cAmountExenption = Math.abs(minutesDiffPCWithDuration);
                            UpdateAcum(pCurrentEvent, pPreviousEvent.getOnAcum() + cAmountExenption, pPreviousEvent.getdAcum() + cAmountExenption, 0, 0, cAmountExenption, 0, 0);
                            pDrvAcum.setOnShiftAcum(pDrvAcum.getOnShiftAcum() + cAmountExenption);
                            pDrvAcum.setDrvShiftAcum(pDrvAcum.getDrvShiftAcum() + cAmountExenption);
                            pDrvAcum.setOnCycleAcum(pDrvAcum.getOnCycleAcum() + cAmountExenption);
                            checkViolations(pCurrentEvent, pPreviousEvent, pDrvAcum, pDriver, pViolation);
                        }
                        break;
                    case "ON":
                    case "YM":
                    case "PS":
                        // On-duty, YM and PS time raise the on-duty totals but not the driving
                        // totals.
                        double minutesOnDutyOnYmPs = (cDuration - EventBL.GetAmountExemption(pPreviousEvent, pCurrentEvent, pDriver));
                        cAmountRealOnDuty = Math.abs(minutesOnDutyOnYmPs);
                        UpdateAcum(pCurrentEvent, pPreviousEvent.getOnAcum() + cAmountRealOnDuty, pPreviousEvent.getdAcum(), 0, 0, cAmountRealOnDuty, 0, 0);
                        pDrvAcum.setOnShiftAcum(pDrvAcum.getOnShiftAcum() + cAmountRealOnDuty);
                        pDrvAcum.setOnCycleAcum(pDrvAcum.getOnCycleAcum() + cAmountRealOnDuty);
                        break;
                }

                cNewDutyStatus = EventBL.GetNewDutyStatus(pCurrentEvent);
                // A driver starting to drive while already over a limit is caught here, even when
                // the previous interval was not driving.
                if (cNewDutyStatus.equals("D")) {
                    checkViolations(pCurrentEvent, pPreviousEvent, pDrvAcum, pDriver, pViolation);
                }

            }

        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

}
