/*
 * Runs the final remarks step of a vehicle inspection and writes everything the user enters
 * straight into the shared static InspectionActivity.report; it keeps no copy of its own.
 * onViewCreated attaches the seal number, remarks and odometer watchers, preselects and locks the
 * vehicle-condition rows from the report's defect status, and prefills the location. onResume then
 * calls initUI, which needs the container view saved by onViewCreated, to refresh the photo and
 * signature counters and to attach the upload checks. The reportProgress stage code is copied from
 * InspectionActivity and decides whether remarks, names and signatures go to the driver, mechanic
 * or other party's data. Signatures are drawn in a dialog and stored by addSignatureToGallery and
 * saveBitmapToJPGNew as a JPEG file plus Base64 text, and dialogOpenedCode carries the dialog's
 * open state across recreation.
 */
package apollo.hos.fragments;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import apollo.hos.InspectionActivity;
import apollo.hos.PicturesActivity;
import apollo.hos.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.gcacace.signaturepad.views.SignaturePad;

import interfaces.IUpdateLocationSelected;
import interfaces.OnReadyToUploadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.VehicleCondition;
import modelClasses.dvir.CalculateDVIRRemarksCharacterLimits;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.geolocation.GeoLocation;

import services.ApolloLogger;
import services.GPSService;

import utils.AlertDialogsUtils;
import utils.DialogHandler;
import utils.MySingleton;
import utils.Utils;
import utils.ViewManager;
import utils.WindowInsetsHelper;

/**
 * Implements IUpdateLocationSelected so the location search started from the magnifier icon
 * reports back through OnLocationSelected or CancelLocationSelected.
 */
public class InspectionRemarksFragment extends Fragment implements IUpdateLocationSelected {


    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Radio-style icons that changeCondition switches between checked and unchecked drawables;
     * their colour tint only shows which rows are enabled.
     */
    private ImageView rbCdtGood, rbCdtCorrected, rbCdtCorrectedNotDefects, rbCdtDefectsNeedBeCorrected;
    private View btnCamera;
    private View btnSigns;
    private ImageView imgCamera;
    private ImageView imgSigns;
    /**
     * Root view saved in onViewCreated; initUI looks up the camera, signature and upload buttons
     * inside it, so it must be set before onResume runs.
     */
    private View container;
    /**
     * DVIRProgress stage code that defaults to the driver stage and is replaced by
     * InspectionActivity.reportProgress when a report exists; it selects whose remarks, name and
     * signature get written.
     */
    private int reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode();
    /**
     * Signer name used for the mechanic and other stages, and as the fallback for every stage
     * except the driver's.
     */
    private String inspectorName = "";
    private LinearLayout llCdtGood, llCdtCorrected, llCdtCorrectedNotDefects, llCdtDefectsNeedBeCorrected;
    private EditText mEditOdometer;
    private EditText mEditLocation;
    private ImageView ivSearchLocation;
    /**
     * Holds 1 while the signature dialog is showing and 0 otherwise; onSaveInstanceState saves it
     * and onViewCreated reads it back, so the dialog reopens after the fragment is recreated.
     */
    private int dialogOpenedCode = 0;

