package modelClasses.responses;

public class VersionMOAUpdateResponse {
}
