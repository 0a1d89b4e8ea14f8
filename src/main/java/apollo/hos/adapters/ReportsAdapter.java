/*
 * Renders a driver's vehicle inspection reports as RecyclerView rows, with position 0 always drawn
 * as a column-header row and every later position bound from its ReportService. Each
 * ReportViewHolder formats the report time in the driver's time zone and picks a status, icon,
 * inspector name and defect colour. It also wires click handlers that either open a certified
 * report's PDF or reopen an in-progress inspection in InspectionActivity. Downloads run through
 * DownloadTask with the holder as listener, and onDownloadFinished hands the file to viewPDF. The
 * delete dialogs remove the report, reload the list for the current tractor, put a blank header
 * placeholder back at index 0 and refresh every row.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.InspectionActivity;
import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.pnikosis.materialishprogress.ProgressWheel;

import interfaces.OnDownloadTaskListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.AdditionalDataReportService;
import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import tasks.DownloadTask;

import utils.DialogHandler;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ReportViewHolder> {

    /**
     * Backing list shared by binding, click-time lookups and the delete handlers; index 0 is
     * consumed by the header row, so its data is never displayed. The delete handlers replace this
     * reference with a freshly loaded list.
     */
    private List<ReportService> reportServices;
    /**
     * Only its time zone is used, to build each holder's date formatter.
     */
    private Driver driver;


    public ReportsAdapter(List<ReportService> reportServices, Driver driver) {
        this.reportServices = reportServices;
        this.driver = driver;
    }

    /**
     * Holder for one row. It also receives download completion for its own row, because each
     * DownloadTask it starts is given this holder as listener.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder implements OnDownloadTaskListener {
        /**
         * Each holder has its own formatter, fixed to the driver's zone at construction: 12-hour
         * clock with AM/PM marker and zone name, in US locale.
         */
        private SimpleDateFormat dateFormat;
        private final TextView reportDate;
        final ImageView downloadReport;
        final ProgressWheel progressWheel;
        private final Context context;

        private LinearLayout llDefectStatus;
        private RelativeLayout rlContainer;
        private TextView tvStatus, tvTractorNumber, tvReportType, tvInspectorName, tvHeaderStatus;
        private ImageView ivDeleteReport;

        public ReportViewHolder(View viewItem) {
            super(viewItem);
            context = viewItem.getContext();
            reportDate = viewItem.findViewById(R.id.tv_report_date);
            downloadReport = viewItem.findViewById(R.id.iv_download_report);
            progressWheel = viewItem.findViewById(R.id.progress_wheel);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

            llDefectStatus = viewItem.findViewById(R.id.llDefectStatus);
            rlContainer = viewItem.findViewById(R.id.rlContainer);
            tvStatus = viewItem.findViewById(R.id.tvStatus);
            tvTractorNumber = viewItem.findViewById(R.id.tvTractorNumber);
            tvReportType = viewItem.findViewById(R.id.tvReportType);
            tvInspectorName = viewItem.findViewById(R.id.tvInspectorName);
            tvHeaderStatus = viewItem.findViewById(R.id.tvHeaderStatus);
            ivDeleteReport = viewItem.findViewById(R.id.ivDeleteReport);
        }

        /**
         * Binds either the header row (position 0) or a report row. Every view property changed in
         * one branch is reset in the other, because holders are recycled between header and data
         * positions. A null report binds nothing. The listeners capture position and look the
         * report up again when clicked, rather than using the bound object.
         */
        public void bind(ReportService reportService, int position, ReportsAdapter.ReportViewHolder holder) {
            int reportType;
            int inspectorType;
            int condition;
            DVIRFormType dvirFormType;
            if (reportService != null) {
                // Header row: hides the action icons and progress wheel, swaps the status chip for
                // a header label, and sets bold column titles on a tinted background. Long-press
                // deletion is removed so the header can't trigger the delete dialog.
                if (position == 0) {
                    // The first row is used as the table header
                    downloadReport.setVisibility(View.GONE);
                    ivDeleteReport.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);


                    llDefectStatus.setVisibility(View.INVISIBLE);
                    tvStatus.setVisibility(View.GONE);
                    tvHeaderStatus.setVisibility(View.VISIBLE);
                    tvTractorNumber.setText(context.getText(R.string.tractor_number));
                    tvReportType.setText(R.string.text_inspection_type);
                    tvInspectorName.setText(R.string.text_inspector);
                    reportDate.setText(R.string.text_date_inspected);
                    rlContainer.setBackground(ContextCompat.getDrawable(context, R.color.statusDisabledColorStart));
                    tvHeaderStatus.setTypeface(Typeface.DEFAULT_BOLD);
                    tvTractorNumber.setTypeface(Typeface.DEFAULT_BOLD);
                    tvReportType.setTypeface(Typeface.DEFAULT_BOLD);
                    tvInspectorName.setTypeface(Typeface.DEFAULT_BOLD);
                    reportDate.setTypeface(Typeface.DEFAULT_BOLD);
                    rlContainer.setOnLongClickListener(null);
                } else {
                    // Undo every header-only change: recycled holders may have shown the header
                    // before.
                    tvHeaderStatus.setVisibility(View.GONE);
                    rlContainer.setBackground(null);
                    downloadReport.setVisibility(View.VISIBLE);
                    llDefectStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvTractorNumber.setTypeface(Typeface.DEFAULT);
                    tvReportType.setTypeface(Typeface.DEFAULT);
                    tvInspectorName.setTypeface(Typeface.DEFAULT);
                    reportDate.setTypeface(Typeface.DEFAULT);

                    // Report timestamps are epoch seconds; the long multiplication gives
                    // milliseconds without int overflow, e.g. 90 becomes 90000 ms.
                    reportDate.setText(dateFormat.format(new Date(reportService.getTimestamp() * 1000L)));
                    tvTractorNumber.setText(reportService.getTractorNumber());
                    reportType = reportService.getReportType();
                    // A stored type of 0 is shown as a pre-trip inspection; any other code is
                    // resolved through the form-type lookup.
                    dvirFormType = reportType == 0 ? DVIRFormType.PRE_TRIP : DVIRFormType.getDVIRFormType(reportType);
                    tvReportType.setText(dvirFormType.getValue());
                    // Any progress at or beyond driver certification counts as certified and gets
                    // the download icon. Exactly in-progress gets the edit icon, and the click
                    // handler below branches on the same two cases.
                    if (reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                        tvStatus.setText(context.getString(DVIRProgress.CERTIFIED_BY_DRIVER.getValue()));
                        tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.green_style));
                        downloadReport.setImageResource(R.drawable.baseline_cloud_download_black);
                    } else if (reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
                        tvStatus.setText(context.getString(DVIRProgress.IN_PROGRESS.getValue()));
                        tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_style));
                        downloadReport.setImageResource(R.drawable.baseline_create_white);

                    }

                    // Codes 1 and 2 are both treated as driver inspections, 3 as mechanic and 4 as
                    // other. For each, a non-empty stored name wins over the generic role label.
                    inspectorType = reportService.getLastInspector();
                    switch (inspectorType) {
                        case 1:
                        case 2:
                            AdditionalDataReportService driverData = reportService.getDriverData();
                            if (driverData != null && driverData.getName() != null && driverData.getName().length() > 0) {
                                tvInspectorName.setText(driverData.getName());
                            } else {
                                // Without a stored driver name, fall back to the signed-in
                                // driver's full name, and only then to the generic driver label.
                                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                                if (activeDriver != null) {
                                    tvInspectorName.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());

                                } else {
                                    tvInspectorName.setText(DVIReviewer.DRIVER.getValue());
                                }
                            }
                            break;
                        case 3:
                            AdditionalDataReportService mechanicData = reportService.getMechanicData();
                            if (mechanicData != null && mechanicData.getName() != null && mechanicData.getName().length() > 0) {
                                tvInspectorName.setText(mechanicData.getName());
                            } else {
                                tvInspectorName.setText(DVIReviewer.MECHANIC.getValue());
                            }
                            break;
                        case 4:
                            AdditionalDataReportService otherData = reportService.getOtherData();
                            if (otherData != null && otherData.getName() != null && otherData.getName().length() > 0) {
                                tvInspectorName.setText(otherData.getName());
                            } else {
                                tvInspectorName.setText(DVIReviewer.OTHER.getValue());
                            }
                            break;
                    }
                    // Condition 2 or higher uses the off-duty colour for the defect bar; 0 and 1
                    // use the driving colour.
                    condition = reportService.getCondition();
                    if (condition >= 2) {
                        llDefectStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.color_off));
                    } else {
                        llDefectStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.color_driving));
                    }

                    // Download/edit icon. Certified reports open their PDF, downloading it first
                    // if it isn't stored locally. In-progress reports reopen the inspection form.
                    downloadReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReportService reportService = getReportService(position);
                            // The icon is swapped for the progress wheel before any work. Each
                            // path below either restores it at once, when the file already exists,
                            // or leaves that to onDownloadFinished.
                            if (reportService != null && reportService.getReportProgress() != null && reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                                downloadReport.setVisibility(View.INVISIBLE);
                                progressWheel.setVisibility(View.VISIBLE);
                                // An empty full file name means only one variant exists,
                                // identified by getFileName.
                                if (reportService.getFileNameFull().isEmpty()) {
                                    File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                                    if (file.exists()) {
                                        viewPDF(file);
                                        downloadReport.setVisibility(View.VISIBLE);
                                        progressWheel.setVisibility(View.INVISIBLE);
                                    } else {
                                        DownloadTask downloadTask = new DownloadTask();
                                        downloadTask.setHosDriverId(reportService.getHosDriverId());
                                        // The holder receives onDownloadFinished, which opens the
                                        // file and restores the icon.
                                        downloadTask.setListener(holder);
                                        downloadTask.execute(reportService.getFileName());
                                    }
                                } else {
                                    // When the active driver's WiFi value is 0, the user chooses
                                    // between variants. The positive button, "Without pictures",
                                    // uses getFileName and the negative button, "With pictures",
                                    // uses getFileNameFull. Any other value, or no active driver,
                                    // goes straight to the full variant.
                                    if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getWiFi() == 0) {
                                        DialogHandler.showMessage(context, "Report", "Choose one option to download the report", "Without pictures", "With pictures", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                                                if (file.exists()) {
                                                    viewPDF(file);
                                                    holder.downloadReport.setVisibility(View.VISIBLE);
                                                    holder.progressWheel.setVisibility(View.INVISIBLE);
                                                } else {
                                                    DownloadTask downloadTask = new DownloadTask();
                                                    downloadTask.setHosDriverId(reportService.getHosDriverId());
                                                    downloadTask.setListener(holder);
                                                    downloadTask.execute(reportService.getFileName());
                                                }
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                                                if (file.exists()) {
                                                    viewPDF(file);
                                                    holder.downloadReport.setVisibility(View.VISIBLE);
                                                    holder.progressWheel.setVisibility(View.INVISIBLE);
                                                } else {
                                                    DownloadTask downloadTask = new DownloadTask();
                                                    downloadTask.setHosDriverId(reportService.getHosDriverId());
                                                    downloadTask.setListener(holder);
                                                    downloadTask.execute(reportService.getFileNameFull());
                                                }
                                            }
                                        });
                                    } else {
                                        File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                                        if (file.exists()) {
                                            ReportsAdapter.this.viewPDF(file);
                                            holder.downloadReport.setVisibility(View.VISIBLE);
                                            holder.progressWheel.setVisibility(View.INVISIBLE);
                                        } else {
                                            DownloadTask downloadTask = new DownloadTask();
                                            downloadTask.setHosDriverId(reportService.getHosDriverId());
                                            downloadTask.setListener(holder);
                                            downloadTask.execute(reportService.getFileNameFull());
                                        }
                                    }
                                }

                            } else if (reportService != null && reportService.getReportProgress() != null && reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
                                // Up to four asset templates are read from the report's defect
                                // list in order: index 0 is the tractor and indices 1 to 3 are
                                // trailers. Entries past the fourth are ignored.
                                CustomDVIRTemplate tractorTemplate = null;
                                CustomDVIRTemplate trailer1Template = null;
                                CustomDVIRTemplate trailer2Template = null;
                                CustomDVIRTemplate trailer3Template = null;
                                int templateId;
                                for (int i = 0; i < reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                                    templateId = reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId();
                                    if (i == 0) {
                                        tractorTemplate = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(templateId);
                                    } else if (i == 1) {
                                        trailer1Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(templateId);
                                    } else if (i == 2) {
                                        trailer2Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(templateId);
                                    } else if (i == 3) {
                                        trailer3Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(templateId);
                                    }
                                }

                                Intent intent = new Intent(context, InspectionActivity.class);
                                // Any slot with no matching custom template falls back to the code
                                // of the report's named form template. For example, a report with
                                // only a tractor entry sends the form template code for all three
                                // trailer extras.
                                DVIRFormTemplate formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate());
                                intent.putExtra("TypeOfInspector", reportService.getLastInspector());
                                intent.putExtra("TypeOfForm", reportService.getReportType());
                                intent.putExtra("FormTemplateId", DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate()).getCode());
                                intent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
                                intent.putExtra("TractorTemplateId", tractorTemplate != null ? tractorTemplate.getTemplateId() : formTemplate.getCode());
                                intent.putExtra("Trailer1TemplateId", trailer1Template != null ? trailer1Template.getTemplateId() : formTemplate.getCode());
                                intent.putExtra("Trailer2TemplateId", trailer2Template != null ? trailer2Template.getTemplateId() : formTemplate.getCode());
                                intent.putExtra("Trailer3TemplateId", trailer3Template != null ? trailer3Template.getTemplateId() : formTemplate.getCode());
                                context.startActivity(intent);
                            }
                        }
                    });
                    // Long-press on a data row offers deletion regardless of progress. Returning
                    // true consumes the event, so no ordinary click follows.
                    rlContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ReportService reportService1 = getReportService(position);
                            if (reportService1 != null) {
                                // On confirm: delete the local report, reload all reports for the
                                // current vehicle's tractor, and reinsert a blank ReportService at
                                // index 0 so the header row still has a slot. The full refresh is
                                // needed because every row's position may have shifted.
                                DialogHandler.showMessage(context, context.getString(R.string.warning), context.getString(R.string.text_delete_dvir_report), true
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                ReportBL.delete(reportService1.getLocalDVIRReportId());
                                                reportServices = ReportBL.GetDVIRAllReports(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                                                reportServices.add(0, new ReportService());
                                                notifyDataSetChanged();
                                            }
                                        }
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                            }
                            return true;
                        }
                    });
                    // The delete icon is hidden only when progress is strictly beyond driver
                    // certification, so in-progress and merely certified reports can still be
                    // deleted here.
                    ivDeleteReport.setVisibility(reportService.getReportProgress() > DVIRProgress.CERTIFIED_BY_DRIVER.getCode() ? View.GONE : View.VISIBLE);
                    ivDeleteReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The same confirm-delete-reload sequence as the long-press handler.
                            ReportService reportService1 = getReportService(position);
                            if (reportService1 != null) {
                                DialogHandler.showMessage(context, context.getString(R.string.warning), context.getString(R.string.text_delete_dvir_report), true
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                ReportBL.delete(reportService1.getLocalDVIRReportId());
                                                reportServices = ReportBL.GetDVIRAllReports(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                                                reportServices.add(0, new ReportService());
                                                notifyDataSetChanged();
                                            }
                                        }
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                            }
                        }
                    });
                }
            }
        }

        /**
         * Called when a DownloadTask started by this holder ends. A null or empty name only
         * restores the icon. Otherwise the stored file is opened, and the icon is tagged with that
         * File.
         */
        @Override
        public void onDownloadFinished(String fileName) {
            if (fileName != null && !fileName.isEmpty()) {
                File file = new File(Utils.getAlbumStorageDirHOS() + "/" + fileName);
                viewPDF(file);
                downloadReport.setVisibility(View.VISIBLE);
                downloadReport.setTag(file);
                progressWheel.setVisibility(View.INVISIBLE);
            } else {
                downloadReport.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Returns null for a null list or an out-of-range position, so stale click handlers after a
     * reload simply do nothing.
     */
    private ReportService getReportService(int position) {
        ReportService reportService = null;
        if (reportServices != null && position >= 0 && position < reportServices.size()) {
            reportService = reportServices.get(position);
        }
        return reportService;
    }

    /**
     * Opens a local PDF in an external viewer and does nothing if the file is missing. NEW_TASK is
     * required because the activity is started from the application context, not an activity.
     * NO_HISTORY keeps the viewer out of the back stack.
     */
    private void viewPDF(File file) {

        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri pdfUri;
            // Below API 24 a plain file URI is allowed; from 24 on, file URIs exposed to other
            // apps throw, so a content URI with a temporary read grant is used.
            if (android.os.Build.VERSION.SDK_INT < 24) {
                pdfUri = Uri.fromFile(file);
            } else {
                // Android N and later need a FileProvider URI
                pdfUri = FileProvider.getUriForFile(MyApplication.GetAppContext(), "rd.HoursOfService.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(pdfUri, "application/pdf");
            // If no app can show PDFs, or the start otherwise fails, the error is only logged and
            // the user sees nothing.
            try {
                MyApplication.GetAppContext().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Includes the header slot at index 0, so the count is one more than the number of reports
        // when a placeholder is present.
        return reportServices.size();
    }

    /**
     * Replaces the backing list by reference and redraws every row; index 0 of the new list will
     * be drawn as the header.
     */
    public void setReportServices(List<ReportService> reportServices) {
        this.reportServices = reportServices;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ReportsAdapter.ReportViewHolder holder, int position) {
        // The holder is passed back to itself so the nested listeners can refer to it as the
        // download listener.
        holder.bind(getReportService(position), position, holder);
    }

    @NonNull
    @Override
    public ReportsAdapter.ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = R.layout.list_item_report_new;
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(layout
                , parent, false);
        return new ReportsAdapter.ReportViewHolder(viewItem);
    }
}
