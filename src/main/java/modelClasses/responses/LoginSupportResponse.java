package modelClasses.responses;

import modelClasses.HosClient;

/**
 * Answer of LogInForAppSupportUser: a Core.LoginCodeType code, a message to show when the login
 * failed, and the carrier the support user works for.
 */
public class LoginSupportResponse {
    private int code;
    private String message;
    private HosClient hosClient;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public HosClient getHosClient() {
        return hosClient;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
