package modelClasses.responses;

import java.util.List;

import modelClasses.event.Event;

/**
 * Answer of GetEventsForHOSDriver: the driver's events.
 */
public class EventsDataResponse {
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}
