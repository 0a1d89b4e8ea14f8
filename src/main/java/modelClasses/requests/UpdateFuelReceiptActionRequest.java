package modelClasses.requests;

/**
 * Result of downloading all the fuel receipts of a driver, given to
 * IDelegateFuelReceipt.onDownloadAllFuelReceiptSuccess.
 */
public class UpdateFuelReceiptActionRequest {
}
