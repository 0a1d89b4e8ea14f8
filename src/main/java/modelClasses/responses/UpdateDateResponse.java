package modelClasses.responses;

/**
 * Answer of the DOWNLOAD_DATE_FROM_SERVER download: the server's time in epoch seconds.
 */
public class UpdateDateResponse {
    private long epochTimestamp;

    public long getEpochTimestamp() {
        return epochTimestamp;
    }
}
