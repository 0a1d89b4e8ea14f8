/*
 * Wraps MySQLClass calls on fuel receipts so that each one reports and logs its exception and
 * returns a fallback: 0 for an insert, an empty list for a list read, and nothing for writes.
 * Receipts are keyed by the local row id, by the server's receipt id or by the server's driver id,
 * and each method uses one of these. AddFuelReceiptToTransfer, despite its name, queues a download
 * request. ManageFuelReceipt stores each receipt from the server by replacing any copy with the
 * same server id.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.FuelReceiptUpdateRequest;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The driver's fuel receipts (fuelReceipt table) through MySQLClass, and the request that
 * downloads the receipts kept on the server. Errors are logged and give the fallback value.
 */
public class FuelReceiptBL {
    private static final String TAG = "FuelReceiptBL";

    /**
     * The instance is looked up on every call, so ManageFuelReceipt makes up to three lookups in
     * one run.
     */
    private static MySQLClass db() {
        return MySQLClass.getInstance(MyApplication.GetAppContext());
    }

    /**
     * Returns the new local id, 0 or less when the insert failed.
     */
    public static int AddFuelReceipt(FuelReceipt fuelReceipt) {
        try {
            return db().AddFuelReceipt(fuelReceipt);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.AddFuelReceipt: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // The exception is not rethrown, so this 0 is the caller's only sign that the insert
            // failed.
            return 0;
        }
    }

    /**
     * Queues the download of the driver's receipts changed since the request's last server
     * timestamp. TransferBL.processResponseFromDownload stores the answer.
     */
    public static void AddFuelReceiptToTransfer(FuelReceiptUpdateRequest request) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(request));
            transfer.setHosDriverId(request.getHOSDriverId());
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVER_FUEL_RECEIPT.ordinal());
            // The DOWNLOAD task and this motive, both stored as enum positions, mark the transfer
            // as a receipt download rather than an upload. Reordering either enum in Core changes
            // the stored numbers.
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.AddFuelReceiptToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Keyed by the server's driver id, so every receipt of that driver goes at once.
     */
    public static void DeleteFuelReceiptByDriverId(int hosDriverId) {
        try {
            db().DeleteFuelReceiptByDriverId(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.DeleteFuelReceiptByDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Keyed by the local row id that AddFuelReceipt returns, not by the server's receipt id.
     */
    public static void DeleteFuelReceiptByLocalId(int localFuelReceiptId) {
        try {
            db().DeleteFuelReceiptByLocalId(localFuelReceiptId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.DeleteFuelReceiptByLocalId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * All receipts, newest first.
     */
    public static List<FuelReceipt> GetFuelReceipts() {
        try {
            return db().GetFuelReceipts("DESC");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.GetFuelReceipts: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // An empty list on failure makes a read error look the same as having no receipts.
            return new ArrayList<>();
        }
    }

    /**
     * The driver's receipts, newest first.
     */
    public static List<FuelReceipt> GetFuelReceiptsByDriver(int hosDriverId) {
        try {
            return db().GetFuelReceiptsByDriver(hosDriverId, "DESC");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.GetFuelReceiptsByDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return new ArrayList<>();
        }
    }

    /**
     * Stores a receipt that came from the server: a stored copy with the same server id is
     * replaced.
     */
    public static void ManageFuelReceipt(FuelReceipt fuelReceipt) {
        try {
            // Replaces the stored copy rather than updating it in place, unlike
            // DocumentBL.ManageDocument. The old copy is deleted by server id and the received one
            // inserted, so the receipt's local id becomes whatever the new insert assigns.
            if (db().GetFuelReceiptById(fuelReceipt.getHosFuelReceiptId()) != null) {
                db().DeleteFuelReceipt(fuelReceipt.getHosFuelReceiptId());
            }
            // Runs in both cases, so a receipt that is not yet stored is simply added. The
            // returned local id is not used.
            db().AddFuelReceipt(fuelReceipt);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.ManageFuelReceipt: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Writes through MySQLClass's UpdateFuelReceipt. ManageFuelReceipt does not use this method,
     * since it deletes and inserts instead.
     */
    public static void UpdateFuelReceipt(FuelReceipt fuelReceipt) {
        try {
            db().UpdateFuelReceipt(fuelReceipt);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.UpdateFuelReceipt: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
