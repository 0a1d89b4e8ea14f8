/*
 * Keeps DVIR reports in local storage and cleans up their PDF files, with every method reaching
 * MySQLClass through the db helper. Reads return null, an empty list or 0 when an exception is
 * caught, and writes only log it and report it to Crashlytics. DeleteOldDVIRReportsAndFiles first
 * collects the ids of reports still waiting for upload, then removes every other report's file and
 * row. ValidateNotExistPendingInspection reads the active driver's last report and decides from
 * its progress code and defect lists whether it is still open.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRProgress;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * The DVIR reports kept on the device (dvirReport table) and their PDF files.
 */
public class ReportBL {
    private static final String TAG = "ReportBL";

    /**
     * Looks up the singleton on every call rather than holding it in a field.
     */
    private static MySQLClass db() {
        return MySQLClass.getInstance(MyApplication.GetAppContext());
    }

    /**
     * Stores a new report and returns it with its local id.
     */
    public static ReportService addDVIRReport(ReportService report) {
        try {
            // The id from the insert is written into the caller's own object, which is then
            // returned; if the insert throws, the report comes back without that id set.
            report.setLocalDVIRReportId(db().AddDVIRReport(report));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.addDVIRReport: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return report;
    }

    public static void delete(int localDVIRReportId) {
        try {
            db().DeleteDVIRReport(localDVIRReportId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.delete: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void deleteAll() {
        try {
            db().DeleteAllDVIRReport();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.deleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Removes the reports already uploaded (those not waiting for upload) with their PDF files.
     * Reports still to be sent are kept.
     */
    public static void DeleteOldDVIRReportsAndFiles() {
        try {
            // Pending ids go into a set so the loop below can skip them with a constant-time
            // lookup. GetPendingReports returns an empty list on failure, and in that case no
            // report is kept back from deletion.
            Set<Integer> pending = new HashSet<>();
            for (ReportService report : GetPendingReports()) {
                pending.add(report.getLocalDVIRReportId());
            }
            // Null asks for the reports of every tractor.
            for (ReportService report : db().GetDVIRReports(null)) {
                if (pending.contains(report.getLocalDVIRReportId())) {
                    continue;
                }
                if (report.getFileNameFull() != null && !report.getFileNameFull().isEmpty()) {
                    // The file sits in the directory from Utils.getAlbumStorageDirHOS under the
                    // report's stored file name.
                    File file = new File(Utils.getAlbumStorageDirHOS() + "/" + report.getFileNameFull());
                    // A missing file is skipped; a delete that fails is only logged, and the row
                    // below is still removed.
                    if (file.exists() && !file.delete()) {
                        ApolloLogger.getInstance().d(TAG, "Could not delete " + file.getPath());
                    }
                }
                // The catch is outside the loop, so an exception on one report stops the cleanup
                // of every report after it.
                db().DeleteDVIRReport(report.getLocalDVIRReportId());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.DeleteOldDVIRReportsAndFiles: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static ReportService GeDVIRReportById(int localDVIRReportId) {
        try {
            return db().GetDVIRReportById(localDVIRReportId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.GeDVIRReportById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Every report, newest first.
     */
    public static List<ReportService> GetDVIRAllReports() {
        return GetDVIRAllReports(null);
    }

    /**
     * The reports of a tractor (all of them for null), newest first.
     */
    public static List<ReportService> GetDVIRAllReports(String tractorNumber) {
        try {
            return db().GetDVIRReports(tractorNumber);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.GetDVIRAllReports: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // An empty list on failure, the same as a tractor with no reports.
            return new ArrayList<>();
        }
    }

    public static List<ReportService> GetDVIRReportsByDriverId(int hosDriverId) {
        try {
            return db().GetDVIRReportsByDriverId(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.GetDVIRReportsByDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return new ArrayList<>();
        }
    }

    /**
     * The reports whose file is not uploaded yet.
     */
    public static List<ReportService> GetPendingReports() {
        try {
            return db().GetDVIRReportsForUpload();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.GetPendingReports: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return new ArrayList<>();
        }
    }

    public static int GetReportsCount(int hosDriverId) {
        try {
            return db().GetReportsCount(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.GetReportsCount: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return 0;
        }
    }

    /**
     * The active driver's last report while it is still open: in progress, or with defects noted
     * and waiting for a review. The other reviewer's certification is the last stage
     * (CERTIFIED_BY_OTHER after a mechanic, CERTIFIED_BY_ALL without one); a report with no
     * defect needs no review. Null when there is none.
     */
    public static ReportService ValidateNotExistPendingInspection() {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            // No active driver means no pending inspection.
            if (driver == null) {
                return null;
            }
            ReportService last = db().GetLastDVIRReports(driver.getHosDriverId());
            // No last report, or one with no progress code, counts as nothing pending.
            if (last == null || last.getReportProgress() == null) {
                return null;
            }
            // A report still in progress is open whatever its defects.
            if (last.getReportProgress() == DVIRProgress.IN_PROGRESS.getCode()) {
                return last;
            }
            // Progress codes are compared as numbers, so this depends on the review stages having
            // higher codes than the earlier ones, and a report at or past CERTIFIED_BY_OTHER is
            // never returned. A report below it with one asset listing a defective item is
            // returned; if every asset's list is empty, the method ends with null.
            if (last.getReportProgress() < DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                // One asset with any defective item is enough; a null defect list throws, is
                // caught below and gives null.
                for (AssetDVIRDefect asset : last.getListAssetDVIRDefect().getAssetDVIRDefects()) {
                    if (!asset.getDefectiveItems().isEmpty()) {
                        return last;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.ValidateNotExistPendingInspection: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        // Reached for reports past review, reports with no defects and any caught exception.
        return null;
    }

    public static void updateDVIRReport(ReportService report) {
        try {
            db().UpdateDVIRReport(report);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.updateDVIRReport: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Each update passes the whole report, and the MySQLClass method called decides which columns
     * change.
     */
    public static void updateHosDVIRReportId(ReportService report) {
        try {
            db().UpdateHosDVIRReportId(report);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.updateHosDVIRReportId: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public static void updateHosDVIRReportStatus(ReportService report) {
        try {
            db().UpdateHosDVIRReportStatus(report);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ReportBL.updateHosDVIRReportStatus: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}
