package modelClasses.document;

/**
 * Upload state of a document or fuel receipt (column status, stored as ordinal()). COMPLETED is
 * the column default, the state of records that came from the server.
 */
public enum DocUploadStatus {
    COMPLETED,
    ADD_NEW_DOCUMENT,
    UPDATE_DOCUMENT,
    UPDATE_DOCUMENT_WITHOUT_IMAGE
}
