package modelClasses.requests;

/**
 * Links an asset to a device (UpdateAssetLink): the asset, the device's IMEI and the driver.
 */
public class UpdateAssetRequest {
    private Integer HOSAssetId;
    private String imeiCode;
    private int HOSDriverId;

    public Integer getHOSAssetId() {
        return HOSAssetId;
    }

    public String getImeiCode() {
        return imeiCode;
    }

    public int getHOSDriverId() {
        return HOSDriverId;
    }

    public void setHOSAssetId(Integer HOSAssetId) {
        this.HOSAssetId = HOSAssetId;
    }

    public void setImeiCode(String imeiCode) {
        this.imeiCode = imeiCode;
    }

    public void setHOSDriverId(int HOSDriverId) {
        this.HOSDriverId = HOSDriverId;
    }
}
