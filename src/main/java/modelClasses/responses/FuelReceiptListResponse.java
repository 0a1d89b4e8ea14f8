package modelClasses.responses;

import java.util.List;

import modelClasses.requests.FuelReceiptRequest;

/**
 * Answer of the DOWNLOAD_DRIVER_FUEL_RECEIPT download: the driver's fuel receipts.
 */
public class FuelReceiptListResponse {
    private List<FuelReceiptRequest> fuelReceiptList;

    public List<FuelReceiptRequest> getFuelReceiptList() {
        return fuelReceiptList;
    }
}
