package modelClasses.dvir;

import apollo.hos.R;

import utils.MyApplication;

/**
 * Who inspects or reviews a DVIR (dvirReport.LastInspector): 1 driver, 2 co-driver, 3 mechanic,
 * 4 other. getValue gives the localized name.
 */
public enum DVIReviewer {
    DRIVER(1, R.string.driver),
    CO_DRIVER(2, R.string.co_driver),
    MECHANIC(3, R.string.mechanic),
    OTHER(4, R.string.text_other);

    private final int code;
    private final int resourceId;

    DVIReviewer(int code, int resourceId) {
        this.code = code;
        this.resourceId = resourceId;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return MyApplication.GetAppContext().getString(resourceId);
    }

    // Null when no reviewer has the code.
    public static DVIReviewer getDVIReviewer(int code) {
        for (DVIReviewer reviewer : values()) {
            if (reviewer.code == code)
                return reviewer;
        }
        return null;
    }
}
