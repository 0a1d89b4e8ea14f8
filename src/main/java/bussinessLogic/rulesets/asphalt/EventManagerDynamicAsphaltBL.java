/*
 * Recomputes a driver's hours-of-service totals by replaying duty status events in time order.
 * Each gap between consecutive events is charged, by the earlier event's status, to the later
 * event's fields and to a DriverAcum of shift, driving and cycle totals. Along the way the replay
 * detects shift and cycle resets, applies sleeper and off-duty splits that move the shift start,
 * and raises violations. The full recalculation picks a start after the latest reset, replays,
 * then saves changed events, totals, dashboard and violations and queues transfers. The static
 * shiftBeforeActual is shared by every replay and is set before each one.
 */
package bussinessLogic.rulesets.asphalt;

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
import utils.MySingleton;
import utils.Utils;

/**
 * All members are static, so replays for different drivers go through the same shiftBeforeActual
 * field.
 */
public class EventManagerDynamicAsphaltBL {
    /**
     * Tag passed to ApolloLogger for the debug lines that record each triggered violation.
     */
    private static final String TAG = "EventManagerDynamicAsphaltBL";
    /**
     * Holds the shift start that was current just before the latest ShiftReset, and
     * checkInHomeBaseViolation measures from it. Because it is static, every call and every driver
     * share it, so each recalculation sets it to its starting shift start before replaying.
     */
    private static long shiftBeforeActual = 0;

    /**
     * Checks the driving shift, on-duty shift and on-duty cycle limits against totals that already
     * include this event's interval. It adds at most one violation per limit and sets that limit's
     * flag on acum, so the limit is not raised again until UpdateDriverAcum clears the flags at
     * the next reset. Where the previous interval was driving, the violation time is back-dated to
     * the moment the limit was crossed. Exceptions are logged and swallowed, so a failure leaves
     * the totals as they are and the replay goes on.
     */
    private static void CheckViolations(Event
                                                event, Event prevEvent, DriverAcum acum, Driver driver, List<Event> events, List<Violation> violations) {
        try {
            // The previous event's status is what the driver held during the interval that ends at
            // this event; the current event's status is what starts now.
            String evePrevDutyStatus = EventBL.GetNewDutyStatus(prevEvent);
            String eveDutyStatus = EventBL.GetNewDutyStatus(event);
            long eveTimestamp = event.getTimestamp();
            long lastBreakTimestamp = acum.getLastBreakTimestamp();

            int onHours;
            Violation vi;

            onHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
            int codeDrvShift = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            // A code or limit of zero skips this check, as does a driving violation already
            // flagged in this shift.
            if (codeDrvShift > 0 && onHours > 0 && acum.getVioDrvShift() == 0) {
                if (acum.getDrvShiftAcum() >= onHours) {
                    vi = null;

                    // Only an interval spent driving can push the driving total over the limit;
                    // otherwise vi stays null and the flag stays clear, so a later driving
                    // interval can still raise it.
                    if (evePrevDutyStatus.equals("D")) {
                        double timeExceeded = acum.getDrvShiftAcum() - onHours;
                        // Totals are in hours and timestamps in seconds, so the excess is scaled
                        // by 3600 and subtracted from the event time. For example, a driving total
                        // of 11.5 against an 11-hour limit with the event at T gives T - 1800,
                        // half an hour before the event.
                        long timestampExceeded = (long) (eveTimestamp - (timeExceeded * 3600));
                        // The violation is built with the start of the driving interval and the
                        // computed crossing time.
                        vi = new Violation(event.getHosDriverId(), prevEvent.getTimestamp(), timestampExceeded, codeDrvShift, onHours + "-Hours Shift Driving Limit");
                        ApolloLogger.getInstance().d(TAG, "In CheckViolations 1 Triggered violation: " + onHours + "-Hours Shift Driving Limit" + new Gson().toJson(vi));
                    }

                    if (vi != null) {
                        acum.setVioDrvShift(1);
                        violations.add(vi);
                    }
                }
            }

            // The on-duty shift limit depends on the rule set, on whether the event's adverse
            // conditions apply under that rule set, and on the event's short-haul flag.
            onHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()), event.getIsShortHaulEnabled());
            int codeOnShift = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if (codeOnShift > 0 && acum.getVioOnShift() == 0) {
                if (acum.getOnShiftAcum() >= onHours) {
                    vi = null;
                    if (evePrevDutyStatus.equals("D")) {
                        double timeExceeded = acum.getOnShiftAcum() - onHours;
                        long timestampExceeded = (long) (eveTimestamp - (timeExceeded * 3600));
                        // The crossing is reported only if it falls inside this driving interval.
                        // For example, an interval from T - 7200 to T with the total 3 hours over
                        // the limit gives T - 10800, before the interval began, so nothing is
                        // raised in this branch and the flag stays clear.
                        if (timestampExceeded > prevEvent.getTimestamp() && timestampExceeded <= event.getTimestamp()) {
                            vi = new Violation(event.getHosDriverId(), prevEvent.getTimestamp(), timestampExceeded, codeOnShift, onHours + "-Hours Shift OnDuty Limit");
                            ApolloLogger.getInstance().d(TAG, "In CheckViolations 2 Triggered violation: " + onHours + "-Hours Shift OnDuty Limit" + new Gson().toJson(vi));
                        }
                    } else if (eveDutyStatus.equals("D")) {
                        vi = new Violation(event.getHosDriverId(), eveTimestamp, eveTimestamp, codeOnShift, onHours + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG, "In CheckViolations 3 Triggered violation: " + onHours + "-Hours Shift OnDuty Limit" + new Gson().toJson(vi));
                    }

                    if (vi != null) {
                        acum.setVioOnShift(1);
                        violations.add(vi);
                    }
                }
            }

