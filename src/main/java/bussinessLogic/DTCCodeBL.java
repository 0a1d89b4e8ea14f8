package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.VehicleProfile;
import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCItem;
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
     * Stores the codes just read from the ECM as a new report of the active driver (and
     * co-driver) for the current tractor, each code with the description of its failure mode, and
     * makes it the last report. Null when it could not be stored.
     */
    public static DTCReport addDTCReport(DTC dtc) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
            long now = System.currentTimeMillis() / 1000;

            DTCReport report = new DTCReport();
            report.setTimestamp(now);
            report.setBusType(dtc.getBusType());
            if (driver != null) {
                report.setHosDriverId(driver.getHosDriverId());
                report.setHosClientId(driver.getHosClientId());
            }
            if (coDriver != null) {
                report.setHosCoDriverId(coDriver.getHosDriverId());
            }
            if (vehicle != null) {
                report.setTractorNumber(vehicle.getTractorNumber());
                report.setTractorVin(vehicle.getTractorVin());
            }
            int reportId = mySQLClass.AddDTCReport(report);
            if (reportId <= 0) {
                return null;
            }
            report.setDtcReportId(reportId);

            List<DTCCodeReport> codes = new ArrayList<>();
            if (dtc.getDtcItems() != null) {
                for (DTCItem item : dtc.getDtcItems()) {
                    DTCCodeReport code = new DTCCodeReport(item.getCode(), item.getCode(), item.getFmi(),
                            mySQLClass.GetFMIDescription(item.getFmi()), item.getCount(), item.getTimestamp());
                    mySQLClass.AddDTCCodeReport(reportId, code);
                    codes.add(code);
                }
            }
            report.setCodes(codes);
            MySingleton.getInstance().setLastDTCReport(report);
            return report;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.addDTCReport: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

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
     * The last report with its codes; null when none is stored or the lookup throws.
     */
    public static DTCReport getLastDTCCodesReport() {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            DTCReport report = mySQLClass.GetLastDTCReport();
            if (report != null) {
                report.setCodes(mySQLClass.GetDTCCodeReport(report.getDtcReportId()));
            }
            return report;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.getLastDTCCodesReport: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }
}
