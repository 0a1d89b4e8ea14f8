/*
 * Computes duty-hour totals when a driver's duty status changes, using limits and thresholds
 * looked up by the driver's rule set. UpdateValuesForDutyStatusChange loads the driver's stored
 * accumulator into the static driverAcum and measures the interval from the previous duty-status
 * event to the new one. It then branches on the status that was active during that interval to add
 * on-duty, driving or off time, detect cycle and shift resets and split rests, and collect
 * violations. Each event's acum fields describe the interval that ends at that event. The private
 * helpers read and change driverAcum in place, and ShiftReset leaves shiftBeforeActual for
 * checkInHomeBaseViolation, so they depend on the entry method loading the accumulator first; at
 * the end the event, violations and accumulator are stored and queued for transfer.
 */
package bussinessLogic.rulesets.oversized;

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
 * All members are static, so calls share state through the two static fields below: one call's
 * accumulator and previous shift start stay in place until a later call replaces them.
 */
public class EventManagerOversized {
    /**
     * Prefix for log lines; UpdateDriverAcum call sites append a number to it so each save can be
     * told apart.
     */
    private static final String TAG = "EventManagerOversized";

    /**
     * Accumulator of the driver being processed, loaded or created by
     * UpdateValuesForDutyStatusChange, changed in place by the helpers and saved at the end of
     * that method.
     */
    private static DriverAcum driverAcum;
    /**
     * Shift start as it was just before the latest shift reset; written only by ShiftReset, kept
     * across calls, and 0 until the first shift reset since the class was loaded.
     */
    private static long shiftBeforeActual;

