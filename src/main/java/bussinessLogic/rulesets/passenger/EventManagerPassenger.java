/*
 * Applies hours-of-service accounting to each new duty status event.
 * UpdateValuesForDutyStatusChange loads or creates the driver's DriverAcum, measures the period
 * between the previous and active events, and adds it to off-duty, on-duty, driving and cycle
 * totals according to that period's status. Off and sleeper periods can reset the shift or pair up
 * as a sleeper split that moves the shift start through moveDCP, and driving periods run
 * checkViolations against rule-set limits. The event, any new violations and the totals are then
 * stored and queued for transfer, and getOnDutyCycle rebuilds cycle hours from stored events
 * whenever the cycle start moves forward.
 */
package bussinessLogic.rulesets.passenger;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.EventInformation;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Has only static methods; apart from the constant TAG, nothing is kept between calls except what
 * is read and written through DriverAcumBL, EventBL and ViolationBL.
 */
public class EventManagerPassenger {
    /**
     * Tag passed to ApolloLogger for every log line written here.
     */
    private static final String TAG = "EventManagerPassenger";

    /**
     * Places the time of day of origTimestamp on the start and end dates of a duty status.
     * @param origTimestamp timestamp whose time of day is used
     * @param startDate start of the duty status
     * @param endDate end of the duty status
     * @return the resulting timestamp if it falls inside the duty status, 0 otherwise. Timestamps are in seconds.
     */
    public static long GetStartDayInsideStatus(long origTimestamp, long startDate, long endDate) {
        try {
            // Inputs are seconds, so they are scaled to milliseconds for Date and scaled back on
            // return; Calendar uses the device's default time zone, so the result depends on it.
            Date origDate = new Date(origTimestamp * 1000);
            Calendar dateOrig = Calendar.getInstance();
            dateOrig.setTime(origDate);

            Date startDateD = new Date(startDate * 1000);
            Calendar startDateCal = Calendar.getInstance();
            startDateCal.setTime(startDateD);
            startDateCal.set(Calendar.HOUR_OF_DAY, dateOrig.get(Calendar.HOUR_OF_DAY));
            startDateCal.set(Calendar.MINUTE, dateOrig.get(Calendar.MINUTE));
            startDateCal.set(Calendar.SECOND, dateOrig.get(Calendar.SECOND));

            Date endDateD = new Date(endDate * 1000);
            Calendar endDateCal = Calendar.getInstance();
            endDateCal.setTime(endDateD);
            endDateCal.set(Calendar.HOUR_OF_DAY, dateOrig.get(Calendar.HOUR_OF_DAY));
            endDateCal.set(Calendar.MINUTE, dateOrig.get(Calendar.MINUTE));
            endDateCal.set(Calendar.SECOND, dateOrig.get(Calendar.SECOND));
            //check if startDayTimestamp time is greater than start date of duty status and less than end date of duty status.

            if (startDateD.before(startDateCal.getTime()) && endDateD.after(startDateCal.getTime())) {
                return startDateCal.getTimeInMillis() / 1000;
            } else if (startDateD.before(endDateCal.getTime()) && endDateD.after(endDateCal.getTime())) {
                return endDateCal.getTimeInMillis() / 1000;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.GetStartDayInsideStatus: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "GetStartDayInsideStatus", e);
        }
        return 0;
    }

