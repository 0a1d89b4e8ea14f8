/*
 * Updates a driver's hours-of-service accumulators under the oilfield ruleset each time a new duty
 * status event is recorded, then stores the event and any violations. The public entry
 * UpdateValuesForDutyStatusChange loads or creates the driver's DriverAcum, measures how long the
 * previous status lasted, and branches on that status to add the time to the new event's
 * accumulators and to the driver's shift and cycle totals. Along the way it detects cycle resets,
 * shift resets, split off periods and 30-minute breaks, and raises violations when a limit is
 * crossed. The single DriverAcum object is mutated in place by every helper and written out
 * through DriverAcumBL at several points, with a final save at the end. getOnDutyCycle rebuilds
 * the cycle on-duty total from stored events when adjustCycle moves the cycle start forward. Each
 * method catches its own exceptions, logs them and reports them to Crashlytics instead of
 * throwing.
 */
package bussinessLogic.rulesets.oilfield;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.EventInformation;
import modelClasses.event.Header;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * All members are static and the class keeps no state of its own; every call works on the Event,
 * Driver and DriverAcum objects passed in or loaded through the business-logic classes.
 */
public class EventManagerOilfield {

    /**
     * Tag passed to ApolloLogger for the debug lines written when a violation is raised.
     */
    private static final String TAG = "EventManagerOilfield";

