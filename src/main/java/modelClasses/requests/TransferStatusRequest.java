package modelClasses.requests;

/**
 * The status a downloaded HOS transfer reached here (Core.TransferStatus ordinal).
 */
public class TransferStatusRequest {
    private int transferId;
    private int status;

    public TransferStatusRequest(int transferId, int status) {
        this.transferId = transferId;
        this.status = status;
    }
}
