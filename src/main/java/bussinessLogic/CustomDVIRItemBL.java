/*
 * Stores and reads custom DVIR items through the MySQLClass instance obtained from the application
 * context. Every method wraps its call in a try block that reports the exception message to
 * Crashlytics and logs it with ApolloLogger. Items are fetched three ways: by their own id, by
 * template id limited to items with no parent, or by parent item id. Delete methods return 1 when
 * no exception was caught and 0 otherwise, list queries fall back to an empty list, single-item
 * queries fall back to null, and the add and update writers return nothing.
 */
package bussinessLogic;

import android.content.Context;

import dataAccess.MySQLClass;

import java.util.ArrayList;

import modelClasses.dvir.CustomDVIRItem;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class CustomDVIRItemBL {
    /**
     * Tag for every ApolloLogger entry written by this class.
     */
    private final static String TAG = "CustomDVIRItemBL";

    /**
     * The void return means a failed insert shows only in Crashlytics and the log.
     */
    public static void AddItem(CustomDVIRItem item) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.AddCustomDVIRItem(item);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.AddItem: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Clears items across all templates. A result of 1 means only that DeleteAllCustomDVIRItems
     * did not throw.
     */
    public static int DeleteAll() {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.DeleteAllCustomDVIRItems();
            return 1;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return 0;
        }
    }// Deletes all items belonging to a given template ID

    /**
     * Returns 1 whenever the call returns normally, whatever number of rows matched, and 0 only on
     * a caught exception.
     */
    public static int DeleteAllCustomDVIRItemsByTemplateId(int templateID) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.DeleteAllCustomDVIRItemsByTemplateId(templateID);
            return 1;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.DeleteAllByTemplateId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return 0;
        }
    }

    /**
     * Deletes by the item's own id, not its template or parent. Returns 1 unless an exception was
     * caught.
     */
    public static int DeleteByItemId(int itemId) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.DeleteAllCustomDVIRItemById(itemId);
            return 1;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.DeleteByItemId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return 0;
        }
    }

    /**
     * Starts from an empty list so that a failing query returns empty rather than nothing. When
     * the query succeeds, its own result replaces the default unchanged.
     */
    public static ArrayList<CustomDVIRItem> GetAllItemsByParent(int parentItemId) {
        ArrayList<CustomDVIRItem> items = new ArrayList<>();
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            items = mySQLClass.GetAllCustomDVIRItemsByParent(parentItemId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetAllItemsByTemplateId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return items;
    }

    // Returns the items without a parent belonging to a given template ID
    public static ArrayList<CustomDVIRItem> GetAllItemsByTemplateIdWithOutParent(int templateID) {
        ArrayList<CustomDVIRItem> items = new ArrayList<>();
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            items = mySQLClass.GetAllCustomDVIRItemsByTemplateIdWithOutParent(templateID);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetAllItemsByTemplateId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return items;
    }

    /**
     * Starts at null, so a caught exception yields null, just as an absent item would if the query
     * returns null.
     */
    public static CustomDVIRItem GetItemById(int itemId) {
        CustomDVIRItem item = null;
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            item = mySQLClass.GetCustomDVIRItemById(itemId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetSubtypeById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return item;
    }

    /**
     * Scoped to a single template, unlike the template-level last lookups in CustomDVIRTemplateBL.
     * Returns null after a caught exception.
     */
    public static CustomDVIRItem GetLastModifiedItem(int templateId) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            return mySQLClass.GetLastModifiedCustomDVIRByTemplateId(templateId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetAllItemsByLastModifiedDateTime: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Errors are logged and dropped, so callers cannot tell whether the update was written.
     */
    public static void UpdateItem(CustomDVIRItem item) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.UpdateCustomDVIRItem(item);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.UpdateItem: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
