/*
 * Gathers the header values of one driver's day record in a mutable bean that callers fill through
 * setters and read through getters. No field has an initializer, so every String, List and Map
 * reads as null and every int as 0 until its setter runs. Getters and setters pass lists and maps
 * by reference, so a caller that changes a returned collection changes the header too. No method
 * validates, converts or formats a value.
 */
package modelClasses.export;

import java.util.List;
import java.util.Map;

import utils.Core;

/**
 * The header of a driver's ELD record of one day (the data of the Canadian record header): date
 * and day start, carrier, driver and co-driver, exemption, cycle and deferral, vehicles, ELD
 * registration, diagnostic and malfunction indicators, location, comment and the hours used.
 */
public class LogbookHeader
{
    /**
     * Dates, times and the UTC offset are held as Strings, so their format is set entirely by the
     * caller.
     */
    private String recordDate;
    private String dayStartingTime;
    private String utcTimeZoneOffset;
    private String carrierName;
    private String carrierAddress;
    private String homeBaseAddress;
    /**
     * An int that reads 0 when never set; nothing here checks its range.
     */
    private int operatingZone;
    /**
     * First name, last name and user name are three separate fields; setting one leaves the others
     * untouched.
     */
    private String driverName;
    private String driverLastName;
    private String driverUserName;
    private String driverLicenceNumber;
    private String driverLicenceJurisdiction;
    /**
     * The co-driver fields stay null unless set, so a reader sees null, not an empty string, when
     * they were never filled.
     */
    private String coDriverName;
    private String coDriverLastName;
    private String coDriverUserName;
    /**
     * Held as text, not as an ExemptionType or an id, so no lookup happens here.
     */
    private String exemptDriverStatus;
    /**
     * The cycle is an int, while the deferral next to it is a String.
     */
    private int cycle;
    private String offDutyTimeDeferral;
    /**
     * Both lists hold LogbookCMV entries and are null until set; the header keeps the very list
     * object it is given.
     */
    private List<LogbookCMV> tractors;
    private List<LogbookCMV> trailerNumber;
    private String eldProvider;
    private String eldIdentifier;
    private String eldCertificationId;
    private String eldAuthenticationValue;
    /**
     * Maps keyed by String to Core.DiagnosticCode and Core.MalfunctionCode values; null until set,
     * then stored and returned as the same map objects.
     */
    private Map<String, Core.DiagnosticCode> dataDiagnosticStatus;
    private Map<String, Core.MalfunctionCode> dataMalfunctionStatus;
    /**
     * An int that reads 0 when never set.
     */
    private int unidentifiedDrivingRecords;
    private String currentLocation;
    /**
     * Latitude and longitude are Strings, kept apart from the location text above them.
     */
    private String latitude;
    private String longitude;
    private String fileComment;
    private String currentDatetime;
    /**
     * The hour figures are Strings, so the caller decides their rounding and units before setting
     * them.
     */
    private String totalHoursShift;
    private String totalHoursCycle;
    private String remainingHoursCycle;

    public String getCarrierAddress() { return carrierAddress; }

    public String getCarrierName() { return carrierName; }

    public String getCoDriverLastName() { return coDriverLastName; }

    public String getCoDriverName() { return coDriverName; }

    public String getCoDriverUserName() { return coDriverUserName; }

    public String getCurrentDatetime() { return currentDatetime; }

    public String getCurrentLocation() { return currentLocation; }

    public int getCycle() { return cycle; }

    /**
     * Returns the map itself, so edits made through it reach the header.
     */
    public Map<String, Core.DiagnosticCode> getDataDiagnosticStatus() { return dataDiagnosticStatus; }

    public Map<String, Core.MalfunctionCode> getDataMalfunctionStatus() { return dataMalfunctionStatus; }

    public String getDayStartingTime() { return dayStartingTime; }

    public String getDriverLastName() { return driverLastName; }

    public String getDriverLicenceJurisdiction() { return driverLicenceJurisdiction; }

    public String getDriverLicenceNumber() { return driverLicenceNumber; }

    public String getDriverName() { return driverName; }

    public String getDriverUserName() { return driverUserName; }

    public String getEldAuthenticationValue() { return eldAuthenticationValue; }

    public String getEldCertificationId() { return eldCertificationId; }

    public String getEldIdentifier() { return eldIdentifier; }

    public String getEldProvider() { return eldProvider; }

    public String getExemptDriverStatus() { return exemptDriverStatus; }

    public String getFileComment() { return fileComment; }

    public String getHomeBaseAddress() { return homeBaseAddress; }

    public String getLatitude() { return latitude; }

    public String getLongitude() { return longitude; }

    public String getOffDutyTimeDeferral() { return offDutyTimeDeferral; }

