package modelClasses.requests;

import modelClasses.fuelReceipt.FuelReceipt;

/**
 * One action on a fuel receipt and its outcome: action 1 deletes it on the server, 2 downloads its
 * file (image holds the bytes). responseCode is the server's answer, 1 on success; indexSelected is
 * the row of the list the receipt came from.
 */
public class FuelReceiptActionRequest {
    private int action;
    private FuelReceipt fuelReceiptItem;
    private int hosFuelReceiptId;
    private int hosDriverId;
    private int indexSelected;
    private byte[] image;
    private int responseCode;

    public int getAction() {
        return action;
    }

    public FuelReceipt getFuelReceiptItem() {
        return fuelReceiptItem;
    }

    public int getHosFuelReceiptId() {
        return hosFuelReceiptId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getIndexSelected() {
        return indexSelected;
    }

    public byte[] getImage() {
        return image;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setFuelReceiptItem(FuelReceipt fuelReceiptItem) {
        this.fuelReceiptItem = fuelReceiptItem;
    }

    public void setHosFuelReceiptId(int hosFuelReceiptId) {
        this.hosFuelReceiptId = hosFuelReceiptId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
