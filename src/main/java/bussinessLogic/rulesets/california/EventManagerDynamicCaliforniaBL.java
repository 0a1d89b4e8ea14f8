/*
 * Recomputes a driver's hours-of-service totals by replaying stored duty-status events in time
 * order, and derives violations from them under the driver's rule set. Each public replay builds a
 * fresh DriverAcum and walks the events. It hands each event, with its previous and
 * second-previous event, to updateValuesForNewDutyStatusChange, which charges the gap before the
 * event to the previous status, applies shift resets, cycle resets and split-sleeper pairing, and
 * runs the break, driving, on-duty shift and cycle checks. The full replay from the cycle start
 * writes changed events, the accumulator, a dashboard and violations, and queues them for
 * transfer; the shift-start replay copies the break and shift violation flags and the last break
 * time into the caller's accumulator. Timestamps are in seconds and accumulated amounts are in
 * hours.
 */
package bussinessLogic.rulesets.california;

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
import modelClasses.responses.ViolationResponse;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Every member is static, so the class is used without instances, and its one mutable field is
 * shared by every replay in the process.
 */
public class EventManagerDynamicCaliforniaBL {

    private static final String TAG = "EventManagerDynamicCaliforniaBL";

    /**
     * Set to true once a driving event whose adverse conditions the rule set enables has been
     * replayed. It is passed into the shift driving and on-duty hour lookups, so the limits the
     * rule set returns for it apply for the rest of that shift. It is cleared by
     * resetAdverseConditions on every shift or cycle reset, and at the start of the full replay.
     */
    private static boolean isAdverseConditionsStarted = false;


    /**
     * Runs when the replayed event starts a driving status, before any driving in it is counted.
     * If the shift on-duty or cycle on-duty total has already reached its limit, a violation is
     * raised with the event's own timestamp for both of its times. Reaching the limit exactly
     * counts here (>=), unlike the checks after a driving interval, which need the total to exceed
     * it. A null accumulator skips all checks.
     */
    private static void CheckViolationsForNewStatusDriving(Event event, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> listViolations) {
        if (driverAcum == null) {
            return;
        }
        try {
            // Check for On Duty Violation
            int onDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            // The shift on-duty limit also depends on whether the event enables short haul,
            // besides the shared adverse flag.
            int drivingOnShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerDynamicCaliforniaBL.isAdverseConditionsStarted, event.getIsShortHaulEnabled());
            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

            // A rule set that returns 0 for the code or for the hours disables this check.
            // vioOnShift keeps it to one violation per shift until UpdateDriverAcum clears the
            // flag. Example: a 12-hour limit and an onShiftAcum of 12.0 fires, since the test is
            // >=.
            if (onDutyShiftViolationCode > 0 && drivingOnShiftHours > 0 && driverAcum.getOnShiftAcum() >= drivingOnShiftHours && driverAcum.getVioOnShift() == 0) {
                Violation violation = new Violation(
                        event.getHosDriverId(),
                        event.getTimestamp(),
                        event.getTimestamp(),
                        onDutyShiftViolationCode,
                        String.valueOf(drivingOnShiftHours) + "-Hours Shift OnDuty Limit"
                );
                ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 5 Triggered violation: " + String.valueOf(drivingOnShiftHours) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                // Setting the flag here also stops CheckViolationsForOldStatusDriving from adding
                // a second shift on-duty violation for the same shift, because it tests the same
                // flag.
                driverAcum.setVioOnShift(1);
                listViolations.add(violation);
            }

            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            // Same pattern for the cycle limit. The shift-start replay carries vioOnCycle over
            // from the caller's accumulator, so a cycle violation already raised there is not
            // raised again.
            if (onDutyCycleViolationCode > 0 && onDutyCycleHours > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= onDutyCycleHours) {
                Violation violationCycle = new Violation(
                        event.getHosDriverId(),
                        event.getTimestamp(),
                        event.getTimestamp(),
                        onDutyCycleViolationCode,
                        String.valueOf(onDutyCycleHours) + "-Hours Cycle Limit");
                ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 5 Triggered violation: " + String.valueOf(onDutyCycleHours) + "-Hours Cycle Limit" + new Gson().toJson(violationCycle));
                driverAcum.setVioOnCycle(1);
                listViolations.add(violationCycle);
                return;
            }
        } catch (Exception e) {
            // Any exception is reported and logged, and then dropped, so the replay goes on with
            // whatever violations were added before it.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.CheckViolationsForNewStatusDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Runs after an interval that the previous event spent driving, once that interval is already
     * added to the totals. A limit crossed inside the interval can then be dated by subtracting
     * the excess from the current event's timestamp. Each check fires at most once per period
     * through its vio flag, and needs the total to be strictly above the limit.
     */
    private static void CheckViolationsForOldStatusDriving(Event event, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Event> listEvents, List<Violation> listViolations) {
        try {
            // Check for Break Violation
            double currentOnShiftElapsedHours = (double) (event.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600;

            int shiftBreakViolationCode = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet());

            // The break check needs two things: more clock hours since the last break than the
            // rule set's break threshold, and more than 8 hours of driving since that break. The
            // driving hours are taken as this event's dAcum minus the dAcum of the event stamped
            // at the last break time.
            if (currentOnShiftElapsedHours > EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet()) && driverAcum.getVioBreak() == 0) {
                // GetEvent needs an event whose timestamp equals lastBreakTimestamp exactly. When
                // the break time is a computed shift start that no event carries, the break check
                // is skipped for this interval.
                Event firstDrivingShiftEvent = GetEvent(driverAcum.getLastBreakTimestamp(), listEvents);
                if (firstDrivingShiftEvent != null) {
                    double accumulatedDrivingTime = event.getdAcum() - firstDrivingShiftEvent.getdAcum();
                    if (accumulatedDrivingTime > 8) {
                        // The violation is dated where driving passed 8 hours. Example: 8.5 hours
                        // of driving since the break puts it 0.5 h, that is 1800 s, before this
                        // event's timestamp.
                        long eventTimestamp = event.getTimestamp() - (long) ((accumulatedDrivingTime - 8) * 3600);
                        Violation violation = new Violation(
                                event.getHosDriverId(),
                                previousEvent.getTimestamp(),
                                eventTimestamp,
                                shiftBreakViolationCode,
                                "30 Minutes break"
                        );
                        ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 2 Triggered violation: 30 Minutes break" + new Gson().toJson(violation));
                        driverAcum.setVioBreak(1);
                        listViolations.add(violation);
                    }
                }
            }

            // Check for On Duty Violation
            int onDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int drivingOnShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerDynamicCaliforniaBL.isAdverseConditionsStarted, event.getIsShortHaulEnabled());
            // Both shift limits are looked up with the current adverse flag, so a flag set earlier
            // in the shift changes the limits used for every later interval of that shift.
            int drivingShiftHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, EventManagerDynamicCaliforniaBL.isAdverseConditionsStarted);
            int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

            // Example: an 11-hour driving limit and a drvShiftAcum of 11.25 date the violation
            // 0.25 h, or 900 s, before this event; the start of the driving interval is passed as
            // the other time.
            if (drivingShiftViolationCode > 0 && drivingShiftHours > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > (double) drivingShiftHours) {
                Violation violation = new Violation(
                        event.getHosDriverId(),
                        previousEvent.getTimestamp(),
                        (long) (event.getTimestamp() - ((driverAcum.getDrvShiftAcum() - (double) drivingShiftHours) * 3600)),
                        drivingShiftViolationCode,
                        String.valueOf(drivingShiftHours) + "-Hours Shift Driving Limit");
                ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 3 Triggered violation: " + String.valueOf(drivingShiftHours) + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
                driverAcum.setVioDrvShift(1);
                listViolations.add(violation);
            }

            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

