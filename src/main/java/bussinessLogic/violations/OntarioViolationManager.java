/*
 * Predicts when a driver will next break an hours-of-service limit, from the current event, the
 * hours accumulated in DriverAcum and the limits passed in. Each private builder checks one rule.
 * It returns a Violation stamped at the future epoch second when that limit would be crossed, or
 * null when the current status cannot break the rule or the moment is not after now.
 * getNextViolation and getNextViolations run the same builders in the same order, with the same
 * shift and cycle reset gating: the first keeps only the earliest timestamp and the second returns
 * every candidate. Accumulators are in hours and are multiplied by 3600 before being added to
 * second-based timestamps.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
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
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.MyApplication;

public class OntarioViolationManager implements ViolationManager {

    private static final String TAG = "OntarioViolationManager";

    /**
     * Zeroes the daily driving, on-duty, off-duty and sleeper accumulators so a day can be
     * recounted from a new start, and leaves shift and cycle values as they are. It is applied
     * only to a clone in buildNextOffDailyTimeViolation. Off2HDailyAcum is logged before and after
     * its reset.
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
        ApolloLogger.getInstance().d("OntarioViolationManagerGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
        driverAcum.setOff2HDailyAcum(0);
        ApolloLogger.getInstance().d("OntarioViolationManagerGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
    }

    /**
     * Places the violation at the latest moment that still leaves the deferred off time plus 8
     * hours before the next day begins. Example: 120 deferred minutes give 2 hours, so with the
     * next day starting at T the violation falls at T - 36000. The result is returned only while
     * that moment is still ahead of now, and it depends only on the day start, the deferred
     * minutes, now and the driver id.
     */
    private Violation buildDeferralTimeViolation(DriverAcum driverAcum,
                                                 Event actualEvent,
                                                 double newEventAccumSec,
                                                 long now,
                                                 double off2HDailyAcum,
                                                 Driver driver) {
        // Deferred off-duty time is stored in minutes
        double offDutyTimeDeferredHours = driverAcum.getOffDutyTimeDeferred() / 60.0;
        String violationText = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time_consecutive);
        // Adding 86400 seconds moves from the current day's start to the start of the following
        // day.
        long startDayTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now) + 86400L;

        long violationTime = startDayTime - (long) ((offDutyTimeDeferredHours + 8) * 3600.0);
        if (violationTime > now) {
            Violation violation = new Violation(driver.getHosDriverId(), violationTime, violationTime, 0, violationText);
            ApolloLogger.getInstance().d(TAG, "In buildDeferralTimeViolation Triggered violation: " + violationText + new Gson().toJson(violation));
            return violation;
        } else {
            return null;
        }
    }

    /**
     * The deadline is measured from local midnight of the day holding the last 24-hour off
     * timestamp. It applies only while the off hours counted by the caller are under 24 and a
     * driver is given, since the driver's time zone decides where midnight falls.
     */
    private Violation buildNext24HOffDailyTimeViolation(DriverAcum driverAcum, long now, double off24HAcum, Driver driver, double newEventAccumSec) {
        String violationText = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);
        long violationTime;
        if (off24HAcum < 24) {
            if (driver != null) {
                TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
                GregorianCalendar calendar = new GregorianCalendar(timeZone);
                calendar.setTimeZone(timeZone);
                // The stored timestamp is in seconds while Date takes milliseconds, hence the
                // factor of 1000; the next lines move the calendar to the start of that local day.
                calendar.setTime(new Date(driverAcum.getOff24HTimestamp() * 1000));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // GetDayStartTime receives the local midnight in seconds and the 24-hour off
                // timestamp. Its result is the base to which 1209600 seconds (14 × 86400) and
                // newEventAccumSec hours are added.
                violationTime = EventManagerCanada.GetDayStartTime(calendar.getTimeInMillis() / 1000, driverAcum.getOff24HTimestamp());
                // Two weeks after the day of the last 24-hour off-duty period
                violationTime = violationTime + 1209600L + (long) (newEventAccumSec * 3600.0);

                if (violationTime > now) {
                    Violation violation = new Violation(driver.getHosDriverId(), violationTime, violationTime, 11, violationText);
                    ApolloLogger.getInstance().d(TAG, "In buildNext24HOffDailyTimeViolation Triggered violation: " + violationText + new Gson().toJson(violation));
                    return violation;
                }
            }
        }
        return null;
    }

    /**
     * Checks the daily driving limit only while the new status is D and the deferral day is not 1.
     * With the else branch, a 13-hour limit, 10 accumulated hours and 1.5 elapsed hours leave 1.5
     * hours, so the violation lands at now + 5400. The callers pass the hours elapsed since the
     * event as newEventAccumSec.
     */
    private Violation buildNextDailyDrivingViolation(DriverAcum driverAcum, String newDutyStatus, long timeStamp, double newEventAccumSec, long now, int drivingDailyHours, int ruleSet, int jurisdictionId) {
        long violationTime;
        if ((driverAcum.getDeferralDay() != 1) && (newDutyStatus.equals("D"))) {
            long startDayTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
            if (EventManagerCanada.GetStartDayInsideStatus(startDayTime, timeStamp, now) > 0) {
                // When GetStartDayInsideStatus is positive, the driving count restarts at
                // startDayTime, so only the hours from the day start to now are used and
                // drvDailyAcum is ignored.
                violationTime = (long) (((drivingDailyHours - (now - startDayTime) / 3600.0) * 3600.0) + now);
            } else {
                violationTime = (long) (((drivingDailyHours - driverAcum.getDrvDailyAcum() - newEventAccumSec) * 3600.0) + now);
            }
            if (violationTime > now) {
                // The violation code depends on the rule set, the deferral day and the
                // jurisdiction together.
                int violationType = EventManagerUtil.getDrivingDailyViolationCode(ruleSet, driverAcum.getDeferralDay(),jurisdictionId);
                String violationText = MyApplication.GetAppContext().getString(R.string.hours_driving_daily, drivingDailyHours);
                Violation violation = new Violation(driverAcum.getHosDriverId(), violationTime, violationTime, violationType, violationText);
                ApolloLogger.getInstance().d(TAG, "In buildNextDailyDrivingViolation Triggered violation: " + violationText + new Gson().toJson(violation));
                return violation;
            }
        }
        return null;
    }

    /**
     * Finds the latest moment the driver can still start the off time the day requires: endDayTime
     * minus the hours still missing. Deferral day 1 requires 8 hours with code 16, day 2 requires
     * 20 hours with code 17, and any other value requires 10 hours with code 15. Example: with 10
     * hours required and 7 already off, 3 hours are missing, so the violation sits at endDayTime -
     * 10800.
     */
    private Violation buildNextOffDailyTimeViolation(DriverAcum driverAcum, Event actualEvent, double newEventAccumSec, long now, double off2HDailyAcum, Driver driver) {
        String violationText = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
        int violationType;
        int deferralDayTime;

        if (driverAcum.getDeferralDay() == 1) {
            violationText = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
            violationType = 16;
            deferralDayTime = 8;
        } else if (driverAcum.getDeferralDay() == 2) {
            violationText = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
            violationType = 17;
            deferralDayTime = 20;
        } else {
            violationType = 15;
            deferralDayTime = 10;
        }

        long startDayTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
        // endDayTime is the start of the next day, 86400 seconds after the current day start.
        long endDayTime = startDayTime + 86400L;
        // A positive value makes changeDateInside true. For an off-type status, that triggers a
        // recount of the off time from the current day start, done on a clone.
        long auxAccumTime = EventManagerCanada.GetStartDayInsideStatus(startDayTime, actualEvent.getTimestamp(), now);
        boolean changeDateInside = auxAccumTime > 0;
        double auxOffDailyAcum = 0.0;
        if (actualEvent.getNewDriverStatus().equals("OFF") || actualEvent.getNewDriverStatus().equals("PU") || actualEvent.getNewDriverStatus().equals("SB")) {
            if (changeDateInside) {
                // The new day start and the daily reset are applied to the clone, so they do not
                // land on the caller's driverAcum, which the later builders still read.
                DriverAcum clonedACountDriver = (DriverAcum) driverAcum.clone();
                // It's necessary change the driver's startDayTimeStamp
                clonedACountDriver.setDayStartTimestamp(startDayTime);
                // If now is before the new day start, nothing is recounted and auxOffDailyAcum
                // stays 0, so no violation is produced.
                if (now >= clonedACountDriver.getDayStartTimestamp()) {
                    // accumLastTime is the hours from the day start to now. The event's elapsed
                    // hours are split into the part before the day start (newEventAccumSec -
                    // accumLastTime) and the part after it. Example: 5 elapsed hours with the day
                    // starting 2 hours ago pass 3 and 2.
                    double accumLastTime = (now - clonedACountDriver.getDayStartTimestamp()) / 3600.0;
                    ResetDay(clonedACountDriver);
                    DayEventDynamicManagerCanada.updateOffVariablesInsideStartDay(actualEvent, clonedACountDriver, newEventAccumSec - accumLastTime, accumLastTime);
                    // The missing hours are the requirement minus the clone's recounted off time,
                    // or 0 once the requirement is met.
                    auxOffDailyAcum = (clonedACountDriver.getOffDailyAcum() < deferralDayTime) ? (deferralDayTime - clonedACountDriver.getOffDailyAcum()) : 0.0;
                }
            } else if (off2HDailyAcum < deferralDayTime) {
                auxOffDailyAcum = deferralDayTime - off2HDailyAcum;
            }
        } else if (off2HDailyAcum < deferralDayTime) {
            auxOffDailyAcum = deferralDayTime - off2HDailyAcum;
        }

        // Zero means the requirement is already met, so no violation is built.
        if (auxOffDailyAcum != 0.0) {
            long violationTime = endDayTime - (long) (auxOffDailyAcum * 3600.0);
            if (violationTime > now) {
                Violation violation = new Violation(driver.getHosDriverId(), violationTime, violationTime, violationType, violationText);
                ApolloLogger.getInstance().d(TAG, "In buildNextOffDailyTimeViolation Triggered violation: " + violationText + new Gson().toJson(violation));
                return violation;
            }
        }
        return null;
    }

    /**
     * Applies only to statuses other than OFF, PU and SB. The deadline counts from the event's own
     * timestamp, not from now: the cycle hours left after onCycleAcum, plus newEventAccumSec
     * hours. Example: a 70-hour cycle with 65 accumulated and no extra hours gives timeStamp +
     * 18000, which is returned only if later than now.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, long timeStamp, long now, int onDutyCycleHours, int ruleSet, String newDutyStatus, double newEventAccumSec) {
        Violation onDutyCycleViolation = null;
        if (!newDutyStatus.equals("OFF") && !newDutyStatus.equals("PU") && !newDutyStatus.equals("SB")) {

            long violationTime = timeStamp + (long) ((onDutyCycleHours - driverAcum.getOnCycleAcum()) * 3600.0) + (long) (newEventAccumSec * 3600.0);
            if (violationTime > now) {
                int violationType = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
                String violationText = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, onDutyCycleHours);
                onDutyCycleViolation = new Violation(driverAcum.getHosDriverId(), violationTime, violationTime, violationType, violationText);
                ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyCycleViolation Triggered violation: " + violationText + new Gson().toJson(onDutyCycleViolation));
                return onDutyCycleViolation;
            }
        }
        return null;
    }

    /**
     * Checks the daily on-duty limit only on deferral day 0 and for a status other than OFF, PU or
     * SB. In the callers, newEventAccumSec receives the hours elapsed since the event, and
     * newEventAccumSec2 receives the caller's own newEventAccumSec, which is added last.
     */
    private Violation buildNextOnDutyDailyViolation(DriverAcum driverAcum, String newDutyStatus, long timeStamp, double newEventAccumSec, long now, int onDutyDailyHours, int ruleSet, double newEventAccumSec2) {

        if ((!newDutyStatus.equals("OFF")) && (!newDutyStatus.equals("PU")) && (!newDutyStatus.equals("SB"))) {
            if (driverAcum.getDeferralDay() == 0) {
                long violationTime;
                long startDayTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
                long auxAccumTime = EventManagerCanada.GetStartDayInsideStatus(startDayTime, timeStamp, now);
                double onDutyHoursLeft;
                // When GetStartDayInsideStatus is positive, the hours since startDayTime replace
                // the elapsed hours and the full limit is available; otherwise onDailyAcum is
                // subtracted. Example: a 14-hour limit with 8 accumulated and 2 elapsed leaves 4
                // hours, that is now + 14400 before the extra term.
                if (auxAccumTime > 0) {
                    newEventAccumSec = (now - startDayTime) / 3600.0;
                    onDutyHoursLeft = onDutyDailyHours;
                } else {
                    onDutyHoursLeft = onDutyDailyHours - driverAcum.getOnDailyAcum();
                }
                violationTime = (long) (now + (onDutyHoursLeft - newEventAccumSec) * 3600.0);
                violationTime += (long) (newEventAccumSec2 * 3600.0);
                if (violationTime > now) {
                    int violationType = EventManagerUtil.getOnDutyDailyViolationCode(ruleSet);
                    String violationText = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, onDutyDailyHours);
                    Violation violation = new Violation(driverAcum.getHosDriverId(), violationTime, violationTime, violationType, violationText);
                    ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyDailyViolation Triggered violation: " + violationText + new Gson().toJson(violation));
                    return violation;
                }
            }
        }
        return null;
    }

    /**
     * Predicts when the on-duty amount from getOnDutyAmountFor24HoursOffInCycle2, for the driver's
     * rule set and jurisdiction, runs out. It returns null for OFF, PU and SB, and the violation
     * carries the rule set's cycle violation code.
     */
    private Violation buildNextOnDutyViolationWithoutBreak(DriverAcum driverAcum, long now, String newDutyStatus, double newEventAccumSec, double newEventAccumSec2, Driver driver) {
        int driverOnDutyOffHours = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(driver.getRuleSet(), driver.getJurisdictionCode());
        int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

        if ((!newDutyStatus.equals("OFF")) && (!newDutyStatus.equals("PU")) && (!newDutyStatus.equals("SB"))) {
            double cycleStartTimestamp = driverAcum.getCycleStartTimestamp();
            double off24HLimit = driverAcum.getOff24HTimestamp() - 86400;

            // The check ends with null when the cycle started more than a day before the recorded
            // 24-hour off timestamp.
            if (cycleStartTimestamp < off24HLimit) {
                return null;
            }

            double accumTime = driverAcum.getOnCycleAcum() + newEventAccumSec;
            double auxOffTime = driverOnDutyOffHours;

            // Once the cycle on-duty hours plus the elapsed hours reach the limit, there is no
            // future moment left to report, so null is returned.
            if (accumTime >= auxOffTime) {
                return null;
            }
            auxOffTime = (auxOffTime - accumTime);
            // The remaining hours plus newEventAccumSec2 hours are converted to seconds. Example:
            // a 70-hour limit with 60 accumulated and 2 elapsed leaves 8 hours, 28800 seconds
            // before the extra term.
            long timeLeftSeconds = (long) (auxOffTime * 3600.0) + ((long) ((newEventAccumSec2 * 3600.0)));
            long violationTime = now + timeLeftSeconds;

            if (now >= violationTime)
                return null;

            Violation offViolation = new Violation(driverAcum.getHosDriverId(), violationTime, violationTime, onDutyCycleViolationCode, MyApplication.GetAppContext().getString(R.string.hours_off_cycle2));
            ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyViolationWithoutBreak Triggered violation: " + MyApplication.GetAppContext().getString(R.string.hours_off_cycle2) + new Gson().toJson(offViolation));
            return offViolation;
        }
        return null;
    }

    /**
     * Only for status D. The deadline counts from now: the shift driving hours left after
     * drvShiftAcum and the elapsed hours, plus the extra newEventAccumSec2 hours.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String newDutyStatus, double newEventAccumSec, long now, int drivingShiftHours, int ruleSet, double newEventAccumSec2) {
        if (newDutyStatus.equals("D")) {

            long violationTime = (long) (now + (drivingShiftHours - driverAcum.getDrvShiftAcum() - newEventAccumSec) * 3600.0);
            violationTime = violationTime + (long) (newEventAccumSec2 * 3600.0);

            if (violationTime > now) {
                int violationType = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
                String violationText = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingShiftHours);
                Violation violation = new Violation(driverAcum.getHosDriverId(), violationTime, violationTime, violationType, violationText);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + violationText + new Gson().toJson(violation));
                return violation;
            }
        }
        return null;
    }

    /**
     * Same arithmetic as the shift driving check, but against onShiftAcum and for any status other
     * than OFF, PU or SB.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum, String newDutyStatus, double newEventAccumSec, long now, int onDutyShiftHours, int ruleSet, double newEventAccumSec2) {
        if ((!newDutyStatus.equals("OFF")) && (!newDutyStatus.equals("PU")) && (!newDutyStatus.equals("SB"))) {
            long violationTime = (long) (now + (onDutyShiftHours - driverAcum.getOnShiftAcum() - newEventAccumSec) * 3600.0);
            violationTime = violationTime + (long) (newEventAccumSec2 * 3600.0);
            if (violationTime > now) {
                int violationType = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
                String violationText = MyApplication.GetAppContext().getString(R.string.hours_onDuty, onDutyShiftHours);
                Violation violation = new Violation(driverAcum.getHosDriverId(), violationTime, violationTime, violationType, violationText);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: " + violationText + new Gson().toJson(violation));
                return violation;
            }
        }
        return null;
    }

    /**
     * Checks elapsed shift time: the shift length for the rule set and jurisdiction, extended by
     * the off time since the shift started, minus the wall-clock hours since the shift started.
     * Example: a 16-hour shift, 2 hours off and 10 hours since shift start leave 8 hours, so the
     * violation is at now + 28800 plus newEventAccumSec hours.
     */
    private Violation buildNextShiftViolation(Event actualEvent, DriverAcum driverAcum, long now, int ruleSet, String newDutyStatus, Driver driver, double newEventAccumSec) {
        Violation shiftViolation = null;
        if ((!newDutyStatus.equals("OFF")) && (!newDutyStatus.equals("PU")) && (!newDutyStatus.equals("SB"))) {
            int violationDailyShiftHours = EventManagerUtil.getShiftHoursAmount(ruleSet, driver.getJurisdictionCode());
            // Loads the driver's events from the shift start to the current event, so that
            // GetOffTimeFromStartShift can sum the off time between them.
            List<Event> onDutyOffEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp());
            double offTimeFromStartShift = EventBL.GetOffTimeFromStartShift(driver, driverAcum, actualEvent, onDutyOffEvents);
            double accumTime = (now - driverAcum.getShiftStartTimestamp()) / 3600.0;
            double accumTimeFuture = (violationDailyShiftHours + offTimeFromStartShift - accumTime) * 3600.0;
            long violationTime = (long) (now + accumTimeFuture);
            violationTime = violationTime + (long) (newEventAccumSec * 3600.0);

            if (violationTime > now) {
                int violationType = EventManagerUtil.getShiftViolationCode(ruleSet);
                String violationText = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, violationDailyShiftHours);
                shiftViolation = new Violation(driverAcum.getHosDriverId(), violationTime, violationTime, violationType, violationText);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftViolation Triggered violation: " + violationText + new Gson().toJson(shiftViolation));
            }
        }
        return shiftViolation;
    }

    /**
     * Returns the single earliest predicted violation, or null when no builder produces one.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours, int drivingDailyHours, int onDutyDailyHours, double newEventAccumSec) {
        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: " + onDutyShiftHours + " onDutyCycleHours: " + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + newEventAccumSec);

        Violation nextViolation = null;
        String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        // now is in epoch seconds, and newEventAccumSec2 is the hours from the event to now, so 90
        // minutes give 1.5.
        long now = System.currentTimeMillis() / 1000;
        long timeStamp = actualEvent.getTimestamp();
        double newEventAccumSec2 = (double) (now - timeStamp) / 3600.0;
        double off2HDailyAcum = 0;
        double off24HDailyAcum = 0;

        // The off time used for the reset and 24-hour checks comes from the event for the rule
        // set, while the daily off figure comes from driverAcum.
        off24HDailyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        off2HDailyAcum = driverAcum.getOffDailyAcum();

        boolean resetShift = false;
        boolean resetCycle = false;
        boolean isOffDuty = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");

        // Only for OFF, PU and SB does the elapsed time count as off time. That total then decides
        // whether the shift and the cycle are already reset, which suppresses those builders
        // below.
        if (isOffDuty) {
            off24HDailyAcum += newEventAccumSec2;
            off2HDailyAcum += newEventAccumSec2;
            double off24HDailyTimeout = EventManagerUtil.getShiftResetHours(ruleSet);
            resetShift = off24HDailyAcum >= off24HDailyTimeout;
            double off34HDailyTimeout = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            resetCycle = off24HDailyAcum >= off34HDailyTimeout;
        }

        // Keep the earliest upcoming violation
        Violation candidateViolation = buildNextDailyDrivingViolation(driverAcum, newDutyStatus, timeStamp, newEventAccumSec2, now, drivingDailyHours, ruleSet, driver.getJurisdictionCode());
        nextViolation = candidateViolation;

        candidateViolation = buildNextOnDutyDailyViolation(driverAcum, newDutyStatus, timeStamp, newEventAccumSec2, now, onDutyDailyHours, ruleSet, newEventAccumSec);
        // The strict < keeps the earlier-built candidate on equal timestamps, so build order
        // breaks ties.
        if (candidateViolation != null && (nextViolation == null || candidateViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) nextViolation = candidateViolation;
        if (!resetShift) {
            candidateViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, newEventAccumSec2, now, drivingShiftHours, ruleSet, newEventAccumSec);
            if (candidateViolation != null && (nextViolation == null || candidateViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) nextViolation = candidateViolation;

            candidateViolation = buildNextShiftOnDutyViolation(driverAcum, newDutyStatus, newEventAccumSec2, now, onDutyShiftHours, ruleSet, newEventAccumSec);
            if (candidateViolation != null && (nextViolation == null || candidateViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) nextViolation = candidateViolation;


            candidateViolation = buildNextShiftViolation(actualEvent, driverAcum, now, ruleSet, newDutyStatus, driver, newEventAccumSec);
            if (candidateViolation != null && (nextViolation == null || candidateViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) nextViolation = candidateViolation;
         }

        // This check runs only for rule set 6, and only while the event's off time plus the
        // elapsed hours stays below 24.
        if ((ruleSet == 6) && (actualEvent.getOffAcum() + newEventAccumSec2 < 24.0)) {
            candidateViolation = buildNextOnDutyViolationWithoutBreak(driverAcum, now, newDutyStatus, newEventAccumSec2, newEventAccumSec, driver);
            if (candidateViolation != null && (nextViolation == null || candidateViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()))
                nextViolation = candidateViolation;
        }

        if (!resetCycle) {
            candidateViolation = buildNextOnDutyCycleViolation(driverAcum, timeStamp, now, onDutyCycleHours, ruleSet, newDutyStatus, newEventAccumSec);
            if (candidateViolation != null && (nextViolation == null || candidateViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()))
                nextViolation = candidateViolation;
        }

        candidateViolation = buildNextOffDailyTimeViolation(driverAcum, actualEvent, newEventAccumSec2, now, off2HDailyAcum, driver);
        if (candidateViolation != null && (nextViolation == null || candidateViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()))
            nextViolation = candidateViolation;

        // The deferral check needs deferral day 2, a status other than OFF, PU or SB, no 10-hour
        // daily off recorded and some deferred minutes.
        if ((driverAcum.getDeferralDay() == 2) && (!isOffDuty) && (driverAcum.getOff10HDaily() == 0) && (driverAcum.getOffDutyTimeDeferred() > 0)) {
            candidateViolation = buildDeferralTimeViolation(driverAcum, actualEvent, newEventAccumSec2, now, off2HDailyAcum, driver);
            if (candidateViolation != null && (nextViolation == null || candidateViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()))
                nextViolation = candidateViolation;
        }

        // Skipped once vio24Off is non-zero or when no 24-hour off timestamp has been recorded.
        if ((driverAcum.getVio24Off() == 0) && (driverAcum.getOff24HTimestamp() > 0L)) {
            candidateViolation = buildNext24HOffDailyTimeViolation(driverAcum, now, off24HDailyAcum, driver, newEventAccumSec);
            if (candidateViolation != null && (nextViolation == null || candidateViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()))
                nextViolation = candidateViolation;
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + nextViolation);
        return nextViolation;
    }

    /**
     * Runs the same checks and gating as getNextViolation but keeps every non-null result in build
     * order, unsorted. The list is empty when nothing is predicted.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours, int drivingDailyHours, int onDutyDailyHours, double newEventAccumSec) {
        ApolloLogger.getInstance().d(TAG, "getNextViolations: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: " + onDutyShiftHours + " onDutyCycleHours: " + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + newEventAccumSec);

        List<Violation> violationList = new ArrayList<>();
        Violation candidateViolation = null;
        String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis() / 1000;
        long timeStamp = actualEvent.getTimestamp();
        double newEventAccumSec2 = (double) (now - timeStamp) / 3600.0;
        double off2HDailyAcum = 0;
        double off24HDailyAcum = 0;

        off24HDailyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        off2HDailyAcum = driverAcum.getOffDailyAcum();

        boolean resetShift = false;
        boolean resetCycle = false;
        boolean isOffDuty = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");

        if (isOffDuty) {
            off24HDailyAcum += newEventAccumSec2;
            off2HDailyAcum += newEventAccumSec2;
            double off24HDailyTimeout = EventManagerUtil.getShiftResetHours(ruleSet);
            resetShift = off24HDailyAcum >= off24HDailyTimeout;
            double off34HDailyTimeout = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            resetCycle = off24HDailyAcum >= off34HDailyTimeout;
        }

        candidateViolation = buildNextDailyDrivingViolation(driverAcum, newDutyStatus, timeStamp, newEventAccumSec2, now, drivingDailyHours, ruleSet, driver.getJurisdictionCode());
        if (candidateViolation != null) violationList.add(candidateViolation);

        candidateViolation = buildNextOnDutyDailyViolation(driverAcum, newDutyStatus, timeStamp, newEventAccumSec2, now, onDutyDailyHours, ruleSet, newEventAccumSec);
        if (candidateViolation != null) violationList.add(candidateViolation);

        // The shift checks are skipped once the off time reaches the shift reset hours, matching
        // getNextViolation.
        if (!resetShift) {
            candidateViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, newEventAccumSec2, now, drivingShiftHours, ruleSet, newEventAccumSec);
            if (candidateViolation != null) violationList.add(candidateViolation);

            candidateViolation = buildNextShiftOnDutyViolation(driverAcum, newDutyStatus, newEventAccumSec2, now, onDutyShiftHours, ruleSet, newEventAccumSec);
            if (candidateViolation != null) violationList.add(candidateViolation);

            candidateViolation = buildNextShiftViolation(actualEvent, driverAcum, now, ruleSet, newDutyStatus, driver, newEventAccumSec);
            if (candidateViolation != null) violationList.add(candidateViolation);
        }

        if ((ruleSet == 6) && (actualEvent.getOffAcum() + newEventAccumSec2 < 24.0)) {
            candidateViolation = buildNextOnDutyViolationWithoutBreak(driverAcum, now, newDutyStatus, newEventAccumSec2, newEventAccumSec, driver);
            if (candidateViolation != null) violationList.add(candidateViolation);
        }

        // The cycle check is skipped once the off time reaches the cycle reset hours.
        if (!resetCycle) {
            candidateViolation = buildNextOnDutyCycleViolation(driverAcum, timeStamp, now, onDutyCycleHours, ruleSet, newDutyStatus, newEventAccumSec);
            if (candidateViolation != null) violationList.add(candidateViolation);
        }

        candidateViolation = buildNextOffDailyTimeViolation(driverAcum, actualEvent, newEventAccumSec2, now, off2HDailyAcum, driver);
        if (candidateViolation != null) violationList.add(candidateViolation);

        if ((driverAcum.getDeferralDay() == 2) && (!isOffDuty) && (driverAcum.getOff10HDaily() == 0) && (driverAcum.getOffDutyTimeDeferred() > 0)) {
            candidateViolation = buildDeferralTimeViolation(driverAcum, actualEvent, newEventAccumSec2, now, off2HDailyAcum, driver);
            if (candidateViolation != null) violationList.add(candidateViolation);
        }

        if ((driverAcum.getVio24Off() == 0) && (driverAcum.getOff24HTimestamp() > 0L)) {
            candidateViolation = buildNext24HOffDailyTimeViolation(driverAcum, now, off24HDailyAcum, driver, newEventAccumSec);
            if (candidateViolation != null) violationList.add(candidateViolation);
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violations: " + new Gson().toJson(violationList));
        // The list may hold several violations, possibly for the same moment, so callers that need
        // the earliest must compare timestamps themselves.
        return violationList;
    }
}
