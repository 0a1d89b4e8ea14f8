package modelClasses.responses;

public class LoginResponse {
    public static class ELDCertification {
    }
}
