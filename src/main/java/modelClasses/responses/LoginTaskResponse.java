package modelClasses.responses;

public class LoginTaskResponse {
}
