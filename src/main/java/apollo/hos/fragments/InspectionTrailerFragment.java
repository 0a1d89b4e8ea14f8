/*
 * Shows and edits the inspection checklist for one trailer of a DVIR, where positionOfTrailer 1 to
 * 3 picks the trailer and index positionOfTrailer - 1 of the report's trailer list holds its data.
 * State is shared through static fields of InspectionActivity: the report being built, the
 * existing report item, the trailers asset list, the form template and the per-trailer custom
 * templates. onViewCreated reads the position from the arguments, sets the trailer label, attaches
 * an adapter, and builds or reuses the trailer's inspection data. onResume then loads that data's
 * elements into the adapter. The adapter calls back into this page for pictures and remarks, and
 * updateAll checks or unchecks every element according to ALL_CHECKED.
 */
package apollo.hos.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.InspectionActivity;
import apollo.hos.PicturesActivity;
import apollo.hos.R;
import apollo.hos.adapters.InspectionElementAdapter;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRItemBL;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.TrailerInspectionData;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * Implements IUpdateItemInspectionPointRemark so the adapter can route picture and remark taps on
 * an inspection point back to this page.
 */
public class InspectionTrailerFragment extends Fragment implements IUpdateItemInspectionPointRemark {

    /**
     * Static, so one value is shared by every trailer page; updateAll passes it to selectAll on
     * each element of this trailer.
     */
    public static boolean ALL_CHECKED = false;
    private static final String TAG = "InspectionTrailerFragment";
    /**
     * Bundle key under which newInstance stores the trailer position, so the position survives
     * when the framework recreates the fragment through the empty constructor.
     */
    private static final String POSITION = "positionOfTrailer";
    private ImageView ivTrailer;
    private TextView tvTrailerNumber;
    /**
     * 1, 2 or 3 for the trailer shown; 0 or less gets an empty inspection that is never added to
     * the report. onViewCreated overwrites it from the arguments.
     */
    public int positionOfTrailer;
    private RecyclerView recyclerView;
    /**
     * This page's own adapter, driven by markCheckbox, updateAll and the remark dialog.
     */
    private InspectionElementAdapter inspectionElementAdapter;
    /**
     * Defect entries of the existing report, one per asset, with index 0 the tractor; stays null
     * when there is no report item or no defect list.
     */
    private List<AssetDVIRDefect> reportTrailers;

