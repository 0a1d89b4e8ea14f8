/*
 * Shows a summary of one DVIR report (tractor, inspection time in the driver's time zone, form
 * type and progress). On Review it opens InspectionActivity with what that screen needs to record
 * the next certification. The report's progress code decides which reviewer choices are offered,
 * and the chosen reviewer decides the progress code passed on. Templates are resolved per unit
 * from the report's defect entries through CustomDVIRTemplateBL, with the report's form template
 * as fallback. The report given to the constructor is read both when the view is wired and when
 * Review is pressed.
 */
package apollo.hos.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import apollo.hos.InspectionActivity;
import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MySingleton;

/**
 * Dialog for the last DVIR that is certified but not yet by all: it shows the report and lets a
 * mechanic (while no mechanic has certified it) or another reviewer certify it in
 * InspectionActivity. The context passed in must be an Activity. The dialog is built as
 * NewDVIRDialogFragment builds its own, from this one's layout and wiring.
 */
public class ReviewDVIRDialogFragment extends NewDVIRDialogFragment {

    public static final String TAG = ReviewDVIRDialogFragment.class.getSimpleName();

    /**
     * Read when the view is wired and again on each Review press; nothing here reloads it in
     * between.
     */
    private final ReportService report;

    public ReviewDVIRDialogFragment(Context context, ReportService report) {
        super(context);
        this.report = report;
    }

    @Override
    protected View configureDialogView(View v) {
        TextView tvReportInfo = v.findViewById(R.id.tvReportInfo);
        Spinner spInspector = v.findViewById(R.id.spInspector);
        EditText etNameInspector = v.findViewById(R.id.etNameInspector);
        Button btnCancel = v.findViewById(R.id.btnCancel);
        Button btnReview = v.findViewById(R.id.btnReview);

        Driver driver = MySingleton.getInstance().getActiveDriver();
        // hh with a gives a 12-hour clock; without an active driver the device's default time zone
        // applies, and an unknown zone ID falls back to GMT.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a (z)", Locale.US);
        if (driver != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        }
        // A report type of 0 is shown as pre-trip; if getDVIRFormType returns null the type line
        // is left empty.
        DVIRFormType formType = report.getReportType() == 0 ? DVIRFormType.PRE_TRIP : DVIRFormType.getDVIRFormType(report.getReportType());
        DVIRProgress progress = null;
        // Scans every progress value and keeps the last whose code matches; a null or unmatched
        // progress leaves the progress line out.
        for (DVIRProgress item : DVIRProgress.values()) {
            if (report.getReportProgress() != null && item.getCode() == report.getReportProgress()) {
                progress = item;
            }
        }
        // Report timestamps are in seconds.
        String info = getString(R.string.tractor_number) + ": " + report.getTractorNumber()
                + "\n" + getString(R.string.text_date_inspected) + ": " + dateFormat.format(new Date(report.getTimestamp() * 1000L))
                + "\n" + getString(R.string.text_inspection_type) + ": " + (formType != null ? formType.getValue() : "")
                + (progress != null ? "\n" + getString(progress.getValue()) : "");
        tvReportInfo.setText(info);

        // A mechanic reviews only a report no mechanic has certified yet; another reviewer can
        // always review it (the inspection screen then skips the mechanic stage).
        List<KeyValue> reviewers = new ArrayList<>();
        // A report with no progress counts as 0, so the mechanic option is offered; once the
        // progress reaches the CERTIFIED_BY_MECHANIC code, only the other reviewer is listed.
        int reportProgress = report.getReportProgress() != null ? report.getReportProgress() : 0;
        if (reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            reviewers.add(new KeyValue(DVIReviewer.MECHANIC.getCode(), DVIReviewer.MECHANIC.getValue()));
        }
        reviewers.add(new KeyValue(DVIReviewer.OTHER.getCode(), DVIReviewer.OTHER.getValue()));
        spInspector.setAdapter(new KeyValueSpinner(context, reviewers));

        btnCancel.setOnClickListener(view -> dismiss());

        btnReview.setOnClickListener(view -> {
            // A blank or whitespace-only name marks the field and keeps the dialog open.
            String name = etNameInspector.getText().toString().trim();
            if (name.isEmpty()) {
                etNameInspector.setError(getString(R.string.field_required));
                return;
            }
            KeyValue reviewer = (KeyValue) spInspector.getSelectedItem();
            // Any reviewer other than mechanic is recorded as certified by other.
            int progressCode = reviewer.getId() == DVIReviewer.MECHANIC.getCode() ?
                    DVIRProgress.CERTIFIED_BY_MECHANIC.getCode() : DVIRProgress.CERTIFIED_BY_OTHER.getCode();

            // Defect entry 0 is the tractor, 1 to 3 the trailers; a unit without a custom template
            // gets the form template code.
            CustomDVIRTemplate[] templates = new CustomDVIRTemplate[4];
            List<AssetDVIRDefect> defects = report.getListAssetDVIRDefect().getAssetDVIRDefects();
            // Bounded by both the defect list and the four slots: entries past the fourth are
            // ignored, and units with no entry keep a null slot.
            for (int i = 0; i < defects.size() && i < templates.length; i++) {
                templates[i] = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(defects.get(i).getTemplateId());
            }
            DVIRFormTemplate formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(report.getFormTemplate());

            Intent intent = new Intent(context, InspectionActivity.class);
            // Each slot uses its custom template's ID or else the form template code; with two
            // defect entries whose templates are both found, trailers 2 and 3 get the form
            // template code.
            intent.putExtra("TractorTemplateId", templates[0] != null ? templates[0].getTemplateId() : formTemplate.getCode());
            intent.putExtra("Trailer1TemplateId", templates[1] != null ? templates[1].getTemplateId() : formTemplate.getCode());
            intent.putExtra("Trailer2TemplateId", templates[2] != null ? templates[2].getTemplateId() : formTemplate.getCode());
            intent.putExtra("Trailer3TemplateId", templates[3] != null ? templates[3].getTemplateId() : formTemplate.getCode());
            intent.putExtra("TypeOfInspector", reviewer.getId());
            // The raw report type is passed, so 0 stays 0 here even though the summary shows it as
            // pre-trip.
            intent.putExtra("TypeOfForm", report.getReportType());
            intent.putExtra("FormTemplateId", formTemplate.getCode());
            intent.putExtra("DVIRReportId", report.getLocalDVIRReportId());
            intent.putExtra("InspectorName", name);
            // The progress this review will record, not the report's current one.
            intent.putExtra("ReportProgress", progressCode);
            startActivity(intent);
            dismiss();
        });

        return v;
    }

    @Override
    protected int layout() {
        return R.layout.custom_dvir_review;
    }
}
