/*
 * Recalculates the stored hours-of-service counters of one driver's events under the Oilfield
 * Canada rule set, then saves the results. UpdateValuesForDutyStatusChange works in three steps.
 * It finds the cycle start and runs a trial replay to locate the first shift reset after it. It
 * replays the events between the cycle start and that shift to seed the cycle and daily totals. It
 * then replays each event from that shift onward through updateValuesForNewDutyStatusChange, which
 * closes the previous event's interval and dispatches by its status to the driving, on-duty,
 * off-duty or sleeper helpers. Those helpers add hours to the event and to a DriverAcum, decide
 * shift resets and pass the event to DayEventDynamicManagerCanada. Shift limit checks collect
 * violations for the server, changed events are saved and queued, and the schedule and dashboard
 * are refreshed from the last event, with limits, the adverse flag and a pending personal-time
 * event shared through static fields.
 */
package bussinessLogic.rulesets.oilfieldCanada;

import androidx.annotation.NonNull;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Purpose: Encapsulate the Business Logic that recalculates the events of a hos driver for the Oilfield Canada ruleset
 *
 */
public class EventDynamicManagerOilfieldCanadaBL {
    private static final String TAG = EventDynamicManagerOilfieldCanadaBL.class.getSimpleName();
    /**
     * Limits in hours, filled by UpdateAllowedValues before each shift check and read by
     * checkViolationsShift. Being static, these four fields hold the values of the last event
     * checked, and every call in the process shares them.
     */
    private static int allowedCycleOnDuty;
    private static int allowedShiftDriving;
    private static int allowedShiftFrame;
    private static int allowedShiftOnDuty;
    /**
     * Raised once the replay meets a driving event whose rule set and flags enable adverse
     * conditions; every later event in the same replay then gets the adverse-condition flag. It is
     * cleared at the start of each recalculation, and it is saved and restored around the trial
     * replay that finds the first shift.
     */
    private static boolean isAdverseConditionsStarted = false;
    // Personal time event kept while it is not yet known whether it counts as off time.
    private static Event lastPSEvent = null;

    //******************
    //IsTeamDriver
    // ****************
    private static boolean IsTeamDriver(Event pEvent) {
        try {
            // A team driver is one whose event names a positive co-driver id that differs from its
            // own driver id. sbDutyTime uses this to choose the 4-hour rather than the 2-hour
            // minimum for a sleeper split.
            return pEvent.getHosCoDriverId() > 0 && (pEvent.getHosDriverId() != pEvent.getHosCoDriverId());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerOilfieldCanadaBL.IsTeamDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return false;
    }

    // **********************************
    // LoadDeferralInformation()
    // **********************************
    private static void LoadDeferralInformation(DriverAcum pDriverAcum, Driver pDriver) {
        try {
            // The window runs from the day start to the last second of that 24-hour day; for
            // example, a day start of 0 gives 0 to 86399.
            long day24HsLaterTimestamp = (long) (pDriverAcum.getDayStartTimestamp() + 86400.0 - 1);
            EventBL.existDeferralEventForCanada(pDriver.getHosDriverId(), pDriverAcum.getDayStartTimestamp(), day24HsLaterTimestamp);
        } catch (Exception e) {
        }
    }

    // **********************************
    // ResetCycle()
    // **********************************
    private static void ResetCycle(Driver pDriver, DriverAcum pDriverAcum, Event pCurrentEvent, Event pPreviousEvent) {
        pDriverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(pDriver, pCurrentEvent.getTimestamp()));
        pDriverAcum.setDayStartTimestamp(pDriverAcum.getCycleStartTimestamp());
        pDriverAcum.setOff24HTimestamp(pDriverAcum.getCycleStartTimestamp());
        pDriverAcum.setOnCycleAcum(0);
        pDriverAcum.setVio24HCycle2(0);
        pDriverAcum.setVio24Off(0);
        pDriverAcum.setVioOnCycle(0);
        pPreviousEvent.setResetType(0);
        pCurrentEvent.setResetType(2);
    }

    /**
     * Clears the pending personal-time event. Called on every shift reset, when a driving interval
     * is counted, and when personal time is followed by driving.
     */
    private static void ResetPS() {
        if (lastPSEvent != null) {
            lastPSEvent = null;
        }
    }

    // **********************************
    // ResetShift()
    // **********************************
    private static void ResetShift(DriverAcum pDriverAcum, Event pCurrentEvent, Event pPreviousEvent) {
        // Starts a new shift at the current event. It clears the shift driving and on-duty totals,
        // the three shift violation flags and the sleeper split, so each shift limit can be
        // reported once again in the new shift.
        pDriverAcum.setDrvShiftAcum(0);
        pDriverAcum.setOnShiftAcum(0);
        pDriverAcum.setShiftStartTimestamp(pCurrentEvent.getTimestamp());
        pDriverAcum.setVioDrvShift(0);
        pDriverAcum.setVioOnShift(0);
        pDriverAcum.setVioShift(0);
        pDriverAcum.setSbSplitDuration(0);
        pDriverAcum.setSbSplitTimestamp(0);
        // Zeroing the event's running totals makes the next event count from this reset, because
        // each helper adds its interval to the previous event's totals.
        pCurrentEvent.setOnAcum(0);
        pCurrentEvent.setdAcum(0);
        // Within a run of back-to-back resets, only the latest event keeps reset type 1: a shift
        // reset on the previous event is cleared, while other reset types on it are left as they
        // are.
        if (pPreviousEvent.getResetType() == 1) {
            pPreviousEvent.setResetType(0);
        }
        pCurrentEvent.setResetType(1);
        // A pending personal-time event does not carry across a shift reset.
        ResetPS();
    }

