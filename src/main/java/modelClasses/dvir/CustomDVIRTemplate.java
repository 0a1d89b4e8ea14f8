/*
 * Converts a custom DVIR template between its server form and its customDVIRTemplate row. Only the
 * scalar fields go to and from the table; the nested asset subtypes and items are not part of the
 * row and have to be stored and loaded elsewhere. toString lets an adapter show the template by
 * name without a custom view.
 */
package modelClasses.dvir;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

import modelClasses.AssetSubtype;

/**
 * A carrier's own DVIR form: sent by the server as JSON with these field names (with the asset
 * subtypes it applies to and its items nested), kept in the customDVIRTemplate table, whose
 * columns customDVIRTemplateId and customDVIRTemplateName hold templateId and templateName.
 * toString gives the name shown in spinners. hosAssetTypeId 2 means every asset type.
 */
public class CustomDVIRTemplate implements Serializable
{
    private int templateId = 0;
    private String templateName = "";
    private int hosClientId = 0;
    private int hosAccountId = 0;
    private int hosAssetTypeId = 0;
    private int active = 0;
    private long lastUpdate = 0;
    /**
     * Stored and read back as an int; the class gives no meaning to its values.
     */
    private int language = 0;
    /**
     * Filled only from the server JSON; the table row has no column for it.
     */
    private List<AssetSubtype> assetSubtypes;
    /**
     * Filled from the server JSON or set by setCustomItems; no column for it is written or read.
     */
    private List<CustomDVIRItem> customItems;

    /**
     * Field names and column names differ for the id and the name, so these two keys must match
     * what ConvertToEntity reads.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("customDVIRTemplateId", getTemplateId());
        values.put("customDVIRTemplateName", getTemplateName());
        values.put("hosClientId", getHosClientId());
        values.put("hosAccountId", hosAccountId);
        values.put("hosAssetTypeId", getHosAssetTypeId());
        values.put("active", getActive());
        values.put("lastUpdate", getLastUpdate());
        values.put("language", language);

        return values;
    }

    /**
     * Only the scalar fields are read; assetSubtypes and customItems keep their current values, so
     * on a fresh object they stay null until loaded separately.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        setTemplateId(cursor.getInt(cursor.getColumnIndex("customDVIRTemplateId")));
        setTemplateName(cursor.getString(cursor.getColumnIndex("customDVIRTemplateName")));
        hosClientId = cursor.getInt(cursor.getColumnIndex("hosClientId"));
        hosAccountId = cursor.getInt(cursor.getColumnIndex("hosAccountId"));
        hosAssetTypeId = cursor.getInt(cursor.getColumnIndex("hosAssetTypeId"));
        active = cursor.getInt(cursor.getColumnIndex("active"));
        lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
        language = cursor.getInt(cursor.getColumnIndex("language"));
    }

    public int getActive() { return active; }

    public List<AssetSubtype> getAssetSubtypes() { return assetSubtypes; }

    public List<CustomDVIRItem> getCustomItems() { return customItems; }

    public int getHosAssetTypeId() { return hosAssetTypeId; }

    public int getHosClientId() { return hosClientId; }

    public long getLastUpdate() { return lastUpdate; }

    public int getTemplateId() { return templateId; }

    public String getTemplateName() { return templateName; }

    public void setCustomItems(List<CustomDVIRItem> customItems) { this.customItems = customItems; }

    public void setTemplateId(int templateId) { this.templateId = templateId; }

    public void setTemplateName(String templateName) { this.templateName = templateName; }

    /**
     * Returns templateName as stored, so an empty name shows as an empty entry in a spinner.
     */
    @Override
    public String toString() { return templateName; }
}
