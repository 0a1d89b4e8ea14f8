package modelClasses.requests;

public class AppLoginRequest {
}
