/*
 * Shows a DVIR inspection checklist in a RecyclerView, where each row pairs the minor-defect point
 * and the major-defect point at the same index of two lists. Binding takes the current stage from
 * the static InspectionActivity.reportProgress and picks, for each point, which of its driver,
 * mechanic or other review codes drives the status icon and the three repair buttons. Clicks
 * change the InspectionPoint objects directly, pass them to InspectionData.updateInspectionPoint,
 * and then tell the IUpdateItemInspectionPoint listener. The context captured in
 * onCreateViewHolder is shared with the holders, so views must be created before any bind runs.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.InspectionActivity;
import apollo.hos.R;

import interfaces.IUpdateItemInspectionPoint;

import java.util.List;

import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionPoint;

import utils.MySingleton;

/**
 * Every row is laid out from item_list_inspection_point3 and has a minor side and a major side.
 * Either side is hidden when its list has no entry at that index.
 */
public class InspectionPointAdapter extends RecyclerView.Adapter<InspectionPointAdapter.InspectionPointViewHolder> {

    /**
     * Minor defect points, indexed by row position. The adapter keeps the caller's list, so it
     * reads and edits that same list.
     */
    private List<InspectionPoint> minorDefects;
    /**
     * Major defect points, indexed by row position. This list can be shorter or longer than
     * minorDefects.
     */
    private List<InspectionPoint> majorDefects;
    private IUpdateItemInspectionPoint listener;
    /**
     * Receives each InspectionPoint after a click changes its selection or review status.
     */
    private InspectionData inspectionData;
    /**
     * Captured from the parent in onCreateViewHolder and used in bind to resolve string resources
     * and background drawables.
     */
    private Context context;

    /**
     * Stores the caller's list and data references as given. Call setListener before any row can
     * be clicked, because the click handlers call the listener without checking for null.
     */
    public InspectionPointAdapter(List<InspectionPoint> defects, List<InspectionPoint> defectsMajor, InspectionData data) {
        minorDefects = defects;
        majorDefects = defectsMajor;
        inspectionData = data;
    }

    @Override
    public int getItemCount() {
        // The row count is the larger of the two sizes. For example, 5 minor and 3 major points
        // give 5 rows, and rows 3 and 4 have no major side.
        int size = 0;
        if (minorDefects.size() > majorDefects.size()) {
            size = minorDefects.size();
        } else {
            size = majorDefects.size();
        }
        return size;
    }

    public IUpdateItemInspectionPoint getListener() {
        return listener;
    }

    /**
     * Every click handler calls this listener directly, so it must be set before the user touches
     * a row.
     */
    public void setListener(IUpdateItemInspectionPoint listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull InspectionPointViewHolder holder, int position) {
        // A side whose list is shorter than position + 1 is passed as null, and bind then hides
        // that side.
        final int SIZE_MINOR = minorDefects.size();
        final int SIZE_MAJOR = majorDefects.size();
        holder.bind(position < SIZE_MINOR ? minorDefects.get(position) : null, position < SIZE_MAJOR ? majorDefects.get(position) : null, position);
    }

