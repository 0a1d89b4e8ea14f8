package interfaces;

/**
 * A source of location updates that can be started and stopped.
 */
public interface IDelegateLocationProvider {
    void startLocationUpdates();

    void removeLocationUpdates();
}
