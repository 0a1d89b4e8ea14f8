package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.ReportsAdapter;
import apollo.hos.fragments.NewDVIRDialogFragment;
import apollo.hos.fragments.ReviewDVIRDialogFragment;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;

import services.ApolloLogger;

import utils.MyActivity;
import utils.MySingleton;

/**
 * DVIR history of the current tractor (ReportsAdapter, whose first row is the column header) with
 * the button that starts a new inspection, resumes the one in progress or opens the review of the
 * pending report.
 */
public class ReportsActivity extends MyActivity {

    private static final String TAG = "ReportsActivity";

    private RecyclerView rvReports;
    private TextView tvEmptyView;
    private ReportsAdapter reportsAdapter;

    private void LoadingUI() {
        rvReports = findViewById(R.id.rvReports);
        tvEmptyView = findViewById(R.id.tv_empty_view);
        FloatingActionButton fab = findViewById(R.id.fab);

        rvReports.setLayoutManager(new LinearLayoutManager(this));
        reportsAdapter = new ReportsAdapter(LoadReports(), MySingleton.getInstance().getActiveDriver());
        rvReports.setAdapter(reportsAdapter);

        fab.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "fab::onClick");
            ReportService inspectionOpen = ReportBL.ValidateNotExistPendingInspection();
            FragmentManager fm = getSupportFragmentManager();

            // No open inspection starts a new one, one in progress is resumed, any other pending
            // report is offered for review.
            if (inspectionOpen == null) {
                NewDVIRDialogFragment pickerDialog = new NewDVIRDialogFragment(this);
                pickerDialog.show(fm, NewDVIRDialogFragment.TAG);
            } else if (inspectionOpen.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
                startActivity(GetInspectionIntent(inspectionOpen));
            } else {
                ReviewDVIRDialogFragment pickerDialog = new ReviewDVIRDialogFragment(this, inspectionOpen);
                pickerDialog.show(fm, ReviewDVIRDialogFragment.TAG);
            }
        });
    }

    /**
     * Intent that reopens a stored report in InspectionActivity. Defect entry 0 is the tractor,
     * 1 to 3 the trailers; a unit without a custom template gets the form template code.
     */
    private Intent GetInspectionIntent(ReportService report) {
        CustomDVIRTemplate[] templates = new CustomDVIRTemplate[4];
        List<AssetDVIRDefect> defects = report.getListAssetDVIRDefect().getAssetDVIRDefects();
        for (int i = 0; i < defects.size() && i < templates.length; i++) {
            templates[i] = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(defects.get(i).getTemplateId());
        }
        DVIRFormTemplate formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(report.getFormTemplate());

        Intent intent = new Intent(this, InspectionActivity.class);
        intent.putExtra("TractorTemplateId", templates[0] != null ? templates[0].getTemplateId() : formTemplate.getCode());
        intent.putExtra("Trailer1TemplateId", templates[1] != null ? templates[1].getTemplateId() : formTemplate.getCode());
        intent.putExtra("Trailer2TemplateId", templates[2] != null ? templates[2].getTemplateId() : formTemplate.getCode());
        intent.putExtra("Trailer3TemplateId", templates[3] != null ? templates[3].getTemplateId() : formTemplate.getCode());
        intent.putExtra("TypeOfInspector", report.getLastInspector());
        intent.putExtra("TypeOfForm", report.getReportType());
        intent.putExtra("FormTemplateId", formTemplate.getCode());
        intent.putExtra("DVIRReportId", report.getLocalDVIRReportId());
        intent.putExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());
        return intent;
    }

    /**
     * The reports of the current tractor, with the header placeholder at index 0 that
     * ReportsAdapter draws as column titles.
     */
    private List<ReportService> LoadReports() {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        List<ReportService> reports = ReportBL.GetDVIRAllReports(vehicleProfile != null ? vehicleProfile.getTractorNumber() : null);
        tvEmptyView.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
        reports.add(0, new ReportService());
        return reports;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_reports);
        setTitle(getString(R.string.dvir_history));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        LoadingUI();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports saved or reviewed on other screens show when coming back.
        reportsAdapter.setReportServices(LoadReports());
    }
}
