/*
 * Keeps hours-of-service totals for a driver as duty-status events arrive.
 * UpdateValuesForDutyStatusChange measures how long the previous status lasted and adds that time
 * to the new event and to the driver's running accumulator, which holds on-duty shift, driving
 * shift and on-duty cycle hours. Along the way it applies shift resets after ten hours off, cycle
 * resets, split sleeper and two-hour off pairings, and collects violations. It then stores the
 * event, the violations and the accumulator and queues them for transfer. The private helpers
 * share the static driverAcum and shiftBeforeActual, so they depend on the order in which that
 * method calls them.
 */
package bussinessLogic.rulesets.asphalt;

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


/**
 * All members are static, so every caller in the process works on the same driverAcum and
 * shiftBeforeActual.
 */
public class EventManagerAsphalt {
    /**
     * Tag for the debug log lines written when a violation is triggered.
     */
    private static final String TAG = EventManagerAsphalt.class.getSimpleName();
    /**
     * Working copy of the driver's accumulator. It is loaded at the start of each
     * UpdateValuesForDutyStatusChange call and saved at its end, and the private helpers read and
     * change this instance rather than taking it as a parameter.
     */
    private static DriverAcum driverAcum;
    /**
     * Shift start captured by ShiftReset just before it moves the shift start.
     * checkInHomeBaseViolation counts on-duty time from it, and the value is kept between calls
     * until the next shift reset.
     */
    private static long shiftBeforeActual;

    // Sets the information needed after a cycle reset
    private static void CycleReset(Driver driver, Event evento, Event lastEvent) {
        // Runs when the off-duty run reaches the ruleset's cycle reset hours. It zeroes the shift
        // and cycle totals, restarts the shift, split and break timestamps at the current event,
        // takes the cycle start from EventManagerUtil.GetStartingCycleTimestamp and clears the
        // long haul timestamp by passing 0. Failures are logged and swallowed, so the caller
        // carries on with whatever had already changed.
        try {
            // Reset Day Accums for Driver
            UpdateDriverAcum(0d, 0d, evento.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, evento.getTimestamp()), evento.getTimestamp(), evento.getTimestamp(), evento.getTimestamp(), 0);

            // Any reset type left on the previous event is cleared, stored and queued for
            // transfer, so only the current event carries the reset; the caller then marks it with
            // reset type 2.
            if (lastEvent.getResetType() != 0) {
                lastEvent.setResetType(0);
                EventBL.UpdateEvent(lastEvent);
                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }

            // Short haul is turned off on every cycle reset, and the change is stored and set as
            // the singleton's active driver.
            if (driver != null && driver.getShortHaulEnabled() == 1) {
                driver.setShortHaulEnabled(0);
                driver.setShortHaulTimestamp(0);
                DriverBL.UpdateDriver(driver);
                MySingleton.getInstance().setActiveDriver(driver);
            }
        }
        catch (Exception ex) {
            // Only the message is reported; the full exception goes to the local log.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAsphalt.CycleReset: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }


    // Returns the time of day of eventTime on the start or end date when it lies between both, else 0
    public static long GetStartDayInsideStatus(long eventTime, long startTime, long endTime)
    {
        try
        {
            // Inputs are epoch seconds, so each is multiplied by 1000 for Date, and the calendars
            // use the default time zone.
            Date eventDate = new Date(eventTime * 1000);
            Calendar calendarCurrent = Calendar.getInstance();
            calendarCurrent.setTime(eventDate);

            Date startDate = new Date(startTime * 1000);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(startDate);

            // Moves the event's hour, minute and second onto the start date, giving the same clock
            // time on the day the range starts; the end calendar below does the same on the end
            // day.
            calendarStart.set(Calendar.HOUR_OF_DAY, calendarCurrent.get(Calendar.HOUR_OF_DAY));
            calendarStart.set(Calendar.MINUTE, calendarCurrent.get(Calendar.MINUTE));
            calendarStart.set(Calendar.SECOND, calendarCurrent.get(Calendar.SECOND));


            Date endDate = new Date(endTime * 1000);
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(endDate);

            calendarEnd.set(Calendar.HOUR_OF_DAY, calendarCurrent.get(Calendar.HOUR_OF_DAY));
            calendarEnd.set(Calendar.MINUTE, calendarCurrent.get(Calendar.MINUTE));
            calendarEnd.set(Calendar.SECOND, calendarCurrent.get(Calendar.SECOND));


            // Both comparisons are strict, so a candidate equal to either bound does not count.
            // Example: with start Monday 22:00, end Tuesday 06:00 and event clock time 03:00,
            // Monday 03:00 is before the start but Tuesday 03:00 lies inside, so Tuesday 03:00 is
            // returned in seconds.
            if(startDate.before(calendarStart.getTime()) && endDate.after(calendarStart.getTime()))
            {
                return calendarStart.getTimeInMillis()/1000;
            }
            else if(startDate.before(calendarEnd.getTime()) && endDate.after(calendarEnd.getTime()))
            {
                return calendarEnd.getTimeInMillis()/1000;
            }
        }
        catch (Exception exp)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAsphalt.GetStartDayInsideStatus: ", exp.getMessage());
            ApolloLogger.getInstance().e("", "Exception", exp);
        }
        // Reached when neither candidate falls inside the range or when an exception was thrown.
        return 0;
    }