    // **********************************
    // UpdateAllowedValues()
    // **********************************
    private static void UpdateAllowedValues(Event pEvent, DriverAcum pDriverAcum, Driver pDriver) {
        try {
            // Adverse conditions count when the event's flags enable them for the driver's rule
            // set. That result feeds the driving and on-duty shift limits, and short haul also
            // feeds the on-duty limit. If a lookup throws, the limits keep the values of the
            // previous event checked.
            boolean isOilfieldRuleSetEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(pDriver.getRuleSet(), pEvent.getAdverseConditions());
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(pDriver.getRuleSet(), pDriver.getJurisdictionCode(), isOilfieldRuleSetEnabled);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(pDriver.getRuleSet(), pDriver.getJurisdictionCode(), isOilfieldRuleSetEnabled, pEvent.getIsShortHaulEnabled());
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(pDriver.getRuleSet(), pDriver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(pDriver.getRuleSet(), pDriver.getJurisdictionCode());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerOilfieldCanadaBL.UpdateAllowedValues: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    // ****************************************************************************************************************************************
    //	UpdateValuesForDutyStatusChange
    //  This method goes through the logs from the cycle start and updates the daily, shift and cycle variables of the events.
    //****************************************************************************************************************************************
    public static void UpdateValuesForDutyStatusChange(Driver pDriver, long eventTimestamp) {
        try {
            // Each recalculation starts without adverse conditions; the replay raises the flag
            // again if it meets a qualifying driving event.
            isAdverseConditionsStarted = false;
            // From here on the stored accumulator is only read: it supplies the deferral values,
            // the 24-hour off timestamps and the PU values, while the accumulator built below is
            // the one saved. Nothing happens when no accumulator is stored for the driver.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(pDriver.getHosDriverId());
            if (driverAcum != null) {
                // Must run before the new accumulator is built, because it refreshes the 24-hour
                // off timestamps of the stored accumulator, and those are copied into the new one
                // further down.
                updateCurrentDriverAcumForCanada(driverAcum, pDriver);
                // The cycle start for the changed event's time is the lower bound of the whole
                // recalculation.
                long cycleOrCycle2Timestamp = EventManagerUtil.GetStartingCycleTimestamp(pDriver, eventTimestamp);
                // Scratch accumulator for the pass between the cycle start and the first shift:
                // every counter is zero and the timestamp fields start at the cycle start.
                DriverAcum newDriverAcum = new DriverAcum(pDriver.getHosDriverId(), 0, 0, 0, cycleOrCycle2Timestamp,
                        cycleOrCycle2Timestamp, 0, 0, 0, 0,
                        0, cycleOrCycle2Timestamp, 0, cycleOrCycle2Timestamp, 0, cycleOrCycle2Timestamp, 0, cycleOrCycle2Timestamp,
                        0, 0, 0, 0, 0, 0, 0, cycleOrCycle2Timestamp, cycleOrCycle2Timestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                List<Event> cycleStartEventList = new ArrayList<Event>();
                // Fills cycleStartEventList with the recalculated events that lie before the first
                // shift and leaves the cycle and daily totals in newDriverAcum. The returned
                // timestamp is where the main replay starts.
                long firstShiftInCycle = calculateVariablesBetweenCycleAndShift(pDriver, cycleOrCycle2Timestamp, newDriverAcum, cycleStartEventList);
                // Reads the events from the first shift onward. Events removed by
                // RemoveDrivingAutomaticsDisableEvents take no part in the replay or in the save
                // below.
                List<Event> eventList = EventBL.GetEventsByTimestamps(pDriver.getHosDriverId(), firstShiftInCycle, 0);
                EventBL.RemoveDrivingAutomaticsDisableEvents(eventList);

                // Kept from the stored accumulator and placed unchanged in the rebuilt one below.
                int oldDeferralDay = driverAcum.getDeferralDay();
                long oldDeferralTimestamp = driverAcum.getDeferralTimestamp();
                int oldOffTimeDeferred = driverAcum.getOffDutyTimeDeferred();

                // With no events from the first shift onward, nothing is saved, queued or sent,
                // and the stored accumulator stays as it was.
                if ((eventList != null) && (eventList.size() > 0)) {
                    // The rebuilt accumulator starts the shift at the first shift timestamp. It
                    // carries the cycle on-duty total and the daily totals from the pre-shift
                    // pass, plus the stored deferral and PU values; its remaining counters start
                    // at zero.
                    newDriverAcum = new DriverAcum(pDriver.getHosDriverId(), 0, 0, newDriverAcum.getOnCycleAcum(), firstShiftInCycle, cycleOrCycle2Timestamp,
                            0, 0, 0, 0,
                            0, firstShiftInCycle, oldDeferralDay, oldDeferralTimestamp, 0, firstShiftInCycle, 0, firstShiftInCycle,
                            newDriverAcum.getDrvDailyAcum(), newDriverAcum.getOnDailyAcum(), newDriverAcum.getOffDailyAcum(), newDriverAcum.getSbDailyAcum(), newDriverAcum.getSb10HDaily(), newDriverAcum.getOff8HDailyAcum(),
                            newDriverAcum.getOff10HDaily(), driverAcum.getOff24HTimestamp(), cycleOrCycle2Timestamp, newDriverAcum.getVioDrvDaily(), newDriverAcum.getVioOnDaily(), 0,
                            0, 0, newDriverAcum.getSb8HDaily(), newDriverAcum.getOff2HDailyAcum(), oldOffTimeDeferred,
                            driverAcum.getPuDailyAcum(), driverAcum.getPu24HTimestamp());
                    // The second and third 24-hour off timestamps are not part of the constructor,
                    // so they are copied separately.
                    newDriverAcum.setOff24HTimestamp2(driverAcum.getOff24HTimestamp2());
                    newDriverAcum.setOff24HTimestamp3(driverAcum.getOff24HTimestamp3());

                    ArrayList<Violation> vioList = new ArrayList<Violation>();
                    // Because the list begins with the pre-shift events, each index past them
                    // lines up with the same event's index in eventList plus their count.
                    ArrayList<Event> updatedEvents = new ArrayList<Event>(cycleStartEventList); // New Events Array to check Engine Transfer Events after the update

                    Dashboard dashboard = null;
                    // No pending personal-time event from an earlier run may leak into this
                    // replay.
                    lastPSEvent = null;
                    for (int i = 0; i < eventList.size(); i++) {
                        // Each event is replayed on a clone, so the original stays unchanged for
                        // the comparison made when saving.
                        Event event = (Event) eventList.get(i).clone();
                        Event previousEvent = null;
                        // After the first event, the previous event is the last recalculated one.
                        // The pre-shift events are never used as the previous event of the first
                        // event.
                        if ((i != 0) && (updatedEvents.size() > 0)) {
                            previousEvent = updatedEvents.get(updatedEvents.size() - 1);
                        }
                        if (previousEvent == null) {
                            // For the first event, the stored event just before it is the previous
                            // one. If there is none, a synthetic OFF event at timestamp 0 is used,
                            // which makes the first interval long enough to reset the shift.
                            previousEvent = EventBL.GetBefore(pDriver.getHosDriverId(), event.getTimestamp());
                            if (previousEvent == null) {
                                previousEvent = new Event();
                                previousEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                                previousEvent.setHosHeaderId(0);
                                previousEvent.setTimestamp(0);
                            }
                        }
                        Event nextEvent = null;
                        // The next event is taken from the original list, not from the
                        // recalculated ones.
                        if (i < (eventList.size() - 1)) {
                            nextEvent = eventList.get(i + 1);
                        }
                        updateValuesForNewDutyStatusChange(event, previousEvent, nextEvent, pDriver, newDriverAcum, updatedEvents, vioList, eventList);
                        if ((i != 0) && (updatedEvents.size() > 0)) {
                            // The helpers may change the previous event in place, for example by
                            // clearing its reset type; this writes it back into the last slot so
                            // the change is saved.
                            updatedEvents.set(updatedEvents.size() - 1, previousEvent);
                        }
                        // Additional data is computed from the accumulator as it stands right
                        // after this event, before later events change it.
                        event.setAdditionalData(EventBL.GetAdditionalData(pDriver, newDriverAcum, event, previousEvent));
                        updatedEvents.add(event);
                    }
                    int j = 0;
                    // Positions below this index hold the pre-shift events, and each of them is
                    // saved and queued. A later event is saved only when it differs from the
                    // original event at position j minus this count in eventList.
                    int firstNewEventPos = cycleStartEventList.size();
                    for (Event event : updatedEvents) {
                        if (j < firstNewEventPos) {
                            // Event recalculated between the cycle start and the first shift
                            EventBL.UpdateEvent(event);
                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                        } else {
                            Event oldEvent = eventList.get(j - firstNewEventPos);
                            if (!event.isEqual(oldEvent)) {
                                EventBL.UpdateEvent(event);
                                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                            }
                        }
                        j++;
                    }
                    LoadDeferralInformation(newDriverAcum, pDriver);
                    DriverBL.UpdateDriver(pDriver);
                    // The rebuilt accumulator replaces the stored one.
                    DriverAcumBL.UpdateDriverAcum(newDriverAcum, "EventDynamicManagerOilfieldCanadaBL 1");

                    // The last recalculated event is the driver's current status. eventList is not
                    // empty here, so updatedEvents has at least one element.
                    Event currentEvent = updatedEvents.get(updatedEvents.size() - 1);
                    if (currentEvent != null) {
                        // The schedule takes the adverse-conditions result from the event's own
                        // rule set and flags, not from the driver's rule set.
                        boolean isOilfieldRuleSetEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentEvent.getHosRuleSetId(), currentEvent.getAdverseConditions());
                        ScheduleBL.UpdateChangeStatusSchedule(currentEvent, pDriver, isOilfieldRuleSetEnabled);
                        String newStatus = EventBL.GetNewDutyStatus(currentEvent);
                        // The dashboard shows the shift on-duty, shift driving and cycle on-duty
                        // totals after the full replay.
                        dashboard = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(), newDriverAcum.getOnCycleAcum(),
                                newDriverAcum.getLastBreakTimestamp(), newStatus, currentEvent.getTimestamp(), currentEvent.getLocation(), pDriver);
                    }

                    // The accumulator is queued for transfer together with the dashboard when one
                    // was built, and alone otherwise.
                    if (dashboard != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
                    }

                    // Only the violations found in the main replay go to the server. The pre-shift
                    // pass and the trial replay collect theirs in separate lists that are then
                    // dropped.
                    EventBL.adjustViolationsInServerFromViolationList(vioList, cycleOrCycle2Timestamp, pDriver.getHosDriverId(), pDriver.getRuleSet());
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerOilfieldCanadaBL.UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Prepares the totals between the cycle start and the first shift in the cycle, and returns
     * that shift's timestamp. When there are events before the first shift, they are replayed on
     * clones into currentDayEventList; otherwise only the off and sleeper totals leading into the
     * cycle are rebuilt. If the first shift is not later than the cycle start, nothing is computed
     * and the list stays empty.
     */
    private static long calculateVariablesBetweenCycleAndShift(Driver pDriver, long cycleOrCycle2Timestamp, DriverAcum pDriverAcum, List<Event> currentDayEventList) {
        long firstShiftInCycle = getTimestampOfFirstShiftLaterThanCycleReset(cycleOrCycle2Timestamp, pDriver);
        if (firstShiftInCycle > cycleOrCycle2Timestamp) {
            // The shift, split and break timestamps all begin at the first shift, so the limits
            // counted in this pass are measured from there.
            pDriverAcum.setShiftStartTimestamp(firstShiftInCycle);
            pDriverAcum.setSbSplitTimestamp(firstShiftInCycle);
            pDriverAcum.setOffSplitTimestamp(firstShiftInCycle);
            pDriverAcum.setLastBreakTimestamp(firstShiftInCycle);
            // Events between the cycle start and the first shift. The replay branch runs only when
            // the earliest of them is before the first shift.
            List<Event> beforeCycleStartEventsList = EventBL.GetEventsByTimestamps(pDriver.getHosDriverId(), cycleOrCycle2Timestamp, firstShiftInCycle);
            if ((beforeCycleStartEventsList != null) && (beforeCycleStartEventsList.size() > 0) && (beforeCycleStartEventsList.get(0).getTimestamp() < firstShiftInCycle)) {
                // The stored event before the cycle start is put first, so the first event in
                // range has a previous event to close.
                Event before = EventBL.GetBefore(pDriver.getHosDriverId(), cycleOrCycle2Timestamp);
                if (before != null) {
                    beforeCycleStartEventsList.add(0, before);
                }
                Event currentEvent;
                ArrayList<Violation> vioList = new ArrayList<Violation>();
                // currentDayEventList is empty on entry from the caller. The event before the cycle
                // start is kept with its stored values and is not replayed.
                for (int i = 0; i < beforeCycleStartEventsList.size(); i++) {
                    Event previousEvent = null;
                    // Each event's previous event is the last entry of currentDayEventList.
                    if (currentDayEventList.size() > 0) {
                        previousEvent = currentDayEventList.get(currentDayEventList.size() - 1);
                    }
                    currentEvent = (Event) beforeCycleStartEventsList.get(i).clone();
                    // The event before the cycle start only seeds the list as the previous event.
                    // Without such an event, the first event in range has no previous event, so
                    // updateValuesForNewDutyStatusChange zeroes its counters and returns at once.
                    if (i == 0 && before != null) {
                        currentDayEventList.add(currentEvent);
                        continue;
                    }
                    Event nextEvent = null;
                    if (i < (beforeCycleStartEventsList.size() - 1)) {
                        nextEvent = beforeCycleStartEventsList.get(i + 1);
                    }
                    updateValuesForNewDutyStatusChange(currentEvent, previousEvent, nextEvent, pDriver, pDriverAcum, currentDayEventList, vioList, beforeCycleStartEventsList);
                    if (currentDayEventList.size() > 0) {
                        // Writes the possibly changed previous event back into its slot before the
                        // current one is appended.
                        currentDayEventList.set(currentDayEventList.size() - 1, previousEvent);
                    }
                    currentDayEventList.add(currentEvent);
                }
                // The last replayed event is dropped, so the caller saves and counts only the
                // events before it.
                currentDayEventList.remove(currentDayEventList.size() - 1);
            } else {
                if ((beforeCycleStartEventsList != null) && (beforeCycleStartEventsList.size() > 0)) {
                    // Here the first event in range is at or after the first shift, so nothing is
                    // replayed. Only the hours from the cycle start to the first shift are passed
                    // on: a first shift 36000 seconds after the cycle start gives 10 hours, and a
                    // cycle start of 0 leaves 0 hours.
                    double hoursElapsed = 0;
                    double offTimeNotLinkedToTheShift = 0;
                    if (cycleOrCycle2Timestamp > 0) {
                        hoursElapsed = (firstShiftInCycle - cycleOrCycle2Timestamp) / 3600d;
                    }
                    try {
                        Event beforeCycleStart = EventBL.GetBefore(pDriver.getHosDriverId(), cycleOrCycle2Timestamp);
                        if (beforeCycleStart == null) {
                            // Without a stored event before the cycle start, a synthetic OFF event
                            // at timestamp 0 is used as the previous status.
                            beforeCycleStart = new Event();
                            beforeCycleStart.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                            beforeCycleStart.setHosHeaderId(0);
                            beforeCycleStart.setTimestamp(0);
                        }
                        Event firstEventAfterCycleStart = beforeCycleStartEventsList.get(0);

                        // Only the trailing run of events that have off time, plus the first event
                        // when it has off time, feed the off and sleeper totals. Violations found
                        // here go to a list that is dropped, and the unlinked off time passed in
                        // is always 0.
                        ArrayList<Event> offTimeEvents = getOffEventsFromEvents(beforeCycleStartEventsList, firstEventAfterCycleStart);
                        DayEventDynamicManagerCanada.updateOffAndSBVariablesInsideDay(offTimeEvents, firstEventAfterCycleStart, beforeCycleStart, pDriver, new ArrayList<Violation>(), pDriverAcum,
                                hoursElapsed, offTimeNotLinkedToTheShift, false, false);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return firstShiftInCycle;
    }

    // ****************************************************************************************************************************************
    //																												CheckViolations
    // ****************************************************************************************************************************************
    private static void checkViolations(Event currentEvent, Event previousEvent, DriverAcum pDriverAcum, Driver pDriver, List<Violation> voiList, List<Event> eventListClone) {
        // Returns without checking when any required input is null; a null event list is still
        // passed on.
        if ((currentEvent == null) || (previousEvent == null) || (pDriverAcum == null) || (pDriver == null) || (voiList == null))
            return;
        try {
            // Only shift limits are checked for this rule set. A failure here is reported but not
            // logged.
            checkViolationsShift(currentEvent, previousEvent, pDriverAcum, pDriver, voiList, eventListClone);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerOilfieldCanadaBL.CheckViolations: ", e.getMessage());
        }
    }

    // *************************************************************************************************************************
    //																														checkViolationsShift
    // *************************************************************************************************************************
    private static void checkViolationsShift(Event currentEvent, Event previousEvent, DriverAcum pDriverAcum, Driver pDriver, List<Violation> voiList, List<Event> eventListClone) {
        if ((currentEvent == null) || (previousEvent == null) || (pDriverAcum == null) || (pDriver == null) || (voiList == null))
            return;
        try {
            String previousStatus = EventBL.GetNewDutyStatus(previousEvent);
            String newStatus = EventBL.GetNewDutyStatus(currentEvent);
            // Limits are reloaded for every checked event, because the adverse-conditions and
            // short-haul flags can differ from one event to the next.
            UpdateAllowedValues(currentEvent, pDriverAcum, pDriver);

            // A code of 0 or less skips this limit. The flag on the accumulator keeps each limit
            // to one violation per shift until ResetShift clears it.
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(pDriver.getRuleSet());
            if ((pDriverAcum.getVioDrvShift() == 0) && (violationCode > 0)){
                if (allowedShiftDriving > 0) {
                    // Shift driving limit violation
                    if ((newStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) && (pDriverAcum.getDrvShiftAcum() >= allowedShiftDriving)) {
                        // Starting to drive with the shift total already at or over the limit is
                        // reported at the start of the new driving event.
                        Violation vioDrvShift = new Violation(currentEvent.getHosDriverId(),
                                previousEvent.getTimestamp(),
                                currentEvent.getTimestamp(),
                                violationCode,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        ApolloLogger.getInstance().d(TAG, new StringBuilder()
                                .append("In checkViolationsShift 1 Triggered violation: ").append(MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving))
                                .append(" :: ").append(new Gson().toJson(vioDrvShift))
                                .toString()
                        );
                        pDriverAcum.setVioDrvShift(1);
                        voiList.add(vioDrvShift);
                    }
                    // When a driving period just ended past the limit, the violation time is moved
                    // back to when the limit was crossed. For example, a limit of 13, a total of
                    // 14.5 and the event at T give T minus 5400 seconds.
                    if ((previousStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) && (pDriverAcum.getDrvShiftAcum() > allowedShiftDriving)) {
                        long vioTimestampDrvShiftCanada= (long) (currentEvent.getTimestamp() - ((pDriverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600.0));
                        Violation vioDrvShift = new Violation(currentEvent.getHosDriverId(),
                                previousEvent.getTimestamp(),
                                vioTimestampDrvShiftCanada ,
                                violationCode,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        ApolloLogger.getInstance().d(TAG, new StringBuilder()
                                .append("In checkViolationsShift 2 Triggered violation: ").append(MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving))
                                .append(" :: ").append(new Gson().toJson(vioDrvShift))
                                .toString()
                        );
                        pDriverAcum.setVioDrvShift(1);
                        voiList.add(vioDrvShift);
                    }
                }
            }
            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(pDriver.getRuleSet());
            if ((pDriverAcum.getVioOnShift() == 0) && (violationCode > 0)) {
                if (allowedShiftOnDuty > 0) {
                    // The same two checks apply to the shift on-duty total, which includes driving
                    // time.
                    if ((newStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) && (pDriverAcum.getOnShiftAcum() >= allowedShiftOnDuty)) {
                        Violation vioOnShift = new Violation(currentEvent.getHosDriverId(),
                                previousEvent.getTimestamp(),
                                currentEvent.getTimestamp(),
                                violationCode,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        ApolloLogger.getInstance().d(TAG, new StringBuilder()
                                .append("In checkViolationsShift 3 Triggered violation: ").append(MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty))
                                .append(" :: ").append(new Gson().toJson(vioOnShift))
                                .toString()
                        );
                        pDriverAcum.setVioOnShift(1);
                        voiList.add(vioOnShift);
                    }
                    if ((previousStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) && (pDriverAcum.getOnShiftAcum() > allowedShiftOnDuty)) {
                        // Example: a limit of 14, a total of 15 and the event at T give T minus
                        // 3600 seconds.
                        long timestamp = (long) (currentEvent.getTimestamp() - ((pDriverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600.0));
                        Violation vioOnShift = new Violation(currentEvent.getHosDriverId(),
                                previousEvent.getTimestamp(),
                                timestamp,
                                violationCode,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        ApolloLogger.getInstance().d(TAG, new StringBuilder()
                                .append("In checkViolationsShift 4 Triggered violation: ").append(MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty))
                                .append(" :: ").append(new Gson().toJson(vioOnShift))
                                .toString()
                        );
                        pDriverAcum.setVioOnShift(1);
                        voiList.add(vioOnShift);
                    }
                }
            }
            violationCode = EventManagerUtil.getShiftViolationCode(pDriver.getRuleSet());
            // Off time that does not belong to the shift extends the allowed shift window by the
            // same number of hours.
            double offTimeNotLinkedToTheShift = EventBL.GetOffTimeFromStartShift(pDriver, pDriverAcum, currentEvent, eventListClone);
            if ((pDriverAcum.getVioShift() == 0) && (violationCode > 0)) {
                if (allowedShiftFrame > 0) {
                    // Shift elapsed time violation
                    if ((newStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) && ((pDriverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offTimeNotLinkedToTheShift) * 3600.0)) <= currentEvent.getTimestamp())) {
                        // Driving at or after the end of the window is reported at the start of
                        // the new driving event. For example, a shift start S, a frame of 16 and 2
                        // hours of unlinked off time put the window end at S plus 64800 seconds.
                        Violation vioShift = new Violation(currentEvent.getHosDriverId(),
                                previousEvent.getTimestamp(),
                                currentEvent.getTimestamp(),
                                violationCode,
                                MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        ApolloLogger.getInstance().d(TAG, new StringBuilder()
                                .append("In checkViolationsShift 5 Triggered violation: ").append(MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame))
                                .append(" :: ").append(new Gson().toJson(vioShift))
                                .toString()
                        );
                        pDriverAcum.setVioShift(1);
                        voiList.add(vioShift);
                    }
                    if ((previousStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) && ((pDriverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offTimeNotLinkedToTheShift) * 3600.0)) < currentEvent.getTimestamp())) {
                        // When driving ran past the window, the violation is placed at the window
                        // end itself rather than at the event.
                        long timestamp = (long) ((pDriverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offTimeNotLinkedToTheShift) * 3600.0)));
                        Violation vioShift = new Violation(currentEvent.getHosDriverId(),
                                previousEvent.getTimestamp(),
                                timestamp,
                                violationCode,
                                MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        ApolloLogger.getInstance().d(TAG, new StringBuilder()
                                .append("In checkViolationsShift 6 Triggered violation: ").append(MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame))
                                .append(" :: ").append(new Gson().toJson(vioShift))
                                .toString()
                        );
                        pDriverAcum.setVioShift(1);
                        voiList.add(vioShift);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerOilfieldCanadaBL.checkViolationsShift: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Returns eventDuration plus the off time of the earlier events that lead up to previousEvent
     * with no waiting time or reset in between. The window read starts previousEvent's off total
     * before it and ends one second before it, and is walked newest first. Each off event adds the
     * hours up to the event after it; for example, eventDuration 5 and a single OFF event in the
     * window 4 hours before previousEvent give 9.
     */
    private static double countOffAcumWithoutWaitingTime(Event previousEvent, double eventDuration,
                                                         Driver pDriver) {
        double offAcumWithoutWaitingTime = eventDuration;
        try {
            String previousStatus = EventBL.GetNewDutyStatus(previousEvent);

            long previousTimestamp;
            long currentEventTimeStamp;
            List<Event> previousEvents;
            Header currentEvent;

            // When the period being measured is itself waiting time, nothing before it is added.
            if (previousStatus.equals("ON-WT"))
                return offAcumWithoutWaitingTime;

            previousTimestamp = previousEvent.getTimestamp() - (long) (previousEvent.getOffAcum() * 3600D);
            currentEventTimeStamp = previousEvent.getTimestamp() - 1;
            previousEvents = EventBL.GetEventsByTimestamps(pDriver.getHosDriverId(), previousTimestamp, currentEventTimeStamp);

            for (int i = previousEvents.size() - 1; i >= 0; i--) {
                Event event = previousEvents.get(i);

                // For the newest event in the window, the following event is previousEvent itself;
                // for the others, it is the next event in the window.
                if (i == previousEvents.size() - 1) {
                    currentEvent = previousEvent;
                } else {
                    if ((i + 1) <= (previousEvents.size() - 1)) {
                        currentEvent = previousEvents.get(i + 1);
                    } else {
                        currentEvent = null;
                    }
                }

                // Waiting time or a reset ends the accumulation
                if ("ON-WT".equals(EventBL.GetNewDutyStatus(event)) || event.getResetType() >= 1) {
                    break;
                }

                if (EventBL.newStatusIsOffTime(event) && currentEvent != null) {
                    offAcumWithoutWaitingTime = offAcumWithoutWaitingTime + ((currentEvent.getTimestamp() - event.getTimestamp()) / 3600D);
                }
            }
        } catch (Exception e) {
        }
        // On any failure, the total gathered so far is returned.
        return offAcumWithoutWaitingTime;
    }

    // *******************************
    // DrivingDutyTime
    //  This method will update all values when a duty status D has finished.
    // ********************************
    private static void drivingDutyTime(Event currentEvent, Event previousEvent, Driver pDriver, DriverAcum pDriverAcum, List<Event> currentDayEventList,
                                        List<Event> beforeCycleStartEventsList, List<Violation> voiList, double driveTimeCounted) {
        try {
            // Exempted time between the two events is taken off the interval; for example, 3 hours
            // with 0.5 exempt counts as 2.5. Driving time is also on-duty time, so the event's
            // totals and the shift totals grow by the same amount for both.
            double drivingTime = Math.abs(driveTimeCounted - EventBL.GetAmountExemption(previousEvent, currentEvent, pDriver));
            currentEvent.setOnDuty(drivingTime);   //"Driving lines have an On-Duty amount of time"
            currentEvent.setDriving(drivingTime);
            currentEvent.setOnAcum(previousEvent.getOnAcum() + drivingTime);
            currentEvent.setdAcum(previousEvent.getdAcum() + drivingTime);
            pDriverAcum.setOnShiftAcum(pDriverAcum.getOnShiftAcum() + drivingTime);
            pDriverAcum.setDrvShiftAcum(pDriverAcum.getDrvShiftAcum() + drivingTime);

            // Daily counters and the rest of the day logic are left to the Canada day manager,
            // which also receives the pending personal-time event and the adverse flag.
            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, previousEvent, pDriver, pDriverAcum,
                    currentDayEventList, beforeCycleStartEventsList, voiList, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception e) {
        }
    }

    // *********************************************************************************************************************
    // FindFirstShiftLaterThanCycleReset
    // This method will return the timestamp of the first shift after the cycle reset
    // *********************************************************************************************************************
    private static long findFirstShiftLaterThanCycleReset(Driver pDriver, List<Event> eventList, long cycleOrCycle2Timestamp) {
        // Trial replay on a scratch accumulator to learn where shifts reset. Events are updated in
        // place rather than cloned, and each event's previous event is the list entry before it,
        // or a synthetic OFF at timestamp 0 for the first. The result is the timestamp of the last
        // reset in the first unbroken run of resets at or after the cycle start; for example,
        // resets at 100 and 200 followed by a non-reset event give 200.
        if (eventList != null) {
            ArrayList<Violation> vioList = new ArrayList<Violation>();
            Event previousEvent;
            ArrayList<Event> currentDayEventList = new ArrayList<Event>();
            DriverAcum pDriverAcum = new DriverAcum();
            long firstShiftInCycle = 0;
            for (int i = 0; i < eventList.size(); i++) {
                previousEvent = null;
                if (i > 0) {
                    previousEvent = eventList.get(i - 1);
                }
                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                    previousEvent.setHosHeaderId(0);
                    previousEvent.setTimestamp(0);
                }
                updateValuesForNewDutyStatusChange(eventList.get(i), previousEvent, null, pDriver, pDriverAcum, currentDayEventList, vioList, eventList);
                // A reset before the cycle start does not count.
                if ((eventList.get(i).getResetType() > 0) && (eventList.get(i).getTimestamp() >= cycleOrCycle2Timestamp)) {
                    firstShiftInCycle = eventList.get(i).getTimestamp();
                } else {
                    // The first non-reset event after a run of resets ends the search.
                    if (firstShiftInCycle != 0) {
                        return firstShiftInCycle;
                    }
                }
            }
        }
        // When no reset is found, or the events end while still inside a run of resets, the cycle
        // start is returned.
        return cycleOrCycle2Timestamp;
    }

    // **********************************************************************************************************************
    //																												GetEvent
    // **********************************************************************************************************************
    private static Event getEvent(long timestamp, List<Event> currentDayEventList) {
        try {
            for (int i = (currentDayEventList.size() - 1); i >= 0; i--) {
                Event event = currentDayEventList.get(i);
                if (event.getTimestamp() == timestamp) {
                    return event;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerOilfieldCanadaBL.GetEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return null;
    }

    // *******************************************************************************************************************************
    //																												GetOffTimeEventsFromEvents
    //  This method will return the off time events that need to be taken into count to get the OFF acum.
    // *******************************************************************************************************************************
    @NonNull
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> beforeCycleStartEventsList, Event firstEventAfterCycleStart) {
        // Walks back from the newest event and collects events while their off total is positive,
        // stopping at the first event without one. The collected run is then put back in time
        // order. Any failure returns an empty list.
        try {
            ArrayList<Event> offTimeEvents = new ArrayList<Event>();
            for (int i = (beforeCycleStartEventsList.size() - 1); i >= 0; i--) {
                Event evt = beforeCycleStartEventsList.get(i);
                if ((evt.getOffAcum() <= 0))
                    break;
                else
                    offTimeEvents.add(evt);
            }
            Collections.reverse(offTimeEvents);
            // The first event after the cycle start is appended last when it has off time.
            if (firstEventAfterCycleStart.getOffAcum() > 0)
            {
                offTimeEvents.add(firstEventAfterCycleStart);
            }
            return offTimeEvents;
        } catch (Exception e) {
            return new ArrayList<Event>();
        }
    }

    // *********************************************************************************************************************
    //																														GetTimestampOfFirstShiftLaterThanCycleReset
    // *********************************************************************************************************************
    // Findout the first shift ever in the cycle.
    public static long getTimestampOfFirstShiftLaterThanCycleReset(long cycleOrCycle2Timestamp, Driver pDriver) {
        // The events before the cycle start are walked newest first, and the first non-error event
        // is kept, so the event kept is the latest such event before the cycle start. It goes at the
        // front of the list, so the replay starts before the cycle start.
        List<Event> eventsStartedAfterCycleStart = EventBL.GetEventsByTimestamps(pDriver.getHosDriverId(), cycleOrCycle2Timestamp, 0);
        // The upper bound is one second before the cycle start.
        List<Event> eventsStartedBeforeCycleStart = EventBL.GetEventsByTimestamps(pDriver.getHosDriverId(), 0, cycleOrCycle2Timestamp - 1);
        Collections.reverse(eventsStartedBeforeCycleStart);
        Event eventBeforeCycleStartWeNotHave = null;

        for (Event currentEvent : eventsStartedBeforeCycleStart) {
            if (!EventBL.isAutomaticDrivingEventMarkedAsError(currentEvent)) {
                eventBeforeCycleStartWeNotHave = currentEvent;
                break;
            }
        }

        if (eventBeforeCycleStartWeNotHave != null) {
            eventsStartedAfterCycleStart.add(0, eventBeforeCycleStartWeNotHave);
        }
        // The trial replay also runs the adverse-conditions logic, so the flag is saved here and
        // put back afterwards, leaving it as it was for the main replay.
        boolean adverseConditionsStarted = isAdverseConditionsStarted;
        long firstShiftInCycle = findFirstShiftLaterThanCycleReset(pDriver, eventsStartedAfterCycleStart, cycleOrCycle2Timestamp);
        isAdverseConditionsStarted = adverseConditionsStarted;
        return firstShiftInCycle;
    }

    // Returns 1 when a driving event follows, 2 when an off time of at least 8 hours follows, 3 otherwise.
    private static int isPSConsideredOffTime(Event pEvent, List<Event> pSequenceList) {
        if (pEvent != null) {
            try {
                // The scan starts at pEvent's own position in the list, found by sequence id. If
                // it is not found, if pEvent is null, or if anything throws, the result is 3.
                int index = EventBL.ExistEventBySequenceId(pEvent, pSequenceList);
                if (index != -1) {
                    for (int i = index; (i < pSequenceList.size()); i++) {
                        Event evt = pSequenceList.get(i);
                        // The first match in time order decides. Any driving event returns 1,
                        // unless an earlier off event lasting at least 8 hours up to the next
                        // event comes first; for example, an OFF at T followed by an event at T
                        // plus 9 hours returns 2.
                        if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(EventBL.GetNewDutyStatus(evt))) {
                            return 1; // means: kick this personalUse event
                        } else if (i < (pSequenceList.size() - 1)) { // Here we validate things like a coming 8-hour OFF event.
                            double dur = (pSequenceList.get(i + 1).getTimestamp() - evt.getTimestamp()) / 3600D;
                            if (EventBL.newStatusIsOffTime(evt) && (dur >= 8)) {
                                return 2;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return 3;
    }

    // *****************************************************************************************************************************
    //																													OffDutyTime
    //  This method will update all values when a duty status OFF, PU or ON-WT ended.
    // *****************************************************************************************************************************
    private static void offDutyTime(Event currentEvent, Event previousEvent, double offDutyTime, Driver pDriver, DriverAcum pDriverAcum, List<Event> currentDayEventList,
                                    List<Event> beforeCycleStartEventsList, List<Violation> voiList, boolean isPsEvent) {
        try {
            // The interval is added to the off total, while the on-duty and driving totals are
            // carried unchanged from the previous event.
            String previousStatus = EventBL.GetNewDutyStatus(previousEvent);
            currentEvent.setOffDuty(offDutyTime);
            currentEvent.setOffAcum(previousEvent.getOffAcum() + offDutyTime);
            currentEvent.setOnAcum(previousEvent.getOnAcum());
            currentEvent.setdAcum(previousEvent.getdAcum());
            // A waiting-time interval is counted as off time but never resets the shift here.
            if (!"ON-WT".equals(previousStatus)) {
                double offAcumWithoutWaitingTime = countOffAcumWithoutWaitingTime(previousEvent, offDutyTime, pDriver);
                // A period under 8 hours is joined with earlier off periods that have no waiting
                // time or reset in between; for example, 5 hours after 4 earlier off hours gives
                // 9, which resets the shift. At 24 hours or more, the 24-hour off values are also
                // set.
                if (!(offDutyTime >= 8)) {
                    offDutyTime = offAcumWithoutWaitingTime;
                }
                if (offDutyTime >= 8) {
                    ResetShift(pDriverAcum, currentEvent, previousEvent);
                    if (offDutyTime >= 24) {
                        pDriverAcum.setValuesForOff24H(currentEvent.getTimestamp(), offDutyTime);
                    }
                }
            }

            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, previousEvent, pDriver, pDriverAcum,
                    currentDayEventList, beforeCycleStartEventsList, voiList, lastPSEvent, isAdverseConditionsStarted, isPsEvent);
        } catch (Exception e) {
        }
    }

    // **************************************************************************************************************************
    //																													OnDutyTime
    //  This method will update all values when a duty status ON ended.
    // **************************************************************************************************************************	
    private static void onDutyTime(Event currentEvent, Event previousEvent, Driver pDriver,DriverAcum pDriverAcum, List<Event> currentDayEventList, List<Event> beforeCycleStartEventsList, List<Violation> voiList, double onDutyDuration) {
        try {
            // Exempted time is removed as it is for driving. Only the on-duty totals grow, while
            // the driving total is carried from the previous event; this path also counts YM and
            // personal time that is not off time.
            double onDutyTime = Math.abs(onDutyDuration - EventBL.GetAmountExemption(previousEvent, currentEvent, pDriver));
            currentEvent.setOnDuty(onDutyTime);
            currentEvent.setOnAcum(previousEvent.getOnAcum() + onDutyTime);
            currentEvent.setdAcum(previousEvent.getdAcum());
            pDriverAcum.setOnShiftAcum(pDriverAcum.getOnShiftAcum() + onDutyTime);
            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, previousEvent, pDriver, pDriverAcum, currentDayEventList, beforeCycleStartEventsList, voiList, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception e) { }
    }

    // **************************************************************************************************************************
    //																													SBDutyTime
    //  This method will update all values when a duty status SB ended.
    // **************************************************************************************************************************	
    private static void sbDutyTime(Event currentEvent, Event previousEvent, double offDutyTime, Driver pDriver, DriverAcum pDriverAcum, List<Violation> voiList, List<Event>
            currentDayEventList, List<Event> beforeCycleStartEventsList) {
        try {
            boolean isTeamDriver = IsTeamDriver(currentEvent);
            currentEvent.setOffDuty(offDutyTime);  // SB time is treated as Off Duty time for counters in tachograph and Off Lines variables
            currentEvent.setOffAcum(previousEvent.getOffAcum() + offDutyTime);
            currentEvent.setOnAcum(previousEvent.getOnAcum());
            currentEvent.setdAcum(previousEvent.getdAcum());
            double offTimeNotLinkedToTheShift = countOffAcumWithoutWaitingTime(previousEvent, offDutyTime, pDriver);
            if (offDutyTime >= 8) {
                offTimeNotLinkedToTheShift = offDutyTime;
            }
            // Unlike an OFF period, only the sleeper period itself counts toward the 8-hour shift
            // reset. For example, 5 hours of sleeper after 4 hours off does not reset the shift
            // here.
            if (offDutyTime >= 8) {
                ResetShift(pDriverAcum, currentEvent, previousEvent);
                if (offDutyTime >= 24) {
                    pDriverAcum.setValuesForOff24H(currentEvent.getTimestamp(), offTimeNotLinkedToTheShift);
                }
            }
            // The split-sleeper check runs only when no 8-hour reset happened above, because
            // ResetShift sets the reset type to 1.
            if (currentEvent.getResetType() == 0) // This can be 0 and not be any kind of reset
            {
                int exemptionTime;
                // A sleeper period qualifies for a split when it lasts at least 4 hours for a team
                // driver or at least 2 hours for a solo driver.
                if (((currentEvent.getDurationTime() >= 4) && (isTeamDriver)) || ((currentEvent.getDurationTime() >= 2) && (!isTeamDriver))) {
                    if (((currentEvent.getDurationTime() >= 4) && (isTeamDriver)) || ((currentEvent.getDurationTime() >= 2) && (!isTeamDriver))) {
                        // Solo drivers in the CANADA_SOUTH jurisdiction need 10 combined hours;
                        // all other cases need 8.
                        if ((currentEvent.getDurationTime() >= 2) && (!isTeamDriver) && (pDriver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode())) {
                            exemptionTime = 10;
                        } else {
                            exemptionTime = 8;
                        }
                        // Two qualifying periods that reach the target reset the shift; for
                        // example, a solo driver in the south with 3 stored hours and 7 new hours
                        // reaches 10. Otherwise the new period replaces the stored one rather than
                        // adding to it.
                        if ((pDriverAcum.getSbSplitDuration() + currentEvent.getDurationTime()) >= exemptionTime) // don't accumulate
                        {
                            ResetShift(pDriverAcum, currentEvent, previousEvent);
                        } else {
                            pDriverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                            pDriverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                        }
                    } else {
                        pDriverAcum.setSbSplitDuration(0);
                        pDriverAcum.setSbSplitTimestamp(0);
                    }
                } else {
                    // A period too short to qualify clears any stored split.
                    pDriverAcum.setSbSplitDuration(0);
                    pDriverAcum.setSbSplitTimestamp(0);
                }
            }
            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, previousEvent, pDriver, pDriverAcum, currentDayEventList, beforeCycleStartEventsList, voiList, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception e) { }
    }

    // **************************************************************************************************************************
    //																													ShouldCheckDayStatus
    //  Returns true when the status changes from a non-off status to an off status.
    // **************************************************************************************************************************
    private static boolean shouldCheckDayStatus(Event evt, String previousStatus, String newStatus) {
        boolean previousIsOffStatus = previousStatus.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
                previousStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) || previousStatus.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());
        if (!previousIsOffStatus && (evt != null) &&
                previousStatus.equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName()) && (evt.getOffDuty() > 0)) {
            previousIsOffStatus = true;
        }
        boolean currentIsOffStatus = newStatus.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
                newStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) || newStatus.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());
        boolean checkDay = !previousIsOffStatus && currentIsOffStatus;
        return checkDay;
    }

    private static void updateAdverseConditions(Event currentEvent, Driver pDriver) {
        try {
            // The flag is raised only by a driving event whose rule set and flags enable adverse
            // conditions, and that event also marks the driver. Once the flag is raised, every
            // later event in the replay gets adverse conditions enabled for the driver's rule set.
            if (!isAdverseConditionsStarted && (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentEvent.getHosRuleSetId(), currentEvent.getAdverseConditions())) && (EventBL.GetNewDutyStatus(currentEvent).equals(EventTypeInfo.DUTY_STATUS_D.getShortName()))) {
                isAdverseConditionsStarted = true;
                pDriver.setAdverseConditions(1);
            }
            if (isAdverseConditionsStarted) {
                currentEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(pDriver.getRuleSet(), currentEvent.getAdverseConditions()));
            }
        } catch (Exception e) { }
    }

    private static void updateCurrentDriverAcumForCanada(DriverAcum pDriverAcum, Driver pDriver) {
        try {
            // Reads every event of the driver and drops automatic driving events marked as errors,
            // then looks for events whose Canadian or US off total reached 24 hours.
            List<Event> currentDayAllEvents = EventBL.GetEventsByTimestamps(pDriver.getHosDriverId(), 0 ,0);
            currentDayAllEvents = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(currentDayAllEvents);
            for (int i = 0; i < currentDayAllEvents.size(); i++) {
                Event currentEvent = currentDayAllEvents.get(i);
                if (currentEvent.getOffAcum() >= 24 || currentEvent.getOffAcumUSA() >= 24) {
                    // For an event at index 2 or later whose previous event is off time, the hours
                    // since that event, joined with earlier off periods, must reach 24 before the
                    // 24-hour off values are recorded; for example, 20 hours plus 5 earlier off
                    // hours gives 25. At index 0 or 1, the values are recorded with the fixed
                    // amount 259200.
                    int oldOffStatusShift = i-1;
                    if(oldOffStatusShift > 0) {
                        Event offStatusEndShift = currentDayAllEvents.get(oldOffStatusShift);
                        if (EventBL.newStatusIsOffTime(offStatusEndShift)) {
                            double oldOffTime = (currentEvent.getTimestamp() - offStatusEndShift.getTimestamp()) / 3600D;
                            double offTimeNotLinkedToTheShift = countOffAcumWithoutWaitingTime(offStatusEndShift, oldOffTime, pDriver);
                            if (offTimeNotLinkedToTheShift >= 24) {
                                pDriverAcum.setValuesForOff24H(currentEvent.getTimestamp(), offTimeNotLinkedToTheShift);
                            }
                        }
                    } else {
                        pDriverAcum.setValuesForOff24H(currentEvent.getTimestamp(), 259200);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerOilfieldCanadaBL.updateCurrentDriverAcumForCanada: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    // ****************************************************************************************************************************************
    //	UpdateValuesForNewDutyStatusChange
    //  This method will update all values only when a duty status change is inserted.
    //****************************************************************************************************************************************		
    public static void updateValuesForNewDutyStatusChange(Event currentEvent, Event lastPSEvent, Event nextEvent, Driver pDriver, DriverAcum pDriverAcum,
                                                          List<Event> currentDayEventList, List<Violation> voiList, List<Event> beforeCycleStartEventsList) {
        // All counters of the current event are cleared first, so a replay never adds to stale
        // values.
        currentEvent.setResetType(0);
        currentEvent.setOnAcum(0);
        currentEvent.setdAcum(0);
        currentEvent.setOffAcum(0);
        currentEvent.setOnDuty(0);
        currentEvent.setOnDuty24H(0);
        currentEvent.setOffDuty(0);
        currentEvent.setOffDuty24H(0);
        currentEvent.setDriving(0);
        currentEvent.setDriving24H(0);
        // The parameter named lastPSEvent is the previous event, not the static pending
        // personal-time event, which this method reaches through the class name. With no previous
        // event, the current event keeps its zeros and nothing else is done.
        if (lastPSEvent == null) {
            return;
        }
        try {
            String lastStatus = EventBL.GetNewDutyStatus(lastPSEvent);
            String newStatus = EventBL.GetNewDutyStatus(currentEvent);

            LoadDeferralInformation(pDriverAcum, pDriver);

            // The day start is updated from the event time before anything is counted.
            pDriverAcum.setDayStartTimestamp(EventBL.GetDayStartTime(pDriverAcum.getDayStartTimestamp(), currentEvent.getTimestamp()));
            // Hours between the previous and the current event; for example, 5400 seconds gives
            // 1.5. This interval carries the previous event's status, and it is what the helpers
            // count.
            double dur = ((currentEvent.getTimestamp() - lastPSEvent.getTimestamp()) / 3600D);  // amount of hours elapsed from last change
            currentEvent.setDurationTime(dur);
            // The interval is counted by the previous event's status; a status not listed here
            // adds nothing.
            switch (lastStatus) {
                case "D":
                    ResetPS();
                    // A previous automatic driving event whose client data equals 1 is skipped, so
                    // its interval adds no driving time.
                    if (!EventBL.isEventDrivingAutomatic(lastPSEvent) || (lastPSEvent.getClientData1() != 1)) {
                        drivingDutyTime(currentEvent, lastPSEvent, pDriver, pDriverAcum, currentDayEventList, beforeCycleStartEventsList, voiList, dur);
                    }
                    break;
                case "ON":
                    onDutyTime(currentEvent, lastPSEvent, pDriver, pDriverAcum, currentDayEventList, beforeCycleStartEventsList, voiList, dur);
                    break;
                case "PU":
                case "OFF":
                case "ON-WT":
                    offDutyTime(currentEvent, lastPSEvent, currentEvent.getDurationTime(), pDriver, pDriverAcum, currentDayEventList, beforeCycleStartEventsList, voiList, false);
                    break;
                case "YM":
                    onDutyTime(currentEvent, lastPSEvent, pDriver, pDriverAcum, currentDayEventList, beforeCycleStartEventsList, voiList, dur);
                    break;
                case "SB":
                    sbDutyTime(currentEvent, lastPSEvent, currentEvent.getDurationTime(), pDriver, pDriverAcum, voiList, currentDayEventList, beforeCycleStartEventsList);
                    break;
                case "PS":
                    // Personal time is counted as off time only when an off period of at least 8
                    // hours comes before any driving; otherwise it is counted as on-duty time.
                    int psResult = isPSConsideredOffTime(currentEvent, beforeCycleStartEventsList);
                    if (psResult == 2) { // Consider as Off Duty time
                        offDutyTime(currentEvent, lastPSEvent, currentEvent.getDurationTime(), pDriver, pDriverAcum, currentDayEventList, beforeCycleStartEventsList, voiList, true);
                    } else {
                        if (psResult == 1) {
                            // A following driving event drops any pending personal-time event. In
                            // the remaining case, the previous PS event becomes the pending one if
                            // none is pending yet.
                            ResetPS(); // Delete last Personal Use
                        } else if (psResult == 3 && EventDynamicManagerOilfieldCanadaBL.lastPSEvent == null) {
                            EventDynamicManagerOilfieldCanadaBL.lastPSEvent = lastPSEvent;
                        }
                        onDutyTime(currentEvent, lastPSEvent, pDriver, pDriverAcum, currentDayEventList, beforeCycleStartEventsList, voiList, dur);
                    }
                    break;
            }
            if ((pDriverAcum.getDeferralDay() == 1) && (pDriverAcum.getOff8HDailyAcum() >= 8) && (pDriverAcum.getOffDailyAcum() >= 2)) {
            } else if (pDriverAcum.getSbDailyAcum() >= 10) {
            }

            updateAdverseConditions(currentEvent, pDriver);
            // Shift limits are checked only when driving starts or ends at this event. The check
            // runs after adverse conditions are applied, so the limits match the event.
            if ((newStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) || (lastStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()))) {
                checkViolations(currentEvent, lastPSEvent, pDriverAcum, pDriver, voiList, beforeCycleStartEventsList);
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerOilfieldCanadaBL.UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
}
