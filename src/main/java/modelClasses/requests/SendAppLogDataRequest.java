package modelClasses.requests;

import java.util.List;

/**
 * The app log files sent to the server (SEND_APP_LOG_DATA transfer).
 */
public class SendAppLogDataRequest {
    private List<FilesRequest> files;

    public void setFiles(List<FilesRequest> files) {
        this.files = files;
    }
}
