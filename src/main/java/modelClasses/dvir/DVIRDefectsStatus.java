package modelClasses.dvir;

/**
 * A reviewer's answer on a defect, stored and sent as ordinal(). UNKNOWN is a point nobody
 * answered yet.
 */
public enum DVIRDefectsStatus {
    UNKNOWN,
    REPAIR_NEED,
    REPAIR_MADE,
    REPAIR_NOT_NEED
}
