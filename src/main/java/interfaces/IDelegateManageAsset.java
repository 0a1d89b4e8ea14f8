package interfaces;

import modelClasses.requests.ManageAssetActionRequest;

/**
 * Results of ManageAssetTaskController (add an asset, download the assets).
 */
public interface IDelegateManageAsset {
    void onAddAssetSuccess(ManageAssetActionRequest request);

    void onDownloadAssetSuccess(ManageAssetActionRequest request);

    void onFailure(Throwable t, int action);
}
