/*
 * Projects driving limits for a driver whose current status is D and returns them as future
 * Violations; any other status yields nothing. Three builders compute a break deadline, a shift
 * driving limit and a 14-hour limit on driving inside a moving 24-hour window, each offset by the
 * exemption. The break and 24-hour builders load events from a start timestamp through EventBL and
 * total them with getDrivingHoursSince, then add the hours since the current event.
 * getNextViolation keeps the earliest candidate and getNextViolations returns every candidate in
 * builder order.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.MyApplication;

/**
 * Manages possible Mexico violations.
 */

public class MexicoViolationManager implements ViolationManager {

    /**
     * Log tag prefixed to every debug line written by this class.
     */
    private static final String TAG = "MexicoViolationManager";

    private Violation buildNextBreakViolation(DriverAcum acum, long now, double hoursSinceEvent, double amountExemption) {
        // Driving since the last break is the events' driving total plus the time spent in the
        // current driving status.
        double drivingHours = getDrivingHoursSince(EventBL.GetEventsByTimestamps(acum.getHosDriverId(),
                acum.getLastBreakTimestamp(), 0), acum.getLastBreakTimestamp(), acum.getHosDriverId()) + hoursSinceEvent;
        // The deadline is now plus the driving hours left before the break amount is used up, plus
        // the exemption. Example: with a 5 h amount and 3.5 h driven, it falls at now + 1.5 h.
        long nextBreakTimestamp = (long) (now + (EventManagerUtil.GetShiftBreakHoursAmount(8) - drivingHours) * 3600.0)
                + (long) (amountExemption * 3600.0);
        Violation violation = null;
        if (nextBreakTimestamp > now) { //next break violation belongs the future, and we want to post it in the calendar
            String msg = MyApplication.GetAppContext().getString(R.string.break_minutes);
            violation = new Violation(acum.getHosDriverId(), nextBreakTimestamp, nextBreakTimestamp, 4, msg);
            ApolloLogger.getInstance().d(TAG, "In buildNextBreakViolation " +
                    "Triggered violation: " + msg + new Gson().toJson(violation));
        }
        return violation;
    }

    private Violation buildNextDrivingEvery24HoursViolation(DriverAcum acum, long actualEventTimestamp, long now, double amountExemption) {
        long timeSinceLastEvent = now - actualEventTimestamp;
        long secondsSinceLastEvent = timeSinceLastEvent;
        double hoursSinceLastEvent = timeSinceLastEvent / 3600.0;
        // The window start moves forward by the time since the event. Example: for an event 2 h
        // ago, it is now − 86400 + 7200, which is 22 h before now.
        long _24HoursAgoTimeStamp = (now - 86400L) + secondsSinceLastEvent;
        double drivingHours = getDrivingHoursSince(EventBL.GetEventsByTimestamps(acum.getHosDriverId(),
                _24HoursAgoTimeStamp, 0), _24HoursAgoTimeStamp, acum.getHosDriverId()) + hoursSinceLastEvent;
        Violation violation = null;
        // Produces a violation only when under 14 h have been driven; otherwise it returns null.
        // Example: 12 h including 3 h since the event leaves 2 h, so the
        // violation falls at now + 2 h.
        if (drivingHours < 14) {
            String msg = MyApplication.GetAppContext().getString(R.string.hours_driving_every_24h);
            long nextDrivingEvery24HoursTimestamp = now + (long) ((14 - drivingHours) * 3600.0)
                    + (long) (amountExemption * 3600.0);
            violation = new Violation(acum.getHosDriverId(), nextDrivingEvery24HoursTimestamp, nextDrivingEvery24HoursTimestamp, 23, msg);
            ApolloLogger.getInstance().d(TAG, "In buildNextDrivingEvery24HoursViolation " +
                    "Triggered violation: " + msg + new Gson().toJson(violation));
        }
        return violation;
    }

