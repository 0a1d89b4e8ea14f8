package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import bussinessLogic.DocumentBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.event.Event;
import testsupport.DutyStatus;
import testsupport.Phone;
import utils.Core;
import utils.MySingleton;

/**
 * Background sync: the transfer service sends the queued events to the backend with
 * ExecuteJson and marks each sent one with the server's id, and the report service uploads the
 * driver's documents; while the phone is offline they stay queued and go out once the network is
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @After
    public void tearDown() {
        Phone.stop();
    }

    private static List<Transfer> queued() {
        return TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.UNLOAD.ordinal());
    }

    /** The backend's copy of the event (same time and status), or null. */
    private static Event held(Event event) {
        for (JsonObject json : Phone.backend().events(Phone.DRIVER_ID)) {
            Event sent = new Gson().fromJson(json, Event.class);
            if (sent.getTimestamp() == event.getTimestamp() && event.getNewDriverStatus().equals(sent.getNewDriverStatus())) return sent;
        }
        return null;
    }

    /** A photographed document, stored as the documents screen stores a new one. */
    private static Document document() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bol.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Document document = new Document();
        document.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
        document.setDocumentType(1);
        document.setTimestamp(System.currentTimeMillis() / 1000);
        document.setNotes("");
        document.setHosDriverId(driver.getHosDriverId());
        document.setHosAccountId(driver.getHOSAccountId());
        document.setHosClientId(driver.getHosClientId());
        document.setReferenceNumber("BOL-77");
        document.setFileName(photo.getName());
        document.setFilePath(photo.getPath());
        document.setOriginDocument(DocOrigin.CAMERA.ordinal());
        document.setCanEdit(1);
        document.setLocalDocumentId(DocumentBL.AddDocument(document));
        return document;
    }

    /**
     * Lets the service's clock run, 15 s at a time (its pass interval), each pass finishing before
     * the next, until condition holds, at most the given times; returns the condition.
     */
    private static boolean passesUntil(BooleanSupplier condition, int times) {
        for (int pass = 0; pass < times && !condition.getAsBoolean(); pass++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Phone.idle(100);
            Phone.waitFor(() -> !TransferService.isIsSendingData() && !TransferService.isIsDownloadingData() && !ReportTransferService.isIsSendingData(), 10000);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void eventsAreSentMarkedAndKeptWhileOffline() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        // The login's events and records go out.
        assertTrue(queued().toString(), passesUntil(() -> queued().isEmpty(), 8));

        Phone.network(false);
        Document document = document();
        DutyStatus.change(main, R.id.btnOn, R.id.cbPreTi);
        Event on = DutyStatus.current();
        // A minute offline: the service tries and waits longer after each failed try.
        passesUntil(() -> false, 4);
        Transfer kept = queued().get(0);
        assertEquals(Core.TransferMotive.ADD_EVENT.ordinal(), kept.getMotive());
        assertEquals(on.getTimestamp(), new Gson().fromJson(kept.getData(), Event.class).getTimestamp());
        assertNull(held(on));
        assertEquals(0, EventBL.Exist(on).getHosEventId().intValue());
        assertEquals(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal(), DocumentBL.GetDocumentByLocalId(document.getLocalDocumentId()).getStatus());

        Phone.network(true);
        assertTrue(passesUntil(() -> queued().isEmpty(), 8));
        Event sent = held(on);
        assertNotNull(sent);
        assertEquals(DutyStatus.LOCATION, sent.getLocation());
        Event marked = EventBL.Exist(on);
        assertTrue(marked.getHosEventId() > 0);
        assertEquals(sent.getHosEventId(), marked.getHosEventId());
        // The report service uploaded the document kept meanwhile.
        Document uploaded = DocumentBL.GetDocumentByLocalId(document.getLocalDocumentId());
        assertEquals(DocUploadStatus.COMPLETED.ordinal(), uploaded.getStatus());
        assertTrue(uploaded.getHosDocumentId() > 0);
    }

    /**
     * The carrier's changes for a driver who logged out while the download of them was under way
     * (no active driver on the phone) are stored and confirmed, and the download is done.
     */
    @Test
    public void changesDownloadedForADriverWhoLoggedOutAreStoredAndConfirmed() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        assertTrue(queued().toString(), passesUntil(() -> queued().isEmpty(), 8));
        Phone.logOut(main);
        assertTrue(Phone.texts(main), Phone.waitFor(() -> Phone.peekNext() != null, 30000));
        assertEquals(LoginActivity.class.getName(), Phone.peekNext().getComponent().getClassName());
        assertNull(MySingleton.getInstance().getActiveDriver());

        // The carrier adds an event to the driver's log, an hour before the driver's first one.
        JsonObject added = Phone.backend().events(Phone.DRIVER_ID).get(0).deepCopy();
        long timestamp = added.get("e3").getAsLong() - 3600;
        added.addProperty("e3", timestamp);
        added.remove("e56");
        JsonObject data = new JsonObject();
        data.add("driverEvent", added);
        Phone.backend().queueHosTransfer(Phone.DRIVER_ID, Core.TransferType.ADD_HOS_EVENT.getCode(), data.toString());
        // The download of the driver's changes, queued while the driver was logged in.
        TransferBL.AddTransferToDownload(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal(), Phone.DRIVER_ID);
        Phone.sendData();
        TransferService.downloadData();

        assertTrue(TransferBL.GetTransfersByMotive(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal()).isEmpty());
        assertEquals(1, EventBL.GetAllEventByTimestamp(Phone.DRIVER_ID, timestamp, timestamp).size());
        assertEquals(1, TransferBL.GetTransfersByMotive(Core.TransferMotive.CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW.ordinal()).size());
    }
}
