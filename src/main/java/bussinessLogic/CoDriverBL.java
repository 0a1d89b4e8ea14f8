/*
 * Thin wrappers over the co-driver table in MySQLClass. Each method catches any exception, sends
 * its message to Crashlytics and the log, and then either returns normally or returns null instead
 * of throwing.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.List;

import modelClasses.CoDriverReport;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * The drivers that may be chosen as co-driver (coDriver table), kept through MySQLClass.
 */
public class CoDriverBL {
    private static final String TAG = "CoDriverBL";

    /**
     * Failures are only reported, so a caller cannot tell whether the table was actually emptied.
     */
    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllCoDriver();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Null when not stored or when the lookup throws.
     */
    public static CoDriverReport GetCoDriverById(int coDriverId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetCoDriverById(coDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.GetCoDriverById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Upsert keyed by hosDriverId: a stored co-driver is updated, a new one inserted.
     */
    public static void ManageCoDriver(List<CoDriverReport> coDrivers) {
        try {
            // One exception, including a null list, ends the loop. Rows handled before it stay
            // saved and later ones are skipped.
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            for (CoDriverReport coDriver : coDrivers) {
                // A co-driver's existence is checked by looking it up with getHosDriverId, so an
                // entry with the same driver id is updated instead of duplicated.
                if (mySQLClass.GetCoDriverById(coDriver.getHosDriverId()) != null) {
                    mySQLClass.UpdateCoDriver(coDriver);
                } else {
                    mySQLClass.AddCoDriver(coDriver);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CoDriverBL.ManageCoDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
