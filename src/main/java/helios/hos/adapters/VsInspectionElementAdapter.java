/*
 * Lists the inspection elements of a vehicle inspection, one row per element, each row holding its
 * own nested list of inspection points. Every bind gives the row's inner RecyclerView a fresh
 * point adapter built by pointAdapter, and the row's view holder is that adapter's listener. When
 * a point reports a change, the holder either refreshes the whole outer list or passes picture and
 * remark events on to the remark listener. The row layout and the inner adapter come from
 * protected methods, so a subclass can swap them while keeping the binding logic.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemInspectionPoint;
import interfaces.IUpdateItemInspectionPointRemark;

import java.util.List;

import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;

public class VsInspectionElementAdapter extends RecyclerView.Adapter<VsInspectionElementAdapter.VsInspectionElementViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder and read in bind to resolve string resources. It
     * is null until the first holder is created.
     */
    Context context;
    private List<InspectionElement> elements;
    protected InspectionData inspectionData;
    private IUpdateItemInspectionPointRemark listenerRemark;

    /**
     * inspectionData is shared by every point adapter this class builds. listenerRemark may be
     * null, in which case picture and remark events are dropped.
     */
    public VsInspectionElementAdapter(List<InspectionElement> elements, InspectionData inspectionData, IUpdateItemInspectionPointRemark listenerRemark) {
        this.elements = elements;
        this.inspectionData = inspectionData;
        this.listenerRemark = listenerRemark;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    /**
     * Replaces the list and rebinds every row, which also gives every inner list a new point
     * adapter.
     */
    public void setElements(List<InspectionElement> elements) {
        this.elements = elements;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VsInspectionElementViewHolder holder, int position) {
        holder.bind(elements.get(position));
    }

    @NonNull
    @Override
    public VsInspectionElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View item = LayoutInflater.from(context).inflate(itemLayout(), parent, false);
        return new VsInspectionElementViewHolder(item);
    }

    /**
     * Serves as the listener for its own row's point adapter, linking point events back to the
     * outer adapter.
     */
    public class VsInspectionElementViewHolder extends RecyclerView.ViewHolder implements IUpdateItemInspectionPoint {
        private TextView name;
        private RecyclerView recyclerView;

        /**
         * The layout manager and divider are set once per holder, so rebinding does not stack
         * extra dividers; only the adapter is swapped on each bind.
         */
        public VsInspectionElementViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_inspection_element_name);
            recyclerView = itemView.findViewById(R.id.recycler_view);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(itemView.getContext(), linearLayoutManager.getOrientation());
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        /**
         * Refreshes the whole outer list, so every row rebinds and gets a new point adapter
         * reflecting the change.
         */
        @Override
        public void OnChangedItem() {
            notifyDataSetChanged();
        }

        @Override
        public void OnChangedItemPicture(InspectionPoint inspectionPoint, int position) {
            if (listenerRemark != null)
                listenerRemark.OnChangedItemPicture(inspectionPoint, position);
        }

        @Override
        public void OnChangedItemRemark(InspectionPoint inspectionPoint, int position) {
            if (listenerRemark != null)
                listenerRemark.OnChangedItemRemark(inspectionPoint, position);
        }

        /**
         * A resource id of -2 or -1 means the element's own text is shown. Any other value is
         * treated as a string resource id and resolved through the adapter's context. The name is
         * upper-cased in all cases.
         */
        public void bind(InspectionElement element) {
            if (element.getResourceId() == -2){
                this.name.setText(element.getText().toUpperCase());
            }
            else if (element.getResourceId() == -1){
                this.name.setText(element.getText().toUpperCase());
            }
            else{
                this.name.setText(context.getString(element.getResourceId()).toUpperCase());
            }
            // A new adapter on every bind, so a recycled holder never shows another element's
            // points.
            recyclerView.setAdapter(pointAdapter(element, this));
        }
    }

    /** The layout of a row: the element name above the list of its points. */
    protected int itemLayout() {
        return R.layout.item_vs_recyclerview_inspection;
    }

    /** The inner list of the element's minor and major points, reporting to listener. */
    protected RecyclerView.Adapter<?> pointAdapter(InspectionElement element, IUpdateItemInspectionPoint listener) {
        // Minor defects come first and major defects second in the constructor call. Both lists
        // are handed over as they are, together with the shared inspection data.
        VsInspectionPointAdapter inspectionPointAdapter = new VsInspectionPointAdapter(element.getMinorDefects(), element.getMajorDefects(), inspectionData);
        inspectionPointAdapter.setListener(listener);
        return inspectionPointAdapter;
    }
}
