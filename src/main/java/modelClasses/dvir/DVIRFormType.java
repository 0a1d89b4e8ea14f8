package modelClasses.dvir;

import apollo.hos.R;

import utils.MyApplication;

/**
 * When an inspection is made (dvirReport.ReportType). getValue gives the localized name.
 */
public enum DVIRFormType {
    PRE_TRIP(1, R.string.pre_trip),
    POST_TRIP(2, R.string.post_trip),
    AD_HOC(3, R.string.ad_hoc);

    private final int code;
    private final int resourceId;

    DVIRFormType(int code, int resourceId) {
        this.code = code;
        this.resourceId = resourceId;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return MyApplication.GetAppContext().getString(resourceId);
    }

    // Null when no form type has the code.
    public static DVIRFormType getDVIRFormType(int code) {
        for (DVIRFormType type : values()) {
            if (type.code == code)
                return type;
        }
        return null;
    }
}
