/*
 * Runs the last page of a DVIR inspection. Here the person certifying the report enters the
 * odometer, seal number and location, picks the vehicle condition, adds a remark and photos, and
 * signs. Every input is written straight into the report held in the static field of
 * VsDVIRInspectionActivity. The activity's reportProgress and inspectorName are copied in when the
 * view is built, and they decide which role (driver, co-driver, mechanic or other) the remark and
 * signature belong to. onCreateView binds views, fills defaults from the GPS and odometer readings
 * and installs listeners; refreshPage then sets the condition switches from the report's defect
 * status. Signatures are drawn in a dialog, flattened onto white, written as JPEG files and also
 * kept as Base64 text on the report.
 */
package helios.hos.ui.fragment;

import static helios.hos.ui.activity.VsDVIRInspectionActivity.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import apollo.hos.R;
import apollo.hos.utils.BundleHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsDVIRInspectionActivity;
import helios.hos.ui.activity.VsGeolocationActivity;
import helios.hos.ui.activity.VsPhotosActivity;

import interfaces.IUpdateLocationSelected;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.VehicleCondition;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.geolocation.GeoLocation;

import services.ApolloLogger;
import services.GPSService;

import utils.ActivityTransitionHelper;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Location picks arrive through IUpdateLocationSelected and condition refreshes through
 * UIRefreshPage. refreshPage uses the view fields without a null check, so it needs onCreateView
 * to have run first; OnLocationSelected checks tilLocation itself.
 */
public class VsInspectionFinishFragment extends Fragment implements IUpdateLocationSelected, UIRefreshPage {
    private static final String TAG = "VsInspectionFinishFragment";
    private View root;
    private TextInputLayout tilOdometer, tilSerialNumber, tilLocation;
    private MaterialTextView mtvSatisfactoryCondition, mtvDefectsCorrected, mtvDefectsDontNeedCorrected, mtvDefectsNeedCorrected;
    /**
     * Defaults to the driver certification code and is replaced by
     * VsDVIRInspectionActivity.reportProgress in InitUI when a report exists. It selects which
     * signature list, remark slot and file name the page works on.
     */
    private int reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode();
    /**
     * Passed to the signature dialog, which shows it as the title and stores it as the name for
     * mechanic and other certifications; it stays empty when no report exists.
     */
    private String inspectorName = "";
    private LinearLayoutCompat llAddNotes;
    private ConstraintLayout llPhotos, llSignDVIR;
    private MaterialTextView mtvCounterPhotos, mtvCounterSignatures;
    /**
     * Reassigned on every onCreateView, so they point at the switches of the current view.
     */
    public SwitchMaterial smSatisfactoryCondition, smDefectsCorrected, smDefectsDontNeedCorrected, smDefectsNeedCorrected;
    /**
     * Holds the dialog built by the latest ShowLoadingDialog call; each call replaces it, so
     * HideLoadingDialog can only dismiss the newest one.
     */
    private AlertDialog loadingDialog;
    /**
     * 1 means the signature dialog was shown and 0 means it was closed. The value is saved in
     * onSaveInstanceState. On restore, a 1 reopens the signature dialog.
     */
    private int dialogOpenedCode = 0;


    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The callback fills the location field with the chosen place's
     * geographical name.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    ActivityResultLauncher<Intent> GeoLocationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A result other than RESULT_OK, a missing LOCATION extra or an empty name leaves
                // the location field as it was.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    GeoLocation geoLocation = BundleHelper.getSerializableExtra(result.getData(), "LOCATION", GeoLocation.class);

