package modelClasses.responses;

/**
 * Answer of the CHECK_UPDATE_APP download: a Core.LoginCodeType code, the message to show and
 * the lowest app version code the server still takes.
 */
public class CheckAppVersionResponse {
    private Integer code;
    private String message;
    private int minAppVersion;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMinAppVersion() {
        return minAppVersion;
    }
}
