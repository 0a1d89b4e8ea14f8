package modelClasses.responses;

/**
 * Answer of LogInForAppSupportUser.
 */
public class LoginSupportResponse {
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
