package modelClasses.requests;

/**
 * What the login screens ask LoginTaskController / CoDriverLoginTaskController to do: the
 * action (the screen's request code) and the credentials typed in.
 */
public class LoginRequest {
    private int action;
    private String userName;
    private String password;

    public LoginRequest(int action, String userName, String password) {
        this.action = action;
        this.userName = userName;
        this.password = password;
    }

    public int getAction() {
        return action;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
