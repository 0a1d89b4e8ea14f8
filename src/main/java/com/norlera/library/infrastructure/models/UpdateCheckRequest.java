/*
 * Immutable value handed to Gson, which writes each private field under its Java name, so renaming
 * a field changes the JSON the server receives.
 */
package com.norlera.library.infrastructure.models;

/**
 * Body of an update check, serialised to JSON with these field names.
 */
public class UpdateCheckRequest {
    /**
     * There are no getters because only serialisation reads these fields; with default Gson
     * settings a null String field is left out of the JSON.
     */
    private final String esn;
    private final String imei;
    private final int currentFirmwareVersion;
    private final long lastUpdatedTimestamp;
    private final String vin;
    private final long timestamp;
    private final String eldAppCompany;
    private final String eldAppVersion;
    private final String stApiVersion;

    public UpdateCheckRequest(String esn, String imei, int currentFirmwareVersion, long lastUpdatedTimestamp,
                              String vin, long timestamp, String eldAppCompany, String eldAppVersion,
                              String stApiVersion) {
        this.esn = esn;
        this.imei = imei;
        this.currentFirmwareVersion = currentFirmwareVersion;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.vin = vin;
        this.timestamp = timestamp;
        this.eldAppCompany = eldAppCompany;
        this.eldAppVersion = eldAppVersion;
        this.stApiVersion = stApiVersion;
    }
}
