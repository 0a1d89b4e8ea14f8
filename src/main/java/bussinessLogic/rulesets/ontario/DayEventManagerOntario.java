/*
 * Keeps one driver's daily duty-time totals (driving, on-duty, off-duty, sleeper berth and the
 * 8-hour, 2-hour and 10-hour off-duty markers) in a DriverAcum as each duty-status change arrives,
 * and adds daily-limit and rest violations to a caller's list. UpdateValuesForDutyStatusChange is
 * the live entry point: it finds the day that holds the new event, sends the interval that just
 * ended to a handler chosen by the previous status, runs the daily checks, and may call
 * runCloseOpenDays. runCloseOpenDays rebuilds each skipped day through
 * UpdateValuesForDutyStatusChange24H and updateValuesAcum. Intervals that cross a day start are
 * split: the part before is credited, checkViolationsDaily runs, ResetDay clears the totals, and
 * the part after is credited to the new day. The limits checked come from static fields that
 * UpdateAllowedValues sets, and lastPSEvent is also static, so every call shares them.
 */
package bussinessLogic.rulesets.ontario;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.ListEventInDay;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventTypeInfo;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Has only static members. allowedDailyDriving, allowedDailyOnDuty and lastPSEvent keep whatever
 * the last call wrote, so one call's result can depend on the call before it.
 */
public class DayEventManagerOntario {

    private static final String TAG = "DayEventManagerOntario";

    /**
     * Daily driving limit in hours, written by UpdateAllowedValues and read by
     * checkViolationsDaily and drivingDutyTime. checkViolationsDaily skips the driving-limit rule
     * while this is 0.
     */
    private static int allowedDailyDriving = 0;
    /**
     * Daily on-duty limit in hours, written alongside allowedDailyDriving. A value of 0 turns off
     * the on-duty limit rule in checkViolationsDaily.
     */
    private static int allowedDailyOnDuty = 0;
    /**
     * Set from lastYMHeader at the start of every UpdateValuesForDutyStatusChange call that has a
     * previous event. When it is null, check10HOff becomes true and the catch-up of closed days is
     * skipped.
     */
    private static Event lastPSEvent = null;

    /**
     * Returns the start of the 24-hour day that holds eventTimestamp, counting whole days forward
     * from firstEventTimestamp in seconds. Example: first 1000 and event 174300 give 173300 /
     * 86400 = 2.0058, which truncates to 2, so the result is 1000 + 172800 = 173800.
     */
    public static long GetDayStartTime(long firstEventTimestamp, long eventTimestamp) {
        double days = (eventTimestamp - firstEventTimestamp) / 3600.0/24.0;
        // The int cast truncates toward zero. An event up to one day before firstEventTimestamp
        // therefore gives 0 days and returns firstEventTimestamp itself: event 500 with first 1000
        // returns 1000.
        days = (int) days;
        days = firstEventTimestamp + 86400.0*days;

        return (long) days;
    }

    /**
     * Returns startDay only when it lies strictly inside the open interval between the two
     * timestamps, and 0 otherwise. Callers test the result for > 0. Example: startDay 86400 with
     * an interval from 80000 to 90000 returns 86400, but an interval that begins exactly at 86400
     * returns 0.
     */
    private static long GetStartDayInsideStatus(long startDay, long firstEventTimestamp, long eventTimestamp){
        return (firstEventTimestamp < startDay && startDay < eventTimestamp)? startDay:0;
    }

