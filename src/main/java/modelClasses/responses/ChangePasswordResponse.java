package modelClasses.responses;

public class ChangePasswordResponse {
}
