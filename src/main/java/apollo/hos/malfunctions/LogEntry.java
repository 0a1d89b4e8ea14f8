package apollo.hos.malfunctions;

/**
 * A reading saved for the restart check: when it was taken (epoch seconds), the odometer then and
 * the driver it belongs to. Stored as JSON under "logEntry" and "lastShutDownLogEntry".
 */
public class LogEntry {
    private long timestamp;
    private double odometer;
    private int driverID;

    public LogEntry(long timestamp, double odometer, int driverID) {
        this.timestamp = timestamp;
        this.odometer = odometer;
        this.driverID = driverID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getOdometer() {
        return odometer;
    }

    public int getDriverID() {
        return driverID;
    }
}
