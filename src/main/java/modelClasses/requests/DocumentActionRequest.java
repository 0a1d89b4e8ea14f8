package modelClasses.requests;

public class DocumentActionRequest {
}
