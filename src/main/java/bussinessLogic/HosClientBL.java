/*
 * Keeps the carriers in local storage through the MySQLClass singleton and queues a changed
 * carrier for upload. ManageHosClient chooses between update and insert by first reading the row
 * with the same hosClientId, while UpdateHosClient writes without that check.
 * AddHosClientToTransfer turns the carrier into Gson JSON inside a Transfer and hands it to
 * TransferBL. Every method catches exceptions, reports them to Crashlytics and the log, and
 * returns null, an empty list or nothing instead of throwing.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The carriers (hosClient table) through MySQLClass, and the upload of a changed carrier.
 */
public class HosClientBL {
    private static final String TAG = "HosClientBL";

    /**
     * Queues the carrier, as changed on this device, for upload under the given driver.
     */
    public static void AddHosClientToTransfer(HosClient hosClient, Driver driver) {
        try {
            Transfer transfer = new Transfer();
            // The whole carrier, as Gson serializes it, becomes the payload of the transfer.
            transfer.setData(new Gson().toJson(hosClient));
            // Without a driver the transfer is filed under driver id 0.
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            // The motive is stored as the enum's ordinal, so reordering the Core.TransferMotive
            // constants changes the number a queued transfer carries.
            transfer.setMotive(Core.TransferMotive.ADD_HOS_CLIENT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.AddHosClientToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteAllHosClient() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllHosClient();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.DeleteAllHosClient: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static HosClient GetHosClientById(int hosClientId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClientById(hosClientId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.GetHosClientById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // Null on any failure, so callers must handle null.
            return null;
        }
    }

    public static HosClient GetHosClientTop() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClientTop();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.GetHosClientTop: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    public static List<HosClient> GetHosClients() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClients();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.GetHosClients: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // An empty list on failure, the same as having no carriers.
            return new ArrayList<>();
        }
    }

    /**
     * Upsert keyed by hosClientId.
     */
    public static void ManageHosClient(HosClient hosClient) {
        if (hosClient == null) {
            // A null carrier is ignored without logging.
            return;
        }
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            // A non-null result sends the carrier to UpdateHosClient; null sends it to
            // AddHosClient.
            if (mySQLClass.GetHosClientById(hosClient.getHosClientId()) != null) {
                mySQLClass.UpdateHosClient(hosClient);
            } else {
                mySQLClass.AddHosClient(hosClient);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.ManageHosClient: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void UpdateHosClient(HosClient hosClient) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHosClient(hosClient);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HosClientBL.UpdateHosClient: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
