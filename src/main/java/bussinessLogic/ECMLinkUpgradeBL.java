/*
 * Reads and writes the ECMLinkUpgrade record through MySQLClass, and each call reports and logs
 * its exception instead of throwing it. CleanECMLinkUpgrade combines the table delete with
 * removing the related schedule entries through ScheduleBL.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.ECMLinkUpgrade;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * The single ecmLinkUpgrade row: when the device firmware was last checked and whether an upgrade
 * is available.
 */
public class ECMLinkUpgradeBL {
    private static final String TAG = "ECMLinkUpgradeBL";

    public static void AddECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddECMLinkUpgrade(ecmLinkUpgrade);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.AddECMLinkUpgrade: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Forgets any earlier upgrade state and its pending firmware checks.
     */
    public static void CleanECMLinkUpgrade() {
        // DeleteAll catches its own exceptions, so a failed table delete still lets the schedule
        // removal run.
        DeleteAll();
        ScheduleBL.DeleteECMLinkUpgradeSchedule();
    }

    public static void DeleteAll() {
        try {
            // Deletes by table name, so every stored row goes and GetECMLinkUpgrade finds no check
            // afterwards. The string must match the table name MySQLClass uses.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("ecmLinkUpgrade");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Null when no check was stored or the lookup throws.
     */
    public static ECMLinkUpgrade GetECMLinkUpgrade() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetECMLinkUpgrade();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.GetECMLinkUpgrade: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Changes the stored row rather than adding one. AddECMLinkUpgrade is the method that inserts.
     */
    public static void UpdateECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateECMLinkUpgrade(ecmLinkUpgrade);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ECMLinkUpgradeBL.UpdateECMLinkUpgrade: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
