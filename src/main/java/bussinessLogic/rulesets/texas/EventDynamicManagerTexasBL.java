/*
 * Recomputes a driver's hours-of-service totals, reset markers and violations under the Texas
 * ruleset, starting from a reset point inside the current cycle. UpdateValuesForDutyStatusChange
 * finds the cycle start and then a reset point with findFirstShiftLaterThanCycleReset. It sums
 * prior on-duty time with getOnDutyCycle, then replays each later event through
 * updateValuesForNewDutyStatusChange. That replay attributes each gap to the previous event's
 * status, applies cycle and shift resets and sleeper-split adjustments, and collects violations
 * from checkViolations. A single DriverAcum is mutated in place by every helper as the running
 * state, and results are stored and queued for transfer only after the replay finishes.
 */
package bussinessLogic.rulesets.texas;

import bussinessLogic.DriverAcumBL;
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

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Only UpdateValuesForDutyStatusChange and getOnDutyCycle are public; every other method is a step
 * of the replay and relies on the caller passing the shared DriverAcum and a non-null previous
 * event.
 */
public class EventDynamicManagerTexasBL {
    private static final String TAG = EventDynamicManagerTexasBL.class.getSimpleName();

    /**
     * Handles enough consecutive off time to restart the cycle: cycle total goes to zero and the
     * shift, sleeper-split and break timestamps all move to this event, while the new cycle start
     * comes from EventManagerUtil for this timestamp.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event currentInsEvent, Event prevEvent){
        try {
            long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentInsEvent.getTimestamp());
            UpdateDriverAcum(driverAcum, 0.0, currentInsEvent.getTimestamp(), cycleStartTimestamp, currentInsEvent.getTimestamp(), currentInsEvent.getTimestamp(), currentInsEvent.getTimestamp());

            // Only the latest event in a run of off time keeps a reset marker, so the previous
            // event's marker is cleared while its totals stay; its offDuty value is passed as
            // offAcum, and UpdateEventAcum writes it into both fields.
            if (prevEvent.getResetType() != 0)
                UpdateEventAcum(prevEvent, prevEvent.getOnAcum(), prevEvent.getdAcum(), 0, prevEvent.getOffDuty(), prevEvent.getOnDuty(), prevEvent.getOnDuty24H());

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.CycleReset: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Returns the hours between the daily anchor and currentEventTS, where the anchor is the cycle
     * start's time of day placed on the start's day or the end's day. It returns 0 when neither
     * anchor lies strictly inside the span. Inputs are epoch seconds. For example, with a 06:00
     * cycle start, a span from 04:00 to 09:00 gives 3.0.
     */
    private static double GetOnDuty24HBetweenStatus(long prevEventTS, long currentEventTS, long cycleStartTS){
        try {
            Date startDate = new Date(prevEventTS* 1000L);
            Date endDate = new Date(currentEventTS* 1000L);
            Date cycleStartDate = new Date(cycleStartTS * 1000L);

            // Calendar.getInstance uses the default time zone, so the anchor's wall-clock time,
            // and therefore the result, follows the device zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(cycleStartDate);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(startDate);
            cal1.set(Calendar.HOUR_OF_DAY, hour);
            cal1.set(Calendar.MINUTE, minute);
            cal1.set(Calendar.SECOND, second);
            Date dateRepresentation1 = cal1.getTime();

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(endDate);
            cal2.set(Calendar.HOUR_OF_DAY, hour);
            cal2.set(Calendar.MINUTE, minute);
            cal2.set(Calendar.SECOND, second);
            Date dateRepresentation2 = cal2.getTime();

            boolean between = false;
            Date dateRep = null;
            // The anchor on the start's day is tried first, so a span covering more than one
            // anchor measures only from the earliest one.
            if(startDate.before(dateRepresentation1) && endDate.after(dateRepresentation1)){
                dateRep = dateRepresentation1;
                between = true;
            } else if (startDate.before(dateRepresentation2) && endDate.after(dateRepresentation2)) {
                dateRep = dateRepresentation2;
                between = true;
            }
            if (between)
                return ((currentEventTS - (dateRep.getTime() / 1000L)) / 3600.0);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.GetOnDuty24HBetweenStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return 0;
    }

    /**
     * Marks a shift reset once the chained off time reaches the ruleset's shift reset hours; the
     * shift counters restart at this event, but the cycle total and cycle start carry over.
     */
    private static void ShiftReset(Driver driver, DriverAcum driverAcum, Event currentInsEvent, Event prevEvent, List<Event> originalEvents){
        try {
            if (currentInsEvent.getOffAcumUSA() > 0 && currentInsEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // Only a shift marker (1) on the previous event moves to this one; a cycle marker
                // (2) is left in place.
                if (prevEvent.getResetType() == 1)
                    prevEvent.setResetType(0);

                // Shift start, sleeper-split and break timestamps all become this event's
                // timestamp, which later split checks and the dashboard read.
                UpdateDriverAcum(driverAcum, driverAcum.getOnCycleAcum(), currentInsEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), currentInsEvent.getTimestamp(), currentInsEvent.getTimestamp(), currentInsEvent.getTimestamp());

                currentInsEvent.setResetType(1);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.DailyClean: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Restarts shift-level state: driving and on-duty shift totals, every violation flag, sleeper
     * and off-split counters are zeroed, and clearing the flags lets checkViolations report each
     * limit again after the reset.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long sb8HTimestamp, long offSplitHTimestamp, long lastBreakHTimestamp){
        try {
            driverAcum.setDrvShiftAcum(0.0);
            driverAcum.setOnShiftAcum(0.0);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(sb8HTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitHTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakHTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * The offAcum argument is written to both offAcum and offDuty; offDuty24H, driving and
     * driving24H are left as they are.
     */
    private static void UpdateEventAcum(Event ins, double onAcum, double dAcum, int resetType, double offAcum, double onDuty, double onDuty24H){
        try {
            ins.setOnAcum(onAcum);
            ins.setdAcum(dAcum);
            ins.setResetType(resetType);
            ins.setOffAcum(offAcum);
            ins.setOffDuty(offAcum);
            ins.setOnDuty(onDuty);
            ins.setOnDuty24H(onDuty24H);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.UpdateEventAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    /**
     * Entry point after a status change: it rebuilds the accumulator from a reset point within the
     * current cycle, replays every later event on clones, writes back only those that changed, and
     * replaces stored violations from that point on. Returns early when no stored DriverAcum
     * exists.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long startTimestamp) {
        try {

        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        if(driverAcum == null)
            return;

        long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, startTimestamp);

        // Replays the events from the cycle start to find the reset point; if none qualifies, the
        // cycle start itself is used.
        long cycleResetTS = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, 0), cycleStartTimestamp);

        // On-duty hours from the cycle start up to the reset point seed the cycle total, since the
        // replay below begins at the reset point; when both timestamps are equal this is 0.
        double cycleAcum = getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, cycleResetTS);

        // The same 0 end bound as above is passed; automatic driving events that
        // RemoveDrivingAutomaticsDisableEvents filters out take no part in the replay.
        List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleResetTS, 0);
        EventBL.RemoveDrivingAutomaticsDisableEvents(events);
        if(events != null && events.size() > 0) {
            // A fresh accumulator with zeroed shift counters and flags, the seeded cycle total,
            // the reset point as shift and split timestamps, and the stored deferral values
            // carried over.
            DriverAcum newDriverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, cycleAcum, cycleResetTS, cycleStartTimestamp, 0, 0, 0, 0, 0.0, cycleResetTS, 0, cycleResetTS, 0, cycleResetTS, driverAcum.getDeferralDay(), driverAcum.getDeferralTimestamp(), 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, cycleResetTS, cycleResetTS, 0, 0, 0, 0, 0, 0, 0.0, driverAcum.getOffDutyTimeDeferred(), 0.0, 0L);

            List<Event> newEvents = new ArrayList<Event>();
            List<Violation> newViolations = new ArrayList<Violation>();
            // Actualizar todos los eventos a partir de cycleResetTS
            for (int i = 0; i < events.size(); i++) {
                // Cloning keeps the fetched list untouched so each recalculated event can be
                // compared with its stored form below.
                Event currentEvent = (Event) events.get(i).clone();

                Event prevEvent = null;
                // newEvents grows by one per pass, so after the first pass the previous event is
                // always the recalculated clone, which carries fresh totals and any reset-marker
                // change.
                if (i != 0 && newEvents.size() > 0)
                    prevEvent = newEvents.get(newEvents.size() - 1);

                if (prevEvent == null) {
                    // For the first event the stored event before it is used, or a synthetic OFF
                    // at timestamp 0; that fetched event is never written back even if ShiftReset
                    // clears its marker.
                    prevEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                    if (prevEvent == null) {
                        prevEvent = new Event();
                        prevEvent.setNewDriverStatus("OFF");
                        prevEvent.setHosHeaderId(0);
                        prevEvent.setTimestamp(0);
                    }
                }

                // Mutates currentEvent, prevEvent and newDriverAcum, and appends any violations
                // found to newViolations.
                updateValuesForNewDutyStatusChange(currentEvent, prevEvent, driver, newDriverAcum, newEvents, newViolations);

                if (newEvents.size() > 0)
                    newEvents.set(newEvents.size() - 1, prevEvent);

                newEvents.add(currentEvent);
            }

            // newEvents and events stay index-aligned because one clone is added per fetched
            // event; only events whose values changed are stored and queued with the ADD_EVENT
            // motive.
            int i1 = 0;
            for (Event newEvent : newEvents) {
                if (!newEvent.isEqual(events.get(i1)))
                {
                    EventBL.UpdateEvent(newEvent);
                    EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }
                i1++;
            }
            // The accumulator is persisted once, after the whole replay has run over it.
            DriverAcumBL.UpdateDriverAcum(newDriverAcum, "EventDynamicManagerTexasBL 1");

            Dashboard dashboard = null;
            // The dashboard reflects the last replayed event's status, timestamp and location
            // together with the final shift and cycle totals.
            Event currentEvent = newEvents.get(newEvents.size() - 1);
            if (currentEvent != null) {
                ScheduleBL.UpdateChangeStatusSchedule(currentEvent, driver, false);

                String status = EventBL.GetNewDutyStatus(currentEvent);
                dashboard = new Dashboard(newDriverAcum.getHosDriverId(),
                        newDriverAcum.getOnShiftAcum(),
                        newDriverAcum.getDrvShiftAcum(),
                        newDriverAcum.getOnCycleAcum(),
                        newDriverAcum.getLastBreakTimestamp(),
                        status,
                        currentEvent.getTimestamp(),
                        currentEvent.getLocation(), driver);
            }

            if (dashboard != null)
                DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
            else
                DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);

            //Se borran todas las violaciones a partir del inicio del recalculo

            int rowsAffected = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), cycleResetTS);
            // Stored violations from the reset point onward are deleted before the recomputed ones
            // are added; a DELETE_VIOLATIONS transfer carrying that timestamp is queued only when
            // rows were actually removed.
            if (rowsAffected > 0)
            {
                JSONObject data = new JSONObject();
                data.put("timestamp", cycleResetTS);

                Transfer transferItem = new Transfer();
                transferItem.setData(data.toString());
                transferItem.setHosDriverId(driver.getHosDriverId());
                transferItem.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());

                TransferBL.AddTransferToTransfer(transferItem);
            }


            // The replay can report the same limit more than once, so duplicates are dropped
            // before anything is stored.
            newViolations = ViolationBL.RemoveRepeatedViolations(newViolations);

            for (Violation violation : newViolations) {
                // Validation runs against the fetched events, not the recalculated clones.
                if (!EventBL.ValidateViolation(violation, events))
                    continue;

                // The local id returned by the insert is set on the violation before it is queued
                // for transfer.
                int violationId = ViolationBL.AddViolation(violation);
                violation.setLocalViolationId(violationId);

                ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
            }
        }
    }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Checks three limits in turn: shift driving, shift on-duty and cycle on-duty, each against
     * the running total in driverAcum. A limit is reported once per reset because its flag is set
     * when a violation is added. Any null argument makes it do nothing.
     */
    private static void checkViolations(Event currentEvent, Event prevEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations){
        if (currentEvent == null || prevEvent == null || driverAcum == null || driver == null || violations == null)
            return;

        try {

            String prevStatus = EventBL.GetNewDutyStatus(prevEvent);
            String currentStatus = EventBL.GetNewDutyStatus(currentEvent);

       /* Including Adverse Flag check for driving shift hour.
        Done to identify driving shift type*/
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            boolean isAdverseEnable = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentEvent.getHosRuleSetId(), currentEvent.getAdverseConditions());
            int maxHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseEnable);

            // The code is zeroed unless the ruleset defines both a code and a positive limit, the
            // flag is still clear, and the total exceeds the limit; adverse conditions can change
            // the driving limit.
            if (!(violationCode > 0 && maxHours > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > maxHours)) {
                violationCode = 0;
            }

            Violation violation = null;

            if (violationCode > 0)
            {
                // The limit is turned into seconds here, and maxHours / 3600 recovers whole hours
                // for the crossing calculation and the message.
                maxHours *= 3600;
                if (prevStatus.equals("D"))
                {
                    // Finds when the limit was crossed by stepping back the overage from this
                    // event: limit 12 h, total 12.5 h, event at 100000 gives 100000 - 0.5 * 3600 =
                    // 98200; a violation is built only if that moment falls after the previous
                    // event.
                    long checkSeconds = (long)(currentEvent.getTimestamp() - (driverAcum.getDrvShiftAcum() - maxHours / 3600) * 3600.0);
                    if (checkSeconds > prevEvent.getTimestamp() && checkSeconds <= currentEvent.getTimestamp()) {
                        violation = new Violation(currentEvent.getHosDriverId(), prevEvent.getTimestamp(), checkSeconds, violationCode, String.valueOf(maxHours / 3600) + "-Hours Shift Driving Limit");
                        ApolloLogger.getInstance().d("EventDynamicManagerTexasBL", "In checkViolationsShift 1 Triggered violation: " + (maxHours / 3600) + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                    }
                }
                else if (currentStatus.equals("D"))
                {
                    // When the previous status was not driving but driving starts while already
                    // over the limit, the violation is a single instant at this event.
                    violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), violationCode, String.valueOf(maxHours / 3600) + "-Hours Shift Driving Limit");
                    ApolloLogger.getInstance().d("EventDynamicManagerTexasBL", "In checkViolationsShift 2 Triggered violation: " + (maxHours / 3600) + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                }

                if (violation != null)
                {
                    // Setting the flag stops later events in the same shift from reporting this
                    // limit again.
                    driverAcum.setVioDrvShift(1);
                    violations.add(violation);
                }
            }


             /* Including Adverse Flag check for On Duty.
        Done to identify driving shift type*/
            int onDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseEnable,currentEvent.getIsShortHaulEnabled());
            // The on-duty shift limit also depends on the event's short-haul setting, besides the
            // adverse flag.
            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

            if (!(violationCode > 0 && onDutyShiftHours > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > onDutyShiftHours)) {
                violationCode = 0;
            }

            violation = null;

            if (violationCode > 0)
            {
                onDutyShiftHours *= 3600;
                if (prevStatus.equals("D"))
                {
                    long checkSeconds = (long)(currentEvent.getTimestamp() - (driverAcum.getOnShiftAcum() - onDutyShiftHours / 3600) * 3600.0);
                    if (checkSeconds > prevEvent.getTimestamp() && checkSeconds <= currentEvent.getTimestamp()) {
                        violation = new Violation(currentEvent.getHosDriverId(), prevEvent.getTimestamp(), checkSeconds, violationCode, String.valueOf(onDutyShiftHours / 3600) + "-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d("EventDynamicManagerTexasBL", "In checkViolationsShift 3 Triggered violation: " + (onDutyShiftHours / 3600) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                    }
                }
                else if (currentStatus.equals("D"))
                {
                    violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), violationCode, String.valueOf(onDutyShiftHours / 3600) + "-Hours Shift OnDuty Limit");

                    ApolloLogger.getInstance().d("EventDynamicManagerTexasBL", "In checkViolationsShift 4 Triggered violation: " + (onDutyShiftHours / 3600) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                }

                if (violation != null)
                {
                    driverAcum.setVioOnShift(1);
                    violations.add(violation);
                }
            }

            int onDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            // The cycle check is last, so it can simply return when it does not apply.
            if (!(violationCode > 0 && onDutyCycleHours > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > onDutyCycleHours))
                return;

            violation = null;
            onDutyCycleHours *= 3600;

            if (prevStatus.equals("D")) {
                // Same crossing calculation as above, using the cycle total and the cycle limit.
                long checkSeconds = (long)(currentEvent.getTimestamp() - (driverAcum.getOnCycleAcum() - onDutyCycleHours / 3600) * 3600.0);
                if (checkSeconds > prevEvent.getTimestamp() && checkSeconds <= currentEvent.getTimestamp()) {
                    violation = new Violation(currentEvent.getHosDriverId(), prevEvent.getTimestamp(), checkSeconds, violationCode, String.valueOf(onDutyCycleHours / 3600) + " Hours On-Duty Limit");
                    ApolloLogger.getInstance().d("EventDynamicManagerTexasBL", "In checkViolationsShift 5 Triggered violation: " +  (onDutyCycleHours / 3600) + "-Hours On-Duty Limit" + new Gson().toJson(violation));
                }
            }
            else if (currentStatus.equals("D"))
            {
                violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), violationCode, String.valueOf(onDutyCycleHours / 3600) + " Hours On-Duty Limit");
                ApolloLogger.getInstance().d("EventDynamicManagerTexasBL", "In checkViolationsShift 6 Triggered violation: " + (onDutyCycleHours / 3600) + "-Hours On-Duty Limit" + new Gson().toJson(violation));
            }

            if (violation != null)
            {
                driverAcum.setVioOnCycle(1);
                violations.add(violation);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.CheckViolations: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Replays the chunk in place on the fetched events with a scratch accumulator and throwaway
     * lists, only to read the reset markers this produces. It returns the timestamp of the last
     * event in the first unbroken run of reset events at or after cycleStartTS. The run must be
     * followed by a non-reset event. Otherwise cycleStartTS is returned.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> eventsChunk, long cycleStartTS){
        if (eventsChunk != null)
        {
            List<Violation> violations = new ArrayList<Violation>();
            List<Event> newEvents = new ArrayList<Event>();
            DriverAcum driverAcum = new DriverAcum();
            long cycleResetTS = 0;

            for (int i = 0; i < eventsChunk.size(); i++)
            {
                Event prevEvent = null;
                if (i > 0)
                    prevEvent = eventsChunk.get(i - 1);

                if (prevEvent == null)
                {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                    prevEvent.setHosHeaderId(0);
                    prevEvent.setTimestamp(0);
                }

                Event currentEvent = eventsChunk.get(i);

                // Here the previous event is the chunk element already replayed in the prior pass,
                // so markers chain across events the same way as in the main replay.
                updateValuesForNewDutyStatusChange(currentEvent, prevEvent, driver, driverAcum, newEvents, violations);

                // The marker is read after the replay, so a reset that ShiftReset moved from the
                // previous event to this one is followed to this event.
                if (eventsChunk.get(i).getResetType() > 0 && eventsChunk.get(i).getTimestamp() >= cycleStartTS)
                    cycleResetTS = eventsChunk.get(i).getTimestamp();
                else if (cycleResetTS != 0)
                    return cycleResetTS;
            }
        }

        return cycleStartTS;
    }

    /**
     * Sums hours spent in ON, D, YM or PS between cycleStartTS and the events up to cycleEndTS,
     * counting each gap toward the status that started it. Returns 0 for a start of 0 or less, or
     * when start is not before end. An exception stops the sum and the partial total is returned.
     */
    public static double getOnDutyCycle(int driverId, long cycleStartTS, long cycleEndTS){
        double hours = 0.0;
        if (cycleStartTS <= 0 || cycleStartTS >= cycleEndTS)
            return hours;

        try {
            List<Event> events = EventBL.GetEventsByTimestamps(driverId, cycleStartTS, cycleEndTS);
            Event prevEvent = null;
            for (Event event : events) {
                // Events at or before the start only serve as the status in force when the window
                // opens.
                if (event.getTimestamp() <= cycleStartTS) {
                    prevEvent = event;
                    continue;
                }

                // Without such an event, the stored event before this one supplies the status, or
                // OFF is assumed.
                if (prevEvent == null)
                    prevEvent = EventBL.GetBefore(driverId, event.getTimestamp());

                if (prevEvent == null) {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                }

                String prevStatus = EventBL.GetNewDutyStatus(prevEvent);
                // ON-WT and all off statuses add nothing here, unlike the replay, which counts
                // ON-WT as on duty.
                if (!"ON".equals(prevStatus) && !"D".equals(prevStatus) && !"YM".equals(prevStatus) && !"PS".equals(prevStatus))
                {
                    prevEvent = event;
                    continue;
                }

                // An automatic driving event flagged as an error contributes no time.
                if(EventBL.isAutomaticDrivingEventMarkedAsError(prevEvent)) {
                    prevEvent = event;
                    continue;
                }

                // Time before the window is clipped: an ON event at 0, start 1000 and next event
                // 4600 adds (4600 - 1000) / 3600 = 1.0 h.
                if (prevEvent.getTimestamp() >= cycleStartTS)
                    hours += ((event.getTimestamp() - prevEvent.getTimestamp()) / 3600.0);
                else if (prevEvent.getTimestamp() < cycleStartTS)
                    hours += ((event.getTimestamp() - cycleStartTS) / 3600.0);

                prevEvent = event;
            }
        } catch (Exception ignored) { }

        return hours;
    }

    /**
     * Recomputes one event from the previous one: the gap between them is charged to the previous
     * event's status, the event's own totals and reset marker are rebuilt, and driverAcum is
     * advanced. Callers always pass a previous event, real or synthetic.
     */
    private static void updateValuesForNewDutyStatusChange(Event currentInsEvent, Event prevEvent, Driver driver, DriverAcum driverAcum, List<Event> originalEvents, List<Violation> newViolations) {

        try {
            // All per-event values start from zero, so any branch that sets nothing leaves the
            // event with empty totals.
            currentInsEvent.setResetType(0);
            currentInsEvent.setOnAcum(0.0);
            currentInsEvent.setdAcum(0.0);
            currentInsEvent.setOnDuty(0.0);
            currentInsEvent.setOffAcum(0.0);
            currentInsEvent.setOnDuty24H(0.0);
            currentInsEvent.setOffDuty(0.0);
            currentInsEvent.setOffDuty24H(0.0);
            currentInsEvent.setDriving(0.0);
            currentInsEvent.setDriving24H(0.0);
            currentInsEvent.setOffAcumUSA(0.0);
            if (prevEvent == null)
                return;

            // Gap in hours between the two events; 5400 s gives 1.5.
            double duration = ((double) (currentInsEvent.getTimestamp() - prevEvent.getTimestamp()) / 3600);
            currentInsEvent.setDurationTime(duration);

            String prevStatus = EventBL.GetNewDutyStatus(prevEvent);

            // The status being left decides what the gap counts as; unlisted statuses add nothing.
            switch (prevStatus) {
                case "ON":
                case "PS":
                case "YM":
                case "ON-WT":
                    double toAdd;

                    // The exemption amount from EventBL is removed from the gap; onAcum grows,
                    // dAcum carries over, and the shift and cycle totals grow by the same amount.
                    toAdd = Math.abs(duration - EventBL.GetAmountExemption(prevEvent, currentInsEvent, driver));
                    double onDuty24H = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), currentInsEvent.getTimestamp(), driverAcum.getCycleStartTimestamp());
                    UpdateEventAcum(currentInsEvent, prevEvent.getOnAcum() + toAdd, prevEvent.getdAcum(), 0, 0.0, toAdd, onDuty24H);
                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + toAdd);
                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + toAdd);

                    break;

                // Driving also adds to the driving total and is checked for limits at once; when
                // the condition below is false, the event keeps the zeroed totals.
                case "D":
                    // Automatic driving events flagged through clientData1 add no time
                    if (!EventBL.isEventDrivingAutomatic(prevEvent) || prevEvent.getClientData1() != 1) {
                        toAdd = Math.abs(duration - EventBL.GetAmountExemption(prevEvent, currentInsEvent, driver));
                        onDuty24H = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), currentInsEvent.getTimestamp(), driverAcum.getCycleStartTimestamp());
                        UpdateEventAcum(currentInsEvent, prevEvent.getOnAcum() + toAdd, prevEvent.getdAcum() + toAdd, 0, 0.0, toAdd, onDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + toAdd);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + toAdd);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + toAdd);
                        checkViolations(currentInsEvent, prevEvent, driverAcum, driver, newViolations);
                    }

