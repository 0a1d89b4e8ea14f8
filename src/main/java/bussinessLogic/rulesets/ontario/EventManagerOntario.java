/*
 * Works out hours-of-service totals and violations when a driver's duty status changes under this
 * rule set. UpdateValuesForDutyStatusChange loads or creates the driver's DriverAcum and counts
 * the gap since the previous event according to that event's status. It sends the gap to
 * offDutyTime, onDutyTime, drivingDutyTime or sbDutyTime, and each of these hands on to
 * DayEventManagerOntario. When driving starts or ends, shift and cycle checks add violations; then
 * the event, the totals and the deduplicated violations are stored and queued for transfer. The
 * limits, lastPSEvent and lastShiftStartTimestamp are static fields shared by every call, so they
 * must be set before they are read.
 */
package bussinessLogic.rulesets.ontario;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventEndPoint;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;
import modelClasses.event.EventTypeInfo;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * All members are static, so the limits and the last PS event and shift start held here are shared
 * across every driver and call in the process, and each call overwrites them.
 */
public class EventManagerOntario {
    private static final String TAG = "EventManagerOntario";
    /**
     * Bit value 2 in the adverse-condition flags; the three flag helpers below test, set and clear
     * only this bit.
     */
    private static final int ADVERSE_CONDITION_DEGREE = 2;
    /**
     * Driving hours allowed per shift, refreshed by UpdateAllowedValues from the driver's rule
     * set, jurisdiction and adverse-condition state; checkViolationsShift compares drvShiftAcum
     * against it, and 0 disables that check.
     */
    protected static int allowedShiftDriving;
    private static int allowedShiftOnDuty;
    private static int allowedShiftFrame;
    private static int allowedCycleOnDuty;
    /**
     * Set in UpdateValuesForDutyStatusChange before the handlers run, from the PS lookup between
     * the last shift start and the previous event; it may be null, and UpdateAcumOfEvents then
     * does nothing.
     */
    protected static Event lastPSEvent;
    /**
     * Holds the shift start as it was before the current event; ResetShift replaces it with the
     * shift start it is about to discard, and the PS lookup uses it as its lower bound.
     */
    private static long lastShiftStartTimestamp;

    public static int DisableAdverseCondition(int adverseCondition) {
        // The 0xFD mask clears the bit with value 2 and also drops any bit above the low eight,
        // e.g. 7 becomes 5 and 258 becomes 0.
        return adverseCondition & 0xFD;
    }

    public static int EnableAdverseCondition(int adverseCondition) {
        // Setting the bit twice changes nothing: 1 gives 3, and 3 stays 3.
        return adverseCondition | ADVERSE_CONDITION_DEGREE;
    }

    public static long GetDayStartTime(long timestamp1, long timestamp2) {
        // Timestamps are in seconds, so dividing by 3600 gives the gap in hours.
        double duration = (timestamp2 - timestamp1) / 3600.0;

        // Only whole 24-hour days count, truncated toward zero: day start 0 and event 100000 s
        // give 27.8 h, so 1 day and a new start of 86400; a negative gap under 24 h gives 0 and
        // leaves the start unchanged.
        int day = (int)(duration / 24.0);

        return (long)(timestamp1 + day * 24 * 3600.0);
    }

    /**
     * The bounds are strict, so a status exactly at either end, or outside the range, returns 0,
     * which callers must read as not inside.
     */
    public static long GetStartDayInsideStatus(long lastStatusTimestamp, long startTimestamp, long endTimestamp) {
        if (startTimestamp < lastStatusTimestamp && lastStatusTimestamp < endTimestamp)
            return lastStatusTimestamp;

        return 0;
    }

    public static boolean IsAdverseConditionEnable(int adverseCondition) {
        return (adverseCondition & ADVERSE_CONDITION_DEGREE) == ADVERSE_CONDITION_DEGREE;
    }

    public static boolean IsTeamDriver(Event hosEvent) {
        try {
            // A co-driver id above zero that differs from the driver's own id means team driving;
            // an id of 0, or the same id, counts as solo.
            return hosEvent.getHosCoDriverId() > 0 && hosEvent.getHosDriverId() != hosEvent.getHosCoDriverId();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOntario.IsTeamDriver: ", ex.getMessage());

            ApolloLogger.getInstance().e("", "Exception", ex);

            return false;
        }
    }

    /**
     * Exceptions are swallowed, so a failure in this lookup never stops the duty-status processing
     * around it.
     */
    protected static void LoadDeferralInformation(DriverAcum driverAcum, Driver driver) {
        try {
            // The window covers one day less one second, e.g. a day start of 86400 gives an end of
            // 172799.
            long endTimestamp = (long)(driverAcum.getDayStartTimestamp() + 24 * 3600.0 - 1.0);
            EventBL.existDeferralEventForCanada(driver.getHosDriverId(), driverAcum.getDayStartTimestamp(), endTimestamp);
        } catch (Exception ex) { }
    }

