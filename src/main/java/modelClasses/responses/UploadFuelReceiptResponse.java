package modelClasses.responses;

/**
 * Answer of UploadDriverFuelReceipt: the server id of the receipt (0 when not stored) and its
 * server timestamp.
 */
public class UploadFuelReceiptResponse {
    private int hosFuelReceiptId;
    private long serverTimestamp;

    public int getHosFuelReceiptId() {
        return hosFuelReceiptId;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }
}
