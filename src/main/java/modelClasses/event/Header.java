/*
 * Carries the header of an event record: driver and co-driver ids, tractor and trailer identity,
 * city, state, coordinates, odometer readings and type. Gson reads and writes it through the short
 * "e" keys and also accepts the "s" keys on input. ConvertToEntity and ConvertToHeaderValues map
 * it to and from SQLite rows using the same column names, and ConvertToJSON builds an org.json
 * object with partly different key names. The constructor seeds the asset and home base ids from
 * the vehicle profile held by MySingleton. Each conversion reports any exception to Crashlytics
 * and the logger and then carries on instead of throwing.
 */
package modelClasses.event;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.UUID;

import modelClasses.VehicleProfile;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.MySingleton;
import utils.Utils;

public class Header implements Serializable {
    /**
     * Gson writes each field under its "value" key and, when reading, also accepts the "alternate"
     * key, so input with either "e4" or "s4" fills hosDriverId while output always uses "e4".
     */
    @SerializedName(value = "e4", alternate = {"s4"})
    private int hosDriverId;
    @SerializedName(value = "e1", alternate = {"s1"})
    private String mobileId;
    @SerializedName(value = "e3", alternate = {"s3"})
    private long timestamp;
    @SerializedName(value = "e16", alternate = {"s16"})
    private int type;

    /**
     * Has no SerializedName, so Gson uses the field name itself. It is left out of isEqual, so two
     * headers that differ only in their row id compare equal.
     */
    public int hosHeaderId;

    /**
     * A fresh random id for each new instance, also skipped by isEqual. A Gson reader that finds
     * "uuid" in its input replaces it.
     */
    public String uuid = UUID.randomUUID().toString();

