package modelClasses.dvir;

/**
 * Languages a DVIR report can be printed in; name() is the locale code.
 */
public enum DVIRLanguage {
    en,
    es,
    fr
}
