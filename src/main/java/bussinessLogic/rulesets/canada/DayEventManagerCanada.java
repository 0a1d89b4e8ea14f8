/*
 * Keeps a driver's Canadian hours-of-service daily totals for driving, on-duty, off-duty and
 * sleeper time in a DriverAcum, and adds daily-limit and rest violations to a list the caller
 * supplies. UpdateValuesForDutyStatusChange takes one pair of consecutive events and dispatches on
 * the earlier status to a handler. That handler splits the interval at a day boundary, checks the
 * closing day, clears it with ResetDay and seeds the new day; older days may then be replayed
 * through runCloseOpenDays. UpdateValuesForDutyStatusChange24H rebuilds one day into fresh
 * accumulators, pair by pair, through updateValuesAcum. The static lastPSEvent and the two
 * allowed-hours limits are shared by every call, and UpdateAllowedValues refreshes the limits
 * before a check reads them.
 */
package bussinessLogic.rulesets.canada;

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
import modelClasses.event.EventTypeInfo;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Every member is static, so each call works on the DriverAcum, Driver and violation list passed
 * in, plus the three static fields below, which persist between calls.
 */
public class DayEventManagerCanada {
    /**
     * Log tag for the debug line written with each violation that the daily checks add.
     */
    private static final String TAG = "DayEventManagerCanada";
    /**
     * Latest PS event handed in by the caller of UpdateValuesForDutyStatusChange. A null value
     * makes that call eligible to close and reopen days, and its timestamp sets how many past days
     * runCloseOpenDays replays.
     */
    private static Event lastPSEvent;
    /**
     * Driving hours allowed for the current day, written by UpdateAllowedValues and read by
     * checkViolationsDaily and drivingDutyTime. A value of 0 turns the driving-limit check off,
     * and a refresh that throws leaves the previous value in place.
     */
    private static int allowedDailyDriving = 0;
    /**
     * On-duty hours allowed for the current day, written by UpdateAllowedValues. A value of 0
     * turns the on-duty limit check in checkViolationsDaily off.
     */
    private static int allowedDailyOnDuty = 0;

    /**
     * Returns the start of the day, counted in whole 24-hour steps from startCycle, that contains
     * timestamp; both values are in seconds. Example: startCycle 1000 and timestamp 91000 differ
     * by 90000 s, which is 1.04 days, truncated to 1, giving 1000 + 86400 = 87400. The int cast
     * truncates toward zero, so a timestamp less than a day before startCycle maps to startCycle
     * itself and not to the day before.
     */
    public static long GetDayStartTime(long startCycle, long timestamp) {
        return (long)(startCycle + ((int)((timestamp - startCycle) / 3600.0 / 24.0) * 24 * 3600.0));
    }

    /**
     * Returns dayStartTimestamp when it lies strictly between the two status timestamps, and 0
     * otherwise; callers treat any positive result as the day boundary falling inside the status.
     * Example: day start 200 with statuses at 100 and 300 yields 200. A status that starts exactly
     * at the boundary, such as previous 200, yields 0, so it is not split.
     */
    private static long GetStartDayInsideStatus(long dayStartTimestamp, long previousStatusTimestamp,
                                                long newStatusTimestamp) {

        if ( previousStatusTimestamp < dayStartTimestamp && dayStartTimestamp < newStatusTimestamp ) {
            return dayStartTimestamp;
        } else {
            return 0;
        }
    }

