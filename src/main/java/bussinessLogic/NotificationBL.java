/*
 * Stores and clears the driver's in-app notifications through the MySQLClass singleton and queues
 * the device's push token for upload through TransferBL. Each method catches exceptions, reports
 * them to Crashlytics and the log, and returns 0 or nothing instead of throwing.
 */
package bussinessLogic;

import com.google.gson.JsonObject;

import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.Notification;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * The driver's in-app notifications (notification table) and the upload of the device's push
 * token.
 */
public class NotificationBL {
    private static final String TAG = "NotificationBL";

    public static void AddNotification(Notification notification) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddNotification(notification);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.AddNotification: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteNotificationsByDriverId(int hosDriverId) {
        try {
            // The driver id is the only value passed to the delete.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteNotificationsByDiverId(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.DeleteNotificationsByDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * orderType must be "ASC", "DESC" or empty (it is passed to the query).
     */
    public static int GetNotificationsCount(int hosDriverId, String orderType) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetNotificationsCount(hosDriverId, orderType);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.GetNotificationsCount: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // 0 on any failure, the same as having no notifications.
            return 0;
        }
    }

    /**
     * Queues the new push token of this device (by its mobile id) for the server.
     */
    public static void UpdateToken(String token) {
        try {
            // With no active driver the transfer is filed under driver id 0, as set below.
            Driver driver = MySingleton.getInstance().getActiveDriver();
            // The payload is a JSON object with two properties, mobileId and token, sent in its
            // string form.
            JsonObject data = new JsonObject();
            data.addProperty("mobileId", MySingleton.getInstance().getMobileId());
            data.addProperty("token", token);
            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            // Stored as the ordinal of Core.TransferMotive, so its value follows the constants'
            // declaration order.
            transfer.setMotive(Core.TransferMotive.UPDATE_TOKEN.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.UpdateToken: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
