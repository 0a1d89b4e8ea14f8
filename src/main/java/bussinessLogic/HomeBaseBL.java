/*
 * Stores, clears and lists the carrier's home bases by forwarding each call to the MySQLClass
 * singleton, then logging and reporting any exception to Crashlytics instead of throwing it.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.HomeBase;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * The carrier's home bases (table_home_base) through MySQLClass.
 */
public class HomeBaseBL {
    private static final String TAG = "HomeBaseBL";

    public static void AddHomeBase(HomeBase homeBase) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddHomeBase(homeBase);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.AddHomeBase: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void DeleteAll() {
        try {
            // The table name goes as a plain string to the generic DeleteTable, so it must match
            // the table MySQLClass creates.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("table_home_base");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * All home bases by name.
     */
    public static List<HomeBase> GetHomeBases() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetHomeBases("ASC");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HomeBaseBL.GetHomeBases: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // An empty list on failure, so callers cannot tell an error from having no home bases.
            return new ArrayList<>();
        }
    }
}
