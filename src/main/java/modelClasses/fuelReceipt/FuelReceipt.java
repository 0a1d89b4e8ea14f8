/*
 * Converts one fuel receipt between three forms: a database row, through ConvertToValues for
 * writes and ConvertToEntity for reads; a downloaded server record, through
 * convertToFuelReceiptResponse; and the Base64 text of its picture, through EncodeDocument. The
 * fields are the shared state, and each conversion reads or writes them through the getters and
 * setters. Every String field starts as "" and every String setter turns null into "", so no
 * String getter returns null. Identity is the local row id alone, so objects never read from a row
 * all have id 0 and count as equal.
 */
package modelClasses.fuelReceipt;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.io.Serializable;

import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.requests.FuelReceiptRequest;

/**
 * A fuel purchase with the picture of its receipt: a row of the fuelReceipt table.
 * localFuelReceiptId is the column fuelReceiptId (assigned by the database), originDocument the
 * column documentOrigin. receipt holds the Base64 picture only while it is being uploaded.
 * timestamp and serverTimestamp are in seconds; gasUnit and currencyUnit are Core.GasUnit and
 * Core.CurrencyUnit codes.
 */
public class FuelReceipt implements Serializable
{
    /**
     * Stays 0 until ConvertToEntity or setLocalFuelReceiptId sets it. It is the key of equals and
     * hashCode, so it must not change while the object sits in a HashSet or HashMap.
     */
    private int localFuelReceiptId = 0;
    /**
     * The server's id, 0 on a new object until ConvertToEntity or convertToFuelReceiptResponse
     * sets it. Unlike the local id, ConvertToValues writes it to the row.
     */
    private int hosFuelReceiptId = 0;
    private String mobileId = "";
    private long timestamp = 0;
    private int hosClientId = 0;
    private int hosAccountId = 0;
    private int hosDriverId = 0;
    private int hosCoDriverId = 0;
    private String tractorNumber = "";
    private String tractorVin = "";
    private int hosAssetId = 0;
    private double vehicleMiles = 0;
    private String address = "";
    private String city = "";
    private String state = "";
    private double latitude = 0;
    private double longitude = 0;
    private int fuelType = 0;
    private String referenceNumber = "";
    private double fuelPurchased = 0;
    private double fuelExpenses = 0;
    /**
     * EncodeDocument fills it and convertToFuelReceiptResponse clears it to "". ConvertToValues
     * writes whatever it holds into the receipt column.
     */
    private String receipt = "";
    private String notes = "";
    /**
     * A new object starts as COMPLETED, the same status convertToFuelReceiptResponse sets, so any
     * other status must be set explicitly. It is kept as the enum ordinal, so reordering
     * DocUploadStatus would change what stored values mean.
     */
    private int status = DocUploadStatus.COMPLETED.ordinal();
    private int canEdit = 0;
    private long serverTimestamp = 0;
    /**
     * Ordinal of DocOrigin, UNKNOWN until set; reordering that enum would likewise change stored
     * values.
     */
    private int originDocument = DocOrigin.UNKNOWN.ordinal();
    private String filePath = "";
    private String fileName = "";
    /**
     * gasUnit and currencyUnit both default to code 1, and a new receipt is written with that code
     * unless a setter changes it.
     */
    private int gasUnit = 1;
    private int currencyUnit = 1;

    // The local id is left out: the database assigns it, and updates select the row by it.
    public ContentValues ConvertToValues()
    {
        // Keys must match the fuelReceipt column names exactly. ContentValues accepts any key, so
        // a misspelled one only shows up when the database rejects the insert or update.
        ContentValues values = new ContentValues();

        values.put("hosFuelReceiptId", getHosFuelReceiptId());
        values.put("mobileId", getMobileId());
        values.put("timestamp", getTimestamp());
        values.put("hosClientId", getHosClientId());
        values.put("hosAccountId", getHosAccountId());
        values.put("hosDriverId", getHosDriverId());
        values.put("hosCoDriverId", getHosCoDriverId());
        values.put("tractorNumber", getTractorNumber());
        values.put("tractorVin", getTractorVin());
        values.put("hosAssetId", getHosAssetId());
        values.put("vehicleMiles", getVehicleMiles());
        values.put("address", getAddress());
        values.put("city", getCity());
        values.put("state", getState());
        values.put("latitude", getLatitude());
        values.put("longitude", getLongitude());
        values.put("fuelType", getFuelType());
        values.put("referenceNumber", getReferenceNumber());
        values.put("fuelPurchased", getFuelPurchased());
        values.put("fuelExpenses", getFuelExpenses());
        values.put("receipt", getReceipt());
        values.put("notes", getNotes());
        values.put("status", getStatus());
        values.put("canEdit", getCanEdit());
        values.put("serverTimestamp", getServerTimestamp());
        // The field originDocument is written under the column name documentOrigin, and
        // ConvertToEntity reads it back from that same column.
        values.put("documentOrigin", getOriginDocument());
        values.put("filePath", getFilePath());
        values.put("fileName", getFileName());
        values.put("gasUnit", getGasUnit());
        values.put("currencyUnit", getCurrencyUnit());

        // Holds 30 values: every field except localFuelReceiptId.
        return values;
    }

