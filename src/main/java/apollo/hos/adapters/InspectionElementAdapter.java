package apollo.hos.adapters;

import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import helios.hos.adapters.VsInspectionElementAdapter;

import interfaces.IUpdateItemInspectionPoint;
import interfaces.IUpdateItemInspectionPointRemark;

import java.util.List;

import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionElement;

/**
 * Outer list of the inspection elements of the tractor and trailer inspection pages: the list of
 * VsInspectionElementAdapter with this screen's row layout and its points in InspectionPointAdapter.
 */
public class InspectionElementAdapter extends VsInspectionElementAdapter {

    public InspectionElementAdapter(List<InspectionElement> elements, InspectionData inspectionData, IUpdateItemInspectionPointRemark listenerRemark) {
        super(elements, inspectionData, listenerRemark);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_list_inspection_element;
    }

    @Override
    protected RecyclerView.Adapter<?> pointAdapter(InspectionElement element, IUpdateItemInspectionPoint listener) {
        InspectionPointAdapter inspectionPointAdapter = new InspectionPointAdapter(element.getMinorDefects(), element.getMajorDefects(), inspectionData);
        inspectionPointAdapter.setListener(listener);
        return inspectionPointAdapter;
    }
}
