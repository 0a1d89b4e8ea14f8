/*
 * Drives RoadInspectionActivity against the backend and checks what the backend recorded under
 * each request name. driveYesterday must run first: it starts a session with the given settings,
 * logs in, writes yesterday's duty statuses and stores the screen in the inspection field. The
 * helpers generate, confirmExportWithoutEngine and answer all work on that field. generate picks a
 * button and a destination and presses Generate. answer waits for the resulting message dialog,
 * returns its text and dismisses it. The tests decode the Base64 payloads the backend received and
 * check the ELD header text or the PDF signature in them.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;
import modelClasses.Driver;
import testsupport.LogHistory;
import testsupport.Phone;
import testsupport.Session;
import utils.MySingleton;
import utils.Utils;

/**
 * At a roadside inspection the driver sends the ELD output file to the FMCSA and shows or
 * e-mails the daily logs, all through the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadsideInspectionTest {
    /**
     * Set by driveYesterday and read by every helper, so it is null until driveYesterday has run.
     */
    private RoadInspectionActivity inspection;

    /**
     * Logs the driver in (the seed's settings changed as given), who drove yesterday, and opens the
     * roadside inspection from the main screen.
     */
    private void driveYesterday(String... settings) throws Exception {
        // Storage is marked mounted before the session starts; the print/display test later reads
        // the PDF from Utils.getAlbumStorageDirHOS().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Settings are passed as name/value pairs, for example "ruleSet", "5".
        Session.start(settings);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Offsets are in seconds from the start of the previous day: ON at 28800 (08:00), D at
        // 32400 (09:00), OFF at 61200 (17:00), which is eight hours of driving.
        long yesterday = LogHistory.dayStart(driver, 1);
        LogHistory.status(driver, "ON", yesterday + 8 * 3600);
        LogHistory.status(driver, "D", yesterday + 9 * 3600);
        LogHistory.status(driver, "OFF", yesterday + 17 * 3600);
        Phone.click(main, R.id.ibInspection);
        // Phone.next returns the activity the Inspection button started.
        inspection = Phone.next();
    }

    @After
    public void stop() {
        // Runs after each test, including one that failed.
        Session.stop();
    }

    /** Picks the destination, writes the comment (and address) and generates. */
    private void generate(int kind, int destination, String comment, String email) {
        // Any kind other than btnExportData selects the print/display panel, so the destination is
        // looked up inside the panel that matches the kind.
        inspection.findViewById(kind).performClick();
        inspection.findViewById(kind == R.id.btnExportData ? R.id.viewTypeFileExport : R.id.viewTypeFilePrintDisplay)
                .findViewById(destination).performClick();
        ((TextView) inspection.findViewById(R.id.tvFileComment)).setText(comment);
        ((TextView) inspection.findViewById(R.id.tvEmail)).setText(email);
        inspection.findViewById(R.id.btnGenerate).performClick();
    }

    /** Without an engine link the driver confirms exporting anyway (the dialog's own button, not the screen's Export). */
    private void confirmExportWithoutEngine() {
        // If no dialog is showing, nothing is clicked and generation continues as it was.
        Dialog shown = Phone.dialog(inspection);
        View export = shown == null ? null : shown.findViewById(android.R.id.button1);
        // The button text must equal text_button_export, so the positive button of any other
        // dialog is left alone.
        if (export != null && ((TextView) export).getText().toString().equals(inspection.getString(R.string.text_button_export))) {
            export.performClick();
            Phone.idle(300);
        }
    }

    /** The texts of the message the screen answers with (a dialog with an OK button), closed. */
    private String answer() {
        // The wait ends only when the latest dialog has a button1 that is shown; a dismissed
        // dialog does not count.
        assertTrue(Phone.texts(inspection), Phone.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            View ok = shown == null ? null : shown.findViewById(android.R.id.button1);
            return ok != null && ok.isShown();
        }, 30000));
        Dialog shown = ShadowDialog.getLatestDialog();
        String texts = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so that a later call waits for a new dialog instead of reading this one again.
        shown.dismiss();
        return texts;
    }

    @Test
    public void eldFileGoesToTheFmcsaAndTheLogsAreShownAndEmailed() throws Exception {
        driveYesterday();

        Phone.sendData();
        // A comment under four letters is refused on the screen.
        generate(R.id.btnExportData, R.id.btnExportWS, "ok", "");
        // "ok" has 2 letters, below the minimum of 4, so the error is set on the comment field and
        // nothing is sent.
        assertEquals(inspection.getString(R.string.field_between, 4, 60), ((TextView) inspection.findViewById(R.id.tvFileComment)).getError().toString());

        generate(R.id.btnExportData, R.id.btnExportWS, "Roadside check", "");
        String answer = answer();
        List<JsonObject> submissions = Phone.backend().received("ExportELDDataToFMCSA");
        assertEquals(1, submissions.size());
        assertEquals("Accepted", submissions.get(0).get("status").getAsString());
        // The reply must contain both the backend's submission id and "Accepted".
        assertTrue(answer, answer.contains(submissions.get(0).get("submissionId").getAsString()) && answer.contains("Accepted"));
        JsonObject request = submissions.get(0).getAsJsonObject("request");
        assertEquals("Roadside check", request.get("FileComment").getAsString());
        // The MIME decoder accepts line breaks inside the Base64 text.
        String file = new String(Base64.getMimeDecoder().decode(request.getAsJsonArray("Files").get(0).getAsJsonObject().get("FileBase64").getAsString()), StandardCharsets.UTF_8);
        // The decoded file must start with the header segment and include the seeded driver's name
        // fields.
        assertTrue(file, file.startsWith("ELD File Header Segment:") && file.contains("Morales,Julia,jmorales"));
        // The FMCSA's answer is kept for the carrier too.
        Phone.sendData();
        List<JsonObject> kept = Phone.backend().received("ADD_FMCSA_RESPONSE");
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).get("data").getAsString().contains(submissions.get(0).get("submissionId").getAsString()));

        // The file can go by the FMCSA's e-mail instead, with the body as its comment.
        inspection.findViewById(R.id.btnExportData).performClick();
        inspection.findViewById(R.id.viewTypeFileExport).findViewById(R.id.btnExportFMCSA).performClick();
        ((TextView) inspection.findViewById(R.id.tvBody)).setText("Roadside check by e-mail");
        inspection.findViewById(R.id.btnGenerate).performClick();
        answer = answer();
        List<JsonObject> mailed = Phone.backend().received("SendFMCSAEmail");
        assertEquals(1, mailed.size());
        assertEquals("Roadside check by e-mail", mailed.get(0).getAsJsonObject("request").get("FileComment").getAsString());
        assertTrue(answer, answer.contains(mailed.get(0).get("submissionId").getAsString()));

        // Print/display: the logs as a PDF, opened in a viewer.
        generate(R.id.btnPrintDisplay, R.id.btnExportLocal, "Roadside check", "");
        assertTrue(Phone.texts(inspection), Phone.waitFor(() -> Phone.peekNext() != null, 30000));
        Intent viewer = Phone.peekNext();
        assertEquals("application/pdf", viewer.getType());
        // The file name is the last path segment of the viewer intent's data, looked up in the
        // album storage directory.
        File pdf = new File(Utils.getAlbumStorageDirHOS(), viewer.getData().getLastPathSegment());
        // ISO_8859_1 maps each byte to one character, so the binary PDF reads without loss and its
        // first four bytes can be compared with "%PDF".
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // ... or e-mailed to the officer.
        generate(R.id.btnPrintDisplay, R.id.btnExportEmail, "Roadside check", "officer@dot.example.gov");
        String sent = answer();
        assertTrue(sent, sent.contains(inspection.getString(R.string.email_sent)));
        List<JsonObject> mails = Phone.backend().received("SendEmail");
        assertEquals(1, mails.size());
        // The address typed into tvEmail becomes the mail's "to".
        assertEquals("officer@dot.example.gov", mails.get(0).get("to").getAsString());
        assertTrue(mails.get(0).get("fileName").getAsString().endsWith(".pdf"));

        // With the backend out of reach no file can be made.
        BackendServer.stop();
        generate(R.id.btnExportData, R.id.btnExportWS, "Roadside check", "");
        answer = answer();
        assertTrue(answer, answer.contains(inspection.getString(R.string.error_generating_file)));
    }

    @Test
    public void canadianLogsAreEmailedThroughTheCanadianExport() throws Exception {
        driveYesterday("ruleSet", "5", "canadaEnabled", "1");
        Phone.sendData();
        generate(R.id.btnPrintDisplay, R.id.btnExportEmail, "Roadside check", "officer@mto.example.ca");
        // Only presses the dialog's own export button, and only if that dialog appears.
        confirmExportWithoutEngine();
        String sent = answer();
        assertTrue(sent, sent.contains(inspection.getString(R.string.email_sent)));
        List<JsonObject> mails = Phone.backend().received("SendEldExportEmailToCanadaNew");
        assertEquals(1, mails.size());
        assertEquals("officer@mto.example.ca", mails.get(0).get("to").getAsString());
        JsonObject pdf = mails.get(0).getAsJsonArray("files").get(0).getAsJsonObject();
        assertTrue(pdf.get("fileName").getAsString().endsWith(".pdf"));
        assertTrue(new String(Base64.getMimeDecoder().decode(pdf.get("dataFile").getAsString()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // The ELD output file by e-mail: the Canadian export the carrier's server makes.
        generate(R.id.btnExportData, R.id.btnExportEmail, "Roadside check", "officer@mto.example.ca");
        confirmExportWithoutEngine();
        sent = answer();
        assertTrue(sent, sent.contains(inspection.getString(R.string.email_sent)));
        mails = Phone.backend().received("SendEldExportEmailToCanadaNew");
        // received returns every mail so far, so this second export is at index 1.
        assertEquals(2, mails.size());
        JsonObject eldFile = mails.get(1).getAsJsonArray("files").get(0).getAsJsonObject();
        // Decoded as UTF-8 text, unlike the PDF payload, which is checked byte for byte.
        assertTrue(new String(Base64.getMimeDecoder().decode(eldFile.get("dataFile").getAsString()), StandardCharsets.UTF_8).startsWith("ELD File Header Segment:"));
    }

    @Test
    public void theCanadianLogsArePrintedAtTheDriversTime() throws Exception {
        driveYesterday("ruleSet", "5", "canadaEnabled", "1");
        Phone.sendData();
        // The driver's zone (US/Central), not the phone's (UTC here), to the hour.
        SimpleDateFormat hour = new SimpleDateFormat("MM-dd-yy HH:", Locale.US);
        // Uses the active driver's TimeZone() rather than the phone's default zone.
        hour.setTimeZone(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        String before = hour.format(new Date());
        generate(R.id.btnPrintDisplay, R.id.btnExportEmail, "Roadside check", "officer@mto.example.ca");
        confirmExportWithoutEngine();
        answer();
        String after = hour.format(new Date());
        JsonObject pdf = Phone.backend().received("SendEldExportEmailToCanadaNew").get(0).getAsJsonArray("files").get(0).getAsJsonObject();
        // Extracts the text of page 1 of the first PDF attached to the mail.
        String page = PdfTextExtractor.getTextFromPage(new PdfReader(Base64.getMimeDecoder().decode(pdf.get("dataFile").getAsString())), 1);
        assertTrue(page, page.contains("Print/Display Date " + before) || page.contains("Print/Display Date " + after));
    }

    @Test
    public void theCanadianLogsAreEmailedWhenTheCarrierNoLongerListsTheHomeBase() throws Exception {
        // The carrier's home base is now number 12; the driver's and the tractor's are still 11.
        driveYesterday("ruleSet", "5", "canadaEnabled", "1", "homeBaseId", "12");
        Phone.sendData();
        generate(R.id.btnPrintDisplay, R.id.btnExportEmail, "Roadside check", "officer@mto.example.ca");
        confirmExportWithoutEngine();
        String sent = answer();
        assertTrue(sent, sent.contains(inspection.getString(R.string.email_sent)));
        JsonObject pdf = Phone.backend().received("SendEldExportEmailToCanadaNew").get(0).getAsJsonArray("files").get(0).getAsJsonObject();
        String page = PdfTextExtractor.getTextFromPage(new PdfReader(Base64.getMimeDecoder().decode(pdf.get("dataFile").getAsString())), 1);
        // The carrier address must still be printed even though the home base setting has changed.
        assertTrue(page, page.contains("Carrier Address 1200 W Lake St"));
    }
}
