/*
 * Holds one position and the place resolved for it. The full constructor fills the scalar fields
 * in one call, and geoLocation and polygonState are filled only through their own setters. Every
 * string starts as "" and every number as 0, so an instance made with the no-argument constructor
 * reads latitude 0 and longitude 0 until it is filled. Serializing an instance also writes
 * geoLocation and polygonState, so any object set there goes along with it.
 */
package modelClasses;

import java.io.Serializable;

import modelClasses.geolocation.GeoLocation;

/**
 * The last accepted GPS fix with its resolved place: city, state, country, the description put
 * on events ("Unknown" until resolved), speed in mph and the distance class since the last valid
 * coordinates. geoLocation and polygonState are the nearest place and the state polygon found for
 * it.
 */
public class GPSLocation implements Serializable
{
    private String city = "";
    private String state = "";
    private String country = "";
    private String countryCode = "";
    private double latitude = 0;
    private double longitude = 0;
    private long datetime = 0;
    private double speed = 0;
    private int distanceLastCoordinates = 0;
    private String geoLocationDescription = "";
    private String address = "";
    private GeoLocation geoLocation;
    private PolygonState polygonState;

    public GPSLocation()
    {
    }

    /**
     * Takes its eleven arguments in field order and stores them unchanged. geoLocation and
     * polygonState stay null, and country and countryCode are set independently, so the caller
     * must keep the two consistent.
     */
    public GPSLocation(String city, String state, String country, String countryCode, double latitude, double longitude,
                       long datetime, double speed, int distanceLastCoordinates, String geoLocationDescription, String address)
    {
        this.city = city;
        this.state = state;
        this.country = country;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.datetime = datetime;
        this.speed = speed;
        this.distanceLastCoordinates = distanceLastCoordinates;
        this.geoLocationDescription = geoLocationDescription;
        this.address = address;
    }

    public String getCity() { return city; }

    public String getCountryCode() { return countryCode; }

    public long getDatetime() { return datetime; }

    public int getDistanceLastCoordinates() { return distanceLastCoordinates; }

    public String getGeoLocationDescription() { return geoLocationDescription; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getState() { return state; }

    public void setCity(String city) { this.city = city; }

    public void setCountry(String country) { this.country = country; }

    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

    public void setDatetime(long datetime) { this.datetime = datetime; }

    public void setDistanceLastCoordinates(int distanceLastCoordinates) { this.distanceLastCoordinates = distanceLastCoordinates; }

    /**
     * geoLocation and polygonState are set apart from latitude and longitude, so nothing keeps
     * them matched to the current coordinates. A caller that moves the position has to set them
     * again, or they describe the old place.
     */
    public void setGeoLocation(GeoLocation geoLocation) { this.geoLocation = geoLocation; }

    public void setGeoLocationDescription(String geoLocationDescription) { this.geoLocationDescription = geoLocationDescription; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public void setPolygonState(PolygonState polygonState) { this.polygonState = polygonState; }

    public void setSpeed(double speed) { this.speed = speed; }

    public void setState(String state) { this.state = state; }
}
