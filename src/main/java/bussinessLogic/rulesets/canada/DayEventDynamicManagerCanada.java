/*
 * Advances a driver's daily duty-time totals in DriverAcum whenever the duty status changes, and
 * adds Violation entries when the daily driving, on-duty, off-duty or 14-day off-duty rules are
 * broken. UpdateValuesForDutyStatusChange is the entry point: it picks a handler from the status
 * that just ended, and that handler adds the elapsed hours to the daily and cycle totals. When a
 * 24-hour day boundary falls inside the ended status, the handler splits the hours and credits the
 * part before the boundary. It then judges the closing day with checkViolationsDaily and, outside
 * deferral day 1, clears the daily totals with ResetDay before crediting the rest. Static fields
 * carry the adverse-condition flag, the last PS event and the allowed daily hours from one call to
 * the next, so calls share state. Timestamps are seconds, and curEvent is expected to come after
 * prevEvent; otherwise the hours come out negative.
 */
package bussinessLogic.rulesets.canada;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * All members are static and there is no instance state; every handler changes the DriverAcum,
 * Driver and violation list passed in, and the caller reads the results from those objects.
 */
public class DayEventDynamicManagerCanada {
    private static final String TAG = "DayEventDynamicManagerCanada";

    /**
     * Set from the caller's argument at the start of each status change that has a previous event.
     * offDutyTime and sbDutyTime clear it when a day boundary falls inside an off or sleeper
     * period, and while it is true they also zero the driver's adverse-condition count on the
     * object only; nothing in those handlers saves it.
     */
    private static boolean isAdverseConditionsStarted = false;
    /**
     * Copied from the caller at the start of each status change that has a previous event; in this
     * class it is read only when choosing resetDay, where a null value forces resetDay to true.
     */
    private static Event lastPSEvent = null;
    /**
     * Allowed daily driving and on-duty hours, recomputed by UpdateAllowedValues inside every
     * checkViolationsDaily call and kept between calls. drivingDutyTime reads allowedDailyDriving
     * after its own checks, so it sees the value from the most recent check. A failed
     * recomputation leaves the earlier values in place.
     */
    private static int allowedDailyDriving;
    private static int allowedDailyOnDuty;

    /**
     * Routes one status change to the handler for the status that ended at curEvent and returns
     * the same driverAcum it received, updated in place; a null prevEvent returns it untouched.
     * The off, PU and SB handlers receive curEvent.getDurationTime(), while the on-duty, yard, PS
     * and driving handlers receive the hours computed from the two timestamps. Any exception is
     * logged and reported, and the updates that already ran stay applied.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event curEvent, Event prevEvent, Driver driver, DriverAcum driverAcum, List<Event> allEvents, List<Event> vioEvents, List<Violation> vios, Event lastPSEvent, boolean isAdverseConditionsStarted, boolean isPSOffDuty) {
        if (prevEvent != null) {
            try {
                // The static copies are replaced before any handler runs, because offDutyTime,
                // sbDutyTime and the resetDay rule below read the static fields rather than these
                // parameters.
                DayEventDynamicManagerCanada.setLastPSEvent(lastPSEvent);
                DayEventDynamicManagerCanada.setIsAdverseConditionsStarted(isAdverseConditionsStarted);
                // Boundary of the 24-hour period that contains curEvent, counted in whole days
                // from the acum's day start; the on-duty and driving handlers split their hours at
                // this point.
                long curDayStart = DayEventDynamicManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), curEvent.getTimestamp());
                String prevDutyStatus = EventBL.GetNewDutyStatus(prevEvent);
                String curDutyStatus = EventBL.GetNewDutyStatus(curEvent);
                // True only when the acum's day start lies strictly between the two timestamps,
                // meaning the ended status spans the day boundary. A status that starts or ends
                // exactly on the boundary is not split.
                boolean isNeedToChangeDayStartTimestamp = DayEventDynamicManagerCanada.isStartDayInsideStatus(driverAcum.getDayStartTimestamp(), prevEvent.getTimestamp(), curEvent.getTimestamp());

                boolean resetDay = true;
                // resetDay later gates checkViolations10HOffDaily inside checkViolationsDaily. It
                // is true when either status is driving, when no PS event is known, or when
                // curEvent's reset type is 1, and false in every other case.
                if ("D".equals(curDutyStatus) || prevDutyStatus.equals("D") || DayEventDynamicManagerCanada.lastPSEvent == null || curEvent.getResetType() == 1) {
                    resetDay = true;
                } else {
                    resetDay = false;
                }

                // A day that starts exactly at the cycle start never runs the end-of-day off-duty
                // check, whatever the rule above chose.
                if (curDayStart == driverAcum.getCycleStartTimestamp())
                    resetDay = false;

                // Timestamps are in seconds, so events 5400 s apart give 1.5. Only the on-duty,
                // yard, PS and driving handlers receive this value.
                double durationTime = (double) (curEvent.getTimestamp() - prevEvent.getTimestamp()) / 3600;  // duration of the event in hours

                // Only the statuses listed here change the acum; any other status falls through
                // with no update. A null status makes the switch throw, and the catch below
                // handles it.
                switch (prevDutyStatus) {

                    // Off duty and PU share one path, so time in PU is credited exactly like
                    // off-duty time.
                    case "OFF":
                        DayEventDynamicManagerCanada.offDutyTime(curEvent, prevEvent, curEvent.getDurationTime(), driver, driverAcum, allEvents, vios, isNeedToChangeDayStartTimestamp, resetDay);
                        break;

                    case "PU":
                        DayEventDynamicManagerCanada.offDutyTime(curEvent, prevEvent, curEvent.getDurationTime(), driver, driverAcum, allEvents, vios, isNeedToChangeDayStartTimestamp, resetDay);
                        break;

                    // Yard moves and on-duty share one path and count as on-duty time, never as
                    // driving time.
                    case "YM":
                        DayEventDynamicManagerCanada.onDutyTime(curEvent, prevEvent, driver, driverAcum, allEvents, vios, curDayStart, isNeedToChangeDayStartTimestamp, durationTime, resetDay);
                        break;

                    case "ON":
                        DayEventDynamicManagerCanada.onDutyTime(curEvent, prevEvent, driver, driverAcum, allEvents, vios, curDayStart, isNeedToChangeDayStartTimestamp, durationTime, resetDay);
                        break;

                    case "SB":
                        DayEventDynamicManagerCanada.sbDutyTime(curEvent, prevEvent, curEvent.getDurationTime(), driver, driverAcum, allEvents, vios, isNeedToChangeDayStartTimestamp, resetDay);
                        break;

                    // PS time is credited as off-duty or on-duty time according to the caller's
                    // isPSOffDuty flag.
                    case "PS":
                        if (isPSOffDuty) {
                            DayEventDynamicManagerCanada.offDutyTime(curEvent, prevEvent, curEvent.getDurationTime(), driver, driverAcum, allEvents, vios, isNeedToChangeDayStartTimestamp, resetDay);
                        } else {
                            DayEventDynamicManagerCanada.onDutyTime(curEvent, prevEvent, driver, driverAcum, allEvents, vios, curDayStart, isNeedToChangeDayStartTimestamp, durationTime, resetDay);
                        }
                        break;

                    case "D":
                        // An automatic driving event whose clientData1 is 1 adds nothing: no
                        // driving or on-duty hours and no checks.
                        if (EventBL.isEventDrivingAutomatic(prevEvent) && prevEvent.getClientData1() == 1)
                            break;
                        else
                            DayEventDynamicManagerCanada.drivingDutyTime(curEvent, prevEvent, driver, driverAcum, allEvents, vios, curDayStart, isNeedToChangeDayStartTimestamp, durationTime, resetDay);
                        break;
                }
            } catch (Exception e) {
                // The exception is only reported and logged; the method still returns driverAcum
                // with whatever the handler had already changed.
                Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }
        return driverAcum;
    }

    /**
     * Calculates the beginning of the 24 hour period
     *
     * @param driverDayStart Driver day start timestamp
     * @param ts             Current Timestamp
     * @return Driver day start time
     */
    public static long GetDayStartTime(long driverDayStart, long ts) {
        // Whole 24 h periods are truncated, not rounded. With driverDayStart 0 and ts 90000 (25
        // h), elapsedDays is about 1.04 and the result is 86400. When ts is less than a day before
        // driverDayStart, truncation goes toward zero and driverDayStart itself is returned.
        double elapsedDays = (double) (ts - driverDayStart) / 3600 / 24;
        return (long) (driverDayStart + (int) (elapsedDays) * 24 * 3600.0);
    }

