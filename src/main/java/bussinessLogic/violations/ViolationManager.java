package bussinessLogic.violations;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

/**
 * Works out, for one rule set, the violations ahead of the driver from the last duty status and
 * the accumulators: the hour limits are passed in (shift driving, shift on-duty, cycle on-duty,
 * daily driving, daily on-duty) and amountExemption is the exempted time in hours. Violation
 * timestamps are epoch seconds; a code of -1 marks an upcoming reset instead of a violation.
 */
public interface ViolationManager {

    /**
     * The earliest upcoming violation, or null when none is ahead.
     */
    Violation getNextViolation(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                               int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours,
                               int drivingDailyHours, int onDutyDailyHours, double amountExemption);

    /**
     * Every upcoming violation (used to schedule the alerts).
     */
    List<Violation> getNextViolations(Driver driver, Event actualEvent, DriverAcum driverAcum, int ruleSet,
                                      int drivingShiftHours, int onDutyShiftHours, int onDutyCycleHours,
                                      int drivingDailyHours, int onDutyDailyHours, double amountExemption);
}
