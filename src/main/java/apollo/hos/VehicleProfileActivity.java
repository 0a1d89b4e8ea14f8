/*
 * Lets the user choose the tractor and up to three trailers for a vehicle profile, edit
 * hand-entered assets, and save the profile before moving to the next screen. onCreate fills
 * tractorList and trailerList, LoadingUI restores a stored profile into tractorSelected and
 * trailerListSelected and wires the cards, and LoadingEvent wires Save. Results from the selection
 * screens and the edit dialog update that shared selection, the selected flags in both lists and
 * the three trailer cards. Saving checks the tractor VIN against the last Bluetooth VIN, stores
 * the profile, routes by configuration and origin, then downloads assets to record server engine
 * hours per VIN.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import apollo.hos.utils.BundleHelper;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;

import com.google.android.material.textfield.TextInputLayout;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import interfaces.IDelegateManageAsset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.UnidentifiedLog;
import modelClasses.VehicleProfile;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.event.Event;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.DVIRReportsRequest;
import modelClasses.requests.DownloadAssetsRequest;
import modelClasses.requests.ManageAssetActionRequest;

import services.ApolloLogger;
import services.BluetoothService;

import tasks.ManageAssetTaskController;
import tasks.UpdateDVIRTaskController;

import utils.AlertDialogsUtils;
import utils.AssetEngineHoursManager;
import utils.Core;
import utils.ExtensionsKt;
import utils.KeyValue;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.UiUtils;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Acts as the IDelegateManageAsset listener of the ManageAssetTaskController started after saving:
 * onDownloadAssetSuccess and onFailure both close the loading dialog opened by
 * checkForEngineHoursDifferenceBtnDisconnectionAndConnectionCycles, and onAddAssetSuccess has an
 * empty body.
 */
public class VehicleProfileActivity extends MyActivity implements IDelegateManageAsset {

    private static final String TAG = "VehicleProfileActivity";

    private LinearLayout llSelectTractor, llSelectTrailer;
    /**
     * Delete and edit containers inside the three trailer cards; the suffix matches
     * cvTrailerCollapse, cvTrailerCollapse2 and cvTrailerCollapse3, which display
     * trailerListSelected index 0, 1 and 2 through UpdateTrailersView.
     */
    private LinearLayout llContainerDelete, llContainerEdit;
    private LinearLayout llContainerDelete2, llContainerEdit2;
    private LinearLayout llContainerDelete3, llContainerEdit3;
    /**
     * Edit container inside the tractor card; LoadingUI hides it when the HOS client forces asset
     * selection for a logged-in driver.
     */
    private LinearLayout llContainerEditTractor;
    /**
     * Row holding cbNotTractor; LoadingUI hides it right after finding it, while code still
     * toggles the checkbox itself.
     */
    private LinearLayout llNotTractor;
    private ImageView ivTractor, ivTrailer;
    private Button btnSave;
    private CardView cvTractorCollapse;
    private CardView cvTrailerCollapse;
    private CardView cvTrailerCollapse2;
    private CardView cvTrailerCollapse3;
    /**
     * All assets from AssetBL split by type: tractorList holds tractors and trailerList everything
     * else. Both start empty and stay empty when no driver is active. Their selected flags are
     * kept in step with the selection by UpdateTractorList, UpdateTrailerList and
     * updateTrailerList, and findTractor and findTrailer search them by number.
     */
    private List<Asset> tractorList, trailerList;
    /**
     * Dialog that the nested edit handlers dismiss after they create an asset; onPause also
     * dismisses it when it is showing.
     */
    AlertDialog alertDialogOdometer;
    TextView tvConfirmation;
    private String vin = "";
    private TextInputLayout tfTractorNumber;
    private CheckBox cbNotTractor;
    private CheckBox logEcmDataCheckBox;
    /**
     * Asset the edit flows work on: ShowEditTractorView points it at the very asset being edited,
     * so its setters change that asset in place, while EditAssetSaveClickListener replaces it with
     * the result of a lookup by number, VIN or plate.
     */
    Asset assetNew;
    /**
     * VIN field of the edit dialog currently shown; the class-level filter reads its length and
     * EditAssetSaveClickListener reads it and marks errors on it, so it must be set before either
     * runs.
     */
    EditText etTractorVIN;
    /**
     * Tractor chosen on this screen, or null when none is; the Save handler refuses to continue
     * while it is null. The "none" tractor built by AddAssetFake is also kept here.
     */
    private Asset tractorSelected;
    /**
     * Screen that opened this one, read from the "origin" extra; saveVehicleProfile compares it
     * with "login", "dvir_reports" and "support" to choose the next screen. It stays null when the
     * intent has no extras.
     */
    private String origin;
    /**
     * Validation flag shared by EditAssetSaveClickListener, which resets and sets it, and
     * InvalidVinContinueClickListener, which reads its value at the moment Continue is pressed.
     */
    boolean error = false;
    /**
     * Characters the VIN filter accepts: digits and uppercase letters except I, O and Q. Lowercase
     * letters are rejected, not converted.
     */
    private String allowCharacterSet = "0123456789WERTZUPASDFGHJKLYXCVBNM";
    /**
     * Accepts an edit only when the inserted text is a substring of allowCharacterSet and the
     * field held fewer than 17 characters before the edit. Typing "A" into a 5-character VIN
     * passes; a pasted "1A" is dropped because that pair does not occur in the set, and any typing
     * into a 17-character VIN is dropped. Returning an empty string discards the inserted text.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (etTractorVIN != null && source != null && allowCharacterSet.contains("" + source) && etTractorVIN.getText().toString().length() < 17) {
                return null; //keep original
            } else {

                return "";
            }
        }
    };

    /**
     * Selected trailers in display order: index 0, 1 and 2 feed the first, second and third
     * trailer card, and saveVehicleProfile writes the first three into trailer fields 1 to 3.
     * onCreate creates it before LoadingUI so the checkbox listener and the restore code can use
     * it.
     */
    List<Asset> trailerListSelected;

