package modelClasses.requests;

/**
 * Asks for the fuel receipts of a driver changed on the server after the given server
 * timestamp.
 */
public class FuelReceiptUpdateRequest {
    private int HOSDriverId;
    private long lastServerTimestampUpdate;

    public int getHOSDriverId() {
        return HOSDriverId;
    }

    public void setHOSDriverId(int HOSDriverId) {
        this.HOSDriverId = HOSDriverId;
    }

    public void setLastServerTimestampUpdate(long lastServerTimestampUpdate) {
        this.lastServerTimestampUpdate = lastServerTimestampUpdate;
    }
}