    /**
     * Starts a new 24-hour day. It zeroes the daily driving, on-duty, off-duty and sleeper totals,
     * the 8 h and 2 h off pieces, the 10-hour flags and the daily violation flags. The cycle
     * totals, the day start, the deferral day and the 14-day off flag are left alone, so callers
     * move the day start themselves. The driver's adverse conditions are cleared as well. A null
     * driver skips that step.
     */
    private static void ResetDay(DriverAcum driverAcum, Driver driver) {
        driverAcum.setDrvDailyAcum(0.0);
        driverAcum.setOff10HDaily(0);
        driverAcum.setOff8HDailyAcum(0.0);
        driverAcum.setOffDailyAcum(0.0);
        driverAcum.setOnDailyAcum(0.0);
        driverAcum.setSb10HDaily(0);
        driverAcum.setSb8H(0);
        driverAcum.setVioDrvDaily(0);
        driverAcum.setVioOnDaily(0);
        driverAcum.setOffDutyTimeDeferred(0);
        driverAcum.setOffDutyTimeDeferred(0);
        driverAcum.setSb8HDaily(0);
        driverAcum.setSbDailyAcum(0.0);
        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
        driverAcum.setOff2HDailyAcum(0.0);
        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
        // The driver is saved through DriverBL only when there is a count to clear, so a driver
        // already at 0 causes no write.
        if (driver != null && driver.getAdverseConditions() >= 1) {
            driver.setAdverseConditions(0);
            DriverBL.UpdateDriver(driver);
        }
    }

