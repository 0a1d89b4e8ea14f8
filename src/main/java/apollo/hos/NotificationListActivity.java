/*
 * Shows the active driver's notifications as a list and closes at once when no driver is active.
 * The notifications are read from local storage by the driver's HOS id. They are passed to
 * AnnotationListActivity.showList, which binds each row through the lambda. Every row's time is
 * formatted with one formatter set to the driver's time zone.
 */
package apollo.hos;

import android.os.Bundle;
import android.widget.TextView;

import dataAccess.MySQLClass;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Notification;

import utils.MyActivity;
import utils.MySingleton;

/**
 * The notifications the active driver received, newest first: subject, time and text.
 */
public class NotificationListActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        // Without an active driver there is no id to query, and finishing before setContentView
        // means no layout is ever inflated.
        if (activeDriver == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_notification_list);
        setTitle(getString(R.string.a_notifications));

        List<Notification> notifications = MySQLClass.getInstance(this).GetNotifications(activeDriver.getHosDriverId());
        // One formatter is shared by every row: a 12-hour clock with an AM/PM marker and the zone
        // in parentheses, with Locale.US keeping the digits and marker in English on any device
        // language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        // Times show in the driver's zone rather than the device's; Java's TimeZone.getTimeZone
        // falls back to GMT for an ID it does not know.
        dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

        // Occurrence times are seconds, and Date wants milliseconds; the 1000L keeps the product
        // in long, since 1,700,000,000 s times 1000 is 1.7e12, far past the int range.
        AnnotationListActivity.showList(this, R.id.lvNotifications, R.layout.list_item_notification, notifications, (itemView, notification) -> {
            ((TextView) itemView.findViewById(R.id.tvSubject)).setText(notification.getSubject());
            ((TextView) itemView.findViewById(R.id.tvDate)).setText(dateFormat.format(new Date(notification.getOccurrenceTime() * 1000L)));
            ((TextView) itemView.findViewById(R.id.tvBody)).setText(notification.getBody());
        });
    }
}
