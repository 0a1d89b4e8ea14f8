package modelClasses;

import java.util.ArrayList;
import java.util.List;

import modelClasses.event.Event;

/**
 * The events of one day with the last event before it and the first event after it (null when
 * there is none).
 */
public class ListEventInDay
{
    private Event beforeDay;
    private Event afterDay;
    private List<Event> eventList = new ArrayList<>();

    public Event getAfterDay() { return afterDay; }

    public Event getBeforeDay() { return beforeDay; }

    public List<Event> getEventList() { return eventList; }

    public void setAfterDay(Event afterDay) { this.afterDay = afterDay; }

    public void setBeforeDay(Event beforeDay) { this.beforeDay = beforeDay; }

    public void setEventList(List<Event> eventList) { this.eventList = eventList; }
}
