package apollo.hos;

/**
 * The build's flags that the code reads, in the plain form a build tool would write them.
 */
public final class BuildConfig {
    public static final boolean IS_TESTING_BUILD = false;
    public static final boolean SHOULD_CONNECT_TO_BACKBONE = true;
    public static final boolean CUSTOM_BUILD = false;
}
