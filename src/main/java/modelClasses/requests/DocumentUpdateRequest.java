package modelClasses.requests;

public class DocumentUpdateRequest {
}
