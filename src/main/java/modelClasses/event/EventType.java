package modelClasses.event;

/**
 * Event types of the ELD record (stored in event.eventType). The first eight constants keep
 * ordinal() equal to their code, so callers may use either; DEFERRAL, CYCLE, JURISDICTION and
 * EXEMPTION are only reached through getCode().
 */
public enum EventType {
    NONE(0),
    DUTY_STATUS(1),
    INTERMEDIATE_LOG(2),
    ALLOWED_CONDITIONS(3),
    CERTIFICATION(4),
    LOG_IN_OUT(5),
    ENGINE_ON_OFF(6),
    DIAGNOSTIC(7),
    DEFERRAL(20),
    CYCLE(21),
    JURISDICTION(22),
    EXEMPTION(24);

    private final int code;

    EventType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
