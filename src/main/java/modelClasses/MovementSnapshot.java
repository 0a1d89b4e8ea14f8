package modelClasses;

import android.location.Location;

/**
 * The vehicle's state at one moment of the movement detection: when (ms, 0 for an unset
 * snapshot), where, and the odometer and engine hours read then.
 */
public class MovementSnapshot
{
    private long timestamp = 0;
    private Location location;
    private double odometer = 0;
    private double engineHours = 0;

    public double getEngineHours() { return engineHours; }

    public double getOdometer() { return odometer; }

    public long getTimestamp() { return timestamp; }

    public void setEngineHours(double engineHours) { this.engineHours = engineHours; }

    public void setLocation(Location location) { this.location = location; }

    public void setOdometer(double odometer) { this.odometer = odometer; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
