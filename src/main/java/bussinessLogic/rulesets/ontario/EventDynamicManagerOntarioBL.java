/*
 * Recomputes a driver's Ontario hours-of-service totals by replaying stored duty-status events in
 * time order, then writes back the events, the driver accumulator, the dashboard and the
 * violations. UpdateValuesForDutyStatusChange is the entry point. It finds the cycle start and
 * replays the span up to the first shift start after the last cycle reset through
 * calculateVariablesBetweenCycleAndShift. It then replays every event from that point on through
 * updateValuesForNewDutyStatusChange, which charges the elapsed time to the previous status and
 * checks limits. The static fields carry the pending personal-conveyance event, the
 * adverse-conditions flag and the current limits from one replayed event to the next.
 */
package bussinessLogic.rulesets.ontario;

import androidx.annotation.NonNull;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventTypeInfo;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * All members are static, so the state held in the fields below survives between calls and is
 * shared by every replay.
 */
public class EventDynamicManagerOntarioBL {

    private static final String TAG = EventDynamicManagerOntarioBL.class.getSimpleName();

    /**
     * Personal-conveyance event that opened a stretch counted as on-duty. It is set only while
     * null and cleared by ResetPS and at the start of each full replay. It is passed to the day
     * manager with every booked event.
     */
    private static Event lastPSEvent;
    /**
     * Becomes true at the first driving event with adverse conditions enabled, and stays true so
     * later events get the flag. It is cleared when a full recalculation starts, and it is saved
     * and restored around the probe replay in calculateVariablesBetweenCycleAndShift.
     */
    private static boolean isAdverseConditionsStarted;
    /**
     * Limits in hours, refilled by UpdateAllowedValues before every violation check; a value of 0
     * turns the matching check off.
     */
    private static int allowedCycleOnDuty;
    private static int allowedShiftDriving;
    private static int allowedShiftOnDuty;
    private static int allowedShiftFrame;


