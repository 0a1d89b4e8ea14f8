/*
 * Converts one DVIR report between three forms: a SQLite row through ConvertToValues and
 * ConvertToEntity, a server download through convertReportServiceToReportRequest, and the
 * Java-serialized object that Serializable allows. The defect list and the reviewer entries are
 * stored as Gson JSON text inside their columns. Each reader replaces a null JSON result or a null
 * server list with an empty container, so those two fields are non-null after a read. The
 * getDriverData, getMechanicData and getOtherData lookups search the reviewer entries by
 * DVIReviewer code. Neither write path carries the local id, so only ConvertToEntity gives an
 * object its row identity.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.ListAssetDVIRDefect;
import modelClasses.dvir.UploadDVIRReportRequest;

/**
 * A DVIR report as kept for upload and for the report lists: a row of dvirReport. Column names
 * that differ: localDVIRReportId is DVIRReportId (assigned by the database), fileName PDFFileName,
 * fileNameFull PDFFileNameFull, status FileStatus (0 data to send, 1 full file to send, 2 done),
 * driverName/driverLastName firstName/lastName, listAssetDVIRDefect DefectiveItems and
 * additionalData additionalDataReport (both JSON). customTemplateIds (the template of each asset,
 * vehicle first) only lives in memory until it is written into the asset defects.
 */
public class ReportService implements Serializable
{
    /**
     * Stays 0 until ConvertToEntity copies the database-assigned DVIRReportId. A report built only
     * from a server download keeps 0, because convertReportServiceToReportRequest never sets it.
     */
    private int localDVIRReportId = 0;
    private int hosDriverId = 0;
    private long timestamp = 0;
    private String fileName = "";
    private String tractorNumber = "";
    private String trailerNumber = "";
    private int condition = 0;
    private String remark = "";
    private int appVersion = 0;
    private int status = 0;
    private int wifiOnly = 0;
    private String fileNameFull = "";
    private int hosAssetId = 0;
    private int hosClientId = 0;
    private int hosClientTimeZoneId = 0;
    private String driverName = "";
    private String driverLastName = "";
    private ListAssetDVIRDefect listAssetDVIRDefect = new ListAssetDVIRDefect();
    private int reportType = 1;
    /**
     * This field is a boxed Integer, so it can hold null; ConvertToValues would then put a null
     * column value, which ConvertToEntity reads back as 0 through getInt.
     */
    private Integer reportProgress = 2;
    private long timeElapsed = 0;
    private int lastInspector = 1;
    private String formTemplate = "";
    private List<AdditionalDataReportService> additionalData = new ArrayList<>();
    /**
     * The server's report id, taken from the request's DVIRReportId. It is kept apart from
     * localDVIRReportId, which only the local database assigns.
     */
    private int hosDVIRReportId = 0;
    /**
     * The field is transient, so Java deserialization leaves it null rather than an empty list,
     * and Gson skips it as well. getCustomTemplateIds recreates it on demand, and ConvertToValues
     * never writes it.
     */
    private transient List<Integer> customTemplateIds = new ArrayList<>();

    // The local id is left out: the database assigns it, and updates select the row by it.
    public ContentValues ConvertToValues()
    {
        // A new Gson instance is made for each call; it only serializes the two JSON columns
        // below.
        Gson gson = new Gson();
        ContentValues values = new ContentValues();

        values.put("hosDriverId", getHosDriverId());
        values.put("timestamp", getTimestamp());
        values.put("PDFFileName", getFileName());
        values.put("tractorNumber", getTractorNumber());
        values.put("trailerNumber", getTrailerNumber());
        values.put("Condition", getCondition());
        values.put("remark", getRemark());
        // AppVersion is written as text, while ConvertToEntity reads it back with getInt.
        values.put("AppVersion", String.valueOf(getAppVersion()));
        values.put("FileStatus", getStatus());
        values.put("WifiOnly", getWifiOnly());
        values.put("PDFFileNameFull", getFileNameFull());
        values.put("hosAssetId", getHosAssetId());
        values.put("hosClientId", getHosClientId());
        values.put("hosClientTimeZoneId", getHosClientTimeZoneId());
        values.put("firstName", getDriverName());
        values.put("lastName", getDriverLastName());
        // The whole defect object becomes one JSON string. Anything held only in customTemplateIds
        // is not part of it.
        values.put("DefectiveItems", gson.toJson(getListAssetDVIRDefect()));
        values.put("ReportType", getReportType());
        values.put("ReportProgress", getReportProgress());
        values.put("TimeElapsed", getTimeElapsed());
        values.put("LastInspector", getLastInspector());
        values.put("formTemplate", getFormTemplate());
        values.put("additionalDataReport", gson.toJson(getAdditionalData()));
        values.put("hosDVIRReportId", getHosDVIRReportId());

        return values;
    }

