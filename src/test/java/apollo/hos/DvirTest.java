package apollo.hos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import apollo.hos.fragments.NewDVIRDialogFragment;
import apollo.hos.fragments.ReviewDVIRDialogFragment;

import bussinessLogic.ReportBL;

import com.google.android.material.textfield.TextInputLayout;

import helios.hos.ui.activity.VsDVIRInspectionActivity;
import helios.hos.ui.activity.VsDVIRReportsActivity;
import helios.hos.ui.fragment.VsNewDVIRDialogFragment;
import helios.hos.ui.fragment.VsReviewDVIRDialogFragment;
import helios.hos.ui.fragment.VsTrailerInspectionFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleCondition;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.requests.DVIRReportsRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.Phone;
import testsupport.Screen;
import testsupport.Session;

import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Vehicle inspections. The driver's inspection with a defect is signed, made into a PDF,
 * stored and uploaded, and stays open for review; in the first UI a mechanic repairs the defect
 * and another reviewer closes the report, after which a new inspection can start; one without a
 * defect needs no review.
 */
@RunWith(RobolectricTestRunner.class)
public class DvirTest {

    @Before
    public void setUp() {
        Screen.forgetFileProviders();
    }

    @After
    public void tearDown() {
        Session.stop();
    }

    /** Logs the driver in on the Vs screens and opens a new inspection with the dialog's defaults. */
    private static VsDVIRInspectionActivity openVsInspection() throws Exception {
        Phone.start(true);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.menu(main, R.id.InspectionDVIR);
        VsDVIRReportsActivity reports = Phone.next();
        Phone.click(reports, R.id.mbNewDVIR);
        dialogOf(reports, VsNewDVIRDialogFragment.TAG).findViewById(R.id.mbAccept).performClick();
        return Phone.next();
    }

    /** Pages to the end of the inspection, fills the odometer and location, and signs it. */
    private static void signAtTheEnd(VsDVIRInspectionActivity inspection) throws Exception {
        while (inspection.findViewById(R.id.mbFinish).getVisibility() != View.VISIBLE) {
            Phone.click(inspection, R.id.mbNext);
        }
        ((TextInputLayout) inspection.findViewById(R.id.tilOdometer)).getEditText().setText("120500");
        ((TextInputLayout) inspection.findViewById(R.id.tilLocation)).getEditText().setText("Chicago, IL");
        Phone.click(inspection, R.id.llSignDVIR);
        sign(inspection, R.id.mbAccept);
    }

    @Test
    public void vsInspectionWithADefectIsUploadedAndWaitsForReview() throws Exception {
        VsDVIRInspectionActivity inspection = openVsInspection();

        Screen.layOut(inspection.getWindow().getDecorView()).findViewById(R.id.ll_minor).performClick();
        signAtTheEnd(inspection);
        Phone.click(inspection, R.id.mbFinish);
        assertTrue(Phone.waitFor(() -> Phone.texts(inspection).contains(inspection.getString(R.string.upload_file_title)), 30000));
        Screen.confirm(inspection);

        ReportService stored = ReportBL.GetDVIRAllReports().get(0);
        assertEquals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode(), (int) stored.getReportProgress());
        assertEquals(VehicleCondition.DEFECTS_NOT_CORRECTED.ordinal(), stored.getCondition());
        assertEquals(1, stored.getListAssetDVIRDefect().getAssetDVIRDefects().get(0).getDefectiveItems().size());
        assertTrue(new File(Utils.getAlbumStorageDirHOS(), stored.getFileName()).length() > 0);

