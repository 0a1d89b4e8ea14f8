package modelClasses.requests;

public class NotificationRequest {
}