    /**
     * A team driver is recognised when the event names a positive co-driver id that differs from
     * its own driver id. Any exception, such as one from a null event, is reported and the method
     * answers false.
     */
    public static boolean IsTeamDriver(Event event) {
        boolean isTeamDriver = false;

        try {
            if ( event.getHosCoDriverId() > 0 && event.getHosDriverId() != event.getHosCoDriverId() ) {
                isTeamDriver = true;
            }
        } catch(Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventManagerCanada.IsTeamDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        return isTeamDriver;
    }

    /**
     * Folds the status interval from previousEvent to currentEvent into driverAcum and returns the
     * same instance, changed in place; a null previousEvent returns it untouched. type is
     * forwarded to drivingDutyTime as the transfer motive for an edited event. Any exception is
     * reported and swallowed, so the accumulators can keep a partial update. The lastPSEvent
     * parameter shadows the static field, which is why the field is written with the class prefix
     * below.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentEvent, Event previousEvent,
                                                             Driver driver, DriverAcum driverAcum,
                                                             List<Violation> violationList,int type, Event lastPSEvent) {
        long auxDayStartTimestamp;

        if (previousEvent != null) {
            try {
                // Stored first, so every later step, including checkCloseOpenDays and the replay
                // at the end, reads the value passed in for this call.
                setLastPSEvent(lastPSEvent);

                // Start of the day that holds the current event, stepped in whole days from the
                // stored day start. Example: a stored start of 0 and a current event at 108000 (30
                // h) give 86400. The driving and on-duty handlers split their intervals at this
                // value.
                auxDayStartTimestamp = GetDayStartTime(driverAcum.getDayStartTimestamp(), currentEvent.getTimestamp());
                String previousDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);

                // Unlike auxDayStartTimestamp, this tests the stored day start itself. A positive
                // result means that boundary falls strictly inside the interval, and
                // startsInsideDay then tells each handler to close one day and open the next.
                long newDayTimestamp = GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(),
                        previousEvent.getTimestamp(), currentEvent.getTimestamp());

                boolean startsInsideDay = false;

                if (newDayTimestamp > 0) {
                    startsInsideDay = true;
                }

                // Closing and reopening days is considered when the new status is driving, when no
                // PS event was handed in, or when the current event carries reset type 1. The same
                // flag is passed on as the rest-check switch of checkViolationsDaily.
                boolean checkCloseOpenDays = "D".equals(currentDutyStatus) || DayEventManagerCanada.lastPSEvent == null || currentEvent.getResetType() == 1 ;


                // When the computed day start is the cycle start there is no earlier day of this
                // cycle to close, so both the replay and the rest check are turned off.
                if ( auxDayStartTimestamp == driverAcum.getCycleStartTimestamp()) {
                    checkCloseOpenDays = false;
                }

                // Interval length in hours. Example: 5400 s between the events gives 1.5.
                double duration = (currentEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;

                // An automatic driving event with clientData1 equal to 1 does not set the status
                // used below. The status of the event before it is used instead, or OFF when there
                // is none or that event is the same kind of automatic driving event. The OFF event
                // built here is only read for its status and is never saved.
                if (EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1) {
                    Event eventBefore = EventBL.GetBefore(previousEvent.getHosDriverId(),previousEvent.getTimestamp());
                    if (eventBefore == null || (eventBefore != null && ((EventBL.isEventDrivingAutomatic(eventBefore) && eventBefore.getClientData1() == 1)))) {
                        eventBefore = new Event();
                        eventBefore.setNewDriverStatus("OFF");
                        eventBefore.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                        eventBefore.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                        eventBefore.setTimestamp(previousEvent.getTimestamp());
                    }
                    previousDutyStatus = EventBL.GetNewDutyStatus(eventBefore);

                }


                // Dispatch on the earlier status: YM and PS count as on-duty, PU as off-duty, and
                // any status not listed adds nothing to the accumulators.
                switch (previousDutyStatus) {
                    case "D":
                    // When the earlier event is such an automatic driving event and the substitute
                    // status came out as D, this condition fails. That interval then adds no
                    // driving or on-duty time, and because the status is D, setAdverseConditions
                    // below is skipped as well.
                    if ( !EventBL.isEventDrivingAutomatic(previousEvent) || previousEvent.getClientData1() != 1) {
                        drivingDutyTime(currentEvent, previousEvent, driver, driverAcum, violationList,
                                auxDayStartTimestamp, startsInsideDay, type, duration, checkCloseOpenDays);
                    }
                        break;
                    case "YM":
                    case "ON":
                    case "PS":
                    onDutyTime(currentEvent, previousEvent, driver, driverAcum, violationList,
                            auxDayStartTimestamp, startsInsideDay, duration, checkCloseOpenDays);
                        break;
                    case "OFF":
                    case "PU":
                    offDutyTime(currentEvent, previousEvent, driver, driverAcum, violationList,
                            startsInsideDay, duration, checkCloseOpenDays);
                        break;
                    case "SB":
                    sbDutyTime(currentEvent, previousEvent, driver, driverAcum, violationList,
                            startsInsideDay, duration, checkCloseOpenDays);
                        break;
                }

                // drivingDutyTime has already applied the adverse conditions for a driving interval.
                if (!"D".equals(previousDutyStatus)) {
                    setAdverseConditions(currentEvent, previousEvent, driver, driverAcum,
                            auxDayStartTimestamp, startsInsideDay);
                }

                // Extra driving and on-duty limit check whenever driving starts or ends here.
                // startsInsideDay is passed as false, so an over-limit driving interval is
                // back-dated from the current event. The vioDrvDaily and vioOnDaily flags stop a
                // second violation if a handler already raised one this day.
                if ( currentDutyStatus.equals("D") || previousDutyStatus.equals("D") ) {
                    checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList,
                            false, true, false);
                }

                // When this call already closed a day, the replay range moves back one day, so its
                // last window ends at auxDayStartTimestamp minus 86400 instead of at
                // auxDayStartTimestamp.
                if (startsInsideDay) {
                    auxDayStartTimestamp -= 86400;
                }

                // Older days are replayed only when the stored PS event precedes the range end and
                // checkCloseOpenDays survived the cycle-start test.
                if (DayEventManagerCanada.lastPSEvent != null &&
                        DayEventManagerCanada.lastPSEvent.getTimestamp() < auxDayStartTimestamp && checkCloseOpenDays) {

                    // Whole days from the PS event to the range end, plus one so that the window
                    // holding the PS event is included. Example: a gap of 216000 s (2.5 days)
                    // gives 2 + 1 = 3 windows; the oldest starts 3 days back and contains the PS
                    // event.
                    int deltaDays = (int)((auxDayStartTimestamp - DayEventManagerCanada.lastPSEvent.getTimestamp()) / 86400.0) + 1;

                    if (deltaDays > 0) {
                        runCloseOpenDays(driver, violationList, deltaDays, auxDayStartTimestamp);
                    }
                }
            } catch(Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DayEventManagerCanada.UpdateValuesForDutyStatusChange: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }

        }

        return driverAcum;
    }


    /**
     * Rebuilds one day, starting at currentDayStart, into a new DriverAcum and returns it, or
     * returns null on any exception; the caller's own accumulators are not touched. The
     * constructor receives the driver id, eventCode, the timestamp of the event before the day (0
     * when there is none), currentDayStart and offDutyTimeDeferred, with every counter at zero.
     * Violations found along the way are added to vioList.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange24H(ListEventInDay listEventAux, Driver driver,
                                                                long currentDayStart, List<Violation> vioList,
                                                                int eventCode, int offDutyTimeDeferred) {
        try {
            DriverAcum driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, 0, 0, 0,
                    0, 0, 0, 0.0, 0, 0, 0, 0, 0,
                    eventCode, listEventAux.getBeforeDay() != null ? listEventAux.getBeforeDay().getTimestamp() : 0,
                    0.0, 0.0, 0.0, 0.0, 0,
                    0.0, 0, 0, currentDayStart, 0, 0, 0, 0, 0, 0, 0.0,
                    offDutyTimeDeferred, 0.0, 0);

            // No events inside the day but a known status before it: that status covered the whole
            // day, so a synthetic event at the day end is scored by updateAcumWith24H. With an
            // empty list and no earlier event, control goes to the loop below, which then sees at
            // most the after-day event and scores nothing.
            if (listEventAux.getEventList().size() == 0 && listEventAux.getBeforeDay() != null) {
                Event newEvent = new Event();
                // The synthetic status is PU after an OFF day and OFF after anything else. It is
                // never D, so only checks keyed on the earlier status being driving can fire;
                // updateAcumWith24H scores by the earlier event's status.
                if ("OFF".equals(EventBL.GetNewDutyStatus(listEventAux.getBeforeDay()))) {
                    newEvent.setNewDriverStatus("PU");
                } else {
                    newEvent.setNewDriverStatus("OFF");
                }
                newEvent.setHosHeaderId(0);
                // The day has no events: the status lasts until the end of the day
                newEvent.setTimestamp((long)(currentDayStart + 86400.0));

                return updateAcumWith24H(newEvent ,listEventAux.getBeforeDay(), driver, driverAcum, vioList);
            } else {

                // Appending the event after the day to the list held by listEventAux lets the last
                // in-day status run up to that event. updateValuesAcum then sees the next day
                // start inside that interval, trims it and runs the end-of-day rest check.
                if (listEventAux.getAfterDay() != null) {
                    listEventAux.getEventList().add(listEventAux.getAfterDay());
                }

                // The chain starts from the event before the day, so the status already running at
                // the day start is counted. When that event is null, the first listed event only
                // becomes the previous event and the time before it is not scored.
                Event previousEvent = listEventAux.getBeforeDay();

                for (int i = 0; i < listEventAux.getEventList().size(); i++) {
                    // Pairs are scored in list order, and each interval is the timestamp
                    // difference of neighbours, so a list out of time order yields negative
                    // durations.
                    Event currentEvent = (Event)listEventAux.getEventList().get(i).clone();
                    if (previousEvent != null) {
                        updateValuesAcum(currentEvent, previousEvent, driver, driverAcum, vioList);
                    }
                    previousEvent = currentEvent;
                }

                return driverAcum;
            }
        } catch(Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventManagerCanada.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            // Callers get null, not a partial accumulator, when anything above throws.
            return null;
        }
    }

    /******************************************************************************************************************/
    /******************************************     Private Methods     ***********************************************/
    /******************************************************************************************************************/

    private static void ResetDay(DriverAcum driverAcum, Driver driver) {
        // Opens a new day. Every daily total, the 8-hour, 10-hour and 2-hour off-duty markers, the
        // sleeper markers and the daily driving and on-duty violation flags go back to zero. The
        // deferral day, the day start, the cycle on-duty total and the 24-hours-off flag are left
        // as they are, so callers set the new day start themselves.
        driverAcum.setDrvDailyAcum(0.0);
        driverAcum.setOff10HDaily(0);
        driverAcum.setOff8HDailyAcum(0.0);
        driverAcum.setOffDailyAcum(0.0);
        driverAcum.setOnDailyAcum(0.0);
        driverAcum.setSb10HDaily(0);
        driverAcum.setSb8H(0);
        driverAcum.setVioDrvDaily(0);
        driverAcum.setVioOnDaily(0);
        driverAcum.setSb8HDaily(0);
        driverAcum.setSbDailyAcum(0.0);
        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
        driverAcum.setOff2HDailyAcum(0.0);
        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());

        // The driver's adverse-conditions flag lasts only until the next day reset: it is cleared
        // here and written back through DriverBL.UpdateDriver. A null driver skips this step.
        if (driver != null && driver.getAdverseConditions() >= 1) {
            driver.setAdverseConditions(0);
            DriverBL.UpdateDriver(driver);
        }
    }


    /**
     * Refreshes the static allowedDailyDriving and allowedDailyOnDuty limits for the current
     * event. When the event is driving, adverse conditions count as active from the driver's flag;
     * otherwise they come from the event's own adverse bits under the driver's rule set. The
     * driving limit also depends on the deferral day, the on-duty limit does not, and on an
     * exception both limits keep their previous values.
     */
    private static void UpdateAllowedValues(Event currentEvent, DriverAcum driverAcum, Driver driver) {
        boolean activeAdverse = false;

        try {
            if (Utils.isCanada(driver.getRuleSet())) {
                GPSLocation gpsLocation = Utils.GetGPSLocation();

                if (gpsLocation != null && gpsLocation.getLatitude() != 0) {
                    String aux = String.valueOf(gpsLocation.getLatitude());
                } else {
                    if (currentEvent != null) {
                        try {
                            double latitude = Double.parseDouble(currentEvent.getLatitude());
                            currentEvent.getLatitude();
                        } catch(Exception ex) {

                        }
                    }
                }
            }

            String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);

            if ("D".equals(currentDutyStatus)) {
                if (driver.getAdverseConditions() >= 1)
                    activeAdverse = true;
            } else {
                activeAdverse = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                        currentEvent.getAdverseConditions());
            }

