package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.AssetSubtype;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

/**
 * Reads the asset subtypes (hosAssetSubTypes table) through MySQLClass.
 */
public class AssetSubtypeBL {
    private static final String TAG = "AssetSubtypeBL";

    /**
     * The subtypes of one asset type (0 tractor, 1 trailer) in the given language. An error gives
     * the empty list.
     */
    public static List<AssetSubtype> GetAllSubtypesByAssetTypeAndLang(int assetTypeId, int languageId) {
        List<AssetSubtype> subtypes = new ArrayList<>();
        try {
            subtypes = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllAssetSubtypes(assetTypeId, languageId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return subtypes;
    }
}
