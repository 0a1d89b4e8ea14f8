/*
 * Shows the minor and major points of one element in paired rows and records the user's defect
 * choices and repair answers on them. Every bind reads the static reportProgress,
 * notMechanicReview and item of VsDVIRInspectionActivity, so these must be set before the list is
 * drawn. A point's load flag decides whether a stage's answer is copied from the previous stage or
 * read from its own field. Each edit changes the InspectionPoint in place, passes it to
 * inspectionData.updateInspectionPoint and then calls the listener. The tap handlers call the
 * listener without a null check, so setListener must run before rows can be tapped.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsDVIRInspectionActivity;

import interfaces.IUpdateItemInspectionPoint;

import java.util.List;

import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionPoint;

import utils.MySingleton;

/**
 * Inner list of one inspection element: each row shows the minor and the major inspection point
 * at the same index side by side. The certification stage is read from the static state of
 * VsDVIRInspectionActivity. Taps edit the points in place, push them to InspectionData and notify
 * the listener.
 */
public class VsInspectionPointAdapter extends RecyclerView.Adapter<VsInspectionPointAdapter.VsInspectionPointViewHolder> {

    /**
     * The caller's lists are kept as given, not copied, so edits to their points are visible to
     * the caller.
     */
    private final List<InspectionPoint> minorDefects;
    private final List<InspectionPoint> majorDefects;
    private final InspectionData inspectionData;
    private IUpdateItemInspectionPoint listener;
    /**
     * Taken from the parent in onCreateViewHolder. RecyclerView creates a holder before binding
     * it, so bind always finds it set.
     */
    private Context context;

    public VsInspectionPointAdapter(List<InspectionPoint> minorDefects, List<InspectionPoint> majorDefects, InspectionData inspectionData) {
        this.minorDefects = minorDefects;
        this.majorDefects = majorDefects;
        this.inspectionData = inspectionData;
    }

    public void setListener(IUpdateItemInspectionPoint listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One row per index, sized by the longer list.
        return Math.max(minorDefects.size(), majorDefects.size());
    }

