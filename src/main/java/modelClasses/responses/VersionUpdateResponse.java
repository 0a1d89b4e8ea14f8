package modelClasses.responses;

public class VersionUpdateResponse {
}
