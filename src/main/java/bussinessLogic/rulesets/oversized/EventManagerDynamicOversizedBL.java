/*
 * Recomputes a driver's hours-of-service totals by replaying duty-status events in timestamp
 * order, raising driving-shift, on-duty-shift, on-duty-cycle and home-base violations along the
 * way. Each step passes an event, its recalculated predecessor and the one before that to
 * updateValuesForNewDutyStatusChange. That method branches on the predecessor's status, adds
 * elapsed time to a shared DriverAcum and applies shift resets, cycle resets or split rest. The
 * full replay saves changed events, the accumulator, a dashboard and violations and queues
 * transfers; the shorter one copies only break and shift violation flags back to its caller. Order
 * matters because each event's totals chain from its predecessor's.
 */
package bussinessLogic.rulesets.oversized;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;
import modelClasses.responses.ViolationResponse;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * In this class we implement the dynamic algorithm
 */
public class EventManagerDynamicOversizedBL {

    /**
     * Tag for debug logs and for the CheckViolations error report; the other methods pass literal
     * prefixes to the error reporter.
     */
    private static final String TAG = "EventManagerDynamicAsphaltBL";
    /**
     * Shift start from before the latest ShiftReset, saved before UpdateDriverAcum overwrites it.
     * Being static, it keeps the value of the last reset across calls and replays, and stays 0
     * until a reset happens. checkInHomeBaseViolation counts on-duty time from it, or from the
     * current shift start while it is 0.
     */
    private static long shiftBeforeActual;
    private static final boolean underShortHaul = true;

