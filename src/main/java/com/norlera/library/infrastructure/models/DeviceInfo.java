/*
 * Mutable holder of device identifiers and app details, read when update checks and results are
 * sent. Strings start empty rather than null and the firmware version starts at 0, so the getters
 * return non-null text until a setter stores null.
 */
package com.norlera.library.infrastructure.models;

/**
 * What is known of the connected device and the app, sent with update checks and results.
 */
public class DeviceInfo {
    /**
     * Empty until set; ScutiWebProvider.sendUpdateResult refuses an empty or null ESN with
     * NoEsnException.
     */
    private String esn = "";
    private String imei = "";
    private String vin = "";
    /**
     * Stays 0 until a version is set, and clear puts it back to 0.
     */
    private int currentFirmwareVersion;
    private String eldAppCompany = "";
    private String eldAppVersion = "";
    private String stApiVersion = "";

    public String getEsn() {
        return esn;
    }

    public void setEsn(String esn) {
        this.esn = esn;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getCurrentFirmwareVersion() {
        return currentFirmwareVersion;
    }

    public void setCurrentFirmwareVersion(int currentFirmwareVersion) {
        this.currentFirmwareVersion = currentFirmwareVersion;
    }

    public String getEldAppCompany() {
        return eldAppCompany;
    }

    public void setEldAppCompany(String eldAppCompany) {
        this.eldAppCompany = eldAppCompany;
    }

    public String getEldAppVersion() {
        return eldAppVersion;
    }

    public void setEldAppVersion(String eldAppVersion) {
        this.eldAppVersion = eldAppVersion;
    }

    public String getStApiVersion() {
        return stApiVersion;
    }

    public void setStApiVersion(String stApiVersion) {
        this.stApiVersion = stApiVersion;
    }

    /**
     * Forgets the device (ESN, VIN, firmware); the app fields stay.
     */
    public void clear() {
        // imei is left unchanged along with the app fields.
        esn = "";
        vin = "";
        currentFirmwareVersion = 0;
    }
}
