package modelClasses.requests;

public class DocumentRequest {
}