    /**
     * Lint warns that getColumnIndex can return -1. If the cursor lacks a column, the read at that
     * index throws instead of returning a default.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        Gson gson = new Gson();

        // This is the only place the local row id is loaded. Updates depend on it being read
        // before the object is written back.
        setLocalDVIRReportId(cursor.getInt(cursor.getColumnIndex("DVIRReportId")));
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        setFileName(cursor.getString(cursor.getColumnIndex("PDFFileName")));
        setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
        setTrailerNumber(cursor.getString(cursor.getColumnIndex("trailerNumber")));
        setCondition(cursor.getInt(cursor.getColumnIndex("Condition")));
        setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        setAppVersion(cursor.getInt(cursor.getColumnIndex("AppVersion")));
        setStatus(cursor.getInt(cursor.getColumnIndex("FileStatus")));
        setWifiOnly(cursor.getInt(cursor.getColumnIndex("WifiOnly")));
        setFileNameFull(cursor.getString(cursor.getColumnIndex("PDFFileNameFull")));
        setHosAssetId(cursor.getInt(cursor.getColumnIndex("hosAssetId")));
        setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        setHosClientTimeZoneId(cursor.getInt(cursor.getColumnIndex("hosClientTimeZoneId")));
        setDriverName(cursor.getString(cursor.getColumnIndex("firstName")));
        setDriverLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        // Gson returns null for a null or empty JSON string, so a row with no defects still ends
        // up with an empty ListAssetDVIRDefect.
        ListAssetDVIRDefect defects = gson.fromJson(cursor.getString(cursor.getColumnIndex("DefectiveItems")), ListAssetDVIRDefect.class);
        setListAssetDVIRDefect(defects != null ? defects : new ListAssetDVIRDefect());
        setReportType(cursor.getInt(cursor.getColumnIndex("ReportType")));
        setReportProgress(cursor.getInt(cursor.getColumnIndex("ReportProgress")));
        setTimeElapsed(cursor.getLong(cursor.getColumnIndex("TimeElapsed")));
        setLastInspector(cursor.getInt(cursor.getColumnIndex("LastInspector")));
        setFormTemplate(cursor.getString(cursor.getColumnIndex("formTemplate")));
        // A TypeToken carries the generic element type, which List.class alone would lose to
        // erasure. Without it Gson would not build AdditionalDataReportService elements.
        List<AdditionalDataReportService> data = gson.fromJson(cursor.getString(cursor.getColumnIndex("additionalDataReport")),
                new TypeToken<List<AdditionalDataReportService>>() {}.getType());
        // The field is assigned directly because no setter exists for it. A null parse result
        // becomes an empty list, so getReviewerData can iterate it.
        additionalData = data != null ? data : new ArrayList<>();
        setHosDVIRReportId(cursor.getInt(cursor.getColumnIndex("hosDVIRReportId")));
    }

    // Takes a report downloaded from the server.
    public void convertReportServiceToReportRequest(UploadDVIRReportRequest request)
    {
        // The server report id goes into hosDVIRReportId. localDVIRReportId, status, wifiOnly and
        // customTemplateIds keep whatever values this object already had.
        setHosDVIRReportId(request.getDVIRReportId());
        setHosDriverId(request.getHOSDriverId());
        setHosClientId(request.getHOSClientId());
        setHosClientTimeZoneId(request.getHOSClientTimeZoneId());
        setHosAssetId(request.getHOSAssetId());
        setTimestamp(request.getTimestamp());
        setFileName(request.getPDFFileName());
        setFileNameFull(request.getPDFFileNameFull());
        setTractorNumber(request.getTractorNumber());
        setTrailerNumber(request.getTrailerNumber());
        setCondition(request.getCondition());
        setRemark(request.getRemark());
        setAppVersion(request.getAppVersion());
        setDriverName(request.getFirstName());
        setDriverLastName(request.getLastName());
        // A download without defects gets an empty defect object instead of null, matching what
        // ConvertToEntity produces.
        setListAssetDVIRDefect(request.getDefectiveItems() != null ? request.getDefectiveItems() : new ListAssetDVIRDefect());
        setReportType(request.getReportType());
        setReportProgress(request.getReportProgress());
        setTimeElapsed(request.getTimeElapsed());
        setLastInspector(request.getLastInspector());
        setFormTemplate(request.getFormTemplate());
        // As with the defects, a missing reviewer list becomes empty, so the reviewer getters
        // return null instead of throwing.
        additionalData = request.getAdditionalData() != null ? request.getAdditionalData() : new ArrayList<>();
    }

    // The entry of the reviewer with that DVIReviewer code, or null.
    private AdditionalDataReportService getReviewerData(int typeReviewer)
    {
        // This is a linear scan that returns the first entry with a matching code, so a duplicate
        // code later in the list is never returned. An empty list gives null.
        for (AdditionalDataReportService data : additionalData)
        {
            if (data.getTypeReviewer() == typeReviewer)
                return data;
        }
        return null;
    }

    public List<AdditionalDataReportService> getAdditionalData() { return additionalData; }

    public int getAppVersion() { return appVersion; }

    public int getCondition() { return condition; }

    /**
     * The field is rebuilt lazily because a deserialized report arrives with it null (see the
     * field). Callers can add to the returned list directly.
     */
    public List<Integer> getCustomTemplateIds()
    {
        if (customTemplateIds == null)
            customTemplateIds = new ArrayList<>();
        return customTemplateIds;
    }

