package modelClasses.requests;

import modelClasses.document.Document;

/**
 * One action on a driver document and its outcome: action 1 deletes it on the server, 2
 * downloads its file (image holds the bytes). responseCode is the server's answer, 1 on success;
 * indexSelected is the row of the list the document came from.
 */
public class DocumentActionRequest {
    private int action;
    private Document document;
    private int hosDocumentId;
    private int hosDriverId;
    private int indexSelected;
    private byte[] image;
    private int responseCode;

    public int getAction() {
        return action;
    }

    public Document getDocument() {
        return document;
    }

    public int getHosDocumentId() {
        return hosDocumentId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getIndexSelected() {
        return indexSelected;
    }

    public byte[] getImage() {
        return image;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public void setHosDocumentId(int hosDocumentId) {
        this.hosDocumentId = hosDocumentId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
