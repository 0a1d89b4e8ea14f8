/*
 * Predicts when a driver will next break an oilfield hours-of-service limit, from the current
 * duty-status event, the driver's accumulated hours and the ruleset's hour limits. Each of four
 * private builders projects one limit (rest break, shift on-duty, shift driving, cycle on-duty) to
 * an epoch-second timestamp, pushes it later by the exemption hours, and returns a Violation only
 * when that moment is still after now. The two public methods share one gating sequence: off-like
 * statuses may reset the shift and cycle counters, and the status then decides which builders run.
 * getNextViolation keeps only the earliest result, while getNextViolations returns every result.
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
 * Oilfield ruleset computes violations for off duty, on duty, and driving
 * in dailyShift, cycle, and break.
 */
public class OilfieldViolationManager implements ViolationManager {
    /**
     * Log tag used by every debug line written here.
     */
    private static final String TAG = "OilfieldViolationManager";

    /**
     * Projects the rest-break limit forward from the driver's last break, anchored at now.
     * Example: with a ruleset break amount of 8 hours, a last break 5 hours ago and no exemption,
     * 3 hours remain, so the result is now + 10800.
     */
    private Violation buildNextBreakViolation(DriverAcum driverAcum, String newStatus, long nowSeconds, int ruleSet,
                                              double amountExemption) {

        //next break violation
        double lastBreakDiff = (nowSeconds - driverAcum.getLastBreakTimestamp());
        // Elapsed seconds become fractional hours so they can be subtracted from the ruleset's
        // hour amount.
        lastBreakDiff = lastBreakDiff / 3600.0;
        //Calculate missing hours
        double missingHoursBreak = EventManagerUtil.GetShiftBreakHoursAmount(ruleSet) - lastBreakDiff;
        // Hours go back to seconds before being added to an epoch-second timestamp.
        double timeDiffBreak = missingHoursBreak * 3600.0;
        // The cast truncates toward zero, so a fractional second is dropped rather than rounded.
        long nextViolationBreak = (long) (nowSeconds + timeDiffBreak);
        // Exemption hours delay the projected violation; a value of 0 leaves it unchanged.
        nextViolationBreak += (long) (amountExemption * 3600);
        Violation nextViolation = null;
        String nextViolationText = "";

        //Validate if the existing violation is in the future (the new violation must be in a future timestamp)
        if (nextViolationBreak > nowSeconds) {
            // The message comes from the Android string resources through the application context,
            // so that context must already be available.
            nextViolationText = MyApplication.GetAppContext().getString(R.string.break_minutes);
            // Start and end timestamps are both set to the projected moment.
            nextViolation = new Violation(driverAcum.getHosDriverId(), nextViolationBreak, nextViolationBreak, /*drvViolationType*/4, nextViolationText);
            ApolloLogger.getInstance().d(TAG, "In buildNextBreakViolation Triggered violation: "+ nextViolationText + new Gson().toJson(nextViolation));
        }
        // Null means the break limit is already reached or passed.
        return nextViolation;
    }

