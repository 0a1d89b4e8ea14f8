package ecm.processors;

/**
 * Plausibility limits the drivers apply to engine readings before handing them to
 * ECMDataManager. Lower bounds are inclusive and upper bounds exclusive; odometer limits are in
 * miles and speed limits in mph, since the drivers check after converting. A VIN is passed on
 * only when it is longer than MAX_VIN_LENGTH.
 */
public class ProcessorsUtils {
    public static final double MIN_RPM = 0;
    public static final double MAX_RPM = 10000;
    public static final double MIN_SPEED = 0;
    public static final double MAX_SPEED = 200;
    public static final double MIN_ODOMETER = 1;
    public static final double MAX_ODOMETER = 10000000;
    public static final double MIN_ENGINE_HOURS = 1;
    public static final double MAX_ENGINE_HOURS = 100000;
    public static final int MAX_VIN_LENGTH = 15;
}
