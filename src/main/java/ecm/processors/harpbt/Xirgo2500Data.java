package ecm.processors.harpbt;

/**
 * Live record of the Xirgo 2500, read from the device's MessagePack map through its JSON form.
 * Speed is in km/h, odometerData[1] is the bus odometer in meters and engineHour2[0] the total
 * engine hours.
 */
public class Xirgo2500Data {
    private Double speed;
    private Double[] odometerData;
    private Integer rpm;
    private Double[] engineHour2;
    private String vin;
    private String firmware;

    public Double getSpeed() {
        return speed;
    }

    public Double[] getOdometerData() {
        return odometerData;
    }

    public Integer getRpm() {
        return rpm;
    }

    public Double[] getEngineHour2() {
        return engineHour2;
    }

    public String getVin() {
        return vin;
    }

    public String getFirmware() {
        return firmware;
    }
}
