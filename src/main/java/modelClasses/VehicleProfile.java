/*
 * Holds identification for a tractor and up to three trailers, three mileage readings, one ECM
 * mileage reading with a date, and several integer ids and codes, as a mutable bean with no logic
 * of its own. The no-argument constructor fills every field with a neutral value: empty strings,
 * zeros, and an ECM reading of 0.0 dated at the epoch. The 27-argument constructor instead stores
 * each argument as given. After construction, callers read and change state only through the
 * getters and setters. No field depends on another, so setters can be called in any order, and
 * nothing here validates, converts or cross-checks values.
 */
package modelClasses;

import ecm.data.ECMDoubleValue;

import java.util.Date;

public class VehicleProfile {

    /**
     * Tractor identity strings are free-form: empty by default, and never checked here for format,
     * length or null.
     */
    private String tractorNumber;
    private String tractorVin;
    private String tractorLicensePlate;
    private String tractorRegistration;
    /**
     * First trailer slot; the groups suffixed 2 and 3 below repeat the same four attributes for a
     * second and third trailer, and a slot left unused simply keeps empty strings when the
     * no-argument constructor was used.
     */
    private String trailerNumber;
    private String trailerVin;
    private String trailerLicensePlate;
    private String trailerRegistration;
    /**
     * The three mileage fields are boxed Doubles, so unlike the int fields they hold null if null
     * is passed to the full constructor or a setter; this class never combines or compares them.
     */
    private Double visualVehicleMile;
    private Double offsetVehicleMile;
    private Double ecmVehicleMiles;
    /**
     * Pairs an ECM mileage value with a Date; the no-argument constructor seeds it with 0.0 at the
     * epoch instead of null, so a fresh profile always yields an object here.
     */
    private ECMDoubleValue lastEcmVehicleMiles;
    private String trailerNumber2;
    private String trailerVin2;
    private String trailerLicensePlate2;
    private String trailerRegistration2;
    /**
     * These two ids are boxed Integers, unlike the later ids, so they too can be null when set
     * that way.
     */
    private Integer hosClientId;
    private Integer hosAssetId;
    private String trailerNumber3;
    private String trailerVin3;
    private String trailerLicensePlate3;
    private String trailerRegistration3;
    /**
     * These five are primitive ints, so they can never be null; the no-argument constructor sets
     * each to 0 and no range is enforced.
     */
    private int hosHomeBaseId;
    private int defaultCustomDVIRTemplateId;
    /**
     * Despite its name this is an int rather than a boolean, and the class accepts any int value
     * for it.
     */
    private int isCustomDVIRTemplateRestricted;
    private int hosAssetSubTypeId;
    private int fuelType;

    // Constructor
    public VehicleProfile() {
        // Starting every String at "" and every number at 0 means a freshly built profile returns
        // no nulls from its getters until a setter or the other constructor puts one in.
        this.tractorNumber = "";
        this.tractorVin = "";
        this.tractorLicensePlate = "";
        this.tractorRegistration = "";
        this.trailerNumber = "";
        this.trailerVin = "";
        this.trailerLicensePlate = "";
        this.trailerRegistration = "";
        this.visualVehicleMile = 0.0;
        this.offsetVehicleMile = 0.0;
        this.ecmVehicleMiles = 0.0;
        // A new ECMDoubleValue is created for each profile, so two profiles built this way never
        // share the same reading object.
        this.lastEcmVehicleMiles = new ECMDoubleValue(0.0, new Date(0));
        this.trailerNumber2 = "";
        this.trailerVin2 = "";
        this.trailerLicensePlate2 = "";
        this.trailerRegistration2 = "";
        this.hosClientId = 0;
        this.hosAssetId = 0;
        this.trailerNumber3 = "";
        this.trailerVin3 = "";
        this.trailerLicensePlate3 = "";
        this.trailerRegistration3 = "";
        this.hosHomeBaseId = 0;
        this.defaultCustomDVIRTemplateId = 0;
        this.isCustomDVIRTemplateRestricted = 0;
        this.hosAssetSubTypeId = 0;
        this.fuelType = 0;

    }

    public int getDefaultCustomDVIRTemplateId() {
        return defaultCustomDVIRTemplateId;
    }

