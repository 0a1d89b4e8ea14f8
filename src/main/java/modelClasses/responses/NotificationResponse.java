package modelClasses.responses;

/**
 * The portal's answer to a posted notification.
 */
public class NotificationResponse {
    private String message = "";

    public String getMessage() {
        return message;
    }
}
