/*
 * Maps an asset between a Java object and a row of its table. ConvertToValues builds the
 * ContentValues for an insert or update, and ConvertToEntity fills the fields back from the
 * cursor's current row. Both use the same fifteen columns, so a row written and read back keeps
 * those values, while fields outside them keep whatever the object already held. Two nullable
 * values are turned into defaults on the way in.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * A tractor or trailer of the carrier (type 0 tractor, 1 trailer). The server sends it as JSON
 * with these field names; locally it is a row of the assets table. Some fields have other column
 * names: subtypeId is "hosAssetSubTypeId" and isCustomDVIRRestricted is
 * "isCustomDVIRTemplateRestricted". engineHours and statusToDelete only come from the server, and
 * byCarrier and selected only live on screen.
 */
public class Asset implements Serializable
{
    /**
     * Boxed, so it may be null; ConvertToValues passes it on unchanged, unlike hosAccountId.
     */
    private Integer assetId = 0;
    private int hosClientId = 0;
    private String number = "";
    private String vin = "";
    private String plate = "";
    private String registrationState = "";
    private int type = 0;
    private long timestamp = 0;
    private String ecmAddress = "";
    private int hosHomeBaseId = 0;
    /**
     * Boxed like assetId, but a null is written as 0 rather than left null.
     */
    private Integer hosAccountId = 0;
    private int defaultCustomDVIRTemplateId = 0;
    private int isCustomDVIRRestricted = 0;
    private int subtypeId = 0;
    private int fuelType = 0;
    /**
     * Neither converter touches engineHours or statusToDelete, so a new asset filled from the
     * table has them at 0.
     */
    private double engineHours = 0;
    private int statusToDelete = 0;
    /**
     * Screen-only flags: ConvertToEntity leaves them as they were, which is false on a new
     * instance.
     */
    private boolean byCarrier = false;
    private boolean selected = false;

    /**
     * Each key is the table's column name, which differs from the field name for the subtype and
     * the DVIR restriction; renaming either side means changing both converters.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("assetId", getAssetId());
        values.put("hosClientId", getHosClientId());
        values.put("number", getNumber());
        values.put("vin", getVin());
        values.put("plate", getPlate());
        values.put("registrationState", getRegistrationState());
        values.put("type", getType());
        values.put("timestamp", getTimestamp());
        // A null ecmAddress, which ConvertToEntity can copy straight from the cursor, is stored as
        // the empty string instead.
        values.put("ecmAddress", getEcmAddress() == null ? "" : getEcmAddress());
        values.put("hosHomeBaseId", getHosHomeBaseId());
        // Read from the field rather than a getter, because no getter exists; for example, a null
        // id goes in as 0.
        values.put("hosAccountId", hosAccountId == null ? 0 : hosAccountId);
        values.put("defaultCustomDVIRTemplateId", getDefaultCustomDVIRTemplateId());
        values.put("isCustomDVIRTemplateRestricted", getIsCustomDVIRRestricted());
        values.put("hosAssetSubTypeId", getSubtypeId());
        values.put("fuelType", getFuelType());

        return values;
    }

    /**
     * Silences lint's warning that getColumnIndex can return -1; every column named below must be
     * in the cursor's projection, or the read fails.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        // Reads the row the cursor is positioned on, so the caller must move it first, for example
        // with moveToFirst or moveToNext.
        setAssetId(cursor.getInt(cursor.getColumnIndex("assetId")));
        setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        setNumber(cursor.getString(cursor.getColumnIndex("number")));
        setVin(cursor.getString(cursor.getColumnIndex("vin")));
        setPlate(cursor.getString(cursor.getColumnIndex("plate")));
        setRegistrationState(cursor.getString(cursor.getColumnIndex("registrationState")));
        setType(cursor.getInt(cursor.getColumnIndex("type")));
        // timestamp and ecmAddress have no setters, so they are assigned directly; ecmAddress may
        // end up null here.
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        ecmAddress = cursor.getString(cursor.getColumnIndex("ecmAddress"));
        setHosHomeBaseId(cursor.getInt(cursor.getColumnIndex("hosHomeBaseId")));
        // The int from the cursor is boxed, so a value read back is never null, even if the stored
        // one was.
        setHosAccountId(cursor.getInt(cursor.getColumnIndex("hosAccountId")));
        setDefaultCustomDVIRTemplateId(cursor.getInt(cursor.getColumnIndex("defaultCustomDVIRTemplateId")));
        setIsCustomDVIRRestricted(cursor.getInt(cursor.getColumnIndex("isCustomDVIRTemplateRestricted")));
        setSubtypeId(cursor.getInt(cursor.getColumnIndex("hosAssetSubTypeId")));
        setFuelType(cursor.getInt(cursor.getColumnIndex("fuelType")));
    }

    public Integer getAssetId() { return assetId; }

    public int getDefaultCustomDVIRTemplateId() { return defaultCustomDVIRTemplateId; }

    public String getEcmAddress() { return ecmAddress; }

    public double getEngineHours() { return engineHours; }

    public int getFuelType() { return fuelType; }

    public int getHosClientId() { return hosClientId; }

    public int getHosHomeBaseId() { return hosHomeBaseId; }

    public int getIsCustomDVIRRestricted() { return isCustomDVIRRestricted; }

    public String getNumber() { return number; }

    public String getPlate() { return plate; }

    public String getRegistrationState() { return registrationState; }

    public int getStatusToDelete() { return statusToDelete; }

    public int getSubtypeId() { return subtypeId; }

    public long getTimestamp() { return timestamp; }

    public int getType() { return type; }

    public String getVin() { return vin; }

    public boolean isByCarrier() { return byCarrier; }

    public boolean isSelected() { return selected; }

    public void setAssetId(Integer assetId) { this.assetId = assetId; }

    public void setByCarrier(boolean byCarrier) { this.byCarrier = byCarrier; }

    public void setDefaultCustomDVIRTemplateId(int defaultCustomDVIRTemplateId) { this.defaultCustomDVIRTemplateId = defaultCustomDVIRTemplateId; }

    public void setFuelType(int fuelType) { this.fuelType = fuelType; }

    public void setHosAccountId(Integer hosAccountId) { this.hosAccountId = hosAccountId; }

    public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }

    public void setHosHomeBaseId(int hosHomeBaseId) { this.hosHomeBaseId = hosHomeBaseId; }

    public void setIsCustomDVIRRestricted(int isCustomDVIRRestricted) { this.isCustomDVIRRestricted = isCustomDVIRRestricted; }

    public void setNumber(String number) { this.number = number; }

    public void setPlate(String plate) { this.plate = plate; }

    public void setRegistrationState(String registrationState) { this.registrationState = registrationState; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public void setSubtypeId(int subtypeId) { this.subtypeId = subtypeId; }

    public void setType(int type) { this.type = type; }

    public void setVin(String vin) { this.vin = vin; }
}
