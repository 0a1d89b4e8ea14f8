/*
 * Stand-in for the Raven ELD SDK (com.raven.ravensdk), which no public registry serves. Written
 * from the calls the app makes; only the called members exist.
 */
package com.raven.ravensdk;

/**
 * One live record: engine runtime in minutes, odometer in km, RPM and speed in km/h. A value the
 * device did not send is null.
 */
public class RavenELDRecord {
    private final Integer totalEngineRuntime;
    private final Integer odometer;
    private final Integer rpm;
    private final Integer vehicleSpeed;

    RavenELDRecord(Integer totalEngineRuntime, Integer odometer, Integer rpm, Integer vehicleSpeed) {
        this.totalEngineRuntime = totalEngineRuntime;
        this.odometer = odometer;
        this.rpm = rpm;
        this.vehicleSpeed = vehicleSpeed;
    }

    public Integer getTotalEngineRuntime() {
        return totalEngineRuntime;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public Integer getRPM() {
        return rpm;
    }

    public Integer getVehicleSpeed() {
        return vehicleSpeed;
    }
}
