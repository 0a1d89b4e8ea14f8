package interfaces;

import modelClasses.geolocation.GeoLocation;

/**
 * A location was picked from the locations list.
 */
public interface IUpdateItemLocation {
    void OnChangedItemLocation(GeoLocation location);
}
