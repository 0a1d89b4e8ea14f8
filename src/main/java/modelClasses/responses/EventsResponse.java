package modelClasses.responses;

/**
 * Answer of GetEventsByELD. Nothing in it is read yet.
 */
public class EventsResponse {
}
