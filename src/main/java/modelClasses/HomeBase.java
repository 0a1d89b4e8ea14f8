/*
 * Moves a terminal between an object and a SQLite row. ConvertToValues builds the ContentValues
 * used to insert or update a row, and ConvertToEntity reads the cursor's current row back into
 * this object. Both methods use the same five column names, so renaming a column means changing
 * both methods and the table together.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * A terminal of the carrier that drivers and assets belong to. Sent by the server as JSON with
 * these field names; stored in table_home_base, where homeBaseId is the column hosHomeBaseId.
 */
public class HomeBase implements Serializable
{
    private int homeBaseId = 0;
    private String homeBaseName = "";
    private double homeBaseLatitude = 0;
    private double homeBaseLongitude = 0;
    private String homeBaseAddress = "";

    /**
     * Builds a new map on each call and includes all five fields, so an update made with it
     * overwrites every column. Fields never set are written as "" or 0.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("hosHomeBaseId", getHomeBaseId());
        values.put("homeBaseName", getHomeBaseName());
        values.put("homeBaseLatitude", getHomeBaseLatitude());
        values.put("homeBaseLongitude", getHomeBaseLongitude());
        values.put("homeBaseAddress", getHomeBaseAddress());

        return values;
    }

    /**
     * The suppressed lint check is the warning that getColumnIndex can return -1. The cursor must
     * already be positioned on a row that contains all five columns, or the getter for the missing
     * column fails.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        setHomeBaseId(cursor.getInt(cursor.getColumnIndex("hosHomeBaseId")));
        setHomeBaseName(cursor.getString(cursor.getColumnIndex("homeBaseName")));
        setHomeBaseLatitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLatitude")));
        setHomeBaseLongitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLongitude")));
        setHomeBaseAddress(cursor.getString(cursor.getColumnIndex("homeBaseAddress")));
    }

    public String getHomeBaseAddress() { return homeBaseAddress; }

    public int getHomeBaseId() { return homeBaseId; }

    public double getHomeBaseLatitude() { return homeBaseLatitude; }

    public double getHomeBaseLongitude() { return homeBaseLongitude; }

    public String getHomeBaseName() { return homeBaseName; }

    public void setHomeBaseAddress(String homeBaseAddress) { this.homeBaseAddress = homeBaseAddress; }

    public void setHomeBaseId(int homeBaseId) { this.homeBaseId = homeBaseId; }

    public void setHomeBaseLatitude(double homeBaseLatitude) { this.homeBaseLatitude = homeBaseLatitude; }

    public void setHomeBaseLongitude(double homeBaseLongitude) { this.homeBaseLongitude = homeBaseLongitude; }

    public void setHomeBaseName(String homeBaseName) { this.homeBaseName = homeBaseName; }
}
