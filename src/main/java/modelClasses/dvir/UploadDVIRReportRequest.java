/*
 * Moves one DVIR report between the app's ReportService model and the server.
 * convertReportServiceToReportRequest copies each value across and encodes the PDF bytes, and the
 * getters read back a report the server sent. Because Gson writes the field names, renaming a
 * field changes the JSON key the server sees.
 */
package modelClasses.dvir;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import modelClasses.AdditionalDataReportService;
import modelClasses.ReportService;

/**
 * A DVIR report in the server's form: sent with UploadDVIRReportWithDefects3 (File holding the
 * report PDF as Base64) and returned by GetLastDVIRReportByTractor. Gson writes the field names.
 */
public class UploadDVIRReportRequest
{
    private int DVIRReportId;
    private int HOSDriverId;
    private int HOSClientId;
    private int HOSClientTimeZoneId;
    private int HOSAssetId;
    private long Timestamp;
    private String PDFFileName;
    private String PDFFileNameFull;
    private String TractorNumber;
    private String TrailerNumber;
    private int Condition;
    private String Remark;
    private int AppVersion;
    private String FirstName;
    private String LastName;
    /**
     * Gson writes this as a nested object of per-asset defects, vehicle first.
     */
    private ListAssetDVIRDefect DefectiveItems;
    private int ReportType;
    private int ReportProgress;
    private long TimeElapsed;
    private int LastInspector;
    /**
     * The template as text; DVIRFormTemplate.getDDVIRFormTemplateByName turns it back and gives
     * UNITED_STATES for text it does not know.
     */
    private String FormTemplate;
    private List<AdditionalDataReportService> AdditionalData;
    /**
     * After conversion this is an empty string, not null, when no bytes were given.
     */
    private String File;

    /**
     * Fills every field from reportService in one pass, replacing earlier values. reportService
     * must be non-null, and getAdditionalData must not return null, because its list is handed to
     * new ArrayList.
     */
    public void convertReportServiceToReportRequest(ReportService reportService, byte[] data)
    {
        DVIRReportId = reportService.getHosDVIRReportId();
        HOSDriverId = reportService.getHosDriverId();
        HOSClientId = reportService.getHosClientId();
        HOSClientTimeZoneId = reportService.getHosClientTimeZoneId();
        HOSAssetId = reportService.getHosAssetId();
        Timestamp = reportService.getTimestamp();
        PDFFileName = reportService.getFileName();
        PDFFileNameFull = reportService.getFileNameFull();
        TractorNumber = reportService.getTractorNumber();
        TrailerNumber = reportService.getTrailerNumber();
        Condition = reportService.getCondition();
        Remark = reportService.getRemark();
        AppVersion = reportService.getAppVersion();
        FirstName = reportService.getDriverName();
        LastName = reportService.getDriverLastName();
        DefectiveItems = reportService.getListAssetDVIRDefect();
        ReportType = reportService.getReportType();
        // getReportProgress returns a boxed value that can be null, and unboxing null would throw,
        // so an unset stage becomes 0, which is below IN_PROGRESS (1).
        ReportProgress = reportService.getReportProgress() != null ? reportService.getReportProgress() : 0;
        TimeElapsed = reportService.getTimeElapsed();
        LastInspector = reportService.getLastInspector();
        FormTemplate = reportService.getFormTemplate();
        // A copy, so later changes to the service's list do not change what is sent.
        AdditionalData = new ArrayList<>(reportService.getAdditionalData());
        // NO_WRAP keeps the Base64 text on one line with no newline characters; for example 3
        // bytes become 4 characters.
        File = data != null ? Base64.encodeToString(data, Base64.NO_WRAP) : "";
    }

    public List<AdditionalDataReportService> getAdditionalData() { return AdditionalData; }

    public int getAppVersion() { return AppVersion; }

    public int getCondition() { return Condition; }

    public ListAssetDVIRDefect getDefectiveItems() { return DefectiveItems; }

    public int getDVIRReportId() { return DVIRReportId; }

    public String getFirstName() { return FirstName; }

    public String getFormTemplate() { return FormTemplate; }

    public int getHOSAssetId() { return HOSAssetId; }

    public int getHOSClientId() { return HOSClientId; }

    public int getHOSClientTimeZoneId() { return HOSClientTimeZoneId; }

    public int getHOSDriverId() { return HOSDriverId; }

    public int getLastInspector() { return LastInspector; }

    public String getLastName() { return LastName; }

    public String getPDFFileName() { return PDFFileName; }

    public String getPDFFileNameFull() { return PDFFileNameFull; }

    public String getRemark() { return Remark; }

    public int getReportProgress() { return ReportProgress; }

    public int getReportType() { return ReportType; }

    public long getTimeElapsed() { return TimeElapsed; }

    public long getTimestamp() { return Timestamp; }

    public String getTractorNumber() { return TractorNumber; }

    public String getTrailerNumber() { return TrailerNumber; }
}
