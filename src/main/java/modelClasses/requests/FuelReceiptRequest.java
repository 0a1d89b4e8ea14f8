/*
 * Mirrors one fuel receipt field for field, using the server's HOS-prefixed names. Values come in
 * two ways: convertToFuelRequest copies a local FuelReceipt into every field before upload, and a
 * downloaded receipt arrives already filled, since the class has no setters. The getters are the
 * only way to read the values back out.
 */
package modelClasses.requests;

import modelClasses.fuelReceipt.FuelReceipt;

/**
 * A fuel receipt as the server takes and gives it. UploadDriverFuelReceipt sends it (built by
 * convertToFuelRequest, receipt holding the Base64 image or "" when only the data changed); the
 * receipts downloaded for a driver come back in this form.
 */
public class FuelReceiptRequest {
    private int HOSFuelReceiptId;
    private String mobileId;
    private long timestamp;
    private int HOSClientId;
    private int HOSAccountId;
    private int HOSDriverId;
    private int HOSCoDriverId;
    private String tractorNumber;
    private String tractorVin;
    private int HOSAssetId;
    private double vehicleMiles;
    private String address;
    private String city;
    private String state;
    private double latitude;
    private double longitude;
    private int fuelType;
    private String referenceNumber;
    private double fuelPurchased;
    private double fuelExpenses;
    private String receipt;
    private String notes;
    /**
     * Kept apart from timestamp, and convertToFuelRequest copies each from its own getter. Both
     * are long, so swapping them in the copy would still compile.
     */
    private long serverTimestamp;
    private int documentOrigin;
    private String fileName;
    private int gasUnit;
    private int currencyUnit;

    /**
     * Each getter returns the field as stored. A receipt that was never converted or downloaded
     * gives 0, 0.0 or null.
     */
    public int getHOSFuelReceiptId() {
        return HOSFuelReceiptId;
    }

    public String getMobileId() {
        return mobileId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getHOSClientId() {
        return HOSClientId;
    }

    public int getHOSAccountId() {
        return HOSAccountId;
    }

    public int getHOSDriverId() {
        return HOSDriverId;
    }

    public int getHOSCoDriverId() {
        return HOSCoDriverId;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public int getHOSAssetId() {
        return HOSAssetId;
    }

    public double getVehicleMiles() {
        return vehicleMiles;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getFuelType() {
        return fuelType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public double getFuelPurchased() {
        return fuelPurchased;
    }

    public double getFuelExpenses() {
        return fuelExpenses;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getNotes() {
        return notes;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public int getDocumentOrigin() {
        return documentOrigin;
    }

    public String getFileName() {
        return fileName;
    }

    public int getGasUnit() {
        return gasUnit;
    }

    public int getCurrencyUnit() {
        return currencyUnit;
    }

    /**
     * Overwrites all 27 fields, each from the FuelReceipt getter with the same meaning, so reusing
     * one instance for another receipt leaves nothing of the previous one. Text fields share the
     * same String objects as fuelReceipt. A null fuelReceipt throws NullPointerException at the
     * first getter, before any field changes.
     */
    public void convertToFuelRequest(FuelReceipt fuelReceipt) {
        this.HOSFuelReceiptId = fuelReceipt.getHosFuelReceiptId();
        this.mobileId = fuelReceipt.getMobileId();
        this.timestamp = fuelReceipt.getTimestamp();
        this.HOSClientId = fuelReceipt.getHosClientId();
        this.HOSAccountId = fuelReceipt.getHosAccountId();
        this.HOSDriverId = fuelReceipt.getHosDriverId();
        this.HOSCoDriverId = fuelReceipt.getHosCoDriverId();
        this.tractorNumber = fuelReceipt.getTractorNumber();
        this.tractorVin = fuelReceipt.getTractorVin();
        this.HOSAssetId = fuelReceipt.getHosAssetId();
        this.vehicleMiles = fuelReceipt.getVehicleMiles();
        this.address = fuelReceipt.getAddress();
        this.city = fuelReceipt.getCity();
        this.state = fuelReceipt.getState();
        this.latitude = fuelReceipt.getLatitude();
        this.longitude = fuelReceipt.getLongitude();
        this.fuelType = fuelReceipt.getFuelType();
        this.referenceNumber = fuelReceipt.getReferenceNumber();
        this.fuelPurchased = fuelReceipt.getFuelPurchased();
        this.fuelExpenses = fuelReceipt.getFuelExpenses();
        // Copied as is. Whether it holds a Base64 image or "" depends on how fuelReceipt was
        // filled before this call.
        this.receipt = fuelReceipt.getReceipt();
        this.notes = fuelReceipt.getNotes();
        this.serverTimestamp = fuelReceipt.getServerTimestamp();
        // This is the one pair whose names differ: the local getter is getOriginDocument and the
        // field is documentOrigin. A rename on either side must keep this line in step.
        this.documentOrigin = fuelReceipt.getOriginDocument();
        this.fileName = fuelReceipt.getFileName();
        this.gasUnit = fuelReceipt.getGasUnit();
        this.currencyUnit = fuelReceipt.getCurrencyUnit();
    }
}
