package apollo.hos.jurisdiction;

import bussinessLogic.DriverBL;

import modelClasses.Driver;
import modelClasses.GPSLocation;

import utils.Core;
import utils.MySingleton;

/**
 * Works out the operating zone (Core.JurisdictionCoordinates) the vehicle is in from its GPS fix,
 * and holds the last zone found: the zone the driver was asked to change to, or, with no driver,
 * where the vehicle is. When the driver's zone differs from the vehicle's, the driver is asked
 * once to change it (DriverBL.showChangeJurisdictionNotification); setting the last zone back to
 * null, once the change is recorded, allows the next prompt.
 */
public class JurisdictionDataManager {

    private static final double CANADA_NORTH_LATITUDE = 60.0;

    private static JurisdictionDataManager instance;

    private Core.JurisdictionCoordinates lastJurisdiction;

    public static synchronized JurisdictionDataManager getInstance() {
        if (instance == null) {
            instance = new JurisdictionDataManager();
        }
        return instance;
    }

    private JurisdictionDataManager() {
    }

    public synchronized Core.JurisdictionCoordinates getLastJurisdiction() {
        return lastJurisdiction;
    }

    public synchronized void setLastJurisdiction(Core.JurisdictionCoordinates lastJurisdiction) {
        this.lastJurisdiction = lastJurisdiction;
    }

    /**
     * The zone of a fix whose country is known: Canada north or south of 60°N, Alaska, or the
     * United States. Null while the country is unknown.
     */
    public Core.JurisdictionCoordinates getJurisdictionByCoordinates(GPSLocation gpsLocation) {
        if (gpsLocation == null || gpsLocation.getCountryCode() == null)
            return null;
        String countryCode = gpsLocation.getCountryCode().trim();
        if ("CA".equalsIgnoreCase(countryCode)) {
            return gpsLocation.getLatitude() >= CANADA_NORTH_LATITUDE ? Core.JurisdictionCoordinates.CANADA_NORTH : Core.JurisdictionCoordinates.CANADA_SOUTH;
        }
        if ("US".equalsIgnoreCase(countryCode)) {
            return "AK".equalsIgnoreCase(gpsLocation.getState()) ? Core.JurisdictionCoordinates.ALASKA : Core.JurisdictionCoordinates.USA;
        }
        return null;
    }

    public void onJurisdictionResultByGPS(GPSLocation gpsLocation) {
        Core.JurisdictionCoordinates coordinates = getJurisdictionByCoordinates(gpsLocation);
        if (coordinates == null)
            return;

        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (driver == null) {
            setLastJurisdiction(coordinates);
            return;
        }
        if (driver.getJurisdictionCode() == coordinates.getCode())
            return;

        synchronized (this) {
            if (lastJurisdiction == coordinates)
                return;
            lastJurisdiction = coordinates;
        }
        DriverBL.showChangeJurisdictionNotification(driver, coordinates);
    }
}
