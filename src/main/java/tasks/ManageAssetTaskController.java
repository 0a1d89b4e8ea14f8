/*
 * Sends asset requests to the web service and hands the result to an IDelegateManageAsset
 * listener. doInBackground handles action 1, which adds the first asset in the request's list, and
 * action 2, which downloads the assets described by the request's download request. On success it
 * writes the assets parsed from the reply back into the same request object and returns it;
 * otherwise it returns null. onPostExecute sends a non-null request to the success callback for
 * its action and turns null into onFailure.
 */
package tasks;

import bussinessLogic.AssetBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.TransferBL;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import interfaces.IDelegateManageAsset;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Transfer;
import modelClasses.requests.ManageAssetActionRequest;

import services.ApolloLogger;

import utils.Core;

import webServices.WebServiceControl;

/**
 * Async task Controller for Manage assets
 * Responsible for handling 2 actions:
 * 1. Add asset
 * 2. Download assets
 */
public class ManageAssetTaskController extends AsyncTaskExecutorService<ManageAssetActionRequest, Void, ManageAssetActionRequest> {

    private static String TAG = "ManageAssetTaskController";
    private IDelegateManageAsset listener;

    /**
     * Get listener attached
     *
     * @return listener attached
     */
    public IDelegateManageAsset getListener() {
        return listener;
    }

    /**
     * Set listener
     *
     * @param listener listener to set
     */
    public void setListener(IDelegateManageAsset listener) {
        this.listener = listener;
    }

    @Override
    public ManageAssetActionRequest doInBackground(ManageAssetActionRequest req) {
        Gson gson = new Gson();
        // Action 1 needs a non-empty asset list. Only the first element is sent, and any others
        // are left as they are.
        if (req.getAction() == 1 && req.getAssetList().size() > 0) {
            String jsonData = gson.toJson(req.getAssetList().get(0));

            Transfer transfer = new Transfer();
            transfer.setData(jsonData);
            // A driver id of 0 is used when the request carries no driver.
            transfer.setHosDriverId(req.getDriver() != null ? req.getDriver().getHosDriverId() : 0);
            transfer.setMotive(Core.TransferMotive.ADD_ASSETS_DIRECTLY.ordinal());
            ApolloLogger.getInstance().d(TAG, "Calling ExecuteJsonResponse 1 with transfer: " + new Gson().toJson(transfer));
            ExecuteJsonResponse executeJsonResponse = WebServiceControl.ExecuteJSON(transfer);
            // Success requires code 1 and non-empty reply data. Anything else falls through to
            // return null.
            if (executeJsonResponse != null)
                if (executeJsonResponse.getCode() == 1 && executeJsonResponse.getData() != null && executeJsonResponse.getData().length() > 0) {
                    // The unload transfers are read first. The server's asset is then wrapped in a
                    // one-element list and serialized as a JSON array for
                    // processResponseFromUnload.
                    List<Transfer> transferList = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.UNLOAD.ordinal());
                    Asset asset = gson.fromJson(executeJsonResponse.getData(), Asset.class);
                    if (asset != null) {
                        List<Asset> assets = new ArrayList<>();
                        assets.add(asset);
                        TransferBL.processResponseFromUnload(transfer, gson.toJson(assets), transferList);
                        // The asset at index 0 is replaced with the one parsed from the reply, so
                        // the listener receives the server's copy.
                        req.getAssetList().set(0, asset);
                        return req;
                    }
                }
        } else if (req.getAction() == 2 && req.getDownloadAssetsRequest() != null) {
            String jsonData = gson.toJson(req.getDownloadAssetsRequest());

            Transfer transfer = new Transfer();
            transfer.setData(jsonData);
            transfer.setHosDriverId(req.getDriver() != null ? req.getDriver().getHosDriverId() : 0);
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_ASSETS.ordinal());
            ApolloLogger.getInstance().d(TAG, "Calling ExecuteJsonResponse 2 with transfer: " + new Gson().toJson(transfer));
            ExecuteJsonResponse executeJsonResponse = WebServiceControl.ExecuteJSON(transfer);
            if (executeJsonResponse != null)
                if (executeJsonResponse.getCode() == 1 && executeJsonResponse.getData() != null && executeJsonResponse.getData().length() > 0) {
                    // A TypeToken is needed because Gson cannot recover the element type from
                    // ArrayList.class alone. Without it, the elements would come back as maps
                    // instead of Asset objects.
                    Type collectionType = new TypeToken<ArrayList<Asset>>() {
                    }.getType();
                    List<Asset> list = gson.fromJson(executeJsonResponse.getData(), collectionType);
                    // The downloaded list is passed to AssetBL.ManageAsset before it replaces the
                    // request's asset list.
                    AssetBL.ManageAsset(list);
                    req.setAssetList(list);
                    return req;
                }
        }
        // Null is also returned for an unknown action, an empty list or a missing download
        // request, and onPostExecute reports it as failure.
        return null;
    }

    @Override
    public void onPostExecute(ManageAssetActionRequest response) {
        if (response != null) {
            // The success callback is chosen by the action stored in the returned request. Nothing
            // is called when no listener is attached.
            if (listener != null)
                if (response.getAction() == 1)
                    listener.onAddAssetSuccess(response);
                else if (response.getAction() == 2)
                    listener.onDownloadAssetSuccess(response);

        }
        else if (listener != null) {
            // Every failure, for either action, reaches onFailure with an empty Throwable and the
            // value 1.
            listener.onFailure(new Throwable(), 1);
        }
    }

}
