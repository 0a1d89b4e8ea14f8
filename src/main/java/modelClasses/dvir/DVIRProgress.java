package modelClasses.dvir;

import apollo.hos.R;

/**
 * Certification stage of a DVIR (dvirReport.ReportProgress). The codes rise with the stages, and
 * callers compare them with < and >=. getValue is the string resource of the stage name.
 */
public enum DVIRProgress {
    IN_PROGRESS(1, R.string.in_progress),
    CERTIFIED_BY_DRIVER(2, R.string.certified),
    CERTIFIED_BY_CO_DRIVER(3, R.string.certified_by_co_driver),
    CERTIFIED_BY_MECHANIC(4, R.string.certified_by_mechanic),
    CERTIFIED_BY_OTHER(5, R.string.certified_by_other),
    CERTIFIED_BY_ALL(6, R.string.certified_by_all);

    private final int code;
    private final int value;

    DVIRProgress(int code, int value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }
}
