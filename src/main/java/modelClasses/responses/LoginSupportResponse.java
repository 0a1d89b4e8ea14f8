package modelClasses.responses;

public class LoginSupportResponse {
}
