package bussinessLogic;

import com.google.gson.Gson;

import modelClasses.Transfer;
import modelClasses.fmcsa.FMCSAResponse;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Queues the answer FMCSA gave to an ELD output file submission (with the file sent) for upload,
 * so the carrier keeps a record of the roadside transfer.
 */
public class FMCSAResponseBL {
    private static final String TAG = "FMCSAResponseBL";

    public static void AddFMCSAResponseToTransfer(FMCSAResponse fmcsaResponse, int hosDriverId) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(fmcsaResponse));
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.ADD_FMCSA_RESPONSE.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FMCSAResponseBL.AddFMCSAResponseToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
