package modelClasses.requests;

import java.util.List;

/**
 * Confirms to the server the HOS transfers downloaded for a driver, each with the status it
 * reached here (sent as a CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW transfer).
 */
public class ConfirmationTransfersRequest {
    private List<TransferStatusRequest> transferIds;

    public void setTransferIds(List<TransferStatusRequest> transferIds) {
        this.transferIds = transferIds;
    }
}