    /**
     * Starts a new cycle at the cycle start computed for the current event and moves the day start
     * and 24-hour-off marker to the same point. It then zeroes the cycle on-duty total and the
     * cycle violation flags so those checks can fire again.
     */
    protected static void ResetCycle(Driver driver, DriverAcum driverAcum, Event actualEvent, Event lastOnDutyEvent) {
        driverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver, actualEvent.getTimestamp()));
        driverAcum.setDayStartTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOff24HTimestamp(driverAcum.getCycleStartTimestamp());

        driverAcum.setOnCycleAcum(0);
        driverAcum.setVio24HCycle2(0);
        driverAcum.setVio24Off(0);
        driverAcum.setVioOnCycle(0);

        // Any reset marker on the previous event, shift or cycle, is cleared, saved and queued for
        // transfer, so the marker moves to the current event.
        if (lastOnDutyEvent.getResetType() != 0) {
            lastOnDutyEvent.setResetType(0);
            EventBL.UpdateEvent(lastOnDutyEvent);
            EventBL.AddEventToTransfer(lastOnDutyEvent, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        // offDutyTime and sbDutyTime call this after ResetShift, so an event that qualifies for
        // both resets ends with type 2.
        actualEvent.setResetType(2);
    }

    /**
     * Zeroes the shift driving and on-duty totals and the three shift violation flags, drops any
     * pending sleeper split, and starts the new shift at the current event.
     */
    private static void ResetShift(DriverAcum driverAcum, Event actualEvent, Event lastOnDutyEvent) {
        driverAcum.setDrvShiftAcum(0);
        driverAcum.setOnShiftAcum(0);

        // This must come before the shift start is overwritten, or the outgoing start would be
        // lost to getLastShiftStartTimestamp.
        setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());
        driverAcum.setShiftStartTimestamp(actualEvent.getTimestamp());

        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setSbSplitDuration(0);
        driverAcum.setSbSplitTimestamp(0);

        // The current event opens the new shift, so its own on-duty and driving totals restart at
        // zero.
        actualEvent.setOnAcum(0);
        actualEvent.setdAcum(0);

        // Only a shift marker (1) on the previous event is cleared here; a cycle marker (2) is
        // kept.
        if (lastOnDutyEvent.getResetType() == 1) {
            lastOnDutyEvent.setResetType(0);
            EventBL.UpdateEvent(lastOnDutyEvent);
            EventBL.AddEventToTransfer(lastOnDutyEvent, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        // offDutyTime and sbDutyTime test for type 1 right after, and that decides whether
        // UpdateAcumOfEvents runs.
        actualEvent.setResetType(1);
    }

    /**
     * Rewrites the stored totals of each event after lastPSEvent up to the current event, in
     * timestamp order, each built on the one before it. It then rebuilds the previous and current
     * events from the result. With a null lastPSEvent or an empty query nothing changes, and any
     * exception is swallowed.
     */
    protected static void UpdateAcumOfEvents(Event actualEvent, Event lastOnDutyEvent, DriverAcum driverAcum, Driver driver, double duration) {
        try {
            Event psEvent = lastPSEvent;

            if (psEvent != null) {
                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), psEvent.getTimestamp(), actualEvent.getTimestamp());
                if (!events.isEmpty()) {
                    // The query starts at the PS event's own timestamp, so its first entry is
                    // skipped and psEvent serves as the starting base.
                    events.remove(0);

                    // Recompute the accumulators of every event after the last PS event
                    for (Event event : events) {
                        // The status of the preceding event (psEvent, advanced each pass) decides
                        // how the span up to this event is counted, not this event's own status.
                        String dutyStatus = EventBL.GetNewDutyStatus(psEvent);
                        // Span in hours from the preceding event, e.g. 1800 s gives 0.5.
                        double durationTime = (event.getTimestamp() - psEvent.getTimestamp()) / 3600.0;

                        switch (dutyStatus) {
                            case "SB":
                            case "OFF":
                            case "PS":
                            case "PU":
                                // Off-type spans add nothing to on time: the off total grows by
                                // the span and the on total is carried over unchanged.
                                event.setOnDuty(0);
                                event.setOffDuty(durationTime);
                                event.setOffAcum(psEvent.getOffAcum() + durationTime);
                                event.setOnAcum(psEvent.getOnAcum());

                                // PS spans ending after the day or cycle start are taken back out
                                // of the daily and cycle on-duty totals, e.g. a 1.5 h PS span
                                // after both lowers each by 1.5.
                                if ("PS".equals(dutyStatus)) {
                                    if (event.getTimestamp() > driverAcum.getDayStartTimestamp()) {
                                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() - durationTime);
                                    }
                                    if (event.getTimestamp() > driverAcum.getCycleStartTimestamp()) {
                                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - durationTime);
                                    }
                                }

                                break;
                            // ON, YM and D spans add the hours to the event's on total and to the
                            // shift on-duty total; the event's off and driving totals are not
                            // rewritten here.
                            case "ON":
                                event.setOnDuty(durationTime);
                                event.setOnAcum(psEvent.getOnAcum() + durationTime);

                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                                break;
                            case "YM":
                                event.setOnDuty(durationTime);
                                event.setOnAcum(psEvent.getOnAcum() + durationTime);

                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                                break;
                            case "D":
                                event.setOnDuty(durationTime);
                                event.setOnAcum(psEvent.getOnAcum() + durationTime);

                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                                break;
                        }

                        // Each rewritten event is saved and queued, and DriverAcum is saved on
                        // every pass, so a failure partway leaves the earlier events already
                        // stored.
                        EventBL.UpdateEvent(event);
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());

                        DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerOntario 3");

                        psEvent = event;
                    }

                    // The previous event takes the totals of the last rewritten one, or of
                    // lastPSEvent itself if only that event came back. The current event's off
                    // time is then rebuilt on top using the caller's duration.
                    lastOnDutyEvent.setOffDuty(psEvent.getOffDuty());
                    lastOnDutyEvent.setOffAcum(psEvent.getOffAcum());
                    lastOnDutyEvent.setOnDuty(psEvent.getOnDuty());
                    lastOnDutyEvent.setOnAcum(psEvent.getOnAcum());
                    actualEvent.setOffDuty(duration);
                    actualEvent.setOffAcum(lastOnDutyEvent.getOffAcum() + duration);
                    actualEvent.setOnAcum(lastOnDutyEvent.getOnAcum());
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * Refreshes the four static limits from the driver's rule set and jurisdiction, the event's
     * adverse-condition flags and, for on-duty, whether short haul equals 1. It must run before
     * the shift and cycle checks read them. A null event or any other exception ends in the catch,
     * leaving the earlier limits in place.
     */
    protected static void UpdateAllowedValues(Event hosEvent, DriverAcum driverAcum, Driver driver) {
        try {
            if (Utils.isCanada(driver.getRuleSet())) {
                String lat1 = "0";
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                // A GPS fix with a nonzero latitude is preferred; otherwise the event's latitude
                // is parsed, and a non-numeric value is caught and ignored.
                if (gpsLocation != null && gpsLocation.getLatitude() != 0) {
                    lat1 = String.valueOf(gpsLocation.getLatitude());
                } else if (hosEvent != null) {
                    try {
                        lat1 = hosEvent.getLatitude();
                        Double.parseDouble(lat1);
                    } catch (Exception ex) { }
                }
            }

            // This flag feeds only the driving and on-duty limits; the shift-frame and cycle
            // limits do not take it.
            boolean isComputed = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), hosEvent.getAdverseConditions());
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), isComputed);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), isComputed, driver.getShortHaulEnabled() == 1);
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOntario.UpdateAllowedValues: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Returns the driver's DriverAcum after this change, or null if it could not be loaded or
     * created. A first phase loads the totals and a second phase counts the gap, checks
     * violations, and stores and queues everything.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualEvent, Event lastOnDutyEvent, Driver driver,
                                                             List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        // A null list is replaced so handlers and checks can always add to it; the violations
        // still get stored below.
        if (violations == null) {
            violations = new ArrayList<>();
        }

        DriverAcum driverAcum = null;

        try {
            driverAcum = DriverAcumBL.GetDriverAcum(actualEvent.getHosDriverId());

            long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, actualEvent.getTimestamp());

            // Without stored totals, a fresh DriverAcum starting at this event and at the computed
            // cycle start is created and added.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(actualEvent.getHosDriverId(), 0D, 0D, 0D, actualEvent.getTimestamp(), cycleStartTimestamp,
                        0, 0, 0, 0, 0.0, actualEvent.getTimestamp(), 0,
                        actualEvent.getTimestamp(), 0, actualEvent.getTimestamp(), 0,
                        actualEvent.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0,
                        0.0, 0, cycleStartTimestamp, cycleStartTimestamp, 0, 0,
                        0, 0, 0, 0, 0.0, 0, 0.0, 0L);

                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (lastOnDutyEvent == null) {
                // Stored totals with no previous event are replaced by fresh ones and updated
                // rather than added, so the driver starts again from zero.
                driverAcum = new DriverAcum(actualEvent.getHosDriverId(), 0D, 0D, 0D, actualEvent.getTimestamp(), cycleStartTimestamp,
                        0, 0, 0, 0, 0.0, actualEvent.getTimestamp(), 0,
                        actualEvent.getTimestamp(), 0, actualEvent.getTimestamp(), 0,
                        actualEvent.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0,
                        0.0, 0, cycleStartTimestamp, cycleStartTimestamp, 0, 0,
                        0, 0, 0, 0, 0.0, 0, 0.0, 0L);

                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerOntario 1");
            }
        } catch (Exception ex) {
            // If loading fails, the method returns what it has, which may be null, without storing
            // the event.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOntario.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return driverAcum;
        }

        try {
            LoadDeferralInformation(driverAcum, driver);

            // The day start rolls forward in whole days, e.g. a start of 0 and an event at 180000
            // s (50 h) move it to 172800.
            driverAcum.setDayStartTimestamp(GetDayStartTime(driverAcum.getDayStartTimestamp(), actualEvent.getTimestamp()));
            // Records the shift start before any handler runs; ResetShift overwrites it again if
            // this change closes the shift.
            setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());

            if (lastOnDutyEvent != null) {
                String lastDutyStatus = EventBL.GetNewDutyStatus(lastOnDutyEvent);
                String dutyStatus = EventBL.GetNewDutyStatus(actualEvent);
                double durationTime = (actualEvent.getTimestamp() - lastOnDutyEvent.getTimestamp()) / 3600.0;

                // The gap is kept on the event so the off and sleeper handlers and
                // DayEventManagerOntario all read the same value.
                actualEvent.setDurationTime(durationTime);

                lastPSEvent = EventBL.GetEventPS(driver.getHosDriverId(), getLastShiftStartTimestamp(), lastOnDutyEvent.getTimestamp());
                // An automatic driving event takes the duty status of the event before it (OFF when there is none)
                if (EventBL.isEventDrivingAutomatic(lastOnDutyEvent)) {
                    if (lastOnDutyEvent.getClientData1() == 1) {
                        Event lastEvent = EventBL.GetBefore(lastOnDutyEvent.getHosDriverId(), lastOnDutyEvent.getTimestamp());
                        // The fallback is OFF when the earlier event is missing. It is also OFF
                        // when that event is itself an automatic driving event flagged with
                        // client data 1.
                        if (lastEvent == null || (EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1)) {
                            lastEvent = new Event();
                            lastEvent.setNewDriverStatus("OFF");
                            lastEvent.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                            lastEvent.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                            // The substitute OFF event is never stored; it only supplies a duty
                            // status for the switch below.
                            lastEvent.setTimestamp(lastOnDutyEvent.getTimestamp());
                        }

                        lastDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                    }
                }

                // PS gaps are counted as on-duty through onDutyTime, and a status that matches no
                // case leaves the event's totals as they are.
                switch (lastDutyStatus) {
                    case "OFF":
                    case "PU":
                        offDutyTime(actualEvent, lastOnDutyEvent, actualEvent.getDurationTime(), driver, driverAcum, violations);
                        break;
                    case "ON":
                    case "YM":
                        onDutyTime(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, durationTime);
                        break;
                    case "D":
                        // When the D status came from the event before an automatic driving event
                        // flagged with client data 1, no driving time is counted for this gap.
                        if (!EventBL.isEventDrivingAutomatic(lastOnDutyEvent) || lastOnDutyEvent.getClientData1() != 1) {
                            drivingDutyTime(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, transferMotive, durationTime);
                        }
                        break;
                    case "SB":
                        sbDutyTime(actualEvent, lastOnDutyEvent, actualEvent.getDurationTime(), driver, driverAcum, violations);

                        break;
                    case "PS":
                        onDutyTime(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, durationTime);
                        break;
                }

                // Shift and cycle checks run only when driving starts or ends at this change.
                if (dutyStatus.equals("D") || lastDutyStatus.equals("D")) {
                    checkViolations(actualEvent, lastOnDutyEvent, driverAcum, driver, violations);
                }
            }

            // The additional data is built after the handlers, so it reflects the updated totals,
            // and before the insert, so it is saved with the event.
            actualEvent.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), driverAcum, actualEvent, lastOnDutyEvent));
            // The id returned by the insert becomes the event's header id before the event is
            // queued for transfer.
            actualEvent.setHosHeaderId(EventBL.AddEvent(actualEvent));
            EventBL.AddEventToTransfer(actualEvent, transferMotive);

            LoadDeferralInformation(driverAcum, driver);

            DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerOntario 2");

            // Duplicates are dropped first; each remaining violation gets its local id from the
            // insert and is then queued.
            List<Violation> filteredViolations = ViolationBL.RemoveRepeatedViolations(violations);
            for (Violation violation : filteredViolations) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }

            // End-point processing runs last, after the event, totals and violations are stored.
            EventEndPoint.ProcessEndPoint(actualEvent, lastOnDutyEvent, driver, driverAcum);
        } catch (Exception ex) {
            // A failure here can leave the event unsaved, yet the DriverAcum with any changes made
            // so far is still returned.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOntario.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return driverAcum;
    }

    /**
     * Moves the cycle start forward when the rule set's day window begins later than the stored
     * start, recounting cycle on-duty hours from stored events since the new start. An equal or
     * earlier window leaves the totals alone, and exceptions are ignored.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum == null || driver == null)
            return;

        try {
            long cycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
            if (cycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                // An end of 0 passes the range guard in getOnDutyCycle and is handed to the event
                // query as is.
                driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), cycleTimestamp, 0));
                driverAcum.setCycleStartTimestamp(cycleTimestamp);

                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerOntario 4");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the shift checks before the cycle checks; both refresh the limits first. Exceptions
     * here are only reported, and the shared violation list keeps whatever was added before the
     * failure.
     */
    private static void checkViolations(Event event, Event lastOnDutyEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if (Utils.IsEventUnderExemptionOntarioEnabled(lastOnDutyEvent))
            return;
        if (event == null || lastOnDutyEvent == null || driverAcum == null || violations == null)
            return;

        try {
            checkViolationsShift(event, lastOnDutyEvent, driverAcum, driver, violations);

            checkViolationsCycle(event, lastOnDutyEvent, driverAcum, driver, violations);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOntario.CheckViolations: ", ex.getMessage());
        }
    }

    /**
     * Adds at most two cycle violations: the on-duty cycle limit, and for rule set 6 a second one
     * with code 14. Each has its own flag on DriverAcum, so it fires once until ResetCycle clears
     * the flags.
     */
    protected static void checkViolationsCycle(Event actualEvent, Event lastOnDutyEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if (actualEvent == null || lastOnDutyEvent == null || driverAcum == null || driver == null || violations == null) {
            return;
        }

        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastOnDutyEvent);
            String dutyStatus = EventBL.GetNewDutyStatus(actualEvent);
            UpdateAllowedValues(actualEvent, driverAcum, driver);

            int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            EventTypeInfo drivingDuty = EventTypeInfo.DUTY_STATUS_D;
            // True when either the new or the previous status is D.
            boolean isAutomaticDrivingEvent = dutyStatus.equals(drivingDuty.getShortName()) || lastDutyStatus.equals(drivingDuty.getShortName());

            if (violationCode > 0 && allowedCycleOnDuty > 0 && driverAcum.getVioOnCycle() == 0 && isAutomaticDrivingEvent) {
                long effectiveTimestamp = -1;
                // Starting to drive at or past the limit makes the violation effective now; ending
                // a drive above the limit dates it back to the crossing, e.g. limit 70, total
                // 71.5, event at 100000 gives 94600.
                if (dutyStatus.equals(drivingDuty.getShortName()) && driverAcum.getOnCycleAcum() >= allowedCycleOnDuty) {
                    effectiveTimestamp = actualEvent.getTimestamp();
                } else if (lastDutyStatus.equals(drivingDuty.getShortName())
                        && driverAcum.getOnCycleAcum() > allowedCycleOnDuty) {
                    effectiveTimestamp = (long) (actualEvent.getTimestamp() -
                            (driverAcum.getOnCycleAcum() - allowedCycleOnDuty) * 3600.0);
                }

                if (effectiveTimestamp != -1) {
                    String info = MyApplication.GetAppContext().getString(R.string.x_hrs_cycle_onduty_limit, allowedCycleOnDuty);
                    Violation violation = new Violation(actualEvent.getHosDriverId(), lastOnDutyEvent.getTimestamp(),
                            effectiveTimestamp, violationCode, info);
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsCycle 1 Triggered violation: "
                            + info + new Gson().toJson(violation));
                    driverAcum.setVioOnCycle(1);

                    violations.add(violation);
                }
            }

            // The second check needs rule set 6 and a 24-hour-off marker no more than 86400 s
            // after the cycle start, with the cycle total at or above the threshold.
            int thresholdOnDutyHoursToResetCycle = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(driver.getRuleSet(), driver.getJurisdictionCode());
            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (driverAcum.getVio24HCycle2() == 0 &&
                    driver.getRuleSet() == 6 &&
                    driverAcum.getOnCycleAcum() >= thresholdOnDutyHoursToResetCycle &&
                    isAutomaticDrivingEvent &&
                    (driverAcum.getOff24HTimestamp() - 86400.0) <= driverAcum.getCycleStartTimestamp()) {

                // Dated back to when the total reached the threshold, e.g. threshold 70, total 72
                // and event at 100000 give 92800.
                long effectiveTimestamp = (long) (actualEvent.getTimestamp() - (driverAcum.getOnCycleAcum() - thresholdOnDutyHoursToResetCycle) * 3600.0);

                int code = 14;
                String info = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);
                Violation violation = new Violation(actualEvent.getHosDriverId(), lastOnDutyEvent.getTimestamp(),
                        effectiveTimestamp, code, info);
                ApolloLogger.getInstance().d(TAG, "In checkViolationsCycle 2 Triggered violation: "
                        + info + new Gson().toJson(violation));
                driverAcum.setVio24HCycle2(1);

                violations.add(violation);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOntario.checkViolationsCycle: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Runs three separate checks: shift driving hours, shift on-duty hours and the elapsed shift
     * window. Each is skipped when its violation code or limit is 0 or its flag is already set,
     * and ResetShift clears the flags.
     */
    protected static void checkViolationsShift(Event actualEvent, Event lastOnDutyEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if (actualEvent == null || lastOnDutyEvent == null || driverAcum == null || driver == null || violations == null) {
            return;
        }

        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastOnDutyEvent);
            String dutyStatus = EventBL.GetNewDutyStatus(actualEvent);
            EventTypeInfo drivingDuty = EventTypeInfo.DUTY_STATUS_D;
            boolean isLastEventDriving = lastDutyStatus.equals(drivingDuty.getShortName());
            boolean isActualEventDriving = dutyStatus.equals(drivingDuty.getShortName());

            UpdateAllowedValues(actualEvent, driverAcum, driver);
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            if (violationCode > 0 && allowedShiftDriving > 0 && driverAcum.getVioDrvShift() == 0) {
                long effectiveTimestamp = -1;
                // Same timing rule as the cycle check: at or past the limit when driving starts,
                // above it when driving ends, e.g. limit 13, total 13.25, event at 50000 gives
                // 49100.
                if (isActualEventDriving && driverAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                    effectiveTimestamp = actualEvent.getTimestamp();
                } else if (isLastEventDriving && driverAcum.getDrvShiftAcum() > allowedShiftDriving) {
                    effectiveTimestamp = (long) (actualEvent.getTimestamp() -
                            (driverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600.0);
                }

                if (effectiveTimestamp != -1) {
                    Violation violation = new Violation(actualEvent.getHosDriverId(), lastOnDutyEvent.getTimestamp(),
                            effectiveTimestamp, violationCode,
                            MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 1 " +
                            "Triggered violation: " +
                            MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving)
                            + " :: " + new Gson().toJson(violation));
                    driverAcum.setVioDrvShift(1);

                    violations.add(violation);
                }
            }

            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if (violationCode > 0 && allowedShiftOnDuty > 0 && driverAcum.getVioOnShift() == 0) {
                long effectiveTimestamp = -1;
                // On-duty uses the same rule with onShiftAcum, which also counts driving time.
                if (isActualEventDriving && driverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                    effectiveTimestamp = actualEvent.getTimestamp();
                } else if (isLastEventDriving && driverAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                    effectiveTimestamp = (long) (actualEvent.getTimestamp() -
                            (driverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600.0);
                }

                if (effectiveTimestamp != -1) {
                    Violation violation = new Violation(actualEvent.getHosDriverId(), lastOnDutyEvent.getTimestamp(),
                            effectiveTimestamp, violationCode,
                            MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                    ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 2 " +
                            "Triggered violation: " +
                            MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty)
                            + " :: " + new Gson().toJson(violation));
                    driverAcum.setVioOnShift(1);

                    violations.add(violation);
                }
            }

            violationCode = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());
            if (violationCode > 0 && allowedShiftFrame > 0 && driverAcum.getVioShift() == 0) {
                // Off time since the shift start pushes the window's end later by that many hours.
                double shiftOffTime = EventBL.GetOffTimeFromStartShift(driver, driverAcum, actualEvent,
                        EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp()));
                // E.g. shift start 0, frame 16 h and 2 h off give an expiry of 18 h, that is
                // 64800.
                long expireTimestamp = (long) (driverAcum.getShiftStartTimestamp() + (allowedShiftFrame + shiftOffTime) * 3600.0);

                long effectiveTimestamp = -1;
                // Starting to drive after expiry dates the violation now; ending a drive after
                // expiry dates it at the expiry itself.
                if (isActualEventDriving && expireTimestamp <= actualEvent.getTimestamp()) {
                    effectiveTimestamp = actualEvent.getTimestamp();
                } else if (isLastEventDriving && expireTimestamp < actualEvent.getTimestamp()) {
                    effectiveTimestamp = expireTimestamp;
                }

                if (effectiveTimestamp != -1) {
                    Violation violation = new Violation(actualEvent.getHosDriverId(), lastOnDutyEvent.getTimestamp(),
                            effectiveTimestamp, violationCode,
                            MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                    ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 3 " +
                            "Triggered violation: " +
                            MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame)
                            + " :: " + new Gson().toJson(violation));
                    driverAcum.setVioShift(1);

                    violations.add(violation);
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerOntario.checkViolationsShift: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Counts the gap as on duty and, unless the previous event is under the Ontario exemption, as
     * driving, then hands on to DayEventManagerOntario; exceptions are swallowed.
     */
    private static void drivingDutyTime(Event actualEvent, Event lastOnDutyEvent, Driver driver, DriverAcum driverAcum, List<Violation> violations,
                                        int transferMotive, double durationTime) {
        try {
            double exemptedHours = EventBL.GetAmountExemption(lastOnDutyEvent, actualEvent, driver);
            // Exempted hours are taken off, and Math.abs keeps the result non-negative: 3 h with 1
            // h exempt gives 2 h, and 1 h with 1.5 h exempt gives 0.5 h.
            durationTime = Math.abs(durationTime - exemptedHours);

            actualEvent.setOnDuty(durationTime);
            actualEvent.setOnAcum(lastOnDutyEvent.getOnAcum() + durationTime);
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);

            // Under the exemption the time still adds to on-duty totals but not to driving totals,
            // so the shift driving check does not see it.
            if (!Utils.IsEventUnderExemptionOntarioEnabled(lastOnDutyEvent)) {
                actualEvent.setDriving(durationTime);
                actualEvent.setdAcum(lastOnDutyEvent.getdAcum() + durationTime);
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + durationTime);
            }

            DayEventManagerOntario.UpdateValuesForDutyStatusChange(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, transferMotive, lastPSEvent);
        } catch (Exception ex) { }
    }

    public static long getLastShiftStartTimestamp() {
        return lastShiftStartTimestamp;
    }

    /**
     * Sums hours in ON, D or YM from startTimestamp up to the last stored event in range, leaving
     * out automatic driving events marked as error; time after the last event is not counted.
     */
    public static double getOnDutyCycle(int hosDriverId, long startTimestamp, long endTimestamp) {
        double onDutyCycle = 0;

        // A start of 0 or less, or a start not before a nonzero end, gives 0 without querying.
        if (startTimestamp <= 0 || (endTimestamp != 0 && startTimestamp >= endTimestamp))
            return onDutyCycle;

        try {
            List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, endTimestamp);

            Event psEvent = null;
            for (Event event : events) {
                // Events at or before the start only become the base for the next span.
                if (event.getTimestamp() <= startTimestamp) {
                    psEvent = event;
                    continue;
                }

                // When the first event is after the start, the stored event before it becomes the
                // base; with none, an OFF base is used, so that lead-in adds nothing.
                if (psEvent == null)
                    psEvent = EventBL.GetBefore(hosDriverId, event.getTimestamp());
                if (psEvent == null) {
                    psEvent = new Event();
                    psEvent.setNewDriverStatus("OFF");
                }

                String dutyStatus = EventBL.GetNewDutyStatus(psEvent);
                boolean isOnDuty = ("ON".equals(dutyStatus) || "D".equals(dutyStatus) || "YM".equals(dutyStatus) ) && !EventBL.isAutomaticDrivingEventMarkedAsError(psEvent);
                if (isOnDuty) {
                    // A span that began before the start is clipped to it, e.g. a base at start
                    // minus 3600 and an event at start plus 1800 add 0.5 h.
                    if (psEvent.getTimestamp() >= startTimestamp) {
                        long duration = event.getTimestamp() - psEvent.getTimestamp();
                        onDutyCycle += duration / 3600.0;
                    } else if (psEvent.getTimestamp() < startTimestamp) {
                        long duration = event.getTimestamp() - startTimestamp;
                        onDutyCycle += duration / 3600.0;
                    }
                }

                psEvent = event;
            }
        } catch (Exception ex) { }

        return onDutyCycle;
    }

    /**
     * Adds the gap to the off totals and carries the on and driving totals, then applies resets in
     * a fixed order: shift at 8 h off, the 24-hour marker, then cycle. The cycle reset comes last
     * so its reset type replaces the shift's.
     */
    private static void offDutyTime(Event actualEvent, Event lastOnDutyEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Violation> violations) {
        try {
            actualEvent.setOffDuty(durationTime);
            actualEvent.setOffAcum(lastOnDutyEvent.getOffAcum() + durationTime);
            actualEvent.setOnAcum(lastOnDutyEvent.getOnAcum());
            actualEvent.setdAcum(lastOnDutyEvent.getdAcum());

            // E.g. an earlier off total of 6.5 h plus a 2 h gap gives 8.5 h, which resets the
            // shift.
            if (actualEvent.getOffAcum() >= 8) {
                ResetShift(driverAcum, actualEvent, lastOnDutyEvent);
            }

            // Reset type 1, as set by ResetShift, makes the events since the last PS event get
            // recounted.
            if (actualEvent.getResetType() == 1) {
                UpdateAcumOfEvents(actualEvent, lastOnDutyEvent, driverAcum, driver, durationTime);
            }

            if (actualEvent.getOffAcum() >= 24)
                driverAcum.setOff24HTimestamp(actualEvent.getTimestamp());

            // The cycle reset threshold comes from the rule set and the current totals, so it can
            // differ between drivers.
            if (actualEvent.getOffAcum() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                ResetCycle(driver, driverAcum, actualEvent, lastOnDutyEvent);
            }

            DayEventManagerOntario.UpdateValuesForDutyStatusChange(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, -1, lastPSEvent);
        } catch (Exception ex) { }
    }

    /**
     * Counts the gap as on duty, minus any exempted hours, and carries the driving total
     * unchanged; PS gaps come here too.
     */
    private static void onDutyTime(Event actualEvent, Event lastOnDutyEvent, Driver driver, DriverAcum driverAcum, List<Violation> violations, double durationTime) {
        try {
            double exemptedHours = EventBL.GetAmountExemption(lastOnDutyEvent, actualEvent, driver);

            durationTime = Math.abs(durationTime - exemptedHours);

            actualEvent.setOnDuty(durationTime);
            actualEvent.setOnAcum(lastOnDutyEvent.getOnAcum() + durationTime);
            actualEvent.setdAcum(lastOnDutyEvent.getdAcum());

            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
            // Zeroing the off total breaks the off streak, so the 8-hour shift reset and the cycle
            // reset must build up again from zero.
            actualEvent.setOffAcum(0);

            DayEventManagerOntario.UpdateValuesForDutyStatusChange(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, -1, lastPSEvent);
        } catch (Exception ex) { }
    }

    /**
     * Adds the gap to the off totals like offDutyTime, with the same 24-hour marker and cycle
     * reset, plus a sleeper split rule. A period of at least 4 h for a team or 2 h solo counts
     * toward a split that resets the shift once two periods together reach the threshold.
     */
    private static void sbDutyTime(Event actualEvent, Event lastOnDutyEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Violation> violations) {
        try {
            boolean isTeamDriver = EventManagerOntario.IsTeamDriver(actualEvent);

            actualEvent.setOffDuty(durationTime);
            actualEvent.setOffAcum(lastOnDutyEvent.getOffAcum() + durationTime);
            actualEvent.setOnAcum(lastOnDutyEvent.getOnAcum());
            actualEvent.setdAcum(lastOnDutyEvent.getdAcum());

            if (actualEvent.getOffAcum() >= 8) {
                ResetShift(driverAcum, actualEvent, lastOnDutyEvent);
            } else if ((actualEvent.getDurationTime() >= 4 && isTeamDriver) || (actualEvent.getDurationTime() >= 2 && !isTeamDriver)) {
                // The threshold is 8 h, or 10 h for solo drivers in the CANADA_SOUTH jurisdiction:
                // a stored 3 h plus 7 h reaches 10 and resets, while 3 h plus 6 h stores 6.
                double hoursSplit = 8;

                if (actualEvent.getDurationTime() >= 2 && !isTeamDriver && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                    hoursSplit = 10;
                }

                if (driverAcum.getSbSplitDuration() + actualEvent.getDurationTime() >= hoursSplit) {
                    ResetShift(driverAcum, actualEvent, lastOnDutyEvent);
                } else {
                    // Only this period is stored, replacing the earlier one, so a split pairs just
                    // the latest two qualifying periods.
                    driverAcum.setSbSplitDuration(actualEvent.getDurationTime());
                    driverAcum.setSbSplitTimestamp(actualEvent.getTimestamp());
                }
            } else {
                // A sleeper period too short to qualify clears any pending split.
                driverAcum.setSbSplitDuration(0);
                driverAcum.setSbSplitTimestamp(0);
            }

            if (actualEvent.getResetType() == 1) {
                UpdateAcumOfEvents(actualEvent, lastOnDutyEvent, driverAcum, driver, durationTime);
            }

            if (actualEvent.getOffAcum() >= 24) {
                driverAcum.setOff24HTimestamp(actualEvent.getTimestamp());
            }

            if (actualEvent.getOffAcum() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                ResetCycle(driver, driverAcum, actualEvent, lastOnDutyEvent);
            }

            DayEventManagerOntario.UpdateValuesForDutyStatusChange(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, -1, lastPSEvent);
        } catch (Exception ex) { }
    }

    /**
     * Whichever call writes last wins, and UpdateValuesForDutyStatusChange and ResetShift both
     * write it while one event is being processed.
     */
    public static void setLastShiftStartTimestamp(long lastShiftStartTimestamp) {
        EventManagerOntario.lastShiftStartTimestamp = lastShiftStartTimestamp;
    }
}
