/*
 * A plain holder with a getter and a setter for each of its thirteen fields and no conversion code
 * of its own, so the code that stores it copies every field by hand. A new field here has to be
 * added to that mapping as well to reach the table.
 */
package modelClasses;

import java.io.Serializable;

/**
 * This device as an ELD: its configuration and the in-cab device it pairs with. The single row of
 * the eld table; MySQLClass maps the columns (odometer_delta, device_address, device_name,
 * log_ecm_data, automatic_location, version_app, version_timestamp, last_sequence_id) itself.
 * lastSequenceId is the last event sequence id handed out (0..65535).
 */
public class ELD implements Serializable
{
    /**
     * Modes and flags are plain ints; nothing here checks which values are allowed.
     */
    private int operatingMode = 0;
    private int configured = 0;
    /**
     * Held as text, unlike the int language of asset subtypes.
     */
    private String language = "";
    private String mobileId = "";
    private int odometerDelta = 0;
    /**
     * Both start empty on a new instance, before any device has been stored.
     */
    private String deviceAddress = "";
    private String deviceName = "";
    private int logEcmData = 0;
    private int automaticLocation = 0;
    /**
     * Stored under version_app, while timestampVersion goes to version_timestamp, with the words
     * swapped against the field names.
     */
    private int appVersion = 0;
    private long timestampVersion = 0;
    private int forceECMLinkConnection = 0;
    /**
     * setLastSequenceId accepts any int, so keeping the value within 0..65535 falls to the caller.
     */
    private int lastSequenceId = 0;

    public int getAppVersion() { return appVersion; }

    public int getAutomaticLocation() { return automaticLocation; }

    public int getConfigured() { return configured; }

    public String getDeviceAddress() { return deviceAddress; }

    public String getDeviceName() { return deviceName; }

    public int getForceECMLinkConnection() { return forceECMLinkConnection; }

    public String getLanguage() { return language; }

    public int getLastSequenceId() { return lastSequenceId; }

    public int getLogEcmData() { return logEcmData; }

    public String getMobileId() { return mobileId; }

    public int getOdometerDelta() { return odometerDelta; }

    public int getOperatingMode() { return operatingMode; }

    public long getTimestampVersion() { return timestampVersion; }

    public void setAppVersion(int appVersion) { this.appVersion = appVersion; }

    public void setAutomaticLocation(int automaticLocation) { this.automaticLocation = automaticLocation; }

    public void setConfigured(int configured) { this.configured = configured; }

    public void setDeviceAddress(String deviceAddress) { this.deviceAddress = deviceAddress; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public void setForceECMLinkConnection(int forceECMLinkConnection) { this.forceECMLinkConnection = forceECMLinkConnection; }

    public void setLanguage(String language) { this.language = language; }

    public void setLastSequenceId(int lastSequenceId) { this.lastSequenceId = lastSequenceId; }

    public void setLogEcmData(int logEcmData) { this.logEcmData = logEcmData; }

    public void setMobileId(String mobileId) { this.mobileId = mobileId; }

    public void setOdometerDelta(int odometerDelta) { this.odometerDelta = odometerDelta; }

    public void setOperatingMode(int operatingMode) { this.operatingMode = operatingMode; }

    public void setTimestampVersion(long timestampVersion) { this.timestampVersion = timestampVersion; }
}
