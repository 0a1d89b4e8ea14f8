package modelClasses.responses;

public class EventsDataResponse {
}
