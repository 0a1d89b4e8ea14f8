/*
 * Keeps Texas hours-of-service totals up to date each time a driver's duty status changes, and
 * records any limit violations that result. UpdateValuesForDutyStatusChange is the entry point. It
 * takes the interval that ran from the previous status event to the new one and adds it to the new
 * event's running on-duty, driving and off-duty hours. It also updates the driver's persisted
 * DriverAcum record of shift and cycle totals. Long enough off-duty runs trigger a shift or cycle
 * reset, and a qualifying earlier sleeper-berth stop can move the shift start through a split
 * rest. The event, its violations and the DriverAcum are then saved and queued for transfer, with
 * adjustCycle and getOnDutyCycle rolling the cycle window forward as time passes.
 */
package bussinessLogic.rulesets.texas;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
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
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.EventInformation;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * All methods are static and share no state; every value they read or change comes from the
 * Driver, DriverAcum and Event objects passed in or from the business-logic stores they call.
 */
public class EventManagerTexas {
    private final static String TAG = "EventManagerTexas";

    /**
     * Starts a fresh cycle when enough off-duty time has built up. Cycle hours drop to zero and
     * the shift, split and break timestamps all move to the new event. The cycle start is derived
     * from the event time by EventManagerUtil. The record is saved at once. The caller then stamps
     * the new event with reset type 2.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event evt, Event lastEvent){
        try {
            UpdateDriverAcum(driverAcum, 0, evt.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, evt.getTimestamp())
                    , evt.getTimestamp(), evt.getTimestamp(), evt.getTimestamp());
            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerTexas 4");
            // The reset marker belongs on the event that closes the off-duty run, so any marker
            // still on the previous event in the chain is cleared, saved and re-queued for
            // transfer.
            if(lastEvent.getResetType() != 0){
                lastEvent.setResetType(0);
                EventBL.UpdateEvent(lastEvent);
                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "CycleReset", ex);
        }
    }

    /**
     * Returns the hours of a status interval that fall after the point where the interval first
     * reaches the time of day of dayTimestamp. Every caller passes the cycle start and an offset
     * of 0. The offset is read as hours, since it is multiplied by 3600. If no such point lies
     * inside the interval the result is 0.
     */
    private static double GetOnDuty24HBetweenStatus(long startTimestamp, long endTimestamp,
                                                    long dayTimestamp, double secondsBeforeOff){
        double retHours = 0;
        try {

             // A result of 0 means the interval never reached that time of day on its start or end
             // date, so no hours are counted.
             long startTimestampDay = GetStartDayInsideStatus(dayTimestamp, startTimestamp, endTimestamp);
            if (startTimestampDay > 0) {
                if(secondsBeforeOff != 0){
                    if(secondsBeforeOff > 0) {
                        // A positive offset becomes an absolute moment that many hours after the
                        // status start.
                        secondsBeforeOff = startTimestamp + (secondsBeforeOff * 3600);
                        if (startTimestampDay < secondsBeforeOff) {
                            // Before that moment, only the hours from the moment to the status end
                            // are counted.
                            retHours = (endTimestamp - secondsBeforeOff) / 3600;
                        } else {
                            retHours = (endTimestamp - startTimestampDay) / 3600.0;
                        }
                    } else {
                        // A negative offset is measured back from the status end. Only the hours
                        // between the in-interval point and that earlier moment are counted, and
                        // nothing is counted if the point comes later.
                        secondsBeforeOff = secondsBeforeOff * 3600;
                        double momentToCompare = endTimestamp + secondsBeforeOff;
                        if(startTimestampDay < momentToCompare) {
                            retHours = (momentToCompare - startTimestampDay) / 3600;
                        }
                    }
                } else {
                    // Offset 0 case. For a status from 06:00 to 14:00 and a cycle start at 10:00,
                    // the point is 10:00 that day, which gives (14:00 − 10:00) = 4.0 hours.
                    retHours = (endTimestamp - startTimestampDay) / 3600.0;
                }
            }

        } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Utils.GetOnDuty24HBetweenStatus", e);
        }
        return retHours;
    }

    /**
     * Finds a moment inside the open interval (startTimestamp, endTimestamp) whose clock time
     * matches timestampDay's clock time. All inputs are epoch seconds and are read in the device's
     * default time zone. The candidate on the start date is tried first, then the one on the end
     * date. The result is in epoch seconds, or 0 when neither candidate qualifies or on error.
     */
    public static long GetStartDayInsideStatus(long timestampDay, long startTimestamp, long endTimestamp){
        try {
            Date dateDay = new Date(timestampDay * 1000);
            Calendar calendarDay = Calendar.getInstance();
            calendarDay.setTime(dateDay);

            Date dateStatusStart = new Date(startTimestamp * 1000);
            Calendar calendarStatusStart = Calendar.getInstance();
            calendarStatusStart.setTime(dateStatusStart);
            // The start date keeps its calendar day but takes the hour, minute and second of the
            // reference day.
            calendarStatusStart.set(Calendar.HOUR_OF_DAY, calendarDay.get(Calendar.HOUR_OF_DAY));
            calendarStatusStart.set(Calendar.MINUTE, calendarDay.get(Calendar.MINUTE));
            calendarStatusStart.set(Calendar.SECOND, calendarDay.get(Calendar.SECOND));

            Date dateStatusEnd = new Date(endTimestamp * 1000);
            Calendar calendarStatusEnd = Calendar.getInstance();
            calendarStatusEnd.setTime(dateStatusEnd);
            calendarStatusEnd.set(Calendar.HOUR_OF_DAY, calendarDay.get(Calendar.HOUR_OF_DAY));
            calendarStatusEnd.set(Calendar.MINUTE, calendarDay.get(Calendar.MINUTE));
            calendarStatusEnd.set(Calendar.SECOND, calendarDay.get(Calendar.SECOND));


            // The comparisons are strict, so a candidate exactly at the status start or end does
            // not count as inside.
            if (dateStatusStart.before(calendarStatusStart.getTime()) && dateStatusEnd.after(calendarStatusStart.getTime())) {
                // Start day is before the day time and end day is after the day time
                return calendarStatusStart.getTimeInMillis() / 1000;
            } else if (dateStatusStart.before(calendarStatusEnd.getTime()) && dateStatusEnd.after(calendarStatusEnd.getTime())) {
                return calendarStatusEnd.getTimeInMillis() / 1000;
            } else {
                // An interval of 06:00–09:00 with a 10:00 reference matches neither candidate and
                // lands here.
                return 0;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetStartDayInsideStatus: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "GetStartDayInsideStatus", e);
        }
        return 0;
    }

    /**
     * Applies a shift reset when the event's continuous off-duty run (offAcumUSA, in hours)
     * reaches the ruleset's shift reset hours. Shift totals, violation flags and split/break
     * timestamps are cleared and the shift starts at this event. Cycle hours and cycle start are
     * kept. The event is marked with reset type 1, which the caller checks to skip carrying the
     * old totals forward.
     */
    private static void ShiftReset(Driver driver, DriverAcum driverAcum, Event evt, Event lastEvent){
        try{
            double offAcum = evt.getOffAcumUSA();
            if(offAcum > 0) {
                if(offAcum >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())){
                    // Only a shift marker (type 1) is moved off the previous event; a cycle marker
                    // on it is left alone here.
                    if(lastEvent.getResetType() == 1){
                        lastEvent.setResetType(0);
                        EventBL.UpdateEvent(lastEvent);
                        EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                    UpdateDriverAcum(driverAcum, driverAcum.getOnCycleAcum(), evt.getTimestamp(), driverAcum.getCycleStartTimestamp()
                            , evt.getTimestamp(), evt.getTimestamp(), evt.getTimestamp());
                    DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerTexas 3");
                    evt.setResetType(1);
                }
            }
        }catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShiftReset: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "ShiftReset", ex);
        }
    }

    /**
     * Writes the interval's results onto the event in memory only; saving the event is left to the
     * caller. timeOffAcum is stored as both offAcum and offDuty, and offAcumUSA is not touched.
     */
    private static void UpdateAcum(Event evt, double timeOnAcum, double dAcum, int resetType, double timeOffAcum,
                                   double currentOnDuty, double currentOnDuty24H){
        try {
            evt.setOnAcum(timeOnAcum);
            evt.setdAcum(dAcum);
            evt.setResetType(resetType);
            evt.setOffAcum(timeOffAcum);
            evt.setOffDuty(timeOffAcum);
            evt.setOnDuty(currentOnDuty);
            evt.setOnDuty24H(currentOnDuty24H);
        }catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Resets a DriverAcum in memory for a new shift or cycle without saving it, so each caller
     * saves it afterwards. Shift driving and on-duty totals, split and break counters and all
     * three violation flags go to 0. This includes the cycle flag, so it is cleared even on a
     * shift reset. The cycle total and the timestamps passed in are kept.
     */
    private static void UpdateDriverAcum(DriverAcum DAcum, double totalOnCycle, long shiftTimestamp,
                                         long cycleTimestamp, long sbSplitTimestamp, long offSplitTimestamp,
                                         long sbBreakTimestamp){
        try {
            DAcum.setDrvShiftAcum(0);
            DAcum.setOnShiftAcum(0);
            DAcum.setOnCycleAcum(totalOnCycle);
            DAcum.setShiftStartTimestamp(shiftTimestamp);
            DAcum.setCycleStartTimestamp(cycleTimestamp);
            DAcum.setVioDrvShift(0);
            DAcum.setVioOnShift(0);
            DAcum.setVioOnCycle(0);
            DAcum.setSb8H(0);
            DAcum.setSbSplitDuration(0);
            DAcum.setSbSplitTimestamp(sbSplitTimestamp);
            DAcum.setOffSplit(0);
            DAcum.setOffSplitTimestamp(offSplitTimestamp);
            DAcum.setVioBreak(0);
            DAcum.setLastBreakTimestamp(sbBreakTimestamp);
        }catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "UpdateValuesForNewDutyStatusChange", ex);
        }
    }

    /**
     * Entry point for a new duty status event. It adds the interval since the last active event to
     * the right totals and may apply a cycle, shift or split reset. It checks driving, shift and
     * cycle limits, then saves and queues the event, each violation found and the DriverAcum.
     * Violations are appended to the list passed in. The updated DriverAcum is returned; it may be
     * null or only partly updated if an exception was caught.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event evt, Event lastEvent, Driver driver, List<Violation> violations, int transferMotive
            , EventInformation eventInformation) {
        if (violations == null) {
            violations = new ArrayList<>();
        }
        DriverAcum driverAcum = null;
        try {
            // The event's totals start at zero, so statuses not handled by the switch below leave
            // zeros. An on-duty or driving interval leaves offAcumUSA at 0, which ends any
            // off-duty run.
            evt.setResetType(0);
            evt.setOnAcum(0);
            evt.setdAcum(0);
            evt.setOffAcumUSA(0);
            driverAcum = DriverAcumBL.GetDriverAcum(evt.getHosDriverId());

            Event lastActiveEvent;
            // When no previous event is given, the last active duty status change is loaded from
            // storage for this driver.
            if (lastEvent == null) {
                lastActiveEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(evt.getHosDriverId());
            } else {
                lastActiveEvent = lastEvent;
            }

            // If there is not info for deriver
            if (driverAcum == null) {
                // First event for this driver: a new totals record is created with the shift
                // starting at this event and the cycle start derived from it, then added to
                // storage.
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, evt.getTimestamp()
                        , EventManagerUtil.GetStartingCycleTimestamp(driver, evt.getTimestamp()), 0, 0, 0,
                        0, 0, evt.getTimestamp(), 0, evt.getTimestamp(), 0, evt.getTimestamp(), 0, evt.getTimestamp(), 0, 0, 0,
                        0, 0, 0, 0, evt.getTimestamp(), evt.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (lastActiveEvent == null) { // if there is not lastEvent it means a new cycle
                UpdateDriverAcum(driverAcum, 0, evt.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, evt.getTimestamp())
                        , evt.getTimestamp(), evt.getTimestamp(), evt.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerTexas 1");
            }

            if (lastActiveEvent != null) {
                String lastEventStatus = EventBL.GetNewDutyStatus(lastActiveEvent);
                String currentStatus = EventBL.GetNewDutyStatus(evt);
                double lastEventOnAcum, lasteventDAcum;
                double offAcum;
                // Timestamps are in seconds, so the gap becomes hours. For example, 9,000 s gives
                // 2.5 h.
                double elapsedTimeStatus = evt.getTimestamp() - lastActiveEvent.getTimestamp();
                elapsedTimeStatus = elapsedTimeStatus / 3600f;
                evt.setDurationTime(elapsedTimeStatus);
                Event lastEventAux = lastActiveEvent;
                // When the previous event is an automatic driving event with clientData1 equal to
                // 1, the interval is classed by the status of the event before it.
                if (EventBL.isEventDrivingAutomatic(lastEventAux) && lastEventAux.getClientData1() == 1) {
                    lastEventAux = EventBL.GetBefore(lastEventAux.getHosDriverId(), lastEventAux.getTimestamp());
                    // If that earlier event is missing or is of the same kind, a synthetic OFF
                    // event at the previous event's time is used, so the interval counts as off
                    // duty.
                    if (lastEventAux == null || (EventBL.isEventDrivingAutomatic(lastEventAux) && lastEventAux.getClientData1() == 1)) {
                        lastEventAux = new Event();
                        lastEventAux.setNewDriverStatus("OFF");
                        lastEventAux.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                        lastEventAux.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                        lastEventAux.setTimestamp(lastActiveEvent.getTimestamp());
                    }
                    // Only the status used by the switch is replaced; the totals below are still
                    // read from lastActiveEvent.
                    lastEventStatus = EventBL.GetNewDutyStatus(lastEventAux);
                }

                // Chooses by the status that was in force during the interval that just ended, not
                // by the new event's status.
                switch (lastEventStatus) {
                    case "ON-WT":
                    case "ON":
                    case "PS":
                    case "YM": {
                        // Hours granted by the exemption are subtracted, and the absolute value
                        // keeps the added time from going negative.
                        double elapsedTime = Math.abs(elapsedTimeStatus - EventBL.GetAmountExemption(lastActiveEvent, evt, driver));
                        double currentOnDuty24H = GetOnDuty24HBetweenStatus(lastActiveEvent.getTimestamp(), evt.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                        // On-duty-not-driving adds to on-duty totals only; driving hours are
                        // carried over unchanged and no off-duty time is recorded.
                        UpdateAcum(evt, lastActiveEvent.getOnAcum() + elapsedTime, lastActiveEvent.getdAcum(), 0, 0, elapsedTime, currentOnDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + elapsedTime);
                        // The cycle window is rolled forward before the interval is added. The
                        // running cycle total is recomputed up to the last stored event.
                        driverAcum = adjustCycle(driverAcum, driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + elapsedTime);
                        break;
                    }
                    // Off-duty runs add up across consecutive off statuses. A previous offAcumUSA
                    // of 3.0 h plus a 2.5 h interval gives 5.5 h, which is then tested against the
                    // cycle and shift reset thresholds.
                    case "SB":
                        offAcum = lastActiveEvent.getOffAcumUSA() + elapsedTimeStatus;
                        evt.setOffAcumUSA(offAcum);

                        // The cycle reset is tested first, so a run long enough for both resets is
                        // recorded only as a cycle reset.
                        if(evt.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)){
                            CycleReset(driver, driverAcum, evt, lastActiveEvent);
                            // Reset type 2 marks a cycle reset, and the event's on-duty and
                            // driving totals restart at zero.
                            UpdateAcum(evt, 0, 0, 2, elapsedTimeStatus, 0, 0);
                        }
                        else {

                            // The cycle window is rolled forward before ShiftReset reads the
                            // record, so a shift reset keeps the recomputed cycle total.
                            driverAcum = adjustCycle(driverAcum, driver);
                            evt.setOffAcum(elapsedTimeStatus);
                            evt.setOffDuty(elapsedTimeStatus);
                            ShiftReset(driver, driverAcum, evt, lastActiveEvent);
                            // Without a shift reset the previous event's on-duty and driving
                            // totals are carried forward, less any split rest taken out below.
                            if (evt.getResetType() != 1) {
                                lastEventOnAcum = lastActiveEvent.getOnAcum();
                                lasteventDAcum = lastActiveEvent.getdAcum();

                                // A sleeper-berth interval of at least two hours may complete a
                                // split rest with an earlier stop.
                                if (lastEventStatus.equals("SB") && evt.getDurationTime() >= 2.0) {
                                    Event shiftStart = EventBL.GetEvent(evt.getHosDriverId(), driverAcum.getShiftStartTimestamp()); //Get Shift Start
                                    long shiftStartTimestamp = 0;

                                    if (shiftStart != null) {
                                        // The search window is pulled back by the off-duty run
                                        // that led into the current shift start, so that rest is
                                        // included.
                                        shiftStartTimestamp = driverAcum.getShiftStartTimestamp() - ((long) (shiftStart.getOffAcumUSA() * 3600));
                                    } else {
                                        shiftStartTimestamp = driverAcum.getShiftStartTimestamp();
                                    }

                                    // The window ends where the current off-duty run began, which
                                    // is the event time minus offAcumUSA hours.
                                    List<Event> sbEvents = EventBL.GetEventsByTimestamps(evt.getHosDriverId(), shiftStartTimestamp, evt.getTimestamp() - (long) (evt.getOffAcumUSA() * 3600));

                                    Event lastValidSplitRestStop = null;

                                    // Returns the earlier rest stop that pairs with the current
                                    // run of offAcumUSA hours, or null when none qualifies.
                                    lastValidSplitRestStop = SplitManagerBL.checkSBEventForSplitTexas(evt.getOffAcumUSA(), sbEvents);

                                    if (lastValidSplitRestStop != null) { //If great off than 2h substract last valid
                                        // Only a stop after the current shift start moves it. Its
                                        // totals are taken off both the carried event totals and
                                        // the shift totals, and the sleeper split counters are
                                        // cleared.
                                        if (lastValidSplitRestStop.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            lastEventOnAcum = lastEventOnAcum - lastValidSplitRestStop.getOnAcum();
                                            lasteventDAcum = lasteventDAcum - lastValidSplitRestStop.getdAcum();
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - lastValidSplitRestStop.getOnAcum());
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - lastValidSplitRestStop.getdAcum());

                                            driverAcum.setShiftStartTimestamp(lastValidSplitRestStop.getTimestamp());
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                        }
                                    }


                                }

                                // Off-duty time of the interval is recorded; reset type 0 because
                                // no reset applied.
                                UpdateAcum(evt, lastEventOnAcum, lasteventDAcum, 0, elapsedTimeStatus, 0, 0);
                            }
                        }
                        break;
                    case "OFF":
                        // Off duty builds the same off-duty run as sleeper berth and faces the
                        // same cycle and shift reset tests.
                        offAcum = lastActiveEvent.getOffAcumUSA() + elapsedTimeStatus;
                        evt.setOffAcumUSA(offAcum);

                        if(evt.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)){
                            CycleReset(driver, driverAcum, evt, lastActiveEvent);
                            UpdateAcum(evt, 0, 0, 2, elapsedTimeStatus, 0, 0);
                        }
                        else {

                            driverAcum = adjustCycle(driverAcum, driver);
                            evt.setOffAcum(elapsedTimeStatus);
                            evt.setOffDuty(elapsedTimeStatus);
                            ShiftReset(driver, driverAcum, evt, lastActiveEvent);
                            if (evt.getResetType() != 1) {
                                lastEventOnAcum = lastActiveEvent.getOnAcum();
                                lasteventDAcum = lastActiveEvent.getdAcum();

                                if (lastEventStatus.equals("SB") && evt.getDurationTime() >= 2.0) {
                                    Event shiftStart = EventBL.GetEvent(evt.getHosDriverId(), driverAcum.getShiftStartTimestamp()); //Get Shift Start
                                    long shiftStartTimestamp = 0;

                                    if (shiftStart != null) {
                                        shiftStartTimestamp = driverAcum.getShiftStartTimestamp() - ((long) (shiftStart.getOffAcumUSA() * 3600));
                                    } else {
                                        shiftStartTimestamp = driverAcum.getShiftStartTimestamp();
                                    }

                                    List<Event> sbEvents = EventBL.GetEventsByTimestamps(evt.getHosDriverId(), shiftStartTimestamp, evt.getTimestamp() - (long) (evt.getOffAcumUSA() * 3600));

                                    Event lastValidSplitRestStop = null;

                                    lastValidSplitRestStop = SplitManagerBL.checkSBEventForSplitTexas(evt.getOffAcumUSA(), sbEvents);

                                    if (lastValidSplitRestStop != null) { //If great off than 2h substract last valid
                                        if (lastValidSplitRestStop.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            lastEventOnAcum = lastEventOnAcum - lastValidSplitRestStop.getOnAcum();
                                            lasteventDAcum = lasteventDAcum - lastValidSplitRestStop.getdAcum();
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - lastValidSplitRestStop.getOnAcum());
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - lastValidSplitRestStop.getdAcum());

                                            driverAcum.setShiftStartTimestamp(lastValidSplitRestStop.getTimestamp());
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                        }
                                    }


                                }

                                UpdateAcum(evt, lastEventOnAcum, lasteventDAcum, 0, elapsedTimeStatus, 0, 0);
                            }
                        }
                        break;
                    case "PU":
                        //PU should not add any cycle time however you still need to keep track of PU time and keep regular SB and OFF time
                        offAcum = lastActiveEvent.getOffAcumUSA() + elapsedTimeStatus;

                        // Personal conveyance time still extends the off-duty run, so it can lead
                        // to a shift or cycle reset, but it never gets the split rest check.
                        evt.setOffAcumUSA(offAcum);

                        if (evt.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, evt, lastActiveEvent);
                            UpdateAcum(evt, 0, 0, 2, elapsedTimeStatus, 0, 0);
                        } else {
                            driverAcum = adjustCycle(driverAcum, driver);
                            evt.setOffAcum(elapsedTimeStatus);
                            evt.setOffDuty(elapsedTimeStatus);
                            ShiftReset(driver, driverAcum, evt, lastActiveEvent);
                            if (evt.getResetType() != 1) {
                                lastEventOnAcum = lastActiveEvent.getOnAcum();
                                lasteventDAcum = lastActiveEvent.getdAcum();
                                UpdateAcum(evt, lastEventOnAcum, lasteventDAcum, 0, elapsedTimeStatus, 0, 0);
                            }
                        }
                        break;
                    case "D":
                        // An automatic driving event with clientData1 equal to 1 adds no time
                        // here. The status used was already taken from the event before it, which
                        // was also driving.
                        if (EventBL.isEventDrivingAutomatic(lastActiveEvent) && lastActiveEvent.getClientData1() == 1)
                            break;
                        double elapsedTime = Math.abs(elapsedTimeStatus - EventBL.GetAmountExemption(lastActiveEvent, evt, driver));

                        double currentOnDuty24H = GetOnDuty24HBetweenStatus(lastActiveEvent.getTimestamp(), evt.getTimestamp(),
                                driverAcum.getCycleStartTimestamp(), 0);

                        // Driving adds the same hours to both the on-duty and driving totals, on
                        // the event and in the shift record.
                        UpdateAcum(evt, lastActiveEvent.getOnAcum() + elapsedTime, lastActiveEvent.getdAcum() + elapsedTime, 0, 0, elapsedTime, currentOnDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + elapsedTime);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + elapsedTime);
                        driverAcum = adjustCycle(driverAcum, driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + elapsedTime);

                        // Checks the limits against the updated totals, with the previous status
                        // D, so limit crossings can be dated inside this interval.
                        checkViolations(evt, lastActiveEvent, driverAcum, driver, violations);
                        break;
                }

                // Starting to drive is checked as well. Limits already flagged in the driving
                // branch are skipped because checkViolations sets each flag when it posts.
                if (currentStatus.equals("D")) {
                    checkViolations(evt, lastActiveEvent, driverAcum, driver, violations);
                }
            }

            // The additional data is built from the active driver held by MySingleton rather than
            // the driver argument.
            String additionalData = EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), driverAcum, evt, lastActiveEvent);
            evt.setAdditionalData(additionalData);
            // The local id returned by the insert is stored on the event before it is queued, so
            // the transfer refers to the saved row.
            int driverEventId = EventBL.AddEvent(evt);
            evt.setHosHeaderId(driverEventId);
            EventBL.AddEventToTransfer(evt, transferMotive);

            // Duplicates in the list are removed before saving. Each remaining violation gets its
            // local id and is queued for transfer.
            List<Violation> violationsWithoutRepeated = ViolationBL.RemoveRepeatedViolations(violations);
            for (Violation violation : violationsWithoutRepeated) {
                int violationLocalId = ViolationBL.AddViolation(violation);
                violation.setLocalViolationId(violationLocalId);
                ViolationBL.AddViolationToTransfer(violation);
            }

            // The totals are saved last, after the event and violations, with whatever state the
            // steps above left.
            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerTexas 2");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForNewDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "UpdateValuesForNewDutyStatusChange", e);
        }

        return driverAcum;
    }

    /**
     * Moves the cycle start forward when the ruleset's rolling cycle window has passed the stored
     * start. It then recomputes cycle hours from events between the new start and now, without
     * counting the still-open interval. The record is saved on every call, even when nothing
     * changed. Errors are ignored and the same object is returned.
     */
    private static DriverAcum adjustCycle(DriverAcum driverAcum, Driver driver) {

        if(driverAcum == null || driver == null){
            return driverAcum;
        }

        try {

            long daysCycleBackTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

            // The window only moves forward; an earlier or equal computed start leaves the cycle
            // untouched.
            if(daysCycleBackTimestamp > driverAcum.getCycleStartTimestamp()) {
                double onCycle = getOnDutyCycle(driver.getHosDriverId(), daysCycleBackTimestamp, System.currentTimeMillis() / 1000);
                driverAcum.setOnCycleAcum(onCycle);
                driverAcum.setCycleStartTimestamp(daysCycleBackTimestamp);
            }

            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerTexas 6");

        }catch (Exception ex){

        }

        return driverAcum;
    }

    /**
     * Public form of the rolling cycle check. It passes an end of 0, so getOnDutyCycle also counts
     * an on-duty interval still open now. It saves only when the window actually moved.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if(driverAcum == null || driver == null){
            return;
        }

        try {

            long daysCycleBackTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

            if(daysCycleBackTimestamp > driverAcum.getCycleStartTimestamp()) {
                double onCycle = getOnDutyCycle(driver.getHosDriverId(), daysCycleBackTimestamp, 0);
                driverAcum.setOnCycleAcum(onCycle);
                driverAcum.setCycleStartTimestamp(daysCycleBackTimestamp);
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerTexas 5");
            }

        }catch (Exception ex){

        }
    }

    /**
     * Checks the driving shift, on-duty shift and on-duty cycle limits in that order, adding at
     * most one violation per limit. Nothing is done if any argument is null. Each limit is skipped
     * once its flag on the DriverAcum is set, and only a reset clears that flag.
     */
    private static void checkViolations(Event currentEvent, Event lastEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if (currentEvent != null && lastEvent != null && driverAcum != null && driver != null && violations != null) {
            try {
                Violation violation = null;

                String lastStatus = EventBL.GetNewDutyStatus(lastEvent);
                String currentStatus = EventBL.GetNewDutyStatus(currentEvent);

                int drivingViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                int drivingHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions()));
                // A limit applies only when the ruleset gives it a positive code and hour count.
                // The total must be strictly above the limit; exactly reaching it is not a
                // violation.
                if (drivingViolationCode > 0 && drivingHours > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > drivingHours) {
                    if (lastStatus.equals("D")) { //check if it went over limit with last reported event
                        // The crossing time is worked back from the excess. With a 12 h limit and
                        // 12.5 h driven, the crossing is 1,800 s before the current event.
                        long timestampPostedVialation = currentEvent.getTimestamp() - (long) (((driverAcum.getDrvShiftAcum() - drivingHours) * 3600));

                        // If the crossing falls outside the interval since the last event, no
                        // violation is made here and the flag stays clear.
                        if (timestampPostedVialation > lastEvent.getTimestamp() && timestampPostedVialation <= currentEvent.getTimestamp()) {
                            violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), timestampPostedVialation, drivingViolationCode, drivingHours + "-Hours Shift Driving Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 1 Triggered violation: " + drivingHours + "-Hours Shift Driving Limit " + new Gson().toJson(violation));
                        }
                    } else if (currentStatus.equals("D")) {
                        // When the driver starts driving already over the limit, the violation is
                        // dated at the new event.
                        violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), drivingViolationCode, drivingHours + "-Hours Shift Driving Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 2 Triggered violation: " + drivingHours + "-Hours Shift Driving Limit " + new Gson().toJson(violation));
                    }

                    if (violation != null) {
                        driverAcum.setVioDrvShift(1);
                        violations.add(violation);
                    }
                }

                // The on-duty shift limit also depends on adverse conditions and on whether short
                // haul is enabled for the driver.
                int onDutyHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions()), driver.getShortHaulEnabled() == 1);
                int onDutyViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (onDutyViolationCode > 0 && onDutyHours > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > onDutyHours) {
                    violation = null;
                    if (lastStatus.equals("D")) {
                        long timestampPostedVialation = currentEvent.getTimestamp() - (long) (((driverAcum.getOnShiftAcum() - onDutyHours) * 3600));
                        if (timestampPostedVialation > lastEvent.getTimestamp() && timestampPostedVialation <= currentEvent.getTimestamp()) {
                            violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), timestampPostedVialation, onDutyViolationCode, onDutyHours + "-Hours Shift OnDuty Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 3 Triggered violation: " + onDutyHours + "-Hours Shift OnDuty Limit " + new Gson().toJson(violation));
                        }
                    } else if (currentStatus.equals("D")) {
                        violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), onDutyViolationCode, onDutyHours + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 4 Triggered violation: " + onDutyHours + "-Hours Shift OnDuty Limit " + new Gson().toJson(violation));
                    }

                    if (violation != null) {
                        driverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }
                }

                // The cycle limit ignores adverse conditions and short haul and is tested against
                // the cycle total.
                int onDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (onDutyCycleViolationCode > 0 && onDutyCycleHours > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > onDutyCycleHours) {
                    violation = null;
                    if (lastStatus.equals("D")) {
                        long timestampPostedVialation = currentEvent.getTimestamp() - (long) (((driverAcum.getOnCycleAcum() - onDutyCycleHours) * 3600));
                        if (timestampPostedVialation > lastEvent.getTimestamp() && timestampPostedVialation <= currentEvent.getTimestamp()) {
                            violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), timestampPostedVialation, onDutyCycleViolationCode, onDutyCycleHours + " Hours On-Duty Limit");
                            ApolloLogger.getInstance().d(TAG, "In checkViolations 5 Triggered violation: " + onDutyCycleHours + "-Hours Shift On-Duty Limit " + new Gson().toJson(violation));
                        }
                    } else if (currentStatus.equals("D")) {
                        violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), onDutyCycleViolationCode, onDutyCycleHours + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkViolations 6 Triggered violation: " + onDutyCycleHours + "-Hours Shift On-Duty Limit " + new Gson().toJson(violation));
                    }

                    if (violation != null) {
                        driverAcum.setVioOnCycle(1);
                        violations.add(violation);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "CheckViolations", ex);
            }
        }
    }

    /**
     * Sums on-duty hours between two epoch-second times. Each status event closes the interval
     * opened by the event before it. Only ON, D, YM and PS count, unless the earlier event is
     * automatic driving marked as error. Time before startTimestamp is clipped off. An end of 0 is
     * passed to the event query as it is and also adds the open interval up to now. Errors stop
     * the loop and return the partial sum.
     */
    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {
        double onDutyCycle = 0;
        // A start of 0, or a start not before a non-zero end, returns 0 without querying.
        if (startTimestamp > 0 && (endTimestamp == 0 || startTimestamp < endTimestamp)) {
            try {
                List<Event> cycleEvents = EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);
                Event lastEvt = null;

                for (Event evt : cycleEvents) {
                    // status in force before this event is the one of the previous event in the list
                    Event previousEvt = lastEvt;
                    lastEvt = evt;
                    // Events at or before the start add nothing themselves but still become the
                    // predecessor of the next event.
                    if (evt.getTimestamp() > startTimestamp) { //We must only process events after the cycle changes

                        if (previousEvt == null) {
                            // The first event in the list takes its predecessor from storage, so a
                            // status that began before the window is still counted from the start.
                            previousEvt = EventBL.GetBefore(driverId, evt.getTimestamp());
                        }

                        if (previousEvt == null) {
                            // With no earlier event at all, the time is treated as off duty and
                            // not counted.
                            previousEvt = new Event();
                            previousEvt.setNewDriverStatus("OFF");
                        }

                        String lastEventStatus = EventBL.GetNewDutyStatus(previousEvt);
                        if (("ON".equals(lastEventStatus) || "D".equals(lastEventStatus)
                                || "YM".equals(lastEventStatus) || "PS".equals(lastEventStatus))
                                && !EventBL.isAutomaticDrivingEventMarkedAsError(previousEvt)) {
                            long secondsElapsed;
                            // Example: start 1000, ON at 500, then OFF at 4600. The ON began
                            // before the start, so 4600 − 1000 = 3600 s, adding 1.0 h.
                            if (previousEvt.getTimestamp() >= startTimestamp) {
                                secondsElapsed = evt.getTimestamp() - previousEvt.getTimestamp();
                            } else if (previousEvt.getTimestamp() < startTimestamp) {
                                secondsElapsed = evt.getTimestamp() - startTimestamp;
                            } else {
                                continue;
                            }
                            onDutyCycle += (secondsElapsed / 3600.0);
                        }

                    }
                }

                // With an end of 0, an on-duty status still in force at the last event is counted
                // up to the current time, clipped at the start in the same way.
                if (endTimestamp == 0 && lastEvt != null) {
                    String lastEventStatus = EventBL.GetNewDutyStatus(lastEvt);
                    if (("ON".equals(lastEventStatus) || "D".equals(lastEventStatus)
                            || "YM".equals(lastEventStatus) || "PS".equals(lastEventStatus))
                            && !EventBL.isAutomaticDrivingEventMarkedAsError(lastEvt)) {
                        long secondsElapsed;
                        long now = System.currentTimeMillis() / 1000;
                        if (lastEvt.getTimestamp() >= startTimestamp) {
                            secondsElapsed = now - lastEvt.getTimestamp();
                        } else if (lastEvt.getTimestamp() < startTimestamp) {
                            secondsElapsed = now - startTimestamp;
                        } else {
                            return onDutyCycle;
                        }
                        onDutyCycle += (secondsElapsed / 3600.0);
                    }

                }

            } catch (Exception ex) {
            }
        }

        return onDutyCycle;
    }

}
