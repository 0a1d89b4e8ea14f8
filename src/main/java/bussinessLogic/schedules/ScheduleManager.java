package bussinessLogic.schedules;

import java.util.List;

import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;

/**
 * Turns the violations ahead of a driver into the alert schedules (possible violation warnings
 * and the violation itself) for the driver's current duty status.
 */
public interface ScheduleManager {
    List<Schedule> getSchedules(List<Violation> violations, Event event);
}