    /**
     * Moves the reset marker from the previous event to the active one: the previous event is
     * cleared, saved and queued only if it held the marker. The shift totals then restart at the
     * active event's time while cycle hours and cycle start are kept. DriverAcum is changed but
     * not saved here; the caller saves it.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event activeEvent, Event lastEvent) {
        if (lastEvent.getResetType() == 1) {
            lastEvent.setResetType(0);
            EventBL.UpdateEvent(lastEvent);
            EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal());
        }

        // Shift, sleeper split, off split and last break timestamps all restart at the active
        // event, and on-shift hours restart at zero.
        UpdateDriverAcum(driverAcum, 0.0, driverAcum.getOnCycleAcum(), activeEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(),
                activeEvent.getTimestamp(), activeEvent.getTimestamp(), activeEvent.getTimestamp());
        activeEvent.setOnAcum(0);
        activeEvent.setdAcum(0);
        activeEvent.setResetType(1);
    }

    /**
     * The off-duty argument is written to both offAcum and offDuty, so the two always match after
     * this call.
     */
    private static void UpdateAcum(Event activeEvent, double originOnAcum, double originDAcum, int originResetType,
                                   double originOffDuty, double originOnDuty, double originOnDuty24H, double originOffDutyForUSA) {
        try {
            activeEvent.setOnAcum(originOnAcum);
            activeEvent.setdAcum(originDAcum);
            activeEvent.setResetType(originResetType);
            activeEvent.setOffAcum(originOffDuty);
            activeEvent.setOffDuty(originOffDuty);
            activeEvent.setOffAcumUSA(originOffDutyForUSA);
            activeEvent.setOnDuty(originOnDuty);
            activeEvent.setOnDuty24H(originOnDuty24H);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.UpdateAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Whatever is passed, drive-shift hours, split durations, sb8H, offSplit and every violation
     * flag are zeroed, so a call also re-arms violation reporting for the new shift.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double originOnShiftAcum, double originOnCycleAcum, long originShiftStartTimestamp,
                                         long originCycleStartTimestamp, long originSbSplitTimestamp, long originOffSplitTimestamp, long originLastBreakTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0.0);
            driverAcum.setOnShiftAcum(originOnShiftAcum);
            driverAcum.setOnCycleAcum(originOnCycleAcum);
            driverAcum.setShiftStartTimestamp(originShiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(originCycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(originSbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(originOffSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(originLastBreakTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Must be given the event before it is stored, because its accumulators, duration and
     * additional data are filled here and then EventBL.AddEvent saves it. When lastEvent is null,
     * the driver's last active duty status event is used. Returns the updated DriverAcum, or
     * whatever was built before an exception, which may be null.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event activeEvent, Event lastEvent, Driver activeDriver, List<Violation> violationList, int transferMotive,
                                                             EventInformation eventInfo) {
        DriverAcum driverAcum = null;
        // New violations from checkViolations are added to this list, so a null argument is
        // replaced rather than rejected.
        if (violationList == null) {
            violationList = new ArrayList<>();
        }

        try {
            driverAcum = null;
            // Clears values that may already be on the event, so a previous event with no matching
            // status case leaves them at zero.
            activeEvent.setResetType(0);
            activeEvent.setOnAcum(0);
            activeEvent.setdAcum(0);
            driverAcum = DriverAcumBL.GetDriverAcum(activeEvent.getHosDriverId());
            if (lastEvent == null) {
                lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeEvent.getHosDriverId());
            }

            // First event for this driver: a new record starts the shift and split timestamps at
            // this event and the cycle at the rule set's starting timestamp.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(activeDriver.getHosDriverId(), 0.0, 0.0, 0.0, activeEvent.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(activeDriver, activeEvent.getTimestamp()), 0, 0, 0, 0, 0.0,
                        activeEvent.getTimestamp(), 0, activeEvent.getTimestamp(), 0, activeEvent.getTimestamp(), 0, 0,
                        0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, activeEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (lastEvent == null) {
                UpdateDriverAcum(driverAcum, 0.0, 0.0, activeEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(activeDriver,
                        activeEvent.getTimestamp()), activeEvent.getTimestamp(), activeEvent.getTimestamp(), activeEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerPassenger 1");
            }

            if (lastEvent != null) {
                // daStatus is the status of the period that just ended, from lastEvent to
                // activeEvent; the switch below charges that period, not the new status.
                String daStatus = EventBL.GetNewDutyStatus(lastEvent);
                // Seconds to hours, so 5400 seconds gives 1.5.
                double diff = (activeEvent.getTimestamp() - lastEvent.getTimestamp()) / (60.0 * 60);
                activeEvent.setDurationTime(diff);

                if (EventBL.isEventDrivingAutomatic(lastEvent)) {
                    // For an automatic driving event flagged with clientData1 equal to 1, the
                    // status of the event before it is used instead. If that event is missing or
                    // is also such a flagged event, an OFF event at the same time is assumed.
                    if (lastEvent.getClientData1() == 1) {
                        Event last2 = EventBL.GetBefore(lastEvent.getHosDriverId(), lastEvent.getTimestamp());
                        if (last2 == null || (EventBL.isEventDrivingAutomatic(last2) && last2.getClientData1() == 1)) {
                            last2 = new Event(); // add default duty status
                            last2.setNewDriverStatus("OFF");
                            last2.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                            last2.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                            last2.setTimestamp(lastEvent.getTimestamp());
                        }
                        daStatus = EventBL.GetNewDutyStatus(last2);
                    }
                }
                switch (daStatus) {
                    // Off duty and PU both count as rest: on and driving hours carry over from the
                    // previous event unchanged, offAcum becomes this period, and offAcumUSA grows
                    // by it, so a run of off and sleeper periods adds up until an on-duty or
                    // driving period sets it back to zero.
                    case "OFF":
                    case "PU": {
                        driverAcum = adjustCycle(driverAcum, activeDriver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum());
                        double oldOnAcum = lastEvent.getOnAcum();
                        double oldDAcum = lastEvent.getdAcum();
                        double oldOffDuty = lastEvent.getOffAcumUSA();
                        UpdateAcum(activeEvent, oldOnAcum, oldDAcum, 0, diff, 0, 0, oldOffDuty + diff);
                        // Eight hours of rest in a row restart the shift. Example: a previous
                        // offAcumUSA of 5 plus a 3.5-hour period gives 8.5, so ShiftReset runs.
                        if (activeEvent.getOffAcumUSA() >= 8) {
                            ShiftReset(driverAcum, activeEvent, lastEvent);
                        }
                        break;
                    }
                    // Sleeper berth counts as rest the same way as OFF and can also reset the
                    // shift, but a shorter sleeper period of at least 2 hours may count as one
                    // half of a split.
                    case "SB": {
                        driverAcum = adjustCycle(driverAcum, activeDriver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum());
                        double oldOnAcum = lastEvent.getOnAcum();
                        double oldDAcum = lastEvent.getdAcum();
                        double oldOffDuty = lastEvent.getOffAcumUSA();
                        UpdateAcum(activeEvent, oldOnAcum, oldDAcum, 0, diff, 0, 0, oldOffDuty + diff);
                        if (activeEvent.getOffAcumUSA() >= 8) {
                            ShiftReset(driverAcum, activeEvent, lastEvent);
                        } else if (activeEvent.getDurationTime() >= 2) {
                            // Sleeper berth split: pair this period with an earlier one to move the duty calculation point
                            if (driverAcum.getSbSplitTimestamp() == 0) {
                                // A period that starts right at the shift start is not kept as a
                                // split half.
                                if (driverAcum.getShiftStartTimestamp() != activeEvent.getTimestamp()) {
                                    driverAcum.setSbSplitTimestamp(activeEvent.getTimestamp());
                                    driverAcum.setSbSplitDuration(activeEvent.getDurationTime());
                                }
                            } else {
                                // Example: a stored 3-hour half plus this 5-hour period gives 8,
                                // so the shift start moves to this period if canMoveDCP allows it.
                                if (driverAcum.getSbSplitDuration() + activeEvent.getDurationTime() >= 8) {
                                    if (canMoveDCP(driverAcum)) {
                                        moveDCP(driverAcum, activeEvent);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0.0);
                                    }
                                } else {
                                    // The two halves are under 8 hours, so an event between the
                                    // shift start and the stored half is searched for that pairs
                                    // with this period instead.
                                    Event closerEvent = findCloserEventToSplit(driverAcum.getShiftStartTimestamp(),
                                            driverAcum.getSbSplitTimestamp(), activeEvent);
                                    if (closerEvent != null && canMoveDCP(driverAcum)) {
                                        driverAcum.setSbSplitTimestamp(closerEvent.getTimestamp());
                                        driverAcum.setSbSplitDuration(closerEvent.getDurationTime());
                                        moveDCP(driverAcum, closerEvent);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0.0);
                                    }
                                }
                                // After moveDCP with the active event the shift start equals its
                                // timestamp, so this period is not stored again; in other cases it
                                // becomes the new stored half.
                                if (driverAcum.getShiftStartTimestamp() != activeEvent.getTimestamp()) {
                                    driverAcum.setSbSplitTimestamp(activeEvent.getTimestamp());
                                    driverAcum.setSbSplitDuration(activeEvent.getDurationTime());
                                }
                            }
                        }
                        break;
                    }
                    case "D": // D
                        if (EventBL.isEventDrivingAutomatic(lastEvent)) {
                            if (lastEvent.getClientData1() == 1) {
                                break; // automatic driving with client data flag set is not counted as driving time
                            }
                        }
                        // The exemption from GetAmountExemption is taken off the period and the
                        // absolute value is kept. Example: a 3-hour period with a 1-hour exemption
                        // counts 2 hours.
                        double excemptionFinalAmount = EventBL.GetAmountExemption(lastEvent, activeEvent, activeDriver);
                        excemptionFinalAmount = Math.abs(diff - excemptionFinalAmount);
                        double newOnAcum = lastEvent.getOnAcum() + excemptionFinalAmount;

                        double oldDAcum = lastEvent.getdAcum();
                        // Driving adds to both on-duty and driving totals on the event and on the
                        // shift, and the zero off-duty values end any run of rest.
                        UpdateAcum(activeEvent, newOnAcum, oldDAcum + excemptionFinalAmount, 0, 0.0, excemptionFinalAmount, 0.0, 0.0);
                        newOnAcum = driverAcum.getOnShiftAcum() + excemptionFinalAmount;
                        driverAcum.setOnShiftAcum(newOnAcum);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + excemptionFinalAmount);
                        // The cycle start is moved before the hours are added, so a recomputed
                        // cycle total still gains this period.
                        driverAcum = adjustCycle(driverAcum, activeDriver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + excemptionFinalAmount);
                        // Checked with the updated totals; when the new status is also D, the
                        // check below runs again, and the violation flags set on driverAcum keep a
                        // category from being added twice.
                        checkViolations(activeEvent, lastEvent, driverAcum, activeDriver, violationList);
                        break;
                    case "PS": // PS
                    case "YM": // YM
                    case "ON": { // ON
                        // excemptionFinalAmount and newOnAcum come from the D case declarations,
                        // since all switch cases share one scope; removing or moving those
                        // declarations breaks this case.
                        excemptionFinalAmount = EventBL.GetAmountExemption(lastEvent, activeEvent, activeDriver);
                        excemptionFinalAmount = Math.abs(diff - excemptionFinalAmount);
                        double oldOnAcum = lastEvent.getOnAcum() + excemptionFinalAmount;
                        // ON, PS and YM periods count as on-duty time only: driving hours carry
                        // over unchanged and no limit is checked here.
                        UpdateAcum(activeEvent, oldOnAcum, lastEvent.getdAcum(), 0, 0.0, excemptionFinalAmount, 0.0, 0.0);
                        newOnAcum = driverAcum.getOnShiftAcum() + excemptionFinalAmount;
                        driverAcum.setOnShiftAcum(newOnAcum);
                        driverAcum = adjustCycle(driverAcum, activeDriver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + excemptionFinalAmount);
                        break;
                    }
                    default:
                        break;
                }

                // A driving event that starts while a limit is already exceeded is checked even
                // when the period before it was not driving.
                if (EventBL.GetNewDutyStatus(activeEvent).equals("D")) {
                    checkViolations(activeEvent, lastEvent, driverAcum, activeDriver, violationList);
                }
            }
            // Additional data is built from MySingleton's active driver, not from the activeDriver
            // argument.
            activeEvent.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), driverAcum, activeEvent, lastEvent));
            // The id returned by the store call is kept on the event before it is queued for
            // transfer.
            activeEvent.setHosHeaderId(EventBL.AddEvent(activeEvent));
            EventBL.AddEventToTransfer(activeEvent, transferMotive);
            // Duplicates from the two checkViolations calls are removed before each violation is
            // stored, given its local id and queued.
            violationList = ViolationBL.RemoveRepeatedViolations(violationList);
            for (Violation violation : violationList) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            // Saved last so the stored totals include any shift reset, split move or violation
            // flag set above.
            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerPassenger 2");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.UpdateValuesForNewDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return driverAcum;
    }