    /**
     * Reloads the adapter with the elements of this trailer's report entry, but only when that
     * entry exists: position 2 needs at least two entries and reads index 1. Runs from onResume,
     * so the list reflects the shared report each time the page comes back.
     */
    private void markCheckbox() {
        if (positionOfTrailer > 0 && InspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1) {
            List<InspectionElement> allElements = InspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1);
            if (inspectionElementAdapter != null) {
                inspectionElementAdapter.setElements(allElements);
            }
        }
    }

    /**
     * The framework uses this when it recreates the fragment; the position then comes back from
     * the arguments in onViewCreated.
     */
    public InspectionTrailerFragment() {
        // Required empty public constructor
    }

    public InspectionTrailerFragment(int positionOfTrailer) {
        this.positionOfTrailer = positionOfTrailer;
    }

    /**
     * Sets the position both on the field and in the arguments Bundle, so it holds for this
     * instance and for any recreated one.
     */
    public static Fragment newInstance(int positionOfTrailer) {
        Fragment fragment = new InspectionTrailerFragment(positionOfTrailer);
        Bundle args = new Bundle();
        args.putInt(POSITION, positionOfTrailer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after reportTrailers is set, because building the adapter calls
     * setupTrailerInspectionData.
     */
    private void setupRecyclerView(View view) {
        //Get the recycler view from xml
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(MyApplication.GetAppContext(), layoutManager.getOrientation());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Starts with an empty element list; the real elements arrive through setElements in
        // markCheckbox or updateAll. The fragment is passed as the picture and remark callback.
        inspectionElementAdapter = new InspectionElementAdapter(new ArrayList<InspectionElement>(),setupTrailerInspectionData(), InspectionTrailerFragment.this);
        recyclerView.setAdapter(inspectionElementAdapter);
    }

    /**
     * Returns this trailer's inspection data and creates it the first time. When the report list
     * has fewer entries than positionOfTrailer, it builds a new entry: it picks the asset, records
     * it in InspectionActivity.trailers, fills the points for the current form template, appends
     * the entry to the report and applies existing defects. When the list already has
     * positionOfTrailer or more entries, it returns the entry at positionOfTrailer - 1. Position 0
     * passes neither test, because the size is never below 0 and the second test needs a positive
     * position, so it gets an empty entry that is never stored.
     */
    private TrailerInspectionData setupTrailerInspectionData() {
        TrailerInspectionData trailerInspectionData;
        // Example: for position 2 with one entry present, 1 < 2, so a new entry is built and
        // appended as the second. A later call finds 2 entries and returns index 1.
        if(InspectionActivity.report.getListTrailerInspectionData().size() < positionOfTrailer){
            trailerInspectionData = new TrailerInspectionData();


            // reportTrailers is assigned in onViewCreated before both calls to this method, so an
            // existing report takes its trailers from the report, not the vehicle profile.
            if(reportTrailers!=null && reportTrailers.size()>0) {
                // Like the defect lookup and the label, this reads reportTrailers at
                // positionOfTrailer, since index 0 is the tractor.
                if(positionOfTrailer == 1 ){
                    // The asset is looked up by the defect entry's HOS asset id. A null result is
                    // still added to trailers, and the entry then gets asset id 0 and a null
                    // number.
                    Asset asset = AssetBL.GetAssetsById(reportTrailers.get(1).getHosAssetId());
                    InspectionActivity.trailers.add(asset);
                    trailerInspectionData.setAssetId(asset!=null ? asset.getAssetId() : 0);
                    trailerInspectionData.setAssetNumber(asset!=null ? asset.getNumber() : null);
                }else if(positionOfTrailer == 2 ){
                    Asset asset = AssetBL.GetAssetsById(reportTrailers.get(2).getHosAssetId());
                    InspectionActivity.trailers.add(asset);
                    trailerInspectionData.setAssetId(asset!=null ? asset.getAssetId() : 0);
                    trailerInspectionData.setAssetNumber(asset!=null ? asset.getNumber() : null);
                }else if(positionOfTrailer == 3 ){
                    Asset asset = AssetBL.GetAssetsById(reportTrailers.get(3).getHosAssetId());
                    InspectionActivity.trailers.add(asset);
                    trailerInspectionData.setAssetId(asset!=null ? asset.getAssetId() : 0);
                    trailerInspectionData.setAssetNumber(asset!=null ? asset.getNumber() : null);
                }

            } else {

                // Without report trailers, the asset comes from the vehicle profile's trailer
                // fields for this position.
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                if (positionOfTrailer > 0 && vehicleProfile != null) {

                    if (positionOfTrailer == 1) {
                        // A null or empty trailer number skips the lookup and leaves the entry
                        // with no asset. The stored number comes from the profile even when no
                        // asset matches.
                        if (vehicleProfile.getTrailerNumber() != null && vehicleProfile.getTrailerNumber().length() > 0) {
                            // Looks the asset up by home base plus the trailer's number, VIN,
                            // licence plate and registration.
                            Asset asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());
                            InspectionActivity.trailers.add(asset);
                            trailerInspectionData.setAssetId(asset!=null ? asset.getAssetId() : 0);
                            trailerInspectionData.setAssetNumber(vehicleProfile.getTrailerNumber());
                        }
                    } else if (positionOfTrailer == 2) {
                        if (vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0) {
                            Asset asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());
                            InspectionActivity.trailers.add(asset);
                            trailerInspectionData.setAssetId(asset!=null ? asset.getAssetId() : 0);
                            trailerInspectionData.setAssetNumber(vehicleProfile.getTrailerNumber2());
                        }
                    } else if (positionOfTrailer == 3) {
                        if (vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                            Asset asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());
                            InspectionActivity.trailers.add(asset);
                            trailerInspectionData.setAssetId(asset!=null ? asset.getAssetId() : 0);
                            trailerInspectionData.setAssetNumber(vehicleProfile.getTrailerNumber3());
                        }
                    }
                }
            }
            // Fills the inspection points for the active form template; any template not listed
            // here gets the USA set.
            if(InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1) {

                trailerInspectionData.fillForCanadaSchedule1();
            }else if(InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT){
                trailerInspectionData.fillForCanadaSchedule1WithOutCTPAT();
            }else if(InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2){
                trailerInspectionData.fillForCanadaSchedule2();
            }else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3){
                trailerInspectionData.fillForCanadaSchedule3();
            }else if(InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_1){
                trailerInspectionData.fillForCanadaQuebecList1();
            }else if(InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2) {
                trailerInspectionData.fillForCanadaQuebecList2();
            }else if(InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3) {
                trailerInspectionData.fillForCanadaQuebecList3();
            }else if(InspectionActivity.formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE){
                // For a custom template, the trailer template for this position first has its
                // items loaded by template id, then fills the entry. A null template for the
                // position leaves the entry without points.
                if(positionOfTrailer==1 && InspectionActivity.trailer1Template!=null){
                    InspectionActivity.trailer1Template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(InspectionActivity.trailer1Template.getTemplateId()));
                    trailerInspectionData.fillTrailerCustomTemplate(InspectionActivity.trailer1Template);
                }
                if(positionOfTrailer==2 && InspectionActivity.trailer2Template!=null){
                    InspectionActivity.trailer2Template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(InspectionActivity.trailer2Template.getTemplateId()));
                    trailerInspectionData.fillTrailerCustomTemplate(InspectionActivity.trailer2Template);
                }
                if(positionOfTrailer==3 && InspectionActivity.trailer3Template!=null){
                    InspectionActivity.trailer3Template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(InspectionActivity.trailer3Template.getTemplateId()));
                    trailerInspectionData.fillTrailerCustomTemplate(InspectionActivity.trailer3Template);
                }

            }else{
                trailerInspectionData.fillForUSA();
            }

            // The entry is appended at the end, so it lands at index positionOfTrailer - 1 only
            // when the entries for earlier trailers already exist.
            InspectionActivity.report.getListTrailerInspectionData().add(trailerInspectionData);

            // add defects
            ReportService reportService = InspectionActivity.item;
            // Defects come from the existing report's entry at positionOfTrailer, because index 0
            // there is the tractor. The size check skips positions the report has no entry for.
            if(reportService!=null && reportService.getListAssetDVIRDefect()!=null && reportService.getListAssetDVIRDefect().getAssetDVIRDefects()!=null && reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size()>positionOfTrailer){
                AssetDVIRDefect assetDVIRDefect = reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(positionOfTrailer);
                boolean isCertified = false;
                // Defects count as certified once the report's progress code is at or past the
                // mechanic-certified stage.
                if(reportService.getReportProgress()>= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
                    isCertified = true;
                }
                if(assetDVIRDefect!=null && assetDVIRDefect.getDefectiveItems()!=null && assetDVIRDefect.getDefectiveItems().size()>0){
                    // Each defective item updates the inspection point matched by its HOS defect
                    // id, passing true, the certified flag and the report's last inspector.
                    for(DefectItem item : assetDVIRDefect.getDefectiveItems()){
                        trailerInspectionData.updateInspectionPointByHosDefectId(item,true,isCertified,reportService.getLastInspector());
                    }
                }

            }
            return trailerInspectionData;

        } else if(positionOfTrailer > 0 && InspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1) {

            // The entry is already built, so it is returned rather than built and appended again.
            return  InspectionActivity.report.getListTrailerInspectionData().get(positionOfTrailer - 1);
        }else{
            trailerInspectionData = new TrailerInspectionData();
        }
        return trailerInspectionData;
    }

    /**
     * Opens PicturesActivity only for a non-null point with a non-negative position, on a device
     * that reports a camera. The activity starts it, not this fragment, so the result for request
     * code 303 goes to the activity's onActivityResult. Any exception, including one raised when
     * the fragment has no activity, is ignored.
     */
    @Override
    public void OnChangedItemPicture(InspectionPoint inspectionPoint,int position) {
        try {
            if (inspectionPoint != null && position>=0 && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                Intent intent = new Intent(getActivity(), PicturesActivity.class);
                getActivity().startActivityForResult(intent, 303);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Opens the remark dialog only for a non-null point with a non-negative position; a failure is
     * swallowed.
     */
    @Override
    public void OnChangedItemRemark(InspectionPoint inspectionPoint,int position) {
        if (inspectionPoint != null && position>=0) {
            try {
                ShowDialogForRemark(inspectionPoint, position);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Edits the remark stored on the InspectionPoint itself, so the change reaches the report data
     * the adapter shows. Does nothing when the fragment has no activity; failures are sent to
     * Crashlytics and logged.
     */
    public void ShowDialogForRemark(final InspectionPoint item,int position) {
        try {
            final InspectionActivity activity = (InspectionActivity)getActivity();
            if (activity != null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View textAreaDialog = inflater.inflate(R.layout.custom_remark_dvir, null, false);
                final EditText etTextAreaReason = (EditText) textAreaDialog.findViewById(R.id.etReasonTextArea);

                if (MySingleton.getInstance().isNightModeEnabled()) {
                    etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
                }
                etTextAreaReason.setText(item.getRemark());
                // Prefills the current remark and puts the cursor after its last character.
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

                alertDialog.setTitle(R.string.remark);
                alertDialog.setMessage(R.string.text_description_remark);
                // Not cancelable, so the dialog closes only through OK or Cancel.
                alertDialog.setCancelable(false);

                alertDialog.setView(textAreaDialog);

                alertDialog.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed text replaces the remark, so an all-blank entry stores an
                        // empty remark; the adapter then redraws to show it.
                        String reason = etTextAreaReason.getText().toString().trim();
                        item.setRemark(reason);
                        if (inspectionElementAdapter != null) {
                            inspectionElementAdapter.notifyDataSetChanged();
                        }
                    }
                });
                alertDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the remark as it was.
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = alertDialog.create();
                Window w= dialog.getWindow();
                WindowInsetsHelper.configureDialogWindow(w);
                dialog.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("InspectionTrailerFragment.ShowDialogForRemark: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inspection_trailer, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear adapter reference to allow its garbage collection
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == inspectionElementAdapter) {
                // The adapter holds this fragment as its callback; a new one is built with the view.
                inspectionElementAdapter = null;
            }
            // Detaching the adapter drops the recycler's hold on it and, through it, on this
            // fragment.
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        markCheckbox();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivTrailer = (ImageView) view.findViewById(R.id.ivTrailer);
        tvTrailerNumber = (TextView) view.findViewById(R.id.tvTrailerNumber);
        ivTrailer = (ImageView) view.findViewById(R.id.ivTrailer);
        // The arguments take priority over the constructor value; the field is used only as the
        // fallback when the key is missing.
        positionOfTrailer = getArguments().getInt(POSITION, positionOfTrailer);

        ReportService item = InspectionActivity.item;
        // With an existing report, the label comes from its defect entry at positionOfTrailer. It
        // is shown only when the list holds the tractor plus at least one trailer and the position
        // falls within the list; otherwise the label keeps its layout text.
        if(item!=null && item.getListAssetDVIRDefect()!=null) {
            reportTrailers = InspectionActivity.item.getListAssetDVIRDefect().getAssetDVIRDefects();

            if (reportTrailers != null && reportTrailers.size() > 1) {
                if(positionOfTrailer < reportTrailers.size()){
                    tvTrailerNumber.setText(reportTrailers.get(positionOfTrailer).getAssetNumber());
                }
            }
        } else {
            // For a new report, the label is the vehicle profile's trailer number for this
            // position, skipped when that number is null or empty.
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            if (vehicleProfile != null && positionOfTrailer > 0) {
                if (positionOfTrailer == 1) {
                    if(vehicleProfile.getTrailerNumber()!=null && vehicleProfile.getTrailerNumber().length()>0) {
                        tvTrailerNumber.setText(vehicleProfile.getTrailerNumber());
                    }
                } else if (positionOfTrailer == 2) {
                    if(vehicleProfile.getTrailerNumber2()!=null && vehicleProfile.getTrailerNumber2().length()>0) {
                        tvTrailerNumber.setText(vehicleProfile.getTrailerNumber2());
                    }
                } else if (positionOfTrailer == 3) {
                    if(vehicleProfile.getTrailerNumber3()!=null && vehicleProfile.getTrailerNumber3().length()>0) {
                        tvTrailerNumber.setText(vehicleProfile.getTrailerNumber3());
                    }
                }

            }
        }
        // Building the adapter makes the first setupTrailerInspectionData call. The call after it
        // normally finds the entry just appended and returns it without adding another.
        setupRecyclerView(view);
        setupTrailerInspectionData();
        // Positions 1 and 3 share one drawable and position 2 uses another; any other position
        // keeps the layout image.
        if (positionOfTrailer == 1) {
            ivTrailer.setImageResource(R.drawable.new_trailer_dvir2);
        } else if (positionOfTrailer == 2) {
            ivTrailer.setImageResource(R.drawable.new_trailer_dvir3);
        } else if (positionOfTrailer == 3) {
            ivTrailer.setImageResource(R.drawable.new_trailer_dvir2);
        }
    }

    /**
     * Sets every element of this trailer to the shared ALL_CHECKED value, then hands the list to
     * the adapter. Does nothing until the trailer's report entry exists.
     */
    public void updateAll() {
        if (positionOfTrailer > 0 && InspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1) {
            List<InspectionElement> allElements = InspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1);
            for (InspectionElement element : allElements) {
                element.selectAll(ALL_CHECKED);
            }
            if (inspectionElementAdapter != null) {
                inspectionElementAdapter.setElements(allElements);
            }
        }
    }
}
