package modelClasses.dvir;

/**
 * A reviewer's answer on a defect, stored and sent as ordinal(). UNKNOWN is a point nobody
 * answered yet. The order follows InspectionPointAdapter.changeTextView, which colours by these
 * ordinals: 1 made (green), 2 not needed (yellow), 0 and 3 red.
 */
public enum DVIRDefectsStatus {
    UNKNOWN,
    REPAIR_MADE,
    REPAIR_NOT_NEED,
    REPAIR_NEED
}