    /**
     * Though written further down, the "= 0" initialisers of hosAssetId and HOSHomeBaseId run
     * before this body, so the profile values set here are kept. Without a profile both stay 0.
     */
    public Header() {
        if (MySingleton.getInstance().getVehicleProfile() != null) {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                HOSHomeBaseId = vehicleProfile.getHosHomeBaseId();
                hosAssetId = vehicleProfile.getHosAssetId();
            }
        }
    }

    @SerializedName(value = "e2", alternate = {"s2"})
    private int hosClientId = 0;
    @SerializedName(value = "e5", alternate = {"s5"})
    private int hosCoDriverId = 0;
    @SerializedName(value = "e6", alternate = {"s6"})
    private String tractorNumber = "";
    /**
     * The alternate keys are not in e-key order: tractorVin takes s8, tractorPlate takes s9 and
     * trailerNumber takes s7, so a renumbering must keep each pair as written.
     */
    @SerializedName(value = "e7", alternate = {"s8"})
    private String tractorVin = "";
    @SerializedName(value = "e8", alternate = {"s9"})
    private String tractorPlate = "";
    @SerializedName(value = "e9", alternate = {"s7"})
    private String trailerNumber = "";
    @SerializedName(value = "e10", alternate = {"s10"})
    private String trailerPlate = "";
    @SerializedName(value = "e11", alternate = {"s11"})
    private String city = "";
    @SerializedName(value = "e12", alternate = {"s12"})
    private String state = "";
    @SerializedName(value = "e13", alternate = {"s13"})
    private String latitude = "";
    @SerializedName(value = "e14", alternate = {"s14"})
    private String longitude = "";
    @SerializedName(value = "e15", alternate = {"s15"})
    private double vehicleMiles = 0.0;
    @SerializedName(value = "e17", alternate = {"s17"})
    private double visualVehicleMiles = 0.0;
    @SerializedName(value = "e18", alternate = {"s18"})
    private double offsetVehicleMiles = 0.0;
    /**
     * Has no alternate key, so input that carries only an "s" key leaves trailer2Number at its
     * empty default.
     */
    @SerializedName("e54")
    private String trailer2Number = "";
    @SerializedName(value = "e55", alternate = {"s31"})
    private String trailer2Plate = "";

    /**
     * A boxed Integer, unlike the other ids, so it can hold null. That null passes through the
     * setter and into ContentValues and JSON unchanged.
     */
    @SerializedName(value = "e56", alternate = {"s32"})
    private Integer hosEventId = 0;

    @SerializedName("e62")
    private int hosAssetId = 0;

    @SerializedName("e63")
    private int HOSHomeBaseId = 0;

    /**
     * The lint suppression silences the warning that getColumnIndex may return -1 for a column the
     * cursor lacks.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {

        // Fields are copied in order, so an exception midway leaves the earlier fields updated and
        // the later ones at their previous values, with no sign to the caller beyond the log.
        try {
            setHosHeaderId(cursor.getInt(cursor.getColumnIndex("hosHeaderId")));
            setMobileId(cursor.getString(cursor.getColumnIndex("mobileId")));
            setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
            setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
            setHosCoDriverId(cursor.getInt(cursor.getColumnIndex("hosCoDriverId")));
            setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
            setTractorPlate(cursor.getString(cursor.getColumnIndex("tractorPlate")));
            setTrailerNumber(cursor.getString(cursor.getColumnIndex("trailerNumber")));
            setTrailerPlate(cursor.getString(cursor.getColumnIndex("trailerPlate")));
            setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));
            setCity(cursor.getString(cursor.getColumnIndex("city")));
            setState(cursor.getString(cursor.getColumnIndex("state")));
            setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            setVehicleMiles(cursor.getDouble(cursor.getColumnIndex("vehicleMiles")));
            setType(cursor.getInt(cursor.getColumnIndex("type")));
            setVisualVehicleMiles(cursor.getDouble(cursor.getColumnIndex("type")));
            setType(cursor.getInt(cursor.getColumnIndex("type")));
            // The database columns are named "visualVehicleMile" and "offsetVehicleMile" in the
            // singular, matching the keys ConvertToHeaderValues writes, and this is the read that
            // sets the final visualVehicleMiles value.
            setVisualVehicleMiles(cursor.getDouble(cursor.getColumnIndex("visualVehicleMile")));
            setOffsetVehicleMiles(cursor.getDouble(cursor.getColumnIndex("offsetVehicleMile")));
            setTrailer2Number(cursor.getString(cursor.getColumnIndex("trailer2Number")));
            setTrailer2Plate(cursor.getString(cursor.getColumnIndex("trailer2Plate")));
            setHosEventId(cursor.getInt(cursor.getColumnIndex("hosEventId")));
            setHosAssetId(cursor.getInt(cursor.getColumnIndex("hosAssetId")));
            setHOSHomeBaseId(cursor.getInt(cursor.getColumnIndex("hosHomeBaseId")));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Header.ConvertToEntity: ", e.getMessage());
            ApolloLogger.getInstance().e("Header", "Exception", e);
        }

    }

    /**
     * Writes the same column names that ConvertToEntity reads, including hosHeaderId, so a row
     * written here reads back into an equal header. An exception returns the values gathered so
     * far.
     */
    public ContentValues ConvertToHeaderValues() {
        ContentValues values = new ContentValues();
        try {
            values.put("hosHeaderId", this.getHosHeaderId());
            values.put("mobileId", this.getMobileId());
            values.put("hosClientId", this.getHosClientId());
            values.put("timestamp", this.getTimestamp());
            values.put("hosDriverId", this.getHosDriverId());
            values.put("hosCoDriverId", this.getHosCoDriverId());
            values.put("tractorNumber", this.getTractorNumber());
            values.put("tractorPlate", this.getTractorPlate());
            values.put("trailerNumber", this.getTrailerNumber());
            values.put("trailerPlate", this.getTrailerPlate());
            values.put("tractorVin", this.getTractorVin());
            values.put("city", this.getCity());
            values.put("state", this.getState());
            values.put("latitude", this.getLatitude());
            values.put("longitude", this.getLongitude());
            values.put("vehicleMiles", this.getVehicleMiles());
            values.put("type", this.getType());
            values.put("visualVehicleMile", this.getVisualVehicleMiles());
            values.put("offsetVehicleMile", this.getOffsetVehicleMiles());
            values.put("trailer2Number", this.getTrailer2Number());
            values.put("trailer2Plate", this.getTrailer2Plate());
            values.put("hosEventId", this.getHosEventId());
            values.put("hosAssetId", this.getHosAssetId());
            values.put("hosHomeBaseId", this.getHOSHomeBaseId());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Header.ConvertToHeaderValues: ", e.getMessage());
            ApolloLogger.getInstance().e("Header", "Exception", e);
        }

        return values;
    }

    /**
     * Keys mostly follow the field names but differ from the database: "visualVehicleMiles" and
     * "offsetVehicleMiles" are plural, and the asset id goes under "assetId". It returns null on
     * any exception; for example, org.json refuses a NaN or infinite vehicleMiles.
     */
    public JSONObject ConvertToJSON() {
        try {
            JSONObject object = new JSONObject();
            object.put("hosHeaderId", this.getHosHeaderId());
            // org.json treats a null value as removing the key, so a null mobileId, or any other
            // null string, leaves that key out instead of writing JSON null.
            object.put("mobileId", this.getMobileId());
            object.put("hosClientId", this.getHosClientId());
            object.put("timestamp", this.getTimestamp());
            object.put("hosDriverId", this.getHosDriverId());
            object.put("hosCoDriverId", this.getHosCoDriverId());
            object.put("tractorNumber", this.getTractorNumber());
            object.put("tractorPlate", this.getTractorPlate());
            object.put("trailerNumber", this.getTrailerNumber());
            object.put("trailerPlate", this.getTrailerPlate());
            object.put("tractorVin", this.getTractorVin());
            object.put("city", this.getCity());
            object.put("state", this.getState());
            object.put("latitude", this.getLatitude());
            object.put("longitude", this.getLongitude());
            object.put("vehicleMiles", this.getVehicleMiles());
            object.put("type", this.getType());
            object.put("visualVehicleMiles", this.getVisualVehicleMiles());
            object.put("offsetVehicleMiles", this.getOffsetVehicleMiles());
            object.put("trailer2Number", this.getTrailer2Number());
            object.put("trailer2Plate", this.getTrailer2Plate());

            object.put("hosEventId", this.getHosEventId());

            object.put("assetId", this.getHosAssetId());

            object.put("hosHomeBaseId ", this.getHOSHomeBaseId());
            return object;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Header.ConvertToJSON: ", e.getMessage());
            ApolloLogger.getInstance().e("Header", "Exception", e);
            return null;
        }
    }


    public String getCity() {
        return city;
    }

    public int getHOSHomeBaseId() {
        return HOSHomeBaseId;
    }

    public int getHosAssetId() {
        return hosAssetId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public int getHosCoDriverId() {
        return hosCoDriverId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public Integer getHosEventId() {
        return hosEventId;
    }

    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMobileId() {
        return mobileId;
    }

    public double getOffsetVehicleMiles() {
        return offsetVehicleMiles;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorPlate() {
        return tractorPlate;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public String getTrailer2Number() {
        return trailer2Number;
    }

    public String getTrailer2Plate() {
        return trailer2Plate;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public String getTrailerPlate() {
        return trailerPlate;
    }

    public int getType() {
        return type;
    }

    public double getVehicleMiles() {
        return vehicleMiles;
    }

    /**
     * Math.round rounds half up, so 100.5 gives 101 and -2.5 gives -2. The long result is narrowed
     * to int, which keeps only its low 32 bits for mileage beyond the int range.
     */
    public int getVehicleMilesRoundInt() {
        return (int) Math.round(vehicleMiles);
    }

    public double getVisualVehicleMiles() {
        return visualVehicleMiles;
    }

    /**
     * Compares every declared field except hosHeaderId and the per-instance uuid, including the
     * profile ids.
     * Primitives are boxed before comparison, so Double.equals treats 0.0 and -0.0 as different. A
     * null field on this instance is equal only to a null field on the other.
     */
    public boolean isEqual(Header header) {
        try {
            // getDeclaredFields includes private fields, and reading them with field.get works
            // without setAccessible because the caller is Header itself. The order of fields does
            // not matter, since the first difference returns false.
            Field[] fields = Header.class.getDeclaredFields();

            for (Field field : fields) {
                if (!field.getName().equals("hosHeaderId") && !field.getName().equals("uuid")) {
                    Object value1 = field.get(this);
                    // A null header makes field.get throw on the first compared field. The catch
                    // below turns that into false rather than an exception.
                    Object value2 = field.get(header);
                    if (value1 == null ? value2 != null : !value1.equals(value2)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Header.isEqual: ", e.getMessage());
            ApolloLogger.getInstance().e("Header", "Exception", e);
            return false;
        }

    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHOSHomeBaseId(int HOSHomeBaseId) {
        this.HOSHomeBaseId = HOSHomeBaseId;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosEventId(Integer hosEventId) {
        this.hosEventId = hosEventId;
    }

    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setOffsetVehicleMiles(double offsetVehicleMiles) {
        this.offsetVehicleMiles = offsetVehicleMiles;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorPlate(String tractorPlate) {
        this.tractorPlate = tractorPlate;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setTrailer2Number(String trailer2Number) {
        this.trailer2Number = trailer2Number;
    }

    public void setTrailer2Plate(String trailer2Plate) {
        this.trailer2Plate = trailer2Plate;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public void setTrailerPlate(String trailerPlate) {
        this.trailerPlate = trailerPlate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVehicleMiles(double vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }

    public void setVisualVehicleMiles(double visualVehicleMiles) {
        this.visualVehicleMiles = visualVehicleMiles;
    }
}
