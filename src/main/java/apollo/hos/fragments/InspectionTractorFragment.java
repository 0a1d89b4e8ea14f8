/*
 * Shows the tractor part of a vehicle inspection as a checklist in a RecyclerView and edits the
 * inspection data held on the static InspectionActivity.report. When the report has no vehicle
 * data yet, the fragment builds it from the current form template and the vehicle profile, then
 * marks points from the first defect record of the previous report. The adapter is created with an
 * empty list and receives the report's elements in onResume and in the static updateAll. The
 * static ALL_CHECKED flag and the static adapter let code outside the fragment tick every point.
 * Through its callbacks the adapter opens a remark dialog or the pictures screen.
 */
package apollo.hos.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.VehicleInspectionData;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class InspectionTractorFragment extends Fragment implements IUpdateItemInspectionPointRemark {

    private static final String TAG = "InspectionTractorFragment";
    private RecyclerView recyclerView;
    private ImageView ivTractor;
    private TextView tvTractorNumber;
    /**
     * Static so that the static updateAll can refresh the list; it is null before the first view
     * is built and after onDestroyView.
     */
    private static InspectionElementAdapter inspectionElementAdapter;

    public static Fragment newInstance() {
        return new InspectionTractorFragment();
    }

    /**
     * Read by updateAll as the value every element's points are set to; nothing in this class
     * writes it.
     */
    public static boolean ALL_CHECKED;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inspection_tractor, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == inspectionElementAdapter) {
                // The adapter holds this fragment as its callback; a new one is built with the view.
                inspectionElementAdapter = null;
            }
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so the adapter exists; this is where it first gets the
        // report's elements, since it was built with an empty list.
        markCheckbox();
    }

    private void markCheckbox(){
        // Depends on setupVehicleInspectionData having already stored vehicle data on the report.
        List<InspectionElement> elements = InspectionActivity.report.getVehicleInspectionDataElements();
        inspectionElementAdapter.setElements(elements);
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(MyApplication.GetAppContext(),
                mLayoutManager.getOrientation());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // setupVehicleInspectionData runs here and sets ivTractor's image, so ivTractor must be
        // found before this method is called.
        inspectionElementAdapter = new InspectionElementAdapter(new ArrayList<>(), setupVehicleInspectionData(), this);
        recyclerView.setAdapter(inspectionElementAdapter);
    }


    private VehicleInspectionData setupVehicleInspectionData() {
        // Built only once per report, so answers survive the fragment being recreated; on later
        // calls the existing data is returned unchanged.
        if (InspectionActivity.report.getVehicleInspectionData() == null) {
            VehicleInspectionData vehicleInspectionData = new VehicleInspectionData();

            if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1) {
                vehicleInspectionData.fillForCanadaSchedule1();

            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT) {
                vehicleInspectionData.fillForCanadaSchedule1WithOutCTPAT();

            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2) {
                vehicleInspectionData.fillForCanadaSchedule2();

            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3) {
                vehicleInspectionData.fillForCanadaSchedule3();

            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_1) {
                vehicleInspectionData.fillForCanadaQuebecList1();

            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2) {
                vehicleInspectionData.fillForCanadaQuebecList2();

            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3) {
                vehicleInspectionData.fillForCanadaQuebecList3();


            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CRANE) {
                vehicleInspectionData.fillForCrane();

            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                if (InspectionActivity.tractorTemplate != null) {
                    vehicleInspectionData.fillTractorCustomTemplate(InspectionActivity.tractorTemplate);
                }

            } else {
                // Any other value, including a null template, falls back to the USA checklist.
                vehicleInspectionData.fillForUSA();
            }

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                // The asset id and number are set only when the tractor number is non-empty, and
                // the id comes from the profile's HOS asset id.
                if (vehicleProfile.getTractorNumber() != null && vehicleProfile.getTractorNumber().length() > 0) {
                    vehicleInspectionData.setAssetId(vehicleProfile.getHosAssetId());
                    vehicleInspectionData.setAssetNumber(vehicleProfile.getTractorNumber());
                }
            }

            // Stored before the previous defects are applied; the same object is then updated, so
            // the report sees those changes.
            InspectionActivity.report.setVehicleInspectionData(vehicleInspectionData);

            // Set last inspection data
            ReportService item = InspectionActivity.item;
            if (item != null) {
                if (item.getListAssetDVIRDefect() != null &&
                        item.getListAssetDVIRDefect().getAssetDVIRDefects() != null &&
                        item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 0) {

                    List<AssetDVIRDefect> assetDVIRDefects = item.getListAssetDVIRDefect().getAssetDVIRDefects();
                    // Only the first defect record of the previous report is used; any others are
                    // ignored.
                    AssetDVIRDefect assetDVIRDefect = assetDVIRDefects.get(0);

                    boolean isCertified = false;
                    // Progress at or beyond the mechanic-certified code marks the carried-over
                    // defects as certified, for example any progress value not lower than that
                    // code.
                    if (item.getReportProgress() >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        isCertified = true;
                    }

                    if (assetDVIRDefect != null &&
                            assetDVIRDefect.getDefectiveItems() != null &&
                            assetDVIRDefect.getDefectiveItems().size() > 0) {

                        List<DefectItem> defectItems = assetDVIRDefect.getDefectiveItems();
                        for (DefectItem defectItem: defectItems) {
                            // Each previous defect is matched to an inspection point by its HOS
                            // defect id and marked, along with the certified flag and the last
                            // inspector.
                            vehicleInspectionData.updateInspectionPointByHosDefectId(defectItem, true, isCertified, item.getLastInspector());
                        }
                    }

                }
            }
        }

        // The truck image is the default; for example CANADA_SCHEDULE_2 swaps it for the bus image
        // and CRANE for the crane image.
        ivTractor.setImageResource(R.drawable.truck_dvir);
        if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2 ||
                InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3 ||
                InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2 ||
                InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3) {

            ivTractor.setImageResource(R.drawable.bus_ok);
        } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CRANE) {
            ivTractor.setImageResource(R.drawable.crane_ok);
        }

        return InspectionActivity.report.getVehicleInspectionData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before setupRecyclerView, which sets this view's image through
        // setupVehicleInspectionData.
        ivTractor = view.findViewById(R.id.ivTractor);

        tvTractorNumber = view.findViewById(R.id.tvTractorNumber);
        setupRecyclerView(view);
        // Data already exists after setupRecyclerView, so this call only sets the image again and
        // returns the same object.
        setupVehicleInspectionData();

        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            // The label is left unchanged when no vehicle profile is loaded.
            tvTractorNumber.setText(vehicleProfile.getTractorNumber());
        }
    }

    /**
     * Sets every point of every element to ALL_CHECKED directly on the report, so the change holds
     * even when no list is on screen; the adapter is refreshed only if it exists.
     */
    public static void updateAll(){
        List<InspectionElement> elements = InspectionActivity.report.getVehicleInspectionDataElements();

        for (InspectionElement element : elements) {
            element.selectAll(ALL_CHECKED);
        }

        if (inspectionElementAdapter != null) {
            inspectionElementAdapter.setElements(elements);
        }
    }

    @Override
    public void OnChangedItemPicture(InspectionPoint item, int Position) {

        try {
            if (item != null && Position >= 0)
            {
                // The pictures screen opens only on devices that report a camera; it is started
                // from the activity, so the activity receives the result under request code 303.
                if( getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) )
                {
                    Intent photosIntent = new Intent(getActivity(), PicturesActivity.class);
                    getActivity().startActivityForResult(photosIntent, 303);
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint item, int Position) {
        // A null item or a negative position is ignored, and any failure while building the dialog
        // is swallowed.
        if (item != null && Position >= 0)
        {
            try {
                ShowDialogForRemark(item, Position);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Lets the driver edit one point's remark; the point is changed only when OK is pressed, then
     * the whole list is redrawn so the row shows the new text.
     */
    public void ShowDialogForRemark(final InspectionPoint item, final int position)
    {
        try {
            final InspectionActivity _ActivityContext = (InspectionActivity)getActivity();
            if (_ActivityContext != null)
            {
                LayoutInflater layoutInflater = (LayoutInflater)_ActivityContext.getSystemService(_ActivityContext.LAYOUT_INFLATER_SERVICE);
                View dialogView = layoutInflater.inflate(R.layout.custom_remark_dvir, null, false);
                final EditText etTextAreaReason = (EditText) dialogView.findViewById(R.id.etReasonTextArea);
                // In night mode the text area drops its background colour and is drawn
                // transparent.
                if( MySingleton.getInstance().isNightModeEnabled() )
                {
                    etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
                }

                etTextAreaReason.setText(item.getRemark());
                // Places the cursor after any existing remark so typing appends to it.
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());

                AlertDialog.Builder builder = new AlertDialog.Builder(_ActivityContext);
                builder.setTitle(R.string.remark);
                builder.setMessage(R.string.text_description_remark);
                // Not cancelable, so the dialog closes only through OK or Cancel.
                builder.setCancelable(false);
                builder.setView(dialogView);

                builder.setPositiveButton(_ActivityContext.getString(R.string.ok), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Trimmed, so a remark of only spaces is saved as an empty string.
                                String reasonStr = etTextAreaReason.getText().toString().trim();
                                item.setRemark(reasonStr);
                                if (inspectionElementAdapter != null) {
                                    inspectionElementAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                builder.setNegativeButton(_ActivityContext.getString(R.string.cancel), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                // Closes without touching the item, which keeps its earlier
                                // remark.
                                dialog.cancel();
                            }
                        });

                AlertDialog remarkAlert = builder.create();
                WindowInsetsHelper.configureDialogWindow(remarkAlert.getWindow());
                remarkAlert.show();
            }
        } catch(Exception e) {
            // Failures are reported to Crashlytics and also written to the app log.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDialogForRemark: ", e.getMessage());
            ApolloLogger.getInstance().e("InspectionTractorFragment", "Exception", e);
        }
    }
}
