/*
 * Projects, from the current time and a driver's accumulated driving, on-duty and off-duty hours,
 * the future epoch-second moments at which each hours limit would be crossed. Both public methods
 * share one prelude: current status, hours since the latest event, and whether the ongoing
 * off-duty stretch meets the shift or cycle reset thresholds, which decides whether the shift and
 * cycle builders run. Each private builder returns null when the status does not apply or its
 * projected moment is not strictly after now. getNextViolation keeps only the earliest candidate
 * and may also store alert schedules for a deferral violation, while getNextViolations returns
 * every candidate without storing anything.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;

/**
 * Stateless apart from the log tag, so each call works only from its arguments, the clock and the
 * stores it queries.
 */
public class CanadaViolationManager implements ViolationManager {
    private static final String TAG = "CanadaViolationManager";

    /**
     * Returns the earliest projected violation, or null if no builder produces one. Candidates
     * replace the current pick only when strictly earlier, so on equal timestamps the one
     * evaluated first wins, and the order of the blocks below decides ties. Unlike
     * getNextViolations, this method may write schedules for the deferral violation as a side
     * effect.
     */
    @Override
    public Violation getNextViolation(Driver driver,
                                      Event actualEvent,
                                      DriverAcum driverAcum,
                                      int ruleSet,
                                      int shiftHoursAmount,
                                      int onDutyShiftHours,
                                      int onDutyCycleHours,
                                      int dailyDrivingLimit,
                                      int onDutyDailyHours,
                                      double reducedShift) {

        // The log labels follow the parameter names used by getNextViolations: shiftHoursAmount is
        // logged as drivingShiftHours, dailyDrivingLimit as drivingDailyHours and reducedShift as
        // amountExemption.
        ApolloLogger.getInstance().d(TAG,
                "getNextViolation: driver:" + new Gson().toJson(driver)
                        + " actualEvent: " + new Gson().toJson(actualEvent)
                        + " driverAcum: " + new Gson().toJson(driverAcum)
                        + " ruleSet: " + ruleSet
                        + " drivingShiftHours: " + shiftHoursAmount
                        + " onDutyShiftHours: " + onDutyShiftHours
                        + " onDutyCycleHours: " + onDutyCycleHours
                        + " drivingDailyHours : " + dailyDrivingLimit
                        + " amountExemption: " + reducedShift);


        Violation nextViolation = null;
        String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        // Epoch seconds; every timestamp compared or produced in this class is in seconds.
        long currentTime = System.currentTimeMillis() / 1000L;
        // Hours the current status has lasted so far, as a fraction, e.g. an event 5400 s ago
        // gives 1.5.
        double timeToSetLastOffEvent = ((double) (currentTime - actualEvent.getTimestamp()) / 3600);
        double lastOffActualDutyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        // Despite the name, this starts from the off-duty daily accumulation and is later used as
        // the day's off-duty total in the off-daily and deferral builders.
        double drvDailyAcum = driverAcum.getOffDailyAcum();

        boolean isOffDuty = false;
        // OFF, PU and SB all count as off duty throughout this class.
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB")) {
            isOffDuty = true;
        }

        boolean shouldResetShift = false;
        boolean shouldResetCycle = false;
        // While off duty, the still-running stretch since the last event counts toward off-duty
        // totals, e.g. 8 accumulated hours plus 2 elapsed gives 10.
        if (isOffDuty) {
            lastOffActualDutyAcum += timeToSetLastOffEvent;
            drvDailyAcum += timeToSetLastOffEvent;

            double shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            // Once the off stretch reaches the rule set's shift reset hours, the shift limits no
            // longer apply, and their builders are skipped below.
            shouldResetShift = (lastOffActualDutyAcum >= shiftResetHours);

            double cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            // The cycle reset threshold may depend on driverAcum as well as the rule set; meeting
            // it skips the cycle builder.
            shouldResetCycle = (lastOffActualDutyAcum >= cycleResetHours);
        }

        // First candidate, so it is taken as is with no comparison.
        Violation nextDailyDrivingViolation = buildNextDailyDrivingViolation(driverAcum, newDutyStatus, actualEvent.getTimestamp(),
                timeToSetLastOffEvent, currentTime, dailyDrivingLimit, ruleSet, driver.getJurisdictionCode(), reducedShift);
        if (nextDailyDrivingViolation != null) {
            nextViolation = nextDailyDrivingViolation;
        }

