package modelClasses.responses;

import java.util.List;

import modelClasses.event.Event;

/**
 * Data of an HOS transfer that carries a list of events (assignments, unidentified driving,
 * two-event changes).
 */
public class TransferEventType4 {
    private List<Event> eventList;

    public List<Event> getEventList() {
        return eventList;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }
}
