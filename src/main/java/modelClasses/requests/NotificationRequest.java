package modelClasses.requests;

/**
 * A notification posted to the carrier's portal: its type, when it happened (date text), the
 * carrier, driver, asset and device it comes from, and its content as JSON text.
 */
public class NotificationRequest {
    private int type;
    private String date;
    private int hosClientId;
    private int hosDriverId;
    private int hosAssetId;
    private String mobileId;
    private String data;

    public NotificationRequest(int type, String date, int hosClientId, int hosDriverId, int hosAssetId, String mobileId, String data) {
        this.type = type;
        this.date = date;
        this.hosClientId = hosClientId;
        this.hosDriverId = hosDriverId;
        this.hosAssetId = hosAssetId;
        this.mobileId = mobileId;
        this.data = data;
    }
}
