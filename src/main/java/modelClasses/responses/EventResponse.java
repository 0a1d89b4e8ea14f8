package modelClasses.responses;

/**
 * Answer to an uploaded event: the id the server gave it.
 */
public class EventResponse {
    private int hosEventId;

    public int getHosEventId() {
        return hosEventId;
    }
}
