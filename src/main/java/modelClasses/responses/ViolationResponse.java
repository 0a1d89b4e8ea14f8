package modelClasses.responses;

/**
 * The server id of a violation: read from the answer to an uploaded violation, and sent alone to
 * delete a violation the server already holds.
 */
public class ViolationResponse {
    private int hosViolationId;

    public int getHosViolationId() {
        return hosViolationId;
    }

    public void setHosViolationId(int hosViolationId) {
        this.hosViolationId = hosViolationId;
    }
}
