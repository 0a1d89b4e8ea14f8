/*
 * Predicts the next hours-of-service limit a driver will reach and returns it as a Violation
 * timestamped in the future. Each private builder projects one limit (on-duty shift, driving
 * shift, home-base reset, on-duty cycle or cycle reset) from the current event's timestamp, the
 * driver's accumulators in hours and an exemption in hours. A builder returns null when its moment
 * is not after now. getNextViolation keeps the earliest candidate, while getNextViolations
 * collects a smaller set that has no home-base or cycle-reset entries. Both read the clock once
 * and pass that now to every builder, so every candidate is compared against the same instant.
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
 * Manages possible Asphalt violations.
 */

public class AsphaltViolationManager implements ViolationManager {

    /**
     * Log tag prefixed to every debug line written by this class.
     */
    private final static String TAG = "AsphaltViolationManager";

    /**
     * Create a Violation object that marks the moment when the off-duty time reaches the cycle reset hours.
     *
     * @param acum            accumulated hours of the driver
     * @param now             current time in seconds
     * @param actualEvent     the current event
     * @param amountExemption exemption hours added to the reset time
     * @return a Violation object for the cycle reset or null if it is not in the future.
     */
    private Violation buildNextCycleReset(
            final DriverAcum acum,
            final long now,
            final Event actualEvent,
            final double amountExemption) {

        int timeCycleReset;

        // Chosen only from the accumulator: a positive long-haul timestamp selects 34 hours,
        // otherwise 24, whatever the ruleset is.
        timeCycleReset = acum.getLongHaulTimestamp() > 0 ? 34 : 24;

        // The reset time is the event start plus the off-duty hours still missing plus the
        // exemption, each part truncated to whole seconds separately. Example: 10 h already off
        // with a 24 h reset gives event + 14 × 3600 = event + 50400 s.
        final long resetTime = actualEvent.getTimestamp()
                + (long) ((timeCycleReset - actualEvent.getOffAcumUSA()) * 3600.0)
                + (long) (amountExemption * 3600.0);

        final Violation violation;

        // A reset moment already at or before now has passed, so nothing is returned.
        if (resetTime > now) { //next cycle reset belongs the future, and we want to post it in the calendar

            final String msg = MyApplication.GetAppContext().getString(R.string.hours_to_reset_cycle);
            // Both timestamps are the reset moment, and -1 is passed where the rule builders pass
            // a ruleset violation code.
            violation = new Violation(acum.getHosDriverId(), resetTime, resetTime, -1, msg);
            ApolloLogger.getInstance().d(TAG, "In buildNextCycleReset " +
                    "Triggered violation: " + msg + new Gson().toJson(violation));
            return violation;
        }

        return null;
    }

    /**
     * Projects when the on-duty shift allowance runs out, counted from the current event's start.
     * Example: a 14 h allowance with 9 h on shift gives event + 5 h (+ exemption).
     */
    private Violation buildNextHomeBaseReset(
            final DriverAcum acum,
            final long now,
            final Event actualEvent,
            final Driver driver,
            final double amountExemption) {

        // The limit comes from the driver's own ruleset, not from any ruleSet argument, and it
        // switches to the short-haul value when getShortHaulEnabled() is 1.
        final int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false,
                driver.getShortHaulEnabled() == 1);

        final long timeToReset = actualEvent.getTimestamp()
                + (long) ((onDutyShiftHoursAmount - acum.getOnShiftAcum()) * 3600.0)
                + (long) (amountExemption * 3600.0);

        final Violation violation;

        if (timeToReset > now) { //next home base violation belongs the future, and we want to post it in the calendar

            final String msg = MyApplication.GetAppContext().getString(R.string.hours_to_reset_home_base);
            violation = new Violation(acum.getHosDriverId(), timeToReset, timeToReset, -1, msg);
            ApolloLogger.getInstance().d(TAG, "In buildNextHomeBaseReset" +
                    " Triggered violation: " + msg + new Gson().toJson(violation));
            return violation;
        }

