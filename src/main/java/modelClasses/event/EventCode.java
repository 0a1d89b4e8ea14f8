package modelClasses.event;

/**
 * Event codes, read together with an EventType. The duty status codes come first so that
 * DRIVING and ON_DUTY also keep ordinal() equal to their code.
 */
public enum EventCode {
    NONE(0),
    OFF_DUTY(1),
    SLEEPER_BERTH(2),
    DRIVING(3),
    ON_DUTY(4),

    // ALLOWED_CONDITIONS
    PERSONAL_USE(1),
    YARD_MOVE(2),

    // INTERMEDIATE_LOG
    INTERMEDIATE_CONVENTIONAL(1),
    INTERMEDIATE_REDUCED(2),

    // ENGINE_ON_OFF
    ENGINE_ON_CONVENTIONAL(1),
    ENGINE_ON_REDUCED(2),
    ENGINE_OFF_CONVENTIONAL(3),
    ENGINE_OFF_REDUCED(4),

    // DIAGNOSTIC
    MALFUNCTION_LOGGED(1),
    MALFUNCTION_CLEARED(2),
    DIAGNOSTIC_LOGGED(3),
    DIAGNOSTIC_CLEARED(4),

    // EXEMPTION: the driver's exemption value is the code, 0 closes it
    EXEMPTION_CLEAR(0),
    EXEMPTION(1);

    private final Integer code;

    EventCode(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
