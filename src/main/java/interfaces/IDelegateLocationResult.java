package interfaces;

import android.location.Location;

/**
 * Receives each location a location provider delivers.
 */
public interface IDelegateLocationResult {
    void onLocationResult(Location location);
}
