package tasks;

import bussinessLogic.ReportBL;

import java.util.List;

import modelClasses.ReportService;
import modelClasses.requests.DVIRReportsRequest;

import services.ApolloLogger;

import webServices.WebServiceControl;

/**
 * Async task Controller that refreshes the stored DVIR reports of the current tractor: the last
 * reports of the tractor are downloaded and replace the stored ones, while reports still waiting
 * to be uploaded are kept.
 */
public class UpdateDVIRTaskController extends AsyncTaskExecutorService<DVIRReportsRequest, Void, Void> {

    private static final String TAG = "UpdateDVIRTaskController";

    @Override
    public Void doInBackground(DVIRReportsRequest request) {
        List<ReportService> reports = WebServiceControl.GetReports(request);
        // A failed download keeps the stored reports as they are.
        if (reports == null) {
            ApolloLogger.getInstance().d(TAG, "DVIR reports not downloaded");
            return null;
        }

        List<ReportService> pendingReports = ReportBL.GetPendingReports();
        for (ReportService stored : ReportBL.GetDVIRAllReports()) {
            boolean pending = false;
            for (ReportService pendingReport : pendingReports) {
                if (pendingReport.getLocalDVIRReportId() == stored.getLocalDVIRReportId()) {
                    pending = true;
                    break;
                }
            }
            if (!pending) {
                ReportBL.delete(stored.getLocalDVIRReportId());
            }
        }

        for (ReportService report : reports) {
            ReportBL.addDVIRReport(report);
        }
        ApolloLogger.getInstance().d(TAG, "DVIR reports updated: " + reports.size());
        return null;
    }
}