            allowedDailyDriving = EventManagerUtil.getDrivingDailyHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode(), driverAcum.getDeferralDay(), activeAdverse);
            allowedDailyOnDuty = EventManagerUtil.getOnDutyDailyHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode(), activeAdverse);
        } catch(Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventManagerCanada.UpdateAllowedValues: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }


    /**
     * Raises the daily off-duty rest violation from the closing day's totals, so it must run
     * before ResetDay clears them. Nothing happens unless startsInsideDay is true. The rule
     * follows driverAcum's deferral day: 0 uses the normal rest tests, 1 and 2 use the deferral
     * tests, and any other value raises nothing.
     */
    private static void checkViolations10HOffDaily(Event currentEvent, Event previousEvent,
                                                   DriverAcum driverAcum, Driver driver, List<Violation> violationList,
                                                   boolean startsInsideDay) {
        if (startsInsideDay) {
            try {
                switch (driverAcum.getDeferralDay()) {
                    case 0:
                        // Any exception inside this branch is dropped by the inner catch without
                        // being reported.
                        try {
                            // For the northern jurisdiction, an 8-hour off-duty block or a sleeper
                            // total of 10 counts as enough rest; otherwise violation 15 is added.
                            if (driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                                if (driverAcum.getOff8HDailyAcum() >= 8 || driverAcum.getSbDailyAcum() >= 10) {
                                    return;
                                }

                                Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 4,
                                        15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                ApolloLogger.getInstance().d(TAG,"In checkViolations10HOffDaily 1 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                                violationList.add(violation);

                            } else if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                                    previousEvent.getAdverseConditions())) {

                                if (driverAcum.getOff8HDailyAcum() >= 8) {
                                    return;
                                }

                                Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 3,
                                        15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                ApolloLogger.getInstance().d(TAG,"In checkViolations10HOffDaily 2 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                                violationList.add(violation);
                            } else if (driverAcum.getOffDailyAcum() < 10 && driverAcum.getSbDailyAcum() < 10) {
                                Violation violation1 = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 1,
                                        15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                ApolloLogger.getInstance().d(TAG,"In checkViolations10HOffDaily 3 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation1));
                                violationList.add(violation1);
                            } else if (driverAcum.getOff2HDailyAcum() < 2) {
                                Violation violation1 = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), driverAcum.getDayStartTimestamp() - 2,
                                        15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                ApolloLogger.getInstance().d(TAG,"In checkViolations10HOffDaily 4 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation1));
                                violationList.add(violation1);
                            } else {
                                return;
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    case 1:
                        // Deferral day 1: fewer than 8 off-duty hours in the day raises violation
                        // 16.
                        if (driverAcum.getOffDailyAcum() < 8) {
                            Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                    driverAcum.getDayStartTimestamp() - 1, 16,
                                    MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1));
                            ApolloLogger.getInstance().d(TAG,"In checkViolations10HOffDaily 5 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1) + " :: " + new Gson().toJson(violation));
                            violationList.add(violation);
                        }
                        break;
                    case 2:
                        // Deferral day 2: violation 17 when no 10-hour off marker was set or the
                        // off-duty total stays below 20 hours. The boundary handlers skip ResetDay
                        // on deferral day 1, so this total can cover both days.
                        if (driverAcum.getOff10HDaily() == 0 || driverAcum.getOffDailyAcum() < 20) {
                            Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                    driverAcum.getDayStartTimestamp() - 1, 17,
                                    MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2));
                            ApolloLogger.getInstance().d(TAG,"In checkViolations10HOffDaily 6 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2) + " :: " + new Gson().toJson(violation));
                            violationList.add(violation);
                        }
                        break;
                }
            } catch(Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DayEventManagerCanada.checkViolations10HOffDaily: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }

    /**
     * Runs the daily checks for the pair previousEvent to currentEvent and adds any violation to
     * violationList. It does nothing if either event, driverAcum or violationList is null, and it
     * reports any exception. calculateCycleViolations gates the driving, on-duty and 24-hours-off
     * checks; checkViolations10HOffDaily gates the rest check, which also needs startsInsideDay.
     * The driving and on-duty flags set here hold until ResetDay, while the 24-hours-off flag is
     * not cleared there.
     */
    private static void checkViolationsDaily(Event currentEvent, Event previousEvent,
                                             DriverAcum driverAcum, Driver driver, List<Violation> violationList,
                                             boolean startsInsideDay, boolean calculateCycleViolations,
                                             boolean checkViolations10HOffDaily) {
        if (currentEvent != null && previousEvent != null && driverAcum != null && violationList != null) {
            try {
                String previousDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);

                UpdateAllowedValues(currentEvent, driverAcum, driver);


                if (calculateCycleViolations) {

                    // The driving checks run only when the rule set yields a violation code, the
                    // limit is positive and no driving violation was raised this day.
                    int violationDD = EventManagerUtil.getDrivingDailyViolationCode(driver.getRuleSet(),
                            driverAcum.getDeferralDay(), driver.getJurisdictionCode());

                    if (violationDD > 0 && allowedDailyDriving > 0 && driverAcum.getVioDrvDaily() == 0) {
                        // Driving starts again with the total already at or above the limit, so
                        // the violation runs from the previous event to the current one. Deferral
                        // day 1 is exempt from both driving checks.
                        if (currentDutyStatus.equals("D") && driverAcum.getDeferralDay() != 1 &&
                                driverAcum.getDrvDailyAcum() >= allowedDailyDriving) {
                            Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                    currentEvent.getTimestamp(), violationDD,
                                    MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving));
                            ApolloLogger.getInstance().d(TAG,"In checkViolationsDaily 1 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving) + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioDrvDaily(1);
                            violationList.add(violation);
                        }

                        // A driving interval just ended over the limit. The violation's second
                        // timestamp moves back by the excess hours from the reference point, which
                        // is the day start when a boundary was crossed and the current event
                        // otherwise. Example: limit 13, total 14.5, current event at T gives T -
                        // 1.5 × 3600 = T - 5400.
                        if (previousDutyStatus.equals("D") &&
                                driverAcum.getDeferralDay() != 1 &&
                                driverAcum.getDrvDailyAcum() > allowedDailyDriving) {
                            long timestamp = startsInsideDay ? driverAcum.getDayStartTimestamp() : currentEvent.getTimestamp();

                            long violationTimestamp = (long)(timestamp - (driverAcum.getDrvDailyAcum() - allowedDailyDriving) *
                                    3600);

                            Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                    violationTimestamp, violationDD,
                                    MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving));
                            ApolloLogger.getInstance().d(TAG,"In checkViolationsDaily 2 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving) + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioDrvDaily(1);
                            violationList.add(violation);
                        }
                    }

                    int violationOnDaily = EventManagerUtil.getOnDutyDailyViolationCode(driver.getRuleSet());

                    // The same pair of checks for the on-duty limit, run only on a day with
                    // deferral day 0. Example for the back-dated case: limit 14 and total 15.25
                    // give a timestamp 4500 s before the reference.
                    if (violationOnDaily > 0 && allowedDailyOnDuty > 0 && driverAcum.getVioOnDaily() == 0) {

                        if (currentDutyStatus.equals("D") && driverAcum.getOnDailyAcum() >= allowedDailyOnDuty &&
                                driverAcum.getDeferralDay() == 0) {

                            Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                    currentEvent.getTimestamp(), violationOnDaily,
                                    MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty));
                            ApolloLogger.getInstance().d(TAG,"In checkViolationsDaily 3 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty) + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioOnDaily(1);
                            violationList.add(violation);
                        }

                        if (previousDutyStatus.equals("D") && driverAcum.getOnDailyAcum() > allowedDailyOnDuty && driverAcum.getDeferralDay() == 0) {
                            long timestamp = startsInsideDay ? driverAcum.getDayStartTimestamp() : currentEvent.getTimestamp();

                            long violationTimestamp = (long)(timestamp - (driverAcum.getOnDailyAcum() - allowedDailyOnDuty) *
                                    3600);

                            Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                    violationTimestamp, violationOnDaily,
                                    MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty));
                            ApolloLogger.getInstance().d(TAG,"In checkViolationsDaily 4 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty) + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioOnDaily(1);
                            violationList.add(violation);
                        }
                    }

                    // Runs until vio24Off is set, and only when a 24-hours-off timestamp is
                    // stored. 1209600 s is 14 days, so timestamp14D lies 14 days before the day
                    // start. A violation is raised when driving is involved and the stored
                    // timestamp minus one day is older than that point.
                    if (driverAcum.getVio24Off() == 0 && driverAcum.getOff24HTimestamp() > 0) {
                        long timestamp14D = driverAcum.getDayStartTimestamp() - 1209600;

                        if ((currentDutyStatus.equals("D") || previousDutyStatus.equals("D")) &&
                                driverAcum.getOff24HTimestamp() - 86400 < timestamp14D) {
                            // If driving starts now, the violation ends at the current event; if
                            // driving just ended, it ends at the day start.
                            if (currentDutyStatus.equals("D")) {
                                Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                        currentEvent.getTimestamp(), 11,
                                        MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days));
                                ApolloLogger.getInstance().d(TAG,"In checkViolationsDaily 5 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days) + " :: " + new Gson().toJson(violation));
                                driverAcum.setVio24Off(1);
                                violationList.add(violation);
                            } else {
                                Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                        driverAcum.getDayStartTimestamp(), 11,
                                        MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days));
                                ApolloLogger.getInstance().d(TAG,"In checkViolationsDaily 6 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days) + " :: " + new Gson().toJson(violation));
                                driverAcum.setVio24Off(1);
                                violationList.add(violation);
                            }
                        }
                    }
                }

                // The rest check runs last, after the limit checks have read the closing day's
                // totals, and still before the caller's ResetDay.
                if (checkViolations10HOffDaily)
                    checkViolations10HOffDaily(currentEvent, previousEvent, driverAcum, driver, violationList,
                            startsInsideDay);
            } catch(Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DayEventManagerCanada.checkViolationsDaily: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }


    /**
     * Scores an interval spent driving. setAdverseConditions runs first, so the event flags see
     * the driving total before this interval is added. Without a boundary inside, the duration is
     * added to the daily driving, daily on-duty and cycle on-duty totals and then checked. With a
     * boundary, the time before it closes the old day or days and the time after it opens the new
     * day. Exceptions are dropped without being reported.
     */
    private static void drivingDutyTime(Event currentEvent, Event previousEvent, Driver driver,
                                        DriverAcum driverAcum, List<Violation> violationList,
                                        long auxDayStartTimestamp, boolean startsInsideDay, int changedBy,
                                        double duration, boolean checkCloseOpenDays) {
        try {
            double residualTime;

            setAdverseConditions(currentEvent, previousEvent, driver, driverAcum,
                    auxDayStartTimestamp, startsInsideDay);

            if (startsInsideDay) {

                int cycleDays = EventManagerUtil.getDaysCycle(driver.getRuleSet());
                // Hours from the new day start to the current event, the part of the interval that
                // belongs to the new day. It is stored on the event as its 24-hour on-duty and
                // driving values.
                double auxDayStart = (currentEvent.getTimestamp() - auxDayStartTimestamp) / 3600.0;

                currentEvent.setOnDuty24H(auxDayStart);
                currentEvent.setDriving24H(auxDayStart);

                // The cycle total is recomputed from stored events over the cycle window, which
                // starts cycleDays - 1 days before the stored day start, and this interval is
                // added to it. Example: a 7-day cycle starts the window 6 × 86400 s earlier.
                double onCycleStart = getOnCycleCanadaAcum(currentEvent.getHosDriverId(),
                        driverAcum.getDayStartTimestamp() - (cycleDays - 1) * 86400,
                        driverAcum.getCycleStartTimestamp(),
                        currentEvent.getTimestamp()) + duration;

                driverAcum.setOnCycleAcum(onCycleStart);

                // Whole days between the previous event and the new day start; 0 means only one
                // boundary was crossed.
                int diffDays = (int)((auxDayStartTimestamp - previousEvent.getTimestamp()) / 86400.0);

                if (diffDays == 0) {
                    // On deferral day 1 the whole interval stays in the running day with no reset,
                    // so the two deferral days share one set of totals.
                    if (driverAcum.getDeferralDay() == 1) {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                        driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + duration);
                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver,
                                violationList, true, true, checkCloseOpenDays);
                    } else {
                        // Split at the boundary: residualTime belongs to the closing day and
                        // auxDayStart to the new one. Example: driving from 22:00 to 03:00 gives
                        // duration 5, auxDayStart 3 and residualTime 2. The closing day is
                        // checked, with the rest check when checkCloseOpenDays is true, then
                        // reset; the new day starts with 3 hours and is checked again without the
                        // rest check.
                        residualTime = duration - auxDayStart;

                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + residualTime);
                        driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + residualTime);
                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver,
                                violationList, true, true, checkCloseOpenDays);

                        int deferralDay = driverAcum.getDeferralDay();

                        ResetDay(driverAcum, driver);

                        driverAcum.setOnDailyAcum(auxDayStart);
                        driverAcum.setDrvDailyAcum(auxDayStart);
                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver,
                                violationList, false, true, false);
                    }
                } else {
                    // First boundary after the previous event. Example: previous event at 79200
                    // and auxDayStartTimestamp 259200 give diffDays 2 (180000 / 86400, truncated),
                    // auxDayStart2 86400 and residualTime 2 hours.
                    long auxDayStart2 = (long)(auxDayStartTimestamp - diffDays * 86400.0);

                    residualTime = (auxDayStart2 - previousEvent.getTimestamp()) / 3600.0;

                    // On deferral day 1, the partial day plus one full day of driving are added at
                    // once, the day start moves to the first boundary, and the loop below does
                    // nothing.
                    if (driverAcum.getDeferralDay() == 1) {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + residualTime + 24);
                        driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + residualTime + 24);
                        driverAcum.setDayStartTimestamp(auxDayStart2);
                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver,
                                violationList, true, true, checkCloseOpenDays);
                    } else {
                        // Otherwise the partial day is closed on its own, and the next day, fully
                        // driven, is seeded with 24 hours.
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + residualTime);
                        driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + residualTime);
                        driverAcum.setDayStartTimestamp(auxDayStart2);
                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver,
                                violationList, true, true, checkCloseOpenDays);
                        driverAcum.getDeferralDay();
                        ResetDay(driverAcum, driver);
                        driverAcum.setOnDailyAcum(24.0);
                        driverAcum.setDrvDailyAcum(24.0);
                    }

                    // Each pass moves the day start on by one day, checks the 24 hours seeded
                    // before it, resets, and seeds 24 hours again except on the last pass.
                    // Continuing the example: pass 0 moves the start to 172800, checks the hours
                    // seeded for the day from 86400, resets and seeds 24 again; pass 1 moves the
                    // start to 259200, checks those and resets.
                    for (int i = 0; i < diffDays; i++) {
                        if (driverAcum.getDeferralDay() != 1) {
                            auxDayStart2 = (long)(auxDayStart2 + 86400.0);
                            driverAcum.setDayStartTimestamp(auxDayStart2);
                            checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver,
                                    violationList, true, true, checkCloseOpenDays);
                            driverAcum.getDeferralDay();
                            ResetDay(driverAcum, driver);

                            if (i < diffDays - 1) {
                                driverAcum.setOnDailyAcum(24.0);
                                driverAcum.setDrvDailyAcum(24.0);
                            }
                        }
                    }
                    // Finally the new day opens at auxDayStartTimestamp with the hours driven
                    // since then; with deferral day 1 this replaces the totals added above.
                    driverAcum.setDayStartTimestamp(auxDayStartTimestamp);
                    driverAcum.setOnDailyAcum(auxDayStart);
                    driverAcum.setDrvDailyAcum(auxDayStart);

                    // The limits are refreshed before the comparison, and the new day is checked
                    // only when its hours already reach the driving limit.
                    UpdateAllowedValues(currentEvent, driverAcum, driver);

                    if (auxDayStart >= allowedDailyDriving) {
                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList,
                                false, true, false);
                    }
                }
            } else {
                // No boundary inside: the whole interval goes to the running day and to the cycle
                // total.
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + duration);
                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList,
                        false, true, false);
            }


            // When adverse conditions start with the current event but were off on the previous
            // one, the previous event's remark gets the adverse-conditions text, separated from
            // any existing remark by a comma. That event is then queued for transfer with
            // changedBy and saved. If setAdverseConditions above already enabled the previous
            // event's flag, this block does not run.
            if (!EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                    previousEvent.getAdverseConditions())) {
                if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                        currentEvent.getAdverseConditions())) {
                    if (previousEvent.getRemark().length() > 0) {
                        previousEvent.setRemark(previousEvent.getRemark() + ", ");
                    }

                    previousEvent.setRemark(previousEvent.getRemark() +
                            MyApplication.GetAppContext().getString(R.string.text_adverse_conditions));
                    EventBL.AddEventToTransfer(previousEvent, changedBy);
                    EventBL.UpdateEvent(previousEvent);
                }
            }
        } catch(Exception ex) {
        }
    }


    /**
     * Sums on-duty hours of the driver's stored events from a window start up to timestamp. When
     * the window starts before the cycle start, counting begins at the cycle start and every event
     * adds its on-duty hours. Otherwise the first returned event adds its stored 24-hour on-duty
     * value and the rest add their on-duty hours. An exception returns whatever was summed so far,
     * 0.0 if nothing.
     */
    private static double getOnCycleCanadaAcum(int hosDriverId, long startTimestamp, long cycleStart,
                                               long timestamp) {
        double onCycle = 0.0;

        try {
            if ( startTimestamp < cycleStart ) {
                List<Event> eventList = EventBL.GetEventsByTimestamps(hosDriverId, cycleStart, timestamp);

                for (Event event : eventList) {
                    onCycle += event.getOnDuty();
                }
            } else {
                List<Event> eventList = EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, timestamp);

                int index = 0;
                for (Event event : eventList) {
                    if (index == 0) {
                        onCycle = event.getOnDuty24H();
                        index++;
                    } else {
                        onCycle += event.getOnDuty();
                    }
                }
            }
        } catch(Exception ex) {
        }

        return onCycle;
    }


    /**
     * Scores an off-duty or PU interval. When the stored day start lies inside it, the driver's
     * adverse flag is cleared and saved, and the interval is split there: hours before go to the
     * closing day and hours after to the new one, passed as startHours and endHours to
     * updateOffVariablesInsideDay. Otherwise updateOffVariablesNotInsideDay scores it against the
     * running day. Exceptions are dropped without being reported.
     */
    private static void offDutyTime(Event currentEvent, Event previousEvent, Driver driver,
                                    DriverAcum driverAcum, List<Violation> violationList,
                                    boolean startsInsideDay, double duration, boolean checkCloseOpenDays) {
        try {
            if (startsInsideDay) {
                if (driver.getAdverseConditions() >= 1) {
                    driver.setAdverseConditions(0);
                    DriverBL.UpdateDriver(driver);
                }

                // Measured from the stored day start, not from auxDayStartTimestamp. Example: day
                // start 00:00 and off-duty from 20:00 to 06:00 give duration 10, auxDayStart 6 and
                // residualTime 4.
                double auxDayStart = (currentEvent.getTimestamp() - driverAcum.getDayStartTimestamp()) / 3600.0;

                double residualTime = duration - auxDayStart;

                updateOffVariablesInsideDay(currentEvent, previousEvent, driver, violationList,
                        driverAcum, auxDayStart, residualTime, checkCloseOpenDays);
            } else {
                updateOffVariablesNotInsideDay(driverAcum, currentEvent);
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Scores an on-duty, YM or PS interval the way drivingDutyTime does, with three differences:
     * only the daily and cycle on-duty totals change, only the 24-hour on-duty value is stored on
     * the event, and the new day gets no adverse-condition handling or final check. Exceptions are
     * dropped without being reported.
     */
    private static void onDutyTime(Event currentEvent, Event previousEvent, Driver driver,
                                   DriverAcum driverAcum, List<Violation> violationList, long auxDayStartTimestamp,
                                   boolean startsInsideDay, double duration, boolean checkCloseOpenDays) {
        try {
            double onCycleCurrent;
            double residualTime;

            if (startsInsideDay) {
                double auxDayStart = (currentEvent.getTimestamp() - auxDayStartTimestamp) / 3600.0;

                int cycleDays = EventManagerUtil.getDaysCycle(driver.getRuleSet());

                currentEvent.setOnDuty24H(auxDayStart);

                onCycleCurrent = getOnCycleCanadaAcum(currentEvent.getHosDriverId(),
                        driverAcum.getDayStartTimestamp() - (cycleDays - 1) * 86400,
                        driverAcum.getCycleStartTimestamp(),
                        currentEvent.getTimestamp()) + duration;

                driverAcum.setOnCycleAcum(onCycleCurrent);

                // Whole days between the previous event and the new day start; 0 means a single
                // boundary. Example: on-duty from 23:00 to 02:00 gives diffDays 0, auxDayStart 2
                // and residualTime 1.
                int diffDays = (int)((auxDayStartTimestamp - previousEvent.getTimestamp()) / 86400.0);

                if (diffDays == 0) {
                    if (driverAcum.getDeferralDay() == 1) {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList,
                                true, true, checkCloseOpenDays);
                    } else {
                        residualTime = duration - auxDayStart;

                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + residualTime);

                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList,
                                true, true, checkCloseOpenDays);

                        int deferralDay = driverAcum.getDeferralDay();
                        ResetDay(driverAcum, driver);

                        driverAcum.setOnDailyAcum(auxDayStart);
                    }
                } else {
                    // The same multi-day walk as in drivingDutyTime: the partial first day is
                    // closed, each later full day is seeded with 24 hours, checked and reset, and
                    // the new day opens with auxDayStart hours.
                    long auxDayStart2 = (long)(auxDayStartTimestamp - diffDays * 86400.0);
                    residualTime = (auxDayStart2 - previousEvent.getTimestamp()) / 3600.0;

                    // On deferral day 1, the partial day plus one full day are added without a
                    // reset and the loop is skipped.
                    if (driverAcum.getDeferralDay() == 1) {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + residualTime + 24.0);
                        driverAcum.setDayStartTimestamp(auxDayStart2);
                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList,
                                true, true, checkCloseOpenDays);
                    } else {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + residualTime);
                        driverAcum.setDayStartTimestamp(auxDayStart2);
                        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList,
                                true, true, checkCloseOpenDays);
                        driverAcum.getDeferralDay();
                        ResetDay(driverAcum, driver);
                        driverAcum.setOnDailyAcum(24.0);
                    }

                    for (int i = 0; i < diffDays; i++) {
                        if (driverAcum.getDeferralDay() != 1) {
                            auxDayStart2 = (long)(auxDayStart2 + 86400.0);
                            driverAcum.setDayStartTimestamp(auxDayStart2);
                            checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList,
                                    true, true, checkCloseOpenDays);
                            driverAcum.getDeferralDay();
                            ResetDay(driverAcum, driver);

                            if (i < diffDays - 1)
                                driverAcum.setOnDailyAcum(24.0);
                        }
                    }

                    driverAcum.setDayStartTimestamp(auxDayStartTimestamp);
                    driverAcum.setOnDailyAcum(auxDayStart);
                }
            } else {
                // No boundary: the interval is added to the daily and cycle on-duty totals with no
                // check here; the caller checks only when driving starts or ends.
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
            }

        } catch(Exception ex) {
        }
    }


    /**
     * Recalculates the daily accumulators and violations of each day between the last PS event and the current day.
     *
     * @param driver               Driver whose events are evaluated.
     * @param violationList        Violations generated while running the calculations are added to this list.
     * @param deltaDays            Number of days to recalculate.
     * @param auxDayStartTimestamp Current day start epoch timestamp.
     */
    private static void runCloseOpenDays(Driver driver, List<Violation> violationList, int deltaDays,
                                         long auxDayStartTimestamp) {
        while (deltaDays > 0) {
            // Days are replayed oldest first over [startDayTimestamp, endDayTimestamp). Example:
            // deltaDays 3 replays the windows starting 3, 2 and 1 days before auxDayStartTimestamp.
            long startDayTimestamp = (long)(auxDayStartTimestamp - ((long)deltaDays * 86400.0));
            long endDayTimestamp = (long)(startDayTimestamp + 86400.0);

            try {
                // The returned ListEventInDay carries the window's events and, when present, the
                // events just before and after it, which UpdateValuesForDutyStatusChange24H uses
                // to carry the running status across the window edges.
                ListEventInDay auxListEventInDay = EventBL.GetEventsInDay(driver.getHosDriverId(), startDayTimestamp, endDayTimestamp);

                int eventCode = 0;
                int offDutyTimeDeferred = 0;

                // A deferral event in the window supplies the event code and deferred off-duty
                // time for the rebuilt day; without one, both stay 0.
                Event event = EventBL.existDeferralEventForCanada(driver.getHosDriverId(),
                        startDayTimestamp, endDayTimestamp);

                if (event != null) {
                    eventCode = event.getEventCode();
                    offDutyTimeDeferred = event.getOffDutyTimeDeferred();
                }

                // The returned accumulators are discarded: replaying a day only adds its
                // violations to violationList and leaves the caller's DriverAcum unchanged.
                UpdateValuesForDutyStatusChange24H(auxListEventInDay, driver, startDayTimestamp,
                        violationList, eventCode, offDutyTimeDeferred);

                // deltaDays drops only after a day was replayed. The first failure ends the loop,
                // so newer days are not replayed in this call.
                deltaDays--;
            } catch(Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DayEventManagerCanada.runCloseOpenDays: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
                break;
            }
        }
    }

    /**
     * Scores a sleeper-berth interval. With the stored day start inside it, the driver's adverse
     * flag is cleared and saved. The hours before the boundary update the closing day's sleeper
     * and off-duty totals, that day is checked and then reset unless it is deferral day 1, and the
     * hours after it seed the new day. Without a boundary, the event's own duration time is used
     * instead of duration. Exceptions are dropped without being reported.
     */
    private static void sbDutyTime(Event currentEvent, Event previousEvent, Driver driver,
                                   DriverAcum driverAcum, List<Violation> violationList, boolean startsInsideDay,
                                   double duration, boolean checkCloseOpenDays) {
        try {
            double auxDayStart;
            double residualTime;


            boolean isTeamDriver = IsTeamDriver(currentEvent);

            if (startsInsideDay) {
                if (driver.getAdverseConditions() >= 1) {
                    driver.setAdverseConditions(0);
                    DriverBL.UpdateDriver(driver);
                }

                // Example: day start 00:00 and sleeper from 21:00 to 05:00 give duration 8,
                // auxDayStart 5 and residualTime 3.
                auxDayStart = (currentEvent.getTimestamp() - driverAcum.getDayStartTimestamp()) / 3600.0;
                residualTime = duration - auxDayStart;

                updateSBVariables(driverAcum, residualTime, isTeamDriver);

                updateOffVariablesInsideEndDay(currentEvent, previousEvent, driverAcum, residualTime);

                checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList, true,
                        true, checkCloseOpenDays);

                if (driverAcum.getDeferralDay() != 1) {
                    ResetDay(driverAcum, driver);
                }

                // Argument order matters here: residualTime goes in as endHours and auxDayStart as
                // startHours, because updateOffVariablesInsideStartDay names the new day's hours
                // startHours.
                updateOffVariablesInsideStartDay(currentEvent, driverAcum, driver, residualTime, auxDayStart);

                updateSBVariables(driverAcum, auxDayStart, isTeamDriver);
            } else {
                updateSBVariables(driverAcum, currentEvent.getDurationTime(), isTeamDriver);
                updateOffVariablesNotInsideDay(driverAcum, currentEvent);
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Applies only while the driver's adverse flag is set. The day's driving total, plus the
     * driven part of this interval when the earlier status is D, is compared with the normal
     * driving limit, taken with adverse conditions off. Once the limit is reached, the current
     * event gets the adverse bit in memory; the previous event, if it lacks the bit, gets it too
     * and is saved and queued for transfer as an added event. Example: 12 hours driven plus 1.5
     * gives 13.5, which reaches a limit of 13.
     */
    private static void setAdverseConditions(Event currentEvent, Event previousEvent, Driver driver,
                                             DriverAcum driverAcum, long auxDayStartTimestamp,
                                             boolean startsInsideDay) {
        if (driver.getAdverseConditions() >= 1) {
            double adverseConditionsDrivingTime = driverAcum.getDrvDailyAcum();

            // Reads the raw status field, not EventBL.GetNewDutyStatus. With a boundary inside,
            // only the hours since the new day start are added; otherwise the current event's
            // duration time is added.
            if ("D".equals(previousEvent.getNewDriverStatus())) {
                double auxTime;

                if (startsInsideDay) {
                    auxTime = (currentEvent.getTimestamp() - auxDayStartTimestamp) / 3600.0;
                } else {
                    auxTime = currentEvent.getDurationTime();
                }

                adverseConditionsDrivingTime = adverseConditionsDrivingTime + auxTime;
            }


            if (adverseConditionsDrivingTime >= EventManagerUtil.getDrivingDailyHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode(), driverAcum.getDeferralDay(), false)) {
                currentEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(),
                        currentEvent.getAdverseConditions()));

                if (!EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                        previousEvent.getAdverseConditions())) {
                    previousEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(),
                            previousEvent.getAdverseConditions()));

                    EventBL.UpdateEvent(previousEvent);

                    EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
        }
    }

    /**
     * The only writer of the static lastPSEvent.
     */
    private static void setLastPSEvent(Event event) {
        DayEventManagerCanada.lastPSEvent = event;
    }


    /**
     * Scores a day spent entirely in the earlier event's status, then runs every check with
     * startsInsideDay true. On-duty statuses add 24 on-duty hours, and driving adds 24 to both
     * driving and on-duty. OFF, PU and SB mark the 8-hour and 10-hour off blocks, add 24 off-duty
     * hours, and add 24 − 8 = 16 hours past the 8-hour block to the 2-hour total, as the other
     * off-duty updaters do. SB also adds 24 sleeper hours, and any other status adds nothing.
     */
    private static DriverAcum updateAcumWith24H(Event currentEvent, Event previousEvent,
                                                Driver driver, DriverAcum driverAcum, List<Violation> violationList) {
        switch (EventBL.GetNewDutyStatus(previousEvent)) {
            case "ON":
            case "YM":
            case "PS":
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + 24.0);
                break;
            case "D":
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + 24.0);
                driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + 24.0);
                break;
            case "PU":
            case "OFF":
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOff10HDaily(1);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + 24.0);
                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + 16.0);
                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                break;
            case "SB":
                driverAcum.setSbDailyAcum(driverAcum.getSbDailyAcum() + 24.0);
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOff10HDaily(1);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + 24.0);
                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + 16.0);
                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                break;
        }
        checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList, true,
                true, true);

        return driverAcum;
    }


    /**
     * Picks the off-duty updater by where the boundary falls. A day start inside the status goes
     * to updateOffVariablesInsideStartDay, with startHours and endHours swapped so the new day's
     * hours arrive as its startHours. A next-day start inside goes to
     * updateOffVariablesInsideEndDay with the hours before that start. Otherwise
     * updateOffVariablesNotInsideDay scores the whole status.
     */
    private static void updateOffTimeValues(Event currentEvent, Event previousEvent,
                                            Driver driver, DriverAcum driverAcum, boolean startsInsideDay,
                                            boolean diffDaysInsideStatus, double endHours, double startHours) {
        if (startsInsideDay) {
            updateOffVariablesInsideStartDay(currentEvent, driverAcum, driver, startHours, endHours);
        } else if (diffDaysInsideStatus) {
            updateOffVariablesInsideEndDay(currentEvent, previousEvent, driverAcum, startHours);
        } else {
            updateOffVariablesNotInsideDay(driverAcum, currentEvent);
        }
    }


    /**
     * Splits an off-duty interval across a day boundary: startHours before it go into the closing
     * day, and endHours after it go into the new day. isBreak30H is true when the closing day
     * already holds an 8-hour block; then further off hours go to the 2-hour total in full, not
     * just the part beyond 8. The closing day is checked in each deferral branch, then reset
     * except on deferral day 1.
     */
    private static void updateOffVariablesInsideDay(Event currentEvent, Event previousEvent, Driver driver,
                                                    List<Violation> violationList,
                                                    DriverAcum driverAcum, double endHours, double startHours,
                                                    boolean checkCloseOpenDays) {
        double auxtime12H;
        boolean isBreak30H = false;

        if (driverAcum.getOff8HDailyAcum() == 8) {
            isBreak30H = true;
        }

        // Deferral day 0 has three cases: at least 10 hours before the boundary, an off
        // accumulation on the current event of at least 8 hours, or neither.
        if (driverAcum.getDeferralDay() == 0) {
            // Example with no earlier block: 10.25 hours before the boundary add 10.25 off-duty
            // hours and 2.25 to the 2-hour total. An excess under 0.5 hours is not added to the
            // 2-hour total.
            if (startHours >= 10) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                if (!isBreak30H) {
                    if (startHours - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

                checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList, true,
                        true, checkCloseOpenDays);

                ResetDay(driverAcum, driver);

                // New day: 8 or more hours form its own 8-hour block, with the excess over 8
                // counted toward 2 hours; 0.5 to 8 hours go to both the off-duty and 2-hour
                // totals; less than 0.5 hours is dropped.
                if (endHours >= 8) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + endHours);

                    if (endHours - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (endHours - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (endHours >= .5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + endHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + endHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (currentEvent.getOffAcum() >= 8.0) {
                driverAcum.setOff8HDailyAcum(8.0);

                if (startHours >= 8) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                    if (!isBreak30H) {
                        if (startHours - 8 >= .5) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if ((startHours >= .5) || ((previousEvent.getOffAcum() + startHours) >= .5)) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                    if (!isBreak30H) {
                        if (currentEvent.getOffAcum() - 8 >= .5) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (currentEvent.getOffAcum() - 8));
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }

                checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList, true,
                        true, checkCloseOpenDays);
                ResetDay(driverAcum, driver);

                // auxtime12H keeps the accumulation beyond 8 hours, for the new day's 2-hour
                // total, when the part before the boundary was under 8.
                auxtime12H = startHours < 8 ? currentEvent.getOffAcum() - 8 : 0.0;

                if (endHours >= 8) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + endHours);

                    // When the part before the boundary was under 8, it joins the new day's 2-hour
                    // total along with the excess after 8. Example: 3 hours before and 9 after add
                    // 9 off-duty hours and 1 + 3 = 4 to the 2-hour total.
                    double residualTime = endHours - 8;

                    if (startHours < 8) {
                        residualTime += startHours;
                    }

                    if (residualTime >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + residualTime);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (endHours >= .5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + endHours);
                    if (startHours < 8) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + auxtime12H);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + endHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            } else {
                // Neither case holds: each side adds its hours to both the off-duty and 2-hour
                // totals once it reaches 0.5 hours; the closing side also counts when it reaches
                // 0.5 together with the previous accumulation.
                if ((startHours >= .5) || ((previousEvent.getOffAcum() + startHours) >= .5)) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

                checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList, true,
                        true, checkCloseOpenDays);
                ResetDay(driverAcum, driver);

                if (endHours >= .5) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + endHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + endHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        } else if (driverAcum.getDeferralDay() == 1) {
            if (startHours >= 8.0) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                if (!isBreak30H) {
                    if (startHours - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if ((startHours >= .5) || ((previousEvent.getOffAcum() + startHours) >= .5)) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                if (!isBreak30H) {
                    if (currentEvent.getOffAcum() - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (currentEvent.getOffAcum() - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }

            driverAcum.setOff10HDaily(0);

            checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList, true,
                    true, checkCloseOpenDays);

            // The 10-hour marker is set again when the new day's part reaches 8 hours plus the
            // deferred off-duty time, which is divided by 60 so minutes become hours. Example: 120
            // deferred minutes make the threshold 10 hours.
            if (endHours >= driverAcum.getOffDutyTimeDeferred() / 60.0 + 8.0) {
                driverAcum.setOff10HDaily(1);
            }

            auxtime12H = startHours < 8 ? currentEvent.getOffAcum() - 8 : 0.0;

            if (endHours >= 8) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + endHours);

                if (endHours - 8 >= .5) {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (endHours - 8));
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (endHours >= .5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + endHours);
                if (startHours < 8) {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + auxtime12H);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + endHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        } else {
            // Any other deferral day: the 10-hour marker is set when the previous accumulation
            // plus the hours before the boundary reach 8 hours plus the deferred minutes over 60.
            // The closing day is then scored, checked and reset, and the new day is scored after
            // it.
            if ((previousEvent.getOffAcum() + startHours) >= (driverAcum.getOffDutyTimeDeferred() / 60.0 + 8)) {
                driverAcum.setOff10HDaily(1);
            }

            if (startHours >= 8) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                if (!isBreak30H) {
                    if (startHours - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if ((startHours >= .5) || ((previousEvent.getOffAcum() + startHours) >= .5)) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                if (!isBreak30H) {
                    if (currentEvent.getOffAcum() - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (currentEvent.getOffAcum() - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }

            checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList, true,
                    true, checkCloseOpenDays);
            ResetDay(driverAcum, driver);

            auxtime12H = startHours < 8 ? currentEvent.getOffAcum() - 8 : 0.0;

            if (endHours >= 8) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + endHours);

                if (endHours - 8 >= .5) {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (endHours - 8));
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (endHours >= .5) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + endHours);
                if (startHours < 8) {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + auxtime12H);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + endHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        }
    }


    /**
     * Scores only the part of an off-duty or sleeper interval before the next boundary,
     * startHours, into the running day; callers do the checking and resetting. It applies the same
     * 0.5-hour, 8-hour and 10-hour thresholds and the same isBreak30H rule as
     * updateOffVariablesInsideDay. On deferral day 1 the 10-hour marker is cleared. On other
     * non-zero deferral days it is set when the previous accumulation plus startHours reaches 8
     * hours plus the deferred minutes over 60.
     */
    private static void updateOffVariablesInsideEndDay(Event currentEvent, Event previousEvent,
                                                       DriverAcum driverAcum, double startHours) {
        boolean isBreak30H = false;

        if (driverAcum.getOff8HDailyAcum() == 8) {
            isBreak30H = true;
        }

        if (driverAcum.getDeferralDay() == 0) {
            if (startHours >= 10) {
                driverAcum.setOff8HDailyAcum(8.0);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                if (isBreak30H) {
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    if (startHours - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            } else {
                // Under 10 hours: with an off accumulation of at least 8 the day gets an 8-hour
                // block. Otherwise every part of 0.5 hours or more, alone or with the previous
                // accumulation, counts in full toward the 2-hour total.
                if (currentEvent.getOffAcum() >= 8.0) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    if (startHours >= 8) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                        if (isBreak30H) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        } else {
                            if (startHours - 8 >= .5) {
                                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        }
                    } else if ((startHours >= .5) || ((previousEvent.getOffAcum() + startHours) >= .5)) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                        if (isBreak30H) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        } else {
                            if (currentEvent.getOffAcum() - 8 >= .5) {
                                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (currentEvent.getOffAcum() - 8));
                                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        }
                    }
                } else {
                    if ((startHours >= .5) || ((previousEvent.getOffAcum() + startHours) >= .5)) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
        } else {
            if (driverAcum.getDeferralDay() == 1) {
                if (startHours >= 8) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                    if (isBreak30H) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        if (startHours - 8 >= .5) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }
                } else if ((startHours >= .5) || ((previousEvent.getOffAcum() + startHours) >= .5)) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                    if (isBreak30H) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        if (currentEvent.getOffAcum() - 8 >= .5) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (currentEvent.getOffAcum() - 8));
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }
                }

                driverAcum.setOff10HDaily(0);
            } else {
                if ((previousEvent.getOffAcum() + startHours) >= (driverAcum.getOffDutyTimeDeferred() / 60.0 + 8)) {
                    driverAcum.setOff10HDaily(1);
                }

                if (startHours >= 8) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                    if (isBreak30H) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        if (startHours - 8 >= .5) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }
                } else if ((startHours >= .5) || ((previousEvent.getOffAcum() + startHours) >= .5)) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                    if (isBreak30H) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        if (currentEvent.getOffAcum() - 8 >= .5) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (currentEvent.getOffAcum() - 8));
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }
                }
            }
        }
    }


    /**
     * Scores the part of an off-duty or sleeper interval after the day start into the new day,
     * which callers open after resetting the closing one. Here startHours are the hours after the
     * boundary and endHours the hours before it, the reverse of the caller's naming.
     */
    private static void updateOffVariablesInsideStartDay(Event currentEvent, DriverAcum driverAcum,
                                                         Driver driver, double endHours, double startHours) {
        double auxtime12H = 0.0;

        if (driverAcum.getDeferralDay() == 0) {
            // At least 10 hours before the boundary, so only the new part is scored: 8 or more
            // hours make an 8-hour block with the excess counted toward 2 hours, and 0.5 to 8
            // hours count in full.
            if (endHours >= 10) {
                if (startHours >= 8) {
                    driverAcum.setOff8HDailyAcum(8.0);

                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                    if (startHours - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    if (startHours >= .5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            } else {
                if (currentEvent.getOffAcum() >= 8.0) {
                    if (endHours < 8) {
                        auxtime12H = currentEvent.getOffAcum() - 8;
                    }

                    if (startHours >= 8) {
                        driverAcum.setOff8HDailyAcum(8.0);
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                        // Hours before the boundary that were under 8 are added to the 2-hour
                        // total along with the excess over 8. Example: 9 hours after and 3 before
                        // add 1 + 3 = 4.
                        double residualTime = startHours - 8;

                        if (endHours < 8) {
                            residualTime += endHours;
                        }

                        if (residualTime >= .5) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + residualTime);
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        // Under 8 hours after the boundary: the 2-hour total gets the accumulation
                        // beyond 8 when the earlier part was under 8, and otherwise the hours
                        // after the boundary.
                        if (startHours >= .5) {
                            driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                            if (endHours < 8) {
                                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + auxtime12H);
                                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            } else {
                                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                                ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        }
                    }
                } else {
                    if (startHours >= .5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
        } else {
            if (driverAcum.getDeferralDay() == 1) {
                // Deferral day 1: the 10-hour marker is set when the new day's part alone reaches
                // 8 hours plus the deferred minutes over 60. Example: 60 deferred minutes make 9
                // hours.
                if (startHours >= (driverAcum.getOffDutyTimeDeferred() / 60.0 + 8)) {
                    driverAcum.setOff10HDaily(1);
                }

                if (endHours < 8) {
                    auxtime12H = currentEvent.getOffAcum() - 8;
                }

                if (startHours >= 8) {
                    driverAcum.setOff8HDailyAcum(8.0);

                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                    if (startHours - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    if (startHours >= .5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                        if (endHours < 8) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + auxtime12H);
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        } else {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }
                }
            } else {
                // Other non-zero deferral days follow the day-1 rules but leave the 10-hour marker
                // alone.
                if (endHours < 8) {
                    auxtime12H = currentEvent.getOffAcum() - 8;
                }

                if (startHours >= 8) {
                    driverAcum.setOff8HDailyAcum(8.0);

                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);

                    if (startHours - 8 >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (startHours - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    if (startHours >= .5) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + startHours);
                        if (endHours < 8) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + auxtime12H);
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        } else {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + startHours);
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }
                }
            }
        }
    }


    /**
     * Scores an off-duty or sleeper status that did not cross the stored day start, using the
     * current event's off accumulation and duration time, both in hours. Nothing is added when the
     * accumulation is under 0.5 hours. An 8-hour block is marked when the accumulation or the
     * counted hours reach 8. The 10-hour marker is set only on deferral day 2, when either reaches
     * 8 hours plus the deferred minutes over 60.
     */
    private static void updateOffVariablesNotInsideDay(DriverAcum driverAcum, Event currentEvent) {
        double auxtime12H;

        // Off hours accumulated before this event's own duration time.
        double residualTime = currentEvent.getOffAcum() - currentEvent.getDurationTime();

        // Start of the off run, in seconds. Example: a current event at T with 3 hours accumulated
        // gives T - 10800. If that is after the day start, the whole run lies in this day and
        // xFlag becomes 1.
        double newDayTimestamp = currentEvent.getTimestamp() - (currentEvent.getOffAcum() * 3600);

        int xFlag = 0;

        if (newDayTimestamp > driverAcum.getDayStartTimestamp()) {
            xFlag = 1;
        }

        boolean isBreak30H = false;

        if (driverAcum.getOff8HDailyAcum() == 8) {
            isBreak30H = true;
        }


        if (currentEvent.getOffAcum() >= .5) {
            if (xFlag == 1) {
                // If less than 0.5 hours came before this event's duration, the whole accumulation
                // is counted; otherwise only the duration time.
                if (residualTime < .5) {
                    auxtime12H = currentEvent.getOffAcum();
                } else {
                    auxtime12H = currentEvent.getDurationTime();
                }

                // Counting 8 or more hours with no earlier block adds them to the off-duty total
                // and only the excess over 8 to the 2-hour total; otherwise all counted hours go
                // to both totals.
                if (auxtime12H >= 8 && !isBreak30H) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + auxtime12H);


                    if ((auxtime12H - 8) >= .5) {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (auxtime12H - 8));
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }

                } else {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + auxtime12H);

                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + auxtime12H);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

                if ((currentEvent.getOffAcum() >= 8) || auxtime12H >= 8) {
                    driverAcum.setOff8HDailyAcum(8.0);
                }

                if ((currentEvent.getOffAcum() >= (driverAcum.getOffDutyTimeDeferred() / 60.0 + 8)) ||
                        (auxtime12H >= (driverAcum.getOffDutyTimeDeferred() / 60.0 + 8))) {
                    if (driverAcum.getDeferralDay() == 2) {
                        driverAcum.setOff10HDaily(1);
                    }
                }
            } else {
                // The run began before the day start. If the current event falls within 0.5 hours
                // of the day start, only the time since the day start is counted; otherwise the
                // event's duration time is counted.
                double hoursSinceDayStart = (currentEvent.getTimestamp() - driverAcum.getDayStartTimestamp()) / 3600.0;

                if (hoursSinceDayStart < 0.5) {
                    auxtime12H = hoursSinceDayStart;
                } else {
                    auxtime12H = currentEvent.getDurationTime();
                }

                if (auxtime12H >= 8) {
                    driverAcum.setOff8HDailyAcum(8.0);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + auxtime12H);

                    if (!isBreak30H) {
                        if (auxtime12H - 8 >= .5) {
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + (auxtime12H - 8));
                            ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + auxtime12H);
                        ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + auxtime12H);

                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + auxtime12H);
                    ApolloLogger.getInstance().d("DayEventManagerCanadaGetAcum","After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

                if ((hoursSinceDayStart >= 8) || (auxtime12H >= 8)) {
                    driverAcum.setOff8HDailyAcum(8.0);
                }

                if ((hoursSinceDayStart >= (driverAcum.getOffDutyTimeDeferred() / 60.0 + 8)) ||
                        (auxtime12H >= (driverAcum.getOffDutyTimeDeferred() / 60.0 + 8))) {

                    if (driverAcum.getDeferralDay() == 2) {
                        driverAcum.setOff10HDaily(1);
                    }
                }
            }
        }
    }


    /**
     * Tracks the sleeper total only on deferral day 0. A solo driver's segment counts from 2
     * hours: once the total plus the segment reaches 10 it is set to 10, otherwise it keeps the
     * longest single segment rather than a sum. A team driver needs 4-hour segments and a total
     * reaching 8, which is still stored as 10, the value the rest check tests for. Example: total
     * 3 and segment 5 give 5; total 3 and segment 7 give 10.
     */
    private static void updateSBVariables(DriverAcum driverAcum, double residualTime, boolean isTeamDriver) {
        if (driverAcum.getDeferralDay() == 0) {
            if (!isTeamDriver) {
                if (residualTime >= 2) {
                    if (driverAcum.getSbDailyAcum() + residualTime >= 10) {
                        driverAcum.setSbDailyAcum(10.0);
                    } else if (residualTime > driverAcum.getSbDailyAcum()) {
                        driverAcum.setSbDailyAcum(residualTime);
                    }
                }
            } else {
                if (residualTime >= 4) {
                    if (driverAcum.getSbDailyAcum() + residualTime >= 8) {
                        driverAcum.setSbDailyAcum(10.0);
                    } else if (residualTime > driverAcum.getSbDailyAcum()) {
                        driverAcum.setSbDailyAcum(residualTime);
                    }
                }
            }
        }
    }

    /**
     * Scores one pair of events inside a one-day rebuild. It finds whether the accumulator's day
     * start and the next day start each fall strictly inside the interval, and trims the hours to
     * the part inside the day. It then adds them according to the earlier status, and when the
     * next day start was crossed, moves the day start forward and runs the rest check on the
     * finished day.
     */
    private static void updateValuesAcum(Event currentEvent, Event previousEvent, Driver driver,
                                         DriverAcum driverAcum, List<Violation> violationList) {
        int type = 0;

        double duration = (currentEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;

        long dayStartTimestamp = driverAcum.getDayStartTimestamp();
        long nextDayStartTimestamp = (long)(dayStartTimestamp + 86400.0);

        long newDayTimestampStatus = GetStartDayInsideStatus(dayStartTimestamp, previousEvent.getTimestamp(),
                currentEvent.getTimestamp());

        boolean startsInsideDay = false;

        if (newDayTimestampStatus > 0) {
            startsInsideDay = true;
        }

        long nextDayStartInsideStatus = GetStartDayInsideStatus(nextDayStartTimestamp, previousEvent.getTimestamp(),
                currentEvent.getTimestamp());

        boolean diffDaysInsideStatus = false;

        if (nextDayStartInsideStatus > 0) {
            diffDaysInsideStatus = true;
        }

        double startHours = 0;
        double endHours = 0;

        // Both boundaries inside: the status covers the whole day, so 24 hours are counted, while
        // startHours and endHours stay 0.
        if (startsInsideDay && diffDaysInsideStatus) {
            duration = 24;
        } else if (startsInsideDay) { // the current day starts during the status
            // Example: day start 0 and a status from -7200 to 10800 give endHours 3 inside the day
            // and startHours 2 before it, and duration becomes 3.
            endHours = (currentEvent.getTimestamp() - dayStartTimestamp) / 3600.0;
            startHours = (duration - endHours);
            duration = endHours;
        } else if (diffDaysInsideStatus) { // the next day starts during the status
            // Example: day start 0 and a status from 72000 to 93600 give endHours 2 after the next
            // day start and startHours 4 before it, and duration becomes 4.
            endHours = (currentEvent.getTimestamp() - nextDayStartTimestamp) / 3600.0;
            startHours = (duration - endHours);
            duration = startHours;
        }

        // Maps the earlier status to a scoring type; an unknown status gives -1 and adds nothing.
        switch (EventBL.GetNewDutyStatus(previousEvent)) {
            case "ON":
            case "YM":
                type = 1;
                break;
            case "PS":
                type = 2;
                break;
            case "PU":
            case "OFF":
                type = 3;
                break;
            case "SB":
                type = 4;
                break;
            case "D":
                type = 0;
                break;
            default:
                type = -1;
                break;
        }

        switch (type) {
            case 1:
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                break;
            case 2:
                // A PS status is scored as off-duty time when the current event has a positive off
                // accumulation, and as on-duty time otherwise.
                if (currentEvent.getOffAcum() > 0.0) {
                    updateOffTimeValues(currentEvent, previousEvent, driver, driverAcum, startsInsideDay,
                            diffDaysInsideStatus, endHours, startHours);
                } else {
                    driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                }
                break;
            case 3:
                updateOffTimeValues(currentEvent, previousEvent, driver, driverAcum, startsInsideDay,
                        diffDaysInsideStatus, endHours, startHours);
                break;
            // Sleeper time updates the sleeper total first, then counts as off-duty time before
            // the next boundary, using the trimmed duration.
            case 4:
                updateSBVariables(driverAcum, duration, IsTeamDriver(currentEvent));
                updateOffVariablesInsideEndDay(currentEvent, previousEvent, driverAcum, duration);
                break;
            case 5:
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                break;
            case 0:
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + duration);
                break;
        }

        // The day ended inside this status, so the day start moves to the next day and only the
        // rest check runs, with startsInsideDay true; the driving, on-duty and 24-hours-off checks
        // are off here.
        if (diffDaysInsideStatus) {
            driverAcum.setDayStartTimestamp(nextDayStartTimestamp);

            checkViolationsDaily(currentEvent, previousEvent, driverAcum, driver, violationList, true,
                    false, true);
        }
    }
}
