package modelClasses.event;

/**
 * Duty status short names (event.newDriverStatus) with the event type and code they are stored
 * under. PS and ON-WT are on-duty variants and share the ON type and code.
 */
public enum EventTypeInfo {
    DUTY_STATUS_OFF("OFF", 1, 1),
    DUTY_STATUS_SB("SB", 1, 2),
    DUTY_STATUS_D("D", 1, 3),
    DUTY_STATUS_ON("ON", 1, 4),
    DUTY_STATUS_ON_PS("PS", 1, 4),
    DUTY_STATUS_ON_WT("ON-WT", 1, 4),
    ALLOWED_CONDITIONS_PU("PU", 3, 1),
    ALLOWED_CONDITIONS_YM("YM", 3, 2),
    DEFERRAL_NONE("", 20, 0),
    DEFERRAL_DAY_1("", 20, 1),
    DEFERRAL_DAY_2("", 20, 2),
    JURISDICTION_CANADA_SOUTH("", 22, 1);

    private final String shortName;
    private final int eventType;
    private final Integer eventCode;

    EventTypeInfo(String shortName, int eventType, int eventCode) {
        this.shortName = shortName;
        this.eventType = eventType;
        this.eventCode = eventCode;
    }

    public String getShortName() {
        return shortName;
    }

    public int getEventType() {
        return eventType;
    }

    public Integer getEventCode() {
        return eventCode;
    }
}
