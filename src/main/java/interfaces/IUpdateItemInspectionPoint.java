package interfaces;

import modelClasses.dvir.InspectionPoint;

/**
 * Changes on an inspection point row: its state, or a request to add a remark or a picture.
 */
public interface IUpdateItemInspectionPoint {
    void OnChangedItem();

    void OnChangedItemRemark(InspectionPoint inspectionPoint, int position);

    void OnChangedItemPicture(InspectionPoint inspectionPoint, int position);
}
