/*
 * Converts a localized subtype between an object and its table row, writing and reading the same
 * four columns. Because toString returns only the name, an adapter over these objects shows names
 * while the picked item still carries its ids.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * A subtype of an asset type in one language: a row of hosAssetSubTypes (hosAssetSubTypeId,
 * hosAssetSubTypeName, hosAssetTypeId, language). toString gives the text shown in spinners.
 */
public class AssetSubtype implements Serializable
{
    private int subtypeId = 0;
    private String subtypeText = "";
    private int assetTypeId = 0;
    private int language = 0;

    /**
     * Builds the row keyed by column names, which differ from the field names.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("hosAssetSubTypeId", getSubtypeId());
        values.put("hosAssetSubTypeName", getSubtypeText());
        // These two have setters but no getters, so they are put from the fields directly.
        values.put("hosAssetTypeId", assetTypeId);
        values.put("language", language);

        return values;
    }

    /**
     * Fills all four fields from the cursor's current row, so each column must be present.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        setSubtypeId(cursor.getInt(cursor.getColumnIndex("hosAssetSubTypeId")));
        setSubtypeText(cursor.getString(cursor.getColumnIndex("hosAssetSubTypeName")));
        setAssetTypeId(cursor.getInt(cursor.getColumnIndex("hosAssetTypeId")));
        setLanguage(cursor.getInt(cursor.getColumnIndex("language")));
    }

    public int getSubtypeId() { return subtypeId; }

    public String getSubtypeText() { return subtypeText; }

    public void setAssetTypeId(int assetTypeId) { this.assetTypeId = assetTypeId; }

    public void setLanguage(int language) { this.language = language; }

    public void setSubtypeId(int subtypeId) { this.subtypeId = subtypeId; }

    public void setSubtypeText(String subtypeText) { this.subtypeText = subtypeText; }

    /**
     * A null name read from the cursor makes this return null.
     */
    @Override
    public String toString() { return subtypeText; }
}