    public int getOperatingZone() { return operatingZone; }

    public String getRecordDate() { return recordDate; }

    /**
     * Returns the stored list itself, not a copy; adding to it changes the header's tractors.
     */
    public List<LogbookCMV> getTractors() { return tractors; }

    /**
     * Returns the stored LogbookCMV list itself, as getTractors does.
     */
    public List<LogbookCMV> getTrailerNumber() { return trailerNumber; }

    public int getUnidentifiedDrivingRecords() { return unidentifiedDrivingRecords; }

    public String getUtcTimeZoneOffset() { return utcTimeZoneOffset; }

    public void setCarrierAddress(String carrierAddress) { this.carrierAddress = carrierAddress; }

    public void setCarrierName(String carrierName) { this.carrierName = carrierName; }

    public void setCoDriverLastName(String coDriverLastName) { this.coDriverLastName = coDriverLastName; }

    public void setCoDriverName(String coDriverName) { this.coDriverName = coDriverName; }

    public void setCoDriverUserName(String coDriverUserName) { this.coDriverUserName = coDriverUserName; }

    public void setCurrentDatetime(String currentDatetime) { this.currentDatetime = currentDatetime; }

    public void setCurrentLocation(String currentLocation) { this.currentLocation = currentLocation; }

    public void setCycle(int cycle) { this.cycle = cycle; }

    /**
     * Stores the given map without copying, so later changes by the caller show in the header.
     */
    public void setDataDiagnosticStatus(Map<String, Core.DiagnosticCode> dataDiagnosticStatus) { this.dataDiagnosticStatus = dataDiagnosticStatus; }

    public void setDataMalfunctionStatus(Map<String, Core.MalfunctionCode> dataMalfunctionStatus) { this.dataMalfunctionStatus = dataMalfunctionStatus; }

    public void setDayStartingTime(String dayStartingTime) { this.dayStartingTime = dayStartingTime; }

    public void setDriverLastName(String driverLastName) { this.driverLastName = driverLastName; }

    public void setDriverLicenceJurisdiction(String driverLicenceJurisdiction) { this.driverLicenceJurisdiction = driverLicenceJurisdiction; }

    public void setDriverLicenceNumber(String driverLicenceNumber) { this.driverLicenceNumber = driverLicenceNumber; }

    public void setDriverName(String driverName) { this.driverName = driverName; }

    public void setDriverUserName(String driverUserName) { this.driverUserName = driverUserName; }

    public void setEldAuthenticationValue(String eldAuthenticationValue) { this.eldAuthenticationValue = eldAuthenticationValue; }

    public void setEldCertificationId(String eldCertificationId) { this.eldCertificationId = eldCertificationId; }

    public void setEldIdentifier(String eldIdentifier) { this.eldIdentifier = eldIdentifier; }

    public void setEldProvider(String eldProvider) { this.eldProvider = eldProvider; }

    public void setExemptDriverStatus(String exemptDriverStatus) { this.exemptDriverStatus = exemptDriverStatus; }

    public void setFileComment(String fileComment) { this.fileComment = fileComment; }

    public void setHomeBaseAddress(String homeBaseAddress) { this.homeBaseAddress = homeBaseAddress; }

    public void setLatitude(String latitude) { this.latitude = latitude; }

    public void setLongitude(String longitude) { this.longitude = longitude; }

    public void setOffDutyTimeDeferral(String offDutyTimeDeferral) { this.offDutyTimeDeferral = offDutyTimeDeferral; }

    public void setOperatingZone(int operatingZone) { this.operatingZone = operatingZone; }

    public void setRecordDate(String recordDate) { this.recordDate = recordDate; }

    public void setRemainingHoursCycle(String remainingHoursCycle) { this.remainingHoursCycle = remainingHoursCycle; }

    public void setTotalHoursCycle(String totalHoursCycle) { this.totalHoursCycle = totalHoursCycle; }

    public void setTotalHoursShift(String totalHoursShift) { this.totalHoursShift = totalHoursShift; }

    /**
     * Keeps the reference passed in; passing null makes getTractors return null.
     */
    public void setTractors(List<LogbookCMV> tractors) { this.tractors = tractors; }

    /**
     * Keeps the reference passed in, as setTractors does.
     */
    public void setTrailerNumber(List<LogbookCMV> trailerNumber) { this.trailerNumber = trailerNumber; }

    public void setUnidentifiedDrivingRecords(int unidentifiedDrivingRecords) { this.unidentifiedDrivingRecords = unidentifiedDrivingRecords; }

    /**
     * Stores the offset text as given; nothing converts it to a number or a zone.
     */
    public void setUtcTimeZoneOffset(String utcTimeZoneOffset) { this.utcTimeZoneOffset = utcTimeZoneOffset; }
}
