package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The defects of every asset of a DVIR, the vehicle first. Stored as JSON in
 * dvirReport.DefectiveItems.
 */
public class ListAssetDVIRDefect implements Serializable
{
    private List<AssetDVIRDefect> assetDVIRDefects = new ArrayList<>();

    public List<AssetDVIRDefect> getAssetDVIRDefects() { return assetDVIRDefects; }
}
