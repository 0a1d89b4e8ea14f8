/*
 * Groups the defects found on one asset with the asset data a DVIR sends for it. Fields are set
 * one by one, and defects are added to the list that getDefectiveItems returns.
 */
package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The defects of one asset of a DVIR (assetType 0 the vehicle, 1 a trailer) with the asset's
 * data and the template (custom template id or form code) it was inspected on.
 */
public class AssetDVIRDefect implements Serializable
{
    /**
     * Only 0 and 1 are given a meaning in the class comment; the setter does not check the value.
     */
    private int assetType = 0;
    private Integer hosAssetId = 0;
    private int hosAssetSubTypeId = 0;
    private String assetNumber = "";
    private String assetVin = "";
    private String assetPlate = "";
    private String assetRegistrationState = "";
    private int templateId = 0;
    /**
     * Has no setter, so defects are added through the list that getDefectiveItems returns; that
     * list is the field itself.
     */
    private List<DefectItem> defectiveItems = new ArrayList<>();

    public String getAssetNumber() { return assetNumber; }

    public List<DefectItem> getDefectiveItems() { return defectiveItems; }

    public Integer getHosAssetId() { return hosAssetId; }

    public int getTemplateId() { return templateId; }

    public void setAssetNumber(String assetNumber) { this.assetNumber = assetNumber; }

    public void setAssetPlate(String assetPlate) { this.assetPlate = assetPlate; }

    public void setAssetRegistrationState(String assetRegistrationState) { this.assetRegistrationState = assetRegistrationState; }

    public void setAssetType(int assetType) { this.assetType = assetType; }

    public void setAssetVin(String assetVin) { this.assetVin = assetVin; }

    public void setHosAssetId(Integer hosAssetId) { this.hosAssetId = hosAssetId; }

    public void setHosAssetSubTypeId(int hosAssetSubTypeId) { this.hosAssetSubTypeId = hosAssetSubTypeId; }

    public void setTemplateId(int templateId) { this.templateId = templateId; }
}
