package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The checklist of one asset of a DVIR: its elements and the asset (id and number) it is for.
 */
public class InspectionData implements Serializable
{
    private final List<InspectionElement> elements = new ArrayList<>();
    private Integer assetId = 0;
    private String assetNumber = "";

    public Integer getAssetId() { return assetId; }

    public String getAssetNumber() { return assetNumber; }

    public List<InspectionElement> getElements() { return elements; }

    public void setAssetId(Integer assetId) { this.assetId = assetId; }

    public void setAssetNumber(String assetNumber) { this.assetNumber = assetNumber; }

    // Copies the selection of the point to the point with the same id in this checklist.
    public void updateInspectionPoint(InspectionPoint point)
    {
        for (InspectionElement element : elements)
        {
            if (element.updatePoint(point.getId(), point.isSelected()))
                return;
        }
    }

    /**
     * Marks as defective the points of a defect stored in an earlier report (matched by server
     * defect id), with its remark and the reviewers' answers. A report already certified by a
     * mechanic has its own answers for the later stages, so its points are not marked as loaded.
     */
    public void updateInspectionPointByHosDefectId(DefectItem defectItem, boolean reviewReport, boolean isCertified, int lastInspector)
    {
        for (InspectionElement element : elements)
        {
            List<InspectionPoint> points = new ArrayList<>(element.getMinorDefects());
            points.addAll(element.getMajorDefects());
            for (InspectionPoint point : points)
            {
                if (point.getHosDefectId() == defectItem.getDefectId())
                {
                    point.setSelected(true);
                    point.setRemark(defectItem.getRemark() == null ? "" : defectItem.getRemark());
                    point.setDriverReviewSelected(defectItem.getDriverReviewSelected());
                    point.setMechanicReviewSelected(defectItem.getMechanicReviewSelected());
                    point.setOtherReviewSelected(defectItem.getOtherReviewSelected());
                    point.setReviewReport(reviewReport);
                    point.setLoad(!isCertified);
                    point.setInspector(lastInspector);
                }
            }
        }
    }
}