    private Violation buildNextShiftDrivingViolation(DriverAcum acum, double timeSinceLastEvent, long now, int drivingShiftHours, int ruleSet, double amountExemption) {
        // Anchored at now, so the hours since the event are subtracted on top of drvShiftAcum.
        // Example: an 11 h limit, 7 h accumulated and 1 h elapsed give now + 3 h.
        long timeToDriveViolation = ((long) ((drivingShiftHours - acum.getDrvShiftAcum() - timeSinceLastEvent) * 3600.0))
                + now
                + (long) (amountExemption * 3600.0);
        Violation violation = null;
        if (timeToDriveViolation > now) {
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            String msg = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingShiftHours);
            violation = new Violation(acum.getHosDriverId(), timeToDriveViolation, timeToDriveViolation, violationCode, msg);
            ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation" +
                    " Triggered violation: " + msg + new Gson().toJson(violation));
        }
        return violation;
    }

    /**
     * Totals driving hours after a break from a list of events, starting with the gap before the
     * first event and then each later event's own driving. A null or empty list gives 0. Example:
     * a break at B with D status before it and a first event at B + 1800 s counts 0.5 h, and two
     * later events with 2.0 h and 1.5 h bring the total to 4.0 h.
     */
    private double getDrivingHoursSince(List<Event> legitSinceLastBreak, long timeStampLastBreak, int driverId) {
        double drivingHours = 0;
        if (legitSinceLastBreak != null && legitSinceLastBreak.size() > 0) {
            Event event = legitSinceLastBreak.get(0);
            // The gap from the break to the first event counts as driving only if the status in
            // force before the break was D; the first event's own driving value is never added.
            if (event.getTimestamp() > timeStampLastBreak) {
                Event beforeBreak = EventBL.GetBefore(driverId, timeStampLastBreak);
                if (beforeBreak != null && "D".equals(beforeBreak.getNewDriverStatus())) {
                    double seconds = event.getTimestamp() - timeStampLastBreak;
                    drivingHours += seconds / 3600.0;
                }
            }
            for (Event ev : legitSinceLastBreak) {
                // Skips the first element, which was handled above, and any event at or before the
                // break.
                if (legitSinceLastBreak.indexOf(ev) == 0 || ev.getTimestamp() <= timeStampLastBreak) {
                    continue;
                }
                drivingHours += ev.getDriving();
            }
        }
        return drivingHours;
    }

    /**
     * Builds the three driving candidates and keeps the earliest one. A later builder replaces the
     * current candidate only when strictly earlier, so ties keep the one built first.
     */
    @Override
    public Violation getNextViolation(
            Driver driver,
            Event actualEvent,
            DriverAcum driverAcum,
            int ruleSet,
            int drivingShiftHours,
            int onDutyShiftHours,
            int onDutyCycleHours,
            int drivingDailyHours,
            int onShiftNoDrivingHours,
            double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver) + " actualEvent: " +
                new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(driverAcum)
                + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: " + onDutyShiftHours + " onDutyCycleHours: "
                + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + amountExemption);

        Violation candidateViolation = null;
        final String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis() / 1000L;//now

        double hoursSinceEvent = ((double) (now - actualEvent.getTimestamp())) / 3600.0;
        boolean driving = "D".equals(newDutyStatus);
        // All three limits apply only while driving; for other statuses the method returns null.
        if (driving) {
            Violation violation1 = buildNextBreakViolation(driverAcum, now, hoursSinceEvent, amountExemption);
            if (violation1 != null) {
                candidateViolation = violation1;
            }
            final Violation violation2 = buildNextShiftDrivingViolation(driverAcum, hoursSinceEvent, now, drivingShiftHours, ruleSet, amountExemption);
            if (violation2 != null && (candidateViolation == null ||
                    (violation2.getViolationTimestamp() < candidateViolation.getViolationTimestamp()))) {
                candidateViolation = violation2;
            }
            final Violation violation3 = buildNextDrivingEvery24HoursViolation(driverAcum, actualEvent.getTimestamp(), now, amountExemption);
            if (violation3 != null && (candidateViolation == null ||
                    (violation3.getViolationTimestamp() < candidateViolation.getViolationTimestamp()))) {
                candidateViolation = violation3;
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + candidateViolation);

        return candidateViolation;
    }

    /**
     * Returns every candidate in the order break, shift driving, 24-hour driving, unsorted; for
     * any status other than D the list is empty.
     */
    @Override
    public List<Violation> getNextViolations(
            Driver driver,
            Event actualEvent,
            DriverAcum driverAcum,
            int ruleSet,
            int drivingShiftHours,
            int onDutyShiftHours,
            int onDutyCycleHours,
            int drivingDailyHours,
            int onShiftNoDrivingHours,
            double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolations: driver:" + new Gson().toJson(driver) + " actualEvent: "
                + new Gson().toJson(actualEvent) + " driverAcum: " + new Gson().toJson(driverAcum) + " ruleSet: "
                + ruleSet + " drivingShiftHours: " + drivingShiftHours + " onDutyShiftHours: " + onDutyShiftHours + " onDutyCycleHours: "
                + onDutyCycleHours + " drivingDailyHours : " + drivingDailyHours + " amountExemption: " + amountExemption);

        List<Violation> listViolations = new ArrayList<>();

        final String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long now = System.currentTimeMillis() / 1000L;//now

        double hoursSinceEvent = ((double) (now - actualEvent.getTimestamp())) / 3600.0;
        boolean driving = "D".equals(newDutyStatus);
        if (driving) {
            Violation violation1 = buildNextBreakViolation(driverAcum, now, hoursSinceEvent, amountExemption);
            if (violation1 != null) {
                listViolations.add(violation1);
            }
            final Violation violation2 = buildNextShiftDrivingViolation(driverAcum, hoursSinceEvent, now, drivingShiftHours, ruleSet, amountExemption);
            if (violation2 != null) {
                listViolations.add(violation2);
            }
            final Violation violation3 = buildNextDrivingEvery24HoursViolation(driverAcum, actualEvent.getTimestamp(), now, amountExemption);
            if (violation3 != null) {
                listViolations.add(violation3);
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violations: " + new Gson().toJson(listViolations));

        return listViolations;
    }
}
