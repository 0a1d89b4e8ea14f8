/*
 * Plain mutable holder that OBDDataInfo fills through the setters and callers read through the
 * getters. The numeric fields start at 0 and vin at null, so a field missing from the record reads
 * as zero.
 */
package ecm.processors.geometris;

/**
 * One decoded Geometris measurement record: speed in km/h, odometer in km, engine hours in hours.
 */
public class GeoData {
    private double engineRPM;
    private double vehicleSpeed;
    /**
     * Null until setVin is called.
     */
    private String vin;
    private double odometer;
    private double engTotalHours;

    public double getEngineRPM() {
        return engineRPM;
    }

    public void setEngineRPM(double engineRPM) {
        this.engineRPM = engineRPM;
    }

    public double getVehicleSpeed() {
        return vehicleSpeed;
    }

    public void setVehicleSpeed(double vehicleSpeed) {
        this.vehicleSpeed = vehicleSpeed;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public double getEngTotalHours() {
        return engTotalHours;
    }

    public void setEngTotalHours(double engTotalHours) {
        this.engTotalHours = engTotalHours;
    }
}
