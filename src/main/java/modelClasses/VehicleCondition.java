package modelClasses;

/**
 * Condition of the vehicle a DVIR certifies. Reports store the code (dvirReport.Condition);
 * codes of 2 and up are conditions with defects left.
 */
public enum VehicleCondition {
    SATISFACTORY(0),
    DEFECTS_CORRECTED(1),
    DEFECTS_NOT_CORRECTED(2),
    DEFECTS_NEED_BE_CORRECTED(3);

    private final int code;

    VehicleCondition(int code) {
        this.code = code;
    }

    public static int getValue(VehicleCondition condition) {
        return condition.code;
    }
}