    /**
     * Treats the event as a team drive when its co-driver id is positive and differs from its
     * driver id. Any exception, such as a null event, is reported and the method returns false.
     */
    public static boolean IsTeamDriver(Event event) {
        try {
            if ((event.getHosCoDriverId() > 0) && (event.getHosDriverId() != event.getHosCoDriverId())) {
                return true;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventManagerOntario.IsTeamDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return false;
    }

    /**
     * Clears every daily total and violation flag when a new day begins. It leaves the day start,
     * the deferral day, the cycle total and vio24Off unchanged, so callers set the day start
     * themselves. It also clears the driver's adverse-conditions flag and saves the driver, so a
     * day rollover ends any adverse extension.
     */
    private static void ResetDay(DriverAcum driverDailyAcum, Driver driver) {
        driverDailyAcum.setDrvDailyAcum(0);
        driverDailyAcum.setOff10HDaily(0);
        driverDailyAcum.setOff8HDailyAcum(0);
        driverDailyAcum.setOffDailyAcum(0);
        driverDailyAcum.setOnDailyAcum(0);
        driverDailyAcum.setSb10HDaily(0);
        driverDailyAcum.setSb8H(0);
        driverDailyAcum.setVioDrvDaily(0);
        driverDailyAcum.setVioOnDaily(0);
        driverDailyAcum.setSb8HDaily(0);
        driverDailyAcum.setSbDailyAcum(0);
        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
        driverDailyAcum.setOff2HDailyAcum(0);
        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());

        // The driver is only written back when the flag was set, which avoids a save on every
        // rollover.
        if(driver!=null && driver.getAdverseConditions()>= 1){
            driver.setAdverseConditions(0);
            DriverBL.UpdateDriver(driver);
        }
    }

    /**
     * Computes the driving and on-duty limits for the rule set, jurisdiction, deferral day and
     * adverse-condition state, and stores them in the static fields. Any exception is reported and
     * leaves the fields at the values from the previous call, so later comparisons use stale
     * limits.
     */
    private static void UpdateAllowedValues(Event event, DriverAcum driverDailyAcum, Driver driver) {
        try {
            if (Utils.isCanada(driver.getRuleSet())) {
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                String latitude;
                if (gpsLocation!=null && gpsLocation.getLatitude()!=0) {
                    latitude = String.valueOf(gpsLocation.getLatitude());
                } else{
                    if(event != null) {
                        try {
                            Double.parseDouble(event.getLatitude());
                            latitude = event.getLatitude();
                        } catch (Exception ex) {
                        }
                    }
                }

            }
            boolean isAdverseConditionEnabledUsingRuleSet;
            // For a driving event the driver-level adverse flag decides. For any other status the
            // event's own adverse bits are read through the rule set.
            if("D".equals(EventBL.GetNewDutyStatus(event))){
               isAdverseConditionEnabledUsingRuleSet = driver.getAdverseConditions()>= 1;
            } else{
                isAdverseConditionEnabledUsingRuleSet = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions());
            }
            // Only the driving limit takes the deferral day into account. The on-duty limit
            // depends on rule set, jurisdiction and adverse state alone.
            allowedDailyDriving = EventManagerUtil.getDrivingDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), driverDailyAcum.getDeferralDay(), isAdverseConditionEnabledUsingRuleSet);
            allowedDailyOnDuty = EventManagerUtil.getOnDutyDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), isAdverseConditionEnabledUsingRuleSet);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventManagerOntario.UpdateAllowedValues: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Credits the interval from previousEvent to currentEvent to driverDailyAcum, updates
     * violations and returns the same DriverAcum. Nothing is done when previousEvent is null.
     * Exceptions are reported and the accumulator is returned in whatever state the failing step
     * left it.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentEvent, Event previousEvent, Driver driver, DriverAcum driverDailyAcum, List<Violation> violations, int transferMotive, Event lastYMHeader) {
        try {
            if(previousEvent != null) {
                // Stored in the static field so that the gap test at the end and any later call
                // see this header.
                setLastPSEvent(lastYMHeader);
                // Start of the day holding the current event, counted from the stored day start.
                // Example: stored start D and current D + 30 h give 1.25 days, truncated to 1, so
                // the value is D + 86400.
                long convertTimestamp = GetDayStartTime(driverDailyAcum.getDayStartTimestamp(), currentEvent.getTimestamp());
                String previousEventDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                String currentEventDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
                // True only when the stored day start falls strictly between the two events. That
                // means the interval just ended began before it, so the handlers must split it.
                boolean statusChangeStartsInsideDay = GetStartDayInsideStatus(driverDailyAcum.getDayStartTimestamp(), previousEvent.getTimestamp(), currentEvent.getTimestamp())>0;
                // The 10-hour off-duty rules and the closed-day catch-up apply when the driver
                // goes back to driving, when no header is known, or when the current event has
                // reset type 1.
                boolean check10HOff = "D".equals(currentEventDutyStatus) || lastPSEvent == null || currentEvent.getResetType() == 1;
                // When the current day is also the cycle's first day, the rest checks and the
                // catch-up are turned off.
                if(convertTimestamp == driverDailyAcum.getCycleStartTimestamp()){
                    check10HOff = false;
                }
                // Interval length in hours, from timestamps in seconds. It is used unchanged by
                // handlers that do not split the interval.
                double durationTime = (currentEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;

                // An automatic driving segment takes the duty status of the event before it
                if(EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1){
                    // Looks one event back only. A missing predecessor, or one that is also a
                    // flagged automatic segment, is replaced by a synthetic OFF event at the same
                    // timestamp, so the interval is counted as off-duty.
                    Event eventBeforeAutomatic = EventBL.GetBefore(previousEvent.getHosDriverId(), previousEvent.getTimestamp());
                    if(eventBeforeAutomatic == null || (EventBL.isEventDrivingAutomatic(eventBeforeAutomatic) && eventBeforeAutomatic.getClientData1() == 1)) {
                        eventBeforeAutomatic = new Event();
                        eventBeforeAutomatic.setNewDriverStatus("OFF");
                        eventBeforeAutomatic.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                        eventBeforeAutomatic.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                        eventBeforeAutomatic.setTimestamp(previousEvent.getTimestamp());
                    }
                    previousEventDutyStatus = EventBL.GetNewDutyStatus(eventBeforeAutomatic);
                }

                // PU is counted as off-duty, and YM and PS as on-duty. Any other status credits
                // nothing but still reaches the checks below.
                switch (previousEventDutyStatus) {
                    case "D":
                        // Reached when a flagged automatic segment follows real driving. The
                        // relabelled interval adds no time here, and since the status is D the
                        // adverse update below is skipped as well.
                        if(EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1) {
                            break;
                        }
                        drivingDutyTime(currentEvent, previousEvent, driver, driverDailyAcum, violations, convertTimestamp, statusChangeStartsInsideDay, transferMotive, durationTime, check10HOff);
                        break;
                    case "SB":
                        sbDutyTime(currentEvent, previousEvent, driver, driverDailyAcum, violations, statusChangeStartsInsideDay, durationTime, check10HOff);
                        break;
                    case "OFF":
                    case "PU":
                        offDutyTime(currentEvent, previousEvent, driver, driverDailyAcum, violations, statusChangeStartsInsideDay, durationTime, check10HOff);
                        break;
                    case "YM":
                    case "PS":
                        onDutyTime(currentEvent, previousEvent, driver, driverDailyAcum, violations, convertTimestamp, statusChangeStartsInsideDay, durationTime, check10HOff);
                        break;
                    case "ON":
                        onDutyTime(currentEvent, previousEvent, driver, driverDailyAcum, violations, convertTimestamp, statusChangeStartsInsideDay, durationTime, check10HOff);
                        break;
                }

                // drivingDutyTime has already applied the adverse conditions for a driving interval.
                if (!"D".equals(previousEventDutyStatus)) {
                    setAdverseConditions(currentEvent, previousEvent, driver, driverDailyAcum, convertTimestamp, statusChangeStartsInsideDay);
                }

                // Limit checks run only for transitions into or out of driving. This call passes
                // updating=false and does not run the 10-hour rest rules.
                if (currentEventDutyStatus.equals("D") || previousEventDutyStatus.equals("D")) {
                    checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, false, true, false);
                }

                // When the interval crosses the stored day start, the reference moves back one day
                // so the gap to lastPSEvent is measured from the previous day.
                if(statusChangeStartsInsideDay){
                    convertTimestamp -= 24 * 3600.0;
                }

                if (DayEventManagerOntario.lastPSEvent!=null && DayEventManagerOntario.lastPSEvent.getTimestamp() < convertTimestamp && check10HOff) {
                    // Whole days between the header and the reference, plus one. Example:
                    // reference C and header at C minus 3.2 days give 3 + 1 = 4, so the four days
                    // before C are rebuilt.
                    int daysToAdd = (int) ((convertTimestamp - DayEventManagerOntario.lastPSEvent.getTimestamp()) / 86400.0) + 1;
                    if (daysToAdd > 0) {
                        runCloseOpenDays(driver, violations, daysToAdd, convertTimestamp);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventManagerOntario.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        return driverDailyAcum;
    }

    /**
     * Rebuilds one closed day that starts at startDayTimestamp, using a new accumulator instead of
     * the caller's. The day's events are replayed in pairs through updateValuesAcum, and
     * violations found on the way are added to the shared list. Returns the rebuilt accumulator,
     * or null on an exception.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange24H(ListEventInDay listEventInDay, Driver driver, long startDayTimestamp, List<Violation> violations, int eventCode, int offTimeDeferred){

        try{
            // Every total starts at zero. The values that are set come from the arguments: driver
            // id, eventCode, the timestamp of the event before the day (0 if there is none),
            // startDayTimestamp and offTimeDeferred.
            DriverAcum driverDailyAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, 0L, 0L, 0, 0, 0, 0, 0.0, 0L, 0, 0L, 0, 0L, eventCode, listEventInDay.getBeforeDay() != null ? listEventInDay.getBeforeDay().getTimestamp() : 0L, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, 0L, startDayTimestamp, 0, 0, 0, 0, 0, 0, 0.0, offTimeDeferred, 0.0, 0L);

            // A day with no events, but with a status carried in from before, is treated as 24
            // hours of that status. A synthetic event placed exactly at the day's end closes the
            // interval.
            if(listEventInDay.getEventList().size() == 0 && listEventInDay.getBeforeDay() != null){
                Event event = new Event();

                // The synthetic end event gets a status different from OFF when the carried status
                // is OFF. It only acts as currentEvent for the checks and is never saved.
                if("OFF".equals(EventBL.GetNewDutyStatus(listEventInDay.getBeforeDay()))){
                    event.setNewDriverStatus("PU");
                } else{
                    event.setNewDriverStatus("OFF");
                }
                event.setHosHeaderId(0);
                event.setTimestamp((long)(startDayTimestamp + 86400.0));

                // The 24-hour crediting and the full check run here, and the replay loop below is
                // skipped.
                return updateAcumWith24H(event, listEventInDay.getBeforeDay(), driver, driverDailyAcum, violations);
            }
            else if(listEventInDay.getAfterDay() != null){
                // Adding the first event after the day changes the list held by listEventInDay,
                // and makes the last interval end at the next real status change instead of being
                // left open.
                listEventInDay.getEventList().add(listEventInDay.getAfterDay());
            }

            Event beforeEvent = listEventInDay.getBeforeDay();

            // Each element is cloned and paired with the one before it. When there is no event
            // before the day, the first element only seeds beforeEvent and credits no time.
            for (int i = 0; i < listEventInDay.getEventList().size(); i++) {
                Event currentEvent = (Event) listEventInDay.getEventList().get(i).clone();
                if (beforeEvent != null) {
                    updateValuesAcum(currentEvent, beforeEvent, driver, driverDailyAcum, violations);
                }
                beforeEvent = currentEvent;
            }

            return driverDailyAcum;
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("DayEventManagerOntario.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        // runCloseOpenDays ignores the returned accumulator, so a null here only means that this
        // day's violations may be incomplete.
        return null;
    }

    /**
     * Applies the off-duty rest rules for the day that just closed and adds at most one violation.
     * Nothing runs unless check10HOff is true. Deferral day 0 tests the regular rest totals, day 1
     * requires 8 hours off, day 2 requires the 10-hour marker and 20 hours off, and any other
     * deferral value adds nothing.
     */
    private static void checkViolations10HOffDaily(Event currentEvent, Event previousEvent, DriverAcum driverDailyAcum, Driver driver,
                                                   List<Violation> violations, boolean check10HOff) {
        if(check10HOff) {
            try {
                Violation violation = null;
                // Each branch that fires sets the violation timestamp to the stored day start
                // minus a different small offset. The timestamp alone therefore shows which branch
                // produced it.
                switch (driverDailyAcum.getDeferralDay()) {
                    case 0:
                        try {
                            // In this jurisdiction a day passes with either 8 hours in the
                            // off-duty block or 10 hours of sleeper berth. Adverse conditions are
                            // not considered here.
                            if (driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                                if (driverDailyAcum.getOff8HDailyAcum() < 8.0 && driverDailyAcum.getSbDailyAcum() < 10.0) {
                                    violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverDailyAcum.getDayStartTimestamp() - 4, 15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                    ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 1 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                                }
                            } else {
                                // When the previous event carries adverse conditions, only the
                                // 8-hour off-duty block is required.
                                if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), previousEvent.getAdverseConditions())) {
                                    if (driverDailyAcum.getOff8HDailyAcum() < 8.0) {
                                        violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverDailyAcum.getDayStartTimestamp() - 3, 15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                        ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 2 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                                    }
                                } else {
                                    // Otherwise the day fails unless it has 10 hours off or 10
                                    // hours of sleeper berth. When that total is met, the
                                    // following branch still requires 2 hours outside the 8-hour
                                    // block.
                                    if (driverDailyAcum.getOffDailyAcum() < 10.0 && driverDailyAcum.getSbDailyAcum() < 10.0) {
                                        violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverDailyAcum.getDayStartTimestamp() - 1, 15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                        ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 3 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                                    } else if (driverDailyAcum.getOff2HDailyAcum() < 2.0) {
                                        // Example: 11 hours off but only 1.5 hours recorded
                                        // outside the 8-hour block fails here with code 15.
                                        violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverDailyAcum.getDayStartTimestamp() - 2, 15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                        ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 4 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // An exception inside the deferral-day-0 checks drops that candidate
                            // violation and is not reported.
                            violation = null;
                        }
                        break;
                    case 1:
                        // On the first deferral day the threshold is 8 hours off.
                        if (driverDailyAcum.getOffDailyAcum() < 8.0) {
                            violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverDailyAcum.getDayStartTimestamp() - 1, 16, MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1));
                            ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 5 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                        }
                        break;
                    case 2:
                        // On the second deferral day both conditions must hold: off10HDaily set
                        // and at least 20 hours off.
                        if (driverDailyAcum.getOff10HDaily() == 0 || driverDailyAcum.getOffDailyAcum() < 20.0) {
                            violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverDailyAcum.getDayStartTimestamp() - 1, 17, MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2));
                            ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 6 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2) + " :: " + new Gson().toJson(violation));
                        }
                        break;
                }
                if (violation != null) {
                    violations.add(violation);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DayEventManagerOntario.checkViolations10HOffDaily: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }

    /**
     * Applies the daily driving, on-duty and 24-hours-off rules to the current totals and adds
     * each violation found to violations. The vioDrvDaily, vioOnDaily and vio24Off flags limit
     * each rule to one violation until they are cleared. updatingDailyViolations switches the
     * back-dated timestamp from the current event to the stored day start. checkDailyLimits and
     * check10HOff decide which rule groups run.
     */
    private static void checkViolationsDaily(Event currentEvent, Event previousEvent, DriverAcum driverDailyAcum, Driver driver,
                                             List<Violation> violations, boolean updatingDailyViolations, boolean checkDailyLimits, boolean check10HOff) {

        try {
            // An exemption on the previous event, or any null argument, skips every rule silently.
            if (!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent) && currentEvent != null && previousEvent != null && driverDailyAcum != null && violations != null) {
                String previousEventStatus = EventBL.GetNewDutyStatus(previousEvent);
                String currentStatus = EventBL.GetNewDutyStatus(currentEvent);
                boolean previousEventStatusIsD = previousEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName());
                boolean currentStatusIsD = currentStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName());
                // Must run before the comparisons below, because they read the static limits this
                // call sets.
                UpdateAllowedValues(currentEvent, driverDailyAcum, driver);

                if (checkDailyLimits) {
                    Violation violation = null;

                    int drivingDailyViolationCode = EventManagerUtil.getDrivingDailyViolationCode(driver.getRuleSet(), driverDailyAcum.getDeferralDay(), driver.getJurisdictionCode());

                    // Checked only once per day, and never on the first deferral day, when that
                    // day's driving is assessed with the second.
                    if (drivingDailyViolationCode > 0 && allowedDailyDriving > 0 && (driverDailyAcum.getVioDrvDaily() == 0) && driverDailyAcum.getDeferralDay() != EventCodeDeferral.DAY_1.getCode().intValue()) {
                        long timestamp = -1;
                        // When the driver starts driving with the limit already reached, the
                        // violation is dated at the start of that driving. This test uses >=,
                        // while the previous-status test uses a strict >.
                        if (currentStatusIsD && (driverDailyAcum.getDrvDailyAcum() >= allowedDailyDriving)) {
                            timestamp = currentEvent.getTimestamp();
                        } else if (previousEventStatusIsD && (driverDailyAcum.getDrvDailyAcum() > allowedDailyDriving)) {
                            // When the limit was passed during the driving just ended, the
                            // violation is dated back by the excess. Example: limit 13 h and 14.5
                            // h driven put it 1.5 h, or 5400 s, before the reference time.
                            timestamp = (long)((updatingDailyViolations? driverDailyAcum.getDayStartTimestamp(): currentEvent.getTimestamp()) - (driverDailyAcum.getDrvDailyAcum() - allowedDailyDriving) * 3600.0);
                        }

                        if (timestamp != -1) {
                            violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), timestamp, drivingDailyViolationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving));
                            ApolloLogger.getInstance().d(TAG, "In checkViolationsDaily 1 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving) + " :: " + new Gson().toJson(violation));
                            driverDailyAcum.setVioDrvDaily(1);
                        }
                    }
                    if (violation != null) {
                        violations.add(violation);
                    }

                    int onDrivingDailyViolationCode = EventManagerUtil.getOnDutyDailyViolationCode(driver.getRuleSet());
                    violation = null;
                    // The on-duty limit applies only when the day has no deferral, and only once
                    // per day.
                    if (onDrivingDailyViolationCode > 0 && allowedDailyOnDuty > 0 && (driverDailyAcum.getVioOnDaily() == 0) && driverDailyAcum.getDeferralDay() == EventCodeDeferral.NONE.getCode().intValue()) {
                        long timestamp = -1;
                        if (currentStatusIsD && (driverDailyAcum.getOnDailyAcum() >= allowedDailyOnDuty)) {
                            timestamp = currentEvent.getTimestamp();
                        } else if (previousEventStatusIsD && (driverDailyAcum.getOnDailyAcum() > allowedDailyOnDuty)) {
                            timestamp = (long)((updatingDailyViolations? driverDailyAcum.getDayStartTimestamp(): currentEvent.getTimestamp()) - (driverDailyAcum.getOnDailyAcum() - allowedDailyOnDuty) * 3600.0);
                        }

                        if (timestamp != -1) {
                            violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), timestamp, onDrivingDailyViolationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty));
                            ApolloLogger.getInstance().d(TAG, "In checkViolationsDaily 2 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty) + " :: " + new Gson().toJson(violation));
                            driverDailyAcum.setVioOnDaily(1);
                        }
                    }
                    if (violation != null) {
                        violations.add(violation);
                    }

                    violation = null;
                    // Fires once when the recorded 24-hours-off deadline falls after the stored
                    // day start. As with the other rules, it only fires when one side of the
                    // transition is driving.
                    if(driverDailyAcum.getVio24Off() == 0 && driverDailyAcum.getOff24HTimestamp() > 0 && driverDailyAcum.getOff24HTimestamp() > driverDailyAcum.getDayStartTimestamp()){
                        long timestamp = -1;
                        if (currentStatusIsD) {
                            timestamp = currentEvent.getTimestamp();
                        } else if (previousEventStatusIsD) {
                            timestamp = driverDailyAcum.getDayStartTimestamp();
                        }
                        if (timestamp != -1) {
                            violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), timestamp, 11, MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days));
                            ApolloLogger.getInstance().d(TAG, "In checkViolationsDaily 3 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days) + " :: " + new Gson().toJson(violation));
                            driverDailyAcum.setVio24Off(1);
                        }
                    }
                    if (violation != null) {
                        violations.add(violation);
                    }
                }
                // The flag passed as that method's own gate is updatingDailyViolations, so the
                // rest rules run only when both flags are true.
                if (check10HOff) {
                    checkViolations10HOffDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, updatingDailyViolations);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventManagerOntario.checkViolationsDaily: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Credits a driving interval to on-duty, driving (unless the previous event is exempt) and
     * cycle time. When the interval crosses the stored day start, the part before the boundary
     * closes the old day and the rest opens the new one, with checks in between. Afterwards, if
     * adverse conditions start at the current event, the previous event is tagged and saved.
     * Exceptions end the method without any report.
     */
    private static void drivingDutyTime(Event currentEvent, Event previousEvent, Driver driver, DriverAcum driverDailyAcum, List<Violation> violations, long convertTimestamp, boolean statusChangeStartsInsideDay, int transferMotiveObj, double durationTime, boolean check10HOff) {
        try{
            // Runs before any crediting, so an extension it marks on the events already counts for
            // the checks below.
            setAdverseConditions(currentEvent, previousEvent, driver, driverDailyAcum, convertTimestamp, statusChangeStartsInsideDay);

            if (statusChangeStartsInsideDay) {
                int daysByCycle = EventManagerUtil.getDaysCycle(driver.getRuleSet());
                // Portion of the interval after the reference day start. It is written to the
                // current event as its on-duty and driving time within the day.
                double hoursInDay = (currentEvent.getTimestamp() - convertTimestamp) / 3600.0;
                currentEvent.setOnDuty24H(hoursInDay);
                if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                    currentEvent.setDriving24H(hoursInDay);
                }

                // The cycle total is summed again from stored events over a window of daysByCycle
                // days ending at the stored day start, and then this interval is added. Example: 7
                // days gives a window that starts 6 days before the day start.
                double cycleAcum = getOnCycleCanadaAcum(currentEvent.getHosDriverId(), (long) (driverDailyAcum.getDayStartTimestamp() - (daysByCycle - 1) * 86400.0), driverDailyAcum.getCycleStartTimestamp(), currentEvent.getTimestamp());

                driverDailyAcum.setOnCycleAcum(cycleAcum + durationTime);

                // Whole days between the previous event and the reference day start. Example: 30
                // hours gives 1; anything under 24 hours gives 0.
                int diffDays = (int) ((convertTimestamp - previousEvent.getTimestamp()) / 86400.0);
                if (diffDays == 0) {
                    // On the first deferral day the whole interval stays in one running total with
                    // no split and no reset.
                    if (driverDailyAcum.getDeferralDay() == 1) {
                        driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + durationTime);
                        if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                            driverDailyAcum.setDrvDailyAcum(driverDailyAcum.getDrvDailyAcum() + durationTime);
                        }
                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                    } else {

                        // Part of the interval before the boundary. Example: 5 h of driving with 2
                        // h after the boundary adds 3 h to the closing day, then ResetDay runs,
                        // then 2 h seeds the new day.
                        double firstNoMidNightDriving = durationTime - hoursInDay;
                        driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + firstNoMidNightDriving);
                        if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                            driverDailyAcum.setDrvDailyAcum(driverDailyAcum.getDrvDailyAcum() + firstNoMidNightDriving);
                        }
                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                        int deferralDay = driverDailyAcum.getDeferralDay();
                        ResetDay(driverDailyAcum, driver);

                        driverDailyAcum.setOnDailyAcum(hoursInDay);
                        if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                            driverDailyAcum.setDrvDailyAcum(hoursInDay);
                        }
                        // The new day's totals are checked for limits only, without the rest
                        // rules.
                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, false, true, false);
                    }
                } else {
                    // The first day boundary after the previous event. hours is the time from the
                    // previous event up to it. Example: 30 h before the reference gives a boundary
                    // at reference minus 24 h and 6 h up to it.
                    long newConvertedDate = (long) (convertTimestamp - diffDays * 86400.0);
                    double hours = (newConvertedDate - previousEvent.getTimestamp()) / 3600.0;

                    // In a deferral pair the leading part and one full day are added together as
                    // hours + 24, and the loop below is skipped.
                    if (driverDailyAcum.getDeferralDay() == 1) {
                        driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + hours + 24);
                        if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                            driverDailyAcum.setDrvDailyAcum(driverDailyAcum.getDrvDailyAcum() + hours + 24);
                        }
                        driverDailyAcum.setDayStartTimestamp(newConvertedDate);

                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                    } else {
                        // The leading part closes its day, which is then checked and reset. The
                        // next day starts full at 24 h, because driving covered all of it.
                        driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + hours);
                        if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                            driverDailyAcum.setDrvDailyAcum(driverDailyAcum.getDrvDailyAcum() + hours);
                        }
                        driverDailyAcum.setDayStartTimestamp(newConvertedDate);

                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                        int deferralDay = driverDailyAcum.getDeferralDay();
                        ResetDay(driverDailyAcum, driver);

                        driverDailyAcum.setOnDailyAcum(24);
                        if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                            driverDailyAcum.setDrvDailyAcum(24);
                        }
                    }

                    // Neither the loop nor ResetDay changes the deferral day, so the condition is
                    // the same on every pass. Each pass moves the day start forward one day,
                    // checks and resets, and refills 24 h except on the last pass. After diffDays
                    // passes the day start equals convertTimestamp.
                    for (int i = 0; i < diffDays; i++) {
                        if (driverDailyAcum.getDeferralDay() != 1) {
                            newConvertedDate = (long) (newConvertedDate + 86400.0);
                            driverDailyAcum.setDayStartTimestamp(newConvertedDate);

                            checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                            int deferralDay = driverDailyAcum.getDeferralDay();
                            ResetDay(driverDailyAcum, driver);

                            if((i < diffDays - 1)) {
                                driverDailyAcum.setOnDailyAcum(24);
                                if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                                    driverDailyAcum.setDrvDailyAcum(24);
                                }
                            }
                        }
                    }

                    // The final day holds only the time after the reference day start.
                    driverDailyAcum.setDayStartTimestamp(convertTimestamp);
                    driverDailyAcum.setOnDailyAcum(hoursInDay);
                    if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                        driverDailyAcum.setDrvDailyAcum(hoursInDay);
                    }

                    UpdateAllowedValues(currentEvent, driverDailyAcum, driver);
                    // The limits are refreshed first, and the new day is checked only when that
                    // remainder alone reaches the driving limit.
                    if (hoursInDay >= allowedDailyDriving) {
                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, false, true, false);
                    }
                }
            } else {
                // An interval inside one day adds its full duration to every total, and only the
                // limits are checked.
                driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + durationTime);
                if(!Utils.IsEventUnderExemptionOntarioEnabled(previousEvent)) {
                    driverDailyAcum.setDrvDailyAcum(driverDailyAcum.getDrvDailyAcum() + durationTime);
                }
                driverDailyAcum.setOnCycleAcum(driverDailyAcum.getOnCycleAcum() + durationTime);
                checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, false, true, false);
            }
            // Fires only when adverse conditions go from off on the previous event to on at the
            // current one. The previous event gets the adverse text appended to its remark, is
            // queued for transfer and is saved.
            if(!EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), previousEvent.getAdverseConditions()) && EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions())){
                // A separator is added only when the remark already has text.
                if(previousEvent.getRemark().length() > 0){
                    previousEvent.setRemark(previousEvent.getRemark() + ", ");
                }
                previousEvent.setRemark(previousEvent.getRemark() + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions));
                EventBL.AddEventToTransfer(previousEvent, transferMotiveObj);
                EventBL.UpdateEvent(previousEvent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sums stored on-duty hours for the cycle window ending at currentEventTimestamp. When the
     * window would begin before the cycle start, counting starts at the cycle start instead. An
     * exception returns the sum reached so far.
     */
    private static double getOnCycleCanadaAcum(int hosDriverId, long dayCycleStartTimestamp, long cycleStartTimestamp, long currentEventTimestamp) {
        double cycleAcum = 0;
        try {
            if (dayCycleStartTimestamp < cycleStartTimestamp) {
                // The cycle started inside the window, so every event from that start counts in
                // full.
                for (Event eventAcum : EventBL.GetEventsByTimestamps(hosDriverId, cycleStartTimestamp, currentEventTimestamp)) {
                    cycleAcum += eventAcum.getOnDuty();
                }
            } else {
                int cont = 0;
                // The first event only counts its on-duty time inside the window
                for (Event eventAcum : EventBL.GetEventsByTimestamps(hosDriverId, dayCycleStartTimestamp, currentEventTimestamp)) {
                    if (cont == 0) {
                        cycleAcum += eventAcum.getOnDuty24H();
                    } else {
                        cycleAcum += eventAcum.getOnDuty();
                    }
                    cont++;
                }
            }
        } catch (Exception ex) {
        }
        return cycleAcum;
    }

    /**
     * Handles an interval that was off-duty or PU. When it crosses the stored day start, the
     * driver's adverse flag is cleared and the interval is split into the hours before and after
     * that start. Otherwise the event's own off-time totals are applied. Exceptions end the method
     * without any report.
     */
    private static void offDutyTime(Event currentEvent, Event previousEvent, Driver driver, DriverAcum driverDailyAcum, List<Violation> violations, boolean statusChangeStartsInsideDay, double durationTime, boolean check10HOff) {
        try {
            if(statusChangeStartsInsideDay) {
                if(driver.getAdverseConditions()>= 1){
                    driver.setAdverseConditions(0);
                    DriverBL.UpdateDriver(driver);
                }
                // Measured from the stored day start, unlike the driving and on-duty handlers,
                // which measure from convertTimestamp.
                double hoursInsideDay = (currentEvent.getTimestamp() - driverDailyAcum.getDayStartTimestamp()) / 3600.0;
                double hoursOutsideDay = durationTime - hoursInsideDay;
                updateOffVariablesInsideDay(currentEvent, previousEvent, driver, violations, driverDailyAcum, hoursInsideDay, hoursOutsideDay, check10HOff);
            } else{
                // Works from the event's offAcum and durationTime rather than the durationTime
                // computed by the caller.
                updateOffVariablesNotInsideDay(driverDailyAcum, currentEvent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Follows drivingDutyTime but credits on-duty and cycle time only. It has no driving total, no
     * exemption test, no adverse remark and no limit check after the multi-day walk.
     */
    private static void onDutyTime(Event currentEvent, Event previousEvent, Driver driver, DriverAcum driverDailyAcum, List<Violation> violations, long convertTimestamp, boolean statusChangeStartsInsideDay, double durationTime, boolean check10HOff) {
        try {
            if (statusChangeStartsInsideDay) {
                double hoursInDay = (currentEvent.getTimestamp() - convertTimestamp) / 3600.0;
                int daysByCycle = EventManagerUtil.getDaysCycle(driver.getRuleSet());

                // Only on-duty time within the day is written to the event. Its driving portion is
                // left unchanged.
                currentEvent.setOnDuty24H(hoursInDay);
                double cycleAcum = getOnCycleCanadaAcum(currentEvent.getHosDriverId(), (long) (driverDailyAcum.getDayStartTimestamp() - (daysByCycle - 1) * 86400.0), driverDailyAcum.getCycleStartTimestamp(), currentEvent.getTimestamp());

                driverDailyAcum.setOnCycleAcum(cycleAcum + durationTime);

                // Same whole-day count as in drivingDutyTime: 0 means the interval crosses only
                // one boundary.
                int diffDays = (int) ((convertTimestamp - previousEvent.getTimestamp()) / 86400.0);
                if (diffDays == 0) {
                    if (driverDailyAcum.getDeferralDay() == 1) {
                        driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + durationTime);
                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                    } else {
                        // Time before the boundary closes the old day. Example: 5 h on duty with 2
                        // h after the boundary adds 3 h, then resets and seeds 2 h.
                        double firstNoMidNightDriving = durationTime - hoursInDay;
                        driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + firstNoMidNightDriving);
                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                        int deferralDay = driverDailyAcum.getDeferralDay();
                        ResetDay(driverDailyAcum, driver);

                        driverDailyAcum.setOnDailyAcum(hoursInDay);
                    }
                } else {
                    long newConvertedDate = (long) (convertTimestamp - diffDays * 86400.0);
                    double hours = (newConvertedDate - previousEvent.getTimestamp()) / 3600.0;
                    if (driverDailyAcum.getDeferralDay() == 1) {
                        driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + hours + 24);

                        driverDailyAcum.setDayStartTimestamp(newConvertedDate);

                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                    } else {
                        driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + hours);
                        driverDailyAcum.setDayStartTimestamp(newConvertedDate);

                        checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                        int deferralDay = driverDailyAcum.getDeferralDay();
                        ResetDay(driverDailyAcum, driver);

                        driverDailyAcum.setOnDailyAcum(24);
                    }

                    // Days fully covered by on-duty time are closed one at a time at 24 h. The
                    // last pass is left empty for the remainder set below.
                    for (int i = 0; i < diffDays; i++) {
                        if (driverDailyAcum.getDeferralDay() != 1) {
                            newConvertedDate = (long) (newConvertedDate + 86400.0);
                            driverDailyAcum.setDayStartTimestamp(newConvertedDate);
                            checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                            int deferralDay = driverDailyAcum.getDeferralDay();
                            ResetDay(driverDailyAcum, driver);
                            if ((i < diffDays - 1)) {
                                driverDailyAcum.setOnDailyAcum(24);
                            }
                        }
                    }

                    // The new day starts at the reference and holds only the hours after it.
                    driverDailyAcum.setDayStartTimestamp(convertTimestamp);
                    driverDailyAcum.setOnDailyAcum(hoursInDay);
                }
            } else {
                // No split is needed, so the full interval goes to the daily and cycle totals.
                driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + durationTime);
                driverDailyAcum.setOnCycleAcum(driverDailyAcum.getOnCycleAcum() + durationTime);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the daysToAdd closed days that end at convertTimestamp, oldest first, so that their
     * violations land in the shared list. The rebuilt accumulators are discarded. The first
     * exception is reported and the remaining days are skipped.
     */
    private static void runCloseOpenDays(Driver driver, List<Violation> violations, int daysToAdd, long convertTimestamp) {
        while (daysToAdd > 0) {
            // daysToAdd counts down, so the windows move forward. Example: 3 gives days starting
            // at C minus 3, 2 and 1 days, each 86400 s long.
            final long startDayTimestamp = (long) (convertTimestamp - daysToAdd * 86400.0);
            final long endDayTimestamp = (long) (startDayTimestamp + 86400.0);
            try {
                ListEventInDay listEventInDay = EventBL.GetEventsInDay(driver.getHosDriverId(), startDayTimestamp, endDayTimestamp);
                // A deferral event inside the day provides the deferral code and the deferred
                // off-time in minutes. Without one, both stay 0, meaning no deferral.
                Event event = EventBL.existDeferralEventForCanada(driver.getHosDriverId(), startDayTimestamp, endDayTimestamp);
                int eventCode = 0;
                int offTimeDeferred = 0;
                if (event != null) {
                    eventCode = event.getEventCode();
                    offTimeDeferred = event.getOffDutyTimeDeferred();
                }
                UpdateValuesForDutyStatusChange24H(listEventInDay, driver, startDayTimestamp, violations, eventCode, offTimeDeferred);
                --daysToAdd;
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DayEventManagerOntario.runCloseOpenDays: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
                break;
            }
        }
    }

    /**
     * Handles an interval that was sleeper berth, which counts toward both the sleeper total and
     * off-duty time. The team status taken from the current event chooses the sleeper thresholds.
     * Exceptions end the method without any report.
     */
    private static void sbDutyTime(Event currentEvent, Event previousEvent, Driver driver, DriverAcum driverDailyAcum, List<Violation> violations, boolean statusChangeStartsInsideDay, double durationTime, boolean check10HOff) {
        try {
            boolean teamDrivers = IsTeamDriver(currentEvent);

            if(statusChangeStartsInsideDay) {
                if(driver.getAdverseConditions()>= 1){
                    driver.setAdverseConditions(0);
                    DriverBL.UpdateDriver(driver);
                }

                // Time after the stored day start, which belongs to the new day.
                double hoursInDay = (currentEvent.getTimestamp() - driverDailyAcum.getDayStartTimestamp()) / 3600.0;
                // Time before the stored day start, which closes the old day.
                double secondPart = durationTime - hoursInDay;

                // The old day is credited first, as sleeper time and then as off-duty time.
                updateSBVariables(driverDailyAcum, secondPart, teamDrivers);
                updateOffVariablesInsideEndDay(currentEvent, previousEvent, driverDailyAcum, secondPart);

                // Checks the closing day with its limits and, when check10HOff allows, its rest
                // rules.
                checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);

                // A first deferral day is not reset, so its totals continue into the paired day.
                if (driverDailyAcum.getDeferralDay() != 1) {
                    ResetDay(driverDailyAcum, driver);
                }

                // The new day's off-duty markers are set before its sleeper total.
                // updateOffVariablesInsideStartDay does not read the sleeper total, so the order
                // only matters for other readers.
                updateOffVariablesInsideStartDay(currentEvent, driverDailyAcum, driver, secondPart, hoursInDay);

                updateSBVariables(driverDailyAcum, hoursInDay, teamDrivers);
            } else {
                // Uses the event's stored duration, not the value computed by the caller.
                updateSBVariables(driverDailyAcum, currentEvent.getDurationTime(), teamDrivers);
                updateOffVariablesNotInsideDay(driverDailyAcum, currentEvent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * While the driver has adverse conditions on, this flags the current event (and the previous
     * one, if it is not already flagged) once driving reaches the regular limit. Nothing happens
     * when the driver flag is off.
     */
    private static void setAdverseConditions(Event currentEvent, Event previousEvent, Driver driver, DriverAcum driverDailyAcum, long convertTimestamp, boolean statusChangeStartsInsideDay) {
        if(driver.getAdverseConditions()>= 1){
            // Today's driving plus this interval when the previous status field is D. This reads
            // the raw status field, not the value from EventBL.GetNewDutyStatus. A split interval
            // counts only the part after the reference day start.
            double drivingHours = driverDailyAcum.getDrvDailyAcum() + ("D".equals(previousEvent.getNewDriverStatus()) ? (statusChangeStartsInsideDay ? (currentEvent.getTimestamp()-convertTimestamp)/3600.0:currentEvent.getDurationTime()):0);
            // The limit is computed with adverse conditions off, so the extension is granted once
            // the regular limit is reached.
            double allowedGeneralDrivingHours = EventManagerUtil.getDrivingDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), driverDailyAcum.getDeferralDay(), false);
            // Example: limit 13 h, 11 h already driven and 2.5 h more gives 13.5, which flags the
            // events.
            if(drivingHours>= allowedGeneralDrivingHours){
                currentEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), currentEvent.getAdverseConditions()));
                // The previous event is saved and queued only on its first flagging, which avoids
                // repeat writes.
                if(!EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), previousEvent.getAdverseConditions())){
                    previousEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), previousEvent.getAdverseConditions()));
                    EventBL.UpdateEvent(previousEvent);
                    EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
        }
    }

    private static void setLastPSEvent(Event lastPSEvent) {
        DayEventManagerOntario.lastPSEvent = lastPSEvent;
    }

    /**
     * Credits a full day of the carried-in status to the new accumulator, then runs every check
     * for that day.
     */
    private static DriverAcum updateAcumWith24H(Event currentEvent, Event beforeEvent, Driver driver, DriverAcum driverDailyAcum, List<Violation> violations){
        String status = EventBL.GetNewDutyStatus(beforeEvent);
        switch (status){
            case "SB":
                driverDailyAcum.setSbDailyAcum(driverDailyAcum.getSbDailyAcum() + 24);
                // A full day off or in sleeper berth completes the 8-hour block and the 10-hour
                // marker outright.
                driverDailyAcum.setOff8HDailyAcum(8.0);
                driverDailyAcum.setOff10HDaily(1);
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + 24);
                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                // Adds 16, which is 24 hours minus the 8 counted toward the block, matching the
                // rule used elsewhere.
                driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + 16);
                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                break;
            case "OFF":
            case "PU":
                driverDailyAcum.setOff8HDailyAcum(8.0);
                driverDailyAcum.setOff10HDaily(1);
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + 24);
                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + 16);
                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                break;
            case "PS":
            case "ON":
            case "YM":
                // PS, ON and YM count as on-duty only, while D below also adds driving unless the
                // carried event is exempt.
                driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + 24);
                break;
            case "D":
                driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + 24);
                if(!Utils.IsEventUnderExemptionOntarioEnabled(beforeEvent)) {
                    driverDailyAcum.setDrvDailyAcum(driverDailyAcum.getDrvDailyAcum() + 24);
                }
                break;
        }

        // Both the limit and rest rule groups run here, and updating=true dates back-dated
        // violations from the day start.
        checkViolationsDaily(currentEvent, beforeEvent, driverDailyAcum, driver, violations, true, true, true);

        return driverDailyAcum;
    }

    /**
     * Chooses how off-duty time is credited during a day replay. A split at the day start takes
     * precedence over a split at the day end. When updateValuesAcum sees both splits, it passes
     * zero hours for each part.
     */
    private static void updateOffTimeValues(Event currentEvent, Event previousEvent, Driver driver, DriverAcum driverDailyAcum, boolean statusChangeStartsInsideDay, boolean statusChangeEndsInsideNextDay, double hoursInsideTheDay, double hoursOutsideTheDay) {
        if(statusChangeStartsInsideDay) {
            updateOffVariablesInsideStartDay(currentEvent, driverDailyAcum, driver, hoursOutsideTheDay, hoursInsideTheDay);
        } else if(statusChangeEndsInsideNextDay){
            updateOffVariablesInsideEndDay(currentEvent, previousEvent, driverDailyAcum, hoursOutsideTheDay);
        } else {
            updateOffVariablesNotInsideDay(driverDailyAcum, currentEvent);
        }
    }
    /**
     * Splits an off-duty interval across the stored day start. The part before the boundary
     * (hoursOutsideTheDay) closes the old day, checkViolationsDaily runs, and the part after
     * (hoursInsideTheDay) is credited to the new day. Time beyond the first 8 hours of a block
     * goes to the 2-hour total, and pieces shorter than half an hour are skipped. The deferral day
     * sets whether the old day is reset and how the 10-hour marker is set.
     */
    private static void updateOffVariablesInsideDay(Event currentEvent, Event previousEvent, Driver driver, List<Violation> violations, DriverAcum driverDailyAcum, double hoursInsideTheDay, double hoursOutsideTheDay, boolean check10HOff) {
        // Read before any update, so the 8-hour test reflects the old day as it stood when the
        // interval began.
        boolean was8HOffComplete = driverDailyAcum.getOff8HDailyAcum() == 8;
        if(driverDailyAcum.getDeferralDay() == 0) {
            // With 10 or more hours before the boundary, the old day's block is complete from that
            // part alone.
            if (hoursOutsideTheDay >= 10) {
                driverDailyAcum.setOff8HDailyAcum(8);
                double additionalHours = hoursOutsideTheDay;
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + additionalHours);
                // Example: 11 h before the boundary with no block yet adds 11 h off, marks the
                // block, and adds 3 h to the 2-hour total. If the block was already complete, all
                // 11 h go to the 2-hour total.
                if(!was8HOffComplete) {
                    additionalHours -= 8;
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }

                // The old day is checked and then reset before any of the new day's time is added.
                checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                ResetDay(driverDailyAcum, driver);

                // Example: 9 h after the boundary marks the new day's block and adds 1 h to its
                // 2-hour total.
                if (hoursInsideTheDay >= 8) {
                    driverDailyAcum.setOff8HDailyAcum(8);
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                    additionalHours = hoursInsideTheDay - 8;
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else {
                    if(hoursInsideTheDay >= 0.5) {
                        driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                }
            } else if(currentEvent.getOffAcum() >= 8){
                // The whole off period, counted back through earlier off events by offAcum,
                // already reaches 8 h. The old day's block is therefore marked even when the part
                // before the boundary is shorter.
                driverDailyAcum.setOff8HDailyAcum(8);
                if(hoursOutsideTheDay >= 8) {
                    double additionalHours = hoursOutsideTheDay;
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursOutsideTheDay);
                    if(!was8HOffComplete) {
                        additionalHours -= 8;
                        if(additionalHours >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else {
                    // A short piece still counts when the previous event's off time brings the run
                    // to half an hour.
                    if (hoursOutsideTheDay >= 0.5 || previousEvent.getOffAcum() + hoursOutsideTheDay >= 0.5) {
                        driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursOutsideTheDay);
                        if(!was8HOffComplete){
                            double additionalHours = currentEvent.getOffAcum() - 8;
                            if(additionalHours >= 0.5) {
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                                driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            }
                        } else{
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursOutsideTheDay);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    }
                }

                // The old day is checked and reset before the new day is credited.
                checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                ResetDay(driverDailyAcum, driver);

                double additionalHours = 0;
                // When the part before the boundary was under 8 h, the whole run's excess over 8 h
                // is carried to the new day's 2-hour total.
                if(hoursOutsideTheDay < 8){
                    additionalHours = currentEvent.getOffAcum() - 8;
                }
                if (hoursInsideTheDay >= 8) {
                    driverDailyAcum.setOff8HDailyAcum(8);
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                    additionalHours = hoursInsideTheDay - 8;
                    if(hoursOutsideTheDay < 8){
                        additionalHours += hoursOutsideTheDay;
                    }
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else {
                    if(hoursInsideTheDay >= 0.5){
                        driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                        if(hoursOutsideTheDay < 8) {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }else {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    }
                }
            } else {
                // The run never reached 8 h, so the hours on each side go only to the off-duty and
                // 2-hour totals.
                if (hoursOutsideTheDay >= 0.5 || previousEvent.getOffAcum() + hoursOutsideTheDay >= 0.5) {
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursOutsideTheDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursOutsideTheDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }

                checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
                ResetDay(driverDailyAcum, driver);

                if(hoursInsideTheDay >= 0.5) {
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            }
        } else if(driverDailyAcum.getDeferralDay() == 1){
            // First deferral day: the old day is not reset, because the pair of days is assessed
            // together.
            if (hoursOutsideTheDay >= 8) {
                double additionalHours = hoursOutsideTheDay;
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + additionalHours);
                if(!was8HOffComplete){
                    additionalHours -= 8;
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else{
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursOutsideTheDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            } else {
                if (hoursOutsideTheDay >= 0.5 || previousEvent.getOffAcum() + hoursOutsideTheDay >= 0.5) {
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursOutsideTheDay);
                    if(!was8HOffComplete){
                        double additionalHours = currentEvent.getOffAcum() - 8;
                        if(additionalHours >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    } else{
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursOutsideTheDay);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                }
            }
            // The marker is cleared before the check, and set again only by the new part below.
            driverDailyAcum.setOff10HDaily(0);
            checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);

            // The 10-hour marker needs 8 h plus the deferred minutes, all after the boundary.
            // Example: 120 deferred minutes require 10 h.
            if (hoursInsideTheDay >= (((double)driverDailyAcum.getOffDutyTimeDeferred()/60.0)+8)) {
                driverDailyAcum.setOff10HDaily(1);
            }

            double additionalHours = 0;
            if(hoursOutsideTheDay < 8){
                additionalHours = currentEvent.getOffAcum() - 8;
            }
            if (hoursInsideTheDay >= 8) {
                driverDailyAcum.setOff8HDailyAcum(8);
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                additionalHours = hoursInsideTheDay - 8;
                if(additionalHours >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            } else if(hoursInsideTheDay >= 0.5) {
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                if (hoursOutsideTheDay < 8) {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            }
        }else {
            // On any other deferral day the marker counts the previous event's off time plus the
            // part before the boundary, and it is set before the check.
            if((previousEvent.getOffAcum() + hoursOutsideTheDay) >= (((double)driverDailyAcum.getOffDutyTimeDeferred()/60.0)+8)) {
                driverDailyAcum.setOff10HDaily(1);
            }

            if (hoursOutsideTheDay >= 8) {
                double additionalHours = hoursOutsideTheDay;
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + additionalHours);
                if(!was8HOffComplete){
                    additionalHours -= 8;
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else{
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            } else {
                if (hoursOutsideTheDay >= 0.5 || previousEvent.getOffAcum() + hoursOutsideTheDay >= 0.5) {
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursOutsideTheDay);
                    double additionalHours = currentEvent.getOffAcum() - 8;
                    if(!was8HOffComplete) {
                        if(additionalHours >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    }else{
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursOutsideTheDay);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                }
            }

            // Unlike the first deferral day, this day is reset after its check.
            checkViolationsDaily(currentEvent, previousEvent, driverDailyAcum, driver, violations, true, true, check10HOff);
            ResetDay(driverDailyAcum, driver);

            double additionalHours = 0;
            if(hoursOutsideTheDay < 8){
                additionalHours = currentEvent.getOffAcum() - 8;
            }
            if (hoursInsideTheDay >= 8) {
                driverDailyAcum.setOff8HDailyAcum(8);
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                additionalHours = hoursInsideTheDay - 8;
                if(additionalHours >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            } else if(hoursInsideTheDay >= 0.5) {
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                if (hoursOutsideTheDay < 8) {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                } else{
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            }
        }
    }

    /**
     * Credits off-duty time that falls before the day boundary to the day that is closing. No
     * check or reset is done here, because callers do that. The off-duty, 8-hour and 2-hour totals
     * follow the same rules as in updateOffVariablesInsideDay.
     */
    private static void updateOffVariablesInsideEndDay(Event currentEvent, Event previousEvent, DriverAcum driverDailyAcum, double onSecondDayTime) {
        // Read before any update, so an interval that completes the block here still adds only its
        // excess to the 2-hour total.
        boolean was8HOffComplete = driverDailyAcum.getOff8HDailyAcum() == 8;
        if(driverDailyAcum.getDeferralDay() == 0) {
            // Example: 10.5 h with no block yet marks the block, adds 10.5 h off and adds 2.5 h to
            // the 2-hour total.
            if (onSecondDayTime >= 10) {
                driverDailyAcum.setOff8HDailyAcum(8.0);
                double additionalHours = onSecondDayTime;
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + additionalHours);
                if(!was8HOffComplete) {
                    additionalHours -= 8;
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else{
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + onSecondDayTime);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            } else {
                // The full run reaches 8 h through earlier off events, so the block is marked even
                // when this piece is shorter.
                if(currentEvent.getOffAcum() >= 8){
                    driverDailyAcum.setOff8HDailyAcum(8.0);
                    if(onSecondDayTime >= 8) {
                        double additionalHours = onSecondDayTime;
                        driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + additionalHours);
                        if(!was8HOffComplete) {
                            additionalHours -= 8;
                            if(additionalHours >= 0.5) {
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                                driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            }
                        } else{
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + onSecondDayTime);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    } else {
                        // Short pieces are added only when they, or they together with the
                        // previous event's off time, reach half an hour.
                        if (onSecondDayTime >= 0.5 || previousEvent.getOffAcum() + onSecondDayTime >= 0.5) {
                            driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + onSecondDayTime);
                            if (!was8HOffComplete) {
                                double additionalHours = currentEvent.getOffAcum() - 8;
                                if(additionalHours >= 0.5) {
                                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                                }
                            } else{
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                                driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + onSecondDayTime);
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            }
                        }
                    }
                } else {
                    if (onSecondDayTime >= 0.5 || previousEvent.getOffAcum() + onSecondDayTime >= 0.5) {
                        driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + onSecondDayTime);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + onSecondDayTime);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                }
            }
        } else if(driverDailyAcum.getDeferralDay() == 1){
            // On the first deferral day the block marker is not set here. Only the off-duty and
            // 2-hour totals change.
            if (onSecondDayTime >= 8) {
                double additionalHours = onSecondDayTime;
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + additionalHours);
                if(!was8HOffComplete) {
                    additionalHours -= 8;
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else{
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + onSecondDayTime);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            } else {
                if (onSecondDayTime >= 0.5 || previousEvent.getOffAcum() + onSecondDayTime >= 0.5) {
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + onSecondDayTime);
                    if (!was8HOffComplete) {
                        double additionalHours = currentEvent.getOffAcum() - 8;
                        if(additionalHours >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    } else{
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + onSecondDayTime);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                }
            }
            // The 10-hour marker is cleared at the end of a first deferral day, whatever was
            // credited.
            driverDailyAcum.setOff10HDaily(0);
        }
        else {
            // On other deferral days the marker needs the previous event's off time plus this
            // piece to reach 8 h plus the deferred minutes.
            if((previousEvent.getOffAcum() + onSecondDayTime) >= (((double)driverDailyAcum.getOffDutyTimeDeferred()/60.0)+8)) {
                driverDailyAcum.setOff10HDaily(1);
            }
            if (onSecondDayTime >= 8) {
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + onSecondDayTime);
                if(!was8HOffComplete) {
                    double additionalHours = onSecondDayTime - 8;
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else{
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + onSecondDayTime);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            } else {
                if (onSecondDayTime >= 0.5 || previousEvent.getOffAcum() + onSecondDayTime >= 0.5) {
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + onSecondDayTime);
                    if (!was8HOffComplete) {
                        double additionalHours = currentEvent.getOffAcum() - 8;
                        if(additionalHours >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    } else{
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + onSecondDayTime);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                }
            }
        }
    }

    /**
     * Credits off-duty time that falls after the day boundary to the new day, after the old day
     * has been checked and reset. Half-hour and 8-hour thresholds decide which totals grow. The
     * 10-hour marker is set here only on the first deferral day.
     */
    private static void updateOffVariablesInsideStartDay(Event currentEvent, DriverAcum driverDailyAcum, Driver driver, double hoursOutsideTheDay, double hoursInsideTheDay) {
        boolean was8HOffComplete = driverDailyAcum.getOff8HDailyAcum() == 8;
        if(driverDailyAcum.getDeferralDay() == 0) {
            double additionalHours = 0;
            // When 10 h or more fell before the boundary, the new day is credited only with its
            // own portion. Both cases of was8HOffComplete add the same excess over 8 h to the
            // 2-hour total.
            if (hoursOutsideTheDay >= 10) {
                if (hoursInsideTheDay >= 8) {
                    driverDailyAcum.setOff8HDailyAcum(8);
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                    if(!was8HOffComplete) {
                        double additionalHoursFirstDay = hoursInsideTheDay - 8;
                        if(additionalHoursFirstDay >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHoursFirstDay);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    } else {
                        additionalHours = hoursInsideTheDay - 8;
                        if(additionalHours >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    }
                } else {
                    if(hoursInsideTheDay >= 0.5) {
                        driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                }
            } else {
                // The run reached 8 h overall. If the earlier part was under 8 h, that part is
                // added to the new day's 2-hour total along with the new day's own excess.
                if(currentEvent.getOffAcum() >= 8){
                    if(hoursOutsideTheDay < 8){
                        additionalHours = currentEvent.getOffAcum() - 8;
                    }
                    if (hoursInsideTheDay >= 8) {
                        driverDailyAcum.setOff8HDailyAcum(8);
                        driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                        double additionalHoursFirstDay = hoursInsideTheDay - 8;
                        if(hoursOutsideTheDay < 8){
                            additionalHoursFirstDay += hoursOutsideTheDay;
                        }
                        if(additionalHoursFirstDay >= 0.5) {
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHoursFirstDay);
                            ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        }
                    } else {
                        if(hoursInsideTheDay >= 0.5){
                            driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                            if(hoursOutsideTheDay < 8) {
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                                driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            } else {
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                                driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                                ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                            }
                        }
                    }
                } else {
                    if(hoursInsideTheDay >= 0.5) {
                        driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                }
            }
        } else if(driverDailyAcum.getDeferralDay() == 1){
            // On a first deferral day only the hours after the boundary count toward the 8 h plus
            // deferred minutes.
            if(hoursInsideTheDay >= (((double)driverDailyAcum.getOffDutyTimeDeferred()/60.0)+8)) {
                driverDailyAcum.setOff10HDaily(1);
            }
            double additionalHours = 0;
            if(hoursOutsideTheDay < 8){
                additionalHours = currentEvent.getOffAcum() - 8;
            }
            if (hoursInsideTheDay >= 8) {
                driverDailyAcum.setOff8HDailyAcum(8);
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                double additionalHoursFirstDay = hoursInsideTheDay - 8;
                if(additionalHoursFirstDay >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHoursFirstDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            } else if(hoursInsideTheDay >= 0.5) {
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                if(hoursOutsideTheDay < 8) {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            }
        }else{
            // Other deferral days use the same 8-hour and 2-hour crediting and leave the 10-hour
            // marker unchanged.
            double additionalHours = 0;
            if(hoursOutsideTheDay < 8){
                additionalHours = currentEvent.getOffAcum() - 8;
            }
            if (hoursInsideTheDay >= 8) {
                driverDailyAcum.setOff8HDailyAcum(8);
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                double additionalHoursFirstDay = hoursInsideTheDay - 8;
                if(additionalHoursFirstDay >= 0.5) {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHoursFirstDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            } else if(hoursInsideTheDay >= 0.5) {
                driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + hoursInsideTheDay);
                if(hoursOutsideTheDay < 8) {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + hoursInsideTheDay);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
            }
        }
    }

    /**
     * Credits an off-duty or sleeper interval that does not cross the stored day start, using the
     * event's offAcum (the length of the off run ending at the event) and durationTime. Runs
     * shorter than half an hour change nothing.
     */
    private static void updateOffVariablesNotInsideDay(DriverAcum driverDailyAcum, Event currentEvent) {
        // Off time that came before this interval within the same run.
        double firstDayOffTime = currentEvent.getOffAcum() - currentEvent.getDurationTime();
        // When the off run began, in seconds.
        double startDateTimestamp = currentEvent.getTimestamp() - currentEvent.getOffAcum()*3600.0;
        // True when the run began after the stored day start, so all of it lies within the current
        // day.
        boolean statusChangeStartsInsideDay = startDateTimestamp > driverDailyAcum.getDayStartTimestamp();
        boolean was8HOffComplete = driverDailyAcum.getOff8HDailyAcum() == 8;
        if(currentEvent.getOffAcum() >= 0.5) {
            if(statusChangeStartsInsideDay){
                double off8HIncrease=0;
                // A lead-in under half an hour is counted together with this interval. Example:
                // offAcum 9 and duration 9 give a lead-in of 0, so 9 h are credited and 1 h goes
                // to the 2-hour total.
                if (firstDayOffTime < 0.5) {
                    off8HIncrease = currentEvent.getOffAcum();
                } else {
                    off8HIncrease = currentEvent.getDurationTime();
                }
                // The block is marked and only the excess goes to the 2-hour total when the block
                // was not yet complete. Otherwise the whole amount goes to the 2-hour total.
                if(off8HIncrease >= 8 && !was8HOffComplete) {
                    driverDailyAcum.setOff8HDailyAcum(8);
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + off8HIncrease);

                    double additionalHours = off8HIncrease - 8;
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else{
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + off8HIncrease);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + off8HIncrease);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }
                // The block also counts as complete when the full run reached 8 h, even when the
                // credited part did not.
                if(currentEvent.getOffAcum() >= 8 || off8HIncrease >= 8){
                    driverDailyAcum.setOff8HDailyAcum(8);
                }


                // The 10-hour marker is set this way only on deferral day 2. The threshold is 8 h
                // plus the deferred minutes.
                if((currentEvent.getOffAcum() >= (((double)driverDailyAcum.getOffDutyTimeDeferred()/60.0)+8)) || (off8HIncrease >= (((double)driverDailyAcum.getOffDutyTimeDeferred()/60.0)+8))){
                    if(driverDailyAcum.getDeferralDay() == 2){
                        driverDailyAcum.setOff10HDaily(1);
                    }
                }
            }else{
                // The run began before the stored day start, so only the time since that start
                // counts toward the run's length in this day.
                double hoursInsideTheDay = (currentEvent.getTimestamp() - driverDailyAcum.getDayStartTimestamp()) / 3600.0;
                double off8HIncrease=0;
                // Under half an hour since the day start, only that time is credited. Otherwise
                // the interval's duration is credited.
                if(hoursInsideTheDay < 0.5){
                    off8HIncrease = hoursInsideTheDay;
                } else{
                    off8HIncrease = currentEvent.getDurationTime();
                }

                if(off8HIncrease >= 8 && !was8HOffComplete) {
                    driverDailyAcum.setOff8HDailyAcum(8);
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + off8HIncrease);
                    double additionalHours = off8HIncrease - 8;
                    if(additionalHours >= 0.5) {
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                        driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    }
                } else{
                    driverDailyAcum.setOffDailyAcum(driverDailyAcum.getOffDailyAcum() + off8HIncrease);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                    driverDailyAcum.setOff2HDailyAcum(driverDailyAcum.getOff2HDailyAcum() + off8HIncrease);
                    ApolloLogger.getInstance().d("DayEventManagerOntarioGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverDailyAcum.getOff2HDailyAcum());
                }

                if(hoursInsideTheDay >= 8 || off8HIncrease >= 8){
                    driverDailyAcum.setOff8HDailyAcum(8);
                }

                if((hoursInsideTheDay >= (((double)driverDailyAcum.getOffDutyTimeDeferred()/60.0)+8)) || (off8HIncrease >= (((double)driverDailyAcum.getOffDutyTimeDeferred()/60.0)+8))){
                    if(driverDailyAcum.getDeferralDay() == 2){
                        driverDailyAcum.setOff10HDaily(1);
                    }
                }
            }
        }
    }

    /**
     * Tracks the qualifying sleeper-berth time for a day without deferral. Other deferral days are
     * left unchanged.
     */
    private static void updateSBVariables(DriverAcum driverDailyAcum, double sbToAdd, boolean teamDrivers) {
        if(driverDailyAcum.getDeferralDay() == 0) {
            double currentSB = driverDailyAcum.getSbDailyAcum() + sbToAdd;
            if (!teamDrivers) {
                // Solo drivers need pieces of at least 2 h. Once the total reaches 10 h it is
                // fixed at 10. Below that, only the longest piece is kept. Example: 3 h stored
                // plus 4 h gives 4, and plus 7 h gives 10.
                if (sbToAdd >= 2) {
                    if (currentSB >= 10) {
                        driverDailyAcum.setSbDailyAcum(10);
                    } else if (sbToAdd > driverDailyAcum.getSbDailyAcum()) {
                        driverDailyAcum.setSbDailyAcum(sbToAdd);
                    }
                }
            } else {
                // Team drivers need pieces of at least 4 h, and a total of 8 h already records 10.
                // Example: 5 h stored plus 4 h gives 10.
                if (sbToAdd >= 4) {
                    if (currentSB >= 8) {
                        driverDailyAcum.setSbDailyAcum(10);
                    } else if (sbToAdd > driverDailyAcum.getSbDailyAcum()) {
                        driverDailyAcum.setSbDailyAcum(sbToAdd);
                    }
                }
            }
        }
    }
    /**
     * Credits one interval of a replayed day to the rebuilt accumulator. If the interval crosses
     * the day start or the day end, only the part inside the day is credited, and crossing the day
     * end moves the day start forward and runs the rest checks.
     */
    private static void updateValuesAcum(Event currentEvent, Event beforeEvent, Driver driver, DriverAcum driverDailyAcum, List<Violation> violations) {
        double hours = (currentEvent.getTimestamp() - beforeEvent.getTimestamp()) / 3600.0;
        long startDayTimestamp = driverDailyAcum.getDayStartTimestamp();
        long endDayTimestamp = (long) (startDayTimestamp + 86400.0);
        // True when the interval began before this day's start.
        boolean statusChangeStartsInsideDay = GetStartDayInsideStatus(startDayTimestamp, beforeEvent.getTimestamp(), currentEvent.getTimestamp()) > 0;
        // True when the interval runs past the day's end. Both use strict comparisons, so an event
        // exactly on a boundary counts as not crossing it.
        boolean statusChangeEndsInsideNextDay = GetStartDayInsideStatus(endDayTimestamp, beforeEvent.getTimestamp(), currentEvent.getTimestamp()) > 0;
        double hoursInsideTheDay = 0;
        double hoursOutsideTheDay = 0;
        // An interval spanning the whole day counts as 24 h, and the two part lengths stay 0.
        if (statusChangeStartsInsideDay && statusChangeEndsInsideNextDay) {
            hours = 24;
            hoursOutsideTheDay = 0;
            hoursInsideTheDay = 0;
        } else if (statusChangeStartsInsideDay) {
            // Here hoursInsideTheDay is the part after the day start, and only that part is
            // credited.
            hoursInsideTheDay = (currentEvent.getTimestamp() - startDayTimestamp) / 3600.0;
            hoursOutsideTheDay = hours - hoursInsideTheDay;
            hours = hoursInsideTheDay;
        } else if (statusChangeEndsInsideNextDay) {
            // Here hoursInsideTheDay is the part past the day end and hoursOutsideTheDay the part
            // before it. Example: day S to S + 86400, from S + 80000 to S + 90000, gives 1 h and
            // 1.78 h, and 1.78 h is credited.
            hoursInsideTheDay = (currentEvent.getTimestamp() - endDayTimestamp) / 3600.0;
            hoursOutsideTheDay = hours - hoursInsideTheDay;
            hours = hoursOutsideTheDay;
        }
        final String newDutyStatus = EventBL.GetNewDutyStatus(beforeEvent);
        switch (newDutyStatus) {
            case "OFF":
            case "PU":
                updateOffTimeValues(currentEvent, beforeEvent, driver, driverDailyAcum, statusChangeStartsInsideDay, statusChangeEndsInsideNextDay, hoursInsideTheDay, hoursOutsideTheDay);
                break;
            case "PS":
                // A PS interval counts as off-duty when the current event carries off time, and as
                // on-duty otherwise.
                if(currentEvent.getOffAcum() > 0){
                    updateOffTimeValues(currentEvent, beforeEvent, driver, driverDailyAcum, statusChangeStartsInsideDay, statusChangeEndsInsideNextDay, hoursInsideTheDay, hoursOutsideTheDay);
                } else {
                    driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + hours);
                }
                break;
            case "ON":
            case "YM":
                driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + hours);
                break;
            case "D":
                driverDailyAcum.setOnDailyAcum(driverDailyAcum.getOnDailyAcum() + hours);
                if(!Utils.IsEventUnderExemptionOntarioEnabled(beforeEvent)) {
                    driverDailyAcum.setDrvDailyAcum(driverDailyAcum.getDrvDailyAcum() + hours);
                }
                break;
            case "SB":
                // Sleeper time goes to both the sleeper total and off-duty time through the
                // end-of-day routine, even when the interval crosses the day start.
                updateSBVariables(driverDailyAcum, hours, IsTeamDriver(currentEvent));
                updateOffVariablesInsideEndDay(currentEvent, beforeEvent, driverDailyAcum, hours);
                break;
        }

        // Crossing the day end moves the day start forward. Only the rest rules then run, because
        // checkDailyLimits is false and updating=true opens their gate.
        if (statusChangeEndsInsideNextDay) {
            driverDailyAcum.setDayStartTimestamp(endDayTimestamp);
            checkViolationsDaily(currentEvent, beforeEvent, driverDailyAcum, driver, violations, true, false, true);
        }
    }
}
