/*
 * Each test starts a new phone with either the old or the Vs UI and logs the driver in, optionally
 * editing the served seed first. It then works the tractor and trailer pickers or the asset form.
 * Results are checked in three places: the profile kept in MySingleton, the local stores (AssetBL,
 * VehicleProfileBL), and the assets the backend holds (Held.assets()). The asset helper at the end
 * finds a held asset by its id.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.utils.BundleHelper;

import backend.Held;

import bussinessLogic.AssetBL;
import bussinessLogic.VehicleProfileBL;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import helios.hos.ui.activity.VsAssetFormActivity;
import helios.hos.ui.activity.VsManageTrailersActivity;
import helios.hos.ui.activity.VsManageVehiclesActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;

import java.util.List;
import java.util.function.UnaryOperator;

import modelClasses.Asset;
import modelClasses.VehicleProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Phone;
import testsupport.Screen;
import testsupport.Session;

import utils.MySingleton;

/**
 * The vehicle the driver logs in with. The old UI picks the carrier's tractor and trailer on
 * the vehicle profile; the Vs UI adds a tractor through the asset form, picks it and a trailer,
 * and the link of the vehicle to the driver reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    /**
     * Every test calls Phone.start, so Phone.stop runs after each one.
     */
    @After
    public void tearDown() {
        Phone.stop();
    }

    /**
     * Logs the stand-in's driver in on a new phone, its seed changed by seedEdit when one is given;
     * returns the vehicle profile the app opens.
     */
    private static <T extends Activity> T logIn(boolean vsUi, UnaryOperator<String> seedEdit) throws Exception {
        Phone.start(vsUi);
        // The seed edit is registered after the phone starts and before the login screen opens;
        // with null the seed is served unchanged.
        if (seedEdit != null) Session.serveSeed(seedEdit);
        LoginActivity login = Phone.openLogin();
        Phone.configureEld(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.typeCredentials(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.clickLogin(login);
        assertTrue(Phone.waitFor(() -> Phone.peekNext() != null, 30000));
        return Phone.next();
    }

    @Test
    public void tractorAndTrailerMakeTheVehicleProfile() throws Exception {
        VehicleProfileActivity profile = logIn(false, null);

        Phone.click(profile, R.id.llSelectTractor);
        SelectTractorActivity tractors = Phone.next();
        Phone.click(tractors, "TR-118");
        Phone.click(tractors, R.id.btnSave);
        Screen.bringBack(profile, tractors);
        Phone.click(profile, R.id.llSelectTrailer);
        SelectTrailerActivity trailers = Phone.next();
        Phone.click(trailers, "TL-4052");
        Phone.click(trailers, R.id.btnSave);
        Screen.bringBack(profile, trailers);
        Phone.click(profile, R.id.btnSave);

        // The confirmation text is read on the profile once the next activity has started, within
        // 20 s. TR-118 is expected to carry asset id 301.
        assertTrue(Phone.waitFor(() -> Phone.peekNext() != null, 20000));
        assertEquals(profile.getString(R.string.vehicle_profile_saved), ((TextView) profile.findViewById(R.id.tvConfirmation)).getText().toString());
        VehicleProfile saved = MySingleton.getInstance().getVehicleProfile();
        assertEquals("TR-118", saved.getTractorNumber());
        assertEquals(301, (int) saved.getHosAssetId());
        assertEquals("TL-4052", saved.getTrailerNumber());
    }

    @Test
    public void tractorSearchDeletedBackToEmptyListsTheTractorsAgain() throws Exception {
        VehicleProfileActivity profile = logIn(false, null);
        Phone.click(profile, R.id.llSelectTractor);
        SelectTractorActivity tractors = Phone.next();
        RecyclerView list = tractors.findViewById(R.id.rvTractorList);
        EditText search = tractors.findViewById(R.id.etTractorSearch);

        // "TR-9" matches no tractor; clearing the search must bring back the single tractor this
        // seed lists.
        search.setText("TR-9");
        assertEquals(0, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void vsAssetFormAddsATractorThatTheProfileLinksToTheDriver() throws Exception {
        VsVehicleProfileActivity profile = logIn(true, null);
        Phone.click(profile, R.id.llSelectVehicle);
        // Kept as a controller: the list resumes when the asset form closes.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VsManageVehiclesActivity> vehiclesScreen = Robolectric.buildActivity(VsManageVehiclesActivity.class, list).setup();
        VsManageVehiclesActivity vehicles = vehiclesScreen.get();
        shadowOf(vehicles).clickMenuItem(R.id.addVehicle);
        VsAssetFormActivity form = Phone.next();
        TextInputLayout number = form.findViewById(R.id.tilName);
        TextInputLayout vin = form.findViewById(R.id.tilVin);
        // Index 0 is picked for fuel type and subtype, and index 12 for plate state.
        Screen.pick(form.findViewById(R.id.actvFuelType), 0);
        Screen.pick(form.findViewById(R.id.actvPlateStateProv), 12);
        Screen.pick(form.findViewById(R.id.actvSubtype), 0);
        ((TextInputLayout) form.findViewById(R.id.tilPlateNumber)).getEditText().setText("P 205 771");

        // A tractor's VIN has 17 characters.
        number.getEditText().setText("TR-205");
        // "3AKJHHDR2KSK" has 12 characters, so the form must reject it with vin_length_required.
        vin.getEditText().setText("3AKJHHDR2KSK");
        Phone.click(form, R.id.mbSave);
        assertEquals(form.getString(R.string.vin_length_required), vin.getError().toString());

        // The carrier's own tractor is not added again.
        number.getEditText().setText("TR-118");
        // The VIN is now 17 characters long, so only the duplicate number can be the reason for
        // the refusal. The held asset count staying at 2 shows that nothing reached the backend.
        vin.getEditText().setText("3AKJHHDR2KSKL4417");
        Phone.click(form, R.id.mbSave);
        assertTrue(Phone.texts(form).contains(form.getString(R.string.text_tractor_by_carrier)));
        Phone.dialog(form).dismiss();
        assertEquals(2, Held.assets().size());

        number.getEditText().setText("TR-205");
        // The 17-character VIN from the previous attempt is kept, so only the number changes. The
        // form must finish within 20 s, and the new tractor becomes the third held asset (index
        // 2).
        Phone.click(form, R.id.mbSave);
        assertTrue(Phone.waitFor(form::isFinishing, 20000));
        JsonObject added = Held.assets().get(2).getAsJsonObject();
        assertEquals("TR-205", added.get("number").getAsString());
        assertEquals("3AKJHHDR2KSKL4417", added.get("vin").getAsString());
        // The backend's assetId must also resolve in the local asset store.
        assertNotNull(AssetBL.GetAssetsById(added.get("assetId").getAsInt()));

        // Back on the list the new tractor is the one chosen.
        Screen.bringBack(vehicles, form);
        // Pausing and resuming the list controller makes it refresh after the form closes;
        // Phone.idle then lets it redraw.
        vehiclesScreen.pause().resume();
        Phone.idle(100);
        assertTrue(Phone.texts(vehicles).contains("TR-205"));
        Phone.click(vehicles, R.id.mbSave);
        Screen.bringBack(profile, vehicles);
        Phone.click(profile, R.id.llSelectTrailers);
        VsManageTrailersActivity trailers = Phone.next();
        Phone.click(trailers, "TL-4052");
        Phone.click(trailers, R.id.mbSave);
        Screen.bringBack(profile, trailers);
        Phone.click(profile, R.id.mbSave);

        int tractorId = added.get("assetId").getAsInt();
        // asset returns an empty object until the id appears, so has is false and the wait keeps
        // polling instead of throwing. Driver 1001 is expected as the link.
        assertTrue(Phone.waitFor(() -> asset(tractorId).has("linkedHOSDriverId"), 20000));
        assertEquals(1001, asset(tractorId).get("linkedHOSDriverId").getAsInt());
        VehicleProfile saved = MySingleton.getInstance().getVehicleProfile();
        assertEquals("TR-205", saved.getTractorNumber());
        assertEquals("TL-4052", saved.getTrailerNumber());
        assertEquals(profile.getString(R.string.tractor_profile_was_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vsTractorSearchFindsTheVinAsTheListShowsIt() throws Exception {
        // The carrier keeps TR-118's VIN with dashes; the list shows it without them.
        VsVehicleProfileActivity profile = logIn(true, seed -> seed.replace("1XKAD49X7DJ351234", "1XKAD-49X7D-J351234"));
        Phone.click(profile, R.id.llSelectVehicle);
        VsManageVehiclesActivity vehicles = Phone.next();
        Phone.idle(100);
        assertTrue(Phone.texts(vehicles), Phone.texts(vehicles).contains("1XKAD49X7DJ351234"));

        SearchView search = (SearchView) shadowOf(vehicles).getOptionsMenu().findItem(R.id.svSearchVehicle).getActionView();
        // "TL-9" matches no tractor, so TR-118 must leave the list within 5 s before the VIN query
        // brings it back.
        search.setQuery("TL-9", false);
        assertTrue(Phone.texts(vehicles), Phone.waitFor(() -> !Phone.texts(vehicles).contains("TR-118"), 5000));
        // Typed as shown, the VIN finds the tractor.
        search.setQuery("1XKAD49X7D", false);
        assertTrue(Phone.texts(vehicles), Phone.waitFor(() -> Phone.texts(vehicles).contains("TR-118"), 5000));
    }

    @Test
    public void vsTrailerWithoutAVinGoesIntoTheProfile() throws Exception {
        // The carrier keeps no VIN for the trailer TL-4052.
        VsVehicleProfileActivity profile = logIn(true, seed -> seed.replace("\"1FUJGLDR8CS612345\"", "null"));
        Phone.pickTractor(profile, Phone.TRACTOR);
        Phone.click(profile, R.id.llSelectTrailers);
        VsManageTrailersActivity trailers = Phone.next();
        Phone.click(trailers, "TL-4052");
        Phone.click(trailers, R.id.mbSave);
        Screen.bringBack(profile, trailers);
        Phone.click(profile, R.id.mbSave);

        assertEquals(profile.getString(R.string.tractor_profile_was_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("TL-4052", MySingleton.getInstance().getVehicleProfile().getTrailerNumber());
    }

    @Test
    public void theVinTheEngineReportsIsStoredOnTheVehicleProfile() throws Exception {
        // Skips the screens and writes the VIN straight through VehicleProfileBL, then reads it
        // back.
        Phone.start(false);
        Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        VehicleProfileBL.UpdateVINVehicleProfile("1HGCM82633A004352");
        assertEquals("1HGCM82633A004352", VehicleProfileBL.GetVehicleProfile().getTractorVin());
    }

    @Test
    public void vsAssetFormStoresTheEditOfAnAsset() throws Exception {
        // Used here only to log in; the returned screen is discarded, and the edit form is opened
        // directly for asset 301.
        logIn(true, null);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), VsAssetFormActivity.class)
                .putExtra("action", 2).putExtra("type", 0).putExtra("assetId", 301);
        VsAssetFormActivity form = Robolectric.buildActivity(VsAssetFormActivity.class, edit).setup().get();
        Screen.pick(form.findViewById(R.id.actvFuelType), 0);
        ((TextInputLayout) form.findViewById(R.id.tilName)).getEditText().setText("TR-119");
        Phone.click(form, R.id.mbSave);

        assertTrue(Phone.texts(form), Phone.waitFor(form::isFinishing, 20000));
        // Editing must not add an asset: the count stays 2, and the new number shows in both the
        // backend and the local store.
        assertEquals(2, Held.assets().size());
        assertEquals("TR-119", asset(301).get("number").getAsString());
        assertEquals("TR-119", AssetBL.GetAssetsById(301).getNumber());
    }

    /** Trailers picked before the list is updated from the carrier stay picked, also when the search hides them. */
    @Test
    public void vsTrailerPickedBeforeAListUpdateIsSaved() throws Exception {
        VsVehicleProfileActivity profile = logIn(true, null);
        Phone.click(profile, R.id.llSelectTrailers);
        VsManageTrailersActivity trailers = Phone.next();
        Phone.click(trailers, "TL-4052");
        shadowOf(trailers).clickMenuItem(R.id.action_update_asset);
        // Waits up to 20 s for the update dialog to close before searching. The "TL-9" query then
        // hides TL-4052, which must still be in the result.
        assertTrue(Phone.waitFor(() -> Phone.dialog(trailers) == null, 20000));
        ((SearchView) shadowOf(trailers).getOptionsMenu().findItem(R.id.svSearchTrailer).getActionView()).setQuery("TL-9", false);
        Phone.idle(100);
        Phone.click(trailers, R.id.mbSave);

        // The saved pick is read back from the result intent under "trailer_selected".
        List<Asset> picked = BundleHelper.getSerializableArrayListExtra(shadowOf(trailers).getResultIntent(), "trailer_selected");
        assertEquals(1, picked.size());
        assertEquals("TL-4052", picked.get(0).getNumber());
    }

    @Test
    public void trailerPickedBeforeAListUpdateIsSaved() throws Exception {
        VehicleProfileActivity profile = logIn(false, null);
        Phone.click(profile, R.id.llSelectTrailer);
        SelectTrailerActivity trailers = Phone.next();
        Phone.click(trailers, "TL-4052");
        // The same check as the Vs test, on the old UI and without a search.
        shadowOf(trailers).clickMenuItem(R.id.action_update_asset);
        assertTrue(Phone.waitFor(() -> Phone.dialog(trailers) == null, 20000));
        Phone.click(trailers, R.id.btnSave);

        List<Asset> picked = BundleHelper.getSerializableArrayListExtra(shadowOf(trailers).getResultIntent(), "trailer_selected");
        assertEquals(1, picked.size());
        assertEquals("TL-4052", picked.get(0).getNumber());
    }

    /**
     * A linear scan of the held assets. When no asset has that id it returns an empty JsonObject
     * rather than null, so has gives false and get gives null.
     */
    private static JsonObject asset(int assetId) {
        for (JsonElement a : Held.assets()) {
            if (a.getAsJsonObject().get("assetId").getAsInt() == assetId) return a.getAsJsonObject();
        }
        return new JsonObject();
    }
}
