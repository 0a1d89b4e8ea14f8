package modelClasses.event;

/**
 * Status buttons of the widget and floating views. name() travels as the intent action.
 */
public enum EventTypeWidget {
    OFF,
    SB,
    D,
    ON,
    PS,
    PU,
    YM
}
