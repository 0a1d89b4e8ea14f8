package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * The carrier's requests sent to the driver (hosTransfer table: edits, assignments) and the
 * answers queued back to the server.
 */
public class HOSTransferBL {
    private static final String TAG = "HOSTransferBL";

    public static void AddHOSTransfer(HOSTransfer hosTransfer) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddHOSTransfer(hosTransfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.AddHOSTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Queues the answer to a carrier request under the HOS transfer's driver.
     */
    public static void AddHOSTransferToTransfer(HOSTransfer hosTransfer, int motive) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(hosTransfer));
            transfer.setHosDriverId(hosTransfer.getHosDriverId());
            transfer.setMotive(motive);
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.AddHOSTransferToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteHOSTransferByTransferId(int transferId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHOSTransferByTransferId(transferId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.DeleteHOSTransferByTransferId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * The answer, of the given Core.TransferType code, to the carrier request an event came with:
     * the request's id is the transferReferenceId kept in the event's additional data (0 when the
     * event came with none). The answer belongs to the given driver.
     */
    public static HOSTransfer GetHOSTransfersFromEvent(Event event, int transferType, Driver driver) {
        HOSTransfer hosTransfer = new HOSTransfer();
        hosTransfer.setType(transferType);
        hosTransfer.setHosDriverId(driver != null ? driver.getHosDriverId() : event.getHosDriverId());
        try {
            EventAdditionalData additionalData = new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
            if (additionalData != null) {
                hosTransfer.setTransferId(additionalData.getTransferReferenceId());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.GetHOSTransfersFromEvent: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return hosTransfer;
    }

    /**
     * Answers a carrier request the driver can no longer take (the event it changes was changed
     * locally): a REJECT_HOS_EVENT answer carrying the request's events is queued and the request
     * is removed.
     */
    public static void RejectHOSTransfer(HOSTransfer hosTransfer, TransferEvent transferEvent) {
        try {
            HOSTransfer reject = new HOSTransfer();
            reject.setTransferId(hosTransfer.getTransferId());
            reject.setHosDriverId(hosTransfer.getHosDriverId());
            reject.setType(Core.TransferType.REJECT_HOS_EVENT.getCode());
            reject.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            reject.setData(new Gson().toJson(transferEvent));
            AddHOSTransferToTransfer(reject, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HOSTransferBL.RejectHOSTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
