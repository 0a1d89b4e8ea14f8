/*
 * Drives a form for viewing, adding or editing a tractor or trailer asset, chosen by the "type",
 * "action" and "assetId" intent extras. onCreate runs LoadingUI, Init and LoadingEvent in that
 * order: views are bound, the stored asset is loaded and the title set, then fields, dropdowns and
 * the save handler are wired. Dropdown listeners keep the fuel, state, subtype and DVIR template
 * selections in fields that save reads back. Save validates the inputs, rejects duplicates found
 * by findToValidateTractor, and CreateTractor sends the asset through ManageAssetTaskController.
 * Its callbacks close the dialogs and return the asset to the caller as a result extra.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.CustomDVIRTemplateBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import interfaces.IDelegateManageAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.ManageAssetActionRequest;

import services.ApolloLogger;

import tasks.ManageAssetTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Implements IDelegateManageAsset so ManageAssetTaskController can report success or failure back
 * to this screen after CreateTractor registers it as the listener.
 */
public class VsAssetFormActivity extends AppCompatActivity implements IDelegateManageAsset {
    private static final String TAG = "VsAssetFormActivity";

    /**
     * Mode from the intent, per Init's switch: 0 view, 1 add, 2 edit. A missing extra defaults to
     * 0, so the form opens read-only.
     */
    private int action = 0;
    /**
     * Compared only against Core.AssetType.ASSET_TRACTOR.ordinal(); any other value takes the
     * trailer path for titles, fuel visibility, validation and the result key.
     */
    private int type = 0;
    /**
     * Used to load the stored asset in view and edit mode, to skip that asset in the duplicate
     * search during edit, and as the id sent to the server on edit.
     */
    private int assetId = 0;
    private int trailerPos = 0;

    private TextInputLayout tilNumber;
    private TextInputLayout tilVin;
    private TextInputLayout tilPlate;
    private TextInputLayout tilFuelType;
    private TextInputLayout tilState;
    private TextInputLayout tilType;
    private TextInputLayout tilSubtype;
    private TextInputLayout tilDVIRTemplate;

    private AutoCompleteTextView actvFuelType;
    private AutoCompleteTextView actvState;
    private AutoCompleteTextView actvSubtype;
    private AutoCompleteTextView actvDVIRTemplate;

    private MaterialButton mbBack;
    private MaterialButton mbSave;

    /**
     * Reused through the whole flow: first the loaded asset, then at save the duplicate match or
     * null, then a new Asset built from the inputs, then the one CreateTractor sends, and finally
     * possibly the server's returned asset.
     */
    private Asset currentAsset;
    /**
     * Selections written by the dropdown listeners and read when saving; null means nothing chosen
     * and save falls back to 0 or an empty string.
     */
    private FuelType fuelTypeSelected;
    private Core.RegistrationState stateSelected;
    /**
     * LoadingEvent starts this as an empty AssetSubtype rather than null, so the null fallbacks at
     * save do not apply to it after setup.
     */
    private AssetSubtype subtypeSelected;
    private CustomDVIRTemplate templateSelected;
    private List<CustomDVIRTemplate> customDVIRTemplates;

    /**
     * Shown while the asset request runs; it is not cancelable, so only the callbacks, onPause or
     * onDestroy close it.
     */
    private AlertDialog loadingDialog;
    /**
     * Holds the most recent warning dialog; the VIN warning's continue button dismisses through
     * this field, and the callbacks close it if it is still showing.
     */
    private AlertDialog alertDialog;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale before anything else, so every later
        // getString and the subtype and template lookups match the selected language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Must run after setContentView and before LoadingEvent, which dereferences every field bound
     * here.
     */
    private void LoadingUI() {
        tilNumber = findViewById(R.id.tilName);
        tilVin = findViewById(R.id.tilVin);
        tilPlate = findViewById(R.id.tilPlateNumber);
        tilFuelType = findViewById(R.id.tilFuelType);
        tilState = findViewById(R.id.tilPlateStateProv);
        tilType = findViewById(R.id.tilType);
        tilSubtype = findViewById(R.id.tilSubtype);
        tilDVIRTemplate = findViewById(R.id.tilDVIRTemplate);

        actvFuelType = findViewById(R.id.actvFuelType);
        actvState = findViewById(R.id.actvPlateStateProv);
        actvSubtype = findViewById(R.id.actvSubtype);
        actvDVIRTemplate = findViewById(R.id.actvDVIRTemplate);

        mbBack = findViewById(R.id.mbBack);
        mbSave = findViewById(R.id.mbSave);
    }

