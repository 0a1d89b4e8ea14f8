/*
 * Turns an event's odometer, engine-hour, place and coordinate values into display strings, and
 * hides or coarsens them when the event is private. The eight-argument constructor does all the
 * work at once. Distances become whole numbers and engine hours get one decimal. Under privacy,
 * every field is blanked except latitude and longitude, which are rounded to one decimal instead.
 * The getters return the stored strings, the setters overwrite them with no formatting, and the
 * no-argument constructor leaves all seven fields null.
 */
package modelClasses.event;

import java.util.Locale;

import utils.Utils;

public class EventDataPrivacyFormatter {
    private String accumulatedVehicleDistance;
    private String totalVehicleDistance;
    private String elapsedEngineHours;
    private String totalEngineHours;
    private String geoLocationDescription;
    private String latitude;
    private String longitude;

    public EventDataPrivacyFormatter() {

    }

    /**
     * Null becomes an empty string, and text that Utils.isNumeric rejects is returned unchanged
     * whatever the flag. Only numeric text is coarsened: under privacy "45.4567" is parsed as a
     * float and becomes "45.5", while without privacy the full-precision text is kept.
     */
    private static String getCoordinatesValue(boolean isPrivacy, String value) {

        if (value == null) {
            return "";
        } else if (!Utils.isNumeric(value)) {
            return value;
        }

        if (isPrivacy) {
            float coordinate = Float.parseFloat(value);

            return String.format(Locale.US, "%.1f", coordinate);
        } else {
            return value;
        }
    }

    /**
     * Locale.US fixes the output regardless of the device locale, and "%.0f" rounds to a whole
     * number, so 1234.5 gives "1235" and 1234.4 gives "1234".
     */
    public String formatDistance(double distance) {
        return String.format(Locale.US, "%.0f", distance);
    }

    /**
     * One decimal place, again with Locale.US: 12.34 hours gives "12.3" and 7.06 gives "7.1".
     */
    public String formatEngineHours(double engineHours) {
        return String.format(Locale.US, "%.1f", engineHours);
    }

    public String getAccumulatedVehicleDistance() {
        return accumulatedVehicleDistance;
    }

    public String getElapsedEngineHours() {
        return elapsedEngineHours;
    }

    public String getGeoLocationDescription() {
        return geoLocationDescription;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTotalEngineHours() {
        return totalEngineHours;
    }

    public String getTotalVehicleDistance() {
        return totalVehicleDistance;
    }

    public void setAccumulatedVehicleDistance(String accumulatedVehicleDistance) {
        this.accumulatedVehicleDistance = accumulatedVehicleDistance;
    }

    public void setElapsedEngineHours(String elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;
    }

    public void setGeoLocationDescription(String geoLocationDescription) {
        this.geoLocationDescription = geoLocationDescription;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTotalEngineHours(String totalEngineHours) {
        this.totalEngineHours = totalEngineHours;
    }

    public void setTotalVehicleDistance(String totalVehicleDistance) {
        this.totalVehicleDistance = totalVehicleDistance;
    }

    /**
     * When not private, a null geoLocationDescription is stored as null. Coordinates always go
     * through getCoordinatesValue, so a private event still keeps a rounded position rather than
     * an empty one.
     */
    public EventDataPrivacyFormatter(boolean isPrivate, double accumulatedVehicleDistance, double totalVehicleDistance, double elapsedEngineHours, double totalEngineHours, String geoLocationDescription, String latitude, String longitude) {
        this.accumulatedVehicleDistance = isPrivate ? "" : formatDistance(accumulatedVehicleDistance);
        this.totalVehicleDistance = isPrivate ? "" : formatDistance(totalVehicleDistance);
        this.elapsedEngineHours = isPrivate ? "" : formatEngineHours(elapsedEngineHours);
        this.totalEngineHours = isPrivate ? "" : formatEngineHours(totalEngineHours);
        this.geoLocationDescription = isPrivate ? "" : geoLocationDescription;
        this.latitude = getCoordinatesValue(isPrivate, latitude);
        this.longitude = getCoordinatesValue(isPrivate, longitude);
    }
}
