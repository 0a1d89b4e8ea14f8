package modelClasses.requests;

/**
 * Links an asset to a device (UpdateAssetLink): the asset, the device's IMEI and the driver.
 */
public class UpdateAssetRequest {
    private int HOSAssetId;
    private String imeiCode;
    private int HOSDriverId;

    public int getHOSAssetId() {
        return HOSAssetId;
    }

    public String getImeiCode() {
        return imeiCode;
    }

    public int getHOSDriverId() {
        return HOSDriverId;
    }
}
