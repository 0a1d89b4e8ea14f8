package interfaces;

import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

/**
 * Results of the fuel receipt actions (delete, download one, download all). The failure carries
 * the action of the request that failed.
 */
public interface IDelegateFuelReceipt {
    void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest request);

    void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest request);

    void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest request);

    void onFailure(Throwable t, int action);
}
