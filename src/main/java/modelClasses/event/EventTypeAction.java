package modelClasses.event;

/**
 * Event types of carrier edit requests and reassignments. They share the eventType column with
 * EventType, so their values stay clear of the EventType codes.
 */
public enum EventTypeAction {
    ADD_DUTY_STATUS(12),
    ADD_ALLOWED_CONDITIONS(13),
    DELETE_DUTY_STATUS(14),
    DELETE_ALLOWED_CONDITIONS(15),
    ASSIGN_UNIDENTIFIED_DUTY_STATUS(16),
    CHANGE_DUTY_STATUS_TO_UNIDENTIFIED(17),
    ASSIGN_DUTY_STATUS_TO_CO_DRIVER(18),
    ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL(19);

    private final int value;

    EventTypeAction(int value) {
        this.value = value;
    }

    public int toValue() {
        return value;
    }
}
