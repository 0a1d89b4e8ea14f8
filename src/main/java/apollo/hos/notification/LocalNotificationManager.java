/*
 * Turns System_Notification records into Android notifications and tracks which are on screen.
 * getNotification builds a Notification from a record. showSystemNotification posts it under the
 * record's id and records it in shownNotifications. removeNotifications cancels a notification and
 * drops its record. checkNotifications reads the records to find expired ones.
 * exitNotificationsForDriving asks the system from Android M on and reads the map below it. The
 * map is the only shared state, and every access to it synchronizes on the map itself.
 */
package apollo.hos.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import apollo.hos.R;

import bussinessLogic.DriverBL;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelClasses.Action_Notification;
import modelClasses.System_Notification;

import services.ApolloLogger;

import utils.MyApplication;

/**
 * Shows the app's system notifications (duty status prompts, jurisdiction and rule set changes)
 * and keeps those on screen by their id. A notification with a timeout that is not answered in
 * time gets its delete action, as a swipe would give it: from Android O the system times it out,
 * below it checkNotifications does.
 */
public class LocalNotificationManager {

    private static final String TAG = "LocalNotificationManager";

    /**
     * Id of the prompt shown when a driving vehicle stops (DriverBL.ShowNotificationGoToOnDuty).
     */
    private static final int DRIVING_NOTIFICATION_ID = 8;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static LocalNotificationManager instance;

    /**
     * Keyed by notification id, so posting a record with an id already present replaces the old
     * record. Entries leave only through removeNotifications, so a notification the user swipes
     * away stays here.
     */
    private final Map<Integer, System_Notification> shownNotifications = new LinkedHashMap<>();

    /**
     * The method is synchronized so that two threads making the first call at once still get one
     * shared instance.
     */
    public static synchronized LocalNotificationManager getInstance() {
        if (instance == null) {
            instance = new LocalNotificationManager();
        }
        return instance;
    }

    private LocalNotificationManager() {
    }

    /**
     * The record's own delete action wins. Otherwise a broadcast is built with the notification id
     * as request code, so notifications with different ids get separate PendingIntents instead of
     * one shared one.
     */
    private PendingIntent getDeleteIntent(Context context, System_Notification systemNotification) {
        if (systemNotification.getActionDeleteNotificationObj() != null) {
            return systemNotification.getActionDeleteNotificationObj().getPendingIntent();
        }
        return PendingIntent.getBroadcast(context, systemNotification.getId(),
                DriverBL.createIntent(context, systemNotification.getDeleteAction(), systemNotification.getHosDriverId()),
                PendingIntent.FLAG_IMMUTABLE);
    }

    public Notification getNotification(System_Notification systemNotification) {
        Context context = MyApplication.GetAppContext();
        String channelId = systemNotification.getChannelId();
        // Notification channels exist only from Android O. The channel is created on first use
        // with the app name and high importance, and is reused afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
        }

        // The timestamp is in epoch seconds but setWhen takes milliseconds, so 1700000000 becomes
        // 1700000000000. Auto-cancel dismisses the notification when its body is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(systemNotification.getTitle())
                .setContentText(systemNotification.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(systemNotification.getMessage()))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(systemNotification.getTimestamp() * 1000)
                .setAutoCancel(true)
                .setDeleteIntent(getDeleteIntent(context, systemNotification));

        for (Action_Notification action : systemNotification.getActionNotificationList()) {
            builder.addAction(action.getIcon(), action.getTitle(), action.getPendingIntent());
        }
        // A timeout of zero or less means none. Otherwise seconds become milliseconds, so 60
        // becomes 60000; the system applies this only from Android O.
        if (systemNotification.getTimeout() > 0) {
            builder.setTimeoutAfter(systemNotification.getTimeout() * 1000);
        }
        return builder.build();
    }

    public void showSystemNotification(Notification notification, System_Notification systemNotification) {
        try {
            NotificationManager manager = (NotificationManager) MyApplication.GetAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id already showing replaces that notification on screen.
            manager.notify(systemNotification.getId(), notification);
            synchronized (shownNotifications) {
                // This runs only when notify did not throw, so a notification that failed to post
                // is never tracked or expired.
                shownNotifications.put(systemNotification.getId(), systemNotification);
            }
        } catch (Exception ex) {
            // Without the notification permission nothing is shown.
            ApolloLogger.getInstance().e(TAG, "showSystemNotification", ex);
        }
    }

    public void removeNotifications(int notificationId) {
        NotificationManager manager = (NotificationManager) MyApplication.GetAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is cancelled and its record dropped, so a later checkNotifications will
        // not fire its delete action a second time.
        manager.cancel(notificationId);
        synchronized (shownNotifications) {
            shownNotifications.remove(notificationId);
        }
    }

    /**
     * Id of the stopped-while-driving prompt when it is on screen, else -1.
     */
    public int exitNotificationsForDriving() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager manager = (NotificationManager) MyApplication.GetAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The system's active list leaves out notifications the user already dismissed. The
            // map used below Android M does not.
            for (StatusBarNotification active : manager.getActiveNotifications()) {
                if (active.getId() == DRIVING_NOTIFICATION_ID) {
                    return DRIVING_NOTIFICATION_ID;
                }
            }
            return -1;
        }
        synchronized (shownNotifications) {
            return shownNotifications.containsKey(DRIVING_NOTIFICATION_ID) ? DRIVING_NOTIFICATION_ID : -1;
        }
    }

    /**
     * Gives each shown notification whose timeout has passed its delete action and removes it.
     */
    public void checkNotifications() {
        Context context = MyApplication.GetAppContext();
        // Seconds, to compare with the record's timestamp and timeout.
        long now = System.currentTimeMillis() / 1000;
        List<System_Notification> expired = new ArrayList<>();
        synchronized (shownNotifications) {
            for (System_Notification notification : shownNotifications.values()) {
                // Example: timestamp 1000, timeout 60. At now 1060 the record has expired; at 1059
                // it has not.
                if (notification.getTimeout() > 0 && now - notification.getTimestamp() >= notification.getTimeout()) {
                    expired.add(notification);
                }
            }
        }
        // Expired records were collected first and are handled here, outside the loop over the
        // map. Removing from the map while iterating its values would throw
        // ConcurrentModificationException.
        for (System_Notification notification : expired) {
            // The record is removed before send, so it is dropped even if the PendingIntent turns
            // out to be cancelled.
            removeNotifications(notification.getId());
            try {
                getDeleteIntent(context, notification).send();
            } catch (PendingIntent.CanceledException ex) {
                ApolloLogger.getInstance().e(TAG, "checkNotifications", ex);
            }
        }
    }
}
