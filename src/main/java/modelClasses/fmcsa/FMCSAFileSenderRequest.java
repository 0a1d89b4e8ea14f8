package modelClasses.fmcsa;

import java.io.File;

/**
 * An ELD output file to send to FMCSA with the officer's comment: through the web service, or by
 * the FMCSA email with a subject to the given address.
 */
public class FMCSAFileSenderRequest
{
    private final File file;
    private final String fileComment;
    private final String subject;
    private final String email;
    private final boolean isWebServiceControl;

    public FMCSAFileSenderRequest(File file, String fileComment, boolean isWebServiceControl)
    {
        this(file, fileComment, "", "", isWebServiceControl);
    }

    public FMCSAFileSenderRequest(File file, String fileComment, String subject, String email, boolean isWebServiceControl)
    {
        this.file = file;
        this.fileComment = fileComment;
        this.subject = subject;
        this.email = email;
        this.isWebServiceControl = isWebServiceControl;
    }

    public String getEmail() { return email; }

    public File getFile() { return file; }

    public String getFileComment() { return fileComment; }

    public boolean getIsWebServiceControl() { return isWebServiceControl; }

    public String getSubject() { return subject; }
}