        // The services the app started after the login upload it.
        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            return ReportBL.GetDVIRAllReports().get(0).getStatus() == 2;
        }, 60000));
        DVIRReportsRequest request = new DVIRReportsRequest();
        request.setHOSClientId(501);
        request.setHOSDriverId(1001);
        request.setTractorId(301);
        request.setTractorNumber("TR-118");
        List<ReportService> onServer = WebServiceControl.GetReports(request);
        assertEquals(stored.getFileName(), onServer.get(0).getFileName());
        assertEquals(1, onServer.get(0).getListAssetDVIRDefect().getAssetDVIRDefects().get(0).getDefectiveItems().size());

        // The history lists the report; without its PDF on the phone it is fetched and opened.
        File pdf = new File(Utils.getAlbumStorageDirHOS(), stored.getFileName());
        byte[] made = Files.readAllBytes(pdf.toPath());
        assertTrue(pdf.delete());
        ActivityController<VsDVIRReportsActivity> screen = Robolectric.buildActivity(VsDVIRReportsActivity.class).setup();
        VsDVIRReportsActivity reports = screen.get();
        Phone.idle(100);
        assertTrue(Phone.texts(reports).contains("TR-118"));
        // (The PDF viewer opened when the report was made is gone.)
        while (shadowOf(reports.getApplication()).getNextStartedActivity() != null) ;
        Screen.row(reports.findViewById(R.id.rvReportServices), 0).findViewById(R.id.acivDownloadReport).performClick();
        assertTrue(Phone.waitFor(() -> Phone.peekNext() != null, 20000));
        assertEquals(Intent.ACTION_VIEW, Phone.peekNext().getAction());
        assertArrayEquals(made, Files.readAllBytes(pdf.toPath()));

        // A new DVIR first asks for the review of this one.
        Phone.click(reports, R.id.mbNewDVIR);
        assertNotNull(reports.getSupportFragmentManager().findFragmentByTag(VsReviewDVIRDialogFragment.TAG));
        assertNull(reports.getSupportFragmentManager().findFragmentByTag(VsNewDVIRDialogFragment.TAG));

        // The phone turns while the review dialog shows: it is built again for the same report.
        screen.recreate();
        Phone.idle(100);
        assertEquals("TR-118", ((TextInputLayout) dialogOf(screen.get(), VsReviewDVIRDialogFragment.TAG)
                .findViewById(R.id.tilTractorNumber)).getEditText().getText().toString());
    }

    @Test
    public void vsInspectionMadeWhileTheScreenIsOffIsOfferedOnReturn() throws Exception {
        VsDVIRInspectionActivity inspection = openVsInspection();
        signAtTheEnd(inspection);

        // The screen turns off for a few seconds while the PDF is being made.
        inspection.findViewById(R.id.mbFinish).performClick();
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(inspection);
        phone.callActivityOnStop(inspection);
        Phone.idle(3000);
        phone.callActivityOnRestart(inspection);
        phone.callActivityOnStart(inspection);
        phone.callActivityOnResume(inspection);
        assertTrue(Phone.waitFor(() -> Phone.texts(inspection).contains(inspection.getString(R.string.upload_file_title)), 30000));
        Screen.confirm(inspection);
        assertEquals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode(), (int) ReportBL.GetDVIRAllReports().get(0).getReportProgress());
    }

    @Test
    public void vsNewInspectionUnderCanadianRulesStartsTheTypeItShows() throws Exception {
        Phone.start(true);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        MySingleton.getInstance().getActiveDriver().setRuleSet(5);
        Phone.menu(main, R.id.InspectionDVIR);
        VsDVIRReportsActivity reports = Phone.next();
        Phone.click(reports, R.id.mbNewDVIR);
        Dialog dialog = dialogOf(reports, VsNewDVIRDialogFragment.TAG);
        assertEquals(DVIRFormType.POST_TRIP.getValue(), ((TextView) dialog.findViewById(R.id.actvTypeForm)).getText().toString());
        dialog.findViewById(R.id.mbAccept).performClick();
        assertEquals(DVIRFormType.POST_TRIP.getCode(), Phone.peekNext().getIntExtra("TypeOfForm", 0));
    }

    @Test
    public void mechanicRepairsTheDefectAndTheOtherReviewerClosesTheReport() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.menu(main, R.id.InspectionDVIR);
        ReportsActivity reports = Phone.next();
        Phone.click(reports, R.id.fab);
        dialogOf(reports, NewDVIRDialogFragment.TAG).findViewById(R.id.btnContinue).performClick();
        InspectionActivity inspection = Phone.next();
        View defect = Screen.layOut(inspection.getWindow().getDecorView()).findViewById(R.id.ll_minor);
        defect.performClick();
        certify(inspection, R.string.error_driver_signature_empty_title);
        assertEquals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode(), (int) ReportBL.GetDVIRAllReports().get(0).getReportProgress());

        // The mechanic sees the driver's answer in red and marks the repair made, in green.
        inspection = review(reports, "Sam Reyes", 2);
        View row = Screen.layOut(inspection.getWindow().getDecorView());
        assertEquals(R.drawable.red_style, shadowOf(row.findViewById(R.id.tvMinorRepairNeed).getBackground()).getCreatedFromResId());
        row.findViewById(R.id.tvMinorRepairMade).performClick();
        row = Screen.layOut(inspection.getWindow().getDecorView());
        assertEquals(R.drawable.green_style, shadowOf(row.findViewById(R.id.tvMinorRepairMade).getBackground()).getCreatedFromResId());
        assertNull(row.findViewById(R.id.tvMinorRepairNeed).getBackground());
        certify(inspection, R.string.error_mechanic_signature_empty_title);
        ReportService reviewed = ReportBL.GetDVIRAllReports().get(0);
        assertEquals(DVIRProgress.CERTIFIED_BY_MECHANIC.getCode(), (int) reviewed.getReportProgress());
        assertEquals(VehicleCondition.DEFECTS_CORRECTED.ordinal(), reviewed.getCondition());

        // After the mechanic only the other reviewer is left; that closes the report.
        inspection = review(reports, "Ana Ruiz", 1);
        certify(inspection, R.string.text_inspector_signature_empty);
        assertEquals(DVIRProgress.CERTIFIED_BY_OTHER.getCode(), (int) ReportBL.GetDVIRAllReports().get(0).getReportProgress());

        Phone.click(reports, R.id.fab);
        assertNotNull(reports.getSupportFragmentManager().findFragmentByTag(NewDVIRDialogFragment.TAG));
        assertNull(reports.getSupportFragmentManager().findFragmentByTag(ReviewDVIRDialogFragment.TAG));

        // A report without a defect needs no review: the next DVIR starts at once. (The driver's
        // signature of the first report is kept for it.)
        dialogOf(reports, NewDVIRDialogFragment.TAG).findViewById(R.id.btnContinue).performClick();
        certify(Phone.next(), 0);
        Phone.click(reports, R.id.fab);
        assertNull(reports.getSupportFragmentManager().findFragmentByTag(ReviewDVIRDialogFragment.TAG));
        assertNotNull(reports.getSupportFragmentManager().findFragmentByTag(NewDVIRDialogFragment.TAG));
    }

    @Test
    public void vsInspectionKeepsEachTrailersChecklistWhenTheDriverJumpsToTheThirdTrailer() throws Exception {
        Phone.start(true);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        MySingleton.getInstance().getVehicleProfile().setTrailerNumber("TL-4052");
        MySingleton.getInstance().getVehicleProfile().setTrailerNumber2("TL-4053");
        MySingleton.getInstance().getVehicleProfile().setTrailerNumber3("TL-4054");
        Phone.menu(main, R.id.InspectionDVIR);
        VsDVIRReportsActivity reports = Phone.next();
        Phone.click(reports, R.id.mbNewDVIR);
        dialogOf(reports, VsNewDVIRDialogFragment.TAG).findViewById(R.id.mbAccept).performClick();
        VsDVIRInspectionActivity inspection = Phone.next();

        // From the tractor page the driver taps the last tab, which builds the third trailer's
        // page before the second's, goes back to the third trailer and marks a minor defect.
        ViewPager pages = inspection.findViewById(R.id.view_pager);
        pages.setCurrentItem(4, false);
        Phone.idle(100);
        pages.setCurrentItem(3, false);
        Phone.idle(100);
        for (Fragment page : inspection.getSupportFragmentManager().getFragments()) {
            if (page instanceof VsTrailerInspectionFragment && page.getArguments().getInt("position") == 3) {
                Screen.layOut(page.getView()).findViewById(R.id.ll_minor).performClick();
            }
        }

        // The defect is the third trailer's, not the second's.
        assertEquals(1, markedMinor(VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(2)));
        assertEquals(0, markedMinor(VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(1)));
    }

    private static int markedMinor(List<InspectionElement> elements) {
        int marked = 0;
        for (InspectionElement element : elements) for (InspectionPoint point : element.getMinorDefects()) if (point.isSelected()) marked++;
        return marked;
    }

    @Test
    public void newInspectionDialogStaysUsableAfterTheScreenTurns() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.menu(main, R.id.InspectionDVIR);
        ActivityController<ReportsActivity> screen = Robolectric.buildActivity(ReportsActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup();
        Phone.idle(100);
        Phone.click(screen.get(), R.id.fab);

        // The phone turns while the dialog shows: the screen and its dialog are built again.
        screen.recreate();
        Phone.idle(100);
        dialogOf(screen.get(), NewDVIRDialogFragment.TAG).findViewById(R.id.btnContinue).performClick();
        assertEquals(InspectionActivity.class.getName(), Phone.peekNext().getComponent().getClassName());
    }

    @Test
    public void aTrailerPageStaysUsableAfterTheScreenTurns() throws Exception {
        ReportsActivity reports = startAnInspectionWithTrailer("TL-4052");
        ActivityController<InspectionActivity> screen = Robolectric.buildActivity(InspectionActivity.class,
                shadowOf(reports.getApplication()).getNextStartedActivity()).setup();
        Phone.click(screen.get(), R.id.button_next);

        // The phone turns on the trailer page: the screen and its pages are built again.
        screen.recreate();
        Phone.idle(100);
        Phone.click(screen.get(), R.id.button_next);
        assertEquals("TL-4052", ((TextView) screen.get().findViewById(R.id.tvTrailerNumber)).getText().toString());
    }

    @Test
    public void theReviewKeepsTheTrailerOfTheReportAfterTheProfileDropsIt() throws Exception {
        ReportsActivity reports = startAnInspectionWithTrailer("TL-4052");
        InspectionActivity inspection = Phone.next();
        Screen.layOut(inspection.getWindow().getDecorView()).findViewById(R.id.ll_minor).performClick();
        certify(inspection, R.string.error_driver_signature_empty_title);
        assertEquals("TL-4052", ReportBL.GetDVIRAllReports().get(0).getListAssetDVIRDefect().getAssetDVIRDefects().get(1).getAssetNumber());

        // The trailer is dropped before the mechanic reviews the report.
        MySingleton.getInstance().getVehicleProfile().setTrailerNumber("");
        inspection = review(reports, "Sam Reyes", 2);
        Screen.layOut(inspection.getWindow().getDecorView()).findViewById(R.id.tvMinorRepairMade).performClick();
        certify(inspection, R.string.error_mechanic_signature_empty_title);
        List<AssetDVIRDefect> assets = ReportBL.GetDVIRAllReports().get(0).getListAssetDVIRDefect().getAssetDVIRDefects();
        assertEquals(2, assets.size());
        assertEquals("TL-4052", assets.get(1).getAssetNumber());
    }

    /** Logs in with the trailer on the vehicle profile and starts a new inspection from the history. */
    private static ReportsActivity startAnInspectionWithTrailer(String trailer) throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        MySingleton.getInstance().getVehicleProfile().setTrailerNumber(trailer);
        Phone.menu(main, R.id.InspectionDVIR);
        ReportsActivity reports = Phone.next();
        Phone.click(reports, R.id.fab);
        dialogOf(reports, NewDVIRDialogFragment.TAG).findViewById(R.id.btnContinue).performClick();
        return reports;
    }

    /** Opens the review of the pending report from the history as the first offered reviewer. */
    private static InspectionActivity review(ReportsActivity reports, String name, int reviewers) {
        Phone.click(reports, R.id.fab);
        Dialog review = dialogOf(reports, ReviewDVIRDialogFragment.TAG);
        assertEquals(reviewers, ((Spinner) review.findViewById(R.id.spInspector)).getAdapter().getCount());
        ((EditText) review.findViewById(R.id.etNameInspector)).setText(name);
        review.findViewById(R.id.btnReview).performClick();
        return Phone.next();
    }

    /**
     * Goes to the remarks page, tries the upload unsigned (the stage's signature, whose missing
     * title is given, is asked for; 0 where one is kept), signs and uploads, and accepts the
     * generated file.
     */
    private static void certify(InspectionActivity inspection, int missingSignatureTitle) {
        while (inspection.findViewById(R.id.button_next).getVisibility() == View.VISIBLE) {
            Phone.click(inspection, R.id.button_next);
        }
        View remarks = Screen.layOut(inspection.getWindow().getDecorView());
        ((EditText) remarks.findViewById(R.id.edit_location)).setText("Chicago, IL");
        ((EditText) remarks.findViewById(R.id.edit_odometer)).setText("120500");
        Phone.click(inspection, R.id.button_upload);
        if (missingSignatureTitle != 0) {
            assertTrue(Phone.texts(inspection).contains(inspection.getString(missingSignatureTitle)));
            Screen.confirm(inspection);
            Phone.click(inspection, R.id.button_signs);
            sign(inspection, R.id.btnAccept);
            Phone.click(inspection, R.id.button_upload);
        }
        assertTrue(Phone.waitFor(() -> Phone.texts(inspection).contains(inspection.getString(R.string.upload_file_title)), 30000));
        Screen.confirm(inspection);
    }

    /** Draws a signature on the signature dialog the screen shows and accepts it. */
    private static void sign(Activity screen, int accept) {
        Dialog dialog = Phone.dialog(screen);
        Screen.layOut(dialog.getWindow().getDecorView());
        Screen.drawStroke(dialog.findViewById(R.id.signature_pad));
        dialog.findViewById(accept).performClick();
        Phone.idle(100);
    }

    private static Dialog dialogOf(FragmentActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
