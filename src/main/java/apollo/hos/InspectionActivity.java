/*
 * Runs a multi-page vehicle inspection report wizard: getDVIRType reads the launching intent for
 * form template, reviewer, form type and an optional stored report, and initList builds the page
 * list (tractor, up to three trailers, remarks). The back and next buttons move `step`, and
 * loadFragment maps it to a page kind and swaps fragments through the back stack. When a page
 * calls onReadyToUpload on the remarks stage after onReadyToSave, the activity stamps timestamps,
 * may ask for the report language, and runs CreateFileTask. onCreateFileFinished then stores a
 * ReportService through ReportBL and opens the PDF. Inspection state lives in public static fields
 * so other classes can read it, and a main-thread handler refreshes an elapsed-time label once a
 * second while the activity is started.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import apollo.hos.fragments.InspectionRemarksFragment;
import apollo.hos.fragments.InspectionTractorFragment;
import apollo.hos.fragments.InspectionTrailerFragment;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRLanguage;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import services.ApolloLogger;

import tasks.CreateFileTask;

import utils.AlertDialogsUtils;
import utils.DialogHandler;
import utils.HandlerCompat;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Acts as the callback target for its pages and the file task: onReadyToSave unlocks saving,
 * onReadyToUpload either toggles the all-checked state or starts PDF generation, and
 * onCreateFileFinished receives the task's result.
 */
public class InspectionActivity extends MyActivity implements OnReadyToSaveListener, OnReadyToUploadListener, OnCreateFileListener {

    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = "InspectionActivity";
    /**
     * getDVIRType only overwrites this when the intent carries a ReportProgress extra; otherwise
     * the static field keeps whatever value it already holds. It decides which signer's timestamp
     * DoTaskPDF stamps and the progress written to the saved report.
     */
    public static int reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode();
    /**
     * Set in getDVIRType from the TypeOfForm code; onBackPressed and onCreateFileFinished fall
     * back to PRE_TRIP when it is null.
     */
    public static DVIRFormType dvirTypeForm;
    /**
     * Set in getDVIRType from the TypeOfInspector code; a code at or above MECHANIC makes
     * getDVIRType rewrite the stored report's inspector fields.
     */
    public static DVIReviewer dvirReviewer;
    public static String inspectorName = "";
    /**
     * The four templates are loaded only for CUSTOM_TEMPLATE, first from intent ids in getDVIRType
     * and again from the stored report's asset entries in initList, which then take precedence.
     */
    public static CustomDVIRTemplate tractorTemplate;
    public static CustomDVIRTemplate trailer1Template;
    public static CustomDVIRTemplate trailer2Template;
    public static CustomDVIRTemplate trailer3Template;
    public static DVIRFormTemplate formTemplate;
    /**
     * True only when an OTHER reviewer opens a stored report certified just by the driver or
     * co-driver; onCreateFileFinished then saves the progress as CERTIFIED_BY_ALL instead of
     * reportProgress.
     */
    public static boolean notMechanicReview = false;
    /**
     * Recreated in initList and filled by the pages; DoTaskPDF stamps it and hands it to
     * CreateFileTask, and it is converted into a ReportService when saving.
     */
    public static Report report;
    /**
     * Always an empty list from initList here; it is passed unchanged to CreateFileTask.
     */
    public static List<Asset> trailers;
    /**
     * Holds the stored report loaded by id, or null for a new inspection; onBackPressed and
     * onCreateFileFinished replace it with a freshly built ReportService before saving.
     */
    public static ReportService item;
    public static String allRemark = "";
    /**
     * `resources` starts with the app locale in onCreate, is switched to French for PDF generation
     * when French is chosen, and is switched back in onCreateFileFinished.
     */
    public static Context context;
    public static Resources resources;
    /**
     * Kept so onDestroy can detach this activity as the task's listener.
     */
    private CreateFileTask task;
    private FloatingActionButton fab;
    /**
     * Wizard position; it is not always a fragmentList index. loadFragment maps it to a page kind,
     * and CRANE or two-page lists only ever use steps 0 and 2.
     */
    private int step = 0;
    private TextView mSubtitle, tvTime, mButtonBack, mButtonNext;
    private TextView mSubtitle3;
    private List<Fragment> fragmentList;
    /**
     * Mirrors the static ALL_CHECKED flag of the current page after each toggle, choosing the fab
     * icon.
     */
    private boolean allChecked = false;
    /**
     * Set by onReadyToSave; onReadyToUpload starts PDF generation only once this is true.
     */
    public boolean readyToSave = false;
    private Handler handler;
    private List<Integer> templateIds;
    private String localeApp = DVIRLanguage.en.name();
    /**
     * Language of the generated PDF, chosen in the language dialog; English unless the user
     * selects French.
     */
    private String localeOfReport = DVIRLanguage.en.name();
    /**
     * Epoch seconds when onCreate ran; the elapsed-time label and the saved time elapsed are
     * measured from it.
     */
    private long timestampStart = 0;
    private int refreshTime = 1000; // 1 segundo
    /**
     * `second` is a tick counter cycling 0 to 59, not derived from the clock; `timeELapsed` is the
     * absolute seconds since timestampStart and is stored on the saved report.
     */
    private long second = 0, timeELapsed = 0;
    /**
     * Only the language dialog; it is dismissed on pause, on destroy and before a new one replaces
     * it.
     */
    private AlertDialog alertDialog;

