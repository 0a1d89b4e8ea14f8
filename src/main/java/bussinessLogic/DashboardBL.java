/*
 * Serializes a Dashboard with Gson into a Transfer, tags it with its driver and the ADD_DASHBOARD
 * motive, and hands it to TransferBL. Any exception is reported and logged instead of thrown.
 */
package bussinessLogic;

import com.google.gson.Gson;

import modelClasses.Dashboard;
import modelClasses.Transfer;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Queues the driver's dashboard (shift, cycle and break figures) for upload.
 */
public class DashboardBL {
    private static final String TAG = "DashboardBL";

    public static void AddDashboardToTransfer(Dashboard dashboard) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(dashboard));
            transfer.setHosDriverId(dashboard.getHosDriverId());
            // The motive is stored as the constant's position in Core.TransferMotive, so
            // reordering that enum changes the stored number. No task is set here, unlike the
            // download requests.
            transfer.setMotive(Core.TransferMotive.ADD_DASHBOARD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DashboardBL.AddDashboardToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
