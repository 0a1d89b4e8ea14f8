/*
 * Maps a document between three forms: a table_document row, a record downloaded from the server,
 * and an upload that carries the picture as text. ConvertToValues writes the row and
 * ConvertToEntity reads it back. convertToDocumentResponse fills the fields from a server record,
 * and EncodeDocument puts the picture bytes into file before an upload. Every form goes through
 * the same fields, so a column name has to match in ConvertToValues, ConvertToEntity and the
 * table.
 */
package modelClasses.document;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.io.Serializable;

import modelClasses.requests.DocumentRequest;

/**
 * A driver document (bill of lading, scale ticket, ...) with its picture: a row of
 * table_document. localDocumentId is assigned by the database and hosDocumentId by the server;
 * originDocument is the column documentOrigin. file holds the Base64 picture only while it is
 * being uploaded. timestamp and serverTimestamp are in seconds.
 */
public class Document implements Serializable
{
    /**
     * Stays 0 on a new object until ConvertToEntity reads the id the database assigned.
     */
    private int localDocumentId = 0;
    /**
     * An Integer, unlike the other ids, because it takes the server's document id straight from
     * the request in convertToDocumentResponse.
     */
    private Integer hosDocumentId = 0;
    /**
     * A new object defaults to the IFTA receipt code, the same default as the column, so it
     * matches a row inserted without a type.
     */
    private int documentType = DocType.RECEIPT_IFTA.getCode();
    private String referenceNumber = "";
    private String notes = "";
    private String fileName = "";
    private long timestamp = 0;
    private int hosDriverId = 0;
    private String location = "";
    private int hosClientId = 0;
    private int hosAccountId = 0;
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Empty unless EncodeDocument has run; convertToDocumentResponse empties it again.
     */
    private String file = "";
    /**
     * Defaults to COMPLETED, so a new object counts as uploaded until a caller sets one of the add
     * or update states.
     */
    private int status = DocUploadStatus.COMPLETED.ordinal();
    /**
     * 1 unless a stored row says otherwise; neither conversion from the server nor EncodeDocument
     * changes it.
     */
    private int canEdit = 1;
    private long serverTimestamp = 0;
    private int originDocument = DocOrigin.UNKNOWN.ordinal();
    private String filePath = "";

    // The local id is left out: the database assigns it, and updates select the row by it.
    public ContentValues ConvertToValues()
    {
        // Each column except localDocumentId is written, including file, so the Base64 picture is
        // saved in the row while it waits to be uploaded.
        ContentValues values = new ContentValues();

        values.put("hosDocumentId", getHosDocumentId());
        values.put("documentType", getDocumentType());
        values.put("referenceNumber", getReferenceNumber());
        values.put("notes", getNotes());
        values.put("fileName", getFileName());
        values.put("timestamp", getTimestamp());
        values.put("hosDriverId", getHosDriverId());
        values.put("location", getLocation());
        values.put("hosClientId", getHosClientId());
        values.put("hosAccountId", getHosAccountId());
        values.put("latitude", getLatitude());
        values.put("longitude", getLongitude());
        values.put("file", getFile());
        values.put("status", getStatus());
        values.put("canEdit", getCanEdit());
        values.put("serverTimestamp", getServerTimestamp());
        values.put("documentOrigin", getOriginDocument());
        values.put("filePath", getFilePath());

        return values;
    }

