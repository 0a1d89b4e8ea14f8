package modelClasses.event;

/**
 * Record status of an event (event.eventStatus). Stored as ordinal(), so the order is fixed.
 */
public enum EventStatus {
    NONE,
    ACTIVE,
    INACTIVE_CHANGED,
    INACTIVE_CHANGED_REQUESTED,
    INACTIVE_CHANGED_REJECTED
}
