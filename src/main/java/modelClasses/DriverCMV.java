package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * A driver who drove a given vehicle and when he last drove it: a row of driverCMV (its driverId
 * is assigned by the database). The server sends the same fields as JSON.
 */
public class DriverCMV implements Serializable
{
    private int hosDriverId = 0;
    private String firstName = "";
    private String lastName = "";
    private long lastDrivingTime = 0;

    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("hosDriverId", hosDriverId);
        values.put("firstName", firstName);
        values.put("lastName", lastName);
        values.put("lastDrivingTime", lastDrivingTime);

        return values;
    }

    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        setLastDrivingTime(cursor.getLong(cursor.getColumnIndex("lastDrivingTime")));
    }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setLastDrivingTime(long lastDrivingTime) { this.lastDrivingTime = lastDrivingTime; }

    public void setLastName(String lastName) { this.lastName = lastName; }
}
