/*
 * Mutable result bean filled through setters; no method computes or checks a value.
 */
package modelClasses.fmcsa;

/**
 * Result of sending an ELD output file: the result code, the FMCSA answer and the file that was
 * sent (name, content and comment).
 */
public class FMCSAFileSenderResponse
{
    /**
     * Reads 0 until setResponse runs; the int is stored exactly as given.
     */
    private int response;
    /**
     * Null until set, unlike the file fields, which start as empty strings.
     */
    private FMCSAResponse fmcsaResponse;
    private String fileName = "";
    private String fileData = "";
    private String fileComment = "";
    /**
     * False until set; a primitive, so it never reads null.
     */
    private boolean isWebServiceControl;

    /**
     * Getters return the stored values directly, so an unset file field reads as an empty string.
     */
    public String getFileComment() { return fileComment; }

    public String getFileData() { return fileData; }

    public String getFileName() { return fileName; }

    public FMCSAResponse getFmcsaResponse() { return fmcsaResponse; }

    public boolean getIsWebServiceControl() { return isWebServiceControl; }

    public int getResponse() { return response; }

    public void setFileComment(String fileComment) { this.fileComment = fileComment; }

    public void setFileData(String fileData) { this.fileData = fileData; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setFmcsaResponse(FMCSAResponse fmcsaResponse) { this.fmcsaResponse = fmcsaResponse; }

    public void setIsWebServiceControl(boolean isWebServiceControl) { this.isWebServiceControl = isWebServiceControl; }

    public void setResponse(int response) { this.response = response; }
}