            // The cycle check follows the same pattern against the on-duty total since the cycle
            // start, passing 0 to the limit lookup.
            onHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int codeOnCycle = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (codeOnCycle > 0 && onHours > 0 && acum.getVioOnCycle() == 0) {
                if (acum.getOnCycleAcum() >= onHours) {
                    vi = null;
                    if (evePrevDutyStatus.equals("D")) {
                        double timeExceeded = acum.getOnCycleAcum() - onHours;
                        long timestampExceeded = (long) (eveTimestamp - (timeExceeded * 3600));
                        if (timestampExceeded > prevEvent.getTimestamp() && timestampExceeded <= event.getTimestamp()) {
                            vi = new Violation(event.getHosDriverId(), prevEvent.getTimestamp(), timestampExceeded, codeOnCycle, onHours + " Hours On-Duty Limit");
                            ApolloLogger.getInstance().d(TAG, "In CheckViolations 4 Triggered violation: " + onHours + "-Hours On-Duty Limit" + new Gson().toJson(vi));
                        }
                    } else if (eveDutyStatus.equals("D")) {
                        vi = new Violation(event.getHosDriverId(), eveTimestamp, eveTimestamp, codeOnCycle, onHours + " Hours On-Duty Limit");
                        ApolloLogger.getInstance().d(TAG, "In CheckViolations 5 Triggered violation: " + onHours + "-Hours On-Duty Limit" + new Gson().toJson(vi));
                    }

                    if (vi != null) {
                        acum.setVioOnCycle(1);
                        violations.add(vi);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.CheckViolationsForOldStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Starts a new cycle at this event: shift and cycle totals are zeroed, the shift, split, off
     * and break timestamps move to the event, the cycle start comes from
     * EventManagerUtil.GetStartingCycleTimestamp and the long-haul timestamp becomes 0. A
     * short-haul setting on the driver is turned off and saved at once, and the driver is set as
     * the active one in MySingleton, so this reaches beyond the replay.
     */
    private static void CycleReset(Driver
                                           driver, DriverAcum acum, Event event, Event prevEvent) {
        try {
            UpdateDriverAcum(acum, 0, 0, event.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()), event.getTimestamp(), event.getTimestamp(), event.getTimestamp(), 0L);
            // A previous event that carried a reset marker is rewritten with reset type 0 and its
            // on, driving, off-duty and on-duty values passed back in, so within a run of off-duty
            // events only the latest one keeps the marker.
            if (prevEvent.getResetType() != 0) {
                UpdateEventAcum(prevEvent, prevEvent.getOnAcum(), prevEvent.getdAcum(), 0, prevEvent.getOffDuty(), prevEvent.getOnDuty());
            }
            if (driver != null && driver.getShortHaulEnabled() == 1) {
                driver.setShortHaulEnabled(0);
                driver.setShortHaulTimestamp(0L);
                DriverBL.UpdateDriver(driver);
                MySingleton.getInstance().setActiveDriver(driver);
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.CycleReset: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Scans from the end of the list and returns the last event whose timestamp equals the given
     * one exactly, or null when none matches or the scan fails.
     */
    private static Event GetEvent(long
                                          timestamp, List<Event> events) {
        try {
            for (int i = events.size() - 1; i >= 0; i--) {
                Event e = events.get(i);
                if (e.getTimestamp() == timestamp) {
                    return e;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.GetEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return null;
    }

    /**
     * Marks a shift reset when the event's continuous off time reaches 10 hours. The reset marker
     * moves from the previous event to this one, the prior shift start is saved in
     * shiftBeforeActual for the home base check, and the shift totals restart while the cycle
     * total, cycle start and long-haul timestamp are kept. Short-haul is switched off and the
     * driver saved only when EventBL.DriverUsedShortHaul reports use during the shift that just
     * ended.
     */
    private static void ShiftReset(DriverAcum
                                           acum, Event event, Event prevEvent, Driver driver) {
        try {
            if (event.getOffAcumUSA() >= 10) {
                if (prevEvent.getResetType() == 1) {
                    prevEvent.setResetType(0);
                }
                long timestamp = event.getTimestamp();
                double onDutyAcum = 0;
                // When the event carries both off and on-duty time, the new shift is back-dated by
                // the on-duty part and starts with it. For example, onDuty 0.5 at event time T
                // starts the shift at T - 1800 with 0.5 hours on duty.
                if (event.getOffDuty() > 0 && event.getOnDuty() > 0) {
                    timestamp = (long) (timestamp - event.getOnDuty() * 3600);
                    onDutyAcum = event.getOnDuty();
                }

                // The old shift start must be read before UpdateDriverAcum overwrites it; it feeds
                // both shiftBeforeActual and the short-haul check below.
                long shiftBeforeVal = acum.getShiftStartTimestamp();
                shiftBeforeActual = shiftBeforeVal;
                UpdateDriverAcum(acum, onDutyAcum, acum.getOnCycleAcum(), timestamp, acum.getCycleStartTimestamp(), timestamp, timestamp, timestamp, acum.getLongHaulTimestamp());
                event.setResetType(1);

                if (driver != null && driver.getShortHaulEnabled() == 1 && EventBL.DriverUsedShortHaul(driver, shiftBeforeVal)) {
                    driver.setShortHaulEnabled(0);
                    driver.setShortHaulTimestamp(0L);
                    DriverBL.UpdateDriver(driver);
                    MySingleton.getInstance().setActiveDriver(driver);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.DailyClean: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Restarts the shift-level state of acum: the driving total and every violation, split and
     * sleeper flag go to zero, and the shift total, cycle total and all timestamps take the given
     * values. Deferral fields are not touched here, so they carry over across resets.
     */
    private static void UpdateDriverAcum (DriverAcum acum,double continousAcum, double cycleAcum, long
    startTimestamp, long startCycleTimestamp, long sbStartTimestamp,long offStartTimestamp, long lastbreakTimestamp,long longHaulTimestamp){
        try {
            acum.setDrvShiftAcum(0);
            acum.setOnShiftAcum(continousAcum);
            acum.setOnCycleAcum(cycleAcum);
            acum.setShiftStartTimestamp(startTimestamp);
            acum.setCycleStartTimestamp(startCycleTimestamp);
            acum.setVioDrvShift(0);
            acum.setVioOnShift(0);
            acum.setVioOnCycle(0);
            acum.setSb8H(0);
            acum.setSbSplitDuration(0);
            acum.setSbSplitTimestamp(sbStartTimestamp);
            acum.setOffSplit(0);
            acum.setOffSplitTimestamp(offStartTimestamp);
            acum.setVioBreak(0);
            acum.setLastBreakTimestamp(lastbreakTimestamp);
            acum.setLongHaulTimestamp(longHaulTimestamp);
            acum.setVioHomeBase(0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Writes an event's running on-duty and driving totals and its reset type. The off-duty amount
     * goes into both offAcum and offDuty, and the last argument goes into onDuty, not onDuty24H.
     */
    private static void UpdateEventAcum (Event event,double onAcum, double dAcum, int resetType, double offAcumFullDay,
    double onDuty24){
        try {
            event.setOnAcum(onAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(offAcumFullDay);
            event.setOffDuty(offAcumFullDay);
            event.setOnDuty(onDuty24);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.UpdateEventAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Replays the events between oldAcum's shift start and shiftStartTimestamp on a fresh
     * DriverAcum without saving anything. The fresh DriverAcum is given oldAcum's cycle total,
     * cycle start, cycle violation flag and last break timestamp, plus the deferral values of the
     * stored DriverAcum when there is one. New violations are appended to the caller's list, and
     * afterwards only the break and shift violation flags and the last break timestamp are copied
     * back onto oldAcum.
     */
    public static void UpdateValuesForDutyStatusChange (Driver driver, DriverAcum oldAcum, List < Violation > violations, long shiftStartTimestamp){
        try {

            long timestamp = oldAcum.getShiftStartTimestamp();
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), oldAcum.getShiftStartTimestamp(), shiftStartTimestamp);

            EventBL.RemoveDrivingAutomaticsDisableEvents(events);

            DriverAcum acum;
            long deferralTimestamp = 0;
            int deferralDay = 0;
            int offDutyTimeDeferred = 0;
            DriverAcum savedAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (savedAcum != null) {
                deferralDay = savedAcum.getDeferralDay();
                deferralTimestamp = savedAcum.getDeferralTimestamp();
                offDutyTimeDeferred = savedAcum.getOffDutyTimeDeferred();
            }
            acum = new DriverAcum(driver.getHosDriverId(), 0, 0, oldAcum.getOnCycleAcum(), timestamp, oldAcum.getCycleStartTimestamp(), 0, 0, oldAcum.getVioOnCycle(), 0, 0, timestamp, 0, timestamp, 0, oldAcum.getLastBreakTimestamp(), deferralDay, deferralTimestamp, 0, 0, 0, 0, 0, 0, 0, timestamp, timestamp, 0, 0, 0, 0, 0, 0, 0, offDutyTimeDeferred, 0, 0);
            // The shared field is set to this replay's start so the home base check does not
            // measure from a shift left over by an earlier call.
            shiftBeforeActual = timestamp;

            List<Event> eveList = new ArrayList<>();


            for (int i = 0; i < events.size(); i++) {

                // Each event is cloned, so the replay changes only the copies and the fetched list
                // keeps the stored values.
                Event event = (Event) events.get(i).clone();

                // The replay stops at the first event later than the bound.
                if (event.getTimestamp() > shiftStartTimestamp) {
                    break;
                }

                // prevEvent and prevEventPrev are the last two replayed copies, so they carry the
                // totals just computed rather than the stored ones.
                Event prevEvent = null;
                Event prevEventPrev = null;
                if (i != 0) {
                    if (eveList.size() > 0) {
                        prevEvent = eveList.get(eveList.size() - 1);
                    }
                }
                if (i > 1) {
                    if (eveList.size() > 1) {
                        prevEventPrev = eveList.get(eveList.size() - 2);
                    }
                }

                // The first event's gap is measured from the stored event before it; the
                // placeholder at timestamp 0 is used only when there is none.
                if (prevEvent == null) {
                    prevEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                    if (prevEvent == null) {
                        prevEvent = new Event();
                        prevEvent.setNewDriverStatus("OFF");
                        prevEvent.setHosHeaderId(0);
                        prevEvent.setTimestamp(0L);
                    }
                }

                // With fewer than two replayed events, the event before the previous one is a bare
                // OFF placeholder, so the PS and SB branches do not see sleeper berth or personal
                // conveyance there.
                if (prevEventPrev == null) {
                    prevEventPrev = new Event();
                    prevEventPrev.setNewDriverStatus("OFF");
                }

                // The call updates event and acum, may change prevEvent when a long sleeper period
                // re-splits earlier personal conveyance, and appends any violations.
                updateValuesForNewDutyStatusChange(event, prevEvent, prevEventPrev, driver, acum, eveList, violations);

                // The last slot is set to prevEvent so the list holds the object the replay just
                // worked on, with any change made to it.
                if (eveList.size() > 0)
                    eveList.set(eveList.size() - 1, prevEvent);
                eveList.add(event);
            }

            // Only these four values leave the replay; the shift and cycle totals on oldAcum stay
            // as the caller had them.
            oldAcum.setVioBreak(acum.getVioBreak());
            oldAcum.setLastBreakTimestamp(acum.getLastBreakTimestamp());
            oldAcum.setVioOnShift(acum.getVioOnShift());
            oldAcum.setVioDrvShift(acum.getVioDrvShift());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Adds up on-duty hours from the saved previous shift start over the replayed events and the
     * new one, and raises one home base violation per shift once the total passes the on-duty
     * shift limit while EventBL.isDriverInHomeBase reports the driver away. The first event at or
     * after that start adds the gap from the start to itself if it has on-duty time; later events
     * add their own onDuty value. For example, with the start at S, an event at S + 2 h with
     * on-duty time adds 2 hours.
     */
    private static void checkInHomeBaseViolation (Driver
    driver, DriverAcum acum, Event newEvent, List < Event > events, List < Violation > violations){
        Event onEvent = new Event();
        onEvent.setNewDriverStatus("OFF");

        // The adverse condition is checked with the event's rule set id, while the hour limit uses
        // the driver's rule set.
        boolean adverseCondition = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(newEvent.getHosRuleSetId(), newEvent.getAdverseConditions());
        int onDutyHoursLimit = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, adverseCondition, newEvent.getIsShortHaulEnabled());
        double accumHours = 0;

        // A copy is made so adding the new event does not change the caller's replay list.
        List<Event> eventList = new ArrayList<>(events);
        eventList.add(newEvent);
        long prevTimestamp = 0;

        for (Event evt : eventList) {
            // Events before the saved shift start are ignored and do not set prevTimestamp.
            if (evt.getTimestamp() >= shiftBeforeActual) {
                if (evt.getOnDuty() > 0) {
                    if (prevTimestamp == 0) {
                        accumHours += (evt.getTimestamp() - shiftBeforeActual) / 3600.0;
                    } else {
                        accumHours += evt.getOnDuty();
                    }
                    // vioHomeBase stops a second violation in the same shift; UpdateDriverAcum
                    // clears it at each reset.
                    if (accumHours > onDutyHoursLimit && acum.getVioHomeBase() == 0 && !EventBL.isDriverInHomeBase(driver, newEvent)) {
                        int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                        if (onDutyShiftViolationCode > 0) {
                            Violation violation = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(), onDutyShiftViolationCode, onDutyHoursLimit + "-Hours ON without return to home base");
                            ApolloLogger.getInstance().d(TAG, "In checkInHomeBaseViolation 1 Triggered violation: " + onDutyHoursLimit + "-Hours ON without return to home base" + new Gson().toJson(violation));
                            acum.setVioHomeBase(1);
                            violations.add(violation);
                        }
                    }
                }
                prevTimestamp = evt.getTimestamp();
            }
        }
    }

    /**
     * Replays the events on a throwaway DriverAcum and violation list, with an empty history list
     * so split searches and home base checks see no earlier events, and finds the last event of
     * the first run of reset events at or after startTimestamp. For example, reset types 1, 2, 0
     * at t1, t2, t3 return t2. With no such run, or a run lasting to the end of the list,
     * startTimestamp is returned. The listed events are changed in place, and a reset during the
     * replay may still switch off and save the driver's short-haul setting.
     */
    private static long findFirstShiftLaterThanCycleReset (Driver
    driver, List < Event > events,long startTimestamp){
        long retTimesatmp = startTimestamp;
        if (events != null) {
            long latestCycleResetTimestamp = 0;
            List<Violation> violations = new ArrayList<>();
            List<Event> validEvents = new ArrayList<>();
            Event prevEventTmp = null;
            Event prevEventPrevTmp = null;

            DriverAcum acum = new DriverAcum();

            for (int i = 0; i < events.size(); i++) {
                // The previous events come straight from the list, whose fields the earlier
                // iterations have just recomputed.
                prevEventTmp = null;
                prevEventPrevTmp = null;
                if (i > 0) {
                    prevEventTmp = events.get(i - 1);
                }
                if (i > 1) {
                    prevEventPrevTmp = events.get(i - 2);
                }

                if (prevEventTmp == null) {
                    prevEventTmp = new Event();
                    prevEventTmp.setNewDriverStatus("OFF");
                    prevEventTmp.setHosHeaderId(0);
                    prevEventTmp.setTimestamp(0L);
                }

                if (prevEventPrevTmp == null) {
                    prevEventPrevTmp = new Event();
                    prevEventPrevTmp.setNewDriverStatus("OFF");
                }

                // The call sets the reset type read below; an exception from it leaves this method
                // and reaches the caller.
                updateValuesForNewDutyStatusChange(events.get(i), prevEventTmp, prevEventPrevTmp, driver, acum, validEvents, violations);
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= startTimestamp) {
                    latestCycleResetTimestamp = events.get(i).getTimestamp();
                } else if (latestCycleResetTimestamp != 0) {
                    retTimesatmp = latestCycleResetTimestamp;
                    break;
                }
            }
        }
        return retTimesatmp;
    }

    /**
     * Sums ON, D and YM time, skipping automatic driving marked as error. A segment that began
     * before the start is clipped to the start. For example, ON at B − 1 h followed by an event at
     * B + 2 h adds 2 h. Time after the last event is not counted, and an exception is passed on
     * to the caller.
     */
    private static double getOnDutyCycle ( int hosDriverId, long beginningOfCycleTimestamp, long firstShiftLaterThanCycleReset)
    {
        // Returns on-duty hours between the beginning of the cycle and the first shift after the cycle reset.
        double onDutyCycle = 0;

        // A missing start, or a start not before a nonzero end, gives 0 hours; this is the case
        // when findFirstShiftLaterThanCycleReset returned its start unchanged.
        if (beginningOfCycleTimestamp > 0 && (firstShiftLaterThanCycleReset == 0 || beginningOfCycleTimestamp < firstShiftLaterThanCycleReset)) {
            try {
                List<Event> evts = EventBL.GetEventsByTimestamps(hosDriverId, beginningOfCycleTimestamp, firstShiftLaterThanCycleReset);
                Event evPrev = null;
                for (Event event : evts) {
                    // An event exactly at the start ends no counted segment but still becomes
                    // evPrev for the next one.
                    if (event.getTimestamp() > beginningOfCycleTimestamp) {
                        if (evPrev == null) {
                            // Only for the first counted event is the stored event before it
                            // looked up, because the segment leading to it may have begun before
                            // the start.
                            evPrev = EventBL.GetBefore(hosDriverId, event.getTimestamp());
                        }

                        if (evPrev == null) {
                            evPrev = new Event();
                            evPrev.setNewDriverStatus("OFF");
                        }

                        String newDutyStatus = EventBL.GetNewDutyStatus(evPrev);
                        // Each segment is charged by the status of its earlier event, and
                        // automatic driving that EventBL marks as an error adds nothing.
                        if (("ON".equals(newDutyStatus) || "D".equals(newDutyStatus) || "YM".equals(newDutyStatus)) && !EventBL.isAutomaticDrivingEventMarkedAsError(evPrev)) {
                            // For example, D at B + 1 h followed by an event at B + 3 h adds 2
                            // hours.
                            if (evPrev.getTimestamp() >= beginningOfCycleTimestamp) {
                                onDutyCycle += (event.getTimestamp() - evPrev.getTimestamp()) / 3600.0;
                            } else if (evPrev.getTimestamp() < beginningOfCycleTimestamp) {
                                onDutyCycle += (event.getTimestamp() - beginningOfCycleTimestamp) / 3600.0;
                            }
                        }
                    }
                    evPrev = event;
                }
            } catch (Exception ex) {
                // The failure is wrapped and thrown, so it reaches the catch block of
                // UpdateValuesForDutyStatusChange, which logs it and ends the recalculation.
                throw new RuntimeException(ex);
            }
        }
        return onDutyCycle;
    }

    /**
     * Clears every derived field the replay writes, so values from an earlier calculation cannot
     * leak into the new one. The duration is not cleared here; updateValuesForNewDutyStatusChange
     * sets it itself.
     */
    private static void resetAccums (Event
    event){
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
     * Runs after a split moves the shift start. Break, driving shift and on-duty shift violations
     * timestamped at or after the new start are dropped from the in-memory list, and matching
     * stored violations returned by ViolationBL.GetViolationsByTimestamp are deleted locally with
     * a delete transfer queued. If an in-memory violation was dropped and the shift is still over
     * 8 hours of driving or over the on-duty limit,
     * EventManagerUtil.UpdateEventsForDutyStatusChange recomputes. Exceptions end the method
     * without being logged.
     */
    private static void resetViolations (Event
                                                 event, DriverAcum acum, List < Violation > violations, Driver
            driver,long timestamp){
        try {
            List<Integer> vioList = new ArrayList<Integer>();
            vioList.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            vioList.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            vioList.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
            List<Violation> toDelete = new ArrayList<Violation>();
            if (violations != null && violations.size() != 0) {
                for (int i = 0; i < violations.size(); i++) {
                    Violation vio = violations.get(i);
                    if (vioList.contains(vio.getViolationCode()) && vio.getViolationTimestamp() >= acum.getShiftStartTimestamp()) {
                        toDelete.add(violations.get(i));
                    }
                }
                violations.removeAll(toDelete);
            }
            List<Violation> vios = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), acum.getShiftStartTimestamp());
            if (vios != null && vios.size() > 0) {
                for (int i = 0; i < vios.size(); i++) {
                    Violation violation = vios.get(i);
                    if (vioList.contains(violation.getViolationCode())) {
                        Gson gson = new Gson();
                        String data = "";
                        // A violation without a server id is sent in full; one with an id is sent
                        // as that id alone in a ViolationResponse.
                        if (violation.getHosViolationId() == 0) {
                            data = gson.toJson(violation);
                        } else {
                            ViolationResponse vioRes = new ViolationResponse();
                            vioRes.setHosViolationId(violation.getHosViolationId());
                            data = gson.toJson(vioRes);
                        }
                        Transfer t = new Transfer();
                        t.setData(data);
                        t.setHosDriverId(driver.getHosDriverId());
                        t.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(t);
                        int localViolationId = violation.getLocalViolationId();
                        ViolationBL.DeleteViolationsByLocalId(localViolationId);
                    }
                }
            }

            // Only a change to the in-memory list leads to the recompute; removing stored
            // violations alone does not.
            if (toDelete.size() > 0) {
                int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(event.getHosRuleSetId(), event.getAdverseConditions()), event.getIsShortHaulEnabled());
                if (acum.getDrvShiftAcum() > 8 || onDutyShiftHoursAmount < acum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, acum, violations, timestamp);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Moves acum's last break timestamp to this event when the time before it counts as a break of
     * at least half an hour, and clears the break violation flag. Nothing changes if this event
     * already is the last break or if prevEvent matches the driving status by both type and code.
     * When prevEvent itself was the last break, the break simply extends to this event.
     */
    private static void setLast30BreakTimestamp (Event
                                                         eve, Event prevEvent, DriverAcum acum, List < Event > events){
        if (eve.getTimestamp() != acum.getLastBreakTimestamp() && (prevEvent.getEventType() != EventTypeInfo.DUTY_STATUS_D.getEventType() || prevEvent.getEventCode() != EventTypeInfo.DUTY_STATUS_D.getEventCode())) {
            if (prevEvent.getTimestamp() == acum.getLastBreakTimestamp()) {
                acum.setLastBreakTimestamp(eve.getTimestamp());
            } else {
                // This event's own interval or its continuous off run of at least 0.5 hours counts
                // as a break. For example, 20 minutes of sleeper after 15 minutes off gives an off
                // run of about 0.58 hours and qualifies.
                if (eve.getDurationTime() >= 0.5 || eve.getOffAcumUSA() >= 0.5) {
                    acum.setLastBreakTimestamp(eve.getTimestamp());
                    acum.setVioBreak(0);
                } else {
                    // Otherwise the gap from the header that EventBL.getNextToFirstPreviousDriving
                    // finds within the shift to this event must reach half an hour.
                    Header header = EventBL.getNextToFirstPreviousDriving(events, acum.getShiftStartTimestamp(), eve.getTimestamp());
                    if (header != null) {
                        if ((eve.getTimestamp() - header.getTimestamp()) / 3600.0 >= 0.5) {
                            acum.setLastBreakTimestamp(eve.getTimestamp());
                            acum.setVioBreak(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes one event from the interval since prevEvent. The event's derived fields are
     * cleared, its duration in hours is stored, and the interval is charged by prevEvent's status:
     * off-type time extends the continuous off run and may reset the shift or cycle or apply a
     * split, personal conveyance and sleeper time get their own split rules, and on-duty and
     * driving time add to the shift and cycle totals before the limit checks. A status with no
     * case leaves only the duration. Any exception is rethrown as a RuntimeException.
     */
    private static void updateValuesForNewDutyStatusChange (Event eve,Event prevEvent, Event prevEventPrev,
            Driver driver, DriverAcum acum, List < Event > eveList, List < Violation > violations){
        try {
            double onAcum = 0;
            double dAcum = 0;
            double offAcum = 0;

            resetAccums(eve);
            long eveTimestamp = 0;
            if (prevEvent != null) {
                double amountExemption = 0;
                long prevEveTimestamp = prevEvent.getTimestamp();
                eveTimestamp = eve.getTimestamp();

                // For example, prevEvent at 1000 and this event at 8200 give 2.0 hours.
                double timeBetween = (eveTimestamp - prevEveTimestamp) / 3600.0;
                eve.setDurationTime(timeBetween);

                String evePrevDutyStatus = EventBL.GetNewDutyStatus(prevEvent);

                switch (evePrevDutyStatus) {
                    case "OFF":
                    case "ON-WT":
                    case "PU":
                        // OFF, ON-WT and PU all count as off duty; the continuous off run grows
                        // from the previous event's run.
                        offAcum = timeBetween;
                        eve.setOffAcumUSA(prevEvent.getOffAcumUSA() + timeBetween);
                        // A run long enough for a cycle reset zeroes the totals and marks the
                        // event with reset type 2, so no shift or split handling follows.
                        if (eve.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), acum)) {
                            CycleReset(driver, acum, eve, prevEvent);
                            UpdateEventAcum(eve, 0, 0, 2, offAcum, 0);
                        } else {
                            eve.setOffAcum(offAcum);
                            eve.setOffDuty(offAcum);
                            // ShiftReset sets reset type 1 when the run reaches 10 hours; the
                            // shift totals below apply only when it did not.
                            ShiftReset(acum, eve, prevEvent, driver);
                            if (eve.getResetType() != 1) {
                                boolean setHomeBase = true;

                                onAcum = prevEvent.getOnAcum();
                                dAcum = prevEvent.getdAcum();
                                double acumShfit = acum.getOnShiftAcum();
                                // Off time still lengthens the shift total and the event's onAcum
                                // here, except for PU, which adds nothing.
                                if (!"PU".equals(evePrevDutyStatus)) {
                                    onAcum += timeBetween;
                                    acum.setOnShiftAcum(acumShfit + timeBetween);
                                }
                                // Two hours of continuous off time make this run a split
                                // candidate, so a matching sleeper event is looked for.
                                if (eve.getOffAcumUSA() >= 2) {
                                    acum.setOffSplit(1);
                                    acum.setOffSplitTimestamp(eve.getTimestamp());
                                    // The search starts before the shift start by the off run of
                                    // the event that began the shift. For example, a shift start S
                                    // reached after 10 hours off gives S - 36000.
                                    Event evSplit = EventBL.findEventOfShitReset(acum, eveList);
                                    long timeStampOffDty = acum.getShiftStartTimestamp();
                                    if (evSplit != null) {
                                        double offDty = evSplit.getOffAcumUSA();
                                        timeStampOffDty = timeStampOffDty - (long) (offDty * 3600);
                                    }
                                    // It ends where the current off run began; for example, an
                                    // event at T with 3 hours of continuous off time gives T -
                                    // 10800.
                                    long timeStampOffDtyMax = eve.getTimestamp() - (long) (eve.getOffAcumUSA() * 3600);
                                    Event eveAux = SplitManagerBL.checkSBEventForSplitDynamic(timeStampOffDty, timeStampOffDtyMax, eve.getOffAcumUSA(), eveList);
                                    if (eveAux != null) {
                                        // If the previous event had already reached two hours, the
                                        // split was handled when the run first crossed that mark,
                                        // so the totals are not cut again.
                                        if (prevEvent.getOffAcumUSA() >= 2) {
                                            setHomeBase = true;
                                        } else {
                                            setHomeBase = false;
                                            // A sleeper event inside the shift takes its own
                                            // accumulated on-duty and driving time, plus the
                                            // previous off run, out of the totals; one at or
                                            // before the shift start takes out only the off run.
                                            if (eveAux.getTimestamp() > acum.getShiftStartTimestamp()) {
                                                double sum = eveAux.getOnAcum() + prevEvent.getOffAcumUSA();
                                                double sumDAcum = eveAux.getdAcum();
                                                onAcum -= sum;
                                                dAcum -= sumDAcum;
                                                acum.setOnShiftAcum(acumShfit - sum);
                                                acum.setDrvShiftAcum(acum.getDrvShiftAcum() - sumDAcum);
                                            } else {
                                                double sum = prevEvent.getOffAcumUSA();
                                                onAcum -= sum;
                                                acum.setOnShiftAcum(acumShfit - sum);
                                            }
                                            // The shift restarts at the sleeper event, the sleeper
                                            // split state is cleared, and violations raised since
                                            // the new start are removed or recomputed.
                                            acum.setShiftStartTimestamp(eveAux.getTimestamp());
                                            acum.setSb8H(0);
                                            acum.setSbSplitTimestamp(0L);
                                            acum.setSbSplitDuration(0);
                                            resetViolations(eve, acum, violations, driver, timeStampOffDtyMax);
                                        }
                                        // This interval is taken back out of the totals; an
                                        // applied split has already set the shift total. When
                                        // setHomeBase is true, the lines below recompute the
                                        // totals from prevEvent anyway.
                                        if (!"PU".equals(evePrevDutyStatus)) {
                                            onAcum -= timeBetween;
                                        }
                                    } else {
                                        setHomeBase = true;
                                    }
                                }

                                // The totals are rebuilt from the values before this interval,
                                // with any exemption from EventBL.GetAmountExemption taken out.
                                // For example, 1.5 hours with a 0.5-hour exemption adds 1.0; the
                                // absolute value turns a larger exemption into a positive amount,
                                // so 0.5 hours with 1.0 exempt adds 0.5.
                                if (setHomeBase) {
                                    amountExemption = EventBL.GetAmountExemption(prevEvent, eve, driver);
                                    if (!"PU".equals(evePrevDutyStatus)) {
                                        onAcum = prevEvent.getOnAcum() + Math.abs(timeBetween - amountExemption);
                                        acum.setOnShiftAcum(acumShfit + Math.abs(timeBetween - amountExemption));
                                    }
                                }

                                // The event keeps the interval as its off time and no on-duty
                                // time, with reset type 0.
                                UpdateEventAcum(eve, onAcum, dAcum, 0, offAcum, 0);
                                checkInHomeBaseViolation(driver, acum, eve, eveList, violations);
                            }
                        }
                        break;
                    case "PS":
                        // After 8+ hours of sleeper berth, up to 2 hours of personal conveyance count as off duty
                        if (EventBL.GetNewDutyStatus(prevEventPrev).equals("SB") && prevEvent.getDurationTime() >= 8) {
                            // The off-duty share is the smaller of the interval and what remains
                            // of 2 hours after the earlier event's rightOffDuty. For example, 3
                            // hours of PS with none used gives 2 off and 1 on.
                            double amountOffDuty = 2 - prevEventPrev.getRightOffDuty() > timeBetween ? timeBetween : 2 - prevEventPrev.getRightOffDuty();
                            double amountOnDuty = timeBetween - amountOffDuty;
                            // Only a PS interval that is entirely off continues the off run; any
                            // on-duty part ends it.
                            if (amountOnDuty == 0) {
                                eve.setOffAcumUSA(prevEvent.getOffAcumUSA() + amountOffDuty);
                            } else {
                                eve.setOffAcumUSA(0);
                            }
                            // The event's onAcum is set to the on-duty part alone, not added to
                            // prevEvent's running total.
                            UpdateEventAcum(eve, amountOnDuty, 0, 0, amountOffDuty, amountOnDuty);
                            acum.setOnCycleAcum(acum.getOnCycleAcum() + amountOnDuty);
                            acum.setOnShiftAcum(acum.getOnShiftAcum() + amountOnDuty);
                        } else {
                            // Otherwise the whole interval is on duty and the off run stays at 0
                            // from resetAccums.
                            UpdateEventAcum(eve, prevEvent.getOnAcum() + timeBetween, prevEvent.getdAcum(), 0, 0, timeBetween);
                            acum.setOnShiftAcum(acum.getOnShiftAcum() + timeBetween);
                            acum.setOnCycleAcum(acum.getOnCycleAcum() + timeBetween);
                        }
                        // In the ordinary branch above the off run is 0, so ShiftReset's 10-hour
                        // test cannot pass for it.
                        if (eve.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), acum)) {
                            CycleReset(driver, acum, eve, prevEvent);
                            UpdateEventAcum(eve, 0, 0, 2, timeBetween, 0);
                        } else {
                            ShiftReset(acum, eve, prevEvent, driver);
                        }
                        break;
                    case "ON":
                    case "YM":
                        // ON and YM time adds to the shift and cycle totals after the exemption;
                        // the off run stays 0, so a later off period starts its count over.
                        amountExemption = EventBL.GetAmountExemption(prevEvent, eve, driver);
                        onAcum = prevEvent.getOnAcum() + Math.abs(timeBetween - amountExemption);
                        UpdateEventAcum(eve, onAcum, prevEvent.getdAcum(), 0, 0, Math.abs(timeBetween - amountExemption));
                        acum.setOnShiftAcum(acum.getOnShiftAcum() + Math.abs(timeBetween - amountExemption));
                        acum.setOnCycleAcum(acum.getOnCycleAcum() + Math.abs(timeBetween - amountExemption));
                        checkInHomeBaseViolation(driver, acum, eve, eveList, violations);
                        break;
                    case "D":
                        // Time after an automatic driving event whose getClientData1 is 1 is
                        // skipped, so this event keeps its cleared totals and no limit is checked.
                        if (!EventBL.isEventDrivingAutomatic(prevEvent) || prevEvent.getClientData1() != 1) {
                            amountExemption = EventBL.GetAmountExemption(prevEvent, eve, driver);
                            onAcum = prevEvent.getOnAcum() + Math.abs(timeBetween - amountExemption);
                            dAcum = prevEvent.getdAcum() + Math.abs(timeBetween - amountExemption);
                            UpdateEventAcum(eve, onAcum, dAcum, 0, 0, Math.abs(timeBetween - amountExemption));
                            acum.setOnShiftAcum(acum.getOnShiftAcum() + Math.abs(timeBetween - amountExemption));
                            acum.setDrvShiftAcum(acum.getDrvShiftAcum() + Math.abs(timeBetween - amountExemption));
                            acum.setOnCycleAcum(acum.getOnCycleAcum() + Math.abs(timeBetween - amountExemption));
                            // The limits are checked after all totals include this interval, since
                            // CheckViolations back-dates from them.
                            CheckViolations(eve, prevEvent, acum, driver, eveList, violations);
                            checkInHomeBaseViolation(driver, acum, eve, eveList, violations);
                        }
                        break;
                    case "SB":
                        // After at least 8 hours of sleeper that followed personal conveyance, up
                        // to 2 hours of that PS time, held in prevEvent's onDuty, are turned into
                        // off-duty time after the fact. For example, 1.5 hours of PS gives 1.5 off
                        // and 0 on, so prevEvent's off run continues from the one before it. Only
                        // the cycle total is reduced, and only when it holds at least that much.
                        if (timeBetween >= 8) {
                            String evePrevDutyStatusPrev = EventBL.GetNewDutyStatus(prevEventPrev);
                            if (evePrevDutyStatusPrev.equals("PS")) {
                                final double amountOffDutyFowTwoHs = prevEvent.getOnDuty();
                                if (amountOffDutyFowTwoHs > 0) {

                                    double amountOffDuty24h = amountOffDutyFowTwoHs > 2 ? 2 : prevEvent.getOnDuty();
                                    double amountOnDutySplit = prevEvent.getOnDuty() - amountOffDuty24h;
                                    prevEvent.setOnDuty(amountOnDutySplit);
                                    prevEvent.setOnAcum(0);
                                    prevEvent.setRightOffDuty(amountOffDuty24h);
                                    if (amountOnDutySplit == 0) {
                                        prevEvent.setOffAcumUSA(prevEventPrev.getOffAcumUSA() + prevEvent.getDurationTime());
                                    } else {
                                        prevEvent.setOffAcumUSA(amountOffDuty24h);
                                    }
                                    if (amountOffDuty24h <= acum.getOnCycleAcum()) {
                                        acum.setOnCycleAcum(acum.getOnCycleAcum() - amountOffDuty24h);
                                    }
                                }
                            }
                        }
                        // The off run builds on prevEvent's run, which the block above may just
                        // have changed.
                        eve.setOffAcumUSA(prevEvent.getOffAcumUSA() + timeBetween);
                        offAcum = timeBetween;
                        eve.setOffAcum(offAcum);
                        eve.setOffDuty(offAcum);
                        if (eve.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), acum)) {
                            CycleReset(driver, acum, eve, prevEvent);
                            UpdateEventAcum(eve, 0, 0, 2, offAcum, 0);
                        } else {
                            ShiftReset(acum, eve, prevEvent, driver);
                            if (eve.getResetType() != 1) {
                                onAcum = prevEvent.getOnAcum();
                                dAcum = prevEvent.getdAcum();
                                double acumShfit = acum.getOnShiftAcum();
                                Event evSplit = null;
                                // Seven or more hours of sleeper are checked as the long part of a
                                // sleeper split; a split event other than the current shift start
                                // moves the shift start to it and takes its on-duty and driving
                                // time out of the totals. The sleeper period is recorded as a
                                // split whether or not such an event is found.
                                if (timeBetween >= 7) {
                                    evSplit = SplitManagerBL.checkOffTimeEventForSplitDynamic(acum.getShiftStartTimestamp(), prevEveTimestamp, timeBetween, eveList);

                                    if (evSplit != null && evSplit.getTimestamp() != acum.getShiftStartTimestamp()) {
                                        acum.setShiftStartTimestamp(evSplit.getTimestamp());
                                        acum.setOnShiftAcum(acumShfit - evSplit.getOnAcum());
                                        acum.setDrvShiftAcum(acum.getDrvShiftAcum() - evSplit.getdAcum());
                                        onAcum -= evSplit.getOnAcum();
                                        dAcum -= evSplit.getdAcum();
                                        resetViolations(eve, acum, violations, driver, prevEveTimestamp);
                                    }
                                    acum.setSb8H(1);
                                    acum.setSbSplitDuration(timeBetween);
                                    acum.setSbSplitTimestamp(eve.getTimestamp());
                                } else {
                                    // Shorter sleeper periods follow the same two-hour off-run
                                    // split rule as the off-duty case.
                                    if (eve.getOffAcumUSA() >= 2) {

                                        acum.setOffSplit(1);
                                        acum.setOffSplitTimestamp(eve.getTimestamp());
                                        Event evReset = EventBL.findEventOfShitReset(acum, eveList);
                                        long timeStampOffDty = acum.getShiftStartTimestamp();
                                        if (evReset != null) {
                                            double offDty = evReset.getOffAcumUSA();
                                            timeStampOffDty = timeStampOffDty - (long) (offDty * 3600);
                                        }
                                        long timeStampOffDtyMax = eve.getTimestamp() - (long) (eve.getOffAcumUSA() * 3600);
                                        evSplit = SplitManagerBL.checkSBEventForSplitDynamic(timeStampOffDty, timeStampOffDtyMax, eve.getOffAcumUSA(), eveList);
                                        if (evSplit != null && prevEvent.getOffAcumUSA() < 2) {
                                            if (evSplit.getTimestamp() > acum.getShiftStartTimestamp()) {
                                                double sum = evSplit.getOnAcum() + prevEvent.getOffAcumUSA();
                                                double sumDAcum = evSplit.getdAcum();
                                                onAcum -= sum;
                                                dAcum -= sumDAcum;
                                                acum.setOnShiftAcum(acumShfit - sum);
                                                acum.setDrvShiftAcum(acum.getDrvShiftAcum() - sumDAcum);
                                            } else {
                                                double sum = prevEvent.getOffAcumUSA();
                                                onAcum -= sum;
                                                acum.setOnShiftAcum(acum.getOnShiftAcum() - sum);
                                            }
                                            acum.setShiftStartTimestamp(evSplit.getTimestamp());
                                            acum.setSb8H(0);
                                            acum.setSbSplitTimestamp(0L);
                                            acum.setSbSplitDuration(0);
                                            resetViolations(eve, acum, violations, driver, timeStampOffDtyMax);
                                        }
                                    }
                                }
                                // Sleeper time extends the shift total only when it is under 7
                                // hours and no split event was found, even one not applied above.
                                // For example, 3 hours of sleeper with no split found adds 3 hours
                                // less any exemption.
                                if (evSplit == null && timeBetween < 7) {
                                    amountExemption = EventBL.GetAmountExemption(prevEvent, eve, driver);
                                    onAcum += Math.abs(timeBetween - amountExemption);
                                    acum.setOnShiftAcum(acumShfit + Math.abs(timeBetween - amountExemption));
                                }
                                UpdateEventAcum(eve, onAcum, dAcum, 0, offAcum, 0);
                                checkInHomeBaseViolation(driver, acum, eve, eveList, violations);
                            }
                            // The break time and the check for a sleeper period ending in driving
                            // run only when no cycle reset happened. Coming from sleeper, only the
                            // CheckViolations branches for a new driving status can fire.
                            setLast30BreakTimestamp(eve, prevEvent, acum, eveList);
                            if (EventBL.GetNewDutyStatus(eve).equals("D")) {
                                CheckViolations(eve, prevEvent, acum, driver, eveList, violations);
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            // The failure is wrapped and rethrown, which ends the caller's replay loop.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Recalculates a driver's totals from a cycle start and saves the result. It chooses where to
     * start, counts the cycle's on-duty hours up to the first shift after the latest reset run,
     * replays later events on a fresh DriverAcum seeded with that count, then writes back changed
     * events, the totals, the schedule, a dashboard and the violations, queuing transfers. Nothing
     * happens when no DriverAcum is stored or no events follow the start.
     */
    public static void UpdateValuesForDutyStatusChange (Driver
    driver){
        try {
            DriverAcum currentAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (currentAcum != null) {

                long startTimestamp = EventManagerUtil.GetDaysCycleTimestamp(currentAcum, driver.getRuleSet());

                long startingCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, startTimestamp);

                // A cycle start before the rule set took effect is replaced by the earlier of 24
                // hours ago and the rule set's start. For example, a rule set started three days
                // ago gives its own start, and one started two hours ago gives 24 hours ago.
                if (startingCycleTimestamp < driver.getRuleSetTimestamp()) {
                    startingCycleTimestamp = (System.currentTimeMillis() / 1000) - (3600 * 24);
                    if (startingCycleTimestamp >= driver.getRuleSetTimestamp()) {
                        startingCycleTimestamp = driver.getRuleSetTimestamp();
                    }
                }

                startTimestamp = startingCycleTimestamp;

                // This first fetch, with 0 as the end, feeds only the search for the replay start.
                List<Event> allEventsTemp = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, 0L);

                // The replay starts at the last event of the first reset run after the cycle
                // start, and the on-duty hours before that point are summed separately as the
                // starting cycle total. When no run is found the start stays put and the sum is 0.
                long firstShiftLaterThanCycleReset = findFirstShiftLaterThanCycleReset(driver, allEventsTemp, startTimestamp);
                double cycleCalc = getOnDutyCycle(driver.getHosDriverId(), startTimestamp, firstShiftLaterThanCycleReset);

                startTimestamp = firstShiftLaterThanCycleReset;

                // Events are fetched again from the new start, because the earlier list began at
                // the cycle start.
                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, 0L);

                EventBL.RemoveDrivingAutomaticsDisableEvents(events);



                // Validate we have an event to start
                if(events == null || events.size() <= 0)
                    return;

                List<Violation> violations = new ArrayList<>();

                DriverAcum acum;
                long deferralTimestamp = currentAcum.getDeferralTimestamp();
                int deferralDay = currentAcum.getDeferralDay();
                int offDutyTimeDeferred = currentAcum.getOffDutyTimeDeferred();

                // The fresh DriverAcum is given the precomputed cycle total, the replay start, the
                // cycle start and the stored deferral values.
                acum = new DriverAcum(driver.getHosDriverId(), 0, 0, cycleCalc, startTimestamp, startingCycleTimestamp, 0, 0, 0, 0, 0, startTimestamp, 0, startTimestamp, 0, startTimestamp, deferralDay, deferralTimestamp, 0, 0, 0, 0, 0, 0, 0, startTimestamp, startTimestamp, 0, 0, 0, 0, 0, 0, 0, offDutyTimeDeferred, 0, 0);
                // Set after findFirstShiftLaterThanCycleReset, whose replay may have changed it.
                shiftBeforeActual = startTimestamp;

                List<Event> eveList = new ArrayList<>();
                Dashboard dashboard = null;

                int i = 0;
                Event prevEvent = null;
                Event prevEventPrev = null;
                for (i = 0; i < events.size(); i++) {

                    // Cloning keeps the originals in events so the comparison after the loop can
                    // find which ones changed.
                    Event event = (Event) events.get(i).clone();

                    prevEvent = null;
                    prevEventPrev = null;
                    if (i != 0) {
                        if (eveList.size() > 0) {
                            prevEvent = eveList.get(eveList.size() - 1);
                        }
                    }
                    if (i > 1) {
                        if (eveList.size() > 1) {
                            prevEventPrev = eveList.get(eveList.size() - 2);
                        }
                    }

                    if (prevEvent == null) {
                        // As in the other overload, the first event continues from the stored
                        // event before it, with that event's stored totals.
                        prevEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                        if (prevEvent == null) {
                            prevEvent = new Event();
                            prevEvent.setNewDriverStatus("OFF");
                            prevEvent.setHosHeaderId(0);
                            prevEvent.setTimestamp(0L);
                        }
                    }

                    if (prevEventPrev == null) {
                        prevEventPrev = new Event();
                        prevEventPrev.setNewDriverStatus("OFF");
                    }

                    updateValuesForNewDutyStatusChange(event, prevEvent, prevEventPrev, driver, acum, eveList, violations);

                    if (eveList.size() > 0)
                        eveList.set(eveList.size() - 1, prevEvent);
                    eveList.add(event);


                }

                // One copy is added per original, so the same index pairs each replayed event with
                // its original; only events whose values differ are saved and queued for upload.
                i = 0;
                for (Event ev : eveList) {
                    if (!ev.isEqual(events.get(i))) {
                        EventBL.UpdateEvent(ev);
                        EventBL.AddEventToTransfer(ev, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                    i++;
                }


                // The replayed totals replace the stored DriverAcum.
                DriverAcumBL.UpdateDriverAcum(acum, "EventManagerDynamicAsphaltBL 1");

                // The list holds at least one event because of the empty check above, so its last
                // event gives the current status.
                Event e = eveList.get(eveList.size() - 1);

                if (e != null) {
                    ScheduleBL.UpdateChangeStatusSchedule(e, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(e.getHosRuleSetId(), e.getAdverseConditions()));

                    String newDutyStatus = EventBL.GetNewDutyStatus(e);
                    dashboard = new Dashboard(acum.getHosDriverId(), acum.getOnShiftAcum(), acum.getDrvShiftAcum(), acum.getOnCycleAcum(), acum.getLastBreakTimestamp(), newDutyStatus, e.getTimestamp(), e.getLocation(), driver);

                    if (newDutyStatus.equals("D")) {
                        final int breakHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                        // The next break is due breakHours after the last break; for example, a
                        // last break at T with 8 break hours gives T + 28800.
                        final double newBreakTime = (acum.getLastBreakTimestamp() + (breakHours * 3600));
                        dashboard.setNext30Break((long) newBreakTime);
                    }

                }

                // The totals go out with the dashboard when one was built and alone otherwise.
                if (dashboard != null) {
                    DriverAcumBL.AddDriverAcumDashboardToTransfer(acum, dashboard);
                } else {
                    DriverAcumBL.AddDriverAcumToTransfer(acum);
                }

                // Stored violations after the replay start are deleted so this replay's violations
                // can take their place, and a delete transfer carrying the start timestamp is
                // queued if any rows went.
                int rows = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), startTimestamp);
                if (rows > 0) {
                    JSONObject json = new JSONObject();
                    json.put("timestamp", startTimestamp);
                    Transfer t = new Transfer();
                    t.setData(json.toString());
                    t.setHosDriverId(driver.getHosDriverId());
                    t.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                    TransferBL.AddTransferToTransfer(t);
                }

                // Duplicates are removed first, then each violation that EventBL.ValidateViolation
                // accepts against the original events is stored, given its local id and queued.
                violations = ViolationBL.RemoveRepeatedViolations(violations);
                for (Violation vi : violations) {
                    if (EventBL.ValidateViolation(vi, events)) {
                        int id = ViolationBL.AddViolation(vi);
                        vi.setLocalViolationId(id);
                        ViolationBL.AddViolationToTransferByDynamicAlgorithm(vi);
                    }
                }

            }
        } catch (Exception ex) {
            // Errors are logged and reported; writes done before the failure are not undone here.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

    }
}
