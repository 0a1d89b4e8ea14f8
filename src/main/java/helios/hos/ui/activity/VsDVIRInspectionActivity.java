/*
 * Runs a vehicle inspection as a row of tabs in a ViewPager: one tractor tab, up to three trailer
 * tabs and a final tab, moved through with Previous, Next and Finish buttons. onCreate reads the
 * launch extras into public static fields (form template, reviewer, progress stage, stored
 * report), builds the tab list, then wires paging and the Finish checks. Finish checks signatures
 * and remark length, then builds a PDF through CreateFileTask. Its result comes back in
 * onCreateFileFinished, which saves the report through ReportBL and opens the PDF. Leaving before
 * the end saves the partial report as in progress, and onCreate clears the static item and report
 * on every launch.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.Constants;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import helios.hos.adapters.VsInspectionPagerAdapter;
import helios.hos.ui.fragment.VsInspectionFinishFragment;
import helios.hos.ui.fragment.VsTractorInspectionFragment;
import helios.hos.ui.fragment.VsTrailerInspectionFragment;

import interfaces.OnCreateFileListener;
import interfaces.OnReadyToSaveListener;
import interfaces.OnReadyToUploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.Report;
import modelClasses.ReportService;
import modelClasses.dvir.CalculateDVIRRemarksCharacterLimits;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRLanguage;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.TrailerInspectionData;

import services.ApolloLogger;

import tasks.CreateFileTask;

import utils.ActivityTransitionHelper;
import utils.HandlerCompat;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * The activity is its own listener three ways: onReadyToSave raises the save flag, onReadyToUpload
 * either toggles the checks on a tab or starts PDF creation, and onCreateFileFinished takes the
 * task's result.
 */
public class VsDVIRInspectionActivity extends AppCompatActivity implements OnReadyToSaveListener, OnReadyToUploadListener, OnCreateFileListener {
    private static final String TAG = VsDVIRInspectionActivity.class.getSimpleName();

    /**
     * Filled only in getDVIRType and only for custom templates, with the ids of the tractor and
     * trailer templates that were found.
     */
    private List<Integer> templateIds;

    /**
     * The stored report being resumed or reviewed, or null for a new inspection. onCreate sets it
     * to null before getDVIRType may load it, and the back-press and file-finished paths replace
     * it with a new ReportService built from report.
     */
    public static ReportService item;

    /**
     * Working report that the tabs fill. InitUI creates it fresh, and DoTaskPDF writes timestamps
     * and file names into it before passing it to CreateFileTask.
     */
    public static Report report = null;
    /**
     * DVIRProgress code for the stage being certified. It is overwritten only when the
     * ReportProgress extra is present, and because the field is static a value from an earlier
     * launch stays when the extra is missing.
     */
    public static int reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode();
    /**
     * True when an other-party review opens a stored report still at driver or co-driver
     * certification. The accept path then records CERTIFIED_BY_ALL instead of CERTIFIED_BY_OTHER,
     * and the flag is also passed to CreateFileTask.
     */
    public static boolean notMechanicReview = false;

    private MaterialButton mbPrevious, mbNext, mbFinish;
    /**
     * Kept so onDestroy can detach this activity as the task's listener.
     */
    private CreateFileTask createFileTask;

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabs;

    // Tab titles and fragments
    private ArrayList<Integer> tabsTitles;
    private ArrayList<Fragment> fragmentList;

    /**
     * After each toggle in onReadyToUpload, copies the ALL_CHECKED flag of the fragment type on
     * the current tab.
     */
    private boolean allChecked=false;

    /**
     * Set by onReadyToSave. On the last tab, onReadyToUpload starts the PDF only once this is
     * true, and nothing in this class sets it back to false.
     */
    public boolean readyToSave=false;

    /**
     * Both come from getDVIRType, converted from the TypeOfForm and TypeOfInspector codes.
     */
    public static DVIRFormType dvirTypeForm = null;
    public static DVIReviewer dvirReviewer = null;

    /**
     * Set from the FormTemplateId extra. It picks the tractor tab title, decides whether custom
     * templates load, and picks the language dialog for Canadian forms.
     */
    public static DVIRFormTemplate formTemplate = null;

    /**
     * Custom templates per unit, loaded only for CUSTOM_TEMPLATE forms: from intent extras in
     * getDVIRType, or from a stored report's defect list in InitUI.
     */
    public static CustomDVIRTemplate tractorTemplate;
    public static CustomDVIRTemplate trailer1Template;
    public static CustomDVIRTemplate trailer2Template;
    public static CustomDVIRTemplate trailer3Template;

    /**
     * One slot for whichever dialog is current. Every new dialog overwrites it, and onPause and
     * onDestroy dismiss whatever it holds.
     */
    private AlertDialog alertDialog;

    /**
     * App language read in onCreate, used to restore resources after a French report is built.
     */
    private String localeApp;

    /**
     * Language chosen for the PDF, English unless the language dialog picks French.
     */
    private String localeOfReport;

    /**
     * Created empty in InitUI and passed to the remark length check on Finish.
     */
    public static List<Asset> trailers;

