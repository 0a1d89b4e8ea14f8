/*
 * Rebuilds a driver's hours-of-service totals by replaying stored duty-status events in time
 * order. Each interval between two events is classed by the status of the earlier event. It is
 * added to running on-duty, driving, off-duty and cycle totals kept on the events and on a
 * simulated DriverAcum, with shift and cycle resets, split-off adjustments, last-break tracking
 * and limit violations applied along the way. Both public entry points feed each event, its
 * predecessor and the event two back into updateValuesForNewDutyStatusChange. The full replay
 * starts at the first shift after the cycle reset and then saves changed events, the accumulator,
 * a dashboard and violations through transfers. The shift replay copies only break and violation
 * flags back to the caller's accumulator. The static adverse-conditions flag carries over between
 * events and between calls, and only the full replay clears it at the start.
 */
package bussinessLogic.rulesets.alaska;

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
import java.util.Calendar;
import java.util.Date;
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
import utils.Utils;

/**
 * All members are static; the only state kept across calls is isAdverseConditionsStarted, so
 * replays for different drivers see the same flag unless a reset or the full replay clears it.
 */
public class EventManagerDynamicAlaskaBL {

    private static final String TAG = "EventManagerDynamicAlaskaBL";
    /**
     * Set by updateAdverseConditions once a D event with adverse conditions enabled by its ruleset
     * is replayed, and cleared by resetAdverseConditions on every shift or cycle reset. While set,
     * the shift limit lookups get true for adverse conditions, and
     * CheckViolationsForOldStatusDriving skips both shift checks.
     */
    private static boolean isAdverseConditionsStarted = false;

    /**
     * Runs when the replayed event starts a D status, so the totals are those reached just before
     * driving resumes. A shift or cycle violation is stamped at the event's own timestamp, both as
     * start and as violation time. The vio flags on the accumulator make each limit fire at most
     * once until UpdateDriverAcum clears them on a reset. A null accumulator returns without a
     * check, and any exception is logged and swallowed, so no violation is added.
     */
    private static void CheckViolationsForNewStatusDriving(Event event, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> eventsViolations) {
        try {
            if (driverAcum == null)
                return;

            int hosRuleSetType = 0;

            int maxOnDutyCycleHours = 0;
            // Ruleset type 0 is passed to every limit lookup in this class, with the adverse flag
            // and short-haul setting as the only other inputs.
            maxOnDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), hosRuleSetType);

