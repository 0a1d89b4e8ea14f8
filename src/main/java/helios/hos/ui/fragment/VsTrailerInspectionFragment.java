/*
 * Shows the inspection checklist for one trailer of a DVIR report, chosen by the one-based
 * position given to newInstance. onCreateView reads the trailer number, builds the list adapter,
 * and fetches or creates this trailer's TrailerInspectionData in the report held statically by
 * VsDVIRInspectionActivity, where trailer N sits at index N - 1. The elements come from the form
 * template chosen in that activity, and defects already recorded on the edited report item are
 * applied on top. On resume and in updateAll, the adapter is reloaded from that shared report, and
 * the remark dialog edits a point and then refreshes the adapter.
 */
package helios.hos.ui.fragment;

import android.annotation.SuppressLint;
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

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRItemBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsInspectionElementAdapter;
import helios.hos.ui.activity.VsDVIRInspectionActivity;
import helios.hos.ui.activity.VsPhotosActivity;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Report;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.TrailerInspectionData;

import services.ApolloLogger;

import utils.MySingleton;
import utils.Utils;

public class VsTrailerInspectionFragment extends Fragment implements IUpdateItemInspectionPointRemark {
    private static final String TAG = "VsTrailerInspectionFragment";
    /**
     * Argument key for the trailer position; a missing value reads as 0, which has no report
     * entry.
     */
    private static final String POSITION = "position";

    private View root;
    private MaterialTextView mtvTitle;
    private MaterialTextView mtvTrailerNumber;
    /**
     * One-based trailer index. Report entries are read at position - 1, while the report item's
     * asset list is read at position itself.
     */
    private int position;
    private RecyclerView rvInspectionItems;
    /**
     * This page's own adapter, driven by markCheckbox, updateAll and the remark dialog.
     */
    private VsInspectionElementAdapter inspectionElementAdapter;

    /**
     * Shared by every trailer page; updateAll selects or clears all points to match it, so it must
     * be set before updateAll runs.
     */
    public static boolean ALL_CHECKED;

    // Variables
    private List<AssetDVIRDefect> reportTrailers;

    public VsTrailerInspectionFragment() {
        // Required empty public constructor
    }

    /**
     * Position travels in the arguments bundle, which Android keeps when it recreates the fragment
     * through the empty constructor.
     */
    public static VsTrailerInspectionFragment newInstance(int position) {
        VsTrailerInspectionFragment fragment = new VsTrailerInspectionFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_trailer_inspection, container, false);

        // LoadingUI must run first because LoadingEvent writes to the views it finds; LoadingEvent
        // sets position and reportTrailers, which setupRecyclerView needs to pick the trailer
        // entry.
        LoadingUI();
        LoadingEvent();

        setupRecyclerView();
        // The first call inside setupRecyclerView already stored this trailer's entry, so this
        // call only returns the stored entry.
        setupTrailerInspectionData();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (rvInspectionItems != null) {
            // Detaching unregisters the RecyclerView's observer from the adapter, so the
            // adapter stops holding the destroyed view.
            rvInspectionItems.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads this trailer's elements from the shared report each time the page comes back, so
        // changes made to the report while paused show up.
        markCheckbox();
    }

    private void LoadingUI() {
        mtvTitle = root.findViewById(R.id.mtvTitle);
        mtvTrailerNumber = root.findViewById(R.id.mtvTrailerNumber);
        rvInspectionItems = root.findViewById(R.id.rvInspectionItems);
    }

    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        // Throws if the fragment was created without arguments, so it must come from newInstance.
        position = getArguments().getInt(POSITION, 0);
        mtvTitle.setText(getString(R.string.trailer_information));

