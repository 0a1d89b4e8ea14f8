/*
 * Lists the DVIR reports for the current tractor and lets the driver start or continue an
 * inspection. Each onResume reloads the reports, looks up the views, then wires the buttons and
 * RecyclerView, in that order, since the wiring needs both data and views. The new-DVIR button
 * asks ReportBL for a pending inspection: with none it opens the new-DVIR dialog, with one in
 * progress it opens the inspection screen with its assets' template ids, and otherwise it opens
 * the review dialog. The four template fields only carry values from that lookup into the intent.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.button.MaterialButton;

import helios.hos.adapters.VsReportServiceAdapter;
import helios.hos.ui.fragment.VsNewDVIRDialogFragment;
import helios.hos.ui.fragment.VsReviewDVIRDialogFragment;

import java.util.List;
import java.util.Objects;

import modelClasses.ReportService;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;

import services.ApolloLogger;

import utils.ActivityTransitionHelper;
import utils.LocaleManager;
import utils.MySingleton;

public class VsDVIRReportsActivity extends AppCompatActivity {

    private static final String TAG = "VsDVIRReportsActivity";
    private MaterialButton mbNewDVIR;
    private List<ReportService> reportServices;
    private RecyclerView rvReportServices;
    private VsReportServiceAdapter vsReportServiceAdapter;
    /**
     * Filled from the pending report's defect entries on each click; null means no template was
     * found for that slot.
     */
    private CustomDVIRTemplate tractorTemplateSelected = null;
    private CustomDVIRTemplate trailer1TemplateSelected = null;
    private CustomDVIRTemplate trailer2TemplateSelected = null;
    private CustomDVIRTemplate trailer3TemplateSelected = null;
    private MaterialButton mbBack;

    //region INIT
    private void InitUI() {
        // Runs on every resume, so coming back from an inspection shows a fresh list for the
        // tractor number in MySingleton's vehicle profile.
        reportServices = ReportBL.GetDVIRAllReports(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
    }
    //endregion

    private void LoadingEvent() {
        mbNewDVIR.setOnClickListener(v -> {

            // A null result means no pending inspection exists.
            ReportService report = ReportBL.ValidateNotExistPendingInspection();
            FragmentManager fragmentManager = getSupportFragmentManager();

            if (report == null) {
                VsNewDVIRDialogFragment dialogFragment = new VsNewDVIRDialogFragment(this);
                dialogFragment.show(fragmentManager, VsNewDVIRDialogFragment.TAG);
            } else {
                // Progress codes are compared with equals, so this branch runs only when the
                // stored value matches IN_PROGRESS exactly; any other pending progress goes to the
                // review dialog.
                if (report.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {
                    // Defect entries map by position: index 0 is the tractor, 1 to 3 are trailers,
                    // and any later entries are ignored. These fields are cleared on each click.
                    tractorTemplateSelected = null;
                    trailer1TemplateSelected = null;
                    trailer2TemplateSelected = null;
                    trailer3TemplateSelected = null;
                    // Each template is looked up through CustomDVIRTemplateBL by the entry's
                    // template id and may come back null, which triggers the form template
                    // fallback below.
                    for (int i = 0; i < report.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                        if (i == 0) {
                            tractorTemplateSelected = (CustomDVIRTemplateBL.GetCustomDVIRTemplateById(report.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId()));
                        } else if (i == 1) {
                            trailer1TemplateSelected = (CustomDVIRTemplateBL.GetCustomDVIRTemplateById(report.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId()));
                        } else if (i == 2) {
                            trailer2TemplateSelected = (CustomDVIRTemplateBL.GetCustomDVIRTemplateById(report.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId()));
                        } else if (i == 3) {
                            trailer3TemplateSelected = (CustomDVIRTemplateBL.GetCustomDVIRTemplateById(report.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId()));
                        }
                    }
                    DVIRFormTemplate formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(report.getFormTemplate());
                    Intent intent = new Intent(VsDVIRReportsActivity.this, VsDVIRInspectionActivity.class);

                    // Each slot without a custom template falls back to the form template's code.
                    // For a report with two defect entries whose templates resolve, the tractor
                    // and trailer 1 get their own template ids while trailers 2 and 3 both get the
                    // form template code.
                    intent.putExtra("TractorTemplateId", tractorTemplateSelected != null ? tractorTemplateSelected.getTemplateId() : formTemplate.getCode());
                    intent.putExtra("Trailer1TemplateId", trailer1TemplateSelected != null ? trailer1TemplateSelected.getTemplateId() : formTemplate.getCode());
                    intent.putExtra("Trailer2TemplateId", trailer2TemplateSelected != null ? trailer2TemplateSelected.getTemplateId() : formTemplate.getCode());
                    intent.putExtra("Trailer3TemplateId", trailer3TemplateSelected != null ? trailer3TemplateSelected.getTemplateId() : formTemplate.getCode());
                    intent.putExtra("TypeOfInspector", report.getLastInspector());
                    intent.putExtra("TypeOfForm", report.getReportType());
                    intent.putExtra("FormTemplateId", formTemplate.getCode());
                    intent.putExtra("DVIRReportId", report.getLocalDVIRReportId());
                    // The inspection screen is started with CERTIFIED_BY_DRIVER as its progress,
                    // not the report's current IN_PROGRESS value.
                    intent.putExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());

                    startActivity(intent);
                    ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    VsReviewDVIRDialogFragment dialogFragment = new VsReviewDVIRDialogFragment(this, report);
                    dialogFragment.show(fragmentManager, VsReviewDVIRDialogFragment.TAG);
                }
            }


        });
        // The back button reuses onBackPressed so it closes with the same transition as the system
        // back key.
        mbBack.setOnClickListener(v -> this.onBackPressed());
        vsReportServiceAdapter = new VsReportServiceAdapter(reportServices, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A new adapter and listeners replace the previous ones on each resume.
        rvReportServices.setHasFixedSize(true);
        rvReportServices.setLayoutManager(layoutManager);
        rvReportServices.setAdapter(vsReportServiceAdapter);
    }

    private void LoadingUI() {
        mbNewDVIR = (MaterialButton) findViewById(R.id.mbNewDVIR);
        rvReportServices = (RecyclerView) findViewById(R.id.rvReportServices);
        mbBack = findViewById(R.id.mbBack);
    }

    /**
     * Scans the given list in order and returns the first template whose id equals id, or null
     * when none matches or the list is empty.
     */
    public CustomDVIRTemplate GetCustomDVIRTemplateById(List<CustomDVIRTemplate> customDVIRTemplates, int id) {
        for (CustomDVIRTemplate customDVIRTemplate : customDVIRTemplates) {
            if (customDVIRTemplate.getTemplateId() == id) {
                return customDVIRTemplate;
            }
        }
        return null;
    }


    //region OVERRIDE
    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context so resources load in the app's chosen language.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onBackPressed() {
        finish();
        // The close transition is applied right after finish so the screen leaves with a slide
        // animation.
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_vs_reports);
        // requireNonNull throws at once if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.dvir_history);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter drops its reference to this activity; the null check covers a
        // destroy before onResume ever ran.
        if (rvReportServices != null)
            rvReportServices.setAdapter(null);
        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow closes the screen like back, and the event is still passed
            // to super.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume both set the start flag and record this activity in MySingleton;
        // onDestroy clears the flag for it.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        InitUI();
        LoadingUI();
        LoadingEvent();
    }
    //endregion
}
