package interfaces;

import android.location.Address;

/**
 * Result of a reverse geocode.
 */
public interface IDelegateGetGeoCodeTaskControl {
    void onTaskGetGeoCodeSuccess(Address address);

    void onTaskGetGeoCodeFailure(Throwable error);
}
