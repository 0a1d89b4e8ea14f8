/*
 * Adds and clears the stored DriverCMV rows through MySQLClass. Each call reports and logs its
 * exception instead of throwing it.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.DriverCMV;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * The drivers that used the current vehicle (driverCMV table), as downloaded for the vehicle.
 */
public class DriverCMVBL {
    private static final String TAG = "DriverCMVBL";

    public static void AddDriver(DriverCMV driverCMV) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriverCMV(driverCMV);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.AddDriver: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteAll() {
        try {
            // Clears the table by name, so this string must match the table name MySQLClass uses.
            // DeleteAllDriverCMV goes through MySQLClass's own method instead.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("driverCMV");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteAllDriverCMV() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllDriversCMV();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.DeleteAllDriverCMV: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
