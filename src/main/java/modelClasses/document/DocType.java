package modelClasses.document;

import apollo.hos.R;

import utils.MyApplication;

/**
 * Type of a driver document (column documentType). The code is the ordinal; 0 is the "select"
 * placeholder and RECEIPT_IFTA (7, the column default) is kept out of the document picker.
 * toString and getValue give the localized name shown in pickers.
 */
public enum DocType {
    UNKNOWN(R.string.text_select),
    BILL_OF_LADING(R.string.text_bill_of_lading),
    SCALE_TICKET(R.string.text_scale_ticket),
    LUMPER_RECEIPT(R.string.text_lumper_receipt),
    TOLL_RECEIPT(R.string.text_toll_receipt),
    INSPECTION_REPORT(R.string.text_inspection_report),
    OTHER(R.string.text_other),
    RECEIPT_IFTA(R.string.text_receipt_ifta);

    private final int resourceId;

    DocType(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getCode() {
        return ordinal();
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getValue() {
        return MyApplication.GetAppContext().getString(resourceId);
    }

    // A code with no type gives UNKNOWN.
    public static DocType getDocTypeByCode(int code) {
        for (DocType docType : values()) {
            if (docType.getCode() == code)
                return docType;
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
