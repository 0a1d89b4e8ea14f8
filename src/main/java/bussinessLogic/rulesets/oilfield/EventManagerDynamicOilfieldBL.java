/*
 * Recomputes a driver's hours-of-service totals under an oilfield rule set by replaying
 * duty-status events from the latest reset. It then writes back the changed events, the driver
 * accumulator, a dashboard snapshot and the violations, queuing each for transfer.
 * UpdateValuesForDutyStatusChange first finds the cycle start. findFirstShiftLaterThanCycleReset
 * replays from there to find the first reset, and getOnDutyCycle sums the on-duty hours before it.
 * Each later event is cloned and passed, with the one or two events before it, to
 * updateValuesForNewDutyStatusChange. That method fills the event's accumulators from the interval
 * that ends at it and changes a shared DriverAcum, raising shift or cycle resets, break updates
 * and limit violations as they occur. The static isAdverseConditionsStarted flag is the only state
 * kept across calls; it changes the shift and driving limits used by the violation checks.
 */
package bussinessLogic.rulesets.oilfield;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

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
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

public class EventManagerDynamicOilfieldBL {

    /**
     * Prefix for debug logs; also sent, with " 1" appended, as the caller label when the
     * recalculated accumulator is saved.
     */
    private static final String TAG = "EventManagerDynamicOilfieldBL";

    /**
     * Shared by every call. Cleared at the start of each recalculation and by
     * resetAdverseConditions on every shift or cycle reset. Read by both violation checks to pick
     * the on-duty shift and driving limits from EventManagerUtil.
     */
    private static boolean isAdverseConditionsStarted = false;