    /**
     * Moves the cycle start forward only, never back, and saves on every call. When the start
     * moves, the cycle total is recomputed from it up to the last stored event.
     */
    private static DriverAcum adjustCycle(DriverAcum driverAcum, Driver activeDriver) {
        if (driverAcum == null || activeDriver == null) {
            return driverAcum;
        }
        try {
            // GetDaysCycleTimestamp gives the earliest time the rule set's cycle may start for
            // this record.
            long daysCyTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());
            if (daysCyTimestamp > driverAcum.getCycleStartTimestamp()) {
                // The new total counts on-duty hours from the new cycle start up to the current
                // time.
                driverAcum.setOnCycleAcum(getOnDutyCycle(activeDriver.getHosDriverId(), daysCyTimestamp, System.currentTimeMillis() / 1000));
                driverAcum.setCycleStartTimestamp(daysCyTimestamp);
            }
            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerPassenger 4");
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return driverAcum;
    }

    /**
     * A sleeper split may move the shift start only while driving is at most 10 hours and on-duty
     * at most 15 hours in the shift.
     */
    private static boolean canMoveDCP(DriverAcum driverAcum) {
        return (driverAcum.getDrvShiftAcum() <= 10 && driverAcum.getOnShiftAcum() <= 15);
    }

    /**
     * Same forward move as adjustCycle, but it saves only when the cycle start actually moves, and
     * it passes 0 as the end so getOnDutyCycle applies no end bound check.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver activeDriver) {
        if (driverAcum == null || activeDriver == null) {
            return;
        }

        try {
            long daysCyTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());
            if (daysCyTimestamp > driverAcum.getCycleStartTimestamp()) {
                driverAcum.setOnCycleAcum(getOnDutyCycle(activeDriver.getHosDriverId(), daysCyTimestamp, 0));
                driverAcum.setCycleStartTimestamp(daysCyTimestamp);
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerPassenger 3");
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Tests the driving shift, on-duty shift and on-duty cycle limits in that order; each is
     * skipped when the rule set gives no code or no hours, or when its flag on driverAcum is
     * already set. newDutyStatus is the status of the period that just ended.
     */
    private static void checkViolations(Event activeEvent, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> violationList) {
        if (activeEvent == null || previousEvent == null || driverAcum == null || driver == null || violationList == null) {
            return;
        }

        Violation violation = null;
        try {
            String newDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
            String activeEventStatus = EventBL.GetNewDutyStatus(activeEvent);

            int violCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            int violHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);

            // ***************** Driving Shift Limit ********************
            if (violCode > 0 && violHours > 0 && driverAcum.getVioDrvShift() == 0) {
                if (driverAcum.getDrvShiftAcum() > violHours) {
                    if (newDutyStatus.equals("D")) {
                        // Finds when the limit was crossed by going back from the active event by
                        // the excess hours. Example: 11.5 driving hours against a limit of 11
                        // gives 1800 seconds back, so an active time of 50000 gives 48200.
                        long timestamp = (long) (activeEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - violHours) * 3600));
                        // The crossing is kept only when it falls inside the driving period just
                        // ended; otherwise no violation is made for this category.
                        if (timestamp > previousEvent.getTimestamp() && timestamp <= activeEvent.getTimestamp()) {
                            violation = new Violation(activeEvent.getHosDriverId(), previousEvent.getTimestamp(), timestamp, violCode, String.valueOf(violHours) + "-Hours Shift Driving Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 6 Triggered violation: " + String.valueOf(violHours) + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                        }
                    } else if (activeEventStatus.equals("D")) {
                        violation = new Violation(activeEvent.getHosDriverId(), activeEvent.getTimestamp(), activeEvent.getTimestamp(),
                                violCode, String.valueOf(violHours) + "-Hours Shift Driving Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 6 Triggered violation: " + String.valueOf(violHours) + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                    }
                    if (violation != null) {
                        // The flag stops this category from being reported again until
                        // UpdateDriverAcum clears it at the next shift reset.
                        driverAcum.setVioDrvShift(1);
                        violationList.add(violation);
                    }
                }
            }
            // ***************** END Driving Shift Limit ********************
            violation = null;
            // The on-duty shift limit depends on adverse conditions on the active event and on
            // whether the driver has short haul enabled.
            violHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), activeEvent.getAdverseConditions()),
                    (driver.getShortHaulEnabled() == 1));
            violCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

            // ******************* On Duty Shift Limit **********************
            if (violCode > 0 && violHours > 0 && driverAcum.getVioOnShift() == 0) {
                if (driverAcum.getOnShiftAcum() > violHours) {
                    if (newDutyStatus.equals("D")) {
                        // Same crossing calculation as for driving, using on-shift hours.
                        long summatory = (long) (activeEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - violHours) * 3600));
                        if (summatory > previousEvent.getTimestamp() && summatory <= activeEvent.getTimestamp()) {
                            violation = new Violation(activeEvent.getHosDriverId(), previousEvent.getTimestamp(), summatory, violCode, String.valueOf(violHours) + "-Hours Shift OnDuty Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 7 Triggered violation: " + String.valueOf(violHours) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                        }
                    } else if (activeEventStatus.equals("D")) {
                        violation = new Violation(activeEvent.getHosDriverId(), activeEvent.getTimestamp(), activeEvent.getTimestamp(),
                                violCode, String.valueOf(violHours) + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 8 Triggered violation: " + String.valueOf(violHours) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                    }
                    if (violation != null) {
                        driverAcum.setVioOnShift(1);
                        violationList.add(violation);
                    }
                }
            }
            // ********************* END On Duty Shift Limit **********************

            // ******************* On-Duty Cycle Limit **********************
            violation = null;
            // Cycle limit from the rule set, checked against the running cycle total.
            violHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            violCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            if (violCode > 0 && violHours > 0 && driverAcum.getVioOnCycle() == 0) {
                if (driverAcum.getOnCycleAcum() > violHours) {
                    if (newDutyStatus.equals("D")) {
                        long timestamp = (long) (activeEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - violHours) * 3600));
                        if (timestamp > previousEvent.getTimestamp() && timestamp <= activeEvent.getTimestamp()) {
                            violation = new Violation(activeEvent.getHosDriverId(), previousEvent.getTimestamp(), timestamp, violCode, String.valueOf(violHours) + " Hours On-Duty Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 9 Triggered violation: " + String.valueOf(violHours) + "-Hours On-Duty Limit" + new Gson().toJson(violation));
                        }
                    } else if (activeEventStatus.equals("D")) {
                        violation = new Violation(activeEvent.getHosDriverId(), activeEvent.getTimestamp(), activeEvent.getTimestamp(),
                                violCode, String.valueOf(violHours) + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 10 Triggered violation: " + String.valueOf(violHours) + "-Hours On-Duty Limit" + new Gson().toJson(violation));
                    }
                    if (violation != null) {
                        driverAcum.setVioOnCycle(1);
                        violationList.add(violation);
                    }
                }
            }
            // ******************* END On-Duty Cycle Limit **********************
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerPassenger.CheckViolations: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Reverses the fetched order, then returns the event visited just before an SB event when that
     * event's duration plus the active period's is at least 8 hours. Returns null when the list is
     * empty or no pairing reaches 8 hours.
     */
    private static Event findCloserEventToSplit(long shiftStartTimestamp, long sbSplitTimestamp, Event activeEvent) {
        Event found = null;
        List<Event> prevEvents = EventBL.GetEventsByTimestamps(activeEvent.getHosDriverId(), shiftStartTimestamp, sbSplitTimestamp);
        Collections.reverse(prevEvents);
        for (Event event : prevEvents) {
            if ("SB".equals(event.getNewDriverStatus())) {
                if (found != null) {
                    double combinedSplitHours = found.getDurationTime() + activeEvent.getDurationTime();
                    if (combinedSplitHours >= 8) {
                        return found;
                    }
                }
            }
            // Set on every pass, so found is always the event visited immediately before the
            // current one.
            found = event;
        }
        return null;
    }

    /**
     * Sums hours spent in ON, D, YM or PS from timestampOn onward; each interval is counted when
     * the next fetched event closes it, so time after the last fetched event is not included.
     * Returns 0 for a start that is not positive or that is not before a nonzero end.
     */
    public static double getOnDutyCycle(int driverId, long timestampOn, long timestampOff) {
        double amount = 0.0;
        if (timestampOn <= 0 || (timestampOff != 0 && timestampOn >= timestampOff)) {
            return amount;
        }
        try {
            List<Event> events = EventBL.GetEventsByTimestamps(driverId, timestampOn, timestampOff);
            Event lastEvent = null;
            for (Event event : events) {
                // Events at or before the start add nothing but still become lastEvent, so the
                // status in force at the start is known.
                if (event.getTimestamp() > timestampOn) {
                    if (lastEvent == null) {
                        // For the first event after the start, the status in force before it is
                        // looked up; with none, OFF is assumed, which adds nothing.
                        lastEvent = EventBL.GetBefore(driverId, event.getTimestamp());
                    }
                    if (lastEvent == null) {
                        lastEvent = new Event();
                        lastEvent.setNewDriverStatus("OFF");
                    }

                    String status = EventBL.GetNewDutyStatus(lastEvent);
                    if ("ON".equals(status) || "D".equals(status)
                            || "YM".equals(status) || "PS".equals(status)) {
                        // Automatic driving events marked as errors add no hours.
                        if (!EventBL.isAutomaticDrivingEventMarkedAsError(lastEvent)) {
                            if (lastEvent.getTimestamp() >= timestampOn) {
                                amount += (event.getTimestamp() - lastEvent.getTimestamp()) / (60.0 * 60);
                            } else if (lastEvent.getTimestamp() < timestampOn) {
                                // An interval that began before the start is counted from the
                                // start only. Example: the start is 1000, ON began at 400 and the
                                // next event is at 4600, giving (4600 - 1000) / 3600 = 1 hour.
                                amount += (event.getTimestamp() - timestampOn) / (60.0 * 60);
                            }
                        }
                    }
                }
                lastEvent = event;
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return amount;
    }

    /**
     * Subtracts the break event's totals from the shift, keeps the cycle total, then
     * starts the shift there. An on-shift total of 11 h with an event onAcum of 7 h leaves 4 h.
     * Split fields are left for the caller to clear.
     */
    private static void moveDCP(DriverAcum driverAcum, Event breakEvent) {
        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - breakEvent.getOnAcum());
        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - breakEvent.getdAcum());
        // The new shift start is what makes the sleeper branch skip storing the active period
        // again after a pair is used.
        driverAcum.setShiftStartTimestamp(breakEvent.getTimestamp());
    }
}