    // Starts a new shift after 10 or more hours off duty
    private static void ShiftReset(Event currentEvent, Event lastEvent, Driver driver) {
        // Acts only when the current event's running off total (offAcumUSA) is at least 10 hours.
        // Otherwise nothing changes, and the caller's later check for reset type 1 fails.
        try {

            double off24H = currentEvent.getOffAcumUSA();
            if (off24H >= 10) {
                // A shift reset already recorded on the previous event moves to the current one,
                // so the old flag is cleared, stored and queued for transfer.
                if (lastEvent.getResetType() == 1) {

                    lastEvent.setResetType(0);
                    EventBL.UpdateEvent(lastEvent);
                    EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }

                // The new shift starts before the on duty time of the current event
                long breakEndETime = currentEvent.getTimestamp();
                double previousOnDuty = 0;
                // When the current event already carries both off and on duty hours, the new shift
                // is backdated by the on duty part. Example: onDuty 1.5 moves breakEndETime 5400
                // seconds before the event, and those 1.5 hours open the new shift total.
                if (currentEvent.getOffDuty() > 0) {
                    if (currentEvent.getOnDuty() > 0) {
                        previousOnDuty = currentEvent.getOnDuty();
                        breakEndETime = (long) (breakEndETime - (previousOnDuty * 3600));
                    }
                }

                // Saved before UpdateDriverAcum overwrites the shift start, so the short haul
                // check below and checkInHomeBaseViolation can still see where the ended shift
                // began.
                shiftBeforeActual = driverAcum.getShiftStartTimestamp();
                // Reset Day Accums
                UpdateDriverAcum(previousOnDuty, driverAcum.getOnCycleAcum(), breakEndETime, driverAcum.getCycleStartTimestamp(), breakEndETime, breakEndETime, breakEndETime, driverAcum.getLongHaulTimestamp());

                // Reset type 1 tells the caller to skip its own on-duty and split bookkeeping for
                // this event.
                currentEvent.setResetType(1);


                if (driver != null && driver.getShortHaulEnabled() == 1) {
                    // Short haul is disabled only if EventBL reports that it was used in the shift
                    // that just ended.
                    if(EventBL.DriverUsedShortHaul(driver, shiftBeforeActual))
                    {
                        driver.setShortHaulEnabled(0);
                        driver.setShortHaulTimestamp(0);
                        DriverBL.UpdateDriver(driver);
                        MySingleton.getInstance().setActiveDriver(driver);
                    }
                }

            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAsphalt.DailyClean: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    // Updates Hours Accumulators for event
    private static void UpdateAcum(Event currentEvent, double onAcum, double dAcum, int resetType, double offAcum, double onDuty) {
        // Writes the given totals onto the event without touching the driver accumulator. The off
        // amount goes into both offAcum and offDuty, and the reset type passed in overwrites
        // whatever the event had before.
        try {
            currentEvent.setOnAcum(onAcum);
            currentEvent.setdAcum(dAcum);

            currentEvent.setResetType(resetType);

            currentEvent.setOffAcum(offAcum);
            currentEvent.setOffDuty(offAcum);

            currentEvent.setOnDuty(onDuty);
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAsphalt.UpdateAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    // Updates Driver Hours Accumulators
    private static void UpdateDriverAcum(double onAcum, double cycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long splitTimestamp, long offSplitTimestamp, long lastBreakTimestamp, long longHaulTimestamp) {
        // Starts a new shift on the shared accumulator. Driving shift hours, the three limit
        // violation flags, the sleeper and off split markers and the break violation flag are
        // zeroed, while the on-shift and cycle totals and the timestamps come from the arguments.
        // The home base violation flag is not touched here, and a null driverAcum ends in the
        // logged catch.
        try {
            driverAcum.setDrvShiftAcum(0d);
            driverAcum.setOnShiftAcum(onAcum);
            driverAcum.setOnCycleAcum(cycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0d);
            driverAcum.setSbSplitTimestamp(splitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
            driverAcum.setLongHaulTimestamp(longHaulTimestamp);
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAsphalt.UpdateDriverAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    // When Duty Status is changed the Event is inserted and
    // HOS rules calculations are applied only for the input events

    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentEvent, Event lastEvent, Driver driver, List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        // A null list is replaced so the rule checks below can add to it; the violations found are
        // stored near the end of this method.
        if (violations == null) {
            violations = new ArrayList<>();
        }
        // The first step clears every total on the incoming event, so the totals it carries in are
        // discarded and rebuilt from lastEvent and the stored accumulator.
        try {
            //Reset items on current Event
            resetAccums(currentEvent);

            // Access to the current active accums of the driver
            driverAcum = DriverAcumBL.GetDriverAcum(currentEvent.getHosDriverId());

            // Get last event in case the event is deleted
            if (lastEvent == null) {
                // A null lastEvent from the caller is replaced by the driver's latest stored duty
                // status change; it stays null only when the driver has none.
                lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentEvent.getHosDriverId());
            }

            // Event found by the split checks below that the shift start can be moved back to;
            // null when no pairing applies.
            Event beforeShiftEvent;
            // Logging in first time
            if (driverAcum == null) {
                // No stored accumulator yet, so a new one is built with zero totals, the current
                // event's timestamp in several start fields and the cycle start from
                // EventManagerUtil, then stored. This path reads the driver's id, so it needs a
                // non-null driver.
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0d, 0d, 0d,
                        currentEvent.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()),
                        0, 0, 0, 0, 0d,
                        currentEvent.getTimestamp(), 0,
                        currentEvent.getTimestamp(), 0,
                        currentEvent.getTimestamp(), 0,
                        currentEvent.getTimestamp(),
                        0d, 0d, 0d, 0d, 0, 0d, 0,
                        currentEvent.getTimestamp(),
                        currentEvent.getTimestamp(),
                        0, 0, 0, 0, 0, 0,
                        0.0d, 0, 0.0d, 0L
                );

                DriverAcumBL.AddDriverAcum(driverAcum);

            } else {
                // No previous duty status event for the driver
                if (lastEvent == null) {
                    // Reset Day Accums for Driver
                    UpdateDriverAcum(0, 0, currentEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()), currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), driverAcum.getLongHaulTimestamp());
                    // An accumulator exists but there is no earlier duty status, so the shift and
                    // cycle restart at this event. The long haul timestamp is kept, and the reset
                    // is stored at once.
                    DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerAsphalt 5");
                }
            }

            // Without a previous event there is no elapsed time to account for, so the whole rule
            // block is skipped and the event is stored with the zero totals set above.
            if (lastEvent != null) {
                String lastStatus = EventBL.GetNewDutyStatus(lastEvent);
                String currentStatus = EventBL.GetNewDutyStatus(currentEvent);


                // Total hours in the status
                double amount = currentEvent.getTimestamp() - lastEvent.getTimestamp();
                // The gap between the two events is the length of the previous status. Example:
                // 9000 seconds between them gives 2.5 hours.
                double totalAmount = amount / 3600; //converting to hours

                // An event's durationTime therefore holds how long the status before it lasted,
                // which the PS case relies on when it reads lastEvent.getDurationTime().
                currentEvent.setDurationTime(totalAmount);

                // An automatic driving event takes the status of the event before it
                boolean isAutoDriving = EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1;
                // When the previous event is an automatic driving event flagged with client data
                // 1, its time is booked under the status of the event before it. If that earlier
                // event is missing or is such an event too, OFF is used.
                if(isAutoDriving)
                {
                    Event beforeAutomaticDrivingEvent = EventBL.GetBefore(lastEvent.getHosDriverId(), lastEvent.getTimestamp());
                    if(beforeAutomaticDrivingEvent == null || (EventBL.isEventDrivingAutomatic(beforeAutomaticDrivingEvent) && beforeAutomaticDrivingEvent.getClientData1() == 1))
                    {
                        beforeAutomaticDrivingEvent = new Event();
                        beforeAutomaticDrivingEvent.setNewDriverStatus("OFF");
                        beforeAutomaticDrivingEvent.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                        beforeAutomaticDrivingEvent.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                        beforeAutomaticDrivingEvent.setTimestamp(lastEvent.getTimestamp());
                    }
                    // Only lastStatus changes here; lastEvent itself, with its own totals and
                    // timestamp, is still used below.
                    lastStatus = EventBL.GetNewDutyStatus(beforeAutomaticDrivingEvent);
                }


                // Switch using the status of the last event
                switch (lastStatus) {

                    // Previous status was sleeper berth. The time counts as off duty and feeds the
                    // cycle reset, shift reset and split sleeper checks.
                    case "SB": {
                        // Part of the on duty of a preceding PS event counts as off duty
                        if (totalAmount >= 8d) {
                            // A sleeper period of 8 hours or more that followed a PS event lets up
                            // to 2 hours of that PS time be reclassified as off duty. The PS time
                            // is stored as the SB event's onDuty.
                            Event beforeSleeperEvent = EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                            if (EventBL.GetNewDutyStatus(beforeSleeperEvent).equals("PS") && lastEvent.getOnDuty() > 0) {
                                // Example: onDuty 3 gives rightOffDuty 2 and leftOnDuty 1, so
                                // offAcumUSA becomes 2. onDuty 1.5 gives 1.5 and 0, so the off run
                                // continues from the event before the PS period plus the PS
                                // duration.
                                double rightOffDuty = lastEvent.getOnDuty() > 2d ? 2d : lastEvent.getOnDuty();
                                double leftOnDuty = lastEvent.getOnDuty() - rightOffDuty;
                                lastEvent.setOnDuty(leftOnDuty);
                                lastEvent.setOnAcum(0d);
                                lastEvent.setRightOffDuty(rightOffDuty);
                                if (leftOnDuty == 0) {
                                    lastEvent.setOffAcumUSA(beforeSleeperEvent.getOffAcumUSA() + lastEvent.getDurationTime());
                                } else {
                                    lastEvent.setOffAcumUSA(rightOffDuty);
                                }
                                // The rewritten SB event is stored and queued again so the change
                                // reaches transfer.
                                EventBL.UpdateEvent(lastEvent);
                                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                                // The reclassified hours leave the cycle total only when that does
                                // not take it below zero.
                                if (rightOffDuty <= driverAcum.getOnCycleAcum()) {
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - rightOffDuty);
                                }
                            }
                        }

                        // The running off total extends the previous event's run, while offAcum
                        // and offDuty hold only this period.
                        currentEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + totalAmount);
                        currentEvent.setOffAcum(totalAmount);
                        currentEvent.setOffDuty(totalAmount);

                        //If off bigger to cycle cycle ended
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            // Off duty reached the ruleset's cycle reset hours, so everything
                            // restarts and the event is marked with reset type 2 and zero on and
                            // driving totals.
                            CycleReset(driver, currentEvent, lastEvent);
                            UpdateAcum(currentEvent, 0d, 0d, 2, totalAmount, 0d);
                        } else {
                            // Cycle in the shift is updated
                            driverAcum = adjustCycle(driver);

                            // adjustCycle has just moved the cycle start if needed; ShiftReset
                            // then restarts the shift when the off run reaches 10 hours.
                            ShiftReset(currentEvent, lastEvent, driver);

                            // The split logic runs only when no shift reset happened. onAcumLE and
                            // dAcumLE start from the previous event's shift totals and onAcumDA
                            // from the accumulator, and each split case subtracts what it moves
                            // out of the shift.
                            if (currentEvent.getResetType() != 1) {
                                double onAcumLE = lastEvent.getOnAcum();
                                double dAcumLE = lastEvent.getdAcum();
                                double onAcumDA = driverAcum.getOnShiftAcum();
                                if (totalAmount >= 7d) {
                                    // Split Sleeper Bed
                                    List<Event> shiftEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), lastEvent.getTimestamp());
                                    // A sleeper period of 7 hours or more is checked for a split
                                    // pairing against the events from the shift start up to the
                                    // previous event.
                                    beforeShiftEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), totalAmount, shiftEvents);
                                    if (beforeShiftEvent != null) {
                                        // A pairing at the current shift start changes nothing.
                                        // Otherwise the shift start moves to the pairing event,
                                        // its on and driving totals leave the shift, and shift
                                        // violations from the new start onward are withdrawn.
                                        if (beforeShiftEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                            // Split Sleeper Bed exemption is applicable.
                                            //Fix On Shift
                                            driverAcum.setShiftStartTimestamp(beforeShiftEvent.getTimestamp());
                                            driverAcum.setOnShiftAcum(onAcumDA - beforeShiftEvent.getOnAcum());
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - beforeShiftEvent.getdAcum());
                                            onAcumLE -= beforeShiftEvent.getOnAcum();
                                            dAcumLE -= beforeShiftEvent.getdAcum();
                                            resetViolations(currentEvent, violations, driver, lastEvent.getTimestamp());
                                        }
                                    }

                                    // The sleeper period is recorded as a split candidate whether
                                    // or not a pairing was found.
                                    driverAcum.setSb8H(1);
                                    driverAcum.setSbSplitDuration(totalAmount);
                                    driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                                } else if (currentEvent.getOffAcumUSA() >= 2) {
                                    // Split Off 2HRS
                                    driverAcum.setOffSplit(1);
                                    // An off run of 2 hours or more with less than 7 hours of
                                    // sleeper is recorded as an off split candidate.
                                    driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());
                                    Event beforeEvent = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    long startTimeForEvents = driverAcum.getShiftStartTimestamp();

                                    if (beforeEvent != null) {
                                        // The search window opens earlier by the off run that
                                        // ended at the shift start event, so that off period falls
                                        // inside the window. Example: an off run of 10 hours there
                                        // moves the start back 36000 seconds.
                                        startTimeForEvents = startTimeForEvents - (long) (beforeEvent.getOffAcumUSA() * 3600);

                                    }

                                    // The window closes where the current off run began. Example:
                                    // an event at 20:00 with offAcumUSA 2.5 ends the window at
                                    // 17:30.
                                    long endTimeForEvents = currentEvent.getTimestamp() - (long) (currentEvent.getOffAcumUSA() * 3600);

                                    List<Event> shiftEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), startTimeForEvents, endTimeForEvents);
                                    // checkSBEventForSplit looks in the window for a sleeper
                                    // period that pairs with this off run.
                                    beforeShiftEvent = SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), shiftEvents);
                                    if (beforeShiftEvent != null) {
                                        // Applied only when the previous event's off run was under
                                        // 2 hours, which is the event where this run first reaches
                                        // 2 hours. Later events of the same run don't repeat the
                                        // shift adjustment.
                                        if (lastEvent.getOffAcumUSA() < 2) {
                                            // Split Off 2hrs exemption is applicable.
                                            // Fixing Shift Start Time
                                            double totalPreviousDrivingTime;

                                            // The pairing event lies inside the current shift, so
                                            // its on total plus the previous event's off run leave
                                            // the shift, and its driving total leaves the driving
                                            // shift total. Example: onAcum 4 and an off run of 1.5
                                            // remove 5.5 hours.
                                            if (beforeShiftEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {// You split Off in more than one shift, get the onDuty in this shift.
                                                totalPreviousDrivingTime = beforeShiftEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                                                onAcumLE = onAcumLE - totalPreviousDrivingTime;
                                                dAcumLE = dAcumLE -  beforeShiftEvent.getdAcum();
                                                driverAcum.setOnShiftAcum(onAcumDA - (totalPreviousDrivingTime));
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - beforeShiftEvent.getdAcum());

                                            } else { // You split off in the same shift, only get the offDuty in this shift.
                                                // The pairing is at or before the shift start, so
                                                // only the previous event's off run is taken out of
                                                // the on totals and the driving totals are left
                                                // alone.
                                                double amountToBeSubstractFromOnshift = lastEvent.getOffAcumUSA();
                                                onAcumLE = onAcumLE - amountToBeSubstractFromOnshift;
                                                driverAcum.setOnShiftAcum(onAcumDA - amountToBeSubstractFromOnshift);
                                            }

                                            // The shift now starts at the pairing event and any
                                            // sleeper split candidate is dropped. Shift violations
                                            // from the new start are then withdrawn up to where
                                            // the off run began.
                                            driverAcum.setShiftStartTimestamp(beforeShiftEvent.getTimestamp());
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0d);
                                            resetViolations(currentEvent, violations, driver, endTimeForEvents);
                                        }
                                    }
                                } else {
                                    // Under 2 hours off and under 7 hours of sleeper, no split
                                    // applies.
                                    beforeShiftEvent = null;
                                }

                                // Without a pairing, a sleeper period under 7 hours keeps counting
                                // toward the on-duty shift total after GetAmountExemption's hours
                                // are taken off, using the absolute value. Example: 3 hours with a
                                // 1 hour exemption adds 2.
                                if (beforeShiftEvent == null && totalAmount < 7) {
                                    // Sleeper Exemption is not applicable
                                    double amountDoubled = Math.abs(totalAmount - EventBL.GetAmountExemption(lastEvent, currentEvent, driver));

                                    onAcumLE += amountDoubled;
                                    driverAcum.setOnShiftAcum(amountDoubled + onAcumDA);

                                }
                                // The event gets the adjusted shift totals and this sleeper period
                                // as its off amount, with reset type 0.
                                UpdateAcum(currentEvent, onAcumLE, dAcumLE, 0, totalAmount, 0d);
                                // The home base check runs after the shift totals for this event
                                // are final.
                                checkInHomeBaseViolation(driver, currentEvent, violations);

                            }
                        }
                        break;
                    }
                    // Previous status was OFF, ON-WT or PU. These are handled like sleeper time,
                    // except there is no 7 hour split sleeper check and PU time is kept out of the
                    // on duty totals.
                    case "OFF":
                    case "ON-WT":
                    case "PU": {
                        currentEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + totalAmount);

                        //If off bigger to cycle cycle ended
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, currentEvent, lastEvent);
                            UpdateAcum(currentEvent, 0d, 0d, 2, totalAmount, 0d);
                            // A cycle reset ends the case here, so the shift and split handling
                            // below is skipped.
                            break;
                        }

                        // Cycle in the shift is updated
                        driverAcum = adjustCycle(driver);
                        // offAcum and offDuty hold only this period; the running off total is in
                        // offAcumUSA.
                        currentEvent.setOffAcum(totalAmount);
                        currentEvent.setOffDuty(totalAmount);

                        // ShiftReset reads offAcumUSA and offDuty, so it has to follow the lines
                        // that set them above.
                        ShiftReset(currentEvent, lastEvent, driver);

                        if (currentEvent.getResetType() != 1) {
                            double onAcumLE = lastEvent.getOnAcum();
                            double dAcumLE = lastEvent.getdAcum();
                            double onAcumDA = driverAcum.getOnShiftAcum();
                            // Personal use time is not added to the on duty accumulators
                            if (!"PU".equals(lastStatus)) {
                                // The off time is first added to the on totals; the split and
                                // exemption steps below may take it back out or replace it.
                                onAcumLE += totalAmount;
                                driverAcum.setOnShiftAcum(onAcumDA + totalAmount);
                            }

                            // Cleared when a split off pairing moves the shift, so the exemption
                            // step below does not add this time back.
                            boolean applyExemption = true;
                            if (currentEvent.getOffAcumUSA() >= 2) {
                                // Split Off 2HRS
                                driverAcum.setOffSplit(1);
                                driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());
                                Event beforeEvent = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                long startTimeForEvents = driverAcum.getShiftStartTimestamp();

                                if (beforeEvent != null) {
                                    startTimeForEvents = startTimeForEvents - (long) (beforeEvent.getOffAcumUSA() * 3600);
                                }

                                // Same window as in the sleeper case: from before the shift start
                                // up to where the current off run began.
                                long endTimeForEvents = currentEvent.getTimestamp() - (long) (currentEvent.getOffAcumUSA() * 3600);

                                List<Event> shiftEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), startTimeForEvents, endTimeForEvents);
                                beforeShiftEvent = SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), shiftEvents);
                                if (beforeShiftEvent != null) {
                                    // As in the sleeper case, the shift is moved back only on the
                                    // event where the off run first reaches 2 hours.
                                    if (lastEvent.getOffAcumUSA() < 2) {
                                        // Split Off 2hrs exemption is applicable.
                                        double totalPreviousDrivingTime;

                                        if (beforeShiftEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {// You split Off in more than one shift, get the onDuty in this shift.
                                            totalPreviousDrivingTime = beforeShiftEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                                            dAcumLE = dAcumLE - beforeShiftEvent.getdAcum();
                                            onAcumLE = onAcumLE - totalPreviousDrivingTime;
                                            driverAcum.setOnShiftAcum(onAcumDA - totalPreviousDrivingTime);
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - beforeShiftEvent.getdAcum());
                                        } else { // You split off in the same shift, only get the offDuty in this shift.
                                            double amountToBeSubstractFromOnshift = lastEvent.getOffAcumUSA();
                                            onAcumLE = onAcumLE - amountToBeSubstractFromOnshift;
                                            driverAcum.setOnShiftAcum(onAcumDA - amountToBeSubstractFromOnshift);
                                        }

                                        driverAcum.setShiftStartTimestamp(beforeShiftEvent.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0d);
                                        resetViolations(currentEvent, violations, driver, endTimeForEvents);
                                        applyExemption = false;
                                    }
                                    // With any pairing found, whether or not the shift moved, this
                                    // period is taken back out of the on totals for non-PU
                                    // statuses.
                                    if (!"PU".equals(lastStatus)) {
                                        onAcumLE -= totalAmount;
                                        driverAcum.setOnShiftAcum(onAcumDA - totalAmount);
                                    }
                                }
                            }

                            // Reached when no pairing moved the shift. The plain addition above is
                            // replaced by this period less GetAmountExemption's hours (absolute
                            // value), counted from the previous event's total and onAcumDA.
                            // Example: 1.5 hours off with a 0.5 hour exemption adds 1.
                            if (applyExemption) {
                                double amountDoubled = Math.abs(totalAmount - EventBL.GetAmountExemption(lastEvent, currentEvent, driver));
                                if (!"PU".equals(lastStatus)) {
                                    onAcumLE = lastEvent.getOnAcum() + amountDoubled;
                                    driverAcum.setOnShiftAcum(amountDoubled + onAcumDA);
                                }
                            }
                            UpdateAcum(currentEvent, onAcumLE, dAcumLE, 0, totalAmount, 0d);
                            checkInHomeBaseViolation(driver, currentEvent, violations);
                        }
                        break;
                    }
                    case "ON":
                    case "YM": {
                        // Previous status was ON or YM. Its time, less GetAmountExemption's hours
                        // in absolute value, is added to the event, shift and cycle on-duty
                        // totals. Example: 3 hours with a 1 hour exemption adds 2.
                        double onAcumST = lastEvent.getOnAcum();
                        double dAcumST = lastEvent.getdAcum();
                        double onAcumRY = EventBL.GetAmountExemption(lastEvent, currentEvent, driver);
                        // totalAmount is reassigned here, so later uses in this case see the
                        // adjusted hours.
                        totalAmount = Math.abs(totalAmount - onAcumRY);

                        // Sums adjusted ON amount
                        onAcumST += totalAmount; //Plus total
                        UpdateAcum(currentEvent, onAcumST, dAcumST, 0, 0d, totalAmount);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + totalAmount);
                        // adjustCycle runs before the cycle addition because, when it moves the
                        // cycle start, it rebuilds the cycle total from stored events, and the
                        // current event is only stored further down.
                        driverAcum = adjustCycle(driver);
                        // Adds value of ON "Amount" to OnCycleAcum
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + totalAmount);

                        checkInHomeBaseViolation(driver, currentEvent, violations);
                        break;
                    }
                    case "D": {
                        // Previous status was driving, so the adjusted time is added to both the
                        // on and driving totals. The block is skipped when the previous event is
                        // an automatic driving event flagged with client data 1 and the event
                        // before it is driving too; that time adds nothing.
                        if(!isAutoDriving || lastEvent.getClientData1() != 1)
                        {
                            double onAcumST = lastEvent.getOnAcum();
                            double dAcumST = lastEvent.getdAcum();
                            double onAcumRY = EventBL.GetAmountExemption(lastEvent, currentEvent, driver);

                            totalAmount = Math.abs(totalAmount - onAcumRY);

                            // adds the total amount to driving time
                            onAcumST += totalAmount;
                            dAcumST += totalAmount;
                            UpdateAcum(currentEvent, onAcumST, dAcumST, 0, 0d, totalAmount);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + totalAmount);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + totalAmount);

                            // Adds value of Driving "Amount" to OnCycleAcum
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + totalAmount);

                            // Limit checks run as soon as driving time is added. The repeat check
                            // after the switch, when the new status is also D, skips any rule
                            // whose flag was set here.
                            checkViolations(currentEvent, lastEvent, driver, violations);
                            checkInHomeBaseViolation(driver, currentEvent, violations);
                        }
                        break;
                    }
                    case "PS": {
                        // Previous status was PS. If it followed a sleeper period of 8 hours or
                        // more (the PS event's durationTime), up to 2 hours count as off duty,
                        // less any hours already reclassified on that sleeper event, and only the
                        // rest is on duty.
                        Event beforeSleeperEvent = EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                        String beforeSleeperEventStatus = EventBL.GetNewDutyStatus(beforeSleeperEvent);


                        if(beforeSleeperEventStatus.equals("SB") && lastEvent.getDurationTime() >= 8) {
                            // Up to 2 hours of this status count as off duty
                            double splitOffPartial = (2 - beforeSleeperEvent.getRightOffDuty()) > totalAmount ? totalAmount : (2 - beforeSleeperEvent.getRightOffDuty());
                            // Example with rightOffDuty 0: 1.5 hours of PS gives 1.5 off and 0 on,
                            // which extends the off run. 3 hours gives 2 off and 1 on, and the off
                            // run restarts at 0.
                            double missingOnDuty = totalAmount - splitOffPartial;

                            if (missingOnDuty == 0) {
                                currentEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + splitOffPartial);
                            } else {
                                currentEvent.setOffAcumUSA(0d);
                            }
                            // On this path the event's driving total is 0 and its on total holds
                            // only the remaining on duty hours.
                            UpdateAcum(currentEvent, missingOnDuty, 0d, 0, splitOffPartial, missingOnDuty);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + missingOnDuty);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + missingOnDuty);
                        }
                        else
                        {
                            // Not after a long sleeper period, so the whole PS time is on duty
                            // with no exemption applied.
                            UpdateAcum(currentEvent,lastEvent.getOnAcum() + totalAmount, lastEvent.getdAcum(), 0, 0d, totalAmount);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + totalAmount);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + totalAmount);
                        }

                        //If off bigger to cycle cycle ended
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            // Same cycle reset as in the off cases; otherwise ShiftReset checks
                            // for 10 hours off.
                            CycleReset(driver, currentEvent, lastEvent);
                            UpdateAcum(currentEvent, 0d, 0d, 2, totalAmount, 0d);
                        } else {
                            ShiftReset(currentEvent, lastEvent, driver);
                        }

                        break;
                    }
                }// End Select Case

                // Break tracking runs for every previous status once the totals are set.
                setLast30BreakTimestamp(currentEvent, lastEvent);

                // Also checked when the new status is driving, so a shift or cycle limit already
                // reached is reported at the moment driving starts.
                if (currentStatus.equals("D")) {
                    checkViolations(currentEvent, lastEvent, driver, violations);
                }
            }

            // Additional data is built from the singleton's active driver, which CycleReset and
            // ShiftReset may have just updated, and from the final accumulator.
            currentEvent.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), driverAcum, currentEvent, lastEvent));
            // The id that AddEvent returns is kept as the event's header id before the event is
            // queued for transfer.
            currentEvent.setHosHeaderId(EventBL.AddEvent(currentEvent));

            EventBL.AddEventToTransfer(currentEvent, transferMotive);

            // Only the violations left after RemoveRepeatedViolations are stored; each gets its
            // local id from the insert before it is queued.
            for (Violation v : ViolationBL.RemoveRepeatedViolations(violations)) {
                v.setLocalViolationId(ViolationBL.AddViolation(v));
                ViolationBL.AddViolationToTransfer(v);
            }

            // Saved last so the stored totals include every change above. Any exception is
            // logged and driverAcum is returned as it stands.
            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerAsphalt 1");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAsphalt.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return driverAcum;
    }

    /**
     * Returns the shared accumulator so callers can reassign it. The accumulator is stored even
     * when the cycle start doesn't move, and exceptions are dropped without logging.
     */
    private static DriverAcum adjustCycle(Driver driver) {
        try {
            // Moves the cycle start forward only, never back, and saves at once. When it moves, the
            // on duty cycle total is recomputed from it up to the last stored event.
            if (driverAcum != null && driver != null) {
                long daysCycleTime = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (daysCycleTime > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), daysCycleTime, System.currentTimeMillis() / 1000));
                    driverAcum.setCycleStartTimestamp(daysCycleTime);
                }
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerAsphalt 4");
            }
        } catch (Exception exp) {
        }
        return driverAcum;
    }


    /**
     * Public variant that works on the accumulator passed in rather than the shared one. It moves
     * the cycle start forward, rebuilds the cycle total and stores the result only when the start
     * actually moves. Exceptions are ignored.
     */
    public static void checkAdjustCycle(DriverAcum dAcum, Driver driver) {
        if (dAcum != null && driver != null) {
            try {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(dAcum, driver.getRuleSet());
                if (daysCycleTimestamp > dAcum.getCycleStartTimestamp()) {

                    // An end bound of 0 passes getOnDutyCycle's guard and reaches the event query
                    // unchanged.
                    dAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), daysCycleTimestamp, 0));
                    dAcum.setCycleStartTimestamp(daysCycleTimestamp);

                    //update longHaulTimestamp
                    if (dAcum.getLongHaulTimestamp() < daysCycleTimestamp) {
                        dAcum.setLongHaulTimestamp(0);
                    }
                    DriverAcumBL.UpdateDriverAcum(dAcum, "EventManagerAsphalt 2");
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Adds an on-duty shift violation when the on-duty hours since shiftBeforeActual exceed the
     * shift limit and EventBL says the driver is away from home base. The limit depends on the
     * ruleset, adverse conditions and short haul state, and the check reads the shared driverAcum.
     */
    private static void checkInHomeBaseViolation(Driver driver, Event currentEvent, List<Violation> violations) {
        Event lastActiveEvent = new Event();
        lastActiveEvent.setNewDriverStatus("OFF");

        int maxHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions()), driver.getShortHaulEnabled() == 1);
        // Events from the current shift start, with 0 given as the end; the current event is
        // appended because it is not stored yet, so the returned list has to accept add.
        List<Event> toCheckEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), 0);
        toCheckEvents.add(currentEvent);

        double drivingAccum = 0;
        long ultimoEvento=0;

        for(Event currentEa: toCheckEvents) {
            // Events before shiftBeforeActual are skipped entirely and don't update ultimoEvento
            // either.
            if (currentEa.getTimestamp() >= shiftBeforeActual) {
                if (currentEa.getOnDuty() > 0) {
                    // For the first event in range (ultimoEvento still 0) the amount is the time
                    // since shiftBeforeActual; later events add their own onDuty. Example:
                    // shiftBeforeActual 08:00 and a first event at 10:30 with onDuty above 0 add
                    // 2.5 hours.
                    double amount = (ultimoEvento == 0) ? ((currentEa.getTimestamp() - shiftBeforeActual) / 3600.0) : currentEa.getOnDuty();

                    drivingAccum += amount;

                    // The home base flag on the accumulator limits this to one violation until
                    // something clears it; UpdateDriverAcum does not clear it.
                    if (drivingAccum > maxHours && driverAcum.getVioHomeBase() == 0 && !EventBL.isDriverInHomeBase(driver, currentEvent)) {

                        int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                        if (violationCode > 0) {
                            Violation violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), violationCode, maxHours + "-Hours ON without return to home base");

                            ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 1 Triggered violation: " + maxHours + "-Hours ON without return to home base" + new Gson().toJson(violation));

                            driverAcum.setVioHomeBase(1);
                            violations.add(violation);
                        }
                    }
                }
                ultimoEvento = currentEa.getTimestamp();

            }
        }

    }

    /**
     * Checks the driving shift, on-duty shift and on-duty cycle limits against the shared
     * accumulator. Each rule runs only if its violation code is positive and its flag is still 0,
     * and it sets the flag when it adds a violation, so each limit is reported once until that
     * flag is cleared.
     */
    private static void checkViolations(Event currentEvent, Event lastEvent, Driver driver, List<Violation> violations) {
        Violation violation;
        try {
            String lastStatus = EventBL.GetNewDutyStatus(lastEvent);
            String currentStatus = EventBL.GetNewDutyStatus(currentEvent);

            long currentTime = currentEvent.getTimestamp();
            long lastBreakTimestamp = driverAcum.getLastBreakTimestamp();

            // Actual driving case
            int maxHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

            // The driving limit is reported only when the hours were driven in the period just
            // ended, that is, when the previous status was D.
            if (violationCode > 0 && maxHours > 0 && driverAcum.getVioDrvShift() == 0) {
                double drivingHours = driverAcum.getDrvShiftAcum();
                violation = null;
                if (drivingHours >= maxHours) {
                    if(lastStatus.equals("D"))
                    {
                        // The crossing time is backdated by the hours over the limit. Example:
                        // with a limit of 11, a driving total of 11.5 and an event at 18:00, the
                        // violation time is 17:30.
                        long violationTimestamp = (long)(currentEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - maxHours) * 3600));
                        violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, violationCode, maxHours + "-Hours Shift Driving Limit");

                        ApolloLogger.getInstance().d(TAG, "In checkViolations 1 Triggered violation: " + maxHours + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                    }
                    if (violation != null) {
                        driverAcum.setVioDrvShift(1);
                        violations.add(violation);
                    }
                }
            }

            // *********** On Duty part starts ****************//
            maxHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, driver.getShortHaulEnabled() == 1);
            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            // For the on-duty shift limit, when the previous status was D the crossing time is
            // backdated as above and kept only if it falls after the previous event and not after
            // this one. Otherwise, when the new status is D, the violation is placed at this
            // event.
            if (violationCode > 0 && driverAcum.getVioOnShift() == 0) {
                double onDutyHours = driverAcum.getOnShiftAcum();
                violation = null;
                if (onDutyHours >= maxHours) {
                    if (lastStatus.equals("D") ) {
                        long violationTimestamp = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - maxHours) * 3600));

                        if(violationTimestamp > lastEvent.getTimestamp() &&  violationTimestamp <= currentEvent.getTimestamp()) {
                            violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, violationCode, maxHours + "-Hours Shift OnDuty Limit");

                            ApolloLogger.getInstance().d(TAG, "In checkViolations 2 Triggered violation: " + maxHours + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                        }
                    } else if(currentStatus.equals("D")){

                        // The previous status wasn't driving, so no crossing time is computed and
                        // the violation starts and ends at this event.
                        violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), violationCode, maxHours + "-Hours Shift OnDuty Limit");

                        ApolloLogger.getInstance().d(TAG, "In checkViolations 3 Triggered violation: " + maxHours + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));

                    }

                    if (violation != null) {
                        driverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }
                }
            }


            // Calculate the on duty cycle
            maxHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            // The cycle limit uses the same two placements as the on-duty shift limit.
            if (violationCode > 0 && maxHours > 0 && driverAcum.getVioOnCycle() == 0) {

                double onCycleHours = driverAcum.getOnCycleAcum();
                if (onCycleHours >= maxHours) {
                    violation = null;
                    if (lastStatus.equals("D")) {
                        long violationTimestamp = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - maxHours) * 3600));
                        if(violationTimestamp > lastEvent.getTimestamp() &&  violationTimestamp <= currentEvent.getTimestamp()) {
                            violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, violationCode, maxHours + " Hours On-Duty Limit");

                            ApolloLogger.getInstance().d(TAG, "In checkViolations 4 Triggered violation: " + maxHours + "-Hours On-Duty Limit" + new Gson().toJson(violation));
                        }
                    } else if (currentStatus.equals("D")) {
                        violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), violationCode, maxHours + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 5 Triggered violation: " + maxHours + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                    }
                    if (violation != null) {
                        driverAcum.setVioOnCycle(1);
                        violations.add(violation);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAsphalt.CheckViolationsForOldStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Sums the hours spent in ON, D or YM from cycleTimestamp up to currentTimestamp, where 0 is
     * allowed as the end. Each stored event closes the interval opened by the event before it, and
     * that earlier event's status decides whether the interval counts. Returns 0 when
     * cycleTimestamp isn't positive or isn't before a non-zero end; an exception returns the sum
     * so far.
     */
    public static double getOnDutyCycle(int hosDriverId, long cycleTimestamp, long currentTimestamp) {

        double onDutyCycleVal = 0d;
        if (cycleTimestamp > 0 && (currentTimestamp == 0 || cycleTimestamp < currentTimestamp)) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, cycleTimestamp, currentTimestamp);


                Event firstStoredEvent = null;
                for (Event currentEvent : events) {
                    // calculate onduty time based on cycle manually
                    if (currentEvent.getTimestamp() > cycleTimestamp) {

                        // When no event at or before cycleTimestamp came first in the list, the
                        // predecessor of the first later event is fetched from storage.
                        if(firstStoredEvent == null)
                        {
                            firstStoredEvent = EventBL.GetBefore(hosDriverId, currentEvent.getTimestamp());
                        }

                        // With no predecessor at all, OFF is used, so the first interval adds
                        // nothing.
                        if(firstStoredEvent == null)
                        {
                            // The case where is the first event of log
                            firstStoredEvent = new Event();
                            firstStoredEvent.setNewDriverStatus("OFF");
                        }

                        String eventStatus = EventBL.GetNewDutyStatus(firstStoredEvent);
                        if ("ON".equals(eventStatus) || "D".equals(eventStatus) || "YM".equals(eventStatus)) {

                            // An interval opened by an automatic driving event marked as error
                            // adds nothing. Because continue skips the assignment at the loop end,
                            // the predecessor is set here.
                            if(EventBL.isAutomaticDrivingEventMarkedAsError(firstStoredEvent))
                            {
                                firstStoredEvent = currentEvent;
                                continue;
                            }

                            long diff = 0;
                            // Intervals that began before the cycle start count only from
                            // cycleTimestamp. Example: cycle start 06:00, ON predecessor at 05:00
                            // and next event at 07:30 give 1.5 hours.
                            if (firstStoredEvent.getTimestamp() >= cycleTimestamp) {
                                diff = currentEvent.getTimestamp() - firstStoredEvent.getTimestamp();
                                double amountDoubled = (diff / 3600.0);
                                onDutyCycleVal += amountDoubled;
                            } else if (firstStoredEvent.getTimestamp() < cycleTimestamp) {
                                diff = currentEvent.getTimestamp() - cycleTimestamp;
                                double amountDoubled = (diff / 3600.0);
                                onDutyCycleVal += amountDoubled;
                            }
                        }
                    }
                    // Every event, including those at or before cycleTimestamp, becomes the
                    // predecessor of the next one. Time after the last event in the list is not
                    // added.
                    firstStoredEvent = currentEvent;
                }
            } catch (Exception ignore) {
            }
        }
        return onDutyCycleVal;
    }

    /**
     * Zeroes every total the rule engine writes, including the 24-hour fields and rightOffDuty, so
     * none of the values the incoming event carries survive into the new calculation.
     */
    private static void resetAccums(Event currentEvent) {
        currentEvent.setResetType(0);
        currentEvent.setOnAcum(0d);
        currentEvent.setdAcum(0d);
        currentEvent.setOnDuty(0d);
        currentEvent.setOffAcum(0d);
        currentEvent.setOnDuty24H(0d);
        currentEvent.setOffDuty(0d);
        currentEvent.setOffDuty24H(0d);
        currentEvent.setDriving(0d);
        currentEvent.setDriving24H(0d);
        currentEvent.setOffAcumUSA(0d);
        currentEvent.setRightOffDuty(0d);
    }

    /**
     * Withdraws break, driving shift and on-duty shift violations from the current shift start
     * onward, both from the pending list and from storage. It is called after a split pairing has
     * moved the shift start back, and exceptions are swallowed without logging.
     */
    private static void resetViolations(Event currentEvent, List<Violation> violations, Driver driver, long limitTime) {
        try {
            List<Integer> shiftViolationCodes = new ArrayList<>();
            shiftViolationCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            shiftViolationCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            shiftViolationCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            // remove violations from list
            List<Violation> removeViolations = new ArrayList<>();
            // remove violations in db
            List<Violation> removeViolationsLocal;
            if (violations != null && violations.size() != 0) {
                for (int index = 0; index < violations.size(); index++) {
                    Violation violation = violations.get(index);
                    if (shiftViolationCodes.contains(violation.getViolationCode())) {
                        // Compared with the shift start as it is now, which each caller sets
                        // before calling.
                        if (violation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                            removeViolations.add(violations.get(index));
                        }
                    }
                }
                // Removed after the loop so the indices stay valid while scanning.
                violations.removeAll(removeViolations);
            }
            // Stored violations returned for the current shift start are checked against the same
            // codes.
            removeViolationsLocal = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (removeViolationsLocal != null && removeViolationsLocal.size() > 0) {
                for (int index = 0; index < removeViolationsLocal.size(); index++) {
                    Violation violation = removeViolationsLocal.get(index);
                    if (shiftViolationCodes.contains(violation.getViolationCode())) {
                        Gson gson = new Gson();
                        String jsonViolation = "";
                        // A violation with hosViolationId 0 is sent as the whole object, while one
                        // with a non-zero hosViolationId sends only that id in a
                        // ViolationResponse. Either way the item is queued with the
                        // DELETE_VIOLATIONS_BY_CODE motive and then deleted locally by its local
                        // id.
                        if (violation.getHosViolationId() == 0) {
                            jsonViolation = gson.toJson(violation);
                        } else {
                            ViolationResponse violationResponse = new ViolationResponse();
                            violationResponse.setHosViolationId(violation.getHosViolationId());
                            jsonViolation = gson.toJson(violationResponse);
                        }

                        Transfer data = new Transfer();
                        data.setData(jsonViolation);
                        data.setHosDriverId(driver.getHosDriverId());
                        data.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(data);
                        ViolationBL.DeleteViolationsByLocalId(violation.getLocalViolationId());
                    }
                }
            }

            // Re-evaluation runs only if some pending violation was withdrawn and the shift still
            // has more than 8 driving hours or more on-duty hours than the shift limit.
            // EventManagerUtil.UpdateEventsForDutyStatusChange then receives the list and
            // limitTime.
            if (removeViolations.size() > 0) {
                int amountDutyHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions()), driver.getShortHaulEnabled() == 1);
                if (driverAcum.getDrvShiftAcum() > 8 || amountDutyHours < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, limitTime);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Keeps the timestamp of the last 30 minute break on the shared accumulator and clears the
     * break violation flag when a new break is found. Nothing happens when the current event
     * already is the last break or the previous status was driving.
     */
    private static void setLast30BreakTimestamp(Event currentEvent, Event lastEvent) {
        if (currentEvent.getTimestamp() != driverAcum.getLastBreakTimestamp() && !(lastEvent.getEventType() == EventTypeInfo.DUTY_STATUS_D.getEventType() && lastEvent.getEventCode() == EventTypeInfo.DUTY_STATUS_D.getEventCode())) {

            // The previous event wasn't the last break, so the current event becomes the break if
            // the period just ended or the off run lasted at least half an hour.
            if (lastEvent.getTimestamp() != driverAcum.getLastBreakTimestamp()) {
                if (currentEvent.getDurationTime() >= 0.5 || currentEvent.getOffAcumUSA() >= 0.5) {
                    driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                    driverAcum.setVioBreak(0);
                } else {
                    // Look for a 30 min break since the previous driving in the shift
                    Header headerEvent = EventBL.getNextToFirstPreviousDriving(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());
                    // Otherwise the break qualifies if at least 30 minutes passed between the
                    // header EventBL returns for the shift and this event. Example: a header at
                    // 13:10 and an event at 13:50 give about 0.67 hours, which is enough.
                    if(headerEvent != null)
                    {
                        if (((currentEvent.getTimestamp() - headerEvent.getTimestamp()) / 3600.0) >= 0.5) {
                            driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                            driverAcum.setVioBreak(0);
                        }
                    }

                }
            } else if (lastEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
                // The previous event was the last break, so the break timestamp moves forward to
                // the current event without touching the violation flag.
                driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
            }
        }
    }
}
