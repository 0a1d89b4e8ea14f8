package modelClasses.responses;

public class UploadDocumentResponse {
}
