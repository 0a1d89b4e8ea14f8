package modelClasses.requests;

public class LoginRequest {
}