        return null;
    }

    private Violation buildNextOnDutyCycleViolation(
            final DriverAcum acum,
            final String newDutyStatus,
            final long timestampLastEvent,
            final long now,
            final int onDutyCycleHours,
            final int ruleSet,
            final double amountExemption) {

        // Anchored at the last event's timestamp, so hours worked since then are not subtracted.
        // Example: a 70 h cycle with 62 h accumulated gives last event + 8 h (+ exemption).
        final long timeOnCycle = timestampLastEvent +
                (long) ((onDutyCycleHours - acum.getOnCycleAcum()) * 3600.0)
                + (long) (amountExemption * 3600.0);

        if (timeOnCycle > now) { //next on duty cycle violation belongs the future, and we want to post it in the calendar

            final int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            final String msg = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, onDutyCycleHours);
            final Violation violation = new Violation(
                    acum.getHosDriverId(),
                    timeOnCycle,
                    timeOnCycle,
                    violationCode,
                    msg);

            ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyCycleViolation" +
                    " Triggered violation: " + msg + new Gson().toJson(violation));
            return violation;
        }

        return null;
    }

    private Violation buildNextShiftDrivingViolation(
            final DriverAcum acum,
            final String newDutyStatus,
            final double timeSinceLastEvent,
            final long now,
            final int drivingShiftHours,
            final int ruleSet,
            final double amountExemption) {

        // Anchored at now rather than at the event, so the hours elapsed since the event are
        // subtracted on top of drvShiftAcum. Example: an 11 h limit, 6 h accumulated and 2 h since
        // the event give now + 3 h.
        final long timeToDriveViolation = ((long) ((drivingShiftHours - acum.getDrvShiftAcum() - timeSinceLastEvent)
                * 3600.0))
                + now
                + (long) (amountExemption * 3600.0);

        // Because the anchor is now, this is false only when the remaining driving plus the
        // exemption is zero or negative.
        if (timeToDriveViolation > now) {
            final int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            final String msg = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingShiftHours);
            final Violation violation = new Violation(
                    acum.getHosDriverId(),
                    timeToDriveViolation,
                    timeToDriveViolation,
                    violationCode,
                    msg);

            ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation" +
                    " Triggered violation: " + msg + new Gson().toJson(violation));
            return violation;
        }
        return null;
    }

    /**
     * Projects the end of the on-duty shift window. Off-duty periods that complete a split can
     * shorten the shift accumulator (acumLess) and push the end later (actualTimeOn), but only for
     * the rulesets listed below.
     */
    private Violation buildNextShiftOnDutyViolation(
            final Event actualEvent,
            final DriverAcum driverAcum,
            final long now,
            final int onDutyShiftHours,
            final int ruleSet,
            final double amountExemption) {

        // Hours spent in the current status, measured from the event start to now.
        final double timeSinceLastEvent = ((double) (now - actualEvent.getTimestamp())) / 3600.0;
        // Hours removed from the shift accumulator by a qualifying split; it stays 0 unless a
        // split event is found.
        double acumLess = 0;
        // Hours of the current off-type period that are added back onto the shift end.
        double actualTimeOn = 0;

        final boolean isOnDutyOffDutyTimeToCredit; //credit time to on-duty and to cycles

        isOnDutyOffDutyTimeToCredit = Utils.isUSA(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isMichigan(ruleSet)
                || Utils.isAlaska(ruleSet) || Utils.isCalifornia(ruleSet) || Utils.isAsphalt(ruleSet)
                || Utils.isOversized(ruleSet);

        final String newDutyStatus = actualEvent.getNewDriverStatus();

        // ON-WT passes this gate, but its actualTimeOff stays 0 and none of the branches below
        // match it, so it earns no credit.
        if (isOnDutyOffDutyTimeToCredit && ("SB".equals(newDutyStatus)
                || "OFF".equals(newDutyStatus)
                || "PU".equals(newDutyStatus)
                || "ON-WT".equals(newDutyStatus))) {

            double actualTimeOff = 0;
            Event constraint = null;

            if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") ||
                    newDutyStatus.equals("SB")) {

                // Total off time is the time already in this status plus the off duration
                // EventManagerUtil reports for the ruleset and event.
                actualTimeOff = timeSinceLastEvent +
                        EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
            }

            // Sleeper periods of 7 h or more, when the accumulator's offSplit flag is 1, are
            // checked against every event since the shift start to find the other half of a split.
            if ("SB".equals(newDutyStatus) && timeSinceLastEvent >= 7.0 && driverAcum.getOffSplit() == 1) {

                final List<Event> eventsToCheck = EventBL
                        .GetEventsByTimestamps(actualEvent.getHosDriverId(),
                                driverAcum.getShiftStartTimestamp(), now); //events since start shift until now

                // With no events loaded, constraint stays null, so the fallback below still
                // credits the sleeper time.
                if(eventsToCheck.size()> 0){

                    final Event event = SplitManagerBL.checkOffTimeEventForSplit(
                            driverAcum.getShiftStartTimestamp(), timeSinceLastEvent, eventsToCheck);
                    constraint = event;

                    // If the matched event is the current one, no credit is given here, and
                    // constraint is cleared so the fallback below still credits the SB time.
                    if(event != null
                            && event.getTimestamp() !=actualEvent.getTimestamp()){//is split complete

                        // A partner event after the shift start removes both its on-duty
                        // accumulation and this event's off accumulation; otherwise only the off
                        // accumulation is removed.
                        if(event.getTimestamp() > driverAcum.getShiftStartTimestamp()){

                            acumLess = event.getOnAcum() + actualEvent.getOffAcumUSA();

                        }else{

                            acumLess = actualEvent.getOffAcumUSA();

                        }

                        actualTimeOn = timeSinceLastEvent;
                    } else {
                        constraint = null;
                    }
                }

            } else if (actualTimeOff >= 2.0) {

                // Used for off periods of at least 2 h outside the long-sleeper branch; a non-null
                // result means the period completes a split.
                constraint = EventManagerUtil.VerifyExistSplit(actualEvent, driverAcum, actualTimeOff);

                if (constraint != null) {

                    // When the event already carries 2 h or more of off accumulation, acumLess
                    // stays 0 and only the elapsed time is credited.
                    if (actualEvent.getOffAcumUSA() < 2.0) {

                        if (constraint.getTimestamp() > driverAcum.getShiftStartTimestamp()) {

                            acumLess = constraint.getOnAcum() + actualEvent.getOffAcumUSA();

                        } else {

                            acumLess = actualEvent.getOffAcumUSA();
                        }
                    }

                    actualTimeOn = timeSinceLastEvent;
                }
            }

            // Used when no split was found: a sleeper period of 7 h or more, or any PU period,
            // still credits its elapsed time. Example: 8 h in SB with no split adds 8 h to
            // actualTimeOn.
            if (constraint == null && (("SB".equals(actualEvent.getNewDriverStatus()) &&
                    timeSinceLastEvent >= 7.0) ||
                    "PU".equals(actualEvent.getNewDriverStatus()))) {

                actualTimeOn += timeSinceLastEvent;
            }

        }

        // The result is the event start + (actualTimeOn + limit − (onShiftAcum − acumLess)) h +
        // the exemption. Example: a 14 h limit with 10 h on shift and no credit gives event + 4 h,
        // and 8 h of credited SB moves it to event + 12 h.
        final long timeSinceStartShift =  //next shift onDutyViolation
                actualEvent.getTimestamp() +// start of actual duty
                        // time in present duty + remaining on-duty shift hours
                        (long) ((actualTimeOn + (onDutyShiftHours - (driverAcum.getOnShiftAcum() - acumLess)))
                                * 3600.0)
                        + (long) (amountExemption * 3600.0);

        if (timeSinceStartShift > now) { //next shift on duty violation belongs the future, and we want to post it in the calendar

            final int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
            final String msg = MyApplication.GetAppContext().getString(R.string.hours_onDuty,
                    Integer.valueOf(onDutyShiftHours));
            final Violation violation = new Violation(
                    driverAcum.getHosDriverId(),
                    timeSinceStartShift,
                    timeSinceStartShift,
                    violationCode,
                    msg);

            ApolloLogger.getInstance().d(TAG,
                    "In buildNextShiftOnDutyViolation Triggered violation: " + msg + new Gson().toJson(violation));

            return violation;
        }

        return null;
    }

    /**
     * Delegates the home-base test to EventBL so both getNext methods share one definition.
     */
    private static boolean isDriverInHomeBase(Driver driver, Event actualEvent) {
        return EventBL.isDriverInHomeBase(driver, actualEvent);
    }

    /**
     * Builds each applicable candidate and keeps whichever has the smallest violation timestamp. A
     * later candidate replaces the current one only when it is strictly earlier, so ties keep the
     * one built first; null is returned when no builder produces a future moment.
     */
    @Override
    public Violation getNextViolation(
            final Driver driver,
            final Event actualEvent,
            final DriverAcum driverAcum,
            final int ruleSet,
            final int drivingShiftHours,
            final int onDutyShiftHours,
            final int onDutyCycleHours,
            int drivingDailyHours,
            int onShiftNoDrivingHours,
            final double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver) + " actualEvent: " +
                new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(driverAcum)
                + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: " + onDutyShiftHours + " onDutyCycleHours: "
                + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + amountExemption);

        final String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        // Epoch seconds, matching the event timestamps used by every builder.
        long now = System.currentTimeMillis() / 1000L;//now

        // Fractional hours since the current event started.
        final double timeSinceLastEvent = ((double) (now - actualEvent.getTimestamp())) / 3600.0;

        final boolean isOffDutyStatus = newDutyStatus.equals("OFF") ||
                newDutyStatus.equals("PU") || newDutyStatus.equals("SB");

        final boolean shiftResetCondition;
        final boolean cycleResetCondition;

        Violation candidateViolation = null;

        if (isOffDutyStatus) {

            final int shiftReset = EventManagerUtil.getShiftResetHours(ruleSet);
            final int cycleReset = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);

            // Off time counted toward a reset is the prior off duration plus the time in the
            // current off-type status; an on-duty status never meets either reset.
            final double offDutyDuration = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent) + timeSinceLastEvent;

            shiftResetCondition = offDutyDuration >= shiftReset;
            cycleResetCondition = offDutyDuration >= cycleReset;

        } else {

            shiftResetCondition = false;
            cycleResetCondition = false;
        }

        // Shift limits are projected only while no shift reset has been reached. The on-duty limit
        // is recomputed from the driver's ruleset, so the onDutyShiftHours argument is not the one
        // used here.
        if (!shiftResetCondition) {

            int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, driver.getShortHaulEnabled() == 1);
            Violation candidateViolation1 = buildNextShiftOnDutyViolation(actualEvent, driverAcum, now, onDutyShiftHoursAmount, ruleSet, amountExemption);

            if (candidateViolation1 != null) {
                candidateViolation = candidateViolation1;
            }

            // The driving-shift limit only matters while the current status is driving.
            if (newDutyStatus.equals("D")) {

                final Violation violation2 = buildNextShiftDrivingViolation(
                        driverAcum, newDutyStatus, timeSinceLastEvent, now, drivingShiftHours, ruleSet, amountExemption);
                if (violation2 != null && (candidateViolation == null
                        || violation2.getViolationTimestamp() < candidateViolation.getViolationTimestamp())) {
                    candidateViolation = violation2;
                }
            }

            // The home-base reset is considered only when the event belongs to this driver and the
            // driver is not at home base.
            if (driver.getHosDriverId() == actualEvent.getHosDriverId() && !isDriverInHomeBase(driver, actualEvent)) {

                final Violation violation3 = buildNextHomeBaseReset(
                        driverAcum, now, actualEvent, driver, amountExemption);

                if (violation3 != null && (candidateViolation == null
                        || violation3.getViolationTimestamp() < candidateViolation.getViolationTimestamp())) {
                    candidateViolation = violation3;
                }
            }
        }

        // The cycle limit is projected only for on-duty statuses.
        if (!cycleResetCondition && !isOffDutyStatus) { //calculate on duty cycle violation

            final Violation violation1 = buildNextOnDutyCycleViolation(
                    driverAcum, newDutyStatus, actualEvent.getTimestamp(), now, onDutyCycleHours, ruleSet, amountExemption);

            if (violation1 != null && (candidateViolation == null ||
                    violation1.getViolationTimestamp() < candidateViolation.getViolationTimestamp())) {
                candidateViolation = violation1;
            }
        }

        // In off-type statuses the cycle reset moment can become the returned result, even though
        // it carries code -1.
        if (isOffDutyStatus) {

            final Violation violation0 = buildNextCycleReset(driverAcum, now, actualEvent, amountExemption);

            if (violation0 != null && (candidateViolation == null ||
                    violation0.getViolationTimestamp() < candidateViolation.getViolationTimestamp())) {
                candidateViolation = violation0;
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + candidateViolation);
        return candidateViolation;
    }

    /**
     * Returns every applicable candidate instead of only the earliest, in the order on-duty shift,
     * driving shift, on-duty cycle. Home-base and cycle-reset moments are never included, and an
     * empty list means no future limit was found.
     */
    @Override
    public List<Violation> getNextViolations(
            final Driver driver,
            final Event actualEvent,
            final DriverAcum driverAcum,
            final int ruleSet,
            final int drivingShiftHours,
            final int onDutyShiftHours,
            final int onDutyCycleHours,
            int drivingDailyHours,
            int onShiftNoDrivingHours,
            final double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolations: driver:" + new Gson().toJson(driver) + " actualEvent: "
                + new Gson().toJson(actualEvent) + " driverAcum: "
                + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: "
                + onDutyShiftHours + " onDutyCycleHours: " + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + amountExemption);

        // Filled in builder order, not sorted by timestamp.
        List<Violation> listViolations = new ArrayList<>();

        final String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis() / 1000L;//now

        final double timeSinceLastEvent = ((double) (now - actualEvent.getTimestamp())) / 3600.0;

        final boolean isOffDutyStatus = newDutyStatus.equals("OFF") ||
                newDutyStatus.equals("PU") || newDutyStatus.equals("SB");

        final boolean shiftResetCondition;
        final boolean cycleResetCondition;

        if (isOffDutyStatus) {

            final int shiftReset = EventManagerUtil.getShiftResetHours(ruleSet);
            final int cycleReset = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);

            final double offDutyDuration = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent) + timeSinceLastEvent;

            shiftResetCondition = offDutyDuration >= shiftReset;
            cycleResetCondition = offDutyDuration >= cycleReset;

        } else {

            shiftResetCondition = false;
            cycleResetCondition = false;
        }

        if (!shiftResetCondition) {
            // Uses the same limit as getNextViolation, taken from the driver's ruleset and
            // short-haul flag rather than the onDutyShiftHours argument.
            int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, driver.getShortHaulEnabled() == 1);
            Violation candidateViolation1 = buildNextShiftOnDutyViolation(actualEvent, driverAcum, now, onDutyShiftHoursAmount, ruleSet, amountExemption);

            if (candidateViolation1 != null) {
                listViolations.add(candidateViolation1);
            }

            if (newDutyStatus.equals("D")) {

                final Violation violation2 = buildNextShiftDrivingViolation(
                        driverAcum, newDutyStatus, timeSinceLastEvent, now, drivingShiftHours, ruleSet, amountExemption);

                if (violation2 != null) {
                    listViolations.add(violation2);
                }
            }
        }

        if (!cycleResetCondition && !isOffDutyStatus) { //calculate on duty cycle violation

            final Violation violation1 = buildNextOnDutyCycleViolation(
                    driverAcum, newDutyStatus, actualEvent.getTimestamp(), now, onDutyCycleHours, ruleSet, amountExemption);

            if (violation1 != null) {
                listViolations.add(violation1);
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violations: " + new Gson().toJson(listViolations));

        return listViolations;
    }
}
