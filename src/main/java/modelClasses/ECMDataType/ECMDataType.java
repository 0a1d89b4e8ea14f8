package modelClasses.ECMDataType;

/**
 * How the engine data of an event was obtained (event.ecmDataType, stored as ordinal()).
 */
public enum ECMDataType {
    UNKNOWN,
    SET_MANUALLY,
    SET_FROM_ECM
}
