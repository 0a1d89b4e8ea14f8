package tasks;

import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.TransferBL;

import com.google.gson.Gson;

import interfaces.IDelegateDocument;

import modelClasses.Transfer;
import modelClasses.requests.UpdateDocumentActionRequest;

import utils.Core;

import webServices.WebServiceControl;

/**
 * Async task Controller for Documents service
 * Responsible for handling 1 action: Retrieve all drivers documents
 */
public class UpdateDocumentTaskController extends AsyncTaskExecutorService<UpdateDocumentActionRequest, Void, UpdateDocumentActionRequest> {

    private IDelegateDocument listener;

    /**
     * Get listener attached
     *
     * @return listener attached
     */
    public IDelegateDocument getListener() {
        return listener;
    }

    /**
     * Set listener
     *
     * @param listener listener to set
     */
    public void setListener(IDelegateDocument listener) {
        this.listener = listener;
    }


    /**
     * Only action 3 (download all) is handled. Any other action yields null; a null reply or a code
     * other than 1 returns the request with a response code other than 1.
     */
    @Override
    public UpdateDocumentActionRequest doInBackground(UpdateDocumentActionRequest req) {
        if (req.getAction() == 3) //DOWNLOAD ALL
        {
            String jsonData = new Gson().toJson(req.getRequest());

            Transfer transfer = new Transfer();
            transfer.setData(jsonData);
            transfer.setHosDriverId(req.getRequest().getHOSDriverId());
            transfer.setTask(1);
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal());
            ExecuteJsonResponse executeJsonResponse = WebServiceControl.ExecuteJSON(transfer);
            if (executeJsonResponse != null)
                if (executeJsonResponse.getCode() == 1) {
                    // The raw response data is processed locally before the request is returned.
                    TransferBL.processResponseFromDownload(transfer, executeJsonResponse.getData());
                    req.setResponseCode(executeJsonResponse.getCode());
                    return req;
                }
            req.setResponseCode(executeJsonResponse != null ? executeJsonResponse.getCode() : 0);
            return req;
        }
        return null;
    }

    @Override
    public void onPostExecute(UpdateDocumentActionRequest response) {
        // A null result makes no listener call at all. The failure branch runs only for a returned
        // request whose response code is not 1.
        if (response != null && listener != null)  //DOWNLOAD ALL
            if (response.getResponseCode() == 1)
                listener.onDownloadAllDocumentSuccess(response);
            else
                listener.onFailure(new Throwable(), response.getAction());
    }
}