    /**
     * True only when the event has a positive co-driver id that differs from its driver id. Any
     * exception is reported and the driver is treated as solo, which selects the solo
     * split-sleeper thresholds in sbDutyTime.
     */
    private static boolean IsTeamDriver(Event event) {
        try {
            if (event.getHosCoDriverId() > 0) {
                if (event.getHosDriverId() != event.getHosCoDriverId()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return false;
    }

    /**
     * Método para cargar los días deferrals para la fecha/hora donde empieza el día.
     * Verifica que exista evento de tipo DEFERRAL y carga su información en el acumulado.
     *
     * @param driverAcum Driver acumulado.
     * @param driver     Driver
     */
    private static void LoadDeferralInformation(DriverAcum driverAcum, Driver driver) {
        try {
            // Last second of the day window is the day start plus 86399 seconds, so an event
            // stamped exactly at the next day start falls outside it.
            long dayEndTime = (long) (driverAcum.getDayStartTimestamp() + 86400.0 - 1.0);
            Event eventDeferral = EventBL.existDeferralEventForCanada(driver.getHosDriverId(), driverAcum.getDayStartTimestamp(), dayEndTime);
            // Only a deferral whose code is not NONE copies its day code and deferred off-duty
            // time into the accumulator. Otherwise the accumulator keeps its earlier deferral
            // values, and errors are ignored.
            if (eventDeferral != null && eventDeferral.getEventCode() != EventCodeDeferral.NONE.getCode().intValue()) {
                driverAcum.setDeferralDay(eventDeferral.getEventCode());
                DayEventManagerOntario.GetDayStartTime(driverAcum.getDayStartTimestamp(), eventDeferral.getTimestamp());
                driverAcum.setOffDutyTimeDeferred(eventDeferral.getOffDutyTimeDeferred());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts a new cycle at the cycle start derived from the current event's time. The day start
     * and the 24-hour-off mark move there too, and the cycle on-duty total and cycle violation
     * flags return to 0 so those violations can fire again. The current event gets reset type 2
     * and the previous event's reset mark is cleared.
     */
    private static void ResetCycle(Driver driver, DriverAcum driverAcum, Event currentEvent, Event lastEvent) {
        driverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()));
        driverAcum.setDayStartTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOff24HTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOnCycleAcum(0.0);
        driverAcum.setVio24HCycle2(0);
        driverAcum.setVio24Off(0);
        driverAcum.setVioOnCycle(0);
        lastEvent.setResetType(0);
        currentEvent.setResetType(2);
    }
    /**
     * Forgets the pending personal-conveyance event; called on driving, on every shift reset and
     * when the PS lookahead finds driving.
     */
    private static void ResetPS() {
        if (lastPSEvent != null) {
            lastPSEvent = null;
        }
    }

    /**
     * Starts a new shift at the current event. Shift driving and on-duty totals, shift violation
     * flags and any stored sleeper split part return to 0, and the event's running totals restart.
     * The event gets reset type 1; the previous event loses only a type-1 mark, so a cycle mark of
     * 2 on it stays.
     */
    private static void ResetShift(DriverAcum driverAcum, Event currentEvent, Event lastEvent) {
        driverAcum.setDrvShiftAcum(0.0);
        driverAcum.setOnShiftAcum(0.0);
        driverAcum.setShiftStartTimestamp(currentEvent.getTimestamp());
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setSbSplitDuration(0.0);
        driverAcum.setSbSplitTimestamp(0L);
        currentEvent.setOnAcum(0.0);
        currentEvent.setdAcum(0.0);
        if (lastEvent.getResetType() == 1) {
            lastEvent.setResetType(0);
        }
        currentEvent.setResetType(1);
        ResetPS();
    }
    /**
     * Fills the four static limits from EventManagerUtil, using the driver's rule set and
     * jurisdiction and the event's adverse and short-haul flags; driverAcum is not read. If an
     * exception is thrown, the fields keep the values from the previous call.
     */
    private static void UpdateAllowedValues(Event currentEvent, DriverAcum driverAcum, Driver driver) {
        try {
            boolean isAdverseConditionEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions());
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), isAdverseConditionEnabled);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), isAdverseConditionEnabled, currentEvent.getIsShortHaulEnabled());
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
    /**
     * Full recalculation for one driver. timestamp is the epoch-seconds reference used for the
     * cycle start and is passed to each replayed event. Nothing happens when no stored accumulator
     * exists. Exceptions are reported and logged, and writes already made stay in place.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long timestamp) {
        try {
            // Adverse conditions are rediscovered from the events during the replay, so the flag
            // starts cleared.
            isAdverseConditionsStarted = false;
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum != null) {
                // Moves the stored accumulator's 24-hour-off mark to the latest qualifying
                // off-duty event; the new accumulator built below copies that mark.
                updateCurrentDriverAcumForCanada(driverAcum, driver);
                long cycleStartingTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp);
                // Blank accumulator with totals and flags at 0 and every timestamp at the cycle
                // start; the pre-shift replay fills it.
                DriverAcum driverAcumFromCycle = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, cycleStartingTimestamp, cycleStartingTimestamp, 0, 0, 0, 0, 0.0, cycleStartingTimestamp, 0, cycleStartingTimestamp, 0, cycleStartingTimestamp, 0, cycleStartingTimestamp, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, cycleStartingTimestamp, cycleStartingTimestamp, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);
                List<Event> events = new ArrayList<>();
                // events receives the copies replayed for the span before the shift start, and
                // these are written back below. The return value is the first shift start after
                // the cycle reset, or the cycle start when none is found.
                long cycleOrShiftTimestamp = calculateVariablesBetweenCycleAndShift(driver, cycleStartingTimestamp, driverAcumFromCycle, events, timestamp);
                // Stored events from the returned timestamp on, fetched with 0 as the end; these
                // are replayed one by one below.
                List<Event> savedEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleOrShiftTimestamp, 0L);

                // The list is pruned in place before the replay, so the positions used in the
                // write-back loop refer to the pruned list.
                EventBL.RemoveDrivingAutomaticsDisableEvents(savedEvents);

                // The stored accumulator is read again only for its deferral day, deferral
                // timestamp and deferred off time; when it is missing, these stay 0.
                DriverAcum currentDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                int deferralDay = 0;
                long deferralTimestamp = 0;
                int offDutyTimeDeferred = 0;
                if (currentDriverAcum != null) {
                    deferralDay = currentDriverAcum.getDeferralDay();
                    deferralTimestamp = currentDriverAcum.getDeferralTimestamp();
                    offDutyTimeDeferred = currentDriverAcum.getOffDutyTimeDeferred();
                }
                if (savedEvents != null && savedEvents.size() > 0) {
                    // Number of leading entries in newEvents that came from the pre-shift replay;
                    // the write-back loop treats them differently from replayed saved events.
                    int deletedEvents = events.size();

                    // Seeded from the pre-shift replay's cycle on-duty total, daily totals and
                    // daily violation flags. It also takes the stored accumulator's 24-hour-off
                    // mark and PU values and the deferral values read above. Its other timestamps
                    // are cycleOrShiftTimestamp or the cycle start, and its other totals and flags
                    // are 0.
                    DriverAcum newDriverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, driverAcumFromCycle.getOnCycleAcum(), cycleOrShiftTimestamp, cycleStartingTimestamp, 0, 0, 0, 0, 0.0, cycleOrShiftTimestamp, 0, cycleOrShiftTimestamp, 0, cycleOrShiftTimestamp, deferralDay, deferralTimestamp, driverAcumFromCycle.getDrvDailyAcum(), driverAcumFromCycle.getOnDailyAcum(), 0.0, 0.0, 0, 0.0, 0, driverAcum.getOff24HTimestamp(), cycleStartingTimestamp, driverAcumFromCycle.getVioDrvDaily(), driverAcumFromCycle.getVioOnDaily(), 0, 0, 0, 0, 0.0, offDutyTimeDeferred, driverAcum.getPuDailyAcum(), driverAcum.getPu24HTimestamp());
                    ArrayList<Violation> violations = new ArrayList<>();
                    // Starts with the pre-shift copies so later saved events find them as history.
                    List<Event> newEvents = new ArrayList<>(events);
                    Event lastEvent = null;
                    Dashboard dashboard = null;
                    // A PS event pending from an earlier run must not carry into this replay.
                    lastPSEvent = null;
                    for (int eventIndex = 0; eventIndex < savedEvents.size(); eventIndex++) {
                        // Works on a clone so savedEvents keeps the stored values for the
                        // comparison in the write-back loop.
                        Event currentEvent = (Event) savedEvents.get(eventIndex).clone();
                        Event lastProcessedEvent = null;
                        // The first saved event always takes its predecessor from storage through
                        // GetBefore, even when pre-shift copies exist; later events use the last
                        // entry of newEvents.
                        if (eventIndex != 0 && newEvents.size() > 0) {
                            lastProcessedEvent = newEvents.get(newEvents.size() - 1);
                        }
                        if (lastProcessedEvent == null) {
                            lastProcessedEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                            if (lastProcessedEvent == null) {
                                // With no earlier event, an OFF event at time 0 is used, so the
                                // whole time since the epoch counts as off-duty and the shift
                                // resets at the first event.
                                lastProcessedEvent = new Event();
                                lastProcessedEvent.setNewDriverStatus("OFF");
                                lastProcessedEvent.setHosHeaderId(0);
                                lastProcessedEvent.setTimestamp(0);
                            }
                        }
                        Event nextEvent = null;
                        // The following stored event serves as lookahead; the last event gets
                        // null.
                        if (eventIndex < savedEvents.size() - 1) {
                            nextEvent = savedEvents.get(eventIndex + 1);
                        }
                        updateValuesForNewDutyStatusChange(currentEvent, lastProcessedEvent, nextEvent,
                                driver, newDriverAcum, newEvents, violations, savedEvents, timestamp);
                        if (newEvents.size() > 0) {
                            // The replay can change the predecessor's reset mark, so the
                            // predecessor replaces the last list entry. For the first saved event,
                            // this puts the event fetched by GetBefore into that slot.
                            newEvents.set(newEvents.size() - 1, lastProcessedEvent);
                        }
                        // Additional data is built from the accumulator state right after this
                        // event is booked.
                        currentEvent.setAdditionalData(EventBL.GetAdditionalData(driver, newDriverAcum, currentEvent, lastProcessedEvent));
                        newEvents.add(currentEvent);
                    }
                    // Pre-shift entries are always saved and queued for transfer. A replayed saved
                    // event is saved and queued only when it differs from the stored event at the
                    // same position, found by subtracting deletedEvents, so unchanged events cause
                    // no upload.
                    int recIdx = 0;
                    for (Event newEvent : newEvents) {
                        if (recIdx < deletedEvents) {
                            EventBL.UpdateEvent(newEvent);
                            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        } else {
                            if (!newEvent.isEqual(savedEvents.get(recIdx - deletedEvents))) {
                                EventBL.UpdateEvent(newEvent);
                                EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                            }
                        }
                        recIdx++;
                    }
                    // Deferral data for the day of the accumulator's day start is applied before
                    // the accumulator is saved.
                    LoadDeferralInformation(newDriverAcum, driver);
                    // The driver is saved because the replay can set its adverse-conditions flag.
                    DriverBL.UpdateDriver(driver);
                    DriverAcumBL.UpdateDriverAcum(newDriverAcum, "EventDynamicManagerOntarioBL 1");

                    // newEvents is never empty here, because at least one saved event was
                    // appended.
                    lastEvent = newEvents.get(newEvents.size() - 1);

                    if (lastEvent != null) {
                        // The schedule and dashboard follow the last event's status and the new
                        // totals; adverse conditions are judged from that event's own rule set id.
                        boolean isAdverseConditionsEnabledForLastEvent = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(lastEvent.getHosRuleSetId(), lastEvent.getAdverseConditions());
                        ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, isAdverseConditionsEnabledForLastEvent);
                        String lastDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                        dashboard = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(), newDriverAcum.getOnCycleAcum(), newDriverAcum.getLastBreakTimestamp(), lastDutyStatus, lastEvent.getTimestamp(), lastEvent.getLocation(), driver);
                    }

                    if (dashboard != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
                    }
                    // Violations found in this replay are reconciled with the server from the
                    // cycle start on.
                    EventBL.adjustViolationsInServerFromViolationList(violations, cycleStartingTimestamp, driver.getHosDriverId(), driver.getRuleSet());
                } else {
                    // No events from the shift start on, so only the stored accumulator's deferral
                    // data is refreshed and saved, and its totals stay as they were.
                    LoadDeferralInformation(driverAcum, driver);
                    DriverAcumBL.UpdateDriverAcum(driverAcum, "EventDynamicManagerOntarioBL 2");
                    DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
    /**
     * Finds where the current shift began and fills driverAcumFromCycle with what happened between
     * the cycle start and that point, appending the replayed copies to newEvents. When no later
     * shift start is found, it returns start and leaves newEvents and the accumulator untouched.
     */
    private static long calculateVariablesBetweenCycleAndShift(Driver driver, long start, DriverAcum driverAcumFromCycle, List<Event> newEvents, long timestamp) {
        long cycleOrShiftTimestamp = start;
        List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), start, 0L);
        // The probe replay can switch adverse conditions on, so the flag is saved before it and
        // restored after it.
        boolean adverseConditionsStarted = isAdverseConditionsStarted;
        long tempTimestamp = findFirstShiftLaterThanCycleReset(driver, events, start, timestamp);
        isAdverseConditionsStarted = adverseConditionsStarted;
        // The span is replayed only when the shift began after the cycle start; the shift, split,
        // off-split and break marks all move to that shift start.
        if (tempTimestamp > start) {
            cycleOrShiftTimestamp = tempTimestamp;
            driverAcumFromCycle.setShiftStartTimestamp(cycleOrShiftTimestamp);
            driverAcumFromCycle.setSbSplitTimestamp(cycleOrShiftTimestamp);
            driverAcumFromCycle.setOffSplitTimestamp(cycleOrShiftTimestamp);
            driverAcumFromCycle.setLastBreakTimestamp(cycleOrShiftTimestamp);
            List<Event> eventsFromCycleToShift = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), start, cycleOrShiftTimestamp);
            if (eventsFromCycleToShift != null && eventsFromCycleToShift.size() > 0) {
                // When the span holds events before the shift start, they are replayed. Otherwise
                // only the day's off and sleeper totals are worked out in the branch below.
                if (eventsFromCycleToShift.get(0).getTimestamp() < cycleOrShiftTimestamp) {
                    Event lastCycleEvent = EventBL.GetBefore(driver.getHosDriverId(), start);
                    // The event before the cycle start is put first so that the first event in the
                    // span has a predecessor. It is kept with its stored values and is not
                    // replayed.
                    if (lastCycleEvent != null) {
                        eventsFromCycleToShift.add(0, lastCycleEvent);
                    }
                    ArrayList<Violation> violations = new ArrayList<>();
                    for (int eventIndex = 0; eventIndex < eventsFromCycleToShift.size(); eventIndex++) {
                        // The predecessor is the last replayed copy. It is null for the very first
                        // event when there is no anchor, and in that case
                        // updateValuesForNewDutyStatusChange only clears the event's computed
                        // fields.
                        Event lastProcessedEvent = newEvents.size() > 0 ? newEvents.get(newEvents.size() - 1) : null;
                        Event currentEvent = (Event) eventsFromCycleToShift.get(eventIndex).clone();
                        if (eventIndex == 0 && lastCycleEvent != null) {
                            newEvents.add(currentEvent);
                            continue;
                        }
                        if (eventIndex < eventsFromCycleToShift.size()-1) {
                            Event nextEvent = eventsFromCycleToShift.get(eventIndex + 1);
                            updateValuesForNewDutyStatusChange(currentEvent, lastProcessedEvent, nextEvent, driver, driverAcumFromCycle, newEvents, violations, eventsFromCycleToShift, timestamp);
                        } else {
                            updateValuesForNewDutyStatusChange(currentEvent, lastProcessedEvent, null, driver, driverAcumFromCycle, newEvents, violations, eventsFromCycleToShift, timestamp);
                        }
                        if (newEvents.size() > 0) {
                            // The possibly changed predecessor is written back to its slot before
                            // the current copy is appended.
                            newEvents.set(newEvents.size() - 1, lastProcessedEvent);
                        }
                        newEvents.add(currentEvent);
                    }
                    // The final replayed copy is dropped, so newEvents ends just before it.
                    newEvents.remove(newEvents.size() - 1);
                } else if (eventsFromCycleToShift != null && eventsFromCycleToShift.size() > 0) {
                    // Hours from the cycle start to the shift start; for example, a shift start
                    // 36000 seconds after start gives 10.0. It is 0 when start is 0.
                    double cycleBefStartToShiftStart = start > 0 ? (cycleOrShiftTimestamp - start) / 3600.0 : 0.0;
                    try {
                        // The event before the cycle start gives the day its opening status; when
                        // there is none, an OFF event at time 0 is used.
                        Event startOfDayEvent = EventBL.GetBefore(driver.getHosDriverId(), start);
                        if (startOfDayEvent == null) {
                            startOfDayEvent = new Event();
                            startOfDayEvent.setNewDriverStatus("OFF");
                            startOfDayEvent.setHosHeaderId(0);
                            startOfDayEvent.setTimestamp(0);
                        }
                        Event firstEvent = eventsFromCycleToShift.get(0);
                        // The trailing run of events with off time, plus the first event when it
                        // has off time, gives the day manager the off and sleeper totals for
                        // driverAcumFromCycle. Errors here are ignored.
                        ArrayList<Event> offEvents = getOffEventsFromEvents(eventsFromCycleToShift, firstEvent);
                        DayEventDynamicManagerOntario.updateOffAndSBVariablesInsideDay(offEvents, firstEvent, startOfDayEvent, driver, new ArrayList<>(), driverAcumFromCycle, cycleBefStartToShiftStart, 0.0, false, false);
                    } catch (Exception ex) {

                    }
                }
            }
        }
        return cycleOrShiftTimestamp;
    }

    /**
     * Runs the shift checks before the cycle checks, and only when the previous event is not under
     * the Ontario exemption and no argument is null. An exception from either check is reported to
     * Crashlytics only.
     */
    private static void checkViolations(Event currentEvent, Event lastProcessedEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations, List<Event> events) {
        if (!Utils.IsEventUnderExemptionOntarioEnabled(lastProcessedEvent) && currentEvent != null && lastProcessedEvent != null && driverAcum != null && driver != null && violations != null) {
            try {
                checkViolationsShift(currentEvent, lastProcessedEvent, driverAcum, driver, violations, events);
                checkViolationsCycle(currentEvent, lastProcessedEvent, driverAcum, driver, violations);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
            }
        }
    }

    /**
     * Both checks need driving as the current or previous status. Each sets its accumulator flag
     * when it fires, so it adds no further violation until ResetCycle or a fresh accumulator
     * clears the flag.
     */
    private static void checkViolationsCycle(Event currentEvent, Event lastProcessedEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if (currentEvent == null || lastProcessedEvent == null || driverAcum == null || driver == null || violations == null) {
            return;
        }
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastProcessedEvent);
            String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
            UpdateAllowedValues(currentEvent, driverAcum, driver);
            int cycleOnDutyVioCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            boolean isDrivingEvent = false;
            if (currentDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) || lastDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {
                isDrivingEvent = true;
            }
            // A violation code or limit of 0 turns the on-duty cycle check off.
            if (cycleOnDutyVioCode > 0 && allowedCycleOnDuty > 0) {
                if (driverAcum.getVioOnCycle() == 0 && isDrivingEvent) {
                    // -1 means no violation time was found
                    long cycleOnDutyVioTime = -1L;
                    // Starting to drive at or over the limit places the violation at the current
                    // event. After a driving stretch that went over, the violation is moved back
                    // by the overage: for example, limit 70, total 71.5 h and current time T give
                    // T minus 5400 seconds.
                    if (currentDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && driverAcum.getOnCycleAcum() >= allowedCycleOnDuty) {
                        cycleOnDutyVioTime = currentEvent.getTimestamp();
                    } else if (lastDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && driverAcum.getOnCycleAcum() > allowedCycleOnDuty) {
                        cycleOnDutyVioTime = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - allowedCycleOnDuty) * 3600.0));
                    }
                    if (cycleOnDutyVioTime != -1L) {
                        String description = MyApplication.GetAppContext().getString(R.string.x_hrs_cycle_onduty_limit, allowedCycleOnDuty);
                        // The violation spans from the previous event to the computed time.
                        Violation violation = new Violation(currentEvent.getHosDriverId(), lastProcessedEvent.getTimestamp(), cycleOnDutyVioTime, cycleOnDutyVioCode, description);
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsCycle 1 Triggered violation: " + description + new Gson().toJson(violation));
                        driverAcum.setVioOnCycle(1);
                        violations.add(violation);
                    }
                }
            }

            // The 24-hour-off check runs only for rule set 6 and reuses the on-duty cycle
            // violation code.
            double onDuty24HCycle = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(driver.getRuleSet(), driver.getJurisdictionCode());
            int cycleExceed24HOff = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (driverAcum.getVio24HCycle2() == 0 && driver.getRuleSet() == 6) {
                if (driverAcum.getOnCycleAcum() >= onDuty24HCycle && isDrivingEvent) {
                    // Fires when the last 24-hour-off mark, moved back one day, is at or before
                    // the cycle start. The time is placed back by the amount over the threshold,
                    // as in the check above.
                    if ((driverAcum.getOff24HTimestamp() - 86400.0) <= driverAcum.getCycleStartTimestamp()) {
                        long cycle24HoursOffTime = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - onDuty24HCycle) * 3600.0));
                        String description = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);
                        Violation violation = new Violation(currentEvent.getHosDriverId(), lastProcessedEvent.getTimestamp(), cycle24HoursOffTime, cycleExceed24HOff, description);
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsCycle 2 Triggered violation: " + description + new Gson().toJson(violation));
                        driverAcum.setVio24HCycle2(1);
                        violations.add(violation);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsCycle: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }


    /**
     * Checks the shift driving, shift on-duty and elapsed shift limits. Each pair has two cases:
     * driving that starts at or past the limit is placed at the current event, and a driving
     * stretch that ended past the limit is placed back by the overage. Each flag blocks further
     * violations of its kind until ResetShift clears it.
     */
    private static void checkViolationsShift(Event currentEvent, Event lastProcessedEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations, List<Event> events) {
        if (currentEvent == null || lastProcessedEvent == null || driverAcum == null || driver == null || violations == null) {
            return;
        }
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastProcessedEvent);
            String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
            UpdateAllowedValues(currentEvent, driverAcum, driver);

            int shiftDrivingVioCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            // The flag is read once before both cases, so when the previous and current statuses
            // are both driving, one call can add two violations here.
            if (driverAcum.getVioDrvShift() == 0 && shiftDrivingVioCode > 0 && allowedShiftDriving > 0) {
                if (currentDutyStatus.equals("D") && driverAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                    Violation violation = new Violation(currentEvent.getHosDriverId(), lastProcessedEvent.getTimestamp(), currentEvent.getTimestamp(), shiftDrivingVioCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 1 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving) + " :: " + new Gson().toJson(violation));
                    driverAcum.setVioDrvShift(1);
                    violations.add(violation);
                }

                if (lastDutyStatus.equals("D") && driverAcum.getDrvShiftAcum() > allowedShiftDriving) {
                    // For example, limit 13, driving total 13.25 h and current time T put the
                    // violation at T minus 900 seconds.
                    long shiftDrivingVioTime = (long) (currentEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600.0));
                    Violation violation = new Violation(currentEvent.getHosDriverId(), lastProcessedEvent.getTimestamp(), shiftDrivingVioTime, shiftDrivingVioCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 2 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving) + " :: " + new Gson().toJson(violation));
                    driverAcum.setVioDrvShift(1);
                    violations.add(violation);
                }
            }
            //ON DUTY shift
            int shiftVioCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            // The on-duty shift limit uses the same two cases with the shift on-duty total.
            if (driverAcum.getVioOnShift() == 0 && shiftVioCode > 0 && allowedShiftOnDuty > 0) {
                if (currentDutyStatus.equals("D") && driverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                    Violation violation = new Violation(currentEvent.getHosDriverId(), lastProcessedEvent.getTimestamp(), currentEvent.getTimestamp(), shiftVioCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 3 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty) + " :: " + new Gson().toJson(violation));
                    driverAcum.setVioOnShift(1);
                    violations.add(violation);
                }

                if (lastDutyStatus.equals("D") && driverAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                    long OnDutyShiftTime = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600.0));
                    Violation violation = new Violation(currentEvent.getHosDriverId(), lastProcessedEvent.getTimestamp(), OnDutyShiftTime, shiftVioCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 4 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty) + " :: " + new Gson().toJson(violation));
                    driverAcum.setVioOnShift(1);
                    violations.add(violation);
                }
            }
            // Shift Frame
            int allowedShiftOnDutyViolationCode = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());
            // Off time since the shift start extends the elapsed-shift window; it is computed on
            // every call, before the flag test.
            double offTimeInShiftHours = EventBL.GetOffTimeFromStartShift(driver, driverAcum, currentEvent, events);
            if (driverAcum.getVioShift() == 0 && allowedShiftOnDutyViolationCode > 0 && allowedShiftFrame > 0) {
                // The window ends at the shift start plus the limit and the off time, in seconds:
                // for example, start S, limit 16 h and 2 h off give S + 64800. Starting to drive
                // at or after that end counts.
                if (currentDutyStatus.equals("D") && driverAcum.getShiftStartTimestamp() + (allowedShiftFrame + offTimeInShiftHours) * 3600.0 <= currentEvent.getTimestamp()) {
                    String description = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame);
                    Violation violation = new Violation(currentEvent.getHosDriverId(), lastProcessedEvent.getTimestamp(), currentEvent.getTimestamp(), allowedShiftOnDutyViolationCode, description);
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 5 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame) + " :: " + new Gson().toJson(violation));
                    driverAcum.setVioShift(1);
                    violations.add(violation);
                }

                // A driving stretch that crosses the window end gets a violation placed exactly at
                // that end.
                if (lastDutyStatus.equals("D") && driverAcum.getShiftStartTimestamp() + (allowedShiftFrame + offTimeInShiftHours) * 3600.0 < currentEvent.getTimestamp()) {
                    long timeViolationShiftOffDuty = (long) (driverAcum.getShiftStartTimestamp() + (allowedShiftFrame + offTimeInShiftHours) * 3600.0);
                    Violation violation = new Violation(currentEvent.getHosDriverId(), lastProcessedEvent.getTimestamp(), timeViolationShiftOffDuty, allowedShiftOnDutyViolationCode, MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 6 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame) + " :: " + new Gson().toJson(violation));
                    driverAcum.setVioShift(1);
                    violations.add(violation);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Books a driving stretch that ended at the current event. The exemption amount is subtracted
     * and the absolute value taken, so 3.0 h elapsed with 0.5 h exempt gives 2.5 h. On-duty totals
     * always grow; driving totals grow only when the previous event is not under the Ontario
     * exemption. Exceptions are ignored.
     */
    private static void drivingDutyTime(Event currentEvent, Event lastProcessedEvent, Driver driver, DriverAcum driverAcum, List<Event> newEvents, List<Event> events, List<Violation> violations, double timeDiffHours) {
        try {
            double duration = Math.abs(timeDiffHours - EventBL.GetAmountExemption(lastProcessedEvent, currentEvent, driver));
            currentEvent.setOnDuty(duration);
            currentEvent.setOnAcum(lastProcessedEvent.getOnAcum() + duration);
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
            if (!Utils.IsEventUnderExemptionOntarioEnabled(lastProcessedEvent)) {
                currentEvent.setDriving(duration);
                currentEvent.setdAcum(lastProcessedEvent.getdAcum() + duration);
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + duration);
            }
            // The day manager handles day-level totals and daily limits, using the current PS and
            // adverse state.
            DayEventDynamicManagerOntario.UpdateValuesForDutyStatusChange(currentEvent, lastProcessedEvent, driver, driverAcum, newEvents, events, violations, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception e) {
        }
    }

    /**
     * Replays the events into a scratch accumulator and returns the time of the last event in the
     * first run of consecutive reset events at or after the cycle start, as soon as a non-reset
     * event follows the run. For example, resets at 100 and 200 followed by a plain event at 300
     * give 200. With no such run, or when the run reaches the list end, it returns
     * cycleStartingTimestamp. The events are not cloned, so their fields are overwritten in the
     * list passed in.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long cycleStartingTimestamp, long timestamp) {
        long result = cycleStartingTimestamp;
        if (events != null) {
            DriverAcum driverAcumFound = new DriverAcum();
            long lastTimestampReset = 0L;
            Event prevEvent = null;
            List<Violation> violations = new ArrayList<>();
            List<Event> newEvents = new ArrayList<>();
            for (int eventIndex = 0; eventIndex < events.size(); eventIndex++) {
                if (eventIndex > 0) {
                    prevEvent = events.get(eventIndex - 1);
                }
                // The first event uses an OFF event at time 0 as its predecessor.
                if (prevEvent == null) {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                    prevEvent.setHosHeaderId(0);
                    prevEvent.setTimestamp(0);
                }
                // There is no lookahead here, and the scratch accumulator starts from the default
                // constructor.
                updateValuesForNewDutyStatusChange(events.get(eventIndex), prevEvent, null, driver, driverAcumFound, newEvents, violations, events, timestamp);
                if (events.get(eventIndex).getResetType() > 0 && events.get(eventIndex).getTimestamp() >= cycleStartingTimestamp) {
                    lastTimestampReset = events.get(eventIndex).getTimestamp();
                } else if (lastTimestampReset != 0L) {
                    return lastTimestampReset;
                }
            }
        }
        return result;
    }

    /**
     * Searches from the end and returns the latest entry whose timestamp equals the given one. It
     * returns null when nothing matches or when the list is null; in the null case the exception
     * is reported.
     */
    private static Event getEvent(long timestamp, List<Event> events) {
        try {
            for (int eventIndex = events.size() - 1; eventIndex >= 0; eventIndex--) {
                Event event = events.get(eventIndex);
                if (event.getTimestamp() == timestamp) {
                    return event;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }
    /**
     * Collects the unbroken run of events with off time at the end of the list, in time order,
     * then appends currentEvent when it also has off time. An event without off time ends the
     * scan, and any error yields an empty list.
     */
    @NonNull
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> events, Event currentEvent) {
        try {
            ArrayList<Event> offEvents = new ArrayList<>();
            for (int eventIndex = events.size() - 1; eventIndex >= 0 && events.get(eventIndex).getOffAcum() > 0.0; eventIndex--) {
                offEvents.add(events.get(eventIndex));
            }
            Collections.reverse(offEvents);
            if (currentEvent.getOffAcum() > 0.0) {
                offEvents.add(currentEvent);
            }
            return offEvents;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Revisa los eventos a partir del PS:
     * DRIVING = 1
     * OFF con más de 8 hrs = 2
     * otro caso = 3
     */
    private static int isPSConsideredOffTime(Event currentEvent, List<Event> events) {
        // Scanning starts at the index returned by EventBL.ExistEventBySequenceId. For example, ON
        // for 1 h then OFF for 9 h gives 2, and ON then D gives 1. A null event, a missing index,
        // an exception or running out of events gives 3. The last event is never measured because
        // it has no successor to time it against.
        try {
            if (currentEvent != null) {
                int nextEventIndex = EventBL.ExistEventBySequenceId(currentEvent, events);
                if (nextEventIndex != -1) {
                    for (int i = nextEventIndex; i < events.size(); i++) {
                        Event nextEvent = events.get(i);
                        if ("D".equals(EventBL.GetNewDutyStatus(nextEvent))) {
                            return 1;
                        } else {
                            if (i < events.size() - 1) {
                                Event nextNextEvent = events.get(i + 1);
                                double durationBetween = (nextNextEvent.getTimestamp() - nextEvent.getTimestamp()) / 3600.0;
                                if (EventBL.newStatusIsOffTime(nextEvent) && durationBetween >= 8) {
                                    return 2;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return 3;
    }

    /**
     * True only when the day start lies strictly between the two event times, so an event exactly
     * at the day start does not count.
     */
    private static boolean isStartDayInsideStatus(long startOfDay, long previousEventTimeStamp, long currentEventTimeStamp) {
        return previousEventTimeStamp < startOfDay && startOfDay < currentEventTimeStamp;
    }

    /**
     * Books an off-duty or PU stretch: off time accumulates from the previous event, while on-duty
     * and driving totals carry over. 8 h of accumulated off time resets the shift, 24 h records
     * the 24-hour-off mark, and reaching the rule set's cycle reset hours resets the cycle, so one
     * long stretch can do all three and leave reset type 2. The last argument tells the day
     * manager the time came from personal conveyance. Exceptions are ignored.
     */
    private static void offDutyTime(Event currentEvent, Event lastProcessedEvent, double timeDiffHours, Driver driver, DriverAcum driverAcum, List<Event> newEvents, List<Event> events, List<Violation> violations, boolean isPS_ConsideredOffTime) {
        try {
            currentEvent.setOffDuty(timeDiffHours);
            currentEvent.setOffAcum(lastProcessedEvent.getOffAcum() + timeDiffHours);
            currentEvent.setOnAcum(lastProcessedEvent.getOnAcum());
            currentEvent.setdAcum(lastProcessedEvent.getdAcum());
            if (currentEvent.getOffAcum() >= 8) {
                ResetShift(driverAcum, currentEvent, lastProcessedEvent);
            }
            if (currentEvent.getOffAcum() >= 24) {
                driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }
            double cycleResetHours = EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum);
            if (currentEvent.getOffAcum() >= cycleResetHours) {
                ResetCycle(driver, driverAcum, currentEvent, lastProcessedEvent);
            }
            DayEventDynamicManagerOntario.UpdateValuesForDutyStatusChange(currentEvent, lastProcessedEvent, driver, driverAcum, newEvents, events, violations, lastPSEvent, isAdverseConditionsStarted, isPS_ConsideredOffTime);
        } catch (Exception ex) {

        }
    }

    /**
     * Books an on-duty, yard-move or on-duty PS stretch like driving time less the exemption, but
     * only on-duty totals grow and the driving total carries over. Exceptions are ignored.
     */
    private static void onDutyTime(Event currentEvent, Event lastProcessedEvent, Driver driver, DriverAcum driverAcum, List<Event> newEvents, List<Event> events, List<Violation> violations, double timeDiffHours) {
        try {
            double duration = Math.abs(timeDiffHours - EventBL.GetAmountExemption(lastProcessedEvent, currentEvent, driver));
            currentEvent.setOnDuty(duration);
            currentEvent.setOnAcum(lastProcessedEvent.getOnAcum() + duration);
            currentEvent.setdAcum(lastProcessedEvent.getdAcum());
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
            DayEventDynamicManagerOntario.UpdateValuesForDutyStatusChange(currentEvent, lastProcessedEvent, driver, driverAcum, newEvents, events, violations, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ex) {

        }
    }

    /**
     * Books a sleeper-berth stretch like off-duty time, and below 8 h of accumulated off time it
     * also handles the split sleeper. Exceptions are ignored.
     */
    private static void sbDutyTime(Event currentEvent, Event lastProcessedEvent, double timeDiffHours, Driver driver, DriverAcum driverAcum, List<Violation> violations, List<Event> newEvents, List<Event> events) {
        try {
            boolean isTeam = IsTeamDriver(currentEvent);
            currentEvent.setOffDuty(timeDiffHours);
            currentEvent.setOffAcum(lastProcessedEvent.getOffAcum() + timeDiffHours);
            currentEvent.setOnAcum(lastProcessedEvent.getOnAcum());
            currentEvent.setdAcum(lastProcessedEvent.getdAcum());
            if (currentEvent.getOffAcum() >= 8) {
                ResetShift(driverAcum, currentEvent, lastProcessedEvent);
            } else {
                // A qualifying sleeper period is at least 4 h for a team and at least 2 h for a
                // solo driver; a shorter period clears any stored split part.
                if (currentEvent.getDurationTime() >= 4 && isTeam || currentEvent.getDurationTime() >= 2 && !isTeam) {
                    boolean canadaMode = driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode();
                    if (currentEvent.getDurationTime() >= 4 && isTeam || currentEvent.getDurationTime() >= 2 && !isTeam) {
                        // The split total needed is 8 h, or 10 h for a solo driver in the Canada
                        // South jurisdiction. For example, a solo Canada South driver with a
                        // stored 3 h part and 7 h now reaches 10 h, so the shift resets; 3 h plus
                        // 6 h stores 6 h as the new part.
                        double splitHours = 8.0;
                        if (currentEvent.getDurationTime() >= 2 && !isTeam && canadaMode) {
                            splitHours = 10.0;
                        }
                        if (driverAcum.getSbSplitDuration() + currentEvent.getDurationTime() >= splitHours) {
                            ResetShift(driverAcum, currentEvent, lastProcessedEvent);
                        } else {
                            driverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                            driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                        }
                    } else {
                        driverAcum.setSbSplitDuration(0.0);
                        driverAcum.setSbSplitTimestamp(0L);
                    }
                } else {
                    driverAcum.setSbSplitDuration(0.0);
                    driverAcum.setSbSplitTimestamp(0L);
                }
            }
            // The 24-hour-off mark and the cycle reset follow the same rules as off-duty time.
            if (currentEvent.getOffAcum() >= 24) {
                driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }
            double cycleResetHours = EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum);
            if (currentEvent.getOffAcum() >= cycleResetHours) {
                ResetCycle(driver, driverAcum, currentEvent, lastProcessedEvent);
            }
            DayEventDynamicManagerOntario.UpdateValuesForDutyStatusChange(currentEvent, lastProcessedEvent, driver, driverAcum, newEvents, events, violations, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ex) {

        }
    }

    /**
     * True on a change from a working status to an off status, where OFF, PU and SB count as off
     * and a previous PS counts as off only when it has off-duty time booked. For example, ON to SB
     * gives true and SB to OFF gives false.
     */
    private static boolean shouldCheckDayStatus(Event lastEvent, String lastDutyStatus, String currentStatus) {
        boolean lastStatusIsOff = false;

        if (lastDutyStatus.equals("OFF") || lastDutyStatus.equals("PU") || lastDutyStatus.equals("SB")) {
            lastStatusIsOff = true;
        } else if (lastEvent != null && lastDutyStatus.equals("PS") && lastEvent.getOffDuty() > 0.0) {
            lastStatusIsOff = true;
        }

        boolean currentStatusIsOff = currentStatus.equals("OFF") || currentStatus.equals("PU") || currentStatus.equals("SB");

        return !lastStatusIsOff && currentStatusIsOff;
    }

    /**
     * The adverse state starts only on a driving event whose own rule set and flag enable it, and
     * at that point it also sets the driver's flag. From then on, every event in the replay gets
     * the flag switched on for the driver's rule set. Errors are ignored.
     */
    private static void updateAdverseConditions(Event currentEvent, Driver driver) {
        try {
            boolean isAdverseConditionEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentEvent.getHosRuleSetId(), currentEvent.getAdverseConditions());
            if (!isAdverseConditionsStarted && isAdverseConditionEnabled) {
                if (EventBL.GetNewDutyStatus(currentEvent).equals("D")) {
                    isAdverseConditionsStarted = true;
                    driver.setAdverseConditions(1);
                }
            }
            if (isAdverseConditionsStarted) {
                currentEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), currentEvent.getAdverseConditions()));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Scans every stored event, after removing the automatic driving events marked as errors, and
     * puts the timestamp of the last qualifying one into the accumulator's 24-hour-off mark. Only
     * the object passed in changes, not storage.
     */
    private static void updateCurrentDriverAcumForCanada(DriverAcum driverAcum, Driver driver){
        try {
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0L, 0L);
            events = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(events);
            for (int i = 0; i < events.size() ; i++) {
                Event event = events.get(i);
                if (event.getOffAcum() >= 24 || event.getOffAcumUSA() >= 24) {
                    int diferenceToOne = i - 1;
                    // Events at index 0 and 1 qualify on their off totals alone; later events also
                    // need an off-time predecessor at least 24 h earlier.
                    if (diferenceToOne > 0) {
                        Event previousEvent = events.get(diferenceToOne);
                        if (EventBL.newStatusIsOffTime(previousEvent)) {
                            // For example, a previous off event at 0 and this event at 90000 give
                            // 25.0 h, which qualifies.
                            double durationTime = (event.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;
                            if (durationTime >= 24) {
                                driverAcum.setOff24HTimestamp(event.getTimestamp());
                            }
                        }
                    } else {
                        driverAcum.setOff24HTimestamp(event.getTimestamp());
                    }
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateCurrentDriverAcumForCanada: ", e.getMessage());
        }
    }

    /**
     * Computes one event's values from its predecessor, charging the elapsed time to the
     * predecessor's status because that status ran until this event. Computed fields start at 0,
     * so with a null predecessor the event only has them cleared. Adverse conditions are applied
     * after the time is booked, and limits are checked only when driving is on either side of the
     * change.
     */
    public static void updateValuesForNewDutyStatusChange(Event currentEvent, Event lastProcessedEvent, Event nextEvent, Driver driver, DriverAcum driverAcum, List<Event> newEvents, List<Violation> violations, List<Event> events, long timestamp) {
        currentEvent.setResetType(0);
        currentEvent.setOnAcum(0.0);
        currentEvent.setdAcum(0.0);
        currentEvent.setOffAcum(0.0);
        currentEvent.setOnDuty(0.0);
        currentEvent.setOnDuty24H(0.0);
        currentEvent.setOffDuty(0.0);
        currentEvent.setOffDuty24H(0.0);
        currentEvent.setDriving(0.0);
        currentEvent.setDriving24H(0.0);
        if (lastProcessedEvent != null) {
            try {
                String previousStatus = EventBL.GetNewDutyStatus(lastProcessedEvent);
                String statusToChange = EventBL.GetNewDutyStatus(currentEvent);
                // Elapsed hours; for example, 7200 seconds between the events gives 2.0.
                double timeDiffHours = (currentEvent.getTimestamp() - lastProcessedEvent.getTimestamp()) / 3600.0;
                currentEvent.setDurationTime(timeDiffHours);

                // Deferral data and the day start are refreshed for the day holding this event
                // before any time is booked.
                LoadDeferralInformation(driverAcum, driver);
                long startDay = EventBL.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentEvent.getTimestamp());
                driverAcum.setDayStartTimestamp(startDay);

                // A status not listed books no time but still goes through the adverse and
                // violation steps.
                switch (previousStatus) {
                    case "OFF": //OFF
                        offDutyTime(currentEvent, lastProcessedEvent, currentEvent.getDurationTime(), driver, driverAcum, newEvents, events, violations, false);
                        break;
                    case "SB": //SB
                        sbDutyTime(currentEvent, lastProcessedEvent, currentEvent.getDurationTime(), driver, driverAcum, violations, newEvents, events);
                        break;
                    case "D": //DRIVING
                        // Driving ends any pending personal-conveyance stretch.
                        ResetPS();
                        boolean isAutomaticDrivingEnabled = EventBL.isEventDrivingAutomatic(lastProcessedEvent);
                        if (!isAutomaticDrivingEnabled || lastProcessedEvent.getClientData1() != 1) { // automatic driving events with clientData1 == 1 are not counted in the acum
                            drivingDutyTime(currentEvent, lastProcessedEvent, driver, driverAcum, newEvents, events, violations, timeDiffHours);
                        }
                        break;
                    case "ON": //ON DUTY
                        onDutyTime(currentEvent, lastProcessedEvent, driver, driverAcum, newEvents, events, violations, timeDiffHours);
                        break;
                    case "YM": //YM
                        onDutyTime(currentEvent, lastProcessedEvent, driver, driverAcum, newEvents, events, violations, timeDiffHours);
                        break;
                    // PU time is booked like off-duty time.
                    case "PU": //PU
                        offDutyTime(currentEvent, lastProcessedEvent, currentEvent.getDurationTime(), driver, driverAcum, newEvents, events, violations, false);
                        break;
                    case "PS": //PS
                        // PS counts as off-duty time when an off period of 8 h or more comes
                        // before any driving. Otherwise it is on-duty time, and when no driving
                        // follows, the predecessor becomes the pending PS event unless one is
                        // already held.
                        int typeOfPS = isPSConsideredOffTime(currentEvent, events);
                        if (typeOfPS == 2) {
                            offDutyTime(currentEvent, lastProcessedEvent, currentEvent.getDurationTime(), driver, driverAcum, newEvents, events, violations, true);
                        } else {
                            if (typeOfPS == 1) {
                                ResetPS();
                            } else if (typeOfPS == 3 && lastPSEvent == null) {
                                lastPSEvent = lastProcessedEvent;
                            }
                            onDutyTime(currentEvent, lastProcessedEvent, driver, driverAcum, newEvents, events, violations, timeDiffHours);
                        }
                        break;
                }
                if (driverAcum.getDeferralDay() == 1) {
                    boolean isOff8H = driverAcum.getOff8HDailyAcum() >= 8.0;
                    boolean isOffAcum = driverAcum.getOffDailyAcum() >= 2.0;
                    if (!isOff8H || !isOffAcum) {
                        driverAcum.getSbDailyAcum();
                    }
                }

                // Runs after booking and before the checks, because the event's adverse flag feeds
                // the limits UpdateAllowedValues uses for this event.
                updateAdverseConditions(currentEvent, driver);

                if (statusToChange.equals("D") || previousStatus.equals("D")) {
                    checkViolations(currentEvent, lastProcessedEvent, driverAcum, driver, violations, events);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }
}