                    if (geoLocation != null) {
                        if (geoLocation.getGeoGraphicalName().length() > 0) {
                            tilLocation.getEditText().setText(geoLocation.getGeoGraphicalName());
                        }
                    }
                }
            });

    /**
     * Does nothing when no dialog was built or it is already closed, so it can be called more than
     * once in a row.
     */
    private void HideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Copies the role code and inspector name from the activity's static fields only when the
     * shared report exists; otherwise the field defaults stay.
     */
    private void InitUI() {
        if (report != null) {
            reportProgress = VsDVIRInspectionActivity.reportProgress;
            inspectorName = VsDVIRInspectionActivity.inspectorName;
        }
    }

    /**
     * When no signature is attached yet for the current progress, reuses a signature image stored
     * earlier for the active driver, named SIGN_<hosDriverId>.jpg in the HOS album directory; for
     * driver id 42 that is SIGN_42.jpg. Any exception is reported to Crashlytics and logged, and
     * the report is left as it was.
     */
    private void LoadStorageImageSign() {
        try {
            if (report.getSignatureList(reportProgress).size() == 0) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                int driverId = 0;

                if (driver != null) {
                    driverId = driver.getHosDriverId();
                }

                // A missing driver leaves driverId at 0, and ids of 0 or below skip the lookup, so
                // this method never attaches a SIGN_0.jpg file.
                if (driverId > 0) {
                    String fileName = String.format("SIGN_%s.jpg", driverId);
                    File file = new File(Utils.getAlbumStorageDirHOS(), fileName);
                    // The file name matches the one addSignatureToGallery writes for the driver
                    // role, so a signature drawn on an earlier report is attached without
                    // redrawing.
                    if (file.exists()) {
                        report.setDriverSignature(file);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsInspectionFinishFragment.LoadStorageImageSign: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Fills defaults and installs all listeners on the views bound by LoadingUI, so it must run
     * after LoadingUI and after InitUI has set reportProgress.
     */
    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        setupOdometer();
        ShowLocation();

        // Mirrors the seal number field into the report on every edit; a null Editable stores an
        // empty string.
        tilSerialNumber.getEditText().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    report.setSealNumber(editable.toString());
                } else {
                    report.setSealNumber("");
                }
            }
        });

        llAddNotes.setOnClickListener(v -> ShowDialogForRemark());

        // The photo counter shows how many pictures are already on the report, and it is hidden
        // when the list is null or empty.
        if (report.getPictures() != null && report.getPictures().size() > 0) {
            mtvCounterPhotos.setText(Integer.toString(report.getPictures().size()));
            mtvCounterPhotos.setVisibility(View.VISIBLE);
        } else {
            mtvCounterPhotos.setVisibility(View.GONE);
        }

        // The photos button is hidden only when an active driver exists whose photo setting is 0;
        // with no active driver it stays visible.
        if (MySingleton.getInstance().getActiveDriver() != null
                && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
            llPhotos.setVisibility(View.GONE);
        } else {
            llPhotos.setVisibility(View.VISIBLE);
        }

        // Opens VsPhotosActivity only on devices that report a camera of any kind; otherwise the
        // click does nothing.
        llPhotos.setOnClickListener(v -> {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                Intent i = new Intent(getActivity(), VsPhotosActivity.class);
                openPhotosActivity(i);
            }
        });

        // Stored driver signatures are loaded only for progress codes below the mechanic code, and
        // the stored file is keyed by the active driver's id.
        if (reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            LoadStorageImageSign();
        }

        // Runs after LoadStorageImageSign so the counter includes a signature that call just
        // attached.
        if (report.getSignatureList(reportProgress) != null && report.getSignatureList(reportProgress).size() > 0) {
            mtvCounterSignatures.setText(Integer.toString(report.getSignatureList(reportProgress).size()));
            mtvCounterSignatures.setVisibility(View.VISIBLE);
        } else {
            mtvCounterSignatures.setVisibility(View.GONE);
        }

        // The lambda reads the reportProgress field when clicked, so the dialog follows the value
        // InitUI set.
        llSignDVIR.setOnClickListener(v -> ShowDialogForSign(inspectorName, reportProgress));

        // Each switch goes through changeCondition, which unchecks the other three, so the four
        // switches act as a single choice and the report holds the clicked condition.
        smSatisfactoryCondition.setOnClickListener(v -> changeCondition(VehicleCondition.SATISFACTORY));
        smDefectsCorrected.setOnClickListener(v -> changeCondition(VehicleCondition.DEFECTS_CORRECTED));
        smDefectsDontNeedCorrected.setOnClickListener(v -> changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED));
        smDefectsNeedCorrected.setOnClickListener(v -> changeCondition(VehicleCondition.DEFECTS_NEED_BE_CORRECTED));
    }

    /**
     * Only looks up views in root, so it must run after root is inflated and before any method
     * that uses these fields.
     */
    private void LoadingUI() {
        tilOdometer = root.findViewById(R.id.tilOdometer);
        tilSerialNumber = root.findViewById(R.id.tilSerialNumber);
        tilLocation = root.findViewById(R.id.tilLocation);
        llAddNotes = root.findViewById(R.id.llAddNotes);
        llPhotos = root.findViewById(R.id.llPhotos);
        llSignDVIR = root.findViewById(R.id.llSignDVIR);
        mtvCounterPhotos = root.findViewById(R.id.mtvCounterPhotos);
        mtvCounterSignatures = root.findViewById(R.id.mtvCounterSignatures);
        mtvSatisfactoryCondition = root.findViewById(R.id.mtvSatisfactoryCondition);
        mtvDefectsCorrected = root.findViewById(R.id.mtvDefectsCorrected);
        mtvDefectsDontNeedCorrected = root.findViewById(R.id.mtvDefectsDontNeedCorrected);
        mtvDefectsNeedCorrected = root.findViewById(R.id.mtvDefectsNeedCorrected);
        smSatisfactoryCondition = root.findViewById(R.id.smSatisfactoryCondition);
        smDefectsCorrected = root.findViewById(R.id.smDefectsCorrected);
        smDefectsDontNeedCorrected = root.findViewById(R.id.smDefectsDontNeedCorrected);
        smDefectsNeedCorrected = root.findViewById(R.id.smDefectsNeedCorrected);
    }

    /**
     * Builds the signature dialog for the given progress code. If the report already holds a
     * signature for this role, it is shown as an image with a Sign again button; otherwise the pad
     * is shown, ready to draw. Accept saves through addSignatureToGallery and closes the dialog
     * only on success. dialogOpenedCode is 1 while the dialog is up and returns to 0 on Cancel or
     * a successful Accept, so recreation with the dialog open reopens it.
     */
    @SuppressLint("SetTextI18n")
    private void ShowDialogForSign(String mechanicName, final int reportProgress) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_vs_signature, null, false);

        // Not cancelable, so the back key and taps outside do not close it; only Cancel or a
        // successful Accept do.
        builder.setCancelable(false).setView(layout);
        final AlertDialog dialog = builder.create();

        MaterialTextView mtvTitle = layout.findViewById(R.id.mtvTitle);
        final SignaturePad signaturePad = (SignaturePad) layout.findViewById(R.id.signature_pad);
        LinearLayoutCompat llSignature = layout.findViewById(R.id.llSignature);
        AppCompatImageView acivSignature = layout.findViewById(R.id.acivSignature);
        MaterialButton mbCancel = layout.findViewById(R.id.mbCancel);
        final MaterialButton mbClear = layout.findViewById(R.id.mbClear);
        MaterialButton mbSignAgain = layout.findViewById(R.id.mbSignAgain);
        MaterialButton mbAccept = layout.findViewById(R.id.mbAccept);
        final TextView mtvPadDescription = layout.findViewById(R.id.signature_pad_description);

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver activeCoDriver = MySingleton.getInstance().getCoDriver();

        // Both the driver and the co-driver are checked; if either has rule set 5 or 6, the pad
        // text becomes the declaration string, otherwise the layout's text stays.
        if (activeDriver != null && (activeDriver.getRuleSet() == 5 || activeDriver.getRuleSet() == 6)) {
            mtvPadDescription.setText(getString(R.string.text_declare));
        }

        if (activeCoDriver != null && (activeCoDriver.getRuleSet() == 5 || activeCoDriver.getRuleSet() == 6)) {
            mtvPadDescription.setText(getString(R.string.text_declare));
        }

        // The list position picks the entry for the current role. For driver or co-driver it is
        // the first entry, used only when its file name is SIGN_<id>.jpg for that person. For the
        // mechanic it is the second entry and for other the third. Example: for the mechanic with
        // two files, entry 1 is shown; with only one file, the empty pad is shown instead.
        if (!report.getSignatureList(reportProgress).isEmpty()) {
            File fileSign = null;

            if (reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                if (activeDriver != null && report.getSignatureList(reportProgress).get(0).getName().equalsIgnoreCase("SIGN_" + activeDriver.getHosDriverId() + ".jpg")) {
                    fileSign = report.getSignatureList(reportProgress).get(0);
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
                if (activeCoDriver != null && report.getSignatureList(reportProgress).get(0).getName().equalsIgnoreCase("SIGN_" + activeCoDriver.getHosDriverId() + ".jpg")) {
                    fileSign = report.getSignatureList(reportProgress).get(0);
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                if (report.getSignatureList(reportProgress).size() > 1) {
                    fileSign = report.getSignatureList(reportProgress).get(1);
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                if (report.getSignatureList(reportProgress).size() > 2) {
                    fileSign = report.getSignatureList(reportProgress).get(2);
                }
            }

            // Both Glide caches are skipped, so the image is read from disk each time; this
            // matters because the driver file is rewritten under the same name on each new
            // signing.
            if (fileSign != null) {
                Glide.with(getActivity())
                        .load(fileSign)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(acivSignature);

                // With an existing signature only the image and Sign again are shown; Clear and
                // Accept stay hidden until Sign again is pressed.
                signaturePad.setVisibility(View.GONE);
                llSignature.setVisibility(View.VISIBLE);
                mbClear.setVisibility(View.GONE);
                mbAccept.setVisibility(View.GONE);
                mbSignAgain.setVisibility(View.VISIBLE);
            } else {
                // With no matching file the pad is shown with Accept, and Clear keeps the
                // visibility the layout gives it.
                llSignature.setVisibility(View.GONE);
                signaturePad.setVisibility(View.VISIBLE);
                mbAccept.setVisibility(View.VISIBLE);
                mbSignAgain.setVisibility(View.GONE);
            }
        } else {
            llSignature.setVisibility(View.GONE);
            signaturePad.setVisibility(View.VISIBLE);
            mbAccept.setVisibility(View.VISIBLE);
            mbSignAgain.setVisibility(View.GONE);
        }

        // Picks the name stored with the signature. Mechanic and other use the passed name, which
        // is also shown as the title. The driver role uses the active driver's first and last
        // name, so "First" and "Last" give "First Last". Any other case, such as co-driver, uses
        // the passed name.
        final String mechanicFinalName;

        if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            mtvTitle.setText(mechanicName != null ? mechanicName : "");
            mechanicFinalName = mechanicName;
        } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            mtvTitle.setText(mechanicName != null ? mechanicName : "");
            mechanicFinalName = mechanicName;
        } else if (activeDriver != null && reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
            mechanicFinalName = activeDriver.getFirstName() + " " + activeDriver.getLastName();
        } else {
            mechanicFinalName = mechanicName;
        }

        // Cancel discards the drawing; nothing is written to the report.
        mbCancel.setOnClickListener(v -> {
            dialog.dismiss();
            dialogOpenedCode = 0;
        });

        mbClear.setOnClickListener((v) -> {
            signaturePad.clear();
        });

        // Sign again swaps the stored image for an empty pad and shows Clear and Accept; the old
        // file stays on the report until a new drawing is accepted.
        mbSignAgain.setOnClickListener((v) -> {
            llSignature.setVisibility(View.GONE);
            signaturePad.setVisibility(View.VISIBLE);
            mbClear.setVisibility(View.VISIBLE);
            mbAccept.setVisibility(View.VISIBLE);
            mbSignAgain.setVisibility(View.GONE);
        });

        // Accept takes the pad with a transparent background and hands it to
        // addSignatureToGallery. On failure the dialog stays open and a toast is shown, so the
        // user can try again.
        mbAccept.setOnClickListener((v) -> {
            boolean created = addSignatureToGallery(signaturePad.getTransparentSignatureBitmap(), mechanicFinalName);

            if (created) {
                dialog.dismiss();
                dialogOpenedCode = 0;

                // The counter is refreshed here because closing a dialog does not trigger
                // onResume.
                if (report.getSignatureList(reportProgress) != null && report.getSignatureList(reportProgress).size() > 0) {
                    mtvCounterSignatures.setText(Integer.toString(report.getSignatureList(reportProgress).size()));
                    mtvCounterSignatures.setVisibility(View.VISIBLE);
                } else {
                    mtvCounterSignatures.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_unable_to_store_signature), Toast.LENGTH_SHORT).show();
            }
        });

        // Clear and Accept become enabled once a stroke is made and are disabled again when the
        // pad is cleared, so a cleared pad cannot be accepted.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {}

            @Override
            public void onSigned() {
                mbClear.setEnabled(true);
                mbClear.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));
                mbAccept.setEnabled(true);
                mbAccept.setTextColor(ContextCompat.getColor(getActivity(), R.color.saveTextColor));
            }

            @Override
            public void onClear() {
                mbClear.setEnabled(false);
                mbClear.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));
                mbAccept.setEnabled(false);
                mbAccept.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));
            }
        });

        WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
        dialog.show();
        // The flag is set after show, so a restore only reopens a dialog that was actually
        // displayed.
        dialogOpenedCode = 1;
    }

    /**
     * Each call builds a new non-cancelable dialog with the given message and stores it in
     * loadingDialog; it is closed with HideLoadingDialog.
     */
    private void ShowLoadingDialog(String strMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_vs_loading, null);

        builder.setView(layout);
        builder.setCancelable(false);
        MaterialTextView mtvMessage = layout.findViewById(R.id.mtvMessage);
        mtvMessage.setText(strMessage);

        loadingDialog = builder.create();
        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());
        loadingDialog.show();
    }

    /**
     * Prefills the location as "city, state" from the last GPS fix, using the DVIR-specific
     * reading when Utils.isDVIRConfig is true. A missing or empty city, or "Unknown" as city or
     * state, leaves the field untouched. For a Canadian rule set or a Canadian form template, the
     * field becomes read-only and gets an icon that opens the geolocation picker.
     */
    private void ShowLocation() {
        if (!Utils.isDVIRConfig()) {
            GPSLocation gpsLocation = GPSService.getGpsLocation();

            if (gpsLocation != null && gpsLocation.getCity() != null && gpsLocation.getCity().length() > 0
                    && !"Unknown".equals(gpsLocation.getCity()) && !"Unknown".equals(gpsLocation.getState())) {
                tilLocation.getEditText().setText(String.format("%s, %s", gpsLocation.getCity(), gpsLocation.getState()));
            }
        } else {
            GPSLocation gpsLocationDVIR = GPSService.getGpsLocationDVIR();

            if (gpsLocationDVIR != null && gpsLocationDVIR.getCity() != null && gpsLocationDVIR.getCity().length() > 0
                    && !"Unknown".equals(gpsLocationDVIR.getCity()) && !"Unknown".equals(gpsLocationDVIR.getState())) {
                tilLocation.getEditText().setText(String.format("%s, %s", gpsLocationDVIR.getCity(), gpsLocationDVIR.getState()));
            }
        }

        // Removing the key listener blocks typing but still lets code set the text, so in the
        // Canadian case the location can only come from the picker or the GPS prefill.
        if ((MySingleton.getInstance().getActiveDriver() != null && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet())) || Utils.isCanadaDVIR(VsDVIRInspectionActivity.formTemplate)) {
            tilLocation.getEditText().setKeyListener(null);
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        } else {
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // The error icon and the end icon run the same steps, so a location error shown in the
        // Canadian case can also be tapped to open the picker. The Canadian condition is checked
        // again at click time.
        tilLocation.setErrorIconOnClickListener(v -> {
            if ((MySingleton.getInstance().getActiveDriver() != null && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()))
                    || Utils.isCanadaDVIR(VsDVIRInspectionActivity.formTemplate)) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                ShowLoadingDialog(getString(R.string.text_loading_geolocations));
                openGeoLocationActivityForResult();
            }
        });

        tilLocation.setEndIconOnClickListener(v -> {
            if ((MySingleton.getInstance().getActiveDriver() != null && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()))
                    || Utils.isCanadaDVIR(VsDVIRInspectionActivity.formTemplate)) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                ShowLoadingDialog(getString(R.string.text_loading_geolocations));
                openGeoLocationActivityForResult();
            }
        });
    }

    /**
     * Checks only the switch matching the given condition and unchecks the other three, then
     * writes the condition to the report. A value outside the four handled ones leaves the
     * switches unchanged but is still stored.
     */
    private void changeCondition(VehicleCondition vehicleCondition) {
        if (vehicleCondition == VehicleCondition.SATISFACTORY) {
            smSatisfactoryCondition.setChecked(true);
            smDefectsCorrected.setChecked(false);
            smDefectsDontNeedCorrected.setChecked(false);
            smDefectsNeedCorrected.setChecked(false);
        } else if (vehicleCondition == VehicleCondition.DEFECTS_CORRECTED) {
            smSatisfactoryCondition.setChecked(false);
            smDefectsCorrected.setChecked(true);
            smDefectsDontNeedCorrected.setChecked(false);
            smDefectsNeedCorrected.setChecked(false);
        } else if (vehicleCondition == VehicleCondition.DEFECTS_NOT_CORRECTED) {
            smSatisfactoryCondition.setChecked(false);
            smDefectsCorrected.setChecked(false);
            smDefectsDontNeedCorrected.setChecked(true);
            smDefectsNeedCorrected.setChecked(false);
        } else if (vehicleCondition == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
            smSatisfactoryCondition.setChecked(false);
            smDefectsCorrected.setChecked(false);
            smDefectsDontNeedCorrected.setChecked(false);
            smDefectsNeedCorrected.setChecked(true);
        }

        report.setCondition(vehicleCondition);
    }

    /**
     * Takes no arguments; the fragment reads its state from the static fields of
     * VsDVIRInspectionActivity.
     */
    public static VsInspectionFinishFragment newInstance() {
        return new VsInspectionFinishFragment();
    }

    /**
     * Started through the activity, so the result for request code 303 goes to the activity's
     * onActivityResult, not to this fragment.
     */
    private void openPhotosActivity(Intent intent) {
        getActivity().startActivityForResult(intent, 303);
    }

    /**
     * Rounds half up to two decimals on the decimal string of the value, so 12.345 becomes 12.35;
     * rounding the binary double directly could give 12.34.
     */
    private double round(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Writes the name both to the report's carrier field and to the other-role data, so the two
     * copies stay equal.
     */
    private void setCarrierName(String name) {
        report.setCarrierName(name);
        report.getOtherData().setName(name);
    }

    /**
     * Writes the name both to the report's driver field and to the driver data; the co-driver role
     * uses this setter as well.
     */
    private void setDriverName(String name) {
        report.setDriverName(name);
        report.getDriverData().setName(name);
    }

    /**
     * Writes the name both to the report's mechanic field and to the mechanic data, which
     * addSignatureToGallery then reads to build the file name.
     */
    private void setMechanicName(String name) {
        report.setMechanicName(name);
        report.getMechanicData().setName(name);
    }

    /**
     * Prefills the odometer. A positive last reading from Utils.GetLastReadOdometer is shifted by
     * the vehicle profile's offset; otherwise the profile's visual odometer is used. The value is
     * converted to kilometers for drivers with distance unit code 2, rounded to two decimals, and
     * written to both the field and the report. Example: a reading of 1000.004 with offset 10
     * gives 1010.004, shown and stored as 1010.0.
     */
    private void setupOdometer() {
        Double odometer = Utils.GetLastReadOdometer();
        Double odometerVehicleMile;

        if (odometer > 0) {
            odometerVehicleMile = odometer + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
        } else {
            odometerVehicleMile = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        }

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        String symbol;

        // distance unit code 2 means kilometers
        if (activeDriver != null && activeDriver.getDistanceUnitCode() == 2) {
            odometerVehicleMile = Utils.ConvertMilesToKm(odometerVehicleMile);
            symbol = getString(R.string.kilometers);
        } else {
            symbol = getString(R.string.miles);
        }

        // The hint names the unit chosen above through the odometer_reading format string.
        tilOdometer.getEditText().setHint(getString(R.string.odometer_reading, symbol));

        try {
            // A zero value leaves the field empty and the report's odometer unchanged, so
            // validateOdometerAndLocationFields flags it until the user types a value.
            if (odometerVehicleMile != 0) {
                tilOdometer.getEditText().setText(String.valueOf(round(odometerVehicleMile)));
                report.setOdometer(String.valueOf(round(odometerVehicleMile)));
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsInspectionFinishFragment.setupOdometer: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        // Added after the prefill, so the setText above does not trigger it. From here on every
        // edit, including clearing the field, is copied to the report as typed.
        tilOdometer.getEditText().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                report.setOdometer(editable.toString());
            }
        });
    }

    /**
     * Called when the picker is cancelled; it only closes the loading dialog, and the field keeps
     * its text.
     */
    @Override
    public void CancelLocationSelected() {
        HideLoadingDialog();
    }

    /**
     * Fills the field from GetDescription, while the activity-result callback uses
     * getGeoGraphicalName. The tilLocation check skips the update when the views are not bound.
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        HideLoadingDialog();

        if (geoLocation != null && tilLocation != null) {
            tilLocation.getEditText().setText(geoLocation.GetDescription());
        }
    }

    /**
     * Opens a non-cancelable dialog to edit the remark of the current role. Progress below the
     * mechanic code uses the driver data, the mechanic code uses the mechanic data, and the other
     * code uses the other data. An existing non-empty remark is prefilled. Errors while building
     * the dialog are reported and logged, and no dialog is shown.
     */
    public void ShowDialogForRemark() {
        View dialogLayout = null;
        AlertDialog dialog;

        try {
            dialogLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_vs_remark_dvir, null, false);

            final TextInputLayout tilRemark = dialogLayout.findViewById(R.id.tilRemark);
            MaterialButton mbCancel = dialogLayout.findViewById(R.id.mbCancel);
            MaterialButton mbSave = dialogLayout.findViewById(R.id.mbSave);

            if (reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                if (report.getDriverData().getRemark() != null && !report.getDriverData().getRemark().isEmpty()) {
                    tilRemark.getEditText().setText(report.getDriverData().getRemark());
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                if (report.getMechanicData().getRemark() != null && !report.getMechanicData().getRemark().isEmpty()) {
                    tilRemark.getEditText().setText(report.getMechanicData().getRemark());
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                if (report.getOtherData().getRemark() != null && !report.getOtherData().getRemark().isEmpty()) {
                    tilRemark.getEditText().setText(report.getOtherData().getRemark());
                }
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setView(dialogLayout);

            dialog = alertDialogBuilder.create();

            mbCancel.setOnClickListener(v -> dialog.cancel());

            // Blank text shows a toast, and the dialog still closes because dismiss runs after
            // both branches. Non-blank text is stored untrimmed in the role's remark and in the
            // report-wide remarks. For a progress code that matches no branch, only the
            // report-wide remarks change.
            mbSave.setOnClickListener(v -> {
                if (tilRemark.getEditText().getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.text_description_remark), Toast.LENGTH_SHORT).show();
                } else if (report != null) {
                    if (reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        report.getDriverData().setRemark(tilRemark.getEditText().getText().toString());
                    } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        report.getMechanicData().setRemark(tilRemark.getEditText().getText().toString());
                    } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        report.getOtherData().setRemark(tilRemark.getEditText().getText().toString());
                    }

                    report.setRemarks(tilRemark.getEditText().getText().toString());
                }

                dialog.dismiss();
            });

            dialog.show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsInspectionFinishFragment.ShowDialogForRemark: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Saves a drawn signature for the current role and records it on the report, returning true
     * only when the image was written and stored. Driver and co-driver files are named
     * SIGN_<hosDriverId>.jpg and are overwritten on each signing. Mechanic and other files use the
     * name passed through Utils.replaceCharacters plus a seconds timestamp. An exception is logged
     * and gives false.
     */
    public boolean addSignatureToGallery(Bitmap signature, String inspectorFullName) {
        boolean result = false;

        try {
            File photo;
            String encodedSignature;
            long longTimeNow;

            // Measured in seconds, so two signatures under the same name within one second map to
            // the same file, and the later one replaces the earlier one.
            longTimeNow = System.currentTimeMillis() / 1000;

            // For the driver role, a missing active driver falls back to id 0, giving SIGN_0.jpg.
            // The id is stored in the driver data along with the Base64 image.
            if (reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                setDriverName(inspectorFullName);
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                int driverId = 0;
                if (activeDriver != null) {
                    driverId = activeDriver.getHosDriverId();
                }

                String fileName = String.format("SIGN_%s.jpg", driverId);
                photo = new File(Utils.getAlbumStorageDirHOS(), fileName);

                encodedSignature = saveBitmapToJPGNew(signature, photo);
                if (encodedSignature.isEmpty()) return false;
                report.setDriverSignature(photo);
                report.getDriverData().setSignature(encodedSignature);
                report.getDriverData().setHosDriverId(driverId);
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
                setDriverName(inspectorFullName);
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                int coDriverId = 0;
                if (coDriver != null) {
                    coDriverId = coDriver.getHosDriverId();
                }

                String fileName = String.format("SIGN_%s.jpg", coDriverId);
                photo = new File(Utils.getAlbumStorageDirHOS(), fileName);

                encodedSignature = saveBitmapToJPGNew(signature, photo);
                if (encodedSignature.isEmpty()) return false;
                report.setDriverSignature(photo);
                report.getDriverData().setSignature(encodedSignature);
                report.getDriverData().setHosDriverId(coDriverId);
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                // The mechanic name is set first because the file name below is built from
                // report.getMechanicName().
                setMechanicName(inspectorFullName);

                String fileName = String.format("SIGN_%s_%s.jpg",
                        Utils.replaceCharacters(report.getMechanicName(), " ", ""),
                        String.valueOf(longTimeNow));
                photo = new File(Utils.getAlbumStorageDirHOS(), fileName);

                encodedSignature = saveBitmapToJPGNew(signature, photo);
                if (encodedSignature.isEmpty()) return false;
                report.setMechanicSignature(photo);
                report.getMechanicData().setSignature(encodedSignature);
            } else {
                // Every other progress code, including CERTIFIED_BY_OTHER, is stored as the
                // carrier signature in the other-role data.
                setCarrierName(inspectorFullName);

                String fileName = String.format("SIGN_%s_%s.jpg",
                        Utils.replaceCharacters(report.getCarrierName(), " ", ""),
                        String.valueOf(longTimeNow));
                photo = new File(Utils.getAlbumStorageDirHOS(), fileName);

                encodedSignature = saveBitmapToJPGNew(signature, photo);
                if (encodedSignature.isEmpty()) return false;
                report.setCarrierSignature(photo);
                report.getOtherData().setSignature(encodedSignature);

                // For the other role, the same name, file and Base64 image are also stored as the
                // mechanic's when three things hold: the report has no mechanic signature, the
                // mechanic name is empty, and the activity's notMechanicReview flag is set.
                if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                    if (report.getMechanicSignature() == null && report.getMechanicName().length() == 0
                            && VsDVIRInspectionActivity.notMechanicReview) {
                        setMechanicName(inspectorFullName);
                        report.setMechanicSignature(photo);
                        report.getMechanicData().setSignature(encodedSignature);
                    }
                }
            }

            // saveBitmapToJPGNew catches its own errors and returns an empty string. A failed
            // write returns false above, before the signature is stored.
            result = true;
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return result;
    }

    /**
     * Order matters: InitUI sets reportProgress before LoadingEvent uses it, and LoadingUI binds
     * the views before LoadingEvent touches them. A saved dialogOpenedCode of 1 reopens the
     * signature dialog.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_inspection_finish, container, false);

        InitUI();
        LoadingUI();
        LoadingEvent();

        if (savedInstanceState != null) {
            this.dialogOpenedCode = savedInstanceState.getInt("dialogOpenedCode", this.dialogOpenedCode);
            if (this.dialogOpenedCode == 1) {
                ShowDialogForSign(inspectorName, reportProgress);
            }
        }

        return root;
    }

    /**
     * Only defers to the base class. The view fields keep pointing at the old views until the next
     * onCreateView binds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on resume so the counters reflect photos and signatures added while another
        // screen (VsPhotosActivity) was in front.
        if (report.getPictures() != null && report.getPictures().size() > 0) {
            mtvCounterPhotos.setText(Integer.toString(report.getPictures().size()));
            mtvCounterPhotos.setVisibility(View.VISIBLE);
        } else {
            mtvCounterPhotos.setVisibility(View.GONE);
        }

        if (report.getSignatureList(reportProgress) != null && report.getSignatureList(reportProgress).size() > 0) {
            mtvCounterSignatures.setText(Integer.toString(report.getSignatureList(reportProgress).size()));
            mtvCounterSignatures.setVisibility(View.VISIBLE);
        } else {
            mtvCounterSignatures.setVisibility(View.GONE);
        }
    }

    /**
     * Stores whether the signature dialog is open, so onCreateView can reopen it after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("dialogOpenedCode", dialogOpenedCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * The loading dialog shown by the icon listeners is dismissed right after the launch call, and
     * the slide transition is applied to the host activity.
     */
    public void openGeoLocationActivityForResult() {
        Intent intent = new Intent(getContext(), VsGeolocationActivity.class);
        GeoLocationActivityResultLauncher.launch(intent);
        HideLoadingDialog();
        ActivityTransitionHelper.applyTransition(getActivity(), R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Sets the condition from the report's defect status for the current progress and enables only
     * the switches that fit it. Repair needed selects defects not corrected and allows only the
     * two choices where defects remain. Repair made selects defects corrected and allows
     * satisfactory or corrected. Any other status selects satisfactory with those same two
     * switches enabled. Disabled switches get dark gray text, and any earlier user choice is
     * overwritten.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void refreshPage() {
        // ExistDefectiveItem returns an int that is compared with enum ordinals, so the order of
        // the DVIRDefectsStatus constants must match the values it returns.
        if (report != null && report.ExistDefectiveItem(reportProgress) == DVIRDefectsStatus.REPAIR_NEED.ordinal()) {
            changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);

            mtvSatisfactoryCondition.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smSatisfactoryCondition.setEnabled(false);

            mtvDefectsCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smDefectsCorrected.setEnabled(false);

            mtvDefectsDontNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smDefectsDontNeedCorrected.setEnabled(true);

            mtvDefectsNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smDefectsNeedCorrected.setEnabled(true);
        } else if (report != null && report.ExistDefectiveItem(reportProgress) == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
            changeCondition(VehicleCondition.DEFECTS_CORRECTED);

            mtvSatisfactoryCondition.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smSatisfactoryCondition.setEnabled(true);

            mtvDefectsCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smDefectsCorrected.setEnabled(true);

            mtvDefectsDontNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smDefectsDontNeedCorrected.setEnabled(false);

            mtvDefectsNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smDefectsNeedCorrected.setEnabled(false);
        } else {
            changeCondition(VehicleCondition.SATISFACTORY);

            mtvSatisfactoryCondition.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smSatisfactoryCondition.setEnabled(true);

            mtvDefectsCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smDefectsCorrected.setEnabled(true);

            mtvDefectsDontNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smDefectsDontNeedCorrected.setEnabled(false);

            mtvDefectsNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smDefectsNeedCorrected.setEnabled(false);
        }
    }

    /**
     * Writes the signature as a JPEG at quality 100 to the given file and returns the same bytes
     * as Base64 text, or an empty string if anything fails. The bitmap is first drawn onto a white
     * ARGB_8888 canvas of the same size, because JPEG has no alpha channel and the pad's
     * transparent background would otherwise not come out white.
     */
    public String saveBitmapToJPGNew(Bitmap bitmap, File photo) {
        Bitmap newBitmap;
        String encodedSignatureImage = "";
        FileOutputStream fos = null;

        try {
            // Any old file with this name is removed first; for driver signatures this is how a
            // new drawing replaces the old SIGN_<id>.jpg.
            if (photo.exists()) {
                photo.delete();
            }

            newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);

            fos = new FileOutputStream(photo);
            byte[] imageByteArray = Utils.GeByteFromBitmap(newBitmap, Bitmap.CompressFormat.JPEG, 100);
            fos.write(imageByteArray);
            fos.close();

            // Base64.DEFAULT inserts line breaks into the text; this string is what
            // addSignatureToGallery stores on the report.
            encodedSignatureImage = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsInspectionFinishFragment.saveBitmapToJPGNew: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        return encodedSignatureImage;
    }

    /**
     * Returns true when a field is missing, after putting an error on the first empty one, so true
     * means the page is not ready. The odometer is checked before the location, so with both empty
     * only the odometer shows an error. Only when both have text is the location written to the
     * report; the odometer was already stored by its text watcher.
     */
    public boolean validateOdometerAndLocationFields() {
        if (tilOdometer.getEditText().getText().toString().length() == 0) {
            tilOdometer.setError(getString(R.string.odometer_empty));
            return true;
        } else if (tilLocation.getEditText().getText().toString().length() == 0) {
            tilLocation.setError(getString(R.string.location_empty));
            return true;
        } else {
            report.setLocation(tilLocation.getEditText().getText().toString());
            return false;
        }
    }
}
