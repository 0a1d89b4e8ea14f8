/*
 * Holds the carrier's settings in one object that moves between the server's JSON, this class and
 * a SQLite row. ConvertToValues writes all eleven fields into ContentValues, and ConvertToEntity
 * reads the same eleven columns back from the cursor's current row. The two methods must name the
 * same columns in step. The carrier options are held as ints rather than booleans, so whatever
 * number arrives is stored and returned as is.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * The carrier (client) a driver works for. The server sends it as JSON with these field names;
 * locally it is a row of the hosClient table. forceAssetSelection is stored in the column
 * "forceVehicleSelection".
 */
public class HosClient implements Serializable
{
    private int hosClientId = 0;
    private String carrierName = "";
    private String carrierId = "";
    private String carrierAddress = "";
    private int dtcCodes = 0;
    private int ecmAutomatic = 0;
    private int forceAssetSelection = 0;
    private int forceECMLinkConnection = 0;
    /**
     * timeZone is a boxed Integer, unlike the other numeric fields, so it can hold null.
     * setTimeZone accepts null, and ConvertToValues then puts a null value under "timeZone".
     */
    private Integer timeZone = 0;
    private int canadaEnabled = 0;
    private int workOrderEnabled = 0;

    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("hosClientId", getHosClientId());
        values.put("carrierName", getCarrierName());
        values.put("carrierId", getCarrierId());
        values.put("carrierAddress", getCarrierAddress());
        values.put("dtcCodes", getDtcCodes());
        values.put("ecmAutomatic", getEcmAutomatic());
        values.put("forceVehicleSelection", getForceAssetSelection());
        values.put("forceECMLinkConnection", getForceECMLinkConnection());
        values.put("timeZone", getTimeZone());
        values.put("canadaEnabled", getCanadaEnabled());
        // workOrderEnabled has no getter or setter in this class, so both conversions read and
        // write the field directly.
        values.put("workOrderEnabled", workOrderEnabled);

        return values;
    }

    /**
     * The suppressed lint check is the warning that getColumnIndex may return -1. Each of the
     * eleven columns must be present in the query result, or reading that column fails. The cursor
     * must already be moved to a row before this is called.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        setCarrierName(cursor.getString(cursor.getColumnIndex("carrierName")));
        setCarrierId(cursor.getString(cursor.getColumnIndex("carrierId")));
        setCarrierAddress(cursor.getString(cursor.getColumnIndex("carrierAddress")));
        setDtcCodes(cursor.getInt(cursor.getColumnIndex("dtcCodes")));
        setEcmAutomatic(cursor.getInt(cursor.getColumnIndex("ecmAutomatic")));
        setForceAssetSelection(cursor.getInt(cursor.getColumnIndex("forceVehicleSelection")));
        setForceECMLinkConnection(cursor.getInt(cursor.getColumnIndex("forceECMLinkConnection")));
        setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
        setCanadaEnabled(cursor.getInt(cursor.getColumnIndex("canadaEnabled")));
        workOrderEnabled = cursor.getInt(cursor.getColumnIndex("workOrderEnabled"));
    }

    public String getCarrierAddress() { return carrierAddress; }

    public String getCarrierId() { return carrierId; }

    public String getCarrierName() { return carrierName; }

    public int getCanadaEnabled() { return canadaEnabled; }

    public int getDtcCodes() { return dtcCodes; }

    public int getEcmAutomatic() { return ecmAutomatic; }

    public int getForceAssetSelection() { return forceAssetSelection; }

    public int getForceECMLinkConnection() { return forceECMLinkConnection; }

    public int getHosClientId() { return hosClientId; }

    public Integer getTimeZone() { return timeZone; }

    public void setCarrierAddress(String carrierAddress) { this.carrierAddress = carrierAddress; }

    public void setCarrierId(String carrierId) { this.carrierId = carrierId; }

    public void setCarrierName(String carrierName) { this.carrierName = carrierName; }

    public void setCanadaEnabled(int canadaEnabled) { this.canadaEnabled = canadaEnabled; }

    public void setDtcCodes(int dtcCodes) { this.dtcCodes = dtcCodes; }

    public void setEcmAutomatic(int ecmAutomatic) { this.ecmAutomatic = ecmAutomatic; }

    public void setForceAssetSelection(int forceAssetSelection) { this.forceAssetSelection = forceAssetSelection; }

    public void setForceECMLinkConnection(int forceECMLinkConnection) { this.forceECMLinkConnection = forceECMLinkConnection; }

    public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }

    public void setTimeZone(Integer timeZone) { this.timeZone = timeZone; }
}
