package modelClasses;

import java.util.ArrayList;
import java.util.List;

import modelClasses.event.Event;

/**
 * One stretch of driving recorded with no driver logged in: the driving event that opened it, the
 * intermediate (movement) events of it and the on-duty event that closed it. select marks the
 * stretches the driver chose to claim.
 */
public class UnidentifiedLog
{
    private final Event drivingEvent;
    private Event onDutyEvent;
    private final List<Event> movementEvents = new ArrayList<>();
    private boolean select = false;

    public UnidentifiedLog(Event drivingEvent, Event onDutyEvent)
    {
        this.drivingEvent = drivingEvent;
        this.onDutyEvent = onDutyEvent;
    }

    public Event getDrivingEvent() { return drivingEvent; }

    public List<Event> getMovementEvents() { return movementEvents; }

    public Event getOnDutyEvent() { return onDutyEvent; }

    public boolean isSelect() { return select; }

    public void setOnDutyEvent(Event onDutyEvent) { this.onDutyEvent = onDutyEvent; }

    public void setSelect(boolean select) { this.select = select; }
}
