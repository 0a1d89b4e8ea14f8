/*
 * Stores and looks up, through the MySQLClass database, which custom DVIR template is linked to
 * each asset type and subtype pair. Every method catches its exceptions, then reports and logs
 * them. A failed add or delete therefore leaves the caller uninformed, and a failed lookup returns
 * null just like a missing link.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.dvir.TemplateByTypeAndSubtype;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Which custom DVIR template applies to which asset type and subtype (templateByTypeSubType
 * table).
 */
public class TemplateByTypeAndSubtypeBL {
    private static final String TAG = "TemplateByTypeAndSubtypeBL";

    public static void AddTemplateTypeSubtype(TemplateByTypeAndSubtype templateByTypeAndSubtype) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddTemplateByTypeAndSubtype(templateByTypeAndSubtype);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Clears every link, for all templates at once.
     */
    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllTemplateByTypeSubtype();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Removes only the links of the given custom DVIR template id, leaving those of other
     * templates in place.
     */
    public static void DeleteAllTemplateByTypeSubtypeByTemplateId(int customDVIRTemplateId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllTemplateByTypeSubtypeByTemplateId(customDVIRTemplateId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.DeleteAllTemplateByTypeSubtypeByTemplateId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Null when that combination is not stored or the lookup throws.
     */
    public static TemplateByTypeAndSubtype GetTemplateByTypeSubtype(int templateId, int assetTypeId, int assetSubtypeId) {
        try {
            // All three ids must match: template, asset type and asset subtype.
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetTemplateByTypeSubtype(templateId, assetTypeId, assetSubtypeId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.GetTemplateByTypeSubtype: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }
}
