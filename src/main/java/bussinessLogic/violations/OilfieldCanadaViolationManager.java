/*
 * Predicts, for a driver under the oilfield Canada rule set, when the next hours-of-service
 * violation will occur, given the driver's current status event and accumulated totals. Both
 * public entry points do the same setup first. They read the current time in epoch seconds, work
 * out the hours elapsed since the event, the off-duty duration and the daily off time, and decide
 * whether a shift reset has happened. They then call private builders for daily driving, daily on
 * duty, shift driving, shift on duty, elapsed shift, daily off time and a 24-day off window. Each
 * builder returns a Violation stamped with a predicted epoch-second time, or null when it does not
 * apply or the time is not in the future. getNextViolation keeps only the earliest candidate,
 * getNextViolations keeps every non-null one, and a shift reset skips the shift builders in both.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;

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
import modelClasses.event.EventTypeInfo;

import services.ApolloLogger;

import utils.MyApplication;

public class OilfieldCanadaViolationManager implements ViolationManager {

    private static final String TAG = "OilfieldCanadaViolationManager";

    /**
     * Returns the candidate with the smallest violation timestamp, or null if no builder produces
     * one. On equal timestamps the candidate built earlier stays, because every comparison below
     * is strict. Limit parameters are hours, and amountExemption is hours too, since builders
     * multiply it by 3600 before adding it.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                                      int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours, int drivingDailyHours, int onDutyDailyHours,
                                      double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver)
                + " actualEvent: " + new Gson().toJson(actualEvent) + " driverAcum: "
                + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: "
                + drivingShiftHours + " onDutyShiftHours: " + onDutyShiftHours + " onDutyCycleHours: "
                + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: "
                + amountExemption);

        Violation nextViolation = null;
        String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        // now is epoch seconds and event timestamps are subtracted from it directly, so those are
        // epoch seconds as well; an event 5400 s ago gives timeElapsedFromEvent 1.5.
        long now = System.currentTimeMillis() / 1000;
        double timeElapsedFromEvent = (now - actualEvent.getTimestamp()) / 3600.0;
        // offDuty starts from the rule-set helper's value and grows by the elapsed time only when
        // the current status is off-type.
        double offDuty = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        double offDailyTime = driverAcum.getOffDailyAcum();
        boolean shiftReset = false;

        // OFF, SB, PU and ON-WT are treated as off-type. Time spent in the current one is added to
        // both off totals, so a driver 3 h into an OFF event with offDailyAcum 4 gets offDailyTime
        // 7.
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("SB") || newDutyStatus.equals("PU") || newDutyStatus.equals("ON-WT")) {
            offDuty += timeElapsedFromEvent;
            offDailyTime += timeElapsedFromEvent;
            // ON-WT counts toward the off totals above but can never produce a shift reset on its
            // own.
            if (!newDutyStatus.equals("ON-WT")) {
                // Staying in the current status for the full reset period resets the shift
                // outright. Reaching the threshold only through the combined off duration depends
                // on the previous event, and a missing previous event means no reset.
                if (timeElapsedFromEvent >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    shiftReset = true;
                } else if (offDuty >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    // A reset by accumulated off time needs at least 8 hours off without waiting time
                    Event previousEvent = EventBL.GetBefore(driver.getHosDriverId(), actualEvent.getTimestamp());
                    shiftReset = previousEvent != null && EventManagerOilfieldCanada
                            .countOffAcumWithoutWaitingTime(previousEvent, timeElapsedFromEvent, driver) >= 8.0;
                }
            }
        }

        // The daily checks run whether or not the shift was reset; only the shift-based checks
        // below depend on shiftReset.
        Violation newNextViolation = buildNextDailyDrivingViolation(driverAcum, newDutyStatus,
                actualEvent.getTimestamp(), timeElapsedFromEvent, now, drivingDailyHours, ruleSet,
                driver.getJurisdictionCode());
        if (newNextViolation != null)
            nextViolation = newNextViolation;

        newNextViolation = buildNextOnDutyDailyViolation(driverAcum, newDutyStatus,
                actualEvent.getTimestamp(), timeElapsedFromEvent, now, onDutyDailyHours, ruleSet);
        if (newNextViolation != null) {
            if (nextViolation == null
                    || newNextViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                nextViolation = newNextViolation;
        }

        // A shift reset suppresses the three shift-based predictions; the daily off-time and
        // 24-day window checks below still run.
        if (!shiftReset) {
            newNextViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, timeElapsedFromEvent, now,
                    drivingShiftHours, ruleSet, amountExemption);
            if (newNextViolation != null) {
                if (nextViolation == null
                        || newNextViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = newNextViolation;
            }

            newNextViolation = buildNextShiftOnDutyViolation(driverAcum, newDutyStatus, timeElapsedFromEvent, now,
                    onDutyShiftHours, ruleSet, amountExemption);
            if (newNextViolation != null) {
                if (nextViolation == null
                        || newNextViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = newNextViolation;
            }

            newNextViolation = buildNextShiftViolation(actualEvent, driverAcum, now, ruleSet, newDutyStatus, driver,
                    amountExemption);
            if (newNextViolation != null) {
                if (nextViolation == null
                        || newNextViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = newNextViolation;
            }
        }

        newNextViolation = buildNextOffDailyTimeViolation(driverAcum, actualEvent, timeElapsedFromEvent, now, offDailyTime,
                driver);
        if (newNextViolation != null) {
            if (nextViolation == null
                    || newNextViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                nextViolation = newNextViolation;
        }

        // The 24-day window check runs only while getVio72Off is 0 and getOff24HTimestamp3 is
        // positive; the builder repeats the getVio72Off test and adds its own driving requirement.
        if (driverAcum.getVio72Off() == 0 && driverAcum.getOff24HTimestamp3() > 0) {
            newNextViolation = buildNext72HOffDailyTimeViolation(driverAcum, actualEvent, now, offDuty, driver);
            if (newNextViolation != null) {
                if (nextViolation == null
                        || newNextViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = newNextViolation;
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + nextViolation);

        return nextViolation;
    }

    /**
     * Only a driving status can hit the shift driving limit. The remaining hours are the limit
     * minus accumulated shift driving and the time since the event, turned into seconds from now,
     * with the exemption seconds added on top. For example, limit 13, accumulated 10, 1.5 h
     * elapsed and exemption 2 give now + 5400 + 7200. A limit already passed gives a time at or
     * before now and therefore null.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String newDutyStatus,
                                                     double timeElapsedFromEvent, long now, int drivingShiftHours, int ruleSet, double amountExemption) {

        Violation shiftDrivingViolation = null;
        if (newDutyStatus.equals("D")) {
            long shiftHoursPlusExemption = (long) (amountExemption * 3600.0);
            long timestamp = (long) (now + (drivingShiftHours - driverAcum.getDrvShiftAcum() - timeElapsedFromEvent)
                    * 3600.0) + shiftHoursPlusExemption;
            if (timestamp > now) {
                int vioGroupShift = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
                String vioText = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingShiftHours);
                shiftDrivingViolation = new Violation(driverAcum.getHosDriverId(), timestamp, timestamp, vioGroupShift,
                        vioText);
                ApolloLogger.getInstance().d(TAG,
                        "In buildNextShiftDrivingViolation Triggered violation: " + vioText
                                + new Gson().toJson(shiftDrivingViolation));
            }
        }

        return shiftDrivingViolation;
    }

    /**
     * Applies to every status except the four off-type ones, so driving also uses up the on-duty
     * shift limit. It uses the same formula as the driving check but with getOnShiftAcum: limit
     * 14, accumulated 12 and 0.5 h elapsed give now + 5400 plus the exemption.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum, String newDutyStatus,
                                                    double timeElapsedFromEvent, long now, int onDutyShiftHours, int ruleSet, double amountExemption) {

        Violation shiftOnDutyViolation = null;
        if (!newDutyStatus.equals("OFF") && !newDutyStatus.equals("SB") && !newDutyStatus.equals("PU") && !newDutyStatus.equals("ON-WT")) {
            long shiftHoursPlusExemption = (long) (amountExemption * 3600.0);
            long timestamp = (long) (now + (onDutyShiftHours - driverAcum.getOnShiftAcum() - timeElapsedFromEvent)
                    * 3600.0) + shiftHoursPlusExemption;

            if (timestamp > now) {
                int vioGroup = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
                String vioText = MyApplication.GetAppContext().getString(R.string.hours_onDuty, onDutyShiftHours);
                shiftOnDutyViolation = new Violation(driverAcum.getHosDriverId(), timestamp, timestamp, vioGroup,
                        vioText);
                ApolloLogger.getInstance().d(TAG,
                        "In buildNextShiftOnDutyViolation Triggered violation: " + vioText
                                + new Gson().toJson(shiftOnDutyViolation));
            }
        }

        return shiftOnDutyViolation;
    }

    /**
     * Deferral day 1 and non-driving statuses give null; any other deferral value still gets a
     * prediction.
     */
    private Violation buildNextDailyDrivingViolation(DriverAcum driverAcum, String newDutyStatus,
                                                     long actualEventTimestamp, double timeElapsedFromEvent, long now, int drivingDailyLimit,
                                                     int ruleSet, int jurisdiction) {
        Violation dailyViolation = null;

        // There will not be daily driving violation if driving while under deferral day
        if (driverAcum.getDeferralDay() != 1 && newDutyStatus.equals("D")) {
            double timeToAdd;
            long currentDayStart = EventManagerOilfieldCanada
                    .GetDayStartTime(driverAcum.getDayStartTimestamp(), now);

            long startDayInsideStatus = EventManagerOilfieldCanada
                    .GetStartDayInsideStatus(currentDayStart, actualEventTimestamp, now);
            // When GetStartDayInsideStatus is positive, all time since currentDayStart is counted
            // as driving and the accumulator is ignored: limit 13 with the day start 2 h ago
            // leaves 11 h. Otherwise the accumulator plus the elapsed time is used: limit 13,
            // accumulated 9 and 1 h elapsed give now + 10800.
            if (startDayInsideStatus > 0)
                timeToAdd = drivingDailyLimit - (now - currentDayStart) / 3600.0;
            else
                timeToAdd = drivingDailyLimit - driverAcum.getDrvDailyAcum() - timeElapsedFromEvent;
            long timestamp = (long) (now + timeToAdd * 3600.0);
            if (timestamp > now) {
                int vioGroup = EventManagerUtil.getDrivingDailyViolationCode(ruleSet, driverAcum.getDeferralDay(),
                        jurisdiction);
                String vioText = MyApplication.GetAppContext().getString(R.string.hours_driving_daily,
                        drivingDailyLimit);
                dailyViolation = new Violation(driverAcum.getHosDriverId(), timestamp, timestamp, vioGroup, vioText);
                ApolloLogger.getInstance().d(TAG,
                        "In buildNextDailyDrivingViolation Triggered violation: " + vioText
                                + new Gson().toJson(dailyViolation));
            }
        }

        return dailyViolation;
    }

    /**
     * Unlike the driving check, any non-zero deferral day suppresses this one. Driving counts as
     * on duty here, because only the off-type statuses are excluded.
     */
    private Violation buildNextOnDutyDailyViolation(DriverAcum driverAcum, String newDutyStatus,
                                                    long actualEventTimestamp, double timeElapsedFromEvent, long now, int onDutyDailyLimit,
                                                    int ruleSet) {
        Violation dailyViolation = null;

        // There will not be daily on duty violation while under a deferral day
        if (!newDutyStatus.equals("OFF") && !newDutyStatus.equals("SB") && !newDutyStatus.equals("PU") && !newDutyStatus.equals("ON-WT")
                && driverAcum.getDeferralDay() == 0) {
            double timeToAdd;
            long currentDayStart = EventManagerOilfieldCanada
                    .GetDayStartTime(driverAcum.getDayStartTimestamp(), now);
            long startDayInsideStatus = EventManagerOilfieldCanada
                    .GetStartDayInsideStatus(currentDayStart, actualEventTimestamp, now);
            // With a positive inside-status result, the elapsed time is replaced by the hours
            // since currentDayStart and the full limit is used; the reassignment only changes the
            // local parameter. For example, limit 14 with the day start 3 h ago gives now + 11 h,
            // while the other branch with onDailyAcum 6 and 2 h elapsed gives now + 6 h.
            if (startDayInsideStatus > 0) {
                timeElapsedFromEvent = ((now - currentDayStart) / 3600.0);
                timeToAdd = onDutyDailyLimit;
            } else {
                timeToAdd = onDutyDailyLimit - driverAcum.getOnDailyAcum();
            }
            long timestamp = (long) (now + (timeToAdd - timeElapsedFromEvent) * 3600.0);
            if (timestamp > now) {
                int vioGroup = EventManagerUtil.getOnDutyDailyViolationCode(ruleSet);
                String vioText = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, onDutyDailyLimit);
                dailyViolation = new Violation(driverAcum.getHosDriverId(), timestamp, timestamp, vioGroup, vioText);
                ApolloLogger.getInstance().d(TAG,
                        "In buildNextOnDutyDailyViolation Triggered violation: " + vioText
                                + new Gson().toJson(dailyViolation));
            }
        }

        return dailyViolation;
    }

    /**
     * Predicts when the elapsed-shift limit runs out, for non-off statuses only. Off time since
     * the shift start stretches the window, so the timestamp reduces to shift start +
     * (shiftHoursAmount + offTime) hours + exemption. A shift started at T with 16 shift hours and
     * 2 h off gives T + 18 h.
     */
    private Violation buildNextShiftViolation(Event actualEvent, DriverAcum driverAcum, long now, int ruleSet,
                                              String newDutyStatus, Driver driver, double amountExemption) {

        Violation nextShiftViolation = null;
        if (!newDutyStatus.equals("OFF") && !newDutyStatus.equals("SB") && !newDutyStatus.equals("PU") && !newDutyStatus.equals("ON-WT")) {
            int shiftHoursAmount = EventManagerUtil.getShiftHoursAmount(ruleSet, driver.getJurisdictionCode());
            // Getting kind of events from Shift start to actual event.
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(),
                    driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp());
            double offTime = EventBL.GetOffTimeFromStartShift(driver, driverAcum, actualEvent, events);

            // Shift Start Time + max Shift Hours + off time - time elapsed from
            // Shift start up to now
            long shiftHoursPlusExemption = (long) (amountExemption * 3600.0);
            // The now terms cancel apart from double-to-long truncation, which is why the result
            // is anchored at the shift start and not at the current time.
            long timestamp = (long) (now + (shiftHoursAmount + offTime
                    - (now - driverAcum.getShiftStartTimestamp()) / 3600.0) * 3600.0) + shiftHoursPlusExemption;
            if (timestamp > now) {
                int vioGroup = EventManagerUtil.getShiftViolationCode(ruleSet);
                String vioText = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift,
                        shiftHoursAmount);
                nextShiftViolation = new Violation(driverAcum.getHosDriverId(), timestamp, timestamp, vioGroup,
                        vioText);
                ApolloLogger.getInstance().d(TAG,
                        "In buildNextShiftViolation Triggered violation: " + vioText
                                + new Gson().toJson(nextShiftViolation));
            }

        }

        return nextShiftViolation;
    }

    /**
     * Predicts the latest moment in the current day by which the required daily off time can still
     * be completed. The requirement and code come from the deferral day: 1 gives 8 h and code 16,
     * 2 gives 20 h and code 17, and any other value gives 10 h and code 15, each with matching
     * text.
     */
    private Violation buildNextOffDailyTimeViolation(DriverAcum driverAcum, Event actualEvent, double timeElapsedFromEvent,
                                                     long nowTimestamp, double offDailyTime, Driver driver) {
        String violationText = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
        int violationCode;
        int shiftHours;
        if (driverAcum.getDeferralDay() == 1) {
            violationText = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
            violationCode = 16;
            shiftHours = 8;
        } else if (driverAcum.getDeferralDay() == 2) {
            violationText = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
            violationCode = 17;
            shiftHours = 20;
        } else {
            violationCode = 15;
            shiftHours = 10;
        }
        long currentDayStart = EventManagerOilfieldCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), nowTimestamp);
        // The day is taken as exactly 86400 s from currentDayStart.
        long currentDayEnd = currentDayStart + 86400L;
        long startDayInsideEvent = EventManagerOilfieldCanada.GetStartDayInsideStatus(currentDayStart, actualEvent.getTimestamp(), nowTimestamp);
        boolean actualEventInside = startDayInsideEvent > 0;
        double hoursToAdd;
        // Tests the event's own new status rather than the caller's newDutyStatus. For an off-type
        // event with a positive inside-status result, off time is recomputed for the current day
        // instead of being taken from offDailyTime.
        if (actualEvent.getNewDriverStatus().equals("OFF") || actualEvent.getNewDriverStatus().equals("PU")
                || actualEvent.getNewDriverStatus().equals("SB") || actualEvent.getNewDriverStatus().equals("ON-WT")) {
            if (actualEventInside) {
                // The day reset and off-time update below are applied to the object returned by
                // clone(), not to driverAcum itself, with its day start moved to currentDayStart.
                DriverAcum backUpDriverAcum = (DriverAcum) driverAcum.clone();
                backUpDriverAcum.setDayStartTimestamp(currentDayStart);
                if (nowTimestamp >= backUpDriverAcum.getDayStartTimestamp()) {
                    double hoursInDay = ((double) (nowTimestamp - backUpDriverAcum.getDayStartTimestamp())) / 3600.0;
                    ResetDay(backUpDriverAcum);
                    // The elapsed hours are split into the part before the day start
                    // (timeElapsedFromEvent - hoursInDay) and the part inside it (hoursInDay). The
                    // copy's offDailyAcum after the update decides how many hours are still
                    // needed.
                    DayEventDynamicManagerCanada.updateOffVariablesInsideStartDay(actualEvent, backUpDriverAcum, timeElapsedFromEvent - hoursInDay, hoursInDay);
                    hoursToAdd = (backUpDriverAcum.getOffDailyAcum() < shiftHours) ? (shiftHours - backUpDriverAcum.getOffDailyAcum()) : 0.0D;
                } else {
                    hoursToAdd = 0.0D;
                }
            } else {
                // Here offDailyTime already includes the time spent in the current off-type
                // status, added by the caller; for a non-off event it is only the stored
                // accumulator.
                hoursToAdd = (offDailyTime < shiftHours) ? (shiftHours - offDailyTime) : 0.0D;
            }
        } else {
            hoursToAdd = (offDailyTime < shiftHours) ? (shiftHours - offDailyTime) : 0.0D;
        }
        // The requirement is already met, so there is nothing to predict.
        if(hoursToAdd == 0.0D) return null;
        // Counts back from the day end: 10 h required with 6 h done leaves 4, so the violation
        // falls at currentDayEnd - 14400. If that moment has already passed, null is returned.
        long timestamp = currentDayEnd - (long) (hoursToAdd * 3600.0);
        Violation violation = null;
        if (timestamp > nowTimestamp) {
            violation = new Violation(driver.getHosDriverId(), timestamp, timestamp, violationCode, violationText);
            ApolloLogger.getInstance().d(TAG, "In buildNextOffDailyTimeViolation Triggered violation: " + violationText + new Gson().toJson(violation));
        }
        return violation;
    }

    private Violation buildNext24HOffDailyTimeViolation(DriverAcum driverAcum, long nowTimestamp, double offDailyTime, Driver driver) {
        String vioText = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);
        Violation violation = null;
        if (offDailyTime < 24) {
            // Two weeks, in seconds
            long timeToAdd = 14 * 24 * 3600L;
            if (driver != null) {
                TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
                GregorianCalendar timestampCalendar = new GregorianCalendar(timeZone);
                timestampCalendar.setTimeZone(timeZone);
                Date dtime = new Date(driverAcum.getOff24HTimestamp() * 1000L);
                timestampCalendar.setTime(dtime);
                timestampCalendar.set(Calendar.HOUR_OF_DAY, 0);
                timestampCalendar.set(Calendar.MINUTE, 0);
                timestampCalendar.set(Calendar.SECOND, 0);
                long currentDayStart = EventManagerOilfieldCanada.GetDayStartTime(timestampCalendar.getTimeInMillis() / 1000, driverAcum.getOff24HTimestamp());
                long timestamp = currentDayStart + timeToAdd;
                if (timestamp > nowTimestamp) {
                    violation = new Violation(driver.getHosDriverId(), timestamp, timestamp, 11, vioText);
                    ApolloLogger.getInstance().d(TAG,
                            "In buildNext24HOffDailyTimeViolation Triggered violation: " + vioText + new Gson().toJson(violation));
                }
            }
        }
        return violation;
    }

    /**
     * Only a driving event with getVio72Off at 0 gets a prediction. The window is 24 days in
     * seconds, anchored one day before getOff24HTimestamp3 but never earlier than 24 days before
     * now. With that timestamp at T and now at T + 10 days, the result is T + 23 days. Once the
     * anchor is 24 days old or more, the result equals now and null is returned. The code comes
     * from the driver's own rule set, not the caller's ruleSet argument.
     */
    private Violation buildNext72HOffDailyTimeViolation(DriverAcum driverAcum, Event actualEvent, long now, double offTime, Driver driver) {
        boolean isActualEventDriving = actualEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_D.getShortName());
        Violation violation = null;
        if (driverAcum.getVio72Off() == 0 && isActualEventDriving) {
            double offWindow = 24 * 86400.0;
            long timestamp = (long) (Math.max((long) (driverAcum.getOff24HTimestamp3() - 86400.0),
                    (long) (now - offWindow)) + offWindow);
            if (timestamp > now) {
                int code = EventManagerUtil.get72hOFFDailyViolationCode(driver.getRuleSet());
                String messageViolation = MyApplication.GetAppContext().getString(R.string.text_violation_72h_off_daily_time);
                violation = new Violation(driver.getHosDriverId(), timestamp, timestamp, code, messageViolation);
                ApolloLogger.getInstance().d(TAG,
                        "In buildNext72HOffDailyTimeViolation Triggered violation: " + messageViolation + new Gson().toJson(violation));
            }
        }
        return violation;
    }

    /**
     * Zeroes the daily counters listed below on the object it is given, and logs the
     * Off2HDailyAcum value before and after clearing it. In this class it is applied only to the
     * clone made in buildNextOffDailyTimeViolation.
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
        ApolloLogger.getInstance().d("OilfieldCanadaViolationManagerGetAcum",
                "Before driverAcum.setOff2HDailyAcum: "
                        + driverAcum.getOff2HDailyAcum());
        driverAcum.setOff2HDailyAcum(0);
        ApolloLogger.getInstance().d("OilfieldCanadaViolationManagerGetAcum",
                "After driverAcum.setOff2HDailyAcum: "
                        + driverAcum.getOff2HDailyAcum());
    }

    /**
     * Uses the same setup and builders, in the same order, as getNextViolation, but keeps every
     * non-null candidate in build order instead of only the earliest. An empty list means no
     * prediction. Shift-based entries are left out after a shift reset, and the 24-day window
     * entry follows the same guard as before.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                                             int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours, int drivingDailyHours, int onDutyDailyHours,
                                             double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolations: driver:" + new Gson().toJson(driver)
                + " actualEvent: " + new Gson().toJson(actualEvent) + " driverAcum: "
                + new Gson().toJson(driverAcum) + " ruleSet: " + ruleSet + " drivingShiftHours: "
                + drivingShiftHours + " onDutyShiftHours: " + onDutyShiftHours + " onDutyCycleHours: "
                + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: "
                + amountExemption);

        List<Violation> nextViolations = new ArrayList<>();
        String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis() / 1000;
        // The elapsed hours, off totals and shift-reset decision repeat getNextViolation's rules
        // exactly. Keeping the two in step means the earliest entry here matches that method's
        // result, apart from the separate now reading.
        double timeElapsedFromEvent = ((double) (now - actualEvent.getTimestamp())) / 3600D;
        double offDuty = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        double offDailyTime = driverAcum.getOffDailyAcum();
        boolean shiftReset = false;

        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("SB") || newDutyStatus.equals("PU") || newDutyStatus.equals("ON-WT")) {
            offDuty += timeElapsedFromEvent;
            offDailyTime += timeElapsedFromEvent;

            if (!newDutyStatus.equals("ON-WT")) {
                if (timeElapsedFromEvent >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    shiftReset = true;
                } else if (offDuty >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    // A reset by accumulated off time needs at least 8 hours off without waiting time
                    Event previousEvent = EventBL.GetBefore(driver.getHosDriverId(), actualEvent.getTimestamp());
                    shiftReset = previousEvent != null && EventManagerOilfieldCanada
                            .countOffAcumWithoutWaitingTime(previousEvent, timeElapsedFromEvent, driver) >= 8.0;
                }
            }
        }

        Violation newNextViolation = buildNextDailyDrivingViolation(driverAcum, newDutyStatus,
                actualEvent.getTimestamp(), timeElapsedFromEvent, now, drivingDailyHours, ruleSet,
                driver.getJurisdictionCode());
        if (newNextViolation != null)
            nextViolations.add(newNextViolation);

        newNextViolation = buildNextOnDutyDailyViolation(driverAcum, newDutyStatus,
                actualEvent.getTimestamp(), timeElapsedFromEvent, now, onDutyDailyHours, ruleSet);
        if (newNextViolation != null)
            nextViolations.add(newNextViolation);

        if (!shiftReset) {
            newNextViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, timeElapsedFromEvent, now,
                    drivingShiftHours, ruleSet, amountExemption);
            if (newNextViolation != null)
                nextViolations.add(newNextViolation);

            newNextViolation = buildNextShiftOnDutyViolation(driverAcum, newDutyStatus, timeElapsedFromEvent, now,
                    onDutyShiftHours, ruleSet, amountExemption);
            if (newNextViolation != null)
                nextViolations.add(newNextViolation);

            newNextViolation = buildNextShiftViolation(actualEvent, driverAcum, now, ruleSet, newDutyStatus, driver,
                    amountExemption);
            if (newNextViolation != null)
                nextViolations.add(newNextViolation);
        }

        newNextViolation = buildNextOffDailyTimeViolation(driverAcum, actualEvent, timeElapsedFromEvent, now, offDailyTime, driver);
        if (newNextViolation != null)
            nextViolations.add(newNextViolation);

        // Same guard as in getNextViolation; without it, a zero getOff24HTimestamp3 would anchor
        // the window at the start of epoch time.
        if (driverAcum.getVio72Off() == 0 && driverAcum.getOff24HTimestamp3() > 0) {
            newNextViolation = buildNext72HOffDailyTimeViolation(driverAcum, actualEvent, now, offDuty, driver);
            if (newNextViolation != null)
                nextViolations.add(newNextViolation);
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + new Gson().toJson(nextViolations));

        return nextViolations;
    }
}
