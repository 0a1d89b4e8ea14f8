/*
 * Holds one event line of the day's record as a mutable bean that callers fill through setters and
 * read through getters. Text fields start as empty strings and numeric fields as 0, so an unset
 * field reads as an empty string or 0 rather than null.
 */
package modelClasses.export;

/**
 * An event line of a day's ELD record: sequence id (hex), status, origin, time (seconds), the
 * description and additional information shown, the location and the vehicle's distance and
 * engine hours (total and accumulated since power-up).
 */
public class LogbookEvent
{
    /**
     * Kept as text, so its digits and padding are whatever the caller formats before setting it.
     */
    private String eventSequenceId = "";
    /**
     * Status and origin are plain ints; nothing here ties them to EventStatus or EventOrigin or
     * checks their range.
     */
    private int eventStatus;
    private int eventOrigin;
    private long epochTimestamp;
    private String eventDescription = "";
    private String additionalInfo = "";
    private String geoLocation = "";
    /**
     * Coordinates are strings, so they keep the caller's formatting and can be empty.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * An int, unlike the other distances, so the caller must round or truncate a fractional
     * distance before setting it.
     */
    private int distanceLastCoordinates;
    private String tractorNumber = "";
    /**
     * The totals and the accumulated values are separate fields; setting one never updates
     * another.
     */
    private double totalDistance;
    private double totalHours;
    private double distanceAccum;
    private double hoursAccum;

    public String getAdditionalInfo() { return additionalInfo; }

    public long getEpochTimestamp() { return epochTimestamp; }

    public String getEventDescription() { return eventDescription; }

    public int getEventOrigin() { return eventOrigin; }

    public String getEventSequenceId() { return eventSequenceId; }

    public String getGeoLocation() { return geoLocation; }

    public double getTotalDistance() { return totalDistance; }

    public double getTotalHours() { return totalHours; }

    public void setAdditionalInfo(String additionalInfo) { this.additionalInfo = additionalInfo; }

    public void setDistanceAccum(double distanceAccum) { this.distanceAccum = distanceAccum; }

    public void setDistanceLastCoordinates(int distanceLastCoordinates) { this.distanceLastCoordinates = distanceLastCoordinates; }

    public void setEpochTimestamp(long epochTimestamp) { this.epochTimestamp = epochTimestamp; }

    public void setEventDescription(String eventDescription) { this.eventDescription = eventDescription; }

    public void setEventOrigin(int eventOrigin) { this.eventOrigin = eventOrigin; }

    public void setEventSequenceId(String eventSequenceId) { this.eventSequenceId = eventSequenceId; }

    public void setEventStatus(int eventStatus) { this.eventStatus = eventStatus; }

    public void setGeoLocation(String geoLocation) { this.geoLocation = geoLocation; }

    public void setHoursAccum(double hoursAccum) { this.hoursAccum = hoursAccum; }

    public void setLatitude(String latitude) { this.latitude = latitude; }

    public void setLongitude(String longitude) { this.longitude = longitude; }

    public void setTotalDistance(double totalDistance) { this.totalDistance = totalDistance; }

    public void setTotalHours(double totalHours) { this.totalHours = totalHours; }

    public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
}