    @NonNull
    @Override
    public VsInspectionPointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_vs_recyclerview_inspection_point, parent, false);
        return new VsInspectionPointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VsInspectionPointViewHolder holder, int position) {
        // When the lists differ in length, the shorter side gets null. For example, with 3 minor
        // and 5 major points, rows 3 and 4 show only the major column.
        holder.minorSide.bind(position < minorDefects.size() ? minorDefects.get(position) : null, position);
        holder.majorSide.bind(position < majorDefects.size() ? majorDefects.get(position) : null, position);
    }

    /**
     * Built once per row view and reused for other positions. Side.bind therefore resets every
     * visibility, icon and click handler on each bind.
     */
    public class VsInspectionPointViewHolder extends RecyclerView.ViewHolder {
        private final Side minorSide;
        private final Side majorSide;

        public VsInspectionPointViewHolder(View itemView) {
            super(itemView);
            minorSide = new Side(itemView.findViewById(R.id.ll_minor), itemView.findViewById(R.id.checkbox_minor),
                    itemView.findViewById(R.id.tv_minor), itemView.findViewById(R.id.ivAddRemarkMinor),
                    itemView.findViewById(R.id.ivPhotoMinor), itemView.findViewById(R.id.llReviewMinor),
                    itemView.findViewById(R.id.tvMinorRepairNeed), itemView.findViewById(R.id.tvMinorRepairMade),
                    itemView.findViewById(R.id.tvMinorRepairNotNeed));
            majorSide = new Side(itemView.findViewById(R.id.ll_major), itemView.findViewById(R.id.checkbox_major),
                    itemView.findViewById(R.id.tv_major), itemView.findViewById(R.id.ivAddRemarkMajor),
                    itemView.findViewById(R.id.ivPhotoMajor), itemView.findViewById(R.id.llReviewMajor),
                    itemView.findViewById(R.id.tvMajorRepairNeed), itemView.findViewById(R.id.tvMajorRepairMade),
                    itemView.findViewById(R.id.tvMajorRepairNotNeed));
        }
    }

    /**
     * The views of one column (minor or major) of a row; both columns follow the same rules.
     */
    private class Side {
        private final LinearLayoutCompat llPoint;
        private final AppCompatImageView checkbox;
        private final MaterialTextView tvName;
        private final AppCompatImageView ivRemark;
        private final AppCompatImageView ivPhoto;
        private final LinearLayoutCompat llReview;
        private final MaterialTextView tvRepairNeed;
        private final MaterialTextView tvRepairMade;
        private final MaterialTextView tvRepairNotNeed;

        Side(LinearLayoutCompat llPoint, AppCompatImageView checkbox, MaterialTextView tvName, AppCompatImageView ivRemark,
             AppCompatImageView ivPhoto, LinearLayoutCompat llReview, MaterialTextView tvRepairNeed,
             MaterialTextView tvRepairMade, MaterialTextView tvRepairNotNeed) {
            this.llPoint = llPoint;
            this.checkbox = checkbox;
            this.tvName = tvName;
            this.ivRemark = ivRemark;
            this.ivPhoto = ivPhoto;
            this.llReview = llReview;
            this.tvRepairNeed = tvRepairNeed;
            this.tvRepairMade = tvRepairMade;
            this.tvRepairNotNeed = tvRepairNotNeed;
        }

        /**
         * position is the adapter position at bind time. It is passed unchanged to the remark and
         * photo callbacks.
         */
        void bind(InspectionPoint point, int position) {
            if (point == null) {
                // An empty side keeps only the other column.
                llPoint.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the column's space in the row. Clearing the click handler stops
                // a recycled row from toggling a point it showed before.
                llPoint.setOnClickListener(null);
                llReview.setVisibility(View.GONE);
                return;
            }
            llPoint.setVisibility(View.VISIBLE);
            // Clears the repair highlights left from an earlier bind before any new one is drawn.
            resetReview();
            // A resource id of -1 means the point carries its label as plain text.
            tvName.setText(point.getResourceId() != -1 ? context.getString(point.getResourceId()) : point.getResourceText());

            int reportProgress = VsDVIRInspectionActivity.reportProgress;

            if (point.isSelected()) {
                if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                    // A point just loaded shows the driver's answer and copies it into the
                    // mechanic field; once a repair button is pressed the mechanic's own value is
                    // read.
                    int status = point.isLoad() ? point.getDriverReviewSelected() : point.getMechanicReviewSelected();
                    // Example: a loaded point whose driver answer is REPAIR_NEED shows red and
                    // writes REPAIR_NEED into the mechanic field. After the mechanic taps Repair
                    // Made, review clears the load flag, so the next bind reads REPAIR_MADE from
                    // the mechanic field and shows green.
                    setStatusIcon(status);
                    if (point.isLoad()) {
                        point.setMechanicReviewSelected(status);
                    }
                } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                    // At the other-party stage a loaded point starts from the mechanic's answer,
                    // and later binds read the other field.
                    int status = point.isLoad() ? point.getMechanicReviewSelected() : point.getOtherReviewSelected();
                    setStatusIcon(status);
                    if (point.isLoad()) {
                        if (VsDVIRInspectionActivity.notMechanicReview) {
                            status = point.getDriverReviewSelected();
                            point.setOtherReviewSelected(status);
                            point.setMechanicReviewSelected(status);
                        } else {
                            point.setOtherReviewSelected(status);
                        }
                    }
                } else {
                    // At the driver stages a selected defect is shown as needing repair.
                    checkbox.setImageResource(R.drawable.defect_error_red);
                }

                // The remark button appears only for selected points. Unselected ones hide it in
                // the else branch below.
                ivRemark.setVisibility(View.VISIBLE);

                // The photo button is hidden only when an active driver has photos turned off.
                if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
                    ivPhoto.setVisibility(View.INVISIBLE);
                } else {
                    ivPhoto.setVisibility(View.VISIBLE);
                }

                if (!point.isReviewReport()) {
                    llReview.setVisibility(View.GONE);
                } else {
                    llReview.setVisibility(View.VISIBLE);

                    // Inspectors 1 and 2 (driver, co-driver) always show REPAIR_NEED; 3 reads
                    // the mechanic stage fields and 4 the other stage fields.
                    int status = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                    if (point.getInspector() == DVIReviewer.MECHANIC.getCode()) {
                        status = point.isLoad() ? point.getDriverReviewSelected() : point.getMechanicReviewSelected();
                    } else if (point.getInspector() == DVIReviewer.OTHER.getCode()) {
                        status = point.isLoad() ? point.getMechanicReviewSelected() : point.getOtherReviewSelected();
                    }
                    markReview(status);
                }
            } else {
                // An unselected point shows no icon state, remark, photo or review row, whatever
                // answers its fields still hold.
                checkbox.setImageResource(R.drawable.defect_not_selected);
                ivRemark.setVisibility(View.INVISIBLE);
                ivPhoto.setVisibility(View.INVISIBLE);
                llReview.setVisibility(View.GONE);
            }

            // Defects can be toggled only before mechanic certification.
            if (VsDVIRInspectionActivity.item == null || VsDVIRInspectionActivity.item.getReportProgress() < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                llPoint.setOnClickListener(v -> {
                    // The toggle updates the bound point, so the row reflects it only after the
                    // adapter rebinds it, for example when the listener refreshes the list.
                    point.setSelected(!point.isSelected());
                    // Selecting marks the driver's answer as REPAIR_NEED, deselecting resets it.
                    point.setDriverReviewSelected(point.isSelected() ? DVIRDefectsStatus.REPAIR_NEED.ordinal() : DVIRDefectsStatus.UNKNOWN.ordinal());
                    inspectionData.updateInspectionPoint(point);
                    listener.OnChangedItem();
                    // Deselecting drops any remark.
                    if (!point.isSelected() && point.getRemark() != null && point.getRemark().length() > 0) {
                        point.setRemark("");
                    }
                });
            } else {
                llPoint.setOnClickListener(null);
            }

            // Both buttons are wired even when hidden. Hidden here means INVISIBLE, which cannot
            // be tapped, so they act only for selected points.
            ivRemark.setOnClickListener(v -> listener.OnChangedItemRemark(point, position));
            ivPhoto.setOnClickListener(v -> listener.OnChangedItemPicture(point, position));

            // The repair buttons are wired at every stage. At stages other than mechanic or other
            // certification, review changes only the highlight, the icon and the load flag.
            tvRepairMade.setOnClickListener(v -> review(point, DVIRDefectsStatus.REPAIR_MADE.ordinal()));
            tvRepairNotNeed.setOnClickListener(v -> review(point, DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()));
            tvRepairNeed.setOnClickListener(v -> review(point, DVIRDefectsStatus.REPAIR_NEED.ordinal()));
        }

        /**
         * Writes the answer into the field of the stage being certified. Without a mechanic
         * review, the mechanic field gets the same answer as the other field.
         */
        private void review(InspectionPoint point, int status) {
            // markReview first resets all three buttons, so only the chosen answer stays
            // highlighted.
            markReview(status);

            if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                point.setMechanicReviewSelected(status);
            } else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                point.setOtherReviewSelected(status);
                if (VsDVIRInspectionActivity.notMechanicReview) {
                    point.setMechanicReviewSelected(status);
                }
            }

            // Clearing the flag makes later binds read this stage's own field instead of copying
            // the previous stage's answer again.
            point.setLoad(false);
            // Updates the inspection data before the listener is told, so a listener that reads
            // inspectionData sees the new answer.
            inspectionData.updateInspectionPoint(point);
            setStatusIcon(status);
            listener.OnChangedItem();
        }

        /**
         * Any status other than made or not needed, UNKNOWN included, shows the red icon.
         */
        private void setStatusIcon(int status) {
            if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                checkbox.setImageResource(R.drawable.defect_ok_green);
            } else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                checkbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
            } else {
                checkbox.setImageResource(R.drawable.defect_error_red);
            }
        }

        /**
         * Highlights the chosen repair answer: green for made, yellow for not needed, red for
         * needed (and for unknown).
         */
        private void markReview(int status) {
            resetReview();
            if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                tvRepairMade.setBackgroundResource(R.drawable.green_style);
            } else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                tvRepairNotNeed.setBackgroundResource(R.drawable.yellow_style);
            } else {
                tvRepairNeed.setBackgroundResource(R.drawable.red_style);
            }
        }

        /**
         * Removes all three highlights so that markReview can set exactly one.
         */
        private void resetReview() {
            tvRepairNeed.setBackground(null);
            tvRepairMade.setBackground(null);
            tvRepairNotNeed.setBackground(null);
        }
    }
}
