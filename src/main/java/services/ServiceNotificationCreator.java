/*
 * Builds the ongoing notification for the app's foreground services, creating on Android O and
 * later a channel with no importance that stays hidden on the lock screen. Tapping the
 * notification sends an ACTION_OPEN_APP broadcast to NotificationReceiver instead of opening an
 * activity directly.
 */
package services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import apollo.hos.R;

import receivers.NotificationReceiver;

import utils.Utils;

public class ServiceNotificationCreator {
    /**
     * Holds the most recently built notification; each call replaces it.
     */
    private static Notification notification;

    /**
     * Create a foreground service notification.
     *
     * @param context      The context to be used.
     * @param channelResId The notification channel to be created This notification channel
     *                     will be only used for the background services.
     * @param textResId    The text to be displayed in the notification.
     * @return Return the notification being created.
     */
    @SuppressLint("NotificationTrampoline")
    public static Notification getNotification(@NonNull Context context,
                                               @StringRes int channelResId,
                                               @StringRes int textResId) {
        String channel = context.getString(channelResId);
        Intent intentAction = new Intent(context, NotificationReceiver.class);
        intentAction.setAction("ACTION_OPEN_APP");
        // Request code 0 with the same intent yields the same PendingIntent on every call, and
        // FLAG_IMMUTABLE stops other apps that receive it from changing the intent.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentAction, PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id comes from channelResId; calling createNotificationChannel again for
            // an existing id leaves that channel's importance unchanged, so repeating this on
            // every call is allowed.
            final NotificationChannel channelBG =
                    new NotificationChannel(channel,
                            context.getString(R.string.my_services),
                            NotificationManager.IMPORTANCE_NONE);
            channelBG.setLightColor(0);
            // Hide the service notification on the lock screen.
            channelBG.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channelBG.setShowBadge(false);

            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channelBG);
        }
        String contentText = context.getString(textResId);
        // In DVIR configuration the DVIR message replaces the caller's text.
        if (Utils.isDVIRConfig()) {
            contentText = context.getString(R.string.foreground_service_running_content_dvir);
        }
        // setPriority only affects devices below Android O; on newer ones the channel importance
        // set above decides.
        notification = new NotificationCompat.Builder(context, channel)
                .setContentText(contentText)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(context.getString(R.string.app_name))
                .setContentIntent(pIntent)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .build();
        return notification;
    }
}
