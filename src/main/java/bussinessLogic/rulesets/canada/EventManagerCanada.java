package bussinessLogic.rulesets.canada;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventEndPoint;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.ontario.EventManagerOntario;

import distance.PUDistanceDataManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;
import modelClasses.event.EventTypeInfo;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Shift and cycle engine of the federal Canadian rule sets (cycle 1: 70 h / 7 days, cycle 2:
 * 120 h / 14 days; south or north of 60). It keeps the shift (13 h driving, 14 h on duty, 16 h
 * elapsed) and cycle accumulators, resets the shift after 8 h off (or a qualifying sleeper split)
 * and the cycle after the rule set's off time, and hands each interval to DayEventManagerCanada
 * for the daily limits. The helpers that are the same for every Canadian rule set (day start, team
 * driver, adverse conditions, deferral, cycle reset, the replay after a PS, the allowed hours, the
 * shift and cycle limit checks, cycle on-duty time and its adjustment) are EventManagerOntario's,
 * with its static values: the allowed-hours limits are recomputed by UpdateAllowedValues before
 * every shift and cycle check; lastPSEvent and lastShiftStartTimestamp are set in update before
 * any of the duty-time handlers read them. One engine object per rule set (EventManagerAlberta
 * extends this one where its rules differ).
 */
public class EventManagerCanada extends EventManagerOntario {
    private static final String TAG = "EventManagerCanada";
    private static final EventManagerCanada ENGINE = new EventManagerCanada(TAG);
    private final String name;

    /**
     * name labels the engine's log lines and error reports.
     */
    protected EventManagerCanada(String name) {
        this.name = name;
    }

    /**
     * Personal conveyance is offered when the driver is allowed it, the co-driver is not moving
     * the vehicle (D, YM or PU) and the 75 km a day of the current 24-hour window are not used up.
     */
    public static boolean ActivatePersonalUse(Driver driver, Driver coDriver, DriverAcum driverAcum, Event lastDuty) {
        try {
            if (driver == null || driver.getPersonalUse() == 0) {
                return false;
            }
            if (coDriver != null) {
                String coDriverStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
                if ("D".equals(coDriverStatus) || "YM".equals(coDriverStatus) || "PU".equals(coDriverStatus)) {
                    return false;
                }
            }
            if (driverAcum != null) {
                long now = System.currentTimeMillis() / 1000;
                boolean windowOpen = now - driverAcum.getPu24HTimestamp() < 86400;
                if (windowOpen && driverAcum.getPuDailyAcum() >= PUDistanceDataManager.CANADA_PU_LIMIT_KM) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerCanada.ActivatePersonalUse: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return false;
        }
    }

    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualEvent, Event lastOnDutyEvent, Driver driver,
                                                             List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        return ENGINE.update(actualEvent, lastOnDutyEvent, driver, violations, transferMotive);
    }

    protected void ResetShift(DriverAcum driverAcum, Event actualEvent, Event lastOnDutyEvent) {
        driverAcum.setDrvShiftAcum(0);
        driverAcum.setOnShiftAcum(0);

        setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());
        driverAcum.setShiftStartTimestamp(actualEvent.getTimestamp());

        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setSbSplitDuration(0);
        driverAcum.setSbSplitTimestamp(0);

        actualEvent.setOnAcum(0);
        actualEvent.setdAcum(0);

