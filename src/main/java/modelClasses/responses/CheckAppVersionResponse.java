package modelClasses.responses;

public class CheckAppVersionResponse {
}
