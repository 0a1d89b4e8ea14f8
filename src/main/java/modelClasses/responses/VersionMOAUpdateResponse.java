package modelClasses.responses;

import java.util.List;

import modelClasses.Asset;
import modelClasses.HomeBase;
import modelClasses.HosClient;

/**
 * Data of the version 232 update answer (DOWNLOAD_MOA_INFO): the carrier's assets and home
 * bases, the carrier and the drivers logged in on this device.
 */
public class VersionMOAUpdateResponse {
    private List<Asset> assets;
    private List<HomeBase> homeBases;
    private HosClient hosClient;
    private List<DriverResponse> hosDrivers;

    public List<Asset> getAssets() {
        return assets;
    }

    public List<HomeBase> getHomeBases() {
        return homeBases;
    }

    public HosClient getHosClient() {
        return hosClient;
    }

    public List<DriverResponse> getHosDrivers() {
        return hosDrivers;
    }
}
