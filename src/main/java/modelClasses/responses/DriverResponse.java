/*
 * Holds one driver as read from a server answer. The fields get their values without any setter,
 * since the class has none, and are read through the getters. ConvertToJSON then picks nine of
 * them into a JSONObject keyed d1 to d24. These are the same keys UpdateDriverRequest names
 * through Gson, so the two lists must change together.
 */
package modelClasses.responses;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Utils;

/**
 * A driver as the server sends it in the login answer and the version 232 update. Driver takes
 * its values through ConvertResponseToValues; ConvertToJSON gives the part of it GetDataByHOSDriver
 * sends back. The boxed flags start at the values Driver starts them at, so a field the server
 * leaves out keeps Driver's default.
 */
public class DriverResponse {
    private int hosClientId;
    private int hosDriverId;
    private String hosUserName;
    /**
     * These text fields start at "", so when the server leaves them out the getters return ""
     * rather than null.
     */
    private String firstName = "";
    private String lastName = "";
    private int ruleSet;
    private String ruleSetName = "";
    /**
     * Unlike the fields around it, timeZone starts null, as do hosUserName and licenseNumber, so
     * callers of those getters must handle null.
     */
    private String timeZone;
    private int personalUse;
    private int yardMove;
    private int exemption;
    private String licenseState = "";
    private String licenseNumber;
    private int eldOperatingMode;
    private int distanceUnitCode;
    private int fuelUnitCode;
    private int starting24hTime;
    private long ruleSetTimestamp;
    private int wiFi;
    private int homeBaseId;
    private int allowExemptionSelection;
    private int jurisdictionCode;
    private String reasonExemption = "";
    private Integer canadaEnabled = 0;
    private Integer takeDVIRPhotoEnabled = 1;
    private Integer dvirAccess = 1;
    private Integer HOSAccountId = 0;
    private Integer HOSResellerId = 0;

    public int getHosClientId() {
        return hosClientId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public String getHosUserName() {
        return hosUserName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getRuleSet() {
        return ruleSet;
    }

    public String getRuleSetName() {
        return ruleSetName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getPersonalUse() {
        return personalUse;
    }

    public int getYardMove() {
        return yardMove;
    }

    public int getExemption() {
        return exemption;
    }

    public String getLicenseState() {
        return licenseState;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public int getEldOperatingMode() {
        return eldOperatingMode;
    }

    public int getDistanceUnitCode() {
        return distanceUnitCode;
    }

    public int getFuelUnitCode() {
        return fuelUnitCode;
    }

    public int getStarting24hTime() {
        return starting24hTime;
    }

    public long getRuleSetTimestamp() {
        return ruleSetTimestamp;
    }

    public int getWiFi() {
        return wiFi;
    }

    public int getHomeBaseId() {
        return homeBaseId;
    }

    public int getAllowExemptionSelection() {
        return allowExemptionSelection;
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    public String getReasonExemption() {
        return reasonExemption;
    }

    public Integer getCanadaEnabled() {
        return canadaEnabled;
    }

    public Integer getTakeDVIRPhotoEnabled() {
        return takeDVIRPhotoEnabled;
    }

    public Integer getDvirAccess() {
        return dvirAccess;
    }

    public Integer getHOSAccountId() {
        return HOSAccountId;
    }

    public Integer getHOSResellerId() {
        return HOSResellerId;
    }

    /**
     * The fields the server needs to find the driver's data, under the short keys of
     * Driver.ConvertToJSON. Returns null if a value cannot be put.
     */
    public JSONObject ConvertToJSON() {
        try {
            JSONObject json = new JSONObject();
            // The keys are put out of numeric order (d10 after d18). A reader looks values up by
            // key, so the order does not matter.
            json.put("d1", getHosDriverId());
            json.put("d5", getRuleSet());
            json.put("d15", getDistanceUnitCode());
            json.put("d16", getFuelUnitCode());
            json.put("d18", getRuleSetTimestamp());
            json.put("d10", getExemption());
            json.put("d21", getJurisdictionCode());
            // reasonExemption defaults to "", so d22 is sent as an empty string rather than left
            // out.
            json.put("d22", getReasonExemption());
            // canadaEnabled is an Integer. If it is null, JSONObject.put removes the key instead
            // of throwing, so d24 is simply absent.
            json.put("d24", getCanadaEnabled());
            return json;
        } catch (Exception ex) {
            // On failure the message goes to Crashlytics and the full exception to the app log.
            // Control then falls through to return null, so callers must check the result.
            Utils.SendErrorToFirebaseCrashlytics("DriverResponse.ConvertToJSON: ", ex.getMessage());
            ApolloLogger.getInstance().e("DriverResponse", "Exception", ex);
        }
        return null;
    }
}
