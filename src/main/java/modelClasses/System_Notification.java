package modelClasses;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification the app posts to the system: its id, the broadcast action sent when it is
 * dismissed, how long it stays (seconds, 0 for no limit), title and message, the channel, when it
 * was raised (seconds), the driver it is for and its buttons. actionDeleteNotificationObj, when
 * set, is the button whose intent also fires on dismissal.
 */
public class System_Notification
{
    private final int id;
    private final String deleteAction;
    private final long timeout;
    private final String title;
    private final String message;
    private final String channelId;
    private final long timestamp;
    private final int hosDriverId;
    private final List<Action_Notification> actionNotificationList = new ArrayList<>();
    private Action_Notification actionDeleteNotificationObj;

    public System_Notification(int id, String deleteAction, long timeout, String title, String message, String channelId,
                               long timestamp, int hosDriverId)
    {
        this.id = id;
        this.deleteAction = deleteAction;
        this.timeout = timeout;
        this.title = title;
        this.message = message;
        this.channelId = channelId;
        this.timestamp = timestamp;
        this.hosDriverId = hosDriverId;
    }

    public Action_Notification getActionDeleteNotificationObj() { return actionDeleteNotificationObj; }

    public List<Action_Notification> getActionNotificationList() { return actionNotificationList; }

    public String getChannelId() { return channelId; }

    public String getDeleteAction() { return deleteAction; }

    public int getHosDriverId() { return hosDriverId; }

    public int getId() { return id; }

    public String getMessage() { return message; }

    public long getTimeout() { return timeout; }

    public long getTimestamp() { return timestamp; }

    public String getTitle() { return title; }

    public void setActionDeleteNotificationObj(Action_Notification actionDeleteNotificationObj) { this.actionDeleteNotificationObj = actionDeleteNotificationObj; }
}
