package modelClasses.responses;

import modelClasses.CoDriverReport;
import modelClasses.HomeBase;
import modelClasses.event.Event;

/**
 * Answer of GetDataByHOSDriver, the data downloaded after a login: the driver's events,
 * co-drivers and home bases, each with the count the server sent.
 */
public class LoginDataResponse {
    private ActionResponse<Event> events;
    private ActionResponse<CoDriverReport> coDrivers;
    private ActionResponse<HomeBase> homeBases;

    public ActionResponse<Event> getEvents() {
        return events;
    }

    public ActionResponse<CoDriverReport> getCoDrivers() {
        return coDrivers;
    }

    public ActionResponse<HomeBase> getHomeBases() {
        return homeBases;
    }
}
