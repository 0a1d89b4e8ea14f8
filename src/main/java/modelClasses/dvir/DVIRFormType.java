package modelClasses.dvir;

public enum DVIRFormType {
    AD_HOC,POST_TRIP,PRE_TRIP;
}
