/*
 * Predicts the earliest upcoming hours-of-service violation, or all upcoming ones, for a driver
 * from the latest event and the driver's accumulated totals. Both public methods read the new duty
 * status and the current time in epoch seconds. They then decide whether off-duty time since the
 * event already reaches the shift or cycle reset threshold, and ask three private builders for an
 * on-duty shift, a driving shift and an on-duty cycle prediction. getNextViolation keeps the one
 * with the smallest timestamp, and getNextViolations returns every one built. No state is kept
 * between calls, and each call reads the clock again.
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
 * Implements ViolationManager with shift and cycle checks only; exemption hours push every
 * predicted timestamp later by the same amount.
 */
public class AlaskaViolationManager implements ViolationManager {

    private static final String TAG = "AlaskaViolationManager";

    /**
     * Predicts when the on-duty cycle limit is exceeded, counting forward from the event's own
     * time. For example, a 70-hour cycle with 64.5 hours used and 1 exemption hour gives event
     * time plus 19800 s plus 3600 s. Returns null for OFF, PU and SB, and also when that moment is
     * not after upToTimestamp, so a limit already passed yields nothing.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, String newDutyStatus,
                                                    long actualEventTimestamp, long upToTimestamp,
                                                    int onDutyCycleHours, int ruleSet,
                                                    double amountExemption) {
        if (!newDutyStatus.equals("OFF") &&
                !newDutyStatus.equals("PU") &&
                !newDutyStatus.equals("SB")) {

            // onCycleAcum is in hours, so the difference is the cycle hours left; a negative value
            // places the timestamp before the event.
            double durationHours = onDutyCycleHours - driverAcum.getOnCycleAcum();
            double durationInSeconds = durationHours * 60 * 60;
            // Each part is cast to long separately, so fractional seconds are dropped from each
            // before they are added.
            long violationTimestamp = actualEventTimestamp + (long) durationInSeconds + (long) (amountExemption * 60 * 60);

            if (violationTimestamp > upToTimestamp) {
                int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
                String violationDescription = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, onDutyCycleHours);
                Violation violation = new Violation(driverAcum.getHosDriverId(),
                        violationTimestamp, violationTimestamp, violationCode, violationDescription);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + violationDescription + new Gson().toJson(violation));
                return violation;
            }
        }
        return null;
    }

    /**
     * Predicts when the shift driving limit is reached, counting from actualEventTimestamp, which
     * callers pass as the current time. readjustment is the hours spent since the event, so it is
     * subtracted: a 10-hour limit with 7 hours accumulated and 1.5 hours since the event gives now
     * plus 5400 s. The result is kept only if it lies after that same timestamp.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String newDutyStatus,
                                                     double readjustment, long actualEventTimestamp,
                                                     int drivingShiftHours, int ruleSet, double amountExemption) {
        if (!newDutyStatus.equals("OFF") &&
                !newDutyStatus.equals("PU") &&
                !newDutyStatus.equals("SB")) {

            double durationHours = drivingShiftHours - driverAcum.getDrvShiftAcum() - readjustment;
            double durationInSeconds = durationHours * 60 * 60;
            long violationTimestamp = actualEventTimestamp + (long) durationInSeconds + (long) (amountExemption * 60 * 60);

            if (violationTimestamp > actualEventTimestamp) {
                int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
                String violationDescription = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingShiftHours);
                Violation violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationDescription);

                ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: " + violationDescription + new Gson().toJson(violation));
                return violation;
            }
        }
        return null;
    }


    /**
     * Predicts the on-duty shift limit from the event's timestamp rather than from now, so no
     * elapsed-time correction is needed: 14 hours allowed with 11 accumulated gives event time
     * plus 10800 s plus the exemption. The duty status is read from the event itself here, and the
     * prediction is discarded unless it is after upToTimestamp.
     */
    private Violation buildNextShiftOnDutyViolation(Event event, DriverAcum driverAcum, long upToTimestamp,
                                                    int shiftHours, int ruleSet, double amountExemption) {
        String newDutyStatus = event.getNewDriverStatus();
        if (!newDutyStatus.equals("OFF") &&
                !newDutyStatus.equals("PU") &&
                !newDutyStatus.equals("SB")) {

            long violationTimestamp = event.getTimestamp() +
                    (long) ((shiftHours - driverAcum.getOnShiftAcum()) * 60 * 60) +
                    (long) (amountExemption * 60 * 60);

            if (violationTimestamp > upToTimestamp) {
                int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
                String violationDescription = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftHours);
                Violation violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationDescription);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: " + violationDescription + new Gson().toJson(violation));
                return violation;
            }
        }

        return null;
    }



    /**
     * Returns the single earliest predicted violation, or null when none is pending. The builders
     * run in the order on-duty shift, driving shift, cycle, and a later one replaces the stored
     * result only with a strictly smaller timestamp, so a tie keeps the one found first.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum,
                                      int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours,
                                      int drivingDailyHours, int drivingWeeklyHours, double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolation: "
                + "driver:" + new Gson().toJson(driver)
                + " actualEvent: " + new Gson().toJson(actualEvent)
                + " driverAcum: " + new Gson().toJson(driverAcum)
                + " ruleSet: " + ruleSet
                + " drivingShiftHours: " + drivingShiftHours
                + " onDutyShiftHours: " + onDutyShiftHours
                + " onDutyCycleHours: " + onDutyCycleHours
                + " drivingDailyHours : " + drivingDailyHours
                + " amountExemption: " + amountExemption);

        String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        // Epoch seconds, the same unit as the event timestamps the builders add to.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        // Hours since the event as a fraction, e.g. 5400 s becomes 1.5.
        double intervalFromLastEvent = (double) (currentTimestamp - actualEvent.getTimestamp()) / (60 * 60);


        // Only OFF, PU and SB can count toward a reset; any other status skips the threshold
        // checks and leaves both flags false.
        boolean doReset = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");
        boolean isReset = false;
        boolean isShiftReset = false;

        if (doReset) {
            int shiftReset = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleReset = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            double offDutyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent); //accumulated off-duty duration of this event
            // Off time recorded at the event plus the time since, e.g. 8 h recorded plus 2.5 h
            // elapsed gives 10.5 h to compare against both thresholds.
            double offDuration = offDutyAcum + intervalFromLastEvent;
            isReset = offDuration >= shiftReset;
            // isReset comes from the shift threshold and isShiftReset from the cycle threshold;
            // the blocks below use them in that sense.
            isShiftReset = offDuration >= cycleReset;
        }


        Violation storedViolation = null;
        // Shift predictions run only while the shift threshold is not reached and the driver's
        // adverse-conditions value is zero; any other value skips both shift checks.
        if (!isReset && driver.getAdverseConditions() == 0) {

            Violation lastOnDutyShiftViolation = buildNextShiftOnDutyViolation(actualEvent, driverAcum, currentTimestamp, onDutyShiftHours, ruleSet, amountExemption);
            if (null != lastOnDutyShiftViolation) {
                storedViolation = lastOnDutyShiftViolation;
            }
            //if there is a driving event, calculate possible driving hours of shift violation
            if (newDutyStatus.equals("D")) {
                Violation lastDrivingShiftViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, intervalFromLastEvent,
                        currentTimestamp, drivingShiftHours, ruleSet, amountExemption);
                if (null != lastDrivingShiftViolation) {
                    if (null == storedViolation || lastDrivingShiftViolation.getViolationTimestamp() < storedViolation.getViolationTimestamp()) {
                        storedViolation = lastDrivingShiftViolation;
                    }
                }
            }
        }

        // isShiftReset can only become true when doReset is true, so this block runs for every
        // status other than OFF, PU and SB.
        if (!isShiftReset && !doReset) {
            Violation lastOnDutyCycleViolation = buildNextOnDutyCycleViolation(driverAcum, newDutyStatus, actualEvent.getTimestamp(), currentTimestamp, onDutyCycleHours, ruleSet, amountExemption);

            if (null != lastOnDutyCycleViolation) {
                if (storedViolation == null || lastOnDutyCycleViolation.getViolationTimestamp() < storedViolation.getViolationTimestamp()) {
                    storedViolation = lastOnDutyCycleViolation;
                }
            }
        }


        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + storedViolation);
        return storedViolation;
    }


    /**
     * Applies the same reset decision as getNextViolation but returns every prediction in build
     * order instead of the earliest; the list is empty, not null, when nothing is pending.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum,
                                      int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours,
                                      int drivingDailyHours, int drivingWeeklyHours, double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolations : "
                + "driver:" + new Gson().toJson(driver)
                + " actualEvent: " + new Gson().toJson(actualEvent)
                + " driverAcum: " + new Gson().toJson(driverAcum)
                + " ruleSet: " + ruleSet
                + " drivingShiftHours: " + drivingShiftHours
                + " onDutyShiftHours: " + onDutyShiftHours
                + " onDutyCycleHours: " + onDutyCycleHours
                + " drivingDailyHours : " + drivingDailyHours
                + " amountExemption: " + amountExemption);

        List<Violation> violations = new ArrayList<Violation>();

        String newDutyStatus = EventBL.GetNewDutyStatus(actualEvent);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        double intervalFromLastEvent = (double) (currentTimestamp - actualEvent.getTimestamp()) / (60 * 60);


        boolean doReset = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");
        boolean isReset = false;
        boolean isShiftReset = false;

        if (doReset) {
            int shiftReset = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleReset = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            double offDutyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent); //accumulated off-duty duration of this event
            double offDuration = offDutyAcum + intervalFromLastEvent;
            isReset = offDuration >= shiftReset;
            isShiftReset = offDuration >= cycleReset;
        }

        if (!isReset && driver.getAdverseConditions() == 0) {

            Violation lastOnDutyShiftViolation = buildNextShiftOnDutyViolation(actualEvent, driverAcum, currentTimestamp, onDutyShiftHours, ruleSet, amountExemption);
            if (null != lastOnDutyShiftViolation) {
                violations.add(lastOnDutyShiftViolation);
            }
            //if there is a driving event, calculate possible driving hours of shift violation
            if (newDutyStatus.equals("D")) {
                Violation lastDrivingShiftViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, intervalFromLastEvent,
                        currentTimestamp, drivingShiftHours, ruleSet, amountExemption);
                if (null != lastDrivingShiftViolation) {
                    violations.add(lastDrivingShiftViolation);
                }
            }
        }

        if (!isShiftReset && !doReset) {
            Violation lastOnDutyCycleViolation = buildNextOnDutyCycleViolation(driverAcum, newDutyStatus, actualEvent.getTimestamp(), currentTimestamp, onDutyCycleHours, ruleSet, amountExemption);

            if (null != lastOnDutyCycleViolation) {
                violations.add(lastOnDutyCycleViolation);
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + new Gson().toJson(violations));

        return violations;

    }
}
