package modelClasses.dvir;

import java.util.List;

import modelClasses.Asset;
import modelClasses.Report;

/**
 * Counts the remark text a DVIR sends, which the server limits in length.
 */
public class CalculateDVIRRemarksCharacterLimits
{
    /**
     * The report's remarks plus the remarks of every checked point of the vehicle and of the
     * trailers inspected (one checklist per trailer of the list, in order).
     */
    public static int calculateRemarksLength(Report report, List<Asset> trailers)
    {
        int length = 0;
        if (report == null)
            return length;

        if (report.getRemarks() != null)
            length += report.getRemarks().length();

        if (report.getVehicleInspectionData() != null)
            length += countRemarks(report.getVehicleInspectionData());

        List<TrailerInspectionData> trailerData = report.getListTrailerInspectionData();
        if (trailerData != null && trailers != null)
        {
            for (int i = 0; i < trailerData.size() && i < trailers.size(); i++)
                length += countRemarks(trailerData.get(i));
        }
        return length;
    }

    private static int countRemarks(InspectionData inspectionData)
    {
        int length = 0;
        for (InspectionElement element : inspectionData.getElements())
        {
            for (InspectionPoint point : element.getMinorDefects())
                if (point.isSelected() && point.getRemark() != null)
                    length += point.getRemark().length();
            for (InspectionPoint point : element.getMajorDefects())
                if (point.isSelected() && point.getRemark() != null)
                    length += point.getRemark().length();
        }
        return length;
    }
}
