/*
 * Moves a co-driver between an object and a table row: ConvertToValues writes the four fields
 * under columns of the same names, and ConvertToEntity reads them back from the cursor's current
 * row.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * A driver who may drive with the active driver: sent by the server (JSON with these field
 * names) and kept in the coDriver table, whose driverId the database assigns.
 */
public class CoDriverReport implements Serializable
{
    /**
     * Server id, kept apart from the table's own driverId key.
     */
    private int hosDriverId = 0;
    private String hosUserName = "";
    private String firstName = "";
    private String lastName = "";

    /**
     * Only server fields go in, so an insert leaves the row key to the database and an update does
     * not overwrite it.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("hosDriverId", getHosDriverId());
        values.put("hosUserName", getHosUserName());
        values.put("firstName", getFirstName());
        values.put("lastName", getLastName());

        return values;
    }

    /**
     * Reads by column name, so the query must select all four columns; getColumnIndex gives -1 for
     * a missing one and the read then fails.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        setHosUserName(cursor.getString(cursor.getColumnIndex("hosUserName")));
        setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
    }

    public String getFirstName() { return firstName; }

    public int getHosDriverId() { return hosDriverId; }

    public String getHosUserName() { return hosUserName; }

    public String getLastName() { return lastName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setHosUserName(String hosUserName) { this.hosUserName = hosUserName; }

    public void setLastName(String lastName) { this.lastName = lastName; }
}
