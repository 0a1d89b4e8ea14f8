/*
 * Manages custom DVIR templates in local storage through the MySQLClass instance and also requests
 * them from the server. The local methods share one pattern: run inside a try, report the message
 * to Crashlytics and log it through ApolloLogger on any Exception, then fall back to 0, an empty
 * list or null. downloadCustomDVIRTemplates builds a JSON request with the account, client and
 * last-modified timestamp and wraps it in a download Transfer. It then either runs the request at
 * once through WebServiceControl and hands the response to TransferBL, or queues the Transfer with
 * TransferBL to be sent later.
 */
package bussinessLogic;

import android.content.Context;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.dvir.CustomDVIRTemplate;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

import webServices.WebServiceControl;

public class CustomDVIRTemplateBL {

    /**
     * Tag for every ApolloLogger entry written by this class.
     */
    private final static String TAG = "CustomDVIRTemplateBL";

    /**
     * The void return means a failed insert is visible only in Crashlytics and the log.
     */
    public static void AddTemplate(CustomDVIRTemplate template) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.AddCustomDVIRTemplate(template);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.AddTemplate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Calls only DeleteAllCustomDVIRTemplates; items are cleared separately by
     * CustomDVIRItemBL.DeleteAll. Returns 1 unless an exception was caught.
     */
    public static int DeleteAll() {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.DeleteAllCustomDVIRTemplates();
            return 1;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.DeleteAllTemplates: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return 0;
        }
    }

    /**
     * Returns 1 unless an exception is caught. This method does not call the item deletion;
     * CustomDVIRItemBL.DeleteAllCustomDVIRItemsByTemplateId is the separate call for a template's
     * items.
     */
    public static int DeleteByTemplateId(int templateID) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.DeleteCustomDVIRTemplateById(templateID);
            return 1;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return 0;
        }
    }

    /**
     * Filters by vehicle type, subtype and driver id together. The local list named exceptions
     * stays empty only if the query throws.
     */
    public static List<CustomDVIRTemplate> GetAllTemplatesByTypeAndSubtype(int vehicleType, int vehicleSubtype, int hosDriverId) {
        List<CustomDVIRTemplate> exceptions = new ArrayList<>();
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            exceptions = mySQLClass.GetAllCustomDVIRTemplates(vehicleType, vehicleSubtype, hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetAllSubtypesByFields: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return exceptions;
    }

    /**
     * Starts at null, so a caught exception yields null.
     */
    public static CustomDVIRTemplate GetCustomDVIRTemplateById(int templateId) {
        CustomDVIRTemplate template = null;
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            template = mySQLClass.GetCustomDVIRTemplateById(templateId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetSubtypeById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return template;
    }

    /**
     * Returns whatever GetLastCustomDVIRTemplate treats as the last template, or null if that call
     * throws.
     */
    public static CustomDVIRTemplate GetLastCustomDVIRTemplate() {
        CustomDVIRTemplate template = null;
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            template = mySQLClass.GetLastCustomDVIRTemplate();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetSubtypeById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return template;
    }

    /**
     * Runs the same GetLastCustomDVIRTemplate query as GetLastCustomDVIRTemplate, so both methods
     * return the same template; only the Crashlytics label differs.
     */
    public static CustomDVIRTemplate GetTemplateByLastModifiedDateTime() {
        CustomDVIRTemplate template = null;
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            template = mySQLClass.GetLastCustomDVIRTemplate();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetAllTemplatesByLastModifiedDateTime: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return template;
    }

    /**
     * Errors are logged and dropped, so callers cannot tell whether the update was written.
     */
    public static void UpdateTemplate(CustomDVIRTemplate template) {
        try {
            Context context = MyApplication.GetAppContext();
            MySQLClass mySQLClass = MySQLClass.getInstance(context);
            mySQLClass.UpdateCustomDVIRTemplate(template);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.UpdateTemplate: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Builds the download request for templates changed after dateTime. With foreground set to 1
     * it fetches and processes them now; otherwise it queues the request through TransferBL.
     */
    public static void downloadCustomDVIRTemplates(int driverId, int clientId, int accountId, long dateTime, int foreground) {
        try {
            // The server receives dateTime under the key lastModifiedTimeStamp, and accountId and
            // clientId under hosAccountId and hosClientId.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hosAccountId", accountId);
            jsonObject.put("hosClientId", clientId);
            jsonObject.put("lastModifiedTimeStamp", dateTime);

            Transfer transfer = new Transfer();
            transfer.setData(jsonObject.toString());
            transfer.setHosDriverId(driverId);
            // Task and motive are stored as enum ordinals, so the order of the constants in
            // Core.TypeTaskTransfer and Core.TransferMotive determines the stored numbers.
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_CUSTOM_DVIR_TEMPLATES.ordinal());

            // Only a value of exactly 1 runs the request synchronously within this call. Any other
            // value, e.g. 0, queues the transfer through AddTransferToTransfer.
            if(foreground == 1) {
                // If ExecuteJSON returns null, the NullPointerException from getData is caught
                // below, and this download is neither processed nor queued.
                TransferBL.processResponseFromDownload(transfer, WebServiceControl.ExecuteJSON(transfer).getData());
            } else {
                TransferBL.AddTransferToTransfer(transfer);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL::addNewVINToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
