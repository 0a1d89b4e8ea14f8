/*
 * Shows the tractor or crane section of a DVIR inspection as a list of inspection elements,
 * reading and writing the report kept in static fields of VsDVIRInspectionActivity. onCreateView
 * finds the views, fills the title and tractor number, then builds the adapter over the vehicle
 * inspection data. That data is created once per report from the active form template and seeded
 * with defects from an existing report. onResume loads the report's elements into the adapter, and
 * the static updateAll applies ALL_CHECKED to every element. The adapter calls back here when a
 * point's photo or remark is tapped, and a remark is edited in a dialog that writes it to the
 * point and refreshes the list.
 */
package helios.hos.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsInspectionElementAdapter;
import helios.hos.ui.activity.VsDVIRInspectionActivity;
import helios.hos.ui.activity.VsPhotosActivity;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.VehicleInspectionData;

import services.ApolloLogger;

import utils.MySingleton;
import utils.Utils;

public class VsTractorInspectionFragment extends Fragment
        implements IUpdateItemInspectionPointRemark {

    /**
     * Nothing in this class assigns the flag; updateAll reads it and passes it to each element's
     * selectAll.
     */
    public static boolean ALL_CHECKED = false;
    private static final String TAG = "VsTractorInspectionFragment";
    /**
     * Static so the static updateAll can reach it, which means every instance shares the adapter
     * created last. updateAll leaves the list alone until setupRecyclerView has run.
     */
    private static VsInspectionElementAdapter inspectionElementAdapter;
    private MaterialTextView mtvTitle;
    private MaterialTextView mtvTractorNumber;
    private RecyclerView rvInspectionItems;
    private View root;

    public VsTractorInspectionFragment() {
    }

    private void LoadingEvent() {
        // Only the CRANE template gets the crane title; every other template, including custom
        // ones, gets the tractor title.
        mtvTitle.setText(getString(VsDVIRInspectionActivity.formTemplate.equals(DVIRFormTemplate.CRANE) ? R.string.crane_information : R.string.tractor_information));
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        // With no vehicle profile the tractor number view keeps whatever text the layout gives it.
        if (vehicleProfile != null)
            mtvTractorNumber.setText(vehicleProfile.getTractorNumber());
    }

    private void LoadingUI() {
        mtvTitle = root.findViewById(R.id.mtvTitle);
        mtvTractorNumber = root.findViewById(R.id.mtvTractorNumber);
        rvInspectionItems = root.findViewById(R.id.rvInspectionItems);
    }

    private void markCheckbox() {
        List<InspectionElement> elements = VsDVIRInspectionActivity.report.getVehicleInspectionDataElements();
        // Replaces the adapter's elements with the report's current ones, so changes made while
        // this fragment was paused show up; it needs the adapter created by setupRecyclerView.
        inspectionElementAdapter.setElements(elements);
    }

    public static VsTractorInspectionFragment newInstance() {
        // The arguments Bundle is empty and this class never reads it back.
        VsTractorInspectionFragment fragment = new VsTractorInspectionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvInspectionItems.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty element list; the elements arrive through markCheckbox
        // when the fragment resumes.
        inspectionElementAdapter = new VsInspectionElementAdapter(new ArrayList<>(), setupVehicleInspectionData(), this);
        rvInspectionItems.setAdapter(inspectionElementAdapter);
    }

    private VehicleInspectionData setupVehicleInspectionData() {
        // Data is built only when the report has none, so later calls return the existing object
        // and never apply the defects a second time.
        if (VsDVIRInspectionActivity.report.getVehicleInspectionData() == null) {
            VehicleInspectionData data = new VehicleInspectionData();
            // Templates are matched by identity, and any template not listed, including a null
            // one, falls through to fillForUSA.
            if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1) {
                data.fillForCanadaSchedule1();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT) {
                data.fillForCanadaSchedule1WithOutCTPAT();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2) {
                data.fillForCanadaSchedule2();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3) {
                data.fillForCanadaSchedule3();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_1) {
                data.fillForCanadaQuebecList1();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2) {
                data.fillForCanadaQuebecList2();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3) {
                data.fillForCanadaQuebecList3();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CRANE) {
                data.fillForCrane();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                CustomDVIRTemplate tractorTemplate = VsDVIRInspectionActivity.tractorTemplate;
                // A custom form with no tractor template leaves the new data unfilled.
                if (tractorTemplate != null)
                    data.fillTractorCustomTemplate(tractorTemplate);
            } else {
                data.fillForUSA();
            }
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                // The asset id and number are set only when the tractor number is non-empty; an
                // empty or missing number leaves both unset.
                if ((vehicleProfile.getTractorNumber() != null) && (vehicleProfile.getTractorNumber().length() > 0)) {
                    data.setAssetId(vehicleProfile.getHosAssetId());
                    data.setAssetNumber(vehicleProfile.getTractorNumber());
                }
            }
            VsDVIRInspectionActivity.report.setVehicleInspectionData(data);
            ReportService report = VsDVIRInspectionActivity.item;
            if (report != null) {
                if (report.getListAssetDVIRDefect() != null) {
                    if (report.getListAssetDVIRDefect().getAssetDVIRDefects() != null && report.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 0) {
                        List<AssetDVIRDefect> assetDVIRDefects = report.getListAssetDVIRDefect().getAssetDVIRDefects();
                        // Only the first asset defect entry in the list is applied here.
                        AssetDVIRDefect assetDVIRDefect = assetDVIRDefects.get(0);
                        // Certification is a threshold on the progress code, so any progress at or
                        // beyond mechanic certification counts as certified.
                        boolean isReportCertified = report.getReportProgress() >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
                        if (assetDVIRDefect != null && assetDVIRDefect.getDefectiveItems() != null && assetDVIRDefect.getDefectiveItems().size() > 0) {
                            for (DefectItem defectItem : assetDVIRDefect.getDefectiveItems()) {
                                // Each defect item marks the inspection point that matches its HOS
                                // defect id as defective, together with the certified flag and the
                                // report's last inspector.
                                data.updateInspectionPointByHosDefectId(defectItem, true, isReportCertified, report.getLastInspector());
                            }
                        }
                    }
                }
            }
        }
        return VsDVIRInspectionActivity.report.getVehicleInspectionData();
    }

    /**
     * Static so it can be called without an instance. The model is updated before the adapter
     * check, so the selection sticks even when no list is showing.
     */
    public static void updateAll() {
        List<InspectionElement> elements = VsDVIRInspectionActivity.report.getVehicleInspectionDataElements();
        for (InspectionElement element : elements)
            element.selectAll(ALL_CHECKED);
        if (inspectionElementAdapter != null)
            inspectionElementAdapter.setElements(elements);
    }

    @Override
    public void OnChangedItemPicture(InspectionPoint cInspectionPoint, int nPosition) {
        try {
            // Ignores a null point or a negative position.
            if (cInspectionPoint == null || nPosition < 0)
                return;

            // On a device without a camera, tapping the photo does nothing.
            if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
                return;
            Intent intent = new Intent(getActivity(), VsPhotosActivity.class);
            // The request goes through the host activity with code 303, so the host activity
            // receives the result. The intent carries no extras, so it does not include the point
            // or its position. Any exception is swallowed.
            getActivity().startActivityForResult(intent, 303);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint cInspectionPoint, int nPosition) {
        if (cInspectionPoint == null || nPosition < 0)
            return;
        try {
            // A failure while building the dialog is reported to Crashlytics and logged instead of
            // crashing the screen.
            ShowDialogForRemark(cInspectionPoint);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsTractorInspectionFragment.OnChangedItemRemark: ", e.getMessage());
            ApolloLogger.getInstance().e("VsTractorInspectionFragment", "Exception", e);
        }
    }

    public void ShowDialogForRemark(InspectionPoint cInspectionPoint) {
        try {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the dialog provides the container.
            View dialogView = li.inflate(R.layout.dialog_vs_remark_dvir, null, false);

            TextInputLayout tilRemark = dialogView.findViewById(R.id.tilRemark);
            MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
            MaterialButton mbSave = dialogView.findViewById(R.id.mbSave);

            tilRemark.getEditText().setText(cInspectionPoint.getRemark());
            // Places the cursor after the existing remark so typing continues it.
            tilRemark.getEditText().setSelection(tilRemark.getEditText().getText().length());

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
            // The dialog cannot be dismissed from outside, so only Cancel or a valid Save closes
            // it.
            dialog.setCancelable(false);
            dialog.setView(dialogView);

            AlertDialog alertDialog = dialog.create();
            mbCancel.setOnClickListener(v -> alertDialog.cancel());
            mbSave.setOnClickListener(v -> {
                // A blank or whitespace-only remark shows an error and keeps the dialog open.
                // Otherwise the trimmed text is saved, so "  loose  " is stored as "loose".
                if (tilRemark.getEditText().getText().toString().trim().isEmpty()) {
                    tilRemark.setError(getString(R.string.text_description_remark));
                    return;
                }
                cInspectionPoint.setRemark(tilRemark.getEditText().getText().toString().trim());
                // Refreshes the list through the shared static adapter so the row shows the new
                // remark.
                inspectionElementAdapter.notifyDataSetChanged();
                alertDialog.dismiss();
            });
            alertDialog.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsTractorInspectionFragment.ShowDialogForRemark: ", e.getMessage());
            ApolloLogger.getInstance().e("VsTractorInspectionFragment", "Exception", e);
        }
    }

    // LifeCycle
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_tractor_inspection, container, false);
        // LoadingUI must run first, because LoadingEvent and setupRecyclerView both use the views
        // it finds.
        LoadingUI();
        LoadingEvent();
        setupRecyclerView();
        // setupRecyclerView has already stored the data on the report, so this call returns that
        // same data without rebuilding it.
        setupVehicleInspectionData();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the destroyed view's list. The static field is cleared when it
        // holds this view's adapter.
        if (rvInspectionItems != null) {
            if (rvInspectionItems.getAdapter() == inspectionElementAdapter)
                inspectionElementAdapter = null;
            rvInspectionItems.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the photos activity, so the list always
        // reflects the report's elements.
        markCheckbox();
    }
}