    public static String allRemark = "";

    private VsInspectionFinishFragment vsInspectionFinishFragment = null;

    public static Context context;
    /**
     * Localized Resources from Utils.GetResourceByLocale. They are switched to French while a
     * French PDF is built and switched back in onCreateFileFinished.
     */
    public static Resources resources;

    /**
     * Taken from the InspectorName extra and passed to CreateFileTask and report.getReportService.
     */
    public static String inspectorName = "";

    /**
     * Main-thread handler that runs UpdateUI every refreshTime milliseconds. It is created in
     * onStart and set to null in onStop.
     */
    Handler handler;

    int refreshTime = 1000; // 1 second

    /**
     * Goes up by one on each UpdateTime tick and wraps from 59 back to 0.
     */
    private long second = 0;

    /**
     * Epoch seconds at onCreate. timeELapsed holds the last computed difference from it and is
     * stored into the ReportService when the report is saved.
     */
    private long timestampStart;
    private long timeELapsed;

    /**
     * Sets defaults before onCreate runs. timestampStart is replaced with the real start time in
     * onCreate.
     */
    public VsDVIRInspectionActivity() {

        localeApp = DVIRLanguage.en.name();
        localeOfReport = DVIRLanguage.en.name();
        timeELapsed = 0;
        timestampStart = 0;
        second = 0;
    }

    /**
     * Writes the current time into the slot for the stage being certified, names the output files,
     * collects the trailer assets and starts CreateFileTask. The loading dialog shown here stays
     * up until onCreateFileFinished dismisses it.
     */
    private void DoTaskPDF() {
        showDialogLoading();

        // Epoch seconds; the Date below multiplies by 1000 to get back to milliseconds.
        long currentTimestamp = System.currentTimeMillis() / 1000;

        // A mechanic stage writes only the mechanic time. An other-party stage writes its own time
        // and also fills the mechanic time if that is still 0. Every other stage writes both the
        // report time and the driver time.
        if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            report.getMechanicData().setTimestamp(currentTimestamp);
        } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            report.getOtherData().setTimestamp(currentTimestamp);

