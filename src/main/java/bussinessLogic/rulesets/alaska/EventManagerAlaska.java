/*
 * Keeps a driver's hours-of-service running totals current when a new duty-status event is
 * recorded under one rule set. UpdateValuesForDutyStatusChange loads the driver's DriverAcum
 * record into the static driverAcum field and measures the hours since the previous event. It then
 * branches on the previous event's status to add on-duty, driving or off-duty time to both the new
 * event and the record. Along the way it runs shift resets, cycle resets, sleeper and off-duty
 * split adjustments and limit checks. Finally it stores the event, the collected violations and
 * the record. Every private helper reads or writes the shared field, so the entry point must load
 * it before any helper runs.
 */
package bussinessLogic.rulesets.alaska;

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
 * All members are static. The only state carried between the helper calls of one duty-status
 * change is the driverAcum field.
 */
public class EventManagerAlaska {


    /**
     * Log tag used only in the debug lines written when a violation is triggered.
     */
    private static final String TAG = "EventManagerAlaska";

    /**
     * Running totals of the driver whose event is being processed. UpdateValuesForDutyStatusChange
     * assigns it before calling any helper, the helpers change it in place, and the entry point
     * returns it at the end. adjustCycle, resetViolations, setAdverseConditions and
     * setLast30BreakTimestamp read it directly rather than taking it as a parameter.
     */
    private static DriverAcum driverAcum;

    /**
     * Runs when the new event's status is Driving, so it checks whether shift or cycle on-duty
     * limits are already reached as driving begins. Each violation uses the new event's timestamp
     * for both its start and violation time. It does not persist driverAcum; the entry point's
     * final DriverAcumBL.UpdateDriverAcum stores the flags set here.
     */
    private static void CheckViolationsForNewStatusDriving(Event newEvent, Event previousEvent, Driver driver, List<Violation> violations) {
        try {
            // Any null argument ends the check quietly, and the caller goes on to store the event
            // anyway.
            if(previousEvent == null || newEvent == null || driverAcum == null || driver == null || violations == null) {
                return;
            }
            // Verifica se o limite de On Duty do shift foi violado
            int violationValue = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, driver.getAdverseConditions()>=1, driver.getShortHaulEnabled()==1);
            // The on-duty shift hour amount above includes the driver's adverse-conditions and
            // short-haul settings.
            int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());


            // When either the code or the hour amount from EventManagerUtil is zero or less, the
            // shift check is skipped entirely.
            if (violationCode > 0 && violationValue > 0) {
                // Reaching the limit counts here (>=), while the old-status checks need strictly
                // more: with a 15-hour limit and OnShiftAcum at exactly 15.0 this reports a
                // violation. VioOnShift == 0 keeps it to one per shift until UpdateDriverAcum
                // clears the flag.
                if(driverAcum.getOnShiftAcum() >= violationValue && driverAcum.getVioOnShift() == 0) {
                    Violation violation = new Violation(newEvent.getHosDriverId(),
                            newEvent.getTimestamp(),
                            newEvent.getTimestamp(),
                            violationCode,
                            (violationValue + "-Hours Shift OnDuty Limit"));

                    ApolloLogger.getInstance().d(TAG, "In CheckViolationsForNewStatusDriving 1 Triggered violation: " + violationValue + "-Hours Shift OnDuty Limit " + new Gson().toJson(violation));

                    // Setting the flag stops later events in the same shift from adding the same
                    // violation again.
                    driverAcum.setVioOnShift(1);
                    violations.add(violation);
                }
            }

