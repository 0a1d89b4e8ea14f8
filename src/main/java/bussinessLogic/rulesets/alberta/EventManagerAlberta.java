package bussinessLogic.rulesets.alberta;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.Header;
import modelClasses.event.EventInformation;

/**
 * Shift engine of the Alberta rule set: 13 h of driving and 15 h on duty in a shift, a new shift
 * after 8 h off (with the deferred off-duty time of a deferral day, or a qualifying sleeper
 * split), and the Alberta breaks (10 minutes within 4 h of driving, 30 minutes within 6 h). The
 * rule set has no daily accumulation and no cycle limit of its own (EventManagerUtil gives 0
 * hours). It runs the federal engine of EventManagerCanada with these differences: the day start
 * is not moved, no interval goes to the daily limits, the shift reset counts the deferral, and
 * the breaks are checked with the shift limits.
 */
public class EventManagerAlberta extends EventManagerCanada {
    private static final EventManagerAlberta ENGINE = new EventManagerAlberta();

    private EventManagerAlberta() {
        super("EventManagerAlberta");
    }

    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualEvent, Event lastOnDutyEvent, Driver driver,
                                                             List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        return ENGINE.update(actualEvent, lastOnDutyEvent, driver, violations, transferMotive);
    }

    /**
     * A new shift also clears the break violation flag.
     */
    @Override
    protected void ResetShift(DriverAcum driverAcum, Event actualEvent, Event lastOnDutyEvent) {
        super.ResetShift(driverAcum, actualEvent, lastOnDutyEvent);
        driverAcum.setVioBreak(0);
    }

    /**
     * 8 h of consecutive off time start a new shift. On a deferral day the deferred off-duty
     * minutes count: on day 1 they are added to the off time, on day 2 they are added to the 8 h
     * needed.
     */
    @Override
    protected boolean reachesShiftReset(Event actualEvent, DriverAcum driverAcum) {
        double deferredHours = driverAcum.getOffDutyTimeDeferred() / 60.0;
        if (driverAcum.getDeferralDay() == 1) {
            return actualEvent.getOffAcum() + deferredHours >= 8;
        }
        if (driverAcum.getDeferralDay() == 2) {
            return actualEvent.getOffAcum() >= deferredHours + 8;
        }
        return actualEvent.getOffAcum() >= 8;
    }

    @Override
    protected void advanceDayStart(DriverAcum driverAcum, Event actualEvent) {
    }

    @Override
    protected void bookDay(Event actualEvent, Event lastOnDutyEvent, Driver driver, DriverAcum driverAcum, List<Violation> violations, int transferMotive) {
    }

    /**
     * Alberta breaks. When driving resumes, the stop since the previous driving block must be at
     * least 10 minutes after 3 to 4 h of driving and 30 minutes after more than 4 up to 6 h. A
     * single driving period over 6 h (and under the shift limit) is a missed 30-minute break from
     * its sixth hour.
     */
    @Override
    protected void checkBreaks(Event actualEvent, Event lastOnDutyEvent, DriverAcum driverAcum, Driver driver,
                               List<Violation> violations, boolean isActualEventDriving, boolean isLastEventDriving) {
        if (isActualEventDriving && driverAcum.getDrvShiftAcum() > 0) {
            Header drivingEvent = EventBL.FindEventDriving(driver, driverAcum.getShiftStartTimestamp(), actualEvent);
            Header afterDriving = drivingEvent != null ? EventBL.GetAfter(driver.getHosDriverId(), drivingEvent.getTimestamp()) : null;
            if (afterDriving != null) {
                double drivingHours = (afterDriving.getTimestamp() - drivingEvent.getTimestamp()) / 3600.0;
                int breakMinutes = (int) Math.floor((actualEvent.getTimestamp() - afterDriving.getTimestamp()) / 60.0);
                if (drivingHours >= 3 && drivingHours <= 4 && breakMinutes < 10) {
                    violations.add(new Violation(actualEvent.getHosDriverId(), lastOnDutyEvent.getTimestamp(), actualEvent.getTimestamp(),
                            EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 10), " 10 Minutes break Shift Driving"));
                    driverAcum.setVioBreak(1);
                } else if (drivingHours > 4 && drivingHours <= 6 && breakMinutes < 30) {
                    violations.add(new Violation(actualEvent.getHosDriverId(), lastOnDutyEvent.getTimestamp(), actualEvent.getTimestamp(),
                            EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 30), " 30 Minutes break Shift Driving"));
                    driverAcum.setVioBreak(1);
                }
            }
        }
        double hours = actualEvent.getDurationTime();
        if (isLastEventDriving && allowedShiftDriving > 0 && hours > 6 && hours < allowedShiftDriving) {
            long startTimestamp = (long) (actualEvent.getTimestamp() - (hours - 6) * 3600.0);
            violations.add(new Violation(actualEvent.getHosDriverId(), lastOnDutyEvent.getTimestamp(), startTimestamp,
                    EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 31), "  30 Minutes break Shift Driving after 6 Hours Driving"));
            driverAcum.setVioBreak(1);
        }
    }
}