    /**
     * Public entry point. Rebuilds the accumulators for every event from the last reset onward and
     * persists only what changed. It returns without writing anything when the driver has no
     * stored accumulator or no events follow the reset. Any exception is logged, and whatever was
     * already written before it stays in place.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long projectedEventTimestamp)
    {
        try
        {
            // Cleared before any replay, so an adverse-conditions state left by an earlier call
            // cannot change the limits used in this one.
            isAdverseConditionsStarted = false;

            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if(driverAcum == null)
                return;

            // Cycle start for the projected time, worked out by EventManagerUtil. It is both the
            // lower bound of the pre-pass below and the start of the cycle-hours sum.
            long ultimoTimestampGeneral = EventManagerUtil.GetStartingCycleTimestamp(driver, projectedEventTimestamp);
            // Replays every event from the cycle start to find where the current shift begins. The
            // result is the timestamp of the last event in the first run of reset events at or
            // after the cycle start. When no such run ends inside the list, the cycle start itself
            // is returned.
            long lastReset = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), ultimoTimestampGeneral, 0), ultimoTimestampGeneral);

            // On-duty hours between cycle start and lastReset. They seed the new cycle total, so
            // time worked before the replay window still counts toward the cycle limit. The result
            // is 0 when lastReset equals the cycle start, because getOnDutyCycle requires from <
            // to.
            double dOnCycleBC = getOnDutyCycle(driver.getHosDriverId(), ultimoTimestampGeneral, lastReset);

            // Only events from lastReset onward are recalculated. Their order is the order in
            // which accumulators chain from one event to the next.
            List<Event> eventos = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), lastReset, 0);


            // The return value is not kept, so whatever this does must act on eventos itself.
            // newEventList is built one entry per remaining element, and the index-by-index
            // comparison below relies on that.
            EventBL.RemoveDrivingAutomaticsDisableEvents(eventos);

            // Deferral day, deferral timestamp and deferred off-duty time are the only values
            // carried over from the stored accumulator; every other total restarts.
            int iDeferralDay = driverAcum.getDeferralDay();
            long lDeferralTimestamp = driverAcum.getDeferralTimestamp();
            int iOffDutyTimeDeferred = driverAcum.getOffDutyTimeDeferred();
            if(eventos != null && eventos.size() > 0)
            {
                DriverAcum driverAcumNew;
                // Fresh accumulator: shift on-duty and driving totals start at 0, the cycle total
                // starts at dOnCycleBC, and lastReset fills several timestamp positions. The
                // argument order follows the DriverAcum constructor exactly, so a shifted argument
                // silently changes a different field.
                driverAcumNew = new DriverAcum(driver.getHosDriverId(), 0.00, 0.00, dOnCycleBC, lastReset, ultimoTimestampGeneral, 0, 0, 0, 0, 0.0, lastReset, 0, lastReset, 0,
                    lastReset, iDeferralDay, lDeferralTimestamp, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, lastReset, lastReset, 0, 0, 0, 0, 0, 0, 0.0, iOffDutyTimeDeferred, 0.0, 0);

                // newEventList receives the recalculated clones in event order and serves as
                // history for split and break lookups. newViolations collects candidates that are
                // deduplicated before insertion.
                List<Event> newEventList = new ArrayList<>();
                List<Violation> newViolations = new ArrayList<>();

                for(int iEvento = 0; iEvento < eventos.size(); iEvento++)
                {
                    // The recalculation changes the clone. The untouched entry in eventos is used
                    // below to decide whether the event must be written back and to validate
                    // violations.
                    Event eventoBeta = (Event) eventos.get(iEvento).clone();
                    Event eventoAnterior = null;
                    Event eventoBAnterior = null;
                    // The previous event is taken from the recalculated list, so each event chains
                    // from freshly computed totals rather than the stored ones.
                    if(iEvento != 0 && newEventList.size() > 0)
                    {
                        eventoAnterior = newEventList.get(newEventList.size() - 1);
                    }
                    // The event two back is needed only by the SB/PS pairing rules, where a rest
                    // period is judged together with the interval before it.
                    if(iEvento > 1 && newEventList.size() > 1)
                    {
                        eventoBAnterior = newEventList.get(newEventList.size() - 2);
                    }

                    if (eventoAnterior == null)
                    {
                        // For the first event the stored predecessor is used as is, with its
                        // persisted totals, because it lies before the replay window.
                        eventoAnterior = EventBL.GetBefore(driver.getHosDriverId(), eventoBeta.getTimestamp());
                        if (eventoAnterior == null)
                        {
                            eventoAnterior = new Event();
                            eventoAnterior.setNewDriverStatus("OFF");
                            eventoAnterior.setHosHeaderId(0);
                            // With no predecessor at all, a synthetic OFF event at time 0 is used.
                            // Its interval is then huge: an event at 1,700,000,000 s gets about
                            // 472,222 hours of off time.
                            eventoAnterior.setTimestamp(0);
                        }
                    }
                    if (eventoBAnterior == null)
                    {
                        // Default OFF second-previous event, so the SB/PS pairing checks cannot
                        // match for the first two events.
                        eventoBAnterior = new Event();
                        eventoBAnterior.setNewDriverStatus("OFF");
                    }
                    // Fills eventoBeta's accumulators and may also change eventoAnterior (the SB
                    // rule rewrites it), driverAcumNew and newViolations.
                    updateValuesForNewDutyStatusChange(eventoBeta, eventoAnterior, eventoBAnterior, driver, driverAcumNew, newEventList, newViolations);
                    if(newEventList.size() > 0) //Antes de insertar el evento actual, se actualiza el último con los nuevos valores.
                        newEventList.set(newEventList.size() - 1, eventoAnterior);

                    newEventList.add(eventoBeta);
                }
                //Se sustituyen los eventos viejos por la lista de eventos nuevos
                int eventCounter = 0;
                // Events are matched by position with the originals. Only those whose recalculated
                // values differ are updated locally and queued as ADD_EVENT transfers.
                for (Event newEvent : newEventList) {
                    if(!newEvent.isEqual(eventos.get(eventCounter))) {
                        EventBL.UpdateEvent(newEvent);
                        EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                    eventCounter++;
                }
                // The driver is saved because any reset during the replay clears its
                // adverse-conditions value.
                DriverBL.UpdateDriver(driver);
                DriverAcumBL.UpdateDriverAcum(driverAcumNew,TAG+" 1");

                Dashboard dashboard = null;
                // The list holds one entry per element of eventos, which is non-empty here, so
                // this index is valid.
                Event lastEvent = newEventList.get(newEventList.size() - 1);
                if (lastEvent != null)
                {
                    // The schedule follows the final duty status, together with whether that
                    // event's rule set allows adverse conditions.
                    ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(lastEvent.getHosRuleSetId(),lastEvent.getAdverseConditions()));
                    String statusCodeEvent = EventBL.GetNewDutyStatus(lastEvent);
                    dashboard = new Dashboard(driverAcumNew.getHosDriverId(), driverAcumNew.getOnShiftAcum(), driverAcumNew.getDrvShiftAcum(), driverAcumNew.getOnCycleAcum(), driverAcumNew.getLastBreakTimestamp(),statusCodeEvent, lastEvent.getTimestamp(), lastEvent.getLocation(), driver);
                    if (statusCodeEvent.equals("D"))
                    {
                        int hoursMandatoryBreak = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                        // The next required break falls the rule set's break-hours amount after
                        // the last break. Example: last break at 1,000,000 s with 8 hours gives
                        // 1,000,000 + 28,800 = 1,028,800.
                        dashboard.setNext30Break(((long) (driverAcumNew.getLastBreakTimestamp() + (double)(hoursMandatoryBreak * 60 * 60))));
                    }
                }

                // The dashboard stays null only when the last list element is null. In that case
                // the accumulator is queued without a snapshot.
                if (dashboard != null)
                {
                    DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcumNew, dashboard);
                }

                else
                {
                    DriverAcumBL.AddDriverAcumToTransfer(driverAcumNew);
                }
                // Old violations from the recalculation start onward are deleted, and the deletion is
                // synced, before the recalculated ones are added. Reversing the order would delete
                // the new violations.
                if(ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), lastReset) > 0)
                {
                    //Se deben sincronizar las violaciones eliminadas
                    JSONObject data = new JSONObject();
                    // The payload carries only lastReset, the same lower bound used for the local
                    // delete.
                    data.put("timestamp",lastReset);
                    Transfer delViolationsTransfer = new Transfer();
                    delViolationsTransfer.setData(data.toString());
                    delViolationsTransfer.setHosDriverId(driver.getHosDriverId());
                    delViolationsTransfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                    TransferBL.AddTransferToTransfer(delViolationsTransfer);
                }

                // Duplicates produced by replaying several intervals are removed before anything
                // is stored.
                List<Violation> violationsToAdd = ViolationBL.RemoveRepeatedViolations(newViolations);
                for (Violation violation:violationsToAdd)
                {
                    // Each violation is checked against the original events. Its local id from
                    // AddViolation is set before the transfer is queued, so the transfer includes
                    // it.
                    if(EventBL.ValidateViolation(violation, eventos))
                    {
                        violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                        ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicOilfieldBL.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
    /**
     * Computes actualEvent's totals for the interval that ends at it. The interval is classified
     * by previousEvent's new duty status, and the running shift and cycle totals in driverAcum are
     * updated to match. The break timestamp is then adjusted. If actualEvent itself starts
     * driving, the limits already reached are checked. previousPreviousEvent is used only for the
     * SB/PS pairing. savedEvents must hold the events already processed, in order, for the split
     * and break lookups. Exceptions are logged and leave the event partly updated.
     */
    private static void updateValuesForNewDutyStatusChange(Event actualEvent, Event previousEvent, Event previousPreviousEvent, Driver driver, DriverAcum driverAcum, List<Event> savedEvents, List<Violation> violations)
    {
        try
        {
            // Every per-event total is cleared first. Each branch below sets only some of them,
            // and stale stored values must not remain in the others.
            actualEvent.setResetType(0);
            actualEvent.setOnAcum(0.00);
            actualEvent.setdAcum(0.00);
            actualEvent.setOnDuty(0.00);
            actualEvent.setOffAcum(0.00);
            actualEvent.setOnDuty24H(0.00);
            actualEvent.setOffDuty(0.00);
            actualEvent.setOffDuty24H(0.0);
            actualEvent.setDriving(0.0);
            actualEvent.setDriving24H(0.0);
            actualEvent.setOffAcumUSA(0.0);
            actualEvent.setRightOffDuty(0.0);

            // Both callers shown here always pass a non-null previous event, substituting a
            // synthetic OFF one when needed.
            if(previousEvent != null)
            {
                // Timestamps are in seconds, so the interval is in hours. Example: 5,400 s gives
                // 1.5.
                double duration = ((actualEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0);
                actualEvent.setDurationTime(duration);
                // The status held during the interval is the previous event's new status; the
                // actual event's own status is used only for the driving check at the end.
                String status = EventBL.GetNewDutyStatus(previousEvent);
                switch(status)
                {
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                        // OFF, PU and ON-WT extend the run of consecutive off time carried in
                        // offAcumUSA from one event to the next.
                        actualEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + duration);
                        // Enough consecutive off time restarts the whole cycle. The event is then
                        // marked resetType 2, its on and driving totals are 0, and the whole
                        // interval is recorded as off.
                        if(actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                        {
                            CycleReset(driver, driverAcum, actualEvent, previousEvent);
                            UpdateEventAcum(actualEvent, 0.00, 0.00, 2, duration, 0.00, 0.00);
                            break;
                        }
                        actualEvent.setOffAcum(duration);
                        actualEvent.setOffDuty(duration);
                        // May mark the event resetType 1 and restart the shift totals in
                        // driverAcum.
                        ShiftReset(driverAcum, actualEvent, previousEvent, driver);
                        // After a shift reset the on-duty and driving totals stay at the cleared
                        // zeros; otherwise they continue from the previous event.
                        if(actualEvent.getResetType() != 1)
                        {
                            double dOnAcum = previousEvent.getOnAcum();
                            double dDAcum = previousEvent.getdAcum();
                            double dLastOnShift = driverAcum.getOnShiftAcum();
                            // At least half an hour of consecutive off time counts as a break.
                            // Example: 0.25 h already accumulated plus a 0.3 h interval gives
                            // 0.55, which restarts the break clock and clears the break-violation
                            // flag.
                            if(actualEvent.getOffAcumUSA() >= 0.50)
                            {
                                driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
                                driverAcum.setVioBreak(0);
                            }
                            // Only OFF is examined for splits or exemptions. PU and ON-WT
                            // intervals keep the previous on-duty total unchanged.
                            if(status.equals("OFF"))
                            {
                                if (duration >= 2) //splitAvailable
                                {
                                    // An OFF of at least 2 hours may pair with an earlier rest in
                                    // this shift. When it does, the shift is taken to start at the
                                    // event that ended that earlier rest, and the on-duty and
                                    // driving hours recorded on that event are removed from the
                                    // shift and event totals.
                                    Event splitEvent = checkEventForSplit(driverAcum, duration, savedEvents);
                                    if (splitEvent != null)
                                    {
                                        driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                                        driverAcum.setOnShiftAcum(dLastOnShift - splitEvent.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());

                                        dOnAcum -= splitEvent.getOnAcum();
                                        dDAcum -= splitEvent.getdAcum();
                                    }
                                    else
                                    {
                                        double amountExemption = EventBL.GetAmountExemption(previousEvent, actualEvent, driver);
                                        // Without a split, the interval minus the exemption from
                                        // EventBL, as an absolute value, is added to the event's
                                        // and the shift's on-duty totals. Example: 1.5 h with a
                                        // 0.5 h exemption adds 1.0; with a 2.0 h exemption it adds
                                        // 0.5.
                                        double dOnFinal = duration - amountExemption;
                                        dOnFinal = Math.abs(dOnFinal);
                                        dOnAcum += dOnFinal;
                                        driverAcum.setOnShiftAcum(dLastOnShift + dOnFinal);
                                    }
                                }
                                else
                                {
                                    double amountExemption = EventBL.GetAmountExemption(previousEvent, actualEvent, driver);
                                    double dOnFinal = duration - amountExemption;
                                    dOnFinal = Math.abs(dOnFinal);
                                    dOnAcum += dOnFinal;
                                    driverAcum.setOnShiftAcum(dLastOnShift + dOnFinal);
                                }
                            }
                            // resetType 0, with offAcum and offDuty set to the full interval and
                            // onDuty 0.
                            UpdateEventAcum(actualEvent, dOnAcum, dDAcum, 0, duration, 0.00, 0.00);
                        }
                        break;
                    case "YM":
                    case "ON":
                    {
                        // On-duty time minus the exemption, as an absolute value, is added to the
                        // event's running on-duty total and to the shift and cycle totals. The
                        // driving total is unchanged.
                        double amountExemption = EventBL.GetAmountExemption(previousEvent, actualEvent, driver);
                        double dOnFinal = duration - amountExemption;
                        dOnFinal = Math.abs(dOnFinal);
                        // Part of this interval after the daily cut, using the cycle start's time
                        // of day; the cut time-of-day is taken from cycle start.
                        double dOnDuty24H = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), actualEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0.0);
                        UpdateEventAcum(actualEvent, previousEvent.getOnAcum() + dOnFinal, previousEvent.getdAcum(), 0, 0.00, dOnFinal, dOnDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + dOnFinal);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + dOnFinal);
                        break;
                    }
                    case "SB":
                        // A sleeper rest of at least 8 hours that followed a PS interval moves up
                        // to 2 hours of that PS on-duty time to off-duty. previousEvent's totals
                        // describe the PS interval, because each event stores the interval that
                        // ends at it.
                        if(duration >= 8.0)
                        {
                            if(EventBL.GetNewDutyStatus(previousPreviousEvent).equals("PS"))
                            {
                                if(previousEvent.getOnDuty() > 0.00)
                                {
                                    double OnDuty = 0;
                                    if (previousEvent.getOnDuty() > 2.0)
                                        OnDuty = 2.0;
                                    else
                                        OnDuty = previousEvent.getOnDuty();

                                    // Example: 3.0 h of PS on-duty moves 2.0 h to off. That leaves
                                    // onDuty 1.0, with rightOffDuty 2.0 recording how much was
                                    // moved.
                                    double OnAcum = previousEvent.getOnDuty() - OnDuty;

                                    previousEvent.setOnDuty(OnAcum);
                                    previousEvent.setOnAcum(0.0);
                                    previousEvent.setRightOffDuty(OnDuty);

                                    // If the whole PS interval moved, the off run continues from
                                    // before the PS; otherwise it restarts at the moved amount.
                                    // With the 2.0 h example and an 8.5 h sleeper, the actual
                                    // event's run becomes 10.5 h.
                                    if(OnAcum == 0)
                                        previousEvent.setOffAcumUSA(previousPreviousEvent.getOffAcumUSA() + previousEvent.getDurationTime());
                                    else
                                        previousEvent.setOffAcumUSA(OnDuty);

                                    // Only the cycle total is lowered here. The guard keeps it
                                    // from going negative when the cycle began inside the PS
                                    // interval.
                                    if (OnDuty <= driverAcum.getOnCycleAcum())
                                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - OnDuty);


                                }
                            }
                        }
                        actualEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + duration);
                        actualEvent.setOffAcum(duration);
                        actualEvent.setOffDuty(duration);
                        // Same cycle-reset rule as the off-duty statuses, applied to the sleeper
                        // run.
                        if(actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                        {
                            CycleReset(driver, driverAcum, actualEvent, previousEvent);
                            UpdateEventAcum(actualEvent, 0.00, 0.00, 2, duration, 0.00, 0.00);
                            break;
                        }
                        ShiftReset(driverAcum, actualEvent, previousEvent, driver);
                        if(actualEvent.getResetType() != 1)
                        {
                            double dOnAcum = previousEvent.getOnAcum();
                            double dDAcum = previousEvent.getdAcum();
                            double dLastOnShift = driverAcum.getOnShiftAcum();
                            if(actualEvent.getOffAcumUSA() >= 0.50)
                            {
                                driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
                                driverAcum.setVioBreak(0);
                            }
                            // Split pairing as for OFF. Unlike OFF, a sleeper of 2 hours or more
                            // without a matching earlier rest adds nothing to the on-duty totals.
                            if (duration >= 2) //splitAvailable
                            {
                                Event splitEvent = checkEventForSplit(driverAcum, duration, savedEvents);
                                if (splitEvent != null)
                                {
                                    driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                                    driverAcum.setOnShiftAcum(dLastOnShift - splitEvent.getOnAcum());
                                    driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());

                                    dOnAcum -= splitEvent.getOnAcum();
                                    dDAcum -= splitEvent.getdAcum();
                                }
                            }
                            else
                            {
                                // A sleeper interval under 2 hours is added, minus the exemption,
                                // to the event's and shift's on-duty totals.
                                double amountExemption = EventBL.GetAmountExemption(previousEvent, actualEvent, driver);
                                double dOnFinal = duration - amountExemption;
                                dOnFinal = Math.abs(dOnFinal);
                                dOnAcum += dOnFinal;
                                driverAcum.setOnShiftAcum(dLastOnShift + dOnFinal);
                            }
                            UpdateEventAcum(actualEvent,dOnAcum, dDAcum,0,  duration, 0.0, 0.0);
                        }
                        break;
                    case "PS":
                    {
                        //Tras un SB de al menos 8 horas, hasta 2 horas de PS cuentan como fuera de servicio
                        if(EventBL.GetNewDutyStatus(previousPreviousEvent).equals("SB") && previousEvent.getDurationTime() >= 8.0)
                        {
                            double offDutyPart;
                            // The off allowance is 2 hours less what rightOffDuty already records
                            // on the event two back. With 0 recorded, a 1.5 h PS is all off, and a
                            // 3 h PS splits into 2 h off and 1 h on.
                            if (2.0 - previousPreviousEvent.getRightOffDuty() > duration)
                                offDutyPart = duration;
                            else
                                offDutyPart = 2.0 - previousPreviousEvent.getRightOffDuty();

                            double onDutyPart = duration - offDutyPart;

                            actualEvent.setOnDuty(onDutyPart);
                            // In this branch onAcum holds only onDutyPart rather than adding to
                            // the previous total, and dAcum stays at the cleared 0.
                            actualEvent.setOnAcum(onDutyPart);
                            actualEvent.setOffAcum(offDutyPart);
                            actualEvent.setOffDuty(offDutyPart);

                            // The off run continues only while the whole PS fits inside the
                            // allowance; any on-duty part ends it.
                            if(onDutyPart == 0)
                                actualEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + offDutyPart);
                            else
                                actualEvent.setOffAcumUSA(0.0);

                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyPart);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyPart);
                        }
                        else
                        {
                            // PS not following a long sleeper counts fully as on duty for the
                            // event, shift and cycle, with no exemption subtracted.
                            double dOnDuty24HPS = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), actualEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0.0);
                            UpdateEventAcum(actualEvent, previousEvent.getOnAcum() + duration, previousEvent.getdAcum(), 0, 0.0, duration, dOnDuty24HPS);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                        }
                        // In the non-paired branch offAcumUSA is still the cleared 0, so only the
                        // paired branch can reach a positive reset threshold.
                        if(actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                        {
                            CycleReset(driver, driverAcum, actualEvent, previousEvent);
                            UpdateEventAcum(actualEvent, 0.00, 0.00, 2, duration, 0.00, 0.00);
                        }
                        else
                        {
                            ShiftReset(driverAcum, actualEvent, previousEvent, driver);
                        }
                        break;
                    }
                    case "D":
                        //Los eventos de manejo automáticos marcados con clientData1 == 1 no se suman a los acums.
                    	if(!(EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1)) {
                            // Driving minus the exemption, as an absolute value, is added to both
                            // the on-duty and the driving totals of the event and the shift, and
                            // to the cycle total.
                            double dOnFinalD = duration - EventBL.GetAmountExemption(previousEvent, actualEvent, driver);
                            dOnFinalD = Math.abs(dOnFinalD);
                            double dOnDuty24HDriving = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), actualEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0.0);
                            UpdateEventAcum(actualEvent, (previousEvent.getOnAcum() + dOnFinalD), (previousEvent.getdAcum() + dOnFinalD), 0, 0.0, dOnFinalD, dOnDuty24HDriving);

                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + dOnFinalD);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + dOnFinalD);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + dOnFinalD);
                            // Locates, inside this driving interval, the moment each limit was
                            // crossed, now that its hours have been added.
                            CheckViolationsForOldStatusDriving(actualEvent, previousEvent, driverAcum, driver, violations);
                        }
                        break;
                }
                // Runs after every interval type, so the break timestamp can move forward even
                // without a qualifying off run.
                setLast30BreakTimestamp(actualEvent, previousEvent, driverAcum, savedEvents);

                status = EventBL.GetNewDutyStatus(actualEvent);
                switch(status)
                {
                    case "D":
                        // A new driving status is checked against limits already reached at its
                        // start; crossings that happen during driving are found by the old-status
                        // check on the next event.
                        CheckViolationsForNewStatusDriving(actualEvent, previousEvent, driverAcum, driver, violations);
                        break;
                }
            }
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("Utils.UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
    /**
     * Restarts the cycle at actualEvent: on-duty, driving and cycle totals return to 0, the shift
     * start and last break become its timestamp, and the cycle start is recomputed for it.
     * Violation flags and split fields are cleared so every limit can be reported again. If the
     * previous event was itself a reset, its marker is reverted to 0 while its other totals are
     * rewritten unchanged, so in a run of consecutive resets only the latest keeps its type.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event actualEvent, Event previousEvent)
    {
        try
        {
            UpdateDriverAcum(driverAcum, 0.00, 0.00, actualEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver,actualEvent.getTimestamp()), actualEvent.getTimestamp());
            if(previousEvent.getResetType() != 0)
            {
                UpdateEventAcum(previousEvent, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0, previousEvent.getOffDuty(), previousEvent.getOnDuty(), previousEvent.getOnDuty24H());
            }
            resetAdverseConditions(driver);
        }
        catch(Exception exception)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicOilfieldBL.CycleReset: ", exception.getMessage());
            ApolloLogger.getInstance().e("", "Exception", exception);
        }
    }
    /**
     * Starts a new shift once consecutive off time reaches the rule set's shift-reset hours. The
     * cycle total and cycle start are kept. A shift-reset marker on the previous event is cleared,
     * so consecutive shift resets leave only the latest marked. Failures are logged under the
     * label DailyClean.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event actualEvent, Event previousEvent, Driver driver)
    {
        try
        {
            if(actualEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet()))
            {
                if(previousEvent.getResetType() == 1)
                {
                    previousEvent.setResetType(0);
                }
                long lastCycleStartResetTimestamp = actualEvent.getTimestamp();
                double dOnDuty = 0.00;
                // When the event carries both off and on time, the shift start is moved back by
                // the on hours and the shift total starts with them. Example: 1.0 h on at 100,000
                // s gives a start of 96,400.
                if(actualEvent.getOffDuty() > 0 && actualEvent.getOnDuty() > 0)
                {
                    lastCycleStartResetTimestamp -= (actualEvent.getOnDuty()*60*60);
                    dOnDuty = actualEvent.getOnDuty();
                }
                UpdateDriverAcum(driverAcum, dOnDuty, driverAcum.getOnCycleAcum(), lastCycleStartResetTimestamp, driverAcum.getCycleStartTimestamp(), lastCycleStartResetTimestamp);
                actualEvent.setResetType(1);
                resetAdverseConditions(driver);
            }
        }
        catch(Exception exception)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicOilfieldBL.DailyClean: ", exception.getMessage());
            ApolloLogger.getInstance().e("", "Exception", exception);
        }
    }
    /**
     * Shared by both resets. Driving is zeroed, the given on-shift and cycle totals are set, and
     * the shift start, cycle start (odtentTimestamp) and last break are set. All violation flags
     * and split or sleeper fields are cleared.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double lastOnShift, double cycleOn, long shiftStartTimestamp, long odtentTimestamp, long lastBreakTimestamp)
    {
        try
        {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(lastOnShift);
            driverAcum.setOnCycleAcum(cycleOn);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(odtentTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(0);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(0);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
        }
        catch(Exception exception)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicOilfieldBL.UpdateDriverAcum: ", exception.getMessage());
            ApolloLogger.getInstance().e("", "Exception", exception);
        }
    }

    /**
     * offAcum is written to both offAcum and offDuty. offAcumUSA, durationTime, rightOffDuty and
     * the driving fields are left as they were.
     */
    private static void UpdateEventAcum(Event evento, double onAcum, double OnDAcum, int resetType, double offAcum, double onDuty, double onDuty24H)
    {
        try
        {
            evento.setOnAcum(onAcum);
            evento.setdAcum(OnDAcum);
            evento.setResetType(resetType);
            evento.setOffAcum(offAcum);
            evento.setOffDuty(offAcum);
            evento.setOnDuty(onDuty);
            evento.setOnDuty24H(onDuty24H);
        }
        catch(Exception exception)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicOilfieldBL.UpdateEventAcum: ", exception.getMessage());
            ApolloLogger.getInstance().e("", "Exception", exception);
        }
    }
    /**
     * Scans from the end, so the last event with exactly this timestamp is returned. It returns
     * null when none matches, or when the list is null, after logging.
     */
    private static Event GetEvent(long timestampVal, List<Event> eventList)
    {
        try
        {
            for(int i = eventList.size() - 1; i >= 0; i--)
            {
                Event eventoX = eventList.get(i);
                if(eventoX.getTimestamp() == timestampVal)
                {
                    return eventoX;
                }
            }
        }
        catch(Exception exception)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicOilfieldBL.GetEvent: ", exception.getMessage());
            ApolloLogger.getInstance().e("", "Exception", exception);
        }
        return null;
    }

    // Horas de servicio entre dos estados que caen despues del corte diario (hora de inicio del ciclo)
    private static double GetOnDuty24HBetweenStatus(long previousTimestamp, long actualTimestamp, long cycleStartTimestamp, double adjustmentHours)
    {
        try
        {
            Date previousDate = new Date(previousTimestamp * 1000L);
            Date actualDate = new Date(actualTimestamp * 1000L);
            Date cycleStartDate = new Date(cycleStartTimestamp * 1000L);
            Calendar cycleStartCalendar = Calendar.getInstance();
            cycleStartCalendar.setTime(cycleStartDate);
            int cutHour = cycleStartCalendar.get(Calendar.HOUR_OF_DAY);
            int cutMinute = cycleStartCalendar.get(Calendar.MINUTE);
            int cutSecond = cycleStartCalendar.get(Calendar.SECOND);
            Calendar previousCalendar = Calendar.getInstance();
            previousCalendar.setTime(previousDate);
            previousCalendar.set(Calendar.HOUR_OF_DAY, cutHour);
            previousCalendar.set(Calendar.MINUTE, cutMinute);
            previousCalendar.set(Calendar.SECOND, cutSecond);
            Date cutDate = previousCalendar.getTime();
            Calendar actualCalendar = Calendar.getInstance();
            actualCalendar.setTime(actualDate);
            actualCalendar.set(Calendar.HOUR_OF_DAY, cutHour);
            actualCalendar.set(Calendar.MINUTE, cutMinute);
            actualCalendar.set(Calendar.SECOND, cutSecond);
            Date actualCutDate = actualCalendar.getTime();
            // Applies when the cut on the previous event's day is not strictly between the two
            // times.
            if(!previousDate.before(cutDate) || !actualDate.after(cutDate))
            {
                if(previousDate.before(actualCutDate) && actualDate.after(actualCutDate))
                {
                    cutDate = actualCutDate;
                }
                else
                {
                    cutDate = null;
                }
            }
            if(cutDate != null)
            {
                long cutTimestamp;
                double secondsAfterCut;
                // All callers in this class pass 0.0, so only this branch runs for them. A
                // negative adjustment moves the actual time earlier and a positive one moves the
                // previous time later before measuring.
                if(adjustmentHours == 0.0)
                {
                    cutTimestamp = cutDate.getTime() / 1000L;
                    secondsAfterCut = actualTimestamp - cutTimestamp;
                }
                else if(!(adjustmentHours > 0.0))
                {
                    if(!(cutDate.getTime() < actualDate.getTime() + 3.6E06 * adjustmentHours))
                    {
                        return 0.0;
                    }
                    secondsAfterCut = actualTimestamp + adjustmentHours * 3600.0 - cutDate.getTime() / 1000L;
                }
                else
                {
                    if(cutDate.getTime() < previousDate.getTime() + 3.6E06 * adjustmentHours)
                    {
                        // When the shifted previous time is already past the cut, the whole
                        // shifted interval is returned in hours.
                        return (actualTimestamp - (previousTimestamp + adjustmentHours * 3600.0)) / 3600.0;
                    }
                    cutTimestamp = cutDate.getTime() / 1000L;
                    secondsAfterCut = actualTimestamp - cutTimestamp;
                }
                return secondsAfterCut / 3600.0;
            }
            return 0.0;
        }
        catch(Exception exception)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicOilfieldBL.GetOnDuty24HBetweenStatus: ", exception.getMessage());
            ApolloLogger.getInstance().e("", "Exception", exception);
            return 0.0;
        }
    }

    /**
     * Checks limits already reached when driving starts, using >=. Each check is skipped when its
     * violation code or hour limit is 0 or less. A check also stays silent once its flag is set,
     * until a reset or a new break clears the flag. Every violation found is added to the list and
     * its flag is set.
     */
    private static void CheckViolationsForNewStatusDriving(Event actualEvent, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations)
    {
        try
        {
            if(driverAcum != null)
            {
                // Hours since the last break. Example: last break at 0 and an event at 30,000 s
                // gives 8.33, which meets an 8-hour break amount.
                double lastBreakAcum = (actualEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
                int next30BreakMinimumInHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                if (driverAcum.getVioBreak() == 0 && lastBreakAcum >= next30BreakMinimumInHours)
                {									//timestamp violacion				//timestamp expiracion
                    Violation v30Min = new Violation(actualEvent.getHosDriverId(), actualEvent.getTimestamp(), actualEvent.getTimestamp(), 4, "30 Minutes break");
                    ApolloLogger.getInstance().d(TAG,"In CheckViolationsForNewStatusDriving 1 Triggered violation:  30 Minutes break"+new Gson().toJson(v30Min));
                    driverAcum.setVioBreak(1);
                    violations.add(v30Min);
                }

                // The limits depend on the rule set, the shared adverse-conditions flag and the
                // event's short-haul setting.
                int CICLE_H_MIN = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                int SHIFT_H_MIN = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted, actualEvent.getIsShortHaulEnabled());//defined by ruleset
                int DRIVING_H_MIN = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);//defined by ruleset

                int idVioDrvShift = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                if(idVioDrvShift > 0 && DRIVING_H_MIN > 0 && driverAcum.getDrvShiftAcum() >= DRIVING_H_MIN && driverAcum.getVioDrvShift() == 0)
                {
                    Violation viol = new Violation(actualEvent.getHosDriverId(),previousEvent.getTimestamp(), actualEvent.getTimestamp(), idVioDrvShift, String.valueOf(DRIVING_H_MIN)+"-Hours Shift Driving Limit");
                    ApolloLogger.getInstance().d(TAG,"In CheckViolationsForNewStatusDriving 2 Triggered violation: "+String.valueOf(String.valueOf(DRIVING_H_MIN)+"-Hours Shift Driving Limit")+new Gson().toJson(viol));
                    driverAcum.setVioDrvShift(1);
                    violations.add(viol);
                }

                int idVioOnShift = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if(idVioOnShift > 0 && SHIFT_H_MIN > 0 && driverAcum.getOnShiftAcum() >= SHIFT_H_MIN && driverAcum.getVioOnShift() == 0)
                {
                    Violation viol = new Violation(actualEvent.getHosDriverId(), actualEvent.getTimestamp(), actualEvent.getTimestamp(), idVioOnShift, String.valueOf(SHIFT_H_MIN)+"-Hours Shift OnDuty Limit");
                    ApolloLogger.getInstance().d(TAG,"In CheckViolationsForNewStatusDriving 3 Triggered violation: "+String.valueOf(String.valueOf(SHIFT_H_MIN)+"-Hours Shift OnDuty Limit")+new Gson().toJson(viol));
                    driverAcum.setVioOnShift(1);
                    violations.add(viol);
                }

                int idVioOnCycle = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if(idVioOnCycle > 0 && CICLE_H_MIN > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= CICLE_H_MIN)
                {
                    Violation viol = new Violation(actualEvent.getHosDriverId(), previousEvent.getTimestamp(), actualEvent.getTimestamp(), idVioOnCycle, String.valueOf(CICLE_H_MIN)+"-Hours Cycle Limit");
                    ApolloLogger.getInstance().d(TAG,"In CheckViolationsForNewStatusDriving 4 Triggered violation: "+String.valueOf(String.valueOf(CICLE_H_MIN)+"-Hours Cycle Limit")+new Gson().toJson(viol));
                    driverAcum.setVioOnCycle(1);
                    violations.add(viol);
                }
            }
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicOilfieldBL.CheckViolationsForNewStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Run after a driving interval's hours have been added. It places each crossing at the moment
     * inside the interval where the total passed the limit: actual time minus (total - limit) *
     * 3600. Example: driving total 10.5 h, limit 10, event at 50,000 s gives 48,200. It uses
     * strict >, and each violation starts at the previous event.
     */
    private static void CheckViolationsForOldStatusDriving(Event actualEvent, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations)
    {
        try
        {
            Violation viol = null;
            double lastBreakAcum = (actualEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
            int next30BreakMinimumInHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());//defined by ruleset
            // The break crossing must fall strictly inside this interval; otherwise no break
            // violation is raised here and the flag stays 0.
            if(lastBreakAcum > next30BreakMinimumInHours && driverAcum.getVioBreak() == 0)
            {
                //Verificar si se represa en este intervalo el tiempo para el brea de 30 min. y asignarle el timestamp exacto
                //Si el lastbreak + 30 min es mayor que el timestamp del ultimo status cambiado entonces hay un nuevo brea de 30 a registrar
                //Si el timestamp del evento actual menos su duracion es menor que lastbreak + 30 requerido, entonces la violacion se aloja en el evento actual y su inicio
                if (driverAcum.getLastBreakTimestamp() + (next30BreakMinimumInHours * 60 * 60) > previousEvent.getTimestamp() && driverAcum.getLastBreakTimestamp() + (next30BreakMinimumInHours * 60 * 60) < actualEvent.getTimestamp())								//timestamp violacion				//timestamp expiracion
                {
                    viol = new Violation(actualEvent.getHosDriverId(),previousEvent.getTimestamp(), driverAcum.getLastBreakTimestamp() + (next30BreakMinimumInHours * 60 * 60), 4, "30 Minutes break");
                    ApolloLogger.getInstance().d(TAG,"In CheckViolationsForOldStatusDriving 1 Triggered violation: 30 Minutes break"+new Gson().toJson(viol));
                    driverAcum.setVioBreak(1);
                    violations.add(viol);
                }
            }

            int CICLE_H_MIN = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);//defined by ruleset
            int SHIFT_H_MIN = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted, actualEvent.getIsShortHaulEnabled());//defined by ruleset
            int DRIVING_H_MIN = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);//defined by ruleset
            int idVioDrvShift = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            if(idVioDrvShift > 0 && DRIVING_H_MIN > 0 && driverAcum.getVioDrvShift() == 0)
            {
                if(driverAcum.getDrvShiftAcum() > DRIVING_H_MIN)
                {
                    // No range check applies here; the crossing time is computed from how far the
                    // driving total exceeds the limit.
                    viol = new Violation(actualEvent.getHosDriverId(), previousEvent.getTimestamp(), (long) (actualEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - (double)DRIVING_H_MIN) * 3600)), idVioDrvShift, String.valueOf(DRIVING_H_MIN)+"-Hours Shift Driving Limit");
                    ApolloLogger.getInstance().d(TAG,"In CheckViolationsForOldStatusDriving 2 Triggered violation: "+String.valueOf(String.valueOf(DRIVING_H_MIN)+"-Hours Shift Driving Limit")+new Gson().toJson(viol));
                    driverAcum.setVioDrvShift(1);
                    violations.add(viol);
                }
            }

            int idVioOnShift = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if(idVioOnShift > 0 && SHIFT_H_MIN > 0 && driverAcum.getVioOnShift() == 0)
            {
                if(driverAcum.getOnShiftAcum() > SHIFT_H_MIN)
                {
                    // duration holds the crossing timestamp in seconds, not hours. If it falls
                    // outside the interval, nothing is raised and the flag stays 0 for a later
                    // check.
                    long duration = actualEvent.getTimestamp() - (long) ((driverAcum.getOnShiftAcum() - (double)SHIFT_H_MIN) * 3600);
                    if (duration >= previousEvent.getTimestamp() && duration <= actualEvent.getTimestamp())
                    {
                        viol = new Violation(actualEvent.getHosDriverId(), previousEvent.getTimestamp(),duration, idVioOnShift, String.valueOf(SHIFT_H_MIN)+"-Hours Shift OnDuty Limit");
                        ApolloLogger.getInstance().d(TAG,"In CheckViolationsForOldStatusDriving 3 Triggered violation: "+String.valueOf(String.valueOf(SHIFT_H_MIN)+"-Hours Shift OnDuty Limit")+new Gson().toJson(viol));
                        driverAcum.setVioOnShift(1);
                        violations.add(viol);
                    }
                }
            }
            int idVioOnCycle = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if(idVioOnCycle > 0 && CICLE_H_MIN > 0 && driverAcum.getVioOnCycle() == 0)
            {
                if(driverAcum.getOnCycleAcum() > CICLE_H_MIN)
                {
                    // Same crossing formula for the cycle total. The description text here reads "
                    // Hours On-Duty Limit", not the "-Hours Cycle Limit" used by the new-status
                    // check.
                    viol = new Violation(actualEvent.getHosDriverId(), previousEvent.getTimestamp(), (long) (actualEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - (double)CICLE_H_MIN) * 3600)), idVioOnCycle, String.valueOf(CICLE_H_MIN)+" Hours On-Duty Limit");
                    ApolloLogger.getInstance().d(TAG,"In CheckViolationsForOldStatusDriving 4 Triggered violation: "+String.valueOf(String.valueOf(CICLE_H_MIN)+" Hours On-Duty Limit")+new Gson().toJson(viol));
                    driverAcum.setVioOnCycle(1);
                    violations.add(viol);
                }
            }
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicOilfieldBL.CheckViolationsForOldStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Finds an earlier rest that pairs with the current one. The scan walks backward from the
     * second-to-last saved event, skipping the last one because it opens the current rest, and
     * stops at the first event before the shift start. An OFF or SB interval of at least 2 hours
     * that, with the current duration, totals 10 or more returns the event that ended it. Example:
     * 3 h earlier plus 7 h now qualifies. Lists with fewer than 2 events, or any exception, give
     * null.
     */
    private static Event checkEventForSplit(DriverAcum driverAcum, double eventDurationTime, List<Event> savedEvents)
    {
        double tiempoEntreEventos = 0;
        try
        {
            for (int i = savedEvents.size() - 2; i >= 0; i--)
            {
                Event eventBeforeEvent = savedEvents.get(i);
                Event eventAfterEvent;
                if (eventBeforeEvent.getTimestamp() < driverAcum.getShiftStartTimestamp())
                {
                    return null;
                }
                if (EventBL.GetNewDutyStatus(eventBeforeEvent).equals("SB") || EventBL.GetNewDutyStatus(eventBeforeEvent).equals("OFF"))
                {
                    eventAfterEvent = savedEvents.get(i + 1);
                    tiempoEntreEventos = (double)(eventAfterEvent.getTimestamp() - eventBeforeEvent.getTimestamp()) / 3600;

                    if (tiempoEntreEventos >= 2 && (tiempoEntreEventos + eventDurationTime) >= 10)
                        return eventAfterEvent;
                }
            }
        }
        catch (Exception ex)
        {
		}
        return null;
    }

    /**
     * Pre-pass over events from fecha, run with a blank DriverAcum and scratch lists. Each event's
     * predecessors are the neighbouring list entries, which this loop has already recalculated in
     * place. newEventList stays empty, so no split or saved-event break lookup succeeds here. It
     * returns at the first non-reset event after a reset, giving the last reset in that run. If
     * the run reaches the end of the list, or no reset at or after fecha occurs, fecha is
     * returned.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> eventList, long fecha)
    {
        long lastReset = 0;
		if(eventList != null)
        {
            List<Violation> violations = new ArrayList<>();
            List<Event> newEventList = new ArrayList<>();
            DriverAcum acumuladores = new DriverAcum();
            for(int i = 0; i < eventList.size(); i++)
            {
                Event eventoAnterior = null;
                Event eventoBAnterior = null;
                if(i > 0)
                {
                    eventoAnterior = eventList.get(i - 1);
                }
                if(i > 1)
                {
                    eventoBAnterior = eventList.get(i - 2);
                }
                if(eventoAnterior == null)
                {
                    eventoAnterior = new Event();
                    eventoAnterior.setNewDriverStatus("OFF");
                    eventoAnterior.setHosHeaderId(0);
                    eventoAnterior.setTimestamp(0);
                }
                if(eventoBAnterior == null)
                {
                    eventoBAnterior = new Event();
                    eventoBAnterior.setNewDriverStatus("OFF");
                }
                // Changes the list's own events, and through the resets also the driver's
                // adverse-conditions value and the shared flag.
                updateValuesForNewDutyStatusChange(eventList.get(i), eventoAnterior, eventoBAnterior, driver, acumuladores, newEventList, violations);
                if(eventList.get(i).getResetType() > 0 && eventList.get(i).getTimestamp() >= fecha)
                {
                    lastReset = eventList.get(i).getTimestamp();
                }
                else if(lastReset != 0)
                {
                    return lastReset;
                }
            }
        }
        return fecha;
    }

    /**
     * Sums hours spent in ON, D or YM between the two timestamps. Each interval is counted at the
     * event that ends it, clipped at fromDateTimestamp. It returns 0 unless 0 < from < to.
     * Intervals whose predecessor is an automatic driving event flagged as an error are skipped,
     * and PS is not counted. Exceptions are swallowed and the partial sum is returned.
     */
    public static double getOnDutyCycle(int driverId, long fromDateTimestamp, long toDateTimestamp)
    {
		double onDutyCycle = 0;
		try
		{
            if(fromDateTimestamp > 0 && fromDateTimestamp < toDateTimestamp)
            {
                List<Event> listEvents = EventBL.GetEventsByTimestamps(driverId, fromDateTimestamp, toDateTimestamp);
                Event eventoAnterior = null;
                for (Event evento : listEvents)
                {
                    // An event exactly at the lower bound ends no counted interval, but it still
                    // becomes the predecessor of the next one.
                    if (evento.getTimestamp() > fromDateTimestamp)
                    {
                        if (eventoAnterior == null)
                        {
                            // The first event's predecessor is looked up in storage, since it may
                            // lie before the range. Example: ON at 500, range from 1,000, next
                            // event at 4,600 counts 3,600 s, or 1.0 h.
                            eventoAnterior = EventBL.GetBefore(driverId, evento.getTimestamp());
                        }
                        if (eventoAnterior == null)
                        {
                            eventoAnterior = new Event();
                            eventoAnterior.setNewDriverStatus("OFF");
                        }
                        String statusPEvent = EventBL.GetNewDutyStatus((eventoAnterior));
                        if ("ON".equals(statusPEvent) || "D".equals(statusPEvent) || "YM".equals(statusPEvent))
                        {
                            if (!EventBL.isAutomaticDrivingEventMarkedAsError(eventoAnterior)) {
                                if (eventoAnterior.getTimestamp() >= fromDateTimestamp)
                                {
                                    double timeBetween = evento.getTimestamp() - eventoAnterior.getTimestamp();
                                    onDutyCycle += timeBetween / 3600;
                                }
                                else if (eventoAnterior.getTimestamp() < fromDateTimestamp)
                                {
                                    double timeBetween = evento.getTimestamp() - fromDateTimestamp;
                                    onDutyCycle += timeBetween / 3600;
                                }
                            }
                        }
                    }
                    eventoAnterior = evento;
                }
            }
        }
        catch (Exception e)
        {
		}
        return onDutyCycle;
	}
    /**
     * Called on every shift and cycle reset; the driver's new value is persisted only when the
     * caller saves the driver.
     */
    private static void resetAdverseConditions(Driver driver)
    {
        EventManagerDynamicOilfieldBL.isAdverseConditionsStarted = false;
        driver.setAdverseConditions(0);
    }

    /**
     * Decides whether actualEvent's time becomes the last break. Driving intervals never qualify.
     * A break that ended at the previous event is extended to this one. Any other interval of at
     * least half an hour, or an off run of that length, starts a new break and clears the break
     * violation. Otherwise the header EventBL returns for the events since the shift start is
     * used: if it is half an hour or more before this event, a break is recorded.
     */
    private static void setLast30BreakTimestamp(Event actualEvent, Event previousEvent, DriverAcum driverAcum, List<Event> newEvents)
    {
        if(actualEvent.getTimestamp() == driverAcum.getLastBreakTimestamp() || (previousEvent.getEventType() == EventTypeInfo.DUTY_STATUS_D.getEventType() && previousEvent.getEventCode() == EventTypeInfo.DUTY_STATUS_D.getEventCode()))
        {
            return;
        }
        if(previousEvent.getTimestamp() == driverAcum.getLastBreakTimestamp())
        {
            driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
            return;
        }
        if(actualEvent.getDurationTime() >= 0.5 || actualEvent.getOffAcumUSA() >= 0.5)
        {
            driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
            driverAcum.setVioBreak(0);
            return;
        }
        Header header = EventBL.getNextToFirstPreviousDriving(newEvents, driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp());
        if(header == null)
        {
            return;
        }
        double duration = (actualEvent.getTimestamp() - header.getTimestamp()) / 3600.0;
        if(duration >= 0.5)
        {
            driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
            driverAcum.setVioBreak(0);
        }
    }
}
