package apollo.hos.adapters;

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

/**
 * Outer list of the inspection elements of the tractor and trailer inspection pages. Each row
 * holds the element name and a nested list of its minor and major points (InspectionPointAdapter);
 * picture and remark requests of a point go to listenerRemark.
 */
public class InspectionElementAdapter extends RecyclerView.Adapter<InspectionElementAdapter.InspectionElementViewHolder> {
    private Context context;
    private List<InspectionElement> elements;
    private final InspectionData inspectionData;
    private final IUpdateItemInspectionPointRemark listenerRemark;

    public InspectionElementAdapter(List<InspectionElement> elements, InspectionData inspectionData, IUpdateItemInspectionPointRemark listenerRemark) {
        this.elements = elements;
        this.inspectionData = inspectionData;
        this.listenerRemark = listenerRemark;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    public void setElements(List<InspectionElement> elements) {
        this.elements = elements;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull InspectionElementViewHolder holder, int position) {
        holder.bind(elements.get(position));
    }

    @NonNull
    @Override
    public InspectionElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View item = LayoutInflater.from(context).inflate(R.layout.item_list_inspection_element, parent, false);
        return new InspectionElementViewHolder(item);
    }

    public class InspectionElementViewHolder extends RecyclerView.ViewHolder implements IUpdateItemInspectionPoint {
        private final TextView name;
        private final RecyclerView recyclerView;

        public InspectionElementViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_inspection_element_name);
            recyclerView = itemView.findViewById(R.id.recycler_view);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(itemView.getContext(), linearLayoutManager.getOrientation()));
        }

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

        public void bind(InspectionElement element) {
            // Resource ids -1 and -2 mean the element carries its own text (custom templates).
            if (element.getResourceId() == -1 || element.getResourceId() == -2) {
                name.setText(element.getText().toUpperCase());
            } else {
                name.setText(context.getString(element.getResourceId()).toUpperCase());
            }
            InspectionPointAdapter inspectionPointAdapter = new InspectionPointAdapter(element.getMinorDefects(), element.getMajorDefects(), inspectionData);
            inspectionPointAdapter.setListener(this);
            recyclerView.setAdapter(inspectionPointAdapter);
        }
    }
}
