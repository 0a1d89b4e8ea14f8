/*
 * Computes the live hours-of-service counters for the active driver and pushes them, with the
 * matching rule limits and a next-violation text, into the widget status held by MySingleton.
 * UpdateRemainingTimes is the entry point. It loads the last duty-status event and the stored
 * DriverAcum accumulators. It then derives the exemption hours, picks limits (possibly overridden
 * by the adverse-condition status) and asks a ViolationManager for the next violation. Finally it
 * calls the Get* calculators chosen by rule-set family. Each calculator starts from a stored
 * accumulator and adds the hours elapsed since the last event, subtracts an earlier split-break
 * part, or resets to 0 when enough off time has built up. All timestamps are epoch seconds and all
 * amounts are hours (seconds / 3600.0).
 */
package bussinessLogic.currentStatus;

import android.content.Intent;

import apollo.hos.R;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import bussinessLogic.rulesets.mexico.EventManagerMexico;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;
import bussinessLogic.split.SplitManagerBL;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import com.google.gson.Gson;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;
import services.FloatingSmallViewService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class CurrentStatusManager {

    /**
     * Log tag shared by the debug and error messages written through ApolloLogger in this class.
     */
    private  static final String TAG = "CurrentStatusManager";
    /**
     * Returns driving hours used in the current shift. It starts from driverAcum.getDrvShiftAcum()
     * and adds the elapsed hours while driving. In off-like statuses it either resets to 0 once
     * off time reaches the rule set's shift reset hours, or subtracts the driving done before a
     * qualifying split break (USA family) or zeroes on a completed sleeper split (Canada). A null
     * accumulator or event yields 0.
     */
    public static double GetDrivingShift(DriverAcum driverAcum, Event lastEvent, int ruleSetId, Driver currentDriver, double userExemption) {
        // Reads the exemption from the singleton's active driver, not from currentDriver; any
        // exemption value of 1 or more short-circuits the whole calculation.
        if(MySingleton.getInstance().getActiveDriver().getExemption()>=1){
            return 0;
        }
        double result = 0.0;
        if (driverAcum != null && lastEvent != null) {
            String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
            long nowTimestamp = System.currentTimeMillis()/1000;
            // Elapsed hours since the last event, net of exemption. Example: event at 10:00, now
            // 13:30, userExemption 0.5 gives 3.5 - 0.5 = 3.0.
            double difBetweenEventAndNow = (nowTimestamp - lastEvent.getTimestamp()) / 3600.0 - userExemption;
            result = driverAcum.getDrvShiftAcum();
            // ON-WT counts as off here so that waiting time takes part in the shift-reset checks
            // below, except under Oilfield Canada where it is excluded.
            boolean isOffDuty = ("SB".equals(newDutyStatus) || "OFF".equals(newDutyStatus) || "PU".equals(newDutyStatus) || "ON-WT".equals(newDutyStatus));
            double offDutyDuration = 0.0;

            boolean isDrivingAutomatic = EventBL.isEventDrivingAutomatic(lastEvent);
            // Automatic driving flagged with clientData1 == 1, or an Ontario exemption on driver
            // or event, returns the stored accumulator with no elapsed time added and no reset
            // applied.
            if ((isDrivingAutomatic && lastEvent.getClientData1() == 1) || Utils.IsDriverUnderExemptionOntarioEnabled(currentDriver) || Utils.IsEventUnderExemptionOntarioEnabled(lastEvent)) {
                return result;
            }
//           is working
            if (newDutyStatus.equals("D")) {
                // Example: drvShiftAcum 4.0 plus 3.0 elapsed hours gives 7.0.
                result += difBetweenEventAndNow;
//           isOffDuty
            } else if (isOffDuty) {
                // Off time already accumulated before lastEvent, as counted by the rule set, plus
                // the current stretch; this combined value drives the reset and split checks.
                offDutyDuration = EventManagerUtil.getOffDutyDuration(ruleSetId, lastEvent) + difBetweenEventAndNow;
                // Oilfield Canada never resets while in ON-WT; otherwise the current stretch alone
                // reaching the reset hours resets, and a combined total reaching them resets only
                // if the preceding off/PU/SB chain, counted without waiting time, also reaches
                // them.
                if (Utils.isOilfieldCanada(ruleSetId)) {
                    if (!newDutyStatus.equals("ON-WT")) {
                        if (difBetweenEventAndNow >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
//                           reset time
                            return 0;
                        } else if (offDutyDuration >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
//                           continuous sequence beteewn off, pu, sb whithout On-WT(waiting time)
                            Event prevEvent = EventBL.GetBefore(currentDriver.getHosDriverId(), lastEvent.getTimestamp());
                            // currentDriver must be non-null on this path because its HOS driver
                            // id is read directly above.
                            if (prevEvent != null) {
                                double accumBefore = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(prevEvent, difBetweenEventAndNow, currentDriver);
                                if (accumBefore >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
                                    return 0;
                                }
                            }
                        }
                    }
                } else if (offDutyDuration >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
//                   reset time
                    return 0;
                }
                // Reached only when no reset happened, so off time is below the shift reset hours;
                // these US-style rule sets then apply the split-sleeper adjustment.
                if (Utils.isUSA(ruleSetId) || Utils.isFlorida(ruleSetId)
                        || Utils.isAlaska(ruleSetId) || Utils.isCalifornia(ruleSetId)
                        || Utils.isAsphalt(ruleSetId) || Utils.isOversized(ruleSetId)
                        || Utils.isMichigan(ruleSetId))
                {
//                   USA split for active driving shift
                    List<Event> events;
                    Event offEventForSplit;
                    // A sleeper stretch of 7 or more hours with the split flag set looks for its
                    // paired off period among events since shift start and subtracts that event's
                    // driving accumulation. The current event and the shift-start event are
                    // excluded so the break cannot pair with itself or with the reset.
                    if ("SB".equals(newDutyStatus) && difBetweenEventAndNow >= 7 && driverAcum.getOffSplit() == 1) {
//                       SB and split is enable
                        events = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), nowTimestamp);
                        // With no events in the window there is nothing to pair with, so the
                        // stored accumulator is returned without the split adjustment.
                        if (events.size() > 0) {
                            offEventForSplit = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), difBetweenEventAndNow, events);
                            if (offEventForSplit != null && (offEventForSplit.getTimestamp() != lastEvent.getTimestamp() && offEventForSplit.getTimestamp() != driverAcum.getShiftStartTimestamp())
                            ) {
                                result -= offEventForSplit.getdAcum();
                            }
                        } else {
                            return result;
                        }
                    } else if (offDutyDuration >= 2) {
                        // For an off stretch of 2 or more hours, the search window runs from
                        // before shift start (shift start minus that event's USA off accumulation)
                        // to the start of the current off run. Example: lastEvent at 100000 with
                        // offAcumUSA 1.5 gives eTime 100000 - 5400 = 94600.
                        Event lastShiftResetEvent = EventBL.GetEvent(lastEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                        long sTime = lastShiftResetEvent != null ? driverAcum.getShiftStartTimestamp() - (long) (lastShiftResetEvent.getOffAcumUSA() * 3600) : driverAcum.getShiftStartTimestamp();
                        long eTime = lastEvent.getTimestamp() - (long) (lastEvent.getOffAcumUSA() * 3600);
                        events = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(), sTime, eTime);
                        offEventForSplit = SplitManagerBL.checkSBEventForSplit(offDutyDuration, events);
                        // Subtracts the partner's driving accumulation only when lastEvent itself
                        // began with under 2 hours of prior off time and the partner lies after
                        // shift start. With no partner, or prior off of 2 hours or more, the
                        // stored value returns unchanged.
                        if (offEventForSplit != null && lastEvent.getOffAcumUSA() < 2) {
                            if (offEventForSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                result -= offEventForSplit.getdAcum();
                            }
                        } else {
                            return result;
                        }
                    }

                } else if (Utils.isCanada(ruleSetId)) {
                    // Canada sleeper split: team drivers need 4 hours of SB, solo drivers 2. The
                    // split completes at 8 hours in total, or 10 for a solo driver in the Canada
                    // South jurisdiction. Example: solo south, sbSplitDuration 7.5 plus 2.5
                    // elapsed equals 10, so the shift resets to 0.
                    boolean isTeamDriver = EventManagerCanada.IsTeamDriver(lastEvent);
                    if (newDutyStatus.equals("SB")) {
                        if ((difBetweenEventAndNow >= 4 && isTeamDriver) || (difBetweenEventAndNow >= 2 && !isTeamDriver)) {
                            double limitSplitDuration = 8;
                            if(difBetweenEventAndNow >= 2 && !isTeamDriver && lastEvent.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode())
                                limitSplitDuration = 10;
                            if((driverAcum.getSbSplitDuration() + difBetweenEventAndNow) >= limitSplitDuration) {
                                result = 0.0;
                            }
                        }
                    }
                }
            }

        } else {
            //TODO: is returning zero a correct value??
            result = 0.0;
        }
        return result;
    }

    /**
     * Returns driving hours since the last break, used for the Mexico rule set. It sums driving
     * from the events since driverAcum.getLastBreakTimestamp() via EventManagerMexico, then adds
     * the current stretch while driving. In OFF, SB or PU it drops to 0 once a qualifying break
     * has accumulated. currentDriver must be non-null.
     */
    public static double GetHoursSinceBreak(Driver currentDriver, DriverAcum driverAcum, Event lastEvent, double userExemption) {
        // Same active-driver exemption short-circuit as the other calculators.
        if(MySingleton.getInstance().getActiveDriver().getExemption()>=1){
            return 0;
        }
        double result = 0.0;
        if (driverAcum != null && lastEvent != null) {
            String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
            // An end timestamp of 0 is passed here; the range handling is left to
            // EventBL.GetEventsByTimestamps.
            List<Event> events = EventBL.GetEventsByTimestamps(currentDriver.getHosDriverId(), driverAcum.getLastBreakTimestamp(), 0);
            result = EventManagerMexico.getDrivingHoursSince(events, driverAcum.getLastBreakTimestamp(), currentDriver.getHosDriverId());
            long nowTimestamp = System.currentTimeMillis() / 1000;
            if (newDutyStatus.equals("D")) {
                // Elapsed hours net of exemption, added on top of the driving already summed from
                // stored events.
                result += ((nowTimestamp - lastEvent.getTimestamp()) / 3600.0 - userExemption);
            } else if ("OFF".equals(newDutyStatus) || "SB".equals(newDutyStatus) || "PU".equals(newDutyStatus)) {
                // Looks for break time between the last break timestamp and a point 19800 seconds
                // (5.5 hours) before now, measured up to now. Any positive accumulated break
                // zeroes the counter.
                long last30BreakDuration = EventManagerMexico.getLast30BreakAccumulated(driverAcum.getLastBreakTimestamp(), nowTimestamp - 19800L, lastEvent, currentDriver.getHosDriverId(), nowTimestamp);
                if (last30BreakDuration > 0) {
                    result = 0.0;
                }
            }
        }
        return result;
    }

    /**
     * Returns on-duty hours in the current cycle. It starts from driverAcum.getOnCycleAcum(), adds
     * elapsed hours for D, ON or YM, and resets to 0 for any other status once off time reaches
     * the rule set's cycle reset hours. Whenever it returns a zero it can explain, it logs an
     * error with the driver, event time, rule set and reason.
     */
    public static double GetOnDutyCycle(DriverAcum driverAcum, Event lastEvent, int ruleSetId, Driver currentDriver, double userExemption) {
        if(MySingleton.getInstance().getActiveDriver().getExemption()>=1){
            return 0;
        }
        String reason = "";
        double result = 0;
        // Marks a zero that came from the accumulator or a reset, so the initial 0 left by null
        // inputs produces no log line.
        boolean zeroReason = false;

        if (driverAcum != null && lastEvent != null) {
            long nowTimestamp = System.currentTimeMillis() / 1000;
            String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);

            result = driverAcum.getOnCycleAcum();

            if (result <= 0) {
                reason = "driverAcum.getOnCycleAcum returned 0";
                zeroReason = true;
            }

            // Automatic driving returns the stored accumulator before the common log at the end,
            // so the zero case is logged here instead.
            if(EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1()==1) {
                if (result <= 0) {
                    ApolloLogger.getInstance().e(TAG, "OnDutyCycle Graph will reset (driverId: " + (currentDriver != null ? currentDriver.getHosDriverId() : 0)
                            + ", lastEventTime: " + lastEvent.getTimestamp() + ", ruleSet: " + ruleSetId + ", reason: " + reason + ")");
                }
                return result;
            }

//            if working (D, ON, YM) -> +(now time - last event)-exemption
            double difBetweenEventAndNow = (nowTimestamp - lastEvent.getTimestamp()) / 3600.0 - userExemption;
            if (newDutyStatus.equals("D") || newDutyStatus.equals("ON") || newDutyStatus.equals("YM")) {
                //is working
                result += difBetweenEventAndNow;
            } else {
                //is off
                int resetTimeHours = EventManagerUtil.getCycleResetHours(ruleSetId, driverAcum);
                double offDutyDuration = EventManagerUtil.getOffDutyDuration(ruleSetId, lastEvent) + (difBetweenEventAndNow);
                // A reset value of 0 disables the reset. Example: reset 34, prior off 30 plus 5
                // elapsed gives 35, which is at least 34, so the cycle returns 0.
                if ((resetTimeHours > 0) && (offDutyDuration >= resetTimeHours)) {
                    result = 0;
                    reason = "Off time exceeded cycle reset hours: " + resetTimeHours;
                    zeroReason = true;
                }
            }

        }
        // Exact comparison with 0: a working status that added time, or a negative accumulator
        // made non-zero, is not logged.
        if (result == 0 && zeroReason) {
            ApolloLogger.getInstance().e(TAG, "OnDutyCycle Graph will reset (driverId: " + (currentDriver != null ? currentDriver.getHosDriverId() : 0)
                    + ", lastEventTime: " + (lastEvent != null ? lastEvent.getTimestamp() : 0) + ", ruleSet: " + ruleSetId + ", reason: " + reason + ")");
        }

        return result;
    }

    /**
     * Returns on-duty hours in the current shift, starting from driverAcum.getOnShiftAcum(). It
     * applies the same shift reset rules as GetDrivingShift and then a per-rule-set rule that
     * decides which statuses add elapsed time. US-style rule sets also subtract the on-duty part
     * before a qualifying split break.
     */
    public static double GetOnDutyShift(DriverAcum driverAcum, Event lastEvent, int ruleSetId, Driver currentDriver, double userExemption) {
        if(MySingleton.getInstance().getActiveDriver().getExemption()>=1){
            return 0;
        }
        double result = 0.0;
        if (driverAcum != null && lastEvent != null) {
            String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
            long nowTimtstamp = System.currentTimeMillis()/1000;
            // Unlike the other calculators, this elapsed value excludes the exemption; the
            // exemption is subtracted only where time is added, so reset and split thresholds
            // compare raw elapsed hours.
            double difBetweenEventAndNow = (nowTimtstamp - lastEvent.getTimestamp()) / 3600.0;
            result = driverAcum.getOnShiftAcum();

            boolean isDrivingAutomatic = EventBL.isEventDrivingAutomatic(lastEvent);
            // Automatic driving with clientData1 == 1 returns the stored accumulator unchanged.
            if((isDrivingAutomatic && lastEvent.getClientData1()==1)){
                return result;
            }

            double offDutyDuration = 0.0;
            // Same reset sequence as in GetDrivingShift, including the Oilfield Canada
            // waiting-time exclusion; a reset returns 0 before any rule-set branch runs.
            if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB") || newDutyStatus.equals("ON-WT")) {
                offDutyDuration = EventManagerUtil.getOffDutyDuration(ruleSetId, lastEvent) + difBetweenEventAndNow;
                if (Utils.isOilfieldCanada(ruleSetId)) {
                    if (!newDutyStatus.equals("ON-WT")) {
                        if (difBetweenEventAndNow >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
//                           reset time
                            return 0;
                        } else if (offDutyDuration >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
//                           continuous sequence beteewn off, pu, sb whithout On-WT(waiting time)
                            Event prevEvent = EventBL.GetBefore(currentDriver.getHosDriverId(), lastEvent.getTimestamp());
                            if (prevEvent != null) {
                                double accumBefore = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(prevEvent, difBetweenEventAndNow, currentDriver);
                                if (accumBefore >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
                                    return 0;
                                }
                            }
                        }
                    }
                } else if (offDutyDuration >= EventManagerUtil.getShiftResetHours(ruleSetId)) {
//                   reset time
                    return 0;
                }
            }
            boolean isUSARuleSet = Utils.isUSA(ruleSetId) || Utils.isFlorida(ruleSetId)
                    || Utils.isAlaska(ruleSetId) || Utils.isCalifornia(ruleSetId)
                    || Utils.isAsphalt(ruleSetId) || Utils.isOversized(ruleSetId)
                    || Utils.isMichigan(ruleSetId);
            boolean isAlaskaRuleSet = Utils.isAlaska(ruleSetId);
            if (isUSARuleSet) {
                boolean isOffSplitForShiftResetEvent = "SB".equals(newDutyStatus) || "OFF".equals(newDutyStatus) || "PU".equals(newDutyStatus) || "ON-WT".equals(newDutyStatus);
                // Elapsed time is added for every status except PU and an SB stretch of 7 or more
                // hours, so OFF and ON-WT time still counts toward the on-duty shift unless a
                // split partner is found below.
                boolean toFillOnShiftGraph = !("SB".equals(newDutyStatus) && difBetweenEventAndNow >= 7) && !("PU".equals(newDutyStatus));

                //         USA split for active driving shift
                List<Event> events;
                Event offEventForSplit;
                // Same 7-hour sleeper pairing as in GetDrivingShift, but the partner's on-duty
                // accumulation is subtracted.
                if (("SB".equals(newDutyStatus) && difBetweenEventAndNow >= 7) && driverAcum.getOffSplit() == 1) {
//            if SB and split is enable and MIN values are effected
                    events = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), nowTimtstamp);
                    if (events.size() > 0) {
                        offEventForSplit = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), difBetweenEventAndNow, events);
                        if (offEventForSplit != null && (offEventForSplit.getTimestamp() != lastEvent.getTimestamp() && offEventForSplit.getTimestamp() != driverAcum.getShiftStartTimestamp())
                        ) {
                            result -= offEventForSplit.getOnAcum();
                        }
                    } else {
                        //TODO: is returning here a correct value??
                        return result;
                    }
                } else if (isOffSplitForShiftResetEvent && offDutyDuration >= 2) {
                    Event lastShiftResetEvent = EventBL.GetEvent(lastEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                    long sTime = lastShiftResetEvent != null ? driverAcum.getShiftStartTimestamp() - (long) (lastShiftResetEvent.getOffAcumUSA() * 3600) : driverAcum.getShiftStartTimestamp();
                    long eTime = lastEvent.getTimestamp() - (long) (lastEvent.getOffAcumUSA() * 3600);
                    events = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(), sTime, eTime);
                    offEventForSplit = SplitManagerBL.checkSBEventForSplit(offDutyDuration, events);
                    // Finding a partner always stops the elapsed time from being added, even when
                    // no subtraction happens.
                    if (offEventForSplit != null) {
                        if (lastEvent.getOffAcumUSA() < 2) {
                            if (offEventForSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                // Outside Alaska the lastEvent's prior USA off hours are also
                                // removed. Example: result 10, partner onAcum 6 and offAcumUSA 1
                                // give 3; Alaska subtracts only the 6.
                                if (!isAlaskaRuleSet)
                                    result -= (offEventForSplit.getOnAcum() + lastEvent.getOffAcumUSA());
                                else {
                                    result -= offEventForSplit.getOnAcum();

                                }
                            } else {
                                if (!isAlaskaRuleSet)
                                    result -= lastEvent.getOffAcumUSA();

                            }
                        }
                        toFillOnShiftGraph = false;
                    }
                }

                // Uses the driver's own rule set rather than ruleSetId; under Alaska, off-like
                // statuses never add elapsed time to the on-duty shift.
                if (Utils.isAlaska(currentDriver.getRuleSet())) {
                    if(isOffSplitForShiftResetEvent)
                        toFillOnShiftGraph = false;
                }
                if (toFillOnShiftGraph) {
                    result += difBetweenEventAndNow - userExemption;

                }
            } else if (Utils.isCanada(ruleSetId)) {
                // Sleeper split zeroing as in GetDrivingShift; because SB is not in the working
                // list below, a zeroed shift gets no time added afterwards.
                boolean isTeamDriver = EventManagerCanada.IsTeamDriver(lastEvent);
                if (newDutyStatus.equals("SB")) {
                    if ((difBetweenEventAndNow >= 4 && isTeamDriver) || (difBetweenEventAndNow >= 2 && !isTeamDriver)) {
                        double limitSplitDuration = 8;
                        if(difBetweenEventAndNow >= 2 && !isTeamDriver && lastEvent.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode())
                            limitSplitDuration = 10;
                        if((driverAcum.getSbSplitDuration() + difBetweenEventAndNow) >= limitSplitDuration) {
                            result = 0.0;
                        }
                    }
                }
                //            if working -> add the time
                if (newDutyStatus.equals("PS") || newDutyStatus.equals("D") || newDutyStatus.equals("ON") || newDutyStatus.equals("YM")) {
                    result += difBetweenEventAndNow - userExemption;
                }
            } else if (Utils.isOilfield(ruleSetId)) {
                // Oilfield adds time for everything except SB, PU, ON-WT and an OFF stretch of 2
                // or more hours. Example: 1.5 hours OFF is still added, while 2.5 hours OFF is
                // not.
                if (!newDutyStatus.equals("SB") && !(newDutyStatus.equals("OFF") && difBetweenEventAndNow >= 2)
                        && !"PU".equals(newDutyStatus) && !"ON-WT".equals(newDutyStatus)) {
                    result += difBetweenEventAndNow - userExemption;
                }
            } else {
                //         if working -> add the time
                if (newDutyStatus.equals("D") || newDutyStatus.equals("ON") || newDutyStatus.equals("YM")) {
                    result += difBetweenEventAndNow - userExemption;
                }
            }


        } else {
            //TODO: is returning zero a correct value??
            result = 0.0;
        }
        return result;
    }

    /**
     * Recomputes every counter, limit and text shown by the home-screen widget and the floating
     * view for the active driver. It stores the results in the singleton widget status and then
     * refreshes both displays. Nothing is recomputed while the principal activity is flagged as
     * shown. Any exception is reported to Crashlytics and logged instead of propagating.
     */
    public static void UpdateRemainingTimes() {
        try {
            ApolloLogger.getInstance().d(TAG, "Inside UpdateRemainingTimes");
            if (MySingleton.getInstance().getWidgetStatus().isPrincipalActivityShow()) {
                return;
            }

            double amountDriving = 0, amountShift = 0, amountCycle = 0;
            int drivingDailyHoursAmount = 0, onDutyDailyHoursAmount = 0;

            long now = System.currentTimeMillis()/1000;

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            // Connection flags are refreshed before the driver check, so they update even when no
            // driver is active.
            MySingleton.getInstance().getWidgetStatus().setActiveECM(ECMDataManager.getInstance().isECMConnected());
            MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(ConnectionManager.getInstance().isDeviceConnected());
            if (activeDriver != null) {
                Event lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                DriverAcum driverAcumTemp = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                int ruleSetId = activeDriver.getRuleSet();

                // A synthetic OFF event stamped now, with header id 0, lets GetAmountExemption
                // measure the exemption between the last duty event and the present.
                Event newEvent = new Event();
                newEvent.setTimestamp(System.currentTimeMillis() / 1000);
                newEvent.setHosHeaderId(0);
                newEvent.setNewDriverStatus("OFF");
                double userExemption = EventBL.GetAmountExemption(lastDuty, newEvent, activeDriver);

                boolean useAdverseCondition = EventManagerUtil.useAdverseCondition(activeDriver.getRuleSet());

                int onDutyCycleAmount = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSetId, activeDriver.getJurisdictionCode());

                // Initial limits use adverse conditions only when the rule set allows them and the
                // driver has them enabled.
                int onDutyShiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSetId, activeDriver.getJurisdictionCode(), (useAdverseCondition && activeDriver.getAdverseConditions() >= 1), activeDriver.getShortHaulEnabled() == 1);

                int drivingShiftAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSetId, activeDriver.getJurisdictionCode(), (useAdverseCondition && activeDriver.getAdverseConditions() >= 1));

                ApolloLogger.getInstance().d(TAG,"Inside UpdateRemainingTimes lastDuty: " + (lastDuty != null ? new Gson().toJson(lastDuty) : "Null")
                        + " driverAcumTemp: " + (driverAcumTemp != null ? new Gson().toJson(driverAcumTemp) : "Null")
                        + " ruleSetId: " + ruleSetId
                        + " onDutyCycleHoursAmount: " + onDutyCycleAmount
                        + " onDutyShiftHoursAmount: " +  onDutyShiftAmount
                        + " drivingShiftHoursAmount: " +  drivingShiftAmount);

                if (driverAcumTemp != null && lastDuty != null) {
                    String newDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                    // Daily limits check only the driver's adverse flag, without
                    // useAdverseCondition.
                    drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSetId, activeDriver.getJurisdictionCode(), driverAcumTemp.getDeferralDay(), (activeDriver.getAdverseConditions() >= 1));
                    onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSetId, activeDriver.getJurisdictionCode(), (activeDriver.getAdverseConditions() >= 1));
                    String status = checkAdverseConditionStatus(ruleSetId, activeDriver.getJurisdictionCode(), newDutyStatus, lastDuty, driverAcumTemp, activeDriver);
                    // A NORMAL_COND status recomputes all four shift and daily limits without
                    // adverse conditions; any other status keeps the values chosen above.
                    if (status.equals("NORMAL_COND")) {
                        drivingShiftAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSetId, activeDriver.getJurisdictionCode(), false);
                        onDutyShiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSetId, activeDriver.getJurisdictionCode(), false, activeDriver.getShortHaulEnabled() == 1);
                        drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSetId, activeDriver.getJurisdictionCode(), driverAcumTemp.getDeferralDay(), false);
                        onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSetId, activeDriver.getJurisdictionCode(), false);
                    }
                    ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSetId, activeDriver, lastDuty);
                    String nextViolationStr = "";
                    // With no violation manager, or no future violation, the next-violation text
                    // stays empty.
                    if (violationManager != null) {
                        Violation nextViolation = violationManager.getNextViolation(activeDriver, lastDuty, driverAcumTemp, ruleSetId, drivingShiftAmount, onDutyShiftAmount, onDutyCycleAmount, drivingDailyHoursAmount, onDutyDailyHoursAmount, userExemption);
                        if (nextViolation != null) {
                            long VioTime = nextViolation.getViolationTimestamp();
                            if (now < VioTime) {
                                // Under 86400 seconds (one day) the countdown shows hours and
                                // minutes, otherwise days, hours and minutes. The violation name
                                // follows on a new line.
                                if (Math.abs(nextViolation.getViolationTimestamp() - now) < 86400) {
                                    nextViolationStr = Utils.FormatDateToString(nextViolation.getViolationTimestamp(), now, "h ", "m");
                                } else {
                                    nextViolationStr = Utils.FormatDateWithDaysToString(nextViolation.getViolationTimestamp(), now,"d", "h", "m") ;
                                }

                                nextViolationStr += System.lineSeparator() + nextViolation.getViolation();
                                // Code -1 marks a reset rather than a violation and gets the
                                // localized "reset in" prefix.
                                if (nextViolation.getViolationCode() == -1) {
                                    nextViolationStr = Utils.getLocalizedResources(MyApplication.GetAppContext(), Locale.getDefault(), R.string.reset_in) + " " + nextViolationStr;
                                } else {
                                    nextViolationStr = Utils.getLocalizedResources(MyApplication.GetAppContext(), Locale.getDefault(), R.string.possible_violation_in) + " " + nextViolationStr;
                                }
                            }
                        }
                    }
                    // Driving shift is computed for every rule set; the branches below differ only
                    // in the shift and cycle slots.
                    amountDriving = GetDrivingShift(driverAcumTemp, lastDuty, ruleSetId, activeDriver, userExemption);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(amountDriving);
                    MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftAmount);

                    // The order matters: a rule set matching more than one predicate takes the
                    // first branch. The Mexico branch stores hours since break in the shift slot
                    // and does not set the shift or cycle limits.
                    if (Utils.isMexico(ruleSetId)) {
                        amountShift = GetHoursSinceBreak(activeDriver, driverAcumTemp, lastDuty, userExemption);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(amountShift);

                        amountCycle = 0;
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(amountCycle);
                    } else if (Utils.isAlberta(ruleSetId)) {
                        amountShift = GetOnDutyShift(driverAcumTemp, lastDuty, ruleSetId, activeDriver, userExemption);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(amountShift);

                        amountCycle = 0;
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(amountCycle);

                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                    } else if (Utils.isOilfieldCanada(ruleSetId)) {
                        amountShift = GetOnDutyShift(driverAcumTemp, lastDuty, ruleSetId, activeDriver, userExemption);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(amountShift);

                        amountCycle = 0;
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(amountCycle);

                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                    } else {
                        amountShift = GetOnDutyShift(driverAcumTemp, lastDuty, ruleSetId, activeDriver, userExemption);
                        amountCycle = GetOnDutyCycle(driverAcumTemp, lastDuty, ruleSetId, activeDriver, userExemption);

                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(amountShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(amountCycle);

                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(onDutyCycleAmount);
                    }


                    String timeOfStatus = "";
                    long timeOfStatusSec = (now - (lastDuty.getTimestamp()));
                    // Filters out absurd elapsed values; a lastDuty timestamp of 0 gives roughly
                    // 470000 hours at present epoch values, so the status time is left empty.
                    if ((timeOfStatusSec / 3600.0 < 400000.0)) {
                        timeOfStatus = Utils.FormatSecondToString(timeOfStatusSec);
                    }

                    //                       update Data
                    MySingleton.getInstance().getWidgetStatus().setNextViolation(nextViolationStr);
                    MySingleton.getInstance().getWidgetStatus().setTimeStatus(timeOfStatus);
                    MySingleton.getInstance().getWidgetStatus().setUserName(activeDriver.getHosUserName());
                    // The home-screen widget is refreshed unconditionally, while the floating view
                    // gets a package-restricted broadcast only when its service is running.
                    AppWidget.updateTexts(MyApplication.GetAppContext());

                    boolean isWidgetRunning = FloatingSmallViewService.isRunning();
                    if (isWidgetRunning) {
                        Intent updateWidgetdata = new Intent("updateServiceView");
                        updateWidgetdata.setPackage(MyApplication.GetAppContext().getPackageName());
                        MyApplication.GetAppContext().sendBroadcast(updateWidgetdata);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CurrentStatusManager.UpdateRemainingTimes: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Asks the rule set's adverse-condition manager for its status and returns it only if it is
     * ENABLE_ADV_COND, DISABLE_ADV_COND or NORMAL_COND. A missing manager or any other status
     * gives an empty string, which UpdateRemainingTimes treats like an adverse status by keeping
     * the limits it already chose.
     */
    public static String checkAdverseConditionStatus(int ruleSetId, int jurisdictionCode, String newDutyStatus, Event lastEvent, DriverAcum driverAcumTemp, Driver activeDriver) {
        AdverseConditionsManager adverseConditionsManager = AdverseConditionFactory.MakeAdverseConditionsManager(ruleSetId, activeDriver, lastEvent);
        if (adverseConditionsManager != null) {
            switch (adverseConditionsManager.getAdverseConditionStatus(ruleSetId, driverAcumTemp, jurisdictionCode, lastEvent)) {
                case "ENABLE_ADV_COND":
                    return "ENABLE_ADV_COND";
                case "DISABLE_ADV_COND":
                    return "DISABLE_ADV_COND";
                case "NORMAL_COND":
                    return "NORMAL_COND";
            }
        }
        return "";
    }

}
