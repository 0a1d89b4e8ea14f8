package modelClasses.requests;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;

/**
 * An asset action for ManageAssetTaskController: action 1 adds the first asset of assetList on
 * the server, action 2 downloads the assets asked by downloadAssetsRequest into assetList.
 */
public class ManageAssetActionRequest {
    private int action;
    private List<Asset> assetList = new ArrayList<>();
    private DownloadAssetsRequest downloadAssetsRequest;
    private Integer assetId;
    private Driver driver;

    public int getAction() {
        return action;
    }

    public List<Asset> getAssetList() {
        return assetList;
    }

    public DownloadAssetsRequest getDownloadAssetsRequest() {
        return downloadAssetsRequest;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setAssetList(List<Asset> assetList) {
        this.assetList = assetList;
    }

    public void setDownloadAssetsRequest(DownloadAssetsRequest downloadAssetsRequest) {
        this.downloadAssetsRequest = downloadAssetsRequest;
    }

    public void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }
}