            int maxOnDutyShiftHours = 0;
            maxOnDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(),
                    hosRuleSetType, isAdverseConditionsStarted, event.getIsShortHaulEnabled());

            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            // A check only runs when the ruleset yields a positive violation code and a positive
            // limit; otherwise this limit is skipped entirely.
            if (onDutyShiftViolationCode > 0 && maxOnDutyShiftHours > 0) {
                // Uses >=, unlike the strict > in CheckViolationsForOldStatusDriving: with a
                // 14-hour limit, an on-shift total of exactly 14.0 fires here as driving starts.
                if (driverAcum.getOnShiftAcum() >= maxOnDutyShiftHours) {
                    // Only trigger when no shift violation has been recorded yet
                    if (driverAcum.getVioOnShift() == 0) {
                        Violation violation = new Violation(event.getHosDriverId(), event.getTimestamp(),
                                event.getTimestamp(), onDutyShiftViolationCode, String.valueOf(maxOnDutyShiftHours)
                                + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG, "In CheckViolationsForNewStatusDriving 1 Triggered violation: " + maxOnDutyShiftHours +
                                "-Hours Shift OnDuty Limit " + new Gson().toJson(violation));
                        // Marks the shift violation as recorded, so later D events in the same
                        // shift don't add a duplicate.
                        driverAcum.setVioOnShift(1);
                        eventsViolations.add(violation);
                    }
                }
            }

            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (onDutyCycleViolationCode > 0 && maxOnDutyCycleHours > 0) {
                // To be a new violation, there must have been no previous violation
                if (driverAcum.getVioOnCycle() == 0) {
                    double newOnDutyCycleHours = driverAcum.getOnCycleAcum();
                    if (newOnDutyCycleHours >= maxOnDutyCycleHours) {
                        Violation violation = new Violation(event.getHosDriverId(), event.getTimestamp(),
                                event.getTimestamp(), onDutyCycleViolationCode, String.valueOf(maxOnDutyCycleHours)
                                + "-Hours Cycle Limit");
                        ApolloLogger.getInstance().d(TAG, "In CheckViolationsForNewStatusDriving 2 Triggered violation: " + maxOnDutyCycleHours +
                                "-Hours Cycle Limit " + new Gson().toJson(violation));
                        driverAcum.setVioOnCycle(1);
                        eventsViolations.add(violation);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForNewStatusDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Runs after a D interval has already been added to the accumulators, and estimates the moment
     * inside that interval at which a limit was crossed. For driving and cycle limits it backs the
     * excess hours off the event timestamp: with an 11-hour limit, a total of 11.5 and an event at
     * 100000, the violation time is 100000 - 0.5*3600 = 98200. The violation start is always the
     * previous event's timestamp. The events parameter is not read here.
     */
    private static void CheckViolationsForOldStatusDriving(Event event, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Event> events, List<Violation> eventsViolations) {
        try {
            double newAcumHours = 0;
            double limitAcumHours = 0;

            // Both shift checks run only while adverse conditions have not started; the cycle
            // check below runs either way.
            if (!isAdverseConditionsStarted) {
                int hosRuleSetType = 0;

                int maxDrivingShiftHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(),
                        hosRuleSetType, isAdverseConditionsStarted);
                int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                if (drivingShiftViolationCode > 0 && maxDrivingShiftHours > 0) {
                    if (driverAcum.getVioDrvShift() == 0) {
                        // A strict >, so reaching the limit exactly at the end of the interval
                        // records nothing here.
                        if (driverAcum.getDrvShiftAcum() > maxDrivingShiftHours) {
                            // Despite its name, newAcumHours holds an epoch-seconds timestamp,
                            // which is cast to long for the violation time.
                            newAcumHours = event.getTimestamp() - (driverAcum.getDrvShiftAcum() - maxDrivingShiftHours) * 3600;
                            Violation violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(),
                                    (long) newAcumHours, drivingShiftViolationCode, String.valueOf(maxDrivingShiftHours) + "-Hours Shift Driving Limit");
                            ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 1 Triggered violation: " + maxDrivingShiftHours +
                                    "-Hours Shift Driving Limit " + new Gson().toJson(violation));
                            driverAcum.setVioDrvShift(1);
                            eventsViolations.add(violation);
                        }
                    }
                }

                int maxOnDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(),
                        hosRuleSetType, isAdverseConditionsStarted, event.getIsShortHaulEnabled());
                int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (onDutyShiftViolationCode > 0 && maxOnDutyShiftHours > 0) {
                    if (driverAcum.getVioOnShift() == 0) {
                        if (driverAcum.getOnShiftAcum() > maxOnDutyShiftHours) {
                            // The allowed window in seconds from shift start; when sb8H is set,
                            // the recorded sleeper split duration extends it, for example a
                            // 14-hour limit plus an 8-hour split gives 22*3600 = 79200 seconds.
                            limitAcumHours = maxOnDutyShiftHours * 3600.0;
                            if (driverAcum.getSb8H() == 1) {
                                limitAcumHours += driverAcum.getSbSplitDuration() * 3600;
                            }
                            // Fires only when the end of the window falls strictly between the
                            // previous event and this one; if the total exceeds the limit but the
                            // window ended outside this interval, no violation is added and the
                            // flag stays 0.
                            if (driverAcum.getShiftStartTimestamp() + limitAcumHours > previousEvent.getTimestamp() && driverAcum.getShiftStartTimestamp() + limitAcumHours < event.getTimestamp()) {
                                // Seconds past the window's end, so the violation time below is
                                // shiftStart + limit. Example: shift start 0, limit 50400,
                                // previous event 45000, event 54000 gives an excess of 3600 and a
                                // violation time of 50400.
                                newAcumHours = (event.getTimestamp() - driverAcum.getShiftStartTimestamp() - limitAcumHours);
                                Violation violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(),
                                        (long) (event.getTimestamp() - newAcumHours), onDutyShiftViolationCode, String.valueOf(maxOnDutyShiftHours) + "-Hours Shift OnDuty Limit");
                                ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 2 Triggered violation: " + maxOnDutyShiftHours +
                                        "-Hours Shift OnDuty Limit " + new Gson().toJson(violation));
                                driverAcum.setVioOnShift(1);
                                eventsViolations.add(violation);
                            }
                        }
                    }
                }
            }

            int maxOnDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);

            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (onDutyCycleViolationCode > 0 && maxOnDutyCycleHours > 0) {
                if (driverAcum.getVioOnCycle() == 0) {
                    if (driverAcum.getOnCycleAcum() > maxOnDutyCycleHours) {
                        // Same back-off as for driving: a 70-hour cycle limit with a total of 71
                        // and an event at 300000 puts the violation at 300000 - 3600 = 296400.
                        newAcumHours = event.getTimestamp() - (driverAcum.getOnCycleAcum() - maxOnDutyCycleHours) * 3600;
                        Violation violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(),
                                (long) newAcumHours, onDutyCycleViolationCode, String.valueOf(maxOnDutyCycleHours)
                                + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 3 Triggered violation: " + maxOnDutyCycleHours +
                                "-Hours On-Duty Limit " + new Gson().toJson(violation));
                        driverAcum.setVioOnCycle(1);
                        eventsViolations.add(violation);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Zeroes the shift and cycle on-duty totals, moves the cycle start to EventManagerUtil's cycle
     * start for this event, and puts the shift start, split and break timestamps at the event.
     * Every violation flag and split marker is cleared as part of that. The caller then marks the
     * event itself with reset type 2.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event event, Event previousEvent) {
        try {
            long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp());
            UpdateDriverAcum(driverAcum, 0, 0, event.getTimestamp(), cycleStartTimestamp,
                    event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
            // UpdateEventAcum also writes its OffAcum argument into offDuty, so passing
            // getOffDuty() sets the previous event's offAcum to its offDuty while the other totals
            // stay as they were.
            if (previousEvent.getResetType() != 0) { // Clear the previous event's reset, the cycle reset takes over
                UpdateEventAcum(previousEvent, previousEvent.getOnAcum(), previousEvent.getdAcum(),
                        0, previousEvent.getOffDuty(), previousEvent.getOnDuty(), previousEvent.getOnDuty24H());
            }
            resetAdverseConditions(driver);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Scans from the end of the list, so with duplicate timestamps the latest matching entry is
     * returned. It returns null when nothing matches or when the scan throws.
     */
    private static Event GetEvent(long TimestampEvent, List<Event> events) {
        try {
            Event currentEvent;
            for (int i = events.size() - 1; i >= 0; i--) {
                currentEvent = events.get(i);
                if (currentEvent.getTimestamp() == TimestampEvent)
                    return currentEvent;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return null;
    }

    /**
     * Returns the hours of a status interval that lie after a daily boundary, where the boundary
     * is the time of day of TimestampBeginningDay. That time is read in the device's default time
     * zone and laid onto both the start date and the end date. If either boundary falls strictly
     * inside the interval, hours are measured from it to the interval's end; otherwise the result
     * is 0. Example: boundary time 00:00 and a status from 22:00 to 02:00 the next day gives 2.0.
     * Callers in this class always pass 0 for OnDuty24HPrevious.
     */
    private static double GetOnDuty24HBetweenStatus(long TimestampStartStatus, long TimestampEndStatus,
                                                    long TimestampBeginningDay, double OnDuty24HPrevious) {
        try {
            // Timestamps are epoch seconds, and Date needs milliseconds.
            Date dateStartTime = new Date(TimestampStartStatus * 1000L);
            Date dateEndTime = new Date(TimestampEndStatus * 1000L);
            Date dateDayTime = new Date(TimestampBeginningDay * 1000L);

            Date dateBeginningDay = null;
            Calendar calendarDayTime = Calendar.getInstance();
            calendarDayTime.setTime(dateDayTime);
            int hour = calendarDayTime.get(Calendar.HOUR_OF_DAY);
            int minute = calendarDayTime.get(Calendar.MINUTE);
            int second = calendarDayTime.get(Calendar.SECOND);

            Calendar calendarStartTime = Calendar.getInstance();
            calendarStartTime.setTime(dateStartTime);
            calendarStartTime.set(Calendar.HOUR_OF_DAY, hour);
            calendarStartTime.set(Calendar.MINUTE, minute);
            calendarStartTime.set(Calendar.SECOND, second);
            Date start = calendarStartTime.getTime();

            Calendar calendarEndTime = Calendar.getInstance();
            calendarEndTime.setTime(dateEndTime);
            calendarEndTime.set(Calendar.HOUR_OF_DAY, hour);
            calendarEndTime.set(Calendar.MINUTE, minute);
            calendarEndTime.set(Calendar.SECOND, second);
            Date end = calendarEndTime.getTime();

            // Identify the day of reset
            if (dateStartTime.before(start) && dateEndTime.after(start)) // Case: start < reset on start day < finish
                dateBeginningDay = start;
            else if (dateStartTime.before(end) && dateEndTime.after(end)) // Case: start < reset on end day < finish
                dateBeginningDay = end;

            if (dateBeginningDay != null) {
                double hours = 0;
                // The boundary Date is in milliseconds, so it is divided by 1000 before it is
                // subtracted from the end timestamp in seconds.
                if (OnDuty24HPrevious == 0)
                    hours = (TimestampEndStatus - dateBeginningDay.getTime() / 1000) / 3600.0;
                else {
                    if (OnDuty24HPrevious > 0) {
                        // A positive previous amount is compared in milliseconds: if the boundary
                        // is earlier than start + previous hours, hours are counted from that
                        // later point instead of from the boundary.
                        if (dateBeginningDay.getTime() < dateStartTime.getTime() + (OnDuty24HPrevious * 60 * 60 * 1000)) {
                            OnDuty24HPrevious *= 3600.0; // to seconds
                            hours = (TimestampEndStatus - (TimestampStartStatus + OnDuty24HPrevious)) / 3600.0;
                        } else {
                            hours = (TimestampEndStatus - dateBeginningDay.getTime() / 1000) / 3600.0;
                        }
                    } else
                        if (dateBeginningDay.getTime() < dateEndTime.getTime() + (OnDuty24HPrevious * 60 * 60 * 1000))
                        hours = (TimestampEndStatus + OnDuty24HPrevious * 3600.0 - dateBeginningDay.getTime() / 1000) / 3600.0;
                }
                return hours;
            } else
                return 0;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetOnDuty24HBetweenStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return 0;
        }
    }

    /**
     * Starts a new shift once the off run on the event reaches the ruleset's shift-reset hours. A
     * shift-reset mark on the previous event is removed, so only the newest event of a continuing
     * off run carries reset type 1. The cycle total and cycle start are kept, while the shift
     * totals, flags and split state are cleared by UpdateDriverAcum. Adverse conditions end as
     * well.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event event, Event previousEvent, Driver driver) {
        try {
            double shiftResetHours = 0;
            shiftResetHours = EventManagerUtil.getShiftResetHours(driver.getRuleSet());
            if (event.getOffAcumUSA() >= shiftResetHours) {
                if (previousEvent.getResetType() == 1) {
                    previousEvent.setResetType(0);
                }

                long timestamp = event.getTimestamp();
                double onDuty = 0;
                // When the event carries both off and on hours, the new shift is backdated by the
                // on hours, which become its opening on-duty total; for example an event at 36000
                // with 0.5 on hours starts the shift at 34200 with onShiftAcum 0.5.
                if (event.getOffDuty() > 0 && event.getOnDuty() > 0) {
                    timestamp -= (event.getOnDuty() * 3600);
                    onDuty = event.getOnDuty();
                }
                UpdateDriverAcum(driverAcum, onDuty, driverAcum.getOnCycleAcum(), timestamp, driverAcum.getCycleStartTimestamp(),
                        timestamp, timestamp, timestamp);
                event.setResetType(1);
                resetAdverseConditions(driver);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DailyClean: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Shared by shift and cycle resets. Driving hours are always zeroed, while the on-shift and
     * cycle totals come from the caller. Every violation flag, the sb8H marker, the split duration
     * and the off-split marker are cleared, and the split and break timestamps are set from the
     * arguments.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double OnShiftAcum, double OnCycleAcum,
                                         long ShiftStartTimestamp, long CycleStartTimestamp, long SbSplitTimestamp,
                                         long OffSplitTimestamp, long LastBreakTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(OnShiftAcum);
            driverAcum.setOnCycleAcum(OnCycleAcum);
            driverAcum.setShiftStartTimestamp(ShiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(CycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(SbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(OffSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(LastBreakTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * OffAcum is written to both offAcum and offDuty. offAcumUSA, rightOffDuty, driving and the
     * 24-hour off/driving fields are left untouched, so values set earlier in the same step
     * survive.
     */
    private static void UpdateEventAcum(Event event, double OnAcum, double dAcum, int ResetType,
                                        double OffAcum, double OnDuty, double OnDuty24H) {
        try {
            event.setOnAcum(OnAcum);
            event.setdAcum(dAcum);
            event.setResetType(ResetType);
            event.setOffAcum(OffAcum);
            event.setOffDuty(OffAcum);
            event.setOnDuty(OnDuty);
            event.setOnDuty24H(OnDuty24H);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Replays only the current shift, from the caller's shift start up to timestamp. It seeds the
     * simulation with the caller's cycle total, cycle start, cycle violation flag and last break,
     * plus the deferral fields from the stored accumulator. Nothing is written to storage here:
     * new violations are appended to the caller's list, and afterwards only the break and
     * shift/driving violation fields are copied back to realAcum.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum realAcum, List<Violation> eventsViolations, long timestamp) {
        try {
            List<Event> events;
            Event eventActual, eventPrevious;
            DriverAcum lastDriverAcum, simulatedAcum;
            Event simulatedEvent;
            int deferralDay = 0;
            int offDutyTimeDeferred = 0;
            long deferralTimestamp = 0;

            // Get the events of the current shift again
            long initialShiftStartTimestamp = realAcum.getShiftStartTimestamp();
            // Fetched from the shift start to the cutoff, then filtered by
            // RemoveDrivingAutomaticsDisableEvents before any replay step sees the list.
            events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), realAcum.getShiftStartTimestamp(), timestamp);
            EventBL.RemoveDrivingAutomaticsDisableEvents(events);

            // Without a stored accumulator the deferral values stay 0 in the simulation.
            lastDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (lastDriverAcum != null) {
                deferralDay = lastDriverAcum.getDeferralDay();
                deferralTimestamp = lastDriverAcum.getDeferralTimestamp();
                offDutyTimeDeferred = lastDriverAcum.getOffDutyTimeDeferred();
            }

            // Create a new DriverAcum object with the initial value to perform the calculations in a simulated way
            simulatedAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, realAcum.getOnCycleAcum(),
                    initialShiftStartTimestamp, realAcum.getCycleStartTimestamp(), 0, 0, realAcum.getVioOnCycle(),
                    0, 0, initialShiftStartTimestamp,
                    0, initialShiftStartTimestamp, 0, realAcum.getLastBreakTimestamp(),
                    deferralDay, deferralTimestamp, 0, 0, 0, 0, 0, 0, 0,
                    initialShiftStartTimestamp, initialShiftStartTimestamp, 0, 0, 0,
                    0, 0, 0, 0, offDutyTimeDeferred, 0 , 0);

            // Holds the processed clones in order. Whenever it is non-empty its last element is
            // the eventPrevious passed to the step, so changes the step makes to the predecessor
            // (such as the SB branch moving on-duty hours of a PS interval) remain in the list.
            List<Event> events_reorder = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                eventActual = (Event) events.get(i).clone();
                // The replay stops at the first event later than the cutoff, and nothing after it
                // is processed.
                if (eventActual.getTimestamp() > timestamp) {
                    break;
                } else {
                    if (i != 0 && events_reorder.size() > 0)
                        eventPrevious = events_reorder.get(events_reorder.size() - 1);
                    else
                        eventPrevious = null;

                    // The event two back is what the PS and SB branches inspect to pair a long SB
                    // interval with a PS interval in either order.
                    if (i > 1 && events_reorder.size() > 1)
                        simulatedEvent = events_reorder.get(events_reorder.size() - 2);
                    else
                        simulatedEvent = null;


                    // With no predecessor, the stored event before it is used, or a synthetic OFF
                    // event at timestamp 0 when there is none.
                    if (eventPrevious == null) {
                        eventPrevious = EventBL.GetBefore(driver.getHosDriverId(), eventActual.getTimestamp());
                        if (eventPrevious == null) {
                            // With timestamp 0 the first interval is measured from the epoch, so
                            // the OFF branch sees an off period as long as the event's whole
                            // timestamp.
                            eventPrevious = new Event();
                            eventPrevious.setNewDriverStatus("OFF");
                            eventPrevious.setHosHeaderId(0);
                            eventPrevious.setTimestamp(0);
                        }
                    }
                    if (simulatedEvent == null) {
                        simulatedEvent = new Event();
                        simulatedEvent.setNewDriverStatus("OFF");
                    }

                    // Mutates eventActual, eventPrevious and simulatedAcum in place and may append
                    // to eventsViolations.
                    updateValuesForNewDutyStatusChange(eventActual, eventPrevious, simulatedEvent, driver, simulatedAcum, events_reorder, eventsViolations);

                    if (events_reorder.size() > 0)
                        events_reorder.set(events_reorder.size() - 1, eventPrevious);
                    events_reorder.add(eventActual);
                }
            }

            /*
            Update only the consecutive hours for Break (only case)
            */
            realAcum.setVioBreak(simulatedAcum.getVioBreak());
            // Shift totals, cycle totals and timestamps on realAcum are left as they were; only
            // these flag and break fields take the replayed values.
            realAcum.setLastBreakTimestamp(simulatedAcum.getLastBreakTimestamp());

            // Add violations on shift and driving if any
            realAcum.setVioOnShift(simulatedAcum.getVioOnShift());
            realAcum.setVioDrvShift(simulatedAcum.getVioDrvShift());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Runs a throwaway replay over the given events to find where the first shift at or after a
     * cycle reset begins. It tracks the run of consecutive reset-marked events (type 1 or 2) at or
     * after resetTimestamp, and returns the timestamp of the last event in that run once a
     * non-reset event follows it. If no such run exists, or if the run reaches the end of the
     * list, resetTimestamp is returned. The list's own event objects are updated in place, and the
     * shared adverse-conditions flag can change.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long resetTimestamp) {

        if (events != null) {
            Event previousEvent;
            Event simulatedEvent;
            DriverAcum simulatedAcum;
            // Violations found in this pass are collected only to satisfy the step's signature and
            // are then dropped.
            List<Violation> eventsViolation = new ArrayList<Violation>();
            // Stays empty, so the split lookups in the step see no earlier events during this
            // pass.
            List<Event> event_reorder = new ArrayList<Event>();
            long firstShiftTimestamp = 0;

            // Create a new DriverAcum object with the initial value to perform the calculations in a simulated way
            simulatedAcum = new DriverAcum();
            // Unlike the public replays, the first event's predecessor is always a synthetic OFF
            // at timestamp 0, never the stored event before it.
            for (int i = 0; i < events.size(); i++) {
                if (i > 0)
                    previousEvent = events.get(i - 1);
                else
                    previousEvent = null;

                if (i > 1)
                    simulatedEvent = events.get(i - 2);
                else
                    simulatedEvent = null;

                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                    previousEvent.setHosHeaderId(0);
                    previousEvent.setTimestamp(0);
                }
                if (simulatedEvent == null) {
                    simulatedEvent = new Event();
                    simulatedEvent.setNewDriverStatus("OFF");
                }

                updateValuesForNewDutyStatusChange(events.get(i), previousEvent, simulatedEvent, driver, simulatedAcum, event_reorder, eventsViolation);

                // Both shift (1) and cycle (2) reset types count, so a run of off-duty events that
                // keeps re-marking the reset moves firstShiftTimestamp forward to the latest of
                // them.
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= resetTimestamp) {
                    firstShiftTimestamp = events.get(i).getTimestamp();
                } else {
                    if (firstShiftTimestamp != 0)
                        return firstShiftTimestamp;
                }
            }
        }

        return resetTimestamp;
    }

    /**
     * Sums the ON, D and YM hours between the cycle start and the given shift start by walking
     * stored events, where each event closes the interval opened by the one before it. Example:
     * with a cycle start of 1000 and a first event at 4600 whose stored predecessor is ON at 0,
     * the predecessor lies before the limit, so (4600 - 1000)/3600 = 1.0 hour is added. It returns
     * 0 unless 0 < cycleStartTimestamp < shiftStartTimestamp, and any exception ends the loop
     * silently, returning the hours summed so far.
     */
    public static double getOnDutyCycle(int hosDriverId, long cycleStartTimestamp, long shiftStartTimestamp) {
        List<Event> events;
        double hours = 0;

        if (cycleStartTimestamp > 0 && cycleStartTimestamp < shiftStartTimestamp)
            try {

                events = EventBL.GetEventsByTimestamps(hosDriverId, cycleStartTimestamp, shiftStartTimestamp);
                if (events != null) {
                    Event newEvent = null;
                    Event lastEvent = null;
                    String newDriverStatus = "";
                    long cycleLimit = cycleStartTimestamp;
                    for (Event event : events) {
                        newEvent = event;

                        // Events at or before the cycle start add nothing, but each still becomes
                        // the predecessor of the next event.
                        if (newEvent.getTimestamp() > cycleLimit) {
                            if (null == lastEvent)
                                lastEvent = EventBL.GetBefore(hosDriverId, newEvent.getTimestamp());

                            if (null == lastEvent) {
                                lastEvent = new Event();
                                lastEvent.setNewDriverStatus("OFF");
                            }

                            newDriverStatus = EventBL.GetNewDutyStatus(lastEvent);

                            if ("ON".equals(newDriverStatus) || "D".equals(newDriverStatus) || "YM".equals(newDriverStatus)) {
                                // Automatic driving events that EventBL marks as errors add no
                                // hours, even when their status is D.
                                if (!EventBL.isAutomaticDrivingEventMarkedAsError(lastEvent)) {
                                    if (lastEvent.getTimestamp() >= cycleLimit)
                                        hours += (newEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600.0;
                                    else if (lastEvent.getTimestamp() < cycleLimit)
                                        hours += (newEvent.getTimestamp() - cycleLimit) / 3600.0;
                                }
                            }
                        }
                        lastEvent = newEvent;
                    }
                }
            } catch (Exception e) {
            }
        return hours;
    }

    /**
     * Clears both the static flag and the driver's stored setting; the driver is saved by the full
     * replay through DriverBL.UpdateDriver.
     */
    private static void resetAdverseConditions(Driver driver) {
        isAdverseConditionsStarted = false;
        driver.setAdverseConditions(0);
    }

    /**
     * Called after a split has moved the simulated shift start. From the in-memory list it drops
     * break, shift-driving and shift on-duty violations stamped at or after the new shift start.
     * Stored violations of those codes that ViolationBL.GetViolationsByTimestamp returns for that
     * start are deleted locally, and each is queued as a delete transfer. Any exception is
     * swallowed silently, with no log entry.
     */
    private static void resetViolations(Event event, DriverAcum driverAcum, List<Violation> eventsViolations, Driver driver, long timestamp) {
        try {
            List<Integer> violationsTypes = new ArrayList<>();
            violationsTypes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            violationsTypes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            violationsTypes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
            List<Violation> deleteViolations = new ArrayList<>();
            if (eventsViolations != null && eventsViolations.size() != 0) {
                for (int i = 0; i < eventsViolations.size(); i++) {
                    Violation vio = eventsViolations.get(i);
                    if (violationsTypes.contains(vio.getViolationCode())) {
                        // Cycle violations are never removed here, because their code is not in
                        // the list.
                        if (vio.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                            deleteViolations.add(eventsViolations.get(i));
                        }
                    }
                }
                eventsViolations.removeAll(deleteViolations);
            }
            List<Violation> violationsV2 = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (violationsV2 != null && violationsV2.size() > 0) {
                for (int i = 0; i < violationsV2.size(); i++) {
                    Violation vio = violationsV2.get(i);
                    if (violationsTypes.contains(vio.getViolationCode())) {
                        Gson gson = new Gson();
                        String dataResp;
                        // A violation without a server id is sent whole; one with an id is sent as
                        // just that id in a ViolationResponse.
                        if (vio.getHosViolationId() == 0) {
                            dataResp = gson.toJson(vio);
                        } else {
                            ViolationResponse resp = new ViolationResponse();
                            resp.setHosViolationId(vio.getHosViolationId());
                            dataResp = gson.toJson(resp);
                        }
                        Transfer transfer = new Transfer();
                        transfer.setData(dataResp);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                        // The local row is deleted right after its transfer is queued, so the
                        // transfer is the only remaining record of it.
                        ViolationBL.DeleteViolationsByLocalId(vio.getLocalViolationId());
                    }
                }
            }
            if (deleteViolations.size() > 0) {
                // The on-duty limit is looked up again with the adverse setting derived from the
                // event's own ruleset and flags, not from the static flag.
                double maxOnDutyHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()), event.getIsShortHaulEnabled());
                // A recalculation through EventManagerUtil runs only when in-memory violations
                // were removed and the totals still exceed 8 driving hours or the on-duty limit.
                if (driverAcum.getDrvShiftAcum() > 8 || maxOnDutyHours < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, eventsViolations, timestamp);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the last-break timestamp of the simulated accumulator current after each step. A D
     * interval never counts as a break. When the previous event was itself the last break, a
     * contiguous non-D run moves the break forward to this event. Otherwise an interval, or an off
     * run, of at least half an hour starts a new break and clears the break violation flag.
     * Failing both, time is measured from the header returned by getNextToFirstPreviousDriving: a
     * header at 1000 and an event at 2800 give exactly 0.5 hours, which counts.
     */
    private static void setLast30BreakTimestamp(Event eventActual, Event eventPrevious, DriverAcum simulatedAcum, List<Event> eventList) {
        // An event already stamped as the last break is left alone, so the flag is not cleared
        // twice for the same timestamp.
        if (eventActual.getTimestamp() != simulatedAcum.getLastBreakTimestamp()) {
            if (eventPrevious.getEventType() == EventTypeInfo.DUTY_STATUS_D.getEventType() && eventPrevious.getEventCode() == EventTypeInfo.DUTY_STATUS_D.getEventCode()) {

            } else {
                if (eventPrevious.getTimestamp() == simulatedAcum.getLastBreakTimestamp()) {
                    simulatedAcum.setLastBreakTimestamp(eventActual.getTimestamp());
                } else {
                    // Any non-D interval counts here, ON included, because only the predecessor's
                    // D type and code are excluded above.
                    if (eventActual.getDurationTime() >= 0.5 || eventActual.getOffAcumUSA() >= 0.5) {
                        simulatedAcum.setLastBreakTimestamp(eventActual.getTimestamp());
                        simulatedAcum.setVioBreak(0);
                    } else {
                        // Get the Event before the first off
                        // compare in between the date.
                        Header eventHeader = EventBL.getNextToFirstPreviousDriving(eventList, simulatedAcum.getShiftStartTimestamp(), eventActual.getTimestamp());
                        if (eventHeader != null) {
                            double totalDuration = (double) (eventActual.getTimestamp() - eventHeader.getTimestamp()) / 3600;
                            if (totalDuration >= 0.5) {
                                simulatedAcum.setLastBreakTimestamp(eventActual.getTimestamp());
                                simulatedAcum.setVioBreak(0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Once a D event whose ruleset enables adverse conditions is replayed, the flag is set and the
     * driver is marked. From then on every replayed event gets enableAdverseCondition applied to
     * its own setting until a reset clears the flag. Because the step calls this last, the event
     * that starts the condition is still checked against the normal limits.
     */
    private static void updateAdverseConditions(Event event, Driver driver) {
        if (!isAdverseConditionsStarted &&
                EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(event.getHosRuleSetId(), event.getAdverseConditions())) {
            String dutyStatus = EventBL.GetNewDutyStatus(event);
            if (dutyStatus.equals("D")) {
                isAdverseConditionsStarted = true;
                driver.setAdverseConditions(1);
            }
        }
        if (isAdverseConditionsStarted) {
            event.setAdverseConditions(
                    EventManagerUtil.enableAdverseCondition(event.getHosRuleSetId(),event.getAdverseConditions())
            );
        }
    }

    /**
     * Processes one event in the replay. It first clears every computed field on the event. It
     * then measures the interval since the predecessor in hours and applies it according to the
     * predecessor's status, which is the status in force during the interval. ON/YM/D intervals
     * add on-duty time, and D also adds driving time and checks limit crossings. OFF/PU/ON-WT/SB
     * intervals extend the off run and may trigger cycle resets, shift resets or split shifts. PS
     * is split between the two. After that the last break is updated, limits are checked if this
     * event starts D, and adverse conditions are updated. On an exception the event and
     * accumulator keep whatever was written before it.
     */
    private static void updateValuesForNewDutyStatusChange(Event eventActual, Event eventPrevious, Event eventSimulated,
                                                           Driver driver, DriverAcum simulatedAcum, List<Event> events,
                                                           List<Violation> eventsViolations) {

        try {
            String newDutyStatus = "";
            double durationTime = 0;
            Event newEvent;
            double value;
            double onDuty = 0;
            double offDuty = 0;
            double onAcum = 0;
            double dAcum = 0;
            double offAcum;
            double rightOffDuty = 0;
            double diffBetweenTimestamps;
            double offAcumUSA;


            // Clearing first means values loaded from storage never leak into the replayed result;
            // statuses not matched by the switch leave the event at all zeros.
            eventActual.setResetType(0);
            eventActual.setOnAcum(0);
            eventActual.setdAcum(0);
            eventActual.setOnDuty(0);
            eventActual.setOffAcum(0);
            eventActual.setOnDuty24H(0);
            eventActual.setOffDuty(0);
            eventActual.setOffDuty24H(0);
            eventActual.setDriving(0);
            eventActual.setDriving24H(0);
            eventActual.setOffAcumUSA(0);
            eventActual.setRightOffDuty(0);

            if (eventPrevious != null) {
                diffBetweenTimestamps = eventActual.getTimestamp() - eventPrevious.getTimestamp();
                // Hours as a fraction: a 5400-second interval gives 1.5.
                durationTime = diffBetweenTimestamps / 3600;
                eventActual.setDurationTime(durationTime); // Hours

                newDutyStatus = EventBL.GetNewDutyStatus(eventPrevious); // previous status of the current event

                switch (newDutyStatus) {
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                        // The off run chains across OFF, PU, ON-WT and SB intervals; ON, YM and D
                        // intervals leave it at the zero set above, breaking the chain. Example: 4
                        // hours in SB then 6 hours OFF gives 4 and then 10.
                        offAcumUSA = eventPrevious.getOffAcumUSA() + durationTime;
                        eventActual.setOffAcumUSA(offAcumUSA);
                        // A cycle reset takes precedence over a shift reset; the event is marked
                        // type 2, carries no on or driving totals and records the off interval.
                        if (offAcumUSA >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), simulatedAcum)) { // We reset the cycle.
                            CycleReset(driver, simulatedAcum, eventActual, eventPrevious);
                            UpdateEventAcum(eventActual, 0, 0, 2, durationTime, 0, 0);
                        } else {
                            offAcum = durationTime;
                            eventActual.setOffAcum(offAcum);
                            eventActual.setOffDuty(offAcum);

                            // May mark the event as reset type 1 and restart the shift at it; the
                            // on and driving totals below are carried only when it did not.
                            ShiftReset(simulatedAcum, eventActual, eventPrevious, driver);
                            if (eventActual.getResetType() != 1) {
                                onAcum = eventPrevious.getOnAcum();
                                dAcum = eventPrevious.getdAcum();
                                // Once the off run reaches 2 hours, the split search looks for an
                                // earlier rest that can become the shift start. The search window
                                // starts at the shift start, moved back by the off run of the
                                // event that began the shift, and ends where the current off run
                                // began. For example, an event at 50000 with a 2.5-hour run gives
                                // an end of 50000 - 9000 = 41000.
                                if (offAcumUSA >= 2) {
                                    simulatedAcum.setOffSplit(1);
                                    simulatedAcum.setOffSplitTimestamp(eventActual.getTimestamp());
                                    Event eventShiftReset = EventBL.findEventOfShitReset(simulatedAcum, events);
                                    long timestampStartCurrentShift;
                                    if (eventShiftReset != null)
                                        timestampStartCurrentShift = simulatedAcum.getShiftStartTimestamp() - (long) (eventShiftReset.getOffAcumUSA() * 3600);
                                    else
                                        timestampStartCurrentShift = simulatedAcum.getShiftStartTimestamp();
                                    long timestampEndShift = eventActual.getTimestamp() - (long) (offAcumUSA * 3600);
                                    Event sleeperResult = SplitManagerBL.checkSBEventForSplitDynamic(timestampStartCurrentShift,
                                            timestampEndShift, offAcumUSA, events);
                                    if (sleeperResult != null) {
                                        //Opción 1: es un sb (resetear a blanco) Y el driver no va dormir y luego seguir en la misma shift +2h
                                        if (eventPrevious.getOffAcumUSA() < 2) {
                                            // When the matching rest lies inside the shift, the
                                            // totals drop by that event's on total plus the
                                            // earlier off run; otherwise they drop by the earlier
                                            // off run alone, and driving is left as it was.
                                            if (sleeperResult.getTimestamp() > simulatedAcum.getShiftStartTimestamp()) {
                                                double shiftOnAcumReduction = sleeperResult.getOnAcum() + eventPrevious.getOffAcumUSA();
                                                onAcum -= shiftOnAcumReduction;
                                                dAcum -= sleeperResult.getdAcum();
                                                simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() - shiftOnAcumReduction);
                                                simulatedAcum.setDrvShiftAcum(simulatedAcum.getDrvShiftAcum() - sleeperResult.getdAcum());
                                            } else {
                                                double shiftOnAcumReduction = eventPrevious.getOffAcumUSA();
                                                onAcum -= shiftOnAcumReduction;
                                                simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() - shiftOnAcumReduction);
                                            }
                                            // The shift restarts at the matching rest event, and
                                            // any sleeper split recorded so far is discarded so it
                                            // no longer widens the on-duty window.
                                            simulatedAcum.setShiftStartTimestamp(sleeperResult.getTimestamp());
                                            simulatedAcum.setSb8H(0);
                                            simulatedAcum.setSbSplitTimestamp(0);
                                            simulatedAcum.setSbSplitDuration(0);
                                            resetViolations(eventActual, simulatedAcum, eventsViolations, driver, timestampEndShift);
                                        }
                                    }
                                }
                                // Records the carried, possibly reduced, totals and the off
                                // interval; the off run set above is kept because UpdateEventAcum
                                // doesn't touch it.
                                UpdateEventAcum(eventActual, onAcum, dAcum, 0, durationTime, 0, 0);
                            }
                        }
                        break;
                    case "PS":
                        // Up to 2 hours count as off duty if the driver previously was in the sleeper berth for at least 8hrs
                        if (EventBL.GetNewDutyStatus(eventSimulated).equals("SB") && eventPrevious.getDurationTime() >= 8){
                            // The allowance is 2 hours minus what the event two back already moved
                            // to off. With 0.5 used, a 2-hour PS interval gives 1.5 off and 0.5
                            // on, while a 1-hour interval stays fully off.
                            if (2 - eventSimulated.getRightOffDuty() > durationTime) {
                                offDuty = durationTime;
                            } else { // The excess is counted as onDuty
                                offDuty = 2 - eventSimulated.getRightOffDuty();
                            }
                            onAcum = durationTime - offDuty;
                            offAcum = offDuty;
                            // The off run continues through PS only when no part of it spilled
                            // into on-duty; any excess restarts the run at 0.
                            if (onAcum == 0) {
                                offAcumUSA = eventPrevious.getOffAcumUSA() + offDuty;
                            } else {
                                offAcumUSA = 0;
                            }
                            eventActual.setOnDuty(onAcum);
                            // The event's onAcum holds just the excess hours here, not the
                            // predecessor's running total plus the excess.
                            eventActual.setOnAcum(onAcum);
                            eventActual.setOffAcum(offAcum);
                            eventActual.setOffDuty(offDuty);

                            eventActual.setOffAcumUSA(offAcumUSA);
                            // Only the excess reaches the cycle and shift totals; driving is
                            // unchanged.
                            simulatedAcum.setOnCycleAcum(simulatedAcum.getOnCycleAcum() + onAcum);
                            simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() + onAcum);
                        } else {
                            // On-duty hours after the daily reset time within this status
                            onDuty = GetOnDuty24HBetweenStatus(eventPrevious.getTimestamp(), eventActual.getTimestamp(),
                                    simulatedAcum.getCycleStartTimestamp(), 0);
                            // Without the SB pairing the whole PS interval is on-duty, counted
                            // exactly like ON except that no exemption is subtracted.
                            onAcum = eventPrevious.getOnAcum() + durationTime;
                            UpdateEventAcum(eventActual, onAcum, eventPrevious.getdAcum(), 0, 0, durationTime, onDuty);
                            // Los acumulados que no fueron reseteados deben permanecer
                            simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() + durationTime);
                            simulatedAcum.setOnCycleAcum(simulatedAcum.getOnCycleAcum() + durationTime);
                        }
                        // In the unpaired case the off run is 0, so this reaches a reset only
                        // through the paired case.
                        if (eventActual.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), simulatedAcum)) { // We reset the cycle.
                            CycleReset(driver, simulatedAcum, eventActual, eventPrevious);
                            UpdateEventAcum(eventActual, 0, 0, 2, durationTime, 0,0);
                        } else {
                            ShiftReset(simulatedAcum, eventActual, eventPrevious, driver);
                        }
                        break;
                    case "ON":
                    case "YM":
                        // The exemption EventBL computes for this interval comes off the counted
                        // time, so a 3-hour ON interval with a 1-hour exemption adds 2 hours.
                        value = EventBL.GetAmountExemption(eventPrevious, eventActual, driver);
                        durationTime = Math.abs(durationTime - value);
                        // On-duty hours after the daily reset time within this status
                        onDuty = GetOnDuty24HBetweenStatus(eventPrevious.getTimestamp(), eventActual.getTimestamp(),
                                simulatedAcum.getCycleStartTimestamp(), 0);
                        onAcum = eventPrevious.getOnAcum() + durationTime;
                        UpdateEventAcum(eventActual, onAcum, eventPrevious.getdAcum(), 0, 0, durationTime, onDuty);
                        simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() + durationTime);
                        simulatedAcum.setOnCycleAcum(simulatedAcum.getOnCycleAcum() + durationTime);
                        break;
                    case "D":
                        // A predecessor that is an automatic driving event with clientData1 equal
                        // to 1 adds nothing; this event keeps the zeros set at the top, so the
                        // next event's running on and driving totals start again from 0.
                        if (!(EventBL.isEventDrivingAutomatic(eventPrevious) && eventPrevious.getClientData1() == 1)) {
                            value = EventBL.GetAmountExemption(eventPrevious, eventActual, driver);
                            durationTime = Math.abs(durationTime - value);
                            // On-duty hours after the daily reset time within this status
                            onDuty = GetOnDuty24HBetweenStatus(eventPrevious.getTimestamp(), eventActual.getTimestamp(),
                                    simulatedAcum.getCycleStartTimestamp(), 0);
                            onAcum = eventPrevious.getOnAcum() + durationTime;
                            dAcum = eventPrevious.getdAcum() + durationTime;
                            // D time counts toward the on-duty, driving and cycle totals alike,
                            // and also toward the event's own on and driving running totals.
                            UpdateEventAcum(eventActual, onAcum, dAcum, 0, 0, durationTime, onDuty);
                            simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() + durationTime);
                            simulatedAcum.setDrvShiftAcum(simulatedAcum.getDrvShiftAcum() + durationTime);
                            simulatedAcum.setOnCycleAcum(simulatedAcum.getOnCycleAcum() + durationTime);

                            // Must follow the additions, since the crossing time is worked back
                            // from the updated totals.
                            CheckViolationsForOldStatusDriving(eventActual, eventPrevious, simulatedAcum, driver, events, eventsViolations);
                        }
                        break;
                    case "SB":
                        // Pairs an SB interval of 8 hours or more with a preceding PS interval
                        // that had on-duty time. eventSimulated started the PS interval, whose
                        // hours sit on eventPrevious.
                        if (durationTime >= 8 && EventBL.GetNewDutyStatus(eventSimulated).equals("PS") && eventPrevious.getOnDuty() > 0) {
                            // Up to 2 hours of the preceding on-duty time are moved to off duty
                            if (eventPrevious.getOnDuty() > 2) {
                                rightOffDuty = 2;
                            } else {
                                rightOffDuty = eventPrevious.getOnDuty();
                            }
                            onDuty = eventPrevious.getOnDuty() - rightOffDuty;
                            eventPrevious.setOnDuty(onDuty);
                            eventPrevious.setOnAcum(0);
                            eventPrevious.setRightOffDuty(rightOffDuty);
                            // If the whole PS interval became off, the off run bridges it from the
                            // event before; otherwise only the moved hours start a new run.
                            if (onDuty == 0) {
                                eventPrevious.setOffAcumUSA(eventSimulated.getOffAcumUSA() + eventPrevious.getDurationTime());
                            } else {
                                eventPrevious.setOffAcumUSA(rightOffDuty);
                            }

                            // Only the cycle total is reduced, and only when it holds at least the
                            // moved hours; the shift total keeps them.
                            if (rightOffDuty <= simulatedAcum.getOnCycleAcum())
                                simulatedAcum.setOnCycleAcum(simulatedAcum.getOnCycleAcum() - rightOffDuty);
                        }
                        offAcumUSA = eventPrevious.getOffAcumUSA() + durationTime;
                        eventActual.setOffAcumUSA(offAcumUSA);
                        offAcum = durationTime;
                        eventActual.setOffAcum(offAcum);
                        eventActual.setOffDuty(offAcum);

                        // The off run includes hours moved from a paired PS interval, so the
                        // pairing can bring a cycle reset forward.
                        if (offAcumUSA >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), simulatedAcum)) { // We reset the cycle.
                            CycleReset(driver, simulatedAcum, eventActual, eventPrevious);
                            UpdateEventAcum(eventActual, 0, 0, 2, durationTime, 0, 0);
                        } else {
                            ShiftReset(simulatedAcum, eventActual, eventPrevious, driver);
                            if (eventActual.getResetType() != 1) {
                                onAcum = eventPrevious.getOnAcum();
                                dAcum = eventPrevious.getdAcum();
                                //Opción 1: es un sb (resetear a blanco)
                                Event sleeperResult = null;
                                // An SB interval of 7 hours or more is checked against the off
                                // time since the shift start. A match other than the current shift
                                // start becomes the new shift start, and its on and driving totals
                                // come off the shift and event totals. sb8H and the split duration
                                // are set either way, which widens the on-duty window in
                                // CheckViolationsForOldStatusDriving.
                                if (durationTime >= 7) {
                                    sleeperResult = SplitManagerBL.checkOffTimeEventForSplitDynamic(simulatedAcum.getShiftStartTimestamp(),
                                            eventPrevious.getTimestamp(), durationTime, events);
                                    if (sleeperResult != null && sleeperResult.getTimestamp() != simulatedAcum.getShiftStartTimestamp()) {
                                        simulatedAcum.setShiftStartTimestamp(sleeperResult.getTimestamp());
                                        simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() - sleeperResult.getOnAcum());
                                        simulatedAcum.setDrvShiftAcum(simulatedAcum.getDrvShiftAcum() - sleeperResult.getdAcum());
                                        onAcum = onAcum - sleeperResult.getOnAcum();
                                        dAcum = dAcum - sleeperResult.getdAcum();
                                        resetViolations(eventActual, simulatedAcum, eventsViolations, driver, eventPrevious.getTimestamp());
                                    }
                                    simulatedAcum.setSb8H(1);
                                    simulatedAcum.setSbSplitDuration(durationTime);
                                    simulatedAcum.setSbSplitTimestamp(eventActual.getTimestamp());
                                } else if (offAcumUSA >= 2) {
                                    simulatedAcum.setOffSplit(1);
                                    simulatedAcum.setOffSplitTimestamp(eventActual.getTimestamp());
                                    Event eventShiftReset = EventBL.findEventOfShitReset(simulatedAcum, events);
                                    long timestampStartCurrentShift;
                                    if (eventShiftReset != null)
                                        timestampStartCurrentShift = simulatedAcum.getShiftStartTimestamp() - (long) (eventShiftReset.getOffAcumUSA() * 3600);
                                    else
                                        timestampStartCurrentShift = simulatedAcum.getShiftStartTimestamp();
                                    long timestampEndShift = eventActual.getTimestamp() - (long) (offAcumUSA * 3600);
                                    sleeperResult = SplitManagerBL.checkSBEventForSplitDynamic(timestampStartCurrentShift,
                                            timestampEndShift, offAcumUSA, events);
                                    if (sleeperResult != null) {
                                        //Opción 1: es un sb (resetear a blanco) Y el driver no va dormir y luego seguir en la misma shift +2h
                                        if (eventPrevious.getOffAcumUSA() < 2) {
                                            if (sleeperResult.getTimestamp() > simulatedAcum.getShiftStartTimestamp()) {
                                                double shiftOnAcumReduction = sleeperResult.getOnAcum() + eventPrevious.getOffAcumUSA();
                                                onAcum -= shiftOnAcumReduction;
                                                dAcum -= sleeperResult.getdAcum();
                                                simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() - shiftOnAcumReduction);
                                                simulatedAcum.setDrvShiftAcum(simulatedAcum.getDrvShiftAcum() - sleeperResult.getdAcum());
                                            } else {
                                                double shiftOnAcumReduction = eventPrevious.getOffAcumUSA();
                                                onAcum -= shiftOnAcumReduction;
                                                simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() - shiftOnAcumReduction);
                                            }
                                            simulatedAcum.setShiftStartTimestamp(sleeperResult.getTimestamp());
                                            simulatedAcum.setSb8H(0);
                                            simulatedAcum.setSbSplitTimestamp(0);
                                            simulatedAcum.setSbSplitDuration(0);
                                            resetViolations(eventActual, simulatedAcum, eventsViolations, driver, timestampEndShift);
                                        }
                                    }
                                }
                                // Only an SB interval under 7 hours with no split match adds to
                                // the event's onAcum and the on-shift total; the cycle total is
                                // never increased here. For example, a 3-hour unmatched SB
                                // interval adds 3 hours to the shift.
                                if (sleeperResult == null) {
                                    // Default scenario, always +durationTime
                                    if (durationTime < 7) {
                                        onAcum += durationTime;
                                        simulatedAcum.setOnShiftAcum(simulatedAcum.getOnShiftAcum() + durationTime);
                                    }
                                }
                                UpdateEventAcum(eventActual, onAcum, dAcum, 0, durationTime, 0, 0);
                            }
                        }
                        break;
                }

                // Runs for every event that has a predecessor, whatever its status, after the
                // accumulators for this interval are final.
                setLast30BreakTimestamp(eventActual, eventPrevious, simulatedAcum, events);

                newEvent = eventActual;
                newDutyStatus = EventBL.GetNewDutyStatus(newEvent);

                // The new status is read from the event itself, so these checks use the totals
                // reached at the moment driving starts.
                if (newDutyStatus.equals("D"))
                    CheckViolationsForNewStatusDriving(eventActual, eventPrevious, simulatedAcum, driver, eventsViolations);
            }
            // Runs even when there is no predecessor, so adverse conditions can start on the first
            // event.
            updateAdverseConditions(eventActual, driver);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForNewDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Full replay. It locates the first shift after the cycle reset, seeds the cycle total with
     * the on-duty hours between the cycle start and that shift, and replays every later event on
     * clones. Changed events are then saved and queued as ADD_EVENT, followed by the driver, the
     * accumulator and its dashboard. Stored violations from the replay start onward are replaced
     * by the deduplicated, validated new ones. Nothing happens when there is no stored accumulator
     * or no event to replay.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long timestamp) {
        try {
            List<Event> events;
            Event newEvent;
            ArrayList<Violation> eventsViolation;
            ArrayList<Event> transfers_reorder;
            Event eventActual, eventPrevious, simulatedEvent;
            DriverAcum lastDriverAcum;
            DriverAcum simulatedAcum;
            long cycleStartTimestamp;
            long timestampFirstShiftOutsideTheCycle;
            long deferralTimestamp = 0;
            int deferralDay = 0;
            int offDutyTimeDeferred = 0;
            double onDuty = 0;

            // Cleared first because the flag is static and would otherwise carry over from an
            // earlier replay, possibly for another driver.
            isAdverseConditionsStarted = false;
            lastDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (lastDriverAcum != null) {
                cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp);
                // The pre-pass runs on its own fetch of events, so its in-place changes don't
                // reach the list replayed below.
                timestampFirstShiftOutsideTheCycle =  findFirstShiftLaterThanCycleReset(driver,
                        EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, 0), cycleStartTimestamp);
                // These hours fall before the replay window, so they seed the simulated cycle
                // total instead of being replayed.
                onDuty = getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, timestampFirstShiftOutsideTheCycle);

                // Get the events from the first shift after the cycle reset
                events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), timestampFirstShiftOutsideTheCycle, 0);
                EventBL.RemoveDrivingAutomaticsDisableEvents(events);

                // Read again after the pre-pass; only the deferral fields are taken from it.
                lastDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                if (lastDriverAcum != null) {
                    deferralDay = lastDriverAcum.getDeferralDay();
                    deferralTimestamp = lastDriverAcum.getDeferralTimestamp();
                    offDutyTimeDeferred = lastDriverAcum.getOffDutyTimeDeferred();
                }

                if (events != null && events.size() > 0) {
                    // Create a new DriverAcum object with the initial value to perform the calculations in a simulated way
                    simulatedAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, onDuty,
                            timestampFirstShiftOutsideTheCycle, cycleStartTimestamp, 0, 0, 0,
                            0, 0, timestampFirstShiftOutsideTheCycle, 0, timestampFirstShiftOutsideTheCycle,
                            0, timestampFirstShiftOutsideTheCycle, deferralDay, deferralTimestamp, 0,
                            0, 0, 0, 0, 0, 0,
                            timestampFirstShiftOutsideTheCycle, timestampFirstShiftOutsideTheCycle, 0,
                            0, 0, 0, 0, 0 ,0, offDutyTimeDeferred, 0, 0);
                    eventsViolation = new ArrayList<>();
                    transfers_reorder = new ArrayList<>();
                    for (int i = 0; i < events.size(); i++) {
                        eventActual = (Event) events.get(i).clone();
                        if (i != 0 && transfers_reorder.size() > 0)
                            eventPrevious = transfers_reorder.get(transfers_reorder.size() - 1);
                        else
                            eventPrevious = null;
                        // The event two back feeds the PS/SB pairing, and it is a synthetic OFF
                        // for the first two events.
                        if (i > 1 && transfers_reorder.size() > 1)
                            simulatedEvent = transfers_reorder.get(transfers_reorder.size() - 2);
                        else
                            simulatedEvent = null;

                        // As in the shift replay, the first predecessor is the stored event
                        // before it, so the first interval has its real length.
                        if (eventPrevious == null) {
                            eventPrevious = EventBL.GetBefore(driver.getHosDriverId(), eventActual.getTimestamp());
                            if (eventPrevious == null) {
                                eventPrevious = new Event();
                                eventPrevious.setNewDriverStatus("OFF");
                                eventPrevious.setHosHeaderId(0);
                                eventPrevious.setTimestamp(0);
                            }
                        }

                        if (simulatedEvent == null) {
                            simulatedEvent = new Event();
                            simulatedEvent.setNewDriverStatus("OFF");
                        }

                        // Mutates the clone, its predecessor in transfers_reorder and
                        // simulatedAcum, and collects violations in eventsViolation.
                        updateValuesForNewDutyStatusChange(eventActual, eventPrevious, simulatedEvent, driver, simulatedAcum, transfers_reorder, eventsViolation);
                        if (transfers_reorder.size() > 0)
                            transfers_reorder.set(transfers_reorder.size() - 1, eventPrevious);
                        transfers_reorder.add(eventActual);
                    }
                    int contador = 0;
                    Dashboard dashboard = null;
                    // Matches replayed clones to stored events by index, which holds because each
                    // loop pass adds exactly one clone in order; only events whose values changed
                    // are saved and queued.
                    for (Event event : transfers_reorder) {
                        if (!event.isEqual(events.get(contador))) {
                            EventBL.UpdateEvent(event);
                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                        contador++;
                    }
                    // Saved so adverse-condition changes made on the driver during the replay
                    // persist.
                    DriverBL.UpdateDriver(driver);
                    // Replaces the stored accumulator with the replayed one, including its shift
                    // start, totals and flags.
                    DriverAcumBL.UpdateDriverAcum(simulatedAcum, "EventManagerDynamicAlaskaBL 1");

                    // The list is non-empty here, because events was non-empty and each event
                    // added one clone.
                    newEvent = transfers_reorder.get(transfers_reorder.size() - 1); // The last one added is the newest event
                    if (newEvent != null) {
                        // Update future schedule events statuses
                        ScheduleBL.UpdateChangeStatusSchedule(newEvent, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(newEvent.getHosRuleSetId(), newEvent.getAdverseConditions()));

                        // The dashboard reflects the final simulated totals and the status of the
                        // newest event.
                        String newDutyStatus = EventBL.GetNewDutyStatus(newEvent);

                        dashboard = new Dashboard(simulatedAcum.getHosDriverId(), simulatedAcum.getOnShiftAcum(), simulatedAcum.getDrvShiftAcum(),
                                simulatedAcum.getOnCycleAcum(), simulatedAcum.getLastBreakTimestamp(), newDutyStatus,
                                newEvent.getTimestamp(), newEvent.getLocation(), driver);

                        if (newDutyStatus.equals("D")) {
                            int hoursLegalBreak = 0;
                            hoursLegalBreak = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            // The next break is due one ruleset break period after the last break:
                            // a last break at 10000 with 8 break hours gives 10000 + 28800 =
                            // 38800.
                            dashboard.setNext30Break((long) (simulatedAcum.getLastBreakTimestamp() + hoursLegalBreak * 3600.0));
                        }
                    }

                    // The dashboard is null only when the newest event is null, in which case the
                    // accumulator is sent alone.
                    if (dashboard != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(simulatedAcum, dashboard);
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(simulatedAcum);
                    }

                    // Old violations since the replay start are deleted before the new ones are
                    // stored, so the fresh ones survive; one transfer carries the cutoff.
                    if (ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), timestampFirstShiftOutsideTheCycle) > 0) {
                        // The replay start is sent under "timestamp" as the cutoff for the
                        // deletion.
                        JSONObject dataViolation = new JSONObject();
                        dataViolation.put("timestamp", timestampFirstShiftOutsideTheCycle);
                        Transfer transfer = new Transfer();
                        transfer.setData(dataViolation.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }

                    // Transfer violations
                    for (Violation violation : ViolationBL.RemoveRepeatedViolations(eventsViolation)) {
                        // Checked against the events as fetched from storage, not the replayed
                        // clones; each accepted violation gets its local id before it is queued
                        // for transfer.
                        if (EventBL.ValidateViolation(violation, events)) {
                            violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                            ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
}
