package modelClasses.requests;

/**
 * Data of the version 173 update (RESTORED_REQUEST_EDIT_SERVER): the driver.
 */
public class Version172UpdateRequest {
    private int hosDriverId;

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }
}