    /**
     * Checks for violations on driving shift, on duty shift and on duty cycle.
     */
    private static void CheckViolations(Event actualEvent, Event previousEvent, DriverAcum acum, Driver driver, List<Event> events,
                                        List<Violation> violations) {
        try {
            // The previous status is the one in force during the segment that just ended at
            // actualEvent; the actual status is the one beginning now.
            String previousNewDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
            String actualNewDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
            Violation newViolation = null;

            //region Driving shift violation
            long violationTimestamp = actualEvent.getTimestamp(); // Actual timestamp
            long last30BreakTimestamp = acum.getLastBreakTimestamp();
            int drivingShiftHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
            int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

            // The driving-shift check fires once per shift: vioDrvShift stays 1 until
            // UpdateDriverAcum clears it on a shift or cycle reset, and a rule set whose code or
            // hour limit is 0 never triggers it.
            if (drivingShiftViolationCode > 0 && drivingShiftHours > 0 && acum.getVioDrvShift() == 0 &&
                    acum.getDrvShiftAcum() >= drivingShiftHours) {

                if (previousNewDutyStatus.equals("D")) {
                    // Only a driving segment can push the driving total over, so the crossing
                    // moment is backdated from now by the excess hours. Example: limit 11,
                    // drvShiftAcum 11.5 and actual timestamp T give T - 1800.
                    violationTimestamp = (long) (actualEvent.getTimestamp() - ((acum.getDrvShiftAcum() - drivingShiftHours) * 3600d));
                    // The violation runs from the start of the driving segment to the crossing
                    // moment.
                    newViolation = new Violation(actualEvent.getHosDriverId(), previousEvent.getTimestamp(),
                            violationTimestamp, drivingShiftViolationCode, drivingShiftHours + "-Hours Shift Driving Limit");
                    ApolloLogger.getInstance().d(TAG,"In CheckViolations 1 Triggered violation: " + drivingShiftHours + "-Hours Shift Driving Limit" + new Gson().toJson(newViolation));

                }
                if (newViolation != null) {
                    // Setting the flag stops later events in the same shift from adding the same
                    // violation again.
                    acum.setVioDrvShift(1);
                    violations.add(newViolation);
                }
            }
            //endregion

            //region OnDuty shift violation
            newViolation = null;
            // The on-duty shift limit depends on whether short haul is enabled on this event.
            int onDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                    false, actualEvent.getIsShortHaulEnabled());
            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

            // Once the limit is reached, the violation's time depends on which side of the segment
            // is driving.
            if (onDutyShiftViolationCode > 0 && acum.getVioOnShift() == 0 && acum.getOnShiftAcum() >= onDutyShiftHours) {
                if (previousNewDutyStatus.equals("D")) {
                    violationTimestamp = (long) (actualEvent.getTimestamp() - ((acum.getOnShiftAcum() - onDutyShiftHours) * 3600d));
                    // The backdated crossing must fall inside the driving segment. Example: limit
                    // 14, onShiftAcum 14.25, previous at T - 3600 and actual T give T - 900,
                    // inside. If it falls earlier, nothing is added and the flag stays 0.
                    if (violationTimestamp > previousEvent.getTimestamp() && violationTimestamp <= actualEvent.getTimestamp()) {
                        newViolation = new Violation(actualEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                violationTimestamp, onDutyShiftViolationCode, onDutyShiftHours + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG,"In CheckViolations 2 Triggered violation: " + onDutyShiftHours + "-Hours Shift OnDuty Limit" + new Gson().toJson(newViolation));

                    }
                } else if (actualNewDutyStatus.equals("D")) {

                    // Starting to drive after the on-duty limit was already reached is recorded as
                    // an instant violation at the new driving event's timestamp.
                    newViolation = new Violation(actualEvent.getHosDriverId(), actualEvent.getTimestamp(),
                            actualEvent.getTimestamp(), onDutyShiftViolationCode, onDutyShiftHours +
                            "-Hours Shift OnDuty Limit");
                    ApolloLogger.getInstance().d(TAG, "In CheckViolations 3 Triggered violation: " + onDutyShiftHours + "-Hours Shift OnDuty Limit" + new Gson().toJson(newViolation));
                }
                if (newViolation != null) {
                    acum.setVioOnShift(1);
                    violations.add(newViolation);
                }
            }
            //endregion

            //region OnDuty cycle violation
            newViolation = null;
            // The cycle check mirrors the on-duty shift check with the cycle total and its own
            // flag, which UpdateDriverAcum clears on both shift and cycle resets.
            int onDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            if (onDutyCycleViolationCode > 0 && onDutyCycleHours > 0 && acum.getVioOnCycle() == 0 &&
                    acum.getOnCycleAcum() >= onDutyCycleHours) {

                if (previousNewDutyStatus.equals("D")) {
                    // Same backdating with the cycle limit. Example: limit 70, onCycleAcum 70.5
                    // and actual T give T - 1800, kept only if it is after the previous event.
                    violationTimestamp = (long) (actualEvent.getTimestamp() - ((acum.getOnCycleAcum() - onDutyCycleHours) * 3600d));
                    if (violationTimestamp > previousEvent.getTimestamp() && violationTimestamp <= actualEvent.getTimestamp()) {
                        newViolation = new Violation(actualEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                violationTimestamp, onDutyCycleViolationCode, onDutyCycleHours + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In CheckViolations 3 Triggered violation: " + onDutyCycleHours + " Hours On-Duty Limit" + new Gson().toJson(newViolation));

                    }
                } else if (actualNewDutyStatus.equals("D")) {
                    // Driving begins after the cycle hours were already used up, so the violation
                    // is instant at this event.
                    newViolation = new Violation(actualEvent.getHosDriverId(), actualEvent.getTimestamp(),
                            actualEvent.getTimestamp(), onDutyCycleViolationCode, onDutyCycleHours + " Hours On-Duty Limit");
                    ApolloLogger.getInstance().d(TAG, "In CheckViolations 4 Triggered violation: " + onDutyCycleHours + " Hours On-Duty Limit" + new Gson().toJson(newViolation));
                }
                if (newViolation != null) {
                    acum.setVioOnCycle(1);
                    violations.add(newViolation);
                }
            }
            //endregion
        } catch (Exception ex) {
            // Failures are reported and logged; violations added before the failure stay in the
            // list.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * This method is used to reset the all cycle values and the driver short haul mode
     */
    private static void CycleReset(Driver driver, DriverAcum acum, Event actualEvent, Event previousEvent) {
        try {
            // Clears the shift and cycle totals and all violation and split flags; shift start,
            // split and break timestamps move to this event, the cycle start comes from
            // GetStartingCycleTimestamp for it, and the long haul timestamp becomes 0.
            UpdateDriverAcum(acum, 0, 0, actualEvent.getTimestamp(),
                    EventManagerUtil.GetStartingCycleTimestamp(driver, actualEvent.getTimestamp()),
                    actualEvent.getTimestamp(), actualEvent.getTimestamp(), actualEvent.getTimestamp(), 0);

            // A predecessor that carried a reset mark is rewritten with reset type 0, keeping its
            // on, driving and on-duty values, so the mark sits only on the latest event of the off
            // stretch; its off accumulator takes its off-duty value.
            if (previousEvent.getResetType() != 0)
                UpdateEventAcum(previousEvent, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0,
                        previousEvent.getOffDuty(), previousEvent.getOnDuty());

            //check short haul status
            if (driver != null && driver.getShortHaulEnabled() == 1) {
                // Short haul is turned off on every cycle reset, saved, and set on the active
                // driver held by MySingleton so later calls see it.
                driver.setShortHaulEnabled(0);
                driver.setShortHaulTimestamp(0);
                DriverBL.UpdateDriver(driver);
                MySingleton.getInstance().setActiveDriver(driver);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.CycleReset: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * This method is used to get an event by timestamp from a list.
     *
     * @param eventTimestamp The event timestamp you want to find the event.
     * @param events         The list of events.
     * @return The event at the specific timestamp.
     */
    private static Event GetEvent(long eventTimestamp, List<Event> events) {
        try {
            // Scans from the end, so with several events at the same timestamp the last one in the
            // list is returned; null when none matches or the scan fails.
            for (int i = events.size() - 1; i >= 0; i--) {
                Event iEvent = events.get(i);
                if (iEvent.getTimestamp() == eventTimestamp) {
                    return iEvent;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.GetEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    /**
     * Responsible for reset shift Driving and shift ON duty when the driving driver take a 10 hours break.
     * Resets only happens at AcumOffDuty values greater or equal 10.
     */
    private static void ShiftReset(DriverAcum acum, Event actualEvent, Event previousEvent, Driver driver) {
        try {

            // The shift reset threshold is a fixed 10 hours of consecutive off time, read from the
            // off chain the caller has set on actualEvent.
            if (actualEvent.getOffAcumUSA() >= 10) {

                // The predecessor's shift-reset mark is cleared, so as an off stretch continues
                // past 10 hours the mark moves forward to the newest event.
                if (previousEvent.getResetType() == 1)
                    previousEvent.setResetType(0);


                long shiftTimestamp = actualEvent.getTimestamp();
                double actualOnDuty = 0;
                //region Reset shift by full break of ten hours
                if (actualEvent.getOffDuty() > 0 && actualEvent.getOnDuty() > 0) {
                    // When the event holds both off and on-duty hours, the new shift starts that
                    // many on-duty hours earlier and carries them. Example: onDuty 1.5 at T starts
                    // the shift at T - 5400 with onShiftAcum 1.5.
                    shiftTimestamp = (long) (shiftTimestamp - (actualEvent.getOnDuty() * 3600d));
                    actualOnDuty = actualEvent.getOnDuty();
                }
                //endregion
                //get the timestamp from the previews driver shift
                shiftBeforeActual = acum.getShiftStartTimestamp();

                // Keeps the cycle total, cycle start and long haul timestamp; clears the driving
                // total and all violation and split flags; shift start, split and break timestamps
                // move to the new shift start.
                UpdateDriverAcum(acum, actualOnDuty, acum.getOnCycleAcum(), shiftTimestamp, acum.getCycleStartTimestamp(),
                        shiftTimestamp, shiftTimestamp, shiftTimestamp, acum.getLongHaulTimestamp());

                // Reset type 1 tells the caller a shift reset happened here; callers check it to
                // skip the split and on-duty handling for this event.
                actualEvent.setResetType(1);

                //check short haul status
                if (driver != null && driver.getShortHaulEnabled() == 1 && EventBL.DriverUsedShortHaul(driver, shiftBeforeActual)) {
                    // Short haul is turned off only when EventBL.DriverUsedShortHaul reports it
                    // used in the shift that began at the saved old start.
                    driver.setShortHaulEnabled(0);
                    driver.setShortHaulTimestamp(0);
                    DriverBL.UpdateDriver(driver);
                    MySingleton.getInstance().setActiveDriver(driver);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.DailyClean: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Updates driver accumulators
     */
    private static void UpdateDriverAcum(DriverAcum acum, double OnShiftAcum, double OnCycleAcum,
                                         long ShiftStartTimestamp, long CycleStartTimestamp, long SBLastBreakTimestamp,
                                         long SBOffSplitTimestamp, long LastBreakTimestamp, long longHaulTimestamp) {
        try {
            // Both reset paths go through here, so the driving total, split state and the drive,
            // on-shift, cycle, break and home-base violation flags start at 0 in a new shift or
            // cycle.
            acum.setDrvShiftAcum(0);
            acum.setOnShiftAcum(OnShiftAcum);
            acum.setOnCycleAcum(OnCycleAcum);
            acum.setShiftStartTimestamp(ShiftStartTimestamp);
            acum.setCycleStartTimestamp(CycleStartTimestamp);
            acum.setVioDrvShift(0);
            acum.setVioOnShift(0);
            acum.setVioOnCycle(0);
            acum.setSb8H(0);
            acum.setSbSplitDuration(0);
            // The SB split timestamp comes from the SBLastBreakTimestamp argument; both callers
            // pass the new shift start or event time there.
            acum.setSbSplitTimestamp(SBLastBreakTimestamp);
            acum.setOffSplit(0);
            acum.setOffSplitTimestamp(SBOffSplitTimestamp);
            acum.setVioBreak(0);
            acum.setLastBreakTimestamp(LastBreakTimestamp);
            acum.setLongHaulTimestamp(longHaulTimestamp);
            acum.setVioHomeBase(0);
        } catch (Exception ex) {
            // Errors are reported and logged; fields set before the failure keep their new values.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.UpdateDriverAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    private static void UpdateEventAcum(Event Event, double OnAcum, double dAcum, int ResetType,
                                        double OffAcum, double OnDuty) {
        try {
            Event.setOnAcum(OnAcum);
            Event.setdAcum(dAcum);
            Event.setResetType(ResetType);
            // The OffAcum argument is written to both the off accumulator and the off-duty value,
            // so callers pass the off-duty duration there; OnDuty is stored on its own.
            Event.setOffAcum(OffAcum);
            Event.setOffDuty(OffAcum);
            Event.setOnDuty(OnDuty);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.UpdateEventAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Updates values for any change made on Events of driver (add, edit or remove)
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum acum, List<Violation> violations, long eventTimestamp) {
        try {
            // The replay begins at the stored shift start, so events before it keep their saved
            // totals.
            long startLoopTimestamp = acum.getShiftStartTimestamp();
            // Loads the driver's events from the shift start up to eventTimestamp.
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), acum.getShiftStartTimestamp(), eventTimestamp);

            //region - Remove all driving automatic events that are disabled
            EventBL.RemoveDrivingAutomaticsDisableEvents(events);
            //endregion

            //region - Get accums from latest shift reset
            //Keep the deferral values of the stored accum
            DriverAcum tempAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            // Deferral values are carried from the stored accumulator into the fresh one; they
            // stay 0 when nothing is stored.
            int deferralContinuousDay = 0, offDutyTimeDeferred = 0;
            long deferralTimestamp = 0;
            if (tempAcum != null) {
                deferralContinuousDay = tempAcum.getDeferralDay();
                deferralTimestamp = tempAcum.getDeferralTimestamp();
                offDutyTimeDeferred = tempAcum.getOffDutyTimeDeferred();
            }
            DriverAcum localShiftAcum;

            // The fresh accumulator keeps the caller's cycle total, cycle start, cycle violation
            // flag, last break timestamp and the deferral values and starts the shift totals at 0;
            // other timestamp positions take the shift start. The caller's acum is not touched
            // during the replay.
            localShiftAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, acum.getOnCycleAcum(),
                    startLoopTimestamp, acum.getCycleStartTimestamp(), 0, 0, acum.getVioOnCycle(), 0, 0,
                    startLoopTimestamp, 0, startLoopTimestamp, 0, acum.getLastBreakTimestamp(), deferralContinuousDay, deferralTimestamp, 0, 0, 0, 0, 0, 0, 0, startLoopTimestamp, startLoopTimestamp, 0, 0, 0, 0, 0, 0, 0, offDutyTimeDeferred, 0, 0);
            //endregion

            //Events that will replace to the actual
            List<Event> newEvents = new ArrayList<>();
            //region Update the value for each Event of actual shift
            for (int i = 0; i < events.size(); i++) {

                Event actualEvent = events.get(i);
                actualEvent = (Event) events.get(i).clone();
                // Events after eventTimestamp stop the loop.
                if (actualEvent.getTimestamp() > eventTimestamp)
                    break;

                Event previousEvent = null;
                Event previousbeforeEvent = null;
                // The predecessor comes from the list of already processed events, so its totals
                // are the recalculated ones rather than the stored ones.
                if (i != 0 && newEvents.size() > 0)
                    previousEvent = newEvents.get(newEvents.size() - 1);
                if (i > 1 && newEvents.size() > 1)
                    previousbeforeEvent = newEvents.get(newEvents.size() - 2);

                // The first event's predecessor is the stored event before it, or an OFF
                // placeholder at timestamp 0 when there is none.
                if (previousEvent == null) {
                    previousEvent = EventBL.GetBefore(driver.getHosDriverId(), actualEvent.getTimestamp());
                    if (previousEvent == null) {
                        previousEvent = new Event();
                        previousEvent.setNewDriverStatus("OFF");
                        previousEvent.setHosHeaderId(0);
                        previousEvent.setTimestamp(0);
                    }
                }
                // An OFF placeholder as the event before the predecessor makes the SB-after-PS and
                // PS-after-SB rules fail for the first two events.
                if (previousbeforeEvent == null) {
                    previousbeforeEvent = new Event();
                    previousbeforeEvent.setNewDriverStatus("OFF");
                }

                // The processed events list is passed as the shift's event history for the
                // home-base, break and split checks.
                updateValuesForNewDutyStatusChange(actualEvent, previousEvent, previousbeforeEvent, driver, localShiftAcum, newEvents, violations);
                // The SB branch can change the predecessor's on-duty and off values, so it is
                // written back into the last slot before the new event is appended.
                if (newEvents.size() > 0)
                    newEvents.set(newEvents.size() - 1, previousEvent);
                newEvents.add(actualEvent);

            }
            //endregion

            acum.setVioBreak(localShiftAcum.getVioBreak());
            // Together with the break flag, only the break timestamp and the on-shift and
            // driving-shift flags flow back to the caller; this method saves neither the
            // recalculated events nor the totals.
            acum.setLastBreakTimestamp(localShiftAcum.getLastBreakTimestamp());
            acum.setVioOnShift(localShiftAcum.getVioOnShift());
            acum.setVioDrvShift(localShiftAcum.getVioDrvShift());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Raises at most one home-base violation per shift, guarded by vioHomeBase, when the on-duty
     * hours summed over events since the shift start exceed the on-duty shift limit and
     * EventBL.isDriverInHomeBase reports the current event away from home base.
     */
    private static void checkInHomeBaseViolation(Driver driver, DriverAcum acum, Event currentEvent, List<Event> events, List<Violation> violations) {

        Event e = new Event();
        e.setNewDriverStatus("OFF");
        // Adverse conditions for the event's rule set change the on-duty limit used here, whereas
        // CheckViolations passes false in that position.
        boolean isAdverseEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentEvent.getHosRuleSetId(), currentEvent.getAdverseConditions());

        int onDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                isAdverseEnabled, currentEvent.getIsShortHaulEnabled());

        double onDutyCounter = 0;
        long shiftStart = shiftBeforeActual != 0 ? shiftBeforeActual : acum.getShiftStartTimestamp();
        long lastTimestampOnDuty = 0;
        //work on a copy so the caller's list is not changed
        List<Event> shiftEvents = new ArrayList<>(events);
        // The current event is appended to the copy so its own on-duty time is counted.
        shiftEvents.add(currentEvent);
        for (Event event : shiftEvents) {
            // On-duty time is summed from the saved previous shift start, not from the current
            // one, unless none has been saved yet.
            if (event.getTimestamp() >= shiftStart) {
                if (event.getOnDuty() > 0) {
                    double onDuty;
                    // The first event at or after shiftStart counts the whole span from shiftStart
                    // to itself; later events add their own on-duty value. Example: shift start S
                    // and a first event at S + 7200 with onDuty 1 add 2 hours.
                    if (lastTimestampOnDuty == 0)
                        onDuty = ((event.getTimestamp() - shiftStart) / 3600d);
                    else
                        onDuty = event.getOnDuty();
                    onDutyCounter += onDuty;

                    // The limit must be exceeded, not just reached.
                    if (onDutyCounter > onDutyShiftHours && acum.getVioHomeBase() == 0 && !EventBL.isDriverInHomeBase(driver, currentEvent)) {
                        int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                        // With no violation code for the rule set nothing is added and the flag
                        // stays 0, so the check repeats on later events.
                        if (onDutyShiftViolationCode > 0) {
                            Violation newViolation = new Violation(currentEvent.getHosDriverId(),
                                    currentEvent.getTimestamp(), currentEvent.getTimestamp(),
                                    onDutyShiftViolationCode, onDutyShiftHours +
                                    "-Hours ON without return to home base");
                            ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 1 Triggered violation: " + onDutyShiftHours + "-Hours ON without return to home base" + new Gson().toJson(newViolation));
                            acum.setVioHomeBase(1);
                            violations.add(newViolation);
                        }
                    }
                }

                // Any event at or after shiftStart, even one with no on-duty time, ends the
                // first-event case.
                lastTimestampOnDuty = event.getTimestamp();
            }

        }

    }

    /**
     * Runs the listed events through updateValuesForNewDutyStatusChange with a throwaway
     * accumulator and returns the timestamp of the last event in the first run of consecutive
     * reset-marked events at or after cycleReset. Example: reset marks 0, 1, 1, 0 at t1 to t4 with
     * cycleReset no later than t2 give t3. If no event is marked, or the list ends inside the run,
     * cycleReset itself is returned.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long cycleReset) {
        if (events != null) {

            // Violations and processed events from this pass are discarded; newEvents stays empty,
            // so checks that read the history see none.
            List<Violation> violations = new ArrayList<>();
            List<Event> newEvents = new ArrayList<>();
            DriverAcum localShiftAcum = new DriverAcum();
            long lastCycleResetTimestamp = 0;

            //region Update the value for each Event of actual shift
            for (int i = 0; i < events.size(); i++) {

                Event previousEvent = null;
                Event previousbeforeEvent = null;
                // Predecessors are taken from the raw list, whose entries earlier iterations have
                // already rewritten in place.
                if (i > 0)
                    previousEvent = events.get(i - 1);
                if (i > 1)
                    previousbeforeEvent = events.get(i - 2);

                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                    previousEvent.setHosHeaderId(0);
                    previousEvent.setTimestamp(0);
                }
                if (previousbeforeEvent == null) {
                    previousbeforeEvent = new Event();
                    previousbeforeEvent.setNewDriverStatus("OFF");
                }
                // The listed event itself is passed, so its accumulator fields and reset type are
                // overwritten; that reset type is what the next line reads.
                updateValuesForNewDutyStatusChange(events.get(i), previousEvent, previousbeforeEvent, driver, localShiftAcum, newEvents, violations);

                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= cycleReset)
                    lastCycleResetTimestamp = events.get(i).getTimestamp();
                else if (lastCycleResetTimestamp != 0)
                    return lastCycleResetTimestamp;

            }
            //endregion

        }
        return cycleReset;
    }

    /**
     * Sums hours spent in ON, D or YM from cycleStartTimestamp over the loaded events up to
     * firstShiftAfterReset, used to seed the cycle total; returns 0 when the start is 0 or not
     * before a nonzero end.
     */
    private static double getOnDutyCycle(int hosDriverId, long cycleStartTimestamp, long firstShiftAfterReset) {
        double drvCycleAcum = 0;
        if (cycleStartTimestamp > 0 && (firstShiftAfterReset == 0 || cycleStartTimestamp < firstShiftAfterReset)) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, cycleStartTimestamp, firstShiftAfterReset);
                Event previousEvent = null;
                for (Event event : events) {
                    // An event exactly at the start only serves as the predecessor of the next
                    // one.
                    if (event.getTimestamp() > cycleStartTimestamp) {

                        // The first counted event's predecessor may lie before the window, so it
                        // is looked up in storage, with an OFF placeholder when none exists.
                        if (previousEvent == null)
                            previousEvent = EventBL.GetBefore(hosDriverId, event.getTimestamp());
                        if (previousEvent == null) {
                            previousEvent = new Event();
                            previousEvent.setNewDriverStatus("OFF");
                        }
                        String previousEventNewDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                        if ("ON".equals(previousEventNewDutyStatus) || "D".equals(previousEventNewDutyStatus) ||
                                "YM".equals(previousEventNewDutyStatus)) {
                            // Automatic driving events marked as error do not count.
                            if (!EventBL.isAutomaticDrivingEventMarkedAsError(previousEvent)) {
                                // A predecessor before the window counts only from the window
                                // start. Example: ON at C - 3600 followed by an event at C + 1800
                                // adds 0.5 hours.
                                if (previousEvent.getTimestamp() >= cycleStartTimestamp) {
                                    drvCycleAcum += ((event.getTimestamp() - previousEvent.getTimestamp()) / 3600d);
                                } else if (previousEvent.getTimestamp() < cycleStartTimestamp) {
                                    drvCycleAcum += ((event.getTimestamp() - cycleStartTimestamp) / 3600d);
                                }
                            }
                        }

                    }
                    // Every event, including ones not after the start, becomes the next
                    // predecessor.
                    previousEvent = event;

                }
            } catch (Exception ignored) {
            }
        }

        // An error ends the sum early and the partial total is returned.
        return drvCycleAcum;
    }

    /**
     * Reset all event's accums to updates
     */
    private static void resetAccums(Event event) {
        // Every computed field is zeroed so the event's totals come only from its predecessor in
        // this replay; the caller sets the duration right after.
        event.setResetType(0);
        event.setOnAcum(0);
        event.setdAcum(0);
        event.setOnDuty(0);
        event.setOffAcum(0);
        event.setOnDuty24H(0);
        event.setOffDuty(0);
        event.setOffDuty24H(0);
        event.setDriving(0);
        event.setDriving24H(0);
        event.setOffAcumUSA(0);
        event.setRightOffDuty(0);
    }

    /**
     * Remove violations created by the dynamic algorithm (break, driving shift and on duty shift violations)
     */
    private static void resetViolations(Event actualEvent, DriverAcum acum, List<Violation> violations, Driver driver, long eventTimestamp) {
        try {
            // Only break, driving-shift and on-duty-shift codes are removed; cycle and home-base
            // violations are kept.
            List<Integer> codes = new ArrayList<>();
            codes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            codes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            codes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
            List<Violation> resetedViolation = new ArrayList<>();
            if (violations != null && violations.size() != 0) {
                for (int i = 0; i < violations.size(); i++) {
                    Violation violation = violations.get(i);
                    // In-memory violations are removed only when timestamped at or after the
                    // current shift start.
                    if (codes.contains(violation.getViolationCode()) && violation.getViolationTimestamp() >= acum.getShiftStartTimestamp())
                        resetedViolation.add(violations.get(i));
                }
                violations.removeAll(resetedViolation);
            }

            // Stored violations from the shift start with a matching code are deleted locally, and
            // a delete transfer is queued for each.
            List<Violation> violationsOnDB = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), acum.getShiftStartTimestamp());
            if (violationsOnDB != null && violationsOnDB.size() > 0) {
                for (int index = 0; index < violationsOnDB.size(); index++) {
                    Violation v = violationsOnDB.get(index);
                    if (codes.contains(v.getViolationCode())) {
                        Gson gson = new Gson();
                        String violationJson;
                        // A violation whose server id is 0 is sent whole; one with a server id is
                        // sent as just that id in a ViolationResponse.
                        if (v.getHosViolationId() == 0)
                            violationJson = gson.toJson(v);
                        else {
                            ViolationResponse vr = new ViolationResponse();
                            vr.setHosViolationId(v.getHosViolationId());
                            violationJson = gson.toJson(vr);
                        }
                        Transfer t = new Transfer();
                        t.setData(violationJson);
                        t.setHosDriverId(driver.getHosDriverId());
                        t.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(t);
                        ViolationBL.DeleteViolationsByLocalId(v.getLocalViolationId());
                    }
                }
            }

            // Only if in-memory violations were removed and the shift still exceeds 8 driving
            // hours or the on-duty limit are events recalculated up to eventTimestamp through
            // EventManagerUtil.UpdateEventsForDutyStatusChange, so violations can be raised again
            // under the new shift start.
            if (resetedViolation.size() > 0) {
                boolean isAdverseEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(actualEvent.getHosRuleSetId(), actualEvent.getAdverseConditions());
                // Short haul here comes from the driver's flag, not from the event's.
                int onDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseEnabled, driver.getShortHaulEnabled() == 1);
                if (acum.getDrvShiftAcum() > 8 || onDutyShiftHours < acum.getOnShiftAcum())
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, acum, violations, eventTimestamp);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * This method is used to set the last 30 minute break of the drivers.
     */
    private static void setLast30BreakTimestamp(Event actualEvent, Event previousEvent, DriverAcum acum, List<Event> driverEvents) {

        // Nothing changes when this event is already the last break or the predecessor is driving,
        // with both type and code matching D. Otherwise the break moves to this event if the
        // predecessor was the break start, or if the segment just ended or the off chain is at
        // least 0.5 hours, that is 30 minutes.
        if (actualEvent.getTimestamp() != acum.getLastBreakTimestamp() &&
                (previousEvent.getEventType() != EventTypeInfo.DUTY_STATUS_D.getEventType() || previousEvent.getEventCode() != EventTypeInfo.DUTY_STATUS_D.getEventCode())) {

            //If the previous event timestamp is equal to the last break fill it with the actual event timestamp
            if (previousEvent.getTimestamp() == acum.getLastBreakTimestamp()) {
                acum.setLastBreakTimestamp(actualEvent.getTimestamp());
            } else {

                //If the actual event takes 30 minute or more the last break have to be the same as the actual timestamp
                //Or if the off duty is greater than 30 minutes the last break have to be the same as the actual timestamp
                if (actualEvent.getDurationTime() >= 0.5 || actualEvent.getOffAcumUSA() >= 0.5) {
                    // A qualifying break also clears the break violation flag.
                    acum.setLastBreakTimestamp(actualEvent.getTimestamp());
                    acum.setVioBreak(0);
                } else {
                    //If the previous event duty status is equal to driving
                    Header previousDrivingEvent = EventBL.getNextToFirstPreviousDriving(
                            driverEvents, acum.getShiftStartTimestamp(), actualEvent.getTimestamp());
                    // Without a long enough segment, the gap since the driving event found by
                    // getNextToFirstPreviousDriving within the shift is measured instead.
                    if (previousDrivingEvent != null) {
                        // The value is in hours. Example: driving at T - 2400 and this event at T
                        // give 0.67, enough for a break.
                        double breakMinutes = (actualEvent.getTimestamp() - previousDrivingEvent.getTimestamp()) / 3600d;

                        if (breakMinutes >= 0.5) {
                            acum.setLastBreakTimestamp(actualEvent.getTimestamp());
                            acum.setVioBreak(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calculates the accums of the actual event from the previous duty status and checks the violations
     */
    private static void updateValuesForNewDutyStatusChange(Event actualEvent, Event previousEvent, Event previousbeforeEvent,
                                                           Driver driver, DriverAcum acum, List<Event> events, List<Violation> violations) {
        try {
            // Totals are rebuilt from the predecessor only, so values left from an earlier replay
            // cannot leak in.
            resetAccums(actualEvent);

            if (previousEvent != null) {
                //calculate the actual duration time of the event and get the old duty status
                double durationTime = (actualEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600d;
                // The duration is the time spent in the predecessor's status, in hours.
                actualEvent.setDurationTime(durationTime);
                // The switch branches on the status in force during that segment; a status with no
                // case leaves the event's totals at 0.
                String previousNewDutyStatus = EventBL.GetNewDutyStatus(previousEvent);

                //region Update Event Acums
                switch (previousNewDutyStatus) {
                    //region Previous duty status is ON or YM
                    case "ON", "YM" -> {

                        //Check if the driver is under adverse driving or short haul exception
                        double exemption = EventBL.GetAmountExemption(previousEvent, actualEvent, driver);
                        // The exemption from GetAmountExemption is removed from the segment;
                        // Math.abs keeps the result positive, so duration 1 with exemption 1.5
                        // counts 0.5.
                        durationTime = Math.abs(durationTime - exemption);

                        //region Record cycle and shift acum in the event
                        double onAcum = previousEvent.getOnAcum() + durationTime;

                        //The onduty used on the event is the duration time
                        double onDutyAcum = durationTime;

                        //Update the driver Acum values
                        acum.setOnShiftAcum(acum.getOnShiftAcum() + durationTime);
                        // ON and YM time counts toward both the shift and the cycle totals but not
                        // toward driving.
                        acum.setOnCycleAcum(acum.getOnCycleAcum() + durationTime);
                        //endregion

                        UpdateEventAcum(actualEvent, onAcum, previousEvent.getdAcum(), 0, 0, onDutyAcum);

                        // ON and YM segments get only the home-base check, not CheckViolations.
                        checkInHomeBaseViolation(driver, acum, actualEvent, events, violations);
                    }
                    //endregion

                    //region Previous duty status is D, unless it is an automatic driving event with client data 1
                    case "D" -> {
                        // A segment started by an automatic driving event with client data 1 is
                        // skipped, leaving this event's totals at 0 and the accumulator unchanged.
                        if (!EventBL.isEventDrivingAutomatic(previousEvent) || previousEvent.getClientData1() != 1) {

                            //Check if the driver is under adverse driving or short haul exception
                            double exemption = EventBL.GetAmountExemption(previousEvent, actualEvent, driver);
                            durationTime = Math.abs(durationTime - exemption);

                            //region Record cycle and shift acum in the event
                            double onAcum = previousEvent.getOnAcum() + durationTime;
                            // Driving sets no off values on the event.
                            double onDutyAcum = 0;
                            double dAcum = previousEvent.getdAcum() + durationTime;
                            double onDuty = durationTime;

                            //Update the driver Acum values
                            acum.setOnShiftAcum(acum.getOnShiftAcum() + durationTime);
                            // Driving time adds to all three totals, which CheckViolations then
                            // compares with the limits.
                            acum.setDrvShiftAcum(acum.getDrvShiftAcum() + durationTime);
                            acum.setOnCycleAcum(acum.getOnCycleAcum() + durationTime);
                            //endregion

                            UpdateEventAcum(actualEvent, onAcum, dAcum, 0, onDutyAcum, onDuty);

                            //check shift and cycle violations
                            CheckViolations(actualEvent, previousEvent, acum, driver, events, violations);

                            checkInHomeBaseViolation(driver, acum, actualEvent, events, violations);
                        }
                    }
                    //endregion

                    //region Previous duty status is SB
                    case "SB" -> {
                        //Sleeper berth of 8 hours or more after PS: up to two hours of its on duty time count as off duty
                        if (durationTime >= 8 && EventBL.GetNewDutyStatus(previousbeforeEvent).equals("PS") && previousEvent.getOnDuty() > 0) {
                            // At most 2 hours of the PS on-duty time move to off duty. Example: on
                            // duty 3 gives off 2 and on 1; on duty 1.5 gives off 1.5 and on 0.
                            double offDutyConsidered = previousEvent.getOnDuty() > 2 ? 2 : previousEvent.getOnDuty();
                            double onDutyConsidered = previousEvent.getOnDuty() - offDutyConsidered;
                            previousEvent.setOnDuty(onDutyConsidered);
                            // The PS event's chained on total restarts at 0.
                            previousEvent.setOnAcum(0);
                            previousEvent.setRightOffDuty(offDutyConsidered);
                            // If all PS time became off, the off chain continues from the event
                            // before it plus the PS duration; otherwise it restarts at the moved
                            // hours.
                            if (onDutyConsidered == 0) {
                                previousEvent.setOffAcumUSA(previousbeforeEvent.getOffAcumUSA() + previousEvent.getDurationTime());
                            } else {
                                previousEvent.setOffAcumUSA(offDutyConsidered);
                            }
                            // The moved hours leave the cycle total only when it would not go
                            // below 0.
                            if (offDutyConsidered <= acum.getOnCycleAcum())
                                acum.setOnCycleAcum(acum.getOnCycleAcum() - offDutyConsidered);
                        }

                        // The SB segment extends the off chain and is this event's off time.
                        actualEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + durationTime);
                        actualEvent.setOffAcum(durationTime);
                        actualEvent.setOffDuty(durationTime);

                        // Reaching the rule set's cycle reset hours clears everything; reset type
                        // 2 marks a cycle reset.
                        if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), acum)) {
                            CycleReset(driver, acum, actualEvent, previousEvent);
                            UpdateEventAcum(actualEvent, 0, 0, 2, durationTime,
                                    0);
                        } else {
                            ShiftReset(acum, actualEvent, previousEvent, driver);
                            // After a shift reset the split and on-duty handling is skipped; the
                            // break and driving checks below still run.
                            if (actualEvent.getResetType() != 1) {
                                double onAcum = previousEvent.getOnAcum();
                                double dAcum = previousEvent.getdAcum();
                                // The shift total is captured before any split adjustment, and the
                                // later subtractions start from this snapshot.
                                double onShiftAcum = acum.getOnShiftAcum();

                                Event split;
                                // Sleeper berth of 7 hours or more is checked against the shift
                                // for a split pair; sb8H, split duration and split timestamp are
                                // recorded whether or not a pair is found.
                                if (durationTime >= 7) {
                                    //apply sleeper berth split exception
                                    split = SplitManagerBL.checkOffTimeEventForSplitDynamic(acum.getShiftStartTimestamp(),
                                            previousEvent.getTimestamp(), durationTime, events);
                                    // A pair found at a different point than the shift start moves
                                    // the shift start to it and removes its on and driving totals
                                    // from the shift and from this event; resetViolations then
                                    // clears the shift's break and shift violations.
                                    if (split != null && split.getTimestamp() != acum.getShiftStartTimestamp()) {
                                        acum.setShiftStartTimestamp(split.getTimestamp());
                                        acum.setOnShiftAcum(onShiftAcum - split.getOnAcum());
                                        acum.setDrvShiftAcum(acum.getDrvShiftAcum() - split.getdAcum());
                                        onAcum -= split.getOnAcum();
                                        dAcum -= split.getdAcum();
                                        resetViolations(actualEvent, acum, violations, driver, previousEvent.getTimestamp());
                                    }
                                    acum.setSb8H(1);
                                    acum.setSbSplitDuration(durationTime);
                                    acum.setSbSplitTimestamp(actualEvent.getTimestamp());
                                } else if (actualEvent.getOffAcumUSA() >= 2) {
                                    //apply off split exception
                                    acum.setOffSplit(1);
                                    acum.setOffSplitTimestamp(actualEvent.getTimestamp());

                                    long OFFTimestamp;
                                    // The off split pairs the current off stretch with an SB
                                    // period between the start of the off stretch that began the
                                    // shift and the start of this one.
                                    Event resetEvent = EventBL.findEventOfShitReset(acum, events);

                                    if (resetEvent != null) {
                                        // Example: shift start S and a reset event with offAcumUSA
                                        // 10 give S - 36000.
                                        OFFTimestamp = acum.getShiftStartTimestamp() - ((long) (resetEvent.getOffAcumUSA() * 3600));
                                    } else {
                                        OFFTimestamp = acum.getShiftStartTimestamp();
                                    }

                                    // Start of the current off stretch. Example: actual T with
                                    // offAcumUSA 2.5 gives T - 9000.
                                    long SBTimestamp = actualEvent.getTimestamp() - ((long) (actualEvent.getOffAcumUSA() * 3600));

                                    split = SplitManagerBL.checkSBEventForSplitDynamic(OFFTimestamp, SBTimestamp, actualEvent.getOffAcumUSA(), events);
                                    // A predecessor off chain under 2 means this is the event
                                    // where the stretch first reached 2 hours, so the pairing
                                    // applies once per stretch.
                                    if (split != null && previousEvent.getOffAcumUSA() < 2) {
                                        // A split after the shift start removes its on total plus
                                        // the predecessor's off chain from the shift; otherwise
                                        // only the predecessor's off chain is removed.
                                        if (split.getTimestamp() > acum.getShiftStartTimestamp()) {
                                            double offDutyConsidered = split.getOnAcum() + previousEvent.getOffAcumUSA();
                                            onAcum -= offDutyConsidered;
                                            dAcum -= split.getdAcum();

                                            acum.setOnShiftAcum(onShiftAcum - offDutyConsidered);
                                            acum.setDrvShiftAcum(acum.getDrvShiftAcum() - split.getdAcum());
                                        } else {
                                            double previousOffAcumUSA = previousEvent.getOffAcumUSA();
                                            onAcum -= previousOffAcumUSA;
                                            acum.setOnShiftAcum(acum.getOnShiftAcum() - previousOffAcumUSA);
                                        }

                                        // The SB split tracking is cleared because the off split
                                        // now sets the shift start.
                                        acum.setShiftStartTimestamp(split.getTimestamp());
                                        acum.setSb8H(0);
                                        acum.setSbSplitTimestamp(0);
                                        acum.setSbSplitDuration(0);
                                        resetViolations(actualEvent, acum, violations, driver, SBTimestamp);
                                    }
                                } else {
                                    split = null;
                                }

                                // Without a split, SB under 7 hours counts toward the shift
                                // on-duty total, less any exemption; longer SB does not.
                                if (split == null && durationTime < 7) {
                                    double newAmount = Math.abs(durationTime - EventBL.GetAmountExemption(previousEvent, actualEvent, driver));
                                    onAcum += newAmount;
                                    acum.setOnShiftAcum(onShiftAcum + newAmount);
                                }

                                //region Record shift acum in the event
                                UpdateEventAcum(actualEvent, onAcum, dAcum, 0, durationTime, 0);
                                //endregion
                                checkInHomeBaseViolation(driver, acum, actualEvent, events, violations);
                            }

                            // The break is updated after every SB segment that is not a cycle
                            // reset, shift resets included.
                            setLast30BreakTimestamp(actualEvent, previousEvent, acum, events);
                            // If the driver starts driving now, the limits are checked with the
                            // updated totals.
                            if (EventBL.GetNewDutyStatus(actualEvent).equals("D"))
                                CheckViolations(actualEvent, previousEvent, acum, driver, events, violations);
                        }
                    }
                    //endregion

                    //region Previous duty status is OFF, ON-WT or PU
                    case "OFF", "ON-WT", "PU" -> {
                        // The predecessor's off chain grows by this segment.
                        actualEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + durationTime);

                        if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), acum)) {
                            CycleReset(driver, acum, actualEvent, previousEvent);
                            UpdateEventAcum(actualEvent, 0, 0, 2, durationTime,
                                    0);
                        } else {
                            // Set before ShiftReset, which reads them; onDuty is still 0 from
                            // resetAccums, so a shift reset here starts the new shift at this
                            // event.
                            actualEvent.setOffAcum(durationTime);
                            actualEvent.setOffDuty(durationTime);
                            ShiftReset(acum, actualEvent, previousEvent, driver);
                            if (actualEvent.getResetType() != 1) {
                                double onAcum = previousEvent.getOnAcum();
                                double dAcum = previousEvent.getdAcum();
                                double onShiftAcum = acum.getOnShiftAcum();
                                double onDuty = 0;

                                boolean continueAfterSBSplit = true;
                                // OFF and ON-WT time is added to the shift on-duty total for now;
                                // PU time is not.
                                if (!"PU".equals(previousNewDutyStatus)) {
                                    onAcum += durationTime;
                                    acum.setOnShiftAcum(onShiftAcum + durationTime);
                                }

                                //apply off split exception
                                if (actualEvent.getOffAcumUSA() >= 2) {
                                    // Off time of 2 hours or more marks an off split at this event
                                    // and looks for an SB period to pair with, as in the SB
                                    // branch.
                                    acum.setOffSplit(1);
                                    acum.setOffSplitTimestamp(actualEvent.getTimestamp());

                                    long OFFTimestamp;
                                    Event resetEvent = EventBL.findEventOfShitReset(acum, events);

                                    if (resetEvent != null) {
                                        OFFTimestamp = acum.getShiftStartTimestamp() - ((long) (resetEvent.getOffAcumUSA() * 3600));
                                    } else {
                                        OFFTimestamp = acum.getShiftStartTimestamp();
                                    }

                                    long SBTimestamp = actualEvent.getTimestamp() - ((long) (actualEvent.getOffAcumUSA() * 3600));

                                    Event split = SplitManagerBL.checkSBEventForSplitDynamic(OFFTimestamp, SBTimestamp, actualEvent.getOffAcumUSA(), events);
                                    if (split != null) {

                                        if (previousEvent.getOffAcumUSA() < 2) {
                                            if (split.getTimestamp() > acum.getShiftStartTimestamp()) {
                                                // Same adjustment as the SB branch: a split after
                                                // the shift start also removes its on and driving
                                                // totals.
                                                double offDutyConsidered = previousEvent.getOffAcumUSA() + split.getOnAcum();
                                                onAcum -= offDutyConsidered;
                                                dAcum -= split.getdAcum();

                                                acum.setOnShiftAcum(onShiftAcum - offDutyConsidered);
                                                acum.setDrvShiftAcum(acum.getDrvShiftAcum() - split.getdAcum());
                                            } else {
                                                onAcum -= previousEvent.getOffAcumUSA();
                                                acum.setOnShiftAcum(onShiftAcum - previousEvent.getOffAcumUSA());
                                            }

                                            acum.setShiftStartTimestamp(split.getTimestamp());
                                            continueAfterSBSplit = false;
                                            acum.setSb8H(0);
                                            acum.setSbSplitTimestamp(0);
                                            acum.setSbSplitDuration(0);
                                            resetViolations(actualEvent, acum, violations, driver, SBTimestamp);
                                        }

                                        // The shift total is set by an applied split, or below
                                        // when none is.
                                        if (!"PU".equals(previousNewDutyStatus)) {
                                            // Removes the earlier addition because the split has
                                            // already set the totals.
                                            onAcum -= durationTime;
                                        }
                                    }
                                }

                                // Without an applied split the earlier addition is replaced by the
                                // segment less any exemption, again skipping PU.
                                if (continueAfterSBSplit) {
                                    double newAmount = Math.abs(durationTime - EventBL.GetAmountExemption(previousEvent, actualEvent, driver));
                                    if (!"PU".equals(previousNewDutyStatus)) {
                                        onAcum = previousEvent.getOnAcum() + newAmount;
                                        acum.setOnShiftAcum(onShiftAcum + newAmount);
                                    }
                                }

                                //region Record shift acum in the event
                                UpdateEventAcum(actualEvent, onAcum, dAcum, 0, durationTime, onDuty);
                                //endregion

                                checkInHomeBaseViolation(driver, acum, actualEvent, events, violations);
                            }
                        }
                    }
                    //endregion

                    //region Previous duty status is PS
                    case "PS" -> {
                        // PS after an SB of 8 hours or more: PS time up to the part of the 2-hour
                        // allowance not used by the SB event's right off duty counts as off.
                        // Example: right off duty 0 and PS 1.5 hours give off 1.5 and on 0; PS 3
                        // hours gives off 2 and on 1.
                        if (EventBL.GetNewDutyStatus(previousbeforeEvent).equals("SB") && previousEvent.getDurationTime() >= 8) {
                            double totalOfDuty = durationTime;
                            double diference = 2 - previousbeforeEvent.getRightOffDuty();
                            double offDutyConsidered = diference > totalOfDuty ? totalOfDuty : diference;
                            double onDutyConsidered = totalOfDuty - offDutyConsidered;

                            // An all-off PS continues the off chain; any on-duty part breaks it to
                            // 0.
                            if (onDutyConsidered == 0) {
                                actualEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + offDutyConsidered);
                            } else {
                                actualEvent.setOffAcumUSA(0);
                            }
                            // The on total restarts at the on-duty part instead of chaining, and
                            // driving is 0.
                            UpdateEventAcum(actualEvent, onDutyConsidered, 0, 0, offDutyConsidered, onDutyConsidered);
                            acum.setOnCycleAcum(acum.getOnCycleAcum() + onDutyConsidered);
                            acum.setOnShiftAcum(acum.getOnShiftAcum() + onDutyConsidered);
                        } else {
                            // Otherwise PS counts as on duty like ON.
                            double onAcum = previousEvent.getOnAcum() + durationTime;
                            UpdateEventAcum(actualEvent, onAcum, previousEvent.getdAcum(), 0, 0, durationTime);
                            acum.setOnShiftAcum(acum.getOnShiftAcum() + durationTime);
                            acum.setOnCycleAcum(acum.getOnCycleAcum() + durationTime);
                        }

                        // The PS branch checks only for resets; no violation, break or home-base
                        // check runs here.
                        if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), acum)) {
                            CycleReset(driver, acum, actualEvent, previousEvent);
                            UpdateEventAcum(actualEvent, 0, 0, 2, durationTime,
                                    0);
                        } else {
                            ShiftReset(acum, actualEvent, previousEvent, driver);
                        }
                    }
                    //endregion

                }
                //endregion
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Updates values for any change made on the driver's events since the cycle start.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver) {
        try {
            // Nothing happens without a stored accumulator.
            DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (acum != null) {
                // The cycle window start is derived from the stored accumulator and the rule set.
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(acum, driver.getRuleSet());
                long startingCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, daysCycleTimestamp);
                // A window starting before the rule set took effect is replaced by the earlier of
                // 24 hours ago and the rule set timestamp, in seconds. Example: a rule set 2 hours
                // old gives 24 hours ago; one 30 hours old gives the rule set time.
                if (startingCycleTimestamp < driver.getRuleSetTimestamp()) {
                    long twentyFourHours = 24L * 60L * 60L;
                    startingCycleTimestamp = (System.currentTimeMillis() / 1000L) - twentyFourHours;
                    if (startingCycleTimestamp >= driver.getRuleSetTimestamp())
                        startingCycleTimestamp = driver.getRuleSetTimestamp();
                }

                List<Event> eventsForGetShitReset = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startingCycleTimestamp,
                        0);
                // The replay starts where the first shift reset after the window start ends;
                // on-duty time before that seeds the cycle total.
                long cycleReset = findFirstShiftLaterThanCycleReset(driver, eventsForGetShitReset, startingCycleTimestamp);
                double drvCycleAcum = getOnDutyCycle(driver.getHosDriverId(), startingCycleTimestamp, cycleReset);

                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleReset,
                        0);
                //region Remove all driving automatic events that are disabled
                EventBL.RemoveDrivingAutomaticsDisableEvents(events);
                //endregion

                //Keep the deferral values of the stored accum
                DriverAcum tempAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                int deferralContinuousDay = 0, offDutyTimeDeferred = 0;
                long deferralTimestamp = 0;
                if (tempAcum != null) {
                    deferralContinuousDay = tempAcum.getDeferralDay();
                    deferralTimestamp = tempAcum.getDeferralTimestamp();
                    offDutyTimeDeferred = tempAcum.getOffDutyTimeDeferred();
                }

                if (events != null && events.size() > 0) {
                    // The local accumulator takes the cycle total from getOnDutyCycle, the cycle
                    // start at the window start, shift start, break and split timestamps at
                    // cycleReset, and the kept deferral values.
                    DriverAcum localShiftAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, drvCycleAcum, cycleReset,
                            startingCycleTimestamp, 0, 0, 0, 0, 0, cycleReset, 0, cycleReset, 0, cycleReset, deferralContinuousDay,
                            deferralTimestamp, 0, 0, 0, 0, 0, 0, 0, cycleReset, cycleReset, 0, 0, 0, 0, 0, 0, 0, offDutyTimeDeferred, 0, 0);

                    // Violations are rebuilt from scratch over the replay.
                    List<Violation> violations = new ArrayList<>();

                    //Events that will replace to the actual
                    List<Event> newEvents = new ArrayList<>();

                    //region Update the value for each Event of actual shift
                    for (int i = 0; i < events.size(); i++) {

                        Event actualEvent = events.get(i);
                        actualEvent = (Event) events.get(i).clone();

                        Event previousEvent = null;
                        Event previousbeforeEvent = null;
                        if (i != 0 && newEvents.size() > 0)
                            previousEvent = newEvents.get(newEvents.size() - 1);
                        if (i > 1 && newEvents.size() > 1)
                            previousbeforeEvent = newEvents.get(newEvents.size() - 2);


                        if (previousEvent == null) {
                            previousEvent = EventBL.GetBefore(driver.getHosDriverId(), actualEvent.getTimestamp());
                            if (previousEvent == null) {
                                previousEvent = new Event();
                                previousEvent.setNewDriverStatus("OFF");
                                previousEvent.setHosHeaderId(0);
                                previousEvent.setTimestamp(0);
                            }
                        }
                        if (previousbeforeEvent == null) {
                            previousbeforeEvent = new Event();
                            previousbeforeEvent.setNewDriverStatus("OFF");
                        }
                        updateValuesForNewDutyStatusChange(actualEvent, previousEvent, previousbeforeEvent, driver, localShiftAcum, newEvents, violations);
                        // Same write-back of the possibly changed predecessor as in the shorter
                        // replay.
                        if (newEvents.size() > 0)
                            newEvents.set(newEvents.size() - 1, previousEvent);
                        newEvents.add(actualEvent);
                    }
                    //endregion

                    //region Updates each event
                    int i = 0;
                    // newEvents lines up one to one with events, so index i compares each
                    // recalculated event with its loaded one; only changed events are saved and
                    // queued with ADD_EVENT.
                    for (Event e : newEvents) {

                        if (!e.isEqual(events.get(i))) {
                            EventBL.UpdateEvent(e);
                            EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                        i++;
                    }
                    //endregion

                    DriverAcumBL.UpdateDriverAcum(localShiftAcum, "EventManagerDynamicAsphaltBL 1");
                    // newEvents is non-empty here because events was.
                    Event latestEvent = newEvents.get(newEvents.size() - 1);

                    Dashboard dashboard = null;
                    if (latestEvent != null) {
                        // The schedule is updated from the latest event with its adverse condition
                        // flag.
                        ScheduleBL.UpdateChangeStatusSchedule(latestEvent, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(latestEvent.getHosRuleSetId(), latestEvent.getAdverseConditions()));

                        String dutyStatus = EventBL.GetNewDutyStatus(latestEvent);
                        dashboard = new Dashboard(localShiftAcum.getHosDriverId(), localShiftAcum.getOnShiftAcum()
                                , localShiftAcum.getDrvShiftAcum(), localShiftAcum.getOnCycleAcum(), localShiftAcum.getLastBreakTimestamp()
                                , dutyStatus, latestEvent.getTimestamp(), latestEvent.getLocation(), driver);
                        if (dutyStatus.equals("D")) {
                            int shiftBreakHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            // The next break is due at the last break plus the rule set's break
                            // hours. Example: 8 hours after break B gives B + 28800.
                            dashboard.setNext30Break((long) (localShiftAcum.getLastBreakTimestamp() + (shiftBreakHours * 3600d)));
                        }
                    }

                    // The dashboard goes with the accumulator transfer when built, otherwise the
                    // accumulator goes alone.
                    if (dashboard != null)
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(localShiftAcum, dashboard);
                    else
                        DriverAcumBL.AddDriverAcumToTransfer(localShiftAcum);

                    //region REMOVE VIOLATION ON THE INTERVAL FROM THE LOCAL DATABASE AND ADD TRANSFER
                    int deletedViolations = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), cycleReset);
                    // Stored violations from the replay start are removed before the recalculated
                    // ones are added. The transfer carries the same timestamp so the deletion is
                    // sent from that point too.
                    if (deletedViolations > 0) {
                        JSONObject data = new JSONObject();
                        data.put("timestamp", cycleReset);

                        Transfer transfer = new Transfer();
                        transfer.setData(data.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }
                    //endregion

                    violations = ViolationBL.RemoveRepeatedViolations(violations);
                    // After duplicates are dropped, each violation that passes ValidateViolation
                    // against the loaded events is stored, gets its local id and is queued for
                    // transfer.
                    for (Violation v : violations) {
                        if (EventBL.ValidateViolation(v, events)) {
                            v.setLocalViolationId(ViolationBL.AddViolation(v));
                            ViolationBL.AddViolationToTransferByDynamicAlgorithm(v);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // A failure is reported and logged; steps already done are not rolled back.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

}