    /**
     * Shows a loading dialog and greys the fab while the file is built, stamps the signing role's
     * timestamp, derives the PDF file names and starts CreateFileTask. The result arrives in
     * onCreateFileFinished. Timestamps are epoch seconds, for example 5,250 ms becomes 5 s through
     * the integer division.
     */
    private void DoTaskPDF() {
        AlertDialogsUtils.ShowLoadingDialog(InspectionActivity.this, getString(R.string.loading), false);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        long timestamp = (System.currentTimeMillis()) / 1000L;
        // A mechanic certification stamps only the mechanic's data, leaving the driver's original
        // time intact.
        if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            report.getMechanicData().setTimestamp(timestamp);
        } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            report.getOtherData().setTimestamp(timestamp);
            if (report.getMechanicData().getTimestamp() == 0L) {
                report.getMechanicData().setTimestamp(timestamp);
            }
        } else {
            // For a driver, or any other progress code, both the report time and the driver's
            // signing time get the same stamp.
            report.setTimestamp(timestamp);
            report.getDriverData().setTimestamp(timestamp);
        }

        Driver driver = MySingleton.getInstance().getActiveDriver();
        // In the mechanic and other branches the report time is not restamped, so the name uses
        // the time already on the report, copied from the stored report in onCreate when that
        // applies.
        Date d = new Date(report.getTimestamp() * 1000L);
        TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());

        String filename = "";
        // A stored report keeps its existing file name. Otherwise the name is built from the
        // formatted report time and the driver id, e.g. driver id 42 gives
        // report_normal_<formatted time>_42.pdf.
        if (item != null && item.getFileName() != null && item.getFileName().length() > 0) {
            filename = item.getFileName();
        } else {
            filename = "report_normal_" + Utils.formatReport(d, tz) + "_" + String.valueOf(driver.getHosDriverId()) + ".pdf";
        }
        report.setFilename(filename);

        // The large-file name is only set when there are pictures; viewPDF opens that file when
        // the report has one.
        if (report.getPictures().size() > 0) {
            String fileNameLarge = "";
            if (item != null && item.getFileNameFull() != null && item.getFileNameFull().length() > 0) {
                fileNameLarge = item.getFileNameFull();
            } else {
                fileNameLarge = "report_big_" + Utils.formatReport(d, tz) + "_" + String.valueOf(driver.getHosDriverId()) + ".pdf";
            }
            report.setFilenameLarge(fileNameLarge);
        }

        // The task is kept so onDestroy can detach this listener.
        task = new CreateFileTask(this, formTemplate, inspectorName, reportProgress, dvirReviewer, dvirTypeForm, notMechanicReview, trailers);
        // The listener is attached before execute so the result callback can reach
        // onCreateFileFinished.
        task.setListener(this);
        task.execute(report);
    }

    /**
     * Appends one template id per inspected asset to item: the tractor always, then one for each
     * non-empty trailer number on the current vehicle profile. Custom forms add each asset's own
     * template id; other forms repeat the form template's code, so two trailers give three copies
     * of that code. Any exception is reported to Crashlytics and leaves the list as far as it got.
     */
    private void SetAssetTemplateIdList() {
        try {
            if (item != null) {
                if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                    item.getCustomTemplateIds().add(tractorTemplate.getTemplateId());
                } else {
                    item.getCustomTemplateIds().add(formTemplate.getCode());
                }
                if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null &&
                        !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty()) {
                    if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                        item.getCustomTemplateIds().add(trailer1Template.getTemplateId());
                    } else {
                        item.getCustomTemplateIds().add(formTemplate.getCode());
                    }
                }
                if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null &&
                        !MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty()) {
                    if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                        item.getCustomTemplateIds().add(trailer2Template.getTemplateId());
                    } else {
                        item.getCustomTemplateIds().add(formTemplate.getCode());
                    }
                }
                if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null &&
                        !MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty()) {
                    if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                        item.getCustomTemplateIds().add(trailer3Template.getTemplateId());
                    } else {
                        item.getCustomTemplateIds().add(formTemplate.getCode());
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("InspectionActivity.SetAssetTemplateIdList: ", ex.getMessage());
        }
    }

    /**
     * Removing the old handler's pending tick first stops a second callback chain from running
     * after repeated onStart calls. The first tick comes refreshTime ms later.
     */
    private void StartUIHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacks(this.UpdateUI);
            }
            handler = HandlerCompat.createMainHandler();
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception ignore) {
        }
    }

    /**
     * Nulling the handler also stops a tick that is already running, because UpdateUI only reposts
     * while the field is non-null.
     */
    private void StopUIHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacks(this.UpdateUI);
            }
            handler = null;
        } catch (Exception ignore) {
        }
    }

    /**
     * Each tick starts a short worker thread that calls UpdateTime, which posts the label change
     * back to the UI thread. The runnable then reposts itself every refreshTime ms on the current
     * handler.
     */
    private Runnable UpdateUI = new Runnable() {
        @Override
        public void run() {
            try {
                //Recursive call
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        UpdateTime();

                    }
                }).start();
                if (handler != null) {
                    handler.postDelayed(this, refreshTime);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("InspectionActivity.UpdateUI.run: ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        }
    };

    /**
     * Builds the label from whole hours and minutes since timestampStart, switching to a days
     * format at 86400 s (24 h), then appends the tick counter as seconds. The counter goes 0 to 59
     * and then back to 0: at 58 the next tick shows 59, the one after shows 0.
     */
    private void UpdateTime() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis() / 1000;

                    timeELapsed = Math.abs(currentTime - timestampStart);

                    String timeTemp = "";
                    if (second < 59) {
                        second++;
                    } else {
                        second = 0;
                    }

                    if (timeELapsed < 86400) {
                        timeTemp = Utils.FormatDateToString(timestampStart, currentTime, "h ", "m");
                    } else {
                        timeTemp = Utils.FormatDateWithDaysToString(timestampStart, currentTime, "d", "h", "m");
                    }
                    timeTemp = timeTemp + " " + String.valueOf(second) + "s";
                    tvTime.setText(timeTemp);
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("InspectionActivity.UpdateTime: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Reads the launch extras into the static inspection state and loads the stored report when an
     * id is given. This must run before setupToolbar, initUI and initList, which all read
     * formTemplate.
     */
    private void getDVIRType() {
        Intent intent = getIntent();
        int mTypeOfInspector = 0;
        int typeOfForm = 0;

        if (intent != null && intent.getExtras() != null) {
            // With extras present but no inspector key the default is 1; with no extras at all the
            // code stays 0.
            mTypeOfInspector = intent.getIntExtra("TypeOfInspector", 1);
            typeOfForm = intent.getIntExtra("TypeOfForm", DVIRFormType.PRE_TRIP.getCode());
            if (intent.getExtras().containsKey("InspectorName")) {
                inspectorName = intent.getStringExtra("InspectorName");
            }
            if (intent.getExtras().containsKey("ReportProgress")) {
                reportProgress = intent.getIntExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());
            }
            if (intent.getExtras().containsKey("DVIRReportId")) {
                int dvirReportId = intent.getIntExtra("DVIRReportId", -1);
                // -1 means no stored report id was supplied, so item stays null.
                if (dvirReportId != -1) {
                    item = ReportBL.GeDVIRReportById(dvirReportId);
                    // Marks a review by OTHER of a report only the driver or co-driver has
                    // certified; any other combination clears the flag, because the static field
                    // may still hold an earlier value.
                    if (item != null && reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && (item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) || item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()))) {
                        notMechanicReview = true;
                    } else {
                        notMechanicReview = false;
                    }
                }
            }
        }

        // Read outside the extras check; a missing FormTemplateId falls back to code 0, and
        // DVIRFormTemplate maps the code.
        formTemplate = DVIRFormTemplate.getDDVIRFormTemplate(intent.getIntExtra("FormTemplateId", 0));
        if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
            //Get ids for the template
            tractorTemplate = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("TractorTemplateId", 0));
            templateIds = new ArrayList<>();
            if (tractorTemplate != null) {
                templateIds.add(tractorTemplate.getTemplateId());
            }

            // A trailer template is only looked up when its id is positive, and templateIds only
            // gains ids whose lookup found a template.
            if (getIntent().getIntExtra("Trailer1TemplateId", 0) > 0) {
                trailer1Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer1TemplateId", 0));
                if (trailer1Template != null) {
                    templateIds.add(trailer1Template.getTemplateId());
                }
            }

            if (getIntent().getIntExtra("Trailer2TemplateId", 0) > 0) {
                trailer2Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer2TemplateId", 0));
                if (trailer2Template != null) {
                    templateIds.add(trailer2Template.getTemplateId());
                }
            }

            if (getIntent().getIntExtra("Trailer3TemplateId", 0) > 0) {
                trailer3Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer3TemplateId", 0));
                if (trailer3Template != null) {
                    templateIds.add(trailer3Template.getTemplateId());
                }
            }
        }
        dvirReviewer = DVIReviewer.getDVIReviewer(mTypeOfInspector);
        dvirTypeForm = DVIRFormType.getDVIRFormType(typeOfForm);
        // For reviewers coded at or above MECHANIC, the stored report now names the logged-in
        // inspector, with the last name blanked, and takes the current progress code.
        if (item != null && dvirReviewer.getCode() >= DVIReviewer.MECHANIC.getCode()) {
            item.setLastInspector(dvirReviewer.getCode());
            //Logged in user
            item.setDriverName(inspectorName);
            item.setDriverLastName("");
            item.setReportProgress(reportProgress);
        }
    }

    /**
     * Always produces tractor first and remarks last, so the list holds 2 to 5 pages. Trailer
     * pages are added only for United States, custom and Canadian templates. For a stored report
     * their count is its asset entries after the first; e.g. three entries give tractor, trailer
     * 1, trailer 2, remarks. Otherwise each non-empty trailer number on the vehicle profile adds
     * one page.
     */
    private void initList() {
        report = new Report();
        trailers = new ArrayList<>();
        fragmentList = new ArrayList<>();
        fragmentList.add(InspectionTractorFragment.newInstance());
        VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
        if (formTemplate == DVIRFormTemplate.UNITED_STATES || formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE || Utils.isCanadaDVIR(formTemplate)) {
            if (item != null) {
                if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                    // Entries 0 to 3 of the stored report map to the tractor and trailers 1 to 3;
                    // later entries are ignored. Found template ids are appended to item's list.
                    for (int i = 0; i < item.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                        if (i == 0) {
                            tractorTemplate = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                            if (tractorTemplate != null) {
                                item.getCustomTemplateIds().add(tractorTemplate.getTemplateId());
                            }
                        } else if (i == 1) {
                            trailer1Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                            if (trailer1Template != null) {
                                item.getCustomTemplateIds().add(trailer1Template.getTemplateId());
                            }
                        } else if (i == 2) {
                            trailer2Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                            if (trailer2Template != null) {
                                item.getCustomTemplateIds().add(trailer2Template.getTemplateId());
                            }
                        } else if (i == 3) {
                            trailer3Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                            if (trailer3Template != null) {
                                item.getCustomTemplateIds().add(trailer3Template.getTemplateId());
                            }
                        }
                    }
                }
                if (item.getListAssetDVIRDefect().getAssetDVIRDefects() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 1) {
                    fragmentList.add(InspectionTrailerFragment.newInstance(1));
                }
                if (item.getListAssetDVIRDefect().getAssetDVIRDefects() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 2) {
                    fragmentList.add(InspectionTrailerFragment.newInstance(2));
                }
                if (item.getListAssetDVIRDefect().getAssetDVIRDefects() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 3) {
                    fragmentList.add(InspectionTrailerFragment.newInstance(3));
                }
            } else {
                if (vehicle != null && vehicle.getTrailerNumber() != null && !vehicle.getTrailerNumber().isEmpty()) {
                    fragmentList.add(InspectionTrailerFragment.newInstance(1));
                }
                if (vehicle != null && vehicle.getTrailerNumber2() != null && !vehicle.getTrailerNumber2().isEmpty()) {
                    fragmentList.add(InspectionTrailerFragment.newInstance(2));
                }
                if (vehicle != null && vehicle.getTrailerNumber3() != null && !vehicle.getTrailerNumber3().isEmpty()) {
                    fragmentList.add(InspectionTrailerFragment.newInstance(3));
                }
            }
        }
        fragmentList.add(InspectionRemarksFragment.newInstance());
    }

    /**
     * mSubtitle3 only exists for flavors allowed to use all permissions; otherwise it stays null,
     * which is why loadFragment checks it.
     */
    private void initUI() {
        mSubtitle = findViewById(R.id.inspection_subtitle);
        if (Utils.isFlavorAllowToUseAllPermission()) {
            mSubtitle3 = findViewById(R.id.tvTitle2);
        }
        tvTime = findViewById(R.id.tvTime);
        mButtonBack = findViewById(R.id.button_back);
        mButtonNext = findViewById(R.id.button_next);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApolloLogger.getInstance().d(TAG, "fab::onClick");
                // The fab only acts on steps 0 and 1. Step 0 flips the tractor page's static
                // ALL_CHECKED; step 1 flips the trailer flag and refreshes the trailer fragment at
                // that index. The icon then shows an empty box when all are checked, and a checked
                // box otherwise.
                if (step < 2) {
                    if (step == 0) {
                        InspectionTractorFragment.ALL_CHECKED = !InspectionTractorFragment.ALL_CHECKED;
                        InspectionTractorFragment.updateAll();
                    } else {
                        Fragment fra;
                        int index = step;

                        if (index < fragmentList.size()) {
                            fra = fragmentList.get(index);
                        } else {
                            fra = fragmentList.get(fragmentList.size() - 1);
                        }

                        InspectionTrailerFragment.ALL_CHECKED = !InspectionTrailerFragment.ALL_CHECKED;
                        ((InspectionTrailerFragment) fra).updateAll();
                    }
                    allChecked = step == 0 ? InspectionTractorFragment.ALL_CHECKED : InspectionTrailerFragment.ALL_CHECKED;
                    if (allChecked) {
                        fab.setImageResource(R.drawable.ic_check_box_outline_blank_white);
                    } else {
                        fab.setImageResource(R.drawable.ic_check_box_white);
                    }
                }
            }
        });

        mButtonBack.setVisibility(View.INVISIBLE);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CRANE and two-page lists jump straight from remarks (step 2) to step 0.
                // loadFragment(false) pops the back stack instead of replacing, so the previous
                // fragment comes back from the stack.
                if (step > 0) {
                    if (formTemplate.equals(DVIRFormTemplate.CRANE) || fragmentList.size() == 2) {
                        step = 0;
                    } else {
                        step--;
                    }
                    loadFragment(false);
                }
            }
        });
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CRANE and two-page lists jump from 0 to 2, which loadFragment shows as remarks.
                // For example, with two pages step 2 is past the list, so the last fragment,
                // remarks, is used. The next button is hidden on the remarks page.
                if (step <= fragmentList.size()) {
                    if (formTemplate.equals(DVIRFormTemplate.CRANE) || fragmentList.size() == 2) {
                        step = 2;
                    } else {
                        step++;
                    }
                    loadFragment(true);
                }
            }
        });
    }

    /**
     * Maps step to a page kind (0 tractor, 1 trailer, 2 remarks), sets subtitles, buttons and fab,
     * then replaces or pops the fragment. Remapping only applies to non-crane lists of 4 or 5
     * pages: with 4 pages step 2 is a trailer and step 3 is remarks; with 5 pages steps 2 and 3
     * are trailers and step 4 is remarks. A 3-page list uses step 1 as trailer and step 2 as
     * remarks unchanged.
     */
    @SuppressLint("RestrictedApi")
    private void loadFragment(Boolean increment) {
        VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
        int activeFragment = step;
        if (!formTemplate.equals(DVIRFormTemplate.CRANE) && fragmentList.size() >= 4) {
            if (step == 2) {
                activeFragment = 1;
            } else if (step == 3) {
                if (fragmentList.size() != 4) {
                    activeFragment = 1;
                } else {
                    activeFragment = 2;
                }
            } else if (step == 4) {
                activeFragment = 2;
            }
        }
        switch (activeFragment) {
            case 0://Truck Info
                mSubtitle.setText(getString(formTemplate.equals(DVIRFormTemplate.CRANE) ? R.string.crane_information : R.string.tractor_information));
                if (mSubtitle3 != null) {
                    mSubtitle3.setText(getString(formTemplate.equals(DVIRFormTemplate.CRANE) ? R.string.crane_information : R.string.tractor_information));
                }
                mButtonBack.setVisibility(View.INVISIBLE);
                mButtonNext.setVisibility(View.VISIBLE);
                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
                fab.setImageResource(R.drawable.ic_check_box_white);
                fab.setVisibility(View.GONE);
                break;
            case 1://Trailer Info
                String subtitle = getString(R.string.trailer_information);
                if (item != null && item.getListAssetDVIRDefect() != null) {
                    List<AssetDVIRDefect> trailers = item.getListAssetDVIRDefect().getAssetDVIRDefects();
                    // For a stored report the number shown is that of its asset entry at index
                    // step, entry 0 being the tractor.
                    if (trailers != null && trailers.size() > 0 && step > 0 && step <= trailers.size()) {
                        subtitle += " (" + trailers.get(step).getAssetNumber() + ")";
                    }
                } else {
                    // A new inspection takes the trailer number from the vehicle profile matching
                    // the step; an empty number leaves the plain subtitle.
                    if (step == 1) {
                        if (vehicle != null && vehicle.getTrailerNumber() != null && vehicle.getTrailerNumber().length() > 0) {
                            subtitle += " (" + vehicle.getTrailerNumber() + ")";
                        }
                    } else if (step == 2) {
                        if (vehicle != null && vehicle.getTrailerNumber2() != null && vehicle.getTrailerNumber2().length() > 0) {
                            subtitle += " (" + vehicle.getTrailerNumber2() + ")";
                        }
                    } else if (step == 3) {
                        if (vehicle != null && vehicle.getTrailerNumber3() != null && vehicle.getTrailerNumber3().length() > 0) {
                            subtitle += " (" + vehicle.getTrailerNumber3() + ")";
                        }
                    }
                }
                mSubtitle.setText(subtitle);
                if (mSubtitle3 != null) {
                    mSubtitle3.setText(subtitle);
                }
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonNext.setVisibility(View.VISIBLE);
                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
                fab.setImageResource(R.drawable.ic_check_box_white);
                fab.setVisibility(View.GONE);
                break;
            case 2://Remarks
                mSubtitle.setText(getString(R.string.remark));
                if (mSubtitle3 != null) {
                    mSubtitle3.setText(getString(R.string.remark));
                }
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonNext.setVisibility(View.INVISIBLE);
                fab.setVisibility(View.GONE);
                break;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Forward moves replace the container with the page at index step, clamped to the last
        // page, and add the transaction to the back stack. The first call from onCreate puts the
        // tractor page there the same way.
        if (increment) {
            Fragment currentFragment;
            if (step <= fragmentList.size()) {
                // A crane list is only tractor and remarks, so step 2 means index 1.
                if (formTemplate.equals(DVIRFormTemplate.CRANE) && (step == 2)) {
                    currentFragment = fragmentList.get(1);
                } else {
                    int index = step;
                    if (index < fragmentList.size()) {
                        currentFragment = fragmentList.get(index);
                    } else {
                        currentFragment = fragmentList.get(fragmentList.size() - 1);
                    }
                }
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment, currentFragment, null)
                        .addToBackStack(null)
                        .commit();
            }
        } else {
            fragmentManager.popBackStack();
        }
    }

    private void setupToolbar() {
        setTitle(getResources().getString(R.string.title_activity_new_inspection) + " (" + Utils.getNameDVIR(formTemplate, this) + ")");
    }

    /**
     * Offers English or French (Spanish is hidden), with English preselected. The positive
     * button's listener is attached after show(), since only then does getButton return it. Only
     * French swaps `resources` to French before DoTaskPDF; cancel just closes the dialog and
     * nothing is generated.
     */
    private void showDialogLanguageDVIR() {
        try {
            RadioButton rbEnglish, rbFrench, rbSpanish;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.custom_language_dvir, null, false);
            rbEnglish = dialogView.findViewById(R.id.rb_english);
            rbFrench = dialogView.findViewById(R.id.rb_french);
            rbSpanish = dialogView.findViewById(R.id.rb_spanish);
            rbSpanish.setVisibility(View.GONE);
            rbEnglish.setChecked(true);

            // A dialog still showing is dismissed before the field is pointed at the new one, so
            // it is not left on screen.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            alertDialog = new AlertDialog.Builder(this).setView(dialogView).setTitle(getString(R.string.list_dvir_language_title))
                    .setPositiveButton(getString(R.string.ok), null) //Set to null. We override the onclick
                    .setNegativeButton(getString(R.string.cancel), null).create();

            WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

            alertDialog.show();

            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rbFrench.isChecked()) {
                        localeOfReport = DVIRLanguage.fr.name();
                    }
                    if (rbEnglish.isChecked()) {
                        localeOfReport = DVIRLanguage.en.name();
                    }
                    if (rbSpanish.isChecked()) {
                        localeOfReport = DVIRLanguage.es.name();
                    }

                    if (localeOfReport.equals(DVIRLanguage.fr.name())) {
                        resources = Utils.GetResourceByLocale(localeOfReport, InspectionActivity.this, getWindowManager(), getAssets());
                    }
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    DoTaskPDF();
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("InspectionActivity.showDialogLanguageDVIR: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * A stored report already past IN_PROGRESS just closes. Otherwise item is replaced by an
     * in-progress draft built from the current report, and it stays replaced even if the user
     * cancels. The draft keeps the stored local id so that confirming updates that row; an id of 0
     * inserts a new one.
     */
    @Override
    public void onBackPressed() {
        if (item != null && item.getReportProgress() > DVIRProgress.IN_PROGRESS.getCode()) {
            finish();
            return;
        }

        int localId = 0;
        if (item != null && item.getLocalDVIRReportId() > 0) {
            localId = item.getLocalDVIRReportId();
        }
        item = new ReportService();
        SetAssetTemplateIdList();
        report.getReportService(item, DVIRProgress.IN_PROGRESS.getCode(), inspectorName);
        item.setLocalDVIRReportId(localId);
        item.setTimeElapsed(timeELapsed);
        item.setReportType((dvirTypeForm == null ? DVIRFormType.PRE_TRIP : dvirTypeForm).getCode());
        item.setLastInspector((dvirReviewer == null ? DVIReviewer.DRIVER : dvirReviewer).getCode());
        item.setReportProgress(DVIRProgress.IN_PROGRESS.getCode());
        item.setTimestamp(System.currentTimeMillis() / 1000);
        item.setFileName("");
        // Status 2 and an empty file name mark this save as a draft with no PDF yet, unlike the
        // status 0 set after a generated file.
        item.setStatus(2);
        item.setFormTemplate(formTemplate.name());
        DialogHandler.showMessage(this, getString(R.string.warning), getString(R.string.text_exit_dvir), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (item != null && item.getLocalDVIRReportId() == 0) {
                    item = ReportBL.addDVIRReport(item);
                } else {
                    ReportBL.updateDVIRReport(item);
                }
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The order matters: getDVIRType sets formTemplate and item before the toolbar, views and page
     * list use them, and initList must create report and fragmentList before loadFragment and
     * before the stored data is copied in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_inspection);

        // Configure window insets for edge-to-edge display
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.inspection_activity), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The static item could still hold a previous launch's report, so it is cleared before
        // getDVIRType decides whether one is loaded.
        item = null;
        timestampStart = System.currentTimeMillis() / 1000;
        getDVIRType();
        setupToolbar();
        initUI();
        initList();
        fab.bringToFront();
        loadFragment(true);
        localeApp = LocaleManager.getLanguage();
        InspectionActivity.context = this;
        InspectionActivity.resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), getAssets());
        // When a mechanic or later reviewer opens a stored report, its remarks, time, driver name,
        // per-signer data and server id are copied into the new report so the PDF keeps the
        // earlier certification.
        if (item != null && report != null && reportProgress >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

            report.setRemarks(item.getRemark());
            report.setTimestamp(item.getTimestamp());
            report.setDriverName(item.getDriverName());

            report.setDriverData(item.getDriverData());
            report.setMechanicData(item.getMechanicData());
            report.setOtherData(item.getOtherData());

            report.setHosDVIRReportId(item.getHosDVIRReportId());
        }
    }

    /**
     * Restores app-locale resources if French was used for the file. On success it builds the
     * ReportService to save, keeping the stored local id, and asks the user to confirm. On failure
     * it only shows an error and the inspection stays open.
     */
    @Override
    public void onCreateFileFinished(Boolean result) {
        if (localeOfReport.equals(DVIRLanguage.fr.name())) {
            resources = Utils.GetResourceByLocale(localeApp, InspectionActivity.this, getWindowManager(), getAssets());
        }

        if (result) {
            AlertDialogsUtils.HideLoadingDialog(InspectionActivity.this);
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
            int id = 0;
            if (item != null && item.getLocalDVIRReportId() > 0) {
                id = item.getLocalDVIRReportId();
            }
            item = new ReportService();
            SetAssetTemplateIdList();
            report.getReportService(item, reportProgress, inspectorName);
            item.setLocalDVIRReportId(id);
            item.setTimeElapsed(timeELapsed);
            item.setReportType((dvirTypeForm == null ? DVIRFormType.PRE_TRIP : dvirTypeForm).getCode());
            item.setLastInspector((dvirReviewer == null ? DVIReviewer.DRIVER : dvirReviewer).getCode());
            // An OTHER reviewer finishing a report certified only by the driver or co-driver saves
            // it as CERTIFIED_BY_ALL.
            if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && notMechanicReview) {
                item.setReportProgress(DVIRProgress.CERTIFIED_BY_ALL.getCode());
            } else {
                item.setReportProgress(reportProgress);
            }
            item.setFormTemplate(formTemplate.name());
            DialogHandler.showMessage(InspectionActivity.this, getString(R.string.upload_file_title), getString(R.string.upload_file_content), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Save the item
                    item.setStatus(0);
                    // Status 0 marks a completed report. An id of 0 means it was never stored, so
                    // it is inserted and item takes the returned object; otherwise the existing
                    // row is updated.
                    if (item != null && item.getLocalDVIRReportId() == 0) {
                        item = ReportBL.addDVIRReport(item);
                    } else {
                        ReportBL.updateDVIRReport(item);
                    }

                    Utils.deletePictures(report.getPictures(), -1);
                    // The PDF viewer is started before the signature files are passed to
                    // Utils.DeleteSignatures and the activity finishes.
                    viewPDF();
                    List<File> files = new ArrayList<>();
                    // The driver's signature file is only passed for deletion on mechanic-or-later
                    // reviews; mechanic and carrier signatures are passed whenever present.
                    if (reportProgress >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode() && report.getDriverSignature() != null) {
                        files.add(report.getDriverSignature());
                    }
                    if (report.getMechanicSignature() != null) {
                        files.add(report.getMechanicSignature());
                    }
                    if (report.getCarrierSignature() != null) {
                        files.add(report.getCarrierSignature());
                    }
                    Utils.DeleteSignatures(files);
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            AlertDialogsUtils.HideLoadingDialog(InspectionActivity.this);
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
            DialogHandler.showMessage(InspectionActivity.this, getString(R.string.error), getString(R.string.error_generating_file), false, null, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // Detached only here, so a result that arrives while paused is still shown.
            task.removeListener();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * A dismissed language dialog is not restored, so the user has to trigger generation again
     * after returning.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Re-enables and recolors the fab and opens the gate that onReadyToUpload checks before
     * generating the PDF.
     */
    @Override
    public void onReadyToSave() {
        fab.setEnabled(true);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
        readyToSave = true;
    }

    /**
     * On steps 0 and 1 this repeats the fab's all-checked toggle and returns. Any step of 2 or
     * more tries to generate the file once readyToSave is set; in four- or five-page lists that
     * includes trailer steps 2 and 3. Canadian templates ask for the language first.
     */
    @Override
    public void onReadyToUpload() {
        if (step < 2) {
            if (step == 0) {
                InspectionTractorFragment.ALL_CHECKED = !InspectionTractorFragment.ALL_CHECKED;
                InspectionTractorFragment.updateAll();
            } else {
                Fragment fra;
                int index = step;

                if (index < fragmentList.size()) {
                    fra = fragmentList.get(index);
                } else {
                    fra = fragmentList.get(fragmentList.size() - 1);
                }

                InspectionTrailerFragment.ALL_CHECKED = !InspectionTrailerFragment.ALL_CHECKED;
                ((InspectionTrailerFragment) fra).updateAll();
            }
            allChecked = step == 0 ? InspectionTractorFragment.ALL_CHECKED : InspectionTrailerFragment.ALL_CHECKED;
            if (allChecked) {
                fab.setImageResource(R.drawable.ic_check_box_outline_blank_white);
            } else {
                fab.setImageResource(R.drawable.ic_check_box_white);
            }
            return;
        }
        if (readyToSave) {
            //Ask for language
            if (Utils.isCanadaDVIR(formTemplate)) {
                showDialogLanguageDVIR();
            } else {
                DoTaskPDF();
            }
        }
    }

    /**
     * The label ticks only while the activity is started. Hours and minutes come from
     * timestampStart, so time spent stopped still counts, but the seconds counter pauses.
     */
    @Override
    public void onStart() {
        super.onStart();
        StartUIHandler();
    }


    @Override
    public void onStop() {
        super.onStop();
        StopUIHandler();
    }

    /**
     * Opens the large PDF when the report has a large file name, else the normal one; if the file
     * does not exist nothing happens. Below Android N a file Uri is used; from N on a FileProvider
     * content Uri with read permission granted to the viewer. NO_HISTORY keeps the viewer out of
     * the back stack, and with no PDF viewer an error dialog closes the activity.
     */
    public void viewPDF() {
        File file;
        if (report.getFilenameLarge() != null) {
            file = new File(Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge());
        } else {
            file = new File(Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename());
        }
        if (file.exists()) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            Uri uri;
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(this, "rd.HoursOfService.fileprovider", file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            i.setDataAndType(uri, "application/pdf");
            try {
                startActivityForResult(i, 304);
            } catch (ActivityNotFoundException e) {
                //No application found to show PDF
                DialogHandler.showMessage(this, getString(R.string.error), getString(R.string.error_no_pdf_activity_found), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InspectionActivity.this.finish();
                    }
                }, null);
            }
        }
    }
}
