package modelClasses.responses;

public class DocumentListResponse {
}
