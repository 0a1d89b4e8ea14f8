package modelClasses.requests;

public class CheckAppVersionRequest {
}