    public static Fragment newInstance() {
        return new InspectionRemarksFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_inspection_remarks, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not just once, so the photo and signature counters are rebuilt
        // after returning from PicturesActivity or another screen.
        initUI();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Saved under the same key that onViewCreated reads back.
        outState.putInt("dialogOpenedCode", dialogOpenedCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view;

        // The stage and signer name are copied only when the activity already holds a report;
        // otherwise the field defaults stay.
        if (InspectionActivity.report != null) {
            reportProgress = InspectionActivity.reportProgress;
            inspectorName = InspectionActivity.inspectorName;
        }

        setupOdometer(view);

        // The seal number is not prefilled; every edit is copied to the report, and a null
        // Editable is stored as an empty string.
        EditText mEditSealNumber = (EditText) view.findViewById(R.id.edit_seal_number);


        mEditSealNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    InspectionActivity.report.setSealNumber(s.toString());
                } else {
                    InspectionActivity.report.setSealNumber("");
                }
            }
        });

        EditText mEditRemarks = view.findViewById(R.id.edit_remarks);
        // The saved remarks are set before the watcher is attached, so prefilling does not rewrite
        // any party's remark.
        mEditRemarks.setText(InspectionActivity.report.getRemarks());

        mEditRemarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (InspectionActivity.report != null) {
                    String remarks = (editable != null) ? editable.toString() : "";

                    // Any stage code below the mechanic code writes to the driver data, while the
                    // mechanic and other stages write to their own data. A stage matching none of
                    // these only updates the report-wide remarks below.
                    if (reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        InspectionActivity.report.getDriverData().setRemark(remarks);
                    } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        InspectionActivity.report.getMechanicData().setRemark(remarks);
                    } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        InspectionActivity.report.getOtherData().setRemark(remarks);
                    }

                    // The report-wide remarks always hold the latest text, whichever party data
                    // also received it.
                    InspectionActivity.report.setRemarks(remarks);
                }
            }
        });

        llCdtGood = (LinearLayout) view.findViewById(R.id.ll_condition_good);
        llCdtCorrected = (LinearLayout) view.findViewById(R.id.ll_condition_defects_corrected);
        llCdtCorrectedNotDefects = (LinearLayout) view.findViewById(R.id.ll_condition_defects_not_corrected);
        llCdtDefectsNeedBeCorrected = (LinearLayout) view.findViewById(R.id.ll_condition_need_be_corrected);

        // Each condition row goes through changeCondition, which updates both the icons and the
        // report. Rows disabled further down do not fire their click listener.
        llCdtGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.SATISFACTORY);
            }
        });

        llCdtCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_CORRECTED);
            }
        });

        llCdtCorrectedNotDefects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);
            }
        });

        llCdtDefectsNeedBeCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_NEED_BE_CORRECTED);
            }
        });

        rbCdtGood = (ImageView) view.findViewById(R.id.rb_condition_good);
        rbCdtCorrected = (ImageView) view.findViewById(R.id.rb_condition_defects_corrected);
        rbCdtCorrectedNotDefects = (ImageView) view.findViewById(R.id.rb_condition_defects_not_corrected);
        rbCdtDefectsNeedBeCorrected = (ImageView) view.findViewById(R.id.rb_condition_need_be_corrected);

        // The result of ExistDefectiveItem is compared with DVIRDefectsStatus ordinals to choose
        // which pair of conditions can be selected. With repairs still needed, only the two
        // defects-outstanding rows are enabled and "not corrected" is preselected. With repairs
        // made, only the satisfactory and corrected rows are enabled and "corrected" is
        // preselected. Any other status enables the same rows as repairs made and preselects
        // satisfactory.
        if (InspectionActivity.report != null && (InspectionActivity.report.ExistDefectiveItem(InspectionActivity.reportProgress) == DVIRDefectsStatus.REPAIR_NEED.ordinal())) {

            llCdtGood.setEnabled(false);
            llCdtCorrected.setEnabled(false);

            // A gray tint marks the rows disabled in this branch, and checkBoxColorTint marks the
            // enabled ones.
            rbCdtGood.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
            rbCdtCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));

            llCdtCorrectedNotDefects.setEnabled(true);
            llCdtDefectsNeedBeCorrected.setEnabled(true);

            rbCdtCorrectedNotDefects.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));
            rbCdtDefectsNeedBeCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));

            // Every branch stores a condition on the report, so any choice made earlier is
            // replaced each time the view is created.
            changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);
            InspectionActivity.report.setCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);

        } else if (InspectionActivity.report != null && (InspectionActivity.report.ExistDefectiveItem(InspectionActivity.reportProgress) == DVIRDefectsStatus.REPAIR_MADE.ordinal())) {
            llCdtGood.setEnabled(true);
            llCdtCorrected.setEnabled(true);

            rbCdtGood.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));
            rbCdtCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));

            llCdtCorrectedNotDefects.setEnabled(false);
            llCdtDefectsNeedBeCorrected.setEnabled(false);

            rbCdtCorrectedNotDefects.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
            rbCdtDefectsNeedBeCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));

            changeCondition(VehicleCondition.DEFECTS_CORRECTED);
            InspectionActivity.report.setCondition(VehicleCondition.DEFECTS_CORRECTED);

        } else {
            llCdtGood.setEnabled(true);
            llCdtCorrected.setEnabled(true);

            rbCdtGood.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));
            rbCdtCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));

            llCdtCorrectedNotDefects.setEnabled(false);
            llCdtDefectsNeedBeCorrected.setEnabled(false);

            rbCdtCorrectedNotDefects.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
            rbCdtDefectsNeedBeCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));

            changeCondition(VehicleCondition.SATISFACTORY);
            InspectionActivity.report.setCondition(VehicleCondition.SATISFACTORY);
        }

        // Only the text of this field is used, and it reaches the report only when the upload
        // button passes its checks.
        mEditLocation = (EditText) view.findViewById(R.id.edit_location);

        // The DVIR-only configuration reads a separate GPS fix from GPSService; otherwise the
        // regular fix is used.
        if (!Utils.isDVIRConfig()) {
            GPSLocation currentLocation = GPSService.getGpsLocation();

            // The field is prefilled as "City, State" only when the city is non-empty and neither
            // part is the literal "Unknown". For city Springfield and state IL the field shows
            // "Springfield, IL"; in any other case it is left for the user or the search dialog to
            // fill.
            if (currentLocation != null && currentLocation.getCity() != null) {
                if (currentLocation.getCity().length() > 0 && !"Unknown".equals(currentLocation.getCity()) && !"Unknown".equals(currentLocation.getState())) {

                    mEditLocation.setText(String.format("%s, %s", currentLocation.getCity(), currentLocation.getState()));
                }
            }
        } else {
            GPSLocation currentLocationDVIR = GPSService.getGpsLocationDVIR();
            if (currentLocationDVIR != null && currentLocationDVIR.getCity() != null) {
                if (currentLocationDVIR.getCity().length() > 0 && !"Unknown".equals(currentLocationDVIR.getCity()) && !"Unknown".equals(currentLocationDVIR.getState())) {

                    mEditLocation.setText(String.format("%s, %s", currentLocationDVIR.getCity(), currentLocationDVIR.getState()));
                }
            }
        }

        ivSearchLocation = (ImageView) view.findViewById(R.id.ivSearchLocation);
        ivSearchLocation.setVisibility(View.VISIBLE);
        // Shows a loading dialog and then opens the location search with this fragment as the
        // listener; both callbacks at the end of the class hide that loading dialog.
        ivSearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditLocation.clearFocus();
                AlertDialogsUtils.ShowLoadingDialog(getActivity(), getString(R.string.text_loading_geolocations), true);
                String HINText = getString(R.string.text_hin_search_location);
                Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                Utils.ShowLocationAlert(HINText, "", 0, 0, currentDriver, InspectionRemarksFragment.this, getActivity());
            }
        });


        // Reopens the signature dialog if it was showing when state was saved. The dialog is
        // rebuilt from the report, so strokes on the old pad are not restored, and it opens before
        // initUI has assigned imgSigns.
        if (savedInstanceState != null) {
            dialogOpenedCode = savedInstanceState.getInt("dialogOpenedCode", dialogOpenedCode);
            if (dialogOpenedCode == 1) {
                ShowDialogForSign(inspectorName, reportProgress);
            }
        }
    }

    /**
     * Prefills the odometer in the driver's unit and keeps the report in step with later edits. A
     * last reading above zero gets the vehicle profile's offset added, so a reading of 1000 with
     * an offset of 25 gives 1025; otherwise the profile's visual mileage is used as it is. The
     * value is converted to kilometres, and the hint names that unit, when the active driver's
     * distance unit code is 2.
     */
    private void setupOdometer(final View view) {
        mEditOdometer = (EditText) view.findViewById(R.id.edit_odometer);

        Double vehicleMile = Utils.GetLastReadOdometer();
        Double vehicleVisualMile;
        if (vehicleMile > 0) {
            vehicleVisualMile = vehicleMile + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
        } else {
            vehicleVisualMile = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        }

        String distanceUnit;

        // Distance unit code 2 means kilometers
        if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() == 2) {
            vehicleVisualMile = Utils.ConvertMilesToKm(vehicleVisualMile);
            distanceUnit = getString(R.string.kilometers);
        } else {
            distanceUnit = getString(R.string.miles);
        }

        mEditOdometer.setHint(getString(R.string.odometer_reading, distanceUnit));

        try {
            // A zero value leaves the field empty for the user to fill. String.valueOf on the
            // Double keeps a decimal, so 1025 becomes "1025.0" in both the field and the report.
            // The text is set before the watcher exists, which is why the report is updated
            // explicitly here.
            if (vehicleVisualMile != 0) {
                mEditOdometer.setText(String.valueOf(vehicleVisualMile));
                InspectionActivity.report.setOdometer(String.valueOf(vehicleVisualMile));
            }
        } catch (Exception ignored) {

        }

        // From here on, every edit, including clearing the field, replaces the report's odometer
        // string.
        mEditOdometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                InspectionActivity.report.setOdometer(s.toString());
            }
        });
    }

    /**
     * Checks exactly one of the four icons for the given condition and stores that condition on
     * the report. A condition outside these four leaves the icons unchanged but is still stored.
     */
    private void changeCondition(VehicleCondition newCondition) {
        if (newCondition == VehicleCondition.SATISFACTORY) {
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_checked_black);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
        } else if (newCondition == VehicleCondition.DEFECTS_CORRECTED) {
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_checked_black);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
        } else if (newCondition == VehicleCondition.DEFECTS_NOT_CORRECTED) {
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_checked_black);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
        } else if (newCondition == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_checked_black);
        }

        InspectionActivity.report.setCondition(newCondition);
    }


    private void initUI() {

        // Views are looked up again on each resume, and each setOnClickListener call replaces the
        // previous listener, so repeated calls do not stack handlers.
        btnCamera = container.findViewById(R.id.button_camera);
        imgCamera = btnCamera.findViewById(R.id.img_camera);

        // The badge shows the number of pictures already attached to the report.
        imgCamera.setImageDrawable(ViewManager.buildCounterDrawable(InspectionActivity.report.getPictures().size(), R.drawable.ic_camera_alt_black, getContext(), R.layout.counter_menuitem_layout));
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On devices without a camera feature the tap does nothing. The result for request
                // code 303 goes to the activity, because the activity is what starts
                // PicturesActivity.
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                    Intent i = new Intent(getActivity(), PicturesActivity.class);
                    getActivity().startActivityForResult(i, 303);
                }
            }
        });

        // The button is hidden when the active driver's photo setting is 0, and INVISIBLE keeps
        // its space in the layout. With no active driver the button stays visible.
        if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
            btnCamera.setVisibility(View.INVISIBLE);
        } else {
            btnCamera.setVisibility(View.VISIBLE);
        }

        btnSigns = container.findViewById(R.id.button_signs);
        imgSigns = btnSigns.findViewById(R.id.img_signs);

        // Before the mechanic stage, a signature the driver saved earlier can be picked up from
        // storage, so the counter below already includes it.
        if (reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            LoadStorageImageSign();
        }

        imgSigns.setImageDrawable(ViewManager.buildCounterDrawable(InspectionActivity.report.getSignatures(reportProgress), R.drawable.ic_border_color_black, getContext(), R.layout.counter_menuitem_layout));
        btnSigns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialogForSign(inspectorName, reportProgress);
            }
        });

        // Checks run in a fixed order and the first failure ends the tap: location, then odometer,
        // then the signature the current stage requires, then total remark length.
        container.findViewById(R.id.button_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mEditLocation.getText().toString().length() == 0) {
                    mEditLocation.setError(getString(R.string.location_empty));
                    return;
                }

                if (mEditOdometer.getText().toString().length() == 0) {
                    mEditOdometer.setError(getString(R.string.odometer_empty));
                    return;
                }

                // Driver-side stages need a driver signature. The mechanic stage needs a mechanic
                // signature only when the condition is defects corrected, and the other stage
                // needs a carrier signature.
                if (InspectionActivity.report.getDriverSignature() == null && reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                    DialogHandler.showMessage(getActivity(), getString(R.string.error_driver_signature_empty_title), getString(R.string.error_driver_signature_empty_message), false, null, null);
                    return;
                }

                if (InspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_CORRECTED && InspectionActivity.report.getMechanicSignature() == null && reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                    DialogHandler.showMessage(getActivity(), getString(R.string.error_mechanic_signature_empty_title), getString(R.string.error_mechanic_signature_empty_message), false, null, null);
                    return;
                }

                if (InspectionActivity.report.getCarrierSignature() == null && reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                    DialogHandler.showMessage(getActivity(), getString(R.string.text_inspector_signature_empty), getString(R.string.message_inspector_signature_empty), false, null, null);
                    return;
                }

                // Remark length is totalled over the report and InspectionActivity.trailers. A
                // total of 2048 characters passes, while 2049 is rejected with a warning that
                // shows the limit.
                int currentCharactersCount = CalculateDVIRRemarksCharacterLimits.calculateRemarksLength(InspectionActivity.report, InspectionActivity.trailers);

                if (currentCharactersCount > 2048) {
                    DialogHandler.showMessage(getActivity(), getString(R.string.alert), getString(R.string.dvir_remark_max_length_warning, 2048), false, null, null);
                    return;
                }

                // Even when every check passes, nothing happens unless the current stage has at
                // least one signature. The location is copied onto the report first; the activity
                // then saves, and only after that uploads.
                if (InspectionActivity.report.getSignatures(reportProgress) > 0) {
                    InspectionActivity.report.setLocation(mEditLocation.getText().toString());
                    ((InspectionActivity) getActivity()).onReadyToSave();
                    ((OnReadyToUploadListener) getActivity()).onReadyToUpload();
                }
            }
        });
    }

    /**
     * Keeps the report-level name and the matching party data in step; setDriverName and
     * setMechanicName below follow the same pattern.
     */
    private void setCarrierName(String name) {
        InspectionActivity.report.setCarrierName(name);
        InspectionActivity.report.getOtherData().setName(name);
    }

    private void setDriverName(String name) {
        InspectionActivity.report.setDriverName(name);
        InspectionActivity.report.getDriverData().setName(name);
    }

    private void setMechanicName(String name) {
        InspectionActivity.report.setMechanicName(name);
        InspectionActivity.report.getMechanicData().setName(name);
    }

    /**
     * Reuses a signature file that addSignatureToGallery saved earlier for the driver stage. It
     * runs only when the current stage has no signatures and the active driver ID is positive. For
     * ID 42 it looks for SIGN_42.jpg in the album directory and attaches it only if the file
     * exists. Any exception leaves the report unchanged.
     */
    private void LoadStorageImageSign() {
        try {
            if (InspectionActivity.report.getSignatureList(reportProgress).size() == 0) {
                Driver activeDriverNew = MySingleton.getInstance().getActiveDriver();
                int driverID = activeDriverNew != null ? activeDriverNew.getHosDriverId() : 0;

                if (driverID > 0) {
                    File folder = Utils.getAlbumStorageDirHOS();
                    String fileName = String.format("SIGN_%s.jpg", driverID);
                    File file = new File(folder, fileName);

                    if (file.exists()) {
                        InspectionActivity.report.setDriverSignature(file);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the non-cancelable signature dialog for the given stage. The dialog opens either on
     * the blank pad with Accept, or on an already saved signature with Sign again when one
     * matching the stage can be found.
     */
    @SuppressLint("SetTextI18n")
    private void ShowDialogForSign(final String nameInspector, final int reportProgress) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        int mDefInflateResID = R.layout.custom_signature;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(mDefInflateResID, null, false);

        dialogBuilder.setCancelable(false).setView(customView);
        final AlertDialog mAlertDialog = dialogBuilder.create();

        final TextView dialogTitle = (TextView) customView.findViewById(R.id.mtvTitle);
        final SignaturePad mSignaturePad = (SignaturePad) customView.findViewById(R.id.signature_pad);
        final LinearLayout mllSignature = (LinearLayout) customView.findViewById(R.id.llSignature);
        final ImageView mivSignature = (ImageView) customView.findViewById(R.id.ivSignature);
        Button mBtnCancel = (Button) customView.findViewById(R.id.btnCancel);
        final Button mBtnClear = (Button) customView.findViewById(R.id.btnClear);
        final Button mBtnSignAgain = (Button) customView.findViewById(R.id.btnSignAgain);
        final Button mBtnAccept = (Button) customView.findViewById(R.id.btnAccept);
        TextView mtvDescriptionSignaturePad = (TextView) customView.findViewById(R.id.signature_pad_description);


        final Driver currentDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();


        // A rule set of 5 or 6 on either the active driver or the co-driver swaps in the
        // declaration text; otherwise the layout's own text stays.
        if (currentDriver != null && (currentDriver.getRuleSet() == 5 || currentDriver.getRuleSet() == 6)) {
            mtvDescriptionSignaturePad.setText(getString(R.string.text_declare));
        }

        if (coDriver != null && (coDriver.getRuleSet() == 5 || coDriver.getRuleSet() == 6)) {
            mtvDescriptionSignaturePad.setText(getString(R.string.text_declare));
        }

        // An empty list, or a stage where no file below matches, shows the blank pad. For the
        // driver and co-driver stages only the first file counts, and only when its name matches
        // SIGN_ plus that driver's HOS ID plus .jpg, ignoring case, so another driver's file is
        // not shown as theirs.
        if (InspectionActivity.report.getSignatureList(reportProgress).isEmpty()) {
            mllSignature.setVisibility(View.GONE);
            mSignaturePad.setVisibility(View.VISIBLE);
            mBtnAccept.setVisibility(View.VISIBLE);
            mBtnSignAgain.setVisibility(View.GONE);
        } else {
            File signFile = null;

            if (reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                if (currentDriver != null && InspectionActivity.report.getSignatureList(reportProgress).get(0).getName().equalsIgnoreCase("SIGN_" + currentDriver.getHosDriverId() + ".jpg")) {
                    signFile = InspectionActivity.report.getSignatureList(reportProgress).get(0);
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
                if (coDriver != null && InspectionActivity.report.getSignatureList(reportProgress).get(0).getName().equalsIgnoreCase("SIGN_" + coDriver.getHosDriverId() + ".jpg")) {
                    signFile = InspectionActivity.report.getSignatureList(reportProgress).get(0);
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode() && InspectionActivity.report.getSignatureList(reportProgress).size() >= 1) {
                signFile = InspectionActivity.report.getMechanicSignature();
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && InspectionActivity.report.getSignatureList(reportProgress).size() >= 1) {
                signFile = InspectionActivity.report.getCarrierSignature();
            }

            // Both Glide caches are skipped because driver signatures are rewritten at the same
            // path, and a cached image could show the earlier drawing.
            if (signFile != null) {
                Glide.with(getActivity())
                        .load(signFile)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mivSignature);

                mSignaturePad.setVisibility(View.GONE);
                mllSignature.setVisibility(View.VISIBLE);
                mBtnClear.setVisibility(View.GONE);
                mBtnAccept.setVisibility(View.GONE);
                mBtnSignAgain.setVisibility(View.VISIBLE);
            } else {
                mllSignature.setVisibility(View.GONE);
                mSignaturePad.setVisibility(View.VISIBLE);
                mBtnAccept.setVisibility(View.VISIBLE);
                mBtnSignAgain.setVisibility(View.GONE);
            }
        }


        // The title is set only for the mechanic and other stages. The signer name is the
        // inspector name for those stages, and the active driver's first and last name joined by a
        // space for the driver stage. Every other case, including the co-driver stage, falls back
        // to the inspector name.
        String signName;
        if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            dialogTitle.setText(nameInspector != null ? nameInspector : "");
            signName = nameInspector;
        } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            dialogTitle.setText(nameInspector != null ? nameInspector : "");
            signName = nameInspector;
        } else if (currentDriver != null && reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
            signName = currentDriver.getFirstName() + " " + currentDriver.getLastName();
        } else {
            signName = nameInspector;
        }

        final String finalSignName = signName;
        // Cancel discards the drawing and clears the open flag, so a recreated fragment does not
        // reopen the dialog.
        mBtnCancel.setOnClickListener(v -> {
            mAlertDialog.dismiss();
            dialogOpenedCode = 0;
        });

        mBtnClear.setOnClickListener(v -> mSignaturePad.clear());

        // Switches from the saved image back to the pad; the earlier signature stays on the report
        // until Accept replaces it.
        mBtnSignAgain.setOnClickListener(view -> {
            mllSignature.setVisibility(View.GONE);
            mSignaturePad.setVisibility(View.VISIBLE);
            mBtnClear.setVisibility(View.VISIBLE);
            mBtnAccept.setVisibility(View.VISIBLE);
            mBtnSignAgain.setVisibility(View.GONE);
        });

        // The transparent bitmap is passed on as it is, and saveBitmapToJPGNew puts it on white.
        // On success the dialog closes and the badge is rebuilt from the stage's signature count;
        // the null check covers imgSigns still being unset when the dialog was reopened from saved
        // state. On failure the dialog stays open and a short toast lets the user retry.
        mBtnAccept.setOnClickListener(v -> {

            if (addSignatureToGallery(mSignaturePad.getTransparentSignatureBitmap(), finalSignName)) {
                mAlertDialog.dismiss();
                dialogOpenedCode = 0;

                if (InspectionActivity.report.getSignatureList(reportProgress) != null && InspectionActivity.report.getSignatureList(reportProgress).size() > 0) {
                    if (imgSigns != null) {
                        imgSigns.setImageDrawable(ViewManager.buildCounterDrawable(InspectionActivity.report.getSignatures(reportProgress), R.drawable.ic_border_color_black, getContext(), R.layout.counter_menuitem_layout));
                        imgSigns.setVisibility(View.VISIBLE);
                    }
                } else {
                    imgSigns = new ImageView(getActivity());
                    imgSigns.setVisibility(View.GONE);
                }
            } else {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.error_unable_to_store_signature), Toast.LENGTH_SHORT);
                toast.show();
            }
        });



        // Accept and Clear are enabled only after something is drawn, and are disabled again when
        // the pad is cleared.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                mBtnClear.setEnabled(true);
                mBtnClear.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));

                mBtnAccept.setEnabled(true);
                mBtnAccept.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_text_button));
            }

            @Override
            public void onClear() {
                mBtnClear.setEnabled(false);
                mBtnClear.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));

                mBtnAccept.setEnabled(false);
                mBtnAccept.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));
            }
        });

        // dialogOpenedCode is raised only after show, and lowered only by Cancel or a successful
        // Accept.
        WindowInsetsHelper.configureDialogWindow(mAlertDialog.getWindow());
        mAlertDialog.show();
        dialogOpenedCode = 1;
    }


    /**
     * Writes the signature file, records the signer name, and stores the Base64 in the data for
     * the current stage. Returns false for an exception raised in this method, and for a write
     * failure inside saveBitmapToJPGNew, which is handled there and leaves the Base64 empty.
     */
    public boolean addSignatureToGallery(Bitmap signature, String signName) {
        try {
            // Seconds since the epoch, used only to keep mechanic and other file names distinct
            // between signings.
            long fX = System.currentTimeMillis() / 1000L;

            // In the driver stage the file is named after the active driver's HOS ID, so ID 42
            // gives SIGN_42.jpg and no active driver gives SIGN_0.jpg, and signing again
            // overwrites the same file. The name is recorded before the write, so it stays even
            // when the method returns false.
            if (reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                setDriverName(signName);

                Driver activeDriverNew = MySingleton.getInstance().getActiveDriver();
                int driverID = activeDriverNew != null ? activeDriverNew.getHosDriverId() : 0;

                File folder = Utils.getAlbumStorageDirHOS();
                String fileName = String.format("SIGN_%s.jpg", String.valueOf(driverID));
                File file = new File(folder, fileName);
                String baseEncoded64 = saveBitmapToJPGNew(signature, file);
                if (baseEncoded64.isEmpty()) return false;
                InspectionActivity.report.setDriverSignature(file);
                InspectionActivity.report.getDriverData().setSignature(baseEncoded64);
                InspectionActivity.report.getDriverData().setHosDriverId(driverID);
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
                setDriverName(signName);

                Driver activeDriverNew = MySingleton.getInstance().getCoDriver();
                int driverID = activeDriverNew != null ? activeDriverNew.getHosDriverId() : 0;

                File folder = Utils.getAlbumStorageDirHOS();
                String fileName = String.format("SIGN_%s.jpg", String.valueOf(driverID));
                File file = new File(folder, fileName);
                String baseEncoded64 = saveBitmapToJPGNew(signature, file);
                if (baseEncoded64.isEmpty()) return false;
                InspectionActivity.report.setDriverSignature(file);
                InspectionActivity.report.getDriverData().setSignature(baseEncoded64);
                InspectionActivity.report.getDriverData().setHosDriverId(driverID);
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                // The mechanic and other stages build the file name from the recorded signer name
                // passed through Utils.replaceCharacters, plus the seconds value, so each signing
                // creates a new file.
                setMechanicName(signName);

                File folder = Utils.getAlbumStorageDirHOS();
                String fileName = String.format("SIGN_%s_%s.jpg", Utils.replaceCharacters(InspectionActivity.report.getMechanicName(), " ", ""), String.valueOf(fX));
                File file = new File(folder, fileName);
                String baseEncoded64 = saveBitmapToJPGNew(signature, file);
                if (baseEncoded64.isEmpty()) return false;
                InspectionActivity.report.setMechanicSignature(file);
                InspectionActivity.report.getMechanicData().setSignature(baseEncoded64);
            } else {
                setCarrierName(signName);

                File folder = Utils.getAlbumStorageDirHOS();
                String fileName = String.format("SIGN_%s_%s.jpg", Utils.replaceCharacters(InspectionActivity.report.getCarrierName(), " ", ""), String.valueOf(fX));
                File file = new File(folder, fileName);
                String baseEncoded64 = saveBitmapToJPGNew(signature, file);
                if (baseEncoded64.isEmpty()) return false;
                InspectionActivity.report.setCarrierSignature(file);
                InspectionActivity.report.getOtherData().setSignature(baseEncoded64);

                // In the other stage, when no mechanic has signed, no mechanic name is recorded
                // and InspectionActivity.notMechanicReview is set, the same signer, file and
                // Base64 also fill the mechanic slot.
                if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && InspectionActivity.report.getMechanicSignature() == null && InspectionActivity.report.getMechanicName().length() == 0 && InspectionActivity.notMechanicReview) {
                    setMechanicName(signName);
                    InspectionActivity.report.setMechanicSignature(file);
                    InspectionActivity.report.getMechanicData().setSignature(baseEncoded64);
                }

            }

            return true;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("InspectionActivity.addSignatureToGallery ", e.getMessage());
            ApolloLogger.getInstance().e("InspectionActivity", "Exception", e);
        }

        return false;
    }

    /**
     * Returns the Base64 of the JPEG bytes written to photo, or an empty string if anything
     * throws; callers treat an empty result as failure.
     */
    public String saveBitmapToJPGNew(Bitmap bitmap, File photo) {

        String base64Data = "";
        FileOutputStream stream = null;

        try {
            // Any earlier file at this path is removed first, such as the previous signature of
            // the same driver.
            if (photo.exists()) {
                photo.delete();
            }

            // JPEG has no alpha channel, so the signature is drawn onto an opaque bitmap of the
            // same size whose background is painted first.
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);

            // Agregar color blanco por transparencia en el background
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);

            stream = new FileOutputStream(photo);
            // Quality 100; the same bytes go to the file and into the Base64 text, so both hold an
            // identical image.
            byte[] signByteFile = Utils.GeByteFromBitmap(resultBitmap, Bitmap.CompressFormat.JPEG, 100);
            stream.write(signByteFile);
            stream.close();

            // Base64.DEFAULT wraps the output into lines and ends it with a newline; this string
            // is what gets stored as the party's signature.
            base64Data = Base64.encodeToString(signByteFile, Base64.DEFAULT);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("InspectionActivity.saveBitmapToJPGNew ", ex.getMessage());
            ApolloLogger.getInstance().e("InspectionActivity", "Exception", ex);
        } finally {
            // Closes the stream when an exception interrupted the write; after the normal close, a
            // second close has no effect.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return base64Data;
    }

    @Override
    public void OnLocationSelected(GeoLocation geolocationSelected) {
        // Always hides the loading dialog opened by the search icon. A null selection, or a field
        // not yet created, leaves the location text unchanged.
        AlertDialogsUtils.HideLoadingDialog(getActivity());

        if (geolocationSelected != null) {
            if (mEditLocation != null) {
                mEditLocation.setText(geolocationSelected.GetDescription());
            }
        }
    }

    @Override
    public void CancelLocationSelected() {
        // Failures while hiding the loading dialog are logged and swallowed, so a cancelled search
        // does not end in a crash on this screen.
        try {
            AlertDialogsUtils.HideLoadingDialog(getActivity());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("InspectionRemarkFragment.CloseGeolocationDialog: ", ex.getMessage());
            ApolloLogger.getInstance().e("InspectionActivity", "Exception", ex);
        }
    }
}
