package interfaces;

import modelClasses.dvir.InspectionPoint;

/**
 * A remark or a picture is asked for an inspection point.
 */
public interface IUpdateItemInspectionPointRemark {
    void OnChangedItemRemark(InspectionPoint inspectionPoint, int position);

    void OnChangedItemPicture(InspectionPoint inspectionPoint, int position);
}
