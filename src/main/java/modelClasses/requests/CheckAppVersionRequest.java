package modelClasses.requests;

/**
 * Data of a CHECK_UPDATE_APP download transfer: the driver whose app version is checked.
 */
public class CheckAppVersionRequest {
    private int hosClientId;
    private int hosDriverId;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }
}
