package modelClasses.responses;

/**
 * Answer of UpdateAssetLink, as the server returned it.
 */
public class UpdateAssetResponse {
    private String updateAssetLinkResult;

    public void setUpdateAssetLinkResult(String updateAssetLinkResult) {
        this.updateAssetLinkResult = updateAssetLinkResult;
    }
}
