/*
 * Predicts when a driver will next break an hours-of-service limit, given the driver's latest
 * duty-status event and accumulated hours, measured against the current clock in epoch seconds.
 * Four private builders each handle one limit: rest break, on-duty shift, driving shift and
 * on-duty cycle. Each builder subtracts accumulated hours from the limit, turns the remaining
 * hours into a future timestamp and adds the exemption hours, returning null when an input or
 * result is out of range. Both public methods first decide whether off-duty time has reached the
 * shift or cycle reset threshold, then run only the builders that still apply. getNextViolation
 * keeps the earliest result, while getNextViolations returns every non-null result.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Holds no per-driver state beyond the log tag, so one instance can serve any driver, and each
 * public call reads the clock on its own.
 */
public class USAViolationManager implements ViolationManager {

    private static final String TAG = "USAViolationManager";


    /**
     * Uses the dAcum difference between the current event and the event at the last break as the
     * hours used since that break, and also subtracts lastStatusDuration, the hours elapsed since
     * the current event began. The violation is placed that many remaining hours after now.
     */
    private Violation buildNextBreakViolation(Event actualEvent, DriverAcum eventAcum, String dutyStatus, double lastStatusDuration, long currentLogTimestamp, int ruleSet, double amountExemption) {
        String timesStr = "";
        Violation violation;

        if (actualEvent == null || eventAcum == null) {
            ApolloLogger.getInstance().w(TAG, "buildNextBreakViolation - null event or accumulator, skipping violation calculation");
            return null;
        }

        // Validate DriverAcum timestamps before using them
        if (eventAcum.getLastBreakTimestamp() <= 0) {
            ApolloLogger.getInstance().w(TAG, "buildNextBreakViolation - invalid lastBreakTimestamp: " + eventAcum.getLastBreakTimestamp());
            return null;
        }

        // Looks up the break event by driver id and exact timestamp; when no event matches, the
        // method falls through to the final return and yields null.
        Event lastBreakEvent = EventBL.GetEvent(actualEvent.getHosDriverId(), eventAcum.getLastBreakTimestamp());
        ApolloLogger.getInstance().d(TAG, "In buildNextBreakViolation lastBreak: " + new Gson().toJson(lastBreakEvent));

        if (lastBreakEvent != null) {
            double actualEventAcum = actualEvent.getdAcum();
            double lastBreakEventAcum = lastBreakEvent.getdAcum();

            // Validate accumulator values before using them
            if (actualEventAcum < 0 || lastBreakEventAcum < 0 || actualEventAcum < lastBreakEventAcum) {
                ApolloLogger.getInstance().w(TAG, "buildNextBreakViolation - invalid accumulator values: actual=" + actualEventAcum + ", lastBreak=" + lastBreakEventAcum);
                return null;
            }

            // For example, if the rule set's break amount were 8, actual dAcum 5, break dAcum 2
            // and elapsed 1.5 hours, the remaining time is 8 - 3 - 1.5 = 3.5 hours.
            double amountHoursReaming = EventManagerUtil.GetShiftBreakHoursAmount(ruleSet) - (actualEventAcum - lastBreakEventAcum) - lastStatusDuration;

            // Validate amountHoursReaming before creating violation
            if (amountHoursReaming <= 0 || amountHoursReaming > 24) {
                ApolloLogger.getInstance().d(TAG, "buildNextBreakViolation - invalid violation hours: " + amountHoursReaming + ", skipping");
                return null;
            }

            // Both terms are hours converted to seconds before the single cast to long. With 3.5
            // remaining hours and no exemption, this gives now + 12600.
            long violatedTimestamp = (long) (currentLogTimestamp + (amountHoursReaming * 3600) + (amountExemption * 3600));

            // Validate violation timestamp before creating the violation
            if (violatedTimestamp <= currentLogTimestamp || violatedTimestamp >= currentLogTimestamp + (24 * 3600)) {
                ApolloLogger.getInstance().d(TAG, "buildNextBreakViolation - invalid timestamp: " + violatedTimestamp + " (current: " + currentLogTimestamp + ")");
                return null;
            }

            // Fetches the message from Android string resources through the application context,
            // so an app context must exist when this runs.
            timesStr = MyApplication.GetAppContext().getString(R.string.break_minutes);

            // Uses the same timestamp for both time fields and a fixed code of 4, rather than a
            // code looked up from the rule set as the other builders do.
            violation = new Violation(eventAcum.getHosDriverId(), violatedTimestamp, violatedTimestamp, 4, timesStr);
            ApolloLogger.getInstance().d(TAG, "Returning break violations: " + new Gson().toJson(violation));

            return violation;
        }
        return null;
    }

