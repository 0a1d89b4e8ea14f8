package interfaces;

import modelClasses.geolocation.GeoLocation;

/**
 * Result of the location picker: a location, or cancelled.
 */
public interface IUpdateLocationSelected {
    void OnLocationSelected(GeoLocation location);

    void CancelLocationSelected();
}
