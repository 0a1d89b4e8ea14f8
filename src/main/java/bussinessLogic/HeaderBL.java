/*
 * Forwards event header inserts, updates and deletes to the MySQLClass singleton obtained from the
 * application context. Each method catches any exception, reports it to Crashlytics and the log,
 * and returns a fallback instead of throwing: 0 for a single insert, an empty map for a batch, and
 * nothing for update and delete.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modelClasses.event.Header;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * The header rows that every event has (header table) through MySQLClass.
 */
public class HeaderBL {
    private static final String TAG = "HeaderBL";

    /**
     * Returns the new header id, 0 or less when the insert failed.
     */
    public static int AddHeader(Header header) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).AddHeader(header);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.AddHeader: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // Any exception, including one from getInstance, gives 0, so callers see it as a
            // failed insert.
            return 0;
        }
    }

    /**
     * Inserts the headers together; the map gives each inserted header its new id.
     */
    public static Map<Header, Integer> AddHeaders(List<Header> headers) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).AddHeaders(headers);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.AddHeaders: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // The empty map makes get return null for every header, and unboxing that null into an
            // int throws, so check it first.
            return new HashMap<>();
        }
    }

    public static void DeleteHeader(int hosHeaderId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHeader(hosHeaderId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.DeleteHeader: ", e.getMessage());
            // Only logged, so the caller cannot tell that the delete did not happen.
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void UpdateHeader(Header header) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHeader(header);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("HeaderBL.UpdateHeader: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
