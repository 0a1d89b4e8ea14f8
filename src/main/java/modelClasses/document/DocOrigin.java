package modelClasses.document;

public enum DocOrigin {
    CAMERA,DIRECTORY,UNKNOWN;
}
