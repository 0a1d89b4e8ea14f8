/*
 * Shared constants: preference and worker keys, time spans in several units and types, hour limits
 * and day counts, tracker names, UI timing values, and keys and values for shipment status
 * updates. Several spans look alike but differ in unit, so check the unit before reusing one.
 */
package bussinessLogic;

public class Constants {

    public static final String EMAIL_PREFERENCE = "email_prefs";
    public static final String LAST_EMAIL_TIMESTAMP = "last_email_timestamp";
    public static final String EMAIL_CHECK_WORKER = "email_check_worker";

    /**
     * In milliseconds: 1000*60*60 = 3,600,000.
     */
    public static final long ONE_HOUR = 1000 * 60 * 60L;
    public static final int LOGIN_AUTH_STEPS = 3;
    public static final int LOGIN_DOWNLOAD_DATA_STEPS = 4;
    /**
     * 24*60*60*1000 = 86,400,000 ms; the L on the last factor makes that multiplication long.
     */
    public static final long MILLISECONDS_IN_A_DAY = 24 * 60 * 60 * 1000L;
    /**
     * Seconds as a double, 86,400.0; TWENTY_FOUR_HOURS holds the same count as a long.
     */
    public static final double ONE_DAY_SECONDS = 24*3600.0;
    public static final double HALF_HOUR_SECONDS = (1800.0);
    /**
     * In hours, unlike HALF_HOUR_SECONDS, which holds the same span as 1800 seconds.
     */
    public static final double ONE_HOUR_MINUTES = (60.0);//the number of minutes in an hour
    public static final double HALF_HOUR = 0.5; //half an hour
    public static final double ONE_HOUR_SECONDS = 3600.0;
    public static final double ONE_MINUTE_SECONDS = 60.0;
    public static final double ONE_DAY_HOURS = 24;
    public static final int EIGHTY_HOURS = 80;
    public static final int SEVENTY_HOURS = 70;
    public static final int SIXTY_HOURS = 60;
    public static final int FOURTEEN_DAYS = 14;
    public static final int SEVEN_DAYS = 7;
    /**
     * Seconds, not milliseconds: 24*3600 = 86,400.
     */
    public static final long TWENTY_FOUR_HOURS = 86400;
    public final static String MALFUNCTION_IGNORED = "MALFUNCTION_IGNORED";
    public final static String PU_INTERMEDIATE_TRACKER = "PU_INTERMEDIATE_TRACKER";
    public final static String ENGINE_SYNC_DISCONNECT_TRACKER = "ENGINE_SYNC_DISCONNECT_TRACKER";
    public final static String ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER = "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER";
    public final static String POWER_MALFUNCTION_TRACKER = "POWER_MALFUNCTION_TRACKER";
    /**
     * Milliseconds: 15*60*1000 = 900,000.
     */
    public final static long FIFTEEN_MINUTE_DELAY = 900000;
    public final static int FORCE_ECM_LINK_CONNECTION_ENABLED = 1;
    public static final int DELAY_BEFORE_NEXT_ACTIVITY = 500;
    public static final int ANIMATION_DURATION_SHORT = 300;
    public static final int PROGRESS_MAX_PERCENTAGE = 100;
    /**
     * 8 hours in milliseconds: 8*60*60*1000 = 28,800,000, with the L keeping the product long.
     */
    public static final long VALID_OFF_TIME_CANADA_RULESET_MILLIS = 8 * 60 * 60 * 1000L;
    /**
     * Holds the same number as FOURTEEN_DAYS but is a separate constant, so changing one does not
     * change the other.
     */
    public static final int TRANSPORT_CANADA_RETENTION_DAYS = 14;

    // Shipment related constants
    public static final String ACTION_SHIPMENT_STATUS_UPDATE = "apollo.hos.SHIPMENT_STATUS_UPDATE";
    public static final String SHIPMENT_LOADING = "Loading";
    public static final String SHIPMENT_DELIVERED = "Delivered";
    public static final String SHIPMENT_POSITION = "Position";
    public static final String SHIPMENT_HOS_DRIVER_ID = "shipmentHosDriverId";
    public static final String SHIPMENT_ORIGINAL_TIME_STAMP = "shipmentOriginalTimestamp";
    public static final String TIMESTAMP = "timestamp";
    public static final int MIN_MARGIN_FOR_INSPECTOR = 16;
    public static final int MAX_MARGIN_FOR_INSPECTOR = 160;
}
