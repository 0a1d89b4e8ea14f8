package modelClasses;

import android.app.PendingIntent;

/**
 * A button of a system notification: its text, icon and what it fires.
 */
public class Action_Notification
{
    private final String title;
    private final int icon;
    private final PendingIntent pendingIntent;

    public Action_Notification(String title, int icon, PendingIntent pendingIntent)
    {
        this.title = title;
        this.icon = icon;
        this.pendingIntent = pendingIntent;
    }

    public int getIcon() { return icon; }

    public PendingIntent getPendingIntent() { return pendingIntent; }

    public String getTitle() { return title; }
}
