package modelClasses.document;

public enum DocType {
    UNKNOWN;
}
