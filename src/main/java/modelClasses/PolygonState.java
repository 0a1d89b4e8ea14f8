/*
 * Holds three strings fixed by the constructor and read through getters, so an instance never
 * changes once built. Being Serializable lets it be written out with a GPSLocation, which holds
 * one.
 */
package modelClasses;

import java.io.Serializable;

/**
 * The state (province) whose boundary polygon holds a position.
 */
public class PolygonState implements Serializable
{
    private final String stateCode;
    private final String countryCode;
    private final String countryName;

    public PolygonState(String stateCode, String countryCode, String countryName)
    {
        this.stateCode = stateCode;
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    public String getCountryCode() { return countryCode; }

    public String getCountryName() { return countryName; }

    public String getStateCode() { return stateCode; }
}
