package modelClasses.event;

/**
 * Record origin of an event (event.eventOrigin). Stored as ordinal(), so the order is fixed.
 */
public enum EventOrigin {
    NONE,
    AUTOMATICALLY_RECORDED,
    EDITED_ENTERED_BY_DRIVER,
    EDIT_REQUESTED_BY_OTHER_DRIVER,
    ASSUMED_FROM_UNIDENTIFIED_DRIVER
}