    /**
     * Projects the cycle on-duty limit from the accumulated cycle hours, anchored at the event's
     * timestamp rather than now. Example: a 70-hour cycle with 65 hours accumulated leaves 5
     * hours, so the result is the event time + 18000 seconds, and it is returned only if that is
     * still after now.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, String newStatus, long timeStamp, long nowSeconds,
                                                    int cycleHoursRuleSet, int ruleSet, double amountExemption) {

        //next on duty cycle violation
        int cycleOnDutyRuleSet = cycleHoursRuleSet;
        // Despite the variable name, this is accumulated cycle on-duty hours, not a percentage.
        double actualDutyCyclePercentage = driverAcum.getOnCycleAcum();
        double missingHoursDutyCycle = cycleOnDutyRuleSet - actualDutyCyclePercentage;
        long timeDiffDutyCycle = (long) (missingHoursDutyCycle * 3600);
        long nextViolationDutyCycle = timeStamp + timeDiffDutyCycle;
        nextViolationDutyCycle += (long) (amountExemption * 3600);
        Violation nextViolation = null;
        String nextViolationText="";

        //Validate if the existing violation is in the future (the new violation must be in a future timestamp)
        if (nextViolationDutyCycle > nowSeconds) {
            // The violation code depends on the ruleset, so different rulesets report cycle
            // violations under their own codes.
            int drvViolationType = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            // The cycle limit in hours is formatted into the localized message.
            nextViolationText = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, cycleOnDutyRuleSet);
            nextViolation = new Violation(driverAcum.getHosDriverId(), nextViolationDutyCycle, nextViolationDutyCycle, drvViolationType, nextViolationText);
            ApolloLogger.getInstance().d(TAG, "In buildNextOnDutyCycleViolation Triggered violation: "+ nextViolationText + new Gson().toJson(nextViolation));
        }
        return nextViolation;
    }


    /**
     * Projects the shift driving limit anchored at now. Because the accumulated driving hours are
     * increased by the hours since the current event, the result matches anchoring at the event
     * time. Example: a 14-hour limit, 5 accumulated hours and 1.5 hours since the event leave 7.5
     * hours, giving now + 27000.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String newStatus, double lastEventDiff, long nowSeconds, int shiftHoursRuleSet, int ruleSet, double amountExemption) {

        //next shift driving violation
        int shiftDrivingRuleSet =  shiftHoursRuleSet;
        // Adds the time spent in the current driving event to the stored shift driving total.
        double actualDrivingShiftPercentage = driverAcum.getDrvShiftAcum() + lastEventDiff;
        double missingHoursShiftDriving = shiftDrivingRuleSet - actualDrivingShiftPercentage;
        long timeDiffShiftDriving = (long) (missingHoursShiftDriving * 3600);
        long nextViolationShiftDriving = nowSeconds + timeDiffShiftDriving;
        nextViolationShiftDriving += (long) (amountExemption * 3600);
        Violation nextViolation = null;
        String nextViolationText="";

        //Validate if the existing violation is in the future (the new violation must be in a future timestamp)
        if (nextViolationShiftDriving > nowSeconds) {
            // Chooses the driving-shift violation code for the active ruleset.
            int drvViolationType = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            nextViolationText = MyApplication.GetAppContext().getString(R.string.hours_driving, shiftDrivingRuleSet);
            nextViolation = new Violation(driverAcum.getHosDriverId(), nextViolationShiftDriving, nextViolationShiftDriving, drvViolationType, nextViolationText);
            ApolloLogger.getInstance().d(TAG, "In buildNextShiftDrivingViolation Triggered violation: "+ nextViolationText + new Gson().toJson(nextViolation));
        }
        return  nextViolation;
    }


    /**
     * Projects the shift on-duty limit anchored at the event's timestamp. The hours since the
     * event are credited back only for PU or ON-WT, or for OFF or SB lasting at least 2 hours.
     * Example: a 14-hour limit, 10 accumulated hours and 3 hours OFF give 7 hours, so the result
     * is event + 25200. After only 1 hour OFF nothing is credited, giving event + 14400.
     */
    private Violation buildNextShiftOnDutyViolation(Event event, DriverAcum driverAcum, long nowSeconds,
                                                    int shiftHoursRuleSet, int ruleSet, double amountExemption) {

        //next shift On Duty violation
        String currentDs = EventBL.GetNewDutyStatus(event);
        // Hours since the current event started, whatever its status; the variable name does not
        // limit it to driving.
        double hoursDriving = ((nowSeconds - event.getTimestamp()) / 3600.0);

        //Time spent in PU or ON-WT, or in OFF or SB for at least 2 hours, pushes the violation later
        if(("PU".equals(currentDs) || "ON-WT".equals(currentDs) ||
                ((hoursDriving >= 2) && ("OFF".equals(currentDs) || "SB".equals(currentDs)))))
            hoursDriving = hoursDriving;
        else
            hoursDriving = 0;
        // Below, any credited hours lower the accumulated on-duty total and so move the projected
        // violation later.
        int shiftOnDutyRuleSet =  shiftHoursRuleSet;
        double actualOnDutyShiftPercentage = driverAcum.getOnShiftAcum() - hoursDriving;
        double missingHoursShiftOnDuty = shiftOnDutyRuleSet - actualOnDutyShiftPercentage;
        long timeDiffShiftOnDuty = (long) (missingHoursShiftOnDuty * 3600.0);
        // Anchored at the event start, so if nothing is credited the result does not depend on how
        // long the event has lasted.
        long nextViolationShiftOnDuty = event.getTimestamp() + timeDiffShiftOnDuty;
        nextViolationShiftOnDuty += (long) (3600 * amountExemption);
        Violation nextViolation = null;
        String nextViolationText="";

        //Validate if the existing violation is in the future (the new violation must be in a future timestamp)
        if (nextViolationShiftOnDuty > nowSeconds) {
            // The on-duty shift code is chosen per ruleset, in the same way as the driving and
            // cycle codes.
            int drvViolationType= EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
            nextViolationText = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftOnDutyRuleSet);
            nextViolation = new Violation(driverAcum.getHosDriverId(), nextViolationShiftOnDuty, nextViolationShiftOnDuty, drvViolationType, nextViolationText);
            ApolloLogger.getInstance().d(TAG, "In buildNextShiftOnDutyViolation Triggered violation: "+ nextViolationText + new Gson().toJson(nextViolation));
        }
        return  nextViolation;
    }

    /**
     * Returns the earliest upcoming violation (break, shift on duty, shift driving
     * or on duty cycle), or null if there is none.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                                          	int shiftHoursRuleSet, int onDutyShiftHoursRuleset, int cycleHoursRuleSet,
                                          	int drivingDailyHoursRuleset, int breakHoursRuleset, double amountExemption) {

        // Every call serializes the driver, event and accumulators to JSON for the debug log.
        ApolloLogger.getInstance().d(TAG, "getNextViolation: driver:" + new Gson().toJson(driver) +
                                                " actualEvent: " + new Gson().toJson(actualEvent) +
                                                " driverAcum: " + new Gson().toJson(driverAcum) +
                                                " ruleSet: " + ruleSet +
                                                " drivingShiftHours: " + shiftHoursRuleSet +
                                                " onDutyShiftHours: " + onDutyShiftHoursRuleset +
                                                " onDutyCycleHours: " + cycleHoursRuleSet +
                                                " drivingDailyHours : " + drivingDailyHoursRuleset +
                                                " amountExemption: " + amountExemption);


        Violation violationVal;
        // Holds the earliest candidate so far and stays null until a builder returns a result.
        Violation violation = null;
        String newStatus = EventBL.GetNewDutyStatus(actualEvent);
        // Captured once so every builder and both reset checks measure against the same instant.
        long nowSeconds = System.currentTimeMillis() / 1000;
        boolean updateStoredViolation;
        boolean cycleHrsReset = false;
        boolean shiftHrsReset = false;
        // Hours since the current event began, used both for the reset checks and for shift
        // driving.
        double lastEventDiff = (nowSeconds - actualEvent.getTimestamp());
        lastEventDiff = lastEventDiff / 3600.0;

        // Compute cycleHrsReset & shiftHrsReset here
        boolean currentStateIsDrivingOff = (newStatus.equals("OFF") || newStatus.equals("PU") || newStatus.equals("SB") || newStatus.equals("ON-WT"));
        // Resets are considered only while the driver is in one of these four off-like statuses;
        // for D, ON or any other status both flags stay false.
        if (currentStateIsDrivingOff) {
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            // Off time counts the current event plus whatever off-duty duration EventManagerUtil
            // reports for this ruleset and event.
            double amountOffDuty = lastEventDiff + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent );

            // Reaching the shift reset threshold exactly, with >=, counts as a reset.
            if (amountOffDuty >= shiftResetHours)
                shiftHrsReset = true;
            if (amountOffDuty >= cycleResetHours) {
                cycleHrsReset = true;
            }
        }

        // After a shift reset, none of the shift-based limits are projected.
        if (!shiftHrsReset) {
            // The break limit applies only while driving or on duty.
            if (newStatus.equals("D") || newStatus.equals("ON")) {
                //next break violation
                violationVal = buildNextBreakViolation(driverAcum, newStatus, nowSeconds, ruleSet, amountExemption);
                if (violationVal != null) {
                    // The comparison is strict, so on a tie the candidate evaluated first wins, in
                    // this order: break, shift on-duty, shift driving, cycle.
                    updateStoredViolation = ((violation == null) || (violationVal.getViolationTimestamp() < violation.getViolationTimestamp()));
                    if (updateStoredViolation)
                        violation = violationVal;
                }
            }

            //next shift On Duty violation
            violationVal = buildNextShiftOnDutyViolation(actualEvent, driverAcum, nowSeconds, onDutyShiftHoursRuleset, ruleSet, amountExemption);
            if (violationVal != null) {
                updateStoredViolation = ((violation == null) || (violationVal.getViolationTimestamp() < violation.getViolationTimestamp()));
                if (updateStoredViolation)
                    violation = violationVal;
            }


            // The driving limit is projected only while the status is D.
            if (newStatus.equals("D")) {
                //next shift driving violation
                violationVal = buildNextShiftDrivingViolation(driverAcum, newStatus, lastEventDiff, nowSeconds, shiftHoursRuleSet, ruleSet, amountExemption);
                if (violationVal != null) {
                    updateStoredViolation = ((violation == null) || (violationVal.getViolationTimestamp() < violation.getViolationTimestamp()));
                    if (updateStoredViolation)
                        violation = violationVal;
                }
            }
        }

        //next on duty cycle violation
        if (!cycleHrsReset && !currentStateIsDrivingOff) {
            // The event timestamp is passed as the anchor, which differs from the now-anchored
            // break and driving projections.
            violationVal = buildNextOnDutyCycleViolation(driverAcum, newStatus, actualEvent.getTimestamp() , nowSeconds, cycleHoursRuleSet, ruleSet, amountExemption);
            if (violationVal != null) {
                updateStoredViolation = ((violation == null) || (violationVal.getViolationTimestamp() < violation.getViolationTimestamp()));
                if (updateStoredViolation)
                    violation = violationVal;
            }
        }

        // Logs the Violation through its own string form rather than as JSON.
        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + violation);

        return violation;
    }

    /**
     * Applies the same reset checks and status gating as getNextViolation, but collects every
     * projected violation instead of keeping only the earliest. The list is ordered break, shift
     * on-duty, shift driving, cycle, and it is empty rather than null when none is in the future.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                                             int shiftHoursRuleSet,int onDutyShiftHoursRuleset, int cycleHoursRuleSet,
                                             int drivingDailyHoursRuleset, int breakHoursRuleset, double amountExemption) {
        ApolloLogger.getInstance().d(TAG, "getNextViolations: driver:" + new Gson().toJson(driver) +
                " actualEvent: " + new Gson().toJson(actualEvent) +
                " driverAcum: " + new Gson().toJson(driverAcum) +
                " ruleSet: " + ruleSet +
                " drivingShiftHours: " + shiftHoursRuleSet +
                " onDutyShiftHours: " + onDutyShiftHoursRuleset +
                " onDutyCycleHours: " + cycleHoursRuleSet +
                " drivingDailyHours : " + drivingDailyHoursRuleset +
                " amountExemption: " + amountExemption);

        // A new list on each call; entries appear in the order the builders run, not by timestamp.
        List<Violation> violations = new ArrayList<>();
        Violation violation;
        String newStatus = EventBL.GetNewDutyStatus(actualEvent);
        long nowSeconds = System.currentTimeMillis() / 1000;
        boolean cycleHrsReset = false;
        boolean shiftHrsReset = false;
        // Same hours-since-event value that getNextViolation computes.
        double lastEventDiff = (nowSeconds - actualEvent.getTimestamp());
        lastEventDiff = lastEventDiff / 3600.0;
        // Compute cycleHrsReset & shiftHrsReset here
        boolean currentStateIsDrivingOff = (newStatus.equals("OFF") || newStatus.equals("PU") || newStatus.equals("SB") || newStatus.equals("ON-WT"));
        // Must match the reset logic in getNextViolation so that both methods gate the builders in
        // the same way.
        if (currentStateIsDrivingOff) {
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            double amountOffDuty = lastEventDiff + EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent );

            if (amountOffDuty >= shiftResetHours)
                shiftHrsReset = true;
            if (amountOffDuty >= cycleResetHours) {
                cycleHrsReset = true;
            }
        }

        // A shift reset skips the break, shift on-duty and shift driving candidates altogether.
        if (!shiftHrsReset) {
            if (newStatus.equals("D") || newStatus.equals("ON")) {
                //next break violation
                violation = buildNextBreakViolation(driverAcum, newStatus, nowSeconds, ruleSet, amountExemption);
                if (violation != null)
                    violations.add(violation );
            }
            //next shift On Duty violation
            violation = buildNextShiftOnDutyViolation(actualEvent, driverAcum, nowSeconds, onDutyShiftHoursRuleset, ruleSet , amountExemption);
            if (violation != null)
                violations.add(violation);

            if (newStatus.equals("D")) {
                //next shift driving violation
                violation = buildNextShiftDrivingViolation(driverAcum, newStatus,lastEventDiff, nowSeconds, shiftHoursRuleSet,ruleSet, amountExemption);
                if (violation != null)
                    violations.add(violation);
            }

        }

        //next on duty cycle violation
        if (!cycleHrsReset && !currentStateIsDrivingOff) {
            violation = buildNextOnDutyCycleViolation(driverAcum, newStatus, actualEvent.getTimestamp() , nowSeconds, cycleHoursRuleSet, ruleSet, amountExemption);
            if (violation != null)
                violations.add(violation);
        }
        // Serializes the whole list, so an empty result is logged as an empty JSON array.
        ApolloLogger.getInstance().d(TAG, "Returning stored violations: " + new Gson().toJson(violations));
        return violations;
    }

}
