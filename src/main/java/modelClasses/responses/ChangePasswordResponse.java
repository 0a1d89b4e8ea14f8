package modelClasses.responses;

/**
 * Answer of the change password call: code 1 on success, else message tells why.
 */
public class ChangePasswordResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
