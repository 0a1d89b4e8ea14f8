package modelClasses.dvir;

public enum DVIRDefectsStatus {
    REPAIR_MADE,REPAIR_NEED,REPAIR_NOT_NEED,UNKNOWN;
}