    @NonNull
    @Override
    public InspectionPointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Set on each call. Every parent passes the same adapter-wide field, which bind reads
        // later.
        context = parent.getContext();
        int item_layout_id = R.layout.item_list_inspection_point3;
        View view = LayoutInflater.from(context).inflate(item_layout_id, parent, false);
        return new InspectionPointViewHolder(view);
    }

    /**
     * Inner, not static, because it uses the adapter's context, inspectionData and listener
     * fields.
     */
    public class InspectionPointViewHolder extends RecyclerView.ViewHolder {

        private ImageView minorCheckbox;
        private ImageView majorCheckbox;
        private LinearLayout llMinor;
        private LinearLayout llMajor;
        private TextView tvMinor;
        private TextView tvMajor;
        private ImageView minorRemark;
        private ImageView majorRemark;
        private ImageView ivPhotoMinor;
        private ImageView ivPhotoMajor;
        private LinearLayout llReviewMinor;
        TextView tvMinorRepairMade;
        TextView tvMinorRepairNotNeed;
        TextView tvMinorRepairNeed;
        private LinearLayout llReviewMajor;
        TextView tvMajorRepairMade;
        TextView tvMajorRepairNotNeed;
        TextView tvMajorRepairNeed;

        /**
         * Looks up all minor and major widgets once so that a recycled holder can reuse them on
         * each bind.
         */
        public InspectionPointViewHolder(View itemView) {
            super(itemView);
            minorCheckbox = itemView.findViewById(R.id.checkbox_minor);
            majorCheckbox = itemView.findViewById(R.id.checkbox_major);
            llMinor = itemView.findViewById(R.id.ll_minor);
            llMajor = itemView.findViewById(R.id.ll_major);
            tvMinor = itemView.findViewById(R.id.tv_minor);
            tvMajor = itemView.findViewById(R.id.tv_major);
            minorRemark = itemView.findViewById(R.id.ivAddRemarkMinor);
            majorRemark = itemView.findViewById(R.id.ivAddRemarkMajor);
            ivPhotoMinor = itemView.findViewById(R.id.ivPhotoMinor);
            ivPhotoMajor = itemView.findViewById(R.id.ivPhotoMajor);
            llReviewMinor = itemView.findViewById(R.id.llReviewMinor);
            tvMinorRepairMade = itemView.findViewById(R.id.tvMinorRepairMade);
            tvMinorRepairNotNeed = itemView.findViewById(R.id.tvMinorRepairNotNeed);
            tvMinorRepairNeed = itemView.findViewById(R.id.tvMinorRepairNeed);
            llReviewMajor = itemView.findViewById(R.id.llReviewMajor);
            tvMajorRepairMade = itemView.findViewById(R.id.tvMajorRepairMade);
            tvMajorRepairNotNeed = itemView.findViewById(R.id.tvMajorRepairNotNeed);
            tvMajorRepairNeed = itemView.findViewById(R.id.tvMajorRepairNeed);
        }

        /**
         * Binds each side in turn with the same steps: label, status icon, remark and photo icons,
         * review buttons, then click handlers. The status shown depends on the stage in
         * InspectionActivity.reportProgress and on the point's load flag. While load is true, the
         * code reads the previous reviewer's code and copies it into the current stage's field.
         * The repair buttons clear load, so later binds read the current stage's own field.
         */
        public void bind(InspectionPoint minor, InspectionPoint major, int position) {

            if (minor != null) {

                // Clears any button highlight left by a recycled row before the review state is
                // drawn again.
                resetTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed);

                minorCheckbox.setVisibility(View.VISIBLE);
                tvMinor.setVisibility(View.VISIBLE);
                // A resource id of -1 means no string resource, so the point's own resourceText is
                // shown instead.
                tvMinor.setText(minor.getResourceId() != -1 ? context.getString(minor.getResourceId()) : minor.getResourceText());

                // Only selected points show a coloured status, the remark and photo icons, and the
                // review buttons. Unselected points fall through to the grey not-selected branch
                // below.
                if (minor.isSelected()) {

                    // Mechanic stage: the icon is green for REPAIR_MADE, yellow for
                    // REPAIR_NOT_NEED, and red for any other code.
                    if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                        int status;

                        // A loaded point has no mechanic decision of its own yet, so the driver's
                        // code is shown instead.
                        if (minor.isLoad()) {
                            status = minor.getDriverReviewSelected();
                        } else {
                            status = minor.getMechanicReviewSelected();
                        }

                        if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            minorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        } else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            minorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        } else {
                            minorCheckbox.setImageResource(R.drawable.defect_error_red);
                        }

                        // Copies the driver's code into the mechanic field while the point is
                        // still loaded. After that, the mechanic field holds a value even if the
                        // mechanic never taps a button.
                        if (minor.isLoad()) {
                            minor.setMechanicReviewSelected(status);
                        }

                    } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {

                        // Other-reviewer stage: works like the mechanic stage, but the previous
                        // reviewer is the mechanic. A loaded point shows the mechanic's code, and
                        // a point that is no longer loaded shows the other reviewer's code.
                        int status;

                        if (minor.isLoad()) {
                            status = minor.getMechanicReviewSelected();
                        } else {
                            status = minor.getOtherReviewSelected();
                        }

                        if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            minorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        } else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            minorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        } else {
                            minorCheckbox.setImageResource(R.drawable.defect_error_red);
                        }

                        // When notMechanicReview is set, the driver's code goes into both later
                        // fields, so both carry the driver's decision. Otherwise the mechanic's
                        // code is copied into the other-review field.
                        if (minor.isLoad()) {
                            if (InspectionActivity.notMechanicReview) {
                                status = minor.getDriverReviewSelected();
                                minor.setOtherReviewSelected(status);
                                minor.setMechanicReviewSelected(status);
                            } else minor.setOtherReviewSelected(status);
                        }

                    } else {

                        // Outside the two certification stages, a selected point is always drawn
                        // with the red needs-repair icon.
                        minorCheckbox.setImageResource(R.drawable.defect_error_red);

                        if (minor.isLoad()) {
                            if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                                minor.setMechanicReviewSelected(minor.getDriverReviewSelected());
                            } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                                minor.setOtherReviewSelected(minor.getDriverReviewSelected());
                                if (InspectionActivity.notMechanicReview) {
                                    minor.setMechanicReviewSelected(minor.getDriverReviewSelected());
                                }
                            }
                        }

                    }

                    // The remark icon is visible only for selected points. Its handler below opens
                    // the remark flow through the listener.
                    minorRemark.setVisibility(View.VISIBLE);

                    // The photo icon is hidden only when an active driver exists and has
                    // TakeDVIRPhotoEnabled equal to 0. With no active driver, or any other value,
                    // it is shown.
                    if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
                        ivPhotoMinor.setVisibility(View.INVISIBLE);
                    } else {
                        ivPhotoMinor.setVisibility(View.VISIBLE);
                    }

                    // The review button strip appears only for points flagged as part of a review
                    // report.
                    if (!minor.isReviewReport()) {
                        llReviewMinor.setVisibility(View.GONE);
                    } else {

                        llReviewMinor.setVisibility(View.VISIBLE);

                        // REPAIR_NEED is the default, and it stays in place for any inspector
                        // value other than 3 or 4.
                        int status = DVIRDefectsStatus.REPAIR_NEED.ordinal();

                        // Inspector 3 reads the same driver or mechanic pair as the mechanic stage
                        // above, and inspector 4 reads the mechanic or other pair. Inspectors 1
                        // and 2 always show needs-repair.
                        if (minor.getInspector() == 1 || minor.getInspector() == 2) {
                            status = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                        } else if (minor.getInspector() == 3) {
                            if (minor.isLoad()) {
                                status = minor.getDriverReviewSelected();
                            } else {
                                status = minor.getMechanicReviewSelected();
                            }
                        } else if (minor.getInspector() == 4) {
                            if (minor.isLoad()) {
                                status = minor.getMechanicReviewSelected();
                            } else {
                                status = minor.getOtherReviewSelected();
                            }
                        }

                        // Highlights the button for the chosen code. A code that changeTextView
                        // does not handle leaves all three cleared by the earlier resetTextView.
                        changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, status);
                    }

                } else {

                    // Unselected point: grey icon and hidden extras. The reset also clears
                    // highlights left by a recycled row that was selected.
                    minorCheckbox.setImageResource(R.drawable.defect_not_selected);
                    minorRemark.setVisibility(View.INVISIBLE);
                    ivPhotoMinor.setVisibility(View.INVISIBLE);
                    llReviewMinor.setVisibility(View.GONE);

                    resetTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed);

                }

                // Selection can change only when there is no current report or its progress code
                // is below CERTIFIED_BY_MECHANIC. Once a mechanic has certified, the driver's
                // defect list is fixed.
                if (InspectionActivity.item == null || InspectionActivity.item.getReportProgress() < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                    llMinor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Toggles selection and sets the driver's code to match. Selecting
                            // records REPAIR_NEED, and deselecting records UNKNOWN.
                            minor.setSelected(!minor.isSelected());

                            if (minor.isSelected()) {
                                minor.setDriverReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                            } else {
                                minor.setDriverReviewSelected(DVIRDefectsStatus.UNKNOWN.ordinal());
                            }

                            // Stores the change before the listener is told, so the listener sees
                            // the updated data.
                            inspectionData.updateInspectionPoint(minor);

                            listener.OnChangedItem();

                            // The remark is cleared only after the listener has run, and only on
                            // deselect with a non-empty remark. This assumes getRemark never
                            // returns null.
                            if (!minor.isSelected() && minor.getRemark().length() > 0) {
                                minor.setRemark("");
                            }
                        }
                    });
                }

                // Passes the bind-time position, which can drift from the current position if
                // items are inserted or removed without a rebind.
                minorRemark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnChangedItemRemark(minor, position);
                    }
                });

                // Lets the listener start photo capture for this point. The icon may be invisible,
                // but the handler is always attached.
                ivPhotoMinor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnChangedItemPicture(minor, position);
                    }
                });

                // Records REPAIR_MADE for the current stage. In the mechanic stage only the
                // mechanic field changes. In the other stage the other field changes, and the
                // mechanic field changes too when notMechanicReview is set. In any other stage,
                // neither field changes.
                tvMinorRepairMade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, DVIRDefectsStatus.REPAIR_MADE.ordinal());

                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                            minor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());

                        } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {

                            minor.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());

                            if (InspectionActivity.notMechanicReview) {
                                minor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                            }

                        }

                        // Clearing load stops later binds from copying the earlier reviewer's code
                        // over this choice.
                        minor.setLoad(false);

                        // Stores the point before updating the icon and telling the listener, the
                        // same order used by the row toggle.
                        inspectionData.updateInspectionPoint(minor);

                        // Updates the icon right away instead of waiting for a rebind.
                        minorCheckbox.setImageResource(R.drawable.defect_ok_green);

                        listener.OnChangedItem();

                    }
                });

                // Same flow as the repair-made button, but it records REPAIR_NOT_NEED and shows
                // the yellow icon.
                tvMinorRepairNotNeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());

                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                            minor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());

                        } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {

                            minor.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());

                            if (InspectionActivity.notMechanicReview) {
                                minor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                            }

                        }

                        minor.setLoad(false);

                        inspectionData.updateInspectionPoint(minor);

                        minorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);

                        listener.OnChangedItem();
                    }
                });

                // Same flow again, recording REPAIR_NEED and showing the red icon. This lets a
                // reviewer go back on an earlier made or not-needed choice.
                tvMinorRepairNeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, DVIRDefectsStatus.REPAIR_NEED.ordinal());

                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                            minor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());

                        } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {

                            minor.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());

                            if (InspectionActivity.notMechanicReview) {
                                minor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                            }

                        }

                        minor.setLoad(false);

                        inspectionData.updateInspectionPoint(minor);

                        minorCheckbox.setImageResource(R.drawable.defect_error_red);

                        listener.OnChangedItem();
                    }
                });

            } else {
                // No minor point at this row: hides its widgets and removes the row click so a
                // recycled row cannot toggle a point from an earlier bind.
                minorCheckbox.setVisibility(View.GONE);
                tvMinor.setVisibility(View.GONE);
                llReviewMinor.setVisibility(View.GONE);
                minorRemark.setVisibility(View.INVISIBLE);
                ivPhotoMinor.setVisibility(View.INVISIBLE);
                llMinor.setOnClickListener(null);
            }

            // The major side repeats the minor steps exactly, using the major widgets and the
            // major point.
            if (major != null) {

                resetTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed);

                majorCheckbox.setVisibility(View.VISIBLE);
                tvMajor.setVisibility(View.VISIBLE);
                // Same label rule as the minor side: -1 falls back to resourceText.
                tvMajor.setText(major.getResourceId() != -1 ? context.getString(major.getResourceId()) : major.getResourceText());

                // Only selected major points get a coloured status, remark and photo icons, and
                // review buttons.
                if (major.isSelected()) {
                    if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                        int status;

                        if (major.isLoad()) {
                            status = major.getDriverReviewSelected();
                        } else {
                            status = major.getMechanicReviewSelected();
                        }

                        if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            majorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        } else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            majorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        } else {
                            majorCheckbox.setImageResource(R.drawable.defect_error_red);
                        }

                        if (major.isLoad()) {
                            major.setMechanicReviewSelected(status);
                        }

                    } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {

                        int status;

                        if (major.isLoad()) {
                            status = major.getMechanicReviewSelected();
                        } else {
                            status = major.getOtherReviewSelected();
                        }

                        if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            majorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        } else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            majorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        } else {
                            majorCheckbox.setImageResource(R.drawable.defect_error_red);
                        }

                        // Sets mechanic and other fields from the driver's code when
                        // notMechanicReview is set, as on the minor side. Otherwise the mechanic's
                        // code is copied into the other-review field.
                        if (major.isLoad()) {
                            if (InspectionActivity.notMechanicReview) {
                                status = major.getDriverReviewSelected();
                                major.setMechanicReviewSelected(status);
                                major.setOtherReviewSelected(status);
                            } else major.setOtherReviewSelected(status);
                        }

                    } else {

                        majorCheckbox.setImageResource(R.drawable.defect_error_red);

                        if (major.isLoad()) {
                            if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                                major.setMechanicReviewSelected(major.getDriverReviewSelected());
                            } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                                major.setOtherReviewSelected(major.getDriverReviewSelected());
                                if (InspectionActivity.notMechanicReview) {
                                    major.setMechanicReviewSelected(major.getDriverReviewSelected());
                                }
                            }
                        }

                    }
                    // Shows the remark icon for a selected major point, then applies the same
                    // photo-icon rule as the minor side.
                    majorRemark.setVisibility(View.VISIBLE);

                    if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
                        ivPhotoMajor.setVisibility(View.INVISIBLE);
                    } else {
                        ivPhotoMajor.setVisibility(View.VISIBLE);
                    }

                    if (!major.isReviewReport()) {
                        llReviewMajor.setVisibility(View.GONE);
                    } else {

                        llReviewMajor.setVisibility(View.VISIBLE);

                        int status = DVIRDefectsStatus.REPAIR_NEED.ordinal();

                        if (major.getInspector() == 1 || major.getInspector() == 2) {
                            status = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                        } else if (major.getInspector() == 3) {
                            if (major.isLoad()) {
                                status = major.getDriverReviewSelected();
                            } else {
                                status = major.getMechanicReviewSelected();
                            }
                        } else if (major.getInspector() == 4) {
                            if (major.isLoad()) {
                                status = major.getMechanicReviewSelected();
                            } else {
                                status = major.getOtherReviewSelected();
                            }
                        }

                        changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, status);
                    }

                } else {
                    majorCheckbox.setImageResource(R.drawable.defect_not_selected);
                    majorRemark.setVisibility(View.INVISIBLE);
                    ivPhotoMajor.setVisibility(View.INVISIBLE);
                    llReviewMajor.setVisibility(View.GONE);

                    resetTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed);
                }

                // Same lock as the minor side: the major selection can be toggled only before
                // mechanic certification.
                if (InspectionActivity.item == null || InspectionActivity.item.getReportProgress() < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                    llMajor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Toggles the major selection and sets the driver's code to
                            // REPAIR_NEED or UNKNOWN, then stores the point, notifies the
                            // listener, and clears the remark on deselect.
                            major.setSelected(!major.isSelected());

                            if (major.isSelected()) {
                                major.setDriverReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                            } else {
                                major.setDriverReviewSelected(DVIRDefectsStatus.UNKNOWN.ordinal());
                            }

                            inspectionData.updateInspectionPoint(major);

                            listener.OnChangedItem();

                            if (!major.isSelected() && major.getRemark().length() > 0) {
                                major.setRemark("");
                            }
                        }
                    });

                }

                majorRemark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnChangedItemRemark(major, position);
                    }
                });

                ivPhotoMajor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnChangedItemPicture(major, position);
                    }
                });

                // Major repair-made, not-needed and needed buttons follow the minor handlers. Each
                // writes the stage's field, clears load, stores the point, sets the icon and
                // notifies the listener.
                tvMajorRepairMade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, DVIRDefectsStatus.REPAIR_MADE.ordinal());

                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                            major.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());

                        } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {

                            major.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());

                            if (InspectionActivity.notMechanicReview) {
                                major.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                            }

                        }

                        // Clears load so later binds keep this major choice instead of copying the
                        // earlier reviewer's code.
                        major.setLoad(false);

                        inspectionData.updateInspectionPoint(major);

                        majorCheckbox.setImageResource(R.drawable.defect_ok_green);

                        listener.OnChangedItem();

                    }
                });

                tvMajorRepairNotNeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());

                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                            major.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());

                        } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {

                            major.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());

                            if (InspectionActivity.notMechanicReview) {
                                major.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                            }

                        }

                        major.setLoad(false);

                        inspectionData.updateInspectionPoint(major);

                        majorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);

                        listener.OnChangedItem();

                    }
                });

                tvMajorRepairNeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, DVIRDefectsStatus.REPAIR_NEED.ordinal());

                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

                            major.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());

                        } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {

                            major.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());

                            if (InspectionActivity.notMechanicReview) {
                                major.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                            }

                        }

                        major.setLoad(false);

                        inspectionData.updateInspectionPoint(major);

                        majorCheckbox.setImageResource(R.drawable.defect_error_red);

                        listener.OnChangedItem();
                    }
                });

            } else {
                // No major point at this row: hides the major widgets and removes the row click
                // left by a recycled row.
                majorCheckbox.setVisibility(View.GONE);
                tvMajor.setVisibility(View.GONE);
                llReviewMajor.setVisibility(View.GONE);
                majorRemark.setVisibility(View.INVISIBLE);
                ivPhotoMajor.setVisibility(View.INVISIBLE);
                llMajor.setOnClickListener(null);
            }

        }

        /**
         * method to change the color of the item.
         */
        public void changeTextView(TextView repairNeed, TextView repairMade, TextView repairNotNeed, int status) {
            // Works on the raw code rather than enum constants. 0 and 3 highlight repairNeed in
            // red, 2 highlights repairNotNeed in yellow, and 1 highlights repairMade in green.
            // Each highlight also clears the other two buttons. Any other code changes nothing.
            switch (status) {

                // Case 0 has no body and falls through to case 3, so both get the red needs-repair
                // highlight.
                case 0:

                case 3:
                    repairNeed.setBackground(context.getDrawable(R.drawable.red_style));
                    repairMade.setBackground(null);
                    repairNotNeed.setBackground(null);
                    break;

                case 2:
                    repairNotNeed.setBackground(context.getDrawable(R.drawable.yellow_style));
                    repairNeed.setBackground(null);
                    repairMade.setBackground(null);
                    break;


                case 1:
                    repairMade.setBackground(context.getDrawable(R.drawable.green_style));
                    repairNeed.setBackground(null);
                    repairNotNeed.setBackground(null);
                    break;

            }
        }

        /**
         * method to set null the background of the item.
         */
        public void resetTextView(TextView repairNeed, TextView repairMade, TextView repairNotNeed) {
            // Used at the start of each non-null side in bind, and for unselected points, so
            // recycled rows never keep a stale highlight.
            repairNeed.setBackground(null);
            repairMade.setBackground(null);
            repairNotNeed.setBackground(null);
        }

    }
}
