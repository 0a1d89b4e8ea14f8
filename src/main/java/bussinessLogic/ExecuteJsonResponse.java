package bussinessLogic;

/**
 * The server's answer to an ExecuteJson transfer (Gson reads the fields by name): code 1 when the
 * transfer was processed, data the JSON of the result, transfers the number of server transfers
 * waiting for the driver.
 */
public class ExecuteJsonResponse {
    private int code;
    private String data;
    private int transfers;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public int getTransfers() {
        return transfers;
    }
}
