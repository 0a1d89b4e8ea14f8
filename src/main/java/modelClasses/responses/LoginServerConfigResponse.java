package modelClasses.responses;

/**
 * Answer of GetServerConfig: code 1 on success, else message tells why; data holds the address
 * of the HOS services to use.
 */
public class LoginServerConfigResponse {
    private int code;
    private String message;
    private ServerConfig data;

    public static class ServerConfig {
        private String HOSAppURL;

        public String getHOSAppURL() {
            return HOSAppURL;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ServerConfig getData() {
        return data;
    }
}
