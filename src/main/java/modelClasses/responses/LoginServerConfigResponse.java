package modelClasses.responses;

public class LoginServerConfigResponse {
}
