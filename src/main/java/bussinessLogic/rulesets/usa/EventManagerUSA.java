/*
 * Records a new duty status change event for a driver and keeps the hours-of-service totals
 * current. UpdateValuesForDutyStatusChange takes the new event and the one before it and finds how
 * long the previous status lasted. It credits that time to the event and to the driver's
 * accumulated record, and detects shift resets, cycle resets, sleeper or off-duty splits,
 * 30-minute breaks and limit violations. It then stores the event, the violations and the record,
 * and queues them for transfer. The private helpers all read and write the static driverAcum
 * field, so they rely on UpdateValuesForDutyStatusChange having loaded it first.
 * GetStartDayInsideStatus, getOnDutyCycle and checkAdjustCycle work only on their arguments and
 * stored events.
 */
package bussinessLogic.rulesets.usa;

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

public class EventManagerUSA {

    private static final String TAG = "EventManagerUSA";
    /**
     * Accumulated record of the driver whose event is being processed.
     * UpdateValuesForDutyStatusChange loads or creates it, and the private helpers then change it
     * and save it through DriverAcumBL. The value stays in place between calls until the next
     * load.
     */
    private static DriverAcum driverAcum;

    /**
     * Sets bit 0 and leaves every other bit as it is; for example 4 becomes 5 and 5 stays 5.
     */
    public static int EnableAdverseCondition(int adverseCondition) {
        return adverseCondition | 1;
    }

    /**
     * The mask 0xfe keeps only bits 1 to 7, so this clears bit 0 and also drops any bit above bit
     * 7; for example 5 becomes 4.
     */
    public static int DisableAdverseCondition(int adverseCondition) {
        return adverseCondition & 0xfe;
    }

    /**
     * True only when bit 0 is set; for example 3 gives true and 2 gives false.
     */
    public static boolean IsAdverseConditionEnable(int adverseCondition) {
        return ((adverseCondition & 1) == 1);
    }

