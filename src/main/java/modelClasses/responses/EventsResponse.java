package modelClasses.responses;

public class EventsResponse {
}
