/*
 * Checks that a position resolves to its state or province and country through PolygonStateBL,
 * using the outlines and places loaded into the app database when it is created. The state and
 * country found are then passed to JurisdictionDataManager, which picks an operating zone.
 * GeoLocationBL looks places up by state and finds the one nearest a position. setUp runs before
 * each test, so every test opens its own database.
 */
package bussinessLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.location.Location;

import apollo.hos.jurisdiction.JurisdictionDataManager;

import dataAccess.MySQLClass;

import java.lang.reflect.Field;

import modelClasses.GPSLocation;
import modelClasses.PolygonState;
import modelClasses.geolocation.GeoLocation;
import modelClasses.geolocation.PointLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import utils.Core;
import utils.MyApplication;

/**
 * The state, country and operating zone of a position come from the outlines and places the
 * app database is filled with when it is created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoJurisdictionTest {

    @Before
    public void setUp() throws Exception {
        // Points MyApplication's static context at the Robolectric application so that database
        // code has a context to open files with.
        Field context = MyApplication.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // Clearing MySQLClass's singleton makes the next database access create the database anew,
        // not reuse one held by an earlier test.
        Field instance = MySQLClass.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void assertState(String state, String country, double latitude, double longitude) {
        PolygonState found = PolygonStateBL.GetPolygonStateByLatLng(latitude, longitude);
        // The coordinates are the failure message, so a missing outline names the position it
        // failed on.
        assertNotNull(latitude + "," + longitude, found);
        assertEquals(state, found.getStateCode());
        assertEquals(country, found.getCountryCode());
    }

    /**
     * The position must fall inside some outline, or state is null and the getters below throw;
     * longitude is left unset on the GPSLocation.
     */
    private static Core.JurisdictionCoordinates zone(double latitude, double longitude) {
        PolygonState state = PolygonStateBL.GetPolygonStateByLatLng(latitude, longitude);
        GPSLocation location = new GPSLocation();
        location.setLatitude(latitude);
        location.setCountryCode(state.getCountryCode());
        location.setState(state.getStateCode());
        return JurisdictionDataManager.getInstance().getJurisdictionByCoordinates(location);
    }

    @Test
    public void statesAndProvincesOfPositions() {
        assertState("TX", "US", 29.76, -95.37);
        assertState("CA", "US", 34.05, -118.24);
        assertState("AK", "US", 61.22, -149.90);
        assertState("MI", "US", 42.33, -83.05);
        // These coordinates lie close to the Michigan ones above but resolve to Ontario, so the
        // test covers both sides of the border.
        assertState("ON", "CA", 42.31, -83.03);
        assertState("ON", "CA", 43.65, -79.38);
        assertState("AB", "CA", 51.05, -114.07);
        assertState("BC", "CA", 51.30, -116.97);
        assertState("QC", "CA", 45.48, -75.65);
        assertState("YT", "CA", 60.72, -135.05);
        assertState("", "MX", 32.52, -117.04);
        // A shore the outlines cut off takes the state of the place there.
        assertState("CA", "US", 32.84727, -117.27420);
        // This open-ocean position falls in no outline and yields null.
        assertNull(PolygonStateBL.GetPolygonStateByLatLng(30.0, -40.0));
    }

    @Test
    public void operatingZones() {
        assertEquals(Core.JurisdictionCoordinates.USA, zone(29.76, -95.37));
        assertEquals(Core.JurisdictionCoordinates.ALASKA, zone(61.22, -149.90));
        // Two Canadian positions, the second farther north, must fall in different zones.
        assertEquals(Core.JurisdictionCoordinates.CANADA_SOUTH, zone(53.55, -113.49));
        assertEquals(Core.JurisdictionCoordinates.CANADA_NORTH, zone(62.45, -114.37));
    }

    @Test
    public void placesDescribeAPosition() {
        // The lookup accepts a full state name here and a two-letter code on the next line.
        GeoLocation texas = GeoLocationBL.GetGeoLocationByState("Texas", "US");
        assertEquals("TX", texas.getStateCode());
        assertEquals("ON", GeoLocationBL.GetGeoLocationByState("ON", "CA").getStateCode());

        Location position = new Location("gps");
        position.setLatitude(30.30);
        position.setLongitude(-97.70);
        GeoLocation near = GeoLocationBL.GetNearGeolocation(position,
                GeoLocationBL.GetFilterGeoLocations(new PointLocation(30.30, -97.70), "US"));
        assertNotNull(near);
        assertEquals("TX", near.getStateCode());
        assertEquals(true, near.getDistance() < 5);
        // Only latitude grows from the first point to the second, so the bearing is due north.
        assertEquals("N", GeoLocationBL.GetBearing(30.0, -97.7, 30.5, -97.7));
    }
}