        Violation nextDailyOnDutyViolation = buildNextOnDutyDailyViolation(driverAcum, newDutyStatus, actualEvent.getTimestamp(),
                timeToSetLastOffEvent, currentTime, onDutyDailyHours, ruleSet, reducedShift);
        // The same pattern repeats for each later candidate: a non-null result replaces the pick
        // only when no pick exists yet or it falls strictly earlier.
        if (nextDailyOnDutyViolation != null && (nextViolation == null || nextDailyOnDutyViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
            nextViolation = nextDailyOnDutyViolation;
        }

        // Shift driving, shift on-duty and elapsed-shift limits are projected only while no shift
        // reset has been reached.
        if (!shouldResetShift) {
            Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, timeToSetLastOffEvent, currentTime,
                    shiftHoursAmount, ruleSet, reducedShift);
            if (nextShiftDrivingViolation != null && (nextViolation == null || nextShiftDrivingViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextShiftDrivingViolation;
            }

            Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(driverAcum, newDutyStatus, timeToSetLastOffEvent, currentTime,
                    onDutyShiftHours, ruleSet, reducedShift);
            if (nextShiftOnDutyViolation != null && (nextViolation == null || nextShiftOnDutyViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextShiftOnDutyViolation;
            }

            Violation nextShiftViolation = buildNextShiftViolation(actualEvent, driverAcum, currentTime, ruleSet, newDutyStatus, driver, reducedShift);
            if (nextShiftViolation != null && (nextViolation == null || nextShiftViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextShiftViolation;
            }
        }

        // Runs only for rule set 6, and only while the event's off accumulation plus the running
        // stretch is under 24 hours.
        if (ruleSet == 6 && actualEvent.getOffAcum() + timeToSetLastOffEvent < 24) {
            Violation nextOnDutyViolationWithoutBreak = buildNextOnDutyViolationWithoutBreak(driverAcum, currentTime, newDutyStatus,
                    timeToSetLastOffEvent, reducedShift, driver);
            if (nextOnDutyViolationWithoutBreak != null && (nextViolation == null || nextOnDutyViolationWithoutBreak.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextOnDutyViolationWithoutBreak;
            }
        }

        // The cycle on-duty limit is projected only while no cycle reset has been reached.
        if (!shouldResetCycle) {
            Violation nextCycleViolation = buildNextOnDutyCycleViolation(driverAcum, actualEvent.getTimestamp(), currentTime,
                    onDutyCycleHours, ruleSet, newDutyStatus, reducedShift);
            if (nextCycleViolation != null && (nextViolation == null || nextCycleViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextCycleViolation;
            }
        }

        // Evaluated on every call, whatever the status or reset flags.
        Violation nextOffDailyTimeViolation = buildNextOffDailyTimeViolation(driverAcum, actualEvent, timeToSetLastOffEvent, currentTime,
                drvDailyAcum, driver);
        if (nextOffDailyTimeViolation != null && (nextViolation == null || nextOffDailyTimeViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
            nextViolation = nextOffDailyTimeViolation;
        }

        // Deferral case: second deferral day, currently not off duty, no 10-hour daily off
        // recorded, and some deferred off-duty time pending.
        if (driverAcum.getDeferralDay() == 2 && !isOffDuty && driverAcum.getOff10HDaily() == 0 && driverAcum.getOffDutyTimeDeferred() > 0) {
            Violation deferralViolation = buildDeferralTimeViolation(driverAcum, actualEvent, timeToSetLastOffEvent, currentTime,
                    drvDailyAcum, driver);
            if (deferralViolation != null) {
                // The check prevents duplicate schedules on repeated calls; because it reports
                // true on any error, a failed lookup also skips scheduling.
                boolean isAlreadyScheduled = isViolationAlreadyScheduled(deferralViolation, driver.getHosDriverId());

                if (!isAlreadyScheduled) {
                    scheduleDeferralViolation(deferralViolation, currentTime);
                    ApolloLogger.getInstance().d(TAG, "Scheduled new deferral violation for driver: " + driver.getHosDriverId());
                } else {
                    ApolloLogger.getInstance().d(TAG, "Deferral violation already scheduled for driver: " + driver.getHosDriverId());
                }

                // The deferral candidate competes for earliest pick whether or not it was newly
                // scheduled.
                if (nextViolation == null || deferralViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()) {
                    nextViolation = deferralViolation;
                }
            }
        }

        // Projected only when no 24-hour-off violation is recorded and a 24-hour-off timestamp
        // exists.
        if (driverAcum.getVio24Off() == 0 && driverAcum.getOff24HTimestamp() > 0) {
            Violation nextOff24HViolation = buildNext24HOffDailyTimeViolation(driverAcum, currentTime, lastOffActualDutyAcum, driver, reducedShift);
            if (nextOff24HViolation != null && (nextViolation == null || nextOff24HViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextOff24HViolation;
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + nextViolation);
        return nextViolation;
    }

    /**
     * Daily driving limit, only while driving and not on deferral day 1. Remaining hours are the
     * limit minus the day's driving and the running stretch; e.g. limit 13, 10 accumulated and 1
     * elapsed leave 2, giving now + 7200 s plus the exemption.
     */
    private Violation buildNextDailyDrivingViolation(DriverAcum driverAcum, String newDutyStatus, long lastEventTimestamp, double timeToSetLastOffEvent,
                                                     long currentTime, int dailyDrivingLimit, int ruleSet, int jurisdictionCode, double amountExemption) {
        if (driverAcum.getDeferralDay() == 1 || !newDutyStatus.equals("D"))
            return null;
        // Normalises the stored day start against now, so the projection uses the day that
        // contains the current time.
        long dayStartTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTime);

        double hoursDriving = dailyDrivingLimit - driverAcum.getDrvDailyAcum() - timeToSetLastOffEvent;
        // When the day boundary falls inside the current status, the stored daily total belongs to
        // the previous day, so remaining hours are counted from the day start only, e.g. limit 13
        // and a day start 3 h ago leave 10.
        if (EventManagerCanada.GetStartDayInsideStatus(dayStartTime, lastEventTimestamp, currentTime) > 0) {
            hoursDriving = dailyDrivingLimit - ((double) (currentTime - dayStartTime)) / 3600;
        }

        // The exemption is in hours and pushes the deadline later by that many hours converted to
        // seconds.
        long violationTimestamp = (long) (currentTime + hoursDriving * 3600) + (long) (amountExemption * 3600);
        // A deadline at or before now yields null rather than a past violation.
        if (violationTimestamp > currentTime) {
            int violationId = EventManagerUtil.getDrivingDailyViolationCode(ruleSet, driverAcum.getDeferralDay(), jurisdictionCode);
            String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_driving_daily, dailyDrivingLimit);
            Violation violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationId, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextDailyDrivingViolation Triggered violation: " + violationMessage +
                    new Gson().toJson(violation));
            return violation;
        }
        return null;
    }

    /**
     * Daily on-duty limit, skipped for off statuses and for any nonzero deferral day. The running
     * stretch is subtracted in the timestamp formula rather than here; e.g. limit 14, 12
     * accumulated and 0.5 elapsed give now + 1.5 h plus the exemption.
     */
    private Violation buildNextOnDutyDailyViolation(DriverAcum driverAcum, String newDutyStatus, long lastEventTimestamp, double timeToSetLastOffEvent,
                                                    long currentTime, int dailyOnDutyLimit, int ruleSet, double amountExemption) {
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB") || driverAcum.getDeferralDay() != 0)
            return null;
        long dayStartTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTime);
        double hoursOnDutyDaily = dailyOnDutyLimit - driverAcum.getOnDailyAcum();
        // With a day boundary inside the current status, the full limit applies and only the time
        // since the day start is charged against it.
        if (EventManagerCanada.GetStartDayInsideStatus(dayStartTime, lastEventTimestamp, currentTime) > 0) {
            hoursOnDutyDaily = dailyOnDutyLimit;
            timeToSetLastOffEvent = ((double) (currentTime - dayStartTime)) / 3600;
        }
        long timeExemption = (long) (amountExemption * 3600);
        long violationTimestamp = (long) (currentTime + (hoursOnDutyDaily - timeToSetLastOffEvent) * 3600) + timeExemption;
        if (violationTimestamp > currentTime) {
            String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, dailyOnDutyLimit);
            int violationId = EventManagerUtil.getOnDutyDailyViolationCode(ruleSet);
            Violation violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationId, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyDailyViolation Triggered violation: " + violationMessage +
                    new Gson().toJson(violation));
            return violation;
        }
        return null;
    }

    /**
     * Shift driving limit, only while status is D; e.g. limit 13, 11 shift hours and 0.5 elapsed
     * leave 1.5 h, so now + 5400 s plus the exemption.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String newDutyStatus, double timeToSetLastOffEvent,
                                                     long currentTime, int drivingShiftHours, int ruleSet, double amountExemption) {
        if (!newDutyStatus.equals("D"))
            return null;
        long timeExemption = (long) (amountExemption * 3600);
        double hoursDrivingRemaining = drivingShiftHours - driverAcum.getDrvShiftAcum() - timeToSetLastOffEvent;
        long violationTimestamp = (long) (currentTime + hoursDrivingRemaining * 3600) + timeExemption;

        if (violationTimestamp > currentTime) {
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingShiftHours);
            Violation violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + violationMessage +
                    new Gson().toJson(violation));
            return violation;
        }
        return null;
    }

    /**
     * Shift on-duty limit for any non-off status, including driving; remaining hours are the limit
     * minus shift on-duty hours and the running stretch.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum, String newDutyStatus, double timeToSetLastOffEvent,
                                                    long currentTime, int onDutyShiftHours, int ruleSet, double amountExemption) {
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB"))
            return null;
        long timeExemption = (long) (amountExemption * 3600);
        double hoursOnDutyRemaining = onDutyShiftHours - driverAcum.getOnShiftAcum() - timeToSetLastOffEvent;
        long violationTimestamp = (long) (currentTime + hoursOnDutyRemaining * 3600) + timeExemption;
        if (violationTimestamp > currentTime) {
            int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
            String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_onDuty, onDutyShiftHours);
            Violation violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: " + violationMessage +
                    new Gson().toJson(violation));
            return violation;
        }
        return null;
    }

    /**
     * Deadline fourteen days after the day on which the last 24-hour off period was recorded,
     * returning null once the current off stretch reaches 24 hours or when driver is null.
     */
    private Violation buildNext24HOffDailyTimeViolation(DriverAcum driverAcum, long currentTime, double actualOffDuty, Driver driver, double amountExemption) {
        String violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);
        if (actualOffDuty >= 24)
            return null;
        if (driver != null) {
            // Midnight is taken in the driver's own time zone so the fourteen days are counted
            // from that local day.
            TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
            GregorianCalendar gregorianCalendar = new GregorianCalendar(timeZone);
            gregorianCalendar.setTimeZone(timeZone);
            // Stored seconds are converted to milliseconds for Date.
            gregorianCalendar.setTime(new Date(driverAcum.getOff24HTimestamp() * 1000));
            gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
            gregorianCalendar.set(Calendar.MINUTE, 0);
            gregorianCalendar.set(Calendar.SECOND, 0);
            // The local midnight is then aligned through the same day-start helper the other
            // builders use.
            long dayStartOff24Time = EventManagerCanada.GetDayStartTime(gregorianCalendar.getTimeInMillis() / 1000, driverAcum.getOff24HTimestamp());
            long timeExemption = (long) (amountExemption * 3600);
            // Fourteen days is 14 × 86400 = 1,209,600 seconds, plus the exemption in seconds.
            long timeOff24 = dayStartOff24Time + (14 * 3600 * 24) + timeExemption;
            if (timeOff24 > currentTime) {
                // Fixed code for this violation kind, not looked up through EventManagerUtil like
                // the others.
                int violationCodeTime = 11;
                Violation violation = new Violation(driver.getHosDriverId(), timeOff24, timeOff24, violationCodeTime, violationMessage);
                ApolloLogger.getInstance().d(TAG, "In ResetDay Triggered violation: " + violationMessage +
                        new Gson().toJson(violation));
                return violation;
            }
        }
        return null;
    }


