/*
 * Maps a shipment between a database row, handled by ConvertToValues and ConvertToEntity, and a
 * push-message JSON object, handled by ConvertJSONObjectToEntity. The Header superclass handles
 * the header fields. Writing covers only the shipment columns. Reading expects a cursor that also
 * has the header columns, because super.ConvertToEntity fills the inherited fields first. Both
 * pickup and delivery stops are flattened into prefixed columns and rebuilt on read. Both readers
 * catch any exception and report it through Utils and ApolloLogger instead of throwing, which can
 * leave the object partly filled.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import modelClasses.event.Header;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Utils;

/**
 * A load the driver carries: a row of the shipment table joined to its header row (the header
 * holds driver, co-driver, vehicle and location). In JSON (Gson, server transfers and push
 * messages) the header fields use their "s" keys and the shipment fields s19-s30. originalTimeStamp
 * identifies the shipment with its driver; action is a Core.ShipmentAction ordinal; the delivery
 * status text is "created", "Loading", "Position" or "Delivered". Timestamps are in seconds.
 */
public class Shipment extends Header implements Serializable
{
    /**
     * Used as the prefix of error reports and as the log tag.
     */
    private static final String TAG = "Shipment";

    /**
     * The database column is spelled originalTimestamp, with a lowercase s, in both directions.
     */
    @SerializedName("s19")
    private long originalTimeStamp = 0;
    @SerializedName("s20")
    private long startTimeStamp = 0;
    @SerializedName("s21")
    private long endTimeStamp = 0;
    @SerializedName("s22")
    private String shipperName = "";
    @SerializedName("s23")
    private String shipmentNumber = "";
    /**
     * Stored in the column named comodity; ConvertToValues and ConvertToEntity both use that
     * spelling.
     */
    @SerializedName("s24")
    private String commodity = "";
    @SerializedName("s25")
    private int action = 0;
    @SerializedName("s26")
    private long lastModified = 0;
    @SerializedName("s27")
    private ShipmentStop pickup = new ShipmentStop();
    @SerializedName("s28")
    private ShipmentStop delivery = new ShipmentStop();
    @SerializedName("s29")
    private String description = "";
    /**
     * Defaults to "created" for a new shipment. Its column is named shipmentDeliverStatus.
     */
    @SerializedName("s30")
    private String shipmentDeliveryStatus = "created";

    /**
     * Where and when the load is picked up or delivered.
     */
    public static class ShipmentStop implements Serializable
    {
        /**
         * These fields have no setters. Shipment.ConvertToEntity assigns them directly, which the
         * nested class's private access allows, and Gson fills them on JSON input.
         */
        private long timestamp = 0;
        private String bayAssignment = "";
        private String recommendedParking = "";
        private String notes = "";

        public String getBayAssignment() { return bayAssignment; }

        public String getNotes() { return notes; }

        public String getRecommendedParking() { return recommendedParking; }

        public long getTimestamp() { return timestamp; }
    }

    // Columns of the shipment table only; the header row is written apart.
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        // Links the row to its header row, which is written separately.
        values.put("hosHeaderId", getHosHeaderId());
        values.put("originalTimestamp", getOriginalTimeStamp());
        values.put("startTimeStamp", getStartTimeStamp());
        values.put("endTimeStamp", getEndTimeStamp());
        values.put("shipperName", getShipperName());
        values.put("shipmentNumber", getShipmentNumber());
        values.put("comodity", getCommodity());
        values.put("action", getAction());
        values.put("lastModified", getLastModified());
        values.put("pickupTimestamp", getPickup().getTimestamp());
        values.put("pickupBayAssignment", getPickup().getBayAssignment());
        values.put("pickupRecommendedParking", getPickup().getRecommendedParking());
        values.put("pickupNotes", getPickup().getNotes());
        values.put("deliveryTimestamp", getDelivery().getTimestamp());
        values.put("deliveryBayAssignment", getDelivery().getBayAssignment());
        values.put("deliveryRecommendedParking", getDelivery().getRecommendedParking());
        values.put("deliveryNotes", getDelivery().getNotes());
        // Written from the field directly because no getter exists for description.
        values.put("description", description);
        values.put("shipmentDeliverStatus", getShipmentDeliveryStatus());

