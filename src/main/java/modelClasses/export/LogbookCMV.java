package modelClasses.export;

/**
 * A vehicle (tractor or trailer) of a day's record, with the tractor's odometer and engine hours
 * at the start and end of the day and the distance driven.
 */
public class LogbookCMV
{
    private String number = "";
    private String vin = "";
    private double startOdometer;
    private double endOdometer;
    private double currentTotalDistance;
    private double startEngineHours;
    private double endEngineHours;
    private double totalEngineHours;
    private double distanceToday;

    // The distance of the day from the odometer readings; 0 when the end is not past the start.
    public void CalculateDistanceToday()
    {
        distanceToday = Math.max(0, endOdometer - startOdometer);
    }

    public double getDistanceToday() { return distanceToday; }

    public double getEndEngineHours() { return endEngineHours; }

    public double getEndOdometer() { return endOdometer; }

    public String getNumber() { return number; }

    public double getStartEngineHours() { return startEngineHours; }

    public double getStartOdometer() { return startOdometer; }

    public String getVin() { return vin; }

    public void setCurrentTotalDistance(double currentTotalDistance) { this.currentTotalDistance = currentTotalDistance; }

    public void setDistanceToday(double distanceToday) { this.distanceToday = distanceToday; }

    public void setEndEngineHours(double endEngineHours) { this.endEngineHours = endEngineHours; }

    public void setEndOdometer(double endOdometer) { this.endOdometer = endOdometer; }

    public void setNumber(String number) { this.number = number; }

    public void setStartEngineHours(double startEngineHours) { this.startEngineHours = startEngineHours; }

    public void setStartOdometer(double startOdometer) { this.startOdometer = startOdometer; }

    public void setTotalEngineHours(double totalEngineHours) { this.totalEngineHours = totalEngineHours; }

    public void setVin(String vin) { this.vin = vin; }
}
