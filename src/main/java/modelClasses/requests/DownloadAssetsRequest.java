package modelClasses.requests;

/**
 * Asks for the assets of a carrier changed after the given timestamp (DOWNLOAD_ASSETS transfer).
 * assetId is the asset the request starts from, when there is one.
 */
public class DownloadAssetsRequest {
    private int hosBillingId;
    private int hosAccountId;
    private int hosClientId;
    private int hosHomeBaseId;
    private long lastModifiedAssetTimestamp;
    private Integer assetId;

    public void setHosBillingId(int hosBillingId) {
        this.hosBillingId = hosBillingId;
    }

    public void setHosAccountId(int hosAccountId) {
        this.hosAccountId = hosAccountId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosHomeBaseId(int hosHomeBaseId) {
        this.hosHomeBaseId = hosHomeBaseId;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }

    public void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }
}
