package modelClasses.requests;

import modelClasses.Driver;

/**
 * What AdjusterTaskController works on: the driver whose logs are recalculated and the timestamp
 * (seconds) the recalculation starts from, usually the start of the driver's cycle. The
 * three-argument form is used by the background checks in TransferBL, which pass false.
 */
public class AdjusterTaskParams {
    private Driver driver;
    private long timestamp;
    // Kept as given; AdjusterTaskController does not read it.
    private boolean notifyChanges = true;

    public AdjusterTaskParams(Driver driver, long timestamp) {
        this.driver = driver;
        this.timestamp = timestamp;
    }

    public AdjusterTaskParams(Driver driver, long timestamp, boolean notifyChanges) {
        this(driver, timestamp);
        this.notifyChanges = notifyChanges;
    }

    public Driver getDriver() {
        return driver;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
