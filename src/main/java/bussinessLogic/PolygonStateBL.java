package bussinessLogic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dataAccess.MySQLClass;

import modelClasses.PolygonState;

import services.ApolloLogger;

import utils.MyApplication;

/**
 * Finds the state (province) whose boundary holds a position, from the polygonState table of the
 * app database: stateCode, countryCode, countryName, the bounding box (minLatitude, maxLatitude,
 * minLongitude, maxLongitude) and polygon, the boundary as "latitude longitude" pairs separated by
 * ';'. Outlines are tried in the order they were stored (the US states before the looser Canadian
 * outlines). A position that no outline holds (a shore the simplified outlines cut off) takes the
 * state of the nearest place (geoLocation) within about 10 miles; else nothing is found and the
 * position stays "Unknown" until another source names it.
 */
public class PolygonStateBL {
    private static final String TAG = "PolygonStateBL";
    /** Half the side, in degrees, of the box searched for the nearest place (about 10 miles). */
    private static final double NEAR_DEGREES = 0.15;

    public static PolygonState GetPolygonStateByLatLng(double latitude, double longitude) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = MySQLClass.getInstance(MyApplication.GetAppContext()).getReadableDatabase();
            cursor = db.rawQuery("SELECT stateCode, countryCode, countryName, polygon FROM polygonState" +
                            " WHERE ? BETWEEN minLatitude AND maxLatitude AND ? BETWEEN minLongitude AND maxLongitude ORDER BY rowid",
                    new String[]{String.valueOf(latitude), String.valueOf(longitude)});
            while (cursor.moveToNext()) {
                if (contains(cursor.getString(3), latitude, longitude)) {
                    return new PolygonState(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                }
            }
            cursor.close();
            // Nearest place in a box of about 10 miles, by squared degrees with longitude scaled
            // by the cosine of the latitude.
            double scale = Math.pow(Math.cos(Math.toRadians(latitude)), 2);
            cursor = db.rawQuery("SELECT g.stateCode, g.countryCode, p.countryName FROM geoLocation g" +
                            " JOIN polygonState p ON p.stateCode = g.stateCode AND p.countryCode = g.countryCode" +
                            " WHERE g.latitude BETWEEN ? AND ? AND g.longitude BETWEEN ? AND ?" +
                            " ORDER BY (g.latitude - ?) * (g.latitude - ?) + (g.longitude - ?) * (g.longitude - ?) * ? LIMIT 1",
                    new String[]{String.valueOf(latitude - NEAR_DEGREES), String.valueOf(latitude + NEAR_DEGREES),
                            String.valueOf(longitude - NEAR_DEGREES), String.valueOf(longitude + NEAR_DEGREES),
                            String.valueOf(latitude), String.valueOf(latitude), String.valueOf(longitude), String.valueOf(longitude),
                            String.valueOf(scale)});
            if (cursor.moveToFirst()) {
                return new PolygonState(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().d(TAG, "polygonState lookup failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Ray casting: the point is inside when a ray from it crosses the boundary an odd number of
     * times.
     */
    private static boolean contains(String polygon, double latitude, double longitude) {
        if (polygon == null || polygon.isEmpty()) {
            return false;
        }
        String[] points = polygon.split(";");
        int n = points.length;
        double[] lat = new double[n];
        double[] lon = new double[n];
        for (int i = 0; i < n; i++) {
            String[] pair = points[i].trim().split("\\s+");
            lat[i] = Double.parseDouble(pair[0]);
            lon[i] = Double.parseDouble(pair[1]);
        }
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            if ((lat[i] > latitude) != (lat[j] > latitude)
                    && longitude < (lon[j] - lon[i]) * (latitude - lat[i]) / (lat[j] - lat[i]) + lon[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
