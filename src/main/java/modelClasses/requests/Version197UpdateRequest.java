package modelClasses.requests;

/**
 * Data of the version 197 update (DOWNLOAD_HOS_CLIENT): the carrier.
 */
public class Version197UpdateRequest {
    private int hosClientId;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }
}
