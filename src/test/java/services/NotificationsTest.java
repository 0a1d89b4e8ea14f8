package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import apollo.hos.R;
import bussinessLogic.TransferBL;
import modelClasses.Transfer;
import testsupport.Phone;
import utils.Core;

/**
 * Notifications: the data sync runs under the app's ongoing notification; the push service
 * registers its token with the backend, and a carrier's push
 * for the logged-in driver is shown as a notification (type 2) or asks for the driver's pending
 * changes (type 3); a push for a driver not on this phone shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /** The id the push service posts its notifications under (each replaces the one before). */
    private static final int PUSH = 3;

    @After
    public void tearDown() {
        Phone.stop();
    }

    /** A push as FCM hands it to the service: the data and the notification's title and body. */
    private static RemoteMessage push(int type, int hosDriverId, String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("NotificationType", String.valueOf(type));
        bundle.putString("HOSDriverId", String.valueOf(hosDriverId));
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    private static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String shown(Notification notification, String extra) {
        return String.valueOf(notification.extras.getCharSequence(extra));
    }

    @Test
    public void pushesForTheDriverAreShownAndFetchTheCarriersChanges() throws Exception {
        Phone.start(false);
        Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        // The alarm service keeps the data sync running under its ongoing notification.
        Notification sync = notifications().getNotification(101);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.data_sync_channel_id), sync.getChannelId());
        assertTrue((sync.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        fcm.onNewToken("push-token-1");
        assertTrue(Phone.waitFor(() -> !Phone.backend().received("UPDATE_TOKEN").isEmpty(), 40000));
        assertTrue(Phone.backend().received("UPDATE_TOKEN").get(0).toString().contains("push-token-1"));

        // Not for a driver on this phone: nothing shown.
        fcm.onMessageReceived(push(2, 4711, "Dispatch", "Not for you"));
        Phone.idle(1000);
        assertNull(notifications().getNotification(PUSH));

        fcm.onMessageReceived(push(2, Phone.DRIVER_ID, "Dispatch", "Call the terminal before loading"));
        assertTrue(Phone.waitFor(() -> notifications().getNotification(PUSH) != null, 5000));
        Notification message = notifications().getNotification(PUSH);
        assertEquals("Dispatch", shown(message, Notification.EXTRA_TITLE));
        assertEquals("Call the terminal before loading", shown(message, Notification.EXTRA_TEXT));

        fcm.onMessageReceived(push(3, Phone.DRIVER_ID, "Log edits", "Your carrier proposed changes"));
        int download = Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal();
        assertTrue(Phone.waitFor(() -> "Log edits".equals(shown(notifications().getNotification(PUSH), Notification.EXTRA_TITLE)), 5000));
        List<Transfer> asked = TransferBL.GetTransfersByMotive(download);
        assertEquals(1, asked.size());
        assertEquals(Phone.DRIVER_ID, asked.get(0).getHosDriverId());
    }
}
