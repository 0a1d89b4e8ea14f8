package dataAccess;

/**
 * Names of the tables MySQLClass's upgrade moves the old header and event tables to while it
 * creates them anew and copies the rows back.
 */
public class MyConfig {
    public static final String table_header_temp = "header_temp";
    public static final String table_event_temp = "event_temp";
}
