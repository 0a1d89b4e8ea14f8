package modelClasses.dvir;

public enum DVIRLanguage {
    en,es,fr;
}
