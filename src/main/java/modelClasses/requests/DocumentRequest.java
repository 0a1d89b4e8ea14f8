/*
 * Holds the sixteen values of a driver document for the server, with a getter for each and no
 * setters. Values come in either through convertToDocumentRequest, which copies them from a
 * Document, or by filling the fields directly, as a JSON parser does for a downloaded document.
 */
package modelClasses.requests;

import modelClasses.document.Document;

/**
 * A driver document as the server takes and gives it. UploadDriverDocument sends it (built by
 * convertToDocumentRequest, file holding the Base64 image or "" when only the data changed); the
 * documents downloaded for a driver come back in this form, delete = 1 marking one removed on the
 * server.
 */
public class DocumentRequest {
    /**
     * The server's id for the document; its Document counterpart is hosDocumentId.
     */
    private int HOSDriverDocId;
    private int HOSDriverId;
    private int HOSClientId;
    private int HOSAccountId;
    private int documentType;
    private String referenceNumber;
    private String notes;
    private String fileName;
    private long timestamp;
    private String location;
    private double latitude;
    private double longitude;
    private String file;
    private long serverTimestamp;
    private int documentOrigin;
    /**
     * convertToDocumentRequest does not set it, so it stays 0 on an object built that way.
     */
    private int delete;

    public int getHOSDriverDocId() {
        return HOSDriverDocId;
    }

    public int getHOSDriverId() {
        return HOSDriverId;
    }

    public int getHOSClientId() {
        return HOSClientId;
    }

    public int getHOSAccountId() {
        return HOSAccountId;
    }

    public int getDocumentType() {
        return documentType;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getNotes() {
        return notes;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLocation() {
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getFile() {
        return file;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public int getDocumentOrigin() {
        return documentOrigin;
    }

    public int getDelete() {
        return delete;
    }

    /**
     * Copies fifteen fields one by one from document, which must not be null. Two names differ:
     * HOSDriverDocId comes from getHosDocumentId, and documentOrigin from getOriginDocument.
     * Values are copied as returned, file included, so a null from the Document stays null here.
     */
    public void convertToDocumentRequest(Document document) {
        this.HOSDriverDocId = document.getHosDocumentId();
        this.HOSDriverId = document.getHosDriverId();
        this.HOSClientId = document.getHosClientId();
        this.HOSAccountId = document.getHosAccountId();
        this.documentType = document.getDocumentType();
        this.referenceNumber = document.getReferenceNumber();
        this.notes = document.getNotes();
        this.fileName = document.getFileName();
        this.timestamp = document.getTimestamp();
        this.location = document.getLocation();
        this.latitude = document.getLatitude();
        this.longitude = document.getLongitude();
        this.file = document.getFile();
        this.serverTimestamp = document.getServerTimestamp();
        this.documentOrigin = document.getOriginDocument();
    }
}