    /**
     * Measures the remaining cycle hours as the limit minus onCycleAcum and anchors the result at
     * lastDutyTimestamp rather than at now. The caller passes the current event's start time as
     * that anchor.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum eventAcum, String dutyStatus, long lastDutyTimestamp, long currentLogTimestamp, int onDutyCycleHoursReset, int ruleSet, double amountExemption) {
        Violation cycleViolation;
        String timesStr = "";
        double cycleReaming;
        long violatedCycleTimestamp;

        if (eventAcum == null) {
            ApolloLogger.getInstance().w(TAG, "buildNextOnDutyCycleViolation - null accumulator, skipping violation calculation");
            return null;
        }

        // Validate parameters before using them
        if (onDutyCycleHoursReset <= 0 || onDutyCycleHoursReset > 168) { // 168 = 7 days * 24 hours
            ApolloLogger.getInstance().w(TAG, "buildNextOnDutyCycleViolation - invalid onDutyCycleHours: " + onDutyCycleHoursReset);
            return null;
        }

        // The anchor must lie in the past or equal now, otherwise the later window check could not
        // be trusted.
        if (lastDutyTimestamp <= 0 || lastDutyTimestamp > currentLogTimestamp) {
            ApolloLogger.getInstance().w(TAG, "buildNextOnDutyCycleViolation - invalid lastDutyTimestamp: " + lastDutyTimestamp + " vs current: " + currentLogTimestamp);
            return null;
        }

        // Validate onCycleAcum before using it
        double onCycleAcum = eventAcum.getOnCycleAcum();
        if (onCycleAcum < 0 || onCycleAcum > 168) { // 168 = 7 days * 24 hours
            ApolloLogger.getInstance().w(TAG, "buildNextOnDutyCycleViolation - invalid onCycleAcum: " + onCycleAcum);
            return null;
        }

        // For example, a 70-hour limit with 62.5 hours accumulated leaves 7.5 hours.
        cycleReaming = onDutyCycleHoursReset - onCycleAcum;

        // Validate cycleReaming before creating violation
        if (cycleReaming <= 0 || cycleReaming > 168) {
            ApolloLogger.getInstance().d(TAG, "buildNextOnDutyCycleViolation - invalid violation hours: " + cycleReaming + ", skipping");
            return null;
        }

        // Each term is truncated to whole seconds separately. Continuing the example, an anchor T
        // gives T + 27000, which must still lie after now to survive the next check.
        violatedCycleTimestamp = lastDutyTimestamp + (long) (cycleReaming * 3600) + (long) (amountExemption * 3600);

        // Validate violation timestamp before creating the violation
        if (violatedCycleTimestamp <= currentLogTimestamp || violatedCycleTimestamp >= currentLogTimestamp + (7 * 24 * 3600)) { // 7 days in seconds
            ApolloLogger.getInstance().d(TAG, "buildNextOnDutyCycleViolation - invalid timestamp: " + violatedCycleTimestamp + " (current: " + currentLogTimestamp + ")");
            return null;
        }

        // Code and message come from the rule set, and the message is formatted with the
        // configured cycle limit.
        int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
        timesStr = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty,onDutyCycleHoursReset);

        cycleViolation = new Violation(eventAcum.getHosDriverId(),violatedCycleTimestamp, violatedCycleTimestamp, violationCode, timesStr);
        ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyCycleViolation Triggered violation: " + timesStr +  new Gson().toJson(cycleViolation));

        return cycleViolation;
    }

    /**
     * Remaining driving time is the shift driving limit minus the shift's accumulated driving
     * hours minus the hours already spent in the current status, anchored at now.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum eventAcum, String dutyStatus, double lastStatusHour, long currentLogTimestamp, int drivingShiftHoursReset, int ruleSet, double amountExemption) {
        Violation shiftViolation;
        double drivingReaming;
        long violatedDrivingTimestamp;
        String timesStr = "";

        if (eventAcum == null) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftDrivingViolation - null accumulator, skipping violation calculation");
            return null;
        }

        // Validate parameters before using them
        if (drivingShiftHoursReset <= 0 || drivingShiftHoursReset > 24) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftDrivingViolation - invalid drivingShiftHours: " + drivingShiftHoursReset);
            return null;
        }

        // lastStatusHour is the elapsed time of the current status in hours; a negative value
        // would mean the event starts in the future.
        if (lastStatusHour < 0 || lastStatusHour > 24) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftDrivingViolation - invalid lastStatusHour: " + lastStatusHour);
            return null;
        }

        // Validate drvShiftAcum before using it
        double drvShiftAcum = eventAcum.getDrvShiftAcum();
        if (drvShiftAcum < 0 || drvShiftAcum > 24) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftDrivingViolation - invalid drvShiftAcum: " + drvShiftAcum);
            return null;
        }

        // For example, an 11-hour limit with 6 hours accumulated and 2 hours elapsed leaves 3
        // hours, so the violation lands at now + 10800 seconds plus any exemption.
        double hourDiff = drivingShiftHoursReset - drvShiftAcum - lastStatusHour;

        // Validate hourDiff before creating violation
        if (hourDiff <= 0 || hourDiff > 24) {
            ApolloLogger.getInstance().d(TAG, "buildNextShiftDrivingViolation - invalid hourDiff: " + hourDiff + ", skipping");
            return null;
        }

        violatedDrivingTimestamp = currentLogTimestamp + (long) (hourDiff * 3600) + (long) (amountExemption * 3600);

        // Validate violation timestamp before creating the violation
        if (violatedDrivingTimestamp <= currentLogTimestamp || violatedDrivingTimestamp >= currentLogTimestamp + (24 * 3600)) {
            ApolloLogger.getInstance().d(TAG, "buildNextShiftDrivingViolation - invalid timestamp: " + violatedDrivingTimestamp + " (current: " + currentLogTimestamp + ")");
            return null;
        }

        int shiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
        timesStr = MyApplication.GetAppContext().getString(R.string.hours_driving,drivingShiftHoursReset);

        shiftViolation = new Violation(eventAcum.getHosDriverId(), violatedDrivingTimestamp, violatedDrivingTimestamp, shiftViolationCode, timesStr);
        ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + timesStr +  new Gson().toJson(shiftViolation));

        return shiftViolation;
    }

    /**
     * Anchored at the current event's start time rather than now. The result is event start +
     * (shiftExtension + limit - (onShiftAcum - splitDiffOnShit)) hours. The split logic lowers the
     * counted on-duty hours when a qualifying split rest pairs with an earlier one, and extends
     * the window by the current rest's length in some sleeper and personal-use cases.
     */
    private Violation buildNextShiftOnDutyViolation(Event actualEvent, DriverAcum eventAcum, long currentLogTimestamp,
                                                    int onDutyShiftHoursReset, int ruleSet, double amountExemption) {

        Violation nextViolation = null;
        // splitDiffOnShit is subtracted from the shift's on-duty hours; shiftExtension is added to
        // the remaining window. Both stay 0 unless the split logic below sets them.
        double splitDiffOnShit = 0, lastStatusDuration = 0, offDutyDuration = 0, shiftExtension = 0;
        long onDutyViolationTimestamp = 0;
        String timesStr = "";

        if (actualEvent == null || eventAcum == null) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftOnDutyViolation - null event or accumulator, skipping violation calculation");
            return null;
        }

