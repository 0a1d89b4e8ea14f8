/*
 * Carries the driver settings reported from the device, written out by Gson. Fill each value
 * through its setter, then serialize; nothing here reads a field back.
 */
package modelClasses.requests;

import com.google.gson.annotations.SerializedName;

/**
 * The driver fields the server takes from the device, sent as an UPDATE_DRIVER_NEW transfer.
 * They go under the short keys Driver.ConvertToJSON gives the same fields.
 */
public class UpdateDriverRequest {
    /**
     * The short keys d1 to d24 are the same ones DriverResponse.ConvertToJSON puts, so a key
     * changed here must change there too.
     */
    @SerializedName("d1")
    private int hosDriverId;
    @SerializedName("d5")
    private int ruleSet;
    @SerializedName("d10")
    private int exemption;
    @SerializedName("d15")
    private int distanceUnitCode;
    @SerializedName("d16")
    private int fuelUnitCode;
    @SerializedName("d18")
    private long ruleSetTimestamp;
    @SerializedName("d21")
    private int jurisdictionCode;
    @SerializedName("d22")
    private String reasonExemption;
    /**
     * Boxed, so if it is never set it stays null, and Gson under its default settings leaves the
     * d24 key out. The int fields always write a number, 0 when unset.
     */
    @SerializedName("d24")
    private Integer canadaEnabled;
    private int hosClient;

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setRuleSet(int ruleSet) {
        this.ruleSet = ruleSet;
    }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public void setDistanceUnitCode(int distanceUnitCode) {
        this.distanceUnitCode = distanceUnitCode;
    }

    public void setFuelUnitCode(int fuelUnitCode) {
        this.fuelUnitCode = fuelUnitCode;
    }

    public void setRuleSetTimestamp(long ruleSetTimestamp) {
        this.ruleSetTimestamp = ruleSetTimestamp;
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public void setReasonExemption(String reasonExemption) {
        this.reasonExemption = reasonExemption;
    }

    public void setCanadaEnabled(Integer canadaEnabled) {
        this.canadaEnabled = canadaEnabled;
    }

    public void setHosClient(int hosClient) {
        this.hosClient = hosClient;
    }
}
