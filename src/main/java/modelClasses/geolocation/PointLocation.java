/*
 * Holds a latitude/longitude pair that never changes: both fields are final and set once by the
 * constructor, with no range check on either value.
 */
package modelClasses.geolocation;

/**
 * A latitude/longitude pair to search geographical names around.
 */
public class PointLocation
{
    private final double latitude;
    private final double longitude;

    public PointLocation(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
