package modelClasses.ifta;

/**
 * An IFTA mileage record: the odometer when the vehicle entered a state. Queued as the JSON data
 * of a Transfer (Gson writes the field names).
 */
public class IFTAMileage
{
    private String mobileId;
    private long timestamp;
    private int hosClientId;
    private int hosDriverId;
    private int hosCoDriverId;
    private String tractorNumber;
    private String tractorVin;
    private String state;
    private double latitude;
    private double longitude;
    private double odometer;
    private Integer hosAssetId;

    public IFTAMileage(String mobileId, long timestamp, int hosClientId, int hosDriverId, int hosCoDriverId,
                       String tractorNumber, String tractorVin, String state, double latitude, double longitude,
                       double odometer, Integer hosAssetId)
    {
        this.mobileId = mobileId;
        this.timestamp = timestamp;
        this.hosClientId = hosClientId;
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
        this.tractorNumber = tractorNumber;
        this.tractorVin = tractorVin;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
        this.odometer = odometer;
        this.hosAssetId = hosAssetId;
    }
}
