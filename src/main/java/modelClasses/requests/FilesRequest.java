package modelClasses.requests;

/**
 * A file sent to the server: its name and its content in Base64.
 */
public class FilesRequest {
    private String fileName;
    private String dataFile;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }
}
