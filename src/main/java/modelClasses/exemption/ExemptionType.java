package modelClasses.exemption;

public enum ExemptionType {
    CUSTOM_REASON_EXEMPTION,UNKNOWN;
}