                    break;

                case "OFF":
                case "SB":
                case "PU":
                    // Off, sleeper and personal-use gaps chain into offAcumUSA, so consecutive off
                    // events together can reach reset thresholds.
                    currentInsEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + duration);
                    // A cycle reset takes precedence: the event gets marker 2, zero on and driving
                    // totals, and the switch ends without the shift reset or split check.
                    if (currentInsEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                        CycleReset(driver, driverAcum, currentInsEvent, prevEvent);
                        UpdateEventAcum(currentInsEvent, 0, 0.0, 2, duration, 0.0, 0.0);
                        break;
                    } else {
                        currentInsEvent.setOffAcum(duration);
                        currentInsEvent.setOffDuty(duration);
                    }

                    // May set marker 1 and restart the shift counters; in that case the event's on
                    // and driving totals stay zero.
                    ShiftReset(driver, driverAcum, currentInsEvent, prevEvent, originalEvents);

                    // Without a shift reset, totals carry over from the previous event, apart from
                    // the split adjustment below.
                    if (currentInsEvent.getResetType() != 1) {
                        toAdd = prevEvent.getdAcum();
                        double toAdd2 = prevEvent.getOnAcum();
                        // A sleeper gap of at least two hours may pair with an earlier rest for a
                        // split; the window runs from the shift start, moved back by the off time
                        // chained at that event, to the start of the current off period.
                        if (prevStatus.equals("SB") && currentInsEvent.getDurationTime() >= 2.0) {
                            long startTime;

                            Event eventAtShiftStartTime = EventBL.GetEvent(currentInsEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                            if (eventAtShiftStartTime != null)
                                startTime = driverAcum.getShiftStartTimestamp() - (long) (eventAtShiftStartTime.getOffAcumUSA() * 3600);
                            else
                                startTime = driverAcum.getShiftStartTimestamp();

                            long endTime = currentInsEvent.getTimestamp() - (long) (currentInsEvent.getOffAcumUSA() * 3600);

                            List<Event> events = EventBL.GetEventsByTimestamps(currentInsEvent.getHosDriverId(), startTime, endTime);

                            Event prev34H = SplitManagerBL.checkSBEventForSplitTexasDynamic(startTime, endTime, currentInsEvent.getOffAcumUSA(), events);
                            // A split found after the shift start moves the shift start to that
                            // event and removes the time it had accumulated from both the event
                            // and the shift totals; the sleeper-split state is then cleared.
                            if (prev34H != null && prev34H.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                toAdd2 -= prev34H.getOnAcum();
                                toAdd -= prev34H.getdAcum();

                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - prev34H.getOnAcum());
                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - prev34H.getdAcum());
                                driverAcum.setShiftStartTimestamp(prev34H.getTimestamp());

                                driverAcum.setSb8H(0);
                                driverAcum.setSbSplitTimestamp(0);
                                driverAcum.setSbSplitDuration(0.0);
                            }
                        }
                        // offAcum and offDuty both get this gap alone, not the chained off time
                        // held in offAcumUSA.
                        UpdateEventAcum(currentInsEvent, toAdd2, toAdd, 0, duration, 0.0, 0.0);
                    }
                    break;
                default:
                    break;

            }

            // A change into driving is checked whatever the previous status was, so driving that
            // starts already over a limit is caught; a limit reported in the D branch above is not
            // repeated because its flag is set.
            if (EventBL.GetNewDutyStatus(currentInsEvent).equals("D"))
                checkViolations(currentInsEvent, prevEvent, driverAcum, driver, newViolations);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerTexasBL.UpdateValuesForNewDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
}
