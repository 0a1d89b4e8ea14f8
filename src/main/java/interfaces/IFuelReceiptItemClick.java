package interfaces;

import modelClasses.fuelReceipt.FuelReceipt;

/**
 * Tap on a row of the fuel receipts list.
 */
public interface IFuelReceiptItemClick {
    void OnClickItemFuelReceipt(FuelReceipt fuelReceipt);
}