    // No time is added for any duty status
    private static void AddTimeBeforeDriving(Event event, double duration) {
        try {
            switch (EventBL.GetNewDutyStatus(event)) {
                case "D":
                case "ON":
                case "PS":
                case "PU":
                case "SB":
                case "YM":
                case "OFF":
                case "ON-WT":
                default:
                    break;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.AddTimeBeforeDriving: ", e.getMessage());
        }
    }

    /**
     * Credits the time since beforeDuty to actualDuty and to driverAcum according to the previous
     * status. It records break and adverse condition data and checks violations, then saves the
     * driver and the event. Only when the event is stored does it also save the violations and the
     * accumulated record. On any exception the error is reported and the current driverAcum is
     * still returned. The violations list is filled in place and may also have entries removed by
     * resetViolations.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations,
                                                             int transferMotive, EventInformation eventInformation) {

        // Later steps add to this list and the final loop iterates it, so a null list is replaced
        // by an empty one.
        if (violations == null)
            violations = new ArrayList<>();

        ApolloLogger.getInstance().d(TAG, "Inside UpdateValuesForDutyStatusChange driver: " + new Gson().toJson(driver)
                + " actualDuty: " + new Gson().toJson(actualDuty) + " beforeDuty: " +
                new Gson().toJson(beforeDuty) + " eventInformation: " + new Gson().toJson(eventInformation));

        try {
            // The accumulators start at zero, so any branch below that does not call UpdateAcum
            // (for example the D case after an automatic driving event with client data 1) leaves
            // zeros on the event.
            actualDuty.setResetType(0);
            actualDuty.setOnAcum (0);
            actualDuty.setdAcum (0);
            // Sets the shared field that every private helper reads from here on.
            driverAcum = DriverAcumBL.GetDriverAcum(actualDuty.getHosDriverId());

            // The lookup can still return null for a driver with no earlier duty status, and that
            // case skips all the crediting below.
            if (beforeDuty == null)
                beforeDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(actualDuty.getHosDriverId());

            // No record yet: a new one is created with zero totals and the event time in its
            // timestamp fields, with the cycle start taken from the rule set. It is then stored.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, actualDuty.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, actualDuty.getTimestamp()), 0, 0,
                        0, 0, 0, actualDuty.getTimestamp(), 0, actualDuty.getTimestamp(), 0, actualDuty.getTimestamp(),
                        0, actualDuty.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, actualDuty.getTimestamp(), actualDuty.getTimestamp(),
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0L);

                DriverAcumBL.AddDriverAcum(driverAcum);
            }
            else if (beforeDuty == null) {
                // A record exists but there is no previous event, so the shift and the cycle
                // restart at this event with zero totals and cleared violation and split flags.
                UpdateDriverAcum(0, 0, actualDuty.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, actualDuty.getTimestamp()),
                        actualDuty.getTimestamp(), actualDuty.getTimestamp(), actualDuty.getTimestamp());

                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerUSA 1");
            }

            // Without a previous event only the save steps below run, so the first event keeps
            // zero accumulators.
            if (beforeDuty != null) {
                String statusBeforeDuty     = EventBL.GetNewDutyStatus(beforeDuty);
                String statusActualDuty     = EventBL.GetNewDutyStatus(actualDuty);
                // Timestamps are in seconds, so this is hours; for example 1,000 s to 6,400 s
                // gives 5,400 / 3,600 = 1.5.
                double duration             = ((double) (actualDuty.getTimestamp() - beforeDuty.getTimestamp()) / 3600);
                // The stored duration is read back later as getDurationTime when this event
                // becomes the previous event, as in the PS case below.
                actualDuty.setDurationTime(duration);

                //When the previous event is an automatic driving event with client data 1, the status is taken from the event
                //before it, or OFF when there is none or it is such an event as well
                if (EventBL.isEventDrivingAutomatic(beforeDuty) && beforeDuty.getClientData1() == 1) {
                    // Looks up the event that precedes beforeDuty, so that its status decides how
                    // the time is credited.
                    Event aEvent = EventBL.GetBefore(beforeDuty.getHosDriverId(), beforeDuty.getTimestamp());
                    if (aEvent == null || (EventBL.isEventDrivingAutomatic(aEvent) && aEvent.getClientData1() == 1)) {
                        // The OFF event built here is used only to read a status from. It is never
                        // stored.
                        aEvent = new Event();
                        aEvent.setNewDriverStatus("OFF");
                        aEvent.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                        aEvent.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                        aEvent.setTimestamp(beforeDuty.getTimestamp());
                    }
                    statusBeforeDuty = EventBL.GetNewDutyStatus(aEvent);
                }

                // The time between the two events is credited according to the status the driver
                // was in before this change.
                switch (statusBeforeDuty) {
                    // PU, ON-WT and OFF are all treated as off time for the reset checks. Only OFF
                    // is also counted into the on-duty shift total below.
                    case "PU":
                    case "ON-WT":
                    case "OFF":

                        // The running off time carries across consecutive off-type events; for
                        // example a previous total of 9.5 plus a duration of 1 gives 10.5.
                        actualDuty.setOffAcumUSA(beforeDuty.getOffAcumUSA() + duration);

                        // The cycle reset threshold depends on the rule set and may also depend on
                        // the accumulated record.
                        if (actualDuty.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            //Cycle reset
                            CycleReset(driver, actualDuty, beforeDuty);
                            // After a cycle reset the event gets reset type 2 and zero on-duty and
                            // driving accumulators, and only the duration as off time.
                            UpdateAcum(actualDuty, 0, 0, 2, duration,0, 0);
                        } else {
                            //Adjust acumulated cycle today
                            driverAcum = adjustCycle(driver);
                            actualDuty.setOffAcum(duration);
                            actualDuty.setOffDuty(duration);
                            // When the off total reaches the shift reset hours, ShiftReset
                            // restarts the shift and marks the event with reset type 1. The block
                            // below then does not run.
                            ShiftReset(actualDuty, beforeDuty, driver);

                            if (actualDuty.getResetType() != 1) {
                                double aux_dAcum = beforeDuty.getdAcum();
                                double aux_OnAcum = beforeDuty.getOnAcum();
                                double aux_OnShiftAcum = driverAcum.getOnShiftAcum();

                                // Off time still counts into the on-duty shift window, while PU
                                // and ON-WT time is not added here.
                                if ("OFF".equals(statusBeforeDuty )) {
                                    aux_OnAcum  += duration;
                                    driverAcum.setOnShiftAcum(aux_OnShiftAcum + duration);
                                }

                                // With 2 or more hours off, a split with an earlier sleeper berth period moves the shift start;
                                // otherwise the off time is counted into the shift accumulated
                                boolean activeEvent = true;
                                // Marks an off split as reached at this event. This happens each
                                // time the off stretch is at 2 hours or more, not only when it
                                // first crosses 2.
                                if (actualDuty.getOffAcumUSA() >= 2) {
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(actualDuty.getTimestamp());

                                    long rangeStart;

                                    // The search window starts before the shift start by the off
                                    // time that ended there; for example a shift start of 36,000 s
                                    // with 3 h off before it gives 25,200.
                                    Event bNearTwo = EventBL.GetEvent(actualDuty.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    if (bNearTwo != null) {
                                        rangeStart = driverAcum.getShiftStartTimestamp() - (long)(bNearTwo.getOffAcumUSA() * 3600.0);
                                    } else
                                        rangeStart = driverAcum.getShiftStartTimestamp();

                                    // rangeEnd is where the current off stretch began; for example
                                    // a timestamp of 50,000 with 2.5 h off gives 41,000.
                                    long rangeEnd = actualDuty.getTimestamp() - (long)(actualDuty.getOffAcumUSA()*3600.0);

                                    List<Event> events = EventBL.GetEventsByTimestamps(actualDuty.getHosDriverId(), rangeStart, rangeEnd);
                                    // checkSBEventForSplit picks an event in the window that pairs
                                    // with this off stretch, or gives null when there is none.
                                    Event checkEvent = SplitManagerBL.checkSBEventForSplit(actualDuty.getOffAcumUSA(), events);
                                    if (checkEvent != null) {
                                        // Only when this event brought the off stretch to 2 hours
                                        // (the previous total was under 2) is the shift start
                                        // moved, so the move happens once for each stretch.
                                        if (beforeDuty.getOffAcumUSA() < 2) {
                                            // When the pairing event lies inside the current
                                            // shift, the previous off total plus the pairing
                                            // event's on-duty accumulated comes off the on-duty
                                            // totals. The pairing event's driving accumulated
                                            // comes off the driving totals.
                                            if (checkEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                                double bSplitTime = beforeDuty.getOffAcumUSA() + checkEvent.getOnAcum();
                                                aux_dAcum -= checkEvent.getdAcum();
                                                aux_OnAcum -= bSplitTime;
                                                driverAcum.setOnShiftAcum(aux_OnShiftAcum - bSplitTime);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - checkEvent.getdAcum());
                                            } else {
                                                // When the pairing event is at or before the shift
                                                // start, only the earlier off total is taken out.
                                                aux_OnAcum -= beforeDuty.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(aux_OnShiftAcum - beforeDuty.getOffAcumUSA());
                                            }
                                            // Moving the shift start clears the 8-hour sleeper
                                            // split data and suppresses the crediting below
                                            // through activeEvent.
                                            driverAcum.setShiftStartTimestamp(checkEvent.getTimestamp());
                                            activeEvent = false;
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            // Drops the shift violations raised since the moved
                                            // shift start, and lets the events be recalculated
                                            // when the limits are still exceeded.
                                            resetViolations(actualDuty, violations, driver, rangeEnd);
                                        }

                                        if ("OFF".equals(statusBeforeDuty )) {
                                            aux_OnAcum -= duration;
                                            driverAcum.setOnShiftAcum(aux_OnShiftAcum - duration);
                                        }
                                    }
                                }
                                // Without a shift move, an OFF previous status has its on-duty
                                // credit replaced by the duration less the exemption, overriding
                                // the plain duration added above.
                                if (activeEvent) {
                                    // Math.abs keeps the amount non-negative; for example a
                                    // duration of 1.5 with an exemption of 2 gives 0.5.
                                    double limitedDuration = Math.abs(duration - EventBL.GetAmountExemption(beforeDuty, actualDuty, driver));
                                    if ("OFF".equals(statusBeforeDuty)) {
                                        aux_OnAcum = beforeDuty.getOnAcum() + limitedDuration;
                                        driverAcum.setOnShiftAcum(aux_OnShiftAcum + limitedDuration);
                                    }
                                }

                                // Stores the computed on-duty and driving accumulators with reset
                                // type 0, and the duration as off time.
                                UpdateAcum(actualDuty, aux_OnAcum, aux_dAcum, 0,duration, 0,0);
                            }
                        }
                        break;

                    case "SB":

                        // When a sleeper stretch reaches 8 hours and the event before it is PS, up
                        // to 2 of the PS hours held in the SB event's OnDuty are moved to
                        // RightOffDuty on that SB event.
                        if (duration >= 8) {
                            Event last = EventBL.GetBefore(driver.getHosDriverId(), beforeDuty.getTimestamp());
                            if (EventBL.GetNewDutyStatus(last).equals("PS") && beforeDuty.getOnDuty() > 0) {
                                // For example an OnDuty of 3.5 moves 2 and leaves 1.5, and an
                                // OnDuty of 1.2 moves all 1.2 and leaves 0.
                                double newDuration = (beforeDuty.getOnDuty() > 2) ? 2 : beforeDuty.getOnDuty();
                                beforeDuty.setOnDuty(beforeDuty.getOnDuty() - newDuration);
                                beforeDuty.setOnAcum(0);
                                beforeDuty.setRightOffDuty(newDuration);

                                // When all PS time became off time, the SB event's off total
                                // continues from the PS event's total plus its own duration.
                                // Otherwise the off total is only the moved hours.
                                if (beforeDuty.getOnDuty() == 0)
                                    beforeDuty.setOffAcumUSA(last.getOffAcumUSA() + beforeDuty.getDurationTime());
                                else
                                    beforeDuty.setOffAcumUSA(newDuration);

                                // The revised SB event is stored again and queued for transfer
                                // with the ADD_EVENT motive.
                                EventBL.UpdateEvent(beforeDuty);
                                EventBL.AddEventToTransfer(beforeDuty, Core.TransferMotive.ADD_EVENT.ordinal());

                                // The moved hours leave the cycle total only when it holds at
                                // least that much, so the total does not go below zero.
                                if (newDuration <= driverAcum.getOnCycleAcum())
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - newDuration);
                            }
                        }

                        // Sleeper time extends the running off total just as the off statuses do.
                        actualDuty.setOffAcumUSA(beforeDuty.getOffAcumUSA() + duration);
                        actualDuty.setOffAcum(duration);
                        actualDuty.setOffDuty(duration);

                        // The cycle reset check comes before the shift reset and split logic, and
                        // replaces them when it applies.
                        if (actualDuty.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            //Cycle reset
                            CycleReset(driver, actualDuty, beforeDuty);
                            UpdateAcum(actualDuty, 0, 0, 2, duration,0, 0);
                        } else {
                            //Adjust acumulated cycle today

                            driverAcum = adjustCycle(driver);

                            // When the off total reaches the shift reset hours the shift restarts
                            // and normalSB is skipped.
                            ShiftReset(actualDuty, beforeDuty, driver);

                            if (actualDuty.getResetType() != 1) {
                                // normalSB applies the sleeper and off split rules and credits the
                                // remaining sleeper time.
                                normalSB(actualDuty, beforeDuty, duration, actualDuty.getOffAcumUSA(), driver, violations);
                            }
                        }
                        break;

                    case "PS":

                        // The previous event's duration is the time of the status before PS; this
                        // branch handles PS that directly follows a sleeper stretch of 8 hours or
                        // more.
                        if (beforeDuty.getDurationTime() >= 8) { //8hrs jump
                            Event last = EventBL.GetBefore(driver.getHosDriverId(), beforeDuty.getTimestamp());
                            if (EventBL.GetNewDutyStatus(last).equals("SB")) {
                                // Up to 2 hours, less what the sleeper event already moved to
                                // RightOffDuty, is counted as off time. For example, with 0
                                // already moved and a duration of 3, that gives 2 off and 1 on.
                                double newDuration = 2 - last.getRightOffDuty();
                                if (newDuration > duration)
                                    newDuration = duration;

                                double auxOnDuty = duration - newDuration;
                                actualDuty.setOnDuty(auxOnDuty);
                                actualDuty.setOnAcum(auxOnDuty);
                                actualDuty.setOffAcum(newDuration);
                                actualDuty.setOffDuty(newDuration);

                                // The off chain continues only when the whole PS duration was
                                // counted as off; any on-duty time breaks it.
                                if (auxOnDuty == 0)
                                    actualDuty.setOffAcumUSA(beforeDuty.getOffAcumUSA() + newDuration);
                                else
                                    actualDuty.setOffAcumUSA(0);

                                // The cycle is adjusted before the on-duty hours are added,
                                // because getOnDutyCycle with a non-zero end only counts statuses
                                // closed by a later stored event. The open stretch after the last
                                // stored event is therefore left for this addition.
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + auxOnDuty);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + auxOnDuty);
                            } else {
                                // All PS time is counted as on-duty time, and the previous driving
                                // accumulated is carried unchanged.
                                UpdateAcum(actualDuty, beforeDuty.getOnAcum() + duration, beforeDuty.getdAcum(), 0,0, duration, GetOnDuty24HBetweenStatus(beforeDuty.getTimestamp(), actualDuty.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0));
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                            }
                        }
                        else {
                            UpdateAcum(actualDuty, beforeDuty.getOnAcum() + duration, beforeDuty.getdAcum(), 0,0, duration, GetOnDuty24HBetweenStatus(beforeDuty.getTimestamp(), actualDuty.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0));

                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                        }

                        // Only the PS split branch can give a non-zero off total here, so the
                        // cycle reset mostly comes from that branch.
                        if (actualDuty.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            //Cycle reset
                            CycleReset(driver, actualDuty, beforeDuty);
                            UpdateAcum(actualDuty, 0, 0, 2, duration,0, 0);
                        }
                        else {
                            ShiftReset(actualDuty, beforeDuty, driver);
                        }

                        break;

                    case "ON":
                    case "YM":
                    { //ON

                        // ON and YM time, less any exemption, counts as on-duty for both the shift
                        // and the cycle totals.
                        double limitedDurationON = Math.abs(duration - EventBL.GetAmountExemption(beforeDuty, actualDuty, driver));
                        // Hours from the day boundary of the cycle start time inside the interval,
                        // or 0 when no boundary falls inside. The result is stored as the event's
                        // onDuty24H.
                        double offDuty = GetOnDuty24HBetweenStatus(beforeDuty.getTimestamp(), actualDuty.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        // Any on-duty time breaks the chain of consecutive off time.
                        actualDuty.setOffAcumUSA(0);
                        UpdateAcum(actualDuty, beforeDuty.getOnAcum() + limitedDurationON, beforeDuty.getdAcum(), 0,0, limitedDurationON, offDuty);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + limitedDurationON);
                        // Adjusting before the add keeps this stretch from being counted twice,
                        // since the recount stops at the last stored event.
                        driverAcum = adjustCycle(driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + limitedDurationON);
                    }
                    break;
                    case "D": //D

                        // Driving time after an automatic driving event with client data 1 is not
                        // credited at all. Otherwise driving counts into the on-duty shift,
                        // driving shift and cycle totals.
                        if (!EventBL.isEventDrivingAutomatic(beforeDuty) || beforeDuty.getClientData1() != 1)
                        {
                            double limitedDurationD = Math.abs(duration - EventBL.GetAmountExemption(beforeDuty, actualDuty, driver));
                            double OnDuty24H = GetOnDuty24HBetweenStatus(beforeDuty.getTimestamp(), actualDuty.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            actualDuty.setOffAcumUSA(0);
                            UpdateAcum(actualDuty, beforeDuty.getOnAcum() + limitedDurationD, beforeDuty.getdAcum() + limitedDurationD, 0,0, limitedDurationD, OnDuty24H);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + limitedDurationD);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + limitedDurationD);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + limitedDurationD);
                            // The driving total has just been raised, so the adverse condition
                            // check sees this stretch.
                            setAdverseConditions(actualDuty, beforeDuty, driver);
                            CheckViolationsForOldStatusDriving(actualDuty, beforeDuty, driver, violations);
                        }

                        break;
                }

                // Break bookkeeping runs for every previous status, after the totals above are
                // set.
                setLast30BreakTimestamp(actualDuty, beforeDuty);

                setAdverseConditions(actualDuty, beforeDuty, driver);

                // Verify Violations
                if (statusActualDuty.equals("D"))
                    CheckViolationsForNewStatusDriving(actualDuty, beforeDuty, driver, violations);
            }

            // The driver is saved in every path because the reset helpers may have cleared its
            // adverse conditions.
            DriverBL.UpdateDriver(driver);

            // The additional data is built from the active driver held by MySingleton, not from
            // the driver parameter.
            actualDuty.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), driverAcum, actualDuty, beforeDuty));

            // A positive id means the event was stored. The violations and the accumulated record
            // are saved only in that case.
            final int hosHeaderId = EventBL.AddEvent(actualDuty);
            if (hosHeaderId > 0) {
                actualDuty.setHosHeaderId(hosHeaderId);
                EventBL.AddEventToTransfer(actualDuty, transferMotive);
                ApolloLogger.getInstance().d(TAG, "Event created successfully with HOSHeaderId: " + hosHeaderId);

                // Duplicates are removed first. Each violation then gets its local id from the
                // insert before it is queued for transfer.
                violations = ViolationBL.RemoveRepeatedViolations(violations);

                for (Violation violation : violations) {
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransfer(violation);
                }

                // Saved last so the record includes every change made while processing this event.
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerUSA 2");
            } else {
                // On a failed insert the violations are not saved and the early return skips the
                // closing log. Record changes already saved by the helpers stay in place.
                final String error = "Failed to create event for driver status change. " +
                        "Event type: " + actualDuty.getEventType() +
                        ", Status: " + actualDuty.getNewDriverStatus() +
                        ", Driver ID: " + actualDuty.getHosDriverId();
                ApolloLogger.getInstance().e(TAG, error);
                Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.UpdateValuesForNewDutyStatusChange.EventCreationFailed", error);
                Exception exception = new Exception("Event creation failed - HOSHeaderId returned 0");
                Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.EventCreationFailure", exception.getMessage());
                return driverAcum;
            }

        } catch (Exception e) {
            // After an exception the method still logs and returns the shared record with whatever
            // changes were made before the failure.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.UpdateValuesForNewDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        ApolloLogger.getInstance().d(TAG, "Outside UpdateValuesForDutyStatusChange driver: " + new Gson().toJson(driver)
                + " actualDuty: " + new Gson().toJson(actualDuty) + " beforeDuty: " +
                new Gson().toJson(beforeDuty) + " eventInformation: " + new Gson().toJson(eventInformation));

        return driverAcum;
    }

    /**
     * Credits a sleeper stretch that did not reset the shift. At 7 hours or more it looks for an
     * earlier off event to pair with between the shift start and the previous event, and records
     * an 8-hour sleeper split. Otherwise, with at least 2 hours of off time, it pairs the stretch
     * with an earlier sleeper event just like the OFF branch. Sleeper time is added to the shift
     * total only when no pairing was found and it is under 7 hours.
     */
    private static void normalSB(Event actualDuty, Event beforeDuty, double duration, double offAcum, Driver driver, List<Violation> violations) {

        double aux_OnAcum = beforeDuty.getOnAcum();
        double aux_dAcum = beforeDuty.getdAcum();
        double aux_OnShiftAcum = driverAcum.getOnShiftAcum();
        Event checkEventRegular = null;

        // The split search needs the sleeper stretch itself to be 7 hours, not the whole chain of
        // off time.
        if (duration >= 7) {
            List<Event> events = EventBL.GetEventsByTimestamps(actualDuty.getHosDriverId(), driverAcum.getShiftStartTimestamp(), beforeDuty.getTimestamp());
            checkEventRegular = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), duration, events);
            // A pairing at the current shift start changes nothing. Otherwise the shift starts at
            // the paired event and that event's on-duty and driving accumulated leave the totals.
            if (checkEventRegular != null && checkEventRegular.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                driverAcum.setShiftStartTimestamp(checkEventRegular.getTimestamp());
                driverAcum.setOnShiftAcum(aux_OnShiftAcum - checkEventRegular.getOnAcum());
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - checkEventRegular.getdAcum());
                aux_OnAcum -= checkEventRegular.getOnAcum();
                aux_dAcum -= checkEventRegular.getdAcum();

                resetViolations(actualDuty, violations, driver, beforeDuty.getTimestamp());
            }
            // The sleeper split is recorded even without a pairing. addViolationShiftOnDuty later
            // widens the shift window by this duration.
            driverAcum.setSb8H(1);
            driverAcum.setSbSplitDuration(duration);
            driverAcum.setSbSplitTimestamp(actualDuty.getTimestamp());
        }
        else if (actualDuty.getOffAcumUSA() >= 2) {

            // Marks an off split as reached at this event whenever the off chain is at 2 hours or
            // more.
            driverAcum.setOffSplit(1);
            driverAcum.setOffSplitTimestamp(actualDuty.getTimestamp());

            Event bNearTwo = EventBL.GetEvent(actualDuty.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            long rangeStart;
            if (bNearTwo != null) {
                rangeStart = driverAcum.getShiftStartTimestamp() - (long)(bNearTwo.getOffAcumUSA() * 3600.0);
            }
            else
                rangeStart = driverAcum.getShiftStartTimestamp();

            // The search stops where the current off chain began; for example a timestamp of
            // 50,000 with 3 h of off time gives 39,200.
            long rangeEnd = actualDuty.getTimestamp() - (long)(actualDuty.getOffAcumUSA()*3600.0);

            List<Event> events = EventBL.GetEventsByTimestamps(actualDuty.getHosDriverId(), rangeStart, rangeEnd);
            checkEventRegular = SplitManagerBL.checkSBEventForSplit(actualDuty.getOffAcumUSA(), events);
            if (checkEventRegular != null) {
                // The shift start is moved only once for each off chain, at the event that carries
                // it past 2 hours.
                if (beforeDuty.getOffAcumUSA() < 2) {
                    if (checkEventRegular.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                        double bSplitTime = beforeDuty.getOffAcumUSA() + checkEventRegular.getOnAcum();
                        aux_dAcum -= checkEventRegular.getdAcum();
                        aux_OnAcum -= bSplitTime;
                        driverAcum.setOnShiftAcum(aux_OnShiftAcum - bSplitTime);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - checkEventRegular.getdAcum());
                    } else {
                        aux_OnAcum -= beforeDuty.getOffAcumUSA();
                        driverAcum.setOnShiftAcum(aux_OnShiftAcum - beforeDuty.getOffAcumUSA());
                    }

                    driverAcum.setShiftStartTimestamp(checkEventRegular.getTimestamp());
                    driverAcum.setSb8H(0);
                    driverAcum.setSbSplitTimestamp(0);
                    driverAcum.setSbSplitDuration(0);

                    resetViolations(actualDuty, violations, driver, rangeEnd);
                }
            }
        }

        // A sleeper stretch of 7 hours or more never counts into the shift total, even without a
        // pairing.
        if (checkEventRegular == null && duration < 7) {
            double limitedDuration = Math.abs(duration - EventBL.GetAmountExemption(beforeDuty, actualDuty, driver));
            aux_OnAcum += limitedDuration;
            driverAcum.setOnShiftAcum(aux_OnShiftAcum + limitedDuration);
        }

        // The event stores the adjusted accumulators with reset type 0, and the sleeper duration
        // as its off time.
        UpdateAcum(actualDuty, aux_OnAcum, aux_dAcum, 0,duration,0, 0);
    }

    /**
     * Writes the event's accumulators in one place. offAcum is written both as OffAcum and as
     * OffDuty.
     */
    private static void UpdateAcum(Event event, double acum, double drv, int resetType, double offAcum, double onDuty, double onDuty24H) {

        try {

            event.setOnAcum(acum);
            event.setdAcum(drv);
            event.setResetType(resetType);
            event.setOffAcum(offAcum);
            event.setOffDuty(offAcum);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(onDuty24H);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.UpdateAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Restarts the shift part of the shared record. It zeroes the driving shift total, every
     * violation flag and both split flags, and sets the given totals and timestamps. SB8HTimestamp
     * becomes the sleeper split timestamp while the split duration goes to 0.
     */
    private static void UpdateDriverAcum(double onAcum, double onCycle, long onShiftTimestamp, long cycleTimestamp,
                                         long SB8HTimestamp, long offSplitTimestamp, long lastBreak) {

        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onAcum);
            driverAcum.setOnCycleAcum(onCycle);
            driverAcum.setShiftStartTimestamp(onShiftTimestamp);
            driverAcum.setCycleStartTimestamp(cycleTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(SB8HTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreak);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * When the off chain reaches the rule set's shift reset hours, this restarts the shift while
     * keeping the cycle total and cycle start. It saves the record, marks the event with reset
     * type 1 and clears the driver's adverse conditions.
     */
    private static void ShiftReset(Event actualDuty, Event event, Driver driver) {

        try {
            double val = EventManagerUtil.getShiftResetHours(driver.getRuleSet());
            if (actualDuty.getOffAcumUSA() >= val) {

                // The previous event loses its type 1 mark and is stored again, so within one off
                // chain only the latest event carries the shift reset.
                if (event.getResetType() == 1) {
                    event.setResetType(0);
                    EventBL.UpdateEvent(event);
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                }

                long onShiftTimestamp = actualDuty.getTimestamp();

                double onAcum = 0;
                // An event with both off and on time (the PS split case) starts the shift earlier
                // by its on-duty hours. For example 1 hour moves the start back 3,600 s, and the
                // shift on-duty total starts at 1.
                if (actualDuty.getOffDuty() > 0 && actualDuty.getOnDuty() > 0) {
                    onShiftTimestamp = (long)(onShiftTimestamp - (actualDuty.getOnDuty() * 3600.0));
                    onAcum = actualDuty.getOnDuty();
                }

                UpdateDriverAcum(onAcum, driverAcum.getOnCycleAcum(), onShiftTimestamp, driverAcum.getCycleStartTimestamp(), actualDuty.getTimestamp(),
                        actualDuty.getTimestamp(), actualDuty.getTimestamp());

                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerUSA 3");

                actualDuty.setResetType(1);

                // Any positive flag value is cleared, so adverse conditions do not carry into the
                // new shift.
                if (driver.getAdverseConditions() >= 1)
                {
                    driver.setAdverseConditions(0);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.ShiftReset: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Restarts both the shift and the cycle at the event time, with the cycle start from the rule
     * set. The previous event's reset mark is then cleared so the caller can mark the new event
     * with type 2.
     */
    private static void CycleReset(Driver driver, Event actualDuty, Event beforeDuty) {

        try {
            // Shift and cycle totals go to zero and every violation and split flag is cleared.
            UpdateDriverAcum(0, 0, actualDuty.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, actualDuty.getTimestamp()), actualDuty.getTimestamp(),
                    actualDuty.getTimestamp(), actualDuty.getTimestamp());

            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerUSA 4");

            // The previous event keeps its accumulators and its off, on and 24-hour values. Only
            // the reset type becomes 0 before it is stored and queued again.
            if (beforeDuty.getResetType() != 0) {
                UpdateAcum(beforeDuty, beforeDuty.getOnAcum(), beforeDuty.getdAcum(), 0, beforeDuty.getOffDuty(), beforeDuty.getOnDuty(), beforeDuty.getOnDuty24H());
                EventBL.UpdateEvent(beforeDuty);
                EventBL.AddEventToTransfer(beforeDuty, Core.TransferMotive.ADD_EVENT.ordinal());
            }

            // Adverse conditions are cleared on a cycle reset just as on a shift reset.
            if (driver != null)
            {
                if(driver.getAdverseConditions() >= 1)
                {
                    driver.setAdverseConditions(0);
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.CycleReset: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Removes the shift violations (break, driving shift and on-duty shift) raised since the shift start,
     * from the pending list and from the database, and recalculates the events when the shift limits are still exceeded.
     */
    private static void resetViolations(Event actualDuty, List<Violation> violations, Driver driver, long ShiftStartTimestamp) {

        try {
            // Only the break, driving shift and on-duty shift codes of the driver's rule set are
            // removed; cycle violations stay.
            List<Integer> shiftWorningViolations = new ArrayList<>();
            shiftWorningViolations.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            shiftWorningViolations.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            shiftWorningViolations.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            List<Violation> resetViolations = new ArrayList<>();
            // The cut-off is the shift start already stored in the shared record, which the
            // callers move before this call. The parameter is used only for the recalculation
            // below.
            long firstEventInShiftTimeStamp = driverAcum.getShiftStartTimestamp();

            // Pending violations from this call that fall at or after the shift start are taken
            // out of the caller's list.
            if (violations != null && violations.size() != 0) {
                for (int i = 0; i < violations.size(); i++) {
                    if (shiftWorningViolations.contains(violations.get(i).getViolationCode()) && (violations.get(i).getViolationTimestamp() >= firstEventInShiftTimeStamp)) {
                        resetViolations.add(violations.get(i));
                    }
                }
                violations.removeAll(resetViolations);
            }

            // Stored violations from the shift start on are each queued for deletion and then
            // removed locally.
            List<Violation> DBResetViolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), firstEventInShiftTimeStamp);
            if (DBResetViolations != null && DBResetViolations.size() > 0) {
                for (int i = 0; i < DBResetViolations.size(); i++) {
                    if (shiftWorningViolations.contains(DBResetViolations.get(i).getViolationCode())) {
                        Violation violation = DBResetViolations.get(i);
                        Transfer transfer = new Transfer();
                        Gson gson = new Gson();
                        String data;
                        // A violation whose server id is still 0 is sent in full. Otherwise only
                        // its server id goes in the transfer.
                        if (violation.getHosViolationId() == 0)
                            data = gson.toJson(violation);
                        else {
                            ViolationResponse violationResponse = new ViolationResponse();
                            violationResponse.setHosViolationId(violation.getHosViolationId());
                            data = gson.toJson(violationResponse);
                        }
                        transfer.setData(data);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                        ViolationBL.DeleteViolationsByLocalId(violation.getLocalViolationId());
                    }
                }
            }

            // The events are recalculated only when pending violations were removed and the shift
            // is still over limit: more than 8 driving hours, or on-duty time above the rule set's
            // shift amount.
            if (resetViolations.size() > 0) {
                double onShiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), actualDuty.getAdverseConditions()),
                        driver.getShortHaulEnabled() == 1);

                if (driverAcum.getDrvShiftAcum() > 8 || onShiftAmount < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, ShiftStartTimestamp);
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Marks adverse conditions on the events for the listed US rule sets. When a driver with
     * adverse conditions on has reached the base driving limit, the new event is marked, and so is
     * the previous event if it was not already.
     */
    private static void setAdverseConditions(Event actualDuty, Event beforeDuty, Driver driver)
    {
        if (Utils.isUSA(driver.getRuleSet()) ||
                Utils.isFlorida(driver.getRuleSet()) ||
                Utils.isMichigan(driver.getRuleSet()) ||
                Utils.isWisconsin(driver.getRuleSet()) ||
                Utils.isUS7DaysSalesPerson(driver.getRuleSet()) ||
                Utils.isUS8DaysSalesPerson(driver.getRuleSet()) ||
                Utils.isMaryland7DaysPropertyCarrying(driver.getRuleSet()) ||
                Utils.isMaryland8DaysPropertyCarrying(driver.getRuleSet())) {
            // Only drivers with adverse conditions on are checked. The driving just ended is
            // already in the shift total, and the limit is taken without the adverse extension.
            if (driver.getAdverseConditions() >= 1) {
                double newDrvShiftAcum = driverAcum.getDrvShiftAcum();

                // Reaching the base limit, not passing it, is enough; for example a shift driving
                // total equal to the limit marks the event.
                if (newDrvShiftAcum >= EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false)) {
                    actualDuty.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), actualDuty.getAdverseConditions()));
                    // The previous event is stored and queued only when its flag actually changes,
                    // which avoids repeated transfers.
                    if (!EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), beforeDuty.getAdverseConditions())) {
                        beforeDuty.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), beforeDuty.getAdverseConditions()));
                        EventBL.UpdateEvent(beforeDuty);
                        EventBL.AddEventToTransfer(beforeDuty, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
            }
        }
    }

    /**
     * Moves the last break timestamp forward when the time just ended, or the time since the first
     * earlier driving event, amounts to a 30-minute break. Time after a driving event never counts
     * as a break.
     */
    private static void setLast30BreakTimestamp(Event actualDuty, Event beforeDuty) {

        // Nothing changes when this event is already the last break, or when the previous event is
        // a driving event.
        if (actualDuty.getTimestamp() != driverAcum.getLastBreakTimestamp() &&
                (beforeDuty.getEventType() != EventTypeInfo.DUTY_STATUS_D.getEventType() || beforeDuty.getEventCode() != EventTypeInfo.DUTY_STATUS_D.getEventCode())) {
            // A break that is still going on keeps the break timestamp following the newest event.
            if (beforeDuty.getTimestamp() == driverAcum.getLastBreakTimestamp()) //Previous event is the last 30 minute break
                driverAcum.setLastBreakTimestamp(actualDuty.getTimestamp());
            else {
                // Any non-driving status held for half an hour or more counts, as does an off
                // chain of half an hour or more; for example 0.5 h qualifies and 0.45 h does not.
                if (actualDuty.getDurationTime() >= (double) 30 / 60 || actualDuty.getOffAcumUSA() >= (double) 30 / 60) { //30 minutes or more count as a break
                    driverAcum.setLastBreakTimestamp(actualDuty.getTimestamp());
                    driverAcum.setVioBreak(0); //Reset 30 Minutes break violation
                } else { //Check the time since the event next to the first previous driving event

                    // Short statuses can still add up to a break. For example, a status of 0.4 h
                    // whose first non-driving event after the last driving began 40 minutes ago
                    // gives 0.67 h, which qualifies.
                    Header hitch = EventBL.getNextToFirstPreviousDriving(actualDuty.getHosDriverId(), driverAcum.getShiftStartTimestamp(), actualDuty.getTimestamp());
                    if (hitch != null) {
                        double durationHours = ((double) (actualDuty.getTimestamp() - hitch.getTimestamp())) / (double) 3600;
                        if (durationHours >= (double) 30 / 60) {
                            driverAcum.setLastBreakTimestamp(actualDuty.getTimestamp());
                            driverAcum.setVioBreak(0); //Reset 30 Minutes break violation
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when driving starts and checks the current shift on-duty and cycle totals against the
     * rule set limits. Each violation carries the event time in both timestamp arguments. The
     * violation flags on the record keep a limit from being raised twice in the same shift or
     * cycle.
     */
    private static void CheckViolationsForNewStatusDriving(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations) {
        try {
            // Any null input skips every check silently.
            if (actualDuty != null && beforeDuty != null && driverAcum != null && driver != null && violations != null) {
                Violation violation;

                int OnDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);

                int OnDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), actualDuty.getAdverseConditions()),
                        driver.getShortHaulEnabled() == 1);

                // *** ON SHIFT VIOLATIONS ***

                // Violation - Duty Shift Limit
                int OnDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (OnDutyShiftViolationCode > 0) {
                    if (OnDutyShiftHoursAmount > 0) {
                        double newOnDutyShiftAcum = driverAcum.getOnShiftAcum();

                        // Here reaching the limit is enough, while the old-status check below
                        // needs the total to be above it.
                        if (newOnDutyShiftAcum >= OnDutyShiftHoursAmount) {
                            // The flag is set at the same time the violation is added, so later
                            // events in the shift do not raise it again until a reset clears the
                            // flags.
                            if (driverAcum.getVioOnShift() == 0)
                            {
                                violation = new Violation(actualDuty.getHosDriverId(), actualDuty.getTimestamp(), actualDuty.getTimestamp(), OnDutyShiftViolationCode, OnDutyShiftHoursAmount + "-Hours Shift OnDuty Limit");
                                ApolloLogger.getInstance().d(TAG, "In CheckViolationsForNewStatusDriving 1 Triggered violation: " + OnDutyShiftHoursAmount + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                                driverAcum.setVioOnShift(1);
                                violations.add(violation);
                            }
                        }
                    }
                }

                // A code or amount of 0 means the rule set has no cycle limit, so no violation is
                // raised.
                int OnDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                // Violation - Cycle
                if (OnDutyCycleViolationCode > 0 && OnDutyCycleHoursAmount > 0 && driverAcum.getVioOnCycle() == 0 &&
                       driverAcum.getOnCycleAcum() >= OnDutyCycleHoursAmount) {
                    violation = new Violation(actualDuty.getHosDriverId(), actualDuty.getTimestamp(), actualDuty.getTimestamp(),
                            OnDutyCycleViolationCode, OnDutyCycleHoursAmount + "-Hours Cycle Limit");
                    ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 4 Triggered violation: " + OnDutyCycleHoursAmount + "-Hours Cycle Limit" + new Gson().toJson(violation));
                    driverAcum.setVioOnCycle(1);
                    violations.add(violation);
                }


            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.CheckViolationsForNewStatusDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Runs after a driving stretch has been credited. It checks the 30-minute break, the driving
     * shift limit, the on-duty shift limit and the cycle limit, and dates each violation at the
     * moment the limit was passed. The record is saved here only when one of these checks raised a
     * violation.
     */
    private static void CheckViolationsForOldStatusDriving(Event actualDuty, Event beforeDuty, Driver driver, List<Violation> violations) {
        try {
            if (actualDuty != null && beforeDuty != null && driverAcum != null && driver != null && violations != null) {
                Event previousEvent;
                boolean addVioDB              = false;
                long timestamp;
                Violation violation;

                // Violation times later than the current clock are not recorded for the driving
                // and cycle limits.
                long currentTimestamp   = System.currentTimeMillis() / 1000;

                // *** 30 MINUTES BREAK ***

                // Violation - 30 Minutes break
                if (driverAcum.getVioBreak() == 0 && ((actualDuty.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0) > 8) {
                    // The break check needs the event at the last break, to measure the driving
                    // done since it.
                    previousEvent = EventBL.GetEvent(actualDuty.getHosDriverId(), driverAcum.getLastBreakTimestamp());
                    if (previousEvent != null) {
                        if ((actualDuty.getdAcum() - previousEvent.getdAcum()) > 8) {
                            // The violation is dated when the ninth driving hour began; for
                            // example 9.5 driving hours since the break gives 1.5 h, or 5,400 s,
                            // before the event.
                            timestamp = actualDuty.getTimestamp() - (long)(((actualDuty.getdAcum() - previousEvent.getdAcum()) - 8)*3600.0);

                            // Only a time strictly inside the driving stretch that just ended is
                            // recorded, so the violation falls within this stretch.
                            if (timestamp > beforeDuty.getTimestamp() && timestamp < actualDuty.getTimestamp())
                            {
                                // The violation uses code 4, with the previous event time as its
                                // first timestamp.
                                violation = new Violation(actualDuty.getHosDriverId(), beforeDuty.getTimestamp(), timestamp, 4, "30 Minutes break");
                                ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 1 Triggered violation: 30 Minutes break" + new Gson().toJson(violation));
                                driverAcum.setVioBreak(1);
                                violations.add(violation);
                                addVioDB = true;
                            }
                        }
                    }
                }

                int OnDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                int OnDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), actualDuty.getAdverseConditions()),
                        driver.getShortHaulEnabled() == 1);
                int DrivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), actualDuty.getAdverseConditions()));

                // *** ON SHIFT VIOLATIONS ***

                // Violation - Time Driving Shift Limit
                int DrivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // Only one driving shift violation is raised between resets, through the
                // VioDrvShift flag.
                if (DrivingShiftViolationCode > 0 && DrivingShiftHoursAmount > 0 && driverAcum.getVioDrvShift() == 0) {

                    if (driverAcum.getDrvShiftAcum() > DrivingShiftHoursAmount) {
                        // For example a limit of 11 and a total of 11.5 dates the violation 1,800
                        // s before the event.
                        timestamp = (long) (actualDuty.getTimestamp() - (driverAcum.getDrvShiftAcum() - DrivingShiftHoursAmount) * 3600.0);

                        if (timestamp <= currentTimestamp) {
                            violation = new Violation(actualDuty.getHosDriverId(), beforeDuty.getTimestamp(), timestamp,
                                    DrivingShiftViolationCode, DrivingShiftHoursAmount + "-Hours Shift Driving Limit");
                            ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 2 Triggered violation: " + DrivingShiftHoursAmount + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                            driverAcum.setVioDrvShift(1);
                            violations.add(violation);
                            addVioDB = true;
                        }

                    }
                }

                // Violation - Duty Shift Limit
                int OnDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (OnDutyShiftViolationCode > 0 && OnDutyShiftHoursAmount > 0 && driverAcum.getVioOnShift() == 0) {

                    if (driverAcum.getOnShiftAcum() > OnDutyShiftHoursAmount) {
                        // The helper dates the violation at the end of the shift window and passes
                        // the flag through when it adds nothing.
                        addVioDB = addViolationShiftOnDuty(actualDuty, beforeDuty, violations, currentTimestamp, addVioDB, OnDutyShiftViolationCode, OnDutyShiftHoursAmount, OnDutyShiftHoursAmount * 3600.0);
                    }
                }

                // Violation - Cycle
                int OnDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (OnDutyCycleViolationCode > 0 && OnDutyCycleHoursAmount > 0 && driverAcum.getVioOnCycle() == 0) {

                    if ((driverAcum.getOnCycleAcum()) > OnDutyCycleHoursAmount) {

                        // Dated by the excess over the cycle limit; for example 61 hours against
                        // 60 dates it 3,600 s before the event.
                        timestamp = (long) (actualDuty.getTimestamp() - (driverAcum.getOnCycleAcum() - OnDutyCycleHoursAmount) * 3600.0);

                        if (timestamp <= currentTimestamp) {
                            violation = new Violation(actualDuty.getHosDriverId(), beforeDuty.getTimestamp(), timestamp,
                                    OnDutyCycleViolationCode, OnDutyCycleHoursAmount + " Hours On-Duty Limit");
                            ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 3 Triggered violation: " + OnDutyCycleHoursAmount + "-Hours On-Duty Limit" + new Gson().toJson(violation));
                            driverAcum.setVioOnCycle(1);
                            violations.add(violation);
                            addVioDB = true;
                        }
                    }
                }

                // Violations from this check only change the record's flags, so it is saved only
                // when one was added.
                if (addVioDB) {
                    DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerUSA 5");
                }

            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.CheckViolationsForOldStatusDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Raises the on-duty shift violation when the shift window ends inside the interval between
     * the two events. The window runs from the shift start for the limit hours, widened by the
     * sleeper split duration when an 8-hour sleeper split is recorded. It returns true when a
     * violation is added, and otherwise returns addVioDB unchanged.
     */
    private static boolean addViolationShiftOnDuty(Event actualDuty, Event beforeDuty, List<Violation> violations, long currentTimestamp, boolean addVioDB, int shiftViolationCode, int onDutyShiftHoursAmount, double totalSecondsShiftRest) {

        long timestamp;
        Violation violation;

        // For example a 14-hour limit gives 50,400 s, and an 8-hour split makes it 79,200 s after
        // the shift start.
        if (driverAcum.getSb8H() == 1) {
            totalSecondsShiftRest += (3600.0 * driverAcum.getSbSplitDuration());
        }

        // Strict comparisons: a window ending exactly at either event does not raise the
        // violation.
        if ((driverAcum.getShiftStartTimestamp() + totalSecondsShiftRest) > beforeDuty.getTimestamp() && (driverAcum.getShiftStartTimestamp() + totalSecondsShiftRest) < actualDuty.getTimestamp()) {
            // The expression reduces to shift start plus the window, truncated to whole seconds.
            timestamp = (long) (actualDuty.getTimestamp() - (actualDuty.getTimestamp() - driverAcum.getShiftStartTimestamp() - totalSecondsShiftRest));

            if (timestamp <= currentTimestamp) {
                violation = new Violation(actualDuty.getHosDriverId(), beforeDuty.getTimestamp(), timestamp,
                        shiftViolationCode, onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit");
                ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 1 Triggered violation: " + onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));

                driverAcum.setVioOnShift(1);
                violations.add(violation);
                return true;
            }
        }
        return addVioDB;
    }

    /**
     * Returns the first moment strictly inside the interval that has the same local time of day as
     * realTimestamp, in seconds. It tries that time on the start's date and then on the end's
     * date, and returns 0 when neither falls inside or on an exception. For example, with a 06:00
     * time of day and an interval from 22:00 to 08:00 the next day, this gives 06:00 on the second
     * day.
     */
    public static long GetStartDayInsideStatus(long realTimestamp, long startTimestamp, long endTimestamp) {

        try {
            Date realDate = new java.util.Date(realTimestamp * 1000);
            Calendar realCal = Calendar.getInstance();
            realCal.setTime(realDate);

            Date startUTC = new java.util.Date(startTimestamp * 1000);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startUTC);
            // Calendar.getInstance uses the default time zone, so the time of day is local, not
            // UTC.
            startCal.set(Calendar.HOUR_OF_DAY, realCal.get(Calendar.HOUR_OF_DAY));
            startCal.set(Calendar.MINUTE, realCal.get(Calendar.MINUTE));
            startCal.set(Calendar.SECOND, realCal.get(Calendar.SECOND));

            Date endUTC = new java.util.Date(endTimestamp * 1000);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endUTC);
            endCal.set(Calendar.HOUR_OF_DAY, realCal.get(Calendar.HOUR_OF_DAY));
            endCal.set(Calendar.MINUTE, realCal.get(Calendar.MINUTE));
            endCal.set(Calendar.SECOND, realCal.get(Calendar.SECOND));

            // A boundary equal to the start or the end does not count, since before and after are
            // strict.
            if (startUTC.before(startCal.getTime()) && endUTC.after(startCal.getTime())) {
                return (startCal.getTimeInMillis() / 1000);
            } else if (startUTC.before(endCal.getTime()) && endUTC.after(endCal.getTime())) {
                return (endCal.getTimeInMillis() / 1000);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerUSA.GetStartDayInsideStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return 0;
    }

    /**
     * Returns the hours from the day boundary (the cycle start's time of day) inside the interval
     * to its end, or 0 when no boundary falls inside. For example a 06:00 boundary inside 04:00 to
     * 09:00 gives 3. Every call in this class passes an offset of 0.
     */
    private static double GetOnDuty24HBetweenStatus(long initialTimestamp, long finalTimestamp, long firstStartingTimestamp, double offsetHours) {
        try {
            double startTimestamp = 0;
            double dut = 0;

            // Seconds, or 0 when the boundary is outside the interval.
            long startDayTimestamp = GetStartDayInsideStatus(firstStartingTimestamp, initialTimestamp, finalTimestamp);

            if (startDayTimestamp > 0) {
                if (offsetHours == 0)
                    startTimestamp = startDayTimestamp;
                else if (offsetHours > 0) {
                    // A positive offset counts from the later of the boundary and the interval
                    // start plus the offset.
                    double offsetTimestamp = initialTimestamp + (offsetHours * 3600.0);
                    if (startDayTimestamp < offsetTimestamp)
                        startTimestamp = offsetTimestamp;
                    else
                        startTimestamp = startDayTimestamp;
                } else {
                    // A negative offset gives the hours from the boundary to the interval end
                    // moved back by the offset, or 0 when the boundary is after that point.
                    double offsetTimestamp = finalTimestamp + (offsetHours * 3600.0);
                    if (startDayTimestamp < offsetTimestamp)
                        return (offsetTimestamp - startDayTimestamp) / 3600.0;
                    else
                        return 0;
                }

                // With offset 0 this is the end minus the boundary, in hours.
                dut = (finalTimestamp - startTimestamp) / 3600.0;
            }

            return dut;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return 0;
    }

    /**
     * Sums ON, D and YM hours between the two timestamps from stored events. Each event after the
     * start closes the status of the event before it. An end of 0 means open ended, and then the
     * last event's status also counts up to the current time. The result is 0 when the range is
     * invalid, and an exception leaves whatever was summed before it.
     */
    public static double getOnDutyCycle (int driverId, long startTimestamp, long endTimestamp) {

        double onDuty = 0;

        // A start of 0, or a start not before a non-zero end, skips the query.
        if (startTimestamp > 0 && (endTimestamp == 0 || startTimestamp < endTimestamp))
        {

            try
            {
                Event currentEvent = null;
                Event previousEvent;
                // For example, with start 1,000, an earlier ON event at 500, D at 2,800 and OFF at
                // 6,400, this counts 1,800 s of ON and 3,600 s of D, which is 1.5 hours.
                List<Event> events = EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);
                for (Iterator Iter = events.iterator(); Iter.hasNext(); ) {
                    previousEvent = currentEvent;
                    currentEvent = (Event) Iter.next();

                    // An event at exactly the start closes nothing in range but still becomes the
                    // previous event for the next one.
                    if (currentEvent.getTimestamp() > startTimestamp)
                    {
                        // The first event in range closes the status of the event before the
                        // range. With no such event the time counts as OFF.
                        if (previousEvent == null)
                            previousEvent = EventBL.GetBefore(driverId, currentEvent.getTimestamp());

                        if (previousEvent == null) {
                            previousEvent = new Event();
                            previousEvent.setNewDriverStatus("OFF");
                        }

                        String state = EventBL.GetNewDutyStatus(previousEvent);
                        if ("ON".equals(state) || "D".equals(state) || "YM".equals(state)) {
                            // Automatic driving events marked as errors do not count as on-duty
                            // time.
                            if (!EventBL.isAutomaticDrivingEventMarkedAsError(previousEvent))
                            {
                                long amount;

                                // Time before the start is cut off, so only the part inside the
                                // range counts.
                                if (previousEvent.getTimestamp() >= startTimestamp)
                                    amount = currentEvent.getTimestamp() - previousEvent.getTimestamp();
                                else
                                    amount = currentEvent.getTimestamp() - startTimestamp;

                                onDuty += ((double) amount / 3600.0);
                            }
                        }
                    }
                }

                // With a non-zero end the last event's open status is not counted, which is why
                // callers that pass the current time add the open stretch themselves.
                if (endTimestamp == 0 && currentEvent != null)
                {
                    String state = EventBL.GetNewDutyStatus(currentEvent);
                    if ("ON".equals(state) || "D".equals(state) || "YM".equals(state))
                    {
                        if (!EventBL.isAutomaticDrivingEventMarkedAsError(currentEvent)) {
                            // The open status counts up to the current clock, in seconds.
                            long currentTimestamp = System.currentTimeMillis() / 1000;
                            long amount;

                            if (currentEvent.getTimestamp() >= startTimestamp)
                                amount = currentTimestamp - currentEvent.getTimestamp();
                            else
                                amount = currentTimestamp - startTimestamp;

                            onDuty += ((double) amount / 3600.0);
                        }
                    }
                }

            }
            catch (Exception e)
            {

            }
        }

        return onDuty;
    }

    /**
     * Uses the same test as the break violation without raising one. It returns true when no break
     * violation is flagged, more than 8 hours have passed since the last break, and more than 8
     * driving hours have accumulated since that event. Any exception gives false.
     */
    private static boolean existVioBreak(Event event)
    {
        boolean returnValue = false;
        try {
            if (driverAcum.getVioBreak() == 0 && ((event.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0) > 8) {
                Event previousEvent = EventBL.GetEvent(event.getHosDriverId(), driverAcum.getLastBreakTimestamp());
                if (previousEvent != null) {
                    if ((event.getdAcum() - previousEvent.getdAcum()) > 8) {
                        returnValue = true;
                    }
                }
            }
        }
        catch (Exception e)
        { }

        return returnValue;
    }

    /**
     * Moves the cycle start forward to the timestamp given by the rule set's days cycle, when it is later, recomputes the
     * cycle total from it up to the last stored event, and saves the accumulated.
     */
    private static DriverAcum adjustCycle(final Driver driver) {
        // Nothing is done without a loaded record and a driver. Exceptions are ignored and the
        // shared record is returned as it is.
        try {
            if (driverAcum != null && driver != null) {
                // The rule set gives the earliest cycle start allowed by its number of days, based
                // on the record.
                long cycle = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (cycle > driverAcum.getCycleStartTimestamp()) {
                    // The recount runs up to now with a non-zero end, so the status after the last
                    // stored event is left for the caller to add.
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), cycle, System.currentTimeMillis() / 1000));
                    driverAcum.setCycleStartTimestamp(cycle);
                }
                // Saved on every call, even when the cycle start did not move.
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerUSA 7");
            }
        } catch (final Exception e) {
        }
        return driverAcum;
    }

    // Check if we need to readjust the Cycle
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        // Works on the record passed in, not the shared field, and saves it only when the cycle
        // start moves. Exceptions are ignored.
        if (driverAcum != null && driver != null) {
            try {
                // A later start allowed by the rule set means older days have left the cycle.
                long daysCycle = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (daysCycle > driverAcum.getCycleStartTimestamp()) {
                    // Recalculate on-duty cycle for the new (adjusted) cycle start timestamp
                    double onDutyCycle = getOnDutyCycle(driver.getHosDriverId(), daysCycle, 0);
                    // The recount is open ended, so the current status counts up to now. A result
                    // of 0 keeps the old total while the start still moves.
                    if (onDutyCycle != 0)
                        driverAcum.setOnCycleAcum(onDutyCycle);

                    // The new start is saved even when the recount gave 0.
                    driverAcum.setCycleStartTimestamp(daysCycle);
                    DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerUSA 6");
                }
            } catch (Exception e) {
            }
        }
    }
}