    /**
     * On-duty limit without a 24-hour break, using the driver's own rule set and jurisdiction
     * rather than the ruleSet argument for both the limit and the code.
     */
    private Violation buildNextOnDutyViolationWithoutBreak(DriverAcum driverAcum, long currentTime, String newDutyStatus, double timeToSetLastOffEvent, double amountExemption, Driver driver) {
        int maxOnDutyAmount = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(driver.getRuleSet(), driver.getJurisdictionCode());
        int violationId = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB"))
            return null;
        // Skipped when the cycle started more than 24 hours before the last 24-hour off timestamp.
        if ((driverAcum.getCycleStartTimestamp() < driverAcum.getOff24HTimestamp() - 24 * 3600))
            return null;
        // Cycle on-duty hours including the running stretch; if that already reaches the limit, no
        // future deadline exists and null is returned.
        double onDutyAcum = driverAcum.getOnCycleAcum() + timeToSetLastOffEvent;
        if (maxOnDutyAmount <= onDutyAcum)
            return null;
        long timeExemption = (long) (amountExemption * 3600);
        // Already in seconds here, e.g. a limit 1.5 h above the accumulation gives 5400 s.
        double hoursOnDutyRemaining = (maxOnDutyAmount - onDutyAcum) * 3600;
        long violationTimestamp = (long) (currentTime + hoursOnDutyRemaining) + timeExemption;

        if (currentTime >= violationTimestamp)
            return null;
        String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);
        Violation violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationId, violationMessage);
        ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyViolationWithoutBreak Triggered violation: " + violationMessage +
                new Gson().toJson(violation));
        return violation;
    }


    /**
     * Cycle on-duty limit anchored at the last event's timestamp rather than now, with the
     * remaining cycle hours added and the running stretch not subtracted; e.g. limit 70 and 60
     * accumulated put the deadline 36000 s after that event, plus the exemption.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, long lastEventTimestamp, long currentTime, int onDutyCycleHours, int ruleSet,
                                                    String newDutyStatus, double timeExemption) {
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB"))
            return null;

        long timeOnDutyCycle = lastEventTimestamp + (long) ((onDutyCycleHours - driverAcum.getOnCycleAcum()) * 3600);
        timeOnDutyCycle += (long) (3600 * timeExemption);
        if (timeOnDutyCycle > currentTime) {
            int violationId = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, onDutyCycleHours);
            Violation violation = new Violation(driverAcum.getHosDriverId(), timeOnDutyCycle, timeOnDutyCycle, violationId, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyCycleViolation Triggered violation: " + violationMessage +
                    new Gson().toJson(violation));
            return violation;
        }
        return null;
    }

    /**
     * Elapsed-shift limit: the deadline simplifies to shift start + (allowed hours + off time
     * since shift start) × 3600, e.g. 16 allowed and 2 off hours give shift start + 18 h. Off time
     * is derived from the stored events between the shift start and the current event, so each
     * call reads them from the store.
     */
    private Violation buildNextShiftViolation(Event actualEvent, DriverAcum driverAcum, long currentTime,
                                              int ruleSet, String newDutyStatus, Driver driver, double reducedShift) {
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB"))
            return null;

        // The allowed span depends on the driver's jurisdiction as well as the rule set.
        int hoursElapsedShift = EventManagerUtil.getShiftHoursAmount(ruleSet, driver.getJurisdictionCode());
        double accumulatedTime = EventBL.GetOffTimeFromStartShift(driver, driverAcum, actualEvent,
                EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp()));

        // Written relative to now, but the now terms cancel, leaving a moment fixed by the shift
        // start.
        long timeShiftPeriod = (long) (currentTime + (hoursElapsedShift + accumulatedTime
                - (currentTime - driverAcum.getShiftStartTimestamp()) / 3600.0) * 3600);
        long timeExemption = (long) (3600 * reducedShift);
        timeShiftPeriod = timeShiftPeriod + timeExemption;
        if (timeShiftPeriod > currentTime) {
            int violationId = EventManagerUtil.getShiftViolationCode(ruleSet);
            String violationMessage = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, hoursElapsedShift);
            Violation violation = new Violation(driverAcum.getHosDriverId(), timeShiftPeriod, timeShiftPeriod, violationId, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextShiftViolation Triggered violation: " + violationMessage +
                    new Gson().toJson(violation));
            return violation;
        }
        return null;
    }

    /**
     * Same prelude and gating as getNextViolation, but every non-null candidate is collected in
     * evaluation order and not sorted; the list is empty when none applies. The 24-hour-off
     * candidate is added before the deferral one here, the reverse of getNextViolation, and
     * nothing is scheduled.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours, int drivingDailyHours, int onDutyDailyHours, double amountExemption) {
        ApolloLogger.getInstance().d(TAG,
                "getNextViolations: driver:" + new Gson().toJson(driver)
                        + " actualEvent: " + new Gson().toJson(actualEvent)
                        + " driverAcum: " + new Gson().toJson(driverAcum)
                        + " ruleSet: " + ruleSet
                        + " drivingShiftHours: " + drivingShiftHours
                        + " onDutyShiftHours: " + onDutyShiftHours
                        + " onDutyCycleHours: " + onDutyCycleHours
                        + " drivingDailyHours : " + drivingDailyHours
                        + " amountExemption: " + amountExemption);

        List<Violation> violations = new ArrayList<>();
        String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long currentTime = System.currentTimeMillis() / 1000L;
        double timeToSetLastOffEvent = ((double) (currentTime - actualEvent.getTimestamp()) / 3600);
        double lastOffActualDutyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        double drvDailyAcum = driverAcum.getOffDailyAcum();

        boolean isOffDuty = false;
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB")) {
            isOffDuty = true;
        }

        boolean shouldResetShift = false;
        boolean shouldResetCycle = false;
        if (isOffDuty) {
            lastOffActualDutyAcum += timeToSetLastOffEvent;
            drvDailyAcum += timeToSetLastOffEvent;

            double shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            shouldResetShift = (lastOffActualDutyAcum >= shiftResetHours);

            double cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            shouldResetCycle = (lastOffActualDutyAcum >= cycleResetHours);
        }

        Violation nextDailyDrivingViolation = buildNextDailyDrivingViolation(driverAcum, newDutyStatus, actualEvent.getTimestamp(),
                timeToSetLastOffEvent, currentTime, drivingDailyHours, ruleSet, driver.getJurisdictionCode(), amountExemption);
        if (nextDailyDrivingViolation != null) {
            violations.add(nextDailyDrivingViolation);
        }

        Violation nextDailyOnDutyViolation = buildNextOnDutyDailyViolation(driverAcum, newDutyStatus, actualEvent.getTimestamp(),
                timeToSetLastOffEvent, currentTime, onDutyDailyHours, ruleSet, amountExemption);
        if (nextDailyOnDutyViolation != null) {
            violations.add(nextDailyOnDutyViolation);
        }

        if (!shouldResetShift) {
            Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, timeToSetLastOffEvent, currentTime,
                    drivingShiftHours, ruleSet, amountExemption);
            if (nextShiftDrivingViolation != null) {
                violations.add(nextShiftDrivingViolation);
            }

            Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(driverAcum, newDutyStatus, timeToSetLastOffEvent, currentTime,
                    onDutyShiftHours, ruleSet, amountExemption);
            if (nextShiftOnDutyViolation != null) {
                violations.add(nextShiftOnDutyViolation);
            }

            Violation nextShiftViolation = buildNextShiftViolation(actualEvent, driverAcum, currentTime, ruleSet, newDutyStatus, driver, amountExemption);
            if (nextShiftViolation != null) {
                violations.add(nextShiftViolation);
            }
        }

        if (ruleSet == 6 && actualEvent.getOffAcum() + timeToSetLastOffEvent < 24) {
            Violation nextOnDutyViolationWithoutBreak = buildNextOnDutyViolationWithoutBreak(driverAcum, currentTime, newDutyStatus,
                    timeToSetLastOffEvent, amountExemption, driver);
            if (nextOnDutyViolationWithoutBreak != null) {
                violations.add(nextOnDutyViolationWithoutBreak);
            }
        }

        if (!shouldResetCycle) {
            Violation nextCycleViolation = buildNextOnDutyCycleViolation(driverAcum, actualEvent.getTimestamp(), currentTime,
                    onDutyCycleHours, ruleSet, newDutyStatus, amountExemption);
            if (nextCycleViolation != null) {
                violations.add(nextCycleViolation);
            }
        }

        Violation nextOffDailyTimeViolation = buildNextOffDailyTimeViolation(driverAcum, actualEvent, timeToSetLastOffEvent, currentTime,
                drvDailyAcum, driver);
        if (nextOffDailyTimeViolation != null) {
            violations.add(nextOffDailyTimeViolation);
        }

        if (driverAcum.getVio24Off() == 0 && driverAcum.getOff24HTimestamp() > 0) {
            Violation nextOff24HViolation = buildNext24HOffDailyTimeViolation(driverAcum, currentTime, lastOffActualDutyAcum, driver, amountExemption);
            if (nextOff24HViolation != null) {
                violations.add(nextOff24HViolation);
            }
        }

        if (driverAcum.getDeferralDay() == 2 && !isOffDuty && driverAcum.getOff10HDaily() == 0 && driverAcum.getOffDutyTimeDeferred() > 0) {
            Violation deferralViolation = buildDeferralTimeViolation(driverAcum, actualEvent, timeToSetLastOffEvent, currentTime,
                    drvDailyAcum, driver);
            if (deferralViolation != null) {
                violations.add(deferralViolation);
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " +
                new Gson().toJson(violations));
        return violations;
    }


    /**
     * Daily off-duty requirement: the deadline is the latest moment the remaining off hours can
     * still start before the day ends. Deferral day 1 uses 8 h and code 16, day 2 uses 20 h and
     * code 17, otherwise 10 h and code 15; e.g. 6 off hours against 10 give day end − 4 h.
     */
    private Violation buildNextOffDailyTimeViolation(DriverAcum driverAcum, Event actualEvent,
                                                     double timeToSetLastOffEvent, long currentTime,
                                                     double drvDailyAcum, Driver driver) {
        String violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
        int violationCode;
        int offDailyLimitHours;

        if (driverAcum.getDeferralDay() == 1) {
            violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
            violationCode = 16;
            offDailyLimitHours = 8;
        } else if (driverAcum.getDeferralDay() == 2) {
            violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
            violationCode = 17;
            offDailyLimitHours = 20;
        } else {
            violationCode = 15;
            offDailyLimitHours = 10;
        }

        long startOfDayTimestamp = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTime);
        // The day window is a fixed 86400 seconds from the normalised day start.
        long endOfDayTimestamp = startOfDayTimestamp + (86400);
        long startStatusDrivenAtCertainTimestamp = EventManagerCanada.GetStartDayInsideStatus(startOfDayTimestamp, actualEvent.getTimestamp(), currentTime);

        // Reads the event's new status directly instead of going through GetNewDutyStatus.
        boolean isAcquiringOffDuty = actualEvent.getNewDriverStatus().equals("OFF") ||
                actualEvent.getNewDriverStatus().equals("PU") ||
                actualEvent.getNewDriverStatus().equals("SB");

        double hoursOfNextOffTime = 0;

        if (isAcquiringOffDuty) {
            // When the day boundary falls inside an ongoing off stretch, only the part after the
            // boundary counts for today, so the accumulators are rebuilt on the clone instead of
            // driverAcum.
            if (startStatusDrivenAtCertainTimestamp > 0) {
                DriverAcum copyOfThisDriverAcum = (DriverAcum) driverAcum.clone();
                copyOfThisDriverAcum.setDayStartTimestamp(startOfDayTimestamp);

                if (currentTime >= copyOfThisDriverAcum.getDayStartTimestamp()) {
                    // Hours from day start to now; the rest of the stretch lies before the
                    // boundary, e.g. 3 h elapsed with the day started 1 h ago splits into 2 before
                    // and 1 after.
                    double lastOffDuty = (double) (currentTime - copyOfThisDriverAcum.getDayStartTimestamp()) / 3600;
                    // Zeroes the clone's daily counters so the update below starts the new day
                    // from nothing.
                    ResetDay(copyOfThisDriverAcum);
                    DayEventDynamicManagerCanada.updateOffVariablesInsideStartDay(actualEvent,
                            copyOfThisDriverAcum,
                            timeToSetLastOffEvent - lastOffDuty,
                            lastOffDuty);
                    // Remaining off hours from the rebuilt daily total; zero once the limit is
                    // met.
                    hoursOfNextOffTime = (copyOfThisDriverAcum.getOffDailyAcum() < offDailyLimitHours) ?
                            offDailyLimitHours - copyOfThisDriverAcum.getOffDailyAcum() : 0;
                }
            } else {
                hoursOfNextOffTime = (drvDailyAcum < offDailyLimitHours) ?
                        offDailyLimitHours - drvDailyAcum : 0;
            }
        } else {
            hoursOfNextOffTime = (drvDailyAcum < offDailyLimitHours) ? offDailyLimitHours - drvDailyAcum : 0;
        }

        // Also reached when the clone path is skipped because now is before the day start, since
        // the value stays 0.
        if (hoursOfNextOffTime == 0) {
            return null;
        }

        // The cast truncates any fractional second.
        long timeOffDailyTime = (long) (endOfDayTimestamp - (hoursOfNextOffTime * 3600));

        if (timeOffDailyTime > currentTime) {
            Violation violation = new Violation(driver.getHosDriverId(), timeOffDailyTime,
                    timeOffDailyTime, violationCode, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildNextOffDailyTimeViolation Triggered violation: " + violationMessage +
                    new Gson().toJson(violation));
            return violation;
        }

        return null;
    }


    /**
     * Deferral deadline: the deferred off time, divided by 60 to get hours and so held in minutes,
     * plus 8 hours must fit before the day ends; e.g. 120 minutes gives day end − 10 h, with fixed
     * code 35.
     */
    private Violation buildDeferralTimeViolation(DriverAcum driverAcum, Event actualEvent, double timeToSetLastOffEvent, long currentTime, double offDailyAcum, Driver driver) {
        final int DEFERRAL_VIOLATION_TYPE = 35;
        final int MAX_DRIVING_CONTINUOUS_HOURS = 8;
        double offDutyTime = (double) driverAcum.getOffDutyTimeDeferred() / 60;
        String violationMessage = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time_consecutive);

        long startTimestamp = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTime);
        long endTimestamp = (86400) + startTimestamp;
        long timeOffDutyTime = endTimestamp - (long) ((offDutyTime + MAX_DRIVING_CONTINUOUS_HOURS) * 3600);
        if (timeOffDutyTime > currentTime) {
            Violation violation = new Violation(driver.getHosDriverId(), timeOffDutyTime, timeOffDutyTime, DEFERRAL_VIOLATION_TYPE, violationMessage);
            ApolloLogger.getInstance().d(TAG, "In buildDeferralTimeViolation Triggered violation: " + violationMessage +
                    new Gson().toJson(violation));
            return violation;
        }
        return null;
    }

    /**
     * Clears only the daily counters; shift and cycle accumulations are left untouched.
     */
    private static void ResetDay(DriverAcum driverAcum) {
        driverAcum.setDrvDailyAcum(0);
        driverAcum.setOff10HDaily(0);
        driverAcum.setOff8HDailyAcum(0);
        driverAcum.setOffDailyAcum(0);
        driverAcum.setOnDailyAcum(0);
        driverAcum.setSb10HDaily(0);
        driverAcum.setSb8H(0);
        driverAcum.setSb8HDaily(0);
        driverAcum.setSbDailyAcum(0);
        driverAcum.setOff2HDailyAcum(0);
    }


    /**
     * Maps the arguments onto the Schedule constructor, which takes type first and the two
     * messages last.
     */
    private Schedule buildSchedule(String message, String violationMessage, int type, int HOSDriverId, long scheduleTimestamp, long violationTimestamp) {
        return new Schedule(type, HOSDriverId, scheduleTimestamp, violationTimestamp, message, violationMessage);
    }

    /**
     * A match needs the same driver id and a schedule timestamp equal to the violation timestamp;
     * of the entries written by scheduleDeferralViolation, only the VIOLATION one carries that
     * timestamp as its own.
     */
    private boolean isViolationAlreadyScheduled(Violation violation, int driverId) {
        try {
            List<Schedule> possibleViolationSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal());
            List<Schedule> violationSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.VIOLATION.ordinal());
            long violationTimestamp = violation.getViolationTimestamp();
            for (Schedule schedule : possibleViolationSchedules) {
                if (schedule.getHOSDriverId() == driverId && schedule.getTimestamp() == violationTimestamp) {
                    return true;
                }
            }
            for (Schedule schedule : violationSchedules) {
                if (schedule.getHOSDriverId() == driverId && schedule.getTimestamp() == violationTimestamp) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error checking if violation is already scheduled", e);
            // Reporting true on failure makes the caller skip scheduling rather than risk
            // duplicates.
            return true;
        }
    }

    /**
     * Writes up to three schedules for one violation: an alert 1 hour before and one 30 minutes
     * before, each only if still in the future, plus the violation itself, which is always added.
     * E.g. a violation 2700 s away skips the 1-hour alert (it would be 900 s ago) and keeps the
     * 30-minute one at now + 900.
     */
    private void scheduleDeferralViolation(Violation violation, long currentTime) {
        if (violation != null) {
            int hosDriverId = violation.getHosDriverId();
            List<Schedule> newSchedules = new ArrayList<>();

            String firstMessage = MyApplication.GetAppContext().getString(R.string.possible_violation);
            long timeToNextViolation2 = violation.getViolationTimestamp() - 3600;
            if (timeToNextViolation2 > currentTime) {
                String secondMessage = violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_in_1_hour);
                newSchedules.add(buildSchedule(firstMessage, secondMessage,
                        Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(), hosDriverId, timeToNextViolation2, violation.getViolationTimestamp()));
                ApolloLogger.getInstance().d(TAG, "Scheduled deferral violation alert 1 hour before: " + secondMessage);
            }

            long timeToNextViolation3 = violation.getViolationTimestamp() - 1800;
            if (timeToNextViolation3 > currentTime) {
                String thirdMessage = violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_in_30_minutes);
                newSchedules.add(buildSchedule(firstMessage, thirdMessage,
                        Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(), hosDriverId, timeToNextViolation3, violation.getViolationTimestamp()));
                ApolloLogger.getInstance().d(TAG, "Scheduled deferral violation alert 30 minutes before: " + thirdMessage);
            }

            // The final VIOLATION entry uses a different title from the two warnings.
            firstMessage = MyApplication.GetAppContext().getString(R.string.violations);
            String violationMessage = violation.getViolation();
            newSchedules.add(buildSchedule(firstMessage, violationMessage,
                    Core.ScheduleType.VIOLATION.ordinal(), hosDriverId, violation.getViolationTimestamp(), violation.getViolationTimestamp()));
            ApolloLogger.getInstance().d(TAG, "Scheduled actual deferral violation: " + violationMessage);

            // Schedules are stored one at a time after all are built, so an unapplicable alert
            // never blocks the others.
            for (Schedule schedule : newSchedules) {
                ScheduleBL.AddSchedule(schedule);
            }
        }
    }
}
