package modelClasses.responses;

import java.util.List;

import modelClasses.Asset;
import modelClasses.DriverCMV;
import modelClasses.event.Event;

/**
 * Data of the version 168 update answer: the drivers and events of the current vehicle, whether
 * the carrier forces an asset selection, and the carrier's assets.
 */
public class Version168UpdateResponse {
    private List<DriverCMV> driversCMVList;
    private List<Event> eventCMVList;
    private int forceAssetSelection;
    private List<Asset> assets;

    public List<DriverCMV> getDriversCMVList() {
        return driversCMVList;
    }

    public List<Event> getEventCMVList() {
        return eventCMVList;
    }

    public int getForceAssetSelection() {
        return forceAssetSelection;
    }

    public List<Asset> getAssets() {
        return assets;
    }
}