            // The on-duty shift limit is dated on the clock rather than by the excess. The
            // deadline is the shift start plus the limit, and a violation is recorded only if that
            // deadline falls strictly inside this interval. When the deadline lies outside it, the
            // flag stays 0 and a later interval can still catch it.
            if (onDutyShiftViolationCode > 0 && drivingOnShiftHours > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > drivingOnShiftHours) {
                double elapsedSeconds = drivingOnShiftHours * 3600.0;
                // After a sleeper period of 7 hours or more (sb8H is set in the SB branch), the
                // deadline moves out by that sleeper duration. Example: shift start 0, a 12-hour
                // limit and a 7.5-hour sleeper give 43200 + 27000 = 70200 s.
                if (driverAcum.getSb8H() == 1) {
                    elapsedSeconds += (driverAcum.getSbSplitDuration() * 3600);
                }
                if ((driverAcum.getShiftStartTimestamp() + elapsedSeconds) > previousEvent.getTimestamp() && (driverAcum.getShiftStartTimestamp() + elapsedSeconds) < event.getTimestamp()) {
                    // This is the number of seconds the interval runs past the deadline, so
                    // subtracting it from the event timestamp below yields the deadline itself.
                    double violationTimestamp = event.getTimestamp() - driverAcum.getShiftStartTimestamp() - elapsedSeconds;
                    Violation violation = new Violation(
                            event.getHosDriverId(),
                            previousEvent.getTimestamp(),
                            (long) (event.getTimestamp() - violationTimestamp),
                            onDutyShiftViolationCode,
                            String.valueOf(drivingOnShiftHours) + "-Hours Shift OnDuty Limit");
                    ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 4 Triggered violation: " + String.valueOf(drivingOnShiftHours) + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
                    driverAcum.setVioOnShift(1);
                    listViolations.add(violation);
                }
            }

            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            // The cycle limit after driving is dated by backing the excess off the event's
            // timestamp, like the driving limit. Example: a 60-hour limit and an onCycleAcum of 61
            // date it 3600 s before this event.
            if (onDutyCycleViolationCode > 0 && onDutyCycleHours > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > (double) onDutyCycleHours) {
                Violation violationCycle = new Violation(
                        event.getHosDriverId(),
                        previousEvent.getTimestamp(),
                        (long) (event.getTimestamp() - ((driverAcum.getOnCycleAcum() - (double) onDutyCycleHours) * 3600)),
                        onDutyCycleViolationCode,
                        String.valueOf(onDutyCycleHours) + " Hours On-Duty Limit");
                ApolloLogger.getInstance().d(TAG, "In addViolationShiftOnDuty 5 Triggered violation: " + String.valueOf(onDutyCycleHours) + " Hours On-Duty Limit" + new Gson().toJson(violationCycle));
                driverAcum.setVioOnCycle(1);
                listViolations.add(violationCycle);
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.CheckViolationsForOldStatusDriving: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Starts a new cycle at the current event. The shift and cycle totals go to 0, every shift,
     * split and break timestamp moves to the event's time, and the cycle start comes from
     * GetStartingCycleTimestamp for that time. Callers then stamp the current event with reset
     * type 2.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event currentEvent, Event prevEvent) {
        try {
            long startingCycle = EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp());
            UpdateDriverAcum(driverAcum, 0, 0,
                    currentEvent.getTimestamp(),
                    startingCycle,
                    currentEvent.getTimestamp(),
                    currentEvent.getTimestamp(),
                    currentEvent.getTimestamp());
            // A reset mark on the previous event is cleared, so only the newest event of a long
            // off-duty run carries one. Its other values are kept, except that its offAcum is
            // overwritten with its offDuty, because UpdateEventAcum writes one value into both.
            if (prevEvent.getResetType() != 0) {
                UpdateEventAcum(prevEvent, prevEvent.getOnAcum(), prevEvent.getdAcum(), 0,
                        prevEvent.getOffDuty(), prevEvent.getOnDuty(), prevEvent.getOnDuty24H());
            }
            // This also clears the adverse conditions on the driver object, which the full replay
            // saves through DriverBL.UpdateDriver.
            resetAdverseConditions(driver);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.CycleReset: ", e.getMessage());
            ApolloLogger.getInstance().e("EventManagerDynamicCaliforniaBL", "CycleReset", e);
        }
    }

    // Get event by timestamp
    private static Event GetEvent(long timestamp, List<Event> listEvents) {
        Event event = null;
        try {
            // Scans from the end, so the last matching entry wins. It returns null when no
            // timestamp matches exactly, and also when the list is null, because the resulting
            // exception is caught.
            for (int n = listEvents.size() - 1; n >= 0; n--) {
                event = listEvents.get(n);
                if (event.getTimestamp() == timestamp) {
                    return event;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.GetEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return null;
    }

    /**
     * Returns the hours between a daily boundary and the current event when that boundary falls
     * strictly inside the interval since the previous event, and 0 otherwise. The boundary is the
     * cycle start's time of day, placed on the previous event's date and on the current event's
     * date, using the default time zone. Every caller in this class passes 0 for exempFind24H.
     */
    private static double GetOnDuty24HBetweenStatus(long prevEventTimestamp, long eventTimestamp, long cycleTimestamp, double exempFind24H) {
        try {
            // Timestamps are in seconds, so they are multiplied by 1000 for Date.
            Date prevEventDate = new Date(prevEventTimestamp * 1000);
            Date eventDate = new Date(eventTimestamp * 1000);
            Date hrDateMidNight = new Date(cycleTimestamp * 1000);

            Calendar cal = Calendar.getInstance();

            cal.setTime(hrDateMidNight);

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            Calendar calPrevEventDate = Calendar.getInstance();
            calPrevEventDate.setTime(prevEventDate);
            calPrevEventDate.set(Calendar.HOUR_OF_DAY, hour);
            calPrevEventDate.set(Calendar.MINUTE, minute);
            calPrevEventDate.set(Calendar.SECOND, second);
            Date datePrevEvent = calPrevEventDate.getTime();


            Calendar calEventDate = Calendar.getInstance();
            calEventDate.setTime(eventDate);
            calEventDate.set(Calendar.HOUR_OF_DAY, hour);
            calEventDate.set(Calendar.MINUTE, minute);
            calEventDate.set(Calendar.SECOND, second);
            Date dateEvent = calEventDate.getTime();

            Date todayNightDate = null;
            // The candidate on the previous event's date is tried first. Example: a cycle start at
            // 06:00, a previous event at 05:00 and a current event at 08:00 on one day give a
            // 06:00 boundary and 2.0 hours.
            if (prevEventDate.before(datePrevEvent) && eventDate.after(datePrevEvent))
                todayNightDate = datePrevEvent;
            else if (prevEventDate.before(dateEvent) && eventDate.after(dateEvent))
                todayNightDate = dateEvent;

            if (todayNightDate != null) {
                if (exempFind24H == 0) {
                    double result = eventTimestamp - (todayNightDate.getTime() / 1000);
                    return result / 3600;
                } else if (exempFind24H > 0) {
                    // With a positive offset, a boundary earlier than the previous event plus the
                    // offset is replaced by that shifted time. Example: offset 1, previous event
                    // 05:30, boundary 06:00 and event 08:00 give 08:00 minus 06:30, that is 1.5
                    // hours.
                    if (todayNightDate.getTime() < prevEventDate.getTime() + (3600000 * exempFind24H)) {
                        double result = eventTimestamp - (prevEventTimestamp + (exempFind24H * 3600));
                        return result / 3600;
                    } else {
                        double result = eventTimestamp - (todayNightDate.getTime() / 1000);
                        return result / 3600;
                    }
                } else if (todayNightDate.getTime() < eventDate.getTime() + (3600000 * exempFind24H)) {
                    double result = eventTimestamp + (exempFind24H * 3600) - todayNightDate.getTime() / 1000;
                    return result / 3600;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.GetOnDuty24HBetweenStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("EventManagerDynamicCaliforniaBL", "GetOnDuty24HBetweenStatus", e);
        }

        return 0;
    }

    // Start a new driver shift once enough off duty hours are accumulated
    private static void ShiftReset(DriverAcum driverAcum, Event currentEvent, Event prevEvent, Driver driver) {
        try {
            // Fires once the off-duty hours accumulated up to this event reach the rule set's
            // shift reset amount. A shift reset mark (1) on the previous event is cleared, so a
            // run of off-duty events ends with the mark only on its latest one.
            if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) { // Triggering new shift
                if (prevEvent.getResetType() == 1) {
                    prevEvent.setResetType(0);
                }
                long newShiftTimestamp = currentEvent.getTimestamp();
                double newOnDutyShift = 0;

                // Calculate accrued on duty hours
                if (currentEvent.getOffDuty() > 0 && currentEvent.getOnDuty() > 0) {
                    newOnDutyShift = currentEvent.getOnDuty();
                    newShiftTimestamp = (long) (newShiftTimestamp - (newOnDutyShift * 3600));
                }

                // Reset the shift values keeping the on cycle acum
                UpdateDriverAcum(driverAcum, newOnDutyShift, driverAcum.getOnCycleAcum(), newShiftTimestamp, driverAcum.getCycleStartTimestamp(), newShiftTimestamp,
                        newShiftTimestamp, newShiftTimestamp);

                // Reset type 1 tells the caller's switch branch to skip the rest of its off-duty
                // accounting for this event. findFirstShiftLaterThanCycleReset treats any positive
                // type as a reset.
                currentEvent.setResetType(1);
                // Delete Adverse Conditions
                resetAdverseConditions(driver);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.DailyClean: ", e.getMessage());
            ApolloLogger.getInstance().e("EventManagerDynamicCaliforniaBL", "DailyClean", e);
        }
    }

    // Update Driver current acumulated hours
    private static void UpdateDriverAcum(
            DriverAcum driverAcum,
            double onAcumDuty,
            double onAcumCycle,
            long shiftTimestamp,
            long cycleTimestamp,
            long sbSplitTimestamp,
            long offSplitTimestamp,
            long lastBreak
    ) {
        // Clears every per-shift counter and every violation flag, including the cycle one, along
        // with the sleeper and off-duty split markers. The cycle total and cycle start are
        // whatever the caller passes, so a shift reset keeps the cycle total while a cycle reset
        // zeroes it.
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onAcumDuty);
            driverAcum.setOnCycleAcum(onAcumCycle);
            driverAcum.setShiftStartTimestamp(shiftTimestamp);
            driverAcum.setCycleStartTimestamp(cycleTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreak);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("EventManagerDynamicCaliforniaBL", "UpdateDriverAcum", e);
        }
    }

    // Update event current accumulated values
    private static void UpdateEventAcum(Event currentEvent, double onAcum, double dAcum, int resetType, double offAcum, double onDuty, double onDuty24H) {
        try {
            // Writes the event's accumulators. offAcum is stored as both offAcum and offDuty, and
            // fields such as offAcumUSA, driving and rightOffDuty are left as they are.
            currentEvent.setOnAcum(onAcum);
            currentEvent.setdAcum(dAcum);
            currentEvent.setResetType(resetType);
            currentEvent.setOffAcum(offAcum);
            currentEvent.setOffDuty(offAcum);
            currentEvent.setOnDuty(onDuty);
            currentEvent.setOnDuty24H(onDuty24H);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.UpdateEventAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("EventManagerDynamicCaliforniaBL", "UpdateEventAcum", e);
        }
    }

    // recalculate all values in case of a duty status change
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum driverAcum, List<Violation> timeSheetViolations, long elementTimestamp) {
        // Replays only from the caller's current shift start up to elementTimestamp, on clones of
        // the stored events. It uses a fresh accumulator that keeps the cycle total, cycle start,
        // cycle violation flag and last break of the caller's accumulator. The replayed events are
        // not written back here; at the end, the break and shift violation flags and the last
        // break time are copied into the caller's accumulator.
        try {
            // Get shift start timestamp
            long shiftStartTimestamp = driverAcum.getShiftStartTimestamp();

            // Get list of Events from shift start timestamp to the given timestamp
            List<Event> listEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), elementTimestamp);
            // Drop disabled automatic driving events
            EventBL.RemoveDrivingAutomaticsDisableEvents(listEvents);

            int deferDay;
            long deferTimestamp;
            int offDtTimeDeferred;
            // Deferral values come from the stored accumulator, not from the one passed in, and
            // default to 0 when none is stored.
            DriverAcum savedDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (savedDriverAcum != null) {
                deferDay = savedDriverAcum.getDeferralDay();
                deferTimestamp = savedDriverAcum.getDeferralTimestamp();
                offDtTimeDeferred = savedDriverAcum.getOffDutyTimeDeferred();
            } else {
                deferDay = 0;
                deferTimestamp = 0;
                offDtTimeDeferred = 0;
            }

            // Define new driverAcum object
            DriverAcum newDriverAcum = new DriverAcum(
                    driver.getHosDriverId(), // hosDriverId
                    0, // dAcum
                    0, // onAcumDuty
                    driverAcum.getOnCycleAcum(), // onAcumCycle
                    shiftStartTimestamp, // shiftTimestamp
                    driverAcum.getCycleStartTimestamp(), // cycleTimestamp
                    0, // vioDrvShift
                    0, // vioOnShift
                    driverAcum.getVioOnCycle(), // vioOnCycle
                    0, // sb8H
                    0, // sbSplitDuration
                    shiftStartTimestamp, // sbSplitTimestamp
                    0, // offSplit
                    shiftStartTimestamp, // offSplitTimestamp
                    0, // vioBreak
                    driverAcum.getLastBreakTimestamp(), // lastBKTimestamp
                    deferDay, // deferDay
                    deferTimestamp, // deferTimestamp
                    0, // prevDeferOnDutyTime
                    0, // prevDeferOffDutyTime
                    0, // onDuty24HDefer
                    0, // offDuty24HDefer
                    0, // deferralDayCheck
                    0, // onDutyRest24H
                    0, // remainingHrsForShift8Hrs
                    shiftStartTimestamp, // last24HRestPeriodStartTimestamp
                    shiftStartTimestamp, // last24HRestPeriodEndTimestamp
                    0, // seatedDrDrivingSec
                    0, // seatedDrONNonDrivingSec
                    0, // lastOutageTimestamp
                    0, // last30minBreakBefore4HDriving
                    0, // lastRecordedTimestamp
                    0, // lastSaved30minBreakTimestamp
                    0, // accumulatedCycleReset34Hours
                    offDtTimeDeferred, // OffDuty Time Deffered
                    0,
                    0 // Driving Confirmation request timestamp
            );

            // reference current values for DriverViolations List
            List<Violation> listViolations = new ArrayList<Violation>();
            // Holds the clones already replayed, oldest first. It supplies the previous and
            // second-previous events, and it is the history that the break and split lookups
            // search.
            List<Event> listMadeVioEvents = new ArrayList<Event>();

            // Loop from shift start timestamp to the given timestamp
            for (int i = 0; i < listEvents.size(); i++) {
                // Cloning keeps the replay from changing the stored event objects that the query
                // returned.
                Event currentEvent = (Event) listEvents.get(i).clone();

                // Stop at events after the given timestamp
                if (currentEvent.getTimestamp() > elementTimestamp) break;

                // Get current and previous event
                Event previousEvent = (i != 0 && listMadeVioEvents.size() > 0) ? listMadeVioEvents.get(listMadeVioEvents.size() - 1) : null;
                // Both neighbours come from the replayed history, so they carry recomputed values;
                // only the first event falls back to a stored predecessor.
                Event previousPrevEvent = i > 1 && listMadeVioEvents.size() > 1 ? listMadeVioEvents.get(listMadeVioEvents.size() - 2) : null;

                // prepare empty events in case of null (default OFF)
                // The stored event before the first one is used, so its first interval has its
                // real length; a synthetic OFF event at timestamp 0 only when there is none.
                previousEvent = (previousEvent != null) ? previousEvent : EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                    previousEvent.setHosHeaderId(0);
                    previousEvent.setTimestamp(0);
                }
                // The second-previous event only needs a status. OFF keeps the seated-driver PS
                // and SB branches, which look for SB or PS there, from firing.
                if (previousPrevEvent == null) {
                    previousPrevEvent = new Event();
                    previousPrevEvent.setNewDriverStatus("OFF");
                }

                // Update Current Event with any change on accumulated hours (New Change)
                updateValuesForNewDutyStatusChange(currentEvent, previousEvent, previousPrevEvent, driver, newDriverAcum, listMadeVioEvents, listViolations);

                // Keeps the last history slot pointing at previousEvent, which the SB branch may
                // have changed in place.
                if (listMadeVioEvents.size() > 0) {
                    listMadeVioEvents.set(listMadeVioEvents.size() - 1, previousEvent);
                }

                // add current Event
                listMadeVioEvents.add(currentEvent);
            }

            // Copy back the recalculated break and shift violation values
            driverAcum.setVioBreak(newDriverAcum.getVioBreak());
            // Only these four values are copied back; the caller's shift, driving and cycle totals
            // are left as they were.
            driverAcum.setLastBreakTimestamp(newDriverAcum.getLastBreakTimestamp());
            driverAcum.setVioOnShift(newDriverAcum.getVioOnShift());
            driverAcum.setVioDrvShift(newDriverAcum.getVioDrvShift());

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("EventManagerDynamicCaliforniaBL", "Exception", e);
        }
    }

    /**
     * Finds where the first shift after the cycle reset starts. It replays the events in place
     * with a throwaway accumulator and returns the timestamp of the last event in the first run of
     * consecutive events that carry a reset (type 1 or 2) at or after cycleStartTimestamp. It
     * returns cycleStartTimestamp when the list is null, when no such event exists, or when the
     * run lasts to the final event.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> listEvents, long cycleStartTimestamp) {
        if (listEvents != null) {
            List<Violation> listViolations = new ArrayList<>();
            List<Event> listMadeVioEvents = new ArrayList<>();
            DriverAcum newDriverAcum = new DriverAcum();
            long resetTimestamp = 0;
            for (int i = 0; i < listEvents.size(); i++) {

                // Get current and previous event
                Event previousEvent = i > 0 ? listEvents.get(i - 1) : null;
                // Neighbours are taken from the list itself, which by then holds their recomputed
                // values.
                Event prevPrevEvent = i > 1 ? listEvents.get(i - 2) : null;

                // prepare empty events in case of null (default OFF)
                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                    previousEvent.setHosHeaderId(0);
                    previousEvent.setTimestamp(0);
                }
                if (prevPrevEvent == null) {
                    prevPrevEvent = new Event();
                    prevPrevEvent.setNewDriverStatus("OFF");
                }

                // Update Current Event with any change on accumulated hours (New Change)
                updateValuesForNewDutyStatusChange(listEvents.get(i), previousEvent, prevPrevEvent, driver, newDriverAcum, listMadeVioEvents, listViolations);

                // Example: resets at 100 and 200, then an event at 300 without one, return 200;
                // the event at 300 ends the run.
                if (listEvents.get(i).getResetType() > 0 && listEvents.get(i).getTimestamp() >= cycleStartTimestamp) {
                    resetTimestamp = listEvents.get(i).getTimestamp();
                } else if (resetTimestamp != 0) {
                    return resetTimestamp;
                }
            }
        }
        return cycleStartTimestamp;

    }

    /**
     * Sums the hours spent ON, D or YM between the two timestamps from stored events. Each gap is
     * charged to the status of the event that began it, and a gap that began before
     * cycleStartTimestamp is clipped at that time. Time after the last event is not counted, and a
     * non-positive start or a start not before the end returns 0.
     */
    public static double getOnDutyCycle(int driverId, long cycleStartTimestamp, long cycleEndTimestamp) {
        double onDutyCycle = 0;
        if (cycleStartTimestamp <= 0 || cycleStartTimestamp >= cycleEndTimestamp) {
            return onDutyCycle;
        }
        try {
            List<Event> listEvents = EventBL.GetEventsByTimestamps(driverId, cycleStartTimestamp, cycleEndTimestamp);
            Event prevEvent = null;
            for (Event event : listEvents) {

                if (event.getTimestamp() > cycleStartTimestamp) {
                    if (prevEvent == null) {
                        // The first event later than the start takes its predecessor from storage,
                        // which may lie before the cycle start. Events at or before the start are
                        // skipped but still become the predecessor.
                        prevEvent = EventBL.GetBefore(driverId, event.getTimestamp());
                    }
                    if (prevEvent == null) {
                        prevEvent = new Event();
                        prevEvent.setNewDriverStatus("OFF");
                    }

                    String status = EventBL.GetNewDutyStatus(prevEvent);
                    // Automatic driving events marked as errors add nothing. Example: an ON event
                    // an hour before the start, followed by an event two hours after it, adds 2.0,
                    // since the gap is clipped at the start.
                    if (("ON".equals(status) || "D".equals(status) || "YM".equals(status)) && !EventBL.isAutomaticDrivingEventMarkedAsError(prevEvent)) {
                        long duration = 0;
                        if (prevEvent.getTimestamp() >= cycleStartTimestamp) {
                            duration = event.getTimestamp() - prevEvent.getTimestamp();
                            onDutyCycle += (double) duration / 3600;
                        } else if (prevEvent.getTimestamp() < cycleStartTimestamp) {
                            duration = event.getTimestamp() - cycleStartTimestamp;
                            onDutyCycle += (double) duration / 3600;
                        }
                    }
                }
                prevEvent = event;
            }
        } catch (Exception e) {
            // On an exception, the hours summed so far are returned.
            ApolloLogger.getInstance().e("EventManagerDynamicCaliforniaBL", "Exception", e);
        }
        return onDutyCycle;
    }


    /**
     * Clears both the shared static flag and the driver's adverse conditions, so the next shift's
     * limits are looked up without them.
     */
    private static void resetAdverseConditions(Driver driver) {
        isAdverseConditionsStarted = false;
        driver.setAdverseConditions(0);
    }

    /**
     * Called after the shift start has been moved back to a split-sleeper pairing event. Break,
     * driving-shift and on-duty-shift violations (not cycle ones) are dropped from the in-memory
     * list. Stored violations with those codes from the shift start onward are deleted and
     * reported for deletion.
     */
    private static void resetViolations(Event event, DriverAcum driverAcum, List<Violation> listViolations,
                                        Driver driver, long prevStatusTimestamp) {
        try {

            List<Integer> listViolationCodesToDelete = new ArrayList<>();
            listViolationCodesToDelete.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            listViolationCodesToDelete.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            listViolationCodesToDelete.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));


            List<Violation> deleteViolation = new ArrayList<>();
            if (listViolations != null && listViolations.size() != 0) {
                for (int i = 0; i < listViolations.size(); i++) {
                    Violation violationToDelete = listViolations.get(i);
                    // A violation is removed only if its code is one of the three and its
                    // violation timestamp is at or after the new shift start.
                    if (listViolationCodesToDelete.contains(violationToDelete.getViolationCode()) && violationToDelete.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                        deleteViolation.add(listViolations.get(i));
                    }
                }
                listViolations.removeAll(deleteViolation);
            }
            List<Violation> listViolationsInDB = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (listViolationsInDB != null && listViolationsInDB.size() > 0) {
                for (int j = 0; j < listViolationsInDB.size(); j++) {
                    Violation currentVio = listViolationsInDB.get(j);
                    if (listViolationCodesToDelete.contains(currentVio.getViolationCode())) {
                        Gson gson = new Gson();
                        String dataToTransfer = "";
                        // A violation with no server id (0) is sent in full, and one with an id is
                        // sent as that id alone; in both cases the local copy is deleted.
                        if (currentVio.getHosViolationId() == 0) {
                            dataToTransfer = gson.toJson(currentVio);
                        } else {
                            ViolationResponse violationResponse = new ViolationResponse();
                            violationResponse.setHosViolationId(currentVio.getHosViolationId());
                            dataToTransfer = gson.toJson(violationResponse);
                        }
                        Transfer transfer = new Transfer();
                        transfer.setData(dataToTransfer);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                        ViolationBL.DeleteViolationsByLocalId(currentVio.getLocalViolationId());
                    }
                }
            }

            // When in-memory violations were dropped and the shift still exceeds 8 driving hours
            // or its on-duty limit, the events are recomputed again through EventManagerUtil from
            // prevStatusTimestamp. The hours lookup here takes the adverse condition from the
            // event, not from the static flag.
            if (deleteViolation.size() > 0) {
                int drivingOnShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()), event.getIsShortHaulEnabled());
                if (driverAcum.getDrvShiftAcum() > 8 || drivingOnShiftHours < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, listViolations, prevStatusTimestamp);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Advances the last-break time when the interval before this event was not driving. It follows
     * an unbroken run of non-driving events, and a rest of at least 0.5 h also clears the break
     * violation flag. An event already at the last-break time changes nothing.
     */
    private static void setLast30BreakTimestamp(Event currentEvent, Event previousEvent, DriverAcum driverAcum, List<Event> listMadeVioEvents) {
        // The previous event counts as driving only when both its type and its code match
        // DUTY_STATUS_D.
        if (currentEvent.getTimestamp() != driverAcum.getLastBreakTimestamp() && (previousEvent.getEventType() != EventTypeInfo.DUTY_STATUS_D.getEventType() || previousEvent.getEventCode() != EventTypeInfo.DUTY_STATUS_D.getEventCode())) {
            // When the previous event sits at the break time, the break time moves on to this
            // event without clearing vioBreak. Example: a break time of 1000, a previous event at
            // 1000 and a current event at 1600 move it to 1600.
            if (previousEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
                driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
            } else if (currentEvent.getDurationTime() >= 0.5 || currentEvent.getOffAcumUSA() >= 0.5) {
                driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                driverAcum.setVioBreak(0);
            } else {
                // Otherwise the rest is measured from the header that
                // getNextToFirstPreviousDriving picks from the replayed history between the shift
                // start and this event; 0.5 h or more qualifies.
                Header prevValidEvent = EventBL.getNextToFirstPreviousDriving(listMadeVioEvents, driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());
                if (prevValidEvent != null) {
                    double amountOfRest = (currentEvent.getTimestamp() - prevValidEvent.getTimestamp()) / 3600D;
                    if (amountOfRest >= 0.5D) {
                        driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                        driverAcum.setVioBreak(0);
                    }
                }
            }
        }
    }

    /**
     * Recomputes one event from its predecessor and updates the running accumulator. All of the
     * event's totals are zeroed, the gap since the previous event is charged according to the
     * previous event's status, and resets and split pairings are applied. Then the adverse flag,
     * the last break and the checks for driving that starts at this event follow. The previous
     * event can be modified in place, and listMadeVioEvents holds only earlier events.
     */
    private static void updateValuesForNewDutyStatusChange(Event currentEvent, Event prevEvent, Event previousPrevEvent, Driver driver, DriverAcum driverAcum,
                                                           List<Event> listMadeVioEvents, List<Violation> listViolations) {

        try {
            // Reset the current event accumulated values
            currentEvent.setResetType(0);
            currentEvent.setOnAcum(0);
            currentEvent.setdAcum(0);
            currentEvent.setOnDuty(0);
            currentEvent.setOffAcum(0);
            currentEvent.setOnDuty24H(0);
            currentEvent.setOffDuty(0);
            currentEvent.setOffDuty24H(0);
            currentEvent.setDriving(0);
            currentEvent.setDriving24H(0);
            currentEvent.setOffAcumUSA(0);
            currentEvent.setRightOffDuty(0);
            if (prevEvent != null) {
                // Hours since the previous event. Example: a previous event at 3600 and a current
                // event at 9000 give 1.5, and every branch below treats this gap as time spent in
                // the previous event's status.
                double durationTime = (currentEvent.getTimestamp() - prevEvent.getTimestamp()) / 3600D;
                currentEvent.setDurationTime(durationTime);
                // Accumulate based on the previous event status
                String prevEventStatus = EventBL.GetNewDutyStatus(prevEvent);
                switch (prevEventStatus) {
                    case "D": {
                        // Skip automatic driving events flagged in client data
                        if(EventBL.isEventDrivingAutomatic(prevEvent) && prevEvent.getClientData1() == 1){
                            break;
                        }
                        // The exemption from GetAmountExemption is taken off the interval, and the
                        // absolute value keeps the result non-negative. The driving hours go into
                        // the event's onAcum and dAcum on top of the previous event's, and into
                        // all three running totals.
                        double amountDriving = Math.abs(durationTime - EventBL.GetAmountExemption(prevEvent, currentEvent, driver));

                        double onDuty24H = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), currentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        UpdateEventAcum(
                                currentEvent, prevEvent.getOnAcum() + amountDriving, prevEvent.getdAcum() + amountDriving,
                                0, 0, amountDriving, onDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amountDriving);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + amountDriving);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amountDriving);
                        // Check for new Violations
                        CheckViolationsForOldStatusDriving(currentEvent, prevEvent, driverAcum, driver, listMadeVioEvents, listViolations);
                        break;
                    }
                    case "OFF":
                    case "PU":
                    case "ON-WT": {

                        // Off-duty hours chain across consecutive OFF, PU, ON-WT, SB and fully
                        // exempt PS intervals through offAcumUSA. Driving or on-duty time leaves
                        // it at 0 and breaks the chain. Reaching the rule set's cycle reset amount
                        // starts a new cycle before any shift logic. Example: 30 chained hours and
                        // a 5-hour gap give 35.
                        currentEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + durationTime);
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, currentEvent, prevEvent);
                            UpdateEventAcum(currentEvent, 0, 0, 2, durationTime, 0, 0);
                            // After a cycle reset, the event keeps only its gap as off time, with
                            // reset type 2 and zero on-duty and driving totals.
                            break;
                        }
                        currentEvent.setOffAcum(durationTime);
                        currentEvent.setOffDuty(durationTime);
                        // A shift reset marks the event with type 1, after which this interval
                        // adds nothing further to the shift totals.
                        ShiftReset(driverAcum, currentEvent, prevEvent, driver);
                        if (currentEvent.getResetType() != 1) { // At this point, event set as Shift Reset, should not continue processing
                            double dAcum = prevEvent.getdAcum();
                            double onAcumDuty = prevEvent.getOnAcum();
                            double onShiftAcum = driverAcum.getOnShiftAcum();

                            // Only OFF time, not PU or ON-WT time, is added to the event's onAcum
                            // and to the shift on-duty total. That total keeps counting through an
                            // off-duty break that did not reset the shift.
                            if ("OFF".equals(prevEventStatus)) {
                                onAcumDuty = onAcumDuty + durationTime;
                                driverAcum.setOnShiftAcum(onShiftAcum + durationTime);
                            }

                            boolean checkSbAcumHorus = true;
                            // Two hours of chained off duty make this period a candidate half of a
                            // split. The search window runs from the shift start, moved earlier by
                            // the off hours of the event that reset the shift when there is one,
                            // to the start of the current off-duty run. Example: an event at 50000
                            // with offAcumUSA 2.5 ends the window at 41000.
                            if (currentEvent.getOffAcumUSA() >= 2) {
                                driverAcum.setOffSplit(1);
                                driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());
                                // Check for 2 hrs split condition
                                // Check for a previous SB in the current driver Shift
                                Event firstDrivingShiftEvent = EventBL.findEventOfShitReset(driverAcum, listMadeVioEvents);

                                long timestampStart = driverAcum.getShiftStartTimestamp();
                                if (firstDrivingShiftEvent != null) {
                                    timestampStart = timestampStart - (long) (firstDrivingShiftEvent.getOffAcumUSA() * 3600);
                                }

                                long timestampEnd = currentEvent.getTimestamp() - (long) (currentEvent.getOffAcumUSA() * 3600);
                                firstDrivingShiftEvent = SplitManagerBL.checkSBEventForSplitDynamic(timestampStart, timestampEnd, currentEvent.getOffAcumUSA(), listMadeVioEvents);
                                if (firstDrivingShiftEvent != null) {
                                    // The adjustment is made only on the interval where the
                                    // chained off time first reaches 2 hours, so later intervals
                                    // of the same off period do not subtract again.
                                    if (prevEvent.getOffAcumUSA() < 2) {
                                        // A pairing event inside the shift removes its on-duty
                                        // time plus the previous off hours, and its driving time,
                                        // from the event and shift totals; otherwise only the
                                        // previous off hours come off. The shift then restarts at
                                        // the pairing event, and resetViolations withdraws the
                                        // shift violations from the new start onward.
                                        if (firstDrivingShiftEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            onAcumDuty = onAcumDuty - (firstDrivingShiftEvent.getOnAcum() + prevEvent.getOffAcumUSA());
                                            dAcum = dAcum - firstDrivingShiftEvent.getdAcum();
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - (firstDrivingShiftEvent.getOnAcum() + prevEvent.getOffAcumUSA()));
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - firstDrivingShiftEvent.getdAcum());
                                        } else {
                                            onAcumDuty = onAcumDuty - prevEvent.getOffAcumUSA();
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - prevEvent.getOffAcumUSA());
                                        }
                                        driverAcum.setShiftStartTimestamp(firstDrivingShiftEvent.getTimestamp());
                                        checkSbAcumHorus = false;
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);
                                        resetViolations(currentEvent, driverAcum, listViolations, driver, timestampEnd);
                                    }

                                    // The OFF time added above comes off again whenever a pairing
                                    // event is found.
                                    if ("OFF".equals(prevEventStatus)) {
                                        onAcumDuty = onAcumDuty - durationTime;
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - durationTime);
                                    }
                                }
                            }

                            // When this is still true, the OFF-time addition is recomputed from
                            // the saved totals using the exemption-adjusted hours, replacing the
                            // earlier adjustments to onAcumDuty and the shift total.
                            if (checkSbAcumHorus) {
                                double amountOffDuty = Math.abs(durationTime - EventBL.GetAmountExemption(prevEvent, currentEvent, driver));
                                if ("OFF".equals(prevEventStatus)) {
                                    onAcumDuty = prevEvent.getOnAcum() + amountOffDuty;
                                    driverAcum.setOnShiftAcum(onShiftAcum + amountOffDuty);
                                }
                            }
                            // The whole gap is stored as the event's offAcum and offDuty, together
                            // with the resulting on-duty and driving totals.
                            UpdateEventAcum(currentEvent, onAcumDuty, dAcum, 0, durationTime, 0, 0);
                        }
                        break;
                    }
                    case "PS": {
                        // Seated-driver case: PS right after a sleeper period of 8 hours or more,
                        // where the PS event's durationTime is that sleeper length. Up to 2 hours
                        // of the PS time, less the rightOffDuty already recorded on the sleeper
                        // event, count as off duty. Example: a rightOffDuty of 0.5 and a 3-hour PS
                        // period give an exemption of 1.5 and 1.5 on-duty hours.
                        if (EventBL.GetNewDutyStatus(previousPrevEvent).equals("SB") && prevEvent.getDurationTime() >= 8) { // Check for seated driver marks
                            double amountExemption = 0;
                            if (2 - previousPrevEvent.getRightOffDuty() > durationTime) {
                                amountExemption = durationTime;
                            } else {
                                amountExemption = 2 - previousPrevEvent.getRightOffDuty();
                            }

                            double remainingOnDuty = durationTime - amountExemption;
                            currentEvent.setOnDuty(remainingOnDuty);
                            currentEvent.setOnAcum(remainingOnDuty);
                            currentEvent.setOffAcum(amountExemption);
                            currentEvent.setOffDuty(amountExemption);

                            // Off duty keeps chaining only when the whole PS period was exempted;
                            // any remaining on-duty time breaks the chain.
                            if (remainingOnDuty == 0) // Update Off Duty only if there is not remaining On Duty time
                                currentEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + amountExemption);
                            else currentEvent.setOffAcumUSA(0);

                            // Only the non-exempt hours count toward the cycle and shift totals,
                            // and the event's onAcum holds just those hours, not the previous
                            // event's onAcum plus them.
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + remainingOnDuty);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + remainingOnDuty);
                        } else { // Normal PS event
                            // Ordinary PS time is on duty, counted like ON time but never as
                            // driving.
                            double onDuty24H = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), currentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            UpdateEventAcum(
                                    currentEvent, prevEvent.getOnAcum() + durationTime, prevEvent.getdAcum(),
                                    0, 0, durationTime, onDuty24H);

                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);
                        }

                        // Off duty chained through a fully exempt PS period can still reach the
                        // cycle reset amount; otherwise a shift reset is checked.
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, currentEvent, prevEvent);
                            UpdateEventAcum(currentEvent, 0, 0, 2, durationTime, 0, 0);
                        } else {
                            ShiftReset(driverAcum, currentEvent, prevEvent, driver);
                        }
                        break;
                    }
                    case "ON":
                    case "YM": {
                        // ON and YM time is on duty: the exemption-adjusted hours are added to the
                        // event's onAcum and to the shift and cycle totals, and dAcum is carried
                        // over unchanged.
                        double amountOnDuty = Math.abs(durationTime - EventBL.GetAmountExemption(prevEvent, currentEvent, driver));

                        double onDuty24H = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), currentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                        UpdateEventAcum(
                                currentEvent, prevEvent.getOnAcum() + amountOnDuty, prevEvent.getdAcum(),
                                0, 0, amountOnDuty, onDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amountOnDuty);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amountOnDuty);
                        break;
                    }

                    case "SB": {
                        // Sleeper after a seated period: up to 2 hours of the seated on duty time move to off duty
                        if (durationTime >= 8 && EventBL.GetNewDutyStatus(previousPrevEvent).equals("PS") && prevEvent.getOnDuty() > 0) {
                            double amountExemption;
                            if (prevEvent.getOnDuty() > 2) {
                                amountExemption = 2;
                            } else {
                                amountExemption = prevEvent.getOnDuty();
                            }
                            double remainingOnDuty = prevEvent.getOnDuty() - amountExemption;
                            prevEvent.setOnDuty(remainingOnDuty);
                            prevEvent.setOnAcum(0);
                            prevEvent.setRightOffDuty(amountExemption);
                            if (remainingOnDuty == 0) {
                                prevEvent.setOffAcumUSA(previousPrevEvent.getOffAcumUSA() + prevEvent.getDurationTime());
                            } else {
                                prevEvent.setOffAcumUSA(amountExemption);
                            }
                            // The cycle total is reduced only when it holds at least the
                            // exemption, so this step never takes it below 0.
                            if (amountExemption <= driverAcum.getOnCycleAcum()) {
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - amountExemption);
                            }
                        }
                        // Sleeper time chains off duty like OFF time and can trigger a cycle or
                        // shift reset.
                        currentEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + durationTime);
                        currentEvent.setOffAcum(durationTime);
                        currentEvent.setOffDuty(durationTime);
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, currentEvent, prevEvent);
                            UpdateEventAcum(currentEvent, 0, 0, 2, durationTime, 0, 0);
                        } else {
                            ShiftReset(driverAcum, currentEvent, prevEvent, driver);
                            if (currentEvent.getResetType() != 1) {
                                double onAcumDuty = prevEvent.getOnAcum();
                                double dAcum = prevEvent.getdAcum();
                                double onShiftAcum = driverAcum.getOnShiftAcum();
                                Event firstDrivingShiftEvent;
                                // A sleeper period of 7 hours or more looks back for an off-duty
                                // period that pairs with it. When the pairing event is not the
                                // current shift start, the shift restarts there and the time
                                // before it comes off the totals. sb8H and the sleeper length are
                                // recorded in either case, which extends the on-duty deadline in
                                // CheckViolationsForOldStatusDriving.
                                if (durationTime >= 7) {
                                    // Check On/Off Duty Split conditions
                                    firstDrivingShiftEvent = SplitManagerBL.checkOffTimeEventForSplitDynamic(driverAcum.getShiftStartTimestamp(),
                                            prevEvent.getTimestamp(), durationTime, listMadeVioEvents);
                                    if (firstDrivingShiftEvent != null && firstDrivingShiftEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                        driverAcum.setShiftStartTimestamp(firstDrivingShiftEvent.getTimestamp());
                                        driverAcum.setOnShiftAcum(onShiftAcum - firstDrivingShiftEvent.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - firstDrivingShiftEvent.getdAcum());
                                        onAcumDuty = onAcumDuty - firstDrivingShiftEvent.getOnAcum();
                                        dAcum = dAcum - firstDrivingShiftEvent.getdAcum();
                                        resetViolations(currentEvent, driverAcum, listViolations, driver, prevEvent.getTimestamp());
                                    }
                                    driverAcum.setSb8H(1);
                                    driverAcum.setSbSplitDuration(durationTime);
                                    driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                                } else if (currentEvent.getOffAcumUSA() >= 2) {
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());

                                    // Check for a previous SB in the current driver Shift
                                    Event shiftResetEvent = EventBL.findEventOfShitReset(driverAcum, listMadeVioEvents);
                                    long timestampStart = driverAcum.getShiftStartTimestamp();
                                    if (shiftResetEvent != null) {
                                        timestampStart = timestampStart - (long) (shiftResetEvent.getOffAcumUSA() * 3600);
                                    }
                                    long timestampEnd = currentEvent.getTimestamp() - (long) (currentEvent.getOffAcumUSA() * 3600);

                                    firstDrivingShiftEvent = SplitManagerBL.checkSBEventForSplitDynamic(timestampStart, timestampEnd, currentEvent.getOffAcumUSA(), listMadeVioEvents);
                                    if (firstDrivingShiftEvent != null && prevEvent.getOffAcumUSA() < 2) {
                                        if (firstDrivingShiftEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            onAcumDuty = onAcumDuty - (firstDrivingShiftEvent.getOnAcum() + prevEvent.getOffAcumUSA());
                                            dAcum = dAcum - firstDrivingShiftEvent.getdAcum();
                                            driverAcum.setOnShiftAcum(onShiftAcum - (firstDrivingShiftEvent.getOnAcum() + prevEvent.getOffAcumUSA()));
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - firstDrivingShiftEvent.getdAcum());
                                        } else {
                                            onAcumDuty = onAcumDuty - prevEvent.getOffAcumUSA();
                                            driverAcum.setOnShiftAcum(onShiftAcum - prevEvent.getOffAcumUSA());
                                        }
                                        driverAcum.setShiftStartTimestamp(firstDrivingShiftEvent.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);
                                        resetViolations(currentEvent, driverAcum, listViolations, driver, timestampEnd);
                                    }
                                } else {
                                    firstDrivingShiftEvent = null;
                                }

                                // Sleeper time under 7 hours with no pairing counts toward the
                                // shift on-duty total like OFF time; a sleeper of 7 hours or more
                                // never does.
                                if (firstDrivingShiftEvent == null && durationTime < 7) {
                                    double amountOffDuty = Math.abs(durationTime - EventBL.GetAmountExemption(prevEvent, currentEvent, driver));
                                    onAcumDuty = onAcumDuty + amountOffDuty;
                                    driverAcum.setOnShiftAcum(onShiftAcum + amountOffDuty);
                                }
                                UpdateEventAcum(currentEvent, onAcumDuty, dAcum, 0, durationTime, 0, 0);
                            }
                        }
                        break;
                    }
                }
                // Once set, the adverse flag stays on for later events until a shift or cycle
                // reset clears it.
                if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions())
                        && EventBL.GetNewDutyStatus(currentEvent).equals("D")) {
                    isAdverseConditionsStarted = true;
                }
                // Update event LastBreak30 before Acum needed values
                setLast30BreakTimestamp(currentEvent, prevEvent, driverAcum, listMadeVioEvents);
                // Check for new Violations when the current status is driving
                if (EventBL.GetNewDutyStatus(currentEvent).equals("D"))
                    CheckViolationsForNewStatusDriving(currentEvent, prevEvent, driverAcum, driver, listViolations);
            }
        } catch (Exception e) {
            // An exception leaves this event with whatever values were set before it, and the
            // caller still adds it to the history.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBLUpdateValuesForNewDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("EventManagerDynamicCaliforniaBL", "UpdateValuesForNewDutyStatusChange", e);
        }
    }

    // Update all values in case of a duty status change
    public static void UpdateValuesForDutyStatusChange(Driver driver, long timestamp) {
        // Full replay. It rebuilds everything from the first shift after the latest cycle reset,
        // then writes the changed events, the accumulator, the dashboard, the schedule and the
        // violations, and queues them for transfer. The shared adverse flag is cleared first, so
        // the replay starts with it off.
        try {
            EventManagerDynamicCaliforniaBL.isAdverseConditionsStarted = false;
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            // Without a stored accumulator nothing is recalculated.
            if (driverAcum == null) return;
            long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp);

            // Get list of events from the beginning of the cycle
            List<Event> listEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, 0);

            // Verify if Cycle Reset occured or not between firstEvent timestamp and gen timestamp
            long firstShiftTimestamp = findFirstShiftLaterThanCycleReset(driver, listEvents, cycleStartTimestamp);

            // Compute the on duty cycle
            double driverOnDutyCycle = getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, firstShiftTimestamp);

            // Get list of Events from the first shift after the cycle reset
            listEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), firstShiftTimestamp, 0);

            // Drop disabled automatic driving events
            EventBL.RemoveDrivingAutomaticsDisableEvents(listEvents);

            if (listEvents == null || listEvents.size() <= 0) {
                return; // Once there is no event, there is no need to recalculate
            }

            // Define new driverAcum object
            DriverAcum newDriverAcum = new DriverAcum(
                    driver.getHosDriverId(), // hosDriverId
                    0, // dAcum
                    0, // onAcumDuty
                    driverOnDutyCycle, // onAcumCycle
                    firstShiftTimestamp, // shiftTimestamp
                    cycleStartTimestamp, // cycleTimestamp
                    0, // vioDrvShift
                    0, // vioOnShift
                    0, // vioOnCycle
                    0, // sb8H
                    0, // sbSplitDuration
                    firstShiftTimestamp, // sbSplitTimestamp
                    0, // offSplit
                    firstShiftTimestamp, // offSplitTimestamp
                    0, // vioBreak
                    firstShiftTimestamp, // lastBKTimestamp
                    driverAcum.getDeferralDay(), // deferDay
                    driverAcum.getDeferralTimestamp(), // deferTimestamp
                    0, // prevDeferOnDutyTime
                    0, // prevDeferOffDutyTime
                    0, // onDuty24HDefer
                    0, // offDuty24HDefer
                    0, // deferralDayCheck
                    0, // onDutyRest24H
                    0, // remainingHrsForShift8Hrs
                    firstShiftTimestamp, // last24HRestPeriodStartTimestamp
                    firstShiftTimestamp, // last24HRestPeriodEndTimestamp
                    0, // seatedDrDrivingSec
                    0, // seatedDrONNonDrivingSec
                    0, // lastOutageTimestamp
                    0, // last30minBreakBefore4HDriving
                    0, // lastRecordedTimestamp
                    0, // lastSaved30minBreakTimestamp
                    0, // accumulatedCycleReset34Hours
                    driverAcum.getOffDutyTimeDeferred(), // OffDuty Time Deffered
                    0,
                    0 // Driving Confirmation request timestamp
            );

            // reference current values for DriverViolations List
            List<Violation> listViolations = new ArrayList<>();
            // Holds the replayed clones, oldest first; it serves as history during the loop and as
            // the source of the events written back afterwards.
            List<Event> listMadeVioEvents = new ArrayList<>();

            // Loop from shift start timestamp to now
            for (int i = 0; i < listEvents.size(); i++) {

                // Events are replayed as clones, so each can be compared with its stored version
                // afterwards.
                Event currentEvent = (Event) listEvents.get(i).clone();

                // Get current and previous event
                Event prevEvent = (i != 0 && listMadeVioEvents.size() > 0) ? listMadeVioEvents.get(listMadeVioEvents.size() - 1) : null;
                // The first event takes its predecessor from storage, which can be an event from
                // before the cycle reset.
                Event prevPrevEvent = i > 1 && listMadeVioEvents.size() > 1 ? listMadeVioEvents.get(listMadeVioEvents.size() - 2) : null;

                // get event before first from previous cycle, else an empty OFF event
                prevEvent = (prevEvent != null) ? prevEvent : EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                if (prevEvent == null) {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                    prevEvent.setHosHeaderId(0);
                    prevEvent.setTimestamp(0);
                }
                if (prevPrevEvent == null) {
                    prevPrevEvent = new Event();
                    prevPrevEvent.setNewDriverStatus("OFF");
                }
                // Update Current Event with any change on accumulated hours (New Change)
                updateValuesForNewDutyStatusChange(currentEvent, prevEvent, prevPrevEvent, driver, newDriverAcum, listMadeVioEvents, listViolations);

                if (listMadeVioEvents.size() > 0) {
                    listMadeVioEvents.set(listMadeVioEvents.size() - 1, prevEvent);
                }

                // add current Event
                listMadeVioEvents.add(currentEvent);

            }

            // listMadeVioEvents has one clone per stored event, in the same order, so index n
            // pairs each recalculated event with its stored original; only events that differ are
            // saved and queued.
            int n = 0;
            for (Event recalculatedEvent : listMadeVioEvents) {
                if (!recalculatedEvent.isEqual(listEvents.get(n))) {
                    // Save the changed event and queue it for synchronization
                    EventBL.UpdateEvent(recalculatedEvent);
                    EventBL.AddEventToTransfer(recalculatedEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }
                n++;
            }

            // Persists the driver, including any adverse conditions cleared during the replay.
            DriverBL.UpdateDriver(driver);

            DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);

            // Update schedule if exist
            Event lastChangedEvt = listMadeVioEvents.get(listMadeVioEvents.size() - 1);

            // Update the dashboard
            Dashboard dashboard = null;
            // The list is non-empty here, so the last replayed event exists; it drives the
            // schedule update and the dashboard status.
            if (lastChangedEvt != null) {
                ScheduleBL.UpdateChangeStatusSchedule(lastChangedEvt, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), lastChangedEvt.getAdverseConditions()));
                String status = EventBL.GetNewDutyStatus(lastChangedEvt);
                dashboard = new Dashboard(
                        newDriverAcum.getHosDriverId(),
                        newDriverAcum.getOnShiftAcum(),
                        newDriverAcum.getDrvShiftAcum(),
                        newDriverAcum.getOnCycleAcum(),
                        newDriverAcum.getLastBreakTimestamp(),
                        status,
                        lastChangedEvt.getTimestamp(),
                        lastChangedEvt.getLocation(), driver);
                // While driving, the dashboard shows when the next break is due: the last break
                // plus the rule set's break hours. Example: a last break at 10000 and 8 hours give
                // 38800.
                if (status.equals("D")) {
                    int shiftBKHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                    dashboard.setNext30Break((long) (newDriverAcum.getLastBreakTimestamp() + shiftBKHours * 3600.0));
                }
            }
            if (dashboard != null)
                DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
            else
                DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);

            // Stored violations from the replay start onward are deleted, and the server is told once
            // by timestamp. This happens before the regenerated violations are added, so the new
            // ones are not removed.
            if (ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), firstShiftTimestamp) > 0) {
                // Trigger Delete Violations after timeline
                JSONObject jsonObjectVio = new JSONObject();
                // The server is told with a single message carrying firstShiftTimestamp.
                jsonObjectVio.put("timestamp", firstShiftTimestamp);

                Transfer transfer = new Transfer();
                transfer.setData(jsonObjectVio.toString());
                transfer.setHosDriverId(driver.getHosDriverId());
                transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                TransferBL.AddTransferToTransfer(transfer);
            }

            // Save all generated violations
            for (Violation violation : ViolationBL.RemoveRepeatedViolations(listViolations)) {
                // Repeated violations are removed first. Each remaining one is checked against the
                // stored events, stored to get its local id, and then queued.
                if (EventBL.ValidateViolation(violation, listEvents)) {
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("EventManagerDynamicCaliforniaBL", "Exception", e);
        }
    }

}