    /**
     * Silences the lint warning that getColumnIndex can return -1, so every column named below
     * must be in the cursor's projection.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        setLocalDocumentId(cursor.getInt(cursor.getColumnIndex("localDocumentId")));
        setHosDocumentId(cursor.getInt(cursor.getColumnIndex("hosDocumentId")));
        setDocumentType(cursor.getInt(cursor.getColumnIndex("documentType")));
        setReferenceNumber(cursor.getString(cursor.getColumnIndex("referenceNumber")));
        setNotes(cursor.getString(cursor.getColumnIndex("notes")));
        setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        // Written directly because the class has no setter for location.
        location = cursor.getString(cursor.getColumnIndex("location"));
        setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        setHosAccountId(cursor.getInt(cursor.getColumnIndex("hosAccountId")));
        setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        setFile(cursor.getString(cursor.getColumnIndex("file")));
        setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        setCanEdit(cursor.getInt(cursor.getColumnIndex("canEdit")));
        setServerTimestamp(cursor.getLong(cursor.getColumnIndex("serverTimestamp")));
        setOriginDocument(cursor.getInt(cursor.getColumnIndex("documentOrigin")));
        setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
    }

    // Takes a document downloaded from the server. It is stored as already uploaded.
    public void convertToDocumentResponse(DocumentRequest request)
    {
        // Only server fields are copied, so localDocumentId, canEdit and filePath keep whatever
        // values this object already had.
        setHosDocumentId(request.getHOSDriverDocId());
        setHosDriverId(request.getHOSDriverId());
        setHosClientId(request.getHOSClientId());
        setHosAccountId(request.getHOSAccountId());
        setDocumentType(request.getDocumentType());
        // A null from the server becomes "", so ConvertToValues never writes null into these text
        // columns or into location.
        setReferenceNumber(request.getReferenceNumber() == null ? "" : request.getReferenceNumber());
        setNotes(request.getNotes() == null ? "" : request.getNotes());
        setFileName(request.getFileName() == null ? "" : request.getFileName());
        setTimestamp(request.getTimestamp());
        location = request.getLocation() == null ? "" : request.getLocation();
        setLatitude(request.getLatitude());
        setLongitude(request.getLongitude());
        // A downloaded record carries no picture body, so any Base64 text left from an earlier use
        // of this object is cleared.
        setFile("");
        setServerTimestamp(request.getServerTimestamp());
        // The origin is taken from the server record as sent, not recomputed on the device.
        setOriginDocument(request.getDocumentOrigin());
        // Set last, so whatever state the object held before is overwritten and the record is not
        // queued for upload.
        setStatus(DocUploadStatus.COMPLETED.ordinal());
    }

    // Keeps the picture as Base64 text in file, the form the upload sends.
    public void EncodeDocument(byte[] bytes)
    {
        // NO_WRAP keeps the text on one line with no line breaks; the length is 4 characters per 3
        // bytes, rounded up, so 10 bytes give 16 characters.
        setFile(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    public int getCanEdit() { return canEdit; }

    public int getDocumentType() { return documentType; }

    public String getFile() { return file; }

    public String getFileName() { return fileName; }

    public String getFilePath() { return filePath; }

    public int getHosAccountId() { return hosAccountId; }

    public int getHosClientId() { return hosClientId; }

    public Integer getHosDocumentId() { return hosDocumentId; }

    public int getHosDriverId() { return hosDriverId; }

    public double getLatitude() { return latitude; }

    public int getLocalDocumentId() { return localDocumentId; }

    public String getLocation() { return location; }

    public double getLongitude() { return longitude; }

    public String getNotes() { return notes; }

    public int getOriginDocument() { return originDocument; }

    public String getReferenceNumber() { return referenceNumber; }

    public long getServerTimestamp() { return serverTimestamp; }

    public int getStatus() { return status; }

    public long getTimestamp() { return timestamp; }

    public void setCanEdit(int canEdit) { this.canEdit = canEdit; }

    public void setDocumentType(int documentType) { this.documentType = documentType; }

    public void setFile(String file) { this.file = file; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public void setHosAccountId(int hosAccountId) { this.hosAccountId = hosAccountId; }

    public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }

    public void setHosDocumentId(Integer hosDocumentId) { this.hosDocumentId = hosDocumentId; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLocalDocumentId(int localDocumentId) { this.localDocumentId = localDocumentId; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public void setNotes(String notes) { this.notes = notes; }

    public void setOriginDocument(int originDocument) { this.originDocument = originDocument; }

    public void setReferenceNumber(String referenceNumber) { this.referenceNumber = referenceNumber; }

    public void setServerTimestamp(long serverTimestamp) { this.serverTimestamp = serverTimestamp; }

    public void setStatus(int status) { this.status = status; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
