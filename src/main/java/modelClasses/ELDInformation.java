/*
 * Holds seven registration values as strings, each starting as "" so a getter returns an empty
 * string rather than null until its setter runs. The class only stores and returns the values; it
 * does no checking or formatting of its own.
 */
package modelClasses;

import java.io.Serializable;

/**
 * How this ELD is registered: with FMCSA (device name, model identifier, registration id) and
 * with Canada (provider, identifier, certification, authentication value). Filled in by
 * EldDataManager.
 */
public class ELDInformation implements Serializable
{
    /**
     * Each setter stores exactly what it is given, so passing null replaces the empty default and
     * the matching getter then returns null.
     */
    private String deviceName = "";
    private String modelIdentifier = "";
    private String registrationId = "";
    private String eldProvider = "";
    private String eldIdentifier = "";
    private String eldCertification = "";
    /**
     * eldAuthentication is kept as plain text like the other six values. Nothing in this class
     * ties it to the identifier or the certification.
     */
    private String eldAuthentication = "";

    public String getDeviceName() { return deviceName; }

    public String getEldAuthentication() { return eldAuthentication; }

    public String getEldCertification() { return eldCertification; }

    public String getEldIdentifier() { return eldIdentifier; }

    public String getEldProvider() { return eldProvider; }

    public String getModelIdentifier() { return modelIdentifier; }

    public String getRegistrationId() { return registrationId; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public void setEldAuthentication(String eldAuthentication) { this.eldAuthentication = eldAuthentication; }

    public void setEldCertification(String eldCertification) { this.eldCertification = eldCertification; }

    public void setEldIdentifier(String eldIdentifier) { this.eldIdentifier = eldIdentifier; }

    public void setEldProvider(String eldProvider) { this.eldProvider = eldProvider; }

    public void setModelIdentifier(String modelIdentifier) { this.modelIdentifier = modelIdentifier; }

    public void setRegistrationId(String registrationId) { this.registrationId = registrationId; }
}