            // The variables are reused for the cycle limit; the outcome of the shift check has no
            // effect on this one.
            violationValue = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            if(violationCode > 0 && violationValue > 0) {
                // Verifica se o limite de On Duty do ciclo foi violado
                if(driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= violationValue) {

                    Violation violation = new Violation(newEvent.getHosDriverId(),
                            newEvent.getTimestamp(),
                            newEvent.getTimestamp(),
                            violationCode,
                            (violationValue + "-Hours Cycle Limit"));

                    ApolloLogger.getInstance().d(TAG, "In CheckViolationsForNewStatusDriving 2 Triggered violation: " + violationValue + "-Hours Cycle Limit " + new Gson().toJson(violation));

                    driverAcum.setVioOnCycle(1);
                    violations.add(violation);
                }
            }
        }
        catch (Exception ex) {
            // Failures are reported and swallowed. Violations already added to the list stay there
            // and are stored by the caller.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAlaska.CheckViolationsForNewStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Runs after the driving segment that just ended has been added to the totals. It works out
     * when inside that segment each limit was crossed. Each violation uses previousEvent's
     * timestamp as its start and the computed crossing time as its violation time. driverAcum is
     * persisted here only when at least one violation was added.
     */
    private static void CheckViolationsForOldStatusDriving(Event event, Event previousEvent, Driver driver, List<Violation> violations) {
        try {
            if(event == null || previousEvent == null || driverAcum == null || driver == null || violations == null) {
                return;
            }
            boolean needUpdateDriverAcum = false;
            // Current time in epoch seconds. Any computed crossing time later than now is dropped
            // rather than reported.
            long skipTimestamp = System.currentTimeMillis()/1000;

            // The two shift checks run only when the event's adverse-conditions flag is off for
            // this rule set. The cycle check further down runs in every case.
            if(!EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions())) {
                // Verifica se o limite de Driving do shift foi violado
                int violationValue = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()));
                // Inside this branch the adverse flag passed to the driving-hours lookup above is
                // always false, so the normal driving limit applies.
                int violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

                if (violationCode > 0 && violationValue > 0 && driverAcum.getVioDrvShift() == 0) {
                    // Strictly more than the limit is needed here, unlike the >= used when driving
                    // starts.
                    if (driverAcum.getDrvShiftAcum() > violationValue) {
                        // Calcula o tempo exato da violacao
                        long exactTimestamp = (long) (event.getTimestamp() - (3600 * (driverAcum.getDrvShiftAcum() - violationValue)));
                        // The crossing time is the event time minus the excess hours. With an
                        // 11-hour limit and DrvShiftAcum of 12.5, the limit was hit 1.5 h = 5400 s
                        // before event.getTimestamp().
                        if (exactTimestamp <= skipTimestamp) {
                            Violation violation = new Violation(event.getHosDriverId(),
                                    previousEvent.getTimestamp(),
                                    exactTimestamp,
                                    violationCode,
                                    (violationValue + "-Hours Shift Driving Limit"));

                            ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 1 Triggered violation: " + violationValue + "-Hours Shift Driving Limit " + new Gson().toJson(violation));

                            driverAcum.setVioDrvShift(1);
                            violations.add(violation);
                            needUpdateDriverAcum = true;
                        }
                    }
                }
                // The on-duty shift limit lookup also takes the short-haul setting and the event's
                // adverse state.
                violationValue = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()), driver.getShortHaulEnabled()==1);
                violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                if (violationCode > 0 && violationValue > 0 && driverAcum.getVioOnShift() == 0) {
                    if (driverAcum.getOnShiftAcum() > violationValue) {
                        // Calcula o tempo exato da violacao
                        double violationValueStamp = 3600 * (double) violationValue;
                        // The allowance in seconds is the limit plus, when Sb8H is set, the
                        // recorded sleeper-berth split duration. A 15-hour limit with an 8.0-hour
                        // sleeper gives 23 h = 82800 s after shift start.
                        double extraTimeIn4HourShift = 3600 * driverAcum.getSbSplitDuration();
                        // adiciona a duração do sleeper berth quando Sb8H estiver marcado
                        if (driverAcum.getSb8H() == 1) {
                            violationValueStamp += extraTimeIn4HourShift;
                        }

                        // A violation is reported only when the deadline, shift start plus
                        // allowance, falls inside the segment that just ended. If the deadline had
                        // already passed when the segment began, nothing is added here.
                        if (driverAcum.getShiftStartTimestamp() + violationValueStamp > previousEvent.getTimestamp()) {
                            if (driverAcum.getShiftStartTimestamp() + violationValueStamp < event.getTimestamp()) {
                                // Calcula o tempo exato da violacao
                                double timeDiffFromViolation = (double) event.getTimestamp() - (double) driverAcum.getShiftStartTimestamp() - violationValueStamp;
                                // Subtracting the overshoot brings the result back to shift start
                                // plus allowance. With start 1000, allowance 54000 and event
                                // 60000, the overshoot is 5000 and exactTimestamp is 55000.
                                long exactTimestamp = (long) (event.getTimestamp() - timeDiffFromViolation);
                                if (exactTimestamp <= skipTimestamp) {
                                    Violation violation = new Violation(event.getHosDriverId(),
                                            previousEvent.getTimestamp(),
                                            exactTimestamp,
                                            violationCode,
                                            (violationValue + "-Hours Shift OnDuty Limit"));

                                    ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 2 Triggered violation: " + violationValue + "-Hours Shift OnDuty Limit " + new Gson().toJson(violation));

                                    driverAcum.setVioOnShift(1);
                                    violations.add(violation);
                                    needUpdateDriverAcum = true;
                                }
                            }
                        }
                    }
                }
            }

            // The cycle check runs whatever the adverse-conditions state.
            int violationValue = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            if(violationCode > 0 && violationValue > 0 && driverAcum.getVioOnCycle() == 0) {
                // Verifica se o limite de On Duty do ciclo foi violado
                if (driverAcum.getOnCycleAcum() > violationValue) {

                    // Calcula o tempo exato da violacao
                    long exactTimestamp = (long) (event.getTimestamp() - (3600 * (driverAcum.getOnCycleAcum() - violationValue)));
                    // With a 70-hour cycle and OnCycleAcum of 71, the crossing time is 3600 s
                    // before the event.
                    if (exactTimestamp <= skipTimestamp) {
                        Violation violation = new Violation(event.getHosDriverId(),
                                previousEvent.getTimestamp(),
                                exactTimestamp,
                                violationCode,
                                (violationValue + " Hours On-Duty Limit"));

                        ApolloLogger.getInstance().d(TAG, "In CheckViolationsForOldStatusDriving 3 Triggered violation: " + violationValue + "-Hours On-Duty Limit " + new Gson().toJson(violation));

                        driverAcum.setVioOnCycle(1);
                        violations.add(violation);
                        needUpdateDriverAcum = true;
                    }
                }
            }

            // Only this check method saves the record itself. The entry point saves it again at
            // the end anyway.
            if(needUpdateDriverAcum) {
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerAlaska 5");
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAlaska.CheckViolationsForOldStatusDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Runs when the consecutive off-duty hours reach the cycle reset threshold. It zeroes the
     * shift and cycle totals, clears all violation and split flags, and sets the cycle start from
     * EventManagerUtil. The shift start, split and break timestamps are set to the new event's
     * time. The record is saved immediately.
     */
    private static void CycleReset(Driver driver, Event event, Event previousEvent) {
        try {
            // Atualiza os valores acumulados do motorista
            UpdateDriverAcum(
                    0,
                    0,
                    event.getTimestamp(),
                    EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()),
                    event.getTimestamp(),
                    event.getTimestamp(),
                    event.getTimestamp());

            // Saved here, before the caller changes the event, so the reset survives even if a
            // later step throws.
            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerAlaska 4");


            // Clears any reset marker on the previous event while passing back its other totals,
            // then stores and re-queues it. UpdateAcum writes its offAcum argument to both OffAcum
            // and OffDuty, so the previous event's OffAcum ends up equal to its OffDuty.
            if(previousEvent.getResetType() != 0) {
                // Atualiza os valores acumulados do evento anterior
                UpdateAcum(previousEvent, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0, previousEvent.getOffDuty(), previousEvent.getOnDuty(), previousEvent.getOnDuty24H());

                EventBL.UpdateEvent(previousEvent);
                EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal());
            }

            // Adverse conditions end with the cycle. The driver object is saved later by the
            // caller through DriverBL.UpdateDriver.
            if(driver.getAdverseConditions() >= 1) {
                driver.setAdverseConditions(0);
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAlaska.CycleReset: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Returns the hours of a segment that fall after a day boundary inside it. Each day starts at
     * the time of day of the cycle start. When no boundary lies strictly inside the segment, it
     * returns 0. realOffDuty shifts where counting begins (positive) or ends (negative). Every
     * call in this class passes 0.
     */
    private static double GetOnDuty24HBetweenStatus(long oldStatusTimestamp, long newEventTimestamp, long dayStartTimestamp, double realOffDuty) {
        try {
            // The arguments go in as (cycle start, old status time, new event time). Within
            // GetStartDayInsideStatus these take the parameter names localCycleStartTimestamp,
            // newEventLocalTimestamp and oldLocalTimestamp, in that order.
            long startOfDay = GetStartDayInsideStatus(dayStartTimestamp, oldStatusTimestamp, newEventTimestamp);
            if(startOfDay > 0) {

                double timeInFrontOfOffstatus = 0;

                if(realOffDuty != 0) {
                    // Temos um off duty
                    if (realOffDuty > 0) {
                        // A positive realOffDuty counts from the later of the boundary and the end
                        // of that off-duty stretch. With old 0, off 2 h and boundary at 3600 s,
                        // counting starts at 7200 s.
                        if (startOfDay < (oldStatusTimestamp + (3600 * realOffDuty))) {
                            timeInFrontOfOffstatus = (newEventTimestamp - (oldStatusTimestamp + (3600 * realOffDuty)));
                        } else {
                            timeInFrontOfOffstatus = newEventTimestamp - startOfDay;
                        }
                    } else {
                        // A negative realOffDuty moves the end back by that many hours. If the
                        // boundary falls at or after that earlier end, nothing counts.
                        if (startOfDay < (double)newEventTimestamp + (3600 * realOffDuty)) {
                            timeInFrontOfOffstatus = ((double)newEventTimestamp + (3600 * realOffDuty)) - (double)startOfDay;
                        } else {
                            timeInFrontOfOffstatus = 0;
                        }
                    }
                } else {
                    // With no off-duty adjustment, it counts from the boundary to the new event. A
                    // segment from 04:00 to 09:00 with days starting at 06:00 gives 3 h.
                    timeInFrontOfOffstatus = newEventTimestamp - startOfDay;
                }

                // Seconds converted to hours.
                return timeInFrontOfOffstatus / 3600;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        // Reached when no boundary lies inside the segment or when an exception is caught.
        return 0;
    }

    /**
     * Finds the first day boundary strictly between the second and third timestamps. A boundary
     * here is the time of day (hour, minute, second) of the first timestamp. It tries the boundary
     * on the second timestamp's calendar date first, then the one on the third's. It returns epoch
     * seconds, or 0 if neither lies inside. Calendar.getInstance uses the default time zone, so
     * boundaries follow that zone's wall clock.
     */
    public static long GetStartDayInsideStatus(long localCycleStartTimestamp, long newEventLocalTimestamp, long oldLocalTimestamp) {
        try {
            // The first argument supplies only the hour, minute and second used for the boundary;
            // its date is ignored.
            Date newEventDate = new Date(localCycleStartTimestamp*1000);
            Calendar calendarNewStatus = Calendar.getInstance();
            calendarNewStatus.setTime(newEventDate);


            Date oldEventDate = new Date(newEventLocalTimestamp*1000);
            Calendar calendarOldStatus = Calendar.getInstance();
            calendarOldStatus.setTime(oldEventDate);


            // The boundary keeps the date of the second timestamp with the cycle's time of day.
            // The milliseconds stay 0 because every input is whole seconds times 1000.
            calendarOldStatus.set(Calendar.HOUR_OF_DAY, calendarNewStatus.get(Calendar.HOUR_OF_DAY));
            calendarOldStatus.set(Calendar.MINUTE, calendarNewStatus.get(Calendar.MINUTE));
            calendarOldStatus.set(Calendar.SECOND, calendarNewStatus.get(Calendar.SECOND));


            Date oldEventDate2 = new Date(oldLocalTimestamp*1000);
            Calendar calendarOldStatus2 = Calendar.getInstance();
            calendarOldStatus2.setTime(oldEventDate2);

            calendarOldStatus2.set(Calendar.HOUR_OF_DAY, calendarNewStatus.get(Calendar.HOUR_OF_DAY));
            calendarOldStatus2.set(Calendar.MINUTE, calendarNewStatus.get(Calendar.MINUTE));
            calendarOldStatus2.set(Calendar.SECOND, calendarNewStatus.get(Calendar.SECOND));

            // Strict before and after comparisons mean a boundary equal to either endpoint is not
            // returned. Dates between the two endpoints' calendar dates are never tried.
            if(oldEventDate.before(calendarOldStatus.getTime()) && oldEventDate2.after(calendarOldStatus.getTime())) {
                return calendarOldStatus.getTimeInMillis()/1000;
            } else if(oldEventDate.before(calendarOldStatus2.getTime()) && oldEventDate2.after(calendarOldStatus2.getTime())) {
                return calendarOldStatus2.getTimeInMillis()/1000;
            }
            return 0;
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAlaska.GetStartDayInsideStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return 0;
    }

    /**
     * Starts a new shift when the consecutive off-duty hours on the event reach the rule set's
     * shift reset amount. The cycle total and cycle start are kept, while shift totals, violation
     * flags and split flags are cleared. The event is marked with reset type 1, which the callers
     * check right afterwards to skip split handling.
     */
    private static void ShiftReset(Event event, Event previousEvent, Driver driver) {
        try {
            // Shift Reset interno
            if(event.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // Type 1 is moved off the previous event, and that event is stored and re-queued,
                // before the new event receives it below.
                if(previousEvent.getResetType() == 1) {
                    previousEvent.setResetType(0);
                    EventBL.UpdateEvent(previousEvent);
                    EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }

                // Atualiza os valores acumulados do motorista
                long newShiftStartTimestamp = event.getTimestamp();
                double newOnDuty = 0;

                // Both off and on duty are positive only after the PS branch splits a segment. In
                // that case the on-duty part opens the new shift.
                if(event.getOffDuty() > 0 && event.getOnDuty() > 0) {
                    // The shift start is moved back by the on-duty hours, which are carried into
                    // the shift total. An event at T with OnDuty 1.5 starts the shift at T - 5400
                    // with OnShiftAcum 1.5.
                    newShiftStartTimestamp = (long)(newShiftStartTimestamp - (3600*event.getOnDuty()));
                    newOnDuty = event.getOnDuty();
                }

                // Passing the current cycle total and cycle start keeps the cycle intact. Only
                // shift-level values are restarted.
                UpdateDriverAcum(
                        newOnDuty,
                        driverAcum.getOnCycleAcum(),
                        newShiftStartTimestamp,
                        driverAcum.getCycleStartTimestamp(),
                        event.getTimestamp(),
                        event.getTimestamp(),
                        event.getTimestamp());

                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerAlaska 3");

                // Set after the record update so the callers' getResetType() != 1 checks see it.
                event.setResetType(1);

                if(driver.getAdverseConditions() >= 1) {
                    driver.setAdverseConditions(0);
                }
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAlaska.ShiftReset: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Sets the event's totals in memory only; callers persist the event themselves. offAcum is
     * written to both OffAcum and OffDuty. OffAcumUSA, the consecutive off-duty run, is not
     * touched here.
     */
    private static void UpdateAcum(Event event, double onAcum, double dAcum, int resetType, double offAcum, double onDuty, double onDuty24H) {
        try {

            event.setOnAcum(onAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(offAcum);
            event.setOffDuty(offAcum);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(onDuty24H);
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAlaska.UpdateAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Overwrites the shared record in memory; callers persist it with
     * DriverAcumBL.UpdateDriverAcum. The driving total, all violation flags, Sb8H, SbSplitDuration
     * and OffSplit always go to 0. The timestamp arguments fill, in order, ShiftStartTimestamp,
     * CycleStartTimestamp, SbSplitTimestamp, OffSplitTimestamp and LastBreakTimestamp.
     */
    private static void UpdateDriverAcum(double onShiftAcum, double onCycleAcum, long newEventLocalTimestamp, long oldLocalTimestamp, long sb8HTimestamp, long sbSplitTimestamp, long lastBreakTimestamp) {
        try {

            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onShiftAcum);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(newEventLocalTimestamp);
            driverAcum.setCycleStartTimestamp(oldLocalTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(sb8HTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(sbSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAlaska.UpdateDriverAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Entry point for a new duty-status event. It fills the event's totals from the previous
     * event, updates and saves the driver's record, and stores the event and any violations. Both
     * are queued for transfer, the new event with transferMotive. newEvent is always changed.
     * previousEvent may be changed and saved as well. The returned record is null only if loading
     * or creating it failed.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(
            Event newEvent,
            Event previousEvent,
            Driver driver,
            List<Violation> violations,
            int transferMotive,
            EventInformation eventInformation){
        try {
            // A null list is replaced by a local list, so only the caller's own non-null list
            // receives the new violations.
            if(violations == null) {
                violations = new ArrayList<>();
            }

            // Totals are zeroed first. If there is no previous event, the event is stored with
            // these zeros.
            newEvent.setResetType(0);
            newEvent.setOnAcum(0);
            newEvent.setdAcum(0);

            // Pega o DriverAcum do banco de dados do motorista
            driverAcum = DriverAcumBL.GetDriverAcum(newEvent.getHosDriverId());

            if(previousEvent == null) {
                // When the caller gives no previous event, the last active duty status change is
                // looked up.
                previousEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(newEvent.getHosDriverId());
            }

            // Se ainda não existir nenhum driverAcum, cria um novo
            if(driverAcum == null) {
                // A first record opens a shift at this event and takes a cycle start from
                // EventManagerUtil; every total and flag starts at zero. It is inserted with
                // AddDriverAcum rather than updated.
                driverAcum = new DriverAcum(driver.getHosDriverId(),
                        0.0, 0.0, 0.0,
                        newEvent.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()),
                        0, 0, 0, 0,
                        0.0,
                        newEvent.getTimestamp(),
                        0,
                        newEvent.getTimestamp(),
                        0,
                        newEvent.getTimestamp(),
                        0,
                        newEvent.getTimestamp(),
                        0.0, 0.0, 0.0, 0.0,
                        0,
                        0.0,
                        0,
                        newEvent.getTimestamp(),
                        newEvent.getTimestamp(),
                        0, 0, 0, 0, 0, 0,
                        0.0,
                        0,
                        0.0,
                        0L);

                DriverAcumBL.AddDriverAcum(driverAcum);

            } else {
                // Se o motorista não possuir um evento anterior correspondente ao novo evento, assume os valores abaixo
                if(previousEvent == null) {
                    // With an existing record but no earlier event, the record is restarted as if
                    // this were the driver's first event.
                    UpdateDriverAcum(
                            0,
                            0,
                            newEvent.getTimestamp(),
                            EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()),
                            newEvent.getTimestamp(),
                            newEvent.getTimestamp(),
                            newEvent.getTimestamp());

                    DriverAcumBL.UpdateDriverAcum(driverAcum,"EventManagerAlaska 1");
                }
            }

            if(previousEvent != null) {
                // Calcula o tempo decorrido entre o evento novo e o anterior
                String previousEventStatus = EventBL.GetNewDutyStatus(previousEvent);
                String newEventStatus = EventBL.GetNewDutyStatus(newEvent);

                // Elapsed hours between the two events: 09:00 to 11:30 gives 2.5. It is stored as
                // the new event's duration.
                double amountHours = (newEvent.getTimestamp() - previousEvent.getTimestamp()) / (double)3600;
                newEvent.setDurationTime(amountHours);

                // An automatic driving event with ClientData1 == 1 is judged by the status of the
                // event before it. If there is no such event, or it is the same kind, the status
                // is taken as OFF. If that earlier status is plain Driving, the D case below still
                // adds nothing because of its own check.
                if(EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1) {
                    Event previousEvent2 = EventBL.GetBefore(previousEvent.getHosDriverId(), previousEvent.getTimestamp());

                    if(previousEvent2 == null || (EventBL.isEventDrivingAutomatic(previousEvent2) && previousEvent2.getClientData1() == 1)) {
                        previousEvent2 = new Event();
                        previousEvent2.setNewDriverStatus("OFF");
                        previousEvent2.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                        previousEvent2.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                        previousEvent2.setTimestamp(previousEvent.getTimestamp());
                    }

                    previousEventStatus = EventBL.GetNewDutyStatus(previousEvent2);
                }

                switch (previousEventStatus) {
                    case "ON": // On Duty
                    case "YM": { // Yard Move
                        // The exemption from EventBL is taken off the elapsed time and the result
                        // is made positive: 3.0 h with a 0.5 h exemption counts 2.5 h.
                        double adjustedOnTime = Math.abs(amountHours - EventBL.GetAmountExemption(previousEvent, newEvent, driver));

                        // Conta os 24h
                        double onDuty24h = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                        // Quando o evento anterior esta marcado como On-Duty, as horas contam como On-Duty no acumulado
                        double cummLastOnAcum = previousEvent.getOnAcum() + adjustedOnTime;
                        // Any on-duty time breaks the consecutive off-duty run.
                        newEvent.setOffAcumUSA(0);

                        // Passing 0 as offAcum leaves the event's OffAcum and OffDuty at 0. The
                        // driving total is carried over unchanged.
                        UpdateAcum(newEvent, cummLastOnAcum, previousEvent.getdAcum(), 0, 0, adjustedOnTime, onDuty24h);

                        // The shift total is added before adjustCycle and the cycle total after
                        // it. The new event is not stored yet, so a recompute inside adjustCycle
                        // covers only stored segments, and the add below supplies this one.
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + adjustedOnTime);
                        driverAcum = adjustCycle(driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + adjustedOnTime);

                        break;
                    }
                    case "D": // Driving
                        // No hours are counted for this kind of driving segment.
                        if(EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1) {
                            // Nao acumula Driving quando for automatico com clientData1 igual a 1
                        } else {
                            // Quando o evento anterior esta marcado como Driving, as horas contam como On-Duty e Driving no acumulado
                            double adjustedDrivingTime = Math.abs(amountHours - EventBL.GetAmountExemption(previousEvent, newEvent, driver));

                            // Conta os 24h
                            double onDuty24HDriving = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                            // Driving time adds to both the driving and the on-duty totals of the
                            // event and of the shift.
                            double cummLastdriving = previousEvent.getdAcum() + adjustedDrivingTime;
                            double cummLastOnAcum2 = previousEvent.getOnAcum() + adjustedDrivingTime;

                            newEvent.setOffAcumUSA(0);

                            UpdateAcum(newEvent, cummLastOnAcum2, cummLastdriving, 0, 0, adjustedDrivingTime, onDuty24HDriving);

                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + adjustedDrivingTime);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + adjustedDrivingTime);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + adjustedDrivingTime);

                            // Uses the driving total that now includes this segment. The same call
                            // runs again after the switch with unchanged totals.
                            setAdverseConditions(newEvent, previousEvent, driver);

                            // Runs after the totals include the ended driving segment, so crossing
                            // times are worked out within it.
                            CheckViolationsForOldStatusDriving(newEvent, previousEvent, driver, violations);
                        }
                        break;
                    case "OFF": // Off
                    case "ON-WT": // Waiting Time
                        // Quando o evento anterior esta marcado como Off Duty, as horas contam apenas como Off Duty no acumulado
                        newEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + amountHours);
                        // The cycle reset is checked first; the threshold may depend on the
                        // record's state. A cycle reset replaces both the shift reset and the
                        // split handling.
                        if(newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, newEvent, previousEvent);

                            // Reset type 2 marks a cycle reset. The event's on-duty and driving
                            // totals become 0, and its off hours are this segment.
                            UpdateAcum(newEvent, 0, 0, 2, amountHours, 0, 0);
                        } else {
                            // The cycle start is moved forward, if due, before any shift reset.
                            driverAcum = adjustCycle(driver);

                            // Acumula horas de Off Duty
                            newEvent.setOffAcum(amountHours);
                            newEvent.setOffDuty(amountHours);

                            // May set reset type 1, in which case the split handling below is
                            // skipped.
                            ShiftReset(newEvent, previousEvent, driver);
                            if(newEvent.getResetType() != 1) {
                                // Se esta entrando em um período de Off Duty exclui o break do onDuty acumulado, mas mantém o acumulado em hrs
                                double tmpCumLastOffDutyAcum = previousEvent.getdAcum();
                                double tmpCumLastOnDutyAcum = previousEvent.getOnAcum();
                                double tmpCumShift = driverAcum.getOnShiftAcum();
                                // Once the consecutive off-duty run reaches 2 h, it is a candidate
                                // for an off-duty split.
                                if (newEvent.getOffAcumUSA() >= 2) {
                                    // 2 hours below in off duty period
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(newEvent.getTimestamp());

                                    // The search window starts before the shift start by the
                                    // off-duty run recorded on that event, when the event is
                                    // found.
                                    Event shiftStartEvent = EventBL.GetEvent(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());

                                    // Pega timestamp inicial da busca
                                    long startTimestamp = shiftStartEvent != null ? driverAcum.getShiftStartTimestamp() - (long) (shiftStartEvent.getOffAcumUSA() * 3600) : driverAcum.getShiftStartTimestamp();

                                    // Pega timestamp final da busca
                                    long endTimestamp = newEvent.getTimestamp() - (long) (newEvent.getOffAcumUSA() * 3600);

                                    // Pega todos os eventos entre o timestamp inicial e final
                                    List<Event> events = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), startTimestamp, endTimestamp);

                                    // Verifica se algum evento satisfaz as condições minimas de hora e sequência para ser considerado em SPLIT
                                    Event eventToSplit = SplitManagerBL.checkSBEventForSplit(newEvent.getOffAcumUSA(), events);

                                    // Ajusta o acumulado apenas se houver evento para split e o evento anterior tiver menos de 2 horas de off duty
                                    if(eventToSplit != null && previousEvent.getOffAcumUSA() < 2) {

                                        // When the split event is after the shift start, its
                                        // on-duty total plus the previous off-duty run leave the
                                        // shift: OnAcum 3 and a run of 1.5 remove 4.5 h. Its
                                        // driving total leaves the driving total too.
                                        if(eventToSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            double calcLastOnAcum = eventToSplit.getOnAcum() + previousEvent.getOffAcumUSA();
                                            tmpCumLastOnDutyAcum = tmpCumLastOnDutyAcum - calcLastOnAcum;
                                            tmpCumLastOffDutyAcum = tmpCumLastOffDutyAcum - eventToSplit.getdAcum();
                                            tmpCumShift = tmpCumShift - calcLastOnAcum;
                                            driverAcum.setOnShiftAcum(tmpCumShift);
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - eventToSplit.getdAcum());
                                        } else {
                                            // Otherwise only the previous off-duty run is taken
                                            // from the on-duty totals.
                                            double calcLastOnAcum = previousEvent.getOffAcumUSA();
                                            tmpCumLastOnDutyAcum = tmpCumLastOnDutyAcum - calcLastOnAcum;
                                            driverAcum.setOnShiftAcum(tmpCumShift - calcLastOnAcum);
                                        }

                                        // Marca o periodo para splitado
                                        driverAcum.setShiftStartTimestamp(eventToSplit.getTimestamp());
                                        // The new shift starts at the split event, and any pending
                                        // sleeper-berth split is dropped.
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);

                                        // Apaga as violações que estiverem desatualizadas
                                        resetViolations(newEvent, violations, driver, endTimestamp);
                                    }
                                }
                                // The event keeps the reduced on-duty and driving totals. Its
                                // OffAcum and OffDuty are this segment's hours.
                                UpdateAcum(newEvent, tmpCumLastOnDutyAcum, tmpCumLastOffDutyAcum, 0, amountHours, 0, 0);
                            }
                        }
                        break;
                    case "PU": // Personal Use


                        // Personal use counts as off duty and runs the same steps as the OFF and
                        // ON-WT branch.
                        newEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + amountHours);
                        if(newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, newEvent, previousEvent);

                            UpdateAcum(newEvent, 0, 0, 2, amountHours, 0, 0);
                        } else {
                            driverAcum = adjustCycle(driver);

                            // Acumula horas de Off Duty
                            newEvent.setOffAcum(amountHours);
                            newEvent.setOffDuty(amountHours);

                            ShiftReset(newEvent, previousEvent, driver);
                            if(newEvent.getResetType() != 1) {
                                // Se esta entrando em um período de Off Duty exclui o break do onDuty acumulado, mas mantém o acumulado em hrs
                                double tmpCumLastOffDutyAcum = previousEvent.getdAcum();
                                double tmpCumLastOnDutyAcum = previousEvent.getOnAcum();
                                double tmpCumShift = driverAcum.getOnShiftAcum();
                                // The same 2-hour off-duty split check as in the OFF branch.
                                if (newEvent.getOffAcumUSA() >= 2) {
                                    // 2 hours below in off duty period
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(newEvent.getTimestamp());

                                    Event shiftStartEvent = EventBL.GetEvent(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());

                                    // Pega timestamp inicial da busca
                                    long startTimestamp = shiftStartEvent != null ? driverAcum.getShiftStartTimestamp() - (long) (shiftStartEvent.getOffAcumUSA() * 3600) : driverAcum.getShiftStartTimestamp();

                                    // Pega timestamp final da busca
                                    long endTimestamp = newEvent.getTimestamp() - (long) (newEvent.getOffAcumUSA() * 3600);

                                    // Pega todos os eventos entre o timestamp inicial e final
                                    List<Event> events = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), startTimestamp, endTimestamp);

                                    // Verifica se algum evento satisfaz as condições minimas de hora e sequência para ser considerado em SPLIT
                                    Event eventToSplit = SplitManagerBL.checkSBEventForSplit(newEvent.getOffAcumUSA(), events);

                                    // Ajusta o acumulado apenas se houver evento para split e o evento anterior tiver menos de 2 horas de off duty
                                    if(eventToSplit != null && previousEvent.getOffAcumUSA() < 2) {

                                        if(eventToSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            double calcLastOnAcum = eventToSplit.getOnAcum() + previousEvent.getOffAcumUSA();
                                            tmpCumLastOnDutyAcum = tmpCumLastOnDutyAcum - calcLastOnAcum;
                                            tmpCumLastOffDutyAcum = tmpCumLastOffDutyAcum - eventToSplit.getdAcum();
                                            tmpCumShift = tmpCumShift - calcLastOnAcum;
                                            driverAcum.setOnShiftAcum(tmpCumShift);
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - eventToSplit.getdAcum());
                                        } else {
                                            double calcLastOnAcum = previousEvent.getOffAcumUSA();
                                            tmpCumLastOnDutyAcum = tmpCumLastOnDutyAcum - calcLastOnAcum;
                                            driverAcum.setOnShiftAcum(tmpCumShift - calcLastOnAcum);
                                        }

                                        // Marca o periodo para splitado
                                        driverAcum.setShiftStartTimestamp(eventToSplit.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);

                                        // Apaga as violações que estiverem desatualizadas
                                        resetViolations(newEvent, violations, driver, endTimestamp);
                                    }
                                }
                                UpdateAcum(newEvent, tmpCumLastOnDutyAcum, tmpCumLastOffDutyAcum, 0, amountHours, 0, 0);
                            }
                        }
                        break;
                    case "PS":
                        // previousEvent's duration is the length of the segment that ended at it.
                        // When that is at least 8 h and the event before it is SB, this segment is
                        // split between off and on duty.
                        if(previousEvent.getDurationTime() >= 8.0) {
                            // Pega o sleeper berth event anterior
                            Event sbEvent = EventBL.GetBefore(driver.getHosDriverId(), previousEvent.getTimestamp());
                            String sbEventStatus = EventBL.GetNewDutyStatus(sbEvent);
                            if(sbEventStatus.equals("SB")) {
                                // Up to 2 h of the segment, less the RightOffDuty already given to
                                // that SB event, count as off duty; the rest is on duty. A 3 h
                                // segment with RightOffDuty 0.5 gives 1.5 off and 1.5 on.
                                double newOffDuty = amountHours;
                                double newOnDuty = 0;

                                if (amountHours > (2 - sbEvent.getRightOffDuty())) {
                                    newOffDuty = 2 - sbEvent.getRightOffDuty();
                                    newOnDuty = amountHours - newOffDuty;
                                }

                                newEvent.setOnDuty(newOnDuty);
                                newEvent.setOnAcum(newOnDuty);
                                newEvent.setOffAcum(newOffDuty);
                                newEvent.setOffDuty(newOffDuty);

                                // The consecutive off-duty run continues only when none of the
                                // segment counted as on duty.
                                if(newOnDuty == 0) {
                                    newEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + newOffDuty);
                                } else {
                                    newEvent.setOffAcumUSA(0);
                                }

                                // Acumula horas de On Duty
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + newOnDuty);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + newOnDuty);
                            } else {
                                // Adiciona duração às horas no shift
                                double onDuty24h = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                                UpdateAcum(newEvent, previousEvent.getOnAcum() + amountHours, previousEvent.getdAcum(), 0, 0, amountHours, onDuty24h);

                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amountHours);
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amountHours);
                            }
                        } else {
                            // Adiciona duração às horas no shift
                            double onDuty24h = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            UpdateAcum(newEvent, previousEvent.getOnAcum() + amountHours, previousEvent.getdAcum(), 0, 0, amountHours, onDuty24h);

                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amountHours);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amountHours);
                        }

                        // Both PS paths then check the event's OffAcumUSA for a cycle reset, and
                        // otherwise for a shift reset.
                        if(newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, newEvent, previousEvent);

                            UpdateAcum(newEvent, 0, 0, 2, amountHours, 0, 0);
                        } else {
                            ShiftReset(newEvent, previousEvent, driver);
                        }

                        break;
                    case "SB": // Sleeper Berth
                        // A sleeper period of 8 h or more can turn part of the on-duty time of the
                        // PS event before it into off duty.
                        if(amountHours >= 8.0) {
                            // Pega o evento anterior ao sleeper berth
                            Event psEvent = EventBL.GetBefore(driver.getHosDriverId(), previousEvent.getTimestamp());
                            if(EventBL.GetNewDutyStatus(psEvent).equals("PS") && previousEvent.getOnDuty() > 0) {
                                // Converte até 2 horas do On Duty do sleeper berth em Off Duty
                                double rightOffDuty = previousEvent.getOnDuty() > 2 ? 2 : previousEvent.getOnDuty();
                                double remainingOnDuty = previousEvent.getOnDuty() - rightOffDuty;

                                previousEvent.setOnDuty(remainingOnDuty);
                                previousEvent.setOnAcum(0);
                                previousEvent.setRightOffDuty(rightOffDuty);

                                // With no on duty left, the previous event continues the off-duty
                                // run of the PS event plus its own duration. Otherwise its run
                                // restarts at the hours just moved.
                                if(remainingOnDuty == 0) {
                                    previousEvent.setOffAcumUSA(psEvent.getOffAcumUSA() + previousEvent.getDurationTime());
                                } else {
                                    previousEvent.setOffAcumUSA(rightOffDuty);
                                }

                                // The changed previous event is stored and re-queued before the
                                // new event's run is built from it.
                                EventBL.UpdateEvent(previousEvent);
                                EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal());

                                // The moved hours come off the cycle total only when the total is
                                // at least that large, so it never goes below zero.
                                if(rightOffDuty <= driverAcum.getOnCycleAcum()) {
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - rightOffDuty);
                                }
                            }
                        }

                        // The sleeper hours extend the off-duty run, using the previous event's
                        // possibly updated value.
                        newEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + amountHours);
                        newEvent.setOffAcum(amountHours);
                        newEvent.setOffDuty(amountHours);
                        if(newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, newEvent, previousEvent);

                            UpdateAcum(newEvent, 0, 0, 2, amountHours, 0, 0);
                        } else {
                            driverAcum = adjustCycle(driver);

                            ShiftReset(newEvent, previousEvent, driver);
                            if(newEvent.getResetType() != 1) {
                                // Only when no shift reset took place does normalSB handle the
                                // split and shift totals.
                                normalSB(newEvent, previousEvent, driverAcum, amountHours, newEvent.getOffAcumUSA(), driver, violations);
                            }
                        }
                        break;
                }
                // seta o último break para este evento
                setLast30BreakTimestamp(newEvent,previousEvent);

                // Runs for every previous status after the break timestamp update. When the
                // previous status was Driving, this is the second call with the same totals.
                setAdverseConditions(newEvent, previousEvent, driver);
                // The new event's own status decides whether limits are checked as driving begins.
                if(newEventStatus.equals("D")) {
                    CheckViolationsForNewStatusDriving(newEvent, previousEvent, driver, violations);
                }
            }

            // Saves the driver, including any adverse-conditions reset done by the shift or cycle
            // reset.
            DriverBL.UpdateDriver(driver);

            // The additional data is built from the active driver in MySingleton, not the driver
            // argument, together with the updated record and both events.
            newEvent.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), driverAcum, newEvent, previousEvent));

            // Inserted only after all totals are set. The returned id becomes the event's
            // HosHeaderId before it is queued.
            newEvent.setHosHeaderId(EventBL.AddEvent(newEvent));
            EventBL.AddEventToTransfer(newEvent, transferMotive);

            // Remove violaçoes repetidas
            violations = ViolationBL.RemoveRepeatedViolations(violations);

            // Adiciona as violações no banco de dados
            for(Violation violation: violations) {
                // Duplicates are removed first. Each violation is then stored, takes its local id,
                // and is queued for transfer.
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }

            // The final save of the record, including violation flags set without a save of their
            // own.
            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerAlaska 2");

        }
        catch (Exception ex) {
            // A failure skips the remaining steps, so the event or violations may not be stored.
            // The record is still returned as it stood.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerAlaska.UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return driverAcum;
    }

    /**
     * Only moves the cycle start forward and persists the record on every call. When the start
     * moves, OnCycleAcum is recomputed from it up to the last stored event. Exceptions are ignored.
     */
    private static DriverAcum adjustCycle(Driver driver) {
        try {
            if(driverAcum != null && driver != null) {
                // The cycle start computed by EventManagerUtil is compared against the stored one.
                long cycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if(cycleStartTimestamp > driverAcum.getCycleStartTimestamp()) {
                    // The cycle total is recomputed from stored events between the new cycle start
                    // and now, in epoch seconds.
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, System.currentTimeMillis() / 1000));
                    driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
                }
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerAlaska 7");
            }
        } catch (Exception ex) {
        }
        return driverAcum;
    }

    /**
     * Public form of adjustCycle for a record passed in. It moves the cycle start forward only and
     * recomputes the total with no end limit. Unlike adjustCycle, it saves only when the start
     * moved. Null arguments and exceptions leave the record as it was.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum1, Driver driver) {
        if(driverAcum1 != null && driver != null) {
            try {

                long cycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum1, driver.getRuleSet());
                if(cycleStartTimestamp > driverAcum1.getCycleStartTimestamp()) {
                    // An end of 0 lets getOnDutyCycle take all events after the start.
                    driverAcum1.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, 0));
                    driverAcum1.setCycleStartTimestamp(cycleStartTimestamp);
                    DriverAcumBL.UpdateDriverAcum(driverAcum1, "EventManagerAlaska 6");
                }
            } catch (Exception ex) {}
        }
    }

    /**
     * Sums the hours of ON, D and YM segments after startTimestamp. A segment runs from one event
     * to the next and takes its status from the earlier event. A segment that begins before the
     * start is clipped to it. An invalid range returns 0, and an exception returns the sum so far.
     * Time after the last returned event is not counted.
     */
    public static double getOnDutyCycle(int hosDriverId, long startTimestamp, long endTimestamp) {
        double amountHours = 0;
        Event previousEvent = null;
        if(startTimestamp > 0 && (endTimestamp == 0 || startTimestamp < endTimestamp)) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, endTimestamp);
                for(Event newEvent:events) {
                    // Events at or before the start add nothing but still become previousEvent at
                    // the bottom of the loop, so the first counted segment has its real
                    // predecessor.
                    if(newEvent.getTimestamp() > startTimestamp) {

                        if(previousEvent == null) {
                            // Only when nothing earlier came back in the list is the stored event
                            // before this one looked up.
                            previousEvent = EventBL.GetBefore(hosDriverId, newEvent.getTimestamp());
                        }
                        if(previousEvent == null) {
                            // With no earlier event at all, the segment is treated as OFF and adds
                            // nothing.
                            previousEvent = new Event();
                            previousEvent.setNewDriverStatus("OFF");
                        }

                        String newDutyStatus = EventBL.GetNewDutyStatus(previousEvent);

                        if("ON".equals(newDutyStatus) || "D".equals(newDutyStatus) || "YM".equals(newDutyStatus)) {
                            // Automatic driving events marked as errors add no hours.
                            if(!EventBL.isAutomaticDrivingEventMarkedAsError(previousEvent)) {
                                if (previousEvent.getTimestamp() >= startTimestamp) {
                                    // Caso o evento aconteceu somente a partir do timestamp, calcula a diferença de hora
                                    double seconds = newEvent.getTimestamp() - previousEvent.getTimestamp();
                                    amountHours = amountHours + (seconds / 3600);
                                } else if (previousEvent.getTimestamp() < startTimestamp) {
                                    // Caso o evento começou antes do timestamp inicial, e terminou depois do timestamp,
                                    // calcula a partir da diferença do timestamp inicial
                                    double seconds = newEvent.getTimestamp() - startTimestamp;
                                    amountHours = amountHours + (seconds / 3600);
                                }
                            }
                        }
                    }

                    previousEvent = newEvent;
                }
            }
            catch (Exception ex) {

            }
        }
        return amountHours;
    }

    /**
     * Handles a sleeper segment that triggered no reset. At 7 h or more it looks for a split
     * partner inside the shift and records the sleeper for the extended allowance in the
     * old-status driving checks. Shorter sleeper time with an off-duty run of 2 h or more goes
     * through the off-duty split search. Short sleeper time with no split counts toward the
     * shift's on-duty total. The event's totals are written at the end.
     */
    private static void normalSB(Event newEvent, Event previousEvent, DriverAcum driverAcum1, double amountHours, double amountHoursUSA, Driver driver, List<Violation> violations) {
        double tmpCumLastOnDutyAcum = previousEvent.getOnAcum();
        double tmpCumLastOffDutyAcum = previousEvent.getdAcum();

        Event eventToSplit = null;

        if (amountHours >= 7) {
            // The search covers events from the shift start up to the start of this sleeper
            // segment.
            List<Event> events = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), driverAcum1.getShiftStartTimestamp(), previousEvent.getTimestamp());
            eventToSplit = SplitManagerBL.checkOffTimeEventForSplit(driverAcum1.getShiftStartTimestamp(), amountHours, events);

            // A split event at the current shift start would change nothing, so it is ignored.
            if(eventToSplit != null && eventToSplit.getTimestamp() != driverAcum1.getShiftStartTimestamp()) {
                // Marca o periodo para splitado
                driverAcum1.setShiftStartTimestamp(eventToSplit.getTimestamp());
                // The split event's totals leave the shift: OnShiftAcum 10 and an event OnAcum of
                // 4 give 6.
                driverAcum1.setOnShiftAcum(driverAcum1.getOnShiftAcum() - eventToSplit.getOnAcum());
                driverAcum1.setDrvShiftAcum(driverAcum1.getDrvShiftAcum() - eventToSplit.getdAcum());

                tmpCumLastOnDutyAcum = tmpCumLastOnDutyAcum - eventToSplit.getOnAcum();
                tmpCumLastOffDutyAcum = tmpCumLastOffDutyAcum - eventToSplit.getdAcum();

                // Apaga as violações que estiverem desatualizadas
                resetViolations(newEvent, violations, driver, previousEvent.getTimestamp());
            }

            // Sb8H and SbSplitDuration are set even when no split is found. The on-duty shift
            // check then adds this duration to the allowance.
            driverAcum1.setSb8H(1);
            driverAcum1.setSbSplitDuration(amountHours);
            driverAcum1.setSbSplitTimestamp(newEvent.getTimestamp());
        } else if(newEvent.getOffAcumUSA() >= 2) {
            driverAcum1.setOffSplit(1);
            driverAcum1.setOffSplitTimestamp(newEvent.getTimestamp());

            Event shiftStartEvent = EventBL.GetEvent(newEvent.getHosDriverId(), driverAcum1.getShiftStartTimestamp());

            // Pega timestamp inicial da busca
            long startTimestamp = shiftStartEvent != null ? driverAcum1.getShiftStartTimestamp() - (long) (shiftStartEvent.getOffAcumUSA() * 3600) : driverAcum1.getShiftStartTimestamp();

            // Pega timestamp final da busca
            long endTimestamp = newEvent.getTimestamp() - (long) (newEvent.getOffAcumUSA() * 3600);

            // Pega todos os eventos entre o timestamp inicial e final
            List<Event> events = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), startTimestamp, endTimestamp);

            // Verifica se algum evento satisfaz as condições minimas de hora e sequência para ser considerado em SPLIT
            eventToSplit = SplitManagerBL.checkSBEventForSplit(newEvent.getOffAcumUSA(), events);

            // Ajusta o acumulado apenas se houver evento para split e o evento anterior tiver menos de 2 horas de off duty
            if(eventToSplit != null && previousEvent.getOffAcumUSA() < 2) {

                if(eventToSplit.getTimestamp() > driverAcum1.getShiftStartTimestamp()) {
                    double calcLastOnAcum = eventToSplit.getOnAcum() + previousEvent.getOffAcumUSA();
                    tmpCumLastOnDutyAcum = tmpCumLastOnDutyAcum - calcLastOnAcum;
                    tmpCumLastOffDutyAcum = tmpCumLastOffDutyAcum - eventToSplit.getdAcum();
                    driverAcum1.setOnShiftAcum(driverAcum1.getOnShiftAcum() - calcLastOnAcum);
                    driverAcum1.setDrvShiftAcum(driverAcum1.getDrvShiftAcum() - eventToSplit.getdAcum());
                } else {
                    double calcLastOnAcum = previousEvent.getOffAcumUSA();
                    tmpCumLastOnDutyAcum = tmpCumLastOnDutyAcum - calcLastOnAcum;
                    driverAcum1.setOnShiftAcum(driverAcum1.getOnShiftAcum() - calcLastOnAcum);
                }

                // Marca o periodo para splitado
                driverAcum1.setShiftStartTimestamp(eventToSplit.getTimestamp());
                driverAcum1.setSb8H(0);
                driverAcum1.setSbSplitTimestamp(0);
                driverAcum1.setSbSplitDuration(0);

                // Apaga as violações que estiverem desatualizadas
                resetViolations(newEvent, violations, driver, endTimestamp);
            }
        }

        // A 3 h sleeper with no split adds 3 h to the on-duty totals. A sleeper of 7 h or more
        // adds nothing whether or not a split is found.
        if(eventToSplit == null && amountHours < 7) {
            tmpCumLastOnDutyAcum = tmpCumLastOnDutyAcum + amountHours;
            driverAcum1.setOnShiftAcum(driverAcum1.getOnShiftAcum() + amountHours);
        }

        // The event's OffAcum and OffDuty hold the sleeper hours.
        UpdateAcum(newEvent, tmpCumLastOnDutyAcum, tmpCumLastOffDutyAcum, 0, amountHours, 0, 0);
    }

    /**
     * Runs after a split has moved the shift start. It removes shift-scoped violations (break,
     * shift driving and shift on-duty) dated at or after the new start from the pending list and
     * from storage. Each stored deletion is queued as a transfer. If pending ones were removed and
     * the totals still go past 8.0 driving hours or the on-duty shift limit,
     * EventManagerUtil.UpdateEventsForDutyStatusChange recalculates them. Exceptions are
     * swallowed.
     */
    private static void resetViolations(Event newEvent, List<Violation> violations, Driver driver, long endTimestamp) {
        try {
            List<Integer> violationNotToBeRemoved = new ArrayList<Integer>();
            violationNotToBeRemoved.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            violationNotToBeRemoved.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            violationNotToBeRemoved.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            List<Violation> violationToBeRemoved = new ArrayList<>();
            if(violations != null && violations.size() != 0) {
                for (int i = 0; i < violations.size(); i++) {
                    Violation tmpViolation = violations.get(i);

                    // The comparison uses the shared record's shift start, which callers have just
                    // set to the split event's timestamp.
                    if (violationNotToBeRemoved.contains(tmpViolation.getViolationCode()) && tmpViolation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                        violationToBeRemoved.add(violations.get(i));
                    }
                }
                violations.removeAll(violationToBeRemoved);
            }

            // Stored violations are fetched from the new shift start on.
            List<Violation> tmpViolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if(tmpViolations != null && tmpViolations.size() > 0) {
                for (int i = 0; i < tmpViolations.size(); i++) {
                    Violation tmpViolation = tmpViolations.get(i);

                    if (violationNotToBeRemoved.contains(tmpViolation.getViolationCode())) {
                        String data = "";

                        Gson g = new Gson();

                        // With no HOS violation id, the whole violation is sent. Otherwise only
                        // the id is sent, inside a ViolationResponse.
                        if (tmpViolation.getHosViolationId() == 0) {
                            data = g.toJson(tmpViolation);
                        } else {
                            ViolationResponse vr = new ViolationResponse();
                            vr.setHosViolationId(tmpViolation.getHosViolationId());
                            data = g.toJson(vr);
                        }

                        Transfer transfer = new Transfer();
                        transfer.setData(data);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);

                        // Remove a violacao do banco de dados
                        ViolationBL.DeleteViolationsByLocalId(tmpViolation.getLocalViolationId());
                    }
                }
            }

            if(violationToBeRemoved.size() > 0) {
                int violationOnDutyShiftHour = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), newEvent.getAdverseConditions()),driver.getShortHaulEnabled()==1);
                // Recalculation is needed only when pending violations were dropped and the totals
                // still go past these amounts.
                if(driverAcum.getDrvShiftAcum() > 8.0 || violationOnDutyShiftHour < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, endTimestamp);
                }
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * When the driver has adverse conditions set and the shift driving total, which already holds
     * the driving just ended, reaches the normal driving limit, the new event is marked. The
     * previous event is marked and updated when it lacks the flag.
     */
    private static void setAdverseConditions(Event newEvent, Event previousEvent, Driver driver) {
        if(driver.getAdverseConditions() >= 1) {
            double tmpDrvAcum = driverAcum.getDrvShiftAcum();

            if(tmpDrvAcum >= EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false)) {
                newEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), newEvent.getAdverseConditions()));
                // enableAdverseCondition returns the event's flag value with adverse conditions on
                // for the rule set. The previous event is stored and re-queued only when its value
                // changes.
                if(!EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), previousEvent.getAdverseConditions())) {
                    previousEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), previousEvent.getAdverseConditions()));
                    EventBL.UpdateEvent(previousEvent);
                    EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
        }
    }

    /**
     * Moves LastBreakTimestamp to the new event when the segment that just ended continues or
     * completes a non-driving break. A break of 30 minutes or more also clears VioBreak. Nothing
     * changes when the mark is already at this event or when the previous event was Driving.
     */
    private static void setLast30BreakTimestamp(Event newEvent, Event previousEvent) {
        if(newEvent.getTimestamp() != driverAcum.getLastBreakTimestamp()){
            // A previous Driving status means the segment that just ended was driving, not a
            // break.
            if(!(previousEvent.getEventType() == EventTypeInfo.DUTY_STATUS_D.getEventType() && previousEvent.getEventCode() == EventTypeInfo.DUTY_STATUS_D.getEventCode())){
                // Consecutive non-driving events keep moving the mark forward: a mark at 10:00
                // with the next event at 10:20 moves to 10:20. VioBreak is left as it is on this
                // path.
                if(previousEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()){
                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                    return;
                }

                // 0.5 h is 30 minutes, met either by this segment alone or by the consecutive
                // off-duty run.
                if(newEvent.getDurationTime() >= 0.5 || newEvent.getOffAcumUSA() >= 0.5){
                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                    driverAcum.setVioBreak(0);
                    return;
                }

                // The header from EventBL, searched between the shift start and this event, marks
                // where the span being measured begins.
                Header header = EventBL.getNextToFirstPreviousDriving(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(),newEvent.getTimestamp());

                if(header != null){
                    // Hours from that header to the new event: a header at 10:00 and an event at
                    // 10:40 give about 0.67, which counts as a break.
                    double drivingDuration = (newEvent.getTimestamp() - header.getTimestamp())/3600.0;
                    if(drivingDuration >= 0.5){
                        driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                        driverAcum.setVioBreak(0);
                    }
                }
            }
        }
    }
}
