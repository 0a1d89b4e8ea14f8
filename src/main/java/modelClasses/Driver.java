/*
 * Holds one driver's hours-of-service account and settings, and moves them between four forms: a
 * server DriverResponse, a database row read through a Cursor, ContentValues for writing that row,
 * and a small JSON object. ConvertResponseToValues fills the object from the server reply.
 * ConvertToValues and ConvertToEntity write and read the same column names, so a saved driver
 * round-trips through the database. ConvertToJSON sends only a subset of settings under short
 * keys. The numeric time-zone code in timeZone is turned into a zone id or a display name on
 * demand.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.lang.reflect.Field;

import modelClasses.responses.DriverResponse;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.MySingleton;
import utils.Utils;

/**
 * Mutable model in which many int and Integer fields act as 0/1 flags. ConvertResponseToValues
 * forces active, startedLogin and logged to 1 and resets adverseConditions and the short-haul pair
 * to 0. clone gives a shallow copy, and isEqual compares two drivers field by field through
 * reflection.
 */
@SuppressWarnings({"unused", "CanBeFinal"})
public class Driver implements Cloneable, Serializable
{
    // Log tag. Because it is a declared field, isEqual's reflection loop also visits it, and it
    // always matches.
    private static final String TAG = "Driver";

    private int hosClientId = 0;
    private int hosDriverId = 0;
    private String hosUserName;
    // Starts empty and is cleared again by ConvertResponseToValues, so only ConvertToEntity or the
    // setter can put a stored password back.
    private String hosPassword = "";
    private String firstName = "";
    private String lastName = "";
    private int ruleSet;
    private String ruleSetName = "";
    // Server time-zone code kept as text. TimeZone and TimeZoneName parse it as a number, so "3"
    // and "3.0" both mean code 3.
    private String timeZone;
    private int active;
    private int personalUse;
    private int yardMove;
    private int exemption;
    private int startedLogin;
    private String licenseState = "";
    private String licenseNumber;
    private int logged;
    private int eldOperatingMode;
    private int distanceUnitCode;
    private int fuelUnitCode;
    private int starting24hTime;
    private int adverseConditions = 0;
    private long ruleSetTimestamp;
    private int wiFi;
    // Created eagerly so the conversions can write into it without a null check. ConvertToValues
    // dereferences it, so setHomeBase(null) makes that method throw a NullPointerException.
    private HomeBase homeBase = new HomeBase();
    private int allowExemptionSelection = 0;
    private int jurisdictionCode = 0;
    private String reasonExemption = "";
    private String defaultResellerEmailAddress;
    // These are boxed, unlike most flags here. The defaults leave Canada and short haul off (0)
    // and DVIR photos and DVIR access on (1) until a conversion overwrites them.
    private Integer canadaEnabled = 0;
    private Integer takeDVIRPhotoEnabled = 1;
    private Integer dvirAccess = 1;
    private Integer shortHaulEnabled = 0;
    // ConvertResponseToValues resets this to 0 together with shortHaulEnabled. Only the cursor or
    // the setter gives it another value.
    private long shortHaulTimestamp = 0;
    private Integer HOSAccountId = 0;
    private Integer HOSResellerId = 0;

    // The license number defaults to the device's mobile id from the shared singleton.
    // ConvertResponseToValues and ConvertToEntity both replace it once they reach the
    // license-number step.
    public Driver()
    {
        licenseNumber = MySingleton.getInstance().getMobileId();
    }

