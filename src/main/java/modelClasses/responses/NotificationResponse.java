package modelClasses.responses;

public class NotificationResponse {
}
