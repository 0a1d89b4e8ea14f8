package tasks;

import interfaces.IDelegateFuelReceipt;

import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

import webServices.WebServiceControl;

/**
 * Async task Controller for one fuel receipt
 * Responsible for handling 2 actions:
 * 1. Delete the fuel receipt on the server
 * 2. Download the fuel receipt file
 */
public class FuelReceiptTaskController extends AsyncTaskExecutorService<FuelReceiptActionRequest, Void, FuelReceiptActionRequest> {

    private IDelegateFuelReceipt listener;
    private int action;
    private Throwable error;

    public void setListener(IDelegateFuelReceipt listener) {
        this.listener = listener;
    }

    /**
     * Returns the request filled by the WS (response code for a delete, file bytes for a
     * download), or null on any failure.
     */
    @Override
    public FuelReceiptActionRequest doInBackground(FuelReceiptActionRequest req) {
        if (req == null)
            return null;
        action = req.getAction();
        // The WS reports an exception through this recorder; the listener hears of it once, in
        // onPostExecute.
        IDelegateFuelReceipt failureRecorder = new IDelegateFuelReceipt() {
            @Override
            public void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest request) {
            }

            @Override
            public void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest request) {
            }

            @Override
            public void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest request) {
            }

            @Override
            public void onFailure(Throwable t, int typeAction) {
                error = t;
            }
        };
        if (action == 1) //DELETE
            return WebServiceControl.DeleteDriverFuelReceipt(req, failureRecorder);
        else if (action == 2) //DOWNLOAD
            return WebServiceControl.DownloadDriverDocumentFileUrl(req, failureRecorder);
        return null;
    }

    @Override
    public void onPostExecute(FuelReceiptActionRequest response) {
        if (listener == null)
            return;
        if (response == null)
            listener.onFailure(error != null ? error : new Throwable(), action);
        else if (response.getAction() == 1)
            listener.onDeleteFuelReceiptSuccess(response);
        else if (response.getAction() == 2)
            listener.onDownloadFuelReceiptSuccess(response);
    }
}
