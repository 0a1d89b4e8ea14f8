/*
 * Runs asset operations against the MySQLClass instance that getInstance returns for the
 * application context, fetched anew on each call. Every method catches Exception, sends its
 * message to Crashlytics through Utils and logs it with ApolloLogger. Failures show only as
 * fallback results: 0 from DeleteAsset, null from single-asset lookups, an empty list from list
 * queries, and nothing from the void writers. ManageAsset combines delete, lookup, update and add
 * to sync a received list. UpdateAssetFuelTypeToTransfer queues a JSON copy of an asset through
 * TransferBL and does not write the local table.
 */
package bussinessLogic;

import android.content.Context;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class AssetBL {
    /**
     * Tag for every ApolloLogger entry written by this class.
     */
    private static final String TAG = "AssetBL";

    /**
     * The void return means a failed insert is visible only in Crashlytics and the log.
     */
    public static void AddAsset(Asset asset) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.AddAsset(asset);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.AddAsset: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Clears the whole table by the literal name "assets", so this string has to match the table
     * name MySQLClass uses.
     */
    public static void DeleteAll() {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.DeleteTable("assets");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * A result of 1 means only that DeleteAssetById returned without throwing. It does not report
     * how many rows were removed.
     */
    public static int DeleteAsset(int assetId) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.DeleteAssetById(assetId);
            return 1;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.DeleteAsset: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return 0;
        }
    }

    /**
     * The local list named exceptions is returned only when the query throws; otherwise the list
     * from GetAllAssets is returned as it comes.
     */
    public static List<Asset> GetAssets() {
        List<Asset> exceptions = new ArrayList<>();
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllAssets();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return exceptions;
    }

    /**
     * All five fields go straight to GetAssetByFields; a caught exception gives null.
     */
    public static Asset GetAssetsByFields(int type, String vin, String make, String model, String licencePlate) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAssetByFields(type, vin, make, model, licencePlate);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssetByFields: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * The empty list is returned only when the query throws; otherwise the result from
     * GetAllAssetsByHosHomeBase is returned unchanged.
     */
    public static List<Asset> GetAssetsByHosHomeBaseId(int hosHomeBaseId) {
        List<Asset> assets = new ArrayList<>();
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllAssetsByHosHomeBase(hosHomeBaseId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return assets;
    }

    /**
     * ManageAsset uses this as its existence test. A null here, including one caused by a caught
     * exception, sends the asset down the insert path.
     */
    public static Asset GetAssetsById(Integer id) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAssetById(id);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssetsById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Returns whatever GetLastAsset treats as the last asset, or null when that call throws.
     */
    public static Asset GetLastAssets() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastAsset();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * The branches are checked in order: a delete flag of exactly 1 wins, then an id that
     * GetAssetsById finds is updated, and anything else is inserted. For example, an asset with id
     * 7, flag 0 and an existing row is updated. The helpers catch their own errors, so one failing
     * asset does not stop the rest. The outer catch covers a null list or a null element, and in
     * that case the loop ends at that point.
     */
    public static void ManageAsset(List<Asset> assets) {
        try {
            for (Asset asset : assets) {
                if (asset.getStatusToDelete() == 1) {
                    DeleteAsset(asset.getAssetId());
                } else if (GetAssetsById(asset.getAssetId()) != null) {
                    UpdateAsset(asset);
                } else {
                    AddAsset(asset);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.ManageAsset: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Errors are logged and dropped, so callers get no result to check.
     */
    public static void UpdateAsset(Asset asset) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateAsset(asset);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.UpdateAsset: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Serializes the whole asset with Gson, not just its fuel type. The motive is stored as the
     * ordinal of UPDATE_ASSET_FUEL_TYPE, so reordering Core.TransferMotive would change the stored
     * value.
     */
    public static void UpdateAssetFuelTypeToTransfer(Asset asset, int driverId) {
        try {
            Gson gson = new Gson();
            String data = gson.toJson(asset);
            Transfer transfer = new Transfer();
            transfer.setData(data);
            transfer.setHosDriverId(driverId);
            transfer.setMotive(Core.TransferMotive.UPDATE_ASSET_FUEL_TYPE.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.AddAssetToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Only the id is passed to MySQLClass.UpdateLastSelectedAsset; failures are logged and
     * ignored.
     */
    public static void UpdateLastSelectedAsset(int assetId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateLastSelectedAsset(assetId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