        // Only a shift mark (1) on the previous event is cleared. A cycle mark (2) there is kept.
        if (lastOnDutyEvent.getResetType() == 1) {
            lastOnDutyEvent.setResetType(0);
            EventBL.UpdateEvent(lastOnDutyEvent);
            EventBL.AddEventToTransfer(lastOnDutyEvent, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        actualEvent.setResetType(1);
    }

    /**
     * 8 h of consecutive off time start a new shift.
     */
    protected boolean reachesShiftReset(Event actualEvent, DriverAcum driverAcum) {
        return actualEvent.getOffAcum() >= 8;
    }

    /**
     * The day start advances only by whole days, so it stays aligned to the original day
     * boundary.
     */
    protected void advanceDayStart(DriverAcum driverAcum, Event actualEvent) {
        driverAcum.setDayStartTimestamp(GetDayStartTime(driverAcum.getDayStartTimestamp(), actualEvent.getTimestamp()));
    }

    /**
     * Hands the interval just booked to the daily limits.
     */
    protected void bookDay(Event actualEvent, Event lastOnDutyEvent, Driver driver, DriverAcum driverAcum, List<Violation> violations, int transferMotive) {
        DayEventManagerCanada.UpdateValuesForDutyStatusChange(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, transferMotive, lastPSEvent);
    }

    /**
     * Break rules checked with the shift limits; the federal rule sets have none here.
     */
    protected void checkBreaks(Event actualEvent, Event lastOnDutyEvent, DriverAcum driverAcum, Driver driver,
                               List<Violation> violations, boolean isActualEventDriving, boolean isLastEventDriving) {
    }

    protected DriverAcum update(Event actualEvent, Event lastOnDutyEvent, Driver driver, List<Violation> violations, int transferMotive) {
        // A null list is replaced so violations can still be collected, but they do not reach the
        // caller.
        if (violations == null) {
            violations = new ArrayList<>();
        }

        DriverAcum driverAcum = null;

        try {
            driverAcum = DriverAcumBL.GetDriverAcum(actualEvent.getHosDriverId());

            long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, actualEvent.getTimestamp());

            // A driver with no accumulator record gets a new one. An existing record is rebuilt
            // the same way when there is no previous event. All shift and day timestamps start at
            // this event.
            if (driverAcum == null || lastOnDutyEvent == null) {
                boolean isNew = driverAcum == null;
                driverAcum = new DriverAcum(actualEvent.getHosDriverId(), 0D, 0D, 0D, actualEvent.getTimestamp(), cycleStartTimestamp,
                        0, 0, 0, 0, 0.0, actualEvent.getTimestamp(), 0,
                        actualEvent.getTimestamp(), 0, actualEvent.getTimestamp(), 0,
                        actualEvent.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0,
                        0.0, 0, cycleStartTimestamp, cycleStartTimestamp, 0, 0,
                        0, 0, 0, 0, 0.0, 0, 0.0, 0L);

                if (isNew) {
                    DriverAcumBL.AddDriverAcum(driverAcum);
                } else {
                    DriverAcumBL.UpdateDriverAcum(driverAcum, name + " 1");
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(name + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            // When loading fails, the event is not stored. The accumulator, possibly null, is
            // returned as it was.
            return driverAcum;
        }

        try {
            LoadDeferralInformation(driverAcum, driver);

            advanceDayStart(driverAcum, actualEvent);
            setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());

            if (lastOnDutyEvent != null) {
                String lastDutyStatus = EventBL.GetNewDutyStatus(lastOnDutyEvent);
                String dutyStatus = EventBL.GetNewDutyStatus(actualEvent);
                // The timestamps are in seconds and durations in hours. Example: a 5400 s gap
                // gives 1.5 h.
                double durationTime = (actualEvent.getTimestamp() - lastOnDutyEvent.getTimestamp()) / 3600.0;

                actualEvent.setDurationTime(durationTime);

                // Searches for a PS event from the recorded shift start up to the previous event.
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
                            lastEvent.setTimestamp(lastOnDutyEvent.getTimestamp());
                        }

                        lastDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                    }
                }

                // Time is booked by the previous event's status, because the gap since then was
                // spent in that status.
                switch (lastDutyStatus) {
                    case "OFF":
                    case "PU":
                        offDutyTime(actualEvent, lastOnDutyEvent, actualEvent.getDurationTime(), driver, driverAcum, violations);
                        break;
                    // PS time is first booked as on-duty. UpdateAcumOfEvents later takes it back
                    // out.
                    case "ON":
                    case "YM":
                    case "PS":
                        onDutyTime(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, durationTime);
                        break;
                    case "D":
                        // A flagged automatic driving event never adds driving time.
                        if (!EventBL.isEventDrivingAutomatic(lastOnDutyEvent) || lastOnDutyEvent.getClientData1() != 1) {
                            drivingDutyTime(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, transferMotive, durationTime);
                        }
                        break;
                    case "SB":
                        sbDutyTime(actualEvent, lastOnDutyEvent, actualEvent.getDurationTime(), driver, driverAcum, violations);
                        break;
                }

                // Limits are checked only when driving starts or ends.
                if (dutyStatus.equals("D") || lastDutyStatus.equals("D")) {
                    checkViolations(actualEvent, lastOnDutyEvent, driverAcum, driver, violations);
                }
            }

            // The event is stored only after its accumulators are final. AddEvent returns the
            // header id kept on the event.
            actualEvent.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), driverAcum, actualEvent, lastOnDutyEvent));
            actualEvent.setHosHeaderId(EventBL.AddEvent(actualEvent));
            EventBL.AddEventToTransfer(actualEvent, transferMotive);

            LoadDeferralInformation(driverAcum, driver);

            DriverAcumBL.UpdateDriverAcum(driverAcum, name + " 2");

            // Duplicate violations are dropped before storing. Each stored violation gets its
            // local id before it is queued for transfer.
            List<Violation> filteredViolations = ViolationBL.RemoveRepeatedViolations(violations);
            for (Violation violation : filteredViolations) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }

            EventEndPoint.ProcessEndPoint(actualEvent, lastOnDutyEvent, driver, driverAcum);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(name + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return driverAcum;
    }

    private void checkViolations(Event event, Event lastOnDutyEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if (event == null || lastOnDutyEvent == null || driverAcum == null || violations == null)
            return;

        try {
            // The rule set's breaks and the shift checks run before the cycle checks. The limits
            // are refreshed first.
            UpdateAllowedValues(event, driverAcum, driver);
            String driving = EventTypeInfo.DUTY_STATUS_D.getShortName();
            checkBreaks(event, lastOnDutyEvent, driverAcum, driver, violations,
                    EventBL.GetNewDutyStatus(event).equals(driving), EventBL.GetNewDutyStatus(lastOnDutyEvent).equals(driving));
            checkViolationsShift(event, lastOnDutyEvent, driverAcum, driver, violations);

            checkViolationsCycle(event, lastOnDutyEvent, driverAcum, driver, violations);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(name + ".CheckViolations: ", ex.getMessage());
        }
    }

    private void drivingDutyTime(Event actualEvent, Event lastOnDutyEvent, Driver driver, DriverAcum driverAcum, List<Violation> violations,
                                 int transferMotive, double durationTime) {
        try {
            double exemptedHours = EventBL.GetAmountExemption(lastOnDutyEvent, actualEvent, driver);
            // Exempted hours are removed from the duration. The absolute value keeps it positive
            // even when the exemption is larger. Example: 1 h with 3 h exempt gives 2 h.
            durationTime = Math.abs(durationTime - exemptedHours);

            actualEvent.setOnDuty(durationTime);
            actualEvent.setOnAcum(lastOnDutyEvent.getOnAcum() + durationTime);
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);

            actualEvent.setDriving(durationTime);
            actualEvent.setdAcum(lastOnDutyEvent.getdAcum() + durationTime);
            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + durationTime);

            bookDay(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, transferMotive);
        } catch (Exception ex) { }
    }

    private void offDutyTime(Event actualEvent, Event lastOnDutyEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Violation> violations) {
        try {
            actualEvent.setOffDuty(durationTime);
            actualEvent.setOffAcum(lastOnDutyEvent.getOffAcum() + durationTime);
            actualEvent.setOnAcum(lastOnDutyEvent.getOnAcum());
            actualEvent.setdAcum(lastOnDutyEvent.getdAcum());

            if (reachesShiftReset(actualEvent, driverAcum)) {
                ResetShift(driverAcum, actualEvent, lastOnDutyEvent);
            }

            afterOffTime(actualEvent, lastOnDutyEvent, durationTime, driver, driverAcum);

            bookDay(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, -1);
        } catch (Exception ex) { }
    }

    /**
     * After a shift reset the events since the last PS are replayed. Then the moment 24 h of off
     * time was reached is marked (the cycle 2 check uses this mark), and the cycle check runs: a
     * cycle reset replaces reset type 1 with 2.
     */
    private void afterOffTime(Event actualEvent, Event lastOnDutyEvent, double durationTime, Driver driver, DriverAcum driverAcum) {
        if (actualEvent.getResetType() == 1) {
            UpdateAcumOfEvents(actualEvent, lastOnDutyEvent, driverAcum, driver, durationTime);
        }

        if (actualEvent.getOffAcum() >= 24) {
            driverAcum.setOff24HTimestamp(actualEvent.getTimestamp());
        }

        if (actualEvent.getOffAcum() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
            ResetCycle(driver, driverAcum, actualEvent, lastOnDutyEvent);
        }
    }

    private void onDutyTime(Event actualEvent, Event lastOnDutyEvent, Driver driver, DriverAcum driverAcum, List<Violation> violations, double durationTime) {
        try {
            double exemptedHours = EventBL.GetAmountExemption(lastOnDutyEvent, actualEvent, driver);

            durationTime = Math.abs(durationTime - exemptedHours);

            actualEvent.setOnDuty(durationTime);
            actualEvent.setOnAcum(lastOnDutyEvent.getOnAcum() + durationTime);
            actualEvent.setdAcum(lastOnDutyEvent.getdAcum());

            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
            // Any on-duty period breaks the consecutive off-time run.
            actualEvent.setOffAcum(0);

            bookDay(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, -1);
        } catch (Exception ex) { }
    }

    private void sbDutyTime(Event actualEvent, Event lastOnDutyEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Violation> violations) {
        try {
            boolean isTeamDriver = IsTeamDriver(actualEvent);

            actualEvent.setOffDuty(durationTime);
            actualEvent.setOffAcum(lastOnDutyEvent.getOffAcum() + durationTime);
            actualEvent.setOnAcum(lastOnDutyEvent.getOnAcum());
            actualEvent.setdAcum(lastOnDutyEvent.getdAcum());

            // Enough consecutive off time always resets the shift. Otherwise a single sleeper
            // period qualifies as a split when it lasts at least 4 h for a team or 2 h for a solo
            // driver.
            if (reachesShiftReset(actualEvent, driverAcum)) {
                ResetShift(driverAcum, actualEvent, lastOnDutyEvent);
            } else if ((actualEvent.getDurationTime() >= 4 && isTeamDriver) || (actualEvent.getDurationTime() >= 2 && !isTeamDriver)) {
                double hoursSplit = 8;

                // Solo drivers in CANADA_SOUTH need a 10 h split total instead of 8.
                if (actualEvent.getDurationTime() >= 2 && !isTeamDriver && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                    hoursSplit = 10;
                }

                // The stored split plus this period must reach the target. If it falls short, this
                // period replaces the stored one rather than adding to it. Example: solo, south,
                // stored 4 h, now 5 h gives 9 h, so 5 h is stored.
                if (driverAcum.getSbSplitDuration() + actualEvent.getDurationTime() >= hoursSplit) {
                    ResetShift(driverAcum, actualEvent, lastOnDutyEvent);
                } else {
                    driverAcum.setSbSplitDuration(actualEvent.getDurationTime());
                    driverAcum.setSbSplitTimestamp(actualEvent.getTimestamp());
                }
            } else {
                // A sleeper period too short to qualify clears any stored split.
                driverAcum.setSbSplitDuration(0);
                driverAcum.setSbSplitTimestamp(0);
            }

            afterOffTime(actualEvent, lastOnDutyEvent, durationTime, driver, driverAcum);

            bookDay(actualEvent, lastOnDutyEvent, driver, driverAcum, violations, -1);
        } catch (Exception ex) { }
    }
}
