package modelClasses.responses;

public class EventResponse {
}
