package helios.hos.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import helios.hos.ui.activity.VsDVIRInspectionActivity;

import java.util.ArrayList;
import java.util.Objects;

import modelClasses.ReportService;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import utils.ActivityTransitionHelper;
import utils.KeyValue;

/**
 * Dialog for reviewing a pending DVIR that a driver already certified. It picks who reviews the
 * report (mechanic, or another inspector) and the inspector's name, then reopens the report in
 * VsDVIRInspectionActivity at that reviewer's certification stage. The context given at
 * construction must be an Activity. The dialog is built as VsNewDVIRDialogFragment builds its own,
 * from this one's layout and wiring.
 */
public class VsReviewDVIRDialogFragment extends VsNewDVIRDialogFragment {
    public static final String TAG = "VsReviewDVIRDialogFragment";
    private static final String REPORT = "report";
    private ReportService report;
    private KeyValue inspector;

    public VsReviewDVIRDialogFragment(Context context, ReportService report) {
        super(context);
        Bundle args = new Bundle();
        args.putSerializable(REPORT, report);
        setArguments(args);
    }

    // A turned screen rebuilds the dialog with this constructor; the report comes from the arguments.
    public VsReviewDVIRDialogFragment() {
    }

    @Override
    protected int layout() {
        return R.layout.dialog_vs_dvir_review;
    }

    @Override
    protected View configureDialogView(View view) {
        report = (ReportService) requireArguments().getSerializable(REPORT);
        TextInputLayout tilTractorNumber = view.findViewById(R.id.tilTractorNumber);
        AutoCompleteTextView actvInspector = view.findViewById(R.id.actvInspector);
        TextInputLayout tilNameInspector = view.findViewById(R.id.tilNameInspector);
        MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
        MaterialButton mbAccept = view.findViewById(R.id.mbAccept);

        Objects.requireNonNull(tilTractorNumber.getEditText()).setText(report.getTractorNumber());

        // A report the mechanic already certified can only go on to the other inspector. A report
        // certified by a driver can be reviewed by a mechanic, or by another inspector directly
        // (the inspection screen then skips the mechanic stage).
        ArrayList<KeyValue> inspectors = new ArrayList<>();
        if (report.getReportProgress() < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            inspectors.add(new KeyValue(DVIReviewer.MECHANIC.getCode(), DVIReviewer.MECHANIC.getValue()));
        }
        inspectors.add(new KeyValue(DVIReviewer.OTHER.getCode(), DVIReviewer.OTHER.getValue()));
        actvInspector.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, inspectors));
        actvInspector.setText(inspectors.get(0).toString(), false);
        inspector = inspectors.get(0);
        actvInspector.setOnItemClickListener((parent, itemView, position, id) -> inspector = (KeyValue) parent.getItemAtPosition(position));

        mbCancel.setOnClickListener(v -> Objects.requireNonNull(getDialog()).dismiss());

        mbAccept.setOnClickListener(v -> {
            tilNameInspector.setError(null);
            String inspectorName = Objects.requireNonNull(tilNameInspector.getEditText()).getText().toString().trim();

            if (inspectorName.isEmpty()) {
                tilNameInspector.setError(getString(R.string.d_name_of_inspector));
            } else {
                DVIRFormTemplate formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(report.getFormTemplate());
                int[] templateIds = new int[]{formTemplate.getCode(), formTemplate.getCode(), formTemplate.getCode(), formTemplate.getCode()};

                // Defect entries map by position: index 0 is the tractor, 1 to 3 the trailers.
                if (report.getListAssetDVIRDefect() != null && report.getListAssetDVIRDefect().getAssetDVIRDefects() != null) {
                    for (int i = 0; i < report.getListAssetDVIRDefect().getAssetDVIRDefects().size() && i < templateIds.length; i++) {
                        CustomDVIRTemplate template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(report.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        if (template != null) {
                            templateIds[i] = template.getTemplateId();
                        }
                    }
                }

                Intent i = new Intent(context, VsDVIRInspectionActivity.class);
                i.putExtra("TractorTemplateId", templateIds[0]);
                i.putExtra("Trailer1TemplateId", templateIds[1]);
                i.putExtra("Trailer2TemplateId", templateIds[2]);
                i.putExtra("Trailer3TemplateId", templateIds[3]);
                i.putExtra("FormTemplateId", formTemplate.getCode());
                i.putExtra("TypeOfInspector", inspector.getId());
                i.putExtra("TypeOfForm", report.getReportType());
                i.putExtra("DVIRReportId", report.getLocalDVIRReportId());
                i.putExtra("InspectorName", inspectorName);
                // The reviewer's stage: the mechanic certifies as mechanic, anyone else as other.
                i.putExtra("ReportProgress", inspector.getId() == DVIReviewer.MECHANIC.getCode()
                        ? DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()
                        : DVIRProgress.CERTIFIED_BY_OTHER.getCode());
                startActivity(i);
                Objects.requireNonNull(getDialog()).dismiss();
                ActivityTransitionHelper.applyTransition((Activity) context, R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        return view;
    }
}
