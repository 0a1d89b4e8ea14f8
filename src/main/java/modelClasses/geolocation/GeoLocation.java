package modelClasses.geolocation;

import java.io.Serializable;

/**
 * A geographical name (place) of the location lists drivers pick from and that GPS positions are
 * described by. distance is the distance in miles to the position it was looked up for. Two
 * GeoLocations are equal when they have the same geoLocationId.
 */
public class GeoLocation implements Serializable
{
    private int geoLocationId;
    private String geoGraphicalName;
    private String genericTerm;
    private String province;
    private String stateCode;
    private String countryCode;
    private double latitude;
    private double longitude;
    private double distance = 0;
    private boolean selected = false;

    public GeoLocation(int geoLocationId, String geoGraphicalName, String genericTerm, String province, String stateCode,
                       String countryCode, double latitude, double longitude)
    {
        this.geoLocationId = geoLocationId;
        this.geoGraphicalName = geoGraphicalName;
        this.genericTerm = genericTerm;
        this.province = province;
        this.stateCode = stateCode;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // The text put in a location field: "name, state code".
    public String GetDescription() { return geoGraphicalName + ", " + stateCode; }

    public String getCountryCode() { return countryCode; }

    public double getDistance() { return distance; }

    public String getGenericTerm() { return genericTerm; }

    public String getGeoGraphicalName() { return geoGraphicalName; }

    public int getGeoLocationId() { return geoLocationId; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getProvince() { return province; }

    public String getStateCode() { return stateCode; }

    public boolean isSelected() { return selected; }

    public void setDistance(double distance) { this.distance = distance; }

    public void setSelected(boolean selected) { this.selected = selected; }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof GeoLocation && ((GeoLocation) other).geoLocationId == geoLocationId;
    }

    @Override
    public int hashCode() { return geoLocationId; }
}
