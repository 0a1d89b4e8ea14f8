package bussinessLogic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.geolocation.GeoLocation;
import modelClasses.geolocation.PointLocation;

import services.ApolloLogger;

import utils.MyApplication;

/**
 * The geographical names (places) locations are described by: read from the geoLocation table
 * (geoLocationId, geoGraphicalName, genericTerm, province (the state's full name), stateCode,
 * countryCode, latitude, longitude) of the app database, which MySQLClass fills with the US and
 * Canadian populated places shipped in the app's assets, plus the distance and bearing of a
 * position from a place. When the table is missing or empty the lookups find nothing, and the
 * screens then let the driver type the location.
 */
public class GeoLocationBL {
    private static final String TAG = "GeoLocationBL";
    private static final String COLUMNS = "geoLocationId, geoGraphicalName, genericTerm, province, stateCode, countryCode, latitude, longitude";
    /** Half the side, in degrees, of the box searched around a position (about 35 miles). */
    private static final double SEARCH_BOX_DEGREES = 0.5;
    private static final double METERS_PER_MILE = 1609.344;

    private static List<GeoLocation> query(String where, String[] args) {
        List<GeoLocation> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MySQLClass.getInstance(MyApplication.GetAppContext()).getReadableDatabase();
            cursor = db.rawQuery("SELECT " + COLUMNS + " FROM geoLocation WHERE " + where + " ORDER BY geoGraphicalName", args);
            while (cursor.moveToNext()) {
                result.add(new GeoLocation(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getDouble(6), cursor.getDouble(7)));
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().d(TAG, "geoLocation lookup failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static int CountGeoLocationsByCountryCode(String countryCode) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MySQLClass.getInstance(MyApplication.GetAppContext()).getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM geoLocation WHERE countryCode = ?", new String[]{countryCode});
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            ApolloLogger.getInstance().d(TAG, "geoLocation count failed: " + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean ExistAnyLocationByCountryCode(String countryCode) {
        return CountGeoLocationsByCountryCode(countryCode) > 0;
    }

    /**
     * The compass direction (N, NE, E, SE, S, SW, W, NW) from the place (lat1, lon1) to the
     * position (lat2, lon2), as in "5 mi NE of the place".
     */
    public static String GetBearing(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double deltaLambda = Math.toRadians(lon2 - lon1);
        double y = Math.sin(deltaLambda) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(deltaLambda);
        double degrees = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        String[] directions = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        return directions[(int) Math.round(degrees / 45.0) % 8];
    }

    /**
     * The places of the country in a box around the point.
     */
    public static List<GeoLocation> GetFilterGeoLocations(PointLocation point, String countryCode) {
        return query("countryCode = ? AND latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?", new String[]{
                countryCode,
                String.valueOf(point.getLatitude() - SEARCH_BOX_DEGREES), String.valueOf(point.getLatitude() + SEARCH_BOX_DEGREES),
                String.valueOf(point.getLongitude() - SEARCH_BOX_DEGREES), String.valueOf(point.getLongitude() + SEARCH_BOX_DEGREES)});
    }

    /**
     * The first place (by name) of a state, named by its code or by its full name as a geocoder
     * gives it (e.g. "TX" or "Texas"); callers take its state code.
     */
    public static GeoLocation GetGeoLocationByState(String state, String countryCode) {
        List<GeoLocation> result = query("(stateCode = ? OR province = ? COLLATE NOCASE) AND countryCode = ?", new String[]{state, state, countryCode});
        return result.isEmpty() ? null : result.get(0);
    }

    public static List<GeoLocation> GetGeoLocations(String countryCode) {
        return query("countryCode = ?", new String[]{countryCode});
    }

    /**
     * The places of the country whose name starts with the text typed (all of them for "").
     */
    public static List<GeoLocation> GetGeoLocationsByCountryCodeFilter(String countryCode, String filter) {
        return query("countryCode = ? AND geoGraphicalName LIKE ?", new String[]{countryCode, (filter == null ? "" : filter.trim()) + "%"});
    }

    /**
     * The nearest place to the location, with its distance (miles) set; null for an empty list.
     */
    public static GeoLocation GetNearGeolocation(Location location, List<GeoLocation> geoLocations) {
        GeoLocation nearest = null;
        float[] results = new float[1];
        for (GeoLocation geoLocation : geoLocations) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geoLocation.getLatitude(), geoLocation.getLongitude(), results);
            double miles = results[0] / METERS_PER_MILE;
            if (nearest == null || miles < nearest.getDistance()) {
                geoLocation.setDistance(miles);
                nearest = geoLocation;
            }
        }
        if (nearest != null) {
            nearest.setDistance(Math.round(nearest.getDistance() * 10) / 10.0);
        }
        return nearest;
    }
}
