package modelClasses.dvir;

public enum DVIReviewer {
    DRIVER,MECHANIC,OTHER;
}
