/*
 * Predicts when an oversized-load driver will next reach an hours-of-service limit, and returns it
 * as a Violation whose timestamp, in epoch seconds, is the moment the remaining allowance runs
 * out. getNextViolation and getNextViolations read the driver's latest event and accumulators and
 * take the clock in seconds. They use the new duty status and the off-duty length to decide
 * whether the shift or cycle has already reset, then call a private builder for each limit still
 * running. Each builder returns null unless its computed moment is still after now. The
 * single-result method keeps the earliest candidate and the list method gathers them.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class OversizedViolationManager implements ViolationManager {
    private static final String TAG = "OversizedViolationManager";
    private static boolean underShortHaul = true;



    /**
     * Shift on-duty countdown measured from the start of the last event: it is the remaining shift
     * allowance (shiftHours minus on-shift hours, less any split credit acumAdjust), plus
     * hoursAcum of off time that stops the clock, plus the exemption. The split checks below only
     * run for the listed rulesets while the driver is in a rest or waiting status.
     */
    private Violation buildNextShiftOnDutyViolation(Event lastEvent, DriverAcum driverAcum, long currentTime, int shiftHours, int ruleSet, double amountExemption) {
        Violation violation = null;
        long violationTimestamp;
        // Off hours added to the shift limit when a split applies
        double hoursAcum = 0;
        //Calculate timeonoffDuty for OffSplit if apply
        double acumAdjust = 0;
        /**Calculate Off time use to reset every status change*/
        double hoursOff = (currentTime - lastEvent.getTimestamp()) / 3600.0;
        // Rulesets for which a split rest may extend the shift; any other ruleset skips straight
        // to the plain formula with no adjustment.
        boolean isInSplit = (Utils.isUSA(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isMichigan(ruleSet) ||Utils.isAlaska
                (ruleSet)||Utils.isCalifornia(ruleSet)|| Utils.isAsphalt(ruleSet)|| Utils.isOversized(ruleSet));
        boolean isSplitStatus = false;
        String new_driver_status =lastEvent.getNewDriverStatus();


        // ON-WT qualifies for split checking here even though getNextViolation does not treat it
        // as an off status.
        if("SB".equals(new_driver_status) || "OFF".equals(new_driver_status)
                ||"PU".equals(new_driver_status) || "ON-WT".equals(new_driver_status)){
            isSplitStatus = true;
        }

        Event bestEvent = null;
        if(isInSplit && isSplitStatus){
            double hoursOff_temp;
            // For true off statuses the off time already banked before this event is added, so a
            // rest that runs across several events still counts as one period; ON-WT starts from
            // zero and so only reaches the else-if branch below if hoursOff alone is large enough.
            if(new_driver_status.equals("OFF") || new_driver_status.equals("PU") || new_driver_status.equals("SB"))
            {

                // Example: 1.5 h into an OFF event that followed 1 h of earlier off time gives
                // hoursOff_temp = 2.5, which passes the 2-hour split check below.
                hoursOff_temp =hoursOff + EventManagerUtil.getOffDutyDuration(ruleSet, lastEvent);
            }
            else
            {
                hoursOff_temp =0;
            }


            /**Check if OffSplit is apply*/
            if("SB".equals(new_driver_status) && hoursOff >= 7  && driverAcum.getOffSplit() == 1){
                /**Retrieve all event from current date until DrivingShift start*/
                List<Event>  events = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(),driverAcum.getShiftStartTimestamp(),currentTime);

                // An empty event range leaves bestEvent null, so the fallback below decides
                // whether the sleeper time still stops the clock.
                if(events.size()>0){
                    bestEvent   = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(),hoursOff, events);
                    // A candidate that is the last event itself is discarded, because pairing the
                    // rest period with itself is not a split.
                    if(bestEvent!=null &&  lastEvent.getTimestamp() != bestEvent.getTimestamp()){
                        // When the paired rest falls inside the current shift, the on-duty hours
                        // before it are credited back together with the off hours; otherwise only
                        // the off hours are credited.
                        if (bestEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                            acumAdjust = bestEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                        } else {
                            acumAdjust = lastEvent.getOffAcumUSA();
                        }
                        // The whole current sleeper period is also added, so the shift clock stops
                        // for as long as this rest lasts.
                        hoursAcum =  hoursOff +hoursAcum;
                    } else {
                        bestEvent = null;
                    }
                }
            }
            else if (hoursOff_temp >= 2) {
                bestEvent = EventManagerUtil.VerifyExistSplit(lastEvent, driverAcum, hoursOff_temp);
                if (bestEvent != null) {
                    // Credit is only applied while the accumulated off time is still under 2
                    // hours, so a longer period already counted in offAcumUSA is not credited
                    // twice.
                    if (lastEvent.getOffAcumUSA() < 2) {
                        if (bestEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                            acumAdjust = bestEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                        } else {
                            acumAdjust = lastEvent.getOffAcumUSA();
                        }
                    }
                    hoursAcum = hoursAcum + hoursOff; // Always adjust hour off when >=2 even if acumAdjust = 0
                }
            }

            // With no split partner, a sleeper period of 7 hours or more, or any personal-use
            // period, still stops the shift clock for its full length.
            if(bestEvent==null ){


                if(("SB".equals(lastEvent.getNewDriverStatus()) && hoursOff >= 7) ||
                        "PU".equals(lastEvent.getNewDriverStatus())){
                    hoursAcum = hoursAcum + hoursOff;
                }
            }


        }

        // Example: shiftHours 14, onShiftAcum 10, no split gives event start + 4 h. An SB event 8
        // h old with no partner adds hoursAcum 8, giving event start + 12 h, which is still 4 h
        // from now. Each product is truncated to whole seconds separately.
        violationTimestamp = lastEvent.getTimestamp() + (long)((hoursAcum + (shiftHours - (driverAcum.getOnShiftAcum() - acumAdjust))) * 3600.0) + (long) (3600.0 * amountExemption);
        // A moment at or before now means the allowance is already used up, and no upcoming
        // violation is reported.
        if (violationTimestamp > currentTime) {
            int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
            String violationText = MyApplication.GetAppContext().getString(R.string.hours_onDuty , shiftHours);
            violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationText);
            ApolloLogger.getInstance().d(TAG,"In buildNextShiftOnDutyViolation Triggered violation: " + violationText + new Gson().toJson(violation));

        }
        return violation;
    }

    /**
     * Driving countdown measured from now rather than from the event start. The time already spent
     * in the current driving event (duration) is subtracted along with drvShiftAcum. Example: 11 h
     * limit, 6 h accumulated, 1.5 h into this event gives now + 3.5 h.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String newDutyStatus, double duration, long currentTime, int shiftHours, int ruleSet, double amountExemption) {
        Violation violation = null;
        long violationTimestamp = currentTime + (long)((shiftHours - driverAcum.getDrvShiftAcum() - duration) * 3600.0) + (long) (3600.0 * amountExemption);
        if (violationTimestamp > currentTime) {
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            String violationText = MyApplication.GetAppContext().getString(R.string.hours_driving , shiftHours);
            violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationText);
            ApolloLogger.getInstance().d(TAG,"In buildNextShiftDrivingViolation Triggered violation: " + violationText + new Gson().toJson(violation));

        }
        return violation;
    }


    /**
     * Cycle countdown from the last event start: for example, a 70 h cycle with 60 h accumulated
     * lands 10 h after that start, plus the exemption.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum,String newDutyStatus ,long lastEventTimestamp, long currentTime, int onDutyCycleHours, int ruleSet , double amountExemption) {
        Violation violation = null;
        long violationTimestamp = lastEventTimestamp + (long)((onDutyCycleHours - driverAcum.getOnCycleAcum()) * 3600.0 ) + (long) (3600.0 * amountExemption);
        if (violationTimestamp > currentTime) {
            int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            String violationText = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty , onDutyCycleHours);
            violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationText);
            ApolloLogger.getInstance().d(TAG,"In buildNextOnDutyCycleViolation Triggered violation: " + violationText + new Gson().toJson(violation));

        }
        return violation;
    }


    /**
     * Time at which enough off time will have built up to restart the cycle: 34 hours once a
     * long-haul timestamp is set, otherwise 24. Example: 10 h of offAcumUSA against 34 gives event
     * start + 24 h. The code -1 sets it apart from rule violations.
     */
    private Violation buildNextCycleReset(DriverAcum driverAcum, long currentTime, Event lastEvent, double amountExemption) {
        Violation violation = null;
        int onDutyResetHours = (driverAcum.getLongHaulTimestamp() > 0) ? 34 : 24;
        long violationTimestamp = lastEvent.getTimestamp() + (long)((onDutyResetHours - lastEvent.getOffAcumUSA()) * 3600.0) + (long) (amountExemption * 3600.0);
        if (violationTimestamp > currentTime) {
            String violationText = MyApplication.GetAppContext().getString(R.string.hours_to_reset_cycle);
            violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, -1, violationText);
            ApolloLogger.getInstance().d(TAG,"In buildNextCycleReset Triggered violation: " + violationText + new Gson().toJson(violation));

        }
        return violation;
    }
    /**
     * Countdown to the shift on-duty limit reported with the home-base text. The limit comes from
     * the driver's own ruleset and short-haul flag rather than from the ruleSet argument, and the
     * result carries code -1.
     */
    private Violation buildNextHomeBaseReset(DriverAcum driverAcum, long currentTime, Event lastEvent, Driver driver, double amountExemption) {
        Violation violation = null;

        int onDutyResetHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(),0, false, driver.getShortHaulEnabled() == 1) ;
        long violationTimestamp = lastEvent.getTimestamp() + (long)((onDutyResetHours - driverAcum.getOnShiftAcum() )* 3600.0)+ (long) (amountExemption * 3600.0);
        if (violationTimestamp > currentTime) {
            String violationText;

                violationText = MyApplication.GetAppContext().getString(R.string.hours_to_reset_home_base);


            violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, -1, violationText);
            ApolloLogger.getInstance().d(TAG,"In buildNextHomeBaseReset Triggered violation: " + violationText + new Gson().toJson(violation));
        }
        return violation;
    }


    /**
     * Home-base lookup delegated to EventBL for the last event.
     */
    private static boolean isDriverInHomeBase(Driver driver, Event lastEvent){

        return EventBL.isDriverInHomeBase(driver, lastEvent);
    }

    /**
     * Earliest upcoming limit, or null when none is still ahead. Shift checks are skipped once an
     * off period reaches the shift reset length. The cycle on-duty check only runs while on duty.
     * An off period instead gets the cycle-reset countdown.
     */
    @Override
    public Violation getNextViolation(Driver driver,Event event,DriverAcum driverAcum, int ruleSet, int drivingShiftAmount, int onDutyShiftAmount, int onDutyAcumAmount, int drivingDailyAmount, int drivingCycleAmount, double amountExemption) {
        ApolloLogger.getInstance().d(TAG,"getNextViolation: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(event) + " driverAcum: " + new Gson().toJson(driverAcum) +
                " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftAmount + " onDutyShiftHours: " + onDutyShiftAmount + " onDutyCycleHours: " + onDutyAcumAmount + " drivingDailyHours : " + drivingDailyAmount + " amountExemption: " + amountExemption);

        Violation violation = null,nextShiftOnDutyViolation,nextCycleOnDutyViolation,nextShiftDrivingViolation,nextHomeBaseResetViolation;
        String newDutyStatus = EventBL.GetNewDutyStatus(event);
        // Epoch seconds, matching event timestamps; duration is the age of the current event in
        // hours.
        long currentTime = System.currentTimeMillis() / 1000L;
        double duration = (currentTime - event.getTimestamp()) / 3600.0;
        boolean isOffStatus = newDutyStatus.equals("OFF") ||
                newDutyStatus.equals("PU") ||
                newDutyStatus.equals("SB");
        boolean shiftReset = false;
        boolean onCycleRs = false;

        // Reset thresholds are compared against the current off time plus the off time banked
        // before this event, so consecutive off statuses add up.
        if(isOffStatus) {

            int shiftResetHours    = EventManagerUtil.getShiftResetHours(ruleSet);
            int cycleResetHours    = EventManagerUtil.getCycleResetHours(ruleSet,driverAcum);
            double hoursOffduty    = duration + EventManagerUtil.getOffDutyDuration(ruleSet, event);
            shiftReset   = (hoursOffduty >= shiftResetHours);
            onCycleRs    = (hoursOffduty >= cycleResetHours );

        }

        if (!shiftReset) {

            // The shift limit comes from the driver's ruleset and short-haul flag;
            // onDutyShiftAmount is not used here.
            nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(event,driverAcum,currentTime,
                    EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, driver.getShortHaulEnabled() == 1), ruleSet,amountExemption);
            if (nextShiftOnDutyViolation != null) {
                violation = nextShiftOnDutyViolation;

            }

            if(newDutyStatus.equals("D")){
                nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum,newDutyStatus, duration, currentTime,drivingShiftAmount, ruleSet,amountExemption);
                // A candidate replaces the current pick only if its timestamp is strictly earlier,
                // so on a tie the earlier-built candidate stays.
                if (nextShiftDrivingViolation != null && (violation == null || nextShiftDrivingViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
                    violation = nextShiftDrivingViolation;
                }

            }

            // The home-base countdown applies only when the event belongs to this driver and the
            // driver is away from home base.
            if(driver.getHosDriverId() == event.getHosDriverId() && !isDriverInHomeBase(driver, event)) {
                nextHomeBaseResetViolation = buildNextHomeBaseReset(driverAcum,currentTime,event, driver,amountExemption);
                if(nextHomeBaseResetViolation != null && (violation == null || nextHomeBaseResetViolation.getViolationTimestamp() < violation.getViolationTimestamp()))
                    violation = nextHomeBaseResetViolation;
            }

        }

        // While off duty, the cycle on-duty countdown is not computed.
        if (!onCycleRs && !isOffStatus) {
            nextCycleOnDutyViolation    = buildNextOnDutyCycleViolation(driverAcum, newDutyStatus,event.getTimestamp(), currentTime, onDutyAcumAmount, ruleSet,amountExemption);
            if (nextCycleOnDutyViolation != null && (violation == null || nextCycleOnDutyViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
                violation = nextCycleOnDutyViolation;
            }
        }
        // Any off status gets the reset countdown, even when onCycleRs is already true; the
        // builder returns null once the reset time has passed.
        if( isOffStatus){
            nextCycleOnDutyViolation = buildNextCycleReset(driverAcum,currentTime,event,amountExemption);
            if (nextCycleOnDutyViolation != null && (violation == null || nextCycleOnDutyViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
                violation = nextCycleOnDutyViolation;
            }
        }
        ApolloLogger.getInstance().d(TAG,"Returning stored violation: " + violation);
        return violation;
    }

    /**
     * Same checks as getNextViolation except that the home-base and cycle-reset countdowns are not
     * included. Every non-null candidate is kept in build order (shift on-duty, driving, cycle),
     * not sorted by time, and the list is empty when none apply.
     */
    @Override
    public  List<Violation> getNextViolations(Driver driver,Event event,DriverAcum driverAcum, int ruleSet, int drivingShiftAmount, int onDutyShiftAmount, int onDutyAcumAmount, int violationDrivingDailyHours, int drivingCycleAmount, double amountExemption){
        ApolloLogger.getInstance().d(TAG,"getNextViolations: driver:" + new Gson().toJson(driver) + " actualEvent: " + new Gson().toJson(event) + " driverAcum: " + new Gson().toJson(driverAcum)
                + " ruleSet: " + ruleSet + " drivingShiftHours: " + drivingShiftAmount + " onDutyShiftHours: " + onDutyShiftAmount +
                " onDutyCycleHours: " + onDutyAcumAmount + " drivingDailyHours : " + violationDrivingDailyHours + " amountExemption: " + amountExemption);
        List<Violation> violationsList      = new ArrayList<>();
        Violation nextShiftOnDutyViolation,nextCycleOnDutyViolation,nextShiftDrivingViolation;
        String newDutyStatus = EventBL.GetNewDutyStatus(event);
        long currentTime = System.currentTimeMillis() / 1000L;
        double duration = (currentTime - event.getTimestamp()) / 3600.0;
        boolean isOffStatus = newDutyStatus.equals("OFF") ||
                newDutyStatus.equals("PU") ||
                newDutyStatus.equals("SB");
        boolean shiftReset = false;

        boolean onCycleRs = false;

        if(isOffStatus){
                int shiftResetHours    = EventManagerUtil.getShiftResetHours(ruleSet);
                int cycleResetHours    = EventManagerUtil.getCycleResetHours(ruleSet,driverAcum);
                double hoursOffduty    = duration + EventManagerUtil.getOffDutyDuration(ruleSet, event);
                shiftReset   = (hoursOffduty >= shiftResetHours);
                onCycleRs    = (hoursOffduty >= cycleResetHours );
            }

        if (!shiftReset) {
            nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(event,driverAcum,currentTime,
                    EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, driver.getShortHaulEnabled() == 1), ruleSet,amountExemption);
            if (nextShiftOnDutyViolation != null) {
                violationsList.add(nextShiftOnDutyViolation);
            }
            if(newDutyStatus.equals("D")){
                nextShiftDrivingViolation = buildNextShiftDrivingViolation(driverAcum,newDutyStatus, duration, currentTime,drivingShiftAmount, ruleSet,amountExemption);
                if (nextShiftDrivingViolation != null) {violationsList.add(nextShiftDrivingViolation);};
            }

        }

        if (!onCycleRs && !isOffStatus) {
            nextCycleOnDutyViolation    = buildNextOnDutyCycleViolation(driverAcum, newDutyStatus,event.getTimestamp(), currentTime, onDutyAcumAmount, ruleSet,amountExemption);
            if (nextCycleOnDutyViolation != null) {
                violationsList.add(nextCycleOnDutyViolation);
            }
        }
        ApolloLogger.getInstance().d(TAG,"Returning stored violations: " + new Gson().toJson(violationsList));
        return violationsList;
    }


}
