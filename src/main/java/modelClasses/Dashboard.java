package modelClasses;

import java.io.Serializable;

/**
 * Snapshot of a driver's clocks after a duty status change, sent to the server (Gson writes the
 * field names). next30Break is the time the next mandatory break is due; it stays 0 unless the
 * driver is driving.
 */
public class Dashboard implements Serializable
{
    private int hosDriverId;
    private int hosClientId;
    private int ruleSet;
    private double onShiftAcum;
    private double drvShiftAcum;
    private double onCycleAcum;
    private long lastBreakTimestamp;
    private String dutyStatus;
    private long timestamp;
    private String location;
    private long next30Break = 0;

    public Dashboard(int hosDriverId, double onShiftAcum, double drvShiftAcum, double onCycleAcum, long lastBreakTimestamp,
                     String dutyStatus, long timestamp, String location, Driver driver)
    {
        this.hosDriverId = hosDriverId;
        this.onShiftAcum = onShiftAcum;
        this.drvShiftAcum = drvShiftAcum;
        this.onCycleAcum = onCycleAcum;
        this.lastBreakTimestamp = lastBreakTimestamp;
        this.dutyStatus = dutyStatus;
        this.timestamp = timestamp;
        this.location = location;

        if (driver != null)
        {
            this.hosClientId = driver.getHosClientId();
            this.ruleSet = driver.getRuleSet();
        }
    }

    public int getHosDriverId() { return hosDriverId; }

    public void setNext30Break(long next30Break) { this.next30Break = next30Break; }
}