    private void Init() {
        Intent intent = getIntent();

        type = intent.getIntExtra("type", 0);
        action = intent.getIntExtra("action", 0);
        assetId = intent.getIntExtra("assetId", 0);

        // View and edit modes need the stored asset; add mode leaves currentAsset null so the form
        // starts blank.
        if (action == 0 || action == 2) {
            currentAsset = AssetBL.GetAssetsById(assetId);
            if (currentAsset == null) {
                // Finishes the activity, but onCreate still goes on to LoadingEvent; its
                // currentAsset null checks keep that pass from failing.
                onBackPressed();
            }
        }

        switch (action) {
            case 0: // view
                setTitle(R.string.view_tractor);
                break;
            case 1://add
                if (type == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                    setTitle(R.string.add_tractor);
                } else {
                    setTitle(R.string.add_trailer);
                }
                break;
            case 2://edit
                if (type == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                    setTitle(R.string.edit_tractor);
                } else {
                    setTitle(R.string.edit_trailer);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the fields from currentAsset, builds the dropdowns with their preselected values, sets
     * which inputs are editable for the mode, and wires the back and save buttons.
     */
    private void LoadingEvent() {
        if (currentAsset != null) {
            tilNumber.getEditText().setText(currentAsset.getNumber());
            // Stored VINs may contain dashes; the form shows them removed, which is also the form
            // the duplicate check compares.
            tilVin.getEditText().setText(currentAsset.getVin().replace("-", ""));
            tilPlate.getEditText().setText(currentAsset.getPlate());
            tilType.getEditText().setText(getString(currentAsset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? R.string.vehicle : R.string.trailer));
        }

        // The intent type overrides the type text set above, and only tractors show the fuel type
        // field.
        if (type == Core.AssetType.ASSET_TRACTOR.ordinal()) {
            tilType.getEditText().setText(getString(R.string.vehicle));
            tilFuelType.setVisibility(View.VISIBLE);
        } else {
            tilType.getEditText().setText(getString(R.string.trailer));
            tilFuelType.setVisibility(View.GONE);
        }

        //region [FUEL TYPE]
        fuelTypeSelected = null;
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the
        // remove(0) below would throw UnsupportedOperationException on it.
        List<FuelType> fuelTypes = new ArrayList(Arrays.asList(FuelType.values()));
        if (action == 0 || action == 2) {
            // A stored fuel code of 0 is treated as no fuel; matching runs over the full list
            // before the first constant is removed, and the last matching code wins.
            if (currentAsset != null && currentAsset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() && currentAsset.getFuelType() != 0) {
                for (FuelType fuelTypeItem : fuelTypes) {
                    if (currentAsset.getFuelType() == fuelTypeItem.getCode()) {
                        fuelTypeSelected = fuelTypeItem;
                    }
                }
            }
        }

        // The first constant is removed from the choices only after matching, so a stored value
        // equal to its code is still shown even though the user cannot pick it.
        fuelTypes.remove(0);
        final ArrayAdapter<FuelType> fuelTypeAdapter =
                new ArrayAdapter<FuelType>(VsAssetFormActivity.this, android.R.layout.simple_spinner_dropdown_item, fuelTypes);
        actvFuelType.setAdapter(fuelTypeAdapter);
        // Only a tap on a dropdown item changes the selection; typed text does not update
        // fuelTypeSelected.
        actvFuelType.setOnItemClickListener((adapterView, view, position, lngId) -> fuelTypeSelected = (FuelType) adapterView.getItemAtPosition(position));

        if (fuelTypeSelected != null) {
            // Passing false to setText stops the adapter filter from running, so the dropdown does
            // not pop open during setup.
            actvFuelType.setText(getString(fuelTypeSelected.getResourceId()), false);
        }
        //endregion

        //region [STATE - PROV]
        stateSelected = null;
        // Same ArrayList copy as the fuel list, for the same remove(0) reason.
        List<Core.RegistrationState> stateList = new ArrayList(Arrays.asList(Core.RegistrationState.values()));
        if (action == 0 || action == 2) {
            if (currentAsset != null && currentAsset.getRegistrationState() != null) {
                for (Core.RegistrationState state : stateList) {
                    // Stored states are short names compared case-insensitively; for example a
                    // stored "tx" matches the constant whose short name is "TX", and the last
                    // match wins.
                    if (currentAsset.getRegistrationState().equalsIgnoreCase(state.getSmallName())) {
                        stateSelected = state;
                    }
                }
            }
        }

        // As with fuel, the first state is matched before removal and cannot be picked afterwards.
        stateList.remove(0);
        final ArrayAdapter<Core.RegistrationState> stateAdapter =
                new ArrayAdapter<Core.RegistrationState>(VsAssetFormActivity.this, android.R.layout.simple_spinner_dropdown_item, stateList);
        actvState.setAdapter(stateAdapter);
        actvState.setOnItemClickListener((adapterView, view, position, lngId) -> stateSelected = (Core.RegistrationState) adapterView.getItemAtPosition(position));

        if (stateSelected != null) {
            // The dropdown shows the full name, while save stores getSmallName back on the asset.
            actvState.setText(stateSelected.getFullName(), false);
        }
        //endregion

        //region [SUBTYPE]
        subtypeSelected = new AssetSubtype();
        // Only subtypes for the current asset type and language are offered, so a stored subtype
        // id with no entry in this list stays unmatched.
        List<AssetSubtype> subtypeList = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(type, LocaleManager.getLangId());

        if (action == 0 || action == 2) {
            // Id 0 passes this check, so a stored subtype 0 can be preselected when the list
            // contains it.
            if (currentAsset != null && currentAsset.getSubtypeId() >= 0) {
                for (AssetSubtype assetSubtype : subtypeList) {
                    if (currentAsset.getSubtypeId() == assetSubtype.getSubtypeId()) {
                        subtypeSelected = assetSubtype;
                    }
                }
            }
        }

        final ArrayAdapter<AssetSubtype> subtypeAdapter =
                new ArrayAdapter<AssetSubtype>(VsAssetFormActivity.this, android.R.layout.simple_spinner_dropdown_item, subtypeList);
        actvSubtype.setAdapter(subtypeAdapter);
        // Picking a subtype also rebuilds the DVIR template dropdown for that type and subtype;
        // loading the form does not run this listener, so templates come only from the block
        // further down until a subtype is picked.
        actvSubtype.setOnItemClickListener((adapterView, view, position, lngId) -> {
            subtypeSelected = (AssetSubtype) adapterView.getItemAtPosition(position);

            //CustomDVIR
            CustomDVIRTemplate customDVIRTemplate = CustomDVIRTemplateBL.GetLastCustomDVIRTemplate();
            // Whether any custom DVIR template is stored at all decides if the template field
            // appears; with none the field is hidden and the selection cleared.
            if (customDVIRTemplate != null) {
                // Resetting to an empty template keeps a choice made for the previous subtype from
                // carrying over; until the user picks one, save sends this empty object's template
                // id.
                templateSelected = new CustomDVIRTemplate();
                // When no subtype is selected, 0 is used as the subtype id for the template
                // lookup.
                customDVIRTemplates = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(type, subtypeSelected != null ? subtypeSelected.getSubtypeId() : 0, LocaleManager.getLangId());
                // No templates for this subtype disables the field and clears its adapter, text
                // and selection, so save sends template id 0.
                if (customDVIRTemplates.isEmpty()) {
                    tilDVIRTemplate.setEnabled(false);
                    actvDVIRTemplate.setAdapter(null);
                    actvDVIRTemplate.setText(null, false);
                    templateSelected = null;
                } else {
                    final ArrayAdapter<CustomDVIRTemplate> customDVIRTemplateAdapter =
                            new ArrayAdapter<CustomDVIRTemplate>(VsAssetFormActivity.this, android.R.layout.simple_spinner_dropdown_item, customDVIRTemplates);
                    actvDVIRTemplate.setAdapter(customDVIRTemplateAdapter);
                    actvDVIRTemplate.setOnItemClickListener((adapterView1, view1, position1, lngId1) -> templateSelected = (CustomDVIRTemplate) adapterView1.getItemAtPosition(position1));
                    tilDVIRTemplate.setEnabled(true);
                }
                tilDVIRTemplate.setVisibility(View.VISIBLE);
            } else {
                tilDVIRTemplate.setVisibility(View.GONE);
                actvDVIRTemplate.setAdapter(null);
                actvDVIRTemplate.setText(null, false);
                templateSelected = null;
            }
        });

        // Always true because of the initial empty object; the text shown comes from the matched
        // subtype or from that empty one.
        if (subtypeSelected != null) {
            actvSubtype.setText(subtypeSelected.getSubtypeText(), false);
        }
        //endregion

        //region [CUSTOMDVIR]
        if (action == 0 || action == 2) {
            if (currentAsset != null) {
                // Loads templates for the stored subtype and keeps the last one whose id equals
                // the asset's default template id.
                for (CustomDVIRTemplate template : CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(type, currentAsset.getSubtypeId(), LocaleManager.getLangId())) {
                    if (template.getTemplateId() == currentAsset.getDefaultCustomDVIRTemplateId()) {
                        templateSelected = template;
                    }
                }
            }
            // A negative default template id shows no name, even if a template was matched.
            if (currentAsset != null && templateSelected != null && currentAsset.getDefaultCustomDVIRTemplateId() >= 0) {
                actvDVIRTemplate.setText(templateSelected.getTemplateName(), false);
            }
        }
        //endregion

        if (action == 0) {
            // View mode locks every input; the type field is not toggled here.
            tilNumber.setEnabled(false);
            tilVin.setEnabled(false);
            tilPlate.setEnabled(false);
            tilFuelType.setEnabled(false);
            tilState.setEnabled(false);

            tilSubtype.setEnabled(false);
            tilDVIRTemplate.setEnabled(false);
            // In view mode the template field is shown only when the asset's default template was
            // found.
            if (templateSelected != null) {
                tilDVIRTemplate.setVisibility(View.VISIBLE);
            } else {
                tilDVIRTemplate.setVisibility(View.GONE);
            }

            // Hiding save means the save handler below can only run in add or edit mode.
            mbSave.setVisibility(View.GONE);
        } else {
            // Add and edit modes enable all inputs, including the template field, whatever
            // templates are loaded.
            tilNumber.setEnabled(true);
            tilVin.setEnabled(true);
            tilPlate.setEnabled(true);
            tilFuelType.setEnabled(true);
            tilState.setEnabled(true);

            tilSubtype.setEnabled(true);
            tilDVIRTemplate.setEnabled(true);
        }

        mbBack.setOnClickListener(view -> onBackPressed());

        // Clears old errors, then checks the fields in order and stops at the first failure so
        // only one error shows at a time.
        mbSave.setOnClickListener(v -> {
            tilNumber.setError(null);
            tilVin.setError(null);
            tilFuelType.setError(null);
            tilPlate.setError(null);
            tilState.setError(null);
            tilSubtype.setError(null);

            // The trimmed number must be 1 to 10 characters; for example "  T100  " trims to 4 and
            // passes, while "   " trims to 0 and fails.
            if (tilNumber.getEditText().getText().toString().trim().length() == 0 || tilNumber.getEditText().getText().toString().trim().length() > 10) {
                tilNumber.setError(getString(R.string.field_between, 1, 10));
                return;
            }
            // Tractors need a VIN of exactly 17 trimmed characters plus fuel text; trailers may
            // leave the VIN empty but may not exceed 17. The fuel check reads the field text, not
            // fuelTypeSelected.
            if (type == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                if (tilVin.getEditText().getText().toString().trim().isEmpty() || tilVin.getEditText().getText().toString().trim().length() != 17) {
                    tilVin.setError(getString(R.string.vin_length_required));
                    return;
                } else if (tilFuelType.getEditText().getText().toString().trim().isEmpty()) {
                    tilFuelType.setError(getString(R.string.select_fuel_type));
                    return;
                }
            } else if (!tilVin.getEditText().getText().toString().trim().isEmpty() && tilVin.getEditText().getText().toString().trim().length() > 17) {
                tilVin.setError(getString(R.string.vin_length_required));
                return;
            }
            // State and subtype are checked by their field text, not by the selected objects.
            if (tilState.getEditText().getText().toString().trim().isEmpty()) {
                tilState.setError(getString(R.string.select_plate_state_prov));
                return;
            }
            if (tilSubtype.getEditText().getText().toString().trim().isEmpty()) {
                tilSubtype.setError(getString(R.string.select_asset_subtype));
                return;
            }

            // Overwrites currentAsset with the duplicate match or null; the asset loaded at start
            // is no longer kept after this.
            currentAsset = findToValidateTractor(tilNumber.getEditText().getText().toString(), tilVin.getEditText().getText().toString(), tilPlate.getEditText().getText().toString());


            // Any existing match blocks saving. An exact match of a non-empty plate shows a plate
            // error. An exact number match or a dash-free VIN match shows the carrier warning
            // instead. A match on trimmed values only returns with no message.
            if (currentAsset != null) {
                if (!currentAsset.getPlate().isEmpty() && currentAsset.getPlate().equals(tilPlate.getEditText().getText().toString())) {
                    tilPlate.setError(getString(R.string.text_plate_error));
                    return;
                } else if (currentAsset.getNumber().equals(tilNumber.getEditText().getText().toString()) || (!currentAsset.getVin().isEmpty() && currentAsset.getVin().replace("-", "").equals(tilVin.getEditText().getText().toString().replace("-", "")))) { // found for carrier

                    // Flags the matched asset as by carrier and selected; continue then closes the
                    // form without calling setResult, so the caller gets no asset back.
                    currentAsset.setByCarrier(true);
                    currentAsset.setSelected(true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setCancelable(true)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.text_tractor_by_carrier))
                            .setPositiveButton(getString(R.string.continue_tag), (dialog, id1) -> {
                                dialog.dismiss();
                                onBackPressed();
                            })
                            .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                                dialog.dismiss();
                            });
                    alertDialog = builder.create();

                    WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

                    alertDialog.show();
                    return;
                }
                return;
            }
            // Builds an asset from the inputs, with 0 or an empty string where no dropdown item
            // was picked; CreateTractor receives these values as arguments and rebuilds its own
            // Asset from them.
            currentAsset = new Asset();
            currentAsset.setType(type);
            currentAsset.setNumber(tilNumber.getEditText().getText().toString());
            currentAsset.setVin(tilVin.getEditText().getText().toString());
            currentAsset.setPlate(tilPlate.getEditText().getText().toString());
            currentAsset.setFuelType(fuelTypeSelected != null ? fuelTypeSelected.getCode() : 0);
            currentAsset.setRegistrationState(stateSelected != null ? stateSelected.getSmallName() : "");
            currentAsset.setSubtypeId(subtypeSelected != null ? subtypeSelected.getSubtypeId() : 0);
            currentAsset.setDefaultCustomDVIRTemplateId(templateSelected != null ? templateSelected.getTemplateId() : 0);

            //Validate VIN
            if (Utils.validateVin(currentAsset.getVin())) {
                // A VIN accepted by Utils.validateVin is saved straight away; otherwise a warning
                // lets the user save anyway or cancel.
                CreateTractor(currentAsset.getNumber(), currentAsset.getVin(), currentAsset.getPlate(),
                        currentAsset.getFuelType(), currentAsset.getRegistrationState(), currentAsset.getSubtypeId(), templateSelected != null ? templateSelected.getTemplateId() : 0);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(true)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.invalid_vin))
                        .setPositiveButton(getString(R.string.continue_tag), (dialog, id1) -> {
                            // Dismisses through the alertDialog field, which points at this dialog
                            // because it is assigned just before show.
                            alertDialog.dismiss();

                            CreateTractor(currentAsset.getNumber(), currentAsset.getVin(), currentAsset.getPlate(),
                                    currentAsset.getFuelType(), currentAsset.getRegistrationState(), currentAsset.getSubtypeId(), templateSelected != null ? templateSelected.getTemplateId() : 0);
                        })
                        .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                            dialog.dismiss();

                        });

