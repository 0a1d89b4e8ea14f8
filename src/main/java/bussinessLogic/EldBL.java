package bussinessLogic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.Transfer;
import modelClasses.requests.VersionUpdateRequest;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * The ELD configuration (the single row of the eld table, also held in MySingleton) and the
 * transfers that report the device link and ask for version-update data.
 */
public class EldBL {
    private static final String TAG = "EldBL";

    /**
     * Queues a version-update data request (download task) under the active driver.
     */
    public static void AddELDToTransfer(VersionUpdateRequest versionUpdateRequest, int motive) {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(versionUpdateRequest));
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            transfer.setMotive(motive);
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.AddELDToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Replaces the stored configuration (the table keeps one row) and the cached copy.
     */
    public static void AddEld(ELD eld) {
        if (eld == null) {
            return;
        }
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteTable("eld");
            mySQLClass.AddELD(eld);
            MySingleton.getInstance().setEld(eld);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.AddEld: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Null when nothing is stored or the read fails.
     */
    public static ELD GetELD() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetELD();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.GetELD: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    public static void UpdateSequenceId(int sequenceId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateEldSequenceId(sequenceId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.UpdateSequenceId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * True once a stored configuration is marked configured (1).
     */
    public static boolean isELDConfigured() {
        ELD eld = GetELD();
        return eld != null && eld.getConfigured() == 1;
    }

    /**
     * Reports the device link of a driver to the server: status "CON" when a device connected,
     * "MOV" when the vehicle moved with it.
     */
    public static void updateEldConnection(int hosDriverId, int hosClientId, String deviceAddress, String deviceType, String status) {
        try {
            JsonObject data = new JsonObject();
            data.addProperty("hosDriverId", hosDriverId);
            data.addProperty("hosClientId", hosClientId);
            data.addProperty("deviceAddress", deviceAddress);
            data.addProperty("deviceType", deviceType);
            data.addProperty("status", status);
            data.addProperty("timestamp", System.currentTimeMillis() / 1000);
            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.UPDATE_ELD_CONNECTION.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.updateEldConnection: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
