package modelClasses.event;

/**
 * Event codes of an off-duty time deferral event.
 */
public enum EventCodeDeferral {
    NONE(0),
    DAY_1(1),
    DAY_2(2);

    private final Integer code;

    EventCodeDeferral(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