    /**
     * Runs when the new event starts a Driving status and checks the four limits against the
     * accumulators as they stand at that moment. Each violation is stamped with the new event's
     * timestamp for both of its times, and its flag in da is set to 1 so the same limit is not
     * raised again until UpdateDriverAcum clears the flags. It does not save da; the caller saves
     * it at the end.
     */
    private static void CheckViolationsForNewStatusDriving(Event ev, Event lastEv, DriverAcum da,
                                                           Driver d, List<Violation> violations) {

        // Any missing argument makes the check a no-op, leaving the list unchanged.
        if (ev == null || lastEv == null || da == null || d == null || violations == null)
            return;

        try {

            // The value is in hours, not minutes: the second difference is divided by 3600. An
            // event 36000 seconds after the last break gives 10.0, which passes the 8-hour test
            // below.
            double last30DifMinutes = (ev.getTimestamp() - da.getLastBreakTimestamp()) / 3600.0;
            // Violation code 4 is used for the missing 30-minute break; the check uses >= so
            // exactly 8 hours already counts.
            if (da.getVioBreak() == 0 && last30DifMinutes >= 8)
            {
                Violation v = new Violation(ev.getHosDriverId(),
                        ev.getTimestamp(),
                        ev.getTimestamp(),
                        4,
                        "30 Minutes break");
                ApolloLogger
                        .getInstance()
                        .d(TAG, "In CheckViolationsForNewStatusDriving 1 " + "Triggered violation: 30 Minutes break" + new Gson().toJson(v));

                da.setVioBreak(1);
                violations.add(v);
            }

            // The limits come from the ruleset. Here the adverse-conditions flag is taken from the
            // driver record, while the old-status check derives it from the event's value through
            // isAdverseConditionEnabledUsingRuleSet.
            int onDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(d.getRuleSet(), 0);
            int onDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(d.getRuleSet(), 0, d.getAdverseConditions() >= 1, d.getShortHaulEnabled() == 1);
            int drivingHours = EventManagerUtil.getDrivingShiftHoursAmount(d.getRuleSet(), 0, d.getAdverseConditions() >= 1);

            // A code of zero or less, or a limit of zero hours, means the ruleset has no such
            // limit and the check is skipped. The comparison is >=, so reaching the limit exactly
            // triggers here, while the old-status check needs the total to exceed it.
            int vioNum = EventManagerUtil.getDrivingShiftViolationCode(d.getRuleSet());
            if (vioNum > 0 && drivingHours > 0 && da.getDrvShiftAcum() >= drivingHours && da.getVioDrvShift() == 0)
            {
                Violation v = new Violation(ev.getHosDriverId(), ev.getTimestamp(), ev.getTimestamp(), vioNum, String.valueOf(drivingHours) + "-Hours Shift Driving Limit");
                ApolloLogger
                        .getInstance()
                        .d(TAG, "In CheckViolationsForOldStatusDriving 2 " + "Triggered violation: " + String.valueOf(drivingHours) + "-Hours Shift Driving Limit" + new Gson().toJson(v));

                da.setVioDrvShift(1);
                violations.add(v);
            }

            // Same pattern for the on-duty shift limit, read from OnShiftAcum.
            vioNum = EventManagerUtil.getOnDutyShiftViolationCode(d.getRuleSet());
            if (vioNum > 0 && onDutyShiftHours > 0 && da.getOnShiftAcum() >= onDutyShiftHours && da.getVioOnShift() == 0)
            {
                Violation v = new Violation(ev.getHosDriverId(), ev.getTimestamp(), ev.getTimestamp(), vioNum, String.valueOf(onDutyShiftHours) + "-Hours Shift OnDuty Limit");
                ApolloLogger
                        .getInstance()
                        .d(TAG, "In CheckViolationsForOldStatusDriving 3 " + "Triggered violation: " + String.valueOf(onDutyShiftHours) + "-Hours Shift OnDuty Limit" + new Gson().toJson(v));

                da.setVioOnShift(1);
                violations.add(v);
            }

            // Same pattern for the on-duty cycle limit, read from OnCycleAcum.
            vioNum = EventManagerUtil.getOnDutyCycleViolationCode(d.getRuleSet());
            if (vioNum > 0 && onDutyCycleHours > 0 && da.getVioOnCycle() == 0 && da.getOnCycleAcum() >= onDutyCycleHours)
            {
                Violation v = new Violation(ev.getHosDriverId(), ev.getTimestamp(), ev.getTimestamp(), vioNum, String.valueOf(onDutyCycleHours) + "-Hours Cycle Limit");
                ApolloLogger
                        .getInstance()
                        .d(TAG, "In CheckViolationsForOldStatusDriving 4 " + "Triggered violation: " + String.valueOf(onDutyCycleHours) + "-Hours Cycle Limit" + new Gson().toJson(v));

                da.setVioOnCycle(1);
                violations.add(v);
            }
        } catch (Exception e) {
            // Violations added before a failure stay in the caller's list.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOilfield.CheckViolationsForNewStatusDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Runs after a driving period from eePrevious to e has been added to the accumulators, and
     * works out when inside that period each limit was crossed by subtracting the overshoot from
     * e's timestamp. Each violation starts at eePrevious's timestamp and carries the crossing time
     * as its second timestamp. Unlike the new-status check, it saves da itself, but only when it
     * raised something.
     */
    private static void CheckViolationsForOldStatusDriving(Event e, Event eePrevious, DriverAcum da,
                                                           Driver d, List<Violation> violations) {

        if (e == null || eePrevious == null || da == null || d == null || violations == null)
            return;

        try {

            // Current time in seconds, used to drop any crossing time computed to lie in the
            // future.
            long currentTimestamp = System.currentTimeMillis() / 1000;
            boolean anyViolationWasAdded = false;

            double last30DifMinutes = (e.getTimestamp() - da.getLastBreakTimestamp()) / 3600.0;

            // 28800 seconds is 8 hours. The break violation is raised only when the 8-hour mark
            // after the last break falls strictly inside the driving period; with the last break
            // at 0, eePrevious at 25000 and e at 30000, the mark 28800 lies inside, so the
            // violation is stamped at 28800.
            if (last30DifMinutes > 8 && da.getVioBreak() == 0 && (da.getLastBreakTimestamp() + 28800) > eePrevious.getTimestamp() && (da.getLastBreakTimestamp() + 28800) < e.getTimestamp()) {

                Violation v = new Violation(e.getHosDriverId(), eePrevious.getTimestamp(), da.getLastBreakTimestamp() + 28800, 4, "30 Minutes break");
                ApolloLogger
                        .getInstance()
                        .d(TAG, "In CheckViolationsForOldStatusDriving 1 " + "Triggered violation: 30 Minutes break" + new Gson().toJson(v));

                da.setVioBreak(1);
                violations.add(v);
                anyViolationWasAdded = true;
            }

            int onDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(d.getRuleSet(), 0);
            int onDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(d.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(d.getRuleSet(), e.getAdverseConditions()), d.getShortHaulEnabled() == 1);
            int drivingHours = EventManagerUtil.getDrivingShiftHoursAmount(d.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(d.getRuleSet(), e.getAdverseConditions()));

            int vioNum = EventManagerUtil.getDrivingShiftViolationCode(d.getRuleSet());
            // Strict >: a total exactly at the limit raises nothing here, which leaves the equal
            // case to the new-status check.
            if (vioNum > 0 && drivingHours > 0 && da.getVioDrvShift() == 0 && (da.getDrvShiftAcum() > drivingHours)) {
                // The overshoot is converted back to seconds. With an 11-hour limit, DrvShiftAcum
                // 11.5 and e at T, the crossing time is T - 0.5*3600 = T - 1800.
                long vioTimestamp = (long) (e.getTimestamp() - (da.getDrvShiftAcum() - drivingHours) * 3600.0);

                // This check bounds the crossing time only by the current clock; the on-duty shift
                // check below also keeps it inside the period.
                if (vioTimestamp <= currentTimestamp) {
                    Violation v = new Violation(e.getHosDriverId(), eePrevious.getTimestamp(), vioTimestamp, vioNum, String.valueOf(drivingHours) + "-Hours Shift Driving Limit");
                    ApolloLogger
                            .getInstance()
                            .d(TAG, "In CheckViolationsForOldStatusDriving 2 " + "Triggered violation: " + String.valueOf(drivingHours) + "-Hours Shift Driving Limit" + new Gson().toJson(v));
                    da.setVioDrvShift(1);
                    violations.add(v);
                    anyViolationWasAdded = true;
                }
            }

            vioNum = EventManagerUtil.getOnDutyShiftViolationCode(d.getRuleSet());
            if (vioNum > 0 && onDutyShiftHours > 0 && da.getVioOnShift() == 0 && (da.getOnShiftAcum() > onDutyShiftHours)) {

                // Same conversion for the on-duty shift limit: OnShiftAcum 14.25 against a 14-hour
                // limit puts the crossing 900 seconds before e.
                long vioTimestamp = e.getTimestamp() - (long) ((da.getOnShiftAcum() - onDutyShiftHours) * 3600.0);

                // The crossing time must lie between the two events inclusive and not after now;
                // otherwise no violation is recorded and the flag stays 0.
                if ((vioTimestamp >= eePrevious.getTimestamp()) && (vioTimestamp <= e.getTimestamp()) && (vioTimestamp <= currentTimestamp)) {
                    Violation v = new Violation(e.getHosDriverId(), eePrevious.getTimestamp(), vioTimestamp, vioNum, String.valueOf(onDutyShiftHours) + "-Hours Shift OnDuty Limit");
                    ApolloLogger
                            .getInstance()
                            .d(TAG, "In CheckViolationsForOldStatusDriving 3 " + "Triggered violation: " + String.valueOf(onDutyShiftHours) + "-Hours Shift OnDuty Limit" + new Gson().toJson(v));
                    da.setVioOnShift(1);
                    violations.add(v);
                    anyViolationWasAdded = true;
                }
            }

            vioNum = EventManagerUtil.getOnDutyCycleViolationCode(d.getRuleSet());
            if (vioNum > 0 && onDutyCycleHours > 0 && da.getVioOnCycle() == 0 && (da.getOnCycleAcum() > onDutyCycleHours)) {

                // Same conversion for the cycle limit, read from OnCycleAcum.
                long vioTimestamp = (long) (e.getTimestamp() - (da.getOnCycleAcum() - onDutyCycleHours) * 3600.0);

                if (vioTimestamp <= currentTimestamp) {
                    Violation v = new Violation(e.getHosDriverId(), eePrevious.getTimestamp(), vioTimestamp, vioNum, String.valueOf(onDutyCycleHours) + " Hours On-Duty Limit");
                    ApolloLogger
                            .getInstance()
                            .d(TAG, "In CheckViolationsForOldStatusDriving 4 " + "Triggered violation: " + String.valueOf(onDutyCycleHours) + " Hours On-Duty Limit" + new Gson().toJson(v));
                    da.setVioOnCycle(1);
                    violations.add(v);
                    anyViolationWasAdded = true;
                }
            }

            // The flags set above are written out only when at least one violation was added;
            // otherwise the caller's final save covers da.
            if (anyViolationWasAdded) {
                DriverAcumBL.UpdateDriverAcum(da, "EventManagerOilfield 5");
            }
        }catch (Exception el) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOilfield.CheckViolationsForOldStatusDriving: ", el.getMessage());
            ApolloLogger.getInstance().e("", "Exception", el);
        }
    }

    // Cycle reset is done when OffAcumUSA reaches the ruleset's CycleResetHours
    /*
     1-Update Driver Acum
     2-Update Event
     */
    private static void CycleReset(Driver d, DriverAcum da, Event cee, Event previous) {
        // The driver accumulators restart with zero on-shift and on-cycle hours, the shift and
        // last break set to the new event's time, and the cycle start taken from
        // GetStartingCycleTimestamp; UpdateDriverAcum also clears every violation flag and split
        // field.
        try {
            // 1-Update DriverAcum
            UpdateDriverAcum(da, 0, 0, cee.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(d, cee.getTimestamp()), cee.getTimestamp());
            // Saved at once, before the caller continues with the same object.
            DriverAcumBL.UpdateDriverAcum(da, "EventManagerOilfield 4");

            // 2-Update previous event if it had a reset
            if (previous.getResetType() != 0) {
                // The previous event keeps its own values except that its reset type becomes 0;
                // since UpdateAcum writes its off argument to both OffAcum and OffDuty, the
                // previous event's OffAcum is set equal to its OffDuty.
                UpdateAcum(previous, previous.getOnAcum(), previous.getdAcum(), 0, previous.getOffDuty(),
                        previous.getOnDuty(), previous.getOnDuty24H());
                // The changed previous event is stored and queued for transfer.
                EventBL.UpdateEvent(previous);
                EventBL.AddEventToTransfer(previous, Core.TransferMotive.ADD_EVENT.ordinal());
            }

            // Adverse conditions end with the reset; the driver change is saved later by
            // DriverBL.UpdateDriver in the caller.
            if (d != null) {
                if (d.getAdverseConditions() >= 1) {
                    d.setAdverseConditions(0);
                }
            }
        }catch (Exception el) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOilfield.CycleReset: ", el.getMessage());
            ApolloLogger.getInstance().e("", "Exception", el);
        }
    }

