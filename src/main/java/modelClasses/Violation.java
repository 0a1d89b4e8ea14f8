/*
 * Holds one violation record tied to a driver id and converts it between four forms: an org.json
 * object read as input, an org.json object written as output, Android ContentValues for a database
 * row, and a Gson string from toString. Each form uses its own key names: PascalCase on input,
 * camelCase on output and in ContentValues, and v0 to v8 through @SerializedName in toString. So a
 * JSONObject made by ConvertToJSON cannot be read back by ConvertJSONObjectToEntity. The
 * five-argument constructor takes the rule set and jurisdiction from the driver held by
 * MySingleton, while the nine-argument one takes them explicitly. Conversion failures are logged
 * and swallowed rather than thrown.
 */
package modelClasses;

import android.content.ContentValues;

import apollo.hos.BuildConfig;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import dataAccess.MySQLClass;

import java.io.Serializable;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class Violation implements Serializable {
    @SerializedName("v0")
    private int localViolationId;
    @SerializedName("v2")
    private long timestamp;
    @SerializedName("v3")
    private long violationTimestamp;
    @SerializedName("v4")
    private int violationCode;
    @SerializedName("v5")
    private String violation;
    @SerializedName("v1")
    private int hosDriverId;
    @SerializedName("v6")
    private int hosViolationId;
    @SerializedName("v7")
    private int hosRuleSetId;
    @SerializedName("v8")
    private int jurisdictionCode;

    /**
     * Leaves every int and long at 0 and violation null, so such an instance holds only defaults
     * until setters or ConvertJSONObjectToEntity fill it.
     */
    public Violation() {
    }

    public Violation(int localViolationId, int hosDriverId, long timestamp, long violationTimestamp, int violationCode, String violation, int hosViolationId, int hosRuleSetId, int jurisdictionCode) {
        this.localViolationId = localViolationId;
        this.timestamp = timestamp;
        this.violationTimestamp = violationTimestamp;
        this.violationCode = violationCode;
        this.violation = violation;
        this.hosDriverId = hosDriverId;
        this.hosViolationId = hosViolationId;
        this.hosRuleSetId = hosRuleSetId;
        this.jurisdictionCode = jurisdictionCode;

        // Only in testing builds, each construction through this constructor also asks MySQLClass
        // to dump all events for this driver and the current mobile id, a database side effect of
        // creating the object.
        if (BuildConfig.IS_TESTING_BUILD) {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DumpAllEvents(hosDriverId, MySingleton.getInstance().getMobileId());
        }
    }

    /**
     * localViolationId is never assigned here and so stays 0, while hosViolationId is set to 0
     * explicitly.
     */
    public Violation(int hosDriverId, long timestamp, long violationTimestamp, int violationCode, String violation) {
        this.timestamp = timestamp;
        this.violationTimestamp = violationTimestamp;
        this.violationCode = violationCode;
        this.violation = violation;
        this.hosDriverId = hosDriverId;
        this.hosViolationId = 0;

        // Looks the driver up by id in MySingleton; if no driver with, say, id 42 is loaded, both
        // rule set and jurisdiction fall back to 0 instead of failing.
        Driver driver = MySingleton.getInstance().getDriverByHosDriverId(hosDriverId);
        if (driver != null) {
            this.hosRuleSetId = driver.getRuleSet();
            this.jurisdictionCode = driver.getJurisdictionCode();
        } else {
            this.hosRuleSetId = 0;
            this.jurisdictionCode = 0;
        }
    }

    /**
     * Reads the keys in the order shown; getInt, getLong and getString throw on a missing or
     * mistyped key, so fields read before the failing key keep their new values and later ones
     * keep their old values. localViolationId is never read from the JSON.
     */
    public void ConvertJSONObjectToEntity(JSONObject jsonObj) {
        try {
            setHosDriverId(jsonObj.getInt("HOSDriverId"));
            setTimestamp(jsonObj.getLong("Timestamp"));
            setViolationTimestamp(jsonObj.getLong("ViolationTimestamp"));
            setViolationCode(jsonObj.getInt("ViolationCode"));
            setViolation(jsonObj.getString("Violation"));
            setHosViolationId(jsonObj.getInt("HOSViolationId"));
            setHosRuleSetId(jsonObj.getInt("HOSRuleSetId"));
            setJurisdictionCode(jsonObj.getInt("JurisdictionCode"));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Violation.ConvertJSONObjectToEntity: ", ex.getMessage());
            ApolloLogger.getInstance().e("Violation", "Exception", ex);
        }
    }

    /**
     * Omits localViolationId, unlike ConvertToValues, and returns null instead of throwing if
     * building the object fails, so callers must check for null.
     */
    public JSONObject ConvertToJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", this.getTimestamp());
            json.put("violationTimestamp", this.getViolationTimestamp());
            json.put("violationCode", this.getViolationCode());
            json.put("violation", this.getViolation());
            json.put("hosDriverId", this.getHosDriverId());
            json.put("hosViolationId", this.getHosViolationId());
            json.put("hosRuleSetId", this.getHosRuleSetId());
            json.put("jurisdictionCode", this.getJurisdictionCode());

            return json;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Violation.ConvertToJSON: ", ex.getMessage());
            ApolloLogger.getInstance().e("Violation", "Exception", ex);
        }
        return null;
    }

    /**
     * Writes one column per field, including localViolationId; if an exception interrupts it, the
     * columns already put remain and the partly filled object is still returned.
     */
    public ContentValues ConvertToValues() {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("localViolationId", this.getLocalViolationId());
            contentValues.put("hosDriverId", this.getHosDriverId());
            contentValues.put("timestamp", this.getTimestamp());
            contentValues.put("violationTimestamp", this.getViolationTimestamp());
            contentValues.put("violationCode", this.getViolationCode());
            contentValues.put("violation", this.getViolation());
            contentValues.put("hosViolationId", this.getHosViolationId());
            contentValues.put("hosRuleSetId", this.getHosRuleSetId());
            contentValues.put("jurisdictionCode", this.getJurisdictionCode());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Violation.ConvertToHeaderValues: ", ex.getMessage());
            ApolloLogger.getInstance().e("Violation", "Exception", ex);
        }
        return contentValues;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getHosRuleSetId() {
        return hosRuleSetId;
    }

    public int getHosViolationId() {
        return hosViolationId;
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    public int getLocalViolationId() {
        return localViolationId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getViolation() {
        return violation;
    }

    public int getViolationCode() {
        return violationCode;
    }

    public long getViolationTimestamp() {
        return violationTimestamp;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosRuleSetId(int hosRuleSetId) {
        this.hosRuleSetId = hosRuleSetId;
    }

    public void setHosViolationId(int hosViolationId) {
        this.hosViolationId = hosViolationId;
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public void setLocalViolationId(int localViolationId) {
        this.localViolationId = localViolationId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setViolation(String violation) {
        this.violation = violation;
    }

    public void setViolationCode(int violationCode) {
        this.violationCode = violationCode;
    }

    public void setViolationTimestamp(long violationTimestamp) {
        this.violationTimestamp = violationTimestamp;
    }

    @Override
    public String toString() {
        // A new Gson is created on each call and serializes every field under its v0 to v8 name;
        // by default Gson leaves out a null violation string entirely.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