                alertDialog = builder.create();
                WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());

                alertDialog.show();
            }
        });
    }

    /**
     * Builds a non-cancelable dialog from a custom layout showing the given message and keeps it
     * in loadingDialog so the callbacks and lifecycle methods can close it.
     */
    private void ShowLoadingDialog(String text) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent is needed because the view becomes the dialog's content;
        // the lint warning for that is suppressed.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_vs_loading, null, false);
        MaterialTextView mtvMessage = view.findViewById(R.id.mtvMessage);
        mtvMessage.setText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setView(view).setCancelable(false);
        loadingDialog = builder.create();

        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());

        loadingDialog.show();
    }

    /**
     * Returns the first stored asset, of either type, with the same trimmed number, the same
     * dash-free VIN or the same trimmed plate. An empty stored VIN or plate never counts as a
     * match, so blank trailer VINs do not collide. In edit mode the asset being edited is skipped.
     */
    private Asset findToValidateTractor(String number, String vin, String plate) {
        //Obtain to  tractor that exist by assets carrier
        for (Asset asset : AssetBL.GetAssets()) {
            if (action == 2 && asset.getAssetId() == assetId) continue;
            // VINs compare with dashes removed, so a stored "AB-12" matches a typed "AB12"; number
            // and plate compare trimmed. An empty VIN is judged after trimming, a plate before it.
            if (asset.getNumber().trim().equals(number.trim()) || (!asset.getVin().trim().isEmpty() && utils.Utils.replaceCharacters(asset.getVin(), "-", "").equals(utils.Utils.replaceCharacters(vin, "-", ""))) || (!asset.getPlate().isEmpty() && asset.getPlate().trim().equals(plate.trim()))) {
                return asset;
            }
        }
        return null;
    }

    /**
     * Sends a single asset in a request with action code 1 and shows the loading dialog; the
     * result arrives later through onAddAssetSuccess or onFailure.
     */
    private void CreateTractor(String number, String vin, String plate, int fuelType, String registrationState, int subtypeId, int customDVIRTemplateId) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        // The client id comes from the active driver first, else from the app's client, else stays
        // 0.
        int clientId = 0;

        if (driver != null) {
            clientId = driver.getHosClientId();
        } else if (hosClient != null) {
            clientId = hosClient.getHosClientId();
        }

        currentAsset = new Asset();
        // Id -1 marks the asset as not yet stored; in edit mode the stored id is sent, so the
        // server updates that asset. onAddAssetSuccess keeps it only when the response has no
        // positive id.
        currentAsset.setAssetId(action == 2 ? assetId : -1);
        currentAsset.setNumber(number);
        currentAsset.setVin(vin);
        currentAsset.setPlate(plate);
        currentAsset.setFuelType(fuelType);
        currentAsset.setRegistrationState(registrationState);
        currentAsset.setHosClientId(clientId);
        // The driver's home base is dereferenced whenever a driver exists; with no driver the home
        // base id is 0.
        currentAsset.setHosHomeBaseId(driver != null ? driver.getHomeBase().getHomeBaseId() : 0);
        currentAsset.setByCarrier(false);
        currentAsset.setSelected(true);
        currentAsset.setType(type);
        currentAsset.setSubtypeId(subtypeId);
        currentAsset.setIsCustomDVIRRestricted(0);
        currentAsset.setDefaultCustomDVIRTemplateId(customDVIRTemplateId);

        // A driver with a positive account id sends that account and clears the client id set
        // above.
        if (driver != null && driver.getHOSAccountId() > 0) {
            currentAsset.setHosClientId(0);
            currentAsset.setHosAccountId(driver.getHOSAccountId());
        }

        ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
        // Add and edit both use action code 1; only the asset id, -1 or the stored id, tells them
        // apart.
        manageAssetActionRequest.setAction(1);
        manageAssetActionRequest.getAssetList().add(currentAsset);
        ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
        // The listener must be set before execute so the task's callbacks reach this activity.
        manageAssetTaskController.setListener(this);
        manageAssetTaskController.execute(manageAssetActionRequest);
        ShowLoadingDialog(getString(R.string.text_adding_assets));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_vs_asset_form);
        // Throws if the theme gives no action bar; otherwise enables the up arrow that
        // onOptionsItemSelected handles.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The order matters: views must be bound before Init's early back press and before
        // LoadingEvent fills them.
        LoadingUI();
        Init();
        LoadingEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog so its window does not outlive the paused activity; the
        // request keeps running and the callbacks check isShowing before dismissing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Marks activity start in the shared singleton and records this activity as the current
        // foreground one.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Clears the singleton's start flag for this activity when it is destroyed.
        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Calls finish explicitly after the default back handling, then applies the closing slide
        // animations.
        super.onBackPressed();
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow sets RESULT_CANCELED before leaving, so the caller can tell nothing was
            // saved.
            setResult(RESULT_CANCELED);
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        // This screen requests no downloads, so the download callback only closes the loading
        // dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        try {
            // A null or empty response list leaves the form open with no result set.
            if (manageAssetActionRequest != null && manageAssetActionRequest.getAssetList() != null && manageAssetActionRequest.getAssetList().size() > 0) {
                // A positive id means the server returned the stored asset, which replaces the
                // local one; otherwise the locally built asset, with id -1 or the edited id, is
                // returned.
                if (manageAssetActionRequest.getAssetList().get(0).getAssetId() > 0) {
                    currentAsset = manageAssetActionRequest.getAssetList().get(0);
                    currentAsset.setByCarrier(true);
                    currentAsset.setSelected(true);
                }

                if (type == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                    // The caller reads the asset under "TRACTOR" or "TRAILER", chosen by the
                    // intent type.
                    setResult(RESULT_OK, new Intent().putExtra("TRACTOR", currentAsset));
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("TRAILER", currentAsset));
                }

                onBackPressed();
            }
        } catch (Exception ex) {
            // Any exception while handling the response is only reported to Crashlytics; the form
            // stays open.
            Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity:onAddAssetSuccess::", ex.getMessage());
        }
    }

    @Override
    public void onFailure(Throwable t, int step) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // Only step 1 failures, adding the asset, show a message; any other step just closes the
        // dialogs.
        if (step == 1) {
            try {
                Toast toast = Toast.makeText(this, getString(R.string.text_error_add_asset), Toast.LENGTH_LONG);
                toast.show();
            } catch (Exception exception) {
                Utils.SendErrorToFirebaseCrashlytics("VsAssetFormActivity:onFailure::", exception.getMessage());
                ApolloLogger.getInstance().e("", "Exception", exception);
            }
        }
    }
}
