package modelClasses.dvir;

import java.io.Serializable;

/**
 * A defect of an asset in a DVIR as stored and sent: the server's defect id and that of its
 * heading (0 for a heading), the remark and each reviewer's DVIRDefectsStatus ordinal.
 */
public class DefectItem implements Serializable
{
    private int defectId = 0;
    private int parentDefectId = 0;
    private String remark = "";
    private int driverReviewSelected = 0;
    private int mechanicReviewSelected = 0;
    private int otherReviewSelected = 0;

    public int getDefectId() { return defectId; }

    public int getDriverReviewSelected() { return driverReviewSelected; }

    public int getMechanicReviewSelected() { return mechanicReviewSelected; }

    public int getOtherReviewSelected() { return otherReviewSelected; }

    public int getParentDefectId() { return parentDefectId; }

    public String getRemark() { return remark; }

    public void setDefectId(int defectId) { this.defectId = defectId; }

    public void setDriverReviewSelected(int driverReviewSelected) { this.driverReviewSelected = driverReviewSelected; }

    public void setMechanicReviewSelected(int mechanicReviewSelected) { this.mechanicReviewSelected = mechanicReviewSelected; }

    public void setOtherReviewSelected(int otherReviewSelected) { this.otherReviewSelected = otherReviewSelected; }

    public void setParentDefectId(int parentDefectId) { this.parentDefectId = parentDefectId; }

    public void setRemark(String remark) { this.remark = remark; }
}
