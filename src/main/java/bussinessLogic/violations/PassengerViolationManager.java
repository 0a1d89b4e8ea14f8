/*
 * Predicts the next hours-of-service limit for a passenger-carrier driver, returned as a Violation
 * timed, in epoch seconds, at the moment the remaining allowance runs out. Both public methods
 * read the latest event and the driver's accumulators. While the driver is in OFF, PU or SB they
 * compute nothing at all; otherwise they call the private builders for shift on-duty, shift
 * driving when driving, and cycle on-duty. There is no split, reset or home-base handling, and the
 * limits are taken straight from the caller's arguments. Each builder returns null once its
 * computed moment is not after now.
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

public class PassengerViolationManager implements ViolationManager {

    private static final String TAG = "PassengerViolationManager";

    /**
     * Shift on-duty countdown from the last event start. Example: 15 h limit with 12 h accumulated
     * gives event start + 3 h, plus the exemption, and null if that is already past.
     */
    private Violation buildNextShiftOnDutyViolation(Event lastEvent, DriverAcum driverAcum, long currentTime, int shiftHours, int ruleSet, double amountExemption) {
        Violation violation = null;
        long violationTimestamp = lastEvent.getTimestamp() + (long)((shiftHours - driverAcum.getOnShiftAcum()) * 3600.0) + (long) (amountExemption * 3600.0);
        if (violationTimestamp > currentTime) {
            int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
            String violationText = MyApplication.GetAppContext().getString(R.string.hours_onDuty , shiftHours);
            violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationText);
            ApolloLogger.getInstance().d(TAG,"In buildNextShiftOnDutyViolation Triggered violation: " + violationText + new Gson().toJson(violation));

        }
        return violation;
    }

    /**
     * Driving countdown from now, subtracting both drvShiftAcum and the hours already spent in the
     * current event. Example: 10 h limit, 7 h accumulated, 0.5 h into this event gives now + 2.5
     * h.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String newDutyStatus, double duration, long currentTime, int shiftHours, int ruleSet, double amountExemption) {
        Violation violation = null;
        long violationTimestamp = currentTime + (long)((shiftHours - driverAcum.getDrvShiftAcum() - duration) * 3600.0) + (long)(3600.0 * amountExemption);
        if (violationTimestamp > currentTime) {
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            String violationText = MyApplication.GetAppContext().getString(R.string.hours_driving , shiftHours);
            violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationText);
            ApolloLogger.getInstance().d(TAG,"In buildNextShiftDrivingViolation Triggered violation: " + violationText + new Gson().toJson(violation));

        }
        return violation;
    }

    /**
     * Cycle countdown from the last event start: the cycle limit minus onCycleAcum, plus the
     * exemption; for example 60 h against 55 h gives event start + 5 h.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, long lastEventTimestamp, long currentTime, int onDutyCycleHours, int ruleSet, double amountExemption) {
        Violation violation = null;
        long violationTimestamp = lastEventTimestamp + (long)((onDutyCycleHours - driverAcum.getOnCycleAcum()) * 3600.0) + (long)(3600.0 * amountExemption);
        if (violationTimestamp > currentTime) {
            int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            String violationText = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty , onDutyCycleHours);
            violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationText);
            ApolloLogger.getInstance().d(TAG,"In buildNextOnDutyCycleViolation Triggered violation: " + violationText + new Gson().toJson(violation));

        }
        return violation;
    }

    /**
     * Earliest upcoming limit, or null. Off statuses return null at once, while ON and other
     * non-off statuses are checked against the caller's shift and cycle limits. A candidate
     * replaces the current pick only if its timestamp is strictly earlier.
     */
    @Override
    public Violation getNextViolation(Driver driver,Event event,DriverAcum driverAcum, int ruleSet, int violationDrivingShiftHours, int violationOnDutyShiftHours, int violationOnDutyCycleHours, int violationDrivingDailyHours, int violationDrivingCycleHours,double amountExemption) {
        ApolloLogger.getInstance().d(TAG,"getNextViolation: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(event) + " driverAcum: " + new Gson().toJson(driverAcum) +
                " ruleSet: " + ruleSet + " drivingShiftHours: " + violationDrivingShiftHours + " onDutyShiftHours: " + violationOnDutyShiftHours + " onDutyCycleHours: " + violationOnDutyCycleHours + " drivingDailyHours : " + violationDrivingDailyHours + " amountExemption: " + amountExemption);

        Violation violation = null,nextShiftOnDutyViolation,nextCycleOnDutyViolation,nextShiftDrivingViolation;
        String newDutyStatus = EventBL.GetNewDutyStatus(event);
        long currentTime = System.currentTimeMillis() / 1000L;
        // Hours since the current event began, used only by the driving countdown.
        double duration = (currentTime - event.getTimestamp()) / 3600.0;

        boolean isOffStatus = newDutyStatus.equals("OFF") ||
                newDutyStatus.equals("PU") ||
                newDutyStatus.equals("SB");


        if (!isOffStatus) {
            nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(event,driverAcum,currentTime,violationOnDutyShiftHours, ruleSet,amountExemption);
            if (nextShiftOnDutyViolation != null) {
                violation = nextShiftOnDutyViolation;

            }
            if(newDutyStatus.equals("D")){
                nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum,newDutyStatus, duration, currentTime,violationDrivingShiftHours, ruleSet,amountExemption);
                if (nextShiftDrivingViolation != null && (violation == null || nextShiftDrivingViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
                    violation = nextShiftDrivingViolation;
                }

            }

            nextCycleOnDutyViolation    = buildNextOnDutyCycleViolation(driverAcum,event.getTimestamp(), currentTime, violationOnDutyCycleHours, ruleSet,amountExemption);
            if (nextCycleOnDutyViolation != null && (violation == null || nextCycleOnDutyViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
                violation = nextCycleOnDutyViolation;
            }

        }

        ApolloLogger.getInstance().d(TAG,"Returning stored violation: " + violation);
        return violation;
    }

    /**
     * List form of getNextViolation: it gathers every non-null candidate in build order (shift
     * on-duty, driving, cycle) without sorting, and returns an empty list for off statuses.
     */
    @Override
    public  List<Violation> getNextViolations(Driver driver,Event event,DriverAcum driverAcum, int ruleSet, int violationDrivingShiftHours, int violationOnDutyShiftHours, int violationOnDutyCycleHours, int violationDrivingDailyHours, int violationDrivingCycleHours,double amountExemption){
        ApolloLogger.getInstance().d(TAG,"getNextViolations: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(event) + " driverAcum: " + new Gson().toJson(driverAcum)
                + " ruleSet: " + ruleSet + " drivingShiftHours: " + violationDrivingShiftHours + " onDutyShiftHours: " + violationOnDutyShiftHours +
                " onDutyCycleHours: " + violationOnDutyCycleHours + " drivingDailyHours : " + violationDrivingDailyHours + " amountExemption: " + amountExemption);
        List<Violation> violationsList      = new ArrayList<>();
        Violation nextShiftOnDutyViolation,nextCycleOnDutyViolation,nextShiftDrivingViolation;
        String newDutyStatus = EventBL.GetNewDutyStatus(event);;
        long currentTime = System.currentTimeMillis() / 1000L;
        double duration = (currentTime - event.getTimestamp()) / 3600.0;

        boolean isOffStatus = newDutyStatus.equals("OFF") ||
                newDutyStatus.equals("PU") ||
                newDutyStatus.equals("SB");


        if (!isOffStatus) {
            nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(event,driverAcum,currentTime,violationOnDutyShiftHours, ruleSet,amountExemption);
            if (nextShiftOnDutyViolation != null) {
                violationsList.add(nextShiftOnDutyViolation);
            }
            if(newDutyStatus.equals("D")){
                nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum,newDutyStatus, duration, currentTime,violationDrivingShiftHours, ruleSet,amountExemption);
                if (nextShiftDrivingViolation != null) {violationsList.add(nextShiftDrivingViolation);};
            }

            nextCycleOnDutyViolation    = buildNextOnDutyCycleViolation(driverAcum,event.getTimestamp(), currentTime, violationOnDutyCycleHours, ruleSet,amountExemption);
            if (nextCycleOnDutyViolation != null) {
                violationsList.add(nextCycleOnDutyViolation);
            }

        }

        ApolloLogger.getInstance().d(TAG,"Returning stored violations: " + new Gson().toJson(violationsList));
        return violationsList;
    }


}