    /**
     * getColumnIndex returns -1 for a missing column, and this annotation only silences the lint
     * warning about that. The cursor must carry every column read below, or the get calls fail.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        // The local id comes from the column fuelReceiptId; apart from documentOrigin, it is the
        // only column whose name differs from its field. This sets the key that equals compares.
        setLocalFuelReceiptId(cursor.getInt(cursor.getColumnIndex("fuelReceiptId")));
        setHosFuelReceiptId(cursor.getInt(cursor.getColumnIndex("hosFuelReceiptId")));
        // For a NULL column getString gives null, which setMobileId and the other String setters
        // store as "". NULL numeric columns read as 0.
        setMobileId(cursor.getString(cursor.getColumnIndex("mobileId")));
        // Timestamps are read with getLong to match the long fields; getInt would cut off values
        // beyond the int range.
        setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        setHosAccountId(cursor.getInt(cursor.getColumnIndex("hosAccountId")));
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        setHosCoDriverId(cursor.getInt(cursor.getColumnIndex("hosCoDriverId")));
        setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
        setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));
        setHosAssetId(cursor.getInt(cursor.getColumnIndex("hosAssetId")));
        setVehicleMiles(cursor.getDouble(cursor.getColumnIndex("vehicleMiles")));
        setAddress(cursor.getString(cursor.getColumnIndex("address")));
        setCity(cursor.getString(cursor.getColumnIndex("city")));
        setState(cursor.getString(cursor.getColumnIndex("state")));
        setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        setFuelType(cursor.getInt(cursor.getColumnIndex("fuelType")));
        setReferenceNumber(cursor.getString(cursor.getColumnIndex("referenceNumber")));
        setFuelPurchased(cursor.getDouble(cursor.getColumnIndex("fuelPurchased")));
        setFuelExpenses(cursor.getDouble(cursor.getColumnIndex("fuelExpenses")));
        setReceipt(cursor.getString(cursor.getColumnIndex("receipt")));
        setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        setCanEdit(cursor.getInt(cursor.getColumnIndex("canEdit")));
        setServerTimestamp(cursor.getLong(cursor.getColumnIndex("serverTimestamp")));
        setOriginDocument(cursor.getInt(cursor.getColumnIndex("documentOrigin")));
        setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        setGasUnit(cursor.getInt(cursor.getColumnIndex("gasUnit")));
        setCurrencyUnit(cursor.getInt(cursor.getColumnIndex("currencyUnit")));
    }

    // Takes a receipt downloaded from the server. It is stored as already uploaded.
    public void convertToFuelReceiptResponse(FuelReceiptRequest request)
    {
        // Copies the server record field by field. localFuelReceiptId, filePath and canEdit are
        // not touched, so they keep what the object already held, which is the defaults on a new
        // object.
        setHosFuelReceiptId(request.getHOSFuelReceiptId());
        setMobileId(request.getMobileId());
        setTimestamp(request.getTimestamp());
        setHosClientId(request.getHOSClientId());
        setHosAccountId(request.getHOSAccountId());
        setHosDriverId(request.getHOSDriverId());
        setHosCoDriverId(request.getHOSCoDriverId());
        setTractorNumber(request.getTractorNumber());
        setTractorVin(request.getTractorVin());
        setHosAssetId(request.getHOSAssetId());
        setVehicleMiles(request.getVehicleMiles());
        setAddress(request.getAddress());
        setCity(request.getCity());
        setState(request.getState());
        setLatitude(request.getLatitude());
        setLongitude(request.getLongitude());
        setFuelType(request.getFuelType());
        setReferenceNumber(request.getReferenceNumber());
        setFuelPurchased(request.getFuelPurchased());
        setFuelExpenses(request.getFuelExpenses());
        // The picture text is emptied rather than copied from the request, so a reused object
        // loses any Base64 it held.
        setReceipt("");
        setNotes(request.getNotes());
        setServerTimestamp(request.getServerTimestamp());
        setOriginDocument(request.getDocumentOrigin());
        setFileName(request.getFileName());
        setGasUnit(request.getGasUnit());
        setCurrencyUnit(request.getCurrencyUnit());
        // Set after all the copying, so it replaces whatever status the object had, including one
        // read earlier from a row.
        setStatus(DocUploadStatus.COMPLETED.ordinal());
    }

    // Keeps the picture as Base64 text in receipt, the form the upload sends.
    public void EncodeDocument(byte[] bytes)
    {
        // NO_WRAP leaves out line breaks, so the result is a single line. Its length is 4
        // characters per 3 bytes, rounded up, so a 30,000-byte picture becomes 40,000 characters.
        // bytes must not be null.
        setReceipt(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    public String getAddress() { return address; }

    public int getCanEdit() { return canEdit; }

    public String getCity() { return city; }

    public int getCurrencyUnit() { return currencyUnit; }

    public String getFileName() { return fileName; }

    public String getFilePath() { return filePath; }

    public double getFuelExpenses() { return fuelExpenses; }

    public double getFuelPurchased() { return fuelPurchased; }

    public int getFuelType() { return fuelType; }

    public int getGasUnit() { return gasUnit; }

    public int getHosAccountId() { return hosAccountId; }

    public int getHosAssetId() { return hosAssetId; }

    public int getHosClientId() { return hosClientId; }

    public int getHosCoDriverId() { return hosCoDriverId; }

    public int getHosDriverId() { return hosDriverId; }

    public int getHosFuelReceiptId() { return hosFuelReceiptId; }

    public double getLatitude() { return latitude; }

    public int getLocalFuelReceiptId() { return localFuelReceiptId; }

    public double getLongitude() { return longitude; }

    public String getMobileId() { return mobileId; }

    public String getNotes() { return notes; }

    public int getOriginDocument() { return originDocument; }

    public String getReceipt() { return receipt; }

    public String getReferenceNumber() { return referenceNumber; }

    public long getServerTimestamp() { return serverTimestamp; }

    public String getState() { return state; }

    public int getStatus() { return status; }

    public long getTimestamp() { return timestamp; }

    public String getTractorNumber() { return tractorNumber; }

    public String getTractorVin() { return tractorVin; }

    public double getVehicleMiles() { return vehicleMiles; }

    /**
     * Null becomes "" here, as in every other String setter, so the String fields never hold null.
     */
    public void setAddress(String address) { this.address = address == null ? "" : address; }

