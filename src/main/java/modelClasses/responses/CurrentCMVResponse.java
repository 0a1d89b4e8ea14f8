package modelClasses.responses;

import java.util.List;

import modelClasses.DriverCMV;
import modelClasses.event.Event;

/**
 * Answer of the DOWNLOAD_DRIVERS_CMV and DOWNLOAD_DRIVERS_EVENTS_CMV downloads: the drivers of
 * the current vehicle and their events.
 */
public class CurrentCMVResponse {
    private List<DriverCMV> driversCMVList;
    private List<Event> eventCMVList;

    public List<DriverCMV> getDriversCMVList() {
        return driversCMVList;
    }

    public List<Event> getEventCMVList() {
        return eventCMVList;
    }
}
