package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.EventBL;

import helios.hos.ui.activity.VsDriverProfileActivity;

import services.ApolloLogger;

import utils.MySingleton;
import utils.Utils;

/**
 * Handles the actions of the app's notifications (DriverBL.createIntent and the service
 * notification):
 * ACTION_OPEN_APP opens the app;
 * ACTION_PU_NOTIFICATION_* answers the prompt to continue personal use / yard move (the delete
 * action opens the app so the status can be changed);
 * ACTION_DRIVING_NOTIFICATION keeps the driving status after a stop, so the automatic on duty due
 * after the prompt is skipped; ACTION_DRIVING_NOTIFICATION_DELETE (the ON DUTY button, a swipe or
 * the prompt's timeout) moves the driver, when still stopped, to on duty;
 * ACTION_JURISDICTION_NOTIFICATION and ACTION_RULE_SET_NOTIFICATION open the driver profile to
 * change them, their _CANCEL actions only close the prompt.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    private static final int PU_DRIVER_NOTIFICATION_ID = 4;
    private static final int PU_CODRIVER_NOTIFICATION_ID = 5;
    private static final int JURISDICTION_NOTIFICATION_ID = 7;
    private static final int DRIVING_NOTIFICATION_ID = 8;
    private static final int RULE_SET_NOTIFICATION_ID = 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null)
            return;
        ApolloLogger.getInstance().d(TAG, "Notification action " + action);
        LocalNotificationManager notificationManager = LocalNotificationManager.getInstance();
        try {
            switch (action) {
                case "ACTION_OPEN_APP":
                    openApp(context, LoginActivity.class, null);
                    break;
                case "ACTION_PU_NOTIFICATION_DRIVER":
                    notificationManager.removeNotifications(PU_DRIVER_NOTIFICATION_ID);
                    break;
                case "ACTION_PU_NOTIFICATION_CODRIVER":
                    notificationManager.removeNotifications(PU_CODRIVER_NOTIFICATION_ID);
                    break;
                case "ACTION_PU_NOTIFICATION_DELETE_DRIVER":
                    notificationManager.removeNotifications(PU_DRIVER_NOTIFICATION_ID);
                    openApp(context, LoginActivity.class, null);
                    break;
                case "ACTION_PU_NOTIFICATION_DELETE_CODRIVER":
                    notificationManager.removeNotifications(PU_CODRIVER_NOTIFICATION_ID);
                    openApp(context, LoginActivity.class, null);
                    break;
                case "ACTION_DRIVING_NOTIFICATION":
                    notificationManager.removeNotifications(DRIVING_NOTIFICATION_ID);
                    // The next automatic on duty is skipped; it is allowed again right after.
                    MySingleton.getInstance().setFlagCreateOnDutyAutomatic(false);
                    break;
                case "ACTION_DRIVING_NOTIFICATION_DELETE": {
                    notificationManager.removeNotifications(DRIVING_NOTIFICATION_ID);
                    final int hosDriverId = intent.getIntExtra("HOSDriverId", 0);
                    // Events are written off the main thread.
                    new Thread(() -> EventBL.ValidateDriving(hosDriverId)).start();
                    break;
                }
                case "ACTION_JURISDICTION_NOTIFICATION":
                    notificationManager.removeNotifications(JURISDICTION_NOTIFICATION_ID);
                    openApp(context, Utils.isWithoutDonutsConfig() ? VsDriverProfileActivity.class : PrincipalActivity.class, action);
                    break;
                case "ACTION_JURISDICTION_NOTIFICATION_CANCEL":
                    notificationManager.removeNotifications(JURISDICTION_NOTIFICATION_ID);
                    break;
                case "ACTION_RULE_SET_NOTIFICATION":
                    notificationManager.removeNotifications(RULE_SET_NOTIFICATION_ID);
                    openApp(context, Utils.isWithoutDonutsConfig() ? VsDriverProfileActivity.class : PrincipalActivity.class, action);
                    break;
                case "ACTION_RULE_SET_NOTIFICATION_CANCEL":
                    notificationManager.removeNotifications(RULE_SET_NOTIFICATION_ID);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onReceive: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    private static void openApp(Context context, Class<?> activity, String action) {
        // The main screens need a logged-in driver; without one the login screen opens.
        if (activity != LoginActivity.class && MySingleton.getInstance().getActiveDriver() == null) {
            activity = LoginActivity.class;
            action = null;
        }
        Intent intent = new Intent(context, activity);
        if (action != null)
            intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