    // Copies a server reply into this driver. Some fields are forced to fixed values instead of
    // being taken from the reply. Any exception, including a null response, is reported to
    // Crashlytics, logged and swallowed. Fields set before the failing step keep their new values,
    // and the rest keep their old ones.
    public void ConvertResponseToValues(DriverResponse response, HomeBase base)
    {
        try
        {
            setHosClientId(response.getHosClientId());
            setHosDriverId(response.getHosDriverId());
            setHosUserName(response.getHosUserName());
            // The reply's password is not kept; the stored password becomes the empty string.
            setHosPassword("");
            setFirstName(response.getFirstName());
            setLastName(response.getLastName());
            setRuleSet(response.getRuleSet());
            setRuleSetName(response.getRuleSetName());
            setTimeZone(response.getTimeZone());
            // Active, started login and logged are set to 1 whatever the reply says. Adverse
            // conditions are reset to 0 further down.
            setActive(1);
            setPersonalUse(response.getPersonalUse());
            setYardMove(response.getYardMove());
            setExemption(response.getExemption());
            setStartedLogin(1);
            setLicenseState(response.getLicenseState());
            setLicenseNumber(response.getLicenseNumber());
            setLogged(1);
            setEldOperatingMode(response.getEldOperatingMode());
            setDistanceUnitCode(response.getDistanceUnitCode());
            setFuelUnitCode(response.getFuelUnitCode());
            setStarting24hTime(response.getStarting24hTime());
            setAdverseConditions(0);
            setRuleSetTimestamp(response.getRuleSetTimestamp());
            setWiFi(response.getWiFi());

            // When a base is given, its five fields are copied into the existing homeBase object,
            // so the driver keeps its own instance rather than sharing base. Without one, only the
            // id from the reply is set, and the address, coordinates and name keep their previous
            // values.
            if (base != null)
            {
                homeBase.setHomeBaseAddress(base.getHomeBaseAddress());
                homeBase.setHomeBaseLatitude(base.getHomeBaseLatitude());
                homeBase.setHomeBaseLongitude(base.getHomeBaseLongitude());
                homeBase.setHomeBaseName(base.getHomeBaseName());
                homeBase.setHomeBaseId(base.getHomeBaseId());
            }
            else
                homeBase.setHomeBaseId(response.getHomeBaseId());

            setAllowExemptionSelection(response.getAllowExemptionSelection());
            setJurisdictionCode(response.getJurisdictionCode());
            setReasonExemption(response.getReasonExemption());
            setCanadaEnabled(response.getCanadaEnabled());
            setTakeDVIRPhotoEnabled(response.getTakeDVIRPhotoEnabled());
            setDvirAccess(response.getDvirAccess());

            // Short Haul
            setShortHaulEnabled(0);
            // Short haul is turned off and its timestamp cleared whatever the reply holds.
            setShortHaulTimestamp(0);

            // The account id is also persisted by ConvertToValues and read back by
            // ConvertToEntity.
            setHOSAccountId(response.getHOSAccountId());
            setHOSResellerId(response.getHOSResellerId());
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("Driver:ConvertResponseToValues: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    // Reads the row the cursor currently points at. The cursor must already be positioned on a row
    // and contain every column named here, which are the names ConvertToValues writes. The Range
    // suppression covers getColumnIndex possibly returning -1. Nothing is caught here, so a cursor
    // error reaches the caller.
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        setHosUserName(cursor.getString(cursor.getColumnIndex("hosUserName")));
        setHosPassword(cursor.getString(cursor.getColumnIndex("hosPassword")));
        setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        setRuleSet(cursor.getInt(cursor.getColumnIndex("ruleSet")));
        setRuleSetName(cursor.getString(cursor.getColumnIndex("ruleSetName")));
        setTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
        setActive(cursor.getInt(cursor.getColumnIndex("active")));
        setPersonalUse(cursor.getInt(cursor.getColumnIndex("personalUse")));
        setYardMove(cursor.getInt(cursor.getColumnIndex("yardMove")));
        setExemption(cursor.getInt(cursor.getColumnIndex("exemption")));
        setStartedLogin(cursor.getInt(cursor.getColumnIndex("startedLogin")));
        setLicenseState(cursor.getString(cursor.getColumnIndex("licenseState")));
        setLicenseNumber(cursor.getString(cursor.getColumnIndex("licenseNumber")));
        setLogged(cursor.getInt(cursor.getColumnIndex("logged")));
        setEldOperatingMode(cursor.getInt(cursor.getColumnIndex("eldOperatingMode")));
        setDistanceUnitCode(cursor.getInt(cursor.getColumnIndex("distanceUnitCode")));
        setFuelUnitCode(cursor.getInt(cursor.getColumnIndex("fuelUnitCode")));
        setStarting24hTime(cursor.getInt(cursor.getColumnIndex("starting24hTime")));
        setAdverseConditions(cursor.getInt(cursor.getColumnIndex("adverseConditions")));
        setRuleSetTimestamp(cursor.getLong(cursor.getColumnIndex("ruleSetTimestamp")));
        // The column is spelled "wifi", matching ConvertToValues.
        setWiFi(cursor.getInt(cursor.getColumnIndex("wifi")));

        // The home base is read from flat columns into the existing homeBase object. Its id column
        // is "hosHomeBaseId".
        homeBase.setHomeBaseId(cursor.getInt(cursor.getColumnIndex("hosHomeBaseId")));
        homeBase.setHomeBaseAddress(cursor.getString(cursor.getColumnIndex("homeBaseAddress")));
        homeBase.setHomeBaseLatitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLatitude")));
        homeBase.setHomeBaseLongitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLongitude")));
        homeBase.setHomeBaseName(cursor.getString(cursor.getColumnIndex("homeBaseName")));

        setAllowExemptionSelection(cursor.getInt(cursor.getColumnIndex("allowExemptionSelection")));
        setJurisdictionCode(cursor.getInt(cursor.getColumnIndex("jurisdictionCode")));
        setReasonExemption(cursor.getString(cursor.getColumnIndex("reasonExemption")));
        setCanadaEnabled(cursor.getInt(cursor.getColumnIndex("canadaEnabled")));
        setTakeDVIRPhotoEnabled(cursor.getInt(cursor.getColumnIndex("takeDVIRPhotoEnabled")));
        setDvirAccess(cursor.getInt(cursor.getColumnIndex("dvirAccess")));
        // Column "shortHaul" holds the shortHaulEnabled flag.
        setShortHaulEnabled(cursor.getInt(cursor.getColumnIndex("shortHaul")));
        setShortHaulTimestamp(cursor.getLong(cursor.getColumnIndex("shortHaulTimestamp")));
        setHOSAccountId(cursor.getInt(cursor.getColumnIndex("hosAccountId")));
    }

    // Builds a JSON object of nine driver settings under short keys, from d1 (driver id) to d24
    // (Canada flag). Names, home base and password are not included. If building fails, it reports
    // the error and returns null, so callers must handle null.
    public JSONObject ConvertToJSON()
    {
        try
        {
            JSONObject json = new JSONObject();

            json.put("d1", getHosDriverId());           // Driver's ID
            json.put("d5", getRuleSet());               // Ruleset type
            json.put("d15", getDistanceUnitCode());     // Distance default unit
            json.put("d16", getFuelUnitCode());         // Fuel default unit
            json.put("d18", getRuleSetTimestamp());     // Ruleset Timestamp
            json.put("d10", getExemption());            // Exemption

            json.put("d21", getJurisdictionCode());     // Jurisdiction Selection
            json.put("d22", getReasonExemption());      // Reason for Exemption

            json.put("d24", getCanadaEnabled());        // Enable Canada Rulesets

            return json;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("Driver.ConvertToJSON: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return null;
    }

    // Flattens the driver, home base included, into one row keyed by the column names
    // ConvertToEntity reads, so the two methods must change together. The password is written as
    // held, which after ConvertResponseToValues is the empty string. Nothing is caught, so a null
    // homeBase throws here.
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("hosClientId", getHosClientId());
        values.put("hosDriverId", getHosDriverId());
        values.put("hosUserName", getHosUserName());
        values.put("hosPassword", getHosPassword());
        values.put("firstName", getFirstName());
        values.put("lastName", getLastName());
        values.put("ruleSet", getRuleSet());
        values.put("ruleSetName", getRuleSetName());
        values.put("timeZone", getTimeZone());
        values.put("active", getActive());
        values.put("personalUse", getPersonalUse());
        values.put("yardMove", getYardMove());
        values.put("exemption", getExemption());
        values.put("startedLogin", getStartedLogin());
        values.put("licenseState", getLicenseState());
        values.put("licenseNumber", getLicenseNumber());
        values.put("logged", getLogged());
        values.put("eldOperatingMode", getEldOperatingMode());
        values.put("distanceUnitCode", getDistanceUnitCode());
        values.put("fuelUnitCode", getFuelUnitCode());
        values.put("starting24hTime", getStarting24hTime());
        values.put("adverseConditions", getAdverseConditions());
        values.put("ruleSetTimestamp", getRuleSetTimestamp());
        values.put("wifi", getWiFi());

        values.put("allowExemptionSelection", getAllowExemptionSelection());
        // Home base fields are stored inline in the driver's own row.
        values.put("hosHomeBaseId", getHomeBase().getHomeBaseId());
        values.put("homeBaseAddress", getHomeBase().getHomeBaseAddress());
        values.put("homeBaseLatitude", getHomeBase().getHomeBaseLatitude());
        values.put("homeBaseLongitude", getHomeBase().getHomeBaseLongitude());
        values.put("homeBaseName", getHomeBase().getHomeBaseName());
        values.put("jurisdictionCode", getJurisdictionCode());
        values.put("reasonExemption", getReasonExemption());
        values.put("canadaEnabled", getCanadaEnabled());
        values.put("takeDVIRPhotoEnabled", getTakeDVIRPhotoEnabled());
        values.put("dvirAccess", getDvirAccess());
        values.put("shortHaul", getShortHaulEnabled());
        values.put("shortHaulTimestamp", getShortHaulTimestamp());
        values.put("hosAccountId", getHOSAccountId());

        return values;
    }

    // Maps the numeric server code in timeZone to a zone id. The text is parsed as a double and
    // truncated, so "2.7" gives 2 and "US/Mountain". Null or unparseable text leaves the index at
    // 0. Code 0, or any code outside 1 to 10, falls through to "US/Eastern".
    public String TimeZone()
    {
        int server_timezone_index = 0;

        try
        {
            // Parsing through double accepts codes sent as "3.0", and the cast drops any fraction.
            server_timezone_index = (int)Double.parseDouble(getTimeZone());
        }
        catch (Exception e) {}

        switch (server_timezone_index)
        {
            case 1 : return "US/Central";
            case 2 : return "US/Mountain";
            case 3 : return "US/Pacific";
            case 4 : return "US/Alaska";
            case 5 : return "US/Hawaii";
            case 6 : return "Canada/Atlantic";
            case 7 : return "US/Arizona";
            case 8 : return "Canada/Saskatchewan";
            case 9 : return "Canada/Newfoundland";
            case 10 : return "Canada/Yukon";
        }

        return "US/Eastern";
    }

    // Uses the same parsing and codes as TimeZone but returns a display name, so the two switches
    // must stay in step. For example, code 8 gives "Canada/Saskatchewan" there and "Saskatchewan"
    // here, and unknown or unparseable codes give "Eastern".
    public String TimeZoneName()
    {
        int server_timezone_index = 0;

        try
        {
            server_timezone_index = (int)Double.parseDouble(getTimeZone());
        }
        catch (Exception e) {}

        switch (server_timezone_index)
        {
            case 1 : return "Central";
            case 2 : return "Mountain";
            case 3 : return "Pacific";
            case 4 : return "Alaska";
            case 5 : return "Hawaii";
            case 6 : return "Atlantic";
            case 7 : return "Arizona";
            case 8 : return "Saskatchewan";
            case 9 : return "Newfoundland";
            case 10 : return "Yukon";
        }

        return "Eastern";
    }

    // Makes a shallow copy through Object.clone. Primitives and references are copied, so the
    // clone shares this driver's HomeBase instance, and editing one driver's home base fields
    // changes the other's. Since the class implements Cloneable the catch is not expected to run.
    // If it did, null would be returned.
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return null;
    }

    public int getActive() { return active; }

    public int getAdverseConditions() { return adverseConditions; }

    public int getAllowExemptionSelection() { return allowExemptionSelection; }

    public Integer getCanadaEnabled() { return canadaEnabled; }

    public String getDefaultResellerEmailAddress() { return defaultResellerEmailAddress; }

    public int getDistanceUnitCode() { return distanceUnitCode; }

    public Integer getDvirAccess() { return dvirAccess; }

    public int getEldOperatingMode() { return eldOperatingMode; }

    public int getExemption() { return exemption; }

    public String getFirstName() { return firstName; }

    public int getFuelUnitCode() { return fuelUnitCode; }

    // Joins first and last name with one space. An empty last name leaves a trailing space, and a
    // null part appears as the text "null".
    public String getFullName() { return getFirstName() + " " + getLastName(); }

    public Integer getHOSAccountId() { return HOSAccountId; }

    public Integer getHOSResellerId() { return HOSResellerId; }

    public HomeBase getHomeBase() { return homeBase; }

    public int getHosClientId() { return hosClientId; }

    public int getHosDriverId() { return hosDriverId; }

    public String getHosPassword() { return hosPassword; }

    public String getHosUserName() { return hosUserName; }

    public int getJurisdictionCode() { return jurisdictionCode; }

    public String getLastName() { return lastName; }

    public String getLicenseNumber() { return licenseNumber; }

    public String getLicenseState() { return licenseState; }

    public int getLogged() { return logged; }

    public int getPersonalUse() { return personalUse; }

    public String getReasonExemption() { return reasonExemption; }

    public int getRuleSet() { return ruleSet; }

    public String getRuleSetName() { return ruleSetName; }

    public long getRuleSetTimestamp() { return ruleSetTimestamp; }

    public Integer getShortHaulEnabled() { return shortHaulEnabled; }

    public long getShortHaulTimestamp() { return shortHaulTimestamp; }

    public int getStartedLogin() { return startedLogin; }

    public int getStarting24hTime() { return starting24hTime; }

    public Integer getTakeDVIRPhotoEnabled() { return takeDVIRPhotoEnabled; }

    public String getTimeZone() { return timeZone; }

    public int getWiFi() { return wiFi; }

    public int getYardMove() { return yardMove; }

    // Reads every field declared in Driver reflectively on both objects, the static TAG included.
    // Primitives come back boxed and compare by value, and homeBase compares through HomeBase's
    // own equals. A null other makes the read of an instance field throw, which is reported and
    // gives false.
    public boolean isEqual(Driver other)
    {
        try
        {
            Field[] fields = Driver.class.getDeclaredFields();

            for (Field field : fields)
            {
                Object source = field.get(this);
                Object target = field.get(other);

                // Fields that are null on this driver are skipped, so the check is one-sided. Two
                // drivers that differ only where this one holds null still count as equal.
                if (source != null)
                    if (!source.equals(target))
                        return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("Driver.isEqual: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return false;
        }
    }

    public void setActive(int active) { this.active = active; }

    public void setAdverseConditions(int adverseConditions) { this.adverseConditions = adverseConditions; }

    public void setAllowExemptionSelection(int allowExemptionSelection) { this.allowExemptionSelection = allowExemptionSelection; }

    public void setCanadaEnabled(Integer canadaEnabled) { this.canadaEnabled = canadaEnabled; }

    public void setDefaultResellerEmailAddress(String defaultResellerEmailAddress) { this.defaultResellerEmailAddress = defaultResellerEmailAddress; }

    public void setDistanceUnitCode(int distanceUnitCode) { this.distanceUnitCode = distanceUnitCode; }

    public void setDvirAccess(Integer dvirAccess) { this.dvirAccess = dvirAccess; }

    public void setEldOperatingMode(int eldOperatingMode) { this.eldOperatingMode = eldOperatingMode; }

    public void setExemption(int exemption) { this.exemption = exemption; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setFuelUnitCode(int fuelUnitCode) { this.fuelUnitCode = fuelUnitCode; }

    public void setHOSAccountId(Integer HOSAccountId) { this.HOSAccountId = HOSAccountId; }

    public void setHOSResellerId(Integer HOSResellerId) { this.HOSResellerId = HOSResellerId; }

    // Stores the given instance rather than copying it, so the driver then shares the caller's
    // object.
    public void setHomeBase(HomeBase homeBase) { this.homeBase = homeBase; }

    public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }

    public void setHosDriverId(int hosDriverId) {this.hosDriverId = hosDriverId; }

    public void setHosPassword(String hosPassword) { this.hosPassword = hosPassword; }

    public void setHosUserName(String hosUserName) { this.hosUserName = hosUserName; }

    public void setJurisdictionCode(int jurisdictionCode) { this.jurisdictionCode = jurisdictionCode; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setLicenseNumber(String licenseNumber) { this.licenseNumber = licenseNumber; }

    public void setLicenseState(String licenseState) { this.licenseState = licenseState; }

    public void setLogged(int logged) { this.logged = logged; }

    public void setPersonalUse(int personalUse) { this.personalUse = personalUse; }

    public void setReasonExemption(String reasonExemption) { this.reasonExemption = reasonExemption; }

    public void setRuleSet(int ruleSet) { this.ruleSet = ruleSet; }

    public void setRuleSetName(String ruleSetName) { this.ruleSetName = ruleSetName; }

    public void setRuleSetTimestamp(long ruleSetTimestamp) { this.ruleSetTimestamp = ruleSetTimestamp; }

    public void setShortHaulEnabled(Integer shortHaulEnabled) { this.shortHaulEnabled = shortHaulEnabled; }

    public void setShortHaulTimestamp(long shortHaulTimestamp) { this.shortHaulTimestamp = shortHaulTimestamp; }

    public void setStartedLogin(int startedLogin) { this.startedLogin = startedLogin; }

    public void setStarting24hTime(int starting24hTime) { this.starting24hTime = starting24hTime; }

    public void setTakeDVIRPhotoEnabled(Integer takeDVIRPhotoEnabled) { this.takeDVIRPhotoEnabled = takeDVIRPhotoEnabled; }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }

    public void setWiFi(int wiFi) { this.wiFi = wiFi; }

    public void setYardMove(int yardMove) { this.yardMove = yardMove; }
}