            if (report.getMechanicData().getTimestamp() == 0) {
                report.getMechanicData().setTimestamp(currentTimestamp);
            }
        } else {
            report.setTimestamp(currentTimestamp);
            report.getDriverData().setTimestamp(currentTimestamp);
        }


        Driver driver = MySingleton.getInstance().getActiveDriver();
        // At mechanic or later stages, onCreate copied the stored report time into report, so the
        // generated names keep the original inspection time rather than now.
        Date formattedDate = new Date(report.getTimestamp() * 1000);
        TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());

        String filename = "";
        String filenameLarge = "";

        // Keeps the stored report's file name when it has one. Otherwise builds "report_normal_" +
        // the formatted date in the driver's time zone + "_" + the driver id + ".pdf".
        if ((item != null) && (item.getFileName() != null) && (item.getFileName().length() > 0)) {
            filename = item.getFileName();
        } else {
            filename = "report_normal_" + Utils.formatReport(formattedDate, timeZone) + "_" + driver.getHosDriverId() + ".pdf";
        }

        report.setFilename(filename);

        // A large file name is set only when pictures exist. Otherwise filenameLarge stays unset
        // and viewPDF opens the normal file.
        if (report.getPictures().size() > 0) {

            if ((item != null) && (item.getFileNameFull() != null) && (item.getFileNameFull().length() > 0)) {
                filenameLarge = item.getFileNameFull();
            } else {
                filenameLarge = "report_big_" + Utils.formatReport(formattedDate, timeZone) + "_" + driver.getHosDriverId() + ".pdf";
            }

            report.setFilenameLarge(filenameLarge);
        }

        List<Asset> assetsToReport = new ArrayList<>();

        // Turns each trailer inspection's asset id into an Asset; ids that AssetBL cannot find are
        // skipped.
        for (TrailerInspectionData trailerInspectionData : report.getListTrailerInspectionData()) {
            Asset asset = AssetBL.GetAssetsById(trailerInspectionData.getAssetId());

            if (asset != null) {
                assetsToReport.add(asset);
            }
        }

        // The task takes the static inspection settings, and the result comes back to this
        // activity through the listener.
        createFileTask = new CreateFileTask(this, formTemplate, inspectorName, reportProgress, dvirReviewer, dvirTypeForm, notMechanicReview, assetsToReport);
        createFileTask.setListener(this);
        createFileTask.execute(report);
    }

    /**
     * Builds the tab titles and fragments as two lists in the same order, one title per fragment,
     * with Finalize added last. onPageSelected and onReadyToUpload treat the last position as the
     * finish page, so new tabs belong before it.
     */
    private void InitUI() {
        // A fresh report on every launch. For later review stages, onCreate copies the stored data
        // into it after this.
        report = new Report();
        trailers = new ArrayList<>();
        tabsTitles = new ArrayList<>();
        fragmentList = new ArrayList<>();

        // Tractor List
        tabsTitles.add(formTemplate == DVIRFormTemplate.CRANE ? R.string.item_dvir_name_crane : R.string.tractor);
        fragmentList.add(VsTractorInspectionFragment.newInstance());

        // A new inspection builds trailer tabs from the vehicle profile. A stored report (item
        // set) builds them from its asset defect list instead.
        if (item == null) {
            // Trailer List
            if ((MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null) && (!MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty())) {
                tabsTitles.add(R.string.trailer_1);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(1));
            }

            if ((MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null) && (!MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty())) {
                tabsTitles.add(R.string.trailer_2);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(2));
            }

            if ((MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null) && (!MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty())) {
                tabsTitles.add(R.string.trailer_3);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(3));
            }
        } else {//REPORT
            // Trailer List
            if ((item.getListAssetDVIRDefect().getAssetDVIRDefects() != null) && (item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 1)) {
                tabsTitles.add(R.string.trailer_1);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(1));
            }

            if ((item.getListAssetDVIRDefect().getAssetDVIRDefects() != null) && (item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 2)) {
                tabsTitles.add(R.string.trailer_2);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(2));
            }

            if ((item.getListAssetDVIRDefect().getAssetDVIRDefects() != null) && (item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 3)) {
                tabsTitles.add(R.string.trailer_3);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(3));
            }

            // For a stored custom-template report, entry i gives the template for the tractor (i =
            // 0) or trailer i. Found template ids are added to item's custom template list, and
            // entries past index 3 are ignored.
            if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE)
                for (int i = 0; i < item.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                    if (i == 0) {
                        tractorTemplate = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());

                        if (tractorTemplate != null)
                            item.getCustomTemplateIds().add(tractorTemplate.getTemplateId());
                    } else if (i == 1) {
                        trailer1Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());

                        if (trailer1Template != null)
                            item.getCustomTemplateIds().add(trailer1Template.getTemplateId());
                    } else if (i == 2) {
                        trailer2Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());

                        if (trailer2Template != null)
                            item.getCustomTemplateIds().add(trailer2Template.getTemplateId());
                    } else if (i == 3) {
                        trailer3Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());

                        if (trailer3Template != null)
                            item.getCustomTemplateIds().add(trailer3Template.getTemplateId());
                    }
                }
        }

        // Finalize is always the last tab, with any trailer tabs before it.
        tabsTitles.add(R.string.finalize);
        fragmentList.add(VsInspectionFinishFragment.newInstance());
    }

    /**
     * Needs the lists from InitUI and the views from LoadingUI, so it must run after both.
     */
    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        VsInspectionPagerAdapter vsInspectionPagerAdapter = new VsInspectionPagerAdapter(this, tabsTitles, fragmentList, getSupportFragmentManager());
        viewPager.setAdapter(vsInspectionPagerAdapter);
        tabs.setupWithViewPager(viewPager);

        // Update navigation buttons on page change
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Previous is enabled only past the first page. The last page swaps Next for Finish
            // and refreshes the finish fragment.
            public void onPageSelected(int position) {
                if (position > 0) {
                    mbPrevious.setTextColor(ContextCompat.getColor(VsDVIRInspectionActivity.this, R.color.cancelTextColor));
                    mbPrevious.setEnabled(true);
                } else {
                    mbPrevious.setTextColor(ContextCompat.getColor(VsDVIRInspectionActivity.this, R.color.statusDisabledTextColor));
                    mbPrevious.setEnabled(false);
                }

                if (position == viewPager.getAdapter().getCount() - 1) {
                    // Takes the finish fragment from the adapter at the current position and keeps
                    // it so the Finish button can run its field check.
                    vsInspectionFinishFragment = (VsInspectionFinishFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    vsInspectionFinishFragment.refreshPage();

                    mbNext.setVisibility(View.GONE);
                    mbFinish.setVisibility(View.VISIBLE);
                } else {
                    mbFinish.setVisibility(View.GONE);
                    mbNext.setVisibility(View.VISIBLE);
                }
            }
        });

        // Previous and Next only move one page back or forward.
        mbPrevious.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));
        mbNext.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));

        // Runs the checks in this order and stops at the first that fails: odometer and location,
        // then driver, mechanic and inspector signatures, then remark length. A true result from
        // validateOdometerAndLocationFields means the fields fail.
        mbFinish.setOnClickListener(v -> {
            if (vsInspectionFinishFragment.validateOdometerAndLocationFields()) {
                Toast.makeText(VsDVIRInspectionActivity.this, getString(R.string.location_empty), Toast.LENGTH_SHORT).show();
                return;
            }

            // Request driver signature
            if (report.getDriverSignature() == null && reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                AlertDialog.Builder alert_ds = new AlertDialog.Builder(VsDVIRInspectionActivity.this, R.style.CustomAlertDialog);
                alert_ds.setCancelable(false)
                        .setTitle(getString(R.string.error_driver_signature_empty_title))
                        .setMessage(getString(R.string.error_driver_signature_empty_message))
                        .setPositiveButton(getString(R.string.accept), (dialog, which) -> dialog.dismiss());
                Dialog dialog_ds = alert_ds.create();
                WindowInsetsHelper.configureDialogWindow(dialog_ds.getWindow());
                dialog_ds.show();

                return;
            }

            // Request mechanic signature
            if (report.getMechanicSignature() == null && reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                AlertDialog.Builder alert_ms = new AlertDialog.Builder(VsDVIRInspectionActivity.this, R.style.CustomAlertDialog);
                alert_ms.setCancelable(false)
                        .setTitle(getString(R.string.error_mechanic_signature_empty_title))
                        .setMessage(getString(R.string.error_mechanic_signature_empty_message))
                        .setPositiveButton(getString(R.string.accept), (dialog, which) -> dialog.dismiss());
                Dialog dialog_ms = alert_ms.create();
                WindowInsetsHelper.configureDialogWindow(dialog_ms.getWindow());
                dialog_ms.show();

                return;
            }

            // Request inspector signature

            if (report.getCarrierSignature() == null && reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                AlertDialog.Builder alert_is = new AlertDialog.Builder(VsDVIRInspectionActivity.this, R.style.CustomAlertDialog);
                alert_is.setCancelable(false)
                        .setTitle(getString(R.string.text_inspector_signature_empty))
                        .setMessage(getString(R.string.message_inspector_signature_empty))
                        .setPositiveButton(getString(R.string.accept), (dialog, which) -> dialog.dismiss());
                Dialog dialog_is = alert_is.create();
                WindowInsetsHelper.configureDialogWindow(dialog_is.getWindow());
                dialog_is.show();
                return;
            }

            // Check if remarks exceed 2048 character limit
            int remarksLength = CalculateDVIRRemarksCharacterLimits.calculateRemarksLength(report, trailers);
            if (remarksLength > 2048) {
                AlertDialog.Builder alertRemarks = new AlertDialog.Builder(VsDVIRInspectionActivity.this, R.style.CustomAlertDialog);
                alertRemarks.setCancelable(false)
                        .setTitle(getString(R.string.alert))
                        .setMessage(getString(R.string.dvir_remark_max_length_warning,
                                2048))
                        .setPositiveButton(getString(R.string.accept), (dialog, which) -> dialog.dismiss());
                Dialog dialogRemarks = alertRemarks.create();
                WindowInsetsHelper.configureDialogWindow(dialogRemarks.getWindow());
                dialogRemarks.show();
                return;
            }

            // Goes on only when getSignatures for the current stage is positive. onReadyToSave
            // runs first so that onReadyToUpload, on this last page, starts the PDF.
            if (report.getSignatures(reportProgress) > 0) {
                onReadyToSave();
                onReadyToUpload();
            }
        });
    }

    /**
     * Binds the views that SetupToolbar and LoadingEvent use, so it runs before both in onCreate.
     */
    private void LoadingUI() {
        // -- VIEW
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        tabs = (TabLayout) findViewById(R.id.tabs);
        mbPrevious = (MaterialButton) findViewById(R.id.mbPrevious);
        mbNext = (MaterialButton) findViewById(R.id.mbNext);
        mbFinish = (MaterialButton) findViewById(R.id.mbFinish);
    }

    /**
     * Adds one template id per unit to item's list: the custom template ids for CUSTOM_TEMPLATE,
     * otherwise the form template code repeated. Trailer entries follow the vehicle profile's
     * trailer numbers. Any exception stops the remaining additions and is sent to Crashlytics.
     */
    private void SetAssetTemplateIdList() {
        try {
            if (item != null) {
                if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE)
                    item.getCustomTemplateIds().add(tractorTemplate.getTemplateId());
                else
                    item.getCustomTemplateIds().add(formTemplate.getCode());

                if ((MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null) && (!MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty())) {
                    if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE)
                        item.getCustomTemplateIds().add(trailer1Template.getTemplateId());
                    else
                        item.getCustomTemplateIds().add(formTemplate.getCode());
                }

                if ((MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null) && (!MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty())) {
                    if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE)
                        item.getCustomTemplateIds().add(trailer2Template.getTemplateId());
                    else
                        item.getCustomTemplateIds().add(formTemplate.getCode());
                }

                if ((MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null) && (!MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty())) {
                    if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE)
                        item.getCustomTemplateIds().add(trailer3Template.getTemplateId());
                    else
                        item.getCustomTemplateIds().add(formTemplate.getCode());
                }
            }
        } catch (Exception ex) {
           Utils.SendErrorToFirebaseCrashlytics("VsDVIRInspectionActivity SetAssetTemplateIdList", ex.getMessage());
        }
    }

    /**
     * The title is the new-inspection string followed by the form name in parentheses.
     * requireNonNull makes a missing action bar fail at once.
     */
    private void SetupToolbar() {
        String toolbarTitle = getResources().getString(R.string.title_activity_new_inspection) + " (" + Utils.getNameDVIR(formTemplate, this) + ")";

        toolbar.setTitle(toolbarTitle);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Removes the pending callback from any earlier handler before making a new one, so repeated
     * onStart calls do not stack two tick chains. Exceptions here are ignored.
     */
    private void StartUIHandler() {
        try {
            // check if the handler was already instantiated
            if (handler != null) {
                // stop the handler and its callback
                handler.removeCallbacks(UpdateUI);
            }
            // create handler on main thread
            handler = HandlerCompat.createMainHandler();

            // schedule the first UI update
            handler.postDelayed(UpdateUI, refreshTime);

        } catch (Exception ex) {

        }
    }

    /**
     * Setting the handler to null also ends the chain, because UpdateUI reposts itself only while
     * the handler is non-null.
     */
    private void StopUIHandler() {
        try {
            if (handler != null) handler.removeCallbacks(UpdateUI);  // stop the handler and its callback
            handler = null;
        } catch (Exception ex) {

        }
    }

    /**
     * Each tick starts a thread that calls UpdateTime, which posts its work back to the UI thread,
     * then reposts itself after refreshTime.
     */
    private Runnable UpdateUI = new Runnable() {
        public void run() {
            try {
                new Thread(() -> {
                    VsDVIRInspectionActivity.this.UpdateTime();
                }).start();

                if (handler != null) {
                    handler.postDelayed(this, refreshTime);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("VsDVIRInspectionActivity UpdateUI", e.getMessage());
            }
        }
    };

    /**
     * On the UI thread, recomputes the seconds since timestampStart and stores them in
     * timeELapsed. For example, a start at 1000 and a tick at 1090 give 90. Math.abs keeps the
     * result positive if the clock moves backwards.
     */
    final void UpdateTime() {
        try {
            runOnUiThread(() -> {
                long timestamp = System.currentTimeMillis() / 1000;

                long timeElapsed = Math.abs(timestamp - timestampStart);

                timeELapsed = timeElapsed;

                if (second < 59) {
                    second = second + 1;
                } else {
                    second = 0;
                }

                // < 24 hrs case handling.
                if (timeElapsed < Constants.TWENTY_FOUR_HOURS /* seconds */) {
                    Utils.FormatDateToString(timestampStart, timestamp, "h ", "m");
                } else {
                    Utils.FormatDateWithDaysToString(timestampStart, timestamp, "d", "h", "m");
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsDVIRInspectionActivity UpdateTime" , ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Reads the launch extras into the static fields. With no extras at all, inspector and form
     * codes stay 0 instead of the getIntExtra defaults of 1 and PRE_TRIP.
     */
    private void getDVIRType() {
        int typeOfInspector = 0;
        int typeOfForm = 0;

        if (getIntent() != null && getIntent().getExtras() != null) {
            typeOfInspector = getIntent().getIntExtra("TypeOfInspector", 1);
            typeOfForm = getIntent().getIntExtra("TypeOfForm", DVIRFormType.PRE_TRIP.getCode());

            if (getIntent().getExtras().containsKey("InspectorName"))
                inspectorName = getIntent().getStringExtra("InspectorName");

            if (getIntent().getExtras().containsKey("ReportProgress"))
                reportProgress = getIntent().getIntExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());

            // Loads the stored report only when DVIRReportId is present and not -1.
            if (getIntent().getExtras().containsKey("DVIRReportId")) {
                int dvirReportId = getIntent().getIntExtra("DVIRReportId", -1);

                if (dvirReportId != -1) {
                    item = ReportBL.GeDVIRReportById(dvirReportId);
                    // For example, a launch at CERTIFIED_BY_OTHER on a report stored at
                    // CERTIFIED_BY_DRIVER sets the flag; the same launch on a mechanic-certified
                    // report clears it.
                    if ((item != null) && (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) && (item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) || item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()))) {
                        notMechanicReview = true;
                    } else {
                        notMechanicReview = false;
                    }
                }
            }
        }

        // Read even without extras; getIntExtra returns 0 when FormTemplateId is absent.
        formTemplate = DVIRFormTemplate.getDDVIRFormTemplate(getIntent().getIntExtra("FormTemplateId", 0));

        // The tractor template id is always looked up. Each trailer template is looked up only
        // when its extra is above 0, and templates not found are left out of templateIds.
        if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
            tractorTemplate = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("TractorTemplateId", 0));

            templateIds = new ArrayList<>();

            if (tractorTemplate != null)
                templateIds.add(tractorTemplate.getTemplateId());

            if (getIntent().getIntExtra("Trailer1TemplateId", 0) > 0) {
                trailer1Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer1TemplateId", 0));

                if (trailer1Template != null)
                    templateIds.add(trailer1Template.getTemplateId());
            }

            if (getIntent().getIntExtra("Trailer2TemplateId", 0) > 0) {
                trailer2Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer2TemplateId", 0));

                if (trailer2Template != null)
                    templateIds.add(trailer2Template.getTemplateId());
            }

            if (getIntent().getIntExtra("Trailer3TemplateId", 0) > 0) {
                trailer3Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer3TemplateId", 0));

                if (trailer3Template != null)
                    templateIds.add(trailer3Template.getTemplateId());
            }
        }

        dvirReviewer = DVIReviewer.getDVIReviewer(typeOfInspector);
        dvirTypeForm = DVIRFormType.getDVIRFormType(typeOfForm);

        // At reviewer level mechanic or above, the stored report takes this reviewer as last
        // inspector, inspectorName as driver name, an empty last name and the current progress.
        if (item != null && dvirReviewer.getCode() >= DVIReviewer.MECHANIC.getCode()) {
            item.setLastInspector(dvirReviewer.getCode());
            item.setDriverName(inspectorName);
            item.setDriverLastName("");
            item.setReportProgress(reportProgress);
        }
    }

    /**
     * A stored report already past in progress just closes. Otherwise item is rebuilt from report
     * as in progress and a confirm dialog saves it on accept. item is replaced before the dialog
     * appears, so Cancel leaves the rebuilt item in place.
     */
    private void handleBackPress() {
        // Handle back press
        if (item != null && item.getReportProgress() > DVIRProgress.IN_PROGRESS.getCode()) {
            finish();
            ActivityTransitionHelper.applyCloseTransition(VsDVIRInspectionActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            // Keeps the local id of the existing record so that saving updates it instead of
            // adding a second one.
            int localDVIRReportId = 0;

            if (item != null) {
                if (item.getLocalDVIRReportId() > 0)
                    localDVIRReportId = item.getLocalDVIRReportId();
            }

            // getReportService copies report into the new ReportService at the in-progress stage.
            item = new ReportService();
            SetAssetTemplateIdList();
            report.getReportService(item, DVIRProgress.IN_PROGRESS.getCode(), inspectorName);
            item.setLocalDVIRReportId(localDVIRReportId);
            item.setTimeElapsed(timeELapsed);
            item.setReportType((dvirTypeForm == null) ? DVIRFormType.PRE_TRIP.getCode() : dvirTypeForm.getCode());
            item.setLastInspector((dvirReviewer == null) ? DVIReviewer.DRIVER.getCode() : dvirReviewer.getCode());
            item.setReportProgress(DVIRProgress.IN_PROGRESS.getCode());
            item.setTimestamp(System.currentTimeMillis() / 1000);
            item.setFileName("");
            item.setStatus(2);
            item.setFormTemplate(formTemplate.name());

            AlertDialog.Builder alert = new AlertDialog.Builder(VsDVIRInspectionActivity.this, R.style.CustomAlertDialog);
            alert.setCancelable(true)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.text_exit_dvir))
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(getString(R.string.accept), (dialog, which) -> {
                        // A local id of 0 means the record was never stored, so it is added and
                        // the returned object replaces item; otherwise the stored record is
                        // updated.
                        if (item != null && item.getLocalDVIRReportId() == 0)
                            item = ReportBL.addDVIRReport(item);
                        else
                            ReportBL.updateDVIRReport(item);

                        finish();
                        ActivityTransitionHelper.applyCloseTransition(VsDVIRInspectionActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
                    });
            alertDialog = alert.create();
            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
            alertDialog.show();
        }
    }

    /**
     * Language picker for Canadian forms, with Spanish hidden and English preselected. The OK
     * button gets its listener after show(), because AlertDialog.getButton returns null before
     * then. That listener replaces the built-in auto-dismiss, so dismiss is called by hand.
     */
    @SuppressLint("InflateParams")
    private void showDialogLanguageDVIR() {
        try {
            // Create custom view layout
            @SuppressLint("InflateParams") View customLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_language_dvir, null, false);

            RadioButton rbEnglish = customLayout.findViewById(R.id.rb_english);
            RadioButton rbFrench = customLayout.findViewById(R.id.rb_french);
            RadioButton rbSpanish = customLayout.findViewById(R.id.rb_spanish);

            
            rbSpanish.setVisibility(View.GONE);
            rbEnglish.setChecked(true);

            // dialog
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            AlertDialog.Builder alert = new AlertDialog.Builder(VsDVIRInspectionActivity.this, R.style.CustomAlertDialog)
                    .setView(customLayout)
                    .setTitle(getString(R.string.list_dvir_language_title))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null);

            alertDialog = alert.create();

            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

            alertDialog.show();

            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets localeOfReport from whichever radio button is checked.
                    if (rbFrench.isChecked()) {
                        localeOfReport = DVIRLanguage.fr.name();
                    }

                    if (rbEnglish.isChecked()) {
                        localeOfReport = DVIRLanguage.en.name();
                    }

                    if (rbSpanish.isChecked()) {
                        localeOfReport = DVIRLanguage.es.name();
                    }

                    // Only French switches the static resources. onCreateFileFinished switches
                    // them back to localeApp.
                    if (localeOfReport.equals(DVIRLanguage.fr.name()))
                        resources = Utils.GetResourceByLocale(localeOfReport, VsDVIRInspectionActivity.this, getWindowManager(), getAssets());

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }

                    // DoTaskPDF shows the loading dialog in alertDialog after this dialog is
                    // dismissed.
                    DoTaskPDF();
                }
            });

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsDVIRInspectionActivity showDialogLanguageDVIR", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Not cancelable. It stays until onCreateFileFinished or onPause dismisses it.
     */
    private void showDialogLoading() {
        AlertDialog.Builder alert = new AlertDialog.Builder(VsDVIRInspectionActivity.this, R.style.CustomAlertDialog);
        alert.setCancelable(false);
        alert.setView(R.layout.dialog_vs_loading);
        alertDialog = alert.create();
        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
        alertDialog.show();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with LocaleManager's locale before any resources are loaded.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. item and report are reset, then getDVIRType fills the statics that
        // InitUI reads, and LoadingUI binds the views before SetupToolbar and LoadingEvent use
        // them.
        super.onCreate(savedInstanceState);
        // Some debugging!
        ApolloLogger.getInstance().d(TAG, "onCreate");

        setContentView(R.layout.activity_vs_inspection);

        item = null;
        report = null;
        timestampStart = System.currentTimeMillis() / 1000;
        getDVIRType();

        InitUI();// Report information
        LoadingUI();
        SetupToolbar();

        localeApp = LocaleManager.getLanguage();
        // Resources start in the app language.
        resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), getAssets());

        // Copy remarks, timestamp, driverData, mechanicData and otherData from the stored report
        if (item != null && report != null && reportProgress >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            report.setRemarks(item.getRemark());
            report.setTimestamp(item.getTimestamp());
            report.setDriverName(item.getDriverName());
            report.setDriverData(item.getDriverData());
            report.setMechanicData(item.getMechanicData());
            report.setOtherData(item.getOtherData());
            report.setHosDVIRReportId(item.getHosDVIRReportId());
        }

        LoadingEvent();

        // The system back action and the toolbar home arrow both go through handleBackPress.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });
    }

    /**
     * Switches resources back if the report was French and dismisses the loading dialog. On
     * success it asks whether to upload: Cancel saves the report as in progress, Accept saves it
     * at its final stage, opens the PDF, deletes signature files and closes. On failure it shows
     * an error.
     */
    @Override
    public void onCreateFileFinished(Boolean fileCreated) {
        if (localeOfReport.equals(DVIRLanguage.fr.name())) {
            resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), getAssets());
        }

        // Expects alertDialog to hold the loading dialog shown by DoTaskPDF.
        alertDialog.dismiss();
        AlertDialog.Builder alert;

        if (fileCreated) {
            alert = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            alert.setCancelable(false)
                    .setTitle(getString(R.string.upload_file_title))
                    .setMessage(getString(R.string.upload_file_content))
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        // Keeps the existing local id, then rebuilds item at the in-progress stage
                        // with the active driver's id and names.
                        int localDVIRReportId = 0;

                        if (item != null) {
                            if (item.getLocalDVIRReportId() > 0)
                                localDVIRReportId = item.getLocalDVIRReportId();
                        }

                        item = new ReportService();
                        SetAssetTemplateIdList();
                        report.getReportService(item, DVIRProgress.IN_PROGRESS.getCode(), inspectorName);
                        item.setLocalDVIRReportId(localDVIRReportId);
                        item.setTimeElapsed(timeELapsed);
                        item.setReportType((dvirTypeForm == null) ? DVIRFormType.PRE_TRIP.getCode() : dvirTypeForm.getCode());
                        item.setLastInspector((dvirReviewer == null) ? DVIReviewer.DRIVER.getCode() : dvirReviewer.getCode());
                        item.setTimestamp(System.currentTimeMillis() / 1000);
                        item.setFileName("");
                        item.setStatus(DVIRProgress.IN_PROGRESS.getCode());
                        item.setFormTemplate(formTemplate.name());
                        item.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                        item.setDriverName(MySingleton.getInstance().getActiveDriver().getFirstName());
                        item.setDriverLastName(MySingleton.getInstance().getActiveDriver().getLastName());

                        // item was just assigned, so only the local id decides between add and
                        // update.
                        if (item != null && item.getLocalDVIRReportId() == 0)
                            item = ReportBL.addDVIRReport(item);
                        else
                            ReportBL.updateDVIRReport(item);

                        dialog.dismiss();
                    })
                    .setPositiveButton(getString(R.string.accept), (dialog, id) -> {
                        // Same rebuild as Cancel, but at the real progress stage.
                        int localDVIRReportId = 0;

                        if (item != null) {
                            if (item.getLocalDVIRReportId() > 0)
                                localDVIRReportId = item.getLocalDVIRReportId();
                        }

                        item = new ReportService();
                        SetAssetTemplateIdList();
                        report.getReportService(item, reportProgress, inspectorName);
                        item.setLocalDVIRReportId(localDVIRReportId);
                        item.setTimeElapsed(timeELapsed);
                        item.setReportType((dvirTypeForm == null) ? DVIRFormType.PRE_TRIP.getCode() : dvirTypeForm.getCode());
                        item.setLastInspector((dvirReviewer == null) ? DVIReviewer.DRIVER.getCode() : dvirReviewer.getCode());
                        item.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                        item.setDriverName(MySingleton.getInstance().getActiveDriver().getFirstName());
                        item.setDriverLastName(MySingleton.getInstance().getActiveDriver().getLastName());
                        // An other-party review of a report that never had a mechanic review goes
                        // straight to CERTIFIED_BY_ALL.
                        if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && notMechanicReview)
                            item.setReportProgress(DVIRProgress.CERTIFIED_BY_ALL.getCode());
                        else
                            item.setReportProgress(reportProgress);

                        item.setFormTemplate(formTemplate.name());
                        item.setStatus(0);

                        if (item != null && item.getLocalDVIRReportId() == 0)
                            item = ReportBL.addDVIRReport(item);
                        else
                            ReportBL.updateDVIRReport(item);

                        // Check if we have a pdf app to view the file
                        viewPDF();

                        // The driver signature file is deleted only at mechanic or later stages;
                        // mechanic and carrier signature files are deleted whenever present.
                        List<File> signatures = new ArrayList<>();

                        if (reportProgress >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode() && report.getDriverSignature() != null)
                            signatures.add(report.getDriverSignature());

                        if (report.getMechanicSignature() != null)
                            signatures.add(report.getMechanicSignature());

                        if (report.getCarrierSignature() != null)
                            signatures.add(report.getCarrierSignature());

                        Utils.DeleteSignatures(signatures);

                        // Runs right after viewPDF starts the viewer, whatever the viewer does.
                        finish();// Close this activity
                        ActivityTransitionHelper.applyCloseTransition(VsDVIRInspectionActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
                    });
        } else {
            alert = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            alert.setCancelable(false)
                    .setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.error_generating_file))
                    .setPositiveButton(getString(R.string.accept), (dialog, id) -> dialog.dismiss());
        }

        alertDialog = alert.create();
        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detached only here, so a result that arrives while paused is still shown.
        if (createFileTask != null) createFileTask.removeListener();

        // Closes any open dialog so it is not left attached to the destroyed window.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

        // Removes the page listener that LoadingEvent added.
        viewPager.clearOnPageChangeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home arrow acts like back, and the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses whatever dialog is open, the loading dialog included.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    // Marks the report as ready to be saved
    @Override
    public void onReadyToSave() {
        readyToSave = true;
    }

    // Toggles all checks on the current tab, or creates the report on the last tab
    @Override
    public void onReadyToUpload() {
        // Tab 0 flips the tractor's static ALL_CHECKED and calls its static updateAll. A trailer
        // tab finds its fragment by the tag built from the pager id and position and calls its
        // updateAll.
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {

            if (viewPager.getCurrentItem() == 0) {
                VsTractorInspectionFragment.ALL_CHECKED = !VsTractorInspectionFragment.ALL_CHECKED;
                VsTractorInspectionFragment.updateAll();
            } else if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                Fragment vsTrailerInspectionFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem());

                // One static flag is shared by every trailer tab.
                VsTrailerInspectionFragment.ALL_CHECKED = !VsTrailerInspectionFragment.ALL_CHECKED;
                ((VsTrailerInspectionFragment) vsTrailerInspectionFragment).updateAll();
            }

            allChecked = (viewPager.getCurrentItem() == 0) ? VsTractorInspectionFragment.ALL_CHECKED : VsTrailerInspectionFragment.ALL_CHECKED;
        } else {
            // On the last tab the PDF starts only once readyToSave is true. Canadian forms choose
            // a language first.
            if (readyToSave) {
                if (Utils.isCanadaDVIR(formTemplate)) {
                    showDialogLanguageDVIR();
                } else
                    DoTaskPDF();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The elapsed-time ticker runs only between onStart and onStop.
        StartUIHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        StopUIHandler();
    }

    /**
     * Opens the large PDF when its name is set, otherwise the normal one, and does nothing if the
     * file is missing. If no viewer is installed, a dialog appears whose accept button closes the
     * activity.
     */
    public void viewPDF() {
        File root = Utils.getAlbumStorageDirHOS();
        File file;

        if (report.getFilenameLarge() != null) {
            file = new File(root.toString() + "/" + report.getFilenameLarge());
        } else {
            file = new File(root.toString() + "/" + report.getFilename());
        }

        if (file.exists()) {
            Intent target = new Intent();
            target.setAction(Intent.ACTION_VIEW);
            target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            Uri uriForView;
            // From Android N on, file Uris passed to other apps are rejected, so a FileProvider
            // content Uri with a read grant is used. The authority must match the provider
            // declared in the manifest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uriForView = Uri.fromFile(file);
            } else {
                String AUTHORITY = "rd.HoursOfService.fileprovider";
                uriForView = FileProvider.getUriForFile(VsDVIRInspectionActivity.this, AUTHORITY, file);
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            target.setDataAndType(uriForView, "application/pdf");

            try {
                // 304 is the request code this call uses.
                startActivityForResult(target, 304);
            } catch (ActivityNotFoundException e) { // User may not have pdf app installed
                AlertDialog.Builder alert = new AlertDialog.Builder(VsDVIRInspectionActivity.this, R.style.CustomAlertDialog);
                alert.setCancelable(false)
                        .setTitle(getString(R.string.error_no_pdf_activity_found))
                        .setPositiveButton(getString(R.string.accept), (dialog, which) -> {
                            finish();
                            ActivityTransitionHelper.applyCloseTransition(VsDVIRInspectionActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
                        });

                alertDialog = alert.create();
                WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
                alertDialog.show();
            }
        }
    }
}
