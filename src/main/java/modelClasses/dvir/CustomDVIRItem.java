/*
 * Converts a template item between its server form and its table row. ConvertToValues and
 * ConvertToEntity move only the flat columns, so the nesting in customSubItems has to be rebuilt
 * through parentId by whoever stores or reads the items.
 */
package modelClasses.dvir;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An inspection item of a custom DVIR template: sent by the server (JSON with these field names,
 * sub-items nested in customSubItems) and kept flat in the customItem table, where a sub-item
 * points to its parent through parentId.
 */
public class CustomDVIRItem implements Serializable
{
    private int itemId = 0;
    private String text = "";
    private int customDVIRTemplateId = 0;
    private int active = 0;
    private int hosAssetTypeId = 0;
    private long lastUpdate = 0;
    private int isMajor = 0;
    /**
     * Stays 0 unless setParentId or a row read by ConvertToEntity sets it.
     */
    private int parentId = 0;
    /**
     * Has no initial value, so it is null unless the server JSON or setCustomSubItems sets it.
     */
    private ArrayList<CustomDVIRItem> customSubItems;

    /**
     * customSubItems is not written, so each sub-item has to be stored as its own row with its
     * parent's id set by setParentId.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("itemId", getItemId());
        values.put("text", getText());
        values.put("customDVIRTemplateId", customDVIRTemplateId);
        values.put("active", getActive());
        values.put("hosAssetTypeId", hosAssetTypeId);
        values.put("lastUpdate", lastUpdate);
        values.put("isMajor", getIsMajor());
        values.put("parentId", getParentId());

        return values;
    }

    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        // The fields are set directly, and customSubItems is left as it was, which is null on a
        // fresh object.
        itemId = cursor.getInt(cursor.getColumnIndex("itemId"));
        text = cursor.getString(cursor.getColumnIndex("text"));
        customDVIRTemplateId = cursor.getInt(cursor.getColumnIndex("customDVIRTemplateId"));
        active = cursor.getInt(cursor.getColumnIndex("active"));
        hosAssetTypeId = cursor.getInt(cursor.getColumnIndex("hosAssetTypeId"));
        lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
        isMajor = cursor.getInt(cursor.getColumnIndex("isMajor"));
        parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
    }

    public int getActive() { return active; }

    public ArrayList<CustomDVIRItem> getCustomSubItems() { return customSubItems; }

    public int getIsMajor() { return isMajor; }

    public int getItemId() { return itemId; }

    public int getParentId() { return parentId; }

    public String getText() { return text; }

    public void setCustomDVIRTemplateId(int customDVIRTemplateId) { this.customDVIRTemplateId = customDVIRTemplateId; }

    public void setCustomSubItems(ArrayList<CustomDVIRItem> customSubItems) { this.customSubItems = customSubItems; }

    public void setParentId(int parentId) { this.parentId = parentId; }
}
