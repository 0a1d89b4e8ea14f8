package modelClasses.requests;

/**
 * Data of the version 168 update (MISSING_ASSET_INFO): the driver's tractor, so the server can
 * send the asset data and drivers of that vehicle.
 */
public class Version168UpdateRequest {
    private int hosClientId;
    private int hosDriverId;
    private String tractorNumber;
    private String tractorVin;
    private long lastModifiedAssetTimestamp;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }
}