        // Validate parameters
        if (currentLogTimestamp <= 0 || onDutyShiftHoursReset <= 0 || onDutyShiftHoursReset > 24) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftOnDutyViolation - invalid parameters: currentTime=" + currentLogTimestamp + ", onDutyShiftHours=" + onDutyShiftHoursReset);
            return null;
        }

        // Validate actualEvent timestamp
        if (actualEvent.getTimestamp() <= 0 || actualEvent.getTimestamp() > currentLogTimestamp) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftOnDutyViolation - invalid event timestamp: " + actualEvent.getTimestamp() + " vs current: " + currentLogTimestamp);
            return null;
        }

        ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation: " + new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(eventAcum) + " currentTime: " + currentLogTimestamp + " onDutyShiftHours: " + onDutyShiftHoursReset + " ruleSet: " + ruleSet + " amountExemption: " + amountExemption);

        // Fractional hours, for example 5400 seconds elapsed gives 1.5.
        lastStatusDuration = (currentLogTimestamp - actualEvent.getTimestamp()) / 3600.0;

        // Validate lastStatusDuration before using it
        if (lastStatusDuration < 0 || lastStatusDuration > 24) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftOnDutyViolation - invalid duration: " + lastStatusDuration + " hours");
            return null;
        }

        // Only these rule sets get split and extension handling; every other rule set goes
        // straight to the on-shift calculation with both adjustments at zero.
        boolean onSplitRule = Utils.isUSA(ruleSet) || Utils.isUS7DaysSalesPerson(ruleSet) || Utils.isUS8DaysSalesPerson(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isWisconsin(ruleSet) || Utils.isMaryland7DaysPropertyCarrying(ruleSet) || Utils.isMaryland8DaysPropertyCarrying(ruleSet) || Utils.isAlaska(ruleSet) || Utils.isAlaska7DaysOilfield(ruleSet) || Utils.isCalifornia(ruleSet) || Utils.isAsphalt(ruleSet) || Utils.isOversized(ruleSet) || Utils.isMichigan(ruleSet);
        String status = actualEvent.getNewDriverStatus();
        // ON-WT enters this block, but its offDutyDuration stays 0 and it is neither SB nor PU, so
        // no split branch or extension applies to it.
        if (onSplitRule && (("SB".equals(status) || "OFF".equals(status) || "PU".equals(status) || "ON-WT".equals(status)))) {
            offDutyDuration = 0;
            if (status.equals("OFF") || status.equals("PU") || status.equals("SB")) {
                // Adds this status's elapsed hours to the extra off-duty hours that
                // EventManagerUtil.getOffDutyDuration reports for the rule set and event.
                offDutyDuration = lastStatusDuration + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
            }
            ApolloLogger.getInstance().d(TAG, "offAcum: " + offDutyDuration + " status: " + status);
            Event splitEvent = null;
            // A sleeper rest of at least 7 hours with the accumulator's offSplit flag equal to 1
            // searches the shift's events for a partner rest; other cases fall to the 2-hour check
            // below.
            if ("SB".equals(status) && lastStatusDuration >= 7.0 && eventAcum.getOffSplit() == 1) {
                // Validate shiftStartTimestamp before using it
                if (eventAcum.getShiftStartTimestamp() <= 0 || eventAcum.getShiftStartTimestamp() > currentLogTimestamp) {
                    ApolloLogger.getInstance().w(TAG, "buildNextShiftOnDutyViolation - invalid shift start timestamp: " + eventAcum.getShiftStartTimestamp());
                } else {
                    List<Event> eventList = EventBL.GetEventsByTimestamps(actualEvent.getHosDriverId(), eventAcum.getShiftStartTimestamp(), currentLogTimestamp);
                    if (eventList != null && eventList.size() > 0) {
                        splitEvent = SplitManagerBL.checkOffTimeEventForSplit(eventAcum.getShiftStartTimestamp(), lastStatusDuration, eventList);
                        // A partner that is the current event itself, matched by timestamp, is
                        // discarded so the fallback extension can apply instead.
                        if (splitEvent != null && splitEvent.getTimestamp() != actualEvent.getTimestamp()) {
                            double splitOnAcum = splitEvent.getOnAcum();
                            double eventOffAcumUSA = actualEvent.getOffAcumUSA();

                            // Validate accumulator values before calculation
                            if (splitOnAcum < 0 || eventOffAcumUSA < 0) {
                                ApolloLogger.getInstance().w(TAG, "buildNextShiftOnDutyViolation - invalid split accumulator values: splitOnAcum=" + splitOnAcum + ", eventOffAcumUSA=" + eventOffAcumUSA);
                                splitDiffOnShit = 0;
                            } else {
                                // Starts from the event's USA off accumulator and adds the
                                // partner's on accumulator only when the partner lies after shift
                                // start. For example, 0 plus a partner onAcum of 4 gives 4.
                                splitDiffOnShit = eventOffAcumUSA;
                                if (splitEvent.getTimestamp() > eventAcum.getShiftStartTimestamp()) {
                                    splitDiffOnShit += splitOnAcum;
                                }
                                shiftExtension += lastStatusDuration;
                            }
                        } else {
                            splitEvent = null;
                        }
                    } else {
                        ApolloLogger.getInstance().d(TAG, "buildNextShiftOnDutyViolation - no events found for split calculation");
                    }
                }
            } else if (offDutyDuration >= 2) {
                splitEvent = EventManagerUtil.VerifyExistSplit(actualEvent, eventAcum, offDutyDuration);
                if (splitEvent != null) {
                    double eventOffAcumUSA = actualEvent.getOffAcumUSA();
                    double splitOnAcum = splitEvent.getOnAcum();

                    // Validate accumulator values before calculation
                    if (eventOffAcumUSA >= 0 && splitOnAcum >= 0) {
                        // A USA off accumulator of 2 or more gives no reduction. Otherwise it
                        // works like the sleeper branch: an accumulator of 1.5 and a later partner
                        // with onAcum 3 give 4.5, while a partner at or before shift start gives
                        // 1.5.
                        splitDiffOnShit = eventOffAcumUSA < 2 ?
                                (splitEvent.getTimestamp() > eventAcum.getShiftStartTimestamp() ? (eventOffAcumUSA + splitOnAcum) : eventOffAcumUSA) : 0;
                        shiftExtension += lastStatusDuration;
                    } else {
                        ApolloLogger.getInstance().w(TAG, "buildNextShiftOnDutyViolation - invalid accumulator values in split: eventOffAcumUSA=" + eventOffAcumUSA + ", splitOnAcum=" + splitOnAcum);
                        splitDiffOnShit = 0;
                    }
                }
            }

            // Because && binds tighter than ||, this reads as no split partner and either SB for
            // at least 7 hours or any PU.
            if (splitEvent == null && ("SB".equals(actualEvent.getNewDriverStatus()) && lastStatusDuration >= 7.0
                    || "PU".equals(actualEvent.getNewDriverStatus()))) {
                shiftExtension += lastStatusDuration;
            }
        }

        // Validate eventAcum.getOnShiftAcum() before using it
        double onShiftAcum = eventAcum.getOnShiftAcum();
        if (onShiftAcum < 0 || onShiftAcum > 24) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftOnDutyViolation - invalid onShiftAcum: " + onShiftAcum);
            return null;
        }

        // Validate splitDiffOnShit
        if (splitDiffOnShit < 0 || splitDiffOnShit > 24) {
            ApolloLogger.getInstance().w(TAG, "buildNextShiftOnDutyViolation - invalid diffSplitOnShit: " + splitDiffOnShit);
            splitDiffOnShit = 0;
        }

        double difference = onShiftAcum - splitDiffOnShit;
        // For example, a 14-hour limit, onShiftAcum 10, split diff 4 and no extension give 14 - 6
        // = 8 hours after the event start.
        double onDutyShiftHoursReaming = shiftExtension + (onDutyShiftHoursReset - difference);

        // Validate onDutyShiftHoursReaming before creating violation
        if (onDutyShiftHoursReaming <= 0 || onDutyShiftHoursReaming > 24) {
            ApolloLogger.getInstance().d(TAG, "buildNextShiftOnDutyViolation - invalid violation hours: " + onDutyShiftHoursReaming + ", skipping");
            return null;
        }

        // The anchor is the event start, so time already spent in the status is covered by
        // onShiftAcum and the anchor, not subtracted again.
        onDutyViolationTimestamp = actualEvent.getTimestamp() + (long) (onDutyShiftHoursReaming * 3600) + (long) (amountExemption * 3600);

        // Validate violation timestamp before creating the violation
        if (onDutyViolationTimestamp <= currentLogTimestamp || onDutyViolationTimestamp >= currentLogTimestamp + (24 * 3600)) {
            ApolloLogger.getInstance().d(TAG, "buildNextShiftOnDutyViolation - invalid timestamp: " + onDutyViolationTimestamp + " (current: " + currentLogTimestamp + ")");
            return null;
        }

        // Code and message depend on the rule set; the message is formatted with the configured
        // on-duty shift limit.
        int stateViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
        timesStr = MyApplication.GetAppContext().getString(R.string.hours_onDuty,onDutyShiftHoursReset);

        nextViolation = new Violation(eventAcum.getHosDriverId(), onDutyViolationTimestamp, onDutyViolationTimestamp, stateViolationCode, timesStr);
        ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: " + timesStr + new Gson().toJson(nextViolation));


        return nextViolation;
    }

    /**
     * Reads the clock once so every builder compares against the same instant, then keeps the
     * candidate with the smallest violation timestamp. Comparisons use strict less-than, so on a
     * tie the earlier-checked builder wins, in the order break, on-duty shift, driving shift,
     * cycle. actualEvent must be non-null here, because its timestamp is read before any builder's
     * null check.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum eventAcum, int ruleSet,
                                      int drivingShiftHoursReset, int onDutyShiftHoursReset, int onDutyCycleHoursReset,
                                      int drivingDailyHoursReset, int extraDrivingShiftHours, double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(eventAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHoursReset + " onDutyShiftHours: " + onDutyShiftHoursReset + " onDutyCycleHours: " + onDutyCycleHoursReset + " drivingDailyHours : " + drivingDailyHoursReset + " amountExemption: " + amountExemption);

        Violation nextViolation = null;
        Violation onDutyViolation;

        boolean shiftReset = false;
        boolean cycleReset = false;
        boolean isOffDuty = false;
        double lastStatusDuration = 0, offDutyDuration;

        // equals is called on this status, so it must not be null.
        String dutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        // Epoch seconds, matching the event timestamps and the seconds arithmetic in the builders.
        long currentLogTimestamp = System.currentTimeMillis() / 1000L;
        lastStatusDuration = (currentLogTimestamp - actualEvent.getTimestamp()) / 3600.0;

        // Only OFF, PU and SB count as off duty; an off-duty status also blocks the cycle check
        // further down, whether or not a reset is reached.
        if (dutyStatus.equals("OFF") || dutyStatus.equals("PU") || dutyStatus.equals("SB")) {
            isOffDuty = true;
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, eventAcum);
            offDutyDuration = lastStatusDuration + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
            // For example, a 10-hour shift reset with 6 hours elapsed and 4 prior off-duty hours
            // reaches exactly 10, so the shift counts as reset.
            if (offDutyDuration >= shiftResetHours) {
                shiftReset = true;
            }
            if (offDutyDuration >= cycleResetHours) {
                cycleReset = true;
            }
            ApolloLogger.getInstance().d(TAG, "shiftResetHours: " + shiftResetHours + " cycleResetHours: " + cycleResetHours + " offAcum:" + offDutyDuration + " cycleReset: " + cycleReset + " shiftReset: " + shiftReset);
        }

        // A shift reset skips the break, on-duty shift and driving shift checks together.
        if (!shiftReset) {
            // The break check runs only while driving, and never for rule sets 7 and 16.
            if (!(ruleSet == 7 || ruleSet == 16) && dutyStatus.equals("D")) {
                nextViolation = buildNextBreakViolation(actualEvent, eventAcum, dutyStatus, lastStatusDuration, currentLogTimestamp, ruleSet, amountExemption);
                ApolloLogger.getInstance().d(TAG, "NextViolation 1 :" + new Gson().toJson(nextViolation));
            }
            // Runs for every status, including off-duty ones, because the builder's split and
            // extension handling depends on those statuses.
            onDutyViolation = buildNextShiftOnDutyViolation(actualEvent, eventAcum, currentLogTimestamp, onDutyShiftHoursReset, ruleSet, amountExemption);

            if (onDutyViolation != null){
                if (nextViolation != null) {
                    if (onDutyViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()) {
                        nextViolation = onDutyViolation;
                        ApolloLogger.getInstance().d(TAG, "NextViolation 2 :" + new Gson().toJson(nextViolation));
                    } else {
                        ApolloLogger.getInstance().d(TAG, "NextViolation not recorded 1");
                    }
                } else {
                    nextViolation = onDutyViolation;
                    ApolloLogger.getInstance().d(TAG, "NextViolation 3 :" + new Gson().toJson(nextViolation));
                }
            }

            // Driving-limit prediction only applies while the current status is D.
            if (dutyStatus.equals("D")) {
                onDutyViolation = buildNextShiftDrivingViolation(eventAcum, dutyStatus, lastStatusDuration, currentLogTimestamp, drivingShiftHoursReset, ruleSet, amountExemption);
                if (onDutyViolation != null) {
                    if (nextViolation != null) {
                        if (onDutyViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()) {
                            nextViolation = onDutyViolation;
                            ApolloLogger.getInstance().d(TAG, "NextViolation 4 :" + new Gson().toJson(nextViolation));
                        } else {
                            ApolloLogger.getInstance().d(TAG, "NextViolation not recorded 2");

                        }
                    } else {
                        nextViolation = onDutyViolation;
                        ApolloLogger.getInstance().d(TAG, "NextViolation 5 :" + new Gson().toJson(nextViolation));
                    }
                }
            }
        }

        if (!cycleReset && !isOffDuty) {
            // Passes the current event's start time as the cycle anchor, so the remaining cycle
            // hours are counted from when this status began.
            onDutyViolation = buildNextOnDutyCycleViolation(eventAcum, dutyStatus, actualEvent.getTimestamp(), currentLogTimestamp, onDutyCycleHoursReset, ruleSet, amountExemption);

            if (onDutyViolation != null) {
                if (nextViolation == null) {
                    nextViolation = onDutyViolation;
                    ApolloLogger.getInstance().d(TAG, "NextViolation 7 :" + new Gson().toJson(nextViolation));
                } else {
                    if (onDutyViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()) {
                        nextViolation = onDutyViolation;
                        ApolloLogger.getInstance().d(TAG, "NextViolation 6 :" + new Gson().toJson(nextViolation));
                    } else {
                        ApolloLogger.getInstance().d(TAG, "NextViolation not recorded 3");
                    }
                }
            }

        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + nextViolation);

        return nextViolation;

    }

    /**
     * Applies the same reset gating and builder order as getNextViolation but keeps every non-null
     * result instead of the earliest. The list follows builder order (break, on-duty shift,
     * driving shift, cycle) and is not sorted by timestamp; it is empty, never null, when nothing
     * applies.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum eventAcum, int ruleSet,
                                             int drivingShiftHoursReset, int onDutyShiftHoursReset, int onDutyCycleHoursReset,
                                             int drivingDailyHoursReset, int extraDrivingShiftHours, double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolations: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(eventAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHoursReset + " onDutyShiftHours: " + onDutyShiftHoursReset + " onDutyCycleHours: " + onDutyCycleHoursReset + " drivingDailyHours : " + drivingDailyHoursReset + " amountExemption: " + amountExemption);

        List<Violation> violations = new ArrayList<>();
        Violation newViolation;
        boolean shiftReset = false;
        boolean cycleReset = false;
        boolean isOffDuty = false;
        double lastStatusDuration = 0, offDutyDuration;

        String dutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long currentLogTimestamp = System.currentTimeMillis() / 1000L;
        lastStatusDuration = (currentLogTimestamp - actualEvent.getTimestamp()) / 3600.0;

        if (dutyStatus.equals("OFF") || dutyStatus.equals("PU") || dutyStatus.equals("SB")) {
            isOffDuty = true;
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, eventAcum);
            offDutyDuration = lastStatusDuration + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
            // Same thresholds as getNextViolation, with an equal offDutyDuration counting as
            // reset.
            shiftReset = offDutyDuration >= shiftResetHours;
            cycleReset = offDutyDuration >= cycleResetHours;
        }

        if (!shiftReset) {
            if (!(ruleSet == 7 || ruleSet == 16) && dutyStatus.equals("D")) {
                newViolation = buildNextBreakViolation(actualEvent, eventAcum, dutyStatus, lastStatusDuration, currentLogTimestamp, ruleSet, amountExemption);
                if (newViolation != null) {
                    violations.add(newViolation);
                }
            }
            newViolation = buildNextShiftOnDutyViolation(actualEvent, eventAcum, currentLogTimestamp, onDutyShiftHoursReset, ruleSet, amountExemption);
            if (newViolation != null) {
                violations.add(newViolation);
            }

            if (dutyStatus.equals("D")) {
                newViolation = buildNextShiftDrivingViolation(eventAcum, dutyStatus, lastStatusDuration, currentLogTimestamp, drivingShiftHoursReset, ruleSet, amountExemption);
                if (newViolation != null) {
                    violations.add(newViolation);
                }
            }
        }

        if (!cycleReset && !isOffDuty) {
            // As in getNextViolation, the cycle builder is anchored at the event's own start time
            // and runs only for statuses other than OFF, PU and SB.
            newViolation = buildNextOnDutyCycleViolation(eventAcum, dutyStatus, actualEvent.getTimestamp(), currentLogTimestamp, onDutyCycleHoursReset, ruleSet, amountExemption);
            if (newViolation != null) {
                violations.add(newViolation);
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violations: " + new Gson().toJson(violations));

        return violations;
    }
}
