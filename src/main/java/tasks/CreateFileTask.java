/*
 * Writes the PDF files of a DVIR report on the task worker and tells the listener on the main
 * thread whether they were all written. The constructor holds every input CreatePDF needs.
 * doInBackground first points PDFHandler's static context and resources at this task's own, then
 * writes the normal file and, only after that succeeds, the large one. Since those PDFHandler
 * fields are shared statics, they are set anew at the start of each run.
 */
package tasks;

import android.content.Context;
import android.content.res.Resources;

import apollo.hos.InspectionActivity;

import bussinessLogic.PDFHandler;

import helios.hos.ui.activity.VsDVIRInspectionActivity;

import interfaces.OnCreateFileListener;

import java.util.List;

import modelClasses.Asset;
import modelClasses.Report;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIReviewer;

import services.ApolloLogger;

/**
 * Writes the PDF of a DVIR report: the normal file always, and the large file (with the pictures)
 * when the report has a large file name. The listener is told whether every file was written.
 */
public class CreateFileTask extends AsyncTaskExecutorService<Report, Void, Boolean> {

    private static final String TAG = "CreateFileTask";

    private final Context context;
    private final DVIRFormTemplate formTemplate;
    private final String inspectorName;
    private final int reportProgress;
    private final DVIReviewer dvirReviewer;
    private final DVIRFormType dvirTypeForm;
    private final boolean notMechanicReview;
    private final List<Asset> trailers;
    private OnCreateFileListener listener;

    public CreateFileTask(Context context, DVIRFormTemplate formTemplate, String inspectorName, int reportProgress,
                          DVIReviewer dvirReviewer, DVIRFormType dvirTypeForm, boolean notMechanicReview, List<Asset> trailers) {
        this.context = context;
        this.formTemplate = formTemplate;
        this.inspectorName = inspectorName;
        this.reportProgress = reportProgress;
        this.dvirReviewer = dvirReviewer;
        this.dvirTypeForm = dvirTypeForm;
        this.notMechanicReview = notMechanicReview;
        this.trailers = trailers;
    }

    public void setListener(OnCreateFileListener listener) {
        this.listener = listener;
    }

    /**
     * After this call the result of a running task is dropped, since onPostExecute only calls a
     * listener that is set.
     */
    public void removeListener() {
        this.listener = null;
    }

    /**
     * The labels are read from the resources the inspection screen chose for the report's
     * language; without them, from the context's own.
     */
    private Resources getReportResources() {
        // The inspection screens keep their chosen resources in static fields, and a null field
        // falls through to the next choice.
        if (context instanceof VsDVIRInspectionActivity && VsDVIRInspectionActivity.resources != null)
            return VsDVIRInspectionActivity.resources;
        if (context instanceof InspectionActivity && InspectionActivity.resources != null)
            return InspectionActivity.resources;
        return context.getResources();
    }

    @Override
    public Boolean doInBackground(Report report) {
        if (report == null)
            return false;
        try {
            // These are set just before CreatePDF reads them. The base class runs tasks one at a
            // time on a single worker, so another task cannot swap them mid-run.
            PDFHandler.context = context;
            PDFHandler.resources = getReportResources();

            Boolean result = PDFHandler.CreatePDF(false, report, formTemplate, inspectorName, reportProgress,
                    dvirReviewer, dvirTypeForm, notMechanicReview, trailers);
            // The large file is written only when the normal one succeeded and the report names
            // one, so a failed first pass returns false with no large file.
            if (Boolean.TRUE.equals(result) && report.getFilenameLarge() != null && report.getFilenameLarge().length() > 0) {
                result = PDFHandler.CreatePDF(true, report, formTemplate, inspectorName, reportProgress,
                        dvirReviewer, dvirTypeForm, notMechanicReview, trailers);
            }
            // Boolean.TRUE.equals turns a null result from CreatePDF into false.
            return Boolean.TRUE.equals(result);
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (listener != null)
            listener.onCreateFileFinished(result != null && result);
    }
}
