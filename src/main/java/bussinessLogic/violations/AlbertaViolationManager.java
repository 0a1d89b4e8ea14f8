/*
 * Predicts upcoming hours-of-service violations for a driver from the latest event: short breaks,
 * a break after six hours of driving, the driving and on-duty shift limits, and the elapsed shift
 * window. Both public methods first decide, from the new duty status, the off-duty time around the
 * event and the driver's deferral day, whether the shift has been reset; after a reset no
 * prediction is made. Otherwise five private builders each return a violation or null, all timed
 * from the current clock in epoch seconds plus exemption hours. getNextViolation keeps the
 * earliest of them and getNextViolations returns all of them.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.Header;

import services.ApolloLogger;

import utils.MyApplication;

public class AlbertaViolationManager implements ViolationManager {

    private static final String TAG = "AlbertaViolationManager";

    /**
     * Predicts a missed short break right after leaving driving: the status must not be D, less
     * than half an hour may have passed since the event, and neither shift limit may be reached.
     * It looks up a header through EventBL.FindEventDriving from the shift start and the header
     * that follows it, and the hours between them pick the break: 3 to 4 hours needs 10 minutes,
     * over 4 up to 6 hours needs 30 minutes. Any other span, or a failed lookup, gives null.
     */
    private Violation buildNextBreakShiftDrivingViolation(DriverAcum drvAcum, String newDutyStatus,
                                                          double readjustment, long tsLastRegularAlteringSequence, Driver driver, Event actualEvent,
                                                          long actualEventTs, double drivingShiftHours, double onDutyShiftHours,
                                                          double amountExemption) {
        if (!newDutyStatus.equals("D")
                && !(readjustment >= 0.5)
                && !(drvAcum.getDrvShiftAcum() >= drivingShiftHours)
                && !(drvAcum.getOnShiftAcum() >= onDutyShiftHours)) {

            Header ed = EventBL.FindEventDriving(driver, drvAcum.getShiftStartTimestamp(), actualEvent);
            if (null != ed) {
                Header edAfter = EventBL.GetAfter(driver.getHosDriverId(), ed.getTimestamp());
                if (null != edAfter) {
                    // Hours between the two headers, e.g. 12600 s is 3.5 h, which selects the
                    // 10-minute case.
                    double diff = (double) (edAfter.getTimestamp() - ed.getTimestamp()) / (60 * 60);
                    // Despite its name this holds whole minutes since the event: 0.1 h becomes 6.
                    // Because readjustment is below 0.5 here, the value is always below 30.
                    int amountOfAccumedSecondsOnOff = (int) Math.floor(readjustment * 60);
                    // A span of exactly 4 hours takes this branch; if 10 or more minutes have then
                    // passed, the else-if cannot match and null is returned.
                    if (diff >= 3 && diff <= 4 && amountOfAccumedSecondsOnOff < 10) {
                        int ruleSet = driver.getRuleSet();
                        int code = EventManagerUtil.getShiftBreakViolationCode(ruleSet, 10);
                        // The minutes still missing from 10 are added to now: with 6 minutes
                        // passed, now plus 240 s plus the exemption seconds.
                        long violationTimestamp = actualEventTs + (10 - amountOfAccumedSecondsOnOff) * 60 + (long) (amountExemption * 3600);
                        Violation violation = new Violation(drvAcum.getHosDriverId(), violationTimestamp, violationTimestamp, code, " 10 Minutes break Shift Driving Violation");
                        ApolloLogger.getInstance().d(TAG, "In buildNextBreakShiftDrivingViolation 1 Triggered violation: " + " 10 Minutes break Shift Driving Violation" + new Gson().toJson(violation));
                        return violation;
                    } else if (diff > 4 && diff <= 6) {
                        if (amountOfAccumedSecondsOnOff < 30) {
                            int ruleSet = driver.getRuleSet();
                            int code = EventManagerUtil.getShiftBreakViolationCode(ruleSet, 30);
                            // Same timing against 30 minutes: 12 minutes passed gives now plus
                            // 1080 s.
                            long violationTimestamp = actualEventTs + (30 - amountOfAccumedSecondsOnOff) * 60 + (long) (amountExemption * 3600);
                            Violation violation = new Violation(drvAcum.getHosDriverId(), violationTimestamp, violationTimestamp, code, " 30 Minutes break Shift Driving Violation");
                            ApolloLogger.getInstance().d(TAG, "In buildNextBreakShiftDrivingViolation 2 Triggered violation: " + " 30 Minutes break Shift Driving Violation" + new Gson().toJson(violation));
                            return violation;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Predicts the 30-minute break due after six hours, only while the status is D. readjustment
     * is the hours since the event, so adding 6 minus it to now lands at event time plus 6 hours.
     * Once 6 or more hours have passed, nothing is returned.
     */
    private Violation buildNextBreakShiftDrivingViolation2(DriverAcum drvAcum, String newDutyStatus,
                                                           double readjustment, long tsLastRegularAlteringSequence, Driver driver, Event actualEvent,
                                                           long actualEventTs, double drivingShiftHours, double onDutyShiftHours,
                                                           double amountExemption) {

        // a break is due after 6 hours of driving
        if (newDutyStatus.equals("D") && readjustment < 6) {
            int ruleSet = driver.getRuleSet();
            int code = EventManagerUtil.getShiftBreakViolationCode(ruleSet, 31);
            // Driving that began 2 hours ago gives (6 - 2) h, 14400 s, after now; exemption hours
            // are converted to seconds the same way.
            long violationTimestamp = (long) ((6 - readjustment) * 60 * 60) + actualEventTs + (long) (amountExemption * 60 * 60);
            Violation violation = new Violation(drvAcum.getHosDriverId(), violationTimestamp, violationTimestamp, code, " 30 Minutes break Shift Driving after 6 Hours Driving");
            ApolloLogger.getInstance().d(TAG, "In buildNextBreakShiftDrivingViolation2 Triggered violation: " + " 30 Minutes break Shift Driving after 6 Hours Driving" + new Gson().toJson(violation));
            return violation;
        }
        return null;

    }

    /**
     * Driving-limit prediction for status D only, timed from now minus the hours already spent
     * since the event: a 13-hour limit with 9 accumulated and 1 hour since the event gives now
     * plus 10800 s. Kept only if after now, so a limit already exceeded gives null.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String newDutyStatus,
                                                     double readjustment, long actualEventTimestamp,
                                                     int drivingShiftHours, int ruleSet, double amountExemption) {
        if (newDutyStatus.equals("D")) {

            double durationHours = drivingShiftHours - driverAcum.getDrvShiftAcum() - readjustment;
            double durationInSeconds = durationHours * 60 * 60;
            // The sum is truncated to whole seconds once, then the truncated exemption seconds are
            // added.
            long violationTimestamp = (long) (actualEventTimestamp + durationInSeconds) + (long) (amountExemption * 60 * 60);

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
     * Same pattern for the on-duty shift limit, for any status except OFF, PU, SB and ON-WT: 14
     * allowed, 10 accumulated and 0.5 hours since the event gives now plus 12600 s.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum, String newDutyStatus,
                                                    double readjustment, long actualEventTimestamp,
                                                    int shiftHours, int ruleSet, double amountExemption) {
        if (!newDutyStatus.equals("OFF")
                && !newDutyStatus.equals("PU")
                && !newDutyStatus.equals("SB")
                && !newDutyStatus.equals("ON-WT")) {

            double durationHours = shiftHours - driverAcum.getOnShiftAcum() - readjustment;
            double durationInSeconds = durationHours * 60 * 60;
            long violationTimestamp = (long) (actualEventTimestamp + durationInSeconds) +
                    (long) (amountExemption * 60 * 60);
            if (violationTimestamp > actualEventTimestamp) {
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
     * Predicts the end of the elapsed shift window: the allowed hours for the rule set and
     * jurisdiction, extended by off time counted since the shift start, minus the hours from the
     * shift start until now. With 16 allowed, 2 off and 10 elapsed, 8 hours remain, giving now
     * plus 28800 s. Skipped for OFF, PU, SB and ON-WT, and null once the window has already
     * closed.
     */
    private Violation buildNextShiftViolation(Event actualEvent, DriverAcum driverAcum,
                                              long actualEventTimestamp, int ruleset,
                                              String newDutyStatus, Driver driver,
                                              double amountExemption) {
        if (!newDutyStatus.equals("OFF")
                && !newDutyStatus.equals("PU")
                && !newDutyStatus.equals("SB")
                && !newDutyStatus.equals("ON-WT")) {


            //calculations in hours

            int shiftHoursAmount = EventManagerUtil.getShiftHoursAmount(ruleset, driver.getJurisdictionCode());
            // Off time is measured over the events between the shift start and the actual event,
            // fetched here and handed to EventBL.GetOffTimeFromStartShift.
            double offTimeFromStartShift = EventBL.GetOffTimeFromStartShift(driver, driverAcum, actualEvent,
                    EventBL.GetEventsByTimestamps
                            (driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp()));
            // Dividing by 60.0 keeps fractional hours that integer division would drop.
            double elapsedShiftHours = (actualEventTimestamp - driverAcum.getShiftStartTimestamp()) / (60.0 * 60.0);
            double remainedShiftHours = shiftHoursAmount + offTimeFromStartShift - elapsedShiftHours;
            long violationTimestamp = (long) (actualEventTimestamp + remainedShiftHours * 60 * 60) +
                    (long) (amountExemption * 60 * 60);

            if (violationTimestamp > actualEventTimestamp) {
                int violationCode = EventManagerUtil.getShiftViolationCode(ruleset);
                String violationDescription = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, shiftHoursAmount);
                Violation violation = new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationDescription);
                ApolloLogger.getInstance().d(TAG, "In buildNextShiftViolation Triggered violation: " + violationDescription + new Gson().toJson(violation));
                return violation;
            }
        }

        return null;
    }


    /**
     * Returns the earliest predicted violation or null. A reset suppresses all five builders;
     * otherwise they run in a fixed order, and a later result replaces the stored one only with a
     * strictly smaller timestamp, so a tie keeps the one built first.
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
        // Epoch seconds, the unit of event and shift-start timestamps.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        // Hours since the event; it is the readjustment value for the builders below.
        double intervalFromLastEvent = (double) (currentTimestamp - actualEvent.getTimestamp()) / (60 * 60);
        // Off-duty hours recorded on the event, later added to the time since the event.
        double offDailyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        driverAcum.getOffDailyAcum();
        boolean isReset = false;

        // ON-WT enters this block but can never reset, because the inner check excludes it;
        // statuses outside these four skip the reset logic and leave isReset false.
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB") || newDutyStatus.equals("ON-WT")) {
            double offDuration = offDailyAcum + intervalFromLastEvent;

            // enough off-duty time (not waiting time) resets the shift
            if (!newDutyStatus.equals("ON-WT")) {
                // With no deferral, a single off period since the event that reaches the shift
                // reset hours resets outright. A combined period reaching them resets only if the
                // previous event's off time, counted without waiting time, is at least 8 hours.
                if (driverAcum.getDeferralDay() == 0) {
                    if (intervalFromLastEvent >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                        isReset = true;
                    } else if (offDuration >= EventManagerUtil.getShiftResetHours(ruleSet)) {

                        // Without an earlier event the combined period cannot reset the shift.
                        Event previousEvent = EventBL.GetBefore(driver.getHosDriverId(), actualEvent.getTimestamp());
                        if (previousEvent != null) {
                            double offAccumWithoutEffectOfExemption = EventManagerOilfieldCanada.
                                    countOffAcumWithoutWaitingTime(previousEvent, intervalFromLastEvent, driver);

                            if (offAccumWithoutEffectOfExemption >= 8) {
                                isReset = true;
                            }
                        }
                    }

                } else if (driverAcum.getDeferralDay() == 1) {
                    // Deferred off time is kept in minutes, so it is divided by 60 and added to
                    // the current off period: 120 deferred minutes plus 6 hours off gives 8 and
                    // resets.
                    offDuration = driverAcum.getOffDutyTimeDeferred() / 60.0 + offDuration;
                    if (offDuration >= 8) {
                        isReset = true;
                    }
                } else if (driverAcum.getDeferralDay() == 2) {
                    // On deferral day 2 the deferred time raises the threshold instead: 120
                    // deferred minutes require 10 hours off. Any other deferral-day value never
                    // resets.
                    if (offDuration >= driverAcum.getOffDutyTimeDeferred() / 60.0 + 8) {
                        isReset = true;
                    }
                }
            }
        }

        Violation storedViolation = null;

        //it's reset, no violation is expected
        if (!isReset) {
            Violation lastShiftDrivingViolation = buildNextBreakShiftDrivingViolation(driverAcum, newDutyStatus, intervalFromLastEvent, actualEvent.getTimestamp(), driver, actualEvent,
                    currentTimestamp, drivingShiftHours, onDutyShiftHours, amountExemption);
            if (null != lastShiftDrivingViolation) {
                storedViolation = lastShiftDrivingViolation;
            }

            Violation lastShiftDrivingViolation2 = buildNextBreakShiftDrivingViolation2(driverAcum, newDutyStatus, intervalFromLastEvent, actualEvent.getTimestamp(), driver, actualEvent,
                    currentTimestamp, drivingShiftHours, onDutyShiftHours, amountExemption);
            if (null != lastShiftDrivingViolation2) {
                if (null == storedViolation || lastShiftDrivingViolation2.getViolationTimestamp() < storedViolation.getViolationTimestamp()) {
                    storedViolation = lastShiftDrivingViolation2;
                }
            }

            // Passing now together with the elapsed hours as readjustment times the driving and
            // on-duty limits from the present rather than from the event.
            Violation lastDrivingShiftViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, intervalFromLastEvent,
                    currentTimestamp, drivingShiftHours, ruleSet, amountExemption);

            if (null != lastDrivingShiftViolation) {
                if (null == storedViolation || lastDrivingShiftViolation.getViolationTimestamp() < storedViolation.getViolationTimestamp()) {
                    storedViolation = lastDrivingShiftViolation;
                }
            }

            Violation lastOnDutyShiftViolation = buildNextShiftOnDutyViolation(driverAcum, newDutyStatus, intervalFromLastEvent, currentTimestamp, onDutyShiftHours, ruleSet, amountExemption);

            if (null != lastOnDutyShiftViolation) {
                if (null == storedViolation || (lastOnDutyShiftViolation.getViolationTimestamp() < storedViolation.getViolationTimestamp())) {
                    storedViolation = lastOnDutyShiftViolation;
                }
            }

            Violation lastShiftViolation = buildNextShiftViolation(actualEvent, driverAcum, currentTimestamp, ruleSet,
                    newDutyStatus, driver, amountExemption);
            if (null != lastShiftViolation) {
                if (null == storedViolation || lastShiftViolation.getViolationTimestamp() < storedViolation.getViolationTimestamp()) {
                    storedViolation = lastShiftViolation;
                }
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violation: " + storedViolation);

        return storedViolation;
    }

    /**
     * Runs the same reset decision and the same five builders as getNextViolation, but collects
     * every non-null prediction in build order; the list is empty, not null, after a reset or when
     * nothing is pending.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum,
                                             int ruleSet, int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours,
                                             int drivingDailyHours, int drivingWeeklyHours, double amountExemption) {

        ApolloLogger.getInstance().d(TAG, "getNextViolation2: "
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
        double offDailyAcum = EventManagerUtil.getOffDutyDuration(ruleSet, actualEvent);
        driverAcum.getOffDailyAcum();
        boolean isReset = false;

        // Mirrors the reset decision in getNextViolation step for step, including the deferral-day
        // branches and the 8-hour thresholds.
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB") || newDutyStatus.equals("ON-WT")) {
            double offDuration = offDailyAcum + intervalFromLastEvent;

            // enough off-duty time (not waiting time) resets the shift
            if (!newDutyStatus.equals("ON-WT")) {
                if (driverAcum.getDeferralDay() == 0) {
                    if (intervalFromLastEvent >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                        isReset = true;
                    } else if (offDuration >= EventManagerUtil.getShiftResetHours(ruleSet)) {

                        // As in the single-result method, a missing earlier event leaves isReset
                        // false on this path.
                        Event previousEvent = EventBL.GetBefore(driver.getHosDriverId(), actualEvent.getTimestamp());
                        if (previousEvent != null) {
                            double offAccumWithoutEffectOfExemption = EventManagerOilfieldCanada.
                                    countOffAcumWithoutWaitingTime(previousEvent, intervalFromLastEvent, driver);

                            if (offAccumWithoutEffectOfExemption >= 8) {
                                isReset = true;
                            }
                        }
                    }

                } else if (driverAcum.getDeferralDay() == 1) {
                    offDuration = driverAcum.getOffDutyTimeDeferred() / 60.0 + offDuration;
                    if (offDuration >= 8) {
                        isReset = true;
                    }
                } else if (driverAcum.getDeferralDay() == 2) {
                    if (offDuration >= driverAcum.getOffDutyTimeDeferred() / 60.0 + 8) {
                        isReset = true;
                    }
                }
            }
        }

        //it's reset, the violations list stays empty
        if (!isReset) {
            Violation lastShiftDrivingViolation = buildNextBreakShiftDrivingViolation(driverAcum, newDutyStatus, intervalFromLastEvent, actualEvent.getTimestamp(), driver, actualEvent,
                    currentTimestamp, drivingShiftHours, onDutyShiftHours, amountExemption);
            if (null != lastShiftDrivingViolation) {
                violations.add(lastShiftDrivingViolation);
            }

            Violation lastShiftDrivingViolation2 = buildNextBreakShiftDrivingViolation2(driverAcum, newDutyStatus, intervalFromLastEvent, actualEvent.getTimestamp(), driver, actualEvent,
                    currentTimestamp, drivingShiftHours, onDutyShiftHours, amountExemption);
            if (null != lastShiftDrivingViolation2) {
                violations.add(lastShiftDrivingViolation2);
            }

            Violation lastDrivingShiftViolation = buildNextShiftDrivingViolation(driverAcum, newDutyStatus, intervalFromLastEvent,
                    currentTimestamp, drivingShiftHours, ruleSet, amountExemption);

            if (null != lastDrivingShiftViolation) {
                violations.add(lastDrivingShiftViolation);
            }

            Violation lastOnDutyShiftViolation = buildNextShiftOnDutyViolation(driverAcum, newDutyStatus, intervalFromLastEvent, currentTimestamp, onDutyShiftHours, ruleSet, amountExemption);

            if (null != lastOnDutyShiftViolation) {
                violations.add(lastOnDutyShiftViolation);
            }

            Violation lastShiftViolation = buildNextShiftViolation(actualEvent, driverAcum, currentTimestamp, ruleSet,
                    newDutyStatus, driver, amountExemption);
            if (null != lastShiftViolation) {
                violations.add(lastShiftViolation);
            }
        }

        ApolloLogger.getInstance().d(TAG, "Returning stored violations: " + new Gson().toJson(violations));

        return violations;
    }
}
