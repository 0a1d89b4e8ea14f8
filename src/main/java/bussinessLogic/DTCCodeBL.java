package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.dtc.DTCReport;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * The engine trouble-code reports read from the ECM (dtcReport and dtcCodeReport tables). The
 * last report is also held in MySingleton for the screens.
 */
public class DTCCodeBL {
    private static final String TAG = "DTCCodeBL";

    /**
     * Reloads the last stored report into MySingleton, so the screens show the codes of the
     * latest read before the next one is requested.
     */
    public static void checkDTCImages() {
        try {
            MySingleton.getInstance().setLastDTCReport(getLastDTCCodesReport());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.checkDTCImages: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Deletes every stored report with its codes and forgets the cached one.
     */
    public static void deleteDTCReport() {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteDTCCodeReport();
            mySQLClass.DeleteDTCReport();
            MySingleton.getInstance().setLastDTCReport(null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.deleteDTCReport: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Null when none is stored or the lookup throws.
     */
    public static DTCReport getLastDTCCodesReport() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDTCReport();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.getLastDTCCodesReport: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }
}
