package modelClasses.responses;

/**
 * Answer of UploadDriverDoc: the server id of the document (0 when not stored) and its server
 * timestamp.
 */
public class UploadDocumentResponse {
    private int hosDocumentId;
    private long serverTimestamp;

    public int getHosDocumentId() {
        return hosDocumentId;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }
}