    /**
     * Returns the boxed value as stored; a caller that unboxes it into a double gets a
     * NullPointerException if null was set.
     */
    public Double getEcmVehicleMiles() {
        return ecmVehicleMiles;
    }

    public int getFuelType() {
        return fuelType;
    }

    /**
     * Returns the boxed Integer as stored, which may be null after setHosAssetId(null) or the full
     * constructor.
     */
    public Integer getHosAssetId() {
        return hosAssetId;
    }

    public int getHosAssetSubTypeId() {
        return hosAssetSubTypeId;
    }

    /**
     * Same null behaviour as getHosAssetId: the stored Integer is returned unchanged.
     */
    public Integer getHosClientId() {
        return hosClientId;
    }

    public int getHosHomeBaseId() {
        return hosHomeBaseId;
    }

    public int getIsCustomDVIRTemplateRestricted() {
        return isCustomDVIRTemplateRestricted;
    }

    /**
     * Returns the stored ECMDoubleValue instance itself rather than a copy.
     */
    public ECMDoubleValue getLastEcmVehicleMiles() {
        return lastEcmVehicleMiles;
    }

    public Double getOffsetVehicleMile() {
        return offsetVehicleMile;
    }

    public String getTractorLicensePlate() {
        return tractorLicensePlate;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorRegistration() {
        return tractorRegistration;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public String getTrailerLicensePlate() {
        return trailerLicensePlate;
    }

    public String getTrailerLicensePlate2() {
        return trailerLicensePlate2;
    }

    public String getTrailerLicensePlate3() {
        return trailerLicensePlate3;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public String getTrailerNumber2() {
        return trailerNumber2;
    }

    public String getTrailerNumber3() {
        return trailerNumber3;
    }

    public String getTrailerRegistration() {
        return trailerRegistration;
    }

    public String getTrailerRegistration2() {
        return trailerRegistration2;
    }

    public String getTrailerRegistration3() {
        return trailerRegistration3;
    }

    public String getTrailerVin() {
        return trailerVin;
    }

    public String getTrailerVin2() {
        return trailerVin2;
    }

    public String getTrailerVin3() {
        return trailerVin3;
    }

    public Double getVisualVehicleMile() {
        return visualVehicleMile;
    }

    public void setDefaultCustomDVIRTemplateId(int defaultCustomDVIRTemplateId) {
        this.defaultCustomDVIRTemplateId = defaultCustomDVIRTemplateId;
    }

    public void setEcmVehicleMiles(Double ecmVehicleMiles) {
        this.ecmVehicleMiles = ecmVehicleMiles;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    /**
     * Writes the same hosHomeBaseId field as setHosHomeBaseId, so the two setters are
     * interchangeable and whichever runs last decides the value.
     */
    public void setHomeBaseId(int hosHomeBaseId) {
        this.hosHomeBaseId = hosHomeBaseId;
    }

    public void setHosAssetId(Integer hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setHosAssetSubTypeId(int hosAssetSubTypeId) {
        this.hosAssetSubTypeId = hosAssetSubTypeId;
    }

    public void setHosClientId(Integer hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosHomeBaseId(int hosHomeBaseId) {
        this.hosHomeBaseId = hosHomeBaseId;
    }

    public void setIsCustomDVIRTemplateRestricted(int isCustomDVIRTemplateRestricted) {
        this.isCustomDVIRTemplateRestricted = isCustomDVIRTemplateRestricted;
    }

    /**
     * Stores the reference as given, including null, which replaces the epoch-dated default from
     * the no-argument constructor.
     */
    public void setLastEcmVehicleMiles(ECMDoubleValue lastEcmVehicleMiles) {
        this.lastEcmVehicleMiles = lastEcmVehicleMiles;
    }

    public void setOffsetVehicleMile(Double offsetVehicleMile) {
        this.offsetVehicleMile = offsetVehicleMile;
    }

    public void setTractorLicensePlate(String tractorLicensePlate) {
        this.tractorLicensePlate = tractorLicensePlate;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorRegistration(String tractorRegistration) {
        this.tractorRegistration = tractorRegistration;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setTrailerLicensePlate(String trailerLicensePlate) {
        this.trailerLicensePlate = trailerLicensePlate;
    }

    public void setTrailerLicensePlate2(String trailerLicensePlate2) {
        this.trailerLicensePlate2 = trailerLicensePlate2;
    }

    public void setTrailerLicensePlate3(String trailerLicensePlate3) {
        this.trailerLicensePlate3 = trailerLicensePlate3;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public void setTrailerNumber2(String trailerNumber2) {
        this.trailerNumber2 = trailerNumber2;
    }

    public void setTrailerNumber3(String trailerNumber3) {
        this.trailerNumber3 = trailerNumber3;
    }

    public void setTrailerRegistration(String trailerRegistration) {
        this.trailerRegistration = trailerRegistration;
    }

    public void setTrailerRegistration2(String trailerRegistration2) {
        this.trailerRegistration2 = trailerRegistration2;
    }

    public void setTrailerRegistration3(String trailerRegistration3) {
        this.trailerRegistration3 = trailerRegistration3;
    }

    public void setTrailerVin(String trailerVin) {
        this.trailerVin = trailerVin;
    }

    public void setTrailerVin2(String trailerVin2) {
        this.trailerVin2 = trailerVin2;
    }

    public void setTrailerVin3(String trailerVin3) {
        this.trailerVin3 = trailerVin3;
    }

    public void setVisualVehicleMile(Double visualVehicleMile) {
        this.visualVehicleMile = visualVehicleMile;
    }

    // Constructor---------------------------------------------
    public VehicleProfile(String tractorNumber,
                          String tractorVin,
                          String tractorLicensePlate,
                          String tractorRegistration,
                          String trailerNumber,
                          String trailerVin,
                          String trailerLicensePlate,
                          String trailerRegistration,
                          Double visualVehicleMile,
                          Double offsetVehicleMile,
                          Double ecmVehicleMiles,
                          ECMDoubleValue lastEcmVehicleMiles,
                          String trailerNumber2,
                          String trailerVin2,
                          String trailerLicensePlate2,
                          String trailerRegistration2,
                          Integer hosClientId,
                          Integer hosAssetId,
                          String trailerNumber3,
                          String trailerVin3,
                          String trailerLicensePlate3,
                          String trailerRegistration3,
                          int hosHomeBaseId,
                          int defaultCustomDVIRTemplateId,
                          int isCustomDVIRTemplateRestricted,
                          int hosAssetSubTypeId,
                          int fuelType) {
        // Assigns each argument straight to its field with no null checks or defaults, so unlike
        // the no-argument constructor this one can leave any String, Double, Integer or
        // ECMDoubleValue field null. Because many neighbouring parameters share a type, their
        // order matters: swapping trailerVin and trailerLicensePlate still compiles and silently
        // stores each in the other's field.
        this.tractorNumber = tractorNumber;
        this.tractorVin = tractorVin;
        this.tractorLicensePlate = tractorLicensePlate;
        this.tractorRegistration = tractorRegistration;
        this.trailerNumber = trailerNumber;
        this.trailerVin = trailerVin;
        this.trailerLicensePlate = trailerLicensePlate;
        this.trailerRegistration = trailerRegistration;
        this.visualVehicleMile = visualVehicleMile;
        this.offsetVehicleMile = offsetVehicleMile;
        this.ecmVehicleMiles = ecmVehicleMiles;
        this.lastEcmVehicleMiles = lastEcmVehicleMiles;
        this.trailerNumber2 = trailerNumber2;
        this.trailerVin2 = trailerVin2;
        this.trailerLicensePlate2 = trailerLicensePlate2;
        this.trailerRegistration2 = trailerRegistration2;
        this.hosClientId = hosClientId;
        this.hosAssetId = hosAssetId;
        this.trailerNumber3 = trailerNumber3;
        this.trailerVin3 = trailerVin3;
        this.trailerLicensePlate3 = trailerLicensePlate3;
        this.trailerRegistration3 = trailerRegistration3;
        this.hosHomeBaseId = hosHomeBaseId;
        this.defaultCustomDVIRTemplateId = defaultCustomDVIRTemplateId;
        this.isCustomDVIRTemplateRestricted = isCustomDVIRTemplateRestricted;
        this.hosAssetSubTypeId = hosAssetSubTypeId;
        this.fuelType = fuelType;
    }
}
