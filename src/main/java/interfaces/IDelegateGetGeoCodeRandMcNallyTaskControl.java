package interfaces;

import android.location.Address;

/**
 * Result of a reverse geocode through the truck routing geocoder.
 */
public interface IDelegateGetGeoCodeRandMcNallyTaskControl {
    void onTaskGetGeoCodeRandSuccess(Address address);

    void onTaskGetGeoCodeRandFailure(Throwable error);
}
