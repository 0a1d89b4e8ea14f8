package modelClasses.viewObjects;

/**
 * The annotation a driver picks for a duty status change: the remark text built from the choices,
 * and any text typed under "other".
 */
public class RemarkVO
{
    private String remark = "";
    private String other = "";

    public String getRemark() { return remark; }

    public void setOther(String other) { this.other = other; }

    public void setRemark(String remark) { this.remark = remark; }
}
