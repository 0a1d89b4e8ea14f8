/*
 * Keeps the driver's shipments in the local database through static MySQLClass calls and queues
 * them as transfers for upload. Each method catches its own exceptions, reports and logs them,
 * then returns an empty list, 0, null or nothing, so callers see a failure only as an empty
 * result. A shipment is written in two steps, its header first through HeaderBL. Deletion is done
 * by the header id the shipment received in that step.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Shipment;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The driver's shipments (shipment table, joined with the event headers) through MySQLClass, and
 * their upload. orderType arguments are "ASC" or "DESC" (by header time).
 */
public class ShipmentBL {
    private static final String TAG = "ShipmentBL";

    private static MySQLClass db() {
        return MySQLClass.getInstance(MyApplication.GetAppContext());
    }

    /**
     * Stores the shipment's header row, then the shipment row under that header (every read
     * joins the two).
     */
    public static void AddShipment(Shipment shipment) {
        try {
            // The header id from HeaderBL.AddHeader must be set before the shipment row is
            // written, since the row refers to it; if the shipment insert throws, the header row
            // already written stays.
            shipment.setHosHeaderId(HeaderBL.AddHeader(shipment));
            db().AddShipment(shipment);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipment: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Queues the shipment, with its action (insert, update, delete), for the server.
     */
    public static void AddShipmentToTransfer(Shipment shipment) {
        try {
            Transfer transfer = new Transfer();
            // The whole shipment is serialized with Gson, so the upload payload follows its
            // fields; the transfer is filed under the shipment's driver with the ADD_SHIPMENT
            // motive ordinal.
            transfer.setData(new Gson().toJson(shipment));
            transfer.setHosDriverId(shipment.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.ADD_SHIPMENT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.AddShipmentToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Identifies the shipment by the header id that AddShipment set on it.
     */
    public static void DeleteShipment(int hosHeaderId) {
        try {
            db().DeleteShipment(hosHeaderId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.DeleteShipment: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteShipmentsByDriver(int hosDriverId) {
        try {
            // Lists the driver's shipments first, then deletes them one by one by header id; an
            // exception stops the loop with the earlier ones already gone.
            for (Shipment shipment : db().GetShipmentsByDriver(hosDriverId)) {
                db().DeleteShipment(shipment.getHosHeaderId());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.DeleteShipmentsByDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * A new login starts without the shipments of earlier sessions.
     */
    public static void DeleteShipmentsInLogin() {
        try {
            // Clears the whole shipment table, for every driver, not only the one logging in.
            db().DeleteTable("shipment");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.DeleteShipmentsInLogin: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * The driver's shipment with that original timestamp, or null.
     */
    public static Shipment GetShipmentById(int hosDriverId, long originalTimestamp) {
        try {
            // A shipment is found by its driver and its original timestamp, not by a local id.
            return db().GetShipmentById(hosDriverId, originalTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    public static List<Shipment> GetShipments(int hosDriverId, String orderType) {
        try {
            return db().GetShipments(hosDriverId, orderType);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipments: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // Empty on failure, so an error reads the same as a driver with no shipments.
            return new ArrayList<>();
        }
    }

    public static int GetShipmentsCount(int hosDriverId, String orderType) {
        try {
            return db().GetShipmentsCount(hosDriverId, orderType);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsCount: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // 0 on failure, the same as for a driver without shipments.
            return 0;
        }
    }

    /**
     * The driver's shipments with a header between the two timestamps.
     */
    public static List<Shipment> GetShipmentsForADay(int hosDriverId, String orderType, long startTimestamp, long endTimestamp) {
        try {
            return db().GetShipmentsForADay(hosDriverId, orderType, startTimestamp, endTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.GetShipmentsForADay: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // An exception returns an empty list, indistinguishable from a day without shipments.
            return new ArrayList<>();
        }
    }

    public static void UpdateShipment(Shipment shipment) {
        try {
            // Exceptions are swallowed after reporting, so the caller cannot tell whether the row
            // changed.
            db().UpdateShipment(shipment);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ShipmentBL.UpdateShipment: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
