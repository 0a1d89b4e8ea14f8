/*
 * Drives the fuel receipt screens under Robolectric with the same setup as the documents test: a
 * camera is reported, the driver logs in and opens the list from the main menu. The first test
 * takes the add form through a failed validation, a valid save, the upload and a delete from the
 * edit screen. It checks the store through FuelReceiptBL, the backend's copy through Held, and the
 * list through shown. The second test answers the camera with RESULT_CANCELED and expects the same
 * refusal as a missing photo. The helpers field and shown only look up views.
 */
package helios.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import backend.Held;

import bussinessLogic.FuelReceiptBL;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import helios.hos.ui.activity.VsAddAndEditFuelReceiptActivity;
import helios.hos.ui.activity.VsFuelReceiptsActivity;

import java.util.List;

import modelClasses.document.DocUploadStatus;
import modelClasses.fuelReceipt.FuelReceipt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testsupport.Phone;
import testsupport.Screen;
import testsupport.Session;

import utils.Core;

/**
 * A fuel receipt with its photo is checked, stored, uploaded by the app's report service and
 * deleted on the backend from its edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FuelReceiptsTest {

    @Before
    public void setUp() throws Exception {
        Screen.forgetFileProviders();
        Phone.start(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    @After
    public void tearDown() {
        Session.stop();
    }

    @Test
    public void receiptWithPhotoIsUploadedAndDeleted() throws Exception {
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        // What the backend holds for the driver arrives first.
        Screen.transfersDone(Phone.DRIVER_ID);
        Phone.menu(main, R.id.FuelReceipt);
        VsFuelReceiptsActivity receipts = Phone.next();

        shadowOf(receipts).clickMenuItem(R.id.add_fuel_receipt);
        VsAddAndEditFuelReceiptActivity form = Phone.next();
        // The tractor number is already filled in before anything is typed, so none of the later
        // steps set it.
        assertEquals("TR-118", field(form, R.id.tilTractorNumber).getEditText().getText().toString());

        // Every missing field is marked at once, and a new receipt needs its photo.
        Phone.click(form, R.id.mbSave);
        // A single press of Save marks both empty fields and shows the image toast, so all three
        // checks follow that one click.
        assertEquals(form.getString(R.string.field_required), field(form, R.id.tilReferenceNumber).getError().toString());
        assertEquals(form.getString(R.string.field_required), field(form, R.id.tilTotalFuel).getError().toString());
        assertEquals(form.getString(R.string.text_error_image_required), ShadowToast.getTextOfLatestToast());
        // A form that fails validation stores nothing.
        assertTrue(FuelReceiptBL.GetFuelReceipts().isEmpty());

        field(form, R.id.tilReferenceNumber).getEditText().setText("R-5521");
        Screen.pick(form.findViewById(R.id.actvFuelType), 0);
        field(form, R.id.tilTotalFuel).getEditText().setText("120");
        Screen.pick(form.findViewById(R.id.actvFuelUnit), 0);
        // Entry 0 of the unit list reads "Gallons"; the gasUnit check further down depends on
        // this.
        assertEquals("Gallons", ((TextView) form.findViewById(R.id.actvFuelUnit)).getText().toString());
        field(form, R.id.tilTotalCost).getEditText().setText("450.75");
        field(form, R.id.tilOdometer).getEditText().setText("120500");
        field(form, R.id.tilAddress).getEditText().setText("2100 S Halsted St");
        field(form, R.id.tilCity).getEditText().setText("Chicago");
        Phone.click(form, R.id.llTakePicture);
        Screen.takePhoto(form);
        Phone.click(form, R.id.mbSave);
        // A valid save finishes the form; bringBack returns to the list, which must then show the
        // one receipt.
        assertTrue(form.isFinishing());
        Screen.bringBack(receipts, form);
        assertEquals(1, shown(receipts));

        // The report service the app started after the login uploads it with its photo.
        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            List<FuelReceipt> stored = FuelReceiptBL.GetFuelReceipts();
            // The size check also makes the wait fail if a second receipt appears.
            return stored.size() == 1 && stored.get(0).getStatus() == DocUploadStatus.COMPLETED.ordinal();
        }, 60000));
        FuelReceipt uploaded = FuelReceiptBL.GetFuelReceipts().get(0);
        JsonObject held = Held.fuelReceipts().get(0);
        // After the upload the local receipt carries the backend id that the backend stored.
        assertEquals(uploaded.getHosFuelReceiptId(), held.get("HOSFuelReceiptId").getAsInt());
        assertEquals("R-5521", held.get("referenceNumber").getAsString());
        // Typed in gallons, sent in gallons.
        assertEquals(Core.GasUnit.GALLONS.getCode(), held.get("gasUnit").getAsInt());
        // The value typed as "120" arrives as 120.0, allowing a tolerance of 0.001.
        assertEquals(120.0, held.get("fuelPurchased").getAsDouble(), 0.001);
        // None of the form fields filled in here sets the asset id; the uploaded receipt must
        // carry 301.
        assertEquals(301, held.get("HOSAssetId").getAsInt());
        // The photo is kept under "receipt/" plus the backend receipt id.
        assertNotNull(Held.file("receipt/" + uploaded.getHosFuelReceiptId()));

        // Deleted from its edit screen, on the backend first.
        receipts = Robolectric.buildActivity(VsFuelReceiptsActivity.class).setup().get();
        Screen.row(receipts.findViewById(R.id.rvFuelReceipts), 0).performClick();
        VsAddAndEditFuelReceiptActivity edit = Phone.next();
        Phone.click(edit, R.id.mbDelete);
        Screen.confirm(edit);
        // Once the delete is confirmed, the fuel total no longer counts the receipt.
        assertTrue(Phone.waitFor(() -> FuelReceiptBL.GetFuelReceipts().isEmpty(), 20000));
        // The list screen built for the delete is still behind the edit screen, and its total
        // already shows "0.0" once the store is empty.
        assertEquals("0.0", ((TextView) receipts.findViewById(R.id.mtvGasValue)).getText().toString());
        Screen.bringBack(receipts, edit);
        // The wait is repeated after returning, so the list is counted only once the store is
        // empty.
        assertTrue(Phone.waitFor(() -> FuelReceiptBL.GetFuelReceipts().isEmpty(), 20000));
        // The backend keeps the deleted receipt with a "delete" value of 1.
        assertEquals(1, Held.fuelReceipts().get(0).get("delete").getAsInt());
        assertEquals(0, shown(receipts));
    }

    @Test
    public void aPhotoCancelledInTheCameraIsNotTakenForTheReceipt() throws Exception {
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Screen.transfersDone(Phone.DRIVER_ID);
        Phone.menu(main, R.id.FuelReceipt);
        VsFuelReceiptsActivity receipts = Phone.next();
        shadowOf(receipts).clickMenuItem(R.id.add_fuel_receipt);
        VsAddAndEditFuelReceiptActivity form = Phone.next();
        field(form, R.id.tilReferenceNumber).getEditText().setText("R-5522");
        Screen.pick(form.findViewById(R.id.actvFuelType), 0);
        field(form, R.id.tilTotalFuel).getEditText().setText("80");
        Screen.pick(form.findViewById(R.id.actvFuelUnit), 0);
        field(form, R.id.tilTotalCost).getEditText().setText("300.10");
        field(form, R.id.tilOdometer).getEditText().setText("120600");
        field(form, R.id.tilAddress).getEditText().setText("2100 S Halsted St");
        field(form, R.id.tilCity).getEditText().setText("Chicago");

        // The driver opens the camera and backs out of it without a photo.
        Phone.click(form, R.id.llTakePicture);
        // The camera request that the take-picture click started is taken from the shadow.
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // It is answered with RESULT_CANCELED and an empty Intent, so the form gets no photo back.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_CANCELED, new Intent());
        Phone.click(form, R.id.mbSave);
        // A cancelled photo gets the same toast as no photo at all, and nothing is stored.
        assertEquals(form.getString(R.string.text_error_image_required), ShadowToast.getTextOfLatestToast());
        assertTrue(FuelReceiptBL.GetFuelReceipts().isEmpty());
    }

    private static int shown(VsFuelReceiptsActivity receipts) {
        // Counts the rows in the list's adapter.
        return ((RecyclerView) receipts.findViewById(R.id.rvFuelReceipts)).getAdapter().getItemCount();
    }

    private static TextInputLayout field(VsAddAndEditFuelReceiptActivity form, int id) {
        // The generic findViewById returns the view already typed as a TextInputLayout.
        return form.findViewById(id);
    }
}