    /**
     * Sets the two static allowed-hours fields from the driver's rule set, jurisdiction, deferral
     * day and adverse-condition state. For a driving event the adverse state comes from the driver
     * record; for any other status it comes from the event's own rule set and adverse flag through
     * EventManagerUtil. A null driver, or any failure in the lookups, is caught and leaves the
     * previous allowed values in place.
     */
    private static void UpdateAllowedValues(Event curEvent, DriverAcum driverAcum, Driver driver) {
        try {
            if (Utils.isCanada(driver.getRuleSet())) {
                GPSLocation location = Utils.GetGPSLocation();
                if (location != null && location.getLatitude() != 0.0) {
                    String.valueOf(location.getLatitude());
                } else if (curEvent != null) {
                    try {
                        Double.parseDouble(curEvent.getLatitude());
                        curEvent.getLatitude();
                    } catch (Exception e) {
                    }
                }
            }
            boolean adverseConditions;
            if ("D".equals(EventBL.GetNewDutyStatus(curEvent))) {
                adverseConditions = driver.getAdverseConditions() >= 1;
            } else {
                adverseConditions = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(curEvent.getHosRuleSetId(), curEvent.getAdverseConditions());
            }
            // The deferral day affects only the driving allowance; the on-duty allowance depends
            // on the rule set, the jurisdiction and the adverse conditions.
            allowedDailyDriving = EventManagerUtil.getDrivingDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), driverAcum.getDeferralDay(), adverseConditions);
            allowedDailyOnDuty = EventManagerUtil.getOnDutyDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), adverseConditions);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerCanada.UpdateAllowedValues: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Adds daily limit violations for the change from prevEvent to curEvent using the current acum
     * totals, then runs the end-of-day off-duty checks when resetDay is true. dayChanged marks
     * totals that describe a day that has just closed: a driving or on-duty overrun then ends at
     * the day start instead of curEvent, and the off-duty checks are enabled. checkLimits false
     * skips the driving, on-duty and 14-day checks. Each of those sets its acum flag when it
     * fires, which stops later calls from firing it again until ResetDay clears the daily flags.
     */
    private static void checkViolationsDaily(Event curEvent, Event prevEvent, DriverAcum driverAcum, Driver driver, List<Violation> vios, boolean dayChanged, boolean checkLimits, boolean resetDay) {
        // Any null argument skips every check silently, with no violation and no update of the
        // allowed values.
        if (curEvent != null && prevEvent != null && driverAcum != null && driver != null && vios != null) {
            try {
                String prevDutyStatus = EventBL.GetNewDutyStatus(prevEvent);
                String curDutyStatus = EventBL.GetNewDutyStatus(curEvent);
                // The limits are recomputed before each check so they follow the current event's
                // adverse state and the acum's deferral day.
                UpdateAllowedValues(curEvent, driverAcum, driver);
                if (checkLimits) {
                    int drivingDailyViolationCode = EventManagerUtil.getDrivingDailyViolationCode(driver.getRuleSet(), driverAcum.getDeferralDay(), driver.getJurisdictionCode());
                    // A code or allowance of 0 from EventManagerUtil turns the driving-limit check
                    // off for that rule set.
                    if (drivingDailyViolationCode > 0 && allowedDailyDriving > 0 && driverAcum.getVioDrvDaily() == 0) {
                        // Driving that starts with the daily total already at or over the
                        // allowance flags the span from prevEvent to curEvent; this check is
                        // skipped on deferral day 1.
                        if (curDutyStatus.equals("D") && driverAcum.getDeferralDay() != 1 && driverAcum.getDrvDailyAcum() >= allowedDailyDriving) {
                            String message = MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving);
                            Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), curEvent.getTimestamp(), drivingDailyViolationCode, message);
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 1 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioDrvDaily(1);
                            vios.add(violation);
                        }
                        // After a driving period, a total strictly over the allowance is flagged,
                        // and the end value backs the excess off from curEvent, or from the day
                        // start when the day has just closed. Allowance 13, total 14.5 and
                        // curEvent at 100000 give 100000 - 1.5 * 3600 = 94600. That is the moment
                        // the total reached 13 if driving ran up to curEvent.
                        if (prevDutyStatus.equals("D") && driverAcum.getDeferralDay() != 1 && driverAcum.getDrvDailyAcum() > allowedDailyDriving) {
                            long violationEnd = (long) ((dayChanged ? driverAcum.getDayStartTimestamp() : curEvent.getTimestamp()) - (driverAcum.getDrvDailyAcum() - allowedDailyDriving) * 3600.0);
                            String message = MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving);
                            Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), violationEnd, drivingDailyViolationCode, message);
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 2 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioDrvDaily(1);
                            vios.add(violation);
                        }
                    }
                    int onDutyDailyViolationCode = EventManagerUtil.getOnDutyDailyViolationCode(driver.getRuleSet());
                    // Same pattern for on-duty hours, but these checks run only when deferralDay
                    // is exactly 0, while the driving checks run on any day other than 1.
                    if (onDutyDailyViolationCode > 0 && allowedDailyOnDuty > 0 && driverAcum.getVioOnDaily() == 0) {
                        if (curDutyStatus.equals("D") && driverAcum.getOnDailyAcum() >= allowedDailyOnDuty && driverAcum.getDeferralDay() == 0) {
                            String message = MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty);
                            Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), curEvent.getTimestamp(), onDutyDailyViolationCode, message);
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 3 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioOnDaily(1);
                            vios.add(violation);
                        }
                        if (prevDutyStatus.equals("D") && driverAcum.getOnDailyAcum() > allowedDailyOnDuty && driverAcum.getDeferralDay() == 0) {
                            long violationEnd = (long) ((dayChanged ? driverAcum.getDayStartTimestamp() : curEvent.getTimestamp()) - (driverAcum.getOnDailyAcum() - allowedDailyOnDuty) * 3600.0);
                            String message = MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty);
                            Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), violationEnd, onDutyDailyViolationCode, message);
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 4 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioOnDaily(1);
                            vios.add(violation);
                        }
                    }
                    // Runs only while no 14-day violation is flagged and an off24HTimestamp is
                    // known; a value of 0 skips the check.
                    if (driverAcum.getVio24Off() == 0 && driverAcum.getOff24HTimestamp() > 0L) {
                        long fourteenDaysBefore = (long) (driverAcum.getDayStartTimestamp() - 1209600.0);  // 14 days in seconds
                        // Subtracting a further 86400 turns the test into off24HTimestamp <
                        // dayStart - 13 days. A day start of 2000000 gives a cutoff of 876800, so
                        // an off24HTimestamp of 800000 is flagged. Either status must be driving.
                        if ((curDutyStatus.equals("D") || prevDutyStatus.equals("D")) && driverAcum.getOff24HTimestamp() - 86400.0 < fourteenDaysBefore) {
                            String message = MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days);
                            // A violation found as driving starts ends at curEvent; one found
                            // after driving has ended is cut at the acum's day start.
                            if (curDutyStatus.equals("D")) {
                                Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), curEvent.getTimestamp(), 11, message);
                                ApolloLogger.getInstance().d(TAG, "In checkViolations 5 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                                driverAcum.setVio24Off(1);
                                vios.add(violation);
                            } else {
                                Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), driverAcum.getDayStartTimestamp(), 11, message);
                                ApolloLogger.getInstance().d(TAG, "In checkViolations 6 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                                driverAcum.setVio24Off(1);
                                vios.add(violation);
                            }
                        }
                    }
                }
                // The 10-hour off-duty rules run only when the caller's resetDay allows it, and
                // checkViolations10HOffDaily itself acts only when dayChanged is true.
                if (resetDay) {
                    checkViolations10HOffDaily(curEvent, prevEvent, driverAcum, driver, vios, dayChanged);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerCanada.checkViolationsDaily: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
            }
        }
    }

    /**
     * Judges the off-duty time of the day that has just closed, using totals credited before
     * ResetDay runs, so every caller calls it before resetting. Deferral days 1 and 2 have their
     * own tests and return early, any other non-zero deferral day returns with nothing checked,
     * and only deferral day 0 reaches the jurisdiction tests. Each violation ends a few seconds
     * before the acum's day start, and the offset, from 1 to 4 seconds, differs from branch to
     * branch.
     */
    private static void checkViolations10HOffDaily(Event curEvent, Event prevEvent, DriverAcum driverAcum, Driver driver, List<Violation> vios, boolean dayChanged) {
        if (dayChanged) {
            try {
                int deferralDay = driverAcum.getDeferralDay();
                if (deferralDay == 1) {
                    // Deferral day 1 needs at least 8 h off in the day, so 7.5 h adds one
                    // violation ending one second before the new day start.
                    if (driverAcum.getOffDailyAcum() < 8.0) {
                        String message = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
                        Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 1L, 16, message);
                        ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 5 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                        vios.add(violation);
                    }
                    return;
                } else if (deferralDay == 2) {
                    // Deferral day 2 needs both the 10-hour flag and 20 h off in total. Missing
                    // either one adds the violation, so 22 h off without the flag still fails.
                    if (driverAcum.getOff10HDaily() == 0 || driverAcum.getOffDailyAcum() < 20.0) {
                        String message = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
                        Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 1L, 17, message);
                        ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 6 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                        vios.add(violation);
                    }
                    return;
                } else if (deferralDay != 0) {
                    return;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerCanada.checkViolations10HOffDaily: ", e.getMessage());
                ApolloLogger.getInstance().e("", "Exception", e);
                // A failure while reading the deferral state also skips the jurisdiction tests
                // below.
                return;
            }
            try {
                // The tests are tried in order: the CANADA_NORTH jurisdiction code, then adverse
                // conditions on the ended event's rule set, then the default pair. Only the first
                // matching branch can add a violation, so this chain adds at most one per call.
                if (driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                    // In that jurisdiction the day passes with an 8-hour off block or a full
                    // sleeper credit; in this class sbDailyAcum reaches 10 only through the cap in
                    // updateSBVariables.
                    if (driverAcum.getOff8HDailyAcum() < 8.0 && driverAcum.getSbDailyAcum() < 10.0) {
                        String message = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
                        Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 4L, 15, message);
                        ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 1 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                        vios.add(violation);
                    }
                } else if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(prevEvent.getHosRuleSetId(), prevEvent.getAdverseConditions())) {
                    // Under adverse conditions only the 8-hour off block is required.
                    if (driverAcum.getOff8HDailyAcum() < 8.0) {
                        String message = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
                        Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 3L, 15, message);
                        ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 2 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                        vios.add(violation);
                    }
                } else if (driverAcum.getOffDailyAcum() < 10.0 && driverAcum.getSbDailyAcum() < 10.0) {
                    String message = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
                    Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 1L, 15, message);
                    ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 3 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                    vios.add(violation);
                } else if (driverAcum.getOff2HDailyAcum() < 2.0) {
                    String message = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
                    Violation violation = new Violation(curEvent.getHosDriverId(), prevEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 2L, 15, message);
                    ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 4 Triggered violation: " + message + " :: " + new Gson().toJson(violation));
                    vios.add(violation);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sums the on-duty hours of the events whose timestamps fall between cycleStart and end, both
     * included. The first matching event contributes its onDuty24H when that is positive,
     * otherwise its onDuty. Example: a first event with onDuty 6 and onDuty24H 1.5, followed by
     * events of 3 and 5, gives 9.5. A cycle start of 0 or less returns 0, and an exception returns
     * the sum gathered so far.
     */
    private static double getOnDutyCycle(long cycleStart, long end, List<Event> allEvents) {
        double onDuty = 0.0;
        if (cycleStart > 0L) {
            try {
                int count = 0;
                for (Event event : allEvents) {
                    // List order is trusted: the first event inside the window, not necessarily
                    // the earliest timestamp, gets the 24 h treatment.
                    if (event.getTimestamp() >= cycleStart && event.getTimestamp() <= end) {
                        // the first event of the cycle only counts its part inside the 24h period
                        onDuty += count == 0 ? (event.getOnDuty24H() > 0.0 ? event.getOnDuty24H() : event.getOnDuty()) : event.getOnDuty();
                        count++;
                    }
                }
            } catch (Exception e) {
            }
        }
        return onDuty;
    }

    /**
     * Strict on both sides, so a day start equal to either timestamp returns false. Day start
     * 86400 with a status from 80000 to 90000 returns true; a status from 86400 to 90000 returns
     * false.
     */
    private static boolean isStartDayInsideStatus(long dayStart, long statusStart, long statusEnd) {
        return statusStart < dayStart && dayStart < statusEnd;
    }

    /**
     * Credits an ended off-duty, PU or off-duty PS period. When the day start falls inside it, the
     * hours after the day start go to the new day and the rest to the closing day, and
     * updateOffVariablesInsideDay checks and resets the day between the two. Otherwise
     * updateOffVariablesNotInsideDay adds only the part that overlaps the current day. Exceptions
     * are swallowed without logging, leaving any partial update.
     */
    private static void offDutyTime(Event curEvent, Event prevEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Event> allEvents, List<Violation> vios, boolean isNeedToChangeDayStartTimestamp, boolean resetDay) {
        try {
            if (isNeedToChangeDayStartTimestamp) {
                // A day boundary ends adverse conditions: the static flag is cleared and the
                // driver's count is zeroed on the object only.
                if (isAdverseConditionsStarted) {
                    isAdverseConditionsStarted = false;
                    if (driver.getAdverseConditions() > 0) {
                        driver.setAdverseConditions(0);
                    }
                }
                // Measured from the acum's day start, not from curDayStart: a 12 h period ending 3
                // h after the day start gives offCurDay 3 and offBeforeCurDay 9.
                double offCurDay = ((double) curEvent.getTimestamp() - driverAcum.getDayStartTimestamp()) / 3600;
                double offBeforeCurDay = durationTime - offCurDay;
                // The cycle on-duty total is rebuilt from the event list up to curEvent rather
                // than kept as a running sum.
                double onDutyCycle = DayEventDynamicManagerCanada.getOnDutyCycle(driverAcum.getCycleStartTimestamp(), curEvent.getTimestamp(), allEvents);
                driverAcum.setOnCycleAcum(onDutyCycle);
                DayEventDynamicManagerCanada.resetDeferralDay(prevEvent, driverAcum, offBeforeCurDay);
                DayEventDynamicManagerCanada.updateOffVariablesInsideDay(curEvent, prevEvent, driver, vios, driverAcum, offCurDay, offBeforeCurDay, resetDay);
            } else {
                DayEventDynamicManagerCanada.resetDeferralDay(prevEvent, driverAcum, curEvent.getDurationTime());
                // No boundary inside the period: only its overlap with the current day window is
                // credited, with no check and no reset.
                DayEventDynamicManagerCanada.updateOffVariablesNotInsideDay(driverAcum, curEvent);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Credits an ended on-duty, yard or on-duty PS period. Without a day boundary inside it, the
     * hours go straight onto the daily and cycle totals with no checks. With one, it walks day by
     * day from prevEvent to curEvent: the first partial day is credited and checked, and each
     * whole day in between is checked as 24 h. It ends with the day start at curDayStart and the
     * daily total equal to the hours after that point. Exceptions are swallowed.
     */
    private static void onDutyTime(Event curEvent, Event prevEvent, Driver driver, DriverAcum driverAcum, List<Event> allEvents, List<Violation> vios, long curDayStart, boolean isNeedToChangeDayStartTimestamp, double durationTime, boolean resetDay) {
        try {
            if (!isNeedToChangeDayStartTimestamp) {
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + durationTime);      //add duration to daily acc
                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);      //add duration to cycle acc
            } else {
                // Measured from curDayStart, the boundary nearest to curEvent, not from the acum's
                // older day start.
                double onCurDay = ((double) curEvent.getTimestamp() - curDayStart) / 3600;  //Duration of ON event in current day
                EventManagerUtil.getDaysCycle(driver.getRuleSet());
                // Stored on the event because getOnDutyCycle uses onDuty24H whenever this event is
                // the first one in its window.
                curEvent.setOnDuty24H(onCurDay);
                double onDutyCycle = DayEventDynamicManagerCanada.getOnDutyCycle(driverAcum.getCycleStartTimestamp(), curEvent.getTimestamp(), allEvents);
                // The whole new segment is added on top of the rebuilt sum.
                driverAcum.setOnCycleAcum(onDutyCycle + durationTime);      //add duration to cycle acc
                // Integer division drops partial days: prevEvent at 0 and curDayStart 100000 give
                // 1; prevEvent at 20000 gives 0.
                long fullDays = (curDayStart - prevEvent.getTimestamp()) / 86400;      //Number of full 24h periods between the previous event and the current day start
                if (fullDays == 0) {
                    // On deferral day 1 the day is neither split nor reset: the full duration
                    // counts toward the closing day and the checks run on that total.
                    if (driverAcum.getDeferralDay() == 1) {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + durationTime);      //add full DruationTime to daily acc
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                    } else {
                        // The period is split at the boundary: the hours before it close the old
                        // day, and after ResetDay the daily total restarts with only onCurDay.
                        double onBeforeDay = durationTime - onCurDay;
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + onBeforeDay);   //add onBeforeDay duration to DAILY acc before day
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                        DayEventDynamicManagerCanada.ResetDay(driverAcum, driver);
                        driverAcum.setOnDailyAcum(onCurDay);                                 //Duration of ON event in current day
                    }
                } else {
                    // Earliest boundary at or after prevEvent: with prevEvent at 0 and curDayStart
                    // 100000 it is 13600, so partDay is about 3.78 h.
                    long dayStart = curDayStart - fullDays * 86400;
                    double partDay = ((double) dayStart - prevEvent.getTimestamp()) / 3600;
                    if (driverAcum.getDeferralDay() == 1) {
                        // Deferral day 1 also counts one whole day, so the partial day plus 24 h
                        // go onto the same total without a reset.
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + partDay + 24);   //add (partDay + 24) duration to daily acc before day
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                    } else {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + partDay);  //add partDay duration to daily acc before day
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                        DayEventDynamicManagerCanada.ResetDay(driverAcum, driver);
                        // After the reset the next day is on duty from start to end, so its total
                        // is set to 24 before the loop checks it.
                        driverAcum.setOnDailyAcum(24);
                    }

                    // Each pass moves the day start 24 h ahead, checks the day that has just
                    // closed and resets it, and the last pass lands exactly on curDayStart. With
                    // fullDays 1 and the numbers above, the single pass checks the 24 h day ending
                    // at 100000.
                    for (int i = 0; i < fullDays; i++) {
                        // ResetDay and checkViolationsDaily never change the deferral day, so on
                        // deferral day 1 every pass is skipped and only the final assignments
                        // after the loop run.
                        if (driverAcum.getDeferralDay() == 1)
                            continue;
                        dayStart += 24 * 3600;
                        driverAcum.setDayStartTimestamp(dayStart);
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                        DayEventDynamicManagerCanada.ResetDay(driverAcum, driver);

                        // The last whole day is followed by the current partial day, whose total
                        // is set after the loop.
                        if (i < fullDays - 1)
                            driverAcum.setOnDailyAcum(24);   //add 24 duration to daily acc before day
                    }
                    driverAcum.setDayStartTimestamp(curDayStart);
                    driverAcum.setOnDailyAcum(onCurDay);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Credits an ended sleeper-berth period, using the team rule for the sleeper credit when the
     * event names a distinct co-driver. With a day boundary inside, the part before the boundary
     * goes to the closing day's sleeper and off totals. The day is then checked and, outside
     * deferral day 1, reset, and the part after the boundary is credited to the new day. Without a
     * boundary the whole duration is credited. Exceptions are swallowed.
     */
    private static void sbDutyTime(Event curEvent, Event prevEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Event> allEvents, List<Violation> vios, boolean isNeedToChangeDayStartTimestamp, boolean resetDay) {
        try {
            boolean isTeamDriver = IsTeamDriver(curEvent);
            if (isNeedToChangeDayStartTimestamp) {
                if (isAdverseConditionsStarted) {
                    isAdverseConditionsStarted = false;
                    if (driver.getAdverseConditions() > 0) {
                        driver.setAdverseConditions(0);
                    }
                }
                // Hours of this sleeper period after the acum's day start: a 10 h period ending 4
                // h after it gives 4, and sbBeforeCurDay below becomes 6.
                double onCurDay = ((double) curEvent.getTimestamp() - driverAcum.getDayStartTimestamp()) / 3600;
                double sbBeforeCurDay = durationTime - onCurDay;
                double onDutyCycle = DayEventDynamicManagerCanada.getOnDutyCycle(driverAcum.getCycleStartTimestamp(), curEvent.getTimestamp(), allEvents);
                driverAcum.setOnCycleAcum(onDutyCycle);
                DayEventDynamicManagerCanada.resetDeferralDay(prevEvent, driverAcum, sbBeforeCurDay);
                // Order matters: the part before the boundary reaches the sleeper and off totals
                // before the check, so the closing day is judged with it. The part after the
                // boundary is credited only after ResetDay, so it lands in the new day.
                DayEventDynamicManagerCanada.updateSBVariables(driverAcum, sbBeforeCurDay, isTeamDriver);
                DayEventDynamicManagerCanada.updateOffVariablesInsideEndDay(curEvent, prevEvent, driverAcum, sbBeforeCurDay);
                DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                // On deferral day 1 the closing day's totals are kept, so the part after the
                // boundary adds onto them.
                if (driverAcum.getDeferralDay() != 1) {
                    DayEventDynamicManagerCanada.ResetDay(driverAcum, driver);
                }
                DayEventDynamicManagerCanada.updateSBVariables(driverAcum, onCurDay, isTeamDriver);
                // Receives both parts, because the new day's 2-hour credit depends on how long the
                // period ran before the boundary.
                DayEventDynamicManagerCanada.updateOffVariablesInsideStartDay(curEvent, driverAcum, sbBeforeCurDay, onCurDay);
            } else {
                // No boundary: the full duration feeds both the sleeper credit and the current-day
                // off overlap.
                DayEventDynamicManagerCanada.resetDeferralDay(prevEvent, driverAcum, curEvent.getDurationTime());
                DayEventDynamicManagerCanada.updateSBVariables(driverAcum, curEvent.getDurationTime(), isTeamDriver);
                DayEventDynamicManagerCanada.updateOffVariablesNotInsideDay(driverAcum, curEvent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Credits an ended driving period to the on-duty and driving daily totals and to the cycle
     * total. Without a day boundary inside, it adds the hours and checks the limits for the
     * running day. With one, it follows the same day-by-day walk as onDutyTime. The acum's day
     * start is moved to each boundary before checking the day it closes, and the new day's partial
     * hours are checked again so that an overrun after the boundary is caught.
     */
    private static void drivingDutyTime(Event curEvent, Event prevEvent, Driver driver, DriverAcum driverAcum, List<Event> allEvents, List<Violation> vios, long curDayStart, boolean isNeedToChangeDayStartTimestamp, double durationTime, boolean resetDay) {
        try {
            if (isNeedToChangeDayStartTimestamp) {
                double drvCurDay = ((double) curEvent.getTimestamp() - curDayStart) / 3600;  //Duration of DRIVE event in current day
                curEvent.setOnDuty24H(drvCurDay);
                curEvent.setDriving24H(drvCurDay);
                double onDutyCycle = DayEventDynamicManagerCanada.getOnDutyCycle(driverAcum.getCycleStartTimestamp(), curEvent.getTimestamp(), allEvents);
                driverAcum.setOnCycleAcum(onDutyCycle + durationTime);      //add duration to cycle acc
                long fullDays = (curDayStart - prevEvent.getTimestamp()) / 86400;      //Number of full 24h periods between the previous event and the current day start
                if (fullDays == 0) {
                    if (driverAcum.getDeferralDay() == 1) {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + durationTime);      //add full DruationTime to daily acc
                        driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + durationTime);
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                    } else {
                        double onBeforeDay = durationTime - drvCurDay;
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + onBeforeDay);   //add onBeforeDay duration to DAILY acc before day
                        driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + onBeforeDay);
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                        DayEventDynamicManagerCanada.ResetDay(driverAcum, driver);
                        driverAcum.setOnDailyAcum(drvCurDay); //Duration of ON event in current day
                        driverAcum.setDrvDailyAcum(drvCurDay);
                        // A second check on the new day's hours alone. dayChanged false keeps the
                        // violation end at curEvent, and resetDay false skips the off-duty checks,
                        // which already ran for the closing day.
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, false, true, false);
                    }
                } else {
                    long dayStart = curDayStart - fullDays * 86400;
                    double partDay = ((double) dayStart - prevEvent.getTimestamp()) / 3600;
                    if (driverAcum.getDeferralDay() == 1) {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + partDay + 24);   //add (partDay + 24) duration to daily acc before day
                        driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + partDay + 24);
                        // The acum's day start is moved to the first boundary before the check, so
                        // an overrun found for the partial day is measured back from that
                        // boundary.
                        driverAcum.setDayStartTimestamp(dayStart);
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                    } else {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + partDay);  //add partDay duration to daily acc before day
                        driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + partDay);
                        driverAcum.setDayStartTimestamp(dayStart);
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                        DayEventDynamicManagerCanada.ResetDay(driverAcum, driver);
                        driverAcum.setOnDailyAcum(24);    //add 24 duration to daily acc before day
                        driverAcum.setDrvDailyAcum(24);
                    }

                    // Each whole day closed here counts 24 h of both driving and on-duty time; on
                    // deferral day 1 every pass is skipped, as in onDutyTime.
                    for (int i = 0; i < fullDays; i++) {
                        if (driverAcum.getDeferralDay() == 1)
                            continue;
                        dayStart += 24 * 3600;
                        driverAcum.setDayStartTimestamp(dayStart);
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                        DayEventDynamicManagerCanada.ResetDay(driverAcum, driver);

                        if (i < fullDays - 1) {
                            driverAcum.setOnDailyAcum(24);    //add 24 duration to daily acc before day
                            driverAcum.setDrvDailyAcum(24);
                        }
                    }
                    driverAcum.setDayStartTimestamp(curDayStart);
                    driverAcum.setOnDailyAcum(drvCurDay); //Duration of ON event in current day
                    driverAcum.setDrvDailyAcum(drvCurDay);
                    // allowedDailyDriving holds the value from the last check above. The new day
                    // is checked only when its driving hours alone reach that value, for example
                    // 14 h after the boundary against 13.
                    if (drvCurDay >= allowedDailyDriving) {
                        DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, false, true, false);
                    }
                }
            } else {
                // Ordinary case inside one day: every driving segment is checked, but without the
                // day-change and off-duty checks.
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + durationTime);      //add duration to daily acc
                driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + durationTime);    //add duration to daily drv acc
                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);      //add duration to cycle acc
                DayEventDynamicManagerCanada.checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, false, true, false);    //Drive >= allowedDailyDriving || on >= allowedDailyOnDuty
            }
        } catch (Exception e) {
        }
    }

    /**
     * Treats the event as a team event when it names a co-driver id above 0 that differs from the
     * driver id. A failure is reported and returns false.
     */
    private static boolean IsTeamDriver(Event curEvent) {
        try {
            return (curEvent.getHosCoDriverId() > 0 && curEvent.getHosDriverId() != curEvent.getHosCoDriverId());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerCanada.IsTeamDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return false;
    }

    /**
     * Re-credits sleeper time from the whole event list against the acum's day start. Each event
     * whose predecessor is SB closes a sleeper segment that began durationTime hours earlier. With
     * replaceNeeded it credits the parts before the day start, otherwise the parts after it, and a
     * segment that crosses the day start is split there. The first list element is paired with a
     * fresh OFF predecessor, so it is never treated as ending a sleeper period.
     */
    private static void chooseSBDurationForUpdate(ArrayList<Event> allEvents, DriverAcum driverAcum, boolean isTeamDriver, boolean replaceNeeded) {
        Event prevEvent = new Event();
        prevEvent.setNewDriverStatus("OFF");
        boolean isNeedToChangeDayStartTimestamp;
        for (Event event : allEvents) {
            // indexOf scans from the start on every pass, so the loop takes quadratic time in the
            // length of the list.
            int index = allEvents.indexOf(event);
            if (index > 0)
                prevEvent = allEvents.get(index - 1);
            // Start of the segment in seconds: an event at 43200 with durationTime 4 started at
            // 28800.
            long seg2StartDate = event.getTimestamp() - (long) (3600 * event.getDurationTime());
            isNeedToChangeDayStartTimestamp = DayEventDynamicManagerCanada.isStartDayInsideStatus(driverAcum.getDayStartTimestamp(), seg2StartDate, event.getTimestamp());
            String prevDutyStatus = EventBL.GetNewDutyStatus(prevEvent);
            if ("SB".equals(prevDutyStatus)) {
                if (isNeedToChangeDayStartTimestamp) {
                    // With the day start at 36000 that segment splits into 2 h before it (28800 to
                    // 36000) and 2 h after it (36000 to 43200).
                    double eventDuration = replaceNeeded ? ((double) driverAcum.getDayStartTimestamp() - seg2StartDate) : ((double) event.getTimestamp() - driverAcum.getDayStartTimestamp());
                    updateSBVariables(driverAcum, eventDuration / 3600, isTeamDriver);
                } else if (replaceNeeded && event.getTimestamp() < driverAcum.getDayStartTimestamp() || !replaceNeeded && event.getTimestamp() > driverAcum.getDayStartTimestamp()) {
                    updateSBVariables(driverAcum, event.getDurationTime(), isTeamDriver);
                }
            }
        }
    }

    /**
     * Keeps sbDailyAcum as the day's best sleeper credit, on deferral day 0 only. A solo driver's
     * segment counts from 2 h and a team's from 4 h; shorter segments are ignored. When the
     * current credit plus the segment reaches 10 (solo) or 8 (team), the credit is set to 10;
     * otherwise it becomes the longer of the two. Solo: 3 h then 7 h gives 3, then 10, and 3 h
     * then 2.5 h stays at 3. Team: 4 h then 4 h gives 4, then 10.
     */
    private static void updateSBVariables(DriverAcum driverAcum, double duration, boolean isTeamDriver) {
        if (driverAcum.getDeferralDay() == 0) {
            if (!isTeamDriver) {
                if (duration >= 2) {
                    if (driverAcum.getSbDailyAcum() + duration >= 10) {
                        driverAcum.setSbDailyAcum(10);
                    } else if (duration > driverAcum.getSbDailyAcum()) {
                        driverAcum.setSbDailyAcum(duration);
                    }
                }
            } else {
                if (duration >= 4) {
                    if (driverAcum.getSbDailyAcum() + duration >= 8) {
                        driverAcum.setSbDailyAcum(10);
                    } else if (duration > driverAcum.getSbDailyAcum()) {
                        driverAcum.setSbDailyAcum(duration);
                    }
                }
            }
        }
    }

    /**
     * Replaces the shared adverse-condition flag that offDutyTime and sbDutyTime read;
     * UpdateValuesForDutyStatusChange calls it before any handler runs.
     */
    public static void setIsAdverseConditionsStarted(boolean isAdverseConditionsStarted) {
        DayEventDynamicManagerCanada.isAdverseConditionsStarted = isAdverseConditionsStarted;
    }

    /**
     * Replaces the shared last PS event, which UpdateValuesForDutyStatusChange tests for null when
     * choosing resetDay.
     */
    public static void setLastPSEvent(Event lastPSEvent) {
        DayEventDynamicManagerCanada.lastPSEvent = lastPSEvent;
    }

    /**
     * Credits an off-duty period that contains the day boundary, for offDutyTime.
     * off_before_cur_day goes to the closing day, then checkViolationsDaily runs, then ResetDay
     * clears the day unless it is deferral day 1, and then off_cur_day goes to the new day. Each
     * piece is added to offDailyAcum, to off8HDailyAcum as an 8-hour block when it is long enough,
     * and to off2HDailyAcum as time beyond that block. A before piece under 0.5 h counts only when
     * prevEvent's off accumulation plus the piece reaches 0.5; an after piece under 0.5 h is
     * dropped.
     */
    private static void updateOffVariablesInsideDay(Event curEvent, Event prevEvent, Driver driver, List<Violation> vios, DriverAcum driverAcum, double off_cur_day, double off_before_cur_day, boolean resetDay) {
        // Read before any change. True means an 8-hour block is already recorded for the closing
        // day, and then the whole before piece counts as 2-hour time instead of only its excess
        // over 8.
        boolean hasEnabled8H = (driverAcum.getOff8HDailyAcum() == 8.0);
        if (driverAcum.getDeferralDay() == 0) {
            // A before piece of 10 h or more forms the 8-hour block by itself: 11 h with no
            // earlier block adds 3 h to the 2-hour total.
            if (off_before_cur_day >= 10.0) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                if (!hasEnabled8H) {
                    double hours2 = off_before_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
                // The closing day is checked with the before-boundary credit in place, then
                // cleared so the after piece starts the new day.
                checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);    //off before day
                ResetDay(driverAcum, driver);
                // After the reset, 9 h after the boundary becomes a new 8-hour block plus 1 h of
                // 2-hour time, 3 h counts fully as off and 2-hour time, and 0.3 h is dropped.
                if (off_cur_day >= 8.0) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    double hours2 = off_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (off_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (curEvent.getOffAcum() >= 8.0) {
                driverAcum.setOff8HDailyAcum(8.0);
                if (off_before_cur_day >= 8.0) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                    if (!hasEnabled8H) {
                        double hours2 = off_before_cur_day - 8.0;
                        if (hours2 >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (off_before_cur_day >= 0.5 || prevEvent.getOffAcum() + off_before_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                    if (!hasEnabled8H) {
                        // For a short before piece, the 2-hour credit is curEvent's off
                        // accumulation minus 8: an accumulation of 9.5 gives 1.5 h, and 8.3 gives
                        // nothing because 0.3 is under 0.5.
                        double hours2 = curEvent.getOffAcum() - 8.0;
                        if (hours2 >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
                checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);    //off before day
                ResetDay(driverAcum, driver);
                // Equals curEvent's off accumulation minus 8 when the before piece is under 8 h,
                // and 0 otherwise; an accumulation of 9 with a 3 h before piece gives 1.
                double off8_cur_day = off_before_cur_day < 8.0 ? curEvent.getOffAcum() - 8.0 : 0.0;
                if (off_cur_day >= 8.0) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    double hours2 = off_cur_day - 8.0;
                    // A before piece under 8 h is added to the new day's 2-hour time: 9 h after
                    // plus 3 h before gives 1 + 3 = 4 h.
                    if (off_before_cur_day < 8.0) {
                        hours2 = hours2 + off_before_cur_day;
                    }
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (off_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    if (off_before_cur_day < 8.0) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        // With an after piece between 0.5 and 8 h, a short before piece means only
                        // off8_cur_day is added to 2-hour time; otherwise the whole after piece is
                        // added.
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            } else {
                // Accumulation under 8 h: both pieces count plainly as off and 2-hour time, with
                // no 8-hour block.
                if (off_before_cur_day >= 0.5 || prevEvent.getOffAcum() + off_before_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
                checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);    //off before day
                ResetDay(driverAcum, driver);
                if (off_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        } else if (driverAcum.getDeferralDay() == 1) {
            // Deferral day 1: the before piece is credited without setting the 8-hour block, the
            // 10-hour flag is cleared before the check, and ResetDay is not called, so the after
            // piece adds onto the same totals.
            if (off_before_cur_day >= 8.0) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                if (!hasEnabled8H) {
                    double hours2 = off_before_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (off_before_cur_day >= 0.5 || prevEvent.getOffAcum() + off_before_cur_day >= 0.5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                if (!hasEnabled8H) {
                    double hours2 = curEvent.getOffAcum() - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }

            driverAcum.setOff10HDaily(0);
            checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);

            // The 10-hour flag is set from the after piece alone, against 8 h plus the deferred
            // minutes: 120 deferred minutes make the threshold 10 h.
            if (off_cur_day >= (driverAcum.getOffDutyTimeDeferred() / 60.0) + 8.0) {
                driverAcum.setOff10HDaily(1);
            }

            double off8_cur_day = off_before_cur_day < 8.0 ? curEvent.getOffAcum() - 8.0 : 0.0;

            if (off_cur_day >= 8.0) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                double hours2 = off_cur_day - 8.0;
                if (hours2 >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (off_cur_day >= 0.5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                if (off_before_cur_day < 8.0) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }

        } else {
            // Other deferral days: the flag is set before the check from the run up to the
            // boundary, so checkViolations10HOffDaily sees it on deferral day 2, and ResetDay then
            // clears it for the new day.
            if (prevEvent.getOffAcum() + off_before_cur_day >= (driverAcum.getOffDutyTimeDeferred() / 60.0) + 8.0) {
                driverAcum.setOff10HDaily(1);
            }
            if (off_before_cur_day >= 8.0) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                if (!hasEnabled8H) {
                    double hours2 = off_before_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (off_before_cur_day >= 0.5 || prevEvent.getOffAcum() + off_before_cur_day >= 0.5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                if (!hasEnabled8H) {
                    double hours2 = curEvent.getOffAcum() - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
            checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);    //off before day
            ResetDay(driverAcum, driver);

            double off8_cur_day = off_before_cur_day < 8.0 ? curEvent.getOffAcum() - 8.0 : 0.0;

            if (off_cur_day >= 8.0) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                double hours2 = off_cur_day - 8.0;
                if (hours2 >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (off_cur_day >= 0.5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                if (off_before_cur_day < 8.0) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        }
    }

    /**
     * Credits the after-boundary part of a sleeper or off period to the new day, once the caller
     * has checked and reset the closing day; sbDutyTime passes both parts. Nothing here checks or
     * resets. The before part only shapes how much of the after part counts as 2-hour time. On
     * deferral day 1 the after part also decides the 10-hour flag.
     */
    public static void updateOffVariablesInsideStartDay(Event curEvent, DriverAcum driverAcum, double off_before_cur_day, double off_cur_day) {
        if (driverAcum.getDeferralDay() == 0) {
            // A closing-day piece of 10 h or more leaves the new day's credit to the after part
            // alone: 9 h gives an 8-hour block and 1 h of 2-hour time.
            if (off_before_cur_day >= 10.0) {
                if (off_cur_day >= 8.0) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    double hours2 = off_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    if (off_cur_day >= 0.5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            } else {
                double off8_before_day = 0;
                // Accumulation of 8 h or more with a short before piece: off8_before_day is
                // curEvent's off accumulation minus 8, so an accumulation of 9 gives 1.
                if (curEvent.getOffAcum() >= 8.0) {
                    if (off_before_cur_day < 8.0) {
                        off8_before_day = curEvent.getOffAcum() - 8.0;
                    }
                    if (off_cur_day >= 8.0) {
                        driverAcum.setOff8HDailyAcum(8.0);
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                        double hours2 = off_cur_day - 8.0;
                        // A short before piece joins the new day's 2-hour time: 9 h after and 3 h
                        // before give 1 + 3 = 4.
                        if (off_before_cur_day < 8.0) {
                            hours2 = hours2 + off_before_cur_day;
                        }
                        if (hours2 >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        if (off_cur_day >= 0.5) {
                            driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                            if (off_before_cur_day >= 8.0) {
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            } else {
                                // Only an excess of at least 0.5 h is added; the after piece
                                // itself does not go into 2-hour time on this path.
                                if (off8_before_day >= 0.5) {
                                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8_before_day);
                                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                }
                            }
                        }
                    }
                } else {
                    // Accumulation under 8 h: the after piece counts as off and 2-hour time when
                    // it is at least 0.5 h.
                    if (off_cur_day >= 0.5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
        } else if (driverAcum.getDeferralDay() == 1) {
            // Deferral day 1 sets the 10-hour flag when the after part alone reaches 8 h plus the
            // deferred minutes; 60 deferred minutes need 9 h.
            if (off_cur_day >= (driverAcum.getOffDutyTimeDeferred() / 60.0) + 8.0) {
                driverAcum.setOff10HDaily(1);
            }
            // Here off8_before_day is computed for any short before piece, whatever the
            // accumulation.
            double off8_before_day = 0;
            if (off_before_cur_day < 8.0)
                off8_before_day = curEvent.getOffAcum() - 8.0;
            if (off_cur_day >= 8.0) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                double hours2 = off_cur_day - 8.0;
                if (hours2 >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else {
                if (off_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    if (off_before_cur_day >= 8.0) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        if (off8_before_day >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8_before_day);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }
                }
            }
        } else {
            // Other deferral days credit the after part like deferral day 1 but leave the 10-hour
            // flag alone.
            double off8_before_day = 0;
            if (off_before_cur_day < 8.0)
                off8_before_day = curEvent.getOffAcum() - 8.0;
            if (off_cur_day >= 8.0) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                double hours2 = off_cur_day - 8.0;
                if (hours2 >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else {
                if (off_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    if (off_before_cur_day >= 8.0) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8_before_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
        }
    }

    /**
     * Credits the before-boundary part of a sleeper or off period to the closing day. sbDutyTime
     * calls it with that part in off_cur_day and then runs the check and the reset itself. The 0.5
     * h threshold is again eased when prevEvent's off accumulation plus the part reaches 0.5.
     */
    public static void updateOffVariablesInsideEndDay(Event curEvent, Event prevEvent, DriverAcum driverAcum, double off_cur_day) {
        // Read before any update: true when the closing day already holds an 8-hour block, which
        // makes the whole part 2-hour time.
        boolean hasEnabled8H = (driverAcum.getOff8HDailyAcum() == 8.0);
        if (driverAcum.getDeferralDay() == 0) {
            // 12 h before the boundary with no earlier block gives the 8-hour block, 12 h off and
            // 4 h of 2-hour time.
            if (off_cur_day >= 10.0) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                if (!hasEnabled8H) {
                    double hours2 = off_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else {
                // curEvent's off accumulation reached 8 h although this part is under 10 h, so the
                // closing day is granted the 8-hour block.
                if (curEvent.getOffAcum() >= 8.0) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    if (off_cur_day >= 8.0) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                        if (!hasEnabled8H) {
                            double hours2 = off_cur_day - 8.0;
                            if (hours2 >= 0.5) {
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        } else {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        if (off_cur_day >= 0.5 || prevEvent.getOffAcum() + off_cur_day >= 0.5) {
                            driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                            if (!hasEnabled8H) {
                                // A short part with an accumulation of 8 h or more: the 2-hour
                                // credit is the accumulation minus 8, not the part itself.
                                double hours2 = curEvent.getOffAcum() - 8.0;
                                if (hours2 >= 0.5) {
                                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                }
                            } else {
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        }
                    }
                } else {
                    if (off_cur_day >= 0.5 || prevEvent.getOffAcum() + off_cur_day >= 0.5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
        } else if (driverAcum.getDeferralDay() == 1) {
            // Deferral day 1 credits off and 2-hour time without setting the 8-hour block.
            if (off_cur_day >= 8.0) {
                if (off_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                }
                if (!hasEnabled8H) {
                    double hours2 = off_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else {
                if (off_cur_day >= 0.5 || prevEvent.getOffAcum() + off_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    if (!hasEnabled8H) {
                        double hours2 = curEvent.getOffAcum() - 8.0;
                        if (hours2 >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
            // Cleared after crediting, so on deferral day 1 this method always leaves the 10-hour
            // flag at 0.
            driverAcum.setOff10HDaily(0);
        } else {
            // Other deferral days set the 10-hour flag when the run up to the boundary reaches 8 h
            // plus the deferred minutes; with 0 minutes, 5 h earlier plus 3 h here reach 8.
            if (prevEvent.getOffAcum() + off_cur_day >= (driverAcum.getOffDutyTimeDeferred() / 60.0) + 8.0) {
                driverAcum.setOff10HDaily(1);
            }
            if (off_cur_day >= 8.0) {
                if (off_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                }
                if (!hasEnabled8H) {
                    double hours2 = off_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else {
                if (off_cur_day >= 0.5 || prevEvent.getOffAcum() + off_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_cur_day);
                    if (!hasEnabled8H) {
                        double hours2 = curEvent.getOffAcum() - 8.0;
                        if (hours2 >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
        }
    }

    /**
     * Splits a period at the boundary using the event list. Besides crediting off time before and
     * after the boundary, it rebuilds the sleeper credit with chooseSBDurationForUpdate.
     * replaceNeeded decides whether the closing day is credited, checked and reset here; on
     * deferral day 0 with it false, no check or reset happens and only the new day's credit is
     * added. sb_cur_day is the after-boundary part and off_before_cur_day the part before.
     */
    public static void updateOffAndSBVariablesInsideDay(ArrayList<Event> allEvents, Event curEvent, Event prevEvent, Driver driver, List<Violation> vios, DriverAcum driverAcum, double sb_cur_day, double off_before_cur_day, boolean replaceNeeded, boolean resetDay) {
        boolean hasEnabled8H = (driverAcum.getOff8HDailyAcum() == 8.0);
        if (driverAcum.getDeferralDay() == 0) {
            // Team status is taken from curEvent and applied to every sleeper segment the list
            // pass credits.
            boolean isTeamDriver = IsTeamDriver(curEvent);
            // A before piece of 10 h or more closes the day with an 8-hour block.
            // chooseSBDurationForUpdate(false) then credits sleeper segments after the day start,
            // which after a ResetDay rebuilds the new day's sleeper credit from zero.
            if (off_before_cur_day >= 10.0) {
                if (replaceNeeded) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                    if (!hasEnabled8H) {
                        double hours2 = off_before_cur_day - 8.0;
                        if (hours2 >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                    checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                    ResetDay(driverAcum, driver);
                }

                DayEventDynamicManagerCanada.chooseSBDurationForUpdate(allEvents, driverAcum, isTeamDriver, false);

                // After the list pass, the after piece is credited as off time under the usual
                // 8-hour block and 2-hour rules.
                if (sb_cur_day >= 8.0) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + sb_cur_day);
                    double hours2 = sb_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    if (sb_cur_day >= 0.5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + sb_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + sb_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            } else if (!(curEvent.getOffAcum() >= 8.0)) {
                // Accumulation under 8 h with replaceNeeded: the closing day receives the before
                // piece and the sleeper segments before the day start, and is then checked and
                // reset.
                if (replaceNeeded) {
                    if (off_before_cur_day >= 0.5 || prevEvent.getOffAcum() + off_before_cur_day >= 0.5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                    // Sleeper segments that end before or cross the day start are credited to the
                    // closing day before it is judged.
                    DayEventDynamicManagerCanada.chooseSBDurationForUpdate(allEvents, driverAcum, isTeamDriver, true);
                    checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                    ResetDay(driverAcum, driver);
                }
                // The after piece is credited before the list pass adds the sleeper segments after
                // the day start.
                if (sb_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + sb_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + sb_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
                DayEventDynamicManagerCanada.chooseSBDurationForUpdate(allEvents, driverAcum, isTeamDriver, false);
            } else {
                // Accumulation of 8 h or more: the same closing-day steps, with the 8-hour block
                // granted first.
                if (replaceNeeded) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    if (off_before_cur_day >= 8.0) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                        if (!hasEnabled8H) {
                            double hours2 = off_before_cur_day - 8.0;
                            if (hours2 >= 0.5) {
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        } else {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else if (off_before_cur_day >= 0.5 || prevEvent.getOffAcum() + off_before_cur_day >= 0.5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                        if (!hasEnabled8H) {
                            double hours2 = curEvent.getOffAcum() - 8.0;
                            if (hours2 >= 0.5) {
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                                ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        } else {
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                            ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }
                    DayEventDynamicManagerCanada.chooseSBDurationForUpdate(allEvents, driverAcum, isTeamDriver, true);
                    checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);
                    ResetDay(driverAcum, driver);
                }

                // Sleeper segments after the day start are counted for the new day whether or not
                // the closing day was reset here.
                DayEventDynamicManagerCanada.chooseSBDurationForUpdate(allEvents, driverAcum, isTeamDriver, false);

                double off8_cur_day = off_before_cur_day < 8.0 ? curEvent.getOffAcum() - 8.0 : 0.0;
                if (sb_cur_day >= 8.0) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + sb_cur_day);
                    double hours2 = sb_cur_day - 8.0;
                    if (off_before_cur_day < 8.0)
                        hours2 += off_before_cur_day;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (sb_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + sb_cur_day);
                    if (off_before_cur_day < 8.0) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + sb_cur_day);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
        } else if (driverAcum.getDeferralDay() == 1) {
            // Deferral day 1: no ResetDay and no list pass. The 10-hour flag is cleared before the
            // check and then set from the after piece against 8 h plus the deferred minutes.
            if (off_before_cur_day >= 8.0) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                if (!hasEnabled8H) {
                    double hours2 = off_before_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (off_before_cur_day >= 0.5 || prevEvent.getOffAcum() + off_before_cur_day >= 0.5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                if (!hasEnabled8H) {
                    double hours2 = curEvent.getOffAcum() - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }

            driverAcum.setOff10HDaily(0);
            checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);

            if (sb_cur_day >= (driverAcum.getOffDutyTimeDeferred() / 60.0) + 8.0) {
                driverAcum.setOff10HDaily(1);
            }

            double off8_cur_day = off_before_cur_day < 8.0 ? curEvent.getOffAcum() - 8.0 : 0.0;
            if (sb_cur_day >= 8.0) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + sb_cur_day);
                double hours2 = sb_cur_day - 8.0;
                if (hours2 >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (sb_cur_day >= 0.5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + sb_cur_day);
                if (off_before_cur_day < 8.0) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + sb_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        } else {
            // Other deferral days set the 10-hour flag from the run up to the boundary before the
            // check, ResetDay then clears it, and no list pass runs.
            if (prevEvent.getOffAcum() + off_before_cur_day >= (driverAcum.getOffDutyTimeDeferred() / 60.0) + 8.0) {
                driverAcum.setOff10HDaily(1);
            }
            double off8_cur_day = off_before_cur_day < 8.0 ? curEvent.getOffAcum() - 8.0 : 0.0;
            if (off_before_cur_day >= 8.0) {
                if (off_before_cur_day >= 0.5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                }
                if (!hasEnabled8H) {
                    double hours2 = off_before_cur_day - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (off_before_cur_day >= 0.5 || prevEvent.getOffAcum() + off_before_cur_day >= 0.5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off_before_cur_day);
                if (!hasEnabled8H) {
                    double hours2 = curEvent.getOffAcum() - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off_before_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }

            checkViolationsDaily(curEvent, prevEvent, driverAcum, driver, vios, true, true, resetDay);    //off before day
            ResetDay(driverAcum, driver);

            if (sb_cur_day >= 8.0) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + sb_cur_day);
                double hours2 = sb_cur_day - 8.0;
                if (hours2 >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (sb_cur_day >= 0.5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + sb_cur_day);
                if (off_before_cur_day < 8.0) {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + sb_cur_day);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        }
    }

    /**
     * Credits an off period with no day boundary inside it against the current day window, from
     * the day start to 24 h later. It works on the whole off run ending at this event, with
     * event.getOffAcum() as its length in hours, and credits only when the run overlaps the window
     * by at least 0.5 h. A run that started inside the window is credited in run pieces; one that
     * started before it is credited by its overlap.
     */
    private static void updateOffVariablesNotInsideDay(DriverAcum driverAcum, Event event) {
        // Off hours of the run before this event's own segment: offAcum 3 and durationTime 2 give
        // 1.
        double off_before_event = event.getOffAcum() - event.getDurationTime();

        long eventEnd = event.getTimestamp();
        // Start of the whole run, not of this event's segment.
        long eventStart = eventEnd - ((long) (3600 * event.getOffAcum()));
        long curDayStart = driverAcum.getDayStartTimestamp();
        long curDayEnd = curDayStart + (long) (3600 * 24);
        // Overlap in seconds: a window from 0 to 86400 and a run from 3600 to 10800 overlap by
        // 7200 s, which is 2 h. The next line clips a negative overlap to 0.
        long intersection = Math.min(eventEnd, curDayEnd) - Math.max(eventStart, curDayStart);
        long intersectionPositive = Math.max(0, intersection);
        ApolloLogger.getInstance().d(TAG, "Off time overlaps with the current day: " + intersectionPositive);
        double offCurDay = (double) intersectionPositive / 3600;
        // True when the run started at or after the day start.
        boolean partInsideDayButEndOutside = eventStart >= curDayStart;
        boolean hasEnabled8H = (driverAcum.getOff8HDailyAcum() == 8.0);

        if (offCurDay >= 0.5) {
            if (partInsideDayButEndOutside) { //i. Start event in this current day and end of event is outside
                // An earlier piece under 0.5 h would have failed the gate above, so the whole run
                // is added: offAcum 2.3 with durationTime 2 adds 2.3. With 1 h of the run already
                // before this segment, only the 2 h segment is added.
                if (off_before_event < 0.5) {  // ii. no increments applied to off-daily acc
                    offCurDay = event.getOffAcum();  // iii. Add entire offDuty event accumulate
                } else {
                    offCurDay = event.getDurationTime();  // iv. add partial off event
                }
                // A piece of 8 h or more forms the 8-hour block only when none is recorded yet;
                // with a block already present, the whole piece counts as 2-hour time.
                if (offCurDay >= 8.0 && !hasEnabled8H) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + offCurDay);
                    double hours2 = offCurDay - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + offCurDay);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offCurDay);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
                // The block is also marked when the whole run reached 8 h, even if this piece is
                // shorter.
                if (event.getOffAcum() >= 8.0 || offCurDay >= 8.0) {
                    driverAcum.setOff8HDailyAcum(8.0);
                }

                // On deferral day 2 only, the 10-hour flag is set once the run or the piece
                // reaches 8 h plus the deferred minutes.
                if (event.getOffAcum() >= (driverAcum.getOffDutyTimeDeferred() / 60.0) + 8.0 || offCurDay >= (driverAcum.getOffDutyTimeDeferred() / 60.0) + 8.0) {
                    if (driverAcum.getDeferralDay() == 2) {
                        driverAcum.setOff10HDaily(1);
                    }
                }
            } else {
                // Run started before the day start: only the overlap counts, under the same block
                // and 2-hour rules.
                if (offCurDay >= 8.0 && !hasEnabled8H) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + offCurDay);
                    double hours2 = offCurDay - 8.0;
                    if (hours2 >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + hours2);
                        ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + offCurDay);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offCurDay);
                    ApolloLogger.getInstance().d("DayEventDynamicManagerCanadaGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
                if (offCurDay >= 8.0) {
                    driverAcum.setOff8HDailyAcum(8.0);
                }

                // On this path only the overlap is compared with the deferral threshold.
                if (offCurDay >= (driverAcum.getOffDutyTimeDeferred() / 60.0) + 8.0) {
                    if (driverAcum.getDeferralDay() == 2) {
                        driverAcum.setOff10HDaily(1);
                    }
                }
            }
        }
    }

    private static void resetDeferralDay(Event prevEvent, DriverAcum driverAcum, double sb_cur_day) {
        if (driverAcum.getDeferralDay() == 1
                && !(driverAcum.getOffDailyAcum() >= 10.0)
                && !(driverAcum.getSbDailyAcum() >= 10.0)
                && !(driverAcum.getOffDailyAcum() + sb_cur_day >= 10.0)
                && "SB".equals(EventBL.GetNewDutyStatus(prevEvent))) {
            IsTeamDriver(prevEvent);
        }
    }
}
