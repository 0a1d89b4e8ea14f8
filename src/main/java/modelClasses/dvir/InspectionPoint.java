package modelClasses.dvir;

import java.io.Serializable;

/**
 * One item of a DVIR checklist. id is the point's index in its checklist; hosDefectId and
 * hosParentDefectId are the server's defect ids of the item and of its heading; reportId is the
 * form (DVIRFormTemplate code or custom template id) and categoryId its group. The text comes
 * from resourceId, or from resourceText when resourceId is -1 (custom templates). Each reviewer
 * stage keeps its own DVIRDefectsStatus ordinal. load marks a point taken from a stored report
 * whose current stage has not answered yet; reviewReport and inspector tell how such a point is
 * shown.
 */
public class InspectionPoint implements Serializable
{
    private final int id;
    private final int resourceId;
    private final int hosDefectId;
    private final int hosParentDefectId;
    private final int parentResourceId;
    private final int reportId;
    private final int categoryId;
    private String resourceText = "";
    private String parentResourceText = "";
    private boolean selected = false;
    private String remark = "";
    private int driverReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
    private int mechanicReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
    private int otherReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
    private boolean load = false;
    private boolean reviewReport = false;
    private int inspector = 0;

    public InspectionPoint(int id, int resourceId, int hosDefectId, int hosParentDefectId, int parentResourceId, int reportId, int categoryId)
    {
        this.id = id;
        this.resourceId = resourceId;
        this.hosDefectId = hosDefectId;
        this.hosParentDefectId = hosParentDefectId;
        this.parentResourceId = parentResourceId;
        this.reportId = reportId;
        this.categoryId = categoryId;
    }

    public InspectionPoint(int id, int resourceId, int hosDefectId, int hosParentDefectId, int parentResourceId, int reportId, int categoryId,
                           String resourceText, String parentResourceText)
    {
        this(id, resourceId, hosDefectId, hosParentDefectId, parentResourceId, reportId, categoryId);
        this.resourceText = resourceText;
        this.parentResourceText = parentResourceText;
    }

    public int getCategoryId() { return categoryId; }

    public int getDriverReviewSelected() { return driverReviewSelected; }

    public int getHosDefectId() { return hosDefectId; }

    public int getHosParentDefectId() { return hosParentDefectId; }

    public int getId() { return id; }

    public int getInspector() { return inspector; }

    public int getMechanicReviewSelected() { return mechanicReviewSelected; }

    public int getOtherReviewSelected() { return otherReviewSelected; }

    public int getParentResourceId() { return parentResourceId; }

    public String getRemark() { return remark; }

    public int getReportId() { return reportId; }

    public int getResourceId() { return resourceId; }

    public String getResourceText() { return resourceText; }

    // The answer of the stage a DVIRProgress code stands for: below CERTIFIED_BY_MECHANIC the
    // driver's, CERTIFIED_BY_MECHANIC the mechanic's, later stages the other reviewer's.
    public int getReviewSelected(int role)
    {
        if (role < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
            return driverReviewSelected;
        if (role == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
            return mechanicReviewSelected;
        return otherReviewSelected;
    }

    public boolean isLoad() { return load; }

    public boolean isReviewReport() { return reviewReport; }

    public boolean isSelected() { return selected; }

    public void setDriverReviewSelected(int driverReviewSelected) { this.driverReviewSelected = driverReviewSelected; }

    public void setInspector(int inspector) { this.inspector = inspector; }

    public void setLoad(boolean load) { this.load = load; }

    public void setMechanicReviewSelected(int mechanicReviewSelected) { this.mechanicReviewSelected = mechanicReviewSelected; }

    public void setOtherReviewSelected(int otherReviewSelected) { this.otherReviewSelected = otherReviewSelected; }

    public void setRemark(String remark) { this.remark = remark; }

    public void setReviewReport(boolean reviewReport) { this.reviewReport = reviewReport; }

    public void setSelected(boolean selected) { this.selected = selected; }
}