        return values;
    }

    // Reads a row of shipment joined with header.
    @Override
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        try
        {
            // The header columns are read first, from the same joined cursor. If a column is
            // missing, the exception skips every shipment field below.
            super.ConvertToEntity(cursor);

            // The shipment's own hosHeaderId column is set explicitly after the header read.
            setHosHeaderId(cursor.getInt(cursor.getColumnIndex("hosHeaderId")));
            originalTimeStamp = cursor.getLong(cursor.getColumnIndex("originalTimestamp"));
            startTimeStamp = cursor.getLong(cursor.getColumnIndex("startTimeStamp"));
            endTimeStamp = cursor.getLong(cursor.getColumnIndex("endTimeStamp"));
            shipperName = cursor.getString(cursor.getColumnIndex("shipperName"));
            shipmentNumber = cursor.getString(cursor.getColumnIndex("shipmentNumber"));
            commodity = cursor.getString(cursor.getColumnIndex("comodity"));
            setAction(cursor.getInt(cursor.getColumnIndex("action")));
            setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")));
            // New stop objects are built on each read, so a ShipmentStop obtained earlier through
            // getPickup or getDelivery is not changed in place.
            pickup = new ShipmentStop();
            pickup.timestamp = cursor.getLong(cursor.getColumnIndex("pickupTimestamp"));
            pickup.bayAssignment = cursor.getString(cursor.getColumnIndex("pickupBayAssignment"));
            pickup.recommendedParking = cursor.getString(cursor.getColumnIndex("pickupRecommendedParking"));
            pickup.notes = cursor.getString(cursor.getColumnIndex("pickupNotes"));
            delivery = new ShipmentStop();
            delivery.timestamp = cursor.getLong(cursor.getColumnIndex("deliveryTimestamp"));
            delivery.bayAssignment = cursor.getString(cursor.getColumnIndex("deliveryBayAssignment"));
            delivery.recommendedParking = cursor.getString(cursor.getColumnIndex("deliveryRecommendedParking"));
            delivery.notes = cursor.getString(cursor.getColumnIndex("deliveryNotes"));
            description = cursor.getString(cursor.getColumnIndex("description"));
            setShipmentDeliveryStatus(cursor.getString(cursor.getColumnIndex("shipmentDeliverStatus")));
        }
        catch (Exception ex)
        {
            // The exception is swallowed, so fields read before the failing column keep their new
            // values and the rest keep their old ones.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ConvertToEntity: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    // Takes every header and shipment field of a push message, which uses the JSON keys.
    public void ConvertJSONObjectToEntity(JSONObject json)
    {
        try
        {
            // Gson maps the JSON keys (s19 to s30 plus the header keys) onto a temporary Shipment.
            // Its fields are then copied onto this object.
            Shipment parsed = new Gson().fromJson(json.toString(), Shipment.class);
            // Walks from Shipment up through Header and any further superclasses, stopping before
            // Object, so inherited fields are copied too. Every field is overwritten, including
            // those whose keys were absent. For example, a message carrying only s30 also replaces
            // shipperName with whatever parsed holds.
            for (Class<?> type = Shipment.class; type != Object.class; type = type.getSuperclass())
            {
                for (Field field : type.getDeclaredFields())
                {
                    // Static fields such as TAG are skipped. Setting a static final field through
                    // reflection would throw and abort the copy.
                    if (Modifier.isStatic(field.getModifiers()))
                        continue;
                    // Needed because the fields are private; without it, get and set throw
                    // IllegalAccessException.
                    field.setAccessible(true);
                    field.set(this, field.get(parsed));
                }
            }
        }
        catch (Exception ex)
        {
            // A failure partway through leaves the fields copied so far overwritten and the rest
            // unchanged.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ConvertJSONObjectToEntity: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public int getAction() { return action; }

    public String getCommodity() { return commodity; }

    /**
     * ConvertToValues dereferences both stops, so pickup and delivery must be non-null before a
     * write.
     */
    public ShipmentStop getDelivery() { return delivery; }

    public long getEndTimeStamp() { return endTimeStamp; }

    public long getLastModified() { return lastModified; }

    public long getOriginalTimeStamp() { return originalTimeStamp; }

    public ShipmentStop getPickup() { return pickup; }

    public String getShipmentDeliveryStatus() { return shipmentDeliveryStatus; }

    public String getShipmentNumber() { return shipmentNumber; }

    public String getShipperName() { return shipperName; }

    public long getStartTimeStamp() { return startTimeStamp; }

    /**
     * Takes a Core.ShipmentAction ordinal; the value is not range-checked.
     */
    public void setAction(int action) { this.action = action; }

    public void setLastModified(long lastModified) { this.lastModified = lastModified; }

    /**
     * Any text is accepted; nothing restricts it to the four statuses listed above.
     */
    public void setShipmentDeliveryStatus(String shipmentDeliveryStatus) { this.shipmentDeliveryStatus = shipmentDeliveryStatus; }
}