    /**
     * Numeric setters store the value as given, with no range or code check, so a code that
     * matches no enum value is kept as it is.
     */
    public void setCanEdit(int canEdit) { this.canEdit = canEdit; }

    public void setCity(String city) { this.city = city == null ? "" : city; }

    public void setCurrencyUnit(int currencyUnit) { this.currencyUnit = currencyUnit; }

    public void setFileName(String fileName) { this.fileName = fileName == null ? "" : fileName; }

    public void setFilePath(String filePath) { this.filePath = filePath == null ? "" : filePath; }

    public void setFuelExpenses(double fuelExpenses) { this.fuelExpenses = fuelExpenses; }

    public void setFuelPurchased(double fuelPurchased) { this.fuelPurchased = fuelPurchased; }

    public void setFuelType(int fuelType) { this.fuelType = fuelType; }

    public void setGasUnit(int gasUnit) { this.gasUnit = gasUnit; }

    public void setHosAccountId(int hosAccountId) { this.hosAccountId = hosAccountId; }

    public void setHosAssetId(int hosAssetId) { this.hosAssetId = hosAssetId; }

    public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }

    public void setHosCoDriverId(int hosCoDriverId) { this.hosCoDriverId = hosCoDriverId; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setHosFuelReceiptId(int hosFuelReceiptId) { this.hosFuelReceiptId = hosFuelReceiptId; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLocalFuelReceiptId(int localFuelReceiptId) { this.localFuelReceiptId = localFuelReceiptId; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public void setMobileId(String mobileId) { this.mobileId = mobileId == null ? "" : mobileId; }

    public void setNotes(String notes) { this.notes = notes == null ? "" : notes; }

    public void setOriginDocument(int originDocument) { this.originDocument = originDocument; }

    /**
     * setReceipt(null) clears the picture text to "", the same as setReceipt("").
     */
    public void setReceipt(String receipt) { this.receipt = receipt == null ? "" : receipt; }

    public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber == null ? "" : referenceNumber; }

    public void setServerTimestamp(long serverTimestamp) { this.serverTimestamp = serverTimestamp; }

    public void setState(String state) { this.state = state == null ? "" : state; }

    public void setStatus(int status) { this.status = status; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber == null ? "" : tractorNumber; }

    public void setTractorVin(String tractorVin) { this.tractorVin = tractorVin == null ? "" : tractorVin; }

    public void setVehicleMiles(double vehicleMiles) { this.vehicleMiles = vehicleMiles; }

    // The receipts screen removes a deleted receipt, handed back by its edit screen, from its
    // lists: the same stored row is the same receipt.
    @Override
    public boolean equals(Object other) { return other instanceof FuelReceipt && ((FuelReceipt) other).localFuelReceiptId == localFuelReceiptId; }

    /**
     * Returns the same id that equals compares, so equal receipts hash alike and HashSet or
     * HashMap lookups find the receipt of the same stored row.
     */
    @Override
    public int hashCode() { return localFuelReceiptId; }
}
