/*
 * Binds a list of DVIR report records to rows that show a status colour, the inspector, date,
 * equipment, form type and progress, and wires up each row's buttons. Certified reports open as
 * PDFs from local storage or are fetched through DownloadTask, whose callback lands on the row's
 * ViewHolder. In-progress reports reopen VsDVIRInspectionActivity with the form id and one
 * template id per asset. Deleting removes the report through ReportBL, reloads the whole list for
 * the current vehicle and redraws it. While a file is located or fetched, the download button,
 * delete button and progress bar are toggled together.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsDVIRInspectionActivity;

import interfaces.OnDownloadTaskListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import modelClasses.AdditionalDataReportService;
import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import tasks.DownloadTask;

import utils.ActivityTransitionHelper;
import utils.DialogHandler;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class VsReportServiceAdapter extends RecyclerView.Adapter<VsReportServiceAdapter.ViewHolder> {

    /**
     * Rows to show. After each delete this is replaced by a fresh ReportBL query, and getItemCount
     * reads its size directly, so it must not be null.
     */
    private List<ReportService> reportServices;
    /**
     * Used for colours, drawables, strings and dialogs. It is also cast to Activity when an
     * in-progress report is reopened, so that path needs an Activity context.
     */
    private Context context;

    /**
     * The list and context are kept as given; nothing is copied.
     */
    public VsReportServiceAdapter(List<ReportService> reportServices, Context context) {
        this.reportServices = reportServices;
        this.context = context;
    }

    /**
     * Bounds-checked lookup used by the delete listener. It returns null for a null list or for a
     * position outside 0..size-1 instead of throwing; for example, position 3 in a two-item list
     * gives null.
     */
    private ReportService getReportService(int position){
        if(reportServices != null && position >= 0 && position < reportServices.size()){
            return reportServices.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The adapter position doubles as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only recycles a holder back into the
        // same position. The inflated layout is the same for every type.
        return position;
    }

    @NonNull
    @Override
    public VsReportServiceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching; RecyclerView adds it to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_reports, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"ResourceAsColor", "SimpleDateFormat", "SetTextI18n", "ResourceType", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // This get is unchecked, so position must be a valid index into reportServices.
        final ReportService reportService = reportServices.get(position);

        AdditionalDataReportService additionalDataReportService;
        DVIReviewer dviReviewer = DVIReviewer.OTHER;
        // A condition of 2 or higher paints the row strip with the cancel colour; 0 or 1 gets the
        // save colour.
        if(reportService.getCondition() >= 2){
            holder.getLlHasErrors().setBackgroundColor(ContextCompat.getColor(context, R.color.cancelSelectedColorCenter));
        }else{
            holder.getLlHasErrors().setBackgroundColor(ContextCompat.getColor(context, R.color.saveSelectedColorCenter));
        }
        // LastInspector 1 and 2 show the driver's name, 3 the mechanic's and 4 the other
        // inspector's. Each case falls back when the stored name is null or empty, and any other
        // value leaves the text untouched.
        switch (reportService.getLastInspector()){
            case 1:
            case 2:
                additionalDataReportService = reportService.getDriverData();
                if(additionalDataReportService != null && additionalDataReportService.getName() != null && additionalDataReportService.getName().length() > 0){
                    holder.getMtInspectedBy().setText(additionalDataReportService.getName());
                }else{
                    // With no stored driver name, the active driver from the singleton is shown as
                    // first name, space, last name; with no active driver, the DRIVER label is
                    // shown.
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    if(driver != null){
                        holder.getMtInspectedBy().setText(driver.getFirstName() + " " + driver.getLastName());
                    }else {
                        holder.getMtInspectedBy().setText(DVIReviewer.DRIVER.getValue());
                    }
                }
                break;
            case 3:
                additionalDataReportService = reportService.getMechanicData();
                if(additionalDataReportService != null && additionalDataReportService.getName() != null && additionalDataReportService.getName().length() > 0){
                    holder.getMtInspectedBy().setText(additionalDataReportService.getName());
                }else{
                    dviReviewer = DVIReviewer.MECHANIC;
                    holder.getMtInspectedBy().setText(dviReviewer.getValue());
                }
                break;
            case 4:
                additionalDataReportService = reportService.getOtherData();
                if(additionalDataReportService != null && additionalDataReportService.getName() != null && additionalDataReportService.getName().length() > 0){
                    holder.getMtInspectedBy().setText(additionalDataReportService.getName());
                }else{
                    // dviReviewer still holds its OTHER default here, so case 4 falls back to the
                    // OTHER label.
                    holder.getMtInspectedBy().setText(dviReviewer.getValue());
                }
                break;
        }
        Calendar calendar = Calendar.getInstance();
        // The timestamp is in seconds. The 1000L literal keeps the product in long arithmetic, so
        // 1,700,000,000 s becomes 1,700,000,000,000 ms.
        calendar.setTimeInMillis(reportService.getTimestamp() * 1000L);
        // KK is the 0–11 hour and the a marker supplies AM or PM, so a quarter past noon prints as
        // 00:15 PM.
        String strDate = "MM/dd/yyyy KK:mm a";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDate, Locale.ENGLISH);
        holder.getMtDate().setText(simpleDateFormat.format(calendar.getTime()));
        holder.getMtEquipment().setText(reportService.getTractorNumber());

        DVIRFormType dvirFormType = DVIRFormType.PRE_TRIP;
        // Report type 0 means pre-trip; any other code is resolved through DVIRFormType.
        if(reportService.getReportType() != 0){
            dvirFormType = DVIRFormType.getDVIRFormType(reportService.getReportType());
        }
        holder.getMtType().setText(dvirFormType.getValue());

        // Progress at or above CERTIFIED_BY_DRIVER gets the green label and a download icon, and
        // exactly IN_PROGRESS gets the blue label and an edit icon. Other values leave the label
        // and icon as they were. This comparison unboxes getReportProgress, so it requires a
        // non-null progress.
        if(reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_DRIVER.getCode()){
            holder.getMtProgress().setText(this.context.getString(DVIRProgress.CERTIFIED_BY_DRIVER.getValue()));
            holder.getMtProgress().setBackground(ContextCompat.getDrawable(context, R.drawable.container_vs_background_green));
            holder.getAcivDownloadReport().setImageResource(R.drawable.ic_vs_download);
            holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
        }else if(reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())){
            holder.getMtProgress().setText(this.context.getString(DVIRProgress.IN_PROGRESS.getValue()));
            holder.getMtProgress().setBackground(ContextCompat.getDrawable(context, R.drawable.container_vs_background_blue));
            holder.getAcivDownloadReport().setImageResource(R.drawable.ic_vs_edit);
            holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
        }

        // One button serves two roles, chosen again at click time from the report's progress: view
        // or download for certified reports, and reopen the inspection for in-progress ones.
        holder.getAcivDownloadReport().setOnClickListener(view -> {
            if(reportService.getReportProgress() != null && reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_DRIVER.getCode()){
                // Both buttons are hidden and the spinner shown while the file is found or
                // fetched. Branches that open an existing local file restore them at once;
                // downloads restore them through the holder's onDownloadFinished.
                holder.getAcivDownloadReport().setVisibility(View.GONE);
                holder.getAcivDelete().setVisibility(View.GONE);
                holder.getPwDownloadProgress().setVisibility(View.VISIBLE);

                // With no full-file name, only the base file name is used. It is opened from the
                // HOS album directory if present, otherwise downloaded for the report's HOS driver
                // id.
                if(reportService.getFileNameFull().isEmpty()){
                    File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                    if (file.exists()) {
                        viewPDF(file);
                        holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
                        holder.getAcivDelete().setVisibility(View.VISIBLE);
                        holder.getPwDownloadProgress().setVisibility(View.GONE);
                    }else{
                        DownloadTask task = new DownloadTask();
                        task.setHosDriverId(reportService.getHosDriverId());
                        // The holder is the listener, so the result returns to the row that
                        // started the download.
                        task.setListener(holder);
                        task.execute(reportService.getFileName());
                    }
                }else{
                    // With WiFi at 0 the user chooses between the two files. Labels are passed in
                    // the same order as the listeners: the first opens getFileName, the second
                    // getFileNameFull. Any other WiFi value, or no active driver, goes straight
                    // to the full file.
                    if(MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getWiFi() == 0){
                        DialogHandler.showMessage(context, "Report", "Choose one option to download the report",
                                "Without pictures", "With pictures",
                                (dialog, which) -> {
                                    File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                                    if (file.exists()) {
                                        viewPDF(file);
                                        holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
                                        holder.getAcivDelete().setVisibility(View.VISIBLE);
                                        holder.getPwDownloadProgress().setVisibility(View.GONE);
                                    }else{
                                        DownloadTask task = new DownloadTask();
                                        task.setHosDriverId(reportService.getHosDriverId());
                                        task.setListener(holder);
                                        task.execute(reportService.getFileName());
                                    }
                                },
                                (dialog, which) -> {
                                    File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                                    if (file.exists()) {
                                        viewPDF(file);
                                        holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
                                        holder.getAcivDelete().setVisibility(View.VISIBLE);
                                        holder.getPwDownloadProgress().setVisibility(View.GONE);
                                    }else{
                                        DownloadTask task = new DownloadTask();
                                        task.setHosDriverId(reportService.getHosDriverId());
                                        task.setListener(holder);
                                        task.execute(reportService.getFileNameFull());
                                    }
                                });
                    }else{
                        // The full file is opened from the local copy if one exists, otherwise it
                        // is downloaded under that name.
                        File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                        if (file.exists()) {
                            viewPDF(file);
                            holder.getAcivDownloadReport().setVisibility(View.VISIBLE);
                            holder.getAcivDelete().setVisibility(View.VISIBLE);
                            holder.getPwDownloadProgress().setVisibility(View.GONE);
                        }else{
                            DownloadTask task = new DownloadTask();
                            task.setHosDriverId(reportService.getHosDriverId());
                            task.setListener(holder);
                            task.execute(reportService.getFileNameFull());
                        }
                    }
                }
            }else if(reportService.getReportProgress() != null && reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())){
                // Up to four asset defect entries are read by index, and entries past index 3 are
                // ignored. The variables are filled out of name order; the net mapping in the
                // extras below is index 0 to TractorTemplateId, then 1, 2 and 3 to Trailer1,
                // Trailer2 and Trailer3.
                CustomDVIRTemplate template0 = null;
                CustomDVIRTemplate template1 = null;
                CustomDVIRTemplate template2 = null;
                CustomDVIRTemplate template3 = null;
                for (int i = 0; i < reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                    if(i == 0){
                        template0 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    }else if(i == 1){
                        template1 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    }else if(i == 2){
                        template3 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    }else if(i == 3){
                        template2 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    }
                }
                Intent intent = new Intent(this.context, VsDVIRInspectionActivity.class);
                // The form template is looked up by name. Its code is also the fallback id for any
                // asset slot with no defect entry or no template found.
                DVIRFormTemplate dvirFormTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate());
                intent.putExtra("FormTemplateId", dvirFormTemplate.getCode());
                intent.putExtra("TypeOfForm", reportService.getReportType());
                intent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
                intent.putExtra("TypeOfInspector", reportService.getLastInspector());
                intent.putExtra("TractorTemplateId", template0 != null ? template0.getTemplateId() : dvirFormTemplate.getCode().intValue());
                intent.putExtra("Trailer1TemplateId", template1 != null ? template1.getTemplateId() : dvirFormTemplate.getCode().intValue());
                intent.putExtra("Trailer2TemplateId", template3 != null ? template3.getTemplateId() : dvirFormTemplate.getCode().intValue());
                intent.putExtra("Trailer3TemplateId", template2 != null ? template2.getTemplateId() : dvirFormTemplate.getCode().intValue());
                this.context.startActivity(intent);
                // The slide transition is applied through the Activity cast of context, right
                // after the start call.
                ActivityTransitionHelper.applyTransition((Activity) context, R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        // Tapping the row itself only reopens in-progress reports; for certified rows this does
        // nothing.
        holder.itemView.setOnClickListener(view -> {
            if(reportService.getReportProgress() != null && reportService.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())){
                // This is the same lookup as the button path, but index 1 goes to template3 and
                // index 2 to template1. The extras below therefore still map index 0 to the
                // tractor and 1, 2 and 3 to Trailer1, 2 and 3.
                CustomDVIRTemplate template0 = null;
                CustomDVIRTemplate template1 = null;
                CustomDVIRTemplate template2 = null;
                CustomDVIRTemplate template3 = null;
                for (int i = 0; i < reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                    if(i == 0){
                        template0 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    }else if(i == 1){
                        template3 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    }else if(i == 2){
                        template1 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    }else if(i == 3){
                        template2 = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    }
                }
                Intent intent = new Intent(this.context, VsDVIRInspectionActivity.class);
                DVIRFormTemplate dvirFormTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate());
                intent.putExtra("FormTemplateId", dvirFormTemplate.getCode());
                intent.putExtra("TypeOfForm", reportService.getReportType());
                intent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
                intent.putExtra("TypeOfInspector", reportService.getLastInspector());
                intent.putExtra("TractorTemplateId", template0 != null ? template0.getTemplateId() : dvirFormTemplate.getCode().intValue());
                intent.putExtra("Trailer1TemplateId", template3 != null ? template3.getTemplateId() : dvirFormTemplate.getCode().intValue());
                intent.putExtra("Trailer2TemplateId", template1 != null ? template1.getTemplateId() : dvirFormTemplate.getCode().intValue());
                intent.putExtra("Trailer3TemplateId", template2 != null ? template2.getTemplateId() : dvirFormTemplate.getCode().intValue());
                this.context.startActivity(intent);
                ActivityTransitionHelper.applyTransition((Activity) context, R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        // Delete is shown up to and including CERTIFIED_BY_DRIVER and hidden for any higher
        // progress code.
        holder.getAcivDelete().setVisibility(reportService.getReportProgress() > DVIRProgress.CERTIFIED_BY_DRIVER.getCode() ? View.GONE : View.VISIBLE);
        holder.getAcivDelete().setOnClickListener(view -> {
            // The row is looked up again by the position captured at bind time. If that position
            // is no longer in the list, the result is null and no dialog appears.
            ReportService rService = getReportService(position);
            if(rService != null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                alertDialogBuilder.setCancelable(true).setTitle(context.getString(R.string.warning))
                        .setMessage(context.getString(R.string.text_delete_dvir_report)).setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(context.getString(R.string.accept), (dialog, which) -> {
                            // After the local report is deleted, the list is rebuilt from storage
                            // for the active vehicle's tractor number rather than removing one
                            // item, and the whole list is redrawn.
                            ReportBL.delete(rService.getLocalDVIRReportId());
                            reportServices = ReportBL.GetDVIRAllReports(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                            notifyDataSetChanged();
                            dialog.dismiss();
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // The dialog window is configured after create() and before show().
                WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                alertDialog.show();
            }
        });
    }

    /**
     * Opens a PDF in an external viewer through the application context; a missing file does
     * nothing.
     */
    private static void viewPDF(File file){
        Uri path;
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NO_HISTORY keeps the viewer out of the back stack. NEW_TASK is required because the
            // activity is started from the application context rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                path = Uri.fromFile(file);
            } else {
                path = FileProvider.getUriForFile(MyApplication.GetAppContext(), "rd.HoursOfService.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(path, "application/pdf");
            // With no PDF viewer installed, the exception is swallowed and nothing opens; the
            // callers restore the buttons either way.
            try {
                MyApplication.GetAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the live list size, so it follows the reloaded list after a delete.
        return reportServices.size();
    }

    /**
     * Caches the row's views so binds avoid repeated lookups, and receives DownloadTask results
     * for the downloads it started.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements OnDownloadTaskListener {

        private final LinearLayoutCompat llHasErrors;
        private final MaterialTextView mtType;
        private final MaterialTextView mtEquipment;
        private final MaterialTextView mtInspectedBy;
        private final MaterialTextView mtProgress;
        private final MaterialTextView mtDate;
        private final AppCompatImageView acivDownloadReport;
        private final AppCompatImageView acivDelete;
        private final ProgressBar pwDownloadProgress;


        @SuppressLint("CutPasteId")
        public ViewHolder(View view) {
            super(view);
            llHasErrors = view.findViewById(R.id.llHasErrors);
            mtType = view.findViewById(R.id.mtType);
            mtEquipment = view.findViewById(R.id.mtEquipment);
            mtInspectedBy = view.findViewById(R.id.mtInspectedBy);
            mtProgress = view.findViewById(R.id.mtProgress);
            mtDate = view.findViewById(R.id.mtDate);
            acivDownloadReport = view.findViewById(R.id.acivDownloadReport);
            acivDelete = view.findViewById(R.id.acivDelete);
            pwDownloadProgress = view.findViewById(R.id.pwDownloadProgress);
        }

        public AppCompatImageView getAcivDelete() {
            return acivDelete;
        }

        public AppCompatImageView getAcivDownloadReport() {
            return acivDownloadReport;
        }

        public LinearLayoutCompat getLlHasErrors() {
            return llHasErrors;
        }

        public MaterialTextView getMtDate() {
            return mtDate;
        }

        public MaterialTextView getMtEquipment() {
            return mtEquipment;
        }

        public MaterialTextView getMtInspectedBy() {
            return mtInspectedBy;
        }

        public MaterialTextView getMtProgress() {
            return mtProgress;
        }

        public MaterialTextView getMtType() {
            return mtType;
        }

        public ProgressBar getPwDownloadProgress() {
            return pwDownloadProgress;
        }

        @Override
        public void onDownloadFinished(String fileName) {
            // A null or empty name means the download failed. The progress bar is then hidden
            // and both buttons return so the download can be tried again.
            if(fileName != null && !"".equals(fileName)){
                // On success, the name is resolved in the HOS album directory and the file is
                // opened. The file is also kept as the download button's tag, and the buttons are
                // restored.
                File file = new File(Utils.getAlbumStorageDirHOS() + "/" + fileName);
                viewPDF(file);
                acivDownloadReport.setVisibility(View.VISIBLE);
                acivDelete.setVisibility(View.VISIBLE);
                acivDownloadReport.setTag(file);
                pwDownloadProgress.setVisibility(View.GONE);
            }else{
                acivDownloadReport.setVisibility(View.VISIBLE);
                acivDelete.setVisibility(View.VISIBLE);
                pwDownloadProgress.setVisibility(View.GONE);
            }
        }
    }
}