    /**
     * Returns the hours of a status, running from tsCS to tsActual, that fall after a daily
     * boundary found inside it, the boundary being the cycle start's time of day. With a status
     * from 06:00 to 14:00 and a cycle start at 10:00, startTimer is 10:00 and the result is 4.0. A
     * status that contains no boundary yields 0. Every caller here passes timeOff 0.
     */
    private static double GetOnDuty24HBetweenStatus(long tsCS, long tsActual, long tsCC, double timeOff) {
        double result = 0;

        // Getting the starting time of the 24 hour period inside the status
        long startTimer;
        try {
            // A failure in the boundary lookup ends the method with 0.
            startTimer = GetStartDayInsideStatus(tsCC, tsCS, tsActual);
        } catch (Exception e2) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", e2.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e2);
            return result;
        }

        // If startTimer is not 0, this status contains the beginning of a 24 hour period
        if (startTimer > 0) {
            if (timeOff != 0) {
                if (timeOff > 0) {
                    // A positive timeOff treats the first timeOff hours of the status as off, so
                    // counting begins at the later of the boundary and the end of that off part.
                    double endTimer = tsCS + (timeOff * 3600);
                    if (startTimer < endTimer)
                        result = (tsActual - endTimer) / 3600;
                    else
                        result = (double) (tsActual - startTimer) / 3600;
                } else {
                    // A negative timeOff treats the last |timeOff| hours as off, so counting runs
                    // from the boundary to the start of that off part, and the result stays 0 when
                    // the boundary comes after it.
                    double endTimer = tsActual + (timeOff * 3600);
                    if (startTimer < endTimer)
                        result = (endTimer - startTimer) / 3600;
                }
            } else
                result = (double) (tsActual - startTimer) / 3600;
        }

