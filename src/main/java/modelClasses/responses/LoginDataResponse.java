package modelClasses.responses;

public class LoginDataResponse {
}
