package modelClasses.requests;

public class FilesRequest {
}
