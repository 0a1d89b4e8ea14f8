package modelClasses.dvir;

import java.io.Serializable;

/**
 * A checklist item as described to the server: its defect id, heading id, text, form (report id)
 * and group (category id).
 */
public class DefectItemFillServer implements Serializable
{
    private int defectId = 0;
    private int parentDefectId = 0;
    private String description = "";
    private int reportId = 0;
    private int categoryId = 0;

    public int getDefectId() { return defectId; }

    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }

    public void setDefectId(int defectId) { this.defectId = defectId; }

    public void setDescription(String description) { this.description = description; }

    public void setParentDefectId(int parentDefectId) { this.parentDefectId = parentDefectId; }

    public void setReportId(int reportId) { this.reportId = reportId; }
}
