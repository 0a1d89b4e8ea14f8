/*
 * Turns one template link into a database row and back: ConvertToValues writes the three ids under
 * the keys template, type and subtype, and ConvertToEntity reads those same keys, so both methods
 * must keep matching column names.
 */
package modelClasses.dvir;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * Links a custom DVIR template to an asset type and subtype: a row of templateByTypeSubType
 * (template, type, subtype).
 */
public class TemplateByTypeAndSubtype
{
    /**
     * All three ids start at 0, so a link converted before any setter runs is written as zeros.
     */
    private int templateId = 0;
    private int assetTypeId = 0;
    private int assetSubtypeId = 0;

    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("template", templateId);
        values.put("type", assetTypeId);
        values.put("subtype", assetSubtypeId);

        return values;
    }

    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        // getColumnIndex returns -1 for a missing column, and the Range annotation above only
        // silences that lint check, so the cursor must be on a row of a query that selects all
        // three columns.
        setTemplateId(cursor.getInt(cursor.getColumnIndex("template")));
        setAssetTypeId(cursor.getInt(cursor.getColumnIndex("type")));
        setAssetSubtypeId(cursor.getInt(cursor.getColumnIndex("subtype")));
    }

    public void setAssetSubtypeId(int assetSubtypeId) { this.assetSubtypeId = assetSubtypeId; }

    public void setAssetTypeId(int assetTypeId) { this.assetTypeId = assetTypeId; }

    public void setTemplateId(int templateId) { this.templateId = templateId; }
}