        // Prefer the trailers of the report being edited, else the vehicle profile's trailers
        if (VsDVIRInspectionActivity.item != null &&
                VsDVIRInspectionActivity.item.getListAssetDVIRDefect() != null) {
            reportTrailers = VsDVIRInspectionActivity.item.getListAssetDVIRDefect().getAssetDVIRDefects();
            // The number shows only when the report lists more than one asset and position is a
            // valid index there; otherwise the label keeps its layout text.
            if (reportTrailers != null && reportTrailers.size() > 1 && position > 0 && position < reportTrailers.size()) {
                mtvTrailerNumber.setText(reportTrailers.get(position).getAssetNumber());
            }
        } else {
            // With no report item, positions 1 to 3 read the vehicle profile's three trailer
            // slots; any other position leaves the label unset.
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (position == 1) {
                if (vehicleProfile != null && vehicleProfile.getTrailerNumber() != null && vehicleProfile.getTrailerNumber().length() > 0) {
                    mtvTrailerNumber.setText(vehicleProfile.getTrailerNumber());
                }
            } else if (position == 2) {
                if (vehicleProfile != null && vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0) {
                    mtvTrailerNumber.setText(vehicleProfile.getTrailerNumber2());
                }
            } else if (position == 3) {
                if (vehicleProfile != null && vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                    mtvTrailerNumber.setText(vehicleProfile.getTrailerNumber3());
                }
            }
        }
    }

    private void markCheckbox() {
        // The size check keeps position - 1 inside the list; for example, position 3 needs at
        // least 3 entries.
        if (position > 0 && VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > position - 1) {
            List<InspectionElement> inspectionElements = VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(position - 1);
            inspectionElementAdapter.setElements(inspectionElements);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvInspectionItems.setLayoutManager(linearLayoutManager);
        // The adapter starts with no elements; markCheckbox fills it on resume. This call also
        // creates and stores the trailer entry the first time.
        inspectionElementAdapter = new VsInspectionElementAdapter(new ArrayList<>(), setupTrailerInspectionData(), this);
        rvInspectionItems.setAdapter(inspectionElementAdapter);
    }

    /**
     * Returns this trailer's entry in the report, creating and storing it on first use.
     */
    private TrailerInspectionData setupTrailerInspectionData() {
        // The entry sits at index position - 1. A page built before an earlier trailer's page
        // leaves an empty entry at that trailer's index, which its own page fills later.
        List<TrailerInspectionData> trailerEntries = VsDVIRInspectionActivity.report.getListTrailerInspectionData();
        // Rebuilds when the list has no slot for this trailer yet or the slot holds no elements;
        // for example, position 2 with one entry rebuilds, and so does a placeholder left by
        // padding. Position 0 never enters this branch.
        if (trailerEntries.size() < position || (position > 0 && trailerEntries.get(position - 1).getElements().isEmpty())) {
            TrailerInspectionData trailerInspectionData = new TrailerInspectionData();
            Asset asset = null;
            if (reportTrailers != null && reportTrailers.size() > 1 && position > 0) {
                // An index at or past the list end gives no asset, so the entry keeps its default
                // id and number.
                asset = position < reportTrailers.size() ? AssetBL.GetAssetsById(reportTrailers.get(position).getHosAssetId()) : null;
                if (asset != null) {
                    // A null id or number on the asset is stored as 0 or an empty string. Each
                    // found asset is also appended to the activity's trailers list whenever an
                    // entry is built.
                    trailerInspectionData.setAssetId(asset.getAssetId() != null ? asset.getAssetId() : 0);
                    trailerInspectionData.setAssetNumber(asset.getNumber() != null ? asset.getNumber() : "");
                    VsDVIRInspectionActivity.trailers.add(asset);
                }
            } else {
                // Otherwise the asset is matched by the profile's home base plus this slot's
                // trailer number, VIN, plate and registration.
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                if (position == 1) {
                    if (vehicleProfile != null && vehicleProfile.getTrailerNumber() != null && vehicleProfile.getTrailerNumber().length() > 0) {
                        asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());
                    }
                } else if (position == 2) {
                    if (vehicleProfile != null && vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0) {
                        asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());
                    }
                } else if (position == 3) {
                    if (vehicleProfile != null && vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                        asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());

                    }
                }
                if (asset != null) {
                    VsDVIRInspectionActivity.trailers.add(asset);
                    trailerInspectionData.setAssetId(asset.getAssetId() != null ? asset.getAssetId() : 0);
                    trailerInspectionData.setAssetNumber(asset.getNumber() != null ? asset.getNumber() : "");
                }
            }

            // The activity's form template picks the fill method that supplies the element list;
            // any template not listed here falls back to fillForUSA.
            if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1) {
                trailerInspectionData.fillForCanadaSchedule1();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT) {
                trailerInspectionData.fillForCanadaSchedule1WithOutCTPAT();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2) {
                trailerInspectionData.fillForCanadaSchedule2();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3) {
                trailerInspectionData.fillForCanadaSchedule3();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_1) {
                trailerInspectionData.fillForCanadaQuebecList1();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2) {
                trailerInspectionData.fillForCanadaQuebecList2();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3) {
                trailerInspectionData.fillForCanadaQuebecList3();
            } else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                // For custom templates, the template's items are reloaded through CustomDVIRItemBL
                // before filling. With no template for this position, or a position above 3, the
                // entry is left without elements.
                if (position == 1 && VsDVIRInspectionActivity.trailer1Template != null) {
                    VsDVIRInspectionActivity.trailer1Template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(VsDVIRInspectionActivity.trailer1Template.getTemplateId()));
                    trailerInspectionData.fillTrailerCustomTemplate(VsDVIRInspectionActivity.trailer1Template);
                }
                if (position == 2 && VsDVIRInspectionActivity.trailer2Template != null) {
                    VsDVIRInspectionActivity.trailer2Template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(VsDVIRInspectionActivity.trailer2Template.getTemplateId()));
                    trailerInspectionData.fillTrailerCustomTemplate(VsDVIRInspectionActivity.trailer2Template);
                }
                if (position == 3 && VsDVIRInspectionActivity.trailer3Template != null) {
                    VsDVIRInspectionActivity.trailer3Template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(VsDVIRInspectionActivity.trailer3Template.getTemplateId()));
                    trailerInspectionData.fillTrailerCustomTemplate(VsDVIRInspectionActivity.trailer3Template);
                }
            } else {
                trailerInspectionData.fillForUSA();
            }

            // Pads with empty entries so that index position - 1 exists; for example, position 3
            // on an empty list adds three entries and then replaces the third.
            while (trailerEntries.size() < position) {
                trailerEntries.add(new TrailerInspectionData());
            }
            // The object stored here is the one the defect pass below updates, so those updates
            // land in the report.
            trailerEntries.set(position - 1, trailerInspectionData);

            // If defect items exist, update the data correspondingly
            if (VsDVIRInspectionActivity.item != null &&
                    VsDVIRInspectionActivity.item.getListAssetDVIRDefect() != null &&
                    VsDVIRInspectionActivity.item.getListAssetDVIRDefect().getAssetDVIRDefects() != null &&
                    VsDVIRInspectionActivity.item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > position) {
                // Defects are read at index position of the asset list, not position - 1, matching
                // the index LoadingEvent uses for the number.
                AssetDVIRDefect assetDVIRDefect = VsDVIRInspectionActivity.item.getListAssetDVIRDefect().getAssetDVIRDefects().get(position);
                // A progress code at or past CERTIFIED_BY_MECHANIC marks the applied points as
                // certified.
                boolean isCertified = VsDVIRInspectionActivity.item.getReportProgress() >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
                if (assetDVIRDefect != null && assetDVIRDefect.getDefectiveItems() != null && assetDVIRDefect.getDefectiveItems().size() > 0) {
                    for (DefectItem defectItem : assetDVIRDefect.getDefectiveItems()) {
                        // Each defect marks its inspection point by HOS defect id and records the
                        // item's last inspector.
                        trailerInspectionData.updateInspectionPointByHosDefectId(defectItem, true, isCertified, VsDVIRInspectionActivity.item.getLastInspector());
                    }
                }
            }

            return trailerInspectionData;
        }

        // Reached when the stored entry already has elements. Position 0 falls through to a fresh
        // object that is never stored, so edits to it do not reach the report.
        if (position > 0 && VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > position - 1) {
            return VsDVIRInspectionActivity.report.getListTrailerInspectionData().get(position - 1);
        }
        return new TrailerInspectionData();
    }

    @Override
    public void OnChangedItemPicture(InspectionPoint inspectionPoint, int position) {
        try {
            if (inspectionPoint != null && position >= 0) {
                // Photos open only on devices that report a camera. Request code 303 is sent
                // through the activity, so the result arrives in the activity's onActivityResult,
                // not in this fragment.
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Intent intent = new Intent(getActivity(), VsPhotosActivity.class);
                    getActivity().startActivityForResult(intent, 303);
                }
            }
        }catch (Exception ex){}
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint inspectionPoint, int position) {
        if (inspectionPoint != null && position >= 0) {
            try {
                ShowDialogForRemark(inspectionPoint);
            }catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("VsTrailerInspectionFragment.OnChangedItemRemark: ",ex.getMessage());
                ApolloLogger.getInstance().e(TAG,"Exception",ex);
            }
        }
    }
    /**
     * Shows a remark editor prefilled with the point's current remark, with the cursor placed at
     * its end.
     */
    public void ShowDialogForRemark(InspectionPoint inspectionPoint){
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_vs_remark_dvir, null, false);
            final TextInputLayout tilRemark = view.findViewById(R.id.tilRemark);
            final MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
            final MaterialButton mbSave = view.findViewById(R.id.mbSave);
            tilRemark.getEditText().setText(inspectionPoint.getRemark());
            tilRemark.getEditText().setSelection(tilRemark.getEditText().getText().length());

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
            // Not cancelable, so back presses and outside taps do nothing; only Cancel or a valid
            // Save closes it.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setView(view);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            mbCancel.setOnClickListener(v -> alertDialog.cancel());
            mbSave.setOnClickListener(v -> {
                // Whitespace-only input counts as empty: the error shows and the dialog stays
                // open.
                if(tilRemark.getEditText().getText().toString().trim().isEmpty()) {
                    tilRemark.setError(getString(R.string.text_description_remark));
                }else {
                    // Stores the trimmed text; for example, "  leak " becomes "leak".
                    inspectionPoint.setRemark(tilRemark.getEditText().getText().toString().trim());
                    // This goes through this page's adapter.
                    inspectionElementAdapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("VsTrailerInspectionFragment.ShowDialogForRemark: ",ex.getMessage());
            ApolloLogger.getInstance().e(TAG,"Exception",ex);
        }
    }

    /**
     * Applies ALL_CHECKED to every element of this trailer's report entry, then hands the list to
     * the adapter. Does nothing for position 0 or when the entry does not exist yet.
     */
    public void updateAll(){
        if (position > 0 && VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > position - 1) {
            List<InspectionElement> inspectionElements = VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(position - 1);
            for(InspectionElement inspectionElement : inspectionElements){
                inspectionElement.selectAll(ALL_CHECKED);
            }
            inspectionElementAdapter.setElements(inspectionElements);
        }
    }
}