    /**
     * Selects the "none" tractor: a new asset with id Core.ASSET_ID_NOME, the text_none string for
     * number, VIN, plate and state, and the client id of hosAppClient, or 0 when it is null. It is
     * marked by carrier, so the tractor edit container and card open the selection screen rather
     * than the edit dialog. Only the card is refreshed; exceptions are reported through Utils and
     * the logger.
     */
    private void AddAssetFake(HosClient hosAppClient) {
        try {
            tractorSelected = new Asset();
            int hosClientId = 0;

            if (hosAppClient != null) {
                hosClientId = hosAppClient.getHosClientId();
            }

            tractorSelected.setAssetId(Core.ASSET_ID_NOME);
            tractorSelected.setHosClientId(hosClientId);
            tractorSelected.setSelected(false);
            tractorSelected.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
            tractorSelected.setNumber(getString(R.string.text_none));
            tractorSelected.setVin(getString(R.string.text_none));
            tractorSelected.setPlate(getString(R.string.text_none));
            tractorSelected.setRegistrationState(getString(R.string.text_none));
            tractorSelected.setByCarrier(true);

            UpdateCardView(tractorSelected, cvTractorCollapse);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".InsertAssetFake: ", ex.getMessage());
            ApolloLogger.getInstance().e("VehicleProfileActivity", "InsertAssetFake", ex);
        }
    }

    /**
     * Makes the given values the selected tractor. A tractor in tractorList with the same number
     * wins and is marked by carrier and selected; otherwise a new asset is built from the
     * arguments. The list flags, the card and tractorSelected are then updated in that order. The
     * VIN, plate and registration are passed to findTractor, but only the number decides the
     * match.
     */
    final void CreateTractorSelected(String assetNumber, String vin, String plate, int fuelType, String registrationState, int subTypeId, int defaultConfigId, int hosAssetId) {
        Asset assetSelected;
        assetSelected = findTractor(assetNumber, vin, plate, registrationState);

        if (assetSelected == null) {
            assetSelected = new Asset();
            // A positive hosAssetId keeps that id and marks the asset by carrier; anything else
            // gives id -1 and by-carrier false. For example hosAssetId 57 yields id 57 by carrier,
            // while 0 yields id -1 entered by hand.
            assetSelected.setAssetId(hosAssetId > 0 ? hosAssetId : -1);
            assetSelected.setSelected(true);
            assetSelected.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
            assetSelected.setNumber(assetNumber);
            // Dashes are stripped only on this new-asset path, so "1FU-ABC" is stored as "1FUABC";
            // a tractor found in the list keeps its own VIN.
            assetSelected.setVin(vin.replace("-", ""));
            assetSelected.setPlate(plate);
            assetSelected.setFuelType(fuelType);
            assetSelected.setRegistrationState(registrationState);
            assetSelected.setSubtypeId(subTypeId);
            assetSelected.setDefaultCustomDVIRTemplateId(defaultConfigId);
            assetSelected.setByCarrier(hosAssetId > 0);
        } else {
            assetSelected.setByCarrier(true);
            assetSelected.setSelected(true);
        }

        UpdateTractorList(assetSelected);
        UpdateCardView(assetSelected, cvTractorCollapse);
        tractorSelected = assetSelected;
    }

    /**
     * Puts a trailer into the first slot. A trailer in trailerList with the same number is reused
     * and marked by carrier; otherwise a new hand-entered trailer with id -2 is built, where slots
     * 2 and 3 use -3 and -4. Position 0 appends to trailerListSelected; any other value replaces
     * index 0, which must already exist.
     */
    final void CreateTrailerSelected1(String assetNumber, String vin, String plate, String registrationState, int subTypeId, int defaultConfigId, int position) {
        Asset trailerSelected;
        trailerSelected = findTrailer(assetNumber, vin, plate, registrationState);

        if (trailerSelected == null) {
            trailerSelected = new Asset();
            trailerSelected.setAssetId(-2);
            trailerSelected.setSelected(true);
            trailerSelected.setType(Core.AssetType.ASSET_TRAILER.ordinal());
            trailerSelected.setNumber(assetNumber);
            trailerSelected.setVin(vin);
            trailerSelected.setPlate(plate);
            trailerSelected.setRegistrationState(registrationState);
            trailerSelected.setSubtypeId(subTypeId);
            trailerSelected.setDefaultCustomDVIRTemplateId(defaultConfigId);
            trailerSelected.setByCarrier(false);
        } else {
            trailerSelected.setByCarrier(true);
            trailerSelected.setSelected(true);
        }
        UpdateCardView(trailerSelected, cvTrailerCollapse);
        // Example: restoring a profile calls this with position 0 on an empty list, giving
        // [trailer]; the edit dialog passes 1, replacing the trailer already at index 0.
        if (position == 0) {
            trailerListSelected.add(trailerSelected);
        } else {
            trailerListSelected.set(0, trailerSelected);
        }

        UpdateTrailerList(trailerSelected);
    }

    /**
     * Second-slot counterpart of CreateTrailerSelected1: new trailers get id -3, the result is
     * drawn in cvTrailerCollapse2, and a non-zero position replaces index 1. Appending with
     * position 0 puts the trailer at the end of the list, which is index 1 only when exactly one
     * trailer is already selected.
     */
    final void CreateTrailerSelected2(String assetNumber, String vin, String plate, String registrationState, int subTypeId, int defaultConfigId, int position) {
        Asset trailerSelected;
        trailerSelected = findTrailer(assetNumber, vin, plate, registrationState);

        if (trailerSelected == null) {
            trailerSelected = new Asset();
            trailerSelected.setAssetId(-3);
            trailerSelected.setSelected(true);
            trailerSelected.setType(Core.AssetType.ASSET_TRAILER.ordinal());
            trailerSelected.setNumber(assetNumber);
            trailerSelected.setVin(vin);
            trailerSelected.setPlate(plate);
            trailerSelected.setRegistrationState(registrationState);

            trailerSelected.setSubtypeId(subTypeId);
            trailerSelected.setDefaultCustomDVIRTemplateId(defaultConfigId);
            trailerSelected.setByCarrier(false);
        } else {
            trailerSelected.setByCarrier(true);
            trailerSelected.setSelected(true);
        }

        UpdateCardView(trailerSelected, cvTrailerCollapse2);
        if (position == 0) {
            trailerListSelected.add(trailerSelected);
        } else {
            trailerListSelected.set(1, trailerSelected);
        }

        UpdateTrailerList(trailerSelected);
    }

    /**
     * Third-slot counterpart: new trailers get id -4, the card is cvTrailerCollapse3, and a
     * non-zero position replaces index 2, so at least three trailers must be selected for that
     * call. Position 0 appends to the end of trailerListSelected.
     */
    final void CreateTrailerSelected3(String assetNumber, String vin, String plate, String registrationState, int subTypeId, int defaultConfigId, int position) {
        Asset trailerSelected;

        trailerSelected = findTrailer(assetNumber, vin, plate, registrationState);

        if (trailerSelected == null) {
            trailerSelected = new Asset();
            trailerSelected.setAssetId(-4);
            trailerSelected.setSelected(true);
            trailerSelected.setType(Core.AssetType.ASSET_TRAILER.ordinal());
            trailerSelected.setNumber(assetNumber);
            trailerSelected.setVin(vin);
            trailerSelected.setPlate(plate);
            trailerSelected.setRegistrationState(registrationState);

            trailerSelected.setSubtypeId(subTypeId);
            trailerSelected.setDefaultCustomDVIRTemplateId(defaultConfigId);
            trailerSelected.setByCarrier(false);
        } else {
            trailerSelected.setByCarrier(true);
            trailerSelected.setSelected(true);
        }

        UpdateCardView(trailerSelected, cvTrailerCollapse3);
        if (position == 0) {
            trailerListSelected.add(trailerSelected);
        } else {
            trailerListSelected.set(2, trailerSelected);
        }
        UpdateTrailerList(trailerSelected);
    }

    /**
     * Rebuilds tractorList and trailerList from AssetBL.GetAssets. Without an active driver it
     * returns with both lists empty, so findTractor and findTrailer find nothing and every
     * selection is then built as a new asset. Any asset whose type is not the tractor ordinal
     * counts as a trailer. Exceptions are swallowed, leaving whatever was added so far.
     */
    private void LoadingAssets() {
        try {
            tractorList = new ArrayList<>();
            trailerList = new ArrayList<>();
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            if (activeDriver == null) {
                return;
            }

            List<Asset> assetList = AssetBL.GetAssets();

            if (assetList != null && assetList.size() > 0) {
                for (Asset asset : assetList) {
                    if (asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                        tractorList.add(asset);
                    } else {
                        trailerList.add(asset);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Wires Save. A tractor must be chosen first; otherwise the tractor field shows field_required
     * and nothing is saved. Trailers are optional.
     */
    private void LoadingEvent() {
        // When user click btnSave
        btnSave.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onClick(View arg0) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","btnSave::onClick");
                try {
                    tvConfirmation.setText("");

                    tfTractorNumber.setError(null);

                    if (tractorSelected == null) {
                        tfTractorNumber.setError(getString(R.string.field_required));
                        return;
                    }

                    // saveVehicleProfile runs first and may already start the next screen and
                    // finish this one; the asset download is still started afterwards. Any
                    // exception thrown here shows the not-saved message in red.
                    saveVehicleProfile();

                    checkForEngineHoursDifferenceBtnDisconnectionAndConnectionCycles();
                } catch (Exception ex) {
                    tvConfirmation.setText(R.string.vehicle_profile_not_saved);
                    tvConfirmation.setTextColor(Color.RED);
                }


            }


        });
    }

    /**
     * Finds views, restores a stored vehicle profile into the selection, applies the client's
     * forced-asset-selection rule, sets the ECM logging option and registers every click handler.
     * It relies on tractorList being loaded and trailerListSelected being non-null, which onCreate
     * ensures by calling LoadingAssets first.
     */
    private void LoadingUI() {
        btnSave = (Button) findViewById(R.id.btnSave);
        llSelectTractor = findViewById(R.id.llSelectTractor);
        llSelectTrailer = findViewById(R.id.llSelectTrailer);
        ivTractor = findViewById(R.id.ivTractor);
        ivTrailer = findViewById(R.id.ivTrailer);
        tvConfirmation = (TextView) findViewById(R.id.tvConfirmation);
        tfTractorNumber = findViewById(R.id.tfTractorNumber);
        cvTractorCollapse = findViewById(R.id.cvTractorCollapse);
        // Each card includes the same item layout, so the edit and delete containers are looked up
        // inside the specific card rather than on the activity.
        llContainerEditTractor = cvTractorCollapse.findViewById(R.id.llContainerEdit);
        cvTrailerCollapse = (CardView) findViewById(R.id.cvTrailerCollapse);
        llContainerDelete = cvTrailerCollapse.findViewById(R.id.llContainerDelete);
        llContainerEdit = cvTrailerCollapse.findViewById(R.id.llContainerEdit);
        cvTrailerCollapse2 = (CardView) findViewById(R.id.cvTrailerCollapse2);
        llContainerDelete2 = cvTrailerCollapse2.findViewById(R.id.llContainerDelete);
        llContainerEdit2 = cvTrailerCollapse2.findViewById(R.id.llContainerEdit);
        cvTrailerCollapse3 = (CardView) findViewById(R.id.cvTrailerCollapse3);
        llContainerDelete3 = cvTrailerCollapse3.findViewById(R.id.llContainerDelete);
        llContainerEdit3 = cvTrailerCollapse3.findViewById(R.id.llContainerEdit);

        LinearLayout logEcmDataSupportLayout = findViewById(R.id.log_ecm_data_support_layout);
        logEcmDataCheckBox = findViewById(R.id.ecm_data_checkbox);

        llNotTractor = (LinearLayout) findViewById(R.id.llNotTractor);
        cbNotTractor = (CheckBox) findViewById(R.id.cbNotTractor);
        llNotTractor.setVisibility(View.GONE);

        Utils.darkModeStatusEnable();

        // Checking selects the "none" tractor and drops every trailer taken from the carrier's
        // list, keeping hand-entered ones; unchecking clears tractorSelected and hides the tractor
        // card. The listener also runs when code calls setChecked with a new state, as in
        // LoadingUI and onActivityResult.
        cbNotTractor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AddAssetFake(MySingleton.getInstance().getHosAppClient());
                    List<Asset> toRemove = new ArrayList<>();

                    for (Asset asset : trailerListSelected) {
                        if (asset.isByCarrier()) {
                            toRemove.add(asset);
                        }
                    }
                    trailerListSelected.removeAll(toRemove);
                    UpdateTrailersView();
                } else {
                    tractorSelected = null;
                    cvTractorCollapse.setVisibility(View.GONE);
                }
            }
        });

        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        if (vehicleProfile != null && activeDriver == null) { //Exists vehicle profile but HOS session is finished. We will delete the profile
            VehicleProfileBL.DeleteVehicleProfile();
            vehicleProfile = null;
        }

        if (vehicleProfile != null && vehicleProfile.getHosAssetId() != -1) { //Exists vehicle profile and is connected to HOS. We will verify if tractor still exists on the assets list.
            Asset tractor = findTractor(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(), vehicleProfile.getTractorLicensePlate(), vehicleProfile.getTractorRegistration());
            if (tractor == null) { //tractor is not longer assigned to the driver. We will delete the profile
                VehicleProfileBL.DeleteVehicleProfile();
                vehicleProfile = null;
            }
        }

        if (vehicleProfile != null) {  //Add tractor and Trailer selected to List.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Looks the tractor up by the stored HOS asset id rather than by number; the card
            // below shows whatever this lookup returns.
            tractorSelected = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());

            // setChecked(true) runs the checkbox listener at once, which replaces tractorSelected
            // with a new "none" tractor through AddAssetFake before the next line sets its id. On
            // a box that is already unchecked, setChecked(false) changes nothing and the listener
            // does not run.
            if (vehicleProfile.getHosAssetId().equals(Core.ASSET_ID_NOME) || vehicleProfile.getTractorNumber().equals(getString(R.string.text_none))) {
                cbNotTractor.setChecked(true);
                tractorSelected.setAssetId(Core.ASSET_ID_NOME);
            } else {
                cbNotTractor.setChecked(false);
            }

            UpdateCardView(tractorSelected, cvTractorCollapse);
            // Trailers are rebuilt from the profile in order. Each call passes position 0, so it
            // appends, with subtype and template 0. A stored trailer whose number is no longer in
            // trailerList comes back as a hand-entered one.
            trailerListSelected = new ArrayList<>();
            if (vehicleProfile.getTrailerNumber() != null && !vehicleProfile.getTrailerNumber().isEmpty()) {
                CreateTrailerSelected1(vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration(), 0, 0, 0);
            }

            if (vehicleProfile.getTrailerNumber2() != null && !vehicleProfile.getTrailerNumber2().isEmpty()) {
                CreateTrailerSelected2(vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2(), 0, 0, 0);
            }

            if (vehicleProfile.getTrailerNumber3() != null && !vehicleProfile.getTrailerNumber3().isEmpty()) {
                CreateTrailerSelected3(vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3(), 0, 0, 0);
            }
        }


        // With a logged-in driver and forceAssetSelection equal to 1, all edit containers are
        // hidden and the card click handlers further down are not registered, so the selection can
        // change only through the select rows.
        if (MySingleton.getInstance().getActiveDriver() != null && hosAppClient != null && hosAppClient.getForceAssetSelection() == 1) {
            llContainerEditTractor.setVisibility(View.GONE);
            llContainerEdit.setVisibility(View.GONE);
            llContainerEdit2.setVisibility(View.GONE);
            llContainerEdit3.setVisibility(View.GONE);
        } else {
            if (tractorSelected != null) {
                llContainerEditTractor.setVisibility(View.VISIBLE);
                UpdateCardView(tractorSelected, cvTractorCollapse);
            }

            // Trailer edit containers are made visible only while at most two trailers are
            // selected; with three they keep the layout's visibility.
            if (trailerListSelected != null && trailerListSelected.size() <= 2) {
                llContainerEdit.setVisibility(View.VISIBLE);
                llContainerEdit2.setVisibility(View.VISIBLE);
                llContainerEdit3.setVisibility(View.VISIBLE);
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ELD eld = MySingleton.getInstance().getEld();

        // The ECM logging option is offered only while no driver is logged in; its initial state
        // mirrors the stored ELD's logEcmData flag, and saveVehicleProfile writes the box back to
        // the ELD.
        if (activeDriver == null) {
            logEcmDataSupportLayout.setVisibility(View.VISIBLE);

            if (eld != null) {
                logEcmDataCheckBox.setChecked(eld.getLogEcmData() == 1);
            }
        } else {
            logEcmDataSupportLayout.setVisibility(View.GONE);
        }

        llSelectTractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","llSelectTractor::onClick");
                tfTractorNumber.setError(null);
                StartSelectTractorActivity();
            }
        });

        // Trailers cannot be added while "no tractor" is checked; a short toast explains instead
        // of opening the trailer screen.
        llSelectTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","llSelectTrailer::onClick");
                if (cbNotTractor.isChecked()) {
                    Toast.makeText(MyApplication.GetAppContext(), R.string.text_not_allow_to_select_trailer, Toast.LENGTH_SHORT).show();
                } else {
                    StartSelectTrailerActivity();
                }
            }
        });

        // With no tractor yet or a tractor from the carrier's list, the selection screen opens; a
        // hand-entered tractor opens the edit dialog with idLayout 0.
        llContainerEditTractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","llContainerEditTractor::onClick");
                if (tractorSelected == null || tractorSelected.isByCarrier()) {
                    StartSelectTractorActivity();
                } else {
                    ShowEditTractorView(tractorSelected, 0, 0);
                }
            }
        });

        // Returns quietly when no trailer is selected. A carrier trailer reopens the selection
        // screen; a hand-entered one opens the edit dialog for slot 1.
        llContainerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","llContainerEdit::onClick");
                if (trailerListSelected == null || trailerListSelected.size() < 1) {
                    return;
                }

                Asset asset = trailerListSelected.get(0);

                if (asset == null || asset.isByCarrier()) {
                    StartSelectTrailerActivity();
                } else {
                    ShowEditTractorView(asset, 1, 1);
                }
            }
        });

        // Edits the second trailer, or the first when only one is selected, still reporting
        // position 2 to the dialog; with none selected the asset stays null and the selection
        // screen opens.
        llContainerEdit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","llContainerEdit2::onClick");
                Asset asset = null;

                if (trailerListSelected != null && trailerListSelected.size() >= 2) {
                    asset = trailerListSelected.get(1);
                } else if (trailerListSelected != null && trailerListSelected.size() >= 1) {
                    asset = trailerListSelected.get(0);
                }

                if (asset == null || asset.isByCarrier()) {
                    StartSelectTrailerActivity();
                } else {
                    ShowEditTractorView(asset, 1, 2);
                }
            }
        });

        // Picks the highest selected index up to 2, so with two trailers the second one is edited
        // under position 3.
        llContainerEdit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","llContainerEdit3::onClick");
                Asset asset = null;

                if (trailerListSelected != null && trailerListSelected.size() >= 3) {
                    asset = trailerListSelected.get(2);
                } else if (trailerListSelected.size() >= 2) {
                    asset = trailerListSelected.get(1);
                } else if (trailerListSelected.size() >= 1) {
                    asset = trailerListSelected.get(0);
                }

                if (asset == null || asset.isByCarrier()) {
                    StartSelectTrailerActivity();
                } else {
                    ShowEditTractorView(asset, 1, 3);
                }
            }
        });

        // Hides the card, unselects and removes the first trailer, then UpdateTrailersView redraws
        // the rest from the first card on. Example: with [A, B], removing A leaves [B], shown in
        // the first card while the second and third are hidden. With no trailers the get throws
        // and the exception is swallowed after the card was hidden.
        llContainerDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","llContainerDelete::onClick");
                try {
                    cvTrailerCollapse.setVisibility(View.GONE);

                    Asset assetToRemove = trailerListSelected.get(trailerListSelected.size() == 1 ? 0 : 0);
                    updateTrailerList(assetToRemove);
                    UpdateTrailersView();
                } catch (Exception ex) {
                }
            }
        });

        // Removes index 1 when at least two trailers are selected, otherwise index 0, then redraws
        // the cards.
        llContainerDelete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","llContainerDelete2::onClick");
                try {
                    cvTrailerCollapse2.setVisibility(View.GONE);

                    Asset assetToRemove = trailerListSelected.get(trailerListSelected.size() >= 2 ? 1 : 0);
                    updateTrailerList(assetToRemove);
                    UpdateTrailersView();
                } catch (Exception ex) {
                }
            }
        });

        // Removes index 2 when exactly three trailers are selected, otherwise index 1; with only
        // [A] that get throws and is swallowed, leaving the list as it was.
        llContainerDelete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApolloLogger.getInstance().d("VehicleProfileActivity","llContainerDelete3::onClick");
                try {
                    cvTrailerCollapse3.setVisibility(View.GONE);

                    Asset assetToRemove = trailerListSelected.get(trailerListSelected.size() == 3 ? 2 : 1);
                    updateTrailerList(assetToRemove);
                    UpdateTrailersView();
                } catch (Exception ex) {
                }
            }
        });

        // Card clicks are registered only before login or when the client does not force asset
        // selection. Each card acts like its edit container, but the second and third cards return
        // when fewer than two or three trailers are selected instead of falling back to a lower
        // index.
        if (MySingleton.getInstance().getActiveDriver() == null || (hosAppClient != null && hosAppClient.getForceAssetSelection() == 0)) {
            cvTractorCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d("VehicleProfileActivity","cvTractorCollapse::onClick");

                    if (tractorSelected == null || tractorSelected.isByCarrier()) {
                        StartSelectTractorActivity();
                    } else {
                        ShowEditTractorView(tractorSelected, 0, 0);
                    }
                }
            });

            cvTrailerCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d("VehicleProfileActivity","cvTrailerCollapse::onClick");
                    if (trailerListSelected == null || trailerListSelected.size() < 1) {
                        return;
                    }

                    Asset asset = trailerListSelected.get(0);

                    if (asset == null || asset.isByCarrier()) {
                        StartSelectTrailerActivity();
                    } else {
                        ShowEditTractorView(asset, 1, 1);
                    }
                }
            });

            cvTrailerCollapse2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d("VehicleProfileActivity","cvTrailerCollapse2::onClick");
                    if (trailerListSelected == null || trailerListSelected.size() < 2) {
                        return;
                    }

                    Asset asset = trailerListSelected.get(1);

                    if (asset == null || asset.isByCarrier()) {
                        StartSelectTrailerActivity();
                    } else {
                        ShowEditTractorView(asset, 1, 2);
                    }
                }
            });

            cvTrailerCollapse3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d("VehicleProfileActivity","cvTrailerCollapse3::onClick");
                    if (trailerListSelected == null || trailerListSelected.size() < 3) {
                        return;
                    }

                    Asset asset = trailerListSelected.get(2);

                    if (asset == null || asset.isByCarrier()) {
                        StartSelectTrailerActivity();
                    } else {
                        ShowEditTractorView(asset, 1, 3);
                    }
                }
            });
        }

    }

    /**
     * Opens a dialog to edit the number, VIN, plate and registration of a hand-entered asset.
     * idLayout 0 means tractor and 1 trailer, and position names the trailer card, 1 to 3. The
     * dialog is built inside runOnUiThread, so callers on any thread are fine; exceptions inside
     * the runnable are swallowed.
     */
    private void ShowEditTractorView(final Asset assetSelected, final int idLayout, final int position) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Dialog dialog = new Dialog(VehicleProfileActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_edit_tractor_asset);

                        // The dialog takes 80 percent of the screen width and height; on a 1080 by
                        // 1920 screen that is 864 by 1536 pixels.
                        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
                        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.80);

                        Objects.requireNonNull(dialog.getWindow()).setLayout(width, height);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.xml_bckg_corner_white);

                        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);

                        final AppCompatEditText etTractorNumberAdd = (AppCompatEditText) dialog.findViewById(R.id.etTractorNumberAdd);
                        final AppCompatEditText etTractorVinAdd = (AppCompatEditText) dialog.findViewById(R.id.etTractorVinAdd);
                        final AppCompatEditText etTractorLicensePlateAdd = (AppCompatEditText) dialog.findViewById(R.id.etTractorLicensePlateAdd);
                        final AppCompatEditText etTractorRegistrationAdd = (AppCompatEditText) dialog.findViewById(R.id.etTractorRegistrationAdd);
                        Button btnAdd = (Button) dialog.findViewById(R.id.btnAdd);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            etTractorNumberAdd.setBackgroundTintList(getResources().getColorStateList(R.color.edittext_tint_selector, null));
                            etTractorVinAdd.setBackgroundTintList(getResources().getColorStateList(R.color.edittext_tint_selector, null));
                            etTractorLicensePlateAdd.setBackgroundTintList(getResources().getColorStateList(R.color.edittext_tint_selector, null));
                            etTractorRegistrationAdd.setBackgroundTintList(getResources().getColorStateList(R.color.edittext_tint_selector, null));
                        }

                        UiUtils.setSelectTextUponFocus(etTractorNumberAdd);
                        UiUtils.setSelectTextUponFocus(etTractorVinAdd);
                        UiUtils.setSelectTextUponFocus(etTractorLicensePlateAdd);
                        UiUtils.setSelectTextUponFocus(etTractorRegistrationAdd);

                        // assetNew refers to the same object as assetSelected, so the values
                        // written on Add change the selected asset itself before the Create call
                        // copies them.
                        assetNew = assetSelected;

                        etTractorNumberAdd.setText(assetSelected.getNumber());
                        etTractorVinAdd.setText(assetSelected.getVin());
                        etTractorLicensePlateAdd.setText(assetSelected.getPlate());
                        etTractorRegistrationAdd.setText(assetSelected.getRegistrationState());

                        // When enabled, the VIN field gets the class-level filter, and
                        // etTractorVIN is pointed at it because the filter reads that field's
                        // current length.
                        if (Utils.enabledVinInputFilter()) {
                            etTractorVIN = etTractorVinAdd;
                            etTractorVinAdd.setFilters(new InputFilter[]{filter});
                        }

                        assetNew.setHosClientId(assetSelected.getHosClientId());
                        assetNew.setType(assetSelected.getType());

                        // Every field is checked before returning, so all errors show at once.
                        // Number, VIN, plate and registration must be non-empty, and the VIN may
                        // have at most 17 characters.
                        btnAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean error = false;
                                etTractorNumberAdd.setError(null);

                                if (etTractorNumberAdd.getText().toString() == null || etTractorNumberAdd.getText().toString().isEmpty()) {
                                    etTractorNumberAdd.setError(getString(R.string.field_required));
                                    error = true;
                                }

                                etTractorVinAdd.setError(null);

                                if (etTractorVinAdd.getText() == null || etTractorVinAdd.getText().toString().isEmpty()) {
                                    etTractorVinAdd.setError(getString(R.string.field_required));
                                    error = true;
                                }

                                if (etTractorVinAdd.getText().toString().length() > 17) {
                                    etTractorVinAdd.setError(getString(R.string.error_vin));
                                    error = true;
                                }
                                etTractorLicensePlateAdd.setError(null);

                                if (etTractorLicensePlateAdd.getText() == null || etTractorLicensePlateAdd.getText().toString().isEmpty()) {
                                    etTractorLicensePlateAdd.setError(getString(R.string.field_required));
                                    error = true;
                                }

                                etTractorRegistrationAdd.setError(null);

                                if (etTractorRegistrationAdd.getText() == null || etTractorRegistrationAdd.getText().toString().isEmpty()) {
                                    etTractorRegistrationAdd.setError(getString(R.string.field_required));
                                    error = true;
                                }

                                if (error) {
                                    return;
                                }

                                assetNew.setNumber(etTractorNumberAdd.getText().toString());
                                assetNew.setVin(etTractorVinAdd.getText().toString());
                                assetNew.setPlate(etTractorLicensePlateAdd.getText().toString());
                                assetNew.setRegistrationState(etTractorRegistrationAdd.getText().toString());

                                // The asset's type decides first: any tractor goes to
                                // CreateTractorSelected with its own id, so a hand-entered tractor
                                // with id -1 is rebuilt as a new id -1 asset unless its new number
                                // matches one in tractorList. Trailers are routed by position to
                                // the matching slot.
                                if (assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                                    CreateTractorSelected(assetNew.getNumber(), assetNew.getVin(), assetNew.getPlate(), assetNew.getFuelType(), assetNew.getRegistrationState(), assetNew.getSubtypeId(), assetNew.getDefaultCustomDVIRTemplateId(), assetNew.getAssetId());
                                } else if (idLayout == 1 && position == 1) {
                                    CreateTrailerSelected1(assetNew.getNumber(), assetNew.getVin(), assetNew.getPlate(), assetNew.getRegistrationState(), assetNew.getSubtypeId(), assetNew.getDefaultCustomDVIRTemplateId(), 1);
                                } else if (idLayout == 1 && position == 2) {
                                    // Passes 1, replacing index 1, when two or more trailers are
                                    // selected; otherwise passes 0 and the trailer is appended.
                                    CreateTrailerSelected2(assetNew.getNumber(), assetNew.getVin(), assetNew.getPlate(), assetNew.getRegistrationState(), assetNew.getSubtypeId(), assetNew.getDefaultCustomDVIRTemplateId(), trailerListSelected.size() >= 2 ? 1 : 0);
                                } else if (idLayout == 1 && position == 3) {
                                    // Passes 1 only when three or more trailers are selected,
                                    // which makes CreateTrailerSelected3 replace index 2;
                                    // otherwise the trailer is appended.
                                    CreateTrailerSelected3(assetNew.getNumber(), assetNew.getVin(), assetNew.getPlate(), assetNew.getRegistrationState(), assetNew.getSubtypeId(), assetNew.getDefaultCustomDVIRTemplateId(), trailerListSelected.size() >= 3 ? 1 : 0);
                                }

                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", ex.getMessage());
            ApolloLogger.getInstance().e("VehicleProfileActivity", "ShowEditTractorView", ex);
        }
    }

    /**
     * Shows the card and fills its number, VIN, plate and state rows with a label chosen by asset
     * type followed by the value. An empty value still writes the label and ": " and leaves the
     * row's visibility as it was. Exceptions are swallowed, so a card missing one of these views
     * stops updating at that point.
     */
    private void UpdateCardView(Asset assetSelected, CardView cardView) {
        try {
            cardView.setVisibility(View.VISIBLE);

            TextView tvNumber = (TextView) cardView.findViewById(R.id.tvNumber);
            TextView tvVin = (TextView) cardView.findViewById(R.id.tvVin);
            TextView tvPlate = (TextView) cardView.findViewById(R.id.tvPlate);
            TextView tvState = (TextView) cardView.findViewById(R.id.tvState);
            LinearLayout llNumber = (LinearLayout) cardView.findViewById(R.id.llNumber);
            LinearLayout llVin = (LinearLayout) cardView.findViewById(R.id.llVin);
            LinearLayout llPlate = (LinearLayout) cardView.findViewById(R.id.llPlate);
            LinearLayout llState = (LinearLayout) cardView.findViewById(R.id.llState);
            LinearLayout llEcmMac = (LinearLayout) cardView.findViewById(R.id.llEcmMac);
            TextView tvEcmMac = (TextView) cardView.findViewById(R.id.tvEcmMac);
            LinearLayout llForceEcmLink = (LinearLayout) cardView.findViewById(R.id.llForceEcmLink);
            TextView tvForceEcmLink = (TextView) cardView.findViewById(R.id.tvForceEcmLink);

            if (assetSelected.getNumber() != null && !assetSelected.getNumber().isEmpty()) {
                String text = getString(assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? R.string.tractor_number : R.string.trailer_number);
                llNumber.setVisibility(View.VISIBLE);
                tvNumber.setText(text + ": " + assetSelected.getNumber());
            } else
                tvNumber.setText(getString(assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? R.string.tractor_number : R.string.trailer_number) + ": ");

            if (assetSelected.getVin() != null && !assetSelected.getVin().isEmpty()) {
                // The VIN is shown without dashes, so a stored "-1ABC" appears as "1ABC".
                tvVin.setText(getString(assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? R.string.tractor_vin : R.string.tct_info_trailer_vin) + ": " + assetSelected.getVin().replace("-", ""));
                llVin.setVisibility(View.VISIBLE);
            } else
                tvVin.setText(getString(assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? R.string.tractor_vin : R.string.tct_info_trailer_vin) + ": ");

            if (assetSelected.getPlate() != null && !assetSelected.getPlate().isEmpty()) {
                tvPlate.setText(getString(assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? R.string.tct_info_tractor_license_plate : R.string.tct_info_trailer_license_plate) + ": " + assetSelected.getPlate());
                llPlate.setVisibility(View.VISIBLE);
            } else
                tvPlate.setText(getString(assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? R.string.tct_info_tractor_license_plate : R.string.tct_info_trailer_license_plate) + ": ");
            if (assetSelected.getRegistrationState() != null && !assetSelected.getRegistrationState().isEmpty()) {
                tvState.setText(getString(assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? R.string.tct_info_tractor_registration : R.string.tct_info_trailer_registration) + ": " + assetSelected.getRegistrationState());
                llState.setVisibility(View.VISIBLE);
            } else
                tvState.setText(getString(assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? R.string.tct_info_tractor_registration : R.string.tct_info_trailer_registration) + ": ");

            // The ECM row is filled for a tractor with an ECM address; it stays visible only when
            // the client's forceECMLinkConnection is 1, in which case the force-link row is shown
            // too. In every other case the ECM row is hidden.
            if (assetSelected.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() && assetSelected.getEcmAddress() != null && assetSelected.getEcmAddress().length() > 0) {
                tvEcmMac.setText(getString(R.string.tractor_ecm_mac_address) + ": " + assetSelected.getEcmAddress());
                llEcmMac.setVisibility(View.VISIBLE);

                HosClient hosClient = MySingleton.getInstance().getHosAppClient();

                if (hosClient != null && hosClient.getForceECMLinkConnection() == 1) {
                    llForceEcmLink.setVisibility(View.VISIBLE);
                } else {
                    llEcmMac.setVisibility(View.GONE);
                }
            } else {
                llEcmMac.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Keeps a single selection: the tractor whose number matches takes the selected state of
     * assetSelected and every other tractor is unselected. A null number in the list throws,
     * ending the loop early; the exception is swallowed.
     */
    private void UpdateTractorList(Asset assetSelected) {
        try {
            for (Asset asset : tractorList) {
                if (asset.getNumber().equals(assetSelected.getNumber())) {
                    asset.setSelected(assetSelected.isSelected());
                } else {
                    asset.setSelected(false);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the selected state to trailers with the same number without touching the others,
     * since several trailers can be selected at once.
     */
    private void UpdateTrailerList(Asset assetSelected) {
        try {
            for (Asset asset : trailerList) {
                if (asset.getNumber().equals(assetSelected.getNumber())) {
                    asset.setSelected(assetSelected.isSelected());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clears every selected flag in trailerList and then sets the flags again from the given
     * selection by number, so trailers removed from the selection end unselected.
     */
    private void UpdateTrailerList(List<Asset> trailerListSelected) {
        try {
            for (Asset asset : trailerList) {
                asset.setSelected(false);
            }

            for (Asset assetSelected : trailerListSelected) {
                for (Asset asset : trailerList) {
                    if (asset.getNumber().equals(assetSelected.getNumber())) {
                        asset.setSelected(assetSelected.isSelected());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Redraws the trailer cards from trailerListSelected: the second and third cards are hidden
     * first and a card is filled for each existing index up to 2, so only as many cards as
     * trailers stay visible. The list flags are then resynced. Nothing happens when the list is
     * null.
     */
    private void UpdateTrailersView() {
        if (trailerListSelected != null) {

            if (trailerListSelected.size() >= 1) {
                UpdateCardView(trailerListSelected.get(0), cvTrailerCollapse);
                cvTrailerCollapse2.setVisibility(View.GONE);
                cvTrailerCollapse3.setVisibility(View.GONE);
            } else {
                cvTrailerCollapse.setVisibility(View.GONE);
                cvTrailerCollapse2.setVisibility(View.GONE);
                cvTrailerCollapse3.setVisibility(View.GONE);
            }

            if (trailerListSelected.size() >= 2) {
                UpdateCardView(trailerListSelected.get(1), cvTrailerCollapse2);
            }

            if (trailerListSelected.size() >= 3) {
                UpdateCardView(trailerListSelected.get(2), cvTrailerCollapse3);
            }

            UpdateTrailerList(trailerListSelected);
        }

    }

    /**
     * Sends a download-assets request through ManageAssetTaskController, using the active driver's
     * account, client and home base ids, or 0 without a driver, and the id and timestamp of
     * AssetBL.GetLastAssets. The reply arrives in onDownloadAssetSuccess or onFailure, which close
     * the loading dialog shown here.
     */
    private void checkForEngineHoursDifferenceBtnDisconnectionAndConnectionCycles() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Asset currentAsset = AssetBL.GetLastAssets();

        DownloadAssetsRequest downloadAssetsRequest = new DownloadAssetsRequest();
        downloadAssetsRequest.setHosBillingId(0);
        downloadAssetsRequest.setHosAccountId(driver != null ? driver.getHOSAccountId() : 0);
        downloadAssetsRequest.setHosClientId(driver != null ? driver.getHosClientId() : 0);
        downloadAssetsRequest.setHosHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
        // Timestamp 0 is sent when there is no last asset, and in that case the asset ids of both
        // requests are left unset.
        downloadAssetsRequest.setLastModifiedAssetTimestamp(currentAsset != null ? currentAsset.getTimestamp() : 0L);

        ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
        manageAssetActionRequest.setAction(2);
        manageAssetActionRequest.setDownloadAssetsRequest(downloadAssetsRequest);

        if (currentAsset != null) {
            downloadAssetsRequest.setAssetId(currentAsset.getAssetId());
            manageAssetActionRequest.setAssetId(currentAsset.getAssetId());
        }

        ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
        manageAssetTaskController.setListener(this);
        manageAssetTaskController.execute(manageAssetActionRequest);

        // Any loading dialog already shown is closed first, so only this one is up while the
        // download runs.
        AlertDialogsUtils.HideLoadingDialog(this);
        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_updating_list_assets), false);
    }

    /**
     * Returns the first tractor that matches on trimmed number, or else on its non-empty VIN
     * compared with dashes removed on both sides, or else on its non-empty trimmed plate. Example:
     * number "T9", VIN "1-ABC" and plate "X1" match a listed tractor numbered "T2" whose VIN is
     * "1ABC". Returns null when nothing matches; a null number throws.
     */
    final Asset findToValidateTractor(String assetNumber, String vin, String plate) {
        Asset assetResult = null;

        for (Asset asset : tractorList) {
            if (!asset.getNumber().trim().equals(assetNumber.trim())) {
                if (asset.getVin().isEmpty() || !Utils.replaceCharacters(asset.getVin(), "-", "").equals(Utils.replaceCharacters(vin, "-", ""))) {
                    if (asset.getPlate().isEmpty() || !asset.getPlate().trim().equals(plate.trim())) {
                        continue;
                    }
                }
            }

            assetResult = asset;
            break;
        }
        return assetResult;
    }

    /**
     * Matches on exact number only; the VIN, plate and registration arguments play no part.
     * Returns the first match or null.
     */
    private Asset findTractor(String assetNumber, String vin, String plate, String registrationState) {
        Asset assetResult = null;

        for (Asset asset : tractorList) {
            if (asset.getNumber().equals(assetNumber)) {
                assetResult = asset;
                break;
            }
        }
        return assetResult;
    }

    /**
     * The same number-only lookup over trailerList, used for trailers.
     */
    final Asset findTrailer(String assetNumber, String vin, String plate, String registrationState) {
        Asset assetResult = null;

        for (Asset asset : trailerList) {
            if (asset.getNumber().equals(assetNumber)) {
                assetResult = asset;
                break;
            }
        }
        return assetResult;
    }

    /**
     * Builds a filter for unsigned decimal input with at most 7 digits before the point and 2
     * after. It assembles the text as it would read after the edit and drops the edit when either
     * part is too long. Example: "1234567" plus "8" gives 8 whole digits and is dropped; "12.34"
     * plus "5" gives 3 decimals and is dropped; "12.3" plus "4" goes on to DigitsKeyListener.
     */
    private InputFilter[] getFilter(final EditText editTextFilter) {
        return new InputFilter[]{
                new DigitsKeyListener(false, true) {
                    int beforeDecimal = 7;
                    int afterDecimal = 2;

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String temp;

                        try {
                            temp = source.toString();

                            String strBefore = editTextFilter.getText().toString();

                            // When the field is empty, or the inserted text equals the whole
                            // current text, DigitsKeyListener is bypassed and the text is kept as
                            // is, except that a lone "." becomes "0.".
                            if (!strBefore.equals(source.toString()) && dest.length() != 0) {
                                String strAfter = (String) strBefore.subSequence(0, dstart) + source.toString();
                                strAfter += strBefore.subSequence(dstart, strBefore.length()).toString();

                                // A lone point becomes "0." so the value always has a leading
                                // digit.
                                if (strAfter.equals(".")) {
                                    return "0.";
                                }

                                // The point is escaped because split takes a regex; split drops
                                // trailing empty strings, so "12." yields one part and passes the
                                // decimal check.
                                String[] splitString = strAfter.split("\\.");

                                if (splitString.length >= 1 && splitString[0].length() > this.beforeDecimal) {
                                    return "";
                                } else if (splitString.length >= 2 && splitString[1].length() > this.afterDecimal) {
                                    return "";
                                }

                                return super.filter(source, start, end, dest, dstart, dend);
                            } else if (temp.equals(".")) {
                                return "0.";
                            } else {
                                return temp;
                            }
                        } catch (Exception ex) {
                            // On any exception the inserted text is replaced with an empty string,
                            // dropping the edit.
                            temp = "";
                        }

                        return temp;
                    }
                }
        };
    }

    /**
     * StartSelectTractorActivity
     */
    public void StartSelectTractorActivity() {
        Intent mainIntent = new Intent(VehicleProfileActivity.this, SelectTractorActivity.class);
        mainIntent.setAction("action_select_tractor");
        Bundle bundle = new Bundle();
        // The current tractor, possibly null, goes to the selection screen as "tractor_selected";
        // request code 200 is shared with the trailer screen, so onActivityResult tells them apart
        // by the action of the returned intent.
        bundle.putSerializable("tractor_selected", tractorSelected);
        mainIntent.putExtras(bundle);
        Utils.hideKeyboard(this);
        startActivityForResult(mainIntent, 200);
    }

    /**
     * StartSelectTrailerActivity
     */
    public void StartSelectTrailerActivity() {
        Intent mainIntent = new Intent(VehicleProfileActivity.this, SelectTrailerActivity.class);
        mainIntent.setAction("action_select_trailer");
        Bundle bundle = new Bundle();
        // The whole selected list goes as "trailer_selected"; the cast holds because every
        // assignment of trailerListSelected in this class uses ArrayList.
        bundle.putSerializable("trailer_selected", (Serializable) trailerListSelected);
        mainIntent.putExtras(bundle);
        Utils.hideKeyboard(this);
        startActivityForResult(mainIntent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result codes 301 and 302 with data are handled; any other result leaves the
        // selection unchanged.
        if ((resultCode == 301 || resultCode == 302) && data != null) {
            try {

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (data.getAction() != null && data.getAction().equals("action_select_tractor")) {
                        // Unchecking comes before the assignment because, if "no tractor" was
                        // checked, the listener sets tractorSelected to null and hides the card;
                        // the returned tractor then replaces that null and redraws the card.
                        cbNotTractor.setChecked(false);

                        tractorSelected = BundleHelper.getSerializable(bundle, "tractor_selected", Asset.class);

                        if (tractorSelected != null) {
                            UpdateTractorList(tractorSelected);
                            UpdateCardView(tractorSelected, cvTractorCollapse);
                        }
                    } else if (data.getAction() != null && data.getAction().equals("action_select_trailer")) {
                        // This local list shadows the trailerList field and holds only the
                        // trailers returned by the selection screen.
                        ArrayList<Asset> trailerList = BundleHelper.getSerializableArrayList(bundle, "trailer_selected");

                        if (trailerList != null) {
                            cbNotTractor.setChecked(false);

                            // Three returned trailers replace the whole selection.
                            if (trailerList.size() == 3) {
                                trailerListSelected = new ArrayList<>();
                                trailerListSelected.addAll(trailerList);
                            } else if (trailerList.size() == 2) {
                                // Two returned trailers: with nothing selected they become the
                                // selection. Otherwise carrier trailers are dropped first; if at
                                // most one hand-entered trailer remains, both are appended, else
                                // only the first remaining one is kept before appending. Example:
                                // [H1, H2] plus [C1, C2] becomes [H1, C1, C2].
                                if (trailerListSelected.size() == 0) {
                                    trailerListSelected = new ArrayList<>();
                                    trailerListSelected.addAll(trailerList);
                                } else {
                                    List<Asset> toRemove = new ArrayList<>();

                                    for (Asset asset : trailerListSelected) {
                                        if (asset.isByCarrier()) {
                                            toRemove.add(asset);
                                        }
                                    }

                                    trailerListSelected.removeAll(toRemove);

                                    if (trailerListSelected.size() <= 1) {
                                        trailerListSelected.addAll(trailerList);
                                    } else {
                                        if (trailerListSelected.size() == 2) {
                                            trailerListSelected.remove(1);
                                        } else if (trailerListSelected.size() == 3) {
                                            trailerListSelected.remove(1);
                                            trailerListSelected.remove(1);
                                        }

                                        trailerListSelected.addAll(trailerList);
                                    }
                                }
                            } else if (trailerList.size() == 1) {
                                // One returned trailer: when it is a carrier trailer, all carrier
                                // trailers already selected are dropped so it replaces them; the
                                // list is then cut to two entries and the new trailer appended.
                                // Example: [C1, H1] plus C2 becomes [H1, C2]; [H1, H2, H3] plus C1
                                // becomes [H1, H2, C1].
                                Asset newTrailer = trailerList.get(0);

                                if (newTrailer.isByCarrier()) {
                                    List<Asset> toRemove = new ArrayList<>();

                                    for (Asset asset : trailerListSelected) {
                                        if (asset.isByCarrier()) {
                                            toRemove.add(asset);
                                        }
                                    }

                                    trailerListSelected.removeAll(toRemove);
                                }

                                if (trailerListSelected.size() > 2) {
                                    trailerListSelected.remove(2);
                                }

                                trailerListSelected.add(newTrailer);
                            } else {
                                // An empty result drops every carrier trailer and keeps the
                                // hand-entered ones.
                                List<Asset> toRemove = new ArrayList<>();

                                for (Asset asset : trailerListSelected) {
                                    if (asset.isByCarrier()) {
                                        toRemove.add(asset);
                                    }
                                }

                                trailerListSelected.removeAll(toRemove);
                            }
                        }
                        // The cards are redrawn on every trailer result, even when the returned
                        // list was null.
                        UpdateTrailersView();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {

    }

    /**
     * Closes the loading dialog and stores the server's engine hours for each returned asset,
     * keyed by its VIN, through AssetEngineHoursManager, logging each value under the engine-hour
     * sync tracker tag.
     */
    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest manageAssetActionRequest) {
        AlertDialogsUtils.HideLoadingDialog(this);
        AssetEngineHoursManager assetEngineHoursManager = new AssetEngineHoursManager();
        List<Asset> assets = manageAssetActionRequest.getAssetList();

        for (Asset asset : assets) {
            double serverEngineHours = asset.getEngineHours();
            String vin = asset.getVin();

            ApolloLogger
                    .getInstance()
                    .i(TAG, "Server data: " + serverEngineHours + " engine hours for asset " + vin, "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER");

            assetEngineHoursManager.storeServerEngineHoursForAsset(vin, serverEngineHours);
        }
    }

    /**
     * A failed download only closes the loading dialog; no engine hours are stored.
     */
    @Override
    public void onFailure(Throwable ex, int type) {
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    /**
     * The back key does nothing here because super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The call order matters: trailerListSelected must exist before LoadingUI, whose checkbox
     * listener and restore code use it; LoadingAssets must fill tractorList before LoadingUI
     * searches it; and LoadingEvent needs btnSave, which LoadingUI finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApolloLogger.getInstance().d("VehicleProfileActivity","onCreate");
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_vehicle_profile);

        View mainLayout = findViewById(R.id.scrollview_inset);

        // Pads the scroll view by the system bar insets, needed because EdgeToEdge lets content
        // draw under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        
        setTitle(getString(R.string.vehicle_profile));

        if (getIntent() != null && getIntent().getExtras() != null) {
            // origin defaults to "login" when extras exist without that key.
            origin = getIntent().getExtras().getString("origin", "login");
        }

        if (trailerListSelected == null) {
            trailerListSelected = new ArrayList<>();
        }

        LoadingAssets();
        LoadingUI();
        LoadingEvent();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The odometer dialog is closed on pause so it is not left showing over a paused activity.
        if (alertDialogOdometer != null) {
            if (alertDialogOdometer.isShowing()) {
                alertDialogOdometer.dismiss();
            }
        }
    }

    /**
     * saveVehicleProfile
     */
    public void saveVehicleProfile() {
        // Builds a VehicleProfile from tractorSelected and up to three trailers and stores it;
        // tractorSelected must be non-null, as the Save handler ensures. On success it updates ELD
        // settings, starts downloads, opens the next screen and finishes; on failure or any
        // exception it shows the not-saved message in red.
        try {
            boolean vinChanged = false;
            boolean tractorChanged = false;

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            String vinValue = "";
            String lastVin = "";

            // vinValue holds the last Bluetooth VIN as read; lastVin holds the same value with
            // dashes removed, or "" when there is none. Both are read before the VIN is cleared
            // below, so they keep the old reading.
            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null && BluetoothService.getLastVINValue().getValue().length() > 0) {
                vinValue = BluetoothService.getLastVINValue().getValue();
            }

            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null) {
                lastVin = BluetoothService.getLastVINValue().getValue().replace("-", "");
            }

            // A tractor VIN that differs from the dash-free Bluetooth VIN counts as changed.
            // Example: with no Bluetooth VIN, lastVin is "", so any non-empty tractor VIN counts
            // as changed; tractor VIN "1ABC" with Bluetooth "1-ABC" does not.
            vinChanged = !tractorSelected.getVin().equals(lastVin);

            // On a change the ECM odometer and the last Bluetooth VIN are cleared; with a driver
            // logged in, the new VIN is recorded for transfer with the driver and co-driver ids, 0
            // without a co-driver, and the DTC report is deleted.
            if (vinChanged) {
                ECMDataManager.getInstance().resetLastOdometer();
                BluetoothService.clearLastVINValue();

                if (activeDriver != null) {
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    VehicleProfileBL.addNewVINToTransfer(activeDriver.getHosDriverId(), coDriver == null ? 0 : coDriver.getHosDriverId(), tractorSelected.getVin(), activeDriver.getHosClientId());
                    DTCCodeBL.deleteDTCReport();
                }
            }

            // Decides the VIN saved with the profile: a valid Bluetooth VIN wins. Otherwise a
            // valid tractor VIN equal to lastVin is replaced by the stored profile's VIN.
            // Otherwise, unless this is the "none" tractor, the VIN is stored dash-free with one
            // leading dash, so "AB-12", if it fails Utils.validateVin, becomes "-AB12"; an empty
            // VIN stays empty.
            if (!vinValue.isEmpty() && Utils.validateVin(vinValue)) {
                tractorSelected.setVin(vinValue);
            } else if (!tractorSelected.getVin().isEmpty() && Utils.validateVin(tractorSelected.getVin().replace("-", ""))) {
                if (tractorSelected.getVin().equals(lastVin)) {
                    tractorSelected.setVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());
                }
            } else if (!tractorSelected.getNumber().equals(getString(R.string.text_none))) {
                String temp = tractorSelected.getVin().replace("-", "");
                if (!temp.isEmpty()) {
                    tractorSelected.setVin("-" + temp);
                }
            }

            // tractorChanged compares tractor numbers with the stored profile; with no stored
            // profile it stays false.
            if (MySingleton.getInstance().getVehicleProfile() != null && !MySingleton.getInstance().getVehicleProfile().getTractorNumber().equals(tractorSelected.getNumber())) {
                tractorChanged = true;
            }

            // The last odometer reading becomes the profile's last ECM vehicle miles; on a VIN or
            // tractor change its value is zeroed first, and when the Bluetooth service is running
            // with a reading, the service is given the same object.
            ECMDoubleValue lastReadEngineHoursObject = Utils.GetLastReadOdometerValueByTime();

            if (vinChanged || tractorChanged) {
                lastReadEngineHoursObject.setValue(0.0);
            }

            if (BluetoothService.isRunning() && BluetoothService.getLastOdometerValue() != null) {
                BluetoothService.setLastOdometerValue(lastReadEngineHoursObject);
            }

            VehicleProfile vehicleProfile = null;

            if (tractorSelected != null) {
                vehicleProfile = new VehicleProfile();

                vehicleProfile.setTractorNumber(tractorSelected.getNumber());
                vehicleProfile.setTractorVin(tractorSelected.getVin());
                vehicleProfile.setTractorLicensePlate(tractorSelected.getPlate());
                vehicleProfile.setTractorRegistration(tractorSelected.getRegistrationState());
                vehicleProfile.setHosAssetSubTypeId(tractorSelected.getSubtypeId());
                vehicleProfile.setFuelType(tractorSelected.getFuelType());

                if (trailerListSelected != null && trailerListSelected.size() >= 1) {
                    Asset trailerSelected = trailerListSelected.get(0);

                    vehicleProfile.setTrailerNumber(trailerSelected.getNumber());
                    // Trailer VINs are saved without dashes, or "" when null, while the tractor
                    // VIN may keep the leading dash added above.
                    vehicleProfile.setTrailerVin(trailerSelected.getVin() != null ? trailerSelected.getVin().replace("-", "") : "");
                    vehicleProfile.setTrailerLicensePlate(trailerSelected.getPlate());
                    vehicleProfile.setTrailerRegistration(trailerSelected.getRegistrationState());
                }

                if (trailerListSelected != null && trailerListSelected.size() >= 2) {
                    Asset trailerSelected2 = trailerListSelected.get(1);

                    vehicleProfile.setTrailerNumber2(trailerSelected2.getNumber());
                    vehicleProfile.setTrailerVin2(trailerSelected2.getVin() != null ? trailerSelected2.getVin().replace("-", "") : "");
                    vehicleProfile.setTrailerLicensePlate2(trailerSelected2.getPlate());
                    vehicleProfile.setTrailerRegistration2(trailerSelected2.getRegistrationState());
                }

                if (trailerListSelected != null && trailerListSelected.size() >= 3) {

                    Asset trailerSelected3 = trailerListSelected.get(2);

                    vehicleProfile.setTrailerNumber3(trailerSelected3.getNumber());
                    vehicleProfile.setTrailerVin3(trailerSelected3.getVin() != null ? trailerSelected3.getVin().replace("-", "") : "");
                    vehicleProfile.setTrailerLicensePlate3(trailerSelected3.getPlate());
                    vehicleProfile.setTrailerRegistration3(trailerSelected3.getRegistrationState());
                }

                vehicleProfile.setLastEcmVehicleMiles(lastReadEngineHoursObject);

                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                // The client id comes from the active driver, else from the HOS app client, else
                // 0.
                vehicleProfile.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0));

                // With the same tractor number as the stored profile, its home base and HOS asset
                // id are kept; otherwise both come from the selected tractor, so the "none"
                // tractor gives Core.ASSET_ID_NOME.
                if (MySingleton.getInstance().getVehicleProfile() != null
                        && vehicleProfile.getTractorNumber().equals(MySingleton.getInstance().getVehicleProfile().getTractorNumber())) {

                    vehicleProfile.setHomeBaseId(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId());
                    vehicleProfile.setHosAssetId(MySingleton.getInstance().getVehicleProfile().getHosAssetId());
                } else {
                    vehicleProfile.setHomeBaseId(tractorSelected.getHosHomeBaseId());
                    vehicleProfile.setHosAssetId(tractorSelected.getAssetId());
                }
            }

            // The result of AddVehicleProfile decides success; a null profile counts as failure.
            if (vehicleProfile != null ? VehicleProfileBL.AddVehicleProfile(vehicleProfile) : false) {
                tvConfirmation.setText(R.string.vehicle_profile_saved);
                tvConfirmation.setTextColor(Color.rgb(0, 153, 0));

                // No driver logged in: if an ELD exists, the ECM logging choice is written to it
                // only when it differs, and a checked box deletes the ECM log file on each save.
                // The next screen is the DVIR dashboard, the device list or the diagnostic
                // dashboard, checked in that order, with origin "vehicle_profile".
                if (activeDriver == null) {
                    ELD eld = MySingleton.getInstance().getEld();

                    if (eld != null) {
                        int logEcmData = logEcmDataCheckBox.isChecked() ? 1 : 0;

                        if (logEcmData == 1) {
                            Utils.DeleteECMLogFile();
                        }

                        if (logEcmData != eld.getLogEcmData()) {
                            eld.setLogEcmData(logEcmData);
                            EldBL.AddEld(eld);
                        }
                    }

                    Intent mainIntent;
                    Bundle bundle = new Bundle();
                    bundle.putString("origin", "vehicle_profile");

                    if (Utils.isDVIRConfig()) {
                        mainIntent = new Intent(VehicleProfileActivity.this, DashboardDVIRActivity.class);
                    } else if (Utils.isBluetoothConfig()) {
                        mainIntent = new Intent(VehicleProfileActivity.this, DeviceListActivity.class);
                    } else {
                        mainIntent = new Intent(VehicleProfileActivity.this, DiagnosticDashboardActivity.class);
                    }

                    mainIntent.putExtras(bundle);
                    startActivity(mainIntent);
                } else {

                    // With Bluetooth configuration the ELD's force-link flag is reset to 0 and
                    // saved. It becomes 1 only when the client forces the ECM link and the tractor
                    // has an ECM address; the ELD then takes that address in uppercase, and when
                    // its stored address differs, compared without case, the current device is
                    // disconnected first.
                    if (Utils.isBluetoothConfig()) {
                        ELD eld = MySingleton.getInstance().getEld();

                        if (eld != null) {
                            eld.setForceECMLinkConnection(0);
                            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

                            if (hosClient != null && hosClient.getForceECMLinkConnection() == 1 && tractorSelected.getEcmAddress() != null && tractorSelected.getEcmAddress().length() > 0) {
                                if (eld.getDeviceAddress() != null && !tractorSelected.getEcmAddress().toUpperCase().equals(eld.getDeviceAddress().toUpperCase())) {
                                    BluetoothConnectionManager.getInstance().disconnectDevice(true);
                                }

                                eld.setForceECMLinkConnection(1);
                                eld.setDeviceAddress(tractorSelected.getEcmAddress().toUpperCase());
                            }

                            EldBL.AddEld(eld);
                        }
                    }

                    // && binds tighter than ||, so CMV data is downloaded when origin is "login"
                    // or the tractor or VIN changed, and never under DVIR configuration. When
                    // EventBL.VerifyDriversInCurrentCMV returns true only drivers are downloaded;
                    // otherwise events and drivers.
                    if ((origin != null && origin.equals("login") || tractorChanged || vinChanged) && !Utils.isDVIRConfig()) {
                        Driver coDriver = MySingleton.getInstance().getCoDriver();

                        if (EventBL.VerifyDriversInCurrentCMV(activeDriver.getHosDriverId(), coDriver != null ? coDriver.getHosDriverId() : 0, vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin())) {
                            VehicleProfileBL.DownloadDriversByCMV(vehicleProfile);
                        } else {
                            VehicleProfileBL.DownloadEventsAndDriversByCMV(vehicleProfile);
                        }
                    }

                    // DVIR reports are refreshed only for drivers with DVIR access and only after
                    // a tractor or VIN change, using the saved profile's client id, asset id and
                    // tractor number.
                    if (activeDriver.getDvirAccess() == 1 && (tractorChanged || vinChanged)) {
                        DVIRReportsRequest dvirReportsRequest = new DVIRReportsRequest();
                        dvirReportsRequest.setHOSClientId(vehicleProfile.getHosClientId());
                        dvirReportsRequest.setHOSDriverId(activeDriver.getHosDriverId());
                        dvirReportsRequest.setTractorId(vehicleProfile.getHosAssetId());
                        dvirReportsRequest.setTractorNumber(vehicleProfile.getTractorNumber());

                        UpdateDVIRTaskController updateDVIRTaskController = new UpdateDVIRTaskController();
                        updateDVIRTaskController.execute(dvirReportsRequest);
                    }

                    Intent mainIntent;
                    Bundle bundle = new Bundle();
                    bundle.putString("origin", "vehicle_profile");

                    // The bundle carries login=true only when origin is "login"; its origin is set
                    // to "vehicle_profile" in every case.
                    if (origin != null && origin.equals("login")) {
                        bundle.putBoolean("login", true);
                    }

                    bundle.putString("origin", "vehicle_profile");

                    // Under DVIR configuration the next screen is the reports screen when opened
                    // from DVIR reports, else the DVIR dashboard.
                    if (Utils.isDVIRConfig()) {
                        if (origin != null && origin.equals("dvir_reports")) {
                            mainIntent = new Intent(VehicleProfileActivity.this, ReportsActivity.class);
                        } else {
                            mainIntent = new Intent(VehicleProfileActivity.this, DashboardDVIRActivity.class);
                        }
                    } else if (Utils.isBluetoothConfig() && !BluetoothConnectionManager.getInstance().isDeviceConnected() || tractorChanged || vinChanged) {
                        if (origin != null && origin.equals("dvir_reports")) {
                            mainIntent = new Intent(VehicleProfileActivity.this, ReportsActivity.class);
                        } else if (Utils.isVeosphereConfig()) {
                            if (origin != null && !origin.equals("login")) {
                                mainIntent = new Intent(VehicleProfileActivity.this, PrincipalActivity.class);
                            } else {
                                mainIntent = new Intent(VehicleProfileActivity.this, DiagnosticDashboardActivity.class);
                            }
                        } else {
                            mainIntent = new Intent(VehicleProfileActivity.this, DeviceListActivity.class);
                        }
                    } else {
                        // From login without the isVeosphereConfig setting, unidentified driving
                        // logs for this driver, mobile id and the stored profile's tractor number
                        // come first, then carrier edit events, then the principal screen.
                        if (origin != null && origin.equals("login")) {
                            if(Utils.isVeosphereConfig()) {
                                mainIntent = new Intent(VehicleProfileActivity.this, DiagnosticDashboardActivity.class);
                            } else {
                                String mobileId = MySingleton.getInstance().getMobileId();
                                String mac = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
                                List<UnidentifiedLog> unidentifiedLogs = EventBL.GetUnidentifiedEventsLogsList(activeDriver.getHosDriverId(), mobileId, mac);

                                // The unidentified list opens only when there are logs and
                                // hasLegallyRequiredUnidentifiedDrivingEvents reports true for
                                // them.
                                if (!unidentifiedLogs.isEmpty() && ExtensionsKt.hasLegallyRequiredUnidentifiedDrivingEvents(unidentifiedLogs)) {
                                    mainIntent = new Intent(VehicleProfileActivity.this, UnidentifiedListActivity.class);
                                } else {
                                    List<Event> carrierEditList = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());

                                    if (carrierEditList != null && !carrierEditList.isEmpty()) {
                                        mainIntent = new Intent(VehicleProfileActivity.this, CarrierEditListActivity.class);
                                    } else {
                                        mainIntent = new Intent(VehicleProfileActivity.this, PrincipalActivity.class);
                                    }
                                }
                            }

                        } else if (origin != null && origin.equals("dvir_reports")) {
                            // The DVIR reports and support branches start their screen and finish
                            // at once; the support branch starts the login screen without the
                            // bundle.
                            mainIntent = new Intent(VehicleProfileActivity.this, ReportsActivity.class);
                            mainIntent.putExtras(bundle);
                            startActivity(mainIntent);
                            finish();
                            return;
                        } else if (origin != null && origin.equals("support")) {
                            mainIntent = new Intent(VehicleProfileActivity.this, LoginActivity.class);
                            startActivity(mainIntent);
                            finish();
                            return;
                        } else {
                            mainIntent = new Intent(VehicleProfileActivity.this, PrincipalActivity.class);
                        }
                    }

                    mainIntent.putExtras(bundle);
                    startActivity(mainIntent);
                }

                // finish runs on every successful path, after the next screen was started, so this
                // screen leaves the back stack.
                finish();
            } else {
                // AddVehicleProfile returned false: the screen stays open with the not-saved
                // message in red.
                tvConfirmation.setText(R.string.vehicle_profile_not_saved);
                tvConfirmation.setTextColor(Color.RED);
            }
        } catch (Exception ex) {
            tvConfirmation.setText(R.string.vehicle_profile_not_saved);
            tvConfirmation.setTextColor(Color.RED);
        }
    }

    /**
     * Unselects the first trailerList entry whose asset id equals that of the trailer, then
     * removes the trailer from the selection by equals. Exceptions, such as a null trailer, are
     * swallowed.
     */
    private void updateTrailerList(Asset assetToRemove) {
        try {
            for (Asset asset : trailerList) {
                if (asset.getAssetId().equals(assetToRemove.getAssetId())) {
                    asset.setSelected(false);
                    break;
                }
            }

            trailerListSelected.remove(assetToRemove);
        } catch (Exception ex) {
        }
    }

    // Handlers of an edit-asset dialog that uses spinners for fuel type, registration state,
    // subtype and form template. No code builds that dialog (ShowEditTractorView builds its own),
    // so nothing creates these handlers.

    class FuelTypeSelection implements Runnable {
        private final Asset asset;
        private final List<KeyValue> itemsFuelType;
        private final Spinner spFuelType;

        FuelTypeSelection(Asset asset, List<KeyValue> itemsFuelType, Spinner spFuelType) {
            this.asset = asset;
            this.itemsFuelType = itemsFuelType;
            this.spFuelType = spFuelType;
        }

        @Override
        public void run() {
            try {
                if (asset != null) {
                    // Spinner items are matched by KeyValue id against the ordinal of the fuel
                    // type found by code; no asset, an unknown code or no matching item gives
                    // position 0.
                    FuelType fuelTypeSelected = FuelType.getFuelTypeByCode(asset.getFuelType());
                    if (fuelTypeSelected != null) {
                        int pos = 0;
                        for (int i = 0; i < itemsFuelType.size(); i++) {
                            if (itemsFuelType.get(i).getId() == fuelTypeSelected.ordinal()) {
                                pos = i;
                                break;
                            }
                        }

                        spFuelType.setSelection(pos);
                    } else {
                        spFuelType.setSelection(0);
                    }
                } else {
                    spFuelType.setSelection(0);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", ex.getMessage());
                ApolloLogger.getInstance().e("VehicleProfileActivity", "ShowEditTractorView", ex);
            }
        }
    }

    /**
     * Selects a registration state by using its index in Core.RegistrationStateCode as the spinner
     * position. Enum.valueOf throws for a null or unknown name; the catch reports it and the
     * selection is left unchanged. The search starts at index 1, and the code leaves pos at 0 when
     * nothing matches.
     */
    class RegistrationStateSelection implements Runnable {
        private final Asset asset;
        private final Spinner spTractorState;

        RegistrationStateSelection(Asset asset, Spinner spTractorState) {
            this.asset = asset;
            this.spTractorState = spTractorState;
        }

        @Override
        public void run() {
            try {
                if (asset != null) {
                    Core.RegistrationStateCode regStateSelected = Core.RegistrationStateCode.valueOf(asset.getRegistrationState());
                    if (regStateSelected != null) {
                        int pos = 0;
                        for (int i = 1; i < Core.RegistrationStateCode.values().length; i++) {
                            if (Core.RegistrationStateCode.values()[i].equals(regStateSelected)) {
                                pos = i;
                                break;
                            }
                        }

                        spTractorState.setSelection(pos);
                    } else {
                        spTractorState.setSelection(0);
                    }
                } else {
                    spTractorState.setSelection(0);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", ex.getMessage());
                ApolloLogger.getInstance().e("VehicleProfileActivity", "ShowEditTractorView", ex);
            }
        }
    }

    /**
     * Refreshes the form-template spinner when the subtype changes. Subtype -1, or no stored
     * template at all, hides it. Otherwise the list starts with a "select" entry with id -1,
     * followed by the templates for the subtype and current language, of kind 0 when type is 0 and
     * 1 for any other type; when only that first entry exists the spinner is hidden.
     */
    class AssetSubtypeSelectedListener implements AdapterView.OnItemSelectedListener {
        private final int type;
        private final LinearLayout llFormTemplate;
        private final Spinner spFormTemplate;

        AssetSubtypeSelectedListener(int type, LinearLayout llFormTemplate, Spinner spFormTemplate) {
            this.type = type;
            this.llFormTemplate = llFormTemplate;
            this.spFormTemplate = spFormTemplate;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AssetSubtype item = (AssetSubtype) parent.getItemAtPosition(position);
            if (item.getSubtypeId() == -1) {
                llFormTemplate.setVisibility(View.GONE);
                spFormTemplate.setAdapter(null);
            } else if (CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null) {
                CustomDVIRTemplate selectTemplate = new CustomDVIRTemplate();
                selectTemplate.setTemplateId(-1);
                selectTemplate.setTemplateName(getString(R.string.text_select));
                List<CustomDVIRTemplate> list = new ArrayList<>();
                list.add(selectTemplate);
                int type = 0;
                if (this.type != 0) {
                    type = 1;
                }
                list.addAll(CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(type, item.getSubtypeId(), LocaleManager.getLangId()));
                if (list.size() == 1) {
                    llFormTemplate.setVisibility(View.GONE);
                    spFormTemplate.setAdapter(null);
                } else {
                    ArrayAdapter<CustomDVIRTemplate> adapter = new ArrayAdapter<>(VehicleProfileActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, list);
                    spFormTemplate.setAdapter(adapter);
                    // The selection is posted so it runs after the spinner has taken the new
                    // adapter.
                    spFormTemplate.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                spFormTemplate.setSelection(0);
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", e.getMessage());
                                ApolloLogger.getInstance().e("VehicleProfileActivity", "ShowEditTractorView", e);
                            }
                        }
                    });
                    llFormTemplate.setVisibility(View.VISIBLE);
                }
            } else {
                llFormTemplate.setVisibility(View.GONE);
                spFormTemplate.setAdapter(null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Save handler for the spinner-based edit dialog. It reads the number and plate trimmed, the
     * VIN from etTractorVIN through Utils.normalizeVin, and the fuel type, state, subtype and
     * template, using 0 when no subtype or template item is selected, resets the shared error flag
     * and field errors, then handles tractors and trailers separately; exceptions show the
     * not-saved message.
     */
    class EditAssetSaveClickListener implements View.OnClickListener {
        private final Asset asset;
        private final int type;
        private final int path;
        private final EditText etTractorNumber;
        private final EditText etTractorPlate;
        private final Spinner spFuelType;
        private final Spinner spTractorState;
        private final Spinner spAssetSubtype;
        private final Spinner spFormTemplate;
        private final TextView tvMessage;

        EditAssetSaveClickListener(Asset asset, int type, int path, EditText etTractorNumber, EditText etTractorPlate,
                                   Spinner spFuelType, Spinner spTractorState, Spinner spAssetSubtype, Spinner spFormTemplate, TextView tvMessage) {
            this.asset = asset;
            this.type = type;
            this.path = path;
            this.etTractorNumber = etTractorNumber;
            this.etTractorPlate = etTractorPlate;
            this.spFuelType = spFuelType;
            this.spTractorState = spTractorState;
            this.spAssetSubtype = spAssetSubtype;
            this.spFormTemplate = spFormTemplate;
            this.tvMessage = tvMessage;
        }

        @Override
        public void onClick(View v) {
            ApolloLogger.getInstance().d("VehicleProfileActivity", "alertDialogOdometer::onClick");
            try {
                String tractorNumber = etTractorNumber.getText().toString().trim();
                final String vin = Utils.normalizeVin(etTractorVIN.getText().toString());
                final String tractorPlate = etTractorPlate.getText().toString().trim();
                final int fuelTypeId = ((KeyValue) spFuelType.getSelectedItem()).getId();
                final String tractorRegistrationState = ((KeyValue) spTractorState.getSelectedItem()).getValue();
                int idSubtype = 0;
                if (spAssetSubtype.getSelectedItem() != null) {
                    idSubtype = ((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId();
                }
                int idFormTemplate = 0;
                if (spFormTemplate.getSelectedItem() != null) {
                    idFormTemplate = ((CustomDVIRTemplate) spFormTemplate.getSelectedItem()).getTemplateId();
                }
                error = false;
                tvConfirmation.setText("");
                etTractorNumber.setError(null);
                etTractorVIN.setError(null);
                etTractorPlate.setError(null);
                tvMessage.setText("");
                // Tractor path: a listed tractor matching by number or VIN triggers a by-carrier
                // prompt whose Continue creates the tractor from the typed values; a match found
                // only by plate marks the plate field with text_plate_error.
                if (type == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                    assetNew = findToValidateTractor(tractorNumber, vin, tractorPlate);
                    if (assetNew != null) {
                        if (assetNew.getNumber().equals(tractorNumber) || assetNew.getVin().replace("-", "").equals(vin.replace("-", ""))) {
                            assetNew.setByCarrier(true);
                            assetNew.setSelected(true);
                            AlertDialog.Builder builder = new AlertDialog.Builder(VehicleProfileActivity.this);
                            // Continue saves the captured values as the invalid-VIN prompt does. Cancel
                            // only closes it.
                            builder.setCancelable(true).setTitle("").setMessage(getString(R.string.text_tractor_by_carrier)).setPositiveButton(getString(R.string.continue_tag),
                                            new InvalidVinContinueClickListener(asset, tvMessage, tractorNumber, vin, tractorPlate, fuelTypeId, tractorRegistrationState, idSubtype, idFormTemplate))
                                    .setNegativeButton(getString(R.string.cancel), null);
                            Dialog d = builder.create();
                            if (d.getWindow() != null) {
                                WindowInsetsHelper.configureDialogWindow(d.getWindow());
                            }
                            d.show();
                        } else if (tractorPlate.equals(assetNew.getPlate())) {
                            etTractorPlate.setError(getString(R.string.text_plate_error));
                        }
                    } else {
                        // New tractor rules: number of 1 to 10 characters, VIN of exactly 17, fuel
                        // type chosen when type is 0, a state and a subtype chosen. Example: a
                        // 12-character number fails with field_between 1 and 10.
                        if (tractorNumber.length() == 0 || tractorNumber.length() > 10) {
                            etTractorNumber.setError(getString(R.string.field_between, 1, 10));
                            error = true;
                        }
                        if (vin.length() != 17) {
                            etTractorVIN.setError(getString(R.string.vin_length_required));
                            error = true;
                        }
                        if (type == 0 && ((KeyValue) spFuelType.getSelectedItem()).getId() == 0) {
                            ((TextView) spFuelType.getSelectedView()).setError(getString(R.string.field_required));
                            error = true;
                        }
                        if (((KeyValue) spTractorState.getSelectedItem()).getId() == 0) {
                            ((TextView) spTractorState.getSelectedView()).setError(getString(R.string.field_required));
                            error = true;
                        }
                        if (((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId() == -1) {
                            ((TextView) spAssetSubtype.getSelectedView()).setError(getString(R.string.field_required));
                            error = true;
                        }
                        // A VIN that fails Utils.validateVin prompts only when every other rule
                        // passed, and Continue still saves it. Any rule failure shows the summary
                        // message instead, and a clean pass creates the tractor with the asset's
                        // id, or -1 without an asset.
                        if (!Utils.validateVin(vin) && !error) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VehicleProfileActivity.this);
                            builder.setCancelable(false).setTitle("").setMessage(getString(R.string.invalid_vin)).setPositiveButton(getString(R.string.continue_tag),
                                            new InvalidVinContinueClickListener(asset, tvMessage, tractorNumber, vin, tractorPlate, fuelTypeId, tractorRegistrationState, idSubtype, idFormTemplate))
                                    .setNegativeButton(getString(R.string.cancel), null);
                            Dialog d = builder.create();
                            if (d.getWindow() != null) {
                                WindowInsetsHelper.configureDialogWindow(d.getWindow());
                            }
                            d.show();
                        } else if (error) {
                            tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                            tvMessage.setTextColor(Color.RED);
                        } else {
                            // Asset id -1 is passed when asset is null.
                            CreateTractorSelected(tractorNumber, vin, tractorPlate, fuelTypeId, tractorRegistrationState, idSubtype, idFormTemplate, asset != null ? asset.getAssetId() : -1);
                            if (alertDialogOdometer.isShowing()) {
                                alertDialogOdometer.dismiss();
                            }
                        }
                    }
                } else {
                    // Trailer path: a listed trailer with the same number prompts as by carrier
                    // and Continue places it through ExistingTrailerContinueClickListener.
                    // Otherwise the number must have 1 to 32 characters and the VIN at most 17, so
                    // an empty VIN is allowed.
                    assetNew = findTrailer(tractorNumber, vin, tractorPlate, tractorRegistrationState);
                    if (assetNew != null) {
                        assetNew.setByCarrier(true);
                        assetNew.setSelected(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(VehicleProfileActivity.this);
                        builder.setCancelable(true).setTitle("").setMessage(getString(R.string.text_trailer_by_carrier)).setPositiveButton(getString(R.string.continue_tag),
                                        new ExistingTrailerContinueClickListener(asset, path, tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate))
                                .setNegativeButton(getString(R.string.cancel), null);
                        Dialog d = builder.create();
                        if (d.getWindow() != null) {
                            WindowInsetsHelper.configureDialogWindow(d.getWindow());
                        }
                        d.show();
                    } else {
                        if (tractorNumber.length() == 0 || tractorNumber.length() > 32) {
                            etTractorNumber.setError(getString(R.string.field_between, 1, 32));
                            error = true;
                        }
                        if (vin.length() > 17) {
                            etTractorVIN.setError(getString(R.string.field_up_to, 17));
                            error = true;
                        }
                        if (error) {
                            tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                            tvMessage.setTextColor(Color.RED);
                            return;
                        } else if (asset != null) {
                            // CreateTrailerSelected1 is used when exactly one trailer is selected or
                            // path is 1. Otherwise it is 2 when two are selected or path is 2, else 3.
                            // The last argument is 1 here because asset is set.
                            if ((trailerListSelected == null || trailerListSelected.size() != 1) && path != 1) {
                                if ((trailerListSelected != null && trailerListSelected.size() == 2) || path == 2) {
                                    CreateTrailerSelected2(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 1);
                                } else {
                                    CreateTrailerSelected3(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 1);
                                }
                            } else {
                                CreateTrailerSelected1(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 1);
                            }
                        } else if ((trailerListSelected == null || trailerListSelected.size() != 1) && path != 1) {
                            if ((trailerListSelected != null && trailerListSelected.size() == 2) || path == 2) {
                                CreateTrailerSelected2(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 0);
                            } else {
                                CreateTrailerSelected3(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 0);
                            }
                        } else {
                            CreateTrailerSelected1(tractorNumber, vin, tractorPlate, tractorRegistrationState, idSubtype, idFormTemplate, 0);
                        }
                        if (alertDialogOdometer.isShowing()) {
                            alertDialogOdometer.dismiss();
                        }
                    }
                }
            } catch (Exception ex) {
                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                tvMessage.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Continue handler of the invalid-VIN and by-carrier tractor prompts. It creates the tractor
     * from the captured values only while the shared error flag is false, using the asset's id or
     * -1, and closes the edit dialog; otherwise it shows the not-saved message.
     */
    class InvalidVinContinueClickListener implements DialogInterface.OnClickListener {
        private final Asset asset;
        private final TextView tvMessage;
        private final String tractorNumber;
        private final String tractorVin;
        private final String tractorPlate;
        private final int tractorFuelType;
        private final String tractorState;
        private final int assetSubtypeId;
        private final int formTemplateId;

        InvalidVinContinueClickListener(Asset asset, TextView tvMessage, String tractorNumber, String tractorVin,
                                        String tractorPlate, int tractorFuelType, String tractorState, int assetSubtypeId, int formTemplateId) {
            this.asset = asset;
            this.tvMessage = tvMessage;
            this.tractorNumber = tractorNumber;
            this.tractorVin = tractorVin;
            this.tractorPlate = tractorPlate;
            this.tractorFuelType = tractorFuelType;
            this.tractorState = tractorState;
            this.assetSubtypeId = assetSubtypeId;
            this.formTemplateId = formTemplateId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (!error) {
                CreateTractorSelected(tractorNumber, tractorVin, tractorPlate, tractorFuelType, tractorState, assetSubtypeId, formTemplateId, asset != null ? asset.getAssetId() : -1);
                if (alertDialogOdometer.isShowing()) {
                    alertDialogOdometer.dismiss();
                }
            } else {
                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                tvMessage.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Continue handler of the by-carrier trailer prompt: places the captured trailer into a slot
     * through one of the CreateTrailerSelected methods and closes the edit dialog.
     */
    class ExistingTrailerContinueClickListener implements DialogInterface.OnClickListener {
        private final Asset asset;
        private final int path;
        private final String tractorNumber;
        private final String tractorVin;
        private final String tractorPlate;
        private final String tractorState;
        private final int assetSubtypeId;
        private final int formTemplateId;

        ExistingTrailerContinueClickListener(Asset asset, int path, String tractorNumber, String tractorVin,
                                             String tractorPlate, String tractorState, int assetSubtypeId, int formTemplateId) {
            this.asset = asset;
            this.path = path;
            this.tractorNumber = tractorNumber;
            this.tractorVin = tractorVin;
            this.tractorPlate = tractorPlate;
            this.tractorState = tractorState;
            this.assetSubtypeId = assetSubtypeId;
            this.formTemplateId = formTemplateId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Chooses among CreateTrailerSelected1, 2 and 3 from the selected-trailer count and path.
            // Two selected, or path 2, gives 2. The last argument is 1 when asset is set, 0
            // otherwise.
            if (asset != null) {
                if ((trailerListSelected == null || trailerListSelected.size() != 1) && path != 1) {
                    if ((trailerListSelected != null && trailerListSelected.size() == 2) || path == 2) {
                        CreateTrailerSelected2(tractorNumber, tractorVin, tractorPlate, tractorState, assetSubtypeId, formTemplateId, 1);
                    } else {
                        CreateTrailerSelected3(tractorNumber, tractorVin, tractorPlate, tractorState, assetSubtypeId, formTemplateId, 1);
                    }
                } else {
                    CreateTrailerSelected1(tractorNumber, tractorVin, tractorPlate, tractorState, assetSubtypeId, formTemplateId, 1);
                }
            } else if ((trailerListSelected == null || trailerListSelected.size() != 1) && path != 0) {
                if ((trailerListSelected != null && trailerListSelected.size() == 2) || path == 2) {
                    CreateTrailerSelected2(tractorNumber, tractorVin, tractorPlate, tractorState, assetSubtypeId, formTemplateId, 0);
                } else {
                    CreateTrailerSelected3(tractorNumber, tractorVin, tractorPlate, tractorState, assetSubtypeId, formTemplateId, 0);
                }
            } else {
                CreateTrailerSelected1(tractorNumber, tractorVin, tractorPlate, tractorState, assetSubtypeId, formTemplateId, 0);
            }
            if (alertDialogOdometer.isShowing()) {
                alertDialogOdometer.dismiss();
            }
        }
    }
}
