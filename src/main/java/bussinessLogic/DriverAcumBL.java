/*
 * Moves DriverAcum records between callers, the local table and the upload queue. Reads and writes
 * go straight to MySQLClass. Uploads serialize the accumulator with Gson into a Transfer under its
 * driver id and hand it to TransferBL, either alone with ADD_DRIVER_ACUM or paired with a
 * Dashboard with ADD_DRIVER_ACUM_DASHBOARD. Every method reports and logs its exception instead of
 * throwing it, so the caller is never told that a write failed.
 */
package bussinessLogic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dataAccess.MySQLClass;

import modelClasses.Dashboard;
import modelClasses.DriverAcum;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The driver's accumulated clocks (driverAcum table, one row per driver) and their upload.
 */
public class DriverAcumBL {
    private static final String TAG = "DriverAcumBL";

    public static void AddDriverAcum(DriverAcum driverAcum) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriverAcum(driverAcum);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverAcumBL.AddDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Queues the accumulator together with the dashboard built from it, as one JSON object
     * {"driverAcum": ..., "dashboard": ...}. A null dashboard queues the accumulator alone.
     */
    public static void AddDriverAcumDashboardToTransfer(DriverAcum driverAcum, Dashboard dashboard) {
        // The check sits outside the try. A null dashboard falls back to the single-object motive,
        // and any failure on that path is reported under AddDriverAcumToTransfer's label.
        if (dashboard == null) {
            AddDriverAcumToTransfer(driverAcum);
            return;
        }
        try {
            Gson gson = new Gson();
            JsonObject data = new JsonObject();
            // toJsonTree keeps each object as a tree, so both can be nested under their keys in
            // one object instead of being embedded as two JSON strings.
            data.add("driverAcum", gson.toJsonTree(driverAcum));
            data.add("dashboard", gson.toJsonTree(dashboard));
            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            // The driver id comes from the accumulator. A null driverAcum throws here, after
            // toJsonTree has accepted it, so nothing is queued.
            transfer.setHosDriverId(driverAcum.getHosDriverId());
            // This motive is distinct from ADD_DRIVER_ACUM because the data here is the wrapper
            // object, not a bare accumulator.
            transfer.setMotive(Core.TransferMotive.ADD_DRIVER_ACUM_DASHBOARD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverAcumBL.AddDriverAcumDashboardToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void AddDriverAcumToTransfer(DriverAcum driverAcum) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(driverAcum));
            transfer.setHosDriverId(driverAcum.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.ADD_DRIVER_ACUM.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverAcumBL.AddDriverAcumToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteDriverAcum(int hosDriverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDriverAcum(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverAcumBL.DeleteDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Null when the driver has no accumulator yet or the lookup throws.
     */
    public static DriverAcum GetDriverAcum(int hosDriverId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverAcum(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverAcumBL.GetDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * origin names the caller (for example "EventManagerUSA 3") in the log, so a wrong value can be
     * traced to the step that wrote it.
     */
    public static void UpdateDriverAcum(DriverAcum driverAcum, String origin) {
        try {
            // The log line is written before the write, so the values show in the log even when
            // the update throws. If the Gson serialization itself throws, the update is skipped,
            // because both steps share the try.
            ApolloLogger.getInstance().d(TAG, "UpdateDriverAcum from " + origin + ": " + new Gson().toJson(driverAcum));
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDriverAcum(driverAcum);
        } catch (Exception e) {
            // The origin is also put in the crash report label, so reports can be told apart by
            // caller.
            Utils.SendErrorToFirebaseCrashlytics("DriverAcumBL.UpdateDriverAcum (" + origin + "): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
