package modelClasses.document;

public enum DocUploadStatus {
    ADD_NEW_DOCUMENT,COMPLETED,UPDATE_DOCUMENT,UPDATE_DOCUMENT_WITHOUT_IMAGE;
}
