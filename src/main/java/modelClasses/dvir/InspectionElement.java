package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A heading of a DVIR checklist with its minor and major defect points. hosHeaderDefectId is the
 * server's defect id of the heading (0 when it has none). The heading text comes from resourceId,
 * or from text when resourceId is negative (custom templates).
 */
public class InspectionElement implements Serializable
{
    private final int resourceId;
    private final int hosHeaderDefectId;
    private final int reportId;
    private final int categoryId;
    private String text = "";
    private final List<InspectionPoint> minorDefects = new ArrayList<>();
    private final List<InspectionPoint> majorDefects = new ArrayList<>();

    public InspectionElement(int resourceId, int hosHeaderDefectId, int reportId, int categoryId)
    {
        this.resourceId = resourceId;
        this.hosHeaderDefectId = hosHeaderDefectId;
        this.reportId = reportId;
        this.categoryId = categoryId;
    }

    public InspectionElement(int resourceId, int hosHeaderDefectId, int reportId, int categoryId, String text)
    {
        this(resourceId, hosHeaderDefectId, reportId, categoryId);
        this.text = text;
    }

    public int getHosHeaderDefectId() { return hosHeaderDefectId; }

    public List<InspectionPoint> getMajorDefects() { return majorDefects; }

    public List<InspectionPoint> getMinorDefects() { return minorDefects; }

    public int getResourceId() { return resourceId; }

    public String getText() { return text; }

    // Checks or clears every point. As with a tap on a point, a checked point needs repair in the
    // driver's answer and a cleared one has no answer and no remark.
    public void selectAll(boolean selected)
    {
        List<InspectionPoint> points = new ArrayList<>(minorDefects);
        points.addAll(majorDefects);
        for (InspectionPoint point : points)
        {
            point.setSelected(selected);
            if (selected)
            {
                point.setDriverReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
            } else
            {
                point.setDriverReviewSelected(DVIRDefectsStatus.UNKNOWN.ordinal());
                point.setRemark("");
            }
        }
    }

    // Sets the selection of the point with that id. False when this element has no such point.
    public boolean updatePoint(int id, boolean selected)
    {
        for (InspectionPoint point : minorDefects)
        {
            if (point.getId() == id)
            {
                point.setSelected(selected);
                return true;
            }
        }
        for (InspectionPoint point : majorDefects)
        {
            if (point.getId() == id)
            {
                point.setSelected(selected);
                return true;
            }
        }
        return false;
    }
}
