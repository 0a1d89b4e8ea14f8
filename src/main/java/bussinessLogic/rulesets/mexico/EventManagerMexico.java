package bussinessLogic.rulesets.mexico;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Engine of the Mexican rule set: a 30-minute break after at most 5 h of driving (the break is
 * GetShiftBreakHoursAmount hours of driving), at most 14 h of driving in a shift, and a new shift
 * after 8 h of consecutive off time. There is no cycle limit. Timestamps are epoch seconds and
 * amounts hours.
 */
public class EventManagerMexico {
    private static final String TAG = "EventManagerMexico";
    private static final double BREAK_HOURS = 0.5;
    private static final double SHIFT_RESET_HOURS = 8;

    /**
     * Books the interval since beforeDuty (in beforeDuty's status) on actualDuty and the driver's
     * accumulator, collects the violations it causes, then stores the event, the violations and
     * the accumulator.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver,
                                                             List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        if (violations == null) {
            violations = new ArrayList<>();
        }
        DriverAcum driverAcum = null;
        try {
            driverAcum = DriverAcumBL.GetDriverAcum(actualDuty.getHosDriverId());
            if (driverAcum == null || beforeDuty == null) {
                boolean isNew = driverAcum == null;
                driverAcum = newDriverAcum(actualDuty.getHosDriverId(), actualDuty.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, actualDuty.getTimestamp()));
                if (isNew) {
                    DriverAcumBL.AddDriverAcum(driverAcum);
                }
            }

            if (beforeDuty != null) {
                applyInterval(actualDuty, beforeDuty, driver, driverAcum, violations);
            }

            actualDuty.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), driverAcum, actualDuty, beforeDuty));
            int hosHeaderId = EventBL.AddEvent(actualDuty);
            if (hosHeaderId > 0) {
                actualDuty.setHosHeaderId(hosHeaderId);
                EventBL.AddEventToTransfer(actualDuty, transferMotive);
                for (Violation violation : ViolationBL.RemoveRepeatedViolations(violations)) {
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransfer(violation);
                }
                DriverAcumBL.UpdateDriverAcum(driverAcum, "EventManagerMexico 1");
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventManagerMexico.UpdateValuesForDutyStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return driverAcum;
    }

    static DriverAcum newDriverAcum(int hosDriverId, long timestamp, long cycleStartTimestamp) {
        return new DriverAcum(hosDriverId, 0D, 0D, 0D, timestamp, cycleStartTimestamp,
                0, 0, 0, 0, 0.0, timestamp, 0,
                timestamp, 0, timestamp, 0,
                timestamp, 0.0, 0.0, 0.0, 0.0, 0,
                0.0, 0, cycleStartTimestamp, cycleStartTimestamp, 0, 0,
                0, 0, 0, 0, 0.0, 0, 0.0, 0L);
    }

    /**
     * The accounting of one interval, without storing anything: the time from beforeDuty to
     * actualDuty counts in beforeDuty's status.
     */
    static void applyInterval(Event actualDuty, Event beforeDuty, Driver driver, DriverAcum driverAcum, List<Violation> violations) {
        String beforeStatus = EventBL.GetNewDutyStatus(beforeDuty);
        String actualStatus = EventBL.GetNewDutyStatus(actualDuty);
        double duration = (actualDuty.getTimestamp() - beforeDuty.getTimestamp()) / 3600.0;
        actualDuty.setDurationTime(duration);
        // Each branch sets only its own amount: a replayed event must not keep the others from
        // the interval it had before an edit.
        actualDuty.setDriving(0);
        actualDuty.setOnDuty(0);
        actualDuty.setOffDuty(0);

        switch (beforeStatus) {
            case "OFF":
            case "SB":
            case "PU":
                actualDuty.setOffDuty(duration);
                actualDuty.setOffAcum(beforeDuty.getOffAcum() + duration);
                actualDuty.setOnAcum(beforeDuty.getOnAcum());
                actualDuty.setdAcum(beforeDuty.getdAcum());
                if (actualDuty.getOffAcum() >= BREAK_HOURS) {
                    driverAcum.setLastBreakTimestamp(actualDuty.getTimestamp());
                    driverAcum.setVioBreak(0);
                }
                if (actualDuty.getOffAcum() >= SHIFT_RESET_HOURS) {
                    resetShift(driverAcum, actualDuty, beforeDuty);
                }
                break;
            case "D":
                if (EventBL.isEventDrivingAutomatic(beforeDuty) && beforeDuty.getClientData1() == 1) {
                    break;
                }
                double driving = Math.abs(duration - EventBL.GetAmountExemption(beforeDuty, actualDuty, driver));
                actualDuty.setOnDuty(driving);
                actualDuty.setDriving(driving);
                actualDuty.setOffAcum(0);
                actualDuty.setOnAcum(beforeDuty.getOnAcum() + driving);
                actualDuty.setdAcum(beforeDuty.getdAcum() + driving);
                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + driving);
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + driving);
                break;
            default:
                // ON, YM and PS are on-duty time.
                double onDuty = Math.abs(duration - EventBL.GetAmountExemption(beforeDuty, actualDuty, driver));
                actualDuty.setOnDuty(onDuty);
                actualDuty.setOffAcum(0);
                actualDuty.setOnAcum(beforeDuty.getOnAcum() + onDuty);
                actualDuty.setdAcum(beforeDuty.getdAcum());
                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDuty);
                break;
        }

        if ("D".equals(actualStatus) || "D".equals(beforeStatus)) {
            checkViolations(actualDuty, beforeDuty, driver, driverAcum, violations, "D".equals(actualStatus), "D".equals(beforeStatus));
        }
    }

    private static void resetShift(DriverAcum driverAcum, Event actualDuty, Event beforeDuty) {
        driverAcum.setDrvShiftAcum(0);
        driverAcum.setOnShiftAcum(0);
        driverAcum.setShiftStartTimestamp(actualDuty.getTimestamp());
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        actualDuty.setOnAcum(0);
        actualDuty.setdAcum(0);
        if (beforeDuty.getResetType() == 1) {
            beforeDuty.setResetType(0);
        }
        actualDuty.setResetType(1);
    }

    /**
     * Starting to drive at or over a limit dates the violation at the event; ending a drive past
     * it dates the violation at the moment the limit was crossed.
     */
    private static void checkViolations(Event actualDuty, Event beforeDuty, Driver driver, DriverAcum driverAcum,
                                        List<Violation> violations, boolean startsDriving, boolean endsDriving) {
        int ruleSet = driver.getRuleSet();

        int breakHours = EventManagerUtil.GetShiftBreakHoursAmount(ruleSet);
        if (breakHours > 0 && driverAcum.getVioBreak() == 0) {
            // A stored copy of actualDuty (a replay after an edit) still holds the driving of its
            // old interval, so the events are read up to just before it and its own driving added.
            List<Event> sinceBreak = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getLastBreakTimestamp(), actualDuty.getTimestamp() - 1);
            double drivingSinceBreak = getDrivingHoursSince(sinceBreak, driverAcum.getLastBreakTimestamp(), driver.getHosDriverId());
            if (endsDriving) {
                drivingSinceBreak += actualDuty.getDriving();
            }
            long effective = -1;
            if (startsDriving && drivingSinceBreak >= breakHours) {
                effective = actualDuty.getTimestamp();
            } else if (endsDriving && drivingSinceBreak > breakHours) {
                effective = (long) (actualDuty.getTimestamp() - (drivingSinceBreak - breakHours) * 3600.0);
            }
            if (effective != -1) {
                Violation violation = new Violation(actualDuty.getHosDriverId(), beforeDuty.getTimestamp(), effective, 4,
                        MyApplication.GetAppContext().getString(R.string.break_minutes));
                driverAcum.setVioBreak(1);
                violations.add(violation);
                ApolloLogger.getInstance().d(TAG, "Break violation: " + new Gson().toJson(violation));
            }
        }

        int drivingLimit = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, driver.getJurisdictionCode(), false);
        int code = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
        if (drivingLimit > 0 && code > 0 && driverAcum.getVioDrvShift() == 0) {
            long effective = -1;
            if (startsDriving && driverAcum.getDrvShiftAcum() >= drivingLimit) {
                effective = actualDuty.getTimestamp();
            } else if (endsDriving && driverAcum.getDrvShiftAcum() > drivingLimit) {
                effective = (long) (actualDuty.getTimestamp() - (driverAcum.getDrvShiftAcum() - drivingLimit) * 3600.0);
            }
            if (effective != -1) {
                Violation violation = new Violation(actualDuty.getHosDriverId(), beforeDuty.getTimestamp(), effective, code,
                        MyApplication.GetAppContext().getString(R.string.hours_driving, drivingLimit));
                driverAcum.setVioDrvShift(1);
                violations.add(violation);
                ApolloLogger.getInstance().d(TAG, "Shift driving violation: " + new Gson().toJson(violation));
            }
        }
    }

    /**
     * Driving hours after timeStampLastBreak, from the events stored since then: each event's
     * driving time, and, when the first event comes after the break while the driver was driving
     * at the break, the time from the break to that event.
     */
    public static double getDrivingHoursSince(List<Event> events, long timeStampLastBreak, int hosDriverId) {
        double drivingHours = 0;
        if (events == null || events.isEmpty()) {
            return drivingHours;
        }
        Event first = events.get(0);
        if (first.getTimestamp() > timeStampLastBreak) {
            Event beforeBreak = EventBL.GetBefore(hosDriverId, timeStampLastBreak);
            if (beforeBreak != null && "D".equals(beforeBreak.getNewDriverStatus())) {
                drivingHours += (first.getTimestamp() - timeStampLastBreak) / 3600.0;
            }
        }
        for (int i = 1; i < events.size(); i++) {
            if (events.get(i).getTimestamp() > timeStampLastBreak) {
                drivingHours += events.get(i).getDriving();
            }
        }
        return drivingHours;
    }

    /**
     * Length in seconds of the off-duty break (OFF, SB or PU, unbroken) that reaches up to now,
     * counted from no earlier than fromTimestamp nor the last break; 0 when the driver is not off
     * duty or the break is shorter than 30 minutes.
     */
    public static long getLast30BreakAccumulated(long lastBreakTimestamp, long fromTimestamp, Event lastEvent, int hosDriverId, long now) {
        if (lastEvent == null || !isOff(EventBL.GetNewDutyStatus(lastEvent))) {
            return 0;
        }
        long start = lastEvent.getTimestamp();
        long limit = Math.max(fromTimestamp, lastBreakTimestamp);
        Event previous = EventBL.GetBefore(hosDriverId, start);
        while (previous != null && previous.getTimestamp() >= limit && isOff(EventBL.GetNewDutyStatus(previous))) {
            start = previous.getTimestamp();
            previous = EventBL.GetBefore(hosDriverId, start);
        }
        start = Math.max(start, fromTimestamp);
        long duration = now - start;
        return duration >= BREAK_HOURS * 3600 ? duration : 0;
    }

    private static boolean isOff(String status) {
        return "OFF".equals(status) || "SB".equals(status) || "PU".equals(status);
    }
}
