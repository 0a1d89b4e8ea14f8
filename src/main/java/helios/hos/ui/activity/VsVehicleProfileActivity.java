/*
 * Lets a driver choose the tractor and up to three trailers for the vehicle profile, stores that
 * profile and then opens the next screen. On creation, Init reads the shared singleton state,
 * splits the stored assets into tractors and trailers and drops a stored profile that no longer
 * fits. LoadingUI then binds the views, and LoadingEvents shows the stored tractor and trailers
 * and attaches the listeners. Two result launchers open the vehicle and trailer pickers and merge
 * what they return into tractorSelected and trailersSelected, and onResume redraws the trailer
 * list from that field. Saving resolves the tractor VIN and recomputes the odometer values before
 * it writes the profile. After that it may update the ELD record, start driver, event and DVIR
 * downloads, and start the next activity, depending on origin and configuration.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.utils.BundleHelper;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.Constants;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import helios.hos.adapters.VsCurrentTrailersAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.DVIRReportsRequest;

import services.ApolloLogger;
import services.BluetoothService;

import tasks.UpdateDVIRTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class VsVehicleProfileActivity extends AppCompatActivity {

    private static final String TAG = "VsVehicleProfileActivity";

    /**
     * Tractor shown on screen. It is null until one is loaded from the profile or returned by the
     * vehicle picker, and the remove icon sets it back to null; the save button refuses to
     * continue while it is null.
     */
    private Asset tractorSelected;
    /**
     * Trailers in slot order: positions 0, 1 and 2 are written to the profile's first, second and
     * third trailer fields on save, and entries past position 2 are not saved. Entries matched in
     * the asset table have byCarrier true; entries rebuilt from profile fields have byCarrier
     * false.
     */
    private ArrayList<Asset> trailersSelected;
    /**
     * Tractor-type assets from the local table, filled once in Init.
     */
    private List<Asset> tractorList;
    /**
     * Every asset whose type is not the tractor type; findTrailer and UpdateTrailerList match
     * against it by number.
     */
    private List<Asset> trailerList;
    private MySingleton mySingleton;
    private String vin;
    private MaterialButton mbCancel, mbSave;
    /**
     * Stored profile taken from the singleton. Init sets it to null when it discards the profile,
     * and a successful save re-reads it from the singleton, so the download and DVIR steps that
     * follow see the saved values.
     */
    private VehicleProfile vehicleProfile;
    private MaterialCardView mvcTractor;
    private RecyclerView recyclerViewTrailers;
    private MaterialTextView mtVehicleName, mtVehiclePlate, mtVehicleVin, mtVehicleSubtype;
    private AlertDialog alertDialog;
    private LinearLayoutCompat llSelectVehicle, llSelectTrailers;
    private AppCompatImageView acivRemoveVehicle;
    private Driver activeDriver;
    private HosClient hosClient;
    private HomeBase homeBase;
    /**
     * Screen that opened this one, read from the "origin" extra. It stays null when the intent
     * carries no extras, so each later comparison either checks for null first or compares from
     * the literal side.
     */
    private String origin;
    private FuelType fuelTypeSelected;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's selected locale before any resource lookup, so the
        // title and all strings load in that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_vehicle_profile);

        setTitle(R.string.vehicle_trailers_profile);

        // Order matters: Init fills vehicleProfile and trailerList, and LoadingUI binds the views;
        // LoadingEvents reads both, so it must come last.
        Init();
        LoadingUI();
        LoadingEvents();
    }

    private void Init() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing "origin" extra defaults to "login", and the Up arrow is enabled only when
            // the screen was opened from somewhere other than login.
            this.origin = getIntent().getExtras().getString("origin", "login");
            if (!origin.equals("login")) {
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            }
        }
        mySingleton = MySingleton.getInstance();
        this.vehicleProfile = mySingleton.getVehicleProfile();
        this.activeDriver = mySingleton.getActiveDriver();
        this.hosClient = MySingleton.getInstance().getHosAppClient();
        // A driver with no home base leaves this null, and the check below then keeps the stored
        // profile.
        this.homeBase = activeDriver != null ? activeDriver.getHomeBase() : null;

        //bring vehicle and trailer from database
        List<Asset> assets = AssetBL.GetAssets();
        tractorList = new ArrayList<>();
        trailerList = new ArrayList<>();

        // Every asset that is not of the tractor type lands in trailerList, whatever its actual
        // type is.
        for (Asset asset : assets) {
            if (asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                tractorList.add(asset);
            } else {
                trailerList.add(asset);
            }
        }

        //delete the vehicle profile when there is no active driver or it belongs to another home base
        if (vehicleProfile != null) {
            // The profile survives only when there is an active driver whose home base is either
            // missing or matches the profile's home base id. In every other case both the
            // in-memory reference and the stored row are removed.
            if (activeDriver != null) {
                if (homeBase != null && homeBase.getHomeBaseId() != vehicleProfile.getHosHomeBaseId()) {
                    //Delete vehicle profile
                    vehicleProfile = null;
                    VehicleProfileBL.DeleteVehicleProfile();
                }
            } else {
                vehicleProfile = null;
                VehicleProfileBL.DeleteVehicleProfile();
            }

        }

        //verify if exists the asset selected on database
        if (vehicleProfile != null && vehicleProfile.getHosAssetId() != -1 && AssetBL.GetAssetsById(vehicleProfile.getHosAssetId()) == null) {
            //Delete vehicle profile
            vehicleProfile = null;
            // Reached only when the profile's asset id is not -1 and no asset row has that id. A
            // profile holding -1 is kept without a lookup.
            VehicleProfileBL.DeleteVehicleProfile();
        }
    }

    /**
     * Fills the tractor card and trailer list from the stored profile, then attaches every click
     * listener. Any exception is sent to Crashlytics and the logger. Because the listeners are
     * attached after the profile section, an exception there leaves the buttons without handlers.
     */
    @SuppressLint("StringFormatMatches")
    private void LoadingEvents() {

        try {

            // Created here on first use; onResume and the save path both read this list, so it
            // must exist before they run.
            if (trailersSelected == null) {
                trailersSelected = new ArrayList<>();
            }

            if (vehicleProfile != null) {

                // The tractor is looked up by id, so the card shows current table values. If no
                // row matches, the card is neither filled nor made visible here and
                // tractorSelected stays null, so saving will ask for a tractor.
                tractorSelected = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());

                if (tractorSelected != null) {
                    mtVehicleName.setText(tractorSelected.getNumber());
                    mtVehiclePlate.setText(tractorSelected.getPlate());
                    mtVehicleVin.setText(tractorSelected.getVin());

                    // Subtype names are fetched for asset type 0 in the current language. If
                    // several entries share the tractor's subtype id the last one wins; if none
                    // match, the subtype view keeps its previous text.
                    List<AssetSubtype> subtypes = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(0, LocaleManager.getLangId());

                    for (AssetSubtype subtype : subtypes) {
                        if (tractorSelected.getSubtypeId() == subtype.getSubtypeId()) {
                            mtVehicleSubtype.setText(subtype.getSubtypeText());
                        }
                    }

                    mvcTractor.setVisibility(View.VISIBLE);
                }

                // One variable is reused for all three slots. Each findTrailer call overwrites it,
                // so a slot that is not found can never re-add the trailer from the slot before
                // it.
                Asset trailerSelected = null;

                // Slots are appended in order and empty ones are skipped. For example, a profile
                // with only the second slot filled yields a one-entry list, and on save that entry
                // is written back into the first slot.
                if (vehicleProfile.getTrailerNumber() != null && !vehicleProfile.getTrailerNumber().isEmpty()) {
                    trailerSelected = findTrailer(vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());

                    // A trailer found in the asset table is flagged byCarrier and selected. One
                    // not found is rebuilt from the profile fields by InfoTrailerSelected1, which
                    // appends it itself. trailerSelected therefore stays null, and the add below
                    // is skipped, so the trailer is not added twice.
                    if (trailerSelected != null) {
                        trailerSelected.setByCarrier(true);
                        trailerSelected.setSelected(true);
                    } else {
                        InfoTrailerSelected1(vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration(), 0, 0, 0);
                    }

                    if (trailerSelected != null) {
                        trailersSelected.add(trailerSelected);
                    }
                }

                if (vehicleProfile.getTrailerNumber2() != null && !vehicleProfile.getTrailerNumber2().isEmpty()) {
                    // Same match-or-rebuild step for the second slot; the rebuilt entry is
                    // appended by InfoTrailerSelected2.
                    trailerSelected = findTrailer(vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());

                    if (trailerSelected != null) {
                        trailerSelected.setByCarrier(true);
                        trailerSelected.setSelected(true);
                    } else {
                        InfoTrailerSelected2(vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2(), 0, 0, 0);
                    }

                    if (trailerSelected != null) {
                        trailersSelected.add(trailerSelected);
                    }
                }

                if (vehicleProfile.getTrailerNumber3() != null && !vehicleProfile.getTrailerNumber3().isEmpty()) {
                    // Same match-or-rebuild step for the third slot; the rebuilt entry is appended
                    // by InfoTrailerSelected3.
                    trailerSelected = findTrailer(vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());

                    if (trailerSelected != null) {
                        trailerSelected.setByCarrier(true);
                        trailerSelected.setSelected(true);
                    } else {
                        InfoTrailerSelected3(vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3(), 0, 0, 0);
                    }

                    if (trailerSelected != null) {
                        trailersSelected.add(trailerSelected);
                    }
                }

                // The adapter gets the live list. onResume builds another adapter from the same
                // field, so changes merged in by the trailer picker show once the activity
                // resumes.
                VsCurrentTrailersAdapter adapter = new VsCurrentTrailersAdapter(trailersSelected, this);
                recyclerViewTrailers.setHasFixedSize(true);
                recyclerViewTrailers.setLayoutManager(new LinearLayoutManager(this));
                recyclerViewTrailers.setAdapter(adapter);
            }

            // Clears only the tractor and its name, plate and VIN text; the subtype text and the
            // trailer list stay as they are. INVISIBLE keeps the card's space in the layout.
            acivRemoveVehicle.setOnClickListener(v -> {
                tractorSelected = null;
                mtVehicleName.setText("");
                mtVehiclePlate.setText("");
                mtVehicleVin.setText("");
                mvcTractor.setVisibility(View.INVISIBLE);
            });

            llSelectVehicle.setOnClickListener(v -> {
                openManageVehiclesActivityForResult();
            });

            llSelectTrailers.setOnClickListener(v -> {
                openManageTrailersActivityForResult();
            });

            // Opens the asset form with action 0 and type 0 for whichever tractor tractorSelected
            // holds when the card is tapped.
            mvcTractor.setOnClickListener(v -> {
                startActivity(new Intent(this, VsAssetFormActivity.class).putExtra("assetId", tractorSelected.getAssetId()).putExtra("action", 0).putExtra("type", 0));
                ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
            });

            // Cancel writes nothing. The close transition is applied after finish so the exit
            // animation replaces the default one.
            mbCancel.setOnClickListener(v -> {
                finish();
                ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
            });

            // A tractor is required and trailers are optional. "0" is passed as the entered
            // distance, so the odometer calculation always starts from a visual reading of zero.
            // Assets are flagged for update whether saving returns normally or throws.
            mbSave.setOnClickListener(v -> {
                try {
                    if (tractorSelected == null) {
                        Toast.makeText(this, R.string.you_must_select_a_tractor, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    SaveVehicleProfile("0");
                    Utils.toUpdateAssets(true);

                } catch (Exception e) {
                    Utils.toUpdateAssets(true);
                    Toast.makeText(this, R.string.vehicle_profile_not_saved, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsVehicleProfileActivityLoadingEvents", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);

        }
    }

    private void LoadingUI() {
        mvcTractor = findViewById(R.id.mvcTractor);
        mtVehicleName = findViewById(R.id.mtVehicleName);
        mtVehiclePlate = findViewById(R.id.mtVehiclePlate);
        mtVehicleVin = findViewById(R.id.mtVehicleVin);
        mtVehicleSubtype = findViewById(R.id.mtVehicleSubtype);
        recyclerViewTrailers = findViewById(R.id.rvCurrentTrailers);
        llSelectVehicle = findViewById(R.id.llSelectVehicle);
        llSelectTrailers = findViewById(R.id.llSelectTrailers);
        acivRemoveVehicle = findViewById(R.id.acivRemoveVehicle);
        mbCancel = findViewById(R.id.mbCancel);
        mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Builds a new profile from the selected tractor and trailers and stores it through
     * VehicleProfileBL. The steps run in a fixed order: resolve the VIN, compare it with the old
     * profile, compute the odometer offset, assemble the profile, store it, and then run side
     * effects and navigation. Side effects and navigation run only when storing returns true.
     * milesData must parse as a double.
     */
    private void SaveVehicleProfile(String milesData) {
        boolean profileStored = false;
        try {
            String milesKmforDevice = milesData;
            String tractorVin = "";
            boolean ecmVinIsValid = false;
            boolean assetVinIsValid = false;

            // When the driver's distance unit code is 2, the value goes through
            // Utils.ConvertKmToMiles and is truncated to an int before turning back into text, so
            // any fraction is dropped.
            if (this.activeDriver != null && this.activeDriver.getDistanceUnitCode() == 2) {
                milesKmforDevice = String.valueOf((int) Utils.ConvertKmToMiles(Double.parseDouble(milesData)));
            }

            // Validate which VIN source is available and valid
            String validEcmVin = "";
            String validAssetVin = "";
            String existingTractorVin = "";

            // Check ECM VIN (highest priority) - normalize before validation
            if (BluetoothService.getLastVINValue() != null &&
                    BluetoothService.getLastVINValue().getValue() != null &&
                    BluetoothService.getLastVINValue().getValue().length() > 0) {
                String rawEcmVin = BluetoothService.getLastVINValue().getValue();
                String normalizedEcmVin = Utils.normalizeVin(rawEcmVin);
                // A VIN counts as valid only when the normalized text has no invalid characters
                // and passes the format check. An invalid ECM VIN still fills validEcmVin, but it
                // is never chosen because ecmVinIsValid stays false.
                ecmVinIsValid = !Utils.containsInvalidVinCharacters(normalizedEcmVin) &&
                        Utils.isValidVinFormat(normalizedEcmVin);
                validEcmVin = normalizedEcmVin;
                Log.d(TAG, "[VIN_PRIORITY] ECM VIN detected: " + normalizedEcmVin + ", Valid: " + ecmVinIsValid);
            }

            // Check Asset VIN - normalize before validation
            if (tractorSelected != null && tractorSelected.getVin() != null) {
                String normalizedAssetVin = Utils.normalizeVin(tractorSelected.getVin());
                assetVinIsValid = !Utils.containsInvalidVinCharacters(normalizedAssetVin) &&
                        Utils.isValidVinFormat(normalizedAssetVin);
                validAssetVin = normalizedAssetVin;
            }
            // Logged even when there is no tractor VIN, in which case it prints an empty VIN and
            // false.
            Log.d(TAG, "[VIN_PRIORITY] Asset VIN: " + validAssetVin + ", Valid: " + assetVinIsValid);

            // Get existing tractor VIN for change detection - normalize for comparison
            if (this.vehicleProfile != null && this.vehicleProfile.getTractorVin() != null) {
                // The old VIN stays empty when there is no profile or it holds no VIN. That makes
                // vinHasChanged false below, so a first save never counts as a VIN change.
                existingTractorVin = Utils.normalizeVin(this.vehicleProfile.getTractorVin());
            }

            // Apply VIN priority logic
            if (ecmVinIsValid) {
                // Priority 1: Use ECM VIN (highest priority)
                tractorVin = validEcmVin;
                // The chosen VIN is written back onto the tractor asset in memory. The saved
                // profile and the VIN transfer call both read it from there.
                tractorSelected.setVin(tractorVin);
                Log.d(TAG, "[VIN_PRIORITY] Using valid ECM VIN (highest priority): " + tractorVin);
            } else if (assetVinIsValid) {
                // Priority 2: Use Asset VIN (when ECM VIN not available/valid)
                tractorVin = validAssetVin;
                tractorSelected.setVin(tractorVin);
                Log.d(TAG, "[VIN_PRIORITY] Using valid asset VIN (ECM VIN not available): " + tractorVin);
            } else if (!tractorSelected.getNumber().equals(getString(R.string.text_none))) {
                // Priority 3: Use manual VIN with dash prefix
                tractorVin = "-" + (tractorSelected.getVin() != null ? Utils.normalizeVin(tractorSelected.getVin()) : "");
                // Reached when neither VIN passed validation and the tractor number differs from
                // the R.string.text_none text. The normalized asset VIN, or an empty string when
                // it is null, gets a leading dash; a null VIN therefore becomes "-". In the final
                // branch the tractor's VIN is left as it was.
                tractorSelected.setVin(tractorVin);
                Log.d(TAG, "[VIN_PRIORITY] Using manual VIN with prefix (no valid ECM or asset VIN): " + tractorVin);
            } else {
                // Priority 4: empty VIN
                tractorVin = "";
            }

            // Check for VIN changes using resolved vehicle VIN (highest priority source)
            // Use the same normalization for consistent comparison
            String normalizedNewTractorVin = Utils.normalizeVin(tractorVin);
            // A change needs a non-empty old VIN and a different normalized new VIN. For example,
            // old "X" and new "" counts as changed, while a profile with no old VIN never does.
            boolean vinHasChanged = !existingTractorVin.isEmpty() && !normalizedNewTractorVin.equals(existingTractorVin);
            if (vinHasChanged) {
                Log.d(TAG, "[VIN_CHANGE] VIN changed from " + existingTractorVin + " to " + tractorVin + " - resetting ECM and triggering cleanup");

                // Clear ECM data before saving to force fresh data collection
                ECMDataManager.getInstance().resetLastOdometer();

                if (this.activeDriver != null) {
                    // 0 is passed as the co-driver id when no co-driver is set.
                    int co_driver_id = MySingleton.getInstance().getCoDriver() == null ? 0 : MySingleton.getInstance().getCoDriver().getHosDriverId();
                    // The VIN transfer and DTC report deletion run only with an active driver,
                    // while the ECM odometer reset above runs in every VIN change.
                    VehicleProfileBL.addNewVINToTransfer(this.activeDriver.getHosDriverId(), co_driver_id, tractorSelected.getVin(), this.activeDriver.getHosClientId());
                    DTCCodeBL.deleteDTCReport();
                }
            }

            boolean updateEvents = false;
            Double offsetMiles = (double) 0;

            //verify if vehicle was changed
            if (vehicleProfile != null) {
                // updateEvents is true when the tractor number differs from the stored one.
                // Without a stored profile it stays false and the offset starts at 0.
                updateEvents = !vehicleProfile.getTractorNumber().equals(tractorSelected.getNumber());
                offsetMiles = vehicleProfile.getOffsetVehicleMile();
            }

            //check if vin was changed and updating kms - vinHasChanged already calculated above
            Double visualMiles = Double.valueOf(milesKmforDevice);
            // Three cases follow. With a positive last ECM reading, offset = visual − ECM; for
            // example 0 − 1200 = −1200. With no positive reading after a tractor or VIN change,
            // both ECM miles and offset reset to 0. Otherwise ECM miles are rebuilt as visual −
            // stored offset; for example 0 − (−1200) = 1200, which is written back into the
            // reading object that the profile keeps.
            ECMDoubleValue odometerLastValue = Utils.GetLastReadOdometerValueByTime();
            Double ecmMiles = odometerLastValue.getValue();
            if (ecmMiles > 0) {
                offsetMiles = visualMiles - ecmMiles;
            } else if (vinHasChanged || updateEvents) {
                //reset tractor miles
                ecmMiles = (double) 0;
                offsetMiles = (double) 0;
                odometerLastValue.setValue(ecmMiles);
            } else {
                ecmMiles = visualMiles - offsetMiles;
                odometerLastValue.setValue(ecmMiles);
            }

            VehicleProfile vehicleProfile_tmp = null;

            if (tractorSelected != null) {
                vehicleProfile_tmp = new VehicleProfile();
                vehicleProfile_tmp.setTractorNumber(tractorSelected.getNumber());
                vehicleProfile_tmp.setTractorVin(tractorSelected.getVin());
                vehicleProfile_tmp.setTractorLicensePlate(tractorSelected.getPlate());
                vehicleProfile_tmp.setTractorRegistration(tractorSelected.getRegistrationState());
                vehicleProfile_tmp.setHosAssetSubTypeId(tractorSelected.getSubtypeId());
                vehicleProfile_tmp.setFuelType(tractorSelected.getFuelType());


                // Trailer slots are filled from list positions 0 to 2. Every dash is stripped from
                // a trailer VIN, so "-1AB" becomes "1AB", and a null VIN is saved as an empty
                // string.
                if (trailersSelected != null && trailersSelected.size() >= 1) {
                    Asset trailer1 = trailersSelected.get(0);
                    if (trailer1 != null) {
                        vehicleProfile_tmp.setTrailerNumber(trailer1.getNumber());
                        vehicleProfile_tmp.setTrailerVin(trailer1.getVin() != null ? trailer1.getVin().replace("-", "") : "");
                        vehicleProfile_tmp.setTrailerLicensePlate(trailer1.getPlate());
                        vehicleProfile_tmp.setTrailerRegistration(trailer1.getRegistrationState());
                    }
                }

                if (trailersSelected != null && trailersSelected.size() >= 2) {
                    Asset trailer2 = trailersSelected.get(1);
                    if (trailer2 != null) {
                        vehicleProfile_tmp.setTrailerNumber2(trailer2.getNumber());
                        vehicleProfile_tmp.setTrailerVin2(trailer2.getVin() != null ? trailer2.getVin().replace("-", "") : "");
                        vehicleProfile_tmp.setTrailerLicensePlate2(trailer2.getPlate());
                        vehicleProfile_tmp.setTrailerRegistration2(trailer2.getRegistrationState());
                    }
                }

                if (trailersSelected != null && trailersSelected.size() >= 3) {
                    Asset trailer3 = trailersSelected.get(2);
                    if (trailer3 != null) {
                        vehicleProfile_tmp.setTrailerNumber3(trailer3.getNumber());
                        vehicleProfile_tmp.setTrailerVin3(trailer3.getVin() != null ? trailer3.getVin().replace("-", "") : "");
                        vehicleProfile_tmp.setTrailerLicensePlate3(trailer3.getPlate());
                        vehicleProfile_tmp.setTrailerRegistration3(trailer3.getRegistrationState());
                    }
                }

                vehicleProfile_tmp.setVisualVehicleMile(visualMiles);
                vehicleProfile_tmp.setOffsetVehicleMile(offsetMiles);
                vehicleProfile_tmp.setEcmVehicleMiles(ecmMiles);
                vehicleProfile_tmp.setLastEcmVehicleMiles(odometerLastValue);
                // The client id comes from the active driver, otherwise from the app client,
                // otherwise it is 0.
                vehicleProfile_tmp.setHosClientId(this.activeDriver != null ? this.activeDriver.getHosClientId() : (this.hosClient != null ? this.hosClient.getHosClientId() : 0));

                if (vehicleProfile != null) {
                    // When the tractor number is unchanged, home base and asset id are copied from
                    // the singleton's current profile rather than from the picked asset, so
                    // re-saving the same tractor keeps the ids already stored.
                    if (vehicleProfile_tmp.getTractorNumber().equals(vehicleProfile.getTractorNumber())) {
                        vehicleProfile_tmp.setHomeBaseId(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId());
                        vehicleProfile_tmp.setHosAssetId(MySingleton.getInstance().getVehicleProfile().getHosAssetId());
                    } else {
                        vehicleProfile_tmp.setHomeBaseId(tractorSelected.getHosHomeBaseId());
                        vehicleProfile_tmp.setHosAssetId(tractorSelected.getAssetId());
                    }
                } else {
                    vehicleProfile_tmp.setHomeBaseId(tractorSelected.getHosHomeBaseId());
                    vehicleProfile_tmp.setHosAssetId(tractorSelected.getAssetId());
                }

            }

            boolean result = false;

            if (vehicleProfile_tmp != null) {
                // profileStored records success. If a later step throws after the profile was
                // written, the catch block then skips the "not saved" toast.
                result = VehicleProfileBL.AddVehicleProfile(vehicleProfile_tmp);
                profileStored = result;
                // Re-read from the singleton so the download, DVIR and navigation steps below use
                // the profile held there after the save.
                this.vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            }

            if (result) {
                Toast.makeText(this, R.string.tractor_profile_was_saved, Toast.LENGTH_SHORT).show();
                // Without an active driver, the only effect before navigating is syncing the ELD's
                // ECM logging flag with the checkbox. The driver-dependent steps in the other
                // branch are not run.
                if (this.activeDriver == null) {
                    ELD eld = MySingleton.getInstance().getEld();
                    if (eld != null) {
                        // A checked box deletes the ECM log file on every save. The ELD row is
                        // rewritten only when its stored flag differs; for example, stored 0 with
                        // the box checked becomes 1 and is saved with AddEld.
                        boolean logECM = ((AppCompatCheckBox) findViewById(R.id.apcbEcmData)).isChecked();
                        if (logECM) {
                            // Reset the ECM log file
                            Utils.DeleteECMLogFile();
                        }
                        if (eld.getLogEcmData() != (logECM ? 1 : 0)) {
                            eld.setLogEcmData(logECM ? 1 : 0);
                            EldBL.AddEld(eld);
                        }
                    }
                    Intent intent;
                    Bundle extras = new Bundle();
                    extras.putString("origin", "vehicle_profile");

                    // Next screen without a driver: the logs screen in DVIR configuration,
                    // otherwise the device list when Bluetooth is configured, otherwise
                    // diagnostics.
                    if (Utils.isDVIRConfig()) {
                        intent = new Intent(this, VsLogsActivity.class);
                    } else {
                        if (Utils.isBluetoothConfig()) {
                            intent = new Intent(this, VsDevicesListActivity.class);
                        } else {
                            intent = new Intent(this, VsDiagnosticActivity.class);
                        }
                    }

                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    //Update Device ID
                    if (Utils.isBluetoothConfig()) {
                        ELD eld = MySingleton.getInstance().getEld();
                        if (eld != null) {
                            // The force flag is cleared first and set to 1 only when the client
                            // enables forced ECM linking and the tractor has an ECM address. If
                            // the ELD already holds a different address, the current device is
                            // disconnected before the uppercased new address is stored. The ELD
                            // row is saved whenever an ELD exists.
                            eld.setForceECMLinkConnection(0);
                            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                            if (hosClient != null && hosClient.getForceECMLinkConnection() == Constants.FORCE_ECM_LINK_CONNECTION_ENABLED && tractorSelected.getEcmAddress() != null && tractorSelected.getEcmAddress().length() > 0) {
                                if (eld.getDeviceAddress() != null && !tractorSelected.getEcmAddress().equals(eld.getDeviceAddress())) {
                                    BluetoothConnectionManager.getInstance().disconnectDevice(true);
                                }
                                eld.setForceECMLinkConnection(1);
                                eld.setDeviceAddress(tractorSelected.getEcmAddress().toUpperCase());
                            }
                            EldBL.AddEld(eld);
                        }
                    }
                    //It is to define update events
                    if ((origin != null && origin.equals("login")) || updateEvents || vinHasChanged) {
                        Driver co_driver = MySingleton.getInstance().getCoDriver();
                        boolean verifyDriversCMV = !Utils.isDVIRConfig();
                        //If exists the driver verify if the driver exists in CMV
                        if (verifyDriversCMV) {
                            boolean existDriver = EventBL.VerifyDriversInCurrentCMV(activeDriver.getHosDriverId(), co_driver == null ? 0 : co_driver.getHosDriverId(), vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                            if (existDriver) {
                                //refresh driver must be only refreshed
                                VehicleProfileBL.DownloadDriversByCMV(vehicleProfile);
                            } else {
                                //refresh driver and events by clearing events
                                VehicleProfileBL.DownloadEventsAndDriversByCMV(vehicleProfile);
                            }
                        }
                    }

                    //Update DVIRs if the tractor or the vin changed
                    if (activeDriver.getDvirAccess() == 1 && (updateEvents || vinHasChanged)) {
                        // The DVIR refresh takes its client id, asset id and tractor number from
                        // the profile just stored, and its driver id from the active driver.
                        DVIRReportsRequest dvirReportsRequest = new DVIRReportsRequest();
                        dvirReportsRequest.setHOSClientId(vehicleProfile.getHosClientId());
                        dvirReportsRequest.setHOSDriverId(activeDriver.getHosDriverId());
                        dvirReportsRequest.setTractorId(vehicleProfile.getHosAssetId());
                        dvirReportsRequest.setTractorNumber(vehicleProfile.getTractorNumber());
                        new UpdateDVIRTaskController().execute(dvirReportsRequest);
                    }

                    Intent intent;
                    Bundle extras = new Bundle(); //used to send extra data to main activity
                    extras.putString("origin", "vehicle_profile");
                    // The "login" extra is true when this screen was opened from login. Otherwise
                    // it is forwarded from the incoming intent, and only when that intent carries
                    // it.
                    if (origin != null && origin.equals("login")) {
                        extras.putBoolean("login", true);
                    } else {
                        intent = getIntent();
                        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("login")) {
                            extras.putBoolean("login", intent.getExtras().getBoolean("login", false));
                        }
                    }

                    // A "newDVIR" origin just returns to the caller, and DVIR configuration goes
                    // to diagnostics. Otherwise the device list opens when Bluetooth is configured
                    // and either no device is connected or the vehicle changed. Failing that,
                    // login goes to diagnostics, support to the login screen, and any other origin
                    // to the main screen.
                    if ("newDVIR".equals(origin)) {
                        finish();
                        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
                    } else if (Utils.isDVIRConfig()) {
                        intent = new Intent(this, VsDiagnosticActivity.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                    } else {
                        //if bluetooth is enabled and not connected OR vehicle changed
                        if (Utils.isBluetoothConfig() && (!BluetoothConnectionManager.getInstance().isDeviceConnected() || updateEvents || vinHasChanged)) {
                            intent = new Intent(this, VsDevicesListActivity.class);
                            intent.putExtras(extras);
                            startActivity(intent);
                            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                        } else if (origin != null && origin.equals("login")) {
                            intent = new Intent(this, VsDiagnosticActivity.class);
                            intent.putExtras(extras);
                            startActivity(intent);
                            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                        } else if (origin != null && origin.equals("support")) {
                            startActivity(new Intent(this, LoginActivity.class));
                            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                        } else {
                            intent = new Intent(this, VsMainActivity.class);
                            intent.putExtras(extras);
                            startActivity(intent);
                            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    }
                }

                // Runs after every successful save, once any next screen has been started.
                finish();
            } else {
                Toast.makeText(this, R.string.vehicle_profile_not_saved, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsVehicleProfileActivitySaveVehicleProfile", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            // The "not saved" toast is shown only when the failure came before the profile was
            // stored.
            if (!profileStored) {
                Toast.makeText(this, R.string.vehicle_profile_not_saved, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a first-slot trailer from raw fields, with asset id -2, trailer type, selected true
     * and byCarrier false. The trailer launcher's removal of carrier entries therefore keeps it.
     * idx 0 appends it; any other idx replaces position 0, which needs that position to exist.
     */
    private void InfoTrailerSelected1(String number, String vin, String plate, String registrationState, int subtypeId, int defaultDVIR, int idx) {
        Asset trailerSelected1 = new Asset();
        trailerSelected1.setAssetId(-2);
        trailerSelected1.setSelected(true);
        trailerSelected1.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        trailerSelected1.setNumber(number);
        trailerSelected1.setVin(vin);
        trailerSelected1.setPlate(plate);
        trailerSelected1.setRegistrationState(registrationState);
        trailerSelected1.setSubtypeId(subtypeId);
        trailerSelected1.setDefaultCustomDVIRTemplateId(defaultDVIR);
        trailerSelected1.setByCarrier(false);

        // When the driver has a positive account id, the entry is tied to that account and its
        // client id is set to 0.
        if (activeDriver != null) {
            if (activeDriver.getHOSAccountId() > 0) {
                trailerSelected1.setHosClientId(0);
                trailerSelected1.setHosAccountId(activeDriver.getHOSAccountId());
            }
        }
        if (idx == 0) {
            trailersSelected.add(trailerSelected1);
        } else {
            trailersSelected.set(0, trailerSelected1);
        }
        // Mirrors the entry's selected flag onto any table trailer with the same number.
        UpdateTrailerList(trailerSelected1);
    }

    /**
     * Same construction as the first slot, but with asset id -3 and position 1 replaced when idx
     * is non-zero.
     */
    private void InfoTrailerSelected2(String number, String vin, String plate, String registrationState, int subtypeId, int defaultDVIR, int idx) {
        Asset trailerSelected2 = new Asset();
        trailerSelected2.setAssetId(-3);
        trailerSelected2.setSelected(true);
        trailerSelected2.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        trailerSelected2.setNumber(number);
        trailerSelected2.setVin(vin);
        trailerSelected2.setPlate(plate);
        trailerSelected2.setRegistrationState(registrationState);
        trailerSelected2.setSubtypeId(subtypeId);
        trailerSelected2.setDefaultCustomDVIRTemplateId(defaultDVIR);
        trailerSelected2.setByCarrier(false);

        if (activeDriver != null) {
            if (activeDriver.getHOSAccountId() > 0) {
                trailerSelected2.setHosClientId(0);
                trailerSelected2.setHosAccountId(activeDriver.getHOSAccountId());
            }
        }
        if (idx == 0) {
            trailersSelected.add(trailerSelected2);
        } else {
            trailersSelected.set(1, trailerSelected2);
        }
        UpdateTrailerList(trailerSelected2);
    }

    /**
     * Same construction as the first slot, but with asset id -4 and position 2 replaced when idx
     * is non-zero.
     */
    private void InfoTrailerSelected3(String number, String vin, String plate, String registrationState, int subtypeId, int defaultDVIR, int idx) {
        Asset trailerSelected3 = new Asset();
        trailerSelected3.setAssetId(-4);
        trailerSelected3.setSelected(true);
        trailerSelected3.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        trailerSelected3.setNumber(number);
        trailerSelected3.setVin(vin);
        trailerSelected3.setPlate(plate);
        trailerSelected3.setRegistrationState(registrationState);
        trailerSelected3.setSubtypeId(subtypeId);
        trailerSelected3.setDefaultCustomDVIRTemplateId(defaultDVIR);
        trailerSelected3.setByCarrier(false);

        if (activeDriver != null) {
            if (activeDriver.getHOSAccountId() > 0) {
                trailerSelected3.setHosClientId(0);
                trailerSelected3.setHosAccountId(activeDriver.getHOSAccountId());
            }
        }
        if (idx == 0) {
            trailersSelected.add(trailerSelected3);
        } else {
            trailersSelected.set(2, trailerSelected3);
        }
        UpdateTrailerList(trailerSelected3);
    }

    /**
     * Copies the entry's selected flag to every table trailer with the same number. Any exception,
     * such as one from a table entry with a null number, is swallowed so the caller carries on.
     */
    private void UpdateTrailerList(Asset trailer) {
        try {
            for (Asset trailerTmp : trailerList) {
                if (trailerTmp.getNumber().equals(trailer.getNumber())) {
                    trailerTmp.setSelected(trailer.isSelected());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The first table trailer whose number equals the given one is returned; VIN, plate and
     * registration are accepted but not compared. The table object itself is returned, so flags
     * set on the result also change trailerList.
     */
    private Asset findTrailer(String number, String vin, String plate, String registrationState) {
        for (Asset trailerSelect : trailerList) {
            if (trailerSelect.getNumber().equals(number)) {
                return trailerSelect;
            }
        }
        return null;
    }

    /**
     * Registered as a field initializer, which runs at construction, before the activity starts,
     * as registerForActivityResult requires. On RESULT_OK the returned tractor replaces the
     * current one and the card is refilled.
     */
    ActivityResultLauncher<Intent> manageVehiclesActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                int resultCode = result.getResultCode();
                Intent data = result.getData();

                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK without a tractor sets tractorSelected to null but leaves the
                    // card showing the previous values.
                    tractorSelected = BundleHelper.getSerializableExtra(data, "tractor_selected", Asset.class);

                    if (tractorSelected != null) {
                        mtVehicleName = findViewById(R.id.mtVehicleName);
                        mtVehicleSubtype = findViewById(R.id.mtVehicleSubtype);
                        mtVehiclePlate = findViewById(R.id.mtVehiclePlate);
                        mtVehicleVin = findViewById(R.id.mtVehicleVin);
                        mvcTractor = findViewById(R.id.mvcTractor);

                        mtVehicleName.setText(tractorSelected.getNumber());
                        mtVehiclePlate.setText(tractorSelected.getPlate());
                        mtVehicleVin.setText(tractorSelected.getVin());

                        // Same subtype lookup as in LoadingEvents: asset type 0, current language,
                        // last matching entry wins.
                        List<AssetSubtype> subtypes = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(0, LocaleManager.getLangId());

                        for (AssetSubtype subtype : subtypes) {
                            if (tractorSelected.getSubtypeId() == subtype.getSubtypeId()) {
                                mtVehicleSubtype.setText(subtype.getSubtypeText());
                            }
                        }

                        mvcTractor.setVisibility(View.VISIBLE);
                    }
                }
            }
    );

    /**
     * Merges the trailer picker's list into trailersSelected by result size. Three replaces
     * everything, two or one replace entries according to the byCarrier flags, and zero removes
     * only carrier entries. Nothing changes unless the result is RESULT_OK with data.
     */
    ActivityResultLauncher<Intent> manageTrailersActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                int resultCode = result.getResultCode();
                Intent data = result.getData();

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        ArrayList<Asset> trailersSelectedUpdate = BundleHelper.getSerializableArrayListExtra(data, "trailer_selected");

                        // se selecciono 3 trailers
                        if (trailersSelectedUpdate.size() == 3) {
                            // Three picks replace the list completely.
                            trailersSelected = new ArrayList<>();
                            trailersSelected.addAll(trailersSelectedUpdate);
                        }
                        // se selecciono 2 trailers
                        else if (trailersSelectedUpdate.size() == 2) {

                            // Two picks: carrier entries are dropped and the rest trimmed to one,
                            // then both picks are added. For example, [A(carrier), M] becomes [M],
                            // then [M, X, Y].
                            if (trailersSelected.size() == 0) {
                                trailersSelected = new ArrayList<>();
                            } else {
                                List<Asset> selected = new ArrayList<>();
                                for (Asset asset : trailersSelected) {
                                    if (asset.isByCarrier()) {
                                        selected.add(asset);
                                    }
                                }

                                trailersSelected.removeAll(selected);

                                if (trailersSelected.size() > 1) {

                                    if (trailersSelected.size() == 2) {
                                        trailersSelected.remove(1);
                                    } else if (trailersSelected.size() == 3) {
                                        trailersSelected.remove(1);
                                        trailersSelected.remove(1);
                                    }
                                }
                            }

                            trailersSelected.addAll(trailersSelectedUpdate);

                        }
                        // se selecciono 1 trailers
                        else if (trailersSelectedUpdate.size() == 1) {
                            // One pick: if it is a carrier trailer, all carrier entries are
                            // dropped first. The list is then capped at two by removing position 2
                            // before the pick is appended; for example, [M1, M2, M3] plus X
                            // becomes [M1, M2, X].
                            Asset trailerSelected = trailersSelectedUpdate.get(0);

                            if (trailerSelected.isByCarrier()) {
                                List<Asset> selected = new ArrayList<>();

                                for (Asset asset : trailersSelected) {
                                    if (asset.isByCarrier()) {
                                        selected.add(asset);
                                    }
                                }

                                trailersSelected.removeAll(selected);
                            }

                            if (trailersSelected.size() > 2) {
                                trailersSelected.remove(2);
                            }

                            trailersSelected.add(trailerSelected);
                        }
                        // se selecciono 0 trailers
                        else {

                            // Zero picks: carrier entries are dropped, so only entries with
                            // byCarrier false remain.
                            List<Asset> selected = new ArrayList<>();
                            for (Asset asset : trailersSelected) {
                                if (asset.isByCarrier()) {
                                    selected.add(asset);
                                }
                            }

                            trailersSelected.removeAll(selected);
                        }
                    }

                }
            }
    );

    /**
     * Runs after onCreate and after every return from a picker. The picker result is delivered
     * before onResume, so the adapter built here shows the merged selection.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refresh the trailer list when returning from another screen
        VsCurrentTrailersAdapter adapter = new VsCurrentTrailersAdapter(trailersSelected, this);
        recyclerViewTrailers = findViewById(R.id.rvCurrentTrailers);
        recyclerViewTrailers.setHasFixedSize(true);
        recyclerViewTrailers.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewTrailers.setAdapter(adapter);
    }

    public void openManageVehiclesActivityForResult() {
        // Passes the current tractor, which may be null, to the vehicle picker; the result comes
        // back to manageVehiclesActivityResultLauncher.
        manageVehiclesActivityResultLauncher.launch(new Intent(this, VsManageVehiclesActivity.class).putExtra("tractor_selected", tractorSelected));
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    public void openManageTrailersActivityForResult() {
        // Passes the current trailer list to the trailer picker; the result comes back to
        // manageTrailersActivityResultLauncher.
        manageTrailersActivityResultLauncher.launch(new Intent(this, VsManageTrailersActivity.class).putExtra("trailer_selected", trailersSelected));
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onBackPressed() {
        // The close transition is applied after finishing so leaving by Back animates the same way
        // as Cancel.
        super.onBackPressed();
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        // The Up arrow, shown only when the origin is not login, takes the same path as the Back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
