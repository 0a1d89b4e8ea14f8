package modelClasses.requests;

public class UpdateDocumentActionRequest {
}
