/*
 * Drives the documents screen end to end under Robolectric, from the login through the main menu
 * to the list and its add form. Setup resets the file providers, starts the phone and reports a
 * camera; the teardown stops the session after every test. The first test checks each step in
 * three places: the local store through DocumentBL, the backend's copy through Held, and the count
 * in the list's RecyclerView adapter. The second test switches the network off and follows a
 * pull-to-refresh until it fails.
 */
package helios.hos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.R;

import backend.Held;

import bussinessLogic.DocumentBL;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import helios.hos.ui.activity.VsDocumentsActivity;

import java.io.File;
import java.nio.file.Files;

import modelClasses.document.DocType;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Phone;
import testsupport.Screen;
import testsupport.Session;

/**
 * A document photographed on the documents screen is uploaded; once the phone no longer has
 * the picture, its download button fetches it from the backend and opens it; then it is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Before
    public void setUp() throws Exception {
        Screen.forgetFileProviders();
        Phone.start(true);
        // The shadowed package manager reports a camera, so any code that checks
        // FEATURE_CAMERA_ANY finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failing one, so each test begins from a fresh
        // Phone.start.
        Session.stop();
    }

    @Test
    public void documentIsUploadedDownloadedAndDeleted() throws Exception {
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        // What the backend holds for the driver arrives first.
        Screen.transfersDone(Phone.DRIVER_ID);
        Phone.menu(main, R.id.Document);
        VsDocumentsActivity documents = Phone.next();

        shadowOf(documents).clickMenuItem(R.id.add_doc);
        Dialog form = Phone.dialog(documents);
        // The entry is chosen by the enum ordinal, so the chosen position follows the order in
        // which DocType declares its constants.
        Screen.pick((AutoCompleteTextView) form.findViewById(R.id.actvDocType), DocType.BILL_OF_LADING.ordinal());
        ((TextInputLayout) form.findViewById(R.id.tilRefNo)).getEditText().setText("BOL-77120");

        // A document needs its file.
        form.findViewById(R.id.mbSave).performClick();
        // Only the latest toast is read, so this must be checked before any later action shows
        // another one.
        assertEquals(documents.getString(R.string.document_required), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.llPhoto).performClick();
        Screen.takePhoto(documents);
        form.findViewById(R.id.mbSave).performClick();
        assertEquals(1, ((RecyclerView) documents.findViewById(R.id.rvDocuments)).getAdapter().getItemCount());

        // The report service the app started after the login uploads it with its picture.
        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            // The stored status is an int, so it is compared with the ordinal of COMPLETED.
            return DocumentBL.GetDocuments().get(0).getStatus() == DocUploadStatus.COMPLETED.ordinal();
        }, 60000));
        Document uploaded = DocumentBL.GetDocuments().get(0);
        // The backend is expected to hold only this one document, so the first entry is taken.
        JsonObject held = Held.documents().get(0);
        assertEquals("BOL-77120", held.get("referenceNumber").getAsString());
        byte[] picture = Files.readAllBytes(new File(uploaded.getFilePath()).toPath());
        // The backend keys the picture by "doc/" plus the backend id, for example "doc/17" for id
        // 17, and it must match the local file byte for byte.
        assertArrayEquals(picture, Held.file("doc/" + uploaded.getHosDocumentId()));

        // Without the picture on the phone the download button fetches it and opens it.
        assertTrue(new File(uploaded.getFilePath()).delete());
        // A new activity builds its list again from the store, after the local file has been
        // deleted.
        VsDocumentsActivity reopened = Robolectric.buildActivity(VsDocumentsActivity.class).setup().get();
        Phone.idle(100);
        Screen.row(reopened.findViewById(R.id.rvDocuments), 0).findViewById(R.id.acivDownload).performClick();
        // The download ends by starting a viewer; up to 20000 ms are allowed for it.
        assertTrue(Phone.waitFor(() -> Phone.peekNext() != null, 20000));
        Intent view = Phone.peekNext();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file path is read from the store again instead of reusing the deleted one.
        File downloaded = new File(DocumentBL.GetDocuments().get(0).getFilePath());
        assertArrayEquals(picture, Files.readAllBytes(downloaded.toPath()));

        Screen.row(reopened.findViewById(R.id.rvDocuments), 0).performClick();
        Phone.dialog(reopened).findViewById(R.id.mbDelete).performClick();
        Screen.confirm(reopened);
        assertTrue(Phone.waitFor(() -> DocumentBL.GetDocuments().isEmpty(), 20000));
        // The backend keeps the deleted record with a "delete" value of 1 rather than removing it,
        // so entry 0 still exists.
        assertEquals(1, Held.documents().get(0).get("delete").getAsInt());
        assertEquals(0, ((RecyclerView) reopened.findViewById(R.id.rvDocuments)).getAdapter().getItemCount());
    }

    @Test
    public void aRefreshThatCannotReachTheBackendSaysSoAndStopsSpinning() throws Exception {
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Screen.transfersDone(Phone.DRIVER_ID);
        Phone.menu(main, R.id.Document);
        VsDocumentsActivity documents = Phone.next();

        // A pull on the list without network: the download of all documents fails.
        Phone.network(false);
        SwipeRefreshLayout pull = documents.findViewById(R.id.swipeRefresh);
        pull.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not call the listener, so onRefresh
        // is called directly.
        documents.onRefresh();
        assertTrue(Phone.waitFor(() -> !pull.isRefreshing(), 20000));
        assertEquals(documents.getString(R.string.error_downloading_the_document), ShadowToast.getTextOfLatestToast());
    }
}