    /**
     * Returns null when no driver entry exists, for example on a freshly built report whose
     * additionalData list is empty.
     */
    public AdditionalDataReportService getDriverData() { return getReviewerData(DVIReviewer.DRIVER.getCode()); }

    public String getDriverLastName() { return driverLastName; }

    public String getDriverName() { return driverName; }

    public String getFileName() { return fileName; }

    public String getFileNameFull() { return fileNameFull; }

    public String getFormTemplate() { return formTemplate; }

    public int getHosAssetId() { return hosAssetId; }

    public int getHosClientId() { return hosClientId; }

    public int getHosClientTimeZoneId() { return hosClientTimeZoneId; }

    public int getHosDVIRReportId() { return hosDVIRReportId; }

    public int getHosDriverId() { return hosDriverId; }

    public int getLastInspector() { return lastInspector; }

    public ListAssetDVIRDefect getListAssetDVIRDefect() { return listAssetDVIRDefect; }

    public int getLocalDVIRReportId() { return localDVIRReportId; }

    /**
     * Works the same way as getDriverData, with the mechanic code; it returns null when there is
     * no mechanic entry.
     */
    public AdditionalDataReportService getMechanicData() { return getReviewerData(DVIReviewer.MECHANIC.getCode()); }

    public AdditionalDataReportService getOtherData() { return getReviewerData(DVIReviewer.OTHER.getCode()); }

    public String getRemark() { return remark; }

    public Integer getReportProgress() { return reportProgress; }

    public int getReportType() { return reportType; }

    public int getStatus() { return status; }

    public long getTimeElapsed() { return timeElapsed; }

    public long getTimestamp() { return timestamp; }

    public String getTractorNumber() { return tractorNumber; }

    public String getTrailerNumber() { return trailerNumber; }

    public int getWifiOnly() { return wifiOnly; }

    public void setAppVersion(int appVersion) { this.appVersion = appVersion; }

    public void setCondition(int condition) { this.condition = condition; }

    public void setDriverLastName(String driverLastName) { this.driverLastName = driverLastName; }

    public void setDriverName(String driverName) { this.driverName = driverName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setFileNameFull(String fileNameFull) { this.fileNameFull = fileNameFull; }

    public void setFormTemplate(String formTemplate) { this.formTemplate = formTemplate; }

    public void setHosAssetId(int hosAssetId) { this.hosAssetId = hosAssetId; }

    public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }

    public void setHosClientTimeZoneId(int hosClientTimeZoneId) { this.hosClientTimeZoneId = hosClientTimeZoneId; }

    public void setHosDVIRReportId(int hosDVIRReportId) { this.hosDVIRReportId = hosDVIRReportId; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setLastInspector(int lastInspector) { this.lastInspector = lastInspector; }

    public void setListAssetDVIRDefect(ListAssetDVIRDefect listAssetDVIRDefect) { this.listAssetDVIRDefect = listAssetDVIRDefect; }

    public void setLocalDVIRReportId(int localDVIRReportId) { this.localDVIRReportId = localDVIRReportId; }

    public void setRemark(String remark) { this.remark = remark; }

    /**
     * Accepts null; see the field for how a null value is stored and read back.
     */
    public void setReportProgress(Integer reportProgress) { this.reportProgress = reportProgress; }

    public void setReportType(int reportType) { this.reportType = reportType; }

    public void setStatus(int status) { this.status = status; }

    public void setTimeElapsed(long timeElapsed) { this.timeElapsed = timeElapsed; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }

    public void setTrailerNumber(String trailerNumber) { this.trailerNumber = trailerNumber; }

    public void setWifiOnly(int wifiOnly) { this.wifiOnly = wifiOnly; }
}