        return result;
    }

    /**
     * Timestamps are in seconds. The cycle start's time of day is placed on the status start date
     * and on the status end date, using the default time zone, and the first of the two that lies
     * strictly between dateCS and dateCE is returned in seconds; otherwise 0. For a status from
     * 22:00 on day 1 to 03:00 on day 2 with a cycle start at 01:00, day 1 01:00 is before the
     * start, so day 2 01:00 is returned. Only these two candidates are tried, even for a status
     * longer than a day.
     */
    public static long GetStartDayInsideStatus(long dateCC, long dateCS, long dateCE) {
        try {
            long result = 0;
            // Multiplying by 1000 converts seconds to the milliseconds that Date expects.
            Date d = new Date(dateCC * 1000);
            Calendar c = Calendar.getInstance();
            c.setTime(d);

            Date d2 = new Date(dateCS * 1000);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(d2);

            // Time of day of the cycle start on the day of the status start
            c2.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
            c2.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
            c2.set(Calendar.SECOND, c.get(Calendar.SECOND));

            Date d3 = new Date(dateCE * 1000);
            Calendar c3 = Calendar.getInstance();
            c3.setTime(d3);

            // Time of day of the cycle start on the day of the status end
            c3.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
            c3.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
            c3.set(Calendar.SECOND, c.get(Calendar.SECOND));

            // before and after are strict, so a boundary exactly at the status start or end is not
            // counted.
            if (d2.before(c2.getTime()) && d3.after(c2.getTime())) {
                result = c2.getTimeInMillis() / 1000;

            } else if (d2.before(c3.getTime()) && d3.after(c3.getTime())) {
                result = c3.getTimeInMillis() / 1000;
            }
            return result;
        } catch (Exception e2) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOilfield.GetStartDayInsideStatus: ", e2.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e2);
            return 0;
        }
    }

    /*
     1-Update Driver Acum
     2-Update Event
     */
    private static void ShiftReset(DriverAcum da, Event cee, Event previous, Driver d) {
        // A shift reset happens only when the new event's OffAcumUSA reaches the ruleset's
        // shift-reset hours; below that nothing changes. When it fires, the shift accumulators
        // restart while OnCycleAcum and the cycle start are kept, and the new event is marked with
        // reset type 1, which the caller checks to skip its normal accumulation.
        try {
            if (cee.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(d.getRuleSet())) {
                // 1-Update DriverAcum
                // A shift reset on the previous event is cleared, since the reset now happens in the new event
                if (previous.getResetType() == 1) {
                    // The previous event is stored again and queued for transfer so the cleared
                    // reset reaches the other side.
                    previous.setResetType(0);
                    EventBL.UpdateEvent(previous);
                    EventBL.AddEventToTransfer(previous, Core.TransferMotive.ADD_EVENT.ordinal());
                }

                long beginingTimeShiftReset = cee.getTimestamp(); // 1st case event and shift resets at the same time
                double onD = 0;
                // 2nd case event contains both on and off duty in the reset
                if (cee.getOffDuty() > 0 && cee.getOnDuty() > 0) {
                    // The shift starts where the on duty time of the new event begins
                    beginingTimeShiftReset = (long) (cee.getTimestamp() - (cee.getOnDuty() * 3600));
                    // The on-duty hours already in the new event start the new shift. With OnDuty
                    // 1.5 at time T, the shift starts at T - 5400 and OnShiftAcum is 1.5.
                    onD = cee.getOnDuty();
                }

                // Besides the shift start and on-shift hours, this clears the driving total, every
                // violation flag and the split fields, and moves the last break to the new event's
                // time.
                UpdateDriverAcum(da, onD, da.getOnCycleAcum(), beginingTimeShiftReset, da.getCycleStartTimestamp(), cee.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(da,"EventManagerOilfield 3");
                // 2-Update Event
                cee.setResetType(1);

                // Adverse conditions end with the shift; the driver is saved later by the caller.
                if (d.getAdverseConditions() >= 1) {
                    d.setAdverseConditions(0);
                }
            }
        } catch (Exception el) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOilfield.ShiftReset: ", el.getMessage());
            ApolloLogger.getInstance().e("", "Exception", el);
        }
    }

    /**
     * Writes the event's accumulator fields in memory only; the off argument goes to both OffAcum
     * and OffDuty. Callers store the event themselves.
     */
    private static void UpdateAcum(Event ev, double on, double d, int resetValue, double off,
                                   double OnDuty, double onDuty24h) {
        try {
            // Update acms values
            ev.setOnAcum(on);
            ev.setdAcum(d);
            ev.setResetType(resetValue);
            ev.setOffAcum(off);
            ev.setOffDuty(off);
            ev.setOnDuty(OnDuty);
            ev.setOnDuty24H(onDuty24h);
        } catch (Exception el) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOilfield.UpdateAcum: ", el.getMessage());
            ApolloLogger.getInstance().e("", "Exception", el);
        }
    }

    /**
     * Puts the driver accumulators at the start of a new shift: driving hours 0, on-shift and
     * on-cycle hours as given, the shift and cycle start timestamps, every violation flag and
     * sleeper or split field cleared, and the last break at tsCE. It does not save; callers follow
     * it with DriverAcumBL.UpdateDriverAcum.
     */
    private static void UpdateDriverAcum(DriverAcum da, double onDdAcum, double onC,
                                         long tsCS, long tsCC, long tsCE) {
        try {
            da.setDrvShiftAcum(0);
            da.setOnShiftAcum(onDdAcum);
            da.setOnCycleAcum(onC);
            da.setShiftStartTimestamp(tsCS);
            da.setCycleStartTimestamp(tsCC);
            da.setVioDrvShift(0);
            da.setVioOnShift(0);
            da.setVioOnCycle(0);
            da.setSb8H(0);
            da.setSbSplitDuration(0);
            da.setSbSplitTimestamp(0);
            da.setOffSplit(0);
            da.setOffSplitTimestamp(0);
            da.setVioBreak(0);
            da.setLastBreakTimestamp(tsCE);
        }catch (Exception el) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOilfield.UpdateDriverAcum: ", el.getMessage());
            ApolloLogger.getInstance().e("", "Exception", el);
        }
    }

    /**
     * previousEvent may be null, in which case the last active duty status change is loaded.
     * transferMotive is passed on when the new event is queued for transfer. The returned
     * accumulators are the ones saved at the end, or whatever state they had reached if a step
     * failed; they are null if the failure came before they were loaded.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event cee, Event previousEvent, Driver driver, List<Violation> errorViolations, int transferMotive, EventInformation evEi) {
        // A null list is replaced by a local one so the checks can still add to it; the caller
        // then does not see those violations.
        if(errorViolations == null)
            errorViolations = new ArrayList<>();

        DriverAcum da = null;

        try {
            // The new event's reset type and accumulators start at zero so that each branch below
            // builds them only from the previous event's values.
            cee.setResetType(0);
            cee.setOnAcum(0);
            cee.setdAcum(0);

            da = DriverAcumBL.GetDriverAcum(cee.getHosDriverId());
            Event truePreviousEvent = previousEvent;

            if (truePreviousEvent == null)
                truePreviousEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(cee.getHosDriverId());

            // 1ST STEP: The Driver Acumulators are created if there are none yet, or reset if there is no previous event.
            if (da == null) {
                // First use for this driver: shift start, last break and the other timestamp
                // fields take the new event's time, and the cycle start comes from
                // GetStartingCycleTimestamp.
                da = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, cee.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, cee.getTimestamp()), 0, 0, 0, 0, 0, cee.getTimestamp(), 0, cee.getTimestamp(), 0, cee.getTimestamp(), 0, cee.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, cee.getTimestamp(), cee.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L);
                DriverAcumBL.AddDriverAcum(da);
            } else if (truePreviousEvent == null) {
                // Accumulators exist but no previous status does, so they restart as a new shift
                // and cycle.
                UpdateDriverAcum(da, 0, 0, cee.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, cee.getTimestamp()), cee.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(da,"EventManagerOilfield 1");
            }

            // Without a previous status nothing is accumulated; the event is stored with the
            // zeroed values set above.
            if (truePreviousEvent != null) {
                String previousStatus = EventBL.GetNewDutyStatus(truePreviousEvent);
                String actualStatus = EventBL.GetNewDutyStatus(cee);

                // 2ND STEP: The duration of the previous event is saved into the new event and added into the acums
                // according to the previous duty status.
                double durationTime = (cee.getTimestamp() - truePreviousEvent.getTimestamp()) / 3600.0;
                cee.setDurationTime(durationTime);

                //If previous status was a D and an Automatic Status (clientData is set to 1), we need to calculate with the status prior to that D
                if (EventBL.isEventDrivingAutomatic(truePreviousEvent) && truePreviousEvent.getClientData1() == 1)
                {
                    Event prevEventAutomatic = EventBL.GetBefore(truePreviousEvent.getHosDriverId(), truePreviousEvent.getTimestamp());
                    if (prevEventAutomatic == null || (EventBL.isEventDrivingAutomatic(prevEventAutomatic) && prevEventAutomatic.getClientData1() == 1))
                    {
                        prevEventAutomatic = new Event();
                        prevEventAutomatic.setNewDriverStatus("OFF");
                        prevEventAutomatic.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                        prevEventAutomatic.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                        prevEventAutomatic.setTimestamp(truePreviousEvent.getTimestamp());
                    }
                    previousStatus = EventBL.GetNewDutyStatus(prevEventAutomatic);
                }

                // The previous duty status decides which values are added to the Acums
                switch (previousStatus) {
                    case "OFF":
                    case "ON-WT":
                    case "PU": {
                        // Off time extends the running off total. A previous OffAcumUSA of 30.0
                        // plus 4.5 hours gives 34.5, which is then compared with the cycle-reset
                        // hours.
                        cee.setOffAcumUSA(truePreviousEvent.getOffAcumUSA() + durationTime);
                        if (cee.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), da)) {
                            CycleReset(driver, da, cee, truePreviousEvent);
                            // Reset type 2 marks a cycle reset, while ShiftReset uses 1.
                            UpdateAcum(cee, 0, 0, 2, durationTime, 0, 0); // This update must be the last one
                        }
                        // Only if the cycle reset did not exists the daily reset is evaluated.
                        else {
                            // The cycle start and OnCycleAcum are brought up to date before
                            // ShiftReset copies them into the restarted accumulators.
                            da = adjustCycle(da, driver);
                            cee.setOffAcum(durationTime);
                            cee.setOffDuty(durationTime);
                            ShiftReset(da, cee, truePreviousEvent, driver);

                            // Reset type 1 means ShiftReset already rebuilt da; only otherwise are
                            // the accumulators carried forward from the previous event.
                            if (cee.getResetType() != 1) {
                                double dAcum = truePreviousEvent.getdAcum();
                                double onAcum = truePreviousEvent.getOnAcum();
                                double onShiftAcum = da.getOnShiftAcum();

                                // Half an hour in the running off total counts as the 30-minute
                                // break and clears its violation flag.
                                if (cee.getOffAcumUSA() >= 0.5) {
                                    da.setLastBreakTimestamp(cee.getTimestamp());
                                    da.setVioBreak(0);
                                }

                                // Only OFF reaches the split and on-duty logic below; after ON-WT
                                // or PU the previous event's totals are carried forward without
                                // adding this period.
                                if ("OFF".equals(previousStatus)) {
                                    // An off run of at least 2 hours may pair with an earlier off
                                    // period to form a split.
                                    if (cee.getOffAcumUSA() >= 2.0) {
                                        // A qualifying split moves the shift start to the event after the earlier off period
                                        Event splitStart = checkEventForSplit(cee, truePreviousEvent, da, durationTime);
                                        if (splitStart != null) {
                                            da.setShiftStartTimestamp(splitStart.getTimestamp());
                                            // On-duty and driving hours accumulated up to the
                                            // split start are removed so the shift counts only
                                            // from there: OnShiftAcum 9.0 with a split start whose
                                            // OnAcum is 4.0 leaves 5.0.
                                            da.setOnShiftAcum(onShiftAcum - splitStart.getOnAcum());
                                            da.setDrvShiftAcum(da.getDrvShiftAcum() - splitStart.getdAcum());
                                            onAcum -= splitStart.getOnAcum();
                                            dAcum -= splitStart.getdAcum();
                                        } else {
                                            // The off period, less any exemption from
                                            // GetAmountExemption, is added to the event's on
                                            // accumulator and to the shift on-duty total; Math.abs
                                            // keeps the amount positive if the exemption exceeds
                                            // the duration.
                                            double amountOnDuty = Math.abs(durationTime - EventBL.GetAmountExemption(truePreviousEvent, cee, driver));
                                            onAcum += amountOnDuty;
                                            da.setOnShiftAcum(onShiftAcum + amountOnDuty);
                                        }
                                    } else {
                                        // An off run shorter than 2 hours is handled the same way
                                        // as an off period with no split partner.
                                        double amountOnDuty = Math.abs(durationTime - EventBL.GetAmountExemption(truePreviousEvent, cee, driver));
                                        onAcum += amountOnDuty;
                                        da.setOnShiftAcum(onShiftAcum + amountOnDuty);
                                    }
                                }

                                // Stores the carried-forward totals, with OffAcum and OffDuty set
                                // to the period's length and OnDuty and OnDuty24H set to 0.
                                UpdateAcum(cee, onAcum, dAcum, 0, durationTime, 0, 0);
                            }
                        }
                        break;
                    }
                    // With the previous status "ON" we do the same than in the "D" case, but without adding to the driving acums.
                    case "ON": {
                        // On-duty time less exemptions: 3.0 hours with a 0.5-hour exemption counts
                        // as 2.5.
                        double durationMinusexceptions = Math.abs(durationTime - EventBL.GetAmountExemption(truePreviousEvent, cee, driver));

                        double onDuty24 = GetOnDuty24HBetweenStatus(truePreviousEvent.getTimestamp(), cee.getTimestamp(),
                                da.getCycleStartTimestamp(), 0);

                        // Any on-duty period ends the running off total.
                        cee.setOffAcumUSA(0);
                        UpdateAcum(cee, truePreviousEvent.getOnAcum() + durationMinusexceptions,
                                truePreviousEvent.getdAcum(), 0, 0, durationMinusexceptions, onDuty24);

                        da.setOnShiftAcum(da.getOnShiftAcum() + durationMinusexceptions);

                        // The cycle is adjusted before the addition so the new hours go onto a
                        // recomputed total when the cycle start moves.
                        da = adjustCycle(da, driver);
                        da.setOnCycleAcum(da.getOnCycleAcum() + durationMinusexceptions);

                        break;
                    }

                    case "D": {
                        //We dont want to add this to the acums if (its automatic driving and its been marked as error)
                        if(!EventBL.isEventDrivingAutomatic(truePreviousEvent) || truePreviousEvent.getClientData1() != 1) {
                            double timeWithExemptions = Math.abs(durationTime - EventBL.GetAmountExemption(truePreviousEvent, cee, driver));

                            double ondAcum = GetOnDuty24HBetweenStatus(truePreviousEvent.getTimestamp(), cee.getTimestamp(),
                                    da.getCycleStartTimestamp(), 0);

                            // Update acumulators including not exemptions
                            cee.setOffAcumUSA(0);

                            // Driving time counts toward both the on-duty and the driving
                            // accumulators.
                            UpdateAcum(cee, truePreviousEvent.getOnAcum() + timeWithExemptions,
                                    truePreviousEvent.getdAcum() + timeWithExemptions, 0, 0, timeWithExemptions, ondAcum);

                            da.setOnShiftAcum(da.getOnShiftAcum() + timeWithExemptions);
                            da.setDrvShiftAcum(da.getDrvShiftAcum() + timeWithExemptions);

                            da = adjustCycle(da, driver);
                            da.setOnCycleAcum(da.getOnCycleAcum() + timeWithExemptions);

                            // When a new driving event is added, check with the new previous if any violation was completed!
                            CheckViolationsForOldStatusDriving(cee, truePreviousEvent, da, driver, errorViolations);
                        }
                        break;
                    }

                    case "SB": {
                        // After a sleeper period of 8 hours or more that followed a PS status, up
                        // to 2 of the sleeper event's recorded on-duty hours are moved into its
                        // RightOffDuty. With OnDuty 3.0, 2.0 move and 1.0 stays; with OnDuty 1.5,
                        // all of it moves and the off total continues from the event before it.
                        if (durationTime >= 8.0) {
                            Event ePSBefore = EventBL.GetBefore(driver.getHosDriverId(), truePreviousEvent.getTimestamp());
                            String strDS = EventBL.GetNewDutyStatus(ePSBefore);

                            // After a PS, up to 2 hours of the previous event's on duty time are moved into off duty
                            if (strDS.equals("PS") && truePreviousEvent.getOnDuty() > 0) {
                                double off;
                                if (truePreviousEvent.getOnDuty() > 2.0) off = 2.0;
                                else off = truePreviousEvent.getOnDuty();

                                double timeOnDuty = truePreviousEvent.getOnDuty() - off;

                                truePreviousEvent.setOnDuty(timeOnDuty);
                                truePreviousEvent.setOnAcum(0);
                                truePreviousEvent.setRightOffDuty(off);

                                if (timeOnDuty == 0) {
                                    truePreviousEvent.setOffAcumUSA(ePSBefore.getOffAcumUSA() + truePreviousEvent.getDurationTime());
                                } else {
                                    truePreviousEvent.setOffAcumUSA(off);
                                }
                                // The rewritten sleeper event is stored and queued for transfer.
                                EventBL.UpdateEvent(truePreviousEvent);
                                EventBL.AddEventToTransfer(truePreviousEvent, Core.TransferMotive.ADD_EVENT.ordinal());

                                // The moved hours come off the cycle total only when the total can
                                // cover them, so it never goes below zero.
                                if (off <= da.getOnCycleAcum()) {
                                    da.setOnCycleAcum(da.getOnCycleAcum() - off);
                                }
                            }
                        }

                        // Sleeper time extends the running off total in the same way as OFF.
                        cee.setOffAcumUSA(truePreviousEvent.getOffAcumUSA() + durationTime);
                        cee.setOffAcum(durationTime);
                        cee.setOffDuty(durationTime);

                        // cycle reset could occur by just had the events of large status added
                        if (cee.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), da)) {
                            CycleReset(driver, da, cee, truePreviousEvent);
                            UpdateAcum(cee, 0, 0, 2, durationTime, 0, 0); // This update must be the last one
                        }
                        // Only if the cycle reset did not exists the daily reset is evaluated.
                        else {
                            da = adjustCycle(da, driver);
                            ShiftReset(da, cee, truePreviousEvent, driver);

                            if (cee.getResetType() != 1) {
                                double onAcum = truePreviousEvent.getOnAcum();
                                double dAcum = truePreviousEvent.getdAcum();
                                double onShiftAcum = da.getOnShiftAcum();

                                if (cee.getOffAcumUSA() >= 0.5) {
                                    da.setLastBreakTimestamp(cee.getTimestamp());
                                    da.setVioBreak(0);
                                }

                                // Here the 2-hour split test uses this sleeper period's own
                                // length, whereas the OFF branch tests the running off total. A
                                // sleeper period of 2 hours or more with no split partner adds
                                // nothing to the on-duty totals.
                                if (durationTime >= 2.0) {
                                    // A qualifying split moves the shift start to the event after the earlier off period
                                    Event splitStart = checkEventForSplit(cee, truePreviousEvent, da, durationTime);
                                    if (splitStart != null) {
                                        da.setShiftStartTimestamp(splitStart.getTimestamp());
                                        da.setOnShiftAcum(onShiftAcum - splitStart.getOnAcum());
                                        da.setDrvShiftAcum(da.getDrvShiftAcum() - splitStart.getdAcum());
                                        onAcum -= splitStart.getOnAcum();
                                        dAcum -= splitStart.getdAcum();
                                    }
                                } else {
                                    double amountOnDuty = Math.abs(durationTime - EventBL.GetAmountExemption(truePreviousEvent, cee, driver));
                                    onAcum += amountOnDuty;
                                    da.setOnShiftAcum(onShiftAcum + amountOnDuty);
                                }

                                UpdateAcum(cee, onAcum, dAcum, 0, durationTime, 0, 0);
                            }
                        }
                        break;
                    }

                    case "PS": {
                        // The PS event's stored DurationTime, which is the length of the status
                        // before it, must be at least 8 hours before the sleeper pairing is
                        // considered.
                        if (truePreviousEvent.getDurationTime() >= 8.0) {
                            Event ePSBefore = EventBL.GetBefore(driver.getHosDriverId(), truePreviousEvent.getTimestamp());
                            String strDS = EventBL.GetNewDutyStatus(ePSBefore);

                            if (strDS.equals("SB")) {
                                // Only the part of 2 hours not already used by the sleeper event's
                                // RightOffDuty can count as off. With RightOffDuty 0.5, 1.5 hours
                                // remain; a 4.0-hour PS period then gives 1.5 off and 2.5 on,
                                // while a 1.0-hour period is all off.
                                double timeOM = 2 - ePSBefore.getRightOffDuty();
                                double timeOff;
                                double timeOnDutyFinal;

                                if ((timeOM >= durationTime)) timeOnDutyFinal = 0;
                                else timeOnDutyFinal = durationTime - timeOM;

                                if (timeOM > durationTime) timeOff = durationTime;
                                else timeOff = timeOM;

                                cee.setOnDuty(timeOnDutyFinal);
                                cee.setOnAcum(timeOnDutyFinal);

                                cee.setOffAcum(timeOff);
                                cee.setOffDuty(timeOff);

                                // When the whole PS period counts as off, the running off total
                                // continues; any on-duty part ends it.
                                if (timeOnDutyFinal == 0)
                                    cee.setOffAcumUSA(truePreviousEvent.getOffAcumUSA() + timeOff);
                                // when a usable PS was added no OFF Acumulator will be set to 0
                                else cee.setOffAcumUSA(0);

                                da = adjustCycle(da, driver);
                                da.setOnCycleAcum(da.getOnCycleAcum() + timeOnDutyFinal);

                                // when a usable SB was added is necessary maintain the Acumulator of OnDuty updated respect the changes
                                da.setOnShiftAcum(da.getOnShiftAcum() + timeOnDutyFinal);
                            } else {
                                // Here the duration time is added as on duty time
                                double onDuty24;
                                // Without the sleeper pairing, the whole PS period counts as on
                                // duty, with no exemption subtracted.
                                double valueOndut24 = durationTime;

                                onDuty24 = GetOnDuty24HBetweenStatus(truePreviousEvent.getTimestamp(), cee.getTimestamp(),
                                        da.getCycleStartTimestamp(), 0);

                                UpdateAcum(cee, truePreviousEvent.getOnAcum() + durationTime, truePreviousEvent.getdAcum(), 0, 0, valueOndut24, onDuty24);
                                da.setOnShiftAcum(da.getOnShiftAcum() + durationTime);

                                da = adjustCycle(da, driver);
                                da.setOnCycleAcum(da.getOnCycleAcum() + durationTime);
                            }
                        } else {
                            // A PS status preceded by less than 8 hours is likewise counted fully
                            // as on duty.
                            double valueOndut24;
                            double onDuty24;
                            valueOndut24 = durationTime;
                            onDuty24 = GetOnDuty24HBetweenStatus(truePreviousEvent.getTimestamp(), cee.getTimestamp(),
                                    da.getCycleStartTimestamp(), 0);

                            UpdateAcum(cee, truePreviousEvent.getOnAcum() + durationTime, truePreviousEvent.getdAcum(), 0, 0, valueOndut24, onDuty24);
                            da.setOnShiftAcum(da.getOnShiftAcum() + durationTime);

                            da = adjustCycle(da, driver);
                            da.setOnCycleAcum(da.getOnCycleAcum() + durationTime);
                        }
                        // cycle reset could occur by just had the events of large status added
                        if (cee.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), da)) {
                            CycleReset(driver, da, cee, truePreviousEvent);
                            double resetHours = durationTime;
                            UpdateAcum(cee, 0, 0, 2, resetHours, 0, 0); // This update must be the last one
                        }
                        // Only if the cycle reset did not exists the daily reset is evaluated.
                        else {
                            ShiftReset(da, cee, truePreviousEvent, driver);
                        }
                        break;
                    }

                    case "YM": {
                        //Same as in the case of driving
                        double amountOnDuty = Math.abs(durationTime - EventBL.GetAmountExemption(truePreviousEvent, cee, driver));

                        double onDuty24 = GetOnDuty24HBetweenStatus(truePreviousEvent.getTimestamp(), cee.getTimestamp(),
                                da.getCycleStartTimestamp(), 0);

                        cee.setOffAcumUSA(0.0);

                        UpdateAcum(cee, truePreviousEvent.getOnAcum() + amountOnDuty, truePreviousEvent.getdAcum(), 0, 0,
                                amountOnDuty, onDuty24);

                        da.setOnShiftAcum(da.getOnShiftAcum() + amountOnDuty);

                        da = adjustCycle(da, driver);
                        da.setOnCycleAcum(da.getOnCycleAcum() + amountOnDuty);

                        break;
                    }
                }

                // 3RD STEP: THE EVENT HAVING ITS ACUMS CORRESPONDING TO THE PREVIOUS CALCULATION BY STATUS,
                // THE FOLLOWING SHOULD BE CHECK. THIS CHECK IS NEW DUTY STATUS SPECIFIC!!!!!!!!.
                // THIS CHECK NEED ONLY BE ENTERED IN A DRIVING CASE.
                setLast30BreakTimestamp(cee, truePreviousEvent, da);
                // The new-status check runs only when the new event starts driving, and after the
                // break timestamp has been updated for this event.
                if (actualStatus.equals("D")){
                    CheckViolationsForNewStatusDriving(cee, truePreviousEvent, da, driver, errorViolations);
                }
            }

            // Update driver saving new cycle timestamp if applied
            DriverBL.UpdateDriver(driver);

            // The additional data is built from the active driver in MySingleton and the final
            // accumulators, before the event is stored.
            cee.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), da, cee, truePreviousEvent));
            // AddEvent returns the header id, which is set on the event before it is queued for
            // transfer.
            cee.setHosHeaderId(EventBL.AddEvent(cee));
            EventBL.AddEventToTransfer(cee, transferMotive);

            // Duplicates are removed first; each violation is stored, given its local id and then
            // queued for transfer.
            for (Violation v : ViolationBL.RemoveRepeatedViolations(errorViolations)) {
                int idViolation = ViolationBL.AddViolation(v);
                v.setLocalViolationId(idViolation);
                ViolationBL.AddViolationToTransfer(v);
            }

            // The final save covers every in-memory change to da not already written by the
            // helpers.
            DriverAcumBL.UpdateDriverAcum(da,"EventManagerOilfield 2");

        } catch (Exception ex) {
            // Anything stored before the failure stays stored; da is returned as far as it had
            // been built.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOilfield.UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return da;
    }

    /**
     * Moves the cycle start only forward, recomputing OnCycleAcum from it up to the last stored
     * event when it moves. It writes the accumulators on every call, even when nothing changed.
     * Exceptions are ignored and da is returned as passed.
     */
    private static DriverAcum adjustCycle(DriverAcum da, Driver driver){
        try {
            if(da != null && driver != null) {
                // The candidate cycle start is derived from the accumulators and the ruleset.
                long newCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(da, driver.getRuleSet());
                if (newCycleTimestamp > da.getCycleStartTimestamp()) {
                    // OnCycleAcum is recomputed from stored events before the new start is
                    // recorded. Because the end timestamp is now rather than 0, an on-duty status
                    // still running is not extended to now.
                    da.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), newCycleTimestamp, System.currentTimeMillis() / 1000));
                    da.setCycleStartTimestamp(newCycleTimestamp);
                }

                DriverAcumBL.UpdateDriverAcum(da, "EventManagerOilfield 7");
            }
        } catch (Exception e){
        }
        return da;
    }

    /**
     * Public variant of adjustCycle that saves only when the cycle start moves. It passes 0 as the
     * end, so a status still running is counted up to the current time.
     */
    public static void checkAdjustCycle(DriverAcum da, Driver driver){
        try {
            if(da != null && driver != null) {
                long newCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(da, driver.getRuleSet());
                if (newCycleTimestamp > da.getCycleStartTimestamp()) {
                    double onDutyCycleNew = getOnDutyCycle(driver.getHosDriverId(), newCycleTimestamp, 0);
                    da.setOnCycleAcum(onDutyCycleNew);
                    da.setCycleStartTimestamp(newCycleTimestamp);
                    DriverAcumBL.UpdateDriverAcum(da, "EventManagerOilfield 6");
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * Loads the events from the shift start to the previous event and walks back from the
     * second-to-last, because the last has no following event in the list. For each SB or OFF
     * event it measures the time to the next event and returns that next event when the period is
     * at least 2 hours and, with lastDuration, totals at least 10. An earlier 3.0-hour sleeper
     * period with a 7.0-hour current off period qualifies. It returns null when nothing qualifies
     * or on any exception.
     */
    private static Event checkEventForSplit(Event cee, Event lastE, DriverAcum da, double lastDuration) {
        try {
            List<Event> events = EventBL.GetEventsByTimestamps(cee.getHosDriverId(),
                    da.getShiftStartTimestamp(), lastE.getTimestamp());
            for (int i = events.size() - 2; i >= 0; i--) {
                Event e = events.get(i);
                if (EventBL.GetNewDutyStatus(e).equals("SB") || EventBL.GetNewDutyStatus(e).equals("OFF")) {
                    Event af = events.get(i + 1);
                    double offDuration = (af.getTimestamp() - e.getTimestamp()) / 3600.0;
                    if (offDuration >= 2 && offDuration + lastDuration >= 10) {
                        return af;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Sums the hours spent in ON, D or YM statuses from startTimestamp to endTimestamp, skipping
     * automatic driving marked as error and clipping the first status at the start. An end of 0
     * means open-ended. A start of 0 or less, or a start not before a nonzero end, returns 0; an
     * exception returns the total reached so far.
     */
    public static double getOnDutyCycle(int hosDriverId, long startTimestamp, long endTimestamp) {
        double total = 0;

        if (startTimestamp <= 0 || (endTimestamp != 0 && startTimestamp >= endTimestamp))
            return total;

        try {
            List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, endTimestamp);

            Event prevE = null;
            Event lastE = null;
            long sec = -1;
            total = 0;

            // Each event closes the status of the event before it, so the time between the two
            // counts when the earlier status was on duty.
            for (Event e : events) {
                prevE = lastE;
                lastE = e;
                if (e.getTimestamp() > startTimestamp) {
                    // For the first event in the range, the status before it is loaded, and with
                    // none it is treated as OFF.
                    if (prevE == null) prevE = EventBL.GetBefore(hosDriverId, e.getTimestamp());
                    if (prevE == null) {
                        prevE = new Event();
                        prevE.setNewDriverStatus("OFF");
                    }

                    String newDS = EventBL.GetNewDutyStatus(prevE);

                    if (("ON".equals(newDS) || "D".equals(newDS) || "YM".equals(newDS)) && !EventBL.isAutomaticDrivingEventMarkedAsError(prevE)) {
                        // A status that began before the start is clipped: with the start at 1000,
                        // an ON status at 400 and the next event at 4600, 3600 seconds count,
                        // giving 1.0 hour.
                        if (prevE.getTimestamp() >= startTimestamp) {
                            sec = e.getTimestamp() - prevE.getTimestamp();
                        } else if (prevE.getTimestamp() < startTimestamp) {
                            sec = e.getTimestamp() - startTimestamp;
                        } else {
                            continue;
                        }
                        total += sec / 3600.0;
                    }
                }
            }

            // Without an end timestamp, an ongoing on duty status counts until now
            if (endTimestamp == 0 && lastE != null) {
                String newDS = EventBL.GetNewDutyStatus(lastE);
                if (("ON".equals(newDS) || "D".equals(newDS) || "YM".equals(newDS)) && !EventBL.isAutomaticDrivingEventMarkedAsError(lastE)) {
                    // An on-duty status still running at the end of the list counts up to the
                    // current time.
                    long timestamp = System.currentTimeMillis() / 1000;
                    if (lastE.getTimestamp() >= startTimestamp) {
                        sec = timestamp - lastE.getTimestamp();
                    } else if (lastE.getTimestamp() < startTimestamp) {
                        sec = timestamp - startTimestamp;
                    } else {
                        return total;
                    }
                    total += sec / 3600.0;
                }
            }
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * Moves the last break timestamp to the new event when the previous status was not driving,
     * meaning its event type and code do not both match DUTY_STATUS_D, and the new event is not
     * already the break anchor. Three cases qualify, tried in order.
     */
    private static void setLast30BreakTimestamp(Event ee, Event eePrevious, DriverAcum da) {
        if (ee.getTimestamp() != da.getLastBreakTimestamp() && (eePrevious.getEventType() != EventTypeInfo.DUTY_STATUS_D.getEventType() || eePrevious.getEventCode() != EventTypeInfo.DUTY_STATUS_D.getEventCode())) {
            // The previous event was itself the break anchor, so the anchor follows it forward
            // without clearing the break violation flag.
            if (eePrevious.getTimestamp() == da.getLastBreakTimestamp()){
                da.setLastBreakTimestamp(ee.getTimestamp());
            } else if (ee.getDurationTime() >= 0.5 || ee.getOffAcumUSA() >= 0.5){
                da.setLastBreakTimestamp(ee.getTimestamp());
                da.setVioBreak(0);
            } else {
                // Otherwise the header returned by getNextToFirstPreviousDriving between the shift
                // start and the new event counts as a break when it lies at least half an hour
                // before the new event.
                Header firstBrk = EventBL.getNextToFirstPreviousDriving(ee.getHosDriverId(), da.getShiftStartTimestamp(), ee.getTimestamp());
                if (firstBrk != null && (ee.getTimestamp() - firstBrk.getTimestamp()) / 3600.0 >= 0.5) {
                    da.setLastBreakTimestamp(ee.getTimestamp());
                    da.setVioBreak(0);
                }
            }
        }
    }
}