    /**
     * Clears shift and cycle totals at a cycle reset, starting the new shift and the split and
     * break clocks at the current event; the cycle start comes from EventManagerUtil and the last
     * argument zeroes the long-haul timestamp. The caller then marks the current event with reset
     * type 2.
     */
    private static void CycleReset(Driver driver, Event currentEvent, Event previousEvent){
        try {
            long timestamp = currentEvent.getTimestamp();

            UpdateDriverAcum(
                    0,//shiftAcum
                    0,//cycleAcum
                    timestamp,//shiftStartTimestamp
                    EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()),//cycleStartTimestamp
                    timestamp,//sb8HTimestamp
                    timestamp,//offSplitTimestamp
                    timestamp,//lastBreakTimestamp
                    0);

            // Any reset mark on the previous event is cleared, stored and queued, so the reset is
            // carried by the current event instead of an earlier one in the same off run.
            if(previousEvent.getResetType() != 0){
                previousEvent.setResetType(0);
                EventBL.UpdateEvent(previousEvent);
                EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }

            // A cycle reset turns short haul off whenever it was on; the active driver in the
            // singleton is replaced so later reads see the change.
            if(driver != null && driver.getShortHaulEnabled() == 1) {
                driver.setShortHaulEnabled(0);
                driver.setShortHaulTimestamp(0);
                DriverBL.UpdateDriver(driver);
                MySingleton.getInstance().setActiveDriver(driver);
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOversized.CycleReset: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Returns the epoch-second time at which the cycle's time of day (hour, minute and second of
     * initCycleTimestamp) falls strictly between eventBeforeTimestamp and eventTimestamp, trying
     * the earlier event's day first and then the later event's day. Returns 0 when neither fits or
     * on error. Inputs are seconds, multiplied by 1000 for Date, and Calendar uses the default
     * time zone.
     */
    public static long GetStartDayInsideStatus(long initCycleTimestamp, long eventBeforeTimestamp, long eventTimestamp){
        try {
            long timestamp = 0;
            Date cycleSinceDate = new Date(initCycleTimestamp*1000);
            Calendar cycleSinceCal = Calendar.getInstance();
            cycleSinceCal.setTime(cycleSinceDate);

            Date actualCurrentDate = new Date(eventBeforeTimestamp*1000);
            Calendar cal = Calendar.getInstance();
            cal.setTime(actualCurrentDate);
            // The earlier event's date combined with the cycle's time of day; milliseconds are
            // left as they were on the event.
            cal.set(Calendar.HOUR_OF_DAY, cycleSinceCal.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cycleSinceCal.get(Calendar.MINUTE));
            cal.set(Calendar.SECOND, cycleSinceCal.get(Calendar.SECOND));

            // The later event's date combined with the same time of day, used when the mark on the
            // earlier day does not fall inside the interval.
            Date futureCurrentDate = new Date(eventTimestamp*1000);
            Calendar forwardCal = Calendar.getInstance();
            forwardCal.setTime(futureCurrentDate);
            forwardCal.set(Calendar.HOUR_OF_DAY, cycleSinceCal.get(Calendar.HOUR_OF_DAY));
            forwardCal.set(Calendar.MINUTE, cycleSinceCal.get(Calendar.MINUTE));
            forwardCal.set(Calendar.SECOND, cycleSinceCal.get(Calendar.SECOND));

            // Example: cycle time 07:00, earlier event day 1 05:00 and later event day 1 09:00:
            // day-1 07:00 lies between them and is returned.
            if(actualCurrentDate.before(cal.getTime()) && futureCurrentDate.after(cal.getTime())){
                timestamp = cal.getTimeInMillis()/1000;
            }
            else if(actualCurrentDate.before(forwardCal.getTime()) && futureCurrentDate.after(forwardCal.getTime())){
                timestamp = forwardCal.getTimeInMillis()/1000;
            }

            return timestamp;
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOversized.GetStartDayInsideStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return 0;
        }
    }

    /**
     * Starts a new shift when the current event's off run reaches 10 hours and marks the event
     * with reset type 1, which the callers test afterwards to skip their normal accumulation.
     * Below 10 hours nothing changes.
     */
    private static void ShiftReset(Event currentEvent, Event previousEvent, Driver driver){
        try {
            if (currentEvent.getOffAcumUSA() >= 10){
                // Only a shift-reset mark (1) is moved off the previous event; a cycle-reset mark
                // (2) stays.
                if(previousEvent.getResetType() == 1){
                    previousEvent.setResetType(0);
                    EventBL.UpdateEvent(previousEvent);
                    EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }

                long timestamp = currentEvent.getTimestamp();
                double onDuty = 0;

                // Of the callers shown, only the PS path can set both offDuty and onDuty before
                // calling here; the on-duty part then belongs to the new shift, so the start moves
                // back by it. Example: onDuty 1.5 moves the start 5400 seconds before the event
                // and the shift begins with 1.5 on-duty hours.
                if(currentEvent.getOffDuty() > 0 && currentEvent.getOnDuty() > 0){
                    timestamp -= (currentEvent.getOnDuty() * 3600);
                    onDuty = currentEvent.getOnDuty();
                }

                // Saved before UpdateDriverAcum overwrites the shift start, so the short-haul test
                // below and checkInHomeBaseViolation can still see where the ended shift began.
                shiftBeforeActual = driverAcum.getShiftStartTimestamp();

                // Cycle hours, cycle start and long-haul timestamp carry over; shift totals,
                // violation flags and split state are cleared.
                UpdateDriverAcum(  onDuty,//shiftAcum
                        driverAcum.getOnCycleAcum(),//cycleAcum
                        timestamp,//shiftStartTimestamp
                        driverAcum.getCycleStartTimestamp(),//cycleStartTimestamp
                        timestamp,//sb8HTimestamp
                        timestamp,//offSplitTimestamp
                        timestamp,//lastBreakTimestamp
                        driverAcum.getLongHaulTimestamp());

                // Callers read this mark right after the call to decide whether to skip the split
                // and on-acum work.
                currentEvent.setResetType(1);

                // Short haul is turned off only when the driver used it during the shift that just
                // ended.
                if(driver != null && driver.getShortHaulEnabled() == 1 && EventBL.DriverUsedShortHaul(driver, shiftBeforeActual)) {
                    driver.setShortHaulEnabled(0);
                    driver.setShortHaulTimestamp(0);
                    DriverBL.UpdateDriver(driver);
                    MySingleton.getInstance().setActiveDriver(driver);
                }
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOversized.DailyClean: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Writes per-event results only; offAcum is written to both offAcum and offDuty, so callers
     * pass the interval's off hours once. The accumulator is not touched.
     */
    private static void UpdateAcum(Event event, double onAcum, double dAcum, int resetType, double offAcum, double onDuty){
        try {
            event.setOnAcum(onAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(offAcum);
            event.setOffDuty(offAcum);
            event.setOnDuty(onDuty);
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOversized.UpdateAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Rewrites the shared accumulator for a reset: driving shift hours, the three limit violation
     * flags, sb8H, split duration, off split and the break flag are zeroed and the given values
     * set. Only the object in memory changes; callers save it later.
     */
    private static void UpdateDriverAcum(double shiftAcum, double cycleAcum, long shiftTimestamp,
                                         long cycleTimestamp, long sb8HTimestamp, long offSplitTimestamp,
                                         long lastBreakTimestamp, long longHaulTimestamp){
        try
        {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(shiftAcum);
            driverAcum.setOnCycleAcum(cycleAcum);
            driverAcum.setShiftStartTimestamp(shiftTimestamp);
            driverAcum.setCycleStartTimestamp(cycleTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            // The sb8HTimestamp argument fills the sleeper split timestamp.
            driverAcum.setSbSplitTimestamp(sb8HTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
            driverAcum.setLongHaulTimestamp(longHaulTimestamp);
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOversized.UpdateDriverAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Processes one duty-status change and returns the shared accumulator, also when an exception
     * stopped processing part way. A null previousEvent makes it fetch the last active duty-status
     * change; a null violations list is replaced by a local one, so additions are then invisible
     * to the caller.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentEvent, Event previousEvent, Driver driver, List<Violation> violations, int transferMotive, EventInformation eventInformation){
        // Gives the branches below a list to add to even when the caller passed none.
        if(violations == null) violations = new ArrayList<>();

        try {
            // Every acum field of the incoming event is zeroed first, so the stored event only
            // carries values set in this call.
            resetAccums(currentEvent);

            // Loads the stored accumulator into the static field the helpers below work on.
            driverAcum = DriverAcumBL.GetDriverAcum(currentEvent.getHosDriverId());

            final Event eventBefore;
            if (previousEvent == null) {
                eventBefore = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentEvent.getHosDriverId());
            } else {
                eventBefore = previousEvent;
            }

            long currentEventTimestamp = currentEvent.getTimestamp();

            // No stored accumulator: a new one is created with zero totals and its timestamps at
            // the current event, cycle start taken from EventManagerUtil, and stored right away.
            // This branch reads driver, so driver must be non-null here.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0,
                        currentEventTimestamp,
                        EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()),
                        0, 0, 0, 0, 0.0,
                        currentEventTimestamp,
                        0,
                        currentEventTimestamp,
                        0,
                        currentEventTimestamp,
                        0,
                        currentEventTimestamp,
                        0.0, 0.0, 0.0, 0.0, 0, 0.0, 0,
                        currentEventTimestamp,
                        currentEventTimestamp,
                        0, 0, 0, 0, 0, 0, 0.0, 0, 0.0,
                        0L);

                // Stored before any branch changes it; the later changes reach storage through the
                // saves further down.
                DriverAcumBL.AddDriverAcum(driverAcum);
            }
            else if (eventBefore == null) {
                UpdateDriverAcum(
                        0,//shiftAcum
                        0,//cycleAcum
                        currentEvent.getTimestamp(),//shiftStartTimestamp
                        EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()),//cycleStartTimestamp
                        currentEvent.getTimestamp(),//sb8HTimestamp
                        currentEvent.getTimestamp(),//offSplitTimestamp
                        currentEvent.getTimestamp(),//lastBreakTimestamp
                        driverAcum.getLongHaulTimestamp());

                DriverAcumBL.UpdateDriverAcum(driverAcum, TAG + " 1");
            }

            // Without an earlier event there is no interval to measure, so the event is stored
            // below with its zeroed fields.
            if (eventBefore != null) {
                String previousDutyStatus = EventBL.GetNewDutyStatus(eventBefore);
                String newDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
                /**
                 * get the duration in hours between the current event and the previous event
                 */
                double statusDuration =
                        (currentEvent.getTimestamp() - eventBefore.getTimestamp()) / (double) 3600;

                /**
                 * Save the duration time of the current event
                 */
                currentEvent.setDurationTime(statusDuration);

                // An automatic driving event flagged with clientData1 1 does not classify its
                // interval itself; the status before it is used, or a synthetic OFF at the driving
                // event's time when that event is missing or is such a driving event too.
                if ((EventBL.isEventDrivingAutomatic(eventBefore) && eventBefore.getClientData1() == 1)) {
                    Event theEventBeforeOfEventBefore = EventBL.GetBefore(eventBefore.getHosDriverId(), eventBefore.getTimestamp());

                    if (theEventBeforeOfEventBefore == null || EventBL.isEventDrivingAutomatic(theEventBeforeOfEventBefore) && theEventBeforeOfEventBefore.getClientData1() == 1) {
                        theEventBeforeOfEventBefore = new Event();
                        theEventBeforeOfEventBefore.setNewDriverStatus("OFF");
                        theEventBeforeOfEventBefore.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                        theEventBeforeOfEventBefore.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                        theEventBeforeOfEventBefore.setTimestamp(eventBefore.getTimestamp());
                    }

                    // Only the status string changes; eventBefore still is the driving event, so
                    // its totals and timestamp feed the cases below.
                    previousDutyStatus = EventBL.GetNewDutyStatus(theEventBeforeOfEventBefore);
                }

                // Branches on the status active during the interval; a status with no case adds
                // nothing, but the break and driving checks after the switch still run.
                switch (previousDutyStatus) {
                    case "D": {
                        if (EventBL.isEventDrivingAutomatic(eventBefore) && eventBefore.getClientData1() == 1)
                            // automatic driving event not ended yet
                            break;

                        /**
                         * get the amount of exempt time in the event
                         */
                        double amountExemption = EventBL.GetAmountExemption(eventBefore, currentEvent, driver);
                        /**
                         * get the duration time without the exempt hours
                         */
                        double durationTime = Math.abs(statusDuration - amountExemption);

                        // Driving adds the interval less exempt hours to both event totals.
                        // Example: 2.0 hours with 0.5 exempt sets onAcum and dAcum 1.5 above
                        // eventBefore's and onDuty to 1.5.
                        UpdateAcum(currentEvent,
                                eventBefore.getOnAcum() + durationTime,//ONAcum
                                eventBefore.getdAcum() + durationTime,//DAcum
                                0,//ResetType
                                0,//OffAcumNormal
                                durationTime);//OnDuty

                        /**
                         * Add the time corresponding to the duty status to the acumulations
                         */
                        DriverAcum acum = driverAcum;
                        // Driving counts toward on-duty and driving shift totals and, after the
                        // cycle start check, the cycle total.
                        acum.setOnShiftAcum(acum.getOnShiftAcum() + durationTime);

                        acum = driverAcum;
                        acum.setDrvShiftAcum(acum.getDrvShiftAcum() + durationTime);

                        // adjustCycle may move the cycle start forward and saves before the hours
                        // are added; the addition reaches storage with the final save of this
                        // method.
                        acum = adjustCycle(driver);
                        driverAcum = acum;
                        acum.setOnCycleAcum(acum.getOnCycleAcum() + durationTime);

                        // Runs with the previous status D here and again after the switch if the
                        // new status is D; the vio flags that checkViolations sets keep the same
                        // kind from being added twice in one call.
                        checkViolations(currentEvent, eventBefore, driver, violations);
                        checkInHomeBaseViolation(driver, currentEvent, violations);

                        break;
                    }

                    /**
                     * PU=Operator Personal Use, same logical rules as Off status
                     */
                    case "PU":
                        /**
                         * get the duration time
                         */
                        currentEvent.setOffAcumUSA(eventBefore.getOffAcumUSA() + statusDuration);

                        // Reaching the rule set's cycle reset hours restarts the whole cycle and
                        // marks the event with reset type 2. Example: eventBefore offAcumUSA 30
                        // plus a 6-hour interval gives 36, compared with that threshold.
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, currentEvent, eventBefore);

                            UpdateAcum(currentEvent,
                                    0,//ONAcum
                                    0,//DAcum
                                    2,//ResetType
                                    statusDuration,//OffAcumNormal
                                    0);//OnDuty

                        } else {
                            // Below the cycle threshold: move the cycle start if due, record the
                            // off interval, then let ShiftReset decide on a shift reset.
                            driverAcum = adjustCycle(driver);
                            currentEvent.setOffAcum(statusDuration);
                            currentEvent.setOffDuty(statusDuration);
                            ShiftReset(currentEvent, eventBefore, driver);

                            // A shift reset already rebuilt the accumulator, so the split and
                            // on-acum work below runs only without one.
                            if (currentEvent.getResetType() != 1) {
                                double currentOnAcum = eventBefore.getOnAcum();
                                double currentDAcum = eventBefore.getdAcum();
                                // Snapshot of the shift total before this interval; later
                                // assignments build from it rather than from the live value.
                                double currentOnShiftAcum = driverAcum.getOnShiftAcum();

                                boolean updateNormalDriving = true;

                                /**
                                 * Personal use time is not added to the on-duty shift accumulation
                                 */
                                if (!"PU".equals(previousDutyStatus)) {
                                    currentOnAcum += statusDuration;
                                    driverAcum.setOnShiftAcum(currentOnShiftAcum + statusDuration);
                                }

                                // off split
                                if ((currentEvent.getOffAcumUSA() >= 2)) {
                                    // Once the off run reaches 2 hours the off split is recorded,
                                    // then the time before the run is searched for a break that
                                    // pairs with it.
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());

                                    Event lastShiftEvent = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp()); //last shift event
                                    // The search starts before the shift start by the off hours
                                    // that led into the shift's first event, when that event is
                                    // found. Example: shift start T0 whose event has offAcumUSA 10
                                    // gives T0 - 36000.
                                    long searchTimestampStart = (lastShiftEvent != null) ? driverAcum.getShiftStartTimestamp() - (long) (lastShiftEvent.getOffAcumUSA() * 3600) : driverAcum.getShiftStartTimestamp();

                                    long timestamp = currentEvent.getTimestamp();
                                    // The search ends where the current off run began. Example:
                                    // offAcumUSA 3 at time T gives T - 10800.
                                    long searchTimestampEnd = timestamp - (long) (currentEvent.getOffAcumUSA() * 3600);

                                    List<Event> searchEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), searchTimestampStart, searchTimestampEnd);
                                    // SplitManagerBL returns the event that, with this off run,
                                    // qualifies for a split rest, or null.
                                    Event breakEvent = SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), searchEvents);
                                    if (breakEvent != null) { //qualifies for split rest period
                                        // Applied only in the interval that takes the run from
                                        // under 2 hours to 2 or more, so a run that keeps growing
                                        // does not apply the split again.
                                        if (eventBefore.getOffAcumUSA() < 2) {
                                            // A break inside the current shift removes its on and
                                            // driving totals plus this run's off hours before the
                                            // interval; a break before the shift start removes
                                            // only those off hours. Example: break onAcum 4 and
                                            // eventBefore offAcumUSA 1.5 take 5.5 hours off the on
                                            // totals.
                                            if (breakEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) { //found SB status to off split, events within current shift
                                                double amountSubstractionFromOnAcum = breakEvent.getOnAcum() + eventBefore.getOffAcumUSA();
                                                currentDAcum = currentDAcum - breakEvent.getdAcum();
                                                currentOnAcum = currentOnAcum - amountSubstractionFromOnAcum;
                                                driverAcum.setOnShiftAcum(currentOnShiftAcum - amountSubstractionFromOnAcum);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - breakEvent.getdAcum());
                                            } else { //found SB status to off split, events from previous shift
                                                currentOnAcum = currentOnAcum - eventBefore.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(currentOnShiftAcum - eventBefore.getOffAcumUSA());
                                            }

                                            // In both cases the shift now starts at the break
                                            // event.
                                            driverAcum.setShiftStartTimestamp(breakEvent.getTimestamp());

                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);

                                            // Shift-related violations at or after the new shift
                                            // start are dropped and may be recomputed; clearing
                                            // updateNormalDriving keeps the interval from being
                                            // added back below.
                                            resetViolations(currentEvent, violations, driver, searchTimestampEnd);
                                            updateNormalDriving = false;
                                        }
                                        // Here previousDutyStatus is always PU, so this
                                        // subtraction, like the additions guarded the same way,
                                        // leaves the on totals unchanged.
                                        if (!"PU".equals(previousDutyStatus)) {
                                            currentOnAcum = currentOnAcum - statusDuration;
                                            driverAcum.setOnShiftAcum(currentOnShiftAcum - statusDuration);
                                        }
                                    }
                                }


                                // In the PU case only the exemption is computed; the guarded
                                // addition does not run, so PU time does not reach the on totals.
                                if (updateNormalDriving) {
                                    double durationTime = statusDuration;
                                    double amountExemption = EventBL.GetAmountExemption(eventBefore, currentEvent, driver);
                                    durationTime = Math.abs(durationTime - amountExemption);

                                    if (!"PU".equals(previousDutyStatus)) {
                                        currentOnAcum = eventBefore.getOnAcum() + durationTime;
                                        driverAcum.setOnShiftAcum(durationTime + currentOnShiftAcum);
                                    }
                                }

                                // Reset type stays 0 and offAcum and offDuty get the raw interval,
                                // exempt part included.
                                UpdateAcum(currentEvent,
                                        currentOnAcum,//ONAcum
                                        currentDAcum,//DAcum
                                        0,//ResetType
                                        statusDuration,//OffAcumNormal
                                        0);//OnDuty

                                checkInHomeBaseViolation(driver, currentEvent, violations);
                            }
                        }
                        break;
                    // YM and ON add on-duty time but no driving time; dAcum is copied unchanged
                    // from eventBefore.
                    case "YM":
                    case "ON": {
                        double durationTime = statusDuration;
                        double amountExemption = EventBL.GetAmountExemption(eventBefore, currentEvent, driver);
                        durationTime = Math.abs(durationTime - amountExemption);

                        // Example: 3 hours with 1 exempt sets onAcum 2 above eventBefore's and
                        // onDuty to 2.
                        UpdateAcum(currentEvent,
                                eventBefore.getOnAcum() + durationTime,//ONAcum
                                eventBefore.getdAcum(),//DAcum
                                0,//ResetType
                                0,//OffAcumNormal
                                durationTime);//OnDuty

                        /**
                         * Add the time corresponding to the duty status to the acumulations
                         */
                        DriverAcum acum = driverAcum;
                        acum.setOnShiftAcum(acum.getOnShiftAcum() + durationTime);

                        // Cycle start is checked and saved before the on-duty hours are added to
                        // the cycle total.
                        acum = adjustCycle(driver);
                        driverAcum = acum;
                        acum.setOnCycleAcum(acum.getOnCycleAcum() + durationTime);
                        // Only the home-base check runs for these statuses; the shift and cycle
                        // limit checks run after the switch when the new status is D.
                        checkInHomeBaseViolation(driver, currentEvent, violations);

                        break;
                    }
                    // ON-WT and OFF follow the same off-run rules as PU, except that the interval
                    // is added to the on totals.
                    case "ON-WT":
                    case "OFF":
                        /**
                         * get the duration time
                         */
                        currentEvent.setOffAcumUSA(eventBefore.getOffAcumUSA() + statusDuration);

                        // Same cycle reset threshold and marking as in the PU case.
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, currentEvent, eventBefore);

                            UpdateAcum(currentEvent,
                                    0,//ONAcum
                                    0,//DAcum
                                    2,//ResetType
                                    statusDuration,//OffAcumNormal
                                    0);//OnDuty

                        } else {
                            // Below the cycle threshold the off interval is recorded and
                            // ShiftReset may start a new shift.
                            driverAcum = adjustCycle(driver);
                            currentEvent.setOffAcum(statusDuration);
                            currentEvent.setOffDuty(statusDuration);
                            ShiftReset(currentEvent, eventBefore, driver);

                            // Skipped after a shift reset, which already rebuilt the totals.
                            if (currentEvent.getResetType() != 1) {
                                double currentOnAcum = eventBefore.getOnAcum();
                                double currentDAcum = eventBefore.getdAcum();
                                // Snapshot of the shift total before this interval, used by every
                                // later assignment below.
                                double currentOnShiftAcum = driverAcum.getOnShiftAcum();

                                boolean updateNormalDriving = true;

                                {
                                    // The whole interval is first added to the event's and the
                                    // shift's on totals; the split handling or the normal path
                                    // below rebuilds these values.
                                    currentOnAcum += statusDuration;
                                    driverAcum.setOnShiftAcum(currentOnShiftAcum + statusDuration);
                                }

                                // off split
                                if ((currentEvent.getOffAcumUSA() >= 2)) {
                                    // At 2 or more hours of off run the off split is recorded and
                                    // a pairing break is searched for, as in the PU case.
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());

                                    Event lastShiftEvent = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp()); //last shift event
                                    // Same window start as in the PU case: shift start less the
                                    // off hours leading into the shift's first event.
                                    long searchTimestampStart = (lastShiftEvent != null) ? driverAcum.getShiftStartTimestamp() - (long) (lastShiftEvent.getOffAcumUSA() * 3600) : driverAcum.getShiftStartTimestamp();

                                    long timestamp = currentEvent.getTimestamp();
                                    // Window ends where the current off run began.
                                    long searchTimestampEnd = timestamp - (long) (currentEvent.getOffAcumUSA() * 3600);

                                    List<Event> searchEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), searchTimestampStart, searchTimestampEnd);
                                    // Null when no event in the window qualifies with this off
                                    // run.
                                    Event breakEvent = SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), searchEvents);
                                    if (breakEvent != null) { //qualifies for split rest period
                                        // Only the interval crossing the 2-hour mark applies the
                                        // split.
                                        if (eventBefore.getOffAcumUSA() < 2) {
                                            // Break within the shift: its on and driving totals
                                            // plus the off hours before this interval come off.
                                            // Example: break onAcum 6 and dAcum 5 with eventBefore
                                            // offAcumUSA 1 take 7 hours off the on totals and 5
                                            // off driving.
                                            if (breakEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) { //found SB status to off split, events within current shift
                                                double amountSubstractionFromOnAcum = breakEvent.getOnAcum() + eventBefore.getOffAcumUSA();
                                                currentDAcum = currentDAcum - breakEvent.getdAcum();
                                                currentOnAcum = currentOnAcum - amountSubstractionFromOnAcum;
                                                driverAcum.setOnShiftAcum(currentOnShiftAcum - amountSubstractionFromOnAcum);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - breakEvent.getdAcum());
                                            } else { //found SB status to off split, events from previous shift
                                                // Break before the shift start: only the earlier off
                                                // hours of this run come off.
                                                currentOnAcum = currentOnAcum - eventBefore.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(currentOnShiftAcum - eventBefore.getOffAcumUSA());
                                            }

                                            // Shift now starts at the break event and the sleeper
                                            // split state is cleared.
                                            driverAcum.setShiftStartTimestamp(breakEvent.getTimestamp());

                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);

                                            // Drops shift-related violations now inside the new
                                            // shift, searching from where the off run began.
                                            resetViolations(currentEvent, violations, driver, searchTimestampEnd);
                                            updateNormalDriving = false;
                                        }
                                        // Runs whenever a break was found; it takes the interval
                                        // back out of the event's on total and sets the shift
                                        // total to the snapshot minus the interval, replacing any
                                        // shift total set just above.
                                        if (!"PU".equals(previousDutyStatus)) {
                                            currentOnAcum = currentOnAcum - statusDuration;
                                            driverAcum.setOnShiftAcum(currentOnShiftAcum - statusDuration);
                                        }
                                    }
                                }


                                // Normal path: the event's on total is rebuilt from eventBefore
                                // and the shift total from the snapshot, adding the interval less
                                // exempt hours and replacing the earlier full addition. Example:
                                // 1.5 hours with 0.5 exempt adds 1.0 to each.
                                if (updateNormalDriving) {
                                    double durationTime = statusDuration;
                                    double amountExemption = EventBL.GetAmountExemption(eventBefore, currentEvent, driver);
                                    durationTime = Math.abs(durationTime - amountExemption);

                                    if (!"PU".equals(previousDutyStatus)) {
                                        currentOnAcum = eventBefore.getOnAcum() + durationTime;
                                        driverAcum.setOnShiftAcum(durationTime + currentOnShiftAcum);
                                    }
                                }

                                // Off fields get the raw interval; the on totals carry whatever
                                // the split or normal path produced.
                                UpdateAcum(currentEvent,
                                        currentOnAcum,//ONAcum
                                        currentDAcum,//DAcum
                                        0,//ResetType
                                        statusDuration,//OffAcumNormal
                                        0);//OnDuty

                                checkInHomeBaseViolation(driver, currentEvent, violations);
                            }
                        }
                        break;

                    // A PS interval right after at least 8 hours of SB can turn up to 2 hours into
                    // off time, less what the SB event already moved; the rest is on duty.
                    case "PS": {
                        // The event before eventBefore gives the status that preceded PS;
                        // eventBefore's durationTime is the length of that earlier interval.
                        Event previousToPSEvent = EventBL.GetBefore(driver.getHosDriverId(), eventBefore.getTimestamp());

                        if (EventBL.GetNewDutyStatus(previousToPSEvent).equals("SB") && eventBefore.getDurationTime() >= 8) {
                            double remainingOffDuty = 2;
                            // Example: an SB event with rightOffDuty 0.5 leaves 1.5; a 3-hour PS
                            // interval gives offDuty 1.5 and onDuty 1.5, a 1-hour one gives
                            // offDuty 1 and onDuty 0.
                            remainingOffDuty -= (previousToPSEvent.getRightOffDuty());

                            double offDuty = Math.min(statusDuration, remainingOffDuty);

                            double onDuty = statusDuration - offDuty;

                            // The off run continues only when the whole interval became off time;
                            // any on-duty part ends it.
                            if (onDuty == 0) {
                                currentEvent.setOffAcumUSA(eventBefore.getOffAcumUSA() + offDuty);
                            } else {
                                currentEvent.setOffAcumUSA(0);
                            }

                            /** update on and off duty values */
                            UpdateAcum(currentEvent,
                                    onDuty,
                                    0.0,
                                    0,//ResetType
                                    offDuty,
                                    onDuty);

                            /** adjust the cycle start and add the on duty time to the acums */
                            driverAcum = adjustCycle(driver);
                            // onAcum restarts at the on-duty part instead of building on
                            // eventBefore, and the cycle and shift totals grow by it.
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDuty);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDuty);
                        } else {
                            /** update on and off duty values */
                            UpdateAcum(currentEvent,
                                    eventBefore.getOnAcum() + statusDuration,
                                    eventBefore.getdAcum(),
                                    0,//ResetType
                                    0.0,
                                    statusDuration);

                            // Otherwise the whole PS interval is on duty and is added to the event
                            // and shift totals.
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + statusDuration);

                            /** adjust the cycle start and add the on duty time to the cycle acum */
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + statusDuration);
                        }

                        // Checked for both branches; the second leaves offAcumUSA at the 0 set by
                        // resetAccums.
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, currentEvent, eventBefore);

                            UpdateAcum(currentEvent,
                                    0,//ONAcum
                                    0,//DAcum
                                    2,//ResetType
                                    statusDuration,//OffAcumNormal
                                    0);//OnDuty
                        } else {
                            // ShiftReset uses the onDuty set above to move the new shift start
                            // back by the on-duty part.
                            ShiftReset(currentEvent, eventBefore, driver);
                        }
                        break;
                    }

                    // Cases are matched on the previous status, so here the interval just ended
                    // was SB.
                    case "SB": {
                        /**
                         * After 8 hours of Sleeper Berth following a PS status, move up to 2 hours of its on duty time to off duty
                         */
                        if (statusDuration >= 8) {
                            // eventBefore started this SB interval, and its onDuty holds the
                            // on-duty part of the PS interval before it; part of that is now moved
                            // to off time and stored again.
                            Event previousToSBEvent = EventBL.GetBefore(driver.getHosDriverId(), eventBefore.getTimestamp());

                            if (EventBL.GetNewDutyStatus(previousToSBEvent).equals("PS") && eventBefore.getOnDuty() > 0) {
                                // Example: onDuty 3 gives offDuty 2 and remaining 1; onDuty 1.5
                                // gives offDuty 1.5 and remaining 0.
                                double offDuty = eventBefore.getOnDuty() > 2 ? 2 : eventBefore.getOnDuty();
                                double remainingOnDuty = eventBefore.getOnDuty() - offDuty;

                                // onAcum is cleared and rightOffDuty records the moved hours,
                                // which a later PS interval subtracts from its own 2-hour
                                // allowance.
                                eventBefore.setOnDuty(remainingOnDuty);
                                eventBefore.setOnAcum(0.0);
                                eventBefore.setRightOffDuty(offDuty);

                                // With no on duty left the PS interval joins the off run before
                                // it; otherwise the run restarts at the moved hours.
                                if (remainingOnDuty == 0) {
                                    eventBefore.setOffAcumUSA(previousToSBEvent.getOffAcumUSA() + eventBefore.getDurationTime());
                                } else {
                                    eventBefore.setOffAcumUSA(offDuty);
                                }

                                // The rewritten earlier event is stored and queued so its new
                                // values are sent as well.
                                EventBL.UpdateEvent(eventBefore);
                                EventBL.AddEventToTransfer(eventBefore, Core.TransferMotive.ADD_EVENT.ordinal());

                                // The moved hours come off the cycle total, skipped when that
                                // would go below zero.
                                if (offDuty <= driverAcum.getOnCycleAcum()) {
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - offDuty);
                                }
                            }
                        }

                        // The SB interval extends the off run, using eventBefore's value as
                        // possibly rewritten above.
                        currentEvent.setOffAcumUSA(eventBefore.getOffAcumUSA() + statusDuration);
                        currentEvent.setOffAcum(statusDuration);
                        currentEvent.setOffDuty(statusDuration);

                        // Same cycle reset threshold and marking as in the other off cases.
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, currentEvent, eventBefore);

                            UpdateAcum(currentEvent,
                                    0,//ONAcum
                                    0,//DAcum
                                    2,//ResetType
                                    statusDuration,//OffAcumNormal
                                    0);//OnDuty
                        } else {
                            // Below the threshold the cycle start is checked and ShiftReset may
                            // start a new shift.
                            driverAcum = adjustCycle(driver);
                            ShiftReset(currentEvent, eventBefore, driver);

                            // Without a shift reset, a long SB rest may pair with an earlier off
                            // period, and a shorter off run may pair with an earlier SB.
                            if (currentEvent.getResetType() != 1) {
                                double currentOnAcum = eventBefore.getOnAcum();
                                double currentDAcum = eventBefore.getdAcum();
                                double currentOnShiftAcum = driverAcum.getOnShiftAcum();

                                Event breakEvent;

                                // 7 or more hours of SB is handled as a sleeper split: the shift
                                // from its start up to eventBefore is searched for an off period
                                // that pairs with it.
                                if (statusDuration >= 7) {
                                    // sleeper berth split
                                    List<Event> searchEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), eventBefore.getTimestamp());
                                    breakEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), statusDuration, searchEvents);

                                    // A break other than the current shift start moves the shift
                                    // start to it and removes its totals. Example: break onAcum 5
                                    // and dAcum 4 take 5 and 4 hours off the shift and event
                                    // totals.
                                    if (breakEvent != null && breakEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                        driverAcum.setShiftStartTimestamp(breakEvent.getTimestamp());
                                        driverAcum.setOnShiftAcum(currentOnShiftAcum - breakEvent.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - breakEvent.getdAcum());
                                        currentOnAcum = currentOnAcum - breakEvent.getOnAcum();
                                        currentDAcum = currentDAcum - breakEvent.getdAcum();

                                        resetViolations(currentEvent, violations, driver, eventBefore.getTimestamp());
                                    }

                                    // Recorded whether or not a pairing break was found.
                                    driverAcum.setSb8H(1);
                                    driverAcum.setSbSplitDuration(statusDuration);
                                    driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                                } else if (currentEvent.getOffAcumUSA() >= 2) {
                                    // off split
                                    driverAcum.setOffSplit(1);
                                    // SB under 7 hours with an off run of 2 or more is handled as
                                    // an off split, searched as in the OFF case.
                                    driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());

                                    Event lastShiftEvent = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp()); //last shift event
                                    long searchTimestampStart = (lastShiftEvent != null) ? driverAcum.getShiftStartTimestamp() - (long) (lastShiftEvent.getOffAcumUSA() * 3600) : driverAcum.getShiftStartTimestamp();

                                    long searchTimestampEnd = currentEvent.getTimestamp() - (long) (currentEvent.getOffAcumUSA() * 3600);

                                    List<Event> searchEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), searchTimestampStart, searchTimestampEnd);
                                    breakEvent = SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), searchEvents);

                                    // Applied only when a break was found and the run crosses the
                                    // 2-hour mark in this interval.
                                    if (breakEvent != null && eventBefore.getOffAcumUSA() < 2) {
                                        if (breakEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) { //found SB status to off split, events within current shift
                                            double amountSubstractionFromOnAcum = breakEvent.getOnAcum() + eventBefore.getOffAcumUSA();
                                            currentOnAcum = currentOnAcum - amountSubstractionFromOnAcum;
                                            currentDAcum = currentDAcum - breakEvent.getdAcum();
                                            driverAcum.setOnShiftAcum(currentOnShiftAcum - amountSubstractionFromOnAcum);
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - breakEvent.getdAcum());
                                        } else { //found SB status to off split, events from previous shift
                                            currentOnAcum = currentOnAcum - eventBefore.getOffAcumUSA();
                                            driverAcum.setOnShiftAcum(currentOnShiftAcum - eventBefore.getOffAcumUSA());
                                        }

                                        // The shift now starts at the break and any sleeper split
                                        // state is cleared.
                                        driverAcum.setShiftStartTimestamp(breakEvent.getTimestamp());

                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);

                                        resetViolations(currentEvent, violations, driver, searchTimestampEnd);
                                    }
                                } else {
                                    // Run under 2 hours: no split, so the time is added below.
                                    breakEvent = null;
                                }

                                // SB time reaches the on totals only for rests under 7 hours with
                                // no break found. Example: a 3-hour SB with nothing exempt adds 3;
                                // a 7-hour one adds nothing.
                                if (breakEvent == null && statusDuration < 7) {
                                    double durationTime = Math.abs(statusDuration - EventBL.GetAmountExemption(eventBefore, currentEvent, driver));
                                    currentOnAcum += durationTime;
                                    driverAcum.setOnShiftAcum(durationTime + currentOnShiftAcum);
                                }

                                // Off fields get the raw SB interval.
                                UpdateAcum(currentEvent,
                                        currentOnAcum,//ONAcum
                                        currentDAcum,//DAcum
                                        0,//ResetType
                                        statusDuration,//OffAcumNormal
                                        0);//OnDuty

                                checkInHomeBaseViolation(driver, currentEvent, violations);
                            }
                        }
                        break;
                    }
                }

                /*
                 * Keep last 30 min break time
                 */
                setLast30BreakTimestamp(currentEvent, eventBefore);

                // Limits are also checked on a change into D after a non-driving interval, which
                // reports starting to drive after a limit was already reached.
                if (newDutyStatus.equals("D")) {
                    checkViolations(currentEvent, eventBefore, driver, violations);
                }
            }

            // Built from the singleton's active driver rather than the driver argument, with the
            // final accumulator and the event before.
            currentEvent.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(),
                    driverAcum, currentEvent, eventBefore));

            // The stored event's header id is written back before the transfer copy is queued.
            currentEvent.setHosHeaderId(EventBL.AddEvent(currentEvent));

            EventBL.AddEventToTransfer(currentEvent, transferMotive);

            // Duplicates are removed before each violation is stored and queued, with the local id
            // from storage set on it.
            violations = ViolationBL.RemoveRepeatedViolations(violations);

            for (Violation violation : violations) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }

            // Saved last, after all branches and helpers have changed it.
            DriverAcumBL.UpdateDriverAcum(driverAcum, TAG + " 2");

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOversized.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        // After an exception the accumulator as it stood at that point is returned and the later
        // storing steps are skipped.
        return driverAcum;
    }

    /**
     * Moves the cycle start forward to the value EventManagerUtil computes for the rule set, never
     * back, and saves the accumulator; unlike checkAdjustCycle it keeps the cycle hours as they
     * are. Returns the shared accumulator also when it or driver is null or an exception is
     * thrown.
     */
    private static DriverAcum adjustCycle (Driver driver){
        try {
            if(driverAcum != null && driver != null){
                long daysCycleTimestamp =  EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

                // Only a later computed start replaces the stored one.
                if (daysCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                }

                // Saved on every call with non-null arguments, even when the start did not move.
                DriverAcumBL.UpdateDriverAcum(driverAcum, TAG + " 4");
            }
        }catch (Exception ex){

        }

        return driverAcum;
    }

    /**
     * Works on the given accumulator, which hides the static field: when the computed cycle start
     * is later than the stored one, the cycle hours are recomputed from stored events from that
     * start, the start moved and the accumulator saved.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver){
        if(driverAcum != null && driver != null){
            try {
                long daysCycleTimestamp =  EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

                if(daysCycleTimestamp > driverAcum.getCycleStartTimestamp()){
                    // An end timestamp of 0 makes getOnDutyCycle sum up to the last stored event.
                    double calculatedCycleAcum = getOnDutyCycle(driver.getHosDriverId(), daysCycleTimestamp, 0L);
                    driverAcum.setOnCycleAcum(calculatedCycleAcum);

                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);

                    // A long-haul timestamp older than the new cycle start is cleared.
                    if(driverAcum.getLongHaulTimestamp() < daysCycleTimestamp)
                        driverAcum.setLongHaulTimestamp(0L);

                    DriverAcumBL.UpdateDriverAcum(driverAcum, TAG + " 3");
                }
            }catch (Exception ex){

            }
        }
    }

    /**
     * Sums on-duty hours over the current shift's events plus the current event and adds one
     * violation when the sum passes the rule set's on-duty shift hours and the driver is not at
     * home base. vioHomeBase on the accumulator stops repeats while it is set. Needs driverAcum
     * loaded and driver non-null.
     */
    private static void checkInHomeBaseViolation(Driver driver, Event currentEvent, List<Violation> violations){
        Event lastEvent = null;
        Event currentDutyEvent = new Event();
        currentDutyEvent.setNewDriverStatus("OFF");
        // The adverse-conditions flag of the current event feeds the limit lookup below.
        boolean useAdverseCondition = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions());

        int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                useAdverseCondition, driver.getShortHaulEnabled() == 1);

        // The event list from shift start is extended with the current event, which is not stored
        // yet at this point.
        List<Event> onDutyEventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), 0L);
        onDutyEventList.add(currentEvent);
        for (Event onDutyEvent : onDutyEventList) {
            // Events before the previous shift's start are skipped and do not set lastEvent.
            if(onDutyEvent.getTimestamp() < shiftBeforeActual)
                continue;

            // Only events with on-duty hours add to the sum and can trigger the violation.
            if(onDutyEvent.getOnDuty() > 0) {
                currentDutyEvent.setOnDuty(onDutyEvent.getOnDuty() + currentDutyEvent.getOnDuty());

                // On the first counted event the total is replaced by the hours since
                // shiftBeforeActual, once a shift reset has set it. Example: shift began 06:00 and
                // the first on-duty event is at 09:00, giving 3.0.
                if(lastEvent == null && shiftBeforeActual > 0)
                    currentDutyEvent.setOnDuty(((onDutyEvent.getTimestamp() - shiftBeforeActual) / (double) 3600));

                // Example: with a limit of 14, a running sum of 14.5, vioHomeBase 0 and the driver
                // away from home base, a violation is added.
                if(currentDutyEvent.getOnDuty() > onDutyShiftHoursAmount && driverAcum.getVioHomeBase() == 0 &&
                        !EventBL.isDriverInHomeBase(driver, currentEvent)){
                    int code = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                    // Nothing is added when the rule set gives no positive code.
                    if(code > 0) {
                        Violation newViolation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(),
                                currentEvent.getTimestamp(),
                                code, onDutyShiftHoursAmount +
                                "-Hours ON without return to home base");
                        ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 1 Triggered violation: " + onDutyShiftHoursAmount + "-Hours ON without return to home base" + new Gson().toJson(newViolation));

                        // The flag is set on the shared accumulator, so later events in this loop
                        // and later calls skip the violation.
                        driverAcum.setVioHomeBase(1);

                        violations.add(newViolation);
                    }
                }
            }

            // lastEvent only marks that a counted event has been seen, for the first-event
            // replacement above.
            lastEvent = onDutyEvent;
        }
    }

    /**
     * Checks three limits against the shared accumulator: driving hours in the shift, on-duty
     * hours in the shift and on-duty hours in the cycle. Each kind is added once until its vio
     * flag is cleared, and a non-positive code from EventManagerUtil skips that kind.
     */
    private static void checkViolations(Event currentEvent, Event previousEvent, Driver driver, List<Violation> violations){
        try {
            String previousDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
            String newDutyStatus = EventBL.GetNewDutyStatus(currentEvent);

            long lastBreakTimestamp = driverAcum.getLastBreakTimestamp();

            Violation newViolation;
            long drivingViolationTimeStamp = 0;

            // Looked up without adverse conditions, unlike the home-base check.
            int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
            int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

            // Fires once driving shift hours reach the limit while the driving flag is clear.
            if (drivingShiftViolationCode > 0 && drivingShiftHoursAmount > 0 && driverAcum.getVioDrvShift() == 0 &&
                    driverAcum.getDrvShiftAcum() >= drivingShiftHoursAmount) { //DrivingX > 0

                if (previousDutyStatus.equals("D")) {
                    // When driving ended the interval, the violation time goes back by the hours
                    // over the limit. Example: limit 11 and drvShiftAcum 12.5 at time T gives T -
                    // 5400. A non-driving interval adds no driving violation.
                    drivingViolationTimeStamp = (long) (currentEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - drivingShiftHoursAmount) * (double) 3600));
                    newViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), drivingViolationTimeStamp, drivingShiftViolationCode, drivingShiftHoursAmount + "-Hours Shift Driving Limit");
                    ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 1 Triggered violation: " + drivingShiftHoursAmount + "-Hours Shift Driving Limit" + new Gson().toJson(newViolation));
                } else {
                    newViolation = null;
                }

                if(newViolation != null){
                    driverAcum.setVioDrvShift(1);
                    violations.add(newViolation);
                }
            }

            /** start of On Shift violation */
            int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false,
                    driver.getShortHaulEnabled() == 1);
            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

            // Unlike the driving check, a limit of 0 is not excluded here.
            if (onDutyShiftViolationCode > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() >= onDutyShiftHoursAmount) { //OnAcum

                if (previousDutyStatus.equals("D")) {
                    // Same back-dating: hours over the limit times 3600 before the current event.
                    drivingViolationTimeStamp = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - onDutyShiftHoursAmount) * (double) 3600));
                    // Added only when that crossing lies inside the driving interval; a crossing
                    // at or before eventBefore means the limit was passed before this interval.
                    if (drivingViolationTimeStamp > previousEvent.getTimestamp() && drivingViolationTimeStamp <= currentEvent.getTimestamp()) {
                        newViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), drivingViolationTimeStamp, onDutyShiftViolationCode, onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 2 Triggered violation: " + onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit" + new Gson().toJson(newViolation));
                    } else {
                        newViolation = null;
                    }
                } else if (newDutyStatus.equals("D")) {
                    // Starting to drive with the limit already reached places the violation at the
                    // new event.
                    drivingViolationTimeStamp = currentEvent.getTimestamp();
                    newViolation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), drivingViolationTimeStamp, onDutyShiftViolationCode, onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit");
                    ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 3 Triggered violation: " + onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit" + new Gson().toJson(newViolation));
                } else {
                    newViolation = null;
                }

                if (newViolation != null) {
                    driverAcum.setVioOnShift(1);
                    violations.add(newViolation);
                }
            }
            /** end of On Shift violation */

            /** start of On Cycle violation */
            int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            // Cycle limit, with the same back-dating and interval test as the shift limit.
            if (onDutyCycleViolationCode > 0 && onDutyCycleHoursAmount > 0 && driverAcum.getVioOnCycle() == 0 &&
                    driverAcum.getOnCycleAcum() >= onDutyCycleHoursAmount) { //OnAcum

                if (previousDutyStatus.equals("D")) {
                    // Example: cycle limit 70 and onCycleAcum 71 at time T gives T - 3600.
                    drivingViolationTimeStamp = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - onDutyCycleHoursAmount) * (double) 3600));

                    if (drivingViolationTimeStamp > previousEvent.getTimestamp() && drivingViolationTimeStamp <= currentEvent.getTimestamp()) {//OnAcum
                        newViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), drivingViolationTimeStamp, onDutyCycleViolationCode, onDutyCycleHoursAmount + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 4 Triggered violation: " + onDutyShiftHoursAmount + "-Hours On-Duty Limit" + new Gson().toJson(newViolation));
                    } else {
                        newViolation = null;
                    }
                } else if (newDutyStatus.equals("D")) {
                    drivingViolationTimeStamp = currentEvent.getTimestamp();
                    newViolation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), drivingViolationTimeStamp, onDutyCycleViolationCode, onDutyCycleHoursAmount + " Hours On-Duty Limit");
                    ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 5 Triggered violation: " + onDutyShiftHoursAmount + "-Hours On-Duty Limit" + new Gson().toJson(newViolation));
                } else {
                    newViolation = null;
                }

                // Setting vioOnCycle keeps later calls from adding this kind again until a reset
                // clears it.
                if (newViolation != null) {
                    driverAcum.setVioOnCycle(1);
                    violations.add(newViolation);
                }
            }
            /** end of On Cycle violation */
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOversized.CheckViolationsForOldStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Gets the hours summation of On Duty statuses between two timestamps
     *
     * @param hosDriverId
     * @param startTimestamp
     * @param endTimestamp
     */
    public static double getOnDutyCycle(int hosDriverId, long startTimestamp, long endTimestamp) {
        double diffHours = 0D;

        // Returns 0 unless startTimestamp is positive and endTimestamp is either 0, taken as no
        // end, or after the start.
        if (startTimestamp > 0 && (endTimestamp == 0 || startTimestamp < endTimestamp)) {
            try {
                Event lastEvent = null;
                String newDutyStatus;

                // Events come from the stored log; the time after the last one returned is not
                // counted.
                List<Event> hosEvents = EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, endTimestamp);
                for (Event cEvent : hosEvents) {
                    // An event exactly at startTimestamp is not measured but becomes lastEvent, so
                    // the time after it counts.
                    if (cEvent.getTimestamp() > startTimestamp) {
                        if(lastEvent == null) {
                            // For the first event after the start, the status in force comes from
                            // the event before it, which may lie before startTimestamp.
                            lastEvent = EventBL.GetBefore(hosDriverId, cEvent.getTimestamp());
                        }

                        /**
                         * If we have not found a previous duty status then we set the last event to OFF and add this event
                         */
                        if (lastEvent == null) {
                            lastEvent = new Event();
                            lastEvent.setNewDriverStatus("OFF");
                        }

                        // Each gap is counted by the status of the event that opened it.
                        newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);

                        // ON, D and YM count, except an automatic driving event marked as error.
                        if (("ON".equals(newDutyStatus) || "D".equals(newDutyStatus) || "YM".equals(newDutyStatus))
                                && !EventBL.isAutomaticDrivingEventMarkedAsError(lastEvent)) {
                            /**
                             * For hours between the start timestamp and the last event timestamp which is before the timestamp
                             */
                            if (lastEvent.getTimestamp() >= startTimestamp) {
                                // Gap wholly after the start: its full length in hours is added.
                                diffHours += (cEvent.getTimestamp() - lastEvent.getTimestamp()) / (double) 3600;
                            } else {
                                /**
                                 * when the timestamp of the last event is prior to the start timestamp, we first check if
                                 * the last event has this duty status
                                 */
                                if (lastEvent.getTimestamp() < startTimestamp) {
                                    // Example: ON at 07:00, start 08:00 and the next event at
                                    // 10:00 adds 2.0 hours, only the part after the start.
                                    diffHours += (cEvent.getTimestamp() - startTimestamp) / (double) 3600;
                                }
                            }
                        }
                    }

                    /**
                     * save the last event to check the duty status and add the time corresponding to this
                     */
                    lastEvent = cEvent;
                }
            } catch (Exception ex) {
            }
        }

        // Any exception leaves the sum reached so far.
        return diffHours;
    }

    /**
     * Zeroes every acum field of the event, including the 24-hour ones that this class never sets
     * afterwards.
     */
    private static void resetAccums(Event event){
        event.setResetType(0);
        event.setOnAcum(0);
        event.setdAcum(0);
        event.setOnDuty(0);
        event.setOffAcum(0);
        event.setOnDuty24H(0);
        event.setOffDuty(0);
        event.setOffDuty24H(0);
        event.setDriving(0);
        event.setDriving24H(0);
        event.setOffAcumUSA(0);
        event.setRightOffDuty(0);
    }

    /**
     * Drops break, driving-shift and on-duty-shift violations that now fall in the new shift: from
     * the pending list by violation timestamp and from storage from the shift start, queuing a
     * delete transfer for each stored one. Callers move driverAcum's shift start before calling.
     * If a pending one was dropped and the totals still pass the limits, EventManagerUtil
     * reprocesses from eventTimestamp.
     */
    private static void resetViolations(Event currentEvent, List<Violation> violations, Driver driver, long eventTimestamp){
        try {
            // The three codes come from the rule set; a code the rule set lacks is still added to
            // this list.
            List<Integer> vioCodesToRemove = new ArrayList<>();
            vioCodesToRemove.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            vioCodesToRemove.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            vioCodesToRemove.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            List<Violation> tmpViolationsToRemove = new ArrayList<>();

            if (violations!= null && violations.size() != 0) {
                for (int q = 0; q < violations.size(); q++) {
                    Violation violationEvent = violations.get(q);
                    // A pending violation is dropped only if its code matches and its time is at
                    // or after the new shift start.
                    if (vioCodesToRemove.contains(violationEvent.getViolationCode()) && violationEvent.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                        tmpViolationsToRemove.add(violations.get(q));
                    }
                }
                // Removed after the scan so the index loop above is not disturbed.
                violations.removeAll(tmpViolationsToRemove);
            }

            // Stored violations from the new shift start onward, removed below when their code
            // matches.
            List<Violation> currentShiftViolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (currentShiftViolations != null && currentShiftViolations.size() > 0) {
                for (int i = 0; i < currentShiftViolations.size(); i++) {
                    Violation violationEvent = currentShiftViolations.get(i);
                    if (vioCodesToRemove.contains(violationEvent.getViolationCode())) {
                        String vioLog = "";
                        Gson gson = new Gson();
                        // With hosViolationId 0 the whole violation is serialized; otherwise only
                        // a response object carrying that id.
                        if (violationEvent.getHosViolationId() == 0) {
                            //since the HosViolationId = 0 we get the plain JSON from the object
                            vioLog = gson.toJson(violationEvent);
                        } else {
                            //here we create the new ViolationResponse with the HosViolationId = violationEvent.getHosViolationId()
                            ViolationResponse vr = new ViolationResponse();
                            vr.setHosViolationId(violationEvent.getHosViolationId());
                            vioLog = gson.toJson(vr);
                        }

                        Transfer tvio = new Transfer();
                        tvio.setData(vioLog);
                        tvio.setHosDriverId(driver.getHosDriverId());
                        tvio.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());

                        // The delete is queued for transfer before the local row is removed.
                        TransferBL.AddTransferToTransfer(tvio);

                        ViolationBL.DeleteViolationsByLocalId(violationEvent.getLocalViolationId());
                    }
                }
            }
            // Recomputation runs only when something was dropped from the pending list.
            if (tmpViolationsToRemove.size() > 0) {
                boolean useAdverseCondition =
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions());
                int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        useAdverseCondition, driver.getShortHaulEnabled() == 1);

                // Example: drvShiftAcum 9 triggers it even with on-duty hours under the limit.
                if (driverAcum.getDrvShiftAcum() > 8 || onDutyShiftHoursAmount < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, eventTimestamp);
                }
            }
        }catch (Exception ex){

        }
    }

    /**
     * Moves driverAcum's last-break timestamp to the current event when the interval just ended
     * counts as a break. Nothing happens when the previous event is a D duty-status event or the
     * timestamp already equals the current one.
     */
    private static void setLast30BreakTimestamp(Event currentEvent, Event previousEvent){
        if(currentEvent.getTimestamp() != driverAcum.getLastBreakTimestamp() &&
                !(previousEvent.getEventType() == EventTypeInfo.DUTY_STATUS_D.getEventType() && previousEvent.getEventCode() == EventTypeInfo.DUTY_STATUS_D.getEventCode())){
            // Extending an off period that began at the last break: the break end moves forward
            // and vioBreak is left as it is.
            if(previousEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()){
                driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
            }
            else if(currentEvent.getDurationTime() >= 0.5|| currentEvent.getOffAcumUSA() >= 0.5){
                driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                driverAcum.setVioBreak(0);
            }
            else{
                // Otherwise the time is measured from the header getNextToFirstPreviousDriving
                // returns within the shift.
                Header lastActivityForBreaks = EventBL.getNextToFirstPreviousDriving(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());

                // A header at least 0.5 hours back counts as a completed break and clears the
                // flag.
                if(lastActivityForBreaks != null && ((currentEvent.getTimestamp() - lastActivityForBreaks.getTimestamp()) / (double)3600) >= 0.5){
                    driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                    driverAcum.setVioBreak(0);
                }
            }
        }
    }
}
