/*
 * Updates a driver's hours-of-service tallies when a new duty-status event arrives, detects break,
 * shift and cycle limit violations, and stores the event, the violations and the per-driver
 * accumulator, queueing each for transfer. UpdateValuesForDutyStatusChange is the entry point: it
 * loads the accumulator into a static field, looks at the status that just ended, and adds the
 * elapsed time to off-time or on-duty and driving tallies. Along the way it applies cycle resets,
 * shift resets and sleeper-berth splits, then runs the violation checks and saves. Every private
 * helper reads and changes that shared field, so the helpers are only meaningful after the entry
 * point has loaded it. checkAdjustCycle, getOnDutyCycle and GetStartDayInsideStatus work on their
 * arguments alone.
 */
package bussinessLogic.rulesets.california;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.EventInformation;
import modelClasses.event.Header;
import modelClasses.responses.ViolationResponse;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class EventManagerCalifornia {

    private static final String TAG = "EventManagerCalifornia";

    /**
     * Accumulator of the driver whose event is being processed. UpdateValuesForDutyStatusChange
     * assigns it on every call, and the private helpers read and modify this one object in place.
     * Because it is static, it refers to a single driver's record at a time.
     */
    private static DriverAcum driverAcum;

    /**
     * Runs only when the new status is driving. It raises the shift on-duty and cycle on-duty
     * violations once the accumulated hours have already reached the limit, with start and end
     * both at the current event's timestamp. Each violation also sets its flag, so it is reported
     * once until UpdateDriverAcum clears the flags. It does not save the accumulator; the entry
     * point saves it at the end. A null argument, or an accumulator that was not loaded, skips
     * every check.
     */
    private static void CheckViolationsForNewStatusDriving(Event currentEvent, Event previousEvent, Driver driver, List<Violation> violations) {
        try {
            if (currentEvent != null && previousEvent != null && driverAcum != null && driver != null && violations != null) {
                Violation violation;
                int iOnDutyCycleHourAmount, iOnDutyShiftHoursAmount, iOnDutyShiftViolationCode, iOnDutyCycleViolationCode;

                iOnDutyCycleHourAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);

                // Adverse conditions are read from the driver record here. The old-status check
                // instead derives them from the event through the rule set.
                iOnDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, driver.getAdverseConditions() >= 1, driver.getShortHaulEnabled() == 1);

                //Check shift on-duty limit
                iOnDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                // Uses >= so a driver who is exactly at the limit is flagged the moment driving
                // starts. A non-positive violation code or hour amount skips the check.
                if (iOnDutyShiftViolationCode > 0 && iOnDutyShiftHoursAmount > 0 && driverAcum.getOnShiftAcum() >= iOnDutyShiftHoursAmount && driverAcum.getVioOnShift() == 0) {
                    violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), iOnDutyShiftViolationCode, String.valueOf(iOnDutyShiftHoursAmount) + "-Hours Shift OnDuty Limit");
                    ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 1 Triggered violation: " + String.valueOf(iOnDutyShiftHoursAmount) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                    driverAcum.setVioOnShift(1);
                    violations.add(violation);
                }

                //Check cycle on-duty limit
                iOnDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

                // Same pattern for the cycle total, with its own flag. It is independent of the
                // shift check above, so both violations can be added in one call.
                if (iOnDutyCycleViolationCode > 0 && iOnDutyCycleHourAmount > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= iOnDutyCycleHourAmount) {
                    violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), iOnDutyCycleViolationCode, String.valueOf(iOnDutyCycleHourAmount) + "-Hours Cycle Limit");
                    ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 2 Triggered violation: " + String.valueOf(iOnDutyCycleHourAmount) + "-Hours Cycle Limit" + new Gson().toJson(violation));
                    driverAcum.setVioOnCycle(1);
                    violations.add(violation);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerCalifornia.CheckViolationsForNewStatusDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Runs after a non-automatic driving interval has closed and its hours have already been added
     * to the tallies. It checks the 30-minute break, the shift driving limit, the shift on-duty
     * limit and the cycle on-duty limit. Each violation runs from the previous event's timestamp
     * to the estimated moment the limit was crossed. The accumulator is saved here only if at
     * least one violation fired.
     */
    private static void CheckViolationsForOldStatusDriving(Event event, Event previousEvent, Driver driver, List<Violation> violations) {
        try {
            if (event != null && previousEvent != null && driverAcum != null && driver != null && violations != null) {
                boolean blnViolation = false;
                int iDrivingShiftViolationCode, iDrivingShiftHoursAmount, iOnDutyShiftHoursAmount, iOnDutyShiftViolationCode, iOnDutyCycleHourAmount, iViolationCode;
                long lngTimestamp, lngTimestampNow;

                // Timestamps in this class are epoch seconds; the Date conversions below multiply
                // them by 1000. A computed crossing moment later than now is not reported.
                lngTimestampNow = System.currentTimeMillis() / 1000;

                //Check 0.5-Hours(30min) Break Violation
                iViolationCode = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet());

                //Check when driver took a break
                Event lastBreakDrivingStatusEvent;

                // The break check runs only while no break violation is flagged and more than 8
                // hours have passed since the last break marker. Example: marker at 0 and event at
                // 30000 gives 8.33 h, so the check proceeds.
                if (driverAcum.getVioBreak() == 0 && (((double) (event.getTimestamp() - driverAcum.getLastBreakTimestamp())) / 3600.0) > 8.0) {
                    // Reads the event stored at the break marker, so that driving since the break
                    // can be taken as the difference of the two driving accumulators.
                    lastBreakDrivingStatusEvent = EventBL.GetEvent(event.getHosDriverId(), driverAcum.getLastBreakTimestamp());

                    if (lastBreakDrivingStatusEvent != null) {
                        double dDrving = event.getdAcum() - lastBreakDrivingStatusEvent.getdAcum();

                        if (dDrving > 8.0) {
                            // The crossing moment is found by stepping back over the excess
                            // driving. Example: 9.0 h of driving gives 1.0 h of excess, so the
                            // moment is 3600 s before the event. A violation is raised only if
                            // that moment lies strictly inside the interval that just closed;
                            // otherwise nothing is reported here.
                            lngTimestamp = event.getTimestamp() - (long) ((dDrving - 8.0) * 3600.0);
                            if (lngTimestamp > previousEvent.getTimestamp() && lngTimestamp < event.getTimestamp()) {
                                Violation violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(), lngTimestamp, iViolationCode, "30 Minutes break");
                                ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 1 Triggered violation: 30 Minutes break" + new Gson().toJson(violation));
                                driverAcum.setVioBreak(1);
                                violations.add(violation);
                                blnViolation = true;
                            }
                        }
                    }
                }

                //Cycle on-duty limit
                iOnDutyCycleHourAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);

                //Shift on-duty limit
                iOnDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(),
                        0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()), (driver.getShortHaulEnabled() == 1));

                //Shift driving limit
                iDrivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(),
                        0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()));

                iDrivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

                // Uses strict >, unlike the new-status check, so reaching the limit exactly at the
                // end of the interval does not trigger.
                if (iDrivingShiftViolationCode > 0 && iDrivingShiftHoursAmount > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > iDrivingShiftHoursAmount) {
                    // Example: 12.5 h of shift driving against a 12 h limit puts the crossing 1800
                    // s before the event.
                    lngTimestamp = (long) (event.getTimestamp() - (driverAcum.getDrvShiftAcum() - iDrivingShiftHoursAmount) * 3600.0);
                    if (lngTimestamp <= lngTimestampNow) {
                        Violation violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(), lngTimestamp, iDrivingShiftViolationCode, String.valueOf(iDrivingShiftHoursAmount) + "-Hours Shift Driving Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 2 Triggered violation: " + String.valueOf(iDrivingShiftHoursAmount) + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                        driverAcum.setVioDrvShift(1);
                        violations.add(violation);
                        blnViolation = true;
                    }
                }

                //Check shift on-duty limit
                iOnDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                // The on-duty shift check is delegated. addViolationShiftOnDuty dates the
                // violation from the shift start plus the limit, not from the accumulated hours.
                // The limit is passed in seconds.
                if (iOnDutyShiftViolationCode > 0 && iOnDutyShiftHoursAmount > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > iOnDutyShiftHoursAmount) {
                    blnViolation = addViolationShiftOnDuty(event, previousEvent, violations, lngTimestampNow, blnViolation, iOnDutyShiftViolationCode, iOnDutyShiftHoursAmount, (double) iOnDutyShiftHoursAmount * 3600.0);
                }

                //Check cycle on-duty limit
                iOnDutyShiftViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

                if (iOnDutyShiftViolationCode > 0 && iOnDutyCycleHourAmount > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > iOnDutyCycleHourAmount) {
                    // Example: a cycle total of 80.5 h against an 80 h limit puts the crossing
                    // 1800 s before the event.
                    lngTimestamp = (long) (event.getTimestamp() - (driverAcum.getOnCycleAcum() - iOnDutyCycleHourAmount) * 3600.0);

                    if (lngTimestamp <= lngTimestampNow) {
                        Violation violationOnDuty = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(), lngTimestamp, iOnDutyShiftViolationCode, String.valueOf(iOnDutyCycleHourAmount) + " Hours On-Duty Limit");

                        ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 3 Triggered violation: " + String.valueOf(iOnDutyCycleHourAmount) + " Hours On-Duty Limit" + new Gson().toJson(violationOnDuty));
                        driverAcum.setVioOnCycle(1);
                        violations.add(violationOnDuty);
                        blnViolation = true;
                    }
                }

                // Saved only when a flag changed. The entry point saves the accumulator again at
                // the end anyway.
                if (blnViolation) {
                    DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerCalifornia 5");
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerCalifornia.CheckViolationsForOldStatusDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Starts a new cycle. It zeroes shift and cycle hours, places the shift start, split and break
     * markers at the event time and the cycle start at GetStartingCycleTimestamp, and saves the
     * accumulator. If the previous status event carries any reset type, it is rewritten with reset
     * type 0, stored and queued. The driver's adverse-conditions flag is cleared; the entry point
     * saves the driver later. Any exception is reported and skips the remaining steps.
     */
    private static void CycleReset(Driver driver, Event event, Event lastDifferentActiveDutyStatus) {
        try {
            double dInitialOnDutyAcum = 0;

            UpdateDriverAcum(dInitialOnDutyAcum, dInitialOnDutyAcum, event.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()), event.getTimestamp(), event.getTimestamp(), event.getTimestamp());

            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerCalifornia 4");

            if (lastDifferentActiveDutyStatus.getResetType() != 0) {
                // UpdateAcum writes OffDuty into both OffAcum and OffDuty, so this replaces the
                // previous event's OffAcum with its OffDuty. Its other values are kept.
                UpdateAcum(lastDifferentActiveDutyStatus, lastDifferentActiveDutyStatus.getOnAcum(), lastDifferentActiveDutyStatus.getdAcum(), 0, lastDifferentActiveDutyStatus.getOffDuty(), lastDifferentActiveDutyStatus.getOnDuty(), lastDifferentActiveDutyStatus.getOnDuty24H());
                EventBL.UpdateEvent(lastDifferentActiveDutyStatus);
                EventBL.AddEventToTransfer(lastDifferentActiveDutyStatus, Core.TransferMotive.ADD_EVENT.ordinal());
            }

            if (driver != null && driver.getAdverseConditions() >= 1) {
                driver.setAdverseConditions(0);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerCalifornia.CycleReset: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Returns the hours of the interval from lngEventTimestamp to lngTimestamp that fall after a
     * daily boundary inside it, as found by GetStartDayInsideStatus. The result is 0 when no
     * boundary lies inside. With dTwoDaysOnDutyAcum at 0, which every caller here passes, the
     * result is end minus boundary. Example: 22:00 to 02:00 with a midnight boundary gives 2.0. A
     * positive amount counts from the later of the boundary and start plus that many hours. A
     * negative amount pulls the end back by that many hours.
     */
    private static double GetOnDuty24HBetweenStatus(long lngEventTimestamp, long lngTimestamp, long lngStartingCycleTimestamp, double dTwoDaysOnDutyAcum) {
        long lngTimestampStartDay;

        try {
            lngTimestampStartDay = GetStartDayInsideStatus(lngStartingCycleTimestamp, lngEventTimestamp, lngTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return 0;
        }

        if (lngTimestampStartDay > 0) {

            double dOnDuty24H;
            if (dTwoDaysOnDutyAcum != 0) {
                if (dTwoDaysOnDutyAcum > 0) {
                    //Start from the status timestamp + previous on-duty amount
                    double dLimitTimestamp = (double) lngEventTimestamp + (dTwoDaysOnDutyAcum * 3600.0);
                    if ((double) lngTimestampStartDay < dLimitTimestamp) {
                        dOnDuty24H = lngTimestamp - dLimitTimestamp;
                    } else {
                        dOnDuty24H = lngTimestamp - lngTimestampStartDay;
                    }

                    dOnDuty24H = dOnDuty24H / 3600.0;
                    return dOnDuty24H;
                } else {
                    double dLimitTimestamp = (double) lngTimestamp + (dTwoDaysOnDutyAcum * 3600.0);
                    if ((double) lngTimestampStartDay < dLimitTimestamp) {
                        return (dLimitTimestamp - (double) lngTimestampStartDay) / 3600.0;
                    }
                    return 0;
                }
            } else {
                dOnDuty24H = lngTimestamp - lngTimestampStartDay;
            }

            dOnDuty24H = dOnDuty24H / 3600.0;
            return dOnDuty24H;
        }

        return 0;
    }

    /**
     * Takes the cycle start's hour, minute and second and applies them to the calendar dates of
     * the interval's start and end, in the default time zone. It returns, in epoch seconds, the
     * first such moment that lies strictly inside the interval, trying the start date first. It
     * returns 0 if neither does, or on error. Only these two dates are tried, so intervals
     * spanning several days yield at most one boundary. Example: cycle start 06:00, interval
     * Monday 20:00 to Tuesday 08:00; Monday 06:00 is outside, so Tuesday 06:00 is returned.
     */
    public static long GetStartDayInsideStatus(long lngStartCycleTimestamp, long lngStartDrivingTimestamp, long lngEndDrivingTimestamp) {
        long lngReturnValue;
        lngReturnValue = 0;

        try {
            Date dDate = new Date(lngStartCycleTimestamp * 1000);
            Calendar calendarStartCycle = Calendar.getInstance();
            calendarStartCycle.setTime(dDate);

            Date dStartDriving = new Date(lngStartDrivingTimestamp * 1000);
            Calendar calendarStartDriving = Calendar.getInstance();
            calendarStartDriving.setTime(dStartDriving);
            calendarStartDriving.set(Calendar.HOUR_OF_DAY, calendarStartCycle.get(Calendar.HOUR_OF_DAY));
            calendarStartDriving.set(Calendar.MINUTE, calendarStartCycle.get(Calendar.MINUTE));
            calendarStartDriving.set(Calendar.SECOND, calendarStartCycle.get(Calendar.SECOND));

            Date dEndDriving = new Date(lngEndDrivingTimestamp * 1000);
            Calendar calendarEndDriving = Calendar.getInstance();
            calendarEndDriving.setTime(dEndDriving);
            calendarEndDriving.set(Calendar.HOUR_OF_DAY, calendarStartCycle.get(Calendar.HOUR_OF_DAY));
            calendarEndDriving.set(Calendar.MINUTE, calendarStartCycle.get(Calendar.MINUTE));
            calendarEndDriving.set(Calendar.SECOND, calendarStartCycle.get(Calendar.SECOND));

            // Compares the original Date objects with the adjusted calendars. The strict before
            // and after checks mean a boundary equal to either end is not counted.
            if (dStartDriving.before(calendarStartDriving.getTime()) && dEndDriving.after(calendarStartDriving.getTime())) {
                return (calendarStartDriving.getTimeInMillis() / 1000);
            }

            if (dStartDriving.before(calendarEndDriving.getTime()) && dEndDriving.after(calendarEndDriving.getTime())) {
                return (calendarEndDriving.getTimeInMillis() / 1000);
            }
        } catch (Exception e) {
            lngReturnValue = 0;
            Utils.SendErrorToFirebaseCrashlytics("EventManagerCalifornia.GetStartDayInsideStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return lngReturnValue;
    }

    /**
     * Starts a new shift when the event's consecutive off time reaches the rule set's shift-reset
     * hours. The reset marker (type 1) is taken off the previous event, stored and queued, then
     * set on the current event; callers test it to skip further shift accounting. Cycle hours and
     * cycle start are kept, while driving, split state and violation flags are cleared by
     * UpdateDriverAcum. The accumulator is saved here.
     */
    private static void ShiftReset(Event event, Event previousDrivingEvent, Driver driver) {
        try {
            if (event.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                if (previousDrivingEvent.getResetType() == 1) {
                    previousDrivingEvent.setResetType(0);
                    EventBL.UpdateEvent(previousDrivingEvent);
                    EventBL.AddEventToTransfer(previousDrivingEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }

                long lngTimestampDriving = event.getTimestamp();
                double dOnDuty = 0;

                // When the event holds both an off part and an on part, the shift starts that many
                // on-duty hours before the event and begins with those hours. Example: OnDuty 1.5
                // moves the start back 5400 s and sets on-shift to 1.5. Otherwise the shift starts
                // at the event with 0 hours.
                if (event.getOffDuty() > 0 && event.getOnDuty() > 0) {
                    lngTimestampDriving = (long) ((double) lngTimestampDriving - (event.getOnDuty() * 3600));
                    dOnDuty = event.getOnDuty();
                }

                UpdateDriverAcum(dOnDuty, driverAcum.getOnCycleAcum(), lngTimestampDriving, driverAcum.getCycleStartTimestamp(), event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerCalifornia 3");

                event.setResetType(1);
                // Adverse conditions last only for the shift, so the flag is cleared at a shift
                // reset as well as at a cycle reset.
                if (driver.getAdverseConditions() >= 1) {
                    driver.setAdverseConditions(0);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerCalifornia.ShiftReset: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Writes the accumulated values onto the event in memory only; callers store it later through
     * EventBL. offDuty goes into both OffAcum and OffDuty, and OffAcumUSA is left untouched.
     */
    private static void UpdateAcum(Event event, double dOnAcum, double dAcum, int resetType, double offDuty, double onDuty, double dOnDuty24H) {
        try {
            event.setOnAcum(dOnAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(offDuty);
            event.setOffDuty(offDuty);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(dOnDuty24H);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerCalifornia.UpdateAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Puts the shared accumulator into the state of a freshly started shift. Driving hours, all
     * three limit flags and the break flag become 0, the split counters are cleared, and the given
     * on-shift and cycle hours and start timestamps are set. It does not save; callers follow it
     * with DriverAcumBL.UpdateDriverAcum.
     */
    private static void UpdateDriverAcum(double onShift, double onCycle, long lngShiftStartTimestamp, long lngStartingCycleTimestamp, long lngSplitSleeperTimestamp, long lngOffSplitTimestamp, long lngLastBreakTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onShift);
            driverAcum.setOnCycleAcum(onCycle);
            driverAcum.setShiftStartTimestamp(lngShiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(lngStartingCycleTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(lngSplitSleeperTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(lngOffSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lngLastBreakTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerCalifornia.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Processes one new duty-status event. It loads or creates the accumulator, works out how long
     * the previous status lasted and counts that time by status, applying resets and splits. It
     * then updates the break marker, checks violations, and stores the driver, the event, the
     * violations and the accumulator, in that order. A null violations list is replaced locally,
     * so additions made then stay invisible to the caller. Any exception is reported and ends
     * processing, and steps already saved stay saved. Returns the shared accumulator.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentEvent, Event previousEvent, Driver driver, List<Violation> violations, int intTransferMotive, EventInformation eventAdditionalData) {
        try {
            if (violations == null) {
                violations = new ArrayList<>();
            }

            // The event's accumulators start at zero; the switch below fills them according to the
            // previous status.
            currentEvent.setResetType(0);
            currentEvent.setOnAcum(0);
            currentEvent.setdAcum(0);
            // Loaded on every call, so all helpers see this driver's record rather than one left
            // from an earlier call.
            driverAcum = DriverAcumBL.GetDriverAcum(currentEvent.getHosDriverId());
            Event lastDifferentActiveDutyStatus;

            // Without a caller-supplied previous event, the last stored active duty-status change
            // is used.
            if (previousEvent == null) {
                lastDifferentActiveDutyStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentEvent.getHosDriverId());
            } else {
                lastDifferentActiveDutyStatus = previousEvent;
            }

            if (driverAcum == null) {
                // A first-time accumulator: counters at zero, time-stamp fields at the current
                // event, and the cycle start computed from the rule set. It is added to storage at
                // once.
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, currentEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()), 0, 0, 0, 0, 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, 0, 0, 0.0, 0, 0, 0, currentEvent.getTimestamp(), currentEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else {
                // The record exists but there is no earlier status, so everything restarts from
                // this event and is saved.
                if (lastDifferentActiveDutyStatus == null) {
                    UpdateDriverAcum(0, 0, currentEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()), currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp());
                    DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerCalifornia 1");
                }
            }

            // With no previous status, duration accounting and violation checks are skipped, and
            // the event is stored with zero accumulators.
            if (lastDifferentActiveDutyStatus != null) {
                double decOnDuty = 0.0;
                double dOnDuty24H;

                String strLastDifferentActiveDutyStatus = EventBL.GetNewDutyStatus(lastDifferentActiveDutyStatus);
                String strNewDutyStatus = EventBL.GetNewDutyStatus(currentEvent);

                // Elapsed hours of the previous status. Example: 5400 s gives 1.5. It is also
                // stored as this event's duration time, so an event's duration time is the length
                // of the status before it.
                double decDuration = (double) (currentEvent.getTimestamp() - lastDifferentActiveDutyStatus.getTimestamp()) / 3600.0;

                currentEvent.setDurationTime(decDuration);

                // An automatic driving event with ClientData1 set to 1 is counted as the status of
                // the event before it. It is counted as OFF when no such event exists or that
                // event is the same kind of automatic driving event.
                if (EventBL.isEventDrivingAutomatic(lastDifferentActiveDutyStatus) && lastDifferentActiveDutyStatus.getClientData1() == 1) // if it's an automatically generated event
                {
                    Event eBefore = EventBL.GetBefore(lastDifferentActiveDutyStatus.getHosDriverId(), lastDifferentActiveDutyStatus.getTimestamp());

                    if (eBefore == null || (EventBL.isEventDrivingAutomatic(eBefore) && eBefore.getClientData1() == 1)) {
                        // The synthetic OFF event exists only to supply a status string here; it
                        // is never stored.
                        eBefore = new Event();
                        eBefore.setNewDriverStatus("OFF");
                        eBefore.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                        eBefore.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                        eBefore.setTimestamp(lastDifferentActiveDutyStatus.getTimestamp());

                    }
                    strLastDifferentActiveDutyStatus = EventBL.GetNewDutyStatus(eBefore);
                }

                // No default case: an unlisted status adds nothing, but the break marker and the
                // new-driving check below still run.
                switch (strLastDifferentActiveDutyStatus) {
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                        // OFF, PU and ON-WT extend the run of consecutive off time. Example:
                        // previous run 9.0 h plus a 1.5 h interval gives 10.5 h.
                        currentEvent.setOffAcumUSA(lastDifferentActiveDutyStatus.getOffAcumUSA() + decDuration);
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, currentEvent, lastDifferentActiveDutyStatus);
                            // Reset type 2 marks a cycle reset. The interval goes into OffAcum and
                            // OffDuty, and the on-duty and driving accumulators stay at 0.
                            UpdateAcum(currentEvent, 0, 0, 2, decDuration, 0, 0);
                        } else {
                            // Moves the cycle start forward when due, recounting cycle hours, and
                            // saves.
                            driverAcum = adjustCycle(driver);
                            currentEvent.setOffAcum(decDuration);
                            currentEvent.setOffDuty(decDuration);
                            // May set reset type 1 on the event, which skips the accounting below
                            // because a new shift has already begun.
                            ShiftReset(currentEvent, lastDifferentActiveDutyStatus, driver);

                            if (currentEvent.getResetType() != 1) {
                                double dAcum = lastDifferentActiveDutyStatus.getdAcum(), dOnAcum = lastDifferentActiveDutyStatus.getOnAcum();

                                double dOnShiftAcum = driverAcum.getOnShiftAcum();

                                boolean adjustment = false;

                                // For OFF only, the interval is first added provisionally to both
                                // the event's and the driver's on-shift tally. It is later either
                                // removed (split found) or recomputed (no split). PU and ON-WT add
                                // nothing here.
                                if ("OFF".equals(strLastDifferentActiveDutyStatus)) {
                                    dOnAcum += decDuration;
                                    driverAcum.setOnShiftAcum(dOnShiftAcum + decDuration);
                                }

                                // Two or more hours of consecutive off time mark an off split and
                                // start a search for a sleeper event to pair it with.
                                if (currentEvent.getOffAcumUSA() >= 2.0) {
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());

                                    Event e = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    long lngStartTimestamp;

                                    if (e != null) {
                                        // The search window begins before the shift start by the
                                        // off time stored on the shift-start event. Example:
                                        // OffAcumUSA 3.0 moves it back 10800 s.
                                        lngStartTimestamp = driverAcum.getShiftStartTimestamp() - (long) (e.getOffAcumUSA() * 3600.0);
                                    } else {
                                        lngStartTimestamp = driverAcum.getShiftStartTimestamp();
                                    }

                                    // The window ends where the current off run began. Example: a
                                    // run of 2.5 h ends the window 9000 s before the event.
                                    long lngTimestampEnd = currentEvent.getTimestamp() - (long) (currentEvent.getOffAcumUSA() * 3600.0);
                                    List<Event> eventsBetweenTwoTimestamps = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), lngStartTimestamp, lngTimestampEnd);

                                    Event sbEvent = SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), eventsBetweenTwoTimestamps);

                                    if (sbEvent != null) {
                                        // Applied only when the previous event had not yet reached
                                        // 2 h, meaning the run crossed 2 h in this interval, so
                                        // the adjustment happens once per run.
                                        if (lastDifferentActiveDutyStatus.getOffAcumUSA() < 2.0) {
                                            adjustment = true;
                                            if (sbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                                // Removes from the tallies the on-duty accrued up to
                                                // the sleeper event plus the off hours before this
                                                // interval. Example: sleeper OnAcum 6.0 and previous
                                                // run 1.0 take 7.0 h off the shift tally. The
                                                // sleeper's driving is removed as well.
                                                double dMinusAmount = sbEvent.getOnAcum() + lastDifferentActiveDutyStatus.getOffAcumUSA();
                                                dAcum = dAcum - sbEvent.getdAcum();
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - dMinusAmount);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEvent.getdAcum());
                                                dOnAcum = dOnAcum - dMinusAmount;
                                            } else {
                                                // The sleeper event is at or before the shift start,
                                                // so only the previous off hours are removed.
                                                double dMinusAmount = lastDifferentActiveDutyStatus.getOffAcumUSA();
                                                dOnAcum = dOnAcum - dMinusAmount;
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - dMinusAmount);
                                            }
                                            // The shift now starts at the sleeper event, and any
                                            // pending seven-hour sleeper split is cleared.
                                            driverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            // Clear violations and recalculate them from the new shift start
                                            resetViolations(currentEvent, violations, driver, lngTimestampEnd);
                                        }

                                        // Undoes the provisional OFF addition made above whenever
                                        // a pairing sleeper event exists, even if the adjustment
                                        // was skipped.
                                        if ("OFF".equals(strLastDifferentActiveDutyStatus)) {
                                            dOnAcum -= decDuration;
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - decDuration);
                                        }
                                    }
                                }

                                // Without an adjustment, OFF time is recounted from the saved
                                // values as the interval minus GetAmountExemption. This replaces
                                // the provisional addition. Math.abs keeps it non-negative.
                                // Example: 1.0 h with 0.25 gives 0.75, and 0.5 with 0.75 gives
                                // 0.25.
                                if (!adjustment) {
                                    decOnDuty = EventBL.GetAmountExemption(lastDifferentActiveDutyStatus, currentEvent, driver);
                                    decOnDuty = Math.abs(decDuration - decOnDuty);
                                    if ("OFF".equals(strLastDifferentActiveDutyStatus)) {
                                        dOnAcum = lastDifferentActiveDutyStatus.getOnAcum() + decOnDuty;
                                        driverAcum.setOnShiftAcum(dOnShiftAcum + decOnDuty);
                                    }
                                }

                                // The event keeps the carried-forward on and driving values, with
                                // the interval as its off duty and 0 on duty.
                                UpdateAcum(currentEvent, dOnAcum, dAcum, 0, decDuration, 0, 0);
                            }
                        }

                        break;
                    case "SB":
                        //if SB event duration >= 8 hours and the status before it was PS,
                        //move up to 2 hours of its OnDuty to the right OffDuty part
                        if (decDuration >= 8) {
                            Event eventBefore = EventBL.GetBefore(driver.getHosDriverId(), lastDifferentActiveDutyStatus.getTimestamp());
                            String retvalAfterSplit = EventBL.GetNewDutyStatus(eventBefore);

                            // The move happens only when the status before this sleeper period was
                            // PS.
                            if (retvalAfterSplit.equals("PS")) {
                                if (lastDifferentActiveDutyStatus.getOnDuty() > 0) {
                                    //Minus up to two hours from OnDuty
                                    double decMissingUNTIL = lastDifferentActiveDutyStatus.getOnDuty() > 2 ? 2.0 : lastDifferentActiveDutyStatus.getOnDuty();
                                    decOnDuty = lastDifferentActiveDutyStatus.getOnDuty() - decMissingUNTIL;
                                    lastDifferentActiveDutyStatus.setOnDuty(decOnDuty);
                                    lastDifferentActiveDutyStatus.setOnAcum(0);
                                    //Add them to the right OffDuty part
                                    lastDifferentActiveDutyStatus.setRightOffDuty(decMissingUNTIL);

                                    // When all on-duty became off, the off run continues from the
                                    // event before plus the sleeper event's stored duration time.
                                    // Otherwise the run restarts at the moved hours.
                                    if (decOnDuty == 0) {
                                        lastDifferentActiveDutyStatus.setOffAcumUSA(eventBefore.getOffAcumUSA() + lastDifferentActiveDutyStatus.getDurationTime());
                                    } else {
                                        lastDifferentActiveDutyStatus.setOffAcumUSA(decMissingUNTIL);
                                    }

                                    EventBL.UpdateEvent(lastDifferentActiveDutyStatus);
                                    EventBL.AddEventToTransfer(lastDifferentActiveDutyStatus, Core.TransferMotive.ADD_EVENT.ordinal());

                                    // The cycle tally is reduced only when it can absorb the whole
                                    // amount, so it never goes below zero here.
                                    if (decMissingUNTIL <= driverAcum.getOnCycleAcum()) {
                                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - decMissingUNTIL);
                                    }
                                }
                            }
                        }

                        // Sleeper time counts as off time and extends the run, using the previous
                        // event's value as possibly just rewritten above.
                        currentEvent.setOffAcumUSA(lastDifferentActiveDutyStatus.getOffAcumUSA() + decDuration);
                        currentEvent.setOffAcum(decDuration);
                        currentEvent.setOffDuty(decDuration);

                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, currentEvent, lastDifferentActiveDutyStatus);
                            UpdateAcum(currentEvent, 0, 0, 2, decDuration, 0, 0);
                        } else {
                            driverAcum = adjustCycle(driver);

                            ShiftReset(currentEvent, lastDifferentActiveDutyStatus, driver);

                            if (currentEvent.getResetType() != 1) {
                                // normalSB handles the split logic for sleeper periods that caused
                                // neither reset.
                                normalSB(currentEvent, lastDifferentActiveDutyStatus, driverAcum, decDuration, currentEvent.getOffAcumUSA(), driver, violations);
                            }
                        }

                        break;
                    case "PS":
                        // The PS event's duration time is the length of the status before it, so
                        // this tests whether that earlier status lasted 8 h or more.
                        if (lastDifferentActiveDutyStatus.getDurationTime() >= 8) {
                            Event eventBefore = EventBL.GetBefore(driver.getHosDriverId(), lastDifferentActiveDutyStatus.getTimestamp());

                            if (EventBL.GetNewDutyStatus(eventBefore).equals("SB")) {
                                //Up to 2 hours (minus the right OffDuty already taken) count as OffDuty
                                double decOffDuty;
                                // Up to 2 h, less what the sleeper already moved to RightOffDuty,
                                // counts as off. Example: RightOffDuty 0.5 and a 3.0 h interval
                                // give 1.5 off and 1.5 on. A 1.0 h interval is all off.
                                if (2.0 - eventBefore.getRightOffDuty() > decDuration) {
                                    decOffDuty = decDuration;
                                } else {
                                    decOffDuty = 2.0 - eventBefore.getRightOffDuty();
                                }
                                decOnDuty = decDuration - decOffDuty;
                                currentEvent.setOnDuty(decOnDuty);
                                currentEvent.setOnAcum(decOnDuty);
                                currentEvent.setOffAcum(decOffDuty);
                                currentEvent.setOffDuty(decOffDuty);

                                // A PS that is wholly off extends the off run; any on-duty part
                                // breaks it.
                                if (decOnDuty == 0) {
                                    currentEvent.setOffAcumUSA(lastDifferentActiveDutyStatus.getOffAcumUSA() + decOffDuty);
                                } else {
                                    currentEvent.setOffAcumUSA(0);
                                }

                                // The cycle is adjusted before the new on-duty hours are added.
                                // The recount covers only stored events, and this event is not
                                // stored yet.
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + decOnDuty);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + decOnDuty);
                            } else {
                                // The PS counts entirely as on duty, including the part after a
                                // daily boundary.
                                dOnDuty24H = GetOnDuty24HBetweenStatus(lastDifferentActiveDutyStatus.getTimestamp(), currentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                                UpdateAcum(currentEvent, lastDifferentActiveDutyStatus.getOnAcum() + decDuration, lastDifferentActiveDutyStatus.getdAcum(), 0, 0, decDuration, dOnDuty24H);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + decDuration);
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + decDuration);
                            }
                        } else {
                            dOnDuty24H = GetOnDuty24HBetweenStatus(lastDifferentActiveDutyStatus.getTimestamp(), currentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            UpdateAcum(currentEvent, lastDifferentActiveDutyStatus.getOnAcum() + decDuration, lastDifferentActiveDutyStatus.getdAcum(), 0, 0, decDuration, dOnDuty24H);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + decDuration);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + decDuration);
                        }

                        // In this case OffAcumUSA is assigned only on the split path above.
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, currentEvent, lastDifferentActiveDutyStatus);
                            UpdateAcum(currentEvent, 0, 0, 2, decDuration, 0, 0);
                        } else {
                            ShiftReset(currentEvent, lastDifferentActiveDutyStatus, driver);
                        }

                        break;
                    case "ON":
                    case "YM":
                        // ON and YM count as on duty less GetAmountExemption. They break the off
                        // run and add to shift and cycle hours but not to driving.
                        decOnDuty = EventBL.GetAmountExemption(lastDifferentActiveDutyStatus, currentEvent, driver);
                        decOnDuty = Math.abs(decDuration - decOnDuty);
                        dOnDuty24H = GetOnDuty24HBetweenStatus(lastDifferentActiveDutyStatus.getTimestamp(), currentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        currentEvent.setOffAcumUSA(0);

                        UpdateAcum(currentEvent, lastDifferentActiveDutyStatus.getOnAcum() + decOnDuty, lastDifferentActiveDutyStatus.getdAcum(), 0, 0, decOnDuty, dOnDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + decOnDuty);
                        driverAcum = adjustCycle(driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + decOnDuty);

                        break;
                    case "D":
                        // Flagged automatic driving adds no hours here. Other driving adds to
                        // on-duty and driving tallies, then runs the old-status violation checks.
                        if (!(EventBL.isEventDrivingAutomatic(lastDifferentActiveDutyStatus) && lastDifferentActiveDutyStatus.getClientData1() == 1)) {
                            //Add driving exemption to driving duration
                            decOnDuty = EventBL.GetAmountExemption(lastDifferentActiveDutyStatus, currentEvent, driver);
                            decOnDuty = Math.abs(decDuration - decOnDuty);
                            dOnDuty24H = GetOnDuty24HBetweenStatus(lastDifferentActiveDutyStatus.getTimestamp(), currentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            currentEvent.setOffAcumUSA(0);

                            UpdateAcum(currentEvent, lastDifferentActiveDutyStatus.getOnAcum() + decOnDuty, lastDifferentActiveDutyStatus.getdAcum() + decOnDuty, 0, 0, decOnDuty, dOnDuty24H);

                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + decOnDuty);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + decOnDuty);

                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + decOnDuty);

                            //Check violations if the last status was DRIVING too
                            CheckViolationsForOldStatusDriving(currentEvent, lastDifferentActiveDutyStatus, driver, violations);
                        }
                        break;
                }

                // Runs for every previous status. It updates the break marker that the next
                // driving interval's 30-minute check reads.
                setLast30BreakTimestamp(currentEvent, lastDifferentActiveDutyStatus);

                //Check violations for the beginning of the new status DRIVING
                if (strNewDutyStatus.equals("D")) {
                    CheckViolationsForNewStatusDriving(currentEvent, lastDifferentActiveDutyStatus, driver, violations);
                }
            }

            // Stores the driver, including any adverse-conditions flag cleared by a reset.
            DriverBL.UpdateDriver(driver);

            // The additional data is built from the active driver held by MySingleton, not from
            // the driver argument.
            currentEvent.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), driverAcum, currentEvent, lastDifferentActiveDutyStatus));
            // The stored event's id becomes its header id before the event is queued.
            currentEvent.setHosHeaderId(EventBL.AddEvent(currentEvent));

            EventBL.AddEventToTransfer(currentEvent, intTransferMotive);

            // Duplicates are removed before storing. Each violation gets its local id from storage
            // and is then queued.
            violations = ViolationBL.RemoveRepeatedViolations(violations);
            for (Violation violation : violations) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }

            // Final save of the shared accumulator, covering in-memory changes that no helper
            // saved.
            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerCalifornia 2");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerCalifornia.UpdateValuesForNewDutyStatusChange: ", e.getMessage());
        }

        return driverAcum;
    }

    /**
     * Sets the shift on-duty deadline at the shift start plus the limit in seconds. With a
     * seven-hour-plus sleeper split recorded, the sleeper duration is added as well. A violation
     * is raised only when the deadline lies strictly inside the interval that just closed and is
     * not in the future. Example: limit 14 h gives 50400 s after the start, and an 8 h sleeper
     * split raises that to 79200 s. Returns the updated violation flag.
     */
    private static boolean addViolationShiftOnDuty(Event event, Event lastDifferentActiveDutyStatus, List<Violation> violations, long lngTimestampNow, boolean blnViolation, int iOnDutyShiftViolationCode, int iOnDutyShiftHoursAmount, double dSplitSleeperDuration) {
        long lngTimestamp;

        if (driverAcum.getSb8H() == 1) {
            dSplitSleeperDuration += driverAcum.getSbSplitDuration() * 3600.0;
        }

        if ((driverAcum.getShiftStartTimestamp() + dSplitSleeperDuration) > lastDifferentActiveDutyStatus.getTimestamp()
                && (driverAcum.getShiftStartTimestamp() + dSplitSleeperDuration) < event.getTimestamp()) {
            double offDutyAcum =  event.getTimestamp() - driverAcum.getShiftStartTimestamp() - dSplitSleeperDuration;

            // Subtracting the event-to-deadline span from the event timestamp gives back the
            // deadline itself.
            lngTimestamp = (long) ((double) event.getTimestamp() - offDutyAcum);
            if (lngTimestamp <= lngTimestampNow) {
                Violation violationOnDuty = new Violation(event.getHosDriverId(), lastDifferentActiveDutyStatus.getTimestamp(), lngTimestamp, iOnDutyShiftViolationCode, String.valueOf(iOnDutyShiftHoursAmount) + "-Hours Shift OnDuty Limit");

                ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 1 Triggered violation: " + String.valueOf(iOnDutyShiftHoursAmount) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violationOnDuty));

                driverAcum.setVioOnShift(1);
                violations.add(violationOnDuty);
                blnViolation = true;
            }
        }
        return blnViolation;
    }

    /**
     * Moves the cycle start forward only, never back, and always saves. When it moves, cycle hours
     * are recounted from it up to the last stored event; callers add the new hours after it.
     * Returns the static field; exceptions are ignored.
     */
    private static DriverAcum adjustCycle(Driver driver) {
        try {
            if (driverAcum != null && driver != null) {
                long lngTimestampAdjusted = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

                if (lngTimestampAdjusted > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), lngTimestampAdjusted, System.currentTimeMillis() / 1000));
                    driverAcum.setCycleStartTimestamp(lngTimestampAdjusted);
                }
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerCalifornia 7");
            }
        } catch (Exception ignored) {
        }
        return driverAcum;
    }

    /**
     * Public form of adjustCycle that works on the accumulator passed in rather than the static
     * field. It saves only when the cycle start moves, and recounts with an end of 0, which
     * getOnDutyCycle accepts as valid.
     */
    public static void checkAdjustCycle(Driver driver, DriverAcum driverAcum) {
        try {
            if (driverAcum != null && driver != null) {
                long lngTimestampAdjusted = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

                if (lngTimestampAdjusted > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), lngTimestampAdjusted, 0));
                    driverAcum.setCycleStartTimestamp(lngTimestampAdjusted);
                    DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerCalifornia 6");
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Sums the hours spent in ON, D and YM between events stored for the window. Each event after
     * the cycle start closes the interval opened by the event before it: the stored predecessor
     * for the first one, or OFF if there is none. Intervals opened before the start are clipped at
     * the start. Automatic driving events marked as errors are skipped, and time after the last
     * fetched event is not counted. Example: start 1000, ON at 500 and next event at 4600 give 1.0
     * h. Returns 0 when the start is not positive, is not before a non-zero end, or on any error.
     */
    public static double getOnDutyCycle(int hosDriverId, long lngStartCycle, long lngEndCycle) {
        double dActualCycleDuration = 0;
        try {
            if (lngStartCycle > 0 && (lngEndCycle == 0 || lngStartCycle < lngEndCycle)) {
                Event eBefore = null;
                List<Event> cycleEvents = EventBL.GetEventsByTimestamps(hosDriverId, lngStartCycle, lngEndCycle);

                for (Event e : cycleEvents) {
                    if (e.getTimestamp() > lngStartCycle) {
                        if (eBefore == null) {
                            eBefore = EventBL.GetBefore(hosDriverId, e.getTimestamp());
                        }

                        if (eBefore == null) {
                            eBefore = new Event();
                            eBefore.setNewDriverStatus("OFF");
                        }

                        String strLastDifferentActiveDutyStatus = EventBL.GetNewDutyStatus(eBefore);
                        if ("ON".equals(strLastDifferentActiveDutyStatus)
                                || "D".equals(strLastDifferentActiveDutyStatus)
                                || "YM".equals(strLastDifferentActiveDutyStatus)) {

                            if (!EventBL.isAutomaticDrivingEventMarkedAsError(eBefore)) {
                                if (eBefore.getTimestamp() >= lngStartCycle) {
                                    dActualCycleDuration = dActualCycleDuration + ((double) (e.getTimestamp() - eBefore.getTimestamp()) / 3600.0);
                                } else if (eBefore.getTimestamp() < lngStartCycle) {
                                    dActualCycleDuration = dActualCycleDuration + ((double) (e.getTimestamp() - lngStartCycle) / 3600.0);
                                }
                            }
                        }
                    }
                    // An event at or before the start adds nothing but still opens the next
                    // interval.
                    eBefore = e;
                }
            }
        } catch (Exception ignored) {
        }
        return dActualCycleDuration;
    }

    /**
     * Applies split-shift logic to a sleeper interval that caused no reset. A sleeper of 7 h or
     * more may pair with an earlier off-time event: if found, the shift restarts there and that
     * event's on and driving hours are removed. The sleeper's duration and time are then recorded
     * for the on-duty deadline. A shorter sleeper inside an off run of 2 h or more follows the
     * same pairing rules as the OFF case.
     */
    private static void normalSB(Event currentEvent, Event lastDifferentActiveDutyStatus, DriverAcum driverAcum, double decDuration, double decOffAcum, Driver driver, List<Violation> violations) {
        Event e;
        long lngTimestamp, lngTimestamp1;
        List<Event> tempEvents;
        double dAcum, dOnAcum, dOnShiftAcum;

        dOnAcum = lastDifferentActiveDutyStatus.getOnAcum();
        dAcum = lastDifferentActiveDutyStatus.getdAcum();

        dOnShiftAcum = driverAcum.getOnShiftAcum();

        // Threshold of 7 hours for a sleeper period to act as the long part of a split.
        if (decDuration >= 7) {
            tempEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), lastDifferentActiveDutyStatus.getTimestamp());

            // Sleeper berth of 7 hours or longer: look for an off-time event to split the shift with
            Event sbEvent7H = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), decDuration, tempEvents);

            // A match that is already the shift start changes nothing.
            if (sbEvent7H != null && sbEvent7H.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                driverAcum.setShiftStartTimestamp(sbEvent7H.getTimestamp());
                driverAcum.setOnShiftAcum(dOnShiftAcum - sbEvent7H.getOnAcum());
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEvent7H.getdAcum());
                dOnAcum = dOnAcum - sbEvent7H.getOnAcum();
                dAcum = dAcum - sbEvent7H.getdAcum();

                // remove violations that no longer apply from the new shift start
                resetViolations(currentEvent, violations, driver, lastDifferentActiveDutyStatus.getTimestamp());
            }

            // The long-sleeper state is recorded whether or not a pairing event was found;
            // addViolationShiftOnDuty extends the deadline by it.
            driverAcum.setSb8H(1);
            driverAcum.setSbSplitDuration(decDuration);
            driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
        } else if (currentEvent.getOffAcumUSA() >= 2.0) {
            driverAcum.setOffSplit(1);
            driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());

            e = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (e != null) {
                lngTimestamp = driverAcum.getShiftStartTimestamp() - (long) (e.getOffAcumUSA() * 3600.0);
            } else {
                lngTimestamp = driverAcum.getShiftStartTimestamp();
            }

            lngTimestamp1 = currentEvent.getTimestamp() - (long) (3600.0 * currentEvent.getOffAcumUSA());
            tempEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), lngTimestamp, lngTimestamp1);

            // Off-duty of 2 hours or more: look for a sleeper berth event to split the shift with
            Event sbEvent2H = SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), tempEvents);

            if (sbEvent2H != null) {
                // Applied only when the previous event's off run was below 2 h, so the run crossed
                // 2 h in this interval.
                if (lastDifferentActiveDutyStatus.getOffAcumUSA() < 2.0) {
                    if (sbEvent2H.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                        double dMinusAmount = sbEvent2H.getOnAcum() + lastDifferentActiveDutyStatus.getOffAcumUSA();
                        dAcum = dAcum - sbEvent2H.getdAcum();
                        driverAcum.setOnShiftAcum(dOnShiftAcum - dMinusAmount);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEvent2H.getdAcum());
                        dOnAcum = dOnAcum - dMinusAmount;

                    } else {
                        double dMinusAmount = lastDifferentActiveDutyStatus.getOffAcumUSA();
                        dOnAcum = dOnAcum - dMinusAmount;
                        driverAcum.setOnShiftAcum(dOnShiftAcum - dMinusAmount);
                    }
                    driverAcum.setShiftStartTimestamp(sbEvent2H.getTimestamp());
                    driverAcum.setSb8H(0);
                    driverAcum.setSbSplitTimestamp(0);
                    driverAcum.setSbSplitDuration(0);
                    resetViolations(currentEvent, violations, driver, lngTimestamp1);
                }
            }

            if (sbEvent2H == null && (decDuration < 7)) {
                // Without a pairing sleeper event, the interval less GetAmountExemption is added
                // to the on-shift tallies, as for OFF time.
                double dAmountExemption = Math.abs(decDuration - EventBL.GetAmountExemption(lastDifferentActiveDutyStatus, currentEvent, driver));
                dOnAcum = dOnAcum + dAmountExemption;
                driverAcum.setOnShiftAcum(dOnShiftAcum + dAmountExemption);
            }
        }

        // A sleeper below 7 h in an off run under 2 h changes no tallies; the event just carries
        // the previous accumulators forward.
        UpdateAcum(currentEvent, dOnAcum, dAcum, 0, decDuration, 0, 0);
    }

    /**
     * Called after the shift start has moved. It removes break, shift-driving and shift on-duty
     * violations dated at or after the new start, both from the pending list and from storage;
     * cycle violations are kept. Each stored deletion is queued for the server. If any pending
     * violation was dropped while driving exceeds 8 h or on-shift exceeds the limit,
     * EventManagerUtil recomputes violations from the given timestamp. Errors are ignored.
     */
    private static void resetViolations(Event event, List<Violation> violations, Driver driver, long timestamp) {
        try {
            List<Integer> violationCodesList = new ArrayList<>();
            Gson gsonToTransfer = new Gson();

            violationCodesList.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            violationCodesList.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            violationCodesList.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            List<Violation> pendingRemove = new ArrayList<>();

            if (violations != null && violations.size() != 0) {
                for (int i = 0; i < violations.size(); i++) {
                    if (violationCodesList.contains(violations.get(i).getViolationCode()) && violations.get(i).getViolationTimestamp()
                            >= driverAcum.getShiftStartTimestamp()) {
                        pendingRemove.add(violations.get(i));
                    }
                }

                violations.removeAll(pendingRemove);
            }

            // delete stored violations of these codes since the shift start and request their deletion on the server
            List<Violation> recentViolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (recentViolations != null && recentViolations.size() > 0) {
                for (int i = 0; i < recentViolations.size(); i++) {
                    Violation currentViolation = recentViolations.get(i);
                    if (violationCodesList.contains(currentViolation.getViolationCode())) {
                        String data;
                        // send the whole violation if it has no server id yet
                        if (currentViolation.getHosViolationId() == 0) {
                            data = gsonToTransfer.toJson(currentViolation);
                        } else {
                            ViolationResponse vioRes = new ViolationResponse();
                            vioRes.setHosViolationId(currentViolation.getHosViolationId());
                            data = gsonToTransfer.toJson(vioRes);
                        }
                        Transfer transfer = new Transfer();
                        transfer.setData(data);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                        ViolationBL.DeleteViolationsByLocalId(currentViolation.getLocalViolationId());
                    }
                }
            }

            if (pendingRemove.size() > 0) {
                int iMaxHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()), (driver.getShortHaulEnabled() == 1));
                if (driverAcum.getDrvShiftAcum() > 8.0 || iMaxHours < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, timestamp);
                }
            }

        } catch (Exception ignored) {
        }
    }

    private static void setLast30BreakTimestamp(Event currentEvent, Event previousEvent) {
        // Acts only when the previous status was not driving; it counts as driving only if both
        // type and code match. It also skips when the current event is already the marker.
        if (currentEvent.getTimestamp() != driverAcum.getLastBreakTimestamp() && (previousEvent.getEventType() != EventTypeInfo.DUTY_STATUS_D.getEventType() || previousEvent.getEventCode() != EventTypeInfo.DUTY_STATUS_D.getEventCode())) {
            // The previous event is the marker itself, so the marker slides forward; the break
            // flag is left as it is.
            if (previousEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
                //Just consecutive break, move initial break timestamp
                driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
            } else if (currentEvent.getDurationTime() >= 0.5 || currentEvent.getOffAcumUSA() >= 0.5) {
                //30 min or more break taken
                driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                driverAcum.setVioBreak(0);
            } else {
                Header nextToFirstEvent = EventBL.getNextToFirstPreviousDriving(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());

                if (nextToFirstEvent != null) {
                    // Adds up non-driving time from the header returned within the shift. Example:
                    // a header 2400 s before the event gives 0.67 h, enough to count as a break.
                    double dBreakHours = (currentEvent.getTimestamp() - nextToFirstEvent.getTimestamp()) / 3600.0;
                    if (dBreakHours >= 0.5) {
                        //30 min or more TOTAL break taken... erased violation flag
                        driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                        driverAcum.setVioBreak(0);
                    }
                }
            }
        }
    }
}
